/*
 * Bootstraps the game. The constructor builds one shared TextBank and SoundManager, the menu
 * (MainCanvas), the gameplay logic (GameCanvas) and GameCanvas2, which is the canvas actually
 * placed on the display. Switching between menu and play sets canvas.screenId (0 with the menu, 1
 * during a level) and pauses or resumes canvas.repaintThread. GameCanvas calls back into applyMode
 * and startLevel and reads menu state through the public menu and canvas fields.
 */
package altaren;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AltarenMIDlet extends MIDlet {

    public AltarenMIDlet() {
        this.gameCanvas = null;
        this.texts = new TextBank();
        this.audio = new SoundManager();
        this.menu = new MainCanvas(this, this.texts);
        this.gameCanvas = new GameCanvas(this, this.texts, this.audio);
        this.canvas = new GameCanvas2(this);
    }

    /**
     * The null check makes only the first call show the splash; a later call after pauseApp keeps
     * whatever screen is already current.
     */
    public final void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.screenId = 0;
            this.menu.startSplashTimer();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void exitApp() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    /**
     * Returns to the menu after play. The first matching branch wins, so gameCompleted outranks
     * both flags. Only the completion branch leaves the repaint thread running, with scrollY
     * starting 20 px above the canvas bottom; the other branches pause it and rely on the single
     * repaint at the end.
     */
    public final void applyMode(boolean ok, boolean gameplay) {
        if (this.gameCanvas.gameCompleted) {
            this.menu.menuVisible = false;
            this.menu.hasSave = false;
            this.menu.itemEnabled[0] = this.menu.hasSave;
            this.menu.canContinue = false;
            this.menu.inIntro = true;
            this.menu.selection = 1;
            this.menu.scrollY = this.canvas.getHeight() - 20;
            this.canvas.repaintThread.paused = false;
        } else if (gameplay) {
            this.menu.showingLevel = true;
            this.menu.canContinue = true;
            this.canvas.repaintThread.paused = true;
        } else if (ok) {
            this.menu.hasSave = false;
            this.menu.canContinue = false;
            this.menu.inPrompt = true;
            this.menu.selection = 1;
            this.canvas.repaintThread.paused = true;
        } else {
            this.menu.menuVisible = true;
            this.menu.selection = 0;
            this.menu.hasSave = true;
            this.menu.canContinue = true;
            this.canvas.repaintThread.paused = true;
        }

        this.canvas.screenId = 0;
        this.canvas.repaint();
    }

    /**
     * Resumes the level already held in gameCanvas without reloading it; clearing pendingMove lets
     * keyPressed handle input again.
     */
    public final void startLevel() {
        this.canvas.screenId = 1;
        this.canvas.repaintThread.paused = false;
        this.gameCanvas.pendingMove = false;
    }

    /**
     * Loads the level before switching screenId, so the first gameplay repaint already sees the
     * new map.
     */
    public final void startLevel(int level, int score) {
        this.gameCanvas.startLevel(level, score);
        this.canvas.screenId = 1;
        this.canvas.repaintThread.paused = false;
        this.menu.hasSave = true;
    }

    public GameCanvas2 canvas;
    public MainCanvas menu;
    public GameCanvas gameCanvas;
    private final TextBank texts;
    private final SoundManager audio;
}
