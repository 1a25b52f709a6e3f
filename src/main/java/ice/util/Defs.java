package ice.util;

public class Defs {

  // **************** Classes ****************
  /**
   * Returns an instance of the named class made by its no-argument
   * constructor, or null when the class cannot be found or created.
   */
  public static Object newClassInstance(String className) {
    try {
      return Class.forName(className).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      return null;
    } catch (LinkageError e) {
      return null;
    }
  }

  // **************** System properties ****************
  /**
   * Reads a system property as a boolean; the default when it is unset.
   */
  public static boolean booleanProperty(String name, boolean defaultValue) {
    String value = System.getProperty(name);
    if (value == null)
      return defaultValue;
    return Boolean.valueOf(value.trim()).booleanValue();
  }
}
