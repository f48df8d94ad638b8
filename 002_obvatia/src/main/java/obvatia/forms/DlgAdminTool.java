/*
 * Modal administration dialog whose buttons run SQL scripts, compile database objects, view logs,
 * open the maintenance, logging and consistency-check tools, and run conversion scripts. The
 * constructor picks a remote or in-process server manager, builds the file filters, then calls
 * jbInit and shows the dialog; because the dialog is modal, the constructor returns only after it
 * is closed. Script runs execute on a worker thread behind a modal progress bar. Their outcome
 * travels through static fields that setValues writes and handleScriptError reads. A consistency
 * check goes from the chooser dialog through runConsistencyCheck into ConsistencyCheckThread,
 * which reports once two separate completion signals have arrived.
 */
package obvatia.forms;

import obvatia.bl.IServerMgr;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.bl.session.UpdateDBTool;
import obvatia.callback.CallbackManager;
import obvatia.callback.CallbackObject;
import obvatia.callback.ICallbackManager;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.session.FileComparator;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSFolders;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.JABSProgressBar;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.naming.NamingException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class DlgAdminTool extends JDialog
{
	/**
	 * Localized texts for every button, title and message of the outer dialog; the inner chooser
	 * dialog loads its own copy of the same bundle.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");

	private Container   contentPane;
	private JPanel panelButtons;
	private JButton     btnRun = new JButton();
	private JButton     btnCompile = new JButton();
    private JButton     btnViewLog = new JButton();
    private JButton     btnDBMaintenance = new JButton();
    private JButton     btnDBCheck = new JButton();
    private JButton     btnOpenTransactions = new JButton();
    private JButton     btnEnableLogging = new JButton();

    /**
     * Both filters also accept directories, so the user can browse into subfolders while only
     * matching files are listed.
     */
    private transient FileFilter filterSql;
    private transient FileFilter filterLog;
    /**
     * Start folder of the script and log choosers, and the base directory handed to every
     * UpdateDBTool.
     */
    private File sqlScriptsDir;

    /**
     * Both this field and thisObj hold this dialog, so anonymous classes and worker threads can
     * reach it where this would mean the inner object.
     */
    private JDialog myInstance;
    private String dbSID;
    private String dbUser;
    private String dbPassword;
    private String dbServerName;
	private JFrame parent;
    private DlgAdminTool thisObj;
    private boolean printed = false;
    /**
     * Ordered files of the current script or conversion run; each run replaces the list before its
     * worker thread reads it.
     */
    private List<File> scripts = null;

    /**
     * These static fields carry the last run's script name, error code and log name from the
     * worker thread (setValues) to handleScriptError, and are shared by every instance.
     */
    private static String thisScriptName;
    private static int thisErrorCode;
    private static String thisLogName;
    private static boolean noPlSqlLog;
    private static String oracleHomeDir;

    /**
     * Sentinel stored before a run starts; handleScriptError treats it like 0, so no error is
     * shown while no real result has been set.
     */
    private static final int SCRIPT_IN_PROGRESS = -999999;
    /**
     * Remote proxy or local singleton, chosen once in the constructor and used by every action.
     */
    IServerMgr serverManager;

    /**
     * Last value set through enableLogging; passed to DlgDBLoggingTool as its initial
     * general-logging state.
     */
    boolean enableLog;
    
    /**
     * Created on the first consistency-check click and reused afterwards.
     */
    JDialog dbConsistencycheckCooser = null;


	private JButton btnRunConversion = new JButton();

	/**
	 * trim() on user, password and server name throws a NullPointerException if any of them is
	 * null; dbSID is stored as given.
	 */
	public DlgAdminTool(final JFrame parent, final String dbSID,
			final String dbUser, final String dbPassword, final String dbServerName)
			throws RemoteException, NamingException {
		super(parent, true);
		// In remote mode the manager comes from MainUI; otherwise the in-process ServerMgr
		// singleton is used.
		if (FrameServer.isRemoteServer()) {
			serverManager = MainUI.getServerManager();
		} else {
			serverManager = ServerMgr.getInstance();
		}

		myInstance = this;
		thisObj = this;
        this.parent = parent;
        this.dbSID = dbSID;
        this.dbUser = dbUser.trim();
        this.dbPassword = dbPassword.trim();
        this.dbServerName = dbServerName.trim();

        final String sqlScriptsDirString = ABSFolders.getInstance().getSQLScriptsFolder();
        sqlScriptsDir = new File(sqlScriptsDirString);

        // The name is upper-cased before the suffix test, so "run.log" and "RUN.LOG" both match.
        filterLog = new FileFilter() {
                public boolean accept(File f) {
                    return f.isDirectory() || f.getName().toUpperCase().endsWith(".LOG");  //$NON-NLS-1$
                }
                public String getDescription() {
                    return res.getString("msgLogFileFilter") + " (*.log)";  //$NON-NLS-2$  //$NON-NLS-1$
                }
            };
        filterSql = new FileFilter() {
                public boolean accept(File f) {
                    return f.isDirectory() || f.getName().toUpperCase().endsWith(".SQL");  //$NON-NLS-1$
                }
                public String getDescription() {
                    return res.getString("msgScriptFileFilter") + " (*.sql)";  //$NON-NLS-2$  //$NON-NLS-1$
                }
            };

        // The window listener is added before the modal setVisible, so it also catches closing
        // the first time the dialog is shown.
        addWindowListener (new WindowAdapter() {
               public void windowClosing(WindowEvent e) {
                    close();
                }
            });

        // If building or showing the dialog fails, the error is shown and passed to the server
        // manager; a failure inside that handling is only printed.
        try  {
            jbInit();
            setVisible(true);
        }  catch (Exception ex) {
            try {
            	JOptionPane.showMessageDialog(this, res.getString("msgFailCreateAdminTool") + ".", "Error", //$NON-NLS-2$  //$NON-NLS-1$
            			         JOptionPane.ERROR_MESSAGE);
                serverManager.handle(ex);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
	}

    /**
     * Builds the vertical button column. The order of the add calls below sets the on-screen
     * order, and the call to pack at the end replaces the size set here with the preferred size.
     */
    private void jbInit() throws Exception  {
        setTitle(res.getString("titleAdminTool"));
        contentPane = getContentPane();
		setSize(new Dimension(300, 400));

		panelButtons = new JPanel(new VerticalFlowLayout(1,
	                  5, 5, true, false));
		contentPane.add(panelButtons);

        btnRun.setText(res.getString("btnRun"));
        btnRun.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    runScripts();
                }
            });
        btnRun.setPreferredSize(new Dimension(180, 30));
        
    	btnRunConversion.setText(res.getString("btnRunConversion"));
        btnRunConversion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runConversionScripts();
            }
        });
        btnRunConversion.setPreferredSize(new Dimension(180, 30));

		btnCompile.setText(res.getString("btnCompile"));
		btnCompile.addActionListener(new ActionListener()	{
				public void actionPerformed(ActionEvent e) {
					compileObjects();
				}
			});
		btnCompile.setPreferredSize(new Dimension(180, 30));
		// Compiling is allowed only when the server state is 0; if the state cannot be read, the
		// button stays disabled.
		try {
			btnCompile.setEnabled(serverManager.getServerState() == 0);
		} catch (Exception ex) {
			btnCompile.setEnabled(false);
		}

        btnViewLog.setText(res.getString("btnViewLog"));
        btnViewLog.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    viewLog();
                }
            });
        btnViewLog.setPreferredSize(new Dimension(180, 30));

        btnDBMaintenance.setText(res.getString("btnDBMaintenance"));
        btnDBMaintenance.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openMaintenanceDBTool();
                }
            });
        btnDBMaintenance.setPreferredSize(new Dimension(180, 30));

        btnDBCheck.setText(res.getString("btnDBCheck"));
        btnDBCheck.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openChooser();
                }
            });
        btnDBCheck.setPreferredSize(new Dimension(180, 30));

        btnOpenTransactions.setText("Open Transactions");
        btnOpenTransactions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	showOpenTransactions();
            }
        });
        btnOpenTransactions.setPreferredSize(new Dimension(180, 30));
        
        btnEnableLogging.setText("Enable Logging");
        // Same rule as for compiling: enabled only for server state 0, and disabled if reading the
        // state fails.
        try{
			btnEnableLogging.setEnabled(serverManager.getServerState() == 0);
        } catch (Exception ex) {
        	btnEnableLogging.setEnabled(false);
        }
        btnEnableLogging.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    openDBLoggingDBTool();
            }
        });
        btnEnableLogging.setPreferredSize(new Dimension(180, 30));
        
        
		panelButtons.add(btnRun);
        panelButtons.add(btnCompile);
        panelButtons.add(btnViewLog);
        panelButtons.add(btnDBMaintenance);
        panelButtons.add(btnDBCheck);
        // The open-transactions button is added only in debug working mode, so in other modes it
        // never appears.
        if (serverManager.isDebugWorkingMode()) {
        	panelButtons.add(btnOpenTransactions);
        }
        panelButtons.add(btnEnableLogging);
        panelButtons.add(btnRunConversion);
        
		pack();

    	setResizable(false);
        toFront();
		// Centers the dialog over the owner frame; this runs before the constructor calls
		// setVisible.
		setLocationRelativeTo(parent);
    }

    /**
     * Reached from the window-closing listener; disposing releases the dialog and ends the modal
     * setVisible call in the constructor.
     */
    private void close()  {
    	dispose();
    }


    	/*********************
    	 *  ACTIONS
    	 **********************/

    	private void runScripts() {
    		// Lets the user pick scripts, reorders them, and runs them on a worker thread. Files
    		// whose names start with "Script_" are pulled out, sorted with FileComparator and
    		// reinserted as one block where the first of them was selected. Example: selection
    		// [a.sql, Script_2.sql, b.sql, Script_1.sql] gives fromIndex 1; after removal [a.sql,
    		// b.sql]; the sorted Script_ files go in at index 1, before b.sql.
    		String err = res.getString("msgFailRunScripts");  //$NON-NLS-1$
    		ArrayList al = null;
    		try	{
    			final MyFileChooser fc = new MyFileChooser(sqlScriptsDir, true, false);
    			fc.setDialogTitle(res.getString("titleRunScripts"));  //$NON-NLS-1$
    			fc.setPreferredSize(new Dimension(500, 400));
    			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    			fc.addChoosableFileFilter(filterSql);
    			fc.setAcceptAllFileFilterUsed(false);
    			fc.setMultiSelectionEnabled(true);
    			int retValue = fc.showDialog(this, res.getString("titleRun"));  //$NON-NLS-1$
    			// Cancelling the chooser ends the action without touching scripts or the status
    			// fields.
    			if (retValue != JFileChooser.APPROVE_OPTION)
    				return;

    			File[] files = fc.getSelectedFiles();
    			scripts = new ArrayList<File>(files.length);
    			for (int i = 0; i < files.length; i++)
    				scripts.add(files[i]);

    			List<File> updateScripts = scripts.stream().filter(line -> line.getName().startsWith("Script_")).collect(Collectors.toList());
    			if (updateScripts != null && updateScripts.size() > 0) {
    				// fromIndex is still valid after removeIf, because no file before the first
    				// "Script_" file is removed.
    				int fromIndex = scripts.indexOf(updateScripts.get(0));
    				scripts.removeIf(line -> line.getName().startsWith("Script_"));

    				Collections.sort(updateScripts, new FileComparator());
    				scripts.addAll(fromIndex, updateScripts);
    			}

    			// Marks a run in progress before the thread starts, so no older error code can be
    			// reported for this run.
    			thisErrorCode = SCRIPT_IN_PROGRESS;

    			final JABSProgressBar progressBar = new JABSProgressBar(thisObj);
    			progressBar.setModal(true);
    			progressBar.setSize(new Dimension(300, 50));
    			progressBar.validate();
    			progressBar.setTitle("Run script..."); //$NON-NLS-1$
    			// The bar gets one unit per script to run.
    			progressBar.setNoOfUnitsBar(scripts.size());

    			Thread th = new Thread() {
    				@Override
    				public void run() {
    					// AppServer.getInstance throwing NullPointerException is read as a remote
    					// call. In-process, a dummy nested session wraps the run and is ended in
    					// the finally block.
    					boolean isRemoteCall = true;
    					try {
    						AppServer.getInstance();
    						isRemoteCall = false;
    					} catch (NullPointerException npe) {}
    					try {
    						if (!isRemoteCall) {
    							AppServer.startNestedSession(AppServer.getInstance().createDummySession(null));
    						}
    						UpdateDBTool tool = new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir, serverManager.getDBUpdateType());
    						tool.executeScripts(thisObj, scripts, progressBar, true);
    						// The result is copied into the static fields before handleScriptError
    						// reads them.
    						setValues(tool);
    						handleScriptError();
    					} catch (Exception ex) {
    						// Failures on the worker thread are only logged; the user sees no
    						// dialog for them.
    						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
    					} finally {
    						if (!isRemoteCall) {
    							AppServer.endNestedSession();
    						}
    					}
    				}
    			};
    			th.start();
    		} catch (Exception ex) {
    			try {
    				JOptionPane.showMessageDialog(this, err + ".\n" + ex.getMessage(), "Error",  //$NON-NLS-2$  //$NON-NLS-1$
    						JOptionPane.ERROR_MESSAGE);
    				serverManager.handle(ex);
    			} catch (Exception x) {
    				x.printStackTrace();
    			}
    		}
    	}

    	/**
    	 * The server call runs on the event thread under a wait cursor, so the dialog does not
    	 * respond until it returns; finally restores the cursor even on failure.
    	 */
    	private void compileObjects()	{
    		try {
    			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    			serverManager.compileObjects();
    		} catch (Exception ex) {
    			try {
    				JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",  //$NON-NLS-1$
    						JOptionPane.ERROR_MESSAGE);
    				serverManager.handle(ex);
    			} catch (Exception x)	{
    				x.printStackTrace();
    			}	
    		} finally {
    			setCursor(Cursor.getDefaultCursor());
    		}
    	}

    	/**
    	 * Opens a single selected .sql or .log file in a LogViewer; cancelling does nothing.
    	 */
    	private void viewLog() {
    		String err = res.getString("msgFailOpenLog");  //$NON-NLS-1$
    		try {
    			MyFileChooser fc = new MyFileChooser(sqlScriptsDir, true, false);
    			fc.setDialogTitle(res.getString("titleViewLog"));   //$NON-NLS-1$
    			fc.setPreferredSize(new Dimension(500, 400));
    			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    			fc.addChoosableFileFilter(filterSql);
    			fc.addChoosableFileFilter(filterLog);
    			fc.setAcceptAllFileFilterUsed(false);
    			fc.setMultiSelectionEnabled(false);
    			int retValue = fc.showDialog(this, res.getString("titleView"));  //$NON-NLS-1$
    			if (retValue == JFileChooser.APPROVE_OPTION) {
    				new LogViewer(this, fc.getSelectedFile().getPath());
    			}
    		} catch (Exception ex) {
    			try {
    				JOptionPane.showMessageDialog(this, err + ".\n" + ex.getMessage(), "Error",  //$NON-NLS-2$  //$NON-NLS-1$
    						JOptionPane.ERROR_MESSAGE);
    				serverManager.handle(ex);
    			} catch (Exception x)	{
    				x.printStackTrace();
    			}
    		}
    	}
    	
    	/**
    	 * Shows the server's open-transaction report as text in a LogViewer; a null report shows
    	 * nothing.
    	 */
    	private void showOpenTransactions() {
    		try {
    			String openTrans = serverManager.getOpenTransactions();
    			if (openTrans != null) {
    				new LogViewer(this, openTrans, true);
    			}
    		} catch (Exception ex) {
    			try {
    				JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",  //$NON-NLS-1$
    						JOptionPane.ERROR_MESSAGE);
    				serverManager.handle(ex);
    			} catch (Exception x) {
    				x.printStackTrace();
    			}
    		}
    	}

    	/**
    	 * Opens the maintenance dialog owned by this one; failures are only added to the log.
    	 */
    	private void openMaintenanceDBTool() {
    		try {
    			new DlgDBATool(myInstance);
    		} catch (Exception e) {
    			ExceptionHandlerServer.addToLog(e.getMessage());
    		}
    	}
    	
    	/**
    	 * Loads the current logging settings and opens a logging dialog whose OK handler applies
    	 * the general-logging flag to this dialog and the server, saves the settings, then runs
    	 * the normal OK handling. dlg is set to null after it is disposed, so the finally block
    	 * disposes it only when an exception left it set.
    	 */
    	private void openDBLoggingDBTool() {
    		DlgDBLoggingTool dlg = null;
    		try {
    			DatabaseSettingsLoggingInfo dsli = null;
    			dsli = serverManager.retrieveDatabaseLoggingSettings();
    			dlg = new DlgDBLoggingTool(this, enableLog, dsli) {
    				@Override
    				public void actionOkPressed() {
    					DlgAdminTool.this.enableLogging(isGeneralLogEnabled());
    					updateDatabaseSettingsLoggingInfo(getDatabaseSettingsLoggingInfo());
    					super.actionOkPressed();
    				}
    			};
    			if (dlg != null) {
    				dlg.dispose();
    			}
    			dlg = null;
    		} catch (Exception e) {
    			ExceptionHandlerServer.addToLog(e.getMessage());
    		} finally {
    			if (dlg != null)
    				dlg.dispose();
    		}
    	}
    	
    	/**
    	 * Forwards the edited logging settings to the server manager unchanged.
    	 */
    	private void updateDatabaseSettingsLoggingInfo(DatabaseSettingsLoggingInfo dsli) {
    		serverManager.updateDatabaseLoggingSettings(dsli);
    	}

    	/**
    	 * Copies the tool's final script name, error code and log name into the shared static
    	 * fields.
    	 */
    	private static void setValues(UpdateDBTool tool) {
    		thisScriptName = tool.getCurrentScriptName();
    		thisErrorCode = tool.getCurrentErrorCode();
    		thisLogName = tool.getCurrentLogName();
    	}
    	/**
    	 * The chooser is modal, so setVisible blocks until it is hidden. Its OK and Cancel buttons
    	 * hide it rather than dispose it, so later clicks reuse it with the combo entries loaded
    	 * on first creation.
    	 */
    	private void openChooser() {
            if (dbConsistencycheckCooser == null){
            	dbConsistencycheckCooser = new DBConsistencyCheckCooser(this);
            	dbConsistencycheckCooser.setModal(true);
            	dbConsistencycheckCooser.setVisible(true);
            }else {
            	dbConsistencycheckCooser.setVisible(true);
            }    
    	}
    	/**
    	 * Expects the combo's selected item. If none is selected, the null item makes getID throw
    	 * a NullPointerException, which is reported as a failed check.
    	 */
    	protected void runConsistencyCheck(Object ob) {
    		String err = res.getString("msgFailRunConsistencyCheck"); 
    		try {
    			long id = ((DTODBDatabaseConsistencyCheck)ob).getID();
    			new ConsistencyCheckThread(id).start();
    		} catch (Exception ex) {
    			try {
    				JOptionPane.showMessageDialog(this, err + ".\n" + ex.getMessage(), "Error",  //$NON-NLS-2$  //$NON-NLS-1$
    						JOptionPane.ERROR_MESSAGE);
    				serverManager.handle(ex);
    			} catch (Exception x) {
    				x.printStackTrace();
    			}
    		}
    	}
    	/**
    	 * Worker for one consistency check. The result message needs two signals: the progress bar
    	 * ending and run() obtaining overallCheckOk. Whichever arrives second shows the message.
    	 */
    	private class ConsistencyCheckThread extends Thread{
    		JABSProgressBar progress;
    		long id;
    		boolean overallCheckOk = false;
    		/**
    		 * One count for the progress bar ending and one for run() finishing the check.
    		 */
    		private int pendingResults = 2;

    		public ConsistencyCheckThread(long id) throws RemoteException {
    			this.id = id;

    			// The result message is shown once both the progress bar has ended and run() has
    			// set overallCheckOk.
    			progress = new JABSProgressBar(thisObj) {
    				
    				@Override
    				public void setProcessEnded(boolean b) {
    					super.setProcessEnded(b);
    					ConsistencyCheckThread.this.reportWhenDone();
    				}
    			};
    			progress.setSize(new Dimension(300, 50));
    			progress.validate();
    			progress.setTitle(res.getString("msgRun_consistency_check") + "...");
    			// The callback object, named after this thread's hash code, links server progress
    			// to the bar. A CallbackThreadServer relays it, and run() passes it to
    			// doDBConsistencyCheck.
    			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
    			progress.setCallbackObject(callbackObj);

    			// Callbacks go through the MainUI proxy in remote mode and the local
    			// CallbackManager otherwise.
    			ICallbackManager iCallbackManager = FrameServer.isRemoteServer() ? MainUI.getCallbackManagerProxy() : CallbackManager.getInstance();

    			CallbackThreadServer callbackThreadServer = new CallbackThreadServer(progress, callbackObj, false, iCallbackManager);
    			callbackThreadServer.start();
    		}

    		/**
    		 * Synchronized so the two signals, which come from different threads, each decrement
    		 * the count once. Example: run() finishes first (2 to 1), then the bar ends (1 to 0)
    		 * and the message is posted on the event thread.
    		 */
    		private synchronized void reportWhenDone() {
    			if (--pendingResults == 0) {
    				final String msg = overallCheckOk
    						? "Database check completed successfully. No inconsistencies found."
    						: "Database check completed. Inconsistencies were found. See Log viewer for details.";
    				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(thisObj, msg));
    			}
    		}

    		/**
    		 * If the check throws, reportWhenDone is not reached from here, so no success or
    		 * inconsistency message is shown; the error dialog appears instead.
    		 */
    		public void run() {
    			try {
    				// An exception here is reported to the user as a failed check.
    				overallCheckOk = serverManager.doDBConsistencyCheck(progress.getCallbackObject(), id);
    				reportWhenDone();
    			} catch (Exception ex) {
    				ex.printStackTrace();
    				final String msg = res.getString("msgFailRunConsistencyCheck") + ".\n" + ex.getMessage();
    				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(thisObj, msg, "Error", //$NON-NLS-1$
    						JOptionPane.ERROR_MESSAGE));
    			}
    		}
    	}
    	/**
    	 * The local flag is stored before the server call, so it keeps the new value even if the
    	 * server rejects the change.
    	 */
    	public void enableLogging( boolean enableLog) {
			try {

				thisObj.enableLog = enableLog;
				serverManager.enableLogging( enableLog);
	
			} catch (Exception ex) {
				try {
					JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",  //$NON-NLS-1$
							JOptionPane.ERROR_MESSAGE);
					serverManager.handle(ex);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
    	}
    	
    	/**
    	 * Runs the conversion script set chosen by UpdateDBTool rather than by the user. Nothing
    	 * runs if that set is null, empty or has fewer than 3 files. Unlike runScripts, there is
    	 * no reordering and no nested session.
    	 */
    	private void runConversionScripts() {
    		String err = res.getString("msgFailRunScripts");  //$NON-NLS-1$
    		try	{
    			
    			scripts = new ArrayList<File>();
    			
    			scripts = new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir, serverManager.getDBUpdateType()).getConversionScriptsToRun();

    			// Both warnings are owned by the main server frame rather than by this dialog.
    			if (scripts == null || scripts.size() <= 0){
    				JOptionPane.showMessageDialog(FrameServer.getInstance(), "Conversion scripts not run. No conversion scripts provided.", "Conversion warning",
    	                     JOptionPane.ERROR_MESSAGE);
    				return;
    			}
    			
    			if (scripts.size() < 3){
    				JOptionPane.showMessageDialog(FrameServer.getInstance(), "Conversion scripts not run. Not all scripts provided. See server log for details.", "Conversion warning",
 		                   JOptionPane.ERROR_MESSAGE);
    				return;
    			}
    			
    			// Same in-progress marker and progress bar setup as runScripts, with one unit per
    			// conversion script.
    			thisErrorCode = SCRIPT_IN_PROGRESS;

    			final JABSProgressBar progressBar = new JABSProgressBar(thisObj);
    			progressBar.setModal(true);
    			progressBar.setSize(new Dimension(300, 50));
    			progressBar.validate();
    			progressBar.setTitle("Run script..."); //$NON-NLS-1$
    			progressBar.setNoOfUnitsBar(scripts.size());

    			Thread th = new Thread() {
    				@Override
    				public void run() {
    					try {
    						UpdateDBTool tool = new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir, serverManager.getDBUpdateType());
    						tool.executeScripts(thisObj, scripts, progressBar, true);
    						setValues(tool);
    						handleScriptError();
    					} catch (Exception ex) {
    						// As in runScripts, errors on the worker thread are only logged.
    						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
    						
    					}
    				}
    			};
    			th.start();
    		} catch (Exception ex) {
    			try {
    				JOptionPane.showMessageDialog(this, err + ".\n" + ex.getMessage(), "Error",  //$NON-NLS-2$  //$NON-NLS-1$
    						JOptionPane.ERROR_MESSAGE);
    				serverManager.handle(ex);
    			} catch (Exception x) {
    				x.printStackTrace();
    			}
    		}
    	}

    	
    	/**
    	 * Acts only on a real nonzero error code. On the event thread it hides and disposes this
    	 * dialog, opens the run's log if a log name is set, and reports the failing script. Spaces
    	 * in the log name become underscores, e.g. "run 1.log" opens "run_1.log".
    	 */
    	private 	void handleScriptError() {
    		if (thisErrorCode != 0 && thisErrorCode != SCRIPT_IN_PROGRESS) {
    			SwingUtilities.invokeLater(() -> {
    			setVisible(false);
    			dispose();
    			if (!"".equals(thisLogName))
    				new LogViewer(FrameServer.getInstance(), thisLogName.replace(' ', '_'));

    			JOptionPane.showMessageDialog(FrameServer.getInstance(),
    					"Unexpected exception.\nFail to run " + thisScriptName + ".",  //$NON-NLS-1$
    					"Error", JOptionPane.ERROR_MESSAGE);
    			});
    		}
    	}
    	
