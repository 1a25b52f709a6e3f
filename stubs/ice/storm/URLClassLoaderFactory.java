// Stand-in for the browser engine that loads the applet pilot: makes the class loaders of pilots.
package ice.storm;

import java.net.URL;
import java.net.URLClassLoader;

public class URLClassLoaderFactory {

  public URLClassLoader createURLClassLoader(URL[] urls) {
    return new URLClassLoader(urls);
  }
}
