/*
 * Runs the native library's shutdown call when the JVM exits. The static blocks of Extract, Row,
 * Table and TableDefinition register it.
 */
package com.elverel.DataExtract;

import com.sun.jna.Native;

/**
 * Shut down the Data Connector process when the Java process exits.
 *
 */
class ShutdownHook extends Thread {
	static {
		Native.register("DataExtract");
	}
	private static final ShutdownHook INSTANCE = new ShutdownHook();
	private static boolean registered = false;
	
	@Override
	public void run() {
		TabShutdown();
	}
	
	public static void register() {
		if (!registered) {
			synchronized(INSTANCE) {
				if (!registered) {
					// Runtime rejects the same hook thread twice, so the flag is checked again
					// under the lock.
					Runtime.getRuntime().addShutdownHook(INSTANCE);
					registered = true;
				}
			}
		}
	}
	
	private static native void TabShutdown();
}
