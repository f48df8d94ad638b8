package obvatia.dal.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine
        extends PDPOChild<StandardDeliveryLine>
        implements IPDStandardDeliveryLine
{
        @Override
        public ArrayList getStandardDeliveriesLinesForCancellation(long custID,
         long minDepartmentCode, long maxDepartmentCode,
         long minDistPointCode, long maxDistPointCode,
         String minProdCode, String maxProdCode, String minSizeCode, String maxSizeCode,
         String minFMCode, String maxFMCode) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;

        String sqlStatement = null;

        try {
            Language crtLanguage = getSession().getCurrentLanguage();
            long languageID = crtLanguage.getID();
            String crtLanguageID = String.valueOf(languageID);

            sqlStatement = "SELECT SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SDL.DATEACTIVE, " +
                    "SDL.PRODUCTLISTPERDISTRIBPOINT_ID,SDL.FIXEDRENTQUANTITY, " +
                    "SDL.PRODUCTLISTPERCUSTOMER_ID, PLPD.CONTRACTPERIOD, PLPD.PROLONGATIONPERIOD, PLPD.CANCELADVANCEPERIOD, " +
                    "PLPD.DISTRIBUTIONPOINT_ID, PLPD.PRODUCT_ID, PLPD.SIZEDEFINITION_ID, PLPD.FINISHINGMETHOD_ID, " +
                    "DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER, " +
                    "P.CODE, SZ.CODE, FM.CODE , " +
                    " DEP.DESCRIPTION, DiP.DESCRIPTION, " + PDPOChild.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", crtLanguageID) +
                    " , D.DELIVERYSCHEME_ID, D.CODE " +
                    "FROM STANDARDDELIVERYLINE SDL " +
                    "LEFT OUTER JOIN DELIVERYSCHEME D ON SDL.DELIVERYSCHEME_ID = D.DELIVERYSCHEME_ID, "+
                    "STANDARDDELIVERY SD, " +
                    "DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, " +
                    "PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P, SIZEDEFINITION SZ, FINISHINGMETHOD FM, PRODUCTGROUP PG  " +
                    "WHERE SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                    "AND DIP.ACTIVE = 'Y' " +
                    "AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
                    "AND DEP.ACTIVE = 'Y' " +
                    "AND  DEP.CUSTOMER_ID = ? " +
                    "AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID " +
                    "AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "AND PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID " +
                    "AND PLPD.CONTRACTPERIOD > 0  " +
                    "AND PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID AND PG.CALCULATIONTYPE <> 0 " +
                    "AND PLPD.PRODUCT_ID = P.PRODUCT_ID " +
                    "AND PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID " +
                    "AND PLPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID " +
                    " AND SDL.DATEINACTIVE = ? ";

            // A filter is added only when its minimum is set; a null or single-space minimum turns
            // it off. The matching maximum is bound without checks, so a null maximum gives a "<=
            // NULL" test that matches no rows.
            if (minProdCode != null && !" ".equals(minProdCode))
            {
                sqlStatement += "AND P.CODE >= ? AND P.CODE <= ? ";
            }

            if (minSizeCode != null && !" ".equals(minSizeCode))
            {
                sqlStatement += "AND SZ.CODE >= ? AND SZ.CODE <= ? ";
            }

            // For numeric ranges, a minimum of zero or less turns the filter off.
            if (minDepartmentCode > 0)
            {
                sqlStatement += "AND DEP.DEPARTMENTNUMBER >= ? AND DEP.DEPARTMENTNUMBER <= ? ";
            }

            if (minDistPointCode > 0)
            {
                sqlStatement += "AND DIP.DISTRIBUTIONPOINTNUMBER >= ? AND DIP.DISTRIBUTIONPOINTNUMBER <= ? ";
            }

            if (minFMCode != null && !" ".equals(minFMCode))
            {
                sqlStatement += "AND FM.CODE >= ? AND FM.CODE <= ? ";
            }

            sqlStatement += " ORDER BY DEP.DEPARTMENTNUMBER," +
                    "DIP.DISTRIBUTIONPOINTNUMBER," +
                    "P.CODE";

            int i = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(i++, custID);

            // Only lines whose inactive date equals the system maximum date are returned, meaning
            // lines still open.
            stmt.setDate(i++, ABSUtil.getABSMaxDate());

            // Binding must follow the same condition checks and the same order as the appended
            // SQL: product, size, department, distribution point, finishing method. If the order
            // differs, values land in the wrong placeholders.
            if (minProdCode != null && !" ".equals(minProdCode))
            {
                stmt.setString(i++, minProdCode);
                stmt.setString(i++, maxProdCode);
            }

            if (minSizeCode != null && !" ".equals(minSizeCode))
            {
                stmt.setString(i++, minSizeCode);
                stmt.setString(i++, maxSizeCode);
            }

            if (minDepartmentCode > 0)
            {
                stmt.setLong(i++, minDepartmentCode);
                stmt.setLong(i++, maxDepartmentCode);
            }

            if (minDistPointCode > 0)
            {
                stmt.setLong(i++, minDistPointCode);
                stmt.setLong(i++, maxDistPointCode);
            }

            if (minFMCode != null && !" ".equals(minFMCode))
            {
                stmt.setString(i++, minFMCode);
                stmt.setString(i++, maxFMCode);
            }

            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; the list grows as rows are added.
            resultArrayList = new ArrayList(rs.getFetchSize());

            while (rs.next())
            {
                // Column positions follow the select list exactly. Adding or moving a selected
                // column means shifting every later read.
                int j = 1;
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(j++));
                sdl.setStandardDelivery(new StandardDelivery(rs.getLong(j++)));
                sdl.setDateActive(rs.getDate(j++));

                sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(j++)));
                sdl.setFixedRentQuantity(rs.getInt(j++));

                long plpcID = rs.getLong(j++);
                if (!rs.wasNull())
                {
                    sdl.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
                }

                sdl.getProductListPerDistrPoint().setContractPeriod(rs.getInt(j++));
                sdl.getProductListPerDistrPoint().setProlongationPeriod(rs.getInt(j++));
                sdl.getProductListPerDistrPoint().setCancelAdvancePeriod(rs.getInt(j++));

                sdl.getProductListPerDistrPoint().setDistributionPoint(new DistributionPoint(rs.getLong(j++)));
                sdl.getProductListPerDistrPoint().setProduct(new Product(rs.getLong(j++)));
                sdl.getProductListPerDistrPoint().setSizeDefinition(new SizeDefinition(rs.getLong(j++)));
                sdl.getProductListPerDistrPoint().setFinishingMethod(new FinishingMethod(rs.getLong(j++)));

                sdl.getProductListPerDistrPoint().getDistributionPoint().setDepartment(new Department(rs.getLong(j++)));
                sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().setNumber(rs.getLong(j++));
                sdl.getProductListPerDistrPoint().getDistributionPoint().setDistributionPointNumber(rs.getLong(j++));

                sdl.getProductListPerDistrPoint().getProduct().setCode(rs.getString(j++));
                sdl.getProductListPerDistrPoint().getSizeDefinition().setCode(rs.getString(j++));
                sdl.getProductListPerDistrPoint().getFinishingMethod().setCode(rs.getString(j++));


                sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().setDescription(rs.getString(j++));
                sdl.getProductListPerDistrPoint().getDistributionPoint().setDescription(rs.getString(j++));
                sdl.getProductListPerDistrPoint().getProduct().addDescription(new DescriptionObject('X', crtLanguage, rs.getString(j++)));

                // Two extra loads run for each returned row, so a large result triggers many more
                // queries.
                sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
                sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
                // The delivery scheme comes from a left outer join and may be null. Its code is
                // read only when the id is present.
                long delSchemeID = rs.getLong(j++);
                if (!rs.wasNull()){
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(delSchemeID));
                    sdl.getDeliveryScheme().setCode(rs.getString(j++));
                }
                resultArrayList.add(sdl);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }


    @Override
    public StandardDeliveryLine getDeliverySchemeForMountingOrder(long mountingOrderLineID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StandardDeliveryLine sdl=null;
        try
        {
            String sqlStatement = "SELECT SDL.STANDARDDELIVERYLINE_ID, SDL.DELIVERYSCHEME_ID " +
                    "FROM RENTALQTYADJUSTMENT RQA, " +
                    "PRODUCTLISTPERDISTRIBPOINT PLPD, " +
                    "STANDARDDELIVERYLINE SDL, " +
                    "WORKORDERLINE WOL " +
                    "WHERE RQA.PRODUCTLISTPERDISTRIBPOINT_ID=PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "AND PLPD.PRODUCTLISTPERDISTRIBPOINT_ID=SDL.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "AND RQA.MOUNTINGORDER_ID = WOL.WORKORDER_ID " +
                    "AND PLPD.PRODUCT_ID = WOL.PRODUCT_LINK_ID " +
                    "AND PLPD.SIZEDEFINITION_ID =WOL.SIZEDEFINITION_LINK_ID " +
                    "AND PLPD.FINISHINGMETHOD_ID =WOL.FINISHINGMETHOD_ID " +
                    "AND WOL.WORKORDERLINE_ID = ? " ;

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, mountingOrderLineID);
            rs = stmt.executeQuery();

            // If several rows match, the last one wins. If none match, null is returned.
            while (rs.next())
            {
                long id = rs.getLong(1);
                sdl = new StandardDeliveryLine(id);
                // A null scheme id is read as 0 and still wrapped in a scheme object.
                CustomerDeliverySchemePerWeek ds = new CustomerDeliverySchemePerWeek(rs.getLong(2));
                sdl.setDeliveryScheme(ds);

            }

        }
        catch (SQLException sqle)
        {
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return sdl;
    }


       @Override
       public ArrayList getStandardDeliveriesLinesWithoutOverlappingTempDelStop(long customerID,
         long productID, long sizeID, long fmID, Date tempDelStopStartDate, Date tempDelStopEndDate, ArrayList overlappingTempDelStop_ids) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        long tempDelStopID;

        String sqlStatement = null;

        try {

            sqlStatement = " select SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, " +
                            " \n        SDL.DATEACTIVE, SDL.DATEINACTIVE   " +
                            "  \n         from  STANDARDDELIVERYLINE SDL  ";

            // one placeholder per excluded temporary delivery stop id
            if(overlappingTempDelStop_ids != null && overlappingTempDelStop_ids.size() > 0){

            sqlStatement += " left outer join temporarydeliverystop tds on tds.standarddeliveryline_id = sdl.standarddeliveryline_id" +
                                          "\n                                           and tds.temporarydeliverystop_id not in (? " ;

            // Exactly one placeholder is already written inside "not in (?", so the first id is
            // skipped here and each remaining id adds ",?". Three ids give "(? ,? ,? )".
            Iterator itVar = overlappingTempDelStop_ids .iterator();

            itVar.next();

            StringBuffer sbSQL = new StringBuffer(sqlStatement);
            while(itVar.hasNext()){
                itVar.next();
                sbSQL.append(",? ");
            }
            sbSQL.append(" )");

            sqlStatement = sbSQL.toString();

            }

            sqlStatement += "               , STANDARDDELIVERY SD,       " +
                          "\n               DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD " +
                          "\n         where  " +
                          "\n               SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND   " +
                          "\n               DIP.ACTIVE = 'Y' AND   " +
                          "\n               DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND   " +
                          "\n               DEP.ACTIVE = 'Y' AND         " +
                          "\n               DEP.CUSTOMER_ID = ? AND " +
                          "SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND  " +
                          "\n               SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND  " +
                          "\n               PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND         " +
                          "\n               PLPD.PRODUCT_ID = ? AND PLPD.SIZEDEFINITION_ID = ? AND PLPD.FINISHINGMETHOD_ID = ? AND" +
                          "\n               SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? " +
                          "\n ";


            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;

              // Ids are bound first and in list order, because their placeholders sit in the join
              // clause ahead of every placeholder in the where clause. Each element must be a
              // Long, or the cast throws ClassCastException.
              if(overlappingTempDelStop_ids != null && overlappingTempDelStop_ids.size() > 0){
                    Iterator itValue = overlappingTempDelStop_ids .iterator();
                    while(itValue.hasNext()){
                        tempDelStopID = ((Long)itValue.next()).longValue();
                        stmt.setLong(idx, tempDelStopID);
                        idx++;

                    }

            }

            // After n excluded ids the customer is parameter n+1, then product, size, finishing
            // method, start date and end date. With no ids the customer is parameter 1.
            stmt.setLong(idx++, customerID);

            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setLong(idx++, fmID);
            stmt.setDate(idx++, tempDelStopStartDate);
            stmt.setDate(idx++, tempDelStopEndDate);

            rs = stmt.executeQuery();
            resultArrayList = new ArrayList(rs.getFetchSize());

            while (rs.next())
            {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                sdl.setStandardDelivery(new StandardDelivery(rs.getLong(2)));
                sdl.setDateActive(rs.getDate(3));
                sdl.setDateInactive(rs.getDate(4));

                resultArrayList.add(sdl);
            }

     } catch (Exception e) {
            ExceptionHandlerServer.handle(e);

         } finally {
             DbUtils.close(rs, stmt);
         }
         return resultArrayList ;
     }


    /**
     * plpdIds is pasted straight into the SQL, so the caller must pass a parenthesised id list
     * such as "(12,15)". An empty "()" is invalid SQL.
     */
    private void fillPlpdAmounts(ArrayList sdlPLPD, String plpdIds) throws SQLException, ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlPLPDAmounts = "select NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID, NORMSTOCKAMOUNT.DAY_ID, DAY.DAYNUMBER, NORMSTOCKAMOUNT.AMOUNT, "+
                                "NORMSTOCKAMOUNT.PREVIOUSAMOUNT, NORMSTOCKAMOUNT.SYSTEMUSER_ID, "+
                                "NORMSTOCKAMOUNT.TIMESTAMP " +
                                "from NORMSTOCKAMOUNT, DAY " +
                                "where NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID in " + plpdIds +
                                " and NORMSTOCKAMOUNT.DAY_ID = DAY.DAY_ID ";

        try {   stmt = con.prepareStatement(sqlPLPDAmounts);
                rs = stmt.executeQuery();

                // Day amounts are grouped by product-list id so that each line gets the whole list
                // for its id in one lookup.
                HashMap hm = new HashMap();
                ArrayList result;

                while (rs.next())
                {
                    Long key = Long.valueOf(rs.getLong(1));
                    result = (ArrayList)hm.get(key);
                    if (result == null) {
                        result = new ArrayList();
                        hm.put(key, result);
                    }
                    AmountPerDay amountPerDay = new AmountPerDay(new Day(rs.getLong(2)), 0);
                    amountPerDay.setDayNumber(rs.getByte(3));
                    amountPerDay.setAmount(rs.getInt(4));
                    int prevAmount = rs.getInt(5);
                    // A null previous amount is stored as 0.
                    amountPerDay.setPreviousAmount(rs.wasNull() ? 0 : prevAmount);
                    result.add(amountPerDay);
                }

               for (int i=0; i < sdlPLPD.size(); i++)
                {
                    Long key = Long.valueOf(((StandardDeliveryLine)sdlPLPD.get(i)).getProductListPerDistrPoint().getID());
                    ((StandardDeliveryLine)sdlPLPD.get(i)).getProductListPerDistrPoint().setAllAmounts((ArrayList)hm.get(key));
                }

            } catch (SQLException e) {
             ExceptionHandlerServer.handle(e);
             return;
            } finally {
             DbUtils.close(rs, stmt);
        }
    }


        /**
         * Works the same way as fillPlpdAmounts, but reads maximum order quantities. The quantity
         * goes into the amount field and the previous quantity into the previous-amount field.
         */
        private void fillMaxOrderQty(ArrayList sdlPLPD, String plpdIds) throws SQLException, ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            String sqlPLPDMaxOrderQty = "select MAXORDERQUANTITY.PRODUCTLISTPERDISTRIBPOINT_ID, MAXORDERQUANTITY.DAY_ID, DAY.DAYNUMBER, MAXORDERQUANTITY.QUANTITY, "+
                            "MAXORDERQUANTITY.PREVIOUSQUANTITY, MAXORDERQUANTITY.SYSTEMUSER_ID, "+
                            "MAXORDERQUANTITY.TIMESTAMP from MAXORDERQUANTITY, DAY where MAXORDERQUANTITY.PRODUCTLISTPERDISTRIBPOINT_ID in "
                            + plpdIds +
                            " and MAXORDERQUANTITY.DAY_ID = DAY.DAY_ID ";
            stmt = con.prepareStatement(sqlPLPDMaxOrderQty);

            rs = stmt.executeQuery();

            HashMap hm = new HashMap();
            ArrayList result;

            while (rs.next())
            {
                Long key = Long.valueOf(rs.getLong(1));
                result = (ArrayList)hm.get(key);
                if (result == null) {
                    result = new ArrayList();
                    hm.put(key, result);
                }
                AmountPerDay amountPerDay = new AmountPerDay(new Day(rs.getLong(2)), 0);
                amountPerDay.setDayNumber(rs.getByte(3));
                amountPerDay.setAmount(rs.getInt(4));
                int prevAmount = rs.getInt(5);
                amountPerDay.setPreviousAmount(rs.wasNull() ? 0 : prevAmount);
                result.add(amountPerDay);

            }

            for (int i=0; i < sdlPLPD.size(); i++)
                {
                    Long key = Long.valueOf(((StandardDeliveryLine)sdlPLPD.get(i)).getProductListPerDistrPoint().getID());


                    ((StandardDeliveryLine)sdlPLPD.get(i)).getProductListPerDistrPoint().setAllMaxOrderQty((ArrayList)hm.get(key));
                }

         } catch (SQLException e) {
             ExceptionHandlerServer.handle(e);
             return;
         } finally {
            DbUtils.close(rs, stmt);
        }

    }


    @Override
    public boolean existsActiveSDLForDepartmentDistributionPoint(long departmentID, long distributionPointID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            // Exactly one of the two ids must be positive and the other negative. Any other mix,
            // such as both positive or one equal to 0, leaves the SQL null, so prepareStatement
            // fails and the method returns false.
            if(departmentID > 0 && distributionPointID < 0){
              sqlStatement = "SELECT COUNT(*) FROM STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD, DISTRIBUTIONPOINT DIP " +
                             "WHERE SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID " +
                             "AND SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                             "AND DIP.DEPARTMENT_ID = ? " +
                             "AND SDL.DATEINACTIVE > ? ";
            }
            if(departmentID < 0 && distributionPointID > 0){
              sqlStatement = "SELECT COUNT(*) FROM STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD " +
                             "WHERE SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID " +
                             "AND SD.DISTRIBUTIONPOINT_ID = ? " +
                             "AND SDL.DATEINACTIVE > ? " ;
            }
            stmt = con.prepareStatement(sqlStatement);
            // The positive id is bound here. Department takes precedence, matching which query was
            // chosen above.
            stmt.setLong(1, ((departmentID>0)?departmentID:distributionPointID));
            // Lines count as active only when their inactive date is strictly later than today.
            stmt.setDate(2, new Date(System.currentTimeMillis()));
            rs = stmt.executeQuery();

            // COUNT(*) always returns exactly one row, so this next() needs no check.
            rs.next();
            return (rs.getInt(1) > 0);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

}
