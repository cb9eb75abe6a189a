/*
 * Runs an arcade vertical shooter on top of an engine object. processGame advances the simulation
 * in fixed 17 ms steps through fisica, then draws one frame through pintar; estadoJuego picks the
 * menu, play or shop branch in both and in onTouch. Nearly all state is static and shared: onTouch
 * only sets flags and orden* requests, and fisica applies them at the end of a step. Bullets,
 * power-ups, aliens, enemy shots and effects share one fixed pool of Particula slots, which
 * creaElemento fills, mueveElementos moves and frees, the two collision passes resolve and
 * pintaElementos draws. Logic works in a 480 by 860 virtual field scaled to device pixels when
 * drawing, so initGame must run before processGame; finishGame saves settings and frees the sound
 * players.
 */
package com.cyderel.classicmania6;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

public class game {
	
	/**
	 * Size of the virtual play field. Positions, speeds and hit radii are all in these units and
	 * are only scaled to pixels when drawing or reading touches.
	 */
	private final static int ANCHO_JUEGO = 480;
	private final static int ALTO_JUEGO = 860;
	/**
	 * Device pixels per virtual unit, set by initGame; a 1080-pixel-wide screen gives rANCHO_JUEGO
	 * = 1080 / 480 = 2.25. Both stay 1.0 until then.
	 */
	private static float rANCHO_JUEGO = 1.0f;
	private static float rALTO_JUEGO = 1.0f;
	
	/**
	 * Values of Particula.supertipo; creaElemento, mueveElementos, both collision passes and
	 * pintaElementos switch on them.
	 */
	public final static int SUPERTIPO_BALA = 1;
	public final static int SUPERTIPO_PODER = 2;
	public final static int SUPERTIPO_ALIEN = 3;
	public final static int SUPERTIPO_FX = 4;

	/**
	 * estadoJuego selects the branch taken in fisica, pintar and onTouch; only the go-to methods
	 * change it, and each of them also resets contadorCiclos.
	 */
	public static final int EstadoJuegoMenu1 = 1;
	public static final int EstadoJuegoJugando = 10;
	public static final int EstadoJuegoTienda = 20;
	public static int estadoJuego;

	/**
	 * Pool size; when every slot is in use creaElemento creates nothing, so that spawn is silently
	 * dropped.
	 */
	public final static int MAXIMO_ELEMENTOS = 200;
	
	public final static boolean googleGames = true;
	public static boolean aAdmob = true;

    public final static boolean tienePublicidad = true;

    /**
     * When true, gestionAnuncios writes a trace line to the log on each call.
     */
    public static boolean muestraTags = true;

	/**
	 * fuente2 is loaded from assets by cargarFuentes; the players mp1 to mp11 are made lazily by
	 * the sonido* methods and released and nulled by finishGame.
	 */
	Typeface fuente1, fuente2;
	MediaPlayer mp1 = null;
	MediaPlayer mp2 = null;
	MediaPlayer mp3 = null;
	MediaPlayer mp4 = null;
	MediaPlayer mp5 = null;
	MediaPlayer mp6 = null;
	MediaPlayer mp7 = null;
	MediaPlayer mp8 = null;
	MediaPlayer mp9 = null;
	MediaPlayer mp10 = null;
	MediaPlayer mp11 = null;

	/**
	 * Chance, per firing check, that an alien shoots; irSubNivel sets it to 0.1 + nivel * 0.005,
	 * so nivel 4 gives 0.12.
	 */
	public static volatile double fDisparo = 0.1;

	/**
	 * Engine time in milliseconds at which the next fixed step is due; processGame adds
	 * MILISEGUNDOS_POR_CICLO per step.
	 */
	static private long lastTime;
	/**
	 * Steps since the last state change; drives spawn timing, animation frames and on-screen
	 * timers.
	 */
	public static int contadorCiclos;
	public static volatile int indiceOleadas;
	/**
	 * mOleadas is a phase angle advanced each playing step; mOleadasX and mOleadasY are the
	 * per-step drift it produces, added to formation aliens, and mOleadasAX/AY sum that drift so
	 * aliens spawned later start offset by the same total as those already moving.
	 */
	public static volatile float mOleadas, mOleadasX, mOleadasY,
			mOleadasAX, mOleadasAY;

	engine miEngine;
	
	/**
	 * Hero position in virtual units; irSubNivel puts it back at 240, 730 and fisica keeps x
	 * within 20 to 460.
	 */
	public static volatile int xHeroe =240;
	public static volatile int yHeroe =730;
	/**
	 * Target x in virtual units for drag control; touches write it through invertJuegoX, and
	 * lifting the last finger sets it to the hero's x so the hero stops.
	 */
	public static volatile int destinoXDrag;
	
	
	/**
	 * Held-direction flags set by touches; irArr is a one-shot fire request for manual fire mode
	 * and is cleared by any shot.
	 */
	public static volatile boolean irIzq, irDer, irArr;
	
	/**
	 * Saved under setting keys 1 to 4. crtFXint 0 is no overlay, 1 adds scanlines, 2 adds the
	 * rolling bar and reflection too; controlFXint 0 is screen halves, 1 is drag, 2 is on-screen
	 * buttons with manual fire.
	 */
	public static volatile boolean musicaFX=true;
    public static volatile boolean sonidoFX=true;
	public static volatile int crtFXint;
	public static volatile int controlFXint;
	/**
	 * Hero speed in virtual units per step, used for held directions and for drag.
	 */
	public static final int SPEED_HEROE = 5;
	/**
	 * First sprite slot of each group loaded by initGame, such as Grafico_alien 47 for the first
	 * enemy frame and Grafico_varios 67 for the play button; sizeColision uses the same
	 * boundaries.
	 */
	private static final int Grafico_heroe = 0;
	private static final int Grafico_disparo = 10;
	private static final int Grafico_explosion = 20;
	private static final int Grafico_decorado = 36;
	private static final int Grafico_alien = 47;
	private static final int Grafico_varios = 67;
	/**
	 * Menu intro countdown from 36 to 0, one per menu step; buttons slide in by animacionInicio *
	 * 15 virtual units and the background fades in with it.
	 */
	private static volatile int animacionInicio = 36;
	/**
	 * Remaining immunity steps. Aliens only hurt the hero at 0; below 60 the hero is drawn solid,
	 * from 60 to 199 it blinks, and at 200 or more it is hidden and cannot fire.
	 */
	public static volatile int inmunidadHeroe;
	/**
	 * Steps that the text set by mensajeError stays visible; counted down once per step in any
	 * state.
	 */
	public static volatile int mensajeErrorTiempo;
	/**
	 * Length of one fixed step; 17 ms gives about 59 steps per second.
	 */
	private static final int MILISEGUNDOS_POR_CICLO = 17;

	/**
	 * Last touch position in device pixels, written on each handled touch action.
	 */
	static volatile int ultimoArrastreX, ultimoArrastreY;
	public static volatile String mensajeError="";

	/**
	 * Hero body radius for circle tests, added to the other element's sizeColi.
	 */
	public static volatile float heroeColi = 20;
	/**
	 * extra is the score at which the next spare life is given. finDePartida and finDeNivel are 0
	 * while inactive and, once set above 0, count steps that time the end-of-game and end-of-level
	 * sequences.
	 */
	public static volatile int score,nivel,subNivel,extra,highscore;
	public static volatile int finDePartida,finDeNivel,totalEnemigos;
	public static volatile int pFenix,vidas;
	public static volatile int oro;
	/**
	 * pIzq, pDer and pCab say which add-on pieces the hero carries; pFenix counts down phoenix
	 * shield steps. The orden* flags are requests from touch handling that fisica clears and then
	 * applies at the end of a step.
	 */
	public static volatile boolean pIzq,pDer,pCab,ordenIrMenu1,ordenIrJugando,
								ordenIrSubNivel,ordenIrTienda;
	
	
	/**
	 * Shared element pool; each slot is allocated once in initGame and then reused through its
	 * creado flag.
	 */
	static Particula[] elemento = new Particula[MAXIMO_ELEMENTOS];
	
	/**
	 * contadorRate1 and contadorRate2 count steps since the last main shot and the last side shot.
	 */
	public static volatile int contadorRate1, contadorRate2;
	/**
	 * Steps since the last ad request or display. Starting at 3900, the first load request can
	 * come 601 steps later, once it passes 4500.
	 */
	public static volatile int contadorAnuncios=3900;

    game(engine tEngine) {
		miEngine = tEngine;
	}
	
	/**
	 * Builds fuente2 from the bundled joystix.ttf and sets it on engine.MiColor, so later text
	 * drawn through it uses that face.
	 */
	public void cargarFuentes()
	{
	fuente1 = Typeface.create((String)null, Typeface.BOLD);
	fuente2 = Typeface.createFromAsset(miEngine.getAssets(),"joystix.ttf");
	engine.MiColor.setTypeface(fuente2);
	}


