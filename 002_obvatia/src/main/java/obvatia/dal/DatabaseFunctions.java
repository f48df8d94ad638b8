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

	/** EMPTY_BLOB(): Oracle's empty BLOB, the value a BLOB column gets before its content is written */
	public static byte[] emptyBlob() {
		return new byte[0];
	}
}
