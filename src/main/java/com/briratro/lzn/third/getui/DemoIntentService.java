/*
 * Receives callbacks from the push SDK and turns pass-through payloads into system notifications.
 * onReceiveMessageData decodes the payload as JSON and routes it by its action field. A payload
 * with no action is itself a PushModel, a "notice" payload carries one in its data field, and a
 * "hotfix" payload has its data parsed into a TinkerModel. handlePushMessage checks two user
 * switches in the "userConfig" preference store, then calls showNotification with a fresh request
 * code from the shared static counter. onReceiveClientId stores the client id in that same store.
 */
package com.briratro.lzn.third.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.briratro.lzn.R;
import com.briratro.lzn.util.LogUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.core.guide.model.TinkerModel;
import com.briratro.lzn.core.main.model.PushModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息。
 * <p/>
 * onReceiveMessageData 处理透传消息 onReceiveClientId 接收 cid onReceiveOnlineState cid 掉线或者
 * 联网 onReceiveCommandResult 各种事件处理回执
 */

public class DemoIntentService extends GTIntentService {

    /**
     * Shared counter, bumped once per posted message and used as its PendingIntent request code.
     * Two messages with the same link therefore still get separate PendingIntents, so
     * FLAG_UPDATE_CURRENT never rewrites an earlier one.
     */
    private static int nMessageId = 0;

    /**
     * Posts one notification. The title argument becomes the content text and the expanded body,
     * and text becomes the content title. handlePushMessage passes the model's text as title
     * and its title as text, so the model's title is what shows as the heading.
     */
    public static void showNotification(Context context, int costomerID, String title,
                                        String text, String buttonText, String buttonUrl) {
        NotificationCompat.Builder mNoticeBuilder = new NotificationCompat.Builder(
                context);
        mNoticeBuilder.setSmallIcon(R.drawable.push);
        mNoticeBuilder.setContentText(title);
        mNoticeBuilder.setContentTitle(text);
        mNoticeBuilder.setAutoCancel(true);
        mNoticeBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        big.setBigContentTitle(text);
        big.bigText(title);

        mNoticeBuilder.setStyle(big);

        // A missing link gives a VIEW intent with no data.
        Uri uri = buttonUrl == null ? null : Uri.parse(buttonUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // A negative id falls back to the app_name resource id as the request code.
        // handlePushMessage passes 1, 2, 3 and so on, so it never reaches this branch.
        if (costomerID < 0) {
            costomerID = R.string.app_name;
        }

        PendingIntent mPendingIntent = PendingIntent.getActivity(context,
                costomerID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNoticeBuilder.setContentIntent(mPendingIntent);
        // buttonText is parsed as a URI that opens when the user dismisses the notification.
        // handlePushMessage passes null, so its notifications get no delete intent.
        if (!TextUtils.isEmpty(buttonText)) {
            Uri deleteUrl = Uri.parse(buttonText);
            Intent intentdelete = new Intent(Intent.ACTION_VIEW, deleteUrl);
            PendingIntent mPendingIntentdelete = PendingIntent.getActivity(context,
                    costomerID, intentdelete,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNoticeBuilder.setDeleteIntent(mPendingIntentdelete);
        }

        // The notify call below uses the current time, truncated to int, as the notification id,
        // so successive pushes stack instead of replacing each other.
        Notification mNotification = mNoticeBuilder.build();
        mNotification.tickerText = title;
        NotificationManager mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 显示Notification
        mNotificationMgr.notify((int) System.currentTimeMillis(), mNotification);
    }

    /**
     * Parses str as a PushModel and posts it unless a user switch mutes its channel. An empty
     * string makes Gson return null, which stops at the null check. Malformed JSON is caught and
     * only printed.
     */
    private static void handlePushMessage(final Context context, String str) {
        try {
            Gson gson = new Gson();
            PushModel model = gson.fromJson(str, PushModel.class);
            if (model == null) {
                return;
            }

            // When push_recom is on, messages on channel "tese" are dropped.
            boolean sw = PrefsHelper.getBooleanFrom(context, "push_recom", "userConfig");
            if (sw && "tese".equals(model.getChannel())) {
                return;
            }

            // When push_sign is on, messages on channel "sign" are dropped. This lookup passes
            // true as an extra argument, unlike the push_recom one.
            boolean sign_sw = PrefsHelper.getBooleanIn(context, "push_sign", "userConfig", true);
            if (sign_sw && "sign".equals(model.getChannel())) {
                return;
            }

            // Incremented only after both filters, so a dropped message uses no id.
            nMessageId++;

            showNotification(context,
                    nMessageId,
                    model.getText(),
                    model.getTitle(),
                    null,
                    model.getContent());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * Entry point for pass-through messages. The payload bytes are decoded with the platform
     * default charset. Any action other than empty, "hotfix" and "notice" is ignored.
     */
    @Override
    public void onReceiveMessageData(final Context context, GTTransmitMessage msg) {
        if (msg == null) {
            return;
        }

        // 获取透传（payload）数据
        String str = new String(msg.getPayload());

        LogUtils.log("GTIntentService","onReceiveMessageData-> " + msg.getMessageId() + "," + str);

        //收到空的透传消息，建议过滤
        if (TextUtils.isEmpty(str)) {
            return;
        }

        try {
            //收到透传消息
            JSONObject jsonObject = new JSONObject(str);
            // optString returns an empty string when action is absent, so such payloads go to
            // handlePushMessage whole.
            String action = jsonObject.optString("action");
            if (TextUtils.isEmpty(action)) {
                handlePushMessage(context, str);
                return;
            }

            if ("hotfix".equals(action)) {
                String data = jsonObject.optString("data");
                Gson gson = new Gson();
                TinkerModel model = gson.fromJson(data, TinkerModel.class);
            } else if ("notice".equals(action)) {
               // A missing data field yields an empty string, which handlePushMessage then drops.
               String data = jsonObject.optString("data");
               handlePushMessage(context, data);
            }
        } catch (JSONException e) {
            // A payload that is not a JSON object ends up here and is only printed.
            e.printStackTrace();
        }
    }


    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        //save the clientid!
        PrefsHelper.putStringIn(context, "clientId", clientid,"userConfig");
        // The id is saved under "clientId" in "userConfig" before logging.
        LogUtils.log("GTIntentService", "onReceiveClientId -> " + "clientid = "
                + clientid);
    }

    /**
     * Online-state changes and command receipts are not acted on.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
