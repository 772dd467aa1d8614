/*
 * Lets the user pick a category from a two-level list loaded from the server, then hands the
 * chosen parent category back to the caller. onCreate sets the layout and then runs four steps in
 * order: read the incoming "type_chose" extra, look up the views, set the titles and start
 * loading, then attach the click handlers. selectedType is shared by the group-click handler, the
 * commit button and a background selection watcher. The watcher is rebuilt on every resume and
 * asked to stop on every pause.
 */
package com.briratro.lzn.core.display;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragActivity;
import com.briratro.lzn.base.BaseTask;
import com.briratro.lzn.util.ToastUtil;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.display.adapter.TypeChoseAdapter;
import com.briratro.lzn.core.display.model.TyPeNetParentModel;
import com.briratro.lzn.core.login.LoginButtonThread;
import com.briratro.lzn.core.login.LoginStatusProvider;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.volley.GsonTypeRequest;

import java.util.List;

/**
 * 分享晒单选择标签页面
 */
public class TypeChoseActivity extends BaseFragActivity {

    /** 包含所有要展示的标签，每个标签下面还包含所有自己的二级目录 */
    private List<TyPeNetParentModel> typeList;

    /**
     * initialType is the category passed in by the caller. selectedType starts as the same object
     * and is replaced whenever a group is tapped; the commit button returns it.
     */
    private TyPeNetParentModel initialType;
    private TyPeNetParentModel selectedType;

    /** 返回 */
    private TextView leftTitle;

    /** 标题 */
    private TextView middleTitle;

    /** 占位 */
    private TextView rightTitle;

    /** 标签兰总视图 */
    private ExpandableListView listView;

    /** 标签列表适配器 */
    private TypeChoseAdapter adapter;

    /** 提交按钮 */
    private TextView commitButton;

    /**
     * Created in onResume and stopped in onPause, so it exists only between those two calls.
     */
    private LoginButtonThread selectionWatcher;

    /**
     * Read by the selection watcher through its provider rather than by this class directly.
     */
    private boolean hasSelection() {
        return selectedType != null;
    }

    // 加载标签数据
    private void loadTypes() {
        // The TypeToken subclass captures the full nested generic type, so Gson can build the
        // wrapped list of parent models from the JSON.
        GsonTypeRequest<BaseModel<List<TyPeNetParentModel>>> request
                = new GsonTypeRequest<BaseModel<List<TyPeNetParentModel>>>(

                Request.Method.GET,
                UrlConfig.GET_SHAIDAN_CLASS,
                new TypeToken<BaseModel<List<TyPeNetParentModel>>>() {
                }.getType(),
                createTypesListener(),
                createDefaultErrorListener()
        ) {
        };
        executeRequest(request, true);
    }

    /**
     * Builds the listener that handles the category response from loadTypes.
     */
    private Response.Listener<BaseModel<List<TyPeNetParentModel>>> createTypesListener() {
        return new Response.Listener<BaseModel<List<TyPeNetParentModel>>>() {

            @Override
            public void onResponse(
                    BaseModel<List<TyPeNetParentModel>> result) {

                // Hides the loading dialog shown in initListener before either branch runs, so it
                // is dismissed on failure too.
                loadingDialog.dismissLoading();

                int ret = result.getRet();

                // Only ret 0 fills the list; any other value shows the server's message and leaves
                // the existing adapter untouched.
                switch (ret) {
                    case 0:

                        typeList = result.getData();

                        int selectedPos = -1;

                        // Puts the caller's object in place of the server entry with the same id.
                        // For example, if the passed type has the id of the entry at index 2,
                        // index 2 now holds initialType and group 2 is expanded. Because
                        // selectedType is that same object, the adapter and the commit button
                        // refer to one instance.
                        if (initialType != null) {
                            for (int i = 0; i < typeList.size(); i++) {
                                if (typeList.get(i).getId() == initialType.getId()) {
                                    typeList.remove(typeList.get(i));
                                    typeList.add(i, initialType);
                                    selectedPos = i;
                                    break;
                                }
                            }
                        }

                        // A new adapter is built on each successful response, replacing any
                        // earlier one.
                        adapter = new TypeChoseAdapter(TypeChoseActivity.this,
                                typeList, listView);
                        listView.setAdapter(adapter);

                        // Expanding here also fires the group-expand listener, which collapses
                        // every other group.
                        if (selectedPos != -1) {
                            listView.expandGroup(selectedPos);
                        }

                        break;
                    default:
                        String mes = result.getMes();
                        ToastUtil.showUpdatingToast(TypeChoseActivity.this, mes);
                }
            }
        };
    }

    @Override
    protected void initView() {
        Intent initialIntent = getIntent();
        // Null when the caller sent no extra; commit then stays blocked until a group is tapped.
        initialType = (TyPeNetParentModel) initialIntent.getSerializableExtra("type_chose");
        selectedType = initialType;
    }

    @Override
    protected void initData() {
        // Must run before initListener and initState, which use these views.
        leftTitle = (TextView) findViewById(R.id.title_left);
        middleTitle = (TextView) findViewById(R.id.title_middle);
        rightTitle = (TextView) findViewById(R.id.title_right);
        listView = (ExpandableListView) findViewById(R.id.expandablelistview);
        commitButton = (TextView) findViewById(R.id.commit_tv);
    }

    @Override
    protected void initListener() {

        middleTitle.setText("选择分类");
        rightTitle.setVisibility(View.GONE);

        /** 关闭GroupIndicator */
        listView.setGroupIndicator(null);

        runAfterLogin(new BaseTask() {

            @Override
            public void doWork() {
                loadTypes();
            }
        });

        // The dialog is shown before the direct load, so the response listener has a dialog to
        // dismiss.
        loadingDialog.showLoading();
        loadTypes();
    }

    @Override
    protected void initState() {
        leftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedType == null) {
                    ToastUtil.showUpdatingToast(TypeChoseActivity.this, "请选择分类");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("type_chose", selectedType);
                // Result code 273 carries the choice back under the same "type_chose" key that
                // initView reads.
                setResult(273, intent);
                finish();
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView,
                                        View view, int groupPosition, long id) {
                if (adapter != null) {
                    // Every group tap sets selectedType; the adapter is only told to select the
                    // group if it is not already flagged as selected.
                    selectedType = adapter.getParent(groupPosition);
                    if (!selectedType.isSelected()) {
                        adapter.selectGroup(groupPosition);
                    }
                }
                return false;// 返回false ,默认展开，为true时不展开
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView,
                                        View view, int groupPosition, int childPosition, long id) {
                if (adapter != null) {
                    // Child taps only update the adapter; selectedType stays the parent group, so
                    // commit returns the parent object.
                    adapter.selectChild(groupPosition, childPosition);
                }
                return false;
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // 自动关闭 其他 展开的列表
                int count = listView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });
    }

    protected void startInputWatcher() {
        // The provider's isLoggedIn reports whether a category is chosen; it is not a login check
        // here.
        selectionWatcher = new LoginButtonThread(commitButton, new LoginStatusProvider() {
            @Override
            public boolean isLoggedIn() {
                return hasSelection();
            }
        });

        selectionWatcher.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_chose);
        initView();
        initData();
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
        // onResume always runs before onPause, so the watcher set there is present when it is
        // stopped here.
        selectionWatcher.requestStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The old watcher was already asked to stop in onPause; a fresh one is started for this
        // resume.
        selectionWatcher = null;
        startInputWatcher();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
