/*
 * Opens a product list filtered by a hot key, a mall or a sort, passed in through the launch
 * intent. start packs the tag index and five strings into the intent, initView reads them back
 * into the fields, and setupContent picks the title and hands the same values to one
 * SearchResultFragmentNew as arguments. onCreate must call initData before setupContent, because
 * initData binds the title views that setupContent writes to. It must also call initView before
 * setupContent, because initView fills the fields that setupContent reads. The left title view
 * finishes the screen.
 */
package com.briratro.lzn.core.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.core.search.fragment.SearchResultFragmentNew;

/**
 * 商品列表Activity
 */
public class FilterResultActivity extends BaseFragActivity {
    private TextView titleMiddle;
    /**
     * Falls back to 0 when the intent has no "tagIndex" extra, because initView passes this value
     * as the default.
     */
    private int tagIndex = 0;
    private SearchResultFragmentNew resultFragment;
    private FragmentTransaction transaction;
    /**
     * These fields are overwritten in initView by getStringExtra, which returns null for a missing
     * extra, so they can be null and not "".
     */
    public String hotkey = "";
    public String mallId = "";
    public String mallName = "";
    public String sortId = "";
    public String sortName = "";
    private TextView titleLeft;
    private ImageView titleRight;
    private String keyword;

    /**
     * The extra keys written here must match the keys read in initView, for example "mallid" and
     * "mallname" in lower case.
     */
    public static void start(Context context, int tagIndex, String hotKey, String mallId,
                             String mallName, String sortName, String sortId) {
        Intent intent = new Intent();
        intent.putExtra("tagIndex", tagIndex);
        intent.putExtra("hotkey", hotKey);
        intent.putExtra("mallid", mallId);
        intent.putExtra("mallname", mallName);
        intent.putExtra("sortname", sortName);
        intent.putExtra("sortid", sortId);
        intent.setClass(context, FilterResultActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_result);
        initData();
        initView();
        setupContent(savedInstanceState);
        initState();
    }
    /**
     * The title prefers the hot key, then the mall name, then the sort name. For example, hotkey
     * "" and mallName "Store" give "Store优惠快报", and keyword stays unset in that case.
     */
    protected void setupContent(Bundle savedInstanceState) {
        titleLeft.setText("");
        titleRight.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(hotkey)) {
            keyword = hotkey;
            titleMiddle.setText("筛选“"+ keyword + "”");
        } else {
            if (!TextUtils.isEmpty(mallName)) {
                titleMiddle.setText(mallName + "优惠快报");
            } else {
                keyword = sortName;
                titleMiddle.setText("筛选“"+ keyword + "”");
            }
        }

        // A null bundle means first creation, so the fragment gets its arguments and is added. On
        // recreation the fragment manager has already restored the tagged fragment, and adding
        // again would stack a second copy in the container.
        if (savedInstanceState == null) {
            //Fregmeng的初始化
            Bundle bundle = new Bundle();
            bundle.putInt("tagIndex", tagIndex);
            bundle.putString("hotkey", hotkey);
            bundle.putString("mallid", mallId);
            bundle.putString("mallname", mallName);
            bundle.putString("sortid", sortId);
            bundle.putString("sortname", sortName);
            // Arguments must be set before the fragment is committed, because a fragment's
            // arguments cannot be set once it is attached.
            resultFragment.setArguments(bundle);
            // 不存在则初始化
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container_fragment, resultFragment, "SearchResultFragment");
            transaction.commit();
        } else {
            // On recreation the fragment created in initView is discarded and replaced by the
            // restored instance.
            resultFragment = (SearchResultFragmentNew) getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
        }
    }
    @Override
    protected void initView() {
        // A new fragment is built on every creation, but it is only used when savedInstanceState
        // is null.
        resultFragment = SearchResultFragmentNew.newInstance();
        tagIndex = getIntent().getIntExtra("tagIndex", tagIndex);
        hotkey = getIntent().getStringExtra("hotkey");
        mallId = getIntent().getStringExtra("mallid");
        mallName = getIntent().getStringExtra("mallname");
        sortId = getIntent().getStringExtra("sortid");
        sortName = getIntent().getStringExtra("sortname");
    }

    @Override
    protected void initData() {
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleRight = (ImageView) findViewById(R.id.title_right_iv);
    }


    @Override
    protected void initListener() {

    }

    @Override
    protected void initState() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
