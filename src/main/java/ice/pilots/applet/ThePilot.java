package ice.pilots.applet;

import ice.storm.ContentLoader;
import ice.storm.Pilot;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Panel;
import java.util.Vector;

/**
 * The applet pilot: the engine creates one for each applet's viewport.
 */
public class ThePilot extends Pilot {

  // **************** Variables ****************
  // every live pilot; viewers whose loader URLs match share a class loader and streams
  private static final Vector instances = new Vector();

  private static AudioClipCallback audioClipCallback;

  AppletViewer viewer;

  public ThePilot() {
    instances.addElement(this);
  }

  // **************** Audio clips ****************
  static AudioClipCallback getAudioClipCallback() {
    return audioClipCallback;
  }

  /**
   * Lets the embedding program make the applets' audio clips.
   */
  public static void setAudioClipCallback(AudioClipCallback callback) {
    audioClipCallback = callback;
  }

  // **************** Pilots and applets ****************
  void getAllPilotInstances(Vector pilots) {
    pilots.addAll(instances);
  }

  public Applet getApplet() {
    return viewer == null ? null : viewer.getAppletComponent();
  }

  // **************** Hooks called by the engine ****************
  public Component contentLoaded(ContentLoader contentLoader) {
    Container appletPanel = new Panel(new BorderLayout());
    viewer = AppletViewer.create();
    viewer.init(this, appletPanel);
    viewer.loadApplet(contentLoader);
    return appletPanel;
  }

  public void start() {
    viewer.doStart();
  }

  public void stop() {
    viewer.doStop();
  }

  public void dispose() {
    instances.removeElement(this);
  }
}
