/*
 * Drives the applet pilot from start to end through AppletHost.open, which builds an applet
 * viewport under "page", creates ThePilot by reflection and hands it a ContentLoader holding the
 * tag's params. Status lines fired by the pilot and renders fired by the Storm land in one queue,
 * so a test awaits them in the order they arrive. A temp directory made once per class holds
 * Remote, compiled at run time, and remote.jar; only a codebase or an archive reaches them, while
 * HelloApplet is on the test class path. After each test, every viewport it opened is stopped and
 * disposed, which also takes its pilot out of ThePilot's shared list.
 */
package ice.pilots.applet;

import static org.junit.Assert.*;

import ice.pilots.html4.DAppletElement;
import ice.pilots.html4.DElement;
import ice.storm.AppletHost;
import ice.storm.Storm;
import ice.storm.Viewport;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Each job through ThePilot, as the host (the stand-in engine) drives it.
public class ThePilotTest {

  // holds Remote.class and remote.jar, which only a codebase or an archive reaches
  private static File dir;

  /**
   * dirURL is the temp directory, doc sits in it and sub one level down, so a codebase of ".."
   * read against sub resolves back to dirURL.
   */
  private static URL dirURL, doc, sub;

  // status lines and pages rendered, in the order they came
  private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

  private final Vector<Viewport> opened = new Vector<Viewport>();

  /**
   * Each test instance gets its own Storm, so renders from one test never reach another test's
   * queue.
   */
  private final Storm storm = new Storm();

  private final Viewport top = new Viewport(storm, null, "top");

  /**
   * Applet viewports open under page, whose parent is top, so the tests expect showDocument with
   * no target to render in page and "_parent" to render in top.
   */
  private final Viewport page = new Viewport(storm, top, "page");

