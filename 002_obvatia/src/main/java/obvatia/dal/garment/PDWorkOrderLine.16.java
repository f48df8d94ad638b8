package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine{

	private IPDFinishingMethod pdFinishingMethod;
	
	@Override
	public WorkOrderLine createOrUpdateWOLForPushOrder(WorkOrder wo, int nrIssuedItems, long productID, 
			long sizeID, long finMethID, long gradeID, boolean codeUniquely, long rentalQtyAdjustmentId) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		WorkOrderLine wol = null;
		int linesUpdated = 0;
		PreparedStatement stmt = null;
		try {      			
			/* in case there is a work order line for this product size grade then update the qty ordered of this line */
			String sqlStatement = " UPDATE WORKORDERLINE WOL SET WOL.QUANTITYORDERED = WOL.QUANTITYORDERED + ?, "+ 
															"        WOL.QUANTITYFILLED = WOL.QUANTITYFILLED + ?, "+ 
															"        WOL.SYSTEMUSER_ID = ?, "+
															"        WOL.TIMESTAMP = ? "+
													"    WHERE WOL.WORKORDER_ID = ? "+  
													"        AND WOL.PRODUCT_LINK_ID = ? "+  
													"        AND WOL.SIZEDEFINITION_LINK_ID = ? "+  
													"        AND WOL.REQUESTEDGRADE_ID = ? "+  
													"        AND  WOL.REASONCODE_ID = ? "+  								
													"     	AND WOL.CODEUNIQUELY = ? "+
													(rentalQtyAdjustmentId > 0 ? "	AND WOL.RENTALQTYADJUSTMENT_ID = ? " : " ");
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// The pushed count is added to both ordered and filled quantities, so the two grow
			// together.
			stmt.setInt(idx++, nrIssuedItems);
			stmt.setInt(idx++, nrIssuedItems);
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis())); 
			stmt.setLong(idx++, wo.getID());
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, gradeID);
			stmt.setLong(idx++, wo.getReasonCode().getID());
			stmt.setString(idx++, codeUniquely ? "Y" : "N");
			// The extra parameter is bound only when the SQL above contains its placeholder.
			if(rentalQtyAdjustmentId > 0)
				stmt.setLong(idx++, rentalQtyAdjustmentId);
			linesUpdated = stmt.executeUpdate();
			// Zero rows updated means no line exists for this key, so a new one is inserted.
			if(linesUpdated < 1){ //no line has been updated
				//insert a new workorderline
				wol = new WorkOrderLine(-1L);
				wol.setWorkOrder(wo);
				wol.setProduct(new Product(productID));
				wol.setSizeDefinition(new SizeDefinition(sizeID));
				//without a given finishing method (-1) the one with the lowest ID is used
				finMethID = finMethID == -1L ? pdFinishingMethod.getFinishingMethodMinID() : finMethID;
				wol.setFinishingMethod(new FinishingMethod(finMethID));
				wol.setRequestedGrade(new QualityGrade(gradeID));
				wol.setReasonCode(wo.getReasonCode());
				// A new line is always created with code-uniquely set, whatever codeUniquely was
				// passed; a later call with false will not match it and inserts another line.
				wol.setCodeUniquely(true);
				wol.setQuantityOrdered(nrIssuedItems);
				wol.setQuantityFilled(nrIssuedItems);
				// The completion date is left at the application maximum date until the line is
				// completed.
				wol.setCompletionDate(ABSUtil.getABSMaxDate());
				if(rentalQtyAdjustmentId > 0)
					wol.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentalQtyAdjustmentId));
				wol.setExpectedDate(wo.getExpectedCompleteDate());
				// A create failure is passed to the handler and the unsaved line is still
				// returned.
				try {      			
					create(wol);
				} catch(ServerArchipelException sae){ 
					ExceptionHandlerServer.handle(sae);
				}
			}else//an existing workorderline has been updated, look it up by its unique index
				wol = getWorkOrderLineByUniqueIndex(wo.getID(), productID, sizeID, gradeID, wo.getReasonCode().getID(), codeUniquely, rentalQtyAdjustmentId);
		}catch(Exception e){ 
			ExceptionHandlerServer.handle(e); 
		} finally{
			try {
				if(stmt != null ) stmt.close();
			} catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}
		return wol;
	}

	/**
	 * Returns the first line matching the key, or null when none exists or the query fails.
	 */
	public WorkOrderLine getWorkOrderLineByUniqueIndex(long workOrderID, long productID, long sizeID, long gradeID, long reasonCodeID, boolean codeUniquely, long rentalQtyAdjustmentId)throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {      			
			StringBuffer sb = new StringBuffer(" SELECT WOL.WORKORDERLINE_ID ");
			sb.append(" FROM WORKORDERLINE WOL ") .append("    WHERE WOL.WORKORDER_ID = ? ")
			  .append("     AND WOL.PRODUCT_LINK_ID = ? ")  
			  .append("     AND WOL.SIZEDEFINITION_LINK_ID = ? ")  
			  .append("     AND WOL.REQUESTEDGRADE_ID = ? ")  
			  .append("     AND  WOL.REASONCODE_ID = ? ") 
			  .append("	AND WOL.CODEUNIQUELY = ? ")
			  .append(rentalQtyAdjustmentId > 0 ? " AND WOL.RENTALQTYADJUSTMENT_ID = ? " : " ");
			stmt = con.prepareStatement(sb.toString());
			int idx =1;
			stmt.setLong(idx++, workOrderID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, gradeID);
			stmt.setLong(idx++, reasonCodeID);
			stmt.setString(idx++, codeUniquely ? "Y" : "N");
			if(rentalQtyAdjustmentId > 0)
				stmt.setLong(idx++, rentalQtyAdjustmentId);
			rs = stmt.executeQuery();
			// Only the first row is used if several lines share the key.
			if(!rs.next())
				return null;
			WorkOrderLine line = new WorkOrderLine(rs.getLong(1));
			// The line is filled from the database by the inherited load.
			load(line);
			return line;
		}catch(Exception e){ 
			ExceptionHandlerServer.handle(e); 
			return null;
		} finally{
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Retrieves all WorkOrderLines, given a WorkOrder id and a StockTransferHeader id
	 * 
	 */
	@Override
	public ArrayList<WorkOrderLine> getLinesForPushNU(long parentID, long sthID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		String sqlStatement = "";
		int index = 1;
		ArrayList<WorkOrderLine> al = new ArrayList<WorkOrderLine>();
		try {      			
			sqlStatement = getSelectAllForIssuePush(sthID);
			// Parameter order must match getSelectAllForIssuePush: five language IDs, then the
			// transfer header ID only when sthID is above -1, then the work order ID.
			stmtLoadAll = con.prepareStatement(sqlStatement);
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID());
			if(sthID > -1)
				stmtLoadAll.setLong(index++, sthID);
			stmtLoadAll.setLong(index++, parentID);
			
			rs = stmtLoadAll.executeQuery();
			int idx =1;
			while(rs.next()){
				// Column positions are read strictly in select order; adding or moving a column in
				// the query shifts every later read.
				idx =1;
				long id = rs.getLong(idx++);
				WorkOrderLine workorderline = new WorkOrderLine(id);
				//Begin WorkOrder
				long id2 = rs.getLong(idx++);
				if(rs.wasNull())
					workorderline.setWorkOrder(null);
				else
					workorderline.setWorkOrder(new WorkOrder(id2));
				workorderline.setProduct(new Product(rs.getLong(idx++)));
				workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				long id5 = rs.getLong(idx++);
				if(rs.wasNull())
					workorderline.setFinishingMethod(null);
				else
					workorderline.setFinishingMethod(new FinishingMethod(id5));
				workorderline.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
				long id7 = rs.getLong(idx++);
				if(rs.wasNull())
					workorderline.setReasonCode(null);
				else
					workorderline.setReasonCode(new ReasonCode(id7));
				workorderline.setQuantityOrdered(rs.getInt(idx++));
				workorderline.setCompletionDate(rs.getDate(idx++));
				workorderline.setCodeUniquely("Y".equals(rs.getString(idx++)));
				workorderline.setInstructions(rs.getString(idx++));
				workorderline.setQuantityFilled(rs.getInt(idx++));
				workorderline.setQuantityPendingOrder(rs.getInt(idx++));
				workorderline.setQuantityCancelled(rs.getInt(idx++));
				workorderline.setSystemUserID(rs.getLong(idx++));
				workorderline.setTimestamp(rs.getTimestamp(idx++));
				workorderline.getProduct().setCode(rs.getString(idx++));
				workorderline.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getSizeDefinition().setCode(rs.getString(idx++));
				workorderline.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				// Finishing method, reason code and work order may have been set to null above on
				// a NULL column; these chained calls then throw and the handler ends the load with
				// the lines read so far.
				workorderline.getFinishingMethod().setCode(rs.getString(idx++));
				workorderline.getFinishingMethod().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getRequestedGrade().setCode(rs.getString(idx++));
				workorderline.getRequestedGrade().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getReasonCode().setCode(rs.getString(idx++));
				workorderline.getReasonCode().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
				workorderline.getRequestedGrade().setPriority(rs.getInt(idx++));
				workorderline.getReasonCode().setInventoryTrigger(rs.getInt(idx++));

				// A NULL passive stock flag or defect category throws here, since equals is called
				// on the column value.
				workorderline.getProduct().setRecordPassiveStock(rs.getString(idx++).equals("Y"));
				workorderline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
				String stockCategoryDefect = rs.getString(idx++);
				String prodCategoryDefect = rs.getString(idx++);
				// Grade category defects apply only when both the stock and the product flag are
				// "Y".
				workorderline.getProduct().setUseGradeCategoryDefect(stockCategoryDefect.equals("Y") && prodCategoryDefect.equals("Y"));

				int received = rs.getInt(idx++);
				// A NULL received count becomes -999, so -999 means no matching value, not a real
				// quantity; callers must test for it before arithmetic.
				workorderline.setQuantityPendingOrder(rs.wasNull() ?  -999 : received);
				int toReceive = rs.getInt(idx++);
				// The returned quantity uses the same -999 marker when the column is NULL.
				workorderline.setQuantityReturned(rs.wasNull() ? -999 : toReceive);
				
				long stockTransferLineID = rs.getLong(idx++);
				// With no stock transfer line the line still gets a PurchaseOrderLine with ID -1,
				// so getPurchaseOrderLine() is never null here.
				workorderline.setPurchaseOrderLine(rs.wasNull() ? new PurchaseOrderLine(-1) : new PurchaseOrderLine(stockTransferLineID));
				workorderline.getPurchaseOrderLine().setUniqueitem(rs.getInt(idx++)==0);
				workorderline.getPurchaseOrderLine().setQualityGrade(new QualityGrade(rs.getLong(idx++)));
				workorderline.getPurchaseOrderLine().getQualityGrade().setCode(rs.getString(idx++));
				
				workorderline.getWorkOrder().setCustomer(new Customer(rs.getLong(idx++)));
				long debtorID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setDebtor(new Debtor(rs.wasNull() ? -1 : debtorID));
				long masterAccountID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setMasterAccount(new MasterAccount(rs.wasNull() ? -1 : masterAccountID));
				long commonCustID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setCommonCustomer(new Customer(rs.wasNull() ? -1 : commonCustID));
				long otherCustID = rs.getLong(idx++);
				workorderline.getWorkOrder().getCustomer().setOtherCustomer(new Customer(rs.wasNull() ? -1 : otherCustID));
				al.add(workorderline);
			}
		} catch(Exception e){ ExceptionHandlerServer.handle(e); } 
		finally{
			try{
				DbUtils.close(rs);
				if(stmtLoadAll != null ) stmtLoadAll.close();
			} catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}
		return al;
	}
	
	/**
	 * Counts all lines of one work order; returns 0 when the query fails.
	 */
	private int getNoWOLines(long workOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		int idx = 1;
		int noLines = 0;
		try {      			
			sqlStatement = "select COUNT(A.WORKORDERLINE_ID) "+
					" from WORKORDERLINE A "+
					" where A.WORKORDER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, workOrderID);
			rs = stmt.executeQuery();
			// COUNT always yields one row, so next() is not checked.
			rs.next();
			noLines = rs.getInt(1);
		} catch(Exception e){ ExceptionHandlerServer.handle(e); }
		finally{
			DbUtils.close(rs, stmt);
		}
		return noLines;
	}
	
	/**
	 * Loads only the customer and the business unit of a work order.
	 * 
	 * @param workOrderID
	 * @return the work order, or null if it does not exist
	 * @throws ServerArchipelException
	 */
	private WorkOrder getWorkOrderMinInfo(long workOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		int idx = 1;
		// On a query failure the work order is returned with only its ID set.
		WorkOrder wo = new WorkOrder(workOrderID);
		try {      			
			sqlStatement = "SELECT A.CUSTOMER_LINK_ID, A.BUSINESSUNIT_ID FROM WORKORDER A WHERE A.WORKORDER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, workOrderID);
			rs = stmt.executeQuery();
			if(rs.next()){
				wo.setCustomer(new Customer(rs.getLong(1)));
				wo.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
			}else{
				// No such work order gives null, as documented above.
				wo = null;
			}
		} catch(Exception e){ ExceptionHandlerServer.handle(e); }
		finally{
			DbUtils.close(rs, stmt);
		}
		return wo;
	}
	
	private void updateWorkOrderInternalBU(long workOrderID, long internalBUID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Sets the internal processing business unit without touching the line timestamp or
			// user.
			String sqlStatement = " UPDATE WORKORDER WO SET WO.INTERNALPROCESSINGBU_ID = ? "+ 
					" WHERE WO.WORKORDER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, internalBUID);
			stmt.setLong(2, workOrderID);
			stmt.execute();
		} catch(Exception e){ ExceptionHandlerServer.handle(e); }
		finally{
			try {
				DbUtils.close(stmt);
			} catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}
	}
	
	private void updateWorkOrderInvoiceBU(long workOrderID, long invoiceBUID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Sets the invoice business unit of the work order.
			String sqlStatement = " UPDATE WORKORDER WO SET WO.INVOICEBUSINESSUNIT_ID  = ? "+ 
					" WHERE WO.WORKORDER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceBUID);
			stmt.setLong(2, workOrderID);
			stmt.execute();
		} catch(Exception e){ ExceptionHandlerServer.handle(e); }
		finally{
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Any failure while checking the module is treated as the module being absent.
	 */
	public boolean hasInternalCalc(){
		boolean hasInternalCalc = false;
		try {
			hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
		} catch (Exception e) {
			hasInternalCalc = false;
		}
		return hasInternalCalc;
	}

	/**
	 * Same rule as hasInternalCalc, for the TRADE module.
	 */
	public boolean hasTrade(){
		boolean hasTrade = false;
		try {
			hasTrade = AppServer.getInstance().hasModule("TRADE");
		} catch (Exception e) {
			hasTrade = false;
		}
		return hasTrade;
	}
	
	@Override
	public void updateReasonCode(WorkOrderLine wol) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {      			
			// Only the reason code changes; timestamp and user are stamped with the current
			// session.
			String sqlStatement = " UPDATE WORKORDERLINE SET " +
															"  REASONCODE_ID = ?," +
															"  WORKORDERLINE.TIMESTAMP = ?," +
															"  WORKORDERLINE.SYSTEMUSER_ID = ? " + 
										" WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			// The line must carry a reason code, or this call throws and the handler gets the
			// error.
			stmt.setLong(1, wol.getReasonCode().getID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, getSession().getSysUserProfile().getID()); 
			stmt.setLong(4, wol.getID());
			stmt.execute();
		} catch(Exception e){ ExceptionHandlerServer.handle(e); } 
		finally{
			DbUtils.close(stmt);
		}
	}
}
