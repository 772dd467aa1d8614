/*
 * Combines a message EditText, a toggle button and an emoji panel whose ViewPager pages through
 * grids built from EmojiManager's pages. Everything is wired in onFinishInflate, so the child
 * views must come from inflated XML and EmojiManager.init must already have run. The pager holds a
 * blank view, one grid per emoji page and another blank view, and currentPage selects the adapter
 * that onItemClick reads. Tapping an emoji inserts its character code at the cursor, and the
 * delete key removes one character or a whole bracketed code.
 */
package com.briratro.lzn.core.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briratro.lzn.R;
import com.briratro.lzn.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天内容表情的布局（包含表情选择和输入内容的布局）
 *
 */

public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    /**
     * 表情包的容器
     */
    private ViewPager viewPager;
    /**
     * 表情页的切换容器视图
     */
    private ArrayList<View> pageViews;
    /**
     * 滚动指示器视图
     */
    private LinearLayout dotLayout;
    /**
     * 指示器圆点视图
     */
    private ArrayList<ImageView> dotViews;
    /**
     * 输入信息的内容视图
     */
    private EditText messageEditText;

    /**
     * 当前表情页序号
     */
    private int currentPage = 0;

    /**
     * 表情页的集合列表
     */
    private List<List<ChatEmoji>> emojiPages;

    /**
     * 选择表情的布局
     */
    private View faceChooseLayout;

    /**
     * 表情适配器
     */
    private List<EmojiAdapter> emojiAdapters;

    /**
     * 表情/键盘切换按钮
     */
    private ImageButton faceButton;
    /**
     * Set through setOnCorpusSelectedListener; it may stay null, and it is called before the
     * character is inserted.
     */
    private OnEmojiSelectedListener listener;


    public void setOnCorpusSelectedListener(OnEmojiSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 表情选择事件监听接口
     */
    public interface OnEmojiSelectedListener {
        void onEmojiSelected(ChatEmoji emoji);
    }

    /**
     * 构造器
     * @param context
     * 上下文对象
     */
    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 初始化操作
     */
    private void initAll() {
        // initViews must run first because every later step uses the views it finds;
        // initEmojiPages must come before initDots and initPager, which are sized from pageViews.
        initViews();
        // Shows the keyboard as soon as the layout is inflated, after the 300 ms delay in
        // showSoftKeyboard.
        requestMessageFocus();
        initEmojiPages();
        initDots();
        initPager();
    }
    /**
     * 延迟弹出输入法窗口
     *@param editText 输入框
     */
    private void showSoftKeyboard(final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs 300 ms later from the EditText's message queue; focus is requested first so that
        // showSoftInput acts on this field.
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (editText != null) {
                    editText.requestFocus();
                    imm.showSoftInput(editText,
                            InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 300);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.contains_vp);
        messageEditText = (EditText) findViewById(R.id.message_et);
        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
        messageEditText.setOnClickListener(this);
        faceButton = (ImageButton) findViewById(R.id.face_ib);
        findViewById(R.id.face_ib).setOnClickListener(this);
        faceChooseLayout = findViewById(R.id.facechoose_layout);
    }

    /**
     * 隐藏输入法窗口
     *
     * @param editText 输入框
     */
    private void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 获得焦点
     */
    private void requestMessageFocus() {
        showSoftKeyboard(messageEditText);
    }

    /**
     * 初始化表情相关列表视图
     */
    private void initEmojiPages() {
        // pageViews gets a blank view at each end around the grids, so 3 emoji pages give 5 views;
        // onPageSelected sends the pager back whenever a blank is selected.
        pageViews = new ArrayList<View>();
        View nullView1 = new View(context);
        // 设置透明背景
        nullView1.setBackgroundColor(0x00000000);
        pageViews.add(nullView1);
        emojiAdapters = new ArrayList<EmojiAdapter>();
        List<ChatEmoji> emojis;
        for (int i = 0; i < emojiPages.size(); ++i) {
            GridView view = new GridView(context);
            emojis = emojiPages.get(i);
            EmojiAdapter adapter = new EmojiAdapter(context, emojis);
            view.setAdapter(adapter);
            emojiAdapters.add(adapter);
            view.setOnItemClickListener(this);
            // Seven columns fit the 28 items per page from EmojiManager.getPage as four rows of
            // seven.
            view.setNumColumns(7);
            view.setBackgroundColor(0x00000000);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(DensityUtils.dipToPx(context, 25));
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        View nullView2 = new View(context);
        // 设置透明背景
        nullView2.setBackgroundColor(0x00000000);
        pageViews.add(nullView2);
    }

    private void initDots() {

        dotViews = new ArrayList<ImageView>();
        // 加入点点的图片
        ImageView dotImage;
        // One dot per pageView, so dot i tracks pager position i. The dots for the two blank pages
        // are hidden, and dot 1 starts highlighted because the pager opens at position 1.
        for (int i = 0; i < pageViews.size(); i++) {
            dotImage = new ImageView(context);
            dotImage.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // Width, height and margins are raw pixel values, not dp.
            layoutParams.width = 8;
            layoutParams.height = 8;
            dotLayout.addView(dotImage, layoutParams);

            if (i == 0 || i == pageViews.size() - 1) {
                dotImage.setVisibility(GONE);
            }
            if (i == 1) {
                dotImage
                        .setBackgroundResource(R.drawable.d2);
            }
            dotViews.add(dotImage);
        }
    }

    /**
     * 初始化表情页的表情资源适配器
     */
    private void initPager() {
        viewPager.setAdapter(new EmojiPagerAdapter(pageViews));
        // 设置当前页
        viewPager.setCurrentItem(1);
        // currentPage indexes emojiAdapters, which is the pager position minus one because of the
        // leading blank view.
        currentPage = 0;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Position 2 is the second grid, so currentPage becomes 1.
                currentPage = arg0 - 1;
                selectDot(arg0);
                // Landing on a blank end page sends the pager back: position 0 goes to 1, and the
                // last position (4 with three grids) goes to 3, with that dot highlighted.
                if (arg0 == dotViews.size() - 1 || arg0 == 0) {
                    if (arg0 == 0) {
                        viewPager.setCurrentItem(1);
                        dotViews.get(1)
                                .setBackgroundResource(R.drawable.d2);
                    } else {
                        viewPager.setCurrentItem(arg0 - 1);
                        dotViews
                                .get(arg0 - 1)
                                .setBackgroundResource(R.drawable.d2);
                    }
                }
            }
        });

    }

    public void selectDot(int position) {
        // Starts at 1 because dot 0 belongs to the leading blank page and stays hidden.
        for (int i = 1; i < dotViews.size(); i++) {
            if (position == i) {
                dotViews.get(i).setBackgroundResource(
                        R.drawable.d2);
            } else {
                dotViews.get(i).setBackgroundResource(
                        R.drawable.d1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_et:
                /*
                 * 点击输入框的时候，如果表情布局可见，就隐藏掉表情布局
                 */
                if (faceChooseLayout.getVisibility()
                        == View.VISIBLE) {
                    faceChooseLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.face_ib:
                // The button icon shows the mode a tap switches to: the keyboard icon while the
                // panel is open, the emoji icon while it is closed.
                if (faceChooseLayout.getVisibility() != View.VISIBLE) {
                    faceChooseLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceChooseLayout.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    faceButton.setImageResource(R.drawable.comment_ic_keyboard);
                    hideSoftKeyboard(messageEditText);
                } else {
                    faceButton.setImageResource(R.drawable.comment_ic_emoji);
                    showSoftKeyboard(messageEditText);
                    messageEditText.requestLayout();
                    faceChooseLayout.setVisibility(View.GONE);
                }
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reads the shared pages list by reference, so EmojiManager.init must have filled it
        // before this view inflates; pages added later create no grids, because initAll runs only
        // here.
        emojiPages = EmojiManager.getInstance().pages;
        initAll();
    }

    /**
     * GridView数据适配器的Item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is chosen by currentPage rather than by parent, so this depends on
        // currentPage matching the grid on screen; position indexes that page's items.
        EmojiAdapter adapter = emojiAdapters.get(currentPage);
        ChatEmoji emoji = (ChatEmoji) adapter.getItem(position);
        int selection = messageEditText.getSelectionStart();
        String text = messageEditText.getText().toString();
        if (emoji.getId() == R.drawable.comment_ic_delete) {
            if (selection > 0) {
                // substring(selection - 1) runs to the end of the text, so it equals "]" only when
                // the cursor sits right after a final "]". For "hi[ab]" with the cursor at 6, the
                // last "[" is at 2, and delete(2, 6) leaves "hi".
                String text2 = text.substring(selection - 1);
                if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
                    int start = text.lastIndexOf("[");
                    int end = selection;
                    messageEditText.getText().delete(start, end);
                    return;
                }
                // Otherwise one character before the cursor is removed; with the cursor at 0
                // nothing is deleted.
                messageEditText.getText().delete(selection - 1, selection);
            }
        }
        // Only entries given a character in loadEmojiList insert text; the blanks and the delete
        // key from getPage are built without setCharacter.
        if (!TextUtils.isEmpty(emoji.getCharacter())) {

            if (listener != null) {
                listener.onEmojiSelected(emoji);
            }
            EmojiManager.getInstance().createEmojiSpan(getContext(), emoji.getId(), emoji.getCharacter());
            int pos = messageEditText.getSelectionStart();
            Editable editable = messageEditText.getEditableText();
            // The code is inserted as plain text, such as "[ab]". A selection start of -1, or one
            // at the end of the text, appends instead.
            if (pos < 0 || pos >= editable.length()) {
                editable.append(emoji.getCharacter());
            } else {
                editable.insert(pos, emoji.getCharacter());
            }
        }
    }
}
