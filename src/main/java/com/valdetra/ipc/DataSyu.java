/*
 * Process-wide static state: ten callback-list slots, initially null, and a vehicle string
 * starting at "stop".
 */
package com.valdetra.ipc;

public class DataSyu {
	public static final ModuleCallbackList[] MCLS = new ModuleCallbackList[10];
	public static String vechile = new String("stop");
}
