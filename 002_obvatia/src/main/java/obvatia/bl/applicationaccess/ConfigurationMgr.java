package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDFormPrintConfiguration;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDSettingGroup;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.IPDWorkstationPLCConfig;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * Manager of the configuration: workstations with their printers, serial ports and PLC settings,
 * the ID code ranges of the unique items, the system settings of the plants, the counters of the
 * scan workstations and the peak users of the licence.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ConfigurationMgr extends GenericManager implements IConfigurationMgr {

	/** the sequence of the inscan batch numbers of a business unit, suffixed with its code */
	private static final String SEQ_INSCAN_BATCH = "SEQ_INSCANBATCHNR";
	/** the plant setting that holds the key the client sends to the maps service */
	private static final String SETTING_GOOGLE_API_KEY = "GOOGLEAPIKEY";
	private static final int SFTP_TIMEOUT_MS = 15000;

	private IPDWorkstation pdWorkstation;
	private IPDWorkstationPLCConfig pdWorkstationPLCConfig;
	private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private IPDSystemSetting pdSystemSetting;
	private IPDSettingGroup pdSettingGroup;
	private IPDPeakUsers pdPeakUsers;
	private IPDFormPrintConfiguration pdFormPrintConfiguration;
	private IPDBusinessUnit pdBusinessUnit;
	private ConfigurationService configurationService;

	@Override
	@AbsTransactional(doCommit = true)
	public long addComportConfiguration(ComportConfiguration comportConfiguration) throws ServerArchipelException {
		return genericCreate(comportConfiguration);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addPrinterPerWorkstation(PrinterPerWorkstation po) throws ServerArchipelException {
		return genericCreate(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addUniqueIdConfiguration(UniqueIdConfiguration uniqueidconfiguration) throws ServerArchipelException {
		return pdUniqueIdConfiguration.create(uniqueidconfiguration);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addWorkstation(Workstation po) throws ServerArchipelException {
		return pdWorkstation.create(po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long addWorkstationPLCConfig(WorkstationPLCConfig po) throws ServerArchipelException {
		return pdWorkstationPLCConfig.create(po);
	}

	/** @return the ID code ranges of the business unit and type that overlap the range minValue - maxValue */
	@Override
	public ArrayList checkOverlapMinMaxRanges(long objectID, long businessUnitID, String minValue, String maxValue,
			int packageType) throws ServerArchipelException {
		return pdUniqueIdConfiguration.checkOverlapMinMaxRanges(objectID, businessUnitID, minValue, maxValue, packageType);
	}

	/** Copies the system settings of one plant onto another, then reloads the server's settings. */
	@Override
	@AbsTransactional(doCommit = true)
	public void copySystemSettings(Plant sourcePlant, Plant destinationPlant, boolean excludePathSettings)
			throws ServerArchipelException {
		pdSystemSetting.copySystemSettings(sourcePlant.getID(), destinationPlant.getID(), excludePathSettings);
		AppServer.getInstance().buildSystemSettingsList();
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deletePrinterPerWorkstation(long id) throws ServerArchipelException {
		genericDelete(id, PrinterPerWorkstation.class);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteUniqueIdConfiguration(long id) throws ServerArchipelException {
		pdUniqueIdConfiguration.remove(id);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteWorkstation(long id) throws ServerArchipelException {
		pdWorkstation.remove(id);
	}

	@Override
	public boolean existsRangesOverlapForType(long objectID, String minValue, String maxValue, int type)
			throws ServerArchipelException {
		return pdUniqueIdConfiguration.existsRangesOverlapForType(objectID, minValue, maxValue, type);
	}

	@Override
	public Collection getActualPeakUsers() throws ServerArchipelException {
		return pdPeakUsers.getActualPeakUsers();
	}

	@Override
	public ArrayList getAllSerialDevices(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, SerialDevice.class);
	}

	@Override
	public ArrayList getAllSettingGroups() throws ServerArchipelException {
		return pdSettingGroup.getSettingCollection();
	}

	/**
	 * @return the system settings of the group and name (null for any) for the plant, or with
	 *         excludePlant for all other plants
	 */
	@Override
	public ArrayList<SystemSetting> getAllSystemSettings(long plantID, Object groupName, String name, boolean excludePlant)
			throws ServerArchipelException {
		return pdSystemSetting.getSystemSettingCollection(plantID, groupName == null ? null : groupName.toString(), name,
				excludePlant);
	}

	@Override
	public ArrayList<UniqueIdConfiguration> getAllUniqueIdConfigurations(SelectionCriteria sc) throws ServerArchipelException {
		return configurationService.getAllUniqueIdConfigurations(sc);
	}

	@Override
	public ArrayList<Workstation> getAllWorkstations(SelectionCriteria sc) throws ServerArchipelException {
		return pdWorkstation.getCollection(sc);
	}

	@Override
	public ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria sc) throws ServerArchipelException {
		return pdWorkstation.getAllWorkstationsForComboBox(sc);
	}

	/** @return the maps key of the session's plant (setting GOOGLEAPIKEY), null when none is set */
	@Override
	public String getClientGoogleApiKey() throws ServerArchipelException {
		BusinessUnit bu = getSession() == null ? null : getSession().getCurrentBusinessUnit();
		if (bu == null || bu.getPlant() == null)
			return null;
		return AppServer.getInstance().getStringSettingValue(bu.getPlant(), SETTING_GOOGLE_API_KEY);
	}

	@Override
	public String getCompanyShortName() throws ServerArchipelException {
		return AppServer.getInstance().getCompanyShortName();
	}

	@Override
	public PersistentObject getComportConfiguration(long oID) throws ServerArchipelException {
		return genericLoad(oID, ComportConfiguration.class);
	}

	/**
	 * @return the scan counters of the workstation; they are kept per workstation, so every scan
	 *         dialog of it shares them
	 */
	@Override
	public CountInfo getCountInfo(long workstationSettingsID, int dialogType) throws ServerArchipelException {
		return pdWorkstation.getCountInfo(workstationSettingsID);
	}

	@Override
	public ArrayList<Integer> getDataForLicenseScreen() throws ServerArchipelException {
		return pdPeakUsers.getDataForLicenseScreen();
	}

	@Override
	public FormPrintConfiguration getFormPrintConfigurationForWorkStation(long workstationSettingsID, String dialogCode)
			throws ServerArchipelException {
		return pdFormPrintConfiguration.getFormPrintConfigurationForWorkStation(workstationSettingsID, dialogCode);
	}

	/** @return the totals of the peak users from the date (as milliseconds) on */
	@Override
	public Collection getHistoryPeakUsers(long dateFrom) throws ServerArchipelException {
		return pdPeakUsers.getHistoryPeakUsers(ABSUtil.fromLongToDate(dateFrom));
	}

	@Override
	public int getModeForAssignChipScan(long businessUnitID, int packageType) throws ServerArchipelException {
		return pdUniqueIdConfiguration.getModeForAssignChipScan(businessUnitID, packageType);
	}

	/**
	 * @return the next inscan batch number of the business unit, from its own sequence
	 *         SEQ_INSCANBATCHNR_code, which is created on first use
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public String getNextBatchNrInscan(long businessUnitID) throws ServerArchipelException {
		String buCode = pdBusinessUnit.getBusinessUnitCodeAndDesc(businessUnitID).getCode();
		String seqName = SEQ_INSCAN_BATCH + "_" + buCode;
		long batchNr;
		try {
			batchNr = pdBusinessUnit.getSequenceNextVal(seqName);
		} catch (Exception e) {
			// as for the cleanroom batches: a failing first draw means that the sequence of the
			// business unit is missing; it is created, committed and drawn from again
			pdBusinessUnit.createSequence(SEQ_INSCAN_BATCH, buCode, 1L, 99999999999999L);
			Transaction.commit();
			batchNr = pdBusinessUnit.getSequenceNextVal(seqName);
		}
		return String.valueOf(batchNr);
	}

	@Override
	public int getNoOfWorkstationsWithPaterNoster(long plantID) throws ServerArchipelException {
		return pdWorkstation.getNoOfWorkstationsWithPaterNoster(plantID);
	}

	/** @return who changed the row of the table with the given ID last, and when */
	@Override
	public POUpdateInfo getPOUpdateInfo(String tableName, long objectID) throws ServerArchipelException {
		return PersistenceDelegate.getPOUpdateInfo(tableName, objectID, getSession().getLocale());
	}

	/** @return the peak users of the application server from the date (as milliseconds) on */
	@Override
	public Collection getPeakUsers(String serverName, int serverPort, long dateFrom) throws ServerArchipelException {
		return pdPeakUsers.getPeakUsers(serverName, serverPort, ABSUtil.fromLongToDate(dateFrom));
	}

	@Override
	public PersistentObject getPrinterPerWorkstation(long id) throws ServerArchipelException {
		return genericLoad(id, PrinterPerWorkstation.class);
	}

	/** @return the workstations whose labels the local print server prints */
	@Override
	public Collection getServicedWorkstations(long localPrintServerID) throws ServerArchipelException {
		return pdWorkstation.getServicedWorkstations(localPrintServerID);
	}

	@Override
	public PersistentObject getUniqueIdConfiguration(long oID) throws ServerArchipelException {
		UniqueIdConfiguration configuration = new UniqueIdConfiguration(oID);
		pdUniqueIdConfiguration.load(configuration);
		return configuration;
	}

	@Override
	public PersistentObject getWorkstation(long workstationID) throws ServerArchipelException {
		Workstation workstation = new Workstation(workstationID);
		pdWorkstation.load(workstation);
		return workstation;
	}

	/** Gives a new plant the system settings of the source plant, then reloads the server's settings. */
	@Override
	@AbsTransactional(doCommit = true)
	public void insertSystemSettings(Plant sourcePlant, Plant destinationPlant, boolean excludePathSettings)
			throws ServerArchipelException {
		pdSystemSetting.insertSystemSettings(sourcePlant.getID(), destinationPlant.getID(), excludePathSettings);
		AppServer.getInstance().buildSystemSettingsList();
	}

	/**
	 * Logs in on the SFTP server and opens an SFTP channel; fails with a ServerArchipelException
	 * when the server can not be reached or refuses the account.
	 */
	@Override
	public void testSftpConnection(String host, int port, String sftpUsername, String sftpPassword)
			throws ServerArchipelException {
		Session session = null;
		ChannelSftp channel = null;
		try {
			session = new JSch().getSession(sftpUsername, host, port > 0 ? port : 22);
			session.setPassword(sftpPassword);
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(SFTP_TIMEOUT_MS);
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect(SFTP_TIMEOUT_MS);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			if (channel != null)
				channel.disconnect();
			if (session != null)
				session.disconnect();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateComportConfiguration(ComportConfiguration comportConfiguration) throws ServerArchipelException {
		genericUpdate(comportConfiguration);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateCountInfo(CountInfo countInfo) throws ServerArchipelException {
		pdWorkstation.updateCountInfo(countInfo);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updatePrinterPerWorkstation(PrinterPerWorkstation printerPerWorkstation) throws ServerArchipelException {
		genericUpdate(printerPerWorkstation);
	}

	/** Stores the setting and puts it in the server's settings at once. */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateSystemSetting(SystemSetting ss) throws ServerArchipelException {
		pdSystemSetting.store(ss);
		AppServer.getInstance().updateSystemSettingsList(ss);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateUniqueIdConfiguration(UniqueIdConfiguration uniqueIdConfiguration) throws ServerArchipelException {
		pdUniqueIdConfiguration.store(uniqueIdConfiguration);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkstation(Workstation workstation) throws ServerArchipelException {
		pdWorkstation.store(workstation);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateWorkstationPLCConfig(WorkstationPLCConfig workstationPLCConfig) throws ServerArchipelException {
		pdWorkstationPLCConfig.store(workstationPLCConfig);
	}
}
