package obvatia.dal;

import static obvatia.dal.PlantProcessProcedures.LAUNDRY_STAY;
import static obvatia.dal.PlantProcessProcedures.now;
import static obvatia.dal.PlantProcessProcedures.status;
import static obvatia.dal.PlantProcessProcedures.today;
import static obvatia.dal.StoredProcedures.columnList;
import static obvatia.dal.StoredProcedures.first;
import static obvatia.dal.StoredProcedures.lines;
import static obvatia.dal.StoredProcedures.nextID;
import static obvatia.dal.StoredProcedures.row;
import static obvatia.dal.StoredProcedures.rows;
import static obvatia.dal.StoredProcedures.update;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/**
 * The stored procedures of garments, stock rooms, purchasing, shipments and scanning, for H2: registered in
 * obvatia/dal/schema.sql with CREATE ALIAS, each in a schema named after its package, as {@link StoredProcedures} does.
 */
public final class GarmentProcedures {

	private GarmentProcedures() {
	}

	static String text(Object o) {
		return StoredProcedures.str(o);
	}

	// ---------------------------------------------------------------- PACK_SORT

	/** The route stop's and customer's part of a sort string: the stop's sort sequence (else its number) and the customer number, padded. */
	private static String sortPrefix(Connection conn, long customerID, long routeStopID) throws SQLException {
		Object[] r = first(conn, "select NVL(RS.SORTSEQUENCE, CAST(RS.STOPNUMBER AS VARCHAR2(20))), (select CUSTOMERNUMBER from CUSTOMER "
				+ "where CUSTOMER_ID = ?) from DUAL left join ROUTESTOP RS on RS.ROUTESTOP_ID = ?", customerID, routeStopID);
		return String.format("%6s%10s", text(r[0]), text(r[1]));
	}

	/** The garment's wearer, locker and delivery point: sort mode, department, delivery point, bank, locker, wearer, product, size codes. */
	private static Object[] sortFields(Connection conn, long uniqueItemID) throws SQLException {
		Object[] r = first(conn, "select C.GARMENTBATCHSORTING, D.DEPARTMENTNUMBER, NVL(DPL.CODE, DP.CODE), L.BANK, L.LOCKER, W.WEARERNUMBER, P.CODE, S.CODE "
				+ "from UNIQUEITEM UI join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
				+ "left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID left join UNIQUEITEMNONPOOL UNP on UNP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UNP.WEAREREMPLOYMENT_ID left join WEARER W on W.WEARER_ID = WE.WEARER_ID "
				+ "left join DISTRIBUTIONPOINT DIP on DIP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID left join DEPARTMENT D on D.DEPARTMENT_ID = DIP.DEPARTMENT_ID "
				+ "left join DELIVERYPOINT DP on DP.DELIVERYPOINT_ID = WE.DELIVERYPOINT_ID left join LOCKER L on L.LOCKER_ID = WE.LOCKER_ID "
				+ "left join DELIVERYPOINT DPL on DPL.DELIVERYPOINT_ID = L.DELIVERYPOINT_ID where UI.UNIQUEITEM_ID = ?", uniqueItemID);
		return r == null ? new Object[8] : r;
	}

	/**
	 * PACK_SORT.GETSORTSTRING(plant, customer, route stop, unique item): where an inscanned garment goes in its sort batch
	 * (SORTBATCHCONTENTS.SORTSTRING, by which the batch is sorted): its route stop's sort sequence and its customer number,
	 * then the customer's garment batch sorting as the scan forms build it (GenericScanProcedures.getSortStringForUI):
	 * 1 department, 2 delivery point, 3 delivery point, bank and locker, 4 wearer, 5 product and size, 6 product, 7 size.
	 */
	public static String getSortString(Connection conn, Long plantID, long customerID, long routeStopID, long uniqueItemID) throws SQLException {
		Object[] f = sortFields(conn, uniqueItemID);
		String key;
		switch (f[0] == null ? 0 : ((Number) f[0]).intValue()) {
		case 1:
			key = String.format("%24s", text(f[1]));
			break;
		case 2:
			key = text(f[2]);
			break;
		case 3:
			key = String.format("%-6s%-6s%-6s", text(f[2]), text(f[3]), text(f[4]));
			break;
		case 4:
			key = String.format("%24s", text(f[5]));
			break;
		case 5:
			key = String.format("%-12s%-12s", text(f[6]), text(f[7]));
			break;
		case 6:
			key = text(f[6]);
			break;
		case 7:
			key = text(f[7]);
			break;
		default:
			key = "";
		}
		return sortPrefix(conn, customerID, routeStopID) + key;
	}

