package obvatia.dal.garment;
import obvatia.bl.garment.ProductSizePerStock;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

	public ArrayList getAllSizesPerStockRoomPerNewUsed(ArrayList stockDefinitionItems) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList<>();
        getSession().getCurrentLanguage().getID();
        try {
            String sqlStatement = "select a.product_id,d.sizedefinition_id, d.code,"
                + PersistenceDelegate.getCFsDescriptionSubSelect("d.sizedefinition_id", "SIZEDEFINITION")
                + ", qualitygrade.newgarment,"
                + "b.qtynonunique,b.qtynonuniquereserved, b.qtyuniquereserved, b.qtyuniquewiithmodifreserved, b.qtyuniqueordered,"
                + "b.qtynonuniqueordered, a.minqtynew,a.minqtyused, a.maxqtynew,a.maxqtyused, "
                + "(select sum(qtyunique+qtyuniquewithmodifications+qtynonunique) from stockquantity where stockquantity.stockreservationpergrade_id = b.stockreservationpergrade_id),"
                + "a.stockdefinitionperitem_id, b.qtyuniqueordereddirectissue "
                + ",b.qtynonuniqueordereddirectissue  "
                + " ,qualitygrade.stockvaluationmethod , "
                + "(select sum(c.qtyunique+c.qtyuniquewithmodifications+c.qtynonunique) from stockquantity c, stockroomlocation sl, stockreservationpergrade srg1 where srg1.stockreservationpergrade_id = c.stockreservationpergrade_id "
                + "and b.stockreservationpergrade_id = srg1.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id "
                + "and sl.locationtype_id =  " + 11 + " and srg1.qualitygrade_id = qualitygrade.qualitygrade_id), "
                + "(select sum(c.qtyunique+c.qtyuniquewithmodifications+c.qtynonunique) from stockquantity c, stockroomlocation sl, stockreservationpergrade srg1 where srg1.stockreservationpergrade_id = c.stockreservationpergrade_id "
                + "and b.stockreservationpergrade_id = srg1.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id "
                + "and sl.locationtype_id =  " + 8 + " and srg1.qualitygrade_id = qualitygrade.qualitygrade_id) , "
                + "a.stockroom_id,"
                + "qualitygrade.qualitygrade_id ,"
                + "qualitygrade.defectitem ,"
                /*TRANSFER QUANTITIES*/
                //sum transfer in
                + "  (SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED)"
                + "        FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH"
                + "        WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID"
                + "               AND STL.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID"
                + "               AND STL.PRODUCT_LINK_ID = A.PRODUCT_ID"
                + "               AND STH.TARGETSTOCKROOM_ID = A.STOCKROOM_ID"
                + "             AND STL.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_ID "
                + "             AND STL.CUSTOMEROWNED = A.CUSTOMEROWNED "
                + "             AND ((nvl(A.CUSTOMER_ID, 0) = 0 AND nvl(STL.CUSTOMER_LINK_ID, 0) = 0)"
                + " OR( STL.CUSTOMER_LINK_ID = A.CUSTOMER_ID))) SUMTRANSIN,"
                /*TRANSFER QUANTITIES*/
                //sum transfer out
                + "   (SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED) "
                + "      FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH "
                + "       WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID "
                + "            AND STL.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID "
                + "           AND STL.PRODUCT_LINK_ID = A.PRODUCT_ID "
                + "            AND STH.SOURCESTOCKROOM_ID =A.STOCKROOM_ID "
                + "            AND STL.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_ID "
                + "             AND STL.CUSTOMEROWNED = A.CUSTOMEROWNED "
                + "             AND ((nvl(A.CUSTOMER_ID, 0) = 0 AND nvl(STL.CUSTOMER_LINK_ID, 0) = 0) "
                + "OR( STL.CUSTOMER_LINK_ID = A.CUSTOMER_ID))) SUMTRANSOUT, "
                + "  (SELECT SUM(PLL.QTYPICKED - (SELECT SUM(PLO.QTYPICKED + PLO.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO "
                + "WHERE PLL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID)) "
                + "      FROM PICKLISTLINE PLL "
                + "      WHERE PLL.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID) SUMPICK,"
                + "    a.productconsumptionranking "
                + " from stockdefinitionperitem a, stockreservationpergrade b, sizedefinition d,qualitygrade  where a.sizedefinition_id = d.sizedefinition_id and "
                + " a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and "
                + " b.qualitygrade_id = qualitygrade.qualitygrade_id and "
                + " a.stockdefinitionperitem_id in (";

            Iterator it = stockDefinitionItems.iterator();
            StringBuffer sqlWhere = new StringBuffer("");
            while (it.hasNext()) {
                if (!sqlWhere.toString().equals("")) {
                    sqlWhere.append(",");
                }
                sqlWhere.append(((Long) it.next()).longValue());
            }
            sqlStatement += sqlWhere.toString() + ")";
            
            sqlStatement = sqlStatement + " order by d.code, qualitygrade.newgarment, qualitygrade.defectitem";

            // The only bind parameter is the one inside the description subselect; the id list is
            // inlined as numbers, so an empty stockDefinitionItems list yields "in ()" and the
            // statement fails, ending in the catch with an empty list.
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, getSession().getCurrentLanguage().getID());

            rs = stmt.executeQuery();
            long prevSizeID = 0;
            long sizeID = 0;

            String prevGarment = "";
            String garment = "";
            ProductSizePerStock pps = null;
            long qtyInStock = 0;
            long qtyReserved = 0;
            long qtyEconomic = 0;
            long minQty = 0;
            long maxQty = 0;
            long transitIn = 0;
            long transitOut = 0;
            long picked = 0;
            String prevDefectItem = "";
            String defectItem = "";
            while (rs.next()) {
                sizeID = rs.getLong(2);
                
                // one item per size, new/used garment and defect flag
                garment = rs.getString(5);
                defectItem = rs.getString(25);
                // Rows arrive ordered by size code, new/used flag and defect flag, so all rows of
                // one group are adjacent; a change in any of the three closes the current group.
                // Rows of one group can come from several stock definition items or grades and
                // their quantities are summed.
                if ( (prevSizeID != sizeID) || (!prevGarment.equals(garment)) || (!prevDefectItem.equals(defectItem)) ) { 
                	
                	// Zero marks "no group yet"; the first row only opens a group. A real size id
                	// of 0 would keep the first group from being flushed.
                	if (prevSizeID != 0) {
                		pps.setInStock(qtyInStock);
                		pps.setReservedQty(qtyReserved);
                		pps.setEconomicQty(qtyEconomic);
                		pps.setMinQty(minQty);
                		pps.setMaxQty(maxQty);
                		pps.setTransitIn(transitIn);
                		pps.setTransitOut(transitOut);
                		pps.setPicked(picked);
                		al.add(pps);
                	}
                		prevSizeID = sizeID; 
                		prevGarment = garment;
                		prevDefectItem = defectItem;
                		pps = new ProductSizePerStock();
                		qtyInStock = 0;
                		qtyReserved = 0;
                		qtyEconomic = 0;
                		minQty = 0;
                		maxQty = 0;
                		transitIn = 0;
                		transitOut = 0;
                		picked = 0;
                	
                }

                pps.setProductID(rs.getLong(1));
                pps.setSizeID(sizeID);
                pps.setSizeCode(rs.getString(3));
                pps.setSizeDescription(rs.getString(4));
                pps.setNewGarment(garment.equals("Y") ? true : false);
                pps.setDefectItem(defectItem.equals("Y") ? true : false);
                qtyInStock = qtyInStock + rs.getLong(16);
                qtyReserved = qtyReserved + rs.getLong(7) + rs.getLong(8) + rs.getLong(9);
                // Economic quantity is stock plus ordered quantities (columns 10 and 11) minus the
                // three reserved columns and minus direct-issue orders (18 and 19). For example
                // stock 50, ordered 10 and 5, reserved 8, direct issue 2 gives 50 + 15 - 8 - 2 =
                // 55.
                qtyEconomic = qtyEconomic + rs.getLong(16) + rs.getLong(10) + rs.getLong(11) - rs.getLong(7) - rs.getLong(8) - rs.getLong(9) - rs.getLong(18) - rs.getLong(19);
                // Null sums from the subselects read as 0 through getLong, so a size with no
                // transfers or picks adds nothing.
                transitIn = transitIn + rs.getLong(26); // 26
                transitOut = transitOut + rs.getLong(27);// 27
                picked = picked + rs.getLong(28);// 28
                
                // Min and max are not summed; the last row of the group wins. Used defect items
                // keep 0 unless an earlier row of the same group set them.
                if (pps.isNewGarment()) {
                	minQty = rs.getLong(12);
                    maxQty = rs.getLong(14);
                    
                } else {
                	if (!pps.isDefectItem()) {
                    minQty = rs.getLong(13);
                    maxQty = rs.getLong(15);
                	}
                }
                pps.setStockDefinitionPerItemID(rs.getLong(17));
                pps.setStockValMethod(rs.getInt(20));
                pps.setBlocked(rs.getLong(21));
                pps.setTruck(rs.getLong(22));
                // getInStock and getReservedQty still hold the values from the previous flush (or
                // defaults on a new object) because the running totals are only written at the
                // flush, so this available figure is computed from them, not from this row's
                // totals.
                pps.setAvailable(pps.getInStock() - pps.getReservedQty() - pps.getBlocked());
                pps.setProductConsumptionRanking(rs.getInt(29));
                    
            } 
            
        	// Flushes the last open group, which the loop never closes; pps is null only when the
        	// query returned no rows.
        	if (pps != null) {
        		pps.setInStock(qtyInStock);
        		pps.setReservedQty(qtyReserved);
        		pps.setEconomicQty(qtyEconomic);
        		pps.setMinQty(minQty);
        		pps.setMaxQty(maxQty);
        		pps.setTransitIn(transitIn);
        		pps.setTransitOut(transitOut);
        		pps.setPicked(picked);
        		al.add(pps);
        	}

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
	
	 @Override
	 public long getActualStock(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean storeNonUniquePerLocation, boolean onlyNotUnique) throws ServerArchipelException {
	        Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        ArrayList al = new ArrayList();
	        long actualStock = 0;
	        long nonUniqueStock = 0;

	        try {
	            String sqlStatement = "SELECT sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS) , sum(SQ.QTYNONUNIQUE) FROM STOCKROOMLOCATION SRL, STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ "
	                + "WHERE SRL.STOCKROOM_ID = ? AND SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID AND        "
	                + "SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID AND SRPG.QUALITYGRADE_ID = ? AND     "
	                + "SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND  "
	                + "SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND     "
	                + "SDPI.PRODUCT_ID = ? AND SDPI.SIZEDEFINITION_ID = ?";
	            stmt = con.prepareStatement(sqlStatement);
	            stmt.setLong(1, stockRoomID);
	            stmt.setLong(2, qualityGradeID);
	            stmt.setLong(3, productID);
	            stmt.setLong(4, sizeDefinitionID);
	            rs = stmt.executeQuery();
	            // Aggregates without group by always return one row; empty sums read as 0.
	            if (rs.next()) {
	                actualStock = rs.getLong(1);
	                nonUniqueStock = rs.getLong(2);
	            }

	            // non-unique quantity kept on the reservation per grade
	            sqlStatement = "SELECT  sum(SRPG.QTYNONUNIQUE) FROM STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG "
	                + "WHERE SDPI.STOCKROOM_ID = ? AND SRPG.QUALITYGRADE_ID = ? AND     SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND     "
	                + "SDPI.PRODUCT_ID = ? AND SDPI.SIZEDEFINITION_ID = ?";
	            // The first result set is not closed before rs is replaced; only the second one is
	            // closed in finally.
	            DbUtils.close(stmt);
	            stmt = con.prepareStatement(sqlStatement);
	            stmt.setLong(1, stockRoomID);
	            stmt.setLong(2, qualityGradeID);
	            stmt.setLong(3, productID);
	            stmt.setLong(4, sizeDefinitionID);
	            rs = stmt.executeQuery();
	            if (rs.next()) {
	                if (storeNonUniquePerLocation) {
	                    actualStock = (onlyNotUnique ? nonUniqueStock : actualStock + nonUniqueStock);
	                } else {
	                    // Example: unique 12, grade non-unique 4 gives 16, or 4 with
	                    // onlyNotUnique.
	                    actualStock = (onlyNotUnique ? rs.getLong(1) : actualStock + rs.getLong(1));
	                }

	            }

	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	            // Any failure reports 0 stock, indistinguishable from an empty stock room.
	            return 0;
	        } finally {
	            DbUtils.close(rs, stmt);
	        }

	        return actualStock;
	    }
	    
	    /**
	     * Returns one above the current highest priority, so a new entry goes last. With no rows
	     * max is null, getInt gives 0 and the result is 1.
	     */
	    public int getHighestPriority(long businessUnitID)  throws ServerArchipelException {
	    	Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        
	        try {
	        	 String sqlStatement = "SELECT max(priority) FROM STOCKROOMSSERVICINGBU WHERE BUSINESSUNIT_ID = ? ";
	        	 stmt = con.prepareStatement(sqlStatement);
	        	 stmt.setLong(1, businessUnitID);
	
		         rs = stmt.executeQuery();
		         if (rs.next()) {
		        	 // This branch is always taken, since max() always returns one row.
		        	 return rs.getInt(1)+1;
		         }
		         else {
		        	
		        	 return 1;
		         }
	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	        } finally {
	            DbUtils.close(rs, stmt);
	        }
	        return 1;
	    	
	    }

	    
	    @Override
	    public long getMinCustomerLinkID()  throws ServerArchipelException {
	    	Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        
	        try {
	        	 String sqlStatement = "select min(customer_id) from customer_link";
	        	 stmt = con.prepareStatement(sqlStatement);
	         
		         rs = stmt.executeQuery();
		         if (rs.next()) {
		        	 return rs.getLong(1);
		         }
		         else {
		        	
		        	 return -1;
		         }
	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	        } finally {
	            DbUtils.close(rs, stmt);
	        }
	        return -1;
	    	
	    }
	    
	    @Override
	    public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitID)  throws ServerArchipelException {
	    	Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        StockRoom sr = null;
	        
	        try {
	        	 String sqlStatement = "select ssbu.stockroom_id \n" +
	        	 					   "from stockroomsservicingbu ssbu \n" +
	        	 					   "where ssbu.businessunit_id = ? \n" +
	        	 					   "order by ssbu.priority asc ";
	        	 stmt = con.prepareStatement(sqlStatement);
	        	 stmt.setLong(1, businessUnitID);
	
		         rs = stmt.executeQuery();
		         if (rs.next()) {
		        	 sr = new StockRoom(rs.getLong(1));
		             loadInfo(sr);
		         }
	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	            sr = null;
	        } finally {
	            DbUtils.close(rs, stmt);
	        }
	        
	        return sr;
	    	
	    }

	    @Override
	    public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit bu) throws ServerArchipelException {
	            Connection con = Transaction.getConnection();
	            PreparedStatement stmt = null;
	            ResultSet rs = null;            

	            try {            
	                ArrayList stockrooms = new ArrayList();
	            String sqlStatement = "select s.stockroom_id, s.code, s.name, "
	                    + "(select count(businessunit_id) from stockroomsservicingbu sb where sb.stockroom_id = s.stockroom_id) serv_all, "
	                    + "(select count(businessunit_id) from stockroomsservicingbu sb where sb.stockroom_id = s.stockroom_id and sb.businessunit_id = ?) serv_bu," +
	                    "s.usegradecategorydefect "
	                    + "from stockroom s ";

	                stmt = con.prepareStatement(sqlStatement);

	                // -1 matches no business unit, so serv_bu is 0 for every stock room when bu is
	                // null.
	                long businessUnitID = -1;
	                if (bu != null) {
	                    businessUnitID = bu.getID();
	                }
	                stmt.setLong(1, businessUnitID);

	                rs = stmt.executeQuery();

	                while (rs.next()) {
	                    StockRoom sr = new StockRoom(rs.getLong(1), rs.getString(2), rs.getString(3));
	                    int serv_all = rs.getInt(4);
	                    int serv_bu = rs.getInt(5);
	                    sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(6)));

	                    // Without a business unit only stock rooms serving no more than one
	                    // business unit are listed; with one, only those serving exactly that
	                    // business unit and no other.
	                    if (bu == null) {
	                        if (serv_all <= 1) {
	                            stockrooms.add(sr);
	                        }
	                    } else {
	                        if ((serv_all <= 1) && (serv_bu == 1)) {
	                            stockrooms.add(sr);
	                        }
	                    }                
	                    
	                }
	                
	                return stockrooms;
	                
	            }catch (Exception e) {
	                ExceptionHandlerServer.handle(e);
	                // Callers get null on failure rather than an empty list.
	                return null;
	             }
	             finally {
	                 DbUtils.close(rs, stmt);
	             }
	     }

	
}
