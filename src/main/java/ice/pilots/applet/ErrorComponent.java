package ice.pilots.applet;

import java.awt.Label;

/**
 * Shows why an applet could not be run, in place of the applet.
 */
class ErrorComponent extends Label {

  ErrorComponent(String message) {
    super(message);
  }
}
