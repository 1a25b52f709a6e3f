package ice.util.alg;

/**
 * The thread that runs a pilot's background work, such as an applet's handler.
 */
public class IThread extends Thread {

  public IThread(Runnable target, String name) {
    super(target, name);
  }
}
