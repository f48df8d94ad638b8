package obvatia.dal.product;

import obvatia.bl.customer.Department;
import obvatia.bl.product.WebOrder;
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
 * Delegate of WebOrder (WEBORDER).
 */
@Repository
public class PDWebOrder extends PersistenceDelegate<WebOrder> implements IPDWebOrder {

	private static final String FIELDS = "WEBORDER_ID,WEBORDERNUMBER";

	public PDWebOrder() {
		CREATE = "insert into WEBORDER (" + FIELDS + ") values (" + getParams(2) + ")";
		STORE = "update WEBORDER set WEBORDERNUMBER = ? where WEBORDER_ID = ?";
		REMOVE = "delete from WEBORDER where WEBORDER_ID = ?";
		TABLENAME = "WEBORDER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEBORDER where WEBORDER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, WebOrder o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEBORDER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebOrder o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WebOrder o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getWebOrderNumber());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebOrder o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WebOrder o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setWebOrderNumber(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<WebOrder> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebOrder> result = new ArrayList<WebOrder>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEBORDER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEBORDER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebOrder o = new WebOrder();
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
	private ArrayList<WebOrder> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebOrder> result = new ArrayList<WebOrder>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebOrder o = new WebOrder();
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

	/** creates the web order; @return it, with its new ID */
	@Override
	public WebOrder createWebOrder(WebOrder order) throws ServerArchipelException {
		create(order);
		return order;
	}

	@Override
	public WebOrder createWebOrder(WebOrder wo, boolean flag) throws ServerArchipelException {
		create(wo);
		return wo;
	}

	@Override
	public void createWebOrdersLinesForDistributionPoint(long customerID, long distributionID, long workOrderID, String tom, Date date, long webUserID, boolean isCustomerDeliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(long customerId, long webUserId, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getAllWebOrders(long customerID, long webUserLanguageID, int status, long webPlantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(long customerID, long webUserLanguageID, long webUserPlantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(long customerId, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<String> getCountedWebOrderCustomersForLogOff(long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long getNextIDForWebOrder(long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public WebOrder getWebOrderForWeb(long webOrderID, long customerID, long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long getWebOrderIDForDeliveryDate(long customerID, long webUSerID, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<WebOrder> revokeConfirmationPerWebOrders(ArrayList<WebOrder> orders, long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateInfoForWebOrder(long webOrderID, long webUserID, Date date, String reference) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