	/**
	 * PACK_SORT.GETSORTSTRINGSUPPORT(plant, customer, route stop, unique item): the sort string with the sorting support
	 * module, which sorts a customer's garments by wearer whatever the customer's own sorting: route stop and customer as
	 * {@link #getSortString}, then bank, locker and wearer number (the order that the sort batch contents show per wearer).
	 */
	public static String getSortStringSupport(Connection conn, Long plantID, long customerID, long routeStopID, long uniqueItemID) throws SQLException {
		Object[] f = sortFields(conn, uniqueItemID);
		return sortPrefix(conn, customerID, routeStopID) + String.format("%-6s%-6s%12s", text(f[3]), text(f[4]), text(f[5]));
	}

	// ---------------------------------------------------------------- soil scans

	/**
	 * IMPORTSOILSCAN(plant, file name): the soil scans of a file of the plant's soil scan folder (setting IMPDIRSOILSCAN),
	 * which InterfaceSoilScan hands over one by one. Nothing defines the file's layout, so it is the plainest form: one
	 * garment a line, its ID code as the first ';'-separated field and, optionally, the scan time (yyyy-MM-dd HH:mm:ss) as
	 * the second. Each garment known in the plant's business units is scanned in as the inscan screen does: a scan, and
	 * the garment moves to the laundry (stay 30); unknown ID codes are skipped.
	 */
	public static void importSoilScan(Connection conn, long plantID, String fileName) throws SQLException {
		for (String[] f : StoredProcedures.readLines(StoredProcedures.file(conn, plantID, "IMPDIRSOILSCAN", fileName))) {
			Timestamp at = f.length > 1 && !f[1].isEmpty() ? Timestamp.valueOf(f[1].length() == 10 ? f[1] + " 00:00:00" : f[1]) : now();
			Object[] ui = first(conn, "select UI.UNIQUEITEM_ID from UNIQUEITEM UI, BUSINESSUNIT BU where UI.PRIMARYID = ? and BU.BUSINESSUNIT_ID = "
					+ "UI.BUSINESSUNIT_ID and BU.PLANT_ID = ?", f[0], plantID);
			if (ui == null)
				continue;
			update(conn, "insert into SCAN (SCAN_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, PRIMARYID, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, "
					+ "SIZEDEFINITION_LINK_ID, STAY_ID, STATUS_ID, PREVSTAY_ID, SYSTEMUSER_ID, TIMESTAMP) select SEQ_SCAN.NEXTVAL, UI.BUSINESSUNIT_ID, ?, "
					+ "UI.PRIMARYID, UI.UNIQUEITEM_ID, UI.RELATEDCUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, " + LAUNDRY_STAY + ", UI.STATUS_ID, "
					+ "UI.STAY_ID, 1, ? from UNIQUEITEM UI where UI.UNIQUEITEM_ID = ?", at, now(), ui[0]);
			update(conn, "update UNIQUEITEM set PREVSTAY_ID = STAY_ID, STAY_ID = " + LAUNDRY_STAY + ", STAYCHANGEDATE = ?, LASTSCANDATE = ?, "
					+ "LASTINSCANDATE = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", at, at, at, now(), ui[0]);
		}
	}

	// ---------------------------------------------------------------- PACK_ADVANCEDPICKING

