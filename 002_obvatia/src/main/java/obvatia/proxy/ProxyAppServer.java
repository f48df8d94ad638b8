package obvatia.proxy;

import obvatia.bl.IHelperMgr;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IApplicationAccessHelperMgr;
import obvatia.bl.applicationaccess.IApplicationAccessMgr;
import obvatia.bl.applicationaccess.IConfigurationMgr;
import obvatia.bl.applicationaccess.IConfigurationMgrHelper;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.billing.IBillingMgr;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.customer.ICustomerMgr;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.IDeliveryMgr;
import obvatia.bl.delivery.IStockCountingMgr;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.IGarmentMgr;
import obvatia.bl.garment.IStockRoomMgr;
import obvatia.bl.ors.IOrsMgr;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.IPlantMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.IProductMgr;
import obvatia.bl.pwb.IPWBMgr;
import obvatia.bl.scan.IReturnToStockMgr;
import obvatia.bl.scan.IScanMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServerCommon;
import obvatia.bl.session.SessionLockedException;
import obvatia.bl.session.UserDisconnectedException;
import obvatia.bl.session.UserSession;
import obvatia.callback.CallbackManager;
import obvatia.callback.ICallbackManager;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ExceptionHandler;

import com.healthmarketscience.rmiio.RemoteInputStreamClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The application server as its client sees it: the managers, the system settings of the current
 * plant, the modules and the client's own session. On the client the calls go through the remote
 * bridge of the server in the client's session; inside the server (no bridge set) they go to the
 * server's own objects.
 */
public class ProxyAppServer extends ProxyAppServerCommon implements IAppServerCommon, IRemoteBridgeClientInvoker {

	private static final ProxyAppServer instance = new ProxyAppServer();

	private IRemoteBridge remoteBridge;
	private UserSession userSession;
	private final Map<Class<?>, Object> managers = new HashMap<Class<?>, Object>();
	private IAppServerMgr appServerMgr;
	private ICallbackManager callbackManager;

	/** The system settings of the current plant, loaded on first use. */
	private Hashtable<String, SystemSettingMin> settings;
	private final Hashtable<Long, String> sysUserNames = new Hashtable<Long, String>();
	private boolean toolTipExportRunning;

	public static ProxyAppServer getInstance() {
		return instance;
	}

	/**
	 * A proxy of the interface whose calls the invoker sends over a remote bridge, in the session
	 * of the UUID (the server session when null).
	 */
	public static Object createProxy(Class<?> targetInterface, IRemoteBridgeClientInvoker invoker, String sessionUUID) {
		return Proxy.newProxyInstance(targetInterface.getClassLoader(), new Class[] { targetInterface },
				new RemoteBridgeProxy(targetInterface, invoker, sessionUUID));
	}

