// Stand-in for the browser engine that loads the applet pilot: its URL resolver.
package ice.storm;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlMaster {

  /**
   * Resolves the spec against the base, or returns null when it is no URL.
   */
  public URL newURL(URL base, String spec) {
    try {
      return new URL(base, spec);
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
