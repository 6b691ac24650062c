/*
 * Resizes one key through the CustomMoveLayout given by setCustomMoveLayout. This must be set
 * before show, because show calls setTempOriginal on the layout right after the dialog appears.
 * Each expand or reduce click passes perLength to the layout, so three expands grow the key by
 * three steps.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.util.CustomMoveLayout;

/**
 * Grows or shrinks the tapped key in steps of perLength; OK keeps the new size, cancel restores
 * the size the key had when the dialog opened.
 */
public class KeySizeDialog extends Dialog implements View.OnClickListener {
    private final int perLength;
    private CustomMoveLayout moveLayout;

    public KeySizeDialog(Context context, int perLength, int keySizeLevel) {
        super(context, R.style.dl_style_prompt_dialog);
        this.perLength = perLength;
    }

    public void setCustomMoveLayout(CustomMoveLayout moveLayout) {
        this.moveLayout = moveLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_key_size);
        findViewById(R.id.dl_key_size_expend).setOnClickListener(this);
        findViewById(R.id.dl_key_size_reduce).setOnClickListener(this);
        findViewById(R.id.dl_key_size_ok).setOnClickListener(this);
        findViewById(R.id.dl_key_size_cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        moveLayout.setTempOriginal();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dl_key_size_expend) {
            moveLayout.scaleExpend(perLength);
        } else if (v.getId() == R.id.dl_key_size_reduce) {
            moveLayout.scaleReduce(perLength);
        } else {
            // Any click besides expand and reduce closes the dialog. Only cancel undoes the
            // scaling first, so OK keeps whatever size was reached.
            if (v.getId() == R.id.dl_key_size_cancel) {
                moveLayout.cancelScale();
            }
            dismiss();
        }
    }
}
