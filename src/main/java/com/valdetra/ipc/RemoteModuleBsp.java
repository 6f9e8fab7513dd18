/*
 * Singleton binder stub that lets remote clients register callbacks by module code. Each module's
 * ModuleCallbackList lives in the shared DataSyu.MCLS array, is created on first registration and
 * is reused afterwards. Unregistering only removes a callback from a list that already exists.
 */
package com.valdetra.ipc;

import android.util.Log;

public class RemoteModuleBsp extends IRemoteModule.Stub {
    private static final RemoteModuleBsp INSTANCE = new RemoteModuleBsp();

    private RemoteModuleBsp() {
    }

    public static RemoteModuleBsp getInstance() {
        return INSTANCE;
    }

    @Override
    public void register(IModuleCallback callback, int moduleCode, int updateNow) {
        Log.i("fyt_service", "----register register----");
        if (callback == null) {
            return;
        }
        if (moduleCode < 0 || moduleCode >= 10) {
            return;
        }
        // The lock is taken only while the slot is empty. The second check stops two first
        // registrations that run at the same time from each installing a list, which would drop
        // the callback added to the overwritten one.
        if (DataSyu.MCLS[moduleCode] == null) {
            synchronized (this) {
                if (DataSyu.MCLS[moduleCode] == null) {
                    DataSyu.MCLS[moduleCode] = new ModuleCallbackList();
                }
            }
        }
        DataSyu.MCLS[moduleCode].register(callback);
        // A nonzero updateNow asks for an immediate push, but only module 4 has one, and it sends
        // DataSyu.vechile as its string payload. Other codes just stay registered.
        if (updateNow == 0) {
            return;
        }
        if (moduleCode == 4) {
            ModuleCallbackList.update(DataSyu.MCLS, moduleCode, null, null, new String[]{DataSyu.vechile});
        }
    }

    @Override // com.valdetra.ipc.IRemoteModule
    public void unregister(IModuleCallback callback, int moduleCode) {
        if (callback == null) {
            return;
        }
        if (moduleCode < 0 || moduleCode >= DataSyu.MCLS.length) {
            return;
        }
        ModuleCallbackList mcl = DataSyu.MCLS[moduleCode];
        if (mcl != null) {
            mcl.unregister(callback);
        }
    }

    @Override
    public void cmd(int module, int[] ints, float[] floats, String[] strings) {
    }

    @Override
    public ModuleObject get(int moduleCode, int[] ints, float[] floats, String[] strings) {
        return null;
    }
}
