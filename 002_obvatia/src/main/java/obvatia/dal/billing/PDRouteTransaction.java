package obvatia.dal.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.dto.ra.TransactionDTO;
import obvatia.dto.scan.DTOItemDetailsRouteReturns;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of RouteTransaction (ROUTETRANSACTION).
 */
@Repository
public class PDRouteTransaction extends PersistenceDelegate<RouteTransaction> implements IPDRouteTransaction {

	private static final String FIELDS = "ROUTETRANSACTION_ID,APPROVALSTATUS,CUSTOMERLINK_ID,DATEVALUE1,DATEVALUE2,DOUBLEVALUE1,DOUBLEVALUE10,DOUBLEVALUE2,DOUBLEVALUE3,DOUBLEVALUE4,DOUBLEVALUE6,DOUBLEVALUE8,DOUBLEVALUE9,MASTERROUTETRANSACTION_ID,MOBILEDEVICE_ID,NUMBERVALUE1,NUMBERVALUE2,NUMBERVALUE3,NUMBERVALUE4,NUMBERVALUE5,NUMBERVALUE6,NUMBERVALUE7,NUMBERVALUE9,OLDPRODUCTLISTPERCUSTOMER_ID,REASONCODE_ID,ROUTECONTROL_ID,ROUTETRANSACTIONTYPE_ID,STOP_ID,STRINGVALUE1,STRINGVALUE10,STRINGVALUE2,STRINGVALUE3,STRINGVALUE4,STRINGVALUE5,STRINGVALUE6,STRINGVALUE7,STRINGVALUE8,STRINGVALUE9,WEARER_ID,WEARERINVENTORY_ID,WORKORDERNUMBER,DATEVALUE3,"
			+ "PROCESSSTATUS,PROCESSERRORMESSAGE,PROCESSEDBYSYSTEMUSER_ID,PROCESSEDTIMESTAMP,APPROVEDBYSYSTEMUSER_ID,APPROVALTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP,DEVICETRANSACTION_ID";

