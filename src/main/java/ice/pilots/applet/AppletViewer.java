package ice.pilots.applet;

import ice.debug.Debug;
import ice.pilots.html4.DAppletElement;
import ice.pilots.html4.DElement;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.FullVersionComparator;
import ice.util.JavaVersion;
import ice.util.MajorMinorVersionComparator;
import ice.util.alg.IThread;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class AppletViewer
            implements AppletStub, AppletContext, AudioClip {

  // **************** Variables ****************
  // thread loading, initializing and running this applet, etc.
  private Thread handlerThread;

  private final Object eventQueueLock = new Object();
  private AppletEvent eventQueueFirst;
  private AppletEvent eventQueueLast;

  private boolean status_loaded;   // applet loaded; applet not disposed.
  private boolean status_inited;   // applet inited
  private boolean status_running;  // applet running
  private boolean status_destroyed; // applet destroyed, but not disposed
  private boolean status_disposed; // applet disposed

  // list of applet parameters defined by user
  private Hashtable paramList = new Hashtable();

  // ThePilot
  ThePilot pilot;

  // panel for holding applet and other components
  private Container appletPanel;

  private Component errorPanel;

  // the instance of our riding applet
  private Applet applet;

  // applet root class name
  private String apname;

  // default target frame for this applet - '_self'
  private String baseTargetFrame = "_self";

  // applet loader, loaded applet archives
  private ClassLoader loader = null;

  private URL[] loader_urls;

  private static final Object loaderAccessLock = new Object();

  // applet document and codebase URLs
  private URL docBase;

  private URL appletCodeBase;

  // applets streams;
  private Hashtable streams = new Hashtable();

  private static JavaVersion vmVersion = JavaVersion.getVMVersion();

  private static FullVersionComparator fullVersionComparator =
            new FullVersionComparator();

  private static MajorMinorVersionComparator majorMinorVersionComparator =
            new MajorMinorVersionComparator();

  // event constants
  private static final int APPLET_DISPOSE = 0;

  private static final int APPLET_LOAD = 1;

  private static final int APPLET_INIT = APPLET_LOAD + 1;

  private static final int APPLET_START = APPLET_INIT + 1;

  private static final int APPLET_STOP = APPLET_START + 1;

  private static final int APPLET_DESTROY = APPLET_STOP + 1;

  private static final int APPLET_QUIT = APPLET_DESTROY + 1;

  private static final int APPLET_ERROR = APPLET_QUIT + 1;

  private static final int APPLET_RESIZE = APPLET_ERROR + 1;

  private static final int APPLET_LOADING_COMPLETED = APPLET_RESIZE + 1;

  private static final int APPLET_SHOW_DOCUMENT = APPLET_LOADING_COMPLETED + 1;

  // **************** Modifiable part of constructor ****************
  static AppletViewer create() {
    AppletViewer v = null;
    // Prefers the 1.2+ implementation and falls back to the 1.1 one if that instance cannot be
    // created.
    if (JavaVersion.isV12orGreater())
      v = (AppletViewer) Defs.newClassInstance("ice.pilots.applet.jdk12.AppletViewer_jdk12");
    if (v == null)
      v = (AppletViewer) Defs.newClassInstance("ice.pilots.applet.jdk11.AppletViewer_jdk11");
    return v;
  }

  // **************** public interface ****************

  void init(ThePilot pilot, Container appletPanel) {
    this.pilot = pilot;
    this.appletPanel = appletPanel;
  }

  Applet getAppletComponent() {
    return applet;
  }

  // load initial applet state
  void loadApplet(ContentLoader contentLoader) {
    paramList = contentLoader.getParams();

    if (Debug.all) { // print applet parameters
      Enumeration e = paramList.keys();
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        Object val = paramList.get(key);
        Debug.p("Applet param: " + key + ", val = " + val);
      }
    }

    // determine applet root class name
    apname = extractAppletname(paramList);

    // is this applet compliant with current Java version
    if (!isVersionCompliant(paramList))
      return;

    docBase = extractDocbase(paramList, contentLoader);

    appletCodeBase = extractCodebase(paramList, docBase);

    // Load Applet and its classes
    runLoader();

    initHandler();
  }

  private String extractAppletname(Hashtable paramList) {
    String codeValue = (String) paramList.get("java_code");
    if (codeValue == null)
      codeValue = (String) paramList.get("code");
    // fall back to the CLASSID parameter, which may carry a "java:" prefix
    if (codeValue == null) {
      codeValue = (String) paramList.get("classid"); // in lieu of CODE attr
      // For example, "java:Foo.class" becomes "Foo.class", and the next step turns it into "Foo".
      if (codeValue != null && codeValue.indexOf("java:") > -1) {
        codeValue = codeValue.substring(5); // skip "java:" prefix from code value
      }
    }
    if (codeValue == null)
      return null;

    if (codeValue.endsWith(".class") || codeValue.endsWith(".CLASS"))
      codeValue = codeValue.substring(0, codeValue.lastIndexOf('.'));

    // strip subdirs from the code value
    int slash = codeValue.lastIndexOf('/');
    // Strips only when the slash is not the first character: "dir/Foo" becomes "Foo", but "/Foo"
    // is kept.
    if (slash > 0) {
      codeValue = codeValue.substring(slash + 1);
    }

    return codeValue;
  }

  private URL extractCodebase(Hashtable paramList, URL docBase) {
    URL codeBase = null;
    /*
    * Next, resolve 'codebase'. Have to combine the supplied
    * value with the document base and try forming a new url
    */
    if (paramList != null) {
      String cb = null;

      cb = (String) paramList.get("java_codebase");
      if (cb == null) {
        cb = (String) paramList.get("codebase");
      }

      if (cb != null) {
        if (!cb.endsWith("/")) { // ensure we deal with directory
          cb += '/';
        }
        try {
          codeBase = new URL(docBase, cb);
        } catch (MalformedURLException e) {
          codeBase = null;
        }
      }
    }


    /*
    * If not set yet, trying resolve codebase value as a directory,
    * ie. strip off last part of the documentBase URL.
    */
    if (codeBase == null) {
      codeBase = docBase;

      String codeBaseFile = codeBase.getFile();

      // Falls back to the document's directory. For example, /p/x.html gives /p/.
      if (!codeBaseFile.endsWith("/")) {
        int lastSlash = codeBaseFile.lastIndexOf('/');
        if (lastSlash >= 0) {
          codeBaseFile = codeBaseFile.substring(0, lastSlash + 1);
          try {
            codeBase = new URL(codeBase, codeBaseFile);
          } catch (MalformedURLException e) {
            if (Debug.ex)
              Debug.ex(e);
          }
        }
      }
    }

    return codeBase;
  }

  private URL extractDocbase(Hashtable paramList, ContentLoader contentLoader) {
    // Our applet model may fire applet document reload using
    // 'SHOW_DOCUMENT' command, so docBase should tell
    // us the current document's location which has CodeBase
    // as a base part

    // look for 'docbase' param, it's custom tag, not a part of standard widget spec.
    URL docBase = null;
    if (paramList != null) {
      String docbaseValue = (String) paramList.get("docbase");
      if (docbaseValue != null) {
        try {
          // The docbase value must be an absolute URL. A relative or malformed value falls back to
          // the loader's URL.
          docBase = new URL(docbaseValue);
        } catch (Exception e) {
          // ignore
        }
      }
    }

    if (docBase == null) {  // try to continue as first failure grab documentURL
      docBase = contentLoader.getURL();
    }

    return docBase;
  }


  /**
   * Starts loading applet. Started upon Pilot's start, usually
   */
  void doStart() {
    queueEvent(new AppletEvent(APPLET_INIT));
  }

  void doStop() {
    // The order matters: each step checks the state set by the one before, and dispose is refused
    // for an initialized applet that destroy has not run on.
    queueEvent(new AppletEvent(APPLET_STOP));
    queueEvent(new AppletEvent(APPLET_DESTROY));
    queueEvent(new AppletEvent(APPLET_DISPOSE));
  }

  private void initHandler() {
    // An initialized applet already has a handler, so no second thread is started.
    if (status_inited)
      return;

    // Holds the page's onload until initApplet releases the tag. If loading already failed, no
    // blocker is added and the handler exits on its first poll.
    final Object loadSessionTag = status_disposed ? null :
              pilot.getPilotViewport().addOnloadBlocker(this);

    // (Re)start applet's handler thread
    handlerThread = new IThread(
              new Runnable() {
                public void run() {
                  run_handler(loadSessionTag);
                }
              }, apname + "-handler");
    handlerThread.start();
  }


  private void queueEvent(int eventCode) {
    queueEvent(new AppletEvent(eventCode));
  }

  private void queueEvent(AppletEvent event) {
    synchronized (eventQueueLock) {
      if (eventQueueLast == null) {
        eventQueueFirst = event;
      } else {
        eventQueueLast.next = event;
      }
      eventQueueLast = event;
      eventQueueLock.notify();
    }
  }

  private AppletEvent getNextEvent() throws InterruptedException {
    synchronized (eventQueueLock) {
      // Waits in 100 ms slices so the loop also notices status_disposed being set without a
      // notify.
      while (eventQueueLast == null && !status_disposed) {
        eventQueueLock.wait(100);
      }

      // Once disposed, returns null even if events are still queued, and the handler loop exits.
      if (status_disposed) return null;

      AppletEvent event = eventQueueFirst;
      eventQueueFirst = event.next;
      if (eventQueueFirst == null) {
        eventQueueLast = null;
      }

      return event;
    }
  }


  // **************** Start background event handler ****************
  /**
   * Loop consistently executed in background handler thread,
   * waiting, advancing and processing incoming commands.
   */
  void run_handler(final Object loadSessionTag) {

    while (true) {
      AppletEvent event; // latest notification sent

      // poll the next queued event
      try {
        event = getNextEvent();
        if (event == null || status_disposed) {
          return;
        }
      } catch (InterruptedException e) {
        //Exception occurred
        return;
      }

      try {
        switch (event.id) {

          // No break here: an INIT event initializes the applet and then falls through to start
          // it, so doStart only has to queue INIT.
          case APPLET_INIT:
            initApplet(loadSessionTag);
          case APPLET_START:
            startApplet();
            break;

          case APPLET_STOP:
            stopApplet();
            break;

          case APPLET_DESTROY:
            destroyApplet();
            break;

          case APPLET_DISPOSE:
            // DISPOSE ends the handler thread, so any event queued after it is never processed.
            disposeApplet(loadSessionTag);
            return;

          case APPLET_QUIT: // forceful exit
            return;

          case APPLET_SHOW_DOCUMENT:
            appletShowDocument(event);
            break;

          case APPLET_LOADING_COMPLETED:
            showStatus("Applet <" + apname + "> Loading Completed");
            break;
          }
        } catch (Exception e) {
          if (Debug.ex) Debug.ex(e);
        } catch (Throwable t) { // handle ThreadDeath too
          if (Debug.ex) Debug.ex(t);
        }
      }
    }

  private final String mapViewportName(String targetFrame) {
    // A null target is treated as "_self".
    if (targetFrame == null)
      targetFrame = "_self";
    Viewport vp = pilot.getPilotViewport();
    if (vp == null)
      return targetFrame;
    Viewport vp_parent = vp.getParent();
    if (vp_parent == null)
      return targetFrame;
    // The applet runs in its own viewport inside the document's viewport. "_self" therefore names
    // the parent viewport, and "_parent" goes one level higher when there is one.
    if (targetFrame.equals("_self"))
      return vp_parent.getId();
    if (targetFrame.equals("_parent")) {
      if (vp_parent.getParent() != null)
        vp_parent = vp_parent.getParent();
      return vp_parent.getId();
    }
    return targetFrame;
  }

  // **************** Event Handlers ****************
  /**
   * Handle 'stop' notification from the pilot.
   * If Applet is running, it's stopped.
   */
  private void stopApplet() {
    if (!status_running) {
      showStatus("Stop: applet <" + apname + "> not running.");
      return;
    }

    applet.setVisible(false);

    applet.stop();

    status_running = false;

    showStatus("Stop: applet <" + apname + "> stopped.");
  }


  /**
   *  Start initializing applet
   */
  private void initApplet(Object loadSessionTag) {
    if (status_inited)
      return;

    if (!status_loaded) {
      showStatus("Init: <" + apname + "> not loaded.");
      return;
    }

    // The panel stays hidden until startApplet has called start and shows it again.
    appletPanel.setVisible(false);
    appletPanel.add(applet, BorderLayout.CENTER);
    appletPanel.validate();

    applet.init();

    pilot.getPilotViewport().removeOnloadBlocker(loadSessionTag, this);

    status_inited = true;

    showStatus("Init: applet <" + apname + "> initialized");
  }


  /**
   * After all blocks gone we start running Applet
   */
  private void startApplet() {
    if (!status_inited) {
      showStatus("Start: applet <" + apname + "> not initialized.");
      return;
    }
    if (status_running) {
      return;
    }

    applet.start();
    appletPanel.validate();
    appletPanel.setVisible(true);

    status_running = true;

    showStatus("Start: Applet <" + apname + "> started.");
  }


  private void destroyApplet() {
    // Only initialization is required. A running applet is hidden and destroyed without stop being
    // called.
    if (!status_inited) {
      showStatus("Destroy: <" + apname + "> not stopped.");
      return;
    }
    applet.setVisible(false);
    applet.destroy();

    status_running = false;
    status_destroyed = true;

    showStatus("Destroy: Applet <" + apname + "> destroyed.");
  }


  private void disposeApplet(Object loadSessionTag) {
    if (status_inited && !status_destroyed) {
      showStatus("Dispose: <" + apname + "> not destroyed.");
      return;
    }
    status_loaded = false;
    status_running = false;
    status_disposed = true;

    // Releases the onload blocker here too, for applets that were disposed without ever being
    // initialized (stopped before init, or init threw).
    pilot.getPilotViewport().removeOnloadBlocker(loadSessionTag, this);

    showStatus("Dispose: Applet <" + apname + "> disposed.");
  }

  private void appletShowDocument(AppletEvent ev) {
    String targetFrameVal = mapViewportName(ev.targetFrame);
    pilot.renderContent(ev.url.toString(), null, targetFrameVal);
  }


  /**
   * Verifies 'type' and 'java_type' values if available, for applets
   * whose 'classid' contains 'clsid'.
   * If the type value contains 'jpi-version', the VM version must be
   * exactly equal to the one specified; otherwise the VM version must be
   * equal to or greater than the one specified.
   *
   * @param paramList - Hashtable with parameters, notably, 'type' and 'java_type'
   * @return - true if vm complies with 'type' requirements
   */
  private boolean isVersionCompliant(Hashtable paramList) {
    String classid = (String) paramList.get("classid");
    // Only CLASSID values that contain "clsid" are version-checked. Everything else, including a
    // missing type field, passes.
    if (classid == null)
      return true;

    if (classid.indexOf("clsid") == -1)
      return true;

    boolean versionMatch = true;
    String typefield = (String) paramList.get("java_type");
    if (typefield == null)
      typefield = (String) paramList.get("type");
    if (typefield != null) {
      int sep = typefield.indexOf("version=");
      if (sep > -1) {
        // For "application/x-java-applet;version=1.3" this yields "1.3". A "jpi-version=1.4.2"
        // value also matches "version=", giving "1.4.2".
        String versionStr = typefield.substring(sep + "version=".length());
        JavaVersion requiredVersion = null;
        try {
          requiredVersion = JavaVersion.getVersion(versionStr);
        } catch (NumberFormatException ne) {
          showErrorStatus("Init: <" + apname
                    + "> Error parsing Applet version string: " + versionStr);
          status_disposed = true;
          return false;
        }

        if (typefield.indexOf("jpi-version") > -1) {
          // jpi-version demands an exact full-version match. Plain version only needs the VM's
          // major.minor to be equal or higher.
          versionMatch = (fullVersionComparator.compare(vmVersion, requiredVersion) == 0);
          if (!versionMatch) {
            // typefield is reused to hold the error message shown below.
            typefield = "Init: <" + apname + "> "
                      + "Static version requirement: " + requiredVersion
                      + " not met by VM version: " + vmVersion;
          }
        } else { // dynamic down/up comparison, ie 1.3 currentVM should load 1.1 ver or 1.2 ver
          versionMatch = (majorMinorVersionComparator.compare(vmVersion, requiredVersion) >= 0);
          if (!versionMatch) {
            typefield = "Init: <" + apname + "> "
                      + "Dynamic version requirement: " + requiredVersion
                      + " not met by VM version: " + vmVersion;
          }
        }

        if (!versionMatch) {  // i.e. no match!
          // This system property lets an applet that fails the version check load anyway.
          if (Defs.booleanProperty("ice.pilots.applet.loadAllApplets", false)) {
            versionMatch = true; // allow load others

          } else {
            showErrorStatus(typefield);
            status_disposed = true;
            return false;
          }
        }

      } else {
        // A type value with no version= part fails the check, but status_disposed is not set here.
        showErrorStatus("Init: <" + apname
                  + "> 'type' or 'Java_type' field unsupported value");
        versionMatch = false;
      }
    }

    return versionMatch;
  }

  private void runLoader() {
    if (status_loaded) return;

    // Clears the end-of-life flags from any earlier session before loading again.
    status_disposed = false;
    status_destroyed = false;

    // Only the ClassNotFoundException handler advances attempt. The first miss retries with the
    // document base directory as codebase; the second gives up.
    for (int attempt = 0; attempt < 2; ) {
      String archive = null;

      if (paramList != null) {
        archive = (String) paramList.get("java_archive");
        if (archive == null) {
          archive = (String) paramList.get("archive");
        }
      }

      initAppletClassLoader(getCodeBase(), archive);

      // Load our applet's main class first
      if (apname == null) {
        status_disposed = true;

      } else if (apname.endsWith(".class")) {
        // Removes the 6-character ".class" or 5-character ".java" suffix and turns slashes into
        // package dots.
        apname = apname.substring(0, apname.length() - 6).replace('/', '.');
      } else if (apname.endsWith(".java")) {
        apname = apname.substring(0, apname.length() - 5).replace('/', '.');
      } else {
        apname = apname.replace('/', '.');
      }

      try {
        Class c = loader.loadClass(apname);

        if ((c == null) && (apname.equals("status"))) {
          if (Debug.trace) {
            Debug.trace("could not load " + apname + " class");
          }
          apname = "netscape.javascript.status";
          c = loader.loadClass(apname);
        }
        applet = (Applet) c.newInstance();

        notifyAboutAppletCreation();

        // Thread.interrupted() also clears the interrupt flag. An interrupt that arrives while the
        // class is loading discards the new instance.
        if (Thread.interrupted()) {
          status_disposed = true;
          applet = null;
          showStatus("load: loading thread interrupted. Applet: <" + apname + ">");
          return;
        }

        // loaded successfully
        break;

      } catch (ClassNotFoundException e) {
        switch (++attempt) {
          case 1:
            // retry with the directory of the document base as codebase
            appletCodeBase = docBase;

            String codeBaseFile = appletCodeBase.getFile();

            if (!codeBaseFile.endsWith("/")) {
              int lastSlash = codeBaseFile.lastIndexOf('/');
              if (lastSlash >= 0) {
                codeBaseFile = codeBaseFile.substring(0, lastSlash + 1);
                try {
                  appletCodeBase = new URL(appletCodeBase, codeBaseFile);
                } catch (Exception ex) {
                  if (Debug.ex)
                    Debug.ex(ex);
                }
              }
            }

            // Dropping the loader makes the next pass build or reuse one from the URLs of the new
            // codebase.
            loader = null;
            break;

          default:
            status_disposed = true;
            showErrorStatus("load: class <" + apname + "> not found: " + e.getMessage());
            return;
        }

      } catch (Exception e) {
        if (Debug.ex) Debug.ex(e);

        status_disposed = true;
        showStatus("load: error loading <" + apname + ">" + e.getMessage());
        return;

      } catch (ThreadDeath td) {
        if (Debug.ex) Debug.ex(td);

        status_disposed = true;
        showStatus("load: Applet <" + apname + "> Thread killed");
        return;
      } catch (Throwable t) {
        if (Debug.ex) Debug.ex(t);

        status_disposed = true;
        showStatus("load: Applet <" + apname + "> " + t.getMessage());
        return;
      } finally {
        // Runs on every pass, so a load that is retried queues LOADING_COMPLETED once per attempt.
        queueEvent(new AppletEvent(APPLET_LOADING_COMPLETED));
      }
    }

    // Reached only through the break after a successful instantiation; every failure path returns
    // before this.
    applet.setStub(this);
    status_loaded = true;
  }


  private void notifyAboutAppletCreation() {
    DElement appletElem = DElement.getEmbeddedViewHolder(this.pilot.getPilotViewport());
    if (appletElem instanceof DAppletElement) {
      ((DAppletElement) appletElem).setApplet(applet);
    }
  }

  /**
   *  Init Browser's component loader to class loader using registered url.
   */
  private void initAppletClassLoader(URL codeBase, String archives) {
    URL[] urlArray = null;
    if (archives != null) { // e.g. "code1.cab, code2.cab, classes.zip"
      Vector archiveURLs = new Vector();
      // Names may be separated by spaces, tabs, line breaks or commas. Empty tokens are skipped,
      // and names the URL master cannot turn into a URL are dropped.
      java.util.StringTokenizer tok = new java.util.StringTokenizer(archives, " \t\n\r,");
      while (tok.hasMoreTokens()) {
        String archiveName = tok.nextToken();
        URL url = pilot.getUrlMaster().newURL(codeBase, archiveName);
        if (url != null)
          archiveURLs.addElement(url);
      }
      // The extra last slot holds the codebase. For example, archive "a.jar, b.jar" gives [a.jar
      // URL, b.jar URL, codebase].
      urlArray = new URL[archiveURLs.size() + 1]; // + 1 for appletCodeBase URL
      archiveURLs.copyInto(urlArray);
    }

    if (urlArray == null)
      urlArray = new URL[1]; // + 1 for appletCodeBase URL

    urlArray[urlArray.length - 1] = codeBase;

    // CHECK LOADERS on other open pages
    Vector pilots = new Vector();
    ClassLoader sharedLoader = null;
    URL[] sharedUrls = null;
    Hashtable sharedStreams = null;
    Viewport sharedViewport = null;
    pilot.getAllPilotInstances(pilots);

    // Looks in other pilots for a viewer whose loader URLs match this list exactly, in the same
    // order. Reusing it shares classes, static state and the streams table between applets on
    // different pages.
    for (int i = pilots.size() - 1; i >= 0; i--) {
      ThePilot otherPilot = (ThePilot) pilots.elementAt(i);
      if (otherPilot != this.pilot) {
        AppletViewer otherViewer = otherPilot.viewer;
        if (otherViewer != null) {
          // loaderAccessLock is static, so it orders reads and writes of the loader fields across
          // all viewers.
          synchronized (loaderAccessLock) { // to get copy-on-reference
            URL[] otherUrls = otherViewer.loader_urls;
            if (otherUrls != null && sameUrlArrays(urlArray, otherUrls)) {
              sharedLoader = otherViewer.loader;
              sharedUrls = otherUrls;
              sharedStreams = otherViewer.streams;
              sharedViewport = otherPilot.getPilotViewport();
              break;
            }
          }
        }
      }
    }

    // The other viewer's loader, URL array and streams table are taken by reference, not copied.
    if (sharedLoader != null) { // CL to use found running on a separate page
      synchronized (loaderAccessLock) { // load loader & urls to current via copy-on-reference action
        loader = sharedLoader;
        loader_urls = sharedUrls;
        streams = sharedStreams; // ugly hack for sharing Applet input streams
      }
      if (Debug.trace)
        Debug.trace("Reusing " + sharedLoader + " from " + sharedViewport);


    } else { // no loader, create it now
      final ClassLoader newLoader = pilot.getStorm().getURLClassLoaderFactory().createURLClassLoader(urlArray);
      synchronized (loaderAccessLock) { // to set copy-on-reference
        loader = newLoader;
        loader_urls = urlArray;
      }

      if (Debug.trace) {
        StringBuffer buf = new StringBuffer();
        buf.append("New loader: ");
        buf.append(newLoader);
        for (int i = 0; i != urlArray.length; ++i) {
          buf.append('\n');
          buf.append("\turls[");
          buf.append(i);
          buf.append("]=");
          buf.append(urlArray[i]);
        }
        Debug.trace(buf.toString());
      }
    }

  }

  // Checks if the order and value of URLs in two arrays are the same
  private static boolean sameUrlArrays(URL[] u1, URL[] u2) {
    if (u1.length != u2.length)
      return false;
    for (int i = u1.length - 1; i >= 0; i--) {
      // URL.equals may resolve host names, so this comparison can block on a name lookup.
      if (!u1[i].equals(u2[i]))
        return false;
    }
    return true;
  }


  // **************** public/package interface ****************

  /**
   * Add Applet parameter for this widget into paramList Hashtable
   */
  void addParam(String key, String value) {
    // Parameters are frozen once the applet is initialized.
    if (status_inited) return;

    // Keys are stored trimmed and lower-cased, and getParameter lower-cases the name it looks up,
    // so lookups ignore case.
    paramList.put(key.trim().toLowerCase(), value);
  }


  private void showErrorStatus(String inErrorMsg) {
    showStatus(inErrorMsg);
    errorPanel = new ErrorComponent(inErrorMsg);
    appletPanel.add(errorPanel, BorderLayout.CENTER);
  }


  // **************** AppletContext ****************

  private boolean in_resize = false;

  void setTargetFrame(String targetFrame) {
    this.baseTargetFrame = targetFrame;
  }

  /**
   * Methods from AppletContext Interface
   */
  public boolean isActive() {
    return status_running;
  }

  public URL getDocumentBase() {
    return docBase;
  }

  public URL getCodeBase() {
    return appletCodeBase;
  }

  public String getParameter(String name) {
    Object val = paramList.get(name.toLowerCase());
    // A non-String value is reported as absent.
    return ((val instanceof String) ? (String) val : null);
  }

  public void appletResize(int width, int height) {
    if (in_resize) return;

    // CHECKME: 1. Should Browser window be resized? or Applet Viewport?
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public AudioClip getAudioClip(URL url) {
    // A registered callback takes precedence. Otherwise the clip is built by reflection, and on
    // any failure this viewer is returned, whose play, loop and stop do nothing.
    AudioClipCallback audio = ThePilot.getAudioClipCallback();

    if (audio != null) {
      return audio.getAudioClip(url);
    } else {
      try {
        Class audioClass = Class.forName("sun.applet.AppletAudioClip");
        Class argType[] = new Class[1];
        argType[0] = Class.forName("java.net.URL");
        java.lang.reflect.Constructor theConstructor = audioClass.getConstructor(argType);
        Object argObjects[] = new Object[1];
        argObjects[0] = url;
        return (AudioClip) theConstructor.newInstance(argObjects);
      } catch (Exception e) {
        if (Debug.ex) Debug.ex(e);
        return this;
      }
    }
  }

  public Image getImage(URL url) {
    Image tmpImage = null;

    // Returns null until a class loader has been set up.
    if (loader != null) {
      tmpImage = Toolkit.getDefaultToolkit().getImage(url);
    }

    return tmpImage;
  }

  public Applet getApplet(String name) {
    // A null name returns this viewer's own applet. Other names are matched against the "name"
    // property of sibling viewports.
    if (name == null) {
      return getAppletComponent();
    }

    Enumeration nodes = pilot.getPilotViewport().getParent().getChildren();

    while (nodes.hasMoreElements()) {
      Pilot pilotElem = ((Viewport) nodes.nextElement()).getPilot();
      if (pilotElem != null) {
        if (pilotElem instanceof ThePilot) {
          ThePilot tpp = (ThePilot) pilotElem;
          String tmpName = (String) tpp.getViewportProperty("name");
          if (tmpName != null) {
            if (tmpName.equals(name)) return tpp.getApplet();
          }
        }
      }
    }

    return null;
  }

  public Enumeration getApplets() {
    final Vector applets = new Vector();
    Enumeration nodes = pilot.getPilotViewport().getParent().getChildren();

    while (nodes.hasMoreElements()) {
      Pilot pilotElem = ((Viewport) nodes.nextElement()).getPilot();
      if (pilotElem != null) {
        if (pilotElem instanceof ThePilot) {
          ThePilot tpp = (ThePilot) pilotElem;
          Applet tmpAppl = tpp.getApplet();
          if (tmpAppl != null) {
            applets.addElement(tmpAppl);
          }
        }
      }
    }

    return applets.elements();
  }

  public void showDocument(URL url) {
    showDocument(url, baseTargetFrame);
  }

  public void showDocument(URL url, String targetFrame) {
    queueEvent(new AppletEvent(APPLET_SHOW_DOCUMENT, url, targetFrame));
  }

  public void showStatus(String text) {
    pilot.firePropertyChange("statusLine", null, text);

    if (Debug.trace) {
      Debug.trace(text);
    }
  }

  public InputStream getStream(String key) {
    return (InputStream) streams.get(key);
  }

  public void setStream(String key, InputStream stream)
            throws IOException {

    // Holds at most 4096 bytes. The extra byte detects a longer stream: filling it throws an
    // IOException and nothing is stored.
    byte buffer[] = new byte[4096 + 1];
    int pos = 0;

    do {
      int count = stream.read(buffer, pos, buffer.length - pos);
      if (count == -1) {
        byte bytes[] = new byte[pos];
        System.arraycopy(buffer, 0, bytes, 0, pos);
        ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
        // The stored stream is one shared instance, so whatever one reader consumes is gone for
        // the next getStream caller.
        streams.put(key, byteInput);
        break;
      }

      pos += count;

      if (pos == buffer.length)
        throw new IOException();

    } while (true);
  }

  protected final Hashtable getStreams() {
    return streams;
  }

  // AudioClip methods, no-op
  public void play() {
  }

  public void loop() {
  }

  public void stop() {
  }

}
