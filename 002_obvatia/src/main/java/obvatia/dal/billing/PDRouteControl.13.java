package obvatia.dal.billing;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for route control rows: loads the check-in screen list, the route/district
 * manager combo, the customers on a route's stops, and sets or clears the workstation lock.
 */
@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

    /**
     * Used for every row of the check-in list to sum the invoice totals onto the route control, so
     * it must be set before that method is called.
     */
    private IPDInvoiceHeader pdInvoiceHeader;

    /**
     * Builds one RouteControl per ROUTECONTROL row that matches the given conditions, ordered by
     * route number, with driver, depot, district plant, truck, route manager, transaction counts
     * and expenses filled in.
     */
    @Override
    public ArrayList<RouteControl> getRoutesForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException {
        ArrayList<RouteControl> ret = null;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // At least one condition is required because " and " plus the generated WHERE text is
            // always appended further down. An empty criteria object would leave a dangling AND.
            if (conditions == null || conditions.getConditions() == null || conditions.getConditions().size() == 0) {
                throw new IllegalArgumentException("Method should be called with at least on selection!!!");
            }

            con = Transaction.getConnection();
            String sqlStatement = "SELECT A.ROUTECONTROL_ID,\n" +
                    "       A.drivingdate,\n" +
                    "       A.originaldrivingdate,\n" +
                    "       r.ROUTE_ID,\n" +
                    "       r.routenumber,\n" +
                    "       r.DESCRIPTION,\n" +
                    "       emp.employee_id,\n" +
                    "       emp.employeenumber driverNumber,\n" +
                    "       emp.name driverName,\n" +
                    "       A.pocketpcstatus,\n" +
                    "       A.settlementstatus,\n" +
                    "       A.starttime,\n" +
                    "       A.returntime,\n" +
                    "       A.endmileage,\n" +
                    "       A.startmileage,\n" +
                    "       A.totalcodprebilled,\n" +
                    "       A.totalchargeprebilled,\n" +
                    "       A.totalcodplusadj,\n" +
                    "       A.totalcodminusadj,\n" +
                    "       A.totalchargeplusadj,\n" +
                    "       A.totalchargeminusadj,\n" +
                    "       A.totalcodpaythisamnt,\n" +
                    "       A.totalchargepaythisamnt,\n" +
                    "(select sum(CASE\n" +
                    "             WHEN il.adjustmentreason_id IS NULL THEN\n" +
                    "              nvl(il.amount, 0)\n" +
                    "             ELSE\n" +
                    "              nvl(il.adjustedamount, 0)\n" +
                    "           END) loss_ruin_amt\n" +
                    "  from invoiceline il, invoiceheader ih\n" +
                    " where il.invoiceheader_id = ih.invoiceheader_id\n" +
                    "   and il.extend = 'Y'\n" +
                    "   and il.invoicelinetype_id in (7, 9, 10)\n" +
                    "   and ih.routecontrol_id =  A.ROUTECONTROL_ID) loss_ruin_amt, \n" +
                    "       A.totalcashcollected,\n" +
                    "       A.totalchargecollections,\n" +
                    "       A.totalcodundelivered,\n" +
                    "       A.totalchargeundelivered,\n" +
                    "       A.totalcoddelayed,\n" +
                    "       A.voucheramount,\n" +
                    "       A.safetyremarks,\n" +
                    "       r.depot_id,\n" +
                    "       DEPOT.Code,\n" +
                    "       DEPOT.DESCRIPTION,\n" +
                    "       r.DISTRICT_ID,\n" +
                    "       DI.CODE,\n" +
                    "       DI.DESCRIPTION,\n" +
                    "       DP.EMPLOYEE_ID, E.EMPLOYEENUMBER, E.NAME,\n" +
                    "       r.Truck_Id,\n" +
                    "       TRUCK.Code,\n" +
                    "       TRUCK.Description,\n" +
                    "       r.routemanager_id, rm.employeenumber, rm.name,\n" +
                    "       (select count (s.stop_id) from stop s where s.routecontrol_id = A.routecontrol_id and s.reasoncode_id is not null) undeliveredStops,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt, routetransactiontype rtt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.routetransactiontype_id = rtt.routetransactiontype_id\n" +
                    "           and rtt.routetransactioncategory_id <> 0) totalTransactions,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.approvalstatus = 0 ) transactionsForApproval,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.approvalstatus = 2) rejectedTransactions,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt, routetransactiontype rtt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.routetransactiontype_id = rtt.routetransactiontype_id\n" +
                    "           and rtt.routetransactioncategory_id = 1) invoiceLineAdjTransactions,\n" +
                    "       (select count(rt.routetransaction_id)\n" +
                    "          from routetransaction rt, routetransactiontype rtt\n" +
                    "         where rt.routecontrol_id = A.routecontrol_id\n" +
                    "           and rt.routetransactiontype_id = rtt.routetransactiontype_id\n" +
                    "           and rtt.routetransactioncategory_id = 2) ordersTransactions,\n" +
                    "     A.expenseparking , A.expensetolls, A.expensefuel, A.expenserepair, A.expensefood, A.expenselodging, A.SOILCOUNTSTATUS,\n" +
                    "     A.systemuser_id, A.timestamp\n" +
                    "  FROM ROUTECONTROL A\n" +
                    "       left outer join (select A2.routecontrol_ID,\n" +
                    "              coalesce((select e.employee_id from employee e where e.plant_id = A2.plant_id and e.employeenumber=A2.drivernumber),\n" +
                    "                       (select min(e.employee_id) from employee e where e.employeenumber=A2.drivernumber),\n" +
                    "                       (select r.driver_id from route r where r.route_id=A2.route_id)) emp_id\n" +
                    "                      from routecontrol A2 ) x left outer join employee emp on x.emp_id = emp.employee_id \n" +
                    "           on A.routecontrol_id = x.routecontrol_ID\n" +
                    "     left outer join TRUCK on A.TRUCKCODE = TRUCK.CODE AND A.PLANT_ID = TRUCK.PLANT_ID, \n" +
                    "    DISTRICT DI, DISTRICTPLANT DP, EMPLOYEE E, \n" +
                    "    ROUTE r\n" +
                    "      left outer join DEPOT on R.DEPOT_ID = DEPOT.DEPOT_ID\n" +
                    "      left outer join EMPLOYEE on R.DRIVER_ID = EMPLOYEE.EMPLOYEE_ID\n" +
                    "      left outer join EMPLOYEE RM on r.ROUTEMANAGER_ID = RM.EMPLOYEE_ID\n" +
                    " WHERE A.ROUTE_ID = r.ROUTE_ID\n" +
                    "   AND r.DISTRICT_ID = DI.DISTRICT_ID\n" +
                    "   and DI.DISTRICT_ID = DP.DISTRICT_ID\n" +
                    "   and DP.EMPLOYEE_ID = E.EMPLOYEE_ID\n" +
                    "   and DP.Plant_Id = A.Plant_Id  \n";

            // The driving date is taken out of the generic conditions and given its own
            // placeholder. TRUNC drops the time part of the bound value, so any time on the same
            // day matches the stored date.
            SelectionCriteria.ConditionObject co = conditions.getConditionForField("drivingDate");
            java.sql.Date drivingDate = null;
            if (co != null) {
                drivingDate = (Date) co.value;
                sqlStatement = sqlStatement + " and A.DRIVINGDATE = TRUNC( ? ) ";
                // Removing it keeps getSQLWhere from rendering the date a second time with a
                // placeholder that would never be bound.
                conditions.removeCondition(co);
            }
            sqlStatement = sqlStatement.concat(" and " + getSQLWhere(conditions));
            sqlStatement = sqlStatement.concat(" ORDER BY r.ROUTENUMBER ");
            stmt = con.prepareStatement(sqlStatement);

            // The driving date placeholder comes before the generic ones in the SQL text, so it
            // takes index 1. The generic bindings then start at 2, or at 1 when no date was given.
            int startIndex = 1;
            if (co != null) {
                stmt.setDate(startIndex++, drivingDate);
            }
            doBindVariables(startIndex, stmt, conditions);

            rs = stmt.executeQuery();
            int idx = 1;
            RouteControl rc = null;
            ret = new ArrayList<RouteControl>();
            long id = -1;
            // Columns are read by position, so this sequence must match the SELECT list exactly.
            // Each optional group skips its unread columns to keep idx aligned.
            while (rs.next()) {
                idx = 1;
                rc = new RouteControl(rs.getLong(idx++));
                rc.setDrivingDate(rs.getDate(idx++));
                rc.setOriginalDrivingDate(rs.getDate(idx++));
                rc.setRoute(new Route(rs.getLong(idx++)));
                rc.getRoute().setRouteNumber(rs.getInt(idx++));
                rc.getRoute().setDescription(rs.getString(idx++));
                // The driver id comes from the coalesce in the FROM clause. It is the employee
                // with the driver number in the same plant, otherwise the lowest employee id with
                // that number, otherwise the route's own driver. It is NULL only when all three
                // are missing.
                id = rs.getLong(idx++); //EMPLOYEE_ID
                if (!rs.wasNull()) {
                    rc.setDriver(new Employee(id));
                    rc.getDriver().setEmployeeNumber(rs.getLong(idx++));
                    rc.getDriver().setName(rs.getString(idx++));
                } else {
                    rc.setDriver(null);
                    idx++;//employee number
                    idx++;//name
                }
                rc.setPocketPCStatus(rs.getInt(idx++));
                rc.setSettlementstatus(rs.getInt(idx++));
                rc.setStartTime(rs.getTime(idx++));
                rc.setReturnTime(rs.getTime(idx++));
                rc.setEndMileage(rs.getDouble(idx++));
                rc.setStartMileage(rs.getDouble(idx++));
                rc.setTotalCodPreBilled(rs.getDouble(idx++));
                rc.setTotalChargePreBilled(rs.getDouble(idx++));
                rc.setTotalCodPlusAdj(rs.getDouble(idx++));
                rc.setTotalCodMinusAdj(rs.getDouble(idx++));
                rc.setTotalChargePlusAdj(rs.getDouble(idx++));
                rc.setTotalChargeMinusAdj(rs.getDouble(idx++));
                rc.setTotalCodPayThisAmnt(rs.getDouble(idx++));
                rc.setTotalChargePayThisAmnt(rs.getDouble(idx++));
                // The sum is over the invoice lines flagged extend = 'Y' with the listed line
                // types. Adjusted lines count their adjusted amount, the rest their amount. With
                // no matching lines the sum is NULL and getDouble gives 0.
                rc.setLossAndRuinAmnt(rs.getDouble(idx++));
                rc.setTotalCashCollected(rs.getDouble(idx++));
                rc.setTotalChargeCollections(rs.getDouble(idx++));
                rc.setTotalCodUndelivered(rs.getDouble(idx++));
                rc.setTotalChargeUndelivered(rs.getDouble(idx++));
                rc.setTotalCodDelayed(rs.getDouble(idx++));
                rc.setVoucherAmount(rs.getDouble(idx++));
                rc.setSafetyRemarks(rs.getString(idx++));
                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    rc.getRoute().setDepot(new Depot(id));
                    rc.getRoute().getDepot().setCode(rs.getString(idx++));
                    rc.getRoute().getDepot().setDescription(rs.getString(idx++));
                } else {
                    rc.getRoute().setDepot(null);
                    idx++;//depot code
                    idx++;//depot desc
                }
                // District, district plant and its employee are inner joins, so these columns are
                // present on every returned row and need no null check. Routes without a district
                // plant for the row's plant do not appear at all.
                rc.getRoute().setDistrictPlant(new DistrictPlant(rs.getLong(idx++)));
                rc.getRoute().getDistrictPlant().setCode(rs.getString(idx++));
                rc.getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
                rc.getRoute().getDistrictPlant().setEmployee(new Employee(rs.getLong(idx++)));
                rc.getRoute().getDistrictPlant().getEmployee().setEmployeeNumber(rs.getLong(idx++));
                rc.getRoute().getDistrictPlant().getEmployee().setName(rs.getString(idx++));
                // The truck is matched by code and plant. No match gives a NULL id, and the two
                // truck columns are skipped.
                id = rs.getLong(idx++); //Truck_Id
                if (!rs.wasNull()) {
                    rc.setDTOTruck(new DTOCodeDesc(id, rs.getString(idx++), rs.getString(idx++)));
                } else {
                    rc.setDTOTruck(null);
                    idx++;//Truck code
                    idx++;//Truck desc
                }
                // This id is the route manager's, not the driver's. It is outer joined, so it may
                // be NULL.
                id = rs.getLong(idx++); //EMPLOYEE_ID
                if (!rs.wasNull()) {
                    rc.getRoute().setRouteManager(new Employee(id));
                    rc.getRoute().getRouteManager().setEmployeeNumber(rs.getLong(idx++));
                    rc.getRoute().getRouteManager().setName(rs.getString(idx++));
                } else {
                    rc.getRoute().setRouteManager(null);
                    idx++;//Employee Number
                    idx++;//Employee Name
                }
                // The counts come from correlated subqueries and are never NULL; a route with no
                // stops or transactions gives 0.
                rc.setNoOfUndeliveredStops(rs.getInt(idx++));
                rc.setNoOfTotalTransactions(rs.getInt(idx++));
                rc.setNoOfTransactionsForApproval(rs.getInt(idx++));
                rc.setNoOfRejectedTransactions(rs.getInt(idx++));
                rc.setNoOfInvoiceLineAdjTransactions(rs.getInt(idx++));
                rc.setNoOfOrderTransactions(rs.getInt(idx++));

                rc.setExpenseparking(rs.getDouble(idx++));
                rc.setExpensetolls(rs.getDouble(idx++));
                rc.setExpensefuel(rs.getDouble(idx++));
                rc.setExpenserepair(rs.getDouble(idx++));
                rc.setExpensefood(rs.getDouble(idx++));
                rc.setExpenselodging(rs.getDouble(idx++));
                rc.setSoilcountstatus(rs.getInt(idx++));
                rc.setSystemUserID(rs.getLong(idx++));
                rc.setTimestamp(rs.getTimestamp(idx++));

                // Fill to RC amounts from header and invoices:
                pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(rc);
                // Replace the totals read above with the sums over the invoices.
                rc.setTotalCodPlusAdj(rc.getSumInvoicesTotalCODPlusAdj());
                // These overwrites depend on the fill call above having run for this rc. Moving
                // them before it would copy sums that are not yet computed.
                rc.setTotalCodMinusAdj(rc.getSumInvoicesTotalCODMinusAdj());
                rc.setTotalChargePlusAdj(rc.getSumInvoicesTotalChargePlusAdj());
                rc.setTotalChargeMinusAdj(rc.getSumInvoicesTotalChargeMinusAdj());
                rc.setTotalCodPayThisAmnt(rc.getSumInvoicesCODPayThisAmnt());
                rc.setTotalChargePayThisAmnt(rc.getSumInvoicesChargePayThisAmnt());
                rc.setTotalChargeCollections(rc.getSumInvoicesTotalChargeCollections());
                rc.setTotalCodUndelivered(rc.getSumInvoicesTotalCODUndelivered());
                rc.setTotalChargeUndelivered(rc.getSumInvoicesTotalChargeUndelivered());
                rc.setTotalCodDelayed(rc.getSumInvoicesTotalCODDelayed());
                ret.add(rc);
            }

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // ret stays null if an exception reaches the handler and the handler returns normally.
        return ret;
    }

    @Override
    public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String sqlStatement = "";
        try {

            int routeCheckInFilter = 0;
            SelectionCriteria.ConditionObject co = sc.getConditionForField("routeCheckInFilter");
            if (co != null) {
                // The filter is removed so getSQLWhere does not render it as a column condition.
                routeCheckInFilter = (Integer) co.value;
                sc.removeCondition(co);
            }

            if (routeCheckInFilter == 1) {
                sqlStatement = "select distinct(RM.Employee_Id), RM.Employeenumber, RM.Name\n" +
                        "  from ROUTECONTROL A, ROUTE R, EMPLOYEE RM \n" +
                        " where A.ROUTE_ID = R.ROUTE_ID\n" +
                        "  and  R.ROUTEMANAGER_ID = RM.EMPLOYEE_ID\n";
            } else if (routeCheckInFilter == 2) {
                sqlStatement = "select distinct(E.employee_id),  E.employeenumber, E.name\n" +
                        "  from ROUTECONTROL A, DISTRICT DI, DISTRICTPLANT DP, EMPLOYEE E, ROUTE R\n" +
                        " where A.ROUTE_ID = R.ROUTE_ID \n" +
                        "   and R.DISTRICT_ID = DI.DISTRICT_ID\n" +
                        "   and DI.DISTRICT_ID = DP.DISTRICT_ID\n" +
                        "   and DP.EMPLOYEE_ID = E.EMPLOYEE_ID\n" +
                        "   and DP.Plant_Id = A.Plant_Id\n";
            }

            // The extra conditions are appended and bound only when getSQLWhere produced text.
            // Binding without the matching placeholders would fail.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) doBindVariables(stmt, sc);


            rs = stmt.executeQuery();
            al = new ArrayList();
            int idx = 1;
            Employee emp = null;
            while (rs.next()) {
                idx = 1;
                emp = new Employee(rs.getLong(idx++));
                emp.setEmployeeNumber(rs.getLong(idx++));
                emp.setName(rs.getString(idx++));
                al.add(emp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlList) throws ServerArchipelException {
        return getAllCustomerForRC(routeControlList, false);
    }

    @Override
    public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlList, boolean distinct) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Customer> list = null;
        String sqlStatement = null;
        try {
            // A null or empty list gives null, not an empty list, because an empty IN () would be
            // invalid SQL.
            if (routeControlList == null || routeControlList.size() < 1) {
                return null;
            }
            if (distinct) {
                sqlStatement = "select distinct s.customer_link_id from stop s where s.status <> ? and s.routecontrol_id in \n";
            } else {
                sqlStatement = "select s.customer_link_id from stop s where s.status <> ? and s.routecontrol_id in \n";
            }

            // Builds the IN list from the route control ids, for example ids 5 and 8 give "(5,
            // 8)". The closing parenthesis is added with the last element, so the count check must
            // compare against the list size.
            StringBuilder rcIDs = new StringBuilder("(");
            Iterator<RouteControl> it = routeControlList.iterator();
            int index = 1;
            while (it.hasNext()) {
                RouteControl rc = it.next();
                ABSUtil.concatenateStringsToStringBuilder(rcIDs, new String[]{rc.getID() + ((index == routeControlList.size()) ? ")" : ", ")});
                index++;
            }
            sqlStatement = sqlStatement + rcIDs.toString();
            stmt = con.prepareStatement(sqlStatement);
            // The only placeholder is the excluded stop status.
            stmt.setInt(1, 2);
            rs = stmt.executeQuery();
            // The fetch size is used only as the starting capacity. The list still grows with
            // every row.
            list = new ArrayList<Customer>(rs.getFetchSize());
            while (rs.next()) {
                Customer cust = new Customer();
                cust.setID(rs.getLong(1));
                list.add(cust);
            }
            return list;

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            // Null here tells the caller that the query failed, if the handler returns normally.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public List<Customer> getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(RouteControl routeControl) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Customer> list = null;
        String sqlStatement = null;
        try {
            sqlStatement = "SELECT DISTINCT S.CUSTOMER_LINK_ID FROM STOP S WHERE S.ROUTECONTROL_ID = ? AND S.STATUS IN (0,3) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControl.getID());
            rs = stmt.executeQuery();
            list = new ArrayList<Customer>();
            while (rs.next()) {
                Customer cust = new Customer();
                cust.setID(rs.getLong(1));
                list.add(cust);
            }
            return list;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns normally after an SQLException. Callers then get
        // an immutable empty list.
        return Collections.emptyList();
    }

    @Override
    public void updateRouteControlWorkstationLock(long routeControlID, boolean unlock) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();

            String sqlStatement = "update routecontrol set    LOCKWORKSTATION_ID = ?, locktimestamp = ? where routecontrol_id = ?";
            stmt = con.prepareStatement(sqlStatement);

            if (unlock) {
                stmt.setNull(1, Types.NUMERIC);//LOCKWORKSTATION_ID
                stmt.setNull(2, Types.TIMESTAMP);//locktimestamp
            } else {
                // The lock owner is the current session's workstation, and the time is this
                // server's clock at the moment of the update.
                stmt.setLong(1, getSession().getWorkstation().getID());//LOCKWORKSTATION_ID
                stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));//locktimestamp
            }

            stmt.setLong(3, routeControlID);//where routecontrol_id = ?

            // The update does not check the affected row count, so an unknown routeControlID
            // passes silently.
            stmt.executeUpdate();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