	public PDRouteTransaction() {
		// the invoice of a transaction is only written with its creation
		CREATE = "insert into ROUTETRANSACTION (" + FIELDS + ",INVOICEHEADER_ID) values (" + getParams(52) + ")";
		STORE = "update ROUTETRANSACTION set APPROVALSTATUS = ?, CUSTOMERLINK_ID = ?, DATEVALUE1 = ?, DATEVALUE2 = ?, DOUBLEVALUE1 = ?, DOUBLEVALUE10 = ?, DOUBLEVALUE2 = ?, DOUBLEVALUE3 = ?, DOUBLEVALUE4 = ?, DOUBLEVALUE6 = ?, DOUBLEVALUE8 = ?, DOUBLEVALUE9 = ?, MASTERROUTETRANSACTION_ID = ?, MOBILEDEVICE_ID = ?, NUMBERVALUE1 = ?, NUMBERVALUE2 = ?, NUMBERVALUE3 = ?, NUMBERVALUE4 = ?, NUMBERVALUE5 = ?, NUMBERVALUE6 = ?, NUMBERVALUE7 = ?, NUMBERVALUE9 = ?, OLDPRODUCTLISTPERCUSTOMER_ID = ?, REASONCODE_ID = ?, ROUTECONTROL_ID = ?, ROUTETRANSACTIONTYPE_ID = ?, STOP_ID = ?, STRINGVALUE1 = ?, STRINGVALUE10 = ?, STRINGVALUE2 = ?, STRINGVALUE3 = ?, STRINGVALUE4 = ?, STRINGVALUE5 = ?, STRINGVALUE6 = ?, STRINGVALUE7 = ?, STRINGVALUE8 = ?, STRINGVALUE9 = ?, WEARER_ID = ?, WEARERINVENTORY_ID = ?, WORKORDERNUMBER = ?, DATEVALUE3 = ?, PROCESSSTATUS = ?, PROCESSERRORMESSAGE = ?, PROCESSEDBYSYSTEMUSER_ID = ?, PROCESSEDTIMESTAMP = ?, APPROVEDBYSYSTEMUSER_ID = ?, APPROVALTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, DEVICETRANSACTION_ID = ? where ROUTETRANSACTION_ID = ?";
		REMOVE = "delete from ROUTETRANSACTION where ROUTETRANSACTION_ID = ?";
		TABLENAME = "ROUTETRANSACTION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ROUTETRANSACTION where ROUTETRANSACTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTETRANSACTION where ROUTETRANSACTION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, RouteTransaction o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ROUTETRANSACTION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = bindValues(stmt, 2, o, sysUserID);
		if (o.getInvoiceHeader() == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, o.getInvoiceHeader().getID());
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, RouteTransaction o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static void setUser(PreparedStatement stmt, int idx, long userID) throws SQLException {
		if (userID > 0)
			stmt.setLong(idx, userID);
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, RouteTransaction o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getApprovalStatus());
		if (o.getCustomerLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomerLink().getID());
		}
		stmt.setTimestamp(idx++, o.getDateValue1() == null ? null : new java.sql.Timestamp(o.getDateValue1().getTime()));
		stmt.setTimestamp(idx++, o.getDateValue2() == null ? null : new java.sql.Timestamp(o.getDateValue2().getTime()));
		stmt.setDouble(idx++, o.getDoubleValue1());
		stmt.setDouble(idx++, o.getDoubleValue10());
		stmt.setDouble(idx++, o.getDoubleValue2());
		stmt.setDouble(idx++, o.getDoubleValue3());
		stmt.setDouble(idx++, o.getDoubleValue4());
		stmt.setDouble(idx++, o.getDoubleValue6());
		stmt.setDouble(idx++, o.getDoubleValue8());
		stmt.setDouble(idx++, o.getDoubleValue9());
		if (o.getMasterRouteTransaction() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getMasterRouteTransaction().getID());
		}
		if (o.getMobileDevice() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getMobileDevice().getID());
		}
		stmt.setLong(idx++, o.getNumberValue1());
		stmt.setLong(idx++, o.getNumberValue2());
		stmt.setLong(idx++, o.getNumberValue3());
		stmt.setLong(idx++, o.getNumberValue4());
		stmt.setLong(idx++, o.getNumberValue5());
		stmt.setLong(idx++, o.getNumberValue6());
		stmt.setLong(idx++, o.getNumberValue7());
		stmt.setLong(idx++, o.getNumberValue9());
		if (o.getOldPlpc() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getOldPlpc().getID());
		}
		if (o.getReasonCode() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReasonCode().getID());
		}
		if (o.getRouteControl() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRouteControl().getID());
		}
		if (o.getRouteTransactionType() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRouteTransactionType().getID());
		}
		if (o.getStop() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStop().getID());
		}
		stmt.setString(idx++, o.getStringValue1());
		stmt.setString(idx++, o.getStringValue10());
		stmt.setString(idx++, o.getStringValue2());
		stmt.setString(idx++, o.getStringValue3());
		stmt.setString(idx++, o.getStringValue4());
		stmt.setString(idx++, o.getStringValue5());
		stmt.setString(idx++, o.getStringValue6());
		stmt.setString(idx++, o.getStringValue7());
		stmt.setString(idx++, o.getStringValue8());
		stmt.setString(idx++, o.getStringValue9());
		if (o.getWearer() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWearer().getID());
		}
		if (o.getWearerInventory() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWearerInventory().getID());
		}
		stmt.setLong(idx++, o.getWorkOrderNumber());
		stmt.setTimestamp(idx++, o.getDateValue3() == null ? null : new java.sql.Timestamp(o.getDateValue3().getTime()));
		// the processing (2 processed, 3 failed) and the approval of the transaction, kept when it is stored again
		stmt.setInt(idx++, o.getProcessStatus());
		stmt.setString(idx++, o.getProcessErrorMessage());
		setUser(stmt, idx++, o.getProcessedBySystemUserID());
		stmt.setTimestamp(idx++, o.getProcessedTimestamp() == null ? null : new java.sql.Timestamp(o.getProcessedTimestamp().getTime()));
		setUser(stmt, idx++, o.getApprovedBySystemUserID());
		stmt.setTimestamp(idx++, o.getApprovalTimestamp() == null ? null : new java.sql.Timestamp(o.getApprovalTimestamp().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// the handheld's own number of the transaction, which its other transactions refer to
		stmt.setLong(idx++, o.getDeviceTransaction_ID());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteTransaction o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, RouteTransaction o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setApprovalStatus(rs.getInt(idx++));
		long customerLinkID = rs.getLong(idx++);
		o.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkID));
		o.setDateValue1(rs.getTimestamp(idx++));
		o.setDateValue2(rs.getTimestamp(idx++));
		o.setDoubleValue1(rs.getDouble(idx++));
		o.setDoubleValue10(rs.getDouble(idx++));
		o.setDoubleValue2(rs.getDouble(idx++));
		o.setDoubleValue3(rs.getDouble(idx++));
		o.setDoubleValue4(rs.getDouble(idx++));
		o.setDoubleValue6(rs.getDouble(idx++));
		o.setDoubleValue8(rs.getDouble(idx++));
		o.setDoubleValue9(rs.getDouble(idx++));
		long masterRouteTransactionID = rs.getLong(idx++);
		o.setMasterRouteTransaction(rs.wasNull() ? null : new RouteTransaction(masterRouteTransactionID));
		long mobileDeviceID = rs.getLong(idx++);
		o.setMobileDevice(rs.wasNull() ? null : new MobileDevice(mobileDeviceID));
		o.setNumberValue1(rs.getLong(idx++));
		o.setNumberValue2(rs.getLong(idx++));
		o.setNumberValue3(rs.getLong(idx++));
		o.setNumberValue4(rs.getLong(idx++));
		o.setNumberValue5(rs.getLong(idx++));
		o.setNumberValue6(rs.getLong(idx++));
		o.setNumberValue7(rs.getLong(idx++));
		o.setNumberValue9(rs.getLong(idx++));
		long oldPlpcID = rs.getLong(idx++);
		o.setOldPlpc(rs.wasNull() ? null : new ProductListPerCustomer(oldPlpcID));
		long reasonCodeID = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		long routeControlID = rs.getLong(idx++);
		o.setRouteControl(rs.wasNull() ? null : new RouteControl(routeControlID));
		long routeTransactionTypeID = rs.getLong(idx++);
		o.setRouteTransactionType(rs.wasNull() ? null : new RouteTransactionType(routeTransactionTypeID));
		long stopID = rs.getLong(idx++);
		o.setStop(rs.wasNull() ? null : new Stop(stopID));
		o.setStringValue1(rs.getString(idx++));
		o.setStringValue10(rs.getString(idx++));
		o.setStringValue2(rs.getString(idx++));
		o.setStringValue3(rs.getString(idx++));
		o.setStringValue4(rs.getString(idx++));
		o.setStringValue5(rs.getString(idx++));
		o.setStringValue6(rs.getString(idx++));
		o.setStringValue7(rs.getString(idx++));
		o.setStringValue8(rs.getString(idx++));
		o.setStringValue9(rs.getString(idx++));
		long wearerID = rs.getLong(idx++);
		o.setWearer(rs.wasNull() ? null : new Wearer(wearerID));
		long wearerInventoryID = rs.getLong(idx++);
		o.setWearerInventory(rs.wasNull() ? null : new WearerInventory(wearerInventoryID));
		o.setWorkOrderNumber(rs.getLong(idx++));
		o.setDateValue3(rs.getTimestamp(idx++));
		o.setProcessStatus(rs.getInt(idx++));
		o.setProcessErrorMessage(rs.getString(idx++));
		o.setProcessedBySystemUserID(rs.getLong(idx++));
		o.setProcessedTimestamp(rs.getTimestamp(idx++));
		o.setApprovedBySystemUserID(rs.getLong(idx++));
		o.setApprovalTimestamp(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setDeviceTransaction_ID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<RouteTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteTransaction> result = new ArrayList<RouteTransaction>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ROUTETRANSACTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ROUTETRANSACTION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteTransaction o = new RouteTransaction();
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

	/** the selection criteria name columns by their own names, but for the type and the process status that the handheld's jobs select on */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("routeTransactionType".equals(property))
			return "ROUTETRANSACTIONTYPE_ID";
		if ("processedStatus".equals(property))
			return "PROCESSSTATUS";
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<RouteTransaction> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteTransaction> result = new ArrayList<RouteTransaction>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteTransaction o = new RouteTransaction();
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

	/** runs the update with the parameters; @return the number of rows */
	private int update(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				if (parameters[i] == null)
					stmt.setNull(i + 1, Types.VARCHAR);
				else
					stmt.setObject(i + 1, parameters[i]);
			}
			return stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** keeps the values that the check-in screen changes: the approval status and the reason */
	@Override
	public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routetransaction) throws ServerArchipelException {
		update("update ROUTETRANSACTION set APPROVALSTATUS = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTETRANSACTION_ID = ?",
				routetransaction.getApprovalStatus(), routetransaction.getReasonCode() == null ? null : routetransaction.getReasonCode().getID(),
				getSysUserID(), now(), routetransaction.getID());
	}

	@Override
	public void updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(RouteTransaction routetransaction) throws ServerArchipelException {
		// the other transactions of the type on the route control for the same department (customer link) get the same approval status and reason
		if (routetransaction.getRouteControl() == null || routetransaction.getRouteTransactionType() == null || routetransaction.getCustomerLink() == null)
			return;
		update("update ROUTETRANSACTION set APPROVALSTATUS = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?"
				+ " and ROUTETRANSACTIONTYPE_ID = ? and CUSTOMERLINK_ID = ? and ROUTETRANSACTION_ID <> ? and NVL(PROCESSSTATUS, 0) <> 2",
				routetransaction.getApprovalStatus(), routetransaction.getReasonCode() == null ? null : routetransaction.getReasonCode().getID(),
				getSysUserID(), now(), routetransaction.getRouteControl().getID(), routetransaction.getRouteTransactionType().getID(),
				routetransaction.getCustomerLink().getID(), routetransaction.getID());
	}

	/** sets the approval status (1 approved, 2 rejected) of the transactions, with the user and the time of the approval */
	@Override
	public void approveRejectContractAdjustments(List<RouteTransaction> routeTransactions, int approvalStatus) throws ServerArchipelException {
		for (RouteTransaction rt : routeTransactions) {
			update("update ROUTETRANSACTION set APPROVALSTATUS = ?, APPROVEDBYSYSTEMUSER_ID = ?, APPROVALTIMESTAMP = ? where ROUTETRANSACTION_ID = ?", approvalStatus,
					getSysUserID(), now(), rt.getID());
			rt.setApprovalStatus(approvalStatus);
		}
	}

	/** the contract transactions of the route control (types 500 to 507) that are approved (1) and not processed (2) yet */
	private static final String APPROVED_CONTRACT_TRANS = " from ROUTETRANSACTION where ROUTECONTROL_ID = ? and ROUTETRANSACTIONTYPE_ID between 500 and 507"
			+ " and APPROVALSTATUS = 1 and NVL(PROCESSSTATUS, 0) <> 2";

	@Override
	public int getAllApprovedContractTrans(long rcID) throws ServerArchipelException {
		return (int) SqlHelper.queryLong(0, "select count(*)" + APPROVED_CONTRACT_TRANS, rcID);
	}

	/** the route control's approved and unprocessed contract transactions of the type, in the order they were made */
	private List<RouteTransaction> getContractApprovedTrans(long rcID, int type) throws ServerArchipelException {
		return select("select " + FIELDS + APPROVED_CONTRACT_TRANS + " and ROUTETRANSACTIONTYPE_ID = ? order by ROUTETRANSACTION_ID", rcID, type);
	}

	@Override
	public List<RouteTransaction> getContractApprovedTransForAddOrModifyProductBilling(long rcID, int number) throws ServerArchipelException {
		return getContractApprovedTrans(rcID, number);
	}

	@Override
	public List<RouteTransaction> getContractApprovedTransForQuitProductOrDeliveryBilling(long rcID, int number) throws ServerArchipelException {
		return getContractApprovedTrans(rcID, number);
	}

	@Override
	public List<RouteTransaction> getContractApprovedTransForAddOrModifyDeliveryBilling(long rcID, int number) throws ServerArchipelException {
		return getContractApprovedTrans(rcID, number);
	}

	/** process status 2: processed, with the product line of the customer that it made or changed */
	@Override
	public void updateRouteContractTransactionStatusAsProcessed(long routeTransactionID, Long plpcID) throws ServerArchipelException {
		update("update ROUTETRANSACTION set PROCESSSTATUS = 2, PROCESSERRORMESSAGE = null, PRODUCTLISTPERCUSTOMER_ID = ?, PROCESSEDBYSYSTEMUSER_ID = ?,"
				+ " PROCESSEDTIMESTAMP = ? where ROUTETRANSACTION_ID = ?", plpcID, getSysUserID(), now(), routeTransactionID);
	}

	/** process status 3: failed, with the message */
	@Override
	public void updateRouteContractTransactionStatusAsError(long routeTransactionID, String errorMessage) throws ServerArchipelException {
		update("update ROUTETRANSACTION set PROCESSSTATUS = 3, PROCESSERRORMESSAGE = ?, PROCESSEDBYSYSTEMUSER_ID = ?, PROCESSEDTIMESTAMP = ?"
				+ " where ROUTETRANSACTION_ID = ?", errorMessage, getSysUserID(), now(), routeTransactionID);
	}

	/** sets the process status (2 processed, 3 failed) and the message of the transactions of the invoice */
	@Override
	public void updateTransactionToProcessed(long invoiceHeaderID, int number, String message) throws ServerArchipelException {
		update("update ROUTETRANSACTION set PROCESSSTATUS = ?, PROCESSERRORMESSAGE = ?, PROCESSEDBYSYSTEMUSER_ID = ?, PROCESSEDTIMESTAMP = ?"
				+ " where INVOICEHEADER_ID = ?", number, message, getSysUserID(), now(), invoiceHeaderID);
	}

	@Override
	public ArrayList<RouteTransaction> getRouteOrderTransactionsForProcessing(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public void processRejectedTransForRouteControl(long rcID) throws ServerArchipelException {
		// a rejected transaction (approval status 2) is done with: processed, with the user and the time
		update("update ROUTETRANSACTION set PROCESSSTATUS = 2, PROCESSEDBYSYSTEMUSER_ID = ?, PROCESSEDTIMESTAMP = ? where ROUTECONTROL_ID = ?"
				+ " and APPROVALSTATUS = 2 and NVL(PROCESSSTATUS, 0) <> 2", getSysUserID(), now(), rcID);
	}

	/** whether the transaction, of the type, is already processed (process status 2) */
	@Override
	public boolean isRouteTransactionAlreadyProcessed(RouteTransaction invTrans, int routeTransactionTypeID) throws ServerArchipelException {
		return !select("select " + FIELDS + " from ROUTETRANSACTION where ROUTETRANSACTION_ID = ? and ROUTETRANSACTIONTYPE_ID = ? and PROCESSSTATUS = 2",
				invTrans.getID(), routeTransactionTypeID).isEmpty();
	}

	/** the transactions of the same master transaction; with includingMaster the master itself too */
	@Override
	public List<RouteTransaction> getRouteTransactionsWithSameMaster(RouteTransaction routeTrans, boolean includingMaster) throws ServerArchipelException {
		long masterID = routeTrans.getMasterRouteTransaction() == null ? routeTrans.getID() : routeTrans.getMasterRouteTransaction().getID();
		return select("select " + FIELDS + " from ROUTETRANSACTION where (MASTERROUTETRANSACTION_ID = ?" + (includingMaster ? " or ROUTETRANSACTION_ID = ?" : "")
				+ ") order by ROUTETRANSACTION_ID", includingMaster ? new Object[] { masterID, masterID } : new Object[] { masterID });
	}

	/** approves the transactions of the route control that wait for approval (status 0) */
	@Override
	public void approveAllTransForRouteControl(long routeControlID) throws ServerArchipelException {
		update("update ROUTETRANSACTION set APPROVALSTATUS = 1, APPROVEDBYSYSTEMUSER_ID = ?, APPROVALTIMESTAMP = ? where ROUTECONTROL_ID = ?"
				+ " and APPROVALSTATUS = 0", getSysUserID(), now(), routeControlID);
	}

	/**
	 * The route control's invoice line adjustments: its transactions whose type is of category 1, as PDRouteControl counts them,
	 * with the stop's number, the customer's number and name, the type and the reason that the check-in grid shows. The
	 * screen's boxes for the adjusted special charge and tax lines select nothing of their own: no transaction records the
	 * invoice line it adjusts, nor its type (special charges 16, taxes 18), and no transaction type tells them apart either.
	 */
	@Override
	public ArrayList getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException {
		while (conditions != null && (conditions.getAndRemoveCondition("showAdjustedSpecialChargeLines") != null
				| conditions.getAndRemoveCondition("showAdjustedTaxLines") != null))
			;
		ArrayList<Long> types = SqlHelper.longs("select ROUTETRANSACTIONTYPE_ID from ROUTETRANSACTIONTYPE where ROUTETRANSACTIONCATEGORY_ID = ?", 1L);
		if (types.isEmpty())
			return new ArrayList<RouteTransaction>();
		if (conditions == null)
			conditions = new SelectionCriteria();
		conditions.addCondition("ROUTETRANSACTIONTYPE_ID", 17, types, 9);
		ArrayList<RouteTransaction> result = getCollection(conditions);
		for (RouteTransaction rt : result) {
			if (rt.getStop() != null)
				rt.getStop().setStopNumber((int) SqlHelper.queryLong(0, "select STOPNUMBER from STOP where STOP_ID = ?", rt.getStop().getID()));
			if (rt.getCustomerLink() != null) {
				Object[] customer = SqlHelper.row("select CUSTOMERNUMBER, NAME from CUSTOMER where CUSTOMER_ID = ?", rt.getCustomerLink().getID());
				if (customer != null)
					rt.setCustomerLink(new CustomerLink(rt.getCustomerLink().getID(), customer[0] == null ? 0 : ((Number) customer[0]).longValue(), (String) customer[1]));
			}
			genericLoadInfo(rt.getRouteTransactionType());
			if (rt.getReasonCode() != null)
				genericLoadInfo(rt.getReasonCode());
		}
		return result;
	}

	@Override
	public ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException {
		return getCollection(conditions);
	}

	/**
	 * The route control's orders: its transactions whose type is of category 2, as PDRouteControl counts them, each with what the
	 * check-in's orders grid shows: the stop's number, the customer's number and name, the type and the reason (with their
	 * descriptions), the wearer's name, the product (number value 3) and the quality grade asked for (double value 3) with their codes.
	 */
	@Override
	public ArrayList getOrderTransactionsForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException {
		ArrayList<Long> types = SqlHelper.longs("select ROUTETRANSACTIONTYPE_ID from ROUTETRANSACTIONTYPE where ROUTETRANSACTIONCATEGORY_ID = ?", 2L);
		if (types.isEmpty())
			return new ArrayList<RouteTransaction>();
		if (conditions == null)
			conditions = new SelectionCriteria();
		conditions.addCondition("ROUTETRANSACTIONTYPE_ID", 17, types, 9);
		ArrayList<RouteTransaction> result = getCollection(conditions);
		for (RouteTransaction rt : result) {
			Object[] r = SqlHelper.row("select S.STOPNUMBER, C.CUSTOMERNUMBER, C.NAME, W.FULLNAME, P.CODE, QG.CODE from ROUTETRANSACTION T"
					+ " left join STOP S on S.STOP_ID = T.STOP_ID left join CUSTOMER C on C.CUSTOMER_ID = T.CUSTOMERLINK_ID left join WEARER W on"
					+ " W.WEARER_ID = T.WEARER_ID left join PRODUCT P on P.PRODUCT_ID = T.NUMBERVALUE3 left join QUALITYGRADE QG on"
					+ " QG.QUALITYGRADE_ID = T.DOUBLEVALUE3 where T.ROUTETRANSACTION_ID = ?", rt.getID());
			if (rt.getStop() != null)
				rt.getStop().setStopNumber(r[0] == null ? 0 : ((Number) r[0]).intValue());
			if (rt.getCustomerLink() != null)
				rt.setCustomerLink(new CustomerLink(rt.getCustomerLink().getID(), r[1] == null ? 0 : ((Number) r[1]).longValue(), (String) r[2]));
			if (rt.getWearer() != null)
				rt.getWearer().setFullName((String) r[3]);
			if (r[4] != null) {
				rt.setProduct(new Product(rt.getNumberValue3()));
				rt.getProduct().setCode((String) r[4]);
			}
			if (r[5] != null) {
				rt.setQualityGrade(new QualityGrade((long) rt.getDoubleValue3()));
				rt.getQualityGrade().setCode((String) r[5]);
			}
			genericLoadInfo(rt.getRouteTransactionType());
			if (rt.getReasonCode() != null)
				genericLoadInfo(rt.getReasonCode());
		}
		return result;
	}

	@Override
	public int countRouteTransPerCategory(long routeControl_id, long routeTransCategory_id, boolean approveManually) throws ServerArchipelException {
		// the route control's transactions of the category's types; approveManually: only those of types approved by hand that wait for it (0)
		return (int) SqlHelper.queryLong(0, "select count(*)" + OF_CATEGORY
				+ (approveManually ? " and RT.APPROVEMANUALLY_YN = 'Y' and T.APPROVALSTATUS = 0" : ""), routeControl_id, routeTransCategory_id);
	}

	/** the transactions T of a route control whose type RT is of a category */
	private static final String OF_CATEGORY = " from ROUTETRANSACTION T, ROUTETRANSACTIONTYPE RT where T.ROUTECONTROL_ID = ?"
			+ " and RT.ROUTETRANSACTIONTYPE_ID = T.ROUTETRANSACTIONTYPE_ID and RT.ROUTETRANSACTIONCATEGORY_ID = ?";

	@Override
	public void updateRouteTransaction(RouteTransaction rt) throws ServerArchipelException {
		store(rt);
	}

	@Override
	public int hasOrdersPending(long routeControl_id, long routeTransCategory_id) throws ServerArchipelException {
		// the category's transactions that wait for their approval (0) or, approved, for their processing
		return (int) SqlHelper.queryLong(0, "select count(*)" + OF_CATEGORY
				+ " and (T.APPROVALSTATUS = 0 or T.APPROVALSTATUS = 1 and NVL(T.PROCESSSTATUS, 0) <> 2)", routeControl_id, routeTransCategory_id);
	}

	@Override
	public boolean existOpenTransactionsForContract(List<Long> routeControlIDList) throws ServerArchipelException {
		// a contract transaction (types 500 to 507) that waits for its approval (0) or, approved, for its processing
		for (Long rcID : routeControlIDList) {
			if (SqlHelper.queryLong(0, "select count(*) from ROUTETRANSACTION where ROUTECONTROL_ID = ? and ROUTETRANSACTIONTYPE_ID between 500 and 507"
					+ " and (APPROVALSTATUS = 0 or APPROVALSTATUS = 1 and NVL(PROCESSSTATUS, 0) <> 2)", rcID) > 0)
				return true;
		}
		return false;
	}

	/**
	 * the garments that the driver scanned and brought back from the route control's stops (garment scan returns, type 804, the ID code in
	 * string value 1); the route returns scan marks each one it took in by its number value 3 (updateRouteTransactionForRouteReturns)
	 */
	private static final String ROUTE_RETURNS = " from ROUTETRANSACTION T where T.ROUTECONTROL_ID = ? and T.ROUTETRANSACTIONTYPE_ID = 804";

	@Override
	public int getNumberOfItemsScannedForReturn(long routeControlID) throws ServerArchipelException {
		return (int) SqlHelper.queryLong(0, "select count(*)" + ROUTE_RETURNS, routeControlID);
	}

	@Override
	public int getNumberOfItemsProcessedForRouteReturns(long routeControlID) throws ServerArchipelException {
		return (int) SqlHelper.queryLong(0, "select count(*)" + ROUTE_RETURNS + " and NVL(T.NUMBERVALUE3, 0) > 0", routeControlID);
	}

	/** per product (ID, code) of the garments brought back, the number still to take in by the route returns scan */
	@Override
	public List<DTONumber> getDisplayedToScanProductsForRouteReturns(long routeControlID) throws ServerArchipelException {
		List<DTONumber> result = new ArrayList<DTONumber>();
		for (Object[] r : SqlHelper.rows("select P.PRODUCT_ID, count(*), P.CODE from ROUTETRANSACTION T, UNIQUEITEM UI, PRODUCT P where T.ROUTECONTROL_ID = ?"
				+ " and T.ROUTETRANSACTIONTYPE_ID = 804 and NVL(T.NUMBERVALUE3, 0) = 0 and UI.PRIMARYID = T.STRINGVALUE1 and P.PRODUCT_ID = UI.PRODUCT_ID"
				+ " group by P.PRODUCT_ID, P.CODE order by P.CODE", routeControlID))
			result.add(new DTONumber(((Number) r[0]).longValue(), ((Number) r[1]).longValue(), (String) r[2]));
		return result;
	}

	@Override
	public void updateRouteTransactionForRouteReturns(long routeTransactionId, int numberValue3) throws ServerArchipelException {
		update("update ROUTETRANSACTION set NUMBERVALUE3 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTETRANSACTION_ID = ?", numberValue3, getSysUserID(),
				now(), routeTransactionId);
	}

	/** the garments brought back on the route control that the route returns scan took in, by ID code, in the language; the route's code when shown */
	@Override
	public List<DTOItemDetailsRouteReturns> getItemsReturned(long pRouteControlID, long pLanguageID, boolean pShowRouteCodeColumn)
			throws ServerArchipelException {
		List<DTOItemDetailsRouteReturns> result = new ArrayList<DTOItemDetailsRouteReturns>();
		for (Object[] r : SqlHelper.rows("select T.STRINGVALUE1, P.CODE, (select min(PD.DESCRIPTION) from PRODUCT_DESC PD where PD.PRODUCT_ID = P.PRODUCT_ID"
				+ " and PD.LANGUAGE_ID = ?), SD.CODE, R.ROUTECODE from ROUTETRANSACTION T left join UNIQUEITEM UI on UI.PRIMARYID = T.STRINGVALUE1"
				+ " left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
				+ " join ROUTECONTROL RC on RC.ROUTECONTROL_ID = T.ROUTECONTROL_ID left join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where T.ROUTECONTROL_ID = ?"
				+ " and T.ROUTETRANSACTIONTYPE_ID = 804 and NVL(T.NUMBERVALUE3, 0) > 0 order by T.STRINGVALUE1", pLanguageID, pRouteControlID))
			result.add(new DTOItemDetailsRouteReturns((String) r[0], (String) r[1], (String) r[2], (String) r[3], pShowRouteCodeColumn ? (String) r[4] : null));
		return result;
	}

	/** the transaction of the type on the route control, or null */
	@Override
	public RouteTransaction getRouteTansactionForRouteControl(int routeTransactionTypeID, long routeControlID) throws ServerArchipelException {
		ArrayList<RouteTransaction> list = select("select " + FIELDS + " from ROUTETRANSACTION where ROUTETRANSACTIONTYPE_ID = ? and ROUTECONTROL_ID = ?"
				+ " order by ROUTETRANSACTION_ID", routeTransactionTypeID, routeControlID);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void UpdateTransactionsForNewlyAddedPerson(long routeControlID) throws ServerArchipelException {
		// an unprocessed replacement (216) of the route whose replacing person (number value 3) is one that the handheld added: the handheld
		// names it by its own number of the new person's transaction (214), which the new contact person's ID (its number value 1) replaces
		String newPerson = "(select max(N.NUMBERVALUE1) from ROUTETRANSACTION N where N.ROUTECONTROL_ID = T.ROUTECONTROL_ID"
				+ " and N.ROUTETRANSACTIONTYPE_ID = 214 and N.PROCESSSTATUS = 2 and N.NUMBERVALUE1 > 0 and N.DEVICETRANSACTION_ID = T.NUMBERVALUE3)";
		update("update ROUTETRANSACTION T set NUMBERVALUE3 = " + newPerson + " where T.ROUTECONTROL_ID = ? and T.ROUTETRANSACTIONTYPE_ID = 216"
				+ " and NVL(T.PROCESSSTATUS, 0) <> 2 and " + newPerson + " is not null", routeControlID);
	}

	/**
	 * the master that the route already holds for the transaction's stop or customer and number value 7: a type 300 transaction stored
	 * as its own master, the first one made; -1 when there is none
	 */
	@Override
	public long getOldMasterRouteTransactionID(TransactionDTO transaction) throws ServerArchipelException {
		long stopID = transaction.getStopID() == null ? -1L : transaction.getStopID();
		long customerID = transaction.getCustomerID() == null ? -1L : transaction.getCustomerID();
		long number7 = transaction.getLong7() == null ? 0L : transaction.getLong7();
		return SqlHelper.queryLong(-1L, "select min(ROUTETRANSACTION_ID) from ROUTETRANSACTION where ROUTECONTROL_ID = ? and ROUTETRANSACTIONTYPE_ID = 300"
				+ " and MASTERROUTETRANSACTION_ID = ROUTETRANSACTION_ID and (STOP_ID = ? or CUSTOMERLINK_ID = ?) and NVL(NUMBERVALUE7, 0) = ?", transaction.getRouteID(), stopID,
				customerID, number7);
	}
}
