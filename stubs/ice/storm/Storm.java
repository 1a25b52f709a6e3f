// Stand-in for the browser engine that loads the applet pilot: the engine's shared services.
package ice.storm;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Storm {

  private final UrlMaster urlMaster = new UrlMaster();

  private final URLClassLoaderFactory loaderFactory = new URLClassLoaderFactory();

  // told of each page shown: the property is the viewport's id, the value the URL
  private final PropertyChangeSupport renders = new PropertyChangeSupport(this);

  public UrlMaster getUrlMaster() {
    return urlMaster;
  }

  public URLClassLoaderFactory getURLClassLoaderFactory() {
    return loaderFactory;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    renders.addPropertyChangeListener(listener);
  }

  void renderContent(String url, String viewportId) {
    renders.firePropertyChange(viewportId, null, url);
  }
}
