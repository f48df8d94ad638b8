/*
 * Keeps staging rows of contract purchase order lines and turns each into a contract purchase
 * order, its customer link and its line. The import screen lists rows through getCollection, whose
 * condition statusWhere builds from the status boxes and the processing dates. process loads one
 * row and skips it when it is already imported. Otherwise importRecord checks the codes and writes
 * the order, and process then records the status, message and processing time on the row. create
 * and store share createOrStore, which binds the 22 value columns with the ID first or last.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Imp_ContractPO;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the contract purchase order lines to import (IMP_CONTRACTPO) and their import into
 * contract purchase orders (CONTRACTPURCHASEORDER, its customer and its lines).
 */
@Repository
public class PDImp_ContractPO extends PersistenceDelegate<Imp_ContractPO> implements IPDImp_ContractPO {

	/**
	 * The columns create and store write, in bind order; STATUS, MESSAGE and PROCESSINGTIMESTAMP
	 * are left out and are set by process.
	 */
	private static final String VALUES = "PONUMBER,CONTRACTCODE,CUSTOMERNUMBER,BUSINESSUNITCODE,STARTDATE,EXPIRATIONDATE,VALUE,WARNLEVEL,CLOSEACTION,"
			+ "MAXPERCENTAGE,PRODUCTCODE,SIZECODE,FINISHINGMETHODCODE,PRICE,CUSTOMERLEGACYCODE,MANUALPO,LINETYPE,LINENUMBER,WEARERNUMBER,QUANTITY,SYSTEMUSER_ID,TIMESTAMP";

