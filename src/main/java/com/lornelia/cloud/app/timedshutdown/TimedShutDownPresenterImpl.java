/*
 * Presenter that fetches and saves a user's shutdown setting through SiteApi and reports the
 * result to the view. The constructor registers it with the view and builds two listeners.
 * loadTimeOff and saveTimeOff pass these listeners to their requests, and unbind cancels requests
 * by each listener's toString tag, then drops the listeners. userName and timeValue are kept in
 * fields so the retry and success callbacks can reuse them.
 */
package com.lornelia.cloud.app.timedshutdown;

import android.view.View;

import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.cloud.R;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnGetTimeOffListener;
import com.lornelia.gamestream.core.api.listener.OnSetTimeOffListener;
import com.lornelia.gamestream.core.io.sessionapp.GetTimeOffRes;
import com.lornelia.gamestream.core.io.sessionapp.SetTimeOffRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

public class TimedShutDownPresenterImpl implements TimedShutDownContract.TimedShutDownPresenter {

    /**
     * Held strongly for the presenter's whole life.
     */
    private TimedShutDownContract.TimedShutDownView view;
    private OnGetTimeOffListener getListener;
    private OnSetTimeOffListener setListener;
    private String userName;
    /**
     * Value parsed by the latest saveTimeOff and handed to updateCustomTime when that save
     * succeeds.
     */
    private int timeValue;

    public TimedShutDownPresenterImpl(TimedShutDownContract.TimedShutDownView view) {
        this.view = view;
        this.view.setPresenter(this);
        getListener = new OnGetTimeOffListener() {
            @Override
            public void onGetTimeOffSuccess(GetTimeOffRes obj) {
                if (obj != null && obj.isSuccess()) {

                    // A type of 4 also stores the value as the view's custom value.
                    view.showTimeOff(obj.getType(), obj.getValue());
                    if (obj.getType() == 4) {
                        view.setCustomValue(obj.getValue());
                    }
                    // hideLoading is called only on this branch.
                    view.hideLoading();

                } else {
                    // A null or unsuccessful response shows a prompt with empty text; clicking it
                    // retries with the stored userName.
                    view.showPrompt("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadTimeOff(userName);
                        }
                    });
                }
            }
            @Override
            public void onGetTimeOffFailed(DLFailLog msg) {
                // Turns the throwable into a DLException whose type picks the dialog below.
                DLException exception = DLException.getException(view.getContext(), msg.getThrowable());
                // Network and timeout errors show a confirm dialog and server and parse errors a prompt,
                // both retrying on click; any other type shows nothing.
                if (exception.getExceptionType() == DLException.TYPE_NETWORK || exception.getExceptionType() == DLException.TYPE_TIMEOUT) {
                    view.showConfirm("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadTimeOff(userName);
                        }
                    });
                } else if (exception.getExceptionType() == DLException.TYPE_SERVER || exception.getExceptionType() == DLException.TYPE_PARSE) {
                    view.showPrompt("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadTimeOff(userName);
                        }
                    });
                }

            }
        };

        setListener = new OnSetTimeOffListener() {
            @Override
            public void onSetTimeOffSuccess(SetTimeOffRes obj) {
                if (obj != null && obj.isSuccess()) {
                    // Updates the prompt dialog that showWarning opened in saveTimeOff. If that
                    // dialog is gone, nothing happens, not even the list update.
                    if (view.getPromptDialog() != null) {
                        view.getPromptDialog().setContentText(view.getContext().getString(R.string.dl_set_up_successfully));
                        view.getPromptDialog().changePromptType(PromptDialog.SUCCESS_TYPE);
                        // For a preset save, timeValue is 0, so the view reselects that preset
                        // instead of showing a custom time.
                        view.updateCustomTime(timeValue);
                    }

                } else {
                    if (view.getPromptDialog() != null) {
                        view.getPromptDialog().setContentText(view.getContext().getString(R.string.dl_setup_failed));
                        view.getPromptDialog().changePromptType(PromptDialog.ERROR_TYPE);
                    }
                }
            }
            @Override
            public void onSetTimeOffFaild(DLFailLog msg) {
                // Failure text is shown only if the prompt dialog still exists.
                if (view.getPromptDialog() != null) {
                    view.getPromptDialog().setContentText(view.getContext().getString(R.string.dl_setup_failed));
                    view.getPromptDialog().changePromptType(PromptDialog.ERROR_TYPE);
                }
            }
        };
    }

    @Override
    public void loadTimeOff(String userName) {
        // Stored so the retry clicks can reload for the same user.
        this.userName = userName;
        view.showLoading(view.getContext().getString(R.string.dl_loading));
        SiteApi.getInstance().getTimeOff(userName, getListener);
    }

    @Override
    public void saveTimeOff(String userName, String type, String value) {
        view.showWarning(view.getContext().getString(R.string.dl_loading));
        // The screen passes String.valueOf of an int, so this parse succeeds. A non-numeric string
        // would throw NumberFormatException before any request is sent.
        this.timeValue = Integer.parseInt(value);
        SiteApi.getInstance().setTimeOff(userName, type, value, setListener);
    }

    @Override
    public View2 getView() {
        return view;
    }

    @Override
    public void bind() {

    }

    @Override
    public void unbind() {
        if (getListener != null) {
            // The tag is the listener's toString, the same object passed to the requests. Nulling
            // it skips a second cancel.
            SiteApi.getInstance().cancelRequestByTag(getListener.toString());
            getListener = null;
        }
        if (setListener != null) {
            SiteApi.getInstance().cancelRequestByTag(setListener.toString());
            setListener = null;
        }
    }
}
