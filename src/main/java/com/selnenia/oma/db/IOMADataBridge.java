/*
 * Contract shared by Java and native data bridges: a name, several variants that send an array of
 * command strings and return a string reply, and destroyDB to release the bridge.
 */
package com.selnenia.oma.db;

import com.selnenia.oma.common.InvalidRequestException;

public interface IOMADataBridge {
   /**
    * Getter for the Name.
    * @return the name;
    */
   abstract public String getName();

   public String sendCmdEx(String[] cmds) throws InvalidRequestException;

   public String sendCmdEx(String[] cmds, Object callingObject) throws InvalidRequestException;

   public String sendCmd(String[] cmds) throws InvalidRequestException;

   public String sendCmd(String[] cmds, Object callingObject) throws InvalidRequestException;

   public String sendCmdWEx(String[] cmds) throws InvalidRequestException;

   public String sendCmdW(String[] cmds) throws InvalidRequestException;

   public void destroyDB();

}
