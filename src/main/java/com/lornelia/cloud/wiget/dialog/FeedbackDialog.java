/*
 * A feedback dialog configured as a chain: with creates it, and each setter returns it. The
 * constructor adds one radio button per entry of the feedback_levels array, with ids numbered from
 * 1, and the checked id is kept as level. onCheckedChanged enables submit only for a positive
 * level and, when wanted, applies the custom background. Submitting closes the dialog, then passes
 * the level and the typed text to the listener and calls onFinished.
 */
package com.lornelia.cloud.wiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lornelia.cloud.R;

/**
 * Feedback: a rating (1 = the first choice, ...), a text and a submit button that works once a
 * rating is chosen (and then takes the given background). Submit hands both to the listener,
 * closes the dialog and reports it finished. setType picks the rating chosen at the start.
 */
public class FeedbackDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public interface FeedbackListener {
        void onSubmit(int qaId, String content);

        void onFinished();
    }

    private final TextView titleView;
    private final RadioGroup levelGroup;
    private final EditText contentView;
    private final TextView submitView;
    private Drawable submitBackground;
    private boolean useSubmitBackground;
    private FeedbackListener listener;
    /**
     * Id of the checked radio button: 1 for the first choice, 0 before any check. RadioGroup
     * reports -1 when the check is cleared, which also disables submit.
     */
    private int level;

    private FeedbackDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_feedback);
        titleView = (TextView) findViewById(R.id.feedback_title);
        levelGroup = (RadioGroup) findViewById(R.id.feedback_levels);
        contentView = (EditText) findViewById(R.id.feedback_content);
        submitView = (TextView) findViewById(R.id.feedback_submit);
        String[] levels = context.getResources().getStringArray(R.array.feedback_levels);
        for (int i = 0; i < levels.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 1 so that level > 0 means a choice was made and the id doubles as the
            // rating; for example, the third entry sends qaId 3.
            button.setId(i + 1);
            button.setText(levels[i]);
            levelGroup.addView(button);
        }
        levelGroup.setOnCheckedChangeListener(this);
        submitView.setOnClickListener(this);
        submitView.setEnabled(false);
    }

    public static FeedbackDialog with(Context context) {
        return new FeedbackDialog(context);
    }

    public FeedbackDialog setSize(int width, int height) {
        if (getWindow() != null) {
            getWindow().setLayout(width, height);
        }
        return this;
    }

    public FeedbackDialog setTitle(String title, boolean visible) {
        titleView.setText(title);
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * type is a radio button id, so 1 selects the first choice. Checking fires onCheckedChanged,
     * which updates level and the submit button.
     */
    public FeedbackDialog setType(int type) {
        levelGroup.check(type);
        return this;
    }

    public FeedbackDialog setSubmitBackground(Drawable background) {
        this.submitBackground = background;
        return this;
    }

    public FeedbackDialog setUseSubmitBackground(boolean use) {
        this.useSubmitBackground = use;
        // Re-runs the check handler with the current level so the background applies at once if a
        // rating is already chosen. With level 0, submit simply stays disabled.
        onCheckedChanged(levelGroup, level);
        return this;
    }

    public FeedbackDialog setListener(FeedbackListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stored for onClick, which sends it as qaId.
        level = checkedId;
        submitView.setEnabled(level > 0);
        // The background is only set here and never reset, so it remains once applied.
        if (level > 0 && useSubmitBackground && submitBackground != null) {
            submitView.setBackground(submitBackground);
        }
    }

    @Override
    public void onClick(View v) {
        // Closes first. Without a listener, submit only closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onSubmit(level, contentView.getText().toString());
            listener.onFinished();
        }
    }
}
