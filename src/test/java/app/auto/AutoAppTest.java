package app.auto;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.projection.sink.settings.Settings;
import com.valdetra.carlink.CarLink;
import com.valdetra.carlink.CarLinkService;
import com.valdetra.carlink.MainActivity;
import com.valdetra.carlink.StartedService;
import com.valdetra.carlink.auto.AutoFragment;
import com.valdetra.ms.ToolkitService;

import media.WavPlayback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it starts for the auto tests: the toolkit stand-in, the service, the main activity
 * showing the Android Auto screen; the TCP port the projection listens on is a free one.
 */
abstract class AutoAppTest {
    protected ToolkitService toolkit;
    protected CarLinkService service;
    protected MainActivity activity;
    protected AutoFragment fragment;
    protected int port;
    private StartedService started;

    @Before
    public void startApp() throws Exception {
        Application app = CarLink.me;
        if (AutoController.instance.appContext != app) {
            // a controller an earlier test's app left behind: this app's start makes its own
            AutoController.instance = new AutoController(app);
        }
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Settings.LISTEN_TCP_PORT, String.valueOf(port)).commit();
        started = StartedService.start();
        toolkit = started.toolkit;
        service = started.service;
        WavPlayback.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = activity.autoFragment;
        activity.switchFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopApp() throws Exception {
        AutoController.instance.transportFactory.shutdown();
        AutoController.instance.serverSocketHolder.invalidateSocket();
        // the session's threads end with the transport; what they post runs in this test, not the next
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ReaderThread") || thread.getName().equals("WriterThread")) {
                thread.join(2000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the next test's app creates its own controller
        AutoController.instance = null;
        started.stop();
    }
}
