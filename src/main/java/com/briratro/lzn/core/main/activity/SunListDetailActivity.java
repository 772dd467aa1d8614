/*
 * Shows the detail page of one user post identified by a product id: the author header, the post
 * images and text, the linked product, the users who liked it and a paged comment list beneath.
 * Volley requests fill each part independently, and their listeners write into the views and into
 * shared fields such as detail, comments, isRefreshing, hasMore and commentNum. Comments load into
 * one list from two ends: a swipe refresh anchors on the first comment and prepends, while the
 * list footer's load-more anchors on the last comment and appends. Liking, following, commenting,
 * replying and sharing each send a request whose listener updates the visible counts or state in
 * place. The custom error listeners treat an HTTP 401 by clearing the stored login and opening the
 * login screen.
 */
package com.briratro.lzn.core.main.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.comment.CommentCallback;
import com.briratro.lzn.core.comment.adapter.CommentAdapter;
import com.briratro.lzn.core.comment.model.CommentModel;
import com.briratro.lzn.core.comment.ui.CommentInputDialog;
import com.briratro.lzn.core.comment.ui.CommentOptionDialog;
import com.briratro.lzn.core.display.BasePersonalSunListActivity;
import com.briratro.lzn.core.display.ui.RelationLayout;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.login.LoginCallback;
import com.briratro.lzn.core.login.LoginChecker;
import com.briratro.lzn.core.main.model.SunListDetailModel;
import com.briratro.lzn.core.main.model.WhoLikeModel;
import com.briratro.lzn.core.main.ui.CircleImageView;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.share.ShareDialog;
import com.briratro.lzn.core.share.ShareManager;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.UrlRouter;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.NetworkImageView2;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This activity is the adapter's option listener, the comment callback and the list's refresh and
 * load-more listener. onLoadMore pages comments through the footer, while onRefresh stays empty
 * because the list's own pull refresh is turned off in initListener.
 */
public class SunListDetailActivity extends BaseFragActivity implements CommentAdapter.OptionListener, CommentCallback, XListViewNew.XListViewListener{

    private TextView titleLeftText;
    private TextView titleMiddleText;
    private ImageView titleRightImage;
    private XListViewNew listView;

    private SwipeRefreshLayout refreshLayout;

    private CircleImageView headImage;
    private LinearLayout nameLayout;
    private TextView nameText;
    private TextView timeText;
    private RelationLayout relationLayout;
    private LinearLayout contentLayout;

    private TextView contentText;

    private NetworkImageView goodImage;
    private TextView goodTitleText;
    private TextView priceText;
    private TextView whereBuyText;
    private LinearLayout whereBuyLayout;
    private TextView goodBuyText;
    private TextView likeText;
    private LinearLayout likeLayout;
    private HorizontalScrollView likeScroll;
    private TextView commentCountText;
    private TextView remindText;

    private TextView bottomLikeText;
    private TextView bottomCommentText;
    private TextView bottomWriteText;


    /**
     * Read from the intent in initData. It is appended to the detail URL and sent as a parameter
     * by the like, likers, comment and share-report requests.
     */
    private String productId;
    /**
     * When true, a successful comment response scrolls to the first comment. If the very first
     * comment response has a non-zero ret, it also opens the comment box.
     */
    private boolean fromComment;
    private int pendingCount = 0;
    /**
     * Direction flag read by commentListener: true prepends the response, false appends it. It
     * starts true, so the initial load from onCreate takes the prepend path into the empty list.
     */
    private boolean isRefreshing = true;
    /**
     * This class never sets it back to true. Once commentListener clears it, load-more stays off
     * for the rest of this activity.
     */
    private boolean hasMore = true;
    private Handler handler = new Handler();
    private ImageLoader imageLoader;
    /**
     * Backing list shared with commentAdapter. Its first and last entries are the paging anchors,
     * and list position p maps to index p - 2.
     */
    private List<CommentModel> comments;
    private CommentAdapter commentAdapter;
    /**
     * Stays true until loadOlderComments runs, which happens on a swipe refresh or after a
     * successful post. commentListener reads it to decide whether a failed load opens the comment
     * box.
     */
    private boolean firstLoad = true;
    /**
     * Null until a detail response with ret 0 arrives. refreshDetail replaces it on every resume.
     */
    private SunListDetailModel detail;
    /**
     * Start with app-wide defaults from initData. detailListener overwrites them with the post's
     * own share fields.
     */
    private String shareLink, shareImage, shareTitle, shareDesc;
    /**
     * Seeded from the detail's comment count. It is incremented locally after each successful
     * post, so both counters update without refetching the detail.
     */
    private int commentNum = 0;

    /**
     * The extra keys written here must match the ones initData reads back.
     */
    public static void start(Context context, String productId, boolean isFromComment) {
        Intent starter = new Intent(context, SunListDetailActivity.class);
        starter.putExtra("productid", productId);
        starter.putExtra("isFromComment", isFromComment);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunlist_detail);
        initView();
        initData();
        initListener();
        initState();

