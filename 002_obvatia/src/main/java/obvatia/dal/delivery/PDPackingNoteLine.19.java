package obvatia.dal.delivery;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {
	private DeliveryService deliveryService;

	@Override
	public ArrayList<java.lang.Integer> changePNLFinishingMethod(long distributionPointID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		int countUpdated = 0;
		int countNotUpdated = 0;
		ResultSet rs = null;
		ArrayList<java.lang.Integer> result = null;
		
		// Shared tail of the update's subquery and the follow-up count, so both see the same
		// candidate set: lines on non-cancelled notes of the distribution point, not yet invoiced,
		// with the given product and source finishing method. The size filter and its bind are
		// added only when sizeID > 0, so zero or negative means any size.
		String sqlSelectStatement = " from PACKINGNOTE PN, PACKINGNOTELINE PNL1\n" + 
				"     where PN.PACKINGNOTE_ID = PNL1.PACKINGNOTE_ID\n" + 
				"       and PN.DISTRIBUTIONPOINT_ID = ?\n" + 
				"       and PN.STATUS_ID != ?\n" + 
				"       and PNL1.INVOICEHEADER_ID is null\n" + 
				"       and PNL1.PRODUCT_ID = ?\n" + 
				(sizeID > 0 ? "           and PNL1.SIZEDEFINITION_ID = ?\n" : "") +
				"       and PNL1.FINISHINGMETHOD_ID = ?";
		
		String sqlStatement = "update PACKINGNOTELINE PNL\n" + 
				"   set PNL.FINISHINGMETHOD_ID = ?, PNL.SYSTEMUSER_ID = ?, PNL.TIMESTAMP = ?\n" + 
				" where PNL.PACKINGNOTELINE_ID in\n" + 
				"       (select PNL1.PACKINGNOTELINE_ID\n" + 
				sqlSelectStatement + ")\n" + 
				
				"   and not exists\n" + 
				" (select 1 from PACKINGNOTELINE PNL2\n" + 
				"         where PNL2.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" + 
				"           and PNL2.PRODUCT_ID = PNL.PRODUCT_ID\n" + 
				"           and PNL2.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n" + 
				"           and PNL2.FINISHINGMETHOD_ID = ?)\n";
		
		try {
			// Status "40" of type "PN" is the one excluded by the STATUS_ID != filter; notes in
			// that status are never touched or counted.
			long statusCancelledID = deliveryService.getStatus("PN", "40").getID();
			
			stmt = conn.prepareStatement(sqlStatement);
			
			// Bind order must follow the placeholders in sqlStatement: the three set values, then
			// the subquery filters, then the not-exists method. Adding or removing a placeholder
			// means reordering these calls, including the optional size bind.
			int i=1;
			stmt.setLong(i++, destinationFinMethID);
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(i++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(i++, distributionPointID);
			stmt.setLong(i++, statusCancelledID);
			stmt.setLong(i++, productID);
			if (sizeID > 0)
				stmt.setLong(i++, sizeID);
			stmt.setLong(i++, sourceFinMethID);
			stmt.setLong(i++, destinationFinMethID);
			
			countUpdated = stmt.executeUpdate();
			stmt.close();
			
			// Runs after the update with the same filters, so it counts only lines still on the
			// source method, i.e. those the not-exists clause held back.
			stmt = conn.prepareStatement("select count(1)\n" + sqlSelectStatement);
			i=1;
			stmt.setLong(i++, distributionPointID);
			stmt.setLong(i++, statusCancelledID);
			stmt.setLong(i++, productID);
			if (sizeID > 0)
				stmt.setLong(i++, sizeID);
			stmt.setLong(i++, sourceFinMethID);
			
			rs = stmt.executeQuery();
			
			if (rs.next())
				countNotUpdated = rs.getInt(1);
			
			// Result is [updated, not updated]. On any exception the handler is called and null is
			// returned instead of the list.
			result = new ArrayList<java.lang.Integer>(2);
			result.add(countUpdated);
			result.add(countNotUpdated);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void removeInvoiceHeaderForDeliveredWashLines(long invoiceHeaderId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		try {
			Date currentDate = new Date(System.currentTimeMillis());
			// Clears the invoice link from lines of this invoice that were delivered but billed at
			// zero, for lines of invoice line type 2 only.
			String sqlUpdate = 
					"update PACKINGNOTELINE P   set P.INVOICEHEADER_ID = null, P.SYSTEMUSER_ID = ?, P.TIMESTAMP = ?  where P.PACKINGNOTELINE_ID in       (select PNL.PACKINGNOTELINE_ID          from INVOICEHEADER      IH,               INVOICELINEPRODUCT ILP,               INVOICELINE        IL,               PACKINGNOTE        PN,               PACKINGNOTELINE    PNL,               INVOICELINETYPE    ILT         where IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID           and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID           and IL.INVOICELINE_ID = ILP.INVOICELINE_ID           and PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID           and PNL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID           and IH.INVOICEHEADER_ID = ?           and ILT.TYPE = ?           and IL.BILLEDQTY = 0           and ILP.DELIVEREDQTY > 0)";
			
			stmtUpdate = con.prepareStatement(sqlUpdate);
			
			int idx = 1;
			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setLong(idx++, invoiceHeaderId);
			// Invoice line type 2; must match the value used by
			// updateInvoiceHeaderForDeliveredWashLines so the two calls act on the same kind of
			// line.
			stmtUpdate.setInt(idx++, 2);
			
			stmtUpdate.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (stmtUpdate != null)
					stmtUpdate.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public void updateInvoiceHeaderForDeliveredWashLines(long invoiceHeaderId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		try {
			Date currentDate = new Date(System.currentTimeMillis());
			// Links uninvoiced lines to this invoice when they match an invoice line with billed
			// quantity above zero on product, size and finishing method, belong to a stop of the
			// invoice's delivery customer, and have at least one PACKINGNOTELINEDELIVINV row. The
			// invoice id is bound twice: once as the new value and once as the filter.
			String sqlUpdate = 
					"update PACKINGNOTELINE P    set P.INVOICEHEADER_ID = ?, P.SYSTEMUSER_ID = ?, P.TIMESTAMP = ?  where P.PACKINGNOTELINE_ID in        (select PNL.PACKINGNOTELINE_ID           from INVOICEHEADER      IH,                INVOICELINEPRODUCT ILP,                INVOICELINE        IL,                PACKINGNOTE        PN,                PACKINGNOTELINE    PNL,                STOP               S,                INVOICELINETYPE    ILT          where IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID            and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID            and IL.INVOICELINE_ID = ILP.INVOICELINE_ID            and PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID            and S.STOP_ID = PN.STOP_ID            and PNL.PRODUCT_ID = ILP.PRODUCT_LINK_ID            and PNL.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID            and PNL.FINISHINGMETHOD_ID = ILP.FINISHINGMETHOD_ID            and exists          (select 1                   from PACKINGNOTELINEDELIVINV PLD                  where PLD.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID)            and PNL.INVOICEHEADER_ID is null            and IH.INVOICEHEADER_ID = ?            and ILT.TYPE = ?            and IH.DELTOCUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID            and IL.BILLEDQTY > 0) ";
			
			stmtUpdate = con.prepareStatement(sqlUpdate);
			
			int idx = 1;
			stmtUpdate.setLong(idx++, invoiceHeaderId);
			stmtUpdate.setLong(idx++, getSysUserID());
			// The timestamp is stored as a java.sql.Date here, not a Timestamp as in
			// changePNLFinishingMethod.
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setLong(idx++, invoiceHeaderId);
			stmtUpdate.setInt(idx++, 2);
			
			stmtUpdate.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (stmtUpdate != null)
					stmtUpdate.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public PackingNoteLine getDetailsForInventoryAdjustment(long pnlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PackingNoteLine pnl = null;
		int index = 1;
		
		try {
			// Inner joins: a line whose note, stop or status row is missing yields no row and the
			// method returns null.
			String sqlStatement = "select PN.PACKINGNOTE_ID,\r\n" + 
					"       PN.STATUS_ID,\r\n" + 
					"       ST.CODE,\r\n" + 
					"       PNL.DELIVEREDAMOUNT,"+
					"       PN.DELIVERYDATE,\r\n" + 
					"       PN.STOP_ID,\r\n" + 
					"       S.CUSTOMER_LINK_ID,\r\n" + 
					"       PN.DISTRIBUTIONPOINT_ID,\r\n" + 
					"       PNL.PRODUCT_ID,\r\n" + 
					"       PNL.SIZEDEFINITION_ID,\r\n" + 
					"       PNL.FINISHINGMETHOD_ID,\r\n" + 
					"       PN.NOTENUMBER\r\n" + 
					"  from PACKINGNOTELINE PNL, PACKINGNOTE PN, STOP S, STATUS ST\r\n" + 
					" where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n" + 
					"   and S.STOP_ID = PN.STOP_ID\r\n" + 
					"   and ST.STATUS_ID = PN.STATUS_ID\r\n" + 
					"   and PNL.PACKINGNOTELINE_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pnlID);
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				// Column reads follow the select list order exactly; inserting a column requires
				// shifting every later read.
				index=1;
				pnl = new PackingNoteLine(pnlID);
				pnl.setPackingNote(new PackingNote(rs.getLong(index++)));
				pnl.getPackingNote().setStatus(new Status(rs.getLong(index++)));
				pnl.getPackingNote().getStatus().setCode(rs.getString(index++));
				// A null DELIVEREDAMOUNT reads as 0 through getInt.
				pnl.setDeliveredAmount(rs.getInt(index++));
				pnl.getPackingNote().setDeliveryDate(rs.getDate(index++));
				pnl.getPackingNote().setStop(new Stop(rs.getLong(index++)));
				pnl.getPackingNote().getStop().setCustomer(new Customer(rs.getLong(index++)));
				pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
				pnl.setProduct(new Product(rs.getLong(index++)));
				pnl.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				pnl.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				pnl.getPackingNote().setNoteNumber(rs.getLong(index++));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return pnl;
	}
}
