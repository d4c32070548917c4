/*
 * Boots the app with native graphics so views really draw, aims the server setting at a local
 * ranking server before building the top screen, checks three of its views, then saves the
 * rendered window as a PNG.
 */
package com.telvelio.android.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.ranking.RankingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host creates QuizApplication from the manifest, then opens the launcher screen.
 * Also the README's start command, which writes target/top.png, with the ranking server stand-in
 * running and the server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startOpensTopScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof QuizApplication);
		RankingServer server = new RankingServer();
		// Set before the activity is built, so anything that reads the setting during setup sees
		// the local address.
		SettingManager.getInstance().setServer(server.url());
		// setup() runs create through resume and then visible, which attaches the window so the
		// decor view gets laid out.
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();

		TextView title = top.findViewById(R.id.TxtTitle);
		assertTrue(title.getBackground() instanceof BitmapDrawable);
		assertEquals("Random 10", ((Button) top.findViewById(R.id.IDButtonRandomStart)).getText().toString());
		assertEquals(View.VISIBLE, top.findViewById(R.id.btnStart).getVisibility());

		View decor = top.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this step needs that layout.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream(new File("target/top.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}
}
