/*
 * Runs one remote streaming session on behalf of GameStreamActivity, from window and decoder setup
 * to teardown, and turns every local input source into NvConnection calls. onCreate builds things
 * in a fixed order: window metrics and the capture provider, then the decoder, then the
 * connection, then the input helpers that need that connection. Once the surface exists,
 * surfaceCreated starts the stream. ConnectionListener callbacks then drive loading text, error
 * dialogs and internal restarts. Touch, mouse, physical keys, the gamepad SDK and the on-screen
 * keyboards all share modifierFlags, the cursor bounds and the render scale kept here.
 * Control-panel actions, billing notices and screenshots are also handled here.
 */
package com.lornelia.gamestream.core.ui.gamestream;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lornelia.base.ActivityLifecycle;
import com.lornelia.base.communication.nvstream.ConnectionListener;
import com.lornelia.base.communication.nvstream.NvConnection;
import com.lornelia.base.communication.nvstream.StreamConfiguration;
import com.lornelia.base.communication.nvstream.av.video.VideoConfig;
import com.lornelia.base.communication.nvstream.exception.StreamException;
import com.lornelia.base.communication.nvstream.exception.StreamInterruptedException;
import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.communication.nvstream.http.NvApp;
import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.base.util.GsonHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.lornelia.base.widget.CustomKeyboard;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.binding.PlatformBinding;
import com.lornelia.gamestream.core.binding.input.ControllerHandler;
import com.lornelia.gamestream.core.binding.input.GamepadKeyTranslator;
import com.lornelia.gamestream.core.binding.input.KeyboardTranslator;
import com.lornelia.gamestream.core.binding.input.TouchContext;
import com.lornelia.gamestream.core.binding.input.a.CaptureProvider;
import com.lornelia.gamestream.core.binding.input.a.CaptureProviderFactory;
import com.lornelia.gamestream.core.binding.input.driver.USBDriverService;
import com.lornelia.gamestream.core.binding.input.event.InputEventListener;
import com.lornelia.gamestream.core.binding.input.virtual_controller.VirtualController;
import com.lornelia.gamestream.core.binding.video.MediaCodecDecoderRenderer;
import com.lornelia.gamestream.core.binding.video.MediaCodecHelper;
import com.lornelia.gamestream.core.binding.video.VideoDecoderCapabilities;
import com.lornelia.gamestream.core.computers.IdentityManager;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.io.im.BaseIMRes;
import com.lornelia.gamestream.core.io.sessionapp.GetMerryGoRoundRes;
import com.lornelia.gamestream.core.task.ScreenCutSaveTask;
import com.lornelia.gamestream.core.tools.ImageTools;
import com.lornelia.gamestream.core.ui.dialog.ControlPanelDialog;
import com.lornelia.gamestream.core.ui.dialog.DiscountPeriodDialog;
import com.lornelia.gamestream.core.ui.dialog.GameStreamGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.HungUpTimeDialog;
import com.lornelia.gamestream.core.ui.dialog.KeyboardGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.MouseSpeedDialog;
import com.lornelia.gamestream.core.ui.dialog.QuitSessionDialog;
import com.lornelia.gamestream.core.ui.dialog.RechargeReminderDialog;
import com.lornelia.gamestream.core.ui.dialog.RemindConsumptionDialog;
import com.lornelia.gamestream.core.ui.dialog.RestartSessionDialog;
import com.lornelia.gamestream.core.ui.dialog.ShareImageDialog;
import com.lornelia.gamestream.core.ui.dialog.StopUsingDialog;
import com.lornelia.gamestream.core.ui.dialog.SuspendBallTipGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.SuspensionBallGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.SystemResetDialog;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.ui.popup.QualityChoosePopup;
import com.lornelia.gamestream.core.utils.GSDialog;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.lornelia.gamestream.core.widget.StreamView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.VirtualKeyboardCall;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.VirtualKeyboardMainFragment;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.CustomGameKeyboard;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.VirtualKeyboardUtils;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyboardSwitchEvent;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards.KeyboardLayout;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards.KeyboardViewManager;
import com.gamepad.sdk.api.GamepadConnectListener;
import com.gamepad.sdk.api.GamepadKeyMapListener;
import com.gamepad.sdk.api.GamepadMotionListener;
import com.gamepad.sdk.api.KeyEventMap;
import com.gamepad.sdk.api.SteamInput;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the surface callback, the system-UI listener, the lifecycle sink, the connection
 * listener and the raw input listener for a single stream session. One instance belongs to one
 * activity.
 */
