/*
 * A Swing window for watching and controlling a server: a status bar, a tabbed area with a users
 * table, a log view and, when ABSUtil.newSchedulingMechanism is set, a processes page, plus one
 * button whose role follows the state. In local mode an IServerMgr is passed in and queried
 * directly; in remote mode a MainUI console drives connect and cancel, and state arrives as
 * ICallbackObjectServerElements snapshots that processCallbackObjectsServerElements compares with
 * the last one it kept. Both constructors end in init, which stores the frame in a static for
 * getInstance, builds the layout and centers the window. Numeric state codes are shared across the
 * class: 0 started, 2 stopped, 4 connecting, 5 not connected, and 6 is recorded with no display
 * change. Closing the window runs through confirmation dialogs and can stop the server before
 * exiting the JVM.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.callback.server.CallbackObjectServerElements;
import obvatia.callback.server.CallbackThreadFrameServer;
import obvatia.callback.server.ICallbackObjectServerElements;
import obvatia.callback.server.PlantProcessSrv;
import obvatia.callback.server.User;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.proxy.IServerUI;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

/**
 * Implements the IServerUI callbacks by forwarding each one to the status bar, the users page, the
 * log page or the processes page.
 */
public class FrameServer extends JFrame implements IServerUI {

    /**
     * Not final; APP_NAME_EE is built from it once at class load, so a later change to APP_NAME
     * would not reach the enterprise title.
     */
    private static String APP_NAME = "ABSSolute";
    private static String APP_NAME_EE = APP_NAME + " "+ "Enterprise Edition";
    /**
     * The last remote snapshot applied. Only gui state, host, SID, user and the enable-buttons
     * flag are copied into it, and only the enable flag is read back for comparison.
     */
    private ICallbackObjectServerElements currentServerState = new CallbackObjectServerElements();
    /**
     * Declared before the page fields at the end of the class, so field initializers (which run in
     * textual order) have it ready when those pages read their labels.
     */
    transient ABSResourceBundle res = ABSResourceBundle
            .getBundle("FrameServer_Res");
    /**
     * English defaults that jbInit overwrites with localized text.
     */
    String[] buttonTitles = { "Start", "Closing", "Stop", "Initializing" };
    /**
     * jbInit refills this so that index 0 holds the stopped text and index 2 the started text,
     * which are the indexes showStateStop and showStateStart read; the initial literals are in
     * another order.
     */
    String[] statusBarTitles = { "Started", "Closing", "Stopped",
            "Initializing" };
    /**
     * Set only by the remote constructor; btnAction_actionServer calls connect or cancel on it
     * while no server manager is set.
     */
    private transient MainUI consoleManager;

    private static final String SP = " ";// space for construction messages
    private String serverVersion;	
	private boolean cancelled = false;
	/**
	 * Starting at 5 means that in remote mode the first button press, with no manager yet, calls
	 * connect.
	 */
	private int guiState = 5; // not connected
	/**
	 * Refreshed from the server before each button action and in showServerState; the error text
	 * in btnAction_actionServer picks stop or start wording from it.
	 */
	private boolean isStarted = false;

    /**
     * These four are filled by setSIDUserNamePassword and handed to DlgAdminTool from the users
     * page; they stay null until that call.
     */
    private String dbSID; // used for admin tool...
    private String dbUser;
    private String dbPassword;
    private String dbServerName;
    private String dbHostName;
    private JPanel contentPane;
    private ABSServerStatusBar statusBar;
	
    /**
     * Local mode. isRemoteServer is static, so the last frame built decides what isRemoteServer()
     * reports. If the enterprise check throws, the frame falls back to the standard edition name.
     */
    public FrameServer(IServerMgr serverManager, String serverVersion) {
    	isRemoteServer = false;
		
        this.serverManager = serverManager;
        enterpriseMode = false;
        
        try {
		 enterpriseMode = serverManager.isEnterpriseModuleEnabled();
			
		} catch (Exception e) {
			e.printStackTrace();
			enterpriseMode = false;
		}
        
        // The page fields declared at the end of the class are already built here, because
        // instance initializers run before the constructor body. The pages get the manager before
        // init so jbInit can show the server state.
        userPage.setServerManager(this.serverManager);
        processesPage.setServerManager(this.serverManager);
		init( serverVersion );

    }

    /**
     * Remote mode. The pages start with no manager, so the users page buttons return at once until
     * setServerManager runs, and enterpriseMode stays false until a snapshot sets it.
     */
    public FrameServer(MainUI consoleManager, String serverVersion) {
    	isRemoteServer = true;
        this.consoleManager = consoleManager;
        userPage.setServerManager(null);
        processesPage.setServerManager(null);
		init( serverVersion );		
	}

