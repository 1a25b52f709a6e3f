/*
 * Checks JavaVersion parsing and comparison through both comparators, including reading the VM
 * version, which is changed for a moment through the java.version property and then restored.
 */
package ice.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class JavaVersionTest {

  private final FullVersionComparator full = new FullVersionComparator();

  private final MajorMinorVersionComparator majorMinor = new MajorMinorVersionComparator();

  @Test
  public void parsesAndComparesTypeVersions() {
    JavaVersion v142 = JavaVersion.getVersion("1.4.2");
    JavaVersion v142u = JavaVersion.getVersion("1.4.2_01");
    assertEquals("1.4.2_01", v142u.toString());
    assertTrue(full.compare(v142u, v142) > 0);
    assertEquals(0, majorMinor.compare(v142u, JavaVersion.getVersion("1.4")));
    assertTrue(majorMinor.compare(JavaVersion.getVersion("1.3"), v142) < 0);
    // Each string fails the pattern: "1" has no minor part, "1.x" has a non-digit, "-beta" is not
    // allowed, and "_01" needs a micro part before it.
    for (String bad : new String[] {"1", "1.x", "1.4.2-beta", "1.4_01"}) {
      try {
        JavaVersion.getVersion(bad);
        fail(bad);
      } catch (NumberFormatException expected) {
      }
    }
  }

  @Test
  public void readsTheVMVersion() {
    String real = System.getProperty("java.version");
    try {
      // getVMVersion cuts the text at its first character that is not a digit, dot or underscore,
      // so all four parts of 1.8.0_292 match.
      System.setProperty("java.version", "1.8.0_292");
      assertEquals(0, full.compare(JavaVersion.getVMVersion(), JavaVersion.getVersion("1.8.0_292")));
      assertTrue(JavaVersion.isV12orGreater());
      System.setProperty("java.version", "1.1.8");
      assertFalse(JavaVersion.isV12orGreater());
      System.setProperty("java.version", "17.0.15");
      // Major 17 against 1 decides the comparison, so the result is positive.
      assertTrue(majorMinor.compare(JavaVersion.getVMVersion(), JavaVersion.getVersion("1.3")) > 0);
    } finally {
      System.setProperty("java.version", real);
    }
  }
}
