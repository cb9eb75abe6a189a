/*
 * Runs the game for a set time as a viewable session, not a check: the engine Activity is drawn
 * one frame every 17 ms into a Bitmap, with taps sent at their frames and chosen frames saved as
 * PNG. System properties drive it: play.seconds (default 10), play.taps and play.shots, each a
 * comma list.
 */
package com.cyderel.classicmania6;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game's start: the engine Activity run by its host, Robolectric, which plays the device's
 * part. Frame n is drawn at n × 17 ms into a Bitmap (the display); taps are "frame:x:y" in screen
 * pixels; the screens asked for, and the last, go to target/screens/ as PNG. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		engine juego = Robolectric.buildActivity(engine.class).setup().get();
		View vista = ((ViewGroup) juego.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap pantalla = Bitmap.createBitmap(engine.AnchoDevice, engine.AltoDevice, Bitmap.Config.ARGB_8888);
		Canvas lienzo = new Canvas(pantalla);
		// 10 seconds give 10000 / 17 = 588 frames, the division truncating.
		int cuadros = Integer.getInteger("play.seconds", 10) * 1000 / 17;
		// An empty property still yields a list of one empty entry, which splits into one part and
		// so matches no frame.
		List<String> toques = Arrays.asList(System.getProperty("play.taps", "").split(","));
		List<String> fotos = Arrays.asList(System.getProperty("play.shots", "").split(","));
		new File("target/screens").mkdirs();
		long inicio = SystemClock.uptimeMillis();

		for (int cuadro = 1; cuadro <= cuadros; cuadro++) {
			// Each frame waits until its due time counted from the start, so frames stay on a 17
			// ms grid without drift; a late frame waits 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, inicio + cuadro * 17L - SystemClock.uptimeMillis())));
			for (String toque : toques) {
				String[] t = toque.split(":");
				// An entry without exactly three parts is skipped; a frame number that is not an
				// integer throws NumberFormatException.
				if (t.length == 3 && Integer.parseInt(t[0]) == cuadro) {
					long ahora = SystemClock.uptimeMillis();
					float x = Float.parseFloat(t[1]), y = Float.parseFloat(t[2]);
					vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, x, y, 0));
					vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
			vista.draw(lienzo);
			// Frame numbers are matched as exact strings, so " 5" with a space matches nothing;
			// the last frame is always saved.
			if (fotos.contains("" + cuadro) || cuadro == cuadros) {
				try (FileOutputStream png = new FileOutputStream("target/screens/frame" + cuadro + ".png")) {
					pantalla.compress(Bitmap.CompressFormat.PNG, 100, png);
				}
			}
		}
	}
}
