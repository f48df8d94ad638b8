package obvatia.dal;

import static obvatia.dal.StoredProcedures.columnList;
import static obvatia.dal.StoredProcedures.first;
import static obvatia.dal.StoredProcedures.log;
import static obvatia.dal.StoredProcedures.logPart;
import static obvatia.dal.StoredProcedures.nextID;
import static obvatia.dal.StoredProcedures.plantOfProcess;
import static obvatia.dal.StoredProcedures.row;
import static obvatia.dal.StoredProcedures.rows;
import static obvatia.dal.StoredProcedures.update;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

/**
 * The stored procedures of the scheduled plant processes (obvatia.bl.applicationaccess.ApplicationAccessService runs them
 * through the plant process delegate), for H2: registered in obvatia/dal/schema.sql with CREATE ALIAS, each in a schema
 * named after its package, as {@link StoredProcedures} does.
 */
public final class PlantProcessProcedures {

	private PlantProcessProcedures() {
	}

	/** The customers whose default business unit is of the plant, as SQL (one parameter: the plant). */
	static final String PLANT_CUSTOMERS = "select C.CUSTOMER_ID from CUSTOMER C, BUSINESSUNIT BU "
			+ "where C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ?";

	/** The business units of the plant, as SQL (one parameter: the plant). */
	static final String PLANT_BUS = "select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?";

	/** The stay of the garments in the laundry (type 1, number 30), where a scan-in puts them. */
	static final String LAUNDRY_STAY = "(select min(STAY_ID) from STAY where STAYTYPE = 1 and STAYNR = 30)";

	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	static Date today() {
		return Date.valueOf(LocalDate.now());
	}

	/** The status ID of a status type and code, null when it is not defined. */
	static Long status(Connection conn, String type, String code) throws SQLException {
		Object[] r = first(conn, "select min(STATUS_ID) from STATUS where STATUSTYPE = ? and CODE = ?", type, code);
		return r == null || r[0] == null ? null : ((Number) r[0]).longValue();
	}

	// ---------------------------------------------------------------- PACK_LOSSFORPOOL

	/**
	 * PACK_LOSSFORPOOL.LOSSFORPOOLPROCESS(plant process): the pool garments (POOLITEM 1) of the plant's customers that
	 * charge loss for pool items (CHARGELOSSFORPOOLITEMS) and have stayed at the customer (stays 20-29) longer than the
	 * customer's CHARGELOSSUNIQUEPOOLDAYS since their last outscan become a loss to invoice (UNIQUEITEMLOSS with status
	 * 0 and the garment's replacement price as loss amount, which the invoice generation charges); a loss whose garment
	 * came back since is cancelled (status 5) when it was not invoiced yet and is to be credited (status 2, its returned
	 * date and the loss amount as credit) when it was. Returns 0.
	 */
	public static int lossForPoolProcess(Connection conn, long plantProcessID) throws SQLException {
		long plantID = plantOfProcess(conn, plantProcessID);
		Timestamp now = now();
		Date today = today();
		for (Object[] r : rows(conn, "select UI.UNIQUEITEM_ID, UI.RELATEDCUSTOMER_ID, UI.LASTDISTRIBUTIONPOINT_LINK_ID, UI.PRODUCT_ID, "
				+ "UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID from UNIQUEITEM UI, STAY S, CUSTOMER C where S.STAY_ID = UI.STAY_ID "
				+ "and S.STAYNR between 20 and 29 and NVL(UI.POOLITEM, 0) = 1 and C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID "
				+ "and NVL(C.CHARGELOSSFORPOOLITEMS, 0) = 1 and UI.LASTOUTSCANDATE < CAST(? AS TIMESTAMP) - NVL(C.CHARGELOSSUNIQUEPOOLDAYS, 0) "
				+ "and C.CUSTOMER_ID in (" + PLANT_CUSTOMERS + ") and not exists (select 1 from UNIQUEITEMLOSS L "
				+ "where L.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID and L.LOSSSTATUS in (0, 1))", now, plantID))
			update(conn, "insert into UNIQUEITEMLOSS (UNIQUEITEMLOSS_ID, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, "
					+ "LOSSSTATUS, LOSSAMOUNT, LOSSCHARGEDATE, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_UNIQUEITEMLOSS.NEXTVAL, ?, ?, ?, 0, ?, ?, 1, ?)",
					r[0], r[1], r[2], DatabaseFunctions.replacementPrice(conn, (Number) r[1], (Number) r[3], (Number) r[4], (Number) r[5], now),
					today, now);
		String cameBack = " where LOSSSTATUS = ? and exists (select 1 from UNIQUEITEM UI where UI.UNIQUEITEM_ID = UNIQUEITEM_LINK_ID "
				+ "and UI.LASTINSCANDATE >= LOSSCHARGEDATE) and CUSTOMER_LINK_ID in (" + PLANT_CUSTOMERS + ")";
		update(conn, "update UNIQUEITEMLOSS set LOSSSTATUS = 5, TIMESTAMP = ?" + cameBack, now, 0, plantID);
		update(conn, "update UNIQUEITEMLOSS set LOSSSTATUS = 2, CREDITAMOUNT = LOSSAMOUNT, RETURNEDDATE = (select TRUNC(UI.LASTINSCANDATE) "
				+ "from UNIQUEITEM UI where UI.UNIQUEITEM_ID = UNIQUEITEM_LINK_ID), TIMESTAMP = ?" + cameBack, now, 1, plantID);
		return 0;
	}

