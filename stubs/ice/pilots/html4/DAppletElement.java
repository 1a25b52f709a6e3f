// Stand-in for the HTML pilot that loads the applet pilot: the page's applet element.
package ice.pilots.html4;

import ice.storm.Viewport;

import java.applet.Applet;

public class DAppletElement extends DElement {

  private Applet applet;

  public DAppletElement(Viewport embedded) {
    super(embedded);
  }

  public void setApplet(Applet applet) {
    this.applet = applet;
  }

  public Applet getApplet() {
    return applet;
  }
}
