/*
 * Stand-in for the radio's vendor toolkit app (package com.valdetra.ms), another app's service that
 * is not here. It is a bound Service for action com.valdetra.ms.toolkit whose binder is a real
 * IRemoteToolkit.Stub handing out one IRemoteModule.Stub per module code 0..20. Each module records
 * the register and cmd calls it gets; a run pushes update(code, ints, flts, strs) to the callbacks
 * registered for that code. install() registers it for the app's bindService under Robolectric.
 */
package com.valdetra.ms;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.valdetra.ipc.IModuleCallback;
import com.valdetra.ipc.IRemoteModule;
import com.valdetra.ipc.IRemoteToolkit;
import com.valdetra.ipc.ModuleCallbackList;
import com.valdetra.ipc.ModuleObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class ToolkitService extends Service {
    public static final String ACTION = "com.valdetra.ms.toolkit";
    public static final String PACKAGE = "com.valdetra.ms";

    public final Module[] modules = new Module[21];

    private final IRemoteToolkit.Stub binder = new IRemoteToolkit.Stub() {
        @Override
        public IRemoteModule getRemoteModule(int index) {
            return index >= 0 && index < modules.length ? modules[index] : null;
        }

        @Override
        public int ismapapplication(int value) {
            return 0;
        }

        @Override
        public void notify(int code, String text) {
        }

        @Override
        public String procName(int value) {
            return null;
        }

        @Override
        public void sendToSyuServiceAudioInformation(int code, int[] ints, float[] floats, String[] strings) {
        }
    };

    public ToolkitService() {
        for (int i = 0; i < modules.length; i++) modules[i] = new Module();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Creates the service and has bindService with the toolkit's action and package deliver its binder. */
    public static ToolkitService install(Application app) {
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        ToolkitService service = Robolectric.buildService(ToolkitService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, ToolkitService.class.getName()), service.onBind(intent));
        return service;
    }

    public static final class Module extends IRemoteModule.Stub {
        /** Each register call as {code, updateNow}, in order. */
        public final List<int[]> registrations = new CopyOnWriteArrayList<>();
        public final List<Command> commands = new CopyOnWriteArrayList<>();
        private final Map<Integer, ModuleCallbackList> callbacks = new ConcurrentHashMap<>();

        @Override
        public void register(IModuleCallback callback, int code, int updateNow) {
            registrations.add(new int[] {code, updateNow});
            callbacks.computeIfAbsent(code, c -> new ModuleCallbackList()).register(callback);
        }

        @Override
        public void unregister(IModuleCallback callback, int code) {
            ModuleCallbackList list = callbacks.get(code);
            if (list != null) list.unregister(callback);
        }

        @Override
        public void cmd(int cmd, int[] ints, float[] flts, String[] strs) {
            commands.add(new Command(cmd, ints, flts, strs));
        }

        @Override
        public ModuleObject get(int code, int[] ints, float[] flts, String[] strs) {
            return null;
        }

        /** Sends an update to every callback registered for code. */
        public void update(int code, int[] ints, float[] flts, String[] strs) {
            ModuleCallbackList list = callbacks.get(code);
            if (list != null) list.updateAll(code, ints, flts, strs);
        }
    }

    public static final class Command {
        public final int cmd;
        public final int[] ints;
        public final float[] flts;
        public final String[] strs;

        Command(int cmd, int[] ints, float[] flts, String[] strs) {
            this.cmd = cmd;
            this.ints = ints;
            this.flts = flts;
            this.strs = strs;
        }
    }
}
