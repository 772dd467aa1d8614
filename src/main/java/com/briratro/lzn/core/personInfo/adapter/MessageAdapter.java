/*
 * Binds each MessageModel to an item_message row, with the content parsed as HTML. Each content
 * view gets a movement method that passes taps on its link spans to the handler, so the owner of
 * the handler reacts to links while the adapter only draws rows. Rows are recycled through a
 * ViewHolder in the view's tag.
 */
package com.briratro.lzn.core.personInfo.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.lzn.base.BaseListAdapter;
import com.briratro.lzn.R;
import com.briratro.lzn.core.main.utils.SpanLinkMovementMethod;
import com.briratro.lzn.core.personInfo.model.MessageModel;
import com.briratro.lzn.xList.XListViewNew;

import java.util.List;

/**
 * Rows of the message centre: title, time and the content, which is HTML. A tapped link in the
 * content goes to the handler as message 1011 with its spans (see SpanLinkMovementMethod).
 */
public class MessageAdapter extends BaseListAdapter<MessageModel> {

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}

	/**
	 * Receives the link taps from every row's content view; it is handed to the movement method
	 * when a row is inflated.
	 */
	private Handler handler;
	private XListViewNew listView;

	public MessageAdapter(Context context, List<MessageModel> messages, Handler handler, XListViewNew listView) {
		super(context, messages, null);
		this.handler = handler;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.message_title_tv);
			holder.time = (TextView) convertView.findViewById(R.id.message_time_tv);
			holder.content = (TextView) convertView.findViewById(R.id.message_content_tv);
			// The movement method is set once per inflated row, because it stays on the view when
			// the row is recycled. It is given URLSpan.class as the span type to look for.
			holder.content.setMovementMethod(SpanLinkMovementMethod.getInstance(handler, URLSpan.class));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageModel message = items.get(position);
		holder.title.setText(message.getTitle());
		holder.time.setText(message.getTime());
		// Null content becomes an empty string before parsing, so a message without content shows
		// a blank body.
		holder.content.setText(Html.fromHtml(message.getContent() == null ? "" : message.getContent()));
		return convertView;
	}
}
