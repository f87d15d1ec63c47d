/*
 * Contract for a lock that is taken with a timeout and released through unlock.
 */
package com.selnenia.oma.common.arbitration;

public interface IResourceLock
{

	public abstract boolean lock(int timeout);

	public abstract void unlock();
}
