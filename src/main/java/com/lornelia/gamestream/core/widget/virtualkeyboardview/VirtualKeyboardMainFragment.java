/*
 * Hosts the virtual keyboard picker: a three-tab pager of keyboard lists, a fragment area for
 * search results and the official keyboard, an info panel for the selected keyboard, and a chain
 * of first-run guide dialogs. Child lists report selections through doSelectedTask, which stores
 * the tab code, position and data that later edit, use, like and collect actions read.
 * KeyboardPresenter does the network-side work and reports back through showToast, likeSuccess and
 * collectSuccess, which update the cached keyboard object and rebroadcast it on EventBus. Final
 * choices go out through PositionClickListener, and exitFragment resets the content area before
 * asking the host to close.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import org.greenrobot.eventbus.EventBus;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.ui.dialog.ControlPanelShowTextKeyboardGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.ControlPanelTextKeyboardGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.CustomKeyboardGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.OfficeKeyboardGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.OfficialKeyboardGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.ShowTextKeyboardGuideDialog;
import com.lornelia.gamestream.core.ui.dialog.TextKeyboardGuideDialog;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ClassifyData;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyboardSwitchEvent;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.CustomeKeyboardFragment;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.KeyboardUseGuideFragment;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.OfficalKeyboardFragment;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.GuideExitListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter.VirtualKeyboardMainVPAdapter;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.upload.KeyboardPresenter;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.CommonViewPager;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.TextPopupWindow;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.BitmapDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * @aDescription 键盘的主界面
 */
public class VirtualKeyboardMainFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        View.OnTouchListener, KeyboardContract.KeyboardActionCallback {
    /**
     * Inflated once and kept across view re-creation so the pager, presenter and listeners set up
     * in initViews are not rebuilt.
     */
    private View rootView;
    /**
     * Receives this fragment as its action callback; started in initViews and stopped in
     * onDestroy.
     */
    private KeyboardPresenter presenter;
    private TextView  configListTab, collectListTab, myConfigTab;// 标签
    private View configListIndicator, collectListIndicator, myConfigIndicator;//tab
    private CommonViewPager viewPager;
    private ViewGroup courseUseLayout;// 引导布局
    private ViewGroup keyboardInfoLayout;// 键盘信息布局

    private PositionClickListener positionClickListener;// 点击监听
    private VirtualKeyboardMainVPAdapter adapter;//适配器
    private List<String> titles;// 标题

    /**
     * A tab code, not a pager index: pager 0 maps to 0, pager 1 to 2, pager 2 to 1, and
     * TAB_OFFICAL_KEYBOARD (3) marks the official list; doSelectedTask can also set -1.
     */
    private int currentTab;// 当前tab
    /**
     * -1 means nothing is selected yet; editKeyboard and useKeyboard refuse to act while it stays
     * -1.
     */
    private int selectedPosition = -1;// 选择的位置

    /**
     * The fragment last placed in fragmentLayout by showFragment, hidden when a different one is
     * shown.
     */
    private Fragment currentFragment;
    private CustomeKeyboardFragment customKeyboardFragment;
    private OfficalKeyboardFragment officalKeyboardFragment;

    private TextView shopTextView;// 商店
    private FrameLayout guideLayout;// 引导键盘切换布局
    private FrameLayout fragmentLayout;// fragment显示布局
    private TextView keyboardNameTextView, useCountTextView, authorTextView, classifyTextView;// 布局
    private ImageView loveIconImage;
    private TextView loveTextView;
    private ImageView collectIconImage;
    private TextView collectTextView;// 喜欢及收藏
    private EditText searchEditText;// 搜索输入框
    private View backView;// 返回按钮
    private LinearLayout useLayout;// 使用布局
    /**
     * Whatever the child list passed with the last selection; like, collect and record-use calls
     * only act when it is a KeyboardConfigNew.
     */
    private Object selectedData;

    /**
     * Sized from the screen in initViews and reused whenever the course image is decoded for
     * courseUseLayout.
     */
    private BitmapFactory.Options decodeOptions;// 图片缩放配置

    private TextPopupWindow popupWindow;
    /**
     * Window coordinates returned by TextPopupWindow for the label being pressed, overwritten on
     * each ACTION_DOWN.
     */
    private int[] popupPosition;// 弹出窗口的点击位置

    private ControlPanelTextKeyboardGuideDialog controlPanelTextKeyboardGuideDialog;//控制面版显示系统软键盘引导
    private TextKeyboardGuideDialog textKeyboardGuideDialog;//显示系统软键盘
    private ControlPanelShowTextKeyboardGuideDialog controlPanelShowTextKeyboardGuideDialog;//控制面版显示系统软键盘引导
    private ShowTextKeyboardGuideDialog showTextKeyboardGuideDialog;//系统软键盘引导
    private OfficeKeyboardGuideDialog officeKeyboardGuideDialog;//Office键盘引导
    private OfficialKeyboardGuideDialog officialKeyboardGuideDialog;//官方键盘引导
    private CustomKeyboardGuideDialog customKeyboardGuideDialog;//自定义键盘引导

