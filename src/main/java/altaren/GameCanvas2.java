/*
 * Sends painting and key presses of one full-screen canvas to the menu when screenId is 0 or to
 * the play screen when it is 1, and does nothing for other values.
 */
package altaren;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas2 extends Canvas {

  public RepaintThread repaintThread;

  public byte screenId; // El tipo de la vista actual.

  private AltarenMIDlet midlet;

  public GameCanvas2(AltarenMIDlet midlet) {
    this.midlet = midlet;
    screenId = 0;
    // Built with this canvas and the value 100; Player2.die later sets the thread's delay field to
    // 250.
    this.repaintThread = new RepaintThread(this, (short) 100);
  }

  protected void paint(Graphics paint) {
    this.setFullScreenMode(true);

    switch (screenId) {
      case 0:
        // Menu.
        midlet.menu.paint(paint);
        break;
      case 1:
        // Play.
        midlet.gameCanvas.paint(paint);
        break;
      default:
        break;
    }
  }

  protected void keyPressed(int keyCode) {
    switch (screenId) {
      case 0:
        // Menu.
        midlet.menu.keyPressed(keyCode);
        break;
      case 1:
        // Play.
        midlet.gameCanvas.keyPressed(keyCode);
        break;
      default:
        break;
    }
  }

  /**
   * Key releases reach only the play screen; the menu reacts to presses alone.
   */
  protected void keyReleased(int keyCode) {
    if (screenId == 1) {
      midlet.gameCanvas.keyReleased(keyCode);
    }
  }

}
