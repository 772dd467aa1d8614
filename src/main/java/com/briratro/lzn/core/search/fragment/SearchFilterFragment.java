/*
 * Shows three server-driven grids on the search screen (hot keywords, hot malls and hot
 * categories) and turns a tap on any tile into a FilterResultActivity launch plus an analytics
 * event. Once the host is attached and cast to SearchActivity, onCreateView injects the annotated
 * views and creates the three backing lists, then onActivityCreated sends three independent GET
 * requests. Each response listener clears its list and flow layout and rebuilds one child view per
 * item through the matching create method. It also sets the visibility of the shared filter_parent
 * container, so whichever of the three answers arrives last decides whether the whole panel is
 * shown. The same three requests are registered as the reload callback.
 */
package com.briratro.lzn.core.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.log.Logger;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.search.FilterResultActivity;
import com.briratro.lzn.core.search.Model.SearchHotSortModel;
import com.briratro.lzn.core.search.Model.SearchHotkeyModel;
import com.briratro.lzn.core.search.Model.SearchHotmallModel;
import com.briratro.lzn.core.search.SearchActivity;
import com.briratro.lzn.core.search.ui.FlowLayout;
import com.briratro.lzn.third.stats.AnalyticsHelper;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.MaskNetworkImgeView;
import com.briratro.lzn.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterFragment extends BaseFragment {

    /**
     * Shared container for all three grids; each response listener shows it when its own request
     * succeeds and hides it otherwise.
     */
    @ViewInject(R.id.filter_parent)
    private RelativeLayout filterParentLayout;
    /**
     * 热门搜索
     */
    @ViewInject(R.id.hotkey_flow_layout)
    private FlowLayout hotkeyFlowLayout;
    /**
     * Holds the category tiles built by createHotSortView.
     */
    @ViewInject(R.id.sort_filter_flow_layout)
    private FlowLayout sortFlowLayout;
    /**
     * 热门商城
     */
    @ViewInject(R.id.hotmall_flow_layout)
    private FlowLayout hotmallFlowLayout;

    /**
     * Backing lists created in initData; each successful response clears and refills its list
     * before rebuilding the matching flow layout.
     */
    private List<SearchHotkeyModel> hotkeys;
    private List<SearchHotmallModel> hotmalls;
    private List<SearchHotSortModel> hotsorts;
    /**
     * Host activity set in onAttach; click handlers read its tagIndex and use it as the context
     * for starting FilterResultActivity, so this fragment must be hosted by a SearchActivity.
     */
    private SearchActivity searchActivity;
    Logger logger = new Logger("FragmentFilter");
    private boolean hidden2=false;

    /**
     * Inflates one category tile without attaching it, because the caller adds it. It fills the
     * name and image and sizes the inner layout to a quarter of the screen width minus one: a
     * width of 1080 gives 1080 / 4 - 1 = 269.
     */
    private View createHotSortView(ViewGroup hotkeyFlowLayout, final SearchHotSortModel hotsort) {
        View contentView = LayoutInflater.from(getCustomActivity()).inflate(
                R.layout.item_search_hotsort, hotkeyFlowLayout, false);
        NetworkImageView imageView = (NetworkImageView) contentView.findViewById(R.id.hotsort_iv);
        TextView textView = (TextView) contentView.findViewById(R.id.hotsort_tv);
        textView.setText(hotsort.getName());
        imageView.setImageUrl(hotsort.getImg(),VolleyManager.getImageLoader());
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.layout);
        layout.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(getCustomActivity()) / 4 - 1, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category tap passes empty strings in the first three text slots and the category
                // name and sortid in the last two, tagged with the activity's current tagIndex.
                FilterResultActivity.start(searchActivity, searchActivity.tagIndex, "", "", "", hotsort.getName(), hotsort.getSortid());
                AnalyticsHelper.onEventWithParam(searchActivity,"sousuo_fl",hotsort.getName());

            }
        });
        return contentView;
    }

    /**
     * Inflates one mall tile that shows only its image, sized to a third of the screen width minus
     * one: a width of 1080 gives 1080 / 3 - 1 = 359.
     */
    private View createHotmallView(ViewGroup hotkeyFlowLayout, final SearchHotmallModel hotmall) {
        View contentView = LayoutInflater.from(getCustomActivity()).inflate(
                R.layout.item_search_hotmall, hotkeyFlowLayout, false);
        MaskNetworkImgeView imageView = (MaskNetworkImgeView) contentView.findViewById(R.id.hotmall_iv);
        imageView.setImageUrl(hotmall.getImg(), VolleyManager.getImageLoader());
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.layout);
        layout.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(getCustomActivity()) / 3 - 1, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mall tap puts the mall id, turned into a string by concatenation, and the mall
                // name in the second and third slots, and leaves the other text slots empty.
                FilterResultActivity.start(searchActivity, searchActivity.tagIndex, "", hotmall.getMallid() + "", hotmall.getName(), "", "");
                AnalyticsHelper.onEventWithParam(searchActivity,"sousuo_sc",hotmall.getName());
            }
        });
        return contentView;
    }

    /**
     * The returned TextView is added straight to the flow layout. That only works while hotkey_tv
     * is the root of the inflated layout, because a view that already has a parent cannot be added
     * to another one.
     */
    private TextView createHotkeyView(ViewGroup parent, final SearchHotkeyModel hotkey) {
        View contentView = LayoutInflater.from(getCustomActivity()).inflate(
                R.layout.item_search_hotkey, parent, false);
        TextView hotkeyView = (TextView) contentView.findViewById(R.id.hotkey_tv);
        hotkeyView.setText(hotkey.getKey());
        hotkeyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyword tap puts the keyword in both the first and third slots and leaves the
                // mall and category slots empty.
                FilterResultActivity.start(searchActivity, searchActivity.tagIndex, hotkey.getKey(), "", hotkey.getKey(), "", "");
                AnalyticsHelper.onEventWithParam(searchActivity,"sousuo_rm",hotkey.getKey());
            }
        });
        return hotkeyView;
    }

    /**
     * Must run before any response arrives, since the listeners call clear on these lists; it runs
     * from onCreateView, ahead of the requests sent in onActivityCreated.
     */
    private void initData() {
        hotkeys = new ArrayList<>();
        hotmalls = new ArrayList<>();
        hotsorts = new ArrayList<>();
    }

    private void initViews() {
        // One unit of spacing between tiles pairs with the minus-one taken off each tile width.
        hotmallFlowLayout.setHorizontalSpacing(1);
        sortFlowLayout.setHorizontalSpacing(1);
        hotmallFlowLayout.setHorizontalSpacing(1);

        // Reload sends all three requests again, just as the first load below does.
        setReloadCallBack(new BaseTask() {
            @Override
            public void doWork() {
                requestHotkeys();
                requestHotmalls();
                requestHotsorts();
            }
        });

        requestHotkeys();
        requestHotmalls();
        requestHotsorts();
    }

    private void afterViewsReady() {

    }

    /**
     * 热门搜索
     */
    private void requestHotkeys() {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can build a
        // BaseListModel of SearchHotkeyModel from the response body.
        GsonTypeRequest<BaseListModel<SearchHotkeyModel>> request = new GsonTypeRequest<BaseListModel<SearchHotkeyModel>>(
                Request.Method.GET, UrlConfig.GET_SEARCH_HOTKEY, new TypeToken<BaseListModel<SearchHotkeyModel>>() {
        }.getType(), hotkeyResponseListener(), hotkeyErrorListener());
        executeRequest(request, true);
    }

    private Response.Listener<BaseListModel<SearchHotkeyModel>> hotkeyResponseListener() {
        return new Response.Listener<BaseListModel<SearchHotkeyModel>>() {
            @Override
            public void onResponse(BaseListModel<SearchHotkeyModel> listModel) {
                dismissDialog();
                // Success means ret 0 with a non-null data list. Any other ret, or missing data,
                // hides the whole panel, including sections the other requests have already
                // filled.
                if (listModel.getRet() == 0 && listModel.getData() != null) {

                    // Clearing both the list and the layout first keeps a reload from stacking
                    // duplicate keyword views.
                    hotkeys.clear();
                    hotkeyFlowLayout.removeAllViews();
                    hotkeys.addAll(listModel.getData());
                    for (int i = 0; i < hotkeys.size(); i++) {
                        TextView hotkeyView = createHotkeyView(hotkeyFlowLayout, hotkeys.get(i));
                        hotkeyFlowLayout.addView(hotkeyView);

                    }
                    filterParentLayout.setVisibility(View.VISIBLE);
                } else {
                    filterParentLayout.setVisibility(View.GONE);

                }

            }
        };
    }

    private Response.ErrorListener hotkeyErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the progress dialog; the panel's visibility and
                // any views already built stay as they are.
                dismissDialog();
            }
        };
    }

    /**
     * 热门商城
     */
    private void requestHotmalls() {
        // Same flow as the keyword request, but parsed as a list of SearchHotmallModel and sent to
        // the mall endpoint.
        GsonTypeRequest<BaseListModel<SearchHotmallModel>> request = new GsonTypeRequest<BaseListModel<SearchHotmallModel>>(
                Request.Method.GET, UrlConfig.GET_SEARCH_HOTMALL, new TypeToken<BaseListModel<SearchHotmallModel>>() {
        }.getType(), hotmallResponseListener(), errorListener2());
        executeRequest(request, true);
    }

    private Response.Listener<BaseListModel<SearchHotmallModel>> hotmallResponseListener() {
        return new Response.Listener<BaseListModel<SearchHotmallModel>>() {
            @Override
            public void onResponse(BaseListModel<SearchHotmallModel> listModel) {
                dismissDialog();
                if (listModel.getRet() == 0 && listModel.getData() != null) {

                    hotmalls.clear();
                    hotmallFlowLayout.removeAllViews();
                    hotmalls.addAll(listModel.getData());
                    for (int i = 0; i < hotmalls.size(); i++) {
                        View hotmallView = createHotmallView(hotmallFlowLayout, hotmalls.get(i));
                        hotmallFlowLayout.addView(hotmallView);

                    }
                    filterParentLayout.setVisibility(View.VISIBLE);
                } else {
                    filterParentLayout.setVisibility(View.GONE);

                }
            }
        };
    }

    /**
     * Error handler shared by the mall and category requests; it only closes the dialog.
     */
    private Response.ErrorListener errorListener2() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
            }
        };
    }

    private void requestHotsorts() {
        GsonTypeRequest<BaseListModel<SearchHotSortModel>> request = new GsonTypeRequest<BaseListModel<SearchHotSortModel>>(
                Request.Method.GET, UrlConfig.GET_SEARCH_HOTSORT, new TypeToken<BaseListModel<SearchHotSortModel>>() {
        }.getType(), hotsortResponseListener(), errorListener2());
        executeRequest(request, true);
    }

    private Response.Listener<BaseListModel<SearchHotSortModel>> hotsortResponseListener() {
        return new Response.Listener<BaseListModel<SearchHotSortModel>>() {
            @Override
            public void onResponse(BaseListModel<SearchHotSortModel> listModel) {
                dismissDialog();
                // Same success rule as the other sections: ret 0 with non-null data rebuilds the
                // category grid, and anything else hides the shared panel.
                if (listModel.getRet() == 0 && listModel.getData() != null) {
                    hotsorts.clear();
                    sortFlowLayout.removeAllViews();
                    hotsorts.addAll(listModel.getData());
                    for (int i = 0; i < hotsorts.size(); i++) {
                        View hotmallView = createHotSortView(sortFlowLayout, hotsorts.get(i));
                        sortFlowLayout.addView(hotmallView);

                    }
                    filterParentLayout.setVisibility(View.VISIBLE);
                } else {
                    filterParentLayout.setVisibility(View.GONE);

                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has injected the views and created the lists, which the request
        // listeners started here depend on.
        initViews();
        afterViewsReady();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a SearchActivity.
        searchActivity = (SearchActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_search, container, false);
        ViewUtils.inject(this, view);
        initData();
        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden2=hidden;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
