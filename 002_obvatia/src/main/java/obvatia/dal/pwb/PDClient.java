/*
 * Reads and writes client records, where each CLIENT row is meant to pair with either a
 * CLIENTRESIDENT row, tying the client to a department room, or a CLIENTPRIVATEPERSON row, tying
 * it to a distribution point and optionally a delivery point. Loads tell the two kinds apart by
 * which subtable key comes back non-null. Small loader methods each consume one run of columns and
 * return the next column index, so every select's column order must match the order in which those
 * loaders are called. create and store write the CLIENT row first and then the subtype row under
 * the same ID. createInfo, storeInfo and remove keep a CLIENT_LINK row in step, and the before and
 * after hooks save delivery points, billing info, contact persons, finishing methods and flex
 * fields. List methods turn special marker conditions in a SelectionCriteria into hand-written SQL
 * and remove them, bind their own placeholders first, and then bind the remaining criteria from
 * the next index.
 */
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
import obvatia.bl.customer.Address;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.exceptions.NoDataFoundException;
import java.sql.SQLException;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.ClientFinishingMethod;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.exceptions.ExhaustedResultSetException;
import java.sql.Timestamp;
import java.sql.Types;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.exceptions.DelPointAlreadyExistsException;
import java.util.Iterator;
import obvatia.bl.customer.Currency;
import obvatia.bl.pwb.ClientLink;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.pwb.DTOSelectClient;
import obvatia.dto.DTOSortBatchQuantities;
import java.util.List;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.util.ExceptionHandler;
import java.sql.CallableStatement;

/**
 * Persistence delegate for clients (residents and private persons).
 */
@Repository
public final class PDClient extends PersistenceDelegate<Client> implements IPDClient {

    /**
     * Asked, when a private person is created, whether the customer already has a delivery point
     * with the given code, so that delivery point's ID can be reused.
     */
    private IPDDeliveryPoint pdDeliveryPoint;
    /**
     * Fills the distribution point of a resident's room in getClientsToInvoice and getClientsByID.
     */
    private IPDDistributionPoint pdDistributionPoint;
    /**
     * Loads a resident's department room in getClientsToInvoice and getClientsByID, before the
     * distribution point that is taken from that room.
     */
    private IPDDepartmentRoom pdDepartmentRoom;
    /**
     * Supplies the used-for options of a resident's client category when capped client invoicing
     * is requested.
     */
    private IPDClientCategory pdClientCategory;
    /**
     * Builds the sort string for sort device scans from customer, department, room, client and
     * delivery point data.
     */
    private IPDLTXSortingScheme pdLTXSortingScheme;
    /**
     * Provides the customer's default business unit when client details are loaded.
     */
    private IPDCustomer pdCustomer;
    /**
     * Loads and removes the flex field values of the Client dialog; it is only used when
     * hasFlexFields reports the FLEXFIELDS module.
     */
    private IPDDialogFlexFields pdDialogFlexFields;
    private static final String LOAD_CLIENT_LINK =
            "select CLIENTNUMBER, NAME from CLIENT_LINK where CLIENT_LINK_ID = ?";


