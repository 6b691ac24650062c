/*
 * Measures delay and jitter for a list of servers in parallel, with one AsyncTask per server.
 * startTests replaces the pending queue, and dispatchTasks drains it, creating a ServerPingTask
 * for each server. Each task collects 55 echoed ping samples over an ENet connection and then
 * writes a trimmed average delay and a fluctuation percentage onto the same TestServerInfo. A
 * finished task reports its server through the shared ServerTestListener unless cancelAll flagged
 * it. Samples and results are appended to a log file along the way.
 */
package com.lornelia.cloud.util;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.lornelia.base.communication.nvstream.exception.StreamException;
import com.lornelia.base.communication.nvstream.enet.EnetConnection;
import com.lornelia.cloud.bean.TestServerInfo;
import com.fennevia.util.DateFormatter;
import com.fennevia.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class ServerDelayTester {

    /**
     * Nothing in this class changes it, so tasks run concurrently on the thread pool.
     */
    private boolean useSerialExecutor = false;
    /**
     * Servers still waiting for a task; dispatchTasks empties it.
     */
    private LinkedList<TestServerInfo> pendingServers;
    private Long startTime;
    private int totalCount ;
    /**
     * Raised in onPingFinished on the main thread and used only for the timing log.
     */
    private int finishedCount ;

    private ServerTestListener listener;
    /**
     * Tasks of the current run, and the only ones cancelAll can reach.
     */
    private List<ServerPingTask> tasks = new ArrayList<ServerPingTask>();

    /**
     * Preloads servers, but startTests replaces them, so they only matter if dispatchTasks is
     * called directly.
     */
    public ServerDelayTester(List<TestServerInfo>servers){
        this();
        pendingServers.addAll(servers);
    }

    public ServerDelayTester(){
        this.pendingServers = new LinkedList<TestServerInfo>();
    }

    public void startTests(List<TestServerInfo> servers){
        resetServers(servers);
        dispatchTasks();
    }

    /**
     * 预置待Ping的的服务器地址列表
     * @param servers
     */
    public void resetServers(List<TestServerInfo> servers){
        // Clearing tasks drops the handles of any earlier run. Call cancelAll first if those tasks
        // may still be running, as NetTestManager.runTests does.
        pendingServers.clear();
        pendingServers.addAll(servers);
        tasks.clear();
    }

    public void dispatchTasks(){

        // Appends a dated header so each run's log lines are grouped.
        String dateStr = "\n\n网络测速-时长:---"+new DateFormatter(System.currentTimeMillis()).toString()+"\n";
        FileLogger.write("testDelay.txt",dateStr);

        startTime = System.currentTimeMillis();

        finishedCount = 0 ;
        // Taken before the loop below drains the queue.
        totalCount = pendingServers.size() ;

        Executor executor = useSerialExecutor?
                AsyncTask.SERIAL_EXECUTOR:AsyncTask.THREAD_POOL_EXECUTOR;

        while (true){
            // poll removes each server, so a second dispatch without resetServers starts nothing.
            TestServerInfo server = pendingServers.poll();
            if(server == null){
                break;
            }

            ServerPingTask task = new ServerPingTask();
            tasks.add(task);
            task.executeOnExecutor(executor,new TestServerInfo[]{server});
        }
    }

    public void cancelAll(){

        for(ServerPingTask task:tasks){
            if(task!=null) {
                // cancel(true) asks AsyncTask to interrupt the thread. cancelPing sets the flag
                // that stops the loop in pingServer and keeps onPingFinished from calling the
                // listener.
                task.cancel(true);
                task.cancelPing();
            }
        }

    }

    public void setListener(ServerTestListener listener){
        this.listener = listener ;
    }

    public static interface ServerTestListener {
        void onServerTested(TestServerInfo serverInfo);
    }

    /**
     * Pings one server. The TestServerInfo passed in is changed in place and also returned as the
     * result.
     */
    class ServerPingTask extends AsyncTask{

        private static final int CONNECT_TIMEOUT_MS = 2000 ;

        private EnetConnection connection ;
        private long startTime = 0 ;
        private long endTime = 0;

        private long sentTime = 0 ;
        private boolean cancelled = false;

        private static final int PACKET_TIMEOUT_MS = 1000 ;

        /**
         * One slot per recorded sample, filled in order, with sampleIndex as the count.
         */
        private int[] samples ;
        private static final int SAMPLE_COUNT = 55 ;

        private static final int GROUP_SIZE = 5 ;

        private static final int SAMPLE_INTERVAL_MS = 50 ;

        private int sampleIndex = 0 ;

        public ServerPingTask(){
            samples = new int[SAMPLE_COUNT];
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return pingServer((TestServerInfo[])params) ;
        }

        @Override
        protected void onPostExecute(Object o) {
            onPingFinished((TestServerInfo)o);
        }

        @Override
        protected void onCancelled(Object o) {
            // Cancelled tasks also pass through onPingFinished with whatever pingServer had set,
            // but the listener is skipped once cancelPing was called.
            onPingFinished((TestServerInfo)o);
        }

        public void cancelPing(){
            cancelled = true ;
        }

        public void sendPacket(EnetPacket packet) throws IOException {
            if(connection == null){
                throw  new StreamException(103);
            }
            synchronized (this){
                connection.pumpSocket();
                packet.send(connection);
            }
        }


        private void sendPingAndRecord(ByteBuffer pingBuffer) throws IOException {

            // The payload holds int 0x10, int 0 and the send time, followed by a blocking read.
            // Only a reply that echoes this timestamp adds a sample, equal to half the round trip.
            sentTime = System.currentTimeMillis();

            pingBuffer.rewind();
            pingBuffer.putInt(0x10);
            pingBuffer.putInt(0x0);
            pingBuffer.putLong(sentTime);

            sendPacket(new EnetPacket((short) 0x210, (short) 0x10, pingBuffer.array()));

            ByteBuffer reply =
                    ByteBuffer.wrap(connection.readPacket(128,CONNECT_TIMEOUT_MS).
                            array()).order(ByteOrder.LITTLE_ENDIAN);
            reply.rewind();

            // The reply is read in order as a short, two ints, then the echoed long. Only the long
            // is compared.
            short pingReplyType = reply.getShort();
            int pingReplySeq = reply.getInt();
            int payloadLength = reply.getInt();
            long pingTime = reply.getLong();

            if(pingTime == sentTime) {
                long delay = (System.currentTimeMillis() - sentTime) / 2;

                samples[sampleIndex] = (int) delay;
                sampleIndex++;
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        protected TestServerInfo pingServer(TestServerInfo... params){

            TestServerInfo serverInfo = params[0] ;

            try{
                ByteBuffer pingBuffer = ByteBuffer.allocate(0x10)
                        .order(ByteOrder.LITTLE_ENDIAN);

                Logger.log("ming", "testDelay:"  + serverInfo.getIp() + "," + serverInfo.getPort());

                connection = EnetConnection.connect(serverInfo.getIp(),
                        Integer.valueOf(serverInfo.getPort()), CONNECT_TIMEOUT_MS);

                while(true){

                    // A cancelled task returns early with no delay values set. Otherwise the loop
                    // runs until 55 samples exist, pausing 50 ms each pass.
                    if(cancelled){
                        return serverInfo;
                    }

                    sendPingAndRecord(pingBuffer);

                    SystemClock.sleep(50);

                    if(sampleIndex>=SAMPLE_COUNT){
                        break;
                    }
                }

                // Delay must be computed before fluctuation: calcAverageDelay reads the samples in
                // arrival order, and calcFluctuation then sorts them in place.
                serverInfo.setDelay(""+calcAverageDelay(serverInfo));

                serverInfo.setNetFluctuate(calcFluctuation(serverInfo));

            }catch (Exception e){

                // Any failure, including a non-numeric port, leaves an empty delay, which
                // NetTestManager skips as unusable.
                serverInfo.setDelay("");
                Logger.log("ming","testDelay:"+serverInfo.getTitle()+
                        serverInfo.getIp()+","+serverInfo.getPort()+","+e.getMessage());

            }

            return serverInfo ;
        }

        private double calcFluctuation(TestServerInfo serverInfo){
            // calcAverage sorts the samples, so avg leaves out the largest one, and the loop,
            // which stops before the last index, leaves it out too.
            int avg = calcAverage(samples,true);

            double sumOfSquares = 0 ;

            for(int i=0;i<samples.length-1;i++){
                sumOfSquares += (samples[i]-avg)*(samples[i]-avg);
            }

            // Divides by 54, the number of squared terms summed.
            double standardDeviation = Math.sqrt(sumOfSquares/(samples.length-1));

            // Standard deviation as a percentage of the mean: avg 20 ms with a deviation of 5
            // gives 25.
            double fluctuate = 100*standardDeviation/avg;

            String log = "\n"+serverInfo.getTitle()+"("+serverInfo.getIp()+")"
                    +" 平均数:"+avg
                    +",sum:"+sumOfSquares
                    +"标准差:"+ standardDeviation
                    +",网络波动系数:"+fluctuate;

            FileLogger.write("testDelay.txt", log);

            return fluctuate;
        }

        private int calcAverageDelay(TestServerInfo serverInfo){
            // Makes 11 groups of 5 in arrival order. Each is averaged without its maximum, then
            // the 11 results are averaged without theirs. The pass at i == samples.length flushes
            // the last group.
            int groups[] = new int[SAMPLE_COUNT/GROUP_SIZE] ;
            int group[] = new int[GROUP_SIZE] ;
            int index =0;

            String msg = "\n"+serverInfo.getTitle()+"("+serverInfo.getIp()+")" + " 延时数据("+samples.length+"):";
            String msgAvg = "平均数:";

            for(int i=0;i<=samples.length;i++){
                int rem = i % GROUP_SIZE;

                if(i != 0 && rem == 0){
                    groups[index] = calcAverage(group,true) ;
                    msgAvg += ("  " + groups[index]);

                    index ++ ;
                }

                if(i<samples.length){
                    group[rem] = samples[i] ;
                    msg += ("  " + group[rem]);
                }
            }

            int avg = calcAverage(groups,true);

            FileLogger.write("testDelay.txt", msg + msgAvg + "平均延时：" + avg);

            return avg ;
        }

        /**
         * 去掉最大值后的平均数
         * @param values
         * @return
         */
        private int calcAverage(int[]values,boolean discardMax){

            int avg = 0 ;

            // Null or empty input averages to 0.
            if(values==null||values.length==0) {
                return avg ;
            }

            if(discardMax) {
                // Sorting reorders the caller's array, so the maximum lands at the last index,
                // which the loop skips. For example, 10, 12, 11, 30, 13 gives (10+11+12+13)/4 = 11
                // by truncating division.
                Arrays.sort(values);
            }

            int sum = 0 ;
            String msg = "";

            for(int i=0;i<values.length;i++){

                msg += (values[i]+" ");

                if(discardMax&&i==values.length-1){
                    break ;
                }

                sum += values[i];
            }

            avg = discardMax?sum/(values.length-1):sum/values.length ;

            Logger.log("ming","calculateAverage:"+msg+",Average:"+avg);

            return avg;
        }

        /**
         * Runs on the main thread for both normal and cancelled completion. The catch also absorbs
         * closing a connection that was never opened.
         */
        protected void onPingFinished(TestServerInfo serverInfo){
            sampleIndex = 0 ;

            try {
                connection.close();
            }catch (Exception e){

            }

            // Cancelled tasks don't report to the listener.
            if(listener != null&&!cancelled) {
                listener.onServerTested(serverInfo);
            }

            finishedCount ++ ;

            if(!cancelled){
               if(finishedCount == totalCount - 1){
                   Logger.log("ming", "testNet used :" + (System.currentTimeMillis() - ServerDelayTester.this.startTime) + " time,availableCpuCount:" + Runtime.getRuntime().availableProcessors());
               }
            }


        }

    }

    /**
     * Frames the type and then the first length payload bytes into a reused 256-byte buffer. The
     * lock keeps concurrent sends of one packet from overlapping.
     */
    class EnetPacket {
        private short type;
        private short length;
        private byte[] payload;

        private final ByteBuffer buffer =
                ByteBuffer.allocate(0x100).
                        order(ByteOrder.LITTLE_ENDIAN);

        EnetPacket(short type, short length, byte[] payload) {
            this.type = type;
            this.length = length;
            this.payload = payload;
        }

        public short getType() {
            return type;
        }

        public short getLength() {
            return length;
        }


        public void setType(short type) {
            this.type = type;
        }


        public void setLength(short length) {
            this.length = length;
        }


        public void send(EnetConnection conn) throws IOException {
            synchronized (buffer) {
                buffer.rewind();
                buffer.limit(buffer.capacity());
                buffer.putShort(this.type);
                buffer.put(this.payload, 0, this.length);
                // The limit is trimmed to the bytes written, 2 + length, before the buffer goes to
                // writePacket.
                buffer.limit(buffer.position());
                conn.writePacket(this.buffer);
            }
        }
    }


}
