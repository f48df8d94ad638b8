package obvatia.dal.customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.StandardDeliveryLine;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {
    private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    
    @Override
    public void createNotExistingSDL(
            long plpdID, long productID, long sizeDefinitionID, long finishingMethodID)
            throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            // Finds the product list entry only if it has no standard delivery line yet
            String sqlStatement = "select plpd.productlistperdistribpoint_id , std.standarddelivery_id,\n" +
                    " nvl((select  min(r.adjustmentdate) \n" +
                    "from rentalqtyadjustment r\n" +
                    "where r.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id), sysdate), "+
                    "plpc.productlistpercustomer_id, plpc.dateinactive, cu.customer_id,\n" +
                    "(select cds.deliveryscheme_id\n" +
                    "      from customerdeliveryscheme cds, deliveryscheme d\n" +
                    "      where cds.deliveryscheme_id = d.deliveryscheme_id\n" +
                    "      and cds.customer_id = dep.customer_id\n" +
                    "      and d.frequency =(select min( d.frequency)\n" +
                    "                        from customerdeliveryscheme cds1, deliveryscheme d1\n" +
                    "                        where cds1.deliveryscheme_id = d1.deliveryscheme_id\n" +
                    "                        and cds1.customer_id = cds.customer_id\n" +
                    "                        )\n" +
                    "                        and rownum = 1) \n" +

                    "  from productlistperdistribpoint plpd\n" +
                    "  left outer join standarddeliveryline sdl\n" +
                    "    on plpd.productlistperdistribpoint_id =  sdl.productlistperdistribpoint_id, \n" +
                    " productlistpercustomer plpc, distributionpoint dp, department dep,\n" +
                    " customer cu, product pr, sizedefinition sz, standarddelivery std\n" +
                    " where sdl.standarddeliveryline_id is null\n" +
                    "   and plpd.product_id = plpc.product_id\n" +
                    "   and (plpd.sizedefinition_id = plpc.sizedefinition_id or plpc.sizedefinition_id = (select sz.sizedefinition_id from sizedefinition sz where sz.code = '*'))\n" +
                    "   and plpd.finishingmethod_id = plpc.finishingmethod_id\n" +
                    "   and plpd.distributionpoint_id = dp.distributionpoint_id\n" +
                    "   and dp.department_id = dep.department_id\n" +
                    "   and dep.customer_id = cu.customer_id\n" +
                    "   and plpc.customer_id = cu.customer_id\n" +
                    "   and plpc.product_id = pr.product_id\n" +
                    "   and plpd.sizedefinition_id = sz.sizedefinition_id\n" +
                    "   and dp.distributionpoint_id = std.distributionpoint_id\n" +
                    "   and plpd.productlistperdistribpoint_id = ?\n" +
                    "   and pr.product_id = ?\n" +
                    "   and sz.sizedefinition_id = ?\n" +
                    "   and plpd.finishingmethod_id = ?\n" +

                    "   group by plpd.productlistperdistribpoint_id , std.standarddelivery_id,\n" +
                    "         plpc.productlistpercustomer_id, plpc.dateinactive, cu.customer_id , dep.customer_id " ;

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, plpdID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            stmt.setLong(idx++, finishingMethodID);

            rs = stmt.executeQuery();

            // Only the first row is used. The group by can still return several rows when more
            // than one standard delivery exists for the distribution point, and each extra row is
            // ignored.
            if (rs.next()) {
                // The id -1 marks a new line for create(). It starts with a fixed rent quantity of
                // 0 and empty amount lists, so no delivery quantities exist until they are set
                // elsewhere.
                StandardDeliveryLine sdl = new StandardDeliveryLine(-1L);
                sdl.setStandardDelivery(new StandardDelivery(rs.getLong(2)));
                sdl.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(4)));
                sdl.setProductListPerCustomerID(rs.getLong(4));
                sdl.setFixedRentQuantity(0);
                // Column 3 is the earliest rental quantity adjustment date for this entry, or the
                // database sysdate when there is none, so the new line never starts before its
                // first adjustment.
                sdl.setDateActive(rs.getDate( 3));
                sdl.setDateInactive(rs.getDate(5));
                // Column 7 is the customer's delivery scheme with the lowest frequency, with
                // rownum limiting it to one. If the customer has no scheme, getLong returns 0 for
                // the SQL null.
                sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(rs.getLong(7)));
                sdl.setAllAmounts(new ArrayList<>());
                sdl.setAllAmountsDetails(new ArrayList<>());
                sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(plpdID));
                create(sdl);
            }
            
        } catch (Exception sqle) {
            ExceptionHandlerServer.addToLog( sqle.getMessage());
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    @Override
    public DeliveryScheme getDeliverySchemeByProductSizeDefinitionFinishingMethodDistributionPoint(
            long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID)throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DeliveryScheme deliveryScheme = null;
        try {
            String sqlStatement = "select sdl.deliveryscheme_id\n" +
                                  "  from standarddeliveryline sdl\n" +
                                  "  join productlistpercustomer plpc\n" +
                                  "    on sdl.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
                                  "  join product p\n" +
                                  "    on plpc.product_id = p.product_id\n" +
                                  "  join sizedefinition sd\n" +
                                  "    on plpc.sizedefinition_id = sd.sizedefinition_id\n" +
                                  "  join finishingmethod fm\n" +
                                  "    on plpc.finishingmethod_id = fm.finishingmethod_id\n" +
                                  "  join customer c\n" +
                                  "    on plpc.customer_id = c.customer_id\n" +
                                  "  join department d\n" +
                                  "    on d.customer_id = c.customer_id\n" +
                                  "  join distributionpoint dp\n" +
                                  "    on dp.department_id = d.department_id\n" +
                                  " where p.product_id = ?\n" +
                                  "   and sd.sizedefinition_id = ?\n" +
                                  "   and fm.finishingmethod_id = ?\n" +
                                  "   and dp.distributionpoint_id = ?\n" +
                                  "   and plpc.dateactive <= ?\n" +
                                  "   and plpc.dateinactive > ?\n" +
                                  "   and sdl.dateactive <= ?\n" +
                                  "   and sdl.dateinactive > ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            stmt.setLong(idx++, finishingMethodID);
            stmt.setLong(idx++, distributionPointID);
            // The same current date is bound four times, so both the customer product list entry
            // and the standard delivery line must be active today. The start bound is inclusive
            // and the end bound is exclusive.
            Date currentDate = new Date(System.currentTimeMillis());
            stmt.setDate(idx++, currentDate);
            stmt.setDate(idx++, currentDate);
            stmt.setDate(idx++, currentDate);
            stmt.setDate(idx++, currentDate);
            rs = stmt.executeQuery();
            // Only the first matching row is read, and the query has no order by. When several
            // lines match, which scheme is returned is not fixed.
            if (rs.next()) {
                deliveryScheme = new DeliveryScheme(rs.getLong(1));
                genericLoad(deliveryScheme);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // The statement is closed before the result set. Errors from either close go to the
            // handler so they do not mask the method's result.
            try {
                DbUtils.close(stmt);
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Returns null when no active line matches, or when handle() returns after an error
        // instead of throwing.
        return deliveryScheme;
    }
    
    @Override
    public long getAllSDLAmountInInterval(long distributionPointID, long productID, long sizeDefinitionID,
                                         long finishingMethodID, Date fromDate, Date toDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long amount = 0;
        try {
            String sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, SDA.DAY_ID, SDA.AMOUNT \n" +
                "  from STANDARDDELIVERYLINE SDL, STANDARDDELIVERYAMOUNT SDA, PRODUCTLISTPERDISTRIBPOINT PLPDP \n" +
                " where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID \n" +
                "   and SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID \n" +
                "   and PLPDP.DISTRIBUTIONPOINT_ID = ? \n" +
                "   and PLPDP.PRODUCT_ID = ? \n" +
                "   and PLPDP.SIZEDEFINITION_ID = ? \n" +
                "   and PLPDP.FINISHINGMETHOD_ID = ? \n" +
                "   and SDL.DATEACTIVE <= ? \n" +
                "   and SDL.DATEINACTIVE >= ? \n";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, distributionPointID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            // toDate is bound to DATEACTIVE and fromDate to DATEINACTIVE, so any line whose active
            // period overlaps the interval matches, including lines that end exactly on fromDate.
            stmt.setDate(index++, toDate);
            stmt.setDate(index++, fromDate);
            rs = stmt.executeQuery();
            StandardDeliveryAmntDetails sda = null;
            while (rs.next()) {
                index = 1;
                sda = new StandardDeliveryAmntDetails(rs.getLong(index++));
                sda.setDayID(rs.getLong(index++));
                sda.setQuantity(rs.getInt(index++));
                // Quantity per weekday times the number of times that weekday occurs in the interval
                amount += sda.getQuantity() * (ABSUtil.getWeekDayOccurrencesInInterval(
                    fromDate, ABSUtil.getDatePlusDays(toDate, -1), ABSUtil.fromABSToJavaDayOfWeek((int) sda.getDayID())).size());
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return amount;
    }
    
    @Override
    public ArrayList<StandardDeliveryLine> getAllSDLsFromPLPCMinimal(long plpc_id, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardDeliveryLine> sdls = new ArrayList<StandardDeliveryLine>();
        try {
            String sqlStatement = "SELECT sdl.standarddeliveryline_id,\n" +
                       "       sdl.standarddelivery_id,\n" +
                       "       (select distributionpoint_id\n" +
                       "          from standarddelivery sd\n" +
                       "         where standarddelivery_id = sdl.standarddelivery_id) as DistrPoint\n" +
                       "  FROM standarddeliveryline sdl\n" +
                       " WHERE sdl.productlistpercustomer_id = ? \n" +
                       "   AND SDL.DATEACTIVE <= ? \n" +
                       "   AND SDL.DATEINACTIVE >= ? \n";
            stmt = con.prepareStatement(sqlStatement );
            int idx = 1;
            stmt.setLong(idx++, plpc_id);
            // The date is bound to both bounds, and both are inclusive, so a line whose
            // DATEINACTIVE equals the date still counts as active.
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(idx++));
                StandardDelivery sd = new StandardDelivery(rs.getLong(idx++));
                sd.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
                sdl.setStandardDelivery(sd);
                // This runs one extra load per returned line through pdTemporaryDeliveryStop. That
                // field must be set before this method is called.
                sdl.setTemporaryDeliveryStops(pdTemporaryDeliveryStop.loadAll(sdl.getID()));
                sdls.add(sdl);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sdls;
    }
    
    @Override
    public List<StandardDeliveryLine> getStandardDeliveryLineList(long plpdID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<StandardDeliveryLine> sdlList = new ArrayList<StandardDeliveryLine>();
        try {
            String sqlStatement = " select SDL.STANDARDDELIVERYLINE_ID, PLDP.BILLINGPERCENTAGE, PLDP.DELIVERYPERCENTAGE \n" +
                                  "  from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLDP \n" +
                                  " where SDL.productlistperdistribpoint_id = PLDP.productlistperdistribpoint_id \n" +
                                  "   and PLDP.productlistperdistribpoint_id = ?\n" +
                                  "   and SDL.dateinactive >= ?\n" +
                                  "   and SDL.dateactive <= ?\n" +
                                  " order by sdl.dateactive desc";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, plpdID);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            rs = stmt.executeQuery();
            // Rows arrive newest-first by DATEACTIVE, so the first element is the most recently
            // started active line.
            while (rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                // The billing and delivery percentages are set after load(), so the values from
                // this query overwrite whatever load() placed on the product list per distribution
                // point.
                load(sdl);
                sdl.getProductListPerDistrPoint().setBillingPercentage(rs.getInt(2));
                sdl.getProductListPerDistrPoint().setDeliveryPercentage(rs.getInt(3));
                sdlList.add(sdl);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sdlList;
    }
    
    @Override
    public void updateSDLsForQuitPLPC(Date dateInactive, long plpcID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = " update STANDARDDELIVERYLINE SDL1 " +
                " set SDL1.DATEINACTIVE = ?, " +
                "			SDL1.SYSTEMUSER_ID = ?," +
                "			SDL1.TIMESTAMP = ? " +
                " where SDL1.STANDARDDELIVERYLINE_ID in " +
                "    (select SDL.STANDARDDELIVERYLINE_ID " +
                "       from PRODUCTLISTPERDISTRIBPOINT PLPD, " +
                "            STANDARDDELIVERYLINE       SDL, " +
                "            DEPARTMENT                 D, " +
                "            DISTRIBUTIONPOINT          DP, " +
                "            PRODUCTLISTPERCUSTOMER     PLPC " +
                "    where PLPC.CUSTOMER_ID = D.CUSTOMER_ID " +
                "       and DP.DEPARTMENT_ID = D.DEPARTMENT_ID " +
                "       and DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID " +
                "       and PLPD.PRODUCT_ID = PLPC.PRODUCT_ID " +
                "       and PLPD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
                "       and PLPD.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID " +
                "       and SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                "       and SDL.DATEINACTIVE > ? " +
                "        and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?)";

        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setDate(index++, dateInactive);
            // The system user and timestamp are stamped on every updated row. getSession() must
            // return a session with a user profile, or this fails before the update runs.
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            // The same dateInactive is both the new end date and the filter, so lines already
            // ending on or before it keep their earlier end date. Running this twice with the same
            // date changes nothing.
            stmt.setDate(index++, dateInactive);
            stmt.setLong(index++, plpcID);
            stmt.executeUpdate();
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }
}
