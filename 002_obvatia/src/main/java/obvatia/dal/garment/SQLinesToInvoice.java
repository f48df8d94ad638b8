package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The status quo lines of a customer that the invoice run charges: the rows of a status quo table joined with their header
 * (alias H), selected with parameters.
 */
public final class SQLinesToInvoice {

	/** the header columns that {@link #header} reads; the line's own columns start at FIRST */
	static final String HEADER_FIELDS = "H.STATUSQUOHEADER_ID, H.YEAR, H.WEEK, H.MONTH, H.STATUSQUODATE, H.STATUSQUOTYPE, H.SUBTYPE, H.INVOICEBUSINESSUNIT_ID, H.PROCESSBUSINESSUNIT_ID";

	static final int FIRST = 10;

	public interface Reader<T> {
		T read(ResultSet rs) throws SQLException;
	}

	private SQLinesToInvoice() {
	}

	static StatusQuoHeader header(ResultSet rs, int idx) throws SQLException {
		StatusQuoHeader h = new StatusQuoHeader();
		h.setID(rs.getLong(idx++));
		h.setYear(rs.getInt(idx++));
		h.setWeek(rs.getInt(idx++));
		h.setMonth(rs.getInt(idx++));
		h.setStatusQuoDate(rs.getDate(idx++));
		h.setStatusQuoType(rs.getInt(idx++));
		h.setSubType(rs.getInt(idx++));
		long buID = rs.getLong(idx++);
		h.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(buID));
		buID = rs.getLong(idx++);
		h.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(buID));
		return h;
	}

	/**
	 * " and the product column is of one of the activities" (none: no condition); the activity IDs are added to params
	 */
	public static String activityFilter(String productColumn, Collection<?> custActivities, List<Object> params) {
		if (custActivities == null || custActivities.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder(" and exists (select 1 from PRODUCT P, PRODUCTGROUP PG where P.PRODUCT_ID = " + productColumn
				+ " and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and PG.ACTIVITY_ID in (");
		for (Object ca : custActivities) {
			sb.append(sb.charAt(sb.length() - 1) == '(' ? "?" : ", ?");
			params.add(((CustomerActivities) ca).getActivity().getID());
		}
		return sb.append("))").toString();
	}

	/** " and H.SUBTYPE in (...)" for the sub types (none: no condition); the sub types are added to params */
	static String subTypeFilter(Collection<?> subTypes, List<Object> params) {
		if (subTypes == null || subTypes.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder(" and H.SUBTYPE in (");
		for (Object subType : subTypes) {
			sb.append(sb.charAt(sb.length() - 1) == '(' ? "?" : ", ?");
			params.add(subType);
		}
		return sb.append(")").toString();
	}

	public static <T> ArrayList<T> query(String sql, Reader<T> reader, List<Object> params) throws ServerArchipelException {
		ArrayList<T> result = new ArrayList<T>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.size(); i++)
				stmt.setObject(i + 1, params.get(i));
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(reader.read(rs));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the weeks of the period from to, or without them the status quo of the year and week (-1: any); the values are added */
	static String period(java.util.Date from, java.util.Date to, int year, int week, List<Object> params) {
		if (from != null) {
			params.add(from);
			params.add(to);
			return " and H.STATUSQUODATE between ? and ?";
		}
		params.addAll(java.util.Arrays.asList(year, year, week, week));
		return " and (? <= 0 or H.YEAR = ?) and (? <= 0 or H.WEEK = ?)";
	}

	/** a line of its header, product, size, finishing method, cost center and maximum inventory, read from FIRST on */
	static DTOSQItemsInCirculation line(ResultSet rs) throws SQLException {
		DTOSQItemsInCirculation line = new DTOSQItemsInCirculation();
		line.setStatusQuoHeader(header(rs, 1));
		line.setProductID(rs.getLong(FIRST));
		line.setSizeDefID(rs.getLong(FIRST + 1));
		line.setFinishingMethodID(rs.getLong(FIRST + 2));
		line.setCostCenterID(rs.getLong(FIRST + 3));
		line.setMaxInv(rs.getDouble(FIRST + 4));
		return line;
	}
}
