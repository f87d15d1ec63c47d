/*
 * Base for bridges to a native database library. The constructor loads a library handle through
 * the subclass's loadLibPtr and stores it in libPtr. Subclasses check commands with validateCmd
 * before sending them. destroyDB releases the handle at most once, and the finalizer also calls
 * it.
 */
package com.selnenia.oma.db;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.InvalidRequestException;
import com.selnenia.oma.common.OMALogging;

public abstract class AOMADataBridge implements IOMADataBridge {
	/**
	 * Sentinel for "no handle"; if loadLibPtr returns it, construction fails.
	 */
	public static final long NULL = 0;
	private static final OMALogging logger = OMALogging.getInstance();
	public long libPtr = NULL;

	abstract public long loadLibPtr(String iniFile);

	abstract public int unloadLibPtr(long libPtr);


	/**
	 * AOMADataBridge constructor
	 *
	 * @throws InitializationException
	 */
	public AOMADataBridge(String dbName)
			throws InitializationException {
		super();

		// initialize runs before any subclass constructor body, so loadLibPtr sees subclass fields
		// not yet assigned. A link error from native code is wrapped as InitializationException
		// too.
		try {
			// init the database
			initialize(dbName);
		} catch (UnsatisfiedLinkError ule) {
			throw new InitializationException(ule.toString());
		} catch (Exception e) {
			throw new InitializationException(e.toString());
		}
	}

	public boolean validateCmd(String cmds[])
			throws InvalidRequestException {
		boolean containsUserInfo = false;
		boolean containsUserMask = false;
		int count = cmds.length;
		int index = 0;

		// Matching is by prefix, so an entry like "omausrmask=7" counts. A null array or null
		// entry throws NullPointerException.
		while (index < count) {
			if (cmds[index].startsWith("omausrmask"))
				containsUserMask = true;
			if (cmds[index].startsWith("omausrinfo"))
				containsUserInfo = true;
			index++;
		}

		// The mask is checked first, so an array lacking both entries reports the missing mask.
		if (!containsUserMask)
			throw new InvalidRequestException("User mask not specified in name/value pairs.");

		if (!containsUserInfo)
			throw new InvalidRequestException("User Info not specified in name/value pairs.");

		return true;
	}


	/**
	 * Loads the native library pointer; fails if none is returned.
	 */
	private void initialize(String iniFile)
			throws InitializationException {
		libPtr = loadLibPtr(iniFile);
		if (libPtr == NULL)
			throw new InitializationException("OMADataBridge.setLibPtr failed!");
	}

	/**
	 * Shutdown the database
	 */
	public void destroyDB() {
		logger.write(9, "AOMADataBridge.destroyDB called!");
		if (libPtr != NULL)
			unloadLibPtr(libPtr);
		// Reset even after unloading, so a second call, such as finalize after an explicit
		// destroyDB, does not unload again.
		libPtr = NULL;
	}

	/**
	 * Finalizer
	 */
	public void finalize()
			throws Throwable {
		destroyDB();
		super.finalize();
	}
}