public class GameStreamFlags implements SurfaceHolder.Callback, View.OnSystemUiVisibilityChangeListener, ActivityLifecycle,
        ConnectionListener, InputEventListener {

    /**
     * Session parameters read from the launching intent. Restart, reset, control-panel and billing
     * dialogs read their cid and cType from it, and initStreamSession finishes the activity when
     * it is null.
     */
    private GStreamApp streamApp;
    private ShareImageDialog shareImageDialog;
    private ControlPanelDialog controlPanelDialog;
    private RestartSessionDialog restartDialog;
    private SystemResetDialog systemResetDialog;
    /**
     * These two flags guard start and stop. surfaceCreated starts a connection only when both are
     * false. reconnectStream stops the connection and clears both whenever either one is set.
     */
    private boolean streamStarting = false;
    private boolean streamConnected = false;
    /**
     * Counts internal restarts. Nothing in this class resets it, so a session gets at most two
     * restarts, and the third request shows the poor-network dialog instead.
     */
    private int poorNetworkRetries = 0;
    /**
     * True while an internal restart is pending. connectionStarted clears it, and so does a
     * non-internal reconnectStream. While it is true, reconnectStream starts no further restart.
     */
    private boolean reconnecting = false;
    private final GameStreamActivity activity;
    private final GameStreamView gameView;
    /**
     * Last pointer position. handleGenericMotion and handleTouchEvent subtract it from the next
     * event to get a movement delta, and mouseMove also overwrites it.
     */
    private float touchX = 0;
    private float touchY = 0;

    private int streamFlags = 0;
    private int screenDensity;//像素密度

    /**
     * Button mask from the previous mouse event. An XOR with the current mask yields only the
     * buttons that changed.
     */
    private int lastButtonState = 0;

    /**
     * toggleCaptureRunnable flips this flag. While it is false, handleKeyDown and handleKeyUp
     * report physical keys as unhandled instead of sending them.
     */
    private boolean captureActive = true;
    /**
     * Set when Z goes down with Ctrl and Shift held. While it is set, the next key event is
     * swallowed and it triggers the delayed capture toggle.
     */
    private boolean pendingCaptureToggle = false;

    /**
     * Locally tracked modifier mask, with shift=1, ctrl=2 and alt=4, maintained by
     * updateModifierState. It is sent with key events from the gamepad, the on-screen keyboards
     * and the capture provider.
     */
    private int modifierFlags = 0;
    /**
     * Static, so the constructor resets it for every session. notifyMessage sets it when the
     * countdown is between 31 and 60 seconds. connectionTerminated then shows the stop-using
     * dialog instead of an error.
     */
    public static boolean timeLimitReached = false;

    // Only 2 touches are supported
    private final TouchContext[] touchHandlers =
            new TouchContext[2];
    /**
     * Receives joystick motion, controller buttons and input-device changes. When the USB driver
     * service binds, it also becomes that service's listener.
     */
    private ControllerHandler inputHandler;
    /**
     * Latch so that one connection failure produces one report. stageFailed and
     * connectionTerminated set it, and connectionStarted clears it.
     */
    private boolean failureReported = false; //连接失败
    private StopUsingDialog stopUsingDialog;
    /**
     * Makes sure the stop-using dialog is requested at most once per instance.
     */
    private boolean stopUsingShown = false;
    /**
     * Makes sure the session's use tip is shown once, on the first successful connection.
     */
    private boolean notifyShown = false;
    private RemindConsumptionDialog consumptionDialog;
    private RechargeReminderDialog rechargeDialog;
    private QuitSessionDialog quitSessionDialog;
    /**
     * Set by stopStream. Discount notices that arrive afterwards are ignored.
     */
    private boolean stopped = false;//是否退出流会话
    private DiscountPeriodDialog discountDialog;
    /**
     * Set when the server reports VERIFICATION_FAILED. From then on, connectionTerminated returns
     * at once, so no reconnect or further dialog follows.
     */
    private boolean fatalErrorReported = false;
    private SteamInput gamepadController = null;
    /**
     * Mirrors the gamepad SDK's connection callback. onResume connects only while it is false, and
     * onDestory disconnects only while it is true.
     */
    public boolean gamepadConnected = false;
    /**
     * Cursor position driven by gamepad motion. It starts at 0,0, is clamped into the stream view
     * bounds, and is kept apart from the position read back from the cursor view elsewhere.
     */
    private float virtualMouseX = 0;
    private float virtualMouseY = 0;
    /**
     * Gates capture enabling in enableCapture and connectionStarted. Nothing in this class assigns
     * it.
     */
    private boolean captureAllowed = true;
    /**
     * Stream view size from onSizeChanged. It is used for the right and bottom edge tests of edge
     * scrolling.
     */
    private int streamWidth = 0, streamHeight = 0;
    /**
     * Display pixels divided by view pixels, set on each view resize and 0 until the first resize.
     * Multiplying a view-relative cursor offset by it gives display coordinates. For example, a
     * 2340-pixel display and a 2080-pixel view give 1.125, so an offset of 500 is sent as 562.5.
     */
    private float renderScaleX = 0, renderScaleY = 0;
    /**
     * Window size in pixels, filled by setupWindow before initStreamSession hands it to each
     * TouchContext.
     */
    private Point screenSize = new Point();

    /**
     * True only between onServiceConnected and onServiceDisconnected. onDestory unbinds only while
     * it is set.
     */
    private boolean serviceBound = false;
    // usb驱动服务连接
    private ServiceConnection usbConn = new ServiceConnection() {

        // usb驱动服务连接成功
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((USBDriverService.DriverBinder) service).setListener(inputHandler);//设置KeyBoard事件监听
            // inputHandler is created in initStreamSession before bindService is called, so it is
            // set by the time this callback runs.
            serviceBound = true;
        }

        // usb驱动服务连接断开
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    private PromptDialog promptDialog;
    private VirtualKeyboardMainFragment virtualKeyboardFragment;
    private CustomGameKeyboard customGameboard;
    private KeyboardLayout virtualKeyboardView;
    private VirtualKeyboardCall keyboardCallback;
    private KeyboardGuideDialog softKeyboardDialog;
    private SuspensionBallGuideDialog suspendBallDialog;
    private SuspendBallTipGuideDialog guideDialog;
    //标识是否有弹出虚拟键盘窗口
    private boolean softKeyboardShown = false;
    /**
     * These two flags record which overlay keyboard is open. When the system keyboard hides, the
     * virtual one is restored first, and the custom one is restored otherwise.
     */
    private boolean virtualKeyboardShown = false;
    private boolean customKeyboardShown = false;
    private QualityChoosePopup qualityPopup;
    /**
     * Exists only on API 25 and below, between onResume and onPause. It re-enables input capture
     * every 1.5 s.
     */
    private Timer captureTimer;
    private BroadcastReceiver imReceiver;
    /**
     * Movement totals collected from mouseMove calls until the fourth call sends them.
     */
    private float accumulatedDeltaX;
    private float accumulatedDeltaY;
    private VirtualDisplay virtualDisplay;
    private float moveSampleCount;
    /**
     * When either of these is false, the next key-down sends both lock states. reconnectStream
     * clears them so that a new connection learns the current Caps and Num Lock state.
     */
    private boolean capsStateKnown;
    private boolean numStateKnown;
    /**
     * Uptime of the last absolute mouse move. The gap to the next event sets the edge-scroll
     * speed.
     */
    private long lastMouseEventTime;
    private float scrollSpeedX = 0, scrollSpeedY = 0;
    /**
     * Left, right, top and bottom edges of the stream view. Every cursor path clamps to them, and
     * positions are sent relative to the left and top edges.
     */
    private int cursorMinX, cursorMaxX, cursorMinY, cursorMaxY;
    private boolean lastNumLock;
    private boolean lastCapsLock;
    /**
     * Built as a MediaCodecDecoderRenderer in initDecoder. initStreamSession reads its
     * capabilities, and nvConnection.start uses it as the video renderer.
     */
    private VideoDecoderCapabilities decoderRenderer;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    /**
     * Screen-capture permission result saved by onActivityResult. retryScreenshot can rebuild the
     * projection from it without asking again.
     */
    private int projectionResultCode;
    private Intent projectionResultData;
    /**
     * Wall-clock time of the last internal restart, starting at 0. Another internal restart within
     * 5 s is treated as a session taken over elsewhere.
     */
    private long lastConnectTime;
    private ImageReader imageReader;
    private long lastTouchDownTime;
    /**
     * Holder from surfaceCreated, reused when reconnectStream restarts the connection internally.
     */
    private SurfaceHolder surfaceHolder;
    private VirtualController virtualController;
    /**
     * Accumulates one line per connection stage for the loading view. It is emptied before an
     * internal restart.
     */
    private StringBuilder connectInfo = new StringBuilder();
    private NvConnection nvConnection;
    private long createdTime = System.currentTimeMillis();

    /**
     * Updated by every keyboard path on Alt and Q presses and releases.
     */
    boolean altPressed = false;
    boolean shortcutKeyPressed = false;

    //输入捕获提供程序
    private CaptureProvider inputCaptureProvider;
    private KeyboardTranslator keyTranslator;
    private GamepadKeyTranslator gamepadTranslator;

    /**
     * Static metrics filled by setupWindow. They supply the stream configuration's display size
     * and the numerators of the render scale.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    private WifiManager.WifiLock wifiLock;

    /**
     * Creates the dialog lazily, shows it only when it is not already visible, and passes along
     * the connection's current control state.
     */
    private void showQuitSessionDialog() {
        if (quitSessionDialog == null) {
            quitSessionDialog = new QuitSessionDialog(activity);
        }
        if (!quitSessionDialog.isShowing()) {
            quitSessionDialog.showQuitSessionDialog(streamApp, nvConnection.getControlState());
        }
    }

    /**
     * 显示结束续时窗口
     *
     * @param msg
     */
    private void showRestartDialog(String msg, boolean forceStop) {
        if (restartDialog == null) {
            restartDialog = new RestartSessionDialog(activity);
        }
        restartDialog.showRestartDialog(streamApp.getCid(), streamApp.getcType(), streamApp.getTourists(), msg, forceStop);
    }

    /**
     * Errors thrown while showing the dialog are logged rather than passed up to the caller.
     */
    private void showSystemResetDialog(String type) {
        if (systemResetDialog == null) {
            systemResetDialog = new SystemResetDialog(activity);
        }
        try {
            systemResetDialog.showSystemReset(streamApp.getCid(), streamApp.getcType(), type);
        } catch (Exception e) {
            GSLog.warning("systemReset show e: " + e.getMessage());
        }
    }

    /**
     * Clears the static time-limit flag so that a value left over from a previous session cannot
     * trigger the stop-using dialog. The projection manager exists only on Lollipop and above, and
     * the density is stored for the screenshot virtual display.
     */
    GameStreamFlags(GameStreamActivity activity, GameStreamView view) {
        timeLimitReached = false;
        this.activity = activity;
        this.gameView = view;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. setupWindow fills displayMetrics and creates inputCaptureProvider,
        // initDecoder must create decoderRenderer before initStreamSession reads it, and the steps
        // after initStreamSession use the nvConnection it creates.
        setupWindow();
        //检查计量网络并锁定WiFi
        acquireWifiLock();
        //初始化硬件编解码;
        initDecoder();
        //初始化流会话;
        initStreamSession();
        //初始化虚拟按键;onscreenController
        initVirtualController();
        //初始化自定义键盘;
        initCustomKeyboard();
        //输入事件初始化
        initInputListeners();
        //显示建议手控指南弹框；
        showGuideIfNeeded();

        // Registers for KeyboardSwitchEvent on showKeyboard. onDestory unregisters.
        EventBus.getDefault().register(this);
        // Marquee messages and this session's balance notices are handled. A non-empty marquee
        // list replaces the current one; empty lists and any parse error leave it as it is. A
        // notice of type 0 (time gone) shows in the notice bar, 1 (change pay) in the consumption
        // dialog, 2 (insufficient balance) in the recharge dialog.
        imReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // Marquee broadcasts are recognised by action. Every other action is handled only
                // when its cid matches this session.
                if ("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_ACTION".equals(i.getAction())) {
                    String jsons = i.getStringExtra("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_VALUE");
                    try {
                        // The TypeToken keeps the generic data type, so Gson can build the marquee
                        // response inside BaseIMRes.
                        Type objectType = new TypeToken<BaseIMRes<GetMerryGoRoundRes.GetMerryGoRoundResponse>>() {
                        }.getType();
                        BaseIMRes base = GsonHelper.getGson().fromJson(jsons, objectType);
                        if (base.getData() != null && ((GetMerryGoRoundRes.GetMerryGoRoundResponse) base.getData()).getMarquee_info() != null && !((GetMerryGoRoundRes.GetMerryGoRoundResponse) base.getData()).getMarquee_info().isEmpty()) {
                            gameView.getCMTView().setNewMarqueeData(((GetMerryGoRoundRes.GetMerryGoRoundResponse) base.getData()).getMarquee_info());
                        }
                    } catch (Exception e) {
                    }
                } else if (TextUtils.equals(streamApp.getCid(), i.getStringExtra("com.lornelia.gamestream.KEY_GAMESTREAM_CID"))) {
                    String msg = i.getStringExtra("com.lornelia.gamestream.KEY_GAMESTREAM_ACT_MSG");
                    String msgType = i.getStringExtra("com.lornelia.gamestream.KEY_GAMESTREAM_MSG_TYPE");
                    if ("0".equals(msgType)) {
                        gameView.showNotifyMsg(msg);
                    } else if ("1".equals(msgType)) {
                        showConsumptionDialog(msg);
                    } else {
                        showRechargeDialog(msg);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lornelia.gamestream.KEY_GAMESTREAM_IM_BROADCAST_ACTION");
        filter.addAction("com.lornelia.gamestream.KEY_GAMESTREAM_BROADCAST_ACTION");
        // Uses the local broadcast manager, so only broadcasts sent inside this process arrive
        // here. The receiver is removed in onDestory.
        LocalBroadcastManager.getInstance(activity).registerReceiver(imReceiver, filter);
        // Registers a shared click handler for GSDialog. State 1 opens the restart dialog with
        // forceStop set.
        GSDialog.setOnDialogClickListener(new GSDialog.OnDialogClickListener() {
            @Override
            public void onClicked(int state) {
                if (state == 1) {
                    showRestartDialog("", true);
                }
            }
        });
        //检查重启时间---长连接
        String time = SPController.getInstance().getString("key_last_restart_time", "");
        if (!TextUtils.isEmpty(time)) {
            // If the last stored restart is more than an hour (3,600,000 ms) old, the restart
            // count is reset. For example, a restart 90 minutes ago gives 5,400,000 ms and the
            // count goes back to 0.
            long duration = System.currentTimeMillis() - Long.parseLong(time);
            if (duration > 1 * 60 * 60 * 1000) {
                SPController.getInstance().setIntValue("key_restart_count", 0);
            }
        }
    }

    //初始化输入事件
    private void initInputListeners() {
        // Wires up the gamepad SDK on KitKat and above only; below that the gamepad fields stay
        // null. The actual connect happens in onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            gamepadTranslator = new GamepadKeyTranslator(nvConnection);
            gamepadController = new SteamInput(activity);
            gamepadController.connectListener = new GamepadConnectListener() {
                @Override
                public void valueChangedHandler(boolean connected) {
                    gamepadConnected = connected;
                }

                @Override
                public void value_Gamepad_Version(String data) {

                }
            };
            // Each mapped key is translated, and entries that translate to 0 are skipped. Two
            // reserved translated values go straight to sendMouseButtons and end the handling of
            // this list.
            gamepadController.keyMapListener = new GamepadKeyMapListener() {
                @Override
                public void keyBoardMouseEventHandler(
                        ArrayList<KeyEventMap> keyEventMapList) {

                    for (int i = 0; i < keyEventMapList.size(); i++) {
                        if (keyEventMapList != null) {
                            if (keyEventMapList.get(i) != null) {
                                short keycode = gamepadTranslator.translate(keyEventMapList.get(i).getKeyCode());
                                boolean isKeyDown = keyEventMapList.get(i).isKeyDown();
                                if (keycode != 0x0000) {
                                    if (keycode == (short) 0xffff) {
                                        nvConnection.sendMouseButtons((byte) 0x01);
                                        return;
                                    } else if (keycode == (short) 0xfffe) {
                                        nvConnection.sendMouseButtons((byte) 0xff);
                                        return;
                                    }
                                    // Translated codes 1 to 3 are sent as mouse button down or up
                                    // with -1 coordinates, not as keyboard input.
                                    if (keycode >= 0x01 && keycode <= 0x03) {
                                        if (isKeyDown)
                                            nvConnection.sendMouseButtonDown((byte) keycode, -1.0F, -1.0F);
                                        else
                                            nvConnection.sendMouseButtonUp((byte) keycode, -1.0F, -1.0F);
                                        return;
                                    }

                                    // Update the modifier state before sending any key events
                                    if (updateModifierState(keycode, isKeyDown)) {
                                        // Toggled capture so don't send this key event
                                        return;
                                    }

                                    // Action byte 3 means key down and 4 means key up, the same
                                    // values used by every keyboard path in this class.
                                    if (isKeyDown) {
                                        GSLog.info("BY flydigi keyMap = " + (int) keycode + " down");
                                        nvConnection.sendKeyboardInput(keycode,
                                                (byte) 3,
                                                getModifierFlags());
                                    } else {
                                        GSLog.info("BY flydigi keyMap = " + (int) keycode + " up");
                                        nvConnection.sendKeyboardInput(keycode,
                                                (byte) 4,
                                                getModifierFlags());
                                    }
                                }
                            }
                        }
                    }
                }
            };
            gamepadController.motionListener = new GamepadMotionListener() {
                @Override
                public void motionEventHandler(int bufferData0, int bufferData1, int bufferData2) {
                    //组合成12位
                    short x = (short) (((bufferData1 << 8) & 0x0f00) | (bufferData0 & 0x00ff));
                    if ((x & 0x0800) != 0)
                        x |= 0xf000;
                    // y takes byte2 as its high eight bits and the top nibble of byte1 as its low
                    // four bits.
                    short y = (short) (((bufferData2 << 4) & 0x0ff0) | ((bufferData1 >> 4) & 0x000f));
                    if ((y & 0x0800) != 0)
                        y |= 0xf000;

                    if (x == 0 && y == 0) {
                        return;
                    }
                    // Scales the movement by the user's mouse speed, clamps it to the view edges,
                    // moves the on-screen cursor, and sends the view-relative position converted
                    // to display pixels. For example, speed 1.5 turns x = -2 into a delta of -3.
                    float deltaX = x * nvConnection.mouseSpeed;
                    float deltaY = y * nvConnection.mouseSpeed;
                    float newX = virtualMouseX + deltaX;
                    float newY = virtualMouseY + deltaY;
                    if (newX < cursorMinX) {
                        newX = cursorMinX;
                    } else if (newX > cursorMaxX) {
                        newX = cursorMaxX;
                    }
                    if (newY < cursorMinY) {
                        newY = cursorMinY;
                    } else if (newY > cursorMaxY) {
                        newY = cursorMaxY;
                    }
                    virtualMouseX = newX;
                    virtualMouseY = newY;
                    gameView.getMouseCursor().setX(virtualMouseX);
                    gameView.getMouseCursor().setY(virtualMouseY);

                    nvConnection.sendMousePosition((newX - (float) cursorMinX) * renderScaleX, (newY - (float) cursorMinY) * renderScaleY, 8, false, deltaX, deltaY);
                }
            };
        }
    }

    private void initVirtualController() {
        // The on-screen controller is created only when the setting is on. It attaches to the
        // FrameLayout that holds the stream view.
        if (SPController.getInstance().config.onscreenController) {
            virtualController = new VirtualController(nvConnection,
                    ((FrameLayout) gameView.getStreamView().getParent()), activity);
            virtualController.refreshLayout();
        }
    }

    private void initCustomKeyboard() {
        // Key callback for the system keyboard. In custom-keyboard edit mode, keys are added to
        // the layout being edited rather than sent to the stream.
        gameView.getCustomKeyboard().setSingleKeyCallback(new CustomKeyboard.SingleKeyCallback() {
            @Override
            public void onKey(boolean down, String keycodeStr, int keycode, int flag) {
                if (AppConfig.customKeyboardEditing) {
                    gameView.getCustomGameboard().addKey(keycodeStr);
                    return;
                }
                // Keys that translate to 0 are silently dropped.
                short key = keyTranslator.translate(keycode);
                if (key != 0x0000) {
                    // Update the modifier state before sending any key events
                    if (updateModifierState(key, down)) {
                        // Toggled capture so don't send this key event
                        return;
                    }
                    if (down) {
                        if (keycode == KeyEvent.KEYCODE_ALT_LEFT || keycode == KeyEvent.KEYCODE_ALT_RIGHT) {
                            altPressed = true;
                        }
                        if (keycode == KeyEvent.KEYCODE_Q) {
                            shortcutKeyPressed = true;
                        }
                        nvConnection.sendKeyboardInput(key, (byte) 3,
                                getModifierFlags());
                    } else {
                        if (keycode == KeyEvent.KEYCODE_ALT_LEFT || keycode == KeyEvent.KEYCODE_ALT_RIGHT) {
                            altPressed = false;
                        }
                        if (keycode == KeyEvent.KEYCODE_Q) {
                            shortcutKeyPressed = false;
                        }
                        nvConnection.sendKeyboardInput(key, (byte) 4,
                                getModifierFlags());
                    }
                    onKeyEventSent();
                    return;
                }
            }

            @Override
            public void onHide() {// 显示系统键盘
                softKeyboardShown = false;
                if (virtualKeyboardShown) {
                    gameView.setVirtualKeyboardVisibility(View.VISIBLE);
                } else if (customKeyboardShown && !AppConfig.customKeyboardEditing) {
                    gameView.setCustomKeyboardVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 显示自定义游戏键盘主界面
     */
    public void showMainKeyboardView() {
        // The selection fragment is created and committed into its container only on the first
        // call. Later calls just make it visible again.
        if (softKeyboardShown) {
            hideKeyboard();
        }
        //显示主页四张图；
        if (virtualKeyboardFragment == null) {
            gameView.setVirtualKeyboardMainVisibility(View.VISIBLE);
            hideKeyboard();
            virtualKeyboardFragment = new VirtualKeyboardMainFragment();
            gameView.getGsFragmentManager().beginTransaction().replace(R.id.dl_gamestream_virtual_keyboard_main, virtualKeyboardFragment).commit();
            virtualKeyboardFragment.setOnPositionClickedListener(new VirtualKeyboardMainFragment.PositionClickListener() {
                @Override
                public void onCreateCustom() {
                    showCustomKeyboard(5, null);
                }

                @Override
                public void exit() {
                    if (virtualKeyboardFragment != null)
                        virtualKeyboardFragment.setCurrentPage(0);
                    gameView.setVirtualKeyboardMainVisibility(View.GONE);
                }

                @Override
                public void onClicked(Object item, int clickedPosition, int clickedType, int state) {
                    // clickedType 0 with state 3 at position 0 toggles the system keyboard. Type 3
                    // with state 3 opens the virtual keyboard at the clicked position. Types 1, 2
                    // and 4 open the custom keyboard in mode 6 for state 2 and in mode 7 for state
                    // 3.
                    if (clickedType == 0) {
                        if (state == 3 && clickedPosition == 0) {
                            toggleKeyboard();
                            gameView.setVirtualKeyboardMainVisibility(View.GONE);
                        }
                    } else if (clickedType == 3) {
                        if (state == 3) {
                            showVirtualKeyboard(clickedPosition);
                        }

                    } else if (clickedType == 1 || clickedType == 2 || clickedType == 4) {
                        if (state == 2) {
                            showCustomKeyboard(6, item);
                        } else if (state == 3) {
                            showCustomKeyboard(7, item);
                        }
                    }
                }
            });
        } else {
            gameView.setVirtualKeyboardMainVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    /**
     * Removes any virtual keyboard view and initialises the custom gameboard once, lazily. exit()
     * then clears its previous state before the new type and item are applied. Sets the global
     * keyboardShowing flag, which customKeyboardExit clears.
     */
    private void showCustomKeyboard(int type, Object item) {
        if (virtualKeyboardView != null) {
            virtualKeyboardView.removeView();
        }
        if (customGameboard == null) {
            customGameboard = gameView.getCustomGameboard();
            customGameboard.init();
        }
        customGameboard.exit();
        customKeyboardShown = true;
        AppConfig.keyboardShowing = true;
        if (softKeyboardShown) {
            hideKeyboard();
        }
        customGameboard.setTypeAndItem(type, item);
        customGameboard.setCustomGameVisible(View.VISIBLE);
        customGameboard.setGstreamApp(gameView.getGStreamApp());
        customGameboard.setVirtualKeyboardCall(getKeyboardCallback());
        customGameboard.setVirtualKeyboardState();
        customGameboard.setOnShowFunctionListener(new CustomGameKeyboard.ShowFunctionListener() {
            @Override
            public void showSoftKeyboard() {
                toggleKeyboard();
            }

            @Override
            public void switchKeyboard() {
                showMainKeyboardView();
            }

            @Override
            public void dismissSoftKeyboard() {
                if (softKeyboardShown)
                    hideKeyboard();
            }

            @Override
            public void customKeyboardExit() {
                customKeyboardShown = false;
                AppConfig.keyboardShowing = false;
            }
        });

    }

    /**
     * keyboardType indexes the keyboard-name string array, so it must be a valid index into that
     * array. Any open custom keyboard is exited and any previous virtual view is removed before
     * the new one is shown.
     */
    private void showVirtualKeyboard(int keyboardType) {
        if (customGameboard != null) {
            customGameboard.exit();
        }
        if (softKeyboardShown) {
            hideKeyboard();
        }
        virtualKeyboardShown = true;
        AppConfig.keyboardShowing = true;
        KeyboardViewManager keyboardViewManager = gameView.getVirtualKeyboardViewHelper();
        if (virtualKeyboardView != null) {
            virtualKeyboardView.removeView();
        }
        virtualKeyboardView = keyboardViewManager.getVirtualKeyboardViewInstance(activity.getResources()
                .getStringArray(R.array.dl_virtual_keyboard_name)[keyboardType]);
        keyboardViewManager.setVirtualKeyboardView(virtualKeyboardView).initView().setVirtualKeyboardCall(getKeyboardCallback());
        //监听键盘切换
        keyboardViewManager.setSwitchKeyboardListener(new KeyboardViewManager.KeyboardSwitchListener() {
            @Override
            public void switchKeyboard() {
                showMainKeyboardView();
            }

            @Override
            public void exitKeyboard() {
                virtualKeyboardShown = false;
                AppConfig.keyboardShowing = false;
            }
        });
    }

    /**
     * Builds one callback lazily and shares it between the custom and virtual keyboards, so both
     * send through the same translation and modifier tracking.
     */
    private VirtualKeyboardCall getKeyboardCallback() {
        if (keyboardCallback == null) {
            keyboardCallback = new VirtualKeyboardCall() {
                @Override
                public void onKey(boolean isDown, Integer keycode, boolean isLongPress) {
                    if (keycode == null) {
                        GSLog.info("BY onKey code is null");
                        return;
                    }
                    short key = keyTranslator.translate(keycode);
                    if (key != 0x0000) {
                        // Update the modifier state before sending any key events
                        if (updateModifierState(key, isDown)) {
                            // Toggled capture so don't send this key event
                            return;
                        }
                        // A release marked as a long press sends another key-down (byte 3) instead
                        // of a key-up, so the key stays held on the remote side.
                        if (isDown) {
                            GSLog.info("BY onKey keycode " + keycode + " down. ");
                            nvConnection.sendKeyboardInput(key, (byte) 3,
                                    getModifierFlags());
                        } else if (!isDown && isLongPress) {
                            GSLog.info("BY onKey keycode " + keycode + " down. ");
                            nvConnection.sendKeyboardInput(key, (byte) 3,
                                    getModifierFlags());
                        } else {
                            GSLog.info("BY onKey keycode " + keycode + " up. ");
                            nvConnection.sendKeyboardInput(key, (byte) 4,
                                    getModifierFlags());
                        }
                    }
                }

                @Override
                public void onMouse(boolean isDown, Byte keycode, boolean isLongPress) {
                    if (keycode == null) {
                        GSLog.info("BY onMouse code is null");
                        return;
                    }
                    // Only a plain release, not a long press, sends button up; every other call
                    // sends button down.
                    if (!isDown && !isLongPress) {
                        GSLog.info("BY onMouse keycode " + keycode + " up. ");
                        GSLog.info("BY000 UP9");
                        nvConnection.sendMouseButtonUp(keycode, -1.0F, -1.0F);
                    } else {
                        GSLog.info("BY onMouse keycode " + keycode + " down. ");
                        GSLog.info("BY000 DOWN9");
                        nvConnection.sendMouseButtonDown(keycode, -1.0F, -1.0F);
                    }
                }

                @Override
                public void onDiection(boolean isDown, Integer keycode) {
                    if (keycode == null) {
                        GSLog.info("BY onDiection code is null");
                        return;
                    }
                    short key = keyTranslator.translate(keycode);
                    if (key != 0x0000) {
                        // Update the modifier state before sending any key events
                        if (updateModifierState(key, isDown)) {
                            // Toggled capture so don't send this key event
                            return;
                        }
                        if (isDown) {
                            GSLog.info("BY onDiection down keycode = " + keycode);
                            nvConnection.sendKeyboardInput(key, (byte) 3,
                                    getModifierFlags());
                        } else {
                            GSLog.info("BY onDiection up keycode = " + keycode);
                            nvConnection.sendKeyboardInput(key, (byte) 4,
                                    getModifierFlags());
                        }
                    }
                }

                @Override
                public void onMouseMove(boolean isDown, float offsetX, float offsetY) {//鼠标移动
                    // Only moves reported while the key is down are forwarded, as relative mouse
                    // motion.
                    if (isDown) {
                        float deltaX = offsetX;
                        float deltaY = offsetY;
                        GSLog.info("BY onMouseMove isDown = " + isDown + " , " + isDown
                                + " , " + deltaX + " , " + deltaY);
                        nvConnection.sendRelativeMouseMove(deltaX, deltaY);
                    }
                }

                @Override
                public void onMouseScroll(byte scrollClicks) {
                    // The scroll clicks are passed unchanged to sendMouseButtons.
                    GSLog.info("BY onMouseButtonScroll scrollClicks = " + scrollClicks);
                    nvConnection.sendMouseButtons(scrollClicks);
                }
            };
        }
        return keyboardCallback;
    }

    private void initStreamSession() {
        // The configuration is built before the null check on streamApp. It reads displayMetrics
        // from setupWindow and decoderRenderer from initDecoder, the refresh rate is fixed at 50,
        // the stored bitrate is multiplied by 1000, and audio configuration 2 is chosen when 5.1
        // surround is enabled, 1 otherwise.
        streamApp = activity.getIntent().getParcelableExtra("com.lornelia.gamestream.KEY_GSTREAM_KEY");
        GSLog.info("GameStreamActPresenter----fps----> " + SPController.getInstance().config.fps);
        StreamConfiguration config = new StreamConfiguration.Builder().setResolution(SPController.getInstance().config.width, SPController.getInstance().config.height)
                .setDisplaySize(displayMetrics.widthPixels, displayMetrics.heightPixels)
                .setRefreshRate(50)
                .setApp(new NvApp(activity.getResources().getString(R.string.dl_app_name),
                        123465))
                .setBitrate(SPController.getInstance().getBitrate() * 1000)
                .setEnableSops(true).setDirectSubmit((decoderRenderer.getCapabilities() & 1) != 0)
                .setPlayLocalAudio(true).setSupportedVideoFormats(SPController.getInstance().config.videoFormat == -1 ? 1040 : 1308)
                .setRemote(true).setHevcSupported(decoderRenderer.isHevcSupported())
                .setAudioConfiguration(SPController.getInstance().config.enable51Surround ? 2 : 1)
                .build();
        // With no session parameters the activity finishes. The connection and the input helpers
        // are then not created.
        if (streamApp == null) {
            gameView.showToast(activity.getString(R.string.dl_exception_missing_parameters));
            activity.finish();
        } else {
            AppConfig.userName = streamApp.getUserName();
            // Records an analytics event whose id depends on the user type.
            if (streamApp.getUserType() == 1) {
                com.umeng.analytics.MobclickAgent.onEvent(activity, "LJ_01");
            } else {
                com.umeng.analytics.MobclickAgent.onEvent(activity, "LJ_04");
            }
            // Initialize the connection
            nvConnection = new NvConnection(activity, streamApp, IdentityManager.getUniqueId(),
                    this, config);
            // The key translator and the touch contexts both send through the new connection, so
            // they must be created after it.
            keyTranslator = new KeyboardTranslator(nvConnection);
            for (int i = 0; i < touchHandlers.length; i++) {
                touchHandlers[i] = new TouchContext(nvConnection, i, screenSize.x, screenSize.y, activity.getStreamView());
            }
            inputHandler = new ControllerHandler(nvConnection, true);
            // The network speed view is told whether the chosen codec is H.265.
            gameView.getNetSpeedView().setSupportHevc(nvConnection.getVideoCodec() == VideoConfig.VideoCodec.H265);
            InputManager inputManager =
                    (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
            if (inputManager != null) {
                inputManager.registerInputDeviceListener(inputHandler, null);
            }
            // Binds the USB driver service only when the setting is on. Binding completes
            // asynchronously in usbConn.
            if (SPController.getInstance().config.enableUsbDriver) {
                // Bind to the usb service
                activity.bindService(new Intent(activity, USBDriverService.class),
                        usbConn, Context.BIND_AUTO_CREATE);
                GSLog.info("bindService");
            }
        }
    }

    private void initDecoder() {

        // Puts bit 8 into streamFlags when video stretching is configured.
        if (SPController.getInstance().config.stretchVideo) {
            streamFlags |= 8;
        }
        MediaCodecHelper.initializeWithContext(activity);
        //解码能力
        decoderRenderer = new MediaCodecDecoderRenderer(activity,
                SPController.getInstance().config.videoFormat,
                SPController.getInstance().config.enableBatterySaverMode);
        // A forced format of -1 on a device without HEVC support only shows a warning toast; setup
        // continues.
        if (SPController.getInstance().config.videoFormat == -1 && !decoderRenderer.isHevcSupported()) {
            gameView.showToast(activity.getString(R.string.dl_force_use_h265_error));
        }
        if (!decoderRenderer.isAvcSupported()) {

        }
        setupDisplayMode();

        // Requests sustained performance mode on Android N and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.getWindow().setSustainedPerformanceMode(true);
        }


        // Added last, so surfaceCreated, which starts the connection, runs once the decoder and
        // display mode are ready.
        gameView.getStreamView().getHolder().addCallback(this);
    }


    private void setupDisplayMode() {
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams windowLayoutParams = activity.getWindow().getAttributes();

        // On M, we can explicitly set the optimal display mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Display.Mode bestMode = display.getMode();
            Display.Mode[] modes = display.getSupportedModes();

            for (Display.Mode candidate : modes) {
                boolean refreshRateIsBetter = candidate.getRefreshRate() >= bestMode.getRefreshRate() && candidate.getRefreshRate() < 63;
                boolean resolutionIsBetter = candidate.getPhysicalWidth() >= bestMode.getPhysicalWidth() && candidate.getPhysicalHeight() >= bestMode.getPhysicalHeight() && candidate.getPhysicalWidth() < 4096;

                GSLog.info("Examining display mode: " + candidate.getPhysicalWidth() +
                        "x" + candidate.getPhysicalHeight() + "x" +
                        candidate.getRefreshRate());
                //校验分辨率;
                if (SPController.getInstance().config.width < 3840) {
                    if (display.getMode().getPhysicalWidth() != candidate.getPhysicalWidth()) {
                        continue;
                    } else if (display.getMode().getPhysicalHeight() != candidate.getPhysicalHeight()) {
                        continue;
                    }
                }
                if ((refreshRateIsBetter && resolutionIsBetter)) {
                    bestMode = candidate;
                }
            }

            GSLog.info("Selected display mode: " + bestMode.getPhysicalWidth() +
                    "x" + bestMode.getPhysicalHeight() + "x" +
                    bestMode.getRefreshRate());
            windowLayoutParams.preferredDisplayModeId = bestMode.getModeId();
        }
        // On L, we can at least hint that we want a refresh rate greater than 63 Hz
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float bestRefreshRate = display.getRefreshRate();
            float[] refreshRates = display.getSupportedRefreshRates();

            // The chosen rate stays at the current rate unless a supported rate above 63 Hz
            // exists; if several do, the highest one wins.
            for (float candidate : refreshRates) {
                if (candidate > bestRefreshRate && candidate > 63) {
                    GSLog.info("Examining refresh rate: " + candidate);
                    bestRefreshRate = candidate;
                }
            }

            GSLog.info("Selected refresh rate: " + bestRefreshRate);
            windowLayoutParams.preferredRefreshRate = bestRefreshRate;
        }
        activity.getWindow().setAttributes(windowLayoutParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Point screenSize = new Point(0, 0);
                display.getSize(screenSize);
                // On KitKat through Lollipop MR1, only logs whether the display and stream aspect
                // ratios match within 0.001.
                double displayAspectRatio = (double) screenSize.y / (double) screenSize.x;
                double streamAspectRatio = (double) SPController.getInstance().config.height / (double) SPController.getInstance().config.width;
                if (Math.abs(displayAspectRatio - streamAspectRatio) < .001) {
                    GSLog.info("Stream has compatible aspect ratio with output display");
                }
            }
        }
    }

    private void acquireWifiLock() {
        checkMeteredNetwork();
        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Acquire a high-perf wifi lock to ensure the best experience
        if (wifiMgr != null) {
            wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "GameStream");
            // The lock is not reference counted, so the single release in stopStream frees it no
            // matter how many times it was acquired.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
    }

    //检查计量的网络
    private void checkMeteredNetwork() {
        ConnectivityManager connMgr =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            // The metered-network toast is posted to the UI thread.
            if (connMgr.isActiveNetworkMetered()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().show(activity.getString(R.string.dl_conn_metered), Toast.LENGTH_LONG);
                    }
                });
            }
        }
    }

    private void setupWindow() {
        // Full-screen, keep the screen on
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Hide the nav bar on 4.4 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // 注册系统UI可见性监听器
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        // Make volume buttons adjust media volume by default
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //获取屏幕宽高
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(screenSize);
            GSLog.info("heheda  width = " + screenSize.x + " ,height = " + screenSize.y);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // Devices reported as all-screen use getMetrics and others use getRealMetrics. The
            // result sets AppConfig's screen size and the stream configuration's display size.
            if (VirtualKeyboardUtils.isAllScreenDevice(activity)) {
                //得到当前屏幕的像素尺寸
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            }
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        AppConfig.screenWidth = displayMetrics.widthPixels;
        AppConfig.screenHeight = displayMetrics.heightPixels;

        // 非16:9屏幕按保存的设置决定是否拉伸画面
        if ((displayMetrics.widthPixels * 1.0f / displayMetrics.heightPixels) != (16 * 1.0f / 9)) {
            boolean enabled = SPController.getInstance().getBooleanValue("key_enabel_stretch_video", false);
            applyStretchVideo(enabled);
        }
        GSLog.info("heheda  widthPixels = " + displayMetrics.widthPixels + " ,heightPixels = " + displayMetrics.heightPixels);

        //输入事件捕获提供程序 有线或无线
        inputCaptureProvider = CaptureProviderFactory.getInputCaptureProvider(activity, this);

        gameView.getStreamView().setOnSizeChangedListener(new StreamView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Recomputes the size, scale and bounds on every resize of the stream view. Until
                // the first call the scales are 0, so every position sent is 0.
                streamWidth = w;
                streamHeight = h;

                renderScaleX = 1.0f * displayMetrics.widthPixels / streamWidth;
                renderScaleY = 1.0f * displayMetrics.heightPixels / streamHeight;

                cursorMinX = gameView.getStreamView().getLeft();
                cursorMaxX = gameView.getStreamView().getRight();
                cursorMinY = gameView.getStreamView().getTop();
                cursorMaxY = gameView.getStreamView().getBottom();
                GSLog.info("heheda onSizeChanged w = " + w + " ,h = " + h +
                        " ,mRenderScaleX = " + renderScaleX + " ,mRenderScaleY = " + renderScaleY);
                GSLog.info("heheda v.getLeft = " + gameView.getStreamView().getLeft() + " ,v.getRight = " + gameView.getStreamView().getRight()
                        + " ,v.getTop = " + gameView.getStreamView().getTop() + " ,v.getBottom = " + gameView.getStreamView().getBottom());
            }
        });
        // On Android O and above, captured pointer events go through handleGenericMotion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            gameView.getStreamView().setFocusable(true);
            gameView.getStreamView().setDefaultFocusHighlightEnabled(false);
            gameView.getStreamView().setOnCapturedPointerListener(new View.OnCapturedPointerListener() {
                @Override
                public boolean onCapturedPointer(View view, MotionEvent motionEvent) {
                    return handleGenericMotion(motionEvent);
                }
            });
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // Ending the stream on onStop means the session does not survive the activity going to the
        // background.
        stopStream();
    }

    /**
     * Tears the session down and finishes the activity. The codec is read before reconnectStream
     * stops the connection, and the latency summary is shown only in develop mode.
     */
    private void stopStream() {
        AppConfig.customKeyboardEditing = false;
        stopped = true;
        wifiLock.release();
        if (inputHandler != null) {
            InputManager inputManager =
                    (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
            if (inputManager != null) {
                inputManager.unregisterInputDeviceListener(inputHandler);
            }
        }

        if (nvConnection != null) {
            // 视频解码配置
            VideoConfig.VideoCodec videoCodec = nvConnection.getVideoCodec();
            reconnectStream(false);

            // Lines are added only for latencies above 0. The decoder latency is listed under a
            // hardware-latency label when there is no end-to-end value.
            int averageEndToEndLat = decoderRenderer.getAverageEndToEndLatency();
            int averageDecoderLat = decoderRenderer.getAverageDecoderLatency();
            StringBuilder sb = new StringBuilder();
            if (averageEndToEndLat > 0) {
                sb.append(activity.getString(R.string.dl_conn_client_latency)).append(" ").append(averageEndToEndLat).append(" ms").append("\n");
                if (averageDecoderLat > 0) {
                    sb.append(activity.getString(R.string.dl_conn_client_latency_hw)).append(" ").append(averageDecoderLat).append(" ms").append("\n");
                }
            } else if (averageDecoderLat > 0) {
                sb.append(activity.getString(R.string.dl_conn_hardware_latency)).append(" ").append(averageDecoderLat).append(" ms").append("\n");
            }
            // The control state is reported as network latency in milliseconds.
            if (nvConnection.getControlState() != 0) {
                sb.append(activity.getString(R.string.dl_conn_network_latency)).append(" ").append(nvConnection.getControlState()).append(" ms").append("\n");
            }
            if (videoCodec != VideoConfig.VideoCodec.Unknown) {
                if (videoCodec == VideoConfig.VideoCodec.H264) {
                    sb.append(" [H.264]");
                } else {
                    sb.append(" [H.265]");
                }
            }
            if (!TextUtils.isEmpty(sb.toString())) {
                if (AppInfo.isDevelopMode()) {
                    activity.showToast(sb.toString());
                }
            }
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    void requestPointerCaptureIfNeeded(boolean relativeMouse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Pointer capture is requested only on Android O and above, and only when the provider
            // is capturing and relative mouse mode is wanted.
            if (inputCaptureProvider.isCapturingEnabled() && relativeMouse) {
                gameView.getStreamView().requestPointerCapture();
            }
        }
    }

    /**
     * 7.1及以下版本每1.5s开启一次输入捕获，并在手柄未连接时连接手柄
     */
    void onResume() {
        // On Android 7.1 and below, capture is re-enabled right away and then every 1.5 s. The
        // task runs on the timer thread, and enableCapture posts to the UI thread.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            captureTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    enableCapture();
                }
            };
            captureTimer.schedule(timerTask, 0, 1500);
        }

        // Connects the gamepad on each resume while it is not connected.
        if (gamepadController != null && !gamepadConnected) {
            gamepadController.connect();
        }
    }

    @Override
    public void onPause() {

        // Cancelling the timer here, with onResume creating a new one, keeps at most one timer
        // running.
        if (captureTimer != null) {
            captureTimer.cancel();
            captureTimer = null;
        }
    }

    @Override
    public void onDestory() {
        EventBus.getDefault().unregister(this);
        // Detaching this object from the stream context stops late connection callbacks from
        // reaching a destroyed session.
        if (nvConnection != null && nvConnection.getStreamContext() != null) {
            nvConnection.getStreamContext().connListener = null;
        }
        dismissDialogs();
        // The custom keyboard leaves edit mode and lets go of its timer and event subscriptions.
        if (customGameboard != null) {
            customGameboard.exit();
            customGameboard.onDestroy();
        }
        // Releases the screenshot virtual display if it was ever created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(imReceiver);
        // Unbinds only after a successful bind, as tracked by serviceBound.
        if (serviceBound) {
            activity.unbindService(usbConn);
        }

        // 释放手柄控制器
        if (gamepadController != null) {
            if (gamepadConnected) {
                gamepadConnected = false;
                gamepadController.disconnect();
            }

            gamepadController.release();
            gamepadController = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Starts at most one connection per surface. The holder is kept so reconnectStream can
        // restart on the same surface.
        if (!streamConnected && !streamStarting) {
            streamStarting = true;
            nvConnection.start(holder, 0, PlatformBinding.getAudioRenderer(), decoderRenderer);
            surfaceHolder = holder;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the decoder and the connection when the surface goes away. This clears the stream
        // flags, so a later surfaceCreated starts a new connection.
        if (streamConnected) {
            decoderRenderer.stop();
            reconnectStream(false);
        }
    }

    /**
     * 状态栏---隐藏系统UI监听
     *
     * @param visibility 系统UI可见性标志
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // This flag is set for all devices
        if (streamConnected) {
            // While connected, the system UI is hidden again 2 s after any of the flags relevant
            // to this API level becomes clear.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                scheduleHideSystemUi(2000);
            }
            // This flag is set for 4.4 and above
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                    (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                scheduleHideSystemUi(2000);
            }
            // This flag is set for older devices
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT &&
                    (visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                scheduleHideSystemUi(2000);
            }
        }
    }

    boolean handleGenericMotion(MotionEvent event) {
        // Joystick events return true only when the controller handler consumes them. Otherwise
        // the method falls through and returns false.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            if (inputHandler.handleMotionEvent(event)) {
                return true;
            }
        } else if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0 ||
                event.getSource() == InputDevice.SOURCE_MOUSE_RELATIVE) {
            // This case is for mice
            if (event.getSource() == InputDevice.SOURCE_MOUSE ||
                    (event.getPointerCount() >= 1 &&
                            event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
                // The XOR isolates the buttons that changed. For example, a previous mask of 0 and
                // a current mask of BUTTON_PRIMARY sends a single left-button down.
                int changedButtons = event.getButtonState() ^ lastButtonState;

                if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
                    // Send the vertical scroll packet
                    byte vScrollClicks = (byte) event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    nvConnection.sendMouseButtons(vScrollClicks);
                }

                if ((changedButtons & MotionEvent.BUTTON_PRIMARY) != 0) {
                    if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
                        GSLog.info("BY000 DOWN0");
                        nvConnection.sendMouseButtonDown((byte) 1, event.getX(), event.getY());
                    } else {
                        GSLog.info("BY000 UP0");
                        nvConnection.sendMouseButtonUp((byte) 1, event.getX(), event.getY());
                    }
                }
                // Mouse secondary or back button is treated as right click
                if ((changedButtons & MotionEvent.BUTTON_SECONDARY) != 0 ||
                        (changedButtons & MotionEvent.BUTTON_BACK) != 0) {
                    if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0 ||
                            (event.getButtonState() & MotionEvent.BUTTON_BACK) != 0) {
                        GSLog.info("BY000 DOWN1");
                        nvConnection.sendMouseButtonDown((byte) 3, event.getX(), event.getY());
                    } else {
                        GSLog.info("BY000 UP1");
                        nvConnection.sendMouseButtonUp((byte) 3, event.getX(), event.getY());
                    }
                }

                if ((changedButtons & MotionEvent.BUTTON_TERTIARY) != 0) {
                    if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0) {
                        nvConnection.sendMouseButtonDown((byte) 2, event.getX(), event.getY());
                    } else {
                        nvConnection.sendMouseButtonUp((byte) 2, event.getX(), event.getY());
                    }
                }
                // Handle relative mouse moves
                else if (inputCaptureProvider.eventHasRelativeMouseAxes(event)) {
                    float deltaX = inputCaptureProvider.getRelativeAxisX(event);
                    float deltaY = inputCaptureProvider.getRelativeAxisY(event);
                    deltaX *= nvConnection.mouseSpeed;
                    deltaY *= nvConnection.mouseSpeed;
                    int fakeRawX = (int) (gameView.getMouseCursor().getX() + deltaX);
                    int fakeRawY = (int) (gameView.getMouseCursor().getY() + deltaY);

                    if (fakeRawX <= cursorMinX) {
                        fakeRawX = cursorMinX;
                    } else if (fakeRawX >= cursorMaxX) {
                        fakeRawX = cursorMaxX;
                    }

                    if (fakeRawY <= cursorMinY) {
                        fakeRawY = cursorMinY;
                    } else if (fakeRawY >= cursorMaxY) {
                        fakeRawY = cursorMaxY;
                    }
                    gameView.getMouseCursor().setX(fakeRawX);
                    gameView.getMouseCursor().setY(fakeRawY);
                    touchX = fakeRawX;
                    touchY = fakeRawY;
                    nvConnection.sendMousePosition((fakeRawX - cursorMinX) * renderScaleX, (fakeRawY - cursorMinY) * renderScaleY, 8, false, deltaX, deltaY);
                }
                // 其他情况下，会根据视频流渲染区域,给出鼠标的绝对位置；
                else {
                    float eventX = event.getX();
                    float eventY = event.getY();
                    // sinceLastEvent is the time in milliseconds since the last absolute mouse event. It
                    // drives an edge push: the shorter the gap, the faster the scroll.
                    long sinceLastEvent = SystemClock.uptimeMillis() - lastMouseEventTime;
                    if (eventX == 0) {
                        // Gaps of 50 ms or more leave the previous scroll speed unchanged.
                        if (sinceLastEvent < 50 && sinceLastEvent > 0) {
                            scrollSpeedX = -(650L / sinceLastEvent);
                        } else if (sinceLastEvent == 0) {
                            scrollSpeedX = -20f;
                        }
                    } else if (eventX >= streamWidth - 2) {
                        if (sinceLastEvent < 50 && sinceLastEvent > 0) {
                            scrollSpeedX = 650L / sinceLastEvent;
                        } else if (sinceLastEvent == 0) {
                            scrollSpeedX = 20f;
                        }
                    } else {
                        scrollSpeedX = 0;
                    }

                    if (eventY == 0) {
                        if (sinceLastEvent < 50 && sinceLastEvent > 0) {
                            scrollSpeedY = -(360L / sinceLastEvent);
                        } else if (sinceLastEvent == 0) {
                            scrollSpeedY = -20f;
                        }
                    } else if (eventY >= streamHeight - 2) {
                        if (sinceLastEvent < 50 && sinceLastEvent > 0) {
                            scrollSpeedY = 360L / sinceLastEvent;
                        } else if (SystemClock.uptimeMillis() - lastMouseEventTime == 0) {
                            scrollSpeedY = 20f;
                        }
                    } else {
                        scrollSpeedY = 0;
                    }
                    // A zero movement, as when the cursor is pinned at an edge, is replaced by the
                    // scroll speed, so the remote side still gets a delta.
                    float deltaX = event.getX() - touchX;
                    if (deltaX == 0) {
                        deltaX = scrollSpeedX;
                    }
                    float deltaY = event.getY() - touchY;
                    if (deltaY == 0)
                        deltaY = scrollSpeedY;
                    // The stored position comes from raw screen coordinates clamped to the view
                    // bounds, while the delta above used view-relative coordinates.
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    if (touchX < cursorMinX) {
                        touchX = cursorMinX;
                    } else if (touchX > cursorMaxX) {
                        touchX = cursorMaxX;
                    }

                    if (touchY < cursorMinY) {
                        touchY = cursorMinY;
                    } else if (touchY > cursorMaxY) {
                        touchY = cursorMaxY;
                    }
                    gameView.getMouseCursor().setX(touchX);
                    gameView.getMouseCursor().setY(touchY);

                    nvConnection.sendMousePosition((touchX - cursorMinX) * renderScaleX, (touchY - cursorMinY) * renderScaleY, 8, false, deltaX, deltaY);
                    // The time is recorded after sending, so the next event's gap measures the
                    // time between moves.
                    lastMouseEventTime = SystemClock.uptimeMillis();
                }
                // Updated for every mouse event, including scroll-only ones, so the next XOR is
                // correct.
                lastButtonState = event.getButtonState();
            } else {
                // This case is for touch-based input devices
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Touch path. Joystick motion is tried first, then mouse pointers, then finger input is mapped
     * to the touch contexts and a relative cursor.
     */
    boolean handleTouchEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && inputHandler.handleMotionEvent(event)) {
            return true;
        }
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0 &&
                (event.getSource() == InputDevice.SOURCE_MOUSE ||
                        (event.getPointerCount() >= 1 &&
                                event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE))) {
            // Mouse pointers arriving here send only ACTION_MOVE, as an absolute move, and are
            // reported as consumed.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                nvConnection.sendMouseMove(event.getX(), event.getY(), 7, false);
            }
            return true;
        }
        int eventX = (int) event.getX(event.getActionIndex());
        int eventY = (int) event.getY(event.getActionIndex());
        // Special handling for 3 finger gesture
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 3) {
            // Cancel the first and second touches to avoid
            // erroneous events
            lastTouchDownTime = SystemClock.uptimeMillis();
            for (TouchContext aTouchHandler : touchHandlers) {
                aTouchHandler.cancelTouch();
            }
            return true;
        }

        // Uses the slot for the current pointer count minus one. With three or more pointers there
        // is no slot and the event is returned as unhandled.
        TouchContext eventHandler =
                getDecoderSlot(event.getPointerCount() - 1);
        if (eventHandler == null) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                eventHandler.touchDownEvent(eventX, eventY);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // 三指按下后300ms内抬起，切换软键盘
                if (event.getPointerCount() == 1 &&
                        (SystemClock.uptimeMillis() - lastTouchDownTime) < 300) {
                    toggleKeyboard();
                    return true;
                }
                eventHandler.touchUpEvent(eventX, eventY);
                // When the primary finger lifts while another finger remains, the context restarts
                // from the second pointer's position.
                if (event.getActionIndex() == 0 && event.getPointerCount() > 1 && !eventHandler.isCancelled())
                {
                    // If this is the primary finger, but we have secondary
                    // fingers, set the start position to the (next) secondary finger
                    // unless the event has been canceled
                    eventHandler.touchDownEvent((int) event.getX(1), (int) event.getY(1));
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Works like a trackpad. The finger's movement, scaled by mouse speed, moves the
                // cursor, and every context whose pointer index exists receives the raw finger
                // position, the display-scaled cursor position and the delta.
                float deltaX = event.getX() - touchX;
                float deltaY = event.getY() - touchY;
                deltaX *= nvConnection.mouseSpeed;
                deltaY *= nvConnection.mouseSpeed;
                int fakeRawX = (int) (gameView.getMouseCursor().getX() + deltaX);
                int fakeRawY = (int) (gameView.getMouseCursor().getY() + deltaY);

                if (fakeRawX <= cursorMinX) {
                    fakeRawX = cursorMinX;
                } else if (fakeRawX >= cursorMaxX) {
                    fakeRawX = cursorMaxX;
                }

                if (fakeRawY <= cursorMinY) {
                    fakeRawY = cursorMinY;
                } else if (fakeRawY >= cursorMaxY) {
                    fakeRawY = cursorMaxY;
                }
                gameView.getMouseCursor().setX(fakeRawX);
                gameView.getMouseCursor().setY(fakeRawY);
                touchX = event.getX();
                touchY = event.getY();
                for (TouchContext aTouchHandler : touchHandlers) {
                    if (aTouchHandler.getActionIndex() < event.getPointerCount()) {
                        aTouchHandler.touchMoveEvent((int) event.getX(aTouchHandler.getActionIndex()),
                                (int) event.getY(aTouchHandler.getActionIndex()), (int) ((fakeRawX - cursorMinX) * renderScaleX), (int) ((fakeRawY - cursorMinY) * renderScaleY), deltaX, deltaY);
                    }
                }
                break;
            default:
                return false;
        }
        // Handled touch events still return false.
        return false;
    }

    private void toggleKeyboard() {
        // Set to true even on the path that hides the keyboard; the keyboard's onHide callback
        // resets it.
        softKeyboardShown = true;
        if (gameView.getCustomKeyboard().isKeyboardVisible()) {
            gameView.getCustomKeyboard().hide();
        } else {
            gameView.getCustomKeyboard().show();
            // Showing the system keyboard hides the open overlay; onHide restores it later.
            if (virtualKeyboardShown) {
                gameView.setVirtualKeyboardVisibility(View.GONE);

            } else if (customKeyboardShown && !AppConfig.customKeyboardEditing) {
                gameView.setCustomKeyboardVisibility(View.GONE);
            }
        }
    }

    private void hideKeyboard() {
        if (softKeyboardShown) {
            gameView.getCustomKeyboard().hide();
        }
    }

    private TouchContext getDecoderSlot(
            int index) {

        // Returns null for index 2 and above, since only two contexts exist.
        if (index < touchHandlers.length) {
            return touchHandlers[index];
        }

        return null;
    }

    public void enableCapture() {
        if (captureAllowed) {
            // Posting to the UI thread lets the capture timer call this from its own thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inputCaptureProvider.enableCapture();
                }
            });
        }
    }

    boolean handleKeyDown(KeyEvent event) {
        boolean handled = false;
        // A mouse back button becomes a right-button press. A physical back key with a nonzero
        // scan code opens the control panel. A back key with scan code 0 is reported as unhandled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getSource() == InputDevice.SOURCE_MOUSE ||
                    event.getSource() == InputDevice.SOURCE_MOUSE_RELATIVE) {
                // 鼠标的返回键视为右键
                GSLog.info("BY000 DOWN2");
                nvConnection.sendMouseButtonDown((byte) 3, -1.0F, -1.0F);
            } else if (event.getScanCode() != 0) {
                // 实体返回键打开控制面板
                showControlPanel();
            }
        } else {
            // 切换大小写时，发送切换大小写指令
            boolean newCapsLockState = event.isCapsLockOn();
            boolean newNumLockState = event.isNumLockOn();

            boolean modifierStatesChanged = false;
            // The lock state is sent when it differs from the last one sent or has not been sent
            // since the last connect, so the first key-down on a new connection always carries it.
            if (lastCapsLock != newCapsLockState || !capsStateKnown) {
                capsStateKnown = true;
                lastCapsLock = newCapsLockState;
                modifierStatesChanged = true;
            }

            if (lastNumLock != newNumLockState || !numStateKnown) {
                numStateKnown = true;
                lastNumLock = newNumLockState;
                modifierStatesChanged = true;
            }

            if (modifierStatesChanged) {
                // Sends Num Lock then Caps Lock as 1 or 0 with code 13.
                nvConnection.sendAbsoluteMouse((short) 13,
                        newNumLockState ? 1 : 0, newCapsLockState ? 1 : 0,
                        0, 0);
            }

            // 忽略系统合成的回退事件和虚拟硬键事件
            if ((event.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) == 0 &&
                    (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
                // Controller devices are offered to the controller handler first. Keyboard
                // handling runs only when the device is not a controller or the handler declines
                // the event.
                if (!ControllerHandler.isGameControllerDevice(event.getDevice())
                        || !inputHandler.handleButtonDown(event)) {
                    // 记录组合键按键状态
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
                        altPressed = true;
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_Q) {
                        shortcutKeyPressed = true;
                    }
                    onKeyEventSent();
                    short translated = keyTranslator.translate(event.getKeyCode());
                    // A key with no translation but a Unicode character is sent as that character
                    // through sendScroll, and the event is still reported as unhandled.
                    if (translated == 0) {
                        // 无法翻译的按键直接发送字符
                        if (event.getUnicodeChar() != 0) {
                            nvConnection.sendScroll(0, event.getUnicodeChar());
                        }

                        return false;
                    }

                    // Update the modifier state before sending any key events
                    if (updateModifierState(translated, true)) {
                        // Toggled capture so don't send this key event
                        return true;
                    }

                    // Ignore key events while capture is toggled
                    if (!captureActive) {
                        return false;
                    }

                    // Key-downs from physical keyboards carry modifiers from the event's own meta
                    // state rather than from modifierFlags.
                    keyTranslator.sendKeyDown(translated, getKeyModifiers(event));
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Updates modifierFlags from the low byte of the translated code. Returns true when the key
     * belongs to the Ctrl+Shift+Z capture gesture and so must not be sent.
     */
    private boolean updateModifierState(short translated, boolean down) {
        boolean capturePressed = false;

        // 按 Windows 虚拟键码区分修饰键：shift=1, ctrl=2, alt=4
        int modifier = 0;
        switch (translated & 0xFF) {
            case 162:
            case 163:
                modifier = 2;
                break;
            case 164:
            case 165:
                modifier = 4;
                break;
            case 160:
            case 161:
                modifier = 1;
                break;
            default:
                break;
        }

        // 修改本地修饰键状态，以确保下一次发送的按键事件不会与实际按下的按键重叠修饰键状态；
        if (down) {
            // For example, left Ctrl (162) and then left Shift (160) going down leave the flags at
            // 3, which arms the Z check below.
            modifierFlags |= modifier;
        } else {
            modifierFlags &= ~modifier;
        }

        // Ctrl+Shift+Z 切换输入捕获
        if ((translated & 0xFF) == 90 &&
                (modifierFlags & 3) == 3) {
            // Z down only marks the toggle as pending. Z up, or any other key while pending,
            // schedules the toggle 250 ms later. So releasing Ctrl first still toggles, because
            // that key-up finds the toggle pending.
            if (down) {
                // once we've toggled capture, we absorb all keydowns and keyups for these keys
                pendingCaptureToggle = true;
            } else {
                // 切换捕获
                final Handler handler = activity.getWindow().getDecorView().getHandler();
                if (handler != null) {
                    handler.postDelayed(toggleCaptureRunnable, 250);
                }
                pendingCaptureToggle = false;
            }

            capturePressed = true;
        } else if (pendingCaptureToggle) {
            // A subsequent key was released during pending capture.
            // We're going to eat this key event, but we'll also stop eating
            // all of the capture hotkey events.

            final Handler handler = activity.getWindow().getDecorView().getHandler();
            if (handler != null) {
                handler.postDelayed(toggleCaptureRunnable, 250);
            }
            pendingCaptureToggle = false;

            capturePressed = true;
        }
        return capturePressed;
    }

    /**
     * Runs on the decor view's handler. It disables or enables capture to match the new value of
     * captureActive.
     */
    private final Runnable toggleCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            if (captureActive) {
                inputCaptureProvider.disableCapture();
            } else {
                inputCaptureProvider.enableCapture();
            }
            captureActive = !captureActive;
        }
    };

    //获取按键修饰符
    private byte getModifierFlags() {
        // Narrows the tracked mask to the byte that sendKeyboardInput expects.
        return (byte) modifierFlags;
    }

    /**
     * 返回用于此事件的修饰标志：shift=1, ctrl=2, alt=4
     *
     * @param event 按键事件
     */
    private static byte getKeyModifiers(KeyEvent event) {
        byte modifier = 0;

        if (event.isShiftPressed()) {
            modifier |= 1;
        }
        if (event.isCtrlPressed()) {
            modifier |= 2;
        }
        if (event.isAltPressed()) {
            modifier |= 4;
        }

        return modifier;
    }

    boolean handleKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        boolean handled = false;
        String characters = event.getCharacters();
        // Each character is sent through sendScroll. The event counts as consumed whenever
        // characters are present, even if there is no connection to send them to.
        if (!TextUtils.isEmpty(characters)) {
            int length = characters.length();
            for (int i = 0; i < length; i++) {
                char currentChar = characters.charAt(i);
                if (null != nvConnection) {
                    nvConnection.sendScroll(0, currentChar);
                }
            }
            // We pretty much have to assume this was consumed
            handled = true;
        }
        return handled;

    }

    boolean handleKeyUp(KeyEvent event) {
        // Starts out handled, so back keys from non-mouse sources are consumed on release too.
        boolean handled = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getSource() == InputDevice.SOURCE_MOUSE ||
                    event.getSource() == InputDevice.SOURCE_MOUSE_RELATIVE) {
                nvConnection.sendMouseButtonUp((byte) 3, -1.0F, -1.0F);
            }
        } else if ((event.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) == 0 &&
                (event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0) {
            if (!ControllerHandler.isGameControllerDevice(event.getDevice())
                    || !inputHandler.handleButtonUp(event)) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
                    altPressed = false;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_Q) {
                    shortcutKeyPressed = false;
                }
                short translated = keyTranslator.translate(event.getKeyCode());
                // Untranslatable keys are reported as unhandled. A key-up swallowed by the capture
                // gesture stays handled without being sent.
                if (translated == 0) {
                    handled = false;
                }
                // Update the modifier state before sending any key events
                else if (!updateModifierState(translated, false)) {
                    // Ignore key events while capture is toggled
                    if (!captureActive) {
                        handled = false;
                    } else {
                        keyTranslator.sendKeyUp(translated, getKeyModifiers(event));
                    }
                }
            }
        } else {
            // 系统合成的回退事件和虚拟硬键事件不处理
            handled = false;
        }

        return handled;
    }

    private void applyStretchVideo(boolean enabled) {
        // Stretching sets the view's aspect ratio to the display's and darkens the background.
        // Turning it off restores 16:9 with a transparent background.
        if (enabled) {
            gameView.getStreamView().setDesiredAspectRatio(displayMetrics.widthPixels * 1.0f / displayMetrics.heightPixels);
            gameView.getStreamView().requestLayout();
            gameView.getStreamView().setBackgroundColor(activity.getResources().getColor(R.color.dl_alpha_05_black));
        } else {
            gameView.getStreamView().setBackgroundColor(Color.TRANSPARENT);
            gameView.getStreamView().setDesiredAspectRatio(16 * 1.0f / 9);
            gameView.getStreamView().requestLayout();
        }
    }


    void showControlPanel() {
        // The dialog and its listener are built once. dismissDialogs sets the field to null, so
        // the next call rebuilds both.
        if (controlPanelDialog == null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.lornelia.gamestream.KEY_SESSION_CID", streamApp.getCid());
            bundle.putString("com.lornelia.gamestream.KEY_SESSION_CTYPE", streamApp.getcType());
            bundle.putString("com.lornelia.gamestream.KEY_SESSION_TOURISTS", streamApp.getTourists());
            this.controlPanelDialog = ControlPanelDialog.newInstance(bundle);
            this.controlPanelDialog.setOnControlPanelOperateListener(new ControlPanelDialog.OnControlPanelOperateListener() {
                @Override
                public void onClickedReCharge() {
                    Intent intent = new Intent("AppReceiver_Action_ReCharge");
                    // The recharge broadcast is sent explicitly to one of two receiver classes,
                    // chosen by the stored key_is_sdk flag.
                    if (!SPController.getInstance().getBooleanValue("key_is_sdk", false)) {
                        intent.setComponent(new ComponentName(activity,
                                "com.lornelia.cloud.receiver.AppBroadCastReceiver"));
                    } else {
                        intent.setComponent(new ComponentName(activity,
                                "com.lornelia.cloudpcsdk.cloudpc.reveiver.AppBroadCastReceiver"));
                    }
                    activity.sendBroadcast(intent);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedBuyKeyboard() {
                    Intent intent = new Intent("com.lornelia.gamestream.KEY_ACTION_OPEN_URL");
                    intent.putExtra("com.lornelia.gamestream.KEY_ACTION_OPEN_URL_ADDRESS",
                            "http://shop.example/alipay.php?mod=shop&product_type=entity");
                    intent.setComponent(new ComponentName(activity, "com.lornelia.cloud.receiver.AppBroadCastReceiver"));
                    activity.sendBroadcast(intent);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedMouseMode(boolean relative) {
                    // Switches the remote mouse mode with code 11, sending 0x3 for relative and
                    // 0x2 otherwise.
                    nvConnection.sendAbsoluteMouse((short) 11,
                            relative ? 0x3 : 0x2,
                            0, 0, 0);
                }

                @Override
                public void onClickedHungUp() {
                    controlPanelDialog.dismiss();
                    new HungUpTimeDialog().showHungUpTimeDialog(activity, streamApp.getCid(),
                            streamApp.getcType());
                }

                @Override
                public void onCLickedSystemReset() {
                    showSystemResetDialog("");
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedQuality() {
                    if (qualityPopup == null) {
                        qualityPopup = new QualityChoosePopup(activity);
                        qualityPopup.setOnSelQualityBitrateListener(new QualityChoosePopup.OnQualityBitrateSelectedListener() {
                            @Override
                            public void selQualityBitrateValue(int bitrate) {
                                // The selected bitrate is multiplied by 1000 and sent with code 3.
                                // For example, 10 becomes 10000.
                                nvConnection.sendAbsoluteMouse((short) 3, bitrate * 1000, 0, 0, 0);
                                nvConnection.sendAbsoluteMouse((short) 3, bitrate * 1000, 0, 0, 0);
                            }
                        });
                    }
                    qualityPopup.showPopup(controlPanelDialog.getQualityView());

                }

                @Override
                public void onClickedRestart() {
                    showRestartDialog(null, false);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onCLickedExitUse() {
                    showQuitSessionDialog();
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedStretchVideo(boolean enabled) {
                    controlPanelDialog.dismiss();
                    applyStretchVideo(enabled);
                }

                @Override
                public void onClickedScreenCut() {
                    controlPanelDialog.dismiss();
                    // Screenshots need MediaProjection, so below Lollipop only a toast is shown.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        gameView.showToast(activity.getString(R.string.dl_device_not_support_the_feature));
                    } else {
                        requestScreenshot();
                    }
                }

                @Override
                public void onClickedCseCombinationKey() {
                    // The two combination-key items send codes 2 and 1 with no other arguments.
                    nvConnection.sendAbsoluteMouse((short) 2, 0, 0, 0, 0);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedAtCombinationKey() {
                    nvConnection.sendAbsoluteMouse((short) 1, 0, 0, 0, 0);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedIsMouseMode() {
                    gameView.showToast(activity.getString(R.string.dl_tip_developing));
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedDiscountPeriodTip(String discountPeriodTip) {
                    showDiscountPeriodDialog(discountPeriodTip, 1);
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedLeaveDesktop() {
                    if (promptDialog == null) {
                        promptDialog = new PromptDialog(activity);
                    }
                    promptDialog.setContentText(activity.getResources().getString(R.string.dl_leave_desktop_tip));
                    promptDialog.show();
                    promptDialog.showCancelButton(true);
                    promptDialog.setCancelClickListener(new PromptDialog.OnPromptClickListener() {
                        @Override
                        public void onClick(PromptDialog promptDialog2) {
                            promptDialog.dismissWithAnimation();
                        }
                    });
                    promptDialog.setConfirmListener(new PromptDialog.OnPromptClickListener() {
                        @Override
                        public void onClick(PromptDialog promptDialog2) {
                            // Confirming leaves the desktop by stopping the stream, which also
                            // finishes the activity.
                            stopStream();
                            promptDialog.dismissWithAnimation();
                        }
                    });
                    controlPanelDialog.dismiss();
                }

                @Override
                public void onClickedMouseSpeed() {
                    controlPanelDialog.dismiss();
                    new MouseSpeedDialog().showMouseSpeedDialog(activity, new MouseSpeedDialog.OnMouseSpeedSelectedListener() {
                        @Override
                        public void onSelected() {
                            // After a selection, the new speed is read back from preferences into
                            // the connection used by every cursor path.
                            if (nvConnection != null)
                                nvConnection.mouseSpeed = SPController.getInstance().getMouseSpeed();
                        }
                    });
                }

                @Override
                public void onClickedShowGuide() {
                    controlPanelDialog.dismiss();
                    new GameStreamGuideDialog(activity).show();
                }

                @Override
                public void onClickedSoftKeyboard(final boolean showKeyboard) {
                    controlPanelDialog.dismiss();
                    // 延时，保证能获取到焦点；
                    activity.getWindow().getDecorView().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (showKeyboard) {
                                // Calls toggleKeyboard only when the keyboard is hidden, because
                                // toggling a visible keyboard would close it.
                                if (!gameView.getCustomKeyboard().isKeyboardVisible()) {
                                    toggleKeyboard();
                                }
                                if (softKeyboardDialog == null) {
                                    softKeyboardDialog = new KeyboardGuideDialog(activity);
                                }
                                softKeyboardDialog.show();
                            } else {
                                hideKeyboard();
                            }
                        }
                    }, 300);
                }

                @Override
                public void onClickedGameKeyboard() {
                    controlPanelDialog.dismiss();
                    showMainKeyboardView();
                }
            });

        }
        try {
            // An exception from showing the dialog is logged rather than passed up to the caller.
            controlPanelDialog.show(activity);
        } catch (Exception e) {
            GSLog.warning("ControlPanelDialog show e: " + e.getMessage());
        }

    }

    /**
     * Dismisses every dialog that is showing and then drops all references, so later requests
     * create fresh dialogs. The control panel must also be attached before it is dismissed.
     */
    private void dismissDialogs() {
        gameView.hideLoadingDialog();
        GSDialog.closeDialogs();
        if (quitSessionDialog != null && quitSessionDialog.isShowing()) {
            quitSessionDialog.dismiss();
        }
        if (consumptionDialog != null && consumptionDialog.isShowing()) {
            consumptionDialog.dismiss();
        }
        if (rechargeDialog != null && rechargeDialog.isShowing()) {
            rechargeDialog.dismiss();
        }
        if (stopUsingDialog != null && stopUsingDialog.isShowing()) {
            stopUsingDialog.dismiss();
        }
        if (systemResetDialog != null && systemResetDialog.isShowing()) {
            systemResetDialog.dismiss();
        }
        if (restartDialog != null && restartDialog.isShowing()) {
            restartDialog.dismiss();
        }
        if (discountDialog != null && discountDialog.isShowing()) {
            discountDialog.dismiss();
        }
        if (controlPanelDialog != null && controlPanelDialog.isAdded() && controlPanelDialog.isShowing()) {
            controlPanelDialog.dismiss();
        }
        if (suspendBallDialog != null && suspendBallDialog.isShowing()) {
            suspendBallDialog.dismiss();
        }
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        if (softKeyboardDialog != null && softKeyboardDialog.isShowing()) {
            softKeyboardDialog.dismiss();
        }
        quitSessionDialog = null;
        consumptionDialog = null;
        rechargeDialog = null;
        systemResetDialog = null;
        stopUsingDialog = null;
        restartDialog = null;
        discountDialog = null;
        controlPanelDialog = null;
        suspendBallDialog = null;
        guideDialog = null;
        softKeyboardDialog = null;
    }

    @Override
    public void stageStarting(ConnectionListener.ConnectionStage stage) {
        // Shows the loading view and adds one progress line per stage to the text shown to the
        // user.
        gameView.showLoadingView();
        connectInfo
                .append(activity.getString(R.string.dl_conn_starting))
                .append(" [").append(stage.getName()).append("] ")
                .append("...");
        connectInfo.append("\n");
        gameView.setStartConnectedInfo(connectInfo.toString());
    }

    @Override
    public void stageComplete(ConnectionListener.ConnectionStage stage) {
        connectInfo
                .append(activity.getString(R.string.dl_conn_starting))
                .append(" [").append(stage.getName()).append("] ")
                .append(activity.getString(R.string.dl_conn_complete))
                .append("\n");
        // The "please wait" line follows the mouse stage when the session has a mouse port, and
        // the input stage otherwise.
        if (streamApp.getMousePort() != 0) {
            if (stage == ConnectionListener.ConnectionStage.MOUSE_START) {
                connectInfo.append(activity.getString(R.string.dl_conn_please_wait));
            }
        } else if (stage == ConnectionListener.ConnectionStage.INPUT_START) {
            connectInfo.append(activity.getString(R.string.dl_conn_please_wait));
        }
        gameView.setStartConnectedInfo(connectInfo.toString());
    }

    @Override
    public void stageFailed(ConnectionListener.ConnectionStage stage, String message) {
        gameView.hideLoadingView();
        // Only the first failure stops the stream and shows a dialog. Details are included only in
        // develop mode.
        if (!failureReported) {
            failureReported = true;
            reconnectStream(false);
            StringBuilder sb = new StringBuilder();
            sb.append(activity.getResources().getString(R.string.dl_conn_error_msg))
                    .append(" ")
                    .append(stage.getName())
                    .append(" ")
                    .append(message);
            if (AppInfo.isDevelopMode()) {
                GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_error_title), sb.toString(), PromptDialog.ERROR_TYPE, true);
            } else {
                GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_error_title), activity.getResources().getString(R.string.dl_conn_cannot_connect_to_server), PromptDialog.ERROR_TYPE, true);
            }
        }
    }

    @Override
    public void connectionStarted() {
        // Clears the failure and restart state so that a later drop can again report or restart.
        gameView.hideLoadingView();
        streamStarting = false;
        streamConnected = true;
        reconnecting = false;
        failureReported = false;
        if (streamApp.getUserType() == 1) {
            com.umeng.analytics.MobclickAgent.onEvent(activity, "LJ_02");
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(activity, "LJ_05");
        }
        displayMessage(AppInfo.getContext().getString(R.string.dl_connect_network_time) + nvConnection.getElapsedTime() + "ms");
        // Capture and the first-connect notice run on the UI thread, with the notice shown at most
        // once per instance.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (captureAllowed) {
                    inputCaptureProvider.enableCapture();
                }
                if (!notifyShown) {
                    gameView.getNetSpeedView().setSupportHevc(nvConnection.getVideoCodec() == VideoConfig.VideoCodec.H265);
                    gameView.showNotifyMsg(streamApp.getUseTip());
                    notifyShown = true;
                }
            }
        });

        // Hides the system UI one second after connecting.
        scheduleHideSystemUi(1000);
    }

    /**
     * 检查是否展示新手引导弹框
     */
    private void showGuideIfNeeded() {
        // Runs until the preference key_guide_suspension_ball_view is true. key_is_zswk chooses
        // between the two guide dialogs.
        if (!SPController.getInstance().getBooleanValue("key_guide_suspension_ball_view", false)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) return;
                    if (SPController.getInstance().getBooleanValue("key_is_zswk", false)) {
                        showGuideDialog();
                    } else {
                        showSuspendBall();
                    }
                }
            });
        }
    }

    /**
     * Both guide dialogs are created lazily, and each of them opens the control panel from its
     * button.
     */
    private void showSuspendBall() {
        if (suspendBallDialog == null) {
            suspendBallDialog = new SuspensionBallGuideDialog(activity, new SuspensionBallGuideDialog.SuspensionBallListener() {
                @Override
                public void onClickedGuideSuspendBall() {
                    showControlPanel();
                }
            });
        }
        if (!suspendBallDialog.isShowing()) {
            suspendBallDialog.show();
        }
    }

    private void showGuideDialog() {
        if (guideDialog == null) {
            guideDialog = new SuspendBallTipGuideDialog(activity, new SuspendBallTipGuideDialog.SuspendBallNextListener() {
                @Override
                public void onNextClicked(View v) {
                    showControlPanel();
                }
            });
        }
        if (!guideDialog.isShowing()) {
            guideDialog.show();
        }
    }

    @Override
    public void connectionTerminated(final Exception e) {
        GSLog.info("GameStreamActPresenter --connectionTerminated--> " + (e == null ? "" : e.getMessage()));
        // Checks happen in this order: a verification failure already seen ends handling, then a
        // reached time limit shows the stop-using dialog, then the first failure is handled, and
        // later ones take the else branch.
        if (fatalErrorReported) {
            return;
        }
        if (GameStreamFlags.timeLimitReached) {
            showStopUsingDialog("");
        } else if (!failureReported) {
            failureReported = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Waits 1 s on the UI thread before deciding how to handle the first failure.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The error code is -1 when the exception is neither of the two stream
                            // exception types.
                            int errorCode;
                            if (e instanceof StreamException) {
                                errorCode = ((StreamException) e).getErrorCode();
                            } else if (e instanceof StreamInterruptedException) {
                                errorCode = ((StreamInterruptedException) e).getErrorCode();
                            } else {
                                errorCode = -1;
                            }
                            if (e instanceof StreamException) {
                                StreamException exception = (StreamException) e;

                                int streamErrorCode = exception.getErrorCode();
                                // Codes outside this list stop the stream and show an error. Codes
                                // in it, such as send or receive failures, trigger an internal
                                // restart instead.
                                if (streamErrorCode != StreamException.SEND_FAILED && streamErrorCode != StreamException.RECEIVE_FAILED && streamErrorCode != StreamException.ERROR_CODE_501
                                        && streamErrorCode != StreamException.ERROR_CODE_502 && streamErrorCode != StreamException.ERROR_CODE_503 && streamErrorCode != StreamException.ERROR_CODE_601
                                        && streamErrorCode != StreamException.ERROR_CODE_802) {
                                    reconnectStream(false);
                                    if (exception.getErrorCode() == StreamException.VERIFICATION_FAILED) {
                                        // 阻止之后的重连尝试
                                        fatalErrorReported = true;
                                    }
                                    String message = e.getMessage();
                                    // Messages that mention ENETUNREACH or Network are replaced
                                    // with a localised network-error text.
                                    if (message != null && (message.contains("ENETUNREACH") || message.contains("Network"))) {
                                        message = activity.getResources().getString(R.string.dl_exception_msg_net_error);
                                    }
                                    if (TextUtils.isEmpty(message)) {
                                        message = "";
                                    }
                                    // A message containing 1002 also reports network information.
                                    if (message.contains("1002")) {
                                        postNetworkInfo();
                                    }
                                    GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                                            activity.getResources().getString(R.string.dl_conn_terminated_msg) + " : " + message + " " + errorCode, PromptDialog.ERROR_TYPE, true);
                                } else {
                                    //重连改为内部重连
                                    reconnectStream(true);
                                }
                            } else {
                                reconnectStream(false);
                                String message = e.getMessage();
                                if (TextUtils.isEmpty(message)) {
                                    message = "";
                                }
                                if (message.contains("1002")) {
                                    postNetworkInfo();
                                }
                                GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                                        activity.getResources().getString(R.string.dl_conn_terminated_msg) + " : " + message + " " + errorCode, PromptDialog.ERROR_TYPE, true);
                            }
                        }
                    }, 1000);

                }
            });
        } else {
            // Failures after the first one are handled by code. Connection and UDP failures report
            // network information and show a dialog, receive failures and 501 restart only while a
            // restart is pending, and verification failures show a dialog.
            if (e instanceof StreamException) {
                StreamException streamException = (StreamException) e;
                if (streamException.getErrorCode() == StreamException.CONNECTION_FAILED || streamException.getErrorCode() == StreamException.UDP_PORT_UNREACHABLE) {
                    postNetworkInfo();
                    GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                            streamException.getMessage() + " : " + streamException.getErrorCode(), PromptDialog.ERROR_TYPE, true);
                } else if (streamException.getErrorCode() == StreamException.RECEIVE_FAILED || streamException.getErrorCode() == StreamException.ERROR_CODE_501) {
                    if (reconnecting) {
                        reconnectStream(false);
                        //重连改为内部重连
                        reconnectStream(true);
                    }
                } else if (streamException.getErrorCode() == StreamException.VERIFICATION_FAILED) {
                    String message = e.getMessage();
                    GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                            activity.getResources().getString(R.string.dl_conn_terminated_msg) + " : " + message + " " + streamException.getErrorCode(), PromptDialog.ERROR_TYPE, true);
                }
            }
        }
    }

    /**
     * Records an analytics event by user type and sends an explicit broadcast carrying the
     * test-delay port as a string.
     */
    private void postNetworkInfo() {
        if (streamApp.getUserType() == 1) {
            com.umeng.analytics.MobclickAgent.onEvent(activity, "LJ_03");
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(activity, "LJ_06");
        }
        Intent intent = new Intent("com.lornelia.gamestream.KEY_ACTION_POST_NETWORK_INFO");
        intent.setComponent(new ComponentName(activity,
                "com.lornelia.cloud.receiver.AppBroadCastReceiver"));
        intent.putExtra("com.lornelia.gamestream.KEY_TEST_NET_DELAY_PORT", "" + streamApp.getTestNetDelayPort());
        activity.sendBroadcast(intent);
    }

    @Override
    public void displayMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages appear only in develop mode, while displayTransientMessage below always
                // shows its toast.
                if (AppInfo.isDevelopMode()) {
                    gameView.showToast("" + message);
                }
            }
        });
    }

    @Override
    public void displayTransientMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameView.showToast(message);
            }
        });
    }


    @Override
    public void notifyPoorNetworkConnection() {
        gameView.getNetSpeedView().setPoorNetworkConnect();
    }

    @Override
    public void notifyNetworkDelay(int time) {
        gameView.setNetDelay(time);
    }

    /**
     * 本机心跳提醒
     *
     * @param type  type（1：倒计时 2：提醒充值 3：提醒消费 4：余额提醒）
     * @param value 本地心跳传递的值
     */
    @Override
    public synchronized void notifyMessage(int type, final int value) {
        // Type 0 is not echoed. Type 1 values are seconds: 31 to 60 sets the time-limit flag,
        // above 60 shows whole minutes (for example, 150 shows 2), and 30 or less does nothing.
        if (type != 0) {
            displayMessage("notifyMessage: type: " + type + " ,value" + value);
        }
        if (type == 1) {// 倒计时
            if (value > 30 && value <= 60) {
                GameStreamFlags.timeLimitReached = true;
            } else if (value > 60) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameView.showNotifyMsg(String.format(activity.getString(R.string.dl_tip_time_expires_to_stop_using), value / 60 + ""));
                    }
                });
            }
        } else if (type == 3) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showConsumptionDialog(null);
                }
            });
        } else if (type == 2) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRechargeDialog("");
                }
            });
        } else if (type == 4) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameView.showNotifyMsg(activity.getResources().getString(R.string.dl_tip_remind_the_balance));
                }
            });
        }
    }

    @Override
    public void notifyMouseMode(boolean mode) {
        // Stores the remote mouse mode in the activity's static flag.
        GameStreamActivity.mouseCaptured = mode;
    }

    @Override
    public void notifyDiscountPeriod(final String msg, final boolean isDiscountAboutToEnd) {
        // Ignored once the stream has stopped. An about-to-end notice is shown as type 1 and any
        // other as type 0.
        if (!stopped) {
            gameView.getStreamView().post(new Runnable() {
                @Override
                public void run() {

                    showDiscountPeriodDialog(msg, isDiscountAboutToEnd ? 1 : 0);
                }
            });
        }
    }

    @Override
    public void notifyMouseCursor(Bitmap cursor, int hotX, int hotY, int type) {
        gameView.notifyMouseCursor(cursor, hotX, hotY, type);
    }

    private void showDiscountPeriodDialog(String discountTip, int type) {
        if (discountDialog == null) {
            discountDialog = new DiscountPeriodDialog(activity);
            discountDialog.setOnOperateListener(new DiscountPeriodDialog.OperateListener() {
                @Override
                public void onTip(String msg) {
                    gameView.showNotifyMsg(msg);
                }

                @Override
                public void onDismiss() {
                    // The dialog clears its own field when dismissed, so the next notice builds a
                    // new one.
                    discountDialog = null;
                }
            });
        }
        if (!activity.isFinishing()) {
            discountDialog.showDiscountPeriodTipDialog(discountTip, streamApp, type);
        }
    }

    /**
     * 停止视频流，并按需尝试重连
     *
     * @param sdkReconnect 是否尝试重连
     */
    private synchronized void reconnectStream(boolean sdkReconnect) {
        // Stops the connection if one is starting or running, and forgets the lock states so the
        // next key-down sends them again.
        if (streamStarting || streamConnected) {
            streamConnected = false;
            streamStarting = false;
            nvConnection.stop();
        }
        capsStateKnown = false;
        numStateKnown = false;
        // A normal stop tears down input capture and ends any pending restart.
        if (!sdkReconnect) {
            inputCaptureProvider.disableCapture();
            inputCaptureProvider.destory();
            reconnecting = false;
        } else {
            GSLog.info("-------diff------> " + (System.currentTimeMillis() - lastConnectTime));
            // A second internal restart within 5 s of the previous one gives up with a dialog. For
            // example, a restart at t=0 and a drop at t=3 s fails this check. lastConnectTime
            // starts at 0, so the first request passes.
            if (System.currentTimeMillis() - lastConnectTime < 5000) {
                inputCaptureProvider.disableCapture();
                inputCaptureProvider.destory();
                GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                        activity.getResources().getString(R.string.dl_please_check_if_it_is_connected_on_other_devices), PromptDialog.ERROR_TYPE, true);
            } else {
                lastConnectTime = System.currentTimeMillis();
                // While a restart is pending, further requests do nothing. Otherwise the count
                // rises, and the third request shows the poor-network dialog instead of
                // restarting.
                if (!reconnecting) {
                    poorNetworkRetries++;
                    if (poorNetworkRetries > 2) {
                        GSDialog.displayDialog(activity, activity.getResources().getString(R.string.dl_conn_terminated_title),
                                activity.getResources().getString(R.string.dl_tip_poor_network_out_of_service), PromptDialog.ERROR_TYPE, true);
                        inputCaptureProvider.disableCapture();
                        inputCaptureProvider.destory();
                    } else {
                        connectInfo = connectInfo.delete(0, connectInfo.length());
                        // The stream context is marked disconnected before start reuses it for
                        // the new attempt.
                        nvConnection.getStreamContext().connected = false;
                        nvConnection.start(surfaceHolder, 0, PlatformBinding.getAudioRenderer(), decoderRenderer);
                        gameView.showToast(activity.getString(R.string.dl_tip_poor_network_to_reconnected));
                        reconnecting = true;
                    }
                }
            }
        }
    }

    private void scheduleHideSystemUi(int delay) {
        // Removes any pending hide before posting a new one, so only the latest delay applies.
        // Before the decor view is attached, there is no handler and nothing is scheduled.
        Handler handler = activity.getWindow().getDecorView().getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideSystemUiRunnable);
            handler.postDelayed(hideSystemUiRunnable, delay);
        }
    }

    private final Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            // Sticky immersive mode is used on KitKat and above, and low-profile fullscreen below
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    };

    @Override
    public void mouseMove(int deltaX, int deltaY) {
        // 累积多次移动后再发送
        accumulatedDeltaX += deltaX;
        accumulatedDeltaY += deltaY;
        // Sends on every fourth call. The counter goes 1, 2, 3 on the first three calls, and the
        // fourth sends the sum of all four deltas. For example, deltas 2, 3, 1 and 2 send 8 times
        // the mouse speed.
        if (moveSampleCount <= 2) {
            moveSampleCount++;
        } else {
            moveSampleCount = 0;
            float scaledDeltaX = accumulatedDeltaX * nvConnection.mouseSpeed;
            float scaledDeltaY = accumulatedDeltaY * nvConnection.mouseSpeed;

            accumulatedDeltaX = 0;
            accumulatedDeltaY = 0;
            int fakeRawX = (int) (gameView.getMouseCursor().getX() + scaledDeltaX);
            int fakeRawY = (int) (gameView.getMouseCursor().getY() + scaledDeltaY);
            if (fakeRawX <= cursorMinX) {
                fakeRawX = cursorMinX;
            } else if (fakeRawX >= cursorMaxX) {
                fakeRawX = cursorMaxX;
            }

            if (fakeRawY <= cursorMinY) {
                fakeRawY = cursorMinY;
            } else if (fakeRawY >= cursorMaxY) {
                fakeRawY = cursorMaxY;
            }
            final int cursorX = fakeRawX;
            final int cursorY = fakeRawY;
            // Posting the cursor update to the view lets this method be called off the UI thread.
            gameView.getMouseCursor().post(new Runnable() {
                @Override
                public void run() {
                    gameView.getMouseCursor().setX(cursorX);
                    gameView.getMouseCursor().setY(cursorY);
                }
            });
            touchX = fakeRawX;
            touchY = fakeRawY;
            nvConnection.sendMousePosition((fakeRawX - cursorMinX) * renderScaleX, (fakeRawY - cursorMinY) * renderScaleY, 8, false, scaledDeltaX, scaledDeltaY);
        }
    }

    @Override
    public void mouseButtonEvent(int buttonIndex, boolean down) {
        byte button;
        // Buttons 1 to 3 keep their numbers. Any other button is logged and dropped.
        switch (buttonIndex) {
            case 1:
                button = 1;
                break;
            case 2:
                button = 2;
                break;
            case 3:
                button = 3;
                break;
            default:
                GSLog.warning("Unhandled button: " + buttonIndex);
                return;
        }
        if (down) {
            GSLog.info("BY000 DOWN3");
            nvConnection.sendMouseButtonDown(button, -1.0F, -1.0F);
        } else {
            GSLog.info("BY000 UP3");
            nvConnection.sendMouseButtonUp(button, -1.0F, -1.0F);
        }
    }

    @Override
    public void mouseScroll(byte amount) {
        nvConnection.sendMouseButtons(amount);
    }

    @Override
    public void keyboardEvent(boolean down, short keyCode) {
        // keyCode is compared with KeyEvent constants below, so it is in Android key code space
        // before translation.
        short translated = keyTranslator.translate(keyCode);
        if (translated != 0x0000) {
            // Update the modifier state before sending any key events
            if (updateModifierState(translated, down)) {
                // Toggled capture so don't send this key event
                return;
            }

            //记录组合键按键状态
            if (down) {
                if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                    altPressed = true;
                }
                if (keyCode == KeyEvent.KEYCODE_Q) {
                    shortcutKeyPressed = true;
                }
                nvConnection.sendKeyboardInput(translated,
                        (byte) 3,
                        getModifierFlags());
            } else {
                if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                    altPressed = false;
                }

                if (keyCode == KeyEvent.KEYCODE_Q) {
                    shortcutKeyPressed = false;
                }
                nvConnection.sendKeyboardInput(translated,
                        (byte) 4,
                        getModifierFlags());
            }
            onKeyEventSent();
        }
    }

    private void onKeyEventSent() {
    }

    private void showConsumptionDialog(String playTipMsg) {
        if (consumptionDialog == null) {
            consumptionDialog = new RemindConsumptionDialog(activity);
        }
        // Both billing dialogs are created lazily and are not shown once the activity is
        // finishing.
        if (!activity.isFinishing()) {
            consumptionDialog.showToMindConsumptionDialog(streamApp.getCid(), streamApp.getcType(), playTipMsg);
        }
    }

    private void showRechargeDialog(String rechargeTip) {
        if (rechargeDialog == null) {
            rechargeDialog = new RechargeReminderDialog(activity);
        }
        if (!activity.isFinishing()) {
            rechargeDialog.showRemindTheRechargeDialog(rechargeTip);
        }

    }

    private void showStopUsingDialog(final String msg) {
        // The flag is set before posting, so repeated calls schedule at most one dialog.
        if (!stopUsingShown) {
            stopUsingShown = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (stopUsingDialog == null) {
                        stopUsingDialog = new StopUsingDialog(activity);
                    }
                    if (!stopUsingDialog.isShowing() && !activity.isFinishing()) {
                        stopUsingDialog.showStopUsingDialog(activity, msg);
                    }
                }
            });
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        需要传输的数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 matches the request made in retryScreenshot. The permission result is
        // saved for later screenshots, and any exception during setup or capture ends in a failure
        // toast.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (resultCode != Activity.RESULT_OK) {
                gameView.showToast(activity.getString(R.string.dl_request_canceled_capture));
            } else {
                projectionResultCode = resultCode;
                projectionResultData = data;
                try {
                    initMediaProjection();
                    captureScreenshot();
                } catch (Exception e) {
                    gameView.showToast(activity.getString(R.string.dl_screenshuts_failed));
                }
            }
        }
    }

    /**
     * 初始化mediaProjection
     * 启动projection
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaProjection() {
        // Requires the result code and data that onActivityResult saved.
        mediaProjection = projectionManager.getMediaProjection(projectionResultCode, projectionResultData);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void captureScreenshot() {
        // The reader and virtual display are created once, at the stream view's measured size,
        // with a single image buffer, and the display mirrors into the reader's surface.
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(gameView.getStreamView().getMeasuredWidth(), gameView.getStreamView().getMeasuredHeight(), PixelFormat.RGBA_8888, 1);
        }
        if (virtualDisplay == null) {
            virtualDisplay = mediaProjection.createVirtualDisplay(activity.getString(R.string.dl_app_name),
                    gameView.getStreamView().getMeasuredWidth(), gameView.getStreamView().getMeasuredHeight(), screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        }
        // Waits 500 ms for a frame to arrive. If no image is available, nothing is saved and no
        // message is shown.
        gameView.getStreamView().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Image image = imageReader.acquireLatestImage();
                if (image != null) {
                    ImageTools.saveScreenCut(activity, image, new ScreenCutSaveTask.ScreenCutCallback() {
                        @Override
                        public void onSavePic(final boolean success, final String path, final Uri uri, final Bitmap bitmap) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity.getLoadingDialog() != null) {
                                        activity.getLoadingDialog().setCancelable(true);
                                    }
                                    gameView.hideLoadingDialog();
                                    // The share dialog opens only when the save succeeded with a
                                    // path, a URI and a bitmap; any other result shows the failure
                                    // toast.
                                    if (success && !TextUtils.isEmpty(path) && uri != null && bitmap != null) {
                                        if (shareImageDialog == null) {
                                            shareImageDialog = new ShareImageDialog();
                                        }
                                        shareImageDialog.setScreenShutsBimmap(bitmap);
                                        shareImageDialog.showShareImageDialog(activity, uri);
                                    } else {
                                        gameView.showToast(activity.getString(R.string.dl_screenshuts_failed));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onStartSave() {
                            gameView.showLoadingDialog(activity.getResources().getString(R.string.dl_conn_please_wait));
                            // The loading dialog cannot be cancelled while saving, and onSavePic
                            // makes it cancellable again.
                            activity.getLoadingDialog().setCancelable(false);
                        }
                    });
                }
            }
        }, 500);
    }

    private void requestScreenshot() {
        gameView.showToast(activity.getString(R.string.dl_conn_please_wait));
        // Waits 500 ms before capturing, after the control panel has just been dismissed.
        gameView.getStreamView().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                retryScreenshot();
            }
        }, 500);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void retryScreenshot() {
        // Reuses an existing projection. Otherwise it asks the user for permission when no earlier
        // result is saved, or rebuilds the projection from the saved result.
        if (mediaProjection != null) {
            captureScreenshot();
        } else {
            if (projectionResultCode == 0 || projectionResultData == null) {
                // If no activity can handle the capture intent, only a failure toast is shown.
                if (projectionManager.createScreenCaptureIntent().resolveActivity(activity.getPackageManager()) != null) {
                    try {
                        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
                    } catch (Exception e) {
                        gameView.showToast(activity.getString(R.string.dl_screenshuts_failed));
                    }
                } else {
                    gameView.showToast(activity.getString(R.string.dl_screenshuts_failed));
                }
            } else {
                // initMediaProjection needs the result code and data saved in onActivityResult.
                initMediaProjection();
                captureScreenshot();
            }
        }
    }

    /**
     * Runs on the main thread. "softKeyboard" toggles the system keyboard, "gameKeyboard" opens
     * the keyboard selection view, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showKeyboard(KeyboardSwitchEvent event) {
        if ("softKeyboard".equals(event.getType())) {
            toggleKeyboard();
        } else if ("gameKeyboard".equals(event.getType())) {
            showMainKeyboardView();
        }
    }
}
