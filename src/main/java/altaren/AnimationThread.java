package altaren;

/** Hilo que notifica periodicamente el fotograma actual a su escucha. */
public class AnimationThread extends Thread {

  // Indica si el hilo se ha detenido.
  private boolean stopped = false;

  // Tiempo que se duerme entre iteraciones.
  public int delay = 20;

  // Posicion actual. 0: estado idle.
  public volatile int frame = 0;

  public boolean idle = false;

  // Indica si la notificacion esta pausada.
  public volatile boolean paused = false;

  // Escucha para notificar cambios de fotograma.
  private final FrameListener listener;

  /** Constructor. */
  public AnimationThread(FrameListener listener) {
    this.listener = listener;

  }

  /**
   * Clears the frame only if it still equals the caller's value, so a frame set in the meantime is
   * kept.
   */
  public void resetFrame(int expectedFrame) {
    if (expectedFrame == frame) {
      frame = 0;
    }
  }

  public void run() {
    while (stopped == false) {
      // Spins on yield while the frame is 0 or paused, and the listener is not called in that
      // state.
      while (this.frame == 0 || this.paused) {
        Thread.yield();
      }

      this.listener.onFrame(frame);

      try {
        Thread.sleep(delay);
      } catch (InterruptedException ie) {
      }
    }
  }
}
