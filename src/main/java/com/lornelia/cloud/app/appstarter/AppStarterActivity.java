/*
 * Runs the app's launch screen. On the first start it shows a swipeable guide whose buttons record
 * the user's choice; otherwise it shows a cached splash image with a countdown. Both paths end in
 * enterMainPage, which opens the home page or quick login, asks StarterPresenterImpl to report the
 * launch and finishes. The presenter is built and bound in onCreate after the layout is set,
 * before any button or the countdown can reach enterMainPage, and binding also starts loading the
 * next splash banner. The countdown ticks on a Timer thread and posts its text to the UI thread,
 * while an ad click defers entry to onResume.
 */
package com.lornelia.cloud.app.appstarter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.util.ViewUtils;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.bean.BannerInfo;
import com.lornelia.cloud.core.common.UiExecutor;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.adapter.ImageVPAdapter;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.widget.pageindicatorview.PageIndicatorView;
import com.lornelia.gamestream.core.widget.pageindicatorview.animation.type.AnimationType;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动管理界面
 */
public class AppStarterActivity extends Activity implements StarterContract.StarterView {

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    private static final String FIRST_START_KEY = "KEY_FIRST_START";
    private static final int REQUEST_PERMISSION_CODE = 82;
    private static final boolean DEBUG_MODE = false;
    private static final int DEFAULT_SKIP_SECONDS = 5;
    private StarterContract.StarterPresenter presenter;
    private BannerInfo.BannerInfoDetial adInfo;
    private TextView skipView;
    private boolean adClicked;
    private Timer countdownTimer;
    private TimerTask countdownTask;

    private int countdown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = System.currentTimeMillis();

        // When the task already holds other activities and this launch is the launcher's main
        // intent, finishing here returns the user to the running app instead of starting the flow
        // again.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // The flag lives in this activity's own preferences and defaults to true, so it stays set
        // until a guide button or the enter image writes false.
        final boolean isFirstStart = getPreferences(Context.MODE_PRIVATE).getBoolean(FIRST_START_KEY, true);
        if (isFirstStart) {
            //如果是第一次启动应用展示新手引导页面
            setContentView(R.layout.activity_first_start);
            initFirstStartPages();
        } else {//否则展示广告页面
            setContentView(R.layout.activity_start);
            initSplashPage();

        }
        // The presenter registers itself through showData before bind, so presenter is set before
        // any button can call enterMainPage.
        new StarterPresenterImpl(this).bind();
        // The phone-state permission is requested on every creation; nothing in this class waits
        // for or reads the answer.
        requestPermissions();

