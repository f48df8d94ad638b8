package obvatia.dal.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {

    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDepartment pdDepartment;
    private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    private IPDTemporaryRentStop pdTemporaryRentStop;
    private IPDStandardDeliveryAmntDetails pdStandardDeliveryAmntDetails;
    private IPDProductListPerCustomer pdProductListPerCustomer;

    /**
     * Loads list of Days (from CustomerDeliveryScheme) for
     * StandardDeliveryLine
     */
    private void loadDeliveryDaysOnSDL(java.sql.Date date, long webUserLanguageID, long customerID, StandardDeliveryLine sdl,
            HashMap<Long, ArrayList<Day>> sdlDeliveryDaysHM, HashMap<Long, Boolean> activeDeliverySchemeHM) throws ServerArchipelException {

        // Delivery days are loaded when no date is given or when a web user language is set;
        // otherwise the scheme keeps whatever active flag and days it already had.
        if (date == null || webUserLanguageID > 0) {
            
            Long key = sdl.getDeliveryScheme().getID();
            ArrayList<Day> delDays = sdlDeliveryDaysHM.get(key);
            
            // The map caches days per delivery scheme ID across lines of one load, so each scheme
            // is read from the database once; a null result is cached as null and will be re-read
            // for the next line with that scheme.
            if (delDays == null) {
                delDays = pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID());
                sdlDeliveryDaysHM.put(key, delDays);
            }

            // A scheme with no days, or a null day list, is marked inactive but is not recorded in
            // activeDeliverySchemeHM; only schemes with at least one day get an entry there.
            Boolean active = false;

            if (delDays != null && !delDays.isEmpty()) {

                // The scheme counts as active as soon as any one of its days is an active customer
                // delivery day.
                active = delDays.stream().anyMatch((day) -> {
                    return day.isActiveCustomerDeliveryDay();
                });

                activeDeliverySchemeHM.put(key, active);
            }

            sdl.getDeliveryScheme().setActive(active);
            sdl.getDeliveryScheme().setAllDays(delDays);
        }
    }

    private void loadPLPDExtraInfo(boolean line, ResultSet rs, ProductListPerDistributionPoint plpdp, StandardDelivery sd,
            HashMap<Long, ArrayList<Day>> sdlDeliveryDaysHM, HashMap<Long, ArrayList<Day>> plpdDeliveryDaysHM) throws SQLException, ServerArchipelException {

        // Extra distribution point info is only read in line mode; column 35 of the result set
        // must hold the distribution point ID.
        if (line) {
            plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(35)));
            pdDistributionPoint.loadRelatedInfo(plpdp.getDistributionPoint());

            //delivery days

            Long key = plpdp.getDistributionPoint().getDepartment().getID();
            // Department delivery days are cached per department ID, so distribution points
            // sharing a department reuse one list object.
            ArrayList<Day> delDaysPLPD = plpdDeliveryDaysHM.get(key);

            if (delDaysPLPD == null) {
                delDaysPLPD = pdDepartment.loadDeliveryDays(plpdp.getDistributionPoint().getDepartment().getID());
                plpdDeliveryDaysHM.put(key, delDaysPLPD);
            }

            plpdp.getDistributionPoint().getDepartment().setAllDeliveryDays(delDaysPLPD);

            // The standard delivery takes the distribution point of the last line processed,
            // replacing any earlier one.
            sd.setDistributionPoint(plpdp.getDistributionPoint());
        }
    }

    /**
     * Column positions 17 to 32 and 38 to 41 are fixed by the caller's select; reordering that
     * select breaks this mapping.
     */
    private ProductListPerDistributionPoint createPLPD(ResultSet rs, Language lang, long newPLPDpID) throws SQLException {
        ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(newPLPDpID);
        plpdp.setCountSequence(rs.getShort(17));
        plpdp.setHolydayUsageFactor(rs.getInt(18));
        plpdp.setOrderingMethod(rs.getByte(19));
        plpdp.setProduct(new Product(rs.getLong(20)));
        plpdp.getProduct().setCode(rs.getString(21));
        plpdp.getProduct().addDescription(new DescriptionObject('X', lang, rs.getString(22)));
        plpdp.getProduct().setPackingSequence(rs.getInt(23));
        plpdp.getProduct().setPackingAmount(rs.getShort(24));
        // Flag columns are compared to "Y"; any other value, including lower case, yields false,
        // and a null column throws a NullPointerException.
        plpdp.getProduct().setOccupancyRelated((rs.getString(25).equals("Y")) ? true : false);
        plpdp.getProduct().setPack((rs.getString(38).equals("Y")) ? true : false);
        plpdp.getProduct().setUniquePoolItem((rs.getString(39).equals("Y")) ? true : false);
        plpdp.getProduct().setProductGroup(new ProductGroup(rs.getLong(40)));
        long pdID = rs.getLong(41);

        // wasNull must be checked right after reading column 41, because getLong returns 0 for SQL
        // NULL and a product group without a plant department must get null rather than a
        // department with ID 0.
        if (rs.wasNull()) {
            plpdp.getProduct().getProductGroup().setPlantDepartment(null);
        } else {
            plpdp.getProduct().getProductGroup().setPlantDepartment(new PlantDepartment(pdID));
        }

        plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(26)));
        plpdp.getSizeDefinition().setCode(rs.getString(27));
        plpdp.getSizeDefinition().addDescription(new DescriptionObject('X', lang, rs.getString(28)));
        plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(29)));
        plpdp.getFinishingMethod().setCode(rs.getString(30));
        plpdp.getFinishingMethod().addDescription(new DescriptionObject('X', lang, rs.getString(31)));
        plpdp.setRentalQuantity(rs.getInt(32));
        return plpdp;
    }

    /**
     * Reads optional customer product list columns starting after index and returns the next
     * unread position, so the caller can continue reading; for example, index 42 with invoice
     * frequency read returns 46.
     */
    private int loadPLPCInfoForSDL(boolean loadAditional, boolean loadPLPC, ResultSet rs, boolean isFreeOfChargeInCplPerDate, StandardDeliveryLine sdl, int index) throws SQLException, ServerArchipelException {
        if (!loadPLPC) {
            if (sdl.getProductListPerCustomer() == null) {

            } else {
                // The column at the current index is skipped before the allow sales column is
                // read.
                index++;
                sdl.getProductListPerCustomer().setAllowSales(rs.getInt(index++));
                sdl.getProductListPerCustomer().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                sdl.getProductListPerCustomer().getSizeDefinition().setCode(rs.getString(index++));
                // The invoice frequency column is present in the result set unless both additional
                // data and free of charge per date data are loaded, so the index only advances
                // when it is read.
                if (!loadAditional || !isFreeOfChargeInCplPerDate) { // with free of charge cpl information this field is not read from RS
                    sdl.setInvFreqNo(rs.getInt(index++));
                }
            }
        }

        // When loadPLPC is set the result set is not read and the index is returned unchanged.
        if (loadPLPC) {
            // fill normal PLPC
            pdProductListPerCustomer.loadInfo(sdl.getProductListPerCustomer());
        }

        return index;
    }

    /**
     * Gets inner select in
     */
    private String getSDLSelectIn(boolean line, java.sql.Date date) {
        // The trailing " AND " is completed by the ID filter below, so the ID placeholder is
        // always parameter 1; when a date is given it adds parameters 2 and 3, and every caller
        // binds the same date to both.
        String selectIn = " select SDL.STANDARDDELIVERYLINE_ID"
                + " from STANDARDDELIVERYLINE SDL , PRODUCTLISTPERDISTRIBPOINT PLPDP , PRODUCT PROD, SIZEDEFINITION SDEF, FINISHINGMETHOD FINMET"
                + " where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID"
                + " AND PLPDP.PRODUCT_ID = PROD.PRODUCT_ID"
                + " AND PLPDP.SIZEDEFINITION_ID = SDEF.SIZEDEFINITION_ID"
                + " AND PLPDP.FINISHINGMETHOD_ID = FINMET.FINISHINGMETHOD_ID AND ";

        if (!line) {
            selectIn += "SDL.STANDARDDELIVERY_ID = ? ";
        } else {
            selectIn += "SDL.PRODUCTLISTPERCUSTOMER_ID = ? ";
        }

        // With a date, only lines active on that date and linked to a product list per customer
        // are kept; without a date, every line of the parent is returned regardless of its active
        // period.
        if (date != null) {
            selectIn += "AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? AND SDL.PRODUCTLISTPERCUSTOMER_ID is NOT NULL  ";
        }

        return selectIn;
    }

    /* 
     * Fills TmpDeliveryStop
     */
    private void fillTmpDeliveryStop(ArrayList<StandardDeliveryLine> resultArrayList, long ID, boolean line, java.sql.Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlTmpDeliveryStop = "select " + getGenericTableFields(TemporaryDeliveryStop.class) + "from TEMPORARYDELIVERYSTOP "
                    + "where STANDARDDELIVERYLINE_ID in  (" + getSDLSelectIn(line, date) + ")";

            stmt = con.prepareStatement(sqlTmpDeliveryStop);
            stmt.setLong(1, ID);

            if (date != null) {
                stmt.setDate(2, date);
                stmt.setDate(3, date);
            }
            rs = stmt.executeQuery();

            while (rs.next()) {
                // Column 2 of the stop row is matched to a loaded line by building a
                // StandardDeliveryLine with that ID, which relies on its equality being by ID;
                // rows for lines not in the list are ignored.
                if (resultArrayList.contains(new StandardDeliveryLine(rs.getLong(2)))) {
                    StandardDeliveryLine sdl = resultArrayList.get(resultArrayList.indexOf(new StandardDeliveryLine(rs.getLong(2))));

                    if (sdl != null) {
                        TemporaryDeliveryStop temporarydeliverystop = new TemporaryDeliveryStop();
                        pdTemporaryDeliveryStop.readDataIntoObject(rs, temporarydeliverystop, 1);

                        sdl.getTemporaryDeliveryStops().add(temporarydeliverystop);

                    }
                }
            }

        } catch (Exception e) {
            // Failures are passed to the shared handler instead of being thrown; lines loaded so
            // far keep any stops already added.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /* 
     * Fills TmpRentStop
     */
    private void fillTmpRentStop(ArrayList<StandardDeliveryLine> resultArrayList, long ID, boolean line, java.sql.Date date) throws SQLException, ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlTmpRentStop = "select  " + getGenericTableFields(TemporaryRentStop.class) + "from TEMPORARYRENTSTOP "
                    + "where STANDARDDELIVERYLINE_ID in (" + getSDLSelectIn(line, date) + ")";

            stmt = con.prepareStatement(sqlTmpRentStop);
            stmt.setLong(1, ID);

            if (date != null) {
                stmt.setDate(2, date);
                stmt.setDate(3, date);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                if (resultArrayList.contains(new StandardDeliveryLine(rs.getLong(2)))) {
                    StandardDeliveryLine sdl = resultArrayList.get(resultArrayList.indexOf(new StandardDeliveryLine(rs.getLong(2))));

                    if (sdl != null) {
                        TemporaryRentStop temporaryRentStop = new TemporaryRentStop();
                        pdTemporaryRentStop.readDataIntoObject(rs, temporaryRentStop, 1);

                        sdl.getTemporaryRentStops().add(temporaryRentStop);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /* 
     * Fills AllAmounts
     */
    @Override
    public void fillAllAmounts(List<StandardDeliveryLine> resultArrayList, long ID) throws SQLException {
        Connection con = Transaction.getConnection();
        // The ID is bound here and again inside the private overload, which closes this statement
        // and prepares the same SQL anew.
        String sqlStatement = getSqlDelAmount("?");
        PreparedStatement stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, ID);
        ResultSet rs = stmt.executeQuery();
        fillAllAmounts(resultArrayList, con, rs, stmt, sqlStatement, ID, null);
    }

    private void fillAllAmounts(List<StandardDeliveryLine> resultArrayList, Connection con, ResultSet rs, PreparedStatement stmt, String sql, long ID, java.sql.Date date) throws SQLException {
        // Closes the statement and result set opened by the caller before running the query again
        // on its own statement.
        DbUtils.close(rs, stmt);

        try {
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, ID);

            if (date != null) {
                stmt.setDate(2, date);
                stmt.setDate(3, date);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                if (resultArrayList.contains(new StandardDeliveryLine(rs.getLong(1)))) {
                    StandardDeliveryLine sdl = resultArrayList.get(resultArrayList.indexOf(new StandardDeliveryLine(rs.getLong(1))));

                    if (sdl != null) {
                        // Column 1 is the line ID, 2 the day ID, 3 the day number, 4 the amount
                        // and 5 the previous amount.
                        AmountPerDay amountPerDay = new AmountPerDay(new Day(rs.getLong(2)), rs.getInt(4));
                        amountPerDay.setDayNumber(rs.getByte(3));
                        int prevAmount = rs.getInt(5);
                        // A NULL previous amount is stored as 0, since getInt returns 0 and
                        // wasNull tells the two apart.
                        amountPerDay.setPreviousAmount(rs.wasNull() ? 0 : prevAmount);

                        // The amount list is created lazily, so a line with no amount rows keeps a
                        // null list.
                        if (sdl.getAllAmounts() == null) {
                            sdl.setAllAmounts(new ArrayList());
                        }

                        sdl.getAllAmounts().add(amountPerDay);
                    }
                }
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    private void fillStandardDeliveryAmntDetails(ArrayList<StandardDeliveryLine> resultArrayList, long ID, boolean line, java.sql.Date date)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlAllAmountsDetails = "select STANDARDDELIVERYAMNTDETAILS_ID,STANDARDDELIVERYLINE_ID,  ITEMNUMBER, QUANTITY, INSTRUCTIONS, DAY_ID, SYSTEMUSER_ID, TIMESTAMP  " + "  from STANDARDDELIVERYAMNTDETAILS "
                    + "where STANDARDDELIVERYLINE_ID in (" + getSDLSelectIn(line, date) + ")";
            stmt = con.prepareStatement(sqlAllAmountsDetails);
            stmt.setLong(1, ID);
            if (date != null) {
                stmt.setDate(2, date);
                stmt.setDate(3, date);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Unlike the stop loaders, the detail row is read from column 1 onward, so its ID
                // is also the first field handed to the reader.
                if (resultArrayList.contains(new StandardDeliveryLine(rs.getLong(2)))) {
                    StandardDeliveryLine sdl = resultArrayList.get(resultArrayList.indexOf(new StandardDeliveryLine(rs.getLong(2))));
                    StandardDeliveryAmntDetails standardDeliveryAmntDetails = new StandardDeliveryAmntDetails(rs.getLong(1));
                    pdStandardDeliveryAmntDetails.readDataIntoObject(rs, standardDeliveryAmntDetails, 1);
                    if (sdl.getAllAmountsDetails() == null) {
                        sdl.setAllAmountsDetails(new ArrayList());
                    }
                    sdl.getAllAmountsDetails().add(standardDeliveryAmntDetails);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    private void fillPhaseInOutInfo(StandardDeliveryLine sdl) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlPhaseInOut = "SELECT (SELECT P.CODE\n"
                    + "          FROM PRODUCT P\n"
                    + "         WHERE P.PRODUCT_ID = PC.DESTINATIONPRODUCT_ID),\n"
                    + "       PC.STARTDATE,\n"
                    + "       (SELECT P.CODE\n"
                    + "          FROM PRODUCT P\n"
                    + "         WHERE P.PRODUCT_ID = PC.SOURCEPRODUCT_ID)\n"
                    + "  FROM PRODUCTCONVERSION PC, PRODUCTCONVERSIONCPL PCCPL\n"
                    + " WHERE PC.PRODUCTCONVERSION_ID = PCCPL.PRODUCTCONVERSION_ID\n"
                    + "   AND PC.STATUS = ?\n"
                    + "   AND PCCPL.PRODUCTLISTPERDISTRIBPOINT_ID = ?";
            stmt = con.prepareStatement(sqlPhaseInOut);
            // Only product conversions with status 1 are considered; if several match, only the
            // first row returned is used.
            stmt.setInt(1, 1);
            stmt.setLong(2, sdl.getProductListPerDistrPoint().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                sdl.setPhaseInProductCode(rs.getString(1));
                sdl.setProdConversionStartDate(rs.getDate(2));
                sdl.setPhaseOutProductCode(rs.getString(3));

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * The delivery scheme and season filters are added only when their ID is not -1, so bind
     * positions shift: with both given, scheme is parameter 3 and season parameter 4.
     */
    @Override
    public ArrayList getAllOverlapSDL(long plpdID, long sdID, long dsID, long sID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            try {
                String sqlStatement
                        = "select SDL.STANDARDDELIVERYLINE_ID \n"
                        + "        from STANDARDDELIVERYLINE SDL \n"
                        + "        where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ? and \n"
                        + "             SDL.STANDARDDELIVERY_ID = ? \n";

                if (dsID != -1) {
                    sqlStatement += "  and SDL.DELIVERYSCHEME_ID = ? ";
                }
                if (sID != -1) {
                    sqlStatement += " and SDL.SEASON_ID = ?";
                }

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, plpdID);
                stmt.setLong(2, sdID);
                int idx = 3;
                if (dsID != -1) {
                    stmt.setLong(idx++, dsID);
                }
                if (sID != -1) {
                    stmt.setLong(idx++, sID);
                }
                rs = stmt.executeQuery();
                ArrayList result = new ArrayList();
                while (rs.next()) {
                    // Each overlapping line gets its temporary delivery and rent stops loaded by
                    // its own ID, so one extra query pair runs per line.
                    StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(1));
                    // Temp deliveries
                    sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class));
                    // Temp rents
                    sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class));
                    result.add(sdl);
                }
                return result;

            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            // Reached only after the handler returns from an exception; callers then receive null
            // rather than an empty list.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    /**
     * Gets matching standardDeliveryLines based on plpcID, delSchemeID,
     * distrPointID and date
     */
    @Override
    public ArrayList getMatchingSDL(long plpcID, long delSchemeID, long distrPointID, java.sql.Date date) throws ServerArchipelException {
        return getMatchingSDL(plpcID, delSchemeID, distrPointID, date, false);

    }

    /**
     * Gets matching standardDeliveryLines based on plpcID, delSchemeID,
     * distrPointID and date
     */
    @Override
    public ArrayList getMatchingSDL(long plpcID, long delSchemeID, long distrPointID, java.sql.Date date, boolean isDifferentDelScheme) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select SDL.STANDARDDELIVERYLINE_ID, SDL.PRODUCTLISTPERDISTRIBPOINT_ID, PLPDP.DISTRIBUTIONPOINT_ID, DIP.COSTCENTER_ID, "
                    + "PLPDP.PRODUCT_ID, PLPDP.SIZEDEFINITION_ID, PLPDP.FINISHINGMETHOD_ID, SDL.FIXEDRENTQUANTITY, "
                    + "SDL.DELIVERYSCHEME_ID, DS.FREQUENCY, DS.OFFSETWEEK, DS.CODE, SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.SEASON_ID, SDL.QTYFREEOFCHARGE, SDL.FREEQTYFREQUENCY,  (select plpc.invoicefreqrelatedrentprice\n"
                    + " from productlistpercustomer plpc\n "
                    + "                            where sdl.productlistpercustomer_id = plpc.productlistpercustomer_id), 0 \n"
                    + "from STANDARDDELIVERYLINE SDL, DELIVERYSCHEME DS , PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP "
                    + "where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID "
                    + "and PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID "
                    + "and SDL.PRODUCTLISTPERCUSTOMER_ID = ? and SDL.DATEACTIVE <= ? and SDL.DATEINACTIVE >= ? "
                    + "and DIP.DISTRIBUTIONPOINT_ID = ? and ";

            // With isDifferentDelScheme set, lines of every other delivery scheme are matched
            // instead of the given one; parameter 5 is the scheme ID in both cases.
            if (!isDifferentDelScheme) {
                sqlStatement += "DS.DELIVERYSCHEME_ID = ? ";
            } else {
                sqlStatement += "DS.DELIVERYSCHEME_ID != ? ";
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpcID);
            stmt.setDate(2, date);
            stmt.setDate(3, date);
            stmt.setLong(4, distrPointID);
            stmt.setLong(5, delSchemeID);
            rs = stmt.executeQuery();
            return getStandardDeliveryLinesFromRS(rs, null);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    /**
     * Passes -1 and nulls for the optional arguments, so no extra per date or season data is read.
     */
    protected ArrayList getStandardDeliveryLinesFromRS(ResultSet rs, PreparedStatement stmtLoadAllSeasonWeeks) throws SQLException, ServerArchipelException {
        return getStandardDeliveryLinesFromRS(rs, stmtLoadAllSeasonWeeks, null, null, null, -1);
    }
}
