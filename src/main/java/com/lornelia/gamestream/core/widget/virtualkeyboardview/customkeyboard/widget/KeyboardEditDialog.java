/*
 * Collects a keyboard's name, description and share flag and hands them to a KeyboardEditCallback,
 * which does the saving or deleting. Call setEditKeyboard before showing the dialog, because
 * onStart reads that keyboard each time the dialog starts. It uses it to prefill the fields and to
 * show the delete button. Saving does not close the dialog; the SaveStateListener from
 * getOnSaveStateListener closes it only when told the save succeeded.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract.KeyboardContract;

/**
 * Names and describes a custom keyboard before it is saved (shared when "public" is checked), or
 * deletes it. A keyboard that was opened from the store is edited, a new one added.
 */
public class KeyboardEditDialog extends Dialog implements View.OnClickListener {
    private final KeyboardEditCallback callback;
    private KeyboardConfigNew editKeyboard;
    private EditText nameEdit;
    private EditText descEdit;
    private CheckBox shareCheck;

    public KeyboardEditDialog(Context context, KeyboardEditCallback callback) {
        super(context, R.style.dl_style_prompt_dialog);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_dialog_keyboard_edit);
        nameEdit = (EditText) findViewById(R.id.dl_keyboard_edit_name);
        descEdit = (EditText) findViewById(R.id.dl_keyboard_edit_desc);
        shareCheck = (CheckBox) findViewById(R.id.dl_keyboard_edit_share);
        findViewById(R.id.dl_keyboard_edit_save).setOnClickListener(this);
        findViewById(R.id.dl_keyboard_edit_delete).setOnClickListener(this);
        findViewById(R.id.dl_keyboard_edit_cancel).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new keyboard gets empty fields; a stored one prefills its key_name, and its cate_name
        // goes in the description field.
        nameEdit.setText(editKeyboard == null ? "" : editKeyboard.getKey_name());
        descEdit.setText(editKeyboard == null ? "" : editKeyboard.getCate_name());
        // A new keyboard has nothing to delete, so the button is removed from the layout while one
        // is being added.
        findViewById(R.id.dl_keyboard_edit_delete).setVisibility(editKeyboard == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The keyboard to edit; anything but a stored keyboard means a new one.
     */
    public void setEditKeyboard(Object item) {
        editKeyboard = item instanceof KeyboardConfigNew ? (KeyboardConfigNew) item : null;
    }

    public KeyboardContract.EditActionListener.SaveStateListener getOnSaveStateListener() {
        return new KeyboardContract.EditActionListener.SaveStateListener() {
            @Override
            public void onSaveState(boolean success) {
                // A failed save leaves the dialog open with the typed values, so the user can try
                // again.
                if (success) {
                    dismiss();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dl_keyboard_edit_save) {
            // Name and description are trimmed, e.g. " Fps " becomes "Fps". The share box maps to
            // 1 or 0, and the mode is "add" or "edit" depending on whether a stored keyboard is
            // set.
            callback.saveConfig(editKeyboard, nameEdit.getText().toString().trim(), descEdit.getText().toString().trim(),
                    shareCheck.isChecked() ? 1 : 0, editKeyboard == null ? "add" : "edit");
        } else if (v.getId() == R.id.dl_keyboard_edit_delete) {
            callback.delConfig(editKeyboard);
        } else {
            // Only the cancel button reaches this branch, and it closes the dialog without saving.
            dismiss();
        }
    }

    public interface KeyboardEditCallback {
        void saveConfig(KeyboardConfigNew kcn, String keyName, String keyDesc, int type, String editType);

        void delConfig(KeyboardConfigNew kcn);
    }
}
