/*
 * Tests ResourceLock in two ways: contention between two lock objects that share a resource name,
 * and the locked and unlocked notifications an observer receives through Watcher.
 */
package com.selnenia.oma.common.arbitration;

import static org.junit.Assert.*;

import com.selnenia.oma.common.Watcher;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ResourceLockTest
{

    @Test
    public void secondLockWaitsForTheFirst()
    {
        ResourceLock first = new ResourceLock("disk"), second = new ResourceLock("disk");
        // lock(0) succeeds at once when no object holds the name.
        assertTrue(first.lock(0));
        // The first object still holds the lock, so the second waits 200 ms and gets false.
        assertFalse(second.lock(200));
        first.unlock();
        assertTrue(second.lock(0));
        second.unlock();
        assertTrue(first.lock(0));
        // Another thread unlocks after 200 ms, so the second object's 10 s wait must end early
        // with true.
        Executors.newSingleThreadScheduledExecutor().schedule(first::unlock, 200, TimeUnit.MILLISECONDS);
        assertTrue(second.lock(10000));
        second.unlock();
    }

    @Test
    public void observerGetsLockedThenUnlocked() throws Exception
    {
        final ResourceLock lock = new ResourceLock("printer");
        Watcher watcher = new Watcher(lock);
        // until() repeats the lock and unlock pair until the observer is registered. The first
        // notification caught may be from either half of a pair, so a locked one is followed by
        // reading its unlock.
        ResourceNotification notification = (ResourceNotification)watcher.until(() -> { lock.lock(0); lock.unlock(); });
        if(notification.getLockedState())
            notification = (ResourceNotification)watcher.next();
        assertFalse(notification.getLockedState());
        // From here on, each lock or unlock call yields one notification, read in order.
        lock.lock(0);
        notification = (ResourceNotification)watcher.next();
        assertEquals("printer", notification.getResourceName());
        assertTrue(notification.getLockedState());
        lock.unlock();
        assertFalse(((ResourceNotification)watcher.next()).getLockedState());
        assertTrue(watcher.stop());
    }
}
