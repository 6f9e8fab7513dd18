/*
 * Reacts to link status reports by bringing up the device's Wi-Fi hotspot for a wireless
 * connection. onLinkInfo first filters on the CarLink.me singleton's navi, ready and full-mode
 * state and acts only on a link type 1, state type 3 report whose value is 1, then drops requests
 * that follow the CarPlay session's lastLinkTime too closely. It reads the current hotspot
 * configuration by reflection, and when an open hotspot is already up it tears down the projection
 * access point, waits and treats the hotspot as off. Band, channel and security are then adjusted
 * and written back, after which the hotspot is started or, if still enabled, the
 * WirelessConfigCallback is invoked at once.
 */
package com.valdetra.carlink;

import common.ModelUtils;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import app.audio.CarplayServer;

import app.auto.AutoController;

import app.bluetooth.WifiApController;

import app.carlink.CarLinkNmeaListener;

import app.link.LinkInfo;

import app.link.LinkListener;

import app.reflect.ReflectionHelper;

import app.util.Logger;

import com.google.android.projection.sink.embedded.transport.net.WiFiAccessPoint;

import java.util.ArrayList;
import java.util.BitSet;

import kotlin.collections.CollectionsKt;

import functional.BinaryFunction;

public final class WirelessApHandler implements LinkListener {
    /**
     * Source of the CarPlay session and of the link manager used to configure and start the
     * hotspot.
     */
    public final CarLinkService service;

    public WirelessApHandler(CarLinkService carLinkService) {
        this.service = carLinkService;
    }

