package com.google.android.projection.sink.embedded.transport.net;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.google.android.projection.sink.embedded.AndroidAutoHeadunitLog;
import com.google.android.projection.sink.settings.Settings;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.google.common.io.LineProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

/**
 * Locates the WiFi host's BSSID and IP address.
 */
public class WiFiHostInfoLocator {

    private static final String TAG =
            AndroidAutoHeadunitLog.getTag("WiFiHostInfoLocator"); //NO_PMD
    private static final String ARP_FILE_PATH = "/proc/net/arp";
    /**
     * Column positions in /proc/net/arp after a line is split on runs of two or more spaces: IP
     * address first, hardware address fourth, device sixth.
     */
    private static final int IP_ADDRESS_INDEX = 0;
    private static final int INTERFACE_INDEX = 5;
    private static final int MAC_ADDRESS_INDEX = 3;
    private static final String FAILED_TO_FIND_HOST_IP = "Failed to find host IP";
    private static final String FAILED_TO_FIND_HOST_BSSID = "Failed to find host BSSID";
    /**
     * Set only for an external source and null otherwise; the ARP table is read only on the
     * external branch.
     */
    private final File mArpFile;

    /**
     * The getters fill these lazily without locking, so concurrent first calls can each run the
     * lookup.
     */
    private volatile String mHostBssid;
    @VisibleForTesting
    volatile Inet4Address mHostIp;
    @VisibleForTesting
    volatile NetworkInterface mHostInterface = null;

    private final WifiManager mWifiManager;
    private final boolean mIsWifiExternal;

    /**
     * @param settings currently unused; the source is always treated as internal.
     * @param wifiManager used to query the current connection when the source is external.
     */
    public WiFiHostInfoLocator(final Settings settings, final WifiManager wifiManager) {
        // The settings argument is ignored, so this always takes the internal branch and opens no
        // ARP file.
        this(false, ARP_FILE_PATH, wifiManager);
    }

    // Created for tests.
    @VisibleForTesting
    public WiFiHostInfoLocator(
            final boolean sourceIsExternalDevice,
            final String arpFile,
            final WifiManager wifiManager) {
        this.mIsWifiExternal = sourceIsExternalDevice;
        this.mArpFile = sourceIsExternalDevice ? new File(arpFile) : null;
        mWifiManager = wifiManager;
    }

