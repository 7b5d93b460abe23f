/*
 * Base activity that sets mContext to itself in onCreate, so subclasses can use it as their
 * Context from then on.
 */
package com.ralverel.news.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class BaseActivity extends Activity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
}
