package obvatia.dal.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

	/**
	 * This method will return a list of workorderlines with some basic WOL data i.e. without product size/qty
	 * data. Together with the workorderline, all emblems with a history still attached to this work order and 
	 * link to the specified packing note will be returned.
	 * @param invoiceBU invoicing business unit
	 * @param customer customer of the work orders
	 * @param arDeliveryNoteIDs arraylist of packing note IDs
	 * @param arWorkOrderLines arraylist of workorderlines with basic data, must be extended here
	 * @return arraylist of workorderlines with corresponding emblems
	 */
	public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, ArrayList arDeliveryNoteIDs, ArrayList arWorkOrderLines)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement;
			int index;
			int idx;
			//
			// allowPartialInvoicing=true
			//
			String sqlIn = "";
			StringBuilder sb = new StringBuilder(sqlIn);					
			// With a null or empty list no packing-note filter is added, and every matching note
			// for the customer is included. IDs are written as numeric literals, so 7 and 9 give "
			// AND PN.PACKINGNOTE_ID IN (7, 9) ".
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
				ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{" AND PN.PACKINGNOTE_ID IN ("});
				for (int i=0; i < arDeliveryNoteIDs.size(); i++)
					ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{""+((Long)arDeliveryNoteIDs.get(i)).longValue()+(i==arDeliveryNoteIDs.size()-1?"":", ")});
				ABSUtil.concatenateStringsToStringBuilder(sb, new String[]{") "});
			}				
			sqlIn = sb.toString();
			// This query takes only work orders that allow partial invoicing. FOR UPDATE locks the
			// selected sales-history rows in the current transaction until it ends.
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, \n" + 
				"               WOLE.WORKORDERLINEEMBLEM_ID, \n" + 
				"               WOLE.PRODUCT_ID, \n" + 
				"               WOLE.SIZEDEFINITION_ID, \n" + 
				"               WOLE.SALESPRICE,  \n" + 
				"               GSH.GARMENTSALESHISTORY_ID,  \n" + 
				"               GSH.QUANTITY \n" + 
				"          FROM WORKORDERLINEEMBLEM WOLE, \n" + 
				"               GARMENTSALESHISTORY GSH, \n" + 
				"               WORKORDER           WO, \n" + 
				"               PACKINGNOTELINE     PNL, \n" + 
				"               PACKINGNOTE         PN, \n" + 
				"               WORKORDERLINE       WOL \n" + 
				"         WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID \n" + 
				"           AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n" + 
				"           AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + 
				"           AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n" +
				"           AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID  \n" +
				"           AND PN.STATUS_ID = ?  \n" + 
				"           AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" + 
				"           AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" + 
				"           AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n" + 
				"           AND WO.CUSTOMER_LINK_ID = ?  \n" +
				(invoiceBU!=null?"           AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ? ) \n":"") +
				"           AND WO.ALLOWPARTIALINVOICING = 'Y' \n" +
				sqlIn +
				"         ORDER BY 1, 2 \n" +  
				"           FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID"; 				
			stmt = con.prepareStatement(sqlStatement);
			index = 1;
			// Binds must follow the placeholder order: packing-note status, then customer, then
			// the same business unit three times, but only when invoiceBU is not null.
			stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
			stmt.setLong(index++, customer.getID());
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			}
			rs = stmt.executeQuery();
			long prevWolID = -1;
			long prevWolEmbID = -1;
			WorkOrderLine wol = null;
			int billedQty=0;
			while (rs.next()) {
				idx = 1;
				long wolID = rs.getLong(idx++);
				// A new line object is made only when the line ID changes, so rows for one line
				// reuse the same object. This relies on the ORDER BY 1, 2 in the query.
				if (wolID != prevWolID)
					wol = new WorkOrderLine(wolID); 
				WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(idx++));
				long woleID = wole.getID();
				long id = rs.getLong(idx++);
				if (!rs.wasNull()) 
					wole.setProduct(new Product(id));
				else
					wole.setProduct(null);
				id = rs.getLong(idx++);
				if (!rs.wasNull()) 
					wole.setSizeDefinition(new SizeDefinition(id));
				else
					wole.setSizeDefinition(null);
				wole.setSalesPrice(rs.getDouble(idx++));
				long gshID = rs.getLong(idx++);
				wole.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));				
				int gshQty = rs.getInt(idx++);
				// Quantities add up only while consecutive rows share the same line and emblem,
				// which holds because the query sorts by columns 1 and 2. For example, two history
				// rows of 3 and 5 for one emblem give a qtyIssued of 3 and then 8. A new emblem
				// resets the sum to its own first quantity.
				if ( (prevWolID == wolID) && (prevWolEmbID == woleID) )
					billedQty += gshQty;
				else
					billedQty = gshQty;
				wole.setQtyIssued(billedQty);
				// this set wole.qtyIssued in complete workorderlineemblems obect
				if (arWorkOrderLines.contains(wol)) {
					if (((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems().contains(wole)) {
						ArrayList allEmblems = ((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems();
						Iterator it = allEmblems.iterator();
						while(it.hasNext()) {
							WorkOrderLineEmblem emb = (WorkOrderLineEmblem)it.next();
							if (emb.getID() == wole.getID()) {
								// History IDs already on the emblem in the list are appended to
								// the new emblem object. That object then takes the old one's
								// place, so IDs gathered over earlier rows and over the first
								// query are carried forward.
								for (int i=0; i<emb.getGarmentSalesHistoryIDs().size(); i++) {
									wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
								}
								int pos = ((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems().indexOf(wole);
								((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems().set(pos, wole);
							}
						}
						((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).setAllEmblems(allEmblems);
					} else {
						((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol)))).getAllEmblems().add(wole);
					}					
				}
				prevWolID = wolID;
				prevWolEmbID = woleID;
			}
			// The first result set and statement are closed here because the variables are reused
			// below. The finally block closes only the last pair.
			rs.close();
			stmt.close();
			//
			// allowPartialInvoicing=N
			//
			String sqlIn1 = "";
			StringBuilder sb1 = new StringBuilder(sqlIn1);					
			// This repeats the first filter, but on PNL instead of PN, because this query has no
			// PN table in its outer FROM.
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0) {
				ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{" AND PNL.PACKINGNOTE_ID IN ("});
				for (int i=0; i < arDeliveryNoteIDs.size(); i++)
					ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{""+((Long)arDeliveryNoteIDs.get(i)).longValue()+(i==arDeliveryNoteIDs.size()-1?"":", ")});
				ABSUtil.concatenateStringsToStringBuilder(sb1, new String[]{") "});
			}				
			sqlIn1 = sb1.toString();			
			// This query takes work orders that do not allow partial invoicing. NOT EXISTS drops
			// any packing-note line whose note has a status other than the bound one, and the work
			// order must also have the given status.
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, \n" + 
					"                     WOLE.WORKORDERLINEEMBLEM_ID, \n" + 
					"                     WOLE.PRODUCT_ID, \n" + 
					"                     WOLE.SIZEDEFINITION_ID, \n" + 
					"                     WOLE.SALESPRICE,  \n" + 
					"                     GSH.GARMENTSALESHISTORY_ID,  \n" + 
					"                     GSH.QUANTITY \n" + 
					"                FROM GARMENTSALESHISTORY GSH, \n" + 
					"                     WORKORDER           WO, \n" + 
					"                     PACKINGNOTELINE     PNL, \n" + 
					"                     WORKORDERLINE       WOL, \n" + 
					"                     WORKORDERLINEEMBLEM WOLE \n" + 
					"               WHERE WOLE.WORKORDERLINEEMBLEM_ID = GSH.WORKORDERLINEEMBLEM_ID \n" + 
					"                 AND WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID \n" + 
					"                 AND WO.WORKORDER_ID = WOL.WORKORDER_ID \n" + 
					"                 AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID \n" + 
					"                 AND NOT EXISTS \n" +  
					"               (SELECT PN.PACKINGNOTE_ID \n" + 
					"                        FROM PACKINGNOTE PN \n" + 
					"                       WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID \n" + 
					"                         AND PN.STATUS_ID <> ?)  \n" + 
					"                 AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 \n" + 
					"                 AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 \n" + 
					"                 AND NVL(WO.INVOICEHEADER_ID, 0) = 0 \n" + 
					"                 AND WO.CUSTOMER_LINK_ID = ?  \n" + 
					(invoiceBU!=null?"                 AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR WO.INTERNALPROCESSINGBU_ID = ?) \n":"") +
					"                 AND WO.STATUS_ID = ?  \n" + 
					"                 AND WO.ALLOWPARTIALINVOICING = 'N' \n" + 
					sqlIn1 +					
					"               ORDER BY 1, 2 \n" + 
					"                 FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID"; 				
				stmt = con.prepareStatement(sqlStatement);
				index = 1;
				stmt.setLong(index++, AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale()));
				stmt.setLong(index++, customer.getID());
				if (invoiceBU != null) {
					stmt.setLong(index++, invoiceBU.getID());
					stmt.setLong(index++, invoiceBU.getID());
					stmt.setLong(index++, invoiceBU.getID());
				}
				// The work-order status placeholder comes after the optional business-unit binds,
				// so it must be bound last.
				stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale()));
				rs = stmt.executeQuery();
				ArrayList currentEmbs;
				WorkOrderLine wol1 = null;
				// Running state is reset so the second query does not continue sums or line
				// objects from the first.
				prevWolID = -1;
				prevWolEmbID = -1;
				billedQty=0;
				while (rs.next()) {
					idx = 1;
					long wolID = rs.getLong(idx++);
					if (wolID != prevWolID)
						wol1 = new WorkOrderLine(wolID); 
					WorkOrderLineEmblem wole = new WorkOrderLineEmblem(rs.getLong(idx++));
					long woleID = wole.getID();
					long id = rs.getLong(idx++);
					if (!rs.wasNull()) 
						wole.setProduct(new Product(id));
					else
						wole.setProduct(null);
					id = rs.getLong(idx++);
					if (!rs.wasNull()) 
						wole.setSizeDefinition(new SizeDefinition(id));
					else
						wole.setSizeDefinition(null);
					wole.setSalesPrice(rs.getDouble(idx++));
					long gshID = rs.getLong(idx++);
					wole.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));				
					int gshQty = rs.getInt(idx++);
					if ( (prevWolID == wolID) && (prevWolEmbID == woleID) )
						billedQty += gshQty;
					else
						billedQty = gshQty;
					wole.setQtyIssued(billedQty);
					// this set wole.qtyIssued in complete workorderlineemblems obect
					if (arWorkOrderLines.contains(wol1)) {
						if (((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems().contains(wole)) {
							currentEmbs = new ArrayList();
							ArrayList allEmblems = ((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems();
							Iterator it = allEmblems.iterator();
							while(it.hasNext()) {
								WorkOrderLineEmblem emb = (WorkOrderLineEmblem)it.next();
								if (emb.getID() == wole.getID()) {
									for (int i=0; i<emb.getGarmentSalesHistoryIDs().size(); i++) {
										wole.getGarmentSalesHistoryIDs().add(emb.getGarmentSalesHistoryIDs().get(i));
									}
									int pos = ((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems().indexOf(wole);
									((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems().set(pos, wole);
								}
							}
							((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).setAllEmblems(allEmblems);
						} else {
							((WorkOrderLine)(arWorkOrderLines.get(arWorkOrderLines.indexOf(wol1)))).getAllEmblems().add(wole);
						}					
					}
					prevWolID = wolID;
					prevWolEmbID = woleID;
				}
			return arWorkOrderLines;
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * This method will check if the workorderline was ever modified or not.
	 * @param workOrderLineID
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean existsWorkOrderLineModification(long workOrderLineID)
	throws ServerArchipelException {	
		// This method returns true as soon as any modification row exists for the line.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean bol = false;
		try {
			String sqlStatement;
			sqlStatement =
				"select 1 "+
				"from workorderlinemodification wom " +
				"  where wom.workorderline_id = ?";				
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);
			rs = stmt.executeQuery();
			if (!rs.next()) { // No lines found
				return bol;
			} else { // We found workorderlines modification
				bol = true;
			}
		} catch(Exception e) {
			// On an error the method reports no modification, because bol stays false.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return bol;
	}
	
	/**
	 * Open work-order lines reserved against the given grade reservation are linked to a purchase
	 * request, with one row per line and then one per emblem. The method returns how many rows
	 * were inserted in total.
	 */
	@Override
	public int updateWOLPurchaseRequest(long stockReservationPerGradeID, long purchaseRequestID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtSel = null;
		PreparedStatement stmtIns = null;
		ResultSet rs = null;
		int idx;
		int linesInserted = 0;
		try {
			long statusIDPOCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
			long statusIDPOCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			long statusIDWONew = AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale());
			long statusIDWOInProgress = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			long statusIDWOInProgressPrio = AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale());
			
			// Each line qualifies when it has no purchase-order link, or a linked order has one of
			// the two bound statuses, or the linked purchase line has no open quantity left.
			// Reservation quantities are summed per line.
			String sqlStatement = "select wol.workorderline_id, sum(wolr.quantity) " +
					"  from workorder wo, workorderline wol " + 
					"  left outer join purchaseorderline pol " +
					"  left outer join purchaseorderheader po on po.purchaseorderheader_id = pol.purchaseorderheader_id " +
					"       on pol.purchaseorderline_id in " +
					"          (select wolpol.purchaseorderline_id from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id)," + 
					"  workorderlinereservation wolr " +
					" where wo.workorder_id = wol.workorder_id " +
					"   and wol.workorderline_id = wolr.workorderline_id " +
					"   and wolr.stockreservationpergrade_id = ?" +
					"   and wol.quantityordered > wol.quantitycancelled + wol.quantityfilled " +
					"   and wo.deliverfrom = 2 " +
					"   and wo.status_id in (?, ?, ?) " + 
					"   and ((select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id) = 0 " +
					"       or po.status_id in (?, ?) " +
					"       or (pol.quantityordered - pol.quantitycancelled <= pol.quantityreceived) " +
					"       or (pol.quantityreceived - pol.quantitycancelled > 0 and pol.quantityreceived = 0 and pol.quantitycancelled > 0)) " +  
					"   group by wol.workorderline_id";			
			stmtSel = con.prepareStatement(sqlStatement);			
			idx = 1;
			// Bind order is the reservation ID, then three work-order statuses, then two
			// purchase-order statuses, matching the placeholders.
			stmtSel.setLong(idx++, stockReservationPerGradeID);
			stmtSel.setLong(idx++, statusIDWONew);
			stmtSel.setLong(idx++, statusIDWOInProgress);
			stmtSel.setLong(idx++, statusIDWOInProgressPrio);
			stmtSel.setLong(idx++, statusIDPOCompleted);
			stmtSel.setLong(idx++, statusIDPOCancelled);	
			rs = stmtSel.executeQuery();
			stmtIns = con.prepareStatement(INSERT_WOLPR);
			while(rs.next()) {
				// Each inserted row takes a new value from its own sequence.
				stmtIns.setLong(1, getSequenceNextVal("SEQ_WORKORDERLINEPURCHREQ")); 
				stmtIns.setLong(2, rs.getLong(1));
				stmtIns.setLong(3, purchaseRequestID);
				// The summed reserved quantity of the line is stored as an int.
				stmtIns.setInt(4, rs.getInt(2));
				stmtIns.setInt(5, 0);
				stmtIns.setLong(6, getSysUserID());
				stmtIns.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				stmtIns.execute();
				linesInserted++;
			}
			// These are closed before the variables are reused for the emblem query, so the
			// finally block closes only the second pair.
			DbUtils.close(rs);
			if (stmtSel != null)
				stmtSel.close();
			if (stmtIns != null)
				stmtIns.close();
			// The same rules as the line query apply here, but quantities are summed per emblem
			// from the emblem reservations.
			sqlStatement = "select wole.workorderlineemblem_id, sum(woler.quantity) " +
					"  from workorder wo, workorderline wol " + 
					"  left outer join purchaseorderline pol " +
					"  left outer join purchaseorderheader po on po.purchaseorderheader_id = pol.purchaseorderheader_id " +
					"       on pol.purchaseorderline_id in " +
					"          (select wolpol.purchaseorderline_id from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id)," + 
					"  workorderlineemblemreservation woler, workorderlineemblem wole " +
					" where wo.workorder_id = wol.workorder_id " +
					"   and wol.workorderline_id = wole.workorderline_id " +
					"   and wole.workorderlineemblem_id = woler.workorderlineemblem_id " +
					"   and woler.stockreservationpergrade_id = ? " +
					"   and wol.quantityordered > wol.quantitycancelled + wol.quantityfilled " +
					"   and wo.deliverfrom = 2 " +
					"   and wo.status_id in (?, ?, ?) " + 
					"   and ((select count(1) from workorderlinepurchordline wolpol where wolpol.workorderline_id = wol.workorderline_id) = 0 " +
					"       or po.status_id in (?, ?) " +
					"       or (pol.quantityordered - pol.quantitycancelled <= pol.quantityreceived) " +
					"       or (pol.quantityreceived - pol.quantitycancelled > 0 and pol.quantityreceived = 0 and pol.quantitycancelled > 0)) " +  
					"   group by wole.workorderlineemblem_id";			
			stmtSel = con.prepareStatement(sqlStatement);			
			idx = 1;
			stmtSel.setLong(idx++, stockReservationPerGradeID);
			stmtSel.setLong(idx++, statusIDWONew);
			stmtSel.setLong(idx++, statusIDWOInProgress);
			stmtSel.setLong(idx++, statusIDWOInProgressPrio);
			stmtSel.setLong(idx++, statusIDPOCompleted);
			stmtSel.setLong(idx++, statusIDPOCancelled);	
			rs = stmtSel.executeQuery();
			stmtIns = con.prepareStatement(INSERT_WOLEPR);
			while(rs.next()) {
				// Emblem rows use a separate sequence from line rows.
				stmtIns.setLong(1, getSequenceNextVal("SEQ_WORKORDERLINEEMBPURCHREQ")); 
				stmtIns.setLong(2, rs.getLong(1));
				stmtIns.setLong(3, purchaseRequestID);
				stmtIns.setInt(4, rs.getInt(2));
				stmtIns.setInt(5, 0);
				stmtIns.setLong(6, getSysUserID());
				stmtIns.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				stmtIns.execute();
				linesInserted++;
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtSel != null)
					stmtSel.close();
				if (stmtIns != null)
					stmtIns.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// If an error occurs partway, the count still includes rows inserted before it.
		return linesInserted;
	}	
}
