/*
 * Loads the emoji table from emoji.txt into a map from character code to resource name and into a
 * list of ChatEmoji. It splits that list into fixed pages for a picker and turns bracketed codes
 * in text into image spans. init must run before pages or convertText are used, because both
 * depend on what loadEmojiList fills in, and one static instance is shared through getInstance.
 */
package com.briratro.lzn.core.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.briratro.lzn.R;
import com.briratro.lzn.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理类
 */
public class EmojiManager {


    /**
     * 表情管理类单例对象
     */
    private static EmojiManager instance;


    /**
     * 表情页面单张容量
     */
    private int pageSize = 21;
    //表情字符与资源名的对应集合
    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    //表情对象集合
    private List<ChatEmoji> emojiList = new ArrayList<ChatEmoji>();
    /**
     * 表情展示页的集合
     */
    public List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();

    /**
     * 构造器
     */
    private EmojiManager() {

    }

    /**
     * 获取表情管理类的单例对象
     *
     * @return 表情管理类单例对象
     */
    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * 根据传入的参数，得到对应页的数据
     *
     * @param page 第几页的序列
     */
    private List<ChatEmoji> getPage(int page) {

        // For page 2 the range starts at index 42. endIndex is clipped to the list size, so with
        // 50 emoji the last page holds indexes 42 to 49, which is 8 emoji.
        int startIndex = page * pageSize;

        int endIndex = startIndex + pageSize;

        if (endIndex > emojiList.size()) {
            endIndex = emojiList.size();
        }
        List<ChatEmoji> list = new ArrayList<ChatEmoji>();

        list.addAll(emojiList.subList(startIndex, endIndex));

        // Each page is padded with six blank entries and ends with the delete key, so a full page
        // has 21 + 6 + 1 = 28 items: four rows of the seven-column grid that FaceRelativeLayout
        // builds.
        for (int i = 0; i < 6; i++) {
            ChatEmoji chatEmoji = new ChatEmoji();
            chatEmoji.setId(R.drawable.emoji_null);
            list.add(chatEmoji);
        }

        ChatEmoji chatEmoji = new ChatEmoji();

        chatEmoji.setId(R.drawable.comment_ic_delete);
        list.add(chatEmoji);

        return list;
    }

    /**
     * 表情替换
     *
     * @param context 上下文
     * @param spannableString 样式字符串对象
     * @param patten          样式正则表达式
     * @param start           开始
     */
    private void replaceMatches(Context context, SpannableString spannableString, Pattern patten, int start) {
        // Each call rescans from the start of the text and skips matches that begin before start.
        // It spans the first token that maps to an existing drawable, then recurses past that
        // token's end and stops. Unmapped tokens are passed over and the loop continues.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();

            if (matcher.start() < start) {
                continue;
            }

            String value = emojiMap.get(key);
            // Bracketed text that is not an emoji code is left as plain text.
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

            // Every emoji is drawn at the same size, 21 by 15 passed through DensityUtils.dipToPx,
            // whatever the size of the source bitmap.
            bitmap = Bitmap.createScaledBitmap(bitmap, DensityUtils.dipToPx(context, 21), DensityUtils.dipToPx(context, 15), true);

            EmojiSpan span = new EmojiSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
            int end = matcher.start() + key.length();
            spannableString.setSpan(span, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            if (end < spannableString.length()) {
                // For "[a][b]" with both codes mapped, the first call spans 0 to 3 and recurses
                // with start 3. That call skips [a] and spans 3 to 6, and because 6 equals the
                // length, nothing more runs.
                replaceMatches(context, spannableString, patten, end);
            }
            break;
        }
    }


    /**
     * 将数据加载到表情集合中
     *
     * @param lines   表情文件的各行内容
     * @param context 上下文
     */
    private void loadEmojiList(List<String> lines, Context context) {
        if (lines == null) {
            return;
        }
        try {
            for (String line : lines) {
                // A line such as "e1.png,[x]" maps the key "[x]" to the resource name "e1", the
                // part before the last dot.
                String[] array = line.split(",");
                String value = array[0].substring(0, array[0].lastIndexOf("."));
                // The map entry is added even when no drawable of that name exists; replaceMatches
                // then gets resId 0 and skips it, while emojiList only receives emoji whose
                // drawable resolved.
                emojiMap.put(array[1], value);
                int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
                if (resId != 0) {
                    ChatEmoji chatEmoji = new ChatEmoji();
                    chatEmoji.setId(resId);
                    chatEmoji.setCharacter(array[1]);
                    chatEmoji.setFaceName(value);
                    emojiList.add(chatEmoji);
                }
            }
            double fpageSize = emojiList.size() / (double) this.pageSize;
            int pageCount = Math.max(1, (int) Math.ceil(fpageSize));
            // One page per 21 emoji, and page 0 is always built.
            for (int i = 0; i < pageCount; i++) {
                pages.add(getPage(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过表情编号和表情字符串创建表情样式的字符串
     *
     * @param context 上下文
     * @param emojiId 表情编号
     * @param content 表情字符串
     * @return 样式字符串
     */
    public SpannableString createEmojiSpan(Context context, int emojiId, String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), emojiId),
                DensityUtils.dipToPx(context, 21),
                DensityUtils.dipToPxAlt(context, 15),
                true);

        ImageSpan span = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);

        SpannableString spannableString = new SpannableString(content);

        // The span covers the whole content, so the string displays as one image.
        spannableString.setSpan(span, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;

    }

    /**
     * 将文本中的表情标记替换为表情图片
     *
     * @param context 上下文
     * @param content 文本内容
     */
    public SpannableString convertText(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            // Null or empty content yields an empty spannable, whereas createEmojiSpan returns
            // null in that case.
            return new SpannableString("");
        }

        SpannableString spannableString = new SpannableString(content);

        // Matches "[" followed by at least one character other than "]" and then "]", such as
        // "[ab]"; "[]" is not matched.
        Pattern patten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

        try {
            replaceMatches(context, spannableString, patten, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    /**
     * 初始化操作
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // emojiMap, emojiList and pages are never cleared, so each further call appends another
        // full set of entries and pages.
        loadEmojiList(EmojiReader.loadEmojiLines(context), context);
    }
}
