/*
 * Tracks the app's live activities and fragments in static lists, together with a static exiting
 * flag, behind a lazily created singleton. Activities are appended by addActivity and dropped by
 * removeActivity or finishActivity, so the last entry is the top one. The activity list is created
 * only in addActivity, so the remove, finish and kill methods expect at least one add first.
 * killApp reports the kill to analytics, finishes every tracked activity, then asks the system to
 * kill the package's background processes.
 */
package com.briratro.lzn.config;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 管理所有Activity的类，所有Activity关闭时会在这里结束
 *
 */
public class AppManager {
    /**
     * Kept in insertion order, so getTopActivity reads the newest entry from the end.
     */
    private static List<Activity> activityStack;
    private static List<Fragment> fragmentStack;
    private static AppManager instance;
    /**
     * Static, so every caller sees one flag; it changes only through startExiting and
     * cancelExiting.
     */
    private static boolean exiting;

    
    private AppManager() {}
    
    /**
     * Matches by name relative to the package, so only an activity with that exact local class
     * name counts; false when nothing was ever added.
     */
    public static boolean hasMainActivity(){
    	boolean isActivityExist = false;
    	if (activityStack != null) {
    		for (int i = 0; i < activityStack.size(); i++) {
    			if(activityStack.get(i).getLocalClassName().equals("core.main.activity.MainActivity")){
    				isActivityExist = true;
    				break;
    			}
			}
    		
    	}
    	return isActivityExist;
    }
    
    /**
     * 单一实例
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * push the activity
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new LinkedList<Activity>();
        }
        activityStack.add(activity);
    }
    
    
    
    
    /**
     * kill the app
     */
    public void killApp(Context context) {
		// Any exception is swallowed, so a failure in one step silently skips the steps after it.
		try {
			MobclickAgent.onKillProcess(context);
			finishAllActivities();
			ActivityManager activityManger = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManger.killBackgroundProcesses(context.getPackageName());
		} catch (Exception e) {
			// ignored
		}
        
        
		
    }

    /**
     * push the fragment
     */
    public void addFragment(Fragment fragment) {
        if (fragmentStack == null) {
            fragmentStack = new Vector<Fragment>();
        }
        fragmentStack.add(fragment);
    }
    
    /**
     * finish the activities of the class
     */
    public void finishActivitiesOf(Class<?> cls){
    	// Iterates over a copy because finishActivity removes entries from activityStack, which
    	// would break a loop over the live list.
    	List<Activity> list = new ArrayList<Activity>();
    	list.addAll(activityStack);
    	for (Activity activity : list) {
			// Exact class match: instances of subclasses of cls are left running.
			if(activity.getClass().equals(cls)){
				finishActivity(activity);
			}
		}
    }

    /**
     * pop the activity
     */
    public void removeActivity(Activity activity) {
        if(activity != null) {
        	activityStack.remove(activity);
        }
    }

    /**
     * pop out the fragment
     */
    public void removeFragment(Fragment fragment) {
        if (fragmentStack != null) {
        	fragmentStack.remove(fragment);
        }
    }

    /**
     * get the stack of fragment
     */
    public List<Fragment> getFragments() {
        return fragmentStack;
    }

    /**
     * finish an activity
     */
    public void finishActivity(Activity activity) {
        // Removing before finish keeps the stack from holding an activity that is already
        // finishing.
        if (activity != null) {
        	activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * obtain the top activity
     */
    public Activity getTopActivity() {

        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }

        // With entries A then B added, size is 2 and index 1 yields B.
        Activity activity = activityStack.get(activityStack.size() - 1);
        return activity;
    }

    /**
     * finish all activities
     */
    public void finishAllActivities() {
    	// Finishes in place by index, then clears the whole list at once instead of removing each
    	// entry.
    	int size = activityStack.size();
    	for(int i = 0; i < size; i++){
    		if(activityStack.get(i) != null){
    			activityStack.get(i).finish();
    		}
    	}
    	activityStack.clear();
    }

    /**
     * begin to exit the app
     */
    public void startExiting() {
        exiting = true;
    }

    /**
     * to cancel exiting the app
     */
    public void cancelExiting() {
        exiting = false;
    }

    /**
     * the app is exiting now
     */
    public boolean isExiting() {
        return exiting;
    }

}
