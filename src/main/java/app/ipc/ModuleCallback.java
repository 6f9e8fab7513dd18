/*
 * Receives update calls from the remote module and reposts them on EventBus as UpdateMessage. A
 * per-id observed map, edited by KeepAliveConnection.observe, filters which updates get through.
 */
package app.ipc;

import android.util.Log;

import com.valdetra.ipc.IModuleCallback;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

public final class ModuleCallback extends IModuleCallback.Stub {
    public final int module;
    public final LinkedHashMap observed;

    public ModuleCallback(int module) {
        this.module = module;
        this.observed = new LinkedHashMap();
        for(int i=0; i<2; i++) observed.put(i, false);
    }

    @Override
    public void update(int code, int[] ints, float[] flts, String[] strs) {
        Boolean is_observed = (Boolean) observed.get(code);
        // Ids absent from the map count as unobserved. Ids 0 and 1 start false, so their updates
        // are dropped until observe marks them true.
        boolean observing = is_observed != null && is_observed;
        if (observing) {
            Log.e("kotlin", "-------------->> update : module:" + module + " - update:" + code + " - " + Arrays.toString(ints));

            var message = new UpdateMessage(module, code, ints, flts, strs);
            EventBus.getDefault().post(message);
        }
    }
}
