/*
 * Loads customers for a configurable table view, optionally limited to one customer cluster.
 * getDynamicCollection takes any "customercluster" condition out of the selection criteria, asks
 * the given PDCustomer for the remaining where text, and adds joins for the view and activity
 * aliases that text mentions. PersistenceDelegateHelper then builds the final SQL and the
 * visible-column flags. Column slots 0, 2 and 5 map to database columns through
 * getDBColumnNameByIndex. Slots 1, 3, 4 and 6 are registered on the helper as additional columns,
 * which the override getters hand back.
 */
package obvatia.dal.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceClusterTablePDHelper implements IDynamicSqlHelper, MethodObject {
    /**
     * Holds the additional-column table set in getDynamicCollection; with prototype scope each
     * bean lookup gets its own instance, so this helper state is not shared between callers.
     */
    private final PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper(getClass());

    public ArrayList getCollection(final SelectionCriteria sc) {
        return null;
    }

    @Override
    public String getDBColumnNameByIndex(final int index) {
        // Maps the fixed display slots to qualified CUSTOMER columns; slots 1, 3, 4 and 6 are
        // covered by the additional-column table instead, and they, like any other index, fall
        // through to the empty string.
        switch (index) {
            case 0:
                return "CUSTOMER.CUSTOMERNUMBER";
            case 2:
                return "CUSTOMER.DATEACTIVE";
            case 5:
                return "CUSTOMER.TIMESTAMP";
        }
        return "";
    }

    @Override
    public String getDBColumnByProperty(final String property) {
        return null;
    }

    public ArrayList getDynamicCollection(final SelectionCriteria sc, final PDCustomer pdCustomer) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // The cluster condition is removed from sc before the where text is built and bound
            // from sc, so it is left out of both; the cluster id is then bound on its own after
            // the other conditions.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("customercluster");
            long filterForCluster = -1;
            boolean isCustomerCluster = false;
            if (co != null) {
                isCustomerCluster = true;
                // A value that is not a Long throws ClassCastException here, which ends in the
                // catch below.
                filterForCluster = (Long) co.value;
                sc.removeCondition(co);
            }

            String sqlTables = "  FROM CUSTOMER ";
            // One-based bind position for the cluster id; it stays 1 when there is no other where
            // text.
            int index = 1;

            final String whereClause = pdCustomer.getSQLWhere(sc);
            String sqlWhere = null;
            if (whereClause != null) {
                sqlWhere = " where " + whereClause;

                if (whereClause.indexOf("V_CUSTOMERSPERBUSINESSUNIT.") != -1) {
                    sqlTables = sqlTables.concat(", V_CUSTOMERSPERBUSINESSUNIT ");
                    sqlWhere = sqlWhere.concat(" and V_CUSTOMERSPERBUSINESSUNIT.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
                }

                if (whereClause.indexOf("CUSTOMERACTIVITIESI.") != -1) {
                    sqlTables = sqlTables.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESI ");
                    sqlWhere = sqlWhere.concat(" and CUSTOMERACTIVITIESI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
                }

                if (whereClause.indexOf("CUSTOMERACTIVITIESP.") != -1) {
                    sqlTables = sqlTables.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESP ");
                    sqlWhere = sqlWhere.concat(" and CUSTOMERACTIVITIESP.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
                }
            }
            if (isCustomerCluster) {
                // After existing where text the subquery is joined with AND; with no where text it
                // opens the clause with WHERE.
                sqlWhere = (sqlWhere != null ? sqlWhere : "").concat((whereClause != null) ? " AND " : " WHERE ");
                sqlWhere = sqlWhere.concat(" CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERSPERCLUSTER CPC WHERE CPC.CLUSTER_ID = ?) ");
            }

            if (sqlWhere == null) {
                // An always-true predicate, so the statement carries a WHERE clause even with no
                // conditions.
                sqlWhere = " where 0=0 ";
            }

            String sqlStatement = sqlTables + sqlWhere;

            // One flag for each of the eight column slots, 0 to 7.
            final boolean[] columns = persistenceDelegateHelper.getVisibleColumns(sc, 8);

            // Each pair is slot number and column; extraColumns[0] to [3] are read below as name,
            // date inactive, system user and active, in the order of these rows.
            Object[][] additionalColumns = new Object[][]{
                    {1, "CUSTOMER.NAME"},
                    {3, "CUSTOMER.DATEINACTIVE"},
                    {4, "CUSTOMER.SYSTEMUSER_ID"},
                    {6, "CUSTOMER.ACTIVE"}
            };

            // Must run before the two helper calls below, which receive this object, whose
            // getAdditionalColumnsByRowNumOverride returns the table set here.
            persistenceDelegateHelper.setAdditionalColumnsByRowNumOverride(additionalColumns, getClass());

            final boolean[] extraColumns = persistenceDelegateHelper.getVisibleAdditionalColumns(sc, this);

            final String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, "CUSTOMER.CUSTOMER_ID",
                    "CUSTOMER.CUSTOMER_ID", this);
            stmt = con.prepareStatement(sqlToExecute);
            if (whereClause != null) {
                persistenceDelegateHelper.doBindVariables(stmt, sc);
                // Example: with two remaining conditions bound to parameters 1 and 2, the cluster
                // id goes to parameter 3.
                index = sc.getNoConditions() + 1;
            }
            if (isCustomerCluster) {
                stmt.setLong(index, filterForCluster);
            }
            PersistenceDelegate.doBindRowLoadVariables(stmt, sc);
            rs = stmt.executeQuery();

            al = new ArrayList();

            // For a count request the result is a one-element list holding the count as a Long.
            if (PersistenceDelegate.isCountSelect(sc) && rs.next()) {
                al.add(Long.valueOf(rs.getLong(1)));
                return al;
            }

            Customer customer;

            while (rs.next()) {
                index = 1;
                // Columns are read by position: the customer id first, then each visible
                // additional column, then each visible display column, with index advancing only
                // for flags that are set.
                customer = new Customer(rs.getLong(index++));

                if (extraColumns[0]) {
                    customer.setName(rs.getString(index++));
                }
                if (extraColumns[1]) {
                    customer.setDateInactive(rs.getDate(index++));
                }
                if (extraColumns[2]) {
                    customer.setSystemUserID(rs.getLong(index++));

                }
                if (extraColumns[3]) {
                    // Any value other than "Y", including null, becomes false.
                    customer.setActive("Y".equals(rs.getString(index++)));
                }

                // Actual display columns
                if (columns[0]) {
                    customer.setNumber(rs.getLong(index++));
                }
                if (columns[2]) {
                    customer.setDateActive(rs.getDate(index++));
                }
                if (columns[5]) {
                    customer.setTimestamp(rs.getTimestamp(index++));
                }
                if (!al.add(customer)) {
                    break;
                }
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public Object[][] getAdditionalColumnsByRowNumOverride() {
        return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride();
    }

    @Override
    public int[][] getDuplicateColumnsByRowNumOverride() {
        return persistenceDelegateHelper.getDuplicateColumnsByRowNumOverride();
    }

}
