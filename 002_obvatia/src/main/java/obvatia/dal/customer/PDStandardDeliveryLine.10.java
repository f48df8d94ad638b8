package obvatia.dal.customer;
import obvatia.bl.customer.CPLTransition;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.session.AppServer;
import obvatia.dal.AmountPerDayPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine> implements IPDStandardDeliveryLine {

    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDStandardDeliveryAmntDetails pdStandardDeliveryAmntDetails;
    private final NumberFormat nf0;
    private final SimpleDateFormat dateFormatLog = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Renews standard delivery lines marked for renewal whose inactive date lies between fromDate
     * and toDate and which match the customer, product and cluster ranges and the current business
     * unit. Each match gets a copy with dates moved one year ahead, unless a renewal already
     * exists.
     */
    @Override
    public long processRenewal(long custMin, long custMax, java.sql.Date fromDate, java.sql.Date toDate, String prodMin, String prodMax,
            String clusterMin, String clusterMax, long freqID, boolean testRun, FileWriter fw, String statusOK, String statusAlreadyExists, ProxyCallbackProgressListener proxy) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        long record = 0;	//records renewed with sucess
        PreparedStatement stmtSDL = null;
        ResultSet rsSDL = null;
        int year;
        Date newStartDate;
        Date newEndDate;
        Date customerDateInactive;
        AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
                "insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,DAY_ID,AMOUNT,PREVIOUSAMOUNT,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(6) + ")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP " +
                "from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID " +
                " order by DAY.DAYNUMBER ", getSession());
        try {
            String sqlStatementCount = "select count(standarddeliveryline_id) ";
            String sqlStatement = " select sdl.renewalstartdate, sdl.standarddeliveryline_id, sdl.dateactive, c.customernumber, dp.distributionpointnumber, " +
                    " p.code,  sd.code, fm.code,  sdl.standarddelivery_id, sdl.productlistperdistribpoint_id, sdl.location, \n " +
                    "sdl.remarkforpackinginstructions, sdl.season_id, sdl.fixedrentquantity,    \n" +
                    " sdl.deliveryscheme_id, \n sdl.productlistpercustomer_id,  \n" +
                    " sdl.qtyfreeofcharge, sdl.freeqtyfrequency, sdl.averagebasedstandard ,\n " +
                    "sdl.renewalenddate, sdl.renewal, sdl.systemuser_id, min(cpc.cluster_id),  c.dateinactive";
            String sqlFrom = " from customer c  left outer join(customerspercluster cpc\n" +
                    "                  left outer join customercluster cc on cc.cluster_id = cpc.cluster_id) on cpc.customer_id = c.customer_id ,\n" +
                    "  standarddeliveryline sdl, productlistperdistribpoint plpd , department d, \n" +
                    "  distributionpoint dp , product p, productgroup pg , sizedefinition sd, finishingmethod fm,   productlistpercustomer plpc  \n" +
                    " where \n" +
                    "  sdl.renewal = ? and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id and \n" +
                    "  plpd.distributionpoint_id = dp.distributionpoint_id and \n" +
                    "  dp.department_id = d.department_id and d.customer_id = c.customer_id and \n" +
                    "  p.productgroup_id = pg.productgroup_id and \n" +
                    " ( c.defaultbusinessunit_id = ? or\n" +
                    "   exists (select ca.processbusinessunit_id from customeractivities ca where \n" +
                    "     ca.customer_id = c.customer_id and ca.processbusinessunit_id = ? and pg.activity_id = ca.activity_id)) \n" +
                    "   and sdl.dateinactive >= ? and sdl.dateinactive <= ? " +
                    "   and sdl.renewalstartdate < c.dateinactive " +
                    "   and c.customernumber >= ? and c.customernumber <= ? and \n" +
                    "   p.code >= ? and p.code <= ? and \n" +
                    "   sd.sizedefinition_id = plpd.sizedefinition_id and \n" +
                    "   plpd.finishingmethod_id = fm.finishingmethod_id and " +
                    "   sdl.productlistpercustomer_id  = plpc.productlistpercustomer_id and \n" +
                    "   plpc.product_id = p.product_id and plpc.customer_id = c.customer_id and " +
                    "  ((cpc.cluster_id is not null and cc.code >= ? and cc.code <= ? " + (freqID != -1 ? " and cc.invoicefrequency_id = ? and c.invoicefrequency_id = ? ) " : " )");
            // With the full cluster range " " to "ZZZZZZ", customers that belong to no cluster are
            // also included; any narrower range drops them, since the cluster-code test needs a
            // cluster row.
            if (clusterMin.equals(" ") && clusterMax.equals("ZZZZZZ")) {
                sqlFrom += "  or (nvl(cpc.cluster_id, 0) = 0)) ";
            } else {
                sqlFrom += " ) ";
            }
            String sqlGroupBy = " group by sdl.renewalstartdate, sdl.standarddeliveryline_id, sdl.dateactive,\n" +
                    "       c.customernumber, dp.distributionpointnumber,\n" +
                    "       p.code, sd.code, fm.code,\n" +
                    "       sdl.standarddelivery_id, sdl.productlistperdistribpoint_id, sdl.location,\n" +
                    "       sdl.remarkforpackinginstructions, sdl.season_id, sdl.fixedrentquantity, sdl.deliveryscheme_id,\n" +
                    "       sdl.productlistpercustomer_id, sdl.qtyfreeofcharge, sdl.freeqtyfrequency,\n" +
                    "       sdl.averagebasedstandard, sdl.renewalenddate, sdl.renewal,\n" +
                    "       sdl.systemuser_id, c.dateinactive ";

            // To preload and find out the total number of records
            stmt = con.prepareStatement(sqlStatementCount + sqlFrom);
            stmt.setString(1, "Y");
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(4, fromDate);
            stmt.setDate(5, toDate);
            stmt.setLong(6, custMin);
            stmt.setLong(7, custMax);
            stmt.setString(8, prodMin);
            stmt.setString(9, prodMax);
            stmt.setString(10, clusterMin);
            stmt.setString(11, clusterMax);
            // Parameters 12 and 13 exist only when a frequency filter was added to the SQL; -1
            // means no frequency filter.
            if (freqID != -1) {
                stmt.setLong(12, freqID);
                stmt.setLong(13, freqID);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                // A zero count still sets one bar unit and completes it, so the progress display
                // ends instead of waiting on a zero-sized bar.
                if (rs.getInt(1) == 0) {
                    proxy.setNoOfUnitsBar(1);
                    proxy.incrementBar();
                    proxy.setMessage(getResourceBundle().getString("lblNoProductLine"));
                } else {
                    proxy.setNoOfUnitsBar(rs.getInt(1));
                }
            }

            DbUtils.close(stmt);

            // The main query groups by all line columns so that min(cpc.cluster_id) yields one row
            // per line even when the customer belongs to several clusters.
            stmt = con.prepareStatement(sqlStatement + sqlFrom + sqlGroupBy);
            stmt.setString(1, "Y");
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(4, fromDate);
            stmt.setDate(5, toDate);
            stmt.setLong(6, custMin);
            stmt.setLong(7, custMax);
            stmt.setString(8, prodMin);
            stmt.setString(9, prodMax);
            stmt.setString(10, clusterMin);
            stmt.setString(11, clusterMax);
            if (freqID != -1) {
                stmt.setLong(12, freqID);
                stmt.setLong(13, freqID);
            }
            String statusStr = "";
            record = 0;
            int idx = 1;
            rs = stmt.executeQuery();
            // A line counts as already renewed when another line points back to it through
            // renewalstddeliveryline_id; this guards against creating a second renewal on reruns.
            stmtSDL = con.prepareStatement(" select standarddeliveryline_id from standarddeliveryline " +
                    "where  renewalstddeliveryline_id = ? ");
            while (rs.next()) {
                idx = 1;
                //add 52 or 53 weeks to the date active
                year = ABSUtil.getYearNumber(rs.getDate(1));
                // The renewal period is one ISO-style year of weeks taken from the year of the
                // current renewal start: 53 weeks (371 days) in a 53-week year, otherwise 52 weeks
                // (364 days), so the weekday is kept.
                if (ABSUtil.getWeeksInYear(year) == 53) {
                    newStartDate = ABSUtil.getDatePlusDays(rs.getDate(1), 53 * 7);
                } else {
                    newStartDate = ABSUtil.getDatePlusDays(rs.getDate(1), 52 * 7);
                }
                // The new renewal end is shifted the same way, but the week count comes from the
                // year of the old renewal end, which can differ from the start's year.
                year = ABSUtil.getYearNumber(rs.getDate(20));
                if (ABSUtil.getWeeksInYear(year) == 53) {
                    newEndDate = ABSUtil.getDatePlusDays(rs.getDate(20), 53 * 7);
                } else {
                    newEndDate = ABSUtil.getDatePlusDays(rs.getDate(20), 52 * 7);
                }
                Date renewalenddate = rs.getDate(20);
                customerDateInactive = rs.getDate(24);
                // check if lines already exist
                long id = rs.getLong(2);
                stmtSDL.setLong(1, id);
                statusStr = statusOK;
                // The previous iteration's result set is closed before the statement is run again
                // for the next line.
                if (rsSDL != null) {
                    rsSDL.close();
                }
                rsSDL = stmtSDL.executeQuery();
                if (rsSDL.next()) {
                    statusStr = statusAlreadyExists;
                }
                // In a test run nothing is created; the line is only reported with its status.
                if (statusStr.equals(statusOK) && !testRun) {
                    StandardDeliveryLine sdl = new StandardDeliveryLine();
                    sdl.setStandardDelivery(new StandardDelivery(rs.getLong(9)));
                    sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(10)));
                    sdl.setLocation(rs.getString(11));
                    sdl.setRemarkForPackingInstructions(rs.getString(12));

                    long seasonID = rs.getLong(13);
                    if (rs.wasNull()) {
                        sdl.setSeason(null);
                    } else {
                        sdl.setSeason(new Season(seasonID));
                    }
                    sdl.setFixedRentQuantity(rs.getInt(14));
                    long dsID = rs.getLong(15);
                    if (rs.wasNull()) {
                        sdl.setDeliveryScheme(null);
                    } else {
                        sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));
                    }
                    long plpcID = rs.getLong(16);
                    sdl.setProductListPerCustomerID(rs.wasNull() ? -1 : plpcID);
                    sdl.setQtyFreeOfCharge(rs.getInt(17));
                    sdl.setFreeQtyFrequency(rs.getInt(18));
                    // The averagebasedstandard column is read as non-null; a null value would fail
                    // here with a NullPointerException.
                    sdl.setAverageBasedStandard(rs.getString(19).equals("Y"));
                    // Find all the Amounts per day
                    sdl.setAllAmounts(pdDeliverAmount.loadAll(con, id));
                    sdl.setAllAmountsDetails(pdStandardDeliveryAmntDetails.loadAllStandardDeliveryAmntDetails(id));
                    //Load The Rest of the product list per distrib point info
                    genericLoad(sdl.getProductListPerDistrPoint());

                    // customerID stays -1 when the line has no delivery scheme, and that value is
                    // then passed to loadRelatedLines for seasonal lines.
                    long customerID = -1;
                    if (sdl.getDeliveryScheme() != null) {
                        //get the customer id of the standard delivery line
                        customerID = findCustomerID(sdl.getStandardDelivery().getID(), false);
                        //Load The deliveryscheme info
                        genericLoadInfo(sdl.getDeliveryScheme(), DeliveryScheme.class);
                        //load All the days relevant to delivery scheme
                        sdl.getDeliveryScheme().setAllDays(pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID()));
                    }
                    if (sdl.getSeason() != null) {
                        //Load the season
                        genericLoadInfo(sdl.getSeason());
                        //Load the seasontype
                        genericLoadInfo(sdl.getSeason().getSeasonType());
                        loadRelatedLines(sdl, customerID);
                    }
                    ArrayList tdsList = genericLoadAll(id, TemporaryDeliveryStop.class); //load all temporary delivery stops based on standarddelivery
                    if (tdsList != null && tdsList.size() > 0) {
                        Iterator it = tdsList.iterator();
                        // Copied temporary delivery stops are flagged 'I' so they are inserted as
                        // new rows for the renewed line instead of updating the old ones.
                        while (it.hasNext()) { //set the status of each object to I in order to create them on renewal
                            TemporaryDeliveryStop ts = (TemporaryDeliveryStop) it.next();
                            ts.setDbFlag('I');
                        }
                        sdl.setTemporaryDeliveryStops(tdsList);
                    }
                    //----------------------inactive date of standard delivery line 
                    sdl.setDateActive(rs.getDate(1));
                    // The inactive date is the earlier of the old renewal end and the customer's
                    // inactive date, so a renewed line never outlives the customer.
                    if (ABSUtil.compareSQLDates(renewalenddate, customerDateInactive) > 0) {
                        sdl.setDateInactive(customerDateInactive);
                    } else {
                        sdl.setDateInactive(renewalenddate);
                    }
                    //----------------------renewal dates
                    sdl.setRenewalStartDate(newStartDate);
                    sdl.setRenewalEndDate(newEndDate);
                    // Linking back to the source line is what the already-exists check above
                    // relies on in later runs.
                    sdl.setRenewalStandardDeliveryLineID(id);
                    sdl.setRenewal(rs.getString(21).equals("Y"));

                    //-------------------timestamp and system user
                    sdl.setTimestamp(new Timestamp(System.currentTimeMillis()));
                    sdl.setSystemUserID(rs.getLong(22));

                    long newID = -1l;
                    // A failing create does not stop the run: the exception message becomes the
                    // status shown and written for this line, and the record count is not raised.
                    try {
                        newID = create(sdl);
                        record++; //one more record renewed
                    } catch (Exception e) {
                        statusStr = e.getMessage(); //the error message
                    }

                    // The transition record is written even when create failed, in which case the
                    // new line ID is still -1.
                    if (AppServer.getInstance().hasModule("ROUTEOPTTCS")) {
                        CPLTransition cplt = new CPLTransition();
                        cplt.setOldStandardDeliveryLine(new StandardDeliveryLine(id));
                        cplt.setNewStandardDeliveryLine(new StandardDeliveryLine(newID));
                        cplt.setSystemUserID(this.getSysUserID());
                        cplt.setTimestamp(new Timestamp((System.currentTimeMillis())));
                        this.genericCreate(cplt);
                    }
                }
                // Progress and log lines are written for every row, including test runs and lines
                // that already exist.
                proxy.incrementBar();	//update the status bar
                // Fixed-width columns: customer 15, distribution point 7, product, size and
                // finishing 15 each, old active date and new start date 12 each, then the status.
                proxy.setMessage(ABSUtil.rightPad(nf0.format(rs.getLong(4)), 15, ' ') + //customer number
                        ABSUtil.rightPad(nf0.format(rs.getLong(5)), 7, ' ') + //dist point
                        ABSUtil.rightPad(rs.getString(6), 15, ' ') + //product code
                        ABSUtil.rightPad(rs.getString(7), 15, ' ') + //size code
                        ABSUtil.rightPad(rs.getString(8), 15, ' ') + //finishing
                        ABSUtil.rightPad(dateFormatLog.format(rs.getDate(3)), 12, ' ') +
                        ABSUtil.rightPad(dateFormatLog.format(newStartDate), 12, ' ') + statusStr);
                // Same layout as the progress message, ending in CRLF for the log file.
                fw.write(ABSUtil.rightPad(nf0.format(rs.getLong(4)), 15, ' ') + //customer number
                        ABSUtil.rightPad(nf0.format(rs.getLong(5)), 7, ' ') + //dist point
                        ABSUtil.rightPad(rs.getString(6), 15, ' ') + //product code
                        ABSUtil.rightPad(rs.getString(7), 15, ' ') + //size code
                        ABSUtil.rightPad(rs.getString(8), 15, ' ') + //finishing
                        ABSUtil.rightPad(dateFormatLog.format(rs.getDate(3)), 12, ' ') +
                        ABSUtil.rightPad(dateFormatLog.format(newStartDate), 12, ' ') + statusStr + "\r\n");
            } // loop through result set

        } catch (SQLException | IOException e) {
            // On a database or file error the count of lines renewed so far is returned; creations
            // already done are not undone here.
            ExceptionHandlerServer.handle(e);
            return record;
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (rsSDL != null) {
                    rsSDL.close();
                }
                if (stmtSDL != null) {
                    stmtSDL.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Returns the number of lines actually created, which is zero for a test run.
        return record;
    }

    /*
     * Loads the active standard delivery lines of a customer's department and
     * distribution point for the given product code and size code.
     */
    @Override
    public ArrayList getStandardDeliveriesLines(long customerID, long deptID, String prodCode, String sizeCode, long distribPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;

        AmountPerDayPDHelper pdDeliverAmount = new AmountPerDayPDHelper(
                "insert into STANDARDDELIVERYAMOUNT( STANDARDDELIVERYLINE_ID,DAY_ID,AMOUNT,PREVIOUSAMOUNT,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(6) + ")",
                "delete from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ? ",
                "select STANDARDDELIVERYAMOUNT.DAY_ID, DAY.DAYNUMBER, STANDARDDELIVERYAMOUNT.AMOUNT, STANDARDDELIVERYAMOUNT.PREVIOUSAMOUNT, STANDARDDELIVERYAMOUNT.SYSTEMUSER_ID, STANDARDDELIVERYAMOUNT.TIMESTAMP " +
                "from STANDARDDELIVERYAMOUNT, DAY where STANDARDDELIVERYAMOUNT.STANDARDDELIVERYLINE_ID = ? and STANDARDDELIVERYAMOUNT.DAY_ID = DAY.DAY_ID " +
                " order by DAY.DAYNUMBER ", getSession());
        try {
            // Prepare the statements for the basic select Query
            sqlStatement = " select SDL.STANDARDDELIVERYLINE_ID, SDL.STANDARDDELIVERY_ID, \n"
                    + "       SDL.DELIVERYSCHEME_ID, SDL.SEASON_ID, SDL.DATEACTIVE, SDL.DATEINACTIVE, SDL.PRODUCTLISTPERDISTRIBPOINT_ID    \n"
                    + " from  STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD,      \n"
                    + "       DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERDISTRIBPOINT PLPD,       \n"
                    + "       PRODUCT P, SIZEDEFINITION SZ    \n"
                    + " where \n"
                    + "       SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND  \n"
                    + "       DIP.ACTIVE = 'Y' AND  \n"
                    + "       DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND  \n"
                    + "       DEP.ACTIVE = 'Y' AND        \n"
                    + "       DEP.CUSTOMER_ID = ? AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND \n"
                    + "       SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID AND \n"
                    + "       PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND  \n"
                    + "       P.CODE = ? AND SZ.CODE = ? AND       \n"
                    + "       DIP.DISTRIBUTIONPOINT_ID = ? AND DIP.DEPARTMENT_ID = ?  AND\n"
                    + "       PLPD.PRODUCT_ID = P.PRODUCT_ID AND\n"
                    + "       PLPD.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setString(2, prodCode);
            stmt.setString(3, sizeCode);
            stmt.setLong(4, distribPointID);

            stmt.setLong(5, deptID);
            rs = stmt.executeQuery();
            // The fetch size is only a starting capacity for the list; it does not limit how many
            // lines are returned.
            resultArrayList = new ArrayList(rs.getFetchSize());

            int idx = 1;
            StandardDeliveryLine sdl = null;

            // Each row is filled in SELECT column order through idx, so changing the column list
            // means changing this sequence too.
            while (rs.next()) {
                idx = 1;
                sdl = new StandardDeliveryLine(rs.getLong(idx++));
                // ID of standarddelivery
                sdl.setStandardDelivery(new StandardDelivery(rs.getLong(idx++)));
                long dsID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    sdl.setDeliveryScheme(null);
                } else {
                    sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dsID));
                }
                long seasonID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    sdl.setSeason(null);
                } else {
                    sdl.setSeason(new Season(seasonID));
                }
                sdl.setDateActive(rs.getDate(idx++));
                sdl.setDateInactive(rs.getDate(idx++));
                sdl.setProductListPerDistrPoint(new ProductListPerDistributionPoint(rs.getLong(idx++)));

                // Find all the Amounts per day
                sdl.setAllAmounts(pdDeliverAmount.loadAll(con, sdl.getID()));

                // Scheme and season details are loaded only when their IDs were not null.
                if (sdl.getDeliveryScheme() != null) {
                    //Load The deliveryscheme info
                    genericLoadInfo(sdl.getDeliveryScheme(), DeliveryScheme.class);
                    //load All the days relevant to delivery scheme
                    sdl.getDeliveryScheme().setAllDays(pdCustomerDeliveryScheme.loadAllDeliveryDays(customerID, sdl.getDeliveryScheme().getID()));
                }
                if (sdl.getSeason() != null) {
                    //Load the season
                    genericLoadInfo(sdl.getSeason());
                    //Load the seasontype
                    genericLoadInfo(sdl.getSeason().getSeasonType());
                    // load clusters and pls related to season.
                    loadRelatedLines(sdl, customerID);
                }
                sdl.setTemporaryDeliveryStops(genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class)); //load all temporary delivery stops based on standarddelivery
                sdl.setTemporaryRentStops(genericLoadAll(sdl.getID(), TemporaryRentStop.class)); //load all temporary rent stops based on standarddelivery
                resultArrayList.add(sdl);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return resultArrayList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return resultArrayList;
    }
}
