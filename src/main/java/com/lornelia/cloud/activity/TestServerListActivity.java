/*
 * Shows servers with their measured delay and lets the user retest, open the charge page or switch
 * to another server. onCreate attaches the adapter and has the presenter start a delay test; the
 * presenter then answers through the ServerView methods, which read, sort or replace the adapter's
 * items. The adapter is the shared state: the presenter reads the current list back through
 * getServerList. Tapping a non-default row opens one reused confirmation dialog that carries the
 * tapped server as its tag, and confirming asks the presenter to test only that server.
 */
package com.lornelia.cloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornelia.cloud.R;
import com.lornelia.cloud.bean.TestDelayServerData;
import com.lornelia.cloud.bean.TestServerInfo;
import com.lornelia.cloud.contract.TestContract;
import com.lornelia.cloud.presenter.ServerPresenter;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.ClickUtil;
import com.lornelia.cloud.wiget.adapter.TestServerAdapter;
import com.lornelia.cloud.wiget.dialog.HintDialog;
import com.fennevia.util.NetUtil;
import com.fennevia.view.adapter.ItemListAdapter;

import java.util.List;

/**
 * 服务器列表选择界面
 */
public class TestServerListActivity extends BActivity<TestContract.ServerView, ServerPresenter>
        implements TestContract.ServerView, ItemListAdapter.OnItemClickListener2 {
    @BindView(R.id.testServerAct_listView)
    ListView mListView;
    @BindView(R.id.testServerAct_description)
    TextView mDescriptTv;
    @BindView(R.id.testServerAct_descriptionlabel)
    TextView mDescriptLabelTv;
    /**
     * Created in initList, so every view callback below assumes onCreate has already run.
     */
    private TestServerAdapter adapter;
    /**
     * Built lazily on the first qualifying tap and then reused; only its tag and text change
     * between taps.
     */
    private HintDialog hintDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The layout must be set before initList runs, because that method uses the
        // bound mListView.
        setContentView( R.layout.activity_testserver_list );
        initList();
    }

    /**
     * Creates the adapter, attaches it to the list and starts the
     * first delay test. The adapter has to exist before startTest so that results can be shown in
     * it.
     */
    private void initList() {
        adapter = new TestServerAdapter( this, this );
        mListView.setAdapter( adapter );
        presenter.startTest();
    }

    @OnClick(R.id.testServerAct_Retest_NetDelay)
    public void retestNetDelay() {
        // Rapid repeated taps are dropped here, before the network check.
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (!NetUtil.isNetworkAvailable( this )) {
            showToast( getString( R.string.net_err ) );
            return;
        }
        // Hands the adapter's current items to the presenter's saveServerList rather than calling
        // startTest directly.
        presenter.saveServerList(adapter.getItems());
    }

    @OnClick(R.id.testServerAct_charge)
    public void charge() {
        if (ClickUtil.isFastClick()) {
            return;
        }
         WebViewActivity.openPageChecked( this, getString(R.string.charge), AppConstants.ADD_MONEY_URL );
    }

    @Override
    public void onItemClick( View view, int position ) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // The server comes from the row view's tag under tag_second, not from position; a row
        // without that tag, or the default server, opens no dialog.
        TestServerInfo serverInfo = ( TestServerInfo ) view.getTag( R.id.tag_second );
        if (serverInfo == null || serverInfo.is_default()) {
            return;
        }
        if (hintDialog == null) {
            hintDialog = new HintDialog( this );
            hintDialog.setOnHintClickListener(new HintDialog.OnHintClickListener() {

                @Override
                public void onClick(int option) {
                    // Only option 2 starts a test. The server is read from the dialog's tag at
                    // click time, so the single listener always acts on the most recently tapped
                    // row.
                    if (option == 2) {
                        presenter.testSingleServer( ( TestServerInfo ) hintDialog.getTag() );
                    }
                }

            });
        }
        hintDialog.setTag( serverInfo );
        // The change_server text is formatted with the tapped server's title.
        hintDialog.setContent(String.format( getString( R.string.change_server ), serverInfo.getTitle() ) );
        hintDialog.show();
    }

    @Override
    public void showError( String msg ) {
        // Errors pass through the same isFastClick check as the click handlers before they reach
        // the adapter.
        if (ClickUtil.isFastClick()) {
            return;
        }
        adapter.showError(msg);
    }

    @Override
    public void showDelayResult( TestDelayServerData result ) {
        if (result == null) {
            return;
        }

        // extra is optional; when it is null the description and thresholds stay as they were. An
        // empty explanation hides both the label and the text.
        if(null!=result.getExtra()) {
            if(TextUtils.isEmpty( result.getExtra().getExplainCon() )) {
                mDescriptLabelTv.setVisibility( View.GONE );
                mDescriptTv.setVisibility( View.GONE );
            }else
                mDescriptTv.setText( result.getExtra().getExplainCon() );
            // Thresholds are set before the items are replaced, so the new rows are shown with the
            // excellent and medium bounds from this result.
            adapter.setThresholds(result.getExtra().getDelay_param().getExcellent(),result.getExtra().getDelay_param().getMedium());
        }
        // Incoming servers are always sorted by the adapter before being shown.
        adapter.setItems( adapter.sortServers( result.getData() ) );
    }

    @Override
    public void showServerInfo( String title, String result ) {
        // Single-server results are matched to a row by title inside the adapter.
        adapter.updateServerInfo(title,result);
    }

    @Override
    public List<TestServerInfo> getServerList() {
        return adapter.getItems();
    }

    @Override
    public void onServerChanged(String serverId) {
        // The list is tested again, so it shows the new default server as the server reports it.
        presenter.startTest();
    }

    @Override
    public void sortServerList() {
        // Re-sorts the items already shown, without new data from the presenter.
        adapter.setItems( adapter.sortServers( adapter.getItems() ) );
    }

    @Override
    public void onDataRefresh(int status) {
        super.onDataRefresh(status);
        // With no network only a toast is shown and no test starts.
        if (!NetUtil.isNetworkAvailable( this )) {
            showToast( getString( R.string.net_err ) );
            return;
        }
        presenter.startTest();
    }
}