	// ---------------------------------------------------------------- delivery variations

	/**
	 * UPDATEDELIVERYVARIATIONSLLG(plant process): the delivery variations of the plant's customers that are not processed
	 * and on no packing note, but whose delivery date has passed, move to the next driving date of the customer's route
	 * (the clean delivery, as PACK_DELIVERYBASICS determines it), so that the next packing notes take them along.
	 */
	public static void updateDeliveryVariationsLLG(Connection conn, long plantProcessID) throws SQLException {
		long plantID = plantOfProcess(conn, plantProcessID);
		Date today = today();
		for (Object[] dv : rows(conn, "select DV.DELIVERYVARIATIONS_ID, D.CUSTOMER_ID, DP.DELIVERYPOINT_ID from DELIVERYVARIATIONS DV, "
				+ "DISTRIBUTIONPOINT DP, DEPARTMENT D where DP.DISTRIBUTIONPOINT_ID = DV.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
				+ "and NVL(DV.PROCESSED, 'N') = 'N' and NVL(DV.PACKINGNOTE_ID, 0) = 0 and DV.DELIVERYDATE < ? and D.CUSTOMER_ID in ("
				+ PLANT_CUSTOMERS + ")", today, plantID)) {
			Object[] next = StoredProcedures.driving(conn, plantID, ((Number) dv[1]).longValue(), dv[2] == null ? null : ((Number) dv[2]).longValue(),
					today, true, false);
			if (next != null)
				update(conn, "update DELIVERYVARIATIONS set DELIVERYDATE = ?, TIMESTAMP = ? where DELIVERYVARIATIONS_ID = ?", next[4], now(), dv[0]);
		}
	}

	// ---------------------------------------------------------------- PACK_SCRUTINY

