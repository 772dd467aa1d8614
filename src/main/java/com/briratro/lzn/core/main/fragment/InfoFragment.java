/*
 * Builds the "me" tab: a header with head image, name, level and points, and rows that open
 * personal screens. Rows wrapped in LoginClick go through LoginChecker and open only once the user
 * is logged in. The header opens settings or login directly, and the coupon, coupon get, feedback,
 * about and setting rows open without a check. refresh paints the header from the userInfo prefs
 * at once, then asks for the profile, whose answer overwrites name, info, head and the unread
 * count. refresh runs on resume while the tab is visible, when the tab is shown again while
 * resumed, and on sign out.
 */
package com.briratro.lzn.core.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;
import com.briratro.lzn.config.LoginState;
import com.briratro.lzn.config.UrlConfig;
import com.briratro.lzn.core.buylist.BuyActivity;
import com.briratro.lzn.core.coupon.CouponGetActivity;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.login.LoginCallback;
import com.briratro.lzn.core.login.LoginChecker;
import com.briratro.lzn.core.main.model.ProfileModel;
import com.briratro.lzn.core.main.ui.CircleImageView;
import com.briratro.lzn.core.model.BaseModel;
import com.briratro.lzn.core.personInfo.activity.AboutActivity;
import com.briratro.lzn.core.personInfo.activity.CouponActivity;
import com.briratro.lzn.core.personInfo.activity.FeedbackActivity;
import com.briratro.lzn.core.personInfo.activity.MessageCenterActivity;
import com.briratro.lzn.core.personInfo.activity.MyCollectionActivity;
import com.briratro.lzn.core.personInfo.activity.MyCouponActivity;
import com.briratro.lzn.core.personInfo.activity.MyPublishActivity;
import com.briratro.lzn.core.personInfo.activity.PublishActivity;
import com.briratro.lzn.core.personInfo.activity.SettingActivity;
import com.briratro.lzn.core.personInfo.callback.SignOutCallback;
import com.briratro.lzn.core.personInfo.ui.MeView;
import com.briratro.lzn.core.sign.ui.SignFragment;
import com.briratro.lzn.util.PrefsHelper;
import com.briratro.lzn.volley.GsonTypeRequest;
import com.briratro.lzn.volley.VolleyManager;

/**
 * The "me" tab: the user's head, name, level and points (from the profile when logged in, a login
 * entry otherwise), and the rows that open the personal screens. Screens that need an account ask
 * for login first. The header is refreshed whenever the tab comes back into view.
 */
public class InfoFragment extends BaseFragment implements SignOutCallback {

