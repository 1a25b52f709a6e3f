package ice.util;

/**
 * Compares two Java versions over all their parts: major, minor, micro and update.
 */
public class FullVersionComparator {

  public int compare(JavaVersion a, JavaVersion b) {
    return a.compare(b, 4);
  }
}
