/*
 * A compound view pairing a password input with an eye icon that toggles masking. The two-argument
 * constructor, which layout inflation calls, inflates the child layout, applies the hint and
 * maximum length from the doubleRight attributes and wires the toggle. The other two constructors
 * only load the eye icons and look up no children. Callers read the entered value through getText.
 */
package com.briratro.lzn.core.login.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.select.ui.CleanableEditText;

public class DoubleRightView extends FrameLayout {
	private Context context;
	private CleanableEditText passwordInput;
	/**
	 * Starts true, so the first tap on the icon reveals the text.
	 */
	private boolean passwordHidden = true;
	private ImageView toggleView;

	private Drawable eyeOpenIcon, eyeClosedIcon;

	public DoubleRightView(Context context) {
		super(context);
		this.context = context;

		eyeOpenIcon = this.getResources().getDrawable(R.drawable.login_eye_s);
		eyeClosedIcon = this.getResources().getDrawable(R.drawable.login_eye_n);
	}

	public DoubleRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		eyeOpenIcon = this.getResources().getDrawable(R.drawable.login_eye_s);
		eyeClosedIcon = this.getResources().getDrawable(R.drawable.login_eye_n);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.double_right_view, this);

		// Index 0 is the hint text and index 1 the maximum length. Without the length attribute
		// the filter caps input at 20 characters.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.doubleRight);

		CharSequence text = a.getText(0);
		int length = a.getInt(1, 20);
		a.recycle();

		toggleView = (ImageView) this.findViewById(R.id.double_right);
		passwordInput = (CleanableEditText) this.findViewById(R.id.double_passwd);

		passwordInput.setHint(text);
		// setFilters replaces any filters the child layout set with this single length limit.
		passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
		toggleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordHidden) {
					// 显示密码
					passwordHidden = false;
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// Moves the cursor back to the end after the transformation is swapped, so
					// typing continues after the last character.
					passwordInput.setSelection(passwordInput.length());

					// The open-eye icon marks visible text and the closed-eye icon marks masked
					// text.
					toggleView.setImageDrawable(eyeOpenIcon);
				} else {
					// 隐藏密码
					passwordHidden = true;
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordInput.setSelection(passwordInput.length());

					toggleView.setImageDrawable(eyeClosedIcon);
				}
			}
		});

		this.addWatcher(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() >= 6) {
					s.toString().length();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	private void addWatcher(TextWatcher watcher) {
		passwordInput.addTextChangedListener(watcher);
	}

	/**
	 * Returns the inner input's current text; that input is only looked up by the two-argument
	 * constructor.
	 */
	public CharSequence getText() {
		return passwordInput.getText();
	}

	public DoubleRightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		eyeOpenIcon = this.getResources().getDrawable(R.drawable.login_eye_s);
		eyeClosedIcon = this.getResources().getDrawable(R.drawable.login_eye_n);
	}
}
