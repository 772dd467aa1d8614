/*
 * Activity that hosts one fragment chosen at launch. createIntent puts the fragment's class name
 * and optional arguments into the intent, and onCreate builds that fragment by reflection and adds
 * it to the container. On recreation the fragment manager restores the existing fragment instead.
 */
package com.briratro.lzn.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.briratro.lzn.R;

public class SingleFragmentActivity extends SimpleFragActivity {

	public static void start(Context context,
			Class<? extends Fragment> fragment, Bundle args) {
		context.startActivity(createIntent(context, fragment, args));
	}

	public static Intent createIntent(Context context,
			Class<? extends Fragment> fragment, Bundle args) {
		Intent intent = new Intent(context, SingleFragmentActivity.class);
		Bundle extras = new Bundle();
		// The class travels by name, so it needs a public no-argument constructor for onCreate to
		// build it.
		extras.putString("fragmentClass", fragment.getName());
		if (args != null)
			extras.putBundle("fragmentExtras", args);
		intent.putExtras(extras);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_single_fragment);

		// Don't create the fragment again if not necessary
		if (savedInstanceState != null)
			return;

		Bundle props = this.getIntent().getExtras();

		String fragmentClassName = props.getString("fragmentClass");

		Fragment fragment = null;

		// Any failure, such as a missing class or one that cannot be instantiated, is only logged
		// and leaves the activity without a fragment.
		try {
			Class<?> fragmentClass = Class.forName(fragmentClassName);
			fragment = (Fragment) fragmentClass.newInstance();
			Bundle fragmentExtras = props.getBundle("fragmentExtras");
			if (fragmentExtras != null)
				fragment.setArguments(fragmentExtras);

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			// Tagged with its class name, so it can later be found with findFragmentByTag.
			fragmentTransaction.add(R.id.container_fragment, fragment, fragment
					.getClass().getName());
			fragmentTransaction.commit();
		}
	}

}
