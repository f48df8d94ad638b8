package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.DeliveryNoteProcessing;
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
import obvatia.bl.webservice.LinenAssist.PackingNoteStruct;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.delivery.DTOPackingNote;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the packing notes and delivery notes (PACKINGNOTE). INVOICESTATUS is 0 while a note is not
 * invoiced and 1 once an invoice took it; the lines of an invoiced note carry their INVOICEHEADER_ID.
 */
@Repository
public class PDPackingNote extends PersistenceDelegate<PackingNote> implements IPDPackingNote {

	private static final String COLUMNS = "PACKINGNOTE_ID,NOTENUMBER,STATUS_ID,DELIVERYDATE,DISTRIBUTIONPOINT_ID,PROCESSBUSINESSUNIT_ID,ORIGIN,"
			+ "DELIVERYPOINT_ID,BULKPACKINGNOTE_ID,PLANTDEPARTMENT_ID,INTERNALPROCESSINGBU_ID,STOP_ID,PARKEDBYEMPLOYEE_ID,INVOICEBUSINESSUNIT_ID,"
			+ "ROUTECONTROL_ID,STOPNUMBER,FREEOFCHARGEREASON_ID,YEAR,WEEK,REMARK,SALESNOTE_ID,STRAIGHTEVENRETURN,ROUTE_ID,ORIGINALDELIVERYDATE,"
			+ "PRODUCTIONDATE,DAYNUMBER,NUMBEROFCOLLI,SYSTEMUSER_ID,TIMESTAMP";

	private static final String PN_FIELDS = "PN." + COLUMNS.replace(",", ",PN.");

	private static final String SELECT = "select " + PN_FIELDS + " from PACKINGNOTE PN ";

	/** the condition that the note is of the customer (through its distribution point's department), the customer's ID as parameter */
	private static final String OF_CUSTOMER = "PN.DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
			+ " where DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.CUSTOMER_ID = ?)";

	private static final String[][] PROPERTY_COLUMNS = { { "id", "PN.PACKINGNOTE_ID" }, { "noteNumber", "PN.NOTENUMBER" }, { "status", "PN.STATUS_ID" },
			{ "deliveryDate", "PN.DELIVERYDATE" }, { "distributionPoint", "PN.DISTRIBUTIONPOINT_ID" }, { "processBU", "PN.PROCESSBUSINESSUNIT_ID" },
			{ "origin", "PN.ORIGIN" }, { "deliveryPoint", "PN.DELIVERYPOINT_ID" }, { "plantDepartment", "PN.PLANTDEPARTMENT_ID" },
			{ "stop", "PN.STOP_ID" }, { "routeControl", "PN.ROUTECONTROL_ID" }, { "route", "PN.ROUTE_ID" }, { "invoiceStatus", "PN.INVOICESTATUS" },
			{ "productionDate", "PN.PRODUCTIONDATE" }, { "bulkPackingNoteID", "PN.BULKPACKINGNOTE_ID" } };

	/** the bag tags that a run of the bag tag generation made, per customer; kept for the run's report */
	private Hashtable<Long, ArrayList<BagTag>> btCreatedPerCust = new Hashtable<Long, ArrayList<BagTag>>();

	public PDPackingNote() {
		TABLENAME = "PACKINGNOTE";
		TABLENAME_ID = "PACKINGNOTE_ID";
		TABLE_FIELDS = PN_FIELDS;
		// the columns that only the create takes from the object; later their own updates keep them
		CREATE = "insert into PACKINGNOTE (" + COLUMNS + ",INVOICESTATUS,CORRECTIONFORNOTE_ID,EMAILSTATUS,CORRECTCONSIGNMENTNOTE,CREATIONSYSTEMUSER_ID,"
				+ "CREATIONTIMESTAMP) values (" + getParams(35) + ")";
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
		stmt.executeUpdate();
		return id;
	}

