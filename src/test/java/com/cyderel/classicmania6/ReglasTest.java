/*
 * Checks game's rules by calling its methods on its static state, not by taps: oleada clears the
 * field, sets stage and wave index and counts the alien sprites one wave spawns; bala and golpe
 * place a bullet or an alien shot before a collision pass; campo moves and draws the field once
 * into the recording canvas. Results are sprite counts by slot in TreeMap string form, such as
 * {47=16, 51=3}.
 */
package com.cyderel.classicmania6;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Test;

/** The rules the game rests on: waves, shots and hits, power-ups, extra lives and controls. */
public class ReglasTest extends Anfitrion {

	void vaciaCampo() throws Exception {
		for (Object p : game.elemento) {
			// Every object in game.elemento must have a boolean field creado, or getDeclaredField
			// throws NoSuchFieldException.
			Field creado = p.getClass().getDeclaredField("creado");
			creado.setAccessible(true);
			creado.setBoolean(p, false);
		}
	}

	/** One physics move of the field, then its drawing; counts the sprites from desde to hasta. */
	String campo(int desde, int hasta) {
		juego.miGame.mueveElementos();
		pantalla.clear();
		// Set by hand because this drawing does not run from onDraw, where lienzo is normally set.
		juego.lienzo = registro;
		juego.miGame.pintaElementos();
		return cuenta(desde, hasta);
	}

	/** The aliens that the wave index indice spawns, by sprite. */
	String oleada(int subNivel, int nivel, int indice) throws Exception {
		vaciaCampo();
		game.subNivel = subNivel;
		game.nivel = nivel;
		// One below the wave wanted, since with contadorCiclos at 100 generaOleadas moves the
		// index up by one before it spawns, as avanceYFinDeOleadas shows.
		game.indiceOleadas = indice - 1;
		game.contadorCiclos = 100;
		oleadas.generaOleadas();
		return campo(47, 62);
	}

	void bala(float x, float y) {
		game.creaElemento(1, game.SUPERTIPO_BALA, 7, 0, 0, x, y, 0, 0, 0, 0, 0, 0);
	}

	void golpe(float x, float y) throws Exception {
		vaciaCampo();
		game.creaElemento(2, game.SUPERTIPO_ALIEN, 99, 0, 0, x, y, 0, 0, 0, 0, 0, 0);
		juego.miGame.colisionHeroeElementos();
	}

	@Test
	public void oleadasPorSubNivelYNivel() throws Exception {
		assertEquals("{47=16, 51=3}", oleada(0, 0, 1));
		assertEquals("{47=12, 49=3, 51=4}", oleada(0, 1, 15));
		assertEquals("{47=4, 49=3, 51=4, 53=8}", oleada(0, 3, 29));
		// An index that holds no wave spawns nothing, so the result is {}.
		assertEquals("{}", oleada(0, 0, 2));
		assertEquals("{55=4}", oleada(1, 0, 1));
		assertEquals("{57=4}", oleada(1, 1, 12));
		assertEquals("{55=4, 57=2}", oleada(1, 2, 23));
		assertEquals("{55=4, 57=4}", oleada(1, 3, 1));
		assertEquals("{}", oleada(1, 0, 2));
		assertEquals("{47=2}", oleada(2, 0, 1));
		assertEquals("{51=2, 53=4}", oleada(2, 1, 8));
		assertEquals("{47=1, 49=2, 51=1, 53=1}", oleada(2, 3, 8));
		assertEquals("{47=1, 49=4, 51=1, 53=1}", oleada(2, 5, 8));
		assertEquals("{}", oleada(2, 0, 35));
		assertEquals("{59=1}", oleada(3, 2, 1));
		assertEquals("{}", oleada(3, 0, 2));
	}

	@Test
	public void avanceYFinDeOleadas() throws Exception {
		game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 3, 0, 100, 100, 0, 0, 0, 1, 0, 0);
		campo(0, 0);
		game.indiceOleadas = 5;
		// At 51 cycles the index stays at 5; at 100 it moves to 6.
		game.contadorCiclos = 51;
		oleadas.generaOleadas();
		assertEquals(5, game.indiceOleadas);
		game.contadorCiclos = 100;
		oleadas.generaOleadas();
		assertEquals(6, game.indiceOleadas);