	public PDImp_ContractPO() {
		TABLENAME = "IMP_CONTRACTPO";
		// Read order is the ID, the three status columns, then VALUES, which readDataIntoObject
		// follows.
		TABLE_FIELDS = "IMP_CONTRACTPO_ID,STATUS,MESSAGE,PROCESSINGTIMESTAMP," + VALUES;
		LOAD = "select " + TABLE_FIELDS + " from IMP_CONTRACTPO where IMP_CONTRACTPO_ID = ? ";
		// The ID plus the 22 values make the 23 parameters.
		CREATE = "insert into IMP_CONTRACTPO (IMP_CONTRACTPO_ID," + VALUES + ") values (" + getParams(23) + ")";
		// Turning each comma into " = ?, " and adding a last " = ?" gives PONUMBER = ?,
		// CONTRACTCODE = ?, up to TIMESTAMP = ?, so the update binds the 22 values and then the ID
		// as parameter 23.
		STORE = "update IMP_CONTRACTPO set " + VALUES.replace(",", " = ?, ") + " = ? where IMP_CONTRACTPO_ID = ? ";
		REMOVE = "delete from IMP_CONTRACTPO where IMP_CONTRACTPO_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from IMP_CONTRACTPO where IMP_CONTRACTPO_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Imp_ContractPO o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setStatus(rs.getInt(idx++));
		o.setMessage(rs.getString(idx++));
		o.setProcessingTimestmap(rs.getTimestamp(idx++));
		o.setPoNumber(rs.getString(idx++));
		o.setContractCode(rs.getString(idx++));
		o.setCustomerNumber(rs.getLong(idx++));
		o.setBusinessUnitCode(rs.getString(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setExpirationDate(rs.getDate(idx++));
		o.setValue(rs.getInt(idx++));
		o.setWarnLevel(rs.getInt(idx++));
		o.setCloseAction(rs.getInt(idx++));
		o.setMaxPercentage(rs.getInt(idx++));
		o.setProductCode(rs.getString(idx++));
		o.setSizeCode(rs.getString(idx++));
		o.setFinishingMethodCode(rs.getString(idx++));
		o.setPrice(rs.getDouble(idx++));
		o.setCustomerLegacyCode(rs.getString(idx++));
		// Only Y reads as a manual order; any other value, NULL included, reads as false.
		o.setManualPO("Y".equals(rs.getString(idx++)));
		o.setLineType(rs.getInt(idx++));
		o.setLineNumber(rs.getInt(idx++));
		o.setWearerNumber(rs.getInt(idx++));
		o.setQuantity(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Imp_ContractPO o) throws Exception {
		ResultSet rs = null;
		try {
			// Fails with NO_DATA_FOUND when no row has the ID.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * The records of the ticked statuses (statusNew, statusError, statusImported); the processed ones
	 * (error, imported) only when processed from fromDate to toDate, where given.
	 */
	@Override
	public ArrayList<Imp_ContractPO> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		List<Object> values = new ArrayList<Object>();
		String where = statusWhere(sc, values);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Imp_ContractPO> list = new ArrayList<Imp_ContractPO>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from IMP_CONTRACTPO where " + where
					+ " order by PONUMBER, LINENUMBER, IMP_CONTRACTPO_ID");
			// The values statusWhere collected are bound in the order it added them.
			for (int i = 0; i < values.size(); i++)
				stmt.setObject(i + 1, values.get(i));
			rs = stmt.executeQuery();
			while (rs.next()) {
				Imp_ContractPO o = new Imp_ContractPO();
				readDataIntoObject(rs, o, 1);
				list.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/** the condition of the import screens' status boxes and processing dates, its values added to values */
	static String statusWhere(SelectionCriteria sc, List<Object> values) {
		// A box counts only when its value is Boolean.TRUE, and the dates count only when present.
		boolean isNew = flag(sc, "statusNew"), isError = flag(sc, "statusError"), isImported = flag(sc, "statusImported");
		Object from = value(sc, "fromDate"), to = value(sc, "toDate");
		// The processed group starts as 1 = 0 so that each ticked status can be added with or;
		// with nothing ticked the result is ((1 = 0)), which matches no row.
		StringBuilder processed = new StringBuilder("(1 = 0");
		if (isError)
			processed.append(" or STATUS not in (0, 1)");
		if (isImported)
			processed.append(" or STATUS = 1");
		processed.append(")");
		// The dates must be java.util.Date values and become day bounds: from includes its whole
		// day, and to + 1 makes the end exclusive at the next midnight, so the whole day of to
		// counts too.
		if (from != null) {
			processed.append(" and PROCESSINGTIMESTAMP >= trunc(cast(? as date))");
			values.add(new java.sql.Date(((java.util.Date) from).getTime()));
		}
		if (to != null) {
			processed.append(" and PROCESSINGTIMESTAMP < trunc(cast(? as date)) + 1");
			values.add(new java.sql.Date(((java.util.Date) to).getTime()));
		}
		// With New and Imported ticked and a from date, this gives (NVL(STATUS, 0) = 0 or (1 = 0
		// or STATUS = 1) and PROCESSINGTIMESTAMP >= trunc(cast(? as date))); and binds before or,
		// so the dates limit only the processed rows.
		return "(" + (isNew ? "NVL(STATUS, 0) = 0 or " : "") + processed + ")";
	}

	private static boolean flag(SelectionCriteria sc, String field) {
		return Boolean.TRUE.equals(value(sc, field));
	}

	private static Object value(SelectionCriteria sc, String field) {
		// Null criteria or an absent condition give null.
		SelectionCriteria.ConditionObject condition = sc == null ? null : sc.getConditionForField(field);
		return condition == null ? null : condition.value;
	}

	/**
	 * On create the new ID is bound at 1 and the values at 2 to 23; on store the values take 1 to
	 * 22 and the ID 23. Only a store that updates no row raises NO_DATA_FOUND. The bound user and
	 * timestamp are then set on the object, so it matches the written row.
	 */
	private long createOrStore(PreparedStatement stmt, Imp_ContractPO o, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = o.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "IMP_CONTRACTPO");
			o.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, o.getPoNumber());
		stmt.setString(index++, o.getContractCode());
		stmt.setLong(index++, o.getCustomerNumber());
		stmt.setString(index++, o.getBusinessUnitCode());
		stmt.setDate(index++, o.getStartDate());
		stmt.setDate(index++, o.getExpirationDate());
		stmt.setInt(index++, o.getValue());
		stmt.setInt(index++, o.getWarnLevel());
		stmt.setInt(index++, o.getCloseAction());
		stmt.setInt(index++, o.getMaxPercentage());
		stmt.setString(index++, o.getProductCode());
		stmt.setString(index++, o.getSizeCode());
		stmt.setString(index++, o.getFinishingMethodCode());
		stmt.setDouble(index++, o.getPrice());
		stmt.setString(index++, o.getCustomerLegacyCode());
		stmt.setString(index++, o.isManualPO() ? "Y" : "N");
		stmt.setInt(index++, o.getLineType());
		stmt.setInt(index++, o.getLineNumber());
		stmt.setInt(index++, o.getWearerNumber());
		stmt.setInt(index++, o.getQuantity());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		o.setSystemUserID(sysUserID);
		o.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Imp_ContractPO o, long sysUserID) throws Exception {
		return createOrStore(stmt, o, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Imp_ContractPO o, long sysUserID) throws Exception {
		createOrStore(stmt, o, sysUserID, false);
	}

	/**
	 * Imports the record: the purchase order with its number on the contract of the code is made for the customer
	 * (by number, else by legacy code) from the record's header fields unless the contract has it already, then a
	 * product related record (line type 1) adds its line (product, size and finishing by code, the customer's wearer by
	 * number). The record ends imported (1) or in error (3) with the reason, stamped with the processing time.
	 *
	 * @return the record's new status
	 */
	@Override
	public int process(long id, long systemUserID) throws ServerArchipelException {
		Imp_ContractPO o = new Imp_ContractPO();
		o.setID(id);
		load(o);
		// A row already imported returns 1 untouched, so processing it again writes nothing.
		if (o.getStatus() == 1)
			return 1;
		String error = importRecord(o, systemUserID);
		// Every other row is marked 1 with a null message or 3 with the reason, whatever its
		// status was before.
		int status = error == null ? 1 : 3;
		SqlHelper.execute("update IMP_CONTRACTPO set STATUS = ?, MESSAGE = ?, PROCESSINGTIMESTAMP = ? where IMP_CONTRACTPO_ID = ?", status, error,
				new Timestamp(System.currentTimeMillis()), id);
		return status;
	}

	/** @return the reason the record can't be imported, or null once it is */
	private String importRecord(Imp_ContractPO o, long userID) throws ServerArchipelException {
		// A lookup of 0 or less counts as not found; the checks up to the wearer return their
		// reason before anything is written.
		long contractID = SqlHelper.queryLong(0, "select CONTRACT_ID from CONTRACT where CODE = ?", o.getContractCode());
		if (contractID <= 0)
			return "No contract with code " + o.getContractCode();
		// A customer number above 0 picks the customer by number, otherwise by legacy code.
		long customerID = o.getCustomerNumber() > 0 ? SqlHelper.queryLong(0, "select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?", o.getCustomerNumber())
				: SqlHelper.queryLong(0, "select CUSTOMER_ID from CUSTOMER where LEGACYCUSTOMERNUMBER = ?", o.getCustomerLegacyCode());
		if (customerID <= 0)
			return "No customer " + (o.getCustomerNumber() > 0 ? String.valueOf(o.getCustomerNumber()) : o.getCustomerLegacyCode());
		// When the customer is on the contract more than once, the rows come latest start first.
		long contractCustomerID = SqlHelper.queryLong(0, "select CONTRACTCUSTOMER_ID from CONTRACTCUSTOMER where CONTRACT_ID = ? and CUSTOMER_LINK_ID = ? "
				+ "order by STARTDATE desc", contractID, customerID);
		if (contractCustomerID <= 0)
			return "The customer is not on contract " + o.getContractCode();
		Long businessUnitID = null;
		// A null or empty business unit code leaves the order's business unit NULL.
		if (o.getBusinessUnitCode() != null && !o.getBusinessUnitCode().isEmpty()) {
			businessUnitID = SqlHelper.queryLong(0, "select BUSINESSUNIT_ID from BUSINESSUNIT where CODE = ?", o.getBusinessUnitCode());
			if (businessUnitID <= 0)
				return "No business unit with code " + o.getBusinessUnitCode();
		}
		Long productID = null, sizeID = null, finishingID = null, wearerID = null;
		// Only line type 1 needs product, size and finishing method, and all three must be found.
		if (o.getLineType() == 1) {
			productID = SqlHelper.queryLong(0, "select PRODUCT_ID from PRODUCT where CODE = ?", o.getProductCode());
			sizeID = SqlHelper.queryLong(0, "select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = ?", o.getSizeCode());
			finishingID = SqlHelper.queryLong(0, "select FINISHINGMETHOD_ID from FINISHINGMETHOD where CODE = ?", o.getFinishingMethodCode());
			if (productID <= 0 || sizeID <= 0 || finishingID <= 0)
				return "No product " + o.getProductCode() + "-" + o.getSizeCode() + "-" + o.getFinishingMethodCode();
			// A wearer number of -999 skips the lookup and leaves the line's wearer NULL; any
			// other number must be a wearer of this customer.
			if (o.getWearerNumber() != -999) {
				wearerID = SqlHelper.queryLong(0, "select WEARER_ID from WEARER where CUSTOMER_ID = ? and WEARERNUMBER = ?", customerID, o.getWearerNumber());
				if (wearerID <= 0)
					return "No wearer " + o.getWearerNumber() + " at the customer";
			}
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The order is found by contract and number, so records with the same number share one
		// order, which keeps the header fields of the record that made it.
		long poID = SqlHelper.queryLong(0, "select CONTRACTPURCHASEORDER_ID from CONTRACTPURCHASEORDER where CONTRACT_ID = ? and PURCHASEORDERNUMBER = ?",
				contractID, o.getPoNumber());
		if (poID <= 0) {
			// A new order takes its ID from the sequence and is marked as a single-customer order.
			poID = getSequenceNextVal("SEQ_CONTRACTPURCHASEORDER");
			SqlHelper.execute("insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, CONTRACT_ID, VALUE, "
					+ "WARNPERCENTAGE, CLOSEACTION, MAXPERCENTAGE, BUSINESSUNIT_ID, SINGLECUSTOMERPO, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'Y', ?, ?)",
					poID, o.getPoNumber(), o.getStartDate(), o.getExpirationDate(), contractID, o.getValue(), o.getWarnLevel(), o.getCloseAction(),
					o.getMaxPercentage(), businessUnitID, userID, now);
		}
		// The link to the contract customer is added once per order and customer, dated with the
		// record's start and expiration dates.
		if (SqlHelper.queryLong(0, "select count(*) from CONTRACTPOCUSTOMER where CONTRACTPURCHASEORDER_ID = ? and CONTRACTCUSTOMER_ID = ?", poID,
				contractCustomerID) == 0)
			SqlHelper.execute("insert into CONTRACTPOCUSTOMER (CONTRACTPOCUSTOMER_ID, CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (SEQ_CONTRACTPOCUSTOMER.NEXTVAL, ?, ?, ?, ?, ?, ?)", poID, contractCustomerID, o.getStartDate(),
					o.getExpirationDate(), userID, now);
		if (o.getLineType() == 1) {
			// The order and its customer link are written before this check, so a record rejected
			// for an existing line number still leaves them in place.
			if (SqlHelper.queryLong(0, "select count(*) from CONTRACTPURCHASEORDERLINE where CONTRACTPURCHASEORDER_ID = ? and LINENUMBER = ?", poID,
					o.getLineNumber()) > 0)
				return "Line " + o.getLineNumber() + " of purchase order " + o.getPoNumber() + " exists";
			// The line takes its ID from the sequence and holds the resolved IDs with the record's
			// quantity and price.
			SqlHelper.execute("insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDERLINE_ID, LINENUMBER, CONTRACTPURCHASEORDER_ID, PRODUCT_LINK_ID, "
					+ "SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, WEARER_ID, CUSTOMER_ID, QUANTITY, PRICE) values (SEQ_CONTRACTPURCHASEORDERLINE.NEXTVAL, ?, ?, ?, ?, ?, ?, "
					+ "?, ?, ?)", o.getLineNumber(), poID, productID, sizeID, finishingID, wearerID, customerID, o.getQuantity(), o.getPrice());
		}
		// null tells process that the record is imported.
		return null;
	}
}
