/*
 * A checked exception that carries an integer error id alongside its message. The constants are
 * all negative. ScheduledTask.schedule raises -15 to -18 itself after its own checks. Any other
 * non-positive result from its native scheduling calls is passed through unchanged as the id.
 */
package com.selnenia.oma.common.scheduler;

public class ScheduledTaskException extends Exception
{

    public ScheduledTaskException(String message, int id)
    {
        super(message);
        errorId = id;
    }

    public int getId()
    {
        return errorId;
    }

    public static final int TS_MONTH_OUT_OF_RANGE = -1;
    public static final int TS_DAY_OUT_OF_RANGE = -2;
    public static final int TS_DAY_NOT_VALID = -3;
    public static final int TS_YEAR_OUT_OF_RANGE = -4;
    public static final int TS_HOUR_OUT_OF_RANGE = -5;
    public static final int TS_MINUTE_OUT_OF_RANGE = -6;
    public static final int TS_SECOND_OUT_OF_RANGE = -7;
    public static final int TS_DATE_OUT_OF_RANGE = -8;
    public static final int TS_TASK_NOT_SCHEDULED = -9;
    public static final int TS_FREQ_NOT_SUPPORTED = -10;
    public static final int TS_NAME_NOT_UNIQUE = -11;
    public static final int TS_BUFFER_TOO_SMALL = -12;
    public static final int TS_ERROR_BLOB_XFER = -13;
    public static final int TS_ERROR_BAD_BUFFER = -14;
    public static final int TS_TASK_NULL_VALUE = -15;
    public static final int TS_APP_NULL_VALUE = -16;
    public static final int TS_FREQUENCY_OUT_OF_RANGE = -17;
    public static final int TS_LOG_FILE_NULL_VALUE = -18;
    private int errorId;
}
