/*
 * Binds the activity's list and two description views, and wires the retest and charge buttons,
 * all looked up by id from a root view. The Butter Knife find helpers throw if a required view is
 * missing. Clicks go through DebouncingOnClickListener to retestNetDelay and charge. Both clicked
 * views are kept so unbind can clear their listeners and the target's fields.
 */
package com.lornelia.cloud.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lornelia.cloud.R;

public class TestServerListActivity_ViewBinding implements Unbinder {
    private TestServerListActivity target;

    private View retestView;
    private View chargeView;

    @UiThread
    public TestServerListActivity_ViewBinding( TestServerListActivity target ) {
        // Uses the window's decor view as the root, so the content view must already be set when
        // this runs.
        this( target, target.getWindow().getDecorView() );
    }

    @UiThread
    public TestServerListActivity_ViewBinding( final TestServerListActivity target, View source ) {
        this.target = target;

        View view;
        target.mListView = Utils.findRequiredViewAsType( source, R.id.testServerAct_listView, "field 'mListView'", ListView.class );
        target.mDescriptTv = Utils.findRequiredViewAsType( source, R.id.testServerAct_description, "field 'mDescriptTv'", TextView.class );
        target.mDescriptLabelTv = Utils.findRequiredViewAsType( source, R.id.testServerAct_descriptionlabel, "field 'mDescriptLabelTv'", TextView.class );
        view = Utils.findRequiredView( source, R.id.testServerAct_Retest_NetDelay, "method 'retestNetDelay'" );
        retestView = view;
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.retestNetDelay();
            }
        } );
        view = Utils.findRequiredView( source, R.id.testServerAct_charge, "method 'charge'" );
        chargeView = view;
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.charge();
            }
        } );
    }

    @Override
    @CallSuper
    public void unbind() {
        TestServerListActivity target = this.target;
        // unbind works once; a second call throws because target was set to null by the first.
        if (target == null) throw new IllegalStateException( "Bindings already cleared." );
        this.target = null;

        target.mListView = null;
        target.mDescriptTv = null;
        target.mDescriptLabelTv = null;

        // Removing the listeners drops the anonymous classes' hold on the activity.
        retestView.setOnClickListener( null );
        retestView = null;
        chargeView.setOnClickListener( null );
        chargeView = null;
    }
}
