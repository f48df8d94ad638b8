package obvatia.dal.billing;

import obvatia.bl.billing.RemitBatch;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The RemitBatch rows of the REMITBATCH table.
 */
@Repository
public class PDRemitBatch extends PersistenceDelegate<RemitBatch> implements IPDRemitBatch {
	private static final String FIELDS = "remitbatch_id, batchdate, batchnumber, businessunit_id, computedamount, paymenttype, status_id, totalamount, systemuser_id, timestamp";

	public PDRemitBatch() {
		TABLENAME = "REMITBATCH";
		TABLENAME_ID = "REMITBATCH_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into REMITBATCH (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update REMITBATCH set batchdate = ?, batchnumber = ?, businessunit_id = ?, computedamount = ?, paymenttype = ?, status_id = ?, totalamount = ?, systemuser_id = ?, timestamp = ? where remitbatch_id = ?";
		LOAD = "select " + FIELDS + " from REMITBATCH where remitbatch_id = ?";
		REMOVE = "delete from REMITBATCH where remitbatch_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from REMITBATCH where remitbatch_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, RemitBatch obj, long sysUserID) throws SQLException {
		stmt.setDate(idx++, obj.getBatchDate());
		stmt.setLong(idx++, obj.getBatchNumber());
		if (obj.getBusinessUnit() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBusinessUnit().getID());
		stmt.setDouble(idx++, obj.getComputedAmount());
		stmt.setInt(idx++, obj.getPaymentType());
		if (obj.getStatus() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getStatus().getID());
		stmt.setDouble(idx++, obj.getTotalAmount());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, RemitBatch obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setBatchDate(rs.getDate(idx++));
		obj.setBatchNumber(rs.getLong(idx++));
		long businessUnitID = rs.getLong(idx++);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		obj.setComputedAmount(rs.getDouble(idx++));
		obj.setPaymentType(rs.getInt(idx++));
		long statusID = rs.getLong(idx++);
		obj.setStatus(rs.wasNull() ? null : new Status(statusID));
		// with its code and descriptions, which the batches' grid shows and the batch's form decides on
		if (obj.getStatus() != null)
			try {
				pdStatus.loadInfo(obj.getStatus());
			} catch (ServerArchipelException e) {
				throw new SQLException(e);
			}
		obj.setTotalAmount(rs.getDouble(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, RemitBatch obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "REMITBATCH");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, RemitBatch obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RemitBatch obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<RemitBatch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + FIELDS + " from REMITBATCH where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<RemitBatch> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by remitbatch_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<RemitBatch> result = new ArrayList<RemitBatch>();
			while (rs.next()) {
				RemitBatch obj = new RemitBatch();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "REMITBATCH.REMITBATCH_ID";
		if (property.equals("batchDate"))
			return "REMITBATCH.BATCHDATE";
		if (property.equals("batchNumber"))
			return "REMITBATCH.BATCHNUMBER";
		if (property.equals("businessUnit"))
			return "REMITBATCH.BUSINESSUNIT_ID";
		if (property.equals("computedAmount"))
			return "REMITBATCH.COMPUTEDAMOUNT";
		if (property.equals("paymentType"))
			return "REMITBATCH.PAYMENTTYPE";
		if (property.equals("status"))
			return "REMITBATCH.STATUS_ID";
		if (property.equals("totalAmount"))
			return "REMITBATCH.TOTALAMOUNT";
		// the type and the code of the batch's status
		if (property.equals("status_type"))
			return "(select S.STATUSTYPE from STATUS S where S.STATUS_ID = REMITBATCH.STATUS_ID)";
		if (property.equals("status_code"))
			return "(select S.CODE from STATUS S where S.STATUS_ID = REMITBATCH.STATUS_ID)";
		return property;
	}

	/** remit batch statuses (STATUS type "RB") and the payment types of the batches the portals fill */
	private static final String STATUS_IN_PROGRESS = "1";
	private static final String STATUS_COMPLETED = "2";
	private static final int PAYMENT_TYPE_PORTAL = 8;
	private static final int PAYMENT_TYPE_WEB = 10;

	private static final String WITH_STATUS = " status_id in (select status_id from STATUS where statustype = 'RB' and code = ?) ";

	@Autowired
	private IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;

	@Autowired
	private IPDStatus pdStatus;

	/** @return the first batch (by batch number) that the condition finds, its values bound in order, or null */
	private RemitBatch selectOne(String where, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from REMITBATCH where " + where
					+ " order by batchnumber, remitbatch_id");
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			RemitBatch batch = new RemitBatch();
			readDataIntoObject(rs, batch, 1);
			return batch;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the completed batch of the business unit of the date, or null */
	@Override
	public RemitBatch getClosedRemitBatchForBUAndDate(long businessUnitID, Date date) throws ServerArchipelException {
		return selectOne(WITH_STATUS + "and businessunit_id = ? and batchdate = ?", STATUS_COMPLETED, Long.valueOf(businessUnitID), date);
	}

	/** @return the batch in progress of the business unit of the date for the payment type, or null */
	@Override
	public RemitBatch getOpenRemitBatchForBUDateAndPaymentType(long businessUnitID, Date date, int paymentType) throws ServerArchipelException {
		return selectOne(WITH_STATUS + "and businessunit_id = ? and batchdate = ? and paymenttype = ?", STATUS_IN_PROGRESS,
				Long.valueOf(businessUnitID), date, Integer.valueOf(paymentType));
	}

	/**
	 * @return today's batch in progress of the invoicing business unit (the session's when it is not given), a new one
	 *         with a zero total when there is none; the customer does not narrow the batch
	 */
	@Override
	public RemitBatch findRemitBatchOrCreateNewOne(long customerID, BusinessUnit invoiceBusinessUnit) throws ServerArchipelException {
		BusinessUnit businessUnit = invoiceBusinessUnit != null ? invoiceBusinessUnit : getSession().getCurrentBusinessUnit();
		Date today = new Date(System.currentTimeMillis());
		RemitBatch batch = selectOne(WITH_STATUS + "and businessunit_id = ? and batchdate = trunc(?)", STATUS_IN_PROGRESS,
				Long.valueOf(businessUnit.getID()), today);
		if (batch != null)
			return batch;
		batch = new RemitBatch();
		batch.setBusinessUnit(businessUnit);
		batch.setBatchDate(today);
		batch.setStatus(new Status(getStatusID(STATUS_IN_PROGRESS)));
		batch.setTotalAmount(0);
		batch.setID(create(batch));
		return batch;
	}

	/** @return the ID of the remit batch status with the code */
	private long getStatusID(String code) throws ServerArchipelException {
		Object id = selectOneColumnGeneric("select status_id from STATUS where statustype = 'RB' and code = '" + code + "'");
		return id == null ? -1 : ((Number) id).longValue();
	}

	/** sets on the batch the route with the lowest number among the routes of its AR transactions */
	@Override
	public void getMinRouteForRemitBatch(RemitBatch rb) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select r.route_id from ARTRANSACTION a, ROUTE r where a.remitbatch_id = ?"
					+ " and r.route_id = a.route_id order by r.routenumber, r.route_id");
			stmt.setLong(1, rb.getID());
			rs = stmt.executeQuery();
			rb.setRoute(rs.next() ? new Route(rs.getLong(1)) : null);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return whether the current user's user group may work for the business unit; the customer does not count */
	@Override
	public boolean isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(long businessUnitID, long customerID) throws ServerArchipelException {
		return pdBusinessUnitPerUserGroup.isBusinessUnitDefinedForUser(getSysUserID(), businessUnitID);
	}

	/** sets the total amount of the batch */
	@Override
	public void updateRBTotalAmount(long remitBatchIdAndAmountID, double totalAmount) throws ServerArchipelException {
		updateColumn("REMITBATCH", "TOTALAMOUNT", remitBatchIdAndAmountID, Double.valueOf(totalAmount));
	}

	/** @return the ID and the total (number2) of today's web payment batch in progress of the business unit, or null */
	@Override
	public DTODouble getRemitBatchForWebPayment(long defaultInvoiceBUID) throws ServerArchipelException {
		RemitBatch batch = selectOne(WITH_STATUS + "and businessunit_id = ? and batchdate = trunc(?) and paymenttype = ?", STATUS_IN_PROGRESS,
				Long.valueOf(defaultInvoiceBUID), new Date(System.currentTimeMillis()), Integer.valueOf(PAYMENT_TYPE_WEB));
		if (batch == null)
			return null;
		DTODouble idAndAmount = new DTODouble(batch.getID());
		idAndAmount.setNumber2(batch.getTotalAmount());
		return idAndAmount;
	}

	/** completes every portal batch still in progress */
	@Override
	public void closeAllRemitBatchPortal() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update REMITBATCH set status_id = (select status_id from STATUS where statustype = 'RB'"
					+ " and code = ?), systemuser_id = ?, timestamp = ? where paymenttype = ? and" + WITH_STATUS);
			stmt.setString(1, STATUS_COMPLETED);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setInt(4, PAYMENT_TYPE_PORTAL);
			stmt.setString(5, STATUS_IN_PROGRESS);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
