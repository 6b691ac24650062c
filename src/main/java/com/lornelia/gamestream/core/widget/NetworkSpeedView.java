/*
 * Floating badge that shows this app's network throughput and the latest reported delay, and
 * changes its background to signal high delay or a poor connection. init must run first: it loads
 * six background drawables, builds a speed row and a delay row of value and unit text views, and
 * records a byte-count baseline. While the view is attached, a java.util.Timer fires every 2
 * seconds and posts updateTrafficSpeed to the UI thread. That method turns the byte difference
 * into a rate and calls refreshBackground, which picks a background and shows the delay. The
 * pressed backgrounds apply while a 10-second countdown runs; the countdown starts on attach and
 * is restarted by startCountDownTimer. Detaching saves the position, stops both timers and
 * recycles the bitmaps.
 */
package com.lornelia.gamestream.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.TrafficStats;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeedView extends LinearLayout {

    /**
     * Application uid for per-app TrafficStats; -1 when it could not be read, in which case
     * device-wide totals are used.
     */
    private int uid;
    private TextView speedText;
    private TextView speedUnit;
    /**
     * Byte count at the previous sample; each update subtracts it to get the traffic of the last
     * interval.
     */
    private long lastTotalBytes;
    private Timer timer;

    /**
     * Number of remaining 2-second updates that show the warning background. setPoorNetworkConnect
     * sets 3, so the warning holds for three updates, about 6 seconds.
     */
    private int poorNetworkCount;
    /**
     * True while the countdown runs; it selects the pressed background variants.
     */
    private boolean counting;
    private ActiveCountDown countDownTimer;
    /**
     * Chooses between the two regular normal/pressed background sets.
     */
    private boolean supportHevc;
    private BitmapDrawable normalBg;
    private BitmapDrawable pressedBg;
    private BitmapDrawable normalBgNew;
    private BitmapDrawable pressedBgNew;
    private BitmapDrawable warningBg;
    private BitmapDrawable warningPressedBg;

    /**
     * Formats M/s and second values with two fixed decimals.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private TextView delayText;
    private TextView delayUnit;
    /**
     * Last non-zero delay from setNetworkDealy, labelled in ms by showDelay. Above 100 it forces
     * the warning background and, outside the isZswk layout, red delay text.
     */
    private int networkDelay;

    public NetworkSpeedView(Context context) {
        this(context, null);
    }

    public NetworkSpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private boolean isZswk;
    /**
     * Must run before the view is attached and later detached, since the update and detach paths
     * use the drawables and text views created here.
     */
    public void init(Context context){
        //保存uid
        try {
            uid = context.getApplicationInfo().uid;
        } catch (Exception e) {
            uid = -1;
        }
        setFocusable(false);
        // The isZswk preference selects the resource set; in that branch the six drawables wrap
        // only two bitmaps.
        isZswk = SPController.getInstance().getBooleanValue("key_is_zswk", false);
        if(isZswk){
            Bitmap normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dl_zswk_float_menu_normal_transparent);
            Bitmap pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dl_zswk_float_menu_normal_press);
            normalBg = new BitmapDrawable(getResources(), normalBitmap);
            pressedBg = new BitmapDrawable(getResources(), pressedBitmap);
            normalBgNew = new BitmapDrawable(getResources(), normalBitmap);
            pressedBgNew = new BitmapDrawable(getResources(), pressedBitmap);
            warningBg = new BitmapDrawable(getResources(), normalBitmap);
            warningPressedBg = new BitmapDrawable(getResources(), pressedBitmap);
        }else{
            normalBg = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_normal_transparent));
            pressedBg = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_normal_press));
            normalBgNew = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_normal_transparent_new));
            pressedBgNew = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_normal_press_new));
            warningBg = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_warring_transparent));
            warningPressedBg = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.dl_float_menu_warring_press));
        }
        // Delay row visibility comes from a preference that defaults to shown.
        boolean isShowDelay = SPController.getInstance().getBooleanValue("key_enable_test_network_delay", true);
        setOrientation(VERTICAL);
        setGravity(Gravity.END|Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams valueParams;
        LinearLayout.LayoutParams unitParams;
        // Width 0 with weights splits each row between value and unit, 4:5 normally and 1:1 for
        // isZswk; both rows share these params objects.
        if (!isZswk) {
             valueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            valueParams.setMargins(0, 0, CommonUtils.dp2px(getContext(), 2), 0);
            unitParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5);
        } else {
             valueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            valueParams.setMargins(0, 0, CommonUtils.dp2px(getContext(), 2), 0);
            unitParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        }

        LinearLayout speedRow = new LinearLayout(context);
        speedRow.setOrientation(HORIZONTAL);
        speedRow.setGravity(Gravity.CENTER_VERTICAL);
        speedUnit = new TextView(context);
        speedText = new TextView(context);
        speedText.setMaxLines(1);
        speedText.setLayoutParams(valueParams);
        speedUnit.setLayoutParams(unitParams);

        speedRow.addView(speedText);
        speedRow.addView(speedUnit);

        LinearLayout delayRow = new LinearLayout(context);
        delayRow.setOrientation(HORIZONTAL);
        delayRow.setGravity(Gravity.CENTER_VERTICAL);

        //1.delay
        delayUnit = new TextView(context);
        delayText = new TextView(context);
        delayText.setMaxLines(1);
        delayText.setLayoutParams(valueParams);
        delayUnit.setLayoutParams(unitParams);

        delayRow.addView(delayText);
        delayRow.addView(delayUnit);

        // Colours, the baseline, text sizes and padding are skipped in the layout editor preview.
        if (!isInEditMode()) {
            speedText.setTextColor(Color.WHITE);
            speedUnit.setTextColor(Color.parseColor("#989898"));

            //初始化网速数据
            if (-1 != uid) {
                // The baseline is taken here so the first update measures only traffic since init.
                lastTotalBytes = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
            } else {
                lastTotalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            }

            // The 7 dp sizes are converted to pixels and set with COMPLEX_UNIT_PX, so they do not
            // follow the user's font scale.
            speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dp2px(getContext(), 7));
            delayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dp2px(getContext(), 7));
            speedUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dp2px(getContext(), 7));
            delayUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dp2px(getContext(), 7));
            int leftPadding = CommonUtils.dp2px(getContext(), 30);
            setPadding(leftPadding, 0, 0, 0);
        }
        speedText.setGravity(Gravity.END);
        delayText.setGravity(Gravity.END);
        delayUnit.setGravity(Gravity.START);
        speedUnit.setGravity(Gravity.START);

        addView(speedRow);
        addView(delayRow);
        if (isShowDelay) {
            delayText.setVisibility(VISIBLE);
            delayUnit.setVisibility(VISIBLE);
        } else {
            delayText.setVisibility(GONE);
            delayUnit.setVisibility(GONE);
        }
        // Posted, so it runs after init returns. It replaces the layout params with a fixed
        // FrameLayout size of 76 by 35 dp for isZswk, or 70 by 35 dp otherwise.
        post(new Runnable() {
            @Override
            public void run() {
                if(isZswk){
                    NetworkSpeedView.this.setLayoutParams(new FrameLayout.LayoutParams(CommonUtils.dp2px(getContext(),76), CommonUtils.dp2px(getContext(), 35)));
                }else{
                    NetworkSpeedView.this.setLayoutParams(new FrameLayout.LayoutParams(CommonUtils.dp2px(getContext(), 70), CommonUtils.dp2px(getContext(), 35)));
                }

            }
        });
    }

    /**
     * Marks a poor connection for the next three background refreshes.
     */
    public void setPoorNetworkConnect() {
        poorNetworkCount = 3;
    }

    /**
     * A zero delay is ignored, so the last non-zero value stays displayed.
     */
    public synchronized void setNetworkDealy(int delay) {
        if (delay != 0) {
            networkDelay = delay;
        }
    }

    public void setSupportHevc(boolean support) {
        this.supportHevc = support;
    }

    /**
     * CountDownTimer whose ticks keep counting true and whose finish clears it; onAttachedToWindow
     * starts it for 10 seconds with 1-second ticks.
     */
    private class ActiveCountDown extends CountDownTimer {

        private ActiveCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            counting = true;
        }

        @Override
        public void onFinish() {
            counting = false;
        }

    }

    /**
     * Restarts the 10-second pressed window from now. countDownTimer exists only between
     * onAttachedToWindow and onDetachedFromWindow.
     */
    public void startCountDownTimer() {
        counting = true;
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The Timer thread is not the UI thread, so the task only posts updateTrafficSpeed to the
        // view's queue. The first run has delay 0, then it repeats every 2000 ms, the same
        // interval updateTrafficSpeed divides by.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrafficSpeed();
                    }
                });
            }
        };
        timer.schedule(task, 0, 2000);
        countDownTimer = new ActiveCountDown(10 * 1000, 1000);
        countDownTimer.start();
    }

    /**
     * Sets the pressed background of the current set without checking delay or poor network; the
     * next refresh, within 2 seconds, replaces it.
     */
    public void setPressedBg() {
        if (pressedBg != null) {
            setBackground(supportHevc ? pressedBg : pressedBgNew);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 保存位置
        SPController.getInstance().setStringValue("key_network_speedview_position_x",
                String.valueOf(getX()));
        // Position is stored as the string forms of getX and getY under two preference keys.
        SPController.getInstance().setStringValue("key_network_speedview_position_y",
                String.valueOf(getY()));
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The background is cleared first, so the view holds no drawable whose bitmap is recycled
        // below.
        setBackgroundResource(0);
        normalBg.setCallback(null);
        normalBg.getBitmap().recycle();
        pressedBg.setCallback(null);
        pressedBg.getBitmap().recycle();
        normalBgNew.setCallback(null);
        normalBgNew.getBitmap().recycle();
        pressedBgNew.setCallback(null);
        pressedBgNew.getBitmap().recycle();
        warningBg.setCallback(null);
        warningBg.getBitmap().recycle();
        warningPressedBg.setCallback(null);
        warningPressedBg.getBitmap().recycle();
    }

    private void updateTrafficSpeed() {
        long total;
        if (-1 != uid) {
            total = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
        } else {
            total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        }
        // The rate assumes a 2000 ms interval: a difference of 3,000,000 bytes gives 1,500,000
        // bytes per second.
        final double bytesPerSecond = (total - lastTotalBytes) * 1000 / 2000.0;
        lastTotalBytes = total;
        // A negative difference, as when counters go back, is not displayed, but the baseline
        // still moves to the new total.
        if (bytesPerSecond >= 0) {
            updateSpeedText(bytesPerSecond);
        }
        // Counts down by one per update while positive, so each setPoorNetworkConnect gives three
        // warning refreshes.
        if (poorNetworkCount > 0) {
            poorNetworkCount--;
            refreshBackground(true);
        } else {
            refreshBackground(false);
        }
    }

    /**
     * Static, so shared by all instances. It only guards posting the runnable, whose body runs
     * later on the UI thread.
     */
    private final static Object LOCK = new Object();

    private void refreshBackground(final boolean poorNetwork) {
        synchronized (LOCK) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The pressed or normal variant follows counting. A delay above 100 or the
                    // poor-network flag picks the warning drawable; otherwise supportHevc picks
                    // between the two regular sets.
                    if (counting) {
                        if (networkDelay <= 100 && !poorNetwork) {
                            NetworkSpeedView.this.setBackground(supportHevc ? pressedBg : pressedBgNew);
                        } else {
                            NetworkSpeedView.this.setBackground(warningPressedBg);
                        }
                    } else {
                        if (networkDelay <= 100 && !poorNetwork) {
                            NetworkSpeedView.this.setBackground(supportHevc ? normalBg : normalBgNew);
                        } else {
                            NetworkSpeedView.this.setBackground(warningBg);
                        }
                    }
                    //delay会有颜色变化
                    if(!isZswk){
                        // Outside isZswk, a delay above 100 turns both delay texts red; isZswk
                        // always uses the default colours.
                        delayText.setTextColor(networkDelay > 100 ? Color.RED : Color.WHITE);
                        delayUnit.setTextColor(networkDelay > 100 ? Color.RED : Color.parseColor("#989898"));
                    }else{
                        delayText.setTextColor(Color.WHITE);
                        delayUnit.setTextColor(Color.parseColor("#989898"));
                    }
                    showDelay(networkDelay);
                }
            });
        }
    }

    private void updateSpeedText(double traffic) {
        // At 1,048,576 bytes per second or more, the value is shown in M/s with two decimals, so
        // 1,500,000 becomes 1.43. Below that it is truncated to whole K/s, so 500,000 becomes 488.
        if (traffic >= 1024 * 1024) {
            speedText.setText(decimalFormat.format(traffic / (1024 * 1024)));
            speedUnit.setText("M/s");
        } else {
            speedText.setText((int) (traffic / 1024) + "");
            speedUnit.setText("K/s");
        }
    }

    /**
     * Uses the same thresholds as showDelay but returns one string: 1250 gives "1.25s" and 80
     * gives "80ms".
     */
    public String showNetDelay(int delay) {
        String result;
        if (delay >= 1000) {
            result = decimalFormat.format((double) (delay) / 1000) + "s";
        } else {
            result = delay + "ms";
        }
        return result;
    }

    /**
     * Splits value and unit across the two text views: 1000 or more is shown in seconds with two
     * decimals, so 1250 shows 1.25 and s; smaller values are shown in ms.
     */
    private void showDelay(int delay) {
        if (delay >= 1000) {
            delayText.setText(decimalFormat.format((double) delay / 1000));
            delayUnit.setText("s");
        } else {
            delayText.setText(delay + "");
            delayUnit.setText("ms");
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
