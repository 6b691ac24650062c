/*
 * Fragment counterpart of BaseActivity. In onCreate it builds the presenter given as its second
 * generic type argument by reflection and attaches itself as that presenter's view. It keeps the
 * Context received in onAttach for resource lookups and toasts, and its refresh and load-more
 * setters post to the hosting activity's UI thread.
 */
package com.fennevia.basemvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.fennevia.activity.DimenRes;
import com.fennevia.view.bounceview.LoadMoreView;
import com.fennevia.view.bounceview.RefreshView;

import java.lang.reflect.ParameterizedType;

public abstract class BaseFragment<V extends BaseView, P extends BasePresenter<V>> extends Fragment implements BaseView{

    public P                       presenter;
    /**
     * Set in onAttach and null before it, so getContext and the resource helpers need the fragment
     * to be attached.
     */
    private Context                context;
    
    protected LoadMoreView loadMoreView;
    protected RefreshView   refreshView;
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment lifecycle calls onAttach before onCreate, so context is already set when
        // the presenter's onAttached runs.
        presenter = createPresenter();
        if (presenter != null)
        {
            presenter.attach((V) this);
        }
    }
    
    /**
     * Same lookup as in BaseActivity: index 1 of the direct superclass's type arguments,
     * instantiated with its no-arg constructor, or null on any failure.
     */
    private P createPresenter()
    {
        try
        {
            // 获取到实现类的class
            Class clazz = (Class) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[1];
            // 通过反射创建一个实例
            return (P) clazz.newInstance();
        }
        catch (Exception e)
        {
            Log.e("basemvp", "BaseFragment获取presenter的实例失败！！！");
            return null;
        }
    }

    @Override
    public Context getContext()
    {
        return this.context;
    }
    
    public int getColorRes(int id)
    {
        return getContext().getResources().getColor(id);
    }
    
    /**
     * 得到DimenRes.ids中指定下标的尺寸px值
     * 
     * @param index
     *            DimenRes.ids中的下标
     * @return int
     */
    public int getDimenByIndex(int index)
    {
        // The index selects an entry of DimenRes.ids; an out-of-range index throws.
        return getContext().getResources().getDimensionPixelSize(DimenRes.ids[index]);
    }
    
    @Override
    public void showToast(String message)
    {
        // Unlike BaseActivity, empty messages are not filtered out here.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    public void setRefreshing(final boolean refreshing) {
        // Needs the fragment to be attached, since getActivity() returns null otherwise. The
        // load-more view is set to true before the refresh state is applied.
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (loadMoreView != null)
                    loadMoreView.setLoadMore(true);
                if (refreshView != null)
                    refreshView.setRefreshing(refreshing);
            }
        });
    }
    
    public void setLoadMore(final Boolean loadMore) {
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (loadMoreView != null)
                    loadMoreView.setLoadMore(loadMore);
            }
        });
    }
    
}
