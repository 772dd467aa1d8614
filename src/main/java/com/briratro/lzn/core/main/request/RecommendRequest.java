/*
 * Parses recommendation picks through the parent Gson request and marks each pick whose id is in
 * the read-id set kept by the ReadIdsProvider. It loads nothing from any cache, so it relies only
 * on ids the provider already holds. A null set, null result or null list leaves the response as
 * parsed.
 */
package com.briratro.lzn.core.main.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.briratro.lzn.core.main.adapter.RecommendModel;
import com.briratro.lzn.core.main.model.PickModel;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public class RecommendRequest extends GsonTypeRequest<RecommendModel> {
    private ReadIdsProvider readState;

    public RecommendRequest(int method, String url, Type type,
                            Response.Listener<RecommendModel> listener,
                            Response.ErrorListener errorListener, ReadIdsProvider readState) {
        super(method, url, type, listener, errorListener);
        this.readState = readState;
    }

    @Override
    protected Response<RecommendModel> parseNetworkResponse(
            NetworkResponse networkResponse) {
        Response<RecommendModel> response = super.parseNetworkResponse(networkResponse);
        Set<String> hasRead = readState.getHasReadIds();
        if (hasRead != null && response != null && response.result != null) {
            List<PickModel> list = response.result.getData();
            if (list != null) {
                for (PickModel product : list) {
                    for (String read : hasRead) {
                        // The numeric id is turned into text for the comparison, so 3 matches "3".
                        // The break ends the scan at the first match.
                        if (read.equals(String.valueOf(product.getId()))) {
                            product.setHasRead(true);
                            break;
                        }
                    }
                }
            }
        }
        return response;
    }

}
