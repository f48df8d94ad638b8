package obvatia.dal.garment;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomService;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Repository that selects stock-definition-per-item rows needing purchasing and makes sure each
 * selected item has reservation rows for a new and a used quality grade.
 */
@Repository 
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade   {
	private StockRoomService stockRoomService;
	private IPDQualityGrade pdQualityGrade;
	
	/**
	 * Returns a raw list of Long SDI IDs, one per item that passes the stock check. If the query
	 * fails, the exception goes to the handler and the list built so far is returned, which may be
	 * empty.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public ArrayList getSDIListForPurchasingExternal(int supplierType, long stockRoomID, int genPurchaseReqForGrades,
			int purchaseType, boolean slowMovers, SelectionCriteria sc, boolean isReservationsOnly) throws ServerArchipelException  {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList sdiList = new ArrayList();

		long productID = -1;
		
		// The "filterProductID" condition value must be a Long. The product filter is added only
		// when the value is above zero.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("filterProductID");
		if (co!=null) {
			productID = (Long)co.value;
		}
		
		try {
			// Both fallback grade IDs are looked up before the query runs, so a failure here skips
			// the whole query.
			long firstQgIDNew = pdQualityGrade.getQualityGradeForHighPriority(true, false, false).getID();
			long firstQgIDUsed = pdQualityGrade.getQualityGradeForHighPriority(false, false, false).getID();
			

			// The inner query groups per SDI and NEWGARMENT flag, so one item can give a new row
			// and a used row. Physical stock counts only locations whose type has
			// USEFORPURCHREQCALCULATION = 1. Open order quantity counts only PO headers with
			// status code '05', priority below the bound value and no customer link. The outer
			// columns 2 and 3 hold the lowest grade ID with a reservation row for new or used
			// garments, and are null when the matching minimum quantity is not above zero.
			String sqlStatement = 
				" SELECT DISTINCT SDI_ID," + 
				"                 case" + 
				"                   when MINQTYNEW > 0 Then" + 
				"                    (select min(minsrgnew.qualitygrade_id)" + 
				"                       from STOCKRESERVATIONPERGRADE minsrgnew," + 
				"                            qualitygrade             minqgnew" + 
				"                      where minsrgnew.stockdefinitionperitem_id = SDI_ID" + 
				"                        and minqgnew.newgarment = 'Y'" + 
				"                        and minsrgnew.qualitygrade_id =" + 
				"                            minqgnew.qualitygrade_id)" + 
				"                   else" + 
				"                    null" + 
				"                 end if,  \t\t\t\t\t\t\t case" +
				"                   when MINQTYUSED > 0 Then" + 
				"                                       (select min(minsrgnew.qualitygrade_id)" + 
				"                       from STOCKRESERVATIONPERGRADE minsrgnew," + 
				"                            qualitygrade             minqgnew" + 
				"                      where minsrgnew.stockdefinitionperitem_id = SDI_ID" + 
				"                        and minqgnew.newgarment = 'N'" + 
				"                        and minsrgnew.qualitygrade_id =" + 
				"                            minqgnew.qualitygrade_id)" + 
				"                   else" + 
				"                    null" + 
				"                 end if" +			
				"   FROM (" +			
				"                    SELECT" + 
				"           P.CODE                         PCODE," + 
				"           SD.CODE                        SDCODE," + 
				"           SDPI.STOCKDEFINITIONPERITEM_ID SDI_ID," + 
				"           SDPI.STOCKROOM_ID," + 
				"           SDPI.DEFAULTSUPPLIER_ID," + 
				"           SDPI.MINQTYNEW , SDPI.MINQTYUSED," + 
				"           SDPI.CUSTOMER_ID," + 
				"           SDPI.PRODUCT_ID," + 
				"           SDPI.SIZEDEFINITION_ID," + 
				"           QG.NEWGARMENT," + 
				"                      MIN(QG.QUALITYGRADE_ID)," + 
				"                      SUM(SRPG.QTYUNIQUERESERVED) SRG_QTYUNIQUERESERVED," + 
				"           SUM(SRPG.QTYNONUNIQUERESERVED) SRG_QTYNONUNIQUERESERVED," + 
				"           SUM(SRPG.QTYUNIQUEWIITHMODIFRESERVED) SRG_QTYUNIQUEMODIFRESERVED," + 
				"           SUM(SRPG.QTYNONUNIQUE) SRG_QTYNONUNIQUE," + 
				"           SUM(SRPG.QTYUNIQUEORDERED) SRG_QTYUNIQUEORDERED," + 
				"           SUM(SRPG.QTYNONUNIQUEORDERED) SRG_QTYNONUNIQUEORDERED," + 
				"           SUM(SRPG.QTYUNIQUEORDEREDDIRECTISSUE) SRG_QTYUNIQUEORDDIRECTISSUE," + 
				"           SUM(SRPG.QTYNONUNIQUEORDEREDDIRECTISSUE) SRG_QTYNUORDERDIRECTISSUE," + 
				"                   NVL( (SELECT SUM(A.QTYUNIQUE)" + 
				"              FROM STOCKQUANTITY            A," + 
				"                   STOCKRESERVATIONPERGRADE B," + 
				"                   QUALITYGRADE             QGSQ," + 
				"                   STOCKROOMLOCATION        SRL," + 
				"                   LOCATIONTYPE             L" + 
				"             WHERE A.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID" + 
				"               AND SRL.LOCATIONTYPE_ID = L.LOCATIONTYPE_ID" + 
				"               AND L.USEFORPURCHREQCALCULATION = 1" + 
				"               AND A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID" + 
				"               AND B.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID" + 
				"               AND QGSQ.QUALITYGRADE_ID = B.QUALITYGRADE_ID" + 
				"               AND QGSQ.NEWGARMENT = QG.NEWGARMENT), 0) SUM_SQ_UNIQUE," + 
				"                   NVL( (SELECT SUM(A.QTYNONUNIQUE)" + 
				"              FROM STOCKQUANTITY            A," + 
				"                   STOCKRESERVATIONPERGRADE B," + 
				"                   QUALITYGRADE             QGSQ," + 
				"                   STOCKROOMLOCATION        SRL," + 
				"                   LOCATIONTYPE             L" + 
				"             WHERE A.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID" + 
				"               AND SRL.LOCATIONTYPE_ID = L.LOCATIONTYPE_ID" + 
				"               AND L.USEFORPURCHREQCALCULATION = 1" + 
				"               AND A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID" + 
				"               AND B.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID" + 
				"               AND QGSQ.QUALITYGRADE_ID = B.QUALITYGRADE_ID" + 
				"               AND QGSQ.NEWGARMENT = QG.NEWGARMENT), 0) SUM_SQ_NONUNIQUE," + 
				"           NVL((SELECT SUM(A.QUANTITYORDERED - A.QUANTITYORDEREDDIRECTISSUE)" + 
				"                 FROM PURCHASEORDERLINE A, PURCHASEORDERHEADER, STATUS S, STOCKDEFINITIONPERITEM   AA" + 
				"                WHERE A.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID  " +
				"\t\t\t\t\t\t\tAND AA.STOCKDEFINITIONPERITEM_ID=SDPI.STOCKDEFINITIONPERITEM_ID  " +
				"\t\t\t\t\t\t\tAND A.PRODUCT_LINK_ID = AA.PRODUCT_ID" + 
				"                AND A.SIZEDEFINITION_LINK_ID = AA.SIZEDEFINITION_ID" + 
				"                AND PURCHASEORDERHEADER.STOCKROOM_ID = AA.STOCKROOM_ID" + 
				"                  AND PURCHASEORDERHEADER.STATUS_ID = S.STATUS_ID" + 
				"                  AND S.STATUSTYPE = 'PO'" + 
				"                  AND S.CODE = '05'" + 
				"                  AND PURCHASEORDERHEADER.PRIORITY < ?" + 
				"                   AND PURCHASEORDERHEADER.CUSTOMER_LINK_ID IS NULL)," + 
				"               0) SUM_POL_ORDERED" + 
				"                    FROM STOCKDEFINITIONPERITEM   SDPI," + 
				"                 STOCKRESERVATIONPERGRADE SRPG," + 
				"                 QUALITYGRADE             QG," + 
				"                 SUPPLIER                 SDPIS," +  
				"                 PRODUCT                  P," +
				"                 SIZEDEFINITION           SD " + 
				(purchaseType == 0 ? ", STOCKROOMSUPPLIER SRSU" : "") +
				"         WHERE SDPI.STOCKDEFINITIONPERITEM_ID =" + 
				"                SRPG.STOCKDEFINITIONPERITEM_ID" + 
				"            AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID" + 		
				"            AND SDPI.DEFAULTSUPPLIER_ID = SDPIS.SUPPLIER_ID " +
					(supplierType > -1 || purchaseType == 0 ?  "           AND SDPIS.SUPPLIERTYPE = ?  " : " " ) +
				"           AND P.PRODUCT_ID = SDPI.PRODUCT_ID" +                 
				"            AND SD.SIZEDEFINITION_ID = SDPI.SIZEDEFINITION_ID" + 	
				"            AND SDPI.STOCKROOM_ID = ? " + 
				(purchaseType == 0 
					? " AND SRSU.STOCKROOM_ID = SDPI.STOCKROOM_ID AND SRSU.SUPPLIER_ID = SDPI.DEFAULTSUPPLIER_ID" +						
						"            AND exists (select 1" +
						" from SUPPLIERPRODUCT SUPP, PRODUCTSIZEPERSUPPRODUCT PSPSUP" +
						" where SUPP.SUPPLIER_ID = SDPI.DEFAULTSUPPLIER_ID" +
						"            AND PSPSUP.SUPPLIERPRODUCT_ID = SUPP.SUPPLIERPRODUCT_ID" +
						" AND PSPSUP.PRODUCT_ID = SDPI.PRODUCT_ID" +
						" AND PSPSUP.SIZEDEFINITION_ID = SDPI.SIZEDEFINITION_ID" +
						")" 
					: "") +
				(purchaseType == 1
					? " AND EXISTS (select 1 from stockdefinitionperitem sdi, stockroom sr, supplier su, stockroomsupplier srsu " +
					  " where srsu.stockroom_id = SDPI.STOCKROOM_ID " +
					  " and srsu.supplier_id = su.supplier_id " +
					  " and su.suppliertype = 1 " +
					  " and su.supplyingstockroom_id = sr.stockroom_id " +
					  " and sr.internalsupplier = 'Y' "+
					  " and sdi.stockroom_id = sr.stockroom_id " + 
					  " and sdi.product_id = SDPI.PRODUCT_ID " +
					  " and sdi.sizedefinition_id = SDPI.SIZEDEFINITION_ID " + 
					  " and sdi.customerowned = SDPI.customerowned " +
					  " and nvl(sdi.customer_id, 0) = nvl(SDPI.customer_id, 0) " +
					  (slowMovers? " and sdi.productconsumptionranking = 1 " : "") +
					  " and sdi.stockroom_id != SDPI.STOCKROOM_ID)"
					: "") +
				(productID > 0 ? "   and p.product_id=? " : " ") + // filter on a single product
				"GROUP BY SDPI.STOCKDEFINITIONPERITEM_ID," + 
				"                    SDPI.STOCKROOM_ID," + 
				"                    SDPI.DEFAULTSUPPLIER_ID," + 
				"                    SDPI.CUSTOMER_ID," +
				"                                        SDPI.PRODUCT_ID," + 
				"                    SDPI.SIZEDEFINITION_ID," + 
				"                    P.CODE," + 
				"                    SD.CODE," +  
				"                     SDPI.MINQTYNEW, SDPI.MINQTYUSED," +
				"                    QG.NEWGARMENT" +
				"          ORDER BY SDPI.STOCKROOM_ID," + 
				"                    SDPI.DEFAULTSUPPLIER_ID," + 
				"                    SDPI.PRODUCT_ID," + 
				"                    SDPI.SIZEDEFINITION_ID)" +
				"   WHERE 0 = 0  ";
			// Reservations-only mode keeps items where physical stock minus reserved quantity is
			// negative. For example, 5 physical and 8 reserved gives -3, so the item is selected.
			if(isReservationsOnly)
			{
				sqlStatement += ""+				
				"   AND ((SUM_SQ_UNIQUE + SUM_SQ_NONUNIQUE) /* =PHYSICAL */" +
				"        - (SRG_QTYUNIQUERESERVED + SRG_QTYNONUNIQUERESERVED) /* = RESERVED */" +
				"        ) <  0 ";
			}
			else
			{
				// Otherwise available stock, meaning physical minus reserved plus ordered not yet
				// issued directly, is compared with a minimum. For example, 10 physical, 4
				// reserved and 2 ordered give 8, so the item is selected when the minimum is 10.
				// With genPurchaseReqForGrades = 1 each row uses its own new or used minimum.
				// Otherwise both rows use Minqtynew.
				sqlStatement += ""+				
				"   AND (SUM_SQ_UNIQUE + SUM_SQ_NONUNIQUE) /* =PHYSICAL */" +
				"        - (SRG_QTYUNIQUERESERVED + SRG_QTYNONUNIQUERESERVED) /* = RESERVED */" +
				"        + (SRG_QTYUNIQUEORDERED + SRG_QTYNONUNIQUEORDERED -" +
				"        SRG_QTYUNIQUEORDDIRECTISSUE - SRG_QTYNUORDERDIRECTISSUE +" +
				"        SUM_POL_ORDERED /* = ORDERED */" +
				"        ) <  " +
				(genPurchaseReqForGrades == 1 
					? " decode (NEWGARMENT, 'Y', Minqtynew, 'N', Minqtyused) " : "Minqtynew") ;
			}
			stmt = con.prepareStatement(sqlStatement);	
			
			// Values must be bound in the order their placeholders appear in the SQL text: the
			// priority bound inside the order subquery, then supplier type, stockroom and product.
			int idx = 1;
			// This fills the "PRIORITY < ?" placeholder in the open order subquery. Only headers
			// with priority below 3 count as ordered.
			stmt.setLong(idx++, 3L); // purchase order priority limit
			if(supplierType > -1) stmt.setInt(idx++, supplierType);
			stmt.setLong(idx++, stockRoomID);
			if(productID > 0) stmt.setLong(idx++, productID);
			rs = stmt.executeQuery();
			
			// DISTINCT over SDI_ID and two per-item columns collapses the new and used rows, so
			// each SDI appears once.
			while(rs.next()){
				long sdiID = rs.getLong(1); 
				// The ID is added to the list before the reservation calls, so it is returned even
				// when no reservation needs creating.
				sdiList.add(rs.getLong(1));
				// The value is read only so that wasNull() reports on column 2. wasNull() applies
				// to the last column read, so the read must come first.
				rs.getLong(2);
				// Column 2 is also null when MINQTYNEW is not above zero, so the reservation call
				// runs in that case too.
				if(rs.wasNull()){ // No new-garment grade picked: create or get the reservation for the first new grade.
					stockRoomService.createOrGetStockReservationPerGrade(sdiID, firstQgIDNew, true);
				}
				rs.getLong(3);
				// Column 3 is also null when MINQTYUSED is not above zero, so the reservation call
				// runs in that case too.
				if(rs.wasNull()){ // No used-garment grade picked: create or get the reservation for the first used grade.
					stockRoomService.createOrGetStockReservationPerGrade(sdiID, firstQgIDUsed, true);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the result set and statement are closed here. The connection comes from
			// Transaction and is left open.
			DbUtils.close(rs, stmt);
		}	
		
		return sdiList;
	}

}
