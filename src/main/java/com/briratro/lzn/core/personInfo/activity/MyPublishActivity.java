/*
 * Sets up a screen's title bar and nothing else: the left view goes back by finishing, and the
 * right view opens PublishActivity. onCreate inflates the layout, looks up the three title views
 * in initData, sets their texts in initListener and attaches the click handlers in initState, so
 * the views are found before anything uses them.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;

public class MyPublishActivity extends BaseFragActivity {
    private TextView titleLeftView;
    private TextView titleMiddleView;
    private TextView titleRightView;

    /**
     * Starts this screen from any Context without extras.
     */
    public static void launch(Context from) {
        Intent intent = new Intent(from, MyPublishActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void initView() {}

    @Override
    protected void initData() {
        titleLeftView = (TextView) findViewById(R.id.title_left);
        titleMiddleView = (TextView) findViewById(R.id.title_middle);
        titleRightView = (TextView) findViewById(R.id.title_right);
    }

    @Override
    protected void initListener() {
        titleLeftView.setText(R.string.back);
        titleRightView.setText(getString(R.string.publish));
        titleMiddleView.setText(getString(R.string.info_my_publish));
    }

    @Override
    protected void initState() {
        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts PublishActivity on top of this screen without finishing it, so leaving the
        // publish screen comes back here.
        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishActivity.launch(MyPublishActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initData();
        initView();
        initListener();
        initState();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
