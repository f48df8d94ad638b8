package obvatia.dal.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.garment.Stay;
import obvatia.bl.delivery.DTOBagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.BagTagScanInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDStay;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of BagTag (BAGTAG).
 */
@Repository
public class PDBagTag extends PersistenceDelegate<BagTag> implements IPDBagTag {

	private static final String FIELDS = "BAGTAG_ID,PACKINGNOTE_ID,EXTRABAG,PRIMARYID,DISTRIBUTIONPOINT_ID,STOP_ID,STAY_ID,STATUS,PRIORITY,UNEXPECTED,"
			+ "DELIVERYDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDBagTag() {
		CREATE = "insert into BAGTAG (" + FIELDS + ") values (" + getParams(13) + ")";
		STORE = "update BAGTAG set PACKINGNOTE_ID = ?, EXTRABAG = ?, PRIMARYID = ?, DISTRIBUTIONPOINT_ID = ?, STOP_ID = ?, STAY_ID = ?, STATUS = ?,"
				+ " PRIORITY = ?, UNEXPECTED = ?, DELIVERYDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BAGTAG_ID = ?";
		REMOVE = "delete from BAGTAG where BAGTAG_ID = ?";
		TABLENAME = "BAGTAG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BAGTAG where BAGTAG_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, BagTag o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "BAGTAG");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BagTag o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, BagTag o, long sysUserID) throws SQLException {
		if (o.getPackingNote() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPackingNote().getID());
		}
		stmt.setString(idx++, o.isExtraBag() ? "Y" : "N");
		stmt.setString(idx++, o.getPrimaryID());
		setID(stmt, idx++, o.getDistributionPoint());
		setID(stmt, idx++, o.getStop());
		setID(stmt, idx++, o.getStay());
		stmt.setInt(idx++, o.getStatus());
		stmt.setInt(idx++, o.getPriority());
		stmt.setString(idx++, o.isUnexpected() ? "Y" : "N");
		stmt.setDate(idx++, o.getDeliveryDate() == null ? null : new Date(o.getDeliveryDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BagTag o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, BagTag o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long packingNoteID = rs.getLong(idx++);
		o.setPackingNote(rs.wasNull() ? null : new PackingNote(packingNoteID));
		o.setExtraBag("Y".equals(rs.getString(idx++)));
		o.setPrimaryID(rs.getString(idx++));
		long id = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(idx++);
		o.setStop(rs.wasNull() ? null : new Stop(id));
		id = rs.getLong(idx++);
		o.setStay(rs.wasNull() ? null : new Stay(id));
		o.setStatus(rs.getInt(idx++));
		o.setPriority(rs.getInt(idx++));
		o.setUnexpected("Y".equals(rs.getString(idx++)));
		o.setDeliveryDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<BagTag> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BagTag> result = new ArrayList<BagTag>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from BAGTAG"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by BAGTAG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BagTag o = new BagTag();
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
		return property.equals("STAY") ? "STAY_ID" : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<BagTag> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BagTag> result = new ArrayList<BagTag>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BagTag o = new BagTag();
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

	/** the bag tags of the processed note go out with it: they get the note's stop and delivery date and the delivered stay (6, 40), as the bag tag print dialog names it */
	@Override
	public void updateBagTagOnDeliveryNoteProcessing(PackingNote pn) throws ServerArchipelException {
		SqlHelper.execute("update BAGTAG set STOP_ID = coalesce(cast(? as bigint), STOP_ID), DELIVERYDATE = ?, STAY_ID = " + STAY + ", SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PACKINGNOTE_ID = ?", pn.getStop() == null ? null : pn.getStop().getID(), pn.getDeliveryDate(), 40, getSysUserID(), now(), pn.getID());
	}

	/** the subquery of the bag tag stay (stay type 6) with the number as its parameter */
	private static final String STAY = "(select STAY_ID from STAY where STAYTYPE = 6 and STAYNR = ?)";

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	@Override
	public int getNumberOfBagsAttachedToStop(long stopID) throws ServerArchipelException {
		return (int) number("select count(*) from BAGTAG where STOP_ID = ?", stopID);
	}

	/** the bag tag's soil was counted: it is sorted now */
	@Override
	public void updateSortedBagTag(long bagTagID) throws ServerArchipelException {
		SqlHelper.execute("update BAGTAG set SORTEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BAGTAG_ID = ?", now(), getSysUserID(), now(), bagTagID);
	}

	/** the route control of the bag tag's stop, or null */
	@Override
	public RouteControl getBagTagRouteControl(long bagTagID) throws ServerArchipelException {
		long rcID = number("select S.ROUTECONTROL_ID from BAGTAG B, STOP S where S.STOP_ID = B.STOP_ID and B.BAGTAG_ID = ?", bagTagID);
		return rcID > 0 ? new RouteControl(rcID) : null;
	}

	/** moves the bag tags of the stop to the new stop */
	@Override
	public void updateBagTagsForMoveStop(Stop stop, Stop newStop) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update BAGTAG set STOP_ID = ? where STOP_ID = ?");
			stmt.setLong(1, newStop.getID());
			stmt.setLong(2, stop.getID());
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** the bag tag with the code, with its distribution point, customer, stay number and priority, or null when there is none */
	@Override
	public BagTagScanInfo getBagTagScanInfo(String iDCode) throws ServerArchipelException {
		Object[] row = SqlHelper.row("select B.DISTRIBUTIONPOINT_ID, DEP.CUSTOMER_ID, ST.STAYNR, B.PRIORITY from BAGTAG B"
				+ " left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID left join DEPARTMENT DEP on DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " left join STAY ST on ST.STAY_ID = B.STAY_ID where B.PRIMARYID = ?", iDCode);
		if (row == null)
			return null;
		BagTagScanInfo info = new BagTagScanInfo(iDCode, row[1] == null ? -1 : ((Number) row[1]).longValue(), row[0] == null ? -1
				: ((Number) row[0]).longValue(), row[2] == null ? 0 : ((Number) row[2]).intValue());
		info.setPriority(row[3] == null ? 0 : ((Number) row[3]).intValue());
		return info;
	}

	/** the bag tag scanned at the session's workstation is unloaded at the laundry (stay 6, 30) */
	@Override
	public void processScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException {
		SqlHelper.execute("update BAGTAG set STAY_ID = " + STAY + ", UNLOADEDDATE = coalesce(UNLOADEDDATE, ?), LASTSCANTIMESTAMP = ?, WORKSTATION_ID = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRIMARYID = ?", 30, now(), now(), workstationID(), getSysUserID(), now(),
				bagTagScanInfo.getBagTagIDCode());
	}

	private Long workstationID() {
		return getSession().getWorkstation() == null ? null : getSession().getWorkstation().getID();
	}

	/** the number of bag tags that the workstation scanned on the day */
	@Override
	public int getNumberOfScannedBags(long workstationID, Date lastScanDate) throws ServerArchipelException {
		return (int) number("select count(*) from BAGTAG where WORKSTATION_ID = ? and LASTSCANTIMESTAMP >= ? and LASTSCANTIMESTAMP < ?", workstationID,
				new Timestamp(lastScanDate.getTime()), new Timestamp(lastScanDate.getTime() + 24L * 60 * 60 * 1000));
	}

	/**
	 * the bag tag picked up at the customer is received (stay 6, 20): it gets its pick-up stop and date, the stop that returns it
	 * and its planned delivery date, and the scan of the session's workstation
	 */
	@Override
	public void processReceiveScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException {
		SqlHelper.execute("update BAGTAG set STAY_ID = " + STAY + ", PICKUPSTOP_ID = ?, PICKUPDATE = ?, STOP_ID = ?, DELIVERYDATE = ?, LASTSCANTIMESTAMP = ?,"
				+ " WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRIMARYID = ?", 20, bagTagScanInfo.getPickUpStopID() > 0
						? Long.valueOf(bagTagScanInfo.getPickUpStopID()) : null, bagTagScanInfo.getPickUpDate(),
				bagTagScanInfo.getBagTagStopID() > 0 ? Long.valueOf(bagTagScanInfo.getBagTagStopID()) : null, bagTagScanInfo.getBagTagPlannedDeliveryDate(),
				now(), workstationID(), getSysUserID(), now(), bagTagScanInfo.getBagTagIDCode());
	}

	/** the bag tags returned by the stops of the route control take its (changed) driving date as their delivery date */
	@Override
	public void updateDrivingDate(long objID) throws ServerArchipelException {
		SqlHelper.execute("update BAGTAG set DELIVERYDATE = (select RC.DRIVINGDATE from ROUTECONTROL RC where RC.ROUTECONTROL_ID = ?)"
				+ " where STOP_ID in (select STOP_ID from STOP where ROUTECONTROL_ID = ?)", objID, objID);
	}

	/** the bag tag with the primary ID, or null */
	@Override
	public BagTag getBagTag(String primaryID) throws ServerArchipelException {
		ArrayList<BagTag> list = select("select " + FIELDS + " from BAGTAG where PRIMARYID = ?", primaryID);
		return list.isEmpty() ? null : list.get(0);
	}

	/** the bag tags of the notes of the route controls that were packed at a plant department in the code range (empty bounds take any) */
	@Override
	public ArrayList getBagTagsForRouteControls(ArrayList arrayList, String minPackingDep, String maxPackingDep) throws ServerArchipelException {
		if (arrayList == null || arrayList.isEmpty())
			return new ArrayList();
		StringBuilder ids = new StringBuilder();
		for (Object o : arrayList)
			ids.append(ids.length() == 0 ? "" : ",").append(o instanceof Number ? ((Number) o).longValue() : ((PersistentObject) o).getID());
		return select("select B." + FIELDS.replace(",", ",B.") + " from BAGTAG B join PACKINGNOTE PN on PN.PACKINGNOTE_ID = B.PACKINGNOTE_ID"
				+ " left join PLANTDEPARTMENT PD on PD.PLANTDEPARTMENT_ID = PN.PLANTDEPARTMENT_ID where PN.ROUTECONTROL_ID in (" + ids + ")"
				+ " and (coalesce(length(cast(? as varchar(255))), 0) = 0 or PD.CODE >= ?) and (coalesce(length(cast(? as varchar(255))), 0) = 0 or PD.CODE <= ?)"
				+ " order by PN.ROUTECONTROL_ID, PN.STOPNUMBER, B.PRIMARYID", minPackingDep, minPackingDep, maxPackingDep, maxPackingDep);
	}

	/** the last bag tag (highest ID) of the criteria, as the status control shows it, or null */
	@Override
	public DTOBagTag getLastBagTagForPrint(SelectionCriteria sc1) throws ServerArchipelException {
		// PrintBagTagDialog names each stay that the bag tag may be in (delivered, scanned): it is in one of them
		java.util.List<SelectionCriteria.ConditionObject> stays = sc1 == null ? java.util.Collections.emptyList() : sc1.getConditionsForField("STAY");
		if (stays.size() > 1) {
			ArrayList<Object> stayIDs = new ArrayList<Object>();
			for (SelectionCriteria.ConditionObject co : stays) {
				stayIDs.add(co.value);
				sc1.removeCondition(co);
			}
			sc1.addCondition("STAY", 17, stayIDs, 9);
		}
		ArrayList<BagTag> tags = getCollection(sc1);
		return tags.isEmpty() ? null : BagTag.toDTOObject(loadForDisplay(tags.get(tags.size() - 1)));
	}

	/** the driving date of the route control of the bag tag's stop, or null */
	@Override
	public Object getPlannedDeliveryDate(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select RC.DRIVINGDATE from BAGTAG B, STOP S, ROUTECONTROL RC where S.STOP_ID = B.STOP_ID"
					+ " and RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and B.BAGTAG_ID = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDate(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the attached bag tags (status 0) of the customer's distribution points move to the distribution point */
	@Override
	public void moveBagTags(long customerID, long distributionPointID) throws ServerArchipelException {
		SqlHelper.execute("update BAGTAG set DISTRIBUTIONPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATUS = 0 and DISTRIBUTIONPOINT_ID in"
				+ " (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DEP.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " and DEP.CUSTOMER_ID = ?)", distributionPointID, getSysUserID(), now(), customerID);
	}

	/**
	 * the bag tags of the status control's conditions (SELECTION 0 by code, 1 by route and date of the return stop, pick-up stop or
	 * packing note, 2 of a customer last scanned between dates or, with NOT_SCANNED, never, 3 picked up on a date, 4 last scanned between dates), of
	 * the stay and status when given, only the unloaded and not sorted ones with UNLOADED_DATE; each as the grid shows it
	 */
	@Override
	public ArrayList<DTOBagTag> getBagTagsForStatusControl(SelectionCriteria sc) throws ServerArchipelException {
		StringBuilder where = new StringBuilder(" where 1 = 1");
		ArrayList<Object> values = new ArrayList<Object>();
		String customerOfTag = " and DP.DEPARTMENT_ID in (select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = ?)";
		for (SelectionCriteria.ConditionObject c : sc.getConditions()) {
			String field = c.field;
			if (field.equals("PRIMARYID"))
				where.append(" and B.PRIMARYID = ?");
			else if (field.equals("ROUTE_ID") || field.equals("PICK_UP_ROUTE_ID"))
				where.append(" and RC.ROUTE_ID = ?");
			else if (field.equals("STOP_DRIVING_DATE") || field.equals("PICK_UP_STOP_DRIVING_DATE"))
				where.append(" and RC.DRIVINGDATE = ?");
			else if (field.equals("PACKING_NOTE_ROUTE_ID"))
				where.append(" and PN.ROUTE_ID = ?");
			else if (field.equals("PACKING_NOTE_DELIVERY_DATE"))
				where.append(" and PN.DELIVERYDATE = ?");
			else if (field.equals("CUSTOMER_ID"))
				where.append(customerOfTag);
			else if (field.equals("FROM_DATE"))
				where.append(sc.getConditionForField("NOT_SCANNED") != null ? " and (B.LASTSCANTIMESTAMP >= ? or B.LASTSCANTIMESTAMP is null)"
						: " and B.LASTSCANTIMESTAMP >= ?");
			else if (field.equals("TO_DATE"))
				where.append(sc.getConditionForField("NOT_SCANNED") != null ? " and (B.LASTSCANTIMESTAMP < ? or B.LASTSCANTIMESTAMP is null)"
						: " and B.LASTSCANTIMESTAMP < ?");
			else if (field.equals("PICK_UP_DATE"))
				where.append(" and B.PICKUPDATE = ?");
			else if (field.equals("STAY"))
				where.append(" and B.STAY_ID = ?");
			else if (field.equals("STATUS"))
				where.append(" and B.STATUS = ?");
			else {
				if (field.equals("UNLOADED_DATE"))
					where.append(" and B.UNLOADEDDATE is not null and B.SORTEDDATE is null");
				continue;
			}
			// up to the end of the last day
			long day = field.equals("TO_DATE") ? 24L * 60 * 60 * 1000 : 0;
			values.add(c.value instanceof java.util.Date ? new Date(((java.util.Date) c.value).getTime() + day) : c.value);
		}
		SelectionCriteria.ConditionObject routeFor = sc.getConditionForField("ROUTE_FOR");
		String stopColumn = routeFor != null && ((Number) routeFor.value).intValue() == 1 ? "B.PICKUPSTOP_ID" : "B.STOP_ID";
		ArrayList<DTOBagTag> result = new ArrayList<DTOBagTag>();
		for (BagTag bt : select("select B." + FIELDS.replace(",", ",B.") + " from BAGTAG B left join DISTRIBUTIONPOINT DP"
				+ " on DP.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID left join PACKINGNOTE PN on PN.PACKINGNOTE_ID = B.PACKINGNOTE_ID"
				+ " left join STOP S on S.STOP_ID = " + stopColumn + " left join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID" + where
				+ " order by B.PRIMARYID", values.toArray()))
			result.add(BagTag.toDTOObject(loadForDisplay(bt)));
		return result;
	}

	/** the tag with what the grid shows loaded: its distribution point with department and customer, stop with route, note and stay */
	private BagTag loadForDisplay(BagTag bt) throws ServerArchipelException {
		DistributionPoint dp = bt.getDistributionPoint();
		if (dp != null) {
			Main.getBean(IPDDistributionPoint.class).loadInfo(dp);
			if (dp.getDepartment() != null) {
				Main.getBean(IPDDepartment.class).loadInfo(dp.getDepartment());
				if (dp.getDepartment().getCustomer() != null)
					Main.getBean(IPDCustomer.class).loadInfo(dp.getDepartment().getCustomer());
			}
		}
		if (bt.getStop() != null) {
			Main.getBean(IPDStop.class).loadInfo(bt.getStop());
			if (bt.getStop().getRouteControl() != null) {
				Main.getBean(IPDRouteControl.class).loadInfo(bt.getStop().getRouteControl());
				if (bt.getStop().getRouteControl().getRoute() != null)
					Main.getBean(IPDRoute.class).loadInfo(bt.getStop().getRouteControl().getRoute());
			}
		}
		if (bt.getPackingNote() != null) {
			Main.getBean(IPDPackingNote.class).loadInfo(bt.getPackingNote());
			if (bt.getPackingNote().getRoute() != null)
				Main.getBean(IPDRoute.class).loadInfo(bt.getPackingNote().getRoute());
		}
		if (bt.getStay() != null)
			Main.getBean(IPDStay.class).loadInfo(bt.getStay());
		return bt;
	}

	/** @return the number in the first column of the first row, 0 when there is none */
	private long number(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
