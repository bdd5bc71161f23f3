/*
 * Checks the data the game loads: the 35-line text bank, the decoded grid of level 1, and that all
 * seven stages put the hero on their bottom row without printing load or paint errors.
 */
package altaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Los textos, los niveles y las imagenes que leen las clases del juego. */
public class ResourcesTest extends Harness {

  @Test
  public void textBankHoldsThirtyFiveWholeLines() throws Exception {
    start();
    assertEquals("Continuar", line(0));
    assertEquals("Estudio Pixel Norte", line(34));
    for (int i = 0; i < 35; i++) {
      assertTrue("linea " + i, line(i).length() > 0 && line(i).trim().equals(line(i)));
    }
    try {
      line(35);
      fail("solo hay 35 lineas");
    } catch (ArrayIndexOutOfBoundsException e) {
    }
  }

  @Test
  public void levelOneDecodesStartExitGroundAndTiles() throws Exception {
    start();
    midlet.startLevel(0, 0);
    GameField field = midlet.gameCanvas.tilemap;
    // Level 1 is 96 columns by 7 rows, and `cells` is indexed [column][row].
    assertEquals(96, field.levelWidth);
    assertEquals(7, field.levelHeight);
    assertEquals(2, field.startCol);
    assertEquals(5, field.startRow);
    // The start cell is 0. Row 0 is 0 across the whole width, and row 6 holds 4 in every column.
    assertEquals(0, field.cells[2][5]);
    for (int col = 0; col < 96; col++) {
      assertEquals(0, field.cells[col][0]);
      assertEquals("suelo en la columna " + col, 4, field.cells[col][6]);
    }
    // Sample row-5 cells and their codes, followed by columns 91 to 95 being 0.
    assertEquals(51, field.cells[90][5]);
    assertEquals(52, field.cells[12][5]);
    assertEquals(60, field.cells[32][5]);
    assertEquals(63, field.cells[64][5]);
    assertEquals(3, field.cells[48][5]);
    assertEquals(1, field.cells[16][5]);
    for (int col = 91; col < 96; col++) {
      assertEquals(0, field.cells[col][5]);
    }
  }

  @Test
  public void everyStageLoadsAndTheHeroStandsOnItsGround() throws Exception {
    start();
    // Captures `System.out` so the checks at the end can search for printed error messages. It is
    // restored in `finally` even if an assertion fails.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      for (int stage = 0; stage < 7; stage++) {
        midlet.startLevel(stage, 0);
        paint(60);
        GameField field = midlet.gameCanvas.tilemap;
        // After 60 paints the hero stands on the last row, so `mapY` is (levelHeight − 1) × 44;
        // for 7 rows that is 264. His screen y must be in 1..176, and the start column's bottom
        // cell must be 4.
        assertEquals("nivel " + stage, (field.levelHeight - 1) * 44, hero().mapY);
        assertFalse(hero().inAir);
        assertTrue(hero().posY > 0 && hero().posY <= 176);
        assertEquals(4, field.cells[field.startCol][field.levelHeight - 1]);
      }
    } finally {
      System.setOut(out);
    }
    assertFalse(printed.toString(), printed.toString().contains("error pintando"));
    assertFalse(printed.toString(), printed.toString().contains("error con"));
  }
}
