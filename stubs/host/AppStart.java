package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import carplay.CarplayDaemon;
import com.google.android.projection.receiverlib.ShadowAudioSink;
import com.google.android.projection.receiverlib.ShadowAudioSource;
import com.google.android.projection.receiverlib.ShadowGalReceiver;
import com.google.android.projection.receiverlib.ShadowInputSource;
import com.google.android.projection.receiverlib.ShadowSensorSource;
import com.google.android.projection.receiverlib.ShadowVideoSink;
import com.valdetra.ms.ToolkitService;

import media.WavPlayback;
import radio.RadioTestRunner;
import radio.ShadowSoftApWifiManager;
import webroute.WebRouteService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for the radio that hosts the app (here the host is Robolectric): starts it as the radio
 * does, with the other stand-ins of stubs/ in place of the toolkit app, the CarPlay daemon, the native
 * projection receiver, the web map service and the radio's Wi-Fi AP and wlan interface (its runner). Robolectric makes the application from the manifest (CarLink, which
 * starts its service); this starts that service and the launcher's activity, runs the main looper
 * for {@code -Dstart.seconds} (default 5), then prints the app's log, the views on screen with their
 * id names and texts, and saves the window as target/start.png where native graphics can draw.
 * Run (README, "Start"): {@code mvn -B test -Dtest=AppStart}. Not a test: surefire's default
 * includes leave it out.
 */
@RunWith(RadioTestRunner.class)
@Config(shadows = {ShadowGalReceiver.class, ShadowVideoSink.class, ShadowInputSource.class,
        ShadowAudioSink.class, ShadowAudioSource.class, ShadowSensorSource.class},
        instrumentedPackages = "com.google.android.projection.protocol.")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CarplayDaemon.register();
        ToolkitService.install(app);
        WebRouteService web = WebRouteService.start();
        WavPlayback.install();
        // The radio's Wi-Fi AP as its settings configure it
        ShadowSoftApWifiManager.giveApConfiguration(app, System.getProperty("radio.ap.ssid", "CarLink-AP"),
                System.getProperty("radio.ap.key", "carlink-ap"));

        // The service the application started, as the system would start it
        Intent started = shadowOf(app).getNextStartedService();
        Class<?> service = Class.forName(app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        Robolectric.buildService(service.asSubclass(android.app.Service.class), started).create().startCommand(0, 1);

        // The launcher's activity
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ComponentName main = launch.getComponent();
        Activity activity = Robolectric.buildActivity(Class.forName(main.getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        web.stop();
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + "VDIWEA".charAt(Math.max(0, item.type - 2)) + "/" + item.tag + ": " + item.msg);
        }
        System.out.println("== screen (" + activity.getClass().getName() + ")");
        View root = activity.getWindow().getDecorView();
        print(root, "  ");

        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== window saved: " + png.getAbsolutePath());
        } else {
            System.out.println("== no PNG: Robolectric's legacy graphics draw nothing (-Drobolectric.graphicsMode=NATIVE on x86_64)");
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
