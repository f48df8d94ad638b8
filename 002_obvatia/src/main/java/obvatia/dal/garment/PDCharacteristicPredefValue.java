/*
 * Reads and writes CHARACTERISTICPREDEFVALUE rows, the predefined number or string values attached
 * to a Characteristic, through plain JDBC on the Transaction connection. The PDPOChild base
 * receives the insert, update and delete SQL in the constructor, and create and store both funnel
 * into createOrStore with a statement the caller has already prepared. Loading goes through
 * loadInfo or getCollection, which read the same six columns by position; the user and timestamp
 * columns written on insert and update are not read back here. The remaining queries answer
 * lookups by characteristic: highest sequence number, existence of a string value, a match on
 * string or number, and the default value.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 *	Persistence Delegate class for CharacteristicPredefValue						
 */

@Repository
@SuppressWarnings("unchecked")
public final class PDCharacteristicPredefValue extends PDPOChild<CharacteristicPredefValue> implements IPDCharacteristicPredefValue{
	
	/**
	 * LOAD is not among the constructor arguments, so it is set separately here.
	 */
	public PDCharacteristicPredefValue() {
		super(getSQLInsert(),getSQLUpdate(),getSQLDelete());
		LOAD=getSQLSelectOneRecord();
	}

	private String getSQLSelectAll() {
		return "SELECT "
				+ " CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER, "
				+ "NUMBERVALUE, STRINGVALUE, DEFAULTVALUE "
				+ " FROM CHARACTERISTICPREDEFVALUE "
				+ " WHERE  0 = 0 ";
	}

	private static String getSQLSelectOneRecord() {
		return "SELECT "
				+ " CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER, "
				+ "NUMBERVALUE, STRINGVALUE, DEFAULTVALUE "
				+ " FROM CHARACTERISTICPREDEFVALUE "
				+ " WHERE CHARACTERISTICPREDEFVALUE_ID = ?";
	}
	
	private static String getSQLInsert() {
		return "insert into CHARACTERISTICPREDEFVALUE "
				+ " (CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER, "
				+ "NUMBERVALUE, STRINGVALUE,  SYSTEMUSER_ID, TIMESTAMP, DEFAULTVALUE ) "
				+ " values ( " + getParams(8)
				+ " )";
	}

	private static String getSQLUpdate() {
		return "update CHARACTERISTICPREDEFVALUE "
				+ " set CHARACTERISTIC_ID = ?, "
				+ " SEQUENCENUMBER = ?, "
				+ "  NUMBERVALUE = ?, "
				+ " STRINGVALUE = ?, "
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ?, DEFAULTVALUE = ? "
				+ "  WHERE CHARACTERISTICPREDEFVALUE_ID = ?";
	}
	
