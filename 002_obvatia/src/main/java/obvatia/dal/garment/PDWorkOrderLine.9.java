package obvatia.dal.garment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

	@Override
	public void updateStartRentDateForWorkOrder(long workOrderID, Date date, boolean onlyIfNull) throws ServerArchipelException {
		// The connection belongs to the current transaction and is not closed here; only the
		// statement is closed.
		Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
			    
			    
		try {
					String sqlStatement = 
							" UPDATE WORKORDERLINE SET STARTRENTDATE = ?, "
							+ " WORKORDERLINE.TIMESTAMP = ?, WORKORDERLINE.SYSTEMUSER_ID = ? "
							+ " WHERE WORKORDERLINE.WORKORDER_ID = ? "
							+ (onlyIfNull ? " AND STARTRENTDATE IS NULL" : "");
					
					stmt = con.prepareStatement(sqlStatement);
					stmt.setDate(1, date);
					stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));				
					stmt.setLong(3, this.getSession().getSysUserProfile().getID());
					stmt.setLong(4, workOrderID);
					
					stmt.execute();
					
					
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// A failure while closing is passed to the same handler as a failure in the update
			// itself.
			try { DbUtils.close(stmt); } catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}	
	}
	
	@Override
	public void updateInternalShippingDateForWorkOrder(long workOrderID, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
			    
			    
		try {
			// This update leaves TIMESTAMP and SYSTEMUSER_ID unchanged, unlike the other updates
			// in this class.
			String sqlStatement = " UPDATE WORKORDERLINE SET INTERNALSHIPPINGDATE = ? " + 
					" WHERE WORKORDERLINE.WORKORDER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, date);
			stmt.setLong(2, workOrderID);
			
			stmt.execute();
					
					
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try { DbUtils.close(stmt); } catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}	
	}

	@Override
	public int updatePurchaseRequest(long stockReservationPerGradeID,
			long purchaseRequestID, int priority) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		int rowsUpdWOL = 0;
		int rowsUpdWOLE = 0;
			    
			    
		try {
			// Both status ids are looked up once and reused for every completed/cancelled pair in
			// both statements, so the two updates judge purchase order state by the same values.
			long statusIDCompleted = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());
			long statusIDCancelled = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			
			String sqlStatement = " UPDATE WORKORDERLINE SET PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? "
				+ " WHERE (nvl(PURCHASEORDERLINE_ID, 0) = 0 OR PURCHASEORDERLINE_ID in "
				+ "        (SELECT DISTINCT PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE, PURCHASEORDERHEADER, WORKORDER "
				+ "         WHERE PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID AND "  // JOIN
				+ "         WORKORDER.WORKORDER_ID = WORKORDERLINE.WORKORDER_ID AND "   // JOIN
				+ "            ( " +
				"               (PURCHASEORDERHEADER.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED - WORKORDERLINE.QUANTITYCANCELLED > 0 AND WORKORDER.DELIVERFROM = ?) " +
				"               OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED >= 0 "+
				"                 AND PURCHASEORDERLINE.QUANTITYRECEIVED = 0 AND PURCHASEORDERLINE.QUANTITYCANCELLED > 0 "+
				"                 AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?)) " +
				"               OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED - PURCHASEORDERLINE.QUANTITYRECEIVED <= 0 " +
				"                 AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?)) " +
				"             ) " +
				"         ) " +
				"        ) "
				+ "AND "
				+ "        WORKORDERLINE_ID IN " +
				" (SELECT WORKORDERLINERESERVATION.WORKORDERLINE_ID\n" +
				"          FROM WORKORDERLINERESERVATION join workorderline wol_progress on " + 
				" wol_progress.workorderline_id=WORKORDERLINERESERVATION.Workorderline_Id\n" +
				"          join workorder wo on wo.workorder_id=wol_progress.workorder_id\n" +
				"         WHERE STOCKRESERVATIONPERGRADE_ID = ? \n" + 
				"         and WORKORDERLINERESERVATION.WORKORDERLINE_ID=WORKORDERLINE.WORKORDERLINE_ID\n" +
				"         and wo.status_id not in (?,?)\n" +
				"         ) ";

			// The trigger value is concatenated into the SQL, not bound, so it adds no
			// placeholder; the bind sequence below is the same for every priority. Priority 1
			// keeps lines whose reason code trigger equals it, priority 2 those where it differs,
			// and any other priority applies no reason code filter.
			if(priority > 0 && priority <= 2) { // priorities 1 and 2 filter on the reason code's inventory trigger
				sqlStatement +=  
						"   AND REASONCODE_ID IN " +
						"       (SELECT RC.REASONCODE_ID " +
						"           FROM REASONCODE RC " +  
						"          WHERE RC.INVENTORYTRIGGER" +
						(priority == 1 ? " = " : " != ") +
						Integer.toString(6) + "  ) "; 
												
			}
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Bind order must follow the placeholders exactly: request, timestamp, user, then
			// completed and cancelled for the header IN list, 2 for DELIVERFROM, two more
			// completed/cancelled pairs for the NOT IN lists, the reservation id, and a last pair
			// for the work order status. That makes 13 parameters; adding a placeholder anywhere
			// shifts every later index.
			int i = 1;
			stmt.setLong(i++, purchaseRequestID);
			stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, this.getSession().getSysUserProfile().getID());
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, stockReservationPerGradeID);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			
			rowsUpdWOL = stmt.executeUpdate();
			// The first statement is closed here because the variable is reassigned below; only
			// the last statement assigned is closed in the finally block.
			stmt.close();
			
			// Emblem rows get the same purchase request as their lines, chosen by the same
			// purchase order conditions, but through their own reservation table and with no work
			// order status filter. That is why this statement binds 11 parameters instead of 13.
			sqlStatement = " UPDATE WORKORDERLINEEMBLEM SET PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " +
			" WHERE (nvl(WORKORDERLINEEMBLEM.PURCHASEORDERLINE_ID, 0) = 0 OR WORKORDERLINEEMBLEM.PURCHASEORDERLINE_ID in " +
				"        (SELECT DISTINCT PURCHASEORDERLINE.PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE, PURCHASEORDERHEADER, WORKORDER, WORKORDERLINE " +
				"               WHERE PURCHASEORDERLINE.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID AND " + // JOIN
				"               WORKORDERLINEEMBLEM.WORKORDERLINE_ID = WORKORDERLINE.WORKORDERLINE_ID AND " + // JOIN
				"               WORKORDERLINE.WORKORDER_ID = WORKORDER.WORKORDER_ID AND " + // JOIN
				"               (" +
				"               (PURCHASEORDERHEADER.STATUS_ID IN (?, ?) AND WORKORDERLINE.QUANTITYORDERED - WORKORDERLINE.QUANTITYFILLED - WORKORDERLINE.QUANTITYCANCELLED > 0 AND WORKORDER.DELIVERFROM = ?) " +
				"               OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED >= 0 "+
				"                 AND PURCHASEORDERLINE.QUANTITYRECEIVED = 0 AND PURCHASEORDERLINE.QUANTITYCANCELLED > 0 "+
				"                 AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?)) " +
				"               OR (PURCHASEORDERLINE.QUANTITYORDERED - PURCHASEORDERLINE.QUANTITYCANCELLED - PURCHASEORDERLINE.QUANTITYRECEIVED <= 0 " +
				"                 AND PURCHASEORDERHEADER.STATUS_ID NOT IN (?, ?)) " +
				"               )) )" +
				"         AND WORKORDERLINEEMBLEM.WORKORDERLINEEMBLEM_ID IN " +
				"           (SELECT WORKORDERLINEEMBLEM_ID FROM WORKORDERLINEEMBLEMRESERVATION " +
				"           WHERE STOCKRESERVATIONPERGRADE_ID = ? ) ";

				// Emblems have no reason code of their own, so the filter reaches it through the
				// owning work order line.
				if(priority > 0 && priority <= 2) { // priorities 1 and 2 filter on the reason code's inventory trigger
					sqlStatement +=  
							"   AND WORKORDERLINE_ID IN " +
							"       (SELECT WOL.WORKORDERLINE_ID " +
							"           FROM WORKORDERLINE WOL, REASONCODE RC " +  
							"          WHERE WOL.REASONCODE_ID = RC.REASONCODE_ID AND RC.INVENTORYTRIGGER" +
							(priority == 1 ? " = " : " != ") +
							Integer.toString(6) + "  ) "; 
													
				}
				
			stmt = con.prepareStatement(sqlStatement);
			i = 1;
			stmt.setLong(i++, purchaseRequestID);
			stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, this.getSession().getSysUserProfile().getID());
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, statusIDCompleted);
			stmt.setLong(i++, statusIDCancelled);
			stmt.setLong(i++, stockReservationPerGradeID);
			rowsUpdWOLE = stmt.executeUpdate();				
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try { DbUtils.close(stmt); } catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}	
		// Sum of lines and emblems updated. If either update throws, the handler runs and whatever
		// counts were already set are returned, possibly 0.
		return rowsUpdWOL + rowsUpdWOLE;
	}
	
	@Override
	public void updatePurchaseOrderLine(long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
			    
			    
		try {
			java.sql.Timestamp today = new java.sql.Timestamp(System.currentTimeMillis());
			
			// Lines move from the purchase request to the purchase order line, and the request id
			// is cleared so the same request matches no rows on a repeat call.
			String sqlStatement = " UPDATE WORKORDERLINE SET PURCHASEORDERLINE_ID = ?, PURCHASEREQUEST_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " 
				+ " WHERE PURCHASEREQUEST_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, purchaseOrderLineID);
			stmt.setNull(2, java.sql.Types.NUMERIC);
			stmt.setTimestamp(3, today);
			stmt.setLong(4, this.getSession().getSysUserProfile().getID());
			stmt.setLong(5, purchaseRequestID);
			
			stmt.executeUpdate();
			
			DbUtils.close(stmt);

			// Emblems are moved the same way, using the same timestamp as the lines so both tables
			// record one change time.
			sqlStatement = " UPDATE WORKORDERLINEEMBLEM SET PURCHASEORDERLINE_ID = ?, PURCHASEREQUEST_ID = ?, " +
				" TIMESTAMP = ?, SYSTEMUSER_ID = ? " +
				" WHERE PURCHASEREQUEST_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, purchaseOrderLineID);
			stmt.setNull(2, java.sql.Types.NUMERIC);
			stmt.setTimestamp(3, today);
			stmt.setLong(4, this.getSession().getSysUserProfile().getID());
			stmt.setLong(5, purchaseRequestID);
			stmt.executeUpdate();
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try { DbUtils.close(stmt); } catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}
		
	}

}
