package ice.debug;

import ice.util.Defs;

/**
 * Debug output to System.err, off unless switched on by the system
 * properties ice.debug.all, ice.debug.ex or ice.debug.trace.
 */
public class Debug {

  // **************** Flags ****************
  public static final boolean all = Defs.booleanProperty("ice.debug.all", false);

  public static final boolean ex = all || Defs.booleanProperty("ice.debug.ex", false);

  public static final boolean trace = all || Defs.booleanProperty("ice.debug.trace", false);

  // **************** Output ****************
  public static void p(String msg) {
    System.err.println(msg);
  }

  public static void ex(Throwable t) {
    t.printStackTrace();
  }

  public static void trace(String msg) {
    System.err.println("trace: " + msg);
  }
}
