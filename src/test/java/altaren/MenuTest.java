/*
 * Exercises the title, logo and main menu screens: item navigation with disabled items, score
 * paging, options, sound and music toggles that persist across starts, credits scrolling, and
 * exit. Title and logo are told apart by the pixel colour at the screen centre. Other screens are
 * identified by which text lines the last paint drew. Selection is read from
 * `midlet.menu.selection`, and music state from the players in `SoundManager.musicPlayers`.
 */
package altaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** El titulo, el menu principal y sus pantallas. */
public class MenuTest extends Harness {

  /**
   * Expected 24-bit colours at the centre of the 176x220 image, compared with the value `pixel()`
   * returns after masking off alpha.
   */
  private static final int TITLE = 0x142878, LOGO = 0x781414;

  @Test
  public void startShowsTitleUntilFiveThenLogoThenMenu() throws Exception {
    start();
    paint();
    assertEquals(TITLE, pixel(88, 110));
    // '6' leaves the title colour in place; only '5' moves on to the logo.
    press('6');
    paint();
    assertEquals(TITLE, pixel(88, 110));
    press('5');
    paint();
    assertEquals(LOGO, pixel(88, 110));
    // The logo screen draws no text at first. After 4.5 seconds the logo pixel remains, but menu
    // `line(1)` is drawn over it.
    assertTrue(texts.isEmpty());
    Thread.sleep(4500);
    paint();
    assertEquals(LOGO, pixel(88, 110));
    assertTrue(texts.contains(line(1)));
  }

  @Test
  public void menuSkipsDisabledItemsBothWays() throws Exception {
    startToMenu();
    paint();
    assertTrue(texts.contains(line(1)));
    // With no save the menu starts on item 1. '6', 22 and RIGHT each move down (2, 3, 4), and '4',
    // 21 and LEFT each move up (3, 2, 1). A further '4' at item 1 skips disabled item 0 and wraps
    // to 7.
    int[] keys = { '6', 22, midlet.canvas.getKeyCode(Canvas.RIGHT), '4', 21,
        midlet.canvas.getKeyCode(Canvas.LEFT), '4' };
    int[] expected = { 2, 3, 4, 3, 2, 1, 7 };
    for (int i = 0; i < keys.length; i++) {
      press(keys[i]);
      assertEquals(expected[i], midlet.menu.selection);
    }
    paint();
    assertTrue(texts.contains(line(7)));
    press('6');
    assertEquals("Continuar y Reiniciar no estan activos", 1, midlet.menu.selection);
    // FIRE chooses item 1, which opens the level 1 loading screen.
    press(midlet.canvas.getKeyCode(Canvas.FIRE));
    paint();
    assertTrue(texts.contains(line(11) + " 1"));
  }

  /** Lineas que muestra la pantalla de puntuaciones. */
  private Vector scoreLines() {
    // Rebuilds the scores wrap by cutting at the last space at or before index 28, dropping that
    // space and repeating. For example, 40 characters with a space at index 25 give a 25-character
    // line and then a 14-character line.
    Vector lines = new Vector();
    String rest = line(30);
    while (rest.length() > 28) {
      int cut = rest.lastIndexOf(' ', 28);
      lines.addElement(rest.substring(0, cut));
      rest = rest.substring(cut + 1);
    }
    lines.addElement(rest);
    return lines;
  }

  @Test
  public void scoresPageForwardAndBack() throws Exception {
    startToMenu();
    Vector lines = scoreLines();
    assertTrue("el texto llena dos paginas", lines.size() > 9);
    press('6');
    // Two full visits show that each entry starts again on page one.
    for (int visit = 0; visit < 2; visit++) {
      press('5');
      paint();
      assertTrue(texts.contains(lines.elementAt(0)));
      assertTrue(texts.contains(lines.elementAt(8)));
      assertFalse(texts.contains(lines.elementAt(9)));
      assertTrue(texts.contains(line(14)) && texts.contains(line(15)));
      press('6');
      paint();
      assertTrue("segunda pagina, visita " + visit, texts.contains(lines.elementAt(9)));
      assertFalse(texts.contains(lines.elementAt(0)));
      // 6 en la ultima pagina vuelve al menu.
      press('6');
      paint();
      assertTrue(texts.contains(line(2)));
    }
    // Re-enter the scores, use '6' to reach page two, '4' to return to page one, and '4' on page
    // one to return to the menu.
    press('5');
    press('6');
    press('4');
    paint();
    assertTrue(texts.contains(lines.elementAt(0)));
    press('4');
    paint();
    assertTrue(texts.contains(line(2)));
  }

