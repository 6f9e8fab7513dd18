/*
 * Loads the syu_jni native library when the class initializes, and exposes its single command
 * entry point through a shared instance.
 */
package com.valdetra.jni;

public class SyuJniNative {
    public static final SyuJniNative INSTANCE = new SyuJniNative();

    static {
        System.loadLibrary("syu_jni");
    }

    public native int syu_jni_command(int cmd, Object sendObj, Object recvObj);
}
