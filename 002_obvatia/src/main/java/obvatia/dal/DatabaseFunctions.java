package obvatia.dal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The database functions that the program's SQL calls, for H2: each is registered in
 * obvatia/dal/schema.sql with CREATE ALIAS under the name the SQL uses.
 */
public final class DatabaseFunctions {

	/**
	 * Packing notes (delivery notes) linked to neither a route control nor a stop, not invoiced,
	 * with status PN 10, 20 or 30, of a delivery point whose customer has an open stop (status 0
	 * or 3) on the route control, processed in the route control's plant; for a driving date
	 * before today only those delivered on or before it.
	 */
	private static final String UNASSIGNED_DN = "select count(distinct PN.PACKINGNOTE_ID) "
			+ "from PACKINGNOTE PN, STOP S, STATUS ST, DELIVERYPOINT DP, BUSINESSUNIT BU, ROUTECONTROL RC "
			+ "where S.CUSTOMER_LINK_ID = DP.CUSTOMER_ID and PN.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID "
			+ "and NVL(PN.DELIVERYPOINT_ID, 0) = NVL(S.DELIVERYPOINT_ID, 0) "
			+ "and PN.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = RC.PLANT_ID "
			+ "and S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and NVL(PN.ROUTECONTROL_ID, 0) = 0 and NVL(PN.STOP_ID, 0) = 0 "
			+ "and PN.INVOICESTATUS = 0 and PN.STATUS_ID = ST.STATUS_ID and ST.STATUSTYPE = ? and ST.CODE in (?, ?, ?) "
			+ "and S.STATUS in (?, ?) and (RC.DRIVINGDATE >= TRUNC(SYSDATE) or PN.DELIVERYDATE <= RC.DRIVINGDATE) "
			+ "and RC.ROUTECONTROL_ID = ?";

	private DatabaseFunctions() {
	}

