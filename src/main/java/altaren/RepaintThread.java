package altaren;

import javax.microedition.lcdui.Canvas;

/**
 * Invoca la funcion repaint del <i>Canvas</i> asignado.
 */
public class RepaintThread extends Thread {

  // Canvas a refrescar.
  private Canvas canvas;

  // Flag que indica si el hilo esta en ejecucion.
  private boolean running;

  // Tiempo dormido en cada iteracion.
  public short delay;

  // Indica si el repintado esta pausado.
  public boolean paused;

  /** Constructor. */
  public RepaintThread(Canvas canvas, short delay) {
    this.canvas = canvas;
    this.delay = delay;

    paused = true;
    startLoop();
  }

  /** Metodo sobrescrito 'run' de hilos. */
  public void run() {
    while (this.running) {
      while (paused) {
        Thread.yield();
      }

      this.canvas.repaint();

      try {
        Thread.sleep(this.delay);
      } catch (InterruptedException ie) {
      }
    }
  }

  /** Inicia el hilo de repintado. */
  public void startLoop() {
    running = true;
    this.start();
  }
}
