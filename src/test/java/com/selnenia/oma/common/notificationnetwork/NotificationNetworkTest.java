/*
 * Tests publishing by event name: a subscriber receives text and producer bytes published under
 * its own name, and does not receive what is published under another name.
 */
package com.selnenia.oma.common.notificationnetwork;

import static org.junit.Assert.*;

import com.selnenia.oma.common.Watcher;
import org.junit.Test;

public class NotificationNetworkTest
{

    @Test
    public void subscriberGetsWhatIsPublishedOnItsEvent() throws Exception
    {
        Watcher watcher = new Watcher(new NotificationNetworkCollaborator("disk.full"));
        final Byte producer[] = {1, 2, -3};
        // Publishing is repeated until the subscriber's thread has registered and a notification
        // is delivered.
        NotificationNetwork received = (NotificationNetwork)watcher.until(() -> NotificationNetworkCollaborator.NNNotify("disk.full", "sda 98%", producer));
        assertEquals("disk.full", received.getEventName());
        assertEquals("sda 98%", received.getNotificationData());
        assertArrayEquals(producer, received.getProducerData());
        // Published under a different name, so the next notification read must be the "sdb" one
        // below.
        NotificationNetworkCollaborator.NNNotify("disk.empty", "other event", producer);
        NotificationNetworkCollaborator.NNNotify("disk.full", "sdb 99%", null);
        received = (NotificationNetwork)watcher.next();
        assertEquals("sdb 99%", received.getNotificationData());
        // Null producer data arrives as null, not as an empty array.
        assertNull(received.getProducerData());
        assertTrue(watcher.stop());
    }
}
