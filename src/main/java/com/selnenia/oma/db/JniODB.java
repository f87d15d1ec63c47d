/*
 * Loads the native data bridge library when the class is first used. Declares the native entry
 * points, which take the library handle held in libPtr.
 */
package com.selnenia.oma.db;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.OMALogging;

public abstract class JniODB extends AOMADataBridge {
    static {
        // Library names are tried in the order omajdb32, omajdb, omajdb64. If all three fail, only
        // a log line is written; the first native call, j_LP through loadLibPtr during
        // construction, then throws UnsatisfiedLinkError, which AOMADataBridge turns into
        // InitializationException.
        try {
            System.loadLibrary("omajdb32");
        } catch(UnsatisfiedLinkError ule) {
            OMALogging.getInstance().write(1, "JniODB.static: UnsatisfiedLinkError loading data bridge JNI - Trying without 32 bit");
            try {
                System.loadLibrary("omajdb");
            } catch(UnsatisfiedLinkError ule1) {
                OMALogging.getInstance().write(1, "JniODB.static: UnsatisfiedLinkError loading data bridge JNI - Trying with 64 bit");
                try {
                    System.loadLibrary("omajdb64");

                } catch(UnsatisfiedLinkError ule2) {
                    OMALogging.getInstance().write(1, "JniODB.static:64 bit OMAJDB loading failed");
                }
            }
        }
    }

    public native String j_SC(long ptr, String[] cmds);

    public native String j_SCW(long ptr, String[] cmds);

    /**
     * Its result becomes libPtr through loadLibPtr; 0 is treated as failure.
     */
    public native long j_LP(String name);

    public native int j_ULP(long ptr);

   	/**
	* JniODB constructor
    	* @param args - A string we want to pass to the init db
    	* @throws InitializationException - Database instantiation failed
    	*/
   public JniODB(String args)
      throws InitializationException
   {
      super(args);
   }
}
