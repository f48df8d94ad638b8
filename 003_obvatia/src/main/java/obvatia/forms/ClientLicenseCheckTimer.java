/*
 * Periodically asks the application server whether a newly activated license affects the current
 * plant, and if so shows the online-license warning dialog and calls the subclass's
 * disableLoginMenu. startExecutorService schedules this object's run on a single-thread scheduler,
 * and stopExecutorService shuts that scheduler down; both do nothing when the server reports the
 * file license mechanism. Call start before stop, because stop only logs when no scheduler exists.
 * The warning dialog is shared through ApplicationMessageWarningDlg.getInstance, so repeated runs
 * reuse it instead of stacking new windows.
 */
package obvatia.forms;

import obvatia.bl.applicationaccess.ApplicationServerMessage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class ClientLicenseCheckTimer implements Runnable {

	public static final long DEFAULT_LICENSE_CHECK_INTERVAL = 300L;

	static final ABSResourceBundle res = ABSResourceBundle.getBundle("LicenseInfo_Res");

	private Frame parentFrame;
	private long currentLanguageID;
	private ScheduledExecutorService licenseCheckExecutorService = null;

	public ClientLicenseCheckTimer(Frame parentFrame, long currentLanguageID) {
		super();
		this.parentFrame = parentFrame;
		this.currentLanguageID = currentLanguageID;
	}
	
	public abstract void disableLoginMenu();

	public void startExecutorService() {
		if (!isActiveOnlineLicense()){
			return;
		}
		// A second start only logs here and then creates a new scheduler that replaces the stored
		// reference.
		if (licenseCheckExecutorService != null) {
			ExceptionHandler.addToLogNoDialogMessage("Error!!! Tried to start LicenseCheck ExecutorService more than one time ...");
		}
		licenseCheckExecutorService = Executors.newScheduledThreadPool(1);
		// The first run always waits the default 300 seconds, while the period comes from the
		// server; for example, a server value of 600 gives runs at 300 s, 900 s, 1500 s and so on.
		licenseCheckExecutorService.scheduleAtFixedRate(this, ClientLicenseCheckTimer.DEFAULT_LICENSE_CHECK_INTERVAL, getLicenseCheckInterval(), TimeUnit.SECONDS);
	}

	public void stopExecutorService() {
		if(!isActiveOnlineLicense()){
			return;
		}
		try {
			if (licenseCheckExecutorService == null) {
				ExceptionHandler.addToLogNoDialogMessage("Error!!! Tried to stop LicenseCheck ExecutorService already stopped ...");
			} else {
				licenseCheckExecutorService.shutdown();
				// shutdown lets a run already in progress finish, waiting at most one second
				// before shutdownNow interrupts it.
				if (!licenseCheckExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
					ExceptionHandler.addToLogNoDialogMessage("License Check timer still waiting after 1000ms: force stopping...");
					licenseCheckExecutorService.shutdownNow();
				}
			}			
		} catch (InterruptedException iEx) {
			ExceptionHandler.handleWithLogOnly(iEx, "License Check timer could not be stopped! Force stopping...");
			licenseCheckExecutorService.shutdownNow();
		}
	}
	
	/**
	 * Returns true unless the server reports the file license mechanism; if asking fails, the
	 * error is handled and the online check is assumed active, so the timer still runs.
	 */
	private boolean isActiveOnlineLicense() {
		try {
			if (!ProxyAppServer.getInstance().getAppServerMgr().isFileLicenseMechanism()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return true;
		}
	}
	
	/**
	 * Falls back to 300 seconds only when the server throws ServerArchipelException; any other
	 * exception propagates to startExecutorService.
	 */
	private long getLicenseCheckInterval() {
		long licenseCheckInterval = DEFAULT_LICENSE_CHECK_INTERVAL;
		try {
			licenseCheckInterval = ProxyAppServer.getInstance().getApplicationAccessMgr().getLicenseCheckInterval();
		} catch (ServerArchipelException e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		return licenseCheckInterval;
	}

	@Override
	public void run() {
		try {
			long plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
			boolean isSwitchBoardOpen = ABSSettings.getNrOfOpenedSwitchboards() > 0;
			if (ProxyAppServer.getInstance().getApplicationAccessMgr().isNewLicenseAffectingPlant(plantID, isSwitchBoardOpen)) {			
				final ApplicationMessageWarningDlg warningDialog = ApplicationMessageWarningDlg.getInstance(parentFrame,
						ApplicationServerMessage.Type.ONLINE_LICENSE, currentLanguageID);
				
				// The timestamp is set only once per dialog, so the log line is written on the
				// first detection and not on every later period.
				if(warningDialog.getWarningTimestamp() == null) {
					ExceptionHandler.addToLogNoDialogMessage("" + Calendar.getInstance().getTime() + " A new License has been activated as available for current client... Please, restart your client application!");
					warningDialog.setWarningTimestamp(new Timestamp(System.currentTimeMillis()));
				}
				if(!warningDialog.isVisible()){
					warningDialog.setAlwaysOnTop(true);
				}
				// Showing the dialog and disabling the login menu are Swing work, so they run on
				// the event dispatch thread; visibility is checked again there so a run queued
				// while the dialog was already open does nothing.
				ABSUtil.executeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						if(!warningDialog.isVisible()){
							warningDialog.setVisible(true);
							disableLoginMenu();
						}
					}
				});
			}
		} catch (Exception ex) {
			// Exceptions are swallowed here because scheduleAtFixedRate suppresses all later runs
			// once a run throws.
			ExceptionHandler.handleWithLogOnly(ex, "An exception occurred while executing License Check timer!");
		}
	}
}
