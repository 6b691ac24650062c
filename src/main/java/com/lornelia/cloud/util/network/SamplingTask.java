/*
 * Runs the system ping on a new background thread and scans each output line with two patterns for
 * the loss and the average round trip. The pair is then posted to the main thread. The cancelled
 * flag and the running process are shared between the caller and that thread, so both are
 * volatile. cancel sets the flag and kills the process, and a result posted after that is dropped.
 */
package com.lornelia.cloud.util.network;

import android.os.Handler;
import android.os.Looper;

import com.lornelia.cloud.core.PairCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings an address count times with the system ping and hands back, on the main thread, the
 * average round trip in ms and the packet loss ("20%"); "-1" and "100%" when nothing came back.
 * cancel() stops it with no answer.
 */
public class SamplingTask {

    /**
     * Matches ping's summary line: "4 packets transmitted, 3 received, 25% packet loss" gives 25,
     * kept as "25%".
     */
    private static final Pattern LOSS = Pattern.compile("(\\d+(\\.\\d+)?)% packet loss");
    /**
     * Takes the second number of the round-trip summary: "min/avg/max/mdev = 10.1/12.3/15.0/1.2
     * ms" gives 12.3.
     */
    private static final Pattern AVERAGE = Pattern.compile("= [\\d.]+/([\\d.]+)/");

    private final String ip;
    /**
     * Passed as-is as the -c argument of ping.
     */
    private final String count;
    private volatile boolean cancelled;
    private volatile Process process;

    public SamplingTask(String ip, String count) {
        this.ip = ip;
        this.count = count;
    }

    public void start(final PairCallback<String, String> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] result = ping();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is checked on the main thread, so a cancel made there before
                        // this runs keeps the callback from being called.
                        if (!cancelled) {
                            callback.onResult(result[0], result[1]);
                        }
                    }
                });
            }
        }, "SamplingTask").start();
    }

    public void cancel() {
        cancelled = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    private String[] ping() {
        // These values are returned unchanged when ping cannot start or prints no summary lines.
        String[] result = {"-1", "100%"};
        try {
            // Error output is merged into standard output, so it is read in the same loop and is
            // scanned by the patterns too.
            process = new ProcessBuilder("ping", "-c", count, ip).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher loss = LOSS.matcher(line);
                if (loss.find()) {
                    result[1] = loss.group(1) + "%";
                }
                Matcher average = AVERAGE.matcher(line);
                if (average.find()) {
                    result[0] = average.group(1);
                }
            }
            // Runs after the output has ended, to wait for the process to exit.
            process.waitFor();
        } catch (Exception e) {
            // Any failure, including one caused by cancel destroying the process, returns whatever
            // had been parsed so far.
            return result;
        }
        return result;
    }
}
