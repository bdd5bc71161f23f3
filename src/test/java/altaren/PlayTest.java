/*
 * Plays level 1, plus one spot in level 2, through key presses. It checks the hero's world and
 * screen positions, air state, facing, life, bonus and enemy states. Heights are measured in
 * pixels at 44 per tile row.
 */
package altaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jugar un nivel: moverse, saltar, atacar, enemigos y corazones. */
public class PlayTest extends Harness {

  /**
   * Level 1 has seven rows with ground in row 6, so a standing hero's `mapY` is 6 × 44 = 264.
   */
  private static final int GROUND = 6 * 44;

  /**
   * Paints up to 100 times until `inAir` clears, then fails if the hero is still airborne.
   */
  private void land() {
    for (int i = 0; i < 100 && hero().inAir; i++) {
      paint();
    }
    assertFalse(hero().inAir);
  }

  @Test
  public void fourAndSixWalkAndTheCameraFollows() throws Exception {
    newGame();
    int start = hero().worldX;
    hold('6', 40);
    paint(20);
    assertTrue(hero().worldX > start + 150);
    // `posX` is the screen x. After a long walk it stays between 0 and 150, which shows the camera
    // scrolled with the hero.
    assertTrue(hero().posX > 0 && hero().posX < 150);
    assertEquals(GROUND, hero().mapY);
    int right = hero().worldX;
    hold('4', 15);
    paint(20);
    assertTrue(hero().worldX < right);
    assertTrue(hero().facingLeft);

    // En lo alto de la escalera del nivel 2 la camara no sube por encima del mapa.
    midlet.startLevel(1, 0);
    hero().worldX = 27 * 44;
    hero().mapY = 2 * 44;
    paint(80);
    assertEquals(2 * 44, hero().mapY);
    assertTrue(hero().posY <= hero().mapY);
  }

  @Test
  public void jumpsUpLeftRightAndLongWhenRunning() throws Exception {
    newGame();
    // After 20 paints of running, a one-paint '2' sets `dashing`, and the jump then covers more
    // than 100 units.
    hold('6', 20);
    int x = hero().worldX;
    hold('2', 1);
    assertTrue("salto largo", hero().dashing);
    land();
    assertTrue(hero().worldX - x > 100);
    paint(20);

    x = hero().worldX;
    // '2' alone jumps straight up and lands on the same `worldX`. '3' then jumps to the right and
    // '1' to the left.
    press('2');
    paint(3);
    assertTrue(hero().inAir && hero().mapY < GROUND);
    land();
    assertEquals(x, hero().worldX);
    paint(10);
    press('3');
    land();
    assertTrue(hero().worldX > x);
    x = hero().worldX;
    paint(10);
    press('1');
    land();
    assertTrue(hero().worldX < x);
  }

  @Test
  public void attackKnocksAnEnemyAwayAndScores() throws Exception {
    newGame();
    EnemyManager enemies = midlet.gameCanvas.actors;
    enemies.spawn(0, hero().worldX + 30, GROUND);
    press('5');
    // Slot 4 is where this test expects `spawn` to place the new enemy. The loop waits up to 8
    // paints for its state to reach 5.
    int slot = 4;
    for (int i = 0; i < 8 && enemies.states[slot] != 5; i++) {
      paint();
    }
    assertEquals(5, enemies.states[slot]);
    assertEquals(10, hero().bonus);
  }

  @Test
  public void fiveRollsAndSixTurnsWhileTheAttackLasts() throws Exception {
    newGame();
    // A second '5' four paints after the first starts a roll. After 20 paints, another '5'
    // followed by a two-paint '4' hold turns the hero to face left.
    press('5');
    paint(4);
    press('5');
    assertTrue(hero().rolling);
    paint(20);
    press('5');
    paint(2);
    hold('4', 2);
    assertTrue(hero().turning);
    assertTrue(hero().facingLeft);
  }

  @Test
  public void anEnemyHitTakesFiveLifeAndTheBarFollows() throws Exception {
    newGame();
    midlet.gameCanvas.actors.spawn(0, hero().worldX + 60, GROUND);
    // Waits up to 400 paints for the first loss. `startLife` trails `life`: right after the hit it
    // reads 44, and 10 paints later it has reached 40.
    for (int i = 0; i < 400 && hero().life == 45; i++) {
      paint();
    }
    assertEquals(40, hero().life);
    assertEquals(44, hero().startLife);
    paint(10);
    assertEquals(40, hero().startLife);
  }

  @Test
  public void aHeartGivesBackTwentyFive() throws Exception {
    newGame();
    hero().life = 10;
    // Walks right in 5-paint steps until life changes, expecting 10 + 25 = 35.
    for (int i = 0; i < 20 && hero().life == 10; i++) {
      hold('6', 5);
    }
    assertEquals(35, hero().life);
  }

  @Test
  public void eightLooksDownThenDropsThroughAThinPlatform() throws Exception {
    newGame();
    // ResourcesTest shows cell [16][5] holds 1, and the jump lands on row 5 (5 × 44 = 220).
    moveHeroTo(16 * 44 + 5);
    press('2');
    land();
    assertEquals("sobre la plataforma fina", 5 * 44, hero().mapY);
    // The first '8' keeps the hero on the platform for 5 paints. The second drops him through to
    // GROUND.
    press('8');
    paint(5);
    assertEquals(5 * 44, hero().mapY);
    press('8');
    paint();
    land();
    assertEquals(GROUND, hero().mapY);
  }

  @Test
  public void aSolidBlockStopsTheHero() throws Exception {
    newGame();
    // Column 48, row 5 holds cell 3. Walking from 100 units before it, the hero's x + 25 never
    // reaches the block edge at 48 × 44 = 2112.
    moveHeroTo(48 * 44 - 100);
    hold('6', 40);
    assertTrue(hero().worldX + 25 < 48 * 44);
    assertEquals(GROUND, hero().mapY);
  }
}
