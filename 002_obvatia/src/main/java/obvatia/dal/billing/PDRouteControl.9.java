package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

    @Override
    public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
        ResultSet rs = null;
        ArrayList al = null;
        PreparedStatement stmtRCCollection = null;
        Connection con = Transaction.getConnection();
        StringBuffer sqlStatement = null;

        //put the conditions on the variables to be displayed to the sql statement
        String sqlWhere = null;

        boolean dnNotAssign = false;
        try {
            // These columns are taken out of the requested set before the SQL is built, so
            // prepareDynamicSql never selects them. The SelectionCriteria passed in is changed in
            // place, and the caller sees the changes.
            sc.getVisibleColumns().remove(Integer.valueOf(2));
            sc.getVisibleColumns().remove(Integer.valueOf(49));
            sc.getVisibleColumns().remove(Integer.valueOf(9));
            sc.getVisibleColumns().remove(Integer.valueOf(10));
            sc.getVisibleColumns().remove(Integer.valueOf(8));
            sc.getVisibleColumns().remove(Integer.valueOf(7));
            sc.getVisibleColumns().remove(Integer.valueOf(6));
            sc.getVisibleColumns().remove(Integer.valueOf(4));
            sc.getVisibleColumns().remove(Integer.valueOf(44));
            sc.getVisibleColumns().remove(Integer.valueOf(31));
            sc.getVisibleColumns().remove(Integer.valueOf(82));

            // A requested column 58 pulls in 56 and 57, because its value is computed from those
            // two when rows are read. Columns 61 and 64 below follow the same rule.
            if (sc.getVisibleColumns().contains(58)) {
                if (!sc.getVisibleColumns().contains(56)) {
                    sc.getVisibleColumns().add(Integer.valueOf(56));
                }
                if (!sc.getVisibleColumns().contains(57)) {
                    sc.getVisibleColumns().add(Integer.valueOf(57));
                }
            }

            if (sc.getVisibleColumns().contains(61)) {
                if (!sc.getVisibleColumns().contains(59)) {
                    sc.getVisibleColumns().add(Integer.valueOf(59));
                }
                if (!sc.getVisibleColumns().contains(60)) {
                    sc.getVisibleColumns().add(Integer.valueOf(60));
                }
            }

            if (sc.getVisibleColumns().contains(64)) {
                if (!sc.getVisibleColumns().contains(62)) {
                    sc.getVisibleColumns().add(Integer.valueOf(62));
                }
                if (!sc.getVisibleColumns().contains(63)) {
                    sc.getVisibleColumns().add(Integer.valueOf(63));
                }
            }

            // Columns 69 through 79 are always added, so they are selected on every call no matter
            // what the caller asked for.
            if (!sc.getVisibleColumns().contains(69)) {
                sc.getVisibleColumns().add(Integer.valueOf(69));
            }
            if (!sc.getVisibleColumns().contains(70)) {
                sc.getVisibleColumns().add(Integer.valueOf(70));
            }
            if (!sc.getVisibleColumns().contains(71)) {
                sc.getVisibleColumns().add(Integer.valueOf(71));
            }
            if (!sc.getVisibleColumns().contains(72)) {
                sc.getVisibleColumns().add(Integer.valueOf(72));
            }
            if (!sc.getVisibleColumns().contains(73)) {
                sc.getVisibleColumns().add(Integer.valueOf(73));
            }
            if (!sc.getVisibleColumns().contains(74)) {
                sc.getVisibleColumns().add(Integer.valueOf(74));
            }
            if (!sc.getVisibleColumns().contains(75)) {
                sc.getVisibleColumns().add(Integer.valueOf(75));
            }
            if (!sc.getVisibleColumns().contains(76)) {
                sc.getVisibleColumns().add(Integer.valueOf(76));
            }
            if (!sc.getVisibleColumns().contains(77)) {
                sc.getVisibleColumns().add(Integer.valueOf(77));
            }
            if (!sc.getVisibleColumns().contains(78)) {
                sc.getVisibleColumns().add(Integer.valueOf(78));
            }
            if (!sc.getVisibleColumns().contains(79)) {
                sc.getVisibleColumns().add(Integer.valueOf(79));
            }
            // Column 81 is not a database column. It only sets dnNotAssign and is removed before
            // the SQL is generated.
            if (sc.getVisibleColumns().contains(81)) {
                dnNotAssign = true;
                sc.getVisibleColumns().remove(Integer.valueOf(81));
            }
            //put the conditions on the variables to be displayed to the sql statement
            int index = 1;
            // The ROUTE, DEPOT, route manager (MNG) and route driver (REMP) joins hang off ROUTE,
            // which is joined to A only through this WHERE clause. Every later filter is therefore
            // appended with " AND ".
            sqlStatement = new StringBuffer(" FROM ROUTECONTROL A "
                    + " left outer join TRUCK on A.TRUCKCODE = TRUCK.CODE AND A.PLANT_ID = TRUCK.PLANT_ID "
                    + " left outer join EMPLOYEE on A.DRIVERNUMBER = EMPLOYEE.EMPLOYEENUMBER AND (A.PLANT_ID = EMPLOYEE.PLANT_ID OR EMPLOYEE.WORKSPOT = 1) "
                    + ",\tROUTE left outer join DEPOT on ROUTE.DEPOT_ID = DEPOT.DEPOT_ID "
                    + "         left outer join EMPLOYEE MNG on ROUTE.ROUTEMANAGER_ID = MNG.EMPLOYEE_ID        "
                    + " left outer join EMPLOYEE REMP on ROUTE.DRIVER_ID = REMP.EMPLOYEE_ID "
                    + ", DELIVERYSCHEME DS "
                    + " where A.ROUTE_ID = ROUTE.ROUTE_ID "
                    + "\tand DS.DELIVERYSCHEME_ID = ROUTE.DELIVERYSCHEME_ID and A.plant_id = ROUTE.plant_id ");

            //Start column check invoice businessunit
            String sqlFiltersBU = null;
            // The checkInvoiceBU condition becomes a custom EXISTS clause. A row passes if it has
            // an invoice header with the given business unit, or if it has no invoice headers at
            // all. The condition is removed from sc so that getSQLWhere does not render it a
            // second time.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("checkInvoiceBU");
            if (co != null) {
                sqlFiltersBU = "(exists (select INVOICEHEADER_ID from INVOICEHEADER "
                        + "\twhere INVOICEHEADER.Routecontrol_Id = A.Routecontrol_Id and "
                        + "\tINVOICEHEADER.Invoicebusinessunit_Id = ?) or "
                        + "\tnot exists (select INVOICEHEADER_ID from INVOICEHEADER "
                        + "\twhere INVOICEHEADER.Routecontrol_Id = A.Routecontrol_Id))";
                sc.removeCondition(co);
            }
            if (sqlFiltersBU != null) {
                sqlStatement.append(" AND ").append(sqlFiltersBU);
            }
            //End column check invoice businessunit

            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.append(" AND " + sqlWhere);
            }

            // These are the fixed leading columns, always selected in this order. The row reader
            // depends on this exact order.
            String sqlStatement1 = " A.ROUTECONTROL_ID, A.ROUTE_ID,ROUTE.ROUTENUMBER, ROUTE.DESCRIPTION, ROUTE.SPAREROUTE, ROUTE.PRINTORDERFORM, ROUTE.DELIVERYSCHEME_ID, ROUTE.DEPOT_ID, A.RELIEFDRIVER, ROUTE.DRIVER_ID, REMP.MOBILEDEVICE_ID, " +
                    " \n A.ROUTELISTPRINTED,A.SOILTICKETSPRINTED,A.INVOICESGENERATED,A.SOILCOUNTSTATUS, " +
                    " A.SETTLEMENTSTATUS,A.PACKINGSTATUS,A.PACKINGDAY_ID, A.PLANT_ID, A.LOADINGDOCK, A.TRUCKRELOADCALCULATED "
                    + " ";

            // The visible-column flags are sized to 91 entries, so indexes 0 to 90 are valid.
            boolean[] columns = getVisibleColumns(sc, 91);
            boolean[] extraColumns = getVisibleAdditionalColumns(sc);
            // This is an Oracle optimizer hint passed through to the generated SELECT.
            String sqlHint = "/*+ opt_param('optimizer_index_cost_adj', 1) INDEX_FFS(DEPOT) INDEX_FFS(ROUTE)" + "*/";
            String myStatement = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement.toString(), sqlStatement1, "ROUTECONTROL_ID", this, null, sqlHint);
            stmtRCCollection = con.prepareStatement(myStatement);

            if (sqlWhere != null) {
                // Bind variables are only bound when a WHERE fragment was generated. Row-load
                // variables are always bound.
                doBindVariables(index, stmtRCCollection, sc);
            }
            doBindRowLoadVariables(stmtRCCollection, sc);
            rs = stmtRCCollection.executeQuery();
            al = new ArrayList();
            // For a count select, the list holds a single Long with the count, and no rows are
            // mapped.
            if (isCountSelect(sc) && rs.next()) {
                al.add(Long.valueOf(rs.getLong(1)));
                return al;
            }
            long empID = -1L;
            RouteControl routecontrol;
            // The read cursor i must advance in exactly the order the SELECT lists its columns.
            // Every optional block either reads its column or does i++ to step over it, so one
            // missing skip shifts every later field onto the wrong column.
            while (rs.next()) {
                int i = 1;
                long id = rs.getLong(i++);
                routecontrol = new RouteControl(id);
                // The route is read positionally: route id, route number, description, spare-route
                // flag ("Y" means true), print order form, then delivery scheme id.
                routecontrol.setDTORoute(rs.getLong(i++), rs.getInt(i++), rs.getString(i++), rs.getString(i++).equals("Y"), rs.getInt(i++), new DeliveryScheme(rs.getLong(i++)));
                long idDepot = rs.getLong(i++);
                // The depot id column is always selected, so it is always consumed. A Depot is
                // only attached when columns[3] is set and the id is not NULL, and the depot code
                // read later relies on this.
                if (columns[3] && !rs.wasNull()) {
                    routecontrol.getDTORoute().setDepot(new Depot(idDepot));
                }
                routecontrol.setReliefDriver(("Y".equalsIgnoreCase(rs.getString(i++))));
                long idRouteDriver = rs.getLong(i++);
                // The route driver's mobile device column follows the driver id. When the driver
                // is NULL, the device column is skipped unread so the cursor stays aligned.
                if (!rs.wasNull()) {
                    routecontrol.getDTORoute().setDriver(new DTOEmployee(idRouteDriver));
                    long deviceID = rs.getLong(i++);
                    if (!rs.wasNull()) {
                        routecontrol.getDTORoute().getDriver().setDTOMobile(new DTONumber(deviceID));
                    } else {
                        routecontrol.getDTORoute().getDriver().setDTOMobile(null);
                    }
                } else {
                    i++;
                }

                routecontrol.setRouteListPrinted(("Y".equals(rs.getString(i++))));
                routecontrol.setSoilTicketPrinted(("Y".equals(rs.getString(i++))));
                routecontrol.setInvoicesGenStatus(rs.getInt(i++));
                routecontrol.setSoilcountstatus(rs.getInt(i++));
                routecontrol.setSettlementstatus(rs.getInt(i++));
                routecontrol.setPackingstatus(rs.getInt(i++));
                long packingDayID = rs.getLong(i++);
                if (rs.wasNull()) {
                    routecontrol.setPackingDay(null);
                } else {
                    routecontrol.setPackingDay(new Day(packingDayID));
                }
                routecontrol.setPlant(new Plant(rs.getLong(i++)));
                routecontrol.setLoadingDock(rs.getString(i++));
                routecontrol.setTruckReloadCalculated(("Y".equals(rs.getString(i++))));

                if (extraColumns[0]) {
                    routecontrol.setDrivingDate(rs.getDate(i++));
                }
                if (extraColumns[1]) {
                    routecontrol.setOriginalDrivingDate(rs.getDate(i++));
                }
                // only load PossibleDriver if there is a possibledriver
                if (extraColumns[2] || extraColumns[3] || extraColumns[4]) { // possible driver number, possible driver name, possible driver mobile
                    empID = rs.getLong(i++);
                    if (!rs.wasNull()) {
                        // The DTOEmployee is built with 0 as its second argument and the name as
                        // its third. The employee number is filled in later from columns[11].
                        final DTOEmployee driver = new DTOEmployee(empID, (long) 0, rs.getString(i++));
                        routecontrol.setDTODriver(driver);
                        long deviceID = rs.getLong(i++);
                        if (!rs.wasNull()) {
                            routecontrol.getDTODriver().setDTOMobile(new DTONumber(deviceID));
                        } else {
                            routecontrol.getDTODriver().setDTOMobile(null);
                        }
                    } else {
                        i++;
                        i++;
                    }
                }
                // The truck group takes two columns, id and description. A NULL id skips the
                // description, and the truck code read under columns[43] is then skipped as well.
                if (extraColumns[5] || extraColumns[6]) { // truck, truckdescription
                    long truckID = rs.getLong(i++);
                    if (!rs.wasNull()) {
                        routecontrol.setDTOTruck(new DTOCodeDesc(truckID, " ", rs.getString(i++)));
                    } else {
                        i++;
                    }
                }
                if (extraColumns[7]) { // routemanagerid
                    final long managerID = rs.getLong(i++);
                    // The manager id is kept only when it is not NULL. The manager number and name
                    // under columns[65] and [66] are read only if a manager was attached here, and
                    // skipped otherwise.
                    if (!rs.wasNull() && routecontrol.getDTORoute() != null) {
                        routecontrol.getDTORoute().setRouteManager(new Employee(managerID));
                    }
                }

                if (columns[0]) {
                    routecontrol.setDrivingDate(rs.getDate(i++));
                }
                // Column 1 is selected but never stored. It is only stepped over.
                if (columns[1]) {
                    i++;
                }
                if (columns[3]) {
                    // The depot code can only be stored on a Depot attached above. Without one,
                    // the column is skipped.
                    if (routecontrol.getDTORoute() != null && routecontrol.getDTORoute().getDepot() != null) {
                        routecontrol.getDTORoute().getDepot().setCode(rs.getString(i++));
                    } else {
                        i++;
                    }
                }
                if (columns[5]) {
                    routecontrol.setPackingDeadline(rs.getTime(i++));
                }

                if (columns[11]) {
                    // The driver number goes onto the possible driver built from the extra
                    // columns. If no driver was found, the column is skipped.
                    if (routecontrol.getDTODriver() != null) {
                        routecontrol.getDTODriver().setNumber(rs.getLong(i++));
                    } else {
                        i++;
                    }
                }

                if (columns[12]) {
                    routecontrol.setStartTime(rs.getTime(i++));
                }
                if (columns[13]) {
                    routecontrol.setReturnDate(rs.getDate(i++));
                }
                if (columns[14]) {
                    routecontrol.setReturnTime(rs.getTime(i++));
                }

                // totals
                if (columns[15]) {
                    routecontrol.setTotalChargePreBilled(rs.getDouble(i++));
                }
                if (columns[16]) {
                    routecontrol.setTotalChargeMinusAdj(rs.getDouble(i++));
                }
                if (columns[17]) {
                    routecontrol.setTotalChargePlusAdj(rs.getDouble(i++));
                }
                if (columns[18]) {
                    routecontrol.setTotalChargeUndelivered(rs.getDouble(i++));
                }
                if (columns[19]) {
                    routecontrol.setTotalChargePayThisAmnt(rs.getDouble(i++));
                }
                if (columns[20]) {
                    routecontrol.setTotalChargeCollections(rs.getDouble(i++));
                }

                if (columns[21]) {
                    routecontrol.setTotalCodPreBilled(rs.getDouble(i++));
                }
                if (columns[22]) {
                    routecontrol.setTotalCodMinusAdj(rs.getDouble(i++));
                }
                if (columns[23]) {
                    routecontrol.setTotalCodPlusAdj(rs.getDouble(i++));
                }
                if (columns[24]) {
                    routecontrol.setTotalCodUndelivered(rs.getDouble(i++));
                }
                if (columns[25]) {
                    routecontrol.setTotalCodPayThisAmnt(rs.getDouble(i++));
                }
                if (columns[26]) {
                    routecontrol.setTotalCodDelayed(rs.getDouble(i++));
                }

                if (columns[27]) {
                    routecontrol.setTotalCashCollected(rs.getDouble(i++));
                }

                // overview
                if (columns[28]) {
                    routecontrol.setVoucherAmount(rs.getDouble(i++));
                }
                if (columns[29]) {
                    routecontrol.setOverageAmount(rs.getDouble(i++));
                }
                if (columns[30]) {
                    // This overwrites any original driving date already set from extraColumns[1].
                    routecontrol.setOriginalDrivingDate(rs.getDate(i++));
                }

                // editdetails
                if (columns[32]) {
                    routecontrol.setSystemUserID(rs.getLong(i++));
                }
                if (columns[33]) {
                    routecontrol.setTimestamp(rs.getTimestamp(i++));
                }

                // kilometers
                if (columns[34]) {
                    routecontrol.setStartMileage(rs.getDouble(i++));
                }
                if (columns[35]) {
                    routecontrol.setEndMileage(rs.getDouble(i++));
                }

                // other totals (tab)
                if (columns[36]) {
                    routecontrol.setStraightEvenReturnStatus(rs.getInt(i++));
                }
                if (columns[37]) {
                    routecontrol.setPocketPCStatus(rs.getInt(i++));
                }
                if (columns[38]) {
                    routecontrol.setRouteSettlementPrinted(("Y".equals(rs.getString(i++))));
                }
                if (columns[39]) {
                    routecontrol.setActiveStockCompleted(("Y".equals(rs.getString(i++))));
                }
                if (columns[40]) {
                    routecontrol.setExportDate(rs.getDate(i++));
                }
                if (columns[41]) {
                    routecontrol.setBulkPutUpRouteCompleted(("Y".equals(rs.getString(i++))));
                }

                // safetyremarks
                if (columns[42]) {
                    routecontrol.setSafetyRemarks(rs.getString(i++));
                }

                if (columns[43]) {
                    if (routecontrol.getDTOTruck() != null) {
                        routecontrol.getDTOTruck().setCode(rs.getString(i++));
                    } else {
                        i++;
                    }
                }

                if (columns[45]) {
                    if (routecontrol.getDTORoute().getDeliveryScheme() != null) {
                        routecontrol.getDTORoute().getDeliveryScheme().setCode(rs.getString(i++));
                    } else {
                        i++;
                    }
                }
                if (columns[46]) {
                    if (routecontrol.getDTORoute().getDeliveryScheme() != null) {
                        // The description is tagged with the session's current language.
                        routecontrol.getDTORoute().getDeliveryScheme().addDescription(new DescriptionObject(' ', this.getSession().getCurrentLanguage(), rs.getString(i++)));
                    } else {
                        i++;
                    }
                }
                if (columns[47]) {
                    routecontrol.setDeliveryNotesPrinted(("Y".equals(rs.getString(i++))));
                }

                if (columns[48]) {
                    routecontrol.setOptimizingStatus(rs.getInt(i++));
                }

                if (columns[50]) {
                    routecontrol.setNumberOfStops(rs.getInt(i++));
                }
                if (columns[51]) {
                    routecontrol.setStopsInProgress(rs.getInt(i++));
                }
                if (columns[52]) {
                    routecontrol.setPercentage(rs.getInt(i++));
                }
                if (columns[53]) {
                    routecontrol.setSortingStatus(rs.getInt(i++));
                }
                if (columns[54]) {
                    routecontrol.setUnloadingStatus(rs.getInt(i++));
                }
                if (columns[55]) {
                    routecontrol.setSortingStatusBag(rs.getInt(i++));
                }
                if (columns[56]) {
                    routecontrol.setNoOfBagsGenerated(rs.getInt(i++));
                }
                if (columns[57]) {
                    routecontrol.setNoOfBagsProcessed(rs.getInt(i++));
                }
                // Column 58 is not read from the result set. It is derived from columns 56 and 57,
                // which is why those two are forced visible at the top. For example, 12 bags
                // generated and 9 processed gives 3 not processed.
                if (columns[58]) {
                    routecontrol.setNoOfBagsNotProcessed(routecontrol.getNoOfBagsGenerated() - routecontrol.getNoOfBagsProcessed());
                }
                if (columns[59]) {
                    routecontrol.setNoOfBagsReceived(rs.getInt(i++));
                }
                if (columns[60]) {
                    routecontrol.setNoOfBagsSorted(rs.getInt(i++));
                }
                // Derived like column 58, from columns 59 and 60. For example, 20 received and 15
                // sorted gives 5 to sort.
                if (columns[61]) {
                    routecontrol.setNoOfBagsToSort(routecontrol.getNoOfBagsReceived() - routecontrol.getNoOfBagsSorted());
                }
                if (columns[62]) {
                    routecontrol.setNoOfBagsToBeReturned(rs.getInt(i++));
                }
                if (columns[63]) {
                    routecontrol.setNoOfBagsToBeReturnedSorted(rs.getInt(i++));
                }
                // Derived from columns 62 and 63. For example, 8 to be returned and 6 sorted gives
                // 2 still to sort.
                if (columns[64]) {
                    routecontrol.setNoOfBagsToBeReturnedToSort(routecontrol.getNoOfBagsToBeReturned() - routecontrol.getNoOfBagsToBeReturnedSorted());
                }
                if (columns[65]) {
                    if (routecontrol.getDTORoute() != null && routecontrol.getDTORoute().getRouteManager() != null) {
                        routecontrol.getDTORoute().getRouteManager().setEmployeeNumber(rs.getLong(i++));
                    } else {
                        i++;
                    }
                }
                if (columns[66]) {
                    if (routecontrol.getDTORoute() != null && routecontrol.getDTORoute().getRouteManager() != null) {
                        routecontrol.getDTORoute().getRouteManager().setName(rs.getString(i++));
                    } else {
                        i++;
                    }
                }
                if (columns[67]) {
                    routecontrol.setScrutinyStatus(rs.getInt(i++));
                }
                if (columns[68]) {
                    routecontrol.setPackingNoteGeneration(rs.getInt(i++));
                }

                // Both workstation positions are always present in the result. Without
                // hasCGPWORKSPOTS() they are stepped over unread. With it, either column sets the
                // collect workstation, so when both are requested the second one wins.
                if (hasCGPWORKSPOTS()) {
                    if (columns[69]) {
                        long collectWorkstationID = rs.getLong(i++);
                        if (rs.wasNull()) {
                            routecontrol.setCollectWorkstation(null);
                        } else {
                            Workstation collectWorkstation = new Workstation(collectWorkstationID);
                            // Each non-NULL workstation is loaded with a separate genericLoad call
                            // per row.
                            this.genericLoad(collectWorkstation);
                            routecontrol.setCollectWorkstation(collectWorkstation);
                        }
                    }
                    if (columns[70]) {
                        long collectWorkstationID = rs.getLong(i++);
                        if (rs.wasNull()) {
                            routecontrol.setCollectWorkstation(null);
                        } else {
                            Workstation collectWorkstation = new Workstation(collectWorkstationID);
                            this.genericLoad(collectWorkstation);
                            routecontrol.setCollectWorkstation(collectWorkstation);
                        }
                    }
                } else {
                    // skip both workstation columns
                    i++;
                    i++;
                }
                if (columns[71]) {
                    routecontrol.setExpenseparking(rs.getDouble(i++));
                }
                if (columns[72]) {
                    routecontrol.setExpensetolls(rs.getDouble(i++));
                }
                if (columns[73]) {
                    routecontrol.setExpensefuel(rs.getDouble(i++));
                }
                if (columns[74]) {
                    routecontrol.setExpenserepair(rs.getDouble(i++));
                }
                if (columns[75]) {
                    routecontrol.setExpensefood(rs.getDouble(i++));
                }
                if (columns[76]) {
                    routecontrol.setExpenselodging(rs.getDouble(i++));
                }
                if (columns[77]) {
                    // This overwrites any voucher amount already set from columns[28].
                    routecontrol.setVoucherAmount(rs.getDouble(i++));
                }

                if (columns[79]) {
                    routecontrol.setRaandroidversion(rs.getInt(i++));
                }
                if (columns[80]) {
                    routecontrol.setEmailStatusCNTUsageRPT(rs.getInt(i++));
                }

                if (columns[83]) {
                    routecontrol.getDTORoute().setStartTime(rs.getTime(i++));
                }
                if (columns[84]) {
                    routecontrol.getDTORoute().setEndTime(rs.getTime(i++));
                }
                if (columns[86]) {
                    String packingDayCode = rs.getString(i++);
                    if (!rs.wasNull()) {
                        routecontrol.getPackingDay().addCode(new DescriptionObject('X', this.getSession().getCurrentLanguage(), packingDayCode));
                    }
                }
                if (columns[87]) {
                    String packingDayDesc = rs.getString(i++);
                    if (!rs.wasNull()) {
                        routecontrol.getPackingDay().addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), packingDayDesc));
                    }
                }
                if (columns[89]) {
                    routecontrol.getDTORoute().setRouteCode(rs.getString(i++));
                }
                if (columns[90]) {
                    routecontrol.setReturnStatus(rs.getInt(i++));
                }
                al.add(routecontrol);
            }
        } catch (Exception e) {
            // Exceptions are passed to the server handler, and the result set and statement are
            // closed in every case.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtRCCollection);
        }

        // The not-assigned computation runs after the result set and statement are closed. It was
        // requested through column 81, which is removed from the visible columns so that it is
        // never selected.
        if (dnNotAssign) {
            al = calculateAssignNotLinkedForRouteControls(al);
        }
        return al;
    }

}
