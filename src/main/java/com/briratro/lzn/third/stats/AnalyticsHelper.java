/*
 * A static facade over Umeng analytics. It covers SDK setup through preInit and initAnalytics,
 * error reporting and event logging. Login and both payment events carry AppInitializer.imei as
 * userid. The payment events are sent from BaichuanHelper.pullOrder, and reportError is used by
 * HistoryRepository.
 */
package com.briratro.lzn.third.stats;

import android.content.Context;
import android.text.TextUtils;

import com.briratro.lzn.base.AppInitializer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    public static void onLogin(Context context) {
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("userid", AppInitializer.imei);
        MobclickAgent.onEvent(context, "__login", keyValue);
    }

    public static void reportCustomError(Context context, String error){
        // Prefixes the message with "CustomError" and a newline, so these reports can be told
        // apart from thrown exceptions.
        MobclickAgent.reportError(context,"CustomError\n"+error);
    }

    public static void reportError(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.preInit(context, appKey, channel);
    }

    public static void initAnalytics(Context context, String appKey, String channel, String messageSecret) {
        // Registers the app as a phone device with the given key, channel and message secret.
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
        // Switches page tracking to automatic collection.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEventWithParam(Context context, String eventId, String param) {
        // A null or empty param logs the plain event, so unlabelled clicks are still counted.
        if (TextUtils.isEmpty(param)) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, param);
        }
    }

    public static void onShare(Context context, String platform) {
        onEventWithParam(context, "share", platform);
    }

    /**
     * Sent when pullOrder is called with isConfirm false; tkOrderId may be a comma-joined list of
     * ids.
     */
    public static void onSubmitPayment(Context context, String tkOrderId) {
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("userid", AppInitializer.imei);
        keyValue.put("orderid", tkOrderId);
        MobclickAgent.onEvent(context, "__submit_payment", keyValue);
    }

    /**
     * Sent when pullOrder is called with isConfirm true, as BaiChunaCallback does after a payment.
     */
    public static void onFinishPayment(Context context, String tkOrderId) {
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("userid", AppInitializer.imei);
        keyValue.put("orderid", tkOrderId);
        MobclickAgent.onEvent(context, "__finish_payment", keyValue);
    }
}