    /**
     * Gives the inherited statement fields the SQL for insert, update, delete, single-row load and
     * row lock; these texts must stay in step with the bind order in createOrStore and the column
     * order read by getClientFromRS.
     */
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
        // Lists clients of both kinds with a light column set. Several marker conditions are
        // turned into hand-written SQL and removed from the criteria before getSQLWhere builds the
        // generic part, and the count variant is detected with isCountSelect.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // Today's date, used only to drop residents whose deceased date has passed when the
        // residentsWithNoStops marker is present.
        Date currentDate = new Date(System.currentTimeMillis());
        boolean bRemoveResNoStop = false;
        // Stays -1 unless the DefaultBusinessUnitAndProcessingAndInvoice marker supplies a
        // business unit; the binding step tests it to know whether that clause's placeholders
        // exist.
        Long bu_id = -1l;
        // With the INTERNALCALC module, the default business unit clause also matches the internal
        // processing business unit, which adds one placeholder.
        boolean hasINTERNALCALC = AppServer.getInstance().hasModule("INTERNALCALC");
        try {
            // Columns 1–3 are the client ID and the resident and private person keys; 4–13 are the
            // shared client fields; 14–19 hold the resident's room, department and deceased date;
            // 20–23 hold the private person's distribution point and its department. The read loop
            // depends on exactly this order.
            String sqlColumns = " C.CLIENT_ID, CR.CLIENT_ID id, CPP.CLIENT_ID cppId, C.CLIENTNUMBER, C.SEARCHNAME, C.NAME,  C.FIRSTNAME, C.CUSTOMER_ID, CUST.CUSTOMERNUMBER, C.ADMINNUMBER, C.CLIENTTYPE, C.DATEINACTIVE, c.PRESORTNUMBER, " +
                    "CR.DEPARTMENTROOM_ID, DR.ROOMNUMBER, DR.DEPARTMENT_ID, DEP1.DEPARTMENTNUMBER, DEP1.DESCRIPTION, CR.DECEASEDDATE, CPP.DISTRIBUTIONPOINT_ID, DIP.DEPARTMENT_ID dipId, DEP.DEPARTMENTNUMBER depNo, DEP.DESCRIPTION depDesc ";

            // Both subtypes are outer-joined so one query returns residents and private persons
            // alike. The customer is an inner join, so a client whose customer row is missing is
            // not returned.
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
            // Marker condition. A value above zero keeps clients that have that finishing method
            // or have no finishing method at all; a value of zero or less is removed without
            // filtering.
            co = sc.getConditionForField("excludeClientsWithoutFinishingMethodID");
            if (co != null) {
                if ((Long) co.value > 0)
                    excludeClientsWithoutFinishingMethodID = (Long) co.value;
                sc.removeCondition(co);
            }

            // Example: for finishing method 5, a client with methods 5 and 8 passes, a client
            // without any method passes, and a client with only method 8 is left out.
            if (excludeClientsWithoutFinishingMethodID != -1)
                sqlFromWhere += " and (exists (select 1\n" +
                        "                from CLIENTFINISHINGMETHOD CLFM\n" +
                        "                where CLFM.CLIENT_ID = C.CLIENT_ID\n" +
                        "                 and CLFM.FINISHINGMETHOD_ID = ?) or not exists" +
                        "\r\n      (select 1\n" +
                        "         from CLIENTFINISHINGMETHOD CLFM\n" +
                        "        where CLFM.CLIENT_ID = C.CLIENT_ID))\n";

            // This marker never reaches the SQL; it only sets the flag that makes the read loop
            // skip residents whose stop date has passed.
            if (sc != null && sc.getConditionForField("residentsWithNoStops") != null) {
                bRemoveResNoStop = true;
                sc.removeCondition(sc.getConditionForField("residentsWithNoStops"));
            }

            long filterForProcessingOrInvoiceingBU = -1;

            // Business unit marker. A positive value keeps clients whose customer has that unit as
            // default business unit, or as processing or invoicing business unit in
            // CUSTOMERACTIVITIES, and adds three placeholders.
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

            // The same filter widened to the internal processing business unit, adding four
            // placeholders. The value is taken whenever it is not null, but the clause is only
            // added for values above zero.
            co = sc.getConditionForField("FILTERFORPROCESSINGORINVOICEINGORINTERNALBU");
            if (co != null) {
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

            // This marker's clause is used only when neither explicit business unit filter is
            // active. The condition is removed and bu_id kept in every case, so the binding step
            // repeats the same test.
            if (sc != null && sc.getConditionForField("DefaultBusinessUnitAndProcessingAndInvoice") != null) {
                bu_id = ((Long) sc.getConditionForField("DefaultBusinessUnitAndProcessingAndInvoice").value).longValue();

                String sqlInternalCalc = "";

                // With INTERNALCALC the clause has four placeholders instead of three; all of them
                // receive the same business unit ID.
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

            // Only conditions left after the markers were removed reach getSQLWhere, and their
            // placeholders come after every hand-written one.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlFromWhere += " AND " + sqlWhere;
            }

            String sqlStatement = "select " + sqlColumns + sqlFromWhere;

            // The statement actually run comes from prepareDynamicSql, which is given the
            // criteria, the from/where part and C.CLIENT_ID; doBindRowLoadVariables is called
            // after every other binding.
            String sqlToEx = persistenceDelegateHelper.prepareDynamicSql(sc, sqlFromWhere, "", "C.CLIENT_ID", this, sqlStatement);


            stmt = con.prepareStatement(sqlToEx, java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, rs.CONCUR_READ_ONLY);
            boolean bAddClient = true;


            // Placeholders are bound in the order their clauses were appended: finishing method,
            // then one business unit filter, then the criteria. Example: a finishing method plus
            // FILTERFORPROCESSINGORINVOICEINGBU uses indexes 1 and 2–4, so criteria binding starts
            // at 5.
            int index = 1;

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


            // Repeats the test that decided whether the default business unit clause was appended;
            // binding here without that clause would shift every later parameter.
            if (filterForProcessingOrInvoiceingBU <= 0 &&
                    filterForProcessingOrInvoiceingOrInternalBU <= 0 &&
                    bu_id > -1) {
                if (hasINTERNALCALC) {
                    stmt.setLong(index++, bu_id);
                }

                stmt.setLong(index++, bu_id);
                stmt.setLong(index++, bu_id);
                stmt.setLong(index++, bu_id);
            }


            if (sqlWhere != null) {
                // Criteria placeholders start at the next free index after the hand-written ones.
                doBindVariables(index, stmt, sc);
            }

            doBindRowLoadVariables(stmt, sc);
            rs = stmt.executeQuery();


            al = new ArrayList(rs.getFetchSize());

            ClientResident cr = null;

            // A count select returns one row whose first column is the count; that Long alone is
            // returned in the list.
            if (this.isCountSelect(sc)) {
                if (rs.next()) {
                    al.add(rs.getLong(1));
                    return al;
                }
            }

            while (rs.next()) {
                Client client = null;
                // Reset for each row; only the deceased-date check below can clear it.
                bAddClient = true;
                index = 1;
                long id = rs.getLong(index++);
                // check is client or private person
                long idTemp = rs.getLong(index++);
                // A non-null resident key makes a resident. Its private person key in column 3 is
                // skipped, so index reaches column 4 in both branches.
                if (!rs.wasNull()) {
                    client = new ClientResident(idTemp);
                    index++;
                } else {
                    idTemp = rs.getLong(index++);

                    // neither a resident nor a private person: log and skip the row
                    if (rs.wasNull()) {
                        String inconsistentClientUserMessage = String.format("Inconsistent CLIENT table: No matching found in RESIDENT or PRIVATEPERSON for the Client with ID = %d.", id);
                        Exception InconsistentClientEx = new RuntimeException(inconsistentClientUserMessage);
                        ExceptionHandlerServer.handleWithLogOnly(InconsistentClientEx, "");
                        continue;
                    }

                    client = new ClientPrivatePerson(idTemp);
                }

                // Shared client columns 4–13, read in select order for both subtypes.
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

                    // Example: with the marker set and today being 10 March, a resident deceased
                    // on 10 March or earlier is read but not added, while one deceased on 11 March
                    // is kept.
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
                // The diagnostic query selects C.CLIENTNUMBER plus one column per remaining
                // condition. The customer and clientNumber conditions instead become the where
                // clause of a lookup by number and optional customer.
                java.lang.StringBuffer newSqlBuff =
                        new java.lang.StringBuffer("select distinct C.CLIENTNUMBER ");
                int noOfCond = sc.getNoConditions();
                int saveIndexClientNumber = -1;
                int saveIndexCustomerID = -1;
                // Walks the conditions still in the criteria; the marker conditions were removed
                // earlier and do not appear here.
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
                DbUtils.close(rs, stmt);
                stmt = con.prepareStatement(newSql);
                // The client number value is bound as parameter 1 and the customer, if any, as
                // parameter 2, whatever their positions in the criteria.
                stmt.setObject(1, sc.getValue(saveIndexClientNumber));
                if (saveIndexCustomerID != -1)
                    stmt.setObject(2, sc.getValue(saveIndexCustomerID));
                rs = stmt.executeQuery();
                if (rs.next()) {
                    // Column 1 holds the client number, so the first compared column is 2. The
                    // position advances only for conditions that added a column, matching the
                    // select built above. Example: with conditions customer, clientNumber and
                    // dateActive, dateActive is read from column 2.
                    int posToTakeObject = 2;
                    for (int i = 0; i < noOfCond; i++) {
                        if (sc.getField(i).equals("customer") || sc.getField(i).equals("clientNumber"))
                            continue;
                        if (sc.getField(i).equals("dateActive")) {
                            Date dbObj = rs.getDate(posToTakeObject);
                            // Each failed comparison appends one line that names the stored value
                            // that did not satisfy the requested operator, using texts from the
                            // resource bundle.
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
                    // cr and bAddClient still hold the state of the last row read by the main
                    // loop; if that resident was dropped for its deceased date, the date is
                    // reported as well.
                    if (!bAddClient && cr != null)
                        errorMsg += "\n - " + this.getResourceBundle().getString("msgServiceStopped") + " " + ABSUtil.getDefaultDateFormat().format(cr.getDeceseadDate());

                } else
                    errorMsg = "\n - " + this.getResourceBundle().getString("msgPDClient3");
                // Without a row for the number, the message only says the client was not found.
                // The WarningException is raised inside the try, so it reaches the generic catch
                // and ExceptionHandlerServer.handle.
                throw new WarningException(errorMsg, "");
            }
            return al;
        } catch (ProcessCancelledException pce) {
            // A cancelled process returns whatever was collected so far.
            return al;
        } catch (Exception e) {
            // On any other error the handler is called and, if it returns, the result is null.
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }


  /**
   * Used to retrieve a collection of clients for the switchboard, minimally filled.
   */
  @Override
  public ArrayList getCollectionForSwitchBoard(
      SelectionCriteria sc) throws ServerArchipelException {

    // Builds the switchboard search from SRCH_ marker conditions, each turned into SQL and removed
    // from the criteria, then appends any remaining criteria through getSQLWhere.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    SelectionCriteria.ConditionObject co = null;
    Date currentDate = new Date(System.currentTimeMillis());
    ArrayList al = null;
    String sql1 = "";
    String sqlWhere = "";

    try {
    	// Reads the customer's customerclients setting. It runs only for a department filter
    	// combined with a customer, and it decides whether the department is matched on the
    	// resident's room or on the private person's distribution point.
    	String sql = "select crs.customerclients from customerresidentialsettings crs\n"+
    		"where crs.customer_id = ? ";

      // Columns: 1 client ID, 2 resident key, 3–6 number and names, 7–9 customer, 10–12 default
      // business unit, 13–16 gender, active dates and admin number, 17–20 room and department,
      // 21–23 category, 24–26 contact person, 27–30 address. Only residents have columns 17 onward
      // read.
      String sqlStatement =
          "select distinct cl.client_id, cr.client_id,\n"+
          "			 cl.clientnumber,\n"+
          "			 cl.searchname,\n"+
          "      cl.firstname, "+
          "			 cl.name,\n"+
          "			 cust.customer_id,\n"+
          "			 cust.customernumber,\n"+
          "			 cust.name,\n"+
          "			 bu.businessunit_id,\n"+
          "			 bu.code,\n"+
          "      bu.description,"+
          "       cl.gender,\n"+
          "      cl.dateactive,\n"+
          "      cl.dateinactive,"+
          "      cl.adminnumber,\n"+
          "			 dr.departmentroom_id,\n"+
          "			 dr.roomnumber,\n"+
          "      dep.department_id, \n"+
          "      dep.description, "+
          "			 cat.clientcategory_id,\n"+
          "			 cat.categorycode,\n"+
          "			 cat.description,\n"+
          "      ccp.clientcontactperson_id,"+
          "      ccp.name,\n"+
          "			 ccp.phone,"+
          "			 a.address_id,\n"+
          "			 a.street,\n"+
          "			 a.zipcode,\n"+
          "			 a.city \n";

      // The invoice header join holds the statement's first placeholder, the document type, so
      // that value is bound before any other. Room and department are inner-joined inside the
      // resident group, so a resident without them leaves the whole group null and the client is
      // read as a plain Client.
      String sqlFrom =
          "	from customer cust, businessunit bu, client cl \n"+
          "	left outer join(clientresident cr\n"+
          "	left outer join clientcategory cat on cr.clientcategory_id = cat.clientcategory_id\n"+
          "	join (departmentroom dr join department dep on dep.department_id = dr.department_id ) on cr.departmentroom_id = dr.departmentroom_id) on cl.client_id = cr.client_id\n"+
          "	left outer join(clientcontactperson ccp\n"+
          "	join address a on a.address_id = ccp.address_id) on ccp.client_id = cl.client_id \n"+
          " left outer join (invoiceheaderclient ihc  left outer join invoiceheader ih on ihc.invoiceheader_id = ih.invoiceheader_id and ih.documenttype = ?) on cl.client_id = ihc.client_link_id ";

      // The customer's default business unit is an inner join, so only clients whose customer has
      // one are listed.
      sqlWhere = " where cust.customer_id = cl.customer_id\n"+
          "	 and cust.defaultbusinessunit_id = bu.businessunit_id";

      // Look at the sc-object
      long buID = -1;
      // A null criteria object is replaced so the marker lookups below can run.
      if (sc == null) {
        sc = new SelectionCriteria();
      }

      // Search criteria -> Businessunit
      co = sc.getConditionForField("SRCH_BUSINESSUNIT");
      if (co != null) {
        buID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
      }
      // IDs are concatenated into the SQL as numbers. The business unit matches either the
      // customer's default unit or a processing unit in CUSTOMERACTIVITIES.
      if (buID > 0) {
        sql1 += " and ( bu.businessunit_id = " + buID +
            "      or exists (select 1 from customeractivities ca where ca.customer_id = cust.customer_id and ca.processbusinessunit_id = "+buID+") )\n";
      }

      // Search criteria -> Customer
      long customerID = -1;
      int customerFunction = -1;
      co = sc.getConditionForField("SRCH_CUSTOMER");
      if (co != null) {
        customerID = ( (Long) co.value).longValue();
        sc.removeCondition(co);
        // SRCH_CUSTOMER_FUNCTION is expected alongside SRCH_CUSTOMER; its value chooses the
        // customer column to compare.
        co = sc.getConditionForField("SRCH_CUSTOMER_FUNCTION");
        customerFunction = ( (Integer) co.value).intValue();
        sc.removeCondition(co);
      }
      // A customer search clears sql1, so it replaces a business unit clause built above. Function
      // 0 matches the customer itself, 1 the debtor and 2 the master account; any other value
      // leaves no customer clause.
      if (customerID > 0) {
        sql1 = "";
        switch (customerFunction) {
          case 0:
            sql1 += " and cust.customer_id = " + customerID + " \n";
            break;
          case 1:
            sql1 += " and cust.debtor_id = " + customerID + " \n"; ;
            break;
          case 2:
            sql1 += " and cust.masteraccount_id = " + customerID + " \n"; ;
            break;
        }
      }

      // Search criteria -> Department
      boolean filterDepartment = false;
      co = sc.getConditionForField("SRCH_DEPARTMENT");
      if (co != null) {
        long departmentID = ( (Long) co.value).longValue();
        int customerClients = 0;
        // customerClients stays 0 unless both IDs are positive and a settings row exists, so by
        // default the department is matched on the room.
        if ( (customerID > 0) && (departmentID > 0)) {
        	stmt = con.prepareStatement(sql);
        	stmt.setLong(1, customerID);
        	rs = stmt.executeQuery();

        	if (rs.next()) {
        		customerClients = rs.getInt(1);
        	}
        }
        // The private person join is added for every department filter, which makes
        // dp.department_id available when the customer's setting is not 0.
        sql1 += (customerClients == 0? " and dr.department_id = "   : "and dp.department_id = ")+ departmentID + " \n";
        sqlFrom +=
        	"left outer join (clientprivateperson cpp \n"+
        	"	                 join distributionpoint dp on dp.distributionpoint_id = cpp.distributionpoint_id) on cl.client_id = cpp.client_id ";

        filterDepartment = true;
        sc.removeCondition(co);
      }

      // Search criteria -> Active Clients
      boolean filterForActiveClients = false;
      co = sc.getConditionForField("SRCH_ACTIVECLIENTS");
      if (co != null) {
        // Active means activated on or before today and inactive only after today; the two date
        // placeholders follow the document type.
        sql1 += " and cl.dateactive <= ? and cl.dateinactive > ? \n";
        filterForActiveClients = true;
        sc.removeCondition(co);
      }

      // Search criteria -> Client Flag
      boolean filterForClientFlag = false;
      co = sc.getConditionForField("SRCH_CLIENTRFLAG");
      if (co != null) {
        long flagID = ( (Long) co.value).longValue();
        sql1 += " and cl.flag_id = " + flagID + " \n";
        filterForClientFlag = true;
        sc.removeCondition(co);
      }

      // sql1 is appended only here, after every marker has been handled.
      sqlWhere += sql1;
      // Look at the sc-object
      String sqlWhereSc = getSQLWhere(sc);
      if (sqlWhereSc != null) {
        sqlWhere = sqlWhere.concat(" AND " + sqlWhereSc);
      }

      sqlStatement += sqlFrom + sqlWhere;

      // Closes the settings query before the main statement reuses the same variables.
      DbUtils.close(rs, stmt);
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      // Document type for the invoice header join, bound first because its placeholder comes first
      // in the text.
      stmt.setLong(index++, 3);
      if (filterForActiveClients) {
        stmt.setDate(index++, currentDate);
        stmt.setDate(index++, currentDate);
      }

      /* Bind the search criteria */
      if (sqlWhereSc != null) {
        // Remaining criteria are bound from the next index after the document type and the
        // optional dates.
        doBindVariables(index, stmt, sc);
      }
      
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());

      boolean bAddClient = true;
      ClientResident cr = null;
      // The collection is returned to theListfield
      int idx = 1;
      while (rs.next()) {
        Client client = null;
        idx = 1;
        long id = rs.getLong( idx++ );
        
        // Column 2 is read only to test it for null: a resident becomes a ClientResident, and any
        // other client a plain Client, not a ClientPrivatePerson.
        rs.getLong( idx++ );
        if( !rs.wasNull() ){
          client = new ClientResident( id );
        } else {
          client = new Client( id );
        }
        client.setClientNumber(rs.getLong( idx++ ));
        client.setSearchName(rs.getString( idx++ ));
        client.setFirstName(rs.getString( idx++ ));
        client.setName(rs.getString( idx++ ));
        client.setCustomer(new Customer( rs.getLong( idx++ ) ));
        client.getCustomer().setNumber(rs.getLong( idx++ ));
        client.getCustomer().setName(rs.getString( idx++ ));
        BusinessUnit bu = new BusinessUnit( rs.getLong( idx++ ) );
        bu.setCode( rs.getString( idx++ ));
        bu.setDescription( rs.getString( idx++ ));
        client.getCustomer().setDefaultBU(bu);
        client.setGender( rs.getByte( idx++ ));
        client.setDateActive( rs.getDate( idx++ ));
        client.setDateInactive( rs.getDate( idx++ ));
        client.setAdminNumber( rs.getString( idx++ ));

        bAddClient = true;
        if (client instanceof ClientResident) {
          cr = (ClientResident) client;
          
          cr.setDepartmentRoom( new DepartmentRoom( rs.getLong( idx++ )  )  );
          cr.getDepartmentRoom().setRoomNumber( rs.getString( idx++ ));
          cr.getDepartmentRoom().setDepartment( new Department( rs.getLong( idx++ ) ));
          cr.getDepartmentRoom().getDepartment().setDescription(rs.getString( idx++ ));
          ClientCategory cat = new ClientCategory( rs.getLong( idx++ ));
          cat.setCategoryCode( rs.getString( idx++ ));
          cat.setDescription( rs.getString( idx++ ) );
          cr.setClientCategory( cat );
          
          // A null contact person ID means there is no contact person; the six contact and address
          // columns are then stepped over.
          id = rs.getLong( idx++ );
          if( !rs.wasNull() ){
            ClientContactPerson ccp = new ClientContactPerson( id );
            ccp.setName(rs.getString( idx++ ));
            ccp.setPhone(rs.getString( idx++ ));
            Address a = new Address( rs.getLong( idx++ ));
            a.setStreet( rs.getString( idx++ ));
            a.setZipCodeNotNull( rs.getString( idx++ ) );
            a.setCity( rs.getString( idx++ ) );
            ccp.setAddress( a );
            ArrayList array = new ArrayList();
            array.add( ccp );
            cr.setAllContactPersons( array );
          }else{
            idx++;
            idx++;
            idx++;
            idx++;
            idx++;
            idx++;
          }
        }
        // The select is distinct, but a client with several contact persons still yields one row,
        // and so one client object, per contact person.
        al.add(client);
      }
    }
    catch (SQLException e) { ExceptionHandlerServer.handle(e); return null; }
    finally { DbUtils.close(rs, stmt); }

    return al;
  }

  /**
   * Used to get ClientNumber if only one client exists and dateActive of this client ok.
   * If no delivery date is given, the active dates of the clients are not checked.
   */
  @Override
  public long getActiveClientNumberIfOnlyOne( long customerID, Date delDate) throws ServerArchipelException {
    // Delegates without the deceased-date check.
    return getActiveClientNumberIfOnlyOne( customerID,  delDate, false );
  }

  @Override
  public long getActiveClientNumberIfOnlyOne( long customerID, Date delDate, boolean onlyResidentsWithNoStops ) throws ServerArchipelException {
    // Returns the number of the only qualifying client of the customer, or -1 when there is none
    // or more than one.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    long clientNumber = -1;
    try {
      String sqlStatement = "SELECT C.CLIENTNUMBER \n";
      if( onlyResidentsWithNoStops ){
        // Adds the resident's deceased date as column 2 when residents whose stop has passed are
        // to be ignored.
        sqlStatement += " , (select cr.deceaseddate from clientresident cr where cr.client_id = c.client_id) ";
      }
      sqlStatement += "FROM CLIENT C \n";
      sqlStatement += "WHERE C.CUSTOMER_ID = ? \n";
           
      //If a delivery date was given then we also check the ActiveDates of the client
      if (delDate != null)
        sqlStatement += "      AND C.DATEACTIVE <= ? AND ? < C.DATEINACTIVE ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerID);
      
      //If a delivery date was given then we also check the ActiveDates of the client
      if (delDate != null) {
        // The same delivery date bounds both sides: active on or before it and inactive strictly
        // after it.
        stmt.setDate(idx++, delDate);
        stmt.setDate(idx++, delDate);
      }
      rs = stmt.executeQuery();
      boolean firstIteration = true;
      while (rs.next()) {
        
        boolean validClient = true;
        if( onlyResidentsWithNoStops ){
          Date deceasedDate = rs.getDate(2);
          // Example: with delivery date 5 May, a resident deceased on 5 May or earlier is not
          // counted, so a customer with that resident and one other client still yields the other
          // client's number.
          if( deceasedDate != null && ABSUtil.compareSQLDates( deceasedDate, delDate ) <= 0 )
          {
            validClient = false;
          }
        }
        if(validClient){
          if(!firstIteration){
            // reset number when more than one number was found
            return -1;
          }
          clientNumber = rs.getLong(1);
          firstIteration = false;      
        }
      }
    }
    catch (Exception e) { ExceptionHandlerServer.handle(e); return clientNumber; }
    finally { DbUtils.close(rs, stmt); }

    return clientNumber;
  }

  /**
   * Used to retrieve a collection of private persons.
   */
  @Override
  public ArrayList getCollectionPrivatePersons(SelectionCriteria sc, boolean onlyActive, Date deliveryDate) throws ServerArchipelException {
    // Loads full private person objects: flag, distribution point, delivery point, department,
    // billing info, invoice category and, when installed, flex fields.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList al = null;

    try {

      // Only clients with a CLIENTPRIVATEPERSON row, a distribution point, a department and a
      // billing info row are returned, since all of these are inner joins.
      String sqlStatement = getSQLSelectAllPrivatePersons();
      if (onlyActive) {
     		// Private persons count as active while dateinactive is on or after the date, whereas
     		// for residents the end must lie after it.
     		sqlStatement = sqlStatement.concat(
        " AND C.DATEACTIVE <= ? AND C.DATEINACTIVE >= ?");
      }

      // ClientComboBox names the department crdepartment for both kinds of client: a private person's is that of its
      // distribution point
      if (sc != null)
        for (SelectionCriteria.ConditionObject co : sc.getConditionsForField("crdepartment"))
          co.field = "cppdepartment";
      /* Look at the sc-object */
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      stmt = con.prepareStatement(sqlStatement);
      // Parameter 1 is the current session language and is the only placeholder before the
      // optional dates, so criteria start at 4 with the date filter and at 2 without it.
      stmt.setLong(1, getSession().getCurrentLanguage().getID());

      if (onlyActive) {
       	// Without a delivery date the check uses today.
       	if (deliveryDate == null) {
       		Date today = new java.sql.Date(System.currentTimeMillis());
          stmt.setDate(2, today);
          stmt.setDate(3, today);
       	} else {
       		stmt.setDate(2, deliveryDate);
       		stmt.setDate(3, deliveryDate);
       	}
      }

      /* Bind the search criteria */
      if (sqlWhere != null) doBindVariables((onlyActive?4:2), stmt, sc);

      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      // The collection is returned to the listfield
      while (rs.next()) {
          // Column 1 is the client ID. Each loader reads its block and returns the next column, so
          // the calls must follow the select's column order: client fields 2–25, private person
          // 26–29, flag 30–31, distribution point, delivery point and department 32–38, invoice
          // category 39–42.
          ClientPrivatePerson cpp = new ClientPrivatePerson(rs.getLong(1));
          int index = loadClientFromRS(rs, cpp, 2);
          index = loadPrivatePersonFromRS(rs, cpp, index);
          index = loadClientFKFromRS(rs, cpp, index);
          index = loadPrivatePersonFKFromRS(rs, cpp, index);

          // Load Billing Info
          cpp.setBillingInfo( new ClientBillingInfo( cpp.getID() ) );
          // The billing info is replaced by a fully loaded one. When that load finds no data it is
          // set to null, and loadClientInvoiceCategoryInfoFromRS then creates a bare one to hold
          // the invoice category.
          try
          {
              genericLoadInfo( cpp.getBillingInfo() );
          }
          catch( NoDataFoundException ndfe )
          {
            // A client without billing info is kept
            cpp.setBillingInfo( null );
          }

          // Load InvoicePrintCategory info
          index = loadClientInvoiceCategoryInfoFromRS(rs, cpp, index);
          
          // Load DialogFlexFields
          if (hasFlexFields()) {
              // Flex fields are loaded for each client separately, which is one extra call per
              // row.
              cpp.setAllDialogFlexFields(pdDialogFlexFields.loadAll(cpp.getID(),"Client"));
          }

          al.add(cpp);
      }

    }
    catch (Exception e) { ExceptionHandlerServer.handle(e); return null; }
    finally { DbUtils.close(rs, stmt); }

    return al;
  }

  /**
   * Used to retrieve a collection of residents.
   */
  @Override
  public ArrayList getCollectionResidents(
      SelectionCriteria sc,
      boolean onlyActive,
      Date deliveryDate)
      throws ServerArchipelException {
    // Loads full resident objects in the same way as getCollectionPrivatePersons, with room,
    // department and client category in place of the distribution point.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try {

      String sqlStatement = getSQLSelectAllResidents();
      // A resident is active when activated on or before the date and, if a deceased date is set,
      // deceased after it, otherwise inactive after it, so a deceased date overrides dateinactive.
      // Example: for date 1 June, deceased 10 June and inactive 1 May, the resident is active.
      if (onlyActive)
        sqlStatement = sqlStatement.concat(
            " AND C.DATEACTIVE <= ? AND  (((CR.DECEASEDDATE IS NOT NULL) AND (CR.DECEASEDDATE > ?)) OR ((CR.DECEASEDDATE IS NULL) AND (C.DATEINACTIVE > ?))) ");

      /* Look at the sc-object */
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      stmt = con.prepareStatement(sqlStatement);
      // Language first, then three identical dates, so criteria start at 5 with the date filter
      // and at 2 without it.
      stmt.setLong(1, getSession().getCurrentLanguage().getID());

      if (onlyActive) {
        if (deliveryDate == null) {
          java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
          stmt.setDate(2, today);
          stmt.setDate(3, today);
          stmt.setDate(4, today);
        } else {
          stmt.setDate(2, deliveryDate);
          stmt.setDate(3, deliveryDate);
          stmt.setDate(4, deliveryDate);
        }
      }

      /* Bind the search criteria */
      if (sqlWhere != null)
        doBindVariables( (onlyActive ? 5 : 2), stmt, sc);

      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      // The collection is returned to the listfield
      while (rs.next()) {
        // Column blocks: client 2–25, resident 26–34, flag 35–36, room, department and category
        // 37–43, invoice category 44–47.
        ClientResident cr = new ClientResident(rs.getLong(1));
        int index = loadClientFromRS(rs, cr, 2);
        index = loadResidentFromRS(rs, cr, index);
        index = loadClientFKFromRS(rs, cr, index);
        index = loadResidentFKFromRS(rs, cr, index);

        // Load Billing Info
        cr.setBillingInfo(new ClientBillingInfo(cr.getID()));
        try {
          genericLoadInfo(cr.getBillingInfo());
        }
        catch (NoDataFoundException ndfe) {
          // A client without billing info is kept
          cr.setBillingInfo(null);
        }

        // Load InvoicePrintCategory info
        index = loadClientInvoiceCategoryInfoFromRS(rs, cr, index);

        // Load DialogFlexFields
        if (hasFlexFields()) {
          cr.setAllDialogFlexFields(pdDialogFlexFields.loadAll(cr.getID(),
              "Client"));
        }

        al.add(cr);
      }

    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  /**
   * Used to retrieve a collection of residents for a web site
   */
  @Override
  public ArrayList getAllResidentsForWeb(SelectionCriteria sc, ArrayList filters, boolean countOnly) throws ServerArchipelException
  {

    // Lists residents for the web, or only counts them, after turning marker conditions into date
    // and client type clauses.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList al = null;
    int selectCriteria = 0; //0=all, 2=onlyActive, 3=onlyInActive, 4=calledForMoveClientItem
    boolean selectCriteriaClientType = false;
    try
    {

      // The count variant has the same from and where as the full select but no flag description
      // sub-select, so it needs no language parameter; it also gets no ORDER BY.
      String sqlStatement = countOnly ? getSQLSelectAllResidentsCountOnly() : getSQLSelectAllResidents();

      //add Criteria for active or inactive clients
      if (sc != null && sc.getConditionForField("clientActive") != null)
      {
        // The three status markers are checked in this order and the last one present wins.
        // Example: clientActive together with calledForMoveClientItem gives mode 4.
        selectCriteria = 2;
        sc.removeCondition(sc.getConditionForField("clientActive"));
      }
      if (sc != null && sc.getConditionForField("clientInactive") != null)
      {
        selectCriteria = 3;
        sc.removeCondition(sc.getConditionForField("clientInactive"));
      }
      if (sc != null && sc.getConditionForField("calledForMoveClientItem") != null)
      {
        selectCriteria = 4;
        sc.removeCondition(sc.getConditionForField("calledForMoveClientItem"));
      }
      if (sc != null && sc.getConditionForField("clientType") != null)
      {
         // clientType is only a marker; its value is ignored, and the type bound below is fixed.
         selectCriteriaClientType = true;
         sc.removeCondition(sc.getConditionForField("clientType"));
      }
      //add Criteria for active or inactive clients to sql
      if (selectCriteria == 2)
      {
        sqlStatement = sqlStatement.concat(" AND C.DATEACTIVE <= ? AND C.DATEINACTIVE > ?\n");
      }
      else if (selectCriteria == 3)
      {
        // Inactive means not yet active, or already ended on or before today.
        sqlStatement = sqlStatement.concat(" AND (C.DATEACTIVE > ? OR C.DATEINACTIVE <= ?)\n");
      }
      else if (selectCriteria == 4)
      {
        // Mode 4 tests only the inactive date against today, so clients that are not yet active
        // are included.
        sqlStatement = sqlStatement.concat(" AND C.DATEINACTIVE > ? AND NOT C.DATEINACTIVE <= ? \n");
      }
      if (selectCriteriaClientType)
      {
        // Excludes one client type; the value is bound as the constant 1 further down.
        sqlStatement = sqlStatement.concat(" AND C.CLIENTTYPE != ? \n");
      }

      // add filter statements
      if (filters != null && filters.size() == 2)
      {
        // filters is used only when it has exactly two entries, an Integer type and a String
        // value; type 1 means a comma-separated list of department IDs.
        int type = ( (Integer) filters.get(0)).intValue();
        String values = (String) filters.get(1);
        //filter on filter criteria
        if (type == 1)
        {
          // only numeric department ids go into the statement
          if (values != null)
          {
            StringBuilder ids = new StringBuilder();
            // Each entry is parsed as a long and written back, so only numbers reach the IN list.
            // Example: " 12, 7" becomes "12,7". A non-numeric entry throws, and the method ends in
            // the catch with null.
            for (String value : values.split(","))
            {
              if (ids.length() > 0) ids.append(',');
              ids.append(Long.parseLong(value.trim()));
            }
            values = ids.toString();
          }
          sqlStatement = sqlStatement.concat(" AND DEP.DEPARTMENT_ID in (" + values + ")\n");
        }
      }

      /* Look at the sc-object */
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      // Ordering applies only to the list; a count select returns a single row.
      if (!countOnly) sqlStatement = sqlStatement.concat(" ORDER BY C.CLIENTNUMBER ");

      stmt = con.prepareStatement(sqlStatement);
      int startIndex = 1;
      // The language parameter exists only in the full select.
      if (!countOnly)
           stmt.setLong(startIndex++, getSession().getCurrentLanguage().getID());
      if (selectCriteria == 2 || selectCriteria == 3)
      {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        stmt.setDate(startIndex++, today);
        stmt.setDate(startIndex++, today);
      }
      if (selectCriteria == 4)
      {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        stmt.setDate(startIndex++, today);
        stmt.setDate(startIndex++,today);
      }
      if (selectCriteriaClientType)
      {
          // Binds the fixed client type that the marker excludes.
          stmt.setInt(startIndex++,1);
      }
      /* Bind the search criteria */
      if (sqlWhere != null) doBindVariables(startIndex, stmt, sc);

      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      // The collection is returned to the listfield
      while (rs.next())
      {
          // A count select yields a list holding one Integer.
          if (countOnly)
          {
              int count = rs.getInt(1);
              al.add(count);
          }
          else
          {
            ClientResident cr = new ClientResident(rs.getLong(1));
            int index = loadClientFromRS(rs, cr, 2);
            index = loadResidentFromRS(rs, cr, index);
            index = loadClientFKFromRS(rs, cr, index);
            index = loadResidentFKFromRS(rs, cr, index);

            // Load Billing Info
            cr.setBillingInfo( new ClientBillingInfo( cr.getID() ) );
            try
            {
              genericLoadInfo( cr.getBillingInfo() );
              // The bank institution is loaded as well when the billing info refers to one with a
              // valid ID.
              if( cr.getBillingInfo().getBankInstitution() != null &&  
                  cr.getBillingInfo().getBankInstitution().getID() > -1 )
              {
                genericLoadInfo( cr.getBillingInfo().getBankInstitution() );
              }
            }
            catch( NoDataFoundException ndfe )
            {
              // A client without billing info is kept
              cr.setBillingInfo( null );
            }

            index = loadClientInvoiceCategoryInfoFromRS(rs, cr, index);

            al.add( cr );
          }
      }

    }
    catch (Exception e) { ExceptionHandlerServer.handle(e); return null; }
    finally { DbUtils.close(rs, stmt); }

    return al;
  }

  //******************************************************************************************
  @Override
  public ArrayList<Client> getCollection( SelectionCriteria sc )
      throws ServerArchipelException {
    // Requests rows 1 to Integer.MAX_VALUE so the paged loader returns every match; a
    // WarningException from the client number diagnosis leads to null.
    try {
      sc.setBeginRow( 1 );
      sc.setEndRow( Integer.MAX_VALUE );
      return dynamicGetCollection(sc);
    }
    catch (WarningException we) {
    }
    return null;
  }


   @Override
    public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList al = null;
        try {
            // 0 = 0 lets the criteria be appended with AND whether or not any exist. Only ID,
            // customer, number and name are filled.
            String sqlStatement = "select C.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.NAME from CLIENT C where 0 = 0 ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                long id = rs.getLong(idx++);
                Client c = new Client(id);
                c.setCustomer(new Customer(rs.getLong(idx++)));
                c.setClientNumber(rs.getLong(idx++));
                c.setName(rs.getString(idx++));
                al.add(c);
            }
        } catch (Exception e) {
            // On error the handler is called and al is returned as far as it was filled, or null
            // if the query never ran.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public Client getClientByID(long id) throws ServerArchipelException {
        // Loads one client with the single-record select and getClientFromRS, which picks the
        // subtype. A missing row becomes an SQLException with the no-data code, which goes to the
        // handler; null is returned if the handler returns.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, id);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            return getClientFromRS(rs);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    private int loadClientFromRS(ResultSet rs, Client client, int index) throws SQLException {
        // Reads the 24 shared CLIENT columns starting at index and returns the index after the
        // last one; every select passed here must list these columns in exactly this order.
        client.setCustomer(new Customer(rs.getLong(index++)));
        client.setClientNumber(rs.getLong(index++));
        client.setLegacyCode(rs.getString(index++));
        client.setName(rs.getString(index++));
        client.setSearchName(rs.getString(index++));
        client.setFirstName(rs.getString(index++));
        client.setGender(rs.getByte(index++));
        client.setEmail(rs.getString(index++));
        client.setPhoneNumber(rs.getString(index++));
        client.setMobilePhoneNumber(rs.getString(index++));
        // A null flag ID leaves the client without a flag, which loadClientFKFromRS checks before
        // it reads the flag code and description.
        long id2 = rs.getLong(index++);
        if (rs.wasNull()) {
            client.setFlag(null);
        } else {
            client.setFlag(new Flag(id2));
        }
        client.setFlagStartDate(rs.getDate(index++));
        client.setDateActive(rs.getDate(index++));
        client.setDateInactive(rs.getDate(index++));
        client.setRemark(rs.getString(index++));
        client.setClientType(rs.getInt(index++));
        client.setPresortNumber(rs.getInt(index++));
        client.setShortCountCode(rs.getString(index++));
        client.setPublicServiceNumber(rs.getString(index++));
        // The charge columns are read in the select's order, with the budget flag last;
        // createOrStore binds the budget flag first instead, to match the order of its own SQL.
        client.setAllowOneTimeCharge(rs.getInt(index++));
        client.setAllowRepair(rs.getInt(index++));
        client.setOneTimeCharge(rs.getInt(index++));
        client.setBudgetClient(rs.getInt(index++));
        client.setAdminNumber(rs.getString(index++));
        return index;
    }

    private int loadResidentFromRS(ResultSet rs, ClientResident cr, int index) throws SQLException {
        // Reads nine resident columns: label name, birth and deceased dates, room ID, optional
        // category ID, system user, timestamp, participant flag and number of locations. The room
        // gets only its ID here; loadResidentFKFromRS or loadDetails fill in the rest.
        cr.setLabelName(rs.getString(index++));
        cr.setBirthDate(rs.getDate(index++));
        cr.setDeceseadDate(rs.getDate(index++));
        cr.setDepartmentRoom(new DepartmentRoom(rs.getLong(index++)));
        long id = rs.getLong(index++);
        if (rs.wasNull()) {
            cr.setClientCategory(null);
        } else {
            cr.setClientCategory(new ClientCategory(id));
        }
        cr.setSystemUserID(rs.getLong(index++));
        cr.setTimestamp(rs.getTimestamp(index++));
        // Participation is true only for the text Y.
        cr.setLaundryServicesParticipant(rs.getString(index++).equals("Y"));
        cr.setNumberOfLocations(rs.getInt(index++));
        return index;
    }

    private int loadPrivatePersonFromRS(ResultSet rs, ClientPrivatePerson cpp, int index) throws SQLException {
        // Reads four private person columns: distribution point ID, optional delivery point ID,
        // system user and timestamp.
        cpp.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
        long id = rs.getLong(index++);
        if (rs.wasNull()) {
            cpp.setDeliveryPoint(null);
        } else {
            cpp.setDeliveryPoint(new DeliveryPoint(id));
        }
        cpp.setSystemUserID(rs.getLong(index++));
        cpp.setTimestamp(rs.getTimestamp(index++));
        return index;
    }

    private int loadClientFKFromRS(ResultSet rs, Client client, int index) throws SQLException {
        // Consumes the flag code and flag description columns, attaching the description in the
        // session's current language. Without a flag both columns are skipped so later readers
        // stay aligned.
        if (client.getFlag() != null) {
            client.getFlag().setCode(rs.getString(index++));

            DescriptionObject flagDesc = new DescriptionObject();
            flagDesc.setLanguage(getSession().getCurrentLanguage());
            flagDesc.setDescription(rs.getString(index++));
            client.getFlag().addDescription(flagDesc);
        } else {
             index++;
             index++;
        }
        return index;
    }

    private int loadResidentFKFromRS(ResultSet rs, ClientResident cr, int index) throws SQLException {
        // Consumes seven columns: room number, room active flag, department ID, number and
        // description, then category code and description, the last two being skipped when the
        // resident has no category.
        cr.getDepartmentRoom().setRoomNumber(rs.getString(index++));
        cr.getDepartmentRoom().setActive("Y".equals(rs.getString(index++)));
        cr.getDepartmentRoom().setDepartment(new Department(rs.getLong(index++)));
        cr.getDepartmentRoom().getDepartment().setNumber(rs.getLong(index++));
        cr.getDepartmentRoom().getDepartment().setDescription(rs.getString(index++));
        if (cr.getClientCategory() != null) {
            cr.getClientCategory().setCategoryCode(rs.getString(index++));
            cr.getClientCategory().setDescription(rs.getString(index++));
        } else {
            index++;
            index++;
        }
        return index;
    }

    private int loadClientInvoiceCategoryInfoFromRS(ResultSet rs, Client cr, int index) throws SQLException {
        // Consumes four columns: invoice category ID, code, description and active flag. A billing
        // info object is created if the client has none, so the category always has a holder; a
        // null category ID leaves the category null and skips the other three columns.
        if (cr.getBillingInfo() == null) {
            cr.setBillingInfo(new ClientBillingInfo(cr.getID()));
        }
        long id = rs.getLong(index++);
        if (rs.wasNull()) {
            cr.getBillingInfo().setInvoiceCategory(null);
            index++;
            index++;
            index++;
        } else {
            cr.getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(id));
            cr.getBillingInfo().getInvoiceCategory().setCode(rs.getString(index++));
            cr.getBillingInfo().getInvoiceCategory().setDescription(rs.getString(index++));
            cr.getBillingInfo().getInvoiceCategory().setActive("Y".equals(rs.getString(index++)));
        }
        return index;
    }

    private int loadPrivatePersonFKFromRS(ResultSet rs, ClientPrivatePerson cpp, int index) throws SQLException {
        // Consumes seven columns: distribution point number and description, delivery point code
        // and description (skipped without a delivery point), and the ID, number and description
        // of the distribution point's department.
        cpp.getDistributionPoint().setDistributionPointNumber(rs.getLong(index++));
        cpp.getDistributionPoint().setDescription(rs.getString(index++));
        if (cpp.getDeliveryPoint() != null) {
            cpp.getDeliveryPoint().setCode(rs.getString(index++));
            cpp.getDeliveryPoint().setDescription(rs.getString(index++));
        } else {
            index++;
            index++;
        }
        cpp.getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
        cpp.getDistributionPoint().getDepartment().setNumber(rs.getLong(index++));
        cpp.getDistributionPoint().getDepartment().setDescription(rs.getString(index++));
        return index;
    }

    private Client getClientFromRS(ResultSet rs) throws SQLException {
        // Expects the column layout of getSQLSelectOneRecord: 1 client ID, 2 resident key, 3
        // private person key, 4–27 shared fields, 28–36 resident fields, 37–40 private person
        // fields.
        Client client = null;
        long id = rs.getLong(1);
        rs.getLong(2);
        if (!rs.wasNull()) {
            client = new ClientResident(id);
        } else {
            id = rs.getLong(3);
            if (rs.wasNull()) {
                // A client with neither subtype row cannot be built, so reading stops with an
                // unchecked exception.
                throw new RuntimeException("Inconsistent table CLIENT: no pair found in RESIDENT or PRIVATEPERSON; ID=" + id);
            }
            client = new ClientPrivatePerson(id);
        }
        int index = 4; // columns 1-3 hold the client, resident and private person IDs
        // load the data members from the client
        index = loadClientFromRS(rs, client, index);
        // loadClientFromRS reads 24 columns starting at 4, so index already equals 28; setting it
        // explicitly keeps the layout visible.
        index = 28; // first resident column
        // load the data members from the resident
        if (client instanceof ClientResident) {
            ClientResident cr = (ClientResident) client;
            index = loadResidentFromRS(rs, cr, index);
        }
        // The resident block holds nine columns, 28–36, so private person data starts at 37
        // whether or not that block was read.
        index = 37; // first private person column
        // load the data members from the private person
        if (client instanceof ClientPrivatePerson) {
            ClientPrivatePerson cpp = (ClientPrivatePerson) client;
            index = loadPrivatePersonFromRS(rs, cpp, index);
        }
        return client;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, Client po) throws Exception {
        // Single loads go through getClientByID, because the object's type is known only after
        // reading which subtable has a row.
        throw new UnsupportedOperationException("Call getClientByID instead !!!");
    }

    @Override
    public void loadDetails(Client po) throws ServerArchipelException {
        // Fills the associations that the basic load leaves as bare IDs, per subtype, and then the
        // data common to both kinds.
        Client client = po;
        if (client instanceof ClientResident) {
            ClientResident cr = (ClientResident) client;
            genericLoadInfo(cr.getDepartmentRoom());
            genericLoadInfo(cr.getDepartmentRoom().getDepartment());
            if (cr.getClientCategory() != null) {
                genericLoadInfo(cr.getClientCategory());
            }
            cr.setAllContactPersons(genericLoadAll(cr.getID(), ClientContactPerson.class));
        }
        if (client instanceof ClientPrivatePerson) {
            ClientPrivatePerson cpp = (ClientPrivatePerson) client;
            genericLoadInfo(cpp.getDistributionPoint());
            genericLoadInfo(cpp.getDistributionPoint().getDepartment());
            if (cpp.getDeliveryPoint() != null) {
                genericLoadInfo(cpp.getDeliveryPoint());
                // The delivery address is loaded after the delivery point, since it is reached
                // through it.
                genericLoadInfo(cpp.getDeliveryPoint().getDeliveryAddress());
            }
        }

        //load now the ClientBillingInfo associated with this client
        client.setBillingInfo(new ClientBillingInfo(client.getID()));

        // A client without a billing info row ends up with null billing info instead of failing.
        try {
            genericLoadInfo(client.getBillingInfo());
            genericLoadDetails(client.getBillingInfo());
        } catch (NoDataFoundException ndfe) {
            client.setBillingInfo(null);
        }
        //load all associated FinishingMethods of the client
        client.setAllFinishingMethods(genericLoadAll(client.getID(), ClientFinishingMethod.class));
        if (client.getFlag() != null) {
            genericLoadInfo(client.getFlag());
        }
        if (client.getCustomer() != null) {
            // The default business unit is fetched through the customer delegate using the
            // customer's ID.
            client.getCustomer().setDefaultBU(pdCustomer.getCustomerDefalutBU(client.getCustomer().getID()));
        }
        if( hasFlexFields() ) {
            client.setAllDialogFlexFields(pdDialogFlexFields.loadAll(client.getID(), "Client") );
        }
        client.setAllClientProdFinishingMethods(genericLoadAll(client.getID(), ClientProdFinishingMethod.class));

    }

    @Override
    public long createInfo(Client obj) throws ServerArchipelException {
        // The link row uses the new client ID, so it is written only after the inherited create
        // has assigned that ID.
        long id = super.createInfo(obj);
        createLink(obj);
        return id;
    }

    @Override
    public void storeInfo(Client obj) throws ServerArchipelException {
        super.storeInfo(obj);
        storeLink(obj);
    }

    @Override
    public void remove(long id) throws ServerArchipelException {
        // The link row is kept and only its client reference cleared, before the CLIENT row is
        // deleted, so number and name remain reachable through the link.
        removeLink(id);
        super.remove(id);
    }

    @Override
    public long create(PreparedStatement stmt, Client po, long sysUserID) throws Exception {
        // with basic record
        long id = createOrStore(stmt, po, sysUserID, true);

        // additional records
        PreparedStatement stmt1 = null;
        // The subtype row is written after the CLIENT row so it can reuse the ID that
        // createOrStore has just set on the object. Errors in this part go to the handler, and the
        // new ID is still returned.
        try {
            if (po instanceof ClientResident) {
                stmt1 = Transaction.getConnection().prepareStatement(getSQLInsertResident());
                createOrStoreResident(stmt1, po, sysUserID, true);
            }
            if (po instanceof ClientPrivatePerson) {
                stmt1 = Transaction.getConnection().prepareStatement(getSQLInsertPrivatePerson());
                createOrStorePrivatePerson(Transaction.getConnection(), stmt1, po, sysUserID, true);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return id;
        } finally {
            if (stmt1 != null) {
                stmt1.close();
            }
        }
        return id;
    }

    @Override
    public void store(PreparedStatement stmt, Client po, long sysUserID) throws Exception {
        // with basic record
        createOrStore(stmt, po, sysUserID, false);

        // additional records
        PreparedStatement stmt1 = null;
        // Updates the subtype row after the CLIENT row. A missing subtype row raises the no-data
        // SQLException inside the helper, which is handled here rather than thrown to the caller.
        try {
            if (po instanceof ClientResident) {
                stmt1 = Transaction.getConnection().prepareStatement(getSQLUpdateResident());
                createOrStoreResident(stmt1, po, sysUserID, false);
            }
            if (po instanceof ClientPrivatePerson) {
                stmt1 = Transaction.getConnection().prepareStatement(getSQLUpdatePrivatePerson());
                createOrStorePrivatePerson(Transaction.getConnection(), stmt1, po, sysUserID, false);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            if (stmt1 != null) {
                stmt1.close();
            }
        }
    }

    /* Either creates a new record in the database or update an existing record,
     * depending on the value of createOperation.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        // Binds 26 client values, preceded by the new ID on insert or followed by the ID for the
        // where clause on update, matching getSQLInsert and getSQLUpdate column for column.
        long id = 0;
        int index = 1;
        Client client = (Client) po;
        if (createOperation) {
            try {
                // On insert the ID comes from getTableNextID for CLIENT; any failure there is
                // reported as an SQLException with a resource text.
                id = getTableNextID(Transaction.getConnection(), "CLIENT");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            client.setID(id);
            stmt.setLong(1, client.getID());
            index++;
        }
        // The timestamp is set on the object first, so the subtype row written next carries the
        // same value.
        client.setTimestamp(new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, client.getCustomer().getID());
        stmt.setLong(index++, client.getClientNumber());
        stmt.setString(index++, client.getLegacyCode());
        stmt.setString(index++, client.getName());
        stmt.setString(index++, client.getSearchName());
        stmt.setString(index++, client.getFirstName());
        stmt.setByte(index++, client.getGender());
        stmt.setString(index++, client.getEmail());
        stmt.setString(index++, client.getPhoneNumber());
        stmt.setString(index++, client.getMobilePhoneNumber());
        // The flag placeholder gets SQL NULL when there is no flag; index is advanced once after
        // either branch.
        if (client.getFlag() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, client.getFlag().getID());
        }
        index++;
        stmt.setDate(index++, client.getFlagStartDate());
        stmt.setDate(index++, client.getDateActive());
        stmt.setDate(index++, client.getDateInactive());
        stmt.setString(index++, client.getRemark());
        stmt.setInt(index++, client.getClientType());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, client.getTimestamp());
        stmt.setInt(index++, client.getPresortNumber());
        stmt.setString(index++, client.getShortCountCode());
        stmt.setString(index++, client.getPublicServiceNumber());
        stmt.setInt(index++, client.getBudgetClient());

        stmt.setInt(index++, client.getAllowOneTimeCharge());
        stmt.setInt(index++, client.getAllowRepair());
        stmt.setInt(index++, client.getOneTimeCharge());
        stmt.setString(index++, client.getAdminNumber());

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row signals that the client no longer exists.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Returns the new ID on insert and 0 on update.
        return id;
    }

    /* Either creates a new record in the database or update an existing record,
     * depending on the value of createOperation.
     */
    private long createOrStoreResident(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        // Binds nine resident values, with the client ID first on insert or last for the where
        // clause on update, matching getSQLInsertResident and getSQLUpdateResident.
        int index = 1;
        ClientResident clientresident = (ClientResident) po;
        if (createOperation) {
            stmt.setLong(1, clientresident.getID());
            index++;
        }
        stmt.setString(index++, clientresident.getLabelName());
        stmt.setDate(index++, clientresident.getBirthDate());
        stmt.setDate(index++, clientresident.getDeceseadDate());
        stmt.setLong(index++, clientresident.getDepartmentRoom().getID());
        if( clientresident.getClientCategory() == null ) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, clientresident.getClientCategory().getID());
        }
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, clientresident.getTimestamp());
        // The participant flag is stored as Y or N.
        if (clientresident.isLaundryServicesParticipant()) {
            stmt.setString(index++, "Y");
        } else {
            stmt.setString(index++, "N");
        }
        stmt.setInt(index++, clientresident.getNumberOfLocations());
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return clientresident.getID();
    }

