/*
 * Starts the report server GUI client. It reads the install folder from the arguments, sets up
 * working folders, the error log and the look and feel, and shows a splash screen while loading
 * the properties file. It then opens the server frame and starts connecting. A background
 * ThreadConnect looks up the remote manager, through the RMI registry unless a JNDI factory system
 * property is set, and retries until it succeeds, is cancelled or runs past the Delay. The manager
 * and frame are static and shared. A successful lookup caches the manager and starts a callback
 * thread for the frame.
 */
package obvatia.reportserver;

import obvatia.reportserver.callback.CallbackThread;
import obvatia.util.ABSFolders;
import obvatia.util.ExceptionHandler;
import obvatia.util.ReportServerPropertiesImpl;
import obvatia.util.StartScreen;

import java.awt.Cursor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class MainUI {

  ResourceBundle res;

  private static String propertyFileName = "ReportServer.properties";
  /**
   * Length in seconds of one retry pause; ThreadConnect also divides the Delay property by it to
   * get its attempt count.
   */
  private static final int secsToWait = 10;
  ABSFolders folders = new ABSFolders();

  // == serverManager interface(object) to server
  // == it is shared by all frames of this application and cached once looked up
  private static IReportServerMgr serverManager = null;

  ProxyReportServerUI serverUI;
  static MainUI thisObj;

  /**
   * Volatile because cancel() writes it from the UI while the connect thread reads it during retry
   * pauses; connect resets it to false just before starting that thread.
   */
  volatile boolean cancelled = true;
  /**
   * Built by connect and read by the static lookup on the connect thread, so it must be set before
   * the thread starts.
   */
  private static String strLookup;
  int delaySeconds;

  private static FrameReportServer frameServer = null;

  private static CallbackThread callbackThreadReportServer = null;

  Properties props = null;

  //== Construct the application
  public MainUI(String[] args) {

    // Set first so getInstance already returns this object while the rest of the constructor runs.
    thisObj = this;

    String installFolder = null;

    StartScreen splashScreen = null;

    FileInputStream fis = null;

    try {

      ReportServerPropertiesImpl.getInstance(); //Initialise ReportServerProperties

      // parse arguments
      // possible format: java -jar Main.jar -Install pathToLib
      if (args != null) {
        // For example, {"-I", "/opt/lib"} sets installFolder to "/opt/lib"; ++arg consumes the
        // path so it is not parsed as an option.
        for (int arg = 0; arg < args.length; arg++) {

          if (args[arg].equalsIgnoreCase("-Install")
              || args[arg].equalsIgnoreCase("/Install")
              || args[arg].equalsIgnoreCase("-I")
              || args[arg].equalsIgnoreCase("/I")) {
            if (args.length > arg + 1) {
              installFolder = args[++arg];
            } else {
              // The flag was the last argument; showHelpUsage ends the process.
              showHelpUsage();
            }
          }

        }
      }

      // init working folders
      initWorkingFolders(installFolder);

      // Depends on the log folder, so it must follow initWorkingFolders.
      ExceptionHandler.setLogFileName(folders.getLogFolder(), "ReportServerGUIErrorLog");

      // init UI settings and UI components
      initUI();

      // show splash screen
      splashScreen = new StartScreen();
      splashScreen.show();
      splashScreen.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      ExceptionHandler.setParentFrame(splashScreen);

      // Read property file
      fis = new FileInputStream(getPropertyFileName());
      props = new Properties();
      props.load(fis);

    } catch (Exception ex) {
      // Any failure during setup ends the process with exit status 0.
      ex.printStackTrace();
      ExceptionHandler.handle(ex);
      System.exit(0);
      return;

    } finally {
      try {
        if (fis != null) {
          fis.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // choose the frame to show
    try {

      // The frame gets this object so it can call back into connect and cancel.
      frameServer = new FrameReportServer(this, MainReportServer.getReportServerVersion());
      serverUI = new ProxyReportServerUI(frameServer);
      frameServer.setVisible(true);
      ExceptionHandler.setParentFrame(frameServer);
      splashScreen.hide();

    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      System.exit(0);
    }

    // connect returns once the thread has started; connection failures surface through messages
    // rather than exceptions here.
    try {
      connect();
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
  }
  // ================================================================================
  public void connectFinished(boolean connected) {
    // Runs on the ThreadConnect thread, not on the Swing event thread.
    if (connected) {
      serverUI.showState(6);
      try {
        // The title is only set when the manager reports state 2.
        if (serverManager != null
            && serverManager.getServerState() == 2) {
          // Defaults to "localhost"; a blank value after trimming falls back to this machine's
          // host name.
          String host = props.getProperty("NSReportServerHost", "localhost").trim();
          if (host == null || host.length() == 0) {
            host = InetAddress.getLocalHost().getHostName();
          }
          // A non-numeric port is reported and the title keeps 2004.
          int portNumber = 2004;
          try {

            portNumber = Integer.parseInt(props.getProperty("NSReportServerRMIPort", "2004"));
          } catch (NumberFormatException ex) {
            ExceptionHandler.handle(ex);
          }

          serverUI.setTitle(host, portNumber, serverManager.getDBSID(), serverManager.getDBUser());
        }
      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }
    } else {
      serverUI.addMessage("Report Server does not respond. Check for errors.");
      serverUI.showState(5);
    }
  }

  // ================================================================================
  public void connect() {
    // Read property file

    try (FileInputStream fis = new FileInputStream(getPropertyFileName())) {
      // Cleared before loading so keys deleted from the file since the last read do not linger.
      props.clear();
      props.load(fis);

      // A missing Delay gives 0, meaning one attempt; a non-numeric value lands in the catch,
      // which aborts this connect.
      delaySeconds = Integer.parseInt(props.getProperty("Delay", "0"));
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      cancelled = true;
      serverUI.showState(5);
      return;
    }

    strLookup = getLookupReportServer(props);

    // Must be false before the thread starts, or its first retry pause would end at once.
    cancelled = false;
    serverUI.showState(4); //and run connect thread
    ThreadConnect thread = new ThreadConnect();
    thread.start();
  }

  // ================================================================================
  public void cancel() {
    // Only checked during retry pauses; a lookup already in progress is not interrupted.
    cancelled = true;
  }

  // ================================================================================
  class ThreadConnect extends Thread {

    int maxAttempts = 1;
    boolean connected = false;

    public ThreadConnect() {

      // For example, Delay 35 gives 35 / 10 + 1 = 4 attempts, and Delay 0 gives 1.
      if (delaySeconds == 0)
        maxAttempts = 1;
      else
        maxAttempts = delaySeconds / secsToWait + 1;

      System.out.println("attempts to connect to server " + maxAttempts + " delaySeconds=" + delaySeconds);
    }

    // ================================================================================
    @Override
    public void run() {

      // Deadline is now plus delaySeconds; from the second attempt on, the loop stops once it is
      // passed, even if attempts remain.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.SECOND, delaySeconds);
      Date timeEnd = cal.getTime();

      System.out.println("");
      int attempt = 0;
      while (!connected && attempt < maxAttempts) {
        connected = false;

        Date timeNow = new Date();
        // attempt > 0 guarantees at least one attempt even when the deadline is already past.
        if (timeNow.after(timeEnd) && attempt > 0) {
          break;
        }

        attempt++;

        try { //Establish connection to Application Server
          // Returns the cached manager when one exists, so a retry after an earlier lookup does
          // not look up again.
          getReportServerManager();

          frameServer.showServerState();
          // Only set after showServerState succeeds, so a failure there also leads to a retry.
          connected = true;

        } catch (NamingException ne) {
          // Lookup failures are only printed so the loop can retry quietly; other exceptions are
          // also shown through the handler.
          ne.printStackTrace();
        } catch (RemoteException re) {
          re.printStackTrace();
        } catch (MalformedURLException murle) {
          murle.printStackTrace();
        } catch (NotBoundException nbe) {
          nbe.printStackTrace();
        } catch (Exception ex) {
          ex.printStackTrace();
          ExceptionHandler.handle(ex);
        }
        // No pause follows the final attempt.
        if (!connected && attempt < maxAttempts) {
          try {
            serverUI.addMessage("Report Server does not(yet) respond, Automatic Retry");
            // 20 steps of 500 ms make a pause of about 10 seconds; cancelled is checked around
            // each sleep, so a cancel is seen within half a second.
            for (int s = 0; s < 2 * secsToWait; s++) {
              if (cancelled) {
                serverUI.addMessage("Retry cancelled");
                serverUI.showState(5);
                return;
              }
              sleep(500);

              if (cancelled) {
                serverUI.addMessage("Retry cancelled");
                serverUI.showState(5);
                return;
              }

            }
          } catch (Exception ex) {
            // An interrupted sleep ends the pause early and the loop moves to the next attempt.
            ex.printStackTrace();
          }

        }
      }
      // Reached on success or when attempts or time run out; a cancel returns earlier and skips
      // this.
      connectFinished(connected);

    }

  }

  // ================================================================================
  private static void initializeReportServerManager() throws NotBoundException, MalformedURLException,
      RemoteException, NamingException {

      // Without a JNDI factory property the RMI URL in strLookup is used.
      if (System.getProperty("java.naming.factory.initial") == null) {
        // ...no JNDI factory configured - look up via the RMI registry
        System.out.println("attempt to connect to " + strLookup);
        serverManager = (IReportServerMgr) Naming.lookup(strLookup);

      } else {

        // ...JNDI factory configured - look up the report server via JNDI
        System.out.println("attempt to find ReportServer via JNDI");
		Hashtable env = null;
		// A null environment makes InitialContext take its settings from system properties and
		// resource files.
		InitialContext ctx = new InitialContext(env);
		Object remobj = ctx.lookup("ReportServer");
		serverManager = (IReportServerMgr) PortableRemoteObject.narrow(remobj, IReportServer.class);

      }

      System.out.println("serverManager=" + serverManager);
      // Requires frameServer, so this can only run after the constructor has created the frame.
      frameServer.setServerManager(serverManager);

      // Millisecond timestamp used as the callback object's identifier.
      String callBackObjectReportServerIdentifier = "" + System.currentTimeMillis();

      // A new callback thread is started for each successful initialization; initialization only
      // happens while no manager is cached.
      callbackThreadReportServer = new CallbackThread(callBackObjectReportServerIdentifier, frameServer);
      callbackThreadReportServer.start();

  }

  // ================================================================================
  public static void setReportServerManager(IReportServerMgr aReportServerManager) {
    serverManager = aReportServerManager;
    // Also requires the frame to exist.
    frameServer.setServerManager(serverManager);
  }

  // ================================================================================
  public static IReportServerMgr getReportServerManager()
      throws RemoteException, NamingException, NotBoundException, MalformedURLException {
    // Lookup exceptions propagate, leaving serverManager null so the next call tries again.
    if (serverManager == null)
      initializeReportServerManager();

    return serverManager;
  }

  // ================================================================================
  // Initialize the UI
  private void initUI() throws Exception {
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
  }

  // ================================================================================
  private void initWorkingFolders(String installFolder) throws Exception {
    // Defaults are loaded first, then replaced by settings under the install folder if one was
    // given.
    folders.initFolderSettings();

    if (installFolder != null) {
      // replace all default settings with user settings
      folders.initFolderSettings(installFolder);
    }
  }

  // ================================================================================
  private String getPropertyFileName() {
    // The folder string is joined with the file name with no separator added.
    return folders.getConfigFolder() + propertyFileName;
  }

  // ================================================================================
  private void showHelpUsage() {
    if (res == null)
      res = ResourceBundle.getBundle("FrameReportServer_Res");

    // The help text is built from the bundle's msgHelp0 to msgHelp4 entries.
    String usage = res.getString("msgHelp0") +
        ": java obvatia.reportserver.Main <" + res.getString("msgHelp1") + ">\n" +
        "-i or -Install." +
        res.getString("msgHelp2") + " -I /k:/abss/reportserver/lib -install " + res.getString("msgHelp3") +
        "\n-h or -Help -" + res.getString("msgHelp4");

    System.out.println(usage);
    JOptionPane.showMessageDialog(null, usage);
    // Help is shown on the console and in a dialog, then the process ends.
    System.exit(0);
  }

  // ================================================================================
  public static MainUI getInstance() {
    return thisObj;
  }

  // ====================================================================================
  public String getLookupReportServer(Properties props) {

    String host = ((props.getProperty("NSReportServerHost") == null) ? "localhost"
        : props.getProperty("NSReportServerHost"));

    String strLookup = "rmi://" + host +
        ":" + props.getProperty("NSReportServerRMIPort", "2004") +
        "/ReportServerManager";

    props = null;
    return strLookup;
  }

  // ====================================================================================
  public String getReportServerName() throws Exception {
    String host = null;
    Properties props = null;

    // Reads the file anew, independent of the props field, and returns "host:port", for example
    // "localhost:2004"; read errors propagate to the caller.
    try (FileInputStream fis = new FileInputStream(getPropertyFileName())) {

      props = new Properties();
      props.load(fis);

      host = ((props.getProperty("NSReportServerHost") == null) ? "localhost"
          : props.getProperty("NSReportServerHost"));

      host += ":" + props.getProperty("NSReportServerRMIPort", "2004");

    } finally {
      props = null;
    }

    return host;
  }
  // ================================================================================

  public static void main(String[] args) {
    // Set before any other code runs so Arrays.sort on objects uses the older merge sort.
    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    new MainUI(args);
  }

}
