/*
 * Shows the user's messages as a paged list that fills from the server one page at a time. Each
 * page is merged into the shared messages list, which the adapter displays. onCreate runs
 * initView, initData, initListener and initState in that order. initView must create the list
 * before initListener hands it to the adapter, and initData must inject the views before
 * initListener configures them. Scrolling to the end calls loadMore, which asks for currentPage,
 * and the response listener advances the page and updates the view state. Links tapped inside a
 * message come back through messageHandler and are opened by UrlRouter.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.utils.ClickSpanHolder;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.personInfo.adapter.MessageAdapter;
import com.briratro.lzn.core.personInfo.model.MessageModel;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.xList.XListViewNew;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseFragActivity implements XListViewNew.XListViewListener {
    /**
     * Stays true until the first loadMore call; while true, a successful page is put at the front
     * of the list and the list view is shown, and a failed page shows the no-data text.
     */
    private boolean refreshing = true;
    /**
     * Once false it is never set back to true, so the list stays marked as having no more data for
     * the rest of this activity.
     */
    private boolean hasMore = true;
    /**
     * Page count taken from the last successful response; loadMore stops asking once currentPage
     * passes it.
     */
    private int totalPages = 1;
    /**
     * Number of the next page to request; it starts at 1 and goes up by one after each response
     * with ret 0.
     */
    private int currentPage = 1;
    @ViewInject(R.id.message_list_view)
    private XListViewNew messageList;
    @ViewInject(R.id.nodata_tv)
    private TextView noDataText;
    @ViewInject(R.id.title_middle)
    private TextView titleMiddle;
    @ViewInject(R.id.title_right)
    private TextView titleRight;
    @ViewInject(R.id.title_left)
    private TextView titleLeft;
    private List<MessageModel> messages;
    private MessageAdapter adapter;
    /**
     * Receives messages from the adapter and acts only on those whose what equals 1011.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // a link inside a message was clicked
            if (msg.what == 1011) {
                // The holder's data is cast to an array of spans, and every URLSpan in it is
                // opened, so a message with two links opens both.
                Object[] spans = (Object[]) ((ClickSpanHolder) msg.obj).getData();
                for (Object span : spans) {
                    if (span instanceof URLSpan) {
                        String url = ((URLSpan) span).getURL();
                        UrlRouter.open(MessageCenterActivity.this, url);
                    }
                }

            }
        }
    };

    /**
     * Launches this screen from any context; no extras are passed.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MessageCenterActivity.class);
        context.startActivity(starter);
    }

    public void onRefresh() {

    }

    public void onLoadMore() {
        loadMore();
    }

    /**
     * Builds the success listener for loadPage. It merges a page of messages into the list and
     * updates the paging state.
     */
    private Response.Listener<BaseListModel<MessageModel>> createResponseListener() {
        // A new listener is built for each request, but all of them share this activity's paging
        // fields and messages list.
        return new Response.Listener<BaseListModel<MessageModel>>() {
            @Override
            public void onResponse(BaseListModel<MessageModel> response) {
                dismissLoading();

                // Only a ret of 0 is treated as success; any other value leaves the list
                // unchanged.
                if (response.getRet() == 0) {
                    totalPages = response.getTotalpage();
                    currentPage = currentPage + 1;
                    List<MessageModel> messModels = response.getData();
                    if (refreshing) {
                        messages.addAll(0, messModels);
                        messageList.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    } else {
                        messages.addAll(messModels);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (refreshing) {
                        messageList.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        hasMore = false;
                        messageList.setHasMoreData(hasMore);
                    }
                }

                // Pull-to-load is enabled only when more than nine messages are held. For example,
                // a first page of 10 messages turns it on, while a page of 7 turns hasMore off for
                // good.
                if (messages.size() > 9 && hasMore) {
                    messageList.setPullLoadEnable(true);
                } else {
                    hasMore = false;
                    messageList.setHasMoreData(hasMore);
                }
                if (messages.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private void loadMore() {
        refreshing = false;
        // Does nothing while the list holds 0 or 1 messages. For example, with currentPage 3 and
        // totalPages 2, no request is made and the list is marked as complete.
        if (messages.size() > 1) {
            if (currentPage <= totalPages) {
                loadPage(currentPage);
            } else {
                hasMore = false;
                messageList.setHasMoreData(hasMore);
            }
        }
    }

    protected synchronized void loadPage(int page) {
        // The TypeToken subclass captures the generic type BaseListModel<MessageModel> so Gson can
        // parse the page into it.
        Type type = new TypeToken<BaseListModel<MessageModel>>() {
        }.getType();
        // The page number is appended straight to the MESSAGE_CENTER URL and sent as a GET
        // request.
        GsonTypeRequest request = new GsonTypeRequest<BaseListModel<MessageModel>>(Request.Method.GET, UrlConfig.MESSAGE_CENTER + page, type,
                createResponseListener(), createDefaultErrorListener()) {
        };
        executeRequest(request, true);
    }

    @OnClick(R.id.title_left)
    public void back(View view) {
        this.finish();
    }

    @Override
    protected void initView() {
        messages = new ArrayList<MessageModel>();
        // Resets the stored "un_read" count in the "userInfo" preferences to 0 whenever the screen
        // opens.
        PrefsHelper.putIntIn(this, "un_read", 0, "userInfo");
    }

    @Override
    protected void initData() {
        ViewUtils.inject(this);
    }

    @Override
    protected void initListener() {
        titleLeft.setText(getResources().getText(R.string.back));
        titleMiddle.setText(getResources().getString(R.string.message_center));
        titleRight.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        messageList.setVisibility(View.GONE);
        // Both pull gestures start disabled; only the response listener turns pull-to-load on
        // later.
        messageList.setPullLoadEnable(false);
        messageList.setPullRefreshEnable(false);
        messageList.setXListViewListener(this);
        // The adapter shares the same messages list, so the addAll calls plus notifyDataSetChanged
        // in the listener are enough to refresh what is shown.
        adapter = new MessageAdapter(this, messages, messageHandler, messageList);
        messageList.setAdapter(adapter);
        // The task handed to runAfterLogin resets paging to page 1 and requests it again.
        runAfterLogin(new BaseTask() {
            @Override
            public void doWork() {
                currentPage = 1;
                loadPage(currentPage);
            }
        });
        // The loading indicator shown here is dismissed at the top of the response listener.
        showLoading();
        loadPage(currentPage);
    }

    @Override
    protected void initState() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initView();
        initData();
        initListener();
        initState();
    }
}
