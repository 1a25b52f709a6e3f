// Stand-in for the browser engine that loads the applet pilot: a viewport in its tree of viewports.
package ice.storm;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Viewport {

  // **************** Variables ****************
  private final Storm storm;

  private final Viewport parent;

  private final String id;

  private final Vector children = new Vector();

  private final Hashtable properties = new Hashtable();

  // what holds the page's onload
  private final Vector onloadBlockers = new Vector();

  private Pilot pilot;

  private Component component;

  public Viewport(Storm storm, Viewport parent, String id) {
    this.storm = storm;
    this.parent = parent;
    this.id = id;
    if (parent != null)
      parent.children.addElement(this);
  }

  // **************** Tree ****************
  public Viewport getParent() {
    return parent;
  }

  public String getId() {
    return id;
  }

  public Enumeration getChildren() {
    return children.elements();
  }

  public Storm getStorm() {
    return storm;
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  // **************** Pilot and content ****************
  /**
   * Creates the pilot for a content type, the class ice.pilots.TYPE.ThePilot.
   */
  public Pilot createPilot(String type) throws Exception {
    pilot = (Pilot) Class.forName("ice.pilots." + type + ".ThePilot")
              .getDeclaredConstructor().newInstance();
    pilot.viewport = this;
    return pilot;
  }

  public Pilot getPilot() {
    return pilot;
  }

  /**
   * Hands the content to the pilot and keeps the component it gives to show.
   */
  public void setContent(ContentLoader contentLoader) {
    component = pilot.contentLoaded(contentLoader);
  }

  public Component getComponent() {
    return component;
  }

  // **************** Onload ****************
  // the tag of the load that the blocker holds: this viewport's
  public Object addOnloadBlocker(Object blocker) {
    onloadBlockers.addElement(blocker);
    return this;
  }

  public void removeOnloadBlocker(Object tag, Object blocker) {
    onloadBlockers.removeElement(blocker);
  }

  public boolean isOnloadBlocked() {
    return !onloadBlockers.isEmpty();
  }
}
