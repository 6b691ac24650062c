/*
 * Exercises the custom game keyboard editor and the keyboard panel on a running stream, against
 * keyboards kept by the session backend. openPanel must run first: it starts the session, waits
 * for the host's hello, marks the guides as seen and fills the activity, panel and editor fields
 * that the helpers read. The helpers click views by their string-resource text, await prompt
 * dialogs past the loading text, and find laid-out keys by label, idling the looper after each
 * click. Each test then builds, saves, lists, deletes or uses a keyboard. It checks the laid-out
 * keys or the lines the host received.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lornelia.base.db.SPController;
import com.lornelia.base.widget.CustomKeyboard;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.dialog.prompt.PromptDialog;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.gamestream.core.utils.GSCache;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget.CustomKeyView;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.keyview.KeyboardLineView;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class CustomGameKeyboardTest {
    /**
     * One stored key, 80 by 80 at left 100 and top 100, in the JSON form the backend keeps; the
     * deletion test uses it for a shared keyboard, so the editor has a key to wait for.
     */
    private static final String LEFT_KEY = "[{\"keyPressMode\":1,\"keyName\":\"左键\",\"keyStyle\":0,\"rockerType\":-1,"
            + "\"keyTop\":100,\"keyWidth\":80,\"keyLeft\":100,\"keyHeight\":80}]";
    private final StreamSession session = new StreamSession();
    /**
     * Set only by openPanel; every helper that reads these fields depends on it having run.
     */
    private GameStreamActivity activity;
    private View panel;
    private View editor;

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * A keyboard made in the editor (a mouse key moved aside, Q typed on the text keyboard, a
     * guide line) is saved, listed under "mine" and, used again, sends its keys to the host.
     */
    @Test
    public void madeKeyboardIsSavedListedAndUsed() throws Exception {
        openPanel();
        click(panel, R.string.dl_keyboard_create);
        click(editor, R.string.dl_gkeyboard_mouse);
        click(editor, R.string.dl_keylabel_leftkey);
        // The drag is applied to the key's parent container, the same view whose left is checked
        // once the keyboard is used.
        View mouseKey = (View) key(activity.getString(R.string.dl_keylabel_leftkey)).getParent();
        // The stroke moves 300 to the right, from x 20 to x 320; once the keyboard is saved and
        // used again, the container's left is expected at 340.
        Views.stroke(mouseKey, 20, 20, 320, 20, 320, 20);
        click(editor, R.string.dl_gkeyboard_keyboard);
        CustomKeyboard textKeyboard = activity.findViewById(R.id.dl_gamestream_custom_keyboard);
        awaitShown(textKeyboard);
        // Two keys of the text keyboard are tapped by their codes. Per the test's Javadoc, this
        // types Q, and a Q key is then expected on the layout.
        Views.tapKey(textKeyboard, 45);
        Views.tapKey(textKeyboard, -1000);
        // The text keyboard is hidden first, so the others tab can be reached.
        activity.findViewById(R.id.dl_custom_game_keyboard_menu_hide).performClick();
        click(editor, R.string.dl_gkeyboard_others);
        click(editor, R.string.dl_gkeyboard_hline);
        save("我的键盘");
        // The editor's title showing again is taken as the sign that saving has finished.
        awaitShown(activity.findViewById(R.id.dl_custom_game_keyboard_title));

        click(editor, R.string.dl_keyboard_switch);
        pickMine("我的键盘");
        click(panel, R.string.dl_keyboard_use);
        click(panel, R.string.dl_keyboard_know);
        // Using a keyboard hides the panel, leaving the editor's keys on screen.
        assertEquals(View.GONE, panel.getVisibility());

        // A stroke at one point is a tap, which must send the down and up lines checked at the
        // end.
        Views.stroke(key("Q"), 10, 10, 10, 10);
        CustomKeyView left = key(activity.getString(R.string.dl_keylabel_leftkey));
        // The dragged position survived the save and reload.
        assertEquals(340, ((View) left.getParent()).getLeft());
        Views.stroke(left, 10, 10, 10, 10);
        // The horizontal guide line is expected as the first child of the line root view.
        assertTrue(((ViewGroup) editor.findViewById(R.id.dl_custom_game_line_rootview)).getChildAt(0) instanceof KeyboardLineView);
        // The mouse key's up is awaited before the Q lines are checked directly.
        assertTrue(session.received().toString(), session.awaitReceived("mouse up 1", 5000));
        assertTrue(session.received().toString(), session.received().contains("key 0x8051 down 0"));
        assertTrue(session.received().contains("key 0x8051 up 0"));
    }

    /** A new keyboard saved under the name of one the user has: the store answers 10005, and confirming overwrites it. */
    @Test
    public void takenNameIsOverwrittenAfterConfirming() throws Exception {
        openPanel();
        // A private keyboard with the same name is added for user1 after the session has started.
        session.backend.keyboards().add("user1", "我的键盘", "射击", false, "[]");
        click(panel, R.string.dl_keyboard_create);
        click(editor, R.string.dl_gkeyboard_others);
        click(editor, R.string.dl_keylabel_keyboard_fire);
        save("我的键盘");
        // awaitDialog skips empty and loading prompts, so the text checked here is the store's
        // answer.
        PromptDialog tip = awaitDialog();
        assertEquals("已有同名键盘，是否覆盖？", tip.getContentTv().getText().toString());
        tip.getConfirmBtn().performClick();
        awaitShown(activity.findViewById(R.id.dl_custom_game_keyboard_title));

        click(editor, R.string.dl_keyboard_switch);
        click(panel, R.string.dl_virtual_keyboard_mine);
        Views.awaitText(panel, "我的键盘");
        // Exactly one entry of that name must remain, which shows the confirm replaced the old
        // keyboard and did not add a second.
        assertEquals(1, Collections.frequency(Views.texts(panel), "我的键盘"));
        Views.click(panel, "我的键盘");
        click(panel, R.string.dl_keyboard_use);
        click(panel, R.string.dl_keyboard_know);
        // key() asserts the fire key is laid out, so the kept keyboard is the new one and not the
        // empty one seeded earlier.
        key(activity.getString(R.string.dl_keylabel_keyboard_fire));
    }

    /** Deleting a shared keyboard takes a second confirmation; then it is gone from the user's list. */
    @Test
    public void sharedKeyboardIsDeletedAfterTwoConfirmations() throws Exception {
        openPanel();
        session.backend.keyboards().add("user1", "分享键盘", "射击", true, LEFT_KEY);
        pickMine("分享键盘");
        click(panel, R.string.dl_keyboard_edit);
        // The stored key must be laid out before saving, which shows the editor has loaded the
        // keyboard.
        key(activity.getString(R.string.dl_keylabel_leftkey));
        click(editor, R.string.dl_gkeyboard_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.dl_keyboard_edit_delete).performClick();
        PromptDialog tip = awaitDialog();
        tip.getConfirmBtn().performClick();
        // Idling lets the first prompt close before the second confirmation is awaited.
        StreamSession.idle();
        PromptDialog again = awaitDialog();
        assertEquals(activity.getString(R.string.dl_gkeyboard_del_again_tip), again.getContentTv().getText().toString());
        again.getConfirmBtn().performClick();
        // Done once no prompt is on top or the top one has closed.
        assertTrue(StreamSession.await(() -> !(ShadowDialog.getLatestDialog() instanceof PromptDialog)
                || !ShadowDialog.getLatestDialog().isShowing(), 5000));

        activity.showMainKeyboardView();
        click(panel, R.string.dl_virtual_keyboard_mine);
        // The list is given a plain 500 to load, because the keyboard's absence can't be awaited
        // the way a text can.
        StreamSession.await(() -> false, 500);
        assertFalse(Views.texts(panel).contains("分享键盘"));
    }

    /** A keyboard kept on the device by an earlier version is uploaded as the user's own once the editor opens. */
    @Test
    public void legacyKeyboardIsUploaded() throws Exception {
        openPanel();
        // Written under user1's old list key with left, top, right and bottom edges in place of
        // width and height. Its screen size of 800 by 450 matches the test screen.
        SPController.getInstance().setStringValue("key_my_config_list_user1", "[{\"screenWidth\":800,\"screenHeight\":450,"
                + "\"configName\":\"旧键盘\",\"classifyName\":\"射击\",\"author\":\"user1\",\"keyConfigList\":[{\"keyPressMode\":1,"
                + "\"keyName\":\"Q\",\"keyStyle\":0,\"rockerType\":-1,\"keyLeft\":100,\"keyTop\":100,\"keyRight\":180,\"keyBottom\":180}]}]");
        click(panel, R.string.dl_keyboard_create);
        // Opening the editor uploads the old list. GSCache's old list for user1 reading null is
        // the sign that the list was taken off the device.
        assertTrue(StreamSession.await(() -> GSCache.getMyConfigListOld("user1") == null, 5000));
        click(editor, R.string.dl_keyboard_exit);
        click(editor, R.string.dl_keyboard_switch);
        pickMine("旧键盘");
        click(panel, R.string.dl_keyboard_use);
        click(panel, R.string.dl_keyboard_know);
        // The key's left of 100 is expected unchanged after the upload, with no change from the
        // old format.
        assertEquals(100, ((View) key("Q").getParent()).getLeft());
    }

    /** A wheel key latched on in toggle mode stops scrolling the host once the keyboard is left. */
    @Test
    public void latchedWheelKeyStopsWhenTheKeyboardIsLeft() throws Exception {
        openPanel();
        // A key named 上滚 with keyPressMode 2; the test expects one tap to latch it so it keeps
        // scrolling.
        session.backend.keyboards().add("user1", "滚轮键盘", "射击", false, "[{\"keyPressMode\":2,\"keyName\":\"上滚\","
                + "\"keyStyle\":0,\"rockerType\":-1,\"keyTop\":100,\"keyWidth\":80,\"keyLeft\":100,\"keyHeight\":80}]");
        pickMine("滚轮键盘");
        click(panel, R.string.dl_keyboard_use);
        click(panel, R.string.dl_keyboard_know);
        // The key is found by its shown label from the resource, not by the stored name.
        Views.stroke(key(activity.getString(R.string.dl_keylabel_scroll_up_show)), 10, 10, 10, 10);
        assertTrue(session.received().toString(), session.awaitReceived("mouse scroll 1", 5000));

        editor.findViewById(R.id.dl_virtual_title_exit).performClick();
        // The first 200 lets any scroll already underway arrive. The count must then stay the same
        // over the next 300.
        StreamSession.await(() -> false, 200);
        int scrolls = scrolls();
        StreamSession.await(() -> false, 300);
        assertEquals(scrolls, scrolls());
    }

    private void openPanel() throws Exception {
        activity = session.start();
        assertTrue(session.awaitReceived("hello", 10000));
        // The flags are stored after the session is up and before the panel is shown.
        SPController.getInstance().setBooleanValue("key_guide_text_keyboard_view", true);
        SPController.getInstance().setBooleanValue("key_is_first_edit_gkeyboard", false);
        SPController.getInstance().setBooleanValue("key_is_first_use_gkeyboard", false);
        panel = activity.findViewById(R.id.dl_gamestream_virtual_keyboard_main);
        editor = activity.findViewById(R.id.dl_gamestream_custom_game_keyboard);
        activity.showMainKeyboardView();
        // Idling lets the panel show before the first helper looks for its texts.
        StreamSession.idle();
    }

    private void save(String name) throws InterruptedException {
        click(editor, R.string.dl_gkeyboard_save);
        // The latest dialog must be the save dialog that the save click just opened.
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        ((EditText) saveDialog.findViewById(R.id.dl_keyboard_edit_name)).setText(name);
        ((EditText) saveDialog.findViewById(R.id.dl_keyboard_edit_desc)).setText("射击");
        saveDialog.findViewById(R.id.dl_keyboard_edit_save).performClick();
    }

    private void pickMine(String name) throws InterruptedException {
        click(panel, R.string.dl_virtual_keyboard_mine);
        Views.awaitText(panel, name);
        Views.click(panel, name);
    }

    private void click(View root, int text) throws InterruptedException {
        // Views appear asynchronously, so the text is awaited before the click, and the looper is
        // idled after it.
        Views.awaitText(root, activity.getString(text));
        Views.click(root, activity.getString(text));
        StreamSession.idle();
    }

    private static void awaitShown(final View view) throws InterruptedException {
        // A positive height means the view has been laid out, not only made visible.
        assertTrue(StreamSession.await(() -> view.isShown() && view.getHeight() > 0, 5000));
    }

    private static PromptDialog awaitDialog() throws InterruptedException {
        // Prompts with empty text or the loading text are skipped, so the returned dialog holds
        // the real message.
        PromptDialog dialog = StreamSession.awaitDialog(PromptDialog.class, d -> d.getContentTv().getText().length() > 0
                && !d.getContentTv().getText().toString().equals("加载中…"));
        assertNotNull(dialog);
        return dialog;
    }

    /** How many scroll events the host has received. */
    private int scrolls() {
        int count = 0;
        for (String line : session.received()) {
            if (line.startsWith("mouse scroll ")) {
                count++;
            }
        }
        return count;
    }

    /** The laid-out key of the custom keyboard with this label. */
    private CustomKeyView key(final String label) throws InterruptedException {
        // A one-element array lets the lambda hand back the key it found.
        final CustomKeyView[] found = new CustomKeyView[1];
        final ViewGroup keys = editor.findViewById(R.id.dl_custom_game_keyboard);
        assertTrue(label, StreamSession.await(() -> {
            // Starts at index 1, skipping child 0. Each later child wraps its key as its own first
            // child. A positive width means that key has been laid out.
            for (int i = 1; i < keys.getChildCount(); i++) {
                View key = ((ViewGroup) keys.getChildAt(i)).getChildAt(0);
                if (key instanceof CustomKeyView && label.equals(((CustomKeyView) key).getText().toString())
                        && key.getWidth() > 0) {
                    found[0] = (CustomKeyView) key;
                    return true;
                }
            }
            return false;
        }, 5000));
        return found[0];
    }
}
