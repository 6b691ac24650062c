/*
 * The first three tests drive the home tab of HomePageActivity for a member stored by MemberHome.
 * Its session backend supplies the banner, kinds, product lists and often-used list, and can be
 * stopped. Network loss is faked by setting a null active network on the connectivity shadow, and
 * the saved value restores it. The last three tests build a ProductAdapter over a bare
 * RecyclerView in a plain activity. Nothing lays the list out by itself there, so layout()
 * measures and places it by hand before any view is read.
 */
package com.lornelia.cloud.app.home.hometab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.app.home.MemberHome;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.cloud.wiget.adapter.ProductAdapter;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;
import com.lornelia.host.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.bingoogolapple.bgabanner.BGABanner;

/**
 * The home tab of a stored member: banner, ad text, service kinds and their lists, often-used list, pull to refresh;
 * and the product lists' adapter: a footer under its grid divider, its empty view, a row's animation.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabFragmentTest extends MemberHome {
    @Test
    public void homeTabShowsItsListsAndRefreshes() throws Exception {
        // Puts PRODUCT70 in this member's often-used list on the backend.
        session.backend.home().use(PHONE, "PRODUCT70");
        HomePageActivity home = home();
        final View tab = home.currentFragment.getView();
        // The tab's texts arrive from the backend after it opens, so each is awaited rather than
        // read at once.
        Views.awaitText(tab, "新用户首充送云豆");
        Views.awaitText(tab, "网游");
        Views.awaitText(tab, "PRODUCT68");
        Views.awaitText(tab, "PRODUCT70");
        assertEquals(1, ((BGABanner) tab.findViewById(R.id.homeTab_BGABanner)).getItemCount());

        // offline, a pull only says so, and a kind not loaded yet offers a retry; back online, the retry loads it
        // and a pull brings the new often-used product
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline steps.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is what the tab reads as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        TwinklingRefreshLayout refresh = tab.findViewById(R.id.homeFrag_RefreshLayout);
        refresh.startRefresh();
        // Offline, the pull only shows the no-network toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
        Views.click(tab, "网游");
        assertTrue(StreamSession.await(() -> tab.findViewById(R.id.view_errpage_btn) != null && tab.findViewById(R.id.view_errpage_btn).isShown(), 5000));
        shadowOf(network).setActiveNetworkInfo(online);
        // A condition that is never true makes await a plain 600 ms wait before the retry.
        StreamSession.await(() -> false, 600);
        tab.findViewById(R.id.view_errpage_btn).performClick();
        Views.awaitText(tab, "PRODUCT71");
        // A new often-used product that only a later pull can bring in.
        session.backend.home().use(PHONE, "PRODUCT80");
        StreamSession.await(() -> false, 3000);
        refresh.startRefresh();
        Views.awaitText(tab, "PRODUCT80");
    }

    /** A kind whose list the server fails to send shows the error page and says the server failed. */
    @Test
    public void aKindTheServerFailsShowsTheErrorPage() throws Exception {
        HomePageActivity home = home();
        final View tab = home.currentFragment.getView();
        Views.awaitText(tab, "PRODUCT68");
        // With the backend stopped, the kind's list request fails.
        session.backend.stop();
        Views.click(tab, "网游");
        assertTrue(StreamSession.await(() -> tab.findViewById(R.id.view_errpage_btn) != null && tab.findViewById(R.id.view_errpage_btn).isShown(), 5000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_err), ShadowToast.getTextOfLatestToast());
    }

    /** The often-used list's refusals: without a login token the login hint; with a stale one the expired-login dialog, which logs out. */
    @Test
    public void oftenUsedRefusalsAskToLogInAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An empty token makes the often-used request bring up the login hint.
        SpUtil.put(app, "UserToken", "");
        home();
        HintDialog hint = StreamSession.awaitDialog(HintDialog.class, d -> true);
        assertEquals(app.getString(R.string.no_login), ((TextView) hint.findViewById(R.id.dialog_hint_content)).getText().toString());
        hint.dismiss();
        session.closeScreens();

        // A token the backend does not accept brings up the expired-login dialog instead.
        SpUtil.put(app, "UserToken", "stale");
        home();
        MessageDialog2 expired = StreamSession.awaitDialog(MessageDialog2.class, d -> true);
        assertEquals(app.getString(R.string.loginExpiration), ((TextView) expired.findViewById(R.id.dialog_message_content)).getText().toString());
        expired.findViewById(R.id.dialog_message_confirm).performClick();
        SystemPart.awaitStarted(QuickLoginActivity.class);
        // Confirming logs out: the user becomes a visitor and the stored password is cleared.
        assertEquals("visitor", UserUtil.getUserType());
        assertEquals("", SpUtil.get(app, "UserPsw", ""));
    }

    /** A product grid with the adapter's divider, laid out once, takes a footer and lays out again. */
    @Test
    public void productGridWithDividerTakesAFooter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        ProductAdapter adapter = new ProductAdapter(activity, list);
        // Two columns, with a divider of 4 added before any layout.
        adapter.setGridMode(true, 2);
        adapter.addDivider(4);
        activity.setContentView(list);
        adapter.setData(Arrays.asList(new Products(), new Products(), new Products()));
        // The list is laid out once before the footer is added, then twice more after it with
        // queued work run in between, so the footer's row gets built.
        layout(list);
        View footer = new TextView(activity);
        adapter.addFooter(footer);
        adapter.notifyDataSetChanged();
        layout(list);
        StreamSession.idle();
        layout(list);
        assertEquals(1, adapter.getFooterCount());
        // Three products fill positions 0 to 2, so the footer sits at position 3.
        assertSame(footer, list.getLayoutManager().findViewByPosition(3));
    }

    /** Products that arrive before the list's empty view was ever shown collapse it. */
    @Test
    public void productsCollapseTheEmptyView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        ProductAdapter adapter = new ProductAdapter(activity, list);
        adapter.setGridMode(true, 2);
        View empty = new TextView(activity);
        // The empty view is set before data and never shown, so the products that arrive collapse
        // it to zero height.
        adapter.setEmptyView(empty);
        adapter.setData(Arrays.asList(new Products(), new Products()));
        activity.setContentView(list);
        layout(list);
        assertEquals(0, empty.getHeight());
    }

    /** Stopping a product row's running animation clears it from the view. */
    @Test
    public void stoppingARowAnimationClearsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // Each bound row starts a fade-in on its product name view.
        ProductAdapter adapter = new ProductAdapter(activity, list) {
            @Override
            public void bindItem(RecyclerViewHolder holder, Products item, int position) {
                super.bindItem(holder, item, position);
                holder.playAnimation(R.id.service_product_name, android.R.anim.fade_in);
            }
        };
        adapter.setGridMode(true, 2);
        activity.setContentView(list);
        adapter.setData(Arrays.asList(new Products()));
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(0);
        // The row has a running animation after its first layout.
        assertNotNull(row.getAnimation());
        ((ProductAdapter.RecyclerViewHolder) list.getChildViewHolder(row)).stopAnimation(R.id.service_product_name);
        assertNull(row.getAnimation());
    }

    private static void layout(RecyclerView list) {
        // Zero is the MeasureSpec for UNSPECIFIED with size 0, so the list measures freely; layout
        // then places it in a 1000×2000 box.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }
}
