/*
 * Backs a news list in which each row shows an item's title, cover image, a play icon chosen by
 * item type, and comment and like counts. The comment, like and share areas are wired back to this
 * adapter as click targets. A comment click opens a detail screen for a result. A like click
 * toggles the state at once and then reports it to the server, and a share click opens a dialog
 * whose choice returns through OnSharedClick. Like and collect follow one pattern: flip locally,
 * send the new value, and flip back on error. The Activity casts require that the context passed
 * in is an Activity.
 */
package com.ralverel.news.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.activity.NewsInfoDetailActivity;
import com.ralverel.news.activity.ReportActivity;
import com.ralverel.news.dialog.SharedDialog;
import com.ralverel.news.fragment.HomeFragment;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.json.RequestUtils;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.news.utils.CustomEventCommit;
import com.ralverel.news.utils.ImageDownLoader;
import com.ralverel.news.utils.PackageUtils;
import com.ralverel.news.utils.ShareUtils;
import com.ralverel.news.utils.ToastUtils;
import com.ralverel.news.view.AdjustImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NewsInfoAdapter extends BaseAdapter implements View.OnClickListener, SharedDialog.OnSharedClickListener {

    private Context mContext;
    /**
     * Kept by reference, not copied, so the caller's list and this adapter's rows are the same
     * object; getList hands that same list back.
     */
    private ArrayList<NewsInfo> newsInfos;
    /**
     * The item whose comment, like or share area was clicked last. OnSharedClick reads it, which
     * works because the share click sets it just before the dialog is shown.
     */
    private NewsInfo clickNewsInfo = null;
    private HomeFragment homeFragment;
    /**
     * Passed to startActivityForResult when opening the detail screen; it stays 0 unless
     * setRequestCode is called.
     */
    private int requestCode;

    public NewsInfoAdapter(Context context, ArrayList<NewsInfo> newsInfos) {
        mContext = context;
        this.newsInfos = newsInfos;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Inserts at index and shifts later items down; for example, index 0 puts the new items above
     * everything already shown.
     */
    public void addList(int index, ArrayList<NewsInfo> newsInfos) {
        this.newsInfos.addAll(index, newsInfos);
        notifyDataSetChanged();
    }

    public void addList(ArrayList<NewsInfo> newsInfos) {
        this.newsInfos.addAll(newsInfos);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place rather than the list reference, so the list the caller passed
     * in stays the one displayed.
     */
    public void updateList(ArrayList<NewsInfo> newsInfos) {
        this.newsInfos.clear();
        this.newsInfos.addAll(newsInfos);
        notifyDataSetChanged();
    }

    public void updateItem(int index, NewsInfo newsInfo) {
        this.newsInfos.set(index, newsInfo);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        this.newsInfos.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made through it show only after notifyDataSetChanged
     * is called.
     */
    public ArrayList<NewsInfo> getList() {
        return newsInfos;
    }

    @Override
    public int getCount() {
        return newsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return newsInfos.get(position);
    }

    /**
     * The id is just the position, so a row's id changes when items are inserted or removed above
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are recycled. A new view is inflated and its child views are cached in a ViewHolder
        // only when there is nothing to reuse; otherwise the cached holder is taken back from the
        // tag.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_news_item, null);
            viewHolder.news_icon = (AdjustImageView) convertView.findViewById(R.id.news_icon);
            viewHolder.news_title = (TextView) convertView.findViewById(R.id.news_title);
            viewHolder.news_comment = (TextView) convertView.findViewById(R.id.news_comment);
            viewHolder.news_like = (TextView) convertView.findViewById(R.id.news_like);
            viewHolder.news_share = (TextView) convertView.findViewById(R.id.news_share);
            viewHolder.news_comment_layout = (LinearLayout) convertView.findViewById(R.id.news_comment_layout);
            viewHolder.news_share_layout = (LinearLayout) convertView.findViewById(R.id.news_share_layout);
            viewHolder.news_like_layout = (LinearLayout) convertView.findViewById(R.id.news_like_layout);
            viewHolder.news_play = (ImageView) convertView.findViewById(R.id.news_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled view still shows the previous item, so every branch below sets visibility and
        // content explicitly rather than relying on the layout defaults.
        NewsInfo newsInfo = newsInfos.get(position);
        if (TextUtils.isEmpty(newsInfo.getTitle())) {
            viewHolder.news_title.setVisibility(View.GONE);
        } else {
            viewHolder.news_title.setVisibility(View.VISIBLE);
            viewHolder.news_title.setText(newsInfo.getTitle());
        }
        ImageDownLoader.downloadImage(mContext, viewHolder.news_icon, newsInfo.getImg_src(), R.drawable.default_cover_image);

        // types 2 and 3 show the play icon
        if (1 == newsInfo.getType()) {
            viewHolder.news_play.setVisibility(View.GONE);
        } else if (3 == newsInfo.getType()) {
            viewHolder.news_play.setVisibility(View.VISIBLE);
        } else if (2 == newsInfo.getType()) {
            viewHolder.news_play.setVisibility(View.VISIBLE);
        } else if (4 == newsInfo.getType()) {
            viewHolder.news_play.setVisibility(View.GONE);
        } else {
            viewHolder.news_play.setVisibility(View.GONE);
        }

        // Appending to an empty string turns the count into text; passing the int directly to
        // setText would make it look up a string resource with that id.
        viewHolder.news_comment.setText(newsInfo.getComment_num() + "");
        if (newsInfo.isLike()) {
            viewHolder.news_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
        } else {
            viewHolder.news_like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_unlike, 0, 0, 0);
        }
        viewHolder.news_like.setText(newsInfo.getLike_num() + "");

        // Tags are rebound on every call so a click on a recycled row carries this row's item, not
        // the one the view showed before. This adapter is the single listener for all three areas.
        viewHolder.news_comment_layout.setTag(newsInfo);
        viewHolder.news_comment_layout.setOnClickListener(this);
        viewHolder.news_like_layout.setTag(newsInfo);
        viewHolder.news_like_layout.setOnClickListener(this);
        viewHolder.news_share_layout.setTag(newsInfo);
        viewHolder.news_share_layout.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_comment_layout:
                clickNewsInfo = (NewsInfo) v.getTag();
                // The list index and the item are sent along so the detail screen's result can be
                // tied back to this row; index is -1 if the item is no longer in the list.
                Intent intent = new Intent(mContext, NewsInfoDetailActivity.class);
                int index = newsInfos.indexOf(clickNewsInfo);
                intent.putExtra("index", index);
                intent.putExtra("newsInfo", clickNewsInfo);
                ((Activity) mContext).startActivityForResult(intent, requestCode);
                break;
            case R.id.news_like_layout:
                // The view stays disabled until the request answers, so a second tap cannot flip
                // the state again and send a conflicting request; enableOnUiThread turns it back
                // on after either outcome.
                v.setEnabled(false);
                clickNewsInfo = (NewsInfo) v.getTag();
                clickLike(clickNewsInfo, v);
                break;
            case R.id.news_share_layout:
                clickNewsInfo = (NewsInfo) v.getTag();

                SharedDialog sharedDialog = new SharedDialog(mContext, this);
                // The dialog gets the item's id and current collect state, and the button the user
                // picks comes back through OnSharedClick.
                sharedDialog.setShareId(clickNewsInfo.getId());
                sharedDialog.setCollect(clickNewsInfo.isCollect());
                sharedDialog.show();

                break;
        }
    }

    /**
     * Flips the like state first so the icon changes at once, then sends the new state. For
     * example, an unliked item becomes liked and the request carries like=1. If indexOf no longer
     * finds the item, the flip is skipped and the old state is sent.
     */
    private void clickLike(final NewsInfo newsInfo, final View v) {
        updateLike(newsInfo);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", newsInfo.getId());
        params.put("type", 1);
        params.put("like", newsInfo.isLike() ? 1 : 0);
        RequestUtils.request(mContext, "https://api.example/like/like", params, new ResponseListener() {
            @Override
            public void onSucceed(JSONObject responseJsonObject) {
                if (newsInfo.isLike()) {
                    CustomEventCommit.commitEvent(mContext, CustomEventCommit.EVENT_PAGE, CustomEventCommit.KEY_LIKE, newsInfo.getId() + "");
                } else {
                    CustomEventCommit.commitEvent(mContext, CustomEventCommit.EVENT_PAGE, CustomEventCommit.KEY_UNLIKE, newsInfo.getId() + "");
                }
                // When the server returns num, it replaces the local like count. The change is
                // applied on the UI thread and only if the item is still listed; without num, the
                // shown count stays as it was.
                if (responseJsonObject.has("num")) {
                    final int num = responseJsonObject.optInt("num");
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int index = newsInfos.indexOf(newsInfo);
                            if (index >= 0) {
                                newsInfo.setLike_num(num);
                                newsInfos.set(index, newsInfo);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
                enableOnUiThread(v);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // On failure the local like state is flipped back, so the icon shows the state the
                // server still has.
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLike(newsInfo);
                    }
                });
                enableOnUiThread(v);
            }
        });
    }

    // Views may only be touched on the UI thread; the response listener runs on the request thread.
    private void enableOnUiThread(final View v) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        });
    }

    /**
     * Toggles the flag and refreshes only when indexOf finds the item. Calling it twice restores
     * the original state, which is how the error path undoes the early change.
     */
    private void updateLike(NewsInfo newsInfo) {
        int index = newsInfos.indexOf(newsInfo);
        if (index >= 0) {
            newsInfo.setLike(!newsInfo.isLike());
            newsInfos.set(index, newsInfo);
            notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as clickLike, applied to the collect flag; the value sent is the state after
     * the flip.
     */
    private void clickCollect(final NewsInfo newsInfo) {
        updateCollect(newsInfo);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", newsInfo.getId());
        params.put("type", 1);
        params.put("collect", newsInfo.isCollect() ? 1 : 0);
        RequestUtils.request(mContext, "https://api.example/collection/collect", params, new ResponseListener() {
            @Override
            public void onSucceed(JSONObject responseJsonObject) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // By now isCollect holds the state just requested, so it picks which event
                        // and which success message apply.
                        if (newsInfo.isCollect()) {
                            CustomEventCommit.commitEvent(mContext, CustomEventCommit.EVENT_PAGE, CustomEventCommit.KEY_COLLECT, newsInfo.getId() + "");
                            ToastUtils.show(mContext, R.string.collect_succeed);
                        } else {
                            CustomEventCommit.commitEvent(mContext, CustomEventCommit.EVENT_PAGE, CustomEventCommit.KEY_UNCOLLECT, newsInfo.getId() + "");
                            ToastUtils.show(mContext, R.string.collect_cancel_succeed);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is chosen before updateCollect flips the flag back, so it
                        // names the action that failed; swapping these steps would show the
                        // opposite message.
                        if (newsInfo.isCollect()) {
                            ToastUtils.show(mContext, R.string.collect_error);
                        } else {
                            ToastUtils.show(mContext, R.string.collect_cancel_error);
                        }
                        updateCollect(newsInfo);
                    }
                });
            }
        });
    }

    private void updateCollect(NewsInfo newsInfo) {
        int index = newsInfos.indexOf(newsInfo);
        if (index >= 0) {
            newsInfo.setCollect(!newsInfo.isCollect());
            newsInfos.set(index, newsInfo);
            notifyDataSetChanged();
        }
    }

    @Override
    public void OnSharedClick(int id) {
        switch (id) {
            case R.id.share_to_weixin:
                // The first two targets check that the named app package is installed and show a
                // toast instead when it is not; they differ only in the final boolean given to
                // sendURLToweixin.
                if (PackageUtils.isInstall(mContext, "com.tencent.mm")) {
                    new ShareUtils((Activity) mContext).sendURLToweixin(clickNewsInfo.getTitle(), clickNewsInfo.getDesc(),
                            clickNewsInfo.getImg_src(), clickNewsInfo.getShare_link(), true);
                } else {
                    ToastUtils.show(mContext, R.string.wx_not_install);
                }
                break;
            case R.id.share_to_friends:
                if (PackageUtils.isInstall(mContext, "com.tencent.mm")) {
                    new ShareUtils((Activity) mContext).sendURLToweixin(clickNewsInfo.getTitle(), clickNewsInfo.getDesc(),
                            clickNewsInfo.getImg_src(), clickNewsInfo.getShare_link(), false);
                } else {
                    ToastUtils.show(mContext, R.string.wx_not_install);
                }
                break;
            case R.id.share_to_sina:
                if (PackageUtils.isInstall(mContext, "com.sina.weibo")) {
                    new ShareUtils((Activity) mContext).sendWeiBoMessage(clickNewsInfo.getImg_src(), clickNewsInfo.getShare_link(),
                            clickNewsInfo.getTitle(), clickNewsInfo.getDesc());
                } else {
                    ToastUtils.show(mContext, R.string.weibo_not_install);
                }
                break;
            case R.id.share_to_qq:
                new ShareUtils((Activity) mContext).shareUrlToQQ(clickNewsInfo.getTitle(), clickNewsInfo.getDesc(),
                        clickNewsInfo.getShare_link(), clickNewsInfo.getImg_src());
                break;
            case R.id.share_to_qzone:
                new ShareUtils((Activity) mContext).shareUrlToQzone(clickNewsInfo.getTitle(), clickNewsInfo.getDesc(),
                        clickNewsInfo.getShare_link(), clickNewsInfo.getImg_src());
                break;
            case R.id.share_to_collect:
                clickCollect(clickNewsInfo);
                break;
            case R.id.share_to_link:
                // Copies the title and the share link separated by a newline, then confirms with a
                // toast.
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(clickNewsInfo.getTitle() + "\n" + clickNewsInfo.getShare_link());
                ToastUtils.show(mContext, mContext.getResources().getString(R.string.copy_to_clipboard));
                break;
            case R.id.share_to_report:
                // Opens the report screen with the item's id under the extra key artcleId.
                Intent intent = new Intent(mContext, ReportActivity.class);
                intent.putExtra("artcleId", clickNewsInfo.getId());
                mContext.startActivity(intent);
                break;
        }
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        AdjustImageView news_icon;
        TextView news_title;
        TextView news_comment;
        TextView news_like;
        TextView news_share;
        LinearLayout news_comment_layout;
        LinearLayout news_like_layout;
        LinearLayout news_share_layout;
        ImageView news_play;
    }
}
