/*
 * Bottom popup that shows the item being paid for and reports the chosen payment method to the
 * listener passed to show, after closing itself. Each show call replaces payParam and the
 * listener, so one instance can serve several orders in turn.
 */
package com.lornelia.cloud.wiget.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * Asks how to pay for the given item: WeChat (type 1) or Alipay (type 2). getPayType gives back
 * what is being paid, as handed to show().
 */
public class PayPopup extends BasePopup implements View.OnClickListener {

    public interface OnPayTypeListener {
        void onPayTypeSelected(int type);
    }

    private final TextView itemText;
    private String payParam;
    private OnPayTypeListener listener;

    public PayPopup(Context context) {
        super(context, R.layout.pop_pay);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        itemText = (TextView) findView(R.id.pop_pay_item);
        findView(R.id.pop_pay_wechat).setOnClickListener(this);
        findView(R.id.pop_pay_alipay).setOnClickListener(this);
    }

    public void show(View anchor, String payParam, OnPayTypeListener listener) {
        this.payParam = payParam;
        this.listener = listener;
        itemText.setText(payParam);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public String getPayType() {
        return payParam;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the popup is already closed when the listener runs.
        dismiss();
        if (listener != null) {
            // The Alipay button maps to 2. The only other view with this listener is the WeChat
            // button, which maps to 1.
            listener.onPayTypeSelected(v.getId() == R.id.pop_pay_alipay ? 2 : 1);
        }
    }
}
