package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for AR transactions. Each query borrows the connection held by Transaction
 * and closes only the statement and result set it opens itself.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    /**
     * - SELECTCRITERIAOBJECT SELECTCRITERIA contains per entry of the multiplefield an object with following properties: "custToApply" & "creditCardPortalInvHeaderID" if supplied
     * returns al
     */
    @Override
    public ArrayList getARTransactionsForOpenChargesInApplyCash(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        int noOfDecimals = 0;
        // If no custToApply condition is given, -1 is bound as the customer in every part.
        long cust_ID = -1;
        // -1 means no invoice-header filter. Only values greater than 0 narrow the query to one
        // invoice.
        long invoiceHeaderID = -1;
        try {

            // The custToApply condition is removed from the caller's SelectionCriteria, so the
            // object changes after this call. The creditCardPortalInvHeaderID condition is left in
            // place.
            if (sc != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("custToApply");
                if (co != null) {
                    // The condition value must be a Long. Any other type throws a
                    // ClassCastException, which ends up in the catch below.
                    cust_ID = ((Long) co.value).longValue();
                    sc.removeCondition(co);
                }
            }

            if (sc != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("creditCardPortalInvHeaderID");
                if (co != null) {
                    invoiceHeaderID = ((Long) co.value).longValue();
                }
            }
            // The four SELECTs return the debit, open, top-level transactions of the customer
            // whose type number is not 2. Part 1 matches the customer as pay-by on the invoice,
            // and part 1.1 matches it as bill-to. Parts 2 and 3 cover transactions without an
            // invoice header. UNION drops rows that are exactly the same, such as an invoice where
            // the customer is both pay-by and bill-to. The outer query sorts everything by
            // transaction date.
            String sqlStatement = " SELECT *\n"
                    + "  FROM (\n"
                    + "        -- PART 1 TRANSACTIONS WITH LINK TO INVOICEHEADER\n"
                    + "        SELECT /*+INDEX(A XIE4ARTRANSACTION)*/\n"
                    + "         A.ARTRANSACTION_ID,\n"
                    + "          A.ARTRANSACTIONDATE,\n"
                    + "          A.DEBITCREDIT,\n"
                    + "          A.CURRENCY_ID,\n"
                    + "          (SELECT CURRENCY.INVOICEAMOUNTDECIMALS\n"
                    + "             FROM CURRENCY\n"
                    + "            WHERE CURRENCY.CURRENCY_ID = A.CURRENCY_ID) INVOICEAMOUNTDECIMALS,\n"
                    + "          A.AMOUNT,\n"
                    + "          A.INVOICENUMBER,\n"
                    + "          A.TOTALAPPLIEDAMOUNT,\n"
                    + "          A.ISOPEN_YN,\n"
                    + "          A.ARTRANSACTIONTYPE_ID,\n"
                    + "          ART.TYPENUMBER,\n"
                    + "          (SELECT DESCRIPTION\n"
                    + "             FROM ARTRANSACTIONTYPE_DESC\n"
                    + "            WHERE ARTRANSACTIONTYPE_DESC.ARTRANSACTIONTYPE_ID =\n"
                    + "                  A.ARTRANSACTIONTYPE_ID\n"
                    + "              AND LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") DESCR,\n"
                    + "          DCL.CUSTOMER_ID DEL_TO_CUSTOMER_ID,\n"
                    + "          DCL.CUSTOMERNUMBER DEL_TO_CUSTOMER_NR,\n"
                    + "          DCL.NAME DEL_TO_CUSTOMER_NAME,\n"
                    + "          A.ROUTE_ID,\n"
                    + "          (SELECT ROUTE.ROUTENUMBER\n"
                    + "             FROM ROUTE\n"
                    + "            WHERE ROUTE.ROUTE_ID = A.ROUTE_ID) ROUTENUMBER,\n"
                    + "          BCL.CUSTOMER_ID BILL_TO_CUSTOMER_ID,\n"
                    + "          BCL.CUSTOMERNUMBER BILL_TO_CUSTOMER_NR,\n"
                    + "          BCL.NAME BILL_TO_CUSTOMER_NAME,\n"
                    + "          A.INVOICEHEADER_ID,\n"
                    + "          IHEXTR.PAYMENTDISCOUNT,\n"
                    + "          IHEXTR.DISCOUNTDAYS,\n"
                    + "          IHEXTR.PAYBYCUSTOMER_LINK_ID PAYBY_CUSTOMER_ID,\n"
                    + "          (SELECT PB.CUSTOMERNUMBER\n"
                    + "             FROM CUSTOMER_LINK PB\n"
                    + "            WHERE PB.CUSTOMER_ID = IHEXTR.PAYBYCUSTOMER_LINK_ID) PAYBY_CUSTOMERNUMBER,\n"
                    + "          (SELECT PB.NAME\n"
                    + "             FROM CUSTOMER_LINK PB\n"
                    + "            WHERE PB.CUSTOMER_ID = IHEXTR.PAYBYCUSTOMER_LINK_ID) PAYBY_NAME,\n"
                    + "          A.PROCESSBUSINESSUNIT_ID,\n"
                    + "          (SELECT PL.CODE FROM PLANT PL WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_CODE,\n"
                    + "          (SELECT PL.NAME FROM PLANT PL WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_NAME,\n"
                    + "          A.BUSINESSUNIT_ID,\n"
                    + "          (CASE\n"
                    + "            WHEN (SELECT MIN(S.STATEMENTLINE_ID)\n"
                    + "                    FROM STATEMENTLINE S\n"
                    + "                   WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID) > 0 THEN\n"
                    + "             (SELECT MIN(S.STATEMENTLINE_ID)\n"
                    + "                FROM STATEMENTLINE S, INVOICEHEADEREXTRAINFO IHEI\n"
                    + "               WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID\n"
                    + "                 AND IHEI.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
                    + "                 AND GETDATEDIFF(SYSDATE,\n"
                    + "                                 (SELECT MIN(I.INVOICEDATE)\n"
                    + "                                    FROM INVOICEHEADER I\n"
                    + "                                   WHERE I.INVOICEHEADER_ID = S.INVOICEHEADER_ID)) >\n"
                    + "                     IHEI.DISCOUNTDAYS)\n"
                    + "            ELSE\n"
                    + "             -1\n"
                    + "          END) INVOICEINEARLPPAYMENTTERM,\n"
                    + "          A.ORIGINALTRANSACTION_ID,\n"
                    + "          A.PAYMENTTYPE\n"
                    + "          FROM ARTRANSACTION A\n"
                    + "          LEFT OUTER JOIN CUSTOMER_LINK DCL\n"
                    + "            ON A.DELTOCUSTOMER_LINK_ID = DCL.CUSTOMER_LINK_ID, CUSTOMER_LINK BCL,\n"
                    + "         BUSINESSUNIT PROCBU,\n"
                    + "         INVOICEHEADEREXTRAINFO IHEXTR, ARTRANSACTIONTYPE ART\n"
                    + "         WHERE A.BILLTOCUSTOMER_LINK_ID = BCL.CUSTOMER_LINK_ID\n"
                    + "           AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID\n"
                    + "           AND IHEXTR.PAYBYCUSTOMER_LINK_ID = ? -- SELECT INVOICES OF THAT HAVE THIS CUSTOMER AS PAY BY\n"
                    + "           AND A.ISOPEN_YN = 'Y' -- ONLY OPEN TRANSACTIONS\n"
                    + "           AND A.INVOICEHEADER_ID IS NOT NULL -- THIS PART OF THE UNION ONLY SELECT TRANSACTIONS WITH LINK TO INVOICE\n"
                    + "           AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
                    + "           AND (NVL(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n"
                    + "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
                    + "           AND A.DEBITCREDIT = 'D'\n"
                    + "           AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n"
                    + "           AND ART.TYPENUMBER != 2\n"
                    + (invoiceHeaderID > 0 ? " AND A.INVOICEHEADER_ID = ? " : "")
                    + "        UNION\n"
                    + "        -- PART 1.1 TRANSACTIONS WITH LINK TO INVOICEHEADER\n"
                    + "        SELECT A.ARTRANSACTION_ID,\n"
                    + "               A.ARTRANSACTIONDATE,\n"
                    + "               A.DEBITCREDIT,\n"
                    + "               A.CURRENCY_ID,\n"
                    + "               (SELECT CURRENCY.INVOICEAMOUNTDECIMALS\n"
                    + "                  FROM CURRENCY\n"
                    + "                 WHERE CURRENCY.CURRENCY_ID = A.CURRENCY_ID) INVOICEAMOUNTDECIMALS,\n"
                    + "               A.AMOUNT,\n"
                    + "               A.INVOICENUMBER,\n"
                    + "               A.TOTALAPPLIEDAMOUNT,\n"
                    + "               A.ISOPEN_YN,\n"
                    + "               A.ARTRANSACTIONTYPE_ID,\n"
                    + "               ART.TYPENUMBER,\n"
                    + "               (SELECT DESCRIPTION\n"
                    + "                  FROM ARTRANSACTIONTYPE_DESC\n"
                    + "                 WHERE ARTRANSACTIONTYPE_DESC.ARTRANSACTIONTYPE_ID =\n"
                    + "                       A.ARTRANSACTIONTYPE_ID\n"
                    + "                   AND LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") DESCR,\n"
                    + "               DCL.CUSTOMER_ID DEL_TO_CUSTOMER_ID,\n"
                    + "               DCL.CUSTOMERNUMBER DEL_TO_CUSTOMER_NR,\n"
                    + "               DCL.NAME DEL_TO_CUSTOMER_NAME,\n"
                    + "               A.ROUTE_ID,\n"
                    + "               (SELECT ROUTE.ROUTENUMBER\n"
                    + "                  FROM ROUTE\n"
                    + "                 WHERE ROUTE.ROUTE_ID = A.ROUTE_ID) ROUTENUMBER,\n"
                    + "               BCL.CUSTOMER_ID BILL_TO_CUSTOMER_ID,\n"
                    + "               BCL.CUSTOMERNUMBER BILL_TO_CUSTOMER_NR,\n"
                    + "               BCL.NAME BILL_TO_CUSTOMER_NAME,\n"
                    + "               A.INVOICEHEADER_ID,\n"
                    + "               IHEXTR.PAYMENTDISCOUNT,\n"
                    + "               IHEXTR.DISCOUNTDAYS,\n"
                    + "               IHEXTR.PAYBYCUSTOMER_LINK_ID PAYBY_CUSTOMER_ID,\n"
                    + "               (SELECT PB.CUSTOMERNUMBER\n"
                    + "                  FROM CUSTOMER_LINK PB\n"
                    + "                 WHERE PB.CUSTOMER_ID = IHEXTR.PAYBYCUSTOMER_LINK_ID) PAYBY_CUSTOMERNUMBER,\n"
                    + "               (SELECT PB.NAME\n"
                    + "                  FROM CUSTOMER_LINK PB\n"
                    + "                 WHERE PB.CUSTOMER_ID = IHEXTR.PAYBYCUSTOMER_LINK_ID) PAYBY_NAME,\n"
                    + "               A.PROCESSBUSINESSUNIT_ID,\n"
                    + "               (SELECT PL.CODE\n"
                    + "                  FROM PLANT PL\n"
                    + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_CODE,\n"
                    + "               (SELECT PL.NAME\n"
                    + "                  FROM PLANT PL\n"
                    + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_NAME,\n"
                    + "               A.BUSINESSUNIT_ID,\n"
                    + "               (CASE\n"
                    + "                 WHEN (SELECT MIN(S.STATEMENTLINE_ID)\n"
                    + "                         FROM STATEMENTLINE S\n"
                    + "                        WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID) > 0 THEN\n"
                    + "                  (SELECT MIN(S.STATEMENTLINE_ID)\n"
                    + "                     FROM STATEMENTLINE S, INVOICEHEADEREXTRAINFO IHEI\n"
                    + "                    WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID\n"
                    + "                      AND IHEI.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
                    + "                      AND GETDATEDIFF(SYSDATE,\n"
                    + "                                      (SELECT MIN(I.INVOICEDATE)\n"
                    + "                                         FROM INVOICEHEADER I\n"
                    + "                                        WHERE I.INVOICEHEADER_ID =\n"
                    + "                                              S.INVOICEHEADER_ID)) >\n"
                    + "                          IHEI.DISCOUNTDAYS)\n"
                    + "                 ELSE\n"
                    + "                  -1\n"
                    + "               END) INVOICEINEARLPPAYMENTTERM,\n"
                    + "               A.ORIGINALTRANSACTION_ID,\n"
                    + "               A.PAYMENTTYPE\n"
                    + "          FROM ARTRANSACTION A\n"
                    + "          LEFT OUTER JOIN CUSTOMER_LINK DCL\n"
                    + "            ON A.DELTOCUSTOMER_LINK_ID = DCL.CUSTOMER_LINK_ID, CUSTOMER_LINK BCL,\n"
                    + "         BUSINESSUNIT PROCBU,\n"
                    + "         INVOICEHEADEREXTRAINFO IHEXTR, ARTRANSACTIONTYPE ART\n"
                    + "         WHERE A.BILLTOCUSTOMER_LINK_ID = BCL.CUSTOMER_LINK_ID\n"
                    + "           AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID\n"
                    + "           AND BCL.CUSTOMER_ID = ?            -- SELECT INVOICES OF THIS BILL TO CUSTOMER OR\n"
                    + "           AND A.ISOPEN_YN = 'Y' -- ONLY OPEN TRANSACTIONS\n"
                    + "           AND A.INVOICEHEADER_ID IS NOT NULL -- THIS PART OF THE UNION ONLY SELECT TRANSACTIONS WITH LINK TO INVOICE\n"
                    + "           AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
                    + "           AND (NVL(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n"
                    + "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
                    + "           AND A.DEBITCREDIT = 'D'\n"
                    + "           AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n"
                    + "           AND ART.TYPENUMBER != 2\n"
                    + (invoiceHeaderID > 0 ? " AND A.INVOICEHEADER_ID = ? " : "")
                    + "        UNION\n"
                    + "        -- PART 2 TRANSACTIONS WITHOUT LINK TO INVOICEHEADER, CUSTOMER IS NOT A BILL TO\n"
                    + "        SELECT A.ARTRANSACTION_ID,\n"
                    + "               A.ARTRANSACTIONDATE,\n"
                    + "               A.DEBITCREDIT,\n"
                    + "               A.CURRENCY_ID,\n"
                    + "               (SELECT CURRENCY.INVOICEAMOUNTDECIMALS\n"
                    + "                  FROM CURRENCY\n"
                    + "                 WHERE CURRENCY.CURRENCY_ID = A.CURRENCY_ID) INVOICEAMOUNTDECIMALS,\n"
                    + "               A.AMOUNT,\n"
                    + "               A.INVOICENUMBER,\n"
                    + "               A.TOTALAPPLIEDAMOUNT,\n"
                    + "               A.ISOPEN_YN,\n"
                    + "               A.ARTRANSACTIONTYPE_ID,\n"
                    + "               ART.TYPENUMBER,\n"
                    + "               (SELECT DESCRIPTION\n"
                    + "                  FROM ARTRANSACTIONTYPE_DESC\n"
                    + "                 WHERE ARTRANSACTIONTYPE_DESC.ARTRANSACTIONTYPE_ID =\n"
                    + "                       A.ARTRANSACTIONTYPE_ID\n"
                    + "                   AND LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") DESCR,\n"
                    + "               DCL.CUSTOMER_ID DEL_TO_CUSTOMER_ID,\n"
                    + "               DCL.CUSTOMERNUMBER DEL_TO_CUSTOMER_NR,\n"
                    + "               DCL.NAME DEL_TO_CUSTOMER_NAME,\n"
                    + "               A.ROUTE_ID,\n"
                    + "               (SELECT ROUTE.ROUTENUMBER\n"
                    + "                  FROM ROUTE\n"
                    + "                 WHERE ROUTE.ROUTE_ID = A.ROUTE_ID) ROUTENUMBER,\n"
                    + "               BCL.CUSTOMER_ID BILL_TO_CUSTOMER_ID,\n"
                    + "               BCL.CUSTOMERNUMBER BILL_TO_CUSTOMER_NR,\n"
                    + "               BCL.NAME BILL_TO_CUSTOMER_NAME,\n"
                    + "               A.INVOICEHEADER_ID,\n"
                    + "               0 PAYMENTDISCOUNT,\n"
                    + "               0 DISCOUNTDAYS,\n"
                    + "               NULL PAYBY_CUSTOMER_ID,\n"
                    + "               NULL PAYBY_CUSTOMERNUMBER,\n"
                    + "               NULL PAYBY_NAME,\n"
                    + "               A.PROCESSBUSINESSUNIT_ID,\n"
                    + "               (SELECT PL.CODE\n"
                    + "                  FROM PLANT PL\n"
                    + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_CODE,\n"
                    + "               (SELECT PL.NAME\n"
                    + "                  FROM PLANT PL\n"
                    + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_NAME,\n"
                    + "               A.BUSINESSUNIT_ID,\n"
                    + "               (CASE\n"
                    + "                 WHEN (SELECT MIN(S.STATEMENTLINE_ID)\n"
                    + "                         FROM STATEMENTLINE S\n"
                    + "                        WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID) > 0 THEN\n"
                    + "                  (SELECT MIN(S.STATEMENTLINE_ID)\n"
                    + "                     FROM STATEMENTLINE S, INVOICEHEADEREXTRAINFO IHEI\n"
                    + "                    WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID\n"
                    + "                      AND IHEI.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
                    + "                      AND GETDATEDIFF(SYSDATE,\n"
                    + "                                      (SELECT MIN(I.INVOICEDATE)\n"
                    + "                                         FROM INVOICEHEADER I\n"
                    + "                                        WHERE I.INVOICEHEADER_ID =\n"
                    + "                                              S.INVOICEHEADER_ID)) >\n"
                    + "                          IHEI.DISCOUNTDAYS)\n"
                    + "                 ELSE\n"
                    + "                  -1\n"
                    + "               END) INVOICEINEARLPPAYMENTTERM,\n"
                    + "               A.ORIGINALTRANSACTION_ID,\n"
                    + "               A.PAYMENTTYPE\n"
                    + "          FROM ARTRANSACTION A\n"
                    + "          LEFT OUTER JOIN CUSTOMER_LINK DCL\n"
                    + "            ON A.DELTOCUSTOMER_LINK_ID = DCL.CUSTOMER_LINK_ID, CUSTOMER_LINK BCL,\n"
                    + "         CUSTOMER BC,\n"
                    + "         BUSINESSUNIT PROCBU,\n"
                    + "         ARTRANSACTIONTYPE ART\n"
                    + "         WHERE A.BILLTOCUSTOMER_LINK_ID = BCL.CUSTOMER_LINK_ID\n"
                    + "           AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID\n"
                    + "           AND BCL.CUSTOMER_ID = ? -- SELECT FROM THIS BILL TO CUSTOMER\n"
                    + "           AND BC.CUSTOMER_ID = BCL.CUSTOMER_LINK_ID\n"
                    + "           AND BC.DEBTOR_ID <> BC.CUSTOMER_ID -- NOT A BILL TO\n"
                    + "           AND A.ISOPEN_YN = 'Y' -- ONLY OPEN TRANSACTIONS\n"
                    + "           AND A.INVOICEHEADER_ID IS NULL -- THIS PART OF THE UNION ONLY SELECT TRANSACTIONS WITHOUT LINK TO INVOICE\n"
                    + "           AND (NVL(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n"
                    + "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
                    + "           AND A.DEBITCREDIT = 'D'\n"
                    + "           AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n"
                    + "           AND ART.TYPENUMBER != 2\n"
                    + (invoiceHeaderID > 0 ? " AND A.INVOICEHEADER_ID = ? " : "")
                    + "        UNION\n"
                    + "        -- PART 3 TRANSACTIONS WITHOUT LINK TO INVOICEHEADER,  CUSTOMER IS A BILL TO\n"
                    + "        SELECT A.ARTRANSACTION_ID,\n"
                    + "               A.ARTRANSACTIONDATE,\n"
                    + "               A.DEBITCREDIT,\n"
                    + "               A.CURRENCY_ID,\n"
                    + "               (SELECT CURRENCY.INVOICEAMOUNTDECIMALS\n"
                    + "                  FROM CURRENCY\n"
                    + "                 WHERE CURRENCY.CURRENCY_ID = A.CURRENCY_ID) INVOICEAMOUNTDECIMALS,\n"
                    + "               A.AMOUNT,\n"
                    + "               A.INVOICENUMBER,\n"
                    + "               A.TOTALAPPLIEDAMOUNT,\n"
                    + "               A.ISOPEN_YN,\n"
                    + "               A.ARTRANSACTIONTYPE_ID,\n"
                    + "               ART.TYPENUMBER,\n"
                    + "               (SELECT DESCRIPTION\n"
                    + "                  FROM ARTRANSACTIONTYPE_DESC\n"
                    + "                 WHERE ARTRANSACTIONTYPE_DESC.ARTRANSACTIONTYPE_ID =\n"
                    + "                       A.ARTRANSACTIONTYPE_ID\n"
                    + "                   AND LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + ") DESCR,\n"
                    + "               DCL.CUSTOMER_ID DEL_TO_CUSTOMER_ID,\n"
                    + "               DCL.CUSTOMERNUMBER DEL_TO_CUSTOMER_NR,\n"
                    + "               DCL.NAME DEL_TO_CUSTOMER_NAME,\n"
                    + "               A.ROUTE_ID,\n"
                    + "               (SELECT ROUTE.ROUTENUMBER\n"
                    + "                  FROM ROUTE\n"
                    + "                 WHERE ROUTE.ROUTE_ID = A.ROUTE_ID) ROUTENUMBER,\n"
                    + "               BCL.CUSTOMER_ID BILL_TO_CUSTOMER_ID,\n"
                    + "               BCL.CUSTOMERNUMBER BILL_TO_CUSTOMER_NR,\n"
                    + "               BCL.NAME BILL_TO_CUSTOMER_NAME,\n"
                    + "               A.INVOICEHEADER_ID,\n"
                    + "               0 PAYMENTDISCOUNT,\n"
                    + "               0 DISCOUNTDAYS,\n"
                    + "               CBI.PAYBYCUSTOMER_LINK_ID PAYBY_CUSTOMER_ID,\n"
                    + "               (SELECT PB.CUSTOMERNUMBER\n"
                    + "                  FROM CUSTOMER_LINK PB\n"
                    + "                 WHERE PB.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID) PAYBY_CUSTOMERNUMBER,\n"
                    + "               (SELECT PB.NAME\n"
                    + "                  FROM CUSTOMER_LINK PB\n"
                    + "                 WHERE PB.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID) PAYBY_NAME,\n"
                    + "               A.PROCESSBUSINESSUNIT_ID,\n"
                    + "               (SELECT PL.CODE\n"
                    + "                  FROM PLANT PL\n"
                    + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_CODE,\n"
                    + "               (SELECT PL.NAME\n"
                    + "                  FROM PLANT PL\n"
                    + "                 WHERE PL.PLANT_ID = PROCBU.PLANT_ID) PLANT_NAME,\n"
                    + "               A.BUSINESSUNIT_ID,\n"
                    + "               (CASE\n"
                    + "                 WHEN (SELECT MIN(S.STATEMENTLINE_ID)\n"
                    + "                         FROM STATEMENTLINE S\n"
                    + "                        WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID) > 0 THEN\n"
                    + "                  (SELECT MIN(S.STATEMENTLINE_ID)\n"
                    + "                     FROM STATEMENTLINE S, INVOICEHEADEREXTRAINFO IHEI\n"
                    + "                    WHERE S.ARTRANSACTION_ID = A.ARTRANSACTION_ID\n"
                    + "                      AND IHEI.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
                    + "                      AND GETDATEDIFF(SYSDATE,\n"
                    + "                                      (SELECT MIN(I.INVOICEDATE)\n"
                    + "                                         FROM INVOICEHEADER I\n"
                    + "                                        WHERE I.INVOICEHEADER_ID =\n"
                    + "                                              S.INVOICEHEADER_ID)) >\n"
                    + "                          IHEI.DISCOUNTDAYS)\n"
                    + "                 ELSE\n"
                    + "                  -1\n"
                    + "               END) INVOICEINEARLPPAYMENTTERM,\n"
                    + "               A.ORIGINALTRANSACTION_ID,\n"
                    + "               A.PAYMENTTYPE\n"
                    + "          FROM ARTRANSACTION A\n"
                    + "          LEFT OUTER JOIN CUSTOMER_LINK DCL\n"
                    + "            ON A.DELTOCUSTOMER_LINK_ID = DCL.CUSTOMER_LINK_ID,\n"
                    + "         CUSTOMERBILLINGINFO CBI, CUSTOMER_LINK BCL,\n"
                    + "         BUSINESSUNIT PROCBU,\n"
                    + "         ARTRANSACTIONTYPE ART\n"
                    + "         WHERE A.BILLTOCUSTOMER_LINK_ID = BCL.CUSTOMER_LINK_ID\n"
                    + "           AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID\n"
                    + "           AND A.BILLTOCUSTOMER_LINK_ID = CBI.CUSTOMER_ID -- INNER JOIN WITH CUSTOMER BILLING INFO\n"
                    + "           AND (BCL.CUSTOMER_ID = ? OR -- SELECT FROM THIS BILL TO CUSTOMER\n"
                    + "               CBI.PAYBYCUSTOMER_LINK_ID = ?) -- SELECT ROWS FOR PAY BY\n"
                    + "           AND A.ISOPEN_YN = 'Y' -- ONLY OPEN TRANSACTIONS\n"
                    + "           AND A.INVOICEHEADER_ID IS NULL -- THIS PART OF THE UNION ONLY SELECT TRANSACTIONS WITHOUT LINK TO INVOICE\n"
                    + "           AND (NVL(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n"
                    + "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
                    + "           AND A.DEBITCREDIT = 'D'\n"
                    + "           AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\n"
                    + "           AND ART.TYPENUMBER != 2 "
                     + (invoiceHeaderID > 0 ? " AND A.INVOICEHEADER_ID = ? " : "")
                    + ") X\n"
                    + " ORDER BY X.ARTRANSACTIONDATE\n";


            stmt = con.prepareStatement(sqlStatement);

            // The bind order has to follow the placeholder order in the SQL text exactly. Part 1
            // binds the pay-by customer, part 1.1 and part 2 bind the bill-to customer, and part 3
            // binds the customer twice, once for bill-to and once for pay-by. When invoiceHeaderID
            // is greater than 0, every part also gets one invoice-header placeholder after its
            // customer ones. That gives 9 parameters with the filter and 5 without it. If you add
            // or move a placeholder in any part, change these calls the same way.
            int idx = 1; //PART 1
            stmt.setLong(idx++, cust_ID);
            // The invoice-header filter is added to the SQL only when invoiceHeaderID is greater
            // than 0. With -1 (no condition given), 0 or a negative value, no extra placeholder
            // exists and nothing is bound here.
            if (invoiceHeaderID > 0) {
                stmt.setLong(idx++, invoiceHeaderID);
            }

            stmt.setLong(idx++, cust_ID);
            if (invoiceHeaderID > 0) {
                stmt.setLong(idx++, invoiceHeaderID);
            }

            stmt.setLong(idx++, cust_ID);
            if (invoiceHeaderID > 0) {
                stmt.setLong(idx++, invoiceHeaderID);
            }

            // Part 3 has two customer placeholders, the bill-to test and the pay-by test joined by
            // OR. Both take the same cust_ID.
            stmt.setLong(idx++, cust_ID);
            stmt.setLong(idx++, cust_ID);
            if (invoiceHeaderID > 0) {
                stmt.setLong(idx++, invoiceHeaderID);
            }

            rs = stmt.executeQuery();
            //fill in the result
            al = new ArrayList();
            ARTransaction artransaction = null;
            while (rs.next()) {
                // Columns are read by position, not by name, so idx starts again at 1 for every
                // row. All four UNION branches must keep the same column order as the reads below.
                idx = 1;
                long artrans_id = rs.getLong(idx++);
                artransaction = new ARTransaction(artrans_id);
                artransaction.setArtransactionDate(rs.getDate(idx++));
                artransaction.setDebitCredit(rs.getString(idx++));
                artransaction.setCurrency(new Currency(rs.getLong(idx++)));
                //numbers
                artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
                // Each row can be in a different currency, so the number of decimals is taken
                // again for every row before its amounts are rounded.
                noOfDecimals = artransaction.getCurrency().getInvoiceAmountDecimals();
                // Amount and total applied amount are rounded to the currency's invoice decimals.
                // For example, a currency with 2 decimals keeps two places.
                artransaction.setAmount(ABSUtil.round(rs.getDouble(idx++), noOfDecimals));
                artransaction.setInvoiceNumber(rs.getLong(idx++));
                // The total applied amount uses the same per-row decimals as the amount, so the
                // subtraction below works on values rounded the same way.
                artransaction.setTotalAppliedAmount(ABSUtil.round(rs.getDouble(idx++), noOfDecimals));
                // Only the exact value "Y" counts as open, and anything else, NULL included,
                // counts as closed. The SQL already limits rows to ISOPEN_YN = 'Y'.
                artransaction.setIsOpen_YN("Y".equals(rs.getString(idx++)));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
                ArrayList allDescriptions = new ArrayList();
                // The type description is stored as one entry for the session's current language,
                // the same language used in the DESCR subquery.
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
                long id = rs.getLong(idx++);
                // When there is no deliver-to link, the customer number and name columns are
                // skipped, not read. This keeps idx lined up with the fixed column order of the
                // select list.
                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                    idx++;
                    idx++;
                } else {
                    artransaction.setDelToCustomerLink(new CustomerLink(id));
                    artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(idx++)); //CUSTOMER_LINKNR
                    artransaction.getDelToCustomerLink().setName(rs.getString(idx++)); //NAME
                }
                id = rs.getLong(idx++); //ROUTE_ID
                // A NULL ROUTE_ID skips the ROUTENUMBER column so the following reads stay on the
                // right columns.
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                    idx++;
                } else {
                    artransaction.setRoute(new Route(id, false));
                    artransaction.getRoute().setRouteNumber(rs.getInt(idx++)); //ROUTENUMBER
                }

                // The bill-to link is always present because every branch inner-joins
                // CUSTOMER_LINK BCL, so no NULL check is needed here.
                artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++))); //BILL_TO_CUST_ID
                artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx++)); //Bill_TO_CUST_NR
                artransaction.getBillToCustomerLinK().setName(rs.getString(idx++)); //Bill_TO_CUST_NAME
                //invoiceheader
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);

                } else {
                    artransaction.setInvoiceHeader(new InvoiceHeader(id));
                }
                // Payment discount and discount days are kept only when the row has an invoice
                // header. Parts 2 and 3 return 0 for both and no header, so their two columns are
                // stepped over.
                if (artransaction.getInvoiceHeader() != null) { //not null give data
                    artransaction.getInvoiceHeader().setPaymentDiscount(rs.getDouble(idx++));
                    artransaction.getInvoiceHeader().setPaymentDiscountDays(rs.getInt(idx++));
                } else { //null get data and throw it away
                    idx++;
                    idx++;
                }
                //paybycustomer
                if (artransaction.getInvoiceHeader() != null) { //not null give data
                    id = rs.getLong(idx++);
                    // A NULL pay-by id means the header gets no pay-by customer. The number and
                    // name columns are still skipped so the column count stays at three.
                    if (!rs.wasNull()) {
                        artransaction.getInvoiceHeader().setPayByCustomer(new Customer(id, 0L));
                        artransaction.getInvoiceHeader().getPayByCustomer().setNumber(rs.getLong(idx++));
                        artransaction.getInvoiceHeader().getPayByCustomer().setName(rs.getString(idx++));
                    } else {
                        idx++;
                        idx++;
                    }
                } else { //null get data and throw it away
                    idx++;
                    idx++;
                    idx++;
                }
                // Each row gets a new Plant holding only the code and name from the processing
                // business unit's plant.
                artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++))); //PROCESS_BU_ID
                artransaction.getProcessBusinessUnit().setPlant(new Plant());
                artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));
                artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++))); //BUSINESSUNIT_ID
                //statementline
                long statementlineID = rs.getLong(idx++);
                // INVOICEINEARLPPAYMENTTERM is -1 when the transaction has no statement line. MIN
                // over no rows gives NULL, so it is NULL when statement lines exist but none is
                // older than the discount days. It holds a statement line id only when the invoice
                // date is past the discount days. So a NULL or -1 means the transaction is still
                // in the early payment term, and any real id means it is not.
                artransaction.setInvoiceInEarlyPaymentTerm(rs.wasNull() || statementlineID == -1);
                artransaction.setOriginalArtransaction(rs.getLong(idx++));
                artransaction.setPaymenttype(rs.getInt(idx++));

                // The applied amount starts as the open remainder, amount minus total already
                // applied. For example, 100.00 minus 30.00 gives 70.00.
                artransaction.setAppliedAmount(artransaction.getAmount() - artransaction.getTotalAppliedAmount());

                al.add(artransaction);
            }

        } catch (Exception e) {
            // After an exception, the method returns whatever al holds at that point. That is null
            // if the failure came before the query ran, or a partly filled list if it came while
            // reading rows.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed here. The connection belongs to
            // Transaction and stays open.
            DbUtils.close(rs, stmt);
        }
        return al;
    }

}
