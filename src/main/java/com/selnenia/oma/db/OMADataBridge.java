package com.selnenia.oma.db;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.InvalidRequestException;

public class OMADataBridge extends JniODB {
    private String dbName = null;

    /**
     * OMADataBridge constructor
     *
     * @throws InitializationException
     */
    public OMADataBridge(String dbName)
            throws InitializationException {
        super(dbName);
        // Assigned only after super returns, so it is still null while the base constructor runs
        // loadLibPtr.
        this.dbName = dbName;
    }

    /**
     * Extended send command
     *
     * @param cmds
     * @return
     * @throws InvalidRequestException
     */
    public String sendCmdEx(String[] cmds)
            throws InvalidRequestException {
        // Not synchronized itself. sendCmd wraps it to serialize calls on this bridge, and native
        // code is reached only after validateCmd accepts the array.
        String ret = null;

        validateCmd(cmds);  // will throw exception if invalid
        if (cmds != null && cmds.length > 0)
            ret = j_SC(libPtr, cmds);

        return ret;
    }

    /**
     * Not used.  Here for implementing interface
     *
     * @param cmds
     * @param obj
     * @return
     * @throws InvalidRequestException
     */
    public String sendCmdEx(String[] cmds, Object obj)
            throws InvalidRequestException {
        // Returns null without validating or calling native code.
        return null;
    }

    /**
     * Extended send command using j_SCW.
     *
     * @param cmds - rows of commands we want to run i.e (omahostname=foobar>)
     * @return returns the result of the send command
     * @throws InvalidRequestException
     */
    public String sendCmdWEx(String[] cmds)
            throws InvalidRequestException {
        String ret = null;

        validateCmd(cmds);  // will throw exception if invalid
        if (cmds != null && cmds.length > 0)
            ret = j_SCW(libPtr, cmds);

        return ret;
    }

    /**
     * Synced.  Normal send command
     *
     * @param cmds - rows of commands we want to run i.e (omahostname=foobar>)
     * @return returns the result of the send command
     * @throws InvalidRequestException
     */
    synchronized public String sendCmd(String[] cmds)
            throws InvalidRequestException {
        return sendCmdEx(cmds);
    }

    /**
     * Not used.  Here for implementing interface
     *
     * @param cmds     -  rows of commands we want to run i.e (omahostname=foobar>)
     * @param obj callback object.  Not used, for implementing interface only.
     * @return always null
     * @throws InvalidRequestException
     */
    public String sendCmd(String[] cmds, Object obj)
            throws InvalidRequestException {
        return null;
    }


    /**
     * Same as sendCmd but routed through j_SCW.
     */
    synchronized public String sendCmdW(String[] cmds)
            throws InvalidRequestException {
        return sendCmdWEx(cmds);
    }

    /**
     * Returns the dbName given at construction.
     */
    public String getName() {
        return dbName;
    }

    synchronized public long loadLibPtr(String iniFile) {
        return j_LP(iniFile);
    }

    /**
     * Synchronized on this bridge, the same lock as sendCmd and sendCmdW, so unloading cannot
     * overlap those calls on the same instance.
     */
    synchronized public int unloadLibPtr(long libPtr) {
        return j_ULP(libPtr);
    }
}
