/*
 * Shows the "my collection" screen, setting up only its title bar, where the left title closes the
 * screen. onCreate runs initData to find the title views before initListener and initState use
 * them.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.SimpleFragActivity;

/**
 * 描述：我的收藏界面
 */
public class MyCollectionActivity extends SimpleFragActivity {
    private TextView titleLeft;
    private TextView titleMiddle;
    private ImageView titleRightIcon;

    /**
     * Launches the screen from any context without extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MyCollectionActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initData() {
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleRightIcon = (ImageView) findViewById(R.id.title_right_iv);
    }

    @Override
    protected void initListener() {
        // Hides the right title icon and sets the middle title to the collection label.
        titleRightIcon.setVisibility(View.GONE);
        titleMiddle.setText(getString(R.string.info_my_collection));
    }

    @Override
    protected void initState() {
        // The left title acts as a back button and simply finishes this activity.
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initData();
        initListener();
        initState();
    }
}