/**
 * Modal picker listing the server's consistency-check definitions; OK starts the chosen check on
 * the outer dialog and hides the picker.
 */
private class DBConsistencyCheckCooser extends JDialog{

    	private JLabel lblChoosecheck;
        private JComboBox cbChooser;
        private JButton  btnOK;
        private JButton  btnCancel;
        private ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
        private JDialog parent;

    	public DBConsistencyCheckCooser(JDialog parent){
    		// The picker is owned by the outer dialog's owner frame, so parent must sit inside a
    		// JFrame for this cast to succeed.
    		super((JFrame)parent.getParent(), true);
    		this.parent = parent;
    		jbInit();
    		setTitle(res.getString("msgDBChooserTitle"));
            pack();
            
            // Centers the picker on the whole screen instead of over its owner.
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        	int max_width = d.width;
        	int max_height = d.height;
        	setLocation((max_width - getWidth()) / 2, (max_height - getHeight()) / 2);
    	}
	
    	
        private void jbInit()
        {   
            initialize();
            
            JPanel panelGeneral = new JPanel();

            panelGeneral.add(lblChoosecheck);
            panelGeneral.add(cbChooser);

            JPanel panelOK = new JPanel();           
            panelOK.add(btnOK);
            panelOK.add(btnCancel);

            
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(panelGeneral, BorderLayout.NORTH);
            getContentPane().add(panelOK, BorderLayout.CENTER);
        }

