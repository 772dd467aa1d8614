/*
 * Screen for composing a show-off post. It takes image paths from the launching intent and uploads
 * each one in an ImageUploadTask as soon as an upload secret (AppInitializer.channel) is known.
 * The user adds text, a type, a price and a link, and the form is then posted to the server. If
 * the channel is empty, requestConfig fetches and decrypts it, and its response starts the
 * uploads. Upload progress lives in static lists and a map shared by every instance and task, so
 * paths already uploading or uploaded are not sent twice, and submission and preview wait until
 * every path has a URL. onDestroy keeps unsent text in static fields and initListener restores it.
 */
package com.briratro.lzn.core.display;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.SignSalt;
import com.briratro.lzn.crypto.AesHelper;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.display.adapter.ReleaseImageAdapter;
import com.briratro.lzn.core.display.model.ReleaseImgItemModel;
import com.briratro.lzn.core.display.model.TyPeNetParentModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.ui.CustomGridView;
import com.briratro.lzn.ui.PromptDialog;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonRequest;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.upyun.block.api.b.d;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 发布晒单
 */
public class ReleaseActivity extends BaseFragActivity {

    /**
     * Request code for TypeChoseActivity; onActivityResult matches it to read the chosen type.
     */
    private final int typeRequestCode = 0x111;
    /**
     * Result code sent back with the image list when the add tile is tapped; it starts at 0x333
     * and is replaced by the result codes handled under request code 546.
     */
    private int imgResultCode = 0x333;

    private String authKey;
    private TextView leftTitle;
    private TextView middleTitle;
    private TextView rightTitle;

    private RelativeLayout rootLayout;
    private EditText contentEdit;
    private CustomGridView imgGrid;
    private TextView numText;
    private RelativeLayout typeLayout;
    private TextView typeText;
    private EditText priceEdit;
    private EditText linkEdit;
    private TextView releaseButton;

    /**
     * Paths whose upload task has been created but has not yet reported back; the ImageUploadTask
     * constructor adds them and its completion callback removes them. Being static, these
     * collections outlive the activity, so a reopened screen skips paths already in progress or
     * done.
     */
    public static ArrayList<String> uploadingPaths = new ArrayList<>();
    /**
     * Paths whose upload succeeded, plus a map from each such path to the URL built from the
     * upload host and save path; allImagesUploaded and submitRelease read the map.
     */
    public static ArrayList<String> uploadedPaths = new ArrayList<>();
    public static HashMap<String, String> uploadedUrls = new HashMap<>();

    /**
     * keep unreleased data
     */
    public static String savedContent = null;
    /**
     * onDestroy writes each saved value only when its field is non-empty, and initListener shows
     * it again.
     */
    public static String savedTypeName = null;
    public static String savedPrice = null;
    public static String savedLink = null;
    private Handler handler = new Handler();
    private List<ReleaseImgItemModel> imgItems = new ArrayList<>();
    private ReleaseImageAdapter imgAdapter;
    /**
     * Local image paths in grid order; index i matches tile i in imgItems, which the upload tasks
     * rely on when they update a tile by position.
     */
    private ArrayList<String> imgPaths;

