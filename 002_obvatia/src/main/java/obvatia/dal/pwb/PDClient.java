package obvatia.dal.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for clients (residents and private persons).
 */
@Repository
public final class PDClient extends PersistenceDelegate<Client> implements IPDClient {

    private IPDDeliveryPoint pdDeliveryPoint;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDepartmentRoom pdDepartmentRoom;
    private IPDClientCategory pdClientCategory;
    private IPDLTXSortingScheme pdLTXSortingScheme;
    private IPDCustomer pdCustomer;
    private IPDDialogFlexFields pdDialogFlexFields;
    private static final String LOAD_CLIENT_LINK =
            "select CLIENTNUMBER, NAME from CLIENT_LINK where CLIENT_LINK_ID = ?";


    public PDClient() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Loads the clients matching the given selection criteria.
     *
     * @param sc the selection criteria
     * @return the matching clients, or the row count for a count select
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList dynamicGetCollection(obvatia.util.SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        Date currentDate = new Date(System.currentTimeMillis());
        boolean bRemoveResNoStop = false;
        Long bu_id = -1l;
        boolean hasINTERNALCALC = AppServer.getInstance().hasModule("INTERNALCALC");
        try {
            String sqlColumns = " C.CLIENT_ID, CR.CLIENT_ID id, CPP.CLIENT_ID cppId, C.CLIENTNUMBER, C.SEARCHNAME, C.NAME,  C.FIRSTNAME, C.CUSTOMER_ID, CUST.CUSTOMERNUMBER, C.ADMINNUMBER, C.CLIENTTYPE, C.DATEINACTIVE, c.PRESORTNUMBER, " +
                    "CR.DEPARTMENTROOM_ID, DR.ROOMNUMBER, DR.DEPARTMENT_ID, DEP1.DEPARTMENTNUMBER, DEP1.DESCRIPTION, CR.DECEASEDDATE, CPP.DISTRIBUTIONPOINT_ID, DIP.DEPARTMENT_ID dipId, DEP.DEPARTMENTNUMBER depNo, DEP.DESCRIPTION depDesc ";

            String sqlFromWhere =
                    "from CLIENT C " +
                            "left outer join (CLIENTRESIDENT CR left outer join (DEPARTMENTROOM DR " +
                            "left outer join DEPARTMENT DEP1 on DR.Department_Id = DEP1.Department_Id)" +
                            "on CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID) on C.CLIENT_ID = CR.CLIENT_ID " +
                            "left outer join (CLIENTPRIVATEPERSON CPP " +
                            "left outer join (DISTRIBUTIONPOINT DIP " +
                            "left outer join DEPARTMENT DEP on DIP.Department_Id = DEP.Department_Id) on CPP.DISTRIBUTIONPOINT_ID = DIP.Distributionpoint_Id) " +
                            "on C.CLIENT_ID = CPP.CLIENT_ID, CUSTOMER CUST  " +
                            "where C.CUSTOMER_ID = CUST.CUSTOMER_ID ";

            SelectionCriteria.ConditionObject co = null;
            long excludeClientsWithoutFinishingMethodID = -1;
            co = sc.getConditionForField("excludeClientsWithoutFinishingMethodID");
            if (co != null) {
                // Only a positive id turns the filter on; zero or negative values are consumed and
                // ignored. The condition is always removed so getSQLWhere does not turn this
                // pseudo field into a column condition.
                if ((Long) co.value > 0)
                    excludeClientsWithoutFinishingMethodID = (Long) co.value;
                sc.removeCondition(co);
            }

            // Keeps clients that have the given finishing method, and also clients with no
            // finishing method at all; only clients bound to other methods are excluded.
            if (excludeClientsWithoutFinishingMethodID != -1)
                sqlFromWhere += " and (exists (select 1\n" +
                        "                from CLIENTFINISHINGMETHOD CLFM\n" +
                        "                where CLFM.CLIENT_ID = C.CLIENT_ID\n" +
                        "                 and CLFM.FINISHINGMETHOD_ID = ?) or not exists" +
                        "\r\n      (select 1\n" +
                        "         from CLIENTFINISHINGMETHOD CLFM\n" +
                        "        where CLFM.CLIENT_ID = C.CLIENT_ID))\n";

            // A marker condition only; its value is never read, and it is removed so it is not
            // rendered into SQL.
            if (sc != null && sc.getConditionForField("residentsWithNoStops") != null) {
                bRemoveResNoStop = true;
                sc.removeCondition(sc.getConditionForField("residentsWithNoStops"));
            }

            long filterForProcessingOrInvoiceingBU = -1;

            co = sc.getConditionForField("FILTERFORPROCESSINGORINVOICEINGBU");
            if (co != null) {
                if ((Long) co.value > 0)
                    filterForProcessingOrInvoiceingBU = (Long) co.value;
                sc.removeCondition(co);
            }

            if (filterForProcessingOrInvoiceingBU > 0) {
                sqlFromWhere +=
                        " AND (cust.DEFAULTBUSINESSUNIT_ID = ? \n" +
                                "     OR \n" +
                                "     EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = cust.CUSTOMER_ID \n" +
                                "             AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?))) \n";
            }


            long filterForProcessingOrInvoiceingOrInternalBU = -1;

            co = sc.getConditionForField("FILTERFORPROCESSINGORINVOICEINGORINTERNALBU");
            if (co != null) {
                // Unlike the other BU filter, any non-null value is taken here, but only a
                // positive one adds the SQL below.
                if (co.value != null)
                    filterForProcessingOrInvoiceingOrInternalBU = (Long) co.value;
                sc.removeCondition(co);
            }

            if (filterForProcessingOrInvoiceingOrInternalBU > 0) {
                sqlFromWhere +=
                        " AND (cust.DEFAULTBUSINESSUNIT_ID = ? \n" +
                                "     OR \n" +
                                "     EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = cust.CUSTOMER_ID \n" +
                                "             AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ? OR CA.INTERNALPROCESSINGBU_ID = ?))) \n";
            }

            // The value must be a Long, or the cast throws and the whole load goes to the
            // exception handler.
            if (sc != null && sc.getConditionForField("DefaultBusinessUnitAndProcessingAndInvoice") != null) {
                bu_id = ((Long) sc.getConditionForField("DefaultBusinessUnitAndProcessingAndInvoice").value).longValue();

                String sqlInternalCalc = "";

                if (hasINTERNALCALC) {
                    sqlInternalCalc = " OR CUSTOMERACTIVITIES.INTERNALPROCESSINGBU_ID = ? ";
                }

                String additionalSQL = "(cust.defaultbusinessunit_id = ? or exists (select 1 from CUSTOMERACTIVITIES " +
                        " where CUSTOMERACTIVITIES.CUSTOMER_ID = CUST.CUSTOMER_ID and (CUSTOMERACTIVITIES.PROCESSBUSINESSUNIT_ID = ? " +
                        "or CUSTOMERACTIVITIES.Invoicebusinessunit_Id = ? " + sqlInternalCalc + ")))";

                sc.removeCondition(sc.getConditionForField("DefaultBusinessUnitAndProcessingAndInvoice"));

                // the explicit business unit filters take precedence
                if (filterForProcessingOrInvoiceingBU <= 0 &&
                        filterForProcessingOrInvoiceingOrInternalBU <= 0) {
                    sqlFromWhere += " AND " + additionalSQL;
                }


            }

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlFromWhere += " AND " + sqlWhere;
            }

            String sqlStatement = "select " + sqlColumns + sqlFromWhere;

            String sqlToEx = persistenceDelegateHelper.prepareDynamicSql(sc, sqlFromWhere, "", "C.CLIENT_ID", this, sqlStatement);


            // Scroll-insensitive so the row count and positioning used by the dynamic SQL helper
            // do not depend on concurrent changes. The concurrency constant is static, so reading
            // it through the still-null rs does not throw.
            stmt = con.prepareStatement(sqlToEx, java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, rs.CONCUR_READ_ONLY);
            boolean bAddClient = true;


            int index = 1;

            // Placeholders are bound in the order their SQL fragments were appended to
            // sqlFromWhere: finishing method (1), processing/invoicing BU (3),
            // processing/invoicing/internal BU (4), default BU (3, or 4 with INTERNALCALC), then
            // the generic where clause. Changing the append order without changing this order
            // shifts every value to the wrong placeholder.
            if (excludeClientsWithoutFinishingMethodID != -1) {
                stmt.setLong(index++, excludeClientsWithoutFinishingMethodID);
            }
            if (filterForProcessingOrInvoiceingBU > 0) {
                stmt.setLong(index++, filterForProcessingOrInvoiceingBU);
                stmt.setLong(index++, filterForProcessingOrInvoiceingBU);
                stmt.setLong(index++, filterForProcessingOrInvoiceingBU);
            }

            if (filterForProcessingOrInvoiceingOrInternalBU > 0) {
                stmt.setLong(index++, filterForProcessingOrInvoiceingOrInternalBU);
                stmt.setLong(index++, filterForProcessingOrInvoiceingOrInternalBU);
                stmt.setLong(index++, filterForProcessingOrInvoiceingOrInternalBU);
                stmt.setLong(index++, filterForProcessingOrInvoiceingOrInternalBU);
            }


            // This guard must match the one that appended additionalSQL; if the explicit BU
            // filters skipped that fragment, binding bu_id here would fill placeholders that do
            // not exist.
            if (filterForProcessingOrInvoiceingBU <= 0 &&
                    filterForProcessingOrInvoiceingOrInternalBU <= 0 &&
                    bu_id > -1) {
                // With INTERNALCALC the default BU fragment has four placeholders instead of
                // three, so one extra bind is needed; all four take the same bu_id, so the
                // position of the extra bind does not matter.
                if (hasINTERNALCALC) {
                    stmt.setLong(index++, bu_id);
                }

                stmt.setLong(index++, bu_id);
                stmt.setLong(index++, bu_id);
                stmt.setLong(index++, bu_id);
            }


            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }

            doBindRowLoadVariables(stmt, sc);
            rs = stmt.executeQuery();


            al = new ArrayList(rs.getFetchSize());

            ClientResident cr = null;

            // A count select returns a single-element list holding the row count from the first
            // column instead of clients.
            if (this.isCountSelect(sc)) {
                if (rs.next()) {
                    // Returning inside try still runs the finally block, which closes rs and stmt.
                    al.add(rs.getLong(1));
                    return al;
                }
            }

            while (rs.next()) {
                Client client = null;
                bAddClient = true;
                index = 1;
                // Reading is purely positional against sqlColumns: 1 C.CLIENT_ID, 2 CR.CLIENT_ID,
                // 3 CPP.CLIENT_ID, 4 onward the shared client columns. Adding or reordering a
                // column in sqlColumns requires the same change here.
                long id = rs.getLong(index++);
                // check is client or private person
                long idTemp = rs.getLong(index++);
                // A non-null CR.CLIENT_ID marks a resident; the index is still advanced past the
                // CPP id so both branches reach CLIENTNUMBER at column 4.
                if (!rs.wasNull()) {
                    client = new ClientResident(idTemp);
                    index++;
                } else {
                    idTemp = rs.getLong(index++);

                    // neither a resident nor a private person: log and skip the row
                    if (rs.wasNull()) {
                        // Such rows are logged and skipped instead of failing the whole load, so
                        // the result can hold fewer clients than the SQL returned.
                        String inconsistentClientUserMessage = String.format("Inconsistent CLIENT table: No matching found in RESIDENT or PRIVATEPERSON for the Client with ID = %d.", id);
                        Exception InconsistentClientEx = new RuntimeException(inconsistentClientUserMessage);
                        ExceptionHandlerServer.handleWithLogOnly(InconsistentClientEx, "");
                        continue;
                    }

                    client = new ClientPrivatePerson(idTemp);
                }

                client.setClientNumber(rs.getLong(index++));
                client.setSearchName(rs.getString(index++));
                client.setName(rs.getString(index++));
                client.setFirstName(rs.getString(index++));
                client.setCustomer(new Customer(rs.getLong(index++)));
                client.getCustomer().setNumber(rs.getLong(index++));
                client.setAdminNumber(rs.getString(index++));
                client.setClientType(rs.getInt(index++));
                client.setDateInactive(rs.getDate(index++));
                client.setPresortNumber(rs.getInt(index++));
                if (client instanceof ClientResident) {
                    cr = (ClientResident) client;
                    cr.setDepartmentRoom(new DepartmentRoom(rs.getLong(index++)));
                    cr.getDepartmentRoom().setRoomNumber(rs.getString(index++));
                    cr.getDepartmentRoom().setDepartment(new Department(rs.getLong(index++)));
                    cr.getDepartmentRoom().getDepartment().setNumber(rs.getLong(index++));
                    cr.getDepartmentRoom().getDepartment().setDescription(rs.getString(index++));
                    cr.setDeceseadDate(rs.getDate(index++));

                    // With residentsWithNoStops a resident whose deceased date is today or earlier
                    // is dropped after loading, not filtered in SQL, so a count select still
                    // includes such residents.
                    if (bRemoveResNoStop) {
                        if (cr.getDeceseadDate() != null &&
                                ABSUtil.compareSQLDates(cr.getDeceseadDate(), currentDate) <= 0)
                            bAddClient = false;
                    }
                } else {
                    ClientPrivatePerson cpp = (ClientPrivatePerson) client;
                    // skip the resident columns
                    index += 6;
                    cpp.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
                    cpp.getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
                    cpp.getDistributionPoint().getDepartment().setNumber(rs.getLong(index++));
                    cpp.getDistributionPoint().getDepartment().setDescription(rs.getString(index++));
                }
                if (bAddClient)
                    al.add(client);
            }

