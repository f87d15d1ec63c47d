/*
 * Describes a task for a native scheduler, along with a frequency and a start date and time. The
 * task is either a program run with arguments, a working directory and a log file, or an opaque
 * byte blob. The constructors only store values. The schedule method validates them, submits them,
 * and then looks the task up by name to learn its id. The cancel, state, exit-code and
 * execution-date methods act only when that id is positive. Notifications are registered and
 * reported by id. Static methods list the names of scheduled tasks of each kind.
 */
package com.selnenia.oma.common.scheduler;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.collaboration.INotification;
import com.selnenia.oma.common.collaboration.RemoteCollaborator;

import java.util.StringTokenizer;

public class ScheduledTask extends RemoteCollaborator
{

    /**
     * Nothing is checked here. The schedule method checks the name, program, frequency and log
     * file, and it passes the arguments and working directory on unchecked.
     */
    public ScheduledTask(String name, String programName, String programArguments, String directory, int freq, int monthValue, 
            int dayValue, int yearValue, int hourValue, int minuteValue, int secondValue, String log)
    {
        taskId = -1;
        taskName = name;
        program = programName;
        arguments = programArguments;
        workingDirectory = directory;
        frequency = freq;
        month = monthValue;
        day = dayValue;
        year = yearValue;
        hour = hourValue;
        minute = minuteValue;
        second = secondValue;
        logFile = log;
    }

    /**
     * A non-null blob makes schedule take the blob branch, which skips every name, frequency and
     * log-file check.
     */
    public ScheduledTask(String name, byte data[], int freq, int monthValue, int dayValue, 
            int yearValue, int hourValue, int minuteValue, int secondValue)
    {
        taskId = -1;
        taskName = name;
        blob = data;
        frequency = freq;
        month = monthValue;
        day = dayValue;
        year = yearValue;
        hour = hourValue;
        minute = minuteValue;
        second = secondValue;
    }

    /**
     * Wraps a known id without any schedule data. The id-based methods work directly, but schedule
     * would find a null name and throw TS_TASK_NULL_VALUE.
     */
    public ScheduledTask(int id)
    {
        taskId = id;
    }

    public ScheduledTask(String name)
        throws Exception
    {
        taskId = -1;
        taskId = scheduledTaskLookup(name);
        // An id of zero or below is rejected, which matches the positive-id checks in the status
        // methods.
        if(taskId <= 0)
        {
            throw new Exception("ScheduledTask: invalid task: " + name);
        }
    }

    /**
     * The checks run in this order: name, program, frequency (0 to 5), then log file. The first
     * failure sets the exception id; for example, a name of "backup" with a null program throws id
     * -16. An empty string counts the same as null. A native result above zero counts as success.
     */
    public synchronized void schedule()
        throws ScheduledTaskException
    {
        // The message stays empty on every path, so callers must read getId to learn the reason.
        String message = "";
        int result;
        if(blob != null)
        {
            // On the blob path, a native result of 0 or below falls through to the throw and
            // becomes the exception id itself.
            result = scheduleBlob(taskName, blob, frequency, month, day, year, hour, minute, second);
            if(result > 0)
            {
                // The id comes from a separate lookup by name, not from the scheduling result. The
                // id is stored even if it is not positive.
                taskId = scheduledTaskLookup(taskName);
                return;
            }
        } else
        if(taskName != null && !taskName.equalsIgnoreCase(""))
        {
            if(program != null && !program.equalsIgnoreCase(""))
            {
                // For example, a frequency of 5 passes this check, while 6 or -1 fails with -17.
                if(frequency >= 0 && frequency <= 5)
                {
                    if(logFile != null && !logFile.equalsIgnoreCase(""))
                    {
                        result = scheduleTask(taskName, program, arguments, workingDirectory, frequency, month, day, year, hour, minute, second, logFile);
                        // A native result of 0 or below skips the return and is thrown unchanged
                        // as the exception id.
                        if(result > 0)
                        {
                            taskId = scheduledTaskLookup(taskName);
                            return;
                        }
                    } else
                    {
                        result = ScheduledTaskException.TS_LOG_FILE_NULL_VALUE;
                    }
                } else
                {
                    result = ScheduledTaskException.TS_FREQUENCY_OUT_OF_RANGE;
                }
            } else
            {
                result = ScheduledTaskException.TS_APP_NULL_VALUE;
            }
        } else
        {
            result = ScheduledTaskException.TS_TASK_NULL_VALUE;
        }
        throw new ScheduledTaskException(message, result);
    }

    /**
     * Does nothing when the task was never scheduled or when the lookup gave 0 or less.
     */
    public synchronized void cancel()
    {
        if(taskId > 0)
            cancelTask(taskId);
    }

