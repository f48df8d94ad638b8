package obvatia.dal.product;

import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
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
 * Delegate of WebOrderLine (WEBORDERLINE).
 */
@Repository
public class PDWebOrderLine extends PersistenceDelegate<WebOrderLine> implements IPDWebOrderLine {

	private static final String FIELDS = "WEBORDERLINE_ID,WEBORDER_ID,QUANTITYORDERED";

	public PDWebOrderLine() {
		CREATE = "insert into WEBORDERLINE (" + FIELDS + ") values (" + getParams(3) + ")";
		STORE = "update WEBORDERLINE set WEBORDER_ID = ?, QUANTITYORDERED = ? where WEBORDERLINE_ID = ?";
		REMOVE = "delete from WEBORDERLINE where WEBORDERLINE_ID = ?";
		TABLENAME = "WEBORDERLINE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEBORDERLINE where WEBORDERLINE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, WebOrderLine o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEBORDERLINE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebOrderLine o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WebOrderLine o, long sysUserID) throws SQLException {
		if (o.getWebOrder() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWebOrder().getID());
		}
		stmt.setInt(idx++, o.getQuantityOrdered());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebOrderLine o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WebOrderLine o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long webOrderID = rs.getLong(idx++);
		o.setWebOrder(rs.wasNull() ? null : new WebOrder(webOrderID));
		o.setQuantityOrdered(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<WebOrderLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebOrderLine> result = new ArrayList<WebOrderLine>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEBORDERLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEBORDERLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebOrderLine o = new WebOrderLine();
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
	private ArrayList<WebOrderLine> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebOrderLine> result = new ArrayList<WebOrderLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebOrderLine o = new WebOrderLine();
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
	public WebOrderLine getWebOrderLineForWeb(long woID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, long webUserID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<WebOrderLine> getWebOrdersLinesForDistributionPoint(long customerID, long distributionID, long workOrderID, Date date, long langID, long webUserID, boolean isCustomerDeliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateWebOrderQuantity(ArrayList<WebOrderLine> webOrders) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
