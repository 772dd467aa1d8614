/*
 * Test screen that shows whether the app uses its online base URL and lets the user switch it. The
 * switch starts from UrlConfig.ONLINE. Flipping it puts the switch back and opens a confirmation
 * dialog, and only the dialog's confirm button calls UrlConfig.changeBaseUrl, through reflection,
 * with the chosen mode. The title bar's left view closes the host activity, and two rows show a
 * version text and the update type from UpdateConfig.
 */
package com.briratro.lzn.test;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.base.SingleFragmentActivity;
import com.briratro.lzn.config.UpdateConfig;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.personInfo.ui.MeView;
import com.briratro.lzn.support.ui.TitleBar;

import java.lang.reflect.InvocationTargetException;

public class ChangeBaseUrlFragment extends BaseFragment {

	private TitleBar titleBar;
	private RelativeLayout layoutOnline;
	private SwitchCompat onlineSwitch;
	private MeView versionView;
	private MeView channelView;

	/**
	 * The title bar attaches this to its right views too, but only the left view's id finishes the
	 * activity; titleBar is set in onViewCreated before this is attached.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == titleBar.getLeftId()) {
				getActivity().finish();
			}
		}
	};

	private void bindViews(View view) {
		layoutOnline = (RelativeLayout) view.findViewById(R.id.layout_online);
		onlineSwitch = (SwitchCompat) view.findViewById(R.id.switch_online);
		versionView = (MeView) view.findViewById(R.id.tv_version);
		channelView = (MeView) view.findViewById(R.id.tv_channel);
	}

	private boolean isOnline() {
		return UrlConfig.ONLINE;
	}

	/**
	 * Opens this fragment inside SingleFragmentActivity with no arguments.
	 */
	public static void attach(Context context) {
		SingleFragmentActivity.start(context, ChangeBaseUrlFragment.class, null);
	}

	private void showConfirmDialog(final boolean online) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确认切换到" + (online ? "线上包" : "本地包"));
		builder.setMessage("确认之后将重启app");
		// A null listener means the negative button only closes the dialog, leaving the setting
		// untouched.
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeBaseUrl(online);
			}
		});
		builder.show();
	}

	/**
	 * calls UrlConfig.changeBaseUrl by reflection
	 */
	private void changeBaseUrl(boolean online) {
		try {
			// Boolean.TYPE and boolean.class both denote primitive boolean, so this looks up
			// changeBaseUrl(boolean, boolean); the null receiver needs the method to be static,
			// and true goes as the second argument.
			UrlConfig.class.getDeclaredMethod("changeBaseUrl", Boolean.TYPE, boolean.class).invoke(null, online, true);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			// Failures are only logged; the user is shown nothing.
			Log.e("test", "NoSuchMethodException: " + e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_url, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar = new TitleBar(view);
		titleBar.setMiddleText("应用内侧");
		titleBar.setLeftText("返回");
		titleBar.setRightTextVisibility(View.GONE);
		titleBar.setOnClickListener(backListener);
		// The state is set before the listener is attached, so this initial value does not open
		// the dialog.
		onlineSwitch.setChecked(isOnline());
		onlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    // reverse new value, waiting user confirm
				buttonView.setChecked(!isChecked);
				showConfirmDialog(isChecked);
			}
		});
		versionView.setRightTv("42");
		versionView.setRightTvVisible(true);
		channelView.setRightTv(UpdateConfig.getUpdateType());
		channelView.setRightTvVisible(true);
	}

}
