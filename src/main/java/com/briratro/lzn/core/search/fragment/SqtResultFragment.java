/*
 * Result page of the coupon search: it shows the searched keyword in a search box that cannot be
 * edited here and hosts SqtResultListFragment in the container_fragment slot. onCreate takes the
 * keyword from the arguments or, after recreation, from the state that onSaveInstanceState wrote.
 * onCreateView adds the child list for that keyword, and onViewCreated wires the clicks. Tapping
 * the box asks SqtSearchActivity to show the history page, while setKey lets the host push a new
 * keyword into both the box and the child list.
 */
package com.briratro.lzn.core.search.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.core.search.SqtSearchActivity;
import com.briratro.lzn.core.select.ui.CleanableEditText;

/**
 * 搜券搜索结果页
 *
 */
public class SqtResultFragment extends BaseFragment implements View.OnClickListener {

    private ImageView leftButton;

    private TextView rightButton;

    private String keyword;

    private CleanableEditText searchEdit;

    private FrameLayout container;

    private SqtResultListFragment listFragment;

    public static SqtResultFragment newInstance(String keyword) {
        // The keyword goes under "key", the same name onSaveInstanceState uses, so onCreate reads
        // one name on both paths.
        Bundle args = new Bundle();
        args.putString("key", keyword);
        SqtResultFragment fragment = new SqtResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        // The box is filled only for a non-empty keyword.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
        }

        // The box is made non-focusable so that a tap does not start editing but reaches onClick,
        // which switches to the history page.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(this);

        rightButton.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        leftButton = (ImageView) rootView.findViewById(R.id.title_left);
        rightButton = (TextView) rootView.findViewById(R.id.title_right_tv);
        searchEdit = (CleanableEditText) rootView.findViewById(R.id.search_et);
        container = (FrameLayout) rootView.findViewById(R.id.container_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindListeners();
    }

    private void finishActivity() {
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved bundle wins over the arguments, so a keyword changed by setKey
        // is kept.
        Bundle intent = (savedInstanceState == null)
                ? getArguments() : savedInstanceState;
        keyword = intent.getString("key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_sqt_result, vg, false);
        bindViews(rootView);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The child list is built from the current keyword each time the view is created. It is
        // placed with replace, tagged with its class name, so it takes the place of any earlier
        // list in the container.
        listFragment = SqtResultListFragment.newInstance(keyword);
        fragmentTransaction.replace(R.id.container_fragment, listFragment,
                SqtResultListFragment.class.getSimpleName());
        fragmentTransaction.commit();

        return rootView;
    }

    public void setKey(String key) {
        this.keyword = key;
        // Before onCreateView has made listFragment, only the field changes, and onCreateView
        // later builds the list from it. After that, the box text and the child list both get the
        // new key.
        if (listFragment != null) {
            searchEdit.setText(keyword);
            listFragment.setKey(keyword);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key", keyword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_left:
                finishActivity();
                break;

            case R.id.title_right_tv:
                // The right button sends the unchanged keyword through setKey, which sets the box
                // again and hands the same key to the list.
                setKey(keyword);
                break;

            case R.id.search_et:
                FragmentActivity activity = getActivity();
                // Only a SqtSearchActivity host can switch to history; under any other host the
                // tap does nothing.
                if (activity instanceof SqtSearchActivity) {
                    ((SqtSearchActivity) activity).showHistory();
                }

                break;
            default:
                break;
        }

    }
}