	/**
	 * Sets up a session: scale factors first, since every later draw uses them, then fonts, sprite
	 * and music slots, the element pool, the stored record and settings, and finally the step
	 * clock and the menu.
	 */
	public void initGame(){

		rANCHO_JUEGO =  engine.AnchoDevice / (float)ANCHO_JUEGO;
		rALTO_JUEGO =   engine.AltoDevice / (float)ALTO_JUEGO;
		Log.e("JUEGO", "VALORES!:"+rANCHO_JUEGO+" "+rALTO_JUEGO+" "+engine.AnchoDevice+" "+engine.AltoDevice);
		
		cargarFuentes();
		
		// Slot numbers must agree with the Grafico_* bases and the ranges in sizeColision: hero
		// pieces 0 to 5, power-ups 6 to 9, shots 10 to 18, explosions 20 to 35, decoration 36 to
		// 46, enemies 47 to 66, interface 67 onward.
		miEngine.loadSprite4444(0,R.drawable.heromain);
		miEngine.loadSprite4444(1,R.drawable.herocabeza);
		miEngine.loadSprite4444(2,R.drawable.heroalaizq);
		miEngine.loadSprite4444(3,R.drawable.heroalader);
		miEngine.loadSprite4444(4,R.drawable.herofenix1);
		miEngine.loadSprite4444(5,R.drawable.herofenix2);
		miEngine.loadSprite4444(6,R.drawable.powercabeza);
		miEngine.loadSprite4444(7,R.drawable.powerizquierda);
		miEngine.loadSprite4444(8,R.drawable.powerderecha);
		miEngine.loadSprite4444(9,R.drawable.powerphoenix);
		miEngine.loadSprite4444(10,R.drawable.disparo1);
		miEngine.loadSprite4444(11,R.drawable.disparo2);
		miEngine.loadSprite4444(12,R.drawable.disparo3);
		miEngine.loadSprite4444(13,R.drawable.disparo4);
		miEngine.loadSprite4444(14,R.drawable.disparo5);
		miEngine.loadSprite4444(15,R.drawable.disparo6);
		miEngine.loadSprite4444(16,R.drawable.herobalalevel02);
		miEngine.loadSprite4444(17,R.drawable.herobalalevel03);
		miEngine.loadSprite4444(18,R.drawable.herobalalevel04);
		miEngine.loadSprite4444(20,R.drawable.explo01);
		miEngine.loadSprite4444(21,R.drawable.explo02);
		miEngine.loadSprite4444(22,R.drawable.explo03);
		miEngine.loadSprite4444(23,R.drawable.explo04);
		miEngine.loadSprite4444(24,R.drawable.explo05);
		miEngine.loadSprite4444(25,R.drawable.explo06);
		miEngine.loadSprite4444(26,R.drawable.explo07);
		miEngine.loadSprite4444(27,R.drawable.explo08);
		miEngine.loadSprite4444(28,R.drawable.explohero01);
		miEngine.loadSprite4444(29,R.drawable.explohero02);
		miEngine.loadSprite4444(30,R.drawable.explohero03);
		miEngine.loadSprite4444(31,R.drawable.explohero04);
		miEngine.loadSprite4444(32,R.drawable.explohero05);
		miEngine.loadSprite4444(33,R.drawable.explohero06);
		miEngine.loadSprite4444(34,R.drawable.explohero07);
		miEngine.loadSprite4444(35,R.drawable.explohero08);
		miEngine.loadSprite4444(36,R.drawable.decoestre1);
		miEngine.loadSprite4444(37,R.drawable.decoestre2);
		miEngine.loadSprite4444(38,R.drawable.decoestre3);
		miEngine.loadSprite4444(39,R.drawable.decoestre4);
		miEngine.loadSprite4444(40,R.drawable.decomedi1);
		miEngine.loadSprite4444(41,R.drawable.decomedi2);
		miEngine.loadSprite4444(42,R.drawable.decomedi3);
		miEngine.loadSprite4444(43,R.drawable.decoplan1);
		miEngine.loadSprite4444(44,R.drawable.decoplan2);
		miEngine.loadSprite4444(45,R.drawable.decoplan3);
		miEngine.loadSprite4444(46,R.drawable.decoplan4);
		miEngine.loadSprite4444(47,R.drawable.ene1fr1);
		miEngine.loadSprite4444(48,R.drawable.ene1fr2);
		miEngine.loadSprite4444(49,R.drawable.ene2fr1);
		miEngine.loadSprite4444(50,R.drawable.ene2fr2);
		miEngine.loadSprite4444(51,R.drawable.ene3fr1);
		miEngine.loadSprite4444(52,R.drawable.ene3fr2);
		miEngine.loadSprite4444(53,R.drawable.ene4fr1);
		miEngine.loadSprite4444(54,R.drawable.ene4fr2);
		miEngine.loadSprite4444(55,R.drawable.boss1fr1);
		miEngine.loadSprite4444(56,R.drawable.boss1fr2);
		miEngine.loadSprite4444(57,R.drawable.intermedio2fr2);
		miEngine.loadSprite4444(58,R.drawable.intermedio2fr1);
		miEngine.loadSprite4444(59,R.drawable.bossfinalfr1);
		miEngine.loadSprite4444(60,R.drawable.bossfinalfr2);
		miEngine.loadSprite4444(61,R.drawable.bossfinalfr3);
		miEngine.loadSprite4444(62,R.drawable.bossfinalfr4);
		miEngine.loadSprite4444(63,R.drawable.negro);
		miEngine.loadSprite4444(64,R.drawable.negro);
		miEngine.loadSprite4444(65,R.drawable.negro);
		miEngine.loadSprite4444(66,R.drawable.negro);
		miEngine.loadSprite(67,R.drawable.botonplay);
		miEngine.loadSprite(68,R.drawable.backgroundmenu);
		miEngine.loadSprite4444(69,R.drawable.candado);
		miEngine.loadSprite4444(70,R.drawable.requestemid);
		miEngine.loadSprite4444(71,R.drawable.requestepeq);
		miEngine.loadSprite4444(72,R.drawable.fullinterlaced);
		miEngine.loadSprite4444(73,R.drawable.rollbar);
		miEngine.loadSprite(74,R.drawable.reflejov7);
		miEngine.loadSprite4444(75,R.drawable.vistobueno);
		miEngine.loadSprite(76,R.drawable.controlesnuevo1);
		miEngine.loadSprite(77,R.drawable.controlesnuevo3);
		miEngine.loadSprite4444(78,R.drawable.arrastrededo);
		miEngine.loadSprite(79,R.drawable.next);
		miEngine.loadSprite4444(80,R.drawable.btn_login);
		miEngine.loadSprite4444(81,R.drawable.btn_logout);
		miEngine.loadSprite4444(82,R.drawable.btn_leaderboard);
		miEngine.loadSprite4444(83,R.drawable.btn_logros);
		miEngine.loadSprite4444(84,R.drawable.btn_sound_on);
		miEngine.loadSprite4444(85,R.drawable.btn_sound_off);
		miEngine.loadSprite4444(86,R.drawable.btn_music_on);
		miEngine.loadSprite4444(87,R.drawable.btn_music_off);
		miEngine.loadSprite4444(88,R.drawable.btn_crt_off);
		miEngine.loadSprite4444(89,R.drawable.btn_crt_on);
		miEngine.loadSprite4444(90,R.drawable.btn_crt_plus_on);
		miEngine.loadSprite(91,R.drawable.btn_mov1);
		miEngine.loadSprite(92,R.drawable.btn_mov2);
		miEngine.loadSprite(93,R.drawable.btn_mov3);

		miEngine.loadSprite(97,R.drawable.privacypolicy);

		miEngine.loadMusic(1, R.raw.track10);
		
		miEngine.setAntialias(true);
		
		miEngine.setText(miEngine.trValue(20));
		
		// Every slot gets its object here, once; during play slots are reused by flipping creado,
		// not by allocating.
		for(int i=0;i<MAXIMO_ELEMENTOS;i++)
		{
			elemento[i]=new Particula();
			elemento[i].creado = false;
		}
		
		// Called with score still 0, so it loads the stored record into highscore, unlocks
		// matching achievements and resubmits it.
		calcularHighScore();
		
		mensajeErrorTiempo=0;
		// Keys 1 to 4 are the same ones finishGame writes; the defaults are sound on, music on,
		// scanlines, and screen-halves control.
		sonidoFX= miEngine.leerAjuste(1, true);
		musicaFX= miEngine.leerAjuste(2, true);
		crtFXint = miEngine.leerAjusteInt(3,1);
		controlFXint = miEngine.leerAjusteInt(4, 0);


		// Starting the clock now keeps the first processGame from running a catch-up burst.
		contadorCiclos=0;
		lastTime = miEngine.currentTime();
		
		irMenu1();
		}
	

	/**
	 * Stores the current score under record key 0, then reads the record back into highscore, so
	 * highscore reflects whatever the engine keeps there. Every threshold reached is unlocked on
	 * each call; a record of 12000 unlocks both the 5000 and 10000 achievements. The record is
	 * then submitted.
	 */
	void calcularHighScore()
	{
		miEngine.guardarRecord_seguro(0, score); 
				
		highscore = miEngine.leerRecord_seguro(0);

		if(highscore>=5000)miEngine.desbloqueaLogro("ACHIEVEMENT_ID_SCORE_5000");
		if(highscore>=10000)miEngine.desbloqueaLogro("ACHIEVEMENT_ID_SCORE_10000");
		if(highscore>=20000)miEngine.desbloqueaLogro("ACHIEVEMENT_ID_SCORE_20000");
		if(highscore>=30000)miEngine.desbloqueaLogro("ACHIEVEMENT_ID_SCORE_30000");

		miEngine.subirRecord(highscore);
			
	}
	
	/**
	 * Restarts music slot 1 looping from a stopped state, or leaves it stopped when music is off;
	 * used on menu entry and by the music toggle.
	 */
	void controlMusica()
	{
		miEngine.stopMusic();
		if(musicaFX)miEngine.playMusic(1, true, 1.0f);
	}
		
	/**
	 * Enters the shop state; pintarTienda draws it and a touch below y 700 sends an order back to
	 * the menu.
	 */
	void irTienda()
	{			
		
		contadorCiclos=0;
		estadoJuego=EstadoJuegoTienda;
		
	}
	
	void irMenu1()
	{	
		// Coming from play, the new score is compared with the old highscore before
		// calcularHighScore stores it, so the check must come first; the message lasts 120 steps.
		if( estadoJuego == EstadoJuegoJugando ){
			
			if(score>highscore) mensajeError("High Score!", 120);
			calcularHighScore();						
		}
					
		contadorCiclos=0;
		estadoJuego=EstadoJuegoMenu1;
		controlMusica();
	
	}
	
	/**
	 * Starts a new game: two spare lives, the first bonus life at 5000 points, stage 1-1 and the
	 * head piece already mounted; irSubNivel then sets up the field.
	 */
	void irJugando()
	{				
		vidas=2;
		extra= 5000;
						
		nivel=0;
		subNivel=0;
		score=0;
	
		pCab= true;
		pIzq=false;
		pDer=false;
		pFenix=0;
		
		irSubNivel();
	
	}
		
	/**
	 * Shows an ad whenever one has loaded; otherwise it asks for a new one only after more than
	 * 4500 steps, about 76 seconds, without one. Either action resets the counter. Called on each
	 * sub-level start and when leaving a lost game.
	 */
	void gestionAnuncios(){
		
		if( muestraTags )Log.w( "tag","ADS GESTION ANUNCIOS ha entrado. contadorAnuncios="+contadorAnuncios);

		if( miEngine.anuncioCargado ){
			
			contadorAnuncios=0;
			miEngine.mostrarAnuncio();
			
		}else {			
			if( contadorAnuncios > 4500 ){
				contadorAnuncios=0;
				miEngine.cargarAnuncio();			
			}
		}
		
	}
		
	/**
	 * Prepares one stage: resets hero, drift, firing chance and end counters, empties the pool,
	 * then runs fisica 250 times. That leaves contadorCiclos at 250, so the stage title shows for
	 * about 150 more steps and waves start about 50 steps later; hero shots also run during it.
	 * While the app is hidden those calls do nothing.
	 */
	void irSubNivel()
	{		
		
		gestionAnuncios();
		
		contadorCiclos=0;
		estadoJuego=EstadoJuegoJugando;
		
		xHeroe =240;
		yHeroe =730;
		destinoXDrag=xHeroe;
		// Immunity of 5 steps, already used up by the pre-simulation before the first drawn frame.
		inmunidadHeroe=5;
		
		totalEnemigos=0;
		indiceOleadas=0;
		mOleadas=0;
		mOleadasAX = 0;
		mOleadasAY = 0;
			
		// Enemy fire chance rises 0.005 per level; nivel 2 gives 0.11.
		fDisparo = 0.1+nivel*0.005;
		
		finDePartida=0;
		finDeNivel=0;
		irIzq=false;
		irDer=false;
		irArr=false;
							
		// Frees every slot, including effects and shots left from the previous stage.
		for(int i=0;i<MAXIMO_ELEMENTOS;i++)	elemento[i].creado=false;
										
		// pre-simulate so the decoration field is already populated
		for(int i=0;i<250;i++) fisica();
	
	}
	
	/**
	 * Fraction of device width or height to pixels; 0.5 gives the screen centre.
	 */
	float rAncho(float valor)
	{
		return (valor * engine.AnchoDevice);
	}
	
	float rAlto(float valor)
	{	
		return (valor * engine.AltoDevice);
	}
	
	/**
	 * Virtual units to device pixels; x 240 maps to the horizontal centre.
	 */
	float juegoX(float valor)
	{
		return (valor * rANCHO_JUEGO);
	}
	
	float juegoY(float valor)
	{
		return (valor * rALTO_JUEGO);
	}
	
	/**
	 * Device pixels back to virtual x, used to turn a touch into a drag target.
	 */
	float invertJuegoX(float valor)
	{
		return (valor / rANCHO_JUEGO);
	}
	
