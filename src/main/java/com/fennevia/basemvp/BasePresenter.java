/*
 * Holds the view passed to attach and gives subclasses resource lookups through that view's
 * context. onAttached is a hook that runs right after the view is set.
 */
package com.fennevia.basemvp;

import com.fennevia.activity.DimenRes;

public class BasePresenter<V extends BaseView> implements Presenter<V> {

    public V   view;
    
    @Override
    public void attach(V view)
    {
        this.view = view;
        onAttached();
    }

    public void onAttached() {}
    
    public String getStringRes(int id)
    {
        // Returns an empty string when there is no view or the view has no context.
        return (view == null || view.getContext() == null) ? "" : view.getContext().getResources().getString(id);
    }
    
    public int getColorRes(int id)
    {
        return view.getContext().getResources().getColor(id);
    }
    
    public int getDimenRes(int index)
    {
        return view.getContext().getResources().getDimensionPixelSize(DimenRes.ids[index]);
    }

    public void detach()
    {
    }
}
