/*
 * Shows a follow button and a progress bar inflated from relation_tv_layout, switched among four
 * display states by setState. Every visual change happens in setState, and the constructors never
 * call it, so the first look comes from the layout XML until setState is first called.
 */
package com.briratro.lzn.core.display.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.lzn.R;

public class RelationLayout extends RelativeLayout {
    private TextView followButton;
    private int state=0;//关注状态 0->未关注   1->已关注 2->隐藏整个布局不显示 3->显示进度条
    private Context context;
    private ProgressBar progressBar;

    public RelationLayout(Context context) {
        super(context);
        initView(context);

    }

    public RelationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RelationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context=context;
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.relation_tv_layout,this,true);
        followButton = (TextView) findViewById(R.id.relation_tv);
        progressBar= (ProgressBar) findViewById(R.id.progressbar);

    }

    public int getState() {
        return state;
    }

    public void setFollowOnclickListener(OnClickListener followOnclickListener) {
        followButton.setOnClickListener(followOnclickListener);
    }

    public void setState(int state) {
        // The state is stored before the switch, so getState returns even a value that the switch
        // ignores.
        this.state = state;
        switch (this.state){
            //===========================状态切换相关操作===============================
            case 0://未关注，显示：+关注

                followButton.setText("+关注");
                followButton.setBackgroundResource(R.drawable.bg_button_2dp);
                followButton.setTextColor(context.getResources().getColor(R.color.white));
                followButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 1://已关注，显示：已关注，透明底
                followButton.setText("已关注");
                followButton.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                followButton.setTextColor(context.getResources().getColor(R.color.textcolor_a6a4b2));
                followButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 2://不显示整个布局
                setVisibility(View.GONE);
                // Returns early so the final setVisibility is skipped and the layout stays gone.
                return;
            case 3://隐藏按钮，显示进度条
                followButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                // Values outside 0 to 3 are stored but change no view.
                return;
        }
        // Reached by states 0, 1 and 3, which makes the layout visible again after an earlier
        // state 2.
        this.setVisibility(View.VISIBLE);
    }
}