	/**
	 * PACK_SCRUTINY.SCRUTINYPROCESS(plant, stops, plant process, dialog, OUT log job, -, user, workstation): checks the stops
	 * before their packing notes are made, the given stops (from the stops table) or, for a scheduled run, the stops of the
	 * plant's route controls from today on whose scrutiny has not started (scrutiny status 10): a stop whose customer has
	 * delivery variations for the driving date that still need a check (scrutiny status other than 0, 10 and 30, neither
	 * the customer (SCRUTINYEXCLUDECHECKDV) nor their reason code (EXCLUDESCRUTINYCHECK) excluding them) is not approved
	 * for its delivery variations (21); a stop without a soil count for a pick-up whose route control was driven is not
	 * approved for its soil receiving (20); the others are approved (30), as is a route control when all its stops are.
	 * The outcome is logged in a new log job (OUT 5), which the stops table shows.
	 */
	public static ResultSet scrutinyProcess(Connection conn, Long plantID, Long[] stopIDs, Long plantProcessID, Long dialogID,
			Object logJob, Object unused, Long userID, Long workstationID) throws SQLException {
		// the stops come back empty, as H2 gives a result column no array type
		int[] types = StoredProcedures.types(8, Types.NUMERIC);
		if (columnList(conn))
			return row(conn, types);
		if (plantID == null && plantProcessID != null)
			plantID = plantOfProcess(conn, plantProcessID);
		long jobID = nextID(conn, "SEQ_ABSLOGPROCESSJOB");
		update(conn, "insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, DIALOG_ID, PLANT_ID, PLANTPROCESS_ID, STARTTIMESTAMP, WORKSTATION_ID, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)", jobID, dialogID, plantID, plantProcessID, now(), workstationID, userID, now());
		long partID = logPart(conn, jobID, "Scrutiny", userID);
		String stops = "select S.STOP_ID, S.CUSTOMER_LINK_ID, RC.DRIVINGDATE, S.STOPNUMBER, S.ROUTECONTROL_ID from STOP S, ROUTECONTROL RC "
				+ "where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and ";
		List<Object[]> list;
		if (stopIDs != null) {
			StringBuilder in = new StringBuilder();
			for (Object id : stopIDs)
				in.append(in.length() > 0 ? ", " : "").append(((Number) id).longValue());
			list = in.length() == 0 ? new java.util.ArrayList<Object[]>() : rows(conn, stops + "S.STOP_ID in (" + in + ") order by S.STOP_ID");
		} else
			list = rows(conn, stops + "RC.PLANT_ID = ? and RC.DRIVINGDATE >= ? and NVL(RC.SCRUTINYSTATUS, 10) = 10 order by RC.ROUTECONTROL_ID, "
					+ "S.STOPNUMBER", plantID, today());
		java.util.Set<Object> routeControls = new java.util.LinkedHashSet<Object>();
		for (Object[] s : list) {
			Object customer = s[1], date = s[2];
			int status = 30;
			if (first(conn, "select 1 from DELIVERYVARIATIONS DV, DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C where DP.DISTRIBUTIONPOINT_ID = "
					+ "DV.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and C.CUSTOMER_ID = D.CUSTOMER_ID and D.CUSTOMER_ID = ? "
					+ "and TRUNC(DV.DELIVERYDATE) = TRUNC(CAST(? AS DATE)) and NVL(DV.SCRUTINYSTATUS, 0) not in (0, 10, 30) "
					+ "and NVL(C.SCRUTINYEXCLUDECHECKDV, 0) = 0 and not exists (select 1 from REASONCODE R where R.REASONCODE_ID = DV.REASONCODE_ID "
					+ "and R.EXCLUDESCRUTINYCHECK = 'Y')", customer, date) != null)
				status = 21;
			else if (first(conn, "select 1 from ROUTECONTROL RC where RC.ROUTECONTROL_ID = ? and RC.DRIVINGDATE < TRUNC(SYSDATE) and not exists ("
					+ "select 1 from SOILCOUNT SC, DISTRIBUTIONPOINT DP, DEPARTMENT D where SC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID "
					+ "and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? and SC.COUNTDATE = RC.DRIVINGDATE)", s[4], customer) != null)
				status = 20;
			update(conn, "update STOP set SCRUTINYSTATUS = ?, SYSTEMUSER_ID = NVL(?, SYSTEMUSER_ID), TIMESTAMP = ? where STOP_ID = ?", status, userID,
					now(), s[0]);
			log(conn, partID, status == 30 ? 0 : 1, "Stop " + StoredProcedures.str(s[3]) + " of customer " + StoredProcedures.str(customer) + ": scrutiny status " + status, userID);
			routeControls.add(s[4]);
		}
		for (Object rc : routeControls)
			update(conn, "update ROUTECONTROL set SCRUTINYSTATUS = 30, TIMESTAMP = ? where ROUTECONTROL_ID = ? and not exists (select 1 from STOP S "
					+ "where S.ROUTECONTROL_ID = ? and NVL(S.SCRUTINYSTATUS, 10) <> 30)", now(), rc, rc);
		update(conn, "update ABSLOGPROCESSJOB set ENDTIMESTAMP = ? where ABSLOGPROCESSJOB_ID = ?", now(), jobID);
		return row(conn, types, plantID, null, plantProcessID, dialogID, jobID, null, userID, workstationID);
	}

	// ---------------------------------------------------------------- cleanroom

