package ice.util;

/**
 * Compares two Java versions over their major and minor parts only.
 */
public class MajorMinorVersionComparator {

  public int compare(JavaVersion a, JavaVersion b) {
    return a.compare(b, 2);
  }
}
