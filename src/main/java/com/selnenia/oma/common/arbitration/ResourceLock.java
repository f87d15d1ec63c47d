/*
 * Wraps a named lock that is taken and released through native calls. The lock method stores the
 * handle that native code returns for the name. The unlock method releases that handle and clears
 * it, and finalization calls unlock. As a RemoteCollaborator, the class also registers for
 * notifications on the lock name and turns each reported state into a ResourceNotification. Every
 * native method depends on the library that is loaded when the class initializes.
 */
package com.selnenia.oma.common.arbitration;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.collaboration.INotification;
import com.selnenia.oma.common.collaboration.RemoteCollaborator;

public class ResourceLock extends RemoteCollaborator
    implements IResourceLock
{

    public ResourceLock(String name)
    {
        lockName = name;
    }

    public synchronized boolean lock(int timeout)
    {
        // Success means a positive handle. The handle is stored even when it is zero or negative,
        // and a later unlock passes that value on.
        return (lockHandle = resourceLock(lockName, timeout)) > 0L;
    }

    public synchronized void unlock()
    {
        resourceUnLock(lockHandle);
        // Clearing the handle makes a second unlock, such as the one from finalize, pass 0 instead
        // of the old handle.
        lockHandle = 0L;
    }

    public void finalize()
        throws Throwable
    {
        unlock();
        super.finalize();
    }

    public int registerForNotification()
    {
        return regForNotification(lockName);
    }

    public INotification createNotification(int state)
    {
        // Only state 1 maps to locked. Every other value, including 0 and negative values, gives
        // an unlocked notification.
        return new ResourceNotification(lockName, state == 1);
    }

    private native long resourceLock(String name, int timeout);

    private native boolean resourceUnLock(long handle);

    private native int regForNotification(String name);

    public native int waitForNotification(int ticket);

    public native void stopWaitNotification(int ticket);

    private String lockName;
    private long lockHandle;

    /**
     * If all three loads fail, the failure is only logged. The class still initializes, and calls
     * to its native methods then throw UnsatisfiedLinkError.
     */
    static 
    {
        // Try the 32 bit library first, then the plain name, then the 64 bit one
        try
        {
            System.loadLibrary("omintf32");
        }
        catch(UnsatisfiedLinkError unsatisfiedlinkerror)
        {
            OMALogging.getInstance().write(1, "Job.static: UnsatisfiedLinkError loading OMIINTF - Trying without 32 bit");
            try
            {
                System.loadLibrary("omintf");
            }
            catch(UnsatisfiedLinkError unsatisfiedlinkerror1)
            {
                OMALogging.getInstance().write(1, "Job.static: UnsatisfiedLinkError loading OMIINTF - Trying with 64 bit");
                try
                {
                    System.loadLibrary("omintf64");
                }
                catch(UnsatisfiedLinkError unsatisfiedlinkerror2)
                {
                    OMALogging.getInstance().write(1, "ResourceLock.static:64 bit OMINTF loading failed");
                }
            }
        }
    }
}
