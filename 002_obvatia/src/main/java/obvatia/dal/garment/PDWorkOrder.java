package obvatia.dal.garment;

import java.util.Collection;
import obvatia.bl.PersistentObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.VCreatePickList;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dto.DTONumber;
import obvatia.dto.ra.WearerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the work orders (WORKORDER): orders of garments for a wearer employment or a
 * customer, sales notes and mounting orders, with their lines in WORKORDERLINE. The status codes
 * of type "WO": 05 waiting for approval, 10 new, 20 in progress, 25 in progress with priority, 30
 * completed, 40 cancelled.
 */
@Repository
public class PDWorkOrder extends PersistenceDelegate<WorkOrder> implements IPDWorkOrder {

	/** the columns that create and store write, after the ID */
	private static final String WRITE_FIELDS = "WORKORDERNUMBER,CUSTOMER_LINK_ID,STATUS_ID,ROUTESTOP_ID,DISTRIBUTIONPOINT_LINK_ID,REQUESTDATE,PROCESSINGSTOCKROOM_ID,ORIGIN,NEEDEDDATE,WEAREREMPLOYMENT_LINK_ID,REFERENCENUMBER,DELIVERFROM,APPROVALUSER_ID,APPROVALTIMESTAMP,CUSTOMEROWNED,BUSINESSUNIT_ID,COMPLETIONDATE,REMARK,INVOICEBUSINESSUNIT_ID,DIRECTINVOICE,ROUTE_ID,ROUTECONTROL_ID,MOUNTINGORDER_ID,DRIVERSALES,WORKORDERPICKED,DISCOUNTPERCENTAGE,DELIVERYTERM_ID,TRANSPORTCOSTS,BLOCKEDFORINVOICING,ALLOWPARTIALINVOICING,REASONCODE_ID,EXPECTEDCOMPLETEDATE,SUBTYPE,ORDERED,PICKLISTPRINTED,WORKORDERPRINTED,ORDERPRIORITY_ID,SYSTEMUSER_ID,TIMESTAMP";

	private static final int WRITE_COUNT = 39;

	/** all columns read; the last six are set by create or by the processes, not by store */
	private static final String FIELDS = "WORKORDER_ID," + WRITE_FIELDS + ",CREATIONTIMESTAMP,ENTRYDATE,INTERNALPROCESSINGBU_ID,INPROCESSATWORKSTATION_ID,THEORETICALWEIGHT,STOPNUMBER";

	/** the lines with a quantity still to deliver */
	private static final String OPEN_LINE = "NVL(QUANTITYORDERED, 0) > NVL(QUANTITYFILLED, 0) + NVL(QUANTITYCANCELLED, 0)";

	/** the origin of the work orders that replenish a stockroom */
	private static final int ORIGIN_REPLENISHMENT = 12;

	private IPDWorkOrderLine pdWorkOrderLine;

	private IPDDistributionPoint pdDistributionPoint;

	public PDWorkOrder() {
		CREATE = "insert into WORKORDER (WORKORDER_ID," + WRITE_FIELDS + ",CREATIONTIMESTAMP,ENTRYDATE) values (" + getParams(WRITE_COUNT + 3) + ")";
		STORE = "update WORKORDER set " + WRITE_FIELDS.replace(",", " = ?,") + " = ? where WORKORDER_ID = ?";
		REMOVE = "delete from WORKORDER where WORKORDER_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WORKORDER where WORKORDER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDER where WORKORDER_ID = ? for update";
		TABLENAME = "WORKORDER";
		TABLENAME_ID = "WORKORDER_ID";
	}

	/** @return the ID of the status of type WO with the code */
	private long statusID(String code) throws ServerArchipelException {
		return AppServer.getInstance().getStatusID("WO", code, getSession().getLocale());
	}