	/**
	 * One fixed step; nothing advances while the app is hidden. The play branch updates drift,
	 * bonus life, background spawns, end timers, hero motion and firing, then moves, collides and
	 * spawns waves. The orden* requests are applied last, in every state.
	 */
	private void fisica() {
		
		if( !engine.AplicacionVisible ) return;

		contadorCiclos++;
		contadorAnuncios++;

		if(estadoJuego==EstadoJuegoMenu1)
		{
			if(animacionInicio>0)animacionInicio--;
		}
		else if(estadoJuego==EstadoJuegoJugando)
		{
			// The phase advances 0.01 rad per step, so the drift traces a full ellipse in about
			// 628 steps, with per-step amplitudes of 0.5 across and 0.3 down.
			mOleadas += 0.01f;
            mOleadasX = (float)Math.cos( mOleadas ) * 0.5f;
            mOleadasY = (float)Math.sin( mOleadas ) * 0.3f;
            
			mOleadasAX+=mOleadasX;
			mOleadasAY+=mOleadasY;
			
					
			// At most one bonus life per step; crossing 5000 gives a life and moves the next one
			// to 15000.
			if(score >= extra)
			{
				vidas++;
				extra += 10000;
				sonidoPowerUp();
			}
		
			// Decoration (tipo 3) falls from above the top edge; d1 picks the sprite offset: 0 to
			// 3 every 40 steps, 4 to 6 every 180 steps and 7 to 10 every 800 steps. pintaElementos
			// draws offsets 7 and up fainter.
			if(contadorCiclos % 40 == 2)
			{
				
				creaElemento(0,SUPERTIPO_FX,3,0,0,(float)(Math.random()*460)+10,-45,0,(float)(Math.random()*1)+1,0,subNivel%4,0,0);
				creaElemento(0,SUPERTIPO_FX,3,0,0,(float)(Math.random()*460)+10,-45,0,(float)(Math.random()*1)+1,0,(nivel+subNivel+1)%4,0,0);
				
			}
			
			if(contadorCiclos % 180 == 2)
			{
				creaElemento(0,SUPERTIPO_FX,3,0,0,(float)(Math.random()*460)+10,-45,0,(float)(Math.random()*0.75)+0.8f,0,(nivel+subNivel)%3+4,0,0);
			}
			
			if(contadorCiclos % 800 == 2)
			{
				creaElemento(0,SUPERTIPO_FX,3,0,0,(float)(Math.random()*460)+10,-45,0,(float)(Math.random()*0.5)+0.5f,0,(nivel+(int)(Math.random()*2.99))%4+7,0,0);
			}			
			
			
			// One power-up per 4000 steps, at step 1000 of each cycle, and none once the level has
			// ended; (int)(random * 3.95) + 1 gives tipo 1 to 4.
			if(contadorCiclos % 4000 == 1000 && finDeNivel ==0)
			{
				creaElemento(1,SUPERTIPO_PODER,(int)(Math.random()*3.95)+1 ,0,0,(float)(Math.random()*400)+40,-45,0,2,0,0,0,0);
			}
			
			// At step 20 of game over the music stops and the game-over sound plays.
			if(finDePartida>0){
				
				finDePartida++;
				if(finDePartida==20)
				{
					miEngine.stopMusic();
					sonidoGameOver();
				}
			}
			
			// At step 20 of level end each spare life is worth 300 points; two lives give 600,
			// matching the BONUS line drawn by pintarJugando.
			if(finDeNivel>0 && finDePartida==0){
				
				finDeNivel++;
				if(finDeNivel==20)
				{
					score += vidas * 300;
					sonidoLevelCompleted();
				}
			}
		
			
			if(inmunidadHeroe>0)inmunidadHeroe--;
			if(pFenix>0)pFenix--;
			
			// After step 60 of level end the hero stays immune and flies upward, faster each step:
			// at finDeNivel 70 it climbs 2 units per step, until it is above -400.
			if(finDePartida==0 && finDeNivel>60)
			{
				inmunidadHeroe=5;
				if(yHeroe >-400) yHeroe -= (finDeNivel-60) * 0.2f;
			}
			
			// Modes 0 and 2 move by held direction; mode 1 walks toward destinoXDrag.
			if(controlFXint!=1)
			{
				if(irIzq)xHeroe -= SPEED_HEROE;
				if(irDer)xHeroe += SPEED_HEROE;
			}
			else
			{
							
				// Within one step of the target the hero snaps to it, so it cannot overshoot back
				// and forth; otherwise it moves one full step toward it.
				if( Math.abs( xHeroe - destinoXDrag ) <= SPEED_HEROE )
				{
					xHeroe = destinoXDrag;
				}
				else
				{		
					if( xHeroe > destinoXDrag + 2+SPEED_HEROE/2) xHeroe -= SPEED_HEROE;
					if( xHeroe < destinoXDrag - 2-SPEED_HEROE/2) xHeroe += SPEED_HEROE;
				}
			}
			
			// Keeps the hero's centre at least 20 units inside each side.
			if(xHeroe <20)xHeroe =20;
			if(xHeroe >460)xHeroe =460;
					
			
			contadorRate1++;
			contadorRate2++;
					
			// No firing at immunity 200 or more, which covers the hidden respawn phase and game
			// over.
			if(inmunidadHeroe<200){			
				// with manual fire control, shots only go out after a fire touch
				if(irArr || controlFXint!=2){
			
				// Phoenix mode replaces normal fire: a tipo 10 shot every 7 steps with a random
				// sideways speed from -2 to 2.
				if(pFenix>0){
					
					if(contadorRate1>=  7)
					{
						contadorRate1=0;											
						creaElemento(1,SUPERTIPO_BALA,10,0,0,xHeroe,yHeroe-20,(float)(Math.random()*4-2),-13,0,0,0,0);
						irArr=false;
					}
					
				}
				else{
				
				// The main gun fires tipo 7 every 15 steps, or tipo 8 every 11 with the head
				// piece; the bullet sprite is Grafico_disparo + tipo - 1, so tipo 8 uses slot 17.
				int rateRafaga=15;
				int tipoBala = 7;
				if(pCab){rateRafaga = 11;tipoBala = 8;}						
				if(contadorRate1>=rateRafaga)
				{
					contadorRate1=0;		
					sonidoLaser5();		
					creaElemento(1,SUPERTIPO_BALA,tipoBala,0,0,xHeroe,yHeroe-20,0,-13,0,0,0,0);
					irArr=false;
				}
				
				// Side pieces fire tipo 9 shots from 42 units either side every 30 steps.
				if(contadorRate2>=30)
				{
					contadorRate2=0;					
					
					if(pIzq)
					{
						creaElemento(1,SUPERTIPO_BALA,9,0,0,xHeroe-42,yHeroe,0,-13,0,0,0,0);
						irArr=false;
					}
					
					if(pDer)
					{
						creaElemento(1,SUPERTIPO_BALA,9,0,0,xHeroe+42,yHeroe,0,-13,0,0,0,0);
						irArr=false;
					}
				
				}
			
				}
				}
				
				// In manual mode a counter just reset by a shot is nudged to 1, so the next shot
				// is ready one step sooner; the normal 15-step cadence becomes 14.
				if(controlFXint==2)
				{
					if(contadorRate1==0)contadorRate1=1;
					if(contadorRate2==0)contadorRate2=1;
				}
				
			 }
				
			
			
			
			// Movement comes before collisions, so hits are tested at the new positions.
			mueveElementos();
			
			colisionBalaElementos();
			
			colisionHeroeElementos();
			
			// Wave spawning begins only once more than 300 steps have passed in the stage.
			if(contadorCiclos>300)oleadas.generaOleadas();
		
		}
		

		if(mensajeErrorTiempo>0)mensajeErrorTiempo--;
		
		// The requests are checked in a fixed order; if several are set in one step, each runs and
		// the last one applied decides the state.
		if(ordenIrMenu1)
		{
			ordenIrMenu1=false;
			irMenu1();
		}
		
		if(ordenIrJugando)
		{
			ordenIrJugando=false;
			irJugando();
		}
		
		if(ordenIrSubNivel)
		{
			ordenIrSubNivel=false;
			irSubNivel();
		}
		
		if(ordenIrTienda)
		{
			ordenIrTienda=false;
			irTienda();
		}
		
	}

	/**
	 * Draws word-wrapped text and returns its total height. Each segment keeps its trailing space,
	 * so widths include it, and finalx takes one space off to place the "..". When lineas reaches
	 * maxlineas, ".." is drawn and drawing stops. A '*' that comes after the last space is not
	 * treated as a break.
	 */
	private int pintaTextoPartidoRapido(String original, int xdesplazamiento, int ydesplazamiento,int anchoMaximo,int interlineado,int maxlineas)
	{
		int pos1 = 0;
		int pos2 = 0;
		int fin=1;
		int saltoForzado = 0;
		int inicio=0;
		int anchoTexto=0;
		int anchoSegmento;
		int altoLinea=0;
		// The total starts at one line height and grows by one per wrap.
		int altoTotal=interlineado;
		String miTexto;
		int lineas=0;
		int finalx=0;
		int finaly=0;

		while(fin!=0)
		{
			// Each pass takes the next word with its trailing space, or the text up to a '*'.
			pos1 = original.indexOf(' ', inicio);
			pos2 = original.indexOf('*', inicio);

			if(pos1 == -1 )
			{
				// No more spaces: the rest of the string is the last segment and the loop ends
				// after it.
				pos1 = original.length() - 1;
				fin =0;
			}
			else
			{
				// '*' forces a line break
				if(pos2 < pos1 && pos2!=-1)
				{
					// Ends the segment before the '*'; the later pos1++ makes the next segment
					// start after it, so the '*' itself is never drawn.
					pos1 = pos2-1;
					saltoForzado=1;
				}
			}

			miTexto = original.substring(inicio, pos1+1);

			if(saltoForzado!=0)pos1++;
			inicio=pos1+1;


			anchoSegmento = miEngine.getTextWidth(miTexto);


			// A segment that would reach anchoMaximo starts a new line before it is drawn.
			if(anchoTexto + anchoSegmento >= anchoMaximo || saltoForzado!=0)
			{
				altoLinea += interlineado;
				lineas++;
				anchoTexto=0;
				saltoForzado=0;
				altoTotal += interlineado;

				// Stops once the next line would start below the virtual screen height.
				if(ydesplazamiento+altoLinea>  engine.AltoVirtualScreenDefined)
				{
					fin=0;
				}
			}

			if(miTexto.length()>0)
			{
				if(lineas>=maxlineas)
				{
					miEngine.drawText("..",xdesplazamiento+finalx,ydesplazamiento+finaly);
					fin=0;
				}else
				{
					if(ydesplazamiento+altoLinea<  engine.AltoVirtualScreenDefined+anchoSegmento+30)
					{
						miEngine.drawShadowedText(miTexto,anchoTexto+xdesplazamiento,altoLinea+ydesplazamiento,3,Color.GRAY);
					}
					finalx=anchoTexto+anchoSegmento-miEngine.getTextWidth(" ");finaly=altoLinea;
				}
			}

			anchoTexto+=anchoSegmento;
		}

		return altoTotal;

	}

	
	/**
	 * Triangle wave over 70 steps: contadorCiclos % 70 is folded to 0..35..0, scaled by 10 and
	 * clamped to 80..255; step 20 gives 200 and step 5 gives 80.
	 */
	private int alphaCiclico()
	{
		int f=contadorCiclos % 70;
		if(f>= 35)f=70-f;
		f*=10;
		if(f<80)f=80;
		if(f>255)f=255;		
		return f;
	}
	
	/**
	 * Triangle wave over 30 steps giving 0 to 120 in steps of 8; step 22 folds to 8 and gives 64.
	 */
	private int alphaCiclico2()
	{
		int f=contadorCiclos % 30;
		if(f>= 15)f=30-f;
		f*=8;
		if(f<0)f=0;
		if(f>255)f=255;		
		return f;
	}
		
