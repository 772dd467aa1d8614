/*
 * An EditText whose right compound drawable acts as a show/hide password toggle. On a tap release
 * inside that drawable's area it flips hidden and switches between plain and masked
 * transformation. It then reinstalls a key icon on the left and the matching eye icon on the
 * right. Until the first toggle the drawables are those set in the layout.
 */
package com.briratro.lzn.core.login.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.briratro.lzn.R;

public class PasswdView extends EditText {

	/**
	 * Starts true, so the first tap shows the text and the open-eye icon.
	 */
	private boolean hidden = true;

	private Drawable eyeOpenIcon, eyeClosedIcon, keyIcon;

	public PasswdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		eyeOpenIcon = this.getResources().getDrawable(R.drawable.login_eye_s);
		eyeClosedIcon = this.getResources().getDrawable(R.drawable.login_eye_n);
		keyIcon = this.getResources().getDrawable(R.drawable.login_key);
	}

	public PasswdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		eyeOpenIcon = this.getResources().getDrawable(R.drawable.login_eye_s);
		eyeClosedIcon = this.getResources().getDrawable(R.drawable.login_eye_n);
		keyIcon = this.getResources().getDrawable(R.drawable.login_key);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Same hit test as a clear button: x must fall between the text area's right edge and
			// the right padding.
			boolean isEyeIconTouched = (event.getX() > (getWidth() - getTotalPaddingRight()))
					&& (event.getX() < (getWidth() - getPaddingRight()));
			if (isEyeIconTouched) {
				if (hidden) {
					// 显示密码
					hidden = false;
					setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());

					// setCompoundDrawables draws each drawable within its own bounds, and freshly
					// loaded drawables have empty bounds. So each icon is sized to its minimum
					// dimensions first, or it would draw nothing.
					eyeOpenIcon.setBounds(0, 0, eyeOpenIcon.getMinimumWidth(), eyeOpenIcon.getMinimumHeight());
					keyIcon.setBounds(0, 0, keyIcon.getMinimumWidth(), keyIcon.getMinimumHeight());
					this.setCompoundDrawables(keyIcon, null, eyeOpenIcon, null);
				} else {
					// 隐藏密码
					hidden = true;
					setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					eyeClosedIcon.setBounds(0, 0, eyeClosedIcon.getMinimumWidth(), eyeClosedIcon.getMinimumHeight());
					keyIcon.setBounds(0, 0, keyIcon.getMinimumWidth(), keyIcon.getMinimumHeight());
					this.setCompoundDrawables(keyIcon, null, eyeClosedIcon, null);
				}
			}
		}

		return super.onTouchEvent(event);
	}

}