        // The same three loads are handed to runAfterLogin as a task and are also issued directly
        // below, after the loading dialog is shown. The comment call uses anchor "0" with way
        // "back", the same request loadOlderComments sends when the list is empty.
        runAfterLogin(new BaseTask() {
            @Override
            public void doWork() {
                loadDetail();
                loadWhoLike(productId);
                loadComments("0", productId, "back");
            }
        });

        loadingDialog.showLoading();
        loadDetail();
        loadWhoLike(productId);
        loadComments("0", productId, "back");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the one right after onCreate. refreshDetailListener only
        // replaces detail and the follow state, so a follow changed on another screen shows up
        // here without the header images being rebuilt.
        refreshDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The draft is static on CommentInputDialog and outlives any single dialog. Clearing it
        // here keeps unsent text from prefilling the composer on the next detail page.
        CommentInputDialog.inputText = "";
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
    protected void initView() {
        titleLeftText = (TextView) findViewById(R.id.title_left);
        titleMiddleText = (TextView) findViewById(R.id.title_middle);
        titleRightImage = (ImageView) findViewById(R.id.title_right_iv);
        listView = (XListViewNew) findViewById(R.id.xlistview);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // The header is inflated without a parent and added as a list header, so the whole post
        // scrolls together with the comments. The lookups below search this header view, not the
        // activity layout.
        View headView = LayoutInflater.from(this).inflate(R.layout.sunlistdetail_listview_head, null);
        listView.addHeaderView(headView);

        headImage = (CircleImageView) headView.findViewById(R.id.head_iv);
        nameLayout = (LinearLayout) headView.findViewById(R.id.name_ly);
        nameText = (TextView) headView.findViewById(R.id.name_tv);
        timeText = (TextView) headView.findViewById(R.id.time_tv);
        relationLayout = (RelationLayout) headView.findViewById(R.id.relation_ly);

        contentLayout = (LinearLayout) headView.findViewById(R.id.content_ly);

        contentText = (TextView) headView.findViewById(R.id.content_tv);

        goodImage = (NetworkImageView) headView.findViewById(R.id.good_iv);
        goodTitleText = (TextView) headView.findViewById(R.id.good_title_tv);
        priceText = (TextView) headView.findViewById(R.id.price_tv);
        whereBuyText = (TextView) headView.findViewById(R.id.wherebuy_tv);
        whereBuyLayout = (LinearLayout) headView.findViewById(R.id.wherebuy_ly);
        goodBuyText = (TextView) headView.findViewById(R.id.good_buy_tv);
        likeText = (TextView) headView.findViewById(R.id.like_tv);
        likeLayout = (LinearLayout) headView.findViewById(R.id.like_ly);
        likeScroll = (HorizontalScrollView) headView.findViewById(R.id.like_hs);
        commentCountText = (TextView) headView.findViewById(R.id.comment_tv);
        // remindText and the three bottom-bar views belong to the activity layout, so they are
        // found with the activity's findViewById rather than the header's.
        remindText = (TextView) findViewById(R.id.remind_tv);

        bottomLikeText = (TextView) findViewById(R.id.bottom_like_tv);
        bottomCommentText = (TextView) findViewById(R.id.bottom_comment_tv);
        bottomWriteText = (TextView) findViewById(R.id.bottom_write_tv);
    }

    @Override
    protected void initData() {

        productId = getIntent().getStringExtra("productid");
        fromComment = getIntent().getBooleanExtra("isFromComment", false);

        imageLoader = VolleyManager.getImageLoader();
        comments = new ArrayList<>();

        shareLink = "http://www.shopapp.example/app";
        shareImage = "http://m.shopapp.example/app/content/img/icon114.png";
        shareTitle = getText(R.string.share_title).toString();
        shareDesc = getText(R.string.share_content).toString();

    }

    @Override
    protected void initListener() {

        titleLeftText.setText(getText(R.string.back));
        titleMiddleText.setText("晒单详情");

        titleRightImage.setImageResource(R.drawable.selector_ic_share);

        // The preload placeholder is used when the network type string equals "WIFI" or the
        // show_img preference in userConfig is 0. In every other case the error image also serves
        // as the default. createImageView applies the same rule to each post image.
        int prefWifi = PrefsHelper.getIntIn(activity, "show_img", "userConfig");
        if (NetworkUtils.getNetworkType(activity).equals("WIFI") || prefWifi == 0) {
            goodImage.setDefaultImageResId(R.drawable.publish_preload_ic);
        } else {
            goodImage.setDefaultImageResId(R.drawable.img_error_square);
        }
        goodImage.setErrorImageResId(R.drawable.img_error_square);

        commentAdapter = new CommentAdapter(this, comments, imageLoader, this, false);
        commentAdapter.setOptionListener(this);

        refreshLayout.setColorSchemeResources(R.color.key, R.color.key, R.color.key);

        // The list stays hidden until detailListener receives ret 0. If the detail request fails,
        // the list is never shown.
        listView.setVisibility(View.INVISIBLE);
        listView.setXListViewListener(this);
        listView.setAdapter(commentAdapter);
        // The footer's load-more drives paging at the end of the list. Pull refresh is off because
        // the surrounding SwipeRefreshLayout handles the other end through loadOlderComments.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
    }