	private static String getSQLDelete() {
		return "delete from CHARACTERISTICPREDEFVALUE where CHARACTERISTICPREDEFVALUE_ID = ? ";
	}
	
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al=null;
		try {
			/*
			 * Build query and WHERE clause
			 */
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The select ends in WHERE 0 = 0, so criteria are appended with AND; binding is
			// skipped when there is no clause because there are no placeholders to fill.
			if ( sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere );
			stmt = con.prepareStatement(sqlStatement);
			if ( sqlWhere != null) doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			/*
			 * Build result
			 */
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				double d;
				CharacteristicPredefValue cpv = new CharacteristicPredefValue(id);
				cpv.setCharacteristic(new Characteristic(rs.getLong(2)));
				cpv.setSequenceNumber(rs.getInt(3));
				// getDouble gives 0.0 for SQL NULL, so wasNull keeps a missing number as null
				// rather than a real 0.
				d = rs.getDouble(4);
				if (rs.wasNull())
					cpv.setNumberValue(null);
				else
				cpv.setNumberValue(d);
				cpv.setStringValue(rs.getString(5));
				// Only the exact flag "Y" counts as default; "N", any other text or NULL all give
				// false.
				cpv.setDefaultValue("Y".equals(rs.getString(6)));
				al.add(cpv);
			}
		} catch (Exception e) {ExceptionHandlerServer.handle(e);}
		  finally {DbUtils.close(rs, stmt);}
		return al;
	}

	/**
	 * Unlike the write path, prepares its own statement from LOAD and closes both it and the
	 * result set; a missing row becomes NO_DATA_FOUND and goes to the handler along with any other
	 * failure.
	 */
	public void loadInfo(CharacteristicPredefValue po) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CharacteristicPredefValue cpv = po;
		try {
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, cpv.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			double d;
			// Column 1 is the ID, already on the object, so reading starts at column 2.
			cpv.setCharacteristic(new Characteristic(rs.getLong(2)));
			cpv.setSequenceNumber(rs.getInt(3));
			d = rs.getDouble(4);
			if (rs.wasNull())
				cpv.setNumberValue(null);
			else
			  cpv.setNumberValue(d);
			cpv.setStringValue(rs.getString(5));
			cpv.setDefaultValue("Y".equals(rs.getString(6)));
		} catch (Exception e) {ExceptionHandlerServer.handle(e);}
		finally {DbUtils.close(rs, stmt);}
	}	
	
	public void loadDetails(CharacteristicPredefValue po) throws ServerArchipelException {
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CharacteristicPredefValue po, long sysUserID) throws Exception {
		return this.createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, CharacteristicPredefValue po, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	/**
	 * Requires a non-null characteristic. Positions shift with the operation: insert binds ID 1,
	 * characteristic 2, sequence 3, number 4, string 5, user 6, timestamp 7, flag 8; update binds
	 * the same fields at 1 to 7 and the ID at 8 for the WHERE clause. Returns the new ID on create
	 * and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException{
		long id=0;
		int index = 1;
		CharacteristicPredefValue cpv = (CharacteristicPredefValue)po;
		if (createOperation) {
			try {
				/*
				 * Assign ID
				 */
				id = getTableNextID(Transaction.getConnection(), "CHARACTERISTICPREDEFVALUE");
			} catch (Exception ex) {
				// The original exception is discarded; only the localized message is passed on.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			cpv.setID(id);
			stmt.setLong(1, id);
			index++;
		}
		stmt.setLong(index++, cpv.getCharacteristic().getID());
	    stmt.setInt(index++, cpv.getSequenceNumber());
	    // A null number value is written as SQL NULL, matching the null read back in loadInfo and
	    // getCollection.
	    if (cpv.getNumberValue() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
	      stmt.setDouble(index++, cpv.getNumberValue());
	    stmt.setString(index++, cpv.getStringValue());
	    stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// The boolean is stored as "Y" or "N", the form the readers and the default lookup compare
		// against.
		stmt.setString(index++, cpv.isDefaultValue() ? "Y": "N");
		if (!createOperation) 
			stmt.setLong(index++, po.getID());
		int rows;
		rows=stmt.executeUpdate();
		// Zero updated rows means no row has this ID, reported as NO_DATA_FOUND; inserts are not
		// checked.
		if (!createOperation && (rows==0)) 
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	public ArrayList<CharacteristicPredefValue> loadAll(long parentID) throws ServerArchipelException {
		return null;
	}

	/**
	 * The parent is the characteristic the value belongs to, so the object must have one set.
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		CharacteristicPredefValue cpv = (CharacteristicPredefValue)po;
		return cpv.getCharacteristic().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		CharacteristicPredefValue cpv = (CharacteristicPredefValue)po;
		return "CharacteristicPredefValue "+cpv;
	}

	/**
	 * MAX over no rows still returns one row holding NULL, and getInt turns that into 0, so a
	 * characteristic with no values yields 0 just as the no-row branch would.
	 */
	public int getMaxSequenceNumberForCharacteristicID(long characteristicID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select max(cpv.sequencenumber) " +
					"  from characteristicpredefvalue cpv " +
					" where cpv.characteristic_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, characteristicID);
			rs = stmt.executeQuery();
			if (rs.next()){
				return rs.getInt(1);
			} else return 0;
		} catch (Exception ex) {
			// Returns 0 after the handler only if the handler does not itself throw.
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * True when at least one value of the characteristic has exactly this string; which or how
	 * many rows match does not matter.
	 */
	public boolean existsPredefinedValueForCharacteristicIDAndStringValue(long characteristicID, String stringValue) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select 1 " +
					"  from characteristicpredefvalue cpv " +
					" where cpv.characteristic_id = ? " +
							"   and cpv.stringvalue = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, characteristicID);
			stmt.setString(2, stringValue);
			rs = stmt.executeQuery();
			if (rs.next()){
				return true;
			} else return false;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Matches on either the string or the number, so a row with a different string but an equal
	 * number also matches; returns the ID of the first row the database returns, in no set order
	 * when several match, or -1 when none do.
	 */
	public long getPredefinedValueForCharacteristicID(long characteristicID, double numberValue, String stringValue) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = 
				"select T.CHARACTERISTICPREDEFVALUE_ID\r\n" +
	            "  from CHARACTERISTICPREDEFVALUE T\r\n" +
	            " where T.CHARACTERISTIC_ID = ?\r\n" +
	              "   and (T.STRINGVALUE = ? or T.NUMBERVALUE = ?) ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, characteristicID);
			stmt.setString(2, stringValue);
			stmt.setDouble(3, numberValue);
			rs = stmt.executeQuery();
			if (rs.next()){
				return rs.getLong(1);
			} else return -1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Takes the first row flagged 'Y' and loads it in full; returns null when the characteristic
	 * has no default.
	 */
	public CharacteristicPredefValue getDefaultValueForCharacteristicID(long characteristicID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = 
				"select T.CHARACTERISTICPREDEFVALUE_ID\r\n" +
	            "  from CHARACTERISTICPREDEFVALUE T\r\n" +
	            " where T.CHARACTERISTIC_ID = ?\r\n" +
	              "   and T.DEFAULTVALUE = 'Y' ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, characteristicID);
			rs = stmt.executeQuery();
			if (rs.next()){
				CharacteristicPredefValue cpv = new CharacteristicPredefValue(rs.getLong(1));
				genericLoadInfo(cpv);
				return cpv;
			} else return null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	
	
}
