package ice.pilots.applet.jdk12;

import ice.pilots.applet.AppletViewer;

import java.util.Iterator;

/**
 * The applet viewer for a 1.2 or later VM.
 */
public class AppletViewer_jdk12 extends AppletViewer {

  public Iterator<String> getStreamKeys() {
    return getStreams().keySet().iterator();
  }
}
