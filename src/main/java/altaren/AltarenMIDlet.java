package altaren;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AltarenMIDlet extends MIDlet {

    public AltarenMIDlet() {
        this.gameCanvas = null;
        this.loader = new TextBank();
        this.audio = new SoundManager();
        this.menu = new MainCanvas(this, this.loader);
        this.gameCanvas = new GameCanvas(this, this.loader, this.audio);
        this.canvas = new GameCanvas2(this);
    }

    public final void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.state = 0;
            this.menu.startThread();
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

    public final void applyMode(boolean ok, boolean gameplay) {
        if (this.gameCanvas.gameCompleted) {
            this.menu.showMenu = false;
            this.menu.menuInactive = false;
            this.menu.canUnpause[0] = this.menu.menuInactive;
            this.menu.exitMenuActive = false;
            this.menu.exitQuestion = true;
            this.menu.focus = 1;
            this.menu.introOffset = this.canvas.getHeight() - 20;
            this.canvas.mapCanvas.paused = false;
        } else if (gameplay) {
            this.menu.exitSubmenu = true;
            this.menu.exitMenuActive = true;
            this.canvas.mapCanvas.paused = true;
        } else if (ok) {
            this.menu.menuInactive = false;
            this.menu.exitMenuActive = false;
            this.menu.confirmQuestion = true;
            this.menu.focus = 1;
            this.canvas.mapCanvas.paused = true;
        } else {
            this.menu.showMenu = true;
            this.menu.focus = 0;
            this.menu.menuInactive = true;
            this.menu.exitMenuActive = true;
            this.canvas.mapCanvas.paused = true;
        }

        this.canvas.state = 0;
        this.canvas.repaint();
    }

    public final void startLevel() {
        this.canvas.state = 1;
        this.canvas.mapCanvas.paused = false;
        this.gameCanvas.pendingMove = false;
    }

    public final void startLevel(int level, int score) {
        this.gameCanvas.startLevel(level, score);
        this.canvas.state = 1;
        this.canvas.mapCanvas.paused = false;
        this.menu.menuInactive = true;
    }

    public GameCanvas2 canvas;
    public MainCanvas menu;
    public GameCanvas gameCanvas;
    private final TextBank loader;
    private final SoundManager audio;
}
