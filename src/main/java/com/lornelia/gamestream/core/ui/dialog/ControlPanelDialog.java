/*
 * Shows a game-stream control panel as a dialog fragment with two tabs, one for auxiliary
 * functions and one for usage figures, and passes each tap on to an OnControlPanelOperateListener.
 * onCreateDialog builds and caches the Dialog once, then calls findViews and bindListeners, which
 * reads the session keys from the arguments and may start the keyboard guide. onStart shrinks the
 * window on all-screen devices, onResume refreshes icons and asks SiteApi for the discount tip,
 * and checking the usage tab sends a second request whose reply fills the usage views. onPause
 * cancels both requests and closes the guide dialogs. Preference flags read through SPController
 * and the static GameStreamActivity.mouseCaptured decide which rows and icons appear.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.FixedDialogFragment;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnGetSessionUserInfoListener;
import com.lornelia.gamestream.core.io.sessionapp.SessionUserInfoRes;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.gamestream.core.utils.GSLog;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.VirtualKeyboardUtils;

/**
 * Serves as the checked-change listener for both tab radio buttons, so onCheckedChanged tells them
 * apart by view id.
 */
public class ControlPanelDialog extends FixedDialogFragment implements CompoundButton.OnCheckedChangeListener {

    private ImageView exitIcon;
    private ImageView screenCutIcon;
    private ImageView screenKeyboardIcon;
    private ImageView cseCombinationKeyIcon;
    private ImageView atCombinationKeyIcon;
    private RadioButton auxiliaryFunctionRadio;
    private RadioButton useSituationRadio;
    private LinearLayout auxiliaryFuncLayout;
    private LinearLayout userSituationLayout;
    private LinearLayout loadingLayout;
    private LinearLayout consumedLayout;
    private ImageView closeIcon;
    private TextView onlineTimeTitle;
    private TextView onlineTimeValue;
    private TextView consumedValue;
    private TextView consumedIntegralValue;
    private TextView consumedIntegral;
    private TextView cloudBeansBalanceTitle;
    private TextView cloudBeansBalanceValue;
    private TextView rechargeButton;
    private TextView paymentCurrency;
    private LinearLayout hungUpLayout;
    private LinearLayout systemResetLayout;
    private LinearLayout qualityLayout;
    private LinearLayout restartLayout;
    private LinearLayout exitUseLayout;
    private LinearLayout stretchVideoLayout;
    private ImageView stretchVideoIcon;
    private TextView stretchVideoText;

    private LinearLayout modeSwitchLayout;
    private ImageView modeSwitchIcon;
    private LinearLayout leaveDesktopLayout;
    private LinearLayout mouseSpeedLayout;

    //是否处于正在显示状态
    private boolean panelShowing;

    /**
     * Every forward checks this for null, so taps made before a listener is set do nothing, and
     * the stretch toggle then leaves its preference unchanged too.
     */
    private OnControlPanelOperateListener operateListener;

    //控制面板dialog
    private Dialog controlDialog;
    //遥控器2D/3D切换Dialog
    private SwitchMouseModeDialog mouseModeDialog;

    private ImageView discountPeriodTipIcon;
    /**
     * Set only by updateDiscountTip when the time-slot status is 1, and passed as is to
     * onClickedDiscountPeriodTip; it stays null until such a reply arrives.
     */
    private String discountPeriodMsg;
    private ImageView buyKeyboardIcon;
    private LinearLayout showGuideLayout;

    //各类引导弹窗
    private QuitSessionGuideDialog controlGuideDialog;
    private ControlPanelVirtualKeyboardGuideDialog controlVirtualKeyboardGuideDialog;
    private ControlPanelTextKeyboardGuideDialog controlTextKeyboardGuideDialog;
    private ControlPanelShowTextKeyboardGuideDialog controlShowTextKeyboardGuideDialog;
    private CustomKeyboardGuideDialog controlCustomKeyboardGuideDialog;
    //面板键盘引导框
    private PanelKeyboardGuideDialog panelKeyboardGuideDialog;

    /**
     * Read from the fragment arguments in bindListeners and passed unchanged into both
     * getSessionUserInfo calls.
     */
    private String sessionCid;
    private String sessionCtype;
    private String sessionTourists;
    private boolean sdkMode;

    /**
     * Both listeners are built again on every requestUserInfo and set to null in onPause. Their
     * toString values serve as the tags for cancelling requests.
     */
    private OnGetSessionUserInfoListener userInfoListener;
    private OnGetSessionUserInfoListener touristInfoListener;

