/*
 * Lets the user pick local JPEG and PNG images from a grid and hands the chosen paths to
 * ReleaseActivity. onCreate reads screen metrics and the confirm-label format, then runs initView,
 * initData and initListener in that order, and starts loadLocalImages. loadLocalImages scans
 * MediaStore on a worker thread and groups the images by parent folder, and its handler then
 * builds the grid and the folder popup on the UI thread. The selection lives in the static
 * ImageGridAdapter.selectedPaths list, which the adapter, this activity and ReleaseActivity all
 * share. Each add or remove updates the thumbnail strip, the grid overlays and the confirm label
 * together. Results from ReleaseActivity come back with request code 273 and can restore an
 * earlier selection.
 */
package com.briratro.lzn.core.display;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.SignSalt;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.display.adapter.ImageLoader;
import com.briratro.lzn.core.display.adapter.ImageLoader2;
import com.briratro.lzn.core.display.adapter.ImageGridAdapter;
import com.briratro.lzn.core.display.model.ImageFolderModel;
import com.briratro.lzn.core.display.ui.FolderPopupWindow;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.crypto.AesHelper;
import com.briratro.lzn.util.DensityUtils;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.cache.CachePaths;
import com.briratro.lzn.util.NetworkUtils;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen that hosts the image grid, the folder popup, the full-size preview pager and the strip of
 * selected thumbnails, and that receives folder choices from FolderPopupWindow.
 */