	/**
	 * PACK_ADVANCEDPICKING.CREATE_OPTIMIZED_PICKLIST(stock room, area, mobile device, user, OUT pick list, OUT number, OUT
	 * message): one pick list of the pool garments (stock type 2) reserved for the open lines of the stock room's new work
	 * orders (WO 10) that no pick list holds yet, with an area only those stored in its locations: a line per stock
	 * reservation, numbered in the picking sequence of the location that holds most of its garments (which the line's
	 * location gets), each reservation as the line's origin. The number comes from the pick list sequence of the stock
	 * room's business unit, as PDPickList numbers them. OUT 7 is 0, or 1 when there is nothing to pick (no pick list).
	 */
	public static ResultSet createOptimizedPickList(Connection conn, long stockRoomID, String areaCode, Long mobileDeviceID, long userID,
			Object o5, Object o6, Object o7) throws SQLException {
		int[] types = { Types.NUMERIC, Types.VARCHAR, Types.NUMERIC, Types.NUMERIC, Types.INTEGER, Types.INTEGER, Types.INTEGER };
		if (columnList(conn))
			return row(conn, types);
		String area = areaCode == null || areaCode.isEmpty() ? "" : " and SRL.AREACODE = ?";
		String location = "(select SQ.STOCKROOMLOCATION_ID from STOCKQUANTITY SQ, STOCKROOMLOCATION SRL where SQ.STOCKRESERVATIONPERGRADE_ID = "
				+ "WOLR.STOCKRESERVATIONPERGRADE_ID and SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID and NVL(SQ.QTYUNIQUE, 0) > 0" + area
				+ " order by SQ.QTYUNIQUE desc, SRL.PICKINGSEQUENCE fetch first 1 rows only)";
		Object[] params = area.isEmpty() ? new Object[] { stockRoomID } : new Object[] { areaCode, stockRoomID };
		List<Object[]> reserved = rows(conn, "select WOLR.WORKORDERLINE_ID, WOLR.STOCKRESERVATIONPERGRADE_ID, WOLR.QUANTITY, LOC, "
				+ "(select PICKINGSEQUENCE from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = LOC) SEQ from (select WOLR.*, " + location + " LOC "
				+ "from WORKORDERLINERESERVATION WOLR, WORKORDERLINE WOL, WORKORDER WO, STATUS ST where WOL.WORKORDERLINE_ID = WOLR.WORKORDERLINE_ID "
				+ "and WO.WORKORDER_ID = WOL.WORKORDER_ID and ST.STATUS_ID = WO.STATUS_ID and ST.STATUSTYPE = 'WO' and ST.CODE = '10' "
				+ "and WO.PROCESSINGSTOCKROOM_ID = ? and WOLR.STOCKTYPE = 2 and NVL(WOLR.QUANTITY, 0) > 0 and not exists (select 1 from PICKLISTLINEORIGIN O "
				+ "where O.BASELINETABLE = 'WORKORDERLINE' and O.BASELINETABLE_LINK_ID = WOLR.WORKORDERLINE_ID)) WOLR where LOC is not null or ? is null "
				+ "order by SEQ nulls last, WOLR.STOCKRESERVATIONPERGRADE_ID, WOLR.WORKORDERLINE_ID", append(params, areaCode == null || areaCode.isEmpty()
						? null : areaCode));
		if (reserved.isEmpty())
			return row(conn, types, stockRoomID, areaCode, mobileDeviceID, userID, 0, 0, 1);
		Object[] sr = first(conn, "select BU.BUSINESSUNIT_ID, BU.CODE from STOCKROOM SR, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID "
				+ "and SR.STOCKROOM_ID = ?", stockRoomID);
		long pickListID = nextID(conn, "SEQ_PICKLIST");
		long number = nextID(conn, "SEQ_PICKLIST_" + sr[1]);
		Timestamp now = now();
		update(conn, "insert into PICKLIST (PICKLIST_ID, PICKLISTNUMBER, STATUS_ID, BUSINESSUNIT_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, PICKLISTTYPE, "
				+ "PICKLISTPRINTED, CREATIONUSER_ID, CREATIONTIMESTAMP, AREACODE, MOBILEDEVICE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, 1, 1, "
				+ "'N', ?, ?, ?, ?, ?, ?)", pickListID, number, status(conn, "PL", "10"), sr[0], stockRoomID, userID, now, areaCode, mobileDeviceID, userID, now);
		java.util.Map<Object, Long> lineOfReservation = new java.util.HashMap<Object, Long>();
		int lineNumber = 0;
		for (Object[] r : reserved) {
			Long line = lineOfReservation.get(r[1]);
			if (line == null) {
				line = nextID(conn, "SEQ_PICKLISTLINE");
				lineOfReservation.put(r[1], line);
				update(conn, "insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QTYTOPICK, QTYPICKED, "
						+ "LINENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, 2, ?, 0, ?, ?, ?)", line, pickListID, r[1], r[2], ++lineNumber, userID, now);
				if (r[3] != null)
					update(conn, "insert into PICKLISTLINELOCATION (PICKLISTLOCATION_ID, PICKLISTLINE_ID, STOCKROOMLOCATION_ID, QTYTOPICK, QTYPICKED, "
							+ "SYSTEMUSER_ID, TIMESTAMP) values (SEQ_PICKLISTLINELOCATION.NEXTVAL, ?, ?, ?, 0, ?, ?)", line, r[3], r[2], userID, now);
			} else {
				update(conn, "update PICKLISTLINE set QTYTOPICK = QTYTOPICK + ? where PICKLISTLINE_ID = ?", r[2], line);
				update(conn, "update PICKLISTLINELOCATION set QTYTOPICK = QTYTOPICK + ? where PICKLISTLINE_ID = ?", r[2], line);
			}
			update(conn, "insert into PICKLISTLINEORIGIN (PICKLISTLINEORIGIN_ID, PICKLISTLINE_ID, BASELINETABLE, BASELINETABLE_LINK_ID, BASELINETYPE, "
					+ "QTYTOPICK, QTYPICKED, QTYISSUED, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_PICKLISTLINEORIGIN.NEXTVAL, ?, 'WORKORDERLINE', ?, 1, ?, 0, 0, ?, ?)",
					line, r[0], r[2], userID, now);
		}
		return row(conn, types, stockRoomID, areaCode, mobileDeviceID, userID, pickListID, number, 0);
	}

