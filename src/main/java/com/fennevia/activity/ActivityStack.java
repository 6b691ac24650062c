/*
 * Keeps a process-wide, lazily created list of live Activity instances so other code can look them
 * up by position or finish them: all at once, by simple class name, or by exact class. Activities
 * are added when created and removed when destroyed, as BaseActivity does in onCreate and
 * onDestroy. An activity already in the list, by equals, is not added again.
 */
package com.fennevia.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage activities
 */
public class ActivityStack
{
    /**
     * Created on the first getInstance call and kept while the class stays loaded.
     */
    private static ActivityStack  instance  = null;
    
    /**
     * Kept in insertion order, so index 0 is the earliest added activity still present.
     */
    private List<Activity>      activities = new ArrayList<Activity>();
    
    private ActivityStack()
    {
        super();
    }
    
    /**
     * 返回ActivityStack实例
     */
    public static ActivityStack getInstance()
    {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }
    
    /**
     * 向栈中添加一个Activity实例
     * 
     * @param activity
     *            当前Activity
     */
    public void addActivity(Activity activity)
    {
        // Skipping an activity that is already present keeps each one in the list at most once, so
        // a single removeActivity call takes it out completely.
        if (!containsActivity(activity))
        {
            activities.add(activity);
        }
    }
    
    /**
     * 从栈中删除Activity实例
     * 
     * @param activity
     *            当前Activity
     */
    public void removeActivity(Activity activity)
    {
        if (containsActivity(activity))
        {
            activities.remove(activity);
        }
    }
    
    /**
     * 判断栈中是否存在对应当前Activity的实例
     * 
     * @param activity
     *            当前Activity
     * @return true：存在。false:不存在
     */
    public boolean containsActivity(Activity activity)
    {
        return activities.contains(activity);
    }
    
    /**
     * 取得指定index位置处的Activity，index越界时返回null
     */
    public Activity getActivity(int index)
    {
        // An out-of-range index returns null instead of throwing; with 3 activities, both -1 and 3
        // give null.
        if (index < 0 || index >= activities.size())
            return null;
        return activities.get(index);
    }
    
    /**
     * 返回当前Activity列表。
     */
    public List<Activity> getActivities()
    {
        // Returns the field itself, so any change the caller makes also changes the stack.
        return activities;
    }
    
    /**
     * 结束栈中的所有Activity
     */
    public void finishAll()
    {
        // Only calls finish; entries leave the list later, when each activity's onDestroy calls
        // removeActivity.
        for (Activity activity : activities)
        {
            if (activity != null)
            {
                activity.finish();
            }
        }
    }
    
    /**
     * 结束指定的Activity名的Activity
     * 
     * @param name
     *            Activity的类名（getSimpleName）
     */
    public void finishByName(String name)
    {
        for (Activity activity : activities)
        {
            if (activity == null)
            {
                // A null entry ends the scan, so no activity after it is checked.
                break;
            }
            if (activity.getClass().getSimpleName().equals(name))
            {
                activity.finish();
            }
        }
    }
    
    /**
     * <b>结束特定class的activity</b>
     */
    public void finishByClass(Class<?> cls)
    {
        for (Activity activity : activities)
        {
            // Matching uses exact class equality, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls))
                activity.finish();
        }
    }
    
}
