/*
 * Shows a dialog for choosing the idle time-off setting, either one of four fixed options or a
 * custom minute count taken from a scroll picker. Each resume shows the loading view and asks
 * SiteApi for the current setting, and the reply's type (0 to 4) checks the matching radio button.
 * The OK button sends the chosen index, and for the custom option the picker's minutes, back
 * through setTimeOff. The isShowing flag gates every network callback so that replies arriving
 * after a pause or dismiss leave the views alone. Pause and dismiss also cancel both requests,
 * using each listener's string form as the tag.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.dialog.FixedDialogFragment;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.util.ShapeUtils;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnGetTimeOffListener;
import com.lornelia.gamestream.core.api.listener.OnSetTimeOffListener;
import com.lornelia.gamestream.core.io.sessionapp.GetTimeOffRes;
import com.lornelia.gamestream.core.io.sessionapp.SetTimeOffRes;
import com.lornelia.gamestream.core.utils.CommonUtils;
import com.lornelia.gamestream.core.utils.ToastUtil;
import com.lornelia.gamestream.core.widget.NumberScrollPickerView;

public class HungUpTimeDialog extends FixedDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set true by showHungUpTimeDialog and onResume, and false by onPause and dismiss; it blocks a
     * second show and keeps late callbacks from touching views.
     */
    private boolean isShowing = false;

    private LinearLayout loadingView;

    private RadioGroup optionGroup;

    private RadioButton minutes15Button;
    private RadioButton minutes30Button;
    private RadioButton minutes45Button;
    private RadioButton minutes60Button;
    private RadioButton customButton;

    private TextView cancelButton;
    private TextView okButton;

    /**
     * 0 to 3 stand for the fixed options and 4 for custom; the value is sent as the type string,
     * and it stays 0 until some button is checked.
     */
    private int selectedIndex;

    /**
     * Records that the custom button has been checked once; only later checks open the picker from
     * onCheckedChanged.
     */
    private boolean customPicked;

    private NumberScrollPickerView minutePicker;

    private String userId;

    private String deviceId;
   /**
    * Becomes true only once the picker has been started, and OK sends custom minutes only after
    * that.
    */
   private boolean customTimeSet ;

    private OnGetTimeOffListener getTimeOffListener;
    private OnSetTimeOffListener setTimeOffListener;

    public HungUpTimeDialog() {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the content is inflated, so this comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#40000000")));
        }
        View rootView = inflater.inflate(R.layout.dl_dialog_hung_up_time_dialog, container);
        findViews(rootView);
        initViews();
        return rootView;
    }


    /**
     * Only a call made while the dialog is not showing stores the ids and shows it; onResume's
     * fetch and OK's set call both read these ids.
     */
    public void showHungUpTimeDialog(Activity activity, String userId, String deviceId) {
        if (!isShowing) {
            this.userId = userId;
            this.deviceId = deviceId;
            show(activity.getFragmentManager(), "hungUpTimeDialog");
            isShowing = true;
        }
    }
    private void findViews(View rootView) {
        loadingView = (LinearLayout) rootView.findViewById(R.id.ll_loading_view);
        optionGroup = (RadioGroup) rootView.findViewById(R.id.rg_user_setting);
        minutes15Button = (RadioButton) rootView.findViewById(R.id.rbtn_second_15);
        minutes30Button = (RadioButton) rootView.findViewById(R.id.rbtn_second_30);
        minutes45Button = (RadioButton) rootView.findViewById(R.id.rbtn_second_45);
        minutes60Button = (RadioButton) rootView.findViewById(R.id.rbtn_second_60);
        customButton = (RadioButton) rootView.findViewById(R.id.rbtn_second_custom);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_action_cancel);
        okButton = (TextView) rootView.findViewById(R.id.tv_action_ok);

        minutePicker = (NumberScrollPickerView) rootView.findViewById(R.id.nspv_hung_up_time);

    }

    private void initViews() {
        cancelButton.setBackground(ShapeUtils.createDialogButtonBackground(getActivity(),2,Color.parseColor("#ffffff"),Color.parseColor("#E3E3E3"),0));
        okButton.setBackground(ShapeUtils.createDialogButtonBackground(getActivity(),2,Color.parseColor("#ffffff"),Color.parseColor("#E3E3E3"),1));
        minutes15Button.setOnCheckedChangeListener(this);
        minutes30Button.setOnCheckedChangeListener(this);
        minutes45Button.setOnCheckedChangeListener(this);
        minutes60Button.setOnCheckedChangeListener(this);
        customButton.setOnCheckedChangeListener(this);
        // A click on an already-checked radio button does not change its state, so
        // onCheckedChanged would not fire; this click handler reopens the picker in that case.
        customButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (customButton.isChecked()) {
                    optionGroup.setVisibility(View.GONE);
                    customTimeSet = true;
                    minutePicker.startNumberScorllPickerView(0, 0);
                }
            }
        });
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        getTimeOffListener = new OnGetTimeOffListener() {

            @Override
            public void onGetTimeOffFailed(DLFailLog failLog) {
                if (isShowing) {
                    loadingView.setVisibility(View.GONE);
                    String message = getResources().getString(R.string.dl_the_server_is_busy);
                    if (AppInfo.isDevelopMode()) {
                        // In develop mode the throwable's message replaces the generic busy text.
                        message = failLog.getThrowable().getMessage();
                    }
                    ToastUtil.getInstance().show(message);
                }
            }

            @Override
            public void onGetTimeOffSuccess(GetTimeOffRes getTimeOffRes) {
                if (isShowing) {
                    loadingView.setVisibility(View.GONE);
                    // A null or unsuccessful reply leaves every option unchecked and the option
                    // group as the layout set it.
                    if (getTimeOffRes == null || !getTimeOffRes.isSuccess()) {
                        return;
                    }
                    // For example, type 1 checks the 30 button and leads onCheckedChanged to set
                    // selectedIndex to 1; an unknown type checks nothing, but the group is still
                    // shown.
                    switch (getTimeOffRes.getType()) {
                        case 0:
                            minutes15Button.setChecked(true);
                            break;
                        case 1:
                            minutes30Button.setChecked(true);
                            break;
                        case 2:
                            minutes45Button.setChecked(true);
                            break;
                        case 3:
                            minutes60Button.setChecked(true);
                            break;
                        case 4:
                          customButton.setChecked(true);
                          // The custom label becomes the base string followed by
                          // CommonUtils.getCustomTime's text for the server value.
                          customButton.setText(getResources().getString(R.string.dl_hung_up_custom) + CommonUtils.getCustomTime(customButton.getContext(), getTimeOffRes.getValue()));
                             break;
                        default:
                            break;
                    }
                    loadingView.setVisibility(View.GONE);
                    // Checking custom through onCheckedChanged hides the group, and this later
                    // call shows it again so the restored choice stays visible.
                    optionGroup.setVisibility(View.VISIBLE);
                }
            }
        };

        setTimeOffListener = new OnSetTimeOffListener() {

            @Override
            public void onSetTimeOffSuccess(SetTimeOffRes setTimeOffRes) {
                if (isShowing) {
                    loadingView.setVisibility(View.GONE);
                    if (setTimeOffRes == null || !setTimeOffRes.isSuccess()) {
                        ToastUtil.getInstance().show(getResources().getString(R.string.dl_the_server_is_busy));
                    } else {

                        // The server's message is toasted only when it is non-empty, but the
                        // dialog closes on any successful reply.
                        if (!TextUtils.isEmpty(setTimeOffRes.getMsg())) {
                            ToastUtil.getInstance().show(setTimeOffRes.getMsg());
                        }
                        dismiss();
                    }
                }
            }

            @Override
            public void onSetTimeOffFaild(DLFailLog failLog) {
                if (isShowing) {
                    // OK hid the picker before sending, so after a failure it is restarted and the
                    // user can pick again.
                    minutePicker.startNumberScorllPickerView(0, 0);
                    loadingView.setVisibility(View.GONE);
                    String message = getResources().getString(R.string.dl_the_server_is_busy);
                    if (AppInfo.isDevelopMode()) {
                        message = failLog.getThrowable().getMessage();
                    }
                    ToastUtil.getInstance().show(message);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause cleared the flag, so it is set again here before the callbacks can arrive.
        isShowing = true;
        loadingView.setVisibility(View.VISIBLE);
        // The setting is fetched on every resume, so returning from the background reads it from
        // the server again.
        SiteApi.getInstance().getTimeOff(userId, deviceId, getTimeOffListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending requests are cancelled; the listeners stay for the next resume, and isShowing
        // keeps callbacks from touching views until then.
        cancelRequests();
        isShowing = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelRequests();
        isShowing = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            if (button.getId() == R.id.rbtn_second_15) {
                selectedIndex = 0;
            } else if (button.getId() == R.id.rbtn_second_30) {
                selectedIndex = 1;
            } else if (button.getId() == R.id.rbtn_second_45) {
                selectedIndex = 2;
            } else if (button.getId() == R.id.rbtn_second_60) {
                selectedIndex = 3;
            } else if (button.getId() == R.id.rbtn_second_custom) {// custom
                selectedIndex = 4;
                optionGroup.setVisibility(View.GONE);
                // The first custom check only sets the flag, and the click listener opens the
                // picker for that same tap; any later check opens it here.
                if (!customPicked) {
                    customPicked = true;
                } else {
                    customTimeSet  = true ;
                    minutePicker.startNumberScorllPickerView(0, 0);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_action_cancel) {// cancel
            dismiss();
        } else if (view.getId() == R.id.tv_action_ok) {// ok
            // A fixed option sends its index as both type and value; for example, the 45 button
            // sends "2" and "2".
            if (selectedIndex < 4) {
                SiteApi.getInstance().setTimeOff(userId, deviceId, String.valueOf(selectedIndex), String.valueOf(selectedIndex), setTimeOffListener);
            } else {
                // A custom choice of 20 minutes sends "4" and "20", then shows the loading view
                // and hides the picker until a callback arrives.
                if (minutePicker.getMinute() > 0 &&  customTimeSet) {
                    SiteApi.getInstance().setTimeOff(userId, deviceId, String.valueOf(selectedIndex), String.valueOf(minutePicker.getMinute()), setTimeOffListener);
                    loadingView.setVisibility(View.VISIBLE);
                    minutePicker.setVisibility(View.GONE);
                } else {
                    // Custom is checked but the picker is hidden (for example, restored from the
                    // server), so the dialog closes without sending; otherwise a zero-minute tip
                    // is shown.
                    if(customButton.isChecked() && !minutePicker.isShown()){
                        dismiss();
                    }else {
                        ToastUtil.getInstance().show(getResources().getString(R.string.dl_tip_time_zore));
                    }
                }
            }
        }
    }
    /**
     * The null checks cover a pause or dismiss that happens before initViews has created the
     * listeners.
     */
    private void cancelRequests() {
        if (getTimeOffListener != null) {
            SiteApi.getInstance().cancelRequestByTag(getTimeOffListener.toString());
        }
        if (setTimeOffListener != null) {
            SiteApi.getInstance().cancelRequestByTag(setTimeOffListener.toString());
        }
    }
}
