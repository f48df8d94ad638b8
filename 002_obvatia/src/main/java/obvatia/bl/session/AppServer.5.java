package obvatia.bl.session;
import obvatia.bl.HelperMgr;
import obvatia.bl.IABSServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res"); // resource bundle

	private static transient Session serverSession = null;

	private String hostName;
	private int serverPort;
	private ApplicationServer registeredDBObject;

	private transient HashMap<Long, ScheduledProcess> scheduledProcesses = null;
	private IABSServer serverManager;

	private transient ILoadBalancerSlave loadBalancer;

	private int referenceYear = -1;
	private int referenceWeek = -1;

	private final transient Object flagSynchronizedSystemSettingsHT = new Object();
	private final transient Object flagSynchronizedScheduledProcesses = new Object();

	private int databaseSettingsReferenceYear = 0;
	private int databaseSettingsReferenceWeek = 0;

	private Boolean isDaylightSavingTimePeriod;
	private int daylightSavingTimeHourOffset;

	private static class ScheduledProcess {
		private TaskScheduledProcess process;
		private ScheduledExecutorService executor;

		public ScheduledProcess(TaskScheduledProcess process, ScheduledExecutorService executor) {
			this.process = process;
			this.executor = executor;
		}

		public ScheduledExecutorService getScheduledExecutorService() {
			return executor;
		}

		public TaskScheduledProcess getTaskScheduledProcess() {
			return process;
		}
	}

	/**
	 * A null setting yields false; a value of another type is reported to the handler and false is
	 * returned if the handler does not throw.
	 */
	public boolean getBooleanSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return false;
		boolean b = false;
		try {
			b = ((Boolean) obj);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not boolean"); //$NON-NLS-1$
		}

		return b;
	}

	/**
	 * A null setting yields a space; a non-Character value is reported and a space is returned if
	 * the handler does not throw.
	 */
	public char getCharSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return ' ';
		char c = ' ';
		try {
			c = ((Character) obj);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not char"); //$NON-NLS-1$
		}

		return c;
	}

	/**
	 * A null setting yields -1, which callers cannot tell apart from a stored -1.
	 */
	public int getIntSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return -1;
		int i = -1;
		try {
			i = ((Integer) obj).intValue();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not integer"); //$NON-NLS-1$
		}

		return i;
	}

	/**
	 * A null setting yields null; any other value is turned into its string form.
	 */
	public String getStringSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return null;
		String s = null;
		try {
			s = String.valueOf(obj);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not string"); //$NON-NLS-1$
		}

		return s;
	}

	/**
	 * A null setting yields null, unlike the primitive getters, which return a default.
	 */
	public Float getFloatSettingValue(Plant plant, String settingName) throws ServerArchipelException {

		Object obj = getSettingValue(plant, settingName);
		if (obj == null)
			return null;
		Float f = null;
		try {
			f = ((Float) obj).floatValue();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, settingName + " is not float"); //$NON-NLS-1$
		}

		return f;
	}

	/**
	 * Conversion sessions always report settlement as inactive; a failed lookup is only logged and
	 * gives false.
	 */
	public boolean isSettlementActive(Session session) throws ServerArchipelException {
		if (session.isConversion())
			return false;
		try {
			return getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE"); //$NON-NLS-1$
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "System setting SETTLEMENTACTIVE not found! "); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * True only when TAXDEFINITION equals "US"; conversion sessions, a missing business unit or
	 * plant, and failed lookups give false.
	 */
	public boolean isTaxDefinitionUS(Session session) {
		if (session.isConversion())
			return false;
		if (session.getCurrentBusinessUnit() == null || session.getCurrentBusinessUnit().getPlant() == null)
			return false;
		try {
			return ("US".equals(getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION")));
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "System setting TAXDEFINITION not found! ");
		}
		return false;
	}

	public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
		doCheck();
		return Main.getBean(HelperMgr.class).getDefaultForTable(table, locale);
	}

	public boolean isSettingUsedAsDefault(Plant plant, String settingName) throws ServerArchipelException {
		synchronized (flagSynchronizedSystemSettingsHT) {
			try {
				SystemSettingMin ssMin = getSystemSetting(plant, settingName);
				return ssMin.isUsedAsDefault();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e,
						res.getString("msgError_getting_system") + " " + settingName + " " + res.getString("msgfor_plant")
								+ plant.getCode());
				return false;
			}
		}
	}

	public String getServerLanguageCode() {
		return serverSession.getCurrentLanguage().getCode();
	}

	public Language getServerLanguage() {
		return serverSession.getCurrentLanguage();
	}

	/**
	 * A positive reference year set on this object takes precedence over the database setting;
	 * zero or -1 falls back to it.
	 */
	public int getReferenceYear() {
		doCheck();
		if (referenceYear > 0)
			return referenceYear;
		else
			return databaseSettingsReferenceYear;
	}

	/**
	 * A positive reference week takes precedence over the database setting, as for the year.
	 */
	public int getReferenceWeek() {
		doCheck();
		if (referenceWeek > 0)
			return referenceWeek;
		else
			return databaseSettingsReferenceWeek;
	}

	public long getSequenceNextVal(String seqName) throws ServerArchipelException {
		doCheck();
		return (long) callInServerSession(mgr -> _lambda$getSequenceNextVal$11(seqName, mgr));
	}

	public void storeLicenses(long stl, long ftl) throws Exception {
		ApplicationAccessMgr applicationAccessMgr = Main.getBean(ApplicationAccessMgr.class);
		try {
			// The license values are stored inside the server session; endNestedSession runs even
			// if storing fails.
			startNestedSession(serverSession);
			applicationAccessMgr.storeLicenses(stl, ftl);
		} finally {
			endNestedSession();
		}
	}

	public void addPeakUsersTotalsRow() throws ServerArchipelException {
		runInServerSession((ApplicationAccessMgr mgr) -> _lambda$addPeakUsersTotalsRow$12(mgr));
	}

	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {
		runInServerSession((ApplicationAccessMgr mgr) -> _lambda$storeUsers$13(singleUsers, fullUsers, mgr));
	}

	public void registerApplicationServer(String hardwareKey) throws ServerArchipelException {

		ApplicationServer as = new ApplicationServer(0L);
		as.setServerName(hostName.toUpperCase());
		as.setServerPort(serverPort);

		try {
			registeredDBObject = callInServerSession(mgr -> _lambda$registerApplicationServer$14(as, hardwareKey, mgr));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		}

	}

	/**
	 * The stored server record is reused when one exists, otherwise a new one is built; either way
	 * name and port are overwritten with this host (upper case) and port before saving.
	 */
	public void registerApplicationServerNew(String hardwareKey) throws ServerArchipelException {

		try {
			ApplicationServer as;
			startNestedSession(serverSession);
			as = callInServerSession(mgr -> _lambda$registerApplicationServerNew$15(mgr));

			if (as == null)
				as = new ApplicationServer();

			as.setServerName(hostName.toUpperCase());
			as.setServerPort(serverPort);

			ApplicationServer asForLambda = as;
			registeredDBObject = callInServerSession(mgr -> _lambda$registerApplicationServerNew$16(asForLambda,
					hardwareKey, mgr));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
		} finally {
			endNestedSession();
		}
	}

	public ApplicationServer getRegisteredApplicationServer() throws ServerArchipelException {
		try {
			startNestedSession(serverSession);
			ApplicationServer as = callInServerSession(mgr -> _lambda$getRegisteredApplicationServer$17(mgr));
			return as;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, res.getString("msgCannot_register_application_server"));
			return null;
		} finally {
			endNestedSession();
		}
	}

	/**
	 * Returns -1 when the server is unregistered, its record is not cluster content, or it has no
	 * cluster.
	 */
	public long getAppServerClusterID() {
		if (registeredDBObject != null) {
			if (registeredDBObject instanceof AppServerClusterContent && ((AppServerClusterContent) registeredDBObject).getAppServerCluster() != null)
				return ((AppServerClusterContent) registeredDBObject).getAppServerCluster().getID();
		}
		return -1;
	}

	public boolean isAnyProcessInProgress() throws ServerArchipelException {
		return callInServerSession(mgr -> _lambda$isAnyProcessInProgress$18(mgr)).booleanValue();
	}

	public void setToFailedProcessesInProgress() throws ServerArchipelException {
		runInServerSession((ApplicationAccessMgr mgr) -> _lambda$setToFailedProcessesInProgress$19(mgr));
	}

	public List<PlantProcess> getAllServerProcesses() throws ServerArchipelException {
		return callInServerSession(mgr -> _lambda$getAllServerProcesses$20(mgr));
	}

	public void refreshServerProcess(PlantProcess plantprocess, char op) throws ServerArchipelException {
		// Under the new scheduling mechanism a node that is not the master does not schedule
		// locally; it only asks the master to refresh and returns.
		if (isNewSchedulingMechanism() && loadBalancer != null && !(loadBalancer instanceof IMasterAppServer)) {
			loadBalancer.informMasterForRefresh(true, false);
			return;
		}

		synchronized (flagSynchronizedScheduledProcesses) {
			if (scheduledProcesses == null)
				scheduledProcesses = new HashMap<Long, ScheduledProcess>();

			// 'U' and 'D' first stop and drop the running executor for this ID; 'U' then falls
			// through to reschedule it like an insert.
			if ((op == 'U' || op == 'D') && scheduledProcesses != null && scheduledProcesses.size() > 0) {
				ScheduledProcess v = scheduledProcesses.get(Long.valueOf(plantprocess.getID()));
				ScheduledExecutorService oldExecutor = (v != null) ? v.getScheduledExecutorService() : null;
				if (oldExecutor != null) {
					ABSUtil.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000 /* 30 sec. */);
					scheduledProcesses.remove(Long.valueOf(plantprocess.getID()));
				}
			}

			// Only active processes assigned to this server are scheduled: by host name and port
			// under the old mechanism, by cluster ID under the new one.
			if (op == 'I' || op == 'U') {
				if (!(isNewSchedulingMechanism())) {
					if (plantprocess.isActive()
							&& plantprocess.getApplicationServer().getServerName().equals(this.getHostName())
							&& plantprocess.getApplicationServer().getServerPort() == this.getPortNumber())
						// Add only scheduled processes for current server.
						createAndScheduleProcess(plantprocess);
				} else {
					if (plantprocess.isActive() && plantprocess.getAppServerCluster().getID() == this.getAppServerClusterID()) {
						createAndScheduleProcess(plantprocess);
					}
				}
			}
		}
	}

	private void createAndScheduleProcess(PlantProcess plantprocess) throws ServerArchipelException {

		TaskScheduledProcess process = new TaskScheduledProcess(plantprocess, this.loadBalancer, null, null);
		// Each scheduled process owns a single-thread executor, so one process never overlaps
		// itself and can be stopped alone by shutting down its executor.
		ScheduledExecutorService scheduledProcessExecutorService = Executors.newScheduledThreadPool(1);
		// Callers must create the map first; refreshServerProcess does so under
		// flagSynchronizedScheduledProcesses before calling here.
		if (scheduledProcesses == null)
			throw new RuntimeException("Internal error. createTimerScheduledProcess(scheduledProcesses==null,...)."); //$NON-NLS-1$

		// Any executor already held for this ID is stopped (waiting up to 30 s) before the new one
		// is stored, so a process never runs on two executors at once.
		ScheduledProcess v = scheduledProcesses.get(Long.valueOf(plantprocess.getID()));
		ScheduledExecutorService oldExecutor = (v != null) ? v.getScheduledExecutorService() : null;
		if (oldExecutor != null) {
			ABSUtil.shutdownAndAwaitTerminationExecutorService(oldExecutor, 30000 /* 30 sec. */);
			scheduledProcesses.remove(plantprocess.getID());
		}

		// A future scheduled time is used as is; a past or present one is replaced by the value
		// the server session computes from the process and a null first run.
		Timestamp firstRun = null;
		if (plantprocess.getScheduledDateTime().after(new Timestamp(System.currentTimeMillis()))) {
			firstRun = plantprocess.getScheduledDateTime();
			ExceptionHandlerServer.addToLogOnly(
					new StringBuilder().append('\t').append(new Timestamp(System.currentTimeMillis())).append('\t').append(
							"Process").append(" ").append(plantprocess
									.getProcess().getDescription()).append(" ").append(plantprocess.toString()).append(" ").append((" "))
							.append("is scheduled on ").append(firstRun).append('.').toString(), 5);

		} else {
			Timestamp firstRunLambda = firstRun;
			firstRun = callInServerSession(mgr -> _lambda$createAndScheduleProcess$21(plantprocess, firstRunLambda, mgr));
		}

		// The initial delay is firstRun minus now; when firstRun is past the executor treats a
		// negative delay as zero and runs at once. Example: firstRun 5000 ms ahead with a
		// frequency of 3600000 gives a run in 5 s, then hourly.
		scheduledProcessExecutorService.scheduleAtFixedRate(process, firstRun.getTime() - System.currentTimeMillis(),
				(long) (plantprocess.getMillisecondsScheduledProcessFrequency()), TimeUnit.MILLISECONDS);
		scheduledProcesses.put(plantprocess.getID(), new ScheduledProcess(process, scheduledProcessExecutorService));
	}

	public void storeAllFromLicFile(LicInfo licInfo) throws ServerArchipelException {
		runInServerSession((ApplicationAccessMgr mgr) -> _lambda$storeAllFromLicFile$22(licInfo, mgr));
	}

	public String getDatabaseCode() {
		return ServerMgr.getInstance().getDatabaseCode();
	}

	public List<Dialogs> getDialogsPerPlant(long plantID) throws RemoteException {
		return ServerMgr.getInstance().getDialogsPerPlant(plantID);
	}

	public ArrayList<Dialogs> getDialogsForAllPlants() throws RemoteException {
		return ServerMgr.getInstance().getDialogsForAllPlants();
	}

	public void updateServerScheduledProcessesList() {

		try {

			List<PlantProcess> dbServerProcessesList = getAllServerProcesses();

			// A null list from the database stops every scheduled process on this server.
			if (dbServerProcessesList == null) {
				stopScheduledProcesses();
				return;
			}

			// One flag per database row; a row is flagged once an existing scheduled process has
			// been matched to it, and every unflagged row is inserted as new in step 1.
			boolean[] dbServerProcessesListProcessed = new boolean[dbServerProcessesList.size()];
			for (int i = 0; i < dbServerProcessesList.size(); i++)
				dbServerProcessesListProcessed[i] = false;

			try {

				// The DST state seen on the first call is the baseline; later calls compare
				// against it, so the offset is nonzero only on the first run after a transition.
				// Example: false then true gives +1, true then false gives -1.
				if (isDaylightSavingTimePeriod == null)
					isDaylightSavingTimePeriod = TimeZone.getDefault().inDaylightTime(new Date());
				// The offset is reset on every call, so a DST reschedule happens only in the one
				// pass that detects the transition.
				daylightSavingTimeHourOffset = 0;
				boolean currDaylightSavingTime = TimeZone.getDefault().inDaylightTime(new Date());
				if (currDaylightSavingTime != isDaylightSavingTimePeriod) {
					if (!isDaylightSavingTimePeriod && currDaylightSavingTime)
						daylightSavingTimeHourOffset = 1;
					if (isDaylightSavingTimePeriod && !currDaylightSavingTime)
						daylightSavingTimeHourOffset = -1;
					isDaylightSavingTimePeriod = currDaylightSavingTime;
					ExceptionHandlerServer.addToLogOnly(
							new StringBuilder("\t!!!Detected DST transition to ").append(daylightSavingTimeHourOffset > 0 ? "Summer" : "Normal")
									.append(" hour.").toString(),
							5);
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,
						"FAILED for DST transition within updateServerScheduledProcessesList().");
			}

			synchronized (flagSynchronizedScheduledProcesses) {

				if (scheduledProcesses != null && scheduledProcesses.size() > 0) {

					// 0. Reschedule existing processes.
					HashMap<Long, ScheduledProcess> copyOfScheduledProcesses = (HashMap<Long, ScheduledProcess>) scheduledProcesses.clone();

					copyOfScheduledProcesses.forEach((k, v) -> {
						try {
							TaskScheduledProcess oldTimerScheduledProcess = v.getTaskScheduledProcess();
							PlantProcess oldPlantProcess = oldTimerScheduledProcess.getPlantProcess();
							// A process whose status is 1 and still exists in the database is left
							// running untouched, even across a DST transition.
							final boolean inProgress = (oldPlantProcess.getStatus() == 1); // 1 - in progress.
							PlantProcess newPlantProcess1 = null;
							boolean isDeletedProcess = true;
							int j1 = 0;

							// The search skips rows already matched, and j1 keeps the matched
							// index after the break so that row can be flagged below.
							for (j1 = 0; j1 < dbServerProcessesList.size(); j1++) {
								if (!dbServerProcessesListProcessed[j1]) {
									newPlantProcess1 = dbServerProcessesList.get(j1);
									if (oldPlantProcess.getID() == newPlantProcess1.getID()) {
										isDeletedProcess = false;
										break;
									} else {
										newPlantProcess1 = null;
									}
								}
							}

							if (inProgress && newPlantProcess1 != null) {
								dbServerProcessesListProcessed[j1] = true; // Important for removal of the unprocessed processes!
								return; // Continue.
							}

							if (hasToRescheduleForDaylightSavingTime(newPlantProcess1))
								ExceptionHandlerServer.addToLogOnly(
										new StringBuilder("\tDST will try to reschedule the Process [ ").append(newPlantProcess1.getID())
												.append(" / ").append(newPlantProcess1.getProcess().getDescription()).append(" ] / [ ")
												.append(newPlantProcess1.toString()).append(" ].").toString(),
										5);

							// No matching row means the process was removed from the database, so
							// its executor is stopped.
							if (isDeletedProcess) {
								refreshServerProcess(oldPlantProcess, 'D');
								return; // Continue.
							}

							// Rescheduled.
							dbServerProcessesListProcessed[j1] = true; // Important for removal of the unprocessed processes!
							// Same frequency and same scheduled date-time, with start times equal
							// or both null, means the schedule is unchanged; it is rebuilt only
							// when a DST transition affects it.
							if (oldPlantProcess.getFrequency() == newPlantProcess1.getFrequency()
									&& ((oldPlantProcess.getStartTime() == null && newPlantProcess1.getStartTime() == null
											&& ABSUtil.compareTimestamps(oldPlantProcess.getScheduledDateTime(), newPlantProcess1.getScheduledDateTime(),
													false) == 0)
											|| (oldPlantProcess.getStartTime() != null && newPlantProcess1.getStartTime() != null
													&& ABSUtil.compareTimestamps(oldPlantProcess.getScheduledDateTime(),
															newPlantProcess1.getScheduledDateTime(), false) == 0
													&& ABSUtil.compareTimes(oldPlantProcess.getStartTime(), newPlantProcess1.getStartTime()) == 0))) {
								if (hasToRescheduleForDaylightSavingTime(newPlantProcess1))
									refreshServerProcess(newPlantProcess1, 'U');
								return; // Continue.
							}

							// Any schedule difference rebuilds the executor with the database row.
							refreshServerProcess(newPlantProcess1, 'U');
						} catch (ServerArchipelException exc1) {
							ExceptionHandlerServer.handleWithLogOnly(exc1, "Failed to updateServerScheduledProcessesList.");
						}

					});

					copyOfScheduledProcesses.clear();
					copyOfScheduledProcesses = null;
				}

				// 1. Create new scheduled processes.
				if (scheduledProcesses == null)
					scheduledProcesses = new HashMap<Long, ScheduledProcess>();

				// Rows never matched to an existing process are new and are scheduled as inserts.
				for (int j = 0; j < dbServerProcessesList.size(); j++) {
					if (!dbServerProcessesListProcessed[j]) {
						PlantProcess newPlantProcess = dbServerProcessesList.get(j);
						refreshServerProcess(newPlantProcess, 'I');
					}
				}
			}
		} catch (ServerArchipelException exc) {
			ExceptionHandlerServer.handleWithLogOnly(exc, "Failed to updateServerScheduledProcessesList.");
		}
	}

	/**
	 * Only processes with frequency 20 or more are rescheduled after a DST transition, and only in
	 * the pass where the offset is nonzero.
	 */
	private boolean hasToRescheduleForDaylightSavingTime(PlantProcess rescheduledPlantProcess) {
		// A deleted process has no counterpart to reschedule.
		return daylightSavingTimeHourOffset != 0 && rescheduledPlantProcess != null
				&& rescheduledPlantProcess.getFrequency() >= 20;
	}

	public Map<String, Map<String, String>> retrieveModuleLists() throws ServerArchipelException {
		return serverManager.cacheModuleLists();
	}

	public boolean hasModule(String moduleCode) throws ServerArchipelException {
		Session session = getCurrentSession();
		BusinessUnit businessUnit = session.getCurrentBusinessUnit();
		if (businessUnit == null) {
			return false;
		}
		Plant plant = businessUnit.getPlant();
		return hasModule(plant.getCode(), moduleCode);
	}

	/**
	 * Module check result 0 means available and 1 means expired, which is logged; any other value
	 * means not available.
	 */
	public boolean hasModule(String plantCode, String moduleCode) {
		switch (serverManager.hasModule(plantCode, moduleCode)) {
		case 0:
			return true;
		case 1:
			ExceptionHandlerServer.addToLogOnly("Module " + moduleCode + " for plant " + plantCode + " is expired!");
			break;
		}
		return false;
	}

	/**
	 * Assumes the current session has a business unit with a plant; unlike hasModule(String) there
	 * is no null check.
	 */
	public boolean hasOneOfModules(String... modules) {
		String plantCode = getCurrentSession().getCurrentBusinessUnit().getPlant().getCode();
		switch (serverManager.hasOneOfModules(plantCode, modules)) {
		case 0:
			return true;
		case 1:
			ExceptionHandlerServer.addToLogOnly("Modules " + Arrays.toString(modules) + " for plant " + plantCode + " is expired!");
			break;
		}
		return false;
	}

	/**
	 * Non-negative results pass through unchanged; every negative result is folded to -1.
	 */
	public int isExpiredModule(String plantCode, String moduleCode) throws ServerArchipelException {
		int result = serverManager.hasModule(plantCode, moduleCode);
		if (result >= 0) {
			return result;
		}
		return -1;
	}
}
