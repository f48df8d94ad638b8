package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
final public class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    @Override
    @SuppressWarnings({"rawtypes"})
    public ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // -1 means "no filter"; any id of 0 or more adds the matching clauses and bind variables
        // to the query.
        long billToOrPayByCust_ID = -1;
        long cust_ID = -1;
        boolean useDellToCustomer = false;

        try {
            if (sc != null) {
                // Custom conditions are removed after being read so getSQLWhere does not render
                // them as ordinary column conditions.
                SelectionCriteria.ConditionObject co = sc.getConditionForField("debtorOrPayByCust");
                if (co != null) {
                    billToOrPayByCust_ID = ((Long) co.value).longValue();
                    sc.removeCondition(co);
                }
                co = sc.getConditionForField("customer");
                if (co != null) {
                    cust_ID = ((Long) co.value).longValue();
                    sc.removeCondition(co);
                }
            }

            if (sc != null) {
                if (sc.getConditionForField("use_dell_to_customer") != null) {
                    useDellToCustomer = true;
                    // Only the presence of this condition matters; it switches the customer match
                    // to the delivery-to link, falling back to the bill-to link when that is null.
                    sc.removeCondition("use_dell_to_customer", 1, "true", 9);
                }
            }

            String sqlStmtDateNull = "";
            String sqlStmtDateNotNull = "";
            String sqlStmtBillToOrPayByCust = "";

            String sqlStatement = "SELECT A.ARTRANSACTION_ID, \n"
                    + "       A.BUSINESSUNIT_ID, \n"
                    + "       A.ARTRANSACTIONDATE, \n"
                    + "       A.BILLTOCUSTOMER_LINK_ID, \n"
                    + "       A.AMOUNT, \n"
                    + "       A.TOTALAPPLIEDAMOUNT, \n"
                    + "       A.PAYMENTTYPE, \n"
                    + "       A.INVOICEHEADER_ID, \n"
                    + "       A.INVOICENUMBER, \n"
                    + "       A.Debitcredit, \n"
                    + "       A.ARTRANSACTIONTYPE_ID, \n";
            // First part covers transactions with an invoice header, taking the due date from the
            // invoice extra info; the pay-by customer is matched via that table.
            sqlStmtDateNotNull = sqlStatement + "       IHE.PAYMENTTERMSDUEDATE PAYTERMSDUEDATE, \n"
                    + "       A.SYSTEMUSER_ID, \n"
                    + "       A.TIMESTAMP \n"
                    + "  FROM ARTRANSACTION A, INVOICEHEADEREXTRAINFO IHE,  ARTRANSACTIONTYPE ART "
                    + (cust_ID > -1 ? " ,CUSTOMER_LINK CL1 \n" : "")
                    + "  WHERE IHE.INVOICEHEADER_ID = A.INVOICEHEADER_ID and \n"
                    + "        ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID and " + "        ART.TYPENUMBER <> 2 and "
                    + "        a.originaltransaction_id = a.artransaction_id \n"
                    // only original transactions are taken; consolidated transactions are left out
                    + ((billToOrPayByCust_ID > -1) ? (useDellToCustomer ? " and (COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID) = ? " : "and (A.BILLTOCUSTOMER_LINK_ID = ? ") + "  or IHE.PAYBYCUSTOMER_LINK_ID = ?) \n" : "")
                    + ((cust_ID > -1) ? (useDellToCustomer ? " and COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID) = CL1.CUSTOMER_LINK_ID  " : " and (A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID  or IHE.PAYBYCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID)") + " and CL1.CUSTOMER_ID = ? \n" : "");
            // Second part covers transactions without an invoice header, which have no due date
            // and take the pay-by customer from the customer billing info.
            sqlStmtDateNull = sqlStatement + "       null PAYTERMSDUEDATE, \n"
                    + "       A.SYSTEMUSER_ID, \n"
                    + "       A.TIMESTAMP \n"
                    + "  FROM ARTRANSACTION A , ARTRANSACTIONTYPE ART, CUSTOMERBILLINGINFO CUSTBI"
                    + (cust_ID > -1 ? " ,CUSTOMER_LINK CL1 \n" : "")
                    + "  WHERE A.INVOICEHEADER_ID IS NULL and "
                    + "         ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID and "
                    + "         ART.TYPENUMBER <> 2 and "
                    + "         a.originaltransaction_id = a.artransaction_id and\n"
                    + "        A.BILLTOCUSTOMER_LINK_ID = CUSTBI.CUSTOMER_ID\n"
                    // only original transactions are taken; consolidated transactions are left out
                    + ((billToOrPayByCust_ID > -1) ? " AND A.BILLTOCUSTOMER_LINK_ID = ? " : "")
                    + ((cust_ID > -1) ? " and (A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID OR CUSTBI.PAYBYCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID) and CL1.CUSTOMER_ID = ? \n" : "");

            if (billToOrPayByCust_ID > -1) {
                // Third part adds header-less transactions whose pay-by customer is the requested
                // id, since the second part only matches on the bill-to link there.
                sqlStmtBillToOrPayByCust = "\n"
                        + " union \n"
                        + sqlStatement + "       NULL PAYTERMSDUEDATE,\n"
                        + "       A.SYSTEMUSER_ID,\n"
                        + "       A.TIMESTAMP\n"
                        + "  FROM ARTRANSACTION       A,\n"
                        + "       ARTRANSACTIONTYPE   ART,\n"
                        + "       CUSTOMERBILLINGINFO CUSTBI\n"
                        + " WHERE A.INVOICEHEADER_ID IS NULL\n"
                        + "   AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n"
                        + "   AND ART.TYPENUMBER <> 2    AND a.originaltransaction_id = a.artransaction_id\n"
                        + "   AND A.BILLTOCUSTOMER_LINK_ID = CUSTBI.CUSTOMER_ID\n"
                        + "   AND CUSTBI.PAYBYCUSTOMER_LINK_ID = ? \n ";
            } else {
                sqlStmtBillToOrPayByCust = "";
            }

            // sqlStatement is reused here to collect the shared filter text that is appended to
            // every part of the union.
            sqlStatement = "";
            if (sc != null) {
                // Only the first condition is checked, so "open" or "closed" is honoured only when
                // it comes first in the criteria.
                if (sc.getField(0).equals("open")) {
                    sqlStatement = sqlStatement + " and A.ISOPEN_YN = 'Y' ";
                    sc.removeCondition("open", 1, "null", 9);
                }

            }

            if (sc != null) {
                if (sc.getField(0).equals("closed")) {
                    sqlStatement = sqlStatement + " and A.ISOPEN_YN = 'N' ";
                    sc.removeCondition("closed", 1, "null",
                            9);
                }

            }

            if (sc != null) {
                if (sc.getConditionForField("not_child_consolid") != null) {
                    // Keeps stand-alone transactions and consolidation parents, leaving out child
                    // transactions of a consolidation.
                    sqlStatement = sqlStatement + " and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = "
                    					+ "A.ARTRANSACTION_ID) ";
                    sc.removeCondition("not_child_consolid", 1, "null", 9);
                }

            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStmtDateNotNull += sqlStatement;
            sqlStmtDateNull += sqlStatement;
            if (billToOrPayByCust_ID > -1) {
                sqlStmtBillToOrPayByCust += sqlStatement;
            }

            // UNION also drops duplicate rows across parts; the ORDER BY uses the column name and
            // so sorts the whole combined result.
            sqlStatement = (sqlStmtDateNotNull + "\n"
                    + " union \n"
                    + sqlStmtDateNull + sqlStmtBillToOrPayByCust)
                    .concat(" order by ARTRANSACTIONDATE ");

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;

            // conditions with operators 14 and 13 take no bind variable
            int condNo = 0;
            if (sc != null) {
                if (sc.getNoConditions() > 0) {
                    for (int i = 0; i < sc.getNoConditions(); i++) {
                        if (sc.getRelOperator(i) != 14 && sc.getRelOperator(i) != 13) {
                            condNo++;
                        }
                    }
                }
            }

            // Bind order follows the placeholders in the first SELECT: the bill-to-or-pay-by id
            // twice, then the customer id, then the criteria values.
            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(idx++, billToOrPayByCust_ID);
                stmt.setLong(idx++, billToOrPayByCust_ID);
            }

            if (cust_ID > -1) {
                stmt.setLong(idx++, cust_ID);
            }

            if (condNo > 0) {
                // Criteria values are bound once per part that carries the shared filter, starting
                // at the current index.
                doBindVariables(idx, stmt, sc);
            }

            // condNo skips idx past the criteria values just bound, so the binds below continue
            // with the next SELECT's placeholders.
            idx += condNo;

            // These binds belong to the second SELECT (bill-to id, then customer id) and then to
            // the third SELECT (pay-by id), each only when its filter was requested.
            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(idx++, billToOrPayByCust_ID);
            }

            if (cust_ID > -1) {
                stmt.setLong(idx++, cust_ID);
            }

            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(idx++, billToOrPayByCust_ID);

            }

            if (condNo > 0) {
                doBindVariables(idx, stmt, sc);
            }

            rs = stmt.executeQuery();
            // al stays null when an exception occurs before this line and the handler returns.
            al = new ArrayList();
            idx = 1;
            while (rs.next()) {
                idx = 1;
                // Column order here must match the SELECT list built above, including the due-date
                // column.
                long id = rs.getLong(idx++);

                ARTransaction artransaction = new ARTransaction(id);
                artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                artransaction.setArtransactionDate(rs.getDate(idx++));
                artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
                artransaction.setAmount(rs.getDouble(idx++));
                artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
                artransaction.setPaymenttype(rs.getInt(idx++));

                long invh_id = rs.getLong(idx++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing invoice
                // header apart from id 0.
                if (!rs.wasNull()) {
                    artransaction.setInvoiceHeader(new InvoiceHeader(invh_id));
                } else {
                    artransaction.setInvoiceHeader(null);
                }

                artransaction.setInvoiceNumber(rs.getLong(idx++));
                artransaction.setDebitCredit(rs.getString(idx++));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
                if (artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(idx++));
                } else {
                    idx++;
                }
                artransaction.setSystemUserID(rs.getLong(idx++));
                artransaction.setTimestamp(rs.getTimestamp(idx++));

                al.add(artransaction);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
    
    /**
     * Function which tells whether there exist at all AR transactions matching criteria
     * @param sc
     * @return true- at least one AR transaction matches, false-no AR transaction matches
     * @throws ServerArchipelException
     */
    @Override
    public boolean existsARTransactions(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        // The WHERE is followed either by the remit condition or directly by the criteria text.
        String sqlStatement = " SELECT count(*) FROM ARTRANSACTION A WHERE ";
        try {

            if (sc != null) {
                if (sc.getConditionForField("remit_null") != null) {
                    // Treats a null or blank remittance identification the same by comparing both
                    // as a single space.
                    sqlStatement = sqlStatement + "nvl(A.REMITIDENTIFICATION, ' ') = ' ' ";
                    sc.removeCondition("remit_null", 1, "null",
                            9);
                // The AND joins the remit condition to the criteria text appended next.
                sqlStatement = sqlStatement + " AND ";
                }
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                // Bind variables start at 1 because the remit condition carries no placeholder.
                doBindVariables(1, stmt, sc);
            }

            rs = stmt.executeQuery();
            if (rs.next()) {
                // Any count above zero means at least one match; with no row, result stays false.
                result = rs.getLong(1) > 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

}
