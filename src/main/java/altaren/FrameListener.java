package altaren;

/**
 * Escucha que recibe los fotogramas notificados por un <i>AnimationThread</i>.
 */
public interface FrameListener {
  public void onFrame(final int n);
}