    /**
     * Read from preferences once in initViews; while false the guide chain starts after the first
     * layout pass.
     */
    private boolean  guideTextKeyboardView;//文本键盘配置引导
    /**
     * The pager's measured width and window position, captured in the layout listener and passed
     * to guide dialogs that point at the pager.
     */
    private int anchorWidth;
    private int[] anchorLocation;
    private int[] useLayoutLocation;
    private int[] useLayoutSize;
    /**
     * The use-guide fragment placed in guideLayout on first use, removed again when the guide
     * exits.
     */
    private Fragment guideFragment;
    private GuideExitListener guideExitListener;

    /**
     * Created on the first transparency click and reused afterwards.
     */
    private TransparencyDialog transparencyDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On later calls the cached view may still be attached to the previous container, so it is
        // detached first; adding a view that already has a parent would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dl_dialog_virtual_keyboard_main, container, false);
            initViews(rootView);
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 初始化view
     *
     * @param rootView
     */
    private void initViews(View rootView) {
        // 创建presenter
        presenter = new KeyboardPresenter(getContext(), this);
        // Started before any view is wired, so clicks that reach the presenter find it ready.
        presenter.onCreate();

        // 获取屏幕属性
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics != null) {
            // Scales decoded images to the screen size; the fallback branch uses a fixed option
            // value instead.
            decodeOptions = BitmapDecoder.getInstence().getOptions(metrics.widthPixels, metrics.heightPixels);
        } else {
            decodeOptions = BitmapDecoder.getInstence().getOptions(1);
        }

        configListTab = rootView.findViewById(R.id.dl_dialog_virtual_main_configlist);
        collectListTab = rootView.findViewById(R.id.dl_dialog_virtual_main_collectlist);
        myConfigTab = rootView.findViewById(R.id.dl_dialog_virtual_main_myconfig);
        configListIndicator = rootView.findViewById(R.id.dl_dialog_virtual_main_configlist_indicator);
        collectListIndicator = rootView.findViewById(R.id.dl_dialog_virtual_main_collectlist_indicator);
        myConfigIndicator = rootView.findViewById(R.id.dl_dialog_virtual_main_myconfig_indicator);
        viewPager = rootView.findViewById(R.id.dl_dialog_virtual_main_viewpager);
        courseUseLayout = rootView.findViewById(R.id.dl_gkeyboard_course_use_1);
        guideLayout = rootView.findViewById(R.id.dl_gkeyboard_guide_layout);
        fragmentLayout = rootView.findViewById(R.id.dl_dialog_virtual_main_fragmentlayout);
        keyboardInfoLayout = rootView.findViewById(R.id.dl_virtual_main_keyboard_info);
        shopTextView = rootView.findViewById(R.id.dl_dialog_virtual_main_shop);
        keyboardNameTextView = rootView.findViewById(R.id.dl_virtual_main_keyboard_name);
        useCountTextView = rootView.findViewById(R.id.dl_virtual_main_use_count);
        authorTextView = rootView.findViewById(R.id.dl_virtual_main_author);
        classifyTextView = rootView.findViewById(R.id.dl_virtual_main_classify);
        loveIconImage = rootView.findViewById(R.id.dl_virtual_main_love_icon);
        loveTextView = rootView.findViewById(R.id.dl_virtual_main_love);
        collectIconImage = rootView.findViewById(R.id.dl_virtual_main_collect_icon);
        collectTextView = rootView.findViewById(R.id.dl_virtual_collect);
        searchEditText = rootView.findViewById(R.id.dl_keyboard_search_text);
        backView = rootView.findViewById(R.id.dl_virtual_main_back);
        useLayout = rootView.findViewById(R.id.dl_dialog_virtual_main_use);

        // Tabs, shop, back and use respond to clicks, while the four info labels use touch so a
        // popup can follow press and release.
        myConfigTab.setOnClickListener(this);
        configListTab.setOnClickListener(this);
        collectListTab.setOnClickListener(this);
        authorTextView.setOnTouchListener(this);
        keyboardNameTextView.setOnTouchListener(this);
        useCountTextView.setOnTouchListener(this);
        classifyTextView.setOnTouchListener(this);
        shopTextView.setOnClickListener(this);
        backView.setOnClickListener(this);
        useLayout.setOnClickListener(this);

