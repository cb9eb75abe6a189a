/*
 * Drives the game through the engine Activity as a player would: taps in the 480 x 860 tap space,
 * frames drawn by the host, then checks on game's statics, what the last frame drew, the music
 * players, started Intents and stored records. Buttons sit at x 65 (sound 240, music 320, CRT 400,
 * control 480) and x 415 (sign-in 240, leaderboard 320, achievements 400, privacy 655); 240, 780
 * starts a game and 240, 760 taps NEXT or EXIT.
 */
package com.cyderel.classicmania6;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;

/** One test for each thing the game offers, run from the engine Activity with taps and frames. */
public class TrabajosTest extends Anfitrion {

	@Test
	public void arrancaEnElMenuAnimado() {
		cuadros(1);
		assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
		assertTrue(juego.musica[1].isPlaying());
		Trazo fondo = sprite(68), sonido = sprite(84), play = sprite(67);
		assertTrue(fondo.alfa < 100);
		assertNotNull(sprite(72));
		assertFalse(texto("HIGHSCORE"));

		// Forty frames end the intro: the background is opaque, 84 sits further right and 67
		// higher than at first, and 67's add color keeps changing after.
		cuadros(40);
		assertEquals(255, sprite(68).alfa);
		assertTrue(sprite(84).x > sonido.x);
		assertTrue(sprite(67).y < play.y);
		int brillo = sprite(67).suma;
		cuadros(5);
		assertNotEquals(brillo, sprite(67).suma);
	}

	@Test
	public void botonSonido() {
		toca(65, 240);
		cuadros(1);
		assertFalse(game.sonidoFX);
		assertTrue(texto("Sound Settings OFF"));
		assertNotNull(sprite(85));
		empieza();
		cuadros(20);
		// With sound off the game makes no mp8; after turning it back on, mp8 plays once a game
		// runs.
		assertNull(juego.miGame.mp8);

		terminaPartida(0);
		toca(65, 240);
		cuadros(1);
		assertTrue(game.sonidoFX);
		assertTrue(texto("Sound Settings ON"));
		assertNotNull(sprite(84));
		empieza();
		cuadros(20);
		assertTrue(juego.miGame.mp8.isPlaying());
	}

	@Test
	public void botonMusica() {
		toca(65, 320);
		cuadros(1);
		assertFalse(game.musicaFX);
		assertFalse(juego.musica[1].isPlaying());
		assertTrue(texto("Music Settings OFF"));
		assertNotNull(sprite(87));
		toca(65, 320);
		cuadros(1);
		assertTrue(juego.musica[1].isPlaying());
		assertNotNull(sprite(86));
		// onPause pauses the playing music and onResume restarts it through musicaPausada.
		controlador.pause();
		assertFalse(juego.musica[1].isPlaying());
		controlador.resume();
		assertTrue(juego.musica[1].isPlaying());
	}

	@Test
	public void botonCrt() {
		toca(65, 400);
		cuadros(1);
		assertEquals(2, game.crtFXint);
		assertTrue(texto("CRT+ Monitor ON"));
		assertEquals("{72=5, 73=1, 74=1}", cuenta(72, 74));
		assertNotNull(sprite(90));
		toca(65, 400);
		cuadros(1);
		assertEquals("{}", cuenta(72, 74));
		assertNotNull(sprite(88));
		toca(65, 400);
		cuadros(1);
		assertEquals("{72=5}", cuenta(72, 74));
		assertNotNull(sprite(89));
	}

	@Test
	public void botonControl() {
		String[] mensajes = {"Drag Control!", "Manual Fire Control!", "Left-Right Control!"};
		for (int i = 0; i < 3; i++) {
			toca(65, 480);
			cuadros(1);
			// Starting at 0, each tap moves to (i + 1) % 3: 1 Drag, 2 Manual Fire, 0 Left-Right,
			// with button sprite 91 plus the mode.
			assertEquals((i + 1) % 3, game.controlFXint);
			assertTrue(texto(mensajes[i]));
			assertNotNull(sprite(91 + (i + 1) % 3));
		}
	}

	@Test
	public void ajustesGuardadosAlSalir() {
		toca(65, 240);
		toca(65, 320);
		toca(65, 400);
		toca(65, 480);
		// A full shutdown; arrancaDeNuevo then resets the statics so that only the stored settings
		// can bring the four changes back.
		controlador.pause().stop().destroy();
		arrancaDeNuevo();
		assertFalse(game.sonidoFX);
		assertFalse(game.musicaFX);
		assertEquals(2, game.crtFXint);
		assertEquals(1, game.controlFXint);
		assertFalse(juego.musica[1].isPlaying());
	}

	/** The statics back at their first values, so only what was kept can bring the settings back. */
	void arrancaDeNuevo() {
		game.sonidoFX = game.musicaFX = true;
		game.crtFXint = game.controlFXint = 0;
		lanza();
	}