    public int getState()
    {
        int state = -1;
        // The state stays -1 unless the id is positive, so -1 also signals a missing id.
        if(taskId > 0)
            state = DellTSTaskState(taskId);
        return state;
    }

    public int getLastExitCode()
    {
        // Returns 0 when there is no valid id, which callers cannot tell apart from a real exit
        // code of 0.
        if(taskId > 0)
            return DellTSExitCode(taskId);
        else
            return 0;
    }

    public String getLastExecutionDate(int format)
    {
        // Returns null when there is no valid id. Otherwise, format is passed unchanged to native
        // code.
        if(taskId > 0)
            return DellTSExecutionDate(taskId, format);
        else
            return null;
    }

    public int getId()
    {
        return taskId;
    }

    public native byte[] getBlob();

    /**
     * Splits the space-separated native list into names. It returns null when the list is null,
     * and a zero-length array when the list is empty or holds only spaces. For example, "a  b"
     * gives two names.
     */
    public static String[] getAllTaskNames()
    {
        String names[] = null;
        String taskList = listAllExecTasks();
        if(taskList != null)
            try
            {
                StringTokenizer tokenizer = new StringTokenizer(taskList, " ");
                names = new String[tokenizer.countTokens()];
                int index = 0;
                while(tokenizer.hasMoreTokens()) 
                    names[index++] = tokenizer.nextToken();
            }
            catch(NullPointerException nullpointerexception)
            {
                System.out.println("ScheduledTask.getAllTaskNames: " + nullpointerexception.getMessage() + " - " + taskList);
            }
        return names;
    }

    /**
     * Uses the same splitting as getAllTaskNames, applied to the list of blob tasks.
     */
    public static String[] getAllBlobTaskNames()
    {
        String names[] = null;
        String taskList = listAllBlobTasks();
        if(taskList != null)
            try
            {
                StringTokenizer tokenizer = new StringTokenizer(taskList, " ");
                names = new String[tokenizer.countTokens()];
                int index = 0;
                while(tokenizer.hasMoreTokens()) 
                    names[index++] = tokenizer.nextToken();
            }
            catch(NullPointerException nullpointerexception)
            {
                System.out.println("ScheduledTask.getAllBlobTaskNames: " + nullpointerexception.getMessage() + " - " + taskList);
            }
        return names;
    }

    public native String getNextScheduledTime();

    public native int getTaskFrequency();

    public void finalize()
        throws Throwable
    {
        super.finalize();
    }

    /**
     * Registers by id without checking it, so a task that was built but not yet scheduled
     * registers with -1.
     */
    public int registerForNotification()
    {
        return regForNotification(taskId);
    }

    public INotification createNotification(int state)
    {
        return new ScheduledTaskNotification(taskId, state);
    }

    private native int scheduleTask(String name, String programName, String programArguments, String directory, int freq, int monthValue, 
            int dayValue, int yearValue, int hourValue, int minuteValue, int secondValue, String log);

    private native int scheduleBlob(String name, byte data[], int freq, int monthValue, int dayValue, int yearValue, int hourValue, 
            int minuteValue, int secondValue);

    private native int scheduledTaskLookup(String name);

    private native void cancelTask(int id);

    private native int DellTSTaskState(int id);

    private native int DellTSExitCode(int id);

    private native String DellTSExecutionDate(int id, int format);

    private static native String listAllExecTasks();

    private static native String listAllBlobTasks();

    private native int regForNotification(int id);

    public native int waitForNotification(int ticket);

    public native void stopWaitNotification(int ticket);

    /**
     * The id stays -1 until schedule or a lookup assigns it. The status methods check that it is
     * positive, but notification registration does not.
     */
    private int taskId;
    private String taskName;
    private String program;
    private String arguments;
    private String workingDirectory;
    private int frequency;
    private int month;
    private int day;
    private int year;
    private int hour;
    private int minute;
    private int second;
    private String logFile;
    private byte blob[];

    /**
     * If all three loads fail, the failure is only logged. Native calls then throw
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
            OMALogging.getInstance().write(1, "SchedulerTask.static: UnsatisfiedLinkError loading OMIINTF - Trying without 32 bit");
            try
            {
                System.loadLibrary("omintf");
            }
            catch(UnsatisfiedLinkError unsatisfiedlinkerror1)
            {
                OMALogging.getInstance().write(1, "SchedulerTask.static: UnsatisfiedLinkError loading OMIINTF - Trying with 64 bit");
                try
                {
                    System.loadLibrary("omintf64");
                }
                catch(UnsatisfiedLinkError unsatisfiedlinkerror2)
                {
                    OMALogging.getInstance().write(1, "ScheduleTask.static:64 bit OMINTF loading failed");
                }
            }
        }
    }
}
