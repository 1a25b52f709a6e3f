// Stand-in for the browser engine that loads the applet pilot: the base of every content pilot.
package ice.storm;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class Pilot {

  // the viewport the engine created this pilot for
  Viewport viewport;

  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

  // **************** Hooks called by the engine ****************
  /**
   * The content has arrived: returns the component the engine shows in the viewport.
   */
  public abstract Component contentLoaded(ContentLoader contentLoader);

  public abstract void start();

  public abstract void stop();

  public abstract void dispose();

  // **************** Engine services ****************
  public Viewport getPilotViewport() {
    return viewport;
  }

  public Object getViewportProperty(String name) {
    return viewport.getProperty(name);
  }

  public void renderContent(String url, String contentType, String viewportId) {
    getStorm().renderContent(url, viewportId);
  }

  public UrlMaster getUrlMaster() {
    return getStorm().getUrlMaster();
  }

  public Storm getStorm() {
    return viewport.getStorm();
  }

  public void firePropertyChange(String name, Object oldValue, Object newValue) {
    changes.firePropertyChange(name, oldValue, newValue);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }
}
