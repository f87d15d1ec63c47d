/*
 * Checked exception with a message; getting a bridge for an empty name throws it.
 */
package com.selnenia.oma.common;

public class InitializationException extends Exception
{

    public InitializationException(String message)
    {
        super(message);
    }
}
