package obvatia.dal.customer;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.webservice.LinenAssist.StockLevelStruct;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.stereotype.Repository;

/**
 * Data access for product lists per distribution point.
 */
@Repository
public final class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint> implements IPDProductListPerDistributionPoint{
     
     
    /**
     * Method getProductListPerDistributionPointForImportOrdersTVNO.
     * 
     * @param date
     * @param customerID
     * @param productID
     * @param sizeID
     * @return ProductListPerDistributionPoint
     * @throws ServerArchipelException 
     */
    @Override
    public ProductListPerDistributionPoint getProductListPerDistributionPointForImportOrdersTVNO(Date date, long customerID, long productID, long sizeID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ProductListPerDistributionPoint plpd = null;

        try {
            int idx1 = 1;
            // Returns the first product list line for this customer, product and size that has a
            // standard delivery line active on the given date and at least one delivery amount.
            // Only active departments and distribution points count.
            String sqlStatement =
                    "select " + "sdl.productlistperdistribpoint_id, \n" 
                    + "        plpd.finishingmethod_id, fm.code, \n"
                    + "        dip.distributionpoint_id, dip.distributionpointnumber, \n"
                    + "        dep.department_id, dep.departmentnumber \n from " + 
                    "standarddeliveryline sdl, productlistperdistribpoint plpd, finishingmethod fm \n" +
                    "      , department dep, distributionpoint dip \n" +
                    " where sdl.dateactive <= ? and sdl.dateinactive >= ? \n" +
                    "       and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id \n" +
                    "       and plpd.Product_Id = ? \n" +
                    "       and plpd.SizeDefinition_ID = ? \n" +
                    "       and plpd.finishingmethod_id = fm.finishingmethod_id \n" + 
                    "       and plpd.DistributionPoint_ID = dip.distributionpoint_id \n" +
                    "       and dip.active = 'Y' \n" + 
                    "       and dip.department_id = dep.department_id \n" + 
                    "       and dep.active = 'Y' \n" + 
                    "       and dep.customer_id = ? \n" + 
                    "       and exists (select sdla.day_id from standarddeliveryamount sdla where sdla.standarddeliveryline_id = sdl.standarddeliveryline_id) \n" + 
                    " order by dep.departmentnumber asc, dip.distributionpointnumber asc, fm.code asc ";

            stmt = con.prepareStatement(sqlStatement);
            
            // The same date is bound twice, once for each end of the active window, and both ends
            // are inclusive.
            stmt.setDate(idx1++, date);
            stmt.setDate(idx1++, date);
            stmt.setLong(idx1++, productID);
            stmt.setLong(idx1++, sizeID);
            stmt.setLong(idx1++, customerID);
            
            //execute the statement
            rs = stmt.executeQuery();

            // Only the first row is read, so further matches are ignored. With no match, or after
            // a handled SQLException, the result is null.
            if (rs.next()) {
                idx1 = 1;
                // The column indexes must follow the select list order exactly. Reordering the
                // select list without updating these reads silently mixes up the IDs and numbers.
                plpd = new ProductListPerDistributionPoint(rs.getLong(idx1++)); //productlistperdistribpoint_id
                plpd.setFinishingMethod(new FinishingMethod(rs.getLong(idx1++))); //finishingmethod_id
                plpd.getFinishingMethod().setCode(rs.getString(idx1++)); //code
                plpd.setDistributionPoint(new DistributionPoint(rs.getLong(idx1++))); //distributionpoint_id
                plpd.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx1++));
                plpd.getDistributionPoint().setDepartment(new Department(rs.getLong(idx1++))); // dep.department_id
                plpd.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx1++));  // dep.departmentnumber
            } 
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return plpd;
        } 
        finally {
            DbUtils.close(rs, stmt);
        }
        return plpd;
    }
    
    
    /**
     * Method existsNormStockAmount.
     * 
     * @param distrPointID
     * @param dayID
     * @return boolean
     * @throws ServerArchipelException 
     */
    @Override
    public boolean existsNormStockAmount(long distrPointID, int dayID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        try {
          // The amounts are summed per distribution point and day, so the query yields at most one
          // row.
          String sqlStatement = " select plpd.distributionpoint_id, nsa.day_id,  sum(nsa.amount)\n" +
                                " from productlistperdistribpoint plpd, normstockamount nsa \n" +
                                " where plpd.distributionpoint_id = ? and \n" +
                                " plpd.productlistperdistribpoint_id = nsa.productlistperdistribpoint_id and \n" +
                                " nsa.day_id = ?" +
                                "   group by  plpd.distributionpoint_id, nsa.day_id";
          stmt = con.prepareStatement(sqlStatement);
          
          stmt.setLong(1, distrPointID);
          stmt.setInt(2, dayID);
          
          rs = stmt.executeQuery();
          // With no norm stock rows for that day the result is false. A row whose total is 0 also
          // gives false.
          if (rs.next()) {
            result = (rs.getLong(3) != 0);
          }
          
          return result;
        } catch (Exception e) {
            // Errors are reported to the handler and answered with false, so callers cannot tell
            // an error from an absent amount.
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
                DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Method existsStockCountScheduleAllocation.
     * 
     * @param dayID
     * @param customerID
     * @param distribuionPointID
     * @return boolean
     * @throws ServerArchipelException 
     */
    @Override
    public boolean existsStockCountScheduleAllocation(int dayID, long customerID, long distribuionPointID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            // This matches stock count schedules of the customer that include both the given day
            // and the given distribution point.
            String sqlSCSCheck =  "select scs.replenishmenttype " +
                                  "  from stockcountschedule     scs, " +
                                  "       stockcountscheduleday  scsd, " +
                                  "       stockcountscheduledist scsdep " +
                                  " where scs.customer_id = ? " +
                                  "   and scs.stockcountschedule_id = scsd.stockcountschedule_id " +
                                  "   and scsd.day_id = ? " +
                                  "   and scsdep.stockcountschedule_id = scs.stockcountschedule_id " +
                                  "   and scsdep.distributionpoint_id = ? ";

            stmt = con.prepareStatement(sqlSCSCheck);

            stmt.setLong(1, customerID);
            stmt.setInt(2, dayID);
            stmt.setLong(3, distribuionPointID);
            
            rs = stmt.executeQuery();

            // Only the first matching row is examined, and only a replenishment type of 1 gives
            // true. Several schedules in a different order could change the answer.
            if ((rs.next()) && (rs.getInt(1) == 1)) {
                return true;
            } else {
                return false;
            }	
       } catch (Exception e) {
           ExceptionHandlerServer.handle(e);
           return false;
       } finally {
           DbUtils.close(rs, stmt);
       }
    }
    
    /**
     * Method getStockLines.
     * 
     * @param distrPointID
     * @param dayID
     * @param plantID
     * @param allocation
     * @return ArrayList
     * @throws ServerArchipelException
     */
   @Override
   public ArrayList getStockLines(long distrPointID, int dayID, long plantID, boolean allocation) throws ServerArchipelException
            
    {
        Connection con= Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtProd = null;
        PreparedStatement stmtSCS = null;
        ResultSet rs = null;
        ResultSet rsProd = null;
        ResultSet rsSCS = null;
        
        ArrayList lines = new ArrayList();
        
        // This is captured once per call and used for every date comparison in the query.
        Calendar cal = Calendar.getInstance();
        Date today = new Date(cal.getTimeInMillis());

        try {
            // The allocation flag switches the amount source. When true, amounts come from
            // standard delivery amounts on lines active today. When false, they come from norm
            // stock amounts on plpd rows that have a standard delivery line active today.
            String sqlStatement =
                " select plpd.productlistperdistribpoint_id, p.code, pd.description, \n" +
                "    sd.code, sdd.description, \n" +
                "    fm.code,  \n" + 
                "    fmd.description,  plpd.countsequence, " + 
                (allocation ? " sum(sda.amount), " : " sum(nsa.amount), ") +
                " p.product_id " + 
                " from productlistperdistribpoint plpd, " +
                (allocation ? " standarddeliveryline sdl, standarddeliveryamount sda, " : " normstockamount nsa, ") +
                "     product p\n" +
                "     left outer join product_desc pd on pd.product_id = p.product_id and pd.language_id = ?,\n" + 
                "     sizedefinition sd\n" +
                "     left outer join sizedefinition_desc sdd on sdd.sizedefinition_id = sd.sizedefinition_id and sdd.language_id = ?,\n" +
                "     finishingmethod fm \n" +
                "     left outer join finishingmethod_desc fmd on fmd.finishingmethod_id = fm.finishingmethod_id and fmd.language_id = ?\n" +
                " where plpd.distributionpoint_id = ? and \n" +
                " plpd.productlistperdistribpoint_id = " +
                ( allocation ? " sdl.productlistperdistribpoint_id and " +
                               "sda.standarddeliveryline_id = sdl.standarddeliveryline_id and sda.day_id = ? and sdl.dateactive <= ? and sdl.dateinactive >= ? and " :
                               " nsa.productlistperdistribpoint_id and nsa.day_id = ? and ") +
                " p.product_id = plpd.product_id and\n" +
                " sd.sizedefinition_id = plpd.sizedefinition_id and\n" +
                " fm.finishingmethod_id = plpd.finishingmethod_id \n" +
                (allocation ? "" : " and  exists(select sdl.standarddeliveryline_id from standarddeliveryline sdl \n" +
                                   "   where sdl.productlistperdistribpoint_id = \n" +
                                   "   plpd.productlistperdistribpoint_id and  \n" +
                                   "   sdl.dateactive <= ? and \n" +
                                   "   sdl.dateinactive >= ? )") +
                " group by  \n" +
                "    plpd.productlistperdistribpoint_id, p.code, pd.description, \n" +
                "    sd.code, sdd.description, \n" +
                "    fm.code,  \n" + 
                "    fmd.description, plpd.countsequence, p.product_id \n" +
                " order by plpd.countsequence";

            stmt = con.prepareStatement(sqlStatement);
            
            // All three description joins use the session's current language.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());        
            stmt.setLong(2, getSession().getCurrentLanguage().getID());        
            stmt.setLong(3, getSession().getCurrentLanguage().getID());        
            stmt.setLong(4, distrPointID);
            stmt.setInt(5, dayID);
            stmt.setDate(6, today);
            stmt.setDate(7, today);
            
            //execute the statement
            rs = stmt.executeQuery();
            
            // This is the checking for the product.
            // This is the excecution of the second query consisting of checking for different source plants of the same product.
            String sqlStatementProd = "select p.product_id\n" +
            "  from product p, productgroup pg, customeractivities ca, businessunit bu\n" +
            " where p.product_id = ?\n" +
            "   and p.productgroup_id = pg.productgroup_id\n" +
            "   and pg.activity_id = ca.activity_id\n" +
            "   and ca.processbusinessunit_id = bu.businessunit_id\n" +
            "   and ca.customer_id =\n" +
            "       (select d.customer_id\n" +
            "          from department d, distributionpoint dp\n" +
            "         where d.department_id = dp.department_id\n" +
            "           and dp.distributionpoint_id = ?)\n" +
            "   and bu.plant_id <> ?\n";
            // The statement is prepared once outside the loop, with parameters 2 and 3 fixed. Only
            // the product ID changes per row.
            stmtProd=con.prepareStatement(sqlStatementProd);
            stmtProd.setLong(2,distrPointID);
            stmtProd.setLong(3,plantID);
            while (rs.next()) {
                StockLevelStruct stockLevel = new StockLevelStruct();
               
                // Column 10 is p.product_id in the main select list.
                stmtProd.setLong(1,rs.getLong(10));
                // The previous product check's result set is closed before the statement runs
                // again.
                if (rsProd != null) rsProd.close();
                rsProd = stmtProd.executeQuery();
                // One product from another plant aborts the whole list. The caller receives a
                // single entry with only status code 7 set, and lines collected so far are
                // discarded.
                if (rsProd.next()) {
                  stockLevel.setStatusCode(7l);
                  lines.clear();
                  lines.add(stockLevel);
                  return lines;
                }  
                
                stockLevel.setPlpdID(rs.getLong(1));
                stockLevel.setProductCode(rs.getString(2));
                stockLevel.setProductDescription(rs.getString(3));
                stockLevel.setSizeCode(rs.getString(4));
                stockLevel.setSizeDescription(rs.getString(5));
                stockLevel.setFMCode(rs.getString(6));
                stockLevel.setFMDescription(rs.getString(7));
                stockLevel.setCountSeq(rs.getLong(8));
                stockLevel.setDayNumber(dayID);
                // Column 9 is the summed amount, either delivery or norm stock, and it is read as
                // an int.
                stockLevel.setNormStockAmount(rs.getInt(9));
                
                
                lines.add(stockLevel);
            }

            return lines;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On error this method returns null, whereas the list methods below return a possibly
            // partial list.
            return null;
        } finally {
            // Closing problems are passed to the handler and not rethrown, so they do not replace
            // the method's return value.
            try {
                DbUtils.close(rs, stmt);
                if (rsProd != null) rsProd.close();
                if (stmtProd != null) stmtProd.close();
                if (rsSCS != null) rsSCS.close();
                if (stmtSCS != null) stmtSCS.close();                
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    /**
     * Method getProdsForSoilCount.
     * 
     * @param custID
     * @param distrPoint
     * @param langID
     * @param date
     * @return ArrayList
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getProdsForSoilCount(long custID, long distrPoint, long langID, Date date) throws ServerArchipelException {
        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;

        ArrayList list = new ArrayList();

        String sqlStatement = null;
        ProductListPerDistributionPoint plpdp = null;
        ProductListPerCustomer plpc = null;
        Product prod = null;
        SizeDefinition sd = null;
        ProductSize prodSize = null;
        DescriptionObject des = null;
        DistributionPoint dp = null;
        WashingProcess wp = null;
        
        try {
            // Gives the soil count products of one distribution point, drawn from the customer's
            // product list entries active on the date that have soil count method 1 or 3. DISTINCT
            // collapses duplicates from the joins, and rows are ordered by count sequence.
            sqlStatement = 
                    "SELECT DISTINCT PLPD.PRODUCTLISTPERDISTRIBPOINT_ID,   PLPC.PRODUCTLISTPERCUSTOMER_ID,\n" +
                    "  PLPD.PRODUCT_ID, P.CODE PRODUCTCODE,\n" +
                    "  P.TYPEOFMERCHANDISE, ( SELECT DESCRIPTION FROM     PRODUCT_DESC PD  WHERE     PD.PRODUCT_ID = PLPD.PRODUCT_ID AND PD.LANGUAGE_ID = ?  ) PRODUCTDESCRIPTION,  PLPD.SIZEDEFINITION_ID,\n" +
                    "  SD.CODE SIZECODE,  (   SELECT DESCRIPTION   FROM SIZEDEFINITION_DESC SDD   WHERE   SDD.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID AND SDD.LANGUAGE_ID = ?   ) SIZEDESCRIPTION,  PLPD.FINISHINGMETHOD_ID,  " + 
                    "  PLPC.DELAYEDEVENEXCHANGE, PLPC.DEEDELIVERYSCHEME_ID,\n" +
                    "  CASE PS.THEORETICALWEIGHT " + 
                    "   WHEN 0 THEN P.THEORETICALWEIGHT\n" +
                    "    ELSE PS.THEORETICALWEIGHT " + 
                    "  END THEORETICALWEIGHT,\n" +
                    "  WP.COLOR PRODUCTCOLOR, PLPD.COUNTSEQUENCE,\n" +
                    "  DP.DELIVERYPOINT_ID " + 
                    "  FROM\n" +
                    "  PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCTLISTPERCUSTOMER PLPC,\n" + 
                    "  PRODUCT P,  SIZEDEFINITION SD, PRODUCTSIZE PS, " +  
                    " WASHINGPROCESS WP,\n" +
                    "  DISTRIBUTIONPOINT DP WHERE\n" +
                    "  PLPC.CUSTOMER_ID = ? AND PLPD.DISTRIBUTIONPOINT_ID = ? " +
                    " AND PLPD.PRODUCT_ID = P.PRODUCT_ID \n" +
                    "  AND PLPD.PRODUCT_ID = PLPC.PRODUCT_ID \n" +
                    "  AND PLPD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" +
                    "  AND P.WASHINGPROCESS_ID = WP.WASHINGPROCESS_ID\n" +
                    "  AND P.PRODUCT_ID = PS.PRODUCT_ID\n" +
                    "  AND SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID\n" +
                    "  AND DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID\n" +
                    "  AND   (\n" +
                    "  PLPD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \n" +
                    "  OR     (    PLPC.SIZEDEFINITION_ID = (SELECT SIZEDEFINITION_ID FROM SIZEDEFINITION WHERE CODE = '*') \n" +
                    "    AND NOT EXISTS  \n" +
                    "      (  SELECT PLPC_1.PRODUCTLISTPERCUSTOMER_ID\n" +
                    "      FROM PRODUCTLISTPERCUSTOMER PLPC_1  \n" +
                    "      WHERE      PLPC_1.CUSTOMER_ID = PLPC.CUSTOMER_ID\n" +
                    "        AND PLPC_1.PRODUCT_ID =  PLPC.PRODUCT_ID \n" +
                    "        AND PLPC_1.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID \n" +
                    "        AND PLPC_1.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID \n" +
                    "        AND PLPC_1.DATEACTIVE <= ? \n" +
                    "        AND PLPC_1.DATEINACTIVE >= ? \n" +
                    "        AND PLPC_1.SOILCOUNTMETHOD IN (1, 3)\n" +
                    "      )    )   ) \n" +
                    "  AND PLPD.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \n" +
                    "  AND PLPC.DATEACTIVE <= ? " + 
                    " AND PLPC.DATEINACTIVE >= ? " +
                    " AND PLPC.SOILCOUNTMETHOD IN (1, 3)  \nORDER BY  PLPD.COUNTSEQUENCE";

            stmt = con.prepareStatement(sqlStatement);
            
            // Parameter order: two language IDs, the customer, the distribution point, then the
            // date four times. The first date pair belongs to the wildcard subquery and the second
            // to the main customer entry.
            stmt.setLong(1, langID);
            stmt.setLong(2, langID);
            stmt.setLong(3, custID);
            stmt.setLong(4, distrPoint);
            stmt.setDate(5, date);
            stmt.setDate(6, date);
            stmt.setDate(7, date);
            stmt.setDate(8, date);
            
            rs = stmt.executeQuery();

            while (rs.next()) {
                plpdp = new ProductListPerDistributionPoint(rs.getLong(1));
                plpc = new ProductListPerCustomer(rs.getLong(2));
                // The plpc ID is stored on the plpd directly as well as through the attached
                // ProductListPerCustomer.
                plpdp.setPlpcID(plpc.getID());
                prod = new Product(rs.getLong(3));
                prod.setCode(rs.getString(4));
                prod.setTypeOfMerchandise(rs.getInt(5));
                des = new DescriptionObject();
                des.setDescription(rs.getString(6));
                prod.addDescription(des);
                sd = new SizeDefinition(rs.getLong(7));
                sd.setCode(rs.getString(8));
                des = new DescriptionObject();
                des.setDescription(rs.getString(9));

                plpdp.setSizeDefinition(sd);
                // This description belongs to the size definition, not the product.
                plpdp.getSizeDefinition().addDescription(des);
                plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(10)));
                plpc.setDelayedEvenExchange(rs.getInt(11));
                plpc.setDeeDeliveryScheme(new DeliveryScheme(rs.getLong(12)));

                prodSize = new ProductSize();
                prodSize.setTheoreticalWeight(rs.getDouble(13));
                plpdp.setPLPC(plpc);
                plpdp.setProdSize(prodSize);
                wp = new WashingProcess();
                wp.setColor(rs.getString(14));
                prod.setWashingProcess(wp);
                plpdp.setProduct(prod);
                // The count sequence is read as a short.
                plpdp.setCountSequence(rs.getShort(15));
                
                // The distribution point carries no ID of its own here, only the delivery point
                // from column 16.
                dp = new DistributionPoint();
                dp.setDeliveryPoint(new DeliveryPoint(rs.getLong(16)));
                plpdp.setDistributionPoint(dp);
                list.add(plpdp);            
            }            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On error the rows read so far are returned.
            return list;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return list;
    } 
    
    /**
     * Method getSeqPLPDP_PDA.
     * 
     * @param dpID
     * @param productID
     * @param sizeDefinitionID
     * @param finishingMethodID
     * @return int
     * @throws ServerArchipelException
     */
    @Override
    public int getSeqPLPDP_PDA(long dpID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {

        Connection con=Transaction.getConnection();
        PreparedStatement stmt=null;
        ResultSet rs=null;
        String sqlStatement = null;
        try {

            // Looks up the count sequence of the plpd row identified by distribution point,
            // product, size and finishing method.
            sqlStatement = "select PLPDP.COUNTSEQUENCE " + 
                " from PRODUCTLISTPERDISTRIBPOINT PLPDP " +
                "where PLPDP.DISTRIBUTIONPOINT_ID =  ? and PLPDP.PRODUCT_ID = ? " + 
                "and PLPDP.SIZEDEFINITION_ID = ? " + 
                "and PLPDP.FINISHINGMETHOD_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, dpID);
            stmt.setLong(2, productID);
            stmt.setLong(3,sizeDefinitionID);
            stmt.setLong(4,finishingMethodID);
            
            rs = stmt.executeQuery();

            // 0 means no such row. Errors also return 0, so 0 cannot tell an absent row from a
            // failure.
            if (!rs.next()) {
                return 0;
            }
            
            // Only the first row is used, and the short value is widened to int.
            return rs.getShort(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }    

}