	/**
	 * The static instance is set first so getInstance works during jbInit. The window event mask
	 * makes processWindowEvent see the closing event. pack must come before centerFrame, which
	 * reads the packed size. Any failure is only printed, leaving a partly built frame.
	 */
	private void init( String serverVersion ) {
		frameServer = this;
		this.serverVersion = serverVersion;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
			pack();
			centerFrame();
			repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * On the users page this enables only the Refresh button; Disconnect follows the table
     * selection.
     */
    @Override
    public void enableButtons(boolean enable) {
        userPage.enableButtons(enable);
        processesPage.enableButtons(enable);
    }

    /**
     * Used in remote mode once a connection exists. It only passes the manager on to the pages and
     * does not call showServerState again.
     */
    public void setServerManager(IServerMgr serverManager) {
        this.serverManager = serverManager;
        userPage.setServerManager(this.serverManager);
        processesPage.setServerManager(this.serverManager);
    }

    public IServerMgr getServerManager() {
        return this.serverManager;
    }

    public void setCallbackThreadFrameServer(
            CallbackThreadFrameServer mainCallbackThreadFrameServer) {
        processesPage
                .setCallbackThreadFrameServer(mainCallbackThreadFrameServer);
    }

	/**
	 * States 0 and 2 do not store themselves in showState, so this method and
	 * processCallbackObjectsServerElements are where those codes get recorded.
	 */
	public void setGuiState( int guiState ) {
		this.guiState = guiState;
		showState( this.guiState );
    }

    /**
     * Returns the frame most recently passed through init, or null after closeConsoleAndServer
     * cleared it.
     */
    public static FrameServer getInstance() {
        return frameServer;
    }

    @Override
    public void setSIDUserNamePassword(String dbSID, String dbUser,
            String dbPassword, String dbServerName) {
        this.dbSID = dbSID;
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
        this.dbServerName = dbServerName;
    }

    /**
     * Codes 0 and 2 only change the display, 4 and 5 store the code and change the display, 6 only
     * stores it, and any other code is ignored.
     */
    @Override
    public void showState(int state) {
        switch (state) {
        case 0:
            this.showStartedState();
            break;
        case 2:
            this.showStoppedState();
            break;
        case 4:
            this.guiState = state;
            this.showStateConnecting();
            break;
        case 5:
            this.guiState = state;
            this.showStateNotConnected();
            break;
        case 6:
            this.guiState = state;
            break;
        default:
            break;
        }
    }

    /**
     * @see obvatia.proxy.IServerUI#beginWaitCursor()
     */
    @Override
    public void beginWaitCursor() {
        try {

            // The cursor change is handed to the event dispatch thread through the ABSUtil helper;
            // interruption or a failure inside the run is only printed.
            ABSUtil.executeOnEventDispatchThread(new Runnable() {

                @Override
                public void run() {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                }
            });

        } catch (InterruptedException | InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * @see obvatia.proxy.IServerUI#endWaitCursor()
     */
    @Override
    public void endWaitCursor() {
        try {
            // Same hand-off as beginWaitCursor, restoring the default cursor.
            ABSUtil.executeOnEventDispatchThread(new Runnable() {

                @Override
                public void run() {
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            });
        } catch (InterruptedException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }


	@Override
	public void setConnectionsSingleOpened( long openedConnections ) {
		// The status bar keeps the count and redraws its label from the count and the current
		// maximum.
		statusBar.setConnectionsSingleOpened( openedConnections );
    }

	@Override
	public void setConnectionsFullOpened( long openedConnections ) {
		statusBar.setConnectionsFullOpened( openedConnections );
    }	

	@Override
	public void setMaxConnectionsSingle( long maxConnections ) {
		statusBar.setMaxConnectionsSingle( maxConnections );
    }

	@Override
	public void setMaxConnectionsFull( long maxConnections ) {
		statusBar.setMaxConnectionsFull( maxConnections );
    }	

	@Override
	public void addUser( String userName, long sessionID, boolean isSingleTask, String stationName ) {
        // Forwarded to the users table model, which appends a row and fires a full table refresh.
        userPage.addUser(userName, sessionID, isSingleTask, stationName);
    }

	@Override
	public void updateUser( long sessionID, String stationName ) {
        userPage.updateUser(sessionID, stationName);
    }

	@Override
	public void removeUser( long sessionID ) {
        userPage.removeUser(sessionID);
    }

	@Override
	public void addPlantProcess( long executionId, String plant, String plantProcessDescription, Timestamp startTimestamp, Timestamp endTimestamp, int status ) {
        // Forwarded unchanged to the processes page.
        processesPage.addPlantProcess(executionId, plant, plantProcessDescription, startTimestamp, endTimestamp, status );
    }

	@Override
	public void updatePlantProcess( long executionId, Timestamp endTimestamp, int status ) {
        processesPage.updatePlantProcess(executionId, endTimestamp, status);
    }

	@Override
	public void removePlantProcess( long executionId ) {
        processesPage.removePlantProcess(executionId);
    }

    /**
     * Queued with invokeLater, so callers on any thread return at once. The date label is
     * refreshed with every message, which asks the server for its date each time.
     */
    @Override
    public void addMessage(final String msg) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                viewLogPage.addMessage(msg);
                statusBar.setDateFormatted();
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Applies one remote snapshot in a fixed order: version and counters, the state change, the
     * title, button enabling, clearing the lists on stop or disconnect, then the added, updated or
     * removed deltas for users, logs and processes, and finally remembering the new state.
     * Example: the last snapshot had state 0 and enable true, the new one has state 2 and enable
     * false; the stopped display is shown, buttons are disabled, all users and processes are
     * removed, and any users added in this snapshot then reappear.
     */
    public void processCallbackObjectsServerElements(
            ICallbackObjectServerElements newServerState) {

        setServerVersion(newServerState.getServerVersion());
        setConnectionsSingleOpened(newServerState.getConnectionsSingleOpened());
        setConnectionsFullOpened(newServerState.getConnectionsFullOpened());
        setMaxConnectionsSingle(newServerState.getMaxConnectionsSingle());
        setMaxConnectionsFull(newServerState.getMaxConnectionsFull());
        // Set before setTitle below, so the title picks up the new edition name.
        enterpriseMode = newServerState.isEnterpriseMode(); 
        
        // Compared against this.guiState rather than the remembered snapshot, so a state set
        // through setGuiState also counts as current.
        int currentState = this.guiState;
        boolean currentEnabledButtons = currentServerState.getEnableButtons();

        if (newServerState.getGuiState() != currentState) {
            this.guiState = newServerState.getGuiState();
            showState(newServerState.getGuiState());
        }

        setTitle(newServerState.getHostName(), newServerState.getPortNumber(),
                newServerState.getDbSID(), newServerState.getUser());

        // Only a change of the flag triggers this, and the value passed depends on the state, not
        // the flag. Example: the flag turns true while the state is 2, so the buttons are
        // disabled.
        if (newServerState.getEnableButtons() != currentEnabledButtons) {
            boolean isStarted = (newServerState.getGuiState() == 0);
            enableButtons(isStarted);
        }

        // stopped or not connected
        if (newServerState.getGuiState() == 2
                || newServerState.getGuiState() == 5) {
            ArrayList currentUsers = userPage.getUsers();
            if (currentUsers != null) {
                // iterate over a copy, removeUser modifies the underlying list
                for (Iterator it = new ArrayList(currentUsers).iterator(); it.hasNext();) {
                    UserUI user = (UserUI) it.next();
                    removeUser(user.getSessionID());
                }
            }
            processesPage.removeAllProcesses();
        }

        ArrayList updatedUsers = newServerState.getUsers();
        if (updatedUsers != null) {
            for (Iterator it = updatedUsers.iterator(); it.hasNext();) {
                User user = (User) it.next();
                // The flags are tested in the order added, updated, removed, so an entry with more
                // than one flag gets only the first matching action.
                if (user.isAdded()) {
                    addUser(user.getUserUI().getName(), user.getUserUI()
                            .getSessionID(), user.getUserUI().isSingleTaskUser(),
                            user.getUserUI().getWorkstation());
                } else if (user.isUpdated()) {
                    updateUser(user.getUserUI().getSessionID(), user
                            .getUserUI().getWorkstation());
                } else if (user.isRemoved()) {
                    removeUser(user.getUserUI().getSessionID());
                }
            }
        }
        ArrayList updatedLogEntries = newServerState.getLogs();
        if (updatedLogEntries != null) {
            for (Iterator it = updatedLogEntries.iterator(); it.hasNext();) {
                String logEntry = ((String) it.next());
                // Each entry is queued separately, so lines reach the log in list order.
                addMessage(logEntry);
            }
        }
        ArrayList<PlantProcessSrv> updatedProcesses = newServerState.getProcesses();
        if (updatedProcesses != null) {
            for (Iterator<PlantProcessSrv> it = updatedProcesses.iterator(); it.hasNext();) {
                PlantProcessSrv pps = it.next();
                PlantProcessUI pp = pps.getPlantProcessUI();
                if (pps.isAdded()) {
                    addPlantProcess(pp.getExecutionId(),pp.getPlant(), pp.getPlantProcessDescription(),pp.getStartTimestamp(),pp.getEndTimestamp(),pp.getStatus());
                } else if (pps.isUpdated()) {
                	updatePlantProcess(pp.getExecutionId(), pp.getEndTimestamp(),pp.getStatus());
                } else if (pps.isRemoved()) {
                    removePlantProcess(pp.getExecutionId());
                }
            }
        }

        // Version, counters and lists are not kept; only these fields are carried into the next
        // comparison.
        currentServerState.setGuiState(newServerState.getGuiState());
        currentServerState.setHostName(newServerState.getHostName());
        currentServerState.setDbSID(newServerState.getDbSID());
        currentServerState.setUser(newServerState.getUser());
        currentServerState.setEnableButtons(newServerState.getEnableButtons());

    }

    @Override
    public void updateUI()  {
		statusBar.setDateFormatted();
	}


	/**
	 * With no manager (remote, not connected) the button means cancel in state 4 and connect in
	 * state 5 and does nothing in other states. With a manager it reads the server state: 0 means
	 * stop after confirmation, anything else means start. If a call throws, isStarted still holds
	 * the value read before it. Example: the server is at 0, stopServer throws, isStarted is true,
	 * and the dialog uses the msgStop wording.
	 */
	private void btnAction_actionServer() {
		if( serverManager == null ) {
			if( guiState == 4 ) { // connecting
				consoleManager.cancel( );
			} else if( guiState == 5 ) { // not connected
				consoleManager.connect( );
			}
			return;
		} 
		cancelled = false;
		try {
			isStarted = ( serverManager.getServerState( ) == 0 );
			if( isStarted ){
				if( confirmCloseServer( ) ) {
					serverManager.stopServer( );
				}
			} else {
				serverManager.startServer( );
			} 
			isStarted = ! isStarted;
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithDialog ( this, ex,
					res.getString( "msgError1" ) + SP
					+( isStarted ? res.getString( "msgStop" ) : res.getString( "msgStart" ) ) + SP
					+ res.getString( "msgError2" ) + "!" );
		}

	}

    public void setAutoStart(boolean autoStart) {
		// Only stored here; it starts as true.
		this.autoStart = autoStart;
	}

	public boolean getAutoStart( ) {
		return autoStart;
	}

	@Override
	public void setServerVersion( String serverVersion ) {
		String dbg = 
			ExceptionHandlerBase.isDebugWorkingMode( ) ? " - DEBUG" : "";
		this.serverVersion = serverVersion + dbg;
	}

    /**
     * Builds the title without connection details; failures are only logged.
     */
    private void setTitle() {
        try {
            setTitle(null, -1, null, null);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly( ex, "");
        }
    }

	@Override
	public void setTitle( String hostName, int portNumber, String dbSID, String dbUser ) {
		String appName = enterpriseMode ? APP_NAME_EE :  APP_NAME;
		String title = appName + SP + res.getString( "titleServerVersion" ) + SP +"-" + SP + serverVersion;
		if( hostName != null )
			title = title + ":" + hostName + ":" + portNumber + ":" + dbSID + ":" + dbUser;
		super.setTitle( title );
	}

    public static boolean isRemoteServer() {
        // Static, so it reflects whichever constructor ran last.
        return isRemoteServer;
    }

	/**
	 * Returns true, meaning go ahead, without asking when the server state is not 0. Otherwise it
	 * first asks about running processes, a question skipped when that query fails (the failure is
	 * logged), and a No there ends at once with false. Then it asks about connected users and that
	 * answer decides the result. showConfirmDialog returns 0 for Yes. Example: both questions
	 * appear, Yes to the first and No to the second, giving false.
	 */
	private boolean confirmCloseServer( ) {
		boolean closeServer = true;
		int showState = serverManager.getServerState();
		if (showState == 0) {

			// anyone working ??
			boolean hasInProgressProcesses = false;
			boolean hasErrors = false;
			try {
				hasInProgressProcesses = serverManager.hasInProgressProcesses();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly( ex, res.getString( "msgFailedRetrieveProces" ) );
				hasErrors = true;
			}
			if( hasInProgressProcesses && ! hasErrors ) {
				String appName = enterpriseMode ? APP_NAME_EE :  APP_NAME; 
				closeServer = 0 == JOptionPane.showConfirmDialog(this,
						res.getString( "msgAskCloseServer2" ),
						appName,
						JOptionPane.YES_NO_OPTION);
				if( ! closeServer ) return false;
			}

			// anyone inside ??
			boolean hasConnectedUsers = serverManager.hasConnectedUsers();
			if( hasConnectedUsers ) {
				String appName = enterpriseMode ? APP_NAME_EE :  APP_NAME; 
				closeServer = 0 == JOptionPane.showConfirmDialog(this,
						res.getString( "msgAskCloseServer1" )
						+ "\n"
						+ res.getString( "msgAskCloseServer12" ),
						appName,
						JOptionPane.YES_NO_OPTION );
			}
		}
		return closeServer;
	}

	/**
	 * Returns false to keep the window open. In remote mode with a connection, a started server
	 * brings up a Yes, No or Cancel question with No as the default: Yes runs confirmCloseServer,
	 * No closes only the console, Cancel aborts. Closing that dialog returns -1, matching no case,
	 * so only the console closes. In local mode a declined confirmation aborts. Every path that
	 * gets past these checks has closeConsole true, so System.exit ends the JVM there.
	 */
	private boolean closeConsoleAndServer() {
		
		boolean closeServer = false;
		boolean closeConsole = false;
		
		if (isRemoteServer) {
			closeConsole = true;
			if (!(guiState == 4 ||
				  guiState == 5)) {
				
				// closes also the server ?
				int serverState = -1;
				// The -1 default means a failed query counts as not started, so the console closes
				// without asking about the server.
				try {
					serverState = serverManager.getServerState();
				} catch (Exception e) {
					// server has been probably already  closed 
				}
				
				if (serverState == 0) {
					
					// try to close the server
					Object[] options = { 
						res.getString( "btnYes" ),
						res.getString( "btnNo" ),
						res.getString( "btnCancel" ) 
					};
					String appName = enterpriseMode ? APP_NAME_EE : APP_NAME; 
					switch (JOptionPane.showOptionDialog(this,
							res.getString( "msgAskCloseAlsoServer" ),
							appName,
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, options,
							options[1])) {
						case JOptionPane.YES_OPTION:
							closeServer = confirmCloseServer( );
							break;
						case JOptionPane.NO_OPTION:
							closeServer = false;
							break;
						case JOptionPane.CANCEL_OPTION:
							return false;
					}
				} else {
					closeServer = false;
				}
			}
		} else {
			closeConsole = true;
			closeServer = confirmCloseServer( );
			if( ! closeServer ) return false;
		}


		if (closeServer) {
			serverManager.stopServer();
		}
		// References are dropped and a GC is suggested before System.exit ends the process.
		if (closeConsole) {
			frameServer = null;
			serverManager = null;
			userPage = null;
			viewLogPage = null;
			processesPage = null;
			ABSUtil.tryToRunGc(); 
			System.exit(0);
		}
		return true;
	}

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Every event other than closing passes straight to JFrame.
        if (e.getID() != WindowEvent.WINDOW_CLOSING) {
            super.processWindowEvent(e);
            return;
        }

        boolean keyCheck = true;
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            try {
                // Any exception, including one from a null manager in remote mode, leaves keyCheck
                // at true.
                keyCheck = serverManager.isKeyCheck();
            } catch (Exception ex) {
                keyCheck = true;
            }
            // The general are-you-sure question appears only outside debug mode, in local mode,
            // and while keyCheck is true; any answer other than Yes keeps the window.
            if (!ExceptionHandlerBase.isDebugWorkingMode()) {
                if (!isRemoteServer() && keyCheck) {
                    int op = JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_to_close"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
                    if (op != 0) {
                        return;
                    }
                }
            }
            // Returning without calling super keeps the window when the close was cancelled.
            if (!closeConsoleAndServer()) {
				return;
			}
        }
        super.processWindowEvent(e);

    }

    /**
     * The order matters: the title and localized labels come first, then the layout. statusBar is
     * created here, so the status-bar forwarding methods need this to have run. Buttons start
     * disabled, and showServerState runs only when a manager exists, which is the local case.
     */
    private void jbInit() throws Exception {

        setTitle();

        buttonTitles[0] = res.getString("lblStart");
        buttonTitles[1] = res.getString("lblClosing");
        buttonTitles[2] = res.getString("lblStop");
        buttonTitles[3] = res.getString("lblInitializing");

        // showStateStop reads index 0 and showStateStart reads index 2.
        statusBarTitles[0] = res.getString("lblStopped");
        statusBarTitles[1] = res.getString("lblClosing");
        statusBarTitles[2] = res.getString("lblStarted");
        statusBarTitles[3] = res.getString("lblInitializing");

		Image image = ABSIconProvider.getInstance().getImage(
				"/obvatia/icons/abslogo.png");
		this.setIconImage(image);
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        centerPane.setLayout(new BorderLayout());
        centerPane.add(jTabbedPane1, BorderLayout.CENTER);

        southPane.setLayout(new BorderLayout());
        rightPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

        // The single button's action is chosen at click time from the manager and guiState.
        btnStopStart.addActionListener(new java.awt.event.ActionListener()

        {

            @Override
            public void actionPerformed(ActionEvent e) {
                FrameServer.this.btnAction_actionServer();
            }
        });

        rightPane.add(btnStopStart);
        statusBar = new ABSServerStatusBar();
        southPane.add(statusBar, BorderLayout.CENTER);
        southPane.add(rightPane, BorderLayout.EAST);
        jTabbedPane1.addTab(userPage.getPageName(), userPage);
        jTabbedPane1.addTab(viewLogPage.getPageName(), viewLogPage);
        // Without this flag the processes tab is not shown, yet processesPage still receives every
        // update.
        if( ABSUtil.newSchedulingMechanism )
        	jTabbedPane1.addTab(processesPage.getPageName(), processesPage);

        contentPane.add(centerPane, BorderLayout.CENTER);
        contentPane.add(southPane, BorderLayout.SOUTH);
        this.enableButtons(false);

		if( serverManager != null ) {
			showServerState( );
		}
    }

	/**
	 * Does nothing without a manager. In remote mode it reads the server state twice, shows it,
	 * and enables buttons only when that state is 0. In local mode it only marks the server as
	 * started and leaves the display to later calls.
	 */
	public void showServerState( ) {
		if( serverManager == null ) return;
		
		if( isRemoteServer ) {
			isStarted = ( serverManager.getServerState( ) == 0 );
			showState( serverManager.getServerState( ) );
			enableButtons( isStarted );
		} else { // local console
			isStarted = true;
		}
	}

    /**
     * The button text here is a literal, while the status text comes from statusBarTitles[2].
     */
    public void showStartedState() {
        statusBar.showStateStart();
        btnStopStart.setText("Stop");
    }

	public void showStoppedState() {
		if( serverManager != null ) {
 		}
        statusBar.showStateStop();
        // The button text is localized, and the status text comes from statusBarTitles[0].
        btnStopStart.setText(res.getString("btnStart"));
	}

    public void showStateConnecting() {
        // Yellow label and a Cancel button, which btnAction_actionServer treats as cancel while
        // guiState is 4.
        statusBar.showStateConnecting();
        btnStopStart.setText("Cancel");
    }

    public void showStateNotConnected() {
        statusBar.showStateNotConnected();
        btnStopStart.setText("Connect");
    }

    public void  refreshFrameAfterAppServerCreation(){

    }

    /**
     * Each dimension is clamped to the screen, then the frame is centered. Example: a 1920x1080
     * screen and an 800x600 frame give location (560, 240).
     */
    private void centerFrame() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		this.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
	}

    // ================= inner classes ======================

    class ABSServerStatusBar extends JPanel {
        /**
         * Opaque (set in jbInit) so its background colour shows the state: yellow connecting, gray
         * stopped or not connected, green started.
         */
        JLabel lblStarted = new JLabel("", SwingConstants.CENTER);
        JLabel connectionsSingleOpened = new JLabel();
        JLabel connectionsFullOpened = new JLabel();
        JLabel date = new JLabel("", SwingConstants.CENTER);
        JLabel absLogo = new JLabel();
        String strStatus = "";
        /**
         * Maxima and open counts are kept apart so either can change alone while the label always
         * shows both. Example: 3 open with a maximum of 10 reads as two spaces, the type, the
         * users label and "3/10".
         */
        long maxConnectionsSingle = 0;
        long maxConnectionsFull = 0;
        /**
         * Overwritten by whichever of the single or full counts was set last; it is not a sum.
         */
        long connectionsOpen = 0;
        long connectionsSingleOpen = 0;
        long connectionsFullOpen = 0;
        
        private static final int HEIGHT = 21;
        private static final String leadingSpace = "  ";

        public ABSServerStatusBar() {
            try {
                jbInit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void showStateConnecting() {
            lblStarted.setBackground(Color.yellow);
            strStatus = "Connecting";
            lblStarted.setText(strStatus);
        }

        public void showStateNotConnected() {
            lblStarted.setBackground(Color.gray);
            strStatus = "Not connected";
            lblStarted.setText(strStatus);
        }

        public void showStateStop() {
            lblStarted.setBackground(Color.gray);
            lblStarted.invalidate();
            strStatus = statusBarTitles[0];
            lblStarted.setText(strStatus);
        }

        public void showStateStart() {

            lblStarted.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
            // Only the started state sets the foreground colour.
            lblStarted.setForeground(Color.WHITE);
            lblStarted.invalidate();
            strStatus = statusBarTitles[2];
            lblStarted.setText(strStatus);
        }

		/**
		 * Stores the count, records it as the latest open count, and redraws the single-task label
		 * with the current maximum.
		 */
		public void setConnectionsSingleOpened( long openedConnections ) {
			connectionsSingleOpen = openedConnections;
			setConnectionsOpen( openedConnections );
            setText(connectionsSingleOpened,
                    getConnectionsMessage(connectionsSingleOpen, maxConnectionsSingle, false));
        }

		/**
		 * Same as the single-task setter, for the full-task label.
		 */
		public void setConnectionsFullOpened( long openedConnections ) {
			connectionsFullOpen = openedConnections;
			setConnectionsOpen( openedConnections );
            setText(connectionsFullOpened,
                    getConnectionsMessage(connectionsFullOpen, maxConnectionsFull, true));
        }

		/**
		 * Only the maximum changes; the label is redrawn with the stored open count.
		 */
		public void setMaxConnectionsSingle( long maxConnectionsSingle ) {
            this.maxConnectionsSingle = maxConnectionsSingle;
            setText(connectionsSingleOpened,
                    getConnectionsMessage(connectionsSingleOpen, maxConnectionsSingle, false));
        }

		public void setMaxConnectionsFull( long maxConnectionsFull ) {
            this.maxConnectionsFull = maxConnectionsFull;
            setText(connectionsFullOpened,
                    getConnectionsMessage(connectionsFullOpen, maxConnectionsFull, true));
        }

		public long getConnectionsSingleOpened() {
            return connectionsSingleOpen;
        }

		public long getConnectionsFullOpened() {
			return connectionsFullOpen;
		}

		public long getMaxConnectionsSingle() {
			return maxConnectionsSingle;
		}

		public long getMaxConnectionsFull() {
			return maxConnectionsFull;
		}

        /**
         * Builds five cells in one GridBag row: state, single-task count, full-task count, date
         * and logo. The counts start as 0/0 and the date is fetched once here.
         */
        public void jbInit() throws Exception {

            setCommonFeatures(lblStarted, 40, strStatus);
            lblStarted.setOpaque(true);

            setCommonFeatures(connectionsSingleOpened, 120,
                    getConnectionsMessage(0, 0, false));
            setCommonFeatures(connectionsFullOpened, 120,
                    getConnectionsMessage(0, 0, true));
            setCommonFeatures(date, 90, getDateFormatted());

            // Style 3 is Font.BOLD combined with Font.ITALIC.
            absLogo.setFont(new java.awt.Font("Dialog", 3, 12));
            absLogo.setForeground(Color.black);
            absLogo.setBorder(BorderFactory.createLoweredBevelBorder());
            absLogo
                    .setIcon(ABSIconProvider
                            .getInstance()
                            .getImageIcon(
                                    "/obvatia/icons/Statusbar.png"));
            absLogo.setPreferredSize(new Dimension(40, HEIGHT));
            absLogo.setHorizontalAlignment(SwingConstants.CENTER);

            this.setLayout(new GridBagLayout());
            // Caps the bar's height at 40 pixels when a layout honours maximum sizes.
            this.setMaximumSize( new Dimension( 800, 40 ) );
            this.add(lblStarted, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 50, 0));
            // The two count cells have weightx 1.0, so they take up extra width; every cell's
            // ipadx of 50 widens its minimum size.
            this.add(connectionsSingleOpened, new GridBagConstraints(1, 0, 1,
                    1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 50, 0));
            this.add(connectionsFullOpened, new GridBagConstraints(2, 0, 1, 1,
                    1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 50, 0));
            this.add(date, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 50, 0));
            // A gridwidth of 0 is GridBagConstraints.REMAINDER, making the logo the last cell in
            // the row.
            this.add(absLogo, new GridBagConstraints(4, 0, 0, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 50, 0));
        }

        private void setCommonFeatures(JLabel label, int width, String msg) {

            // The background follows the current look and feel's scroll bar track colour.
            Color gridColor = UIManager.getColor("ScrollBar.track");
            label.setBackground(gridColor);
            label.setForeground(Color.black);
            label.setBorder(BorderFactory.createLoweredBevelBorder());
            label.setPreferredSize(new Dimension(width, HEIGHT));
            setText(label, msg);
        }

        /**
         * Every label written through this method begins with two spaces.
         */
        private void setText(JLabel label, String msg) {
            label.setText(leadingSpace + msg);
        }

        /**
         * Uses the server's date. If the server call throws, including when no manager is set yet,
         * the calendar keeps the local current time and that is shown. The week number comes from
         * the default locale's calendar rules. Example output: the locale date, three spaces, the
         * week label and "23".
         */
        private String getDateFormatted() {
            Date dateOfServer = null;
            Calendar cal = Calendar.getInstance(); // in case of failed access to
                                                    // server
            try {
                dateOfServer = serverManager.getDateOfServer();
                cal.clear();
                cal.setTime(dateOfServer);
            } catch (Exception e) {
                dateOfServer = cal.getTime();
            }
            return DateFormat.getDateInstance().format(dateOfServer)
                    + "   " + res.getString("msgWeek") + " "
                    + String.valueOf((int) cal.get(Calendar.WEEK_OF_YEAR));
        }

        public void setDateFormatted() {
            setText(date, getDateFormatted());
        }

        /**
         * The flag picks between the full-task and single-task labels; the numbers are shown as
         * open/max with no check that open stays below max.
         */
        private String getConnectionsMessage(long openedConnections,
                long maxConnections, boolean fullTaskUserMessage) {

            String typeUser;
            if (fullTaskUserMessage) {
                typeUser = res.getString("msgFullTask");
            } else {
                typeUser = res.getString("msgSingleTask");
            }

            return typeUser + " " + res.getString("msgUsers") + " "
                    + openedConnections
                    + "/" + maxConnections;
        }

		public long getConnectionsOpen( ) {
			return connectionsOpen;
		}

		public void setConnectionsOpen( long connectionsOpen ) {
			this.connectionsOpen = connectionsOpen;
		}

    }

    // ================= inner classes ======================

    class ServerPage1Users extends JPanel {

        /**
         * All three buttons take their labels from the frame's resource bundle, which is
         * initialized before this page.
         */
        private JButton btnRefresh = new JButton(res.getString("btnRefresh"));
        private JButton btnDisconnect = new JButton(
                res.getString("btnDisconnect"));
        private JButton btnAdminTool = new JButton(
                res.getString("btnAdminTool"));

        private JABSServerTable gridUsers;
        private ABServerUsersTableModel tableModelServer;
        private JScrollPane centerPane;
        private JPanel eastPane;
        private JPanel topPane;
        private JPanel contentPane;
        /**
         * Column 0 of the model is the session ID, returned as a Long through autoboxing.
         */
        private static final int sessionColumnIndex = 0;

        public ServerPage1Users() {
            try {
                jbInit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the model's live list, so a caller that removes users while iterating must copy
         * it first.
         */
        public ArrayList getUsers() {
            return this.tableModelServer.arrayValues;
        }

        public String getPageName() {
            return res.getString("titleUsers");
        }

        public void addUser(String userName, long sessionID,
                boolean isSingleTask, String stationName) {
            this.tableModelServer.addUser(userName, sessionID, isSingleTask,
                    stationName);
        }

		public void updateUser( long sessionID, String stationName ) {
            this.tableModelServer.updateUser(sessionID, stationName);
        }

		public void removeUser( long sessionID ) {
            this.tableModelServer.removeUser(sessionID);
        }

        public void setServerManager(IServerMgr serverMgr) {
            // Sets this page's own field, which hides the frame's serverManager inside the page.
            serverManager = serverMgr;
        }

        /**
         * Does nothing without a manager; a failed refresh is shown in a dialog.
         */
        public void btnRefresh_actionPerformed() {
            if (serverManager == null) {
				return;
			}
            try {
                serverManager.refresh();
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithDialog(frameServer, e, res.getString("msgRefreshFailed2")); 
            }
        }

        /**
         * The button is enabled only while a row is selected (see JABSServerTable), so the
         * selected row's session is read and sent to the server. Any failure, including a missing
         * selection, ends in the error dialog.
         */
        public void btnDisconnect_actionPerformed() {
            if (serverManager == null) {
				return;
			}
            try {
				long sessionID = ((Long) gridUsers.getValueAt(gridUsers.getSelectedRow(), sessionColumnIndex)).longValue();
                serverManager.disconnect(sessionID);
            } catch (Exception e) {
            	ExceptionHandlerServer.handleWithDialog(frameServer, e, res.getString("msgRefreshFailed2"));
            }
        }

        public void btnDisconnect_enable(boolean enable) {
            btnDisconnect.setEnabled(enable);
        }

        /**
         * Does not depend on a manager; it passes the credentials stored through
         * setSIDUserNamePassword, which are null until that call.
         */
        public void btnAdminTool_actionPerformed() {
            try {
                new DlgAdminTool(FrameServer.this.getInstance(),
                        FrameServer.this.dbSID, FrameServer.this.dbUser,
                        FrameServer.this.dbPassword, FrameServer.this.dbServerName);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithDialog(frameServer, e, res.getString("msgFailConnect"));
            }
        }

        private void jbInit() {
            contentPane = this;
            // The table is built inside the scroll pane and then taken back from the viewport, so
            // gridUsers and tableModelServer are the instances on screen.
            centerPane = new JScrollPane(new JABSServerTable(
                    new ABServerUsersTableModel()));
			centerPane.getViewport( ).setBackground( Color.white );
            gridUsers = (JABSServerTable) centerPane.getViewport().getComponent(0);
            tableModelServer = (ABServerUsersTableModel) gridUsers.getModel();
            gridUsers.setBackground(Color.white);
            gridUsers.setBorder(BorderFactory.createEtchedBorder());
            gridUsers.setGridColor(Color.black);
            gridUsers.setPreferredScrollableViewportSize(new Dimension(250, 70));
            centerPane.setViewportView(gridUsers);

            eastPane = new JPanel();
            eastPane.setLayout(new VerticalFlowLayout());
            topPane = new JPanel();
            topPane.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,
                    5, 5, true, true));

            btnRefresh.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    btnRefresh_actionPerformed();
                }
            });
            btnDisconnect.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    btnDisconnect_actionPerformed();
                }
            });
            btnAdminTool.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    btnAdminTool_actionPerformed();
                }
            });

            topPane.add(this.btnRefresh);
            topPane.add(this.btnDisconnect);
            topPane.add(this.btnAdminTool);
            // Disconnect stays off until the table selection turns it on.
            btnDisconnect.setEnabled(false);
            eastPane.add(topPane, 0);

            contentPane.setLayout(new BorderLayout());
            contentPane.add(centerPane, BorderLayout.CENTER);
            contentPane.add(eastPane, BorderLayout.EAST);

            // Columns 0 (session) and 2 (type) get narrow widths; the user and station columns
            // share the rest.
            javax.swing.table.TableColumnModel cm = gridUsers.getTableHeader().getColumnModel();
            cm.getColumn(0).setMinWidth(10);
            cm.getColumn(0).setMaxWidth(100);
            cm.getColumn(0).setPreferredWidth(55);
            cm.getColumn(2).setMinWidth(10);
            cm.getColumn(2).setMaxWidth(120);
            cm.getColumn(2).setPreferredWidth(90);

        }

        /**
         * Only Refresh follows this flag; Admin Tool stays enabled and Disconnect follows the
         * selection.
         */
        public void enableButtons(boolean enable) {
            if( btnRefresh != null ) btnRefresh.setEnabled(enable);

        }

        private IServerMgr serverManager = null;

    }

    /**
     * A read-only log view whose text area is capped to a small number of lines.
     */
    class ServerPage2ViewLog extends JScrollPane {

        public ServerPage2ViewLog() {
            // The text area is created in the super call and taken back from the viewport.
            // alternateColor is already set at the next line because field initializers run right
            // after super returns.
            super(new JTextArea(10, 60));
            this.jTextArea = (JTextArea) this.getViewport().getComponent(0);
            jTextArea.setBackground(alternateColor);
            jTextArea.setEditable(false);

            super.setVerticalScrollBarPolicy(
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            super.getViewport().setPreferredSize(new Dimension(500, 300));

        }

        public String getPageName() {
            return res.getString("titleViewLog");
        }

        /**
         * This runs synchronously on the event thread. The caret is moved to the end of the text
         * so the view follows the newest line.
         */
        public synchronized void addMessage(final String msg) {
            
            // Failures while inserting are printed inside the runnable; the outer catch covers
            // interruption or a failure passed back through the helper.
            try {
				ABSUtil.executeOnEventDispatchThread(new Runnable() {
					
					@Override
					public void run() {
						try {
	                        Document doc = jTextArea.getDocument();
	                        doc.insertString(doc.getLength(), ABSUtil.getDateTime()
	                                + SP + msg + "\n", null);

	                        // Each message ends with a newline, so n messages make n+1 lines. The
	                        // loop therefore keeps at most 28 messages when MAXLINES is 30.
	                        // Passing null to replaceRange deletes the first line.
	                        while (jTextArea.getLineCount() >= MAXLINES) {
	                            int begin = jTextArea.getLineStartOffset(0);
	                            int end = jTextArea.getLineEndOffset(0);
	                            jTextArea.replaceRange(null, begin, end);
	                        }

	                        // Moving the caret to the end scrolls the view to the newest line.
	                        jTextArea.setCaretPosition(doc.getLength());
	                        
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
					}
				});
			} catch ( InterruptedException | InvocationTargetException e) {
				e.printStackTrace();
			}
            
            

        }
        private JTextArea jTextArea;
        /**
         * The line count kept includes the empty line after the final newline.
         */
        private int MAXLINES = 30;
        private Color alternateColor = new Color(255, 255, 239);
    }

    /**
     * Rows are UserUI objects in insertion order; the column headers are replaced in the
     * constructor by the resources titleColumn0 to titleColumn3.
     */
    class ABServerUsersTableModel extends AbstractTableModel {

        public ABServerUsersTableModel() {
            super();
            for (int i = 0; i < 4; i++) {
				columns[i] = res.getString("titleColumn" + i);
			}
        }

        /**
         * There is no duplicate check. The same session added twice gives two rows, and updateUser
         * and removeUser then act only on the first.
         */
        public synchronized void addUser(String userName, long sessionID,
                boolean isSingleTask, String stationName) {
            this.arrayValues.add(new UserUI(userName, sessionID, isSingleTask,
                    stationName));
            this.fireTableDataChanged();
        }

		/**
		 * Changes the first row with that session and fires a refresh only if one is found; an
		 * unknown session is silently ignored.
		 */
		public synchronized void updateUser( long sessionID, String stationName ) {
            for (int i = 0; i < this.arrayValues.size(); i++) {
                UserUI user = this.arrayValues.get(i);
                if (user.getSessionID() == sessionID) {
                    user.setWorkstation(stationName);
                    this.fireTableDataChanged();
                    return;
                }
            }
        }

		/**
		 * Removes at most one row and fires a refresh even when nothing was removed.
		 */
		public synchronized void removeUser( long sessionID ) {
            for (int i = 0; i < this.arrayValues.size(); i++) {
                if (this.arrayValues.get(i).getSessionID() == sessionID) {
                    this.arrayValues.remove(i);
                    break;
                }
            }
            this.fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return this.arrayValues.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columns[columnIndex];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // An empty list returns null for any cell. Column 2 shows the localized single-task or
            // full-task word instead of the raw flag.
            if (this.arrayValues.size() == 0) {
				return null;
			}

            UserUI user = this.arrayValues.get(rowIndex);
            switch (columnIndex) {
            case 0:
                return user.getSessionID();
            case 1:
                return user.getName();
            case 2:
                return user.isSingleTaskUser() ? res
                        .getString("msgSingleTask") : res
                        .getString("msgFullTask");
            case 3:
                return user.getWorkstation();
            default:
                return null;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Default headers, replaced from the resources in the constructor.
         */
        private String[] columns = {"Session","User","Type","Station"};
        private ArrayList<UserUI> arrayValues = new ArrayList<UserUI>(10);
    }


    /**
     * A table that turns the page's Disconnect button on or off whenever the selection changes.
     */
    class JABSServerTable extends JTable {
    	public JABSServerTable( TableModel tm ) {
    		super( tm );
    	}
    	@Override
    	public void valueChanged( ListSelectionEvent e ) {
    		super.valueChanged( e );
    		try {
    			// The chain goes table, viewport, scroll pane, then page. Any failure, such as a
    			// selection event before the table is placed, is ignored.
    			ServerPage1Users userPage = (ServerPage1Users) getParent( ).getParent( ).getParent( );
    			// Enabled only when there is at least one row and a row is selected.
    			boolean enable = getRowCount( ) == 0 ? false : getSelectedRow( ) >= 0; 
    			userPage.btnDisconnect_enable( enable );
    		} catch( Exception ex ) {}
    	}
    }
    
    private JPanel centerPane = new JPanel();
    private JPanel southPane = new JPanel();
    private JPanel rightPane = new JPanel();
    private JButton btnStopStart = new JButton("");
    private JTabbedPane jTabbedPane1 = new JTabbedPane();
    /**
     * These pages are built during field initialization with this frame as their outer instance,
     * before either constructor body runs.
     */
    private ServerPage1Users userPage = new ServerPage1Users();
    private ServerPage2ViewLog viewLogPage = new ServerPage2ViewLog();
    private ServerPage3Processes processesPage = new ServerPage3Processes();

    /**
     * Static and shared by every instance; set by each constructor.
     */
    private static boolean isRemoteServer = false;

    private boolean enterpriseMode;

    /**
     * Null in remote mode until setServerManager runs, and cleared again in closeConsoleAndServer
     * before exit.
     */
    private IServerMgr serverManager;
    
    private boolean autoStart = true;
    
    /**
     * Set in init and cleared in closeConsoleAndServer; getInstance returns it.
     */
    private static FrameServer frameServer;
}
