/*
 * Writes and reads garment sales history rows in GARMENTSALESHISTORY, each tying a quantity and an
 * amount to a work order line or an emblem line, and later to a packing note line and an invoice
 * header. A sale is created with a sequence ID, linked to packing note lines, selected for
 * invoicing, and then stamped with the invoice header. Each linking or stamping update touches
 * only rows whose PACKINGNOTELINE_ID or INVOICEHEADER_ID is still null, so a sale is attached at
 * most once. getDetailsSalesHistory puts each row's ID into the primary ID, and store uses it to
 * update the status. The base class's statement hooks throw, and getDBColumnByProperty maps
 * condition names onto the aliased columns of the details query.
 */
package obvatia.dal.garment;

import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of GarmentSalesHistory.
 */
@Repository
public class PDGarmentSalesHistory extends PersistenceDelegate<PersistentObject> implements IPDGarmentSalesHistory {


	@Override
	public void create(GarmentSalesHistory history) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The ID comes from the sequence SEQ_GARMENTSALESHISTORY. bind then fills 2 to 6 in
			// the column order of the insert.
			long id = getSequenceNextVal(con, "SEQ_GARMENTSALESHISTORY");
			stmt = con.prepareStatement("insert into GARMENTSALESHISTORY (GARMENTSALESHISTORY_ID, QUANTITY, WORKORDERLINE_ID, WORKORDERLINEEMBLEM_ID, INVOICEHEADER_ID,"
					+ " AMOUNT) values (?, ?, ?, ?, ?, ?)");
			stmt.setLong(1, id);
			bind(stmt, 2, history);
			// PACKINGNOTELINE_ID and STATUS are not in the column list, so they start with the
			// table's defaults.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getLinesForPackingNote(long workOrderID) throws ServerArchipelException {
		// the sales of the work order's lines and emblem lines that are on no packing note yet
		ArrayList<GarmentSalesHistory> al = new ArrayList<GarmentSalesHistory>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The first subquery matches sales of the work order's lines, and the second matches
			// sales of emblem lines on those lines. Only sales not yet on a packing note are kept.
			stmt = Transaction.getConnection().prepareStatement("select GSH.QUANTITY, GSH.WORKORDERLINE_ID, GSH.WORKORDERLINEEMBLEM_ID, GSH.AMOUNT"
					+ " from GARMENTSALESHISTORY GSH where GSH.PACKINGNOTELINE_ID is null and (GSH.WORKORDERLINE_ID in (select WORKORDERLINE_ID from WORKORDERLINE"
					+ " where WORKORDER_ID = ?) or GSH.WORKORDERLINEEMBLEM_ID in (select E.WORKORDERLINEEMBLEM_ID from WORKORDERLINEEMBLEM E, WORKORDERLINE WOL"
					+ " where WOL.WORKORDER_ID = ? and E.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID)) order by GSH.GARMENTSALESHISTORY_ID");
			// The same work order ID fills both subqueries.
			stmt.setLong(1, workOrderID);
			stmt.setLong(2, workOrderID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				GarmentSalesHistory gsh = new GarmentSalesHistory();
				gsh.setQuantity(rs.getInt(1));
				// wasNull turns a NULL line or emblem line into a null reference, so a sale
				// carries only the one it has.
				long id = rs.getLong(2);
				gsh.setWorkOrderLine(rs.wasNull() ? null : new WorkOrderLine(id));
				id = rs.getLong(3);
				gsh.setWorkOrderLineEmblem(rs.wasNull() ? null : new WorkOrderLineEmblem(id));
				gsh.setAmount(rs.getDouble(4));
				al.add(gsh);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The short form passes no start date, no forecast flag and no activities.
	 */
	@Override
	public ArrayList<?> getLinesToInvoice(BusinessUnit currentBusinessUnit, Customer customer, Date invoiceDate) throws ServerArchipelException {
		// all the sales up to the invoice date
		return getLinesToInvoice(currentBusinessUnit, customer, null, invoiceDate, false, null);
	}

	@Override
	public ArrayList<GarmentSalesHistory> getLinesToInvoice(BusinessUnit invoiceBusinessUnit, Customer customer, Date startDate, Date endDate, boolean tgForecastGen, ArrayList<CustomerActivities> custActivities) throws ServerArchipelException {
		// the sales of the customer's work orders completed till the end date that no invoice holds yet
		long buID = invoiceBusinessUnit == null ? -1 : invoiceBusinessUnit.getID();
		// The first four placeholders take these values in order. The list is handed to
		// activityFilter and to query together.
		ArrayList<Object> params = new ArrayList<Object>(java.util.Arrays.asList(customer.getID(), buID, buID, endDate));
		// The left join lets an emblem sale find its work order line through
		// NVL(GSH.WORKORDERLINE_ID, E.WORKORDERLINE_ID). NVL prefers the emblem's product, size
		// and price over the line's. trunc drops the time of day, so a line completed at 15:00 on
		// the end date still counts.
		String sql = "select GSH.GARMENTSALESHISTORY_ID, GSH.QUANTITY, GSH.AMOUNT, WOL.WORKORDERLINE_ID, NVL(E.PRODUCT_ID, WOL.PRODUCT_LINK_ID), NVL(E.SIZEDEFINITION_ID, WOL.SIZEDEFINITION_LINK_ID), "
				+ "NVL(E.SALESPRICE, WOL.SALESPRICE), WOL.DISCOUNTPERCENTAGE, WO.BUSINESSUNIT_ID, WO.INVOICEBUSINESSUNIT_ID, WOL.COMPLETIONDATE, GSH.WORKORDERLINEEMBLEM_ID "
				+ "from GARMENTSALESHISTORY GSH left join WORKORDERLINEEMBLEM E on E.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID, "
				+ "WORKORDERLINE WOL, WORKORDER WO where WOL.WORKORDERLINE_ID = NVL(GSH.WORKORDERLINE_ID, E.WORKORDERLINE_ID) "
				+ "and WO.WORKORDER_ID = WOL.WORKORDER_ID and WO.CUSTOMER_LINK_ID = ? and GSH.INVOICEHEADER_ID is null "
				+ "and (? = -1 or WO.INVOICEBUSINESSUNIT_ID = ?) and trunc(WOL.COMPLETIONDATE) <= ?"
				+ SQLinesToInvoice.activityFilter("NVL(E.PRODUCT_ID, WOL.PRODUCT_LINK_ID)", custActivities, params) + " order by GSH.GARMENTSALESHISTORY_ID";
		return SQLinesToInvoice.query(sql, rs -> {
			GarmentSalesHistory gsh = new GarmentSalesHistory();
			// The sale's ID is carried as text in the primary ID, and setLinesToInvoiced parses it
			// back.
			gsh.setPrimaryID(rs.getString(1));
			gsh.setQuantity(rs.getInt(2));
			gsh.setAmount(rs.getDouble(3));
			gsh.setWorkOrderLine(new WorkOrderLine(rs.getLong(4)));
			gsh.setProduct(new obvatia.bl.product.Product(rs.getLong(5)));
			gsh.setSizeDefinition(new obvatia.bl.product.SizeDefinition(rs.getLong(6)));
			gsh.setSalesPrice(rs.getDouble(7));
			gsh.setDiscountPercentage(rs.getDouble(8));
			gsh.setProcessBusinessUnit(new BusinessUnit(rs.getLong(9)));
			gsh.setInvoiceBusinessUnit(new BusinessUnit(rs.getLong(10)));
			gsh.setSalesdate(rs.getDate(11));
			long emblemID = rs.getLong(12);
			gsh.setWorkOrderLineEmblem(rs.wasNull() ? null : new WorkOrderLineEmblem(emblemID));
			// Every line returned shares the caller's customer object.
			gsh.setCustomer(customer);
			return gsh;
		}, params);
	}

	@Override
	public void setLinesToInvoiced(ArrayList salesHistoryLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// the lines to invoice carry the sales history's ID as their primary ID (getLinesToInvoice)
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Object o : salesHistoryLines) {
			// Lines without a primary ID are skipped. The text is trimmed before it is parsed into
			// an ID.
			String id = ((GarmentSalesHistory) o).getPrimaryID();
			if (id != null) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		setInvoiced(ids, invoiceHeader);
	}

	@Override
	public void setLinesToInvoicedForWO(ArrayList salesAndCreditNotesInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// the sales of the lines of the invoiced sales and credit notes
		for (Object o : salesAndCreditNotesInvoiced) {
			// Entries may be plain Long work order IDs or persistent objects whose ID is the work
			// order's.
			long woID = o instanceof Long ? (Long) o : ((PersistentObject) o).getID();
			PreparedStatement stmt = null;
			try {
				// Matching is by WORKORDERLINE_ID only, and each work order gets its own
				// statement, prepared and closed in turn.
				stmt = Transaction.getConnection().prepareStatement("update GARMENTSALESHISTORY set INVOICEHEADER_ID = ? where INVOICEHEADER_ID is null"
						+ " and WORKORDERLINE_ID in (select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?)");
				stmt.setLong(1, invoiceHeader.getID());
				stmt.setLong(2, woID);
				stmt.executeUpdate();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(stmt);
			}
		}
	}

	@Override
	public void updateGarmentSalesHistoryForPackingNote(ArrayList<PackingNoteLine> allPackingNoteLines) throws ServerArchipelException {
		// the sales of the work order lines and emblem lines that a packing note line delivers are on it
		for (PackingNoteLine pnl : allPackingNoteLines) {
			// The empty second entry selects the work order line IDs and "E" selects the emblem
			// line IDs. The first entry is the column name concatenated into the update, and it is
			// only ever one of these two constants.
			for (String[] kind : new String[][] { { "WORKORDERLINE_ID", "" }, { "WORKORDERLINEEMBLEM_ID", "E" } }) {
				ArrayList ids = kind[1].isEmpty() ? pnl.getWorkOrderLineIds() : pnl.getWorkOrderLineEmblemIds();
				// A packing note line without IDs of one kind is skipped for that kind.
				if (ids == null) {
					continue;
				}
				for (Object id : ids) {
					// One update runs per ID, and only sales not already on a packing note are
					// changed.
					SqlHelper.execute("update GARMENTSALESHISTORY set PACKINGNOTELINE_ID = ? where PACKINGNOTELINE_ID is null and " + kind[0] + " = ?",
							pnl.getID(), ((Number) id).longValue());
				}
			}
		}
	}

	@Override
	public void setLinesToInvoicedForSalesOrder(ArrayList<DTOGarmentSalesHistory> salesOrderLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (DTOGarmentSalesHistory dto : salesOrderLines) {
			// The DTO's ID is used directly as the sales history ID.
			ids.add(dto.getID());
		}
		setInvoiced(ids, invoiceHeader);
	}

	@Override
	public ArrayList getDetailsSalesHistory(SelectionCriteria sc) throws ServerArchipelException {
		// the sales of garments and emblems with their work order's customer, invoicing business unit,
		// distribution point, product, size and prices; the conditions name the columns through
		// getDBColumnByProperty; the ID goes into the primary ID, by which store finds the row again
		String where = getSQLWhere(sc);
		ArrayList<GarmentSalesHistory> al = new ArrayList<GarmentSalesHistory>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select GARMENTSALESHISTORY.GARMENTSALESHISTORY_ID, GARMENTSALESHISTORY.QUANTITY,"
					+ " GARMENTSALESHISTORY.AMOUNT, GARMENTSALESHISTORY.STATUS, GARMENTSALESHISTORY.SALESDATE, GARMENTSALESHISTORY.INVOICEHEADER_ID, WO.CUSTOMER_LINK_ID,"
					+ " BU.BUSINESSUNIT_ID, BU.CODE, DP.DISTRIBUTIONPOINT_ID, DP.DESCRIPTION, WOL.WORKORDERLINE_ID, GARMENTSALESHISTORY.WORKORDERLINEEMBLEM_ID,"
					+ " P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, NVL(E.SALESPRICE, WOL.SALESPRICE), WOL.DISCOUNTPERCENTAGE, WO.WEAREREMPLOYMENT_LINK_ID,"
					+ " C.CUSTOMERNUMBER, C.NAME, W.WEARER_ID, W.WEARERNUMBER, W.FULLNAME"
					+ " from GARMENTSALESHISTORY left join WORKORDERLINEEMBLEM E on E.WORKORDERLINEEMBLEM_ID = GARMENTSALESHISTORY.WORKORDERLINEEMBLEM_ID"
					+ " join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = NVL(GARMENTSALESHISTORY.WORKORDERLINE_ID, E.WORKORDERLINE_ID)"
					+ " join WORKORDER WO on WO.WORKORDER_ID = WOL.WORKORDER_ID left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = WO.INVOICEBUSINESSUNIT_ID"
					+ " left join DISTRIBUTIONPOINT_LINK DPL on DPL.DISTRIBUTIONPOINT_LINK_ID = WO.DISTRIBUTIONPOINT_LINK_ID"
					+ " left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = DPL.DISTRIBUTIONPOINT_ID left join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_LINK_ID"
					+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID left join CUSTOMER C on C.CUSTOMER_ID = WO.CUSTOMER_LINK_ID"
					+ " left join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WO.WEAREREMPLOYMENT_LINK_ID left join WEARER W on W.WEARER_ID = WE.WEARER_ID"
					+ (where == null ? "" : " where " + where)
					+ " order by GARMENTSALESHISTORY.SALESDATE, GARMENTSALESHISTORY.GARMENTSALESHISTORY_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GarmentSalesHistory h = new GarmentSalesHistory();
				// The row's ID goes into the primary ID as text, so store can find the row again.
				h.setPrimaryID(String.valueOf(rs.getLong(1)));
				h.setQuantity(rs.getInt(2));
				h.setAmount(rs.getDouble(3));
				h.setStatus(rs.getInt(4));
				h.setSalesdate(rs.getDate(5));
				// Year, week and day come from a Calendar in the default time zone and locale. The
				// week therefore follows the locale's first day of the week, and the day runs from
				// 1 (Sunday) to 7 (Saturday).
				if (h.getSalesdate() != null) {
					java.util.Calendar c = java.util.Calendar.getInstance();
					c.setTime(h.getSalesdate());
					h.setYear(c.get(java.util.Calendar.YEAR));
					h.setWeek(c.get(java.util.Calendar.WEEK_OF_YEAR));
					h.setDay(c.get(java.util.Calendar.DAY_OF_WEEK));
				}
				// Each getLong and wasNull pair turns a NULL reference column into null, or skips
				// building that object.
				long id = rs.getLong(6);
				h.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
				id = rs.getLong(7);
				h.setCustomer(rs.wasNull() ? null : new Customer(id));
				id = rs.getLong(8);
				if (!rs.wasNull()) {
					h.setInvoiceBusinessUnit(new BusinessUnit(id));
					h.getInvoiceBusinessUnit().setCode(rs.getString(9));
				}
				id = rs.getLong(10);
				if (!rs.wasNull()) {
					h.setDistributionPoint(new DistributionPoint(id));
					h.getDistributionPoint().setDescription(rs.getString(11));
				}
				// The work order line is always set, because the inner join requires one.
				h.setWorkOrderLine(new WorkOrderLine(rs.getLong(12)));
				id = rs.getLong(13);
				h.setWorkOrderLineEmblem(rs.wasNull() ? null : new WorkOrderLineEmblem(id));
				id = rs.getLong(14);
				if (!rs.wasNull()) {
					h.setProduct(new Product(id));
					h.getProduct().setCode(rs.getString(15));
				}
				id = rs.getLong(16);
				if (!rs.wasNull()) {
					h.setSizeDefinition(new SizeDefinition(id));
					h.getSizeDefinition().setCode(rs.getString(17));
				}
				h.setSalesPrice(rs.getDouble(18));
				h.setDiscountPercentage(rs.getDouble(19));
				id = rs.getLong(20);
				h.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
				// the customer's and the wearer's number and name that the charges grid shows
				if (h.getCustomer() != null) {
					h.getCustomer().setNumber(rs.getLong(21));
					h.getCustomer().setName(rs.getString(22));
				}
				id = rs.getLong(23);
				// The wearer is attached only when there is both a wearer employment and a wearer
				// row.
				if (h.getWearerEmployment() != null && !rs.wasNull())
					h.getWearerEmployment().setDTOWearer(new DTONumber(id, rs.getLong(24), rs.getString(25)));
				al.add(h);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void store(GarmentSalesHistory history) throws ServerArchipelException {
		// the charge status (0 charged, 1 free of charge, 2 cancelled) of the sale that
		// getDetailsSalesHistory read; the primary ID holds its row's ID
		SqlHelper.execute("update GARMENTSALESHISTORY set STATUS = ? where GARMENTSALESHISTORY_ID = ?", history.getStatus(), Long.parseLong(history.getPrimaryID()));
	}

	/** binds quantity, work order line, emblem line, invoice and amount from idx on */
	private static void bind(PreparedStatement stmt, int idx, GarmentSalesHistory h) throws SQLException {
		// The order matches columns 2 to 6 of the insert in create.
		stmt.setInt(idx++, h.getQuantity());
		setId(stmt, idx++, h.getWorkOrderLine());
		setId(stmt, idx++, h.getWorkOrderLineEmblem());
		setId(stmt, idx++, h.getInvoiceHeader());
		stmt.setDouble(idx++, h.getAmount());
	}

	private static void setId(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		// A missing reference, or one with an ID of zero or below, is written as SQL NULL.
		if (po == null || po.getID() <= 0) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	/** the sales with the IDs that are not invoiced yet become lines of the invoice */
	private static void setInvoiced(ArrayList<Long> ids, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// An empty list returns without building an IN condition that has no values.
		if (ids.isEmpty()) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			// The loop below binds one value per ID after the header, so the condition has to
			// carry ids.size() placeholders.
			stmt = Transaction.getConnection().prepareStatement("update GARMENTSALESHISTORY set INVOICEHEADER_ID = ? where INVOICEHEADER_ID is null and "
					+ ABSUtil.prepareConditionsForSqlInSplitted("GARMENTSALESHISTORY_ID", ids.size()));
			// The invoice header takes parameter 1, and the IDs follow from 2.
			int idx = 1;
			stmt.setLong(idx++, invoiceHeader.getID());
			for (Long id : ids) {
				stmt.setLong(idx++, id);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// All four base-class hooks refuse; this class only works through its own methods.
		throw new UnsupportedOperationException("PDGarmentSalesHistory reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDGarmentSalesHistory reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDGarmentSalesHistory reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDGarmentSalesHistory reads and writes with its own queries");
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Each name maps to a column under the aliases of getDetailsSalesHistory's query. A null
		// property makes the switch throw a NullPointerException.
		switch (property) {
		case "customer":
			return "WO.CUSTOMER_LINK_ID";
		case "invoiceBusinessUnit":
			return "WO.INVOICEBUSINESSUNIT_ID";
		case "salesdate":
			return "GARMENTSALESHISTORY.SALESDATE";
		case "invoiceHeader":
			return "GARMENTSALESHISTORY.INVOICEHEADER_ID";
		case "status":
			return "GARMENTSALESHISTORY.STATUS";
		default:
			// Any other name is returned unchanged and used as the column name.
			return property;
		}
	}
}
