/*
 * Shows a full-screen, swipeable preview of the image paths passed in by start, and lets the user
 * delete the current image or move it to the front; the edited path list goes back through the
 * activity result. onCreate runs initView, initData, initListener and initState in that order.
 * initView reads the intent and builds one ImageView per path plus the pager adapter, initData
 * finds the layout views, initListener fills the title bar and attaches the adapter, and initState
 * wires the clicks. currentIndex, kept in step with the pager, is the position both actions act
 * on. Deleting also edits the static path lists held by ReleaseActivity and ImageGridAdapter, and
 * moving to the front reorders ReleaseActivity.uploadedPaths by the same index.
 */
package com.briratro.lzn.core.display;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.core.display.adapter.ImageGridAdapter;
import com.briratro.lzn.core.display.adapter.ImageLoader2;
import com.briratro.lzn.core.display.model.ReleaseImgItemModel;

import java.util.ArrayList;
import java.util.List;

public class ImgPreviewActivity extends BaseFragActivity {


    private RelativeLayout titleLayout;
    private TextView titleLeft;
    private TextView titleMiddle;
    private TextView titleRight;
    private ViewPager imagePager;
    private TextView bottomButton;
    /**
     * One model per path, in the same order, with only index 0 flagged as the main picture.
     */
    private ArrayList<ReleaseImgItemModel> imageModels;
    private ArrayList<String> imagePaths;
    private String titleFormat;
    /**
     * Zero-based page to open on; initView falls back to 1 when the intent carries no value,
     * though start always supplies one.
     */
    private int fromIndex = 0; //从那一页开始轮询
    /**
     * Page the delete and set-main buttons act on; it starts at fromIndex and is updated by
     * onPageSelected.
     */
    private int currentIndex;
    /**
     * Views built once up front, one per path, and shared with ImagePagerAdapter through the same
     * list.
     */
    private List<View> pageViews;
    private ImagePagerAdapter pagerAdapter;

    /**
     * Sends the paths under "imgs" and the starting page under "fromdindex", the same keys
     * initView reads, and starts for a result with request code 546 so the caller can match the
     * reply.
     */
    public static void start(Activity mContext, ArrayList<String> list, int from) {
        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
        intent.putStringArrayListExtra("imgs", list);
        intent.putExtra("fromdindex", from);
        mContext.startActivityForResult(intent, 546);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_preview);
        // The four init steps must keep this order: initListener uses the adapter and paths from
        // initView and the views found in initData, and initState attaches listeners to those
        // views.
        initView();
        initData();
        initListener();
        initState();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        titleFormat = getResources().getString(R.string.preview_title_middle);
        imageModels = new ArrayList<ReleaseImgItemModel>();
        // The intent must carry an "imgs" list, since both loops below read its size directly.
        imagePaths = getIntent().getStringArrayListExtra("imgs");
        fromIndex = getIntent().getIntExtra("fromdindex", 1);
        currentIndex = fromIndex;
        for (int i = 0; i < imagePaths.size(); i++) {
            ReleaseImgItemModel imageItem = new ReleaseImgItemModel();
            imageItem.setImgPath(imagePaths.get(i));
            if (i == 0) {
                imageItem.setIsMainPic(true);
            } else {
                imageItem.setIsMainPic(false);
            }
            imageModels.add(imageItem);
        }
        pageViews = new ArrayList<View>();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Every image is requested here while the pages are built, not when a page is shown, so
        // the pager only ever adds and removes these ready-made views.
        for (int i = 0; i < imagePaths.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(params);
            ImageLoader2.getInstance(3, ImageLoader2.Type.LIFO).loadImage(imagePaths.get(i), iv);
            pageViews.add(iv);
        }
        pagerAdapter = new ImagePagerAdapter(pageViews);
    }

    @Override
    protected void initData() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_ly);
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleRight = (TextView) findViewById(R.id.title_right);
        imagePager = (ViewPager) findViewById(R.id.img_viewpager);
        bottomButton = (TextView) findViewById(R.id.buttom_tv);
    }

    @Override
    protected void initListener() {
        titleLayout.setBackgroundColor(getResources().getColor(R.color.black));
        titleLeft.setText("");
        // titleFormat receives a one-based page number and the total; opening at fromIndex 2 with
        // 5 paths passes 3 and 5.
        String strMiddle = String.format(titleFormat, fromIndex + 1, imagePaths.size());
        titleMiddle.setText(strMiddle);
        titleRight.setText("删除");
        imagePager.setAdapter(pagerAdapter);
        imagePager.setCurrentItem(fromIndex);
        // Index 0 is already the main picture, so the button label is cleared there and shown on
        // every other page.
        if (fromIndex != 0) {
            bottomButton.setText("设为主图");
        } else {
            bottomButton.setText("");
        }
    }

    @Override
    protected void initState() {

        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves with result code 819 and no data intent.
                setResult(819);
                finish();
            }
        });

        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除，向上传递
                if (!ReleaseActivity.uploadedPaths.isEmpty()) {
                    // The current path is removed from the shared upload and selection lists
                    // first, while currentIndex still points at it in imagePaths.
                    if (ReleaseActivity.uploadedPaths.contains(imagePaths.get(currentIndex))) {
                        ReleaseActivity.uploadedPaths.remove(imagePaths.get(currentIndex));
                    }
                }
                if (!ImageGridAdapter.selectedPaths.isEmpty()) {
                    if (ImageGridAdapter.selectedPaths.contains(imagePaths.get(currentIndex))) {
                        ImageGridAdapter.selectedPaths.remove(imagePaths.get(currentIndex));
                    }
                }
                // Only after the shared lists are updated is the path dropped here; the trimmed
                // list is returned with result code 1092.
                imagePaths.remove(currentIndex);
                Intent intent = new Intent();
                intent.putStringArrayListExtra("imgs", imagePaths);
                setResult(1092, intent);
                finish();
            }
        });

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置为主图
                Intent intent = new Intent();
                // Moves the current path to the front and shifts the earlier entries down one:
                // with [a, b, c] and currentIndex 2 the list becomes [c, a, b].
                imagePaths.add(0, imagePaths.remove(currentIndex));
                // uploadedPaths is reordered by the same index, so it must hold at least
                // currentIndex + 1 entries in the same order as imagePaths.
                ReleaseActivity.uploadedPaths.add(0, ReleaseActivity.uploadedPaths.remove(currentIndex));
                intent.putStringArrayListExtra("imgs", imagePaths);
                setResult(1365, intent);
                finish();
            }
        });
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int newPosition) {
                // Keeps currentIndex in step with the visible page so the delete and set-main
                // buttons act on it, and refreshes the counter and button label the same way
                // initListener did.
                currentIndex = newPosition;
                String strMiddle = String.format(titleFormat, newPosition + 1, imagePaths.size());
                titleMiddle.setText(strMiddle);
                if (newPosition != 0) {
                    bottomButton.setText("设为主图");
                } else {
                    bottomButton.setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    //自定义的图片显示Adapter
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * The same list the activity built; pages are never recreated, only attached and detached.
         */
        private List<View> pageViews;

        public ImagePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the prebuilt view rather than discarding it, so instantiateItem can add the
            // same view again when the page returns.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
