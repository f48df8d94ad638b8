package obvatia.bl;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.util.FileFlags;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.io.File;
import java.util.HashMap;

import org.springframework.stereotype.Service;

/**
 * Helper business logic service responsible with generic helper methods.
 */
@Service
public class HelperService extends GenericService {
	/**
	 * The data-access references are transient, so they are not kept if the service is serialized.
	 */
	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDPlant pdPlant;
	private transient IPDLanguage pdLanguage;

	/**
	 * Update properties objects.
	 * 
	 * @param tableName
	 *            , table name.
	 * @param idFieldName
	 *            the name of the field corresponding to object.
	 * @param id
	 *            , object id.
	 * @param updatableFieldsHM
	 *            , map of the object's properties to update.
	 * @return the number of updated objects.
	 * @throws ServerArchipelException
	 *             ServerArchipelException error updating objects in table.
	 */
	public int updateColumns(String tableName, String idFieldName, long id, HashMap updatableFieldsHM) throws ServerArchipelException {
		return pdApplicationServer.updateColumns(tableName, idFieldName, id, updatableFieldsHM);
	}

	/**
	 * Selects an id based on a combination of criterion fields.
	 *
	 * @param tableName
	 *            , table name.
	 * @param idFieldName
	 *            , id field name.
	 * @param counter
	 *            , the number of field pairs(field name, value).
	 * @param fieldNames
	 *            , field names array.
	 * @param values
	 *            , values.
	 * @param servweb
	 *            the servweb are different type of errors.
	 * @return the object id.
	 * @throws ServerArchipelException
	 *             if error occurs when getting id from table.
	 */
	public long getIDByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values, boolean servweb) throws ServerArchipelException {
		return pdApplicationServer.getIDByCode(tableName, idFieldName, counter, fieldNames, values, servweb);
	}

	/**
	 * Gets the first object id that contains the specific field.
	 * 
	 * @param tableName
	 *            table name.
	 * @param idFieldName
	 *            , identifier field name.
	 * @return the first object id.
	 * @throws ServerArchipelException
	 *             if error occurs.
	 */
	public long getFirstID(String tableName, String idFieldName) throws ServerArchipelException {
		// Passing null for both field and value selects the first id without a filter condition.
		return getFirstID(tableName, idFieldName, null, null);
	}

	/**
	 * Gets the first object id that contains the specific field.
	 *
	 * @param tableName
	 *            table name.
	 * @param idFieldName
	 *            identifier field name.
	 * @param fieldName
	 *            field name.
	 * @param value
	 *            field value.
	 * @return the first object id.
	 *
	 * @throws ServerArchipelException
	 *             when error occurs.
	 */
	public long getFirstID(String tableName, String idFieldName, String fieldName, Object value) throws ServerArchipelException {
		return pdApplicationServer.getFirstID(tableName, idFieldName, fieldName, value);
	}

	/**
	 * Selects an object id based on specific key fields and values.
	 * 
	 * @param tableName
	 *            table name.
	 * @param fieldName
	 *            field name.
	 * @param idFieldName
	 *            identifier field name.
	 * @param value
	 *            field value.
	 * @return the identifier field value.
	 * @throws ServerArchipelException
	 *             error getting object id
	 */
	public static long getIDByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
		String[] fieldNames = { fieldName };
		Object[] values = { value };

		// Wraps the single pair in one-element arrays. The counter passed must match the array
		// length.
		return getIDByCode(tableName, idFieldName, 1, fieldNames, values);
	}

	/**
	 * Selects an object id based on specific key fields and values.
	 *
	 * @param tableName
	 *            table name.
	 * @param fieldName1
	 *            field name.
	 * @param value1
	 *            field value.
	 * @param fieldName2
	 *            field name.
	 * @param value2
	 *            field value.
	 * @param idFieldName
	 *            identifier field name.
	 * 
	 * @return the identifier field value.
	 *
	 * @throws ServerArchipelException
	 *             error getting object id
	 */
	public static long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2, Object value2) throws ServerArchipelException {
		String[] fieldNames = { fieldName1, fieldName2 };
		Object[] values = { value1, value2 };

		// Two-pair form. The counter is fixed at 2 to match the arrays built above.
		return getIDByCode(tableName, idFieldName, 2, fieldNames, values);
	}

	/**
	 * Selects an object id based on specific key fields and values.
	 *
	 * @param tableName
	 *            table name.
	 * @param fieldName1
	 *            field name.
	 * @param value1
	 *            field value.
	 * @param fieldName2
	 *            field name.
	 * @param value2
	 *            field value.
	 * @param fieldName3
	 *            field name.
	 * @param value3
	 *            field value.
	 * @param idFieldName
	 *            identifier field name.
	 *
	 * @return the identifier field value.
	 *
	 * @throws ServerArchipelException
	 *             error getting object id
	 */
	public static long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2, Object value2, String fieldName3, Object value3)
			throws ServerArchipelException {
		String[] fieldNames = { fieldName1, fieldName2, fieldName3 };
		Object[] values = { value1, value2, value3 };

		// Three-pair form. The counter is fixed at 3 to match the arrays built above.
		return getIDByCode(tableName, idFieldName, 3, fieldNames, values);
	}

	/**
	 * Retrieves the object identifier using a list of fields and codes.
	 *
	 * @param tableName
	 *            the table name.
	 * @param idFieldName
	 *            the field name.
	 * @param counter
	 *            the number of pairs.
	 * @param fieldNames
	 *            the field names.
	 * @param values
	 *            the values.
	 *
	 * @return the object identifier.
	 *
	 * @throws ServerArchipelException
	 *             when any error occurs.
	 */
	public static long getIDByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values) throws ServerArchipelException {
		// The static overloads cannot use the injected field, so they fetch the data-access bean
		// from Main on every call. They always pass servweb as false.
		IPDApplicationServer pdApplicationServer = Main.getBean(obvatia.dal.applicationaccess.PDApplicationServer.class);
		return pdApplicationServer.getIDByCode(tableName, idFieldName, counter, fieldNames, values, false);
	}

	/**
	 * Retrieves the object based on its fields.
	 * 
	 * @param tableName
	 *            the name.
	 * @param idFieldName
	 *            the name.
	 * @param counter
	 *            the number of pairs.
	 * @param fieldNames
	 *            the field names.
	 * @param values
	 *            the values.
	 * @return the object.
	 * @throws ServerArchipelException
	 *             if error occurs.
	 */
	public static Object getObjectByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values) throws ServerArchipelException {
		// The bean is looked up per call, as in the static getIDByCode.
		IPDApplicationServer pdApplicationServer = Main.getBean(obvatia.dal.applicationaccess.PDApplicationServer.class);
		return pdApplicationServer.getObjectByCode(tableName, idFieldName, counter, fieldNames, values);
	}

	/**
	 * Retrieves the object of the given type based on its fields.
	 *
	 * @param tableName
	 *            the name.
	 * @param idFieldName
	 *            the name.
	 * @param counter
	 *            the number of pairs.
	 * @param fieldNames
	 *            the names.
	 * @param values
	 *            the values.
	 * @param classType
	 *            the expected type.
	 *
	 * @return the object.
	 *
	 * @throws ServerArchipelException
	 *             if error occurs.
	 */
	public static <T> T getObjectByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values, Class<T> classType) throws ServerArchipelException {
		// Typed variant. The class argument is handed to the data-access layer, which produces the
		// result of type T.
		IPDApplicationServer pdApplicationServer = Main.getBean(obvatia.dal.applicationaccess.PDApplicationServer.class);
		return pdApplicationServer.getObjectByCode(tableName, idFieldName, counter, fieldNames, values, classType);
	}

	/**
	 * Get export charset defined in business unit.
	 * 
	 * @param session
	 *            the current session.
	 * @param plant
	 *            the plant.
	 * 
	 * @return the export charset for export files.
	 */
	public int getExportCharset(Session session, Plant plant) {
		int chset = 0;
		try {
			// The business unit is loaded only once per session. After session.setBusinessUnit
			// below, later calls skip this block and reuse the stored unit, with its plant and
			// language.
			if (session.getCurrentBusinessUnit() == null) {
				Workstation workstation = (Workstation) pdWorkstation.getWorkstation(session.getWorkstation().getCode(), false);

				BusinessUnit businessunit = new BusinessUnit(workstation.getBusinessUnit().getID());
				pdBusinessUnit.load(businessunit);

				// The caller's plant object is loaded in place and attached to the business unit.
				// It replaces whatever plant the business unit load put there, and the caller sees
				// the loaded fields afterwards.
				pdPlant.load(plant);
				businessunit.setPlant(plant);

				// The plant's language is rebuilt from its id and loaded separately. Only the id
				// is taken from the plant.
				Language language = new Language(businessunit.getPlant().getLanguage().getID());
				pdLanguage.load(language);
				businessunit.getPlant().setLanguage(language);

				session.setBusinessUnit(businessunit);
			}

			// Reached both when the session already had a business unit and when it was just built
			// above. The setting is always read from the session's current business unit, so the
			// plant argument only matters in the lazy-load branch.
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (ServerArchipelException ex) {
			// Any lookup failure, including a missing workstation, business unit, plant, language
			// or setting, falls back to charset 0 instead of propagating. Callers cannot tell a
			// configured 0 from a failed read.
			chset = 0;
		}

		return chset;
	}

	/**
	 * Selects an id based on fieldName/Value key.
	 * 
	 * @param tableName
	 *            table name.
	 * @param fieldName
	 *            field name.
	 * @param idFieldName
	 *            identifier field name.
	 * @param value
	 *            field value.
	 * @return the identifier field value.
	 * @throws ServerArchipelException
	 *             error getting object id
	 */
	public long getIdByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
		String[] fieldNames = { fieldName };
		Object[] values = { value };

		// Unlike the static getIDByCode overloads, this instance method uses the injected
		// data-access object and its getIdByCode method, not getIDByCode with a servweb flag.
		return pdApplicationServer.getIdByCode(tableName, idFieldName, 1, fieldNames, values);
	}

	/**
	 * Get default id value for table
	 * 
	 * @param table
	 *            , the table
	 * @param locale
	 *            , the current locale
	 * @throws ServerArchipelException
	 *             , error if retrieving
	 * @return the id for default.
	 */
	public long getDefaultForTable(String table, java.util.Locale locale) throws ServerArchipelException {
		long objectID = 0;
		try {
			// The lookup column and id column are derived from the table name. For table "SHIFT"
			// it selects SHIFT_ID where DEFAULTSHIFT = 'Y'. The table must follow that naming
			// pattern.
			objectID = getIdByCode(table, "DEFAULT" + table, table + "_ID", "Y");
		} catch (ExhaustedResultSetException sae) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
			throw new ServerArchipelException(res.getString("msgDefault_for") + " " + table + " " + res.getString("msgnot_found_1"), sae.getMessage());
		}

		return objectID;
	}

	/**
	 * Get plant default department.
	 *
	 * @param plant
	 *            , the plant
	 * @param locale
	 *            , the current locale
	 * @throws ServerArchipelException
	 *             , error in case of no record is found or other error
	 * @return , id for plant default department.
	 */
	public long getDefaultPlantDepartmentID(Plant plant, java.util.Locale locale) throws ServerArchipelException {
		long plantDepID = 0;
		try {
			// Matches both the plant id and the default flag. The field and value order here must
			// stay paired, because the arrays are built positionally.
			plantDepID = getIDByCode("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", plant.getID(), "DEFAULTPLANTDEPARTMENT", "Y");
		} catch (ExhaustedResultSetException erse) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
			throw new ServerArchipelException(res.getString("msgDefault_Plant"), erse.getMessage());
		}

		return plantDepID;
	}

	/**
	 * @param path a folder or file on the server
	 * @return whether it exists on the server and whether the server may write to it
	 */
	public FileFlags getFileFlags(String path) {
		File file = new File(path);
		FileFlags flags = new FileFlags();
		flags.setFilePresent(file.exists());
		flags.setWriteAllowed(file.canWrite());
		return flags;
	}

	/**
	 * Selects an id by fields compared each with its own relational operator.
	 */
	public long getIDByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values, Object[] operators)
			throws ServerArchipelException {
		return pdApplicationServer.getIDByCode(tableName, idFieldName, counter, fieldNames, values, operators);
	}

	/** sets one column of the row of the table with the given id */
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		pdApplicationServer.updateColumn(tableName, columnName, id, value);
	}

	/** sets one column of the row of the table with the given id, the value bound as the given SQL type */
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException {
		pdApplicationServer.updateColumn(tableName, columnName, id, value, sqlType);
	}
}
