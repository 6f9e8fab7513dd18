/*
 * Checks the gating of Logger.logError by three static settings: the enabled flag, a minimum
 * level, and a tag-to-Boolean cache. Robolectric's ShadowLog captures whatever is actually logged.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Runs both before and after each test because all three settings are static and would
     * otherwise leak into other tests.
     */
    @Before
    @After
    public void reset() {
        Logger.enabled = false;
        Logger.level = Log.VERBOSE;
        Logger.cache.clear();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void logsOnlyTagsMappedToTrueWhileEnabled() {
        Logger.cache.put("on", Boolean.TRUE);
        Logger.cache.put("off", Boolean.FALSE);
        Logger.logError("on", "dropped while disabled");
        Logger.enabled = true;
        Logger.logError("on", "kept");
        Logger.logError("off", "dropped by tag");
        Logger.logError("unknown", "dropped, no entry");
        // ASSERT is above ERROR, so this error is dropped even though its tag maps to true.
        Logger.level = Log.ASSERT;
        Logger.logError("on", "dropped by level");

        // Only "kept" passes all three checks: enabled, tag mapped to TRUE, and level low enough.
        assertEquals(1, ShadowLog.getLogsForTag("on").size());
        assertEquals("kept", ShadowLog.getLogsForTag("on").get(0).msg);
        assertEquals(0, ShadowLog.getLogsForTag("off").size());
        assertEquals(0, ShadowLog.getLogsForTag("unknown").size());
    }
}
