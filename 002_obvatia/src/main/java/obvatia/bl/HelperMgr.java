/*
 * A Spring service bean that passes the client's helper queries and column updates on to
 * HelperService, some through the injected instance and some through its static methods. Its own
 * work is small: it pulls the constraint name out of a database error message with a regular
 * expression, and it loads a persistent object by first looking up its ID by code and then calling
 * genericLoad. The class is marked AbsTransactional, and the column updates add doCommit so that
 * they commit.
 */
package obvatia.bl;

import obvatia.dal.AbsTransactional;
import obvatia.dto.util.FileFlags;
import obvatia.exceptions.ServerArchipelException;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

/**
 * Manager of the generic helper functions of the server (defaults of tables, texts of database
 * constraints).
 */
@Service
@AbsTransactional
public class HelperMgr extends GenericManager implements IHelperMgr {

	/** the constraint of an Oracle message, for example "(ABS.FK_CUSTOMER_PLANT)" */
	private static final Pattern CONSTRAINT = Pattern.compile("\\(([^().\\s]+\\.)?([^().\\s]+)\\)");

	/**
	 * Injected like the other dependencies of managers (see GenericManager); every call below that
	 * goes through the instance needs it set.
	 */
	private HelperService helperService;

	/** @return the ID of the row of the table marked as default (DEFAULT + table = 'Y') */
	public long getDefaultForTable(String table, Locale locale) throws ServerArchipelException {
		return helperService.getDefaultForTable(table, locale);
	}

	/**
	 * @return the name of the constraint that a database error message names, preceded by a
	 *         space, or "" when the message names none
	 */
	public String getConstraintDescriptionOracle(String message, int sqlErrorCode, Locale locale) {
		// A null message gives the same empty result as a message that names no constraint.
		if (message == null)
			return "";
		Matcher matcher = CONSTRAINT.matcher(message);
		// Only the first match counts, and group 2 drops an optional owner prefix: "ORA-02292:
		// integrity constraint (ABS.FK_CUSTOMER_PLANT) violated" gives " FK_CUSTOMER_PLANT", and
		// "(FK_X)" gives " FK_X". Parentheses that hold spaces, such as "(see below)", do not
		// match.
		return matcher.find() ? " " + matcher.group(2) : "";
	}

	@Override
	public FileFlags getFileFlags(String printDirectory) throws ServerArchipelException {
		return helperService.getFileFlags(printDirectory);
	}

	@Override
	public long getFirstID(String tableName, String idFieldName, String fieldName, Object value) throws ServerArchipelException {
		return helperService.getFirstID(tableName, idFieldName, fieldName, value);
	}

	@Override
	public long getIDByCode(String tableName, String fieldName, String idFieldName, Object value) throws ServerArchipelException {
		// A static call on HelperService, so this overload works without the injected instance.
		return HelperService.getIDByCode(tableName, fieldName, idFieldName, value);
	}

	@Override
	public long getIDByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values)
			throws ServerArchipelException {
		return HelperService.getIDByCode(tableName, idFieldName, counter, fieldNames, values);
	}

	@Override
	public long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2, Object value2)
			throws ServerArchipelException {
		return HelperService.getIDByCode(tableName, idFieldName, fieldName1, value1, fieldName2, value2);
	}

	@Override
	public long getIDByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values, boolean servweb)
			throws ServerArchipelException {
		return helperService.getIDByCode(tableName, idFieldName, counter, fieldNames, values, servweb);
	}

	@Override
	public long getIDByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values, Object[] operators)
			throws ServerArchipelException {
		return helperService.getIDByCode(tableName, idFieldName, counter, fieldNames, values, operators);
	}

	@Override
	public long getIDByCode(String tableName, String idFieldName, String fieldName1, Object value1, String fieldName2, Object value2,
			String fieldName3, Object value3) throws ServerArchipelException {
		return HelperService.getIDByCode(tableName, idFieldName, fieldName1, value1, fieldName2, value2, fieldName3, value3);
	}

	@Override
	public Object getObjectByCode(String tableName, String idFieldName, int counter, String[] fieldNames, Object[] values)
			throws ServerArchipelException {
		return HelperService.getObjectByCode(tableName, idFieldName, counter, fieldNames, values);
	}

	/** @return the object of the row whose field has the value, loaded by its delegate */
	@Override
	public <T extends PersistentObject> T getPersistentObjectByCode(Class<T> poClass, String tableName, String fieldName, String idFieldName,
			String value) throws ServerArchipelException {
		// The order here is the table, the field holding the code, then the ID field. The found ID
		// is loaded through the two-argument genericLoad, which logs a missing row.
		return genericLoad(helperService.getIdByCode(tableName, fieldName, idFieldName, value), poClass);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		// The commit comes from the doCommit annotation when the method is called through the
		// bean.
		helperService.updateColumn(tableName, columnName, id, value);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException {
		helperService.updateColumn(tableName, columnName, id, value, sqlType);
	}
}
