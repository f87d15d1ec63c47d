/*
 * Carries an event name and a ticket, both fixed at construction. The notification data and
 * producer data stay null until they are set, for example after the object is passed to
 * NNC.retrieveNotificationData.
 */
package com.selnenia.oma.common.notificationnetwork;

import com.selnenia.oma.common.collaboration.INotification;

public class NotificationNetwork
    implements INotification
{

    public NotificationNetwork(String name, int ticket)
    {
        eventName = name;
        m_nTicket = ticket;
    }

    public String getEventName()
    {
        return eventName;
    }

    public String getNotificationData()
    {
        return notificationData;
    }

    public Byte[] getProducerData()
    {
        // Returns the stored array itself, so the caller and this object share the same array.
        return producerData;
    }

    public void setNotificationData(String data)
    {
        notificationData = data;
    }

    public void setProducerData(Byte data[])
    {
        // Stores the caller's array reference, so later changes the caller makes to that array
        // show up here.
        producerData = data;
    }

    public int m_nTicket;
    private String eventName;
    private String notificationData;
    private Byte producerData[];
}
