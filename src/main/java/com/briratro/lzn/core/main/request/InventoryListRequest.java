/*
 * Parses an inventory list through the parent Gson request, then marks as read only the items
 * tagged "new" whose id is in the read-id set. The set is kept by the InventoryPageFragment itself
 * rather than by a ReadIdsProvider. If the fragment reports it has not read from the database, the
 * ids are first fetched from QingdanCache and stored on the fragment.
 */
package com.briratro.lzn.core.main.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.briratro.lzn.core.main.fragment.InventoryPageFragment;
import com.briratro.lzn.core.main.model.InventoryNewModel;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.db.QingdanCache;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public class InventoryListRequest extends GsonTypeRequest<BaseListModel<InventoryNewModel>> {
    private InventoryPageFragment fragment;

    public InventoryListRequest(int method, String url, Type type,
                                Response.Listener<BaseListModel<InventoryNewModel>> listener,
                                Response.ErrorListener errorListener, InventoryPageFragment fragment) {
        super(method, url, type, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    protected Response<BaseListModel<InventoryNewModel>> parseNetworkResponse(
            NetworkResponse networkResponse) {
        Response<BaseListModel<InventoryNewModel>> response = super.parseNetworkResponse(networkResponse);
        if (!fragment.hasReadFromDatabase()) {
            Set<String> hasRead = QingdanCache.getProductIds();
            fragment.setHasReadIds(hasRead);
        }
        Set<String> hasRead = fragment.getHasReadIds();
        // An empty set is treated like null, so nothing is scanned when no ids are stored.
        if (hasRead != null && hasRead.size() > 0 && response != null && response.result != null) {
            List<InventoryNewModel> list = response.result.getData();
            if (list != null) {
                for (InventoryNewModel product : list) {
                    // Putting the literal first makes a null tag count as not new instead of
                    // throwing. Items with any other tag are never marked.
                    if ("new".equals(product.getTag())) {
                        for (String read : hasRead) {
                            // Ids are matched as text, so an item with id 7 matches the stored
                            // entry "7".
                            if (read.equals(String.valueOf(product.getId()))) {
                                product.setHasRead(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return response;
    }

}
