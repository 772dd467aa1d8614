/*
 * Shows the comment list for one product or article: a header row with image and titles, a list
 * that grows by swipe-to-refresh and load-more, liking, and posting replies. initData picks the
 * list and reply endpoints from the launch extras. initView finds the views and adds the header.
 * initListener builds the adapter and sends the first page request. initState wires the clicks.
 * Page responses go through createCommentListListener, which prepends or appends depending on
 * refreshing. canRequest gates list requests and canTouch gates reply posts; each is cleared when
 * its request is sent and set again by the matching response or error listener.
 */
package com.briratro.lzn.core.comment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.util.PageUtils;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.comment.adapter.CommentAdapter;
import com.briratro.lzn.core.comment.model.CommentListModel;
import com.briratro.lzn.core.comment.model.CommentModel;
import com.briratro.lzn.core.comment.ui.CommentInputDialog;
import com.briratro.lzn.core.comment.ui.CommentOptionDialog;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.login.LoginCallback;
import com.briratro.lzn.core.login.LoginChecker;
import com.briratro.lzn.core.main.activity.DetailActivity;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.support.OnCompleteListener;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseFragActivity implements
		CommentAdapter.LikeListener, CommentAdapter.OptionListener,
		CommentCallback, XListViewNew.XListViewListener {
	/**
	 * Read from the launch extras; when true, a normal launch uses the COMMENT_SEL endpoints
	 * instead of COMMENT_NEWS.
	 */
	private boolean isSelect;
	private int mallId;
	private String url;
	private String tbId;
	private String productId;
	private NetworkImageView headImage;
	private TextView headerTitle;
	private TextView headerSubtitle;
	private RelativeLayout headerLayout;
	private ImageLoader imageLoader;
	/**
	 * Gate for list requests: cleared when a refresh sends a request, and set again by the list
	 * response, the list error listener or onNoNetwork.
	 */
	private boolean canRequest = true;
	private EditText detailEdit;
	private SwipeRefreshLayout swipeRefresh;
	private XListViewNew commentList;
	private LinearLayout noCommentLayout;
	private LinearLayout typeLayout;
	private TextView typeText;
	private List<CommentModel> comments;
	private CommentAdapter adapter;
	/**
	 * True means the next list response also refreshes the header and inserts its page at index 0;
	 * onLoadMore sets it false so the page is appended instead.
	 */
	private boolean refreshing = true;
	private boolean isArticleReply = true;
	private String listUrl;
	private boolean hasMoreData = true;
	/**
	 * Total count reported by the server; with an empty list, zero shows the no-comment layout.
	 */
	private int reviewCount = 0;
	private String replyUrl;
	private String lastReplyText = "";
	/**
	 * Set when launched from the message center; the first page is then requested around reviewId,
	 * and the list jumps to that review.
	 */
	private boolean fromMsgCenter;
	private String reviewId;
	/**
	 * Cleared after the first list response, so the jump to reviewId happens at most once.
	 */
	private boolean firstLoad = true;
	/**
	 * Index into comments of the entry being replied to; read again when the send button is
	 * pressed.
	 */
	private int replyPosition;
	private TextView titleMiddle;
	private TextView titleLeft;
	private TextView titleRight;
	public Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initData();
		initView();
		initListener();
		initState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reply draft lives in a static field shared by all input dialogs, so it is emptied
		// here to keep it from reaching the next comment screen.
		CommentInputDialog.inputText = "";
		loadingDialog.dismiss();
	}

	/**
	 * Replies to the article itself: the reply is posted with reviewid "0". The dialog is
	 * prefilled with any saved draft.
	 */
	public void showArticleReplyDialog() {
		isArticleReply = true;
		final CommentInputDialog inputDialog = new CommentInputDialog(this);
		inputDialog.messageEdit.setText(CommentInputDialog.inputText);
		inputDialog.messageEdit.setSelection(CommentInputDialog.inputText
				.length());
		inputDialog.sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputDialog.messageEdit.getText().toString()
						.trim();
				// The length is checked after trimming, e.g. "  ab c " becomes "ab c" with 4
				// characters and is rejected with a toast.
				if (!TextUtils.isEmpty(text) && text.length() >= 5) {
					postReply(replyUrl, productId, "0", text);
					inputDialog.dismissIfShowing();
				} else {
					ToastUtil.showUpdatingToast(CommentActivity.this,
							"评论内容不少于5个字哦~");
				}
			}
		});
		inputDialog.show();
	}

	/**
	 * Error listener for list requests. It reopens canRequest and stops both spinners. On HTTP 401
	 * it marks the user logged out, clears userInfo, opens the login screen and closes this one.
	 */
	public Response.ErrorListener createListErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				canRequest = true;
				swipeRefresh.setRefreshing(false);
				commentList.stopLoadMore();
				loadingDialog.dismiss();
				if (volleyError.networkResponse != null
						&& volleyError.networkResponse.statusCode == 401) {
					PrefsHelper.putBoolean(CommentActivity.this, "is_login",
							false);
					PrefsHelper.clearPrefs(CommentActivity.this, "userInfo");
					// 判断登录
					Intent intent = new Intent(CommentActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};
	}

	protected Response.Listener<CommentListModel<CommentModel>> createCommentListListener() {
		return new Response.Listener<CommentListModel<CommentModel>>() {
			@Override
			public void onResponse(CommentListModel<CommentModel> result) {
				loadingDialog.dismiss();
				canTouch = true;
				canRequest = true;

				reviewCount = result.getReview();
				// The header is only filled on a refresh, not on load-more pages.
				if (refreshing) {
					int img = PrefsHelper.getIntIn(activity, "show_img",
							"userConfig");
					// On WIFI, or when show_img is 0, the preload placeholder is the default
					// image. Otherwise the error image is used as the default as well.
					if (NetworkUtils.getNetworkType(activity).equals("WIFI")
							|| img == 0) {
						headImage
								.setDefaultImageResId(R.drawable.publish_preload_ic);
					} else {
						headImage.setDefaultImageResId(R.drawable.img_error_square);
					}
					headImage.setErrorImageResId(R.drawable.img_error_square);
					headImage.setImageUrl(result.getImg(), imageLoader);
					headerTitle.setText(result.getTitle());
					headerSubtitle.setText(result.getTitle1());
					commentList.setVisibility(View.VISIBLE);
				}

				if (result.getData() != null && result.getData().size() > 0) {
					List<CommentModel> commentModelList = result.getData();
					if (refreshing) {
						// A refresh starts from a list emptied by resetListState, so inserting at
						// index 0 fills it in server order.
						comments.addAll(0, commentModelList);
						adapter.notifyDataSetChanged();
						swipeRefresh.setRefreshing(false);
						if (firstLoad && fromMsgCenter && reviewId != null) {
							for (int i = 0; i < commentModelList.size(); i++) {
								String id = String.valueOf(commentModelList.get(
										i).getId());
								if (reviewId.equals(id)) {
									// List positions count header rows, so the match index is
									// shifted by getHeaderViewsCount; e.g. a match at index 3 with
									// 2 header rows selects position 5.
									int position = i
											+ commentList
													.getHeaderViewsCount();
									commentList.setSelection(position);
									break;
								}

							}
						}
					} else {
						comments.addAll(commentModelList);
						adapter.notifyDataSetChanged();

					}
					// Load-more stays off until more than 10 comments are held; a page of exactly
					// 10 leaves it disabled.
					if (comments.size() > 10) {
						commentList.setPullLoadEnable(true);
					}
				} else if (!refreshing) {
					hasMoreData = false;
					commentList.showNoMore(hasMoreData,
							getString(R.string.no_more_error));
				} else {
					swipeRefresh.setRefreshing(false);
				}

				if (reviewCount == 0 && comments.size() == 0) {
					noCommentLayout.setVisibility(View.VISIBLE);
				}
				firstLoad = false;
			}
		};
	}

	/**
	 * Likes a comment by id; the fixed t and d params go with every like.
	 */
	private synchronized void likeComment(final String id) {
		final GsonTypeRequest<BaseModel<String>> likeRequest = new GsonTypeRequest<BaseModel<String>>(
				Request.Method.POST, UrlConfig.POST_COMMENT_LIKE,
				new TypeToken<BaseModel<String>>() {
				}.getType(), createLikeListener(),
				createDefaultErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return new ApiParams().with("id", id).with("t", "r")
						.with("d", "p");
			}
		};
		executeRequest(likeRequest, false);
	}

	protected synchronized void requestComments(String url, String id,
			String productId, String way) {
		requestCommentPage(url, id, productId, way, null);
	}

	/**
	 * Sends one page request. "way" selects direction relative to id ("back" for the first or a
	 * zero id, "forward" from the last id on load-more). reviewid is only sent when non-empty, as
	 * on the message-center first load.
	 */
	protected void requestCommentPage(String url, final String id,
			final String productId, final String way, final String reviewid) {

		final GsonTypeRequest<CommentListModel<CommentModel>> request = new GsonTypeRequest<CommentListModel<CommentModel>>(
				Request.Method.POST, url,
				new TypeToken<CommentListModel<CommentModel>>() {
				}.getType(), createCommentListListener(),
				createListErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				ApiParams params = new ApiParams().with("id", id)
						.with("productid", productId).with("way", way);
				if (!TextUtils.isEmpty(reviewid)) {
					params.with("reviewid", reviewid);
				}
				return params;
			}
		};
		executeRequest(request, true);
	}

	/**
	 * Puts the list back to its first-page state: both pulls disabled, hasMoreData restored,
	 * refreshing set so the next response prepends and fills the header, and the list emptied.
	 */
	private void resetListState() {
		commentList.setPullLoadEnable(false);
		commentList.setPullRefreshEnable(false);
		hasMoreData = true;
		commentList.setHasMoreData(hasMoreData);
		refreshing = true;
		comments.clear();
		adapter.notifyDataSetChanged();
	}

	private void refreshComments() {
		// Runs after a 200 ms delay. The list is cleared even when canRequest blocks the request.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetListState();
				if (canRequest) {
					canRequest = false;
					if (comments.size() >= 1) {
						requestComments(listUrl, "" + comments.get(0).getId(),
								productId, "back");
					} else {
						if (firstLoad && fromMsgCenter && reviewId != null) {
							requestCommentPage(listUrl, "0", productId, "",
									reviewId);
						} else {
							requestComments(listUrl, "0", productId, "back");
						}
					}
				}
				// Called whether or not a request was sent, so the pull indicator never stays
				// open.
				commentList.stopRefresh();
			}
		}, 200);
	}

	private Response.Listener<BaseModel<String>> createLikeListener() {
		return new Response.Listener<BaseModel<String>>() {
			@Override
			public void onResponse(BaseModel<String> result) {
				// The server returns the liked comment's id as a string in data; parseInt throws
				// if it is not numeric.
				if (result.getRet() == 0 && result.getData() != null) {
					int id = Integer.parseInt(result.getData());
					int count = 0;
					// A comment id may appear more than once in the list, so the loop marks up to
					// two matches as liked and bumps their counts, then stops.
					for (int i = 0; i < comments.size(); i++) {

						if (comments.get(i).getId() == id) {
							comments.get(i).setIspoint(true);
							comments.get(i).setPointnum(
									comments.get(i).getPointnum() + 1);
							count++;
							if (count == 2) {
								adapter.notifyDataSetChanged();
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
					ToastUtil.showUpdatingToast(activity, result.getMes());
				}

			}
		};
	}

	/**
	 * Left empty: the list's own pull-to-refresh is disabled, and refreshing goes through
	 * swipeRefresh instead.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Runs after a 200 ms delay. It clears refreshing so the response appends, and pages
		// forward from the id of the last comment held.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				if (comments.size() >= 1) {
					int size = comments.size();
					requestComments(listUrl, "" + comments.get(size - 1).getId(),
							productId, "forward");
				} else {
					requestComments(listUrl, "0", productId, "back");
				}
			}
		}, 200);
	}

	/**
	 * Replies to one comment, posting commentId as reviewid. A non-empty saved draft is restored
	 * into the field.
	 */
	private void showReplyDialog(final int commentId, final String userNick) {
		isArticleReply = false;
		final CommentInputDialog inputDialog = new CommentInputDialog(this);
		inputDialog.messageEdit.setHint("回复 " + userNick);
		if (!TextUtils.isEmpty(CommentInputDialog.inputText)) {
			inputDialog.messageEdit.setText(CommentInputDialog.inputText);
			inputDialog.messageEdit
					.setSelection(CommentInputDialog.inputText.length());
		}
		inputDialog.sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = inputDialog.messageEdit.getText()
						.toString().trim();
				lastReplyText = text;
				// The text is trimmed before the 5-character minimum.
				if (text.length() < 5) {
					ToastUtil.showUpdatingToast(CommentActivity.this,
							"评论内容不少于5个字哦~");
				} else {
					// canTouch blocks a second post until the reply or default error listener sets
					// it back; the dialog closes either way.
					if (canTouch) {
						canTouch = false;
						postReply(replyUrl, productId, commentId + "", text);
					}
					inputDialog.dismissIfShowing();
				}
			}
		});
		inputDialog.show();
	}

	/**
	 * Like showReplyDialog, but takes an index into comments and reads the nickname and, at send
	 * time, the id from that entry.
	 */
	public void showReplyDialogAt(int i) {
		isArticleReply = false;
		final CommentInputDialog inputDialog = new CommentInputDialog(this);
		replyPosition = i;
		final String userNick = comments.get(replyPosition).getUserNick();
		inputDialog.messageEdit.setHint("回复 " + userNick);
		if (!TextUtils.isEmpty(CommentInputDialog.inputText)) {
			inputDialog.messageEdit.setText(CommentInputDialog.inputText);
			inputDialog.messageEdit
					.setSelection(CommentInputDialog.inputText.length());
		}
		inputDialog.sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputDialog.messageEdit.getText().toString()
						.trim();
				lastReplyText = text;
				if (!TextUtils.isEmpty(text) && text.length() >= 5) {
					if (canTouch) {
						canTouch = false;
						postReply(replyUrl, productId, comments.get(
								replyPosition).getId()
								+ "", text);
					}
					inputDialog.dismissIfShowing();
				} else {
					ToastUtil.showUpdatingToast(CommentActivity.this,
							"评论内容不少于5个字哦~");
				}
			}
		});
		inputDialog.show();
	}

	/**
	 * Posts a reply. reviewid is "0" for the article or a comment id; the response goes to
	 * createReplyListener.
	 */
	protected void postReply(final String url, final String productid,
			final String reviewid, final String text) {
		final GsonTypeRequest<BaseModel<CommentModel>> postRequest = new GsonTypeRequest<BaseModel<CommentModel>>(
				Request.Method.POST, url,
				new TypeToken<BaseModel<CommentModel>>() {
				}.getType(), createReplyListener(),
				createDefaultErrorListener()) {
			@Override
			protected Map<String, String> getParams() {
				return new ApiParams().with("productid", "" + productid)
						.with("reviewid", reviewid).with("text", text);
			}
		};
		executeRequest(postRequest, false);
	}

	@Override
	public void onLike(final int commentId) {
		// The like is only sent once LoginChecker reports the user is logged in.
		new LoginChecker(activity, new LoginCallback() {
			@Override
			public void onLoggedIn() {
				likeComment(commentId + "");
			}
		}).requireLogin();
	}

	@Override
	protected void onNoNetwork() {
		super.onNoNetwork();
		// Reopens the list gate so a later refresh can send a request.
		canRequest = true;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	/**
	 * Called by the adapter with the comment's id, nickname and text; it opens the same option
	 * dialog used for list clicks.
	 */
	@Override
	public void onCommentAction(final int commentId, final String userNick,
			String content) {
		showReplyOptions(commentId, userNick, content);
	}

	private void showReplyOptions(final int commentId, final String userNick,
			final String content) {
		final CommentOptionDialog optionDialog = new CommentOptionDialog(this);
		optionDialog.listeners.add(new CommentOptionDialog.ReplyListener() {
			@Override
			public void onReply() {
				// Replying requires login; the option dialog closes only after the reply dialog
				// opens.
				new LoginChecker(activity, new LoginCallback() {
					@Override
					public void onLoggedIn() {
						showReplyDialog(commentId, userNick);
						optionDialog.dismiss();
					}
				}).requireLogin();
			}
		});
		optionDialog.listeners.add(new CommentOptionDialog.CopyListener() {
			@Override
			public void onCopy() {
				// The copy option passes the comment text to PageUtils.openPage.
				openUrl(content);
				optionDialog.dismiss();
			}
		});
		optionDialog.show();
	}

	private void openUrl(String s) {
		PageUtils.openPage(this, s, true);
	}

	/**
	 * position is a raw list position; the fixed offset of 2 turns it into a comments index, e.g.
	 * position 5 maps to comments[3].
	 */
	private void showCommentOptions(final int position) {
		final CommentOptionDialog optionDialog = new CommentOptionDialog(this);
		optionDialog.listeners.add(new CommentOptionDialog.ReplyListener() {
			@Override
			public void onReply() {
				new LoginChecker(activity, new LoginCallback() {
					@Override
					public void onLoggedIn() {
						showReplyDialogAt(position - 2);
						optionDialog.dismiss();
					}
				}).requireLogin();
			}
		});
		optionDialog.listeners.add(new CommentOptionDialog.CopyListener() {
			@Override
			public void onCopy() {
				openUrl(comments.get(position - 2).getText());
				optionDialog.dismiss();
			}
		});
		optionDialog.show();
	}

	/**
	 * Handles a posted reply. It sets canTouch again, clears the saved draft and hides the
	 * no-comment layout. The new comment goes in before the first entry whose type is not 1, then
	 * the list scrolls to the top.
	 */
	protected Response.Listener<BaseModel<CommentModel>> createReplyListener() {
		return new Response.Listener<BaseModel<CommentModel>>() {
			@Override
			public void onResponse(BaseModel<CommentModel> result) {
				canTouch = true;
				if (result.getData() != null) {
					CommentInputDialog.inputText = "";
					CommentModel comment = result.getData();
					noCommentLayout.setVisibility(View.GONE);
					if (comments.size() != 0) {
						// insert before the first entry that is not of type 1, else append
						boolean mark = false;
						// Examples: types [1,1,0,0] insert at index 2, types [1,1] append at index
						// 2, and an empty list inserts at index 0.
						for (int i = 0; i < comments.size(); i++) {
							if (comments.get(i).getType() == 1) {
								continue;
							}
							mark = true;
							comments.add(i, comment);
							break;
						}
						if (!mark) {
							comments.add(comments.size(), comment);
						}
					} else {
						comments.add(0, comment);
					}
					adapter.notifyDataSetChanged();
					commentList.setSelection(0);
				}
				// The server message is shown whether or not a comment came back.
				if (!TextUtils.isEmpty(result.getMes())) {
					ToastUtil.showUpdatingToast(CommentActivity.this,
							result.getMes());
				}
			}
		};
	}

	@Override
	public Response.ErrorListener createDefaultErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				swipeRefresh.setRefreshing(false);
				loadingDialog.dismiss();
				canTouch = true;
				if (volleyError.networkResponse != null
						&& volleyError.networkResponse.statusCode == 401) {
					PrefsHelper
							.putBoolean(CommentActivity.this, "is_login", false);
					PrefsHelper.clearPrefs(CommentActivity.this, "userInfo");
					// 判断登录
					Intent intent = new Intent(CommentActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		};
	}

	@Override
	protected void initState() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleLeftClick();
			}
		});

		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightClick();
			}
		});

		// Tapping the input bar needs login before the article reply dialog opens.
		detailEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runAfterLogin(new OnCompleteListener() {
					@Override
					public void onComplete() {
						showArticleReplyDialog();
					}
				});
			}
		});
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshComments();
			}
		});
		commentList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						int index = position
								- commentList.getHeaderViewsCount();
						// Taps on header or footer rows, which fall outside the comments range,
						// and on type-1 entries are ignored.
						if (index < 0
								|| index > comments.size() - 1
								|| comments.get(index).getType() == 1)
							return;
						showCommentOptions(position);
					}
				});
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When launched from the message center, the product detail page is opened before
				// this screen closes.
				if (fromMsgCenter) {
					DetailActivity.start(CommentActivity.this, productId);
				}
				finish();
			}
		});
		commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastFirstVisible = -1;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				// Positions 0 and 1 are header rows, so the floating section label is hidden while
				// they are at the top.
				if (firstVisibleItem <= 1) {
					typeLayout.setVisibility(View.GONE);
				} else {
					typeLayout.setVisibility(View.VISIBLE);
					if (firstVisibleItem != lastFirstVisible) {
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) typeLayout
								.getLayoutParams();
						mlp.topMargin = 0;
						typeLayout.setLayoutParams(mlp);
						// The same offset of 2 maps the first visible row to a comment. A type-1
						// entry shows the "喵友说" label, any other shows "最新评论".
						if (comments.get(firstVisibleItem - 2).getType() == 1) {
							typeText.setText("喵友说");
						} else {
							typeText.setText("最新评论");
						}
					}
				}
			}
		});

	}

	public void onTitleLeftClick() {
		finish();
	}

	@Override
	protected void initData() {
		imageLoader = VolleyManager.getImageLoader();
		// getExtras is dereferenced directly, so the activity must be started with a bundle, as
		// start() does.
		isSelect = getIntent().getExtras().getBoolean("isSelect");
		fromMsgCenter = getIntent().getExtras().getBoolean("isFromMsgCenter");
		// Message-center launches use the "productid" and "reviewid" keys and always use the
		// COMMENT_SEL endpoints. Other launches read "id" and choose the endpoints by isSelect.
		if (fromMsgCenter) {
			productId = getIntent().getExtras().getString("productid");
			reviewId = getIntent().getExtras().getString("reviewid");
			listUrl = UrlConfig.COMMENT_SEL;
			replyUrl = UrlConfig.COMMENT_SEL_REPLY;
		} else {
			productId = getIntent().getExtras().getString("id");
			url = getIntent().getExtras().getString("url");
			mallId = getIntent().getExtras().getInt("mallid");
			tbId = getIntent().getExtras().getString("tbid");
			if (!isSelect) {
				listUrl = UrlConfig.COMMENT_NEWS;
				replyUrl = UrlConfig.COMMENT_NEWS_REPLY;
			} else {
				listUrl = UrlConfig.COMMENT_SEL;
				replyUrl = UrlConfig.COMMENT_SEL_REPLY;
			}
		}
	}

	private void onTitleRightClick() {
	}

	/**
	 * Opens a normal (not message-center) comment screen. isFromMsgCenter is not put in the
	 * bundle, so initData reads it as false.
	 */
	public static void start(Context context, String productId, boolean isSelect) {
		Intent starter = new Intent(context, CommentActivity.class);
		Bundle b = new Bundle();
		b.putString("id", productId);
		b.putBoolean("isSelect", isSelect);
		starter.putExtras(b);
		context.startActivity(starter);
	}

	@Override
	protected void initView() {
		titleMiddle = (TextView) findViewById(R.id.title_middle);
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleRight = (TextView) findViewById(R.id.title_right);
		detailEdit = (EditText) findViewById(R.id.detail_edit);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		commentList = (XListViewNew) findViewById(R.id.comment_list);
		noCommentLayout = (LinearLayout) findViewById(R.id.when_no_comment);
		typeLayout = (LinearLayout) findViewById(R.id.type_layout);
		typeText = (TextView) findViewById(R.id.type_tv);
		// Must run after commentList is found, since the header is added to it.
		addHeaderView();
	}

	/**
	 * The header is inflated with no parent and added to the list as a header row, ahead of the
	 * comments.
	 */
	private void addHeaderView() {
		View headerView = LayoutInflater.from(activity).inflate(
				R.layout.activity_comment_header, null);
		headerLayout = (RelativeLayout) headerView
				.findViewById(R.id.header_layout);
		headImage = (NetworkImageView) headerView.findViewById(R.id.head_niv);
		headerTitle = (TextView) headerView.findViewById(R.id.header_title_tv);
		headerSubtitle = (TextView) headerView
				.findViewById(R.id.header_title1_tv);
		commentList.addHeaderView(headerView);
	}

	@Override
	protected void initListener() {
		titleRight.setVisibility(View.GONE);
		titleMiddle.setText("所有评论");
		typeLayout.setVisibility(View.GONE);
		// Queues refreshComments to run once the user is logged in; its 200 ms delay runs after
		// the first request below has cleared canRequest.
		runAfterLogin(new BaseTask() {
			@Override
			public void doWork() {
				refreshComments();
			}
		});
		detailEdit.setHint(CommentPhrases.randomPhrase());
		// The loading dialog stays up until the first list response or error dismisses it.
		loadingDialog.show();
		comments = new ArrayList<CommentModel>();
		adapter = new CommentAdapter(this, comments, imageLoader, this, true);
		adapter.setOptionListener(this);
		adapter.setLikeListener(this);
		swipeRefresh.setColorSchemeResources(R.color.key, R.color.key,
				R.color.key);
		commentList.setXListViewListener(this);
		commentList.setAdapter(adapter);
		commentList.setPullLoadEnable(false);
		commentList.setPullRefreshEnable(false);
		// The list stays hidden until a refreshing response fills the header and makes it visible.
		commentList.setVisibility(View.GONE);

		// This first request clears canRequest, so a refresh from runAfterLogin is skipped
		// while it is in flight.
		canRequest = false;
		// The first page is requested with id "0". From the message center it is requested around
		// reviewId so the list can jump to that review.
		if (fromMsgCenter) {
			requestCommentPage(listUrl, "0", productId, "", reviewId);
		} else {
			requestComments(listUrl, "0", productId, "");
		}
	}

}
