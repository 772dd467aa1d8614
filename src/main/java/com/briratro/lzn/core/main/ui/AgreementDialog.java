package com.briratro.lzn.core.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.html.BlankHtmlActivity;

/**
 * The user agreement shown on the first start. It cannot be cancelled: the user taps tv_no
 * (leave) or tv_yes (agree), and both go to the listener set with setOnClickListener. The two
 * titles in the text open the agreement and the privacy policy pages.
 */
public class AgreementDialog extends Dialog {

	private TextView noView;
	private TextView yesView;

	public AgreementDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_agreement);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		TextView contentView = (TextView) findViewById(R.id.tv_content);
		contentView.setText(createContent(context));
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		noView = (TextView) findViewById(R.id.tv_no);
		yesView = (TextView) findViewById(R.id.tv_yes);
	}

	private CharSequence createContent(final Context context) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		text.append("欢迎使用好购！我们非常重视您的个人信息和隐私保护。在您使用前，请仔细阅读");
		appendLink(text, context, "《用户协议》", "http://h5.shop.example/help/xieyi");
		text.append("和");
		appendLink(text, context, "《隐私政策》", "http://h5.shop.example/help/xieyi2");
		text.append("。\n\n为向您推荐优惠信息、提供登录、收藏、评论、分享和推送等服务，我们会在您同意后使用设备信息、网络状态和存储权限。"
				+ "您可以在设置中管理推送和清除缓存。\n\n点击“同意”即表示您已阅读并同意上述协议。");
		return text;
	}

	private void appendLink(SpannableStringBuilder text, final Context context, String title, final String url) {
		int start = text.length();
		text.append(title);
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				BlankHtmlActivity.launch(context, url);
			}
		}, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		noView.setOnClickListener(listener);
		yesView.setOnClickListener(listener);
	}
}
