package com.briratro.lzn.core.comment;

/**
 * CommentAdapter hands this to each reply list through fillReplies.
 */
public interface CommentCallback {

	void onCommentAction(int action, String userName, String content);

}
