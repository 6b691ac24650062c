/*
 * Asks the user to confirm a discount-period request for a GStreamApp and runs that request inside
 * the same prompt dialog. showDiscountPeriodTipDialog builds fresh listeners and shows a normal
 * prompt. Confirming switches to a progress state and calls SiteApi, either directly or through a
 * partner consume confirmation whose partner data then feeds the discount call. Results end either
 * in dismissal with a tip for the OperateListener or in an error state from showErrorMessage, and
 * dismiss cancels pending requests by listener tag before reporting to the OperateListener.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.base.io.DLFailLog;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.api.SiteApi;
import com.lornelia.gamestream.core.api.listener.OnDiscountPeriodListener;
import com.lornelia.gamestream.core.api.listener.OnPartnerConsumeConfirmListener;
import com.lornelia.gamestream.core.io.sessionapp.DiscountPeriodRes;
import com.lornelia.gamestream.core.io.sessionapp.PartnerConsumeConfirmRes;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;

public class DiscountPeriodDialog extends PromptDialog {
    /**
     * cid and type are kept so the partner-confirmation callback can send the discount request
     * later; the confirm handler may rewrite type.
     */
    private String cid;
    private int type;
    private OnDiscountPeriodListener discountPeriodListener;
    private OnPartnerConsumeConfirmListener partnerConsumeConfirmListener;

    public DiscountPeriodDialog(@NonNull Context context) {
        super(context);
    }

    public void showDiscountPeriodTipDialog(String content, final GStreamApp app, final int type) {
        // Listeners are rebuilt on each call because dismiss nulls them after cancelling their
        // requests.
        initListeners();
        cid = app.getCid();
        this.type = type;
        setTitleText(getContext().getResources().getString(R.string.dl_tip));
        setContentText(content);
        changePromptType(NORMAL_TYPE);
        setCancelClickListener(new OnPromptClickListener() {
            public void onClick(PromptDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        setConfirmListener(new OnPromptClickListener() {
            public void onClick(PromptDialog sweetAlertDialog) {
                changePromptType(PROGRESS_TYPE);
                setCancelable(false);
                setContentText(getContext().getResources().getString(R.string.dl_loading));
                // A null or empty product code skips partner confirmation and sends the discount
                // request with empty partner data and the type argument as passed.
                if (TextUtils.isEmpty(app.getProductCode())) {
                    SiteApi.getInstance().discountPeriod(app.getCid(), type, "", discountPeriodListener);
                } else {
                    // Only the partner path maps type 0 to 2, and it writes the field, so the
                    // later discount request from the partner callback also uses 2; e.g. type 0
                    // with a product code sends 2 to both calls, while type 0 without one sends 0.
                    if (DiscountPeriodDialog.this.type == 0) {
                        DiscountPeriodDialog.this.type = 2;
                    }
                    SiteApi.getInstance().partnerConsumeConfirm(app.getAccount(), app.getChannelCode(), app.getToken()
                            , app.getHandShake(), app.getSignToken(), app.getProductCode(), DiscountPeriodDialog.this.type, partnerConsumeConfirmListener);
                }
            }
        });
        show();
        showCancelButton(true);
    }

    private OperateListener operateListener;

    public void setOnOperateListener(OperateListener l) {
        operateListener = l;
    }

    public interface OperateListener {
        void onDismiss();

        void onTip(String msg);
    }

    private void initListeners() {
        discountPeriodListener = new OnDiscountPeriodListener() {
            @Override
            public void onDiscountPeriodSuccess(DiscountPeriodRes response) {
                setCancelable(true);
                // A null response becomes an empty message with status -1, which showErrorMessage
                // replaces with the server-busy string.
                if (response == null || !response.isSuccess()) {
                    showErrorMessage(response == null ? "" : response.getMsg(), response == null ? -1 : response.getStatus());
                } else {
                    if (operateListener != null) {
                        operateListener.onTip(response.getMsg());
                    }
                    dismissWithAnimation();
                }
            }

            @Override
            public void onDiscountPeriodFailed(DLFailLog log) {
                setCancelable(true);
                showCancelButton(false);
                // The message comes from a DLException built from the logged throwable; status -1
                // leaves confirm as a plain close.
                DLException exception = DLException.getException(getContext(), log.getThrowable());
                String errorMsg = exception.getExceptionMsg();
                showErrorMessage(errorMsg, -1);
            }
        };
        partnerConsumeConfirmListener = new OnPartnerConsumeConfirmListener() {
            @Override
            public void onPartnerConsumeConfirmSuccess(PartnerConsumeConfirmRes response) {
                if (response.isSuccess()) {
                    PartnerConsumeConfirmRes.PartnerConsumeConfirmResponse communal =
                            response.getData();
                    // A successful confirmation without partner data cannot continue and is shown
                    // as an error; otherwise the discount request goes out with the stored cid and
                    // type.
                    if (communal == null || TextUtils.isEmpty(communal.getPartner_data())) {
                        setCancelable(true);
                        showCancelButton(false);
                        showErrorMessage(response.getMsg(), -1);
                    } else {
                        SiteApi.getInstance().discountPeriod(cid, type, communal.getPartner_data(), discountPeriodListener);
                    }
                } else {
                    setCancelable(true);
                    showCancelButton(false);
                    showErrorMessage(response.getMsg(), -1);
                }
            }

            @Override
            public void onPartnerConsumeConfirmFialed(DLFailLog log) {
                setCancelable(true);
                showCancelButton(false);
                DLException exception = DLException.getException(getContext(), log.getThrowable());
                String errorMsg = exception.getExceptionMsg();
                showErrorMessage(errorMsg, -1);
            }
        };
    }

    /**
     * Puts the dialog in its error state with msg, or with the server-busy string when msg is
     * empty. Only status 101 keeps a cancel button and turns confirm into a recharge broadcast;
     * any other status makes confirm simply close with animation.
     */
    private void showErrorMessage(String msg, int status) {
        if (TextUtils.isEmpty(msg)) {
            msg = getContext().getResources().getString(R.string.dl_the_server_is_busy);
        }
        showCancelButton(false);
        setContentText(msg);
        changePromptType(ERROR_TYPE);
        if (status == 101) {
            showCancelButton(true);
            setCancelClickListener(new OnPromptClickListener() {
                @Override
                public void onClick(PromptDialog sweetAlertDialog) {
                    dismissWithAnimation();
                }
            });
            setConfirmListener(new OnPromptClickListener() {
                @Override
                public void onClick(PromptDialog sweetAlertDialog) {
                    // The broadcast is explicit: the ComponentName pairs this context's package
                    // with the named receiver class.
                    Intent intent = new Intent("AppReceiver_Action_ReCharge");
                    ComponentName componentName = new ComponentName(getContext(),
                            "com.lornelia.cloud.receiver.AppBroadCastReceiver");
                    intent.setComponent(componentName);
                    getContext().sendBroadcast(intent);
                    dismissWithAnimation();
                }
            });
        } else {
            setConfirmListener(new OnPromptClickListener() {
                @Override
                public void onClick(PromptDialog sweetAlertDialog) {
                    dismissWithAnimation();
                }
            });
        }
    }

    /**
     * Pending requests are cancelled before the window closes, and onDismiss fires after it; this
     * runs however dismiss is reached, including the cancel button handler.
     */
    @Override
    public void dismiss() {
        cancelRequests();
        super.dismiss();
        if (operateListener != null) {
            operateListener.onDismiss();
        }
    }

    /**
     * SiteApi is asked to cancel by each listener's toString() tag, then the field is nulled so a
     * repeated dismiss skips it.
     */
    private void cancelRequests() {
        if (discountPeriodListener != null) {
            SiteApi.getInstance().cancelRequestByTag(discountPeriodListener.toString());
            discountPeriodListener = null;
        }
        if (partnerConsumeConfirmListener != null) {
            SiteApi.getInstance().cancelRequestByTag(partnerConsumeConfirmListener.toString());
            partnerConsumeConfirmListener = null;
        }
    }
}
