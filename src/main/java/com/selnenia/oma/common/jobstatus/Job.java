/*
 * Represents a job that native code keeps and identifies by an integer id. The two-argument
 * constructor creates a job under an application name, which makes this object its owner, so
 * finalization deletes the job. The one-argument constructor only looks up an existing job by name
 * and leaves it in place. Each instance method passes the stored id to a native counterpart.
 * Notifications are registered and reported by job name.
 */
package com.selnenia.oma.common.jobstatus;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.collaboration.INotification;
import com.selnenia.oma.common.collaboration.RemoteCollaborator;

public class Job extends RemoteCollaborator
    implements Runnable
{

    public Job(String application, String name)
        throws Exception
    {
        m_iJobId = -1;
        jobName = name;
        appName = application;
        m_iJobId = create(application, name);
        // A negative id means creation failed. The plain Exception thrown here carries no message
        // or code.
        if(m_iJobId < 0)
            throw new Exception();
    }

    public Job(String name)
        throws Exception
    {
        m_iJobId = -1;
        jobName = name;
        // A lookup leaves appName null, so finalize will not delete a job that this object only
        // found.
        m_iJobId = lookup(name);
        if(m_iJobId < 0)
            throw new Exception();
    }

    public int mapAppJob(int appJobIds[])
    {
        // This wrapper and the ones below pass the id fixed at construction and do not check it
        // again. The results come straight from native code.
        return mapAppJob(m_iJobId, appJobIds);
    }

    public int delete()
    {
        return delete(m_iJobId);
    }

    public int setProgress(int progress)
    {
        return setProgress(m_iJobId, progress);
    }

    public int getProgress()
    {
        return getProgress(m_iJobId);
    }

    public int cancel()
    {
        return cancel(m_iJobId);
    }

    public int registerForNotification()
    {
        return regForNotification(jobName);
    }

    public INotification createNotification(int event)
    {
        return new JobNotification(jobName, event);
    }

    public void finalize()
        throws Throwable
    {
        if(appName != null)
            delete();
        super.finalize();
    }

    private native int create(String application, String name);

    private native int lookup(String name);

    private native int mapAppJob(int jobId, int appJobIds[]);

    private native int delete(int jobId);

    private native int setProgress(int jobId, int progress);

    private native int getProgress(int jobId);

    private native int cancel(int jobId);

    private native int regForNotification(String name);

    public native int waitForNotification(int ticket);

    public native void stopWaitNotification(int ticket);

    /**
     * The field is public and mutable. Changing it sends every later wrapper call to a different
     * job id.
     */
    public int m_iJobId;
    private String jobName;
    private String appName;

    /**
     * If all three loads fail, the failure is only logged. The class still initializes, and its
     * native calls then throw UnsatisfiedLinkError.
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
            OMALogging.getInstance().write(1, "Job.static: UnsatisfiedLinkError loading OMIINTF - Trying without 32 bit");
            try
            {
                System.loadLibrary("omintf");
            }
            catch(UnsatisfiedLinkError unsatisfiedlinkerror1)
            {
                OMALogging.getInstance().write(1, "Job.static: UnsatisfiedLinkError loading OMIINTF - Trying with 64 bit");
                try
                {
                    System.loadLibrary("omintf64");
                }
                catch(UnsatisfiedLinkError unsatisfiedlinkerror2)
                {
                    OMALogging.getInstance().write(1, "Job.static:64 bit OMINTF loading failed");
                }
            }
        }
    }
}
