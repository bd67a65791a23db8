/*
 * Checks how DebugUtils forwards to Crashlytics: what reportError logs and records, how it holds
 * back a repeat, and the format of log lines.
 */
package com.lansaren.music.tap.tap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Unity's error reports and log lines, as they reach Crashlytics. */
@RunWith(RobolectricTestRunner.class)
public class DebugUtilsTest {

    /**
     * Each test compares against the list sizes taken at its start, so entries already present
     * from other tests are not counted.
     */
    private final List<String> logs = FirebaseCrashlytics.getInstance().getLogs();
    private final List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions();

    @Test
    public void reportErrorSendsFirstLineTypeTextAndExceptionOnceAMinute() {
        int logCount = logs.size();
        int recordCount = recorded.size();
        String error = "NullReferenceException: song\n  at GameController.Play ()";
        DebugUtils.reportError("Exception", error);
        // The three log lines are the text's first line, then the type, then the full text.
        assertEquals(Arrays.asList("NullReferenceException: song", "Exception", error), logs.subList(logCount, logs.size()));
        assertEquals(recordCount + 1, recorded.size());
        Throwable exception = recorded.get(recordCount);
        assertTrue(exception instanceof CustomException);
        assertEquals("Exception: " + error, exception.getMessage());

        // Within the minute, a repeat of the same type and text adds neither a log line nor an
        // exception, and neither does a null text.
        DebugUtils.reportError("Exception", error);
        DebugUtils.reportError("Exception", null);
        assertEquals(logCount + 3, logs.size());
        assertEquals(recordCount + 1, recorded.size());
    }

    @Test
    public void otherTypeOrAlternatingErrorsAreEachSent() {
        int recordCount = recorded.size();
        DebugUtils.reportError("Exception", "IndexOutOfRangeException: notes");
        DebugUtils.reportError("Assert", "IndexOutOfRangeException: notes");
        // This call repeats the first one but comes after a different type, and it is still
        // recorded, which makes three.
        DebugUtils.reportError("Exception", "IndexOutOfRangeException: notes");
        assertEquals(recordCount + 3, recorded.size());
    }

    @Test
    public void logReachesCrashlyticsLog() {
        DebugUtils.log("YouTubeHelper", "onReady");
        assertEquals("E/YouTubeHelper:onReady", logs.get(logs.size() - 1));
    }
}
