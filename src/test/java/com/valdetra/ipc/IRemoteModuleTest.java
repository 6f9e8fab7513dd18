package com.valdetra.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valdetra.ms.ToolkitService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// What crosses a process: each call through Proxy, the parcel, and Stub.onTransact.
@RunWith(RobolectricTestRunner.class)
public class IRemoteModuleTest {

    @Test
    public void callsCrossTheBinderWithTheirArguments() throws Exception {
        List<Object[]> received = new ArrayList<>();
        IModuleCallback.Stub callback = new IModuleCallback.Stub() {
            @Override
            public void update(int code, int[] ints, float[] flts, String[] strs) {
                received.add(new Object[] {code, ints, flts, strs});
            }
        };
        IRemoteModule.Stub module = new IRemoteModule.Stub() {
            IModuleCallback registered;

            @Override
            public void register(IModuleCallback cb, int code, int updateNow) throws android.os.RemoteException {
                registered = cb;
                // The callback came as a binder: answer through its Proxy.
                new IModuleCallback.Stub.Proxy(cb.asBinder()).update(code, new int[] {updateNow}, new float[] {0.5f}, new String[] {"now"});
            }

            @Override
            public void unregister(IModuleCallback cb, int code) {
                if (cb == registered) registered = null;
            }

            @Override
            public void cmd(int cmd, int[] ints, float[] flts, String[] strs) {
                received.add(new Object[] {cmd, ints, flts, strs});
            }

            @Override
            public ModuleObject get(int code, int[] ints, float[] flts, String[] strs) {
                return code == 1 ? new ModuleObject(ints, flts, strs) : null;
            }
        };
        ToolkitService toolkit = new ToolkitService();
        IRemoteToolkit toolkitProxy = new IRemoteToolkit.Stub.Proxy(toolkit.onBind(null));
        assertEquals(toolkit.modules[2], toolkitProxy.getRemoteModule(2));
        assertNull(toolkitProxy.getRemoteModule(21));

        IRemoteModule proxy = new IRemoteModule.Stub.Proxy(module);
        proxy.register(callback, 1003, 1);
        proxy.cmd(182, new int[] {1, 2}, null, new String[] {"a", "b"});
        ModuleObject value = proxy.get(1, new int[] {4}, new float[] {1.5f}, null);
        assertNull(proxy.get(0, null, null, null));
        proxy.unregister(callback, 1003);

        assertEquals(2, received.size());
        assertEquals(1003, received.get(0)[0]);
        assertArrayEquals(new int[] {1}, (int[]) received.get(0)[1]);
        assertArrayEquals(new float[] {0.5f}, (float[]) received.get(0)[2], 0f);
        assertArrayEquals(new String[] {"now"}, (String[]) received.get(0)[3]);
        assertEquals(182, received.get(1)[0]);
        assertArrayEquals(new int[] {1, 2}, (int[]) received.get(1)[1]);
        assertNull(received.get(1)[2]);
        assertArrayEquals(new String[] {"a", "b"}, (String[]) received.get(1)[3]);
        assertArrayEquals(new int[] {4}, value.ints);
        assertArrayEquals(new float[] {1.5f}, value.flts, 0f);
        assertNull(value.strs);
    }
}
