package com.selnenia.oma.common;

import com.selnenia.oma.common.collaboration.RemoteCollaborator;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Test helper: runs a collaborator on its own thread and queues what its observer gets
public class Watcher implements Observer
{

    public Watcher(RemoteCollaborator collaborator)
    {
        this.collaborator = collaborator;
        // The observer is added before the thread starts, so nothing run() raises is missed.
        collaborator.addObserver(this);
        thread = new Thread(collaborator);
        thread.start();
    }

    public void update(Observable source, Object notification)
    {
        // Called on the collaborator's thread; the queue hands items to the test thread.
        queue.add(notification);
    }

    // run() registers on its own thread, so the action is repeated until a notification arrives (10 s at most)
    public Object until(Runnable action) throws InterruptedException
    {
        Object notification = null;
        // 100 tries of a 100 ms poll make the 10 s cap; null if nothing came.
        for(int tries = 0; tries < 100 && notification == null; tries++)
        {
            action.run();
            notification = queue.poll(100, TimeUnit.MILLISECONDS);
        }
        return notification;
    }

    public Object next() throws InterruptedException
    {
        // null after 10 s without a notification.
        return queue.poll(10, TimeUnit.SECONDS);
    }

    // true when stop() ended the collaborator's thread
    public boolean stop() throws InterruptedException
    {
        collaborator.stop();
        // Waits at most 5 s; a thread still blocked after that makes stop() return false.
        thread.join(5000);
        return !thread.isAlive();
    }

    private final RemoteCollaborator collaborator;
    private final Thread thread;
    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
}
