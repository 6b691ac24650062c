/*
 * Shows a non-cancelable guide that points at the quit-session control, using a single anchor
 * point for all placement. A posted runnable places the highlight image, a combined layout above
 * the anchor and a finger image to its left, using each view's measured size. The quit text
 * notifies the listener, stores the key_guide_quit_session_view flag and dismisses, after which
 * dismiss hands both image views to ImageViewUtils.
 */
package com.lornelia.gamestream.core.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import com.lornelia.base.dialog.BaseDialog;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.utils.OnNoDoubleClickListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.utils.ImageViewUtils;

public class QuitSessionGuideDialog extends BaseDialog {
    private ImageView quitSessionImage;
    private LinearLayout combineLayout;
    private ImageView fingerImage;
    private TextView quitTextView;
    private QuitSessionListener listener;
    /**
     * Anchor x at index 0 and y at index 1; read only when the posted runnable runs.
     */
    private int[] anchorPosition;

    public QuitSessionGuideDialog(@NonNull Context context,int[] anchor,QuitSessionListener listener) {
        super(context);
        this.listener = listener;
        this.anchorPosition = anchor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_guide_control_panel_quit_session);
        setCancelable(false);
        initView();
    }

    private void initView() {
        quitSessionImage = findViewById(R.id.iv_guide_quit_sesion);
        combineLayout = findViewById(R.id.ll_combine);
        fingerImage = findViewById(R.id.iv_guide_finger_right_quite);
        quitTextView = findViewById(R.id.tv_guide_control_panel_quit_session);
        quitSessionImage.post(new Runnable() {
            @Override
            public void run() {
                int x = anchorPosition[0];
                int y = anchorPosition[1];
                quitSessionImage.setX(x-quitSessionImage.getResources().getDimension(R.dimen.py2));
                quitSessionImage.setY(y-quitSessionImage.getResources().getDimension(R.dimen.py2));

                // Centers the layout on the anchor x; getMeasuredWidth()/2 is integer division
                // before the float cast, so a width of 101 gives 50.
                combineLayout.setX((float) (x-combineLayout.getMeasuredWidth()/2));
                // Places the layout's bottom edge py10 above the anchor y.
                combineLayout.setY(y-combineLayout.getMeasuredHeight()-quitSessionImage.getResources().getDimension(R.dimen.py10));

                // The finger's right edge ends py29 left of the anchor x, and its top sits py20
                // below the anchor y.
                fingerImage.setX(x-fingerImage.getMeasuredWidth()-quitSessionImage.getResources().getDimension(R.dimen.py29));
                fingerImage.setY(y+quitSessionImage.getResources().getDimension(R.dimen.py20));
            }
        });
        quitTextView.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The listener is called before the flag is written, so a throwing listener leaves
                // the flag unset and the dialog open.
                if (listener != null) {
                    listener.onClickedGuideQuitSession();
                }
                SPController.getInstance().setBooleanValue("key_guide_quit_session_view", true);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        ImageViewUtils.recycleImageViewBitMap(quitSessionImage);
        ImageViewUtils.recycleImageViewBitMap(fingerImage);
    }

    public interface QuitSessionListener {
        void onClickedGuideQuitSession();
    }
}
