package com.briratro.lzn.core.main.model;

import java.io.Serializable;

/**
 * One entry of InventoryDetailModel's shaidan list. Serializable because InventoryDetailModel is.
 * No code reads its content.
 */
public class InventoryDetailItemModel implements Serializable {
}
