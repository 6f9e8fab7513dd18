/*
 * Drives MainActivity through Robolectric and checks what its fragments show and send as the
 * shared link model, the settings and toolkit messages change. Tests that need the toolkit first
 * call startToolkitAndService, which keeps the StartedService so the @After method can stop it;
 * the rest run without it. start builds a new activity and idles the main looper. The view, text
 * and click helpers always look inside whatever fragment fills the container at that moment, so
 * each assertion reads the screen that earlier clicks or model changes left there. Time moves by
 * idling the main looper or advancing the shadow clock, which lets delayed posts and countdowns
 * run without real waiting.
 */
package com.valdetra.carlink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.carlink.DrawableRes;
import app.carlink.IdRes;
import app.carlink.ResourceIds;
import app.link.LinkInfo;

import carplay.CarplayDaemon;
import com.valdetra.carlink.base.EventManager;
import com.valdetra.carlink.fragment.CarMarkFragment;
import com.valdetra.carlink.fragment.LogoFragment;
import com.valdetra.carlink.fragment.SettingsFragment;
import com.valdetra.ms.ToolkitService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The screens' jobs, from MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced by each call to start, so the helpers always read the newest activity.
     */
    private MainActivity activity;
    private ToolkitService toolkit;
    private StartedService started;
    /**
     * Set only by startCarPlaySession, so the test can read the commands the daemon received.
     */
    private CarplayDaemon daemon;

    /** The vendor toolkit (its stand-in) and CarLinkService bound to it, as CarLink starts them. */
    private void startToolkitAndService() throws InterruptedException {
        started = StartedService.start();
        toolkit = started.toolkit;
    }

    @After
    public void stopToolkitLink() {
        if (started != null) {
            started.stop();
        }
    }

    /** Whether the app sent the toolkit's module 0 this command with this one value. */
    private boolean sent(int cmd, int value) {
        // A match needs the same command code and an int array of exactly one element equal to
        // value; a command with extra ints does not count.
        for (ToolkitService.Command command : toolkit.modules[0].commands) {
            if (command.cmd == cmd && Arrays.equals(new int[]{value}, command.ints)) {
                return true;
            }
        }
        return false;
    }

    private void start() {
        // setup runs create, start, post-create, resume and visible; the 300 ms idle then lets
        // delayed start-up posts land before the first assertion.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(Duration.ofMillis(300));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private Fragment shown() {
        // Returns the fragment that fills the container now, so the result changes after each
        // navigation click.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View view(int id) {
        // requireView throws if the shown fragment has no view yet.
        return shown().requireView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // The short idle lets work posted by the click, such as fragment transactions, run before
        // the caller checks the screen.
        idle(Duration.ofMillis(10));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void startScreenShowsTheTextOfEachLinkState() {
        start();
        assertTrue(shown() instanceof LogoFragment);
        assertEquals(activity.getString(ResourceIds.link_waitting), text(IdRes.msg_tv));
        // Each state pairs with the text at the same index; ending on 3 checks that the waiting
        // text comes back after the other states.
        int[] states = {4, 5, 6, 3};
        int[] texts = {ResourceIds.link_loading, ResourceIds.link_connected, ResourceIds.link_authenticated, ResourceIds.link_waitting};
        for (int i = 0; i < states.length; i++) {
            CarLink.me.getAppModel().linkState.setValue(states[i]);
            idle(Duration.ofMillis(10));
            assertEquals(activity.getString(texts[i]), text(IdRes.msg_tv));
        }
        CarLink.me.getAppModel().linkState.setValue(4);
        idle(Duration.ofMillis(10));
        // At state 4 the icon must be a running animation; the cast fails if another drawable is
        // set.
        AnimationDrawable connecting = (AnimationDrawable) ((ImageView) view(IdRes.connecting_iv)).getDrawable();
        assertTrue(connecting.isRunning());
        // State 9 replaces the animation with a still drawable and shows the not-supported text.
        CarLink.me.getAppModel().linkState.setValue(9);
        idle(Duration.ofMillis(10));
        assertFalse(((ImageView) view(IdRes.connecting_iv)).getDrawable() instanceof AnimationDrawable);
        assertEquals(View.VISIBLE, view(IdRes.no_support_carplay_tv).getVisibility());
    }

    /** A CarPlay session with the daemon stand-in, past the session's one-attempt-per-9-s window. */
    private void startCarPlaySession() throws Exception {
        daemon = CarplayDaemon.register();
        CarLinkService service = started.service;
        // The session binds on another thread; awaitUntil keeps idling the main looper until its
        // binder is set.
        service.initCarplay(1280, 720, 1, null);
        StartedService.awaitUntil(() -> service.carPlaySession.binder != null);
        // Drains the session's own looper so work queued at bind time runs before the clock moves.
        shadowOf(service.carPlaySession.getHandler().getLooper()).idle();
        idle(Duration.ofMillis(10));
        // Eleven seconds puts the clock past the nine-second window, so a later attempt falls
        // outside it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // what fell due meanwhile (the session's reconfigure to the window's size)
        idle(Duration.ofMillis(10));
    }

    @Test
    public void iphoneWithCarPlayOffShowsNotSupportedAndAfterThatTheNextIphoneLinks() throws Exception {
        startToolkitAndService();
        start();
        startCarPlaySession();
        // an exit: wireless CarPlay switched off
        toolkit.modules[0].update(43, new int[]{1}, null, null);
        toolkit.modules[0].update(43, new int[]{0}, null, null);
        // With this property at 0, the USB link below must leave the logo screen showing the
        // not-supported text.
        SystemProperties.set("sys.fyt.carplay", "0");
        // State type 7: a CarPlay phone was linked over USB
        EventManager.getManager().dispatch(new LinkInfo(1, 7, 1));
        idle(Duration.ofMillis(10));
        assertTrue(shown() instanceof LogoFragment);
        assertEquals(View.VISIBLE, view(IdRes.no_support_carplay_tv).getVisibility());
        // CarPlay switched on: the next iPhone links, with no report from the daemon in between
        SystemProperties.set("sys.fyt.carplay", "1");
        // Ten more seconds moves past the attempt window again, so the second dispatch is not held
        // back by the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        EventManager.getManager().dispatch(new LinkInfo(1, 7, 1));
        // The start request runs on the service's looper, so that looper is drained before the
        // test checks for daemon command 200.
        shadowOf(started.service.getHandler().getLooper()).idle();
        assertFalse(daemon.commands(200).isEmpty());
    }

    @Test
    public void anotherLinkAppInFrontClosesTheCarPlayScreen() throws Exception {
        startToolkitAndService();
        start();
        // a CarPlay link on screen
        CarLink.me.getAppModel().linkType.setValue(1);
        CarLink.me.getAppModel().linkState.setValue(5);
        idle(Duration.ofMillis(10));
        // Module 0's update 138 carries only a package name; idling the main looper, then the
        // service's looper, then the main looper again lets work passed to the service and back
        // finish before the finishing check.
        toolkit.modules[0].update(138, null, null, new String[]{"net.easyconn"});
        idle(Duration.ofMillis(10));
        shadowOf(started.service.getHandler().getLooper()).idle();
        idle(Duration.ofMillis(10));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() {
        start();
        click(IdRes.setting_iv);
        assertTrue(shown() instanceof SettingsFragment);
        // Compares against the literal 1.0, so the check breaks if the test build's version name
        // differs.
        assertEquals("1.0", text(IdRes.version_name_tv));
    }

    @Test
    public void eachSettingIsSavedAndShownNextTime() throws InterruptedException {
        startToolkitAndService();
        start();
        click(IdRes.setting_iv);
        // Each choice has its own store: system properties for noise and AP band, shared
        // preferences for fps, and a toolkit command for the auto switch, as the asserts below
        // check.
        click(IdRes.noise_right);
        click(IdRes.apband_2_4g);
        click(IdRes.fps_low);
        click(IdRes.auto_switch);
        assertEquals("1", SystemProperties.get("persist.lsec.cp.micLR"));
        assertEquals("1", SystemProperties.get("persist.lsec.carlink.apband"));
        assertEquals(20, CarLink.me.sharedUtils.getPrefs().getInt("fps", 0));
        assertTrue(sent(166, 1));
        // Module 0 reports value 1 for command 166 back, so the reopened screen has a state to
        // show the switch from.
        toolkit.modules[0].update(166, new int[]{1}, null, null);

        // A second activity must read every choice back from where it was stored.
        start();
        click(IdRes.setting_iv);
        assertEquals(IdRes.noise_right, ((RadioGroup) view(IdRes.noise_group)).getCheckedRadioButtonId());
        assertEquals(IdRes.apband_2_4g, ((RadioGroup) view(IdRes.ap_band_group)).getCheckedRadioButtonId());
        assertEquals(IdRes.fps_low, ((RadioGroup) view(IdRes.fps_group)).getCheckedRadioButtonId());
        assertTrue(((Switch) view(IdRes.auto_switch)).isChecked());
    }

    @Test
    public void carLogoPickIsSavedAndShownOnSettings() throws Exception {
        start();
        click(IdRes.setting_iv);
        click(IdRes.car_mark_settings);
        assertTrue(shown() instanceof CarMarkFragment);
        RecyclerView grid = (RecyclerView) view(IdRes.mark_recyclerview);
        // The grid is measured and laid out by hand at 800 by 600 so its view holders exist;
        // without a layout, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 600);
        // Position 3 must hold the logo whose raw bytes are read below.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle(Duration.ofMillis(10));

        assertTrue(shown() instanceof SettingsFragment);
        byte[] picked;
        try (InputStream in = activity.getResources().openRawResource(DrawableRes.car_logo_003)) {
            picked = in.readAllBytes();
        }
        File logo = new File(Environment.getExternalStorageDirectory(), "carlink/logo/car_log.png");
        // Comparing every byte checks that the pick was copied as is, not re-encoded.
        assertArrayEquals(picked, Files.readAllBytes(logo.toPath()));
        assertNotNull(((ImageView) view(IdRes.car_logo_iv)).getDrawable());
    }

    /** A skin's screen is the plain screen on the skin's background: its colour, or its picture. */
    private Object background() {
        // Returns the colour int for a plain colour, the marker string for any other drawable and
        // null for none, so one assertEquals covers all three kinds.
        Drawable background = shown().requireView().getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        return background == null ? null : "picture";
    }

    @Test
    public void eachSkinShowsItsStartSettingsAndLogoScreensOnItsBackground() {
        int yuf = CarLink.me.getColor(R.color.background_color_yuf);
        // the skin, then the backgrounds of its start, settings and logo screens
        Object[][] skins = {{131, 0xFF1B3B2A, 0xFF1B3B2A, null}, {112, yuf, yuf, yuf},
                {95, "picture", "picture", "picture"}};
        for (Object[] skin : skins) {
            // Set before start so the new activity builds its screens with this skin.
            CarLink.me.getAppModel().manufacturer.setValue((Integer) skin[0]);
            start();
            assertEquals(skin[1], background());
            click(IdRes.setting_iv);
            assertEquals(skin[2], background());
            click(IdRes.car_mark_settings);
            assertEquals(skin[3], background());
        }
    }

    @Test
    public void backPathsLeadFromLogosToSettingsToStartToClosing() {
        start();
        click(IdRes.setting_iv);
        click(IdRes.car_mark_settings);
        // Each back press pops one level: logos to settings, settings to start, and on the start
        // screen the activity finishes.
        click(IdRes.back_iv);
        assertTrue(shown() instanceof SettingsFragment);
        click(IdRes.back_iv);
        assertTrue(shown() instanceof LogoFragment);
        click(IdRes.back_iv);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpButtonTogglesTheHelpPanel() {
        start();
        assertEquals(View.GONE, view(IdRes.help_msg_layout).getVisibility());
        click(IdRes.help_iv);
        assertEquals(View.VISIBLE, view(IdRes.help_msg_layout).getVisibility());
        click(IdRes.help_msg_close);
        assertEquals(View.GONE, view(IdRes.help_msg_layout).getVisibility());
    }

    @Test
    public void homeButtonSendsTheToolkitCommand() throws InterruptedException {
        startToolkitAndService();
        start();
        click(IdRes.home_iv);
        // Command 133 with the single value 3 is what the home button must send to module 0.
        assertTrue(sent(133, 3));
    }

    @Test
    public void timerPopupCountsDownAndItsButtonsWork() {
        start();
        // Posting the task with 3 shows the timer popup; its OK label carries the seconds left, 20
        // at first and 19 after one idled second.
        activity.getHandler().post(new MainActivityTask(activity, 3));
        idle(Duration.ofMillis(10));
        PopupWindow popup = activity.popupWindow;
        assertTrue(popup.isShowing());
        Button ok = popup.getContentView().findViewById(IdRes.timer_dialog_sure);
        assertEquals(activity.getString(ResourceIds.dialog_ok) + "(20)", ok.getText().toString());
        idle(Duration.ofSeconds(1));
        assertEquals(activity.getString(ResourceIds.dialog_ok) + "(19)", ok.getText().toString());
        ((CheckBox) popup.getContentView().findViewById(IdRes.timer_dialog_checkbox)).performClick();
        ok.performClick();
        assertFalse(popup.isShowing());
        assertEquals("1", SystemProperties.get("persist.lsec.carlink.ionger"));

        activity.getHandler().post(new MainActivityTask(activity, 3));
        idle(Duration.ofMillis(10));
        PopupWindow second = activity.popupWindow;
        // Twenty idled seconds run the count down from 20, after which the popup has closed itself
        // and the property reads 0.
        for (int tick = 0; tick < 20; tick++) {
            idle(Duration.ofSeconds(1));
        }
        assertFalse(second.isShowing());
        assertEquals("0", SystemProperties.get("persist.lsec.carlink.ionger"));
    }

    @Test
    public void linkStatePopupsShowForTheirStates() {
        start();
        int[] states = {-2, -1, 0};
        int[] texts = {ResourceIds.iphone_signal_low, ResourceIds.iphone_carplay_version_too_old, ResourceIds.iphone_carplay_disable};
        for (int i = 0; i < states.length; i++) {
            // Each cut event must show the second popup with its own message; the 400 ms idle lets
            // a delayed show run first.
            CarLink.me.getAppModel().cutEvent.setValue(states[i]);
            idle(Duration.ofMillis(400));
            PopupWindow popup = activity.secondPopupWindow;
            assertTrue(popup.isShowing());
            assertTrue(containsText(popup.getContentView(), activity.getString(texts[i])));
            popup.getContentView().findViewById(IdRes.timer_dialog_sure).performClick();
            assertFalse(popup.isShowing());
        }
    }

    private static boolean containsText(View view, String text) {
        // Recurses through children until a TextView's text equals the string; a view that is
        // neither a TextView nor a group never matches.
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void backKeyIsSwallowedWhileWifiIsReadyAndLeavesOtherwise() {
        start();
        // wirelessReady is read at the moment of each press, so flipping it on the same activity
        // changes the outcome without a restart.
        CarLink.me.getAppModel().wirelessReady.setValue(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        CarLink.me.getAppModel().wirelessReady.setValue(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
