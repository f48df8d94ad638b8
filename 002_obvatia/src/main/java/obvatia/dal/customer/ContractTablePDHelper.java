/*
 * Runs the contract search behind a search field and turns each result row into a Contract object,
 * with only the columns the caller can see filled in. dynamicGetCollectionForSearchField takes
 * special flags out of the SelectionCriteria, builds the SQL text and hands it to
 * PersistenceDelegateHelper to finish. It then binds the variables, runs the query and reads each
 * row with one running column index. The index-to-column and property-to-column lookups, and the
 * duplicate-column arrays that dynamicGetCollectionForSearchField registers on the shared helper,
 * are what the helper calls back through IDynamicSqlHelper. Each Spring lookup gets its own
 * instance because the bean is prototype-scoped.
 */
package obvatia.dal.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dal.contract.PDContract;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * A class to help the Contract table persistence delegate method of type GetCollection.
 */
@Service
@Scope("prototype")
public class ContractTablePDHelper implements IDynamicSqlHelper, MethodObject {

    /**
     * Holds the duplicate-column override registered on each search call, so the two override
     * getters at the end return whatever the latest search on this instance set.
     */
    private final PersistenceDelegateHelper persistenceDelegateHelper;

    /**
     * Public Constructor
     */
    public ContractTablePDHelper() {
        persistenceDelegateHelper = new PersistenceDelegateHelper(getClass());
    }

    public ArrayList getCollection(final SelectionCriteria sc) {
        return null;
    }

    /**
     * Maps a visible-column index to the SQL column shown at that position. Indexes outside 0 to
     * 21 fall through to the empty string.
     */
    public String getDBColumnNameByIndex(final int index) {
        switch (index) {
            case 0 :
                return "CONTRACT.CODE";

            case 1 :
                return "CONTRACT.DESCRIPTION";

            case 2 :
                return "C.CUSTOMERNUMBER";

            case 3 :
                return "C.NAME";

            case 4 :
                return "CONTRACT.OWNER";

            case 5 :
                return "CONTRACT.STARTDATE";

            case 6 :
                return "CONTRACT.ENDDATE";

            case 7 :
                return "EMPLOYEE.NAME";

            case 8 :
                return "CT.CODE";

            case 9 :
                return "CT.DESCRIPTION";

            case 10 :
                return "CONTRACT.SIGNDATE";

            case 11 :
                return "CONTRACT.DURATION";

            case 12 :
                return "CONTRACT.TERMOFNOTICE";

            case 13 :
                return "CONTRACT.TERMINATIONDATE";

            case 14 :
                return "CONTRACT.AUTEXTENSIONPERIOD";

            case 15 :
                return "CONTRACT.PURCHASEORDER";

            case 16 :
                return "CONTRACT.RENEGOTIATIONDATE";

            case 17 :
                return "CONTRACT.WARNPRICEINCREASE";

            case 18 :
                return "CONTRACT.WARNDAYSPRICEINCREASE";

            case 19 :
                return "SU.USERNAME";

            case 20 :
                return "CONTRACT.TIMESTAMP";

            case 21 :
                return "CONTRACT.CATEGORY";

        }

        return "";
    }

    /**
     * Returns the matching contracts, a one-element list holding a Long row count when the
     * criteria ask for a count, the rows read so far if the progress process is cancelled, or null
     * after any other exception. The criteria object is changed: the flag conditions read here are
     * removed from it.
     */
    public ArrayList dynamicGetCollectionForSearchField(final CallbackObject pl, final SelectionCriteria sc) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = null;
        ArrayList dataArray = new ArrayList();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String orderByColumn = null;
        boolean justFirstRecord = false;
        // The value of this condition is a Long customer ID. Its presence switches the whole
        // method into a mode with a longer fixed column list and extra filters.
        boolean isMasterAgreementFilterForAddContractToCustomer = sc.getConditionForField("masterAgreementFilterForAddContractToCustomer") != null;
        SelectionCriteria.ConditionObject co = sc.getAndRemoveCondition("contractComponents");
        // The components condition is removed at once. Only a present, true value adds the
        // components clause.
        boolean existsComponents = (co != null) && ((Boolean) co.value).booleanValue();

