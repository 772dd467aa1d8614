package com.briratro.lzn.core.main.fragment;

import com.briratro.lzn.base.BaseFragment;

/**
 * 描述：清单页面的基类
 */

public class BaseQingdanFragment extends BaseFragment {
}
