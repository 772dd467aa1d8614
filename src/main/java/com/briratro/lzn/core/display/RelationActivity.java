/*
 * Shows the users a given user follows, or that user's followers, in a paged list, and lets each
 * row toggle following. start passes the list type and user id, and initView picks the request URL
 * from them. initListener sets the titles and adapter and issues the first request, and initState
 * wires the back, follow and row clicks. Every page comes through loadRelations and
 * createResponseListener, which appends rows to relations and keeps the paging cursors; loadMore
 * asks for the next page from minForwardId. Follow clicks go through updateFollow, whose success
 * and error listeners set the row's isfollow and redraw the list.
 */
package com.briratro.lzn.core.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.display.adapter.RelationAdapter;
import com.briratro.lzn.core.display.model.RelationModel;
import com.briratro.lzn.core.display.ui.RelationLayout;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.xList.XListViewNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelationActivity extends BaseFragActivity implements XListViewNew.XListViewListener {

    private TextView titleLeft;
    private TextView titleMiddle;
    private ImageView titleRightIcon;
    private XListViewNew listView;
    private RelationAdapter adapter;
    private TextView emptyText;
    private List<RelationModel> relations;
    /**
     * True only for the first load; loadMore sets it false and nothing here sets it back, so later
     * replies are handled as appended pages.
     */
    private boolean isRefresh = true;
    /**
     * Once false it stays false; it gates enabling pull-to-load in the response listener.
     */
    private boolean hasMore = true;
    private boolean isFollowList = true;
    /**
     * Follow-list URL by default; initView switches it to the fans URL when isFromFollow is false.
     */
    private String requestUrl = UrlConfig.POST_SHAIDAN_GETUSER_FOLLOW;
    /**
     * Sent as userid on every list request; an empty id selects the own-account titles in
     * initListener.
     */
    private String userId = "";
    private int maxBackId = 0;
    /**
     * Smallest non-zero forward cursor seen so far, sent as id when loading more; 0 means none has
     * been seen yet.
     */
    private int minForwardId = 0;

    /**
     * Posts userid, id and way; the reply is handled by createResponseListener.
     */
    private void loadRelations(final int id, final String way) {
        GsonTypeRequest<BaseListModel<RelationModel>> request = new GsonTypeRequest<BaseListModel<RelationModel>>(
                Request.Method.POST, requestUrl, (new TypeToken<BaseListModel<RelationModel>>() {
        }.getType()), createResponseListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.stopLoadMore();
                onRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // id and way are captured from the call: the first load sends 0 with "back", and
                // loadMore sends minForwardId with "forward".
                return new ApiParams().with("userid", userId).with("id", id + "").with("way", way);
            }
        };
        executeRequest(request, true);
    }

    /**
     * isFromFollow chooses the follow list over the fans list, and mUserId names whose list it is.
     */
    public static void start(Context mContext, boolean isFromFollow, String mUserId) {
        Intent intent = new Intent(mContext, RelationActivity.class);
        intent.putExtra("isFromFollow", isFromFollow);
        intent.putExtra("mUserId", mUserId);
        mContext.startActivity(intent);
    }

    /**
     * flag is the row state at the time of the tap, 0 or 1, sent as it is; position and flag are
     * captured by both listeners so they can set that row afterwards.
     */
    private void updateFollow(final String user, final int flag, final int position) {
        GsonTypeRequest<BaseModel<String>> request = new GsonTypeRequest<BaseModel<String>>(
                Request.Method.POST, UrlConfig.POST_SHAIDAN_SETUSER_FOLLOW, (new TypeToken<BaseModel<String>>() {
        }.getType()), followListener(position, flag), followErrorListener(position, flag)) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("userid", user).with("flag", flag + "");
            }
        };
        executeRequest(request, false);
    }

    private Response.Listener<BaseModel<String>> followListener(final int position, final int flag) {
        return new Response.Listener<BaseModel<String>>() {
            @Override
            public void onResponse(BaseModel<String> response) {
                // On success the row takes the opposite of flag, so flag 0 gives isfollow 1 and
                // flag 1 gives 0; when ret is non-zero the row returns to the value matching flag,
                // as in followErrorListener.
                if (response.getRet() == 0) {//请求成功
                    if (flag == 0) {
                        relations.get(position).setIsfollow(1);
                    } else if (flag == 1) {
                        relations.get(position).setIsfollow(0);
                    }
                } else {
                    if (flag == 0) {
                        relations.get(position).setIsfollow(0);
                    } else if (flag == 1) {
                        relations.get(position).setIsfollow(1);
                    }
                }
                // Redraws the rows from the updated models after the click handler set the tapped
                // view to state 3.
                adapter.notifyDataSetChanged();
            }
        };
    }


    //列表加载结果处理
    private Response.Listener<BaseListModel<RelationModel>> createResponseListener() {
        return new Response.Listener<BaseListModel<RelationModel>>() {
            @Override
            public void onResponse(BaseListModel<RelationModel> response) {
                // The dialog is dismissed on every reply, though it is shown only before the first
                // request in initListener.
                loadingDialog.dismissLoading();
                int tempBackId = response.getBack();
                int tempForContentId = response.getForward();
                // Cursors are touched only when the reply carries at least one. forward keeps the
                // smallest non-zero value: with minForwardId 40, a reply forward of 25 lowers it
                // to 25, while 0 or 50 leaves it. back keeps the largest value.
                if (tempBackId != 0 || tempForContentId != 0) {
                    if (minForwardId == 0) {
                        minForwardId = tempForContentId;
                    } else if (tempForContentId != 0 && tempForContentId < minForwardId) {
                        minForwardId = tempForContentId;
                    }
                    if (tempBackId > maxBackId) {
                        maxBackId = tempBackId;
                    }
                }
                if (response.getRet() == 0) {
                    List<RelationModel> tempRelations = response.getData();
                    // Both branches append; the first load also swaps the empty message for the
                    // list.
                    if (isRefresh) {
                        relations.addAll(tempRelations);
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    } else {
                        relations.addAll(tempRelations);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-zero ret on the first load shows the empty message; on a later page it
                    // ends paging.
                    if (isRefresh) {
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        hasMore = false;
                        listView.setHasMoreData(hasMore);
                    }
                }
                // Paging stays on only past 19 rows: a first reply of 15 rows turns hasMore off
                // for good, while 20 rows enables pull-to-load.
                if (relations.size() > 19 && hasMore) {
                    listView.setPullLoadEnable(true);
                } else {
                    hasMore = false;
                    listView.setHasMoreData(hasMore);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation);
        initView();
        initData();
        initListener();
        initState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        userId = getIntent().getStringExtra("mUserId");
        isFollowList = getIntent().getBooleanExtra("isFromFollow", true);
        requestUrl = isFollowList ? UrlConfig.POST_SHAIDAN_GETUSER_FOLLOW : UrlConfig.POST_SHAIDAN_GETUSER_FANS;
        relations = new ArrayList<RelationModel>();
    }

    @Override
    protected void initData() {
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleRightIcon = (ImageView) findViewById(R.id.title_right_iv);
        listView = (XListViewNew) findViewById(R.id.xlistview);
        emptyText = (TextView) findViewById(R.id.nodata_tv);
    }

    @Override
    protected void initListener() {
        titleLeft.setText(getResources().getString(R.string.back));
        if (TextUtils.isEmpty(userId)) {
            titleMiddle.setText(isFollowList ? "我的关注" : "我的粉丝");
        } else {
            titleMiddle.setText(isFollowList ? "TA的关注" : "TA的粉丝");
        }
        emptyText.setText(isFollowList ? "暂时还没有关注哦" : "暂时还没有粉丝哦");
        titleRightIcon.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // Pull-to-load stays off until a reply brings the list past 19 rows; pull-to-refresh is
        // never enabled, which is why onRefresh can stay empty.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setCacheColorHint(0);
        listView.setSelector(getResources().getDrawable(R.drawable.trans));
        adapter = new RelationAdapter(relations, this);
        listView.setAdapter(adapter);

        // The reload callback repeats the first request but leaves isRefresh as it is.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                loadRelations(0, "back");
            }
        });
        loadingDialog.showLoading();
        loadRelations(0, "back");
    }

    @Override
    protected void initState() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        adapter.setListener(new RelationAdapter.OnFollowClickListener() {
            @Override
            public void onFollowClick(RelationLayout mView, RelationModel mModel, int position) {
                // States other than 0 or 1, such as the 3 set while a request is pending, send
                // nothing, so repeated taps during a request do not send again.
                if (mView.getState() == 0) {
                    updateFollow(mModel.getUser(), 0, position);
                } else if (mView.getState() == 1) {
                    updateFollow(mModel.getUser(), 1, position);
                }
                mView.setState(3);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of relations indexes, so 1 is subtracted before
                // looking up the user.
                BasePersonalSunListActivity.start(RelationActivity.this, relations.get(position - 1).getUser());
            }
        });

    }


    /**
     * A failed request restores the row to its value before the tap; a 401 also clears the stored
     * login flag and user info and opens LoginActivity.
     */
    public Response.ErrorListener followErrorListener(final int position, final int flag) {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (flag == 0) {
                    relations.get(position).setIsfollow(0);
                } else if (flag == 1) {
                    relations.get(position).setIsfollow(1);
                }
                adapter.notifyDataSetChanged();
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        PrefsHelper.putBoolean(RelationActivity.this, "is_login", false);
                        PrefsHelper.clearPrefs(RelationActivity.this, "userInfo");
                        Intent intent = new Intent(RelationActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        };
    }


    //加载更多
    private void loadMore() {
        isRefresh = false;
        // With one row or none, no request is made; isRefresh is cleared either way.
        if (relations.size() > 1) {
            loadRelations(minForwardId, "forward");
        }
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onRefresh() {

    }
}