	/**
	 * AUTOCOMPLETECLEANROOMCHARGES(plant process, log part, user): the clean-room charges (sterilization runs of charge type
	 * 1) of the plant's business units that are still open (status 0, the charge that a sterilizer's charge file would
	 * complete) and whose program has ended (PROGRAMENDTIME passed, or created before today without one) are completed as
	 * sterilized (status 1) at their program's end; each is logged.
	 */
	public static void autoCompleteCleanroomCharges(Connection conn, long plantProcessID, long logPartID, long userID) throws SQLException {
		long plantID = plantOfProcess(conn, plantProcessID);
		Timestamp now = now();
		for (Object[] r : rows(conn, "select STERILIZATIONRUN_ID, CHARGENUMBER, NVL(PROGRAMENDTIME, ?) from STERILIZATIONRUN where CHARGETYPE = 1 "
				+ "and STATUS = 0 and BUSINESSUNIT_ID in (" + PLANT_BUS + ") and (PROGRAMENDTIME <= ? or (PROGRAMENDTIME is null "
				+ "and TIMESTAMP < TRUNC(SYSDATE))) order by STERILIZATIONRUN_ID", now, plantID, now)) {
			update(conn, "update STERILIZATIONRUN set STATUS = 1, STERILIZATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STERILIZATIONRUN_ID = ?",
					new Timestamp(((java.util.Date) r[2]).getTime()), userID, now, r[0]);
			log(conn, logPartID, 0, "Clean-room charge " + r[1] + " completed", userID);
		}
	}

	// ---------------------------------------------------------------- PACK_STOCKROOM

	/**
	 * PACK_STOCKROOM.DETERMINESLOWFASTMOVERS(plant process, user, OUT errors): ranks the stock definitions of the stock rooms
	 * that the plant's business units manage by the quantity taken out of stock (the negative stock transactions) in the
	 * last 52 weeks: those that together make up the first 80% of a stock room's quantity are fast movers (2), the others
	 * slow movers (1), as STOCKDEFINITIONPERITEM.PRODUCTCONSUMPTIONRANKING that the stock forms and the purchase requests
	 * read. OUT 3: 0 errors.
	 */
	public static ResultSet determineSlowFastMovers(Connection conn, long plantProcessID, long userID, Object errors) throws SQLException {
		int[] types = { Types.NUMERIC, Types.NUMERIC, Types.NUMERIC };
		if (columnList(conn))
			return row(conn, types);
		long plantID = plantOfProcess(conn, plantProcessID);
		Date from = Date.valueOf(LocalDate.now().minusWeeks(52));
		Object stockRoom = null;
		double total = 0, cumulated = 0;
		for (Object[] r : rows(conn, "select SDI.STOCKDEFINITIONPERITEM_ID, SDI.STOCKROOM_ID, (select NVL(-sum(ST.QUANTITY), 0) from STOCKTRANSACTION ST, "
				+ "STOCKRESERVATIONPERGRADE SRG where ST.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and NVL(SRG.STOCKDEFINITIONPERITEM_ID, "
				+ "SRG.STOCKDEFINITONPERITEM_ID) = SDI.STOCKDEFINITIONPERITEM_ID and ST.QUANTITY < 0 and ST.TRANSACTIONDATE >= ?) ISSUED, "
				+ "(select NVL(-sum(ST.QUANTITY), 0) from STOCKTRANSACTION ST, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM S2 "
				+ "where ST.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and S2.STOCKDEFINITIONPERITEM_ID = NVL(SRG.STOCKDEFINITIONPERITEM_ID, "
				+ "SRG.STOCKDEFINITONPERITEM_ID) and S2.STOCKROOM_ID = SDI.STOCKROOM_ID and ST.QUANTITY < 0 and ST.TRANSACTIONDATE >= ?) "
				+ "from STOCKDEFINITIONPERITEM SDI, STOCKROOM SR, BUSINESSUNIT BU where SR.STOCKROOM_ID = SDI.STOCKROOM_ID "
				+ "and BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID and BU.PLANT_ID = ? order by SDI.STOCKROOM_ID, ISSUED desc, SDI.STOCKDEFINITIONPERITEM_ID",
				from, from, plantID)) {
			if (!r[1].equals(stockRoom)) {
				stockRoom = r[1];
				total = ((Number) r[3]).doubleValue();
				cumulated = 0;
			}
			double issued = ((Number) r[2]).doubleValue();
			boolean fast = issued > 0 && cumulated < 0.8 * total;
			cumulated += issued;
			update(conn, "update STOCKDEFINITIONPERITEM set PRODUCTCONSUMPTIONRANKING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKDEFINITIONPERITEM_ID = ?",
					fast ? 2 : 1, userID, now(), r[0]);
		}
		return row(conn, types, plantProcessID, userID, 0);
	}

