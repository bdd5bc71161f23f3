package altaren;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Arranca el AltarenMIDlet real dentro de MicroEmulator sin ventana, como
 * org.microemu.app.Headless, y pinta GameCanvas2 en una imagen de 176x220
 * guardando los textos que dibuja cada pintado.
 */
public abstract class Harness {

  static {
    // Set in the static block before any AWT drawing, so MicroEmulator never opens a window.
    System.setProperty("java.awt.headless", "true");
    // One emulator context for the whole JVM, built once and shared by every test class.
    EmulatorContext context = new EmulatorContext() {
      // Solo pinta la prueba: el emulador no pinta por su cuenta en otro hilo.
      private final DisplayComponent display = new NoUiDisplayComponent() {
        public void repaintRequest(int x, int y, int width, int height) {
        }
      };
      private final InputMethod input = new J2SEInputMethod();
      private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private final FontManager fonts = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() { return display; }
      public InputMethod getDeviceInputMethod() { return input; }
      public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
      public FontManager getDeviceFontManager() { return fonts; }
      public java.io.InputStream getResourceAsStream(String name) {
        // Resources such as dat/tx.dat are read from the test classpath.
        return Harness.class.getResourceAsStream(name);
      }
      // Always refuses, so no platform request leaves the emulator.
      public boolean platformRequest(String url) { return false; }
    };
    // "--rms memory" keeps record stores in memory: saves last only for this JVM and clearStore
    // wipes them.
    new Common(context).initParams(new ArrayList(Arrays.asList("--rms", "memory")),
        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
        J2SEDevice.class);
  }

  protected AltarenMIDlet midlet;

  /** Textos dibujados en el ultimo pintado, y la y de cada uno. */
  protected final List<String> texts = new ArrayList<String>();
  protected final List<Integer> textY = new ArrayList<Integer>();

  /**
   * 176x220 matches the clip set in awtGraphics.
   */
  private final Image screen = Image.createImage(176, 220);

  private final J2SEDisplayGraphics graphics = new J2SEDisplayGraphics(awtGraphics(screen), (MutableImage) screen) {
    // Each string is recorded with its y before drawing, so tests can check both what is shown and
    // how it moves.
    public void drawString(String str, int x, int y, int anchor) {
      texts.add(str);
      textY.add(y);
      super.drawString(str, x, y, anchor);
    }
  };

  private static Graphics2D awtGraphics(Image image) {
    Graphics2D g = (Graphics2D) ((J2SEMutableImage) image).getImage().getGraphics();
    g.setClip(0, 0, 176, 220);
    return g;
  }

  /** Cada prueba empieza sin datos guardados. */
  @Before
  public void clearStore() throws Exception {
    if (RecordStore.listRecordStores() != null) {
      RecordStore.deleteRecordStore("Settings");
    }
    // The sound flags are static and outlive a test, so each test resets them.
    Settings.sfxOn = true;
    Settings.musicOn = true;
  }

  /** Un arranque nuevo del MIDlet, como lo hace el emulador. */
  protected void start() throws Exception {
    if (midlet != null) {
      stopThreads();
    }
    midlet = new AltarenMIDlet();
    MIDletBridge.getMIDletAccess(midlet).startApp();
    // The repaint thread stays paused so frames advance only when a test calls paint().
    midlet.canvas.repaintThread.paused = true;
  }

  /** Arranca y llega al menu principal: 5 en el titulo, una tecla en el logo. */
  protected void startToMenu() throws Exception {
    start();
    press('5');
    press('5');
  }

  /** Menu, Nuevo juego y una tecla en la pantalla de carga: el nivel 1 en juego. */
  protected void newGame() throws Exception {
    startToMenu();
    press('5');
    press('5');
    paint(30);
  }

  /** Mantiene una tecla pulsada durante unos pintados, al ritmo del RepaintThread. */
  protected void hold(int key, int paints) throws Exception {
    // The 60 ms wait lets the AnimationThread finish its 50 ms pause before the key goes down.
    Thread.sleep(60);
    midlet.canvas.keyPressed(key);
    for (int i = 0; i < paints; i++) {
      // One repaint delay per paint keeps the time the key is held close to real play.
      Thread.sleep(midlet.canvas.repaintThread.delay);
      paint();
    }
    midlet.canvas.keyReleased(key);
  }

  /** Lleva al heroe a la x indicada y deja que la camara lo alcance. */
  protected void moveHeroTo(int worldX) {
    hero().worldX = worldX;
    // 80 paints give the camera time to catch up with the jump in position.
    paint(80);
  }

  /**
   * Pulsa y suelta una tecla. En juego espera a que el AnimationThread acabe su
   * pausa de 50 ms, para que lea la tecla una vez antes de soltarla.
   */
  protected void press(int key) throws Exception {
    // Screen 1 is play; other screens read keys at once and need no wait.
    boolean playing = midlet.canvas.screenId == 1;
    if (playing) {
      Thread.sleep(60);
    }
    midlet.canvas.keyPressed(key);
    if (playing) {
      Thread.sleep(25);
    }
    midlet.canvas.keyReleased(key);
  }

  protected void paint() {
    // Set again on every paint, so the repaint thread stays paused even if the game resumed it.
    midlet.canvas.repaintThread.paused = true;
    texts.clear();
    textY.clear();
    midlet.canvas.paint(graphics);
  }

  protected void paint(int times) {
    for (int i = 0; i < times; i++) {
      paint();
    }
  }

  /** Una linea de dat/tx.dat. */
  protected String line(int id) {
    return midlet.gameCanvas.texts.getLine((short) id);
  }

  protected Player2 hero() {
    return midlet.gameCanvas.hero;
  }

  /** Color del pixel (x, y) de la ultima imagen pintada. */
  protected int pixel(int x, int y) {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is dropped so the result compares with 0xRRGGBB constants.
    return rgb[0] & 0xFFFFFF;
  }

  /** Detiene los hilos del MIDlet, que no tienen otra forma de acabar. */
  @After
  public void stopThreads() {
    if (midlet == null) {
      return;
    }
    try {
      set(midlet.canvas.repaintThread, RepaintThread.class, "running", Boolean.FALSE);
      midlet.canvas.repaintThread.paused = false;
      AnimationThread[] repeaters = { midlet.gameCanvas.leftRepeater, midlet.gameCanvas.rightRepeater };
      for (int i = 0; i < repeaters.length; i++) {
        set(repeaters[i], AnimationThread.class, "stopped", Boolean.TRUE);
        repeaters[i].paused = false;
        repeaters[i].frame = '0';
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // Cleared so a later start() or @After does not stop the same threads twice.
    midlet = null;
  }

  private static void set(Object target, Class type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }
}
