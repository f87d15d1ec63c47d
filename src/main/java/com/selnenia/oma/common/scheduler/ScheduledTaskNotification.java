/*
 * Holds a task id and a state code for one scheduler notification. Both fields are public, so the
 * getters return whatever value was last assigned.
 */
package com.selnenia.oma.common.scheduler;

import com.selnenia.oma.common.collaboration.INotification;

public class ScheduledTaskNotification
    implements INotification
{

    public ScheduledTaskNotification(int taskId, int taskState)
    {
        m_nTaskId = taskId;
        m_nTaskState = taskState;
    }

    public int getTaskId()
    {
        return m_nTaskId;
    }

    public int getTaskState()
    {
        return m_nTaskState;
    }

    public int m_nTaskId;
    public int m_nTaskState;
}
