package obvatia.dal.garment;

import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {

	private IPDQualityGrade			pdQualityGrade;

	public long getQtyReserved(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation,
							   int genPurchaseReqForGrades, boolean alreadyOrdered)
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// This is the default when no query runs: the record's own unique plus non-unique reserved
		// quantities, or 0 when the quantity already ordered is asked for.
		long qtyReserved = !alreadyOrdered ? srpg.getQtyUniqueReserved() + srpg.getQtyNonUniqueReserved() : 0;
		String sqlStatement = null;
		long statusPOCompleted = AppServer.getInstance().getStatusID("PO", "40", AppServer.getCurrentSession().getLocale());
		long statusPOCancelled = AppServer.getInstance().getStatusID("PO", "50", AppServer.getCurrentSession().getLocale());
		try {
			if(alreadyOrdered){
				sqlStatement = " select sum(wolr.quantity)\n" +
						"from workorder wo \n" +
						"left outer join workorderline wol on wol.workorder_id = wo.workorder_id\n" +
						"join workorderlinereservation wolr on wolr.workorderline_id = wol.workorderline_id\n" +
						"join purchaseorderline pol on wol.purchaseorderline_id = pol.purchaseorderline_id\n" +
						"join purchaseorderheader poh on poh.purchaseorderheader_id = pol.purchaseorderheader_id\n" +
						"where \n"+
						"wolr.stockreservationpergrade_id = ? \n" + 
						"and wo.ordered = 'Y' and poh.status_id not in (?, ?) ";

			}
			// With a fixed-grade reservation and grade requisitions, the reserved quantity is
			// summed over every reservation in the same stock room, product and size whose grade
			// has the same priority, not just this record.
			if (supplierType == 1 && fixedGradeReservation && genPurchaseReqForGrades ==1 && !alreadyOrdered)
				sqlStatement = "select sum(SRG.QtyUniqueReserved + SRG.QtyNonUniqueReserved) from STOCKRESERVATIONPERGRADE SRG, " +
						"STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
						"and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and " +
						"SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and QG.PRIORITY = ? ";
			if (sqlStatement != null) {
				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				// Parameter binding must match the query chosen above: the summed query takes four
				// values, and the already-ordered query takes the reservation ID and the two
				// excluded PO statuses.
				if(!alreadyOrdered){
					stmt.setLong(index++, srpg.getStockDefinitionPerItem().getStockRoom().getID());
					stmt.setLong(index++, srpg.getStockDefinitionPerItem().getProduct().getID());
					stmt.setLong(index++, srpg.getStockDefinitionPerItem().getSizeDefinition().getID());
					stmt.setInt(index++, srpg.getQualityGrade().getPriority());
				}
				else{
					stmt.setLong(index++, srpg.getID());
					stmt.setLong(index++, statusPOCompleted);
					stmt.setLong(index++, statusPOCancelled);
				}
				rs = stmt.executeQuery();
				// SUM over no rows yields one row holding NULL, and getLong turns it into 0. The
				// default above is therefore replaced whenever a query runs.
				if (rs.next())
					qtyReserved = rs.getLong(1);
			}
			// On an exception the handler runs, and if it returns, the method returns 0 instead of
			// the default.
			return qtyReserved;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
	
	@Override
	public long getPhysicalOnStock(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation,
			   int genPurchaseReqForGrades) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		long physicalOnStock = 0;
		
		// The store setting decides whether the non-unique quantity is the summed per-location
		// figure or the single value held on the reservation.
		boolean nonUniquePerLocation = isStoreNonUniquePerLocation();
		
		if (nonUniquePerLocation)
			physicalOnStock = srpg.getSumQtyUnique() + srpg.getSumQtyNonUnique();
		else
			physicalOnStock = srpg.getSumQtyUnique() + srpg.getQtyNonUnique();
		try {
			// The same grade-priority pooling as in getQtyReserved applies here, with the
			// quantities taken from STOCKQUANTITY rows joined to each reservation.
			if (supplierType == 1 && fixedGradeReservation && genPurchaseReqForGrades ==1) {
				String sqlStatement = "select " 
						+ (nonUniquePerLocation ? " SUM(SQ.QTYNONUNIQUE + SQ.QTYUNIQUE) " : " sum(SRG.QTYNONUNIQUE + SQ.QTYUNIQUE) ")
						+ "from STOCKRESERVATIONPERGRADE SRG, "
						+ "STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG, STOCKQUANTITY SQ where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
						"and SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and " +
						"SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and QG.PRIORITY = ? " 
						+ " AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ";

				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				stmt.setLong(index++, srpg.getStockDefinitionPerItem().getStockRoom().getID());
				stmt.setLong(index++, srpg.getStockDefinitionPerItem().getProduct().getID());
				stmt.setLong(index++, srpg.getStockDefinitionPerItem().getSizeDefinition().getID());
				stmt.setInt(index++, srpg.getQualityGrade().getPriority());
				rs = stmt.executeQuery();
				if (rs.next())
					physicalOnStock = rs.getLong(1);
			}
			return physicalOnStock;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
	
	@Override
	public long getQuantityOrdered(StockDefinitionPerItem sdpi, StockReservationPerGrade srpg,
			long statusPO_WaitingForApproval, long statusPO_New, long statusPO_Send, long statusPO_Confirmed, long statusPO_Received)
	throws SQLException {
   
		String sqlStatement = 
				"SELECT SUM(greatest(NVL(POL.QuantityOrdered - POL.QuantityOrderedDirectIssue - POL.QuantityReceived - " +
				"POL.QuantityReceivedDirectIssue - POL.QuantityCancelled, 0), 0))" +
		   "   FROM PURCHASEORDERLINE POL, PURCHASEORDERHEADER POH, QUALITYGRADE QG" +
		   "  WHERE POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID" +
		   "   AND POL.PRODUCT_LINK_ID = ?" +
		   "   AND POL.SIZEDEFINITION_LINK_ID = ?" +	  
		   "   AND POL.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID" +
		   "   AND QG.PRIORITY < ?" +
		   "   AND POH.STATUS_ID in (?, ?, ?, ?, ?)" +
		   "   AND POH.STOCKROOM_ID = ?" +
		   "   AND POH.PRIORITY < ? ";
	
		// A customer-owned definition with a customer counts only that customer's POs. Any other
		// definition counts only POs without a customer. The extra placeholder is bound last,
		// under the same test.
		if (sdpi.isCustomerOwned() && sdpi.getCustomer() != null)
			sqlStatement = sqlStatement + " AND POH.CUSTOMER_LINK_ID = ?";
		else
			sqlStatement = sqlStatement + " AND POH.CUSTOMER_LINK_ID IS NULL";  
    
		Connection con = Transaction.getConnection();   
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {       
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, sdpi.getProduct().getID());
			stmt.setLong(index++, sdpi.getSizeDefinition().getID());     
			// Only grades with a lower priority number than this reservation's grade are counted.
			stmt.setInt(index++, srpg.getQualityGrade().getPriority());  
			stmt.setLong(index++, statusPO_WaitingForApproval);
			stmt.setLong(index++, statusPO_New);
			stmt.setLong(index++, statusPO_Send);
			stmt.setLong(index++, statusPO_Confirmed);
			stmt.setLong(index++, statusPO_Received);
			stmt.setLong(index++, sdpi.getStockRoom().getID());
			stmt.setInt(index++, 3);
      
			if (sdpi.isCustomerOwned() && sdpi.getCustomer() != null)
				stmt.setLong(index++, sdpi.getCustomer().getID());
      
			rs = stmt.executeQuery();
      
			if (rs.next()) {
				return rs.getLong(1);
			}
			return 0L;
      
		} finally {
			DbUtils.close(rs, stmt);
		}   
	}
  
    @Override
    public long getQuantityToOrder(StockDefinitionPerItem sdpi, StockReservationPerGrade srpg)
    throws SQLException
    {
      String sqlStatement = null;
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      long qtyOrdered = 0;
      try {
        // NVL makes the sum 0 when no requests match.
        sqlStatement = "SELECT NVL(SUM(PR.QuantityToOrder), 0)" +
        "   FROM PURCHASEREQUEST PR, QUALITYGRADE QG" +
        "  WHERE PR.PRODUCT_ID = ?" +
        "   AND PR.SIZEDEFINITION_ID = ?" +
        "   AND PR.STOCKROOM_ID = ?" +
        "   AND PR.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID" +
       	"   AND QG.PRIORITY < ?" +
       	"   AND PR.PRIORITY < ?";
        // The customer rule is the same as in getQuantityOrdered. The optional customer ID is
        // bound last, under the same test.
        if (sdpi.isCustomerOwned() && sdpi.getCustomer() != null)
          sqlStatement = sqlStatement + " AND PR.CUSTOMER_ID = ?";
        else
          sqlStatement = sqlStatement + " AND PR.CUSTOMER_ID IS NULL";
        stmt = con.prepareStatement(sqlStatement);
  
        int index = 1;
        stmt.setLong(index++, sdpi.getProduct().getID());
        stmt.setLong(index++, sdpi.getSizeDefinition().getID());
        stmt.setLong(index++, sdpi.getStockRoom().getID());
        stmt.setInt(index++, srpg.getQualityGrade().getPriority());
        stmt.setInt(index++, 3);
        if (sdpi.isCustomerOwned() && sdpi.getCustomer() != null)
          stmt.setLong(index++, sdpi.getCustomer().getID());
        rs = stmt.executeQuery();
        if (rs.next()) {
         qtyOrdered += rs.getLong(1);
        }
        return qtyOrdered;
      }
      finally {
        DbUtils.close(rs, stmt);
      }
    }
  
    @Override
    public void reduceGlobalReservation(int stockType, int qtyPicked, long stockReservationPerGradeID)
      throws SQLException
    {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      String sqlStockQty = "";
      // stockType selects which reserved column is reduced: 1 is non-unique, 2 is unique, 3 is
      // unique with modification.
      if (stockType == 1)
        sqlStockQty = " sq.qtynonuniquereserved ";
      else if (stockType == 2)
        sqlStockQty = " sq.qtyuniquereserved ";
      else if (stockType == 3)
        sqlStockQty = " sq.qtyuniquewiithmodifreserved ";
      String sqlStatement = "update stockreservationpergrade sq\n" +
              "   set " + sqlStockQty + " = greatest(coalesce(" + sqlStockQty + ", 0) - ?, 0),\n" +
              "   sq.systemuser_id = ?,\n" +
              "   sq.timestamp = ? \n" +
              " where sq.stockreservationpergrade_id = ?";
      try 
      {
        stmt = con.prepareStatement(sqlStatement);
        int idx = 1;
        stmt.setInt(idx++, qtyPicked);
        // Every update records the current session user and the time of the change.
        stmt.setLong(idx++, getSession().getSysUserProfile().getID());
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(idx++, stockReservationPerGradeID);
        stmt.executeUpdate();
      }
      finally 
      {
        if (stmt != null)
          stmt.close();
      }
  
    }
  
  
    @Override
    public ArrayList<DTOStockReservationPerGradeForReplenishment> getSRGListForWorkOrderReplenishment(SelectionCriteria sc, int backOrdersInAvailableCalc, boolean isOOSRestrictedForStockRoom) 
            throws ServerArchipelException 
    {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<DTOStockReservationPerGradeForReplenishment> srgList = new ArrayList<DTOStockReservationPerGradeForReplenishment>();
        try 
        {
          SelectionCriteria.ConditionObject co = sc.getConditionForField("stockRoom");
          // Each absent condition falls back to -1 (or null for product groups), and the matching
          // filter below is then skipped. The casts assume each condition value already has the
          // boxed type named in the cast.
          long stockRoomID = co != null ? (long) co.value : -1L;
          co = sc.getConditionForField("product");
          long productID = co != null ? (long) co.value : -1L;
          co = sc.getConditionForField("productGroups");
          String productGr = co != null ? (String) co.value : null;
          co = sc.getConditionForField("typeOfMerchandise");
          int tom = co != null ? (int) co.value : -1;
          co = sc.getConditionForField("product_ranking");
          long productRanking = co != null ? (long) co.value : -1L;
          co = sc.getConditionForField("product_mrp_code");
          long productMrp = co != null ? (long) co.value : -1L;
          // comma separated product group IDs, bound as parameters
          String[] productGroupIDs = (productGr != null && !productGr.isEmpty()) ? productGr.split(",") : new String[0];
          
          // Replenishment rows are limited to the reservation of the grade that
          // getQualityGradeForHighPriority(true, false, false) returns.
          long firstQgIDNew = pdQualityGrade.getQualityGradeForHighPriority(true, false, false).getID();
         
          String sqlStatement = "SELECT SRG.STOCKRESERVATIONPERGRADE_ID,\n" +
              "       SDI.STOCKDEFINITIONPERITEM_ID,\n" +
              "       SDI.MINQTYNEW,\n" +
              "       SDI.PRODUCT_ID,\n" +
              "       SDI.SIZEDEFINITION_ID,\n" +
              "       SDI.CUSTOMEROWNED,\n" +
              "       SDI.CUSTOMER_ID,\n" +
              "       (select sum(SQ.QTYUNIQUE + SQ.QTYNONUNIQUE) " +
              "\t\t\t\t\tfrom STOCKQUANTITY SQ " +
              "\t\t\t\t\twhere SQ.STOCKRESERVATIONPERGRADE_ID = " +
              "\t\t\t\t\t\t\t\tSRG.STOCKRESERVATIONPERGRADE_ID " +
              "\t\t\t\t\tand exists " +
              "\t\t\t\t(select 1      " +
              "\t\tfrom STOCKROOMLOCATION SRL, LOCATIONTYPE LT      " +
              "\twhere SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID       " +
              "\tand LT.USEFORPURCHREQCALCULATION = ?      " +
              "\tand SRL.STOCKROOM_ID = SDI.STOCKROOM_ID      " +
              "\tand SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID))," +

              "        SUM(SRG.QTYUNIQUERESERVED),\n" +
              " \t\t\tSUM(SRG.QTYNONUNIQUERESERVED)\n";   
          if (backOrdersInAvailableCalc == 1) {
        	  sqlStatement = sqlStatement.concat(", (SELECT SUM(BAWOL.QUANTITYALLOCATED)\n" + 
          												"\t FROM BACKORDERALLOCATIONWOL BAWOL\n" +
          												"\tWHERE BAWOL.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID)\n");
          }          

          // the product group join already joins PRODUCT P
          sqlStatement = sqlStatement +
              "  FROM STOCKDEFINITIONPERITEM "
              + "  SDI "
              + (((tom > 0 || productRanking > 0 || productMrp>0) && (productGr == null || productGr.isEmpty())) ? 
                  "  join PRODUCT P\r\n" +
                  "    on P.PRODUCT_ID = SDI.PRODUCT_ID \n" 
                  	: "")
              + ((productGr != null && !productGr.isEmpty()) ? 
                  "  join PRODUCT P\r\n" +
                  "    on SDI.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                  "  join PRODUCTGROUP PG\r\n" +
                  "    on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID \n" : "")   
              + "       , STOCKRESERVATIONPERGRADE SRG \n"
              + " WHERE SDI.STOCKDEFINITIONPERITEM_ID \t= SRG.STOCKDEFINITIONPERITEM_ID\n" +
              "   AND SRG.QUALITYGRADE_ID \t\t\t\t\t\t= ?\n" +
              "\t\tAND SDI.MINQTYNEW \t\t\t\t\t\t\t\t\t> ?\n" +
              "   AND SDI.STOCKROOM_ID \t\t\t\t\t\t\t\t= ?\n" ;
        if (productID > 0)
          sqlStatement = sqlStatement + " and SDI.PRODUCT_ID = " + productID + " \n";
        if (productGr != null && !productGr.isEmpty()) {
          // One placeholder per group ID. For example, "4, 7,9" gives "?, ?, ?".
          StringBuilder placeholders = new StringBuilder();
          for (int i = 0; i < productGroupIDs.length; i++)
            placeholders.append(i == 0 ? "?" : ", ?");
          sqlStatement = sqlStatement + "  and PG.PRODUCTGROUP_ID in ( " + placeholders + " ) \n";
        }
        if (tom > 0)
          sqlStatement = sqlStatement + " and P.TYPEOFMERCHANDISE = " + tom + " \n";
        if (productRanking > 0)
            sqlStatement = sqlStatement + " and P.PRODUCTRANKING_ID = " + productRanking + " \n";
        if (productMrp > 0)
            sqlStatement = sqlStatement + " and P.MRPCODE_ID = " + productMrp + " \n"; 
        if(isOOSRestrictedForStockRoom)
        	sqlStatement = sqlStatement + " AND NOT EXISTS (SELECT 1\n" + 
        										  "                   FROM OUTOFSERVICEPRODUCT OSP\n" + 
        										  "                  WHERE OSP.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID\n" + 
        										  "                    AND OSP.OUTOFSERVICEDATE < SYSDATE\n" + 
        										  "                    AND OSP.STATUS = ?)\n"; 
        sqlStatement = sqlStatement + 
            " GROUP BY SDI.STOCKDEFINITIONPERITEM_ID,\n" +
            "          SDI.MINQTYNEW,\n" +
            "          SDI.PRODUCT_ID,\n" +
            "          SDI.SIZEDEFINITION_ID,\n" +
            "          SDI.CUSTOMEROWNED,\n" +
            "          SDI.CUSTOMER_ID,\n" +
            				"\t\t\t\t\t SDI.STOCKROOM_ID,\n" +
            "           SRG.STOCKRESERVATIONPERGRADE_ID\n";
         
        stmt = con.prepareStatement(sqlStatement);
        int idx = 1;
        // Binding order follows the placeholders in the text: first the location-type flag in the
        // stock subquery, then grade, minimum quantity, stock room, one value per product group,
        // and last the out-of-service status.
        stmt.setInt(idx++, 1);
        stmt.setLong(idx++, firstQgIDNew);
        // Only stock definitions with MINQTYNEW above zero are returned.
        stmt.setInt(idx++, 0);
        stmt.setLong(idx++, stockRoomID);
        // Each comma-separated group ID is trimmed and parsed. A non-numeric entry throws
        // NumberFormatException, which goes to the exception handler. The method then returns
        // whatever list it has, which is empty because the query has not run yet.
        for (String productGroupID : productGroupIDs)
          stmt.setLong(idx++, Long.parseLong(productGroupID.trim()));
        
        if(isOOSRestrictedForStockRoom)
        	stmt.setInt(idx++, 0);
        rs = stmt.executeQuery();
        while (rs.next()) {
          int index = 1;
          DTOStockReservationPerGradeForReplenishment srg = new DTOStockReservationPerGradeForReplenishment();
          srg.setStockReservationPerGradeID(rs.getLong(index++));
          srg.setStockDefinitionPerItemID(rs.getLong(index++));
          srg.setMinQtyNew(rs.getLong(index++));
          srg.setProductID(rs.getLong(index++));
          srg.setSizeDefinitionID(rs.getLong(index++));
          String s = rs.getString(index++);
          // CUSTOMEROWNED is read as a flag, where only "Y" means true.
          srg.setCustomerOwned("Y".equals(s));
          long customerID = rs.getLong(index++);
          // CUSTOMER_ID may be NULL. getLong returns 0 then, so wasNull keeps the DTO's customer
          // unset instead of storing 0.
          if (!rs.wasNull())
            srg.setCustomerID(customerID);
          
          srg.setQtyOnStock(rs.getLong(index++));
          srg.setQtyReserved(rs.getLong(index++));
          // The reserved figure adds the unique and non-unique reserved sums from the two grouped
          // columns, so the two reads must stay in the same order as the select list.
          srg.setQtyReserved(srg.getQtyReserved() + rs.getLong(index++));
          if(backOrdersInAvailableCalc == 1)
          	srg.setQtyReserved(srg.getQtyReserved() + rs.getLong(index++));
          srgList.add(srg);
        }
               
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      } finally {
        DbUtils.close(rs, stmt);
      }
      return srgList;
    }
    
    @Override
    public StockReservationPerGrade createSRGForPurchaseRequisition(StockDefinitionPerItem sdi, PurchaseRequisition pr)
        throws ServerArchipelException
    {
      // On failure the handler runs, and the caller gets either the unsaved object or null if
      // construction itself failed.
      StockReservationPerGrade srg = null;
      try {
        // A new reservation starts with every reserved and ordered quantity at 0, for the
        // requisition's requested grade.
        srg = new StockReservationPerGrade();
        srg.setStockDefinitionPerItem(sdi);
        srg.setQualityGrade(pr.getRequestedGrade());
        srg.setQtyUniqueReserved(0L);
        srg.setQtyNonUniqueReserved(0L);       
        srg.setQtyUniqueWithModifReserved(0L);
        srg.setQtyNonUnique(0L);
        srg.setQtyUniqueOrdered(0L);
        srg.setQtyNonUniqueOrdered(0L);
        srg.setQtyUniqueOrderedDirectIssue(0L);
        srg.setQtyNonUniqueOrderedDirectIssue(0L);
        // The ID comes back from create and is set on the object, so the caller receives the
        // persisted reservation.
        srg.setID(create(srg));       
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
      return srg;
    }
}
