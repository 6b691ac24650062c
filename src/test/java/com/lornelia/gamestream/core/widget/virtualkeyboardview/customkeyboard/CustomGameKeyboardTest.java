package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lornelia.base.db.SPController;
import com.lornelia.base.widget.CustomKeyboard;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.CustomKeyView;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class CustomGameKeyboardTest {
    private final StreamSession session = new StreamSession();
    private Backend backend;
    private GameStreamActivity activity;

    @After
    public void tearDown() {
        session.stop();
        backend.stop();
    }

    /**
     * J34: a keyboard made in the editor (a mouse key moved aside, Q typed on the text keyboard) is
     * saved, listed under "mine" and, used again, sends its keys to the host.
     */
    @Test
    public void madeKeyboardIsSavedListedAndUsed() throws Exception {
        backend = TestBackend.start();
        activity = session.start();
        assertTrue(session.awaitReceived("hello", 10000));
        SPController.getInstance().setBooleanValue("key_guide_text_keyboard_view", true);
        SPController.getInstance().setBooleanValue("key_is_first_edit_gkeyboard", false);
        SPController.getInstance().setBooleanValue("key_is_first_use_gkeyboard", false);
        View panel = activity.findViewById(R.id.dl_gamestream_virtual_keyboard_main);
        View editor = activity.findViewById(R.id.dl_gamestream_custom_game_keyboard);

        activity.showMainKeyboardView();
        StreamSession.idle();
        click(panel, R.string.dl_keyboard_create);
        click(editor, R.string.dl_gkeyboard_mouse);
        click(editor, R.string.dl_keylabel_leftkey);
        View mouseKey = (View) key(editor, activity.getString(R.string.dl_keylabel_leftkey)).getParent();
        Views.stroke(mouseKey, 20, 20, 320, 20, 320, 20);
        click(editor, R.string.dl_gkeyboard_keyboard);
        CustomKeyboard textKeyboard = activity.findViewById(R.id.dl_gamestream_custom_keyboard);
        awaitShown(textKeyboard);
        Views.tapKey(textKeyboard, 45);
        Views.tapKey(textKeyboard, -1000);
        activity.findViewById(R.id.dl_custom_game_keyboard_menu_hide).performClick();
        click(editor, R.string.dl_gkeyboard_save);
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        ((EditText) saveDialog.findViewById(R.id.dl_keyboard_edit_name)).setText("我的键盘");
        ((EditText) saveDialog.findViewById(R.id.dl_keyboard_edit_desc)).setText("射击");
        saveDialog.findViewById(R.id.dl_keyboard_edit_save).performClick();
        awaitShown(activity.findViewById(R.id.dl_custom_game_keyboard_title));

        click(editor, R.string.dl_keyboard_switch);
        click(panel, R.string.dl_virtual_keyboard_mine);
        awaitText(panel, "我的键盘");
        Views.click(panel, "我的键盘");
        click(panel, R.string.dl_keyboard_use);
        click(panel, R.string.dl_keyboard_know);
        StreamSession.idle();
        assertEquals(View.GONE, panel.getVisibility());

        CustomKeyView q = key(editor, "Q");
        Views.stroke(q, 10, 10, 10, 10);
        CustomKeyView left = key(editor, activity.getString(R.string.dl_keylabel_leftkey));
        assertEquals(340, ((View) left.getParent()).getLeft());
        Views.stroke(left, 10, 10, 10, 10);
        assertTrue(session.received().toString(), session.awaitReceived("mouse up 1", 5000));
        assertTrue(session.received().toString(), session.received().contains("key 0x8051 down 0"));
        assertTrue(session.received().contains("key 0x8051 up 0"));
    }

    private void click(View root, int text) throws InterruptedException {
        awaitText(root, activity.getString(text));
        Views.click(root, activity.getString(text));
        StreamSession.idle();
    }

    private static void awaitText(final View root, final String text) throws InterruptedException {
        assertTrue(text + " not among " + Views.texts(root), StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return Views.texts(root).contains(text);
            }
        }, 5000));
    }

    private static void awaitShown(final View view) throws InterruptedException {
        assertTrue(StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return view.isShown() && view.getHeight() > 0;
            }
        }, 5000));
    }

    /** The laid-out key of the custom keyboard with this label. */
    private static CustomKeyView key(View root, final String label) throws InterruptedException {
        final CustomKeyView[] found = new CustomKeyView[1];
        final ViewGroup keys = root.findViewById(R.id.dl_custom_game_keyboard);
        assertTrue(label, StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (int i = 1; i < keys.getChildCount(); i++) {
                    View key = ((ViewGroup) keys.getChildAt(i)).getChildAt(0);
                    if (key instanceof CustomKeyView && label.equals(((CustomKeyView) key).getText().toString())
                            && key.getWidth() > 0) {
                        found[0] = (CustomKeyView) key;
                        return true;
                    }
                }
                return false;
            }
        }, 5000));
        return found[0];
    }
}
