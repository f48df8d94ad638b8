/*
 * Maps a plant's credit card gateway settings to and from one PLANTCREDITCARDEBC row keyed by
 * PLANT_ID, using the SQL texts the constructor sets on the base delegate. create and store share
 * bindValues, which writes the fifteen value, user and timestamp columns in FIELDS order. So the
 * key is bound first on insert and last on update. loadInfo and getCollection both turn rows into
 * objects through readDataIntoObject, which expects the columns in FIELDS order from a given
 * index.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlantCreditCardEBC (PLANTCREDITCARDEBC): the credit card gateway settings of a plant, one row per plant, keyed by
 * PLANT_ID, which is also the ID of the object.
 */
@Repository
public class PDPlantCreditCardEBC extends PersistenceDelegate<PlantCreditCardEBC> implements IPDPlantCreditCardEBC {

	/**
	 * Every bind and read below follows this column order: PLANT_ID first, then the fifteen
	 * columns bindValues writes, ending with SYSTEMUSER_ID and TIMESTAMP. A new column means
	 * changing the placeholder count, STORE, bindValues and readDataIntoObject together.
	 */
	private static final String FIELDS = "PLANT_ID,CLIENTIP,ENVIRONMENT,TESTAPI,MINPAYMENTAMOUNT,PASSWORD,PINCODE,SECURITY_ID,SOURCEKEY,TESTPASSWORD,TESTSECURITY_ID,TESTUSER_ID,USER_ID,VALID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPlantCreditCardEBC() {
		// Sixteen placeholders, one for each column of FIELDS.
		CREATE = "insert into PLANTCREDITCARDEBC (" + FIELDS + ") values (" + getParams(16) + ")";
		STORE = "update PLANTCREDITCARDEBC set CLIENTIP = ?, ENVIRONMENT = ?, TESTAPI = ?, MINPAYMENTAMOUNT = ?, PASSWORD = ?, PINCODE = ?, SECURITY_ID = ?, SOURCEKEY = ?, TESTPASSWORD = ?, TESTSECURITY_ID = ?, TESTUSER_ID = ?, USER_ID = ?, VALID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ?";
		REMOVE = "delete from PLANTCREDITCARDEBC where PLANT_ID = ?";
		TABLENAME = "PLANTCREDITCARDEBC";
		TABLENAME_ID = "PLANT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PLANTCREDITCARDEBC where PLANT_ID = ?";
		// Locks the row and reads SYSTEMUSER_ID and TIMESTAMP, the last two columns bindValues
		// writes.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTCREDITCARDEBC where PLANT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PlantCreditCardEBC o, long sysUserID) throws Exception {
		// the settings take the ID of their plant, which the object already has
		long id = o.getID();
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills indices 2 to 16; its returned index is not needed, since the key was
		// already bound at 1.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PlantCreditCardEBC o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// The fifteen set columns take indices 1 to 15, so the key lands on 16, the placeholder of
		// the where clause.
		stmt.setLong(idx, o.getID());
		// No row updated means no settings exist for this plant ID; this is reported as
		// NO_DATA_FOUND and no row is inserted instead.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PlantCreditCardEBC o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getClientIP());
		stmt.setInt(idx++, o.getEnvironment());
		stmt.setString(idx++, o.getTestApi());
		stmt.setDouble(idx++, o.getMinPaymentAmount());
		stmt.setString(idx++, o.getPassword());
		stmt.setString(idx++, o.getPinCode());
		stmt.setString(idx++, o.getSecurityID());
		stmt.setString(idx++, o.getSourceKey());
		stmt.setString(idx++, o.getTestPassword());
		stmt.setString(idx++, o.getTestSecurityID());
		stmt.setString(idx++, o.getTestUserID());
		stmt.setString(idx++, o.getUserID());
		stmt.setString(idx++, o.isValid() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The timestamp comes from the application server's clock at bind time, not from the
		// database.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantCreditCardEBC o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PlantCreditCardEBC o, int idx) throws SQLException {
		// PLANT_ID becomes the object's ID, the reverse of what create binds.
		o.setID(rs.getLong(idx++));
		o.setClientIP(rs.getString(idx++));
		o.setEnvironment(rs.getInt(idx++));
		o.setTestApi(rs.getString(idx++));
		o.setMinPaymentAmount(rs.getDouble(idx++));
		o.setPassword(rs.getString(idx++));
		o.setPinCode(rs.getString(idx++));
		o.setSecurityID(rs.getString(idx++));
		o.setSourceKey(rs.getString(idx++));
		o.setTestPassword(rs.getString(idx++));
		o.setTestSecurityID(rs.getString(idx++));
		o.setTestUserID(rs.getString(idx++));
		o.setUserID(rs.getString(idx++));
		// Any value other than 'Y', null included, reads as not valid.
		o.setValid("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PlantCreditCardEBC> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantCreditCardEBC> result = new ArrayList<PlantCreditCardEBC>();
		try {
			// A null where clause means no criteria, so all rows are selected and nothing is
			// bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLANTCREDITCARDEBC"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PLANT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantCreditCardEBC o = new PlantCreditCardEBC();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}
}
