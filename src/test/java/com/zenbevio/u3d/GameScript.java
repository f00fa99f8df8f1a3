package com.zenbevio.u3d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: plays the game script's part. Launches ClientActivity (with -Dlink as launch data),
 * then makes each call "<cmd> <params>" of the file -Dcalls and prints its result; the log,
 * with what the game was sent, goes to stdout. `mvn test` skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScript {

    /**
     * Each line of the calls file holds a number and optional params, so "7 abc" calls
     * OnCallNative(7, "abc") and "7" alone passes "".
     */
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent.setData(Uri.parse(link));
        }
        Robolectric.buildActivity(ClientActivity.class, intent).setup();
        // Runs the main-thread work the launch queued, so its log comes before the calls.
        shadowOf(Looper.getMainLooper()).idle();
        String calls = System.getProperty("calls", "");
        // Without -Dcalls, only the launch runs.
        for (String line : calls.isEmpty() ? new String[0] : Files.readAllLines(Paths.get(calls)).toArray(new String[0])) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Splits at the first space only, so params may contain spaces.
            String[] parts = line.trim().split(" ", 2);
            // A first word that is not a number throws NumberFormatException and ends the run.
            int cmd = Integer.parseInt(parts[0]);
            String result = ClientActivity.getInstance().OnCallNative(cmd, parts.length > 1 ? parts[1] : "");
            System.out.println(cmd + " -> " + result);
            // Runs the work each call posted before the next line is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
