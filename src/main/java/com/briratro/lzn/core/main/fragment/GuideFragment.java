/*
 * Shows one image from a drawable resource id passed as an argument by newInstance, and passes
 * taps on it to a listener the host may set.
 */
package com.briratro.lzn.core.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briratro.lzn.R;
import com.briratro.lzn.base.BaseFragment;

public class GuideFragment extends BaseFragment {

	private View.OnClickListener clickListener;
	
	/**
	 * The image id travels under the "drawableId" argument, which onCreateView reads, so instances
	 * need to come from here.
	 */
	public static GuideFragment newInstance(int resId) {
		GuideFragment guideFragment = new GuideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("drawableId", resId);
		guideFragment.setArguments(bundle);
		return guideFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, container, false);

		ImageView imageView  = (ImageView) view.findViewById(R.id.image);
		imageView.setImageResource(this.getArguments().getInt("drawableId"));
		imageView.setOnClickListener(innerClickListener);
		return view;
	}
	
	public void setOnClickListenerInner(View.OnClickListener clickListener){
		this.clickListener = clickListener;
	}
	
	/**
	 * The field is read at tap time, so the host may set or replace the listener after the view
	 * exists; with none set, taps are ignored.
	 */
	private View.OnClickListener innerClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			if(GuideFragment.this.clickListener!=null){
				GuideFragment.this.clickListener.onClick(v);
			}
		}
	};
}
