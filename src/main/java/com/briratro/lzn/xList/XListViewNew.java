package com.briratro.lzn.xList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.briratro.lzn.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * <p>
 * Pulling down while the first row is on top opens the header; letting go once it is fully open
 * starts a refresh ({@link XListViewListener#onRefresh()}) until {@link #stopRefresh()}. The footer
 * shows only while load-more is on ({@link #setPullLoadEnable(boolean)}) or while it carries a
 * message (no more data, error, hint). Scrolling the footer into view, or tapping it, starts a
 * load ({@link XListViewListener#onLoadMore()}) until {@link #stopLoadMore()} or one of the
 * end/error calls. Header and footer are not selectable rows, but they count in
 * {@link #getHeaderViewsCount()} and the footer count.
 */
public class XListViewNew extends ListView implements AbsListView.OnScrollListener {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Told when the list is back at its top, where a scroll-to-top button is of no use. */
	public interface HideFabListener {
		void hideFab();
	}

	/** Same as {@link HideFabListener}. */
	public interface OnHideFabListener extends HideFabListener {
	}

	/** Same as {@link HideFabListener}. */
	public interface HideFab extends HideFabListener {
	}

	public interface RefreshListener {
		void onRefresh();
	}

	/** Load-more half of {@link XListViewListener}, together with the scroll-to-top button. */
	public interface LoadMoreListener extends HideFabListener {
		void onLoadMore();
	}

	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;

	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_LOADING = 1;
	private static final int FOOTER_NO_MORE = 2;
	private static final int FOOTER_ERROR = 3;
	private static final int FOOTER_HINT = 4;

	/** The header opens by the finger's distance divided by this. */
	private static final float PULL_RATIO = 1.8f;
	private static final int RESET_DURATION = 300;

	private XListViewListener listener;
	private HideFabListener hideFabListener;
	private OnScrollListener userScrollListener;

	private View headerView;
	private View headerContainer;
	private TextView headerHint;
	private ProgressBar headerProgress;
	private int headerContentHeight;
	private int headerState = -1;
	private boolean refreshEnabled = true;
	private boolean refreshing = false;

	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private int footerState = FOOTER_NORMAL;
	private boolean loadEnabled = false;
	private boolean hasMoreData = true;
	private String noMoreText;

	private final Scroller scroller;
	private float lastY = -1;
	private int scrollState = SCROLL_STATE_IDLE;
	private int lastFirstVisible = -1;

	public XListViewNew(Context context) {
		this(context, null);
	}

	public XListViewNew(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progress);
		headerContentHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		headerContainer = headerView.findViewById(R.id.xlistview_header_container);
		addHeaderView(headerView, null, false);
		setHeaderState(HEADER_NORMAL);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progress);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		noMoreText = context.getString(R.string.xlistview_footer_hint_notmore);
		updateFooter();
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setHideFab(HideFabListener listener) {
		this.hideFabListener = listener;
	}

	/** The listener is called after the list's own scroll handling. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	// ---------------------------------------------------------------- refresh

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable) {
			refreshing = false;
			setHeaderState(HEADER_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState(HEADER_NORMAL);
			resetHeaderHeight();
		}
	}

	private void setHeaderState(int state) {
		if (state == headerState) {
			return;
		}
		headerState = state;
		headerProgress.setVisibility(state == HEADER_REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case HEADER_READY:
			headerHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case HEADER_REFRESHING:
			headerHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			headerHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	private int getHeaderHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	/** Slides the header back: fully open while refreshing, else closed. */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		int target = refreshing ? headerContentHeight : 0;
		if (height == target || (refreshing && height < headerContentHeight)) {
			return;
		}
		scroller.startScroll(0, height, 0, target - height, RESET_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setHeaderHeight(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				scroller.forceFinished(true);
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				setHeaderState(getHeaderHeight() > headerContentHeight ? HEADER_READY : HEADER_NORMAL);
				setSelection(0);
			}
			break;
		default:
			lastY = -1;
			if (refreshEnabled && getFirstVisiblePosition() == 0) {
				if (!refreshing && getHeaderHeight() > headerContentHeight) {
					refreshing = true;
					setHeaderState(HEADER_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	// ---------------------------------------------------------------- load more

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (enable && hasMoreData && footerState != FOOTER_HINT) {
			footerState = FOOTER_NORMAL;
		}
		updateFooter();
	}

	/** Arms (true) or ends (false) paging; ending shows the default "no more" text. */
	public void setHasMoreData(boolean hasMore) {
		setHasMore(hasMore, noMoreText);
	}

	/** Ends a load. With hasMore false the footer shows noMoreHint and no further load starts. */
	public void setHasMore(boolean hasMore, String noMoreHint) {
		hasMoreData = hasMore;
		if (hasMore) {
			footerState = FOOTER_NORMAL;
		} else {
			footerState = FOOTER_NO_MORE;
			if (noMoreHint != null) {
				noMoreText = noMoreHint;
			}
		}
		updateFooter();
	}

	/** Same as {@link #setHasMore(boolean, String)}. */
	public void setLoadMoreState(boolean hasMore, String noMoreHint) {
		setHasMore(hasMore, noMoreHint);
	}

	/** Same as {@link #setHasMore(boolean, String)}. */
	public void setFooterState(boolean hasMore, String noMoreHint) {
		setHasMore(hasMore, noMoreHint);
	}

	/** Same as {@link #setHasMore(boolean, String)}. */
	public void finishLoadMore(boolean hasMore, String noMoreHint) {
		setHasMore(hasMore, noMoreHint);
	}

	/** Same as {@link #setHasMore(boolean, String)}. */
	public void showNoMore(boolean hasMore, String noMoreHint) {
		setHasMore(hasMore, noMoreHint);
	}

	/** Same as {@link #setHasMore(boolean, String)}. */
	public void stopLoadMore(boolean hasMore, String noMoreHint) {
		setHasMore(hasMore, noMoreHint);
	}

	/** Ends a load; the footer goes back to its idle text (or stays on "no more"). */
	public void stopLoadMore() {
		if (footerState == FOOTER_LOADING) {
			footerState = hasMoreData ? FOOTER_NORMAL : FOOTER_NO_MORE;
			updateFooter();
		}
	}

	/** Ends a load with an error text; tapping the footer tries again. */
	public void showLoadMoreError(String error) {
		footerState = FOOTER_ERROR;
		footerHint.setText(error);
		updateFooter();
	}

	/** Same as {@link #showLoadMoreError(String)}. */
	public void showLoadError(String error) {
		showLoadMoreError(error);
	}

	/** Same as {@link #showLoadMoreError(String)}. */
	public void showFooterError(String error) {
		showLoadMoreError(error);
	}

	/** Same as {@link #showLoadMoreError(String)}. */
	public void setErrorText(String error) {
		showLoadMoreError(error);
	}

	/**
	 * Shows a plain message in the footer and starts no load from it. With hasContent false the
	 * list is empty and the message gets the room of an empty-list note.
	 */
	public void setFooterHint(String hint, boolean hasContent) {
		footerState = FOOTER_HINT;
		footerHint.setText(hint);
		int padding = hasContent ? 0 : headerContentHeight;
		footerContent.setPadding(0, padding, 0, padding);
		updateFooter();
	}

	private void updateFooter() {
		if (footerState != FOOTER_HINT) {
			footerContent.setPadding(0, 0, 0, 0);
		}
		footerProgress.setVisibility(footerState == FOOTER_LOADING ? View.VISIBLE : View.GONE);
		switch (footerState) {
		case FOOTER_NORMAL:
			footerHint.setText(R.string.xlistview_footer_hint_normal);
			break;
		case FOOTER_LOADING:
			footerHint.setText(R.string.xlistview_footer_hint_loading);
			break;
		case FOOTER_NO_MORE:
			footerHint.setText(noMoreText);
			break;
		default:
			// error and hint texts are set by their callers
			break;
		}
		boolean show = footerState != FOOTER_NORMAL || loadEnabled;
		footerContent.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		if (!loadEnabled || !hasMoreData || refreshing
				|| (footerState != FOOTER_NORMAL && footerState != FOOTER_ERROR)) {
			return;
		}
		footerState = FOOTER_LOADING;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	// ---------------------------------------------------------------- scrolling

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
		if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
				&& footerState == FOOTER_NORMAL) {
			startLoadMore();
		}
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, state);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user loads, so a short list does not page by itself.
		if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && footerState == FOOTER_NORMAL) {
			startLoadMore();
		}
		if (firstVisibleItem == 0 && lastFirstVisible != 0 && hideFabListener != null) {
			hideFabListener.hideFab();
		}
		lastFirstVisible = firstVisibleItem;
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
