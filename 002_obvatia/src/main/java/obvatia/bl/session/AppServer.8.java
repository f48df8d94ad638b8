package obvatia.bl.session;

import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSUtil;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {
    private static transient Session serverSession = null;

	// TODO: Make HashTable to HashMap if possible
// #region group: Server Parameters
	private String hostName;
	private int serverPort;

	private ApplicationServer registeredDBObject;

	private transient obvatia.loadbalancer.ILoadBalancerSlave loadBalancer;
    private long previousMasterApplicationServerId;
	private Timestamp serverShutDownTime = null;
// #endregion group: Server Parameters

// #region group: Cached Lists
    private static Hashtable<Plant, Hashtable<String, SystemSettingMin>> systemSettingsHT = null;
    

// #endregion group: Cached Lists

// #region group: AppServerCommon Methods
	public String getFirstWorkstationCode(long plantID) throws ServerArchipelException {
		return callInServerSession(mgr -> mgr.getFirstWorkstationCode(plantID));
    }
// #endregion group: AppServerCommon Methods

	private transient Map<obvatia.bl.applicationaccess.DialogUseLogKey, java.util.LinkedList<obvatia.bl.applicationaccess.DialogUseLogValue>> dialogUse = Collections.synchronizedMap(new HashMap<>());
    public Map<obvatia.bl.applicationaccess.DialogUseLogKey, java.util.LinkedList<obvatia.bl.applicationaccess.DialogUseLogValue>> getDialogUse(){
        return dialogUse;
    }
    
    public void setDialogUse(Map<obvatia.bl.applicationaccess.DialogUseLogKey, java.util.LinkedList<obvatia.bl.applicationaccess.DialogUseLogValue>> dialogUse) {
        this.dialogUse = dialogUse;
    }
    
    /**
     * Pairs a scheduled task with the executor that runs it, so both can be looked up together.
     */
    private static class ScheduledProcess {
		private TaskScheduledProcess process;
		private ScheduledExecutorService executor;
		
		public ScheduledProcess(TaskScheduledProcess process, ScheduledExecutorService executor) {
			this.process = process;
			this.executor = executor;
		}
		
		public ScheduledExecutorService getScheduledExecutorService(){
			return executor;
		}
		
		public TaskScheduledProcess getTaskScheduledProcess(){
			return process;
		}
	}

	private class TaskUpdateDatabaseLoggingInfo extends TimerTask {
		@Override
		public void run() {
			try {
				// The session must be opened before updateDBLoggingSettings and is always closed
				// in finally, even when the update throws.
				AppServer.startSession(AppServer.serverSession);
				updateDBLoggingSettings();
			} catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, null);
            }
			finally {
				AppServer.endSession();
			}				
		}
	}

	private class TaskUpdateServerShutDownTime extends TimerTask {

		@Override
		public void run() {
			try {
				// Once a shutdown time is set, the load balancer slave is stopped and cleared; the
				// null check keeps stopService from being called twice on later runs.
				serverShutDownTime = callInServerSession(mgr -> mgr.getServerShutDownTime(registeredDBObject.getID()));
				if (serverShutDownTime != null) {
					if (loadBalancer != null) {
						loadBalancer.stopService();
						loadBalancer = null;
					}
				}
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		
	}

	private class TaskCleanUpReportParam extends TimerTask {

		@Override
		public void run() {
			try {
				runInServerSession(mgr -> mgr.cleanUpReportParam());
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, null);
			}
		}
		
	}
	
	/**
	 * Updates the server timestamp on every run and, once every 5 minutes, the UI, the server cache and the license check.
	 */
	private class TaskUpdateServerCache extends TimerTask {

		/**
		 * 300000 ms is 5 minutes; the cache, UI and license refresh run at most once per this
		 * interval, however often the task fires.
		 */
		private static final long TIMEOUT = 300000L;
		private long lastUseTimeMillis = 0L;

		@Override
		public void run() {
			try {
				AppServer.startSession(AppServer.serverSession);
				ABSUtil.tryToRunGc();
				// The timestamp update has its own catch so a failure there still lets the cache
				// refresh below run.
				try {
					updateServerTimestamp();									
				} catch(Exception ex) {
					try {
						ExceptionHandlerServer.handle(ex, "", "Exception in Server Maintenance Task That Update Server Timestamp " + ex.toString(), false, true);
					} catch (Exception e) {
					}
				}
				
				// On the first run lastUseTimeMillis is 0, so the difference is the whole epoch
				// time and the refresh always runs at once.
				long inactiveTimeMillis = System.currentTimeMillis() - lastUseTimeMillis;
				if (inactiveTimeMillis >= TIMEOUT) {
					
					try {
						ServerMgr.getInstance().updateUI();
						updateServerCache();
						ServerMgr.getInstance().checkLicense();
						// Adding the elapsed time to the old value sets lastUseTimeMillis to
						// roughly now, so the next refresh waits another TIMEOUT. It stays
						// unchanged when any of the three calls throws, so the refresh is retried
						// on the next run.
						lastUseTimeMillis = inactiveTimeMillis + lastUseTimeMillis;
					} catch(Exception ex) {
						try {
							ExceptionHandlerServer.handle(ex, "", "Exception in Server Maintenance Task That Update Cached Lists thread " + ex.toString(), false, true);
						} catch (Exception e) {
						}
					}
				}
			} finally {
				AppServer.endSession();
			}
		}
	}
}