	/**
	 * CRT overlay, drawn last on each screen. Scanline alpha steps through 80, 105 up to 205 over
	 * 6 steps, and the scanline sprite is repeated at device y 0, 800, 1600, 2400 and 3200.
	 */
	void pintaInterlaced()
	{	
		if(crtFXint==0)return;
	
		miEngine.setAlpha(contadorCiclos % 6 * 25 + 80 );		
		miEngine.draw3DSpriteFast(72,(int)juegoX(240),0,rANCHO_JUEGO*10.1f,1,0.5f,0);
		
		miEngine.draw3DSpriteFast(72,(int)juegoX(240),800,rANCHO_JUEGO*10.1f,1,0.5f,0);
		miEngine.draw3DSpriteFast(72,(int)juegoX(240),1600,rANCHO_JUEGO*10.1f,1,0.5f,0);
		miEngine.draw3DSpriteFast(72,(int)juegoX(240),2400,rANCHO_JUEGO*10.1f,1,0.5f,0);
		miEngine.draw3DSpriteFast(72,(int)juegoX(240),3200,rANCHO_JUEGO*10.1f,1,0.5f,0);
		
		if(crtFXint==2)
		{
			miEngine.setAlpha( 80 );		
			// The rolling bar sweeps from virtual y -360 to 1074 over 240 steps, then jumps back.
			miEngine.draw3DSpriteFast(73,(int)juegoX(240),(int)juegoY((contadorCiclos % 240 - 60)*6),rANCHO_JUEGO*1.01f,rALTO_JUEGO,0.5f,0.5f);
			
			miEngine.setAlpha( 112 );
			miEngine.draw3DSpriteFast(74,(int)juegoX(240),(int)juegoY(430),rANCHO_JUEGO*2.01f,rALTO_JUEGO * 2.16f,0.5f,0.5f);
			
		}
		
		miEngine.setAlpha( 255 );
	}
	
