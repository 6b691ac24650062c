/*
 * Builds and runs a custom on-screen game keyboard laid over the stream: keys, rockers and guide
 * lines can be dragged into place, saved, loaded and deleted. The host constructs it, calls init,
 * then setTypeAndItem and setVirtualKeyboardState, and finally setCustomGameVisible. Clicks on the
 * menu views add key or rocker views to dragViewHelper and lines to lineManager. Saving reads
 * their laid-out bounds back into JSON for KeyboardUploader. Loading scales stored bounds by
 * screenRatio. Edit mode flips shared AppConfig flags and runs a one-second idle loop on a worker
 * thread, which brings back the hidden menu through a main-thread Handler.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.db.SPController;
import org.greenrobot.eventbus.EventBus;
import com.lornelia.dlbaselib.util.JsonUtil;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.VirtualKeyboardCall;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.LineConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.GuideExitListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload.KeyboardUploader;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.util.CustomDragViewHelper;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.util.CustomMoveLayout;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.CustomKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.KeyboardEditDialog;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.TipDialog;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.EventMessage;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyTransparencyEvent;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.CustomRockerView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.LineManager;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.KeyboardLineView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.RockerKeyListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:自定义游戏键盘主要功能
 */
public class CustomGameKeyboard
        extends RockerKeyListener
        implements View.OnClickListener, View.OnTouchListener,
        KeyboardContract.EditActionListener, CustomMoveLayout.ShowDialogListener {

    /**
     * Used for inflation, resources and strings; onTouch forwards raw touches to it only when it
     * is a GameStreamActivity.
     */
    private Context context;
    private ViewGroup parentView;
    private FragmentManager fragmentManager;
    /**
     * May be null; every call through it is null-checked first.
     */
    private ShowFunctionListener showFunctionListener;//游戏切换键盘模式监听、关闭虚拟键盘监听

    /**
     * Default position and sizes are read from dimension resources in init, so they are zero until
     * init runs.
     */
    private int defaultX;//通过拖拽生产的按键、摇杆默认X 坐标
    private int defaultY;//通过拖拽生产的按键、摇杆默认Y 坐标
    private int defaultKeyWidth;//通过拖拽生产的按键  默认宽
    private int defaultKeyHeight;//通过拖拽生产的按键  默认高
    private int rockerWidth;//通过拖拽生产的摇杆  默认宽
    private int rockerHeight;//通过拖拽生产的摇杆  默认高

    private View rootView;

    public VirtualKeyboardCall virtualKeyboardCall;
    private GuideExitListener guideExitListener;//引导页关闭监听

    // 辅助线相关
    private RelativeLayout lineRootView; // 辅助线所在父控件

    // 辅助线类
    private LineManager lineManager;

    /**
     * Chooses the start-up layout and the author of a saved config: 5 starts editing with nothing
     * loaded and makes the current user the author; 6 loads keyboardItem and edits it; 7 loads
     * keyboardItem and starts with only the title bar; 5 and 6 also pick the edit guide, 7 the use
     * guide.
     */
    private int keyboardMode = 5;//键盘配置状态:正在编辑、使用现有配置、自定义游戏键盘
    private GStreamApp streamApp; //个人信息类
    private KeyboardConfigNew currentKeyboard;//传入编辑的当前键盘
    /**
     * Filled from the edit dialog's save callback and read again when the overwrite prompt is
     * confirmed.
     */
    private int saveType = 0;//保存类型：公有私有
    /**
     * Built anew on each save from the keyboardMode branch; stays at its previous value if no
     * branch matches.
     */
    private KeyboardConfigNew keyboardConfig;//编辑完成后要保存的键盘
    private String keyboardDesc;//保存键盘信息
    private String keyboardName;//保存键盘信息
    /**
     * Read by the cached delete dialog callback to tell the first confirmation from the second.
     */
    private boolean delConfirmed = false;//是否点击了第二步删除

    /**
     * Reused on every save: it is cleared and refilled from the line views before being turned
     * into JSON.
     */
    private List<LineConfig> lines = new ArrayList<>();//辅助线

    /**
     * Set only by loadKeyboard; it multiplies every stored coordinate and size when a config is
     * drawn.
     */
    private float screenRatio;
    private int screenWidth;//屏幕宽
    private int screenHeight;//屏幕高

    /**
     * Typed as Object, but only a KeyboardConfigNew is ever loaded or used as the source of author
     * fields.
     */
    private Object keyboardItem;//需要编辑的键盘

    private KeyboardUploader keyboardController;//键盘增删改查逻辑管理者

    private CustomDragViewHelper dragViewHelper;//键盘的layout  辅助布局，帮助移动，删除等操作

    /**
     * Kept so stopPullAnimation can cancel the one that is running.
     */
    TranslateAnimation pullAnimation;          // 间歇上下动画

    /**
     * Created on first use and reused: each touch only flips its moved flag before it is posted
     * again.
     */
    private com.lornelia.gamestream.core.widget.virtualkeyboardview.event.MoveEvent touchEvent;
    private SaveStateListener saveStateListener;

    private View lineBgView;                           // 用来客户端游戏区域的父布局  id:dl_custom_game_line_bg
    private View keyboardBgView;                       // 游戏键盘配置页  背景控件  id:dl_custom_game_keyboard_bg
    private LinearLayout titleLayout;                  // 游戏键盘title部分  id:dl_custom_game_keyboard_title
    private LinearLayout editLayout;                   // 游戏键盘菜单部分  id:dl_custom_game_keyboard_editlayout
    private ImageView editLayoutBg;                    // 游戏键盘菜单部分  背景控件  id:dl_custom_game_keyboard_editlayout_bg
    private RelativeLayout menuHideLayout;             // 游戏键盘下方菜单的隐藏部分  id:dl_custom_game_keyboard_menu_hide
    private ImageView menuPullIcon;                    // 隐藏区域箭头  id:dl_custom_game_keyboard_menu_pull
    private LinearLayout mouseLayout;                  // 鼠标控制区域  id:dl_custom_game_keyboard_mouselayout
    private LinearLayout rockerLayout;                 // 控制摇杆添加ui  id:dl_custom_game_keyboard_rockerlayout
    private LinearLayout otherLayout;                  // 辅助线
    private FrameLayout editGuideLayout;               // 用户引导页  id:dl_virtual_edit_gudie
    private KeyboardEditDialog editDialog;             // 键盘信息编辑dialog
    private TipDialog saveTipDialog;                   // 编辑完成后保存提示dialog
    private TipDialog delTipDialog;                    // 删除游戏键盘提示dialog
    private Fragment guideFragment;                    // 用户引导fragment
    private final String keyboardTag = "keyboard";
    /**
     * Seconds counted by the idle loop; reset to zero on each edit-mode touch so the menu
     * reappears only after a pause.
     */
    private long idleTime = 0; // 无操作时间
    /**
     * Written on the UI thread and polled by the idle loop; true makes the loop leave on its next
     * pass.
     */
    private boolean idleStopped = false;
    /**
     * 1024 * 1024 * 1024 is 1073741824, which fits in an int, so the product needs no long
     * arithmetic.
     */
    private final long maxIdleTime = 1024 * 1024 * 1024;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so its
     * messages run there; onDestroy nulls it.
     */
    private MessageHandler messageHandler = new MessageHandler();
    /**
     * Tasks run one at a time on this single thread; the idle loop holds it until the loop stops.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Only inflates the layout; view lookups and listeners wait for init, which must run before
     * any other method.
     */
    public CustomGameKeyboard(Context context, ViewGroup parentView, FragmentManager fragmentManager) {
        super(context);
        this.context = context;
        this.parentView = parentView;
        this.fragmentManager = fragmentManager;
        if (rootView == null) {
            // With attachToRoot true, inflate returns parentView itself, so every later
            // findViewById searches the whole parent tree.
            rootView = LayoutInflater.from(context).inflate(R.layout.dl_custom_gamekeyboard, parentView, true);
        }
    }

    /**
     * Must run once, before setTypeAndItem and setVirtualKeyboardState, because it fills the
     * screen size, the default key sizes, the uploader and every view field they use.
     */
    public void init() {
        screenWidth = AppConfig.screenWidth;
        screenHeight = AppConfig.screenHeight;
        defaultX = context.getResources().getDimensionPixelOffset(R.dimen.px40);
        defaultY = context.getResources().getDimensionPixelOffset(R.dimen.px200);
        defaultKeyWidth = context.getResources().getDimensionPixelOffset(R.dimen.px122);
        defaultKeyHeight = context.getResources().getDimensionPixelOffset(R.dimen.px122);
        rockerWidth = context.getResources().getDimensionPixelOffset(R.dimen.px289);
        rockerHeight = context.getResources().getDimensionPixelOffset(R.dimen.px289);
        // The uploader receives this object as its listener and calls back into showToast,
        // dismissSaveDlg and the tip dialogs; its onDestroy is called from this class's onDestroy.
        keyboardController = new KeyboardUploader(context, this);
        keyboardController.onCreate();
        keyboardController.setScreenSize(screenWidth, screenHeight);
        keyboardController.compatOld();


        // dragViewHelper holds the key and rocker views; its first child is skipped wherever keys
        // are counted or read.
        dragViewHelper = (CustomDragViewHelper) rootView.findViewById(R.id.dl_custom_game_keyboard);
        lineBgView = rootView.findViewById(R.id.dl_custom_game_line_bg);
        keyboardBgView = rootView.findViewById(R.id.dl_custom_game_keyboard_bg);
        editLayout = (LinearLayout) rootView.findViewById(R.id.dl_custom_game_keyboard_editlayout);
        editLayoutBg = (ImageView) rootView.findViewById(R.id.dl_custom_game_keyboard_editlayout_bg);
        mouseLayout = (LinearLayout) rootView.findViewById(R.id.dl_custom_game_keyboard_mouselayout);
        rockerLayout = (LinearLayout) rootView.findViewById(R.id.dl_custom_game_keyboard_rockerlayout);
        otherLayout = (LinearLayout) rootView.findViewById(R.id.dl_custom_game_keyboard_otherlayout);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.dl_custom_game_keyboard_title);

        menuHideLayout = (RelativeLayout) rootView.findViewById(R.id.dl_custom_game_keyboard_menu_hide);
        menuPullIcon = (ImageView) rootView.findViewById(R.id.dl_custom_game_keyboard_menu_pull);
        // 用户引导页 根布局
        editGuideLayout = (FrameLayout) rootView.findViewById(R.id.dl_virtual_edit_gudie);


        // 丈量线
        lineRootView = (RelativeLayout) rootView.findViewById(R.id.dl_custom_game_line_rootview);
        // Lines stay hidden until setEditMode(true) shows their layer.
        lineRootView.setVisibility(View.GONE);

        // Lets dragViewHelper ask this class to close panels and the soft keyboard when it opens a
        // dialog.
        dragViewHelper.setShowDialogListener(this);

        // The background gets a touch listener, not a click listener, so onTouch can forward game
        // touches when not editing.
        keyboardBgView.setOnTouchListener(this);
        lineBgView.setOnClickListener(this);
        menuHideLayout.setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_keyboard_save).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_keyboard_mouse).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_keyboard_keyboard).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_keyboard_rocker).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_keyboard_others).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_keyboard_exit).setOnClickListener(this);
        rootView.findViewById(R.id.dl_virtual_title_siwtch).setOnClickListener(this);
        rootView.findViewById(R.id.dl_virtual_title_edit).setOnClickListener(this);
        rootView.findViewById(R.id.dl_virtual_title_exit).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_mouse_left).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_mouse_right).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_mouse_middle).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_scroller_down).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_scroller_up).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_rocker_drag_wasd).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_rocker_drag_arrow).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_rocker_key_arrow).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_rocker_key_wasd).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_keyboard_course).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_other_vline).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_other_hline).setOnClickListener(this);
        rootView.findViewById(R.id.dl_custom_game_other_fire).setOnClickListener(this);

        // 辅助线
        lineManager = new LineManager(context, screenWidth, screenHeight, lineRootView);

        // Closing a guide hides its container and removes the fragment only if it is still added,
        // so a second close does nothing.
        this.guideExitListener = new GuideExitListener() {
            @Override
            public void onGuideExit() {
                editGuideLayout.setVisibility(View.GONE);
                if (null != guideFragment && guideFragment.isAdded()) {
                    fragmentManager.beginTransaction().remove(guideFragment).commit();
                }
            }
        };
    }

    /**
     * Does nothing when no item was given or it is not a KeyboardConfigNew.
     */
    private void applyKeyboardItem() {
        if (keyboardItem == null) {
            return;
        }
        if (keyboardItem instanceof KeyboardConfigNew) {
            loadKeyboard((KeyboardConfigNew) keyboardItem);
        }
    }

    /**
     * Rebuilds a saved layout on this screen: keys, rockers and lines are added at their stored
     * bounds times screenRatio, with each result truncated to int.
     */
    private void loadKeyboard(KeyboardConfigNew kcn) {

        // Width and height are compared by their shorter and longer sides, so a config saved in
        // portrait or landscape scales the same way.
        int configWidth = kcn.getWidth() <= kcn.getHeight() ? kcn.getWidth() : kcn.getHeight();
        int configHeight = kcn.getWidth() > kcn.getHeight() ? kcn.getWidth() : kcn.getHeight();
        int srcWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
        int srcHeight = screenWidth > screenHeight ? screenWidth : screenHeight;

        float widthRatio = (float) srcWidth / configWidth;
        float heightRatio = (float) srcHeight / configHeight;
        // The smaller ratio wins so the layout fits both sides. Example: screen 1080x2340 and
        // config 720x1280 give 1.5 and about 1.83, so 1.5 is used and a key stored at left 100
        // lands at 150.
        screenRatio = widthRatio <= heightRatio ? widthRatio : heightRatio;
        GSLog.info("keyboard widthRatio: "+widthRatio+" , "+heightRatio);
        GSLog.info("keyboard LOAD: "+screenWidth +" * "+ screenHeight+
                " , "+configWidth + " * " +configHeight);
        GSLog.info("keyboard [BaseCustomGameboard] screenRatio : " + screenRatio);

        // An empty author name falls back to the user name, so later saves in modes 6 and 7 still
        // carry an author.
        if (TextUtils.isEmpty(kcn.getAuthorname())) {
            kcn.setAuthorname(kcn.getUsername());
        }
        List<KeyConfigNew> keys = null;
        // An empty key_info leaves keys null and skips the loop; malformed JSON throws from Gson.
        if (!TextUtils.isEmpty(kcn.getKey_info())) {
            keys = new Gson().fromJson(kcn.getKey_info(), new TypeToken<List<KeyConfigNew>>() {
            }.getType());
        }
        if (keys != null && keys.size() > 0) {
            for (KeyConfigNew keyConfig : keys) {
                // Style 0 becomes a text key with its label and press mode; style 1 becomes a
                // rocker; any other style is skipped.
                if (keyConfig.getKeyStyle() == 0) { // 按键
                    dragViewHelper.addDragView(R.layout.dl_custom_textview,
                            (int) (keyConfig.getKeyLeft() * screenRatio),
                            (int) (keyConfig.getKeyTop() * screenRatio),
                            (int) (keyConfig.getKeyWidth() * screenRatio),
                            (int) (keyConfig.getKeyHeight() * screenRatio))
                            .setVirtualKeyboardCall(virtualKeyboardCall)
                            .setText(keyConfig.getKeyName())
                            .setResponseMode(keyConfig.getKeyPressMode());
                } else if (keyConfig.getKeyStyle() == 1) { // 摇杆
                    int rockerType = keyConfig.getRockerType();
                    dragViewHelper.addDragView(R.layout.dl_custom_game_rocker,
                            (int) (keyConfig.getKeyLeft() * screenRatio),
                            (int) (keyConfig.getKeyTop() * screenRatio),
                            (int) (keyConfig.getKeyWidth() * screenRatio),
                            (int) (keyConfig.getKeyHeight() * screenRatio))
                            .setVirtualKeyboardCall(virtualKeyboardCall)
                            .setRockType(rockerType);
                    // The rocker listener is registered through dragViewHelper right after the
                    // view is added. Types 101 and 103 use key direction mode, 102 and 104 use
                    // arrow mode, all with 8 directions; 100 gets the coordinate listener instead.
                    if (rockerType == 101) {
                        dragViewHelper.setOnShakeListener(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE,
                                CustomRockerView.DirectionMode.DIRECTION_8,
                                CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_KEY_MODE, this);
                    } else if (rockerType == 102) {
                        dragViewHelper.setOnShakeListener(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE,
                                CustomRockerView.DirectionMode.DIRECTION_8,
                                CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_ARROW_MODE, this);
                    } else if (rockerType == 104) {
                        dragViewHelper.setOnShakeListener(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE,
                                CustomRockerView.DirectionMode.DIRECTION_8,
                                CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_ARROW_MODE, this);
                    } else if (rockerType == 103) {
                        dragViewHelper.setOnShakeListener(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE,
                                CustomRockerView.DirectionMode.DIRECTION_8,
                                CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_KEY_MODE, this);
                    } else if (rockerType == 100) {
                        dragViewHelper.setOnCoordinateListener(this);
                    }
                }
            }
        }

        List<LineConfig> lineConfigs = null;
        if (!TextUtils.isEmpty(kcn.getLine_info())) {
            lineConfigs = new Gson().fromJson(kcn.getLine_info(), new TypeToken<List<LineConfig>>() {
            }.getType());
        }

        // Line lengths and offsets are scaled by the same ratio as keys and written back into each
        // LineConfig before it reaches lineManager.
        if (lineConfigs != null && lineConfigs.size() > 0) {
            for (LineConfig lineConfig : lineConfigs) {
                lineConfig.setLineLength((int) (lineConfig.getLineLength() * screenRatio));
                lineConfig.setLineLeft((int) (lineConfig.getLineLeft() * screenRatio));
                lineConfig.setLineTop((int) (lineConfig.getLineTop() * screenRatio));
                lineManager.addLine(lineConfig);
            }
        }

    }

    public void setGstreamApp(GStreamApp streamApp) {
        this.streamApp = streamApp;
    }

    /**
     * The first-time guides depend on stored preference flags that default to true when absent;
     * this class only reads them. Calling this before setTypeAndItem uses the default mode 5.
     */
    public void setCustomGameVisible(int visible) {
        if (visible == View.VISIBLE) {
            if ((keyboardMode == 5 || keyboardMode == 6) && SPController.getInstance().getBooleanValue("key_is_first_edit_gkeyboard", true)) {
                showEditGuide("editGuide");
            } else if (keyboardMode == 7 && SPController.getInstance().getBooleanValue("key_is_first_use_gkeyboard", true)) {
                showUseGuide();
            }
        }
        parentView.setVisibility(visible);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The menu buttons that open panels also close the last guide line; the add buttons close
        // every panel before adding.
        if (id == R.id.dl_custom_game_keyboard_save) { //保存按钮
            showEditDialog();
        } else if (id == R.id.dl_custom_game_keyboard_menu_hide) { //显示菜单栏
            setMenuVisible(true);
        } else if (id == R.id.dl_custom_game_line_bg) { //关闭所有辅助线
            closeAuxiliaryLine();
        } else if (id == R.id.dl_custom_game_keyboard_mouse) { //鼠标设置
            showPanels(true, false, false, false);
            closeAuxiliaryLine();
        } else if (id == R.id.dl_custom_game_keyboard_keyboard) { //唤起系统键盘
            showPanels(false, true, false, false);
            closeAuxiliaryLine();
        } else if (id == R.id.dl_custom_game_keyboard_rocker) { //摇杆按钮
            showPanels(false, false, true, false);
            closeAuxiliaryLine();
        } else if (id == R.id.dl_custom_game_keyboard_others) { //其他
            showPanels(false, false, false, true);
            closeAuxiliaryLine();
        } else if (id == R.id.dl_custom_game_keyboard_course) { //课程  问题帮助   使用说明
            showPanels(false, false, false, false);
            closeAuxiliaryLine();
            showEditGuide("editCourse");
        } else if (id == R.id.dl_custom_game_keyboard_exit) { //正在编辑->使用虚拟键盘  退出操作
            // Switches from edit to use layout without saving: the current views stay and can
            // still be pressed.
            editLayout.setVisibility(View.GONE);
            editLayoutBg.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            showPanels(false, false, false, false);
            setEditMode(false);
        } else if (id == R.id.dl_virtual_title_siwtch) { //switch  切换键盘
            if (showFunctionListener != null) {
                showFunctionListener.switchKeyboard();
            }
        } else if (id == R.id.dl_virtual_title_exit) { //最后的 关闭正在使用的虚拟键盘
            exit();
        } else if (id == R.id.dl_virtual_title_edit) { //编辑虚拟键盘
            // The reverse of the exit branch: shows the edit menu and turns edit mode on again.
            titleLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            editLayoutBg.setVisibility(View.VISIBLE);
            setEditMode(true);
        } else if (id == R.id.dl_custom_game_mouse_left) {
            addTextKey(context.getString(R.string.dl_keylabel_leftkey));
        } else if (id == R.id.dl_custom_game_mouse_right) {
            addTextKey(context.getString(R.string.dl_keylabel_rightkey));
        } else if (id == R.id.dl_custom_game_mouse_middle) {
            addTextKey(context.getString(R.string.dl_keylabel_middlekey));
        } else if (id == R.id.dl_custom_game_scroller_up) {
            addTextKey(context.getString(R.string.dl_keylabel_scroll_up_show));
        } else if (id == R.id.dl_custom_game_scroller_down) {
            addTextKey(context.getString(R.string.dl_keylabel_scroll_down_show));
        } else if (id == R.id.dl_custom_game_rocker_drag_arrow) {
            showPanels(false, false, false, false);
            // The four rocker buttons share one pattern: cap check, then a rocker at the default
            // spot and size, with the type and direction mode shown.
            if (isKeyCountFull()) {
                showToast(context.getString(R.string.dl_keyboard_max_limit_tips));
            } else {
                dragViewHelper.addDragView(R.layout.dl_custom_game_rocker, defaultX, defaultY, rockerWidth, rockerHeight)
                        .setRockType(102)
                        .setOnShakeListener(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE,
                                CustomRockerView.DirectionMode.DIRECTION_8,
                                CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_ARROW_MODE, this);
            }
        } else if (id == R.id.dl_custom_game_rocker_drag_wasd) {
            showPanels(false, false, false, false);
            if (isKeyCountFull()) {
                showToast(context.getString(R.string.dl_keyboard_max_limit_tips));
            } else {
                dragViewHelper.addDragView(R.layout.dl_custom_game_rocker, defaultX, defaultY, rockerWidth, rockerHeight)
                        .setRockType(101)
                        .setOnShakeListener(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE,
                                CustomRockerView.DirectionMode.DIRECTION_8,
                                CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_KEY_MODE, this);
            }
        } else if (id == R.id.dl_custom_game_rocker_key_arrow) {
            showPanels(false, false, false, false);
            if (isKeyCountFull()) {
                showToast(context.getString(R.string.dl_keyboard_max_limit_tips));
            } else {
                dragViewHelper.addDragView(R.layout.dl_custom_game_rocker, defaultX, defaultY, rockerWidth, rockerHeight)
                        .setRockType(104)
                        .setOnShakeListener(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE,
                                CustomRockerView.DirectionMode.DIRECTION_8,
                                CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_ARROW_MODE, this);
            }
        } else if (id == R.id.dl_custom_game_rocker_key_wasd) {
            showPanels(false, false, false, false);
            if (isKeyCountFull()) {
                showToast(context.getString(R.string.dl_keyboard_max_limit_tips));
            } else {
                dragViewHelper.addDragView(R.layout.dl_custom_game_rocker, defaultX, defaultY, rockerWidth, rockerHeight)
                        .setRockType(103)
                        .setOnShakeListener(CustomRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE,
                                CustomRockerView.DirectionMode.DIRECTION_8,
                                CustomRockerView.ShakerDirectionMode.SHAKER_DIRECTION_KEY_MODE, this);
            }
        } else if (id == R.id.dl_custom_game_other_vline) {
            getIntRes(1);
        } else if (id == R.id.dl_custom_game_other_hline) {
            getIntRes(0);
        } else if (id == R.id.dl_custom_game_other_fire) {
            addTextKey(context.getString(R.string.dl_keylabel_keyboard_fire));
        }
    }

    /**
     * Adds a guide line: 0 (horizontal button) or 1 (vertical button), with at most 5 of each; at
     * 5 a toast is shown and nothing is added.
     */
    private void getIntRes(int type) {
        showPanels(false, false, false, false);
        if (type == 0 && lineManager.gethLineNum() >= 5) {
            showToast(context.getString(R.string.dl_keyboard_max_limit_tips));
        } else if (type == 1 && lineManager.getvLineNum() >= 5) {
            showToast(context.getString(R.string.dl_keyboard_max_limit_tips));
        } else {
            lineManager.addLine(type);
        }
    }

    /**
     * Adds a text key at the default spot and size after closing all panels; the label comes from
     * the string chosen by the button.
     */
    private void addTextKey(String text) {
        showPanels(false, false, false, false);
        if (isKeyCountFull()) {
            showToast(context.getString(R.string.dl_keyboard_max_limit_tips));
        } else {
            dragViewHelper.addDragView(R.layout.dl_custom_textview, defaultX, defaultY, defaultKeyWidth, defaultKeyHeight)
                    .setVirtualKeyboardCall(virtualKeyboardCall)
                    .setText(text);
        }
    }

    /**
     * The first child is not counted, so with 51 children the 50 keys and rockers fill the cap and
     * adding is refused.
     */
    private boolean isKeyCountFull() {
        return dragViewHelper.getChildCount() - 1 >= 50;
    }

    /**
     * Each flag shows or hides one panel; the keyboard flag instead asks the listener to show or
     * dismiss the soft keyboard, so passing all false closes everything.
     */
    private void showPanels(boolean showMouse, boolean showKeyboard, boolean showRocker, boolean showOther) {
        if (showMouse) {
            mouseLayout.setVisibility(View.VISIBLE);
        } else {
            mouseLayout.setVisibility(View.GONE);
        }

        if (showKeyboard) {
            if (showFunctionListener != null) {
                showFunctionListener.showSoftKeyboard();
            }
        } else {
            if (showFunctionListener != null) {
                showFunctionListener.dismissSoftKeyboard();
            }
        }

        if (showRocker) {
            rockerLayout.setVisibility(View.VISIBLE);
        } else {
            rockerLayout.setVisibility(View.GONE);
        }

        if (showOther) {
            otherLayout.setVisibility(View.VISIBLE);
        }else{
            otherLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The dialog and its callback are made once and reused; each show gets the current
     * keyboardItem.
     */
    private void showEditDialog() {
        if (editDialog == null) {
            editDialog = new KeyboardEditDialog(context, new KeyboardEditDialog.KeyboardEditCallback() {
                @Override
                public void saveConfig(KeyboardConfigNew kcn, String keyName, String keyDesc, int type, String editType) {
                    saveType = type;
                    keyboardDesc = keyDesc;
                    keyboardName = keyName;
                    currentKeyboard = kcn;
                    handleSaveAction(kcn, keyName, keyDesc, type, editType);
                }

                @Override
                public void delConfig(KeyboardConfigNew kcn) {
                    currentKeyboard = kcn;
                    // Fills a missing author name from the user name before delete is prompted.
                    if (currentKeyboard.getAuthorname() == null) {
                        currentKeyboard.setAuthorname(kcn.getUsername());
                    }
                    if (kcn != null) {
                        handleSaveAction(kcn, "", "", -1, "del");
                    }
                }
            });
            // Taken from the dialog so dismissSaveDlg can report a finished save back to it.
            saveStateListener = editDialog.getOnSaveStateListener();
        }
        editDialog.setEditKeyboard(keyboardItem);
        editDialog.show();
    }

    /**
     * "edit" asks before overwriting and keeps the key id for that prompt; "add" saves at once
     * with the id, or -1 when no keyboard is given; "del" starts the delete prompt in its first
     * step.
     */
    private void handleSaveAction(KeyboardConfigNew kcn, String keyName, String keyDesc, int type, String editType) {
        if (editType.equals("edit")) {
            showSaveTipDlg(context.getString(R.string.dl_gkeyboard_save_tip) + kcn.getKey_name(), kcn.getKey_id());
        } else if (editType.equals("add")) {
            saveKeyboard(kcn == null ? -1 : kcn.getKey_id(), keyName, keyDesc, type, editType);
        } else if (editType.equals("del")) {
            showDelTipDlg(context.getString(R.string.dl_gkeyboard_del_tip) + kcn.getKey_name(), false);
        }
    }

    /**
     * Turns the views on screen into a KeyboardConfigNew and hands it to the uploader; the upload
     * itself and its result are handled by KeyboardUploader.
     */
    private void saveKeyboard(final int keyboard_id,
                              final String keyboard_name, String keyboard_desc, final int type, final String editType) {
        // Fewer than two children means no key beyond the first child, so a toast is shown and
        // nothing is saved.
        int count = dragViewHelper.getChildCount();
        if (count < 2) {
            ToastUtil.getInstance().show(context.getString(R.string.dl_gkeyboard_save_atleast_one));
            return;
        }

        // Stores the screen's shorter and longer sides in the config; loadKeyboard later divides
        // by them, so a config reloaded on the same screen gets ratio 1.
        int minWidth = screenWidth <= screenHeight ? screenWidth : screenHeight;
        int maxHeight = screenWidth > screenHeight ? screenWidth : screenHeight;
        // Mode 5 makes the current user the author; modes 6 and 7 keep the loaded item's author
        // and real name. If mode 6 or 7 has no KeyboardConfigNew item, the config from the
        // previous save, if any, is reused.
        if (keyboardMode == 5) {
            keyboardConfig = new KeyboardConfigNew(maxHeight, minWidth, keyboard_name, keyboard_desc,
                    streamApp.getUserName(), streamApp.getUserName(), AppConfig.realName);
        } else if (keyboardMode == 6 || keyboardMode == 7) {
            if (keyboardItem instanceof KeyboardConfigNew) {
                KeyboardConfigNew kcn = (KeyboardConfigNew) keyboardItem;
                keyboardConfig = new KeyboardConfigNew(maxHeight, minWidth,
                        keyboard_name, keyboard_desc, streamApp.getUserName(), kcn.getAuthorname(), kcn.getRealname());
            }
        }

        if (keyboardConfig != null) {
            List<KeyConfigNew> keys = new ArrayList<>();
            // Starts at index 1 to skip the first child; bounds come from the wrapping layout, so
            // they are in this screen's pixels, without screenRatio.
            for (int i = 1; i < count; i++) {
                RelativeLayout layout = (RelativeLayout) dragViewHelper.getChildAt(i);
                View child = layout.getChildAt(0);
                // Keys store their press mode and label; rockers store their rocker type. Children
                // that are neither are not saved.
                if (child instanceof CustomKeyView) {
                    keys.add(new KeyConfigNew(((CustomKeyView) child).getRespondMode(),
                            ((CustomKeyView) child).getText().toString(),
                            0, -1, layout.getTop(),
                            layout.getRight() - layout.getLeft(), layout.getLeft(),
                            layout.getBottom() - layout.getTop()));
                } else if (child instanceof CustomRockerView) {
                    keys.add(new KeyConfigNew(1, "",
                            1, ((CustomRockerView) child).getRockerType(), layout.getTop(),
                            layout.getRight() - layout.getLeft(), layout.getLeft(),
                            layout.getBottom() - layout.getTop())
                    );
                }
            }

            keyboardConfig.setKey_info(JsonUtil.toJson(keys));
            /**
             * 以下为"保存辅助线的逻辑"
             */
            lines.clear();
            // Only KeyboardLineView children of the line layer are saved; other children there are
            // ignored.
            int childLineCount = lineRootView.getChildCount();
            for (int i = 0; i < childLineCount; i++) {
                if (lineRootView.getChildAt(i) instanceof KeyboardLineView) {
                    lines.add(((KeyboardLineView) lineRootView.getChildAt(i)).getLineConfig());
                }
            }
            keyboardConfig.setLine_info(JsonUtil.toJson(lines));
            /**
             * 以上为"保存辅助线的逻辑"
             */
            keyboardController.uploadKeyboard(keyboardConfig, keyboard_id, type, editType);
        }
    }

    /**
     * Tears the keyboard down and hides the parent; only the background child stays, and it is
     * hidden rather than removed.
     */
    public void exit() {
        if (dragViewHelper != null) {
            if (showFunctionListener != null) {
                showFunctionListener.customKeyboardExit();
            }
            // Removes from the last index down so removing a view does not shift the children
            // still to be visited.
            for (int i = dragViewHelper.getChildCount() - 1; i >= 0; i--) {
                if (dragViewHelper.getChildAt(i).getId() == R.id.dl_custom_game_keyboard_bg) {
                    keyboardBgView.setVisibility(View.GONE);
                } else {
                    dragViewHelper.removeView(dragViewHelper.getChildAt(i));
                }
            }
            // Both the line views and lineManager's own records are cleared so the line limits
            // start from zero next time.
            if (lineRootView.getChildCount() > 0) {
                lineRootView.removeAllViews();
                lineManager.removeAllLine();
            }
            // Leaves the edit menu visible and the title hidden, so the next time the parent is
            // shown it opens in the edit layout.
            setEditMode(false);
            titleLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            editLayoutBg.setVisibility(View.VISIBLE);
            parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Touches on the background do different things in edit mode and in use mode.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In edit mode every touch resets the idle count and hides the menu; the idle loop shows
        // it again about three seconds later. Returning false lets the touch go on to other
        // handlers.
        if (AppConfig.needMove) {
            idleTime = 0;
            showPanels(false, false, false, false);
            setMenuVisible(false);
            return false;
        }
        if (touchEvent == null) {
            touchEvent = new com.lornelia.gamestream.core.widget.virtualkeyboardview.event.MoveEvent(false);
        }
        // Down posts moved=false and up or cancel post moved=true on EventBus; move events post
        // nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchEvent.setMoved(false);
                EventBus.getDefault().post(touchEvent);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchEvent.setMoved(true);
                EventBus.getDefault().post(touchEvent);
                break;
            default:
                break;
        }
        if (context instanceof GameStreamActivity && !AppConfig.needMove) {
            ((GameStreamActivity) context).onTouchEvent(event);
        }
        // Outside edit mode the touch is consumed after it is forwarded to the activity.
        return true;
    }

    /**
     * Only stores the values; setVirtualKeyboardState applies them.
     */
    public void setTypeAndItem(int type, Object item) {
        this.keyboardMode = type;
        this.keyboardItem = item;
    }

    /**
     * Sets layout and edit flags for the stored mode and, for 6 and 7, loads the stored item; any
     * other mode changes nothing.
     */
    public void setVirtualKeyboardState() {
        if (keyboardMode == 5) {
            setEditMode(true);
            editLayout.setVisibility(View.VISIBLE);
            editLayoutBg.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            keyboardBgView.setVisibility(View.VISIBLE);
        } else if (keyboardMode == 6) {
            setEditMode(true);
            editLayout.setVisibility(View.VISIBLE);
            editLayoutBg.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            keyboardBgView.setVisibility(View.VISIBLE);
            applyKeyboardItem();
        } else if (keyboardMode == 7) {
            setEditMode(false);
            editLayout.setVisibility(View.GONE);
            editLayoutBg.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            keyboardBgView.setVisibility(View.VISIBLE);
            applyKeyboardItem();
        }
    }

    /**
     * Keeps its own reference because each key view made later is given this call.
     */
    @Override
    public void setVirtualKeyboardCall(VirtualKeyboardCall call) {
        super.setVirtualKeyboardCall(call);
        this.virtualKeyboardCall = call;
    }

    public void setOnShowFunctionListener(ShowFunctionListener showFunctionListener) {
        this.showFunctionListener = showFunctionListener;
    }

    /**
     * Hides the mouse and rocker panels and the soft keyboard; the other panel is left as it is.
     */
    @Override
    public void showedDialog() {
        mouseLayout.setVisibility(View.GONE);
        rockerLayout.setVisibility(View.GONE);
        if (showFunctionListener != null) {
            showFunctionListener.dismissSoftKeyboard();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtil.getInstance().show(message);
    }

    /**
     * Tells the edit dialog the save finished, then returns to the use layout with edit mode off
     * and all panels closed.
     */
    @Override
    public void dismissSaveDlg(String message) {
        showToast(message);
        if (saveStateListener != null) {
            saveStateListener.onSaveState(true);
        }
        editLayout.setVisibility(View.GONE);
        editLayoutBg.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        setEditMode(false);
        showPanels(false, false, false, false);
    }

    /**
     * Adds a text key without closing panels first, unlike addTextKey, with the same 50-key cap.
     */
    public void addKey(String text) {
        if (isKeyCountFull()) {
            showToast(context.getString(R.string.dl_keyboard_max_limit_tips));
        } else {
            dragViewHelper.addDragView(R.layout.dl_custom_textview, defaultX, defaultY, defaultKeyWidth, defaultKeyHeight)
                    .setVirtualKeyboardCall(virtualKeyboardCall)
                    .setText(text);
        }
    }

    /**
     * The dialog is made once; the id of the keyboard to overwrite is kept as the tag of its
     * content view, so the shared callback always saves with the id from the latest call.
     */
    @Override
    public void showSaveTipDlg(String message, int keyboard_id) {
        if (saveTipDialog == null) {
            saveTipDialog = new TipDialog(context, new TipDialog.TipCallback() {
                @Override
                public void onConfim() {
                    // The tag is an Integer, so the cast unboxes it; the name, description and
                    // type come from the fields set by the edit dialog.
                    saveKeyboard((int) saveTipDialog.getContentTv().getTag(), keyboardName, keyboardDesc, saveType, "edit");
                }

                @Override
                public void onCancel() {

                }
            });
        }
        saveTipDialog.showTipDialog(message);
        saveTipDialog.getContentTv().setTag(keyboard_id);
    }

    /**
     * Deleting takes one confirmation, or two for a shared keyboard (getIs_share() == 1): the
     * first confirm reopens this dialog with isDelConfirmed true, and the second deletes.
     */
    @Override
    public void showDelTipDlg(String message, boolean isDelConfirmed) {
        this.delConfirmed = isDelConfirmed;
        if (delTipDialog == null) {
            delTipDialog = new TipDialog(context, new TipDialog.TipCallback() {
                @Override
                public void onConfim() {
                    if (!delConfirmed && currentKeyboard.getIs_share() == 1) { // 公有配置需二次确认
                        showDelTipDlg(context.getString(R.string.dl_gkeyboard_del_again_tip), true);
                    } else {
                        keyboardController.delKeyboard(currentKeyboard, "del");
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        delTipDialog.showTipDialog(message);
    }

    @Override
    public void setKeyTransparency(KeyTransparencyEvent event) {
        int childCount = dragViewHelper.getChildCount();
        if (childCount >= 2) {
            // Starts at index 1 like saveKeyboard. The event's contents are not read; each text
            // key gets its own text set again and the oval background re-applied, while rockers
            // are left alone.
            for (int i = 1; i < childCount; i++) {
                RelativeLayout childLayout = (RelativeLayout) dragViewHelper.getChildAt(i);
                if (childLayout.getChildAt(0) instanceof CustomKeyView) {
                    CustomKeyView customKeyView = (CustomKeyView) childLayout.getChildAt(0);
                    customKeyView.setText(customKeyView.getText().toString());
                    KeyboardBackgrounds.setBackgroundAsKeyOval(customKeyView);
                }
            }
        }
    }

    /**
     * Only acts while the line layer is visible, which happens only in edit mode.
     */
    private void closeAuxiliaryLine() {
        if (lineRootView.getVisibility() == View.VISIBLE) {
            lineManager.closeLastAuxi();
        }
    }

    /**
     * Hiding also resets the idle count, so the timer brings the menu back about three seconds
     * later.
     */
    @Override
    public void setMenuHideShow(EventMessage eventMessage) {
        if (eventMessage.isShowMenu()) {
            setMenuVisible(true);
        } else {
            idleTime = 0;
            setMenuVisible(false);
            if (eventMessage.getType() == EventMessage.TYPE_CLOSE_AUXILIARY) {
                closeAuxiliaryLine();
            }
        }
    }

    /**
     * The pull animation starts only when the small icon goes from hidden to shown and stops only
     * when it goes from shown to hidden, so repeated calls never stack animations.
     */
    private void setMenuVisible(boolean visible) {
        if (visible) {
            //show menu
            editLayout.setVisibility(View.VISIBLE);
            editLayoutBg.setVisibility(View.VISIBLE);
            //hide miniIcon
            if (menuHideLayout.getVisibility() == View.VISIBLE) {
                stopPullAnimation();
            }
            menuHideLayout.setVisibility(View.GONE);
        } else {
            //hide menu
            editLayout.setVisibility(View.GONE);
            editLayoutBg.setVisibility(View.GONE);
            //show miniIcon
            if (menuHideLayout.getVisibility() == View.GONE) {
                startPullAnimation();
            }
            menuHideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * AppConfig.needMove is a global flag that lets keys be dragged and changes how onTouch
     * behaves; the keys read it as editMode, and the text keyboard, while editing, hands its keys
     * (by label) to this keyboard instead of the host.
     */
    private void setEditMode(boolean editMode) {
        // 按键是否可以拖动
        AppConfig.needMove = AppConfig.editMode = AppConfig.customKeyboardEditing = AppConfig.keyLabelMode = editMode;

        // Edit mode starts the idle loop and shows guide lines; leaving it stops the loop and
        // hides them, while the lines stay in lineManager.
        if (editMode) {
            startIdleTimer();
            lineRootView.setVisibility(View.VISIBLE);
        } else {
            idleStopped = false;
            stopIdleTimer();
            lineRootView.setVisibility(View.GONE);
        }

    }

    /**
     * Moves the pull icon 10 pixels down over 500 ms and repeats with no end until
     * stopPullAnimation cancels it.
     */
    private void startPullAnimation() {
        pullAnimation = new TranslateAnimation(0, 0, 0, 10);
        pullAnimation.setDuration(500);
        pullAnimation.setRepeatCount(Animation.INFINITE);
        menuPullIcon.setAnimation(pullAnimation);
        pullAnimation.start();
    }

    private void stopPullAnimation() {
        if (pullAnimation != null) {
            pullAnimation.cancel();
        }
    }

    // 编辑状态下计时，无操作一段时间后重新显示菜单
    private void startIdleTimer() {
        idleStopped = false;
        idleTime = 0;
        // The loop ticks once per second; on the third tick it posts message 100, which shows the
        // menu on the Handler's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!idleStopped) {
                    idleTime++;
                    // Also ends the loop after onDestroy has nulled the handler.
                    if (messageHandler == null) {
                        idleStopped = true;
                        return;
                    }
                    if (idleTime == 3) {
                        messageHandler.sendEmptyMessage(100);
                    }
                    // Past the cap the count drops to 4, not 0, so the count cannot overflow and
                    // never reaches 3 again until something resets it.
                    if (idleTime > maxIdleTime) {
                        idleTime = 4;
                    }
                    try {
                        // An interrupt is only logged; the loop keeps going until idleStopped is
                        // set or the handler is gone.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The loop sees the flag on its next check, within about one second.
     */
    private void stopIdleTimer() {
        idleStopped = true;
        idleTime = 0;
    }

    /**
     * A new guide fragment replaces any guide already in the container; the tag tells the fragment
     * which content to show.
     */
    private void showEditGuide(String tag) {
        editGuideLayout.setVisibility(View.VISIBLE);  //显示引导界面
        guideFragment = KeyboardEditGuideFragment.newInstance(tag);
        ((KeyboardEditGuideFragment) guideFragment).setGuideExitListener(guideExitListener);
        fragmentManager.beginTransaction().replace(R.id.dl_virtual_edit_gudie, guideFragment).commit();
    }

    private void showUseGuide() {
        editGuideLayout.setVisibility(View.VISIBLE);
        guideFragment = KeyboardUseGuideFragment.newInstance();
        ((KeyboardUseGuideFragment) guideFragment).setGuideExitListener(guideExitListener);
        fragmentManager.beginTransaction().replace(R.id.dl_virtual_edit_gudie, guideFragment).commit();
    }

    /**
     * Ends the worker thread and drops queued menu messages; the running idle loop ends on its
     * next tick when it finds the handler null. No method that starts the idle loop may run after
     * this, since the executor is gone.
     */
    public void onDestroy() {
        idleTime = 0;
        idleStopped = false;
        executor.shutdown();
        executor = null;
        messageHandler.removeMessages(100);
        messageHandler = null;
        keyboardController.onDestroy();
    }

    /**
     * Implemented by the host screen, which owns the system soft keyboard and keyboard switching.
     */
    public interface ShowFunctionListener {
        void showSoftKeyboard();

        void dismissSoftKeyboard();

        void switchKeyboard();

        void customKeyboardExit();
    }

    /**
     * Only message 100 is handled; it shows the menu.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                setMenuVisible(true);
            }
        }
    }

}
