// Stand-in for the browser engine that loads the applet pilot: the content handed to a pilot.
package ice.storm;

import java.net.URL;
import java.util.Hashtable;

public class ContentLoader {

  private final URL url;

  // the applet tag's attributes and params, keys lower-case
  private final Hashtable params;

  public ContentLoader(URL url, Hashtable params) {
    this.url = url;
    this.params = params;
  }

  public URL getURL() {
    return url;
  }

  public Hashtable getParams() {
    return params;
  }
}