        /**
         * Hides instead of disposing, so openChooser can show the same instance again.
         */
        private void actionClose() {
        	this.setVisible(false);
        }
        

        /**
         * The combo is filled before the label and buttons are built, so it holds the server's
         * list when jbInit lays it out.
         */
        private void initialize() {
        	
        	cbChooser = new JComboBox();
            initializeComboBox();
            
        	lblChoosecheck = new JLabel();
        	lblChoosecheck.setText(res.getString("msgChooser"));
        	
            btnOK = new JButton();   
            btnOK.setPreferredSize(new Dimension(100,30));
            btnOK.setMaximumSize(new Dimension(100,30));
			btnOK.setText(res.getString("btnOK"));
			btnOK.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		    // OK hands the selected item to runConsistencyCheck, which starts the check thread,
		    // and then hides the picker; Cancel only hides it.
		    btnOK.addActionListener(new ActionListener(){
		                public void actionPerformed(ActionEvent e){
		                	((DlgAdminTool)parent).runConsistencyCheck(cbChooser.getSelectedItem());
		                	actionClose();
		                }
		            });
		    
		    btnCancel = new JButton();   
            btnCancel.setPreferredSize(new Dimension(100,30));
            btnCancel.setMaximumSize(new Dimension(100,30));
			btnCancel.setText(res.getString("btnCancel"));
			btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
		    btnCancel.addActionListener(new ActionListener(){
		                public void actionPerformed(ActionEvent e){
		                	actionClose();
		                }
		            });
        }
        /**
         * Adds each DTO returned by the server to the combo model. Any failure is swallowed and
         * leaves the combo empty, in which case OK passes null to runConsistencyCheck.
         */
        private void initializeComboBox(){
        	try {
        		ArrayList<DTODBDatabaseConsistencyCheck> ar = serverManager.getDBConsistencyCheck();
			    if (ar != null && ar.size() > 0) {
			        Iterator<DTODBDatabaseConsistencyCheck> it = ar.iterator();
			        while (it.hasNext()) {
			        	DTODBDatabaseConsistencyCheck str = it.next();
			        	((DefaultComboBoxModel) cbChooser.getModel()).addElement(str);
			        }
			    }	
        	} catch (Exception e) {//no need in handling
        		
        	}
    	}   	

}
}