	@Test
	public void politicaDePrivacidad() {
		toca(415, 655);
		Intent abierto = shadowOf(juego).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, abierto.getAction());
		assertEquals("https://privacy.example/privacy-policy.html", abierto.getDataString());
	}

	@Test
	public void entraYSaleDeLaCuenta() {
		cuadros(1);
		assertEquals("{80=1}", cuenta(80, 83));
		// The same button signs in and out: 80 is drawn when signed out, 81 to 83 when signed in.
		toca(415, 240);
		cuadros(1);
		assertTrue(juego.mGoogleApiClient.isConnected());
		assertEquals("{81=1, 82=1, 83=1}", cuenta(80, 83));
		toca(415, 240);
		cuadros(1);
		assertFalse(juego.mGoogleApiClient.isConnected());
		assertEquals("{80=1}", cuenta(80, 83));
	}

	@Test
	public void clasificacion() {
		toca(415, 320);
		// Before sign-in the leaderboard button starts nothing, since conectado is false.
		assertNull(shadowOf(juego).getNextStartedActivity());
		toca(415, 240);
		empieza();
		terminaPartida(7000);
		toca(415, 320);
		Intent visto = shadowOf(juego).getNextStartedActivity();
		assertEquals(GoogleApiClient.ACTION_LEADERBOARD, visto.getAction());
		assertEquals(7000, visto.getLongExtra("score", 0));
	}

	@Test
	public void logros() {
		toca(415, 240);
		empieza();
		game.subNivel = 3;
		// Clearing the last sub-stage moves nivel to 1, which unlocks the level achievement; 12000
		// points unlock the 5000 and 10000 ones in that order.
		terminaFase();
		assertEquals(1, game.nivel);
		terminaPartida(12000);
		toca(415, 400);
		Intent visto = shadowOf(juego).getNextStartedActivity();
		assertEquals(GoogleApiClient.ACTION_ACHIEVEMENTS, visto.getAction());
		assertEquals("[ACHIEVEMENT_ID_LEVEL_1, ACHIEVEMENT_ID_SCORE_5000, ACHIEVEMENT_ID_SCORE_10000]",
				visto.getStringArrayListExtra("achievements").toString());
	}

	@Test
	public void jugarUnaFase() {
		cuadros(1);
		// Taps away from the start button leave the menu as it is.
		toca(240, 600);
		cuadros(1);
		assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
		empieza();
		assertEquals(game.EstadoJuegoJugando, game.estadoJuego);
		assertTrue(texto("STAGE:  1 - 1"));
		assertTrue(texto("SCORE"));
		assertTrue(texto("00000"));
		assertEquals("{0=3, 1=1}", cuenta(0, 5));
		assertNotNull(sprite(17));

		// 600 cycles, 50 slow frames, are enough to score and to have aliens on the field.
		corre(600);
		assertTrue(game.score > 0);
		assertNotEquals("{}", cuenta(47, 54));
	}

	@Test
	public void golpeYFinDePartida() {
		empieza();
		disparaAlHeroe();
		cuadros(1);
		assertFalse(game.pCab);
		assertEquals(2, game.vidas);

		game.score = 3000;
		game.vidas = 0;
		disparaAlHeroe();
		cuadros(30);
		assertTrue(texto("GAME OVER"));
		assertNull(sprite(79));
		// A tap before NEXT, slot 79, is drawn does not leave the game; only the tap after it
		// appears goes to the menu and stores the record.
		toca(240, 760);
		cuadros(25);
		assertEquals(game.EstadoJuegoJugando, game.estadoJuego);
		assertNotNull(sprite(79));
		toca(240, 760);
		cuadros(1);
		assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
		assertEquals(3000, juego.leerRecord_seguro(0));
		assertTrue(texto("High Score!"));
		assertTrue(texto("HIGHSCORE"));
		assertTrue(texto("003000"));

		empieza();
		// A lower score leaves the stored record and highscore at 3000.
		terminaPartida(1000);
		assertEquals(3000, juego.leerRecord_seguro(0));
		assertEquals(3000, game.highscore);
		assertEquals(0, game.mensajeErrorTiempo);
	}

	@Test
	public void faseSuperada() {
		empieza();
		game.indiceOleadas = 100;
		while (game.finDeNivel <= 50) cuadros(1);
		assertTrue(texto("LEVEL"));
		assertTrue(texto("COMPLETED"));
		// The 600 bonus is added on LEVEL COMPLETED, so NEXT leaves the score at 600; the stage
		// reads nivel + 1 - subNivel + 1.
		assertTrue(texto("BONUS:  600"));
		assertEquals(600, game.score);
		assertNotNull(sprite(79));
		toca(240, 760);
		cuadros(1);
		assertEquals(1, game.subNivel);
		assertTrue(texto("STAGE:  1 - 2"));
		assertEquals(600, game.score);

		game.subNivel = 3;
		terminaFase();
		assertEquals(1, game.nivel);
		assertEquals(0, game.subNivel);
		assertTrue(texto("STAGE:  2 - 1"));
	}

	@Test
	public void anuncios() {
		empieza();
		cuadros(1);
		assertFalse(juego.anuncioCargado);
		terminaPartida(0);
		while (game.contadorAnuncios <= 4500) corre(12);
		empieza();
		cuadros(1);
		assertTrue(juego.anuncioCargado);
		terminaFase();
		cuadros(1);
		assertFalse(juego.anuncioCargado);
		assertTrue(game.contadorAnuncios < 300);
	}

	@Test
	public void tienda() {
		game.oro = 75;
		// With ordenIrTienda set, the next frame opens the shop showing the gold; a tap at 240,
		// 400 stays in it and EXIT goes back to the menu.
		game.ordenIrTienda = true;
		cuadros(1);
		assertEquals(game.EstadoJuegoTienda, game.estadoJuego);
		assertTrue(texto("EXIT"));
		assertTrue(texto("75"));
		toca(240, 400);
		cuadros(1);
		assertEquals(game.EstadoJuegoTienda, game.estadoJuego);
		toca(240, 760);
		cuadros(1);
		assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
	}

	@Test
	public void trackball() {
		assertTrue(juego.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 0, 0)));
	}
}
