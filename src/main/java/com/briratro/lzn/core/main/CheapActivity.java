/*
 * A screen hosting one of two coupon fragments, with a share button in its title bar. The
 * isPopular flag, read from the launch intent on first creation or from saved state afterwards,
 * picks the fragment and the title text. On first creation the fragment is added under its class's
 * simple name. After recreation the fragment manager restores it and the same tag finds it again,
 * so the share button keeps a target. onClick either closes the screen or asks that fragment to
 * share.
 */
package com.briratro.lzn.core.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.core.main.fragment.BaseShareFragment;
import com.briratro.lzn.core.main.fragment.MCouponFragment;
import com.briratro.lzn.core.main.fragment.PopularCouponFragmentNew;
import com.briratro.lzn.core.share.Shareable;

public class CheapActivity extends BaseFragActivity implements View.OnClickListener {

    private TextView titleLeft, titleMiddle;
    private ImageView titleRight;
    private boolean popular;
    /**
     * The hosted fragment, or null if the tag lookup after recreation finds nothing; share taps
     * are ignored while it is null.
     */
    private Shareable shareFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CheapActivity.class));
    }

    /**
     * Stores the flag under isPopular, the key onCreate reads; start() adds no extras and so leads
     * to the plain coupon fragment.
     */
    public static void startPopular(Context context, boolean popular) {
        final Intent intent = new Intent(context, CheapActivity.class);
        intent.putExtra("isPopular", popular);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleRight = (ImageView) findViewById(R.id.title_right_iv);
    }

    @Override
    protected void initListener() {
        // The right icon stays visible here because it is the share button.
        titleRight.setVisibility(View.VISIBLE);

        // Reads popular, so onCreate runs this only after the flag is set.
        if (popular) {
            titleMiddle.setText("喵券人气榜");
        } else {
            titleMiddle.setText(R.string.title_mcoupon);
        }
    }

    @Override
    protected void initState() {
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int i = v.getId();
        if (i == R.id.title_left) {
            finish();
        } else if (i == R.id.title_right_iv) {
            if (shareFragment != null) {
                shareFragment.share();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheap);
        initData();

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Class<? extends BaseShareFragment> clz;
            // Without extras popular keeps its default false, so start() shows MCouponFragment.
            if (getIntent().getExtras() != null) {
                popular = getIntent().getExtras().getBoolean("isPopular");
            }

            BaseShareFragment baseShareFragment;
            if (popular) {
                // Example: startPopular(ctx, true) adds PopularCouponFragmentNew under the tag
                // PopularCouponFragmentNew.
                baseShareFragment = PopularCouponFragmentNew.newInstance(false);
                clz = PopularCouponFragmentNew.class;
            } else {
                baseShareFragment = MCouponFragment.newInstance();
                clz = MCouponFragment.class;
            }

            transaction.add(R.id.container, baseShareFragment, clz.getSimpleName());
            transaction.commit();
            this.shareFragment = baseShareFragment;
        } else {
            // No fragment is added here; the one restored by the fragment manager is found by the
            // tag it was first added with.
            popular = savedInstanceState.getBoolean("isPopular");
            if (popular) {
                shareFragment = (Shareable) getSupportFragmentManager().findFragmentByTag(PopularCouponFragmentNew.class.getSimpleName());
            } else {
                shareFragment = (Shareable) getSupportFragmentManager().findFragmentByTag(MCouponFragment.class.getSimpleName());
            }
        }
        initView();
        initListener();
        initState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that recreation knows which tag to look up.
        outState.putBoolean("isPopular", popular);
    }
}