    /**
     * Taken from system resources, so it gives the whole display size, not this window's, and it
     * is read once when the fragment is constructed.
     */
    private DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    private boolean mNeedStretch; //是否需要拉伸画面，false为不需要，true为需要。
    //虚拟按键
    private int screenHeight;
    /**
     * Set in onStart only on all-screen devices. Elsewhere both stay 0, which turns off the
     * half-bar offset in checkGuide's layout callback.
     */
    private int navigationBarHeight;
    private int layoutHeightDelta;
    /**
     * Filled in the first global-layout callback. A non-null keyboardIconLocation means the
     * measurement is done, so later checkGuide calls show the guide at once.
     */
    private int[] exitIconLocation;
    private int[] keyboardIconLocation;

    /**
     * Callers must use this or set arguments themselves, because bindListeners calls
     * getArguments() without a null check.
     */
    public static ControlPanelDialog newInstance(Bundle bundle) {
        ControlPanelDialog dialog = new ControlPanelDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The Dialog is cached in controlDialog, so a repeat call returns the same instance with its
     * views and listeners already in place. mNeedStretch is worked out first because bindListeners
     * reads it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (controlDialog == null) {
            Rect frame = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            float width = (float) frame.width();
            float height = (float) frame.height();
            // Exact float comparison of the aspect ratio. A 1920x1080 display gives 1.7777778 and
            // hides the stretch row, while 2340x1080 gives about 2.17 and shows it. Portrait
            // metrics such as 1080x1920 give 0.5625 and also show it.
            mNeedStretch = width * 1.0f / height != 1.7777778f;
            GSLog.info("ControlPanelDialog mNeedStretch = " + mNeedStretch);
            controlDialog = new Dialog(getActivity());
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dl_dialog_control_panel, null);
            // Window features must be requested before setContentView, which runs below.
            controlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (controlDialog.getWindow() != null) {
                controlDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams wlp = controlDialog.getWindow().getAttributes();
                // Applies the panel's enter and exit animation style to this window only.
                wlp.windowAnimations = R.style.dl_style_game_stream_control_panel;
                controlDialog.getWindow().setAttributes(wlp);
            }
            // findViews fills the fields that bindListeners then configures, so this order is
            // required.
            findViews(rootView);
            bindListeners();
            controlDialog.setContentView(rootView);
            // Outside taps do not close the panel. It closes through the close icon, the mode
            // switch row, or the host.
            controlDialog.setCanceledOnTouchOutside(false);
        }
        return controlDialog;
    }

    @Override
    public void onStart() {
        // Runs after the Dialog is built, so controlDialog is non-null when it is dereferenced
        // below.
        super.onStart();
        //设置控制面板大小
        if (VirtualKeyboardUtils.isAllScreenDevice(controlDialog.getContext())) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    screenHeight = getScreenHeight(getActivity());
                    navigationBarHeight = getNavigationBarHeight(getActivity());
                    layoutHeightDelta = screenHeight - navigationBarHeight;
                    // -1 is MATCH_PARENT for the width. The height becomes the screen height minus
                    // the navigation bar, for example 2340 - 126 = 2214 px, and falls back to
                    // MATCH_PARENT when the difference is 0.
                    window.setLayout(-1, layoutHeightDelta == 0 ? -1 : layoutHeightDelta);
                }
            }
        }
    }

    /**
     * 找到控制面板的所有控件
     */
    private void findViews(View rootView) {
        // Every field assigned here is used without null checks later, so each id must exist in
        // dl_dialog_control_panel.
        exitIcon = rootView.findViewById(R.id.iv_exit_icon);
        screenCutIcon = rootView.findViewById(R.id.iv_screen_cut);
        screenKeyboardIcon = rootView.findViewById(R.id.iv_screen_keyboard);
        cseCombinationKeyIcon = rootView.findViewById(R.id.iv_cse_combination_key);
        atCombinationKeyIcon = rootView.findViewById(R.id.iv_at_combination_key);

        auxiliaryFuncLayout = rootView.findViewById(R.id.ll_auxiliary_func);
        userSituationLayout = rootView.findViewById(R.id.ll_user_situtation);

        modeSwitchLayout = rootView.findViewById(R.id.ll_2d_3d_mode_switch);
        leaveDesktopLayout = rootView.findViewById(R.id.ll_leave_desktop);
        mouseSpeedLayout = rootView.findViewById(R.id.ll_mouse_speed);
        modeSwitchIcon = rootView.findViewById(R.id.iv_2d_3d_mode_switch);

        auxiliaryFunctionRadio = rootView.findViewById(R.id.rbtn_auxiliary_function);
        useSituationRadio = rootView.findViewById(R.id.rbtn_use_situation);
        loadingLayout = rootView.findViewById(R.id.ll_loading_user_situation);
        consumedLayout = rootView.findViewById(R.id.ll_has_consumed);
        closeIcon = rootView.findViewById(R.id.iv_close_control_panel);
        onlineTimeTitle = rootView.findViewById(R.id.tv_online_time_title);
        onlineTimeValue = rootView.findViewById(R.id.tv_online_time_value);
        consumedValue = rootView.findViewById(R.id.tv_has_been_consumed_value);
        consumedIntegralValue = rootView.findViewById(R.id.tv_has_been_consumed_integral_value);
        consumedIntegral = rootView.findViewById(R.id.tv_has_been_consumed_integral);
        cloudBeansBalanceTitle = rootView.findViewById(R.id.tv_cloud_beans_balance);
        cloudBeansBalanceValue = rootView.findViewById(R.id.tv_cloud_beans_balance_value);
        rechargeButton = rootView.findViewById(R.id.tv_recharge);
        paymentCurrency = rootView.findViewById(R.id.tv_payment_currency);

        hungUpLayout = rootView.findViewById(R.id.ll_hung_up);
        systemResetLayout = rootView.findViewById(R.id.ll_system_reset);
        qualityLayout = rootView.findViewById(R.id.ll_quality);
        restartLayout = rootView.findViewById(R.id.ll_restart);
        exitUseLayout = rootView.findViewById(R.id.ll_exit_use);
        stretchVideoLayout = rootView.findViewById(R.id.ll_stretch_video);
        stretchVideoIcon = rootView.findViewById(R.id.iv_stretvh_video);
        stretchVideoText = rootView.findViewById(R.id.tv_stretch_video);
        discountPeriodTipIcon = rootView.findViewById(R.id.iv_discount_peroid_tip);


        //购买键盘和展示引导键盘
        buyKeyboardIcon = rootView.findViewById(R.id.iv_buy_keyboard);
        showGuideLayout = rootView.findViewById(R.id.ll_show_guide_dialog);
    }

    /**
     * The preference key is spelled exactly as the stretch click handler writes it. When on, the
     * icon uses the same selected background as the 3D mouse mode icon, and when off the same one
     * as system reset.
     */
    private void refreshStretchVideoState() {
        boolean stretch = SPController.getInstance().getBooleanValue("key_enabel_stretch_video", false);
        stretchVideoIcon.setImageResource(stretch ? R.drawable.dl_ic_display_fuscreen_on : R.drawable.dl_ic_display_fuscreen_off);
        stretchVideoIcon.setBackgroundResource(stretch ? R.drawable.dl_sel_mouse_3d_mode : R.drawable.dl_sel_system_reset);
        stretchVideoText.setText(R.string.dl_display_fullscreen);
    }

    private void bindListeners() {
        // In SDK mode the screen-cut icon is shown. The buy-keyboard icon is set GONE in both
        // branches.
        sdkMode = SPController.getInstance().getBooleanValue("key_is_sdk", false);
        if (sdkMode) {
            screenCutIcon.setVisibility(View.VISIBLE);
            buyKeyboardIcon.setVisibility(View.GONE);
        } else {
            //显示普通的控制面板模式
            screenCutIcon.setVisibility(View.GONE);
            buyKeyboardIcon.setVisibility(View.GONE);
        }
        // The stretch row appears only when the aspect check in onCreateDialog found a mismatch,
        // and its icon is refreshed only then.
        stretchVideoLayout.setVisibility(mNeedStretch ? View.VISIBLE : View.GONE);
        if (mNeedStretch) {
            refreshStretchVideoState();
        }

        // The leave-desktop row is shown only when the TV device-type preference is true.
        leaveDesktopLayout.setVisibility(SPController.getInstance().getBooleanValue("key_device_type_tv", false) ? View.VISIBLE : View.GONE);
        // Reflects the mouse-capture state as it is when the dialog is built. requestUserInfo sets
        // it again on each resume.
        modeSwitchIcon.setImageResource(GameStreamActivity.mouseCaptured ? R.drawable.dl_mouse_3d_mode : R.drawable.dl_mouse_2d_mode);
        modeSwitchIcon.setBackgroundResource(GameStreamActivity.mouseCaptured ? R.drawable.dl_sel_mouse_3d_mode : R.drawable.dl_sel_system_reset);
        closeIcon.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
            }
        });
        // This row and the others below pass their tap to operateListener through
        // OnNoDoubleClickListener and do nothing when no listener is set.
        rechargeButton.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedReCharge();
                }
            }
        });
        hungUpLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedHungUp();
                }
            }
        });
        systemResetLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onCLickedSystemReset();
                }
            }
        });
        qualityLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedQuality();
                }
            }
        });
        restartLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedRestart();
                }
            }
        });
        exitUseLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onCLickedExitUse();
                }
            }
        });
        stretchVideoLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    // Flips the stored flag before refreshing, so the icon shows the new state.
                    // The listener gets that new value, for example false→true passes true.
                    boolean stretch = SPController.getInstance().getBooleanValue("key_enabel_stretch_video", false);
                    SPController.getInstance().setBooleanValue("key_enabel_stretch_video", !stretch);
                    refreshStretchVideoState();
                    operateListener.onClickedStretchVideo(!stretch);
                }
            }
        });
        modeSwitchLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The mouse-mode dialog is created once and reused. Its callback forwards the
                // chosen mode to operateListener at the time of the callback.
                if (mouseModeDialog == null) {
                    mouseModeDialog = new SwitchMouseModeDialog(getActivity(), new SwitchMouseModeDialog.OnSwitchMouseModeListener() {
                        @Override
                        public void onSwicthMouseMode(boolean isMouse3DMode) {
                            if (operateListener != null) {
                                operateListener.onClickedMouseMode(isMouse3DMode);
                            }
                        }
                    });
                }
                // The panel is removed first, allowing state loss, and then the mode dialog
                // appears in its place.
                ControlPanelDialog.this.dismissAllowingStateLoss();
                mouseModeDialog.showSwitchMouseModeDialog();
            }
        });
        leaveDesktopLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedLeaveDesktop();
                }
            }
        });
        mouseSpeedLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedMouseSpeed();
                }
            }
        });
        // Both radios share onCheckedChanged, which swaps the tab layouts and starts the usage
        // request.
        auxiliaryFunctionRadio.setOnCheckedChangeListener(this);
        useSituationRadio.setOnCheckedChangeListener(this);
        screenCutIcon.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedScreenCut();
                }
            }
        });
        atCombinationKeyIcon.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedAtCombinationKey();
                }
            }
        });
        cseCombinationKeyIcon.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedCseCombinationKey();
                }
            }
        });
        screenKeyboardIcon.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedGameKeyboard();
                }
            }
        });
        discountPeriodTipIcon.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedDiscountPeriodTip(discountPeriodMsg);
                }
            }
        });
        //打开购买键盘页
        buyKeyboardIcon.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedBuyKeyboard();
                }
            }
        });
        //打开按键引导界面
        showGuideLayout.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (operateListener != null) {
                    operateListener.onClickedShowGuide();
                }
            }
        });
        // The discount tip stays disabled until a reply with time-slot status 1 reaches
        // updateDiscountTip.
        discountPeriodTipIcon.setEnabled(false);
        // Missing keys give null strings, which go into the requests unchanged.
        sessionCid = getArguments().getString("com.lornelia.gamestream.KEY_SESSION_CID");
        sessionCtype = getArguments().getString("com.lornelia.gamestream.KEY_SESSION_CTYPE");
        sessionTourists = getArguments().getString("com.lornelia.gamestream.KEY_SESSION_TOURISTS");
        // Called here so the guide can first appear as soon as the views exist.
        checkGuide();
    }

    /**
     * Called from every onResume. It redraws the icons, which may have changed while the panel was
     * hidden, and resets the tabs to auxiliary functions. It then builds fresh listeners and sends
     * only the tourist request; the usage request waits for the usage tab.
     */
    private void requestUserInfo() {
        refreshStretchVideoState();
        modeSwitchIcon.setImageResource(GameStreamActivity.mouseCaptured ? R.drawable.dl_mouse_3d_mode : R.drawable.dl_mouse_2d_mode);
        modeSwitchIcon.setBackgroundResource(GameStreamActivity.mouseCaptured ? R.drawable.dl_sel_mouse_3d_mode : R.drawable.dl_sel_system_reset);
        // Checked-tab text is 1.2 times px25, truncated to int. If px25 is 25 px, the text becomes
        // 30 px, the same value onCheckedChanged uses.
        auxiliaryFunctionRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimension(R.dimen.px25) * 1.2));
        auxiliaryFunctionRadio.setChecked(true);
        loadingLayout.setVisibility(View.GONE);
        // Handles the usage-tab request started in onCheckedChanged.
        userInfoListener = new OnGetSessionUserInfoListener() {
            @Override
            public void onGetSessionUserInfoSuccess(SessionUserInfoRes data) {
                // Allows tab switching again, since it was disabled while the request was pending.
                auxiliaryFunctionRadio.setEnabled(true);
                loadingLayout.setVisibility(View.GONE);
                userSituationLayout.setVisibility(View.VISIBLE);
                // The figures are filled only when the reply is successful and includes online
                // time; any other reply shows the server-busy toast.
                if (data != null && data.isSuccess() && data.getData() != null && data.getData().getOnlinetime() != null) {
                    setTextOrHide(onlineTimeTitle, data.getData().getOnlinetime().getTitle());
                    setTextOrHide(onlineTimeValue, data.getData().getOnlinetime().getValue());
                    setOnlineTimeHighlight(data.getData().getOnlinetime().getTime_slot_in() == 1);
                    updateDiscountTip(data);
                    // An isShowUsedMoney value of 0 hides the consumed block; any other value
                    // shows it.
                    consumedLayout.setVisibility(data.getData().getIsShowUsedMoney() == 0 ? View.GONE : View.VISIBLE);

                    boolean isInternalRechage = SPController.getInstance().getBooleanValue("key_whether_internal_recharge", true);
                    // Without internal recharge, amounts are scaled by the stored ratio, which
                    // defaults to 1. For example, usedMoney 5 with ratio 10 shows "50".
                    int conversionRatio = SPController.getInstance().getIntValue("key_sdk_payment_conversion_ratio", 1);
                    if (isInternalRechage) {
                        setTextOrHide(consumedValue, "" + data.getData().getUsedMoney());
                    } else {
                        setTextOrHide(consumedValue, "" + (data.getData().getUsedMoney() * conversionRatio));
                    }
                    //已消耗的积分
                    if (data.getData().getUsedIntegral() == 0) {
                        consumedIntegralValue.setVisibility(View.GONE);
                        consumedIntegral.setVisibility(View.GONE);
                    } else {
                        consumedIntegralValue.setVisibility(View.VISIBLE);
                        consumedIntegral.setVisibility(View.VISIBLE);
                        if (isInternalRechage) {
                            consumedIntegralValue.setText(String.valueOf(data.getData().getUsedIntegral()));
                        } else {
                            consumedIntegralValue.setText(String.valueOf(data.getData().getUsedIntegral()*conversionRatio));
                        }
                    }
                    if (isInternalRechage) {
                        rechargeButton.setVisibility(View.VISIBLE);
                        cloudBeansBalanceTitle.setVisibility(View.VISIBLE);
                        // A null balance is written back into the reply as "0", so the label shows
                        // "0" followed by the cloud-beans unit.
                        if (data.getData().getYundouAmount() == null) {
                            data.getData().setYundouAmount("0");
                        }
                        setTextOrHide(cloudBeansBalanceValue, data.getData().getYundouAmount() + getString(R.string.dl_cloud_beans));
                        paymentCurrency.setText(getString(R.string.dl_cloud_beans));
                    } else {
                        // External payment shows the currency name stored in preferences, which
                        // defaults to empty, and hides both the recharge button and the balance.
                        paymentCurrency.setText(SPController.getInstance().getString("key_sdk_payment_currency", ""));
                        rechargeButton.setVisibility(View.GONE);
                        cloudBeansBalanceTitle.setVisibility(View.GONE);
                        cloudBeansBalanceValue.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.getInstance().show(getString(R.string.dl_the_server_is_busy));
                }
            }

            @Override
            public void onGetSessionUserInfoFailed(DLFailLog error) {
                // The loading view is hidden and tabs re-enabled, but the usage layout stays
                // hidden.
                auxiliaryFunctionRadio.setEnabled(true);
                ToastUtil.getInstance().show(getActivity().getString(R.string.dl_exception_msg_net_error));
                loadingLayout.setVisibility(View.GONE);
            }
        };

        // Used for the onResume request and only refreshes the discount tip. Unlike the usage
        // listener, it does not check isSuccess.
        touristInfoListener = new OnGetSessionUserInfoListener() {
            @Override
            public void onGetSessionUserInfoSuccess(SessionUserInfoRes data) {
                if (data != null && data.getData() != null && data.getData().getOnlinetime() != null) {
                    //刷新优惠时段提示
                    updateDiscountTip(data);
                } else {
                    ToastUtil.getInstance().show(getResources().getString(R.string.dl_the_server_is_busy));
                }
            }

            @Override
            public void onGetSessionUserInfoFailed(DLFailLog error) {
                // A network-error toast is shown only when resources are available.
                if (getResources() != null) {
                    ToastUtil.getInstance().show(getResources().getString(R.string.dl_exception_msg_net_error));
                }
            }
        };

        // Sends the app version code as a string together with the session id, type and tourist
        // values.
        SiteApi.getInstance().getSessionUserInfo(String.valueOf(AppInfo.getVersionCode()), sessionCid, sessionCtype, sessionTourists, touristInfoListener);
    }

    /**
     * Returns the quality row, which is null until onCreateDialog has run findViews.
     */
    public View getQualityView() {
        return qualityLayout;
    }

    public void show(Activity activity) {
        // The flag stops a second show with the same tag while the panel is up. onPause clears it.
        if (!panelShowing) {
            panelShowing = true;
            show(activity.getFragmentManager(), "ControlPanelDialog");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is made on each resume, so tip and icons are current every time the panel
        // returns.
        requestUserInfo();
    }

    /**
     * 检查是否需要显示键盘引导
     */
    private void checkGuide() {
        // If the office-keyboard guide flag is false, the virtual-keyboard flag is forced false,
        // and the next check then shows the guide.
        if (!SPController.getInstance().getBooleanValue("key_guide_office_keyboard_view", false)) {
            SPController.getInstance().setBooleanValue("key_guide_virtual_keyboard_view", false);
        }
        if (!SPController.getInstance().getBooleanValue("key_guide_virtual_keyboard_view", false)) {
            if (keyboardIconLocation == null) {
                // Icon positions are zero until layout has run, so the guide waits for the first
                // global-layout pass before measuring.
                exitIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        exitIconLocation = new int[2];
                        keyboardIconLocation = new int[2];
                        // All-screen devices use window coordinates, because onStart shortened the
                        // window. Other devices use screen coordinates.
                        if (controlDialog != null && VirtualKeyboardUtils.isAllScreenDevice(controlDialog.getContext())) {
                            exitIcon.getLocationInWindow(exitIconLocation);
                            screenKeyboardIcon.getLocationInWindow(keyboardIconLocation);

                            if (layoutHeightDelta != 0) {
                                // The shortened window sits half a bar's height lower, so the y
                                // values are shifted by half the bar. For example, a 126 px bar
                                // adds 63.
                                exitIconLocation[1] = exitIconLocation[1] + navigationBarHeight / 2;
                                keyboardIconLocation[1] = keyboardIconLocation[1] + navigationBarHeight / 2;
                            }

                        } else {
                            exitIcon.getLocationOnScreen(exitIconLocation);
                            screenKeyboardIcon.getLocationOnScreen(keyboardIconLocation);
                        }

                        // The listener is removed on API 16 and up, so the guide is triggered only
                        // once. Below that it stays registered.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            exitIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        showKeyboardGuide();
                    }
                });
            } else {
                showKeyboardGuide();
            }
        }
    }

    private void showKeyboardGuide() {
        // 重置各键盘引导的标记
        SPController.getInstance().setBooleanValue("key_guide_virtual_keyboard_view", false);
        SPController.getInstance().setBooleanValue("key_guide_text_keyboard_view", false);
        SPController.getInstance().setBooleanValue("key_guide_show_text_keyboard_view", false);
        SPController.getInstance().setBooleanValue("key_guide_office_keyboard_view", false);
        // The panel-keyboard guide is used when the stored key_is_zswk flag is true; otherwise the
        // hand-drawn virtual keyboard guide is used.
        if (SPController.getInstance().getBooleanValue("key_is_zswk", false)) {
            showPanelKeyboardGuide();
        } else {
            showVirtualKeyboardGuide();
        }
    }

    /**
     * 手绘虚拟键盘引导
     */
    private void showVirtualKeyboardGuide() {
        // Built lazily with the measured keyboard icon position, which must already be set by
        // checkGuide.
        if (controlVirtualKeyboardGuideDialog == null) {
            controlVirtualKeyboardGuideDialog = new ControlPanelVirtualKeyboardGuideDialog(getActivity(),
                    keyboardIconLocation,
                    new ControlPanelVirtualKeyboardGuideDialog.VirtualKeyboardListener() {
                        @Override
                        public void onClickedGuideVirtualKeyboardClicked() {
                            //手绘虚拟键盘引导
                            screenKeyboardIcon.performClick();
                            // Tapping the guide clicks the real keyboard icon, which forwards
                            // onClickedGameKeyboard. It then drops the reference, so the next call
                            // builds a new guide.
                            controlVirtualKeyboardGuideDialog = null;
                        }
                    });
        }
        // The isShowing check avoids showing the same guide twice when checkGuide runs again.
        if (!controlVirtualKeyboardGuideDialog.isShowing()) {
            controlVirtualKeyboardGuideDialog.show();
        }
    }

    private void showPanelKeyboardGuide() {
        // Follows the same lazy pattern as the virtual guide, with the same icon position and the
        // same click forwarding.
        if (panelKeyboardGuideDialog == null) {
            panelKeyboardGuideDialog = new PanelKeyboardGuideDialog(getActivity(), keyboardIconLocation, new PanelKeyboardGuideDialog.PanelKeyboardListener() {
                @Override
                public void onPanelKeyboardClicked(View view) {
                    screenKeyboardIcon.performClick();
                    panelKeyboardGuideDialog = null;
                }
            });
        }
        if (!panelKeyboardGuideDialog.isShowing()) {
            panelKeyboardGuideDialog.show();
        }
    }

    /**
     * 设置在线时长的高亮
     */
    private void setOnlineTimeHighlight(boolean isHighlight) {
        // When highlighted, title and value are both px40 in greenyellow. Otherwise the title
        // drops to px30 black and the value keeps px40 in dark gray.
        if (isHighlight) {
            onlineTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
            onlineTimeTitle.setTextColor(getResources().getColor(R.color.dl_greenyellow));
            onlineTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
            onlineTimeValue.setTextColor(getResources().getColor(R.color.dl_greenyellow));
        } else {
            onlineTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px30));
            onlineTimeTitle.setTextColor(getResources().getColor(R.color.dl_common_text_black));
            onlineTimeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
            onlineTimeValue.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * @param data 接口获取返回的数据
     */
    private void updateDiscountTip(SessionUserInfoRes data) {
        // The tip is hidden, keeping its space, when there are no discount slots or the session is
        // already in one. Status 1 shows it and stores the message. Any other status leaves the
        // icon as it was.
        if (data.getData().getTimeSlotStatus() == 0 || data.getData().getOnlinetime().getTime_slot_in() == 1) {
            //不显示优惠时段提示
            discountPeriodTipIcon.setEnabled(false);
            discountPeriodTipIcon.setVisibility(View.INVISIBLE);
        } else if (data.getData().getTimeSlotStatus() == 1) {
            //有优惠时段
            discountPeriodTipIcon.setEnabled(true);
            discountPeriodTipIcon.setVisibility(View.VISIBLE);
            discountPeriodMsg = data.getData().getTimeSlotMsg();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (userInfoListener != null) {
            // Pending requests are cancelled by the listener's toString tag, and the listeners are
            // dropped so late replies have nothing to update. onResume builds them again.
            SiteApi.getInstance().cancelRequestByTag(userInfoListener.toString());
            userInfoListener = null;
        }
        if (touristInfoListener != null) {
            SiteApi.getInstance().cancelRequestByTag(touristInfoListener.toString());
            touristInfoListener = null;
        }
        // Cleared here so show(Activity) can add the fragment again after it is paused or removed.
        panelShowing = false;

        // panelKeyboardGuideDialog is not included in this cleanup; it is closed at destroy.
        dismissGuideDialogs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The panel-keyboard guide is closed only here, so it can stay open across a pause.
        if (panelKeyboardGuideDialog != null) {
            if (panelKeyboardGuideDialog.isShowing()) {
                panelKeyboardGuideDialog.dismiss();
            }
            panelKeyboardGuideDialog = null;
        }
    }

    /**
     * 关闭所有引导弹窗
     */
    private void dismissGuideDialogs() {
        // Each guide is closed if it is showing and then set to null, so a later show builds it
        // fresh.
        if (controlGuideDialog != null) {
            if (controlGuideDialog.isShowing()) {
                controlGuideDialog.dismiss();
            }
            controlGuideDialog = null;
        }

        //手绘虚拟键盘
        if (controlVirtualKeyboardGuideDialog != null) {
            if (controlVirtualKeyboardGuideDialog.isShowing()) {
                controlVirtualKeyboardGuideDialog.dismiss();
            }
            controlVirtualKeyboardGuideDialog = null;
        }

        if (controlTextKeyboardGuideDialog != null) {
            if (controlTextKeyboardGuideDialog.isShowing()) {
                controlTextKeyboardGuideDialog.dismiss();
            }
            controlTextKeyboardGuideDialog = null;
        }

        if (controlCustomKeyboardGuideDialog != null) {
            if (controlCustomKeyboardGuideDialog.isShowing()) {
                controlCustomKeyboardGuideDialog.dismiss();
            }
            controlCustomKeyboardGuideDialog = null;
        }
        if (controlShowTextKeyboardGuideDialog != null) {
            if (controlShowTextKeyboardGuideDialog.isShowing()) {
                controlShowTextKeyboardGuideDialog.dismiss();
            }
            controlShowTextKeyboardGuideDialog = null;
        }
    }

    /**
     * Reports the fragment's own flag, which is set in show(Activity) and cleared in onPause, not
     * the Dialog's window state.
     */
    public boolean isShowing() {
        return panelShowing;
    }

    /**
     * Can be called before or after the panel is shown, because each click reads the field when it
     * happens.
     */
    public void setOnControlPanelOperateListener(OnControlPanelOperateListener listener) {
        operateListener = listener;
    }

    private void setTextOrHide(TextView textView, String text) {
        // Null or empty text hides the view entirely, so the layout collapses instead of showing a
        // blank label.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checked tab gets text 1.2 times larger, for example 25 px becomes 30 px, and the
        // unchecked tab goes back to px25.
        if (isChecked) {
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimension(R.dimen.px25) * 1.2));
        } else {
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.px25));
        }

        if (isChecked) {
            // Only the newly checked button acts, so each tab switch runs this branch once rather
            // than twice.
            if (buttonView.getId() == R.id.rbtn_use_situation) {
                auxiliaryFuncLayout.setVisibility(View.GONE);
                // The request uses the listener built in the latest requestUserInfo. The auxiliary
                // tab is then disabled until a success or failure callback enables it again.
                SiteApi.getInstance().getSessionUserInfo(String.valueOf(AppInfo.getVersionCode()), sessionCid, sessionCtype, sessionTourists, userInfoListener);
                loadingLayout.setVisibility(View.VISIBLE);
                auxiliaryFunctionRadio.setEnabled(false);
            } else {
                // Returning to the auxiliary tab hides the usage layout but does not cancel a
                // pending usage request.
                auxiliaryFuncLayout.setVisibility(View.VISIBLE);
                userSituationLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        // Guide dialogs are separate windows, so they are closed explicitly after the panel is
        // dismissed.
        super.dismiss();
        dismissGuideDialogs();
    }

    /**
     * 控制面板操作事件监听
     */
    public interface OnControlPanelOperateListener {
        /**
         * 已点击充值按钮
         */
        void onClickedReCharge();

        /**
         * 已点击挂起按钮
         */
        void onClickedHungUp();

        /**
         * 已点击系统重置按钮
         */
        void onCLickedSystemReset();

        /**
         * 已点击退出使用按钮
         */
        void onCLickedExitUse();

        /**
         * 已点击重启按钮
         */
        void onClickedRestart();

        /**
         * 已点击画质设置按钮
         */
        void onClickedQuality();

        /**
         * 已点击截屏按钮
         */
        void onClickedScreenCut();

        /**
         * alt+tab组合键
         */
        void onClickedAtCombinationKey();

        /**
         * ctrl+shift+esc组合键
         */
        void onClickedCseCombinationKey();

        /**
         * 游戏键盘按钮
         */
        void onClickedGameKeyboard();

        /**
         * 已点击优惠时段提醒
         *
         * @param discountPeriodMsg 优惠时段提示信息
         */
        void onClickedDiscountPeriodTip(String discountPeriodMsg);


        /**
         * 拉伸画面按钮点击事件
         *
         * @param stretch 是否拉伸画面
         */
        void onClickedStretchVideo(boolean stretch);

        /**
         * 切换2D/3D模式
         *
         * @param isMouse3DMode 是否是3D模式
         */
        void onClickedMouseMode(boolean isMouse3DMode);

        /**
         * 鼠标模式
         */
        void onClickedIsMouseMode();

        /**
         * 离开桌面
         */
        void onClickedLeaveDesktop();

        /**
         * 鼠标速度设置
         */
        void onClickedMouseSpeed();

        /**
         * 软键盘的显示
         *
         * @param keyboard 是否显示软键盘
         */
        void onClickedSoftKeyboard(boolean keyboard);

        /**
         * 打开购买键盘页面
         */
        void onClickedBuyKeyboard();

        /**
         * 打开按键引导页面
         */
        void onClickedShowGuide();
    }
}
