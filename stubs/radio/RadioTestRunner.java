package radio;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the radio's Wi-Fi parts that this machine and Robolectric lack: Robolectric (the
 * app's host here) with the radio's soft AP ({@link ShadowSoftApWifiManager}) and its wlan
 * interface, the device's {@code wlan0} added where the app asks the system for its interfaces.
 * The head unit's host-info locator ({@code WiFiHostInfoLocator}) is instrumented so that its calls
 * to {@link NetworkInterface#getNetworkInterfaces()} see this machine's interfaces plus
 * {@code wlan0}, and {@link NetworkInterface#getHardwareAddress()} on {@code wlan0} gives the
 * interface's MAC; the locator picks and reads them as on the radio. wlan0's IPv4 address (the
 * car's AP address that the phone dials) is {@code -Dradio.wlan.address}, by default this
 * machine's first non-loopback IPv4 address (else 0.0.0.0, which Linux dials as this host); its MAC
 * is {@code -Dradio.wlan.mac}. Needs {@code --add-opens java.base/java.net=ALL-UNNAMED} (pom).
 */
public class RadioTestRunner extends RobolectricTestRunner {
    static final String LOCATOR =
            "com.google.android.projection.sink.embedded.transport.net.WiFiHostInfoLocator";

    public RadioTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new Wlan());
        return interceptors;
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        List<Class<?>> shadows = new ArrayList<>(List.of(super.getExtraShadows(method)));
        shadows.add(ShadowSoftApWifiManager.class);
        return shadows.toArray(new Class<?>[0]);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass(LOCATOR).build();
    }

    /** The device's wlan0 in the answers of NetworkInterface. */
    public static final class Wlan extends Interceptor {
        private static final int INDEX = 1000;

        public Wlan() {
            super(new MethodRef(NetworkInterface.class, "getNetworkInterfaces"),
                    new MethodRef(NetworkInterface.class, "getHardwareAddress"));
        }

        /** The radio's wlan0 with the address the run gives. */
        private static NetworkInterface wlan0() throws SocketException {
            try {
                Constructor<NetworkInterface> make = NetworkInterface.class.getDeclaredConstructor(
                        String.class, int.class, InetAddress[].class);
                make.setAccessible(true);
                return make.newInstance("wlan0", INDEX, new InetAddress[] {address()});
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static InetAddress address() throws SocketException {
            String given = System.getProperty("radio.wlan.address");
            try {
                if (given != null) {
                    return InetAddress.getByName(given);
                }
                for (NetworkInterface own : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(own.getInetAddresses())) {
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            return address;
                        }
                    }
                }
                return InetAddress.getByName("0.0.0.0");
            } catch (java.net.UnknownHostException e) {
                throw new SocketException(e.toString());
            }
        }

        static java.util.Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            all.add(wlan0());
            return Collections.enumeration(all);
        }

        static byte[] getHardwareAddress(NetworkInterface networkInterface) throws SocketException {
            if (!networkInterface.getName().equals("wlan0") || networkInterface.getIndex() != INDEX) {
                return networkInterface.getHardwareAddress();
            }
            String[] mac = System.getProperty("radio.wlan.mac", "02:1a:11:c0:ff:ee").split(":");
            byte[] bytes = new byte[mac.length];
            for (int i = 0; i < mac.length; i++) {
                bytes[i] = (byte) Integer.parseInt(mac[i], 16);
            }
            return bytes;
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, self, params) -> {
                try {
                    return "getHardwareAddress".equals(signature.methodName)
                            ? getHardwareAddress((NetworkInterface) self) : getNetworkInterfaces();
                } catch (SocketException e) {
                    throw new IllegalStateException(e);
                }
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(Wlan.class, methodName, type);
        }
    }
}
