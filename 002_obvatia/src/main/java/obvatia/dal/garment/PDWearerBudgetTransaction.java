package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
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
 * Delegate of WearerBudgetTransaction (WEARERBUDGETTRANSACTION).
 */
@Repository
public class PDWearerBudgetTransaction extends PersistenceDelegate<WearerBudgetTransaction> implements IPDWearerBudgetTransaction {

	private static final String FIELDS = "WEARERBUDGETTRANSACTION_ID,ACTUALBUDGET,ACTUALRESERVED,BUDGETADJUSTMENT,ORIGIN,PRODUCT_ID,RESERVEDADJUSTMENT,TRANSACTIONDATE,SYSTEMUSER_ID,TIMESTAMP,WEAREREMPLOYMENT_ID,WORKORDERNUMBER";

	public PDWearerBudgetTransaction() {
		CREATE = "insert into WEARERBUDGETTRANSACTION (" + FIELDS + ") values (" + getParams(12) + ")";
		STORE = "update WEARERBUDGETTRANSACTION set ACTUALBUDGET = ?, ACTUALRESERVED = ?, BUDGETADJUSTMENT = ?, ORIGIN = ?, PRODUCT_ID = ?, RESERVEDADJUSTMENT = ?, TRANSACTIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, WEAREREMPLOYMENT_ID = ?, WORKORDERNUMBER = ? where WEARERBUDGETTRANSACTION_ID = ?";
		REMOVE = "delete from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ?";
		TABLENAME = "WEARERBUDGETTRANSACTION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WearerBudgetTransaction o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEARERBUDGETTRANSACTION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WearerBudgetTransaction o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WearerBudgetTransaction o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getActualBudget());
		stmt.setInt(idx++, o.getActualReserved());
		stmt.setInt(idx++, o.getBudgetAdjustment());
		stmt.setByte(idx++, o.getOrigin());
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		stmt.setInt(idx++, o.getReservedAdjustment());
		stmt.setTimestamp(idx++, o.getTransactionDate() == null ? null : new java.sql.Timestamp(o.getTransactionDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (o.getWearerEmployment() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWearerEmployment().getID());
		}
		stmt.setLong(idx++, o.getWorkWorderNumber());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerBudgetTransaction o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WearerBudgetTransaction o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setActualBudget(rs.getInt(idx++));
		o.setActualReserved(rs.getInt(idx++));
		o.setBudgetAdjustment(rs.getInt(idx++));
		o.setOrigin(rs.getByte(idx++));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		o.setReservedAdjustment(rs.getInt(idx++));
		o.setTransactionDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		long wearerEmploymentID = rs.getLong(idx++);
		o.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		o.setWorkWorderNumber(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<WearerBudgetTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerBudgetTransaction> result = new ArrayList<WearerBudgetTransaction>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEARERBUDGETTRANSACTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEARERBUDGETTRANSACTION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerBudgetTransaction o = new WearerBudgetTransaction();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WearerBudgetTransaction> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerBudgetTransaction> result = new ArrayList<WearerBudgetTransaction>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerBudgetTransaction o = new WearerBudgetTransaction();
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
	public void processWearerBudget(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateBudgetForIssue(long wearerEmploymentID, long productID, long workOrderNumber, int wearerGarmentBudgetValue, int actualBudget, int actualBudgetUsed, int quantity, boolean issueUnique) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getNumberWearerBudgetTransRecords(long wearerEmploymentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from WEARERBUDGETTRANSACTION where WEAREREMPLOYMENT_ID = ?");
			stmt.setLong(1, wearerEmploymentID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
