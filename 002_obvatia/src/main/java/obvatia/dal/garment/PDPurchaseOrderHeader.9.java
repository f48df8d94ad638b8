package obvatia.dal.garment;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> 
	implements IPDPurchaseOrderHeader {
	
	/**
	 * Get from PO
	 */
	@Override
	public int getPurchaseOrder(InvoiceLine il) throws ServerArchipelException {
		
		Connection conn = Transaction.getConnection();

		CallableStatement stmt = null;
		int result = 0;
		
		try {
			ProductListPerCustomer plpc = null;
			
			if(il instanceof InvoiceLineProduct) {
				plpc = ((InvoiceLineProduct) il).getProductListPerCustomer();
			}
						
			stmt = conn.prepareCall("{? = call pack_contract.getpurchaseorder( ?, ?, ?, ?, ?, ?, ?, ? )}");
			
			int idx = 1;
			
			stmt.registerOutParameter(idx++, Types.INTEGER); 
			stmt.setLong(idx++, il.getInvoiceLineType().getID()); 
			stmt.setLong(idx++, il.getInvoiceHeader().getCustomer().getID()); 
			stmt.setDate(idx++, il.getInvoiceHeader().getEndDate()); 
			
			// Only product invoice lines carry a customer product list; for other line types the
			// parameter is sent as NULL.
			if(plpc == null)
				stmt.setNull(idx++, Types.NUMERIC);
			else
				stmt.setLong(idx++, plpc.getID());
			
			// Parameter 6 is always sent as NULL; the out parameters that follow are read back by
			// position 7, 8 and 9, so the order here must match those reads.
			stmt.setNull(idx++, Types.NUMERIC);
			stmt.registerOutParameter(idx++, Types.INTEGER); 
			stmt.registerOutParameter(idx++, Types.INTEGER); 
			stmt.registerOutParameter(idx++, Types.VARCHAR);
			
			stmt.execute();
			
			result = stmt.getInt(1);
			
			// Out parameters 7 to 9 are read only when the function returns 0; any other result
			// leaves the invoice line untouched and is passed back to the caller.
			if(result == 0) {
				
				ContractPurchaseOrder contractPO = new ContractPurchaseOrder(stmt.getLong(7));
				contractPO.setPurchaseOrderNumber(stmt.getString(9));
				
				// wasNull reflects the last getter, so this tests the PO number (out parameter 9),
				// not the ID read from parameter 7; an existing contract PO on the line is never
				// overwritten.
				if(! stmt.wasNull() && il.getContractPO() == null) 
					il.setContractPO(contractPO);
				
				// getInt returns 0 for SQL NULL, so the ID is only trusted after the wasNull check
				// on the next line; an existing contract PO line is kept.
				Integer id = stmt.getInt(8);
				if(! stmt.wasNull() && il.getContractPOLine() == null) {
					
					il.setContractPOLine(new ContractPurchaseOrderLine(id));
				}
			}
			
			
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally{
			// Closing is wrapped separately so a failure while closing is handled without hiding
			// the result already read.
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		

		return result;
	}
	


	@Override
	public void callCreatePOS(long stockRoomID) throws ServerArchipelException {
		
		Connection con = null;
		CallableStatement stmt = null;
		boolean hasFININTERFACEPOS = false;
		
		try{
			// A failed module lookup is handled and the flag stays false, so the call below still
			// runs with the interface turned off.
			hasFININTERFACEPOS = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), 
					"FININTERFACEPOS");
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		
		
		try {	
			
			con = Transaction.getConnection();
			stmt = con.prepareCall("{call PACK_POSPLIT.CREATEPOS(?,?,?,?)}");
			
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			
			// The current time converted to a long is passed as the third argument of the split
			// procedure.
			long poSplitAdditionaInfo = ABSUtil.fromTimestampToLong(new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, poSplitAdditionaInfo);
			
			stmt.setInt(4, hasFININTERFACEPOS ? 1 : 0);
			
			stmt.execute();
		
			
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
		
	}
	

	@Override
	public Date getConfirmDateForPurchaseOrder(long purchseOrderId) throws ServerArchipelException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			Connection conn = Transaction.getConnection();
			
			stmt = conn.prepareStatement(
				"select CONFIRMEDDATE from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?");
			stmt.setLong(1, purchseOrderId);

			rs = stmt.executeQuery();
			// An unknown header ID yields null, the same value returned after a handled SQL error.
			if (!rs.next()) return null;
			
			return rs.getDate(1);
		}
		catch (SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		
		return null;
	}

	@Override
	public PurchaseOrderHeader getPOHForPurchaseRequisition(PurchaseRequisition pr, OrderPriority orderPriority, long statusID) 
			throws ServerArchipelException {
		
		// Without a requisition there is nothing to match on, so null is returned before any
		// connection is taken.
		if(pr == null) {
			return null;
		}
		
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs =null;
		PurchaseOrderHeader poh = null;
		
		String sqlStatement ="SELECT POH.PURCHASEORDERHEADER_ID \n" +
			"FROM PURCHASEORDERHEADER POH \n" +
			"WHERE POH.STATUS_ID = ?\n" +
			"AND POH.SHIPTO = ?\n" +
			"AND NVL(POH.DELIVERYPOINT_LINK_ID, 0) = ?\n" +
			"AND POH.ORDERPRIORITY_ID = ?\n" +
			"AND POH.ORDERTYPE = ?\n" +
			"AND POH.SUPPLIER_ID = ?\n" +
			"AND POH.STOCKROOM_ID = ?\n AND POH.ORIGIN = ?";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, statusID);
			stmt.setInt(idx++, pr.getShipTo());
			// A missing delivery point is sent as 0, matching the NVL on the column so headers
			// without a delivery point compare equal.
			stmt.setLong(idx++, pr.getDeliveryPoint() != null ? pr.getDeliveryPoint().getID() : 0);
			stmt.setLong(idx++, orderPriority.getID());
			stmt.setInt(idx++, 0);
			stmt.setLong(idx++, pr.getSupplier().getID());
			stmt.setLong(idx++, pr.getStockRoom().getID());
			// origin of the purchase order
			stmt.setInt(idx++, 6); 
						
			rs = stmt.executeQuery();
			
			// Only the first matching header is loaded, together with its lines; further matches
			// are ignored and no order is imposed.
			if(rs.next()) {
				
				long pohID = rs.getLong(1);
				poh = new PurchaseOrderHeader(pohID);
				
				loadInfo(poh);
				
				ArrayList<PurchaseOrderLine> lines = genericLoadAll(pohID, PurchaseOrderLine.class);
				poh.setAllPurchaseOrderLines(lines);
				
			}
			
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return poh;
	}

	@Override
	public void updateEDIPurchasingOrderHeaderAndLines(long purchaseOrderHeaderID) throws ServerArchipelException {

		Connection con = null;
		CallableStatement stmt = null;

		try {
			
			con = Transaction.getConnection();
			stmt = con.prepareCall("{? = call edi_purchasing_interface.sendorder(?,?)}");
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setLong(2, purchaseOrderHeaderID);
			stmt.setLong(3, getSession().getSysUserProfile().getID());
			stmt.execute();
			
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public PurchaseOrderHeader getMinPurchaseOrderInfo(long workOrderID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs =null;
		PurchaseOrderHeader poh = new PurchaseOrderHeader();
		
		// The header is created before the query, so a work order with no linked purchase order
		// lines returns an empty header rather than null.
		try {
			stmt = con.prepareStatement("select POT.PURCHASEORDERNUMBER, POT.CONFIRMEDDATE"+
									"\n  from PURCHASEORDERHEADER POT" +
									"\n where POT.PURCHASEORDERHEADER_ID =" +
									"\n       (select min(POH.PURCHASEORDERHEADER_ID)" +
									"\n          from PURCHASEORDERLINE   POL," +
									"\n               PURCHASEORDERHEADER POH," +
									"\n               WORKORDERLINE       WOL" +
									"\n          left outer join WORKORDERLINEPURCHORDLINE WOLPOL" +
									"\n            on WOLPOL.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID" +
									"\n         where WOL.WORKORDER_ID = ?" +
									"\n           and COALESCE(WOL.PURCHASEORDERLINE_ID," +
									"\n                        WOLPOL.PURCHASEORDERLINE_ID," +
									"\n                        0) = POL.PURCHASEORDERLINE_ID" +
									"\n           and POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID) ");
			
			stmt.setLong(1, workOrderID);
		
			rs = stmt.executeQuery();
			
			if(rs.next()) {
				
				poh.setPurchaseOrderNumber(rs.getLong(1));
				poh.setConfirmDate(rs.getDate(2));
				
			}
			
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return poh;
	}
	
	@Override
	public boolean hasAllPOLinesCancelled(long purchaseOrderHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs =null;
		
		boolean allLinesAreCancelled = false;
		
		try {
			String sqlStatement = 
				" select sum(1), " +
				"\n        sum(case " +
				"\n             when POL.QUANTITYORDERED = POL.QUANTITYCANCELLED then " +
				"\n              1 " +
				"\n             else " +
				"\n              0 " +
				"\n           end) nr_cancelled_lines " +
				"\n  from PURCHASEORDERLINE POL " +
				"\n where POL.PURCHASEORDERHEADER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, purchaseOrderHeaderID);
			
			rs = stmt.executeQuery();
			
			// An aggregate without GROUP BY always yields exactly one row, so this branch is taken
			// even when the header has no lines.
			if(rs.next()) {
				// On an empty header both sums are NULL, getInt reads them as 0 and the result is
				// true, so a header with no lines counts as fully cancelled.
				allLinesAreCancelled = rs.getInt(1) == rs.getInt(2);
			}
						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return allLinesAreCancelled;
	}


	@Override
	public void updateStatusToCancelled(long purchaseOrderHeaderID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		
		try {
			// The cancelled status is looked up by the "PO" group and code "50" in the session
			// locale.
			long statusCancelledID = AppServer.getInstance().getStatusID("PO", "50", getSession().getLocale());
			
			// One timestamp is used for both the cancel date and the last-change timestamp so they
			// always agree.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			long sysUserID = getSession().getSysUserProfile().getID();
			
			String sqlStatement = 
				" update PURCHASEORDERHEADER POH " +
				"\n    set POH.STATUS_ID     = ?, " +
				"\n        POH.CANCELDATE    = ?, " +
				"\n        POH.CANCELUSER_ID = ?, " +
				"\n        POH.TIMESTAMP     = ?, " +
				"\n        POH.SYSTEMUSER_ID = ? " +
				"\n  where POH.PURCHASEORDERHEADER_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, statusCancelledID);
			stmt.setTimestamp(index++, timestamp);
			stmt.setLong(index++, sysUserID);
			stmt.setTimestamp(index++, timestamp);
			stmt.setLong(index++, sysUserID);
			
			stmt.setLong(index++, purchaseOrderHeaderID);
			
			stmt.executeUpdate();
						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
	}


}
