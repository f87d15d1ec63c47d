package com.selnenia.oma.common;

public class OMALogging
{

    private OMALogging()
    {
    }

    public static OMALogging getInstance()
    {
        return instance;
    }

    // Writes the message with its level to standard error
    public synchronized void write(int level, String message)
    {
        System.err.println("OMA[" + level + "] " + message);
    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final OMALogging instance = new OMALogging();
}
