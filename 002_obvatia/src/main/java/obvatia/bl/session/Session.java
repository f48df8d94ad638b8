package obvatia.bl.session;

import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.DTOLicenseInfoEvent;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The server side of one login: the user, the workstation, the business unit and language the
 * user works in, and the objects the session holds while it works. Clients name their session by
 * its UUID on every call through the remote bridge.
 */
public class Session {

	private long objectID;
	private SysUserProfile sysUserProfile;
	private boolean conversion;
	private Workstation workstation;
	private String ipAddress;
	private int portClient;
	private final String sessionUUID = UUID.randomUUID().toString();

	private BusinessUnit currentBusinessUnit;
	private Language currentLanguage;
	private BatchJob currentBatchJob;
	private long currentPlantDepartmentID = -1;
	private Batch addedBatch;
	private boolean lockedAddBatch;
	private boolean lockedRptSoil;
	private long lockedImportBusinessUnitID = -1;
	private DTOLicenseInfoEvent dtoLicenseInfoEvent;

	private boolean singleTaskSysUser;
	private boolean expired;
	private boolean reused;
	private boolean logout;
	private boolean preparingForLogout;
	private volatile long lastUseTimeMillis = System.currentTimeMillis();
	/** Number of running jobs that hold the session; while above 0 its unit and language stay. */
	private int lockCount;
	/** Values that the server's code keeps for the time of this session. */
	private final Map<Object, Object> sessionVariables = new HashMap<Object, Object>();

	/**
	 * An empty session, for tests.
	 */
	public Session() {
	}

	public Session(long objectID, SysUserProfile sysUserProfile, boolean conversion, Workstation workstation,
			String ipAddress, int portClient) {
		this.objectID = objectID;
		this.sysUserProfile = sysUserProfile;
		this.conversion = conversion;
		this.workstation = workstation;
		this.ipAddress = ipAddress;
		this.portClient = portClient;
	}

	public long getObjectID() {
		return objectID;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
	}

	public boolean isConversion() {
		return conversion;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public String getWorkstationCode() {
		return workstation != null ? workstation.getCode() : null;
	}

	public long getWorkstationID() {
		return workstation != null ? workstation.getID() : -1;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public int getPortClient() {
		return portClient;
	}

	public BusinessUnit getCurrentBusinessUnit() {
		return currentBusinessUnit;
	}

	/**
	 * @throws SessionLockedException while a job holds the session (see {@link #lock()})
	 */
	public synchronized void setBusinessUnit(BusinessUnit businessUnit) throws SessionLockedException {
		checkNotLocked();
		this.currentBusinessUnit = businessUnit;
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	/**
	 * @throws SessionLockedException while a job holds the session (see {@link #lock()})
	 */
	public synchronized void setCurrentLanguage(Language language) throws SessionLockedException {
		checkNotLocked();
		this.currentLanguage = language;
	}

	/**
	 * The locale of the current language, or the default locale while no language is set.
	 */
	public Locale getLocale() {
		return currentLanguage != null && currentLanguage.getLocale() != null ? currentLanguage.getLocale() : Locale.getDefault();
	}

	private void checkNotLocked() throws SessionLockedException {
		if (lockCount > 0)
			throw new SessionLockedException("Session " + objectID + " is locked by a running job");
	}

	/**
	 * Holds the session for a running job: its business unit and language cannot change until the
	 * job calls {@link #unlock()}.
	 */
	public synchronized void lock() {
		lockCount++;
	}

	public synchronized void unlock() {
		if (lockCount > 0)
			lockCount--;
	}

	public BatchJob getCurrentBatchJob() {
		return currentBatchJob;
	}

	public void setCurrentBatchJob(BatchJob currentBatchJob) {
		this.currentBatchJob = currentBatchJob;
	}

	public long getCurrentPlantDepartmentID() {
		return currentPlantDepartmentID;
	}

	public void setCurrentPlantDepartmentID(long currentPlantDepartmentID) {
		this.currentPlantDepartmentID = currentPlantDepartmentID;
	}

	/**
	 * The plant department of the session's workstation.
	 */
	public PlantDepartment getDefaultPlantDepartmentForSession() {
		return workstation != null ? workstation.getPlantDepartment() : null;
	}

	public Batch getAddedBatch() {
		return addedBatch;
	}

	/**
	 * Records the batch this session added; the master batch it was added to is reached through
	 * the batch itself.
	 */
	public void setAddedBatch(Batch batch, Batch masterBatch) {
		this.addedBatch = batch;
	}

	public boolean isLockedAddBatch() {
		return lockedAddBatch;
	}

	public void setLockedAddBatch(Batch masterBatch, boolean lock) {
		this.lockedAddBatch = lock;
	}

	public boolean isLockedRptSoil() {
		return lockedRptSoil;
	}

	public void setLockedRptSoil(boolean lockedRptSoil) {
		this.lockedRptSoil = lockedRptSoil;
	}

	public long getLockedImportBusinessUnitID() {
		return lockedImportBusinessUnitID;
	}

	public void setLockedImportBusinessUnitID(long lockedImportBusinessUnitID) {
		this.lockedImportBusinessUnitID = lockedImportBusinessUnitID;
	}

	/**
	 * The licence this session works under: the latest one when the session first asks for it.
	 */
	public DTOLicenseInfoEvent getDtoLicenseInfoEvent() {
		if (dtoLicenseInfoEvent == null)
			dtoLicenseInfoEvent = ServerMgr.getInstance().getLatestLicInfoKey();
		return dtoLicenseInfoEvent;
	}

	public boolean isSingleTaskSysUser() {
		return singleTaskSysUser;
	}

	public void setSingleTaskSysUser(boolean singleTaskSysUser) {
		this.singleTaskSysUser = singleTaskSysUser;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	/**
	 * Set when a client reconnects to this existing session; the session's per-scan state may then
	 * be gone.
	 */
	public void setReused(boolean reused) {
		this.reused = reused;
	}

	public boolean isReconnected() {
		return reused;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public boolean isPreparingForLogout() {
		return preparingForLogout;
	}

	public void setPreparingForLogout(boolean preparingForLogout) {
		this.preparingForLogout = preparingForLogout;
	}

	public long getLastUseTimeMillis() {
		return lastUseTimeMillis;
	}

	/**
	 * Marks the session as used now, which restarts its idle timeout.
	 */
	public void updateTimer() {
		lastUseTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Called on every call of the client: a logged-out session serves no more calls, any other is
	 * marked as used.
	 */
	public void checkLogin() {
		if (logout)
			throw new UserDisconnectedException("Session " + objectID + " is logged out");
		updateTimer();
	}

	/**
	 * Releases the objects the session holds: its batch job, its added batch and its locks.
	 */
	public void releaseUsedObjects() {
		currentBatchJob = null;
		addedBatch = null;
		lockedAddBatch = false;
		lockedRptSoil = false;
		lockedImportBusinessUnitID = -1;
	}

	public Map<Object, Object> getSessionVariables() {
		return sessionVariables;
	}

	public void emptyCache() {
		synchronized (sessionVariables) {
			sessionVariables.clear();
		}
	}

	/**
	 * What the client keeps of this session.
	 */
	public UserSession toUserSession() {
		return new UserSession(objectID, sessionUUID, sysUserProfile, currentBusinessUnit, currentLanguage, workstation);
	}

	@Override
	public String toString() {
		return "Session " + objectID + " [user " + (sysUserProfile != null ? sysUserProfile.getName() : null)
				+ ", workstation " + getWorkstationCode() + ", " + ipAddress + ":" + portClient + ", " + sessionUUID + "]";
	}
}