		// Past the last wave the stage does not end while an alien is left; once the field is
		// clear the index still moves while finDePartida is set, but finDeNivel stays 0 until
		// finDePartida is back to 0.
		game.indiceOleadas = 100;
		oleadas.generaOleadas();
		assertEquals(0, game.finDeNivel);
		vaciaCampo();
		campo(0, 0);
		game.contadorCiclos = 51;
		game.indiceOleadas = 100;
		game.finDePartida = 1;
		oleadas.generaOleadas();
		assertEquals(101, game.indiceOleadas);
		assertEquals(0, game.finDeNivel);
		game.finDePartida = 0;
		oleadas.generaOleadas();
		assertEquals(1, game.finDeNivel);
	}

	@Test
	public void disparosPuntuan() throws Exception {
		game.contadorCiclos = 1;
		game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 3, 999, 100, 100, 0, 0, 0, 1, 0, 0);
		game.creaElemento(2, game.SUPERTIPO_ALIEN, 99, 0, 0, 300, 100, 0, 0, 0, 0, 0, 0);
		for (int i = 0; i < 2; i++) {
			bala(100, 100);
			bala(300, 100);
			juego.miGame.colisionBalaElementos();
		}
		assertEquals(4, game.score);
		assertEquals("{47=1}", campo(47, 54));
		// The third bullet on the alien at 100, 100 adds 2 + 30 and removes it, and slot 10 and
		// one of 20 to 27 are drawn instead.
		bala(100, 100);
		juego.miGame.colisionBalaElementos();
		assertEquals(4 + 2 + 30, game.score);
		assertEquals("{}", campo(47, 54));
		assertEquals("{10=1}", cuenta(10, 10));
		assertEquals("{20=1}", cuenta(20, 27));
	}

	@Test
	public void golpesAlHeroe() throws Exception {
		game.xHeroe = 240;
		game.yHeroe = 730;
		game.vidas = 2;
		game.pCab = game.pIzq = game.pDer = true;
		// A shot 28 left and 14 below the hero takes only the left add-on and starts 60 cycles of
		// immunity, during which the next hit changes nothing.
		golpe(240 - 28, 730 + 14);
		assertFalse(game.pIzq);
		assertTrue(game.pCab && game.pDer);
		assertEquals(60, game.inmunidadHeroe);
		golpe(240, 730);
		assertTrue(game.pCab);

		// Without immunity the add-ons go in order: centre, then right.
		game.inmunidadHeroe = 0;
		golpe(240, 730);
		assertFalse(game.pCab);
		game.inmunidadHeroe = 0;
		golpe(240, 730);
		assertFalse(game.pDer);

		// While pFenix is above 0 a hit with no add-ons keeps the lives at 2 and draws none of 10
		// to 15; without it a life is lost, the centre add-on comes back and immunity is 250.
		game.inmunidadHeroe = 0;
		game.pFenix = 100;
		golpe(240, 730);
		assertEquals(2, game.vidas);
		assertEquals("{}", campo(10, 15));
		game.pFenix = 0;
		golpe(240, 730);
		assertEquals(1, game.vidas);
		assertTrue(game.pCab);
		assertEquals(250, game.inmunidadHeroe);

		game.inmunidadHeroe = 0;
		vaciaCampo();
		// Touching this alien takes the centre add-on, and the alien is still drawn as 59.
		game.creaElemento(1, game.SUPERTIPO_ALIEN, 20, 80, 9999, 240, 730, 0, 0, 0, 2, 0, 0);
		juego.miGame.colisionHeroeElementos();
		assertFalse(game.pCab);
		assertEquals("{59=1}", campo(47, 62));
		game.inmunidadHeroe = 0;
		vaciaCampo();
		game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 3, 999, 240, 730, 0, 0, 0, 1, 0, 0);
		juego.miGame.colisionHeroeElementos();
		assertEquals(30, game.score);
		assertEquals(0, game.vidas);
		assertEquals("{}", campo(47, 62));
	}

	@Test
	public void potenciadores() throws Exception {
		game.creaElemento(1, game.SUPERTIPO_PODER, 1, 0, 0, 100, 100, 0, 0, 0, 0, 0, 0);
		String vistos = "";
		for (int i = 0; i < 7; i++) {
			bala(100, 100);
			juego.miGame.colisionBalaElementos();
			vistos += campo(6, 9);
		}
		// Bullets cycle the power-up, one step every second hit: 7, 7, 8, 8, 9, 9, then back to 6.
		assertEquals("{7=1}{7=1}{8=1}{8=1}{9=1}{9=1}{6=1}", vistos);

		game.xHeroe = 100;
		game.yHeroe = 100;
		game.pCab = false;
		game.inmunidadHeroe = 300;
		// The hero on the cycled power-up gets the centre add-on back, even while immune; the one
		// made as type 4 sets pFenix to 360.
		juego.miGame.colisionHeroeElementos();
		assertTrue(game.pCab);
		game.creaElemento(1, game.SUPERTIPO_PODER, 4, 0, 0, 100, 100, 0, 0, 0, 0, 0, 0);
		juego.miGame.colisionHeroeElementos();
		assertEquals(360, game.pFenix);
	}

	@Test
	public void potenciadorCada4000CiclosYVidasExtra() {
		empieza();
		game.contadorCiclos = 998;
		game.score = 5000;
		// Within three frames of 998 cycles a power-up, drawn as one of 6 to 9, appears; a score
		// of 5000 adds no life.
		cuadros(3);
		assertTrue(cuenta(6, 9).matches("\\{[6-9]=1\\}"));
		assertEquals(3, game.vidas);
		game.score = 14999;
		cuadros(1);
		assertEquals(3, game.vidas);
		// The extra life comes at 15000 and not at 14999.
		game.score = 15000;
		cuadros(1);
		assertEquals(4, game.vidas);
	}

	@Test
	public void modosDeControl() {
		// In mode 2 sprites 16 to 18 start undrawn; a touch at 420, 780 brings slot 17, and lower
		// touches steer the hero toward them.
		game.controlFXint = 2;
		empieza();
		cuadros(20);
		assertEquals("{}", cuenta(16, 18));
		toca(MotionEvent.ACTION_DOWN, 420, 780);
		cuadros(20);
		assertEquals("{17=1}", cuenta(16, 18));
		toca(MotionEvent.ACTION_DOWN, 50, 780);
		cuadros(4);
		assertTrue(game.xHeroe < 240);
		int x = game.xHeroe;
		toca(MotionEvent.ACTION_DOWN, 200, 780);
		cuadros(4);
		assertTrue(game.xHeroe > x);
		toca(MotionEvent.ACTION_UP, 200, 780);

		// In mode 1 the hero ends at the drag target, which follows the touch x to within 2.
		game.controlFXint = 1;
		toca(MotionEvent.ACTION_DOWN, 400, 500);
		cuadros(40);
		assertEquals(400, game.destinoXDrag, 2);
		assertEquals(game.destinoXDrag, game.xHeroe);
		toca(MotionEvent.ACTION_MOVE, 100, 500);
		cuadros(70);
		assertEquals(100, game.destinoXDrag, 2);
		assertEquals(game.destinoXDrag, game.xHeroe);
		toca(MotionEvent.ACTION_UP, 100, 500);

		// In mode 0 holding on the right moves the hero right, letting go stops it, and holding on
		// the left moves it left.
		game.controlFXint = 0;
		toca(MotionEvent.ACTION_DOWN, 400, 500);
		cuadros(4);
		assertTrue(game.xHeroe > 100);
		x = game.xHeroe;
		toca(MotionEvent.ACTION_UP, 400, 500);
		cuadros(4);
		assertEquals(x, game.xHeroe);
		toca(MotionEvent.ACTION_DOWN, 60, 500);
		cuadros(4);
		assertTrue(game.xHeroe < x);
	}
}
