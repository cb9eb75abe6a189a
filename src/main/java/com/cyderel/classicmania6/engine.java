/*
 * Hosts the game on Android: onCreate reads the screen size, opens the settings store and, when
 * game's flags call for them, makes the sign-in client and the interstitial ad, then shows a View
 * whose onDraw hands its canvas to game.processGame and calls invalidate, which makes a frame
 * loop. Touch and trackball events go straight to game. The drawing helpers all share the one
 * Paint MiColor and the canvas kept in lienzo, so they only draw while processGame runs from
 * onDraw. onPause pauses the music and calls game.finishGame and then despuesDeFinishGame;
 * onResume restarts only music that pause stopped.
 */
package com.cyderel.classicmania6;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The game's start and host: it draws game on a plain View once a frame and hands it the touch,
 * the sprites, the music, the stored settings and the services. Sizes are device pixels.
 */
public class engine extends Activity {

	public static int AnchoDevice, AltoDevice, AltoVirtualScreenDefined;
	public static boolean AplicacionVisible;
	public static String ficheroTexto = "";
	/**
	 * Shared by every drawing call, so a color, alpha, text size or color filter set once stays in
	 * force for all later draws until it is changed again.
	 */
	public static Paint MiColor;

	/**
	 * Set true by the listener when an ad has loaded and false when it is closed; stays false when
	 * ads are off and anuncio is never made.
	 */
	public boolean anuncioCargado;
	public GoogleApiClient mGoogleApiClient;
	InterstitialAd anuncio;

	game miGame;
	Canvas lienzo;
	final Matrix matriz = new Matrix();
	/**
	 * A slot must be loaded before it is drawn, because draw3DSpriteComplex reads its width and
	 * height.
	 */
	final Bitmap[] sprites = new Bitmap[98];
	final MediaPlayer[] musica = new MediaPlayer[2];
	/**
	 * -1 until playMusic first runs; onPause and stopMusic check this before they index musica.
	 */
	int musicaActual = -1;
	/**
	 * True only when onPause stopped playing music, so onResume restarts that and not music that
	 * stopMusic halted.
	 */
	boolean musicaPausada;
	SharedPreferences ajustes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnchoDevice = getResources().getDisplayMetrics().widthPixels;
		AltoDevice = getResources().getDisplayMetrics().heightPixels;
		AltoVirtualScreenDefined = AltoDevice;
		MiColor = new Paint();
		ajustes = getSharedPreferences("ajustes", MODE_PRIVATE);

		if( game.googleGames ) mGoogleApiClient = new GoogleApiClient(this);

