/*
 * Lets the user fill in a title, price, category and written reason for a product whose vote link,
 * CPS link, title, price and image arrive as Intent extras, then posts everything to the publish
 * endpoint. onCreate first binds views, then reads the extras and starts fetching the category
 * list, then pre-fills the form, and last wires the listeners; each step relies on the one before
 * it. Picking a category sets typeId and typeName, which validation and the POST read. The caller
 * gets RESULT_CANCELED when the user leaves, and RESULT_OK about a second after the server accepts
 * the post.
 */
package com.briratro.lzn.core.personInfo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.model.BaseListModel;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.personInfo.model.PublishTypeModel;
import com.briratro.lzn.core.personInfo.ui.PublishTypeDialog;
import com.briratro.lzn.ui.PromptDialog;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.volley.ApiParams;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.List;
import java.util.Map;

/**
 * 提交商品信息
 *
 */
public class PublishInfoActivity extends BaseFragActivity {
    /**
     * Values sent in the publish request; title, price and content are overwritten from the edit
     * texts on every validation, so what the user typed replaces the extras.
     */
    private String voteUrl, cpsUrl, title, price, imageUrl, typeName, content;
    /**
     * -1 means no category has been picked yet; validation rejects it until the picker sets a real
     * id.
     */
    private int typeId = -1;
    /**
     * Null until the category request returns ret 0; the picker is handed whatever this holds at
     * the moment it opens.
     */
    private List<PublishTypeModel> types;
    /**
     * showTrial decides whether the expedite checkbox is shown at all; trial mirrors its checked
     * state, starts false and is sent as "true" or "false".
     */
    private boolean showTrial,trial;
    private PublishTypeModel selectedType;
    /**
     * 左边标题
     */
    private TextView titleLeft;
    /**
     * 右边标题
     */
    private TextView titleRight;
    /**
     * 中间标题
     */
    private TextView titleMiddle;
    /**
     * 标题
     */
    private EditText titleEt;
    /**
     * 价格
     */
    private EditText priceEt;
    /**
     * 类型选择
     */
    private RelativeLayout typeLayout;
    /**
     * 类型
     */
    private TextView typeTv;
    /**
     * 内容
     */
    private EditText contentEt;
    /**
     * 加急
     */
    private CheckBox expediteCb;
    /**
     * 启动该页面
     * */
    public static void startPublishInfo(PublishActivity activity, String
            voteUrl, String cpsUrl, String title, String price, String imageUrl,boolean showTrial) {
        // These extra keys must match the ones initView reads back; request code 2 comes back to
        // the calling activity together with the result.
        Intent intent = new Intent(activity, PublishInfoActivity.class);
        intent.putExtra("voteurl", voteUrl);
        intent.putExtra("cpsurl", cpsUrl);
        intent.putExtra("title", title);
        intent.putExtra("price", price);
        intent.putExtra("img",imageUrl);
        intent.putExtra("showtrial",showTrial);
        activity.startActivityForResult(intent,2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_info);
        // initData binds the views and initView reads the extras, so initListener can fill title
        // and price and initState can attach listeners; reordering these calls would reach null
        // views or empty fields.
        initData();
        initView();
        initListener();
        initState();
    }

    @Override
    protected void initView() {
        // A missing extra comes back null, and TextUtils.isEmpty treats null as empty in both the
        // pre-fill and the voteUrl check.
        voteUrl = getIntent().getStringExtra("voteurl");
        cpsUrl = getIntent().getStringExtra("cpsurl");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        imageUrl = getIntent().getStringExtra("img");
        showTrial = getIntent().getBooleanExtra("showtrial",false);
        // The reply fills types asynchronously; nothing here waits for it.
        requestProductTypes();
    }

    @Override
    protected void initData() {
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleMiddle = (TextView) findViewById(R.id.title_middle);
        titleEt = (EditText) findViewById(R.id.title_et);
        priceEt = (EditText) findViewById(R.id.price_et);
        typeLayout = (RelativeLayout) findViewById(R.id.type_layout);
        typeTv = (TextView) findViewById(R.id.type_tv);
        contentEt = (EditText) findViewById(R.id.content_et);
        expediteCb = (CheckBox) findViewById(R.id.expedite_cb);
    }

    @Override
    protected void initListener() {
        titleLeft.setText(getString(R.string.back));
        titleRight.setText(getString(R.string.publish_coomit));
        titleMiddle.setText(getString(R.string.publish_info));
        // Only non-empty values are pre-filled; otherwise the field is left untouched.
        if (!TextUtils.isEmpty(title)) titleEt.setText(title);
        if (!TextUtils.isEmpty(price)) priceEt.setText(price);
        applyTrialHint(expediteCb);
        expediteCb.setVisibility(showTrial?View.VISIBLE:View.GONE);
    }

