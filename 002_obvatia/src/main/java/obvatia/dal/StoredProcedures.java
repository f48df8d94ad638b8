package obvatia.dal;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * The stored procedures and functions that the program calls through JDBC ({call PACK_X.PROC(?, ...)},
 * {? = call F_X(?)}), for H2: each is registered in obvatia/dal/schema.sql with CREATE ALIAS, in a
 * schema named after its package. A procedure with OUT parameters returns one row whose columns are
 * its parameters in order (the IN ones echoed), which H2 hands back as the OUT values. The procedures of the plant
 * processes, of garments and stock rooms, and of the outside systems' files stand, by area, in PlantProcessProcedures,
 * GarmentProcedures and InterfaceProcedures, which use the plumbing here.
 */
public final class StoredProcedures {

	private StoredProcedures() {
	}

	// ---------------------------------------------------------------- plumbing

	/** The row of a procedure's parameters; empty while H2 only asks for its column list. */
	static ResultSet row(Connection conn, int[] types, Object... values) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		for (int i = 0; i < types.length; i++)
			rs.addColumn("P" + (i + 1), types[i], types[i] == Types.VARCHAR ? 4000 : types[i] == Types.CLOB ? Integer.MAX_VALUE : 19, 0);
		if (!"jdbc:columnlist:connection".equals(conn.getMetaData().getURL()))
			rs.addRow(values);
		return rs;
	}

	static boolean columnList(Connection conn) throws SQLException {
		return "jdbc:columnlist:connection".equals(conn.getMetaData().getURL());
	}

	static int[] types(int count, int type, int... tail) {
		int[] t = new int[count + tail.length];
		java.util.Arrays.fill(t, type);
		System.arraycopy(tail, 0, t, count, tail.length);
		return t;
	}

	/** The first row of a query, or null. */
	static Object[] first(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next())
					return null;
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getObject(i + 1);
				return row;
			}
		}
	}

	static int update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			return stmt.executeUpdate();
		}
	}

	static double number(Object[] row) {
		return row == null || row[0] == null ? 0 : ((Number) row[0]).doubleValue();
	}

	/** All rows of a query. */
	static java.util.List<Object[]> rows(Connection conn, String sql, Object... params) throws SQLException {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			try (ResultSet rs = stmt.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
						row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** The first column of the first row as a long; 0 when there is none. */
	static long longValue(Connection conn, String sql, Object... params) throws SQLException {
		return (long) number(first(conn, sql, params));
	}

	/** The next value of a sequence. */
	static long nextID(Connection conn, String sequence) throws SQLException {
		return longValue(conn, "select " + sequence + ".NEXTVAL from DUAL");
	}

	/** A new part of a process log job, named after the procedure; its lines are what the log viewer shows. */
	static long logPart(Connection conn, Long logJobID, String name, Long userID) throws SQLException {
		if (logJobID == null || logJobID <= 0)
			return -1; // no log job: the process's logging is turned off
		long id = nextID(conn, "SEQ_ABSLOGPROCESSJOBPART");
		update(conn, "insert into ABSLOGPROCESSJOBPART (ABSLOGPROCESSJOBPART_ID, ABSLOGPROCESSJOB_ID, PROCESSNAME, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?)", id, logJobID, name, userID, new Timestamp(System.currentTimeMillis()));
		return id;
	}

	/** A line of a process log job part (priority 0 information, 1 error). */
	static void log(Connection conn, Long logPartID, int priority, String message, Long userID) throws SQLException {
		if (logPartID == null || logPartID <= 0)
			return;
		update(conn, "insert into ABSLOGPROCESSJOBLINE (ABSLOGPROCESSJOBLINE_ID, ABSLOGPROCESSJOBPART_ID, MESSAGE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (SEQ_ABSLOGPROCESSJOBLINE.NEXTVAL, ?, ?, ?, ?, ?)", logPartID, message.length() > 4000 ? message.substring(0, 4000) : message,
				priority, userID, new Timestamp(System.currentTimeMillis()));
	}

	/** The value of a plant's system setting, null when it is not set. */
	static String setting(Connection conn, long plantID, String name) throws SQLException {
		Object[] r = first(conn, "select VALUE from SYSTEMSETTING where NAME = ? and PLANT_ID = ?", name, plantID);
		return r == null || r[0] == null || r[0].toString().trim().isEmpty() ? null : r[0].toString().trim();
	}

	/** The plant of a plant process. */
	static long plantOfProcess(Connection conn, long plantProcessID) throws SQLException {
		return longValue(conn, "select PLANT_ID from PLANTPROCESS where PLANTPROCESS_ID = ?", plantProcessID);
	}

	/** The file of the folder that a plant's setting names; an error when the setting is empty. */
	static java.io.File file(Connection conn, long plantID, String folderSetting, String name) throws SQLException {
		String folder = setting(conn, plantID, folderSetting);
		if (folder == null)
			throw new SQLException("System setting " + folderSetting + " (folder) is not set");
		new java.io.File(folder).mkdirs();
		return new java.io.File(folder, name);
	}

	/** Writes the rows as lines of ';'-separated fields (null as an empty field); @return the number of lines */
	static int writeLines(java.io.File file, java.util.List<Object[]> rows) throws SQLException {
		try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
			w.write(lines(rows));
		} catch (java.io.IOException e) {
			throw new SQLException("Cannot write " + file + ": " + e.getMessage(), e);
		}
		return rows.size();
	}

	/** The rows as lines of ';'-separated fields (dates as yyyy-MM-dd), each ending in CRLF. */
	static String lines(java.util.List<Object[]> rows) {
		StringBuilder sb = new StringBuilder();
		for (Object[] row : rows) {
			for (int i = 0; i < row.length; i++)
				sb.append(i > 0 ? ";" : "").append(row[i] instanceof java.util.Date ? new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) row[i])
						: str(row[i]));
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/** A value as text: empty for null, a number without exponent or trailing zeros, trimmed. */
	static String str(Object o) {
		return o == null ? "" : o instanceof java.math.BigDecimal ? ((java.math.BigDecimal) o).stripTrailingZeros().toPlainString() : o.toString().trim();
	}

	/** The non-empty lines of a text split into their ';'-separated fields, trimmed. */
	static java.util.List<String[]> fields(String text) {
		java.util.List<String[]> lines = new java.util.ArrayList<String[]>();
		for (String line : text.split("\\r?\\n")) {
			if (line.trim().isEmpty())
				continue;
			String[] f = line.split(";", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			lines.add(f);
		}
		return lines;
	}

	/** The fields of the lines of a file (see {@link #fields(String)}). */
	static java.util.List<String[]> readLines(java.io.File file) throws SQLException {
		try {
			return fields(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw new SQLException("Cannot read " + file + ": " + e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------- PACK_DELIVERYBASICS

	/**
	 * The customer's route stops (of its delivery point, or for the whole customer) active on the date, on routes
	 * of the plant, joined with the route control of their route driven first on or after (next = true) or last on
	 * or before (next = false) the date, and the stop of that route control: route, route stop, route control,
	 * stop, driving date; null when there is none.
	 */
	static Object[] driving(Connection conn, Long plantID, long customerID, Long deliveryPointID, Date date,
			boolean next, boolean after) throws SQLException {
		if (date == null)
			date = new Date(System.currentTimeMillis());
		String cmp = next ? (after ? ">" : ">=") : "<=";
		Object[] row = first(conn, "select R.ROUTE_ID, RS.ROUTESTOP_ID, RC.ROUTECONTROL_ID, "
				+ "(select min(S.STOP_ID) from STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID "
				+ "and (S.ROUTESTOP_ID = RS.ROUTESTOP_ID or (S.ROUTESTOP_ID is null and S.CUSTOMER_LINK_ID = RS.CUSTOMER_ID))), "
				+ "RC.DRIVINGDATE from ROUTESTOP RS, ROUTE R, ROUTECONTROL RC "
				+ "where RS.ROUTE_ID = R.ROUTE_ID and RC.ROUTE_ID = R.ROUTE_ID and RS.CUSTOMER_ID = ? "
				+ "and (CAST(? AS BIGINT) is null or RS.DELIVERYPOINT_ID is null or RS.DELIVERYPOINT_ID = ?) "
				+ "and (CAST(? AS BIGINT) is null or R.PLANT_ID = ?) and NVL(R.ACTIVE, 'Y') = 'Y' "
				+ "and (RS.DATEACTIVE is null or TRUNC(RS.DATEACTIVE) <= RC.DRIVINGDATE) "
				+ "and (RS.DATEINACTIVE is null or TRUNC(RS.DATEINACTIVE) > RC.DRIVINGDATE) "
				+ "and TRUNC(RC.DRIVINGDATE) " + cmp + " CAST(? AS DATE) "
				+ "order by RC.DRIVINGDATE " + (next ? "asc" : "desc") + ", RS.STOPNUMBER, RS.ROUTESTOP_ID",
				customerID, deliveryPointID, deliveryPointID, plantID, plantID, date);
		// Oracle mode reads a DATE column as a timestamp
		if (row != null && row[4] != null)
			row[4] = new Date(((java.util.Date) row[4]).getTime());
		return row;
	}

	/** The delivery point of a distribution point, when none is given. */
	private static Long deliveryPoint(Connection conn, Long deliveryPointID, Long distributionPointID) throws SQLException {
		if ((deliveryPointID != null && deliveryPointID > 0) || distributionPointID == null || distributionPointID <= 0)
			return deliveryPointID != null && deliveryPointID > 0 ? deliveryPointID : null;
		Object[] dp = first(conn, "select DELIVERYPOINT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", distributionPointID);
		return dp == null || dp[0] == null ? null : ((Number) dp[0]).longValue();
	}

	/**
	 * The ten outputs of the soil procedures: the pick-up on or before the date that brought the soil in (route,
	 * route stop, route control, stop, date), then the delivery that brings it back, the customer's first driving
	 * after the pick-up (route, route stop, route control, stop, date).
	 */
	private static Object[] soil(Connection conn, Long plantID, long customerID, Long deliveryPointID, Date date)
			throws SQLException {
		Object[] in = driving(conn, plantID, customerID, deliveryPointID, date, false, false);
		Object[] out = in != null ? driving(conn, plantID, customerID, deliveryPointID, (Date) in[4], true, true)
				: driving(conn, plantID, customerID, deliveryPointID, date, true, false);
		Object[] outs = new Object[10];
		if (in != null)
			System.arraycopy(in, 0, outs, 0, 5);
		if (out != null)
			System.arraycopy(out, 0, outs, 5, 5);
		return outs;
	}

	private static Object[] concat(Object[] inputs, Object[] outputs) {
		Object[] all = new Object[inputs.length + outputs.length];
		System.arraycopy(inputs, 0, all, 0, inputs.length);
		System.arraycopy(outputs, 0, all, inputs.length, outputs.length);
		return all;
	}

	private static final int[] IN_OUT_TYPES = { Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.DATE };

	/**
	 * PACK_DELIVERYBASICS.DETERMINEDELDATEROUTECLEAN: the delivery of clean goods to the customer, its first route
	 * control driven on or after the date. OUT 10-14: route stop, route, stop, route control, date.
	 */
	public static ResultSet determineDelDateRouteClean(Connection conn, Long plantID, long customerID, Long deliveryPointID,
			Long departmentID, Integer typeOfMerch, Date date, Long plpcID, Long distributionPointID, String log, Object o10,
			Object o11, Object o12, Object o13, Object o14) throws SQLException {
		int[] types = types(13, Types.NUMERIC, Types.DATE);
		types[5] = Types.DATE;
		types[8] = Types.VARCHAR;
		Object[] in = { plantID, customerID, deliveryPointID, departmentID, typeOfMerch, date, plpcID, distributionPointID, log };
		if (columnList(conn))
			return row(conn, types);
		Object[] d = driving(conn, positive(plantID), customerID, deliveryPoint(conn, deliveryPointID, distributionPointID), date, true, false);
		Object[] out = d == null ? new Object[5] : new Object[] { d[1], d[0], d[3], d[2], d[4] };
		return row(conn, types, concat(in, out));
	}

	/** PACK_DELIVERYBASICS.DETERMINEDELDATEROUTESOIL: see {@link #soil}; OUT 10-19. */
	public static ResultSet determineDelDateRouteSoil(Connection conn, Long plantID, long customerID, Long deliveryPointID,
			Long departmentID, Integer typeOfMerch, Date date, Long plpcID, Long distributionPointID, String log, Object o10,
			Object o11, Object o12, Object o13, Object o14, Object o15, Object o16, Object o17, Object o18, Object o19)
			throws SQLException {
		int[] types = types(9, Types.NUMERIC);
		types = concat(types, IN_OUT_TYPES, IN_OUT_TYPES);
		types[5] = Types.DATE;
		types[8] = Types.VARCHAR;
		if (columnList(conn))
			return row(conn, types);
		Object[] in = { plantID, customerID, deliveryPointID, departmentID, typeOfMerch, date, plpcID, distributionPointID, log };
		return row(conn, types, concat(in, soil(conn, positive(plantID), customerID, deliveryPoint(conn, deliveryPointID, distributionPointID), date)));
	}

	/** PACK_DELIVERYBASICS.DETERMINEDELDATEPWBSOIL: as the soil procedure for personal wash bags; OUT 8-17. */
	public static ResultSet determineDelDatePWBSoil(Connection conn, Long plantID, long customerID, Long deliveryPointID,
			Long departmentID, Date date, Long distributionPointID, String log, Object o8, Object o9, Object o10, Object o11,
			Object o12, Object o13, Object o14, Object o15, Object o16, Object o17) throws SQLException {
		int[] types = concat(new int[] { Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.DATE, Types.NUMERIC,
				Types.VARCHAR }, IN_OUT_TYPES, IN_OUT_TYPES);
		if (columnList(conn))
			return row(conn, types);
		Object[] in = { plantID, customerID, deliveryPointID, departmentID, date, distributionPointID, log };
		return row(conn, types, concat(in, soil(conn, positive(plantID), customerID, deliveryPoint(conn, deliveryPointID, distributionPointID), date)));
	}

	/**
	 * PACK_DELIVERYBASICS.DETERMINEDELDATEDISTRIBPOINT(plant, last in date, distribution point, flag): the soil
	 * outputs (OUT 5-14) for the customer and delivery point of a distribution point.
	 */
	public static ResultSet determineDelDateDistribPoint(Connection conn, Long plantID, Date lastInDate, Long distributionPointID,
			String flag, Object o5, Object o6, Object o7, Object o8, Object o9, Object o10, Object o11, Object o12, Object o13,
			Object o14) throws SQLException {
		int[] types = concat(new int[] { Types.NUMERIC, Types.DATE, Types.NUMERIC, Types.VARCHAR }, IN_OUT_TYPES, IN_OUT_TYPES);
		if (columnList(conn))
			return row(conn, types);
		Object[] in = { plantID, lastInDate, distributionPointID, flag };
		Object[] dp = first(conn, "select D.CUSTOMER_ID, DP.DELIVERYPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D "
				+ "where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and DP.DISTRIBUTIONPOINT_ID = ?", distributionPointID);
		Object[] outs = dp == null || dp[0] == null ? new Object[10]
				: soil(conn, positive(plantID), ((Number) dp[0]).longValue(), dp[1] == null ? null : ((Number) dp[1]).longValue(), lastInDate);
		return row(conn, types, concat(in, outs));
	}

	static Long positive(Long id) {
		return id != null && id > 0 ? id : null;
	}

	private static int[] concat(int[]... parts) {
		int n = 0;
		for (int[] p : parts)
			n += p.length;
		int[] all = new int[n];
		n = 0;
		for (int[] p : parts) {
			System.arraycopy(p, 0, all, n, p.length);
			n += p.length;
		}
		return all;
	}

	// ---------------------------------------------------------------- prices

	/** F_PURCHASEPRICE(supplier, product, size, date): the supplier's purchase price of the product in the size, the one started last on or before the date. */
	public static double purchasePrice(Connection conn, long supplierID, long productID, long sizeID, Timestamp date) throws SQLException {
		return number(first(conn, "select SPP.PURCHASEPRICE from SUPPLIERPRODUCTPRICE SPP, SUPPLIERPRODUCT SP "
				+ "where SPP.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID and SP.SUPPLIER_ID = ? and SP.PRODUCT_ID = ? "
				+ "and (SP.SIZEDEFINITION_ID = ? or SP.SIZEDEFINITION_ID is null) and SPP.STARTDATE <= ? "
				+ "order by SP.SIZEDEFINITION_ID nulls last, SPP.STARTDATE desc", supplierID, productID, sizeID, date));
	}

	/** F_GETAVGPURCHASEPRICE(stockreservationpergrade): the average piece value of the pieces in stock of the grade, weighted by their quantity. */
	public static double avgPurchasePrice(Connection conn, long srgID) throws SQLException {
		return number(first(conn, "select sum(QTYACTUALSTOCK * PIECEVALUE) / nullif(sum(QTYACTUALSTOCK), 0) "
				+ "from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? and QTYACTUALSTOCK > 0", srgID));
	}

	/**
	 * F_GETFIXEDSETTLEPRICEATDATE(stockreservationpergrade, date): the fixed price at which stock of the grade is
	 * settled, the price of the product and size on an active cost price list started last on or before the date.
	 */
	public static double fixedSettlePriceAtDate(Connection conn, long srgID, Timestamp date) throws SQLException {
		return number(first(conn, "select CPD.PRICE from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, "
				+ "COSTPRICELISTDETAIL CPD, COSTPRICELIST CP where SRG.STOCKRESERVATIONPERGRADE_ID = ? "
				+ "and SDI.STOCKDEFINITIONPERITEM_ID = NVL(SRG.STOCKDEFINITIONPERITEM_ID, SRG.STOCKDEFINITONPERITEM_ID) "
				+ "and CPD.PRODUCT_ID = SDI.PRODUCT_ID and (CPD.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID or CPD.SIZEDEFINITION_ID is null) "
				+ "and CP.COSTPRICELIST_ID = CPD.COSTPRICELIST_ID and NVL(CP.ACTIVE, 'Y') = 'Y' and CPD.STARTDATE <= ? "
				+ "order by CPD.SIZEDEFINITION_ID nulls last, CPD.STARTDATE desc", srgID, date));
	}

	/** F_GETFIXEDSETTLEPRICE(stockreservationpergrade): the fixed settle price today. */
	public static double fixedSettlePrice(Connection conn, long srgID) throws SQLException {
		return fixedSettlePriceAtDate(conn, srgID, new Timestamp(System.currentTimeMillis()));
	}

	// ---------------------------------------------------------------- customers and clients

	/**
	 * ISTEMPORARYDELIVERYSTOP3(year, week, standard delivery line): 1 when a temporary delivery stop of the line
	 * covers the week, either as a year-week range or as a range of weeks that comes back every year; else 0.
	 */
	public static int isTemporaryDeliveryStop3(Connection conn, int year, int week, long sdlID) throws SQLException {
		int yearWeek = year * 100 + week;
		return first(conn, "select 1 from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID = ? and ("
				+ "(NVL(TEMPORARYSTOPSTARTYEAR, 0) > 0 and TEMPORARYSTOPSTARTYEAR * 100 + NVL(TEMPSTOPSTARTWEEKFORYEAR, 0) <= ? "
				+ "and (NVL(TEMPORARYSTOPENDYEAR, 0) = 0 or TEMPORARYSTOPENDYEAR * 100 + NVL(TEMPSTOPENDWEEKFORYEAR, 0) >= ?)) "
				+ "or (NVL(TEMPORARYSTOPSTARTWEEK, 0) > 0 and NVL(TEMPORARYSTOPSTARTYEAR, 0) = 0 and ("
				+ "(TEMPORARYSTOPSTARTWEEK <= CAST(TEMPORARYSTOPENDWEEK AS INT) and ? between TEMPORARYSTOPSTARTWEEK and CAST(TEMPORARYSTOPENDWEEK AS INT)) "
				+ "or (TEMPORARYSTOPSTARTWEEK > CAST(TEMPORARYSTOPENDWEEK AS INT) and (? >= TEMPORARYSTOPSTARTWEEK or ? <= CAST(TEMPORARYSTOPENDWEEK AS INT))))))",
				sdlID, yearWeek, yearWeek, week, week, week) == null ? 0 : 1;
	}

	/** GETLASTCLIENTRENTDATE(client): the end of the last period for which rent was invoiced for the client. */
	public static Date lastClientRentdate(Connection conn, long clientID) throws SQLException {
		Object[] r = first(conn, "select max(IH.ENDDATE) from INVOICELINECLIENTRENT ILCR, INVOICELINE IL, INVOICEHEADER IH "
				+ "where ILCR.CLIENT_LINK_ID = ? and IL.INVOICELINE_ID = ILCR.INVOICELINE_ID and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID", clientID);
		return r == null || r[0] == null ? null : new Date(((java.util.Date) r[0]).getTime());
	}

	// ---------------------------------------------------------------- PACK_UTILITIES

	/**
	 * PACK_UTILITIES.CREATEIDCODESEQUENCE(prefix, package type, table, id column, business unit code, first, last,
	 * business unit column, extra): (re)creates the sequence PREFIX_BUCODE_TYPE that hands out the id codes of the
	 * range, going on after the highest code of the range already in the table. H2's sequences count within a BIGINT,
	 * where Oracle's take the 24 digits of a range: the sequence of a longer range stops at the largest BIGINT.
	 */
	public static void createIdCodeSequence(Connection conn, String prefix, String extraCode, String table, String idColumn,
			String buCode, String first, String last, String buColumn, String extra) throws SQLException {
		String name = prefix + "_" + buCode + "_" + extraCode;
		if (!name.matches("[A-Za-z0-9_]+") || !table.matches("[A-Za-z0-9_]+") || !idColumn.matches("[A-Za-z0-9_]+"))
			throw new SQLException("invalid id code sequence " + name);
		BigDecimal largest = BigDecimal.valueOf(Long.MAX_VALUE);
		long start = Long.parseLong(first.trim());
		long end = new BigDecimal(last.trim()).min(largest).longValue();
		Object[] max = first(conn, "select max(CAST(" + idColumn + " AS DECIMAL(28))) from " + table + " where LENGTH(" + idColumn
				+ ") = ? and " + idColumn + " between ? and ? and REGEXP_LIKE(" + idColumn + ", '^[0-9]+$')",
				first.trim().length(), first.trim(), last.trim());
		if (max != null && max[0] != null)
			start = Math.max(start, ((BigDecimal) max[0]).min(largest).longValue() + 1);
		try (java.sql.Statement stmt = conn.createStatement()) {
			stmt.execute("drop sequence if exists " + name);
			stmt.execute("create sequence " + name + " start with " + start + " increment by 1 minvalue " + Math.min(start, end)
					+ " maxvalue " + Math.max(start, end));
		}
	}

	// ---------------------------------------------------------------- plant processes

	/**
	 * CLEANUPGARMENTSCANS(plant, transaction type, up to date, minimum scans, OUT deleted): deletes, at most
	 * CLEANUP_CHUNK at a time, the scans of the transaction type in the plant's business units made before the
	 * date, keeping the latest minimum number of scans of each garment; OUT 5 is the number deleted.
	 */
	public static ResultSet cleanUpGarmentScans(Connection conn, long plantID, long transactionTypeID, Date upToDate,
			int minScans, Object deleted) throws SQLException {
		int[] types = { Types.NUMERIC, Types.NUMERIC, Types.DATE, Types.NUMERIC, Types.NUMERIC };
		if (columnList(conn))
			return row(conn, types);
		int count = update(conn, "delete from SCAN where SCAN_ID in (select SCAN_ID from (select S.SCAN_ID, S.SCANTIMESTAMP, "
				+ "row_number() over (partition by S.UNIQUEITEM_LINK_ID order by S.SCANTIMESTAMP desc, S.SCAN_ID desc) RN "
				+ "from SCAN S, BUSINESSUNIT BU where S.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ? "
				+ "and S.TRANSACTIONTYPE_ID = ?) where RN > ? and SCANTIMESTAMP < ? fetch first " + CLEANUP_CHUNK + " rows only)",
				plantID, transactionTypeID, minScans, upToDate);
		return row(conn, types, plantID, transactionTypeID, upToDate, minScans, count);
	}

	/** CLEANUPCONTAINERSCANS: as {@link #cleanUpGarmentScans} for the scans of containers, which have one kind only. */
	public static ResultSet cleanUpContainerScans(Connection conn, long plantID, long transactionTypeID, Date upToDate,
			int minScans, Object deleted) throws SQLException {
		int[] types = { Types.NUMERIC, Types.NUMERIC, Types.DATE, Types.NUMERIC, Types.NUMERIC };
		if (columnList(conn))
			return row(conn, types);
		int count = update(conn, "delete from CONTAINERSCAN where CONTAINERSCAN_ID in (select CONTAINERSCAN_ID from (select "
				+ "S.CONTAINERSCAN_ID, S.SCANTIMESTAMP, row_number() over (partition by S.CONTAINER_ID "
				+ "order by S.SCANTIMESTAMP desc, S.CONTAINERSCAN_ID desc) RN from CONTAINERSCAN S, BUSINESSUNIT BU "
				+ "where S.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ?) where RN > ? and SCANTIMESTAMP < ? "
				+ "fetch first " + CLEANUP_CHUNK + " rows only)", plantID, minScans, upToDate);
		return row(conn, types, plantID, transactionTypeID, upToDate, minScans, count);
	}

	/** The scans that one cleanup call deletes at most; the caller commits and calls again while a full chunk went. */
	static final int CLEANUP_CHUNK = 5000;

	/**
	 * SP_ADDDVTOEXISTINGPN(plant): the unprocessed delivery variations marked to be added to an existing packing
	 * note go, as variation quantity, onto the open packing note (status PN 10 or 20, not invoiced) that the plant
	 * makes for their distribution point and delivery date; each one so placed is marked processed.
	 */
	public static void addDVToExistingPN(Connection conn, long plantID) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("select DV.DELIVERYVARIATIONS_ID, min(PN.PACKINGNOTE_ID), "
				+ "DV.PRODUCT_ID, DV.SIZEDEFINITION_ID, DV.FINISHINGMETHOD_ID, NVL(DV.AMOUNT, 0), DV.ORIGIN, DV.SYSTEMUSER_ID "
				+ "from DELIVERYVARIATIONS DV, PACKINGNOTE PN, STATUS ST, BUSINESSUNIT BU where DV.ADDTOEXISTINGPN = 'Y' "
				+ "and DV.PROCESSED = 'N' and NVL(DV.PACKINGNOTE_ID, 0) = 0 and PN.DISTRIBUTIONPOINT_ID = DV.DISTRIBUTIONPOINT_ID "
				+ "and TRUNC(PN.DELIVERYDATE) = TRUNC(DV.DELIVERYDATE) and NVL(PN.INVOICESTATUS, 0) = 0 and PN.STATUS_ID = ST.STATUS_ID "
				+ "and ST.STATUSTYPE = 'PN' and ST.CODE in ('10', '20') and PN.PROCESSBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ? "
				+ "group by DV.DELIVERYVARIATIONS_ID, DV.PRODUCT_ID, DV.SIZEDEFINITION_ID, DV.FINISHINGMETHOD_ID, DV.AMOUNT, DV.ORIGIN, DV.SYSTEMUSER_ID")) {
			stmt.setLong(1, plantID);
			try (ResultSet rs = stmt.executeQuery()) {
				Timestamp now = new Timestamp(System.currentTimeMillis());
				while (rs.next()) {
					long pn = rs.getLong(2);
					Object product = rs.getObject(3), size = rs.getObject(4), fm = rs.getObject(5), user = rs.getObject(8);
					double amount = rs.getDouble(6);
					if (update(conn, "update PACKINGNOTELINE set VARIATIONAMOUNT = NVL(VARIATIONAMOUNT, 0) + ?, "
							+ "TOBEDELIVEREDAMOUNT = NVL(TOBEDELIVEREDAMOUNT, 0) + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = "
							+ "(select min(PACKINGNOTELINE_ID) from PACKINGNOTELINE where PACKINGNOTE_ID = ? and PRODUCT_ID = ? "
							+ "and NVL(SIZEDEFINITION_ID, 0) = NVL(?, 0) and NVL(FINISHINGMETHOD_ID, 0) = NVL(?, 0))",
							amount, amount, user, now, pn, product, size, fm) == 0)
						update(conn, "insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
								+ "FINISHINGMETHOD_ID, STANDARDAMOUNT, VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, ORIGIN, "
								+ "SYSTEMUSER_ID, TIMESTAMP) values (SEQ_PACKINGNOTELINE.NEXTVAL, ?, ?, ?, ?, 0, ?, ?, 0, ?, ?, ?)",
								pn, product, size, fm, amount, amount, rs.getObject(7), user, now);
					update(conn, "update DELIVERYVARIATIONS set PACKINGNOTE_ID = ?, PROCESSED = 'Y', TIMESTAMP = ? where DELIVERYVARIATIONS_ID = ?",
							pn, now, rs.getLong(1));
				}
			}
		}
	}

	/**
	 * FILLSIZERATIO(plant, plant process): for each customer of the plant, the share of each size in the rented
	 * quantity of each of its products (from the rental quantity adjustments up to today), which the soil count
	 * uses to split a product's counted quantity over its sizes.
	 */
	public static void fillSizeRatio(Connection conn, long plantID, Long plantProcessID) throws SQLException {
		String customers = "select C.CUSTOMER_ID from CUSTOMER C, BUSINESSUNIT BU where C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ?";
		update(conn, "delete from SIZERATIO where CUSTOMER_ID in (" + customers + ")", plantID);
		update(conn, "insert into SIZERATIO (CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, SIZERATIO) "
				+ "select CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTY / sum(QTY) over (partition by CUSTOMER_ID, PRODUCT_ID) "
				+ "from (select D.CUSTOMER_ID, PL.PRODUCT_ID, PL.SIZEDEFINITION_ID, sum(RQA.QUANTITY) QTY "
				+ "from RENTALQTYADJUSTMENT RQA, PRODUCTLISTPERDISTRIBPOINT PL, DISTRIBUTIONPOINT DP, DEPARTMENT D "
				+ "where RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PL.PRODUCTLISTPERDISTRIBPOINT_ID and PL.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
				+ "and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and RQA.ADJUSTMENTDATE <= SYSDATE and D.CUSTOMER_ID in (" + customers + ") "
				+ "group by D.CUSTOMER_ID, PL.PRODUCT_ID, PL.SIZEDEFINITION_ID having sum(RQA.QUANTITY) > 0)", plantID);
	}

	// ---------------------------------------------------------------- PACK_CONTRACT

	/**
	 * PACK_CONTRACT.GETPURCHASEORDER(invoice line type, customer, date, customer product line, -, OUT order, OUT
	 * order line, OUT order number): the contract purchase order that an invoice line is billed against, the one of
	 * the customer's product line or else the one linked to the customer on the date that admits the invoice line
	 * type; returns 0 when there is one, 1 when there is none. Column 1 of the row is the result.
	 */
	public static ResultSet getPurchaseOrder(Connection conn, long invoiceLineTypeID, long customerID, Date date, Long plpcID,
			Object unused, Object o7, Object o8, Object o9) throws SQLException {
		int[] types = { Types.INTEGER, Types.NUMERIC, Types.NUMERIC, Types.DATE, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC,
				Types.NUMERIC, Types.VARCHAR };
		if (columnList(conn))
			return row(conn, types);
		String valid = "CPO.STARTDATE <= ? and (CPO.EXPIRATIONDATE is null or CPO.EXPIRATIONDATE >= ?) and (NVL(CPO.INVOICELINETYPESPERPO, 'N') <> 'Y' "
				+ "or exists (select 1 from CONTRACTPOINVOICELINETYPE T where T.CONTRACTPURCHASEORDER_ID = CPO.CONTRACTPURCHASEORDER_ID "
				+ "and T.INVOICELINETYPE_ID = ?))";
		Object[] po = plpcID == null ? null : first(conn, "select CPO.CONTRACTPURCHASEORDER_ID, PLPC.CONTRACTPURCHASEORDERLINE_ID, "
				+ "CPO.PURCHASEORDERNUMBER from PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPURCHASEORDER CPO where PLPC.PRODUCTLISTPERCUSTOMER_ID = ? "
				+ "and CPO.CONTRACTPURCHASEORDER_ID = PLPC.CONTRACTPURCHASEORDER_ID and " + valid, plpcID, date, date, invoiceLineTypeID);
		if (po == null)
			po = first(conn, "select CPO.CONTRACTPURCHASEORDER_ID, null, CPO.PURCHASEORDERNUMBER from CONTRACTPOCUSTOMER CPC, "
					+ "CONTRACTCUSTOMER CC, CONTRACTPURCHASEORDER CPO where CC.CUSTOMER_LINK_ID = ? and CPC.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID "
					+ "and CPO.CONTRACTPURCHASEORDER_ID = CPC.CONTRACTPURCHASEORDER_ID and CPC.STARTDATE <= ? and (CPC.ENDDATE is null or CPC.ENDDATE >= ?) "
					+ "and " + valid + " order by CPC.STARTDATE desc, CPO.CONTRACTPURCHASEORDER_ID desc", customerID, date, date, date, date,
					invoiceLineTypeID);
		return row(conn, types, po == null ? 1 : 0, invoiceLineTypeID, customerID, date, plpcID, null, po == null ? null : po[0],
				po == null ? null : po[1], po == null ? null : po[2]);
	}

	/**
	 * PACK_CONTRACT.REPLACEPURCHASEORDER(old order, new order, user): the new contract purchase order replaces the old one
	 * for the customers of the old one, as the contract purchase order delegate does it in Java
	 * (PDContractPOCustomer.replacePurchaseOrder): each link of the old order still running after the new order's start
	 * that the new order lacks is copied to it, from the later of the two starts up to the new order's expiration, and
	 * those links of the old order then end at the new order's start (or at their own start when that is later).
	 */
	public static void replacePurchaseOrder(Connection conn, long oldID, long newID, long userID) throws SQLException {
		Object[] po = first(conn, "select STARTDATE, EXPIRATIONDATE from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = ?", newID);
		if (po == null)
			return;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		update(conn, "insert into CONTRACTPOCUSTOMER (CONTRACTPOCUSTOMER_ID, CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, "
				+ "TIMESTAMP) select SEQ_CONTRACTPOCUSTOMER.NEXTVAL, ?, CPC.CONTRACTCUSTOMER_ID, greatest(CAST(? AS DATE), CPC.STARTDATE), ?, ?, ? "
				+ "from CONTRACTPOCUSTOMER CPC where CPC.CONTRACTPURCHASEORDER_ID = ? and CPC.ENDDATE > ? and not exists (select 1 from CONTRACTPOCUSTOMER X "
				+ "where X.CONTRACTPURCHASEORDER_ID = ? and X.CONTRACTCUSTOMER_ID = CPC.CONTRACTCUSTOMER_ID)", newID, po[0], po[1], userID, now, oldID, po[0], newID);
		update(conn, "update CONTRACTPOCUSTOMER set ENDDATE = greatest(CAST(? AS DATE), STARTDATE), SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where CONTRACTPURCHASEORDER_ID = ? and ENDDATE > ?", po[0], userID, now, oldID, po[0]);
	}

	// ---------------------------------------------------------------- standard deliveries

	/**
	 * The standard delivery lines, active on the date, of the customers whose default business unit is of the plant,
	 * as SQL from STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD, PRODUCTLISTPERDISTRIBPOINT PLPD, CUSTOMER C (one
	 * parameter: the plant; the caller adds its own conditions).
	 */
	private static final String PLANT_LINES = "from STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD, PRODUCTLISTPERDISTRIBPOINT PLPD, "
			+ "DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C, BUSINESSUNIT BU where SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID "
			+ "and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID and DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID "
			+ "and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and C.CUSTOMER_ID = D.CUSTOMER_ID and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
			+ "and BU.PLANT_ID = ? ";

	/**
	 * PROCESSDELQTYSPLANNEDDATA(plant, plant process, user): the planned data of the product lines of the plant's
	 * standard deliveries whose customer or standard delivery allows it to be recalculated (where neither does, the
	 * standard delivery form clears it): the quantity delivered in the previous calendar year and that year.
	 */
	public static void processDelQtysPlannedData(Connection conn, long plantID, long plantProcessID, long userID) throws SQLException {
		int prevYear = java.time.LocalDate.now().getYear() - 1;
		update(conn, "update PRODUCTLISTPERDISTRIBPOINT PL set DELQTYPREVYEAR = (select NVL(sum(H.AMOUNTDELIVERED), 0) "
				+ "from DELIVERYHISTORY H where H.DISTRIBUTIONPOINT_LINK_ID = PL.DISTRIBUTIONPOINT_ID and H.PRODUCT_LINK_ID = PL.PRODUCT_ID "
				+ "and H.SIZEDEFINITION_LINK_ID = PL.SIZEDEFINITION_ID and H.FINISHINGMETHOD_ID = PL.FINISHINGMETHOD_ID "
				+ "and H.DELIVERYDATE >= ? and H.DELIVERYDATE < ?), PREVYEAR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where PL.PRODUCTLISTPERDISTRIBPOINT_ID in (select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " + PLANT_LINES
				+ "and (NVL(C.ALLOWRECALCPLANNEDDATA, 0) <> 0 or NVL(SD.ALLOWRECALCPLANNEDDATA, 0) <> 0))",
				Date.valueOf(prevYear + "-01-01"), Date.valueOf((prevYear + 1) + "-01-01"), prevYear, userID,
				new Timestamp(System.currentTimeMillis()), plantID);
	}

	/**
	 * RECALCULATESTDDELIVERYQTY(plant, log job part, user, OUT errors): the daily amounts of the plant's standard
	 * delivery lines, active today, marked to be recalculated become the average quantity delivered per delivery date
	 * in the last 24 weeks (the product's delivered quantity over the number of delivery dates of the distribution
	 * point, as the standard delivery shows it with SHOWAVGDELQTY); without deliveries they stay. OUT 4: 0 errors.
	 */
	public static ResultSet recalculateStdDeliveryQty(Connection conn, long plantID, long logJobPartID, long userID, Object errors)
			throws SQLException {
		int[] types = types(4, Types.NUMERIC);
		if (columnList(conn))
			return row(conn, types);
		Date today = Date.valueOf(java.time.LocalDate.now());
		Date from = Date.valueOf(today.toLocalDate().minusWeeks(24));
		try (PreparedStatement stmt = conn.prepareStatement("select SDL.STANDARDDELIVERYLINE_ID, (select NVL(sum(H.AMOUNTDELIVERED), 0) "
				+ "from DELIVERYHISTORY H where H.DISTRIBUTIONPOINT_LINK_ID = PLPD.DISTRIBUTIONPOINT_ID and H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID "
				+ "and H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID and H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID "
				+ "and H.DELIVERYDATE >= ? and H.DELIVERYDATE <= ?), (select count(distinct H.DELIVERYDATE) from DELIVERYHISTORY H "
				+ "where H.DISTRIBUTIONPOINT_LINK_ID = PLPD.DISTRIBUTIONPOINT_ID and H.DELIVERYDATE >= ? and H.DELIVERYDATE <= ?) "
				+ PLANT_LINES + "and SDL.RECALCULATESTDDELIVERYQTY = 'Y' and SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ?")) {
			Object[] params = { from, today, from, today, plantID, today, today };
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			try (ResultSet rs = stmt.executeQuery()) {
				Timestamp now = new Timestamp(System.currentTimeMillis());
				while (rs.next())
					if (rs.getLong(3) > 0)
						update(conn, "update STANDARDDELIVERYAMOUNT set AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STANDARDDELIVERYLINE_ID = ?",
								rs.getLong(2) / rs.getLong(3), userID, now, rs.getLong(1));
			}
		}
		return row(conn, types, plantID, logJobPartID, userID, 0);
	}

	/**
	 * RECALCULATENORMSTOCKQTY(plant, log job part, user, OUT errors): the norm stock (minimum stock on site) of the product
	 * lines of the plant's standard delivery lines, active today, that are marked to be recalculated (RECALCULATEMINSTOCKQTY)
	 * becomes, on each day it is defined for, the quantity used in the standard delivery's consumption days: the average
	 * delivered per day in the last 24 weeks times those days (at least one), rounded up; the previous amount is kept
	 * (PREVIOUSAMOUNT). Without deliveries the norm stock stays. OUT 4: 0 errors.
	 */
	public static ResultSet recalculateNormStockQty(Connection conn, long plantID, long logJobPartID, long userID, Object errors) throws SQLException {
		int[] types = types(4, Types.NUMERIC);
		if (columnList(conn))
			return row(conn, types);
		Date today = Date.valueOf(java.time.LocalDate.now());
		Date from = Date.valueOf(today.toLocalDate().minusWeeks(24));
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Object[] r : rows(conn, "select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID, NVL(SD.CONSUMPTIONDAYS, 1), (select NVL(sum(H.AMOUNTDELIVERED), 0) "
				+ "from DELIVERYHISTORY H where H.DISTRIBUTIONPOINT_LINK_ID = PLPD.DISTRIBUTIONPOINT_ID and H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID "
				+ "and H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID and H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID and H.DELIVERYDATE >= ? "
				+ "and H.DELIVERYDATE <= ?) " + PLANT_LINES + "and SDL.RECALCULATEMINSTOCKQTY = 'Y' and SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ?",
				from, today, plantID, today, today)) {
			long delivered = ((Number) r[2]).longValue();
			if (delivered > 0)
				update(conn, "update NORMSTOCKAMOUNT set PREVIOUSAMOUNT = AMOUNT, AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ?",
						(long) Math.ceil(delivered * Math.max(1, ((Number) r[1]).intValue()) / (24.0 * 7)), userID, now, r[0]);
		}
		return row(conn, types, plantID, logJobPartID, userID, 0);
	}

	/**
	 * UNDSTRANSFERSOIL(customer, product, size, finishing method, distribution point, delivery point, customer's and
	 * distribution point's product line, delayed even exchange, its delivery scheme, type of merchandise, light frame,
	 * keypad and ABS used counts, user, date, time, OUT result): the soil counted by the Und system for a product of a
	 * distribution point on the date (milliseconds) goes into the distribution point's soil count of that date (made
	 * when it has none, processed by the customer's business unit), a soil count line with the light frame, keypad, ABS
	 * used and delayed even exchange counts. OUT 18: 0.
	 */
	public static ResultSet undsTransferSoil(Connection conn, long customerID, long productID, long sizeID, long finishingMethodID,
			long distributionPointID, long deliveryPointID, long plpcID, long plpdID, int delayedEvenExchange, long deeDeliverySchemeID,
			int typeOfMerchandise, int lightFrameCount, int keyPadCount, int absUsedCount, long userID, long date, String time, Object result)
			throws SQLException {
		int[] types = types(17, Types.NUMERIC, Types.INTEGER);
		types[16] = Types.VARCHAR;
		if (columnList(conn))
			return row(conn, types);
		Date day = Date.valueOf(new Date(date).toLocalDate());
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Object[] count = first(conn, "select SOILCOUNT_ID from SOILCOUNT where DISTRIBUTIONPOINT_LINK_ID = ? and COUNTDATE = ?", distributionPointID, day);
		long soilCountID;
		if (count == null) {
			soilCountID = nextID(conn, "SEQ_SOILCOUNT");
			update(conn, "insert into SOILCOUNT (SOILCOUNT_ID, DISTRIBUTIONPOINT_LINK_ID, COUNTDATE, PROCESSBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (?, ?, ?, (select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?), ?, ?)", soilCountID, distributionPointID, day,
					customerID, userID, now);
		} else
			soilCountID = ((Number) count[0]).longValue();
		update(conn, "insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, SOILCOUNT_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, COUNTLIGHTFRAME, "
				+ "COUNTKEYPAD, COUNTABUSED, DELAYEVENEXCHANGE, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_SOILCOUNTLINE.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				soilCountID, productID, sizeID, finishingMethodID, lightFrameCount, keyPadCount, absUsedCount, delayedEvenExchange, userID, now);
		return row(conn, types, customerID, productID, sizeID, finishingMethodID, distributionPointID, deliveryPointID, plpcID, plpdID,
				delayedEvenExchange, deeDeliverySchemeID, typeOfMerchandise, lightFrameCount, keyPadCount, absUsedCount, userID, date, time, 0);
	}

	// ---------------------------------------------------------------- GUARANTEEDMINIMUMDELIVERY

	/**
	 * GUARANTEEDMINIMUMDELIVERY.INITIALIZEDELIVERYLOAD(delivery load, user): a new delivery load (status 1) becomes
	 * initialized (status 2), with the time and user of the initialization; outscanning then moves it on to 3.
	 */
	public static void initializeDeliveryLoad(Connection conn, long deliveryLoadID, long userID) throws SQLException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		update(conn, "update DELIVERYLOAD set STATUS = 2, INITIALIZATIONTIMESTAMP = ?, INITIALIZATIONSYSTEMUSER_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where DELIVERYLOAD_ID = ? and STATUS = 1", now, userID, userID, now, deliveryLoadID);
	}
}
