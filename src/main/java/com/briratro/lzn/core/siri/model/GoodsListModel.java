package com.briratro.lzn.core.siri.model;

import com.briratro.lzn.core.select.model.SelectGoodsModel;
import java.io.Serializable;
import java.util.List;

/**
 * Body of an assistant goods message: the recommended goods.
 */
public class GoodsListModel implements Serializable {
	private List<SelectGoodsModel> list;

	public List<SelectGoodsModel> getList() {
		return list;
	}
}