  @Test
  public void optionsListTheControlsAndFourGoesBack() throws Exception {
    startToMenu();
    press('6');
    press('6');
    press('5');
    paint();
    // Each control name is paired with its key: `line(27)` with 2, `line(25)` with 4, `line(26)`
    // with 6, `line(28)` with 8 and `line(29)` with 5.
    assertTrue(texts.contains(line(27) + " 2"));
    assertTrue(texts.contains(line(25) + " 4"));
    assertTrue(texts.contains(line(26) + " 6"));
    assertTrue(texts.contains(line(28) + " 8"));
    assertTrue(texts.contains(line(29) + " 5"));
    press('4');
    paint();
    assertTrue(texts.contains(line(3)));
  }

  @Test
  public void soundAndMusicToggleAndAreKeptForTheNextStart() throws Exception {
    startToMenu();
    // Three '6' presses from item 1 reach item 4. Its suffix is `line(9)` while `sfxOn` is true
    // and `line(10)` after toggling off.
    for (int i = 0; i < 3; i++) {
      press('6');
    }
    paint();
    assertTrue(texts.contains(line(4) + " " + line(9)));
    press('5');
    paint();
    assertTrue(texts.contains(line(4) + " " + line(10)));
    assertFalse(Settings.sfxOn);
    press('6');
    press('5');
    paint();
    assertTrue(texts.contains(line(5) + " " + line(10)));

    // The static flags are set back to true before restarting, so the false values asserted after
    // `startToMenu` must come from storage.
    Settings.sfxOn = true;
    Settings.musicOn = true;
    startToMenu();
    assertFalse(Settings.sfxOn);
    assertFalse(Settings.musicOn);
    for (int i = 0; i < 4; i++) {
      press('6');
    }
    paint();
    assertTrue(texts.contains(line(5) + " " + line(10)));
    // From item 5 (music), '4' moves to item 4 and '5' turns sound back on, while music stays off.
    press('4');
    press('5');
    paint();
    assertTrue(texts.contains(line(4) + " " + line(9)));

    // Musica apagada: no suena ninguna musica, tampoco la de los creditos.
    assertFalse(playing(3));
    // Two '6' presses from item 4 reach credits (item 6). With music off, player 4 stays stopped.
    // Back in the menu, '4' then '5' on item 5 turns music on and starts player 3.
    press('6');
    press('6');
    press('5');
    assertFalse(playing(4));
    press('4');
    press('4');
    press('5');
    assertTrue(playing(3));
    // Sonido apagado: la musica se para, pero la musica pedida despues suena.
    press('4');
    press('5');
    assertFalse(playing(3));
    press('6');
    press('6');
    press('5');
    assertTrue(playing(4));
  }

  private boolean playing(int music) {
    return SoundManager.musicPlayers[music].getState() == Player.STARTED;
  }

  @Test
  public void creditsScrollUpAndFourGoesBack() throws Exception {
    startToMenu();
    press('4');
    press('4');
    press('5');
    paint();
    assertTrue(texts.contains(line(31)) && texts.contains(line(32)));
    // Records the y of a fixed credits line so the next paint can show it moved upward.
    int first = textY.get(texts.indexOf("Aquiles Versus Altaren"));
    paint();
    assertTrue(textY.get(texts.indexOf("Aquiles Versus Altaren")) < first);
    boolean rest = false;
    for (int i = 0; i < 200 && !texts.contains("www.pixelnorte.example"); i++) {
      paint();
      rest |= texts.contains(line(33)) && texts.contains(line(34));
    }
    assertTrue(rest);
    assertFalse(texts.contains("Aquiles Versus Altaren"));
    press('4');
    paint();
    assertTrue(texts.contains(line(6)));
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    startToMenu();
    // '4' from item 1 wraps to item 7, whose choice ends the midlet. The private `destroyed` flag
    // is read by reflection.
    press('4');
    press('5');
    Field destroyed = MIDlet.class.getDeclaredField("destroyed");
    destroyed.setAccessible(true);
    assertTrue(destroyed.getBoolean(midlet));
  }
}
