/*
 * Lets the user report an article by picking one of a fixed list of categories and adding optional
 * text. The article id comes from the launching intent. The category is chosen by tapping a list
 * row: onItemClick records its type, and the adapter marks that row alone. Tapping the banner's
 * commit view sends the id, type and text through JsonUtils.commitReport. Its callbacks hop to the
 * UI thread to close the dialog, then either finish with a toast or stay open showing the error.
 */
package com.ralverel.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.base.BaseActivity;
import com.ralverel.news.json.JsonUtils;
import com.ralverel.news.model.ReportInfo;
import com.ralverel.news.utils.BannerUtils;
import com.ralverel.news.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 文章举报
 */
public class ReportActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView lv_report;
	private ReportAdapter reportAdapter;
	private EditText et_report;
	private TextView tv_size;
	private ProgressDialog mProgressDialog;
	/**
	 * Read from the "artcleId" intent extra; it is 0 when the extra is absent.
	 */
	private int artcleId;
	/**
	 * -1 means no category has been picked yet. Every listed category has a type of 0 or more, so
	 * any tap makes submission possible.
	 */
	private int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		// 设置顶部标题
		BannerUtils.setBannerTitle(this, R.string.activity_title_report);
		artcleId = getIntent().getIntExtra("artcleId", 0);

		initViewAndEvent(); // 初始化控件
	}

	/**
	 * 初始化控件
	 */
	private void initViewAndEvent() {
		findViewById(R.id.banner_commit).setVisibility(View.VISIBLE);
		findViewById(R.id.banner_commit).setOnClickListener(this);
		lv_report = (ListView) findViewById(R.id.lv_report);
		lv_report.setOnItemClickListener(this);

		// 举报类型列表
		ArrayList<ReportInfo> reportInfos = new ArrayList<ReportInfo>();
		ReportInfo reportInfo = new ReportInfo();
		reportInfo.setName("广告");
		reportInfo.setType(1);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("色情低俗");
		reportInfo.setType(2);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("反动");
		reportInfo.setType(3);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("谣言");
		reportInfo.setType(4);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("欺诈或恶意营销");
		reportInfo.setType(5);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("标题夸张/文不对题");
		reportInfo.setType(6);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("内容过时");
		reportInfo.setType(7);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("文章格式有误");
		reportInfo.setType(8);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("错别字");
		reportInfo.setType(9);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("抄袭");
		reportInfo.setType(10);
		reportInfos.add(reportInfo);
		reportInfo = new ReportInfo();
		reportInfo.setName("其他");
		reportInfo.setType(0);
		reportInfos.add(reportInfo);

		reportAdapter = new ReportAdapter(mContext, reportInfos);
		lv_report.setAdapter(reportAdapter);
		et_report = (EditText) findViewById(R.id.et_report);
		tv_size = (TextView) findViewById(R.id.tv_size);
		// The counter starts at the same limit of 200 that the watcher below subtracts from.
		tv_size.setText("200");
		et_report.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remaining characters, for example 150 typed gives 50. Beyond the limit, 230
				// typed would give -30, which is clamped to 0.
				int size = 200 - s.length();
				if (size < 0) {
					size = 0;
				}
				tv_size.setText(size + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the row's ReportInfo, keeps its type for submission and moves the checkmark to
		// this row.
		ReportInfo reportInfo = (ReportInfo) parent
				.getItemAtPosition(position);
		type = reportInfo.getType();
		reportAdapter.setSelected(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_commit: // 举报
			hideKeyboard();
			// Submission is blocked only while no category is chosen; type 0 from the last row
			// passes this check.
			if (type < 0) {
				ToastUtils.show(mContext, R.string.select_report_type);
			} else {
				showProgressDialog(getString(R.string.loading_report));
				// Each callback posts its UI work through runOnUiThread rather than touching views
				// directly.
				JsonUtils.commitReport(mContext, artcleId, type, et_report
						.getText().toString(), new JsonUtils.OnCommitListener() {

					@Override
					public void onSucceed() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
								ToastUtils.show(mContext,
										R.string.report_succeed);
								finish();
							}
						});
					}

					@Override
					public void onError(final String errorMsg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The activity stays open with the chosen category and text kept,
								// so the user can submit again.
								dismissProgressDialog();
								ToastUtils.show(mContext, errorMsg);
							}
						});
					}
				});
			}
			break;
		}
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param message
	 */
	private void showProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * 隐藏等待对话框
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) et_report.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_report.getApplicationWindowToken(),
					0);
		}
	}

	/**
	 * The adapter shows the activity's category list; selection state lives in the ReportInfo
	 * objects themselves.
	 */
	class ReportAdapter extends BaseAdapter {

		private ArrayList<ReportInfo> reportInfos;
		private Context mContext;

		public ReportAdapter(Context context, ArrayList<ReportInfo> reportInfos) {
			this.mContext = context;
			this.reportInfos = reportInfos;
		}

		@Override
		public int getCount() {
			return reportInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return reportInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// A row layout is inflated only when no recycled view is offered; otherwise its cached
			// holder is reused.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_report_item, parent, false);
				mHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				mHolder.iv_selected = (ImageView) convertView
						.findViewById(R.id.iv_selected);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			ReportInfo reportInfo = reportInfos.get(position);
			mHolder.tv_name.setText(reportInfo.getName());
			// A recycled row may carry another row's checkmark, so visibility is set in both
			// branches.
			if (reportInfo.isSelected()) {
				mHolder.iv_selected.setVisibility(View.VISIBLE);
			} else {
				mHolder.iv_selected.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Keeps a single selection: only the row at position is flagged, and a position outside
		 * the list clears every flag. notifyDataSetChanged then redraws the rows.
		 */
		public void setSelected(int position) {
			for (int i = 0; i < reportInfos.size(); i++) {
				if (i == position) {
					reportInfos.get(i).setSelected(true);
				} else {
					reportInfos.get(i).setSelected(false);
				}
			}
			notifyDataSetChanged();
		}

		private class ViewHolder {
			private TextView tv_name;
			private ImageView iv_selected;
		}

	}
}
