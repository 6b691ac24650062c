/*
 * GameStreamFlags is created in onCreate with this activity as both its Context and its view. From
 * then on, each lifecycle callback, saved-state call, activity result and input event is passed to
 * it. The activity answers GameStreamView calls by handing out its views and the GStreamApp from
 * the launching Intent, and by changing visibility, text and cursor images. Methods that may be
 * called from other threads post their view work with runOnUiThread. A Handler hides the notice
 * banner five seconds after the latest message.
 */
package com.lornelia.gamestream.core.ui.gamestream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.base.activity.BaseActivity;
import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.widget.CustomKeyboard;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.CustomMarqueeTextView;
import com.lornelia.gamestream.core.widget.NetworkSpeedView;
import com.lornelia.gamestream.core.widget.StreamView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.CustomGameKeyboard;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards.KeyboardViewManager;

/**
 * The stream screen. It shows the host's stream and hands its lifecycle and input to
 * GameStreamFlags, which runs the session.
 */
public class GameStreamActivity extends BaseActivity implements GameStreamView {
    /**
     * The extra key for the GStreamApp parcelable, written by launchForGameStreamActivity and read
     * back by getGStreamApp.
     */
    private static final String KEY_GSTREAM = "com.lornelia.gamestream.KEY_GSTREAM_KEY";
    /**
     * How long a notice stays visible; each new notice restarts this wait.
     */
    private static final int NOTIFY_DURATION_MS = 5000;

    /**
     * The mouse sends relative moves (3D mode) rather than absolute positions.
     */
    public static boolean mouseCaptured = false;

    /**
     * Created in onCreate; every lifecycle and input callback below dereferences it.
     */
    private GameStreamFlags presenter;
    private StreamView streamView;
    private ImageView mouseCursor;
    private CustomMarqueeTextView marqueeView;
    private CustomKeyboard customKeyboard;
    private CustomGameKeyboard customGameKeyboard;
    private KeyboardViewManager keyboardViewManager;
    private NetworkSpeedView netSpeedView;
    private ViewGroup virtualKeyboardLayout;
    private View virtualKeyboardMain;
    private View loadingView;
    private TextView connectInfoView;
    private TextView notifyView;
    /**
     * Created while the activity is built, normally on the main thread. It is bound to that
     * thread's Looper, so hideNotify runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Posted by showNotifyMsg, removed before each repost, and cleared with all other callbacks in
     * onDestroy.
     */
    private final Runnable hideNotify = new Runnable() {
        @Override
        public void run() {
            notifyView.setVisibility(View.GONE);
        }
    };

    /**
     * The app goes into the Intent as a Parcelable extra; getGStreamApp reads it back each time it
     * is called.
     */
    public static void launchForGameStreamActivity(Context context, GStreamApp app) {
        Intent intent = new Intent(context, GameStreamActivity.class);
        intent.putExtra(KEY_GSTREAM, app);
        // Starting an activity from a non-Activity context, such as an Application, needs a new
        // task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this activity twice: as the Context and as the GameStreamView it
        // drives.
        presenter = new GameStreamFlags(this, this);
        presenter.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dl_activity_game_stream;
    }

    @Override
    protected void findViews() {
        streamView = (StreamView) findViewById(R.id.sufaceView);
        mouseCursor = (ImageView) findViewById(R.id.dl_gamestream_mouse_cursor);
        marqueeView = (CustomMarqueeTextView) findViewById(R.id.dl_gamestream_marquee);
        customKeyboard = (CustomKeyboard) findViewById(R.id.dl_gamestream_custom_keyboard);
        netSpeedView = (NetworkSpeedView) findViewById(R.id.dl_gamestream_net_speed);
        virtualKeyboardLayout = (ViewGroup) findViewById(R.id.dl_gamestream_virtual_keyboard);
        virtualKeyboardMain = findViewById(R.id.dl_gamestream_virtual_keyboard_main);
        loadingView = findViewById(R.id.dl_gamestream_loading);
        connectInfoView = (TextView) findViewById(R.id.dl_gamestream_connect_info);
        notifyView = (TextView) findViewById(R.id.dl_gamestream_notify);
    }

