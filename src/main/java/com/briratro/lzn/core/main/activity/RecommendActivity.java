/*
 * Shows RecommendFragment under a title bar titled "推荐" with the right icon hidden, where the left
 * title control finishes the screen.
 */
package com.briratro.lzn.core.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;
import com.briratro.lzn.core.main.fragment.RecommendFragment;
import com.briratro.lzn.support.ui.TitleBar;

/**
 * 推荐页面
 */
public class RecommendActivity extends SimpleFragActivity {

    private TitleBar titleBar;

    /**
     * Opens the screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RecommendActivity.class);
        context.startActivity(intent);
    }

    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        public void onClick(android.view.View v) {
            if (v.getId() == R.id.title_left) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_with_title);
        titleBar = new TitleBar(findViewById(R.id.title));
        titleBar.setMiddleText("推荐");
        titleBar.setRightIconVisibility(View.GONE);
        titleBar.setOnClickListener(titleClickListener);

        // The fragment is added only on first creation, because after recreation the
        // FragmentManager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container_fragment, RecommendFragment.newInstance(false));
            ft.commit();
        }
    }

}
