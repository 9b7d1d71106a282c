/*
 * Checks LogUtil's file log and its elapsed-time log. writeToFile appends one timestamped line per
 * call to .timer/info.log on external storage, but only while debug is on. The debug flag is
 * static, so debugBackOn turns it back on after each test so that other tests still log.
 */
package com.dorrobex.niotificationutil.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * LogUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @After
    public void debugBackOn() {
        LogUtil.setDebug(true);
    }

    @Test
    public void writeToFileAppendsWhileDebugIsOn() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), ".timer/info.log");
        LogUtil.writeToFile("first");
        LogUtil.writeToFile("second");
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        // Each line is a four-digit year, the date with dashes, a space, the time with dashes, a
        // colon, and then the message.
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d:first"));
        assertTrue(lines.get(1).endsWith(":second"));
        LogUtil.setDebug(false);
        LogUtil.writeToFile("third");
        assertEquals(2, Files.readAllLines(log.toPath()).size());
    }

    @Test
    public void logTimeCampLogsWholeSecondsSinceTheLastCall() {
        // Setting the last stamp 2500 ms back makes the first call log 2s, so the count is cut to
        // whole seconds. That call also resets the stamp, so the next one logs 0s.
        LogUtil.sLastTimeCamp = System.currentTimeMillis() - 2500;
        LogUtil.logTimeCamp("step");
        LogUtil.logTimeCamp("next");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("uz_gyprint");
        assertEquals("2s, step", logs.get(logs.size() - 2).msg);
        assertEquals("0s, next", logs.get(logs.size() - 1).msg);
    }
}
