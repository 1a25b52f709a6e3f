// The start: a short example that does the browser engine's part for one applet in a window.
// Usage: AppletHost <document URL> name=value... (the applet tag's attributes and params)
package ice.storm;

import ice.pilots.html4.DAppletElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;

public class AppletHost {

  /**
   * Builds the applet's viewport under the page's and the page's applet element for it,
   * creates the applet pilot there and hands it the applet tag's content.
   */
  public static Viewport open(Viewport page, URL document, Hashtable params,
            PropertyChangeListener statusListener) throws Exception {
    Viewport view = new Viewport(page.getStorm(), page, "applet");
    if (params.get("name") != null)
      view.setProperty("name", params.get("name"));
    new DAppletElement(view);
    view.createPilot("applet").addPropertyChangeListener(statusListener);
    view.setContent(new ContentLoader(document, params));
    return view;
  }

  public static void main(String[] args) throws Exception {
    Hashtable params = new Hashtable();
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
    }

    Storm storm = new Storm();
    storm.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        System.out.println("Render in " + e.getPropertyName() + ": " + e.getNewValue());
      }
    });
    Viewport view = open(new Viewport(storm, null, "page"), new URL(args[0]), params,
              new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                  System.out.println(e.getNewValue());
                }
              });

    final Pilot pilot = view.getPilot();
    final Frame frame = new Frame(args[0]);
    Component panel = view.getComponent();
    if (params.get("width") != null && params.get("height") != null)
      panel.setPreferredSize(new Dimension(Integer.parseInt((String) params.get("width")),
                Integer.parseInt((String) params.get("height"))));
    frame.add(panel);
    frame.pack();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        pilot.stop();
        pilot.dispose();
        frame.dispose();
      }
    });
    frame.setVisible(true);
    pilot.start();
  }
}