	/** a new note is stored with those of its lines that are not stored yet */
	@Override
	protected void actionsAfterCreatePO(PackingNote pn) throws ServerArchipelException {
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
			// the forms decide on the status's code (in progress, printed, cancelled)
			if (obj.getStatus() != null)
				obj.getStatus().setCode((String) queryValue("select CODE from STATUS where STATUS_ID = ?", obj.getStatus().getID()));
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
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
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
		return property;
	}

	@Override
	public ArrayList<PackingNote> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(sc, null);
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
			String where = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + "where 1 = 1" + (where == null ? "" : " and " + where)
					+ (extraWhere == null ? "" : " and " + extraWhere) + " order by PN.DELIVERYDATE, PN.NOTENUMBER");
			if (where != null)
				doBindVariables(stmt, sc);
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

	private static UnsupportedOperationException notWritten() {
		return new UnsupportedOperationException("not written yet");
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
	public PackingNote getNextNoteNumber(long currentNoteID, long id) throws ServerArchipelException {
		return queryOne("where PN.NOTENUMBER > (select NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = ?) and PN.PROCESSBUSINESSUNIT_ID = ?"
				+ " order by PN.NOTENUMBER", currentNoteID, id);
	}

	@Override
	public PackingNote getLastPackingNote(long distributionPointID) throws ServerArchipelException {
		return queryOne("where PN.DISTRIBUTIONPOINT_ID = ? order by PN.DELIVERYDATE desc, PN.NOTENUMBER desc", distributionPointID);
	}

	@Override
	public PackingNote loadInfoForErrorMessage(long packingNoteID) throws ServerArchipelException {
		return queryOne("where PN.PACKINGNOTE_ID = ?", packingNoteID);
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

	/** locks the note's row and loads it; @return 1, or 0 when the note is gone */
	@Override
	public int loadWithLock(PackingNote pn) throws ServerArchipelException {
		if (!exists("select PACKINGNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ? for update", pn.getID()))
			return 0;
		load(pn);
		return 1;
	}

	@Override
	public Date getDeliveryDate(long packingNoteID) throws ServerArchipelException {
		Object v = queryValue("select DELIVERYDATE from PACKINGNOTE where PACKINGNOTE_ID = ?", packingNoteID);
		return v == null ? null : new Date(((java.util.Date) v).getTime());
	}

	@Override
	public boolean isPrePackingNote(long pn) throws ServerArchipelException {
		throw notWritten();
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

	@Override
	public int getServiceDaysForPackingNoteProdDate(long packNoteID) throws ServerArchipelException {
		throw notWritten();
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

	@Override
	public void insertPackingNoteTax(PackingNoteTax pnt) throws ServerArchipelException {
		throw notWritten();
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

	@Override
	public boolean isTransportCostCalculated(long workOrderID) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public boolean hasDeliveryScansForPackingNote(long packingNoteNumber) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public PackingNoteStruct getNoteNumber_PDAInfo(long lastNoteNumber, long businessUnitID) throws ServerArchipelException {
		throw notWritten();
	}

	// ---------------------------------------------------------------- status

	@Override
	public void updatePackingNoteStatus(long packingNoteID, long statusID) throws ServerArchipelException {
		update("update PACKINGNOTE set STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?", statusID, getSysUserID(), now(),
				packingNoteID);
	}

	@Override
	public void updateStatusEmptyPackingNotes(ArrayList<Long> pnEmptyIDs) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public void updateStatusCustomerPackingNote(long pnID) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public void updateDeliveredQtyCustomerPackingNote(long pnID) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public void queueDeliveryNoteEmail(long pnID) throws ServerArchipelException {
		update("update PACKINGNOTE set EMAILSTATUS = 1 where PACKINGNOTE_ID = ?", pnID);
	}

	@Override
	public ArrayList<SendReportsByEmail.POEmailEntity> getPackingNotesToBeSendByEmail(long plantID) throws ServerArchipelException {
		throw notWritten();
	}

	/** marks the note with the number on the stop as signed */
	@Override
	public void updatePackingNoteSignature(long arg0, long arg1) throws ServerArchipelException {
		update("update PACKINGNOTE set SIGNED = 'Y' where STOP_ID = ? and NOTENUMBER = ?", arg0, arg1);
	}

	/** marks the notes of the stop as signed */
	@Override
	public void updatePackingNoteSignature(long arg0) throws ServerArchipelException {
		update("update PACKINGNOTE set SIGNED = 'Y' where STOP_ID = ?", arg0);
	}

	@Override
	public void updatePackingNoteSignatureForDelNotes(long arg0, String arg1) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public void setPackingNotesForRouteToSigned(long rcID, boolean signed) throws ServerArchipelException {
		update("update PACKINGNOTE set SIGNED = ? where ROUTECONTROL_ID = ?", signed ? "Y" : "N", rcID);
	}

	@Override
	public void blockOutscanForAllLinkedToCustomerPackingNote(long arg0) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public void blockOutscanForCustomerPackingNote(long arg0) throws ServerArchipelException {
		throw notWritten();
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
		throw notWritten();
	}

	@Override
	public PackingNote getBulkPackingNoteForChild(long childPackingNoteNumber) throws ServerArchipelException {
		return queryOne("where PN.PACKINGNOTE_ID = (select BULKPACKINGNOTE_ID from PACKINGNOTE where NOTENUMBER = ?)", childPackingNoteNumber);
	}

	@Override
	public ArrayList<PackingNote> getAllLinkedNotes(long pnID) throws ServerArchipelException {
		return query("where PN.BULKPACKINGNOTE_ID = ? order by PN.NOTENUMBER", pnID);
	}

	@Override
	public long getPNLinkedToCustomerPackingNote(long number) throws ServerArchipelException {
		throw notWritten();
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

	@Override
	public List<PackingNote> getNotesForConsignment(long customerID, Date deliveryDate, long minDepartmentNr, long maxDepartmentNr, String minDelPoint,
			String maxDelPoint, int consignmentNoteLevel, boolean onDeliveryDateOnly, long id, long id2, String pnReference) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public List<String> getPNReferenceListForCustomerAndDate(long customerID, Date dnDeliveryDate) throws ServerArchipelException {
		return queryStrings("select distinct cast(PN.NOTENUMBER as varchar(20)) from PACKINGNOTE PN where "
				+ OF_CUSTOMER + " and PN.DELIVERYDATE = ?", customerID, dnDeliveryDate);
	}

	@Override
	public List<String> getCNReferenceListForCustomerAndDate(long customerID, Date dnDeliveryDate) throws ServerArchipelException {
		throw notWritten();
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
	public long getPackingNoteInProgress(long distributionPointID, long delPointID, long id, Date deliveryDate, int number, long internalBusinessUnitId,
			boolean startedFromScansAndCounts) throws ServerArchipelException {
		return queryLong("select PN.PACKINGNOTE_ID from PACKINGNOTE PN where PN.DISTRIBUTIONPOINT_ID = ? and PN.STATUS_ID = ? and PN.DELIVERYDATE = ?"
				+ " and PN.ORIGIN = ?" + deliveryPointFilter(delPointID)
				+ (internalBusinessUnitId > 0 ? " and PN.INTERNALPROCESSINGBU_ID = " + internalBusinessUnitId : "") + " order by PN.NOTENUMBER", -1,
				distributionPointID, id, deliveryDate, number);
	}

	@Override
	public long getPackingNoteInProgress(long dipID, long delPointID, long id, Date deliveryDate, long plantDepartmentID, long internalBusinessUnitId)
			throws ServerArchipelException {
		return queryLong("select PN.PACKINGNOTE_ID from PACKINGNOTE PN where PN.DISTRIBUTIONPOINT_ID = ? and PN.STATUS_ID = ? and PN.DELIVERYDATE = ?"
				+ deliveryPointFilter(delPointID) + (plantDepartmentID > 0 ? " and PN.PLANTDEPARTMENT_ID = " + plantDepartmentID : "")
				+ (internalBusinessUnitId > 0 ? " and PN.INTERNALPROCESSINGBU_ID = " + internalBusinessUnitId : "") + " order by PN.NOTENUMBER", -1, dipID,
				id, deliveryDate);
	}

	@Override
	public ArrayList<PackingNote> getNotesInProgressAfterDate(long distributionPointID, Date startDate, long sourceProductID, long sourceSizeDefinitionID,
			long sourceFmID) throws ServerArchipelException {
		throw notWritten();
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
	public PackingNote getPackingNoteFound(long id, Date deliveryDate, int number, long pdID, boolean pnStr) throws ServerArchipelException {
		return queryOne("where PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE = ? and PN.ORIGIN = ?" + (pdID > 0 ? " and PN.PLANTDEPARTMENT_ID = " + pdID : "")
				+ " order by PN.NOTENUMBER", id, deliveryDate, number);
	}

	@Override
	public PackingNote getPackingNote(long id, Date deliveryDate, int number, long id2, long id3) throws ServerArchipelException {
		return queryOne("where PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE = ? and PN.ORIGIN = ?" + (id2 > 0 ? " and PN.PLANTDEPARTMENT_ID = " + id2 : "")
				+ (id3 > 0 ? " and PN.BULKPACKINGNOTE_ID = " + id3 : "") + " order by PN.NOTENUMBER", id, deliveryDate, number);
	}

	@Override
	public boolean isStandardDeliveryProcessedOnPackingNote(long id, Date deliveryDate, int number, long pdID, long id2) throws ServerArchipelException {
		throw notWritten();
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

	@Override
	public ArrayList<PackingNote> getDeliveryNotesInProgressForCompletenessCheckScans(Date date, ArrayList routecontrols, ArrayList customers,
			ArrayList departments, ArrayList distributionPoints, long processingBusinessUnitId, long internalBusinessUnitId,
			PlantDepartment processingPlantDepartment, HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed)
			throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public long getNumberOfExtraBags(long processBUId, int noRegularBags) throws ServerArchipelException {
		throw notWritten();
	}

	// ---------------------------------------------------------------- route controls and stops

	@Override
	public void updateDeliveryDateAndRouteInfo(long packingNoteID, Date date, long id, long id2, long id3, long id4) throws ServerArchipelException {
		update("update PACKINGNOTE set DELIVERYDATE = ?, ROUTECONTROL_ID = ?, STOP_ID = ?, ROUTE_ID = ?, STOPNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PACKINGNOTE_ID = ?", date, id > 0 ? Long.valueOf(id) : null, id2 > 0 ? Long.valueOf(id2) : null, id3 > 0 ? Long.valueOf(id3) : null,
				id4, getSysUserID(), now(), packingNoteID);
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

	@Override
	public ArrayList<PackingNote> getPackingNotesForRouteControls(ArrayList routes, String minPackingDep, String maxPackingDep, boolean flag)
			throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public ArrayList getNotAssignedDelNotes(RouteControl routeControl) throws ServerArchipelException {
		return query("where PN.ROUTECONTROL_ID = ? and PN.STOP_ID is null order by PN.NOTENUMBER", routeControl.getID());
	}

	@Override
	public ArrayList<PackingNote> getPackingNotesForStop(Stop arg0) throws ServerArchipelException {
		return query("where PN.STOP_ID = ? order by PN.NOTENUMBER", arg0.getID());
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
		throw notWritten();
	}

	@Override
	public void processDeliveryNotesOnCompleteSettlement(long routeControlID, Date originalDrivingDate, DeliveryNoteProcessing deliveryNoteProcessing)
			throws ServerArchipelException {
		throw notWritten();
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
		return query(where + " order by PN.DELIVERYDATE, PN.NOTENUMBER", params.toArray());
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

	@Override
	public ArrayList getOutstandingNotes(long arg0, long arg1) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public ArrayList getOutstandingNotInvoicedNotes(long arg0, long arg1) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public ArrayList getNotesInfo(long customerID, ArrayList<Status> statuses, long id, Date startDate, Date endDate, boolean directEU)
			throws ServerArchipelException {
		return query("where " + OF_CUSTOMER + " and PN.STATUS_ID in ("
				+ idList(statuses) + ") and PN.DELIVERYDATE >= ? and PN.DELIVERYDATE <= ?" + (id > 0 ? " and PN.INVOICEBUSINESSUNIT_ID = " + id : "")
				+ " order by PN.DELIVERYDATE, PN.NOTENUMBER", customerID, startDate, endDate);
	}

	@Override
	public boolean existsNotInvoicedDeliveryNote(long customerID, long weighingCategoryID, Date date, int invoiceMethod) throws ServerArchipelException {
		throw notWritten();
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

	@Override
	public void insertPNLForInvoiceHeader(ArrayList processedDeliveryNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public void updatePackingNoteContainerToInvoiced(ArrayList processedDeliveryNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw notWritten();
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

	@Override
	public ArrayList getPackingNotesForTransportCost(ArrayList<Long> workOrdersID, Date startDate, Date endDate) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public void updateOutOfCirculationHistoryForPackingNote(PackingNote pn, int scansOnDeliveryNote) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public void updateSortBatchesForPN(long pnID) throws ServerArchipelException {
		throw notWritten();
	}

	// ---------------------------------------------------------------- pack contents

	@Override
	public ArrayList<RecallPNLCBean> getPackContentsForCreatePackingNote(PackingNoteLine pnl) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public int updatePackContentsForCreatePackingNote(RecallPNLCBean line) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public void insertPackContentsForCreatePackingNote(RecallPNLCBean line) throws ServerArchipelException {
		throw notWritten();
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
		// the notes of the criteria with one of the status codes and one of the origins; an empty list takes any
		ArrayList<PackingNote> result = new ArrayList<PackingNote>();
		for (PackingNote pn : select(sc, null)) {
			Object code = pn.getStatus() == null ? null : queryValue("select CODE from STATUS where STATUS_ID = ?", pn.getStatus().getID());
			if ((possibleStatuses == null || possibleStatuses.isEmpty() || possibleStatuses.contains(code))
					&& (possibleOrigins == null || possibleOrigins.isEmpty() || possibleOrigins.contains(pn.getOrigin())))
				result.add(pn);
		}
		return result;
	}

	@Override
	public ArrayList getDynamicCollectionForSearchField(CallbackObject pl, SelectionCriteria sc, ArrayList possibleStatusCodes,
			ArrayList<Integer> possibleOrigins) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public Collection getCollectionForSalesOrders(SelectionCriteria sc) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public Collection getPrePackingNotesForLinenSmoothener(SelectionCriteria sc) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public ArrayList getDeliveryNotesForAsciiPrinting(ArrayList packingNoteIDs, boolean passNumbers) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public ArrayList getNotesForReprint(boolean deliveryNotes, int selectionOn, Date fromDate, Date toDate, String minDepotCode, String maxDepotCode,
			long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
			long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode,
			boolean alsoReprintInProgress, boolean mentionReprint, long businessUnitID) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public ArrayList<DTOPackingNote> getPackingNotesForCancel(int selectionOn, Date fromDate, Date toDate, String minDepotCode, String maxDepotCode,
			long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,
			long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode,
			boolean bStandardPN, boolean bCleanReturnNotes, boolean bDeliveryNotesInPrg, long businessUnitID) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public boolean existsNotesBeforeCleanUp(int number, boolean selected, boolean selected2, boolean selected3, Date date) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public ArrayList<PackingNote> getPackingNotesForCleanUp(boolean processed, boolean inProgress, boolean cancelled, Date date, boolean deleteBulk,
			boolean deleteBin) throws ServerArchipelException {
		throw notWritten();
	}

	@Override
	public boolean existsPackingNoteLinkedToDeliveryNoteRemark(long deliveryNoteRemarkID) throws ServerArchipelException {
		throw notWritten();
	}
}
