package ice.pilots.applet;

import java.net.URL;

/**
 * An event queued for an applet's handler thread.
 */
class AppletEvent {
  int id;

  // next event in the queue
  AppletEvent next;

  // SHOW_DOCUMENT: the page to show and the frame to show it in
  URL url;

  String targetFrame;

  AppletEvent(int id) {
    this.id = id;
  }

  AppletEvent(int id, URL url, String targetFrame) {
    this.id = id;
    this.url = url;
    this.targetFrame = targetFrame;
  }
}
