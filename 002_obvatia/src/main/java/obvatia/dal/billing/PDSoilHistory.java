package obvatia.dal.billing;

import obvatia.bl.billing.SoilHistory;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SoilHistory (SOILHISTORY).
 */
@Repository
public class PDSoilHistory extends PersistenceDelegate<SoilHistory> implements IPDSoilHistory {

	private static final String FIELDS = "SOILHISTORY_ID,CUSTOMERLINK_ID,BUSINESSUNIT_ID,PRODUCTLINK_ID,QUANTITYABUSED,QUANTITYCLEANRETURN,QUANTITYHEAVYSOIL,QUANTITYLOSS,QUANTITYSOIL,SYSTEMUSER_ID,TIMESTAMP";

	public PDSoilHistory() {
		CREATE = "insert into SOILHISTORY (" + FIELDS + ") values (" + getParams(11) + ")";
		STORE = "update SOILHISTORY set CUSTOMERLINK_ID = ?, BUSINESSUNIT_ID = ?, PRODUCTLINK_ID = ?, QUANTITYABUSED = ?, QUANTITYCLEANRETURN = ?, QUANTITYHEAVYSOIL = ?, QUANTITYLOSS = ?, QUANTITYSOIL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILHISTORY_ID = ?";
		REMOVE = "delete from SOILHISTORY where SOILHISTORY_ID = ?";
		TABLENAME = "SOILHISTORY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SOILHISTORY where SOILHISTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOILHISTORY where SOILHISTORY_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SoilHistory o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SOILHISTORY");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SoilHistory o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SoilHistory o, long sysUserID) throws SQLException {
		if (o.getCustomerLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomerLink().getID());
		}
		if (o.getProcessBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProcessBusinessUnit().getID());
		}
		if (o.getProductLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProductLink().getID());
		}
		stmt.setInt(idx++, o.getQuantityAbused());
		stmt.setInt(idx++, o.getQuantityCleanReturn());
		stmt.setInt(idx++, o.getQuantityHeavySoil());
		stmt.setInt(idx++, o.getQuantityLoss());
		stmt.setInt(idx++, o.getQuantitySoil());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoilHistory o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, SoilHistory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long customerLinkID = rs.getLong(idx++);
		o.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkID));
		long processBusinessUnitID = rs.getLong(idx++);
		o.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBusinessUnitID));
		long productLinkID = rs.getLong(idx++);
		o.setProductLink(rs.wasNull() ? null : new ProductLink(productLinkID));
		o.setQuantityAbused(rs.getInt(idx++));
		o.setQuantityCleanReturn(rs.getInt(idx++));
		o.setQuantityHeavySoil(rs.getInt(idx++));
		o.setQuantityLoss(rs.getInt(idx++));
		o.setQuantitySoil(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SoilHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoilHistory> result = new ArrayList<SoilHistory>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SOILHISTORY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SOILHISTORY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilHistory o = new SoilHistory();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SoilHistory> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoilHistory> result = new ArrayList<SoilHistory>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilHistory o = new SoilHistory();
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

	@Override
	public SoilHistory getUnique(SoilHistory soilHistory, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
