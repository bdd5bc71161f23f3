/*
 * Drives the real midlet through whole-game flows: new game, continue, death, leaving a level,
 * pause, the ending and a key code. It uses the Harness helpers and reads the result from three
 * places: the texts drawn by the last paint, `midlet.canvas.screenId`, and the stage and hero
 * fields. `Settings.saveIntPair` holds a stage and score pair. Tests preset it before
 * `startToMenu` to choose what Continue loads, and read it back after a level exit. Each key press
 * is followed by a paint so that the texts reflect the new screen.
 */
package altaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** De la partida nueva al final del juego: carga, muerte, salida, pausa y guardado. */
public class GameFlowTest extends Harness {

  /** Lleva al heroe cerca del borde derecho y camina hasta salir del nivel. */
  private void walkOffTheRightEdge() throws Exception {
    // Starts 300 world units short of `worldWidth`. `moveHeroTo` paints 80 times so the camera
    // catches up before the walk.
    moveHeroTo(midlet.gameCanvas.worldWidth - 300);
    // Up to 10 holds of '6', each lasting 10 paints. The loop stops as soon as `exitTriggered` is
    // set.
    for (int i = 0; i < 10 && !hero().exitTriggered; i++) {
      hold('6', 10);
    }
    assertTrue(hero().exitTriggered);
  }

  private void assertLoading(int level) {
    assertTrue(texts.toString(), texts.contains(line(11) + " " + level));
    assertTrue(texts.contains(line(16 + level)));
    assertTrue(texts.contains("cargando... "));
  }

  @Test
  public void newGameClearsTheSaveAndLoadsLevelOne() throws Exception {
    // Choosing new game must wipe this stored pair of 3 and 500, as the check for {0, 0} below
    // shows.
    Settings.saveIntPair(3, 500);
    startToMenu();
    assertEquals(0, midlet.menu.selection);
    // With a save present the menu opens on selection 0, so '6' moves one item down before '5'
    // chooses it. The result is the level 1 loading screen.
    press('6');
    press('5');
    paint();
    assertLoading(1);
    assertArrayEquals(new int[] { 0, 0 }, Settings.loadIntPair());
    // The second '5' leaves the loading screen. Screen 1 is the one `press()` treats as in play,
    // and stage 0 is level 1.
    press('5');
    paint();
    assertEquals(1, midlet.canvas.screenId);
    assertEquals(0, midlet.gameCanvas.tilemap.stage);
    assertEquals(0, hero().bonus);
  }

  @Test
  public void deathShowsItsTextThenTheSameLevelAgain() throws Exception {
    newGame();
    // Life 5 is a single hit from zero, since PlayTest shows one enemy hit takes 5. The 600-paint
    // cap bounds the wait.
    hero().life = 5;
    midlet.gameCanvas.actors.spawn(0, hero().worldX + 60, hero().mapY);
    for (int i = 0; i < 600 && !hero().dead; i++) {
      paint();
    }
    assertTrue(hero().dead);
    paint();
    assertTrue(texts.contains(line(13)));
    press('5');
    paint();
    assertLoading(1);
    press('5');
    paint();
    assertEquals(0, midlet.gameCanvas.tilemap.stage);
    assertEquals(45, hero().life);
    assertFalse(hero().dead);
  }

  @Test
  public void leavingByTheRightEdgeFinishesTheLevelAndSaves() throws Exception {
    newGame();
    walkOffTheRightEdge();
    paint();
    assertTrue(texts.contains(line(16)));
    press('5');
    paint();
    assertLoading(2);
    press('5');
    paint();
    assertEquals(1, midlet.gameCanvas.tilemap.stage);
    assertArrayEquals(new int[] { 1, hero().bonus }, Settings.loadIntPair());
    assertFalse(hero().inAir);
  }

  @Test
  public void aLaterStartContinuesTheSavedLevelAndScore() throws Exception {
    // Stage 2 and score 300 are stored. The menu shows `line(0)`, and the first '5' continues into
    // level 3 (stage 2) with bonus 300 restored.
    Settings.saveIntPair(2, 300);
    startToMenu();
    paint();
    assertTrue(texts.contains(line(0)));
    press('5');
    paint();
    assertLoading(3);
    press('5');
    paint();
    assertEquals(2, midlet.gameCanvas.tilemap.stage);
    assertEquals(300, hero().bonus);
  }

  @Test
  public void aSoftKeyPausesContinueResumesAndRestartEndsTheLife() throws Exception {
    newGame();
    // Key 22 during play switches to screen 0 showing `line(0)`. '5' returns to screen 1, where
    // `line(12)` stays drawn through idle paints and disappears once the hero walks.
    press(22);
    paint();
    assertEquals(0, midlet.canvas.screenId);
    assertTrue(texts.contains(line(0)));
    press('5');
    paint();
    assertEquals(1, midlet.canvas.screenId);
    assertTrue(texts.contains(line(12)));
    int x = hero().worldX;
    paint(5);
    assertTrue(texts.contains(line(12)));
    hold('6', 10);
    assertFalse(texts.contains(line(12)));
    assertTrue(hero().worldX > x);

    // The keys 21 and then '4' reach the item drawn as `line(8)`. Choosing it marks the hero dead,
    // and the normal death flow reloads level 1 with life 45.
    press(21);
    press('4');
    paint();
    assertTrue(texts.contains(line(8)));
    press('5');
    paint();
    assertTrue(hero().dead);
    press('5');
    paint();
    assertLoading(1);
    press('5');
    paint();
    assertFalse(hero().dead);
    assertEquals(45, hero().life);
  }

  @Test
  public void finishingTheLastLevelScrollsTheEndingThenRightGoesToTheMenu() throws Exception {
    // Stage 6 is the last one that ResourcesTest loads (0 to 6). The two '5' presses go through
    // Continue and the loading screen, and 10 paints settle the level.
    Settings.saveIntPair(6, 100);
    startToMenu();
    press('5');
    press('5');
    paint(10);
    assertEquals(6, midlet.gameCanvas.tilemap.stage);
    walkOffTheRightEdge();
    press('5');
    assertEquals(0, midlet.canvas.screenId);
    // `first` is `line(24)` cut at the last space at or before index 28, the same 28-character
    // wrap used by `scoreLines` in MenuTest.
    String first = line(24).substring(0, line(24).lastIndexOf(' ', 28));
    paint(5);
    assertTrue(texts.contains(first));
    // A y value that is smaller after one more paint shows the ending text scrolling upward.
    int y = textY.get(texts.indexOf(first));
    paint();
    assertTrue(textY.get(texts.indexOf(first)) < y);
    assertTrue(texts.contains(line(15)));
    // '5' leaves the ending text on screen. Only the RIGHT game key returns to the menu, which is
    // confirmed by `line(1)`.
    press('5');
    paint();
    assertTrue(texts.contains(first));
    press(midlet.canvas.getKeyCode(Canvas.RIGHT));
    paint();
    assertTrue(texts.contains(line(1)));
  }

  @Test
  public void theCode6765FinishesTheLevel() throws Exception {
    // The sequence 6, 7, 1, 6, 5 contains a wrong digit and must not finish the level. The
    // sequence 6, 7, 6, 5 then does, and the finish text `line(16)` follows.
    newGame();
    press('6');
    press('7');
    press('1');
    press('6');
    press('5');
    assertFalse("una tecla equivocada reinicia el codigo", hero().exitTriggered);
    paint(10);
    press('6');
    press('7');
    press('6');
    press('5');
    assertTrue(hero().exitTriggered);
    paint();
    assertTrue(texts.contains(line(16)));
  }
}
