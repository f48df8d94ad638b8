package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerInventoryCount (CUSTOMERINVENTORYCOUNT).
 */
@Repository
public class PDCustomerInventoryCount extends PersistenceDelegate<CustomerInventoryCount> implements IPDCustomerInventoryCount {

	private static final String FIELDS = "CUSTOMERINVENTORYCOUNT_ID,ACTION,ADJUSTMENTCPL,ADJUSTMENTDV,COUNT,DISTRIBUTIONPOINT_ID,PROCESSED,FINISHINGMETHOD_ID,PRODUCT_ID,SIZEDEFINITION_ID,COUNTDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerInventoryCount() {
		CREATE = "insert into CUSTOMERINVENTORYCOUNT (" + FIELDS + ") values (" + getParams(13) + ")";
		STORE = "update CUSTOMERINVENTORYCOUNT set ACTION = ?, ADJUSTMENTCPL = ?, ADJUSTMENTDV = ?, COUNT = ?, DISTRIBUTIONPOINT_ID = ?, PROCESSED = ?, FINISHINGMETHOD_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, COUNTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERINVENTORYCOUNT_ID = ?";
		REMOVE = "delete from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = ?";
		TABLENAME = "CUSTOMERINVENTORYCOUNT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINVENTORYCOUNT where CUSTOMERINVENTORYCOUNT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerInventoryCount o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERINVENTORYCOUNT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerInventoryCount o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerInventoryCount o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getAction());
		stmt.setLong(idx++, o.getAdjustmentCPL());
		stmt.setLong(idx++, o.getAdjustmentDV());
		stmt.setLong(idx++, o.getCount());
		if (o.getDistributionPoint() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDistributionPoint().getID());
		}
		stmt.setString(idx++, o.isProcessed() ? "Y" : "N");
		if (o.getFinishingMethod() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFinishingMethod().getID());
		}
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		stmt.setTimestamp(idx++, o.getCountDate() == null ? null : new java.sql.Timestamp(o.getCountDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerInventoryCount o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CustomerInventoryCount o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setAction(rs.getInt(idx++));
		o.setAdjustmentCPL(rs.getLong(idx++));
		o.setAdjustmentDV(rs.getLong(idx++));
		o.setCount(rs.getLong(idx++));
		long distributionPointID = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		o.setProcessed("Y".equals(rs.getString(idx++)));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setCountDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<CustomerInventoryCount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerInventoryCount> result = new ArrayList<CustomerInventoryCount>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERINVENTORYCOUNT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMERINVENTORYCOUNT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerInventoryCount o = new CustomerInventoryCount();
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
	private ArrayList<CustomerInventoryCount> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerInventoryCount> result = new ArrayList<CustomerInventoryCount>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerInventoryCount o = new CustomerInventoryCount();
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
	public ArrayList getCustomerInventoryCountForDates(ArrayList dates, long customerId, Date arg3, SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void saveCustomerInventoryCount(long customerID, Date arg2, ArrayList<CustomerInventoryCount> cicArray) throws ServerArchipelException {
		// the counts of the customer's lines on the count date: new ones are created, counted ones updated
		for (CustomerInventoryCount cic : cicArray) {
			cic.setCountDate(arg2);
			if (cic.getID() > 0) {
				store(cic);
			} else {
				cic.setID(create(cic));
			}
		}
	}

	@Override
	public ArrayList<Date> getLast6BagTagsDatesForCustomer(long customerID, Date countDate) throws ServerArchipelException {
		// the last 6 delivery dates, by the count date, of the customer's packing notes that have bag tags, the latest first
		ArrayList<Date> dates = new ArrayList<Date>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct PN.DELIVERYDATE from BAGTAG B, PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT D"
					+ " where B.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID"
					+ " and D.CUSTOMER_ID = ? and PN.DELIVERYDATE <= ? order by PN.DELIVERYDATE desc");
			stmt.setLong(1, customerID);
			stmt.setDate(2, countDate);
			rs = stmt.executeQuery();
			while (rs.next() && dates.size() < 6) {
				dates.add(rs.getDate(1));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dates;
	}
}
