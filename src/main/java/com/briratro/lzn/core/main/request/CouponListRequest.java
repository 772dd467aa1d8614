/*
 * Parses a coupon list through the parent Gson request, then flags each coupon whose id is in a
 * read-id set, so the listener gets items already marked. The set is kept by the ReadIdsProvider
 * passed in. When the provider reports it has not yet read from the database, the set is first
 * loaded from MiaoquanCache and handed back to it before matching.
 */
package com.briratro.lzn.core.main.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.briratro.lzn.core.main.model.MCouponListModel;
import com.briratro.lzn.core.main.model.MCouponModel;
import com.briratro.lzn.db.MiaoquanCache;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public class CouponListRequest extends GsonTypeRequest<MCouponListModel<MCouponModel>> {
    private ReadIdsProvider readState;

    public CouponListRequest(int method, String url, Type type,
                             Response.Listener<MCouponListModel<MCouponModel>> listener,
                             Response.ErrorListener errorListener, ReadIdsProvider readState) {
        super(method, url, type, listener, errorListener);
        this.readState = readState;
    }

    @Override
    protected Response<MCouponListModel<MCouponModel>> parseNetworkResponse(
            NetworkResponse networkResponse) {
        Response<MCouponListModel<MCouponModel>> response = super.parseNetworkResponse(networkResponse);
        // This runs whenever the provider reports false, and the loaded set replaces whatever the
        // provider held.
        if (!readState.hasReadFromDatabase()) {
            Set<String> hasRead = MiaoquanCache.getProductIds();
            readState.setHasReadIds(hasRead);
        }
        Set<String> hasRead = readState.getHasReadIds();
        if (hasRead != null && response != null && response.result != null) {
            List<MCouponModel> list = response.result.getData();
            if (list != null) {
                for (MCouponModel product : list) {
                    for (String read : hasRead) {
                        // Ids are compared as text, so a coupon with id 42 matches the entry "42".
                        // The break stops at the first hit, and coupons with no match keep their
                        // existing read flag.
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
