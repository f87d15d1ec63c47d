/*
 * Binds the NNC native calls to one event name. Registration uses that name. Each notification
 * created for a ticket is filled with its data before it is returned.
 */
package com.selnenia.oma.common.notificationnetwork;

import com.selnenia.oma.common.collaboration.INotification;

public class NotificationNetworkCollaborator extends NNC
{

    public NotificationNetworkCollaborator(String name)
    {
        eventName = name;
    }

    public int registerForNotification()
    {
        return regForNotification(eventName);
    }

    public INotification createNotification(int ticket)
    {
        NotificationNetwork notificationnetwork = new NotificationNetwork(eventName, ticket);
        // The data is retrieved before the return, so callers receive a notification whose fields
        // are already filled.
        retrieveNotificationData(notificationnetwork);
        return notificationnetwork;
    }

    public static void NNNotify(String name, String data, Byte producerData[])
    {
        // A static pass-through to NNotify that can be used without an instance.
        NNotify(name, data, producerData);
    }

    private String eventName;
}
