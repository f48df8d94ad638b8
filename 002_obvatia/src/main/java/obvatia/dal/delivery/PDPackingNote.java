package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteTax;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.ors.RecallPNLCBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.webservice.LinenAssist.PackingNoteLineStruct;
import obvatia.bl.webservice.LinenAssist.PackingNoteStruct;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.bl.Main;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the packing notes and delivery notes (PACKINGNOTE). INVOICESTATUS is 0 while a note is not
 * invoiced, 1 once an invoice took it and 2 for a special order's note, billed on its own invoice; the lines of an
 * invoiced note carry their INVOICEHEADER_ID.
 */
@Repository
public class PDPackingNote extends PersistenceDelegate<PackingNote> implements IPDPackingNote {

	private static final String COLUMNS = "PACKINGNOTE_ID,NOTENUMBER,STATUS_ID,DELIVERYDATE,DISTRIBUTIONPOINT_ID,PROCESSBUSINESSUNIT_ID,ORIGIN,"
			+ "DELIVERYPOINT_ID,BULKPACKINGNOTE_ID,PLANTDEPARTMENT_ID,INTERNALPROCESSINGBU_ID,STOP_ID,PARKEDBYEMPLOYEE_ID,INVOICEBUSINESSUNIT_ID,"
			+ "ROUTECONTROL_ID,STOPNUMBER,FREEOFCHARGEREASON_ID,YEAR,WEEK,REMARK,SALESNOTE_ID,STRAIGHTEVENRETURN,ROUTE_ID,ORIGINALDELIVERYDATE,"
			+ "PRODUCTIONDATE,DAYNUMBER,NUMBEROFCOLLI,DELIVERYNOTEREMARK_ID,CALCULATETRANSPORTCOSTS,TOTALAMOUNT,TOTALAMOUNTEXCLUDINGVAT,RETURNDATELOAN,REFERENCENUMBER,SYSTEMUSER_ID,TIMESTAMP";

	/** the columns read: those written, then the invoice status (that only the create and the invoicing write) and the reduce factor (only the create) */
	private static final String PN_FIELDS = "PN." + COLUMNS.replace(",", ",PN.") + ",PN.INVOICESTATUS,PN.REDUCEFACTOR";

	private static final String SELECT = "select " + PN_FIELDS + " from PACKINGNOTE PN ";

	/** the condition that the note is of the customer (through its distribution point's department), the customer's ID as parameter */
	private static final String OF_CUSTOMER = "PN.DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
			+ " where DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ?)";

	private static final String[][] PROPERTY_COLUMNS = { { "id", "PN.PACKINGNOTE_ID" }, { "noteNumber", "PN.NOTENUMBER" }, { "status", "PN.STATUS_ID" },
			{ "deliveryDate", "PN.DELIVERYDATE" }, { "distributionPoint", "PN.DISTRIBUTIONPOINT_ID" }, { "processBU", "PN.PROCESSBUSINESSUNIT_ID" },
			{ "origin", "PN.ORIGIN" }, { "deliveryPoint", "PN.DELIVERYPOINT_ID" }, { "plantDepartment", "PN.PLANTDEPARTMENT_ID" },
			{ "stop", "PN.STOP_ID" }, { "routeControl", "PN.ROUTECONTROL_ID" }, { "route", "PN.ROUTE_ID" }, { "invoiceStatus", "PN.INVOICESTATUS" },
			{ "productionDate", "PN.PRODUCTIONDATE" }, { "bulkPackingNoteID", "PN.BULKPACKINGNOTE_ID" }, { "WORKORDER_ID", "PN.SALESNOTE_ID" },
			{ "INVOICESTATUS", "PN.INVOICESTATUS" }, { "routecontrol", "PN.ROUTECONTROL_ID" },
			{ "statuscode", "(select S.CODE from STATUS S where S.STATUS_ID = PN.STATUS_ID)" },
			{ "processORInternalBU", "coalesce(PN.INTERNALPROCESSINGBU_ID, PN.PROCESSBUSINESSUNIT_ID)" }, { "filterForHistoryConsult", "PN.DELIVERYDATE" },
			{ "internalProcessingBU", "PN.INTERNALPROCESSINGBU_ID" }, { "filterAcceptedProcessBU", "PN.PROCESSBUSINESSUNIT_ID" },
			{ "filterAcceptedInternalProcessingBU", "PN.INTERNALPROCESSINGBU_ID" }, { "filterAcceptedInvoiceBU", "PN.INVOICEBUSINESSUNIT_ID" },
			{ "statustype", "(select S.STATUSTYPE from STATUS S where S.STATUS_ID = PN.STATUS_ID)" },
			{ "customerid", "(select DEP.CUSTOMER_ID from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
					+ " and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID)" },
			{ "customernumber", "(select C.CUSTOMERNUMBER from DISTRIBUTIONPOINT DP, DEPARTMENT DEP, CUSTOMER C where DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
					+ " and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID and C.CUSTOMER_ID = DEP.CUSTOMER_ID)" } };

	/** the bag tags that a run of the bag tag generation made, per customer; kept for the run's report */
	private Hashtable<Long, ArrayList<BagTag>> btCreatedPerCust = new Hashtable<Long, ArrayList<BagTag>>();

	public PDPackingNote() {
		TABLENAME = "PACKINGNOTE";
		TABLENAME_ID = "PACKINGNOTE_ID";
		TABLE_FIELDS = PN_FIELDS;
		// the columns that only the create takes from the object; later their own updates keep them
		CREATE = "insert into PACKINGNOTE (" + COLUMNS + ",INVOICESTATUS,CORRECTIONFORNOTE_ID,EMAILSTATUS,CORRECTCONSIGNMENTNOTE,CREATIONSYSTEMUSER_ID,"
				+ "CREATIONTIMESTAMP,REDUCEFACTOR) values (" + getParams(42) + ")";
		STORE = "update PACKINGNOTE set " + COLUMNS.substring(COLUMNS.indexOf(',') + 1).replace(",", " = ?,") + " = ? where PACKINGNOTE_ID = ?";
		LOAD = SELECT + "where PN.PACKINGNOTE_ID = ?";
		REMOVE = "delete from PACKINGNOTE where PACKINGNOTE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTE where PACKINGNOTE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PackingNote obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PACKINGNOTE");
		obj.setID(id);
		// a note without a number (0) gets the next one of its processing business unit
		if (obj.getNoteNumber() == 0 && obj.getProcessBU() != null)
			obj.setNoteNumber(getNoteNumber((String) queryValue("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", obj.getProcessBU().getID())));
		stmt.setLong(1, id);
		int idx = bindValues(stmt, 2, obj, sysUserID);
		stmt.setInt(idx++, obj.getInvoiceStatus());
		setID(stmt, idx++, obj.getCorrectionForNoteID());
		stmt.setInt(idx++, obj.getEmailStatus());
		stmt.setString(idx++, obj.isCorrectConsignmentNote() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(idx++, obj.getReduceFactor());
		stmt.executeUpdate();
		return id;
	}

