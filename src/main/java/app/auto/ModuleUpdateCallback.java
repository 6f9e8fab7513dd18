/*
 * IPC callback from the module service. Only code 8 is handled: it logs the string and int arrays
 * and calls CarLink.me.isAppConnected(), ignoring the result. Other codes are dropped.
 */
package app.auto;

import com.valdetra.carlink.CarLink;
import com.valdetra.ipc.IModuleCallback;
import app.util.Logger;

import java.util.Arrays;

public final class ModuleUpdateCallback extends IModuleCallback.Stub {

    public final void update(int code, int[] ints, float[] floats, String[] strs) {
        if (code == 8) {
            Logger.logError("HDL", "------------->>  strs: " + Arrays.toString(strs) + " ints: " + Arrays.toString(ints));
            CarLink.me.isAppConnected();
        }
    }
}
