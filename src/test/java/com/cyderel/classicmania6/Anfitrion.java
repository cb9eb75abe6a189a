/*
 * Base for the Robolectric tests: before each test it puts game's non-final static fields back to
 * the values first read, gives every media source a 2000 ms length with no preparation delay, and
 * starts the engine Activity. A frame is drawn by moving the main looper's clock and then drawing
 * the view into registro, a Canvas that notes each sprite and text in pantalla instead of
 * painting, so sprite, texto and cuenta read only the last frame. Taps are given in a 480 x 860
 * space and scaled to the device. The last helpers set game's statics to reach a hit, game over or
 * stage end.
 */
package com.cyderel.classicmania6;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part in the tests: it starts the engine Activity, draws its frames every 17 ms into
 * a canvas that notes what is drawn, and sends taps in game units (480 x 860) to its view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Anfitrion {

	/** One thing drawn: a sprite slot (or -1) with its place and paint, or a text. */
	static class Trazo {
		/**
		 * sprite stays -1 for text or a bitmap in no slot; suma is the filter's add color, or 0
		 * when no filter is set.
		 */
		int sprite = -1, alfa, suma;
		float x, y;
		String texto;
	}

	private static final HashMap<Field, Object> inicial = new HashMap<>();

	ActivityController<engine> controlador;
	engine juego;
	View vista;
	final ArrayList<Trazo> pantalla = new ArrayList<>();
	final Canvas registro = new Canvas() {
		@Override
		public void drawBitmap(Bitmap sprite, Matrix matriz, Paint pincel) {
			Trazo t = nuevo(pincel);
			// Matched by identity and without a break, so a bitmap held in several slots is noted
			// with the highest of them.
			for (int i = 0; i < juego.sprites.length; i++) if (juego.sprites[i] == sprite) t.sprite = i;
			float[] v = new float[9];
			matriz.getValues(v);
			// The matrix's translation, which is where the sprite's top-left lands: a 100-wide
			// sprite with anchor 0.5 at x 200 and scale 1 is noted at 150.
			t.x = v[Matrix.MTRANS_X];
			t.y = v[Matrix.MTRANS_Y];
		}

		@Override
		public void drawText(String texto, float x, float y, Paint pincel) {
			nuevo(pincel).texto = texto;
		}
	};

	Trazo nuevo(Paint pincel) {
		Trazo t = new Trazo();
		t.alfa = pincel.getAlpha();
		// engine only sets LightingColorFilter, so this cast holds for its draws.
		if (pincel.getColorFilter() != null) t.suma = ((LightingColorFilter) pincel.getColorFilter()).getColorAdd();
		pantalla.add(t);
		return t;
	}

	/** Each test starts as a new process would: game's static fields as first loaded, no settings kept. */
	@Before
	public void arranca() throws Exception {
		boolean primera = inicial.isEmpty();
		for (Field f : game.class.getDeclaredFields()) {
			// Instance fields and finals are skipped: only static values can leak from one test to
			// the next.
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
			f.setAccessible(true);
			// Restores references only, so a change a test made inside a static array or object is
			// not undone.
			if (primera) inicial.put(f, f.get(null));
			else f.set(null, inicial.get(f));
		}
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		lanza();
	}

	void lanza() {
		// setup runs create, start and resume, so the Activity is visible and its music can play.
		controlador = Robolectric.buildActivity(engine.class).setup();
		juego = controlador.get();
		// The view engine set with setContentView is the content frame's first child.
		vista = ((ViewGroup) juego.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Frames drawn by the host, one every 17 ms. */
	void cuadros(int n) {
		// Waits to the next multiple of 17 ms: at 1000 ms, 1000 % 17 = 14, so it waits 3 to 1003;
		// on an exact multiple it waits a full 17.
		for (int i = 0; i < n; i++) dibuja(17 - SystemClock.uptimeMillis() % 17);
	}

	/** About n physics cycles, run as a slow device would: 12 cycles a frame. */
	void corre(int n) {
		// n = 600 gives 50 frames of 204 ms; n = 13 gives 2.
		for (int i = 0; i < n; i += 12) dibuja(204);
	}

	void dibuja(long milisegundos) {
		// Moving the clock also runs tasks posted before it, such as the ad callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
		pantalla.clear();
		vista.draw(registro);
	}

	void toca(int accion, float x, float y) {
		long ahora = SystemClock.uptimeMillis();
		// Game x 240 on a 1080-pixel-wide screen becomes 540.
		vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, accion,
				x * engine.AnchoDevice / 480f, y * engine.AltoDevice / 860f, 0));
	}

	void toca(float x, float y) {
		toca(MotionEvent.ACTION_DOWN, x, y);
		toca(MotionEvent.ACTION_UP, x, y);
	}

	/** The last frame's drawing of a sprite slot, or null. */
	Trazo sprite(int n) {
		for (Trazo t : pantalla) if (t.sprite == n) return t;
		return null;
	}

	boolean texto(String texto) {
		for (Trazo t : pantalla) if (texto.equals(t.texto)) return true;
		return false;
	}

	/** How many of each sprite slot from desde to hasta the last frame drew. */
	String cuenta(int desde, int hasta) {
		TreeMap<Integer, Integer> n = new TreeMap<>();
		for (Trazo t : pantalla) if (t.sprite >= desde && t.sprite <= hasta) n.merge(t.sprite, 1, Integer::sum);
		return n.toString();
	}

	void empieza() {
		toca(240, 780);
		cuadros(1);
	}

	/** An alien shot lands on the hero, whose immunity has run out. */
	void disparaAlHeroe() {
		// Immunity is cleared first so that the hit counts.
		game.inmunidadHeroe = 0;
		game.creaElemento(2, game.SUPERTIPO_ALIEN, 99, 0, 0, game.xHeroe, game.yHeroe, 0, 0, 0, 0, 0, 0);
	}

	/** The hero, with no add-ons and no lives left, is shot; NEXT is tapped on GAME OVER with that score. */
	void terminaPartida(int puntos) {
		game.vidas = 0;
		game.pCab = false;
		disparaAlHeroe();
		while (game.finDePartida <= 50) cuadros(1);
		game.score = puntos;
		toca(240, 760);
		cuadros(1);
	}

	/** The stage's last wave is past and the field is clear; NEXT is tapped on LEVEL COMPLETED. */
	void terminaFase() {
		game.indiceOleadas = 100;
		while (game.finDeNivel <= 50) cuadros(1);
		toca(240, 760);
		cuadros(1);
	}
}
