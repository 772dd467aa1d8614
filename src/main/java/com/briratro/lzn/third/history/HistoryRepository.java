/*
 * Keeps the search keyword history in the default Realm. Each method opens its own instance and
 * closes it in finally.
 */
package com.briratro.lzn.third.history;

import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.third.stats.AnalyticsHelper;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

/**
 * Every method reports any exception to analytics and swallows it; a write that fails is
 * cancelled, so no transaction stays open.
 */
public class HistoryRepository {
    public static List<HistoryItem> getHistory(){
        Realm mRealm = null;
        try {
            mRealm = Realm.getDefaultInstance();
            // copyFromRealm detaches the results, newest first, so the list stays usable after the
            // Realm is closed below.
            return mRealm.copyFromRealm(mRealm.where(HistoryItem.class).findAll().sort("saveTime", Sort.DESCENDING));
        }catch (Exception e){
            AnalyticsHelper.reportError(AppInitializer.appContext,e);
            // A failure returns null rather than an empty list, so callers must check for it.
            return null;
        }finally {
            if (mRealm != null) mRealm.close();
        }
    }

    public static void addHistory(String keyword){
        Realm mRealm = null;
        try {
            mRealm = Realm.getDefaultInstance();
            HistoryItem hi=new HistoryItem(keyword);
            mRealm.beginTransaction();
            // Because keyword is the primary key, a repeated keyword overwrites its row with a
            // fresh saveTime. It moves to the top without a duplicate entry.
            mRealm.copyToRealmOrUpdate(hi);
            // keep at most 50 entries, dropping the oldest one
            if (mRealm.where(HistoryItem.class).count()>50){
                HistoryItem hi2=mRealm.where(HistoryItem.class).findAll().sort("saveTime").first();
                hi2.deleteFromRealm();
            }
            mRealm.commitTransaction();
        }catch (Exception e){
            if (mRealm != null && mRealm.isInTransaction()) mRealm.cancelTransaction();
            AnalyticsHelper.reportError(AppInitializer.appContext,e);
        }finally {
            if (mRealm != null) mRealm.close();
        }
    }

    public static void clear(){
        Realm mRealm = null;
        try {
            mRealm = Realm.getDefaultInstance();
            mRealm.beginTransaction();
            // Removes every HistoryItem row in one transaction.
            mRealm.delete(HistoryItem.class);
            mRealm.commitTransaction();
        }catch (Exception e){
            if (mRealm != null && mRealm.isInTransaction()) mRealm.cancelTransaction();
            AnalyticsHelper.reportError(AppInitializer.appContext,e);
        }finally {
            if (mRealm != null) mRealm.close();
        }
    }
}