    /**
     * 设置试审文字样式
     * */
    private void applyTrialHint(CheckBox checkBox) {
        SpannableString span = new SpannableString("手慢无，求速审（每天仅限使用2次）");
        // The text has 17 characters, so indices 7 (inclusive) to 17 (exclusive) cover the whole
        // bracketed daily-limit note, which is drawn in opaque red (245, 78, 84).
        span.setSpan(new ForegroundColorSpan(Color.argb(255,245,78,84)), 7, 17 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBox.setText(span);
    }

    @Override
    protected void initState() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the reason text decides whether to confirm; a typed title or price alone
                // does not open the exit dialog.
                content = contentEt.getText().toString().trim();
                if (content.length()>0){
                    showExitDialog();
                }else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation also refreshes title, price and content, which getParams then sends;
                // on success the publish listener dismisses the loading dialog.
                if (validateInput()){
                    loadingDialog.setMessage("提交中...");
                    showLoading();
                    requestPublish();
                }
            }
        });
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePicker();
            }
        });
        expediteCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                trial = isChecked;
            }
        });
    }

    /**
     * 展示分类选择窗口
     * */
    private void showTypePicker() {
        final PublishTypeDialog typeDialog = new PublishTypeDialog(this,types);
        typeDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into the same types list the dialog was built from.
                selectedType = types.get(position);
                typeTv.setText(selectedType.getTypename());
                typeId = selectedType.getTypeid();
                typeName = selectedType.getTypename();
                typeDialog.dismiss();
            }
        });
        typeDialog.show();
    }

    /**
     * 验证输入信息{@link #title, #price, #typeId, #content}
     * */
    private boolean validateInput() {
        // Checks run in the order title, category, reason, reason length, vote link, and the first
        // failure shows its toast and stops; for example a title, a category and the 3-character
        // reason "abc" fail at the length check.
        title = titleEt.getText().toString().trim();
        price = priceEt.getText().toString().trim();
        content = contentEt.getText().toString().trim();
        if (TextUtils.isEmpty(title)){
            ToastUtil.showUpdatingToast(this,"给爆料取个标题吧~");
            return false;
        }
        if(typeId == -1){
            ToastUtil.showUpdatingToast(this,"选个分类吧~");
            return false;
        }
        if (TextUtils.isEmpty(content)){
            ToastUtil.showUpdatingToast(this,"写点理由让喵友更了解爆料商品");
            return false;
        }
        // The trimmed reason must have at least 15 characters; a 14-character reason gets the same
        // prompt as an empty one.
        if (content.length()<15){
            ToastUtil.showUpdatingToast(this,"写点理由让喵友更了解爆料商品");
            return false;
        }
        // voteUrl comes only from the launching Intent, so this fails when the caller passed no
        // link.
        if (TextUtils.isEmpty(voteUrl)){
            ToastUtil.showUpdatingToast(this,"数据异常!");
            return false;
        }
        return true;
    }

    protected void requestPublish() {
        // getParams runs later, when Volley builds the POST body, so it sends whatever the fields
        // hold at that moment.
        content = contentEt.getText().toString().trim();
        executeRequest(new GsonTypeRequest<BaseModel<String>>(Request.Method.POST, UrlConfig
                .POST_PUT_PRODUCT, new TypeToken<BaseModel<String>>() {
        }.getType(), createPublishListener(), createDefaultErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                // typeId and trial are sent as strings, for example "12" and "false".
                return new ApiParams().with("voteurl", voteUrl)
                        .with("cpsurl", cpsUrl).with("title", title).with("content", content)
                        .with("price", price).with("img", imageUrl).with("typeid","" + typeId)
                        .with("", typeName).with("trial", "" + trial);
            }
        }, false);
    }
    private Response.Listener<BaseModel<String>> createPublishListener() {
        return new Response.Listener<BaseModel<String>>() {
            public void handleResult(BaseModel<String> model) {
                // The server's message is shown whatever ret is; only ret 0 counts as success.
                ToastUtil.showUpdatingToast(PublishInfoActivity.this,model.getMes());
                dismissLoading();
                if (model.getRet()==0){
                    // On success the result is set and the screen closes 1000 ms later, so the
                    // toast appears first.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK, null);
                            finish();
                        }
                    },1000);
                }
            }
            @Override
        public void onResponse(BaseModel<String> stringBaseModel) {
            handleResult(stringBaseModel);
            }

        };
    }

    /**
     * 获取商品类型
     * */
    private void requestProductTypes() {
        executeRequest(new GsonTypeRequest<BaseListModel<PublishTypeModel>>(Request.Method.GET,
                UrlConfig.GET_PRODUCT_TYPE, new TypeToken<BaseListModel<PublishTypeModel>>() {
        }.getType(), createProductTypesListener(), createDefaultErrorListener()) {
        }, false);
    }
    private Response.Listener<BaseListModel<PublishTypeModel>> createProductTypesListener() {
        return new Response.Listener<BaseListModel<PublishTypeModel>>() {
            public void handleResult(BaseListModel<PublishTypeModel> model) {
                // Any other ret leaves types as it was, which is null on the first load.
                if (model.getRet() == 0){
                    types = model.getData();
                }
            }

            @Override
            public void onResponse(BaseListModel<PublishTypeModel> publishTypeModelBaseListModel) {
                handleResult(publishTypeModelBaseListModel);
            }
        };
    }

    /**
     * 展示是否退出对话框
     * */
    private void showExitDialog() {
        final PromptDialog promptDialog = new PromptDialog(this);
        promptDialog.setContentText(R.string.dialog_publishinfo_content);
        promptDialog.setSureText(R.string.dialog_publishinfo_sure);
        promptDialog.setCancelText(R.string.dialog_publishinfo_cancel);
        // Confirming discards the draft and returns RESULT_CANCELED; the cancel button only closes
        // the dialog and keeps the user on the form.
        promptDialog.sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                setResult(RESULT_CANCELED,null);
                finish();
            }
        });
        promptDialog.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        promptDialog.show();
    }
    /**
     * These lifecycle overrides only defer to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
