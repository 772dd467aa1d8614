package com.briratro.lzn.core.share;

/**
 * 分享接口<br>
 * 可以分享的类应该实现此接口<br>
 */
public interface Shareable {

	/**
	 * 唤出分享框，由各实现类自行实现<br>
	 */
	void share();
}
