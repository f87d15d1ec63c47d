/*
 * Holds a job name and an event code delivered for it. Both fields are public, so the getters
 * return whatever value was last assigned.
 */
package com.selnenia.oma.common.jobstatus;

import com.selnenia.oma.common.collaboration.INotification;

public class JobNotification
    implements INotification
{

    public JobNotification(String jobName, int event)
    {
        m_sJobName = jobName;
        m_nJobEvent = event;
    }

    public String getJobName()
    {
        return m_sJobName;
    }

    public int getEvent()
    {
        return m_nJobEvent;
    }

    public String m_sJobName;
    public int m_nJobEvent;
}
