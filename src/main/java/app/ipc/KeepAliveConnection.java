/*
 * Keeps a bound connection to a remote service, found by action and package, and exposes it as
 * per-module command channels. The constructor starts binding. onServiceConnected fills modules
 * with a ModuleHolder for each module code the toolkit returns, then posts a ConnectionEvent.
 * sendCommand and observe act only on modules present in that map. onServiceDisconnected empties
 * the map before it either rebinds or reports the loss.
 */
package app.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ResumeTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.valdetra.ipc.IRemoteModule;
import com.valdetra.ipc.IRemoteToolkit;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class KeepAliveConnection implements ServiceConnection {

    public final Context context;
    public final Handler handler;
    public final String action;
    public final String pkg;

    public IRemoteToolkit toolkit;
    public boolean connected;
    /**
     * Maps a module code to its ModuleHolder. The map is filled on connect and cleared on
     * disconnect, so lookups return null while unbound.
     */
    public final SparseArray modules;

    /**
     * Static, so one value is shared by every instance: once any bind() has run, a disconnect on
     * any connection rebinds instead of posting a false event.
     */
    public static boolean keepAlive = false;

    public KeepAliveConnection(Context context, String action, String packageName) {
        super();
        this.context = context;
        this.action = action;
        this.pkg = packageName;
        this.modules = new SparseArray();

        EventBus.getDefault();

        HandlerThread thread = new HandlerThread("keep_conection:".concat(packageName));
        thread.start();
        Looper looper = thread.getLooper();
        this.handler = new Handler(looper);
        bind();
    }

    public void bind() {
        keepAlive = true;

        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);

        if (handler != null) {
            Random rand = new Random();
            // nextInt(1500) yields 0 to 1499, so the delay falls between 500 and 1999 ms.
            int delay = rand.nextInt(1500) + 500;

            handler.postDelayed(new ResumeTask(this, 14), delay);
        }
    }

    public void sendCommand(int moduleCode, int cmdId,
                             int[] iArr, float[] fArr, String[] sArr) {
        // Unknown or not-yet-connected module codes make this a no-op, and exceptions from the
        // remote call are caught without reaching the caller.
        ModuleHolder holder = (ModuleHolder) modules.get(moduleCode);
        if (holder == null) return;
        try {
            holder.module.cmd(cmdId, iArr, fArr, sArr);
        } catch (Exception e) {
        }
    }

    public void sendCommand(int moduleCode, int cmdId, int[] iArr) {
        sendCommand(moduleCode, cmdId, iArr, null, null);
    }

    public void observe(int moduleCode, int... ids) {
        ModuleHolder holder = (ModuleHolder) modules.get(moduleCode);
        boolean exist = holder != null;
        if (exist) {
            for(int id : ids) {
                ModuleCallback cb = holder.callback;

                // Whatever the previous flag was (true, false or absent), each id ends up true in
                // the callback's map, which lets ModuleCallback.update forward its updates.
                Boolean flag = (Boolean) cb.observed.get(id);

                Integer r = null;
                if (flag != null) {
                    boolean observed = flag;
                    if (!observed)
                        cb.observed.put(id, true);
                    r = 1;
                }
                exist = r != null && r == 1;
                if (!exist) {
                    cb.observed.put(id, true);
                }
            }

            Log.e("ipc", "----------  observe " + Arrays.toString(ids));
            for(int id : ids) {
                Log.e("ipc", "----------  observe " + id);
                try {
                    // Registration runs for every id, even one already observed, and always passes
                    // flag 1.
                    holder.module.register(holder.callback, id, 1);
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        Log.e("remote", " onServiceConnected <<===>> "+service);
        if (service != null) {
            toolkit = IRemoteToolkit.Stub.asInterface(service);
            Log.e("remote", " onServiceConnected <<===>>");

            // Probes module codes 0 to 20. Codes for which the toolkit returns null, or whose
            // lookup throws, get no holder.
            for(int moduleCode=0; moduleCode<21; moduleCode++) {
                IRemoteModule module = null;
                try {
                    if (toolkit != null)
                        module = toolkit.getRemoteModule(moduleCode);
                } catch (Exception e) {}

                if (module != null) {
                    // A fresh callback is built on each connect, so its observed map holds only
                    // the constructor defaults; for example, ids 0 and 1 are registered below with
                    // flag 0.
                    ModuleCallback callback = new ModuleCallback(moduleCode);
                    ModuleHolder holder = new ModuleHolder(module, callback);
                    modules.put(moduleCode, holder);
                    // register
                    Set<Map.Entry> entries = callback.observed.entrySet();

                    for (Map.Entry entry : entries) {
                        try {
                            holder.module.register(holder.callback,
                                    ((Number)entry.getKey()).intValue(), ((Boolean)entry.getValue()) ? 1 : 0);
                        } catch (Exception e) {}
                    }
                }
            }

            // This is set, and the event posted, only after every module code has been probed, so
            // the map is already filled.
            connected = true;

            // Emitir evento de conexión
            EventBus.getDefault().post(new ConnectionEvent(true));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e("remote", " onServiceDisconnected  "+name+"   keep: "+keepAlive);
        toolkit = null;
        modules.clear();

        // On a rebind, connected keeps its value and no event is posted; the next
        // onServiceConnected repopulates modules.
        if (keepAlive) {
            bind();
        } else {
            connected = false;
            EventBus.getDefault().post(new ConnectionEvent(false));
        }
    }

    public static void dispatchCommand(KeepAliveConnection connection, int module, int action, int[] ints, String[] strs, int retry) {
        // Bit 16 of retry drops the strings: retry 16 sends null, while retry 0 passes strs.
        // Floats are always sent as null.
        connection.sendCommand(module, action, ints, null, (retry & 16) != 0 ? null : strs);

    }

}