    @Override
    public final void onLinkInfo(LinkInfo linkInfo) {
        CarLink carLink = CarLink.me;
        if (carLink == null) {
            Intrinsics.throwUninitializedPropertyAccessException("me");
            throw null;
        }
        boolean naviLinked = false;
        // Third-party links skip the navi check, so for them only the ready flag below decides.
        if (!carLink.isThirdPartyCarLink()) {
            CarLink carLink2 = CarLink.me;
            if (carLink2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            }
            naviLinked = carLink2.isNaviEnabled();
        }
        // Processing goes on when navigation is enabled on a non-third-party link, or otherwise
        // only when CarLink is ready; any other report is ignored here.
        if (!naviLinked) {
            CarLink carLink3 = CarLink.me;
            if (carLink3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("me");
                throw null;
            }
            if (!carLink3.ready) {
                return;
            }
        }
        CarLink carLink4 = CarLink.me;
        if (carLink4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("me");
            throw null;
        }
        // Any other link type, state type or unsupported mode falls through with no effect, and a
        // value other than 1 also does nothing since only 1 enters the branch below.
        if (carLink4.isFullModeSupported() && linkInfo.linkType == 1 && linkInfo.stateType == 3) {
            boolean wirelessOn = linkInfo.value == 1;
            CarLinkService carLinkService = this.service;
            // Throws NullPointerException here if the service is null.
            carLinkService.getClass();
            if (wirelessOn) {
                StringBuilder sb = new StringBuilder(" handleWireless : ");
                CarLink carLink5 = CarLink.me;
                if (carLink5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("me");
                    throw null;
                }
                Logger.logError("HDL", sb.append(carLink5.ready).append("  state: ").append(wirelessOn).toString());
                CarplayServer carplayServer = carLinkService.carPlaySession;
                boolean startAp;
                // Without a CarPlay session no hotspot work is done at all.
                if (carplayServer == null) {
                    startAp = false;
                } else {
                    // elapsedRealtime counts from boot and is unaffected by wall-clock changes, so
                    // the interval check cannot be skewed by a time update.
                    long nowTime = SystemClock.elapsedRealtime();
                    Logger.logError("HDL", "==============>>>>  lastWirelessedTime: " + carplayServer.lastLinkTime);
                    // Requests within 10 s of the last accepted one are ignored
                    if (nowTime - carplayServer.lastLinkTime >= 10000L) {
                        // The timestamp advances only on accepted requests: with lastLinkTime 5000
                        // a request at 12000 is dropped and leaves it at 5000, while one at 15000
                        // is accepted and stores 15000.
                        carplayServer.lastLinkTime = nowTime;
                        startAp = true;
                    } else {
                        startAp = false;
                    }
                }
                if (startAp) {
                    ArrayList arrayList = WifiApController.bandList;
                    WifiApController linkManager = CarLinkNmeaListener.getLinkManager(carLinkService);
                    CarLink carLink6 = CarLink.me;
                    if (carLink6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("me");
                        throw null;
                    }
                    Boolean bool;
                    // bool is FALSE in wireless mode and null otherwise; it is logged and later
                    // passed to setApEnabled.
                    if (carLink6.isWirelessMode()) {
                        bool = Boolean.FALSE;
                    } else {
                        bool = null;
                    }
                    // Created before any configuration change; it is handed to setApEnabled when
                    // the hotspot has to be started, or invoked directly at the end when it is
                    // still enabled.
                    BinaryFunction onApReady = new WirelessConfigCallback(linkManager, carLinkService);
                    WifiManager wifiManager = linkManager.wifiManager;
                    Log.e("HDL", "\u5f00\u542f\u662f\u5426\u6210\u529f:createWiFiAp  wifiManager : " + wifiManager + " wifiOn: " + bool + " ");
                    // The reflected result is stored on the controller and may be null; later
                    // steps read this field rather than a local copy, so their changes land on the
                    // same object.
                    linkManager.apConfig = (WifiConfiguration) ReflectionHelper.callMethod(WifiManager.class.getName(), wifiManager, "getWifiApConfiguration", null);
                    boolean isApEnabled = linkManager.isApEnabled();
                    WifiConfiguration apConfig = linkManager.apConfig;
                    BitSet allowedKeyManagement;
                    boolean openNetwork;
                    // Key management bit 0 means an open hotspot without a password
                    if (apConfig != null && (allowedKeyManagement = apConfig.allowedKeyManagement) != null
                            && allowedKeyManagement.get(0)) {
                        openNetwork = true;
                    } else {
                        openNetwork = false;
                    }
                    // A running hotspot without a password is not reused: the projection access
                    // point is torn down, the thread sleeps 800 ms, and the hotspot is then
                    // treated as off so the stopped-hotspot path reconfigures it.
                    if (isApEnabled && openNetwork) {
                        WiFiAccessPoint wiFiAccessPoint = AutoController.instance.wifiAccessPoint;
                        if (wiFiAccessPoint != null) {
                            wiFiAccessPoint.teardown();
                        }
                        try {
                            // Blocks the calling thread; an interrupt only prints the stack trace
                            // and the code carries on.
                            Thread.sleep(800L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isApEnabled = false;
                    }
                    Log.d("HDL", " createWiFiAp  wifiManager : " + wifiManager + " apstate : " + isApEnabled);
                    try {
                        if (CarLink.me == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("me");
                            throw null;
                        }
                        // band5G is true only when the read value is 0; the first argument passed
                        // is 1 on legacy platforms and 0 otherwise.
                        boolean band5G = ModelUtils.getIntProperty(CarLink.isLegacyPlatform() ? 1 : 0, "persist.lsec.carlink.apband") == 0;
                        // Any negative result, such as -1, makes the 5 GHz paths below pick a
                        // random entry of channels instead.
                        int apChannel = ModelUtils.getIntProperty(-1, "syu.wifi.apChannel");
                        Logger.logError("HDL", "=====>>>>>  last band  " + WifiApController.getApBand(linkManager.apConfig) + "  to band5G: " + band5G + "  is5GhzBandSupported(): " + linkManager.supportsDualBand() + " apstate: " + isApEnabled);
                        int[] channels = WifiApController.channels;
                        ArrayList bandList = WifiApController.bandList;
                        boolean applyConfig;
                        // For a running hotspot the config is rewritten only when its band
                        // disagrees with band5G: band 1 with band5G false moves to band 0 on a
                        // random bandList channel, and band 0 with band5G true and dual-band
                        // support moves to band 1; every other case leaves it unchanged.
                        if (isApEnabled) {
                            Logger.logError("HDL", "last " + linkManager.apConfig + " to band5G: " + band5G + "  is5GhzBandSupported(): " + linkManager.supportsDualBand());
                            WifiConfiguration wifiConfig3 = linkManager.apConfig;
                            if (wifiConfig3 == null) {
                                applyConfig = false;
                            } else if (WifiApController.getApBand(wifiConfig3) == 1 && !band5G) {
                                Intrinsics.checkNotNullParameter(bandList, "<this>");
                                // With three entries the range is 0..2, so any index drawn is
                                // valid; an empty bandList gives 0..-1, and random on an empty
                                // range throws, which the catch below turns into a printed stack
                                // trace with no config applied.
                                kotlin.ranges.IntRange range = new kotlin.ranges.IntRange(0, bandList.size() - 1);
                                ReflectionHelper.setField(wifiConfig3, "apChannel", bandList.get(RangesKt.random(range, kotlin.random.Random.Default)));
                                ReflectionHelper.setField(wifiConfig3, "apBand", 0);
                                applyConfig = true;
                            } else if (WifiApController.getApBand(wifiConfig3) != 0 || !band5G || !linkManager.supportsDualBand()) {
                                applyConfig = false;
                            } else {
                                // A channel from the property is used as is; only a negative value
                                // falls back to a random entry of channels.
                                if (apChannel < 0) {
                                    Intrinsics.checkNotNullParameter(channels, "<this>");
                                    kotlin.ranges.IntRange range = new kotlin.ranges.IntRange(0, channels.length - 1);
                                    apChannel = channels[RangesKt.random(range, kotlin.random.Random.Default)];
                                }
                                ReflectionHelper.setField(wifiConfig3, "apChannel", apChannel);
                                ReflectionHelper.setField(wifiConfig3, "apBand", 1);
                                applyConfig = true;
                            }
                        } else {
                            // For a stopped hotspot the config is rewritten whenever it exists: an
                            // open key-management setting is replaced, both cipher sets are reset,
                            // and band and channel are chosen from band5G and dual-band support.
                            WifiConfiguration wifiConfig2 = linkManager.apConfig;
                            if (wifiConfig2 != null) {
                                if (wifiConfig2.allowedKeyManagement.get(0)) {
                                    wifiConfig2.allowedKeyManagement.clear();
                                    wifiConfig2.allowedKeyManagement.set(4);
                                }
                                wifiConfig2.allowedPairwiseCiphers.clear();
                                wifiConfig2.allowedGroupCiphers.clear();
                                wifiConfig2.allowedPairwiseCiphers.set(2);
                                wifiConfig2.allowedGroupCiphers.set(3);
                                WifiConfiguration wifiConfiguration2 = linkManager.apConfig;
                                int apBand;
                                if (band5G && linkManager.supportsDualBand()) {
                                    apBand = 1;
                                } else {
                                    apBand = 0;
                                }
                                ReflectionHelper.setField(wifiConfiguration2, "apBand", apBand);
                                WifiConfiguration wifiConfiguration = linkManager.apConfig;
                                if (band5G && linkManager.supportsDualBand()) {
                                    if (apChannel < 0) {
                                        Intrinsics.checkNotNullParameter(channels, "<this>");
                                        kotlin.ranges.IntRange range = new kotlin.ranges.IntRange(0, channels.length - 1);
                                        apChannel = channels[RangesKt.random(range, kotlin.random.Random.Default)];
                                    }
                                } else {
                                    // Picks a random bandList entry; an empty list throws, which
                                    // the catch below absorbs.
                                    apChannel = ((Number) CollectionsKt.random(bandList, kotlin.random.Random.Default)).intValue();
                                }
                                ReflectionHelper.setField(wifiConfiguration, "apChannel", apChannel);
                            }
                            // applyConfig is true here even when the config is null; the null
                            // check before writing it back then skips the write.
                            applyConfig = true;
                        }
                        if (applyConfig) {
                            WifiConfiguration newConfig = linkManager.apConfig;
                            if (newConfig != null) {
                                // The country code is set before the new config is written, so the
                                // write happens under that code.
                                ReflectionHelper.callMethodWithArg(WifiManager.class.getName(), wifiManager, "setCountryCode", "CN");
                                linkManager.updateApConfig(newConfig);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // isApEnabled is false when the hotspot was off or an open one was torn down
                    // above, and then setApEnabled receives bool and the callback; otherwise the
                    // callback runs at once with TRUE and whatever apConfig holds, even if a
                    // configuration step threw.
                    if (!isApEnabled) {
                        linkManager.setApEnabled(bool, onApReady);
                    } else {
                        onApReady.invoke(Boolean.TRUE, linkManager.apConfig);
                    }
                }
            }
        }
    }
}