        try {
            if (pl != null) {
                proxyPL = new ProxyCallbackProgressListener(pl);
                proxyPL.setNoOfUnitsBar(100);
                proxyPL.startProcess();
                proxyPL.setMessage("");
            }

            // The 22 columns match indexes 0 to 21 of getDBColumnNameByIndex.
            // the search table's model reads the category of every row, shown or not
            if (sc.getVisibleColumns() != null && !sc.getVisibleColumns().contains(21))
                sc.getVisibleColumns().add(21);
            // One flag per index of getDBColumnNameByIndex. The row loop reads a column only where
            // its flag is set.
            boolean[] columns = persistenceDelegateHelper.getVisibleColumns(sc, 22);

            // Declare all duplicate columns (User access right prevent for non authorized columns override)
            persistenceDelegateHelper.setAdditionalColumnsByRowNumOverride(new Object[][]{
                    {2, 3, "CONTRACT.CUSTOMER_LINK_ID"},
                    {7, "CONTRACT.ACCOUNTMANAGER_ID"},
                    {8, 9, "CONTRACT.CONTRACTTYPE_ID"},
                    {19, "CONTRACT.SYSTEMUSER_ID"},
            }, getClass());

            // These flags are read in the row loop in the same order as the four rows declared
            // just above: customer link, account manager, contract type, system user.
            boolean[] extraColumns = persistenceDelegateHelper.getVisibleAdditionalColumns(sc, this);

            String sqlFixedColumns;
            final String sqlFixedColumnsWhenFilterMAActive = " CONTRACT.CONTRACT_ID " +
                    ", CONTRACT.OWNER" + ", CONTRACT.CATEGORY" + ", CT.CONTRACTTYPE_ID" + ", CT.CODE CT1" + ", CT.DESCRIPTION CT2" + ", CONTRACT.CUSTOMER_LINK_ID" +
                    ", C.CUSTOMERNUMBER" + ", C.NAME" + ", CONTRACT.MASTERAGREEMENT_ID" + ", MA.CODE MA1" + ", MA.DESCRIPTION MA2 ";

            // The row loop expects the fixed columns first and in this order. With the filter,
            // CONTRACT_ID is column 1 and CURRENCY_ID column 13; without it, CURRENCY_ID is column
            // 2.
            sqlFixedColumns = isMasterAgreementFilterForAddContractToCustomer ? sqlFixedColumnsWhenFilterMAActive : " CONTRACT.CONTRACT_ID ";
            sqlFixedColumns += ", CONTRACT.CURRENCY_ID ";

            co = null;
            // Removed from the criteria so it is not turned into a filter. When true, the loop
            // stops after the first contract.
            co = sc.getConditionForField("justFirstRecord");
            if (co != null) {
                justFirstRecord = ((Boolean) co.value).booleanValue();
                sc.removeCondition(co);
            }
            // The order column and its optional direction are taken out of the criteria here, so
            // neither reaches getSQLWhere as a filter.
            co = sc.getConditionForField("orderByColumnName");
            if (co != null) {
                orderByColumn = (String) co.value;
                sc.removeCondition(co);

                co = sc.getConditionForField("orderType");
                if (co != null) {
                    orderByColumn += " " + (String) co.value;
                    sc.removeCondition(co);
                }
            }

            String sqlStatementSC = "";

            if (isMasterAgreementFilterForAddContractToCustomer) {
                final SelectionCriteria.ConditionObject masterAgreementCondition = sc.getConditionForField("masterAgreementFilterForAddContractToCustomer");

                // The customer ID from the condition is put straight into the text. The clause
                // keeps contracts whose currency is empty or equal to that customer's currency,
                // whose status code is one of the two listed, and whose customer link is empty or
                // equals the joined customer's own, debtor or master account ID.
                sqlStatementSC +=
                        "   AND (CONTRACT.CURRENCY_ID IS NULL OR        CONTRACT.CURRENCY_ID = (SELECT CUST.CURRENCY_ID                            FROM CUSTOMER CUST                           WHERE CUST.CUSTOMER_ID = " +
                                ((Long) masterAgreementCondition.value).longValue() +
                                "))" +
                                "    AND CONTRACT.STATUS_ID IN        (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (" +
                                "20" + ", " +
                                "30" +
                                "))" +
                                "\t\tAND (((CONTRACT.CUSTOMER_LINK_ID IS NOT NULL) AND        ((CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID) OR        (CONTRACT.CUSTOMER_LINK_ID = C.DEBTOR_ID) OR        (CONTRACT.CUSTOMER_LINK_ID = C.MASTERACCOUNT_ID))) OR        (CONTRACT.CUSTOMER_LINK_ID IS NULL))";
                // Taken out before getSQLWhere reads the criteria, so the flag is not also treated
                // as a column filter.
                sc.removeCondition(masterAgreementCondition);
            }

            String sqlcomp = "";

            if (existsComponents) {
                sqlcomp = PDContract.getSQLContractHasComponents();
            }

            final String sqlWhere = persistenceDelegateHelper.getSQLWhere(sc, this);
            // Customer, employee, system user and master agreement are outer joins, so contracts
            // without them still appear. The contract type is joined through WHERE, so a contract
            // without a matching type is left out.
            String sqlStatement =
                    " from CONTRACT         LEFT OUTER JOIN CUSTOMER C ON CONTRACT.CUSTOMER_LINK_ID = C.CUSTOMER_ID          LEFT OUTER JOIN EMPLOYEE ON CONTRACT.ACCOUNTMANAGER_ID  = EMPLOYEE.EMPLOYEE_ID         LEFT OUTER JOIN SYSTEMUSER SU ON CONTRACT.SYSTEMUSER_ID = SU.SYSTEMUSER_ID " +
                            "\t\t\t\tLEFT OUTER JOIN MASTERAGREEMENT MA ON CONTRACT.MASTERAGREEMENT_ID = MA.MASTERAGREEMENT_ID," +
                            "         CONTRACTTYPE CT" + "  WHERE CONTRACT.CONTRACTTYPE_ID = CT.CONTRACTTYPE_ID " + sqlcomp;
            sqlStatement += sqlStatementSC;
            // getSQLWhere can return null when no filters are left. Then no AND is added, and no
            // filter variables are bound below.
            if (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }
            final String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, sqlFixedColumns, "CONTRACT.CONTRACT_ID", this);

