/*
 * Parses the home feed through the parent Gson request and marks each feed entry whose sid is in
 * the read-id set held by the ReadIdsProvider. Unlike the coupon, inventory and news requests, it
 * never loads ids from a cache, so only ids the provider already holds are applied. A null set
 * leaves the response untouched.
 */
package com.briratro.lzn.core.main.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.briratro.lzn.core.main.model.HomeModel;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public class HomeRequest extends GsonTypeRequest<HomeModel> {
    private ReadIdsProvider readState;

    public HomeRequest(int method, String url, Type type, Response.Listener<HomeModel> listener,
                       Response.ErrorListener errorListener, ReadIdsProvider readState) {
        super(method, url, type, listener, errorListener);
        this.readState = readState;
    }

    @Override
    protected Response<HomeModel> parseNetworkResponse(
            NetworkResponse networkResponse) {
        Response<HomeModel> response = super.parseNetworkResponse(networkResponse);
        Set<String> hasRead = readState.getHasReadIds();
        if (hasRead != null && response != null && response.result != null) {
            HomeModel homeModel = response.result;
            if (homeModel != null && homeModel.getData() != null) {

                List<HomeModel.DataBean> list = homeModel.getData();
                for (HomeModel.DataBean product : list) {
                    for (String read : hasRead) {
                        // Empty ids are skipped so they cannot match an entry whose sid is empty.
                        if (TextUtils.isEmpty(read)) {
                            continue;
                        }
                        // The sid is compared as it is, with no number-to-text conversion, and the
                        // loop keeps scanning the remaining ids after a match.
                        if (read.equals(product.getSid())) {
                            product.setHasRead(true);
                        }
                    }
                }
            }
        }

        return response;
    }
}
