package obvatia.dal.customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {

    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

    private IPDSeason pdSeason;

    private IPDStockCountScheduleDist pdStockCountScheduleDist;

    @Override
    public void updateStartDateForConfirmMountingOrder(long productListPerDistributionPointID, Date date)
            throws ServerArchipelException {
        // The update only moves lines still open-ended. Those are lines whose DATEACTIVE equals
        // the ABS max date, bound last below. Lines that already have a real start date are left
        // alone.
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        try {
            String sqlStatement = "UPDATE STANDARDDELIVERYLINE \n" +
                                   "SET DATEACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? \n" +
                                   "WHERE PRODUCTLISTPERDISTRIBPOINT_ID = ? AND DATEACTIVE = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            // Bind order must follow the placeholders: new date, user, timestamp, list id, then
            // the max date used as the match value.
            stmt.setDate(idx++, date);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, productListPerDistributionPointID);
            stmt.setDate(idx++, ABSUtil.getABSMaxDate());

            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);

            return;
        }finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public StandardDelivery getStartDeliveryForConfirmMountingOrder(long workOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        StandardDelivery sd = null;

        try {
            String sqlStatement = "select sd.standarddelivery_id, sd.plantdepartment_id, sd.transportarticle_id, sd.sequencenumber \n" +
                                   "from STANDARDDELIVERYLINE sdl, standardDelivery sd \n" +
                                   "WHERE sdl.PRODUCTLISTPERDISTRIBPOINT_ID in \n" +
                                   "        (select distinct r.productlistperdistribpoint_id from rentalqtyadjustment r where r.mountingorder_id = ?) \n" +
                                   "      and sdl.standarddelivery_id = sd.standarddelivery_id ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            long id = -1;

            stmt.setLong(idx++, workOrderID);

            rs = stmt.executeQuery();

            // get the StandardDelivery from the resultset
            if (rs.next()) {
                // Column reads rely on the select order: id, department, transport article,
                // sequence number. The department is nullable, so wasNull decides whether a
                // PlantDepartment is set.
                idx = 1;

                sd = new StandardDelivery(rs.getLong(idx++));

                id = rs.getLong(idx++);

                if (!rs.wasNull())
                    sd.setPlantDepartment(new PlantDepartment(id));
                else
                    sd.setPlantDepartment(null);

                sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
                sd.setSequenceNumber(rs.getByte(idx++));
            }

            // if the found lines have an empty department
            // find lines with not empty department
            if ((sd != null) && (sd.getPlantDepartment() == null)) {
                // The first result had no department. The same query is rerun with a not-null
                // filter so a line with a department wins when one exists. If none exists, sd
                // keeps the department-less result from the first step.
                DbUtils.close(rs, stmt);

                // The filter is appended as an extra AND on the existing WHERE clause, so the
                // workOrderID placeholder stays the only parameter.
                sqlStatement = sqlStatement + " and sd.plantdepartment_id is not null ";

                stmt = con.prepareStatement(sqlStatement);

                idx = 1;

                stmt.setLong(idx++, workOrderID);

                rs = stmt.executeQuery();

                // get the StandardDelivery from the resultset
                if (rs.next()) {
                    idx = 1;

                    sd = new StandardDelivery(rs.getLong(idx++));

                    id = rs.getLong(idx++);

                    if (!rs.wasNull())
                        sd.setPlantDepartment(new PlantDepartment(id));
                    else
                        sd.setPlantDepartment(null);

                    sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
                    sd.setSequenceNumber(rs.getByte(idx++));
                }
            }

            // if no lines found or the found lines have an empty department
            // find deliveries for the distribution points of the work order
            if ((sd == null) || (sd.getPlantDepartment() == null)) {
                // This also runs when step two found nothing. In that case a delivery without a
                // department is replaced by the distribution point's delivery, even if that one
                // also lacks a department.
                DbUtils.close(rs, stmt);

                sqlStatement = "select sd.standarddelivery_id, sd.plantdepartment_id, sd.transportarticle_id, sd.sequencenumber \n" +
                                "from standarddelivery sd \n" +
                                "where sd.distributionpoint_id = (select w.distributionpoint_link_id from workorder w where w.workorder_id = ?) ";

                stmt = con.prepareStatement(sqlStatement);

                idx = 1;

                stmt.setLong(idx++, workOrderID);

                rs = stmt.executeQuery();

                // get the StandardDelivery from the resultset
                if (rs.next()) {
                    idx = 1;

                    sd = new StandardDelivery(rs.getLong(idx++));

                    id = rs.getLong(idx++);

                    if (!rs.wasNull())
                        sd.setPlantDepartment(new PlantDepartment(id));
                    else
                        sd.setPlantDepartment(null);

                    sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
                    sd.setSequenceNumber(rs.getByte(idx++));
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);

            return sd;
        }finally {
            DbUtils.close(rs, stmt);
        }

        return sd;
    }

    @Override
    public ArrayList getStandardDeliveriesLines(long customerID, long deptID, long distribPointID, int dayNo,
                                                Timestamp deliveryDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;

        String sqlStatement = null;

        try {
            int week = ABSUtil.getWeekNumber(deliveryDate);

            sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SD.DISTRIBUTIONPOINT_ID, \n" +
                                "\t\t\t       SDL.SEASON_ID, P.PRODUCT_ID, P.CODE, " +
                                "            SZ.SIZEDEFINITION_ID, SZ.CODE, " +
                                "            FM.FINISHINGMETHOD_ID, FM.CODE, DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK, \n" +
                                "            sum(SDA.AMOUNT)\n" +
                                "\t\t\t from  STANDARDDELIVERYLINE SDL\t\n" +
                                "             left outer join deliveryscheme ds on ds.deliveryscheme_id = sdl.deliveryscheme_id ,\n" +
                                "             STANDARDDELIVERY SD, \n" +
                                "             standarddeliveryamount sda, \n" +
                                "\t\t\t        DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD ,\n" +
                                "             PRODUCT P , SIZEDEFINITION SZ, FINISHINGMETHOD FM, DAY D \t\n" +
                                "\t\t\t where \n" +
                                "\t\t\t       SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND  \n" +
                                "\t\t\t       DIP.ACTIVE = 'Y' AND  \n" +
                                "\t\t\t       DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND \n" +
                                "\t\t\t       DEP.ACTIVE = 'Y' AND       \n" +
                                "\t\t\t       DEP.CUSTOMER_ID = ? AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND  \n" +
                                "\t\t\t       SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND \n" +
                                "\t\t\t       PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND   \t\t\n" +
                                "\t\t\t       DIP.DISTRIBUTIONPOINT_ID = ? AND DIP.DEPARTMENT_ID = ? and\n" +
                                "            SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE > ? AND\n" +
                                "            PLPD.PRODUCT_ID = P.PRODUCT_ID AND \n" +
                                "            PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID AND\n" +
                                "            PLPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID AND \n" +
                                "            sda.standarddeliveryline_id = sdl.standarddeliveryline_id and \n" +
                                "            sda.day_id = D.DAY_ID AND D.DAYNUMBER = ? \n" +
                                "            group by  SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, SD.DISTRIBUTIONPOINT_ID, \n" +
                                "\t\t \t       SDL.SEASON_ID, P.PRODUCT_ID, P.CODE,  \n" +
                                "\t\t\t       SZ.SIZEDEFINITION_ID, SZ.CODE,  \n" +
                                "\t\t\t       FM.FINISHINGMETHOD_ID, FM.CODE, DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK\n";

            stmt = con.prepareStatement(sqlStatement);

            // Parameter order follows the SQL: customer, distribution point, department, then the
            // delivery date twice (DATEACTIVE <= date < DATEINACTIVE), then the day number.
            stmt.setLong(1, customerID);
            stmt.setLong(2, distribPointID);
            stmt.setLong(3, deptID);
            stmt.setDate(4, new Date(deliveryDate.getTime()));
            stmt.setDate(5, new Date(deliveryDate.getTime()));
            stmt.setInt(6, dayNo);

            rs = stmt.executeQuery();

            // The fetch size is only an initial capacity hint for the list, not a row count.
            resultArrayList = new ArrayList(rs.getFetchSize());

            // Count days are looked up once per call, since they depend only on the distribution
            // point and dayNo, not on the row. A null or empty list means no count day.
            ArrayList dayCount = pdStockCountScheduleDist.getCountingDaysForDistribuionPoint(distribPointID);

            boolean isCountDay = false;

            if ((dayCount != null) && (dayCount.size() > 0)) {
                Iterator it = dayCount.iterator();

                while (it.hasNext() && !isCountDay) {
                    Day day = (Day)it.next();

                    if (day.getDayNumber() == dayNo)
                        isCountDay = true;
                }
            }

            // get the Standard Delivery Lines from the resultset
            while (rs.next()) {
                boolean sdlValid = false;

                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));

                // Column 15 is the summed amount for the day, stored here through setChangeFlags.
                sdl.setChangeFlags(rs.getInt(15));

                long seasonID = rs.getLong(4);

                // A line without a season applies all year. With a season, the delivery date's
                // week must be one of the season's weeks, or the row is skipped.
                if (rs.wasNull())
                    sdlValid = true;
                else {
                    Season s = new Season(seasonID);

                    s.setAllWeeks(pdSeason.loadAllSeasonWeeks(seasonID));

                    sdlValid = s.containsWeek(week);

                    if (!sdlValid)
                        continue;
                }

                ProductListPerCustomer plpc = new ProductListPerCustomer();

                Product p = new Product();

                SizeDefinition sd = new SizeDefinition();

                FinishingMethod fm = new FinishingMethod();

                sdl.setProductListPerCustomer(plpc);

                sdl.getProductListPerCustomer().setProduct(p);
                sdl.getProductListPerCustomer().getProduct().setCode(rs.getString(6));

                sdl.getProductListPerCustomer().setSizeDefinition(sd);
                sdl.getProductListPerCustomer().getSizeDefinition().setCode(rs.getString(8));

                sdl.getProductListPerCustomer().setFinishingMethod(fm);
                sdl.getProductListPerCustomer().getFinishingMethod().setCode(rs.getString(10));

                //validate the date
                if (sdlValid) {
                    // Stop Check
                    sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));

                    sdlValid = !sdl.hasYearWeekStop(new Date(deliveryDate.getTime())) &&
                            !sdl.hasWeekStop(new Date(deliveryDate.getTime())) &&
                            !sdl.hasDateStop(new Date(deliveryDate.getTime()));

                    if (!sdlValid)
                        continue;
                }

                // A line without a delivery scheme delivers every week. With a scheme, the
                // delivery week must be among the scheme's weeks for the delivery year. For
                // example, a scheme with frequency 2 and offset 1 gives a list that presumably
                // covers every second week, and the line is dropped in any week not on that list.
                long dsID = rs.getLong(11);

                if (!rs.wasNull()) {
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));

                    sdl.getDeliveryScheme().setCode(rs.getString(12));
                    sdl.getDeliveryScheme().setFrequency(rs.getInt(13));
                    sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(14));

                    ArrayList al = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(),
                                    ABSUtil.getYearNumber(deliveryDate), sdl.getDeliveryScheme().getFrequency(),
                                    sdl.getDeliveryScheme().getOffsetWeek());

                    Iterator it = al.iterator();

                    boolean weekFound = false;

                    // check if the current week corresponds to week in the delivery scheme
                    if (sdlValid) {
                        while (it.hasNext() && !weekFound) {
                            int schemeWeek = ((Integer)it.next()).intValue();
                            weekFound = schemeWeek == ABSUtil.getWeekNumber(deliveryDate);
                        }

                        sdlValid = weekFound;
                    }
                }

                if (!sdlValid)
                    continue;

                // The norm stock amount is looked up for this product, size and finishing method
                // at the distribution point for the delivery date's weekday. It is stored in
                // dateActiveWeek.
                sdl.setDateActiveWeek(pdProductListPerDistributionPoint.getNormStockAmount(
                                        rs.getLong(3),  /*distributionPointID*/
                                        rs.getLong(5),  /*productID*/
                                        rs.getLong(7),  /*sizeDefinitionID*/
                                        rs.getLong(9),  /*finishingMethodID*/
                                        ABSUtil.getABSDayOfWeek(deliveryDate)
                                      )); /*dayNo*/

                // Location is "Y" only when a norm stock amount exists and dayNo is a counting day
                // for the distribution point. Otherwise it is "N".
                sdl.setLocation(((sdl.getDateActiveWeek() != 0) && isCountDay? "Y" : "N"));

                if (sdlValid)
                    resultArrayList.add(sdl);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);;

            return resultArrayList;
        }finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }

    @Override
    public ArrayList getSDLinesWithFreeOfChargeInCplPerDate(long productID, long sizeDefID, long finishingMethodID,
                                                            long costCenterID, long distributionPointID,
                                                Date startDate, Date endDate, int invoiceFrequencyID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        PreparedStatement stmtLoadAllFreeOfChargeAdjustmentLine = null;

        ResultSet rs = null;

        try {
                // The constant 0 columns and the customer rent price subquery keep the column
                // layout that getStandardDeliveryLinesFromRS reads. Their positions must not
                // shift.
                String sqlStatement = "select distinct SDL.STANDARDDELIVERYLINE_ID, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, \n" +
                   "                           PLPDP.DISTRIBUTIONPOINT_ID, DIP.COSTCENTER_ID,\n" +
                   "                           PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID, SDL.FIXEDRENTQUANTITY, \n" +
                   "                           SDL.DELIVERYSCHEME_ID, DS.FREQUENCY, DS.OFFSETWEEK, DS.CODE,  \n" +
                   "                           SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.SEASON_ID,\n" +
                   "                           0 ,  PLPDP.FREEQTYFREQUENCY ,\n" +
                   "                            (select plpc.invoicefreqrelatedrentprice\n" +
                   "                             from productlistpercustomer plpc\n" +
                   "                             where sdl.productlistpercustomer_id = plpc.productlistpercustomer_id) , 0\n" +
                   "                    from STANDARDDELIVERYLINE SDL, DELIVERYSCHEME DS \n" +
                   "                         , PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP , FREEOFCHARGEADJUSTMENT FC                         \n" +
                   "                    where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and  \n" +
                   "                          SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID and  \n" +
                   "                          PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and  \n" +
                   "                          PLPDP.PRODUCT_ID = ? and \n" +
                   "                          PLPDP.SIZEDEFINITION_ID = ? and \n" +
                   "                          PLPDP.FINISHINGMETHOD_ID = ? and \n" +
                   "                          SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ? and  \n" +
                   "                          DIP.COSTCENTER_ID = ? and DIP.DISTRIBUTIONPOINT_ID = ? and \n" +
                   "                          PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = fc.productlistperdistribpoint_id and\n" +
                   "                          fc.quantity > 0 \n" +
                   "                    order by PLPDP.FREEQTYFREQUENCY";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, productID);
                stmt.setLong(2, sizeDefID);
                stmt.setLong(3, finishingMethodID);
                // Both date placeholders take endDate, so a line counts when it is active on the
                // end date. startDate is only passed on to the result builder.
                stmt.setDate(4, endDate);
                stmt.setDate(5, endDate);
                stmt.setLong(6, costCenterID);
                stmt.setLong(7, distributionPointID);

                rs = stmt.executeQuery();

                // The second statement sums free-of-charge quantities per adjustment date up to a
                // given date for one product list. It is prepared once here and reused by the
                // builder for each line.
                String sqlLoadAllFreeOfChargeAdjustmentLine = "select  sum(FC.QUANTITY), FC.ADJUSTMENTDATE \n" +
                                                              "from PRODUCTLISTPERDISTRIBPOINT PLPD, FREEOFCHARGEADJUSTMENT FC\n" +
                                                              "     where PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = FC.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                                                              "     and FC.ADJUSTMENTDATE <= ? \n" +
                                                              "     and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ? \n" +
                                                              "group by plpd.productlistperdistribpoint_id , FC.ADJUSTMENTDATE";

                stmtLoadAllFreeOfChargeAdjustmentLine = con.prepareStatement(sqlLoadAllFreeOfChargeAdjustmentLine);

                // The builder must read the whole result set before returning, because the finally
                // block closes rs and both statements as soon as this return runs.
                return getStandardDeliveryLinesFromRS(rs, null, stmtLoadAllFreeOfChargeAdjustmentLine,
                                                     startDate, endDate, invoiceFrequencyID);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);;

            return null;
        }finally {
            // Closing failures are handled here so that they do not replace the returned result or
            // an earlier error.
            try {
                DbUtils.close(rs);

                if (stmtLoadAllFreeOfChargeAdjustmentLine != null)
                    stmtLoadAllFreeOfChargeAdjustmentLine.close();

                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);;
            }
        }
    }
}
