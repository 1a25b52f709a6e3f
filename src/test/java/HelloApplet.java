import java.applet.Applet;
import java.awt.Graphics;

// A small applet for the tests and the start: it shows its "text" param.
public class HelloApplet extends Applet {

  public void paint(Graphics g) {
    g.drawString(getParameter("text") + "", 10, 20);
  }
}
