/*
 * Opens the virtual keyboard panel on a running stream and checks search and collection against
 * keyboards added to the session's backend. Each test starts the session, seeds keyboards owned by
 * other users and waits for the host's hello line. It marks the text keyboard guide as seen before
 * it shows the panel. The first test expects a keyword search to list only the shared keyboard
 * whose name holds the keyword. The second test likes and collects a found keyboard and then finds
 * it under the collected tab.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lornelia.base.db.SPController;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class VirtualKeyboardMainFragmentTest {
    private final StreamSession session = new StreamSession();

    @After
    public void tearDown() {
        session.stop();
    }

    /** A search in the keyboard panel lists the store's shared keyboards whose name holds the keyword. */
    @Test
    public void searchListsTheMatchingKeyboards() throws Exception {
        GameStreamActivity activity = session.start();
        // The fourth argument marks a keyboard as shared; only shared ones are expected in search
        // results.
        session.backend.keyboards().add("user2", "吃鸡专用", "射击", true, "[]");
        session.backend.keyboards().add("user2", "赛车键盘", "竞速", true, "[]");
        // This one also holds the keyword but is not shared. Together with the racing keyboard,
        // which lacks the keyword, that leaves an expected count of 1.
        session.backend.keyboards().add("user3", "吃鸡私藏", "射击", false, "[]");
        assertTrue(session.awaitReceived("hello", 10000));
        // The guide flag is stored after the session is up and before the panel is shown.
        SPController.getInstance().setBooleanValue("key_guide_text_keyboard_view", true);

        activity.showMainKeyboardView();
        // Idling lets the panel finish showing before the search box is typed into.
        StreamSession.idle();
        ((EditText) activity.findViewById(R.id.dl_keyboard_search_text)).setText("吃鸡");
        activity.findViewById(R.id.dl_virtual_main_search).performClick();

        ViewGroup results = activity.findViewById(R.id.dl_dialog_virtual_main_fragmentlayout);
        // The wait for the name comes first, because the item count is only meaningful after the
        // results have loaded.
        Views.awaitText(results, "吃鸡专用");
        assertEquals(1, ((RecyclerView) results.findViewById(R.id.dl_virtual_keyboard_recycler))
                .getAdapter().getItemCount());
    }

    /** Liking and collecting a found keyboard marks it so; the collected tab then lists it. */
    @Test
    public void collectedKeyboardIsListedUnderCollected() throws Exception {
        GameStreamActivity activity = session.start();
        session.backend.keyboards().add("user2", "吃鸡专用", "射击", true, "[]");
        assertTrue(session.awaitReceived("hello", 10000));
        SPController.getInstance().setBooleanValue("key_guide_text_keyboard_view", true);
        activity.showMainKeyboardView();
        StreamSession.idle();
        View panel = activity.findViewById(R.id.dl_gamestream_virtual_keyboard_main);
        // No keyword is typed, and the search is still expected to list the one shared keyboard.
        activity.findViewById(R.id.dl_virtual_main_search).performClick();
        Views.awaitText(panel, "吃鸡专用");
        Views.click(panel, "吃鸡专用");

        // The unlove label is the one shown before liking, and clicking it must switch the label
        // to loved.
        Views.click(panel, activity.getString(R.string.dl_keyboard_unlove));
        Views.awaitText(panel, activity.getString(R.string.dl_keyboard_loved));
        activity.findViewById(R.id.dl_virtual_collect_layout).performClick();
        Views.awaitText(panel, activity.getString(R.string.dl_keyboard_collected));
        // One collect is expected to raise the shown collect count to 1.
        assertTrue(Views.texts(panel).contains("1"));

        // The collected tab must then list the keyboard again.
        activity.findViewById(R.id.dl_dialog_virtual_main_collectlist).performClick();
        Views.awaitText(panel, "吃鸡专用");
    }
}