	static Object[] append(Object[] values, Object last) {
		Object[] all = java.util.Arrays.copyOf(values, values.length + 1);
		all[values.length] = last;
		return all;
	}

	// ---------------------------------------------------------------- contacts

	/**
	 * WO_OUTOFSERVICE_CONTACT(business unit, work order, customer, user): a new contact (status 0, of the default contact
	 * category, shown on the route list) with the customer about the garments of the work order taken out of service,
	 * which the customer's contacts show for follow-up; its call number is its ID.
	 */
	public static void woOutOfServiceContact(Connection conn, long businessUnitID, long workOrderID, long customerID, long userID) throws SQLException {
		long id = nextID(conn, "SEQ_CONTACT");
		Object[] user = first(conn, "select FULLNAME from SYSTEMUSER where SYSTEMUSER_ID = ?", userID);
		update(conn, "insert into CONTACT (CONTACT_ID, CUSTOMER_LINK_ID, BUSINESSUNIT_ID, CONTACTCATEGORY_ID, CREATEDBYUSER_ID, CREATEDBYUSERNAME, NEWDATE, "
				+ "CALLNUMBER, STATUS, SHOWONROUTELIST, CONTACTNOTES, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, (select min(CONTACTCATEGORY_ID) "
				+ "from CONTACTCATEGORY where DEFAULTCONTACTCATEGORY = 'Y'), ?, ?, ?, ?, 0, 1, ?, ?, ?)", id, customerID, businessUnitID, userID,
				user == null ? null : user[0], today(), id, "Work order " + text(first(conn, "select WORKORDERNUMBER from WORKORDER where WORKORDER_ID = ?",
						workOrderID)[0]) + ": garments taken out of service", userID, now());
	}

	// ---------------------------------------------------------------- AUS_EXPORT_DC_WORKORDERS