public class ImgSelectActivity extends BaseFragActivity implements
        FolderPopupWindow.OnDirSelectedListener {

    private GridView imageGrid;
    private ImageGridAdapter gridAdapter;
    private TextView leftTitle;
    private TextView middleTitle;
    private TextView rightTitle;
    private TextView noImageText;
    /**
     * 记录专辑
     */
    private List<ImageFolderModel> albums;

    /**
     * Progress dialog shown while the worker thread scans MediaStore; the handler dismisses it
     * once the scan message arrives.
     */
    private ProgressDialog loadingDialog2;

    private TextView confirmText;
    private LinearLayout bottomLayout;
    private FolderPopupWindow albumPopup;
    /**
     * Format string from R.string.select_sure_num. The current selection count is formatted into
     * it as a string every time the confirm label is refreshed.
     */
    private String selectFormat;
    private int screenHeight;
    private int screenWidth;

    /**
     * Folder whose images the grid shows. The scan sets it to the folder with the most images,
     * initImageGrid may switch it to DCIM/Camera, and onDirSelected replaces it. The preview pager
     * and the path keys are built from it.
     */
    private File currentFolder;
    private LinearLayout selectedContainer;
    /**
     * Width of one thumbnail slot in the selected strip: one sixth of the screen width, set in
     * onCreate before initListener first builds thumbnails.
     */
    private int thumbWidth;
    /**
     * Bare file names, not full paths, in the current folder; a full path is built as
     * currentFolder's absolute path + "/" + name, the same form used in selectedPaths.
     */
    private List<String> imageNames;
    /**
     * Page of the open preview pager, kept in step by the page listener so that the select button
     * acts on the page that is showing.
     */
    private int previewIndex;
    /**
     * Key passed to AesHelper.decrypt when the config response arrives; it must be set before that
     * response is handled.
     */
    private String cryptKey;
    /**
     * Name of the file the camera is asked to write; it has to survive until onActivityResult,
     * which rebuilds the same path from it.
     */
    private String photoFileName;
    private PopupWindow previewPopup;
    /**
     * 存储文件夹中的图片数量
     */
    private int maxFolderCount;
    /**
     * Running sum of the per-folder image counts, added to on the scan thread.
     */
    int totalImageCount = 0;
    /**
     * Becomes true once ReleaseActivity returns a selection; after that, back and the close button
     * relaunch ReleaseActivity instead of finishing.
     */
    private boolean hasReturnedSelection;
    /**
     * Copy of the last selection returned by ReleaseActivity. finishWithSelection restores it, and
     * the list is cleared whenever ReleaseActivity is launched.
     */
    private List<String> pendingSelection;
    /**
     * Set from the config response: true when ret is 0, false otherwise.
     */
    private boolean configLoaded;

    /**
     * Builds one removable thumbnail for the selected strip, tagged with the path so that
     * removeSelectedImage can find it with findViewWithTag. With a 1080 px screen and dp2px(5)=15,
     * dp2px(10)=30 and dp2px(70)=210, the image is 180-30=150 px wide and 210-60=150 px high,
     * inside a 180x210 container.
     */
    private View createThumbView(final String path) {
        int imgWidth = DensityUtils.getScreenWidth(this) / 6 - DensityUtils.dp2px(this, 5) * 2;
        int imgHeight = DensityUtils.dp2px(this, 70) - DensityUtils.dp2px(this, 10) * 2;
        // The bitmap is decoded at the image view's own size, not the full image size.
        Bitmap thumb = ImageLoader.getInstance().loadBitmap(path, imgWidth, imgHeight);
        RelativeLayout container = new RelativeLayout(getApplicationContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(thumbWidth,
                DensityUtils.dp2px(this, 70)));
        container.setGravity(Gravity.CENTER);
        container.setTag(path);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth,
                imgHeight));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(thumb);
        container.addView(imageView);
        imageView = new ImageView(this);
        // The delete badge is 2*width square (60 px when dp2px(10) is 30). It has a right margin
        // of width/3 (10 px) and a negative top margin of -(2*width)/3 (-20 px), which lifts it
        // partly above the container's top edge.
        int width = DensityUtils.dp2px(this, 10);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 2, width * 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.rightMargin = width / 3;
        params.topMargin = -((width * 2) / 3);
        imageView.setLayoutParams(params);
        imageView.setBackgroundResource(R.drawable.display_ic_delete);
        container.addView(imageView, params);
        // Tapping the badge removes the path through the same route as unchecking it in the
        // preview, so the strip, the grid and the label stay consistent.
        imageView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectedImage(path);
            }
        });
        return container;
    }

    /**
     * Opens a popup pager over a reversed copy of imageNames, so index is a position in that
     * reversed order: index 0 is the last name of the folder listing. Callers must pass a position
     * in the same order.
     */
    private void showPreview(int index) {
        previewIndex = index;
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.large_pop_window, null);
        TextView cancel = (TextView) contentView.findViewById(R.id.title_left);
        final ImageButton select = (ImageButton) contentView.findViewById(R.id.title_right);
        final ViewPager vp = (ViewPager) contentView.findViewById(R.id.img_viewpager);
        List<String> images = new ArrayList<String>(imageNames);
        Collections.reverse(images);
        vp.setAdapter(new PreviewPagerAdapter(images));
        final List<String> imgs = images;
        vp.setCurrentItem(index);
        // The initial checked state is looked up by rebuilding the full path, because
        // selectedPaths holds full paths while the pager holds bare names.
        select.setBackgroundResource(ImageGridAdapter.selectedPaths.contains(currentFolder.getAbsolutePath() + "/" + imgs.get(index)) ? R.drawable.display_ic_checked2 : R.drawable.display_ic_unchecked2);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                previewIndex = arg0;
                select.setBackgroundResource(ImageGridAdapter.selectedPaths.contains(currentFolder.getAbsolutePath() + "/" + imgs.get(arg0)) ? R.drawable.display_ic_checked2 : R.drawable.display_ic_unchecked2);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The popup fills the screen height minus 70 dp and the status bar, leaving room for the
        // 70 dp selected strip. For example, 1920 - 210 - 75 gives 1635 px.
        previewPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
                DensityUtils.getScreenHeight(this) - DensityUtils.dp2px(this, 70) - getStatusBarHeight());
        previewPopup.setTouchable(true);
        previewPopup.setOutsideTouchable(false);
        previewPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
        if (!previewPopup.isShowing()) {
            // Anchored below noImageText, so the popup's top edge is placed under that view.
            previewPopup.showAsDropDown(noImageText, 0, 0);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewPopup.isShowing()) {
                    previewPopup.dismiss();
                }
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selection of the current page: removing goes through
                // removeSelectedImage, and adding goes through addSelectedImage only while fewer
                // than five paths are selected.
                if (ImageGridAdapter.selectedPaths.contains(currentFolder.getAbsolutePath()
                        + "/" + imgs.get(previewIndex))) {
                    select.setBackgroundResource(R.drawable.display_ic_unchecked2);
                    removeSelectedImage(currentFolder.getAbsolutePath() + "/" + imgs.get(previewIndex));
                } else {
                    // At 5 or more selected paths, adding more from the preview is refused.
                    if (ImageGridAdapter.selectedPaths.size() >= 5) {
                        ToastUtil.showUpdatingToast(ImgSelectActivity.this, "最多可选5张哦~");
                    } else {
                        select.setBackgroundResource(R.drawable.display_ic_checked2);
                        addSelectedImage(currentFolder.getAbsolutePath() + "/" + imgs.get(previewIndex));
                    }
                }
            }
        });
    }

    /**
     * Undoes one selection everywhere it shows. It drops the strip thumbnail by tag and removes
     * the path from ReleaseActivity's uploaded and uploading lists. If the path is selected, it
     * also clears the grid overlay and check mark. Grid cells are looked up by tag and may not be
     * on screen, which is why both lookups are null-checked.
     */
    private void removeSelectedImage(String path) {
        selectedContainer.removeView(selectedContainer.findViewWithTag(path));
        if (!ReleaseActivity.uploadedPaths.isEmpty()) {
            if (ReleaseActivity.uploadedPaths.contains(path)) {
                ReleaseActivity.uploadedPaths.remove(path);
            }
        }
        if (!ReleaseActivity.uploadingPaths.isEmpty()) {
            if (ReleaseActivity.uploadingPaths.contains(path)) {
                ReleaseActivity.uploadingPaths.remove(path);
            }
        }
        if (ImageGridAdapter.selectedPaths.contains(path)) {
            ImageGridAdapter.selectedPaths.remove(path);
            ImageView imageView = (ImageView) imageGrid.findViewWithTag(path);
            ImageView check = (ImageView) imageGrid.findViewWithTag("check"
                    + path);
            if (imageView != null) {
                imageView.setColorFilter(null);
            }
            if (check != null) {
                check.setImageResource(R.drawable.display_ic_unchecked);
            }
        }
        // The label is refreshed even when the path was not selected, using the count after
        // removal. For example, 3 selected with one removed formats "2" into selectFormat and
        // keeps the pressed background; reaching 0 switches back to the normal background.
        String sure = String.format(selectFormat,
                String.valueOf(ImageGridAdapter.selectedPaths.size()));
        confirmText.setText(sure);
        if (ImageGridAdapter.selectedPaths.size() == 0) {
            confirmText.setBackgroundResource(R.color.img_select_bg_nor);
        } else {
            confirmText.setBackgroundResource(R.color.img_select_bg_pre);
        }
    }

    /**
     * Adds a strip thumbnail and, if the path is new, records it and marks the grid cell. The
     * thumbnail is added before the membership check, so callers decide whether the path is
     * already present; showPreview checks before calling.
     */
    private void addSelectedImage(String path) {
        selectedContainer.addView(createThumbView(path));
        if (!ImageGridAdapter.selectedPaths.contains(path)) {
            ImageGridAdapter.selectedPaths.add(path);
            ImageView imageView = (ImageView) imageGrid.findViewWithTag(path);
            ImageView check = (ImageView) imageGrid.findViewWithTag("check"
                    + path);
            if (imageView != null) {
                // Semi-transparent white overlay (alpha 0x99) marks a selected grid cell;
                // removeSelectedImage clears it with a null filter.
                imageView.setColorFilter(Color.parseColor("#99ffffff"));
            }
            if (check != null) {
                check.setImageResource(R.drawable.display_ic_checked);
            }
        }
        String sure = String.format(selectFormat,
                String.valueOf(ImageGridAdapter.selectedPaths.size()));
        confirmText.setText(sure);
        if (ImageGridAdapter.selectedPaths.size() == 0) {
            confirmText.setBackgroundResource(R.color.img_select_bg_nor);
        } else {
            confirmText.setBackgroundResource(R.color.img_select_bg_pre);
        }
    }

    /**
     * Builds the grid once the scan has finished. If no folder was found, it only shows a toast
     * and gridAdapter stays unset. Otherwise it lists the folder's images, creates the adapter
     * with the folder path, and wires the adapter's callbacks to the strip, the label, the camera
     * and the preview.
     */
    private void initImageGrid() {
        if (currentFolder == null) {
            Toast.makeText(getApplicationContext(), "没有找到照片", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only while the network is available, the DCIM/Camera folder replaces the scanned folder
        // if it holds at least one file whose name ends in .jpg, .png or .jpeg. The suffix test is
        // case-sensitive, so a name ending in .JPG does not count.
        if (NetworkUtils.isAvailable()) {
            String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
            File cameraFolder = new File(cameraPath);
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".jpg")
                            || filename.endsWith(".png")
                            || filename.endsWith(".jpeg");
                }
            };
            if (cameraFolder.exists() && cameraFolder.list(filter).length > 0) {
                currentFolder = cameraFolder;
            }
        }
        // Arrays.asList gives a fixed-size list, so the adapter gets its own ArrayList copy.
        imageNames = Arrays.asList(currentFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg");
            }
        }));
        gridAdapter = new ImageGridAdapter(getApplicationContext(),
                new ArrayList<String>(imageNames), R.layout.grid_item,
                currentFolder.getAbsolutePath());
        gridAdapter.setListener(new ImageGridAdapter.OnImageActionListener() {
            @Override
            public void onImageSelected(final String path) {
                selectedContainer.addView(createThumbView(path));
                String sure = String.format(selectFormat, String.valueOf(ImageGridAdapter.selectedPaths.size()));
                confirmText.setText(sure);
                if (ImageGridAdapter.selectedPaths.size() == 0) {
                    confirmText.setBackgroundResource(R.color.img_select_bg_nor);
                } else {
                    confirmText.setBackgroundResource(R.color.img_select_bg_pre);
                }
            }

            @Override
            public void onImageDeselected(String path) {
                if (!ReleaseActivity.uploadedPaths.isEmpty()) {
                    if (ReleaseActivity.uploadedPaths.contains(path)) {
                        ReleaseActivity.uploadedPaths.remove(path);
                    }
                }
                if (!ReleaseActivity.uploadingPaths.isEmpty()) {
                    if (ReleaseActivity.uploadingPaths.contains(path)) {
                        ReleaseActivity.uploadingPaths.remove(path);
                    }
                }
                selectedContainer.removeView(selectedContainer.findViewWithTag(path));
                String sure = String.format(selectFormat, String.valueOf(ImageGridAdapter.selectedPaths.size()));
                confirmText.setText(sure);
                if (ImageGridAdapter.selectedPaths.size() == 0) {
                    confirmText.setBackgroundResource(R.color.img_select_bg_nor);
                } else {
                    confirmText.setBackgroundResource(R.color.img_select_bg_pre);
                }
            }

            @Override
            public void onCameraClick() {
                takePhoto();
            }

            @Override
            public void onImageClick(int index) {
                showPreview(index);
            }
        });
        imageGrid.setAdapter(gridAdapter);
    }

    /**
     * 加载文件夹布局
     */
    private void initAlbumPopup() {
        // The popup height is the screen height minus 118 dp and the status bar; with 1920 px,
        // dp2px(118)=354 and a 75 px bar, that is 1491 px.
        int height = screenHeight;
        int height2 = DensityUtils.dp2px(this, 118);
        albumPopup = new FolderPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, height - height2 - getStatusBarHeight(),
                albums, LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.list_dir, null));
        // Dismissing the popup, including through onDirSelected, restores full window alpha, shows
        // the folder button again and resets the middle title.
        albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                rightTitle.setVisibility(View.VISIBLE);
                middleTitle.setText(R.string.select_img);
            }

        });

        // Passes this activity, which implements FolderPopupWindow.OnDirSelectedListener, so a
        // chosen folder reaches onDirSelected.
        albumPopup.setOptions(this);
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 when the resource is
     * not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 专辑集合
     */
    private HashSet<String> mDirPaths = new HashSet<String>();

    /**
     * Scans external images on a worker thread and fills albums with one entry per parent folder.
     * Each entry's thumbnail is the newest row in that folder, because rows are ordered by
     * DATE_MODIFIED descending. The folder with the most matching files becomes currentFolder, and
     * ties keep the folder seen first. When the loop ends, a message to handler moves the rest of
     * the work to the UI thread.
     */
    private void loadLocalImages() {
        // Without mounted external storage, only a toast is shown: no dialog, no scan, and no
        // grid.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度条
        loadingDialog2 = ProgressDialog.show(this, null, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(mImageUri, null,
                        Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        Media.DATE_MODIFIED + " DESC");
                String firstImage = null;
                while (cursor.moveToNext()) {
                    // Checked on every row so that a scan outliving the activity stops and closes
                    // the cursor instead of posting to it.
                    if (isDestroyed) {
                        cursor.close();
                        return;
                    }
                    // 获取图片的路径
                    String path = cursor.getString(cursor
                            .getColumnIndex(Media.DATA));
                    if (firstImage == null) {
                        firstImage = path;
                    }
                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFolderModel imageFolder;
                    // 利用一个HashSet防止多次扫描同一个文件夹
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        // 初始化imageFolder
                        imageFolder = new ImageFolderModel();
                        imageFolder.setPath(dirPath);
                        imageFolder.setThumbnail(path);
                    }
                    // A folder that cannot be listed is skipped but stays in mDirPaths, so later
                    // rows from it are skipped too.
                    if (parentFile.list() == null) {
                        continue;
                    }
                    // The count comes from the files on disk matching the suffix filter, not from
                    // the MediaStore rows, so it can differ from the number of rows for that
                    // folder.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".jpg")
                                    || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg");
                        }
                    }).length;
                    totalImageCount += picSize;
                    // 设置文件夹图片数量
                    imageFolder.setCount(picSize);
                    albums.add(imageFolder);
                    if (picSize > maxFolderCount) {
                        maxFolderCount = picSize;
                        currentFolder = parentFile;
                    }
                }
                cursor.close();
                // 扫面完成，辅助的HashSet也就可以释放内存了
                mDirPaths = null;
                // 通知Handler扫描图片完成
                handler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread where
     * views can be touched. The scan's albums, counts and currentFolder are read only after the
     * worker's message arrives.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isDestroyed) {
                return;
            }
            // The dialog is dismissed before the grid and the popup are built; if the activity is
            // already destroyed, all of this is skipped.
            ImgSelectActivity.this.loadingDialog2.dismiss();
            initImageGrid();
            initAlbumPopup();
        }
    };

    @Override
    protected void initView() {
        // Obtains the key used to decrypt the config response. onCreate calls requestConfig first,
        // so the key must be in place before any response is handled.
        cryptKey = SignSalt.getSalt(activity);
    }

    @Override
    protected void initData() {
        // albums must exist before loadLocalImages starts, because the scan thread appends to it.
        albums = new ArrayList<ImageFolderModel>();
        noImageText = (TextView) findViewById(R.id.no_tv);
        imageGrid = (GridView) findViewById(R.id.id_gridView);
        leftTitle = (TextView) findViewById(R.id.title_left);
        middleTitle = (TextView) findViewById(R.id.title_middle);
        rightTitle = (TextView) findViewById(R.id.title_right);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_ly);
        selectedContainer = (LinearLayout) findViewById(R.id.img_choose_ly);
        confirmText = (TextView) findViewById(R.id.sure_tv);
        // The view lookups here must come before initListener, which writes to confirmText and
        // selectedContainer.
        pendingSelection = new LinkedList<String>();
    }

    @Override
    protected void initListener() {
        Drawable cancel = getResources().getDrawable(R.drawable.selector_display_ic_close);
        int width = cancel.getMinimumWidth();
        int height = cancel.getMinimumHeight();
        // setCompoundDrawables uses the drawable's existing bounds, so the bounds are set to its
        // minimum size first or the icon would not show.
        cancel.setBounds(0, 0, width, height);
        leftTitle.setText("");
        leftTitle.setCompoundDrawables(cancel, null, null, null);
        String sure = String.format(selectFormat,
                String.valueOf(ImageGridAdapter.selectedPaths.size()));
        confirmText.setText(sure);
        if (ImageGridAdapter.selectedPaths.size() == 0) {
            confirmText.setBackgroundResource(R.color.img_select_bg_nor);
        } else {
            confirmText.setBackgroundResource(R.color.img_select_bg_pre);
        }
        selectedContainer.removeAllViews();
        for (int i = 0; i < ImageGridAdapter.selectedPaths.size(); i++) {
            selectedContainer.addView(createThumbView(ImageGridAdapter.selectedPaths.get(i)));
        }
    }

    @Override
    protected void initState() {

    }

    /**
     * Hooks up the close button, the folder button and the confirm button.
     */
    private void bindClickListeners() {
        leftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果有图片选择后返回图片
                finishWithSelection();
            }
        });
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The folder button does nothing until the handler has built the popup after the
                // scan.
                if (albumPopup == null) {
                    return;
                }
                albumPopup.showAsDropDown(rightTitle, 0, 0);
                rightTitle.setVisibility(View.GONE);
                middleTitle.setText(R.string.select_album);
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm hands ReleaseActivity a copy of the selection under request code 273 and
                // clears pendingSelection, so a later result starts from an empty list. With
                // nothing selected, it only shows a toast.
                if (ImageGridAdapter.selectedPaths.size() > 0) {
                    ReleaseActivity.start(ImgSelectActivity.this, new ArrayList<String>(ImageGridAdapter.selectedPaths), 273);
                    pendingSelection.clear();
                    if (previewPopup != null && previewPopup.isShowing()) {
                        previewPopup.dismiss();
                    }
                } else {
                    ToastUtil.showUpdatingToast(ImgSelectActivity.this, "美丽的图片还没选择哦~");
                }
            }
        });
    }

    /**
     * Back and close land here. After ReleaseActivity has returned a selection, the shared list is
     * replaced with a copy of pendingSelection and ReleaseActivity is started again instead of
     * finishing.
     */
    private void finishWithSelection() {
        if (hasReturnedSelection) {
            ImageGridAdapter.selectedPaths = new LinkedList<String>(pendingSelection);
            pendingSelection.clear();
            ReleaseActivity.start(ImgSelectActivity.this, new ArrayList<String>(ImageGridAdapter.selectedPaths), 273);
        } else {
            finish();
        }
    }

    /**
     * Fetches config from UrlConfig.GET_UY with a GET request and parses it as BaseModel<String>
     * through the TypeToken; onCreate calls this only while AppInitializer.channel is empty.
     */
    private void requestConfig() {
        GsonTypeRequest<BaseModel<String>> request = new GsonTypeRequest<BaseModel<String>>(
                Method.GET,
                UrlConfig.GET_UY,
                new TypeToken<BaseModel<String>>() {
                }.getType(), createConfigListener(),
                createDefaultErrorListener()) {
        };
        executeRequest(request, false);
    }

    private Response.Listener<BaseModel<String>> createConfigListener() {
        return new Response.Listener<BaseModel<String>>() {
            @Override
            public void onResponse(BaseModel<String> model) {
                // On ret 0, the data field is decrypted with cryptKey into AppInitializer.channel,
                // so later launches skip the request.
                if (model.getRet() == 0) {
                    configLoaded = true;
                    AppInitializer.channel = AesHelper.decrypt(model.getData(),
                            cryptKey);
                } else {
                    configLoaded = false;
                }
            }
        };
    }

    /**
     * Asks a camera app to save a full-size image to the storage path under a name made from the
     * current time in milliseconds plus ".png". With return-data false, the result carries no
     * bitmap, so onActivityResult rebuilds the path from photoFileName.
     */
    private void takePhoto() {
        photoFileName = System.currentTimeMillis() + ".png";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(CachePaths.getStoragePath(), photoFileName)));
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDirSelected(ImageFolderModel folder) {
        currentFolder = new File(folder.getPath());
        imageNames = Arrays.asList(currentFolder.list(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg")
                        || filename.endsWith(".png")
                        || filename.endsWith(".jpeg");
            }
        }));
        gridAdapter.updateData(new ArrayList<String>(imageNames), currentFolder.getAbsolutePath());
        String sure = String.format(selectFormat, String.valueOf(ImageGridAdapter.selectedPaths.size()));
        confirmText.setText(sure);
        albumPopup.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 273 come from ReleaseActivity launches. 546 finishes this
        // screen; 1638 opens BasePersonalSunListActivity with clear-top and finishes; 819, 1092
        // and 1365 restore the selection from the "imgs" extra.
        if (requestCode == 273) {
            switch (resultCode) {
                case 546:
                    finish();
                    return;
                case 1638:
                    BasePersonalSunListActivity.startClearTop(this, "");
                    finish();
                    return;
                case 819:
                case 1092:
                case 1365:
                    // The shared list becomes the returned list, and pendingSelection keeps its
                    // own copy for finishWithSelection. pendingSelection was cleared before the
                    // launch, so addAll leaves it holding only the returned paths.
                    hasReturnedSelection = true;
                    ImageGridAdapter.selectedPaths = data.getStringArrayListExtra("imgs");
                    pendingSelection.addAll(data.getStringArrayListExtra("imgs"));
                    // Rebuilds the strip and the label for the restored list, and redraws the grid
                    // so its check marks follow.
                    initListener();
                    gridAdapter.notifyDataSetChanged();
                    break;
                case 0:
                    break;
                default:
                    break;
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            ImageGridAdapter.selectedPaths.add(CachePaths.getStoragePath() + "/" + photoFileName);
            initListener();
        }
    }

    /**
     * Sets the layout, requests config if needed, and reads screen metrics. thumbWidth and
     * selectFormat are set before initListener uses them, and the views are bound before the scan
     * and the click listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_select);
        if (TextUtils.isEmpty(AppInitializer.channel)) {
            requestConfig();
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
        // For example, a 1080 px wide screen gives 180 px per strip slot, so six thumbnails fit
        // across.
        thumbWidth = screenWidth / 6;
        selectFormat = getResources().getString(R.string.select_sure_num);
        initView();
        initData();
        initListener();
        loadLocalImages();
        bindClickListeners();
    }

    /**
     * Pager adapter for the preview. It creates one ImageView per name up front and loads each
     * image when its page is instantiated, resolving the name against currentFolder at that
     * moment.
     */
    class PreviewPagerAdapter extends PagerAdapter {

        private List<ImageView> itemViews;
        private List<String> itemPaths;
        private ViewGroup.LayoutParams itemParams;

        public PreviewPagerAdapter(List<String> itemPaths) {
            this.itemPaths = itemPaths;
            initItems();
        }

        private void initItems() {
            itemViews = new ArrayList<ImageView>();
            itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < itemPaths.size(); i++) {
                ImageView imageView = new ImageView(ImgSelectActivity.this);
                imageView.setLayoutParams(itemParams);
                itemViews.add(imageView);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(itemViews.get(position));
        }

        @Override
        public int getCount() {
            return itemViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The bitmap is requested asynchronously from ImageLoader2 using the instance obtained
            // with 3 and Type.LIFO, and the view is attached right away.
            ImageLoader2.getInstance(3, ImageLoader2.Type.LIFO).loadImage(currentFolder.getAbsolutePath() + "/" + itemPaths.get(position), itemViews.get(position));
            container.addView(itemViews.get(position));
            return itemViews.get(position);
        }

        /**
         * instantiateItem returns the view itself, so a page matches its key only by identity.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ImageGridAdapter.selectedPaths != null) {
            ImageGridAdapter.selectedPaths.clear();
        }
        if (ReleaseActivity.uploadedPaths != null) {
            ReleaseActivity.uploadedPaths.clear();
        }
        if (ReleaseActivity.uploadingPaths != null) {
            ReleaseActivity.uploadingPaths.clear();
        }
        if (ReleaseActivity.uploadedUrls != null) {
            ReleaseActivity.uploadedUrls.clear();
        }
        if (ReleaseActivity.savedContent != null) {
            ReleaseActivity.savedContent = null;
        }
        if (ReleaseActivity.savedTypeName != null) {
            ReleaseActivity.savedTypeName = null;
        }
        if (ReleaseActivity.savedPrice != null) {
            ReleaseActivity.savedPrice = null;
        }
        if (ReleaseActivity.savedLink != null) {
            ReleaseActivity.savedLink = null;
        }
        if (ReleaseActivity.selectedType != null) {
            ReleaseActivity.selectedType = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听是否点击back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithSelection();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