    /**
     * Rescans interfaces first because both branches need mHostInterface or mHostIp. Throws if no
     * BSSID results.
     */
    private void findHostInfo() {
        findHostInterfaceAndIp();

        if (mIsWifiExternal) {
            // Uses the BSSID of the current connection if its IP matches the host IP,
            // otherwise falls back to the ARP table.
            WifiInfo info = mWifiManager.getConnectionInfo();
            // WifiInfo.getIpAddress() is a little-endian int, so its bytes are reversed and
            // compared with the four host address bytes read big-endian into an int.
            if (info != null &&
                    Integer.reverseBytes(info.getIpAddress()) == ByteStreams
                            .newDataInput(mHostIp.getAddress()).readInt()) {
                mHostBssid = info.getBSSID();
            } else {
                setBssidFromArp();
            }
        } else {
            // The interface may report a placeholder MAC; in that case the real one is read from sysfs.
            FileInputStream inputStream = null;
            byte[] hostMac = null;
            try {
                // A null or short address makes the formatting throw, and the generic catch
                // absorbs that. mHostBssid then stays unset for the check below.
                hostMac = mHostInterface.getHardwareAddress();
                String macStr = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                        hostMac[0], hostMac[1], hostMac[2], hostMac[3], hostMac[4], hostMac[5]);
                Log.e("AHU.NET", "mHostInterface Mac:" + macStr);
                if ("02:00:00:00:00:00".equals(macStr)) {
                    if (isPlatform("bengal")) {
                        inputStream = new FileInputStream("/sys/class/net/wlan2/address");
                    } else {
                        inputStream = new FileInputStream("/sys/class/net/wlan0/address");
                    }
                    String mac = new BufferedReader(new InputStreamReader(inputStream)).readLine();
                    // A missing or empty line in the sysfs file keeps the placeholder text as the
                    // BSSID.
                    mHostBssid = (mac == null || mac.isEmpty()) ? macStr : mac;
                } else {
                    mHostBssid = macStr;
                }
            } catch (SocketException e) {
                // Only a failed interface query is fatal here. Other errors fall through to the
                // null check.
                throw new RuntimeException(FAILED_TO_FIND_HOST_BSSID, e);
            } catch (Exception e) {
                // Ignored; a missing BSSID is reported by the null check below.
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // Throws NullPointerException when neither branch produced a value.
        Preconditions.checkNotNull(mHostBssid, FAILED_TO_FIND_HOST_BSSID);
    }

    /**
     * 通过反射获取系统属性
     *
     * @param key 系统属性的key
     * @return 系统属性的值，未设置时返回空字符串
     */
    private String getSystemProperty(String key) {
        String value = "";
        try {
            // Reflection failures are rethrown unchecked rather than treated as an unset property.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class, String.class);
            value = (String) method.invoke(spClz, key, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return value;
    }

    /**
     * 判断是否是对应的平台
     */
    private boolean isPlatform(String boardValue) {
        if (boardValue == null) {
            return false;
        }
        // An unset property comes back as "", which never equals a non-empty board name.
        String BOARD = getSystemProperty("ro.board.platform");
        Log.e("HDL", "board ========>> " + BOARD);
        return boardValue.equals(BOARD);
    }

    /**
     * Returns null on a read failure. The BSSID then stays null and findHostInfo throws.
     */
    private <T> T readArp(LineProcessor<T> lineProcessor) {
        try {
            CharSource charSource = Files.asCharSource(mArpFile, StandardCharsets.US_ASCII);
            return charSource.readLines(lineProcessor);
        } catch (IOException e) {
            Log.e(TAG, "IOException occurred when reading ARP!");
        }
        return null;
    }

    private void setHostBssid(byte[] macAddress) {
        mHostBssid = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                macAddress[0], macAddress[1], macAddress[2],
                macAddress[3], macAddress[4], macAddress[5]);
    }

    private void setBssidFromArp() {
        mHostBssid = readArp(new LineProcessor<String>() {
            String mFoundBssid;

            @Override
            public boolean processLine(String line) {
                // ARP table from /proc/net/arp
                // Columns are:
                // IP address HW type Flags HW address Mask Device
                // Fields are separated by multiple spaces.
                final String separatorRegex = "\\s{2,}";
                String[] arpEntries = line.split(separatorRegex);
                // Only rows on the interface found by findHostInterfaceAndIp are considered.
                if (arpEntries[INTERFACE_INDEX].equals(mHostInterface.getName())) {
                    String ipAddress = arpEntries[IP_ADDRESS_INDEX];
                    // We choose the AP's mac address by finding the subnet's AP address
                    // The subnet's AP address always end with ".1"
                    String apAddress = ipAddress.substring(
                            ipAddress.lastIndexOf('.') + 1, ipAddress.length());
                    if (apAddress.equals("1")) {
                        mFoundBssid = arpEntries[MAC_ADDRESS_INDEX];
                        return false;
                    }
                }
                return true;
            }

            @Override
            public String getResult() {
                return mFoundBssid;
            }
        });
    }

    /**
     * Finds the first non-loopback IPv4 address on a WLAN {@link NetworkInterface} and stores
     * the interface and address.
     */
    @VisibleForTesting
    public void findHostInterfaceAndIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // Interfaces match on the substring "wlan". The first non-loopback IPv4 address in
                // enumeration order wins.
                if (!networkInterface.getName().contains("wlan")) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        mHostInterface = networkInterface;
                        mHostIp = (Inet4Address) address;
                        return;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "findHostInterfaceAndIp", ex);
            // Both failures are unchecked, so callers of the getters must expect RuntimeException.
            throw new RuntimeException(FAILED_TO_FIND_HOST_IP, ex);
        }
        throw new IllegalStateException(FAILED_TO_FIND_HOST_IP);
    }

    public String getHostBssid() {
        if (mHostBssid == null) {
            // findHostInfo also refreshes mHostIp and mHostInterface.
            findHostInfo();
        }
        return mHostBssid;
    }

    public String getHostIp() {
        if (mHostIp == null) {
            findHostInfo();
        }
        // Non-null here: findHostInterfaceAndIp either sets mHostIp or throws.
        return mHostIp.getHostAddress();
    }
}
