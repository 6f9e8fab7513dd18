/*
 * Pairs a remote module proxy with the callback registered on it, stored per module code.
 */
package app.ipc;

import com.valdetra.ipc.IRemoteModule;

public final class ModuleHolder {
    public final IRemoteModule module;
    public final ModuleCallback callback;

    public ModuleHolder(IRemoteModule module, ModuleCallback callback) {
        this.module = module;
        this.callback = callback;
    }
}
