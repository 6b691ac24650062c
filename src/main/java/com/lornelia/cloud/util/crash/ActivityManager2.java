/*
 * Tracks Activity references on one static stack, reached through a lazily loaded singleton, so
 * screens can be pushed, read from the top, removed without being finished, or all finished before
 * the process exits. The stack is created only on the first pushActivity call, so the methods that
 * read it without a null check need at least one earlier push.
 */
package com.lornelia.cloud.util.crash;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

public class ActivityManager2 {

	private final static String TAG = "ActivityMgr";
    private static Stack<Activity> activityStack;
 
    private static final class InstanceHolder {
		private static final ActivityManager2 INSTANCE = new ActivityManager2();
	}

    public static ActivityManager2 getInstance() {
		return InstanceHolder.INSTANCE;
	}

    /**
     * Activity压栈
     *
     * @param activity
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        if (activity != null) {
			activityStack.add(activity);
		}
    }

    /**
     * 获取当前栈顶activity
     *
     * @return
     */
    public Activity currentActivity() {
		// Stack.lastElement throws NoSuchElementException on an empty stack, so callers need at
		// least one pushed activity.
		return activityStack.lastElement();
	}

    /**
     * 移除当前栈顶activity，不finish
     */
    public void finishCurrent() {
		removeActivity(activityStack.lastElement());
	}

    /**
     * 移除activity，不finish
     */
    public void removeActivity(Activity activity) {
		if (activity != null) {
			// Stack.remove deletes only the first element equal to the argument, so an activity
			// pushed twice still has one entry left.
			activityStack.remove(activity);
		}
	}

    /**
     * 移除指定类名的activity, 此activity不finish
     */
    public void removeActivity(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				removeActivity(activity);
				// Only the first activity of exactly that class is removed, and breaking out right
				// away also stops the loop from going on over a stack it has just changed, which
				// would throw ConcurrentModificationException.
				break;
			}
		}
	}

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (activityStack != null) {
            // The size is read once, finish is asked of each non-null entry in push order, and
            // then clear drops every reference.
            for (int i = 0, size = activityStack.size(); i < size; i++) {
                if (null != activityStack.get(i)) {
                    activityStack.get(i).finish();
                }
            }
            activityStack.clear();
        }
    }

    public void exit(Context context) {
		try {
			finishAllActivity();
			// System.exit(0) ends the process only after each tracked activity has been asked to
			// finish.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
}
