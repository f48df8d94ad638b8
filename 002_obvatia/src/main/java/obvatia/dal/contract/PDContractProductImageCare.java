/*
 * Maps a ContractProductImageCare to its single CONTRACTPRODUCTIMAGECARE row, whose key
 * CONTRACTPRODUCT_ID is also the object's ID. The constructor builds the SQL strings that the
 * PersistenceDelegate base class prepares and then hands to create, store and loadInfo for
 * binding. create and store share bindValues, and loadInfo and getCollection share
 * readDataIntoObject. Both pairs depend on the column order fixed in VALUE_FIELDS and FIELDS.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductImageCare;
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
 * Delegate of ContractProductImageCare (CONTRACTPRODUCTIMAGECARE): one row per owner, keyed by CONTRACTPRODUCT_ID, which is also the ID of
 * the object.
 */
@Repository
public class PDContractProductImageCare extends PersistenceDelegate<ContractProductImageCare> implements IPDContractProductImageCare {

	/**
	 * The order here must match bindValues and readDataIntoObject, because both work by position
	 * and not by column name.
	 */
	private static final String VALUE_FIELDS = "COMPLIANCYRULE,IMAGECARE";

	private static final String FIELDS = "CONTRACTPRODUCT_ID," + VALUE_FIELDS;

	public PDContractProductImageCare() {
		// CONTRACTPRODUCT_ID comes after the value columns, so create can bind the values from
		// index 1 and the ID at index 3. This is why there are getParams(3) markers.
		CREATE = "insert into CONTRACTPRODUCTIMAGECARE (" + VALUE_FIELDS + ",CONTRACTPRODUCT_ID) values (" + getParams(3) + ")";
		// The replace turns "COMPLIANCYRULE,IMAGECARE" into "COMPLIANCYRULE = ?,IMAGECARE = ?".
		// With the trailing " = ?" and the where clause, the parameter order is the same as in
		// CREATE.
		STORE = "update CONTRACTPRODUCTIMAGECARE set " + VALUE_FIELDS.replace(",", " = ?,") + " = ? where CONTRACTPRODUCT_ID = ?";
		REMOVE = "delete from CONTRACTPRODUCTIMAGECARE where CONTRACTPRODUCT_ID = ?";
		TABLENAME = "CONTRACTPRODUCTIMAGECARE";
		TABLENAME_ID = "CONTRACTPRODUCT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRODUCTIMAGECARE where CONTRACTPRODUCT_ID = ?";
	}

	/** the row takes the ID of its owner, which the object already has */
	@Override
	public long create(PreparedStatement stmt, ContractProductImageCare o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductImageCare o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row exists for this owner, and that is reported as
		// NO_DATA_FOUND instead of being ignored.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of VALUE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractProductImageCare o) throws SQLException {
		stmt.setInt(idx++, o.getCompliancyRule());
		stmt.setInt(idx++, o.getImageCare());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductImageCare o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractProductImageCare o, int idx) throws SQLException {
		// FIELDS starts with CONTRACTPRODUCT_ID, so the ID is read first and the value columns
		// follow it in VALUE_FIELDS order.
		o.setID(rs.getLong(idx++));
		long id;
		o.setCompliancyRule(rs.getInt(idx++));
		o.setImageCare(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractProductImageCare> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductImageCare> result = new ArrayList<ContractProductImageCare>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRODUCTIMAGECARE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTPRODUCT_ID");
			// Variables are bound only when the criteria produced a where clause, because
			// otherwise the statement has no parameters.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductImageCare o = new ContractProductImageCare();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the caller gets the rows read up to the
			// failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}}