  @BeforeClass
  public static void compileRemoteApplet() throws Exception {
    // The system compiler exists only on a JDK; run returns 0 on success, and the class goes into
    // dir rather than onto the class path.
    dir = Files.createTempDirectory("applets").toFile();
    File source = new File(dir, "Remote.java");
    Files.writeString(source.toPath(), "public class Remote extends java.applet.Applet {}");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
              "-Xlint:none", "-d", dir.getPath(), source.getPath()));
    // The jar's single entry is the same Remote.class bytes at its root, so an archive URL alone
    // finds the class.
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "remote.jar")))) {
      jar.putNextEntry(new JarEntry("Remote.class"));
      jar.write(Files.readAllBytes(new File(dir, "Remote.class").toPath()));
    }
    dirURL = dir.toURI().toURL();
    doc = new URL(dirURL, "page.html");
    sub = new URL(dirURL, "sub/page.html");
  }

  @After
  public void closeAll() {
    // Stop comes before dispose here, even for a pilot that was never started, and dispose removes
    // the pilot from ThePilot's instance list.
    for (Viewport view : opened) {
      view.getPilot().stop();
      view.getPilot().dispose();
    }
  }

  public ThePilotTest() {
    // Render events arrive as "render <viewport id> <url>", where the property name is the id of
    // the viewport shown in.
    storm.addPropertyChangeListener(e -> events.add("render " + e.getPropertyName() + " " + e.getNewValue()));
  }

  /**
   * Arguments alternate name and value, so open(doc, "code", "X") builds {code=X}; an odd count
   * throws ArrayIndexOutOfBoundsException.
   */
  private Viewport open(URL document, String... namesAndValues) throws Exception {
    Hashtable params = new Hashtable();
    for (int i = 0; i < namesAndValues.length; i += 2)
      params.put(namesAndValues[i], namesAndValues[i + 1]);
    Viewport view = AppletHost.open(page, document, params, e -> events.add((String) e.getNewValue()));
    opened.add(view);
    return view;
  }

  /**
   * Null when the pilot loaded no applet.
   */
  private static Applet applet(Viewport view) {
    return ((ThePilot) view.getPilot()).getApplet();
  }

  /**
   * Events are consumed up to the first match and the earlier ones are dropped, so later awaits
   * only see what comes after it; the test fails once ten seconds pass with no event at all.
   */
  private void await(String prefix) throws InterruptedException {
    for (String event; (event = events.poll(10, TimeUnit.SECONDS)) != null; ) {
      if (event.startsWith(prefix))
        return;
    }
    fail("no event " + prefix);
  }

  /**
   * A refused applet is expected to leave a status line, no applet, and an ErrorComponent as the
   * panel's first child.
   */
  private void assertRefused(Viewport view, String status) throws Exception {
    await(status);
    assertNull(applet(view));
    assertTrue(((Container) view.getComponent()).getComponent(0) instanceof ErrorComponent);
  }

  @Test
  public void loadsTheAppletThePageNames() throws Exception {
    Applet fromCodebase = applet(open(sub, "code", "Remote", "codebase", ".."));
    assertEquals("Remote", fromCodebase.getClass().getName());
    assertEquals(dirURL, fromCodebase.getCodeBase());
    assertNotNull(applet(open(sub, "classid", "java:Remote.class", "java_archive", "../remote.jar")));
    // The "missing" directory does not exist, yet the test expects Remote to load with dirURL as
    // its code base.
    Applet retried = applet(open(doc, "java_code", "Remote", "java_codebase", "missing"));
    assertEquals(dirURL, retried.getCodeBase());
    assertRefused(open(doc, "code", "Nowhere"), "load: class <Nowhere> not found");
  }

  private Viewport versioned(String type) throws Exception {
    return open(doc, "code", "HelloApplet", "classid", "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93",
              "type", "application/x-java-applet" + type);
  }

  @Test
  public void checksTheVersionThePageAsksFor() throws Exception {
    assertNotNull(applet(versioned(";version=1.3")));
    // The expected message ends at "VM version: ", so the running VM's version text is not pinned.
    assertRefused(versioned(";version=99.0"),
              "Init: <HelloApplet> Dynamic version requirement: 99.0 not met by VM version: ");
    assertRefused(versioned(";jpi-version=1.4.2"),
              "Init: <HelloApplet> Static version requirement: 1.4.2 not met by VM version: ");
    assertRefused(versioned(";version=1.x"), "Init: <HelloApplet> Error parsing Applet version string: 1.x");
    // A bare type with no version parameter is refused.
    assertRefused(versioned(""), "Init: <HelloApplet> 'type' or 'Java_type' field unsupported value");
    // The property lifts the version check; the finally block clears it so later tests see the
    // default.
    System.setProperty("ice.pilots.applet.loadAllApplets", "true");
    try {
      assertNotNull(applet(versioned(";version=99.0")));
    } finally {
      System.clearProperty("ice.pilots.applet.loadAllApplets");
    }
  }

  @Test
  public void runsTheLifecycle() throws Exception {
    Viewport view = open(doc, "code", "HelloApplet");
    Applet applet = applet(view);
    // Loading alone holds the page's onload; start is expected to release it.
    assertTrue(view.isOnloadBlocked());
    view.getPilot().start();
    await("Init: applet <HelloApplet> initialized");
    await("Start: Applet <HelloApplet> started.");
    assertSame(view.getComponent(), applet.getParent());
    assertTrue(view.getComponent().isVisible());
    assertFalse(view.isOnloadBlocked());
    assertTrue(applet.isActive());

    view.getPilot().stop();
    await("Stop: applet <HelloApplet> stopped.");
    await("Destroy: Applet <HelloApplet> destroyed.");
    await("Dispose: Applet <HelloApplet> disposed.");
    assertFalse(applet.isActive());
    // The handler thread, named after the applet's class, must end within five seconds of stop.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("HelloApplet-handler")) {
        thread.join(5000);
        assertFalse(thread.isAlive());
      }
    }

    // stopped before it was started: nothing to destroy, but it is disposed and unblocks onload
    Viewport early = open(doc, "code", "HelloApplet");
    early.getPilot().stop();
    await("Dispose: Applet <HelloApplet> disposed.");
    assertFalse(early.isOnloadBlocked());
  }

  @Test
  public void servesTheAppletAsItsStub() throws Exception {
    // The param is stored as "text" and read as "TEXT", so lookups are expected to ignore case;
    // the docbase param overrides the document base.
    Applet applet = applet(open(sub, "code", "HelloApplet", "text", "hi", "docbase", doc.toString()));
    assertEquals("hi", applet.getParameter("TEXT"));
    assertEquals(doc, applet.getDocumentBase());
    assertEquals(dirURL, applet.getCodeBase());
    assertTrue(applet.getAppletContext() instanceof AppletViewer);
  }

  @Test
  public void findsTheAppletsOfThePage() throws Exception {
    Applet a = applet(open(doc, "code", "HelloApplet", "name", "a"));
    Applet b = applet(open(doc, "code", "HelloApplet", "name", "b"));
    AppletContext context = a.getAppletContext();
    assertSame(b, context.getApplet("b"));
    assertNull(context.getApplet("c"));
    // The applets are expected in the order their viewports were opened.
    assertEquals(List.of(a, b), Collections.list(context.getApplets()));
  }

  @Test
  public void showsDocumentsInTheirFrames() throws Exception {
    AppletContext context = applet(open(doc, "code", "HelloApplet")).getAppletContext();
    context.showDocument(sub);
    await("render page " + sub);
    context.showDocument(sub, "_parent");
    await("render top " + sub);
    context.showDocument(sub, "other");
    await("render other " + sub);
  }

  @Test
  public void sharesStreamsBetweenAppletsOfOneCodebase() throws Exception {
    AppletContext one = applet(open(doc, "code", "Remote", "archive", "remote.jar")).getAppletContext();
    AppletContext two = applet(open(doc, "code", "Remote", "archive", "remote.jar")).getAppletContext();
    // 4096 bytes is the largest stream expected to be stored, and the test expects one context to
    // see what another stored because both pilots load from the same archive URL.
    one.setStream("key", new ByteArrayInputStream(new byte[4096]));
    assertEquals(4096, two.getStream("key").readAllBytes().length);
    Iterator<String> keys = two.getStreamKeys();
    // Pilots from earlier tests are disposed, so "key" is the only stream key expected.
    assertEquals("key", keys.next());
    assertFalse(keys.hasNext());
    try {
      // One byte over the limit must throw IOException and store nothing under "big".
      one.setStream("big", new ByteArrayInputStream(new byte[4097]));
      fail("4097 bytes stored");
    } catch (IOException expected) {
    }
    assertNull(two.getStream("big"));
  }

  @Test
  public void givesImagesAndAudioClips() throws Exception {
    AppletContext context = applet(open(doc, "code", "HelloApplet")).getAppletContext();
    assertNotNull(context.getImage(doc));
    // With no callback set, the context itself is expected to serve as the audio clip.
    assertSame(context, context.getAudioClip(doc));
    AudioClip clip = new AudioClip() {
      public void play() {}
      public void loop() {}
      public void stop() {}
    };
    ThePilot.setAudioClipCallback(url -> clip);
    try {
      assertSame(clip, context.getAudioClip(doc));
    } finally {
      // The callback is static, so it is reset to keep it from reaching other tests.
      ThePilot.setAudioClipCallback(null);
    }
  }

  @Test
  public void handsTheAppletToItsElement() throws Exception {
    Viewport view = open(doc, "code", "HelloApplet");
    // AppletHost registers a DAppletElement for the viewport, and the pilot is expected to hand
    // its applet to that element.
    assertSame(applet(view), ((DAppletElement) DElement.getEmbeddedViewHolder(view)).getApplet());
  }

  @Test
  public void reportsATagThatNamesNoClass() throws Exception {
    // A tag with no code or classid is reported with the class name shown as <null>.
    Viewport view = open(doc, "width", "10");
    await("load: error loading <null>");
    assertNull(applet(view));
  }
}
