/*
 * Base activity for an MVP pairing. On creation it registers itself with ActivityStack, builds the
 * presenter given as its second generic type argument by reflection, and attaches itself as that
 * presenter's view; on destroy it unregisters and detaches. Layouts passed to setContentView are
 * wrapped in a FitStatusBarLayout with a transparent status bar unless setFitStatusBar(false) was
 * called first. It also offers resource lookups, toasts, and UI-thread setters for refresh and
 * load-more views that subclasses assign.
 */
package com.fennevia.basemvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fennevia.activity.ActivityStack;
import com.fennevia.activity.DimenRes;
import com.fennevia.activity.StatusBarUtil;
import com.fennevia.view.FitStatusBarLayout;
import com.fennevia.view.bounceview.LoadMoreView;
import com.fennevia.view.bounceview.RefreshView;

import java.lang.reflect.ParameterizedType;

/**
 * Activity基类
 * 
 * 	* 处理状态栏
 * 	* 获取值 eg. dimen，color，string
 */
public abstract class BaseActivity<V extends BaseView, P extends BasePresenter<V>> extends AppCompatActivity implements BaseView{

    /**
     * Simple name of the concrete subclass, fixed at construction.
     */
    public final String className = this.getClass().getSimpleName();
    /**
     * Null when reflection fails; every use in this class checks for null first.
     */
    public P presenter;
    /*
     * 默认就是透明状态栏
     */
    private boolean fitStatusBar = true;
    
    /**
     * Not set here; subclasses assign these, and the setters below skip any that are null.
     */
    protected LoadMoreView loadMoreView;
    protected RefreshView   refreshView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        
        // Attaching inside onCreate means the presenter's onAttached hook runs before any subclass
        // code placed after super.onCreate.
        presenter = createPresenter();
        if (presenter != null)
        {
            // Unchecked cast that assumes the concrete activity implements V.
            presenter.attach((V) this);
        }
        
    }
    
    /**
     * @param layoutResID (int) <br/>
     * 将resource转为View，再调用setContentView(View view)
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID)
    {
        // Inflating with a null root means the layout's root params are not resolved against a
        // parent; the view then goes through the wrapping logic below.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }
    
    /**
     * @param view (View) <br/>
     * 如果fitStatusBar为true，默认会将view放到FitStatusBarLayout里
     */
    @Override
    public void setContentView(View view)
    {
        // The flag is read at this call, so setFitStatusBar(false) only takes effect if it is
        // called before setContentView.
        if (fitStatusBar) {
            //1,将状态栏透明
            super.setContentView(new FitStatusBarLayout(this, view));
            //2, 如果想给状态栏着色可以调用下面代码
            StatusBarUtil.setStatusBarColor(this, 0x00000000);
        }
        else {
            super.setContentView(view);
        }
    }
    
    /**
     * 默认为true。
     * 
     * @param newStatus
     */
    public void setFitStatusBar(boolean newStatus) {
        fitStatusBar = newStatus;
    }
    
    /**
     * Reads the second type argument of the direct generic superclass. For class Main extends
     * BaseActivity<MainView, MainPresenter>, index 1 is MainPresenter, which is built with its
     * no-arg constructor. If the subclass does not extend BaseActivity directly with concrete
     * arguments, a cast or newInstance throws, and the catch returns null.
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
            Log.e("basemvp", "BaseActivity获取presenter的实例失败！！！");
            return null;
        }
    }
    
    /******************************************
     * 获取res，尽量不要使用硬编码。
     *******************************************/
    /**
     * Return the actual dimen size<br>
     * 
     * @param index DimenRes.ids中的下标
     * @return px
     */
    public int getDimenByIndex(int index)
    {
        // The index selects an entry of DimenRes.ids; an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        return  getResources().getDimensionPixelSize(DimenRes.ids[index]);
    }
    
    /**
     * 得到在res/dimension中设置的尺寸px值
     * 
     * @param dimenId
     *            dimens的资源id
     * @return int
     */
    public int getDimenRes(int dimenId)
    {
        return getResources().getDimensionPixelSize(dimenId);
    }
    
    /**
     * 得到在res/string中设置的字符串
     */
    public String getStringRes(int id)
    {
        return getResources().getString(id);
    }
    
    /**
     * 得到在res/color中设置的颜色
     */
    public int getColorRes(int id)
    {
        return getResources().getColor(id);
    }
    
    @Override
    public Context getContext()
    {
        return this;
    }
    
    /**
     * @param message
     */
    @Override
    public void showToast(String message)
    {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message))
            Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 刷新视图
     * 
     * @param refreshing
     */
    public void setRefreshing(final boolean refreshing) {
        // Posting to the UI thread lets this be called from background threads. The load-more
        // view, when present, is set to true before the refresh state is applied.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (loadMoreView != null)
                    loadMoreView.setLoadMore(true);
                if (refreshView != null)
                    refreshView.setRefreshing(refreshing);
            }
        });
    }
    
    /**
     * 刷新视图
     * 
     * @param loadMore
     */
    public void setLoadMore(final Boolean loadMore) {
        // Posted to the UI thread like setRefreshing; nothing happens if no load-more view was
        // assigned.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (loadMoreView != null)
                    loadMoreView.setLoadMore(loadMore);
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
        // Unregisters and detaches the presenter before super.onDestroy runs.
        ActivityStack.getInstance().removeActivity(this);
        if (presenter != null)
        {
            presenter.detach();
        }
        super.onDestroy();
    }
}