	/**
	 * AUS_EXPORT_DC_WORKORDERS.RESET_PO_BOXQTY_CORRECTIONS(stock room): the purchase order lines of the stock room's new
	 * purchase orders (PO 10) lose the correction that rounded their ordered quantity up to whole boxes: the quantity
	 * ordered becomes again what was ordered for stock and for direct issue.
	 */
	public static void resetPOBoxQtyCorrections(Connection conn, long stockRoomID) throws SQLException {
		update(conn, "update PURCHASEORDERLINE POL set QUANTITYORDERED = NVL(QUANTITYORDEREDSTOCK, 0) + NVL(QUANTITYORDEREDDIRECTISSUE, 0), TIMESTAMP = ? "
				+ "where NVL(QUANTITYORDEREDSTOCK, 0) + NVL(QUANTITYORDEREDDIRECTISSUE, 0) > 0 and QUANTITYORDERED <> NVL(QUANTITYORDEREDSTOCK, 0) "
				+ "+ NVL(QUANTITYORDEREDDIRECTISSUE, 0) and PURCHASEORDERHEADER_ID in (select POH.PURCHASEORDERHEADER_ID from PURCHASEORDERHEADER POH, STATUS ST "
				+ "where ST.STATUS_ID = POH.STATUS_ID and ST.STATUSTYPE = 'PO' and ST.CODE = '10' and POH.STOCKROOM_ID = ?)", now(), stockRoomID);
	}

	/**
	 * AUS_EXPORT_DC_WORKORDERS.RECALCULATEPRWOLINKS(): the links of the open work order lines (not filled, cancelled or on
	 * a purchase order) to the purchase requisitions that supply them: each gets the requisition of its work order's stock
	 * room, product, size and requested grade, or none.
	 */
	public static void recalculatePrWoLinks(Connection conn) throws SQLException {
		update(conn, "update WORKORDERLINE WOL set PURCHASEREQUEST_ID = (select min(PR.PURCHASEREQUISITION_ID) from PURCHASEREQUISITION PR, WORKORDER WO "
				+ "where WO.WORKORDER_ID = WOL.WORKORDER_ID and PR.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID and PR.PRODUCT_ID = WOL.PRODUCT_LINK_ID "
				+ "and NVL(PR.SIZEDEFINITION_ID, 0) = NVL(WOL.SIZEDEFINITION_LINK_ID, 0) and NVL(PR.REQUESTEDGRADE_ID, 0) = NVL(WOL.REQUESTEDGRADE_ID, 0)) "
				+ "where WOL.PURCHASEORDERLINE_ID is null and NVL(WOL.QUANTITYFILLED, 0) + NVL(WOL.QUANTITYCANCELLED, 0) < NVL(WOL.QUANTITYORDERED, 0)");
	}

	// ---------------------------------------------------------------- PACK_POSPLIT