    @Override
    protected void initViews() {
        netSpeedView.init(this);
        // the badge is the floating ball the first-run guide points at: a tap opens the control panel
        netSpeedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap restarts the badge's countdown before the panel request goes to the
                // presenter.
                netSpeedView.startCountDownTimer();
                presenter.showControlPanel();
            }
        });
        // The custom game keyboard is built on its own container view with the support
        // FragmentManager; setCustomKeyboardVisibility forwards to it.
        customGameKeyboard = new CustomGameKeyboard(this, (ViewGroup) findViewById(R.id.dl_gamestream_custom_game_keyboard),
                getSupportFragmentManager());
        // The manager is given virtualKeyboardLayout, the same view that
        // setVirtualKeyboardVisibility shows and hides. The presenter reaches the manager through
        // getVirtualKeyboardViewHelper.
        keyboardViewManager = new KeyboardViewManager(this, virtualKeyboardLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On start and resume, the presenter runs after the base class.
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        // On pause and stop, the order is reversed: the presenter runs first, while the activity
        // is still in its earlier state.
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending hideNotify so it cannot touch the destroyed screen. Then the presenter
        // tears down before the base destroy.
        handler.removeCallbacksAndMessages(null);
        presenter.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter adds its own entries after the base class has saved its state;
        // onRestoreInstanceState reads them back in the same order.
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this screen are passed on to the presenter after the
        // base class.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time focus returns, capture is enabled again and the presenter gets the current
        // mouseCaptured flag for pointer capture. Nothing happens here when focus is lost.
        if (hasFocus) {
            presenter.enableCapture();
            presenter.requestPointerCaptureIfNeeded(mouseCaptured);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The presenter sees each event first, and the default handling runs only when it returns
        // false. The touch and key methods below follow the same rule.
        return presenter.handleGenericMotion(event) || super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return presenter.handleTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode is not passed on; the presenter reads it from the event.
        return presenter.handleKeyDown(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return presenter.handleKeyUp(event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // This is the only key path that gets keyCode and repeatCount as separate arguments.
        return presenter.handleKeyMultiple(keyCode, repeatCount, event) || super.onKeyMultiple(keyCode, repeatCount, event);
    }

    /**
     * Public entry points for other components; both go straight to the presenter.
     */
    public void showControlPanel() {
        presenter.showControlPanel();
    }

    public void showMainKeyboardView() {
        presenter.showMainKeyboardView();
    }

    @Override
    public StreamView getStreamView() {
        return streamView;
    }

    @Override
    public View getMouseCursor() {
        return mouseCursor;
    }

    @Override
    public CustomMarqueeTextView getCMTView() {
        return marqueeView;
    }

    @Override
    public CustomKeyboard getCustomKeyboard() {
        return customKeyboard;
    }

    @Override
    public CustomGameKeyboard getCustomGameboard() {
        return customGameKeyboard;
    }

    @Override
    public KeyboardViewManager getVirtualKeyboardViewHelper() {
        return keyboardViewManager;
    }

    @Override
    public FragmentManager getGsFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public GStreamApp getGStreamApp() {
        // The extra is read again on each call, and it is null when the activity was started
        // without it.
        return getIntent().getParcelableExtra(KEY_GSTREAM);
    }

    @Override
    public NetworkSpeedView getNetSpeedView() {
        return netSpeedView;
    }

    @Override
    public void setVirtualKeyboardVisibility(int visibility) {
        virtualKeyboardLayout.setVisibility(visibility);
    }

    @Override
    public void setCustomKeyboardVisibility(int visibility) {
        // Goes to the custom game keyboard rather than to a view, so that keyboard applies the
        // visibility itself.
        customGameKeyboard.setCustomGameVisible(visibility);
    }

    @Override
    public void setVirtualKeyboardMainVisibility(int visibility) {
        virtualKeyboardMain.setVisibility(visibility);
    }

    @Override
    public void showLoadingView() {
        // Each post runs at once when the caller is already on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setStartConnectedInfo(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectInfoView.setText(info);
            }
        });
    }

    @Override
    public void showNotifyMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty message is ignored and leaves any current notice as it is.
                if (msg == null || msg.isEmpty()) {
                    return;
                }
                notifyView.setText(msg);
                notifyView.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting again gives the newest message its full
                // five seconds. For example, a second notice 4 s after the first stays until 9 s.
                handler.removeCallbacks(hideNotify);
                handler.postDelayed(hideNotify, NOTIFY_DURATION_MS);
            }
        });
    }

    @Override
    public void setNetDelay(int delay) {
        // Unlike the calls around it, this one runs directly on the calling thread.
        netSpeedView.setNetworkDealy(delay);
    }

    @Override
    public void notifyMouseCursor(Bitmap cursor, int hotX, int hotY, int type) {
        // A null cursor leaves the current image in place.
        if (cursor == null) {
            return;
        }
        // the connection recycles its cursor bitmaps: show a copy
        final Bitmap copy = cursor.copy(Bitmap.Config.ARGB_8888, false);
        // The copy is made on the calling thread before posting, so the original may be recycled
        // as soon as this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mouseCursor.setImageBitmap(copy);
            }
        });
    }

    @Override
    public void showToast(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches BaseActivity.showToast; a plain showToast call
                // would call this override again and loop.
                GameStreamActivity.super.showToast(str);
            }
        });
    }
}
