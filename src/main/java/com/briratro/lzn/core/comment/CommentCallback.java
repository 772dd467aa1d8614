/*
 * Receives a comment action with its id, author name and text.
 */
package com.briratro.lzn.core.comment;

public interface CommentCallback {

	void onCommentAction(int commentId, String userName, String content);

}
