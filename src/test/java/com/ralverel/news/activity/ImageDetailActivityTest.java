/*
 * Opens the image detail screen with the newest article from the stub server and checks that it
 * asks for that article's comments and lists one row per image. Each tap on the like layout sends
 * a request whose "like" field is 1 and then 0, and the count shown moves up by one and back down.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.news.application.CashApplication;
import com.ralverel.news.model.NewsInfo;
import com.ralverel.stub.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: image detail with its like toggle and the comment request. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

	@Test
	public void imagesLikeToggleAndComments() {
		NewsServer.start();
		NewsServer.reset();
		TestUtil.newUser();
		// Reuses the detail test's helper, which fetches the article through the app's own
		// request.
		NewsInfo news = NewsInfoDetailActivityTest.news();
		long n = news.getLike_num();
		Intent intent = new Intent(CashApplication.getInstance(), ImageDetailActivity.class).putExtra("newsInfo", news);
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		TestUtil.waitFor(() -> NewsServer.lastRequest("comment/index") != null);
		assertEquals(news.getId(), NewsServer.lastRequest("comment/index").optInt("id"));
		assertEquals(news.getContent().getImages().size(),
				((ListView) activity.findViewById(R.id.images_listview)).getAdapter().getCount());
		TextView likes = (TextView) activity.findViewById(R.id.news_like);
		assertEquals(n + "", likes.getText().toString());

		activity.findViewById(R.id.news_like_layout).performClick();
		// The count only changes once the reply arrives, so the test waits on the text instead of
		// reading it right after the click.
		TestUtil.waitFor(() -> likes.getText().toString().equals(n + 1 + ""));
		assertEquals(1, NewsServer.lastRequest("like/like").optInt("like"));
		activity.findViewById(R.id.news_like_layout).performClick();
		TestUtil.waitFor(() -> likes.getText().toString().equals(n + ""));
		assertEquals(0, NewsServer.lastRequest("like/like").optInt("like"));
	}
}