        GSLog.info(" ------startDiff----->" + (System.currentTimeMillis() - startTime));
    }

    private void initFirstStartPages() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager_first_start);
        final LinearLayout enterLayout = (LinearLayout) findViewById(R.id.first_enter_layout);
        final TextView noviceTextView = (TextView) findViewById(R.id.tv_first_enter_novice);
        final TextView veteranTextView = (TextView) findViewById(R.id.tv_first_enter_veteran);
        final ImageView enterImage = findViewById(R.id.first_enter_image);
        final PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.piv_first_start);

        pageIndicatorView.setViewPager(viewPager);
        pageIndicatorView.setAnimationType(AnimationType.NONE);

        final ImageVPAdapter adapter = new ImageVPAdapter();
        viewPager.setAdapter(adapter);
        // Setting the limit to the page count keeps every guide page attached instead of
        // recreating pages while swiping.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == adapter.getCount() - 1) { //最后一个页面时处理跳转进入
                    enterImage.setAlpha(1 - positionOffset);
                    enterImage.setTranslationY(enterLayout.getResources().getDimensionPixelOffset(R.dimen.px232) * positionOffset);
                } else if (position == adapter.getCount() - 2) {//倒数第二个页面的时候处理按钮上移的效果。
                    if (enterImage.getVisibility() != View.VISIBLE)
                        enterImage.setVisibility(View.VISIBLE);
                    enterImage.setAlpha(positionOffset);
                    enterImage.setTranslationY((1 - positionOffset) * enterLayout.getResources().getDimensionPixelOffset(R.dimen.px232));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        noviceTextView.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {//处理埋点上传
                // Both guide buttons clear the first-start flag and save which kind of user chose
                // to enter, differing only in the analytics event and the saved state; the enter
                // image saves the veteran state without any event.
                MobclickAgent.onEvent(AppStarterActivity.this, "KP_XS");
                getPreferences(Context.MODE_PRIVATE).edit().putBoolean(FIRST_START_KEY, false).apply();
                SpUtil.putString(AppStarterActivity.this, "KEY_FIRST_ENTER_START", "FIRST_ENTER_STATE_NOVICE");
                enterMainPage();
            }
        });

        veteranTextView.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {//处理埋点上传
                MobclickAgent.onEvent(AppStarterActivity.this, "KP_LYH");
                getPreferences(Context.MODE_PRIVATE).edit().putBoolean(FIRST_START_KEY, false).apply();
                SpUtil.putString(AppStarterActivity.this, "KEY_FIRST_ENTER_START", "FIRST_ENTER_STATE_VETERN");
                enterMainPage();
            }
        });

        enterImage.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getPreferences(Context.MODE_PRIVATE).edit().putBoolean(FIRST_START_KEY, false).apply();
                SpUtil.putString(AppStarterActivity.this, "KEY_FIRST_ENTER_START", "FIRST_ENTER_STATE_VETERN");
                enterMainPage();
            }
        });
    }

    /**
     * Opens the home page, flagged as coming from the splash, only when the user type is "member";
     * any other value, including null, goes to quick login. It then asks the presenter to report
     * the launch and finishes, so back does not return to the guide or splash.
     */
    private void enterMainPage() {
        //根据用户类型设置默认进入头页面
        if ("member".equals(UserUtil.getUserType())) {
            final Intent intent = new Intent(this, HomePageActivity.class);
            intent.putExtra("com.lornelia.cloud.activity.KEY_FROM_SPLASH_PAGE", true);
            startActivity(intent);
        } else {
            QuickLoginActivity.start(this, 1);
        }
        //上传推广渠道
        presenter.reportLaunch();
        finish();
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS,
                REQUEST_PERMISSION_CODE);
    }

    private void initSplashPage() {
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.sdv_starter);
        // An empty stored path falls back to the bundled image; otherwise the path is loaded as a
        // local file URI.
        String starter = SPController.getInstance().getString("KEY_STARTER_IMAGE_PATH", "");
        final boolean cached = !TextUtils.isEmpty(starter);
        final ImageRequestBuilder bgImageRequestBuilder = cached ?
                ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + starter)) :
                ImageRequestBuilder.newBuilderWithResourceId(R.mipmap.guide_01);

        final ImageRequest imageRequest = bgImageRequestBuilder.build();
        simpleDraweeView.setImageRequest(imageRequest);
        simpleDraweeView.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onAdClick();
            }
        });


        skipView = (TextView) findViewById(R.id.tv_starter);
        skipView.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                skipAd();
            }
        });

        adInfo = AppCacheHelper.getSplashInfo();
        // The countdown length comes from the cached ad's show_time only when it is all digits.
        // "3" gives 3 seconds, while "3s", an empty value or no cached ad keep the default of 5.
        int skipTime = DEFAULT_SKIP_SECONDS;
        if (adInfo != null) {
            String showTime = adInfo.getShow_time();
            if (!TextUtils.isEmpty(showTime) && TextUtils.isDigitsOnly(showTime)) {
                skipTime = Integer.parseInt(showTime);
            }
        }

        startCountdown(skipTime);
    }

    private void onAdClick() {
        // Without cached ad info a click does nothing, not even the analytics event.
        if (adInfo != null) {
            //广告点击上报埋点
            MobclickAgent.onEvent(this, "KP_01");
            // Type "1" opens the ad's URL in a web page and sets adClicked, which stops skipAd
            // from entering and leaves entry to onResume when the user comes back; type "2" and
            // any other value only log the event.
            if ("1".equals(adInfo.getClick_type())) {//网页

                adClicked = true;
                WebViewActivity.openPageChecked(this, null, adInfo.getClick_url());
            } else if ("2".equals(adInfo.getClick_type())) {
            }
        }
    }

    /**
     * Sets the tip at once, then ticks every second on a Timer thread starting immediately, and
     * each tick posts a UI update that shows the current value and then decrements it. With 5 the
     * tip reads 5, 4, 3, 2, 1 at one-second steps, provided each posted update has run before the
     * next tick. The tick about five seconds in finds 0, stops the timer and calls skipAd.
     */
    private void startCountdown(int totalSeconds) {
        countdown = totalSeconds;
        if (skipView != null) {
            final String skipTip = getString(R.string.skip_tip);
            if (skipView.getVisibility() != View.VISIBLE) ViewUtils.fadeIn(skipView);
            skipView.setText(String.format(skipTip, countdown));
            // stopCountdown nulls both fields because a cancelled Timer or TimerTask cannot be
            // scheduled again.
            if (countdownTimer == null) countdownTimer = new Timer();
            if (countdownTask == null) {
                countdownTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (countdown <= 0) {
                            // Cancelling before skipAd prevents further ticks; skipAd's own
                            // stopCountdown call then finds both fields null and does nothing.
                            stopCountdown();
                            skipAd();
                        }
                        UiExecutor.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skipView.setText(String.format(skipTip, countdown--));
                            }
                        });
                    }
                };
            }

            countdownTimer.schedule(countdownTask, 0, 1000);
        }
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The prompt and loading methods of the view interface are left empty and getPromptDialog
     * returns null, so calls to them have no visible effect on this screen.
     */
    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void dismissPrompt() {

    }

    @Override
    public void showWarning(String msg) {

    }

    @Override
    public PromptDialog getPromptDialog() {
        return null;
    }

    @Override
    public void hidePrompt() {

    }

    @Override
    public void setPromptTitle(String title) {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showPrompt(String msg, View.OnClickListener listener) {

    }

    @Override
    public void showConfirm(String msg, View.OnClickListener listener) {

    }

    @Override
    public void setPresenter(StarterContract.StarterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adClicked is set only when a web ad opened, so a resume after that means the user came
        // back from the ad and is sent on to the main flow, which the countdown no longer does.
        if (adClicked) {
            enterMainPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown here ends the Timer thread when the screen goes away.
        stopCountdown();
    }

    private void skipAd() {
        // Once an ad has been opened, entry is left to onResume, so neither the skip button nor
        // the countdown enters the main flow.
        if (!adClicked) {
            stopCountdown();
            enterMainPage();
        }
    }
}