	/** a new note is stored with those of its lines that are not stored yet (a special order's note comes without: its caller stores them) */
	@Override
	protected void actionsAfterCreatePO(PackingNote pn) throws ServerArchipelException {
		if (pn.getAllPackingNoteLines() == null)
			return;
		ArrayList<PackingNoteLine> lines = new ArrayList<PackingNoteLine>();
		for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
			if (pnl.getID() <= 0) {
				pnl.setDbFlag('I');
				lines.add(pnl);
			}
		}
		genericStoreAll(pn.getID(), lines);
	}

	@Override
	public void store(PreparedStatement stmt, PackingNote obj, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id <= 0)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, id);
	}

	private int bindValues(PreparedStatement stmt, int idx, PackingNote o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getNoteNumber());
		setID(stmt, idx++, o.getStatus());
		stmt.setDate(idx++, o.getDeliveryDate());
		setID(stmt, idx++, o.getDistributionPoint());
		setID(stmt, idx++, o.getProcessBU());
		stmt.setInt(idx++, o.getOrigin());
		setID(stmt, idx++, o.getDeliveryPoint());
		setID(stmt, idx++, o.getBulkPackingNoteID());
		setID(stmt, idx++, o.getPlantDepartment());
		setID(stmt, idx++, o.getInternalProcessingBU());
		setID(stmt, idx++, o.getStop());
		setID(stmt, idx++, o.getEmployee());
		setID(stmt, idx++, o.getInvoiceBU());
		setID(stmt, idx++, o.getRouteControl());
		stmt.setInt(idx++, o.getStopNumber());
		setID(stmt, idx++, o.getFreeOfChargeReason());
		stmt.setInt(idx++, o.getYear());
		stmt.setInt(idx++, o.getWeek());
		stmt.setString(idx++, o.getRemark());
		setID(stmt, idx++, o.getSalesNote());
		stmt.setString(idx++, o.isStraightEvenReturn() ? "Y" : "N");
		setID(stmt, idx++, o.getRoute());
		stmt.setDate(idx++, o.getOriginalDate());
		stmt.setDate(idx++, o.getProductionDate());
		stmt.setInt(idx++, o.getDayNumber());
		stmt.setLong(idx++, o.getNumberOfColli());
		setID(stmt, idx++, o.getDeliveryNoteRemark());
		stmt.setString(idx++, o.isCalculateTransportCosts() ? "Y" : "N");
		stmt.setDouble(idx++, o.getTotalAmount());
		stmt.setDouble(idx++, o.getTotalAmountExcludingVat());
		stmt.setDate(idx++, o.getReturnDateLoan());
		stmt.setString(idx++, o.getReferenceNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackingNote obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
			// the forms decide on the status's code (in progress, printed, cancelled) and show its description
			if (obj.getStatus() != null)
				genericLoadInfo(obj.getStatus());
			// the note is of the customer of its distribution point's department (its stop is looked up for that customer)
			if (obj.getDistributionPoint() != null) {
				long customerID = queryLong("select DEP.CUSTOMER_ID from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DP.DISTRIBUTIONPOINT_ID = ?"
						+ " and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID", -1, obj.getDistributionPoint().getID());
				obj.setCustomer(customerID < 0 ? null : new Customer(customerID));
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PackingNote o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setNoteNumber(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		o.setStatus(rs.wasNull() ? null : new Status(id));
		o.setDeliveryDate(rs.getDate(idx++));
		id = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(idx++);
		o.setProcessBU(rs.wasNull() ? null : new BusinessUnit(id));
		o.setOrigin(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		o.setBulkPackingNoteID(rs.getLong(idx++));
		id = rs.getLong(idx++);
		o.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(id));
		id = rs.getLong(idx++);
		o.setInternalProcessingBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setStop(rs.wasNull() ? null : new Stop(id));
		id = rs.getLong(idx++);
		o.setEmployee(rs.wasNull() ? null : new Employee(id));
		id = rs.getLong(idx++);
		o.setInvoiceBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		o.setStopNumber(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setFreeOfChargeReason(rs.wasNull() ? null : new ReasonCode(id));
		o.setYear(rs.getInt(idx++));
		o.setWeek(rs.getInt(idx++));
		o.setRemark(rs.getString(idx++));
		id = rs.getLong(idx++);
		o.setSalesNote(rs.wasNull() ? null : new WorkOrder(id));
		o.setStraightEvenReturn("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		o.setRoute(rs.wasNull() ? null : new Route(id));
		o.setOriginalDate(rs.getDate(idx++));
		o.setProductionDate(rs.getDate(idx++));
		o.setDayNumber(rs.getInt(idx++));
		o.setNumberOfColli(rs.getLong(idx++));
		id = rs.getLong(idx++);
		o.setDeliveryNoteRemark(rs.wasNull() ? null : new DeliveryNoteRemark(id));
		o.setCalculateTransportCosts("Y".equals(rs.getString(idx++)));
		o.setTotalAmount(rs.getDouble(idx++));
		o.setTotalAmountExcludingVat(rs.getDouble(idx++));
		o.setReturnDateLoan(rs.getDate(idx++));
		o.setReferenceNumber(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setInvoiceStatus(rs.getInt(idx++));
		o.setReduceFactor(rs.getInt(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PackingNote o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		for (String[] pc : PROPERTY_COLUMNS)
			if (pc[0].equals(property))
				return pc[1];
		// a column of the note by its name or its key's (bulkpackingnote: PN.BULKPACKINGNOTE_ID)
		String column = super.getDBColumnByProperty(property);
		return column != null ? column : property;
	}

	@Override
	public ArrayList<PackingNote> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PackingNote> notes = select(sc, null);
		for (PackingNote pn : notes)
			loadDistributionPoint(pn);
		return notes;
	}

	// ---------------------------------------------------------------- helpers

	private static void bind(PreparedStatement stmt, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p == null)
				stmt.setNull(i + 1, Types.VARCHAR);
			else if (p instanceof java.util.Date && !(p instanceof Date) && !(p instanceof Timestamp))
				stmt.setDate(i + 1, new Date(((java.util.Date) p).getTime()));
			else
				stmt.setObject(i + 1, p);
		}
	}

	private Object queryValue(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private long queryLong(String sql, long ifNone, Object... params) throws ServerArchipelException {
		Object v = queryValue(sql, params);
		return v == null ? ifNone : ((Number) v).longValue();
	}

	private boolean exists(String sql, Object... params) throws ServerArchipelException {
		return queryValue(sql, params) != null;
	}

	private ArrayList<Long> queryLongs(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> result = new ArrayList<Long>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private ArrayList<String> queryStrings(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> result = new ArrayList<String>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private int update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<PackingNote> query(String rest, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNote> result = new ArrayList<PackingNote>();
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + rest);
			bind(stmt, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNote pn = new PackingNote(rs.getLong(1));
				readDataIntoObject(rs, pn, 1);
				result.add(pn);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private PackingNote queryOne(String rest, Object... params) throws ServerArchipelException {
		ArrayList<PackingNote> list = query(rest, params);
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<PackingNote> select(SelectionCriteria sc, String extraWhere) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNote> result = new ArrayList<PackingNote>();
		try {
			// the notes that the business unit processes or invoices (FILTERFORPROCESSINGORINVOICEINGBU), or also processes
			// internally (...ORINTERNALBU), as PDClientDeliveryNote reads these names of the search fields
			ArrayList<Object> buParameters = new ArrayList<Object>();
			String buWhere = "";
			SelectionCriteria.ConditionObject co = sc == null ? null : sc.getAndRemoveCondition("FILTERFORPROCESSINGORINVOICEINGBU");
			if (co != null && co.value != null && ((Number) co.value).longValue() > 0) {
				buWhere += " and (PN.PROCESSBUSINESSUNIT_ID = ? or PN.INVOICEBUSINESSUNIT_ID = ?)";
				buParameters.add(co.value);
				buParameters.add(co.value);
			}
			co = sc == null ? null : sc.getAndRemoveCondition("FILTERFORPROCESSINGORINVOICEINGORINTERNALBU");
			if (co != null && co.value != null && ((Number) co.value).longValue() > 0) {
				buWhere += " and (PN.PROCESSBUSINESSUNIT_ID = ? or PN.INVOICEBUSINESSUNIT_ID = ? or PN.INTERNALPROCESSINGBU_ID = ?)";
				buParameters.add(co.value);
				buParameters.add(co.value);
				buParameters.add(co.value);
			}
			String where = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + "where 1 = 1" + buWhere + (where == null ? "" : " and " + where)
					+ (extraWhere == null ? "" : " and " + extraWhere) + " order by PN.DELIVERYDATE, PN.NOTENUMBER");
			bind(stmt, buParameters.toArray());
			if (where != null)
				doBindVariables(buParameters.size() + 1, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNote pn = new PackingNote(rs.getLong(1));
				readDataIntoObject(rs, pn, 1);
				result.add(pn);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private static String idList(List<?> objects) {
		StringBuilder ids = new StringBuilder();
		for (Object o : objects) {
			long id = o instanceof Number ? ((Number) o).longValue() : ((PersistentObject) o).getID();
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}
		return ids.length() == 0 ? "-1" : ids.toString();
	}

	private static String deliveryPointFilter(long deliveryPointID) {
		return deliveryPointID > 0 ? " and PN.DELIVERYPOINT_ID = " + deliveryPointID : "";
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	private static java.sql.Date sqlDate(Object d) {
		return d == null ? null : new java.sql.Date(((java.util.Date) d).getTime());
	}

	// ---------------------------------------------------------------- numbers and single notes

	/** the next note number of the business unit, from its own sequence (as the client delivery notes number theirs) */
	@Override
	public long getNoteNumber(String code) throws ServerArchipelException {
		return getSequenceNextVal("SEQ_PACKINGNOTE_" + code);
	}

	@Override
	public PackingNote getPackingNoteByNumber(long lastNoteNumber) throws ServerArchipelException {
		return queryOne("where PN.NOTENUMBER = ? order by PN.PACKINGNOTE_ID desc", lastNoteNumber);
	}

	@Override
	public PackingNote getNextNoteNumber(long nextNoteNumber, long plantDepartmentID) throws ServerArchipelException {
		return queryOne("where PN.NOTENUMBER >= ? and (? <= 0 or PN.PLANTDEPARTMENT_ID = ?) order by PN.NOTENUMBER", nextNoteNumber, plantDepartmentID,
				plantDepartmentID);
	}

	@Override
	public PackingNote getLastPackingNote(long distributionPointID) throws ServerArchipelException {
		return queryOne("where PN.DISTRIBUTIONPOINT_ID = ? order by PN.DELIVERYDATE desc, PN.NOTENUMBER desc", distributionPointID);
	}

	@Override
	public PackingNote loadInfoForErrorMessage(long packingNoteID) throws ServerArchipelException {
		return loadDistributionPoint(queryOne("where PN.PACKINGNOTE_ID = ?", packingNoteID));
	}

	@Override
	public PackingNote getPackingNoteForContainerStickerLST(long pnID) throws ServerArchipelException {
		return queryOne("where PN.PACKINGNOTE_ID = ?", pnID);
	}

	@Override
	public ArrayList getPackingNotesForContainerStickerLST(ArrayList packingNoteIDs) throws ServerArchipelException {
		return query("where PN.PACKINGNOTE_ID in (" + idList(packingNoteIDs) + ") order by PN.NOTENUMBER");
	}

	@Override
	public PackingNote getPackingNoteInfoForPrintingContainerLabels(long packingNoteID) throws ServerArchipelException {
		return queryOne("where PN.PACKINGNOTE_ID = ?", packingNoteID);
	}

	@Override
	public ArrayList getPackingNotesForWiperSticker(ArrayList packingNoteIDs) throws ServerArchipelException {
		return query("where PN.PACKINGNOTE_ID in (" + idList(packingNoteIDs) + ") order by PN.NOTENUMBER");
	}

	@Override
	public ArrayList getPackingNotesForPrintingPackers(ArrayList notes) throws ServerArchipelException {
		return query("where PN.PACKINGNOTE_ID in (" + idList(notes) + ") order by PN.NOTENUMBER");
	}

	@Override
	public void loadDetailsForContainerScan(PackingNote pn) throws ServerArchipelException {
		load(pn);
	}

	/**
	 * locks the note's row and loads it with its distribution point, department and customer, as the processing reads them;
	 * @return 1, or 0 when the note is gone
	 */
	@Override
	public int loadWithLock(PackingNote pn) throws ServerArchipelException {
		if (!exists("select PACKINGNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ? for update", pn.getID()))
			return 0;
		load(pn);
		loadDistributionPoint(pn);
		return 1;
	}

	/** loads the note's distribution point, its department and the department's customer, which it sets as the note's; @return the note */
	private PackingNote loadDistributionPoint(PackingNote pn) throws ServerArchipelException {
		if (pn != null && pn.getDistributionPoint() != null) {
			Main.getBean(IPDDistributionPoint.class).load(pn.getDistributionPoint());
			Main.getBean(IPDDepartment.class).loadInfo(pn.getDistributionPoint().getDepartment());
			Main.getBean(IPDCustomer.class).loadInfo(pn.getDistributionPoint().getDepartment().getCustomer());
			pn.setCustomer(pn.getDistributionPoint().getDepartment().getCustomer());
		}
		return pn;
	}

	@Override
	public Date getDeliveryDate(long packingNoteID) throws ServerArchipelException {
		Object v = queryValue("select DELIVERYDATE from PACKINGNOTE where PACKINGNOTE_ID = ?", packingNoteID);
		return v == null ? null : new Date(((java.util.Date) v).getTime());
	}

	/** whether the note has the status of the pre packing notes (PN 60) */
	@Override
	public boolean isPrePackingNote(long pn) throws ServerArchipelException {
		return exists("select 1 from PACKINGNOTE PN, STATUS S where S.STATUS_ID = PN.STATUS_ID and S.CODE = '60' and PN.PACKINGNOTE_ID = ?", pn);
	}

	@Override
	public long getInProcessAtWorkstationID(long pnID) throws ServerArchipelException {
		return queryLong("select INPROCESSATWORKSTATION_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", -1, pnID);
	}

	@Override
	public void updateInProcessAtWorkstation(long pnID, long workstationID, boolean flag) throws ServerArchipelException {
		update("update PACKINGNOTE set INPROCESSATWORKSTATION_ID = ? where PACKINGNOTE_ID = ?", flag ? Long.valueOf(workstationID) : null, pnID);
	}

	/** whether the department of the note's distribution point wants its delivery notes by e-mail (DELNOTETOEMAIL) */
	@Override
	public boolean getDepartmentEmailMayBeSent(long packingNoteID) throws ServerArchipelException {
		return "Y".equals(queryValue("select DEP.DELNOTETOEMAIL from PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT DEP where PN.PACKINGNOTE_ID = ?"
				+ " and DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID", packingNoteID));
	}

	/** the service days that the note's internal processing (OR) business unit needs to deliver to its processing business unit, 0 when none */
	@Override
	public int getServiceDaysForPackingNoteProdDate(long packNoteID) throws ServerArchipelException {
		return (int) queryLong("select max(OD.SERVICEDAYS) from PACKINGNOTE PN, ORDELIVERBUSINESSUNIT OD where PN.PACKINGNOTE_ID = ?"
				+ " and OD.DELIVERTOBUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID and OD.ORBUSINESSUNIT_ID = PN.INTERNALPROCESSINGBU_ID", 0, packNoteID);
	}

	@Override
	public void updatePNProductionDate(long packNoteID, Date newProductionDate) throws ServerArchipelException {
		update("update PACKINGNOTE set PRODUCTIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?", newProductionDate, getSysUserID(), now(),
				packNoteID);
	}

	@Override
	public void storeNumberOfColli(PackingNote pn) throws ServerArchipelException {
		update("update PACKINGNOTE set NUMBEROFCOLLI = ? where PACKINGNOTE_ID = ?", pn.getNumberOfColli(), pn.getID());
	}

	@Override
	public void storeNumberOfColliGivenPNL(int noOfColli, long pnlID) throws ServerArchipelException {
		update("update PACKINGNOTE set NUMBEROFCOLLI = ? where PACKINGNOTE_ID = (select PACKINGNOTE_ID from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?)",
				noOfColli, pnlID);
	}

	/** the note's tax amount of a tax group */
	@Override
	public void insertPackingNoteTax(PackingNoteTax pnt) throws ServerArchipelException {
		update("insert into PACKINGNOTETAX (PACKINGNOTE_ID, TAXGROUPCODE, TAXGROUPDESCRIPTION, TAXPERCENTAGE, AMOUNT, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?, ?)", pnt.getPackingnoteID(), pnt.getTaxGroupCode(), pnt.getTaxGroupDescription(), pnt.getTaxPercentage(),
				pnt.getAmount(), getSysUserID(), now());
	}

	@Override
	public boolean isPackingNoteOnPickList(long pnID) throws ServerArchipelException {
		return "Y".equals(queryValue("select PICKLISTPRINTED from PACKINGNOTE where PACKINGNOTE_ID = ?", pnID));
	}

	@Override
	public boolean isPackingNoteLineOnPickList(long pnlID) throws ServerArchipelException {
		return "Y".equals(queryValue("select PN.PICKLISTPRINTED from PACKINGNOTE PN, PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID"
				+ " and PNL.PACKINGNOTELINE_ID = ?", pnlID));
	}

	/** whether a note (not cancelled) of the sales order already charges its transport costs */
	@Override
	public boolean isTransportCostCalculated(long workOrderID) throws ServerArchipelException {
		return exists("select 1 from PACKINGNOTE where SALESNOTE_ID = ? and CALCULATETRANSPORTCOSTS = 'Y' and STATUS_ID <> " + pnStatus("40"), workOrderID);
	}

	/** whether items were delivery scanned onto the note with the number */
	@Override
	public boolean hasDeliveryScansForPackingNote(long packingNoteNumber) throws ServerArchipelException {
		return exists("select 1 from DELIVERYSCAN DS, PACKINGNOTE PN where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.NOTENUMBER = ?", packingNoteNumber);
	}

	/**
	 * the note with the number of the business unit (the last one a container was packed for), for the linen assistant: its
	 * delivery date (MM/dd/yyyy), last change (MM/dd/yyyy HH:mm) and lines in packing sequence; null when there is none
	 */
	@Override
	public PackingNoteStruct getNoteNumber_PDAInfo(long lastNoteNumber, long businessUnitID) throws ServerArchipelException {
		PackingNote pn = queryOne("where PN.NOTENUMBER = ? and PN.PROCESSBUSINESSUNIT_ID = ? order by PN.PACKINGNOTE_ID desc", lastNoteNumber, businessUnitID);
		if (pn == null)
			return null;
		PackingNoteStruct struct = new PackingNoteStruct();
		struct.setPackingNoteID(pn.getID());
		struct.setPackingNoteNumber(pn.getNoteNumber());
		struct.setDeliveryDate(pn.getDeliveryDate() == null ? "" : new java.text.SimpleDateFormat("MM/dd/yyyy").format(pn.getDeliveryDate()));
		struct.setTimestamp(pn.getTimestamp() == null ? "" : new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm").format(pn.getTimestamp()));
		ArrayList<PackingNoteLineStruct> lines = new ArrayList<PackingNoteLineStruct>();
		for (Object[] r : SqlHelper.rows("select PNL.PACKINGNOTELINE_ID, P.CODE, SD.CODE, FM.CODE, PNL.TOBEDELIVEREDAMOUNT, PNL.PACKINGSEQUENCE"
				+ " from PACKINGNOTELINE PNL join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID"
				+ " join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID where PNL.PACKINGNOTE_ID = ?"
				+ " order by PNL.PACKINGSEQUENCE, PNL.PACKINGNOTELINE_ID", pn.getID())) {
			PackingNoteLineStruct line = new PackingNoteLineStruct();
			line.setID(number(r[0]));
			line.setProductCode((String) r[1]);
			line.setSizeCode((String) r[2]);
			line.setFMCode((String) r[3]);
			line.setToBeDeliveredAmount((int) number(r[4]));
			line.setPackingSeq((int) number(r[5]));
			lines.add(line);
		}
		struct.setPackingNoteLinesArray(lines);
		return struct;
	}

	// ---------------------------------------------------------------- status

	@Override
	public void updatePackingNoteStatus(long packingNoteID, long statusID) throws ServerArchipelException {
		update("update PACKINGNOTE set STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?", statusID, getSysUserID(), now(),
				packingNoteID);
	}

	/** the notes that the processing found without lines and containers are cancelled (PN 40) */
	@Override
	public void updateStatusEmptyPackingNotes(ArrayList<Long> pnEmptyIDs) throws ServerArchipelException {
		if (pnEmptyIDs == null || pnEmptyIDs.isEmpty())
			return;
		update("update PACKINGNOTE set STATUS_ID = " + pnStatus("40") + ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID in (" + idList(pnEmptyIDs)
				+ ")", getSysUserID(), now());
	}

	/** the subquery of the ID of the packing note status with the code */
	private static String pnStatus(String code) {
		return "(select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '" + code + "')";
	}

	/** the customer packing note is processed (PN 30) before the notes linked to it */
	@Override
	public void updateStatusCustomerPackingNote(long pnID) throws ServerArchipelException {
		update("update PACKINGNOTE set STATUS_ID = " + pnStatus("30") + ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?", getSysUserID(), now(),
				pnID);
	}

	/** each line of the customer packing note gets what the lines of the same article on its linked notes (not cancelled) delivered */
	@Override
	public void updateDeliveredQtyCustomerPackingNote(long pnID) throws ServerArchipelException {
		update("update PACKINGNOTELINE L set DELIVEREDAMOUNT = (select coalesce(sum(C.DELIVEREDAMOUNT), 0) from PACKINGNOTELINE C, PACKINGNOTE PN"
				+ " where C.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.BULKPACKINGNOTE_ID = L.PACKINGNOTE_ID and PN.STATUS_ID <> " + pnStatus("40")
				+ " and C.PRODUCT_ID = L.PRODUCT_ID and C.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID and C.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID)"
				+ " where L.PACKINGNOTE_ID = ?", pnID);
	}

	@Override
	public void queueDeliveryNoteEmail(long pnID) throws ServerArchipelException {
		update("update PACKINGNOTE set EMAILSTATUS = 1 where PACKINGNOTE_ID = ?", pnID);
	}

	/**
	 * the notes queued for e-mail (EMAILSTATUS 1) of the plant's business units, each with its customer, the contact person of its
	 * department and whether the department takes its delivery notes by e-mail
	 */
	@Override
	public ArrayList<SendReportsByEmail.POEmailEntity> getPackingNotesToBeSendByEmail(long plantID) throws ServerArchipelException {
		ArrayList<SendReportsByEmail.POEmailEntity> result = new ArrayList<SendReportsByEmail.POEmailEntity>();
		for (Object[] r : SqlHelper.rows("select PN.PACKINGNOTE_ID, PN.NOTENUMBER, C.CUSTOMERNUMBER, C.NAME, CP.CONTACTPERSONNUMBER, CP.NAME, CP.EMAIL,"
				+ " DEP.DELNOTETOEMAIL from PACKINGNOTE PN join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID join CUSTOMER C on C.CUSTOMER_ID = DEP.CUSTOMER_ID"
				+ " left join CONTACTPERSON CP on CP.CONTACTPERSON_ID = DEP.CONTACTPERSON_ID where PN.EMAILSTATUS = 1"
				+ " and PN.PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) order by PN.NOTENUMBER", plantID))
			result.add(new SendReportsByEmail.POEmailEntity(number(r[0]), number(r[1]), number(r[2]), (String) r[3], r[4] == null ? -1 : number(r[4]),
					(String) r[5], (String) r[6], "Y".equals(r[7]), -1));
		return result;
	}

	private static long number(Object value) {
		return value == null ? 0 : ((Number) value).longValue();
	}

	/** marks the note with the number on the stop as signed */
	@Override
	public void updatePackingNoteSignature(long stopID, long noteNumber) throws ServerArchipelException {
		update("update PACKINGNOTE set SIGNED = 'Y' where STOP_ID = ? and NOTENUMBER = ?", stopID, noteNumber);
	}

	/** marks the notes of the stop as signed */
	@Override
	public void updatePackingNoteSignature(long stopID) throws ServerArchipelException {
		update("update PACKINGNOTE set SIGNED = 'Y' where STOP_ID = ?", stopID);
	}

	/** marks the notes of the stop whose numbers the signature lists (separated by any non-digits) as signed */
	@Override
	public void updatePackingNoteSignatureForDelNotes(long stopID, String noteNumbers) throws ServerArchipelException {
		for (String number : noteNumbers.split("[^0-9]+"))
			if (!number.isEmpty())
				updatePackingNoteSignature(stopID, Long.parseLong(number));
	}

	@Override
	public void setPackingNotesForRouteToSigned(long rcID, boolean signed) throws ServerArchipelException {
		update("update PACKINGNOTE set SIGNED = ? where ROUTECONTROL_ID = ?", signed ? "Y" : "N", rcID);
	}

	/** no more items can be outscanned onto the notes linked to the customer packing note */
	@Override
	public void blockOutscanForAllLinkedToCustomerPackingNote(long customerPackingNoteID) throws ServerArchipelException {
		update("update PACKINGNOTE set BLOCKOUTSCAN = 'Y' where BULKPACKINGNOTE_ID = ?", customerPackingNoteID);
	}

	/** no more items can be outscanned onto the customer packing note */
	@Override
	public void blockOutscanForCustomerPackingNote(long customerPackingNoteID) throws ServerArchipelException {
		update("update PACKINGNOTE set BLOCKOUTSCAN = 'Y' where PACKINGNOTE_ID = ?", customerPackingNoteID);
	}

	// ---------------------------------------------------------------- bulk notes, consignments

	@Override
	public boolean existsBulkPackingNotes(long custID, long deptID) throws ServerArchipelException {
		return exists("select 1 from PACKINGNOTE PN, DISTRIBUTIONPOINT D, DEPARTMENT DEP where D.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
				+ " and DEP.DEPARTMENT_ID = D.DEPARTMENT_ID and DEP.CUSTOMER_ID = ? and D.DEPARTMENT_ID = ? and PN.BULKPACKINGNOTE_ID is not null", custID, deptID);
	}

	@Override
	public void updatePakingNoteWithBulkPackingNote(PackingNote p, long bulkPackingNoteID) throws ServerArchipelException {
		update("update PACKINGNOTE set BULKPACKINGNOTE_ID = ? where PACKINGNOTE_ID = ?", bulkPackingNoteID, p.getID());
		p.setBulkPackingNoteID(bulkPackingNoteID);
	}

	@Override
	public void updatePakingNoteWithBulkPackingNoteNull(PackingNote pn) throws ServerArchipelException {
		update("update PACKINGNOTE set BULKPACKINGNOTE_ID = null where PACKINGNOTE_ID = ?", pn.getID());
		pn.setBulkPackingNoteID(0);
	}

	@Override
	public void setBulkPackingNote(long bulkPackingNoteID) throws ServerArchipelException {
		// the new bulk note takes the notes of its customer for its delivery date that are under no bulk note yet: not cancelled,
		// not invoiced, not of the bulk origins (6, 16) and not of a department kept out of bulk deliveries
		update("update PACKINGNOTE set BULKPACKINGNOTE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BULKPACKINGNOTE_ID is null and PACKINGNOTE_ID <> ?"
				+ " and ORIGIN not in (6, 16) and STATUS_ID <> " + pnStatus("40") + " and coalesce(INVOICESTATUS, 0) = 0"
				+ " and DELIVERYDATE = (select DELIVERYDATE from PACKINGNOTE where PACKINGNOTE_ID = ?)"
				+ " and DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
				+ " and coalesce(DEP.EXCLUDEFROMBULKDELIVERY, 'N') <> 'Y' and DEP.CUSTOMER_ID = (select DEP2.CUSTOMER_ID from PACKINGNOTE B, DISTRIBUTIONPOINT DP2,"
				+ " DEPARTMENT DEP2 where B.PACKINGNOTE_ID = ? and DP2.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID and DEP2.DEPARTMENT_ID = DP2.DEPARTMENT_ID))",
				bulkPackingNoteID, getSysUserID(), now(), bulkPackingNoteID, bulkPackingNoteID, bulkPackingNoteID);
	}

	@Override
	public PackingNote getBulkPackingNoteForChild(long childPackingNoteNumber) throws ServerArchipelException {
		return queryOne("where PN.PACKINGNOTE_ID in (select BULKPACKINGNOTE_ID from PACKINGNOTE where NOTENUMBER = ?)", childPackingNoteNumber);
	}

	@Override
	public ArrayList<PackingNote> getAllLinkedNotes(long pnID) throws ServerArchipelException {
		return query("where PN.BULKPACKINGNOTE_ID = ? order by PN.NOTENUMBER", pnID);
	}

	/** the customer packing note that the note (by its ID) is linked to, or -1 */
	@Override
	public long getPNLinkedToCustomerPackingNote(long number) throws ServerArchipelException {
		return queryLong("select BULKPACKINGNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", -1, number);
	}

	@Override
	public void setNotesForConsignment(List<PackingNote> notes, long cnID) throws ServerArchipelException {
		if (notes == null || notes.isEmpty())
			return;
		update("update PACKINGNOTE set CONSIGNMENTNOTE_ID = ? where PACKINGNOTE_ID in (" + idList(notes) + ")", cnID > 0 ? Long.valueOf(cnID) : null);
	}

	@Override
	public List<PackingNote> getNotesForBulkConsignment(long customerID, Date deliveryDate) throws ServerArchipelException {
		return query("where " + OF_CUSTOMER + " and PN.DELIVERYDATE = ?"
				+ " and PN.BULKPACKINGNOTE_ID is null and PN.CONSIGNMENTNOTE_ID is null order by PN.NOTENUMBER", customerID, deliveryDate);
	}

	/**
	 * the customer's notes (not cancelled) for a consignment note that are on none yet: of the date (with onDeliveryDateOnly) or up
	 * to it, in the department number range and delivery point code range (empty bounds take any), at the delivery point and on
	 * the route (each above 0), with the reference when given; each with its department and customer for the grouping by level
	 */
	@Override
	public List<PackingNote> getNotesForConsignment(long customerID, Date deliveryDate, long minDepartmentNr, long maxDepartmentNr, String minDelPoint,
			String maxDelPoint, int consignmentNoteLevel, boolean onDeliveryDateOnly, long deliveryPointID, long routeID, String pnReference) throws ServerArchipelException {
		List<PackingNote> notes = query("left join DELIVERYPOINT DEL on DEL.DELIVERYPOINT_ID = PN.DELIVERYPOINT_ID where " + OF_CUSTOMER
				+ " and PN.CONSIGNMENTNOTE_ID is null and PN.STATUS_ID <> " + pnStatus("40") + " and PN.DELIVERYDATE " + (onDeliveryDateOnly ? "=" : "<=") + " ?"
				+ " and (select DEP.DEPARTMENTNUMBER from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
				+ " and DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID) between ? and ?"
				+ " and (coalesce(length(cast(? as varchar(255))), 0) = 0 or DEL.CODE >= ?) and (coalesce(length(cast(? as varchar(255))), 0) = 0 or DEL.CODE <= ?)"
				+ (deliveryPointID > 0 ? " and PN.DELIVERYPOINT_ID = " + deliveryPointID : "") + (routeID > 0 ? " and PN.ROUTE_ID = " + routeID : "")
				+ (pnReference == null || pnReference.isEmpty() ? "" : " and PN.REFERENCENUMBER = ?") + " order by PN.DELIVERYDATE, PN.NOTENUMBER",
				pnReference == null || pnReference.isEmpty() ? new Object[] { customerID, deliveryDate, minDepartmentNr, maxDepartmentNr, minDelPoint,
						minDelPoint, maxDelPoint, maxDelPoint } : new Object[] { customerID, deliveryDate, minDepartmentNr, maxDepartmentNr, minDelPoint,
								minDelPoint, maxDelPoint, maxDelPoint, pnReference });
		for (PackingNote pn : notes) {
			long departmentID = queryLong("select DEPARTMENT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", -1,
					pn.getDistributionPoint().getID());
			pn.setDepartment(new Department(departmentID));
			pn.setCustomer(new Customer(customerID));
		}
		return notes;
	}

	@Override
	public List<String> getPNReferenceListForCustomerAndDate(long customerID, Date dnDeliveryDate) throws ServerArchipelException {
		return queryStrings("select distinct cast(PN.NOTENUMBER as varchar(20)) from PACKINGNOTE PN where "
				+ OF_CUSTOMER + " and PN.DELIVERYDATE = ?", customerID, dnDeliveryDate);
	}

	/** the numbers of the consignment notes that hold the customer's notes of the date, each once */
	@Override
	public List<String> getCNReferenceListForCustomerAndDate(long customerID, Date dnDeliveryDate) throws ServerArchipelException {
		return queryStrings("select distinct cast(CN.CONSIGNMENTNOTENUMBER as varchar(20)) from PACKINGNOTE PN, CONSIGNMENTNOTE CN"
				+ " where CN.CONSIGNMENTNOTE_ID = PN.CONSIGNMENTNOTE_ID and " + OF_CUSTOMER + " and PN.DELIVERYDATE = ?", customerID, dnDeliveryDate);
	}

	@Override
	public void setBtCreatedPerCust(Hashtable<Long, ArrayList<BagTag>> hashtable) throws ServerArchipelException {
		btCreatedPerCust = hashtable;
	}

	@Override
	public Hashtable<Long, ArrayList<BagTag>> getBtCreatedPerCust() throws ServerArchipelException {
		return btCreatedPerCust;
	}

	// ---------------------------------------------------------------- notes in progress

	@Override
	public long getPackingNoteInProgress(long distributionPointID, long delPointID, long processBusinessUnitID, Date deliveryDate, int plantDepartmentID,
			long internalBusinessUnitId, boolean startedFromScansAndCounts) throws ServerArchipelException {
		return getPackingNoteInProgress(distributionPointID, delPointID, processBusinessUnitID, deliveryDate, plantDepartmentID, internalBusinessUnitId);
	}

	/** the distribution point's first note in progress (PN 20) of the process business unit and date */
	@Override
	public long getPackingNoteInProgress(long dipID, long delPointID, long processBusinessUnitID, Date deliveryDate, long plantDepartmentID,
			long internalBusinessUnitId) throws ServerArchipelException {
		return queryLong("select PN.PACKINGNOTE_ID from PACKINGNOTE PN where PN.DISTRIBUTIONPOINT_ID = ? and PN.PROCESSBUSINESSUNIT_ID = ? and PN.STATUS_ID = "
				+ pnStatus("20") + " and PN.DELIVERYDATE = ?" + deliveryPointFilter(delPointID)
				+ (plantDepartmentID > 0 ? " and PN.PLANTDEPARTMENT_ID = " + plantDepartmentID : "")
				+ (internalBusinessUnitId > 0 ? " and PN.INTERNALPROCESSINGBU_ID = " + internalBusinessUnitId : "") + " order by PN.NOTENUMBER", -1, dipID,
				processBusinessUnitID, deliveryDate);
	}

	/** the distribution point's notes in progress (PN 20) from the date on that have a line of the article */
	@Override
	public ArrayList<PackingNote> getNotesInProgressAfterDate(long distributionPointID, Date startDate, long sourceProductID, long sourceSizeDefinitionID,
			long sourceFmID) throws ServerArchipelException {
		return query("where PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE >= ? and PN.STATUS_ID = " + pnStatus("20")
				+ " and exists (select 1 from PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNL.PRODUCT_ID = ?"
				+ " and PNL.SIZEDEFINITION_ID = ? and PNL.FINISHINGMETHOD_ID = ?) order by PN.DELIVERYDATE, PN.NOTENUMBER", distributionPointID, startDate,
				sourceProductID, sourceSizeDefinitionID, sourceFmID);
	}

	@Override
	public PackingNote existsPackingNoteForDistributionPoint(long distributionPointLinkID, long deliveryPointLinkID, Date deliveryDate, boolean flag)
			throws ServerArchipelException {
		return queryOne("where PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE = ?" + deliveryPointFilter(deliveryPointLinkID)
				+ (flag ? " and PN.INVOICESTATUS = 0" : "") + " order by PN.NOTENUMBER", distributionPointLinkID, deliveryDate);
	}

	@Override
	public PackingNote existsPackingNoteForDistributionPoint(long distributionPointID, long deliveryPointID, Date deliveryDate) throws ServerArchipelException {
		return existsPackingNoteForDistributionPoint(distributionPointID, deliveryPointID, deliveryDate, false);
	}

	@Override
	public long existsPackingNoteForDistribPoint(long plantDepartmentId, long distributionPointID) throws ServerArchipelException {
		return queryLong("select PACKINGNOTE_ID from PACKINGNOTE where PLANTDEPARTMENT_ID = ? and DISTRIBUTIONPOINT_ID = ? order by DELIVERYDATE desc", -1,
				plantDepartmentId, distributionPointID);
	}

	/** whether a note of the origin exists for the distribution point, date, plant department (above 0) and bulk note (above 0) */
	@Override
	public boolean isPackingNoteFound(long distributionPointID, Date deliveryDate, int origin, long plantDepartmentID, long bulkPackingNoteID)
			throws ServerArchipelException {
		return exists("select 1 from PACKINGNOTE PN where PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE = ? and PN.ORIGIN = ?"
				+ (plantDepartmentID > 0 ? " and PN.PLANTDEPARTMENT_ID = " + plantDepartmentID : "")
				+ (bulkPackingNoteID > 0 ? " and PN.BULKPACKINGNOTE_ID = " + bulkPackingNoteID : ""), distributionPointID, deliveryDate, origin);
	}

	@Override
	public PackingNote getPackingNoteFound(long id, Date deliveryDate, int number, long pdID, boolean straightEvenReturn) throws ServerArchipelException {
		return queryOne("where PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE = ? and PN.ORIGIN = ?" + (pdID > 0 ? " and PN.PLANTDEPARTMENT_ID = " + pdID : "")
				+ " and PN.STRAIGHTEVENRETURN = ? order by PN.NOTENUMBER", id, deliveryDate, number, straightEvenReturn ? "Y" : "N");
	}

	@Override
	public PackingNote getPackingNote(long id, Date deliveryDate, int number, long id2, long id3) throws ServerArchipelException {
		return queryOne("where PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE = ? and PN.ORIGIN = ?" + (id2 > 0 ? " and PN.PLANTDEPARTMENT_ID = " + id2 : "")
				+ (id3 > 0 ? " and PN.BULKPACKINGNOTE_ID = " + id3 : "") + " order by PN.NOTENUMBER", id, deliveryDate, number);
	}

	/**
	 * whether the note (not cancelled) of the distribution point, date and origin, at the plant department and under the bulk note
	 * (each above 0), already holds the standard delivery: a line with a standard quantity
	 */
	@Override
	public boolean isStandardDeliveryProcessedOnPackingNote(long id, Date deliveryDate, int number, long pdID, long id2) throws ServerArchipelException {
		return exists("select 1 from PACKINGNOTE PN where PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE = ? and PN.ORIGIN = ? and PN.STATUS_ID <> "
				+ pnStatus("40") + (pdID > 0 ? " and PN.PLANTDEPARTMENT_ID = " + pdID : "") + (id2 > 0 ? " and PN.BULKPACKINGNOTE_ID = " + id2 : "")
				+ " and exists (select 1 from PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNL.STANDARDAMOUNT <> 0)", id,
				deliveryDate, number);
	}

	@Override
	public PackingNote getNotInvoicedPackingNote(long dipID, Date deliveryDate, int number) throws ServerArchipelException {
		return queryOne("where PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE = ? and PN.ORIGIN = ? and PN.INVOICESTATUS = 0 order by PN.NOTENUMBER", dipID,
				deliveryDate, number);
	}

	@Override
	public PackingNote getPNForCRBLWorkstationPlantDep(long noteNumber, long wsPlantDepID) throws ServerArchipelException {
		return queryOne("where PN.NOTENUMBER = ? and PN.PLANTDEPARTMENT_ID = ?", noteNumber, wsPlantDepID);
	}

	/**
	 * the notes in progress (PN 20) of the date, of the business units and plant department (when given), of the route controls,
	 * customers, departments and distribution points of the lists that are not empty and, for a customer in the map, at one of its
	 * delivery points (a single one with ID -1 takes all); each with its distribution point, delivery point and department loaded
	 */
	@Override
	public ArrayList<PackingNote> getDeliveryNotesInProgressForCompletenessCheckScans(Date date, ArrayList routecontrols, ArrayList customers,
			ArrayList departments, ArrayList distributionPoints, long processingBusinessUnitId, long internalBusinessUnitId,
			PlantDepartment processingPlantDepartment, HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed)
			throws ServerArchipelException {
		String dep = "(select DP.DEPARTMENT_ID from DISTRIBUTIONPOINT DP where DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID)";
		StringBuilder where = new StringBuilder("where PN.DELIVERYDATE = ? and PN.STATUS_ID = " + pnStatus("20"));
		if (processingBusinessUnitId > 0)
			where.append(" and PN.PROCESSBUSINESSUNIT_ID = ").append(processingBusinessUnitId);
		if (internalBusinessUnitId > 0)
			where.append(" and PN.INTERNALPROCESSINGBU_ID = ").append(internalBusinessUnitId);
		if (processingPlantDepartment != null)
			where.append(" and PN.PLANTDEPARTMENT_ID = ").append(processingPlantDepartment.getID());
		if (routecontrols != null && !routecontrols.isEmpty())
			where.append(" and PN.ROUTECONTROL_ID in (").append(idList(routecontrols)).append(")");
		if (customers != null && !customers.isEmpty())
			where.append(" and (select DEP.CUSTOMER_ID from DEPARTMENT DEP where DEP.DEPARTMENT_ID = ").append(dep).append(") in (")
					.append(idList(customers)).append(")");
		if (departments != null && !departments.isEmpty())
			where.append(" and ").append(dep).append(" in (").append(idList(departments)).append(")");
		if (distributionPoints != null && !distributionPoints.isEmpty())
			where.append(" and PN.DISTRIBUTIONPOINT_ID in (").append(idList(distributionPoints)).append(")");
		ArrayList<PackingNote> result = new ArrayList<PackingNote>();
		IPDDistributionPoint pdDistributionPoint = Main.getBean(IPDDistributionPoint.class);
		for (PackingNote pn : query(where + " order by PN.NOTENUMBER", date)) {
			pdDistributionPoint.load(pn.getDistributionPoint());
			Main.getBean(IPDDepartment.class).loadInfo(pn.getDistributionPoint().getDepartment());
			long customerID = pn.getDistributionPoint().getDepartment().getCustomer().getID();
			ArrayList<DeliveryPoint> points = customerDeliverypointsToBeProcessed == null ? null : customerDeliverypointsToBeProcessed.get(customerID);
			if (points != null && !(points.size() == 1 && points.get(0).getID() == -1)) {
				boolean found = false;
				for (DeliveryPoint dp : points)
					found |= pn.getDistributionPoint().getDeliveryPoint() != null && dp.getID() == pn.getDistributionPoint().getDeliveryPoint().getID();
				if (!found)
					continue;
			}
			result.add(pn);
		}
		return result;
	}

	@Override
	public long getNumberOfExtraBags(long processBUId, int noRegularBags) throws ServerArchipelException {
		// the business unit gives EXTRABAGS extra bags for each full REGULARBAGS regular bags
		Object[] rule = SqlHelper.row("select REGULARBAGS, EXTRABAGS from EXTRABAGSPERBUSINESSUNIT where BUSINESSUNIT_ID = ? and REGULARBAGS > 0", processBUId);
		return rule == null ? 0 : (noRegularBags / number(rule[0])) * number(rule[1]);
	}

	// ---------------------------------------------------------------- route controls and stops

	@Override
	public void updateDeliveryDateAndRouteInfo(long packingNoteID, Date date, long stopID, long stopNumber, long routeControlID, long routeID) throws ServerArchipelException {
		update("update PACKINGNOTE set DELIVERYDATE = ?, STOP_ID = ?, STOPNUMBER = ?, ROUTECONTROL_ID = ?, ROUTE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PACKINGNOTE_ID = ?", date, stopID > 0 ? Long.valueOf(stopID) : null, stopNumber > 0 ? Long.valueOf(stopNumber) : null,
				routeControlID > 0 ? Long.valueOf(routeControlID) : null, routeID > 0 ? Long.valueOf(routeID) : null, getSysUserID(), now(), packingNoteID);
	}

	@Override
	public boolean arePackingNotesForCustomerRouteDate(long id, long routeID, Date drivingDate, boolean flag) throws ServerArchipelException {
		return exists("select 1 from PACKINGNOTE PN where " + OF_CUSTOMER
				+ " and PN.ROUTE_ID = ? and PN.DELIVERYDATE = ?" + (flag ? " and PN.INVOICESTATUS = 0" : ""), id, routeID, drivingDate);
	}

	@Override
	public ArrayList getRouteControlForSelectedDeliveryDate(Date deliveryDate, ArrayList arCustomers) throws ServerArchipelException {
		return queryLongs("select distinct PN.ROUTECONTROL_ID from PACKINGNOTE PN, DISTRIBUTIONPOINT D, DEPARTMENT DEP where D.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
				+ " and DEP.DEPARTMENT_ID = D.DEPARTMENT_ID"
				+ " and PN.DELIVERYDATE = ? and PN.ROUTECONTROL_ID is not null" + (arCustomers == null || arCustomers.isEmpty() ? ""
						: " and DEP.CUSTOMER_ID in (" + idList(arCustomers) + ")"), deliveryDate);
	}

	@Override
	public ArrayList getDeliveryNotesPerRouteControl(long rcID, boolean asc) throws ServerArchipelException {
		return query("where PN.ROUTECONTROL_ID = ? order by PN.STOPNUMBER " + (asc ? "asc" : "desc") + ", PN.NOTENUMBER", rcID);
	}

	/**
	 * the notes of the route controls packed at a plant department in the code range (empty bounds take any); with onlyWithModelProducts only
	 * those with a garment line (a product with a model)
	 */
	@Override
	public ArrayList<PackingNote> getPackingNotesForRouteControls(ArrayList routes, String minPackingDep, String maxPackingDep, boolean onlyWithModelProducts)
			throws ServerArchipelException {
		if (routes == null || routes.isEmpty())
			return new ArrayList<PackingNote>();
		return query("left join PLANTDEPARTMENT PD on PD.PLANTDEPARTMENT_ID = PN.PLANTDEPARTMENT_ID where PN.ROUTECONTROL_ID in (" + idList(routes) + ")"
				+ " and (coalesce(length(cast(? as varchar(255))), 0) = 0 or PD.CODE >= ?) and (coalesce(length(cast(? as varchar(255))), 0) = 0 or PD.CODE <= ?)"
				+ (onlyWithModelProducts ? " and exists (select 1 from PACKINGNOTELINE PNL, PRODUCT P where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID"
						+ " and P.PRODUCT_ID = PNL.PRODUCT_ID and P.MODEL = 'Y')" : "")
				+ " order by PN.ROUTECONTROL_ID, PN.STOPNUMBER, PN.NOTENUMBER", minPackingDep, minPackingDep, maxPackingDep, maxPackingDep);
	}

	@Override
	/**
	 * The notes of the plant that no route control holds and that are neither cancelled nor invoiced, whose customer
	 * has an open stop (status 0 or 3) on the route control at the note's delivery point (or a stop for any delivery
	 * point), each with that stop (its number and services), its delivery point's code and customer number and its
	 * status's code: what linking it to the route control would make of it.
	 */
	public ArrayList getNotAssignedDelNotes(RouteControl routeControl) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNote> result = new ArrayList<PackingNote>();
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT.replace(" from ", ", S.STOP_ID, S.STOPNUMBER, S.SERVICES, C.CUSTOMER_ID,"
					+ " C.CUSTOMERNUMBER, DLP.CODE, ST.CODE from ") + " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
					+ " join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID join CUSTOMER C on C.CUSTOMER_ID = DEP.CUSTOMER_ID"
					+ " join STOP S on S.CUSTOMER_LINK_ID = C.CUSTOMER_ID join STATUS ST on ST.STATUS_ID = PN.STATUS_ID"
					+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID left join DELIVERYPOINT DLP on DLP.DELIVERYPOINT_ID = PN.DELIVERYPOINT_ID"
					+ " where S.ROUTECONTROL_ID = ? and nvl(PN.ROUTECONTROL_ID, 0) = 0 and S.STATUS in (0, 3)"
					+ " and (PN.DELIVERYPOINT_ID = S.DELIVERYPOINT_ID or nvl(S.DELIVERYPOINT_ID, 0) = 0) and BU.PLANT_ID = ? and nvl(PN.INVOICESTATUS, 0) = 0"
					+ " and ST.CODE <> '40' order by PN.NOTENUMBER");
			bind(stmt, routeControl.getID(), getSession().getCurrentBusinessUnit().getPlant().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNote pn = new PackingNote(rs.getLong(1));
				int idx = readDataIntoObject(rs, pn, 1);
				Stop stop = new Stop(rs.getLong(idx++));
				stop.setStopNumber(rs.getInt(idx++));
				stop.setServices(rs.getInt(idx++));
				pn.setStop(stop);
				Customer customer = new Customer(rs.getLong(idx++), rs.getLong(idx++));
				if (pn.getDeliveryPoint() == null)
					pn.setDeliveryPoint(new DeliveryPoint(0));
				pn.getDeliveryPoint().setCustomer(customer);
				pn.getDeliveryPoint().setCode(rs.getString(idx++));
				pn.getStatus().setCode(rs.getString(idx++));
				result.add(pn);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<PackingNote> getPackingNotesForStop(Stop stop) throws ServerArchipelException {
		return query("where PN.STOP_ID = ? order by PN.NOTENUMBER", stop.getID());
	}

	@Override
	public ArrayList getPackingNotesToMove(long stopID) throws ServerArchipelException {
		return query("where PN.STOP_ID = ? and PN.INVOICESTATUS = 0 order by PN.NOTENUMBER", stopID);
	}

	@Override
	public void updatePackingNoteWithStop(long packingNoteIDForSpecialOrder, Stop stop) throws ServerArchipelException {
		update("update PACKINGNOTE set STOP_ID = ?, STOPNUMBER = ?, ROUTECONTROL_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?",
				stop == null ? null : stop.getID(), stop == null ? 0 : stop.getStopNumber(),
				stop == null || stop.getRouteControl() == null ? null : stop.getRouteControl().getID(), getSysUserID(), now(), packingNoteIDForSpecialOrder);
	}

	/** moves the not invoiced notes of a stop to another stop of the route control, with its stop number and the new delivery date */
	@Override
	public void updatePackingNotesForMoveStop(long stopID, long newStopID, RouteControl rc, int number, Date destDate) throws ServerArchipelException {
		update("update PACKINGNOTE set STOP_ID = ?, ROUTECONTROL_ID = ?, ROUTE_ID = ?, STOPNUMBER = ?, DELIVERYDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where STOP_ID = ? and INVOICESTATUS = 0", newStopID, rc.getID(), rc.getRoute() == null ? null : rc.getRoute().getID(), number, destDate,
				getSysUserID(), now(), stopID);
	}

	/** unlinks the notes of the cancelled stops from their stop and route control */
	@Override
	public void updatePackingNotesForCancelStop(ArrayList stopList) throws ServerArchipelException {
		if (stopList == null || stopList.isEmpty())
			return;
		update("update PACKINGNOTE set STOP_ID = null, ROUTECONTROL_ID = null, STOPNUMBER = 0, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOP_ID in ("
				+ idList(stopList) + ")", getSysUserID(), now());
	}

	@Override
	public void updatePackingNotesForCancelStop(long stopID) throws ServerArchipelException {
		ArrayList<Long> stops = new ArrayList<Long>();
		stops.add(stopID);
		updatePackingNotesForCancelStop(stops);
	}

	@Override
	public void updatePackingNotesForStopNumber(long stopID, int prevStopNr) throws ServerArchipelException {
		update("update PACKINGNOTE set STOPNUMBER = ? where STOP_ID = ?", prevStopNr, stopID);
	}

	/** @return whether the stop has notes that are invoiced (first) and notes that are not (second) */
	@Override
	public ArrayList<Boolean> existNotesForCancelStop(long stopId) throws ServerArchipelException {
		ArrayList<Boolean> result = new ArrayList<Boolean>();
		result.add(exists("select 1 from PACKINGNOTE where STOP_ID = ? and INVOICESTATUS <> 0", stopId));
		result.add(exists("select 1 from PACKINGNOTE where STOP_ID = ? and INVOICESTATUS = 0", stopId));
		return result;
	}

	@Override
	public void lockPackingNotes(long currentRouteControlID) throws ServerArchipelException {
		queryLongs("select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = ? for update", currentRouteControlID);
	}

	@Override
	public void updateForExternalOptimizing(long oldStopID, long newStop2ID, long newRCID, int newStopNr, long routeID) throws ServerArchipelException {
		update("update PACKINGNOTE set STOP_ID = ?, ROUTECONTROL_ID = ?, STOPNUMBER = ?, ROUTE_ID = ? where STOP_ID = ?", newStop2ID, newRCID, newStopNr,
				routeID, oldStopID);
	}

	@Override
	public ArrayList getPackingNotesForExportPDS(long rcID) throws ServerArchipelException {
		return query("where PN.ROUTECONTROL_ID = ? order by PN.STOPNUMBER, PN.NOTENUMBER", rcID);
	}

	@Override
	public ArrayList getTransportArticlesForExternalRouteOptimization(long stopID, long languageID) throws ServerArchipelException {
		// per distribution point of the stop's notes (not cancelled) and transport article of its standard deliveries: the number
		// of transport articles (lockers) and the first and last delivery date of those notes, in the article's description
		ArrayList<PackingNote> result = new ArrayList<PackingNote>();
		for (Object[] row : SqlHelper.rows("select SD.TRANSPORTARTICLE_ID, TA.CODE, (select max(TD.DESCRIPTION) from TRANSPORTARTICLE_DESC TD"
				+ " where TD.TRANSPORTARTICLE_ID = TA.TRANSPORTARTICLE_ID and TD.LANGUAGE_ID = ?), DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION,"
				+ " sum(coalesce(SD.NUMBEROFTRANSPORTARTICLES, 0)) / count(distinct PN.PACKINGNOTE_ID), min(PN.DELIVERYDATE), max(PN.DELIVERYDATE) from PACKINGNOTE PN, STANDARDDELIVERY SD, TRANSPORTARTICLE TA,"
				+ " DISTRIBUTIONPOINT DP where PN.STOP_ID = ? and PN.STATUS_ID <> " + pnStatus("40") + " and SD.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
				+ " and TA.TRANSPORTARTICLE_ID = SD.TRANSPORTARTICLE_ID and DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID group by SD.TRANSPORTARTICLE_ID,"
				+ " TA.TRANSPORTARTICLE_ID, TA.CODE, DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION order by DP.DISTRIBUTIONPOINTNUMBER, TA.CODE",
				languageID, stopID)) {
			PackingNote pn = new PackingNote();
			TransportArticle ta = new TransportArticle(number(row[0]));
			ta.setCode((String) row[1]);
			ta.setAllDescriptions(new Language(languageID), row[2] == null ? "" : (String) row[2]);
			pn.setTransportArticle(ta);
			DistributionPoint dp = new DistributionPoint(number(row[3]));
			dp.setDistributionPointNumber(number(row[4]));
			dp.setDescription((String) row[5]);
			pn.setDistributionPoint(dp);
			pn.setNoOfLockers((int) number(row[6]));
			pn.setProductionDate(sqlDate(row[7]));
			pn.setReturnDateLoan(sqlDate(row[8]));
			result.add(pn);
		}
		return result;
	}

	/** the notes of the route control's original driving date that are still in progress (PN 20) are processed at the complete settlement */
	@Override
	public void processDeliveryNotesOnCompleteSettlement(long routeControlID, Date originalDrivingDate, DeliveryNoteProcessing deliveryNoteProcessing)
			throws ServerArchipelException {
		for (long id : queryLongs("select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = ? and DELIVERYDATE = ? and STATUS_ID = " + pnStatus("20")
				+ " order by STOPNUMBER, NOTENUMBER", routeControlID, originalDrivingDate))
			deliveryNoteProcessing.processDeliveryNote(id, getSession().getCurrentBusinessUnit().getPlant(), false, false);
	}

	// ---------------------------------------------------------------- invoicing

	@Override
	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, Date endDate, boolean directDeliveries,
			boolean flag, int invoiceType, boolean tgForecastGen, boolean flag2, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		ArrayList<Object> params = new ArrayList<Object>();
		String where = "where " + OF_CUSTOMER + " and PN.INVOICESTATUS = 0"
				+ " and PN.STATUS_ID = ?";
		params.add(customerID);
		params.add(statusPrinted);
		if (invoiceBU_ID > 0) {
			where += " and PN.INVOICEBUSINESSUNIT_ID = ?";
			params.add(invoiceBU_ID);
		}
		if (startDate != null) {
			where += " and PN.DELIVERYDATE >= ?";
			params.add(startDate);
		}
		if (endDate != null) {
			where += " and PN.DELIVERYDATE <= ?";
			params.add(endDate);
		}
		where += directDeliveries ? " and PN.ROUTECONTROL_ID is null" : "";
		ArrayList<PackingNote> notes = query(where + " order by PN.DELIVERYDATE, PN.NOTENUMBER", params.toArray());
		if (flag2) {
			// the notes come with their lines to invoice (of the activities to invoice, when given)
			Main.getBean(IPDPackingNoteLine.class).fillLinesToInvoice(notes, custActivities);
		}
		return notes;
	}

	@Override
	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, Date endDate, boolean directDeliveries,
			boolean flag, int invoiceType, boolean tgForecastGen, boolean flag2) throws ServerArchipelException {
		return getNotInvoicedNotes(customerID, statusPrinted, invoiceBU_ID, startDate, endDate, directDeliveries, flag, invoiceType, tgForecastGen, flag2, null);
	}

	@Override
	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, Date endDate, boolean directDeliveries,
			boolean flag, int invoiceType, boolean tgForecastGen, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		return getNotInvoicedNotes(customerID, statusPrinted, invoiceBU_ID, startDate, endDate, directDeliveries, flag, invoiceType, tgForecastGen, false,
				custActivities);
	}

	@Override
	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, Date endDate, boolean directDeliveries,
			boolean flag, int invoiceType, boolean tgForecastGen) throws ServerArchipelException {
		return getNotInvoicedNotes(customerID, statusPrinted, invoiceBU_ID, startDate, endDate, directDeliveries, flag, invoiceType, tgForecastGen, false, null);
	}

	/** the customer's not invoiced notes of the origin up to the date */
	@Override
	public ArrayList getNotInvoicedNotes(long customerID, long statusPrinted, long invoiceBU_ID, Date startDate, int number, boolean flag,
			ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		return query("where " + OF_CUSTOMER + " and PN.INVOICESTATUS = 0"
				+ " and PN.STATUS_ID = ? and PN.ORIGIN = ? and PN.DELIVERYDATE <= ?" + (invoiceBU_ID > 0 ? " and PN.INVOICEBUSINESSUNIT_ID = " + invoiceBU_ID : "")
				+ " order by PN.DELIVERYDATE, PN.NOTENUMBER", customerID, statusPrinted, number, startDate);
	}

	@Override
	public ArrayList getNotInvoicedNotes(long customerID, long statusDelNotePrintedID, long invoiceBU_ID, Date startDate, int number, boolean flag)
			throws ServerArchipelException {
		return getNotInvoicedNotes(customerID, statusDelNotePrintedID, invoiceBU_ID, startDate, number, flag, null);
	}

	@Override
	public ArrayList getNotInvoicedNotes(long customerID, ArrayList statuses, long invoiceBUID, long routeControlID, Date invoiceDate, boolean flag,
			boolean flag2, boolean flag3, boolean flag4) throws ServerArchipelException {
		return query("where " + OF_CUSTOMER + " and PN.INVOICESTATUS = 0"
				+ " and PN.STATUS_ID in (" + idList(statuses) + ") and PN.ROUTECONTROL_ID = ? and PN.DELIVERYDATE <= ?"
				+ (invoiceBUID > 0 ? " and PN.INVOICEBUSINESSUNIT_ID = " + invoiceBUID : "") + " order by PN.DELIVERYDATE, PN.NOTENUMBER", customerID,
				routeControlID, invoiceDate);
	}

	/** the customer's notes of the business unit that are not processed yet (packing note or in progress, PN 10 and 20) */
	@Override
	public ArrayList getOutstandingNotes(long customerID, long businessUnitID) throws ServerArchipelException {
		return query("where " + OF_CUSTOMER + " and PN.PROCESSBUSINESSUNIT_ID = ? and PN.STATUS_ID in (" + pnStatus("10") + ", " + pnStatus("20") + ")"
				+ " order by PN.DELIVERYDATE, PN.NOTENUMBER", customerID, businessUnitID);
	}

	/** the customer's processed notes (PN 30) that the business unit has still to invoice */
	@Override
	public ArrayList getOutstandingNotInvoicedNotes(long customerID, long businessUnitID) throws ServerArchipelException {
		return query("where " + OF_CUSTOMER + " and PN.INVOICEBUSINESSUNIT_ID = ? and PN.INVOICESTATUS = 0 and PN.STATUS_ID = " + pnStatus("30")
				+ " order by PN.DELIVERYDATE, PN.NOTENUMBER", customerID, businessUnitID);
	}

	@Override
	public ArrayList getNotesInfo(long customerID, ArrayList<Status> statuses, long id, Date startDate, Date endDate, boolean directEU)
			throws ServerArchipelException {
		return query("where " + OF_CUSTOMER + " and PN.STATUS_ID in ("
				+ idList(statuses) + ") and PN.DELIVERYDATE >= ? and PN.DELIVERYDATE <= ?" + (id > 0 ? " and PN.INVOICEBUSINESSUNIT_ID = " + id : "")
				+ " order by PN.DELIVERYDATE, PN.NOTENUMBER", customerID, startDate, endDate);
	}

	/** whether the customer has a note (not cancelled) delivered after the date (any when none) that is not invoiced and has a container of the weighing category */
	@Override
	public boolean existsNotInvoicedDeliveryNote(long customerID, long weighingCategoryID, Date date, int invoiceMethod) throws ServerArchipelException {
		return exists("select 1 from PACKINGNOTE PN where " + OF_CUSTOMER + " and PN.INVOICESTATUS = 0 and PN.STATUS_ID <> " + pnStatus("40")
				+ " and PN.DELIVERYDATE > coalesce(cast(? as date), date '1900-01-01') and exists (select 1 from PACKINGNOTECONTAINER C"
				+ " where C.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and C.WEIGHINGCATEGORY_ID = ?)", customerID, date, weighingCategoryID);
	}

	/** marks the notes invoiced and links their lines to the invoice */
	@Override
	public void setDeliveryNotesToInvoiced(ArrayList deliveryNote, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (deliveryNote == null || deliveryNote.isEmpty())
			return;
		String ids = idList(deliveryNote);
		update("update PACKINGNOTE set INVOICESTATUS = 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID in (" + ids + ")", getSysUserID(), now());
		update("update PACKINGNOTELINE set INVOICEHEADER_ID = ? where PACKINGNOTE_ID in (" + ids + ") and INVOICEHEADER_ID is null", invoiceHeader.getID());
	}

	@Override
	public void updateDeliveryNotesToInvoiced(ArrayList processedDeliveryNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		setDeliveryNotesToInvoiced(processedDeliveryNotes, invoiceHeader);
	}

	/** records the lines of the invoiced notes as delivered on the invoice (PACKINGNOTELINEDELIVINV), each once */
	@Override
	public void insertPNLForInvoiceHeader(ArrayList processedDeliveryNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (processedDeliveryNotes == null || processedDeliveryNotes.isEmpty())
			return;
		update("insert into PACKINGNOTELINEDELIVINV (PACKINGNOTELINE_ID, INVOICEHEADER_ID) select PNL.PACKINGNOTELINE_ID, ? from PACKINGNOTELINE PNL"
				+ " where PNL.PACKINGNOTE_ID in (" + idList(processedDeliveryNotes) + ") and not exists (select 1 from PACKINGNOTELINEDELIVINV D"
				+ " where D.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID and D.INVOICEHEADER_ID = ?)", invoiceHeader.getID(), invoiceHeader.getID());
	}

	/** links the containers of the invoiced notes that are on no invoice yet to the invoice */
	@Override
	public void updatePackingNoteContainerToInvoiced(ArrayList processedDeliveryNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (processedDeliveryNotes == null || processedDeliveryNotes.isEmpty())
			return;
		update("update PACKINGNOTECONTAINER set INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID in ("
				+ idList(processedDeliveryNotes) + ") and INVOICEHEADER_ID is null", invoiceHeader.getID(), getSysUserID(), now());
	}

	@Override
	public long getPackingNoteIDForinvoiceAndOrigin(long invoiceID, int number) throws ServerArchipelException {
		return queryLong("select PN.PACKINGNOTE_ID from PACKINGNOTE PN where PN.ORIGIN = ? and exists (select 1 from PACKINGNOTELINE PNL"
				+ " where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNL.INVOICEHEADER_ID = ?)", -1, number, invoiceID);
	}

	@Override
	public ArrayList<Long> getPackingNotesForDeletedTestInvoices(ArrayList<InvoiceHeader> addInvoices) throws ServerArchipelException {
		if (addInvoices == null || addInvoices.isEmpty())
			return new ArrayList<Long>();
		return queryLongs("select distinct PACKINGNOTE_ID from PACKINGNOTELINE where INVOICEHEADER_ID in (" + idList(addInvoices) + ")");
	}

	/** sets the notes back to not invoiced and frees their lines from the removed invoices */
	@Override
	public void updateInvoiceStatus(ArrayList<Long> packingNoteIDs) throws ServerArchipelException {
		if (packingNoteIDs == null || packingNoteIDs.isEmpty())
			return;
		String ids = idList(packingNoteIDs);
		update("update PACKINGNOTELINE set INVOICEHEADER_ID = null where PACKINGNOTE_ID in (" + ids + ") and INVOICEHEADER_ID not in (select INVOICEHEADER_ID"
				+ " from INVOICEHEADER)");
		update("update PACKINGNOTE set INVOICESTATUS = 0 where PACKINGNOTE_ID in (" + ids + ") and not exists (select 1 from PACKINGNOTELINE PNL"
				+ " where PNL.PACKINGNOTE_ID = PACKINGNOTE.PACKINGNOTE_ID and PNL.INVOICEHEADER_ID is not null)");
	}

	/** the processed notes (PN 30) of the sales orders delivered in the period that charge the orders' transport costs */
	@Override
	public ArrayList getPackingNotesForTransportCost(ArrayList<Long> workOrdersID, Date startDate, Date endDate) throws ServerArchipelException {
		if (workOrdersID == null || workOrdersID.isEmpty())
			return new ArrayList<PackingNote>();
		return query("where PN.SALESNOTE_ID in (" + idList(workOrdersID) + ") and PN.CALCULATETRANSPORTCOSTS = 'Y' and PN.STATUS_ID = " + pnStatus("30")
				+ " and PN.DELIVERYDATE >= ? and PN.DELIVERYDATE <= ? order by PN.DELIVERYDATE, PN.NOTENUMBER", startDate, endDate);
	}

	@Override
	public void updateOutOfCirculationHistoryForPackingNote(PackingNote pn, int scansOnDeliveryNote) throws ServerArchipelException {
		// the out of circulation rows that no note carries yet go on the note: with scans on the delivery note (above 0) those of
		// the items scanned on it, else those of its distribution point up to its delivery date
		if (scansOnDeliveryNote > 0)
			update("update OUTOFCIRCULATIONHISTORY set PACKINGNOTE_ID = ? where PACKINGNOTE_ID is null and UNIQUEITEM_LINK_ID in"
					+ " (select DS.UNIQUEITEM_LINK_ID from DELIVERYSCAN DS where DS.PACKINGNOTE_ID = ?)", pn.getID(), pn.getID());
		else
			update("update OUTOFCIRCULATIONHISTORY set PACKINGNOTE_ID = ? where PACKINGNOTE_ID is null and DISTRIBUTIONPOINT_LINK_ID = ?"
					+ " and OUTOFCIRCDATE < ?", pn.getID(), pn.getDistributionPoint().getID(),
					new Timestamp(ABSUtil.getDatePlusDays(pn.getDeliveryDate(), 1).getTime()));
	}

	@Override
	public void updateSortBatchesForPN(long pnID) throws ServerArchipelException {
		// the sort batches holding items delivered on the note are outscanned now (milliseconds), when not outscanned before
		update("update SORTBATCH set OUTSCANTIME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where OUTSCANTIME is null and SORTBATCH_ID in"
				+ " (select SBC.SORTBATCH_ID from SORTBATCHCONTENTS SBC, DELIVERYSCAN DS where SBC.UNIQUEITEM_ID = DS.UNIQUEITEM_LINK_ID and DS.PACKINGNOTE_ID = ?)",
				System.currentTimeMillis(), getSysUserID(), now(), pnID);
	}

	// ---------------------------------------------------------------- pack contents

	/** what the packs of the line hold: per article of the pack's contents (PACKCONTENTS) its amount times the line's quantity */
	@Override
	public ArrayList<RecallPNLCBean> getPackContentsForCreatePackingNote(PackingNoteLine pnl) throws ServerArchipelException {
		ArrayList<RecallPNLCBean> result = new ArrayList<RecallPNLCBean>();
		for (Object[] r : SqlHelper.rows("select PC.PRODUCT_ID, PC.SIZEDEFINITION_ID, PC.FINISHINGMETHOD_ID, sum(PC.AMOUNT) from PACKCONTENTS PC"
				+ " where PC.PACK_ID = ? group by PC.PRODUCT_ID, PC.SIZEDEFINITION_ID, PC.FINISHINGMETHOD_ID order by PC.PRODUCT_ID", pnl.getProduct().getID()))
			result.add(new RecallPNLCBean(pnl.getID(), number(r[0]), number(r[1]), number(r[2]), (int) (number(r[3]) * pnl.getToBeDeliveredAmount())));
		return result;
	}

	/** adds the quantity to the line's content of the article; @return the number of contents changed (0 when the line has none of it yet) */
	@Override
	public int updatePackContentsForCreatePackingNote(RecallPNLCBean line) throws ServerArchipelException {
		return update("update PACKINGNOTELINECONTENT set QUANTITY = QUANTITY + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ? and PRODUCT_ID = ?"
				+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?", line.getQuantity(), getSysUserID(), now(), line.getPackingNoteLineID(),
				line.getProductID(), line.getSizeDefinitionID(), line.getFinishingMethodID());
	}

	@Override
	public void insertPackContentsForCreatePackingNote(RecallPNLCBean line) throws ServerArchipelException {
		update("insert into PACKINGNOTELINECONTENT (PACKINGNOTELINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?, ?)", line.getPackingNoteLineID(), line.getProductID(), line.getSizeDefinitionID(), line.getFinishingMethodID(),
				line.getQuantity(), getSysUserID(), now());
	}

	// ---------------------------------------------------------------- searches, lists

	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return select(sc, null);
	}

	@Override
	public ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		return select(sc, "PN.DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
				+ " and DEP.CUSTOMER_ID = " + customerID + ")");
	}

	@Override
	public Collection getAllPackingDeliveryNotes(SelectionCriteria sc, boolean flag) throws ServerArchipelException {
		return select(sc, null);
	}

	@Override
	public ArrayList getAllPackingNotesForSearchField(Object value, SelectionCriteria sc, ArrayList<String> possibleStatuses,
			ArrayList<Integer> possibleOrigins) throws ServerArchipelException {
		// the notes of the criteria with one of the status codes and one of the origins; an empty list takes any; each with
		// what the search field's grid shows: its status, customer, department and distribution point
		ArrayList<PackingNote> result = new ArrayList<PackingNote>();
		for (PackingNote pn : select(sc, null)) {
			Object[] row = SqlHelper.row("select S.CODE, S.FACTORYDESCRIPTION, (select SD.DESCRIPTION from STATUS_DESC SD where SD.STATUS_ID = S.STATUS_ID"
					+ " and SD.LANGUAGE_ID = ?), C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER"
					+ " from PACKINGNOTE PN left join STATUS S on S.STATUS_ID = PN.STATUS_ID left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
					+ " left join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID left join CUSTOMER C on C.CUSTOMER_ID = DEP.CUSTOMER_ID"
					+ " where PN.PACKINGNOTE_ID = ?", getSession().getCurrentLanguage().getID(), pn.getID());
			Object code = row[0];
			if ((possibleStatuses == null || possibleStatuses.isEmpty() || possibleStatuses.contains(code))
					&& (possibleOrigins == null || possibleOrigins.isEmpty() || possibleOrigins.contains(pn.getOrigin()))) {
				if (pn.getStatus() != null) {
					pn.getStatus().setCode((String) code);
					pn.getStatus().setFactoryDescription((String) row[1]);
					pn.getStatus().setDescription((String) row[2]);
				}
				if (row[3] != null) {
					pn.setCustomer(new Customer(((Number) row[3]).longValue(), ((Number) row[4]).longValue()));
					pn.getCustomer().setName((String) row[5]);
				}
				if (row[6] != null) {
					pn.setDepartment(new Department(((Number) row[6]).longValue()));
					pn.getDepartment().setNumber(row[7] == null ? 0 : ((Number) row[7]).longValue());
				}
				if (pn.getDistributionPoint() != null && row[8] != null)
					pn.getDistributionPoint().setDistributionPointNumber(((Number) row[8]).longValue());
				result.add(pn);
			}
		}
		return result;
	}

	/** the search field's notes as getAllPackingNotesForSearchField finds them (filterForHistoryConsult: delivered from the date on) */
	@Override
	public ArrayList getDynamicCollectionForSearchField(CallbackObject pl, SelectionCriteria sc, ArrayList possibleStatusCodes,
			ArrayList<Integer> possibleOrigins) throws ServerArchipelException {
		return getAllPackingNotesForSearchField(null, sc, possibleStatusCodes, possibleOrigins);
	}

	/**
	 * the notes of the criteria (of a sales order by WORKORDER_ID); testinvoice, finalinvoice and invoiceNumberForPackingNote keep
	 * those with a line on a test invoice (a number below 0), on a final invoice, or on the final invoice with the number
	 */
	@Override
	public Collection getCollectionForSalesOrders(SelectionCriteria sc) throws ServerArchipelException {
		String onInvoice = "exists (select 1 from PACKINGNOTELINE L, INVOICEHEADER IH where L.PACKINGNOTE_ID = PN.PACKINGNOTE_ID"
				+ " and IH.INVOICEHEADER_ID = L.INVOICEHEADER_ID and IH.INVOICENUMBER ";
		String extra = null;
		if (sc.getAndRemoveCondition("testinvoice") != null)
			extra = onInvoice + "< 0)";
		if (sc.getAndRemoveCondition("finalinvoice") != null)
			extra = onInvoice + "> 0)";
		SelectionCriteria.ConditionObject number = sc.getAndRemoveCondition("invoiceNumberForPackingNote");
		if (number != null)
			extra = onInvoice + "= " + ((Number) number.value).longValue() + ")";
		return select(sc, extra);
	}

	/** the pre packing notes of the criteria (status code 60 and the business unit, route control and dates that the form gives) */
	@Override
	public Collection getPrePackingNotesForLinenSmoothener(SelectionCriteria sc) throws ServerArchipelException {
		return select(sc, null);
	}

	/**
	 * the notes of the IDs (with passNumbers of the note numbers) for the ASCII print file, in note number order: each with its
	 * distribution point, department and customer, its employee, route and route control with the driver loaded
	 */
	@Override
	public ArrayList getDeliveryNotesForAsciiPrinting(ArrayList packingNoteIDs, boolean passNumbers) throws ServerArchipelException {
		ArrayList<PackingNote> notes = query("where PN." + (passNumbers ? "NOTENUMBER" : "PACKINGNOTE_ID") + " in (" + idList(packingNoteIDs) + ")"
				+ " order by PN.NOTENUMBER");
		IPDEmployee pdEmployee = Main.getBean(IPDEmployee.class);
		for (PackingNote pn : notes) {
			Main.getBean(IPDDistributionPoint.class).load(pn.getDistributionPoint());
			Department department = pn.getDistributionPoint().getDepartment();
			Main.getBean(IPDDepartment.class).loadInfo(department);
			Main.getBean(IPDCustomer.class).loadInfo(department.getCustomer());
			pn.setCustomer(department.getCustomer());
			if (pn.getEmployee() != null)
				pdEmployee.loadInfo(pn.getEmployee());
			if (pn.getRoute() != null)
				Main.getBean(IPDRoute.class).loadInfo(pn.getRoute());
			if (pn.getRouteControl() != null) {
				Main.getBean(IPDRouteControl.class).loadInfo(pn.getRouteControl());
				if (pn.getRouteControl().getDriver() != null)
					pdEmployee.loadInfo(pn.getRouteControl().getDriver());
			}
		}
		return notes;
	}

	/**
	 * the processed notes (delivery notes) or the packing notes (PN 10, with alsoReprintInProgress also PN 20) of the selection,
	 * each with its customer loaded (its delivery note layout is printed)
	 */
	@Override
	public ArrayList getNotesForReprint(boolean deliveryNotes, int selectionOn, Date fromDate, Date toDate, String minDepotCode, String maxDepotCode,
			long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
			long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode,
			boolean alsoReprintInProgress, boolean mentionReprint, long businessUnitID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		String where = selection(values, selectionOn, fromDate, toDate, minDepotCode, maxDepotCode, minRouteNo, maxRouteNo, minCustomerNo, maxCustomerNo,
				minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minNoteNo, maxNoteNo, minPackDepCode, maxPackDepCode,
				businessUnitID) + " and PN.STATUS_ID in (" + (deliveryNotes ? pnStatus("30") : pnStatus("10") + (alsoReprintInProgress ? "," + pnStatus("20") : ""))
				+ ")";
		ArrayList<PackingNote> notes = query(where + " order by PN.DELIVERYDATE, PN.NOTENUMBER", values.toArray());
		IPDCustomer pdCustomer = Main.getBean(IPDCustomer.class);
		for (PackingNote pn : notes) {
			Customer customer = new Customer(queryLong("select DEP.CUSTOMER_ID from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID"
					+ " and DP.DISTRIBUTIONPOINT_ID = ?", -1, pn.getDistributionPoint().getID()));
			pdCustomer.loadInfo(customer);
			pn.setCustomer(customer);
		}
		return notes;
	}

	/**
	 * the where clause (its values added to the list) of the notes of the business unit (above 0) for the print and cancel forms:
	 * selection 1 the delivery dates (from the first to the last, or on the first), 2 also the depot code and route number ranges,
	 * 3 also the customer, department and distribution point number ranges, 4 the note number range; always the range of the
	 * plant department codes (empty bounds take any, as does a route, customer or distribution point bound of -1)
	 */
	private static String selection(List<Object> values, int selectionOn, Date fromDate, Date toDate, String minDepotCode, String maxDepotCode,
			long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
			long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode,
			long businessUnitID) {
		StringBuilder where = new StringBuilder("left join PLANTDEPARTMENT PD on PD.PLANTDEPARTMENT_ID = PN.PLANTDEPARTMENT_ID"
				+ " left join ROUTE R on R.ROUTE_ID = PN.ROUTE_ID left join DEPOT DE on DE.DEPOT_ID = R.DEPOT_ID"
				+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " join CUSTOMER C on C.CUSTOMER_ID = DEP.CUSTOMER_ID where 1 = 1");
		if (businessUnitID > 0)
			where.append(" and PN.PROCESSBUSINESSUNIT_ID = ").append(businessUnitID);
		if (selectionOn == 4) {
			where.append(" and PN.NOTENUMBER between ? and ?");
			values.addAll(Arrays.asList(minNoteNo, maxNoteNo));
		} else if (fromDate != null) {
			where.append(" and PN.DELIVERYDATE between ? and ?");
			values.addAll(Arrays.asList(fromDate, toDate == null ? fromDate : toDate));
		}
		if (selectionOn == 2) {
			where.append(" and coalesce(DE.CODE, ' ') between coalesce(?, ' ') and coalesce(?, 'ZZZZZZZZZZ') and R.ROUTENUMBER between ? and ?");
			values.addAll(Arrays.asList(minDepotCode, maxDepotCode, minRouteNo, upTo(maxRouteNo)));
		} else if (selectionOn == 3) {
			where.append(" and C.CUSTOMERNUMBER between ? and ? and DEP.DEPARTMENTNUMBER between ? and ? and DP.DISTRIBUTIONPOINTNUMBER between ? and ?");
			values.addAll(Arrays.asList(minCustomerNo, upTo(maxCustomerNo), minDepartmentCode, maxDepartmentCode, minDistributionPointNo,
					upTo(maxDistributionPointNo)));
		}
		where.append(" and (coalesce(length(cast(? as varchar(255))), 0) = 0 or PD.CODE >= ?) and (coalesce(length(cast(? as varchar(255))), 0) = 0 or PD.CODE <= ?)");
		values.addAll(Arrays.asList(minPackDepCode, minPackDepCode, maxPackDepCode, maxPackDepCode));
		return where.toString();
	}

	/** @return the upper bound, any number for -1 (none chosen) */
	private static long upTo(long maxNo) {
		return maxNo == -1 ? Long.MAX_VALUE : maxNo;
	}

	/**
	 * the notes of the selection to cancel: standard packing notes (PN 10), clean return notes (PN 10 of a plant department whose
	 * standard delivery at the distribution point returns clean) and delivery notes in progress (PN 20), as chosen
	 */
	@Override
	public ArrayList<DTOPackingNote> getPackingNotesForCancel(int selectionOn, Date fromDate, Date toDate, String minDepotCode, String maxDepotCode,
			long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
			long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode,
			boolean bStandardPN, boolean bCleanReturnNotes, boolean bDeliveryNotesInPrg, long businessUnitID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		String cleanReturn = "exists (select 1 from STANDARDDELIVERY SD where SD.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
				+ " and SD.PLANTDEPARTMENT_ID = PN.PLANTDEPARTMENT_ID and SD.CLEANRETURN = 'Y')";
		String kinds = (bStandardPN ? " or (PN.STATUS_ID = " + pnStatus("10") + " and not " + cleanReturn + ")" : "")
				+ (bCleanReturnNotes ? " or (PN.STATUS_ID = " + pnStatus("10") + " and " + cleanReturn + ")" : "")
				+ (bDeliveryNotesInPrg ? " or PN.STATUS_ID = " + pnStatus("20") : "");
		ArrayList<DTOPackingNote> result = new ArrayList<DTOPackingNote>();
		if (kinds.isEmpty())
			return result;
		String where = selection(values, selectionOn, fromDate, toDate, minDepotCode, maxDepotCode, minRouteNo, maxRouteNo, minCustomerNo, maxCustomerNo,
				minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minNoteNo, maxNoteNo, minPackDepCode, maxPackDepCode,
				businessUnitID) + " and (" + kinds.substring(4) + ")";
		for (PackingNote pn : query(where + " order by PN.DELIVERYDATE, PN.NOTENUMBER", values.toArray()))
			result.add(new DTOPackingNote(pn.getID()));
		return result;
	}

	/** whether notes of the origin (6 bulk, 7 bin) with one of the chosen statuses were delivered up to the date */
	@Override
	public boolean existsNotesBeforeCleanUp(int number, boolean selected, boolean selected2, boolean selected3, Date date) throws ServerArchipelException {
		return exists("select 1 from PACKINGNOTE PN where PN.ORIGIN = ? and PN.DELIVERYDATE <= ? and " + cleanUpStatuses(selected, selected2, selected3), number,
				date);
	}

	/** the condition that the note is processed (PN 30), in progress (packing note or in progress, PN 10 and 20) or cancelled (PN 40), as chosen */
	private static String cleanUpStatuses(boolean processed, boolean inProgress, boolean cancelled) {
		String statuses = (processed ? "," + pnStatus("30") : "") + (inProgress ? "," + pnStatus("10") + "," + pnStatus("20") : "")
				+ (cancelled ? "," + pnStatus("40") : "");
		return statuses.isEmpty() ? "1 = 0" : "PN.STATUS_ID in (" + statuses.substring(1) + ")";
	}

	/** the notes with one of the chosen statuses delivered up to the date; bulk (origin 6) and bin notes (origin 7) only when asked */
	@Override
	public ArrayList<PackingNote> getPackingNotesForCleanUp(boolean processed, boolean inProgress, boolean cancelled, Date date, boolean deleteBulk,
			boolean deleteBin) throws ServerArchipelException {
		return query("where PN.DELIVERYDATE <= ? and " + cleanUpStatuses(processed, inProgress, cancelled) + (deleteBulk ? "" : " and PN.ORIGIN <> 6")
				+ (deleteBin ? "" : " and PN.ORIGIN <> 7") + " order by PN.DELIVERYDATE, PN.NOTENUMBER", date);
	}

	/** whether a note was processed with the delivery note remark */
	@Override
	public boolean existsPackingNoteLinkedToDeliveryNoteRemark(long deliveryNoteRemarkID) throws ServerArchipelException {
		return exists("select 1 from PACKINGNOTE where DELIVERYNOTEREMARK_ID = ?", deliveryNoteRemarkID);
	}
}
