/*
 * Test screen that loads a content list from the server and shows it in a list view. onCreate gets
 * the shared image loader, and onCreateView builds the list and its adapter. onActivityCreated,
 * which runs after both, sends a POST with id 0 and way back, and the response listener then fills
 * the list. The list view and adapter built in onCreateView must exist before any response
 * arrives.
 */
package com.briratro.lzn.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.SingleFragmentActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.main.adapter.HomeItemAdapter;
import com.briratro.lzn.core.main.model.HomeModel;
import com.briratro.lzn.util.ListUtils;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;
import com.briratro.lzn.xList.XListViewNew;

import java.util.HashMap;
import java.util.Map;

public class TestFragment extends BaseFragment {

    XListViewNew listView;
    HomeItemAdapter adapter;
    ImageLoader imageLoader;
    /**
     * While true, each response replaces the list contents; otherwise it is appended.
     */
    private boolean firstLoad = true;

    private Response.Listener<HomeModel> createResponseListener() {
        return new Response.Listener<HomeModel>() {
            @Override
            public void onResponse(HomeModel response) {
                // Responses that arrive once isDestroyed() reports true are dropped before
                // touching the list view.
                if (isDestroyed()) return;
                if (firstLoad) {
                    ListUtils.fillList(listView, response.getData(), adapter);
                } else {
                    ListUtils.appendList(listView, response.getData(), getActivity(), adapter);
                }
            }
        };
    }

    private void loadContent(final String id, final String way) {

        // GsonTypeRequest parses the response into HomeModel using the TypeToken's type; errors go
        // to the base fragment's errorListener.
        GsonTypeRequest<HomeModel> request = new GsonTypeRequest<HomeModel>(
                Request.Method.POST,
                UrlConfig.POST_GETCONTENT,
                new TypeToken<HomeModel>(){}.getType(),
                createResponseListener(),
                errorListener()
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded POST body.
                return new ApiParams().with("id", id).with("way", way);
            }
        };

        executeRequest(request, true);

    }

    public static void attach(Context context) {
        // Builds an intent for SingleFragmentActivity hosting this fragment with no arguments, and
        // starts it from the given context.
        Intent intent = SingleFragmentActivity.createIntent(context, TestFragment.class, null);
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("TestFragment", "onActivityCreated: " + new HashMap<String, String>().entrySet());
        loadContent("0", "back");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before onCreateView, which hands it to the adapter.
        imageLoader = VolleyManager.getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_listview, container, false);
        listView = (XListViewNew) view.findViewById(R.id.xlistview);
        // The adapter starts with no data; ListUtils.fillList supplies the items on the first
        // response.
        adapter = new HomeItemAdapter(getActivity(), null, imageLoader);
        listView.setAdapter(adapter);

        return view;
    }
}
