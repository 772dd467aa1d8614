/*
 * Shows one article as a scrolling list: a top header holds the cover image, the title, share
 * buttons and a WebView with the article HTML, a second header shows the comment count or an empty
 * hint, and the comment rows follow. onCreate reads the article model from the arguments.
 * onCreateView binds the views, adds both headers and sets up listeners. onActivityCreated then
 * creates the adapter, binds the model through setData and requests the first comment page, so
 * articleId is already set when that request is built. Later pages are fetched with the last
 * comment's id, and a posted comment is inserted into the list locally rather than reloaded.
 */
package com.briratro.lzn.core.main.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.comment.CommentCallback;
import com.briratro.lzn.core.comment.model.CommentListModel;
import com.briratro.lzn.core.comment.model.CommentModel;
import com.briratro.lzn.core.comment.ui.CommentInputDialog;
import com.briratro.lzn.core.comment.ui.CommentOptionDialog;
import com.briratro.lzn.core.login.LoginCallback;
import com.briratro.lzn.core.login.LoginChecker;
import com.briratro.lzn.core.main.adapter.CommentAdapter;
import com.briratro.lzn.core.main.model.InventoryNewModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.share.ShareHelper;
import com.briratro.lzn.core.share.ShareManager;
import com.briratro.lzn.support.CustomWebViewClient;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PageUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.WebViewUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleDetailFragment extends BaseQingdanFragment {

    /**
     * Comment list whose first two positions are the top header and the comment header, in the
     * order they are added in onCreateView.
     */
    private XListViewNew listView;
    private View rootLayout;
    private NetworkImageView topImage;
    private TextView titleView;
    private LinearLayout qqShareLayout, wechatShareLayout, friendsShareLayout;
    private WebView webView;

    private TextView commentCountView, headerCommentNumView;
    private View commentInput, shareView;

    private View emptyView; // 评论列表为空的时候，显示该View

    /**
     * Set by setData; the share actions do nothing until it is true, because the share fields are
     * null before then.
     */
    private boolean dataLoaded = false;

    private CommentAdapter commentAdapter;
    private ImageLoader imageLoader;

    private InventoryNewModel model;

    /**
     * Copied from the model in setData and passed unchanged to ShareManager or ShareHelper.
     */
    private String shareLink, shareImage, shareDesc, shareTitle;
    private String articleId;
    /**
     * Starts from the model's comment total, is raised by one after each successful post, and is
     * rendered by updateCommentCount.
     */
    private int commentCount;

    // 记录上一次webview中html的内容对应的hash值，如果两次一样，就不需要再重复load了
    private int lastHtmlHash;

    private boolean firstBind = true; // 第一次绑定数据的时候，需要延迟显示内容

    private boolean firstPage = true; // 评论是否需要从最新开始加载的标志

    /**
     * Row-level callback handed to the adapter; it opens the same option dialog as a row click,
     * turning the int id into the string form that reply and postComment send.
     */
    private CommentCallback commentReplyListener = new CommentCallback() {
        @Override
        public void onCommentAction(int commentId, String author, String content) {
            // The reply's comment id is passed on as a string.
            showReplyDialog(author, String.valueOf(commentId), content);
        }
    };

    /**
     * Maps a ListView position to an adapter index by subtracting the header count; with two
     * headers, position 2 gives comment 0, and position 1 (the comment header) gives -1 and
     * returns null.
     */
    private CommentModel getCommentAt(int listViewPosition) {
        int position = listViewPosition - listView.getHeaderViewsCount();
        if (position >= 0 && position < commentAdapter.getCount()) {
            return commentAdapter.getComment(position);

        } else {
            return null;
        }
    }

    /**
     * Offers Reply and Copy for one comment. Reply goes through LoginChecker, and this dialog is
     * dismissed only once onLoggedIn fires; Copy puts the comment text on the clipboard and
     * dismisses at once.
     */
    private void showReplyDialog(final String author, final String commentId, final String content) {
        final CommentOptionDialog dialog = new CommentOptionDialog(getActivity());

        dialog.listeners.setReplyListener(new CommentOptionDialog.ReplyListener() {
            @Override
            public void onReply() {
                new LoginChecker(getActivity(), new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        reply(author, commentId);
                        dialog.dismiss();
                    }
                }).requireLogin();
            }
        });

        dialog.listeners.setCopyListener(new CommentOptionDialog.CopyListener() {
            @Override
            public void onCopy() {
                PageUtils.copyText(getActivity(), content, true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The key must match the one read in onCreate, or the fragment starts with a null model.
     */
    public static Bundle createArguments(InventoryNewModel model) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_inventory_model", model);
        return arguments;
    }

    public static ArticleDetailFragment newInstance(InventoryNewModel model) {
        ArticleDetailFragment f = new ArticleDetailFragment();
        f.setArguments(createArguments(model));
        return f;
    }

    /**
     * Same header offset as getCommentAt; a result from 0 to getCount()-1 is a comment row.
     */
    private int toListPosition(int adapterPosiiton) {
        return adapterPosiiton - listView.getHeaderViewsCount();
    }

    private void addTopHeader(View header) {
        topImage = (NetworkImageView) header.findViewById(R.id.iv_top_img);
        titleView = (TextView) header.findViewById(R.id.tv_title);
        qqShareLayout = (LinearLayout) header.findViewById(R.id.layout_share_qq);
        wechatShareLayout = (LinearLayout) header.findViewById(R.id.layout_share_wx);
        friendsShareLayout = (LinearLayout) header.findViewById(R.id.layout_share_friends);
        // A WebView bound earlier is destroyed through its parent before the field is replaced by
        // the new header's view.
        if (webView != null) {
            WebViewUtils.destroy(webView, (ViewGroup) webView.getParent());
        }
        webView = (WebView) header.findViewById(R.id.webview);
        // Cleared so that loadHtml does not skip HTML that matches what the old WebView showed;
        // the new view starts empty.
        lastHtmlHash = 0;

        listView.addHeaderView(header);
    }

    private void addCommentHeader(View header) {
        headerCommentNumView = (TextView) header.findViewById(R.id.tv_header_comment_num);
        emptyView = header.findViewById(R.id.empty_view);
        listView.addHeaderView(header);
    }

    /**
     * Must run before addTopHeader and addCommentHeader, which both call listView.addHeaderView.
     */
    private void bindMainViews(View root) {
        listView = (XListViewNew) root.findViewById(R.id.listview);
        rootLayout = root.findViewById(R.id.layout_root);
        commentInput = root.findViewById(R.id.et_comment); // 评论输入框
        commentCountView = (TextView) root.findViewById(R.id.tv_comment_count); // 评论数
        shareView = root.findViewById(R.id.tv_share); // 分享按钮
    }

    private void setupViews() {
        // Load-more stays off until a comment response returns at least one comment.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        // 读取用户的图片显示配置和网络状态，结果未被使用
        PrefsHelper.getIntIn(getActivity(), "show_img", "userConfig");
        NetworkUtils.getNetworkType(getActivity()).equals("WIFI");
        // Shown while the cover image loads and when its URL fails.
        topImage.setDefaultImageResId(R.color.inventory_item_bg_color);
        topImage.setErrorImageResId(R.drawable.img_error_rectangle);

        setupWebView();
    }

    /**
     * Applies the shared WebView settings, routes page navigation through CustomWebViewClient, and
     * installs a WebChromeClient subclass that overrides nothing.
     */
    private void setupWebView() {
        WebViewUtils.configure(webView);
        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
        webView.setWebChromeClient(new WebChromeClient() {
        });
    }

    private void bindListeners() {
        qqShareLayout.setOnClickListener(shareClickListener);
        wechatShareLayout.setOnClickListener(shareClickListener);
        friendsShareLayout.setOnClickListener(shareClickListener);


        commentInput.setOnClickListener(toolbarClickListener);
        commentCountView.setOnClickListener(toolbarClickListener);
        shareView.setOnClickListener(toolbarClickListener);

        listView.setXListViewListener(new XListViewNew.XListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Any load-more request makes later responses append to the adapter instead of
                // replacing its contents.
                firstPage = false;

                // The cursor is the id of the last loaded comment, sent with way "forward"; for
                // ids 30, 25, 20 the next request sends "20". With no comments loaded it repeats
                // the initial request with empty id and way.
                if (commentAdapter.getCount() > 0) {
                    List<CommentModel> comments = commentAdapter.getComments();
                    int size = comments.size();

                    String lastId = "" + comments.get(size - 1).getId();
                    loadComments(lastId, articleId, "forward");
                } else {
                    loadComments("", articleId, "");

                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the headers or the footer fall outside the range and are ignored,
                // which also keeps getCommentAt from returning null here.
                if (toListPosition(position) >= 0 && toListPosition(position) < commentAdapter.getCount()) {
                    CommentModel model = getCommentAt(position);

                    showReplyDialog(model.getUserNick(), String.valueOf(model.getId()), model.getText());
                }
            }
        });
    }

    /**
     * Each header share button maps to one ShareSDK platform name; any other id is ignored.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_share_qq: {
                    shareByPlatForm(QQ.NAME);
                    break;
                }
                case R.id.layout_share_wx: {
                    shareByPlatForm(Wechat.NAME);
                    break;
                }
                case R.id.layout_share_friends: {
                    shareByPlatForm(WechatMoments.NAME);
                    break;
                }
            }
        }
    };

    /**
     * Handles the bottom toolbar: the comment box needs a login, the count scrolls down, and the
     * share view opens the platform chooser.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_comment: {
                    checkLoginToWrite();
                    break;
                }

                case R.id.tv_comment_count: {
                    scrollToComments();
                    break;
                }

                case R.id.tv_share: {
                    showShareDialog();
                    break;
                }
            }
        }
    };

    private void checkLoginToWrite() {
        new LoginChecker(getActivity(), new LoginCallback() {
            @Override
            public void onLoggedIn() {
                writeComment();
            }
        }).requireLogin();
    }

    /**
     * Positive counts fill the two format strings; zero or a negative count shows the plain label
     * in both views.
     */
    private void updateCommentCount() {
        if (commentCount > 0) {
            headerCommentNumView.setText(String.format(getString(R.string.comment_num1), commentCount));
            commentCountView.setText(String.format(getString(R.string.comment_num2), commentCount));
        } else { // 默认显示“评论”两字
            commentCountView.setText("评论");
            headerCommentNumView.setText("评论");
        }
    }

    // 滚动到评论的位置
    private void scrollToComments() {
        // Position 2 is the first item after the two headers, that is the first comment, or the
        // footer when there are none.
        listView.setSelection(2);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // May be null when the arguments lack the key; onActivityCreated only calls setData for a
        // non-null model.
        model = getArguments().getParcelable("key_inventory_model");

        imageLoader = VolleyManager.getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.article_detail_fragment, container, false);
        bindMainViews(root);
        // Headers are inflated with the list as parent for layout params but not attached, since
        // addHeaderView attaches them.
        View detailHeader1 = inflater.inflate(R.layout.article_detail_header1, listView, false);
        View detailHeader2 = inflater.inflate(R.layout.article_detail_header2, listView, false);
        addTopHeader(detailHeader1);
        addCommentHeader(detailHeader2);

        setupViews();

        bindListeners();

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty and is filled by the first comment response.
        commentAdapter = new CommentAdapter(getActivity(), new ArrayList<CommentModel>(), imageLoader, commentReplyListener, false);
        listView.setAdapter(commentAdapter);

        if (model != null) {
            setData(model, false);
        }

        // If no model was passed, articleId is still null here and the request carries a null
        // product id.
        loadComments("", articleId, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the field cleared so addTopHeader's null check does not
        // touch a destroyed view.
        if (webView != null) {
            WebViewUtils.destroy(webView, (ViewGroup) webView.getParent());
            webView = null;
        }
    }

    /**
     * Opens the input dialog with a "回复 author" hint and prefills it from the static draft shared
     * by all input dialogs. Text is trimmed and must be at least 5 characters, so "abcd" only
     * shows a toast and leaves the dialog open.
     */
    public void reply(final String author, final String commentId) {
        final CommentInputDialog dialog = new CommentInputDialog(getActivity());
        dialog.messageEdit.setHint("回复 " + author);

        if (!TextUtils.isEmpty(CommentInputDialog.inputText)) {
            dialog.messageEdit.setText(CommentInputDialog.inputText);
            dialog.messageEdit.setSelection(CommentInputDialog.inputText.length());
        }

        dialog.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = dialog.messageEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content) || content.length() < 5) {
                    ToastUtil.showUpdatingToast(getActivity(), "评论内容不少于5个字哦~");
                } else {
                    // The inherited canTouch flag is cleared before posting and set back in the
                    // post listener, so a second send while a reply is in flight posts nothing;
                    // the dialog closes either way.
                    if (canTouch) {
                        canTouch = false;
                        postComment(articleId, commentId, content);
                    }

                    dialog.dismissIfShowing();
                }
            }
        });

        dialog.show();
    }

    /**
     * On the first call the root is hidden and shown again after a delay chosen by SDK level: 120
     * ms from API 23, 150 ms from API 20, otherwise 300 ms. The runnable does nothing if the
     * fragment is destroyed by then. The share fields and articleId are set last, after the views
     * are filled.
     */
    public void setData(InventoryNewModel model, boolean isV) {
        // 第一次绑定数据时，先隐藏内容，延迟一段时间后再显示
        if (firstBind) {
            int delay = 300; // 系统版本越低，延迟越长
            if (Build.VERSION.SDK_INT >= 23) {
                delay = 120;
            } else if (Build.VERSION.SDK_INT >= 20) {
                delay = 150;
            }

            rootLayout.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    rootLayout.setVisibility(View.VISIBLE);
                    // Moves focus to the cover image once the content appears.
                    topImage.requestFocus();
                }
            }, delay);
            firstBind = false;
        }

        topImage.setImageUrl(model.getImg(), imageLoader);
        commentCount = model.getComment();
        titleView.setText(model.getTitle());
        loadHtml(model.getContenthtml());

        updateCommentCount();

        dataLoaded = true;

        shareLink = model.getSharelink();
        shareImage = model.getShareimg();
        shareDesc = model.getSharedesc();
        shareTitle = model.getSharetitle();
        articleId = model.getId();
    }

    /**
     * Skips empty HTML and HTML whose hashCode equals the last loaded one, so rebinding the same
     * model does not reload the WebView; the content is loaded with a null base URL as UTF-8 HTML.
     */
    private void loadHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return;
        }

        int hash = html.hashCode();

        if (hash == lastHtmlHash) {
            return;
        }

        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        lastHtmlHash = hash;
    }


    // 写评论
    public void writeComment() {
        // An empty articleId means setData has not run yet, so there is no article to post to.
        if (TextUtils.isEmpty(articleId)) {
            return;
        }

        final CommentInputDialog dialog = new CommentInputDialog(getActivity());

        dialog.messageEdit.setText(CommentInputDialog.inputText);
        dialog.messageEdit.setSelection(CommentInputDialog.inputText.length());

        dialog.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = dialog.messageEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content) || content.length() < 5) {
                    ToastUtil.showUpdatingToast(getActivity(), "评论内容不少于5个字哦~");
                } else {
                    // A top-level comment is posted with reviewid "0"; here the dialog closes
                    // whenever the text is long enough.
                    postComment(articleId, "0", content);
                    dialog.dismissIfShowing();
                }

            }


        });

        dialog.show();
    }

    /**
     * Does nothing until setData has run, and logs each share under the "qingdan" analytics label.
     */
    public void shareByPlatForm(String platform) {
        if (!dataLoaded) {
            return;
        }

        ShareManager.share(getActivity(), shareTitle, shareDesc, shareImage, shareLink, platform, null);
        AnalyticsHelper.onShare(getActivity(), "qingdan");
    }

    public void showShareDialog() {
        if (!dataLoaded) {
            return;
        }

        ShareHelper.showShareDialog(getActivity(), shareTitle, shareDesc, shareImage, shareLink, null);
        AnalyticsHelper.onShare(getActivity(), "qingdan");
    }




    /**
     * After dismissing the loading dialog, a null body or null data changes nothing else. With ret
     * 0 the page replaces the list on the first page and is appended otherwise; a non-empty page
     * enables load-more, an empty one marks the end. A non-zero ret marks the end only for later
     * pages. The empty view follows the adapter count afterwards.
     */
    protected Response.Listener<CommentListModel<CommentModel>> createResponseListener() {
        return new Response.Listener<CommentListModel<CommentModel>>() {

            @Override
            public void onResponse(CommentListModel<CommentModel> model) {


                dismissDialog();

                if (model != null && model.getData() != null) {
                    if (model.getRet() == 0) {

                        List<CommentModel> comments = model.getData();

                        if (firstPage) {
                            commentAdapter.setComments(comments);
                        } else {
                            commentAdapter.addComments(comments);
                        }


                        if (comments.size() > 0) {
                            listView.setPullLoadEnable(true);
                            listView.setHasMoreData(true);
                        } else {
                            listView.setLoadMoreState(false, getString(R.string.reach_end));
                        }


                    } else {
                        if (!firstPage) {
                            listView.setLoadMoreState(false, getString(R.string.reach_end));
                        }
                    }

                    if (commentAdapter.getCount() > 0) {
                        emptyView.setVisibility(View.GONE);

                    } else {

                        emptyView.setVisibility(View.VISIBLE);

                    }

                }
            }
        };
    }


    /**
     * Posts id as the paging cursor, productid as the article id, and way as the paging direction;
     * empty id and way request the first page.
     */
    protected void loadComments(final String lastId, final String produtid, final String way) {

        GsonTypeRequest product = new GsonTypeRequest<CommentListModel<CommentModel>>(
                Request.Method.POST, UrlConfig.COMMENT_GET_QINGDAN, new TypeToken<CommentListModel<CommentModel>>() {
        }.getType(), createResponseListener(), errorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("id", lastId).with("productid", produtid).with("way", way);
            }
        };

        executeRequest(product, false);
    }

    /**
     * reviewid is the parent comment's id for a reply, or "0" for a top-level comment.
     */
    protected void postComment(final String produtid, final String reviewid, final String text) {

        GsonTypeRequest product = new GsonTypeRequest<BaseModel<CommentModel>>(
                Request.Method.POST, UrlConfig.COMMENT_ADD_QINGDAN, new TypeToken<BaseModel<CommentModel>>() {
        }.getType(), createPostCommentListener(), errorListener()) {

            @Override
            protected Map<String, String> getParams() {
                return new ApiParams().with("productid", "" + produtid).with("reviewid", reviewid).with("text", text);
            }
        };

        executeRequest(product, false);
    }

    protected Response.Listener<BaseModel<CommentModel>> createPostCommentListener() {
        return new Response.Listener<BaseModel<CommentModel>>() {

            @Override
            public void onResponse(BaseModel<CommentModel> response) {
                // Reset before any check, so a failed post still re-enables sending from the reply
                // dialog.
                canTouch = true;

                if (response.getRet() == 0 && response.getData() != null) {
                    // A successful post clears the draft, so the next dialog opens empty.
                    CommentInputDialog.inputText = "";

                    CommentModel resp = (CommentModel) response.getData();

                    // 已有评论，隐藏空视图
                    emptyView.setVisibility(View.GONE);

                    // The list returned by getComments is modified in place and then
                    // notifyDataSetChanged is called. The new comment goes before the first
                    // comment whose type is not 1: types 1, 1, 2, 3 put it at index 2, types 1, 1
                    // append it at index 2, and an empty list puts it at index 0.
                    List<CommentModel> originData = commentAdapter.getComments();
                    // 新评论插到第一条type不为1的评论之前，没有这样的评论时加到末尾
                    // 没有评论
                    if (originData.size() == 0) {
                        originData.add(0, resp);
                    }
                    // 有评论
                    else {
                        boolean hasInserted = false;
                        for (int i = 0; i < originData.size(); i++) {
                            if (originData.get(i).getType() != 1) {
                                originData.add(i, resp);
                                hasInserted = true;
                                break;
                            }
                        }
                        if (!hasInserted) {
                            originData.add(originData.size(), resp);
                        }
                    }

                    commentAdapter.notifyDataSetChanged();


                    // Scrolls to the first row after the headers, the first comment.
                    listView.setSelection(listView.getHeaderViewsCount());

                    // Keeps the local count in step without reloading the model.
                    commentCount++;
                    updateCommentCount();
                }

                // 提示服务端返回的信息
                if (!TextUtils.isEmpty(response.getMes())) {
                    ToastUtil.showUpdatingToast(getActivity(), response.getMes());
                }
            }
        };
    }

}
