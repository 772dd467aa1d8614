package com.briratro.lzn.core.display.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 自定义PopupWindow窗口
 *
 */
public abstract class BasePopupWindow<T>  extends PopupWindow
{

    protected List<T> dataList;
    protected View anchorView;
    protected Context context;

    /**
     * 弹出窗口的构造方法(默认不接收参数)
     *
     * @param anchorView PopupWindow的对应的View
     * @param width  PopupWindow的宽度
     * @param height PopupWindow的高度
     * @param focus 是否设置焦点
     * @param datas 底部弹出窗口所需要的数据
     */
    public BasePopupWindow(View anchorView, int width, int height, boolean focus,List<T> datas)
    {
        // An empty options array means setOptions is never called.
        this(anchorView,width,height,focus,datas,new Object[0]);
    }

    /**
     * 弹出窗口的构造方法
     *
     * @param anchorView 窗口视图
     * @param width  窗口宽度
     * @param height 窗口高度
     * @param focus  true-设置焦点
     * @param datas 数据
     * @param options 弹出窗口可以设置的其他选项
     */
    public BasePopupWindow(View anchorView, int width, int height, boolean focus,List<T> datas, Object... options)
    {
        super(anchorView, width, height, focus);
        // Fields are assigned before the init hooks at the end. Subclasses run initView from
        // inside this constructor, before their own field initializers and constructor bodies.
        this.anchorView = anchorView;
        this.context=anchorView.getContext();
        // A null list leaves dataList null, and subclass hooks see that null.
        if(datas!=null ){
            this.dataList = datas;
        }

        if (options != null && options.length > 0)
            this.setOptions(options);

        // A background drawable is set so that touches outside the window reach the popup and
        // setOutsideTouchable can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE dismisses and consumes the touch. Every other event falls through
                // to the window.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Order matters: initListener attaches to views found by initView, and all three hooks see
        // dataList already set.
        initView();
        initListener();
        initData();
    }


    /**
     * 子控件查找findViewById方法的替代方法
     *
     * @param id 子控件id
     * @return 找到的子控件
     */
    public View findViewById(int id)
    {
        // Looks up in anchorView's hierarchy, not in the popup's content view, so the ids must
        // exist there.
        View view = anchorView.findViewById(id);
        return view;
    }

    /**
     * PopWindow界面初始化方法
     */
    public abstract void initView();

    /**
     * PopWindow弹出设置其他选项
     *
     * @param options 其他选项
     */
    protected abstract void setOptions(Object... options);

    /**
     *PopWindow子控件事件监听器
     */
    public abstract void initListener();

    /**
     * PopWindow界面数据初始化方法
     */
    public abstract void initData();


}