	/**
	 * F_ASSIGNEDDN(routecontrol_id): the number of delivery notes that are to be assigned to the
	 * route control and are not yet linked to it or to one of its stops; more than 0 marks the
	 * route control as having unlinked delivery notes.
	 */
	public static int assignedDN(Connection con, long routeControlID) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement(UNASSIGNED_DN)) {
			int index = 1;
			stmt.setString(index++, "PN");
			stmt.setString(index++, "10");
			stmt.setString(index++, "20");
			stmt.setString(index++, "30");
			stmt.setInt(index++, 0);
			stmt.setInt(index++, 3);
			stmt.setLong(index++, routeControlID);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * F_GET_RQA_PLPD(productlistperdistribpoint_id, date, mode): the rental quantity of the product of a distribution
	 * point on the date, the sum of its rental quantity adjustments up to the date; mode 1 sums their quantities of
	 * the first delivery instead.
	 */
	public static int rentalQuantityPLPD(Connection con, long plpdID, java.sql.Date date, int mode) throws SQLException {
		return sum(con, "select sum(" + (mode == 1 ? "QUANTITYFIRSTDELIVERY" : "QUANTITY")
				+ ") from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and ADJUSTMENTDATE <= ?", plpdID, date);
	}

	/**
	 * F_GET_OSIA_PLPD(productlistperdistribpoint_id, date): the quantity on site of the product of a distribution
	 * point on the date, the sum of its on-site inventory adjustments up to the date.
	 */
	public static int onSiteQuantityPLPD(Connection con, long plpdID, java.sql.Date date) throws SQLException {
		return sum(con, "select sum(QUANTITY) from ONSITEINVENTORYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? and INVENTORYDATE <= ?",
				plpdID, date);
	}

	private static int sum(Connection con, String sql, long id, java.sql.Date date) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement(sql)) {
			stmt.setLong(1, id);
			stmt.setDate(2, date);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/** ISNUMERIC(text): 1 when the text is a number, else 0 */
	public static int isNumeric(String text) {
		return castVarcharAsNumber(text) != null ? 1 : 0;
	}

	/** CASTVARCHARASNUMBER(text): the number the text holds, null when it holds none */
	public static java.math.BigDecimal castVarcharAsNumber(String text) {
		try {
			return text == null ? null : new java.math.BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** NLSSORT(text, 'NLS_SORT=BINARY'): the key that sorts the text by its binary value, the text itself */
	public static String nlsSort(String text, String setting) {
		return text;
	}

	/** EMPTY_BLOB(): Oracle's empty BLOB, the value a BLOB column gets before its content is written */
	public static byte[] emptyBlob() {
		return new byte[0];
	}

	/** NUMTODSINTERVAL(number, unit): Oracle's interval of the number of days, hours, minutes or seconds (the unit) */
	public static java.time.Duration numToDsInterval(java.math.BigDecimal number, String unit) throws SQLException {
		Integer seconds = unit == null ? null : java.util.Map.of("DAY", 86400, "HOUR", 3600, "MINUTE", 60, "SECOND", 1).get(unit.trim().toUpperCase());
		if (number == null || seconds == null)
			throw new SQLException("Illegal argument for NUMTODSINTERVAL: " + number + ", " + unit);
		return java.time.Duration.ofNanos(number.multiply(java.math.BigDecimal.valueOf(seconds * 1_000_000_000L)).longValue());
	}

	/** SYS_CONTEXT('USERENV', parameter): the session's ID (SID), user (SESSION_USER) or schema (CURRENT_SCHEMA), as the database tells them */
	public static String sysContext(Connection con, String namespace, String parameter) throws SQLException {
		String expression = !"USERENV".equalsIgnoreCase(namespace) || parameter == null ? null
				: java.util.Map.of("SID", "SESSION_ID()", "SESSION_USER", "CURRENT_USER", "CURRENT_SCHEMA", "CURRENT_SCHEMA").get(parameter.toUpperCase());
		if (expression == null)
			throw new SQLException("Invalid parameter of SYS_CONTEXT: " + namespace + ", " + parameter);
		try (PreparedStatement stmt = con.prepareStatement("select " + expression); ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * MONTHS_BETWEEN(date, date2): Oracle's number of months from date2 to date; whole when both fall on the same day of
	 * their months or on the last days of their months, else with the difference of the days (and times) over 31 days
	 */
	public static Double monthsBetween(java.sql.Timestamp date, java.sql.Timestamp date2) {
		if (date == null || date2 == null)
			return null;
		java.time.LocalDateTime a = date.toLocalDateTime(), b = date2.toLocalDateTime();
		int months = (a.getYear() - b.getYear()) * 12 + a.getMonthValue() - b.getMonthValue();
		if (a.getDayOfMonth() == b.getDayOfMonth() || a.getDayOfMonth() == a.toLocalDate().lengthOfMonth() && b.getDayOfMonth() == b.toLocalDate().lengthOfMonth())
			return (double) months;
		return months + ((a.getDayOfMonth() - b.getDayOfMonth()) * 86400.0 + a.toLocalTime().toSecondOfDay() - b.toLocalTime().toSecondOfDay()) / (31 * 86400.0);
	}

	/** GETDATEDIFF(date, date2): the number of days from date2 to date, as whole days; null when either is null */
	public static Integer getDateDiff(java.sql.Timestamp date, java.sql.Timestamp date2) {
		if (date == null || date2 == null)
			return null;
		return (int) java.time.temporal.ChronoUnit.DAYS.between(date2.toLocalDateTime().toLocalDate(), date.toLocalDateTime().toLocalDate());
	}

	/** GETDATEONLY(timestamp): the date of a timestamp, without its time */
	public static java.sql.Date getDateOnly(java.sql.Timestamp timestamp) {
		return timestamp == null ? null : java.sql.Date.valueOf(timestamp.toLocalDateTime().toLocalDate());
	}

	/** GETABSDAYNUMBER(date): the program's number of the date's day of the week, Monday 1 to Sunday 7 (the DAY table's IDs) */
	public static Integer getAbsDayNumber(java.sql.Timestamp date) {
		return date == null ? null : date.toLocalDateTime().getDayOfWeek().getValue();
	}

	/** GETDATEFORWEEKYEAR(day, week, year): the date of the day (Monday 1 to Sunday 7) of the ISO week of the year */
	public static java.sql.Date getDateForWeekYear(int day, int week, int year) {
		return java.sql.Date.valueOf(java.time.LocalDate.of(year, 6, 1).with(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR, week)
				.with(java.time.DayOfWeek.of(day)));
	}

	/** GETROUTESTOPCODE(routestop_id): the code of a route stop, its route's number followed by its sort sequence (or else its stop number) */
	public static String getRouteStopCode(Connection con, long routeStopID) throws SQLException {
		Object[] r = StoredProcedures.first(con, "select R.ROUTENUMBER, NVL(RS.SORTSEQUENCE, CAST(RS.STOPNUMBER AS VARCHAR2(20))) from ROUTESTOP RS, ROUTE R "
				+ "where R.ROUTE_ID = RS.ROUTE_ID and RS.ROUTESTOP_ID = ?", routeStopID);
		return r == null ? null : (r[0] == null ? "" : r[0].toString()) + (r[1] == null ? "" : r[1].toString().trim());
	}

	/**
	 * ISSTRAIGHTEVENRETURNPROD(customer, product, size, finishing method, date): 1 when the customer's product line of the
	 * product, size and finishing method active on the date is exchanged straight even (STRAIGHTEVENEXCHANGE), else 0
	 */
	public static int isStraightEvenReturnProd(Connection con, long customerID, long productID, Long sizeID, Long finishingMethodID,
			java.sql.Timestamp date) throws SQLException {
		return StoredProcedures.first(con, "select 1 from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and NVL(SIZEDEFINITION_ID, 0) = "
				+ "NVL(?, 0) and NVL(FINISHINGMETHOD_ID, 0) = NVL(?, 0) and NVL(DATEACTIVE, ?) <= ? and (DATEINACTIVE is null or DATEINACTIVE >= ?) "
				+ "and STRAIGHTEVENEXCHANGE = 'Y'", customerID, productID, sizeID, finishingMethodID, date, date, date) == null ? 0 : 1;
	}

	/** The product lines of the distribution points of a customer's product line, as SQL (one parameter: the customer's product line). */
	private static final String PLPC_PLPDS = "select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERCUSTOMER PLPC, DEPARTMENT D, DISTRIBUTIONPOINT DP, "
			+ "PRODUCTLISTPERDISTRIBPOINT PLPD where PLPC.PRODUCTLISTPERCUSTOMER_ID = ? and D.CUSTOMER_ID = PLPC.CUSTOMER_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID "
			+ "and PLPD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and PLPD.PRODUCT_ID = PLPC.PRODUCT_ID and NVL(PLPD.SIZEDEFINITION_ID, 0) = "
			+ "NVL(PLPC.SIZEDEFINITION_ID, 0) and NVL(PLPD.FINISHINGMETHOD_ID, 0) = NVL(PLPC.FINISHINGMETHOD_ID, 0)";

	/** Loans that have not expired on the date, the rental quantity that related loan billing counts (one parameter: the date). */
	private static final String NOT_EXPIRED = " and (EXPIRATIONDATE is null or EXPIRATIONDATE > ?)";

	/** F_GET_RQA(productlistpercustomer_id, date): the rental quantity of a customer's product line on the date, over its distribution points */
	public static int rentalQuantity(Connection con, long plpcID, java.sql.Date date) throws SQLException {
		return (int) StoredProcedures.longValue(con, "select sum(QUANTITY) from RENTALQTYADJUSTMENT where ADJUSTMENTDATE <= ? and PRODUCTLISTPERDISTRIBPOINT_ID in ("
				+ PLPC_PLPDS + ")", date, plpcID);
	}

	/** F_GET_RQA_FORRELLOANBILLING(productlistpercustomer_id, date): as F_GET_RQA, counting only the loans not expired on the date */
	public static int rentalQuantityForRelatedLoanBilling(Connection con, long plpcID, java.sql.Date date) throws SQLException {
		return (int) StoredProcedures.longValue(con, "select sum(QUANTITY) from RENTALQTYADJUSTMENT where ADJUSTMENTDATE <= ?" + NOT_EXPIRED
				+ " and PRODUCTLISTPERDISTRIBPOINT_ID in (" + PLPC_PLPDS + ")", date, date, plpcID);
	}

	/** F_GET_RQA_FORRELLOANBILL_PLPD(productlistperdistribpoint_id, date): as F_GET_RQA_PLPD, counting only the loans not expired on the date */
	public static int rentalQuantityPLPDForRelatedLoanBilling(Connection con, long plpdID, java.sql.Date date) throws SQLException {
		return (int) StoredProcedures.longValue(con, "select sum(QUANTITY) from RENTALQTYADJUSTMENT where PRODUCTLISTPERDISTRIBPOINT_ID = ? "
				+ "and ADJUSTMENTDATE <= ?" + NOT_EXPIRED, plpdID, date, date);
	}

	/** F_GETMAINUNIQUERESIDENTIALFLAG(uniqueresidentialitem_id): the flag of a residential item that was set last, null when it has none */
	public static Long mainUniqueResidentialFlag(Connection con, long uriID) throws SQLException {
		Object[] r = StoredProcedures.first(con, "select FLAG_ID from UNIQUERESIDENTIALITEMFLAG where UNIQUERESIDENTIALITEM_ID = ? "
				+ "order by STARTDATE desc nulls last, TIMESTAMP desc nulls last", uriID);
		return r == null || r[0] == null ? null : ((Number) r[0]).longValue();
	}

	/**
	 * GETAVERAGEDELIVERYLASTWEEKS(distribution point, product, size, finishing method, date, weeks, language): the quantity
	 * of the product delivered to the distribution point per week, on average over the given number of weeks before the
	 * date, rounded
	 */
	public static int averageDeliveryLastWeeks(Connection con, long distributionPointID, long productID, Long sizeID, Long finishingMethodID,
			java.sql.Date date, Integer weeks, Long languageID) throws SQLException {
		if (weeks == null || weeks <= 0 || date == null)
			return 0;
		double sum = StoredProcedures.number(StoredProcedures.first(con, "select sum(AMOUNTDELIVERED) from DELIVERYHISTORY where DISTRIBUTIONPOINT_LINK_ID = ? "
				+ "and PRODUCT_LINK_ID = ? and NVL(SIZEDEFINITION_LINK_ID, 0) = NVL(?, 0) and NVL(FINISHINGMETHOD_ID, 0) = NVL(?, 0) and DELIVERYDATE < ? "
				+ "and DELIVERYDATE >= ?", distributionPointID, productID, sizeID, finishingMethodID, date,
				java.sql.Date.valueOf(date.toLocalDate().minusWeeks(weeks))));
		return (int) Math.round(sum / weeks);
	}

	/**
	 * FSGET_IDCODELENGTHS(plant, package type, primary): the lengths of the ID codes configured for the package type in the
	 * plant's business units, smallest first and separated by commas: those of the primary ID codes ('Y'), of the
	 * secondary ones ('N') or of both ('B')
	 */
	public static String idCodeLengths(Connection con, long plantID, long packageType, String primary) throws SQLException {
		StringBuilder sb = new StringBuilder();
		for (Object[] r : StoredProcedures.rows(con, "select distinct UIC.LENGTH from UNIQUEIDCONFIGURATION UIC, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = "
				+ "UIC.BUSINESSUNIT_ID and BU.PLANT_ID = ? and UIC.PACKAGETYPE = ? and UIC.LENGTH is not null and (? = 'B' or NVL(UIC.PRIMARYID, 'Y') = ?) "
				+ "order by UIC.LENGTH", plantID, packageType, primary, primary))
			sb.append(sb.length() > 0 ? "," : "").append(((Number) r[0]).intValue());
		return sb.toString();
	}

	/**
	 * PACK_PRICE.REPLACEMENT_PRICE(customer, product, size, finishing method, date): the price at which a garment of the
	 * customer is replaced: the customer's own replacement price of the product (in the size, else for every size) started
	 * last on the date, else that of the general price lists the customer uses on the date (by their priority); 0 without one
	 */
	public static double replacementPrice(Connection con, Number customerID, Number productID, Number sizeID, Number finishingMethodID,
			java.sql.Timestamp date) throws SQLException {
		Object[] r = StoredProcedures.first(con, "select PRICE from CUSTOMERREPLACEMENTPRICE where CUSTOMER_ID = ? and PRODUCT_ID = ? and (SIZEDEFINITION_ID = ? "
				+ "or SIZEDEFINITION_ID is null) and STARTDATE <= ? order by SIZEDEFINITION_ID nulls last, STARTDATE desc", customerID, productID, sizeID, date);
		if (r == null)
			r = StoredProcedures.first(con, "select G.PRICE from GENERALREPLACEMENTPRICE G, PRICELISTPERCUSTOMER PLC where PLC.CUSTOMER_ID = ? "
					+ "and G.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID and G.PRODUCT_ID = ? and (G.SIZEDEFINITION_ID = ? or G.SIZEDEFINITION_ID is null) "
					+ "and G.STARTDATE <= ? and NVL(PLC.DATEACTIVE, ?) <= ? and (PLC.DATEINACTIVE is null or PLC.DATEINACTIVE >= ?) "
					+ "order by PLC.PRIORITY nulls last, G.SIZEDEFINITION_ID nulls last, G.STARTDATE desc", customerID, productID, sizeID, date, date, date,
					date);
		return StoredProcedures.number(r);
	}

	/** STRAGG(value): Oracle's well-known string aggregate, the values of a group joined with commas */
	public static class Stragg implements org.h2.api.AggregateFunction {

		private final StringBuilder values = new StringBuilder();

		@Override
		public int getType(int[] inputTypes) {
			return java.sql.Types.VARCHAR;
		}

		@Override
		public void add(Object value) {
			if (value != null)
				values.append(values.length() > 0 ? "," : "").append(value);
		}

		@Override
		public Object getResult() {
			return values.length() == 0 ? null : values.toString();
		}
	}
}
