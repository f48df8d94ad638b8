/*
 * Starts a stockroom import for one business unit, either once or repeatedly on a timer, and
 * reports progress through a progress dialog and a log file. doImport first runs
 * prepareStartImport, which opens the dialog, creates the log, reads the import folder setting and
 * registers the import with the server for the unit. The log writer, dialog and folder are then
 * handed to an ImportShuttleProcess, directly for a single run or wrapped in an
 * ImportStockroomHandlingProcess timer task. Cancelling or finishing through the dialog ends the
 * timer, unregisters the import and closes the log.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSFolders;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.JGenerationProgress;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;

/**
 * Receives the dialog's process events through processStarted and processFinished.
 */
public class ImportStockroomHandling implements ABSProcessListener{
	
	public final static int PROCESS_TYPE_CONTINUESLY = 1;
	public final static int PROCESS_TYPE_SINGLE_RUN = 2;
	private static final String SPACE = " ";
	private static final String CRLF = "\r\n";
	private ABSResourceBundle res = null;
	private JGenerationProgress progressDlg = null; 
	private FileWriter logProcessing = null;
	Timer timer;

	private BusinessUnit businessUnit;
	private int processType;
	private String importFolder;

	public ImportStockroomHandling(int processType){
		this(processType, ABSSettings.getCurrentBusinessUnit(), false);
	}
	
	/**
	 * When loadBusinessUnit is false, bu is stored as given, so the one-argument constructor uses
	 * the current unit from the settings unchanged.
	 */
	public ImportStockroomHandling(int processType, BusinessUnit bu, boolean loadBusinessUnit){
		this.processType = processType;
		// Reloads the unit from the server by ID. If that fails, the error is logged and the
		// unit is used as passed.
		if (loadBusinessUnit){
			try {
				this.businessUnit = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().genericLoad(bu.getID(), BusinessUnit.class);
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
				this.businessUnit = bu;
			}
		} else
			this.businessUnit = bu;
		res = ABSResourceBundle.getBundle("ImportShuttleProcess_Res");
	}

	/**
	 * The dialog and log are created before the settings are read so that a missing import folder
	 * can be reported in both.
	 */
	private void prepareStartImport() throws Exception{
		startProgressDlg();
		createLogFile();
		retrieveSystemSettings();
		// An ImportShuttleProcessException is passed up, and doImport treats it as an import
		// already running for this unit; any other registration error is only logged and the
		// import still starts.
		try {
			ProxyAppServer.getInstance().getApplicationAccessMgr().registerImportProcessForBusinessUnit(businessUnit.getID());
		} catch (Exception e) {
			if (e instanceof ImportShuttleProcessException)
				throw e;
			else
				ExceptionHandler.handleWithLogOnly(e, "");
		}
	}
	
	public void doImport() {
		try {
			prepareStartImport();
			// In continuous mode the task first runs one second after scheduling and again about
			// every second until the timer is cancelled; the other mode imports once on the
			// calling thread.
			if (processType == PROCESS_TYPE_CONTINUESLY){
				ImportStockroomHandlingProcess process = new ImportStockroomHandlingProcess(businessUnit, logProcessing, progressDlg, importFolder);
				timer = new Timer();
				timer.schedule(process, 1000, 1000);
			} else {
				ImportShuttleProcess proc = new ImportShuttleProcess(businessUnit, logProcessing, progressDlg, importFolder);
				proc.doImport(true);
			}
		}catch(Exception e) {
			// The dialog and log may already exist when registration fails, so both are told
			// before the log is closed.
			if (e instanceof ImportShuttleProcessException) {
				String msg = "Process is already running for this business unit (id=" + businessUnit.getID() + ") !";
				if (progressDlg != null) {
					progressDlg.setErrorMessage(res.getString("msgAlreadyRunning"));
					progressDlg.endProcess();
				}
				if (logProcessing != null){
					try {
						logProcessing.write(msg + CRLF);
					} catch (IOException ex) {
						ExceptionHandler.handleWithLogOnly(ex, 
								res.getString("Cannot_write_to"));
					}
					closeLog();
				}
				ExceptionHandler.handleWithLogOnly(e,  msg);
			}else{
				ExceptionHandler.handleWithLogOnly(e, "");
			}				
		}
	}	
	
