package ice.util;

/**
 * A Java version such as 1.3, 1.4.2_01 or 17.0.15: major, minor, micro and update.
 */
public class JavaVersion {

  // **************** Variables ****************
  private final String text;

  // major, minor, micro, update
  private final int[] parts = new int[4];

  private static final JavaVersion V12 = new JavaVersion("1.2");

  private JavaVersion(String text) {
    this.text = text;
    String[] tokens = text.split("[._]");
    for (int i = 0; i < tokens.length && i < parts.length; i++)
      parts[i] = Integer.parseInt(tokens[i]);
  }

  // **************** Parsing ****************
  /**
   * Parses the version text of an applet's type, such as 1.3, 1.4.2 or 1.4.2_01.
   *
   * @throws NumberFormatException for any other text
   */
  public static JavaVersion getVersion(String text) {
    if (!text.matches("\\d+\\.\\d+(\\.\\d+(_\\d+)?)?"))
      throw new NumberFormatException("Not a Java version: " + text);
    return new JavaVersion(text);
  }

  /**
   * The running VM's version, from java.version: 17.0.15, 17, 1.8.0_292 or 21-ea.
   */
  public static JavaVersion getVMVersion() {
    String text = System.getProperty("java.version");
    int end = 0;
    while (end < text.length() && "0123456789._".indexOf(text.charAt(end)) > -1)
      end++;
    return new JavaVersion(text.substring(0, end));
  }

  public static boolean isV12orGreater() {
    return getVMVersion().compare(V12, 2) >= 0;
  }

  // **************** Comparison ****************
  /**
   * Compares the first count parts of the two versions.
   */
  int compare(JavaVersion other, int count) {
    for (int i = 0; i < count; i++) {
      if (parts[i] != other.parts[i])
        return parts[i] < other.parts[i] ? -1 : 1;
    }
    return 0;
  }

  public String toString() {
    return text;
  }
}