            // nothing found for a client number: explain which condition excluded the client
            if (al.isEmpty() && sqlWhere != null &&
                    sqlWhere.indexOf("C.CLIENTNUMBER = ?") >= 0
                    ) {
                String errorMsg = "";
                java.lang.StringBuffer newSqlBuff =
                        new java.lang.StringBuffer("select distinct C.CLIENTNUMBER ");
                int noOfCond = sc.getNoConditions();
                int saveIndexClientNumber = -1;
                int saveIndexCustomerID = -1;
                // Customer and client number become bind values of the diagnostic query; every
                // other field becomes a selected column, in the same order read back below
                // starting at column 2.
                for (int i = 0; i < noOfCond; i++) {
                    if (sc.getField(i).equals("customer"))
                        saveIndexCustomerID = i;
                    else if (sc.getField(i).equals("clientNumber"))
                        saveIndexClientNumber = i;
                    else
                        newSqlBuff.append("," + getDBColumnByProperty(sc.getField(i)));
                }
                String newSql = newSqlBuff.toString();
                String newSqlTables = " from CLIENT C ";
                String newSqlWhere = " where C.CLIENTNUMBER = ? ";
                if (saveIndexCustomerID != -1)
                    newSqlWhere += " and C.CUSTOMER_ID = ? ";
                newSql += newSqlTables + newSqlWhere;
                // The first statement is closed before it is replaced, because the finally block
                // only closes the last one.
                DbUtils.close(rs, stmt);
                stmt = con.prepareStatement(newSql);
                // saveIndexClientNumber is expected to be set because the trigger required a
                // CLIENTNUMBER condition; if it is still -1, getValue(-1) fails and the exception
                // is passed to the handler.
                stmt.setObject(1, sc.getValue(saveIndexClientNumber));
                if (saveIndexCustomerID != -1)
                    stmt.setObject(2, sc.getValue(saveIndexCustomerID));
                rs = stmt.executeQuery();
                if (rs.next()) {
                    int posToTakeObject = 2;
                    for (int i = 0; i < noOfCond; i++) {
                        if (sc.getField(i).equals("customer") || sc.getField(i).equals("clientNumber"))
                            continue;
                        if (sc.getField(i).equals("dateActive")) {
                            Date dbObj = rs.getDate(posToTakeObject);
                            if (!realValueMatchWantedValue(sc.getRelOperator(i), sc.getValue(i), dbObj)) {
                                errorMsg += "\n - " + this.getResourceBundle().getString("msgPDClient1") + " " + ABSUtil.getDefaultDateFormat().format(dbObj);
                            }
                        } else if (sc.getField(i).equals("dateInactive")) {
                            Date dbObj = rs.getDate(posToTakeObject);
                            if (!realValueMatchWantedValue(sc.getRelOperator(i), sc.getValue(i), dbObj)) {
                                errorMsg += "\n - " + this.getResourceBundle().getString("msgPDClient2Inactive") + " " + ABSUtil.getDefaultDateFormat().format(dbObj);
                            }
                        } else if (sc.getField(i).equals("presortNumber")) {
                            int dbObj = rs.getInt(posToTakeObject);
                            if (!realValueMatchWantedValue(sc.getRelOperator(i), sc.getValue(i), dbObj)) {
                                errorMsg += "\n - " + this.getResourceBundle().getString("msgPDClient4") + " " + dbObj;
                            }
                        } else {
                            Object dbObj = rs.getObject(posToTakeObject);
                            if (!realValueMatchWantedValue(sc.getRelOperator(i), sc.getValue(i), dbObj)) {
                                errorMsg += "\n -  " + this.getResourceBundle().getString("msgPDCustomer15") + " " + getDBColumnByProperty(sc.getField(i)) + ":" + dbObj;
                            }
                        }
                        posToTakeObject++;
                    }
                    // cr holds the last resident read in the main loop, and bAddClient its final
                    // state. This adds the deceased date only when that resident was dropped by
                    // the no-stops rule.
                    if (!bAddClient && cr != null)
                        errorMsg += "\n - " + this.getResourceBundle().getString("msgServiceStopped") + " " + ABSUtil.getDefaultDateFormat().format(cr.getDeceseadDate());

                } else
                    errorMsg = "\n - " + this.getResourceBundle().getString("msgPDClient3");
                throw new WarningException(errorMsg, "");
            }
            return al;
        } catch (ProcessCancelledException pce) {
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // All other errors go to the handler, and callers then receive null, not an empty
            // list.
            return null;
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

}