	/**
	 * True when the failure means that the connection to the server or the session on it is lost,
	 * so the client has to connect again. Such failures come as unchecked exceptions.
	 */
	public static boolean reconnectable(Exception e) {
		if (!(e instanceof RuntimeException))
			return false;
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof UserDisconnectedException || t instanceof ConnectException
					|| t instanceof ConnectIOException || t instanceof NoSuchObjectException)
				return true;
		}
		return false;
	}

	/**
	 * Connects the client to the application server behind the bridge.
	 */
	public synchronized void setRemoteBridge(IRemoteBridge remoteBridge) {
		this.remoteBridge = remoteBridge;
		appServerMgr = null;
		callbackManager = null;
		managers.clear();
	}

	/**
	 * The session the client got at its login; later calls run in it.
	 */
	public synchronized void setUserSession(UserSession userSession) {
		this.userSession = userSession;
		managers.clear();
		settings = null;
	}

	@Override
	public UserSession getUserSession() {
		return userSession;
	}

	@Override
	public RemoteInvocationResult invoke(RemoteInvocation invocation) throws Exception {
		return remoteBridge.invoke(invocation);
	}

	private boolean inServer() {
		return remoteBridge == null;
	}

	/**
	 * The manager of the interface: inside the server the bean itself, on the client a proxy that
	 * calls it in the client's session.
	 */
	@SuppressWarnings("unchecked")
	private synchronized <T> T getManager(Class<T> managerInterface) {
		if (inServer())
			return Main.getBean(managerInterface);
		Object manager = managers.get(managerInterface);
		if (manager == null) {
			manager = createProxy(managerInterface, this, userSession != null ? userSession.getSessionUUID() : null);
			managers.put(managerInterface, manager);
		}
		return (T) manager;
	}

	/**
	 * The application server's own services, in the server session.
	 */
	public synchronized IAppServerMgr getAppServerMgr() {
		if (inServer())
			return AppServer.getInstance();
		if (appServerMgr == null)
			appServerMgr = (IAppServerMgr) createProxy(IAppServerMgr.class, this, null);
		return appServerMgr;
	}

	/**
	 * The server's store of process progress, which CallbackThread reads.
	 */
	public synchronized ICallbackManager getCallbackManager() {
		if (inServer())
			return CallbackManager.getInstance();
		if (callbackManager == null)
			callbackManager = (ICallbackManager) createProxy(ICallbackManager.class, this, null);
		return callbackManager;
	}

	public ICustomerMgr getCustomerMgr() {
		return getManager(ICustomerMgr.class);
	}

	public IBillingMgr getBillingMgr() {
		return getManager(IBillingMgr.class);
	}

	public IGarmentMgr getGarmentMgr() {
		return getManager(IGarmentMgr.class);
	}

	public IContractMgr getContractMgr() {
		return getManager(IContractMgr.class);
	}

	public IApplicationAccessMgr getApplicationAccessMgr() {
		return getManager(IApplicationAccessMgr.class);
	}

	public IApplicationAccessHelperMgr getApplicationAccessHelperMgr() {
		return getManager(IApplicationAccessHelperMgr.class);
	}

	public IScanMgr getScanMgr() {
		return getManager(IScanMgr.class);
	}

	public IProductMgr getProductMgr() {
		return getManager(IProductMgr.class);
	}

	public IDeliveryMgr getDeliveryMgr() {
		return getManager(IDeliveryMgr.class);
	}

	public IPWBMgr getPWBMgr() {
		return getManager(IPWBMgr.class);
	}

	public IStockRoomMgr getStockRoomMgr() {
		return getManager(IStockRoomMgr.class);
	}

	public IPlantMgr getPlantMgr() {
		return getManager(IPlantMgr.class);
	}

	public IOrsMgr getOrsMgr() {
		return getManager(IOrsMgr.class);
	}

	public IConfigurationMgr getConfigurationMgr() {
		return getManager(IConfigurationMgr.class);
	}

	public IConfigurationMgrHelper getConfigurationMgrHelper() {
		return getManager(IConfigurationMgrHelper.class);
	}

	public IHelperMgr getHelperMgr() {
		return getManager(IHelperMgr.class);
	}

	public IStockCountingMgr getStockCountingMgr() {
		return getManager(IStockCountingMgr.class);
	}

	public IReturnToStockMgr getReturnToStockMgr() {
		return getManager(IReturnToStockMgr.class);
	}

	// ---- the client's session ----

	public SysUserProfile getSysUserProfile() {
		return userSession != null ? userSession.getSysUserProfile() : null;
	}

	public long getCurrentSysUserID() {
		return getSysUserProfile() != null ? getSysUserProfile().getID() : -1;
	}

	public Plant getCurrentPlant() {
		return userSession != null && userSession.getBusinessUnit() != null ? userSession.getBusinessUnit().getPlant() : null;
	}

	public long getWorkstationID() {
		return userSession != null && userSession.getWorkstation() != null ? userSession.getWorkstation().getID() : -1;
	}

	/**
	 * Switches the session to the business unit, here and on the server; the settings of its plant
	 * are loaded again.
	 */
	public synchronized void setCurrentBusinessUnit(BusinessUnit businessUnit) throws SessionLockedException {
		getAppServerMgr().setCurrentBusinessUnit(userSession.getSessionUUID(), businessUnit);
		userSession.setBusinessUnit(businessUnit);
		settings = null;
	}

	public synchronized void setCurrentLanguage(Language language) throws SessionLockedException {
		getAppServerMgr().setCurrentLanguage(userSession.getSessionUUID(), language);
		userSession.setCurrentLanguage(language);
	}

	/**
	 * Loads the user's profile again, after its rights were changed.
	 */
	public void refreshCachedSysUserProfile() throws ServerArchipelException {
		userSession.setSysUserProfile(getAppServerMgr().checkSysUser(getCurrentSysUserID()));
	}

	/**
	 * Ends the session on the server.
	 */
	public synchronized void logout() {
		if (userSession != null)
			getAppServerMgr().logout(userSession.getSessionUUID());
		setUserSession(null);
	}

	// ---- system settings of the current plant ----

	private synchronized Hashtable<String, SystemSettingMin> getSettings() throws ServerArchipelException {
		if (settings == null) {
			Hashtable<String, SystemSettingMin> loaded = getAppServerMgr().getSystemSettingsList(getCurrentPlant());
			settings = loaded != null ? new Hashtable<String, SystemSettingMin>(loaded) : new Hashtable<String, SystemSettingMin>();
		}
		return settings;
	}

	private SystemSettingMin getSetting(String settingName) throws ServerArchipelException {
		SystemSettingMin setting = getSettings().get(settingName);
		if (setting == null)
			throw new ServerArchipelException("System setting " + settingName + " does not exist for plant "
					+ (getCurrentPlant() != null ? getCurrentPlant().getCode() : null));
		return setting;
	}

	/**
	 * The value of the setting for the current plant; null when the plant has no such setting, as the server answers.
	 */
	public Object getSettingValue(String settingName) throws ServerArchipelException {
		SystemSettingMin setting = getSettings().get(settingName);
		return setting != null ? setting.getValue() : null;
	}

	/**
	 * The value of the setting for the plant; when it cannot be read the user is shown why, and null comes back.
	 */
	public Object getSettingValue(Plant plant, String settingName) {
		try {
			return getAppServerMgr().getSettingValue(plant, settingName);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
			return null;
		}
	}

	/**
	 * As getSettingValue, but null when the setting cannot be read.
	 */
	public Object getSettingValueNoMsg(String settingName) {
		try {
			return getSettingValue(settingName);
		} catch (ServerArchipelException e) {
			return null;
		}
	}

	public Object getSettingValueNoMsg(Plant plant, String settingName) {
		try {
			return getAppServerMgr().getSettingValue(plant, settingName);
		} catch (ServerArchipelException e) {
			return null;
		}
	}

	/**
	 * The setting as a number; -1 when it has no value, and when it cannot be read (the user is shown why).
	 */
	public int getIntegerSettingValue(String settingName) {
		try {
			Object value = getSettingValue(settingName);
			return value != null ? ((Number) value).intValue() : -1;
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
			return -1;
		}
	}

	/**
	 * The setting as a flag; false when it has no value, and when it cannot be read (the user is shown why).
	 */
	public boolean getBooleanSettingValue(String settingName) {
		try {
			Object value = getSettingValue(settingName);
			return value != null && (Boolean) value;
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	public String getStringSettingValue(String settingName) throws ServerArchipelException {
		Object value = getSettingValue(settingName);
		return value != null ? value.toString() : null;
	}

	public Float getFloatSettingValue(String settingName) throws ServerArchipelException {
		Object value = getSettingValue(settingName);
		return value != null ? ((Number) value).floatValue() : null;
	}

	public boolean isSettingUsedAsDefault(String settingName) throws ServerArchipelException {
		return getSetting(settingName).isUsedAsDefault();
	}

	/**
	 * As isSettingUsedAsDefault, but false when the setting cannot be read.
	 */
	public boolean isSettingUsedAsDefaultNoMsg(String settingName) {
		try {
			return isSettingUsedAsDefault(settingName);
		} catch (ServerArchipelException e) {
			return false;
		}
	}

	public boolean isSettingUsedAsDefaultNoMsg(Plant plant, String settingName) {
		try {
			return getAppServerMgr().isSettingUsedAsDefault(plant, settingName);
		} catch (ServerArchipelException e) {
			return false;
		}
	}

	/**
	 * True when the setting SETTLEMENTACTIVE is on for the current plant; false when it cannot be
	 * read.
	 */
	public boolean isSettlementActive() {
		Object value = getSettingValueNoMsg("SETTLEMENTACTIVE");
		return value != null && (Boolean) value;
	}

	/**
	 * Puts a setting that was just stored into the settings of the current plant.
	 */
	public synchronized void updateOneSSForCurrentPlantInClientCache(SystemSetting setting) throws ServerArchipelException {
		getSettings().put(setting.getName(), new SystemSettingMin(ExceptionHandlerBase.getErrorLog(), setting));
	}

	/**
	 * While the tool tips are exported, settings can be given fixed values for this client.
	 */
	public void setToolTipExportRunning(boolean running) {
		toolTipExportRunning = running;
	}

	public synchronized void toolTipsExportUpdateSysSetting(String settingName, SystemSettingMin setting) {
		if (!toolTipExportRunning)
			return;
		try {
			getSettings().put(settingName, setting);
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Drops the fixed values: the settings are loaded from the server again.
	 */
	public synchronized void toolTipExportResetSysSettings() {
		settings = null;
	}

	// ---- the server's other services ----

	@Override
	public boolean hasModule(String plantCode, String moduleCode) {
		return getAppServerMgr().hasModule(plantCode, moduleCode);
	}

	/**
	 * The value the licence gives the module for the plant.
	 */
	public String getModuleValue(String plantCode, String moduleCode) throws ServerArchipelException {
		return getAppServerMgr().getModuleValue(plantCode, moduleCode);
	}

	public boolean hasModuleForCurrentPlant(String moduleCode) {
		return getCurrentPlant() != null && hasModule(getCurrentPlant().getCode(), moduleCode);
	}

	/**
	 * True when at least one of the plants has the module.
	 */
	public boolean hasModuleAtLeastOnePlant(ArrayList<String> plantCodes, String moduleCode) {
		for (String plantCode : plantCodes) {
			if (hasModule(plantCode, moduleCode))
				return true;
		}
		return false;
	}

	@Override
	public String getDatabaseCode() {
		return getAppServerMgr().getDatabaseCode();
	}

	@Override
	public String getCompanyShortName() {
		return getAppServerMgr().getCompanyShortName();
	}

	/**
	 * The name of the system user, asked from the server once per user.
	 */
	@Override
	public String getSysUserName(long sysUserID) {
		String name = sysUserNames.get(sysUserID);
		if (name == null) {
			name = getAppServerMgr().getSysUserName(sysUserID);
			if (name != null)
				sysUserNames.put(sysUserID, name);
		}
		return name;
	}

	public void resetSysUsersCache() {
		sysUserNames.clear();
	}

	public Flag getAutoFlag(int autoFlagType, long plantID) throws ServerArchipelException {
		return getApplicationAccessMgr().getAutoFlag(autoFlagType, plantID);
	}

	@Override
	public String getFileName(String pathOnServer) {
		return getAppServerMgr().getFileName(pathOnServer);
	}

	/**
	 * Copies the file at the path on the server to the local path.
	 */
	public void getFile(String remotePath, String localPath) throws Exception {
		InputStream in = inServer() ? Files.newInputStream(Paths.get(remotePath))
				: RemoteInputStreamClient.wrap(remoteBridge.getFile(remotePath));
		try {
			Files.copy(in, Paths.get(localPath), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}

	/**
	 * Prints the labels of the print queue records that the server returned for printing on the
	 * client (their label printer generates a print file; the server filled in the line to
	 * print): each line is written as a print file into the print directory of the label printer.
	 * The other records were printed by the server.
	 */
	public void printLabelDirectly(List<?> printQueues) throws ServerArchipelException {
		if (printQueues == null)
			return;
		for (Object o : printQueues) {
			if (!(o instanceof PrintQueue) || ((PrintQueue) o).getStringBufferToPrint() == null)
				continue;
			PrintQueue printQueue = (PrintQueue) o;
			LabelPrinter labelPrinter = printQueue.getLabelPrinter();
			String dir = labelPrinter != null ? labelPrinter.getPrintDirectory() : null;
			if (dir == null || dir.trim().length() == 0)
				throw new ServerArchipelException("No print directory for the label printer of print queue " + printQueue.getID());
			Path folder = Paths.get(dir.trim());
			Path tmp = folder.resolve("PQ" + printQueue.getID() + ".tmp");
			try {
				Files.createDirectories(folder);
				Files.write(tmp, printQueue.getStringBufferToPrint().toString().getBytes(Charset.defaultCharset()));
				// the print engine sees the file only once it is complete
				Files.move(tmp, folder.resolve("PQ" + printQueue.getID() + ".txt"), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new ServerArchipelException("Cannot write print file " + tmp + ": " + e.getMessage());
			}
		}
	}
}
