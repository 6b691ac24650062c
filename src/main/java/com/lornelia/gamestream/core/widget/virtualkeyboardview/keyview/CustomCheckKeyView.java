/*
 * Check box used as a toggle key on the virtual keyboard. When inflated, it reads its icon
 * attributes and scales the icon onto one side. It then turns its hint or label into a key code
 * string stored back in the hint, and picks a key background from the label and hint. Each check
 * change is sent to the KeyViewListener with that hint parsed as a number, so the hint must hold a
 * parsable code by the time the box is toggled.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.KeyViewListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;

public class CustomCheckKeyView extends AppCompatCheckBox implements CompoundButton.OnCheckedChangeListener {
    /**
     * Target icon size in pixels; if either value is 0, the bitmap keeps its own size.
     */
    private int drawableWidth, drawableHeight;
    private Drawable drawable;
    /**
     * Side for the icon: 1 left, 2 top (the default), 3 right, 4 bottom; any other value adds no
     * icon.
     */
    private int drawableLocation;
    private Handler handler = new Handler();
    private KeyViewListener keyViewListener;
    private Context context;

    public CustomCheckKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(context, attrs);
    }

    /**
     * Both passes over hint and label finish before setBackground reads the final values.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setOnCheckedChangeListener(this);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DLCustomMousekeyView);
        drawableWidth = ta.getDimensionPixelSize(R.styleable.DLCustomMousekeyView_drawable_width, 0);
        drawableHeight = ta.getDimensionPixelSize(R.styleable.DLCustomMousekeyView_drawable_height, 0);
        drawable = ta.getDrawable(R.styleable.DLCustomMousekeyView_drawable_src);
        drawableLocation = ta.getInt(R.styleable.DLCustomMousekeyView_drawable_location, 2);
        ta.recycle();
        drawDrawable();
        // A transparent button drawable hides the check mark, leaving only the text, icon and
        // background.
        setButtonDrawable(getResources().getDrawable(android.R.color.transparent));

        // Hint pass first: mouse hints become "10x" or "30x", and arrow hints become their key
        // code. The label pass below runs afterwards and wins when both match.
        if (context != null && getHint() != null) {
            String code = getHint().toString().trim();
            if (code.contains(getStringById(R.string.dl_keylabel_leftkey))) {
                setHint("10x");
            } else if (code.contains(getStringById(R.string.dl_keylabel_rightkey))) {
                setHint("30x");
            } else if (code.contains(getStringById(R.string.dl_keylabel_arrow_up_hint))) {
                setHint(getStringById(R.integer.dl_keycode_arrow_up));
            } else if (code.contains(getStringById(R.string.dl_keylabel_arrow_down_hint))) {
                setHint(getStringById(R.integer.dl_keycode_arrow_down));
            } else if (code.contains(getStringById(R.string.dl_keylabel_arrow_left_hint))) {
                setHint(getStringById(R.integer.dl_keycode_arrow_left));
            } else if (code.contains(getStringById(R.string.dl_keylabel_arrow_right_hint))) {
                setHint(getStringById(R.integer.dl_keycode_arrow_right));
            }
        }
        // Labels are trimmed. Tab, shift and ctrl are compared ignoring case, while mouse labels
        // only need to be contained.
        if (getText() != null && context != null) {
            String text = getText().toString().trim();
            if (text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_tab))) {
                setHint(getStringById(R.integer.dl_keycode_tab));
            } else if (text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_shift))) {
                // Shift is written as the literal code 59 rather than a resource value.
                setHint("59");
            } else if (text.contains(getStringById(R.string.dl_keylabel_leftkey))) {
                setHint("10x");
            } else if (text.contains(getStringById(R.string.dl_keylabel_rightkey))) {
                setHint("30x");
            } else if (text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_ctrl))) {
                setHint(getStringById(R.integer.dl_keycode_control_left));
            }
        }
        setBackground(getText() == null ? "" : getText().toString().trim(),
                getHint() == null ? "" : getHint().toString().trim());
    }

    public void setBackground(String text, String hint) {
        if (text == null) {
            text = "";
        }
        if (hint == null) {
            hint = "";
        }
        // First match wins: mouse labels get setBackgroundAsMouse, then ctrl, tab and shift get
        // the rectangle shape. After that, every key whose hint has no arrow text gets the oval,
        // and the rest keep what they already have.
        if (text.contains(getStringById(R.string.dl_keylabel_leftkey)) ||
                text.contains(getStringById(R.string.dl_keylabel_rightkey)) ||
                hint.contains(getStringById(R.string.dl_keylabel_leftkey)) ||
                hint.contains(getStringById(R.string.dl_keylabel_rightkey))) {

            KeyboardBackgrounds.setBackgroundAsMouse(this);
        } else if (text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_ctrl))
                || text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_tab))
                || text.equalsIgnoreCase(getStringById(R.string.dl_keylabel_shift))) {

            KeyboardBackgrounds.setBackgroundAsRectangleShift(this);
        } else if (!(hint.contains(getStringById(R.string.dl_keylabel_arrow_up_hint)) ||
                hint.contains(getStringById(R.string.dl_keylabel_arrow_down_hint)) ||
                hint.contains(getStringById(R.string.dl_keylabel_arrow_left_hint)) ||
                hint.contains(getStringById(R.string.dl_keylabel_arrow_right_hint)))) {
            // arrow keys keep their own background
            KeyboardBackgrounds.setBackgroundAsKeyOval(this);
        }
    }

    public void setOnKeyViewListener(KeyViewListener keyViewListener) {
        this.keyViewListener = keyViewListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (keyViewListener != null && getHint() != null) {
            String hint = getHint().toString().trim();
            // "0x" marks a mouse code: "10x" becomes "1" and "30x" becomes "3", sent as a Byte.
            // Any other hint, such as "59", is sent as an Integer. A non-numeric hint throws
            // NumberFormatException.
            if (hint.contains("0x")) {
                keyViewListener.checkChanged(Byte.valueOf(hint.replace("0x", "")), isChecked);
            } else {
                keyViewListener.checkChanged(Integer.valueOf(hint), isChecked);
            }
        }
    }

    private String getStringById(int code) {
        return context.getString(code);
    }


    public void drawDrawable() {
        if (drawable != null) {
            // Only bitmap drawables work here; any other drawable type throws ClassCastException
            // at this cast.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            BitmapDrawable d = null;
            if (drawableWidth != 0 && drawableHeight != 0) {
                bitmap = getBitmap(bitmap, drawableWidth, drawableHeight);
                d = new BitmapDrawable(getResources(), bitmap);
            } else {
                // With no target size, the bitmap is copied at its own width and height.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                d = new BitmapDrawable(getResources(), bitmap);
            }
            // Intrinsic bounds are used, so the icon shows at the bitmap's pixel size on the
            // chosen side.
            switch (drawableLocation) {
                case 4: {
                    //bottom
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
                    break;
                }
                case 3: {
                    //right
                    setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                }
                break;
                case 2: {
                    //top
                    setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                    break;
                }
                case 1: {
                    //left
                    setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    break;
                }
            }
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. Example: a 100x50 bitmap
     * scaled to 40x40 uses scales 0.4 and 0.8.
     */
    public Bitmap getBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidht = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
