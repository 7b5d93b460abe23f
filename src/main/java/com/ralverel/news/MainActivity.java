/*
 * Hosts three tab fragments in one container and swaps them with hide and show, so each fragment
 * keeps its state between switches. onCreate builds all three fragments up front and shows the
 * home one. onClick either switches to a tab's fragment or, when that fragment is already current,
 * asks it to refresh. showFragment is the single place that changes currentFragment and the tab
 * colours, so the two stay in step. Activity results are routed to a fragment by request code, and
 * onDestroy asks the home fragment to persist its cache and scroll position.
 */
package com.ralverel.news;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.fragment.HomeFragment;
import com.ralverel.news.fragment.MeFragment;
import com.ralverel.news.fragment.NewsFragment;
import com.ralverel.news.utils.ChannelManage;
import com.ralverel.news.utils.ToastUtils;
import com.ralverel.news.view.TabTextView;

/**
 * 主界面：首页、排行、我的三个标签，点击已选中的标签刷新该列表
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private TabTextView tab_home, tab_rank, tab_me;
	private HomeFragment homeFragment;
	private NewsFragment newsFragment;
	private MeFragment meFragment;
	/**
	 * Whichever fragment showFragment last displayed. It is null only before the first call in
	 * onCreate, which is why showFragment checks it before hiding.
	 */
	private Fragment currentFragment;
	/**
	 * Uptime in milliseconds of the last back press that showed the exit toast; 0 means there has
	 * been no such press yet.
	 */
	private long exitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tab_home = (TabTextView) findViewById(R.id.tab_home);
		tab_rank = (TabTextView) findViewById(R.id.tab_rank);
		tab_me = (TabTextView) findViewById(R.id.tab_me);
		tab_home.setOnClickListener(this);
		tab_rank.setOnClickListener(this);
		tab_me.setOnClickListener(this);

		// The home fragment is built from the first default channel, so that list must not be
		// empty here or get(0) throws.
		homeFragment = HomeFragment.newInstance(ChannelManage.defaultUserChannels.get(0), true);
		newsFragment = NewsFragment.newInstance(1);
		meFragment = new MeFragment();
		meFragment.setMainActivity(this);
		showFragment(homeFragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			// 再次点击当前标签时刷新列表
			if (currentFragment == homeFragment)
				homeFragment.onRefresh();
			else
				showFragment(homeFragment);
			break;
		case R.id.tab_rank:
			if (currentFragment == newsFragment)
				newsFragment.onRefresh();
			else
				showFragment(newsFragment);
			break;
		// The me tab has no refresh action, so tapping it again while it is current does nothing.
		case R.id.tab_me:
			if (currentFragment != meFragment)
				showFragment(meFragment);
			break;
		}
	}

	/**
	 * 隐藏当前的Fragment，第一次显示时才添加，之后只是show
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (currentFragment != null)
			ft.hide(currentFragment);
		if (fragment.isAdded())
			ft.show(fragment);
		else
			ft.add(R.id.main_content, fragment);
		ft.commit();
		// Runs the commit at once instead of later on the main thread, so isAdded is already true
		// if showFragment is called again right away and the fragment is not added twice.
		getFragmentManager().executePendingTransactions();
		currentFragment = fragment;

		// Only the tab whose fragment is now shown gets the selected colour; the other two get the
		// secondary text colour.
		int selected = getResources().getColor(R.color.banner_background);
		int normal = getResources().getColor(R.color.text_secondary);
		tab_home.setTabColor(fragment == homeFragment ? selected : normal);
		tab_rank.setTabColor(fragment == newsFragment ? selected : normal);
		tab_me.setTabColor(fragment == meFragment ? selected : normal);
	}

	/**
	 * 登录状态变化后刷新首页和排行数据
	 */
	public void refreshHomeData() {
		homeFragment.refreshHomeData();
		newsFragment.refreshRankData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The activity's default handling runs first. A request code that matches neither branch
		// below is passed to no fragment.
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页的结果交给打开它的Fragment
		if (requestCode == HomeFragment.requestCode)
			homeFragment.onActivityResult(requestCode, resultCode, data);
		else if (requestCode == 10002)
			newsFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// 2秒内按两次返回键退出
		long now = SystemClock.uptimeMillis();
		// The exitTime > 0 check makes the first press always show the toast. Example: a press at
		// uptime 10000 stores that time; a second press at 11500 is within 2000 ms and finishes
		// the activity; a press at 12500 instead shows the toast again and restarts the window
		// from 12500.
		if (exitTime > 0 && now - exitTime <= 2000) {
			finish();
		} else {
			ToastUtils.show(mContext, R.string.exit_tips);
			exitTime = now;
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时保存首页缓存和滚动位置
		homeFragment.saveJsonCache();
		// Both saves run before super.onDestroy, while the fragment references are still held
		// here.
		homeFragment.saveScrollPosition();
		super.onDestroy();
	}
}
