/*
 * Compound row widget that inflates a fixed layout into itself and fills its icon, content,
 * content tip, tip image, tip text, arrow and divider from XML attributes. The constructor
 * inflates first and applies attributes second, because every attribute writes into a child view
 * found during inflation. After construction, callers can read the content text and change the
 * icon, the tip text and the arrow's visibility. Hiding the arrow also re-anchors the tip text to
 * the row's right edge.
 */
package com.lornelia.cloud.wiget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornelia.cloud.R;

public class CloudItemView extends RelativeLayout {

    private ImageView iconImg;
    private TextView contentText;
    private TextView contentTipText;
    private ImageView tipImg;
    private TextView tipText;
    private ImageView openImg;
    private View divider;

    private Context context;

    /**
     * Only the XML-inflation constructor exists, so this view is created from a layout file or
     * with an explicit AttributeSet, not with a context alone.
     */
    public CloudItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initAttrs(attrs);
    }

    private void initViews() {
        LayoutInflater.from(this.context).inflate(R.layout.view_cloud_item, this,
                true);
        iconImg = (ImageView) this.findViewById(R.id.view_item_icon_img);
        contentText = (TextView) this.findViewById(R.id.view_item_content_text);
        contentTipText = (TextView) this
                .findViewById(R.id.view_item_content_tip_text);
        tipImg = (ImageView) this.findViewById(R.id.view_item_tip_img);
        tipText = (TextView) this.findViewById(R.id.view_item_tip_text);
        openImg = (ImageView) this.findViewById(R.id.view_item_open_img);
        divider = this.findViewById(R.id.view_item_divider);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.cloud_item_view);
        // If the styled array is null the method returns before recycle, and every child stays as
        // the layout defined it.
        if (ta == null) {
            return;
        }
        // civ_tip_text_color is not read here.
        int iconRes = ta.getResourceId(R.styleable.cloud_item_view_civ_icon, -1);
        if (iconRes != -1) {
            iconImg.setBackgroundResource(iconRes);
        }
        String content = ta.getString(R.styleable.cloud_item_view_civ_content);
        // Empty or missing strings are skipped, so the layout's own text stays instead of being
        // blanked.
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        String contentTip = ta.getString(R.styleable.cloud_item_view_civ_content_tip);
        if (!TextUtils.isEmpty(contentTip)) {
            contentTipText.setText(contentTip);
        }
        int tipImgRes = ta.getResourceId(R.styleable.cloud_item_view_civ_tip_img, -1);
        if (tipImgRes != -1) {
            tipImg.setBackgroundResource(tipImgRes);
        }
        // Defaults differ per child: the tip image is hidden unless civ_tip_img_visible is true,
        // while the divider, arrow and icon are shown unless their flag is false.
        if (ta.getBoolean(R.styleable.cloud_item_view_civ_tip_img_visible, false)) {
            tipImg.setVisibility(View.VISIBLE);
        } else {
            tipImg.setVisibility(View.GONE);
        }
        String tip = ta.getString(R.styleable.cloud_item_view_civ_tip_text);
        if (!TextUtils.isEmpty(tip)) {
            tipText.setText(tip);
        }
        if (ta.getBoolean(R.styleable.cloud_item_view_civ_divider_visible, true)) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        if (ta.getBoolean(R.styleable.cloud_item_view_civ_open_visible, true)) {
            openImg.setVisibility(View.VISIBLE);
        } else {
            // The arrow uses INVISIBLE rather than GONE, so it keeps its space and the
            // neighbouring views do not shift.
            openImg.setVisibility(View.INVISIBLE);
        }
        if (ta.getBoolean(R.styleable.cloud_item_view_civ_icon_visible, true)) {
            iconImg.setVisibility(View.VISIBLE);
        } else {
            iconImg.setVisibility(View.GONE);
        }
        // Returns the TypedArray to the framework for reuse; ta must not be read after this line.
        ta.recycle();
    }

    public String getContentText() {
        // Returns an empty string instead of null when the content view has no text.
        return contentText.getText() == null ? "" : contentText.getText().toString();
    }

    public void setIcon(int resourceId){
        iconImg.setBackgroundResource(resourceId);
    }
    /**
     * A null argument clears the tip text by setting an empty string.
     */
    public void setTipText(String text) {
        if (text != null) {
            tipText.setText(text);
        } else {
            tipText.setText("");
        }
    }

    /**
     * @param visibleState one of {@link View#VISIBLE}, {@link View#GONE}
     */
    public void setImgOpenVisibility(int visibleState) {
        openImg.setVisibility(visibleState);
        // The re-anchoring runs only when the arrow becomes GONE while the tip text is visible.
        // The rules added here stay on the tip text if the arrow is later made VISIBLE again.
        if (visibleState == View.GONE && tipText.getVisibility() == View.VISIBLE) {
            // The cast needs the tip text's parent in view_cloud_item to be a RelativeLayout. The
            // tip text is pinned to the right edge, centred vertically, and given a right margin
            // of the px20 dimension.
            LayoutParams params = (LayoutParams) tipText.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.px20), 0);
            tipText.setLayoutParams(params);
        }
    }
}
