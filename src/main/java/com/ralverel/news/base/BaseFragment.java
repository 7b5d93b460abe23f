/*
 * Base fragment that keeps its host activity in mContext once attached; mContext is null before
 * onAttach.
 */
package com.ralverel.news.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

public class BaseFragment extends Fragment {
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
}
