/*
 * Process-wide cache of data bridges keyed by the name passed to getDataBridge. The first request
 * for a name either instantiates a Java class of that name or falls back to the native
 * OMADataBridge. Later requests for that name get the same object. destroyInstance shuts down
 * every cached bridge and drops the singleton, so the next getInstance builds a fresh broker.
 */
package com.selnenia.oma.db;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.OMALogging;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <code>DataBridgeBroker</code> loads database Bridge and close sessions when destroyed.
 *
 */
public class DataBridgeBroker {
    private static final OMALogging logger = OMALogging.getInstance();

    private static DataBridgeBroker instance = null;

    /**
     * Maps each dbName to its IOMADataBridge. destroyDBPool sets it to null, and getDataBridge
     * then cannot be used on this broker.
     */
    private Hashtable dataBridges = new Hashtable(31);

    static public synchronized DataBridgeBroker getInstance() {
        if (instance == null) {
            instance = new DataBridgeBroker();
        }

        return instance;
    }

    static public synchronized void destroyInstance() {
        if (instance != null) {
            instance.destroyDBPool();
            instance = null;
        }
    }

    public void destroyDBPool() {
        if (dataBridges != null) {
            Enumeration e = dataBridges.elements();
            IOMADataBridge db;

            while (e.hasMoreElements()) {
                db = (IOMADataBridge)e.nextElement();
                db.destroyDB();
                dataBridges.remove(db);
            }
            dataBridges = null;
        }
    }

    /**
     * Returns a IOMADataBridge Implementation for the passed in database name.  Tries java load first, then native load.
     *
     * @param dbName - Name of the database that we want to load
     * @return - IOMAData Bridge
     * @throws InitializationException
     */
    public synchronized IOMADataBridge getDataBridge(String dbName) throws InitializationException {
        IOMADataBridge dataBridge = null;

        if (dbName == null || dbName.length() < 1)
            throw new InitializationException("getDataBridge: dbName required!");

        // On a cache hit the existing bridge is returned without loading anything.
        if ((dataBridge = (IOMADataBridge)dataBridges.get(dbName)) == null) {
            try {
                // dbName is first tried as a class name with a public no-arg constructor. Any
                // exception, including a class that is not an IOMADataBridge, leads to the native
                // bridge, whose own InitializationException propagates to the caller.
                Class c = Class.forName(dbName);
                dataBridge = (IOMADataBridge) c.newInstance();
            }
            catch (Exception e) {
                logger.write(9, "getDataBridge: can't find java data accessor" + dbName + ", loading native data accessor");
                dataBridge = new OMADataBridge(dbName);
            }

            if (dataBridge == null)
                throw new InitializationException("getDataBridge: can't find databridge for " + dbName );

            dataBridges.put(dbName, dataBridge);
        }
        return dataBridge;
    }

    private DataBridgeBroker() {}
}