	/**
	 * Set in onCreateView and null until the view exists, which signOut checks through headImage.
	 */
	private CircleImageView headImage;
	private TextView nameText, infoText, loginText;
	private MeView messageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up once here and kept for refresh and the listeners.
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		headImage = (CircleImageView) view.findViewById(R.id.head_iv);
		nameText = (TextView) view.findViewById(R.id.name_tv);
		infoText = (TextView) view.findViewById(R.id.info_tv);
		loginText = (TextView) view.findViewById(R.id.login_tv);
		messageView = (MeView) view.findViewById(R.id.message_mv);
		bindListeners(view);
		return view;
	}

	private void bindListeners(View view) {
		// Checks login state itself rather than through LoginClick: when logged in it opens
		// settings, otherwise the login screen.
		view.findViewById(R.id.info_header_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginState.isLoggedIn(getCustomActivity())) {
					SettingActivity.start(getCustomActivity());
				} else {
					startActivity(new Intent(getCustomActivity(), LoginActivity.class));
				}
			}
		});
		view.findViewById(R.id.sign_mv).setOnClickListener(new LoginClick() {
			@Override
			void open() {
				SignFragment.attachToActivity(getCustomActivity());
			}
		});
		messageView.setOnClickListener(new LoginClick() {
			@Override
			void open() {
				MessageCenterActivity.start(getCustomActivity());
			}
		});
		view.findViewById(R.id.collection_mv).setOnClickListener(new LoginClick() {
			@Override
			void open() {
				MyCollectionActivity.start(getCustomActivity());
			}
		});
		view.findViewById(R.id.my_coupon_mv).setOnClickListener(new LoginClick() {
			@Override
			void open() {
				startActivity(new Intent(getCustomActivity(), MyCouponActivity.class));
			}
		});
		view.findViewById(R.id.coupon_mv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getCustomActivity(), CouponActivity.class));
			}
		});
		view.findViewById(R.id.coupon_get_mv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getCustomActivity(), CouponGetActivity.class));
			}
		});
		view.findViewById(R.id.buy_mv).setOnClickListener(new LoginClick() {
			@Override
			void open() {
				startActivity(new Intent(getCustomActivity(), BuyActivity.class));
			}
		});
		view.findViewById(R.id.my_publish_mv).setOnClickListener(new LoginClick() {
			@Override
			void open() {
				MyPublishActivity.launch(getCustomActivity());
			}
		});
		view.findViewById(R.id.publish_mv).setOnClickListener(new LoginClick() {
			@Override
			void open() {
				PublishActivity.launch(getCustomActivity());
			}
		});
		view.findViewById(R.id.feedback_mv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.start(getCustomActivity());
			}
		});
		view.findViewById(R.id.about_mv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.start(getCustomActivity());
			}
		});
		view.findViewById(R.id.setting_mv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.start(getCustomActivity());
			}
		});
	}

	/**
	 * Opens its screen when logged in; otherwise opens the login screen.
	 */
	private abstract class LoginClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// open runs only from the checker's onLoggedIn callback, so subclasses never test
			// login state themselves.
			new LoginChecker(getCustomActivity(), new LoginCallback() {
				@Override
				public void onLoggedIn() {
					open();
				}
			}).requireLogin();
		}

		abstract void open();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden tab is not refreshed on resume; onHiddenChanged covers the moment it is shown.
		if (!isHidden()) {
			refresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Being shown while not resumed is skipped; onResume refreshes later.
		if (!hidden && isResumed()) {
			refresh();
		}
	}

	@Override
	public void signOut() {
		// signOut can arrive before onCreateView, while the views are still null.
		if (headImage != null) {
			refresh();
		}
	}

	/**
	 * Shows the stored name and points at once, then asks for the profile when logged in.
	 */
	private void refresh() {
		// When logged out, both the stored values and the network request are skipped.
		if (!LoginState.isLoggedIn(getCustomActivity())) {
			showLoggedOut();
			return;
		}
		loginText.setVisibility(View.GONE);
		String nickName = PrefsHelper.getStringIn(getCustomActivity(), "nickName", "", "userInfo");
		// An empty stored nickname shows the default name.
		nameText.setText(TextUtils.isEmpty(nickName) ? "好购用户" : nickName);
		String level = PrefsHelper.getStringIn(getCustomActivity(), "level", "", "userInfo");
		String points = PrefsHelper.getStringIn(getCustomActivity(), "points", "", "userInfo");
		// trim drops the gap when a part is empty: level "Lv3" with points "" gives "Lv3", and
		// both empty give "".
		infoText.setText((level + "  " + points).trim());
		loadHead(PrefsHelper.getStringIn(getCustomActivity(), "headUrl", "", "userInfo"));
		// The stored values show at once; the answer replaces them when it arrives.
		requestProfile();
	}

	private void showLoggedOut() {
		// The login hint shows only in this state; refresh hides it when logged in.
		loginText.setVisibility(View.VISIBLE);
		nameText.setText("未登录");
		infoText.setText("登录后可签到、收藏、领券");
		headImage.setImageResource(R.drawable.display_ic_user);
		// Clears any unread count left from the last account.
		messageView.setNum(0);
	}

	private void loadHead(String url) {
		if (TextUtils.isEmpty(url)) {
			// No url means the default icon rather than a request.
			headImage.setImageResource(R.drawable.display_ic_user);
			return;
		}
		// Volley's listener shows the default icon while loading and on error, and the bitmap once
		// it arrives.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImage,
				R.drawable.display_ic_user, R.drawable.display_ic_user);
		VolleyManager.getImageLoader().get(url, listener);
	}

	private void requestProfile() {
		GsonTypeRequest<BaseModel<ProfileModel>> request = new GsonTypeRequest<BaseModel<ProfileModel>>(
				Request.Method.GET, UrlConfig.GET_PROFILE, new TypeToken<BaseModel<ProfileModel>>() {
				}.getType(), profileListener(), errorListener());
		executeRequest(request, false);
	}

	private Response.Listener<BaseModel<ProfileModel>> profileListener() {
		return new Response.Listener<BaseModel<ProfileModel>>() {
			@Override
			public void onResponse(BaseModel<ProfileModel> response) {
				// A failed answer keeps the stored values. isAdded guards against a fragment that
				// is already detached, and the login recheck keeps a late answer from filling the
				// header after sign out.
				if (response == null || response.getRet() != 0 || response.getData() == null
						|| !isAdded() || !LoginState.isLoggedIn(getCustomActivity())) {
					return;
				}
				showProfile(response.getData());
			}
		};
	}

	private void showProfile(ProfileModel profile) {
		// An empty name keeps the stored nickname that is already shown.
		if (!TextUtils.isEmpty(profile.getName())) {
			nameText.setText(profile.getName());
		}
		// Replaces the stored level and points text: grade 3, jifen 120 and lzb 8 give "Lv.3  积分
		// 120 / 金币 8".
		infoText.setText("Lv." + profile.getGrade() + "  积分 " + profile.getJifen() + " / 金币 " + profile.getLzb());
		if (!TextUtils.isEmpty(profile.getPic())) {
			loadHead(profile.getPic());
		}
		// The unread message count badges the message row.
		messageView.setNum(profile.getUnreadNum());
	}
}
