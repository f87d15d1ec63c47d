/*
 * Checked exception whose message says what a bridge command lacked.
 */
package com.selnenia.oma.common;

public class InvalidRequestException extends Exception
{

    public InvalidRequestException(String message)
    {
        super(message);
    }
}
