package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

    /**
     * Returns the route controls a driver can depart with in the current plant. A row qualifies
     * when settlement status is 1 and either a non-spare route has invoice generation status 3, or
     * a spare route has at least one invoice line on a stop whose status is neither 1 nor 2.
     */
    @Override
    public ArrayList getCollectionForDriverDeparture(long employeeNumber, boolean onlyExported) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            // The DISTINCT is needed because the spare-route EXISTS branch and the outer joins
            // could otherwise repeat a route control. The outer joins keep rows that have no
            // matching truck or depot.
            String sqlStatement = "select distinct RC.ROUTECONTROL_ID, RC.DRIVINGDATE, RC.ROUTE_ID, RT.ROUTENUMBER, RT.DEPOT_ID, " +
                    "DEP.CODE, RT.DESCRIPTION, RT.DRIVINGDAY_ID, DAY.DAYNUMBER, " +
                    getCFsDescriptionSubSelect("RT.DRIVINGDAY_ID", "DAY") +
                    ", TR.TRUCK_ID, TR.CODE, TR.DESCRIPTION, RC.POCKETPCSTATUS   " +
                    "from ROUTECONTROL RC " +
                    "        left outer join TRUCK TR on RC.TRUCKCODE = TR.CODE and rc.plant_id =  TR.PLANT_ID " +
                    ", ROUTE RT " +
                    "        left outer join DEPOT DEP on RT.DEPOT_ID = DEP.DEPOT_ID , " +
                    "DAY where RC.DRIVERNUMBER = ? " +
                    "and RC.PLANT_ID = ? " +
                    "and RC.SETTLEMENTSTATUS = " + 1 +
                    " and  " +
                    "((RC.INVOICESGENERATED = " + 3 +
                    " and RT.SPAREROUTE = 'N' ) " +
                    "OR " +
                    "(  RT.SPAREROUTE = 'Y'  and \n" +
                    "    exists (select il.invoiceline_id from stop s , invoiceheader h , invoiceline il where\n" +
                    "                   s.routecontrol_id  = rc.routecontrol_id and \n" +
                    "                   s.routecontrol_id = h.routecontrol_id and\n" +
                    "                   s.stopnumber = h.stopnumber and \n" +
                    "                   h.INVOICEHEADER_ID =il.invoiceheader_id and\n" +
                    "                   s.status != " + 1 +
                    "                   and s.status != " + " " + 2 +
                    " ) \n" +
                    "           )  ) " +
                    "   and  " +
                    "RC.ROUTE_ID = RT.ROUTE_ID and  RT.DRIVINGDAY_ID = DAY.DAY_ID ";
            // With onlyExported, only pocket PC status 0 is kept. Otherwise statuses 0 and 1 are
            // kept, so status 2 and higher is always excluded.
            if (onlyExported) {
                sqlStatement = sqlStatement + " and RC.POCKETPCSTATUS = " + 0;
            } else {
                sqlStatement = sqlStatement + " and RC.POCKETPCSTATUS < " + 2;
            }
            stmt = con.prepareStatement(sqlStatement);
            // The description sub-select is placed before the WHERE clause, so its language
            // placeholder is the first one bound. The driver and plant placeholders follow in that
            // order. Reordering the SQL means rebinding these indexes.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, employeeNumber);
            stmt.setLong(3, getSession().getCurrentBusinessUnit().getPlant().getID());

            rs = stmt.executeQuery();

            // The fetch size only sets the initial capacity of the list. The list still grows to
            // hold every row.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                RouteControl rc = new RouteControl(rs.getLong(1));
                rc.setDrivingDate(rs.getDate(2));
                rc.setRoute(new Route(rs.getLong(3)));
                rc.getRoute().setRouteNumber(rs.getInt(4));
                // A null depot id from the outer join leaves the route without a depot, so the
                // depot code is read only when a depot exists.
                long id = rs.getLong(5);
                if (rs.wasNull()) {
                    rc.getRoute().setDepot(null);
                } else {
                    rc.getRoute().setDepot(new Depot(id));
                    rc.getRoute().getDepot().setCode(rs.getString(6));
                }
                rc.getRoute().setDescription(rs.getString(7));
                rc.getRoute().setDrivingDay(new Day(rs.getLong(8)));
                rc.getRoute().getDrivingDay().setDayNumber(rs.getByte(9));
                // The day description is tagged with the session language because the sub-select
                // was bound to that same language.
                rc.getRoute().getDrivingDay().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(10)));

                id = rs.getLong(11);
                if (rs.wasNull()) {
                    rc.getRoute().setTruck(null);
                } else {
                    rc.setTruck(new Truck(id));
                    rc.getTruck().setCode(rs.getString(12));
                    rc.getTruck().setDescription(rs.getString(13));
                }

                rc.setPocketPCStatus(rs.getInt(14));

                al.add(rc);
            }
        } catch (Exception e) {
            // When an exception is handled here, the method may return null, or a partly filled
            // list if it failed during the loop.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * Fills a route control from a single row read by position. Every idx++ must follow the exact
     * column order of LOAD, or of TABLE_FIELDS in the bag-tag variant. Adding or moving a column
     * shifts every read after it.
     */
    @Override
    public void loadInfo(PreparedStatement stmtPD, RouteControl routecontrol) throws Exception {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        boolean hasBagTag = hasBagTag();
        try {
            // The bag-tag query appends its computed columns after TABLE_FIELDS, so they are read
            // last, and only when hasBagTag is true.
            if (hasBagTag) {
                // The unloading status, and likewise the sorting status, resolves as follows. It
                // is 1 when no stop differs from 1, 3 when no stop differs from 3, and 2
                // otherwise. A route control with no stops therefore yields 1, because the first
                // count is already zero.
                final String LOAD_BAGTAG = "select " + TABLE_FIELDS +
                        ",(select case\n" +
                        "         when (select count(*)\n" +
                        "                  from stop s\n" +
                        "                 where s.unloadingstatus <> 1\n" +
                        "                   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) = 0 then\n" +
                        "          1\n" +
                        "          when (select count(*)\n" +
                        "                  from stop s\n" +
                        "                 where s.unloadingstatus <> 3\n" +
                        "                   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) = 0 then\n" +
                        "          3\n" +
                        "          else\n" +
                        "          2\n" +
                        "       end from dual) " +
                        " ,(select case\n" +
                        "         when (select count(*)\n" +
                        "                  from stop s\n" +
                        "                 where s.sortingstatus <> 1\n" +
                        "                   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) = 0 then\n" +
                        "          1\n" +
                        "          when (select count(*)\n" +
                        "                  from stop s\n" +
                        "                 where s.sortingstatus <> 3\n" +
                        "                   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) = 0 then\n" +
                        "          3\n" +
                        "          else\n" +
                        "          2\n" +
                        "       end from dual) " +
                        " ,(select count(bt.bagtag_id)\n" +
                        "  from bagtag bt, packingnote pn\n" +
                        " where bt.packingnote_id = pn.packingnote_id\n" +
                        "   and pn.routecontrol_id = ROUTECONTROL.routecontrol_id and bt.extrabag = 'N') " +
                        " ,(select count(bt.bagtag_id)\n" +
                        "  from bagtag bt, packingnote pn\n" +
                        " where bt.packingnote_id = pn.packingnote_id\n" +
                        "   and pn.routecontrol_id = ROUTECONTROL.routecontrol_id\n" +
                        "   and pn.status_id = (select status_id\n" +
                        "                         from status\n" +
                        "                        where statustype = 'PN'\n" +
                        "                          and code = '30') and bt.extrabag = 'N') " +
                        " ,(select count(*)\n" +
                        "  from bagtag bt, stop s\n" +
                        " where bt.pickupstop_id = s.stop_id\n" +
                        "   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) " +
                        " ,(select count(*)\n" +
                        "  from bagtag bt, stop s\n" +
                        " where bt.pickupstop_id = s.stop_id\n" +
                        "   and s.routecontrol_id = ROUTECONTROL.routecontrol_id\n" +
                        "   and bt.status = 1) " +
                        " ,(select count(*)\n" +
                        "  from bagtag bt, stop s\n" +
                        " where bt.stop_id = s.stop_id\n" +
                        "   and s.routecontrol_id = ROUTECONTROL.routecontrol_id) " +
                        " ,(select count(*)\n" +
                        "  from bagtag bt, stop s\n" +
                        " where bt.stop_id = s.stop_id\n" +
                        "   and s.routecontrol_id = ROUTECONTROL.routecontrol_id\n" +
                        "   and bt.status = 1) from ROUTECONTROL where routecontrol_id = ? ";

                stmt = Transaction.getConnection().prepareStatement(LOAD_BAGTAG);
            } else {
                stmt = Transaction.getConnection().prepareStatement(LOAD);
            }
            stmt.setLong(1, routecontrol.getID());
            rs = stmt.executeQuery();

            // When the first query finds no row, the result set from reload is read instead. The
            // position-based reads below assume that result set is already on a row.
            if (!rs.next()) {
                rs.close();
                rs = reload(stmt, routecontrol);
            }

            int idx = 1;

            long routeID = rs.getLong(idx++);
            routecontrol.setRoute(new Route(routeID));

            routecontrol.setRouteListPrinted("Y".equals(rs.getString(idx++)));
            routecontrol.setSoilTicketPrinted("Y".equals(rs.getString(idx++)));
            routecontrol.setInvoicesGenStatus(rs.getInt(idx++));
            routecontrol.setSoilcountstatus(rs.getInt(idx++));
            routecontrol.setSettlementstatus(rs.getInt(idx++));
            routecontrol.setPackingstatus(rs.getInt(idx++));
            routecontrol.setOriginalDrivingDate(rs.getDate(idx++));
            routecontrol.setDrivingDate(rs.getDate(idx++));

            Employee driver = new Employee();
            driver.setEmployeeNumber(rs.getLong(idx++));
            routecontrol.setDriver(driver);

            // getLong returns 0 for SQL NULL, so wasNull is what tells a missing packing day apart
            // from id 0. The ARBalance and collect-workstation reads use the same check.
            long packingDayID = rs.getLong(idx++);
            if (rs.wasNull()) {
                routecontrol.setPackingDay(null);
            } else {
                routecontrol.setPackingDay(new Day(packingDayID));
            }

            routecontrol.setOverageAmount(rs.getDouble(idx++));
            routecontrol.setVoucherAmount(rs.getDouble(idx++));
            routecontrol.setTotalCashCollected(rs.getDouble(idx++));
            routecontrol.setTotalCodDelayed(rs.getDouble(idx++));
            routecontrol.setTotalCodPayThisAmnt(rs.getDouble(idx++));
            routecontrol.setTotalCodUndelivered(rs.getDouble(idx++));
            routecontrol.setTotalCodPlusAdj(rs.getDouble(idx++));
            routecontrol.setTotalCodMinusAdj(rs.getDouble(idx++));
            routecontrol.setTotalCodPreBilled(rs.getDouble(idx++));
            routecontrol.setTotalChargeCollections(rs.getDouble(idx++));
            routecontrol.setTotalChargePayThisAmnt(rs.getDouble(idx++));
            routecontrol.setTotalChargeUndelivered(rs.getDouble(idx++));
            routecontrol.setTotalChargePlusAdj(rs.getDouble(idx++));
            routecontrol.setTotalChargeMinusAdj(rs.getDouble(idx++));
            routecontrol.setTotalChargePreBilled(rs.getDouble(idx++));

            routecontrol.setReturnTime(rs.getTime(idx++));
            routecontrol.setReturnDate(rs.getDate(idx++));
            routecontrol.setStartTime(rs.getTime(idx++));
            routecontrol.setLoadingDock(rs.getString(idx++));
            routecontrol.setPackingDeadline(rs.getTime(idx++));

            // Only the truck code is known here. loadDetails resolves the truck id from plant and
            // code.
            Truck truck = new Truck();
            truck.setCode(rs.getString(idx++));
            routecontrol.setTruck(truck);

            routecontrol.setPlant(new Plant(rs.getLong(idx++)));
            routecontrol.setSystemUserID(rs.getLong(idx++));
            routecontrol.setTimestamp(rs.getTimestamp(idx++));

            long arBalanceID = rs.getLong(idx++);
            if (rs.wasNull()) {
                routecontrol.setARBalance(null);
            } else {
                routecontrol.setARBalance(new ARBalance(arBalanceID));
            }
            routecontrol.setPocketPCStatus(rs.getInt(idx++));
            routecontrol.setStartMileage(rs.getDouble(idx++));
            routecontrol.setEndMileage(rs.getDouble(idx++));
            routecontrol.setStraightEvenReturnStatus(rs.getInt(idx++));
            routecontrol.setRouteSettlementPrinted(rs.getString(idx++).equals("Y"));
            routecontrol.setActiveStockCompleted(rs.getString(idx++).equals("Y"));
            routecontrol.setBulkPutUpRouteCompleted(rs.getString(idx++).equals("Y"));
            routecontrol.setSafetyRemarks(rs.getString(idx++));
            routecontrol.setOptimizingStatus(rs.getInt(idx++));

            // wasNull is checked so that a missing export date is stored as null.
            Date exportDate = rs.getDate(idx++);
            routecontrol.setExportDate(rs.wasNull() ? null : exportDate);

            routecontrol.setTruckReloadCalculated("Y".equals(rs.getString(idx++)));
            routecontrol.setSortingStatus(rs.getInt(idx++));
            routecontrol.setDeliveryNotesPrinted("Y".equals(rs.getString(idx++)));
            routecontrol.setScrutinyStatus(rs.getInt(idx++));
            routecontrol.setPackingNoteGeneration(rs.getInt(idx++));
            routecontrol.setNoOfConnectedUsers(rs.getInt(idx++));
            long collectWorkstationID = rs.getLong(idx++);
            if (rs.wasNull()) {
                routecontrol.setCollectWorkstation(null);
            } else {
                routecontrol.setCollectWorkstation(new Workstation(collectWorkstationID));
            }
            routecontrol.setExpenseparking(rs.getDouble(idx++));
            routecontrol.setExpensetolls(rs.getDouble(idx++));
            routecontrol.setExpensefuel(rs.getDouble(idx++));
            routecontrol.setExpenserepair(rs.getDouble(idx++));
            routecontrol.setExpensefood(rs.getDouble(idx++));
            routecontrol.setExpenselodging(rs.getDouble(idx++));
            routecontrol.setRaandroidversion(rs.getInt(idx++));
            routecontrol.setEmailStatusCNTUsageRPT(rs.getInt(idx++));
            routecontrol.setLockWorkstationID(rs.getLong(idx++));
            routecontrol.setLockTimestamp(rs.getTimestamp(idx++));
            routecontrol.setDnNotAssigned(rs.getBoolean(idx++));
            routecontrol.setReliefDriver("Y".equalsIgnoreCase(rs.getString(idx++)));
            routecontrol.setReturnStatus(rs.getInt(idx++));
            if (hasBagTag) {
                routecontrol.setUnloadingStatus(rs.getInt(idx++));
                routecontrol.setSortingStatusBag(rs.getInt(idx++));
                routecontrol.setNoOfBagsGenerated(rs.getInt(idx++));
                routecontrol.setNoOfBagsProcessed(rs.getInt(idx++));
                // The not-processed count is derived rather than read. For example, 10 bags
                // generated and 7 processed gives 3 not processed. The to-sort and
                // to-be-returned-to-sort counts are derived the same way.
                routecontrol.setNoOfBagsNotProcessed(routecontrol.getNoOfBagsGenerated() - routecontrol.getNoOfBagsProcessed());
                routecontrol.setNoOfBagsReceived(rs.getInt(idx++));
                routecontrol.setNoOfBagsSorted(rs.getInt(idx++));
                routecontrol.setNoOfBagsToSort(routecontrol.getNoOfBagsReceived() - routecontrol.getNoOfBagsSorted());
                routecontrol.setNoOfBagsToBeReturned(rs.getInt(idx++));
                routecontrol.setNoOfBagsToBeReturnedSorted(rs.getInt(idx++));
                routecontrol.setNoOfBagsToBeReturnedToSort(routecontrol.getNoOfBagsToBeReturned() - routecontrol.getNoOfBagsToBeReturnedSorted());
            }
            // This runs in both variants, after all positional reads, as a separate lookup by id.
            routecontrol.setDnNotAssignedInteger(getDnNotAssignedForRouteControl(routecontrol.getID()));
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Resolves the route, driver, truck and packing day referenced by a route control that
     * loadInfo has already filled. The plant and the driver's employee number must be set
     * beforehand.
     */
    @Override
    public void loadDetails(RouteControl routecontrol) throws ServerArchipelException {
        genericLoad(routecontrol.getRoute());
        long idDriver = 0;
        try {
            try
            {
                // the driver is looked up by employee number within the plant
                idDriver =HelperService.getIDByCode("EMPLOYEE",
                        "EMPLOYEE_ID",
                        "EMPLOYEENUMBER",
                        Long.valueOf(routecontrol.getDriver().getEmployeeNumber()),
                        "PLANT_ID",
                        Long.valueOf(routecontrol.getPlant().getID()));
                routecontrol.getDriver().setID(idDriver);
                genericLoadInfo(routecontrol.getDriver());
                if (routecontrol.getDriver().getMobileDevice() != null){
                    genericLoadInfo(routecontrol.getDriver().getMobileDevice());
                }
            }
            catch(ExhaustedResultSetException erse)
            {
                // A driver that cannot be found is only logged, so the truck and packing day are
                // still loaded.
                ExceptionHandlerServer.handleWithLogOnly(erse, "");
            }


            // The variable is reset so that a route control with no truck code ends up with truck
            // id 0 instead of the driver id.
            idDriver = 0;
            try
            {
                //trucks are identified by PLANT_ID + CODE, if there is no truck assigned to the current routecontrol, TRUCK_ID is considered to be "0"
                if (routecontrol.getTruck() != null && routecontrol.getTruck().getCode()!=null)
                {
                    idDriver =HelperService.getIDByCode("TRUCK",
                            "TRUCK_ID",
                            "CODE",
                            routecontrol.getTruck().getCode(),
                            "PLANT_ID",
                            Long.valueOf(routecontrol.getPlant().getID()));
                    routecontrol.getTruck().setID(idDriver);
                }
                routecontrol.getTruck().setID(idDriver);
            }
            catch(ExhaustedResultSetException erse)
            {
                // A truck code with no matching truck in the plant is only logged, and loading
                // continues.
                ExceptionHandlerServer.handleWithLogOnly(erse, "");
            }



        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        // The packing day is optional. loadInfo leaves it null when the column was NULL.
        if (routecontrol.getPackingDay() != null) {
            genericLoadInfo(routecontrol.getPackingDay());
        }
        // Stop progress is computed only when BDE is enabled.
        if (hasBDE()) {
            loadStopsInfoForBDE(routecontrol);
        }
    }

    /**
     * Counts the stops with status 0, 3 or 4 that either have no route stop or have a route stop
     * type other than 1. It also counts how many of those have a soil count or inscan start date,
     * and derives a completion percentage from the two counts.
     */
    private void loadStopsInfoForBDE(RouteControl rc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = 0;

        try {
            String sqlStatement = "SELECT " +
                    " (select count(1) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id " +
                    "  where st.RouteControl_ID = ROUTECONTROL.routecontrol_id and st.status in (0, 3, 4) " +
                    "        and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ) NumberOfStops, " +
                    "(select count(1) from stop st left outer join routestop rs on st.routestop_id = rs.routestop_id " +
                    "where st.RouteControl_ID = ROUTECONTROL.routecontrol_id and st.status in (0, 3, 4) " +
                    "and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) " +
                    "and (st.SoilCountStartDate is not null or st.InscanStartDate is not null) ) StopsInProgress " +
                    " FROM ROUTECONTROL WHERE ROUTECONTROL.ROUTECONTROL_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, rc.getID());
            rs = stmt.executeQuery();
            // When the route control row is missing, the stop counts and percentage are left
            // unchanged.
            if (rs.next()) {
                int numberOfStops = rs.getInt(1);
                if (rs.wasNull()) {
                    numberOfStops = 0;
                }
                int stopsInProgress = rs.getInt(2);
                if (rs.wasNull()) {
                    stopsInProgress = 0;
                }
                rc.setNumberOfStops(numberOfStops);
                rc.setStopsInProgress(stopsInProgress);
                // This check avoids dividing by zero when there are no stops. A route with no
                // stops in progress also reports 0.
                if (numberOfStops == 0 || stopsInProgress == 0) {
                    rc.setPercentage(0);
                } else {
                    // Multiplying by 100 before the integer division keeps the precision. For
                    // example, 3 of 7 stops gives 300 / 7 = 42, truncated. The result stays
                    // between 0 and 100 only while the in-progress stops are a subset of the stops
                    // counted.
                    rc.setPercentage((100 * stopsInProgress / numberOfStops));
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Close failures are handled separately so that they cannot mask the outcome of the
            // query.
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }
}
