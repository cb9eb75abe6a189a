/*
 * Schedules enemy waves. Each call may advance the shared counter game.indiceOleadas, and then
 * spawns groups through game.creaElemento according to game.subNivel, game.nivel and that counter.
 * All state lives in static fields of game, which this class only reads and writes. The counter
 * advances on every 50th cycle or on any call while no enemies remain, so waves come on a timer
 * but arrive faster once the field is clear. After the counter passes 100 with no enemies left,
 * the level is flagged as finished unless the game is already over.
 */
package com.cyderel.classicmania6;

public class oleadas {

    /**
     * Holds nothing, because generaOleadas is static and works only on fields of game.
     */
    public oleadas() {

    }

    /**
     * Advances the counter first and then tests it, so a counter at 0 becomes 1 on the first
     * passing call and fires the index-1 waves. The four subNivel sections are independent ifs,
     * but only the one matching the current subNivel runs. The end-of-level check comes last and
     * runs for every subNivel.
     */
    public static void generaOleadas() {
        // Example: with enemies alive, cycle 150 passes (150 % 50 == 0) and cycle 151 returns.
        // With totalEnemigos at 0 every call passes, so the counter then climbs by one per call.
        if (game.contadorCiclos % 50 == 0 || game.totalEnemigos == 0) {
            game.indiceOleadas = game.indiceOleadas + 1;
        } else {
            // Returning here also skips the end-of-level check, so finDeNivel can only be set on a
            // call that advanced the counter.
            return;
        }


        //Oleadas principales----------------------------------------------------------------------
        if (game.subNivel == 0) {

            //Triángulos-----------------------------------------------------------------------------
            if (game.indiceOleadas == 1 || game.indiceOleadas == 15 || game.indiceOleadas == 29) {


                // Indices 1, 15 and 29 are 14 apart. The three calls differ only in the sixth
                // argument (120, 240, 360). nivel 0 passes 3, 3 and a last argument of 7, and
                // every other nivel, negative ones included, passes 2, 6 and 4.
                if (game.nivel == 0) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 700, 120, 70, 0, 0, 360, 2, 80, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 700, 240, 70, 0, 0, 360, 2, 80, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 700, 360, 70, 0, 0, 360, 2, 80, 7);
                } else {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 2, 6, 700, 120, 70, 0, 0, 360, 2, 80, 4);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 2, 6, 700, 240, 70, 0, 0, 360, 2, 80, 4);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 2, 6, 700, 360, 70, 0, 0, 360, 2, 80, 4);
                }

            }


            //Barcos----------------------------------------------------------------------------------
            if (game.indiceOleadas == 1 || game.indiceOleadas == 15 || game.indiceOleadas == 29) {

                // Four calls differ in the sixth argument (100, 190, 290, 380). The first two pass
                // 100 as the tenth argument and the last two pass 260. nivel 0 uses the 1, 2 set
                // ending in 6, nivel 1 uses 3, 3 ending in 7, and nivel 2 and above use 4, 4
                // ending in 5.
                if (game.nivel == 0) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 650, 100, 160, 0, 0, 100, 2, 90, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 650, 190, 160, 0, 0, 100, 2, 90, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 650, 290, 160, 0, 0, 260, 2, 90, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 650, 380, 160, 0, 0, 260, 2, 90, 6);
                } else if (game.nivel == 1) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 650, 100, 160, 0, 0, 100, 2, 90, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 650, 190, 160, 0, 0, 100, 2, 90, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 650, 290, 160, 0, 0, 260, 2, 90, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 650, 380, 160, 0, 0, 260, 2, 90, 7);
                } else {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 650, 100, 160, 0, 0, 100, 2, 90, 5);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 650, 190, 160, 0, 0, 100, 2, 90, 5);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 650, 290, 160, 0, 0, 260, 2, 90, 5);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 650, 380, 160, 0, 0, 260, 2, 90, 5);
                }

            }


            //Barcos medios
            if (game.indiceOleadas == 1 || game.indiceOleadas == 15 || game.indiceOleadas == 29) {
                // Same layout as the group above, but with 250 as the seventh argument and
                // thresholds shifted by one. nivel up to 1 keeps the 1, 2 set, nivel 2 gets 3, 3,
                // and only nivel 3 and above get 4, 4.
                if (game.nivel <= 1) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 600, 80, 250, 0, 0, 100, 2, 100, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 600, 180, 250, 0, 0, 100, 2, 100, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 600, 300, 250, 0, 0, 260, 2, 100, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 600, 400, 250, 0, 0, 260, 2, 100, 6);
                } else if (game.nivel <= 2) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 600, 80, 250, 0, 0, 100, 2, 100, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 600, 180, 250, 0, 0, 100, 2, 100, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 600, 300, 250, 0, 0, 260, 2, 100, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 600, 400, 250, 0, 0, 260, 2, 100, 7);
                } else {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 600, 80, 250, 0, 0, 100, 2, 100, 5);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 600, 180, 250, 0, 0, 100, 2, 100, 5);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 600, 300, 250, 0, 0, 260, 2, 100, 5);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 600, 400, 250, 0, 0, 260, 2, 100, 5);
                }
            }


            if (game.indiceOleadas == 1 || game.indiceOleadas == 15 || game.indiceOleadas == 29) {
                // This group, with 340 as the seventh argument, has no 4, 4 tier. Only nivel 3 and
                // above switch from the 1, 2 set to 3, 3.
                if (game.nivel <= 2) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 550, 100, 340, 0, 0, 100, 2, 110, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 550, 190, 340, 0, 0, 100, 2, 110, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 550, 290, 340, 0, 0, 260, 2, 110, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 550, 380, 340, 0, 0, 260, 2, 110, 6);
                } else {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 550, 100, 340, 0, 0, 100, 2, 110, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 550, 190, 340, 0, 0, 100, 2, 110, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 550, 290, 340, 0, 0, 260, 2, 110, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 550, 380, 340, 0, 0, 260, 2, 110, 7);
                }
            }


            //Barcos grandes
            if (game.indiceOleadas == 1 || game.indiceOleadas == 15 || game.indiceOleadas == 29) {

                // This last group, with 430 as the seventh argument, is the same at every nivel.
                // At nivel 0 one wave index therefore makes 3 + 4 + 4 + 4 + 4 = 19 calls.
                game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 500, 80, 430, 0, 0, 100, 2, 120, 6);
                game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 500, 180, 430, 0, 0, 100, 2, 120, 6);
                game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 500, 300, 430, 0, 0, 260, 2, 120, 6);
                game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 500, 400, 430, 0, 0, 260, 2, 120, 6);

            }

        }


        //Oleadas bunker---------------------------------------------------------------------------
        if (game.subNivel == 1) {

            //Bunquer horizontal izq a der
            if (game.indiceOleadas == 1 || game.indiceOleadas == 12 || game.indiceOleadas == 23) {


                // Bunker waves fire at indices 1, 12 and 23, 11 apart. Each row pairs a twelfth
                // argument (70, 90, 110, 130) with a falling last argument (9, 8, 7, 6). The
                // number of calls grows with nivel: 4 at nivel 0 or below, 4 at nivel 1, 6 at
                // nivel 2 and 8 from nivel 3.
                if (game.nivel <= 0) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 50, 0, 0, 110, 0, 70, 9);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 160, 0, 0, 110, 0, 90, 8);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 270, 0, 0, 110, 0, 110, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 380, 0, 0, 110, 0, 130, 6);
                } else if (game.nivel <= 1) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 50, 0, 0, 110, 0, 70, 9);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 160, 0, 0, 110, 0, 90, 8);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 270, 0, 0, 110, 0, 110, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 380, 0, 0, 110, 0, 130, 6);
                } else if (game.nivel <= 2) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 50, 0, 0, 110, 0, 70, 9);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 160, 0, 0, 110, 0, 90, 8);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 270, 0, 0, 110, 0, 110, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 380, 0, 0, 110, 0, 130, 6);
                    // Repeats the two rows above with the last argument negated, so at nivel 2
                    // those rows are spawned twice with opposite signs.
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 270, 0, 0, 110, 0, 110, -7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 380, 0, 0, 110, 0, 130, -6);
                } else {
                    // From nivel 3 every row is spawned twice: the 11, 10 rows and the 10, 8 rows
                    // each appear once with a positive and once with a negated last argument.
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 50, 0, 0, 110, 0, 70, 9);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 160, 0, 0, 110, 0, 90, 8);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 50, 0, 0, 110, 0, 70, -9);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 11, 10, 500, 240, 160, 0, 0, 110, 0, 90, -8);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 270, 0, 0, 110, 0, 110, 7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 380, 0, 0, 110, 0, 130, 6);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 270, 0, 0, 110, 0, 110, -7);
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 10, 8, 500, 240, 380, 0, 0, 110, 0, 130, -6);
                }

            }


        }


        //Oleadas brownies-------------------------------------------------------------------------
        if (game.subNivel == 2) {
            // Unlike the other sections, this one spawns on every advancing call from index 1 to
            // 34. It stops after 34 while the counter keeps rising toward the end check.
            if (game.indiceOleadas >= 1 && game.indiceOleadas <= 34) {


                //Triangulos equidistantes
                if (game.nivel == 0 || game.nivel == 3) {
                    // Only index 8 adds the fixed triangle pair. The three nivel tests cover 0 to
                    // 5 and above in overlapping cycles (0 or 3, 1 or 4, 2 or 5 and above), so a
                    // negative nivel spawns no triangles here.
                    if (game.indiceOleadas == 8) {
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 2, 6, 950, 120, 60, 0, 0, 30, 2, 120, 4);
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 2, 6, 950, 360, 60, 0, 0, 330, 2, 140, 4);
                    }
                }
                if (game.nivel == 1 || game.nivel == 4) {
                    if (game.indiceOleadas == 8) {
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 950, 100, 60, 0, 0, 30, 2, 120, 8);
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 950, 190, 60, 0, 0, 330, 2, 140, 8);
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 950, 290, 60, 0, 0, 30, 2, 120, 8);
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 4, 950, 380, 60, 0, 0, 330, 2, 140, 8);
                    }
                }
                if (game.nivel == 2 || game.nivel >= 5) {
                    if (game.indiceOleadas == 8) {
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 2, 6, 950, 100, 60, 0, 0, 30, 2, 120, 4);
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 2, 6, 950, 190, 60, 0, 0, 330, 2, 140, 4);
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 2, 6, 950, 290, 60, 0, 0, 30, 2, 120, 4);
                        game.creaElemento(1, game.SUPERTIPO_ALIEN, 2, 6, 950, 380, 60, 0, 0, 330, 2, 140, 4);
                    }
                }


                //Barcos aleatorios
                if (game.nivel <= 0) {

                    // Math.random() lies in [0, 1), so the sixth argument falls in [40, 440), the
                    // seventh in [100, 460) and the tenth in [30, 120).
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 200, (float) (Math.random() * 400) + 40, (float) (Math.random() * 360) + 100, 0, 0,
                            (float) (Math.random() * 90) + 30, 2, 100, 6);

                    // The tenth argument is 330 minus up to 90, so it falls in (240, 330], which
                    // mirrors the range of the previous call.
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 200, (float) (Math.random() * 400) + 40, (float) (Math.random() * 360) + 100, 0, 0,
                            330 - (float) (Math.random() * 90), 2, 100, 6);


                } else if (game.nivel <= 1) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 200, (float) (Math.random() * 400) + 40, (float) (Math.random() * 360) + 100, 0, 0,
                            (float) (Math.random() * 90) + 30, 2, 100, 7);

                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 200, (float) (Math.random() * 400) + 40, (float) (Math.random() * 360) + 100, 0, 0,
                            330 - (float) (Math.random() * 90), 2, 100, 7);


                } else if (game.nivel <= 2) {
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 3, 200, (float) (Math.random() * 400) + 40, (float) (Math.random() * 360) + 100, 0, 0,
                            (float) (Math.random() * 90) + 30, 2, 100, 5);

                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 3, 200, (float) (Math.random() * 400) + 40, (float) (Math.random() * 360) + 100, 0, 0,
                            330 - (float) (Math.random() * 90), 2, 100, 5);
                } else {
                    // nivel 3 and above spawn three random elements instead of two. The third
                    // passes 300 instead of 200 as the fifth argument and uses the [30, 120)
                    // range.
                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 4, 3, 200, (float) (Math.random() * 400) + 40, (float) (Math.random() * 360) + 100, 0, 0,
                            (float) (Math.random() * 90) + 30, 2, 100, 5);

                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 3, 3, 200, (float) (Math.random() * 400) + 40, (float) (Math.random() * 360) + 100, 0, 0,
                            330 - (float) (Math.random() * 90), 2, 100, 7);

                    game.creaElemento(1, game.SUPERTIPO_ALIEN, 1, 2, 300, (float) (Math.random() * 400) + 40, (float) (Math.random() * 360) + 100, 0, 0,
                            (float) (Math.random() * 90) + 30, 2, 100, 6);

                }


            }
        }


        //Oleada Jefe-------------------------------------------------------------------------
        if (game.subNivel == 3) {
            // The boss section makes a single call only when the counter first reaches 1, and
            // nothing else spawns in this subNivel.
            if (game.indiceOleadas == 1) {
                // The fourth argument grows by 15 per nivel, for example nivel 0 gives 80 and
                // nivel 2 gives 110.
                game.creaElemento(1, game.SUPERTIPO_ALIEN, 20, (game.nivel * 15) + 80, 9999, 240, -100, 0, 0, 0, 1, 0, 0);
            }
        }


        //Control final de fase---------------------------------------------------------------------
        if (game.indiceOleadas > 100 && game.totalEnemigos == 0 && game.finDeNivel == 0) {
            // A nonzero finDePartida blocks the flag, so an ended game never also reports a
            // finished level.
            if (game.finDePartida == 0) {
                game.finDeNivel = 1;
            }
        }
    }
}
