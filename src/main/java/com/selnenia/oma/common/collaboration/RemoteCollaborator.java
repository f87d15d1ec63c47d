/*
 * Base for objects that pass remote events to java.util.Observer listeners. run() gets a ticket,
 * blocks in waitForNotification, and turns each non-negative answer into a notification for the
 * observers. A negative answer ends the loop, and stop() asks for one through stopWaitNotification
 * with the same ticket.
 */
package com.selnenia.oma.common.collaboration;

import java.util.Observable;

public abstract class RemoteCollaborator extends Observable
    implements Runnable
{

    public abstract int registerForNotification();

    public abstract INotification createNotification(int answer);

    public abstract int waitForNotification(int ticket);

    public abstract void stopWaitNotification(int ticket);

    // Registers, then hands every notification to the observers until the wait is stopped
    public void run()
    {
        ticket = registerForNotification();
        int answer;
        while((answer = waitForNotification(ticket)) >= 0)
        {
            INotification notification = createNotification(answer);
            // Observable.notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            notifyObservers(notification);
        }
    }

    public void stop()
    {
        stopWaitNotification(ticket);
    }

    /**
     * Volatile, because run() writes the ticket on its own thread and stop() reads it on another;
     * until run() registers, it holds 0.
     */
    private volatile int ticket;
}