	// ---------------------------------------------------------------- PACK_FILLWEIGHTDELIVERYHIST

	/**
	 * PACK_FILLWEIGHTDELIVERYHIST.FILLWEIGHTBASEDDELIVERYHISTORY(plant, plant process, -, user): the weighed containers of
	 * the plant's packing notes that are not yet in the weight-based delivery history go into it, one history row per
	 * packing note and weighing category with the net weight (gross less tare weight), price and amount of its containers
	 * and the note's delivery date; each container is linked to its row (PACKINGNOTECONTAINER.WEIGHTBASEDDELHISTORY_ID).
	 */
	public static void fillWeightBasedDeliveryHistory(Connection conn, long plantID, Long plantProcessID, Object unused, long userID)
			throws SQLException {
		Timestamp now = now();
		for (Object[] r : rows(conn, "select PN.PACKINGNOTE_ID, PNC.WEIGHINGCATEGORY_ID, D.CUSTOMER_ID, PN.DISTRIBUTIONPOINT_ID, TRUNC(PN.DELIVERYDATE), "
				+ "PN.PROCESSBUSINESSUNIT_ID, sum(NVL(PNC.GROSSWEIGHT, 0) - NVL(PNC.TAREWEIGHT, 0)), max(PNC.PRICE), sum(CAST(PNC.AMOUNT AS NUMBER)) "
				+ "from PACKINGNOTECONTAINER PNC, PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT D where PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID "
				+ "and DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and PNC.WEIGHTBASEDDELHISTORY_ID is null "
				+ "and PNC.GROSSWEIGHT is not null and PN.PROCESSBUSINESSUNIT_ID in (" + PLANT_BUS + ") group by PN.PACKINGNOTE_ID, "
				+ "PNC.WEIGHINGCATEGORY_ID, D.CUSTOMER_ID, PN.DISTRIBUTIONPOINT_ID, TRUNC(PN.DELIVERYDATE), PN.PROCESSBUSINESSUNIT_ID", plantID)) {
			long id = nextID(conn, "SEQ_WEIGHTBASEDDELHISTORY");
			LocalDate date = ((java.util.Date) r[4]).toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
			update(conn, "insert into WEIGHTBASEDDELHISTORY (WEIGHTBASEDDELHISTORY_ID, PACKINGNOTE_ID, WEIGHINGCATEGORY_ID, CUSTOMER_LINK_ID, "
					+ "DISTRIBUTIONPOINT_LINK_ID, DELIVERYDATE, YEAR, WEEK, PROCESSBUSINESSUNIT_ID, NETWEIGHT, PRICE, AMOUNT, PLANTPROCESS_ID, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, r[0], r[1], r[2], r[3], Date.valueOf(date),
					date.get(java.time.temporal.IsoFields.WEEK_BASED_YEAR), date.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR), r[5], r[6],
					r[7], r[8], plantProcessID, userID, now);
			update(conn, "update PACKINGNOTECONTAINER set WEIGHTBASEDDELHISTORY_ID = ? where PACKINGNOTE_ID = ? and NVL(WEIGHINGCATEGORY_ID, -1) = "
					+ "NVL(?, -1) and WEIGHTBASEDDELHISTORY_ID is null and GROSSWEIGHT is not null", id, r[0], r[1]);
		}
	}

	// ---------------------------------------------------------------- PACK_DELIVERYEFFICIENCY

	/**
	 * PACK_DELIVERYEFFICIENCY.CUSTOMERS_CHECK(plant, user): the customers of the plant whose delivery efficiency is checked
	 * (CUSTOMEREFFICIENCYCHECK.CHECKACTIVE) and whose packing notes of the last four weeks delivered fewer items on average
	 * than their minimum per delivery are written to the log (ABSLOG, source CUSTOMERS_CHECK, one line per customer), as
	 * no table holds the outcome.
	 */
	public static void customersCheck(Connection conn, long plantID, long userID) throws SQLException {
		Timestamp now = now();
		for (Object[] r : rows(conn, "select C.CUSTOMERNUMBER, C.NAME, E.MINITEMSPERDELIVERY, count(distinct PN.PACKINGNOTE_ID), NVL(sum(PNL.DELIVEREDAMOUNT), 0) "
				+ "from CUSTOMEREFFICIENCYCHECK E, CUSTOMER C, DEPARTMENT D, DISTRIBUTIONPOINT DP, PACKINGNOTE PN, PACKINGNOTELINE PNL "
				+ "where E.CHECKACTIVE = 'Y' and C.CUSTOMER_ID = E.CUSTOMER_ID and D.CUSTOMER_ID = C.CUSTOMER_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID "
				+ "and PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.DELIVERYDATE >= ? "
				+ "and C.CUSTOMER_ID in (" + PLANT_CUSTOMERS + ") group by C.CUSTOMERNUMBER, C.NAME, E.MINITEMSPERDELIVERY "
				+ "having NVL(sum(PNL.DELIVEREDAMOUNT), 0) < count(distinct PN.PACKINGNOTE_ID) * NVL(E.MINITEMSPERDELIVERY, 0) order by C.CUSTOMERNUMBER",
				Date.valueOf(LocalDate.now().minusWeeks(4)), plantID)) {
			String message = "Customer " + StoredProcedures.str(r[0]) + " " + r[1] + ": " + String.format(java.util.Locale.ROOT, "%.1f",
					((Number) r[4]).doubleValue() / ((Number) r[3]).doubleValue()) + " items per delivery, minimum " + StoredProcedures.str(r[2]);
			update(conn, "insert into ABSLOG (ABSLOG_ID, LOGSOURCE, LOGTYPE, MESSAGE, NOOFOCCURENCIES, PLANT_ID, PRIORITY, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (SEQ_ABSLOG.NEXTVAL, 'CUSTOMERS_CHECK', 1, ?, 1, ?, 1, ?, ?)", message.length() > 255 ? message.substring(0, 255) : message,
					plantID, userID, now);
		}
	}

	// ---------------------------------------------------------------- PACK_CHANGETOPRODUCT

	/**
	 * PACK_CHANGETOPRODUCT.CHARGETOPRODUCTDAILY(plant, log job, user): the garments outscanned up to yesterday by the plant's
	 * business units that are on no packing note yet (DELIVERYSCAN without PACKINGNOTE_ID, delivered) are charged as
	 * products: see {@link #chargeToProduct}.
	 */
	public static void chargeToProductDaily(Connection conn, long plantID, long logJobID, long userID) throws SQLException {
		chargeToProduct(conn, plantID, logJobID, userID, today(), "ChargeToProductDaily");
	}

	/** PACK_CHANGETOPRODUCT.CHARGETOPRODUCTWEEKLY(plant, log job, user): as the daily run, for the scans up to the end of last week. */
	public static void chargeToProductWeekly(Connection conn, long plantID, long logJobID, long userID) throws SQLException {
		chargeToProduct(conn, plantID, logJobID, userID, Date.valueOf(LocalDate.now().with(DayOfWeek.MONDAY)), "ChargeToProductWeekly");
	}

	/**
	 * The delivery scans made before the date that are on no packing note become packing notes of origin 15 (the charge to
	 * product process): one per business unit, distribution point and scan date, with a line per product, size and
	 * finishing method whose delivered amount is the number of garments, numbered as the business unit numbers its notes;
	 * the scans are linked to their note. Each note is logged in a part of the log job.
	 */
	private static void chargeToProduct(Connection conn, long plantID, long logJobID, long userID, Date before, String name) throws SQLException {
		long partID = logPart(conn, logJobID, name, userID);
		Long status = status(conn, "PN", "10");
		Timestamp now = now();
		String scans = "from DELIVERYSCAN DS where NVL(DS.PACKINGNOTE_ID, 0) = 0 and NVL(DS.OUTSCANNODELIVERY, 0) = 0 and DS.SCANTIMESTAMP < ? "
				+ "and DS.BUSINESSUNIT_ID in (" + PLANT_BUS + ")";
		for (Object[] pn : rows(conn, "select DS.BUSINESSUNIT_ID, DS.DISTRIBUTIONPOINT_LINK_ID, TRUNC(DS.SCANTIMESTAMP), min(DS.DELIVERYPOINT_LINK_ID), "
				+ "(select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = DS.BUSINESSUNIT_ID) " + scans + " group by DS.BUSINESSUNIT_ID, "
				+ "DS.DISTRIBUTIONPOINT_LINK_ID, TRUNC(DS.SCANTIMESTAMP) order by 1, 2, 3", before, plantID)) {
			long id = nextID(conn, "SEQ_PACKINGNOTE");
			long number = nextID(conn, "SEQ_PACKINGNOTE_" + pn[4]);
			Date date = new Date(((java.util.Date) pn[2]).getTime());
			update(conn, "insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DELIVERYDATE, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, "
					+ "ORIGIN, DELIVERYPOINT_ID, INVOICESTATUS, CREATIONSYSTEMUSER_ID, CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (?, ?, ?, ?, ?, ?, 15, ?, 0, ?, ?, ?, ?)", id, number, status, date, pn[1], pn[0], pn[3], userID, now, userID, now);
			String mine = scans + " and DS.BUSINESSUNIT_ID = ? and DS.DISTRIBUTIONPOINT_LINK_ID = ? and TRUNC(DS.SCANTIMESTAMP) = ?";
			update(conn, "insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "STANDARDAMOUNT, VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, ORIGIN, CREATIONSYSTEMUSER_ID, CREATIONTIMESTAMP, "
					+ "SYSTEMUSER_ID, TIMESTAMP) select SEQ_PACKINGNOTELINE.NEXTVAL, ?, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, "
					+ "0, 0, QTY, QTY, 15, ?, ?, ?, ? from (select DS.PRODUCT_LINK_ID, DS.SIZEDEFINITION_LINK_ID, DS.FINISHINGMETHOD_ID, count(*) QTY "
					+ mine + " group by DS.PRODUCT_LINK_ID, DS.SIZEDEFINITION_LINK_ID, DS.FINISHINGMETHOD_ID)", id, userID, now, userID, now, before,
					plantID, pn[0], pn[1], date);
			int garments = update(conn, "update DELIVERYSCAN DS set PACKINGNOTE_ID = ? where NVL(DS.PACKINGNOTE_ID, 0) = 0 and NVL(DS.OUTSCANNODELIVERY, 0) = 0 "
					+ "and DS.SCANTIMESTAMP < ? and DS.BUSINESSUNIT_ID = ? and DS.DISTRIBUTIONPOINT_LINK_ID = ? and TRUNC(DS.SCANTIMESTAMP) = ?", id,
					before, pn[0], pn[1], date);
			log(conn, partID, 0, "Packing note " + number + " of distribution point " + StoredProcedures.str(pn[1]) + " for " + date + ": " + garments + " garments", userID);
		}
	}

	// ---------------------------------------------------------------- production buffers

	/**
	 * FILLPRODPROCBUFFERSNAPSHOT(plant, log job, user): a snapshot, taken now, of the garments that wait in the plant's
	 * production process buffers (UNIQUEITEMBUFFERINFO of the plant, each in the buffer its latest production process scan
	 * put it in) per buffer, product and size (PRODPROCBUFFERSNAPSHOT, which nothing else reads); the number of rows is
	 * logged.
	 */
	public static void fillProdProcBufferSnapshot(Connection conn, long plantID, long logJobID, long userID) throws SQLException {
		int n = update(conn, "insert into PRODPROCBUFFERSNAPSHOT (PRODPROCBUFFERSNAPSHOT_ID, SNAPSHOTTIMESTAMP, PLANT_ID, PRODUCTIONPROCESSBUFFER_ID, "
				+ "PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) select SEQ_PRODPROCBUFFERSNAPSHOT.NEXTVAL, ?, ?, "
				+ "B, P, S, Q, ?, ? from (select PPS.TOPRODPROCESSBUFFER_ID B, BI.PRODUCT_LINK_ID P, BI.SIZEDEFINITION_LINK_ID S, count(*) Q "
				+ "from UNIQUEITEMBUFFERINFO BI, PRODUCTIONPROCESSSCAN PPS where BI.PLANT_ID = ? and PPS.UNIQUEITEM_LINK_ID = BI.UNIQUEITEM_ID "
				+ "and PPS.TOPRODPROCESSBUFFER_ID is not null and PPS.SCANTIMESTAMP = (select max(P2.SCANTIMESTAMP) from PRODUCTIONPROCESSSCAN P2 "
				+ "where P2.UNIQUEITEM_LINK_ID = BI.UNIQUEITEM_ID) group by PPS.TOPRODPROCESSBUFFER_ID, BI.PRODUCT_LINK_ID, BI.SIZEDEFINITION_LINK_ID)",
				now(), plantID, userID, now(), plantID);
		log(conn, logPart(conn, logJobID, "FillProdProcBufferSnapshot", userID), 0, n + " buffer quantities taken", userID);
	}

	// ---------------------------------------------------------------- GUARANTEEDMINIMUMDELIVERY

	/**
	 * GUARANTEEDMINIMUMDELIVERY.CREATEDELIVERYLOAD(plant, log job, user): for each delivery point of the plant's customers
	 * with active wearer inventory, the delivery load of its next delivery date (the customer's next driving, as
	 * PACK_DELIVERYBASICS determines it), when it has none yet: a new load (status 1, which initialization and outscanning
	 * move on) coded after the delivery point and date, with a detail per active wearer inventory line whose quantity to
	 * deliver is the line's maximum inventory and whose available quantity is the number of the wearer's garments of the
	 * product and size in the laundry; each load is logged.
	 */
	public static void createDeliveryLoad(Connection conn, long plantID, long logJobID, long userID) throws SQLException {
		long partID = logPart(conn, logJobID, "CreateDeliveryLoad", userID);
		Timestamp now = now();
		Date today = today();
		for (Object[] dp : rows(conn, "select distinct WE.DELIVERYPOINT_ID, DP.CUSTOMER_ID, DP.CODE, C.DEFAULTBUSINESSUNIT_ID from WEAREREMPLOYMENT WE, "
				+ "WEARERINVENTORY WI, DELIVERYPOINT DP, CUSTOMER C where WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and DP.DELIVERYPOINT_ID = "
				+ "WE.DELIVERYPOINT_ID and C.CUSTOMER_ID = DP.CUSTOMER_ID and NVL(WI.DATEACTIVE, ?) <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?) "
				+ "and C.CUSTOMER_ID in (" + PLANT_CUSTOMERS + ") order by WE.DELIVERYPOINT_ID", today, today, today, plantID)) {
			Object[] next = StoredProcedures.driving(conn, plantID, ((Number) dp[1]).longValue(), ((Number) dp[0]).longValue(), today, true, true);
			if (next == null || first(conn, "select 1 from DELIVERYLOAD where DELIVERYPOINT_ID = ? and DELIVERYDATE = ?", dp[0], next[4]) != null)
				continue;
			long id = nextID(conn, "SEQ_DELIVERYLOAD");
			String code = dp[2] + " " + next[4];
			update(conn, "insert into DELIVERYLOAD (DELIVERYLOAD_ID, CODE, DELIVERYDATE, DELIVERYPOINT_ID, BUSINESSUNIT_ID, SEQUENCENUMBER, STATUS, "
					+ "CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, 1, 1, ?, ?, ?)", id, code, next[4], dp[0], dp[3], now, userID, now);
			int details = update(conn, "insert into DELIVERYLOADDETAIL (DELIVERYLOADDETAIL_ID, DELIVERYLOAD_ID, WEARERINVENTORY_ID, SORTPOSITION, "
					+ "TODELIVERQUANTITY, PERSONALIZEDAVAILABLEQTY, SYSTEMUSER_ID, TIMESTAMP) select SEQ_DELIVERYLOADDETAIL.NEXTVAL, ?, WI.WEARERINVENTORY_ID, "
					+ "row_number() over (order by W.WEARERNUMBER, WI.WEARERINVENTORY_ID), NVL(WI.MAXINVENTORY, 0), (select count(*) from UNIQUEITEM UI, "
					+ "UNIQUEITEMNONPOOL UNP, STAY S where UNP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UNP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
					+ "and UI.PRODUCT_ID = WI.PRODUCT_ID and UI.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID and S.STAY_ID = UI.STAY_ID and S.STAYNR between 30 "
					+ "and 39), ?, ? from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
					+ "and W.WEARER_ID = WE.WEARER_ID and WE.DELIVERYPOINT_ID = ? and NVL(WI.DATEACTIVE, ?) <= ? and (WI.DATEINACTIVE is null "
					+ "or WI.DATEINACTIVE > ?)", id, userID, now, dp[0], today, today, today);
			log(conn, partID, 0, "Delivery load " + code + ": " + details + " wearer inventory lines", userID);
		}
	}
}
