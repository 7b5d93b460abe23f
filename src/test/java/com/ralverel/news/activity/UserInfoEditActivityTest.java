/*
 * Tests the profile editing screen of a logged-in user. It covers avatars from the album or the
 * camera through the clip screen and upload, the nickname editor, the sex choice and the phone
 * row. setUp reports external storage as mounted, logs in and waits for the four info rows, which
 * the tests address by index: 0 avatar, 1 name, 2 sex, 3 phone. Robolectric does not run a started
 * activity by itself, so each test builds the target activity from the captured intent and hands
 * its result back with receiveResult.
 */
package com.ralverel.news.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.news.R;
import com.ralverel.news.TestUtil;
import com.ralverel.stub.NewsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make Bitmap drawing, JPEG compression and decodeFile work on real pixels, which
 * the 300-pixel width check depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoEditActivityTest {
	ActivityController<UserInfoEditActivity> c;
	UserInfoEditActivity a;
	ListView info;

	@Before
	public void setUp() {
		NewsServer.start();
		NewsServer.reset();
		// Set before the activity is built, so any storage-state check the screen makes sees
		// mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivityTest.login(LoginActivityTest.PHONE);
		c = Robolectric.buildActivity(UserInfoEditActivity.class).setup();
		a = c.get();
		info = a.findViewById(R.id.lv_center_info);
		// The rows are read with getChildAt, so setUp waits until all four are laid out.
		TestUtil.waitFor(() -> info.getChildCount() == 4);
	}

	String data(int i) {
		return ((TextView) info.getChildAt(i).findViewById(R.id.person_info_item_tv_data)).getText().toString();
	}

	Intent click(int i) {
		info.performItemClick(info.getChildAt(i), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Row 0 opens a chooser dialog. Clicking the option with the given id returns the intent it
	 * starts: ACTION_PICK for the album button, ACTION_IMAGE_CAPTURE for the camera button.
	 */
	Intent pickAvatar(int id) {
		click(0);
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Creates the parent folders, then writes a 400 x 200 solid red JPEG at quality 90 to f, and
	 * returns f so callers can use its path.
	 */
	static File picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void albumAvatarIsClippedAndUploaded() throws Exception {
		assertEquals("用户5678", data(1));
		// The phone row keeps the first three and last four digits and replaces the middle four
		// with stars.
		assertEquals("138****5678", data(3));
		TextView phone = info.getChildAt(3).findViewById(R.id.person_info_item_tv_data);
		// Even raw text set directly on the view reads back masked, so the view masks on every
		// setText, not just when the adapter binds the row.
		phone.setText(new SpannableString(LoginActivityTest.PHONE));
		assertEquals("138****5678", phone.getText().toString());
		ListView social = a.findViewById(R.id.lv_social_contact);
		assertEquals("未绑定", ((TextView) social.getChildAt(0).findViewById(R.id.social_state)).getText().toString());

		Intent pick = pickAvatar(R.id.pop_ll_phone_album);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = picture(new File(a.getCacheDir(), "album.jpg"));
		// The picked file is returned as a file URI. The screen then starts the clip screen with
		// that file's path in the "path" extra.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent toClip = shadowOf(a).getNextStartedActivity();
		assertEquals(photo.getPath(), toClip.getStringExtra("path"));

		ImageClipActivity clip = Robolectric.buildActivity(ImageClipActivity.class, toClip).setup().get();
		clip.findViewById(R.id.banner_commit).performClick();
		Intent clipped = shadowOf(clip).getResultIntent();
		String path = clipped.getStringExtra("path");
		// The clip screen's commit writes a new image 300 pixels wide from the 400 x 200 source
		// and returns its path.
		assertEquals(300, BitmapFactory.decodeFile(path).getWidth());
		shadowOf(a).receiveResult(toClip, shadowOf(clip).getResultCode(), clipped);
		// Upload happens asynchronously; the local avatar is set to the clipped path once it is
		// done.
		TestUtil.waitFor(() -> path.equals(LoginActivityTest.user().getLocalAvatar()));
		// The stub serves the upload under a URL built from the uid, so reading it back proves the
		// server got the exact clipped bytes.
		String kept = "http://img.news.example/avatar/" + LoginActivityTest.user().getUid() + "_1";
		try (InputStream in = new URL(kept).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
		}
	}

	@Test
	public void cameraPhotoGoesToClip() throws Exception {
		Intent camera = pickAvatar(R.id.pop_ll_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes the photo
		// there, standing in for the camera app.
		File photo = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		a = c.recreate().get(); // the system may recreate the screen while the camera is in front
		// The result data is null, as with a real camera, so the recreated screen must still know
		// the output path on its own to start the clip screen with it.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(photo.getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void nameSexAndPhoneRows() {
		Intent toName = click(1);
		NameEditActivity name = Robolectric.buildActivity(NameEditActivity.class, toName).setup().get();
		EditText et = name.findViewById(R.id.et_name);
		assertEquals("用户5678", et.getText().toString());
		// A blank name is refused with a toast and the editor stays open; only the next, non-blank
		// name is sent and closes it.
		et.setText(" ");
		name.findViewById(R.id.banner_commit).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		et.setText("新名字");
		name.findViewById(R.id.banner_commit).performClick();
		TestUtil.waitFor(name::isFinishing);
		JSONObject q = NewsServer.lastRequest("user/infoUpdate");
		// A name update is sent to user/infoUpdate with type 1 and the new name as content.
		assertEquals(1, q.optInt("type"));
		assertEquals("新名字", q.optString("content"));
		// Only the result code is passed back; the info screen reloads the name itself.
		shadowOf(a).receiveResult(toName, shadowOf(name).getResultCode(), null);
		TestUtil.waitFor(() -> "新名字".equals(data(1)));

		assertEquals("男", data(2));
		click(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_woman).performClick();
		TestUtil.waitFor(() -> "女".equals(data(2)));
		q = NewsServer.lastRequest("user/infoUpdate");
		assertEquals(2, q.optInt("type"));
		// Choosing woman sends type 2 with content 2.
		assertEquals(2, q.optInt("content"));
		NewsServer.reset(); // the user's sign is unknown now: the update fails
		click(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_man).performClick();
		TestUtil.waitFor(() -> "用户不存在或登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// When the update fails, the error toast shows and the row keeps the last value that
		// succeeded.
		assertEquals("女", data(2));
		// The failed update leaves the local login state unchanged.
		assertTrue(LoginActivityTest.user().isLogin());

		// The phone row opens PhoneEditActivity without any dialog.
		assertEquals(PhoneEditActivity.class.getName(), click(3).getComponent().getClassName());
	}
}
