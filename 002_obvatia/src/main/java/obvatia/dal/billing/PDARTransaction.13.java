package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    /**
     * Fills the pay-by customer of ih from the first row of a customer query bound with
     * customer_id; with no row the pay-by customer is left untouched.
     */
    private void getCustomerInfo(PreparedStatement stmt, InvoiceHeader ih,
                                 long customer_id, int customerType) throws SQLException {
        // Binds only parameter 1, so the prepared statement must have exactly one placeholder.
        stmt.setLong(1, customer_id);
        int idx = 1;
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                //Paid by customer information
                ih.setPayByCustomer(new Customer(rs.getLong(idx++)));
                ih.getPayByCustomer().setNumber(rs.getLong(idx++));
                ih.getPayByCustomer().setName(rs.getString(idx++));
                ih.getPayByCustomer().setCurrency(new Currency(rs.getLong(idx++)));
                ih.getPayByCustomer().getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
                ih.getPayByCustomer().setPaymentType(rs.getInt(idx++));
                ih.getPayByCustomer().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
            }
            DbUtils.close(rs);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    @Override
    public ArrayList getPaymentForUnapply(long arTransactionID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList ar = new ArrayList();
        try {
            String sqlStatement =
                    " select distinct AR.ARTRANSACTION_ID,  "
                    + "               AR.Originaltransaction_Id,\n"
                    + "                ART.ARTRANSACTIONTYPE_ID,\n"
                    + "                ART.TYPENUMBER,\n"
                    + "                ARTD.DESCRIPTION,\n"
                    + "                ART.PREDEFINED,\n"
                    + "                AR.INVOICENUMBER,\n"
                    + "                AR.ARTRANSACTIONDATE,\n"
                    + "                CU.CUSTOMER_ID,\n"
                    + "                CU.CUSTOMERNUMBER,\n"
                    + "                R.ROUTE_ID,\n"
                    + "                R.ROUTENUMBER,\n"
                    + "                AR.AMOUNT,\n"
                    + "                CU.NAME,\n"
                    + "                AR.DEBITCREDIT, \n"
                    + "                CA.AMOUNT,\n"
                    + "       "
                    + "                CA.APPLYDATE,  \n"
                    + "                     CA.CASHAPPLICATION_ID   from ARTRANSACTION AR\n"
                    + "  left outer join ROUTE R on AR.ROUTE_ID = R.ROUTE_ID\n"
                    + "  left outer join ARTRANSACTIONTYPE_DESC ARTD on ARTD.ARTRANSACTIONTYPE_ID =\n"
                    + "                                                AR.ARTRANSACTIONTYPE_ID\n"
                    + "                                            and ARTD.LANGUAGE_ID = ?,\n"
                    + " ARTRANSACTIONTYPE ART ,CUSTOMER CU, CASHAPPLICATION CA \n"
                    + " where \n"
                    + " AR.ORIGINALTRANSACTION_ID = AR.ARTRANSACTION_ID -- EXCLUDE DISCOUNT AND WRITE OFF TRANSACTIONS \n"
                    + " AND CA.DEBITARTRANSACTION_ID = AR.ARTRANSACTION_ID \n"
                    + " AND CA.CREDITARTRANSACTION_ID = ? \n"
                    + " AND CA.UNAPPLIED_YN = 'N' \n"
                    + "   and AR.DEBITCREDIT = 'D' \n"
                    + "   and AR.BILLTOCUSTOMER_LINK_ID = CU.CUSTOMER_ID \n"
                    + "   and AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID  \n"
                    + "     order by ar.originaltransaction_id, art.artransactiontype_id, ar.artransaction_id  \n ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, arTransactionID);

            rs = stmt.executeQuery();
            long originalTrans_ID = -1;
            long artransType_ID = -1;
            boolean predefined = true;
            ARTransaction arTrans = null;

            while (rs.next()) {
                idx = 1;
                // Columns 2, 3 and 6 are read by fixed position before the sequential idx walk;
                // moving a column in the select breaks both readings.
                originalTrans_ID = rs.getLong(2);
                artransType_ID = rs.getLong(3);
                predefined = rs.getString(6).equals("Y");

                arTrans = new ARTransaction(rs.getLong(idx++));
                arTrans.setOriginalArtransaction(originalTrans_ID);
                // Skips column 2, the original transaction id, which was already read above.
                idx++;
                ARTransactionType arTransType = new ARTransactionType(rs.getLong(idx++));
                arTransType.setTypeNumber(rs.getInt(idx++));
                arTransType.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(idx++));
                arTransType.setPredefined(rs.getString(idx++).equals("Y"));
                arTrans.setARTransactionType(arTransType);
                arTrans.setInvoiceNumber(rs.getLong(idx++));
                arTrans.setArtransactionDate(rs.getDate(idx++));
                CustomerLink cu = new CustomerLink(rs.getLong(idx++));
                arTrans.setBillToCustomerLinK(cu);
                cu.setCustomerNumber(rs.getLong(idx++));
                Route route = new Route(rs.getLong(idx++));
                // A null ROUTE_ID leaves the route unset, and idx is still advanced past
                // ROUTENUMBER so later columns stay aligned.
                if (!rs.wasNull()) {
                    arTrans.setRoute(route);
                    route.setRouteNumber(rs.getInt(idx++));
                } else {
                    idx++;
                }
                arTrans.setAmount(rs.getDouble(idx++));
                cu.setName(rs.getString(idx++));
                arTrans.setDebitCredit(rs.getString(idx++));
                arTrans.setAppliedAmount(rs.getDouble(idx++));
                arTrans.setLastApplyDate(rs.getDate(idx++));
                arTrans.setCashApplicationID(rs.getLong(idx++));

                ar.add(arTrans);

            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // Any failure is passed to the handler and yields null rather than an empty list, so
            // callers must allow for null.
            return null;

        } finally {
            DbUtils.close(rs, stmt);
        }
        return ar;
    }

    @Override
    public void updateAmountForOpenDiference(double invAmount, ArrayList openDiffs)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            //-- using as many parameters as necessary...
            String sqlStatement = "update artransaction \n"
                    + "set artransaction.amount = artransaction.amount + ?\n"
                    + "where artransaction.artransaction_id in (?";

            // Adds one placeholder per element of openDiffs to the IN list; the first is already
            // in the statement. For three ids the list becomes (?,?,?) and the amount uses index
            // 1.
            Iterator itVar = openDiffs.iterator();
            if (!itVar.hasNext()) {
                // An empty list changes nothing, since "in ()" would be invalid SQL.
                return;
            }
            // the first id already has its placeholder in the statement
            itVar.next();

            StringBuilder sqlStatementSB = new StringBuilder();
            while (itVar.hasNext()) {
                itVar.next();
                sqlStatementSB.append(",?");
            }

            sqlStatement += sqlStatementSB.toString()
                    + ")";

            stmt = con.prepareStatement(sqlStatement);

            Iterator itValue = openDiffs.iterator();
            stmt.setDouble(1, invAmount);

            // Id binding starts at index 2 because index 1 holds the amount added to each row.
            for (int i = 2; itValue.hasNext(); i++) {
                Object o = itValue.next();
                long arId = -1;
                // Elements may be ARTransaction objects or Long ids; anything else binds -1, which
                // matches no transaction.
                if (o instanceof ARTransaction) {
                    arId = ((ARTransaction) o).getID();
                } else if (o instanceof Long) {
                    arId = (Long) o;
                }
                ;
                stmt.setLong(i, arId);
            }
            ;
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Verify if the same transaction is already added to the business unit
     *
     * @return artransaction id if found, else -1
     */
    @Override
    public long verifyIfAnyOtherTransactionExist(
            long buID, Date transDate, long custID, long transTypeID, long invoiceNR, String remit, String debCred) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Parameter order in the SQL is debit/credit before type, the reverse of the method
        // arguments; the binds follow the SQL order.
        try {
            String sqlStatement = "select a.artransaction_id\n"
                    + "from artransaction a\n"
                    + "where a.businessunit_id = ?\n"
                    + "and a.artransactiondate = ?\n"
                    + "and a.billtocustomer_link_id = ?\n"
                    + "and a.debitcredit = ? \n"
                    + "and a.artransactiontype_id = ?\n"
                    + "and a.invoicenumber = ?\n";
            // The remit filter is added only for a non-empty remit, and the bind below repeats the
            // same test so the placeholder count and the bound values always agree.
            if (remit != null && !"".equals(remit)) {
                sqlStatement += "and (a.remitidentification = ? )\n";
            }
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, buID);
            stmt.setDate(index++, transDate);
            stmt.setLong(index++, custID);
            stmt.setString(index++, debCred);
            stmt.setLong(index++, transTypeID);
            stmt.setLong(index++, invoiceNR);
            if (remit != null && !"".equals(remit)) {
                stmt.setString(index++, remit);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Returns only the first matching id when several rows match.
                return rs.getLong(1);
            }
        } catch (Exception e) {
            // Errors are handled and fall through to -1, the same value as no match.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // -1 means no matching transaction was found.
        return -1;
    }

    /**
     * Looks for a transaction of the given type and debit/credit side in the business unit
     * that belongs to the given original transaction.
     *
     * @return artransaction id if found, else -1
     */
    @Override
    public long verifyIfAnyOtherTransactionExist(
            long buID, long transTypeID, String debCred, long originalTrans_ID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select a.artransaction_id\n"
                    + "    from artransaction a\n"
                    + "   where a.businessunit_id = ?\n"
                    + "     and a.debitcredit = ?\n"
                    + "     and a.artransactiontype_id = ?\n"
                    + "     and a.originaltransaction_id = ? ";
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, buID);
            stmt.setString(index++, debCred);
            stmt.setLong(index++, transTypeID);
            stmt.setLong(index++, originalTrans_ID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    @Override
    public ArrayList getARTransSimpleCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long billToOrPayByCust_ID = -1;
        try {
            if (sc != null) {
                // The "debtorOrPayByCust" condition is taken out of the criteria and handled by
                // the extra joins below, so getSQLWhere and doBindVariables never see it.
                SelectionCriteria.ConditionObject co = sc.getConditionForField("debtorOrPayByCust");
                if (co != null) {
                    // The cast assumes the condition value is a Long; any other type throws and
                    // ends in the catch, which returns null.
                    billToOrPayByCust_ID = (Long) co.value;
                    sc.removeCondition(co);
                }
            }
            String sqlStatement = "SELECT A.ARTRANSACTION_ID,\n"
                    + "       A.BUSINESSUNIT_ID,\n"
                    + "       A.PROCESSBUSINESSUNIT_ID,\n"
                    + "       A.ARTRANSACTIONDATE,\n"
                    + "       A.REMITIDENTIFICATION,\n"
                    + "       A.BILLTOCUSTOMER_LINK_ID,\n"
                    + "       A.AMOUNT,\n"
                    + "       A.TOTALAPPLIEDAMOUNT, \n"
                    + "       A.PAYMENTTYPE,\n"
                    + "       A.INVOICENUMBER,\n"
                    + "       A.Debitcredit,\n"
                    + "       A.ARTRANSACTIONTYPE_ID,\n"
                    + "       C.TYPENUMBER,\n"
                    + "       A.Arbalance_Id,"
                    + "        A.REMARK,   \n"
                    + "       A.SYSTEMUSER_ID,\n"
                    + "       A.TIMESTAMP, \n"
                    //- Description from ARTRANSACTIONTYPE_DESC -
                    + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR, \n"
                    + "       (SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID=A.BUSINESSUNIT_ID),\n"
                    + "       (SELECT BU.DESCRIPTION FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID=A.BUSINESSUNIT_ID), \n"
                    + "      A.ORIGINALTRANSACTION_ID ,                    \n"
                    + " CASE\n"
                    + "             WHEN (A.DEBITCREDIT = 'C' AND\n"
                    + "                  (SELECT COUNT(CA.CASHAPPLICATION_ID)\n"
                    + "                      FROM CASHAPPLICATION CA\n"
                    + "                     WHERE CA.CREDITARTRANSACTION_ID = A.ARTRANSACTION_ID\n"
                    + "                       AND CA.UNAPPLIED_YN = 'N') > 0) THEN\n"
                    + "              'Y'\n"
                    + "             WHEN (A.DEBITCREDIT = 'D' AND\n"
                    + "                  (SELECT COUNT(CA.CASHAPPLICATION_ID)\n"
                    + "                      FROM CASHAPPLICATION CA\n"
                    + "                     WHERE CA.DEBITARTRANSACTION_ID = A.ARTRANSACTION_ID\n"
                    + "                       AND CA.UNAPPLIED_YN = 'N') > 0) THEN\n"
                    + "              'Y'\n"
                    + "             ELSE\n"
                    + "              'N'\n"
                    + "       END existsAppliedCashApplication "
                    + "      , CASE \n"
                    + "             WHEN (SELECT COUNT(CCT.CREDITCARDTRANSACTION_ID) \n"
                    + "                     FROM CREDITCARDTRANSACTION CCT \n"
                    + "                    WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID \n"
                    + "                      AND CCT.STATUS IN (0, \n"
                    + "                                         1, 3)) > 0 THEN \n"
                    + "              'Y' \n"
                    + "             ELSE \n"
                    + "              'N' \n"
                    + "       END existcreditcardtransaction, \n"
                    + "        (SELECT CCT.STATUS\n"
                    + "         FROM CREDITCARDTRANSACTION CCT\n"
                    + "         WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID) creditCardTransactionStatus "
                    + " FROM ARTRANSACTION A       ,ARTRANSACTIONTYPE C "
                    + ((billToOrPayByCust_ID > -1) ? " ,CUSTOMER_LINK CL1 ,CUSTOMERBILLINGINFO CustBI " : " ")
                    + " WHERE A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID \n"
                    + "   AND C.TYPENUMBER != 2 "
                    + ((billToOrPayByCust_ID > -1) ? "  AND A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID "
                    + "  AND CL1.CUSTOMER_LINK_ID = CustBI.Customer_Id  "
                    + " AND (CL1.CUSTOMER_ID = " + billToOrPayByCust_ID + " "
                    + "or ( A.Invoiceheader_Id is null and CustBI.Paybycustomer_Link_Id = " + billToOrPayByCust_ID + " ) ) " : " ");

            if (sc != null && sc.getField(0).equals("open")) {
                sqlStatement += " and A.ISOPEN_YN='Y' ";
                // Like the other keyword branches, this tests only the first field and drops that
                // keyword condition before getSQLWhere, so the keyword never reaches the generic
                // where clause.
                sc.removeCondition("open", 1, "null", 9);
            }
            if (sc != null && sc.getField(0).equals("closed")) {
                sqlStatement += " and A.ISOPEN_YN='N' ";
                sc.removeCondition("closed", 1, "null", 9);
            }
            // Keeps only credit-side transactions whose own id equals their original id, so
            // derived rows are left out; among predefined types only type number 5 passes.
            if (sc != null && sc.getField(0).equals("applied_payments")) {
                sqlStatement += " AND A.DEBITCREDIT = 'C' AND (C.PREDEFINED <> 'Y' OR (C.PREDEFINED = 'Y' and C.TYPENUMBER = 5 ) ) "
                        + "AND A.OriginalTransaction_ID = A.ARTransaction_ID \n";
                sc.removeCondition("applied_payments", 1, "null", 9);
            }
            if (sc != null && sc.getField(0).equals("exists_cash_application")) {
                sqlStatement += " AND EXISTS (SELECT 1 \n"
                        + "          FROM CASHAPPLICATION CA \n"
                        + "         WHERE CA.CREDITARTRANSACTION_ID = A.ARTRANSACTION_ID \n"
                        + "           AND CA.UNAPPLIED_YN = 'N') \n";
                sc.removeCondition("exists_cash_application", 1, "null", 9);
            }
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                // Binds sc values only when getSQLWhere produced a clause, because otherwise the
                // statement has no placeholders.
                doBindVariables(1, stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList();
            int idx = 1;

            while (rs.next()) {
                idx = 1;
                long id = rs.getLong(idx++);
                ARTransaction artransaction = new ARTransaction(id);
                artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
                artransaction.setArtransactionDate(rs.getDate(idx++));
                artransaction.setRemitIdentification(rs.getString(idx++));
                artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
                artransaction.setAmount(rs.getDouble(idx++));
                artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
                artransaction.setPaymenttype(rs.getInt(idx++));
                artransaction.setInvoiceNumber(rs.getLong(idx++));
                artransaction.setDebitCredit(rs.getString(idx++));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));

                // A null ARBALANCE_ID leaves the balance null instead of a balance with id 0.
                long arBalance_id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setARBalance(null);
                } else {
                    artransaction.setARBalance(new ARBalance(arBalance_id));
                }
                artransaction.setRemark(rs.getString(idx++));
                artransaction.setSystemUserID(rs.getLong(idx++));
                artransaction.setTimestamp(rs.getTimestamp(idx++));
                ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
                // No open difference is loaded here; the amount is reset to zero for every row.
                artransaction.setOpenDifference(null);
                artransaction.setAmountOpenDifference(0.0);
                artransaction.getBusinessUnit().setCode(rs.getString(idx++));
                artransaction.getBusinessUnit().setDescription(rs.getString(idx++));
                artransaction.setOriginalArtransaction(rs.getLong(idx++));
                // The 'Y' flag is true when the transaction has at least one cash application that
                // is not unapplied, on its credit or debit side according to DEBITCREDIT.
                artransaction.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(idx++)));
                // Credit card statuses 0, 1 and 3 count as an existing credit card transaction.
                artransaction.setExistcreditcardtransaction("Y".equalsIgnoreCase(rs.getString(idx++)));
                // If the status subselect finds no row, getInt returns 0 for the SQL null.
                artransaction.setCreditCardTransactionStatus(rs.getInt(idx++));

                al.add(artransaction);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Stays null if anything fails before the list is created, and is an empty list when no
        // rows match.
        return al;
    }
}