		if( game.tienePublicidad && game.aAdmob ){
			anuncio = new InterstitialAd(this);
			anuncio.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() { anuncioCargado = true; }
				@Override
				public void onAdClosed() { anuncioCargado = false; }
			});
		}

		View vista = new View(this){
			@Override
			protected void onDraw(Canvas canvas) {
				// Kept so that the helpers below paint into the canvas of the frame being drawn.
				lienzo = canvas;
				miGame.processGame();
				// Asks for the next draw at once; without it no further frame is drawn unless
				// something else invalidates the view.
				invalidate();
			}
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return miGame.onTouch(event);
			}
		};
		setContentView(vista);

		// Made after setContentView, which is fine: the first onDraw comes only after onCreate
		// returns, by which time miGame exists and initGame has run.
		miGame = new game(this);
		miGame.initGame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AplicacionVisible = true;
		if( musicaPausada ){
			musicaPausada = false;
			// musicaActual is at least 0 here, since musicaPausada is only set after that check in
			// onPause.
			musica[musicaActual].start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AplicacionVisible = false;
		if( musicaActual >= 0 && musica[musicaActual].isPlaying() ){
			musica[musicaActual].pause();
			musicaPausada = true;
		}
		// Runs on every pause, not only on exit, each time the Activity leaves the foreground.
		miGame.finishGame();
		miGame.despuesDeFinishGame();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Slots that were never loaded stay null and are skipped.
		for( MediaPlayer reproductor : musica ) if( reproductor != null ) reproductor.release();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return miGame.onTrackball(event);
	}

	public long currentTime() {
		// Milliseconds since boot, not counting deep sleep; it never goes back, so differences
		// between calls time frames.
		return SystemClock.uptimeMillis();
	}

	//Gráficos-------------------------------------------------------------------------------------

	void cargaSprite(int numero, int recurso, Bitmap.Config formato) {
		BitmapFactory.Options opciones = new BitmapFactory.Options();
		// Keeps the image at its file's pixel size instead of scaling it for screen density, so
		// sprite sizes do not depend on the device's density.
		opciones.inScaled = false;
		opciones.inPreferredConfig = formato;
		sprites[numero] = BitmapFactory.decodeResource(getResources(), recurso, opciones);
	}

	public void loadSprite(int numero, int recurso) {
		cargaSprite(numero, recurso, Bitmap.Config.ARGB_8888);
	}

	public void loadSprite4444(int numero, int recurso) {
		cargaSprite(numero, recurso, Bitmap.Config.ARGB_4444);
	}

	public void setAntialias(boolean activo) {
		MiColor.setAntiAlias(activo);
		MiColor.setFilterBitmap(activo);
	}

	/**
	 * A size in game units to device pixels, through game.juegoX.
	 */
	public int trValue(int valor) {
		// The cast truncates toward zero: 12.7 becomes 12.
		return (int)miGame.juegoX(valor);
	}

	public void setText(int size) {
		MiColor.setTextSize(size);
	}

	/**
	 * Keypad positions: the column gives left (1, 4, 7), centre (2, 5, 8) or right (3, 6, 9).
	 */
	public void setTextAlign(int posicion) {
		// Paint.Align.values() is LEFT, CENTER, RIGHT: 5 gives (5-1)%3 = 1, CENTER, and 9 gives 2,
		// RIGHT; posicion must be at least 1, since 0 gives index -1 and throws.
		MiColor.setTextAlign(Paint.Align.values()[(posicion - 1) % 3]);
	}

	public void setColor(int a, int r, int g, int b) {
		MiColor.setARGB(a, r, g, b);
	}

	public void setColor(int argb) {
		MiColor.setColor(argb);
	}

	public void setAlpha(int a) {
		MiColor.setAlpha(a);
	}

	public void fillArea(int x, int y, int ancho, int alto) {
		// Width and height, not edges: x 10 with ancho 20 fills up to x 30.
		lienzo.drawRect(x, y, x + ancho, y + alto, MiColor);
	}

	public void drawText(String texto, int x, int y) {
		lienzo.drawText(texto, x, y, MiColor);
	}

	public void drawShadowedText(String texto, int x, int y, int desplazamiento, int colorSombra) {
		// The color is saved and put back, so the shadow, drawn first and offset down and right,
		// ends up under the text and the paint is left as it was.
		int color = MiColor.getColor();
		MiColor.setColor(colorSombra);
		drawText(texto, x + desplazamiento, y + desplazamiento);
		MiColor.setColor(color);
		drawText(texto, x, y);
	}

	public int getTextWidth(String texto) {
		return (int)MiColor.measureText(texto);
	}

	public void draw3DSpriteFast(int numero, int x, int y, float escalaX, float escalaY, float anclaX, float anclaY) {
		draw3DSpriteComplex(numero, x, y, 0, 0, 0, escalaX, escalaY, anclaX, anclaY);
	}

	/**
	 * The sprite's point (anclaX × width, anclaY × height) lands on x,y; it is scaled and then
	 * turned by grados about that point. The tilts giroX and giroY are not drawn: game.java always
	 * passes 0.
	 */
	public void draw3DSpriteComplex(int numero, int x, int y, float giroX, float giroY, float grados,
			float escalaX, float escalaY, float anclaX, float anclaY) {
		Bitmap sprite = sprites[numero];
		// The steps apply in order: anchor to origin, scale, rotate, move. A 100 x 50 sprite with
		// anchor 0.5, 0.5, scale 2 and no turn at 200, 300 goes -50, -25 to -100, -50 to a
		// top-left corner of 100, 250.
		matriz.setTranslate(-anclaX * sprite.getWidth(), -anclaY * sprite.getHeight());
		matriz.postScale(escalaX, escalaY);
		matriz.postRotate(grados);
		matriz.postTranslate(x, y);
		lienzo.drawBitmap(sprite, matriz, MiColor);
	}

	public void setColorFilterMulAdd(int r, int g, int b, int addR, int addG, int addB) {
		// Packs each 0-255 channel into 0xRRGGBB: 255, 128, 0 gives 0xFF8000; a value over 255
		// spills into the next channel.
		setColorFilterMulAdd((r << 16) | (g << 8) | b, (addR << 16) | (addG << 8) | addB);
	}

	public void setColorFilterMulAdd(int multiplica, int suma) {
		// Each channel becomes channel × multiplica's channel / 255 plus suma's channel, capped at
		// 255, with alpha left alone; 0xFFFFFF and 0 leave a sprite unchanged.
		MiColor.setColorFilter(new LightingColorFilter(multiplica, suma));
	}

	public void resetColorFilterMulAdd() {
		MiColor.setColorFilter(null);
	}

	//Música---------------------------------------------------------------------------------------

	public void loadMusic(int numero, int recurso) {
		// MediaPlayer.create returns the player ready to start, or null if it cannot be made.
		musica[numero] = MediaPlayer.create(this, recurso);
	}

	public void playMusic(int numero, boolean repetir, float volumen) {
		// Another slot that is still playing is not stopped; onPause and stopMusic act only on the
		// slot recorded last.
		musicaActual = numero;
		musica[numero].setLooping(repetir);
		musica[numero].setVolume(volumen, volumen);
		musica[numero].start();
	}

	/**
	 * Stops what plays and rewinds it, so that playMusic starts it again from the beginning.
	 */
	public void stopMusic() {
		musicaPausada = false;
		// Clearing musicaPausada first means a later onResume will not restart music that was
		// stopped while paused.
		if( musicaActual >= 0 && musica[musicaActual].isPlaying() ){
			musica[musicaActual].pause();
			musica[musicaActual].seekTo(0);
		}
	}

	//Ajustes y récords----------------------------------------------------------------------------

	public boolean leerAjuste(int clave, boolean valor) {
		// Keys are "ajuste" + clave, so clave 3 is "ajuste3"; reading a key stored as the other
		// type throws ClassCastException.
		return ajustes.getBoolean("ajuste" + clave, valor);
	}

	public void guardarAjuste(int clave, boolean valor) {
		// apply writes to disk in the background, but the new value can be read back at once.
		ajustes.edit().putBoolean("ajuste" + clave, valor).apply();
	}

	public int leerAjusteInt(int clave, int valor) {
		return ajustes.getInt("ajuste" + clave, valor);
	}

	public void guardarAjusteInt(int clave, int valor) {
		ajustes.edit().putInt("ajuste" + clave, valor).apply();
	}

	/**
	 * Keeps the higher of the stored record and valor.
	 */
	public void guardarRecord_seguro(int numero, int valor) {
		// With no record stored the bar is 0, so 0 or less is never written; with 3000 stored,
		// 1000 leaves 3000.
		if( valor > leerRecord_seguro(numero) ) ajustes.edit().putInt("record" + numero, valor).apply();
	}

	public int leerRecord_seguro(int numero) {
		return ajustes.getInt("record" + numero, 0);
	}

	//Servicios------------------------------------------------------------------------------------

	public void signInClicked() {
		mGoogleApiClient.connect();
	}

	public void signOutclicked() {
		mGoogleApiClient.disconnect();
	}

	boolean conectado() {
		// The client exists only when game.googleGames was set at onCreate.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void recordsGoogleGames() {
		// When not connected these do nothing, and nothing is queued for later.
		if( conectado() ) startActivity(mGoogleApiClient.getLeaderboardIntent());
	}

	public void logrosGoogleGames() {
		if( conectado() ) startActivity(mGoogleApiClient.getAchievementsIntent());
	}

	public void subirRecord(int record) {
		if( conectado() ) mGoogleApiClient.submitScore(record);
	}

	public void desbloqueaLogro(String logro) {
		if( conectado() ) mGoogleApiClient.unlock(logro);
	}

	public void cargarAnuncio() {
		if( anuncio != null ) anuncio.loadAd();
	}

	public void mostrarAnuncio() {
		if( anuncio != null ) anuncio.show();
	}
}