    /* Either creates a new record in the database or update an existing record,
     * depending on the value of createOperation.
     */
    private long createOrStorePrivatePerson(Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        // Binds four values: distribution point, optional delivery point (NULL when absent),
        // system user, and the timestamp that createOrStore set on the object.
        int index = 1;
        ClientPrivatePerson clientprivateperson = (ClientPrivatePerson) po;
        if (createOperation) {
            stmt.setLong(1, clientprivateperson.getID());
            index++;
        }
        stmt.setLong(index++, clientprivateperson.getDistributionPoint().getID());
        if (clientprivateperson.getDeliveryPoint() != null) {
            stmt.setLong(index++, clientprivateperson.getDeliveryPoint().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }

        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, clientprivateperson.getTimestamp());
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return clientprivateperson.getID();
    }

    @Override
    public PersistentObject getMinClient(long customer_id) throws ServerArchipelException {
        return getMinMaxClient(true, customer_id);
    }

    @Override
    public PersistentObject getMaxClient(long customer_id) throws ServerArchipelException {
        return getMinMaxClient(false, customer_id);
    }

     public Client getMinMaxClient(boolean min, long customerID) throws ServerArchipelException {
        // Finds the client with the lowest or highest client number, optionally within one
        // customer, and loads it fully with getClientByID.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int idx = 1;
        try {
            String sqlStatement = "select CLIENT.CLIENT_ID from CLIENT where CLIENTNUMBER = ";
            String sqlAddit = "";
            if (min) {
                sqlAddit = "select min(CLIENT.CLIENTNUMBER) ";
            } else {
                sqlAddit = "select max(CLIENT.CLIENTNUMBER) ";
            }
            String sqlWhere2 = "";
            String sqlTables = "from CLIENT ";
            String sqlWhere = null;
            if (customerID != -1) {
                sqlWhere = "where ";
                sqlWhere = sqlWhere.concat(" CLIENT.CUSTOMER_ID = ? ");
                sqlWhere2 = sqlWhere2.concat(" and CUSTOMER_ID = ? ");
            }
            if (sqlWhere != null) {
                // Example with customer 7 and min: select CLIENT.CLIENT_ID from CLIENT where
                // CLIENTNUMBER = (select min(CLIENT.CLIENTNUMBER) from CLIENT where
                // CLIENT.CUSTOMER_ID = ?) and CUSTOMER_ID = ?, with 7 bound twice. Without a
                // customer (-1) the inner select spans all clients and the first matching row is
                // used.
                sqlStatement = sqlStatement + "(" + sqlAddit + sqlTables + sqlWhere + ")" + sqlWhere2;
            } else {
                sqlStatement = sqlStatement + "(" + sqlAddit + sqlTables + ")";
            }
            stmt = con.prepareStatement(sqlStatement);
            if (customerID != -1) {
                stmt.setLong(idx++, customerID);
                stmt.setLong(idx++, customerID);
            }
            int i = 1;
            rs = stmt.executeQuery();
            // With no client, min or max is NULL and nothing matches, which raises an
            // ExhaustedResultSetException to the handler; null is returned if the handler returns.
            if (!rs.next()) {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
            long id = rs.getLong(1);
            Client client = getClientByID(id);
            return client;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
     public long getClientSameShortCountCode(long customerID, long clientID, String shortCountCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Returns the number of another client of the same customer that already uses the
            // short count code, or -1 if none; the client itself is excluded by its ID.
            String sqlStatement =
                    "select cl.clientnumber\n"
                    + "from client cl\n"
                    + "where cl.client_id <> ? \n"
                    + "and cl.customer_id =  ? \n"
                    + "and cl.shortcountcode = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            stmt.setLong(index++, clientID);
            stmt.setLong(index++, customerID);
            stmt.setString(index++, shortCountCode);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }


    @Override
    public long getMaxClientNumber(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // For a customer without clients max returns SQL NULL, which getLong reads as 0. 0 is
            // also returned after a handled error.
            String sqlStatement = "select max(clientnumber) from client where customer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            rs.next();
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // In case of an exception return 0
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    private static String getSQLSelectAll() {
        return "select C.CLIENT_ID, CR.CLIENT_ID, CPP.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.LEGACYCODE, C.NAME, " +
                "C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, C.PHONENUMBER, C.MOBILEPHONENUMBER, C.FLAG_ID, " +
                "C.FLAGSTARTDATE, C.DATEACTIVE, C.DATEINACTIVE, C.REMARK, C.presortnumber, c.budgetclient, " +
                "C.ADMINNUMBER, CR.LABELNAME, CR.BIRTHDATE, CR.DECEASEDDATE, CR.DEPARTMENTROOM_ID, " +
                "CR.CLIENTCATEGORY_ID, CR.SYSTEMUSER_ID, CR.TIMESTAMP, CPP.DISTRIBUTIONPOINT_ID, " +
                "CPP.DELIVERYPOINT_ID, CPP.SYSTEMUSER_ID, CPP.TIMESTAMP, F.CODE, DR.ROOMNUMBER, " +
                "DR.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, " +
                "CC.CATEGORYCODE, CC.DESCRIPTION, " +
                "DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DELP.CODE, DELP.DESCRIPTION " +
                "from CLIENT C left outer join " +
                "(CLIENTRESIDENT CR left outer join (DEPARTMENTROOM DR left outer join " +
                "DEPARTMENT DEP on DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID) on " +
                "CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID " +
                "left outer join CLIENTCATEGORY CC on CR.CLIENTCATEGORY_ID = CC.CLIENTCATEGORY_ID) on " +
                "C.CLIENT_ID = CR.CLIENT_ID " +
                "left outer join (CLIENTPRIVATEPERSON CPP left outer join " +
                "DISTRIBUTIONPOINT DIP on CPP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                "left outer join DELIVERYPOINT DELP on CPP.DELIVERYPOINT_ID = DELP.DELIVERYPOINT_ID) on " +
                "C.CLIENT_ID = CPP.CLIENT_ID left outer join FLAG F on C.FLAG_ID = F.FLAG_ID " +
                "where 0 = 0";	// always true
    }

    private static String getSQLSelectAllPrivatePersons() {
        // Column list read by getCollectionPrivatePersons; the flag description sub-select from
        // the base class sits between the flag code and the distribution point columns. The text
        // ends after the join conditions, so callers can append AND clauses.
        return "select C.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.LEGACYCODE, C.NAME, " +
                "C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, C.PHONENUMBER, C.MOBILEPHONENUMBER, C.FLAG_ID, " +
                "C.FLAGSTARTDATE, C.DATEACTIVE, C.DATEINACTIVE, C.REMARK, C.CLIENTTYPE, C.presortnumber," +
                "C.SHORTCOUNTCODE, C.PUBLICSERVICENUMBER, C.ALLOWONETIMECHARGE, C.ALLOWREPAIR, C.ONETIMECHARGED, C.budgetclient, " +
                "C.ADMINNUMBER, CPP.DISTRIBUTIONPOINT_ID, CPP.DELIVERYPOINT_ID, CPP.SYSTEMUSER_ID, CPP.TIMESTAMP, F.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("F.FLAG_ID", "FLAG") +
                ", DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DELP.CODE, DELP.DESCRIPTION, " +
                "DIP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION " +
                ", CB.CLIENTINVOICECATEGORY_ID, CIC.CODE, CIC.DESCRIPTION, CIC.ACTIVE " +
                "from CLIENT C left outer join FLAG F on C.FLAG_ID = F.FLAG_ID, " +
                "CLIENTPRIVATEPERSON CPP left outer join " +
                "DELIVERYPOINT DELP on CPP.DELIVERYPOINT_ID = DELP.DELIVERYPOINT_ID, " +
                "DISTRIBUTIONPOINT DIP, DEPARTMENT DEP " +
                ", CLIENTBILLINGINFO CB LEFT OUTER JOIN CLIENTINVOICECATEGORY CIC ON " +
                "                     CIC.CLIENTINVOICECATEGORY_ID = CB.CLIENTINVOICECATEGORY_ID" +
                " where C.CLIENT_ID = CPP.CLIENT_ID and CPP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                "and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID" +
                " AND CB.CLIENT_ID = C.CLIENT_ID ";
    }

    private static String getSQLSelectAllResidents() {
        // Column list read by getCollectionResidents and getAllResidentsForWeb in the order of
        // their loader calls. Room, department and billing info are inner joins, while flag and
        // client category are outer joins, matching the loaders that tolerate a missing flag or
        // category.
        return "select C.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.LEGACYCODE, C.NAME, " +
                "C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, C.PHONENUMBER, C.MOBILEPHONENUMBER, C.FLAG_ID, " +
                "C.FLAGSTARTDATE, C.DATEACTIVE, C.DATEINACTIVE, C.REMARK, C.CLIENTTYPE, C.presortnumber, " +
                "C.SHORTCOUNTCODE, C.PUBLICSERVICENUMBER, C.ALLOWONETIMECHARGE, C.ALLOWREPAIR, C.ONETIMECHARGED, C.budgetclient," +
                "C.ADMINNUMBER, CR.LABELNAME, CR.BIRTHDATE, CR.DECEASEDDATE, CR.DEPARTMENTROOM_ID, " +
                "CR.CLIENTCATEGORY_ID, CR.SYSTEMUSER_ID, CR.TIMESTAMP, CR.LAUNDRYSERVICESPARTICIPANT, CR.NUMBEROFLOCATIONS, F.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("F.FLAG_ID", "FLAG") +
                ", DR.ROOMNUMBER,DR.ACTIVE, DR.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, "
                + "DEP.DESCRIPTION, CC.CATEGORYCODE, CC.DESCRIPTION " +
                " , CB.CLIENTINVOICECATEGORY_ID, CIC.CODE, CIC.DESCRIPTION,CIC.ACTIVE "
                + "from CLIENT C left outer join FLAG F on C.FLAG_ID = F.FLAG_ID, " +
                "CLIENTRESIDENT CR left outer join " +
                "CLIENTCATEGORY CC on CR.CLIENTCATEGORY_ID = CC.CLIENTCATEGORY_ID, DEPARTMENTROOM DR, " +
                "DEPARTMENT DEP " +
                ", CLIENTBILLINGINFO CB LEFT OUTER JOIN CLIENTINVOICECATEGORY CIC ON " +
                "                     CIC.CLIENTINVOICECATEGORY_ID = CB.CLIENTINVOICECATEGORY_ID" +
                " where C.CLIENT_ID = CR.CLIENT_ID and CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID " +
                "and DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID" +
                " AND CB.CLIENT_ID = C.CLIENT_ID ";
    }

    private static String getSQLSelectAllResidentsCountOnly() {
        // Shares the from and where of getSQLSelectAllResidents, so for the same extra conditions
        // the count equals the number of rows the full select returns.
        return "select count(C.CLIENT_ID)" + ""
                + "from CLIENT C left outer join FLAG F on C.FLAG_ID = F.FLAG_ID, " +
                "CLIENTRESIDENT CR left outer join " +
                "CLIENTCATEGORY CC on CR.CLIENTCATEGORY_ID = CC.CLIENTCATEGORY_ID, DEPARTMENTROOM DR, " +
                "DEPARTMENT DEP " +
                ", CLIENTBILLINGINFO CB LEFT OUTER JOIN CLIENTINVOICECATEGORY CIC ON " +
                "                     CIC.CLIENTINVOICECATEGORY_ID = CB.CLIENTINVOICECATEGORY_ID" +
                " where C.CLIENT_ID = CR.CLIENT_ID and CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID " +
                "and DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID" +
                " AND CB.CLIENT_ID = C.CLIENT_ID ";
    }

    private static String getSQLSelectOneRecord() {
        // Single-client select read by getClientFromRS. Both subtables are outer-joined, so the
        // null pattern of columns 2 and 3 tells which subtype the client has.
        return "select C.CLIENT_ID, CR.CLIENT_ID, CPP.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, " +
                "C.LEGACYCODE, C.NAME, C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, " +
                "C.PHONENUMBER, C.MOBILEPHONENUMBER, C.FLAG_ID, C.FLAGSTARTDATE, C.DATEACTIVE, " +
                " C.DATEINACTIVE, C.REMARK, C.CLIENTTYPE, C.presortnumber, C.SHORTCOUNTCODE, C.PUBLICSERVICENUMBER, " +
                "C.ALLOWONETIMECHARGE, C.ALLOWREPAIR, C.ONETIMECHARGED, C.budgetclient," +
                "C.ADMINNUMBER, CR.LABELNAME, CR.BIRTHDATE, CR.DECEASEDDATE, CR.DEPARTMENTROOM_ID, CR.CLIENTCATEGORY_ID, " +
                "CR.SYSTEMUSER_ID, C.TIMESTAMP,  CR.LAUNDRYSERVICESPARTICIPANT, CR.NUMBEROFLOCATIONS, " +
                "CPP.DISTRIBUTIONPOINT_ID, CPP.DELIVERYPOINT_ID, CPP.SYSTEMUSER_ID, C.TIMESTAMP " +
                "from CLIENT C left outer join CLIENTRESIDENT CR on C.CLIENT_ID = CR.CLIENT_ID " +
                "left outer join CLIENTPRIVATEPERSON CPP on C.CLIENT_ID = CPP.CLIENT_ID " +
                "where C.CLIENT_ID = ?";
    }

    private static String getSQLInsert() {
        // 27 columns: the ID followed by the 26 values in createOrStore's bind order; getParams
        // receives the same count.
        final String sqlInsert = "insert into CLIENT (CLIENT_ID, CUSTOMER_ID, CLIENTNUMBER, LEGACYCODE, NAME, " +
                "SEARCHNAME, FIRSTNAME, GENDER, EMAIL, PHONENUMBER, MOBILEPHONENUMBER, " +
                "FLAG_ID, FLAGSTARTDATE, DATEACTIVE, DATEINACTIVE, REMARK, " +
                "CLIENTTYPE, SYSTEMUSER_ID, TIMESTAMP, presortnumber, SHORTCOUNTCODE, PUBLICSERVICENUMBER, budgetclient, " +
                "ALLOWONETIMECHARGE, ALLOWREPAIR, ONETIMECHARGED, ADMINNUMBER) values ( " + getParams(27) + " )";
        return sqlInsert;
    }

    private static String getSQLUpdate() {
        // 26 assignments followed by the ID in the where clause, in the same order as the insert
        // without its leading ID.
        return "update CLIENT set CUSTOMER_ID = ?, CLIENTNUMBER = ?, LEGACYCODE = ?, NAME = ?, " +
                "SEARCHNAME = ?, FIRSTNAME = ?, GENDER = ?, EMAIL = ?, PHONENUMBER = ?, " +
                "MOBILEPHONENUMBER = ?, FLAG_ID = ?, FLAGSTARTDATE = ?, DATEACTIVE = ?, " +
                "DATEINACTIVE = ?, REMARK = ?, " +
                "CLIENTTYPE = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ?, presortnumber = ?, " +
                "SHORTCOUNTCODE = ?, PUBLICSERVICENUMBER = ?, budgetclient = ?, ALLOWONETIMECHARGE = ?, ALLOWREPAIR = ?, ONETIMECHARGED = ?, " +
                "ADMINNUMBER = ?  " +
                "where CLIENT_ID = ? ";
    }

    private static String getSQLInsertResident() {
        // Ten columns: the client ID and the nine values bound by createOrStoreResident.
        final String sqlInsertRec = "insert into CLIENTRESIDENT (CLIENT_ID, LABELNAME, BIRTHDATE, " +
                "DECEASEDDATE, DEPARTMENTROOM_ID, CLIENTCATEGORY_ID, SYSTEMUSER_ID, TIMESTAMP, LAUNDRYSERVICESPARTICIPANT, NUMBEROFLOCATIONS " +
                ") values ( " + getParams(10) + " )";
        return sqlInsertRec;
    }

    private static String getSQLUpdateResident() {
        return "update CLIENTRESIDENT set LABELNAME = ?, BIRTHDATE = ?, DECEASEDDATE = ?, " +
                "DEPARTMENTROOM_ID = ?, CLIENTCATEGORY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                ", LAUNDRYSERVICESPARTICIPANT = ?, NUMBEROFLOCATIONS = ? " +
                "where CLIENT_ID = ? ";
    }

    private static String getSQLInsertPrivatePerson() {
        // Five columns: the client ID plus the four private person values.
        final String sqlInsertRec = "insert into CLIENTPRIVATEPERSON (CLIENT_ID, DISTRIBUTIONPOINT_ID, " +
                "DELIVERYPOINT_ID, SYSTEMUSER_ID, TIMESTAMP " +
                ") values ( " + getParams(5) + " )";
        return sqlInsertRec;
    }

    private static String getSQLUpdatePrivatePerson() {
        return "update CLIENTPRIVATEPERSON set DISTRIBUTIONPOINT_ID = ?, " +
                "DELIVERYPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +
                "where CLIENT_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from CLIENT where CLIENT_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // for update locks the client row for the rest of the transaction while its system user
        // and timestamp are read.
        return "select SYSTEMUSER_ID, TIMESTAMP from CLIENT where CLIENT_ID = ? for update ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Maps criteria property names to the column expressions of the statements in this class.
        // The aliases differ per statement: C, DR, DIP and F in the list loaders; cl, dr, ccp, a,
        // cat and ih in the switchboard search. An unknown name throws IllegalArgumentException,
        // so every property used in criteria for these loaders needs an entry.
        if (property.equals("customer"))
            return "C.CUSTOMER_ID";
        if (property.equals("client_ID"))
            return "C.CLIENT_ID";
        if (property.equals("clientNumber"))
            return "C.CLIENTNUMBER";
        if (property.equals("searchName"))
            return "C.SEARCHNAME";
        if (property.equals("name"))
            return "C.NAME";
        if (property.equals("adminNumber"))
            return "C.ADMINNUMBER";
        if (property.equals("departmentRoomNo"))
            return "DR.ROOMNUMBER";
        if (property.equals("crdepartment"))
            return "DR.DEPARTMENT_ID";
        if (property.equals("cppdepartment"))
            return "DIP.DEPARTMENT_ID";
        if (property.equals("departmentRoom"))
            return "DR.DEPARTMENTROOM_ID";
        if (property.equals("dateActive"))
            return "C.DATEACTIVE";
        if (property.equals("dateInactive"))
            return "C.DATEINACTIVE";
        if (property.equals("legacyCode"))
            return "C.LEGACYCODE";
        if (property.equals("firstName"))
            return "C.FIRSTNAME";
        if (property.equals("gender"))
            return "C.GENDER";
        if (property.equals("email"))
            return "C.EMAIL";
        if (property.equals("phoneNumber"))
            return "C.PHONENUMBER";
        if (property.equals("mobilePhoneNumber"))
            return "C.MOBILEPHONENUMBER";
        if (property.equals("flagStartDate"))
            return "C.FLAGSTARTDATE";
        if (property.equals("remark"))
            return "C.REMARK";
        if (property.equals("flag.code"))
            return "F.CODE";
        if (property.equals("presortNumber"))
            return "C.PRESORTNUMBER";
        // These two markers map to placeholder strings; dynamicGetCollection and
        // getAllResidentsForWeb remove them from the criteria before any where clause is built.
        if (property.equals("residentsWithNoStops"))
            return "residentsWithNoStops";
        if (property.equals("SRCH_SEARCHNAME"))
            return "cl.searchname";
        if (property.equals("SRCH_CLIENTNUMBER"))
            return "cl.clientnumber";
        if (property.equals("SRCH_CLIENTNAME"))
            return "cl.name";
        if (property.equals("SRCH_ADMINNUMBER"))
            return "c.adminnumber";
        if (property.equals("SRCH_ROOMNUMBER"))
            return "dr.roomnumber";
        if (property.equals("SRCH_CONTACTPERSON_NAME"))
            return "ccp.name";
        if (property.equals("SRCH_CONTACTPERSON_ZIPCODE"))
            return "a.zipcode";
        if (property.equals("SRCH_CONTACTPERSON_PHONE"))
            return "ccp.phone";
        if (property.equals("SRCH_INVOICECATEGORY"))
            return "cat.categorycode";
        if (property.equals("SRCH_INVOICE_NUMBER"))
            return "ih.invoicenumber";
        if (property.equals("calledForMoveClientItem"))
            return "";
        if (property.equals("clientType"))
            return "c.clienttype";
        if (property.equals("departmentroom_id")) {
            return "DR.DEPARTMENTROOM_ID";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    @Override
    protected void actionsAfterCreatePO(Client obj) throws ServerArchipelException {
        // Saves the dependent records once the client has its ID: contact persons for residents,
        // finishing methods, billing info, rent adjustments, no-budget clients, flex fields and
        // production finishing methods.
        Client c = obj;
        if (obj instanceof ClientResident) {
            ClientResident cr = (ClientResident) obj;
            genericStoreAll(cr.getID(), cr.getAllContactPersons());
        }

        genericStoreAll(c.getID(), c.getAllFinishingMethods());

        // The billing info takes the client's ID and is expected to be present, since it is used
        // without a null check.
        c.getBillingInfo().setID(obj.getID());
        genericCreate(c.getBillingInfo());

        genericStoreAll(c.getID(), c.getAllClientRentAdjustments(), ClientRentAdjustment.class);

        genericStoreAll(c.getID(), c.getAllNoBudgetClients());

        if (hasFlexFields() && obj.getAllDialogFlexFields() != null) {
            // The Client dialog ID is looked up by its code. removeAllDialogFlexFields is called
            // for this client and dialog before every entry is marked and written again.
            long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Client");
            pdDialogFlexFields.removeAllDialogFlexFields(obj.getID(), dialogID);

            Iterator<DialogFlexFields> it = obj.getAllDialogFlexFields().iterator();
            // assign dialog and entity ID, mark for insert
            while (it.hasNext()) {
                DialogFlexFields dff = it.next();
                dff.setDialog(new Dialogs(dialogID));
                dff.setEntityID(obj.getID());
                dff.setDbFlag('I');
            }

            genericStoreAll(obj.getID(), obj.getAllDialogFlexFields());
        }
        genericStoreAll(c.getID(), c.getAllClientProdFinishingMethods());
    }

    @Override
    protected void actionsBeforeCreatePO(Client obj) throws ServerArchipelException {
        // A private person's delivery point is saved before the client row, so the client can
        // store its ID.
        if (obj instanceof ClientPrivatePerson) {
            ClientPrivatePerson cpp = (ClientPrivatePerson) obj;
            try {
                if (null != cpp.getDeliveryPoint()) {
                    // existsDeliveryPoint is given the customer ID and the delivery point code. A
                    // positive result becomes the delivery point's ID, although a new delivery
                    // address is still created.
                    long dpID = pdDeliveryPoint.existsDeliveryPoint(cpp.getCustomer().getID(), cpp.getDeliveryPoint().getCode());
                    // If location exists, save the deliveryaddress and use the IDs of the existing component.
                    if (dpID > 0) {
                        cpp.getDeliveryPoint().setCustomer(cpp.getCustomer());
                        cpp.getDeliveryPoint().getDeliveryAddress().setID(genericCreate(cpp.getDeliveryPoint().getDeliveryAddress()));
                        cpp.getDeliveryPoint().setID(dpID);

                    } else {
                        // Otherwise the address is created first, so its ID is set before the
                        // delivery point that refers to it is created.
                        cpp.getDeliveryPoint().setCustomer(cpp.getCustomer());
                        cpp.getDeliveryPoint().getDeliveryAddress().setID(genericCreate(cpp.getDeliveryPoint().getDeliveryAddress()));
                        cpp.getDeliveryPoint().setID(genericCreate(cpp.getDeliveryPoint()));
                    }

                }
            } catch (DelPointAlreadyExistsException dpe) {

                // The rethrown exception names the client number and keeps the original message.
                throw new DelPointAlreadyExistsException(getResourceBundle().getString("msgPrivatePerson1") + " " + cpp.getClientNumber() + " " + getResourceBundle().getString("msgPrivatePerson2") + " " + getResourceBundle().getString("msgPrivatePerson3"), dpe.getOriginalMessage());
            }
        }
    }

    @Override
    protected void actionsAfterStorePO(Client obj) throws ServerArchipelException {
        // The same dependents as after create, except that billing info is created only when it
        // has no ID yet (-1) and stored otherwise, flex fields are rewritten only when the list is
        // non-empty, and finishing methods are not stored here.
        Client c = obj;
        if (obj instanceof ClientResident) {
            ClientResident cr = (ClientResident) obj;
            genericStoreAll(cr.getID(), cr.getAllContactPersons());
        }

        // Example: a client loaded without billing info that gets a new billing info object with
        // ID -1 has it created under the client's ID.
        if (obj.getBillingInfo().getID() == -1) {
            obj.getBillingInfo().setID(obj.getID());
            genericCreate(obj.getBillingInfo());
        } else {
            genericStore(obj.getBillingInfo());
        }

        genericStoreAll(c.getID(), c.getAllClientRentAdjustments());
        genericStoreAll(c.getID(), c.getAllNoBudgetClients());

        if (hasFlexFields() && c.getAllDialogFlexFields() != null && c.getAllDialogFlexFields().size() > 0) {
            long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Client");
            pdDialogFlexFields.removeAllDialogFlexFields(c.getID(), dialogID);

            Iterator<DialogFlexFields> it = c.getAllDialogFlexFields().iterator();
            // assign dialog and entity ID, mark for insert

            while (it.hasNext()) {
                DialogFlexFields dff = it.next();
                dff.setDialog(new Dialogs(dialogID));
                dff.setEntityID(c.getID());
                dff.setDbFlag('I');
            }

            genericStoreAll(c.getID(), c.getAllDialogFlexFields());
        }
        genericStoreAll(c.getID(), c.getAllClientProdFinishingMethods());
    }


	@Override
	protected void actionsBeforeStorePO(Client obj) throws ServerArchipelException {

		// A new delivery point (ID -1) is created together with its address; for an existing one
		// only the address is updated, and the delivery point itself is not stored.
		if (obj instanceof ClientPrivatePerson) {

			ClientPrivatePerson cpp = (ClientPrivatePerson) obj;

			try {
				if (cpp.getDeliveryPoint() != null) {
					if (cpp.getDeliveryPoint().getID() == -1) {

						// Create the delivery point and return the id to set
						// the FK delivery point
						cpp.getDeliveryPoint().setCustomer(cpp.getCustomer());
						cpp.getDeliveryPoint().getDeliveryAddress().setID(genericCreate(cpp.getDeliveryPoint().getDeliveryAddress()));
						cpp.getDeliveryPoint().setID(genericCreate(cpp.getDeliveryPoint()));
					} else {
						genericStore(cpp.getDeliveryPoint().getDeliveryAddress());
					}
				}
			} catch (DelPointAlreadyExistsException dpe) {

				// Catch this exception and pass an extended message
				throw new DelPointAlreadyExistsException(getResourceBundle().getString("msgPrivatePerson1") + " " + cpp.getClientNumber() + " "
						+ getResourceBundle().getString("msgPrivatePerson2") + " " + getResourceBundle().getString("msgPrivatePerson3"), dpe.getOriginalMessage());
			}
		}
	}

	// -------------------------------------------------------------------------------
	private void createLink(Client client) throws ServerArchipelException {

		// Writes a CLIENT_LINK row whose link ID equals the client ID, copying customer, number
		// and name, the room for residents and the delivery point for private persons that have
		// one; the other columns get NULL.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			// Create link
			String sqlStatement = "insert into client_link " + "(" + "client_link_id, " + "client_id, " + "customer_link_id, " + "deliverypoint_link_id, " + "clientnumber, "
					+ "name, " + "departmentroom_id, " + "systemuser_id, " + "timestamp" + ") values (" + "?, ?, ?, ?, ?, ?, ?, ?, ?) " + "";

			stmt = con.prepareStatement(sqlStatement);

			// client_link_id
			stmt.setLong(1, client.getID());
			// client_id
			stmt.setLong(2, client.getID());
			// customer_link_id
			stmt.setLong(3, client.getCustomer().getID());
			// deliverypoint_link_id
			if (client instanceof ClientPrivatePerson) {
				if (((ClientPrivatePerson) client).getDeliveryPoint() != null) {
					stmt.setLong(4, ((ClientPrivatePerson) client).getDeliveryPoint().getID());
				} else {
					stmt.setNull(4, Types.NUMERIC);
				}
			} else {
				stmt.setNull(4, Types.NUMERIC);
			}
			// clientnumber
			stmt.setLong(5, client.getClientNumber());
			// name
			stmt.setString(6, client.getName());
			// departmentroom_id
			if (client instanceof ClientResident) {
				stmt.setLong(7, ((ClientResident) client).getDepartmentRoom().getID());
			} else {
				stmt.setNull(7, Types.NUMERIC);
			}
			// systemuser_id
			stmt.setLong(8, getSysUserID());
			// timestamp
			stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));

			stmt.executeUpdate();

		} catch (Exception e) {
			// Errors go to the handler here instead of to the caller.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	// -------------------------------------------------------------------------------
	private void storeLink(Client client) throws ServerArchipelException {

		// Rewrites the same fields on the link row found by the client ID; if no link row exists,
		// nothing is updated.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			// Store link
			String sqlStatement = "update client_link set " + "client_id = ?, " + "customer_link_id = ?, " + "deliverypoint_link_id = ?, " + "clientnumber = ?, "
					+ "name = ?, " + "departmentroom_id = ?, " + "systemuser_id = ?, " + "timestamp = ? " + "where " + "client_link_id = ? " + "";

			stmt = con.prepareStatement(sqlStatement);

			// client_id
			stmt.setLong(1, client.getID());
			// customer_link_id
			stmt.setLong(2, client.getCustomer().getID());
			// deliverypoint_link_id
			if (client instanceof ClientPrivatePerson) {
				if (((ClientPrivatePerson) client).getDeliveryPoint() != null) {
					stmt.setLong(3, ((ClientPrivatePerson) client).getDeliveryPoint().getID());
				} else {
					stmt.setNull(3, Types.NUMERIC);
				}
			} else {
				stmt.setNull(3, Types.NUMERIC);
			}
			// clientnumber
			stmt.setLong(4, client.getClientNumber());
			// name
			stmt.setString(5, client.getName());
			// departmentroom_id
			if (client instanceof ClientResident) {
				stmt.setLong(6, ((ClientResident) client).getDepartmentRoom().getID());
			} else {
				stmt.setNull(6, Types.NUMERIC);
			}
			// systemuser_id
			stmt.setLong(7, getSysUserID());
			// timestamp
			stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			// client_link_id
			stmt.setLong(9, client.getID());

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public void loadInfoLink(PersistentObject po) throws ServerArchipelException {

		// Cast in order to use the methods of the ClientLink class
		ClientLink clientLink = (ClientLink) po;

		// Fills a ClientLink's client number and name from CLIENT_LINK by its ID; the link can
		// outlive the client, because remove only clears its client_id.
		Connection con = Transaction.getConnection();

		PreparedStatement stmtLoadLink = null;
		ResultSet rs = null;

		try {

			stmtLoadLink = con.prepareStatement("select " + "CLIENTNUMBER, " + "NAME " + "from CLIENT_LINK " + "where CLIENT_LINK_ID = ?");

			stmtLoadLink.setLong(1, clientLink.getID());

			rs = stmtLoadLink.executeQuery();

			if (!rs.next()) {
				// This link does not exist anymore, we consider this as an
				// error
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// clientnumber
			int idx = 1;
			clientLink.setClientNumber(rs.getLong(idx++));
			// name
			clientLink.setClientName(rs.getString(idx++));

		} catch (SQLException sqlE) {
			ExceptionHandlerServer.handle(sqlE);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadLink != null) {
					stmtLoadLink.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	// -------------------------------------------------------------------------------
	private void removeLink(long id) throws ServerArchipelException {

		// Detaches the link from the client by setting client_id to NULL and stamping user and
		// time, keeping the row's copied data.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			// Remove link
			String sqlStatement = "update client_link set " + "client_id = null, " + "systemuser_id = ?, " + "timestamp = ? " + "where " + "client_link_id = ? " + "";

			stmt = con.prepareStatement(sqlStatement);

			// systemuser_id
			stmt.setLong(1, getSysUserID());
			// timestamp
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			// client_link_id
			stmt.setLong(3, id);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Client info load for the Client maintain screen. Loads an extra data set from related tables, besides the data that is loaded via the normal client object load,
	 * and adds it to the existing object. Note that the method also enriches the other client object data of the given client.
	 * 
	 * @param client
	 *            The object to enrich
	 */
	@Override
	public void loadClientExtraInfoForMaintainScreen(Client client) throws ServerArchipelException {

		// Enriches an already loaded client with customer number and name, department, currency
		// and flag for the maintenance screen. Both statements return the same 14 columns, the
		// private person one selecting NULL for the room number.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		if (client == null) {
			return;
		}

		// All joins are inner joins, so a client without room, department or customer currency
		// gets no row and is left unchanged.
		try {

			if (client instanceof ClientResident) {

				// Sql for residents
				sqlStatement = "select " + "c.customernumber, " + "c.name, " + "       " + "dr.roomnumber, " + "       " + "d.department_id, "
						+ "d.departmentnumber, " + "d.description " + ",       " + "c.customernumber, c.name, " + "       " + "crr.currency_id, " + "crr.code, "
						+ "crr.description, " + "crr.decimals, " + "crr.invoiceamountdecimals " + "       " + ", cl.FLAG_ID " + "from client cl, "
						+ "clientresident cr, " + "customer c, " + "department d, " + "departmentroom dr, " + "currency crr " + "where " + "cl.client_id = ? " + "and "
						+ "      " + "cl.client_id = cr.client_id " + "      " + "and cl.customer_id = c.customer_id " + "      " + "and cr.departmentroom_id = dr.departmentroom_id "
						+ "      " + "and dr.department_id = d.department_id " + "      " + "and c.currency_id = crr.currency_id";

			} else {

				// Sql for private persons
				sqlStatement = "select " + "c.customernumber, " + "c.name, " + "       " + "null, " + "       " + "d.department_id, "
						+ "d.departmentnumber, " + "d.description, " + "       " + "c.customernumber, c.name, " + "       " + "crr.currency_id, " + "crr.code, "
						+ "crr.description, " + "crr.decimals, " + "crr.invoiceamountdecimals " + "       " + ", cl.FLAG_ID " + "from client cl, "
						+ "clientprivateperson cpp, " + "customer c, " + "department d, " + "distributionpoint dp, " + "currency crr " + "where " + "cl.client_id = ? " + "and "
						+ "      " + "cl.client_id = cpp.client_id " + "      " + "and cl.customer_id = c.customer_id " + "      "
						+ "and cpp.distributionpoint_id = dp.distributionpoint_id " + "      " + "and dp.department_id = d.department_id " + "      "
						+ "and c.currency_id = crr.currency_id";
			}

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, client.getID());

			rs = stmt.executeQuery();

			// Nothing changes when no row is found.
			if (rs.next()) {

				// customer
				client.getCustomer().setNumber(rs.getLong(1));
				client.getCustomer().setName(rs.getString(2));

				// resident or private person
				if (client instanceof ClientResident) {

					((ClientResident) client).getDepartmentRoom().setRoomNumber(rs.getString(3));
					((ClientResident) client).getDepartmentRoom().setDepartment(new Department(rs.getLong(4)));
					((ClientResident) client).getDepartmentRoom().getDepartment().setNumber(rs.getLong(5));
					((ClientResident) client).getDepartmentRoom().getDepartment().setDescription(rs.getString(6));

				} else if (client instanceof ClientPrivatePerson) {

					((ClientPrivatePerson) client).getDistributionPoint().setDepartment(new Department(rs.getLong(4)));
					((ClientPrivatePerson) client).getDistributionPoint().getDepartment().setNumber(rs.getLong(5));
					((ClientPrivatePerson) client).getDistributionPoint().getDepartment().setDescription(rs.getString(6));
				}

				// customer
				client.getCustomer().setNumber(rs.getLong(7));
				client.getCustomer().setName(rs.getString(8));
				// Currency columns 9–13 fill a new Currency object on the customer.
				client.getCustomer().setCurrency(new Currency(rs.getLong(9)));
				client.getCustomer().getCurrency().setCode(rs.getString(10));
				client.getCustomer().getCurrency().setDescription(rs.getString(11));
				client.getCustomer().getCurrency().setDecimals(rs.getInt(12));
				client.getCustomer().getCurrency().setInvoiceAmountDecimals(rs.getInt(13));
				// customer is loaded now

				long id14 = rs.getLong(14);

				if (rs.wasNull()) {
					// FLAG_ID is null, no flag
					client.setFlag(null);
				} else {

					// The flag is loaded fully with genericLoadInfo when FLAG_ID is set.
					client.setFlag(new Flag(id14));

					// Load the flag data
					genericLoadInfo(client.getFlag());
				}

			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Client info load for the Print Queue. Loads an extra data set from related tables, besides the data that is loaded via the normal client object load, and adds it
	 * to the existing object.
	 * 
	 * @param client
	 *            The object to enrich
	 */
	@Override
	public void loadClientExtraInfoForPrintQueue(Client client) throws ServerArchipelException {

		// Adds the room, department, distribution point and delivery point data used by the print
		// queue. A missing row is raised as the no-data SQLException and passed to the handler.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		if (client == null) {
			return;
		}

		try {

			// Residents reach their delivery point through the room's distribution point, all by
			// inner joins. Private persons have their own delivery point outer-joined and the
			// distribution point's delivery point inner-joined as fallback.
			if (client instanceof ClientResident) {

				// Sql for residents
				sqlStatement = "select " + "dr.roomnumber, " + "dr.department_id, " + "d.departmentnumber, " + "d.description, " + "       "
						+ "dr.distributionpoint_id, " + "dip.distributionpointnumber, " + "dip.description, " + "       " + "dip.deliverypoint_id, "
						+ "delp.code, " + "delp.description " + "from clientresident cr, " + "departmentroom dr, " + "department d, " + "distributionpoint dip, "
						+ "deliverypoint delp " + "where " + "cr.client_id = ? " + "      " + "and cr.departmentroom_id = dr.departmentroom_id " + "      "
						+ "and dr.department_id = d.department_id " + "      " + "and dr.distributionpoint_id = dip.distributionpoint_id " + "      "
						+ "and dip.deliverypoint_id = delp.deliverypoint_id " + "";

			} else {

				// Sql for private persons
				sqlStatement = "select " + "dip.distributionpointnumber, " + "dip.description, " + "       " + "cpp.deliverypoint_id, " + "delp.code, "
						+ "delp.description, " + "       " + "dip.deliverypoint_id, " + "delPointLinkedToDIP.code, " + "delPointLinkedToDIP.description " + "from clientprivateperson cpp " + "left outer join deliverypoint delp on cpp.deliverypoint_id = delp.deliverypoint_id, "
						+ "     " + "distributionpoint dip, " + "DELIVERYPOINT delPointLinkedToDIP " + "where " + "cpp.client_id = ? " + "      "
						+ "and cpp.distributionpoint_id = dip.distributionpoint_id " + "and delPointLinkedToDIP.deliverypoint_id = dip.deliverypoint_id " + "";
			}

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, client.getID());

			rs = stmt.executeQuery();

			if (!rs.next()) {
				// This client does not exist anymore, we consider this as an
				// error
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// resident or private person
			if (client instanceof ClientResident) {

				ClientResident cr = (ClientResident) client;

				cr.getDepartmentRoom().setRoomNumber(rs.getString(1));
				cr.getDepartmentRoom().setDepartment(new Department(rs.getLong(2)));
				cr.getDepartmentRoom().getDepartment().setNumber(rs.getLong(3));
				cr.getDepartmentRoom().getDepartment().setDescription(rs.getString(4));
				cr.getDepartmentRoom().setDistributionPoint(new DistributionPoint(rs.getLong(5)));
				cr.getDepartmentRoom().getDistributionPoint().setDistributionPointNumber(rs.getLong(6));
				cr.getDepartmentRoom().getDistributionPoint().setDescription(rs.getString(7));
				cr.getDepartmentRoom().getDistributionPoint().setDeliveryPoint(new DeliveryPoint(rs.getLong(8)));
				cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().setCode(rs.getString(9));
				cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().setDescription(rs.getString(10));

			} else if (client instanceof ClientPrivatePerson) {

				ClientPrivatePerson cpp = (ClientPrivatePerson) client;

				cpp.getDistributionPoint().setDistributionPointNumber(rs.getLong(1));
				cpp.getDistributionPoint().setDescription(rs.getString(2));

				// Column 3 is the private person's own delivery point ID and is read only to test
				// it for null. Without one, columns 6–8 give the distribution point's delivery
				// point; with one, columns 4–5 fill the delivery point already on the object.
				rs.getLong(3);

				if (rs.wasNull()) {
					// The client has no own delivery point, use the one of the distribution point
					cpp.getDistributionPoint().setDeliveryPoint(new DeliveryPoint(rs.getLong(6)));
					cpp.getDistributionPoint().getDeliveryPoint().setCode(rs.getString(7));
					cpp.getDistributionPoint().getDeliveryPoint().setDescription(rs.getString(8));

				} else {
					cpp.getDeliveryPoint().setCode(rs.getString(4));
					cpp.getDeliveryPoint().setDescription(rs.getString(5));
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Client info load for invoicing. Loads an extra data set from related tables, besides the data that is loaded via the normal client object load, and adds it to the
	 * existing object.
	 * 
	 * @param client
	 *            The object to enrich
	 */
	@Override
	public void loadClientExtraInfoForInvoicing(Client client) throws ServerArchipelException {

		// Adds the same resident data as for the print queue. For private persons it reads the
		// distribution point number, description and department, plus the delivery point code and
		// description when the object has a delivery point.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		if (client == null) {
			return;
		}

		try {

			if (client instanceof ClientResident) {

				// Sql for residents
				sqlStatement = "select " + "dr.roomnumber, " + "dr.department_id, " + "d.departmentnumber, " + "d.description, " + "       "
						+ "dr.distributionpoint_id, " + "dip.distributionpointnumber, " + "dip.description, " + "       " + "dip.deliverypoint_id, "
						+ "delp.code, " + "delp.description " + "from clientresident cr, " + "departmentroom dr, " + "department d, " + "distributionpoint dip, "
						+ "deliverypoint delp " + "where " + "cr.client_id = ? " + "      " + "and cr.departmentroom_id = dr.departmentroom_id " + "      "
						+ "and dr.department_id = d.department_id " + "      " + "and dr.distributionpoint_id = dip.distributionpoint_id " + "      "
						+ "and dip.deliverypoint_id = delp.deliverypoint_id " + "";

			} else {

				// Sql for private persons
				// Note: a private person might not have a delivery point!
				sqlStatement = "select " + "dip.distributionpointnumber, " + "dip.description, " + "       " + "dip.department_id, "
						+ "dep.departmentnumber, " + "       " + "delp.code, " + "delp.description " + "from clientprivateperson cpp "
						+ "left outer join deliverypoint delp on cpp.deliverypoint_id = delp.deliverypoint_id, " + "distributionpoint dip, "
						+ "department dep where " + "cpp.client_id = ? " + "      " + "and cpp.distributionpoint_id = dip.distributionpoint_id "
						+ "      " + "and dip.department_id = dep.department_id " + "";
			}

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, client.getID());

			rs = stmt.executeQuery();

			if (!rs.next()) {
				// This client does not exist anymore, we consider this as an
				// error
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// resident or private person
			if (client instanceof ClientResident) {

				ClientResident cr = (ClientResident) client;

				cr.getDepartmentRoom().setRoomNumber(rs.getString(1));
				cr.getDepartmentRoom().setDepartment(new Department(rs.getLong(2)));
				cr.getDepartmentRoom().getDepartment().setNumber(rs.getLong(3));
				cr.getDepartmentRoom().getDepartment().setDescription(rs.getString(4));
				cr.getDepartmentRoom().setDistributionPoint(new DistributionPoint(rs.getLong(5)));
				cr.getDepartmentRoom().getDistributionPoint().setDistributionPointNumber(rs.getLong(6));
				cr.getDepartmentRoom().getDistributionPoint().setDescription(rs.getString(7));
				cr.getDepartmentRoom().getDistributionPoint().setDeliveryPoint(new DeliveryPoint(rs.getLong(8)));
				cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().setCode(rs.getString(9));
				cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().setDescription(rs.getString(10));

			} else if (client instanceof ClientPrivatePerson) {

				ClientPrivatePerson cpp = (ClientPrivatePerson) client;

				cpp.getDistributionPoint().setDistributionPointNumber(rs.getLong(1));
				cpp.getDistributionPoint().setDescription(rs.getString(2));

				cpp.getDistributionPoint().setDepartment(new Department(rs.getLong(3)));
				cpp.getDistributionPoint().getDepartment().setNumber(rs.getLong(4));

				// Delivery point can be null
				if (cpp.getDeliveryPoint() != null) {

					cpp.getDeliveryPoint().setCode(rs.getString(5));
					cpp.getDeliveryPoint().setDescription(rs.getString(6));
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Counts the clients of the customer with the given presort number, not counting the excluded client.
	 */
	@Override
	public int getPresortSize(int presortNumber, long customerID, long excludeClientID) throws ServerArchipelException {

		// Counts the customer's clients that share the presort number, excluding one client by ID,
		// for example the one being edited. Returns 0 after a handled error.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		try {

			sqlStatement = "select " + "count(*) " + "from client c " + "where " + "c.presortnumber = ? " + "and c.customer_id = ? " + "and c.client_id != ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, presortNumber);
			stmt.setLong(2, customerID);
			stmt.setLong(3, excludeClientID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			return rs.getInt(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns the lowest presort number of the customer that has fewer clients than the given limit. If there is none, a new presort number is returned, one above
	 * the highest presort number of the customer.
	 * 
	 * @param limit
	 *            The maximum number of clients per presort number
	 */
	@Override
	public int getDefaultPresortNumber(long customerID, int limit) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		try {

			// Groups the customer's clients by positive presort number and keeps groups with fewer
			// than limit members, lowest first. Example: with limit 10, group 1 holding 10 clients
			// and group 2 holding 4, the result is 2.
			sqlStatement = "select " + "c.presortnumber, " + "count(*) " + "from client c " + "where " + "c.customer_id = ? " + "and c.presortnumber > 0 "
					+ "group by c.presortnumber " + "having count(*) < ? " + "order by c.presortnumber";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setInt(2, limit);

			rs = stmt.executeQuery();

			if (!rs.next()) {

				// There are no presort groups yet, or none with room left,
				// so a new presort with a new unique presort number
				rs.close();
				stmt.close();

				// When no group has room, the number after the customer's highest is returned;
				// with no clients at all max is NULL, read as 0, so the result is 1. Example: full
				// groups 1–3 give 4.
				sqlStatement = "select " + "max(c.presortnumber) " + "from client c " + "where " + "c.customer_id = ? ";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, customerID);

				rs = stmt.executeQuery();
				rs.next();

				return rs.getInt(1) + 1;

			} else {
				return rs.getInt(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}


	@Override
	public DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException {
		// Finds a client's distribution point with its cost center and department through four
		// branches: the resident's room, the private person's distribution point, and the same two
		// paths through CLIENT_LINK. All four placeholders get the same ID; the first row returned
		// is used, and null is returned when none match.
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		try {
			String sqlStatement = "select dr.distributionpoint_id, cc.costcenter_id, cc.code, dip.department_id " +
					"from clientresident cr, departmentroom dr, distributionpoint dip, costcenter cc " +
					"where cr.client_id = ? and " +
					"cr.departmentroom_id = dr.departmentroom_id " +
					"and dr.distributionpoint_id = dip.distributionpoint_id " +
					"and dip.costcenter_id = cc.costcenter_id " +
					"union " +
					" select cpp.distributionpoint_id, cc.costcenter_id, cc.code, dip.department_id "+
					"from clientprivateperson cpp, distributionpoint dip, costcenter cc " +
					"where cpp.client_id = ? and " +
					"cpp.distributionpoint_id = dip.distributionpoint_id " +
					"and dip.costcenter_id = cc.costcenter_id " +
					"union " +
					" SELECT dip.distributionpoint_id, cc.COSTCENTER_ID, cc.CODE, dip.department_id from client_link cr, departmentroom dr, distributionpoint dip, costcenter cc where cr.client_link_id = ? and cr.departmentroom_id = dr.departmentroom_id and dr.distributionpoint_id = dip.distributionpoint_id and dip.costcenter_id = cc.costcenter_id " +
					" union SELECT  dip.distributionpoint_id, cc.COSTCENTER_ID, cc.CODE, dip.department_id   from client_link    cpp,  distributionpoint dip,  costcenter        cc,   deliverypoint     dp\n" +
					" where cpp.client_link_id = ? \n" +
					"   and cpp.deliverypoint_link_id = dp.deliverypoint_id\n" +
					"   and dip.deliverypoint_id = dp.deliverypoint_id\n" +
					"   and dip.costcenter_id = cc.costcenter_id ";


			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, clientID);
			stmt.setLong(2, clientID);
			stmt.setLong(3, clientID);
			stmt.setLong(4, clientID);
			
			rs = stmt.executeQuery();
			if(!rs.next())
			    return null;
			    
			DistributionPoint dip = new DistributionPoint(rs.getLong(1));
			dip.setCostCenter(new CostCenter(rs.getLong(2)));
			dip.getCostCenter().setCode(rs.getString(3));
			dip.setDepartment(new Department(rs.getLong(4)));
		    return dip;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public ArrayList getClientsToInvoice(long customerID, long minClientNo, long maxClientNo,
			boolean cappedClientInvoice)
	throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		ArrayList         al = null;
		try {
			// Selects the customer's clients that have billing info whose invoice category has
			// CLIENTINVOICETYPE 0, in the column layout of getSQLSelectOneRecord so that
			// getClientFromRS can read each row.
			String sqlStatement =   
				"select C.CLIENT_ID, CR.CLIENT_ID, CPP.CLIENT_ID, C.CUSTOMER_ID, C.CLIENTNUMBER, C.LEGACYCODE"
				+", C.NAME, C.SEARCHNAME, C.FIRSTNAME, C.GENDER, C.EMAIL, C.PHONENUMBER, C.MOBILEPHONENUMBER"
				+", C.FLAG_ID, C.FLAGSTARTDATE, C.DATEACTIVE, C.DATEINACTIVE, C.REMARK, C.CLIENTTYPE"
				+", C.presortnumber, C.SHORTCOUNTCODE, C.PUBLICSERVICENUMBER, C.ALLOWONETIMECHARGE, C.ALLOWREPAIR, C.ONETIMECHARGED, C.budgetclient, C.ADMINNUMBER"
				+", CR.LABELNAME, CR.BIRTHDATE, CR.DECEASEDDATE, CR.DEPARTMENTROOM_ID, CR.CLIENTCATEGORY_ID, CR.SYSTEMUSER_ID, CR.TIMESTAMP"
				+ ",  CR.LAUNDRYSERVICESPARTICIPANT, CR.NUMBEROFLOCATIONS"
				+", CPP.DISTRIBUTIONPOINT_ID, CPP.DELIVERYPOINT_ID, CPP.SYSTEMUSER_ID, CPP.TIMESTAMP"
				+" from CLIENT C left outer join CLIENTRESIDENT CR on C.CLIENT_ID = CR.CLIENT_ID"
				+" left outer join CLIENTPRIVATEPERSON CPP on C.CLIENT_ID = CPP.CLIENT_ID"
				+", CLIENTBILLINGINFO CBI, CLIENTINVOICECATEGORY CIG "
                +"where C.CUSTOMER_ID = ? "
                +"AND CBI.CLIENT_ID = C.CLIENT_ID "
                +"AND CBI.CLIENTINVOICECATEGORY_ID = CIG.CLIENTINVOICECATEGORY_ID "
                +"AND CIG.CLIENTINVOICETYPE = 0 ";
			
			// The client number range is applied only when both bounds are above -1, and both
			// bounds are inclusive.
			if(minClientNo > -1 && maxClientNo > -1)
			{ sqlStatement += " AND C.CLIENTNUMBER >= ? and C.CLIENTNUMBER <= ? ";
			}
			sqlStatement += " ORDER BY C.CLIENTNUMBER ";
 			stmt = con.prepareStatement(sqlStatement);
 			int index = 1;
 			stmt.setLong(index++, customerID);
 			if(minClientNo > -1 && maxClientNo > -1)
 			{
 				stmt.setLong(index++, minClientNo);
 				stmt.setLong(index++, maxClientNo);
 			}
			rs = stmt.executeQuery();  
			al = new ArrayList(rs.getFetchSize());
        
			while(rs.next()) {
				Client client = getClientFromRS(rs);
				if(client instanceof ClientResident)
				{
				    // Residents also get their room and then the room's distribution point, in
				    // that order because the distribution point is taken from the loaded room.
				    pdDepartmentRoom.loadInfo(((ClientResident)client).getDepartmentRoom());
				  pdDistributionPoint.loadInfo(((ClientResident)client).getDepartmentRoom().getDistributionPoint());
                  // For capped invoicing the category is loaded and its used-for options for this
                  // customer are attached to the resident.
                  if(cappedClientInvoice && ((ClientResident)client).getClientCategory() != null) {
                      genericLoad(((ClientResident)client).getClientCategory());
                      ((ClientResident)client).usedForOptionSelected = pdClientCategory.getAllUsedForOptionSelectedPerClientCategory(customerID, ((ClientResident)client).getClientCategory().getID(), false);
                  }

				}
				al.add(client);
			}	  
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public Client getClientByNumber(long customerID, long clientNumber) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		Client cl = null;
		try {
			// Looks up the ID by customer and client number and loads the client with
			// getClientByID; null when none matches.
			String sqlStatement = " select c.client_id from client c where c.customer_id = ? and c.clientnumber = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, clientNumber);
			rs = stmt.executeQuery();  
			if(rs.next()) {
				long id = rs.getLong(1);
				cl = getClientByID(id);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return cl;
	}

	@Override
	public void updateForHL7DepartmentRoom(long clientID, long departmentRoomID) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

		try {
			// Moves a resident to another room with a direct update that stamps the current system
			// user and time; no other record is changed by this method.
			String sqlStatement = "update CLIENTRESIDENT set " +
					"DEPARTMENTROOM_ID = ?, " +
					"    SYSTEMUSER_ID = ?, " +
					"     TIMESTAMP = ? " +
					"where CLIENT_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, departmentRoomID);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, timestamp);
			stmt.setLong(4, clientID);
			stmt.executeUpdate();        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateForHL7DistributionPoint(long clientID, long distribPointID,
			long deliveryPointID) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

		try {
			String sqlStatement = "update CLIENTPRIVATEPERSON set " +
					"DISTRIBUTIONPOINT_ID = ?, DELIVERYPOINT_ID = ?, " +
					"    SYSTEMUSER_ID = ?, " +
					"     TIMESTAMP = ? " +
					"where CLIENT_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, distribPointID);
			// A delivery point ID of zero or less is stored as NULL.
			if(deliveryPointID > 0)	stmt.setLong(2, deliveryPointID);
			else stmt.setNull(2, java.sql.Types.NUMERIC);
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, timestamp);
			stmt.setLong(5, clientID);
			stmt.executeUpdate();        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateForHL7ClientEndDate(long clientID, Date endDate, Date deceasedDate) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

		try {
			// Sets the client's end date. A non-null deceased date is also written to the resident
			// row with the same timestamp; for a private person that second update matches no row.
			String sqlStatement = "update CLIENT set " +
					"DATEINACTIVE = ?, " +
					"    SYSTEMUSER_ID = ?, " +
					"     TIMESTAMP = ? " +
					"where CLIENT_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setDate(1, endDate);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, timestamp);
			stmt.setLong(4, clientID);
			stmt.executeUpdate();        
			if(deceasedDate != null){
				DbUtils.close(stmt);
				sqlStatement = "update CLIENTRESIDENT set " +
						"DECEASEDDATE = ?, " +
						"    SYSTEMUSER_ID = ?, " +
						"     TIMESTAMP = ? " +
						"where CLIENT_ID = ? ";
				
				stmt = con.prepareStatement(sqlStatement);

				stmt.setDate(1, deceasedDate);
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, timestamp);
				stmt.setLong(4, clientID);
				stmt.executeUpdate(); 
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateForHL7EndDateAndRemark(long clientID, Date endDate, String remark) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		Timestamp         timestamp = new Timestamp(System.currentTimeMillis());

		try {
			// Sets end date and remark in a single update.
			String sqlStatement = "update CLIENT set " +
					"DATEINACTIVE = ?, REMARK = ?, " +
					"    SYSTEMUSER_ID = ?, " +
					"    TIMESTAMP = ? " +
					"where CLIENT_ID = ?";        

			stmt = con.prepareStatement(sqlStatement);

			stmt.setDate(1, endDate);
			stmt.setString(2, remark);
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, timestamp);
			stmt.setLong(5, clientID);

			stmt.executeUpdate();        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public String getClientSortingInfo(int sortingType, long clientID, boolean isPrivatePerson) 
	throws ServerArchipelException 
	{
		Connection     con = Transaction.getConnection();      
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		String ret = null;
    
		try {
			String sqlStatement = "";
			// Sorting types 1, 2 and 7 read room and department numbers, type 4 the delivery point
			// code, type 5 the customer's service team code; any other type returns null without a
			// query.
			switch (sortingType){
			case 1:
			case 2:
			case 7:
				sqlStatement = "select dr.roomnumber, d.departmentnumber \n" +
						" from clientresident cr, departmentroom dr, department d \n" +
						" where cr.client_id = ? and \n" +
						"      cr.departmentroom_id = dr.departmentroom_id \n" +
						"       and dr.department_id = d.department_id ";
				break;
			case 4:
				if (isPrivatePerson){
					sqlStatement = "select dp.code \n" +
							" from clientprivateperson cp, deliverypoint dp \n" +
							" where cp.client_id = ? and \n" +
							"       cp.deliverypoint_id = dp.deliverypoint_id ";
				}
				else {
					// A resident's delivery point is reached through room and distribution point.
					sqlStatement = "select dp.code \n" +
							" from clientresident cr, departmentroom dr, distributionpoint dip, deliverypoint dp \n" +
							" where cr.client_id = ? and \n" +
							"       cr.departmentroom_id = dr.departmentroom_id \n" +
							"       and dr.distributionpoint_id = dip.distributionpoint_id \n" +
							"       and dip.deliverypoint_id = dp.deliverypoint_id ";
				}

				break;
			case 5:
				sqlStatement = "select st.code \n" +
						" from client c, customer cust, serviceteam st \n" +
						" where c.client_id = ? \n" +
						"       and c.customer_id = cust.customer_id \n" +
						"       and cust.serviceteam_id = st.serviceteam_id ";
				break;
			default: return null;
			}

			stmt = con.prepareStatement(sqlStatement);  
			stmt.setLong(1, clientID);

			String str1 = null;
			String str2 = null;
			long nr = 0;

			rs = stmt.executeQuery();
        
			if (rs.next()) {
				// Types 1 and 7 return the department number as text, type 2 the room number.
				// Example: room 12B in department 3 gives "3" for type 7 and "12B" for type 2.
				switch (sortingType){
				case 1:
				case 7:
					ret = ""+rs.getLong(2);
					break;
				case 2:
				case 4:
				case 5:
					ret = rs.getString(1);
                
					break;
				default: ret = null;
				}
			}        
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	@Override
	public ArrayList getClientsByID(ArrayList clientsID) throws ServerArchipelException {
		// Loads each ID with getClientByID; residents also get room and distribution point. An
		// error ends the loop, and the clients loaded so far are returned.
		ArrayList         al = new ArrayList();
		try { 
			Iterator itClient = clientsID.iterator();
 
			while(itClient.hasNext()) {
				long id = ((Long)itClient.next()).longValue();
				Client client = getClientByID(id);
				if(client instanceof ClientResident)
				{
                    pdDepartmentRoom.loadInfo(((ClientResident)client).getDepartmentRoom());
                   pdDistributionPoint.loadInfo(((ClientResident)client).getDepartmentRoom().getDistributionPoint());

				}
				al.add(client);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	@Override
	public DeliveryPoint getClientDeliveryPoint(long clientID) throws ServerArchipelException {
		Connection     con = Transaction.getConnection();
		PreparedStatement stmt  = null;      
		ResultSet         rs    = null;      
		DeliveryPoint dp = null;

        try {
            // A private person's own delivery point, or a resident's through room and distribution
            // point; the first row is returned, null when none.
            String sqlStatement = "select dp.deliverypoint_id, dp.code, dp.description \n"+
            "from client c, clientprivateperson cp, deliverypoint dp \n" +
            "where c.client_id = ? and " +
            "      c.client_id = cp.client_id \n" +
            "      and cp.deliverypoint_id = dp.deliverypoint_id \n" +
            "union \n" +
            "select dp.deliverypoint_id, dp.code, dp.description \n" +
            "from client c, clientresident cr, departmentroom dr, distributionpoint dip, deliverypoint dp \n" +
            "where c.client_id = ? and " +
            "      c.client_id = cr.client_id \n" +
            "      and cr.departmentroom_id = dr.departmentroom_id \n" +
            "      and dr.distributionpoint_id = dip.distributionpoint_id \n" +
            "      and dip.deliverypoint_id = dp.deliverypoint_id ";
            
            stmt = con.prepareStatement(sqlStatement); 
			stmt.setLong(1,clientID);
			stmt.setLong(2,clientID);

			rs = stmt.executeQuery();
			if(rs.next()) {
				dp = new DeliveryPoint(rs.getLong(1));
				dp.setCode(rs.getString(2));
				dp.setDescription(rs.getString(3));
			}       
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
			DbUtils.close(rs, stmt);
		}
        return dp;
	}

@Override
public CostCenter getDefaultCostCenter(long customerID, long clientID) throws ServerArchipelException   
{
    Connection     con = Transaction.getConnection();
    PreparedStatement stmt  = null;      
    ResultSet         rs    = null;      
    CostCenter cc =null;
    
    try { 
        int custClients =0;

        // The customer's customerclients setting selects the path: 0, which is also used when no
        // settings row exists, reads residents, and 1 reads private persons.
        String sqlStatement = " select crs.customerclients, c.customer_id \n "+
                              " from customer c, customerresidentialsettings crs\n "+
                              "  where c.customer_id=crs.customer_id\n "+
                              "    and c.customer_id = ? \n "; 
        stmt = con.prepareStatement(sqlStatement);        
        stmt.setLong(1, customerID);        
        rs = stmt.executeQuery();
        if(rs.next()) {
         custClients = rs.getInt(1);
        }
       DbUtils.close(stmt);
		DbUtils.close(rs);

        //loading default CC for Residents
        if(custClients==0){
        // Resident path: the cost center of the room's distribution point, with CLIENT_LINK as a
        // second source under the same ID. union all keeps rows from both parts, and only the
        // first row is read.
        sqlStatement = "SELECT cc.COSTCENTER_ID, cc.CODE, cc.DESCRIPTION, cc.INVOICEADDRESS_ID, cc.CONTACTPERSON_ID, cc.BENCHMARKCATEGORY_ID, "+
                       "cc.budgetRelevant,  cc.EXPORTEDI, cc.REQUISITIONNUMBER, " +
                       "cc.ACCOUNTINGSTRING, cc.EANNUMBER "+
                       "from clientresident cr, departmentroom dr, distributionpoint dip, costcenter cc "+
                       "where cr.client_id = ? and " +
                       "cr.departmentroom_id = dr.departmentroom_id "+
                       "and dr.distributionpoint_id = dip.distributionpoint_id " +
                       "and dip.costcenter_id = cc.costcenter_id "+
                       "           union all "+
                       "          SELECT cc.COSTCENTER_ID, cc.CODE, cc.DESCRIPTION, cc.INVOICEADDRESS_ID, cc.CONTACTPERSON_ID, cc.BENCHMARKCATEGORY_ID, cc.budgetRelevant,  cc.EXPORTEDI, cc.REQUISITIONNUMBER, cc.ACCOUNTINGSTRING, cc.EANNUMBER from client_link cr, departmentroom dr, distributionpoint dip, costcenter cc where cr.client_link_id = ? and cr.departmentroom_id = dr.departmentroom_id and dr.distributionpoint_id = dip.distributionpoint_id and dip.costcenter_id = cc.costcenter_id";              
           
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, clientID);
            stmt.setLong(2, clientID);
            
            rs = stmt.executeQuery();
                     }
        
        else if (custClients==1) {
            //loading default CC for Privat-Person
        sqlStatement = "SELECT cc.COSTCENTER_ID, cc.CODE, cc.DESCRIPTION, cc.INVOICEADDRESS_ID, cc.CONTACTPERSON_ID, cc.BENCHMARKCATEGORY_ID, cc.budgetRelevant,  cc.EXPORTEDI, cc.REQUISITIONNUMBER, cc.ACCOUNTINGSTRING, cc.EANNUMBER "+
                       "from clientprivateperson cpp, distributionpoint dip, costcenter cc "+
                       "where cpp.client_id = ? and " +
                       "cpp.distributionpoint_id = dip.distributionpoint_id " +
                       "and dip.costcenter_id = cc.costcenter_id "+
                       "union all "+
                            "SELECT cc.COSTCENTER_ID,  cc.CODE, cc.DESCRIPTION,  cc.INVOICEADDRESS_ID, cc.CONTACTPERSON_ID,  cc.BENCHMARKCATEGORY_ID,  cc.budgetRelevant,  cc.EXPORTEDI,  cc.REQUISITIONNUMBER,\n" +
                            "       cc.ACCOUNTINGSTRING, cc.EANNUMBER\n" +
                            "  from client_link       cpp,  distributionpoint dip,  costcenter        cc,   deliverypoint     dp\n" +
                            " where cpp.client_link_id = ?\n" +
                            "   and cpp.deliverypoint_link_id = dp.deliverypoint_id\n" +
                            "   and dip.deliverypoint_id = dp.deliverypoint_id\n" +
                            "   and dip.costcenter_id = cc.costcenter_id";
        
         // Private person path: the distribution point's cost center or, through CLIENT_LINK, the
         // cost center of the distribution point attached to the linked delivery point.
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, clientID);
         stmt.setLong(2, clientID);
         
         rs = stmt.executeQuery();
        
        }
      if(rs.next()){
    	  cc = new CostCenter(rs.getLong(1));
    	  cc.setCode(rs.getString(2));
          cc.setDescription(rs.getString(3));
          // Invoice address, contact person and benchmark category stay null when their IDs are
          // NULL.
          long id4 = rs.getLong(4);
          if (rs.wasNull())
              cc.setInvoiceAddress(null);
          else
              cc.setInvoiceAddress(new Address(id4));
          
           long id5 = rs.getLong(5);
         if (rs.wasNull())
             cc.setContactPerson(null);
         else
             cc.setContactPerson(new ContactPerson(id5));
         
         long id6 = rs.getLong(6);
         if (rs.wasNull())
             cc.setBenchmarkCategory(null);
         else
             cc.setBenchmarkCategory(new BenchmarkCategory(id6));
         
         // budgetRelevant is true only for Y.
         cc.setBudgetRelevant(rs.getString(7).equals("Y"));
         cc.setExportEdi(rs.getInt(8));

         cc.setRequisitionNumber(rs.getString(9));
         cc.setAccountingString(rs.getString(10));
         cc.setEanNumber(rs.getString(11));
      }
    }catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return (cc);
}	


    @Override
    public DTOSelectClient getClientForExactMatchingShortCode(long customerID, String code)
            throws ServerArchipelException {
        // A null or empty code returns null without a query.
        if ((code == null) || (code.length() == 0)) {
            return null;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // one extra alternative for every prefix of the code, longest first
        StringBuffer condition = new StringBuffer();
        // One alternative for each prefix length, from the full code down to one character;
        // together with the first condition, the full code is bound twice. Example: for "AB1" the
        // compared values are AB1, AB1, AB and A.
        int i = code.length();
        do {
            condition.append(" or upper(c.shortcountcode) = ?");
        } while (--i > 0);

        // Only residents active today are searched, and ordering by code length descending puts
        // the longest matching short code first. Example: if codes A and AB exist and the input is
        // AB1, the AB client is returned.
        String sqlStatement = "SELECT c.client_id, c.clientnumber, c.name, c.flag_id, cr.laundryservicesparticipant\n, DR.DEPARTMENTROOM_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION \t,NVL (DR.SORTORDER, DR.ROOMNUMBER ) ,c.shortcountcode FROM client c, clientresident cr ,DEPARTMENT DEP, DEPARTMENTROOM DR WHERE c.client_id = cr.client_id and c.customer_id = ? and c.dateactive <= ? and c.dateinactive > ? and (upper(c.shortcountcode) = ? "
                + condition.toString()
                + ")\n"
                + "      AND CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID "
                + "      AND DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID"
                + " ORDER BY length(c.shortcountcode) desc";

        try {
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setString(index++, code.toUpperCase());
            for (int len = code.length(); len > 0; len--) {
                stmt.setString(index++, code.substring(0, len).toUpperCase());
            }

            rs = stmt.executeQuery();

            DTOSelectClient client = null;

            if (rs.next()) {
                index = 1;
                client = new DTOSelectClient();

                client.setID(rs.getLong(index++));

                client.setClientNumber(rs.getLong(index++));

                client.setClientName(rs.getString(index++));

                // The flag is loaded and set only when FLAG_ID is not NULL.
                Flag flag = new Flag(rs.getLong(index++));
                if (!(rs.wasNull())) {
                    genericLoadInfo(flag);

                    client.setFlag(flag);
                }

                client.setClientResidentServicesParticipant("Y".equalsIgnoreCase(rs.getString(index++)));

                // department data is only read when the client has a room
                rs.getLong(index++);
                // With a room ID present, columns 7–9 give department number, description and
                // room; the room value is the room's sort order if set, otherwise its room number.
                if (!(rs.wasNull())) {
                    client.setDepartmentNo(rs.getLong(index++));
                    client.setDepartmentDescription(rs.getString(index++));
                    client.setRoomNo(rs.getString(index++));
                } else {
                    index++;
                    index++;
                    index++;
                }
                client.setShortCountCode(rs.getString(index++));
            }

            DbUtils.close(rs, stmt);

            if (client == null) {
                return null;
            }

            // Adds the client's first sort session location, ordered by row code and position
            // code.
            stmt = con.prepareStatement(
                    "select lssl.rowcode, lssl.positioncode from ltxsortsessionlocation lssl, ltxsortsessionloccontents lsslc where lssl.ltxsortsessionlocation_id = lsslc.ltxsortsessionlocation_id and lsslc.client_id = ? order by lssl.rowcode, lssl.positioncode asc");
            stmt.setLong(1, client.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                client.setRowCode(rs.getString(1));
                client.setPositionCode(rs.getString(2));
            }

            return client;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getAllClientsForShortCode(long customerID, String code, boolean showParticipantsOnly) throws ServerArchipelException {

        if ((code == null) || (code.length() == 0)) {
            return null;
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Active residents of the customer whose short count code starts with the given text,
        // compared in upper case; department number and description come from scalar sub-selects
        // on the room's department.
        String sqlStatement = "SELECT c.client_id,\n" + "       c.shortcountcode,\n" + "       c.clientnumber,\n" + "       c.name,\n" + "       (select dd.departmentnumber\n" + "          from department dd\n" + "         where dd.department_id = dr.department_id),\n" + "       (select dd.description\n" + "          from department dd\n" + "         where dd.department_id = dr.department_id),\n" + "       dr.roomnumber" + "\t\t\t\t,cr.laundryservicesparticipant"
                + "   FROM client c, clientresident cr, departmentroom dr\n WHERE c.customer_id = ?\n   and upper(c.shortcountcode) like ? \n   and c.client_id = cr.client_id\n   and c.dateactive <= ? and c.dateinactive > ?\n   and cr.departmentroom_id = dr.departmentroom_id\n";

        if (showParticipantsOnly) {
            // Optionally restricts the result to laundry service participants.
            sqlStatement = sqlStatement + " and cr.laundryservicesparticipant = 'Y'";
        }
        ArrayList result = new ArrayList();

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            // Example: the code ab becomes the pattern AB%; any % or _ in the code acts as a LIKE
            // wildcard.
            stmt.setString(2, (code + "%").toUpperCase());
            stmt.setDate(3, new Date(System.currentTimeMillis()));
            stmt.setDate(4, new Date(System.currentTimeMillis()));

            rs = stmt.executeQuery();
            DTOSelectClient client = null;

            while (rs.next()) {
                int idx = 1;
                client = new DTOSelectClient();
                client.setID(rs.getLong(idx++));
                client.setShortCountCode(rs.getString(idx++));
                client.setClientNumber(rs.getLong(idx++));
                client.setClientName(rs.getString(idx++));

                client.setDepartmentNo(rs.getLong(idx++));
                client.setDepartmentDescription(rs.getString(idx++));
                client.setRoomNo(rs.getString(idx++));
                client.setClientResidentServicesParticipant("Y".equals(rs.getString(idx++)));

                result.add(client);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    @Override
    public ArrayList<Client> getAllClientsForWebReporting(long customerId, List<Long> departmentIds) throws ServerArchipelException {
        // Joins the IDs into a comma-separated string for the String overload. Example: [3, 8]
        // gives "3,8"; an empty list gives "", which means no department filter.
        String departments = "";
        for (Long l : departmentIds) {
            long d = ((Long) l).longValue();
            if (!("".equals(departments))) {
                departments = departments + ",";
            }
            departments = departments + String.valueOf(d);
        }
        return getAllClientsForWebReporting(customerId, departments);
    }

    @Override
    public ArrayList<Client> getAllClientsForWebReporting(long customerId, String departments) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<Client> clientList = new ArrayList<Client>();

        try {
            // departments is a comma separated list of department ids
            String[] departmentIds = ((departments == null) || (departments.isEmpty()))
                    ? new String[0]
                    : departments.split(",");
            // One placeholder per ID. Each ID is parsed as a long while binding, so a non-numeric
            // entry throws before the query runs, and the empty list is returned after the
            // handler.
            StringBuilder departmentParams = new StringBuilder();
            for (int i = 0; i < departmentIds.length; i++) {
                if (i > 0) {
                    departmentParams.append(",");
                }
                departmentParams.append("?");
            }
            // Without departments all residents of the customer are returned; with departments,
            // only those whose room belongs to one of the listed departments of the same customer.
            String sqlStatement = " SELECT cl.client_id, cl.clientnumber, cl.name \n FROM client cl, clientresident cr \n WHERE cl.customer_id = ? \n       AND cl.client_id = cr.client_id \n"
                    + (((departments == null) || (departments.isEmpty()))
                    ? " "
                    : "       AND cr.departmentroom_id IN ( \n           SELECT dr.departmentroom_id \n           FROM departmentroom dr, department d \n           WHERE dr.department_id = d.department_id \n                 AND d.customer_id = cl.customer_id \n                 AND d.department_id IN (" + departmentParams.toString() + ") ) \n") + " ORDER BY cl.clientnumber ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, customerId);
            for (String departmentId : departmentIds) {
                stmt.setLong(idx++, Long.parseLong(departmentId.trim()));
            }

            Client client = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;

                client = new ClientResident(rs.getLong(idx++));
                client.setClientNumber(rs.getLong(idx++));
                client.setName(rs.getString(idx++));

                clientList.add(client);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return clientList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return clientList;
    }

    @Override
    public ArrayList getClientsInBatchForSortDeviceScan(long batchID, long customerID)
            throws ServerArchipelException {
        // A client ID of -1 selects the batch path, or, when the batch is -1 too, the customer
        // path.
        return getClientsInBatchForSortDeviceScan(batchID, customerID, -1L);
    }

    @Override
    public ArrayList getClientsInBatchForSortDeviceScan(long batchID, long customerID, long clientID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList clientList = new ArrayList();

        Date currentDate = new Date(System.currentTimeMillis());

        try {
            String sqlStatement = "";
            // without batch and client all active participating residents of the customer are read
            if ((batchID == -1L) && (clientID == -1L)) {
                // Customer path: active participating residents. The client ID fills columns 1–3
                // so every row reads as a resident, and NULL or -1 fill the delivery note,
                // distribution point and delivery point code columns; zero locations are counted
                // as one.
                sqlStatement = " SELECT CLI.CLIENT_ID, CLI.CLIENT_ID, CLI.CLIENT_ID, null,  C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME,  DECODE(CR.NUMBEROFLOCATIONS,  0 , 1, CR.NUMBEROFLOCATIONS ), CLI.CLIENTNUMBER, CLI.SEARCHNAME,  -1, /*CPP.DISTRIBUTIONPOINT_ID,*/ DEP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION  ,NVL (DR.SORTORDER, DR.ROOMNUMBER ), null \t,(SELECT SM.LTXSORTINGSCHEME_ID FROM LTXSORTINGMETHOD SM, CUSTOMERRESIDENTIALSETTINGS CRS WHERE CRS.LTXSORTINGMETHOD_ID= SM.LTXSORTINGMETHOD_ID AND C.CUSTOMER_ID=CRS.CUSTOMER_ID)  , CR.LAUNDRYSERVICESPARTICIPANT  FROM CLIENT CLI, CLIENTRESIDENT CR, CUSTOMER C, DEPARTMENT DEP, DEPARTMENTROOM DR, CURRENCY CRR WHERE C.CUSTOMER_ID = ? AND  \t\t CLI.DATEACTIVE <= ?        AND CLI.DATEINACTIVE > ?       AND CLI.CLIENT_ID = CR.CLIENT_ID       AND CLI.CUSTOMER_ID = C.CUSTOMER_ID       AND CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID       AND DR.DEPARTMENT_ID = DEP.DEPARTMENT_ID       AND C.CURRENCY_ID = CRR.CURRENCY_ID      AND C.CURRENCY_ID = CRR.CURRENCY_ID\t\t\t AND CR.LAUNDRYSERVICESPARTICIPANT='Y'";
            } else {
                // Batch or client path: every client with a delivery note in the batch, or the
                // single client. Both subtypes are outer-joined, and the department comes from the
                // room if there is one, otherwise from the distribution point. Rows are ordered by
                // participant flag descending, then resident ID.
                sqlStatement = " SELECT   CR.CLIENT_ID, CPP.CLIENT_ID,  CLI.CLIENT_ID, CDN.CLIENTDELIVERYNOTE_ID,  CUST.CUSTOMER_ID, CUST.CUSTOMERNUMBER, CUST.NAME,  DECODE(CR.NUMBEROFLOCATIONS,  0 , 1, CR.NUMBEROFLOCATIONS ),        CLI.CLIENTNUMBER,        CLI.SEARCHNAME,        CPP.DISTRIBUTIONPOINT_ID,        NVL(DEP1.DEPARTMENT_ID,DEP.DEPARTMENT_ID),        NVL(DEP1.DEPARTMENTNUMBER, DEP.DEPARTMENTNUMBER)       , NVL(DEP1.DESCRIPTION, DEP.DESCRIPTION)  \t\t, NVL (DR.SORTORDER, DR.ROOMNUMBER ) \t\t\t, DELP.CODE\t\t\t, (SELECT SM.LTXSORTINGSCHEME_ID FROM LTXSORTINGMETHOD SM, CUSTOMERRESIDENTIALSETTINGS CRS WHERE CRS.LTXSORTINGMETHOD_ID= SM.LTXSORTINGMETHOD_ID AND CUST.CUSTOMER_ID=CRS.CUSTOMER_ID)       , CR.LAUNDRYSERVICESPARTICIPANT  FROM CLIENTDELIVERYNOTE CDN, CLIENT CLI   LEFT OUTER JOIN(CLIENTRESIDENT CR   LEFT OUTER JOIN(DEPARTMENTROOM DR   LEFT OUTER JOIN DEPARTMENT DEP1 ON DR.DEPARTMENT_ID = DEP1.DEPARTMENT_ID) ON CR.DEPARTMENTROOM_ID = DR.DEPARTMENTROOM_ID) ON CLI.CLIENT_ID = CR.CLIENT_ID   LEFT OUTER JOIN(CLIENTPRIVATEPERSON CPP   LEFT OUTER JOIN(DISTRIBUTIONPOINT DIP   LEFT OUTER JOIN DEPARTMENT DEP ON DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID) ON CPP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID) ON CLI.CLIENT_ID = CPP.CLIENT_ID  LEFT OUTER JOIN DELIVERYPOINT DELP ON CPP.DELIVERYPOINT_ID = DELP.DELIVERYPOINT_ID  ,CUSTOMER CUST  WHERE CLI.CUSTOMER_ID = CUST.CUSTOMER_ID  AND CDN.CLIENT_LINK_ID=CLI.CLIENT_ID "
                        + (clientID > -1L
                        ? " AND CLI.CLIENT_ID = ? "
                        : " AND CDN.BATCH_ID= ?  ") + " ORDER BY CR.LAUNDRYSERVICESPARTICIPANT DESC, CR.CLIENT_ID ";
            }
            stmt = con.prepareStatement(sqlStatement);

            if ((batchID == -1L)
                    && (clientID == -1L)) {
                stmt.setLong(1, customerID);
                stmt.setDate(2, currentDate);
                stmt.setDate(3, currentDate);
            } else {
                // There is only one placeholder: the client ID when given, otherwise the batch ID.
                stmt.setLong(1, (clientID > -1L) ? clientID : batchID);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                int idx = 1;
                boolean isResident = false;

                long departmentNumber = 0L;
                // a resident row has a CLIENTRESIDENT id in the first column
                rs.getLong(idx++);
                if (!(rs.wasNull())) {
                    isResident = true;
                }

                // Column 2 is not used; column 3 always holds the client ID.
                idx++;

                Client client = null;

                if (!(isResident)) {
                    client = new ClientPrivatePerson(rs.getLong(idx++));
                } else {
                    client = new ClientResident(rs.getLong(idx++));
                }

                // A NULL delivery note ID is kept as -1.
                long cdnID = rs.getLong(idx++);
                client.setClientDeliveryNoteID(rs.wasNull() ? -1L : cdnID);
                client.setCustomer(new Customer(rs.getLong(idx++)));
                client.getCustomer().setNumber(rs.getLong(idx++));
                client.getCustomer().setName(rs.getString(idx++));

                // The location count is read for every row but kept only for residents.
                int numberOfLocations = rs.getInt(idx++);
                if (isResident) {
                    ((ClientResident) client).setNumberOfLocations(numberOfLocations);
                }

                client.setClientNumber(rs.getLong(idx++));
                client.setSearchName(rs.getString(idx++));

                // Distribution point ID, -1 when NULL; used only for private persons.
                long dpID = rs.getLong(idx++);
                dpID = rs.wasNull() ? -1L : dpID;

                if (isResident) {
                    ClientResident cr = (ClientResident) client;
                    cr = (ClientResident) client;
                    long departID = rs.getLong(idx++);
                    if (!(rs.wasNull())) {
                        cr.setDepartmentRoom(new DepartmentRoom(-1L));
                        cr.getDepartmentRoom().setDepartment(new Department(departID));
                        cr.getDepartmentRoom().getDepartment().setNumber(rs.getLong(idx++));
                        cr.getDepartmentRoom().getDepartment().setDescription(rs.getString(idx++));
                        departmentNumber = cr.getDepartmentRoom().getDepartment().getNumber();
                    }
                } else {
                    ClientPrivatePerson cpp = (ClientPrivatePerson) client;
                    cpp.setDistributionPoint(new DistributionPoint(dpID));
                    long depID = rs.getLong(idx++);
                    if (!(rs.wasNull())) {
                        cpp.getDistributionPoint().setDepartment(new Department(depID));
                        cpp.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
                        cpp.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
                        departmentNumber = cpp.getDistributionPoint().getDepartment().getNumber();
                    }
                }

                // residents use the room sort order, private persons the delivery point code
                if (isResident) {
                    ((ClientResident) client).getDepartmentRoom().setSortOrder(rs.getString(idx++));
                    // Residents read the sort order from column 15 and skip the delivery point
                    // code in column 16; private persons skip column 15 and read column 16.
                    idx++;
                }

                if (!(isResident)) {
                    idx++;
                    ((ClientPrivatePerson) client).setDeliveryPoint(new DeliveryPoint(-1L));
                    ((ClientPrivatePerson) client).getDeliveryPoint().setCode(rs.getString(idx++));
                }

                // When the customer has a sorting scheme, the sort string built from customer
                // number, department number, room sort order or delivery point code, client number
                // and search name is stored in the client's legacy code field.
                long sortingShemeID = rs.getLong(idx++);
                if (!(rs.wasNull())) {
                    client.setLegacyCode(pdLTXSortingScheme.makeSortSTring(
                            client.getCustomer().getNumber(),
                            departmentNumber,
                            ((isResident)
                                    ? ((ClientResident) client).getDepartmentRoom().getSortOrder()
                                    : ""),
                            client.getClientNumber(),
                            client.getSearchName(),
                            ((isResident)
                                    ? ""
                                    : ((ClientPrivatePerson) client).getDeliveryPoint().getCode()),
                            sortingShemeID));
                }

                if (isResident) {
                    ((ClientResident) client).setLaundryServicesParticipant(rs.getString(idx++).equals("Y"));
                } else {
                    idx++;
                }
                clientList.add(client);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return clientList;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return clientList;
    }

    @Override
    public DTOSortBatchQuantities getQuantitiesForSortDeviceScan(long ltxSortingStationID, long customerID, long workStationID) throws ServerArchipelException {
        DTOSortBatchQuantities dtoSortBatchQuantities = new DTOSortBatchQuantities();

        // Counts the active locations of the sorting station; a null result becomes 0.
        String sqlString = " SELECT COUNT(1) FROM LTXSORTINGSTATIONLOCATION LSTL WHERE LSTL.ACTIVE='Y' ";
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("LSTL.LTXSORTINGSTATION_ID", 1, Long.valueOf(ltxSortingStationID), 9);
        long qtyLocations = ABSUtil.toLong(selectOneColumnGeneric(sqlString, sc), 0L);

        // Counts the session locations of the workstation's sorting stations; a null result
        // becomes -1. The workstation ID is a long concatenated into the text.
        sqlString = " SELECT count(0) FROM LTXSORTINGSTATION T, WORKSTATION W, LTXSORTSESSION LSS, LTXSORTSESSIONLOCATION LSSL WHERE T.WORKSTATION_ID = W.WORKSTATION_ID AND LSS.LTXSORTINGSTATION_ID = T.LTXSORTINGSTATION_ID AND LSSL.LTXSORTSESSION_ID =  lss.ltxsortsession_id AND W.WORKSTATION_ID =  "
                + workStationID;
        long qtyUsed = ABSUtil.toLong(selectOneColumnGeneric(sqlString), -1L);

        long qtyNeeded = 0L;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Date currentDate = new Date(System.currentTimeMillis());

        try {
            // Needed locations: for sort type 0, the sum of the locations of participating active
            // residents, at least one each; for sort type 1, one per client with a non-zero ID.
            // Rows are grouped by sort type, and the first row is used.
            String sqlStatement = "SELECT DECODE( SM.SORTTYPE, 0, SUM ( GREATEST(1, CR.NUMBEROFLOCATIONS) ), 1, SUM( DECODE( CL.CLIENT_ID, 0, 0, CL.CLIENT_ID, 1 )  ) ) "
                    + " FROM CUSTOMER C, CLIENT CL, CLIENTRESIDENT CR, LTXSORTINGMETHOD SM, CUSTOMERRESIDENTIALSETTINGS CRS "
                    + " WHERE C.CUSTOMER_ID=CL.CUSTOMER_ID "
                    + " AND CL.CLIENT_ID=CR.CLIENT_ID "
                    + " AND CR.LAUNDRYSERVICESPARTICIPANT='Y' "
                    + " AND CRS.CUSTOMER_ID=C.CUSTOMER_ID "
                    + " AND CRS.LTXSORTINGMETHOD_ID=SM.LTXSORTINGMETHOD_ID "
                    + " AND CL.DATEACTIVE <= ? "
                    + " AND CL.DATEINACTIVE > ? "
                    + " AND C.CUSTOMER_ID = ? "
                    + " GROUP BY SM.SORTTYPE ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setDate(1, currentDate);
            stmt.setDate(2, currentDate);
            stmt.setLong(3, customerID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                qtyNeeded = rs.getLong(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        dtoSortBatchQuantities.setQtyLocations(qtyLocations);
        dtoSortBatchQuantities.setQtyUsed(qtyUsed);
        // Example: 40 active locations with 25 used gives 15 available.
        dtoSortBatchQuantities.setQtyAvailable(qtyLocations - qtyUsed);
        dtoSortBatchQuantities.setQtyNeeded(qtyNeeded);

        return dtoSortBatchQuantities;
    }

    @Override
    public ArrayList getCollectionResidents(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
        // Passes no delivery date, so the active check, when requested, uses today.
        return getCollectionResidents(sc, onlyActive, null);
    }

    @Override
    public ArrayList getCollectionPrivatePersons(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException {
        // Passes no delivery date, so the active check, when requested, uses today.
        return getCollectionPrivatePersons(sc, onlyActive, null);
    }


  public int isClientResidentOrPrivatePerson(long clientID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // Returns 1 for a resident and 2 for a private person, testing the resident key first;
      // returns 0 when the client is missing, has neither row, or an error was handled.
      String sqlStatement = "select c.client_id, cr.client_id, cpp.client_id\n" +
          "  from CLIENT C\n" +
          "  left outer join CLIENTRESIDENT CR\n" +
          "    on C.CLIENT_ID = CR.CLIENT_ID\n" +
          "  left outer join CLIENTPRIVATEPERSON CPP\n" +
          "    on C.CLIENT_ID = CPP.CLIENT_ID\n" +
          " where C.CLIENT_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, clientID);
      rs = stmt.executeQuery();
      long foundID = 0;
      if (!rs.next()) {
        return 0;
      } else {
        foundID = rs.getLong(2);
        if (!rs.wasNull()) {
          return 1;
        } else {
          foundID = rs.getLong(3);
          if (!rs.wasNull()) {
            return 2;
          } else {
            return 0;
          }
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return 0;
  }

  /**
   * returns the last rentdate of a client.
   */
  public Date getLastClientRentdate(long clientID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    CallableStatement stmt1 = null;
    Date lastClientRentdate = null;
    try {
      // JDBC escape syntax for a stored function call: parameter 1 is the DATE result and
      // parameter 2 the client ID. Null is returned when the function yields NULL or an error was
      // handled.
      String sqlLastClientRentdate = "{? = call getLastClientRentdate(?)} ";
      stmt1 = con.prepareCall(sqlLastClientRentdate);
      stmt1.registerOutParameter(1, Types.DATE);
      stmt1.setLong(2, clientID);
      stmt1.execute();
      lastClientRentdate = stmt1.getDate(1);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        if (stmt1 != null) {
          stmt1.close();
        }
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return lastClientRentdate;
  }

  public ClientResident getClientByName(long customerId, String name) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ClientResident client = null;
    try {
      // Case-insensitive LIKE on the name among residents that have a room, with any wildcards
      // supplied by the caller. Only the first matching row is used; null when none.
      String sqlStatement = "SELECT c.client_id, c.clientnumber, c.name, dr.departmentroom_id, dr.roomnumber \n" +
          "FROM client c, clientresident cr, departmentroom dr \n" +
          "WHERE c.customer_id = ? \n" +
          "      AND c.client_id = cr.client_id \n" +
          "      AND cr.departmentroom_id = dr.departmentroom_id \n" +
          "      AND LOWER(c.name) LIKE LOWER(?) ";
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, customerId);
      stmt.setString(idx++, name);
      rs = stmt.executeQuery();
      if (rs.next()) {
        idx = 1;
        client = new ClientResident(rs.getLong(idx++));
        client.setClientNumber(rs.getLong(idx++));
        client.setName(rs.getString(idx++));
        client.setDepartmentRoom(new DepartmentRoom(rs.getLong(idx++)));
        client.getDepartmentRoom().setRoomNumber(rs.getString(idx++));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return client;
  }

  public long getClientDepartmentID(long clientID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    DeliveryPoint dp = null;
    try {
      // The department through the private person's distribution point or through the resident's
      // room; the first row is returned, -1 when none.
      String sqlStatement = "select dip.department_id \n" +
          "  from clientprivateperson cp, distributionpoint dip \n" +
          " where cp.client_id = ?    and cp.distributionpoint_id = dip.distributionpoint_id \n" +
          "union \n" +
          "select dr.department_id \n" +
          "  from clientresident cr, departmentroom dr \n" +
          " where cr.client_id = ?    and cr.departmentroom_id = dr.departmentroom_id \n";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, clientID);
      stmt.setLong(2, clientID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        return rs.getLong(1);
      } else {
        return -1;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return -1;
  }

  /**
   * Returns true if all clients have the same department. Return false when one of the clients
   * has another department.
   */
  public boolean clientsHaveSameDepartment(ArrayList<Long> cdnIDs) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    DeliveryPoint dp = null;
    try {
      // UNION ALL keeps both branch rows, so equal counts from both branches are each added to
      // the sum; two branches each counting 1 yield SUM 2, not 1.
      StringBuilder sqlStatement = new StringBuilder(
          "SELECT SUM(cnt)\n" +
              "  FROM (SELECT COUNT(DISTINCT(de.department_id)) cnt\n" +
              "          FROM clientresident     cr,\n" +
              "               departmentroom     de,\n" +
              "               distributionpoint  dp,\n" +
              "               clientdeliverynote cdn\n" +
              "         WHERE cr.departmentroom_id = de.departmentroom_id\n" +
              "           AND de.distributionpoint_id = dp.distributionpoint_id\n" +
              "           AND cdn.client_link_id = cr.client_id\n" +
              "           AND cdn.clientdeliverynote_id IN (");

      // Each IN list gets one placeholder per ID and ends with -1, so an empty list still forms
      // valid SQL; with no IDs both counts are 0 and the result is false.
      for (int i = 0; i < cdnIDs.size(); i++) {
        sqlStatement.append("?,");
      }
      sqlStatement.append("-1) ");
      sqlStatement.append("UNION ALL\n\n" +
          "        SELECT COUNT(DISTINCT(dp.department_id)) cnt\n" +
          "          FROM clientprivateperson cp,\n" +
          "               distributionpoint   dp,\n" +
          "               clientdeliverynote  cdn\n" +
          "         WHERE cp.distributionpoint_id = dp.distributionpoint_id\n" +
          "           AND cdn.client_link_id = cp.client_id\n" +
          "           AND cdn.clientdeliverynote_id IN (");
      for (int i = 0; i < cdnIDs.size(); i++) {
        sqlStatement.append("?,");
      }
      sqlStatement.append("-1)) ");


      stmt = con.prepareStatement(sqlStatement.toString());
      Iterator<Long> it = cdnIDs.iterator();
      long id;
      int idx = 1;
      // each id is bound in both IN lists
      while (it.hasNext()) {
        id = it.next();
        stmt.setLong(idx, id);
        // Example: three IDs bind positions 1–3 in the resident list and 4–6 in the private person
        // list, the first ID going to positions 1 and 4.
        stmt.setLong(idx + cdnIDs.size(), id);
        idx++;
      }
      rs = stmt.executeQuery();
      if (rs.next()) {
        // True only when the two distinct-department counts add up to exactly one.
        return rs.getLong(1) == 1;
      } else {
        return false;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  private boolean hasFlexFields() {
    // Any failure while asking for the FLEXFIELDS module counts as the module being absent.
    boolean hasFlexFields = false;
    try {
      hasFlexFields = AppServer.getInstance().hasModule("FLEXFIELDS");
    } catch (Exception ex) {
      hasFlexFields = false;
    }
    return hasFlexFields;
  }

  public Client getPoolClient(CustomerResidentialSettings crs, Client client) throws ServerArchipelException {

    ArrayList<Client> allClients = new ArrayList<Client>();
    Client poolClient = null;
    // With AllowPoolClients set to 2, the customer's active residents of client type 2 are
    // searched first through getCollectionResidents, using the client ID and room conditions built
    // here as well.
    if (crs.getAllowPoolClients() == 2) {
      //First we look in the resident-clients, but only the active clients (true)
      try {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("customer", 1, Long.valueOf(client.getCustomer().getID()), 9);
        sc.addCondition("clientType", 1, Integer.valueOf(2), 9);
        sc.addCondition("client_ID", 2, Long.valueOf(client.getID()), 9);
        sc.addCondition("departmentroom_id", 1, Integer.valueOf(-1), 9);
        allClients = (ArrayList<Client>)getCollectionResidents(sc, true);
      }
      catch (Exception e) {
        // Errors are logged, and the fallback search below still runs when nothing was found.
        ExceptionHandler.handle(e);
      }
    }
    // If that search found nothing or was not tried, clients of type 3 of the customer are fetched
    // through getCollectionForCombo, which fills only ID, customer, number and name.
    if (allClients.isEmpty())
    {
      //Then we look for a general pool client of the customer
      try {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("customer", 1, Long.valueOf(client.getCustomer().getID()), 9);
        sc.addCondition("clientType", 1, Integer.valueOf(3), 9);
        allClients = (ArrayList<Client>) getCollectionForCombo(sc);
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
    if (!allClients.isEmpty()) {
      // The first client found is the pool client; null when both searches come back empty.
      poolClient = allClients.get(0);
    }
    return poolClient;
  }

  public ArrayList<Client> getAllClientsForCustomer(long cust_id) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<Client> clients = new ArrayList<>();
    try {
      // Minimal plain Client objects with ID, number and name for each client of the customer, in
      // no set order; after a handled error the list holds the rows read so far.
      String sql = "SELECT c.client_id, c.clientnumber, c.name FROM client c WHERE c.customer_id = ?";
      stmt = con.prepareStatement(sql);
      stmt.setLong(1, cust_id);
      rs = stmt.executeQuery();
      while (rs.next()) {
        int idx = 1;
        Client c = new Client(rs.getLong(idx++));
        c.setClientNumber(rs.getInt(idx++));
        c.setName(rs.getString(idx++));
        clients.add(c);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return clients;
  }

  public boolean existsClientByNumber(long customerID, long clientNumber) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean result = false;
    try {
      String sqlStatement = " select 1 from CLIENT C where C.CUSTOMER_ID = ? and C.CLIENTNUMBER = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, clientNumber);

      rs = stmt.executeQuery();
      // True when at least one row exists; also false after a handled error.
      result = rs.next();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

  public boolean existsClientNoForCustomer(long customerId, long clientNo) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sql =
          "select 1\n" +
              "  from CLIENT CL\n" +
              " where CL.CUSTOMER_ID = ?\n" +
              "   and CL.CLIENTNUMBER = ?";

      stmt = con.prepareStatement(sql);
      stmt.setLong(1, customerId);
      stmt.setLong(2, clientNo);
      rs = stmt.executeQuery();

      // The same test as existsClientByNumber: true when a row exists, false when none exists or
      // an error was handled.
      return rs.next();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

}