    @Override
    protected void initState() {

        titleLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasePersonalSunListActivity.start(SunListDetailActivity.this, detail.getUser());
            }
        });

        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasePersonalSunListActivity.start(SunListDetailActivity.this, detail.getUser());
            }
        });
        whereBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping does nothing until a detail with a non-null URL has arrived. UrlRouter
                // decides how the URL is opened.
                if (detail != null && detail.getUrl() != null) {
                    String url = detail.getUrl();
                    UrlRouter.open(SunListDetailActivity.this, url);
                }
            }
        });

        bottomLikeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likePost(productId);
            }
        });

        bottomCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero comments there is nothing to scroll to, so the composer opens after a
                // login check. Otherwise the list jumps to position 2, the first comment row. That
                // also happens while detail is still null.
                if (detail != null && detail.getCommentnum() == 0) {
                    showLoginThenComment();
                } else {
                    listView.setSelection(2);
                }
            }
        });

        bottomWriteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginThenComment();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe fetches comments anchored on the first one and prepends them. It also
                // clears firstLoad.
                loadOlderComments();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taps on the two header rows are ignored. From position 2 on, a tap opens the
                // reply and copy options for that comment.
                if (position > 1) {
                    showCommentOptions(position);
                }
            }
        });

        relationLayout.setFollowOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 sends flag 0 and state 1 sends flag 1. The layout is then set to 3 until
                // followResultListener or followErrorListener puts back 0 or 1. Any other state,
                // including 3 itself, sends nothing, so taps while a request is pending only set 3
                // again.
                if (relationLayout.getState() == 0) {
                    followUser(detail.getUser(), 0);
                } else if (relationLayout.getState() == 1) {
                    followUser(detail.getUser(), 1);
                }
                relationLayout.setState(3);
            }
        });
    }

    /**
     * Posts a fixed type together with productId after a completed share. shareResultListener
     * ignores the reply, and failures go to the base class's default error listener. The method is
     * synchronized on this activity.
     */
    protected synchronized void reportShareSuccess() {

        final GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(
                Request.Method.POST,
                UrlConfig.SUCCESS_SHARE,
                BaseModel.class,
                shareResultListener(),
                createDefaultErrorListener()
        ) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams()
                        .with("type", "shaidan")
                        .with("data", SunListDetailActivity.this.productId);
            }
        };

        executeRequest(request, false);
    }

    private void loadDetail() {

        // GET with productId appended to the URL. Its listener builds the whole header, and the
        // true flag passed to executeRequest differs from the one refreshDetail passes.
        final GsonTypeRequest<BaseModel<SunListDetailModel>> request = new GsonTypeRequest<BaseModel<SunListDetailModel>>(
                Request.Method.GET,
                UrlConfig.GET_SHAIDAN_DETAIL + productId,
                new TypeToken<BaseModel<SunListDetailModel>>() {}.getType(),
                detailListener(),
                detailErrorListener()
        );

        executeRequest(request, true);
    }

    private void refreshDetail() {

        // Same URL as loadDetail, but with refreshDetailListener and false for executeRequest. It
        // shares detailErrorListener, so a 401 here also opens the login screen.
        final GsonTypeRequest<BaseModel<SunListDetailModel>> request = new GsonTypeRequest<BaseModel<SunListDetailModel>>(
                Request.Method.GET,
                UrlConfig.GET_SHAIDAN_DETAIL + productId,
                new TypeToken<BaseModel<SunListDetailModel>>() {}.getType(),
                refreshDetailListener(),
                detailErrorListener()
        );

        executeRequest(request, false);
    }

    private Response.Listener<BaseModel<SunListDetailModel>> refreshDetailListener() {

        return new Response.Listener<BaseModel<SunListDetailModel>>() {
            @Override
            public void onResponse(BaseModel<SunListDetailModel> baseModel) {

                // Only detail and the follow state change here. Counts, images and text keep what
                // detailListener built.
                if (baseModel.getRet() == 0) {
                    detail = baseModel.getData();
                    relationLayout.setState(detail.getIsfollow());
                }
            }
        };
    }

    private void loadWhoLike(final String productId) {

        // POST with productid. The response replaces the avatar row through whoLikeListener.
        final GsonTypeRequest<BaseListModel<WhoLikeModel>> request = new GsonTypeRequest<BaseListModel<WhoLikeModel>>(
                Request.Method.POST,
                UrlConfig.POST_SHAIDAN_GETLIKE,
                new TypeToken<BaseListModel<WhoLikeModel>>() {}.getType(),
                whoLikeListener(),
                whoLikeErrorListener()
        ) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams()
                        .with("productid", productId);
            }
        };

        executeRequest(request, false);
    }

    private Response.Listener<BaseModel<SunListDetailModel>> detailListener() {

        return new Response.Listener<BaseModel<SunListDetailModel>>() {
            @Override
            public void onResponse(BaseModel<SunListDetailModel> baseModel) {

                // The dialog is dismissed before ret is checked, so it closes on a server-side
                // failure too. In that case the toast below shows the server's message.
                loadingDialog.dismissLoading();

                if (baseModel.getRet() == 0) {
                    detail = baseModel.getData();

                    loadImage(headImage, detail.getUserpic());
                    nameText.setText(detail.getUsername());
                    timeText.setText(detail.getCreatedate());
                    relationLayout.setState(detail.getIsfollow());
                    // Each image goes to index 2i and its divider to 2i+1, so images and dividers
                    // stack in order at the top of contentLayout, ahead of any children the layout
                    // already had. For 3 images: image0 at 0, divider 1, image1 at 2, divider 3,
                    // image2 at 4, divider 5.
                    for (int i = 0; i < detail.getImgs().size(); i++) {
                        contentLayout.addView(createImageView(detail.getImgs().get(i)), i * 2);

                        contentLayout.addView(createDivider(), i * 2 + 1);
                    }

                    contentText.setText(detail.getContent());
                    goodImage.setImageUrl(detail.getImg(), imageLoader);
                    goodTitleText.setText(detail.getTitle());
                    priceText.setText(detail.getPrice());


                    // With zero comments the counter shows only the label and its trailing space.
                    // With 7 comments it shows the label followed by 7. The bottom-bar counters
                    // below follow the same rule.
                    if (detail.getCommentnum() == 0) {
                        commentCountText.setText("评论 ");
                    } else {
                        commentCountText.setText("评论 " + detail.getCommentnum());
                    }

                    likeText.setText("TA们也喜欢 " + detail.getLikenum());

                    bottomLikeText.setText(detail.getLikenum() == 0 ? "喜欢 " : "喜欢 " + detail.getLikenum());
                    bottomCommentText.setText(detail.getCommentnum() == 0 ? "评论 " : "评论 " + detail.getCommentnum());

                    // The like button is disabled once the current user has liked the post.
                    // likeListener disables it the same way right after a successful like.
                    bottomLikeText.setEnabled(!detail.islike());

                    listView.setVisibility(View.VISIBLE);
                    // The where-buy row depends only on the URL being non-null, so an empty string
                    // still shows it.
                    if (detail.getUrl() != null){
                        whereBuyLayout.setVisibility(View.VISIBLE);
                        whereBuyText.setVisibility(View.VISIBLE);
                    }else{
                        whereBuyLayout.setVisibility(View.GONE);
                        whereBuyText.setVisibility(View.GONE);
                    }

                    commentNum = detail.getCommentnum();

                    shareLink = detail.getSharelink();
                    shareImage = detail.getShareimg();
                    shareTitle = detail.getSharetitle();
                    shareDesc = detail.getSharedesc();
                } else {
                    ToastUtil.showUpdatingToast(SunListDetailActivity.this, baseModel.getMes());
                }
            }
        };
    }

    private Response.Listener<BaseListModel<WhoLikeModel>> whoLikeListener() {

        return new Response.Listener<BaseListModel<WhoLikeModel>>() {
            @Override
            public void onResponse(BaseListModel<WhoLikeModel> baseModel) {

                if (baseModel.getRet() == 0) {
                    List<WhoLikeModel> whoLikes = baseModel.getData();
                    // Old avatars are removed first, so a reload after a like rebuilds the row
                    // instead of appending to it.
                    likeLayout.removeAllViews();
                    for (int i = 0; i < whoLikes.size(); i++) {
                        // At most 8 real avatars are shown. At index 8 one extra view with an
                        // empty URL is added, which createAvatarView turns into the "more" icon.
                        // With 10 likers that gives 8 avatars plus the icon; with exactly 8 likers
                        // the loop ends before index 8 and no icon appears.
                        if (i == 8) {
                            likeLayout.addView(createAvatarView(""));
                            break;
                        }
                        likeLayout.addView(createAvatarView(whoLikes.get(i).getPic()));
                    }

                    // With ret 0 the label and row are shown even when zero users are listed. Any
                    // other ret hides both.
                    likeText.setVisibility(View.VISIBLE);
                    likeScroll.setVisibility(View.VISIBLE);
                } else {
                    likeText.setVisibility(View.GONE);
                    likeScroll.setVisibility(View.GONE);
                }
            }
        };
    }

    private Response.ErrorListener detailErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                loadingDialog.dismissLoading();
                // For a 401 this marks the user logged out, clears the userInfo preferences and
                // opens LoginActivity. This activity is not finished, so it stays on the back
                // stack. Any other error only closes the loading dialog.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

                    PrefsHelper.putBoolean(SunListDetailActivity.this, "is_login", false);
                    PrefsHelper.clearPrefs(SunListDetailActivity.this, "userInfo");
                    Intent intent = new Intent(SunListDetailActivity.this, LoginActivity.class);
                    SunListDetailActivity.this.startActivity(intent);
                }
            }
        };
    }

    private Response.ErrorListener whoLikeErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The likes label and row are hidden for every error, before the 401 check.
                likeText.setVisibility(View.GONE);
                likeScroll.setVisibility(View.GONE);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

                    PrefsHelper.putBoolean(SunListDetailActivity.this, "is_login", false);
                    PrefsHelper.clearPrefs(SunListDetailActivity.this, "userInfo");
                    Intent intent = new Intent(SunListDetailActivity.this, LoginActivity.class);
                    SunListDetailActivity.this.startActivity(intent);
                }
            }
        };
    }

    /**
     * Builds one post image. It uses wrap-content size and FIT_XY scaling, with the same
     * placeholder rule as goodImage, and starts loading through the shared image loader.
     */
    private View createImageView(String imageUrl) {

        NetworkImageView2 imageView = new NetworkImageView2(SunListDetailActivity.this);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        imageView.setScale(1f);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        int prefWifi = PrefsHelper.getIntIn(activity, "show_img", "userConfig");
        if (NetworkUtils.getNetworkType(activity).equals("WIFI") || prefWifi == 0) {
            imageView.setDefaultImageResId(R.drawable.publish_preload_ic);
        } else {
            imageView.setDefaultImageResId(R.drawable.img_error_square);
        }
        imageView.setErrorImageResId(R.drawable.img_error_square);
        imageView.loadUrl(imageUrl, imageLoader);
        return imageView;
    }

    private View createDivider() {

        // A full-width, 5dp-high white TextView that serves only as vertical spacing between post
        // images.
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(this, 5.0f)));
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        return textView;
    }

    private CircleImageView createAvatarView(String imageUrl) {

        // Avatars are 34dp squares with a 3dp right margin. An empty URL sets the "more" icon as
        // the background and skips loading.
        CircleImageView imageView = new CircleImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtils.dip2px(this, 34.0f),
                DensityUtils.dip2px(this, 34.0f)
        );
        layoutParams.setMargins(0, 0, DensityUtils.dip2px(this, 3.0f), 0);
        imageView.setLayoutParams(layoutParams);
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setBackgroundResource(R.drawable.display_ic_more);
        } else {
            loadImage(imageView, imageUrl);
        }
        return imageView;
    }

    private void loadImage(ImageView imageView, String imageUrl) {

        // The user icon is both the default and the error image, so a pending or failed load shows
        // the generic avatar.
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
                imageView,
                R.drawable.display_ic_user,
                R.drawable.display_ic_user
        );
        imageLoader.get(imageUrl, imageListener);
    }

    private void likePost(final String productId) {

        // POST with id set to productId. likeListener updates the counters on success.
        final GsonTypeRequest<BaseModel<String>> request = new GsonTypeRequest<BaseModel<String>>(
                Request.Method.POST,
                UrlConfig.POST_SHAIDAN_LIKE,
                new TypeToken<BaseModel<String>>() {}.getType(),
                likeListener(),
                likeErrorListener()
        ) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams()
                        .with("id", productId);
            }
        };

        executeRequest(request, false);
    }

    private Response.Listener<BaseModel<String>> likeListener() {

        return new Response.Listener<BaseModel<String>>() {
            @Override
            public void onResponse(BaseModel<String> baseModel) {

                if (baseModel.getRet() == 0) {

                    // The shown count is detail's like count plus one, while detail itself is left
                    // unchanged: 4 likes display as 5. The button is disabled first, so this runs
                    // at most once per page until a new detail arrives. The likers are then
                    // reloaded so the user's own avatar appears.
                    bottomLikeText.setEnabled(false);
                    bottomLikeText.setText("喜欢 " + (detail.getLikenum() + 1));
                    likeText.setText("TA们也喜欢 " + (detail.getLikenum() + 1));
                    loadWhoLike(productId);
                } else {
                    ToastUtil.showUpdatingToast(SunListDetailActivity.this, baseModel.getMes());
                }
            }
        };
    }

    private Response.ErrorListener likeErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

                    PrefsHelper.putBoolean(SunListDetailActivity.this, "is_login", false);
                    PrefsHelper.clearPrefs(SunListDetailActivity.this, "userInfo");
                    Intent intent = new Intent(SunListDetailActivity.this, LoginActivity.class);
                    SunListDetailActivity.this.startActivity(intent);
                }
            }
        };
    }

    private void followUser(final String userId, final int state) {

        // Sends userid plus the click-time state as the flag, so flag 0 means the layout showed
        // state 0 when tapped.
        final GsonTypeRequest<BaseModel<String>> request = new GsonTypeRequest<BaseModel<String>>(
                Request.Method.POST,
                UrlConfig.POST_SHAIDAN_SETUSER_FOLLOW,
                new TypeToken<BaseModel<String>>() {}.getType(),
                followResultListener(state),
                followErrorListener(state)
        ) {
            @Override
            protected Map<String, String> getParams() {
                return new ApiParams()
                        .with("userid", userId)
                        .with("flag", "" + state);
            }
        };

        executeRequest(request, false);
    }

    private Response.Listener<BaseModel> shareResultListener() {

        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel baseModel) {

            }
        };
    }

    private Response.Listener<BaseModel<String>> followResultListener(final int state) {

        return new Response.Listener<BaseModel<String>>() {
            @Override
            public void onResponse(BaseModel<String> baseModel) {

                // On ret 0 the state flips: a request from state 0 leaves state 1, and one from
                // state 1 leaves state 0. Any other ret puts the pre-click state back, replacing
                // the interim 3.
                if (baseModel.getRet() == 0) {
                    switch (state) {
                        case 0:
                            relationLayout.setState(1);
                            break;
                        case 1:
                            relationLayout.setState(0);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (state) {
                        case 0:
                            relationLayout.setState(0);
                            break;
                        case 1:
                            relationLayout.setState(1);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    public Response.ErrorListener followErrorListener(final int state) {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A transport error also restores the pre-click state, so the layout never stays
                // at 3 after a failed request.
                switch (state) {
                    case 0:
                        relationLayout.setState(0);
                        break;
                    case 1:
                        relationLayout.setState(1);
                        break;
                    default:
                        break;
                }
                commentAdapter.notifyDataSetChanged();

                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

                    PrefsHelper.putBoolean(SunListDetailActivity.this, "is_login", false);
                    PrefsHelper.clearPrefs(SunListDetailActivity.this, "userInfo");
                    Intent intent = new Intent(SunListDetailActivity.this, LoginActivity.class);
                    SunListDetailActivity.this.startActivity(intent);
                }
            }
        };
    }

    private void loadComments(final String id, final String productId, final String way) {

        // isLoading blocks both paging methods until commentListener or commentErrorListener
        // clears it. id is the anchor comment, or "0" for none, and way is the direction string
        // the server receives.
        isLoading = true;

        final GsonTypeRequest<BaseListModel<CommentModel>> request = new GsonTypeRequest<BaseListModel<CommentModel>>(
                Request.Method.POST,
                UrlConfig.POST_SHAIDAN_GETREVIEW,
                new TypeToken<BaseListModel<CommentModel>>() {}.getType(),
                commentListener(),
                commentErrorListener()
        ) {

            @Override
            protected Map<String, String> getParams() {

                return new ApiParams()
                        .with("id", id)
                        .with("productid", productId)
                        .with("way", way);
            }
        };

        executeRequest(request, false);
    }

    private Response.Listener<BaseModel<CommentModel>> postCommentListener() {

        return new Response.Listener<BaseModel<CommentModel>>() {
            @Override
            public void onResponse(BaseModel<CommentModel> commentModelBaseModel) {

                // canTouch is reset whatever ret is, so showReplyDialog can post again after a
                // rejected comment.
                canTouch = true;
                if (commentModelBaseModel.getRet() == 0) {
                    CommentInputDialog.inputText = "";
                    ToastUtil.showUpdatingToast(SunListDetailActivity.this, "评论成功");
                    // On success the draft is cleared and comments are refetched from the first
                    // comment through the prepend path. Both counters then show the incremented
                    // commentNum. The server message toast below runs whenever the message is
                    // non-empty, so a success can show two toasts.
                    loadOlderComments();

                    commentNum++;
                    if (detail != null) {
                        commentCountText.setText("评论 " + commentNum);
                        bottomCommentText.setText("评论 " + commentNum);
                    }
                    listView.setSelection(2);
                }
                if (!TextUtils.isEmpty(commentModelBaseModel.getMes())) {
                    ToastUtil.showUpdatingToast(SunListDetailActivity.this, commentModelBaseModel.getMes());
                }
            }
        };
    }

    private Response.ErrorListener commentErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Clearing isLoading and the swipe spinner lets the next refresh or load-more
                // start a new request.
                isLoading = false;
                refreshLayout.setRefreshing(false);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {

                    PrefsHelper.putBoolean(SunListDetailActivity.this, "is_login", false);
                    PrefsHelper.clearPrefs(SunListDetailActivity.this, "userInfo");
                    Intent intent = new Intent(SunListDetailActivity.this, LoginActivity.class);
                    SunListDetailActivity.this.startActivity(intent);
                }
            }
        };
    }

    private Response.Listener<BaseListModel<CommentModel>> commentListener() {

        return new Response.Listener<BaseListModel<CommentModel>>() {
            @Override
            public void onResponse(BaseListModel<CommentModel> commentModelBaseListModel) {

                isLoading = false;
                if (commentModelBaseListModel.getRet() == 0) {
                    List<CommentModel> datas = commentModelBaseListModel.getData();
                    // A refresh puts the batch at index 0 in server order. A load-more adds it at
                    // the end and closes the footer's loading state.
                    if (isRefreshing) {
                        comments.addAll(0, datas);
                        commentAdapter.notifyDataSetChanged();

                        refreshLayout.setRefreshing(false);
                        if (fromComment) {
                            listView.setSelection(2);
                        }

                    } else {
                        comments.addAll(datas);
                        commentAdapter.notifyDataSetChanged();
                        listView.stopLoadMore();
                    }
                } else {

                    // For a non-zero ret on a refresh, the spinner stops, and on the very first
                    // load with fromComment set the list scrolls and the composer opens after a
                    // login check. On a load-more, a non-zero ret ends paging.
                    if (isRefreshing) {
                        refreshLayout.setRefreshing(false);
                        if (fromComment && firstLoad) {
                            listView.setSelection(2);
                            showLoginThenComment();
                        }
                    } else {
                        hasMore = false;
                        listView.setHasMore(hasMore, getResources().getString(R.string.xlistview_footer_hint_notmore));
                    }
                }
                // Load-more stays enabled only while the list holds at least 20 comments and
                // hasMore is still true. With 19 comments, or after any earlier end, hasMore
                // becomes false and the footer shows the no-more hint.
                if (comments.size() >= 20 && hasMore) {
                    listView.setPullLoadEnable(true);
                } else {
                    hasMore = false;
                    listView.setHasMore(hasMore, getResources().getString(R.string.xlistview_footer_hint_notmore));
                }
                // An empty list gets the no-data hint and no dividers. A non-empty one gets 1px
                // dividers and the no-more hint passed with true.
                if (comments.isEmpty()) {
                    listView.setFooterHint(getResources().getString(R.string.xlistview_footer_hint_notdata), false);
                    listView.setDividerHeight(0);
                } else {
                    listView.setDividerHeight(1);
                    listView.setFooterHint(getResources().getString(R.string.xlistview_footer_hint_notmore), true);
                }
            }
        };
    }

    /**
     * If a load is in flight the swipe spinner is stopped and nothing is sent. Otherwise the
     * request anchors on the first comment's id, or "0" when the list is empty, and uses way
     * "back".
     */
    private void loadOlderComments() {

        firstLoad = false;
        if (!isLoading) {
            isRefreshing = true;
            if (!comments.isEmpty()) {
                loadComments("" + comments.get(0).getId(), productId, "back");
            } else {
                loadComments("0", productId, "back");
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Anchors on the last comment's id with way "forward". With an empty list no request is sent,
     * and a busy load only stops the footer.
     */
    private void loadNewerComments() {

        if (!isLoading) {
            isRefreshing = false;
            if (!comments.isEmpty()) {
                loadComments("" + comments.get(comments.size() - 1).getId(), productId, "forward");
            }
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadNewerComments();
    }

    @Override
    public void onCommentAction(int commentId, String userNick, String content) {

        replyToComment(commentId, userNick, content);
    }

    /**
     * Opens the reply and copy options for a comment reported by the adapter. Reply runs the login
     * check, then opens the reply composer for that comment id. The options dialog is dismissed
     * right after requireLogin returns, whatever the login outcome.
     */
    private void replyToComment(final int commentId, final String userNick, final String content) {

        final CommentOptionDialog dialog = new CommentOptionDialog(this);
        dialog.listeners.setReplyListener(new CommentOptionDialog.ReplyListener() {
            @Override
            public void onReply() {

                new LoginChecker(SunListDetailActivity.this, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {

                        showReplyDialog(commentId, userNick);
                    }
                }).requireLogin();
                dialog.dismiss();
            }
        });
        dialog.listeners.setCopyListener(new CommentOptionDialog.CopyListener() {
            @Override
            public void onCopy() {

                copyToClipboard(content);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // List positions 0 and 1 are header rows, so comments start at position 2.
    private void showCommentOptions(final int position) {

        final CommentOptionDialog dialog = new CommentOptionDialog(this);
        dialog.listeners.setReplyListener(new CommentOptionDialog.ReplyListener() {
            @Override
            public void onReply() {

                new LoginChecker(SunListDetailActivity.this, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        showReplyDialogAt(position - 2);
                    }
                }).requireLogin();
                dialog.dismiss();
            }
        });
        dialog.listeners.setCopyListener(new CommentOptionDialog.CopyListener() {
            @Override
            public void onCopy() {
                // The list position is turned into an index by subtracting the two header rows:
                // position 5 copies comments.get(3).
                copyToClipboard(comments.get(position - 2).getText());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void copyToClipboard(String content) {

        // Below Honeycomb only the older text clipboard service exists. Newer releases receive a
        // labelled plain-text ClipData. Both branches end with the same toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
        } else {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text label", content));
        }

        ToastUtil.showUpdatingToast(SunListDetailActivity.this, getText(R.string.copy_tips));
    }

    /**
     * reviewid is "0" for a top-level comment, or the id of the comment being replied to. Failures
     * go to the base class's default error listener rather than postCommentListener.
     */
    private void postComment(final String productId, final String reviewId, final String inputValue) {

        final GsonTypeRequest<BaseModel<CommentModel>> request = new GsonTypeRequest<BaseModel<CommentModel>>(
                Request.Method.POST,
                UrlConfig.POST_SHAIDAN_ADDREVIEW,
                new TypeToken<BaseModel<CommentModel>>() {}.getType(),
                postCommentListener(),
                createDefaultErrorListener()
        ) {
            @Override
            protected Map<String, String> getParams() {

                return new ApiParams()
                        .with("productid", "" + productId)
                        .with("reviewid", reviewId)
                        .with("text", inputValue);
            }
        };

        executeRequest(request, false);
    }

    private void showReplyDialog(final int commentId, String userNick) {

        final CommentInputDialog dialog = new CommentInputDialog(this);

        dialog.messageEdit.setHint("回复 " + userNick);
        // The shared draft is restored only when it is non-empty, with the caret placed after its
        // last character.
        if (!TextUtils.isEmpty(CommentInputDialog.inputText)) {
            dialog.messageEdit.setText(CommentInputDialog.inputText);
            dialog.messageEdit.setSelection(CommentInputDialog.inputText.length());
        }
        dialog.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String input = dialog.messageEdit.getText().toString().trim();
                // Input is trimmed before the check, so fewer than 5 remaining characters are
                // rejected with a toast and the dialog stays open. For example, "  abcd " trims to
                // 4 characters and is refused.
                if (TextUtils.isEmpty(input) || input.length() < 5) {
                    ToastUtil.showUpdatingToast(SunListDetailActivity.this, "评论内容不少于5个字哦~");
                } else {
                    // canTouch stays false from here until postCommentListener resets it, which
                    // blocks a second send from this dialog. The dialog is dismissed even when the
                    // gate is closed, so that text is not sent.
                    if (canTouch) {
                        canTouch = false;
                        postComment(productId, "" + commentId, input);
                    }
                    dialog.dismissIfShowing();
                }
            }
        });

        dialog.show();
    }

    public void showReplyDialogAt(final int position) {
        final CommentInputDialog dialog = new CommentInputDialog(this);

        // position is already an index into comments, because showCommentOptions subtracted the
        // header rows.
        dialog.messageEdit.setHint("回复 " + comments.get(position).getUserNick());
        if (!TextUtils.isEmpty(CommentInputDialog.inputText)) {
            dialog.messageEdit.setText(CommentInputDialog.inputText);
            dialog.messageEdit.setSelection(CommentInputDialog.inputText.length());
        }
        dialog.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = dialog.messageEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input) || input.length() < 5) {
                    ToastUtil.showUpdatingToast(SunListDetailActivity.this, "评论内容不少于5个字哦~");
                } else {
                    // The reply targets the tapped comment's id. Unlike showReplyDialog, this send
                    // does not pass through the canTouch gate.
                    postComment(productId, "" + comments.get(position).getId(), input);
                    dialog.dismissIfShowing();
                }
            }
        });
        dialog.show();
    }

    private void showLoginThenComment() {

        // The composer opens only when LoginChecker calls onLoggedIn.
        new LoginChecker(SunListDetailActivity.this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                showCommentDialog();
            }
        }).requireLogin();
    }

    private void showCommentDialog() {

        final CommentInputDialog dialog = new CommentInputDialog(this);
        // The draft is restored without an emptiness check, and posts from this dialog use
        // reviewid "0" to make a top-level comment.
        dialog.messageEdit.setText(CommentInputDialog.inputText);
        dialog.messageEdit.setSelection(CommentInputDialog.inputText.length());
        dialog.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String input = dialog.messageEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input) || input.length() < 5) {
                    ToastUtil.showUpdatingToast(SunListDetailActivity.this, "评论内容不少于5个字哦~");
                } else {
                    postComment(productId, "0", input);
                    dialog.dismissIfShowing();
                }
            }
        });
        dialog.show();
    }

    private void showShareDialog() {

        final ShareDialog dialog = new ShareDialog(this);
        // Touches outside the dialog are ignored, so only the cancel button or a share outcome in
        // shareTo closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.listeners.setFriendListener(new ShareDialog.FriendListener() {
            @Override
            public void onClick() {
                // Each platform button passes its ShareSDK platform name to shareTo, together with
                // the dialog so the outcome can close it.
                shareTo(WechatMoments.NAME, dialog);
            }
        });
        dialog.listeners.setWeixinListener(new ShareDialog.WeixinListener() {
            @Override
            public void onClick() {
                shareTo(Wechat.NAME, dialog);
            }
        });
        dialog.listeners.setQqListener(new ShareDialog.QqListener() {
            @Override
            public void onClick() {
                shareTo(QQ.NAME, dialog);
            }
        });
        dialog.listeners.setCancelListener(new ShareDialog.CancelListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void shareTo(String platformName, final ShareDialog dialog) {

        ShareManager.share(this, shareTitle, shareDesc, shareImage, shareLink, platformName, new ShareManager.ShareCallback() {
            @Override
            public void onComplete() {

                // The share is reported to the server only when the user is logged in. The dialog
                // is closed on every outcome: complete, error or cancel.
                if(LoginState.isLoggedIn(SunListDetailActivity.this)) {
                    reportShareSuccess();
                }

                dialog.dismiss();
            }

            @Override
            public void onError() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }
}