        rootView.findViewById(R.id.dl_virtual_main_search).setOnClickListener(this);
        rootView.findViewById(R.id.dl_dialog_virtual_main_exit).setOnClickListener(this);// 退出键盘界面
        rootView.findViewById(R.id.dl_dialog_virtual_main_trans).setOnClickListener(this);// 设置透明度
        rootView.findViewById(R.id.dl_dialog_virtual_main_create).setOnClickListener(this);// 创建自定义键盘
        rootView.findViewById(R.id.dl_dialog_virtual_main_edit).setOnClickListener(this);// 编辑键盘
        rootView.findViewById(R.id.dl_gkeyboard_use_step_1).setOnClickListener(this);// 使用引导第一步
        rootView.findViewById(R.id.dl_virtual_main_love_layout).setOnClickListener(this);// 喜欢布局
        rootView.findViewById(R.id.dl_virtual_collect_layout).setOnClickListener(this);// 收藏布局
        // The background swallows every touch so presses on empty space do not reach whatever lies
        // below this screen.
        rootView.findViewById(R.id.dl_dialog_virtual_main_bgview).setOnTouchListener(new View.OnTouchListener() {// 消费触摸事件
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        configListTab.setTextColor(getResources().getColor(R.color.dl_virtual_keyboard_yellow_color));
        // Matches the yellow text set on the first tab just above, so the tab code and the
        // highlight agree before any page change arrives.
        currentTab = 0;// 当前选中为第一个标签页，商城

        adapter = new VirtualKeyboardMainVPAdapter(getContext(), getFragmentManager());
        titles = new ArrayList<String>();
        titles.add(getResources().getString(R.string.dl_virtual_keyboard_configlist));
        titles.add(getResources().getString(R.string.dl_virtual_keyboard_collectlist));
        titles.add(getResources().getString(R.string.dl_virtual_keyboard_mine));
        adapter.setData(titles);

        // Page swipes feed onPageSelected, which keeps the tab highlight and currentTab in step
        // with the visible page.
        viewPager.addOnPageChangeListener(this);// 滑动监听
        viewPager.setCurrentItem(0);
        // With three pages a limit of 3 keeps every tab page alive, so switching tabs does not
        // recreate the lists.
        viewPager.setOffscreenPageLimit(3); // 缓存页面数
        viewPager.setAdapter(adapter);


        // 128 is the transparency used when no value has been saved yet; the same key and default
        // are read again when the transparency dialog opens. The keys are drawn with it too.
        AppConfig.keyTransparency = AppConfig.transNum = SPController.getInstance().getIntValue("key_trans_num", 128);
        // In SDK mode the shop entry is hidden but keeps its space, as INVISIBLE is used rather
        // than GONE.
        if (SPController.getInstance().getBooleanValue("key_is_sdk", false)) {
            shopTextView.setVisibility(View.INVISIBLE);
        } else {
            shopTextView.setVisibility(View.VISIBLE);
        }

        guideTextKeyboardView = SPController.getInstance().getBooleanValue("key_guide_text_keyboard_view",false);
        //未看过文本键盘引导时，布局完成后显示引导
        if (!guideTextKeyboardView) {
            // Guide dialogs need the pager's real size and position, which only exist after
            // layout, so measuring waits for the first global layout pass.
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    anchorWidth = viewPager.getMeasuredWidth();

                    anchorLocation = new int[2];
                    viewPager.getLocationInWindow(anchorLocation);

                    useLayoutLocation = new int[2];
                    useLayout.getLocationInWindow(useLayoutLocation);

                    useLayoutSize = new int[2];
                    useLayoutSize[0] = useLayout.getWidth();
                    useLayoutSize[1] = useLayout.getHeight();

                    // The listener removes itself on API 16 and above so the guide opens once
                    // rather than on every later layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    showKeyboardGuide(anchorLocation, anchorWidth);
                }
            });
        }

        // Passed to KeyboardUseGuideFragment; when the user leaves that guide, the selected
        // keyboard is applied straight away and the guide fragment is removed.
        guideExitListener = new GuideExitListener() {

            @Override
            public void onGuideExit() {
                guideLayout.setVisibility(View.GONE);
                applyKeyboard();
                if (guideFragment != null && guideFragment.isAdded()) {
                    getFragmentManager().beginTransaction().remove(guideFragment).commit();
                }
            }
        };
    }

    /**
     * Picks the first guide dialog by the key_is_zswk preference; the branch taken decides which
     * sequence of later dialogs follows.
     */
    private void showKeyboardGuide(int[] anchorLocation, int anchorWidth) {
        if (!guideTextKeyboardView) {
            if (SPController.getInstance().getBooleanValue("key_is_zswk",false)) {
                showControlPanelTextKeyboardGuide(anchorLocation,anchorWidth);
            }else {
                showTextKeyboardGuide(anchorLocation,anchorWidth);
            }
        }
    }

    /**
     * 开启控制面板开启文本键盘引导
     */
    private void showTextKeyboardGuide(int[] anchorLocation, int anchorWidth) {
        // Builds a ControlPanelTextKeyboardGuideDialog; its click continues the chain with
        // showGuideShowTextKeyboard(false) and clears the field so a later call builds a fresh
        // dialog.
        if (controlPanelTextKeyboardGuideDialog == null) {
            controlPanelTextKeyboardGuideDialog = new ControlPanelTextKeyboardGuideDialog(getActivity(),
                    anchorLocation, anchorWidth, new ControlPanelTextKeyboardGuideDialog.TextKeyboardListener() {
                @Override
                public void onClickedTextKeyboardClicked() {
                    showGuideShowTextKeyboard(false);
                    controlPanelTextKeyboardGuideDialog = null;
                }
            });
        }
        // The isShowing check keeps a repeat call from showing the same dialog twice.
        if (!controlPanelTextKeyboardGuideDialog.isShowing()) {
            controlPanelTextKeyboardGuideDialog.show();
        }
    }

    /**
     * 显示文本键盘引导
     */
    private void showControlPanelTextKeyboardGuide(int[] anchorLocation, int anchorWidth) {
        // Builds a TextKeyboardGuideDialog; its click continues the chain with
        // showGuideShowTextKeyboard(true), leading to showSoftKeyboardGuide.
        if (textKeyboardGuideDialog == null) {
            textKeyboardGuideDialog = new TextKeyboardGuideDialog(getActivity(),anchorLocation,anchorWidth,
                    new TextKeyboardGuideDialog.TextKeyboardTipListener() {
                @Override
                public void onClicked(View view) {
                    showGuideShowTextKeyboard(true);
                    textKeyboardGuideDialog = null;

                }
            });
        }
        if (!textKeyboardGuideDialog.isShowing()) {
            textKeyboardGuideDialog.show();
        }
    }

    /**
     * 引导使用
     * @param isControlPanel
     */
    private void showGuideShowTextKeyboard(boolean isControlPanel) {
        // If this preference is already set the chain stops here and no later guide opens.
        boolean guideShowTextKeyboardView = SPController.getInstance().getBooleanValue("key_guide_show_text_keyboard_view", false);
        if (!guideShowTextKeyboardView) {
            if (isControlPanel) {
                showSoftKeyboardGuide();
            } else {
                showShowTextKeyboardGuide();
            }

        }
    }

    /**
     * 显示系统软键盘引导
     */
    private void showShowTextKeyboardGuide() {
        // Shows the ControlPanelShowTextKeyboardGuideDialog; its click moves on to
        // showOfficeKeyboardGuide(false), which ends at the Office guide dialog.
        if (controlPanelShowTextKeyboardGuideDialog == null) {
            controlPanelShowTextKeyboardGuideDialog = new ControlPanelShowTextKeyboardGuideDialog(getActivity(),
                    new ControlPanelShowTextKeyboardGuideDialog.ShowTextKeyboardListener() {
                        @Override
                        public void onClickedShowTextKeyboardClicked() {
                            showOfficeKeyboardGuide(false);
                            controlPanelShowTextKeyboardGuideDialog = null;
                        }
                    });
        }
        if (!controlPanelShowTextKeyboardGuideDialog.isShowing()) {
            controlPanelShowTextKeyboardGuideDialog.show();
        }
    }

    private void showSoftKeyboardGuide() {
        // Switches to the system soft keyboard and closes this screen before the guide opens, so
        // the dialog is seen over the soft keyboard.
        EventBus.getDefault().post(new KeyboardSwitchEvent("softKeyboard"));//切换系统软键盘
        exitFragment();
        if (showTextKeyboardGuideDialog == null) {
            showTextKeyboardGuideDialog = new ShowTextKeyboardGuideDialog(getActivity(),
                    new ShowTextKeyboardGuideDialog.ShowTextKeyboardTipListener() {
                        @Override
                        public void onClicked(View view) {
                            //切换游戏键盘
                            EventBus.getDefault().post(new KeyboardSwitchEvent("gameKeyboard"));
                            // Switches back to the game keyboard, then opens the official keyboard
                            // list and its guide through showOfficeKeyboardGuide(true).
                            showOfficeKeyboardGuide(true);
                            showTextKeyboardGuideDialog = null;
                        }
                    });
        }
        if (!showTextKeyboardGuideDialog.isShowing()) {
            showTextKeyboardGuideDialog.show();
        }
    }


    /**
     * Office键盘引导
     */
    private void showOfficeKeyboardGuide(final boolean isControlPanel) {
        boolean officeGuideView = SPController.getInstance().getBooleanValue("key_guide_office_keyboard_view",
                false);
        // Runs whether or not the guide was seen: tab 0, position 1 is the official keyboard
        // branch of doSelectedTask, so the official list is shown.
        doSelectedTask(0, 1, null); //切换office键盘
        if (!officeGuideView) {
            if (isControlPanel) {
                // The control-panel path ends at the official guide dialog, the other path at the
                // Office guide dialog; both close this screen when clicked.
                showOfficialGuideDialog();
            }else {
                showOfficeGuideDialog();
            }

        }
    }

    /**
     * Office引导
     */
    private void showOfficeGuideDialog() {
        // Anchored at the pager position captured in the layout listener; clicking it closes this
        // screen through exitFragment.
        if (officeKeyboardGuideDialog == null) {
            officeKeyboardGuideDialog = new OfficeKeyboardGuideDialog(getActivity(), anchorLocation,anchorWidth,
                    new OfficeKeyboardGuideDialog.OfficeKeyboardListener() {
                        @Override
                        public void onClickedOfficeKeyboardClicked() {
                            exitFragment();
                            officeKeyboardGuideDialog = null;
                        }
                    });
        }
        if (!officeKeyboardGuideDialog.isShowing()) {
            officeKeyboardGuideDialog.show();
        }
    }

    /**
     * 官方引导
     */
    private void showOfficialGuideDialog() {
        // Same anchor as the Office guide; clicking it also closes this screen and drops the
        // dialog reference.
        if (officialKeyboardGuideDialog == null) {
            officialKeyboardGuideDialog = new OfficialKeyboardGuideDialog(getActivity(),anchorLocation,
                    anchorWidth, new OfficialKeyboardGuideDialog.OfficialKeyboardClickListener() {
                @Override
                public void onClicked(View view) {
                    exitFragment();
                    officialKeyboardGuideDialog = null;
                }
            });
        }
        if (!officialKeyboardGuideDialog.isShowing()) {
            officialKeyboardGuideDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // One handler for every clickable view registered in initViews, dispatched by view id.
        int id = view.getId();
        if (id == R.id.dl_dialog_virtual_main_exit) {//退出键盘
            exitFragment();
        } else if (id == R.id.dl_dialog_virtual_main_trans) {//调整透明度
            // The saved transparency is read again on each open and passed in, so the dialog
            // starts at the stored value even after changes made elsewhere.
            if (transparencyDialog == null) {// 只创建一次
                transparencyDialog = new TransparencyDialog(getContext());
            }
            transparencyDialog.show();
            AppConfig.transNum = SPController.getInstance().getIntValue("key_trans_num", 128);
            transparencyDialog.setCurTrans(AppConfig.transNum, true);
        } else if (id == R.id.dl_dialog_virtual_main_configlist) {
            // Each tab click moves the pager and also closes the search or official content area
            // so the chosen list is visible.
            switchTab(0);
            setContentVisible(false);
        } else if (id == R.id.dl_dialog_virtual_main_collectlist) {
            switchTab(1);
            setContentVisible(false);
        } else if (id == R.id.dl_dialog_virtual_main_myconfig) {
            switchTab(2);
            setContentVisible(false);
        } else if (id == R.id.dl_dialog_virtual_main_create) {
            // Without a listener nothing happens, not even the exit, since the host must handle
            // creating a custom keyboard.
            if (positionClickListener != null) {
                positionClickListener.onCreateCustom();
                exitFragment();
            }
        } else if (id == R.id.dl_dialog_virtual_main_edit) {
            editKeyboard();
        } else if (id == R.id.dl_dialog_virtual_main_use) {
            useKeyboard();
        } else if (id == R.id.dl_gkeyboard_use_step_1) {
            setGuideVisibility(View.GONE);
            applyKeyboard();
        } else if (id == R.id.dl_dialog_virtual_main_shop) {
            presenter.buyKeyboard();
        } else if (id == R.id.dl_virtual_main_back) {
            // Back only means something while the content area is shown; it returns to the first
            // tab.
            if (isContentVisible()) {
                setContentVisible(false);
                switchTab(0);
            }
        } else if (id == R.id.dl_virtual_main_search) {
            // A keyword search passes an empty category, while a category pick from doSelectedTask
            // passes an empty keyword.
            searchKeyboards("", searchEditText.getText().toString().trim());
        } else if (id == R.id.dl_virtual_main_love_layout) {// 喜欢
            // Like and collect need the server-backed keyboard object; other selections such as
            // category data are ignored.
            if (selectedData instanceof KeyboardConfigNew) {
                presenter.likeKeyboard((KeyboardConfigNew) selectedData);
            }
        } else if (id == R.id.dl_virtual_collect_layout) {// 收藏
            if (selectedData instanceof KeyboardConfigNew) {
                presenter.collectKeyboard((KeyboardConfigNew) selectedData);
            }
        }
    }

    /**
     * 编辑键盘
     */
    private void editKeyboard() {
        // 商城及官方键盘不让编辑
        if (currentTab == 0) {
            // The ordering of checks matters: tab code 0 and the official code 3 are rejected
            // before the selection is checked.
            ToastUtil.getInstance().show(getString(R.string.dl_keyboard_configlist_not_edit));
        } else if (currentTab == TAB_OFFICAL_KEYBOARD) {
            ToastUtil.getInstance().show(getString(R.string.dl_keyboard_default_configlist_not_edit));
        } else {
            if (positionClickListener != null) {
                if (selectedPosition == -1) {
                    ToastUtil.getInstance().show(getString(R.string.dl_gkeyboard_select_keyboard_first));
                } else {
                    // The last argument 2 tells the host this is an edit request, in contrast to
                    // the 3 that applyKeyboard sends.
                    positionClickListener.onClicked(selectedData, selectedPosition, currentTab, 2);
                    exitFragment();
                }

            }
        }
    }

    /**
     * @aDescription 1.点击使用后，首次使用进入引导界面，否则显示使用教程
     * 2.同时记录键盘使用
     */
    private void useKeyboard() {
        // Tab code 0 never leads to use here, and an empty selection shows the select-first toast.
        if (selectedPosition != -1 && currentTab != 0) {
            // The first-use flag defaults to true, so with no stored value the full guide fragment
            // is shown instead of the course image.
            if (SPController.getInstance().getBooleanValue("key_is_first_use_gkeyboard", true)) {
                guideLayout.setVisibility(View.VISIBLE);
                guideFragment = KeyboardUseGuideFragment.newInstance();
                ((KeyboardUseGuideFragment) guideFragment).setGuideExitListener(guideExitListener);
                // replace clears anything already in guideLayout, so a repeated first use does not
                // stack guide fragments.
                getFragmentManager().beginTransaction().replace(R.id.dl_gkeyboard_guide_layout, guideFragment).commit();
            } else {
                setGuideVisibility(View.VISIBLE);
            }
            // 记录使用
            if (selectedData instanceof KeyboardConfigNew) {
                // The use is recorded as soon as the guide or course image opens, before the
                // keyboard is actually applied.
                presenter.recordUse((KeyboardConfigNew) selectedData);
            }
        } else {
            ToastUtil.getInstance().show(getString(R.string.dl_gkeyboard_select_keyboard_first));
        }
    }

    /**
     * 应用选择的键盘
     */
    private void applyKeyboard() {
        // Applies by handing the current selection to the host with action 3, then closes this
        // screen; with no listener neither step runs.
        if (positionClickListener != null) {
            positionClickListener.onClicked(selectedData, selectedPosition, currentTab, 3);
            exitFragment();
        }
    }

    /**
     * 设置引导界面可见
     *
     * @param visible View.VISIBLE 或 View.GONE
     */
    private void setGuideVisibility(int visible) {
        courseUseLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            // The course image is decoded at the screen-scaled size each time the layout is shown.
            courseUseLayout.setBackground(new BitmapDrawable(getResources(), BitmapDecoder.getInstence().
                    decodeBitmapResource(getResources(), R.mipmap.dl_gkeyboard_course_1, decodeOptions)));
        } else {// 回收图片
            // The bitmap is recycled when the layout is hidden to release its memory, and the
            // background is cleared so the recycled bitmap is not drawn again.
            if (courseUseLayout.getBackground() != null && courseUseLayout.getBackground() instanceof BitmapDrawable) {
                ((BitmapDrawable) courseUseLayout.getBackground()).getBitmap().recycle();
            }
            courseUseLayout.setBackground(null);
        }
    }


    /**
     * @aDescription 设置当前页  0.商城  1.收藏  2.我的
     */
    public void setCurrentPage(int page) {
        // Called by the host; before onCreateView the pager is still null, so only the content
        // reset can run.
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
        if (page == 0) {
            setContentVisible(false);
        }
    }


    /**
     * Tab code for the official keyboard list, which has no pager page of its own.
     */
    private static final int TAB_OFFICAL_KEYBOARD = 3;

    /**
     * 选中对应的tab
     *
     * @param position
     */
    private void switchTab(int position) {
        // notifyDataSetChanged refreshes the pager pages before the highlight and currentTab are
        // updated.
        viewPager.setCurrentItem(position);
        adapter.notifyDataSetChanged();
        updateTabs(position);
    }

    /**
     * tab切换
     *
     * @param position
     */
    private void updateTabs(int position) {
        // Sets the indicator, text colour and tab code for the page; for example pager position 1
        // yields currentTab 2 and position 2 yields 1. Positions outside 0 to 2 change nothing.
        if (position == 0) {
            configListIndicator.setVisibility(View.VISIBLE);
            collectListIndicator.setVisibility(View.INVISIBLE);
            myConfigIndicator.setVisibility(View.INVISIBLE);
            configListTab.setTextColor(getResources().getColor(R.color.dl_virtual_keyboard_yellow_color));
            collectListTab.setTextColor(getResources().getColor(R.color.dl_white));
            myConfigTab.setTextColor(getResources().getColor(R.color.dl_white));
            currentTab = 0;
        } else if (position == 1) {
            configListIndicator.setVisibility(View.INVISIBLE);
            collectListIndicator.setVisibility(View.VISIBLE);
            myConfigIndicator.setVisibility(View.INVISIBLE);
            configListTab.setTextColor(getResources().getColor(R.color.dl_white));
            collectListTab.setTextColor(getResources().getColor(R.color.dl_virtual_keyboard_yellow_color));
            myConfigTab.setTextColor(getResources().getColor(R.color.dl_white));
            currentTab = 2;
        } else if (position == 2) {
            configListIndicator.setVisibility(View.INVISIBLE);
            collectListIndicator.setVisibility(View.INVISIBLE);
            myConfigIndicator.setVisibility(View.VISIBLE);
            currentTab = 1;
            configListTab.setTextColor(getResources().getColor(R.color.dl_white));
            collectListTab.setTextColor(getResources().getColor(R.color.dl_white));
            myConfigTab.setTextColor(getResources().getColor(R.color.dl_virtual_keyboard_yellow_color));
        }
    }

    public void setOnPositionClickedListener(PositionClickListener listener) {
        this.positionClickListener = listener;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Swipes and programmatic page changes both arrive here, so currentTab follows the page
        // however it changed.
        updateTabs(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int id = view.getId();
        // Touches after the fragment is detached are not handled, since the popup needs a context.
        if (getContext() == null) return false;
        switch (motionEvent.getAction()) {
            // A press on any of the four labels shows one shared popup holding that label's full
            // text at the position TextPopupWindow computes.
            case MotionEvent.ACTION_DOWN:
                if (id == R.id.dl_virtual_main_author) {// 作者
                    if (popupWindow == null) {
                        popupWindow = new TextPopupWindow(getContext(), ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    popupWindow.setText(authorTextView.getText().toString());
                    popupPosition = popupWindow.calculatePopWindowPos(authorTextView);// 计算出popup显示的位置
                    popupWindow.showAtLoacation(authorTextView, Gravity.START | Gravity.TOP, popupPosition[0], popupPosition[1]);
                } else if (id == R.id.dl_virtual_main_keyboard_name) {// 名字
                    if (popupWindow == null) {
                        popupWindow = new TextPopupWindow(getContext(), ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    popupWindow.setText(keyboardNameTextView.getText().toString());
                    popupPosition = popupWindow.calculatePopWindowPos(keyboardNameTextView);// 计算出popup显示的位置
                    popupWindow.showAtLoacation(authorTextView, Gravity.START | Gravity.TOP, popupPosition[0], popupPosition[1]);
                } else if (id == R.id.dl_virtual_main_use_count) {// 使用数
                    if (popupWindow == null) {
                        popupWindow = new TextPopupWindow(getContext(), ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    popupWindow.setText(useCountTextView.getText().toString());
                    popupPosition = popupWindow.calculatePopWindowPos(useCountTextView);// 计算出popup显示的位置
                    popupWindow.showAtLoacation(useCountTextView, Gravity.START | Gravity.TOP, popupPosition[0], popupPosition[1]);
                } else if (id == R.id.dl_virtual_main_classify) {// 分类
                    if (popupWindow == null) {
                        popupWindow = new TextPopupWindow(getContext(), ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    popupWindow.setText(classifyTextView.getText().toString());
                    popupPosition = popupWindow.calculatePopWindowPos(classifyTextView);// 计算出popup显示的位置
                    popupWindow.showAtLoacation(classifyTextView, Gravity.START | Gravity.TOP, popupPosition[0], popupPosition[1]);
                }
                break;
            // Release or cancel dismisses the popup, so it is visible only while the finger is
            // down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (id == R.id.dl_virtual_main_author) {// 作者
                    if (popupWindow != null) {
                        popupWindow.getPopupWindow().dismiss();
                    }
                } else if (id == R.id.dl_virtual_main_keyboard_name) {// 名字
                    if (popupWindow != null) {
                        popupWindow.getPopupWindow().dismiss();
                    }
                } else if (id == R.id.dl_virtual_main_use_count) {// 使用数
                    if (popupWindow != null) {
                        popupWindow.getPopupWindow().dismiss();
                    }
                } else if (id == R.id.dl_virtual_main_classify) {// 分类
                    if (popupWindow != null) {
                        popupWindow.getPopupWindow().dismiss();
                    }
                }
                break;
            default:
                break;
        }
        // Every handled touch is consumed, so these labels never get click events.
        return true;
    }

    /**
     * fragment中对应点击时的回调
     *
     * @param position
     */
    @Override
    public void doSelectedTask(int tab, int position, Object data) {
        // The selection is stored before branching so later edit, use, like and collect actions
        // see it even when this call closes the screen.
        currentTab = tab;
        selectedPosition = position;
        selectedData = data;

        if (currentTab == -1) {
            keyboardInfoLayout.setVisibility(View.INVISIBLE);
        } else if (currentTab == 0) {// 商城
            keyboardInfoLayout.setVisibility(View.INVISIBLE);
            // On the shop tab, position 0 switches to the system soft keyboard and closes;
            // position 1 opens the official keyboard fragment; other items act only when they
            // carry ClassifyData.
            if (selectedPosition == 0) {// 点击的是系统键盘，直接退出
                EventBus.getDefault().post(new KeyboardSwitchEvent("softKeyboard"));//切换系统软键盘
                exitFragment();
            } else if (selectedPosition == 1) {// 点击的是官方键盘
                setContentVisible(true);
                if (officalKeyboardFragment == null) {
                    officalKeyboardFragment = new OfficalKeyboardFragment();
                }
                // The official fragment is created once and re-shown later through showFragment.
                showFragment(officalKeyboardFragment).commit();
            } else if (selectedData instanceof ClassifyData) {//点击的是弹出分类
                // A category item opens a search filtered by its category name with no keyword.
                searchKeyboards(((ClassifyData) selectedData).getCate_name(), "");
            }
        } else if (currentTab == TAB_OFFICAL_KEYBOARD) {// 官方
            keyboardInfoLayout.setVisibility(View.INVISIBLE);
        } else {// 收藏及我的
            // Collect and mine tabs show the info panel; its text is filled only when the data is
            // a KeyboardConfigNew, otherwise it keeps the previous keyboard's text.
            keyboardInfoLayout.setVisibility(View.VISIBLE);
            if (selectedData != null && selectedData instanceof KeyboardConfigNew) {
                KeyboardConfigNew kcn = (KeyboardConfigNew) selectedData;
                keyboardNameTextView.setText(kcn.getKey_name());
                // The use count is turned into a string before formatting, for example 42 becomes
                // 42 in the dl_keyboard_use_num template.
                useCountTextView.setText(String.format(getString(R.string.dl_keyboard_use_num), kcn.getUse_num() + ""));
                authorTextView.setText(String.format(getString(R.string.dl_keyboard_author), kcn.getRealname()));
                classifyTextView.setText(String.format(getString(R.string.dl_keyboard_classify), kcn.getCate_name()));
                // Only a value of 1 counts as liked; any other value shows the unliked icon and
                // text.
                if (kcn.getIs_like() == 1) {// 已喜欢
                    loveIconImage.setImageDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_love));
                    loveTextView.setText(getString(R.string.dl_keyboard_loved));
                } else {
                    loveIconImage.setImageDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_unlove));
                    loveTextView.setText(getString(R.string.dl_keyboard_unlove));
                }
                if (kcn.getIs_collect() == 1) {// 已收藏
                    collectIconImage.setImageDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_collect));
                    collectTextView.setText(getString(R.string.dl_keyboard_collected));
                } else {
                    collectIconImage.setImageDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_uncollect));
                    collectTextView.setText(getString(R.string.dl_keyboard_uncollect));
                }
            }
        }
    }

    @Override
    public void showToast(String content) {
        ToastUtil.getInstance().show(content);
    }

    @Override
    public void collectSuccess() {
        // Runs after a collect request reported by the presenter; the cast relies on onClick
        // having sent the request only for a KeyboardConfigNew.
        KeyboardConfigNew kcn = (KeyboardConfigNew) selectedData;
        // Flips the collect flag locally, 0 to 1 or 1 to 0, without reloading from the server;
        // other values leave the object and UI unchanged.
        if (kcn.getIs_collect() == 0) {
            kcn.setIs_collect(1);
            collectTextView.setText(getString(R.string.dl_keyboard_collected));
            collectIconImage.setImageDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_collect));
        } else if (kcn.getIs_collect() == 1) {
            kcn.setIs_collect(0);
            collectTextView.setText(getString(R.string.dl_keyboard_uncollect));
            collectIconImage.setImageDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_uncollect));
        }
        // The changed object is posted on EventBus so subscribers showing the same keyboard can
        // update.
        EventBus.getDefault().post(kcn);
    }

    @Override
    public void likeSuccess() {
        KeyboardConfigNew kcn = (KeyboardConfigNew) selectedData;
        // A like also moves the like count: a keyboard with is_like 0 and zan_num 10 becomes
        // is_like 1 and zan_num 11, and unliking takes it back to 10.
        if (kcn.getIs_like() == 0) {
            kcn.setIs_like(1);
            kcn.setZan_num(kcn.getZan_num() + 1);
            loveTextView.setText(getString(R.string.dl_keyboard_loved));
            loveIconImage.setImageDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_love));
        } else if (kcn.getIs_like() == 1) {
            kcn.setIs_like(0);
            kcn.setZan_num(kcn.getZan_num() - 1);
            loveTextView.setText(getString(R.string.dl_keyboard_unlove));
            loveIconImage.setImageDrawable(getResources().getDrawable(R.mipmap.dl_keyboard_unlove));
        }
        // Posted like the collect result so lists holding this object can refresh their counts.
        EventBus.getDefault().post(kcn);
    }

    private void searchKeyboards(String classify, String keyword) {
        // Shows the content area, then reuses one CustomeKeyboardFragment for every search.
        setContentVisible(true);
        if (customKeyboardFragment == null) {
            customKeyboardFragment = CustomeKeyboardFragment.newInstance();
        }
        showFragment(customKeyboardFragment).commit();
        // Runs the commit at once so the fragment is attached before getData is called on it.
        getFragmentManager().executePendingTransactions();
        customKeyboardFragment.getData(keyword, classify, true);
    }

    /**
     * Returns an uncommitted transaction; each caller must commit it. A fragment not yet added is
     * added on top of the hidden current one, otherwise the current is hidden and the target
     * shown.
     */
    private FragmentTransaction showFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.add(R.id.dl_dialog_virtual_main_fragmentlayout, fragment);

        } else {
            ft.hide(currentFragment).show(fragment);
        }
        // Recorded even before the commit runs, so the next call hides this fragment.
        currentFragment = fragment;
        return ft;
    }

    /**
     * The pager and the fragment area swap places; hiding the content also hides the info panel
     * and back button.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            fragmentLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        } else {
            fragmentLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            backView.setVisibility(View.INVISIBLE);
            keyboardInfoLayout.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isContentVisible() {
        // False before onCreateView, when the layout is still null.
        return fragmentLayout != null && fragmentLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void exitFragment() {
        // The content area is reset before the host is asked to exit, so the pager list shows if
        // the screen is opened again.
        setContentVisible(false);
        if (positionClickListener != null) {
            positionClickListener.exit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter stops first, then open guide dialogs are closed so they do not outlive
        // this fragment.
        presenter.onDestroy();
        dismissDialogs();
    }

    /**
     * 销毁窗口
     */
    private void dismissDialogs() {
        // Each tracked dialog is dismissed only if still showing, and its field is cleared either
        // way.
        if (controlPanelTextKeyboardGuideDialog != null) {
            if (controlPanelTextKeyboardGuideDialog.isShowing()) {
                controlPanelTextKeyboardGuideDialog.dismiss();
            }
            controlPanelTextKeyboardGuideDialog = null;
        }

        if (controlPanelShowTextKeyboardGuideDialog != null) {
            if (controlPanelShowTextKeyboardGuideDialog.isShowing()) {
                controlPanelShowTextKeyboardGuideDialog.dismiss();
            }
            controlPanelShowTextKeyboardGuideDialog = null;
        }

        if (showTextKeyboardGuideDialog != null) {
            if (showTextKeyboardGuideDialog.isShowing()) {
                showTextKeyboardGuideDialog.dismiss();
            }
            showTextKeyboardGuideDialog = null;
        }

        if (officeKeyboardGuideDialog != null) {
            if (officeKeyboardGuideDialog.isShowing()) {
                officeKeyboardGuideDialog.dismiss();
            }
            officeKeyboardGuideDialog = null;
        }

        if (customKeyboardGuideDialog != null) {
            if (customKeyboardGuideDialog.isShowing()) {
                customKeyboardGuideDialog.dismiss();
            }
            customKeyboardGuideDialog = null;
        }
    }


    /**
     * 设置虚拟按键位置点击监听器
     */
    public interface PositionClickListener {


        /**
         * 点击某一项
         */
        void onClicked(Object data, int position, int tab, int count);


        /**
         * 自定义虚拟按键点击
         */
        void onCreateCustom();


        /**
         * 按下退出键
         */
        void exit();
    }
}
