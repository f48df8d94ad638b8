/*
 * Declares a data-access contract that reaches beyond ApplicationServer itself. It covers server
 * registration and timestamp updates, database version, settings and consistency queries, lookups
 * of languages, plants, addresses, countries, business units and workstations, and generic helpers
 * that name tables and columns as strings. Most methods declare ServerArchipelException. Some
 * declare SQLException or plain Exception, and a few declare no checked exception, so callers must
 * handle failures method by method.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data access of ApplicationServer objects, implemented by PDApplicationServer.
 */
public interface IPDApplicationServer extends IPersistenceDelegate<ApplicationServer> {

	public ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(int type)
			throws ServerArchipelException;

	/**
	 * This overload receives a PersistentObject and returns void. The overload below looks a
	 * server up by name and port and returns it.
	 */
	public void getRegisteredServer(PersistentObject po) throws ServerArchipelException;

	public ApplicationServer getRegisteredServer(String serverName, int port) throws ServerArchipelException;

	/**
	 * The count statement is passed as SQL text, and its single result comes back as a long.
	 */
	public long getResult(String sqlCountStatement) throws ServerArchipelException;

	public void updateServerTimestamp(long server_id) throws ServerArchipelException;

	public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException;

	/**
	 * fillDatabaseVersion and fillOracleVersion both return a VersionDto, and both declare
	 * SQLException as well as ServerArchipelException.
	 */
	public VersionDto fillDatabaseVersion() throws SQLException, ServerArchipelException;

	public VersionDto fillOracleVersion() throws ServerArchipelException, SQLException;

	public Language getLanguageFromHiddenTable(String lanCode) throws ServerArchipelException;

	public Language getLanguage(String code) throws ServerArchipelException;

	public Plant getPlant(String code) throws ServerArchipelException;

	public Address getFirstAddress() throws ServerArchipelException;

	public Country getFirstCountry() throws ServerArchipelException;

	/**
	 * This method declares the broad Exception, so callers must catch more than
	 * ServerArchipelException. The license information comes in as a LicInfo.
	 */
	public void setInactivePlants(LicInfo licInfo) throws Exception;

	public SysUserProfile getFirstSysUserID() throws ServerArchipelException;

	/**
	 * This method, getNLSTerritory, updateDatabaseEnvironmentSetting and
	 * updateDatabaseLoggingSettings declare no checked exception.
	 */
	public void checkDatabaseSettingsNlsTerritory();

	public ArrayList<String> getNLSTerritory();

	public String getMessageAtLogin() throws ServerArchipelException, SQLException;

	public Workstation getExistingWorkstation(String description) throws ServerArchipelException;

	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin(List<Long> plantIDsInLicense)
			throws ServerArchipelException;

	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException;

	public void updateDatabaseEnvironmentSetting(String environment);

	/**
	 * testDatabaseConnection, deleteFromFlagOptions and retrieveDatabaseLoggingSettings declare
	 * only SQLException, not ServerArchipelException.
	 */
	public void testDatabaseConnection() throws SQLException;

	public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli);

	public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException;

	/**
	 * The codes arrive in a StringBuilder, and the boolean selects the delivery-note case.
	 */
	public void updateWithInactiveDialogsThatDoNotHaveLicense(boolean isDeliveryNote, StringBuilder strCodes)
			throws ServerArchipelException, SQLException;

	public void deleteFromFlagOptions() throws SQLException;

	public DatabaseSettings getDatabaseSettings() throws ServerArchipelException;

	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() throws SQLException;

	/**
	 * The generic helpers from here on name the table, the ID column and the other columns as
	 * strings and take the values as Object.
	 */
	public long getNumberOfLines(String tableName, String fieldName, Object value) throws ServerArchipelException;

	/**
	 * The three getIDByCode/getIdByCode overloads pass fieldNames and values side by side with an
	 * int pairs. They differ only in their last argument: an Object[] of operators, a boolean
	 * servweb, or nothing. The last overload is spelled getIdByCode.
	 */
	public long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, Object[] operators)
			throws ServerArchipelException;

	public long getFirstID(String tableName, String idFieldName, String fieldName, Object value)
			throws ServerArchipelException;

	/**
	 * The row is identified by idFieldName and a long id. The columns to change come in an untyped
	 * HashMap, and the method returns an int.
	 */
	public int updateColumns(String tableName, String idFieldName, long id, HashMap updatableFieldsHM)
			throws ServerArchipelException;

	public long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, boolean servweb)
			throws ServerArchipelException;

	public long getIdByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values)
			throws ServerArchipelException;

	public Object getObjectByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values)
			throws ServerArchipelException;

	/**
	 * This generic overload returns T typed by classType, so callers avoid the cast that the
	 * Object-returning overload above needs.
	 */
	public <T> T getObjectByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, Class<T> classType)
			throws ServerArchipelException;

	public Object getGlobalSettingsValue(String globalSettingsName) throws ServerArchipelException;

	/**
	 * This method returns server entries as a List of String, not as ApplicationServer objects.
	 */
	public List<String> getActiveApplicationServers() throws ServerArchipelException;

	public void deleteAllApplicationServersWithDummyKey() throws ServerArchipelException;

	public void updateApplicationServerHardwareKey(long applicationServerID, String hardwareKey)
			throws ServerArchipelException;
}
