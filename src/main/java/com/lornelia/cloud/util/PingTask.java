/*
 * Measures the delay to one host and port on a background AsyncTask. start runs pingTarget on the
 * thread pool, which opens an ENet connection and sends timestamped pings, pausing 50 ms after
 * each exchange, until 55 echoed replies are recorded. It then stores a trimmed average as the
 * target's delay string. onPingFinished closes the connection and passes the target to the
 * PingCallback unless cancelPing was called. Each sample is half the measured round trip in
 * milliseconds, and any exception sets the delay to an empty string.
 */
package com.lornelia.cloud.util;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.lornelia.base.communication.nvstream.exception.StreamException;
import com.lornelia.base.communication.nvstream.enet.EnetConnection;
import com.fennevia.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class PingTask extends AsyncTask {
    private static final int CONNECT_TIMEOUT_MS = 2000;
    private static final int SAMPLE_COUNT = 55;
    private static final int GROUP_SIZE = 5;
    private static final int SAMPLE_INTERVAL_MS = 50;
    private EnetConnection connection;
    private int finishedCount;
    private Long startTime;
    private PingCallback listener;
    private long replyTime = 0;
    private long sentTime = 0;
    private int sampleIndex = 0;
    private int totalCount;
    private boolean cancelled = false;
    /**
     * Filled in order by sendPingAndRecord, with sampleIndex as the count. Writes stay in bounds
     * because the loop stops once 55 samples exist.
     */
    private int[] samples = new int[SAMPLE_COUNT];

    /**
     * Runs on the main thread after pingTarget. The delay is "" after a failure and left as it was
     * if cancelPing ended the loop early.
     */
    protected void onPingFinished(PingTarget result) {
        sampleIndex = 0;

        // Errors from close are ignored, since the connection is finished either way.
        try {
            this.connection.close();
        } catch (Exception ignored) {
        }
        if ((this.listener != null) && (!this.cancelled)) {
            this.listener.onPingResult(result);
        }

        this.finishedCount += 1;
        if ((!this.cancelled) && (this.finishedCount == this.totalCount - 1))
            Logger.log("ming", "testNet used :" + (System.currentTimeMillis() - this.startTime.longValue()) + " time,availableCpuCount:" + Runtime.getRuntime().availableProcessors());
    }

    protected PingTarget pingTarget(PingTask.PingTarget... targets) {
        // A null result goes to onCancelled instead of onPostExecute, and onCancelled only closes
        // the connection.
        if (isCancelled())
            return null;
        PingTarget target = targets[0];
        try {
            ByteBuffer pingBuffer =
                    ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            Logger.log("ming", "testDelay:" + target.getHost() + "," + target.getPort());

            // A non-numeric port throws here and also ends with an empty delay.
            this.connection = EnetConnection.connect(target.getHost(), Integer.valueOf(target.getPort()).intValue(), 2000);

            // Each pass is one send and receive plus a 50 ms pause, so 55 samples take at least
            // about 2.75 s. A reply without the matching timestamp adds no sample, and the loop
            // just repeats.
            while (!this.cancelled) {
                sendPingAndRecord(pingBuffer);

                SystemClock.sleep(50);
                if (this.sampleIndex < 55) {

                    continue;
                }
                // Reached only once 55 samples exist.
                target.setDelay("" + calcAverageDelay(target));

                break;
            }
        }catch (Exception e){
            // Any exception while connecting, sending or reading marks the target with an empty
            // delay.
            target.setDelay("");
        }

        return target;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the shared thread pool. An AsyncTask can be executed only once, so each target needs
     * a new PingTask.
     */
    public void start(PingTask.PingTarget target) {
        this.finishedCount = 0;
        this.totalCount = 1;
        this.startTime = Long.valueOf(System.currentTimeMillis());
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PingTarget[]{target});
    }

    /**
     * Interrupts only a running task. cancelPing sets the flag that the ping loop itself checks.
     */
    public void cancelIfRunning() {
        if (getStatus() == AsyncTask.Status.RUNNING)
            cancel(true);
    }

    public void cancelPing() {
        this.cancelled = true;
    }

    /**
     * Splits the 55 samples, in arrival order, into 11 groups of 5. Each group is averaged without
     * its largest value, then the 11 group results are averaged without theirs. The loop runs to i
     * == length so that the last group is flushed at i = 55.
     */
    private int calcAverageDelay(PingTarget target) {
        int[] groups = new int[this.samples.length / 5];
        int[] group = new int[5];
        int index = 0;
        for (int i = 0; i <= this.samples.length; i++) {
            int rem = i % 5;
            if ((i != 0) && (rem == 0)) {
                groups[index] = calcAverage(group, true);
                index++;
            }
            if (i < this.samples.length)
                group[rem] = this.samples[i];
        }
        return calcAverage(groups, true);
    }

    /**
     * With discardMax, sorts the caller's array in place and sums all but the last, largest
     * element. For example, 10, 12, 11, 30, 13 gives 10+11+12+13 = 46, and 46 / 4 = 11 by
     * truncating division. Null or empty input gives 0.
     */
    private int calcAverage(int[] values, boolean discardMax) {
        int avg = 0;
        if ((values == null) || (values.length == 0))
            return avg;
        if (discardMax)
            Arrays.sort(values);
        int sum = 0;
        String str = "";
        for (int i = 0; i < values.length; i++) {
            str = str + values[i] + " ";
            if ((discardMax) && (i == -1 + values.length))
                break;
            sum += values[i];
        }
        avg = sum / (discardMax ? -1 + values.length : values.length);
        Logger.log("ming", "calculateAverage:" + str + ",Average:" + avg);
        return avg;
    }

    protected Object doInBackground(Object[] params) {
        return pingTarget((PingTask.PingTarget[])params);
    }

    protected void onPostExecute(Object result) {
        onPingFinished((PingTask.PingTarget)result);
    }

    protected void onCancelled(Object result) {
        try {
            if (this.connection != null)
                this.connection.close();
        } catch (Exception ignored) {
        }
    }

    private void sendPingAndRecord(ByteBuffer pingBuffer)
            throws IOException {
        // The 16-byte payload holds int 16, int 0 and the send time as a long, in little-endian
        // order, and the call then blocks for a reply. A sample counts only if the reply echoes
        // the same timestamp, and it is half the elapsed time: a 40 ms round trip gives 20.
        this.sentTime = System.currentTimeMillis();
        pingBuffer.rewind();
        pingBuffer.putInt(16);
        pingBuffer.putInt(0);
        pingBuffer.putLong(this.sentTime);
        sendPacket(new PingTask.PingPacket((short)528, (short)16, pingBuffer.array()));

        ByteBuffer buffer =
                ByteBuffer.wrap(this.connection.readPacket(128, 2000).array()).order(ByteOrder.LITTLE_ENDIAN);

        buffer.rewind();
        // Skips the reply's short and two ints to reach the echoed timestamp.
        buffer.getShort();
        buffer.getInt();
        buffer.getInt();

        if (buffer.getLong() == this.sentTime) {
            long l = (System.currentTimeMillis() - this.sentTime) / 2L;
            this.samples[this.sampleIndex] = ((int) l);
            this.sampleIndex += 1;
        }
    }

    public void setListener(PingTask.PingCallback callback) {
        this.listener = callback;
    }

    public void sendPacket(PingTask.PingPacket packet)
            throws IOException {
        // Throws StreamException when no connection exists. pumpSocket and the write run under the
        // task's lock.
        if (this.connection == null)
            throw new StreamException(103);
        synchronized (this) {
            this.connection.pumpSocket();
            packet.send(this.connection);
        }
    }

    /**
     * Frames a packet as its short type followed by the first length bytes of the payload.
     */
    class PingPacket {
        private final ByteBuffer buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        private byte[] payload;
        private short type;
        private short length;

        PingPacket(short type,short length,byte[] payload){
            this.type = type;
            this.length = length;
            this.payload = payload;
        }

        public short getType(){
            return this.type;
        }

        public short getLength(){
            return this.length;
        }

        public void setType(short type){
            this.type = type;
        }

        public void setLength(short length){
            this.length = length;
        }

        public void send(EnetConnection con)
                throws IOException{
            synchronized (this.buffer){
                this.buffer.rewind();
                this.buffer.limit(this.buffer.capacity());
                this.buffer.putShort(this.type);
                this.buffer.put(this.payload, 0, this.length);
                // The limit is set to the bytes written, 2 + length, so writePacket sends exactly
                // those.
                this.buffer.limit(this.buffer.position());
                con.writePacket(this.buffer);
            }
        }
    }

    /**
     * Host and port go in, and the delay comes out as a string: an average in milliseconds, or
     * empty on failure.
     */
    public static class PingTarget {
        private String host;
        private String port;
        private String delay;

        public PingTarget(String host, String port) {
            this.host = host;
            this.port = port;
        }

        public String getDelay() {
            return this.delay;
        }

        public String getHost() {
            return this.host;
        }

        public String getPort() {
            return this.port;
        }

        public void setDelay(String delay) {
            this.delay = delay;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setPort(String port) {
            this.port = port;
        }
    }

    public static abstract interface PingCallback {
        public abstract void onPingResult(PingTask.PingTarget target);
    }
}
