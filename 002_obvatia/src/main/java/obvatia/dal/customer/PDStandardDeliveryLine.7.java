package obvatia.dal.customer;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.AmountPerDayPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {
    private IPDSeason pdSeason;

    @Override
    public boolean existsStandardDeliveryForDeliverySchemeAndDay(
        long customerID, long deliverySchemeID, long dayID, long deliveryPointID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement = "select count(*) " +
                "from standarddeliveryline a," +
                "productlistpercustomer b," +
                "standarddeliveryamount c " +
                "where a.deliveryscheme_id = ? " +
                "and c.day_id = ? " +
                "and c.amount > 0 " +
                "and c.standarddeliveryline_id = a.standarddeliveryline_id " +
                "and a.productlistpercustomer_id = b.productlistpercustomer_id " +
                "and b.customer_id = ? " +
                "and a.dateinactive >= ? ";

            // -1 means "any delivery point": the extra clause and its parameter are added
            // together, so the placeholder count stays consistent.
            if(deliveryPointID != -1)
            {
                sqlStatement += "and exists (select * from standarddelivery s, distributionpoint d where s.standarddelivery_id = a.standarddelivery_id and s.distributionpoint_id = d.distributionpoint_id and d.deliverypoint_id = ?)";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliverySchemeID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, customerID);
            // Lines whose inactive date is today or later still count, compared against the
            // current date.
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));

            // Must mirror the condition above; binding a fifth parameter without the clause, or
            // the other way round, fails at execution.
            if(deliveryPointID != -1)
            {
                stmt.setLong(5, deliveryPointID);
            }

            rs = stmt.executeQuery();

            // count(*) always yields one row, so the else branch only guards against a driver
            // anomaly.
            if (rs.next()) {
                return (rs.getLong(1) > 0);
            } else {
                throw new ExhaustedResultSetException(
                    getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler does not rethrow; the caller then sees "no delivery".
        return false;
    }

    /**
     * Returns true if the line has any amount row for the day, including amount 0, regardless of
     * active dates or customer.
     */
    @Override
    public boolean existsStandardDeliveryForStandardDeliveryLine(long dayID, long sdLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement = "select count(*) " +
                "from standarddeliveryamount c " +
                "where c.day_id = ? " +
                "and c.standarddeliveryline_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dayID);
            stmt.setLong(2, sdLineID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                return (rs.getLong(1) > 0);
            } else {
                throw new ExhaustedResultSetException(
                    getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Unlike the other scheme/day check, zero amounts also count here, so a product with an amount
     * row of 0 still reports as existing.
     */
    @Override
    public boolean existsStandardDeliveryForDeliverySchemeAndDayAndProduct(
        long customerID, long deliverySchemeID, long dayID, long productID, long sizeID, long fmID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement = "select count(*) " +
                "from standarddeliveryline a," +
                "productlistpercustomer b," +
                "standarddeliveryamount c " +
                "where a.deliveryscheme_id = ? " +
                "and c.day_id = ? " +
                "and  c.standarddeliveryline_id = a.standarddeliveryline_id " +
                "and a.productlistpercustomer_id = b.productlistpercustomer_id " +
                "and b.customer_id = ? " +
                "and a.dateinactive >= ? " +
                "and b.product_id = ? " +
                "and b.sizedefinition_id = ? " +
                "and b.finishingmethod_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliverySchemeID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, customerID);
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));
            stmt.setLong(5, productID);
            stmt.setLong(6, sizeID);
            stmt.setLong(7, fmID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                return (rs.getLong(1) > 0);
            } else {
                throw new ExhaustedResultSetException(
                    getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Returns each of the customer's lines for the scheme that is not yet inactive, locked NOWAIT
     * and fully loaded, with no day filter. Returns null if an error is handled without
     * rethrowing.
     */
    @Override
    public ArrayList getStandardDeliveriesForDeliveryScheme(
        long customerID, long deliverySchemeID, long deliveryPointID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement = "select a.standarddeliveryline_id " +
                "from standarddeliveryline a " +
                ", productlistpercustomer b " +
                "where a.deliveryscheme_id = ? " +
                "and a.productlistpercustomer_id = b.productlistpercustomer_id " +
                "and b.customer_id = ? " +
                "and a.dateinactive >= ? ";
            if(deliveryPointID != -1)
            {
                sqlStatement += "and exists (select * from standarddelivery s, distributionpoint d where s.standarddelivery_id = a.standarddelivery_id and s.distributionpoint_id = d.distributionpoint_id and d.deliverypoint_id = ?)";
            }

            // NOWAIT locks the selected lines for this transaction and fails immediately if
            // another session holds them, instead of blocking.
            sqlStatement += " order by a.standarddeliveryline_id " +
                " for update of a.standarddeliveryline_id NOWAIT ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliverySchemeID);
            stmt.setLong(2, customerID);
            stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));

            if(deliveryPointID != -1)
            {
                stmt.setLong(4, deliveryPointID);
            }

            rs = stmt.executeQuery();

            ArrayList al = new ArrayList();
            long previousSdlID = -1;

            // Rows arrive ordered by ID, so comparing with the previous ID is enough to load each
            // line only once even if joins repeat it. This relies on -1 never being a real ID.
            while (rs.next()) {
                long newSdlID = rs.getLong(1);

                if (previousSdlID != newSdlID) {
                    StandardDeliveryLine sdl = new StandardDeliveryLine(newSdlID);
                    loadInfo(sdl);
                    al.add(sdl);
                }

                previousSdlID = newSdlID;
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public ArrayList getStandardDeliveriesForDeliverySchemeAndDay(
        long customerID, long deliverySchemeID, long dayID, long deliveryPointID)
        throws ServerArchipelException {
        return getStandardDeliveriesForDeliverySchemeAndDay(customerID, deliverySchemeID, dayID, deliveryPointID, false);
    }

    /**
     * Lines of the customer for the scheme that have an amount on the given day, locked NOWAIT and
     * fully loaded. Returns null if an error is handled without rethrowing.
     */
    @Override
    public ArrayList getStandardDeliveriesForDeliverySchemeAndDay(
        long customerID, long deliverySchemeID, long dayID, long deliveryPointID, boolean considerZeroAmount)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement = "select a.standarddeliveryline_id " +
                "from standarddeliveryline a " +
                ",productlistpercustomer b," +
                "standarddeliveryamount c " +
                "where a.deliveryscheme_id = ? " +
                "and c.day_id = ? " +
                "and c.amount " +(considerZeroAmount ? ">=" : ">")+ " 0 "+
                "and c.standarddeliveryline_id = a.standarddeliveryline_id " +
                "and a.productlistpercustomer_id = b.productlistpercustomer_id " +
                "and b.customer_id = ? " +
                "and a.dateinactive >= ? ";

            if (deliveryPointID != -1) {
                sqlStatement += "and exists (select * from standarddelivery s," +
                    " distributionpoint d where s.standarddelivery_id = a.standarddelivery_id and " +
                    "s.distributionpoint_id = d.distributionpoint_id and d.deliverypoint_id = ?)";
            }

            sqlStatement += " order by a.standarddeliveryline_id " +
                "for update of a.standarddeliveryline_id NOWAIT ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliverySchemeID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, customerID);
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));

            if (deliveryPointID != -1) {
                stmt.setLong(5, deliveryPointID);
            }

            rs = stmt.executeQuery();

            ArrayList al = new ArrayList();
            long previousSdlID = -1;

            while (rs.next()) {
                long newSdlID = rs.getLong(1);

                if (previousSdlID != newSdlID) {

                    StandardDeliveryLine sdl = new StandardDeliveryLine(newSdlID);
                    loadInfo(sdl);
                    al.add(sdl);
                }

                previousSdlID = newSdlID;
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    /**
     * Method to count the number of std. delivery lines
     *
     * @param plpdpID The PLPDP to count lines for
     * @throws ServerArchipelException
     * @return The number of lines
     */
    @Override
    public int getLineCountPerPLPDP(
        long plpdpID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement =
                "select COUNT(*) from STANDARDDELIVERYLINE SDL where PRODUCTLISTPERDISTRIBPOINT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(
                1,
                plpdpID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getInt(1);
            } else {
                throw new ExhaustedResultSetException(
                    this.getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    /**
     * Returns the lines that are active today for the customer's product and size, with their
     * delivery scheme and all daily amounts loaded, ordered by scheme frequency. Returns null
     * rather than an empty list when nothing matches, and a partial list if an error occurs
     * partway.
     */
    @Override
    public ArrayList getAllActiveForStorageScan(long customerID, long productID, long sizeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList al = null;
        // Only the select of this helper is used here; the insert and delete statements are
        // supplied but never run by this method.
        AmountPerDayPDHelper pdDeliverAmount =
                new AmountPerDayPDHelper("insert into STANDARDDELIVERYAMOUNT( " +
                        "STANDARDDELIVERYLINE_ID,DAY_ID,AMOUNT,PREVIOUSAMOUNT,SYSTEMUSER_ID," +
                        "TIMESTAMP) values " +
                        "(" + getParams(6) + ")",
                        "delete from STANDARDDELIVERYAMOUNT " +
                        "where STANDARDDELIVERYLINE_ID = ? ",
                        "select STANDARDDELIVERYAMOUNT.DAY_ID, " +
                        "DAY.DAYNUMBER, " +
                        "STANDARDDELIVERYAMOUNT.AMOUNT, " +
                        "STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, " +
                        "STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, " +
                        "STANDARDDELIVERYAMOUNT.TIMESTAMP " +
                        "from STANDARDDELIVERYAMOUNT, " +
                        "DAY " +
                        "where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? " +
                        "and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID  " +
                        "order by DAY.DAYNUMBER ",
                        getSession());

        try {
            // The outer join keeps lines without a delivery scheme, which are then left without
            // one.
            sqlStatement = "select b.standarddeliveryline_id, ds.deliveryscheme_id from " +
                    "standarddeliveryline b left outer join deliveryscheme ds on b.deliveryscheme_id = ds.deliveryscheme_id, " +
                    "productlistperdistribpoint c, " +
                    "department e, " +
                    "distributionpoint d " +
                    "where b.productlistperdistribpoint_id = c.productlistperdistribpoint_id " +
                    "and c.distributionpoint_id = d.distributionpoint_id " +
                    "and d.department_id = e.department_id " +
                    "and e.customer_id = ? " +
                    "and c.product_id = ? " +
                    "and c.sizedefinition_id = ? " +
                    "and b.dateactive <= ? " +
                    "and b.dateinactive >= ? " +
                    "order by ds.frequency ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setDate(4, new java.sql.Date(System.currentTimeMillis()));
            stmt.setDate(5, new java.sql.Date(System.currentTimeMillis()));

            for (rs = stmt.executeQuery(); rs.next(); ) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));

                long idds = rs.getLong(2);
                // wasNull is needed because getLong returns 0 for a null scheme ID.
                if (!rs.wasNull()) {
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(idds));
                    genericLoadInfo(sdl.getDeliveryScheme(), DeliveryScheme.class);
                }

               sdl.setAllAmounts(pdDeliverAmount.loadAll(con, sdl.getID()));

                if (al == null) {
                    al = new ArrayList();
                }
                al.add(sdl);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Sums the standard amounts for one distribution point, product, size and finishing method on
     * the given date's weekday. Only lines that are active on that date are counted, and only if
     * the customer uses the scheme on that day, the week is a delivery week, the line's season
     * covers the week, and no temporary stop applies. Returns 0 when nothing matches or an error
     * is handled.
     */
    @Override
    public int getStandardAmount(
        long distributionPointID, long productID, long sizeDefinitionID,
        long finishingMethodID, Date date, boolean applyHolidayFactor)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DeliverySchemeProcedures delSchemeProcedures = null;

        // If the bean cannot be obtained, this failure is only logged and the week-rhythm filter
        // below is skipped rather than aborting the calculation.
        try {
            delSchemeProcedures = Main.getBean(
                DeliverySchemeProcedures.class);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex,
                "Cannot create DeliverySchemeProcedures");
        }
        try {
            String sqlStatement =
                "select SDL.STANDARDDELIVERYLINE_ID, " +
                "SDL.DELIVERYSCHEME_ID, " +
                "DS.CODE, " +
                "DS.OFFSETWEEK, " +
                "DS.FREQUENCY, " +
                "SDL.SEASON_ID, " +
                "SEASON.CODE, " +
                "PLPDP.HOLIDAYUSAGEFACTOR, " +
                "SDA.AMOUNT " +
                "from STANDARDDELIVERYLINE SDL  " +
                "left outer join SEASON  on SDL.SEASON_ID = SEASON.SEASON_ID  " +
                "left outer join DELIVERYSCHEME DS on SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID , " +
                "PRODUCTLISTPERDISTRIBPOINT PLPDP, " +
                "DISTRIBUTIONPOINT DIP, " +
                "DEPARTMENT DEP, " +
                "STANDARDDELIVERYAMOUNT SDA, " +
                "CUSTOMERDELIVERYSCHEME CDS " +
                "where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID " +
                "AND PLPDP.DISTRIBUTIONPOINT_ID = ? " +
                "AND PLPDP.PRODUCT_ID = ? " +
                "AND PLPDP.SIZEDEFINITION_ID = ? " +
                "AND PLPDP.FINISHINGMETHOD_ID = ? " +
                "AND SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID " +
                "AND SDA.DAY_ID = ? " +
                "AND SDL.DATEACTIVE <= ? " +
                "AND SDL.DATEINACTIVE >= ? " +
                "AND SDL.PRODUCTLISTPERCUSTOMER_ID is NOT NULL " +
                "AND PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                "AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
                "AND DEP.CUSTOMER_ID = CDS.CUSTOMER_ID " +
                "AND CDS.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID " +
                "AND CDS.DAY_ID = SDA.DAY_ID " +
                "AND not exists (select 1 from temporarydeliverystop ws " +
                "            where ws.standarddeliveryline_id = SDL.standarddeliveryline_id and " +
                "                  ((ws.temporarystopstartweek <= ws.temporarystopendweek and " +
                "                   ? between ws.temporarystopstartweek and ws.temporarystopendweek) or " +
                "                  (ws.temporarystopstartweek > ws.temporarystopendweek and " +
                "                   (? > ws.temporarystopstartweek or ? < ws.temporarystopendweek))))" +
                " and not exists (select 1 from temporarydeliverystop yws " +
                "            where yws.standarddeliveryline_id = SDL.standarddeliveryline_id and " +
                "                  ((? = yws.temporarystopstartyear and ? >= yws.tempstopstartweekforyear) or ? > yws.temporarystopstartyear) and " +
                "                  ((? = yws.temporarystopendyear and ? <= yws.tempstopendweekforyear) or ? < yws.temporarystopendyear))";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(
                1,
                distributionPointID);
            stmt.setLong(
                2,
                productID);
            stmt.setLong(
                3,
                sizeDefinitionID);
            stmt.setLong(
                4,
                finishingMethodID);
            // Placeholder order must match the SQL text exactly: 5 is the ABS day number for
            // DAY_ID, 6/7 are the active window, 8-10 feed the week-only stop check and 11-16
            // alternate year/week for the year-based stop check.
            stmt.setInt(
                5,
                ABSUtil.getABSDayOfWeek(date));
            stmt.setDate(
                6,
                date);
            stmt.setDate(
                7,
                date);
            stmt.setInt(
                8,
                ABSUtil.getWeekNumber(date));
            stmt.setInt(
                9,
                ABSUtil.getWeekNumber(date));
            stmt.setInt(
                10,
                ABSUtil.getWeekNumber(date));
            stmt.setInt(
                11,
                ABSUtil.getYearNumberOfWeek(date));
            stmt.setInt(
                12,
                ABSUtil.getWeekNumber(date));
            stmt.setInt(
                13,
                ABSUtil.getYearNumberOfWeek(date));
            stmt.setInt(14,
                ABSUtil.getYearNumberOfWeek(date));
            stmt.setInt(15,
                ABSUtil.getWeekNumber(date));
            stmt.setInt(16,
                ABSUtil.getYearNumberOfWeek(date));
            rs = stmt.executeQuery();

            int amount = 0;

            while (rs.next()) {
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));

                long idds = rs.getLong(2);
                if (rs.wasNull()) {
                    sdl.setDeliveryScheme(null);
                } else {
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(idds));
                    sdl.getDeliveryScheme().setCode(rs.getString(3));
                    sdl.getDeliveryScheme().setOffsetWeek(rs.getInt(4));
                    sdl.getDeliveryScheme().setFrequency(rs.getInt(5));
                }

                // A scheme is skipped when the date's ISO week (year, week) is not a delivery week
                // for its frequency and offset. This check runs only if DeliverySchemeProcedures
                // was obtained; otherwise every scheme counts. It dereferences the delivery
                // scheme, which is null when DELIVERYSCHEME_ID was null, and the catch below then
                // swallows the resulting exception and returns 0.
                if (delSchemeProcedures != null &&
                    !DeliverySchemeProcedures.isWeekDeliveryWeek(
                        ABSUtil.getYearNumberOfWeek(date),
                        ABSUtil.getWeekNumber(date),
                        sdl.getDeliveryScheme().getFrequency(),
                        sdl.getDeliveryScheme().getOffsetWeek())) {
                    continue; // not delivery week
                }

                long idSeason = rs.getLong(6);
                if (rs.wasNull()) {
                    sdl.setSeason(null);
                } else {
                    sdl.setSeason(new Season(idSeason));
                    sdl.getSeason().setCode(rs.getString(7));
                    sdl.getSeason().setAllWeeks(pdSeason.loadAllSeasonWeeks(sdl.getSeason().getID()));
                    // A season restricts the line to the season's weeks; a line without a season
                    // applies in every week. The date is dereferenced earlier when parameters are
                    // bound, so the null check here never changes the outcome.
                    if (date != null && !sdl.getSeason().containsWeek(ABSUtil.getWeekNumber(date))) {
                        continue; // date does not have this season
                    }
                }

                // Only the holiday factor is needed from the product list row, so a placeholder
                // with ID -1 carries it.
                sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(-1));
                sdl.getProductListPerDistrPoint().setHolydayUsageFactor(rs.getInt(8));

                int cAmount = rs.getInt(9);
                // Holiday factor is a percentage and rounds up, e.g. amount 7 with factor 50 gives
                // ceil(3.5) = 4; factor 100 leaves the amount unchanged and factor 0 removes it.
                if (applyHolidayFactor) {
                    // Apply holiday factor
                    cAmount =
                        (int) ABSUtil.roundUp((double) cAmount *
                        sdl.getProductListPerDistrPoint().getHolydayUsageFactor() /
                        100.);
                }
                amount += cAmount;
            }

            return amount;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    @Override
    public int getQtyToBeDeliveredForInscan(long productListPerDistribPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date today = new Date(System.currentTimeMillis());

        try {
            String sqlStatement =
                "select sum(b.amount) " +
                "from standarddeliveryline a, standarddeliveryamount b " +
                "where a.productlistperdistribpoint_id = ? " +
                "and a.standarddeliveryline_id = b.standarddeliveryline_id " +
                "and a.dateactive <= ? " +
                "and a.dateinactive > ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(
                1,
                productListPerDistribPointID);
            stmt.setDate(
                2,
                today);
            stmt.setDate(
                3,
                ABSUtil.getDatePlusDays(
                    today,
                    7));
            rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

}