            // A scrollable result set is asked for only when progress is reported, because
            // rs.last() and rs.beforeFirst() below need scrolling. A forward-only result set would
            // fail there.
            stmt = (proxyPL != null) ? con.prepareStatement(sqlToExecute, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY) : con.prepareStatement(sqlToExecute);
            if (sqlWhere != null) {
                persistenceDelegateHelper.doBindVariables(stmt, sc);
            }

            // Row-load variables are bound in every case, even when no filter variables were
            // bound.
            PersistenceDelegate.doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();
            // The fetch size is used only as the list's starting capacity.
            dataArray = new ArrayList(rs.getFetchSize());
            // just get count?
            if (PersistenceDelegate.isCountSelect(sc)) {
                // A count query yields a single number in column 1. If no row comes back, the
                // method falls through to the normal loop.
                if (rs.next()) {
                    dataArray.add(Long.valueOf((rs.getLong(1))));

                    return dataArray;
                }
            }

            int unitsBar;
            boolean oneRecordFound = false;

            if (proxyPL != null) {
                // Jumping to the last row gives the row count for the progress bar. beforeFirst
                // resets the cursor so the loop still starts at row 1. An empty result makes
                // last() false and leaves the cursor alone.
                if (rs.last()) {
                    unitsBar = rs.getRow();

                    if (unitsBar > 0) {
                        proxyPL.setNoOfUnitsBar(unitsBar);
                    }

                    rs.beforeFirst();
                }
            }