    /**
     * Launches this screen for a result with the paths as "imgs"; the resultCode argument is used
     * as the request code.
     */
    public static void start(Activity activity, ArrayList<String> paths, int resultCode) {
        Intent intent = new Intent(activity, ReleaseActivity.class);
        intent.putStringArrayListExtra("imgs", paths);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * channel为空时，向服务器请求获取
     */
    private void requestConfig() {
        // Fetches the encrypted upload secret; the TypeToken lets the response be parsed as
        // BaseModel<String>.
        GsonTypeRequest<BaseModel<String>> request = new GsonTypeRequest<BaseModel<String>>(Request.Method.GET, UrlConfig.GET_UY, new TypeToken<BaseModel<String>>() {
        }.getType(), tokenListener(), createDefaultErrorListener()) {


        };
        executeRequest(request, false);
    }

    private Response.Listener<BaseModel<String>> tokenListener() {
        return new Response.Listener<BaseModel<String>>() {
            @Override
            public void onResponse(BaseModel<String> model) {
                // Only ret 0 sets the channel and starts the uploads that waited for it; any other
                // ret closes the screen with result 546.
                if (model.getRet() == 0) {
                    // Decrypted with the salt from SignSalt, which onCreate stores in authKey
                    // before this request is sent.
                    AppInitializer.channel = AesHelper.decrypt(model.getData(), authKey);
                    uploadNewImages();
                } else {
                    resetAndFinish();
                }
            }
        };
    }

    /**
     * Type chosen in TypeChoseActivity, kept static so it is passed back when choosing again;
     * submitRelease reads its name and its selected second-level names.
     */
    public static TyPeNetParentModel selectedType;

    public ReleaseActivity() {
    }

    private void resetAndFinish() {
        // The fields are cleared before finish so that onDestroy finds them empty and does not
        // store their text.
        setResult(546);
        contentEdit.setText("");
        typeText.setText("");
        priceEdit.setText("");
        linkEdit.setText("");
        finish();
    }

    /**
     * Rebuilds the tiles from imgPaths: the first image is marked as the main picture, images
     * already in uploadedUrls start as uploaded, and an add tile is appended while there are fewer
     * than five images. For 3 paths that gives 4 tiles with the add tile at index 3; for 5 paths
     * there is none. A new adapter is made each time, so callers must set it on the grid.
     */
    private void buildImageItems() {
        imgItems.clear();
        for (int i = 0; i < imgPaths.size(); i++) {
            ReleaseImgItemModel item = new ReleaseImgItemModel();
            item.setImgPath(imgPaths.get(i));
            if (i == 0) {
                item.setIsMainPic(true);
            }
            if (uploadedUrls.containsKey(imgPaths.get(i))) {
                item.setUploadState(ReleaseImgItemModel.UPLOAD_STATE_SUCCESS);
            }
            imgItems.add(item);
        }
        if (imgPaths.size() == 0 || imgPaths.size() < 5) {
            ReleaseImgItemModel addOne = new ReleaseImgItemModel();
            addOne.setIsAddOne(true);
            imgItems.add(addOne);
        }

        imgAdapter = new ReleaseImageAdapter(getApplicationContext(), imgItems, R.layout.item_release_gridview);
    }

    /**
     * True only when there is at least one path and every path has a URL in uploadedUrls. With 3
     * paths and 2 URLs it returns false; with no paths it is also false.
     */
    private boolean allImagesUploaded() {
        int count = 0;
        for (int i = 0; i < imgPaths.size(); i++) {
            if (uploadedUrls.containsKey(imgPaths.get(i))) {
                count++;
            }
        }
        return (imgPaths.size() == 0 || imgPaths.size() != count) ? false : true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        // authKey has to be set before requestConfig, since the response is decrypted with it.
        authKey = SignSalt.getSalt(activity);
        // Without a channel the uploads cannot be signed, so the config response starts them
        // instead of initListener.
        if (TextUtils.isEmpty(AppInitializer.channel)) {
            requestConfig();
        }
        // initView reads the paths and builds the adapter, initData finds the views, initListener
        // restores drafts, sets the adapter and may start uploads, and initState wires the
        // handlers; each step needs the ones before it.
        initView();
        initData();
        initListener();
        initState();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // save the unreleased data
        if (contentEdit.getText().toString().length() > 0) {
            // Only non-empty fields are stored, so a field left empty keeps whatever value an
            // earlier instance saved.
            savedContent = contentEdit.getText().toString();
        }

        if (typeText.getText().toString().length() > 0) {
            savedTypeName = typeText.getText().toString();
        }

        if (priceEdit.getText().toString().length() > 0) {
            savedPrice = priceEdit.getText().toString();
        }
        if (linkEdit.getText().toString().length() > 0) {
            savedLink = linkEdit.getText().toString();
        }

    }

    @Override
    protected void initView() {
        // The list comes from the launching intent; onActivityResult may later replace it.
        imgPaths = getIntent().getStringArrayListExtra("imgs");
        buildImageItems();
    }

    @Override
    protected void initData() {
        rootLayout = (RelativeLayout) findViewById(R.id.customlayout);
        leftTitle = (TextView) findViewById(R.id.title_left);
        middleTitle = (TextView) findViewById(R.id.title_middle);
        rightTitle = (TextView) findViewById(R.id.title_right);
        contentEdit = (EditText) findViewById(R.id.content_et);
        imgGrid = (CustomGridView) findViewById(R.id.img_gridview);
        numText = (TextView) findViewById(R.id.num_tv);
        typeLayout = (RelativeLayout) findViewById(R.id.type_rl);
        typeText = (TextView) findViewById(R.id.type_center_tv);
        priceEdit = (EditText) findViewById(R.id.price_center_tv);
        linkEdit = (EditText) findViewById(R.id.link_center_tv);
        releaseButton = (TextView) findViewById(R.id.release_tv);

    }

    @Override
    protected void initListener() {
        // show unreleased data
        if (savedContent != null) {
            contentEdit.setText(savedContent);
        }

        if (savedTypeName != null) {
            typeText.setText(savedTypeName);
        }

        if (savedPrice != null) {
            priceEdit.setText(savedPrice);
        }
        if (savedLink != null) {
            linkEdit.setText(savedLink);
        }

        // Close icon drawn in the left title; setCompoundDrawables shows a drawable only after its
        // bounds are set.
        Drawable leftDrawable = getResources().getDrawable(
                R.drawable.selector_display_ic_close);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                leftDrawable.getMinimumHeight());
        leftTitle.setText("");
        leftTitle.setCompoundDrawables(leftDrawable, null, null, null);

        middleTitle.setText(R.string.release_shaidan);
        rightTitle.setVisibility(View.GONE);
        imgGrid.setAdapter(imgAdapter);
        // 首次进入页面，立刻开始上传图片; without a channel yet, its answer starts them
        if (!TextUtils.isEmpty(AppInitializer.channel)) {
            uploadNewImages();
        }
    }

