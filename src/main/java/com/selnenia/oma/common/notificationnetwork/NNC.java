/*
 * Abstract base that exposes the native notification-network calls. These calls register for an
 * event name, wait on a ticket or stop that wait, and fill a NotificationNetwork with its data. A
 * static call publishes an event together with its data. Subclasses supply the event name and
 * build the notification objects. The native library is loaded once, when the class initializes.
 */
package com.selnenia.oma.common.notificationnetwork;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.collaboration.RemoteCollaborator;

public abstract class NNC extends RemoteCollaborator
{

    public NNC()
    {
    }

    public native void retrieveNotificationData(NotificationNetwork notification);

    /**
     * Because this method is static, an event can be published without an instance or a
     * registration.
     */
    public static native void NNotify(String eventName, String data, Byte producerData[]);

    public native int regForNotification(String eventName);

    public native int waitForNotification(int ticket);

    public native void stopWaitNotification(int ticket);

    /**
     * If all three loads fail, the failure is only logged. Calls to the native methods then throw
     * UnsatisfiedLinkError.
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
            OMALogging.getInstance().write(1, "NNC.static: UnsatisfiedLinkError loading OMIINTF - Trying without 32 bit");
            try
            {
                System.loadLibrary("omintf");
            }
            catch(UnsatisfiedLinkError unsatisfiedlinkerror1)
            {
                OMALogging.getInstance().write(1, "NNC.static: UnsatisfiedLinkError loading OMIINTF - Trying with 64 bit");
                try
                {
                    System.loadLibrary("omintf64");
                }
                catch(UnsatisfiedLinkError unsatisfiedlinkerror2)
                {
                    OMALogging.getInstance().write(1, "NNC.static:64 bit OMINTF loading failed");
                }
            }
        }
    }
}