            while (rs.next()) {
                // idx must advance once for every column the SQL selected, in the same order, even
                // when a value is thrown away. Otherwise every later column shifts by one.
                int idx = 1;
                oneRecordFound = true;

                long id = rs.getLong(idx++);
                Contract contract = new Contract(id);

                // Filter mode: columns 2 to 12 are the extra fixed columns. Owner, category, type,
                // customer and master agreement are filled from these columns rather than from the
                // visible ones.
                if (isMasterAgreementFilterForAddContractToCustomer) {
                    contract.setOwner(rs.getString(idx++));
                    contract.setCategory(rs.getInt(idx++));
                    contract.setContractType(new ContractType(rs.getLong(idx++)));
                    contract.getContractType().setCode(rs.getString(idx++));
                    contract.getContractType().setDescription(rs.getString(idx++));

                    // wasNull must be checked right after this getLong. A null link skips the two
                    // customer columns with two increments, leaving the contract without a
                    // customer.
                    long customerID = rs.getLong(idx++);

                    if (!rs.wasNull()) {
                        contract.setCustomer(new Customer(customerID));
                        contract.getCustomer().setNumber(rs.getLong(idx++));
                        contract.getCustomer().setName(rs.getString(idx++));
                    } else {
                        idx++;
                        idx++;
                    }

                    // Same pattern: a null master agreement ID skips its code and description.
                    long maID = rs.getLong(idx++);

                    if (!rs.wasNull()) {
                        contract.setMasterAgreement(new MasterAgreement(maID));
                        contract.getMasterAgreement().setCode(rs.getString(idx++));
                        contract.getMasterAgreement().setDescription(rs.getString(idx++));
                    } else {
                        idx++;
                        idx++;
                    }
                }

                // CURRENCY_ID is the last fixed column in both modes, so it is read on every row.
                contract.setCurrency(new Currency(rs.getLong(idx++)));

                if (extraColumns[0]) {
                    if (!isMasterAgreementFilterForAddContractToCustomer) {
                        // Filter off: the customer object is made here from the duplicate column,
                        // so the customer number and name below have something to fill. In filter
                        // mode the customer already came from the fixed columns, so the value is
                        // only skipped.
                        final long idCust = rs.getLong(idx++);

                        if (rs.wasNull()) {
                            contract.setCustomer(null);
                        } else {
                            contract.setCustomer(new Customer(idCust));
                        }
                    } else {
                        idx++;
                    }
                }

                if (extraColumns[1]) {
                    // A null account manager ID leaves the contract without an employee. The
                    // employee-name column below is then skipped.
                    final long idAccMgr = rs.getLong(idx++);

                    if (rs.wasNull()) {
                        contract.setAccountManager(null);
                    } else {
                        contract.setAccountManager(new Employee(idAccMgr));
                    }
                }

                if (extraColumns[2]) {
                    if (!isMasterAgreementFilterForAddContractToCustomer) {
                        // In filter-off mode this is the ContractType whose code and description
                        // are filled from columns 8 and 9 further down.
                        contract.setContractType(new ContractType(rs.getLong(idx++)));
                    } else {
                        idx++;
                    }
                }

                if (extraColumns[3]) {
                    // getLong returns 0 for an SQL NULL, so a missing system user shows up as 0.
                    contract.setSystemUserID(rs.getLong(idx++));
                }

                if (columns[0]) {
                    contract.setCode(rs.getString(idx++));
                }

                if (columns[1]) {
                    contract.setDescription(rs.getString(idx++));
                }

                if (columns[2]) {
                    // In filter mode the customer number was already read from the fixed columns,
                    // so this column is skipped. Without a customer object there is nothing to
                    // fill, so it is skipped too.
                    if ((contract.getCustomer() != null) && !isMasterAgreementFilterForAddContractToCustomer) {
                        contract.getCustomer().setNumber(rs.getLong(idx++));
                    } else {
                        idx++;
                    }
                }

                if (columns[3]) {
                    if ((contract.getCustomer() != null) && !isMasterAgreementFilterForAddContractToCustomer) {
                        contract.getCustomer().setName(rs.getString(idx++));
                    } else {
                        idx++;
                    }
                }

                if (columns[4]) {
                    // Owner is one of the fixed columns in filter mode, so the visible copy is
                    // only stepped over.
                    if (!isMasterAgreementFilterForAddContractToCustomer) {
                        contract.setOwner(rs.getString(idx++));
                    } else {
                        idx++;
                    }
                }

                if (columns[5]) {
                    contract.setStartDate(rs.getDate(idx++));
                }

                if (columns[6]) {
                    contract.setEndDate(rs.getDate(idx++));
                }

                if (columns[7]) {
                    // Filled only if the account-manager ID column above created an Employee.
                    if (contract.getAccountManager() != null) {
                        contract.getAccountManager().setName(rs.getString(idx++));
                    } else {
                        idx++;
                    }
                }

                if (columns[8]) {
                    if (!isMasterAgreementFilterForAddContractToCustomer) {
                        // Uses the ContractType created from the contract-type ID column above. In
                        // filter mode the type's code was already set from fixed column 5.
                        contract.getContractType().setCode(rs.getString(idx++));
                    } else {
                        idx++;
                    }
                }

                if (columns[9]) {
                    if (!isMasterAgreementFilterForAddContractToCustomer) {
                        contract.getContractType().setDescription(rs.getString(idx++));
                    } else {
                        idx++;
                    }
                }

                if (columns[10]) {
                    contract.setSignDate(rs.getDate(idx++));
                }

                if (columns[11]) {
                    // getShort maps an SQL NULL to 0, so an empty duration, notice term, extension
                    // period or warning-day count reads as 0.
                    contract.setDuration(rs.getShort(idx++));
                }

                if (columns[12]) {
                    contract.setTermOfNotice(rs.getShort(idx++));
                }

                if (columns[13]) {
                    contract.setTerminationDate(rs.getDate(idx++));
                }

                if (columns[14]) {
                    contract.setAutExtensionPeriod(rs.getShort(idx++));
                }

                if (columns[15]) {
                    contract.setPurchaseOrder(rs.getString(idx++));
                }

                if (columns[16]) {
                    contract.setRenegotiationDate(rs.getDate(idx++));
                }

                if (columns[17]) {
                    // Only the exact value "Y" means true. Any other value, or NULL, means false.
                    contract.setWarnPriceIncrease("Y".equals(rs.getString(idx++)));
                }

                if (columns[18]) {
                    contract.setWarnPriceIncreaseDays(rs.getShort(idx++));
                }

                if (columns[19]) {
                    contract.setSystemUserName(rs.getString(idx++));
                }

                if (columns[20]) {
                    contract.setTimestamp(rs.getTimestamp(idx++));
                }

                if (columns[21]) {
                    // Index 21 is forced visible above, so category is read on every row. In
                    // filter mode this sets the same column a second time.
                    contract.setCategory(rs.getInt(idx++));
                }

                dataArray.add(contract);

                if (proxyPL != null) {
                    // One progress step per contract, matching the row count given to the bar
                    // before the loop.
                    proxyPL.incrementBar();
                    proxyPL.setMessage("");
                }

                // Stops after the first contract when the caller asked for just one.
                if (justFirstRecord) {
                    break;
                }
            }
        } catch (ProcessCancelledException pce) {
        } catch (Exception e) {
            // Any other failure goes to the server exception handler and makes the method return
            // null. A cancel instead keeps the partial list.
            ExceptionHandlerServer.handle(e);

            return null;
        } finally {
            try {
                // Runs on every path, including the early count return, so the statement and
                // result set are always closed.
                DbUtils.close(rs, stmt);

                if (proxyPL != null) {
                    // The progress process is ended for the current session even after a failure
                    // or cancel.
                    proxyPL.endProcess(AppServer.getCurrentSession());
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return dataArray;
    }

    /**
     * Maps a property name used by the criteria to its SQL column. Matching is case-sensitive, and
     * a null name throws NullPointerException from equals.
     */
    public String getDBColumnByProperty(final String propertyName) {
        if (propertyName.equals("code")) {
            return "CONTRACT.CODE";
        } else if (propertyName.equals("description")) {
            return "CONTRACT.DESCRIPTION";
        } else if (propertyName.equals("customernumber")) {
            return "C.CUSTOMERNUMBER";
        } else if (propertyName.equals("customername")) {
            return "C.NAME";
        } else if (propertyName.equals("startDate")) {
            return "CONTRACT.STARTDATE";
        } else if (propertyName.equals("endDate")) {
            return "CONTRACT.ENDDATE";
        } else if (propertyName.equals("terminationDate")) {
            return "CONTRACT.TERMINATIONDATE";
        } else if (propertyName.equals("renegotiationDate")) {
            return "CONTRACT.RENEGOTIATIONDATE";
        } else if (propertyName.equals("warnpriceincrease")) {
            return "CONTRACT.WARNPRICEINCREASE";
        } else if (propertyName.equals("warndayspriceincrease")) {
            return "CONTRACT.WARNDAYSPRICEINCREASE";
        } else if (propertyName.equals("owner")) {
            return "CONTRACT.OWNER";
        } else if (propertyName.equals("contractType")) {
            return "CONTRACT.CONTRACTTYPE_ID";
        } else if (propertyName.equals("contractCategory")) {
            return "CONTRACT.CATEGORY";
        } else if (propertyName.equals("masteragreement_id")) {
            return "CONTRACT.MASTERAGREEMENT_ID";
        } else if (propertyName.equals("customer_link_id")) {
            return "CONTRACT.CUSTOMER_LINK_ID";
        }

        // Any name not in the list is rejected rather than mapped to a default column.
        throw new java.lang.IllegalArgumentException("Wrong column property name : " + propertyName);
    }

    /**
     * Returns the name of duplicate and additional columns
     */
    public Object[][] getAdditionalColumnsByRowNumOverride() {
        // Returns the array set by the latest search call on this instance. Before the first
        // search the value depends on the helper's starting state.
        return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride();
    }

    /**
     * Returns the name of duplicate and additional columns
     */
    public int[][] getDuplicateColumnsByRowNumOverride() {
        // Comes from the same helper state that the search call filled through
        // setAdditionalColumnsByRowNumOverride.
        return persistenceDelegateHelper.getDuplicateColumnsByRowNumOverride();
    }

}
