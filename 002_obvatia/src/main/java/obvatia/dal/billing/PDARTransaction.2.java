package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionExtendedInfo;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.GLExport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    /**
     * Builds and runs the AR transaction selection query for the current business
     * unit, applies the selection criteria, and maps each result row onto an ARTransaction.
     */
    @Override
    public ArrayList getArTransBuCollection(final SelectionCriteria sc, boolean isCashApplication, final ITableRowHelper tableRowHelper, boolean w_allBu) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ARTransaction> al = null;
        boolean unapplied = false;
        boolean useDellToCustomer = false;
        // -1 when the session has no current business unit. In that case, as with w_allBu, no
        // business unit predicate is added and none is bound.
        long businessUnitId = getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1;
        long billToOrPayByCust_ID = -1;
        // Decides whether the plant-country currency columns and join are present. The row mapping
        // reads those three columns plus the amount only when this same flag is set.
        boolean hasInvoiceCurrency = AppServer.getInstance().hasModule("INVOICECURRENCY");

        if (sc != null) {
            if (sc.getConditionForField("use_dell_to_customer") != null) {
                useDellToCustomer = true;
                // Removed so that the generic where-clause builder does not treat it as a column.
                // Its only effect is to match CL1 on the delivery customer link, falling back to
                // the bill-to link when that is null.
                sc.removeCondition("use_dell_to_customer", 1, "true", 9);
            }
        }
        if (sc != null) {
            final SelectionCriteria.ConditionObject co = sc.getConditionForField("debtorOrPayByCust");
            if (co != null) {
                // The value must be a Long. A customer id of -1 or lower disables the pay-by
                // filter, because every use below tests "> -1".
                billToOrPayByCust_ID = ((Long) co.value);
                sc.removeCondition(co);
            }
        }

        try {
            if (logger.isDebugEnabled()) {
                logger.debug("SelectionCriteria for ARTRANSACTION: " + sc);
            }
            String sqlStatement = null;
            String sqlColumns = "SELECT  A.ARTRANSACTION_ID, A.BUSINESSUNIT_ID, A.BILLTOCUSTOMER_LINK_ID, A.DELTOCUSTOMER_LINK_ID, A.ARTRANSACTIONDATE, A.DEBITCREDIT, A.ARTRANSACTIONTYPE_ID, A.CURRENCY_ID, A.AMOUNT, A.ROUTE_ID, A.PAYMENTTYPE, A.REMITIDENTIFICATION, A.INVOICENUMBER, A.REMARK,  A.REMITBATCH_ID, A.INVOICEHEADER_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, " + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", " ? ")
                    + " DESCR, CL2.CUSTOMERNUMBER,CL2.NAME,CURRENCY.CODE,CURRENCY.INVOICEAMOUNTDECIMALS,ROUTE.ROUTENUMBER,  CL1.CUSTOMERNUMBER,CL1.NAME, A.EXPORTSTATUS, A.ARBALANCE_ID, A.PARENTARTRANSACTION_ID , A.COMMISSIONCALCULATED, A.INVOICEHEADER_ID,  "
                    + " (case when CC.CLUSTER_ID is null then (select CUSTOMERCLUSTER.CLUSTER_ID \n"
                    + "                                        from CUSTOMERSPERCLUSTER, CUSTOMERCLUSTER \n"
                    + "                                         where CUSTOMERSPERCLUSTER.CLUSTER_ID =CUSTOMERCLUSTER.CLUSTER_ID  and \n"
                    + "                                               CUSTOMERCLUSTER.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID and \n"
                    + "                                               CUSTOMERSPERCLUSTER.CUSTOMER_ID = C1.CUSTOMER_ID) \n "
                    + "                                  else CC.CLUSTER_ID end), "
                    + "  (case when CC.CLUSTER_ID is null then (select CUSTOMERCLUSTER.CODE\n"
                    + "                                       from CUSTOMERSPERCLUSTER, CUSTOMERCLUSTER \n"
                    + "                                      where CUSTOMERSPERCLUSTER.CLUSTER_ID =CUSTOMERCLUSTER.CLUSTER_ID  and\n"
                    + "                                            CUSTOMERCLUSTER.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID and\n"
                    + "                                            CUSTOMERSPERCLUSTER.CUSTOMER_ID = C1.CUSTOMER_ID)"
                    + "                                  else CC.CODE end),"
                    + " A.PROCESSBUSINESSUNIT_ID, "
                    + " A.CLIENT_LINK_ID "
                    + " , IHC.CLIENT_LINK_ID, IHC.CLIENTNUMBER, IHC.NAME, IHC.ROOMNUMBER, IHC.SENDINVOICETO, IHC.CLIENTTYPE, cbi.debtornumber "
                    /* GET THE TOTAL AMOUNT EXCL VAT */
                    + ", H.TOTALAMOUNTEXCLVAT, H.PREBILLAMOUNT\n"
                    + ", VDELTOCUST.MACCUSTID, VDELTOCUST.MACCUSTNR, VDELTOCUST.MACCUSTNAME \n"
                    + ", INVBU.CODE, INVBU.DESCRIPTION\n"
                    + ", A.PROCESSBUSINESSUNIT_ID, PROCBU.CODE, PROCBU.DESCRIPTION\n"
                    + ", VDELTOCUST.CHAIN_ID, VDELTOCUST.CHCODE, VDELTOCUST.CHNAME\n"
                    + ", VDELTOCUST.COMMONCUSTID, VDELTOCUST.COMMONCUSTNR, VDELTOCUST.COMMONCUSTNAME\n"
                    + ", VPAYBY.CUSTOMER_ID, VPAYBY.CUSTOMERNUMBER, VPAYBY.NAME "
                    /* GET INVOICE HEADER EXTRA INFO PAYMENT DISCOUNT and DISCOUNT DAYS */
                    + ", IHEXTR.PAYMENTDISCOUNT, IHEXTR.DISCOUNTDAYS, A.GLEXPORT_ID "
                    + ", H.PAYTHISAMOUNT, H.INVOICEDATE, H.NETPAYMENTDAYS "
                    + "," + " IHEXTR.PAYMENTTERMSDUEDATE" + "," + " IHEXTR.PAYMENTTYPE" + " "
                    /* GET THE PLANT CODE AND PLANT NAME */
                    + ", PLANT.Code, PLANT.Name "
                    /* GET the typenumber of the artransactiontype */
                    + " , C.TYPENUMBER "
                    /* STATEMENTLINE ID */
                    + (isCashApplication ? ", (case " + "when (select MIN(s.statementline_id) "
                            + "           from statementline s " + "          where s.artransaction_id = a.artransaction_id) > 0 then "
                            + "    (select MIN(s.statementline_id) " + "       from statementline s, invoiceheaderextrainfo ihei "
                            + "      where s.artransaction_id = a.artransaction_id " + "        and ihei.invoiceheader_id = a.invoiceheader_id "
                            + "        and getdatediff(?, (select min(i.invoicedate) " + "                           from invoiceheader i "
                            + "                          where i.invoiceheader_id = s.invoiceheader_id)) <= ihei.discountdays) "
                            + "   else " + "    -1 " + " end) " : "")

                    + " ,A.originaltransaction_id " + " " + " , (select max(ca.applydate)\n"
                    + "       from cashapplication ca\n"
                    + "       where ca.creditartransaction_id=a.artransaction_id\n"
                    + "       and ca.unapplied_yn='N') lastApplyDate \n" + "  , A.ISOPEN_YN, A.exchangeRateDate, A.exchangeRate "
                    + (hasInvoiceCurrency ? ", A.plantCountryCurrency_id, PLANTCOUNTRYCURRENCY.code, PLANTCOUNTRYCURRENCY.invoiceAmountDecimals "
                            + ", (select sum(detail.amountInPlantCurrency) " + "     from arTransactionDetail detail "
                            + "     where detail.artransaction_id = A.artransaction_id) " : "")
                    + "  , A.TOTALAPPLIEDAMOUNT " + "  , CASE \n"
                    + "             WHEN (SELECT COUNT(CCT.CREDITCARDTRANSACTION_ID) \n"
                    + "                     FROM CREDITCARDTRANSACTION CCT \n"
                    + "                    WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID \n"
                    + "                      AND CCT.STATUS IN (0, \n" + "                                         1, 3)) > 0 THEN \n"
                    + "              'Y' \n" + "             ELSE \n" + "              'N' \n"
                    + "       END existcreditcardtransaction, \n"
                    + "        (SELECT CCT.STATUS\n         FROM CREDITCARDTRANSACTION CCT\n         WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID) creditCardTransactionStatus,  VDELTOCUST.legacycustomernumber deltoLegacy, C1.legacycustomernumber billtoLegacy";

            // Joins listed after the comma are inner joins through the WHERE clause. A transaction
            // without a matching type, CL1 link, currency, processing or invoicing business unit,
            // or plant is not returned.
            String sqlTables = " FROM ARTRANSACTION A "
                    + "    left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID "
                    + "     left outer join ROUTE on A.ROUTE_ID = ROUTE.ROUTE_ID " + " LEFT OUTER JOIN \n"
                    + "        (SELECT DELTO.CUSTOMER_ID CUST_ID, DELTO.CUSTOMERNUMBER, DELTO.SEARCHNAME, \n"
                    + "                DELTO.CHAIN_ID, CH.CODE CHCODE, CH.NAME CHNAME,\n"
                    + "                MAC.CUSTOMER_ID MACCUSTID, MAC.CUSTOMERNUMBER MACCUSTNR, MAC.NAME MACCUSTNAME, MAC.SEARCHNAME MACSEARCHNAME,\n"
                    + "                COMMONCUST.CUSTOMER_ID COMMONCUSTID, COMMONCUST.CUSTOMERNUMBER COMMONCUSTNR, COMMONCUST.NAME COMMONCUSTNAME,\n"
                    + "                COMMONCUST.SEARCHNAME COMMONSEARCHNAME, DELTO.legacycustomernumber \n"
                    + "         FROM CUSTOMER DELTO \n"
                    + "              LEFT OUTER JOIN CUSTOMeR MAC ON DELTO.MASTERACCOUNT_ID = MAC.CUSTOMER_ID\n"
                    + "              LEFT OUTER JOIN CHAIN CH ON DELTO.CHAIN_ID = CH.CHAIN_ID\n"
                    + "              LEFT OUTER JOIN CUSTOMER COMMONCUST ON COMMONCUST.CUSTOMER_ID = DELTO.COMMONCUSTOMER_ID\n"
                    + "        ) VDELTOCUST\n" + "   ON A.DELTOCUSTOMER_LINK_ID = VDELTOCUST.CUST_ID "
                    + "    left outer join ((INVOICEHEADER H "
                    + "                             left outer join CUSTOMERCLUSTER CC on H.CLUSTER_ID = CC.CLUSTER_ID "
                    + "                             left outer join (INVOICEHEADERCLIENT ihc "
                    + "                                   left outer join CLIENTBILLINGINFO cbi on ihc.client_link_id = cbi.client_id) "
                    + "                             on H.INVOICEHEADER_ID = IHC.INVOICEHEADER_ID)) "
                    + "     on A.INVOICEHEADER_ID = H.INVOICEHEADER_ID " + "     left outer join CUSTOMER C1 on A.BILLTOCUSTOMER_LINK_ID = C1.CUSTOMER_ID "

                    // PAY BY CUSTOMER FROM THE INVOICE HEADER EXTRA INFO
                    + "     LEFT OUTER JOIN INVOICEHEADEREXTRAINFO IHEXTR " + "    ON IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID "
                    + "           LEFT   OUTER JOIN \n" + "                     (SELECT PB.CUSTOMER_ID, \n"
                    + "                      PB.CUSTOMERNUMBER,  \n" + "                      PB.NAME,    \n"
                    + "                        PB.SEARCHNAME  \n" + "                FROM   CUSTOMER PB) VPAYBY "
                    + "ON IHEXTR.PAYBYCUSTOMER_LINK_ID = VPAYBY.CUSTOMER_ID \n"
                    //GET THE CURRENCY ASSOCIATED WITH THE PLANT COUNTRY IF THE INVOICECURRENCY MODULE IS ENABLED
                    + (hasInvoiceCurrency ? "   LEFT OUTER JOIN CURRENCY PLANTCOUNTRYCURRENCY "
                            + "    ON PLANTCOUNTRYCURRENCY.CURRENCY_ID = A.CURRENCY_ID " : "")
                    + ", ARTRANSACTIONTYPE C " + " , CUSTOMER_LINK CL1, CURRENCY "
                    + ", BUSINESSUNIT PROCBU, BUSINESSUNIT INVBU, PLANT "
                    + (billToOrPayByCust_ID > -1 ? " ,CUSTOMERBILLINGINFO CustBI " : " ");
            // With useDellToCustomer, CL1, and hence the "bill-to" number and name read below, is
            // the delivery customer when one is set and the bill-to customer otherwise.
            String sqlWhereCond = " WHERE A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID AND " + (useDellToCustomer ? "COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID) = CL1.CUSTOMER_LINK_ID AND " : "A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID AND ") + "A.CURRENCY_ID = CURRENCY.CURRENCY_ID  AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID " + "AND PROCBU.Plant_Id = PLANT.Plant_Id \n"
                    + " AND A.BUSINESSUNIT_ID = INVBU.BUSINESSUNIT_ID "
                    + (w_allBu || businessUnitId == -1 ? "" : " AND A.BUSINESSUNIT_ID =  ? ")
                    + (billToOrPayByCust_ID > -1 ? " AND CL1.CUSTOMER_LINK_ID = CustBI.Customer_Id\n AND (CL1.CUSTOMER_ID = ? or ( A.Invoiceheader_Id is not null and VPAYBY.Customer_Id = ?  ) or ( A.Invoiceheader_Id is null and CustBI.Paybycustomer_Link_Id = ?  ) ) " : " ");
            sqlStatement = sqlColumns + sqlTables + sqlWhereCond;
            // A cluster filter matches the invoice header's cluster or one of the bill-to customer's clusters
            String clusterWhere = "";
            String clusterValue = null;
            final SelectionCriteria.ConditionObject co = sc.getConditionForField("cluster");
            if (co != null) {
                // Replaces the whole statement built above with a variant that joins C2, the
                // bill-to customer's clusters. C2 is needed so the cluster filter can compare both
                // codes. Its select list must keep the same column count and order as the standard
                // one, because the row mapping below reads by position. That is why the
                // plant-country currency code, decimals and amount are selected as nulls here. A
                // customer in several clusters with the same invoice frequency as the header can
                // yield one row per such cluster.
                sqlStatement = "SELECT  A.ARTRANSACTION_ID, A.BUSINESSUNIT_ID, A.BILLTOCUSTOMER_LINK_ID, A.DELTOCUSTOMER_LINK_ID, A.ARTRANSACTIONDATE, A.DEBITCREDIT, A.ARTRANSACTIONTYPE_ID, A.CURRENCY_ID, A.AMOUNT, A.ROUTE_ID, A.PAYMENTTYPE, A.REMITIDENTIFICATION, A.INVOICENUMBER, A.REMARK,  A.REMITBATCH_ID, A.INVOICEHEADER_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, " + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", " ? ")
                        + " DESCR, CL2.CUSTOMERNUMBER,CL2.NAME,CURRENCY.CODE,CURRENCY.INVOICEAMOUNTDECIMALS,ROUTE.ROUTENUMBER,  CL1.CUSTOMERNUMBER,CL1.NAME, A.EXPORTSTATUS, A.ARBALANCE_ID, A.PARENTARTRANSACTION_ID , A.COMMISSIONCALCULATED, A.INVOICEHEADER_ID,  "
                        + " (case when CC.CLUSTER_ID is null then C2.CLUSTER_ID else CC.CLUSTER_ID end), "
                        + "  (case when CC.CLUSTER_ID is null then C2.CODE else CC.CODE end),"
                        + " A.PROCESSBUSINESSUNIT_ID, "
                        + " A.CLIENT_LINK_ID "
                        + " , IHC.CLIENT_LINK_ID, IHC.CLIENTNUMBER, IHC.NAME, IHC.ROOMNUMBER, IHC.SENDINVOICETO, IHC.CLIENTTYPE, cbi.debtornumber "
                        /* GET THE TOTAL AMOUNT EXCL VAT */
                        + ", H.TOTALAMOUNTEXCLVAT, H.PREBILLAMOUNT\n"
                        + ", VDELTOCUST.MACCUSTID, VDELTOCUST.MACCUSTNR, VDELTOCUST.MACCUSTNAME \n"
                        + ", INVBU.CODE, INVBU.DESCRIPTION\n"
                        + ", A.PROCESSBUSINESSUNIT_ID, PROCBU.CODE, PROCBU.DESCRIPTION\n"
                        + ", VDELTOCUST.CHAIN_ID, VDELTOCUST.CHCODE, VDELTOCUST.CHNAME\n"
                        + ", VDELTOCUST.COMMONCUSTID, VDELTOCUST.COMMONCUSTNR, VDELTOCUST.COMMONCUSTNAME\n"
                        + ", VPAYBY.CUSTOMER_ID, VPAYBY.CUSTOMERNUMBER, VPAYBY.NAME "
                        /* GET INVOICE HEADER EXTRA INFO PAYMENT DISCOUNT and DISCOUNT DAYS */
                        + ", IHEXTR.PAYMENTDISCOUNT, IHEXTR.DISCOUNTDAYS, A.GLEXPORT_ID "
                        + ", H.PAYTHISAMOUNT, H.INVOICEDATE, H.NETPAYMENTDAYS "
                        + "," + "(" + " SELECT IHE.PAYMENTTERMSDUEDATE " + " FROM INVOICEHEADEREXTRAINFO IHE " + "WHERE H.INVOICEHEADER_ID"
                        + " = IHE.INVOICEHEADER_ID )" + "," + "(" + " SELECT IHE.PAYMENTTYPE " + " FROM INVOICEHEADEREXTRAINFO IHE "
                        + "WHERE H.INVOICEHEADER_ID" + " = IHE.INVOICEHEADER_ID )" + " "
                        /* GET THE PLANT CODE AND PLANT NAME */
                        + ", PLANT.Code, PLANT.Name "
                        /* GET the typenumber of the artransactiontype */
                        + " , C.TYPENUMBER "
                        /* STATEMENTLINE ID */
                        + (isCashApplication ? ", (case " + "when (select MIN(s.statementline_id) "
                                + "           from statementline s " + "          where s.artransaction_id = a.artransaction_id) > 0 then "
                                + "    (select MIN(s.statementline_id) " + "       from statementline s, invoiceheaderextrainfo ihei "
                                + "      where s.artransaction_id = a.artransaction_id "
                                + "        and ihei.invoiceheader_id = a.invoiceheader_id "
                                + "        and getdatediff(?, (select min(i.invoicedate) " + "                           from invoiceheader i "
                                + "                          where i.invoiceheader_id = s.invoiceheader_id)) <= ihei.discountdays) "
                                + "   else " + "    -1 " + " end) " : "")
                        + " , A.originaltransaction_id "
                        + " "
                        + " , (select max(ca.applydate)\n"
                        + "       from cashapplication ca\n"
                        + "       where ca.creditartransaction_id=a.artransaction_id\n"
                        + "       and ca.unapplied_yn='N') lastApplyDate "
                        + "  , A.ISOPEN_YN, A.exchangeRateDate, A.exchangeRate "
                        + (hasInvoiceCurrency ? ", A.plantCountryCurrency_id, null , null , null" : "")
                        + "  , A.TOTALAPPLIEDAMOUNT " + "  , CASE\n"
                        + "             WHEN (SELECT COUNT(CCT.CREDITCARDTRANSACTION_ID) \n"
                        + "                     FROM CREDITCARDTRANSACTION CCT \n"
                        + "                    WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID \n"
                        + "                      AND CCT.STATUS IN (0, \n" + "                                         1, 3)) > 0 THEN \n"
                        + "              'Y' \n" + "             ELSE \n" + "              'N' \n"
                        + "       END existcreditcardtransaction,  \n"
                        + "        (SELECT CCT.STATUS\n         FROM CREDITCARDTRANSACTION CCT\n         WHERE CCT.ARTRANSACTION_ID = A.ARTRANSACTION_ID) creditCardTransactionStatus, VDELTOCUST.legacycustomernumber deltoLegacy, C1.legacycustomernumber billtoLegacy "
                        + " FROM ARTRANSACTION A " + "    left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID "
                        + "     left outer join ROUTE on A.ROUTE_ID = ROUTE.ROUTE_ID " + " LEFT OUTER JOIN \n"
                        + "        (SELECT DELTO.CUSTOMER_ID CUST_ID, DELTO.CUSTOMERNUMBER, DELTO.SEARCHNAME, \n"
                        + "                DELTO.CHAIN_ID, CH.CODE CHCODE, CH.NAME CHNAME,\n"
                        + "                MAC.CUSTOMER_ID MACCUSTID, MAC.CUSTOMERNUMBER MACCUSTNR, MAC.NAME MACCUSTNAME, MAC.SEARCHNAME MACSEARCHNAME,\n"
                        + "                COMMONCUST.CUSTOMER_ID COMMONCUSTID, COMMONCUST.CUSTOMERNUMBER COMMONCUSTNR, COMMONCUST.NAME COMMONCUSTNAME,\n"
                        + "                COMMONCUST.SEARCHNAME COMMONSEARCHNAME, DELTO.legacycustomernumber\n"
                        + "         FROM CUSTOMER DELTO \n"
                        + "              LEFT OUTER JOIN CUSTOMeR MAC ON DELTO.MASTERACCOUNT_ID = MAC.CUSTOMER_ID\n"
                        + "              LEFT OUTER JOIN CHAIN CH ON DELTO.CHAIN_ID = CH.CHAIN_ID\n"
                        + "              LEFT OUTER JOIN CUSTOMER COMMONCUST ON COMMONCUST.CUSTOMER_ID = DELTO.COMMONCUSTOMER_ID\n"
                        + "        ) VDELTOCUST\n" + "   ON A.DELTOCUSTOMER_LINK_ID = VDELTOCUST.CUST_ID "
                        + "    left outer join ((INVOICEHEADER H "
                        + "                             left outer join CUSTOMERCLUSTER CC on H.CLUSTER_ID = CC.CLUSTER_ID "
                        + "                             left outer join (INVOICEHEADERCLIENT ihc "
                        + "                                   left outer join CLIENTBILLINGINFO cbi on ihc.client_link_id = cbi.client_id) "
                        + "                             on H.INVOICEHEADER_ID = IHC.INVOICEHEADER_ID)) "
                        + "     on A.INVOICEHEADER_ID = H.INVOICEHEADER_ID "
                        + "     left outer join CUSTOMER C1 on A.BILLTOCUSTOMER_LINK_ID = C1.CUSTOMER_ID "
                        // GET the cluster for the invoiceheader
                        + "     left outer join (select CUSTOMERCLUSTER.CLUSTER_ID, CUSTOMERCLUSTER.CODE, CUSTOMERSPERCLUSTER.CUSTOMER_ID, CUSTOMERCLUSTER.INVOICEFREQUENCY_ID\n"
                        + "                     from CUSTOMERSPERCLUSTER, CUSTOMERCLUSTER \n"
                        + "                     where CUSTOMERSPERCLUSTER.CLUSTER_ID =CUSTOMERCLUSTER.CLUSTER_ID ) C2 " + " on C2.CUSTOMER_ID = C1.CUSTOMER_ID "
                        + "    LEFT OUTER JOIN (SELECT IEX.INVOICEHEADER_ID, IEX.Paymentdiscount, IEX.Discountdays, IEX.PAYBYCUSTOMER_LINK_ID "
                        + "    FROM INVOICEHEADEREXTRAINFO IEX) IHEXTR "
                        + "    ON IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID "
                        + "           LEFT   OUTER JOIN \n"
                        + "                     (SELECT PB.CUSTOMER_ID, \n"
                        + "                      PB.CUSTOMERNUMBER,  \n"
                        + "                      PB.NAME,    \n"
                        + "                        PB.SEARCHNAME  \n"
                        + "                FROM   CUSTOMER PB) VPAYBY ON IHEXTR.PAYBYCUSTOMER_LINK_ID = VPAYBY.CUSTOMER_ID \n"
                        + ", ARTRANSACTIONTYPE C " + ", CUSTOMER_LINK CL1, CURRENCY "
                        + ", BUSINESSUNIT PROCBU, BUSINESSUNIT INVBU, PLANT WHERE A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID AND " + (useDellToCustomer ? "COALESCE(A.DELTOCUSTOMER_LINK_ID, A.BILLTOCUSTOMER_LINK_ID) = CL1.CUSTOMER_LINK_ID AND " : "A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID AND ") + "A.CURRENCY_ID = CURRENCY.CURRENCY_ID  AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID \n"
                        + " AND A.BUSINESSUNIT_ID = INVBU.BUSINESSUNIT_ID \n"
                        + " AND PROCBU.Plant_Id = PLANT.Plant_Id \n"
                        + " AND C2.INVOICEFREQUENCY_ID = H.INVOICEFREQUENCY_ID " // FILTER TO GET THE CLUSTER FOR THAT INVOICE FROM THE BILLTOCUSTOMER
                        + (w_allBu || businessUnitId == -1 ? "" : " AND A.BUSINESSUNIT_ID =  ?");
                // Builds the bind value for both cluster placeholders from the operator. Operator
                // 12 wraps the value in wildcards and operator 11 appends one, so "AB" becomes
                // "%AB%" under 12 and "AB%" under 11. Any other operator leaves it as "AB".
                clusterValue = (co.relOperator == 12 ? "%" : "") + co.value.toString() + (co.relOperator == 11 ? "%" : "") + (co.relOperator == 12 ? "%" : "");
                clusterWhere = " AND ( " + this.getOneWhereClause("cluster", "CC.CODE", co.relOperator, "?");
                // The same cluster condition is tested against two codes: the invoice header's
                // cluster (CC) and the bill-to customer's cluster for that invoice frequency (C2).
                // Operators 13 and 14 must hold for both codes, so they join with AND. Every other
                // operator needs only one match, so it joins with OR.
                if (co.relOperator == 13 || co.relOperator == 14) {
                    clusterWhere += " AND ";
                } else {
                    clusterWhere += " OR ";
                }

                clusterWhere += this.getOneWhereClause("ARTRANSACTION.CLUSTER", "C2.CODE", co.relOperator, "?");
                clusterWhere += " ) ";
                sc.removeCondition(co);
                sqlStatement += clusterWhere;
            }

            if (sc != null) {
                // Only the first condition is inspected for each flag. Each removal promotes the
                // next condition to position 0. The flags are therefore recognised only when they
                // come first and in this order: open, unapplied, closed, remit_null.
                if (sc.getField(0).equals("open")) {
                    sqlStatement += " and A.isopen_yn = 'Y' ";
                    sc.removeCondition("open", 1, "null", 9);
                }
                // "unapplied" adds nothing to the SQL. It filters rows in Java after mapping,
                // keeping only open transactions.
                if (sc.getField(0).equals("unapplied")) {
                    unapplied = true;
                    sc.removeCondition("unapplied", 1, "null", 9);
                }
                if (sc.getField(0).equals("closed")) {
                    sqlStatement += " and A.isopen_yn = 'N' ";
                    sc.removeCondition("closed", 1, "null", 9);
                }
                if (sc.getField(0).equals("remit_null")) {
                    // nvl makes a null and a single-space remit identification count the same, so
                    // both are selected as "no remit identification".
                    sqlStatement += " and nvl(A.REMITIDENTIFICATION, ' ') = ' ' ";
                    sc.removeCondition("remit_null", 1, "null", 9);
                }
                if (sc.getConditionForField("not_child_consolid") != null) {
                    // Keeps transactions with no parent (null or 0) and consolidation parents that
                    // point to themselves. Child transactions of a consolidation are excluded.
                    sqlStatement += " and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 "
                            + "OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID) ";
                    sc.removeCondition("not_child_consolid", 1, "null", 9);
                }
            }

            SelectionCriteria.ConditionObject co2 = sc.getConditionForField("extendedInvoiceType");
            if (sc != null && co2 != null) {
                // Value 2 selects headers that have a next period start date. Value 1 selects
                // headers without one, because nvl maps null to the 01/01/0001 sentinel and the
                // comparison then matches.
                if ((Integer) co2.value == 2) {
                    sqlStatement += " and H.NEXTPERIODSTARTDATE IS NOT NULL ";
                }
                if ((Integer) co2.value == 1) {
                    sqlStatement += " and nvl(H.NEXTPERIODSTARTDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
                }
                sc.removeCondition(co2);
            }


            if (sc != null && sc.getConditionForField("refundTransaction") != null) {
                // A refund transaction is either a credit of type number 5 or a debit whose
                // transaction type usage is 2 or 3.
                sqlStatement += " and ( (C.TYPENUMBER = 5 AND A.DEBITCREDIT = 'C') OR (A.DEBITCREDIT = 'D' and C.USAGE in (2, 3)) ) ";
                sc.removeCondition("refundTransaction", 1, "null", 9);
            }
            // The special conditions are all removed from sc before this point. Otherwise
            // getSQLWhere would turn them into column predicates and bind them as well.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }


            // Results come back in ascending transaction date. Rows on the same date have no
            // defined order.
            sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            // Parameter binding must follow the order in which the "?" placeholders appear in the
            // final SQL text. First comes the language in the description sub-select, then the
            // date in the cash-application column, then the business unit, then the three customer
            // ids, then the two cluster values, and last whatever getSQLWhere produced. Adding a
            // placeholder anywhere means inserting its binding at the matching position here.
            stmt.setString(index++, String.valueOf(getSession().getCurrentLanguage().getID()));
            if (isCashApplication) {
                // Supplies "today" to getdatediff in the statement-line column. That column checks
                // whether the invoice is still within its discount days.
                stmt.setDate(index++, new Date(System.currentTimeMillis()));
            }
            if (!w_allBu && businessUnitId != -1) {
                stmt.setLong(index++, businessUnitId);
            }
            if (billToOrPayByCust_ID > -1) {
                stmt.setLong(index++, billToOrPayByCust_ID);
                stmt.setLong(index++, billToOrPayByCust_ID);
                stmt.setLong(index++, billToOrPayByCust_ID);
            }
            if (clusterValue != null) {
                stmt.setString(index++, clusterValue);
                stmt.setString(index++, clusterValue);
            }
            if (sqlWhere != null) {
                // Criteria bindings start after every placeholder bound above. index must already
                // point past them.
                doBindVariables(index, stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList<ARTransaction>();
            while (rs.next()) {
                int idx = 1;
                ARTransaction artransaction = new ARTransaction(rs.getLong(idx++), null);
                artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
                // This is the delivery customer link id. A null here marks the delivery customer
                // as absent, and later reads of its number, name and legacy number are skipped by
                // advancing idx.
                long customerId = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                } else {
                    artransaction.setDelToCustomerLink(new CustomerLink(customerId, -1L));
                }
                artransaction.setArtransactionDate(rs.getDate(idx++));
                artransaction.setDebitCredit(rs.getString(idx++));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
                artransaction.setCurrency(new Currency(rs.getLong(idx++), false));
                artransaction.setAmount(rs.getDouble(idx++));
                long routeId = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                } else {
                    artransaction.setRoute(new Route(routeId, false));
                }
                artransaction.setPaymenttype(rs.getInt(idx++));
                artransaction.setRemitIdentification(rs.getString(idx++));
                artransaction.setInvoiceNumber(rs.getLong(idx++));
                artransaction.setRemark(rs.getString(idx++));
                long remitBatchId = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setRemitBatch(null);
                } else {
                    artransaction.setRemitBatch(new RemitBatch(remitBatchId, false));
                }
                long invoiceHeaderId = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);
                } else {
                    artransaction.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId, false));
                }
                artransaction.setSystemUserID(rs.getLong(idx++));
                artransaction.setTimestamp(rs.getTimestamp(idx++));
                ArrayList<DescriptionObject> allDescriptions = new ArrayList<DescriptionObject>();
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
                // Each skip count below must equal the number of columns not read, or every later
                // column shifts by that amount. Here the count is 2, for the delivery customer
                // number and name.
                if (artransaction.getDelToCustomerLink() != null) {
                    artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(idx++));
                    artransaction.getDelToCustomerLink().setName(rs.getString(idx++));
                } else {
                    idx += 2;
                }
                artransaction.getCurrency().setCode(rs.getString(idx++));
                artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));

                if (artransaction.getRoute() != null) {
                    artransaction.getRoute().setRouteNumber(rs.getInt(idx++));
                } else {
                    // Skips the route number when the transaction has no route.
                    idx += 1;
                }
                artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx++));
                artransaction.getBillToCustomerLinK().setName(rs.getString(idx++));
                artransaction.setExportStatus(rs.getInt(idx++));
                long arBalanceId = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setARBalance(null);
                } else {
                    artransaction.setARBalance(new ARBalance(arBalanceId, false));
                }
                long parentARTransactionId = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setParentARTransaction(null);
                } else {
                    artransaction.setParentARTransaction(new ARTransaction(parentARTransactionId, null));
                }
                artransaction.setCommissionCalculated("Y".equals(rs.getString(idx++)));
                // The second INVOICEHEADER_ID column replaces the header object created above. The
                // new object is the one that carries the cluster, client and amount fields. When
                // it is null, the cluster id and code are skipped.
                long invoiceheaderID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    InvoiceHeader h = new InvoiceHeader(invoiceheaderID, false);
                    long clusterID = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        Cluster c = new Cluster(clusterID);
                        c.setCode(rs.getString(idx++));
                        h.setCluster(c);
                    } else {
                        idx += 1;
                    }
                    artransaction.setInvoiceHeader(h);
                } else {
                    artransaction.setInvoiceHeader(null);
                    idx += 2;
                }
                // Overwritten below by the second PROCESSBUSINESSUNIT_ID column, which also
                // carries code, description and plant.
                artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
                long clientLinkId = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setClientLink(null);
                } else {
                    artransaction.setClientLink(new ClientLink(clientLinkId, false));
                }

                // Seven invoice-header client columns follow: link id, client number, name, room
                // number, send-to, client type and debtor number. With no link id, the remaining 6
                // are skipped. With no header, all 7 are skipped.
                if (artransaction.getInvoiceHeader() != null) {
                    long clientLinkIDfromIH = rs.getLong(idx++);
                    if (rs.wasNull()) {
                        artransaction.getInvoiceHeader().setInvoiceHeaderClient(null);
                        idx += 6;
                    } else {
                        artransaction.getInvoiceHeader().setInvoiceHeaderClient(new InvoiceHeaderClient(artransaction.getInvoiceHeader().getID(), false));
                        artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClient(new Client(clientLinkIDfromIH, false));
                        artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setClientNumber(rs.getLong(idx++));
                        artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setName(rs.getString(idx++));
                        artransaction.getInvoiceHeader().getInvoiceHeaderClient().setRoomNumber(rs.getString(idx++));
                        artransaction.getInvoiceHeader().getInvoiceHeaderClient().setSendInvoiceTo(rs.getInt(idx++));
                        artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClientType(rs.getInt(idx++));
                        if (rs.wasNull()) {
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setBillingInfo(null);
                        } else {
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setBillingInfo(new ClientBillingInfo());
                            artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getBillingInfo().setDebtorNr(rs.getLong(idx++));
                        }
                    }
                } else {
                    idx += 7;
                }
                /* TOTAL AMOUNT EXCL VAT */
                if (artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setTotalAmountExclVAT(rs.getDouble(idx++));
                    artransaction.getInvoiceHeader().setPreBilledAmount(rs.getDouble(idx++));
                } else {
                    idx += 2;
                }
                artransaction.setARTransactionExtendedInfo(new ARTransactionExtendedInfo(-1, false));
                // The master account id only decides whether its number and name are read. The id
                // itself is not stored.
                long macID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    artransaction.getARTransactionExtendedInfo().setDelToMasterAccountNumber(rs.getLong(idx++));
                    artransaction.getARTransactionExtendedInfo().setDelToMasterAccountName(rs.getString(idx++));
                } else {
                    idx += 2;
                }
                if (artransaction.getBusinessUnit() == null) {
                    artransaction.setBusinessUnit(new BusinessUnit(-1, ""));
                }
                artransaction.getBusinessUnit().setCode(rs.getString(idx++));
                artransaction.getBusinessUnit().setDescription(rs.getString(idx++));
                artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++), ""));
                artransaction.getProcessBusinessUnit().setCode(rs.getString(idx++));
                artransaction.getProcessBusinessUnit().setDescription(rs.getString(idx++));
                // macID is reused as a null probe for the chain id and then for the common
                // customer id. Each probe governs the two columns that follow it.
                macID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    artransaction.getARTransactionExtendedInfo().setDelToChainCode(rs.getString(idx++));
                    artransaction.getARTransactionExtendedInfo().setDelToChainName(rs.getString(idx++));
                } else {
                    idx += 2;
                }
                macID = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    artransaction.getARTransactionExtendedInfo().setDelToCommonCustomerNumber(rs.getLong(idx++));
                    artransaction.getARTransactionExtendedInfo().setDelToCommonCustomerName(rs.getString(idx++));
                } else {
                    idx += 2;
                }
                // PAY BY CUSTOMER
                if (artransaction.getInvoiceHeader() != null) {
                    macID = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        artransaction.getInvoiceHeader().setPayByCustomer(new Customer(macID, 0L));
                        artransaction.getInvoiceHeader().getPayByCustomer().setNumber(rs.getLong(idx++));
                        artransaction.getInvoiceHeader().getPayByCustomer().setName(rs.getString(idx++));
                    } else {
                        idx += 2;
                    }
                } else {
                    idx += 3;
                }
                // PAYMENT DISCOUNT and DISCOUNT DAYS
                if (artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPaymentDiscount(rs.getDouble(idx++));
                    artransaction.getInvoiceHeader().setPaymentDiscountDays(rs.getInt(idx++));
                } else {
                    idx += 2;
                }
                macID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    artransaction.setGlexport(null);
                } else {
                    artransaction.setGlexport(new GLExport(macID));
                }
                // GET THE PAY THIS AMOUNT, INVOICEDATE AND NETPAYMENTDAYS
                double paythisamount = rs.getDouble(idx++);
                if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPayThisAmount(paythisamount);
                }
                Date invoiceDate = rs.getDate(idx++);
                if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setInvoiceDate(invoiceDate);
                }
                int netPaymentDays = rs.getInt(idx++);
                if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setNetPaymentDays(netPaymentDays);
                }
                // GET PAYMENT TERMS DUE DATE
                Date dueDate = rs.getDate(idx++);
                if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPaymentTermsDueDate(dueDate);
                }
                // GET PAYMENT TYPE
                int iPaymentType = rs.getInt(idx++);
                if (!rs.wasNull() && artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPaymentType(iPaymentType);
                }
                // GET THE PLANT CODE AND PLANT NAME
                artransaction.getProcessBusinessUnit().setPlant(new Plant());
                artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));
                // GET THE ARTRANSACTION TYPE NUMBER
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
                if (isCashApplication) {
                    // STATEMENTLINE ID: -1 WHEN NO STATEMENT LINE EXISTS FOR THE TRANSACTION
                    long statementlineID = rs.getLong(idx++);
                    // The CASE returns -1 only when no statement line references the transaction.
                    // When a line exists but none falls within the discount days, the subquery
                    // yields null, which getLong reads as 0. So this flag is true only when there
                    // is no statement line at all.
                    artransaction.setInvoiceInEarlyPaymentTerm((statementlineID == -1));
                }

                // getLong and getDouble turn SQL null into 0. A missing original transaction,
                // exchange rate or applied amount therefore appears as 0.
                artransaction.setOriginalArtransaction(rs.getLong(idx++));
                artransaction.setLastApplyDate(rs.getDate(idx++));
                artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));
                artransaction.setExchangeRateDate(rs.getDate(idx++));
                artransaction.setExchangeRate(rs.getDouble(idx++));

                if (hasInvoiceCurrency) {
                    // With the cluster-filter statement these three columns are null, so the
                    // plant-country currency stays unset even when a plant currency id exists.
                    long id = rs.getLong(idx++);
                    if (rs.wasNull()) {
                        artransaction.setPlantCountryCurrency(null);
                        idx += 2;
                    } else {
                        artransaction.setPlantCountryCurrency(new Currency(id));
                        artransaction.getPlantCountryCurrency().setCode(rs.getString(idx++));
                        artransaction.getPlantCountryCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
                    }
                    // Sum of detail amounts in plant currency. It is 0 when the transaction has no
                    // detail rows.
                    artransaction.setAmountPlantCurrency(rs.getDouble(idx++));
                }

                artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
                // Y when at least one credit card transaction for this AR transaction has status
                // 0, 1 or 3.
                artransaction.setExistcreditcardtransaction("Y".equalsIgnoreCase(rs.getString(idx++)));
                // Reads the single status from the sub-select. A null status, meaning no credit
                // card transaction, reads as 0.
                artransaction.setCreditCardTransactionStatus(rs.getInt(idx++));

                if (artransaction.getDelToCustomerLink() != null) {
                    artransaction.getDelToCustomerLink().setLegacyCustomerNumber(rs.getString(idx++));
                }else{
                    idx++;
                }
                if (artransaction.getBillToCustomerLinK() != null) {
                    artransaction.getBillToCustomerLinK().setLegacyCustomerNumber(rs.getString(idx++));
                }else{
                    idx++;
                }

                // Lock or update-info failures are swallowed. The transaction is still added to
                // the result.
                try {
                    lockAndGetUpdateInfo(artransaction);
                } catch (ServerArchipelException ignore) {
                }
                // A row helper may expand one transaction into several rows. In that mode the
                // unapplied filter below is not applied.
                if (tableRowHelper != null) {
                    // is a explanded version
                    al.addAll(tableRowHelper.mapObjectToRow(artransaction));
                    artransaction = null;
                    continue;
                }
                // Unapplied filtering happens only here, so the query still fetches closed
                // transactions when this flag is set.
                if (unapplied) {
                    if (artransaction.isIsOpen_YN()) {
                        al.add(artransaction);
                    }
                } else {
                    al.add(artransaction);
                }
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            // Closes the result set and statement whether the query succeeded or failed. The
            // connection belongs to the surrounding Transaction and is not closed here.
            DbUtils.close(rs, stmt);
        }
        // The list is created only once the query has run. An SQLException handled above leaves it
        // null.
        return al;
    }
    
}
