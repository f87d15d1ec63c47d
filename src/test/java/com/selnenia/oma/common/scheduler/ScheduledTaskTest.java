/*
 * Tests ScheduledTask from end to end. A shell script is run two seconds ahead and checked for its
 * exit code, log output and name lookups. schedule() refusals are checked, each with its own
 * ScheduledTaskException code. A bytes-only task keeps its data and a daily next run. Task objects
 * that are dropped leave their task in place. Tasks are found by name through the one-argument
 * constructor and removed with cancel().
 */
package com.selnenia.oma.common.scheduler;

import static org.junit.Assert.*;

import com.selnenia.oma.common.Watcher;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;

public class ScheduledTaskTest
{

    // frequencies and the done state as stubs/omintf.c numbers them
    private static final int ONCE = 0, DAILY = 2, DONE = 3;

    @Test
    public void programTaskRunsWhenDue() throws Exception
    {
        File script = File.createTempFile("task", ".sh"), log = new File(script.getPath() + ".log");
        FileWriter writer = new FileWriter(script);
        // The script prints one line and exits with 3, a code that cannot be confused with a plain
        // success.
        writer.write("echo task ran\nexit 3\n");
        writer.close();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.SECOND, 2);
        // /bin/sh gets only the script's file name, with the script's folder as working directory.
        // The +1 turns Calendar's 0-based month into 1 to 12.
        ScheduledTask task = new ScheduledTask("exit-three", "/bin/sh", script.getName(), script.getParent(), ONCE, when.get(Calendar.MONTH) + 1,
            when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.YEAR), when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), when.get(Calendar.SECOND), log.getPath());
        // The task is scheduled before the watcher starts, and the two-second lead leaves time for
        // the watcher to register.
        task.schedule();
        Watcher watcher = new Watcher(task);
        ScheduledTaskNotification notification;
        // Earlier states can arrive first, so reading continues until DONE.
        do
            notification = (ScheduledTaskNotification)watcher.next();
        while(notification.getTaskState() != DONE);
        assertEquals(task.getId(), notification.getTaskId());
        assertEquals(3, task.getLastExitCode());
        assertNotNull(task.getLastExecutionDate(1));
        // The log holds exactly the script's standard output, including its newline.
        assertEquals("task ran\n", new String(Files.readAllBytes(log.toPath())));
        assertTrue(Arrays.asList(ScheduledTask.getAllTaskNames()).contains("exit-three"));
        // A lookup by name finds the task with the same id.
        assertEquals(task.getId(), new ScheduledTask("exit-three").getId());
        assertTrue(watcher.stop() && script.delete() && log.delete());
        task.cancel();
        try
        {
            new ScheduledTask("exit-three");
            fail("a cancelled task was found");
        }
        catch(Exception expected)
        {
        }
    }

    @Test
    public void scheduleRefusesBadTasks() throws Exception
    {
        // Each bad task is otherwise valid and dated far in the future (1/1/2090 00:00:00), so
        // only the named field can cause the refusal; here the name is empty.
        assertRefused(ScheduledTaskException.TS_TASK_NULL_VALUE, new ScheduledTask("", "/bin/true", "", "/", ONCE, 1, 1, 2090, 0, 0, 0, "true.log"));
        assertRefused(ScheduledTaskException.TS_APP_NULL_VALUE, new ScheduledTask("no program", "", "", "/", ONCE, 1, 1, 2090, 0, 0, 0, "true.log"));
        // Frequency 6 is outside the accepted range.
        assertRefused(ScheduledTaskException.TS_FREQUENCY_OUT_OF_RANGE, new ScheduledTask("bad frequency", "/bin/true", "", "/", 6, 1, 1, 2090, 0, 0, 0, "true.log"));
        assertRefused(ScheduledTaskException.TS_LOG_FILE_NULL_VALUE, new ScheduledTask("no log", "/bin/true", "", "/", ONCE, 1, 1, 2090, 0, 0, 0, ""));
        // Months run from 1 to 12, so 13 is refused.
        assertRefused(ScheduledTaskException.TS_MONTH_OUT_OF_RANGE, new ScheduledTask("bad month", "/bin/true", "", "/", ONCE, 13, 1, 2090, 0, 0, 0, "true.log"));
        // A name is refused only once another task with it has been scheduled. cancel() at the end
        // frees the name for later runs.
        ScheduledTask first = new ScheduledTask("twice", "/bin/true", "", "/", ONCE, 1, 1, 2090, 0, 0, 0, "true.log");
        first.schedule();
        assertRefused(ScheduledTaskException.TS_NAME_NOT_UNIQUE, new ScheduledTask("twice", "/bin/true", "", "/", ONCE, 1, 1, 2090, 0, 0, 0, "true.log"));
        first.cancel();
    }

    @Test
    public void blobTaskKeepsItsBytesAndNextRun() throws Exception
    {
        byte data[] = {5, 0, -7};
        // A task that holds bytes instead of a program: daily from 1/1/2000 at 12:00:00, a start
        // in the past.
        ScheduledTask blob = new ScheduledTask("settings-blob", data, DAILY, 1, 1, 2000, 12, 0, 0);
        blob.schedule();
        assertArrayEquals(data, blob.getBlob());
        assertTrue(Arrays.asList(ScheduledTask.getAllBlobTaskNames()).contains("settings-blob"));
        // Tasks of this kind are listed by getAllBlobTaskNames, apart from program tasks.
        assertFalse(Arrays.asList(ScheduledTask.getAllTaskNames()).contains("settings-blob"));
        assertEquals(DAILY, blob.getTaskFrequency());
        // Parses the next run time in MM/dd/yyyy HH:mm:ss form and subtracts the current time,
        // giving milliseconds until that run.
        long next = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(blob.getNextScheduledTime()).getTime() - System.currentTimeMillis();
        // Daily at noon means the next run is at 12:00:00 within 86,400,000 ms; at 15:00 today, it
        // is tomorrow at 12:00, 21 hours ahead.
        assertTrue(blob.getNextScheduledTime().endsWith(" 12:00:00") && next > 0 && next <= 86400000L);
        blob.cancel();
    }

    @Test
    public void droppedTaskObjectsKeepTheTask() throws Exception
    {
        // The task is scheduled and its object dropped at once.
        new ScheduledTask("kept", "/bin/true", "", "/", ONCE, 1, 1, 2090, 0, 0, 0, "true.log").schedule();
        new ScheduledTask("kept");
        // gc and finalization run any cleanup for the dropped objects, after which the name must
        // still be found and can be cancelled.
        System.gc();
        System.runFinalization();
        new ScheduledTask("kept").cancel();
    }

    /**
     * schedule() must throw ScheduledTaskException carrying the given code in getId(); if it
     * succeeds, the test fails.
     */
    private static void assertRefused(int code, ScheduledTask task)
    {
        try
        {
            task.schedule();
            fail("scheduled, not refused with " + code);
        }
        catch(ScheduledTaskException refused)
        {
            assertEquals(code, refused.getId());
        }
    }
}