	private void pintarTienda()
	{
	
		miEngine.setColor(255,0,0,0);
		miEngine.fillArea(0, 0, engine.AnchoDevice+2, engine.AltoDevice+2);
		miEngine.setAlpha(255);	
	
		miEngine.draw3DSpriteFast(71,(int)juegoX(240),(int)juegoY(752),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
		

		miEngine.setText((int)juegoX(46));
		miEngine.setTextAlign(1);
		miEngine.setColor(255,255,0,0);
		miEngine.drawText(""+oro,(int)juegoX(300),(int)juegoY(92));

		miEngine.setText((int)juegoX(36));
		miEngine.setTextAlign(5);
		miEngine.setColor(255,255,0,0);
		miEngine.drawText("EXIT",(int)juegoX(240),(int)juegoY(770));
		

	    pintaInterlaced();
	
	}
		
	/**
	 * Menu frame: black fill, fading background, sliding buttons, high score and settings icons,
	 * then the CRT overlay. Icon rows at virtual y 240, 320, 400 and 480 sit inside the 80-unit
	 * touch bands that onTouch checks.
	 */
	private void pintarMenu1()
	{

		miEngine.setColor(255,0,0,0);
		miEngine.fillArea(0, 0, engine.AnchoDevice+2, engine.AltoDevice+2);

		// Background alpha is 300 - animacionInicio * 8: 12 at the start of the intro, and held at
		// the 255 clamp once the counter drops to 5.
		int transparenciaFondo = 300 - (animacionInicio * 8);
		if (transparenciaFondo < 0)
			transparenciaFondo = 0;
		if (transparenciaFondo > 255)
			transparenciaFondo = 255;

		miEngine.setAlpha(transparenciaFondo);	
		miEngine.draw3DSpriteFast(68,(int)juegoX(240),(int)juegoY(0),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0);
		miEngine.setAlpha(255);	
		// Right-column buttons start at x 415 + 36 * 15 = 955, beyond the 480-wide field, and
		// slide in to 415; left-column icons mirror this from 65.
		miEngine.draw3DSpriteFast(97,(int)juegoX(415 + (animacionInicio * 15)),(int)juegoY(655),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

		// The play button brightens by adding the pulse value to each colour channel.
		int animacionBoton = alphaCiclico2();
        miEngine.setColorFilterMulAdd( 255, 255, 255, animacionBoton, animacionBoton, animacionBoton );
		miEngine.draw3DSpriteFast(Grafico_varios,(int)juegoX(240),(int)juegoY(694 + (animacionInicio * 15)),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0);
        miEngine.resetColorFilterMulAdd();


		if( highscore > 0 )
		{

			miEngine.setText((int)juegoX(42));
			miEngine.setTextAlign(5);

			miEngine.setText((int)juegoX(24));
			miEngine.setColor(128,0,0,0);
			miEngine.drawText("HIGHSCORE",(int)juegoX(243),(int)juegoY(363));
			miEngine.setColor(255,255,255,255);
			miEngine.drawText("HIGHSCORE",(int)juegoX(240),(int)juegoY(360));

			miEngine.setText((int)juegoX(42));

			// Pads to six digits: 1234 becomes 001234. Each text is drawn twice, a darker copy 3
			// units right and down first as its shadow.
			String r =""+highscore;
			r = "000000"+r;
			r = r.substring(r.length()-6);

			miEngine.setColor(128,0,0,0);
			miEngine.drawText(r,(int)juegoX(243),(int)juegoY(413));
			miEngine.setColor(255,255,255,255);
			miEngine.drawText(r,(int)juegoX(240),(int)juegoY(410));

		}




		// Account buttons appear only when a client exists: sign-out, leaderboard and achievements
		// when connected, sign-in otherwise.
		if( miEngine.mGoogleApiClient != null )
		{
            if ( miEngine.mGoogleApiClient.isConnected() )
            {
                miEngine.draw3DSpriteFast(81,(int)juegoX(415 + (animacionInicio * 15)),(int)juegoY(240),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                miEngine.draw3DSpriteFast(82,(int)juegoX(415 + (animacionInicio * 15)),(int)juegoY(320),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
                miEngine.draw3DSpriteFast(83,(int)juegoX(415 + (animacionInicio * 15)),(int)juegoY(400),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

            }else
            {
                miEngine.draw3DSpriteFast(80,(int)juegoX(415 + (animacionInicio * 15)),(int)juegoY(240),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
            }
		}

		if(sonidoFX){
			miEngine.draw3DSpriteFast(84,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(240),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
		}else{
			miEngine.draw3DSpriteFast(85,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(240),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
		}

        if(musicaFX){
            miEngine.draw3DSpriteFast(86,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(320),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }else{
            miEngine.draw3DSpriteFast(87,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(320),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }

        if(crtFXint==0)
        {
            miEngine.draw3DSpriteFast(88,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(400),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }else if(crtFXint==1)
        {
            miEngine.draw3DSpriteFast(89,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(400),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }else
        {
            miEngine.draw3DSpriteFast(90,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(400),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }

        if(controlFXint==0)
        {
            miEngine.draw3DSpriteFast(91,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(480),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }else if(controlFXint==1)
        {
            miEngine.draw3DSpriteFast(92,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(480),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }else
        {
            miEngine.draw3DSpriteFast(93,(int)juegoX(65 - (animacionInicio * 15)),(int)juegoY(480),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
        }

		miEngine.setText((int)juegoX(25));
		miEngine.setTextAlign(5);
		miEngine.setColor(255,255,255,255);

		// Shows engine.ficheroTexto only when it is longer than 20 characters.
		if( engine.ficheroTexto.length()>20 ) miEngine.drawText(engine.ficheroTexto,(int)juegoX(240),(int)juegoY(200));

		pintaInterlaced();
	
	}
	
	/**
	 * Play frame: elements by layer, then the hero and its pieces, stage and end texts, control
	 * overlay, spare-life icons, score and the next button, with the CRT overlay on top.
	 */
	private void pintarJugando()
	{

		miEngine.setColor(0xFF000000);
		miEngine.fillArea(0, 0, engine.AnchoDevice+2, engine.AltoDevice+2);

		pintaElementos();

		// The hero shows solid below 60 immunity, blinks 15 steps on and 15 off from 60 to 199,
		// and is hidden at 200 or more.
		if( inmunidadHeroe<60 || ( inmunidadHeroe<200 && contadorCiclos%30<15 )  ){

            miEngine.draw3DSpriteFast(Grafico_heroe, (int) juegoX(xHeroe), (int) juegoY(yHeroe), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);

            if (pCab) miEngine.draw3DSpriteFast(Grafico_heroe + 1, (int) juegoX(xHeroe), (int) juegoY(yHeroe - 12), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
            if (pIzq) miEngine.draw3DSpriteFast(Grafico_heroe + 2, (int) juegoX(xHeroe - 38), (int) juegoY(yHeroe + 22), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
            if (pDer)miEngine.draw3DSpriteFast(Grafico_heroe + 3, (int) juegoX(xHeroe + 38), (int) juegoY(yHeroe + 22), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);

            if (pFenix>0) {

                // In its last 150 steps the phoenix overlay pulses in alpha from 64 to 184, and
                // its two frames alternate every 10 steps.
                if( pFenix<150 )miEngine.setAlpha( 64 + alphaCiclico2() );
                miEngine.draw3DSpriteFast(Grafico_heroe + 4 + (contadorCiclos / 10) % 2, (int) juegoX(xHeroe), (int) juegoY(yHeroe), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
                miEngine.setAlpha( 255 );

            }

        }
		
		miEngine.setAlpha(255);
		
		// Stage title during the first 400 steps; since irSubNivel pre-runs 250, about 150 steps
		// of it are seen.
		if( contadorCiclos < 400 ){
			
			miEngine.setText((int)juegoX(24));
			miEngine.setTextAlign(5);
			miEngine.setColor(255,(int)(55+Math.random()*200),(int)(55+Math.random()*200),(int)(55+Math.random()*200));
			miEngine.drawText("STAGE:  "+(nivel+1)+" - "+(subNivel+1),(int)juegoX(240),(int)juegoY(405));
					
		}
				
		if(finDePartida>20)
		{
			miEngine.setText((int)juegoX(24));
			miEngine.setTextAlign(5);
			miEngine.setColor(255,(int)(55+Math.random()*200),(int)(55+Math.random()*200),(int)(55+Math.random()*200));
			String miText = miEngine.getApplicationContext().getString(R.string.gameover);
			miEngine.drawText(miText,(int)juegoX(240),(int)juegoY(405));
		}
		
		if(finDeNivel>20) {
			
			miEngine.setText((int)juegoX(24));
			miEngine.setTextAlign(5);
			miEngine.setColor(255,(int)(55+Math.random()*200),(int)(55+Math.random()*200),(int)(55+Math.random()*200));
			String miText = miEngine.getApplicationContext().getString(R.string.levelcompleted1);
			miEngine.drawText(miText,(int)juegoX(240),(int)juegoY(370));
			miText = miEngine.getApplicationContext().getString(R.string.levelcompleted2);
			miEngine.drawText(miText,(int)juegoX(240),(int)juegoY(420));
			if(vidas>0) miEngine.drawText("BONUS:  "+vidas*300,(int)juegoX(240),(int)juegoY(470));

		}
		
		if(controlFXint==0)miEngine.draw3DSpriteFast(76,(int)juegoX(240),(int)juegoY(770),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0);
		if(controlFXint==2)miEngine.draw3DSpriteFast(77,(int)juegoX(240),(int)juegoY(770),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0);			
		
		if(contadorCiclos<400 && nivel==0){
			miEngine.setAlpha( alphaCiclico2() );
			if(controlFXint==1)miEngine.draw3DSpriteFast(78,(int)juegoX(240),(int)juegoY(550),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
		}
		
		miEngine.setAlpha(255);

		if(vidas>0){			
			// One small hero icon per spare life, 34 units apart.
			for(int i=0;i<vidas;i++)miEngine.draw3DSpriteFast(Grafico_heroe,(int)juegoX((i+1)*34),(int)juegoY(764),rANCHO_JUEGO*0.3f,rALTO_JUEGO*0.3f,0.5f,0.5f);		
		}

		miEngine.setColor(255,255,20,20);
		miEngine.setText((int)juegoX(30));
		miEngine.setTextAlign(5);
		// Keeps the last five digits after zero padding; 42 shows as 00042.
		String r =""+score;
		r = "00000"+r;
		r = r.substring(r.length()-5);	
		miEngine.drawText(r,(int)juegoX(320),(int)juegoY(50));
		String miText = miEngine.getApplicationContext().getString(R.string.score);
		miEngine.drawText(miText,(int)juegoX(160),(int)juegoY(50));

		// The next button appears after step 50 of either ending, the same threshold onTouch uses
		// to accept it.
		if(finDePartida>50 || finDeNivel>50)
		{
			int anim = alphaCiclico2();
			miEngine.setColorFilterMulAdd(255,255,255,anim,anim,anim);
			miEngine.draw3DSpriteFast(79,(int)juegoX(240),(int)juegoY(750),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
			miEngine.resetColorFilterMulAdd();
		}
			
		pintaInterlaced();
	
	}
	
	/**
	 * Draws the current state's screen, then the timed message box over it.
	 */
	private void pintar() {
		
		miEngine.setAlpha(255);
		
		if(estadoJuego==EstadoJuegoMenu1)
		{
			pintarMenu1();
		}
		else if(estadoJuego==EstadoJuegoJugando)
		{
			pintarJugando();
		}else if(estadoJuego==EstadoJuegoTienda)
		{
			pintarTienda();
		}
		
		if(mensajeErrorTiempo>0) {
            miEngine.draw3DSpriteFast(70, (int) juegoX(240), (int) juegoY(250), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
            miEngine.setColor(255, (int)(55+Math.random()*200),(int)(55+Math.random()*200),(int)(55+Math.random()*200));
			miEngine.setText((int)juegoX(18));
			miEngine.setTextAlign(5);
			miEngine.drawText(mensajeError, (int) juegoX(240), (int) juegoY(250));
        }

	}


	/**
	 * Shows miMensaje for ciclos steps; a new call replaces any message still showing.
	 */
	void mensajeError(String miMensaje,int ciclos){

		mensajeError= miMensaje;
		mensajeErrorTiempo=ciclos;


	}

	/**
	 * Catches the simulation up in fixed steps and draws once. The do-while runs at least one step
	 * per call and ends with lastTime at or past now: 40 ms behind gives 3 steps and leaves
	 * lastTime 11 ms ahead, so the next call first waits out those 11 ms. The 200 ms cap limits a
	 * long stall to 12 steps.
	 */
	public void processGame(){
		
		long currentTime = miEngine.currentTime();
		
		while(currentTime < lastTime ) currentTime = miEngine.currentTime();

		// fixed-step physics; never catch up more than 200 ms
		if(currentTime > lastTime + 200) lastTime = currentTime - 200;
		
		do{
			lastTime += MILISEGUNDOS_POR_CICLO;
			fisica();
		}while(currentTime > lastTime);
		
		pintar();
		
	}
	
	

	public void despuesDeFinishGame(){	
			
	}
	
	/**
	 * Plain Euclidean distance; hit tests compare it with the sum of two radii.
	 */
	double distancia(float x1, float y1, float x2, float y2)
	{
		return Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));		
	}
	
	/**
	 * One pool slot. creado marks it in use; prioridad is its draw layer 0 to 4; grafico is the
	 * current sprite slot; vida counts hits left and puntos is the kill reward; tiempo counts
	 * steps alive against maxtiempo; rota is in degrees; sizeColi is the hit radius; destello
	 * requests a one-frame flash; esbala marks an enemy shot. d1 to d3 hold per-kind data such as
	 * an alien's state, counter and speed, an explosion's scale, or a decoration's sprite offset.
	 */
	private class Particula
	{
		public int prioridad;	public int supertipo;	public boolean creado;	public boolean destello;
		public int tipo;       public int grafico;
		public float x, y;	   public float vx, vy;
		public int tiempo;	   public int maxtiempo;
		public int puntos;     public int vida;	
		public float rota, sizeColi;
		public float d1,d2,d3;	public boolean esbala;
		public Particula(){  creado=false;}		
	}
	
	/**
	 * Fills the first free slot, scanning from 0, and stops; with no free slot nothing happens.
	 * Arguments map to prioridad, supertipo, tipo, vida, maxtiempo, position, velocity, rota and
	 * d1 to d3, and the switch then derives the sprite and, for aliens, the starting motion.
	 */
	public static void creaElemento(int pri,int sup,int t,int vi,int tiem,float x,float y,float v1,float v2,float gra,float d1,float d2,float d3 )
	{
		Particula miElemento;
		
		for( int i1 = 0; i1 < MAXIMO_ELEMENTOS; i1++ ){
			 
			miElemento = elemento[i1];
			if( !miElemento.creado ){
						
				miElemento.prioridad=pri;
				miElemento.supertipo=sup;
				miElemento.tipo=t;
				miElemento.destello = false;
				miElemento.esbala = false;
				miElemento.vida=vi;
				// The kill reward is ten per hit point: vida 3 gives 30 points. Hero bullets are
				// created with vida 0 and so vanish on their first hit.
				miElemento.puntos=vi*10;
				miElemento.tiempo=0;
				miElemento.maxtiempo=tiem;
				miElemento.x=x;
				miElemento.y=y;
				miElemento.vx=v1;
				miElemento.vy=v2;
				miElemento.rota=gra;
				miElemento.d1=d1;
				miElemento.d2=d2;
				miElemento.d3=d3;
								
				switch(miElemento.supertipo)
				{
				
				case SUPERTIPO_BALA:	
					miElemento.grafico = Grafico_disparo + t - 1;								
				break;
										
				case SUPERTIPO_ALIEN:
					
					// Formation aliens turn rota and speed d3 into a velocity, with rota 0
					// pointing straight down, then step back d2 steps along it so the d2-step
					// entry in mueveElementos ends at the given point. With rota 90 and d3 6, vx
					// is -6, and a d2 of 90 starts the alien 540 units right of its target. The
					// summed drift is then added.
					if(t>=1 && t<=4)
					{
						miElemento.grafico = Grafico_alien;
						miElemento.vx=-miElemento.d3*(float)Math.sin( Math.toRadians( miElemento.rota ) );
						miElemento.vy=miElemento.d3*(float)Math.cos( Math.toRadians( miElemento.rota ) );
						
						miElemento.x-=miElemento.vx*miElemento.d2;  miElemento.y-=miElemento.vy*miElemento.d2;
						
						miElemento.x += mOleadasAX;
						miElemento.y += mOleadasAY;
						
					}
					// Types 10 and 11 start d2 * d3 units left of the given x and walk right by d3
					// per step for d2 steps.
					if(t>=10 && t<=11)
					{
						miElemento.grafico = Grafico_alien + 8;
						miElemento.x-= miElemento.d2*miElemento.d3;						
						miElemento.x += mOleadasAX;
						miElemento.y += mOleadasAY;
					}
					if(t==20)
					{
						miElemento.grafico = Grafico_alien + 12;
						miElemento.x += mOleadasAX;
						miElemento.y += mOleadasAY;
					}
					// Enemy shots: d1 picks the shot sprite offset from Grafico_disparo, and
					// esbala keeps them out of player bullet hits and out of totalEnemigos.
					if(t==98 || t==99)
					{
						miElemento.esbala=true;
						miElemento.grafico = Grafico_disparo + (int)d1;
					}				
					
				break;
				
				case SUPERTIPO_PODER:
										
					miElemento.grafico = Grafico_heroe + 6;
								
				
				break;
				
				// tipo 0 is an enemy explosion, 1 the hero's, and 3 decoration whose sprite offset
				// comes in d1.
				case SUPERTIPO_FX:
																	 	  
					if(t==0) miElemento.grafico = Grafico_explosion ; 
					if(t==1) miElemento.grafico = Grafico_explosion + 8;
										
					if(t==3) miElemento.grafico = Grafico_decorado + (int)d1;
					
				break;
				
				}
				
				// The radius is taken once from the initial sprite and is not recomputed when the
				// sprite changes later.
				miElemento.sizeColi = sizeColision(miElemento.grafico);
				miElemento.creado = true;
				break;
			}
			
		}
		
	}
	
	/**
	 * Advances every live slot by one step and frees those that finish or leave the field;
	 * totalEnemigos is rebuilt each call as the number of live aliens that are not shots.
	 */
	void mueveElementos()
	{
		Particula miElemento;
		totalEnemigos=0;
		
		for( int i1 = 0; i1 < MAXIMO_ELEMENTOS; i1++ ){

			miElemento = elemento[i1];
			
			if( miElemento.creado ){
				
				miElemento.tiempo++;

				switch(miElemento.supertipo)
				{
				
					case SUPERTIPO_BALA:
														
					miElemento.x += miElemento.vx;
					miElemento.y += miElemento.vy;
					
		
					// Bullets and power-ups are freed 50 units outside the 480 by 860 field.
					if(miElemento.x < -50 || miElemento.x > 530 || miElemento.y < -50 || miElemento.y > 910) miElemento.creado = false;
						
				    break;
				
				    case SUPERTIPO_PODER:
					
					miElemento.x += miElemento.vx;
					miElemento.y += miElemento.vy;
					// The power-up sprite follows tipo, 1 to 4 giving slots 6 to 9, so a shot that
					// changes the type also changes its look.
					miElemento.grafico=Grafico_heroe + 5 + miElemento.tipo;
	
					if(miElemento.x < -50 || miElemento.x > 530 || miElemento.y < -50 || miElemento.y > 910) miElemento.creado = false;
											 
					break;
				
					case SUPERTIPO_ALIEN:
					
					if(!miElemento.esbala)totalEnemigos++;
					
					miElemento.x += miElemento.vx;
					miElemento.y += miElemento.vy;
					
					// Formation aliens run a small state machine in d1: 2 flies in, 1 hovers and
					// fires, 3 dives.
					if(miElemento.tipo>=1 && miElemento.tipo<=4)
					{
						
						// Two frames per type from slot 47: tipo 3 uses 51 and 52.
						int graficoBase = Grafico_alien + miElemento.tipo*2-2;
						
						// Drift is added on top of velocity in every state, so the whole formation
						// sways together.
						miElemento.x += mOleadasX;
						miElemento.y += mOleadasY;
						
						// Hovering: velocity is zeroed and the frame alternates every 30 steps;
						// firing is checked on fixed step multiples with chance fDisparo.
						if(miElemento.d1==1)
						{
							miElemento.grafico = graficoBase + (contadorCiclos/30) %2;
							miElemento.vx = 0;
							miElemento.vy = 0;
							
							if(miElemento.tipo == 1)
							{
								if(contadorCiclos % 30 ==0)
									if(Math.random() < fDisparo)creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y+10,0,6,0,4,0,0);							
							}
							
							else
								if(miElemento.tipo == 2)
								{
									if(contadorCiclos % 50 ==0)
										if(Math.random() < fDisparo)
										{
											creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y+20,-1,5,0,0,0,0);
											creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y+20,0,5,0,0,0,0);
											creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y+20,1,5,0,0,0,0);
										}
								}
								
								else
									if(miElemento.tipo == 3)
									{
										// Aimed shot only while the alien is above the hero, which
										// also keeps the divisor positive. The slope is dx / dy:
										// an alien at x 140 with the hero at 240 and 300 units
										// below gives 0.33, so the shot drifts right at 2 per
										// step.
										if(miElemento.y < yHeroe && contadorCiclos % 30 ==0)
											if(Math.random() < fDisparo)
											{
												int fVx=0;
												float pendiente = (xHeroe - miElemento.x) / (yHeroe - miElemento.y);
												if(pendiente > 0.2f)fVx = 2;
												if(pendiente < -0.2f)fVx = -2;
												
												creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y+15,fVx,6,0,5,0,0);	
											}
									}
								else
									if(miElemento.tipo == 4)
									{
										if(miElemento.y < yHeroe && contadorCiclos % 30 ==0)
										if(Math.random() < fDisparo)
										{											
											int fVx=0;
											float pendiente = (xHeroe - miElemento.x) / (yHeroe - miElemento.y);
											if(pendiente > 0.2f)fVx = 2;
											if(pendiente < -0.2f)fVx = -2;
											
											// tipo 4 fires a tipo 98 shot, which wobbles sideways
											// in flight.
											creaElemento(2,SUPERTIPO_ALIEN,98,0,0,miElemento.x,miElemento.y+15,fVx,5,0,1,0,0);	
										}
									}									
	
							// After maxtiempo steps alive the alien leaves formation and starts
							// diving, with d2 = 7 as the swing counter.
							if(miElemento.tiempo > miElemento.maxtiempo)
							{
								miElemento.d1=3;
								miElemento.d2=7;
							}
						}
						
						else						
						if(miElemento.d1==2)
						{
							miElemento.grafico = graficoBase + (contadorCiclos / 10) %2;
							if(miElemento.d2 > 0)
							{
								miElemento.d2--;
								miElemento.vx=-miElemento.d3*(float)Math.sin( Math.toRadians( miElemento.rota ) );
								miElemento.vy=miElemento.d3*(float)Math.cos( Math.toRadians( miElemento.rota ) ); 
							}
							else
							{
								miElemento.vx=0;
								miElemento.vy=0;
								if(miElemento.rota > 180) miElemento.rota += 5;
								else miElemento.rota -= 5;
								
								if(miElemento.rota >= 360 || miElemento.rota<= 0)
								{
									miElemento.rota = 0;
									miElemento.d1 = 1;
								}
							}
						}
						
						else if( miElemento.d1 == 3 ){
							
							// Dive: d2 cycles 0 to 27, turning +4 degrees for 14 steps and -4 for
							// 14. Starting at d2 7 and rota 0, it turns up to 24, then swings
							// between 24 and -32 while the velocity follows the heading.
							miElemento.grafico = graficoBase + (contadorCiclos / 10) %2;	
							miElemento.d2 += 1;
							if(miElemento.d2>=28)miElemento.d2=0;
							
							if(miElemento.d2<14) miElemento.rota += 4;
							else miElemento.rota -= 4;
							
							miElemento.vx = -miElemento.d3*(float)Math.sin( Math.toRadians( miElemento.rota ) );
							miElemento.vy = miElemento.d3*(float)Math.cos( Math.toRadians( miElemento.rota ) );
						}
						
					}
					
					
					else if(miElemento.tipo>=10 && miElemento.tipo<=11)
					{
						
						// Slot 55 for tipo 10 and 57 for tipo 11; after maxtiempo the next slot is
						// shown.
						int graficoBase = Grafico_alien + (miElemento.tipo-10)*2+8;
									
						miElemento.grafico = graficoBase;
						
						miElemento.x += mOleadasX;
						miElemento.y += mOleadasY;
						
						// rota sways ±30 degrees with cos(tiempo * 0.05), a period of about 126
						// steps.
						double r = miElemento.tiempo*0.05f;
						miElemento.rota = (float)Math.cos( r ) * 30 ;
						
						// During the entry countdown tiempo is held at 0, so the sway, the firing
						// window and maxtiempo all count from arrival.
						if(miElemento.d2 > 0)
						{
							miElemento.d2--;
							miElemento.x += miElemento.d3;
							miElemento.tiempo=0;							
						}else
						{
							miElemento.x += miElemento.d3 * (float)Math.cos( r ) ;							
						}
						
						
						// Fires only while tiempo is below maxtiempo, in the first 45 of every 150
						// steps and at most every 10 steps, with chance fDisparo + 0.2.
						if(miElemento.tiempo < miElemento.maxtiempo )
						{
							
							if(miElemento.tipo == 10)
							{
								if(contadorCiclos % 150 < 45 && contadorCiclos % 10 ==0 )
									if(Math.random() < fDisparo + 0.2)creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y+10,0,5,0,3,0,0);							
							}
							else if(miElemento.tipo == 11)
							{
								if(contadorCiclos % 150 < 45 && contadorCiclos % 10 ==0)
									if(Math.random() < fDisparo + 0.2 )
									{
										int fVx=0;
										float pendiente = (xHeroe - miElemento.x) / (yHeroe - miElemento.y);
										if(pendiente > 0.2f)fVx = 2;
										if(pendiente < -0.2f)fVx = -2;
										
										creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y+15,fVx,6,0,5,0,0);	
									}
							
							}							
						}
						// Past maxtiempo it falls, with 0.12 added to vy each step, until freed
						// below the field.
						if(miElemento.tiempo > miElemento.maxtiempo)
						{
							graficoBase++;
							miElemento.grafico = graficoBase;
							miElemento.vy+= 0.12f;
						}														
					}
					
					else if(miElemento.tipo == 20)
					{
				
						// Boss body frames 59 and 60 alternate every 10 steps; d1 is again a
						// state: 1 descend, 2 fight, 3 leave.
						miElemento.grafico = Grafico_alien + 12 + (miElemento.tiempo/10)%2;
						
						if(miElemento.d1==1)
						{
							// Drops 10 per step until below 150 + d2, then stores its x as the
							// target in d3.
							miElemento.y += 10;
							if(miElemento.y > 150 + miElemento.d2)
							{
								miElemento.d1=2;
								miElemento.d2 = 0;
								miElemento.d3 = miElemento.x;
							}
							
						}
						else if(miElemento.d1==2)
						{
							
							// Moves 8 per step toward d3 with a 10-unit dead band; every 100
							// steps, at f 50, the target becomes the hero's x.
							if(miElemento.x < miElemento.d3-10 ) miElemento.x += 8;
							if(miElemento.x > miElemento.d3+10 ) miElemento.x -= 8;
							
							miElemento.d2++;
							
							int f = (int)miElemento.d2 % 100;
							if(f == 50) miElemento.d3=xHeroe;
							
							// The fight lasts until d2 passes 340.
							if(miElemento.d2 > 340) miElemento.d1 = 3;
							int torreta = Grafico_alien + 14;
							
							// Turret frames and shots come only in the second half of each
							// 100-step cycle, and the pattern depends on d2: below 100, single
							// random shots at f 55, 65, 75, 85 and 95; from 100 to 200, a
							// five-shot fan at f 65 and 85; from 200 to 300, mirrored wobbling
							// pairs at f 53, 69 and 85.
							if(f>=50){								
							
								miElemento.grafico = (miElemento.tiempo/10)%2 + torreta;
								if(f%10==5 && miElemento.d2 < 100)
								{
									float v=(float)(Math.random()*5-2.5f);
									creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y-5,v,6,0,5,0,0);
								}
								else if(f%20==5 && miElemento.d2 > 100 && miElemento.d2 < 200) 
								{									
									sonidoLaser3();
									
									creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y-5,0,5,0,0,0,0);
									creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y-5,-1.5f,5,0,0,0,0);
									creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y-5,1.5f,5,0,0,0,0);
									creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y-5,-3.0f,5,0,0,0,0);
									creaElemento(2,SUPERTIPO_ALIEN,99,0,0,miElemento.x,miElemento.y-5,+3.0f,5,0,0,0,0);
								}
								else if(f%16==5 && miElemento.d2 > 200 && miElemento.d2 < 300) 
								{
									float v=(float)(Math.random()*5-2.5f);
									creaElemento(2,SUPERTIPO_ALIEN,98,0,0,miElemento.x,miElemento.y-5,v,5,0,1,0,0);
									creaElemento(2,SUPERTIPO_ALIEN,98,0,0,miElemento.x,miElemento.y-5,-v,5,0,1,0,0);	
								}
							}
							

						}
						else if(miElemento.d1==3)
						{
							// Leaves downward; past y 1060 it re-enters from y -150 with a random
							// extra depth of up to 250 and, from nivel 1 on, four escorts that
							// enter from rota 100 or 260 over 90 steps.
							miElemento.y+= 10;
							if(miElemento.y > 1060){
								miElemento.y=-150;
								miElemento.d1=1;
								miElemento.d2 = (float)(Math.random()*250);
								
								if(nivel==1){
									creaElemento(1,SUPERTIPO_ALIEN,1,2,350,100,60,0,0,100,2,90,6);
									creaElemento(1,SUPERTIPO_ALIEN,1,2,350,190,60,0,0,100,2,90,6);
									creaElemento(1,SUPERTIPO_ALIEN,1,2,350,290,60,0,0,260,2,90,6);
									creaElemento(1,SUPERTIPO_ALIEN,1,2,350,380,60,0,0,260,2,90,6);
								}
								
								if(nivel==2)
								{
									creaElemento(1,SUPERTIPO_ALIEN,3,3,350,100,60,0,0,100,2,90,7);
									creaElemento(1,SUPERTIPO_ALIEN,3,3,350,190,60,0,0,100,2,90,7);
									creaElemento(1,SUPERTIPO_ALIEN,3,3,350,290,60,0,0,260,2,90,7);
									creaElemento(1,SUPERTIPO_ALIEN,3,3,350,380,60,0,0,260,2,90,7);
								}
								
								if(nivel>=3)
								{
									creaElemento(1,SUPERTIPO_ALIEN,4,4,350,100,60,0,0,100,2,90,5);
									creaElemento(1,SUPERTIPO_ALIEN,4,4,350,190,60,0,0,100,2,90,5);
									creaElemento(1,SUPERTIPO_ALIEN,4,4,350,290,60,0,0,260,2,90,5);
									creaElemento(1,SUPERTIPO_ALIEN,4,4,350,380,60,0,0,260,2,90,5);
								}
								
							}
						}
							
						}
						else if( miElemento.tipo == 98)
						{
							
							// Wobble amplitude grows with age: at tiempo 20, d is 10 and the
							// sideways step is up to 0.8.
							float d = miElemento.tiempo * 0.5f;							
							miElemento.x += (float)Math.sin( d ) * 0.08f * d;
							
						}
					
					// Aliens are freed only after maxtiempo and outside a wider band, -150 to 630
					// across, so ones entering from off-screen survive; shots created with
					// maxtiempo 0 are freed as soon as they leave.
					if(miElemento.tiempo > miElemento.maxtiempo)
					{
						if(miElemento.x < -150 || miElemento.x > 630 || miElemento.y < -50 || miElemento.y > 910)
							miElemento.creado = false;	
					}
					
				    break;
				    	
				    case SUPERTIPO_FX:
				    
					miElemento.x += miElemento.vx;
					miElemento.y += miElemento.vy;
					
					// Explosions end after maxtiempo steps; decoration ends only by leaving the
					// field.
					if(miElemento.tipo==0 || miElemento.tipo==1 )
					{
						if(miElemento.tiempo >= miElemento.maxtiempo)miElemento.creado=false;
											
					}					
					
					if(miElemento.x < -50 || miElemento.x > 530 || miElemento.y < -50 || miElemento.y > 910) miElemento.creado = false;
														
				    break;
					
				}
				
			}
		}
		
	}	
	
	/**
	 * Tests every live hero bullet against every live power-up and every alien that is not a shot,
	 * as circle overlap with the two radii summed.
	 */
	void colisionBalaElementos()
	{
		Particula t1;
		Particula t2;
		
		for( int i1 = 0; i1 < MAXIMO_ELEMENTOS; i1++ ){
		
			t1 = elemento[i1];
			
			if( !t1.creado )continue;
			
			if(t1.supertipo == SUPERTIPO_BALA)
			{
				
				for( int i2 = 0; i2 < MAXIMO_ELEMENTOS; i2++ ){
					
					// A freed bullet hits nothing more, also when an explosion has taken its slot.
					if( !t1.creado || t1.supertipo != SUPERTIPO_BALA )break;
					
					 t2 = elemento[i2];
				
					if( !t2.creado )continue;
			
					if(t2.supertipo == SUPERTIPO_PODER && !t2.esbala)
					{
						
						float size = t1.sizeColi + t2.sizeColi;
						
						if( (float)distancia(t1.x,t1.y,t2.x,t2.y) < size )
						{		
							t1.vida--;
							if(t1.vida<1 )	t1.creado=false;	
							
							// every second hit cycles the power-up type
							t2.d1 += 1;
							// The first hit sets d1 to 1 and advances tipo, the second resets d1
							// without a change, and so on; tipo wraps from 4 to 1.
							if(t2.d1 > 1 ){
								t2.d1 = 0;
								
							}else{
								t2.tipo++;
								if(t2.tipo > 4) t2.tipo = 1;
							}
							
							t2.destello = true;
							sonidoHit1();
						}
						
					}
					else
					if(t2.supertipo == SUPERTIPO_ALIEN&& !t2.esbala)
					{
						float size=t1.sizeColi+t2.sizeColi;
						
						if( (float)distancia( t1.x, t1.y, t2.x, t2.y) < size )
						{		
							t1.vida--;
							if(t1.vida<1 )	t1.creado=false;
							
							// Each hit costs one point of vida and scores 2; a kill also adds
							// puntos and spawns an explosion in layer 2.
							t2.vida--;
							t2.destello = true;
							score += 2;
							
							sonidoHit1();

							if(t2.vida <1)
							{ 
								score += t2.puntos;
								
								t2.creado = false;
								
								// Explosion size and life grow with points, capped at tamano = 40.
								// Example: puntos 30 gives tamano 6, lifetime 41 cycles and scale 0.56.
								int tamano=t2.puntos/5; if(tamano>40)tamano=40;
								int duracion=tamano+35;
								creaElemento(2,SUPERTIPO_FX,0,0,duracion,t2.x,t2.y,0,0,0,0.5f+(float)tamano/100,0.5f+(float)tamano/100,0);
								
								sonidoExplosion1();
							}
							
						}
						
					}
					
		
				}
			}
		}
		
	}
	
	/**
	 * Resolves hero contact: power-ups are collected at any time, aliens and shots only when
	 * immunity is 0.
	 */
	void colisionHeroeElementos()
	{	
		Particula t2;
		
		for( int i2 = 0; i2 < MAXIMO_ELEMENTOS; i2++ ){
		
			t2 = elemento[i2];
			
			if( !t2.creado )continue;
			
			if(t2.supertipo == SUPERTIPO_PODER)
			{
				float d = heroeColi + t2.sizeColi;
				float d2 = (float)distancia(xHeroe, yHeroe, t2.x, t2.y);
				
				if( d2 <d )
				{	
					t2.creado = false;
					sonidoPowerUp();
					
					// Phoenix lasts 360 steps, about 6 seconds.
					if(t2.tipo==1) pCab=true;
					if(t2.tipo==2) pIzq=true;
					if(t2.tipo==3) pDer=true;
					if(t2.tipo==4) pFenix=360;
					
				}
					
			}
			else if(inmunidadHeroe==0)
			if(t2.supertipo == SUPERTIPO_ALIEN )
			{
				
				// Besides the body circle, each mounted piece has its own circle with the radius
				// sum reduced by 10; for a 30-radius alien that is 50 for the body and 40 for a
				// piece.
				boolean dolor = false, tocadoIzq = false, tocadoDer = false;
				float v1,v2,d;
				d = heroeColi + t2.sizeColi;
				v1 = (float)distancia(xHeroe, yHeroe, t2.x, t2.y);
				if( v1 < d ) dolor = true;
				
				if(pCab)
				{
					v2 = (float)distancia(xHeroe, yHeroe-18, t2.x, t2.y);				
					if( v2 < d - 10 ) dolor = true;	
				}
									
				if(pIzq)
				{
					v2 = (float)distancia(xHeroe-28, yHeroe+14, t2.x, t2.y);				
					if( v2 < d - 10 )
					{
						dolor = true;
						tocadoIzq = true;
					}
				}
				if(pDer)
				{
					v2 = (float)distancia(xHeroe+28, yHeroe+14, t2.x, t2.y);					
					if( v2 < d - 10 )
					{
						dolor = true;
						tocadoDer = true;
					}
				}
									
				if(dolor)
				{
					// Contact costs 3 vida except for the boss (tipo 20); a shot, created with
					// vida 0, is always destroyed, and an alien with vida 3 or less dies. Shots
					// give no points.
					if(t2.tipo!=20)	t2.vida-=3;				

					if(t2.vida <1)
					{
						if(!t2.esbala) score += t2.puntos;
						t2.creado = false;
						
						int tamano=t2.puntos/5; if(tamano>40)tamano=40;
						int duracion=tamano+35;
						creaElemento(2,SUPERTIPO_FX,0,0,duracion,t2.x,t2.y,0,0,0,0.5f+(float)tamano/100,0.5f+(float)tamano/100,0);
						sonidoExplosion1();
					}
					
					// the phoenix shield absorbs the hit
					if(pFenix >0)continue;					
					
					// Unprotected: one life is spent and the hero respawns with the head piece and
					// 250 immunity steps, hidden for about the first 50; with no lives left,
					// immunity 500000 ends play and finDePartida starts counting.
					if(!pIzq && !pDer && !pCab){
						
						sonidoExplosion2();
						
						creaElemento(2,SUPERTIPO_FX,1,0,60,xHeroe,yHeroe,0,0,0,0.8f,0.8f,0);
						if(vidas>0){
							vidas--;
							pCab=true;inmunidadHeroe=250;
						}
						else
						{
							inmunidadHeroe=500000;
							finDePartida=1;
							miEngine.stopMusic();
							sonidoGameOver();
						}
					}
					else
					{
						// Protected: a piece is lost instead, with 60 immunity steps. A touched
						// side piece goes first; otherwise the head, then left, then right.
						sonidoExplosion2();
						inmunidadHeroe=60;
						if(tocadoIzq)
						{
							creaElemento(2,SUPERTIPO_FX,1,0,40,xHeroe-30,yHeroe+15,0,0,0,0.4f,0.4f,0);
							pIzq=false;	
						}
						else if(tocadoDer)
						{
							creaElemento(2,SUPERTIPO_FX,1,0,40,xHeroe+30,yHeroe+15,0,0,0,0.4f,0.4f,0);
							pDer=false;
						}
						else
						{
							creaElemento(2,SUPERTIPO_FX,1,0,40,xHeroe,yHeroe-15,0,0,0,0.4f,0.4f,0);
							if(pCab){pCab=false;}
							else if(pIzq){pIzq=false;}
							else {pDer=false;}
						}
					}
									
				}				
				
			}
		
		}
		
	}
	
	/**
	 * Draws five layers, prioridad 0 to 4, so higher layers land on top. An element with any other
	 * prioridad is never drawn. destello is cleared after drawing, so a hit flash lasts one frame.
	 */
	void pintaElementos()
	{
		
		Particula t1;
		
		for( int i2 = 0; i2 < 5; i2++ ){
		
		miEngine.setAlpha( 255 );
		
		for( int i1 = 0; i1 < MAXIMO_ELEMENTOS; i1++ ){
			
			t1 = elemento[i1];
			
			if( t1.creado && t1.prioridad == i2 )
			{
			
				
				switch(t1.supertipo){

				case SUPERTIPO_BALA:
					
					// Phoenix shots reuse the phoenix sprite, shrunk to 0.4 by 0.6.
					if(t1.tipo==10)
					{
						miEngine.draw3DSpriteFast(Grafico_heroe + 4,(int)juegoX(t1.x),(int)juegoY(t1.y),rANCHO_JUEGO*0.4f,rALTO_JUEGO*0.6f,0.5f,0.5f);					
					}
					else
					miEngine.draw3DSpriteFast(t1.grafico,(int)juegoX(t1.x),(int)juegoY(t1.y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

				
				break;
													
				case SUPERTIPO_ALIEN:
							
					// A hit flash draws the alien with the full white add colour for that one
					// frame.
					if(t1.destello ) miEngine.setColorFilterMulAdd(0xFFFFFFFF,0x00FFFFFF);
                    
                    miEngine.draw3DSpriteComplex(t1.grafico,(int)juegoX(t1.x),(int)juegoY(t1.y),0,0,-t1.rota,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

					if(t1.destello)miEngine.resetColorFilterMulAdd();
																					
				break;
				
				case SUPERTIPO_PODER:
				{
					// pulsing grey glow on power-ups
					int brillo = alphaCiclico2()/2;
					// brillo, 0 to 60, is packed into each RGB byte; 60 gives 0x3C3C3C.
					miEngine.setColorFilterMulAdd(0xFFFFFFFF, brillo*256 + brillo + brillo*65536);
					if(t1.destello ) miEngine.setColorFilterMulAdd(0xFFFFFFFF,0x00FFFFFF);
					miEngine.draw3DSpriteFast(t1.grafico,(int)juegoX(t1.x),(int)juegoY(t1.y),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
					miEngine.resetColorFilterMulAdd();
				}
				break;
				
				case SUPERTIPO_FX:
				
					if(t1.tipo==0 || t1.tipo==1 )
					{
						// Eight frames spread over the lifetime, with d1 and d2 as the scales;
						// maxtiempo 41 at tiempo 20 gives 160 / 41, frame 3.
						int frame = (t1.tiempo*8)/t1.maxtiempo;
						if(frame<0) frame=0;
						else if(frame>=7) frame=7;
						miEngine.draw3DSpriteFast(t1.grafico + frame,(int)juegoX(t1.x),(int)juegoY(t1.y),rANCHO_JUEGO*t1.d1,rALTO_JUEGO*t1.d2,0.5f,0.5f);
					}
					if(t1.tipo ==3)
					{
						// Decoration offsets 7 and up are drawn at alpha 75, the others at 150.
						if(t1.d1 >=7) miEngine.setAlpha(75); else miEngine.setAlpha(150);
						miEngine.draw3DSpriteFast(t1.grafico, (int)juegoX(t1.x), (int)juegoY(t1.y), rANCHO_JUEGO, rALTO_JUEGO, 0.5f, 0.5f);
				        miEngine.setAlpha(255);

					}					
					
				break;								
				}

			    t1.destello=false;
				    
			}
			
		}
			
		miEngine.resetColorFilterMulAdd();
		miEngine.setAlpha( 255 );
		
		}
		
	}
	
	/**
	 * Later ranges override earlier ones: enemies 47 to 66 get 30, 55 to 58 get 40, 59 to 62 get
	 * 60, power-ups 6 to 9 get 25, shots 10 to 19 get 7, and anything else 10.
	 */
	static float sizeColision(int grafico)
	{						
		float valor=10.0f;
		
		if(grafico>=Grafico_alien && grafico<Grafico_varios) valor=30.0f;
		if(grafico>=55 && grafico<59) valor=40.0f;
		if(grafico>=59 && grafico<63) valor=60.0f;
		
		if(grafico>=6 && grafico<Grafico_disparo) valor=25.0f;
		if(grafico>=Grafico_disparo && grafico<Grafico_explosion) valor=7.0f;
		
		return valor;
		
	}

	/**
	 * Each effect has its own player, created on first use and kept until finishGame. Sound off
	 * skips creation entirely.
	 */
	void sonidoExplosion1(){
        if( !sonidoFX )return;

        if(mp1==null) mp1 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.explosion1);
		mp1.setVolume(0.5f, 0.5f);

		mp1.start();	

	}

	void sonidoExplosion2(){
		if( !sonidoFX )return;

		if(mp2==null)mp2 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.explosion2);
		mp2.setVolume(0.6f, 0.6f);

		mp2.start();

	}
	void sonidoHit1(){
		if( !sonidoFX )return;
		

			if(mp3==null)mp3 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.hit);
		mp3.setVolume(0.4f, 0.4f);

		mp3.start();

	}
	void sonidoLaser1(){
		if( !sonidoFX )return;

		if(mp4==null)mp4 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.laser1);
		mp4.setVolume(0.3f, 0.3f);

		mp4.start();

	}
	void sonidoLaser2(){
		if( !sonidoFX )return;

		if(mp5==null)	mp5 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.laser2);
		mp5.setVolume(0.4f, 0.4f);

		mp5.start();

	}
	void sonidoLaser3(){
		if( !sonidoFX )return;

		if(mp6==null)mp6 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.laser3);
		mp6.setVolume(0.4f, 0.4f);

		mp6.start();

	}
	void sonidoLaser4(){
		if( !sonidoFX )return;
		
			if(mp7==null)mp7 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.laser4);
		mp7.setVolume(0.4f, 0.4f);

		mp7.start();

	}
	void sonidoLaser5(){
		if( !sonidoFX )return;

		if(mp8==null)mp8 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.laser5);
		mp8.setVolume(0.2f, 0.2f);

		mp8.start();

	}
	void sonidoGameOver(){
		if( !sonidoFX )return;

		if(mp9==null)mp9 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.gameover);
		mp9.setVolume(0.6f, 0.6f);

		mp9.start();

	}
	void sonidoLevelCompleted(){
		if( !sonidoFX )return;

		if(mp10==null)mp10 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.levelcompleted);
		mp10.setVolume(0.9f, 0.9f);

		mp10.start();

	}
	void sonidoPowerUp(){
		if( !sonidoFX )return;

		if(mp11==null)mp11 = MediaPlayer.create(miEngine.getApplicationContext(), R.raw.powerup);
		mp11.setVolume(0.9f, 0.9f);

		mp11.start();

	}

    /**
     * Keys 1 to 4 must match the reads in initGame. The effect players are freed; each is made
     * again on its next use.
     */
    public void finishGame(){
		
    miEngine.guardarAjuste(1, sonidoFX );
	miEngine.guardarAjuste(2, musicaFX );

	miEngine.guardarAjusteInt(3, crtFXint );
	miEngine.guardarAjusteInt(4,controlFXint);

	for(MediaPlayer mp : new MediaPlayer[]{mp1,mp2,mp3,mp4,mp5,mp6,mp7,mp8,mp9,mp10,mp11}) if(mp!=null) mp.release();
	mp1=mp2=mp3=mp4=mp5=mp6=mp7=mp8=mp9=mp10=mp11=null;

    }
    

    /**
     * Turns touches into flags and orders; state changes are only requested here and applied by
     * fisica. Coordinates are device pixels, compared with juegoX and juegoY of virtual bounds.
     */
    public boolean onTouch(MotionEvent event){
    	
		boolean manejado=false;
		int xp=0,yp=0,accion=0;


		// Masking strips the pointer index from the action; x and y are read for the pointer that
		// changed, which for moves is the first pointer.
		accion = event.getAction() & MotionEvent.ACTION_MASK;
		int puntero = event.getActionIndex();
		xp = (int)event.getX( puntero );
		yp = (int)event.getY( puntero );


		if(accion==MotionEvent.ACTION_CANCEL) {

			ultimoArrastreX=xp;ultimoArrastreY=yp;

			irIzq=false;
			irDer=false;

			return true;

		}

		// Lifting the last finger stops held movement and makes the drag target the current x, so
		// the hero halts.
		if(accion==MotionEvent.ACTION_UP)
		{
			destinoXDrag = xHeroe;

			ultimoArrastreX=xp;ultimoArrastreY=yp;

			irIzq=false;
			irDer=false;

			return true;

		}


		// A second finger lifting releases only the direction whose area it left.
		if(accion==MotionEvent.ACTION_POINTER_UP) {

			if(controlFXint==0)
			{
				if(xp < engine.AnchoDevice / 2)irIzq = false;
				if(xp > engine.AnchoDevice / 2)irDer = false;
			}

			if(controlFXint==2)
			{
				if( xp < juegoX(100) )irIzq = false;
				if( xp > juegoX(140) && xp < juegoX(250) )irDer = false;

			}

			return true;

		}

		if(accion==MotionEvent.ACTION_DOWN || accion==MotionEvent.ACTION_POINTER_DOWN )
		{
			ultimoArrastreX=xp;ultimoArrastreY=yp;
		manejado=true;

		
		if(estadoJuego==EstadoJuegoMenu1)
		{

			// Menu hit boxes in virtual units: the right column, x 350 to 480, holds the privacy
			// link at y 610 to 699 and the account, leaderboard and achievement buttons in 80-unit
			// rows from y 200; the left column, x 0 to 130, holds the sound, music, CRT and
			// control toggles in rows from 200 to 520.
			if(xp> (int)juegoX(350) && xp< (int)juegoX(480) && yp>
					(int)juegoY(610) && yp< (int)juegoY(699)   ){
				// Opens the privacy policy page in a viewer activity.
				Intent politica = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy-policy.html"));
				miEngine.startActivity(politica);
			}

            if(xp> (int)juegoX(350) && xp< (int)juegoX(480) && yp>
					juegoY(200) && yp< (int)juegoY(280)
                    && miEngine.mGoogleApiClient != null)
            {


                if( miEngine.mGoogleApiClient.isConnected() )  {

                    miEngine.signOutclicked();
                }else{
                    miEngine.signInClicked();
                }


            }

            if(xp> (int)juegoX(350) && xp< (int)juegoX(480) && yp>
					(int)juegoY(280) && yp< (int)juegoY(360)   ){
                miEngine.recordsGoogleGames();
            }

            if(xp> (int)juegoX(350) && xp< (int)juegoX(480) && yp>
					(int)juegoY(360) && yp< (int)juegoY(440)   ){
                miEngine.logrosGoogleGames();
            }

            if(xp> 0 && xp< (int)juegoX(130) && yp>
					(int)juegoY(200) && yp< (int)juegoY(280)   ){
                sonidoFX = !sonidoFX;
				if(sonidoFX)mensajeError("Sound Settings ON",40);
				else mensajeError("Sound Settings OFF",40);
            }

            if(xp> 0 && xp< (int)juegoX(130) && yp>
					(int)juegoY(280) && yp< (int)juegoY(360)   ){
				musicaFX = !musicaFX;
                controlMusica();
				if(musicaFX)mensajeError("Music Settings ON",40);
				else mensajeError("Music Settings OFF",40);
            }

            if(xp> 0 && xp< (int)juegoX(130) && yp>
					(int)juegoY(360) && yp< (int)juegoY(440)   ){

                // Cycles 0, 1, 2, then back to 0.
                crtFXint++;
                if(crtFXint>2)crtFXint=0;

                if(crtFXint==0) {
                    mensajeError("CRT Monitor OFF", 80);
                }else if(crtFXint==1) {
                    mensajeError("CRT Monitor ON", 80);
                }else {
                    mensajeError("CRT+ Monitor ON", 80);
                }
            }

            if(xp> 0 && xp< (int)juegoX(130) && yp>
					(int)juegoY(440) && yp< (int)juegoY(520)   ){

                controlFXint++;
                if(controlFXint>2)controlFXint=0;

                if(controlFXint==0)mensajeError("Left-Right Control!",40);
                if(controlFXint==1)mensajeError("Drag Control!",40);
                if(controlFXint==2)mensajeError("Manual Fire Control!",40);
            }
			
			// Any touch below y 700 requests a new game.
			if( yp> (int)juegoY( 700 ) )ordenIrJugando=true;
			
			
		}else if(estadoJuego==EstadoJuegoTienda)
		{
			if(yp> (int)juegoY(700))ordenIrMenu1=true;
		}
		else if(estadoJuego==EstadoJuegoJugando)
		{			
			// Once either ending is past step 50, a touch below y 700 continues: after a cleared
			// stage subNivel advances, and after sub-level 3 it wraps to 0 and nivel rises, so
			// stage 1-4 leads to 2-1.
			if(finDePartida>50 || finDeNivel>50)
			{
				if( yp > juegoY(700) ){
					
					if(finDePartida==0)
					{
						subNivel++;
						if(subNivel>3){
							
							subNivel=0;
							
							nivel++;
							
							if(nivel==1)miEngine.desbloqueaLogro("ACHIEVEMENT_ID_LEVEL_1");
							if(nivel==2)miEngine.desbloqueaLogro("ACHIEVEMENT_ID_LEVEL_2");
						}
						ordenIrSubNivel=true;						
					}else{						
						// A lost game goes back to the menu and gives gestionAnuncios a turn.
						ordenIrMenu1=true;
						gestionAnuncios();
					}					
				}
				
			}
			
			
			// The same touch also steers: the drag target is always updated, and modes 0 and 2 set
			// held directions; in mode 2, x above 370 requests a shot.
			destinoXDrag = (int)invertJuegoX( xp );
										
			if(controlFXint==0)
			{
				if(xp < engine.AnchoDevice / 2){irIzq = true;irDer = false;}
				if(xp > engine.AnchoDevice / 2){irDer = true;irIzq = false;}
			}
			if(controlFXint==2)
			{
				if( xp < juegoX(100) ){irIzq = true;irDer = false;}
				if( xp > juegoX(140) && xp < juegoX(250)){irDer = true;irIzq = false;}
				if( xp > juegoX(370) ) irArr = true;
			}
			
		}
		
		}
		else
		if(accion==MotionEvent.ACTION_MOVE) {

            // Moves update the drag target and, in mode 2, the held direction; firing needs a
            // fresh press.
            ultimoArrastreX=xp;ultimoArrastreY=yp;

            destinoXDrag = (int)invertJuegoX( xp );

            if(controlFXint==2)
            {
                if( xp < juegoX(100) ){irIzq = true;irDer = false;}
                if( xp > juegoX(140) && xp < juegoX(250)){irDer = true;irIzq = false;}
            }

            return true;

        } else {

			// Other actions are reported as not handled.
			manejado = false;

		}
		 	
		return manejado;
    }	

	/**
	 * Trackball events are ignored but always reported as handled.
	 */
	public boolean onTrackball(MotionEvent event){
    	
    		return true;
    }

}