	/**
	 * PACK_POSPLIT.CREATEPOS(stock room, user, additional info, financial interface): the stock room's purchase requisitions
	 * with a quantity to order become purchase orders (PO 05, waiting for approval), split per supplier, customer of
	 * customer-owned goods, ship-to and delivery point: a line per requisition, ordered for stock. Each order gets the next
	 * number of the stock room's business unit (as GarmentService numbers them), the additional info and, with the
	 * financial interface (1), is marked to be exported (ERPEXPORT 'N'); the requisitions are then removed.
	 */
	public static void createPOs(Connection conn, long stockRoomID, long userID, Long additionalInfo, int finInterface) throws SQLException {
		Object[] sr = first(conn, "select BU.BUSINESSUNIT_ID, BU.CODE from STOCKROOM SR, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID "
				+ "and SR.STOCKROOM_ID = ?", stockRoomID);
		Timestamp now = now();
		Long status = status(conn, "PO", "05");
		java.util.Map<String, Long> orders = new java.util.HashMap<String, Long>();
		for (Object[] pr : rows(conn, "select PURCHASEREQUISITION_ID, SUPPLIER_ID, CASE WHEN CUSTOMEROWNED = 'Y' THEN CUSTOMER_ID END, SHIPTO, "
				+ "SHIPTOSTOCKROOM_ID, DELIVERYPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, QTYTOORDER, PURCHASEPRICE, CUSTOMEROWNED, "
				+ "LEGALENTITY_ID, BILLTOCOMPANY from PURCHASEREQUISITION where STOCKROOM_ID = ? and NVL(QTYTOORDER, 0) > 0 order by SUPPLIER_ID, "
				+ "PURCHASEREQUISITION_ID", stockRoomID)) {
			String key = java.util.Arrays.asList(pr[1], pr[2], pr[3], pr[4], pr[5]).toString();
			Long po = orders.get(key);
			if (po == null) {
				po = nextID(conn, "SEQ_PURCHASEORDERHEADER");
				orders.put(key, po);
				update(conn, "insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STOCKROOM_ID, SUPPLIER_ID, STATUS_ID, "
						+ "CUSTOMER_LINK_ID, SPLITCUSTOMER_LINK_ID, BUSINESSUNIT_ID, CREATIONBUSINESSUNIT_ID, ORDERDATE, SHIPTO, SHIPTOSTOCKROOM_ID, "
						+ "DELIVERYPOINT_LINK_ID, CUSTOMEROWNED, LEGALENTITY_ID, BILLTOCOMPANY, POSPLITADDITIONALINFO, ERPEXPORT, ORDERUSER_ID, ORIGIN, "
						+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, ?, ?)", po,
						nextID(conn, "SEQ_PURCHASEORDER_" + sr[1]), stockRoomID, pr[1], status, pr[2], pr[2], sr[0], sr[0], today(), pr[3], pr[4], pr[5],
						pr[11], pr[12], pr[13], additionalInfo == null ? null : additionalInfo.toString(), finInterface == 1 ? "N" : null, userID, userID, now);
			}
			update(conn, "insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
					+ "REQUESTEDGRADE_ID, QUANTITYORDERED, QUANTITYORDEREDSTOCK, QUANTITYORDEREDDIRECTISSUE, QUANTITYCANCELLED, QUANTITYRECEIVED, "
					+ "PURCHASEPRICE, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_PURCHASEORDERLINE.NEXTVAL, ?, ?, ?, ?, ?, ?, 0, 0, 0, ?, ?, ?)", po, pr[6], pr[7],
					pr[8], pr[9], pr[9], pr[10], userID, now);
			update(conn, "delete from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ?", pr[0]);
		}
		for (Long po : orders.values())
			update(conn, "update PURCHASEORDERHEADER set ORDERAMOUNT = (select sum(QUANTITYORDERED * NVL(PURCHASEPRICE, 0)) from PURCHASEORDERLINE "
					+ "where PURCHASEORDERHEADER_ID = ?) where PURCHASEORDERHEADER_ID = ?", po, po);
	}

	// ---------------------------------------------------------------- PACK_SHIPMENTLIST

	/** The lines of a shipment list: its number, work order, product, size, grade and shipped quantity. */
	private static List<Object[]> shipmentLines(Connection conn, long shipmentListID) throws SQLException {
		return rows(conn, "select SL.SHIPMENTLISTNUMBER, WO.WORKORDERNUMBER, P.CODE, S.CODE, WOL.REQUESTEDGRADE_ID, SLL.QUANTITYSHIPPED, "
				+ "SLL.WORKORDERLINE_ID from SHIPMENTLIST SL join SHIPMENTLISTLINE SLL on SLL.SHIPMENTLIST_ID = SL.SHIPMENTLIST_ID "
				+ "join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = SLL.WORKORDERLINE_ID join WORKORDER WO on WO.WORKORDER_ID = WOL.WORKORDER_ID "
				+ "left join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_LINK_ID left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID "
				+ "where SL.SHIPMENTLIST_ID = ? order by SLL.SHIPMENTLISTLINE_ID", shipmentListID);
	}

	/**
	 * PACK_SHIPMENTLIST.CREATECUSTOMSFILE(shipment list, OUT contents): the customs file of a shipment list, which
	 * ShipmentProcedures writes to the folder of the setting CUSTOMSFILEPATH and mails. Nothing defines the customs'
	 * layout, so it is the plainest form: a ';'-separated line per shipped work order line with the shipment list number,
	 * work order number, product code, size code and quantity shipped; null when the list ships nothing.
	 */
	public static ResultSet createCustomsFile(Connection conn, long shipmentListID, Object contents) throws SQLException {
		int[] types = { Types.NUMERIC, Types.CLOB };
		if (columnList(conn))
			return row(conn, types);
		List<Object[]> lines = new java.util.ArrayList<Object[]>();
		for (Object[] r : shipmentLines(conn, shipmentListID))
			lines.add(new Object[] { r[0], r[1], r[2], r[3], r[5] });
		return row(conn, types, shipmentListID, lines.isEmpty() ? null : lines(lines));
	}

	/**
	 * PACK_SHIPMENTLIST.RECEIVESHIPMENTLIST(shipment list, user): the shipment list is received where it was shipped to:
	 * it is closed (SL 30) with today as completion date, and the work order lines it ships count the shipped quantity as
	 * filled (up to the quantity ordered), a line filled completely getting today as completion date.
	 */
	public static void receiveShipmentList(Connection conn, long shipmentListID, long userID) throws SQLException {
		Timestamp now = now();
		for (Object[] r : shipmentLines(conn, shipmentListID))
			update(conn, "update WORKORDERLINE set QUANTITYFILLED = least(NVL(QUANTITYORDERED, 0), NVL(QUANTITYFILLED, 0) + ?), COMPLETIONDATE = CASE WHEN "
					+ "NVL(QUANTITYFILLED, 0) + ? >= NVL(QUANTITYORDERED, 0) THEN ? ELSE COMPLETIONDATE END, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where WORKORDERLINE_ID = ?", Long.parseLong(text(r[5]).isEmpty() ? "0" : text(r[5])), Long.parseLong(text(r[5]).isEmpty() ? "0"
							: text(r[5])), today(), userID, now, r[6]);
		update(conn, "update SHIPMENTLIST set STATUS_ID = ?, COMPLETIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SHIPMENTLIST_ID = ?",
				status(conn, "SL", "30"), today(), userID, now, shipmentListID);
	}

	// ---------------------------------------------------------------- sort batches

	/**
	 * SORTBATCHPREPARATION(plant, forecast correction): the sort batches of the plant's sort batch definitions for today's
	 * day that have no batch yet for today are prepared (status 0), with the number of garments expected: the garments of
	 * the customers on the definitions' routes driven today that are at the customer or in the laundry, times the
	 * forecast correction (FORECASTCORRECTION, a factor; 0 counts as 1).
	 */
	public static void sortBatchPreparation(Connection conn, long plantID, double forecastCorrection) throws SQLException {
		java.sql.Date today = today();
		double factor = forecastCorrection == 0 ? 1 : forecastCorrection;
		for (Object[] d : rows(conn, "select SBD.SORTBATCHDEFINITION_ID, SBD.DAY_ID, SBD.BATCHNUMBER, SBD.DESCRIPTION, SBD.COLOR, SBD.BYPASSSORTING, "
				+ "(select count(*) from UNIQUEITEM UI, STAY S where S.STAY_ID = UI.STAY_ID and S.STAYNR between 20 and 39 and UI.RELATEDCUSTOMER_ID in ("
				+ "select RS.CUSTOMER_ID from ROUTE R, ROUTESTOP RS, ROUTECONTROL RC where R.SORTBATCHDEFINITION_ID = SBD.SORTBATCHDEFINITION_ID "
				+ "and RS.ROUTE_ID = R.ROUTE_ID and RC.ROUTE_ID = R.ROUTE_ID and RC.DRIVINGDATE = ?)) from SORTBATCHDEFINITION SBD where SBD.PLANT_ID = ? "
				+ "and SBD.DAY_ID = ? and not exists (select 1 from SORTBATCH SB where SB.SORTBATCHDEFINITION_ID = SBD.SORTBATCHDEFINITION_ID "
				+ "and SB.BATCHDATE = ?)", today, plantID, DatabaseFunctions.getAbsDayNumber(new Timestamp(today.getTime())), today))
			update(conn, "insert into SORTBATCH (SORTBATCH_ID, PLANT_ID, SORTBATCHDEFINITION_ID, DAY_ID, BATCHNUMBER, DESCRIPTION, COLOR, BYPASSSORTING, "
					+ "STATUS, BATCHDATE, NUMBEROFGARMENTSTOTAL, TIMESTAMP) values (SEQ_SORTBATCH.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?, ?)", plantID, d[0],
					d[1], d[2], d[3], d[4], "Y".equals(d[5]) ? 1 : 0, today, Math.round(((Number) d[6]).longValue() * factor), now());
	}
}
