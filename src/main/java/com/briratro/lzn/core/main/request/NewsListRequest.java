/*
 * Parses a news list through the parent Gson request and flags each article whose id is in the
 * read-id set before the result reaches the listener. The set comes from the ReadIdsProvider.
 * While the provider reports no database read, the ids are reloaded from BrokeCache and written
 * back to it first.
 */
package com.briratro.lzn.core.main.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.briratro.lzn.core.main.model.NewsModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.db.BrokeCache;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public class NewsListRequest extends GsonTypeRequest<BaseListModel<NewsModel>> {
    private ReadIdsProvider readState;

    public NewsListRequest(int method, String url, Type type,
                           Response.Listener<BaseListModel<NewsModel>> listener,
                           Response.ErrorListener errorListener, ReadIdsProvider readState) {
        super(method, url, type, listener, errorListener);
        this.readState = readState;
    }

    @Override
    protected Response<BaseListModel<NewsModel>> parseNetworkResponse(
            NetworkResponse networkResponse) {
        Response<BaseListModel<NewsModel>> response = super.parseNetworkResponse(networkResponse);
        // The reload repeats on every response for which the provider still reports false, and
        // each time it replaces the provider's set.
        if (!readState.hasReadFromDatabase()) {
            Set<String> hasRead = BrokeCache.getProductIds();
            readState.setHasReadIds(hasRead);
        }
        Set<String> hasRead = readState.getHasReadIds();
        if (hasRead != null && response != null && response.result != null) {
            List<NewsModel> list = response.result.getData();
            if (list != null) {
                for (NewsModel product : list) {
                    for (String read : hasRead) {
                        // Ids are matched as text, so id 105 matches "105". After the first hit
                        // the inner loop stops, and articles with no match keep their current
                        // flag.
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