    /**
     * Starts one task per path that is neither uploading nor uploaded. Each task's constructor
     * adds its path to uploadingPaths at once, so a second call from initListener or the config
     * response starts no duplicates. The index i is the tile position the task later updates.
     */
    private void uploadNewImages() {
        for (int i = 0; i < imgPaths.size(); i++) {
            if (!uploadingPaths.contains(imgPaths.get(i))
                    && !uploadedPaths.contains(imgPaths.get(i))) {
                new ImageUploadTask(imgPaths.get(i), i).execute();
            }
        }
    }

    @Override
    protected void initState() {

        // The add tile returns the current paths to the caller with imgResultCode and closes the
        // screen. A failed tile restarts its upload and hides its error label, found by the tag
        // "error_tv" plus the path. Any other tile opens the preview, but only once every image
        // has a URL.
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (imgItems.get(position).isAddOne()) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("imgs", imgPaths);
                    setResult(imgResultCode, intent);
                    finish();
                } else if (imgItems.get(position).getUploadState() == ReleaseImgItemModel.UPLOAD_STATE_FAIL) {
                    new ImageUploadTask(imgItems.get(position).getImgPath(), position).execute();
                    TextView errorHint = (TextView) imgGrid.findViewWithTag("error_tv" + imgItems.get(position).getImgPath());
                    errorHint.setVisibility(View.GONE);
                } else {
                    if (allImagesUploaded()) {
                        ImgPreviewActivity.start(ReleaseActivity.this, imgPaths, position);
                    } else {
                        ToastUtil.showUpdatingToast(ReleaseActivity.this, "图片正在上传中...");
                    }
                }
            }
        });
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allImagesUploaded()) {
                    submitRelease();
                } else {
                    ToastUtil.showUpdatingToast(ReleaseActivity.this, "图片正在上传中...请稍候发布");
                }
            }
        });
        leftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        typeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReleaseActivity.this, TypeChoseActivity.class);
                if(selectedType!=null){
                    intent.putExtra("type_chose",selectedType);
                }
                startActivityForResult(intent,typeRequestCode);
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            private int remaining;
            private int selectionStart;
            private int selectionEnd;
            private int maxLength = 500;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int before) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();

                // Limits the text to 500 characters. On overflow, the text from the character
                // before the cursor to the selection end is removed; after typing one character at
                // the cursor, that is the character just typed. The text is then set again with
                // the cursor at position 500. Otherwise the counter shows what is left, e.g. 380
                // after 120 characters.
                if (s.length() > maxLength) {
                    ToastUtil.showUpdatingToast(ReleaseActivity.this, "最多输入" + maxLength + "个字符");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    contentEdit.setText(s);
                    contentEdit.setSelection(maxLength);
                } else {
                    remaining = maxLength - s.length();
                    numText.setText(String.valueOf(remaining));
                }
            }
        });

        priceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();

                // 小数点后最多保留两位
                int posDot = content.indexOf(".");
                // With no dot (index -1), or a dot at index 0, the text is left unchanged.
                if (posDot <= 0) return;
                // "12.345" has its dot at index 2 and three digits after it, so index 5 is
                // deleted, giving "12.34". The delete fires this watcher again, and the second
                // pass finds only two digits and stops.
                if (content.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }

            }
        });
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 高度差较大时视为软键盘已弹出
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                // A height difference of more than 100 pixels hides the release button. Otherwise
                // the button and the normal background return after 300 ms.
                if (heightDiff > 100) {
                    releaseButton.setVisibility(View.GONE);
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            releaseButton.setVisibility(View.VISIBLE);
                            rootLayout.setBackgroundColor(getResources().getColor(R.color.all_back));
                        }
                    }, 300);

                }
            }
        });
    }


    /**
     * Asks before leaving: confirming clears the fields and finishes with result 546, while
     * cancelling only closes the dialog.
     */
    private void showExitDialog() {
        final PromptDialog dialog = new PromptDialog(ReleaseActivity.this);
        dialog.setContentText(R.string.dialog_display_release_content);
        dialog.setSureText(R.string.dialog_display_release_sure);
        dialog.setCancelText(R.string.dialog_display_release_cancel);
        dialog.sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetAndFinish();
            }
        });
        dialog.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the post only after its checks pass, in this order: trimmed text of at least five
     * characters, a non-empty image list, a type and a price. The link is optional. Each failed
     * check shows its own toast and sends nothing.
     */
    private void submitRelease() {

        final String content = contentEdit.getText().toString().trim();

        String imgUrls = "";
        for (int i = 0; i < imgPaths.size(); i++) {
            // Each URL gets a leading comma, so two images give ",url1,url2"; imgUrls is empty
            // only when there are no paths.
            imgUrls += "," + uploadedUrls.get(imgPaths.get(i));
        }

        String type = "";
        String sonType = "";
        if (selectedType != null) {
            type = selectedType.getName();
            for (int i = 0; i < selectedType.getSeconds().size(); i++) {
                if (selectedType.getSeconds().get(i).isSelected()) {
                    // Only the selected second-level names are joined, in the same comma-prefixed
                    // way; the result stays empty when none is selected.
                    sonType += "," + selectedType.getSeconds().get(i).getName();
                }
            }
        }
        final String price = priceEdit.getText().toString().trim();
        final String url = linkEdit.getText().toString().trim();

        if (!content.isEmpty() && content.length() >= 5) {
            if (imgUrls.isEmpty()){
                ToastUtil.showUpdatingToast(this,"图片无效");
            }else if (type.isEmpty()) {
                ToastUtil.showUpdatingToast(this, "请选择分类");
            } else if (price.isEmpty()) {
                ToastUtil.showUpdatingToast(this, "请输入参考价格");
            } else {
                if (loadingDialog != null) {
                    loadingDialog.setMessage("正在发布...");
                    loadingDialog.show();
                }
                // Copied into final locals because getParams runs later, inside the anonymous
                // request.
                final String imgs = imgUrls;
                final String firstClass = type;
                final String secondClass = sonType;
                GsonRequest<BaseModel> request = new GsonRequest<BaseModel>(Request.Method.POST, UrlConfig.POST_SHAIDAN_ADDSHAIDAN,
                        BaseModel.class, submitListener(), createDefaultErrorListener()) {
                    @Override
                    protected Map<String, String> getParams() {
                        return new ApiParams().with("content", content).with("imgs", imgs).with("firstclass", firstClass)
                                .with("secondclass", secondClass).with("price", price).with("url", url);
                    }
                };
                executeRequest(request, false);
            }
        } else {
            ToastUtil.showUpdatingToast(this, "啊哦，别惜字如金嘛，再说几句~");
        }
    }

    private Response.Listener<BaseModel> submitListener() {
        return new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel model) {
                // Dismisses the dialog that submitRelease showed. ret 0 sets result 0x666 and
                // clears the fields so that onDestroy stores no draft from them. The server
                // message is shown in either case.
                loadingDialog.dismiss();
                if (model.getRet() == 0) {
                    setResult(0x666);
                    //reset fields
                    contentEdit.setText("");
                    typeText.setText("");
                    priceEdit.setText("");
                    linkEdit.setText("");
                    finish();
                }
                ToastUtil.showUpdatingToast(ReleaseActivity.this, model.getMes());
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // typeRequestCode shows the chosen type's name. Under request code 546, results 0x444 and
        // 0x555 replace imgPaths from "imgs" and rebuild the grid, while 0x333 only records the
        // code.
        switch (requestCode) {
            case typeRequestCode:
                if (data != null) {
                    selectedType = (TyPeNetParentModel) data
                            .getSerializableExtra("type_chose");
                    if (selectedType != null) {
                        typeText.setText(selectedType.getName());
                    }
                }
                break;
            case 546:
                if (resultCode == 0x333) {
                    imgResultCode = 0x333;
                } else if (resultCode == 0x444) {
                    imgResultCode = 0x444;
                    imgPaths = data.getStringArrayListExtra("imgs");
                    buildImageItems();
                    // buildImageItems made a new adapter, so it has to be set on the grid again.
                    imgGrid.setAdapter(imgAdapter);
                } else if (resultCode == 0x555) {
                    imgResultCode = 0x555;
                    imgPaths = data.getStringArrayListExtra("imgs");
                    buildImageItems();
                    imgGrid.setAdapter(imgAdapter);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(546);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        // The back key opens the exit dialog instead of finishing at once; other keys go to the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 异步上传图片
     */
    public class ImageUploadTask extends CustomAsyncTask<Void, Void, String> {
        /**
         * savePath here is only an initial value; the constructor overwrites it through
         * generateSavePath.
         */
        String bucketName = "YOUR_UPYUN_BUCKET";
        /**
         * The channel is read when the task is created, so a task needs the channel set by then to
         * sign its upload.
         */
        String uploadSecret = AppInitializer.channel;
        String savePath = "/test70.png";
        private String imgPath;
        private int position;
        private String uploadHost = "http://images.shop.example";
        private String uploadedUrl = null;

        /**
         * Marks the path as uploading on the calling thread before any background work, which
         * stops uploadNewImages from queuing the same path twice.
         */
        public ImageUploadTask(String imgPath, int position) {
            this.imgPath = imgPath;
            this.position = position;
            uploadingPaths.add(imgPath);
            generateSavePath();
        }

        private void generateSavePath() {
            Date now = new Date();
            long time = now.getTime();
            long seconds = time / 1000;
            Random random = new Random();
            Long rand = random.nextLong();
            String imei = AppInitializer.getImei();
            String randLong = "" + Math.abs(random.nextLong());
            // The name under /shaidan/ joins the current milliseconds, then characters 6 to 12 of
            // the IMEI (or a random number when the IMEI is empty), then the absolute value of
            // another random long, then ".jpg". A non-empty IMEI therefore needs at least 13
            // characters.
            this.savePath = "/shaidan/" + time + (!TextUtils.isEmpty(imei) ? imei.substring(6, 13) : randLong) + Math.abs(rand) + ".jpg";
        }

        @Override
        protected String doInBackground(Void... arg0) {
            File localFile = new File(imgPath);
            com.upyun.block.api.b.a completeListener = null;
            try {
                // Progress callback that only prints the transferred and total counts.
                d listener = new d() {
                    @Override
                    public void a(long l, long l2) {
                        System.out.println("trans:" + l + "; total:" + l2);
                    }
                };

                completeListener = new com.upyun.block.api.b.a() {

                    @Override
                    public void a(boolean success, final String url, String body) {
                        // The uploader may answer on its own thread; the shared lists and the grid
                        // are changed on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A callback for a path no longer in uploadingPaths is dropped, so
                                // each started upload changes the shared state only once.
                                if (!uploadingPaths.contains(imgPath)) return;
                                uploadingPaths.remove(imgPath);

                                if (url != null) {//success
                                    uploadedPaths.add(imgPath);
                                    // The stored URL is the upload host plus savePath; the url
                                    // passed to the callback only decides between success and
                                    // failure.
                                    uploadedUrls.put(imgPath, uploadHost + savePath);
                                    imgItems.get(position).setUploadState(ReleaseImgItemModel.UPLOAD_STATE_SUCCESS);

                                } else {
                                    imgItems.get(position).setUploadState(ReleaseImgItemModel.UPLOAD_STATE_FAIL);
                                }
                                imgAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                // An uploader is made for the bucket and given two settings of 60. It builds a map
                // from the file and savePath, and two strings are derived from that map (the
                // second also from uploadSecret). These strings go with the file and both
                // listeners into the upload call.
                com.upyun.block.api.c.c uploader = com.upyun.block.api.c.c.a(bucketName);
                uploader.a(60);
                uploader.b(60);
                Map<String, Object> map = uploader.a(localFile, this.savePath);
                String policy = com.upyun.block.api.d.b.a(map);
                String sign = com.upyun.block.api.d.b.a(map, uploadSecret);
                uploader.a(policy, sign, localFile, listener, completeListener);
            } catch (Exception e) {
                e.printStackTrace();
                // Signing or starting the upload failed: the tile shows it as a failed upload.
                completeListener.a(false, null, e.getMessage());
            }
            // uploadedUrl is never assigned in this class, so the task result is null; outcomes
            // reach the screen only through the completion callback.
            return uploadedUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

}
