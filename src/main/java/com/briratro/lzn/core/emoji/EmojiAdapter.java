/*
 * Feeds one page of ChatEmoji items to a grid, reusing item views through an EmojiViewHolder kept
 * in each view's tag. Items fall into three kinds: the delete key, blank entries with no
 * character, and real emoji.
 */
package com.briratro.lzn.core.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briratro.lzn.R;

import java.util.List;

/**
 * 表情适配器
 *
 */
public class EmojiAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private int count = 0;

    private List<ChatEmoji> emojis;

    public EmojiAdapter(Context context, List<ChatEmoji> emojis) {
        inflater = LayoutInflater.from(context);
        this.emojis = emojis;
        // The count is read once here, so items later added to or removed from the list do not
        // change getCount.
        count = emojis.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatEmoji emoji = emojis.get(position);

        EmojiViewHolder holder;


        if (convertView == null) {
            holder = new EmojiViewHolder();

            convertView = inflater.inflate(R.layout.item_face, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_iv_face);
            convertView.setTag(holder);

        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }

        // The delete key has no character to check but still gets its drawable from
        // setImageResource below.
        if (emoji.getId() == R.drawable.comment_ic_delete) {
            convertView.setBackgroundDrawable(null);
        } else if (TextUtils.isEmpty(emoji.getCharacter())) {
            convertView.setBackgroundDrawable(null);
            holder.icon.setImageDrawable(null);
            // Returns before setImageResource, so a recycled view on a blank slot does not keep
            // the previous emoji's picture.
            return convertView;
        } else {
            // Real emoji are tagged on the icon; both this case and the delete key reach
            // setImageResource with the item's drawable id.
            holder.icon.setTag(emoji);
        }
        holder.icon.setImageResource(emoji.getId());
        return convertView;
    }

    class EmojiViewHolder {
        public ImageView icon;
    }

}
