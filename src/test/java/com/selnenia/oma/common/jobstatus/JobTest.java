/*
 * Tests Job against a registry of named jobs. The two-argument constructor creates a job, and the
 * one-argument constructor finds an existing job by name. Both objects then share one id and one
 * progress value. Deletion through either object, refusal of a taken name, survival after a
 * dropped lookup and the observer's progress event are covered.
 */
package com.selnenia.oma.common.jobstatus;

import static org.junit.Assert.*;

import com.selnenia.oma.common.Watcher;
import org.junit.Test;

public class JobTest
{

    @Test
    public void createFindProgressMapCancelDelete() throws Exception
    {
        Job job = new Job("backup app", "nightly backup");
        Job found = new Job("nightly backup");
        // Equal ids show that the lookup object and the creator refer to the same job.
        assertEquals(job.m_iJobId, found.m_iJobId);
        // setProgress returns the value it set, and the lookup object reads the same 40.
        assertEquals(40, job.setProgress(40));
        assertEquals(40, found.getProgress());
        // Returns 3 here, the number of ids passed.
        assertEquals(3, job.mapAppJob(new int[] {7, 8, 9}));
        assertEquals(0, job.cancel());
        // Deleting through the lookup object removes the one job, so the creator's delete then
        // returns -1.
        assertEquals(0, found.delete());
        assertEquals(-1, job.delete());
        try
        {
            // Looking up the name after deletion must throw.
            new Job("nightly backup");
            fail("a deleted job was found");
        }
        catch(Exception expected)
        {
        }
    }

    @Test
    public void takenNameIsRefused() throws Exception
    {
        Job job = new Job("app", "report");
        try
        {
            // Names are unique whatever the application name, so "other app" cannot reuse
            // "report".
            new Job("other app", "report");
            fail("a second job of one name was created");
        }
        catch(Exception expected)
        {
        }
        job.delete();
    }

    @Test
    public void droppedLookupKeepsTheJob() throws Exception
    {
        Job job = new Job("app", "shared job");
        // The lookup object is dropped at once, and gc plus finalization run any cleanup it has;
        // the job must still take progress afterwards.
        new Job("shared job");
        System.gc();
        System.runFinalization();
        assertEquals(5, job.setProgress(5));
        job.delete();
    }

    @Test
    public void observerGetsProgressEvent() throws Exception
    {
        final Job job = new Job("app", "watched job");
        Watcher watcher = new Watcher(job);
        JobNotification notification = (JobNotification)watcher.until(() -> job.setProgress(10));
        assertEquals("watched job", notification.getJobName());
        // Event 1 is what setProgress produced here.
        assertEquals(1, notification.getEvent());
        assertTrue(watcher.stop());
        job.delete();
    }
}
