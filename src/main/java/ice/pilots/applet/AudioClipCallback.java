package ice.pilots.applet;

import java.applet.AudioClip;
import java.net.URL;

/**
 * Makes applets' audio clips for the program that embeds the applet pilot.
 */
public interface AudioClipCallback {
  AudioClip getAudioClip(URL url);
}
