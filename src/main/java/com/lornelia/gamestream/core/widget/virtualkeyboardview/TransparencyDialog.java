/*
 * Dialog with a slider that picks the alpha used for virtual keyboard key backgrounds, previewed
 * on two sample oval keys while the slider moves. The slider's 0–100 progress is mapped inversely
 * onto an alpha from 128 down to 0, and setCurTrans redraws both previews from the stored value.
 * When the dialog stops, the value is written to AppConfig, posted on EventBus as a
 * KeyTransparencyEvent and saved in preferences, so keyboard views can restyle.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lornelia.base.db.SPController;
import org.greenrobot.eventbus.EventBus;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyTransparencyEvent;

public class TransparencyDialog extends Dialog {
    private TextView previewView1;
    private TextView previewView2;

    private SeekBar transSeekBar;

    /**
     * Stroke colour for the first preview, the same one the mouse key style in KeyboardBackgrounds
     * uses.
     */
    private String defaultColor = "#8000ffd8";

    /**
     * 当前的透明度
     */
    private int transparency = 0;

    public TransparencyDialog(@NonNull Context context) {
        super(context, R.style.dl_style_base_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_setting_trans);

        initViews();
    }

    private void initViews() {
        previewView1 = findViewById(R.id.dl_keyboard_transdlg_show_effect1);
        previewView2 = findViewById(R.id.dl_keyboard_transdlg_show_effect2);
        transSeekBar = findViewById(R.id.dl_keyboard_transdlg_seekbar);

        // The thumb image is rescaled to a px180-by-px180 square before it is set on the slider.
        BitmapDrawable newDrawable = getNewDrawable(getContext(), R.mipmap.dl_keyboard_trans_bar_btn,
                getContext().getResources().getDimensionPixelOffset(R.dimen.px180),
                getContext().getResources().getDimensionPixelOffset(R.dimen.px180));
        transSeekBar.setThumb(newDrawable);
        transSeekBar.setThumbOffset(0);

        findViewById(R.id.dl_keyboard_transdlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        transSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps inversely to alpha: 0 gives 128 (0x80, half opaque), 50 gives 64,
                // and 100 is pinned to 0, a fully transparent fill.
                if (progress == 100) {
                    transparency = 0;
                } else {
                    transparency = Math.abs((int) (progress * 1.28) - 128);
                }
                setCurTrans(transparency, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * With isInit true, the given alpha is stored and the slider is moved to match, so 128 puts it
     * at 0. Moving the slider fires onProgressChanged, which recomputes the field from the new
     * progress. The views are looked up in onCreate, so call this only after the dialog has been
     * created.
     */
    public void setCurTrans(int transparency, boolean isInit) {
        if (isInit) {
            this.transparency = transparency;
            transSeekBar.setProgress((int) ((128 - transparency) / 1.28));
        }
        previewView1.setBackground(KeyboardBackgrounds.getOvalDrawableBg(this.transparency, "#000000", "#22877b", defaultColor, 2));
        previewView2.setBackground(KeyboardBackgrounds.getOvalDrawableBg(this.transparency, "#000000", "#22877b", "#66898989", 5));
    }

    @Override
    public void show() {
        // The size is applied after super.show(), once the window exists: 70% of screen width and
        // height, with the decor padding removed.
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
            params.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);
        }

    }

    @Override
    protected void onStop() {
        // This runs on every dismissal, including the cancel button. Whatever value the slider
        // last held is applied, broadcast and saved under key_trans_num.
        super.onStop();
        AppConfig.keyTransparency = transparency;
        EventBus.getDefault().post(new KeyTransparencyEvent(transparency));
        SPController.getInstance().setIntValue("key_trans_num", transparency);
    }

    /**
     * Decodes the resource, scales it to exactly w by h pixels with filtering, and sets the
     * display's density on the drawable when the bitmap carries none.
     */
    public BitmapDrawable getNewDrawable(Context context, int ResId, int w, int h){
        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, ResId);
        Bitmap resizeBmp = Bitmap.createScaledBitmap(bitmap, w, h, true);
        BitmapDrawable newDrawable = new BitmapDrawable(resources, resizeBmp);
        if (newDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            newDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
        }
        return newDrawable;
    }
}