	/**
	 * Called from the dialog's processCancelled; stops further timer runs and ends the dialog's
	 * process.
	 */
	private void userCancelledTheProcess(){
		if (timer != null)
			timer.cancel();
		if (progressDlg != null)
			progressDlg.endProcess();
	}
	
	private void startProgressDlg() throws  Exception{
		progressDlg = new JGenerationProgress(res.getString("titleImportShuttleProcess"), false, true, false, true, false) {
			public void processCancelled() {
				userCancelledTheProcess();
			}
		};
		progressDlg.addABSProcessListener(this);
		progressDlg.setSize(600, 300);
		progressDlg.setVisible(true);
		// The callback key is the hash code followed by the unit ID as text, so hash code 12345
		// and ID 7 give "123457"; with no unit it is just "12345".
		CallbackObject callbackObj = new CallbackObject(this.hashCode() + (businessUnit != null ? ("" + businessUnit.getID()) : ""));
		progressDlg.setCallbackObject(callbackObj);
		CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
		callbackThread.start();
		progressDlg.startProcess();
	}
	
	/**
	 * On cancel the whole import is shut down; otherwise the listener is removed and added again
	 * so this object stays registered with the dialog.
	 */
	public void processFinished() {
		if (progressDlg.isProcessCancelled()) {
			stopAndCloseImportApplication();
		} else {
			progressDlg.removeABSProcessListener(this);
			progressDlg.addABSProcessListener(this);
		}
	}	
	
	public void processStarted() {}

	

	/**
	 * Unregistering before closing the log and dialog lets the same unit be imported again later;
	 * in continuous mode with the main window hidden, the application then exits.
	 */
	protected void stopAndCloseImportApplication() {
		try {
			ProxyAppServer.getInstance().getApplicationAccessMgr().unregisterImportProcessForBusinessUnit(businessUnit.getID());
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		closeLog();
		if (progressDlg != null)
			progressDlg.endProcess();
		if (processType == PROCESS_TYPE_CONTINUESLY && ! MainFrame.getInstance().isVisible()) {
			MainFrame.getInstance().fileExit_action();
		}
	}
	
	/**
	 * On failure the error goes to the log file and the dialog, and importFolder is left null for
	 * the import process.
	 */
	private void retrieveSystemSettings() {
		try {
			importFolder = (String) ProxyAppServer.getInstance().getSettingValue(businessUnit.getPlant(), "IMPDIRSTOCKHANDLING");
		} catch(Exception e) {
			ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrSystemSetting") + SPACE + "IMPDIRSTOCKHANDLING" + "!");
			String message = res.getString("msgErrSystemSetting") + SPACE + "IMPDIRSTOCKHANDLING" + "!";
			if (logProcessing != null) {
				try {
					logProcessing.write(message + CRLF);
				} catch (IOException ex) {
					ExceptionHandler.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
				}
			}
			if (progressDlg != null)
				progressDlg.setErrorMessage(message);
			importFolder = null;
		}
	}

	/**
	 * The name carries the start minute, for example hour 14 and minute 7 give "_14h07"; an
	 * existing file is opened for appending, so starts within the same minute share one log.
	 */
	protected void createLogFile() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		String logMask = sdf.format(cal.getTime());
		String fileName = "ImportShuttleProcess_" + logMask + ".log";
		String folder = ABSFolders.getInstance().getLogFolder();
		HelperTools.makeFolder(folder);
		File logFile = new File(folder, fileName);
		try {
			logProcessing = new FileEncodingWriter(logFile, logFile.exists());
		} catch(Exception e) {
			ExceptionHandler.handleWithLogOnly(e, res.getString("cannotCreateLog"));
		}
	}
	
	/**
	 * The field is cleared so later writers see null and skip writing, and a second call does
	 * nothing.
	 */
	public void closeLog() {		
		try {
			if (logProcessing != null)
	   		   logProcessing.close();
		   logProcessing = null;
		} catch(Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("cannotCloseLog"));
		}
	}
}