	@Override
	public long create(PreparedStatement stmt, WorkOrder o, long sysUserID) throws Exception {
		Connection con = Transaction.getConnection();
		long id = getTableNextID(con, "WORKORDER");
		o.setID(id);
		if (o.getWorkOrderNumber() <= 0 && o.getBusinessUnit() != null) {
			String buCode = o.getBusinessUnit().getCode();
			if (buCode == null) {
				buCode = (String) selectOneColumnGeneric(con, "select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = " + o.getBusinessUnit().getID());
			}
			o.setWorkOrderNumber(getSequenceNextVal(con, "SEQ_WORKORDER_" + buCode));
		}
		stmt.setLong(1, id);
		int idx = bindValues(stmt, 2, o, sysUserID);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(idx++, now);
		// the day the order is entered, unless the order brings its own
		stmt.setDate(idx, o.getEntryDate() != null ? o.getEntryDate() : new Date(now.getTime()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrder o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of WRITE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WorkOrder o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getWorkOrderNumber());
		setId(stmt, idx++, o.getCustomer());
		setId(stmt, idx++, o.getStatus());
		setId(stmt, idx++, o.getStop());
		setId(stmt, idx++, o.getDistributionPoint());
		stmt.setDate(idx++, o.getRequestDate());
		setId(stmt, idx++, o.getProcessingStockRoom());
		stmt.setInt(idx++, o.getOrigin());
		stmt.setDate(idx++, o.getNeededDate());
		setId(stmt, idx++, o.getWearerEmployment());
		stmt.setString(idx++, o.getReferenceNumber());
		stmt.setLong(idx++, o.getDeliverFrom());
		setId(stmt, idx++, o.getApprovalUser());
		stmt.setTimestamp(idx++, o.getApprovalTimestamp() == null ? null : new Timestamp(o.getApprovalTimestamp().getTime()));
		stmt.setString(idx++, o.isCustomerOwned() ? "Y" : "N");
		setId(stmt, idx++, o.getBusinessUnit());
		stmt.setTimestamp(idx++, o.getCompletionDate() == null ? null : new Timestamp(o.getCompletionDate().getTime()));
		stmt.setString(idx++, o.getRemark());
		setId(stmt, idx++, o.getInvoiceBusinessUnit());
		stmt.setString(idx++, o.isDirectInvoice() ? "Y" : "N");
		setId(stmt, idx++, o.getRoute());
		setId(stmt, idx++, o.getRouteControl());
		setId(stmt, idx++, o.getMountingOrder());
		stmt.setString(idx++, o.isDriverSales() ? "Y" : "N");
		stmt.setString(idx++, o.isWorkOrderPicked() ? "Y" : "N");
		stmt.setDouble(idx++, o.getDiscountPercentage());
		setId(stmt, idx++, o.getDeliveryTerms());
		stmt.setDouble(idx++, o.getTransportCosts());
		stmt.setString(idx++, o.isBlockedForInvoicing() ? "Y" : "N");
		stmt.setString(idx++, o.isAllowPartialInvoicing() ? "Y" : "N");
		setId(stmt, idx++, o.getReasonCode());
		stmt.setDate(idx++, o.getExpectedCompleteDate());
		stmt.setInt(idx++, o.getSubType());
		stmt.setString(idx++, o.isOrdered() ? "Y" : "N");
		stmt.setString(idx++, o.isPickListPrinted() ? "Y" : "N");
		stmt.setString(idx++, o.isWorkOrderPrinted() ? "Y" : "N");
		setId(stmt, idx++, o.getOrderPriority());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static void setId(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	/** the lines of a new work order are stored with it */
	@Override
	protected void actionsAfterCreatePO(WorkOrder o) throws ServerArchipelException {
		storeLines(o);
	}

	@Override
	protected void actionsAfterStorePO(WorkOrder o) throws ServerArchipelException {
		storeLines(o);
	}

	private void storeLines(WorkOrder o) throws ServerArchipelException {
		ArrayList<WorkOrderLine> lines = o.getAllWorkOrderLines();
		if (lines != null && !lines.isEmpty()) {
			for (WorkOrderLine l : lines) {
				if (l.getWorkOrder() == null) {
					l.setWorkOrder(o);
				}
			}
			pdWorkOrderLine.storeAll(o.getID(), lines);
		}
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		pdWorkOrderLine.removeAll(id);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrder o) throws Exception {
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

	/**
	 * loads the lines of the work order, its customer (its number and name, business unit and options, which the forms
	 * and scans read) and its wearer employment with the wearer, unless they were removed since (their links outlive them),
	 * and its distribution point with the department (which the dismounting form shows)
	 */
	@Override
	public void loadDetails(WorkOrder o) throws ServerArchipelException {
		o.setAllWorkOrderLines(pdWorkOrderLine.loadAll(o.getID()));
		loadUnlessRemoved(o.getCustomer(), "CUSTOMER");
		if (loadUnlessRemoved(o.getWearerEmployment(), "WEAREREMPLOYMENT"))
			loadUnlessRemoved(o.getWearerEmployment().getWearer(), "WEARER");
		pdDistributionPoint.loadDepartmentInfo(o.getDistributionPoint());
		// the forms read the status by its code
		if (o.getStatus() != null)
			genericLoadInfo(o.getStatus());
	}

	/** loads the object unless there is none or its row was removed; @return it was loaded */
	private boolean loadUnlessRemoved(PersistentObject po, String table) throws ServerArchipelException {
		if (po == null || queryLong(0, "select count(*) from " + table + " where " + table + "_ID = ?", po.getID()) == 0)
			return false;
		genericLoadInfo(po);
		return true;
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WorkOrder o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setWorkOrderNumber(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(idx++);
		o.setStatus(rs.wasNull() ? null : new Status(id));
		id = rs.getLong(idx++);
		o.setStop(rs.wasNull() ? null : new Stop(id));
		id = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		o.setRequestDate(rs.getDate(idx++));
		id = rs.getLong(idx++);
		o.setProcessingStockRoom(rs.wasNull() ? null : new StockRoom(id));
		o.setOrigin(rs.getInt(idx++));
		o.setNeededDate(rs.getDate(idx++));
		id = rs.getLong(idx++);
		o.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		o.setReferenceNumber(rs.getString(idx++));
		o.setDeliverFrom(rs.getLong(idx++));
		id = rs.getLong(idx++);
		o.setApprovalUser(rs.wasNull() ? null : new SysUserProfile(id));
		o.setApprovalTimestamp(rs.getTimestamp(idx++));
		o.setCustomerOwned("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		o.setCompletionDate(rs.getTimestamp(idx++));
		o.setRemark(rs.getString(idx++));
		id = rs.getLong(idx++);
		o.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		o.setDirectInvoice("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		o.setRoute(rs.wasNull() ? null : new Route(id));
		id = rs.getLong(idx++);
		o.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		id = rs.getLong(idx++);
		o.setMountingOrder(rs.wasNull() ? null : new WorkOrder(id));
		o.setDriverSales("Y".equals(rs.getString(idx++)));
		o.setWorkOrderPicked("Y".equals(rs.getString(idx++)));
		o.setDiscountPercentage(rs.getDouble(idx++));
		id = rs.getLong(idx++);
		o.setDeliveryTerms(rs.wasNull() ? null : new DeliveryTerm(id));
		o.setTransportCosts(rs.getDouble(idx++));
		o.setBlockedForInvoicing("Y".equals(rs.getString(idx++)));
		o.setAllowPartialInvoicing("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		o.setExpectedCompleteDate(rs.getDate(idx++));
		o.setSubType(rs.getInt(idx++));
		o.setOrdered("Y".equals(rs.getString(idx++)));
		o.setPickListPrinted("Y".equals(rs.getString(idx++)));
		o.setWorkOrderPrinted("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		o.setOrderPriority(rs.wasNull() ? null : new OrderPriority(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		Timestamp created = rs.getTimestamp(idx++);
		Timestamp entered = rs.getTimestamp(idx++);
		o.setEntryDate(entered != null ? entered : created);
		id = rs.getLong(idx++);
		o.setInternalProcessingBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		o.setInProcessAtWorkStation(rs.wasNull() ? null : new Workstation(id));
		o.setTheoreticalWeight(rs.getDouble(idx++));
		o.setStopNumber(rs.getInt(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WorkOrder o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	/** the work orders of the criteria, their options (see takeOptions) taken off, by number */
	@Override
	public ArrayList<WorkOrder> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		sc = sc == null ? new SelectionCriteria() : sc.makeCopy();
		StringBuilder where = new StringBuilder(" where 1 = 1");
		ArrayList<Object> values = new ArrayList<Object>();
		takeOptions(sc, where, values);
		String sqlWhere = getSQLWhere(sc);
		String sql = "select " + FIELDS + GRID_FIELDS + " from WORKORDER" + where + (sqlWhere == null ? "" : " and " + sqlWhere) + " order by WORKORDERNUMBER";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrder> al = new ArrayList<WorkOrder>();
		try {
			stmt = prepare(sql, values.toArray());
			if (sqlWhere != null) {
				doBindVariables(values.size() + 1, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrder o = new WorkOrder();
				readGridFields(rs, o, readDataIntoObject(rs, o, 1));
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** reads the columns of GRID_FIELDS from idx on into the work order's objects */
	private static void readGridFields(ResultSet rs, WorkOrder o, int idx) throws SQLException {
		String status = rs.getString(idx++);
		if (o.getStatus() != null)
			o.getStatus().setCode(status);
		long number = rs.getLong(idx++);
		String name = rs.getString(idx++);
		if (o.getCustomer() != null) {
			o.getCustomer().setNumber(number);
			o.getCustomer().setName(name);
		}
		String code = rs.getString(idx++);
		if (o.getProcessingStockRoom() != null)
			o.getProcessingStockRoom().setCode(code);
		code = rs.getString(idx++);
		if (o.getBusinessUnit() != null)
			o.getBusinessUnit().setCode(code);
		short sequence = rs.getShort(idx++);
		code = rs.getString(idx++);
		String color = rs.getString(idx++);
		if (o.getOrderPriority() != null) {
			o.getOrderPriority().setSequenceNumber(sequence);
			o.getOrderPriority().setPriorityCode(code);
			o.getOrderPriority().setPriorityColor(color);
		}
		long wearerID = rs.getLong(idx++);
		if (!rs.wasNull() && o.getWearerEmployment() != null) {
			WearerEmployment we = new WearerEmployment(o.getWearerEmployment().getID());
			we.setDTOWearer(new DTONumber(wearerID, rs.getLong(idx), rs.getString(idx + 1)));
			we.getDTOWearer().setDateInactive(rs.getDate(idx + 2));
			o.setDTOWearerEmployment(we);
		}
	}

	/**
	 * The work orders of the search fields: those of the criteria whose number is the one typed (number; null: any), whose
	 * status code is one of statusCodes and whose origin one of origins (each when given), with filterForGarments a line of
	 * garments (see takeOptions).
	 */
	@Override
	public ArrayList<WorkOrder> getWorkOrdersForSearchField(Object number, SelectionCriteria sc, ArrayList statusCodes, ArrayList origins, int filterForGarments)
			throws ServerArchipelException {
		sc = sc == null ? new SelectionCriteria() : sc.makeCopy();
		if (number instanceof Number || number instanceof String && !((String) number).trim().isEmpty()) {
			Long woNumber;
			try {
				woNumber = Long.valueOf(number.toString().trim());
			} catch (NumberFormatException e) {
				// text that is no work order number matches no work order
				return new ArrayList<WorkOrder>();
			}
			sc.addCondition("workOrderNumber", 1, woNumber, 9);
		}
		if (statusCodes != null && !statusCodes.isEmpty()) {
			ArrayList<String> codes = new ArrayList<String>();
			for (Object code : statusCodes) {
				codes.add(code instanceof Number ? String.format("%02d", ((Number) code).intValue()) : code.toString());
			}
			sc.addCondition("code", 17, codes, 9);
		}
		if (origins != null && !origins.isEmpty()) {
			sc.addCondition("origin", 17, origins, 9);
		}
		if (filterForGarments > 0) {
			sc.addCondition("filterForGarments", 1, Integer.valueOf(filterForGarments), 9);
		}
		return getCollection(sc);
	}

	/**
	 * The sales and credit notes of Maintain sales notes, as the rows of its grid: the work orders of the criteria (see
	 * takeOptions) with their customer's number and name, their status code, the invoice's number and the business unit
	 * that manages their stock room.
	 */
	@Override
	public ArrayList<DTOWorkOrderSalesNotesTable> getWorkOrdersForMaintainSalesNotes(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DTOWorkOrderSalesNotesTable> rows = new ArrayList<DTOWorkOrderSalesNotesTable>();
		for (WorkOrder wo : getCollection(sc)) {
			Object[] r = SqlHelper.row("select C.CUSTOMERNUMBER, C.NAME, S.CODE, IH.INVOICENUMBER, SR.MANAGEDBYBU_ID from WORKORDER WO"
					+ " left join CUSTOMER C on C.CUSTOMER_ID = WO.CUSTOMER_LINK_ID left join STATUS S on S.STATUS_ID = WO.STATUS_ID"
					+ " left join INVOICEHEADER IH on IH.INVOICEHEADER_ID = WO.INVOICEHEADER_ID"
					+ " left join STOCKROOM SR on SR.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID where WO.WORKORDER_ID = ?", wo.getID());
			DTOWorkOrderSalesNotesTable dto = new DTOWorkOrderSalesNotesTable();
			dto.setID(wo.getID());
			dto.setWorkOrderNumber(wo.getWorkOrderNumber());
			dto.setCustomerID(wo.getCustomer() == null ? 0 : wo.getCustomer().getID());
			dto.setCustomerNumber(r[0] == null ? 0 : ((Number) r[0]).longValue());
			dto.setCustomerName((String) r[1]);
			dto.setStatusCode((String) r[2]);
			dto.setInvoiceHeaderNumber(r[3] == null ? 0 : ((Number) r[3]).intValue());
			dto.setProcessingStockRoomManagedByBUID(r[4] == null ? 0 : ((Number) r[4]).longValue());
			dto.setBusinessUnitID(wo.getBusinessUnit() == null ? 0 : wo.getBusinessUnit().getID());
			dto.setInvoiceBusinessUnitID(wo.getInvoiceBusinessUnit() == null ? 0 : wo.getInvoiceBusinessUnit().getID());
			dto.setOrigin(wo.getOrigin());
			dto.setDeliverFrom((int) wo.getDeliverFrom());
			dto.setDirectInvoice(wo.isDirectInvoice());
			dto.setDriverSales(wo.isDriverSales());
			dto.setBlocked(wo.isBlockedForInvoicing());
			dto.setWorkOrderPicked(wo.isWorkOrderPicked());
			dto.setSystemUserID(wo.getSystemUserID());
			dto.setTimestamp(wo.getTimestamp());
			// the order's pick lists (as GarmentMgr.getPickListsForWorkOrder finds them): the confirmed ones (PL 30) its history, the others active
			StringBuilder active = new StringBuilder();
			StringBuilder history = new StringBuilder();
			for (Object[] pl : SqlHelper.rows("select distinct PL.PICKLISTNUMBER, S.CODE from PICKLIST PL left join STATUS S on S.STATUS_ID = PL.STATUS_ID,"
					+ " PICKLISTLINE PLL, PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL where PLL.PICKLIST_ID = PL.PICKLIST_ID and PLO.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID"
					+ " and PLO.BASELINETABLE = 'WORKORDERLINE' and PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID and WOL.WORKORDER_ID = ? order by PL.PICKLISTNUMBER",
					wo.getID())) {
				StringBuilder numbers = "30".equals(pl[1]) ? history : active;
				numbers.append(numbers.length() == 0 ? "" : ", ").append(((Number) pl[0]).longValue());
			}
			dto.setActivePickListNumbers(active.length() == 0 ? null : active.toString());
			dto.setHistoryPickListNumbers(history.length() == 0 ? null : history.toString());
			// the order's availability from its lines': the one they all have, else partially available (5), from shared stock (6) where a line takes shared stock (2, 6)
			ArrayList<Long> availability = SqlHelper.longs("select distinct NVL(AVAILABILITY, 0) from WORKORDERLINE where WORKORDER_ID = ?", wo.getID());
			dto.setAvailability(availability.size() == 1 ? availability.get(0).intValue() : availability.isEmpty() ? 0
					: availability.contains(2L) || availability.contains(6L) ? 6 : 5);
			rows.add(dto);
		}
		return rows;
	}

	/** the codes of the statuses (of type WO and MO alike) that the status flags of the forms stand for */
	private static final String[][] STATUS_FLAGS = { { "05", "status_waitingforapproval", "statusWaitingForApproval" }, { "10", "status_new", "statusnew" },
			{ "12", "statusNotAvailable" }, { "15", "status_inprogress", "statusinprogress" }, { "20", "status_inprogress", "statusinprogress" },
			{ "25", "statuswithpriority", "status_inprogress", "statusinprogress" }, { "30", "status_completed", "statuscomplete" },
			{ "40", "status_cancelled", "statuscancelled" } };

	/** the status code of the work order, as a column of WORKORDER */
	private static final String STATUS_CODE = "(select S.CODE from STATUS S where S.STATUS_ID = WORKORDER.STATUS_ID)";

	/**
	 * what the work order grids show of the rows that WORKORDER keeps by ID: the status's code, the customer's number and name,
	 * the codes of the processing stock room and the business unit, the order priority and the wearer
	 */
	private static final String GRID_FIELDS = ", " + STATUS_CODE + " GRIDSTATUSCODE"
			+ ", (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = WORKORDER.CUSTOMER_LINK_ID) GRIDCUSTOMERNUMBER"
			+ ", (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = WORKORDER.CUSTOMER_LINK_ID) GRIDCUSTOMERNAME"
			+ ", (select SR.CODE from STOCKROOM SR where SR.STOCKROOM_ID = WORKORDER.PROCESSINGSTOCKROOM_ID) GRIDSTOCKROOMCODE"
			+ ", (select BU.CODE from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = WORKORDER.BUSINESSUNIT_ID) GRIDBUSINESSUNITCODE"
			+ ", (select OP.SEQUENCENUMBER from ORDERPRIORITY OP where OP.ORDERPRIORITY_ID = WORKORDER.ORDERPRIORITY_ID) GRIDPRIORITYSEQUENCE"
			+ ", (select OP.PRIORITYCODE from ORDERPRIORITY OP where OP.ORDERPRIORITY_ID = WORKORDER.ORDERPRIORITY_ID) GRIDPRIORITYCODE"
			+ ", (select OP.PRIORITYCOLOR from ORDERPRIORITY OP where OP.ORDERPRIORITY_ID = WORKORDER.ORDERPRIORITY_ID) GRIDPRIORITYCOLOR"
			+ ", (select W.WEARER_ID from WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WORKORDER.WEAREREMPLOYMENT_LINK_ID and W.WEARER_ID = WE.WEARER_ID) GRIDWEARERID"
			+ ", (select W.WEARERNUMBER from WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WORKORDER.WEAREREMPLOYMENT_LINK_ID and W.WEARER_ID = WE.WEARER_ID) GRIDWEARERNUMBER"
			+ ", (select W.FULLNAME from WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WORKORDER.WEAREREMPLOYMENT_LINK_ID and W.WEARER_ID = WE.WEARER_ID) GRIDWEARERNAME"
			+ ", (select W.DATEINACTIVE from WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WORKORDER.WEAREREMPLOYMENT_LINK_ID and W.WEARER_ID = WE.WEARER_ID) GRIDWEARERINACTIVE";

	/** takes the conditions of the field off the criteria; @return the value of the last, or null when there is none */
	private static Object taken(SelectionCriteria sc, String field) {
		Object value = null;
		for (SelectionCriteria.ConditionObject co; (co = sc.getAndRemoveCondition(field)) != null;) {
			value = co.value;
		}
		return value;
	}

	private static boolean isSet(Object flag) {
		return Boolean.TRUE.equals(flag) || "Y".equals(flag);
	}

	/**
	 * Takes the options that the forms hand in the criteria (sc, changed) off and writes their selection on WORKORDER into
	 * where, each as " and ...", with its values: the status flags (Y or true: the status is listed; with none set none is;
	 * in progress takes 25, "with priority", unless a flag of its own does; completeddate: the completed ones from that
	 * date), justSalesOrCreditNotes and filterForOnlySalesAndCreditNotes (origins 6 and 7), filterForNotSalesAndCreditNotes,
	 * filterForSalesOnly (6), filterForNotStockDeliveryAndInternalPO and nostockdeliv (not the stock deliveries 8 and 9),
	 * stockdeliv (those), poolselection (the pool's orders, 2), stockReplenishmentSelection (12), allgarmsel (neither),
	 * custsel (the customer's), filterForStockroomManagedByBU (processed in
	 * a stock room of the business unit), filterForBUorStockroomManagedByBU (or created by it), filterForReceivePurchaseOrder
	 * and PONumber (a line on the purchase order of that ID, number), filterForGarments (1: a line of garments, type of
	 * merchandise 2; 2: one ordered on a purchase order), retrieveDataOption (1 processed in a stock room that the current
	 * business unit manages, 2 created by it), plantdeptcode (the customer's packing department) and stockroomsel (the
	 * processing stock room); all_notes and fromsalesnote select nothing.
	 */
	private void takeOptions(SelectionCriteria sc, StringBuilder where, ArrayList<Object> values) throws ServerArchipelException {
		java.util.HashMap<String, Object> flags = new java.util.HashMap<String, Object>();
		for (String[] status : STATUS_FLAGS) {
			for (int i = 1; i < status.length; i++) {
				if (sc.getConditionForField(status[i]) != null) {
					flags.put(status[i], taken(sc, status[i]));
				}
			}
		}
		Object completedFrom = taken(sc, "completeddate");
		if (!flags.isEmpty()) {
			StringBuilder codes = new StringBuilder();
			boolean completed = false;
			for (String[] status : STATUS_FLAGS) {
				boolean listed = false;
				for (int i = 1; i < status.length; i++) {
					listed |= isSet(flags.get(status[i])) && !(i > 1 && status[0].equals("25") && flags.containsKey("statuswithpriority"));
				}
				if (listed && completedFrom != null && status[0].equals("30")) {
					completed = true;
				} else if (listed) {
					codes.append(codes.length() == 0 ? "'" : ", '").append(status[0]).append("'");
				}
			}
			where.append(" and (").append(codes.length() == 0 ? "1 = 0" : STATUS_CODE + " in (" + codes + ")");
			if (completed) {
				where.append(" or ").append(STATUS_CODE).append(" = '30' and COMPLETIONDATE >= ?");
				values.add(completedFrom);
			}
			where.append(")");
		} else if (completedFrom != null) {
			where.append(" and COMPLETIONDATE >= ?");
			values.add(completedFrom);
		}
		taken(sc, "all_notes");
		taken(sc, "fromsalesnote");
		if (isSet(taken(sc, "justSalesOrCreditNotes")) | isSet(taken(sc, "filterForOnlySalesAndCreditNotes"))) {
			where.append(" and ORIGIN in (6, 7)");
		}
		if (isSet(taken(sc, "filterForNotSalesAndCreditNotes"))) {
			where.append(" and NVL(ORIGIN, 0) not in (6, 7)");
		}
		if (isSet(taken(sc, "filterForSalesOnly"))) {
			where.append(" and ORIGIN = 6");
		}
		if (isSet(taken(sc, "filterForNotStockDeliveryAndInternalPO")) | isSet(taken(sc, "nostockdeliv"))) {
			where.append(" and NVL(ORIGIN, 0) not in (8, 9)");
		}
		// the tabs of the work order status control: pool orders, stock deliveries, replenishments and the other garment orders
		if (isSet(taken(sc, "poolselection"))) {
			where.append(" and ORIGIN = 2");
		}
		if (isSet(taken(sc, "stockdeliv"))) {
			where.append(" and ORIGIN in (8, 9)");
		}
		if (isSet(taken(sc, "stockReplenishmentSelection"))) {
			where.append(" and ORIGIN = 12");
		}
		if (isSet(taken(sc, "allgarmsel"))) {
			where.append(" and NVL(ORIGIN, 0) not in (2, 12)");
		}
		Object customer = taken(sc, "custsel");
		if (customer != null) {
			where.append(" and CUSTOMER_LINK_ID = ?");
			values.add(customer);
		}
		String managedBy = "PROCESSINGSTOCKROOM_ID in (select STOCKROOM_ID from STOCKROOM where MANAGEDBYBU_ID = ?)";
		Object bu = taken(sc, "filterForStockroomManagedByBU");
		if (bu != null) {
			where.append(" and ").append(managedBy);
			values.add(bu);
		}
		bu = taken(sc, "filterForBUorStockroomManagedByBU");
		if (bu != null) {
			where.append(" and (BUSINESSUNIT_ID = ? or ").append(managedBy).append(")");
			values.add(bu);
			values.add(bu);
		}
		String onPurchaseOrder = " and WORKORDER_ID in (select WOL.WORKORDER_ID from WORKORDERLINE WOL, PURCHASEORDERLINE POL, PURCHASEORDERHEADER POH"
				+ " where POL.PURCHASEORDERLINE_ID = WOL.PURCHASEORDERLINE_ID and POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID and POH.";
		Object purchaseOrder = taken(sc, "filterForReceivePurchaseOrder");
		if (purchaseOrder != null) {
			where.append(onPurchaseOrder).append("PURCHASEORDERHEADER_ID = ?)");
			values.add(purchaseOrder);
		}
		purchaseOrder = taken(sc, "PONumber");
		if (purchaseOrder != null) {
			where.append(onPurchaseOrder).append("PURCHASEORDERNUMBER = ?)");
			values.add(purchaseOrder);
		}
		Object garments = taken(sc, "filterForGarments");
		if (garments != null && ((Number) garments).intValue() > 0) {
			where.append(" and WORKORDER_ID in (select WOL.WORKORDER_ID from WORKORDERLINE WOL, PRODUCT P where P.PRODUCT_ID = WOL.PRODUCT_LINK_ID")
					.append(" and P.TYPEOFMERCHANDISE = 2").append(((Number) garments).intValue() == 2 ? " and WOL.PURCHASEORDERLINE_ID is not null)" : ")");
		}
		Object option = taken(sc, "retrieveDataOption");
		int retrieveDataOption = option == null ? 0 : ((Number) option).intValue();
		if (retrieveDataOption == 1 || retrieveDataOption == 2) {
			where.append(" and ").append(retrieveDataOption == 1 ? managedBy : "BUSINESSUNIT_ID = ?");
			values.add(getSession().getCurrentBusinessUnit().getID());
		}
		Object department = taken(sc, "plantdeptcode");
		if (department != null) {
			where.append(" and CUSTOMER_LINK_ID in (select CUSTOMER_ID from CUSTOMER where PLANTDEPARTMENT_ID = ?)");
			values.add(department);
		}
		Object stockRoom = taken(sc, "stockroomsel");
		if (stockRoom != null) {
			where.append(" and PROCESSINGSTOCKROOM_ID = ?");
			values.add(stockRoom);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "id":
			return "WORKORDER_ID";
		case "workOrderNumber":
			return "WORKORDERNUMBER";
		case "customer":
		case "customerID":
			return "CUSTOMER_LINK_ID";
		case "status":
			return "STATUS_ID";
		case "wearerEmployment":
			return "WEAREREMPLOYMENT_LINK_ID";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "origin":
			return "ORIGIN";
		case "customerLinkId":
			return "CUSTOMER_LINK_ID";
		case "routecontrol":
			return "ROUTECONTROL_ID";
		case "code":
			return STATUS_CODE;
		case "type":
			return "(select S.STATUSTYPE from STATUS S where S.STATUS_ID = WORKORDER.STATUS_ID)";
		case "entryDate":
			return "TRUNC(CREATIONTIMESTAMP)";
		case "completionDate":
			return "TRUNC(COMPLETIONDATE)";
		case "invoicenumber":
			return "NVL((select IH.INVOICENUMBER from INVOICEHEADER IH where IH.INVOICEHEADER_ID = WORKORDER.INVOICEHEADER_ID), 0)";
		case "notesInvoiceStatus":
			// the sales of the note's lines: none invoiced 0, some 1, all 2
			String sales = "select 1 from GARMENTSALESHISTORY GSH, WORKORDERLINE WOL where WOL.WORKORDER_ID = WORKORDER.WORKORDER_ID"
					+ " and GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID and GSH.INVOICEHEADER_ID is ";
			return "(case when not exists (" + sales + "not null) then 0 when exists (" + sales + "null) then 1 else 2 end)";
		default:
			return property;
		}
	}

	/**
	 * The work orders waiting for approval (status 05), as the approval tabs ask for them, with what their grid shows (see
	 * GRID_FIELDS). These conditions are taken off the criteria, the others are columns: retrieveDataOption (1 processed in a stock room
	 * that the current business unit manages, 2 created by it), plantdeptcode (the customer's packing department), stockroomsel
	 * (the processing stock room), selectDate (2 the creation, 3 the needed, 4 the request date) from selectDateFrom to
	 * selectDateTo. All rows without a row range, else the page.
	 */
	@Override
	public ArrayList<WorkOrder> getWorkOrdersForApproval(SelectionCriteria sc) throws ServerArchipelException {
		sc = sc.makeCopy();
		SelectionCriteria.ConditionObject dateSelect = sc.getAndRemoveCondition("selectDate");
		SelectionCriteria.ConditionObject dateFrom = sc.getAndRemoveCondition("selectDateFrom");
		SelectionCriteria.ConditionObject dateTo = sc.getAndRemoveCondition("selectDateTo");
		ArrayList<Object> values = new ArrayList<Object>();
		StringBuilder fromWhere = new StringBuilder(" from WORKORDER where STATUS_ID = ?");
		values.add(statusID("05"));
		takeOptions(sc, fromWhere, values);
		int select = dateSelect == null ? 1 : ((Number) dateSelect.value).intValue();
		String dateColumn = select == 2 ? "TRUNC(CREATIONTIMESTAMP)" : select == 3 ? "NEEDEDDATE" : select == 4 ? "REQUESTDATE" : null;
		if (dateColumn != null && dateFrom != null && dateFrom.value != null) {
			fromWhere.append(" and ").append(dateColumn).append(" >= ?");
			values.add(dateFrom.value);
		}
		if (dateColumn != null && dateTo != null && dateTo.value != null) {
			fromWhere.append(" and ").append(dateColumn).append(" <= ?");
			values.add(dateTo.value);
		}
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			fromWhere.append(" and ").append(sqlWhere);
		}
		String statement = "select " + FIELDS + GRID_FIELDS + fromWhere + " order by WORKORDERNUMBER";
		boolean paged = sc.getBeginRow() > 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrder> al = new ArrayList<WorkOrder>();
		try {
			stmt = prepare(paged ? persistenceDelegateHelper.prepareDynamicSql(sc, fromWhere.toString(), null, "WORKORDER_ID", this, statement)
					: statement, values.toArray());
			if (sqlWhere != null) {
				doBindVariables(values.size() + 1, stmt, sc);
			}
			if (paged) {
				doBindRowLoadVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrder o = new WorkOrder();
				readGridFields(rs, o, readDataIntoObject(rs, o, 1));
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** FIELDS with each column prefixed by the alias */
	private static String withAlias(String alias) {
		return alias + "." + FIELDS.replace(",", "," + alias + ".");
	}

	/** @return the work orders that the query (selecting FIELDS) gives for the values */
	private ArrayList<WorkOrder> select(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrder> al = new ArrayList<WorkOrder>();
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrder o = new WorkOrder();
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private WorkOrder selectOne(String sql, Object... values) throws ServerArchipelException {
		ArrayList<WorkOrder> al = select(sql, values);
		return al == null || al.isEmpty() ? null : al.get(0);
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	private double queryDouble(double dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			if (rs.next()) {
				double v = rs.getDouble(1);
				return rs.wasNull() ? dflt : v;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dflt;
	}

	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		return (long) queryDouble(dflt, sql, values);
	}

	/** runs an update; @return the number of rows */
	private int execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				stmt.setNull(i + 1, Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	// --- finding work orders

	@Override
	public WorkOrder getWorkOrderByNumber(long workOrderNumber) throws ServerArchipelException {
		return selectOne("select " + FIELDS + " from WORKORDER where WORKORDERNUMBER = ? order by WORKORDER_ID desc", workOrderNumber);
	}

	@Override
	public long findWOByNumberAndBusinessUnit(long woNr, long businessUnitID) throws ServerArchipelException {
		return queryLong(0, "select WORKORDER_ID from WORKORDER where WORKORDERNUMBER = ? and BUSINESSUNIT_ID = ?", woNr, businessUnitID);
	}

	@Override
	public long findWOByNumberForAxapta(long woNumber, String plantCode) throws ServerArchipelException {
		return queryLong(0, "select WO.WORKORDER_ID from WORKORDER WO, BUSINESSUNIT BU, PLANT P where WO.WORKORDERNUMBER = ?"
				+ " and BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID and P.PLANT_ID = BU.PLANT_ID and P.CODE = ?", woNumber, plantCode);
	}

	@Override
	public long getCustomerNumberForWO(long workOrderID) throws ServerArchipelException {
		return queryLong(0, "select C.CUSTOMERNUMBER from WORKORDER WO, CUSTOMER C where WO.WORKORDER_ID = ? and C.CUSTOMER_ID = WO.CUSTOMER_LINK_ID",
				workOrderID);
	}

	/** the work orders of the customer in the business unit that are neither completed nor cancelled */
	@Override
	public ArrayList getOutstandingWorkOrders(long customerID, long businessUnitID) throws ServerArchipelException {
		return select("select " + FIELDS + " from WORKORDER where CUSTOMER_LINK_ID = ? and BUSINESSUNIT_ID = ? and STATUS_ID not in (?, ?)"
				+ " order by WORKORDERNUMBER", customerID, businessUnitID, statusID("30"), statusID("40"));
	}

	@Override
	public ArrayList<WorkOrder> getWorkOrdersForPickOrderPrinting(long plantID) throws ServerArchipelException {
		return select("select " + withAlias("WO") + " from WORKORDER WO, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID and BU.PLANT_ID = ?"
				+ " and WO.STATUS_ID not in (?, ?, ?) and NVL(WO.PICKLISTPRINTED, 'N') <> 'Y' order by WO.WORKORDERNUMBER", plantID, statusID("05"),
				statusID("30"), statusID("40"));
	}

	/** the new work orders of the wearer's employments */
	@Override
	public ArrayList getNewWorkOrdersForWearer(long wearerID) throws ServerArchipelException {
		return select("select " + withAlias("WO") + " from WORKORDER WO, WEAREREMPLOYMENT WE where WE.WEARER_ID = ?"
				+ " and WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID and WO.STATUS_ID = ? order by WO.WORKORDERNUMBER", wearerID, statusID("10"));
	}

	@Override
	public boolean existsInProgressWorkOrdersForWearer(long wearerID) throws ServerArchipelException {
		return queryLong(0, "select count(*) from WORKORDER WO, WEAREREMPLOYMENT WE where WE.WEARER_ID = ? and WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID"
				+ " and WO.STATUS_ID in (?, ?)", wearerID, statusID("20"), statusID("25")) > 0;
	}

	/** whether an open work order of the line's employment orders its product and size */
	@Override
	public boolean existsWorkOrderLine(WearerInventory wi) throws ServerArchipelException {
		return queryLong(0, "select count(*) from WORKORDER WO, WORKORDERLINE WOL where WO.WEAREREMPLOYMENT_LINK_ID = ? and WOL.WORKORDER_ID = WO.WORKORDER_ID"
				+ " and WOL.PRODUCT_LINK_ID = ? and WOL.SIZEDEFINITION_LINK_ID = ? and WO.STATUS_ID not in (?, ?) and " + OPEN_LINE,
				wi.getWearerEmployment().getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), statusID("30"), statusID("40")) > 0;
	}

	@Override
	public boolean hasOpenWOL(long workOrderID) throws ServerArchipelException {
		return queryLong(0, "select count(*) from WORKORDERLINE where WORKORDER_ID = ? and " + OPEN_LINE, workOrderID) > 0;
	}

	@Override
	public Plant getPlantForWOProcessingStockroom(long woID) throws ServerArchipelException {
		long plantID = queryLong(0, "select BU.PLANT_ID from WORKORDER WO, STOCKROOM S, BUSINESSUNIT BU where WO.WORKORDER_ID = ?"
				+ " and S.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID and BU.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID", woID);
		return plantID == 0 ? null : new Plant(plantID);
	}

	/** whether the flag column (one of the REGISTERPICKING... columns) of the work order's stockroom is set */
	@Override
	public boolean isStockroomRegisterPickingFlag(long workOrderID, String flagColumn) throws ServerArchipelException {
		if (!flagColumn.matches("[A-Z_]+")) {
			throw new IllegalArgumentException(flagColumn);
		}
		return queryLong(0, "select count(*) from WORKORDER WO, STOCKROOM S where WO.WORKORDER_ID = ? and S.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID"
				+ " and S." + flagColumn + " in ('Y', '1')", workOrderID) > 0;
	}

	@Override
	public void loadDetailsForIssue(WorkOrder wo) throws ServerArchipelException {
		loadInfo(wo);
		loadDetails(wo);
	}

	// --- sales order amounts

	@Override
	public double getSalesOrderLinesTotalAmount(long woID) throws ServerArchipelException {
		return queryDouble(0, "select sum(NVL(QUANTITYORDERED, 0) * NVL(SALESPRICE, 0)) from WORKORDERLINE where WORKORDER_ID = ?", woID);
	}

	@Override
	public double getSalesOrderLinesTotalDiscount(long woID) throws ServerArchipelException {
		return queryDouble(0, "select sum(NVL(QUANTITYORDERED, 0) * NVL(SALESPRICE, 0) * NVL(DISCOUNTPERCENTAGE, 0) / 100) from WORKORDERLINE where WORKORDER_ID = ?",
				woID);
	}

	@Override
	public double getSalesOrderLinesEmblemTotalAmount(long woID) throws ServerArchipelException {
		return queryDouble(0, "select sum(NVL(E.QTYREQUESTED, 0) * NVL(E.SALESPRICE, 0)) from WORKORDERLINEEMBLEM E, WORKORDERLINE WOL"
				+ " where WOL.WORKORDER_ID = ? and E.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID", woID);
	}

	// --- updates

	@Override
	public void updateWorkOrderStatusToApproved(Long workOrderID) throws ServerArchipelException {
		execute("update WORKORDER set STATUS_ID = ?, APPROVALUSER_ID = ?, APPROVALTIMESTAMP = ? where WORKORDER_ID = ?", statusID("10"), getSysUserID(), now(),
				workOrderID);
	}

	@Override
	public void updateWorkOrderStatusToCompleted(long workOrderID) throws ServerArchipelException {
		execute("update WORKORDER set STATUS_ID = ?, COMPLETIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?", statusID("30"), now(),
				getSysUserID(), now(), workOrderID);
	}

	@Override
	public void updateWorkOrderStatusToCancel(long workOrderID) throws ServerArchipelException {
		updateWorkOrderStatusToCancel(workOrderID, false, -1);
	}

	/** cancels what the lines still had to deliver and sets the work order to cancelled */
	@Override
	public void updateWorkOrderStatusToCancel(long workOrderID, boolean flag, long webUserId) throws ServerArchipelException {
		execute("update WORKORDERLINE set QUANTITYCANCELLED = NVL(QUANTITYORDERED, 0) - NVL(QUANTITYFILLED, 0) where WORKORDER_ID = ? and " + OPEN_LINE,
				workOrderID);
		execute("update WORKORDER set STATUS_ID = ?, COMPLETIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?", statusID("40"), now(),
				webUserId > 0 ? webUserId : getSysUserID(), now(), workOrderID);
	}

	/**
	 * Sets the status from the lines: when no line has a quantity left to deliver the work order is
	 * completed, or cancelled when nothing was delivered at all.
	 *
	 * @return the status ID of the work order
	 */
	@Override
	public long updateWorkOrderStatus(long workOrderID) throws ServerArchipelException {
		long status = queryLong(0, "select STATUS_ID from WORKORDER where WORKORDER_ID = ?", workOrderID);
		long lines = queryLong(0, "select count(*) from WORKORDERLINE where WORKORDER_ID = ?", workOrderID);
		if (lines == 0 || hasOpenWOL(workOrderID)) {
			return status;
		}
		long filled = queryLong(0, "select sum(NVL(QUANTITYFILLED, 0)) from WORKORDERLINE where WORKORDER_ID = ?", workOrderID);
		long newStatus = filled > 0 ? statusID("30") : statusID("40");
		if (newStatus != status) {
			execute("update WORKORDER set STATUS_ID = ?, COMPLETIONDATE = ? where WORKORDER_ID = ?", newStatus, now(), workOrderID);
		}
		return newStatus;
	}

	@Override
	public void updateWorkOrderStatus(WorkOrder workOrder) throws ServerArchipelException {
		workOrder.setStatus(new Status(updateWorkOrderStatus(workOrder.getID())));
	}

	@Override
	public void updateExpectedDate(long woID, Date dateExpected) throws ServerArchipelException {
		execute("update WORKORDER set EXPECTEDCOMPLETEDATE = ? where WORKORDER_ID = ?", dateExpected, woID);
	}

	/** sets the expected complete date to the latest expected date of the open lines */
	@Override
	public void updateWOExpectedCompleteDate(long woID, boolean flag) throws ServerArchipelException {
		execute("update WORKORDER set EXPECTEDCOMPLETEDATE = (select max(EXPECTEDDATE) from WORKORDERLINE where WORKORDER_ID = ? and " + OPEN_LINE
				+ ") where WORKORDER_ID = ?", woID, woID);
	}

	@Override
	public void updateWorkOrderDeliverFromToStock(long workOrderID, long dlvfrom) throws ServerArchipelException {
		execute("update WORKORDER set DELIVERFROM = ? where WORKORDER_ID = ?", dlvfrom, workOrderID);
	}

	/** marks the work order as being processed at the session's workstation (inProcess) or frees it */
	@Override
	public void updateIssueAtWorkstation(WorkOrder workOrder, boolean inProcess) throws ServerArchipelException {
		Workstation ws = inProcess ? workOrder.getInProcessAtWorkStation() : null;
		execute("update WORKORDER set INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTED = ? where WORKORDER_ID = ?", ws == null ? null : ws.getID(),
				ws == null ? null : now(), workOrder.getID());
	}

	@Override
	public void setLinesToInvoiced(ArrayList salesAndCreditNotesInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		for (Object o : salesAndCreditNotesInvoiced) {
			long woID = o instanceof Long ? (Long) o : ((PersistentObject) o).getID();
			execute("update WORKORDER set INVOICEHEADER_ID = ? where WORKORDER_ID = ?", invoiceHeader.getID(), woID);
		}
	}

	@Override
	public POUpdateInfo updateWorkOrderInvoiceBusinessUnit(long id, long woID) throws ServerArchipelException {
		execute("update WORKORDER set INVOICEBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?", id, getSysUserID(), now(), woID);
		return getPOUpdateInfo(woID);
	}

	@Override
	public void updateWorkOrdersForCancelStop(ArrayList stopList) throws ServerArchipelException {
		for (Object o : stopList) {
			long stopID = o instanceof Long ? (Long) o : ((PersistentObject) o).getID();
			execute("update WORKORDER set ROUTESTOP_ID = null where ROUTESTOP_ID = ? and STATUS_ID not in (?, ?)", stopID, statusID("30"), statusID("40"));
		}
	}

	@Override
	public boolean existWorkOrdersAndPackNotesForCancelStop(Stop stop) throws ServerArchipelException {
		return queryLong(0, "select count(*) from WORKORDER where ROUTESTOP_ID = ? and STATUS_ID not in (?, ?)", stop.getID(), statusID("30"),
				statusID("40")) > 0;
	}

	@Override
	public ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stop_id) throws ServerArchipelException {
		ArrayList<String> al = new ArrayList<String>();
		for (WorkOrder wo : select("select " + FIELDS + " from WORKORDER where ROUTESTOP_ID = ? and STATUS_ID not in (?, ?) order by WORKORDERNUMBER", stop_id,
				statusID("30"), statusID("40"))) {
			al.add(String.valueOf(wo.getWorkOrderNumber()));
		}
		return al;
	}

	/** the numbers of the employment's work orders, neither completed nor cancelled, with a line for the product, size and finishing method still to deliver */
	@Override
	public ArrayList existsNotCompletedWorkOrders(long wearerEmploymentID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		ArrayList<Long> numbers = new ArrayList<Long>();
		for (Object wo : getAllWorkOrdersForMoveUniqueItems(wearerEmploymentID, productID, sizeDefinitionID, finishingMethodID)) {
			numbers.add(((WorkOrder) wo).getWorkOrderNumber());
		}
		return numbers;
	}

	/** the new replenishment work order of the stockroom for the customer (none: 0) and ownership, with its lines, or null */
	@Override
	public WorkOrder getReplenishmentWorkOrderNew(long stockRoomID, long customerID, boolean customerOwned) throws ServerArchipelException {
		WorkOrder wo = selectOne("select " + FIELDS + " from WORKORDER where ORIGIN = ? and STATUS_ID = ? and PROCESSINGSTOCKROOM_ID = ?"
				+ " and NVL(CUSTOMER_LINK_ID, 0) = ? and NVL(CUSTOMEROWNED, 'N') = ? order by WORKORDER_ID", ORIGIN_REPLENISHMENT, statusID("10"), stockRoomID,
				customerID > 0 ? customerID : 0, customerOwned ? "Y" : "N");
		if (wo != null) {
			loadDetails(wo);
		}
		return wo;
	}

	/** creates the replenishment work order as a new order of today */
	@Override
	public WorkOrder createWOReplenishment(WorkOrder woReplenishment) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		woReplenishment.setOrigin(ORIGIN_REPLENISHMENT);
		woReplenishment.setStatus(new Status(statusID("10")));
		woReplenishment.setRequestDate(today);
		woReplenishment.setNeededDate(today);
		create(woReplenishment);
		return woReplenishment;
	}

	/** whether a line of the work order is approved (APPROVALSTATUS 1; 0 is not approved) */
	@Override
	public boolean hasApprovedWOL(long workOrderID) throws ServerArchipelException {
		return queryLong(0, "select count(*) from WORKORDERLINE where WORKORDER_ID = ? and APPROVALSTATUS = 1", workOrderID) > 0;
	}

	@Override
	public void updateWorkOrderForStopNumber(long stopID, int stopNumber) throws ServerArchipelException {
		execute("update WORKORDER set STOPNUMBER = ? where ROUTESTOP_ID = ?", stopNumber, stopID);
	}

	/** the work order with the reason code it was made for */
	@Override
	public WorkOrder getMinimumInfoForReplacement(long workOrderID) throws ServerArchipelException {
		WorkOrder wo = selectOne(LOAD, workOrderID);
		if (wo != null && wo.getReasonCode() != null) {
			genericLoadInfo(wo.getReasonCode());
		}
		return wo;
	}

	/** the work order of the line */
	@Override
	public WorkOrder getMinimumInfoForAvailability(long workorderLineID) throws ServerArchipelException {
		return selectOne("select " + FIELDS + " from WORKORDER where WORKORDER_ID = (select WORKORDER_ID from WORKORDERLINE where WORKORDERLINE_ID = ?)",
				workorderLineID);
	}

	/** the work order of the first line ordered on the purchase order line */
	@Override
	public WorkOrder getWOInfoForPOExportPOS(long polID) throws ServerArchipelException {
		return selectOne("select " + withAlias("WO") + " from WORKORDER WO, WORKORDERLINE WOL where WOL.PURCHASEORDERLINE_ID = ?"
				+ " and WO.WORKORDER_ID = WOL.WORKORDER_ID order by WOL.WORKORDERLINE_ID", polID);
	}

	/** the open work orders with lines ordered on the purchase order line; setting 2 keeps those delivered from 2, setting 3 those from 1 */
	@Override
	public ArrayList<WorkOrder> getWOInfoForUpdateExpectedCompleteDate(long purchaseOrderLineID, int ssUpdateEddOnConfirmPO) throws ServerArchipelException {
		long deliverFrom = ssUpdateEddOnConfirmPO == 2 ? 2 : ssUpdateEddOnConfirmPO == 3 ? 1 : -1;
		return select("select " + FIELDS + " from WORKORDER where WORKORDER_ID in (select WORKORDER_ID from WORKORDERLINE where PURCHASEORDERLINE_ID = ?)"
				+ " and STATUS_ID not in (?, ?) and (? = -1 or DELIVERFROM = ?) order by WORKORDERNUMBER", purchaseOrderLineID, statusID("30"), statusID("40"),
				deliverFrom, deliverFrom);
	}

	/** the internal work order with the number that the stockroom supplies to the business unit */
	@Override
	public WorkOrder getWOForShipmentList(long workOrderNumber, long shipToBUId, long supplyingStockRoomId) throws ServerArchipelException {
		return selectOne("select " + FIELDS + " from WORKORDER where WORKORDERNUMBER = ? and BUSINESSUNIT_ID = ? and PROCESSINGSTOCKROOM_ID = ?",
				workOrderNumber, shipToBUId, supplyingStockRoomId);
	}

	@Override
	public ArrayList getLinesForUpdatingOnSiteInventory(long woID) throws ServerArchipelException {
		return pdWorkOrderLine.loadAll(woID);
	}

	/** the employment's open work orders with a line for the product, size and finishing method still to deliver */
	@Override
	public ArrayList getAllWorkOrdersForMoveUniqueItems(long destEmploymentID, long productID, long sizeDefinitionID, long destFinMethodID)
			throws ServerArchipelException {
		return select("select " + withAlias("WO") + " from WORKORDER WO where WO.WEAREREMPLOYMENT_LINK_ID = ? and WO.STATUS_ID not in (?, ?)"
				+ " and exists (select 1 from WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID and WOL.PRODUCT_LINK_ID = ?"
				+ " and WOL.SIZEDEFINITION_LINK_ID = ? and NVL(WOL.FINISHINGMETHOD_ID, 0) = ? and " + OPEN_LINE + ") order by WO.WORKORDERNUMBER",
				destEmploymentID, statusID("30"), statusID("40"), productID, sizeDefinitionID, destFinMethodID);
	}

	/** the lines of the employment's work orders that are neither completed nor cancelled */
	@Override
	public ArrayList<WorkOrderLine> getAmountsCollection(long wearerEmplID) throws ServerArchipelException {
		ArrayList<WorkOrderLine> lines = new ArrayList<WorkOrderLine>();
		for (WorkOrder wo : select("select " + FIELDS + " from WORKORDER where WEAREREMPLOYMENT_LINK_ID = ? and STATUS_ID not in (?, ?) order by WORKORDERNUMBER",
				wearerEmplID, statusID("30"), statusID("40"))) {
			lines.addAll(pdWorkOrderLine.loadAll(wo.getID()));
		}
		return lines;
	}

	/** the lines of the sales notes made for the mounting order */
	@Override
	public ArrayList<WorkOrderLine> getLinesForSalesNoteConfirmMountingOrder(long mountingOrderID) throws ServerArchipelException {
		ArrayList<WorkOrderLine> lines = new ArrayList<WorkOrderLine>();
		for (WorkOrder wo : select("select " + FIELDS + " from WORKORDER where MOUNTINGORDER_ID = ? order by WORKORDERNUMBER", mountingOrderID)) {
			lines.addAll(pdWorkOrderLine.loadAll(wo.getID()));
		}
		return lines;
	}

	/** the work order of the line of the back order */
	@Override
	public WorkOrder getWorkOrderShipToInfoForBOWOL(long backOrderWOLID) throws ServerArchipelException {
		return selectOne("select " + withAlias("WO") + " from WORKORDER WO, WORKORDERLINE WOL, BACKORDERWOL BO where BO.BACKORDERWOL_ID = ?"
				+ " and WOL.WORKORDERLINE_ID = BO.WORKORDERLINE_ID and WO.WORKORDER_ID = WOL.WORKORDER_ID", backOrderWOLID);
	}

	/** the work order of the emblem line of the back order */
	@Override
	public WorkOrder getWorkOrderShipToInfoForBOWOLE(long backOrderWOLEID) throws ServerArchipelException {
		return selectOne("select " + withAlias("WO") + " from WORKORDER WO, WORKORDERLINE WOL, WORKORDERLINEEMBLEM E, BACKORDERWOLE BO where BO.BACKORDERWOLE_ID = ?"
				+ " and E.WORKORDERLINEEMBLEM_ID = BO.WORKORDERLINEEMBLEM_ID and WOL.WORKORDERLINE_ID = E.WORKORDERLINE_ID"
				+ " and WO.WORKORDER_ID = WOL.WORKORDER_ID", backOrderWOLEID);
	}

	/** the theoretical weight of the products ordered on the sales order */
	@Override
	public double getSalesOrderLinesWeight(long woID) throws ServerArchipelException {
		return queryDouble(0, "select sum(NVL(WOL.QUANTITYORDERED, 0) * NVL(P.THEORETICALWEIGHT, 0)) from WORKORDERLINE WOL, PRODUCT P where WOL.WORKORDER_ID = ?"
				+ " and P.PRODUCT_ID = WOL.PRODUCT_LINK_ID", woID);
	}

	/**
	 * Marks the work orders whose lines the confirmed pick list picked as picked (origin: only the
	 * work orders of that origin; below 0 all).
	 *
	 * @return the number of work orders marked
	 */
	@Override
	public int confirmWorkOrderForPickListLine(long pickListID, int origin) throws ServerArchipelException {
		return execute("update WORKORDER set WORKORDERPICKED = 'Y' where WORKORDER_ID in (select WOL.WORKORDER_ID from PICKLISTLINE PLL,"
				+ " PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL where PLL.PICKLIST_ID = ? and PLO.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID"
				+ " and PLO.BASELINETABLE = ? and WOL.WORKORDERLINE_ID = PLO.BASELINETABLE_LINK_ID and (? < 0 or PLO.BASELINETYPE = ?))", pickListID,
				"WORKORDERLINE", origin, origin);
	}

	@Override
	public boolean canPartiallyPickWO(VCreatePickList vcpl) throws ServerArchipelException {
		// a short pick list row may go ahead with what there is when its work order allows phased delivery
		return vcpl.getWorkOrder() != null && vcpl.getWorkOrder().isAllowPhasedDelivery();
	}

	@Override
	public void checkMountOrderAvailability(PlantProcess plantProcess) throws ServerArchipelException {
		// plant process 76: the availability of the plant's open mounting orders (origin 10, below
		// completed "30", not picked) is determined again, as the mounting order status control does
		ArrayList<WorkOrder> orders = select("select " + FIELDS.replaceAll("(^|,)", "$1WO.") + " from WORKORDER WO, STATUS S, BUSINESSUNIT BU"
				+ " where WO.ORIGIN = 10 and S.STATUS_ID = WO.STATUS_ID and S.CODE < '30' and NVL(WO.WORKORDERPICKED, 'N') <> 'Y'"
				+ " and BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID and BU.PLANT_ID = ? order by WO.WORKORDERNUMBER", plantProcess.getPlant().getID());
		if (!orders.isEmpty())
			Main.getBean(obvatia.bl.garment.GarmentService.class).recalculateReservations(null, orders, false, null);
	}

	@Override
	public WorkOrder checkPushOrder(long uiID) throws ServerArchipelException {
		// the push order whose stock transfer carries the item and was not yet received; null: none
		ArrayList<WorkOrder> al = select("select " + FIELDS.replaceAll("(^|,)", "$1WO.") + " from WORKORDER WO, STOCKTRANSFERHEADER STH, STOCKTRANSFERUNIQUEITEM STUI"
				+ " where STUI.UNIQUEITEM_LINK_ID = ? and NVL(STUI.ACCEPTED, 'N') <> 'Y' and STH.STOCKTRANSFERHEADER_ID = STUI.STOCKTRANSFERHEADER_ID"
				+ " and WO.WORKORDER_ID = STH.STOCKDELIVERYWORKORDER_ID order by STUI.STOCKTRANSFERUNIQUEITEM_ID desc", uiID);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public WorkOrder createWOForInternalPO(Connection con, Date requestedDate, long purchaseOrder, long stockRoomID, long reasonCodeID, long statusID, long buID, long idCust, String remark, int supplierDefaultDeliveryDays, Date exportDate, long priorityID, int shipTo, long shipToStockroomID, long deliveryPointLinkID) throws ServerArchipelException, java.sql.SQLException {
		// the stock delivery work order (origin 8) of an internal purchase order: the purchase order's
		// number is its reference, it is needed on the requested date and expected the supplier's default
		// delivery days after the export (or today); it ships as the purchase order does
		WorkOrder wo = new WorkOrder();
		wo.setOrigin(8);
		wo.setRequestDate(new Date(System.currentTimeMillis()));
		wo.setNeededDate(requestedDate);
		java.util.Date from = exportDate != null ? exportDate : new java.util.Date();
		wo.setExpectedCompleteDate(new Date(from.getTime() + supplierDefaultDeliveryDays * 86400000L));
		wo.setReferenceNumber(String.valueOf(purchaseOrder));
		wo.setProcessingStockRoom(stockRoomID > 0 ? new StockRoom(stockRoomID) : null);
		wo.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		wo.setStatus(statusID > 0 ? new Status(statusID) : null);
		wo.setBusinessUnit(new BusinessUnit(buID));
		wo.setInvoiceBusinessUnit(new BusinessUnit(buID));
		wo.setCustomer(new Customer(idCust));
		wo.setRemark(remark);
		wo.setOrderPriority(priorityID > 0 ? new OrderPriority(priorityID) : null);
		wo.setDeliverFrom(2);
		wo.setID(create(wo));
		execute("update WORKORDER set SHIPTO = ?, SHIPTOSTOCKROOM_ID = ?, DELIVERYPOINT_LINK_ID = ? where WORKORDER_ID = ?", shipTo,
				shipToStockroomID > 0 ? shipToStockroomID : null, deliveryPointLinkID > 0 ? deliveryPointLinkID : null, wo.getID());
		return wo;
	}

	@Override
	public ArrayList getAllOrdersToLinkToRouteStatusControl(long customerID, long delPointID, long routeID, Date drivingDate) throws ServerArchipelException {
		// the customer's sales notes (origin 6), mounting (10) and dismounting (11) orders still open (status
		// below "30") and on no route control yet, of the route or of none, for the delivery point (-1: any),
		// needed by the driving date
		return select("select " + FIELDS.replaceAll("(^|,)", "$1WO.") + " from WORKORDER WO, STATUS S where WO.CUSTOMER_LINK_ID = ?"
				+ " and WO.ORIGIN in (6, 10, 11) and WO.ROUTECONTROL_ID is null and (WO.ROUTE_ID is null or WO.ROUTE_ID = ?) and S.STATUS_ID = WO.STATUS_ID"
				+ " and S.CODE < '30' and NVL(WO.NEEDEDDATE, ?) <= ? and (? = -1 or exists (select 1 from DISTRIBUTIONPOINT_LINK DPL, DISTRIBUTIONPOINT DP"
				+ " where DPL.DISTRIBUTIONPOINT_LINK_ID = WO.DISTRIBUTIONPOINT_LINK_ID and DP.DISTRIBUTIONPOINT_ID = DPL.DISTRIBUTIONPOINT_ID"
				+ " and DP.DELIVERYPOINT_ID = ?)) order by WO.WORKORDERNUMBER", customerID, routeID, drivingDate, drivingDate, delPointID, delPointID);
	}

	@Override
	public ArrayList getAllWorkOrdersAndWOLinesForRA(WearerDTO wearer, int showWoForLastXDays) throws ServerArchipelException {
		// the wearer's work orders of the last days (0 or less: all) with their lines, newest first
		ArrayList<WorkOrder> al = select("select " + withAlias("WO") + " from WORKORDER WO, WEAREREMPLOYMENT WE where WE.WEARER_ID = ?"
				+ " and WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID and (? <= 0 or WO.CREATIONTIMESTAMP >= ?) order by WO.WORKORDERNUMBER desc",
				wearer.getWearerID(), showWoForLastXDays, new Timestamp(System.currentTimeMillis() - showWoForLastXDays * 86400000L));
		for (WorkOrder wo : al) {
			wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID(), true));
		}
		return al;
	}

	/**
	 * The open quantities of the work order's lines ordered on a purchase order line, as triples:
	 * the quantity (Integer), the purchase order line ID (Long) and the product's passive stock flag.
	 */
	@Override
	public ArrayList getCancelAmounts(long workOrderID) throws ServerArchipelException {
		ArrayList<Object> amounts = new ArrayList<Object>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare("select NVL(WOL.QUANTITYORDERED, 0) - NVL(WOL.QUANTITYFILLED, 0) - NVL(WOL.QUANTITYCANCELLED, 0), WOL.PURCHASEORDERLINE_ID,"
					+ " NVL(P.RECORDPASSIVESTOCK, 'N') from WORKORDERLINE WOL, PRODUCT P where WOL.WORKORDER_ID = ? and WOL.PURCHASEORDERLINE_ID is not null"
					+ " and P.PRODUCT_ID = WOL.PRODUCT_LINK_ID and " + OPEN_LINE + " order by WOL.WORKORDERLINE_ID", workOrderID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				amounts.add(Integer.valueOf(rs.getInt(1)));
				amounts.add(Long.valueOf(rs.getLong(2)));
				amounts.add(rs.getString(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return amounts;
	}

	@Override
	public double getSalesOrderDeliveryTermUnitPrice(long woID, double weight, Date deliveryDate) throws ServerArchipelException {
		// the price of the sales order's delivery term for the weight: the price of its highest weight
		// step at or below the weight that is valid on the date
		return queryDouble(0, "select DTP.PRICE from WORKORDER WO, DELIVERYTERMPRICE DTP where WO.WORKORDER_ID = ? and DTP.DELIVERYTERM_ID = WO.DELIVERYTERM_ID"
				+ " and NVL(DTP.FROMWEIGHT, 0) <= ? and NVL(DTP.STARTDATE, ?) <= ? order by DTP.FROMWEIGHT desc, DTP.STARTDATE desc", woID, weight, deliveryDate,
				deliveryDate);
	}

	@Override
	public double getSalesOrderLinesEmblemTotalDiscount(long woID, long plantID) throws ServerArchipelException {
		// the sales order's discount on the amount of its lines' emblems
		return getSalesOrderLinesEmblemTotalAmount(woID) * queryDouble(0, "select NVL(DISCOUNTPERCENTAGE, 0) from WORKORDER where WORKORDER_ID = ?", woID) / 100;
	}

	@Override
	public double getSalesOrderTransportCosts(long woID, long plantID) throws ServerArchipelException {
		// the transport costs entered on the sales order
		return queryDouble(0, "select TRANSPORTCOSTS from WORKORDER where WORKORDER_ID = ?", woID);
	}

	@Override
	public int getStockMoveItemsIntoTransit(long workOrderID) throws ServerArchipelException {
		// the transit setting of the work order's processing stock room (1: the issue books no stock
		// transaction); -1 when it has none
		return (int) queryLong(-1, "select SR.MOVEITEMSINTOTRANSIT from WORKORDER WO, STOCKROOM SR where WO.WORKORDER_ID = ?"
				+ " and SR.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID", workOrderID);
	}

	@Override
	public ArrayList<WorkOrder> getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService(long purchaseOrderLineID, int ssUpdateEddOnConfirmPO) throws ServerArchipelException {
		// the open customer work orders with lines still to deliver on the purchase order line (directly
		// or through WORKORDERLINEPURCHORDLINE), not completed, cancelled or of origin 8, 9 or 12; setting
		// 2 keeps those delivered from 2, setting 3 those from 1; each with its lines and product info
		long deliverFrom = ssUpdateEddOnConfirmPO == 2 ? 2 : ssUpdateEddOnConfirmPO == 3 ? 1 : -1;
		ArrayList<WorkOrder> al = select("select " + withAlias("WO") + " from WORKORDER WO where WO.CUSTOMER_LINK_ID is not null and WO.STATUS_ID not in (?, ?)"
				+ " and WO.ORIGIN not in (8, 9, 12) and (? = -1 or WO.DELIVERFROM = ?) and exists (select 1 from WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID"
				+ " and " + OPEN_LINE + " and (WOL.PURCHASEORDERLINE_ID = ? or WOL.WORKORDERLINE_ID in (select WORKORDERLINE_ID from WORKORDERLINEPURCHORDLINE"
				+ " where PURCHASEORDERLINE_ID = ?))) order by WO.WORKORDERNUMBER", statusID("30"), statusID("40"), deliverFrom, deliverFrom, purchaseOrderLineID,
				purchaseOrderLineID);
		for (WorkOrder wo : al) {
			wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID(), true));
			if (wo.getWearerEmployment() != null) {
				wo.getWearerEmployment().setWearer(new obvatia.bl.garment.Wearer(queryLong(-1, "select WEARER_ID from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?",
						wo.getWearerEmployment().getID())));
			}
		}
		return al;
	}

	@Override
	public WorkOrder getWorkOrderForApparelCenter(WorkOrder wo, int fulfillmentGroup) throws ServerArchipelException {
		// the work order when it belongs to the apparel center step: every line's product (by the
		// fulfillment group of the business unit's plant, else of the product) is of that fulfillment
		// group; null otherwise
		String group = "NVL((select max(PPS.FULFILLMENTGROUP) from PLANTPRODUCTSETTINGS PPS, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID"
				+ " and PPS.PLANT_ID = BU.PLANT_ID and PPS.PRODUCT_ID = P.PRODUCT_ID), P.FULFILLMENTGROUP)";
		return selectOne("select " + withAlias("WO") + " from WORKORDER WO where WO.WORKORDER_ID = ? and exists (select 1 from WORKORDERLINE WOL"
				+ " where WOL.WORKORDER_ID = WO.WORKORDER_ID) and not exists (select 1 from WORKORDERLINE WOL, PRODUCT P where WOL.WORKORDER_ID = WO.WORKORDER_ID"
				+ " and P.PRODUCT_ID = WOL.PRODUCT_LINK_ID and NVL(" + group + ", '-1') <> ?)", wo.getID(), String.valueOf(fulfillmentGroup));
	}

	@Override
	public WorkOrder getWorkOrderForPushOrder(long workOrderID) throws ServerArchipelException {
		// the push order as it stands
		ArrayList<WorkOrder> al = select("select " + FIELDS + " from WORKORDER where WORKORDER_ID = ?", workOrderID);
		if (al.isEmpty()) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
		return al.get(0);
	}

	@Override
	public WorkOrder getWorkOrderForReplacement(long weID, boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock, int deliverFrom, long productID, long sizeDefinitionID, long finishingMethodID, long reasonCodeID, long processingStockRoomID, boolean flag, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, int activateReplacementFlag) throws ServerArchipelException {
		// an open (waiting or new) work order of the employment for a replacement of the kind: same stock
		// (customer owned), delivery source, reason, stockroom (processingStockRoomID; below 1 any) and priority (below
		// 1 any), with a line of the product, size and finishing method; null: none
		String fm = finishingMethodID > 0 ? " and WOL.FINISHINGMETHOD_ID = ?" : " and ? <= 0";
		return selectOne("select " + withAlias("WO") + " from WORKORDER WO where WO.WEAREREMPLOYMENT_LINK_ID = ? and WO.STATUS_ID in (?, ?) and NVL(WO.CUSTOMEROWNED, 'N') = ?"
				+ " and WO.DELIVERFROM = ? and WO.REASONCODE_ID = ? and (? < 1 or WO.PROCESSINGSTOCKROOM_ID = ?) and (? < 1 or WO.ORDERPRIORITY_ID = ?)"
				+ " and exists (select 1 from WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID"
				+ " and WOL.PRODUCT_LINK_ID = ? and WOL.SIZEDEFINITION_LINK_ID = ?" + fm + ") order by WO.WORKORDERNUMBER desc", weID, statusID("05"), statusID("10"),
				fromCustomerOwnedStock ? "Y" : "N", deliverFrom, reasonCodeID, processingStockRoomID, processingStockRoomID, priorityID, priorityID, productID,
				sizeDefinitionID, finishingMethodID);
	}

	@Override
	public ArrayList getWorkOrderInfoToExportToAxapta(long workOrderID) throws ServerArchipelException {
		// the work order's number, plant code, reason code, customer number and name, route number,
		// service team and plant department codes (all as text) and its lines: product, size and
		// modification code and the open quantity
		Object[] h = SqlHelper.row("select WO.WORKORDERNUMBER, PL.CODE, RC.CODE, C.CUSTOMERNUMBER, C.NAME, R.ROUTENUMBER, ST.CODE, PD.CODE"
				+ " from WORKORDER WO join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID join PLANT PL on PL.PLANT_ID = BU.PLANT_ID"
				+ " left join REASONCODE RC on RC.REASONCODE_ID = WO.REASONCODE_ID left join CUSTOMER C on C.CUSTOMER_ID = WO.CUSTOMER_LINK_ID"
				+ " left join ROUTE R on R.ROUTE_ID = WO.ROUTE_ID left join SERVICETEAM ST on ST.SERVICETEAM_ID = C.SERVICETEAM_ID"
				+ " left join PLANTDEPARTMENT PD on PD.PLANTDEPARTMENT_ID = C.PLANTDEPARTMENT_ID where WO.WORKORDER_ID = ?", workOrderID);
		ArrayList<Object> info = new ArrayList<Object>();
		if (h == null) {
			return info;
		}
		for (Object o : h) {
			info.add(o == null ? "" : String.valueOf(o));
		}
		ArrayList<ArrayList<String>> lines = new ArrayList<ArrayList<String>>();
		for (Object[] r : SqlHelper.rows("select P.CODE, SD.CODE, (select min(M.CODE) from WORKORDERLINEMODIFICATION WM, MODIFICATION M"
				+ " where WM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID and M.MODIFICATION_ID = WM.MODIFICATION_ID),"
				+ " NVL(WOL.QUANTITYORDERED, 0) - NVL(WOL.QUANTITYFILLED, 0) - NVL(WOL.QUANTITYCANCELLED, 0) from WORKORDERLINE WOL"
				+ " join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_LINK_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID"
				+ " where WOL.WORKORDER_ID = ? order by WOL.WORKORDERLINE_ID", workOrderID)) {
			ArrayList<String> line = new ArrayList<String>();
			for (Object o : r) {
				line.add(o == null ? "" : o instanceof Number ? String.valueOf(((Number) o).longValue()) : String.valueOf(o));
			}
			lines.add(line);
		}
		info.add(lines);
		return info;
	}

	@Override
	public ArrayList getWorkOrdersForSRG(long srpgID) throws ServerArchipelException {
		// the work orders with lines reserved on the stock reservation
		return select("select " + FIELDS + " from WORKORDER where WORKORDER_ID in (select WOL.WORKORDER_ID from WORKORDERLINE WOL,"
				+ " WORKORDERLINERESERVATION WOLR where WOLR.STOCKRESERVATIONPERGRADE_ID = ? and WOL.WORKORDERLINE_ID = WOLR.WORKORDERLINE_ID)"
				+ " order by WORKORDER_ID", srpgID);
	}

	@Override
	public boolean hasLocationsForCreatingPickList(long woID) throws ServerArchipelException {
		// a reservation of the work order's lines has stock of its stock type (1 non-unique, 2 unique,
		// 3 unique with modifications) at a picking location
		return SqlHelper.queryLong(0, "select count(*) from WORKORDERLINE WOL, WORKORDERLINERESERVATION WOLR, STOCKQUANTITY SQ, STOCKROOMLOCATION SL,"
				+ " LOCATIONTYPE L where WOL.WORKORDER_ID = ? and WOLR.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID"
				+ " and SQ.STOCKRESERVATIONPERGRADE_ID = WOLR.STOCKRESERVATIONPERGRADE_ID and SL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID"
				+ " and L.LOCATIONTYPE_ID = SL.LOCATIONTYPE_ID and L.PICKINGLOCATION = 'Y' and NVL(case WOLR.STOCKTYPE when 2 then SQ.QTYUNIQUE"
				+ " when 3 then SQ.QTYUNIQUEWITHMODIFICATIONS else SQ.QTYNONUNIQUE end, 0) > 0", woID) > 0;
	}

	@Override
	public boolean isSalesNoteFromTruckLoad(long woID) throws ServerArchipelException {
		// the sales note has the reason code that the plant's REASONCODEFORTRUCKLOAD names
		String code = AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "REASONCODEFORTRUCKLOAD");
		return code != null && queryLong(0, "select count(*) from WORKORDER WO, REASONCODE RC where WO.WORKORDER_ID = ? and RC.REASONCODE_ID = WO.REASONCODE_ID"
				+ " and RC.CODE = ?", woID, code) > 0;
	}

	@Override
	public boolean shouldResetExportedFlagOnChangeOfStatus(long workOrderID, long sID) throws ServerArchipelException {
		// an exported work order that gets another status is exported again
		return queryLong(0, "select count(*) from WORKORDER where WORKORDER_ID = ? and EXPORTED = 'Y' and NVL(STATUS_ID, -1) <> ?", workOrderID, sID) > 0;
	}

	@Override
	public void updateExpectedDateAfterPOConfirmationForAdvancedPurchasing(long polID, int ssUpdateEddOnConfirmPO) throws ServerArchipelException {
		// the work orders of the lines that the confirmed purchase order line serves take the dates of their lines
		java.util.HashSet<Long> done = new java.util.HashSet<Long>();
		for (WorkOrderLine wol : pdWorkOrderLine.getWOLInfoForPOConfirmationForAdvancedPurchasing(polID, ssUpdateEddOnConfirmPO)) {
			if (done.add(wol.getWorkOrder().getID())) {
				updateWOExpectedCompleteDate(wol.getWorkOrder().getID(), false);
				updateWOInternalShippingDate(wol.getWorkOrder().getID(), false);
			}
		}
	}

	@Override
	public void updateForPurchaseOrderApproval(long purchaseOrderLineID) throws ServerArchipelException {
		// the work orders of the approved purchase order line are ordered now
		execute("update WORKORDER set ORDERED = 'Y' where WORKORDER_ID in (select WORKORDER_ID from WORKORDERLINE where PURCHASEORDERLINE_ID = ?)",
				purchaseOrderLineID);
	}

	@Override
	public ArrayList updateMountingAndSalesOrdersToMove(long routeControlID, long stopID, RouteControl rc, long newStopID) throws ServerArchipelException {
		// the sales notes (origin 6), mounting (10) and dismounting (11) orders of the stop go with it to
		// the new stop and route control; @return their IDs
		ArrayList<Long> ids = SqlHelper.longs("select WORKORDER_ID from WORKORDER where ROUTECONTROL_ID = ? and ROUTESTOP_ID = ? and ORIGIN in (6, 10, 11)"
				+ " order by WORKORDER_ID", routeControlID, stopID);
		for (Long id : ids) {
			execute("update WORKORDER set ROUTECONTROL_ID = ?, ROUTESTOP_ID = ?, ROUTE_ID = NVL(?, ROUTE_ID), NEEDEDDATE = NVL(?, NEEDEDDATE) where WORKORDER_ID = ?",
					rc.getID(), newStopID, rc.getRoute() == null ? null : rc.getRoute().getID(), rc.getDrivingDate(), id);
		}
		return ids;
	}

	@Override
	public void updateReplacementWOLs(long woID) throws ServerArchipelException {
		// the items that the lines of the (cancelled) replacement work order were to replace are no longer marked
		String lines = "select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?";
		execute("update UNIQUEITEMNONPOOL set REPLACEMENTWORKORDERLINE_ID = null where REPLACEMENTWORKORDERLINE_ID in (" + lines + ")", woID);
		execute("update NONUNIQUEITEM set REPLACEMENTWORKORDERLINE_ID = null where REPLACEMENTWORKORDERLINE_ID in (" + lines + ")", woID);
		execute("update UNIQUEITEM set REPLACEMENTWORKORDER_ID = null where REPLACEMENTWORKORDER_ID = ?", woID);
	}

	@Override
	public void updateStockReservationsPerGradeForCancel(long workOrderID) throws ServerArchipelException {
		// releases every reservation that the lines of the work order hold
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		for (WorkOrderLine wol : pdWorkOrderLine.loadAll(workOrderID)) {
			reserve.decreaseQuantityReserved(wol.getID(), Integer.MAX_VALUE);
		}
	}

	@Override
	public void updateWOInternalShippingDate(long woID, boolean flag) throws ServerArchipelException {
		// the work order ships internally on the latest internal shipping date of its open lines
		execute("update WORKORDER set INTERNALSHIPPINGDATE = (select max(INTERNALSHIPPINGDATE) from WORKORDERLINE where WORKORDER_ID = ? and " + OPEN_LINE
				+ ") where WORKORDER_ID = ?", woID, woID);
	}

	@Override
	public void updateWorkOrderAfterExportToAxapta(WorkOrder workOrder) throws ServerArchipelException {
		// the work order's file is written: it is exported now
		execute("update WORKORDER set EXPORTED = 'Y', EXPORTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?", now(), getSysUserID(), now(),
				workOrder.getID());
		workOrder.setExported(true);
	}

	@Override
	public void updateWorkOrderExecutedBy(long woID) throws ServerArchipelException {
		// the work order is executed by the highest "executed by" of its lines (1 at the least)
		SqlHelper.execute("update WORKORDER set EXECUTEDBY = (select NVL(max(EXECUTEDBY), 1) from WORKORDERLINE where WORKORDER_ID = ?)"
				+ " where WORKORDER_ID = ?", woID, woID);
	}

	@Override
	public void updateWorkOrderForAC(ArrayList woACs) throws ServerArchipelException {
		// the purchase orders of the apparel center work orders are generated: they are ordered
		for (Object o : woACs) {
			execute("update WORKORDER set ORDERED = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?", getSysUserID(), now(), ((WorkOrder) o).getID());
		}
	}

	@Override
	public void updateWorkOrderFromAxapta(long woID, String woAxaptaVKONr, Date maxSlaDeliveryDate, Date maxExpectedCompletedDate) throws ServerArchipelException {
		// the confirmation that Axapta sends back: its order number and the latest dates of the lines
		execute("update WORKORDER set AXAPTAVKONR = ?, SLADELIVERYDATE = ?, EXPECTEDCOMPLETEDATE = NVL(?, EXPECTEDCOMPLETEDATE) where WORKORDER_ID = ?",
				woAxaptaVKONr, maxSlaDeliveryDate, maxExpectedCompletedDate, woID);
	}

	@Override
	public ArrayList getInfoAboutReplacementWO(long workOrderID) throws ServerArchipelException {
		// of a work order that replaces items: the invoices of the sales of the work orders that issued
		// the replaced items, the number of items it takes back, and the invoices of its own sales;
		// empty when it replaces no item
		long returned = SqlHelper.queryLong(0, "select count(*) from WORKORDERLINEREPLACEMENT R, WORKORDERLINE WOL"
				+ " where WOL.WORKORDER_ID = ? and R.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID", workOrderID);
		ArrayList info = new ArrayList();
		if (returned == 0)
			return info;
		String sales = "select distinct IH.INVOICENUMBER from GARMENTSALESHISTORY GSH, WORKORDERLINE WOL, INVOICEHEADER IH"
				+ " where GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID and IH.INVOICEHEADER_ID = GSH.INVOICEHEADER_ID and WOL.WORKORDER_ID ";
		info.add(invoiceNumbers(sales + "in (select UIFI.ISSUEDBYWORKORDER_ID from WORKORDERLINEREPLACEMENT R, WORKORDERLINE RWOL, UNIQUEITEMFIXEDINFO UIFI"
				+ " where RWOL.WORKORDER_ID = ? and R.WORKORDERLINE_ID = RWOL.WORKORDERLINE_ID and UIFI.UNIQUEITEM_ID = R.UNIQUEITEM_ID)", workOrderID));
		info.add(Long.valueOf(returned));
		info.add(invoiceNumbers(sales + "= ?", workOrderID));
		return info;
	}

	/** the invoice numbers of the query, comma-separated in order */
	private static String invoiceNumbers(String sql, long workOrderID) throws ServerArchipelException {
		StringBuilder numbers = new StringBuilder();
		for (Long number : SqlHelper.longs(sql + " order by 1", workOrderID))
			numbers.append(numbers.length() == 0 ? "" : ", ").append(number);
		return numbers.toString();
	}

	@Override
	public ArrayList getLinesBeforeCancelWorkOrder(String workOrderIDs) throws ServerArchipelException {
		// per work order (comma-separated IDs) the picked quantities not yet issued, which go back to stock on cancelling;
		// each row: pick list ID, product code, size code, grade code, stock type, quantity, work order ID
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		String[] ids = workOrderIDs.split(",");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLL.PICKLIST_ID, P.CODE, SD.CODE, QG.CODE, PLL.STOCKTYPE,"
					+ " sum(NVL(PLO.QTYPICKED, 0) - NVL(PLO.QTYISSUED, 0)), WOL.WORKORDER_ID from WORKORDERLINE WOL, PICKLISTLINEORIGIN PLO,"
					+ " PICKLISTLINE PLL, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, PRODUCT P, SIZEDEFINITION SD, QUALITYGRADE QG"
					+ " where WOL.WORKORDER_ID in (" + getParams(ids.length) + ") and PLO.BASELINETABLE = 'WORKORDERLINE'"
					+ " and PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID and PLL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID"
					+ " and SRG.STOCKRESERVATIONPERGRADE_ID = PLL.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
					+ " and P.PRODUCT_ID = SDI.PRODUCT_ID and SD.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID"
					+ " and NVL(PLO.QTYPICKED, 0) > NVL(PLO.QTYISSUED, 0)"
					+ " group by WOL.WORKORDER_ID, PLL.PICKLIST_ID, P.CODE, SD.CODE, QG.CODE, PLL.STOCKTYPE"
					+ " order by WOL.WORKORDER_ID, PLL.PICKLIST_ID, P.CODE, SD.CODE");
			for (int i = 0; i < ids.length; i++) {
				stmt.setLong(i + 1, Long.parseLong(ids[i].trim()));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList<Object> row = new ArrayList<Object>();
				row.add(Long.valueOf(rs.getLong(1)));
				row.add(rs.getString(2));
				row.add(rs.getString(3));
				row.add(rs.getString(4));
				row.add(Integer.valueOf(rs.getInt(5)));
				row.add(Long.valueOf(rs.getLong(6)));
				row.add(Long.valueOf(rs.getLong(7)));
				rows.add(row);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	@Override
	public Collection loadRelatedWorkOrders(long workOrderID, long customerID) throws ServerArchipelException {
		// the work orders with lines on the shipment list (workOrderID is the list's ID), of the customer (below 1: all)
		return select("select " + FIELDS + " from WORKORDER where WORKORDER_ID in (select WOL.WORKORDER_ID from SHIPMENTLISTLINE SLL, WORKORDERLINE WOL"
				+ " where SLL.SHIPMENTLIST_ID = ? and WOL.WORKORDERLINE_ID = SLL.WORKORDERLINE_ID) and (? < 1 or CUSTOMER_LINK_ID = ?) order by WORKORDERNUMBER",
				workOrderID, customerID, customerID);
	}
}
