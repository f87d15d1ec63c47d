/*
 * Type of what a collaborator hands its observers; it declares no methods.
 */
package com.selnenia.oma.common.collaboration;

public interface INotification
{
}
