/*
 * Starts the server GUI: it parses the command line, resolves working folders, loads the server
 * properties file, shows a splash screen and then the main FrameServer window, and starts a
 * background thread that connects to the server. The server manager is obtained lazily from the
 * naming-service host and port in the properties, as a dynamic proxy whose calls come back to this
 * object's invoke and go on to the remote bridge. Several static fields are shared with other
 * classes through static methods, so the constructor must run first: it sets thisObj, props and
 * frameServer. The connect thread retries with a fixed wait and reports through connectFinished,
 * and cancel can stop it while it waits.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionEnum;
import obvatia.callback.ICallbackManager;
import obvatia.callback.server.CallbackThreadFrameServer;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.IRemoteBridgeClientInvoker;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.proxy.ProxyServerUI;
import obvatia.proxy.RemoteBridgeProxy;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.util.ABSFolders;
import obvatia.util.ABSProperties;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ServerPropertiesImpl;
import obvatia.util.StartScreen;

import java.awt.Cursor;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.naming.NamingException;
import javax.swing.JOptionPane;

public class MainUI implements IRemoteBridgeClientInvoker
{
  ABSResourceBundle res ;

    /**
     * Appended to the config folder from ABSFolders to give the properties file path.
     */
    private static final String propertyFileName = "absserver.properties";
    /**
     * Seconds to wait between connection attempts; it also divides the Delay setting into an
     * attempt count.
     */
    private static final int secsToWait = 10;
    ABSFolders folders = new ABSFolders();



    static IServerMgr serverManager = null;

    static IRemoteBridge remoteBridge;
    
    static CallbackThreadFrameServer callbackThreadFrameServer = null;

    ProxyServerUI serverUI;
    static MainUI thisObj;

    /**
     * Starts true so nothing counts as running until connect clears it; cancel sets it back.
     */
    volatile boolean cancelled = true;
    /**
     * Volatile so cancel, called from another thread, sees the latest thread and can flag it.
     */
    private volatile ThreadConnect connectThread;
    int delaySeconds;
    static FrameServer frameServer    = null;
    static ABSProperties props         = null;

    /*
     * Reads the command line and the configuration file, shows the main frame
     * and starts connecting to the server.
     */
    public MainUI( String[] args )
    {
    	// Set first because the proxies built by getServerMgrProxy and getCallbackManagerProxy use
    	// this instance as their invoker.
    	thisObj = this;
    	String installFolder = null;
    	StartScreen splashScreen = null;
        try {
        	ServerPropertiesImpl.getInstance();
            if (args != null) {
                for (int arg = 0; arg < args.length; arg++) {
                    // The option match ignores case and its value is the next argument, which is
                    // consumed; an option with no value after it shows the usage text and exits,
                    // and if the option repeats the last value wins.
                    if (args[arg].equalsIgnoreCase("-Install") ||
                            args[arg].equalsIgnoreCase("/Install") ||
                            args[arg].equalsIgnoreCase("-I") ||
                            args[arg].equalsIgnoreCase("/I")) {

                        if (args.length > arg+1) {
                            installFolder = args[++arg];
                        }
                        else
                            showHelpUsage();
                    }
                }
            }
            initWorkingFolders( installFolder );

            // Activate exception handler server
            ExceptionHandlerServer.setLogFileName(folders.getLogFolder(), "ServerGUIErrorLog");
            // set UI state
            ServerMgr.initUI(true);

            // Show splash screen
            splashScreen = new StartScreen();
            splashScreen.setVisible(true);
            splashScreen.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            ExceptionHandlerServer.setMainFrameServer(splashScreen);
            props = new ABSProperties();
            props.load(getPropertyFileName());
        }
      catch (Exception ex )
      {
          // Any failure before the main window exists is reported on the splash screen's dialog
          // and ends the process.
          ExceptionHandlerServer.handleWithDialog(splashScreen, ex, "Cannot start Server GUI");
          System.exit(0);
      }
      try
      {
          frameServer = new FrameServer(this, null);
          serverUI = new ProxyServerUI(frameServer);
          // Database SID, user, password and server name come straight from the properties file
          // loaded above.
          frameServer.setSIDUserNamePassword(props.getProperty("DBSID"), props.getProperty("DBUser"), props.getProperty("DBPassword"), props.getProperty("DBServerName"));
          frameServer.setVisible(true);
          // From now on exception handler starts using MainFrameServer as pattern
          ExceptionHandlerServer.setMainFrameServer(frameServer);
          ExceptionHandlerBase.setWorkingMode(1);
          // Hide splashScreen
          splashScreen.setVisible(false);
      }
      catch (Exception ex )
      {
          ExceptionHandlerServer.handleWithDialog(splashScreen, ex, "Cannot start Server GUI");
          System.exit(0);
      }
      try
      {
          // The connection itself runs in a background thread, so a failure here only concerns
          // starting it and is just logged.
          connect();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
    }

    /*
     * If server is fine - show NS and DB connection in the title, otherwise show disconnected state
     */
    public void connectFinished( boolean bool )
    {
        // if Server successfully started
    	if ( bool )
        {
           	// Title details are shown only when a manager exists and reports state 2; errors while
           	// reading them are logged and leave the shown state as it is.
           	serverUI.showState(6);
           	// if serverManager variable retrieved
           	try
           	{
           		if (serverManager != null)
           			if (serverManager.getServerState() == 2)
           			{
           				int portNumber = 1099; //default.
           				try
           				{
           					// A missing NSPort yields the default; a non-numeric one is logged and
           					// the title still uses 1099.
           					portNumber = Integer.parseInt(props.getProperty("NSPort", "1099"));
           				}
           				catch (NumberFormatException ex)
           				{
           					//hier nichts: Eintrag fehlt evtl
           					ExceptionHandlerServer.handleWithLogOnly(ex, "");
           				}
           				serverUI.setTitle(
           						props.getProperty("NSHost", "localhost"),
           						portNumber, serverManager.getDBSid(), serverManager.getDBUser());
           			}
           	}
           	catch (Exception ex)
           	{
           		ExceptionHandlerServer.handleWithLogOnly(ex, "");
           	}
        }
        else
        {
            // Server does not respond
            serverUI.addMessage("Server does not respond. Check for errors.");
            serverUI.showState( 5 );
        }
    }

    /*
     * Retrieves delaySeconds and starts the connect thread
     */
    public void connect()
    {
        try
        {
            // The file is reread on each connect, so a changed Delay takes effect; Delay defaults
            // to 0, and a non-numeric value or unreadable file cancels and shows state 5 without
            // starting a thread.
            props.clear();
            props.load(getPropertyFileName());
            delaySeconds = Integer.parseInt(props.getProperty("Delay","0"));
        }
        catch (Exception ex)
        {
        	ExceptionHandlerServer.handleWithLogOnly(ex, "");
            cancel();
            serverUI.showState(5);
            return;
        
        }
        // Cleared before the thread starts so that a cancel arriving later is not overwritten.
        cancelled = false;
        serverUI.showState( 4 );

        connectThread = new ThreadConnect();
        connectThread.start();

    }

    public void cancel()
    {
        cancelled = true;
        ThreadConnect current = connectThread;
        if (current != null)
            current.threadCancelled = true;
    }

    /**
     * Tries to reach the server manager until it succeeds, runs out of attempts or passes the end
     * time, then calls connectFinished; a cancel during a wait returns without calling it.
     */
    class ThreadConnect extends Thread
    {
    	int maxAttempts = 1;
        boolean connected = false;
        volatile boolean threadCancelled = false;
        public ThreadConnect()
        {
            // The attempt count follows from Delay: 0 gives one attempt, 25 gives 25/10+1 = 3
            // attempts, and 5 gives 1.
            if (delaySeconds == 0)
                maxAttempts = 1;
            else
                maxAttempts = delaySeconds/secsToWait + 1;
        }
        public void run()
        {
            Calendar cal = Calendar.getInstance();
            // Attempts stop once this end time, now plus Delay seconds, has passed, except that
            // the first attempt always runs.
            cal.add(Calendar.SECOND, delaySeconds);
            Date timeEnd = cal.getTime();
            int attempt = 0;
            out: while (!connected && attempt < maxAttempts)
            {
                connected = false;
                Date timeNow = new Date();
                if (timeNow.after(timeEnd) && attempt > 0) 
                	break out;
                attempt++;
                try
                {
                	// Only the calls' success matters: a manager obtained and the frame's state
                	// refreshed without an exception counts as connected.
                	MainUI.getServerManager();
                    frameServer.showServerState();
                    connected = true;
                }
                catch (Exception ex)
                {
                	ExceptionHandlerServer.handleWithLogOnly(ex, "");
                }
                if (!connected && attempt < maxAttempts)
                {
                    try
                    {
                        serverUI.addMessage("Server does not(yet) respond, Automatic Retry");
                        int seconds = secsToWait;
                        // The 10-second wait is split into 20 sleeps of 500 ms so a cancel is
                        // noticed within about half a second.
                        for (int s = 0; s < 2*seconds; s++)
                        {
                            if (threadCancelled)
                            {
                                serverUI.addMessage("Retry cancelled");
                                serverUI.showState( 5 );
                                return;
                            }
                            sleep(500);
                            // user may cancel login later so check once more!
                            if (threadCancelled)
                            {
                                serverUI.addMessage("Retry cancelled");
                                serverUI.showState( 5 );
                                return;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // An interrupted sleep is only printed, and the loop goes on to the next
                        // attempt.
                        ex.printStackTrace();
                    }
                }
            }
            // done
            connectFinished(connected);
            return;
        }

    }





     /**
      * Reads the default folder settings first; an install folder from the command line then
      * updates them.
      */
     private void initWorkingFolders( String installFolder ) throws Exception
    {
        // Retreive working folders
        folders.initFolderSettings();
        // if install mode - update working folders
        if (installFolder != null)
            folders.initFolderSettings(installFolder);
    }

     private String getPropertyFileName()
    {
        return folders.getConfigFolder() + propertyFileName;
    }

    private void showHelpUsage()
    {
    	  if (res == null) res = ABSResourceBundle.getBundle("FrameServer_Res");
        // The usage text names the class from VersionEnum.SERVER_IMPL, and the process exits once
        // the message dialog is closed.
        String usage = res.getString("msgHelp0")+": java " + VersionEnum.SERVER_IMPL.getClassToInstantiate()+ " <"+res.getString("msgHelp1")+">\n-i or -Install."+res.getString("msgHelp2")+" -I /k:/sever/lib -install "+res.getString("msgHelp3")+"\n-h or -Help -"+res.getString("msgHelp4");
        // Show error dialog
        JOptionPane.showMessageDialog(null, usage);
        System.exit(0);
    }

    /**
     * Synchronized so concurrent first calls build the manager once; later calls return the cached
     * one. A failure before the proxy is assigned leaves the field null, so the next call tries
     * again.
     */
    public static synchronized IServerMgr getServerManager() throws RemoteException, NamingException
    {
        if (serverManager == null)
            initializeServerManager();
        return serverManager;
    }


    /**
     * frameServer must already exist, since the new manager is passed on to it straight away.
     */
    public static void setServerManager(IServerMgr aServerManager)
    {
        serverManager = aServerManager;
        frameServer.setServerManager(serverManager);
    }

    private static void initializeServerManager() throws RemoteException,
            NamingException
    {
        // NSPort defaults to 1099, and a non-numeric value throws NumberFormatException out of
        // this method.
        remoteBridge = ProxyAppServerCommon
                .retreiveRemoteBridgeServerMgr( true
                                              , props.getProperty("NSHost")
                                              , Integer.parseInt(props.getProperty("NSPort", "1099")));
        // create the local proxy for IServerMgr
        serverManager = getServerMgrProxy();
        frameServer.setServerManager(serverManager);
        // set the Callback thread.
        String callBackObjectServerIdentifier = "" + System.currentTimeMillis();
            callbackThreadFrameServer = new CallbackThreadFrameServer( callBackObjectServerIdentifier,frameServer);
            callbackThreadFrameServer.start();
            frameServer.setCallbackThreadFrameServer(callbackThreadFrameServer);
    }
    
    public String getLookupServer (Properties props)
    {
	  String host = "localhost";
	  if(props.getProperty("NSHost") != null) host = props.getProperty("NSHost");
	  String strLookup = "rmi://"+host+":"+props.getProperty("NSPort", "1099")+"/ServerManager";
	  props = null;
	  return strLookup;
    }

    /**
     * Reads the properties file again rather than the shared props and returns host and port, for
     * example localhost:1099 when neither is set; load errors propagate to the caller.
     */
    public String getServerName() throws Exception
    {
        ABSProperties props2 = null;
        String host    = null;
        try
        {
	    props2 = new ABSProperties();
	    props2.load(getPropertyFileName());
	    host    = "localhost";
	    if (props2.getProperty("NSHost") != null )
		host = props2.getProperty("NSHost");
	    host += ":" + props2.getProperty("NSPort", "1099");
	    
	    props2=null;
	    return host;
        }
        finally
        {
	    props2=null;
        }
    }
    public static void main(String[] args)
    {
    	// Set before anything else so that Arrays.sort and Collections.sort on objects use the
    	// legacy merge sort instead of TimSort.
    	System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        new MainUI(args);
    }

	/**
	 * Reached through RemoteBridgeProxy, which holds this instance as its invoker; the stack trace
	 * is printed and the original throwable is rethrown unchanged.
	 */
	public RemoteInvocationResult invoke(RemoteInvocation remoteInvocation)
			throws Exception {
		try {
			return remoteBridge.invoke(remoteInvocation);
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	/**
	 * Each call builds a new proxy whose IServerMgr calls are handled by a RemoteBridgeProxy
	 * holding thisObj, so thisObj must be set first.
	 */
	public static  IServerMgr getServerMgrProxy() throws RemoteException {
		System.out.println("Creating proxy for : " + IServerMgr.class.getSimpleName());
		return (IServerMgr) Proxy.newProxyInstance(IServerMgr.class
				.getClassLoader(), new Class[] { IServerMgr.class },
				new RemoteBridgeProxy(IServerMgr.class,thisObj ));
	}

	/**
	 * Same pattern as getServerMgrProxy, for ICallbackManager.
	 */
	public static  ICallbackManager getCallbackManagerProxy()
			throws RemoteException {
		System.out.println("Creating proxy for : " + ICallbackManager.class.getSimpleName());
		return (ICallbackManager) Proxy.newProxyInstance(ICallbackManager.class
				.getClassLoader(), new Class[] { ICallbackManager.class },
				new RemoteBridgeProxy(ICallbackManager.class,thisObj ));
	}

}
