// Stand-in for the HTML pilot that loads the applet pilot: an element of the page.
package ice.pilots.html4;

import ice.storm.Viewport;

import java.util.Hashtable;

public class DElement {

  // embedded viewport -> the element that holds it
  private static final Hashtable viewHolders = new Hashtable();

  public DElement(Viewport embedded) {
    viewHolders.put(embedded, this);
  }

  public static DElement getEmbeddedViewHolder(Viewport viewport) {
    return (DElement) viewHolders.get(viewport);
  }
}
