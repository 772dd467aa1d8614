package com.briratro.lzn.third.history;

import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.third.stats.AnalyticsHelper;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

/**
 * Every method reports any exception to analytics and swallows it.
 */
public class HistoryRepository {
    /**
     * Returns null on failure, so callers must handle null as well as an empty list.
     */
    public static List<HistoryItem> getHistory(){
        Realm mRealm = null;
        try {
            mRealm = Realm.k();
            // "saveTime" must match the HistoryItem field name; renaming the field means changing
            // it here and below.
            return mRealm.a(mRealm.a(HistoryItem.class).b().a("saveTime", Sort.DESCENDING));
        }catch (Exception e){
            AnalyticsHelper.reportError(AppInitializer.appContext,e);
            return null;
        }finally {
            if (mRealm != null) mRealm.close();
        }
    }

    public static void addHistory(String keyword){
        Realm mRealm = null;
        try {
            mRealm = Realm.k();
            HistoryItem hi=new HistoryItem(keyword);
            mRealm.b();
            mRealm.a(hi);
            // keep at most 50 entries, dropping the oldest one
            if (mRealm.a(HistoryItem.class).a()>50){
                HistoryItem hi2=mRealm.a(HistoryItem.class).b().a("saveTime").a();
                hi2.d();
            }
            mRealm.c();
        }catch (Exception e){
            AnalyticsHelper.reportError(AppInitializer.appContext,e);
        }finally {
            if (mRealm != null) mRealm.close();
        }
    }

    public static void clear(){
        Realm mRealm = null;
        try {
            mRealm = Realm.k();
            mRealm.b();
            mRealm.b(HistoryItem.class);
            mRealm.c();
        }catch (Exception e){
            AnalyticsHelper.reportError(AppInitializer.appContext,e);
        }finally {
            if (mRealm != null) mRealm.close();
        }
    }
}
