package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.BillingService;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientLink;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransactionExtendedInfo;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.GLExport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.session.AppServer;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionDetail;
import obvatia.util.ABSUtil;
import java.sql.Timestamp;
import java.sql.Types;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Day;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.billing.DTOInvoiceHeaderForCustomerFinancialDetails;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.delivery.DTORoute;
import obvatia.bl.billing.CashApplication;
import java.util.Iterator;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.exceptions.ReversePaymentException;
import java.util.HashMap;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.LedgerAccount;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.ContactPerson;
import obvatia.util.FileEncodingWriter;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.pwb.ClientInvoiceCategory;
import java.util.Collections;
import java.util.List;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.dto.ra.OpenInvoiceDTO;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Persistence delegate for AR transactions. Its SQL lists must keep their column order in step
 * with the binding and reading code, which works by position.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

  private IPDCustomer pdCustomer;
  private IPDARTransactionType pdARTransactionType;
  private IPDCustomerBillingInfo pdCustomerBillingInfo;
  private IPDCreditCardTransaction pdCreditCardTrans;
  private IPDCashApplication pdCashApplication;
  private final DescriptionObjectPDHelper pdDescriptionObject;
  private BillingService billingService;
  private IPDBusinessUnit pdBusinessUnit;

  private static final String CREDIT = "C", YES = "Y";

  @Autowired
  public PDARTransaction(DescriptionObjectPDHelper pdDescriptionObject) {
    this.pdDescriptionObject = pdDescriptionObject;
    // 31 placeholders, in column order from artransaction_id through plantCountryCurrency_id.
    // Adding a column means adding both a name and a "?" and shifting every later bind index.
    CREATE = "insert into ARTRANSACTION (artransaction_id, businessunit_id, billtocustomer_link_id, deltocustomer_link_id, "
            + "artransactiondate, debitcredit "
            + "	, artransactiontype_id, currency_id, amount, route_id, paymenttype, remitidentification "
            + "	, invoicenumber,  remark, remitbatch_id "
            + "	, invoiceheader_id, systemuser_id, timestamp, exportstatus, arbalance_id, parentartransaction_id "
            + "	, COMMISSIONCALCULATED, processbusinessunit_id, CLIENT_LINK_ID, originaltransaction_id, origin, totalappliedamount"
            + ", isopen_yn"
            + ", exchangeRateDate, exchangeRate, plantCountryCurrency_id "
            + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
            + "	, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
            + "	, ?, ?, ?, ?, ?, ?, ?)";
    // The 30 SET columns come first, then artransaction_id as the 31st parameter in the WHERE
    // clause. The order differs from CREATE, where the id is the first parameter.
    STORE = "update ARTRANSACTION set businessunit_id = ?, billtocustomer_link_id = ?, deltocustomer_link_id = ?, artransactiondate = ?,  "
            + "	debitcredit = ?, artransactiontype_id = ?, currency_id = ?, amount = ?, route_id = ?, paymenttype = ?,  "
            + "	remitidentification = ?, invoicenumber = ?,  remark = ?,  remitbatch_id = ?,  "
            + "	invoiceheader_id = ?, systemuser_id = ?, timestamp = ?, exportstatus = ?, arbalance_id = ?,  "
            + "	parentartransaction_id = ?, COMMISSIONCALCULATED = ? ,  processbusinessunit_id = ?, CLIENT_LINK_ID = ?, originaltransaction_id = ?, origin = ?, totalappliedamount = ?"
            + ", isopen_yn = ?"
            + ", exchangeRateDate = ?, exchangeRate = ?, plantCountryCurrency_id = ? "
            + " where artransaction_id = ?";
    // This selects glexport_id as the 24th column, which CREATE and STORE do not write. Every
    // column after it sits one position later than its place in CREATE, counted without the id.
    LOAD = "select businessunit_id, billtocustomer_link_id, deltocustomer_link_id, artransactiondate, debitcredit "
            + "	, artransactiontype_id, currency_id, amount, route_id, paymenttype, remitidentification "
            + "	, invoicenumber, remark, remitbatch_id "
            + "	, invoiceheader_id, systemuser_id, timestamp, exportstatus, arbalance_id, parentartransaction_id "
            + "	, COMMISSIONCALCULATED, processbusinessunit_id, CLIENT_LINK_ID, glexport_id, originaltransaction_id, origin  "
            + ", totalappliedamount, isopen_yn"
            + ", exchangeRateDate, exchangeRate, plantCountryCurrency_id "
            + "from ARTRANSACTION where artransaction_id = ? ";
    REMOVE = "delete from ARTRANSACTION where artransaction_id = ?";
  }

  @PostConstruct
  public void initialize() {
    // Runs after injection so the helper is set up for the transaction type descriptions before
    // any query uses it.
    pdDescriptionObject.initialize("ARTRANSACTIONTYPE_DESC");
  }

  /**
   * Get a small / simple collection of AR transactions - only fills in some
   * fileds for table usage
   *
   * @param sc Selection Criteria used to filter result set
   * @param arTransactionTypeID Transaction type to limit the query to
   * @return an ArrayList of AR transactions
   * @throws obvatia.exceptions.ServerArchipelException for general failures
   */
  @Override
  public final ArrayList getSimpleCollection(SelectionCriteria sc, long arTransactionTypeID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // The delivery-to customer is a left outer join, so it may be absent. The bill-to customer
      // and currency are inner joins, so rows without them drop out.
      String sqlStatement = "SELECT A.ARTRANSACTION_ID, A.BUSINESSUNIT_ID, A.BILLTOCUSTOMER_LINK_ID, A.DELTOCUSTOMER_LINK_ID, A.ARTRANSACTIONDATE, A.CURRENCY_ID, A.AMOUNT, A.PAYMENTTYPE, A.INVOICENUMBER, A.SYSTEMUSER_ID, A.TIMESTAMP, "
              + " CL2.CUSTOMERNUMBER, CL2.NAME, CURRENCY.CODE, CL1.CUSTOMERNUMBER, CL1.NAME, A.PROCESSBUSINESSUNIT_ID, A.CLIENT_LINK_ID, A.originaltransaction_id"
              + " FROM ARTRANSACTION A left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID "
              + " , CUSTOMER_LINK CL1, CURRENCY"
              + " WHERE A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID AND "
              + " A.CURRENCY_ID = CURRENCY.CURRENCY_ID AND "
              + " A.ARTRANSACTIONTYPE_ID = ? ";
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        // The criteria clause is ANDed after the fixed type filter. The ORDER BY must be appended
        // after it.
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");
      stmt = con.prepareStatement(sqlStatement);
      // Parameter 1 is always the transaction type id.
      stmt.setLong(1, arTransactionTypeID);
      if (sqlWhere != null) {
        // Criteria binds start at index 2 because index 1 is taken by the transaction type id.
        doBindVariables(2, stmt, sc);
      }
      rs = stmt.executeQuery();
      // The fetch size is only a capacity hint. The list still grows to hold every row.
      al = new ArrayList(rs.getFetchSize());
      while (rs.next()) {
        long id = rs.getLong(1);
        ARTransaction artransaction = new ARTransaction(id);
        artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
        artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(3)));
        // getLong returns 0 for SQL NULL, so wasNull is checked straight after the read to tell
        // "no delivery-to customer" apart from id 0.
        long id4 = rs.getLong(4);
        artransaction.setDelToCustomerLink(rs.wasNull() ? null : new CustomerLink(id4));
        artransaction.setArtransactionDate(rs.getDate(5));
        artransaction.setCurrency(new Currency(rs.getLong(6)));
        artransaction.setAmount(rs.getDouble(7));
        artransaction.setPaymenttype(rs.getInt(8));
        artransaction.setInvoiceNumber(rs.getLong(9));
        artransaction.setSystemUserID(rs.getLong(10));
        artransaction.setTimestamp(rs.getTimestamp(11));
        // Columns 12 and 13 come from the outer-joined CUSTOMER_LINK. They are only applied when a
        // delivery-to link exists; otherwise they are NULL.
        if (artransaction.getDelToCustomerLink() != null) {
          artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(12));
          artransaction.getDelToCustomerLink().setName(rs.getString(13));
        }
        artransaction.getCurrency().setCode(rs.getString(14));
        artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(15));
        artransaction.getBillToCustomerLinK().setName(rs.getString(16));
        artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(17)));
        // The variable is reused for CLIENT_LINK_ID. wasNull again separates NULL from 0, so a
        // missing client link stays null.
        id4 = rs.getLong(18);
        if (rs.wasNull()) {
          artransaction.setClientLink(null);
        } else {
          artransaction.setClientLink(new ClientLink(id4));
        }
        // Read with getLong, so a NULL original transaction arrives as 0.
        artransaction.setOriginalArtransaction(rs.getLong(19));
        al.add(artransaction);
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Get a collection of transactions
   *
   * @param sc SelectionCriteria specifies order and selection type filters
   * @return An ArrayList containing a collection of AR transactions
   * @throws obvatia.exceptions.ServerArchipelException
   */
  @Override
  public final ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // Delegates with isCashApplication false.
    return getArTransCollection(sc, false);
  }

  /**
   * Get a collection of transactions, optionally for a cash application
   *
   * @param sc SelectionCriteria specifies order and selection type filters
   * @param isCashApplication flag to indicate a cash application
   * @return An ArrayList containing a collection of AR transactions
   * @throws obvatia.exceptions.ServerArchipelException
   */
  @Override
  public final ArrayList getArTransCollection(SelectionCriteria sc, boolean isCashApplication) throws ServerArchipelException {
    // Passes a null row helper.
    return getCollection(sc, isCashApplication, null);
  }

  /**
   * Get a collection of transactions across all business units
   *
   * @param sc SelectionCriteria specifies order and selection type filters
   * @param isCashApplication flag to indicate a cash application
   * @param tableRowHelper row helper passed on to the collection query, may be null
   * @return An ArrayList containing a collection of AR transactions
   * @throws obvatia.exceptions.ServerArchipelException
   */
  public ArrayList getCollection(SelectionCriteria sc, boolean isCashApplication, ITableRowHelper tableRowHelper)
          throws ServerArchipelException {
    // Forwards to the business-unit query with its final flag set to true.
    return getArTransBuCollection(sc, isCashApplication, tableRowHelper, true);
  }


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


	@Override
	public void setLockAndGetUpdateInfo(boolean lockAndGetUpdateInfo) {

		if (!lockAndGetUpdateInfo) {
			// With null no row lock or update-info query is used; otherwise the row is locked with
			// FOR UPDATE until the transaction ends.
			LOCK_AND_GET_UPD_INFO = null;
		}
		else {
			LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from artransaction where artransaction_id  = ? for update ";
		}

	}

	@Override
	public void loadInfo(PreparedStatement stmt, ARTransaction po) throws Exception {

		ResultSet rs = null;

		try {

			ARTransaction artransaction = (ARTransaction) po;

			stmt.setLong(1, artransaction.getID());

			/* EXECUTING THE QUERY */
			rs = stmt.executeQuery();

			/* EXTRACTING THE RESULTS */
			if (rs.next()) {

				// Columns are read by position, so the select bound to this statement must list
				// them in exactly this order; adding or moving a column means changing every later
				// getter.
				int idx = 1;

				// businessUnit;

				artransaction.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(rs.getLong(idx++)));

				// billToCustomerLinK;

				artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));

				// delToCustomerLink;

				long delToCustomerLinkID = rs.getLong(idx++);

				// getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
				// link from ID 0; the same pattern is used for every optional reference below.
				if (rs.wasNull()) {
					artransaction.setDelToCustomerLink(null);
				}
				else {
					artransaction.setDelToCustomerLink(new CustomerLink(delToCustomerLinkID));
				}

				// artransactionDate;

				artransaction.setArtransactionDate(rs.getDate(idx++));

				// debitCredit;

				artransaction.setDebitCredit(rs.getString(idx++));

				// arTransactionType;

				artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));

				// currency;

				artransaction.setCurrency(new Currency(rs.getLong(idx++)));

				// amount;

				artransaction.setAmount(rs.getDouble(idx++));

				// route;

				long routeID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setRoute(null);
				}
				else {
					artransaction.setRoute(new Route(routeID));
				}

				// paymentType;

				artransaction.setPaymenttype(rs.getInt(idx++));

				// remitIdentification;

				artransaction.setRemitIdentification(rs.getString(idx++));

				// invoice number;

				artransaction.setInvoiceNumber(rs.getLong(idx++));

				// remark;

				artransaction.setRemark(rs.getString(idx++));

				// remitBatch;

				long remitBatchID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setRemitBatch(null);
				}
				else {
					artransaction.setRemitBatch(new RemitBatch(remitBatchID));
				}

				// invoiceHeader;

				long invoiceHeaderID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setInvoiceHeader(null);
				}
				else {
					artransaction.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
				}

				// systemUserID;

				artransaction.setSystemUserID(rs.getLong(idx++));

				// timestamp;

				artransaction.setTimestamp(rs.getTimestamp(idx++));

				// exportStatus;

				artransaction.setExportStatus(rs.getInt(idx++));

				// artBalanceID;

				long arBalanceID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setARBalance(null);
				}
				else {
					artransaction.setARBalance(new ARBalance(arBalanceID));
				}

				// parent Artransaction;

				long parentTransactionID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setParentARTransaction(null);
				}
				else {
					artransaction.setParentARTransaction(new ARTransaction(parentTransactionID));
					// Child records are counted only when a parent ID is present, which costs one
					// extra query per such row on the current connection.
					artransaction.setAmountChildRecords(getAmountChildRecords(Transaction.getConnection(),
							artransaction.getID()));
				}

				// Any value other than exactly "Y" (including NULL or "y") reads as false, unlike
				// the open flag below, which ignores case.
				artransaction.setCommissionCalculated("Y".equals(rs.getString(idx++)));

				artransaction.setProcessBusinessUnitID(pdBusinessUnit.getBusinessUnitCodeAndDesc(rs.getLong(idx++)));

				long clientLinkID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setClientLink(null);
				}
				else {
					artransaction.setClientLink(new ClientLink(clientLinkID));
				}

				long glExportID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setGlexport(null);
				}
				else {
					artransaction.setGlexport(new GLExport(glExportID));
				}

				artransaction.setOriginalArtransaction(rs.getLong(idx++));// original;

				artransaction.setOrigin(rs.getInt(idx++));// orign;

				artransaction.setTotalAppliedAmount(rs.getDouble(idx++));// total
																			// applied
																			// amount

				artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));// item
																						// Open

				artransaction.setExchangeRateDate(rs.getDate(idx++));// exchange
																		// rate
																		// date;

				artransaction.setExchangeRate(rs.getDouble(idx++));// exchange
																		// rate;

				// plant country currency;
				glExportID = rs.getLong(idx++);

				if (rs.wasNull()) {
					artransaction.setPlantCountryCurrency(null);
				}
				else {
					artransaction.setPlantCountryCurrency(new Currency(glExportID));
				}

			}
			else {
				// No matching row is reported as NO_DATA_FOUND rather than leaving the object half
				// filled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

		}
		finally {
			// A failure closing the result set is only logged so it cannot hide an exception from
			// the body.
			try {
				DbUtils.close(rs);
			}
			catch (Exception e1) {
				ExceptionHandlerServer.handleWithLogOnly(e1, e1.getMessage());
			}
		}

	}

	@Override
	public void loadDetails(ARTransaction po) throws ServerArchipelException {

		ARTransaction artransaction = (ARTransaction) po;

		// collections or other objects

		genericLoadInfo(artransaction.getCurrency());

		Customer customer = pdCustomer.getCustomerMinimalInfo(artransaction.getBillToCustomerLinK().getID());

		artransaction.getBillToCustomerLinK().setCustomerNumber(customer.getNumber());
		artransaction.getBillToCustomerLinK().setName(customer.getName());

		/*
		 * REVIEW IF THIS IS NECESSARY
		 */

		if (artransaction.getDelToCustomerLink() != null) {
			// When both links share an ID the bill-to customer is reused, saving a second lookup.
			if (artransaction.getBillToCustomerLinK().getID() != artransaction.getDelToCustomerLink().getID()) {

				customer = pdCustomer.getCustomerMinimalInfo(artransaction.getDelToCustomerLink().getID());
			}

			// Runs in both branches, so the del-to link gets either its own customer or the
			// bill-to customer fetched above.
			artransaction.getDelToCustomerLink().setCustomerNumber(customer.getNumber());
			artransaction.getDelToCustomerLink().setName(customer.getName());

		}
		/*
		 * REVIEW UP
		 */

		if (artransaction.getClientLink() != null) {

			loadAdditionalPwbMinimalInfo(artransaction);
		}

		genericLoadInfo(artransaction.getARTransactionType());

		artransaction
				.setAllARTransactionDetails(genericLoadAll(artransaction.getID(), ARTransactionDetail.class));}
	/**
	 * Binds parameters in the column order of the insert or update statement. On create the first
	 * parameter is a new ID from the ARTRANSACTION sequence and the returned value is that ID; on
	 * store 0 is returned and the ID is bound last, for the where clause.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {

		/* INDEX FOR THE PARAMETERS OF THE PREPARED STATEMENT */
		long id = 0;
		ARTransaction artransaction = (ARTransaction) po;

		int idx = 1;

		/*
		 * AUTO GENERATED SECUENCE FOR ID
		 */

		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "ARTRANSACTION");
			stmt.setLong(idx++, id);
			// The ID is set on the object before binding, so the -1 original-transaction case
			// below can use it.
			po.setID(id);
		}

		// businessUnit

		stmt.setLong(idx++, artransaction.getBusinessUnit().getID());

		/* billToCustomerLinK */

		stmt.setLong(idx++, artransaction.getBillToCustomerLinK().getID());

		/* delToCustomerLink */

		if (artransaction.getDelToCustomerLink() != null) {
			stmt.setLong(idx++, artransaction.getDelToCustomerLink().getID());
		}
		else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		/* artransactionDate */

		stmt.setDate(idx++, artransaction.getArtransactionDate());

		/* debitCredit */

		stmt.setString(idx++, artransaction.getDebitCredit());

		/* arTransactionType */

		stmt.setLong(idx++, artransaction.getARTransactionType().getID());

		/* currency */

		stmt.setLong(idx++, artransaction.getCurrency().getID());

		/* amount */

		stmt.setDouble(idx++, artransaction.getAmount());

		/* route */

		if (artransaction.getRoute() != null) {
			stmt.setLong(idx++, artransaction.getRoute().getID());
		}
		else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		/* paymentType */

		stmt.setInt(idx++, artransaction.getPaymenttype());

		/* remitIdentification */

		stmt.setString(idx++, artransaction.getRemitIdentification());

		/* invoice number */

		stmt.setLong(idx++, artransaction.getInvoiceNumber());

		/* remark */

		stmt.setString(idx++, artransaction.getRemark());

		/* remitBatch */

		if (artransaction.getRemitBatch() != null) {
			stmt.setLong(idx++, artransaction.getRemitBatch().getID());
		}
		else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		/* invoiceHeader */

		if (artransaction.getInvoiceHeader() != null) {
			stmt.setLong(idx++, artransaction.getInvoiceHeader().getID());
		}
		else {
			stmt.setNull(idx++, Types.NUMERIC);
		}

		/* systemUserID */

		stmt.setLong(idx++, sysUserID);

		/* timestamp */

		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));

		stmt.setLong(idx++, artransaction.getExportStatus());

		if (artransaction.getARBalance() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else {
			stmt.setLong(idx++, artransaction.getARBalance().getID());
		}

		if (artransaction.getParentARTransaction() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else {
			stmt.setLong(idx++, artransaction.getParentARTransaction().getID());
		}

		stmt.setString(idx++, artransaction.isCommissionCalculated() ? "Y" : "N");

		stmt.setLong(idx++, artransaction.getProcessBusinessUnit().getID());

		if (artransaction.getClientLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else {
			stmt.setLong(idx++, artransaction.getClientLink().getID());
		}

		// 0 stores NULL; -1 stores this row's own ID (on create it was just taken from the
		// sequence), which makes a transaction its own original; any other value is stored as
		// given.
		if (artransaction.getOriginalArtransaction() == 0) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else if (artransaction.getOriginalArtransaction() == -1) {
			stmt.setLong(idx++, po.getID());
		}
		else {
			stmt.setLong(idx++, artransaction.getOriginalArtransaction());
		}

		stmt.setInt(idx++, artransaction.getOrigin());

		stmt.setDouble(idx++, artransaction.getTotalAppliedAmount());

		stmt.setString(idx++, artransaction.isIsOpen_YN() ? "Y" : "N");

		stmt.setDate(idx++, artransaction.getExchangeRateDate());// exchange
																	// rate
																	// date;

		stmt.setDouble(idx++, artransaction.getExchangeRate());// exchange rate;

		if (artransaction.getPlantCountryCurrency() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		else {
			stmt.setLong(idx++, artransaction.getPlantCountryCurrency().getID());
		}

		/* EXECUTING THE STATEMENT */

		if (!createOperation) {
			// The row ID goes after all column values, matching the where clause of the update
			// statement.
			stmt.setLong(idx++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// An update that touched no row means the transaction no longer exists; an insert is not
		// checked this way.
		if (rows == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ARTransaction po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ARTransaction po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	protected void actionsAfterCreatePO(ARTransaction obj) throws ServerArchipelException {

		// Create and store share the same follow-up: the details are saved under the parent ID in
		// both cases.
		actionsAfterStorePO(obj);

	}

	@Override
	protected void actionsAfterStorePO(ARTransaction obj) throws ServerArchipelException {

		ARTransaction artrans = (ARTransaction) obj;
		
		//Save details
		genericStoreAll(artrans.getID(), artrans.getAllARTransactionDetails());

	}

	@Override
	protected void actionsBeforeCreatePO(ARTransaction obj) throws ServerArchipelException {
		actionsBeforeStorePO(obj, false);
	}

	@Override
	protected void actionsBeforeStorePO(ARTransaction obj) throws ServerArchipelException {
		actionsBeforeStorePO(obj, false);

	}

	protected void actionsBeforeStorePO(PersistentObject obj, boolean verifyExistingAr)
			throws ServerArchipelException {

		ARTransaction artrans = (ARTransaction) obj;

		try {

			// Both overrides pass false, so this compare-with-stored-row check runs only when a
			// caller passes true directly.
			if (verifyExistingAr) {
				ARTransaction artrans1 = new ARTransaction();
				artrans1.setID(obj.getID());
				load(artrans1);

				if ("D".equals(artrans1.getDebitCredit()) && artrans1.getAmount() != artrans.getAmount()) {

					try {
						String s = "OldAmount:" + artrans1.getAmount() + "/D:"
								+ new java.sql.Date(System.currentTimeMillis());
						// The remark keeps at most 29 characters: a string of length 30 or more is
						// cut to 29, not 30; a shorter one is kept whole.
						artrans.setRemark(s.substring(0, s.length() < 30 ? s.length() : 29));
						// This exception is caught just below and only logged, so a changed debit
						// amount never stops the store; the new remark is still kept.
						throw new ServerArchipelException("Amount changed for arTransaction id:" + artrans.getID()
								+ "oldAmount:" + artrans1.getAmount());
					}
					catch (Exception e) {
						ExceptionHandlerServer.addToLogOnly(e.getMessage() + ABSUtil.formatStackTrace(e));
					}
				}

			}

		}
		catch (Exception e) {}

		/*
		 * SETING PROCESS BUSINESS UNIT WILL BE THE SAME AS BILL TO BU
		 */

		if (artrans.getProcessBusinessUnit() == null) {
			artrans.setProcessBusinessUnitID(new BusinessUnit(artrans.getBusinessUnit().getID()));
		}

	}

	private String getSqlForInvoicesTabFromCustFinDetail(Date arTransactionDate, long businessUnitID,
			boolean selectOnlyInvoiceTransactions) {
		return getSqlForInvoicesTabFromCustFinDetail(arTransactionDate, businessUnitID, selectOnlyInvoiceTransactions, true, true);
	}

	private String getSqlForInvoicesTabFromCustFinDetail(Date arTransactionDate, long businessUnitID,
			boolean selectOnlyInvoiceTransactions, boolean includePwbTransactions,  boolean isCustomerDebtor) {
		// Orders by invoice number, invoice header ID and type number (select positions 1, 21 and
		// 26).
		return getSqlForInvoicesTabFromCustFinDetail(arTransactionDate, businessUnitID, true, selectOnlyInvoiceTransactions, includePwbTransactions, isCustomerDebtor) + " order by 1, 21, 26 ";
	}

	private String getSqlForInvoicesTabFromCustFinDetail(Date arTransactionDate, long businessUnitID,
			boolean includeInvoiceHeaderExtraInfo, boolean selectOnlyInvoiceTransactions,
			boolean includePwbTransactions, boolean isCustomerDebtor) {
		String sqlStatement = getSqlForInvoicesTabFromCustFinDetailForBillToOrDellToCust(arTransactionDate,
				businessUnitID, includeInvoiceHeaderExtraInfo, selectOnlyInvoiceTransactions, includePwbTransactions, isCustomerDebtor);
		sqlStatement += getSqlForInvoicesTabFromCustFinDetailForPayByCust(arTransactionDate, businessUnitID,
				includeInvoiceHeaderExtraInfo, selectOnlyInvoiceTransactions, includePwbTransactions, isCustomerDebtor);
		return sqlStatement;

	}

	/**
	 * Parameters appear in this order: the date when given, then the customer link, then the
	 * business unit unless it is -1. Callers must bind them in this same order.
	 */
	private String getSqlForInvoicesTabFromCustFinDetailForBillToOrDellToCust(Date arTransactionDate,
			long businessUnitID, boolean includeInvoiceHeaderExtraInfo, boolean selectOnlyInvoiceTransactions,
			boolean includePwbTransactions, boolean isCustomerDebtor) {

		String sqlStatement = "select a.invoicenumber, a.totalappliedamount, a.amount, a.artransaction_id, a.businessunit_id, a.billtocustomer_link_id, " + " a.deltocustomer_link_id, a.artransactiondate, a.debitcredit, "
				+ " a.artransactiontype_id, a.currency_id, "
				+ " a.route_id, a.paymenttype, a.remitidentification, null, a.remark, null, a.timestamp, a.systemuser_id, a.remitbatch_id, a.invoiceheader_id, ih.parentinvoiceheader_id, ih.splitupcode, ih.splitupdescription, ih.deltocity, a1.typenumber, "
				+ getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE",
						String.valueOf(getSession().getCurrentLanguage().getID())) 
				+ " DESCR, cl.customernumber, cl.name" 
				+ " , (select c.invoiceamountdecimals from currency c where a.currency_id = c.currency_id) invoiceamountdecimals" ;  		
				
		// The discount column sums applied credits of type 4; the flag after isopen_yn is 'Y' when
		// at least one cash application on this debit is still applied.
		sqlStatement += ", (select c.debtor_id from customer c where c.customer_id = a.deltocustomer_link_id) newDebtorID, ifq.invoicefrequencynumber , ihe.paymenttermsduedate ," +
				"(select r.Routenumber||'*'||r.drivingday_id||'*'||r.description from route r where r.route_id = a.route_id) routeinfo," +
				" (select billTo.Customernumber from customer_link billTo where billTo.customer_link_id = a.billtocustomer_link_id) billToCustomernumber,\n" +
				" (select billTo.Name from customer_link billTo where billTo.customer_link_id = a.billtocustomer_link_id) billToName, \n" + 
				" (select p.code from  businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
				"                                                            and  processedBU.Plant_Id = p.plant_id) plantCode,\n" +
				"  (select p.name from businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
				"                                                            and processedBU.Plant_Id = p.plant_id) plantName \n" + 
				"       ,(select sum(ac.amount) \n" +
				"         from cashapplication c, artransaction ac, artransactiontype art \n" + 
				"         where art.artransactiontype_id = ac.artransactiontype_id \n" + 
				"         and ac.artransaction_id = c.creditartransaction_id\n" +
				"         and  art.typenumber = 4 and art.debitcredit = 'C'\n" + 
				"         and c.debitartransaction_id = a.artransaction_id " + 
				"         and c.unapplied_yn = 'N' ) discount, " +
				"          a.isopen_yn, case (select count(ca.cashapplication_id)\n" + 
				"              from cashapplication ca\n" + 
				"             where ca.debitartransaction_id = a.artransaction_id\n" + 
				"               and ca.unapplied_yn = 'N') when 0 then 'N'\n" + 
				"               else 'Y' end, ih.documenttype from artransaction a " + 
				"    left outer join (route join day on day.day_id = route.drivingday_id) on a.route_id = route.route_id " + 
				"   left outer join customer_link cl on a.deltocustomer_link_id = cl.customer_link_id " + 
				"   left outer join (invoiceheader ih join invoiceheaderextrainfo ihe on ihe.invoiceheader_id = ih.invoiceheader_id \n" + 
				"   join invoicefrequency ifq on ifq.invoicefrequency_id = ih.invoicefrequency_id) on ih.invoiceheader_id = a.invoiceheader_id , artransactiontype a1 ";
				

	

		// The old-style join to artransactiontype a1 is completed by the a1 condition added
		// further down.
		sqlStatement += " where ";
	
		// With no date, only open items are selected, whatever their date.
		if (arTransactionDate != null) {
			sqlStatement += " a.artransactiondate >= ? and  ";
		}
		else {
			// If the parameter is null means we get all open unapplied records
			sqlStatement += " a.isopen_yn = 'Y' and ";
		}

		// Filters on the bill-to link when the customer is the debtor, otherwise on the delivery
		// link.
		if (isCustomerDebtor) {
			sqlStatement += "  a.billtocustomer_link_id = ? and";
		}
		else {
			sqlStatement += "  a.Deltocustomer_Link_Id = ? and";
		}

		if (businessUnitID != -1) {
			sqlStatement += " a.businessunit_id = ? and  ";
		}

		// Only debit rows with no parent, or that are their own parent, are listed; type 1 only
		// when selectOnlyInvoiceTransactions, otherwise every type except 2 and 4.
		sqlStatement += " a.artransactiontype_id = a1.artransactiontype_id and  a.debitcredit = 'D' and " + (selectOnlyInvoiceTransactions ? " a1.typenumber = 1 and "
						: " a1.typenumber <> 4 and a1.typenumber <> 2 and ")
						+ " (a.parentartransaction_id is null or a.parentartransaction_id = a.artransaction_id)  ";

		// Only rows whose original transaction is themselves are listed, so rows written with
		// originalArtransaction -1 pass this filter and rows pointing at another original do not.
		sqlStatement += " and  a.originaltransaction_id = a.artransaction_id ";

		if (!includePwbTransactions) {
			sqlStatement += " and a.client_link_id IS NULL ";
		}

		return sqlStatement;
	}


    /**
     * Builds the union part that selects the debit transactions paid by the given customer.
     * Returns an empty string when the customer is not a debtor.
     *
     * @param isCustomerDebtor is customerDebtor
     */
    private String getSqlForInvoicesTabFromCustFinDetailForPayByCust(Date date, long businessUnitID,
                                                                     boolean withInvoiceHeaderExtraInfo, boolean selectOnlyInvoiceTransactions,
                                                                     boolean includePwbTransactions, boolean isCustomerDebtor) {

        String sqlStatement = "";
        // Non-debtors get an empty string, so the outer query is only the first select.
        if (isCustomerDebtor) {

            sqlStatement += " union ";

            sqlStatement += "select "
                    + "a.invoicenumber, "
                    + "a.totalappliedamount, "
                    + "a.amount, "
                    + "a.artransaction_id, "
                    + "a.businessunit_id, "
                    + "a.billtocustomer_link_id, "
                    + " a.deltocustomer_link_id, "
                    + "a.artransactiondate, "
                    + "a.debitcredit, "
                    + " a.artransactiontype_id, "
                    + "a.currency_id, "
                    + " a.route_id, "
                    + "a.paymenttype, "
                    + "a.remitidentification, "
                    + "null, "
                    + "a.remark, "
                    + "null, "
                    + "a.timestamp, "
                    + "a.systemuser_id, "
                    + "a.remitbatch_id, "
                    + "a.invoiceheader_id, "
                    + "ih.parentinvoiceheader_id, "
                    + "ih.splitupcode, "
                    + "ih.splitupdescription, "
                    + "ih.deltocity, "
                    + "a1.typenumber, "
                    + "" + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR, "
                    + "cl.customernumber, "
                    + "cl.name "
                    + ", (select c.invoiceamountdecimals from currency c where a.currency_id = c.currency_id) invoiceamountdecimals ";

            // Columns 31 to 42: new debtor id, invoice frequency number, payment terms due date,
            // route info, bill-to number and name, plant code and name, discount, open flag,
            // applied flag and document type.
            sqlStatement += ", (select c.debtor_id" +
                    " from customer c where" +
                    " c.customer_id = a.deltocustomer_link_id) newDebtorID, (select ifg.invoicefrequencynumber from" +
                    " invoicefrequency ifg where ifg.invoicefrequency_id = ih.invoicefrequency_id) invoicefrequencynumber ," +
                    " ihe.paymenttermsduedate ,(select r.Routenumber||'*'||r.drivingday_id||'*'||r.description from route r where" +
                    " r.route_id = a.route_id) routeinfo, (select billTo.Custo" +
                    "mernumber from customer_link billTo where " +
                    "billTo.customer_link_id = a.billtocustomer_link_id) billToCustomernumber, " +
                    " (select billTo.Name from customer_link billTo where" +
                    " billTo.customer_link_id = a.billtocustomer_link_id) billToName,\n" +
                    " (select p.code from  businessunit processedBU, plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
                    "                                                            and  processedBU.Plant_Id = p.plant_id) plantCode, (select p.name from businessunit processedBU," +
                    " plant p where processedBU.businessunit_id = a.processbusinessunit_id \n" +
                    "                                                            and processedBU.Plant_Id = p.plant_id) plantName \n" +
                    "       ,(select sum(ac.amount) \n" +
                    "         from cashapplication c, artransaction ac, artransactiontype art \n" +
                    "         where art.artransactiontype_id = ac.artransactiontype_id \n" +
                    "         and ac.artransaction_id = c.creditartransaction_id\n" +
                    "         and  art.typenumber = 4 and art.debitcredit = 'C'\n" +
                    "         and c.debitartransaction_id = a.artransaction_id \n" +
                    "         and c.unapplied_yn = 'N' ) discount," +
                    "           a.isopen_yn, case (select count(ca.cashapplication_id)\n" +
                    "              from cashapplication ca\n" +
                    "             where ca.debitartransaction_id = a.artransaction_id\n" +
                    "               and ca.unapplied_yn = 'N') when 0 then 'N'\n" +
                    "               else 'Y' end, ih.documenttype" +
                    " from artransaction a " +
                    "    " +
                    "left outer join (route join day on day.day_id = route.drivingday_id) on a.route_id = route.route_id " +
                    "   left outer join customer_link cl on a.deltocustomer_link_id = cl.customer_link_id,  " +
                    "  invoiceheader ih,  " +
                    "  invoiceheaderextrainfo ihe,  " +
                    "  artransactiontype a1 ";

            sqlStatement += " where ";

            // Check if date is not null
            if (date != null) {
                // With a date, rows are taken from that date on. Without one, only open
                // transactions are taken.
                sqlStatement += " a.artransactiondate >= ? and  ";
            } else {
                sqlStatement += " a.isopen_yn = 'Y' and ";
            }
            sqlStatement += " ih.invoiceheader_id = a.invoiceheader_id "
                    + " and ihe.invoiceheader_id = ih.invoiceheader_id "
                    + " and ihe.paybycustomer_link_id = ? and ";

            // -1 means all business units
            if (businessUnitID != -1) {
                sqlStatement += " a.businessunit_id = ? and  ";
            }

            sqlStatement += " a.artransactiontype_id = a1.artransactiontype_id and  "
                    + "a.debitcredit = 'D' and "
                    + (selectOnlyInvoiceTransactions ? " a1.typenumber = 1 and " : (" a1.typenumber <> 4 and a1.typenumber <> 2 and "))
                    + " (a.parentartransaction_id is null or a.parentartransaction_id = a.artransaction_id)  ";

            // Keeps only rows that are their own original transaction.
            sqlStatement += " and  a.originaltransaction_id = a.artransaction_id ";

            if (!includePwbTransactions) {
                sqlStatement += " and a.client_link_id IS NULL ";
            }
        }

        return sqlStatement;

    }

    @Override
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date, boolean allBu,
                                                    boolean memoryImprove)
            throws ServerArchipelException {

        // -1 is the marker for all business units, so no business unit filter is added to the SQL.
        if (allBu) {
            return getFromDateDebitARTransactions(customerLinkID, date, -1, memoryImprove);
        }

        return getFromDateDebitARTransactions(customerLinkID, date, getSession()
                .getCurrentBusinessUnit().getID(), memoryImprove);
    }

    @Override
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date,
                                                    long businessUnitID) throws ServerArchipelException {
        return getFromDateDebitARTransactions(customerLinkID, date, businessUnitID, false, false);
    }

    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date,
                                                    long businessUnitID, boolean memoryImprove) throws ServerArchipelException {
        return getFromDateDebitARTransactions(customerLinkID, date, businessUnitID,
                memoryImprove, false);
    }

    @Override
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date,
                                                    long businessUnitID, boolean memoryImprove,
                                                    boolean selectOnlyInvoiceTransactions) throws ServerArchipelException {

        return getFromDateDebitARTransactions(customerLinkID, date, businessUnitID,
                memoryImprove, selectOnlyInvoiceTransactions, true);
    }

    /**
     * Returns debit transactions for the customer, with the related objects filled either as DTOs
     * (memoryImprove) or as business objects. On SQLException the handler is called and the result
     * may be null.
     */
    @Override
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, Date date,
                                                    long businessUnitID, boolean memoryImprove, boolean selectOnlyInvoiceTransactions,
                                                    boolean includePwbTransactions)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForPaidAmount = null;
        ResultSet rs = null;
        ResultSet rsForPaidAmount = null;
        ArrayList result = null;

        try {
            // Decides whether the pay-by-customer union part is appended. That changes how many
            // placeholders the statement has.
            boolean isCustomerDebtor = pdCustomer.isCustDebtor(customerLinkID);

            String sqlStatement = getSqlForInvoicesTabFromCustFinDetail(date,
                    businessUnitID, selectOnlyInvoiceTransactions, includePwbTransactions,
                    isCustomerDebtor);
            stmt = con.prepareStatement(sqlStatement);

            // Values are bound in placeholder order: date, customer and the optional business unit
            // for the first part, then the same three again for the union part. The business unit
            // is skipped on both sides when it is -1.
            int index = 1;
            stmt.setDate(index++, date);
            stmt.setLong(index++, customerLinkID);

            if (businessUnitID != -1) {
                stmt.setLong(index++, businessUnitID);
            }

            stmt.setDate(index++, date);
            stmt.setLong(index++, customerLinkID);

            if (businessUnitID != -1) {
                stmt.setLong(index++, businessUnitID);
            }
            rs = stmt.executeQuery();
            result = new ArrayList();
            // invHeader_id is overwritten for each row and is not used after that.
            long id = -1, invNo = -1, invHeader_id = -1;
            ARTransaction artrans = new ARTransaction(-1);

            while (rs.next()) {
                invNo = rs.getLong(1);
                invHeader_id = rs.getLong(21);
                ARTransaction artransaction = new ARTransaction(-1, null);
                artransaction.setInvoiceNumber(invNo);
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                artransaction.setAmount(rs.getDouble(3));
                artransaction.setID(rs.getLong(4));

                if (memoryImprove) {
                    DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
                    artransaction.setBusinessUnit(bu);
                } else {
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
                }

                if (memoryImprove) {
                    DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
                    artransaction.setBillToCustomerLinK(billCustomer);
                } else {
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
                }

                // wasNull separates SQL NULL from 0, so a missing deliver-to stays a null link
                // rather than id 0.
                id = rs.getLong(7);
                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                } else {
                    if (memoryImprove) {
                        DTOCustomer delCustomer = new DTOCustomer(id);
                        artransaction.setDelToCustomerLink(delCustomer);
                    } else {
                        artransaction.setDelToCustomerLink(new CustomerLink(id));
                    }
                }

                artransaction.setArtransactionDate(rs.getDate(8));
                artransaction.setDebitCredit(rs.getString(9));
                artransaction
                        .setARTransactionType(new ARTransactionType(rs.getLong(10)));
                artransaction.setCurrency(new Currency(rs.getLong(11)));
                id = rs.getLong(12);
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                } else {
                    if (memoryImprove) {
                        DTORoute route = new DTORoute(id, 0);
                        artransaction.setRoute(route);
                    } else {
                        artransaction.setRoute(new Route(id));
                    }
                }

                artransaction.setPaymenttype(rs.getInt(13));
                artransaction.setRemitIdentification(rs.getString(14));
                // Columns 15 and 17 are the null placeholders in the select list and are not read.
                artransaction.setRemark(rs.getString(16));
                artransaction.setTimestamp(rs.getTimestamp(18));
                artransaction.setSystemUserID(rs.getLong(19));

                id = rs.getLong(20);
                if (rs.wasNull()) {
                    artransaction.setRemitBatch(null);
                } else {
                    artransaction.setRemitBatch(new RemitBatch(id));
                }

                id = rs.getLong(21);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);
                } else {
                    if (memoryImprove) {
                        DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(id);
                        // A parent header of NULL is stored as -1.
                        id = rs.getLong(22);

                        if (rs.wasNull()) {
                            invoiceHeader.setParentInvoiceHeaderID(-1);
                        } else {
                            invoiceHeader.setParentInvoiceHeaderID(id);
                        }
                        invoiceHeader.setSplitUpCode(rs.getString(23));
                        invoiceHeader.setSplitUpDesc(rs.getString(24));
                        invoiceHeader.setCityAddress(rs.getString(25)); //deltocity
                        artransaction.setInvoiceHeader(invoiceHeader);
                    } else {
                        artransaction.setInvoiceHeader(new InvoiceHeader(id));

                        id = rs.getLong(22);
                        if (rs.wasNull()) {
                            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(-1);
                        } else {
                            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
                        }
                        artransaction.getInvoiceHeader().setSplitUpCode(rs.getString(23));
                        artransaction.getInvoiceHeader().setSplitUpDesc(rs.getString(24));

                        artransaction.getInvoiceHeader().setDeliveryAddress(new Address());
                        artransaction.getInvoiceHeader().getDeliveryAddress()
                                .setCity(rs.getString(25));
                    }
                }
                // Column 26 is a1.typenumber, read after the header so the type object already
                // exists.
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(26));

                ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U',
                        getSession().getCurrentLanguage(), rs.getString(27)));
                artransaction.getARTransactionType()
                        .setAllDescriptions(allDescriptions);

                // Customer number and name (28, 29) are only copied when a deliver-to link exists.
                // Otherwise the columns are ignored.
                if (memoryImprove) {
                    if (artransaction.getDTODelToCustomerLink() != null) {
                        artransaction.getDTODelToCustomerLink()
                                .setNumber(rs.getLong(28));
                        artransaction.getDTODelToCustomerLink().setName(rs.getString(29));
                    }
                } else {
                    if (artransaction.getDelToCustomerLink() != null) {
                        artransaction.getDelToCustomerLink()
                                .setCustomerNumber(rs.getLong(28));
                        artransaction.getDelToCustomerLink().setName(rs.getString(29));
                        // The new debtor id is only set for business-object rows with a deliver-to
                        // link. NULL becomes -999.
                        id = rs.getLong(31);
                        if (rs.wasNull()) {
                            artransaction.setNewDebtorID(-999);
                        } else {
                            artransaction.setNewDebtorID(id);
                        }
                    }
                }

                // Column 30: the currency's invoice amount decimals.
                int noOfDecimals = rs.getInt(30);
                artransaction.getCurrency().setInvoiceAmountDecimals(noOfDecimals);

                if (memoryImprove) {
                    if (artransaction.getDTORoute() != null) {
                        // Only parsed when route_id was non-null. The format is
                        // number*day*description, e.g. "12*3*North" gives route 12, day 3,
                        // description "North".
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf('*');
                        int secondpoz = s.indexOf('*', firstpoz + 1);
                        artransaction.getDTORoute()
                                .setNumber(Integer.parseInt(s.substring(0, firstpoz)));

                        artransaction.getDTORoute()
                                .setDrivingDay(new DTOCodeDesc(Long.parseLong(s
                                        .substring(firstpoz + 1, secondpoz)), ""));

                        artransaction.getDTORoute()
                                .setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                } else {
                    if (artransaction.getRoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf('*');
                        int secondpoz = s.indexOf('*', firstpoz + 1);

                        artransaction.getRoute()
                                .setRouteNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getRoute().setDrivingDay(new Day(Long.parseLong(s
                                .substring(firstpoz + 1, secondpoz))));
                        artransaction.getRoute()
                                .setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                }

                // Columns 35 and 36 are the bill-to number and name. idx only moves forward when a
                // bill-to link is present.
                int idx = 35; // bill-to customer number column
                if (memoryImprove) {
                    if (artransaction.getDTOBillToCustomerLinK() != null) {
                        artransaction.getDTOBillToCustomerLinK().setNumber(rs.getLong(idx++));
                        artransaction.getDTOBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                } else {
                    if (artransaction.getBillToCustomerLinK() != null) {
                        artransaction.getBillToCustomerLinK()
                                .setCustomerNumber(rs.getLong(idx++));
                        artransaction.getBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                }

                /* set the process Business Unit*/
                // plant code and plant name
                artransaction.setProcessBusinessUnitID(new BusinessUnit());
                artransaction.getProcessBusinessUnit().setPlant(new Plant());
                artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));

                artransaction.setDiscount(rs.getDouble(idx++));
                /*above we set object data*/

                artrans = artransaction;
                // Column 32 is the invoice frequency number, 33 the payment terms due date and 42
                // the document type. They are only set when an invoice header exists.
                if (memoryImprove) {
                    if (artrans.getDTOInvoiceHeader() != null) {
                        artrans.getDTOInvoiceHeader()
                                .setInvoiceFrequency(rs.getInt(32));
                        artrans.getDTOInvoiceHeader()
                                .setPaymentTermsDueDate(rs.getDate(33));
                        artrans.getDTOInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                } else {
                    if (artrans.getInvoiceHeader() != null) {

                        artrans.getInvoiceHeader().setInvoiceFrequency(new InvoiceFrequency());
                        artrans.getInvoiceHeader().getInvoiceFrequency()
                                .setInvoiceFrequencyNumber(rs.getInt(32));

                        artrans.getInvoiceHeader()
                                .setPaymentTermsDueDate(rs.getDate(33));

                        artrans.getInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                }

                // idx is reset to a fixed position so the discount, open flag and applied flag are
                // read from columns 39 to 41 whatever idx reached above.
                idx = 39;

                /* set the discount*/
                artrans.setDiscount(rs.getDouble(idx++));
                // Any value other than "Y" (case ignored), including NULL, counts as not open.
                artrans.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));

                artrans.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(idx)));
                result.add(artrans);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                // Closes rs and stmt. A failure while closing goes to the handler instead of
                // hiding the result.
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    }

    @Override
    public ArrayList getFromDateCreditARTransactions(long customerLinkID, Date date,
                                                     boolean allBu, boolean memoryImpr)
            throws ServerArchipelException {
        // With no current business unit, or when allBu is set, -1 is passed so every business unit
        // is included.
        return getFromDateCreditARTransactions(customerLinkID, date,
                ((getSession().getCurrentBusinessUnit() == null || allBu) ? -1 : getSession()
                        .getCurrentBusinessUnit().getID()), memoryImpr);
    }

    @Override
    public ArrayList getFromDateCreditARTransactions(long customerLinkID, Date date,
                                                     long businessUnitID) throws ServerArchipelException {
        return getFromDateCreditARTransactions(customerLinkID, date, businessUnitID, false);
    }


    @Override
    public ArrayList getFromDateCreditARTransactions(long customerLinkID, Date date, long businessUnitID, boolean memoryImpr) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null, stmtForOpenAmount = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement;
            // Only credit rows are selected that are original transactions, meaning
            // artransaction_id equals originaltransaction_id. They must have type number 5 or a
            // non-predefined type. Columns 15 and 17 are null placeholders, so the positional
            // indexes used below stay fixed.
            sqlStatement = "select a.invoicenumber, a.totalappliedamount, a.amount,  a.artransaction_id, a.businessunit_id, a.billtocustomer_link_id,  a.deltocustomer_link_id, a.artransactiondate, a.debitcredit,  a.artransactiontype_id, a.currency_id,  a.route_id, a.paymenttype, a.remitidentification,  null, a.remark,  null, a.timestamp, a.systemuser_id, a.remitbatch_id, a.invoiceheader_id, a1.typenumber, "
                    + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR  ,cc.invoiceamountdecimals, remitbatch.batchnumber \n, a1.predefined, a.isopen_yn from artransaction a    left outer join remitbatch on a.remitbatch_id = remitbatch.remitbatch_id,\n"
                    + " artransactiontype a1, currency cc\n where a.debitcredit = 'C'\n"
                    + "   and a.billtocustomer_link_id = ?\n"
                    + "   and cc.currency_id = a.currency_id\n"
                    + "   and a.artransactiondate >= ?\n   and a.artransactiontype_id = a1.artransactiontype_id\n"
                    + "   and (a1.typenumber = 5  or a1.predefined = \'N\') \n"
                    + "   and a.artransaction_id = a.originaltransaction_id ";

            // A businessUnitID of -1 means no business-unit filter. The parameter binding below
            // must follow the same condition, or the placeholder count will not match.
            if (businessUnitID != -1) {
                sqlStatement += " and a.businessunit_id = ?   ";
            }
            // Rows come back ordered by transaction ID, and within one ID by type number
            // descending.
            sqlStatement += "order by a.artransaction_id, a1.typenumber desc ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerLinkID);
            int index = 2;
            stmt.setDate(index++, date);
            if (businessUnitID != -1) {
                stmt.setLong(index++, businessUnitID);
            }
            rs = stmt.executeQuery();
            al = new java.util.ArrayList();
            long idd = -1;

            ARTransaction artransaction;
            while (rs.next()) {
                artransaction = new ARTransaction(-1);
                artransaction.setInvoiceNumber(rs.getLong(1));
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                artransaction.setAmount(rs.getDouble(3));

                artransaction.setID(rs.getLong(4));
                artransaction.setAmount(rs.getDouble(3));
                // With memoryImpr, lightweight DTOs holding only the ID are attached instead of
                // business objects.
                if (memoryImpr) {
                    DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
                    artransaction.setBusinessUnit(bu);
                } else {
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
                }
                if (memoryImpr) {
                    DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
                    artransaction.setBillToCustomerLinK(billCustomer);
                } else {
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
                }
                // The same variable is reused for every nullable ID column. wasNull must be
                // checked right after each getLong, because getLong returns 0 for SQL NULL.
                idd = rs.getLong(7);
                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                } else {
                    if (memoryImpr) {
                        DTOCustomer delCustomer = new DTOCustomer(idd);
                        artransaction.setDelToCustomerLink(delCustomer);
                    } else {
                        artransaction.setDelToCustomerLink(new CustomerLink(idd));
                    }
                }
                artransaction.setArtransactionDate(rs.getDate(8));
                artransaction.setDebitCredit(rs.getString(9));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
                artransaction.setCurrency(new Currency(rs.getLong(11), false));
                idd = rs.getLong(12);
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                } else {
                    if (memoryImpr) {
                        DTORoute route = new DTORoute(idd, 0);
                        artransaction.setRoute(route);
                    } else {
                        artransaction.setRoute(new Route(idd));
                    }
                }
                artransaction.setPaymenttype(rs.getInt(13));
                artransaction.setRemitIdentification(rs.getString(14));
                artransaction.setRemark(rs.getString(16));
                artransaction.setTimestamp(rs.getTimestamp(18));
                artransaction.setSystemUserID(rs.getLong(19));
                idd = rs.getLong(20);
                if (rs.wasNull()) {
                    artransaction.setRemitBatch(null);
                } else {
                    artransaction.setRemitBatch(new obvatia.bl.billing.RemitBatch(idd, false));
                }

                idd = rs.getLong(21);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);
                } else {
                    if (memoryImpr) {
                        DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(idd);
                        artransaction.setInvoiceHeader(invoiceHeader);
                    } else {
                        artransaction.setInvoiceHeader(new InvoiceHeader(idd));
                    }
                }

                // voor query is ARTransaction.getDiscount() nog niet ondersteund
                artransaction.setDiscount(0d);
                java.util.ArrayList allDescriptions = new ArrayList();
                // Column 23 is the type description in the session's current language, stored as
                // the single description of the transaction type.
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(23)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
                artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(24));
                if (artransaction.getRemitBatch() != null) {
                    // The batch number is applied only when a remit batch ID was present, because
                    // the left outer join leaves column 25 null otherwise.
                    artransaction.getRemitBatch().setBatchNumber(rs.getLong(25));
                }
                artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(27)));
                al.add(artransaction);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Null is possible here if an exception was handled before the list was created.
        return al;
    }

    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, boolean allBu,
            boolean memoryImpr) throws ServerArchipelException {
        // allBu maps to -1, which means no business-unit filter. Otherwise the session's current
        // business unit is used, also falling back to -1 when none is set.
        if (allBu) {
            return getOpenDebitARTransactions(customerLinkID, -1, memoryImpr);
        } else {
            return getOpenDebitARTransactions(customerLinkID,
                    getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1,
                    memoryImpr);
        }
    }

    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID)
            throws ServerArchipelException {

        // Defaults to full business objects rather than DTOs.
        return getOpenDebitARTransactions(customerLinkID, businessUnitID, false);

    }

    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID,
            boolean memoryImprove) throws ServerArchipelException {
        return getOpenDebitARTransactions(customerLinkID, businessUnitID, memoryImprove,
                false);
    }

    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID,
            boolean memoryImprove, boolean selectOnlyInvoiceTransactions)
            throws ServerArchipelException {
        // By default PWB transactions are included and all transaction kinds are selected.
        return getOpenDebitARTransactions(customerLinkID, businessUnitID, memoryImprove, selectOnlyInvoiceTransactions, true);
    }

    @Override
    public ArrayList getOpenDebitARTransactions(long customerLinkID, long businessUnitID,
            boolean memoryImprove, boolean selectOnlyInvoiceTransactions,
            boolean includePwbTransactions) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForPaidAmount = null;
        ResultSet rs = null;
        ResultSet rsC4 = null;
        ResultSet rsForPaidAmount = null;
        ArrayList al = null;
        try {
            // This decides whether the SQL contains the second set of customer and business unit
            // placeholders bound below.
            boolean isCustomerDebtor = pdCustomer.isCustDebtor(customerLinkID);
            String sqlStatement = this.getSqlForInvoicesTabFromCustFinDetail(null,
                    businessUnitID, selectOnlyInvoiceTransactions,
                    includePwbTransactions, isCustomerDebtor);

            stmt = con.prepareStatement(sqlStatement);
            int indx = 1;
            stmt.setLong(indx++, customerLinkID);
            // -1 means all business units, so no placeholder is generated for it and no parameter
            // is bound.
            if (businessUnitID != -1) {
                stmt.setLong(indx++, businessUnitID);
            }
            // The SQL for a debtor customer repeats the customer and business unit filters, so the
            // parameters are bound twice in the same order. This order must match the placeholders
            // produced by getSqlForInvoicesTabFromCustFinDetail.
            if (isCustomerDebtor) {
                stmt.setLong(indx++, customerLinkID);
                if (businessUnitID != -1) {
                    stmt.setLong(indx++, businessUnitID);
                }
            }
            rs = stmt.executeQuery();
            al = new java.util.ArrayList();

            DTOCodeDesc bu;
            DTOCustomer billCustomer;
            DTOCustomer delCustomer;
            DTORoute route;
            DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader;
            long invNo = -1, invHeader_id = -1;
            int typeNo = 0;
            long arTransID = -1;
            Date arTransDate = ABSUtil.getABSMinDate();
            int noOfDecimals = 0;
            long id = -1;
            // artrans is only an alias of the current row's object. Each row still adds a fresh
            // ARTransaction to the list.
            ARTransaction artrans = new ARTransaction(-1), artransaction;
            while (rs.next()) {
                invNo = rs.getLong(1);
                invHeader_id = rs.getLong(21);
                arTransID = rs.getLong(4);
                arTransDate = rs.getDate(8);
                artransaction = new ARTransaction(-1);
                artransaction.setInvoiceNumber(invNo);
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                artransaction.setAmount(rs.getDouble(3));

                artransaction.setID(arTransID);
                if (memoryImprove) {
                    bu = new DTOCodeDesc(rs.getLong(5), "");
                    artransaction.setBusinessUnit(bu);
                } else {
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
                }
                if (memoryImprove) {
                    billCustomer = new DTOCustomer(rs.getLong(6));
                    artransaction.setBillToCustomerLinK(billCustomer);
                } else {
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
                }
                id = rs.getLong(7);
                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                } else {
                    if (memoryImprove) {
                        delCustomer = new DTOCustomer(id);
                        artransaction.setDelToCustomerLink(delCustomer);
                    } else {
                        artransaction.setDelToCustomerLink(new CustomerLink(id));
                    }
                }
                artransaction.setArtransactionDate(rs.getDate(8));
                artransaction.setDebitCredit(rs.getString(9));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
                artransaction.setCurrency(new Currency(rs.getLong(11), false));
                id = rs.getLong(12);
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                } else {
                    if (memoryImprove) {
                        route = new DTORoute(id, 0);
                        artransaction.setRoute(route);
                    } else {
                        artransaction.setRoute(new Route(id));
                    }
                }
                artransaction.setPaymenttype(rs.getInt(13));
                artransaction.setRemitIdentification(rs.getString(14));
                artransaction.setRemark(rs.getString(16));
                artransaction.setTimestamp(rs.getTimestamp(18));
                artransaction.setSystemUserID(rs.getLong(19));
                id = rs.getLong(20);
                if (rs.wasNull()) {
                    artransaction.setRemitBatch(null);
                } else {
                    artransaction.setRemitBatch(new RemitBatch(id, false));
                }
                id = rs.getLong(21);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);
                } else {
                    if (memoryImprove) {
                        invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(id);

                        // Column 22 is the parent invoice header ID. A null value is stored as -1.
                        id = rs.getLong(22);
                        if (rs.wasNull()) {
                            invoiceHeader.setParentInvoiceHeaderID(-1);
                        } else {
                            invoiceHeader.setParentInvoiceHeaderID(id);
                        }
                        invoiceHeader.setSplitUpCode(rs.getString(23));
                        invoiceHeader.setSplitUpDesc(rs.getString(24));
                        invoiceHeader.setCityAddress(rs.getString(25));

                        artransaction.setInvoiceHeader(invoiceHeader);
                    } else {
                        // In the business-object path, the city from column 25 goes on a
                        // placeholder delivery address with ID -1, rather than a city field on the
                        // header.
                        artransaction.setInvoiceHeader(new InvoiceHeader(id));
                        id = rs.getLong(22);
                        if (rs.wasNull()) {
                            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(-1);
                        } else {
                            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
                        }
                        artransaction.getInvoiceHeader().setSplitUpCode(rs.getString(23));
                        artransaction.getInvoiceHeader().setSplitUpDesc(rs.getString(24));
                        artransaction.getInvoiceHeader().setDeliveryAddress(
                                new Address(-1, false));
                        artransaction.getInvoiceHeader().getDeliveryAddress()
                                .setCity(rs.getString(25));
                    }
                }
                artransaction.getARTransactionType().setTypeNumber(rs.getInt(26));

                java.util.ArrayList allDescriptions = new ArrayList();
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(27)));
                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
                if (memoryImprove) {
                    if (artransaction.getDTODelToCustomerLink() != null) {
                        artransaction.getDTODelToCustomerLink().setNumber(rs.getLong(28));
                        artransaction.getDTODelToCustomerLink().setName(rs.getString(29));
                    }
                } else {
                    if (artransaction.getDelToCustomerLink() != null) {
                        artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(28));
                        artransaction.getDelToCustomerLink().setName(rs.getString(29));
                    }
                }
                noOfDecimals = rs.getInt(30);
                artransaction.getCurrency().setInvoiceAmountDecimals(noOfDecimals);
                // A new debtor ID is read only when a delivery customer exists. A null column 31
                // is stored as -999, not -1.
                if (artransaction.getDelToCustomerLink() != null) {
                    id = rs.getLong(31);
                    if (rs.wasNull()) {
                        artransaction.setNewDebtorID(-999);
                    } else {
                        artransaction.setNewDebtorID(id);
                    }

                }
                if (artransaction.getInvoiceHeader() != null) {
                    artransaction.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                }
                // column 34 holds "routeNumber*drivingDayID*description"
                if (memoryImprove) {
                    // Column 34 must be non-null whenever a route is set, since it is read without
                    // a null check. It must hold at least two '*' separators, or substring throws
                    // StringIndexOutOfBoundsException. The number and day parts must parse as
                    // numbers, or a NumberFormatException is thrown. For "12*3*North", 12 is the
                    // route number, 3 the driving day ID and "North" the description. Everything
                    // after the second '*' is kept as is, including any further '*'.
                    if (artransaction.getDTORoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf(42);
                        int secondpoz = s.indexOf(42, firstpoz + 1);
                        artransaction.getDTORoute().setNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getDTORoute().setDrivingDay(new DTOCodeDesc(
                                Long.parseLong(s.substring(firstpoz + 1, secondpoz)), ""));
                        artransaction.getDTORoute().setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                } else {
                    // Same parsing as the DTO branch: "12*3*North" gives route number 12, day ID 3
                    // and description "North". A null column 34 or fewer than two '*' throws here
                    // as well.
                    if (artransaction.getRoute() != null) {
                        String s = rs.getString(34);
                        int firstpoz = s.indexOf(42);
                        int secondpoz = s.indexOf(42, firstpoz + 1);
                        artransaction.getRoute().setRouteNumber(Integer.parseInt(s.substring(0, firstpoz)));
                        artransaction.getRoute().setDrivingDay(new Day(
                                Long.parseLong(s.substring(firstpoz + 1, secondpoz))));
                        artransaction.getRoute().setDescription(s.substring(secondpoz + 1, s.length()));
                    }
                }
                // Columns 35 to 38 are read by position through idx. The customer name and number
                // advance idx only when a bill-to customer link is present. If it were ever
                // absent, the plant code and name would be read from 35 and 36 instead of 37 and
                // 38.
                int idx = 35;

                if (memoryImprove) {
                    if (artransaction.getDTOBillToCustomerLinK() != null) {
                        artransaction.getDTOBillToCustomerLinK().setNumber(rs.getLong(idx++));
                        artransaction.getDTOBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                } else {
                    if (artransaction.getBillToCustomerLinK() != null) {
                        artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(idx++));
                        artransaction.getBillToCustomerLinK().setName(rs.getString(idx++));
                    }
                }
                // The process business unit is built empty and carries only the plant code and
                // name from the query.
                artransaction.setProcessBusinessUnitID(new BusinessUnit());
                artransaction.getProcessBusinessUnit().setPlant(new Plant());
                artransaction.getProcessBusinessUnit().getPlant().setCode(rs.getString(idx++));
                artransaction.getProcessBusinessUnit().getPlant().setName(rs.getString(idx++));

                artrans = artransaction;

                // Invoice frequency, due date and document type are set only when the row has an
                // invoice header. The due date from column 33 is written again here, after already
                // being set above.
                if (memoryImprove) {
                    if (artrans.getDTOInvoiceHeader() != null) {
                        artrans.getDTOInvoiceHeader().setInvoiceFrequency(rs.getInt(32));
                        artrans.getDTOInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                        // The document type sits at column 42, after the discount, open flag and
                        // applied flag in 39 to 41.
                        artrans.getDTOInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                } else {
                    if (artrans.getInvoiceHeader() != null) {
                        artrans.getInvoiceHeader().setInvoiceFrequency(new InvoiceFrequency());
                        artrans.getInvoiceHeader().getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(32));
                        artrans.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(33));
                        artrans.getInvoiceHeader().setDocumentType(rs.getInt(42));
                    }
                }
                artrans.setDiscount(rs.getDouble(39));
                // Flags count as true only for "Y" in either case. Null or any other value gives
                // false.
                artrans.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(40)));
                artrans.setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(41)));
                al.add(artrans);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                // Only the result set and statement are closed. The connection belongs to
                // Transaction and stays open.
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }


    /**
     * Returns one merged ARTransaction per invoice number for the invoice whose header number is
     * given. Several debit rows of that invoice are folded into a single entry.
     */
    @Override
    public ArrayList getOpenDebitARTransactionsForASCIIReport(long invoiceNumber) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {

            String sqlStatement = "select a.invoicenumber, a.totalappliedamount, a.amount,"

                    + "         a.artransaction_id,"
                    + " a.artransactiondate, a.debitcredit, "
                    + "   		  a.artransactiontype_id, "
                    + " 		  a.route_id, a.paymenttype, a.remitidentification, "
                    + " 		  a.isopen_yn, "
                    + " 		  null, a.invoiceheader_id, a1.typenumber "
                    + "   from artransaction a, artransactiontype a1, INVOICEHEADER H"
                    + " where a.debitcredit = 'D' and   "
                    + " 		a.billtocustomer_link_id = H.BILLTOCUSTOMER_LINK_ID and   "
                    + " 		a.businessunit_id = H.INVOICEBUSINESSUNIT_ID and   "
                    + "   		(nvl(a.parentartransaction_id, 0) = 0 or a.parentartransaction_id = a.artransaction_id) and  "
                    + "   		 a.artransactiontype_id = a1.artransactiontype_id and  "
                    + "   			         (          ((nvl(a.closingtransaction_id, 0) = 0) and"
                    + "   			            a.artransactiontype_id in (select artransactiontype_id "
                    + " 	from artransactiontype "
                    + " 	where typenumber = 1 or typenumber = 2 and debitcredit = 'D') "
                    + "    			 ) or  "
                    + "   			          (a.closingtransaction_id is not null and   "
                    + "   					a.invoicenumber in ( select b.invoicenumber from artransaction b "
                    + "   							 where b.debitcredit = 'D' and   "
                    + "   							       b.billtocustomer_link_id = H.BILLTOCUSTOMER_LINK_ID and   "
                    + "                                    b.businessunit_id = H.INVOICEBUSINESSUNIT_ID and   "
                    + "   							       nvl(b.closingtransaction_id, 0) = 0 and  "
                    + "   							       b.artransactiontype_id in "
                    + " (select d.artransactiontype_id from artransactiontype d "
                    + " 	where d.typenumber = 1 or d.typenumber = 2                                                                        and d.debitcredit = 'D')  "
                    + " 						) and  "
                    + "   						a.artransactiontype_id in  "
                    + "   							(select artransactiontype_id from artransactiontype "
                    + "   							where (typenumber = 1 or typenumber = 2 or typenumber > 4 and debitcredit = 'D') or "
                    + "                                   (typenumber = 4 and debitcredit = 'C'))  "
         
      			 + "    			  )          )           AND H.INVOICEHEADER_ID = A.INVOICEHEADER_ID          and H.invoicenumber = ? order by a.invoicenumber, a1.typenumber ";

            // The only bind parameter is the invoice header number at the end of the statement.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceNumber);

            rs = stmt.executeQuery();
            al = new ArrayList();
            // Tracks the invoice number of the group being built. -1 means no group has started
            // yet, so the first row never triggers an add.
            long no = -1;
            long id;
            double amount;
            int typeNo = 0;

            ARTransaction artransaction;
            // Sentinel with ID -1. It stays in place when the query returns no rows, and the check
            // after the loop then leaves the list empty.
            ARTransaction artrans = new ARTransaction(-1);

            // Rows arrive ordered by invoice number and then type number. The first row of each
            // invoice seeds the entry, so it is the lowest type number for that invoice.
            while (rs.next()) {
                id = rs.getLong(1);
                if (no != id) {
                    // new invoice
                    if (no != -1) // add the previous invoice's transaction to the list
                    {
                        // The finished group is added only when the next invoice number appears.
                        // The last group is added after the loop.
                        al.add(artrans);
                    }
                    // The group key must be saved here, before id is reused below for the route
                    // and invoice header columns.
                    no = id;
                    artransaction = new ARTransaction(-1);
                    artransaction.setInvoiceNumber(id);
                    artransaction.setTotalAppliedAmount(rs.getDouble(2));
                    artransaction.setAmount(rs.getDouble(3));
                    artransaction.setID(rs.getLong(4));
                    artransaction.setArtransactionDate(rs.getDate(5));
                    artransaction.setDebitCredit(rs.getString(6));
                    artransaction.setARTransactionType(new ARTransactionType(rs.getLong(7)));
                    // Column 12 is a selected null and is never read.
                    id = rs.getLong(8);
                    if (rs.wasNull()) {
                        artransaction.setRoute(null);
                    } else {
                        artransaction.setRoute(new Route(id));
                    }
                    artransaction.setPaymenttype(rs.getInt(9));
                    artransaction.setRemitIdentification(rs.getString(10));
                    // Only an exact "Y" counts as open. Null or any other value gives false.
                    artransaction.setIsOpen_YN("Y".equals(rs.getString(11)));

                    // invoice header
                    id = rs.getLong(13);
                    if (rs.wasNull()) {
                        artransaction.setInvoiceHeader(null);
                    } else {
                        artransaction.setInvoiceHeader(new InvoiceHeader(id));
                    }
                    // Discount starts at zero and only grows from later rows of the same invoice.
                    artransaction.setDiscount(0.0); // double

                    artransaction.getARTransactionType().setTypeNumber(rs.getInt(14)); // int

                    // Holds the current group so the following rows can merge into it.
                    artrans = artransaction; // kept until the next invoice starts

                } // end new invoice
                else { // continue the same invoice

                    typeNo = rs.getInt(14); // int
                    amount = rs.getDouble(3); // double

                    // The entry keeps the largest amount seen and the ID of that row. Example:
                    // rows with amounts 100 and 120 end as amount 120 with the second row's ID. On
                    // equal amounts the earlier row wins.
                    if (artrans.getAmount() < amount) {
                        artrans.setAmount(amount);
                        artrans.setID(rs.getLong(4));
                    }
                    // A type 1 row sets the transaction date, with the last such row winning. Each
                    // other row adds its total applied amount to the discount. Example: follow-up
                    // rows with applied 5 and 3 give a discount of 8.
                    if (typeNo == 1) {
                        artrans.setArtransactionDate(rs.getDate(5));
                    } else {
                        artrans.setDiscount(artrans.getDiscount() + rs.getDouble(2));
                    }
                }
            }

            // Skips adding the sentinel when no rows were read. The last real group always has a
            // row ID from the query.
            if (artrans.getID() > 0) {
                al.add(artrans);
            }

        }
        catch (Exception e) { ExceptionHandlerServer.handle(e); }
        finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Lists open credit transactions for one bill-to customer link, ordered by transaction ID.
     * Only rows that are their own original transaction are included, and only type 5 or
     * non-predefined types. With allBu false the list is restricted to the session's current
     * business unit. With memoryImpr true, related objects are light DTOs carrying only IDs.
     */
    @Override
    public ArrayList getOpenCreditARTransactions(long customerLinkID, boolean allBu, boolean memoryImpr) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long idd;
        try {

            // Columns 15 and 17 are selected nulls that keep the positions below fixed. Column 23
            // is the type description for the session language.
            String sqlStatement = "select a.invoicenumber, a.totalappliedamount, a.amount, "
                    + " a.artransaction_id, a.businessunit_id, a.billtocustomer_link_id, "
                    + " a.deltocustomer_link_id, a.artransactiondate, a.debitcredit, "
                    + " a.artransactiontype_id, a.currency_id, "
                    + " a.route_id, a.paymenttype, a.remitidentification, null, a.remark, null,"
                    + " a.timestamp, a.systemuser_id, a.remitbatch_id, a.invoiceheader_id, a1.typenumber, "
                    + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID()))
                    + " DESCR,  remitbatch.batchnumber,currency.invoiceamountdecimals ,a1.predefined,"
                    + " a.isopen_yn "
                    + " from artransaction a\n"
                    + "  left outer join remitbatch on a.remitbatch_id = remitbatch.remitbatch_id,\n"
                    + " artransactiontype a1, currency\n"
                    + " where a.debitcredit = 'C'\n"
                    + "   and a.billtocustomer_link_id = ? \n"
                    + "   and a.currency_id = currency.currency_id\n"
                    + "   and a.artransactiontype_id = a1.artransactiontype_id\n"
                    + (!allBu ? "and a.businessunit_id = ?   " : " ")
                    + "   and (a1.typenumber = 5 or a1.predefined = 'N') \n"
                    + "   and a.artransaction_id = a.originaltransaction_id\n"
                    + "   and a.isopen_yn = 'Y'  order by a.artransaction_id ";

            // The business unit placeholder exists only when allBu is false. Binding order must
            // therefore follow the SQL: customer link first, then the business unit.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerLinkID);
            if (!allBu) {
                stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
            }

            rs = stmt.executeQuery();
            al = new ArrayList();

            ARTransaction artransaction;
            int typeNo = 0;
            idd = -1;
            while (rs.next()) {
                typeNo = rs.getInt(22);
                // A fresh object is built per row. No merging happens here, unlike the ASCII
                // report query.
                artransaction = new ARTransaction(-1, null);
                artransaction.setInvoiceNumber(rs.getLong(1));
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                artransaction.setAmount(rs.getDouble(3));
                artransaction.setID(rs.getLong(4));
                // with memoryImpr, lightweight DTOs are used instead of full business objects
                if (memoryImpr) {
                    DTOCodeDesc bu = new DTOCodeDesc(rs.getLong(5), "");
                    artransaction.setBusinessUnit(bu);
                } else {
                    artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
                }
                if (memoryImpr) {
                    DTOCustomer billCustomer = new DTOCustomer(rs.getLong(6));
                    artransaction.setBillToCustomerLinK(billCustomer);

                } else {
                    artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
                }

                // The wasNull check must follow the getLong of the same column. getLong returns 0
                // for SQL null, which would otherwise look like a real ID.
                idd = rs.getLong(7);
                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                } else {
                    if (memoryImpr) {
                        DTOCustomer delCustomer = new DTOCustomer(idd);
                        artransaction.setDelToCustomerLink(delCustomer);
                    } else {
                        artransaction.setDelToCustomerLink(new CustomerLink(idd));
                    }
                }

                artransaction.setArtransactionDate(rs.getDate(8));
                artransaction.setDebitCredit(rs.getString(9));

                idd = rs.getLong(10);
                artransaction.setARTransactionType(new ARTransactionType(idd));

                // Only the currency's invoice amount decimals are filled in below, from column 25.
                artransaction.setCurrency(new Currency(rs.getLong(11), false));
                idd = rs.getLong(12);
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                } else {
                    if (memoryImpr) {
                        DTORoute route = new DTORoute(idd, 0);
                        artransaction.setRoute(route);
                    } else {
                        artransaction.setRoute(new Route(idd));
                    }
                }
                artransaction.setPaymenttype(rs.getInt(13));
                artransaction.setRemitIdentification(rs.getString(14));
                artransaction.setRemark(rs.getString(16));

                artransaction.setTimestamp(rs.getTimestamp(18));
                artransaction.setSystemUserID(rs.getLong(19));

                idd = rs.getLong(20);
                if (rs.wasNull()) {
                    artransaction.setRemitBatch(null);
                } else {
                    artransaction.setRemitBatch(new RemitBatch(idd, false));
                }
                idd = rs.getLong(21);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);
                } else { 
                    if (memoryImpr) {
                        DTOInvoiceHeaderForCustomerFinancialDetails invoiceHeader = new DTOInvoiceHeaderForCustomerFinancialDetails(idd);
                        artransaction.setInvoiceHeader(invoiceHeader);
                    } else {
                        artransaction.setInvoiceHeader(new InvoiceHeader(idd));
                    }
                }
                artransaction.setDiscount(0.0);

                ArrayList allDescriptions = new ArrayList();
                // The type gets a single description in the session's current language.
                allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(23)));

                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);

                // The batch number comes from the outer join. It is applied only when the
                // transaction references a remit batch; otherwise the column is null.
                if (artransaction.getRemitBatch() != null) {
                    artransaction.getRemitBatch().setBatchNumber(rs.getLong(24));
                }

                artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(25));

                al.add(artransaction);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closing failures go through the same handler as query failures, so a close error is
            // not lost behind the result.
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

        return al;
    }

    /**
     * Uses the session's current language for the type description.
     */
    @Override
    public ArrayList getCreditsForDebit(long arTransactionID) throws ServerArchipelException {
        return getCreditsForDebit(arTransactionID, getSession().getCurrentLanguage().getID());
    }

    /**
     * Returns one CashApplication per application of a credit to the given debit transaction. Each
     * carries its own credit ARTransaction. A credit applied twice yields two separate
     * ARTransaction objects.
     */
    @Override
    public ArrayList getCreditsForDebit(long arTransactionID, long languageID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {

            // Columns 15 and 17 are selected nulls. The customer columns 25 and 26 come from an
            // outer join, so they may be null.
            String sqlStatement = " select a.invoicenumber,\n"
                    + "       a.totalappliedamount ,\n"
                    + "       a.amount,\n"
                    + "       a.artransaction_id,\n"
                    + "       a.businessunit_id,\n"
                    + "       a.billtocustomer_link_id,\n"
                    + "       a.deltocustomer_link_id,\n"
                    + "       a.artransactiondate,\n"
                    + "       a.debitcredit,\n"
                    + "       a.artransactiontype_id,\n"
                    + "       a.currency_id,\n"
                    + "       a.route_id,\n"
                    + "       a.paymenttype,\n"
                    + "       a.remitidentification,\n"
                    + "       null,\n"
                    + "       a.remark,\n"
                    + "       null,\n"
                    + "       a.timestamp,\n"
                    + "       a.systemuser_id,\n"
                    + "       a.remitbatch_id,\n"
                    + "       a.invoiceheader_id,\n"
                    + "       a1.typenumber,\n"
                    + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(languageID))
                    + " DESCR, a1.factorydescription        ,c.customernumber,\n"
                    + "       c.name,"
                    + "        ca.cashapplication_id, ca.applydate,\n"
                    + "       ca.amount,\n"
                    + "       ca.unapplied_yn,"
                    + "       ca.applytimestamp,\n"
                    + "       ca.applysystemuser_id,\n"
                    + "       ca.unapplydate,\n"
                    + "       ca.unapplysystemuser_id,\n"
                    + "       ca.unapplytimestamp,\n"
                    + "       ca.origin \n"
                    + "  from artransaction a \n"
                    + "  left outer join customer_link c on c.customer_link_id =\n"
                    + "                                     a.billtocustomer_link_id,\n"
                    + " artransactiontype a1, cashapplication ca\n"
                    + " where a.debitcredit = 'C'\n"
                    + "   and a.artransactiontype_id = a1.artransactiontype_id\n"
                    + "   and a.artransaction_id = ca.creditartransaction_id"
                    + "   and ca.debitartransaction_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, arTransactionID);

            rs = stmt.executeQuery();
            al = new ArrayList();

            long idd = -1;
            ARTransaction artransaction = null;

            while (rs.next()) {
                CashApplication ca = new CashApplication(-1);

                artransaction = new ARTransaction(-1);
                artransaction.setInvoiceNumber(rs.getLong(1)); // 1

                artransaction.setAmount(rs.getDouble(3));
                artransaction.setTotalAppliedAmount(rs.getDouble(2));
                idd = rs.getLong(4);

                // idd is reused for several nullable columns below. Each wasNull check must come
                // directly after its own read.
                artransaction.setID(idd); // 4
                artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
                artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
                idd = rs.getLong(7);

                if (rs.wasNull()) {
                    artransaction.setDelToCustomerLink(null);
                } else {
                    artransaction.setDelToCustomerLink(new CustomerLink(idd));
                }
                artransaction.setArtransactionDate(rs.getDate(8));
                artransaction.setDebitCredit(rs.getString(9));
                artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
                artransaction.setCurrency(new Currency(rs.getLong(11)));

                idd = rs.getLong(12);
                if (rs.wasNull()) {
                    artransaction.setRoute(null);
                } else {
                    artransaction.setRoute(new Route(idd));
                }	//12

                artransaction.setPaymenttype(rs.getInt(13));
                artransaction.setRemitIdentification(rs.getString(14));
                artransaction.setRemark(rs.getString(16));

                artransaction.setTimestamp(rs.getTimestamp(18));
                artransaction.setSystemUserID(rs.getLong(19));

                idd = rs.getLong(20);
                if (rs.wasNull()) {
                    artransaction.setRemitBatch(null);
                } else {
                    artransaction.setRemitBatch(new RemitBatch(idd));
                }
                idd = rs.getLong(21);
                if (rs.wasNull()) {
                    artransaction.setInvoiceHeader(null);
                } else {
                    artransaction.setInvoiceHeader(new InvoiceHeader(idd));
                }

                artransaction.setDiscount(0.0);

                ArrayList allDescriptions = new ArrayList();
                // The description text is fetched for languageID, but the DescriptionObject is
                // tagged with the session's current language.
                allDescriptions.add(new DescriptionObject('U',
                        getSession().getCurrentLanguage(), rs.getString(23)));

                artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
                artransaction.getARTransactionType().setFactoryDescription(rs.getString(24));

                // When the customer link row is missing, getLong gives 0 and getString gives null.
                artransaction.getBillToCustomerLinK().setCustomerNumber(rs.getLong(25));
                artransaction.getBillToCustomerLinK().setName(rs.getString(26));

                //cash application
                int idx = 27;
                ca.setID(rs.getLong(idx++));
                ca.setApplyDate(rs.getDate(idx++));
                ca.setAmount(rs.getDouble(idx++));
                // The unapplied flag ignores case, unlike the open flag in the other queries.
                ca.setUnapplied_YN("Y".equalsIgnoreCase(rs.getString(idx++)));
                ca.setApplyTimestamp(rs.getTimestamp(idx++));
                ca.setApplySystemUserID(rs.getLong(idx++));
                ca.setUnapplyDate(rs.getDate(idx++));
                ca.setUnapplySystemUserID(rs.getLong(idx++));
                ca.setUnapplyTimestamp(rs.getTimestamp(idx++));
                ca.setOrigin(rs.getByte(idx++));

                ca.setCreditARTransaction(artransaction);

                al.add(ca);
            }
        }
        catch (Exception e) { ExceptionHandlerServer.handle(e); }
        finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return al;
    }

    /**
     * Binds the session's current business unit and delegates to the overload that takes an
     * explicit unit.
     */
    @Override
    public ArrayList getDebitsForCredit(long paymentID, long custID, String remitID, Date date) throws ServerArchipelException {
        return getDebitsForCredit(paymentID, custID, remitID, date, getSession().getCurrentBusinessUnit().getID());
    }


	@Override
public ArrayList getDebitsForCredit(long paymentID, long custID, String remitID, Date date, long businessUnitID)
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try
    {
      // Columns 15 and 17 are selected as null only to keep later positions fixed: DESCR is column
      // 24, customer number and name are 25 and 26, isopen_yn is 27, and the cash application
      // fields start at 28. Adding or removing a column here shifts every rs.get index below.
      String sqlStatement = "select a.invoicenumber, a.totalappliedamount, a.amount,   a.artransaction_id, a.businessunit_id, a.billtocustomer_link_id,  a.deltocustomer_link_id, a.artransactiondate, a.debitcredit,   a.artransactiontype_id, a.currency_id,  a.route_id, a.paymenttype, a.remitidentification, null, a.remark, null, a.timestamp, a.systemuser_id, a.remitbatch_id, a.invoiceheader_id, ih.parentinvoiceheader_id,  a1.typenumber, " +
      
        getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) +
        " DESCR" +
        "  , c.customernumber, c.name" +
        
        "   , a.isopen_yn, \n       ca.cashapplication_id, ca.applydate,\n       ca.amount,\n       ca.unapplied_yn,       ca.applytimestamp,\n       ca.applysystemuser_id,\n       ca.unapplydate,\n       ca.unapplysystemuser_id,\n       ca.unapplytimestamp,\n       ca.origin \n" + 
        "  from artransaction a\n" + 
        "  left outer join customer_link c on c.customer_link_id =\n" + 
        "                                     a.deltocustomer_link_id\n" + 
        "  left outer join invoiceheader ih on ih.invoiceheader_id =\n" + 
        "                                      a.invoiceheader_id,\n" + 
        " artransaction creditArTrans,\n" + 
        " artransactiontype a1, cashapplication ca\n" + 
        " where a.debitcredit = 'D'\n" + 
        "   and a.artransactiontype_id = a1.artransactiontype_id\n" + 
        "   and a.artransaction_id = ca.debitartransaction_id " + 
        "   and ca.creditartransaction_id = creditArTrans.Artransaction_Id\n" + 
        "   and creditArTrans.Originaltransaction_Id = ? ";
      // A businessUnitID of -1 means no business unit filter. The same test must guard the bind
      // below so the placeholder count matches.
      if (businessUnitID != -1L) {
        sqlStatement = sqlStatement + " and a.businessunit_id = ?  ";
      }
      // Rows are sorted by invoice number, then by transaction type number.
      sqlStatement = sqlStatement + " order by a.invoicenumber, a1.typenumber ";
      
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, paymentID);
      if (businessUnitID != -1L) {
        stmt.setLong(index++, businessUnitID);
      }
      rs = stmt.executeQuery();
      al = new ArrayList();
      while (rs.next())
      {
        long id = rs.getLong(1);
        
        // Both objects start with id -1. The transaction id is set from column 4 and the cash
        // application id from column 28.
        ARTransaction artransaction = new ARTransaction(-1L);
        CashApplication ca = new CashApplication(-1L);
        
        artransaction.setInvoiceNumber(id);
        artransaction.setTotalAppliedAmount(rs.getDouble(2));
        artransaction.setAmount(rs.getDouble(3));
        artransaction.setID(rs.getLong(4));
        artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(5)));
        
        artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(6)));
        // Customer number and name come from the left-joined customer_link, so they are read only
        // when a delivery customer id is present.
        id = rs.getLong(7);
        if (rs.wasNull()) {
          artransaction.setDelToCustomerLink(null);
        } else {
          artransaction.setDelToCustomerLink(new CustomerLink(id));
          artransaction.getDelToCustomerLink().setCustomerNumber(rs.getLong(25));
          artransaction.getDelToCustomerLink().setName(rs.getString(26));
        }
        artransaction.setArtransactionDate(rs.getDate(8));
        artransaction.setDebitCredit(rs.getString(9));
        artransaction.setARTransactionType(new ARTransactionType(rs.getLong(10)));
        artransaction.setCurrency(new Currency(rs.getLong(11)));
        id = rs.getLong(12);
        if (rs.wasNull()) {
          artransaction.setRoute(null);
        } else {
          artransaction.setRoute(new Route(id));
        }
        artransaction.setPaymenttype(rs.getInt(13));
        artransaction.setRemitIdentification(rs.getString(14));
        
        artransaction.setRemark(rs.getString(16));
        
        artransaction.setTimestamp(rs.getTimestamp(18));
        artransaction.setSystemUserID(rs.getLong(19));
        
        id = rs.getLong(20);
        if (rs.wasNull()) {
          artransaction.setRemitBatch(null);
        } else {
          artransaction.setRemitBatch(new RemitBatch(id));
        }
        id = rs.getLong(21);
        if (rs.wasNull()) {
          artransaction.setInvoiceHeader(null);
        } else {
          artransaction.setInvoiceHeader(new InvoiceHeader(id));
          
          // A null parent invoice header is stored as -1 rather than left unset.
          id = rs.getLong(22);
          if (rs.wasNull()) {
            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(-1L);
          } else {
            artransaction.getInvoiceHeader().setParentInvoiceHeaderID(id);
          }
        }
        // Discount is always reset to zero for rows built by this query.
        artransaction.setDiscount(0.0D);
        
        artransaction.getARTransactionType().setTypeNumber(rs.getInt(23));
        
        ArrayList allDescriptions = new ArrayList();
        // The single description is built from the DESCR sub-select in the session's current
        // language.
        allDescriptions.add(new DescriptionObject('U', 
          getSession().getCurrentLanguage(), rs.getString(24)));
        artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
        artransaction.setIsOpen_YN(
          "Y".equalsIgnoreCase(rs.getString(27)));
        
        // Cash application columns start right after isopen_yn (27). The idx++ order must match
        // the select list exactly.
        int idx = 28;
        ca.setID(rs.getLong(idx++)); //CASHAPPLICATION_ID
        ca.setApplyDate(rs.getDate(idx++)); //APPLYDATE
        ca.setAmount(rs.getDouble(idx++)); //AMOUNT
        ca.setUnapplied_YN("Y".equalsIgnoreCase(rs.getString(idx++))); //UNAPPLIED_YN 
        ca.setApplyTimestamp(rs.getTimestamp(idx++)); //APPLYTIMESTAMP 
        ca.setApplySystemUserID(rs.getLong(idx++)); //APPLYSYSTEMUSER_ID 
        ca.setUnapplyDate(rs.getDate(idx++)); //UNAPPLYDATE 
        ca.setUnapplySystemUserID(rs.getLong(idx++)); //UNAPPLYSYSTEMUSER_ID 
        ca.setUnapplyTimestamp(rs.getTimestamp(idx++)); //UNAPPLYTIMESTAMP 
        ca.setOrigin(rs.getByte(idx++)); //ORIGIN
        
        // Each result row is one cash application. A debit applied several times yields several
        // rows, each with its own ARTransaction instance.
        ca.setDebitARTransaction(artransaction);
        al.add(ca);
      }
    }
    catch (Exception e)
    {
      // If the handler returns, al is whatever was set so far: null if the failure came before the
      // list was created, partial otherwise.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

	   @Override
	public ArrayList getWriteOffTransaction(long artransactionID, boolean findDebitTrans)
	    throws ServerArchipelException
	  {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ARTransaction artransaction = null;
	    ArrayList ar = new ArrayList();
	    try
	    {
	      // This only finds applied (not unapplied) cash applications against the given debit, on
	      // non-predefined types, where the transaction is not its own original.
	      String sqlStatement = 
	        " SELECT WRITEOFF.ARTRANSACTION_ID \n          FROM CASHAPPLICATION   CA, \n                ARTRANSACTION     WRITEOFF, \n                ARTRANSACTIONTYPE ARTYPE  \n          WHERE WRITEOFF.ARTRANSACTION_ID = CA.CREDITARTRANSACTION_ID  \n            AND CA.UNAPPLIED_YN = 'N'  \n            AND ARTYPE.ARTRANSACTIONTYPE_ID = WRITEOFF.ARTRANSACTIONTYPE_ID  \n            AND ARTYPE.PREDEFINED = 'N'  \n            AND WRITEOFF.ARTRANSACTION_ID <> WRITEOFF.ORIGINALTRANSACTION_ID  \n            AND CA.DEBITARTRANSACTION_ID = ?  \n            AND WRITEOFF.DEBITCREDIT = ? ";
	      
	      stmt = con.prepareStatement(sqlStatement);
	      stmt.setLong(1, artransactionID);
	      // true looks for debit-side transactions, false for credit-side ones.
	      stmt.setString(2, findDebitTrans ? "D" : "C");
	      rs = stmt.executeQuery();
	      
	      while (rs.next())
	      {
	        artransaction = new ARTransaction(rs.getLong(1));
	        // Each id is fully loaded with its own query, so one row costs one extra round trip.
	        load(artransaction);
	        ar.add(artransaction);
	      }
	    }
	    catch (Exception e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
	    {
	      DbUtils.close(rs, stmt);
	    }
	    return ar;
	  } 

	   @Override
	public ArrayList getAppliedDebits(long artransactionID, long remitbatchID) throws ServerArchipelException
	  {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList data = null;
	    try
	    {
	      String sqlStatement = "SELECT D.ARTRANSACTION_ID \n,CA.APPLYDATE ,CA.AMOUNT              FROM ARTRANSACTION   D, \n                 CASHAPPLICATION CA \n           WHERE D.ARTRANSACTION_ID = CA.DEBITARTRANSACTION_ID\n             AND CA.CREDITARTRANSACTION_ID = ? \n             AND CA.UNAPPLIED_YN = 'N' \n";
	      // A remitbatchID of 0 or less means no remit batch filter, and placeholder 2 is then
	      // neither added nor bound.
	      if (remitbatchID > 0L) {
	        sqlStatement = sqlStatement + " AND D.REMITBATCH_ID = ? ";
	      }
	      stmt = con.prepareStatement(sqlStatement);
	      stmt.setLong(1, artransactionID);
	      if (remitbatchID > 0L) {
	        stmt.setLong(2, remitbatchID);
	      }
	      rs = stmt.executeQuery();
	      data = new ArrayList();
	      while (rs.next())
	      {
	        ARTransaction artransaction = new ARTransaction(rs.getLong(1));
	        load(artransaction);
	        // The apply date and amount come from the cash application row, not from the loaded
	        // transaction. A debit applied several times appears once per application.
	        artransaction.setLastApplyDate(rs.getDate(2));
	        artransaction.setAppliedAmount(rs.getDouble(3));
	        data.add(artransaction);
	      }
	    }
	    catch (Exception e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
	    {
	      DbUtils.close(rs, stmt);
	    }
	    return data;
	  }  

	   @Override
	public ArrayList getAllOpenTransactions(long billToCustomerLinkID, Date cutOffDate)
	    throws ServerArchipelException
	  {
	    // This delegates with isAmm false.
	    return getAllOpenTransactions(billToCustomerLinkID, cutOffDate, false);
	  }

	   @Override
	public ArrayList getAllOpenTransactions(long billToCustomerLinkID, Date cutOffDate, boolean isAmm)
	    throws ServerArchipelException
	  {
	    // A delivery customer id of -1 means no delivery-customer filter.
	    return getAllOpenTransactions(billToCustomerLinkID, -1L, cutOffDate, isAmm);
	  }

	   @Override
	public ArrayList getAllOpenTransactions(long billToCustomerLinkID, long delTocustomerLinkID, Date cutOffDate, boolean isAmm)
			    throws ServerArchipelException
			  {
			    return getAllOpenTransactions(billToCustomerLinkID, -1L, cutOffDate, isAmm, false);
			  }

	   @Override
	public ArrayList getAllOpenTransactions(long billToCustomerLinkID, long delTocustomerLinkID, Date cutOffDate, boolean isAmm, boolean hasPeriodStatment)
			    throws ServerArchipelException
			  {
			    Connection con = Transaction.getConnection();
			    PreparedStatement stmt = null;
			    ResultSet rs = null;
			    ArrayList data = null;
			    try
			    {
			      // Type number 2 is excluded. Only top-level rows are kept: a null or zero
			      // parent, or a transaction that is its own parent. With hasPeriodStatment,
			      // customerbillinginfo joins the FROM list and is constrained in the WHERE clause
			      // below.
			      String sqlStatement = "select a.artransaction_id, a.debitcredit, a.artransactiontype_id, a.artransactiondate,        a.remitidentification, a.invoicenumber, a.deltocustomer_link_id, a.amount,       ihex.invoiceheader_id, ihex.paymenttermsduedate, a.totalappliedamount from  " + (hasPeriodStatment ? "customerbillinginfo cbi , " : "") + " artransaction a     left outer join invoiceheaderextrainfo ihex on a.invoiceheader_id = ihex.invoiceheader_id,  ARTRANSACTIONTYPE ARTYPE where a.isOpen_yn = 'Y' and a.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID and ARTYPE.typenumber <> 2 and (nvl(a.parentartransaction_id, 0) = 0 or a.parentartransaction_id = a.artransaction_id) ";
			      // With isAmm, the first bound value, still billToCustomerLinkID, is matched
			      // against the delivery customer column instead of the bill-to column.
			      if (isAmm)
			      {
			        sqlStatement = sqlStatement + "and a.deltocustomer_link_id = ? ";
			      }
			      else
			      {
			        sqlStatement = sqlStatement + "and a.billtocustomer_link_id = ? ";
			        // A delivery customer filter applies only outside AMM mode and only for ids
			        // above zero.
			        if (delTocustomerLinkID > 0L) {
			          sqlStatement = sqlStatement + "and a.deltocustomer_link_id = ? ";
			        }
			      }
			      // A null cutOffDate means no upper date bound. The cut-off is inclusive.
			      if (cutOffDate != null) {
			        sqlStatement = sqlStatement + "and a.artransactiondate <= ? ";
			      }
			      if (hasPeriodStatment) {
			        // In period-statement mode, only debits dated strictly after the customer's
			        // statement cut-off date are returned. This part adds no placeholder.
			        sqlStatement = sqlStatement + "and a.artransactiondate > cbi.statementcutoffdate and  a.billtocustomer_link_id = cbi.customer_id and a.debitcredit = 'D'";
			      }
			      stmt = con.prepareStatement(sqlStatement);
			      int idx = 1;
			      stmt.setLong(idx++, billToCustomerLinkID);
			      // the delivery customer placeholder only exists in the non-AMM query
			      if (!isAmm && delTocustomerLinkID > 0L) {
			        stmt.setLong(idx++, delTocustomerLinkID);
			      }
			      if (cutOffDate != null) {
			        stmt.setDate(idx++, cutOffDate);
			      }
			      rs = stmt.executeQuery();
			      data = new ArrayList();
			      while (rs.next())
			      {
			        ARTransaction artransaction = new ARTransaction(rs.getLong(1));
			        artransaction.setDebitCredit(rs.getString(2));
			        artransaction.setARTransactionType(new ARTransactionType(rs.getLong(3)));
			        artransaction.setArtransactionDate(rs.getDate(4));
			        artransaction.setRemitIdentification(rs.getString(5));
			        artransaction.setInvoiceNumber(rs.getLong(6));
			        
			        long id = rs.getLong(7);
			        if (rs.wasNull()) {
			          artransaction.setDelToCustomerLink(null);
			        } else {
			          artransaction.setDelToCustomerLink(new CustomerLink(id));
			        }
			        artransaction.setAmount(rs.getDouble(8));
			        long invoiceHeader_id = rs.getLong(9);
			        // The invoice header comes from a left join on invoiceheaderextrainfo, so it
			        // may be absent. The due date is read only when it is present.
			        if (rs.wasNull())
			        {
			          artransaction.setInvoiceHeader(null);
			        }
			        else
			        {
			          artransaction.setInvoiceHeader(new InvoiceHeader(invoiceHeader_id));
			          artransaction.getInvoiceHeader().setPaymentTermsDueDate(rs.getDate(10));
			        }
			        artransaction.setTotalAppliedAmount(rs.getDouble(11));
			        data.add(artransaction);
			      }
			    }
			    catch (Exception e)
			    {
			      ExceptionHandlerServer.handle(e);
			    }
			    finally
			    {
			      DbUtils.close(rs, stmt);
			    }
			    return data;
			  }  

	   @Override
	public void closeTransactions(ArrayList arTransactions, InvoiceHeader invoiceHeader) throws ServerArchipelException
	  {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    // One timestamp is shared by every row updated in this call.
	    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
	    try
	    {
	      // A null or empty list returns before any statement is prepared. invoiceHeader is
	      // dereferenced only past this point.
	      if ((arTransactions == null) || (arTransactions.size() == 0)) {
	        return;
	      }
	      // Closing a transaction points CLOSINGTRANSACTION_ID at the row's own id and links it to
	      // the given invoice header.
	      String sqlStatement = "update ARTRANSACTION set CLOSINGTRANSACTION_ID = ARTRANSACTION_ID, INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ARTRANSACTION_ID = ?";
	      
	      stmt = con.prepareStatement(sqlStatement);
	      for (Iterator it = arTransactions.iterator(); it.hasNext();)
	      {
	        ARTransaction arTrans = (ARTransaction)it.next();
	        
	        // Parameters are reset on each pass. Rows are updated one by one, and a failure stops
	        // the loop with earlier rows already updated in the current transaction.
	        stmt.setLong(1, invoiceHeader.getID());
	        stmt.setLong(2, getSysUserID());
	        stmt.setTimestamp(3, timestamp);
	        stmt.setLong(4, arTrans.getID());
	        stmt.executeUpdate();
	      }
	    }
	    catch (Exception e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
	    {
	      DbUtils.close(stmt);
	    }
	  }   

	   @Override
	public ArrayList getOutstandCashDelayTransactions(long billToCustomerLinkID, long dellToCustomerLinkID)
	    throws ServerArchipelException
	  {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList data = null;
	    try
	    {
	      // Credits of type number 1 or 5 are matched on the bill-to customer, and debits of type
	      // number 1 on the delivery customer. Both are limited to open rows in the session's
	      // current business unit. FOR UPDATE locks the matched rows until the surrounding
	      // transaction ends.
	      String sqlStatement = "select AR.ARTRANSACTION_ID, AR.INVOICENUMBER, AR.AMOUNT, AR.ARTRANSACTIONDATE, ARTYPE.CODE, AR.DEBITCREDIT, AR.TOTALAPPLIEDAMOUNT from ARTRANSACTION AR , ARTRANSACTIONTYPE ARTYPE where ((AR.BILLTOCUSTOMER_LINK_ID = ? and ARTYPE.DEBITCREDIT = 'C' and (ARTYPE.TYPENUMBER = 1  or (ARTYPE.TYPENUMBER = 5 ))) or (AR.DELTOCUSTOMER_LINK_ID = ? and ARTYPE.DEBITCREDIT = 'D' and (ARTYPE.TYPENUMBER = 1 ))) and AR.BUSINESSUNIT_ID = ? and AR.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID and AR.ISOPEN_YN = 'Y' for update of AR.ARTRANSACTION_ID";
	      
	      stmt = con.prepareStatement(sqlStatement);
	      stmt.setLong(1, billToCustomerLinkID);
	      stmt.setLong(2, dellToCustomerLinkID);
	      stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
	      rs = stmt.executeQuery();
	      data = new ArrayList();
	      while (rs.next())
	      {
	        ARTransaction arTrans = new ARTransaction(rs.getLong(1));
	        arTrans.setInvoiceNumber(rs.getLong(2));
	        arTrans.setAmount(rs.getDouble(3));
	        arTrans.setArtransactionDate(rs.getDate(4));
	        // A fresh type object carries only the code. Its id is not read from this query.
	        arTrans.setARTransactionType(new ARTransactionType());
	        arTrans.getARTransactionType().setCode(rs.getString(5));
	        arTrans.setDebitCredit(rs.getString(6));
	        arTrans.setTotalAppliedAmount(rs.getDouble(7));
	        data.add(arTrans);
	      }
	    }
	    catch (Exception e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
	    {
	      DbUtils.close(rs, stmt);
	    }
	    return data;
	  }

	   @Override
	public boolean isPaymentReversed(long arTransactionID)
	    throws ServerArchipelException
	  {
	    boolean isPaymentReversed = false;
	    
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    try
	    {
	      String sqlStatement = " SELECT CA.CASHAPPLICATION_ID \n  FROM CASHAPPLICATION   CA, \n       ARTRANSACTION     AR, \n       ARTRANSACTIONTYPE ARTYPE \n WHERE AR.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID \n   AND ARTYPE.USAGE = ? \n   AND CA.CREDITARTRANSACTION_ID = ? \n   AND CA.UNAPPLIED_YN = 'N' \n   AND CA.DEBITARTRANSACTION_ID = AR.ARTRANSACTION_ID \n   AND AR.DEBITCREDIT = 'D' ";
	      
	      stmt = con.prepareStatement(sqlStatement);
	      // Only debits whose type usage equals 4 count. The credit is the transaction under test.
	      stmt.setInt(1, 4);
	      stmt.setLong(2, arTransactionID);
	      rs = stmt.executeQuery();
	      // The first matching row is enough. Any applied, not unapplied, cash application meeting
	      // the conditions marks the payment as reversed.
	      if (rs.next())
	      {
	        long id = rs.getLong(1);
	        if (!rs.wasNull()) {
	          // A null id or an id of 0 or less leaves the result false.
	          isPaymentReversed = id > 0L;
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
	    {
	      DbUtils.close(rs, stmt);
	    }
	    return isPaymentReversed;
	  }


    /**
     * Reverses a payment by creating a debit transaction with the same amount.
     *
     * @param artransactionID the transaction to be reveresed
     * @throws ReversePaymentException if an NSF fee for the payment already exists
     */
    @Override
    public void reversePayment(final long artransactionID, final long transactionTypeID,
                               final boolean recordNsfFee, final String remark)
            throws ReversePaymentException, ServerArchipelException {
        ARTransaction cat = new ARTransaction(artransactionID);
        loadInfo(cat);
        Date cDate = new Date(System.currentTimeMillis());

        ARTransaction undoTrans = new ARTransaction();
        undoTrans.setBusinessUnit(cat.getBusinessUnit());
        undoTrans.setBillToCustomerLinK(cat.getBillToCustomerLinK());
        undoTrans.setDelToCustomerLink(null);
        undoTrans.setArtransactionDate(cDate);
        undoTrans.setDebitCredit("D");
        undoTrans.setARTransactionType(new ARTransactionType(transactionTypeID));
        undoTrans.setCurrency(cat.getCurrency());
        // The debit repeats the payment amount, so applying it to the payment in full closes both.
        undoTrans.setAmount(cat.getAmount());
        undoTrans.setRoute(null);
        undoTrans.setPaymenttype(cat.getPaymenttype());
        undoTrans.setRemitIdentification(cat.getRemitIdentification());
        undoTrans.setInvoiceNumber(0);
        undoTrans.setRemark(remark);
        undoTrans.setRemitBatch(null);
        undoTrans.setInvoiceHeader(null);
        undoTrans.setExportStatus(0);
        undoTrans.setARBalance(null);
        undoTrans.setParentARTransaction(null);
        undoTrans.setClientLink(null);
        undoTrans.setCommissionCalculated(false);
        undoTrans.setProcessBusinessUnitID(getSession().getCurrentBusinessUnit());
        undoTrans.setOriginalArtransaction(cat.getOriginalArtransaction());
        undoTrans.setOrigin(6);
        // The debit must have its ID before the cash application in the overload below can point
        // to it.
        undoTrans.setID(create(undoTrans));

        reversePayment(cat, undoTrans, cDate, recordNsfFee, remark, true);
    }

    @Override
    public void reversePayment(final long artransactionID, ARTransaction neutralizingARTrans, Date cDate)
            throws ReversePaymentException, ServerArchipelException {

        try {
            ARTransaction cat = new ARTransaction(artransactionID);
            loadInfo(cat);
            // store the neutralizingARTrans with the payment's amount
            neutralizingARTrans.setAmount(cat.getAmount());
            store(neutralizingARTrans);

            // Called with no NSF fee and no remark; the last flag marks the call as not coming
            // from cash application.
            reversePayment(cat, neutralizingARTrans, cDate, false, null, false);
        } catch (Exception e) {
            if (e instanceof ReversePaymentException) {
                throw (ReversePaymentException) e;
            }
            ExceptionHandlerServer.handle(e);
        }
    }

    @Override
    public void reversePayment(ARTransaction payment, ARTransaction neutralizingARTrans, Date cDate,
                               final boolean recordNsfFee, final String remark,
                               final boolean calledFromCashApp)
            throws ReversePaymentException, ServerArchipelException {

        // A one-element array so the NSF branch can record the outcome and the exception is raised
        // only after credit-card processing has run; -1 means no error, 1 means an NSF fee already
        // exists.
        final int[ ] throwReversePaymentExceptionType = new int[ 1 ];// 1 means the NSF fee already exists
        throwReversePaymentExceptionType[ 0 ] = -1;
        try {
            // The payment is unapplied from all its debits before the neutralizing application is
            // recorded, so the new application is not itself unapplied by this call.
            unapplyPayment(payment.getID(), remark);
            Timestamp timestampcDate = new Timestamp(cDate.getTime());
            long currentSystemUserID = getSession().getSysUserProfile().getID();
            final CashApplication caUndo = new CashApplication();
            caUndo.setCreditARTransaction(payment);
            caUndo.setDebitARTransaction(neutralizingARTrans);
            caUndo.setApplyDate(cDate);
            caUndo.setApplyTimestamp(timestampcDate);
            caUndo.setApplySystemUserID(currentSystemUserID);
            // The application uses the full payment amount, matching the neutralizing debit, so
            // the payment and the debit cancel each other out.
            caUndo.setAmount(payment.getAmount());
            caUndo.setUnapplyDate(null);
            caUndo.setUnapplyTimestamp(null);
            caUndo.setUnapplySystemUserID(-1);
            caUndo.setUnapplied_YN(false);
            caUndo.setOrigin((byte) 1);
            genericCreate(caUndo);

            //NSF Fee
            if (recordNsfFee) {
                ARTransactionType nsfFeeTransType = pdARTransactionType.getARTransactionTypeForUsage(5, null, -1);
                Float f = AppServer.getFloatSettingValue("NSFFEE");
                // A missing NSFFEE setting gives a fee of 0, and that zero-amount fee is still
                // created.
                final float nsfFeeSysSetting = f == null ? 0 : f.floatValue();
                ARTransaction nsfFee = new ARTransaction();
                nsfFee.setBusinessUnit(getSession().getCurrentBusinessUnit());
                nsfFee.setBillToCustomerLinK(payment.getBillToCustomerLinK());
                nsfFee.setDelToCustomerLink(null);
                nsfFee.setArtransactionDate(cDate);
                nsfFee.setDebitCredit("D");
                nsfFee.setARTransactionType(nsfFeeTransType);
                nsfFee.setCurrency(payment.getCurrency());
                nsfFee.setAmount(nsfFeeSysSetting);
                nsfFee.setRoute(null);
                nsfFee.setPaymenttype(payment.getPaymenttype());
                nsfFee.setRemitIdentification(payment.getRemitIdentification());
                nsfFee.setInvoiceNumber(0);
                nsfFee.setRemark(remark);
                nsfFee.setRemitBatch(null);
                nsfFee.setInvoiceHeader(null);
                nsfFee.setExportStatus(0);
                nsfFee.setARBalance(null);
                nsfFee.setParentARTransaction(null);
                nsfFee.setClientLink(null);
                nsfFee.setCommissionCalculated(false);
                nsfFee.setProcessBusinessUnitID(getSession().getCurrentBusinessUnit());
                nsfFee.setIsOpen_YN(true);

                // getUnique looks for a fee matching this one; a positive ID means it already
                // exists, so no second fee is created and the exception type is set to 1 instead.
                long existingNsfFeeID = getUnique(nsfFee);
                if (existingNsfFeeID > 0) {
                    throwReversePaymentExceptionType[ 0 ] = 1;
                }else {
                    nsfFee.setID(create(nsfFee));
                }
            }

            //Credit Card Processing
            if (hasCreditCardInterface()) {
                CreditCardTransaction cct = null;
                // A failed lookup is only logged, so credit-card problems never stop the reversal
                // itself.
                try {
                    cct = billingService.findCreditCardTransaction(payment.getID());
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
                // Only transactions with status 0 or 3 move to status 4; any other status, or a
                // failed lookup, leaves the card record untouched.
                if (cct != null &&
                        (cct.getStatus() == 0 || cct.getStatus() == 3)) {
                    pdCreditCardTrans.updateCreditCardTransactionStatus(cct.getID(), 4);
                }
            }

            // Thrown last on purpose: the unapply, the neutralizing cash application and the
            // credit-card status update are all written before the caller learns the NSF fee was a
            // duplicate.
            if (throwReversePaymentExceptionType[ 0 ] > 0) {
                throw new ReversePaymentException(throwReversePaymentExceptionType[ 0 ]);
            }
        } catch (Exception e) {
            // ReversePaymentException is rethrown as is so callers can read its type; every other
            // failure goes to ExceptionHandlerServer.handle.
            if (e instanceof ReversePaymentException) {
                throw (ReversePaymentException) e;
            }
            ExceptionHandlerServer.handle(e);
        }

    }

    @Override
    public void unapplyPayment(final long artransactionID,
                               HashMap debitTransWithNeutralizingWriteOffs) throws ServerArchipelException {
        unapplyPayment(artransactionID, null, debitTransWithNeutralizingWriteOffs);
    }

    public void unapplyPayment(long artransactionID) throws Exception {
        unapplyPayment(artransactionID, null, null);
    }

    public void unapplyPayment(long artransactionID, final String newRemark) throws Exception {
        unapplyPayment(artransactionID, newRemark, null);
    }

    private void unapplyPayment(final long artransactionID,
                                final String newRemark,
                                HashMap debitTransWithNeutralizingWriteOffs) throws ServerArchipelException {
        ARTransaction artrans = new ARTransaction(artransactionID);
        loadInfo(artrans);
        // A null or blank remark keeps the remark already stored on the payment.
        if (newRemark != null && !newRemark.trim().equals("")) {
            artrans.setRemark(newRemark);
        }
        artrans.setOrigin(6);
        store(artrans);

        ArrayList appliedCashApplications = pdCashApplication.getAppliedCashApplications(artransactionID);
        //User's Cash Applications
        Iterator it = appliedCashApplications.iterator();
        // Reset for every application so write-off amounts from one debit do not carry into the
        // next.
        double am = 0.0;
        while (it.hasNext()) {
            CashApplication ca = (CashApplication) it.next();
            am = 0.0;
            ARTransaction at = ca.getDebitARTransaction();

            load(at);
            Date applyDateToday = new Date(System.currentTimeMillis());
            Timestamp applyTimestampToday = new Timestamp(System.currentTimeMillis());
            long currentSystemUserID = getSession().getSysUserProfile().getID();

            ca.setUnapplied_YN(true);
            ca.setUnapplyDate(applyDateToday);
            ca.setUnapplyTimestamp(applyTimestampToday);
            ca.setUnapplySystemUserID(currentSystemUserID);
            genericStore(ca);

            // Write-offs found for this debit are added to its applied total before the credit
            // discount check in compensateCreditDiscount.
            am += checkWriteOffTransAndNeutralizeThem(debitTransWithNeutralizingWriteOffs,
                    at.getID());
            compensateCreditDiscount(at, am, false, 4);

            // Type 4 debits are discount debits and get a compensating credit so the discount does
            // not stay open.
            if (at.getARTransactionType().getTypeNumber() == 4) {
                compensateDebitDiscount(at, false, 4);
            }

            // Type 1 debits are taken out of their remit batch once the payment no longer covers
            // them.
            if (at.getARTransactionType().getTypeNumber() == 1) {
                loadInfo(at);
                at.setRemitBatch(null);
                try {
                    store(at);
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }

    private double checkWriteOffTransAndNeutralizeThem(HashMap debitTransWithNeutralizingWriteOffs,
                                                       long at_ID) throws ServerArchipelException {
        // With no write-off map nothing is neutralized and the debit's discount check uses 0.
        if (debitTransWithNeutralizingWriteOffs == null) return 0;
        double amount = 0;
        if (debitTransWithNeutralizingWriteOffs.containsKey(at_ID)) {
            HashMap neutralizingWriteOffARTrans = (HashMap) debitTransWithNeutralizingWriteOffs.get(at_ID);
            if (neutralizingWriteOffARTrans != null && neutralizingWriteOffARTrans.size() > 0) {
                Iterator ithm = neutralizingWriteOffARTrans.keySet().iterator();
                while (ithm.hasNext()) {
                    // The inner map is keyed by the write-off transaction; its value is the type
                    // given to the neutralizing debit.
                    ARTransaction writeOffRTrans = (ARTransaction) ithm.next();
                    ARTransactionType neutralizingArTransType =
                            (ARTransactionType) neutralizingWriteOffARTrans.get(writeOffRTrans);

                    loadInfo(writeOffRTrans);
                    ARTransaction artNeu = new ARTransaction(writeOffRTrans.getID());
                    loadInfo(artNeu);
                    // Only credit write-offs that still have a cash application on this debit are
                    // neutralized; every write-off in the map is still counted in the returned
                    // amount.
                    if (writeOffRTrans.getDebitCredit().equals("C")) {
                        CashApplication ca = pdCashApplication.getWriteOffCashApplicationTransaction(at_ID,
                                writeOffRTrans.getID(), true);
                        if (ca != null) {
                            //create its negative type
                            artNeu.setDebitCredit("D");
                            artNeu.setAmount(writeOffRTrans.getAmount());
                            artNeu.setARTransactionType(neutralizingArTransType);
                            artNeu.setInvoiceNumber(0);
                            artNeu.setInvoiceHeader(null);
                            artNeu.setOriginalArtransaction(-1);
                            artNeu.setTotalAppliedAmount(0d);
                            artNeu.setIsOpen_YN(true);
                            // The neutralizing debit copies the write-off and gets the opposite
                            // side; it is made open with nothing applied and without an invoice
                            // link.
                            create(artNeu);

                            Date dateToday = new Date(System.currentTimeMillis());
                            Timestamp timestampToday = new Timestamp(System.currentTimeMillis());
                            long currentSystemUserID = getSession().getSysUserProfile().getID();

                            ca.setUnapplied_YN(true);
                            ca.setUnapplyDate(dateToday);
                            ca.setUnapplySystemUserID(currentSystemUserID);
                            ca.setUnapplyTimestamp(timestampToday);
                            genericStore(ca);

                            CashApplication caNew = new CashApplication();
                            caNew.setCreditARTransaction(writeOffRTrans);
                            caNew.setDebitARTransaction(artNeu);
                            caNew.setApplyDate(dateToday);
                            caNew.setApplyTimestamp(timestampToday);
                            caNew.setApplySystemUserID(currentSystemUserID);
                            caNew.setAmount(artNeu.getAmount());
                            caNew.setUnapplyDate(null);
                            caNew.setUnapplyTimestamp(null);
                            caNew.setUnapplySystemUserID(-1);
                            caNew.setUnapplied_YN(false);
                            caNew.setOrigin((byte) 1);
                            genericCreate(caNew);

                            // The write-off is marked as its own original and detached from the
                            // invoice once its neutralizing debit is applied to it.
                            writeOffRTrans.setOriginalArtransaction(writeOffRTrans.getID());
                            writeOffRTrans.setInvoiceNumber(0);
                            writeOffRTrans.setInvoiceHeader(null);
                            store(writeOffRTrans);
                        }
                    }
                    // Example: write-offs of 10 and 5 on the same debit return 15.
                    amount += writeOffRTrans.getAmount();
                }
            }
        }
        return amount;
    }

    /**
     * Un-apply a selected payment
     */
    @Override
    public void unapplySelectedPayment(long artransactionID,
                                       long paymentID,
                                       HashMap debitTransWithNeutralizingWriteOffs,
                                       long cashApplicationID)
            throws ServerArchipelException {

        ARTransaction arDebit = new ARTransaction(artransactionID);
        arDebit = getMinInfo(artransactionID);

        ARTransaction payment = new ARTransaction(paymentID);
        loadInfo(payment);

        ArrayList cashApplications = null;
        try {
            cashApplications = pdCashApplication.getCashApplicationsForSelectedPayment(artransactionID, paymentID, cashApplicationID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        Date applyDateToday = new Date(System.currentTimeMillis());
        Timestamp applyTimestampToday = new Timestamp(System.currentTimeMillis());
        // One date, timestamp and user are shared by all applications unapplied in this call, so
        // they carry the same unapply time.
        long currentSystemUserID = getSession().getSysUserProfile().getID();
        // If the lookup above fails and handle does not throw, cashApplications stays null and
        // this line throws a NullPointerException.
        Iterator it = cashApplications.iterator();
        while (it.hasNext()) {
            CashApplication ca = (CashApplication) it.next();

            ca.setUnapplied_YN(true);
            ca.setUnapplyDate(applyDateToday);
            ca.setUnapplyTimestamp(applyTimestampToday);
            ca.setUnapplySystemUserID(currentSystemUserID);
            genericStore(ca);
        }
        double am = 0.0;
        try {
            am = checkWriteOffTransAndNeutralizeThem(debitTransWithNeutralizingWriteOffs,
                    artransactionID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        // The discount check runs against the debit, using the write-off total just neutralized.
        compensateCreditDiscount(arDebit, am, true, 4);

        CashApplication debitDiscount = null;
        try {
            debitDiscount =
                    pdCashApplication.getDiscountDebit(paymentID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        // A discount debit applied to the payment is compensated first and then unapplied.
        if (debitDiscount != null) {
            ARTransaction atDD = debitDiscount.getDebitARTransaction();
            load(atDD);
            compensateDebitDiscount(atDD, false, 4);

            debitDiscount.setUnapplied_YN(true);
            debitDiscount.setUnapplyDate(applyDateToday);
            debitDiscount.setUnapplyTimestamp(applyTimestampToday);
            debitDiscount.setUnapplySystemUserID(currentSystemUserID);
            genericStore(debitDiscount);
        }

        if (arDebit.getARTransactionType().getTypeNumber() == 1) {
            loadInfo(arDebit);
            arDebit.setRemitBatch(null);
            try {
                store(arDebit);
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public void compensateDebitDiscount(ARTransaction at, boolean updateDebitWithTheDiscount, int typeNo) throws ServerArchipelException {
        // Only debits of type 4 get a compensating discount credit; any other transaction is left
        // as it is.
        if (at.getDebitCredit().equals("D")
                && at.getARTransactionType().getTypeNumber() == 4) {
            ARTransaction atDC = new ARTransaction();
            atDC.setDebitCredit("C");
            atDC.setARTransactionType((ARTransactionType) pdARTransactionType.getARTransactionType("C", typeNo));
            atDC.setAmount(at.getAmount());
            atDC.setInvoiceNumber(0);
            atDC.setInvoiceHeader(null);
            atDC.setBusinessUnit(at.getBusinessUnit());
            atDC.setBillToCustomerLinK(at.getBillToCustomerLinK());
            atDC.setCurrency(at.getCurrency());
            atDC.setArtransactionDate(at.getArtransactionDate());
            atDC.setPaymenttype(4);
            atDC.setExportStatus(0);

            final long otherArTransactionSimilarWithArDebitID = verifyIfAnyOtherTransactionExist(
                    atDC.getBusinessUnit().getID(),
                    atDC.getArtransactionDate(),
                    atDC.getBillToCustomerLinK().getID(),
                    atDC.getARTransactionType().getID(),
                    atDC.getInvoiceNumber(),
                    atDC.getRemitIdentification(),
                    atDC.getDebitCredit());

            // -1 means no matching credit exists for this business unit, date, customer, type,
            // invoice and remit ID, so a new one is created; otherwise the existing credit's open
            // amount is adjusted by this debit's amount instead of adding a duplicate row.
            if (otherArTransactionSimilarWithArDebitID == -1L) {
                create(atDC);
            }else {
                atDC.setID(otherArTransactionSimilarWithArDebitID);
                final ArrayList ar = new ArrayList();
                ar.add(otherArTransactionSimilarWithArDebitID);
                updateAmountForOpenDiference(atDC.getAmount(), ar);
            }

            ArrayList cashApplications = null;
            try {
                cashApplications = pdCashApplication.getCashApplicationsForSelectedPayment(at.getID(), atDC.getID(), -1);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            // Checking first keeps a repeated call from applying the same credit to the debit
            // twice.
            if (cashApplications == null || cashApplications.size() == 0) {
                // no application links the discount credit to the debit yet, so create one
                Date dateToday = new Date(System.currentTimeMillis());
                Timestamp timestampToday = new Timestamp(System.currentTimeMillis());
                long currentSystemUserID = getSession().getSysUserProfile().getID();
                CashApplication caDC = new CashApplication();
                caDC.setCreditARTransaction(atDC);
                caDC.setDebitARTransaction(at);
                caDC.setApplyDate(dateToday);
                caDC.setApplyTimestamp(timestampToday);
                caDC.setApplySystemUserID(currentSystemUserID);
                caDC.setAmount(at.getAmount());
                caDC.setUnapplyDate(null);
                caDC.setUnapplyTimestamp(null);
                caDC.setUnapplySystemUserID(-1);
                caDC.setUnapplied_YN(false);
                caDC.setOrigin((byte) 1);
                genericCreate(caDC);
            }
        }
    }

    public void compensateCreditDiscount(ARTransaction at, double am, boolean updateDebitWithTheDiscount, int typeNo) throws ServerArchipelException {
        // Runs only when the debit's amount, less its applied total and the extra amount am, is
        // not negative. Example: amount 100, applied 80, am 15 gives 5, so the discount is
        // compensated; am 25 gives -5 and nothing changes.
        if (at.getAmount() - at.getTotalAppliedAmount() - am >= 0) {
            CashApplication ca = null;
            try {
                ca = pdCashApplication.getDiscountCredit(at.getID());

            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            // No discount credit on this debit means there is nothing to compensate.
            if (ca != null) {
                ARTransaction atDC = ca.getCreditARTransaction();
                load(atDC);
                ARTransaction atDD = new ARTransaction();
                atDD.setDebitCredit("D");
                atDD.setARTransactionType((ARTransactionType) pdARTransactionType.getARTransactionType("D", typeNo));
                atDD.setAmount(atDC.getAmount());
                atDD.setInvoiceNumber(0);
                atDD.setInvoiceHeader(null);
                atDD.setBusinessUnit(atDC.getBusinessUnit());
                atDD.setBillToCustomerLinK(atDC.getBillToCustomerLinK());
                atDD.setCurrency(atDC.getCurrency());
                atDD.setArtransactionDate(atDC.getArtransactionDate());
                atDD.setPaymenttype(4);
                atDD.setExportStatus(0);

                // A new debit of the discount's amount takes over the discount credit, and the old
                // application is unapplied first, so the credit stays fully applied.
                create(atDD);
                Date dateToday = new Date(System.currentTimeMillis());
                Timestamp timestampToday = new Timestamp(System.currentTimeMillis());
                long currentSystemUserID = getSession().getSysUserProfile().getID();
                ca.setUnapplied_YN(true);
                ca.setUnapplyDate(dateToday);
                ca.setUnapplySystemUserID(currentSystemUserID);
                ca.setUnapplyTimestamp(timestampToday);
                genericStore(ca);
                CashApplication caDD = new CashApplication();
                caDD.setCreditARTransaction(atDC);
                caDD.setDebitARTransaction(atDD);
                caDD.setApplyDate(dateToday);
                caDD.setApplyTimestamp(timestampToday);
                caDD.setApplySystemUserID(currentSystemUserID);
                caDD.setAmount(atDC.getAmount());
                caDD.setUnapplyDate(null);
                caDD.setUnapplyTimestamp(null);
                caDD.setUnapplySystemUserID(-1);
                caDD.setUnapplied_YN(false);
                caDD.setOrigin((byte) 1);
                genericCreate(caDD);

                // The discount credit is marked as its own original once it is tied to the new
                // debit.
                atDC.setOriginalArtransaction(atDC.getID());
                store(atDC);
            }
        }
    }


  public String getDBColumnByProperty(final String property) {

    // Maps a property name to the SQL column or expression that queries select, filter or sort on.
    // The names are case sensitive. An unknown name throws IllegalArgumentException.
    if (property.equals("BillToCustomerLinK")) return("A.BILLTOCUSTOMER_LINK_ID");
    else if (property.equals("customer")) return("CL1.CUSTOMER_ID");
    else if (property.equals("deltocustomer_number")) return("CL2.CUSTOMERNUMBER");
    else if (property.equals("deltocustomer_name")) return("CL2.NAME");
    else if (property.equals("currency_code")) return("CURRENCY.CODE");
    else if (property.equals("route_number")) return("ROUTE.ROUTENUMBER");
    else if (property.equals("closingtrans_remit")) return("B.REMITIDENTIFICATION");
    else if (property.equals("ArtransactionDate")) return("A.ARTRANSACTIONDATE");
    else if (property.equals("DebitCredit")) return("A.DEBITCREDIT");
    else if (property.equals("Amount")) return("A.AMOUNT");
    else if (property.equals("RemitIdentification")) return("A.REMITIDENTIFICATION");
    else if (property.equals("Paymenttype")) return("A.PAYMENTTYPE");
    else if (property.equals("InvoiceNumber")) return("A.INVOICENUMBER");
    else if (property.equals("Remark")) return("A.REMARK");
    else if (property.equals("ARTransactionType")) return("C.TYPENUMBER");
    else if (property.equals("RemitBatch")) return("A.REMITBATCH_ID");
    else if (property.equals("BusinessUnit")) return("A.BUSINESSUNIT_ID");
    else if (property.equals("type_predefined")) return("C.PREDEFINED");
    else if (property.equals("id")) return("A.ARTRANSACTION_ID");
    else if (property.equals("exportStatus")) return("A.EXPORTSTATUS");
    else if (property.equals("ArtransactionDate_trunc")) return("GETDATEONLY(A.ARTRANSACTIONDATE)");

    else if (property.equals("billtocustomer_number")) return("CL1.CUSTOMERNUMBER");
    else if (property.equals("billtocustomer_name")) return("CL1.NAME");
    else if (property.equals("cluster")) return("CC.CODE");

    else if (property.equals("CLIENT_NR")) return("IHC.CLIENTNUMBER");
    else if (property.equals("CLIENT_NAME")) return("IHC.NAME");
    else if (property.equals("CLIENT_ROOM")) return("IHC.ROOMNUMBER");
    else if (property.equals("CLIENT_TYPE")) return("IHC.CLIENTTYPE");
    else if (property.equals("CLIENT_DEBITOR_NR")) return("CBI.DEBTORNUMBER");
    else if (property.equals("dueDate")) return("(SELECT IHE.PAYMENTTERMSDUEDATE\n" +
            "         FROM INVOICEHEADEREXTRAINFO IHE\n" +
            "         WHERE H.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID)");
    else if (property.equals("DaysPastDue")) return("abs(getDateDiff(sysdate, (SELECT IHE.PAYMENTTERMSDUEDATE\n" +
            "         FROM INVOICEHEADEREXTRAINFO IHE\n" +
            "         WHERE H.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID))-1)");
    else if (property.equals("EXTENDED_DELTO_NUMBER")) return("CL2.CUSTOMERNUMBER");
    else if (property.equals("EXTENDED_DELTO_SEARCHANAME")) return("VDELTOCUST.SEARCHNAME");
    else if (property.equals("EXTENDED_BILLTO_NUMBER")) return("CL1.CUSTOMERNUMBER");
    else if (property.equals("EXTENDED_BILLTO_SEARCHANAME")) return("(SELECT BILLTOCUST.SEARCHNAME FROM CUSTOMER BILLTOCUST WHERE BILLTOCUST.CUSTOMER_ID = A.BILLTOCUSTOMER_LINK_ID)");
    else if (property.equals("EXTENDED_PAYBY_NUMBER")) return("VPAYBY.CUSTOMERNUMBER");
    else if (property.equals("EXTENDED_PAYBY_SEARCHANAME")) return("VPAYBY.SEARCHNAME");
    else if (property.equals("EXTENDED_COMMON_NUMBER")) return("VDELTOCUST.COMMONCUSTNR");
    else if (property.equals("EXTENDED_COMMON_SEARCHANAME")) return("VDELTOCUST.COMMONSEARCHNAME");
    else if (property.equals("EXTENDED_MASTERACC_NUMBER")) return("VDELTOCUST.MACCUSTNR");
    else if (property.equals("EXTENDED_MASTERACC_SEARCHANAME")) return("VDELTOCUST.MACSEARCHNAME");
    else if (property.equals("EXTENDED_CHAIN_CODE")) return("VDELTOCUST.CHCODE");
    else if (property.equals("EXTENDED_INVOICE_FREQUENCY")) return("H.INVOICEFREQUENCY_ID");
    else
      throw new IllegalArgumentException("Wrong property : " + property);

  }

  public double getTaxAmount(ARTransaction artrans)
          throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    double taxAmount = 0.0d;

    int decimals = artrans.getCurrency().getInvoiceAmountDecimals();

    String sqlStatement = null;

    /* distinct turnover groups from taxgroup, so that no detail is counted twice */
    try {
      // The subquery reduces taxgroup to distinct turnover group ids. A detail whose turnover
      // group is used by several tax groups is then matched once, not once per tax group.
      stmt = con.prepareStatement(
              "SELECT sum(AD.AMOUNT) FROM ARTRANSACTIONDETAIL AD, " +
                      "(select distinct taxgroup.turnovergroup_id from taxgroup) tg " +
                      "WHERE AD.TURNOVERGROUP_ID = tg.turnovergroup_id and AD.ARTRANSACTION_ID = ?"
      );
      stmt.setLong(1, artrans.getID());

      rs = stmt.executeQuery();
      // SUM without GROUP BY always returns one row. When there are no matching details, that row
      // holds NULL and getDouble yields 0.0.
      if (rs.next())
        taxAmount = rs.getDouble(1);
      else
        throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));

    } catch (Exception e) {
      // Errors are passed to the handler. If it returns instead of throwing, the method returns
      // 0.0.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return taxAmount;
  }

  /**
   * splits amount in Transaction detail level into AccountMovements level
   *
   * @param artrans
   * @return amount per situatie
   * @throws ServerArchipelException
   */
  public double processTransaction(ARTransaction artrans)
          throws ServerArchipelException {

    double retValue = 0.0d;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<ARTransLedgerAccounts> arTransLedgerAccounts = new ArrayList<ARTransLedgerAccounts>();
    long previousTournoverGroup = -1;
    double amountPerTournoverGroup = 0.0d;
    double amount = 0.0d;

    int noOfDecimals = artrans.getCurrency().getInvoiceAmountDecimals();

    String sqlStatement = null;
    try {
      //controle - turnovergroup - no .- ledgerAccount hebt voor iedere turnovergroup een ledgeraccount.

      sqlStatement = "select t.code " +
              "\tfrom artransactiondetail a, turnovergroup t " +
              "\twhere a.turnovergroup_id = t.turnovergroup_id and " +
              "\t\t\t\ta.artransaction_id = ? and " +
              "\t\t\t\tnot exists (select l.turnovergroup_id from LEDGERACCTSPERTURNOVERGROUP l " +
              "\t\t\t\t\t\t\t\t\t\t\twhere l.turnovergroup_id = a.turnovergroup_id  " +
              "\t\t\t\t\t\t\t\t\t\tunion all " +
              "\t\t\t\t\t\t\t\t\t\tselect s.turnovergroup_id from SPECIFICLEDGERACCOUNTLINK s, customer c, artransaction aa " +
              "\t\t\t\t\t\t\t\t\t\twhere s.turnovergroup_id = a.turnovergroup_id and " +
              "\t\t\t\t\t\t\t\t\t\t\t\t\ta.artransaction_id = aa.artransaction_id and " +
              "\t\t\t\t\t\t\t\t\t\t\t\t\taa.deltocustomer_link_id = c.customer_id and " +
              "\t\t\t\t\t\t\t\t\t\t\t\t\ts.country_id = c.country_id and " +
              "\t\t\t\t\t\t\t\t\t\t\t\t\ts.marketsegment_id = c.marketsegment_id)";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, artrans.getID());
      rs = stmt.executeQuery();

      StringBuilder msgSB = new StringBuilder();

      while (rs.next()) {
        msgSB.append(rs.getString(1) + ", ");
      }
      // This statement is closed here because the variable is reused for the split query below.
      // Only the last statement is closed in finally.
      stmt.close();
      String msg = msgSB.toString();
      // The trailing ", " added after each code is cut off before the codes are put into the
      // message.
      if (msg.length() > 0)
        throw new ServerArchipelException(getResourceBundle().getString("msgNo_LedgerAccounts_are_defined") + " " + msg.substring(0, msg.length() - 2) + "!", "");

      // The tax amount is stored rounded to the currency's invoice decimals before the split.
      artrans.setTaxAmount(ABSUtil.round(getTaxAmount(artrans), noOfDecimals));


      // The first branch uses the general ledger accounts of a turnover group only where no
      // specific link exists for the delivery customer's country and market segment. The second
      // branch uses those specific links. Each detail is therefore split by exactly one of the two
      // sets.
      sqlStatement = "SELECT AD.ARTRANSACTION_ID, " +
              "AD.TURNOVERGROUP_ID turnoverGroupID, " +
              "AD.AMOUNT, " +
              "LA.LEDGERACCOUNTS_ID, " +
              "LA.PERCENTAGE, " +
              "AD.BUSINESSUNIT_ID " +
              "FROM ARTRANSACTIONDETAIL AD, " +
              "LEDGERACCTSPERTURNOVERGROUP LA " +
              " , ARTRANSACTION AT left outer join CUSTOMER C on C.CUSTOMER_ID = AT.DELTOCUSTOMER_LINK_ID " +
              "WHERE AD.TURNOVERGROUP_ID = LA.TURNOVERGROUP_ID AND " +
              "        AD.ARTRANSACTION_ID = ? and" +
              "        AD.ARTRANSACTION_ID = AT.ARTRANSACTION_ID and" +
              "        NOT EXISTS (SELECT SLA.LEDGERACCOUNTS_ID FROM SPECIFICLEDGERACCOUNTLINK SLA WHERE " +
              " SLA.TURNOVERGROUP_ID = AD.TURNOVERGROUP_ID AND " +
              "SLA.COUNTRY_ID = C.COUNTRY_ID AND " +
              "SLA.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID) " +
              " UNION ALL " +
              "SELECT AD.ARTRANSACTION_ID, " +
              "AD.TURNOVERGROUP_ID turnoverGroupID, " +
              "AD.AMOUNT, " +
              "SLA.LEDGERACCOUNTS_ID, " +
              "SLA.PERCENTAGE, " +
              "AD.BUSINESSUNIT_ID " +
              "FROM ARTRANSACTIONDETAIL AD, SPECIFICLEDGERACCOUNTLINK SLA " +
              ", ARTRANSACTION AT, CUSTOMER C " +
              "WHERE AD.TURNOVERGROUP_ID = SLA.TURNOVERGROUP_ID AND " +
              "        AD.ARTRANSACTION_ID = ? and" +
              "        AD.ARTRANSACTION_ID = AT.ARTRANSACTION_ID and" +
              " C.CUSTOMER_ID = AT.DELTOCUSTOMER_LINK_ID and" +
              "        SLA.COUNTRY_ID = C.COUNTRY_ID AND " +
              "SLA.MARKETSEGMENT_ID = C.MARKETSEGMENT_ID " +
              "ORDER BY turnoverGroupID  ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, artrans.getID());
      stmt.setLong(2, artrans.getID());
      rs = stmt.executeQuery();
      double X = 0.0d;
      double percX = 100;
      while (rs.next()) {
        long tournoverGroup = rs.getLong(2);
        amount = rs.getDouble(3);
        long ledgerAccId = rs.getLong(4);
        int percentage = rs.getInt(5);
        long buID = rs.getInt(6);
        ARTransLedgerAccounts tla = new ARTransLedgerAccounts();
        boolean bExist = false;
        Iterator it = arTransLedgerAccounts.iterator();
        while (it.hasNext()) {
          ARTransLedgerAccounts tlacc = (ARTransLedgerAccounts) it.next();
          // Shares are collected per pair of ledger account and business unit. A pair that occurs
          // again, in the same or another turnover group, adds to the existing entry instead of
          // creating a second row.
          if (tlacc.getLedgerAccount().getID() == ledgerAccId &&
                  tlacc.getBusinessUnit().getID() == buID) {
            tla = tlacc;
            bExist = true;
            break;
          }
        }
        if (!bExist) {
          tla.setArtransaction(artrans);
          tla.setLedgerAccount(new LedgerAccount(ledgerAccId));
          tla.setBusinessUnit(new BusinessUnit(buID));
          arTransLedgerAccounts.add(tla);
        }

        tla.setDbFlag('I');
        // Each row's share is amount * percentage / 100, rounded to the currency's invoice
        // decimals. For example, 100.00 split 33/33/34 at 2 decimals gives 33.00 and 33.00 for the
        // first two rows.
        double lX = ABSUtil.round(((amount * percentage) / 100), noOfDecimals);
        // Rows arrive ordered by turnover group, so a change of group id starts a new split. X
        // holds what is left of the group's amount and percX the percentage not yet assigned.
        if (tournoverGroup != previousTournoverGroup) {
          percX = 100;
          X = amount;
        } else {
          // the last share of a turnover group takes the remainder, so rounding differences are absorbed
          if (percX - percentage == 0)
            lX = X;
        }
        // The running total per ledger account is rounded to 6 decimals, not to the currency's
        // decimals, so it does not drift from repeated double addition.
        tla.setAmount(ABSUtil.round(tla.getAmount() + lX, 6));
        // X and percX are reduced after every row. When a row's percentage brings percX to exactly
        // 0, that row takes the remainder X, so the group's shares always add up to its amount. If
        // the percentages of a group do not add up to 100, no row takes the remainder and rounding
        // differences stay.
        X -= lX;
        percX -= percentage;
        previousTournoverGroup = tournoverGroup;
      }

      Iterator it = arTransLedgerAccounts.iterator();
      while (it.hasNext()) {
        ARTransLedgerAccounts tlacc = (ARTransLedgerAccounts) it.next();
        // Entries are only created after all rows are read. Each one is flagged 'I' in the loop
        // above, and the return value is their summed amount.
        genericCreate(tlacc);
        retValue = ABSUtil.round(retValue + tlacc.getAmount(), 6);
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return retValue;
  }

  public void resetProcessedFlag(ArrayList transactions)
          throws ServerArchipelException {
    // For each transaction, its ledger account split rows are deleted and its export status is set
    // back to 0, which undoes processTransaction. Nothing is committed here.
    String sqlDel = "DELETE FROM artransledgeraccounts WHERE artransaction_id = ?";
    String sqlUpd = "UPDATE artransaction SET exportstatus = " +
            String.valueOf(0) +
            " WHERE  artransaction_id = ? ";
    Connection con = Transaction.getConnection();
    try (PreparedStatement stmtDel = con.prepareStatement(sqlDel);
         PreparedStatement stmtUpd = con.prepareStatement(sqlUpd)) {
      Iterator it = transactions.iterator();
      while (it.hasNext()) {
        ARTransaction at = (ARTransaction) it.next();
        stmtDel.setLong(1, at.getID());
        stmtDel.execute();
        stmtUpd.setLong(1, at.getID());
        stmtUpd.execute();
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  public void resetExportedFlag(ArrayList transactions, boolean updateStatusToProcessed)
          throws ServerArchipelException {
    // Bookkeeping systems 2 and 3 go through the parent/child invoice handling. All other values
    // go through the generic status update.
    int bookKeepingSystem = AppServer.getIntSettingValue("BOOKKEEPINGSYSTEM");
    if (bookKeepingSystem == 2 || bookKeepingSystem == 3)
      resetExportedFlagFibu(transactions);
    else
      resetExportedFlagOther(transactions, bookKeepingSystem, updateStatusToProcessed);

  }

  private void resetExportedFlagFibu(ArrayList transactions)
          throws ServerArchipelException {
    PreparedStatement stmt = null;
    PreparedStatement stmtChild = null;
    try {
      Connection con = Transaction.getConnection();

      // A transaction is set to 1 only if its invoice is not a child invoice, meaning its header
      // is its own parent.
      stmt = con.prepareStatement("UPDATE artransaction  " +
              " SET exportstatus = " + String.valueOf(1) +
              " WHERE artransaction_id = ? " +
              "  and not exists (select ar.artransaction_id " +
              "                       from artransaction ar, invoiceheader ih " +

              "\t\t\t\t\t\t\t\t\twhere ar.artransaction_id = artransaction.artransaction_id and " +
              "     \t\t\t\t\t\t\t\t\t\t\t\tar.invoiceheader_id = ih.invoiceheader_id and " +
              "     \t\t\t\t\t\t\t\t\t\t\t\tih.invoiceheader_id != ih.parentinvoiceheader_id" +
              ")"
      );

      // Given a parent transaction, this also sets the transactions of its child invoices to 1. A
      // child therefore follows its parent rather than being set directly.
      stmtChild = con.prepareStatement("UPDATE artransaction   SET exportstatus = " + String.valueOf(1) +
              " where exists (select arc.artransaction_id " +
              "\t\t\t\t\t\t\t\t\tfrom artransaction ar, invoiceheader ih, artransaction arc " +
              "\t\t\t\t\t\t\t\t\twhere ar.artransaction_id = ? and " +
              "\t\t\t\t\t\t\t\t\t\t\t\tar.invoiceheader_id = ih.parentinvoiceheader_id and " +
              "\t\t\t\t\t\t\t\t\t\t\t\tih.invoiceheader_id != ih.parentinvoiceheader_id and " +
              "\t\t\t\t\t\t\t\t\t\t\t\tih.invoiceheader_id = arc.invoiceheader_id and " +
              "\t\t\t\t\t\t\t\t\t\t\t\tarc.artransaction_id = artransaction.artransaction_id" +
              ")");

      Iterator it = transactions.iterator();
      int rows = 0;
      while (it.hasNext()) {
        ARTransaction at = (ARTransaction) it.next();
        stmt.setLong(1, at.getID());
        rows = stmt.executeUpdate();
        stmtChild.setLong(1, at.getID());
        rows = stmtChild.executeUpdate();
      }
      // Unlike the other reset methods, this one commits the transaction itself.
      Transaction.commit();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  public void resetExportedFlagOther(ArrayList transactions, int bookKeepingSystem)
          throws ServerArchipelException {
    resetExportedFlagOther(transactions, bookKeepingSystem, false);
  }

  public void resetExportedFlagOther(ArrayList transactions, int bookKeepingSystem, boolean updateStatusToProcessed)
          throws ServerArchipelException {
    PreparedStatement stmt = null;
    try {
      Connection con = Transaction.getConnection();

      // For systems 7 and 8, unless the status is being set to processed, the user and timestamp
      // columns are also set. The status value then depends on the system, and the id placeholder
      // moves from position 2 to position 4.
      stmt = con.prepareStatement("UPDATE artransaction SET exportstatus = ? " +
              ((bookKeepingSystem != 7 && bookKeepingSystem != 8)
                      || updateStatusToProcessed ? "" :
                      ", systemuser_id = ?, timestamp = ? ") +
              "WHERE  artransaction_id = ? ");

      // idx ends at the position of the id placeholder. All other parameters are set once, before
      // the loop, and keep their values for every execute.
      int idx = 2;
      if ((bookKeepingSystem == 7 || bookKeepingSystem == 8)
              && !updateStatusToProcessed) {
        stmt.setInt(1, bookKeepingSystem == 7 ? -2 : -1);
        stmt.setLong(idx++, getSysUserID());
        stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
      } else stmt.setInt(1, 1);

      Iterator it = transactions.iterator();
      while (it.hasNext()) {
        ARTransaction at = (ARTransaction) it.next();
        stmt.setLong(idx, at.getID());
        stmt.execute();
      }

    } catch (Exception e) {
      // On failure the whole connection transaction is rolled back, not only the updates made
      // here.
      Transaction.rollback();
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
	 * Sums the unclosed cash debits (payment type 0) of either of the two transaction types for
	 * the customer.
	 */
	@Override
	public double getSumOfCashDelays(long customerID, long arTypeD1, long arTypeD2) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double amount = 0.0;
		try {
			String sqlStatement = "select sum(amount) \t" +
					"from artransaction a \t" +
					"where a.billtocustomer_link_id = ? and \t\t\t\t" +
					"a.debitcredit = 'D' and \t\t\t\t" +
					"(a.artransactiontype_id = ? or a.artransactiontype_id = ?) and \t\t\t\t" +
					"a.paymenttype = 0 and \t\t\t\t" +
					"nvl(a.closingtransaction_id, 0) = 0";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, arTypeD1);
			stmt.setLong(3, arTypeD2);
			rs = stmt.executeQuery();

			// An aggregate sum without group by always returns one row, so this branch is not
			// reached for a customer with no matching rows; getDouble then reads the SQL null sum
			// as 0.0.
			if (!rs.next()) {
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			} else
				amount = rs.getDouble(1);

		} catch (Exception e) {
			// Errors are passed to the handler; if it returns normally the method yields 0.0.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return amount;
	}

	/**
	 * Fills cashDelays with the open debits of type arTypeD1 for the customer other than
	 * debitTransID; a null list is replaced by a local one that the caller never sees.
	 */
	@Override
	public boolean canCloseCashDelaysTransactions(long customerID, long arTypeD1, double amount, long debitTransID, ArrayList cashDelays)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		if (cashDelays == null) {
			cashDelays = new ArrayList<ARTransaction>();
		}
		try {
			String sqlStatement = "select artransaction_id, amount, totalAppliedAmount  \n" +
					"from artransaction  \n" +
					"\twhere billtocustomer_link_id = ? and \t\t\t\t" +
					"debitcredit = 'D' and \t\t\t\t" +
					"(artransactiontype_id = ? ) and \t\t\t\t" +
					"isOpen_yn = 'Y' and " +
					"      paymenttype = 0 and " +
					"      artransaction_id <> ? and " +
					"      paymentType = 0 ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, arTypeD1);
			stmt.setLong(idx++, debitTransID);
			rs = stmt.executeQuery();
			double remainingValueToPay = 0.0;
			while (rs.next()) {
				ARTransaction ar = new ARTransaction();
				ar.setID(rs.getLong(1));
				ar.setAmount(rs.getDouble(2));
				ar.setTotalAppliedAmount(rs.getDouble(3));
				// Open amount of each debit is amount minus applied; for example 100.0 with 40.0
				// applied adds 60.0.
				remainingValueToPay += ar.getAmount() - ar.getTotalAppliedAmount();
				cashDelays.add(ar);
			}

			// Closing is allowed only when the open amounts of the other open debits of this type
			// add up to the given amount, compared through ABSUtil.compareDoubles instead of ==.
			return ABSUtil.compareDoubles(remainingValueToPay, amount) == 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean isVATLineFIBU(long atLedgerAccID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			// True as soon as the ledger account's turnover groups have at least one tax group.
			String sqlStatement = "select taxgroup.taxgroup_id from taxgroup \n" +
					"where taxgroup.turnovergroup_id in \n" +
					"(select ledgeracctsperturnovergroup.turnovergroup_id \n" +
					"from ledgeraccounts, ledgeracctsperturnovergroup \n" +
					"where ledgeraccounts.ledgeraccounts_id = ledgeracctsperturnovergroup.ledgeraccounts_id \n" +
					"and ledgeraccounts.ledgeraccounts_id = ?)";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, atLedgerAccID);
			rs = stmt.executeQuery();

			if (rs.next())
				result = true;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	/**
	 * Returns [export code, tax rate, VAT-line flag] as String, Double and Integer, or an empty
	 * list when no row matches.
	 */
	@Override
	public ArrayList getTaxInfo(long arTransactionId, long ledgerAccountId, boolean isConsolidated)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList taxInfo = new ArrayList();

		String sqlStatement = "select la.taxgroup_id, " +
				"      c.country_id, " +
				"      tg1.exportcode, " +
				"      tg1.taxrate, " +
				"      tg1.country_id, " +
				"      (select tg2.exportcode " +
				"         from taxgroup tg2 " +
				"        where tg2.code = tg1.code " +
				"          and tg2.country_id = c.country_id) foreign_cust_tgCode, " +
				"      (select tg2.taxrate " +
				"         from taxgroup tg2 " +
				"        where tg2.code = tg1.code " +
				"          and tg2.country_id = c.country_id) foreign_cust_tgRate,  " +
				"      (select 1 " +
				"         from taxgroup tg3, ledgeracctsperturnovergroup latg " +
				"         where latg.ledgeraccounts_id = la.ledgeraccounts_id " +
				"           and latg.turnovergroup_id = tg3.turnovergroup_id and rownum = 1) isVATLine " +
				"    from artransaction         ar, " +
				"      artransledgeraccounts atla, " +
				"      customer              c, " +
				"      ledgeraccounts        la  left outer join taxgroup tg1 on tg1.taxgroup_id = la.taxgroup_id" +
				" where ar.artransaction_id = atla.artransaction_id " +
				"  and atla.ledgeraccounts_id = la.ledgeraccounts_id " +
				"  and ar.billtocustomer_link_id = c.customer_id" +
				(isConsolidated ? "   and ar.parentartransaction_id = ?" : " and ar.artransaction_id = ?") +
				"   and la.ledgeraccounts_id = ?";

		try {
			stmt = con.prepareStatement(sqlStatement);
			// The first parameter binds either the parent transaction id or the transaction id
			// itself, depending on isConsolidated; only the first matching row is read.
			stmt.setLong(1, arTransactionId);
			stmt.setLong(2, ledgerAccountId);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return taxInfo;
			} else {
				long taxId = rs.getLong(1);
				/*
				 * - Get country_id from the customer's address - Get the the country_id of the
				 * country linked to the TaxGroup - If address country = assigned TaxGroup country =>
				 * we use the tax data of the LedgerAccount's TaxGroup - Else => we get the TaxGroup
				 * related to the invoice address country with the same code of the TaxGroup linked to
				 * the LedgerAccount and we use this TaxGroup's data
				 */
				if (!rs.wasNull() && taxId != 0 && rs.getLong(2) != rs.getLong(5)) {
					String exportCode = rs.getString(6);
					// wasNull refers to the column just read, so this check must directly follow
					// getString; a missing code is reported as "0".
					if (rs.wasNull())
						taxInfo.add("0");
					else
						taxInfo.add(exportCode);
					taxInfo.add(new Double(rs.getDouble(7)));
				} else {
					String exportCode = rs.getString(3);
					if (rs.wasNull())
						taxInfo.add("0");
					else
						taxInfo.add(exportCode);
					taxInfo.add(new Double(rs.getDouble(4)));
				}
				// Column 8 is 1 when the ledger account belongs to a turnover group with a tax
				// group, and SQL null otherwise, which getInt reads as 0.
				taxInfo.add(new Integer(rs.getInt(8)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return taxInfo;
	}

	@Override
	public ArrayList getTaxInfoLedgerAccount(ARTransLedgerAccounts atLedgerAcc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = " select  taxgroup.exportcode, taxgroup.taxrate from taxgroup";
		sqlStatement = sqlStatement + ", ledgeraccounts " +
				"where ledgeraccounts.ledgeraccounts_id = ? and ledgeraccounts.taxgroup_id = taxgroup.taxgroup_id ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAcc.getLedgerAccount().getID());
			rs = stmt.executeQuery();

			// Null means the ledger account has no tax group; otherwise the list is [export code,
			// tax rate].
			if (!rs.next()) {
				return null;
			}

			ArrayList taxInfo = new ArrayList(2);

			String code = rs.getString(1);
			double rate = rs.getDouble(2);

			taxInfo.add(0, code);
			taxInfo.add(1, new Double(rate));

			return taxInfo;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	@Override
	public ArrayList getTaxInfoViaTurnoverGroup(ARTransLedgerAccounts atLedgerAcc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = " select tx.exportcode, tx.taxrate " +
				" from taxgroup tx " +
				" where tx.turnovergroup_id in " +
				"       (select lat.turnovergroup_id " +
				"           from ledgeracctsperturnovergroup lat " +
				"          where lat.ledgeraccounts_id = ?)";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, atLedgerAcc.getLedgerAccount().getID());
			rs = stmt.executeQuery();

			// Only the first matching tax group is used when several turnover groups match; null
			// when none.
			if (!rs.next()) {
				return null;
			}

			ArrayList taxInfo = new ArrayList(2);

			String code = rs.getString(1);
			double rate = rs.getDouble(2);

			taxInfo.add(0, code);
			taxInfo.add(1, new Double(rate));

			return taxInfo;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	@Override
	public double getNotInBalanceAmount(long arTransactionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double result = 0.0;

		try {
			// Returns the amount minus the sum of its details only when they differ by more than
			// 1e-7; a balanced transaction, or one without detail rows, gives 0.0.
			String sqlStatement = "select a.amount - sum(ad.amount) " +
					"\tfrom artransaction a, artransactiondetail ad " +
					"\twhere a.artransaction_id = ad.artransaction_id and " +
					"       a.artransaction_id = ? " +
					"\tgroup by a.artransaction_id, a.amount " +
					"\thaving abs(a.amount - sum(ad.amount)) > 0.0000001";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, arTransactionID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				result = rs.getDouble(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	/**
	 * Uses the caller's connection rather than the transaction one, and sums the children of the
	 * parent while leaving out the parent row itself; no children give 0.0.
	 */
	public double getAmountChildRecords(Connection con, long arTransactionID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double result = 0.0;

		try {
			String sqlStatement = "select sum(a.amount) " +
					"\tfrom artransaction a " +
					"\twhere a.parentartransaction_id <> a.artransaction_id and " +
					" a.parentartransaction_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, arTransactionID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				result = rs.getDouble(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	@Override
	public ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(long parentARTransactionID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays null if the query fails before the list is created, so callers can get null
		// instead of an empty list.
		ArrayList data = null;

		try {
			// Rows of the child invoices' transactions are locked for update; the lock lasts until
			// the surrounding transaction ends, so the caller must commit or roll back.
			String sqlStatement = "select ar.artransaction_id " +
					"\tfrom artransaction arp, invoiceheader ih, artransaction ar " +
					"\twhere arp.invoiceheader_id = ih.parentinvoiceheader_id and " +
					"\t\t\t\tih.parentinvoiceheader_id != ih.invoiceheader_id and " +
					"\t\t\t\tih.invoiceheader_id = ar.invoiceheader_id and " +
					"\t\t\t\tarp.artransaction_id = ? for update of ar.artransaction_id";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentARTransactionID);
			rs = stmt.executeQuery();

			data = new ArrayList();

			while (rs.next()) {
				ARTransaction arTrans = new ARTransaction(rs.getLong(1));
				data.add(arTrans);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	@Override
	public ArrayList getAllForCreditCardTransaction(long invoiceHeaderID, String creditDebit) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;

		try {
			// Results are in statement-line transaction date order, oldest first; only
			// transactions not yet closed are returned.
			String sqlStatement = "select a.artransaction_id from artransaction a, statementline b " +
					"where b.invoiceheader_id = ? and b.artransaction_id = a.artransaction_id and " +
					"nvl(a.closingtransaction_id, 0) = 0 and a.debitcredit = ? order by b.transactiondate asc ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setString(2, creditDebit);
			rs = stmt.executeQuery();

			data = new ArrayList();

			while (rs.next()) {
				ARTransaction artransaction = new ARTransaction(rs.getLong(1));
				loadInfo(artransaction);
				data.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	@Override
	public ArrayList getAllOpenForInvoiceHeader(long invoiceHeaderID, String creditDebit) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList data = null;

		try {
			// Returns each unclosed transaction of the given debit/credit side for the invoice
			// header, with its data loaded.
			String sqlStatement = "select a.artransaction_id from artransaction a " +
					"where a.invoiceheader_id = ? and " +
					"nvl(a.closingtransaction_id, 0) = 0 and a.debitcredit = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setString(2, creditDebit);
			rs = stmt.executeQuery();

			data = new ArrayList();

			while (rs.next()) {
				ARTransaction artransaction = new ARTransaction(rs.getLong(1));
				loadInfo(artransaction);
				data.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return data;
	}

	/**
	 * True only if the customer has at least one credit of type number 5 in the business unit and
	 * at least one open transaction there.
	 */
	@Override
	public boolean existsOpenCreditsDebits(long customerID, long buID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement;

			sqlStatement = "SELECT AR.ARTRANSACTION_ID " +
					"FROM  ARTRANSACTION AR, ARTRANSACTIONTYPE ART " +
					"WHERE AR.BILLTOCUSTOMER_LINK_ID = ? " +
					"AND AR.BUSINESSUNIT_ID = ? " +
					"AND AR.DEBITCREDIT = 'C' " +
					"AND AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID " +
					"AND ART.TYPENUMBER = ? " +
					"AND ART.DEBITCREDIT = 'C' ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, buID);
			// Type number 5 selects the credit transaction type used here and in
			// getLastCollectedARTransaction.
			stmt.setInt(3, 5);
			rs = stmt.executeQuery();
			if (rs.next() && rs.getLong(1) > 0) {
				// The first statement is closed before stmt is replaced; the first result set is
				// left for the driver to close along with its statement.
				stmt.close();
				sqlStatement = "SELECT AR.ARTRANSACTION_ID " +
						"FROM  ARTRANSACTION AR  " +
						"WHERE AR.BILLTOCUSTOMER_LINK_ID = ? " +
						"AND AR.BUSINESSUNIT_ID = ?  " +
						"AND AR.ISOPEN_YN = 'Y' ";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, customerID);
				stmt.setLong(2, buID);
				rs = stmt.executeQuery();
				if (rs.next() && rs.getLong(1) > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	public ARTransaction getLastCollectedARTransaction(long customerID) throws ServerArchipelException {
		return getLastCollectedARTransaction(customerID, false);
	}

	/**
	 * Returns the customer's latest type-5 credit transaction, fully loaded, or null if there is
	 * none; isWMU is not used in the query.
	 */
	@Override
	public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = "select a.artransaction_id " +
					"from artransaction a,artransactiontype b,customer_link cl " +
					"where a.billtocustomer_link_id = cl.customer_link_id and " +
					"cl.customer_id = ? and " +
					"a.artransactiontype_id = b.artransactiontype_id and  " +
					"b.typenumber = 5 and  " +
					"a.debitcredit = 'C' ";

			// Newest date first, with the higher id breaking ties between transactions on the same
			// date, so the first row is the latest.
			sqlStatement = sqlStatement + " order by a.artransactiondate desc, a.artransaction_id desc ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();

			if (!rs.next()) {
				return null;
			} else {
				long artransaction_id = rs.getLong(1);

				ARTransaction artrans = new ARTransaction(artransaction_id);
				loadInfo(artrans);
				return artrans;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}


	/**
	 * Exports the invoices for the given plant to axapta.<br>
	 * Marks the archipel artransactions as "exported-to-axapta" once the flat-text export file has been successfully created.
	 * 
	 * @throws ServerArchipelException
	 */
	@Override
	public void exportInvoicesToAxapta(PlantProcess plantprocess) throws ServerArchipelException
	{
		Connection		con 				= null;
		PreparedStatement 	stmt 			= null,
							stmtUpdate 		= null;
		ResultSet		rs					= null;
		ScheduledProcessLogFile logOk 			= null, 
							logFailed 			= null;
		File exportFile 					= null;
		BufferedWriter buf 					= null;
		String 	msgError 					= "";
		int	explines						= 0;
		
		try 
		{
			con = Transaction.getConnection();
			// Both logs are named after the last run of the plant process; one collects success
			// messages, the other failures, and both are ended in the finally block.
			logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Ok", 3, ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
			logFailed = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),	ABSUtil.getTimestampToString(plantprocess.getLastRun()), "_Failed", 3, ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));
			logOk.addMessageLine("");
			
			String exportDirName = null;
			//get the export file directory
			try{
				exportDirName = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "FINEXPORTDIRECTORY");
				if (exportDirName == null) throw new ServerArchipelException(getResourceBundle().getString("msgError_getting_system") + " FINEXPORTDIRECTORY");
			}
			catch(Exception ex){
				logFailed.addMessageLine(getResourceBundle().getString("msgError_getting_system") + " " + "FINEXPORTDIRECTORY");
				ExceptionHandlerServer.handle(ex, (" "));
				// Returning here still runs the finally block, which ends both logs.
				return;
			}
			
			//filename = INV_[CODE OF THE PLANT]_[DATE yyyyMMdd_hhmmss].csv
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_hhmmss");
			// The file name has a per-second timestamp, so two runs for the same plant within one
			// second produce the same name.
			String exportFileName = "INV_" + plantprocess.getPlant().getCode() + "_" + sdf1.format( new Timestamp(System.currentTimeMillis())) + ".csv";
			
			File dir = new File(exportDirName);
			// The export directory is created when it is missing; if that fails, creating the
			// writer below fails and the run stops with a "failed" log entry.
			if (!dir.isDirectory() )
			{
				dir.mkdirs();
			}
			
			exportFile = new File(dir.getPath() + File.separatorChar + exportFileName);
			try{
				buf = new BufferedWriter(new FileEncodingWriter(exportFile));
			}
			catch(Exception ex){
				logFailed.addMessageLine(getResourceBundle().getString("msgFail_to_create_export_file") + " " + exportFile.getPath());
				ExceptionHandlerServer.handle(ex, (" "));
				return;
			}
			
			stmt = con.prepareStatement("select distinct bu.code, a.artransaction_id, a.billtocustomer_link_id, "
					+ " COALESCE("
					+ " (SELECT h.invoicedate FROM invoiceheader h WHERE h.invoiceheader_id = a.invoiceheader_id),"
					+ " A.ARTRANSACTIONDATE) " 
					+ " , a.invoicenumber, a.amount, p.code" 
					+ " , c.customernumber "
					+ "   from artransaction a,"
					+ " plantprocess pp, businessunit bu , plant p, customer c "
					+ "  where p.plant_id = pp.plant_id and pp.plant_id = bu.plant_id and  bu.businessunit_id = a.businessunit_id and  a.debitcredit = ? and "
					+ " a.exportstatus = 1 and pp.plant_id = ? and a.artransactiondate <= ? and "
					+ " c.customer_id = a.billtocustomer_link_id " 
					+ " and ( nvl(a.parentartransaction_id, 0) = 0 OR a.parentartransaction_id = a.artransaction_id)"
					+ "   and a.amount <> 0");
			
			stmt.setString(1, "D");
			stmt.setLong(2, plantprocess.getPlant().getID());
			// The java.sql.Date holds the current time, so the date check depends on how the
			// database compares it with artransactiondate.
			stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			
			// format dates with dd-MM-yyyy
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			while (rs.next())
			{
				// The message is set before each write so that an IOException in the catch block
				// is logged with the export file path; it is replaced before the update so an
				// SQLException there is logged as an update failure.
				msgError = getResourceBundle().getString("msgFailToWriteInExpToAxapta") + " " + exportFile.getPath();
                String line = "";
                //Directoress;Invoicenumber;Amount;Invoicedate;CompanyNumber
                //Amount has , as decimal separator
            	String strDouble = ABSUtil.getDouble(rs.getDouble(6),'.',2);
            	// The file uses a comma as the decimal separator, so the two-decimal value is
            	// formatted with a dot and then swapped, e.g. 1234.5 becomes "1234.50" and then
            	// "1234,50".
            	strDouble = strDouble.replace('.', ',');
                
                
            	// Each line is customer number; invoice number; amount; invoice date; plant code,
            	// separated by semicolons, e.g. 10023;45012;1234,50;05-03-2024;12. The date is the
            	// invoice header's date, or the transaction date when there is no header.
            	line = line + rs.getLong(8) + ";" + 
                		rs.getLong(5) + ";" + 
                		strDouble + ";" + 
                		sdf.format(rs.getDate(4)) + ";" + 
                		rs.getLong(7);
			
				buf.write(line);
				buf.newLine();
				explines++;
			}
			
			buf.flush();
			logOk.addMessageLine(getResourceBundle().getString("msgExportInvLines") + explines);
			// Nothing is updated or committed when the file is empty, so the transactions stay at
			// export status 1 and are picked up again on the next run.
			if ( explines > 0 )
			{
				//now set the exportstatus of the exported invoices to 2 (done)
				msgError 	= getResourceBundle().getString("msgFailToUpdateARTransaction");
				// The update repeats the select's filters (debit, status 1, date not after today,
				// plant) instead of using the exported IDs, so rows that reach status 1 between
				// the select and this update are marked as exported without being in the file. It
				// also skips the select's parent, customer and non-zero amount conditions.
				stmtUpdate 	= con.prepareStatement("update artransaction set exportstatus = 2 ,  systemuser_id = ?, timestamp = ?  where  debitcredit = ?" +
										" and artransactiondate <= ? and exportstatus =1 and businessunit_id in " +
										"(select b.businessunit_id from  plant p, plantprocess pp, businessunit b where  p.plant_id = pp.plant_id " + 
										"and p.plant_id = b.plant_id and p.plant_id = ?)");
				stmtUpdate.setLong(1, getSysUserID());
				stmtUpdate.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				stmtUpdate.setString(3, "D");
				stmtUpdate.setDate(4, new java.sql.Date(System.currentTimeMillis()));
				stmtUpdate.setLong(5, plantprocess.getPlant().getID());
				stmtUpdate.execute();
				
				
				Transaction.commit();			
			}
		}
		catch (SQLException | IOException ex)
		{
			logFailed.addMessageLine(msgError);
            ExceptionHandlerServer.handle(ex, (" "));
		} finally {
		try {
			if (buf != null )
			{
				buf.close();
			}
			
			// The file is opened before any row is read, so an empty result (or a failure before
			// the first write) would leave an empty export behind; it is deleted here whenever no
			// line was counted.
			if ( explines == 0  && exportFile != null )
			{
				exportFile.delete();
			}
			// The statement and result set are closed before the logs are ended, and any close
			// failure is handled without being thrown to the caller.
			DbUtils.close( rs, stmt);
			
			if ( stmtUpdate != null ){
				stmtUpdate.close();
			}
			
			if ( logFailed != null )
			{
				logFailed.end();
			}
			
			if ( logOk != null )
			{
				logOk.end();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, (" "));
		}
		}
	}

	/**
	 * Returns all child ARTransactions of the given parent transaction.
	 * 
	 * @param parentID
	 * @param status Export status to filter on; -1 means no filter.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllChildTransactions(long parentID, int status) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList allChilds = new ArrayList();
	    
		try{
			 String sqlStatement =	"SELECT a.artransaction_id FROM artransaction a "+ 
					"WHERE a.parentartransaction_id = ? ";
			 // A status of -1 turns off the export status filter; the placeholder is only added
			 // and bound when a status is given, so the two checks must stay in step.
			 if(status != -1) sqlStatement += " and a.exportstatus = ? ";
			 
			 stmt = con.prepareStatement(sqlStatement);
			 int idx = 1;
			 stmt.setLong(idx++, parentID);
			 if(status != -1) stmt.setLong(idx++, status);
			 long artransaction_id = -1;
			  
			 for (rs = stmt.executeQuery(); rs.next(); )
			 {
					artransaction_id = rs.getLong(1);
					ARTransaction artrans = new ARTransaction(artransaction_id);
					load(artrans);
					allChilds.add(artrans);
			 }
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return allChilds;
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
		
		return allChilds;
	}

	private void loadAdditionalPwbMinimalInfo(ARTransaction artransaction) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
		try{
			// Nothing is queried when the transaction has neither a client link nor an invoice
			// header.
			if(artransaction.getClientLink() == null &&
					artransaction.getInvoiceHeader() == null) return;
			
			String sqlStatement = "";
			int idx = 1;
			
			if(artransaction.getClientLink() != null){
				sqlStatement = 	"select cl.clientnumber, cl.name from client_link cl " +  
						"where cl.client_link_id = ? ";
				
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx++, artransaction.getClientLink().getID());
				rs = stmt.executeQuery();
				if(rs.next()){
					idx = 1;
					artransaction.getClientLink().setClientNumber(rs.getLong(idx++));
					artransaction.getClientLink().setClientName(rs.getString(idx++));
				}
				// The first statement is closed here because the next query reuses the same
				// variables; the finally block closes whatever is still open.
				DbUtils.close( rs, stmt);
			}
			
			if(artransaction.getInvoiceHeader() != null){
				sqlStatement = "select ihc.CLIENT_LINK_ID, ihc.CLIENTNUMBER, ihc.NAME, " +
						"ihc.SENDINVOICETO, ihc.CLIENTTYPE, ih.contactpersonname from INVOICEHEADERCLIENT ihc, " +
						"invoiceheader ih where " +
						"ihc.INVOICEHEADER_ID = ih.invoiceheader_id and " +
						"ih.invoiceheader_id = ? ";
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx++, artransaction.getInvoiceHeader().getID());
				rs = stmt.executeQuery();
				if(rs.next()){
					idx = 1;
					// Only the first matching invoice header client row is used; a new client and
					// contact person replace any already set on the header.
					artransaction.getInvoiceHeader().setInvoiceHeaderClient(new InvoiceHeaderClient(artransaction.getInvoiceHeader().getID()));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClient(new Client(
							rs.getLong(idx++)));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setClientNumber(rs.getLong(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().setName(rs.getString(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setSendInvoiceTo(rs.getInt(idx++));
					artransaction.getInvoiceHeader().getInvoiceHeaderClient().setClientType(rs.getInt(idx++));
					artransaction.getInvoiceHeader().setContactPerson(new ContactPerson());
					artransaction.getInvoiceHeader().getContactPerson().setName(rs.getString(idx++));
				}
				DbUtils.close( rs, stmt);
			}
			
		}
		catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
	}

	/**
	 * Retrieves all credit artransactions without invoicenumber for a particular date (that must be in plant-time, so the timestamp must be 00:00:00.000)<br>
	 * for a given debtor ID.<br>
	 * 
	 * @param transDate A date in plant-time!! So the timestamp must be 00:00:00.000
	 * @param debtorID
	 * @param ref The remitidentification! If null is provided, then an empty remitidentification is assumed ( nvl(remitidentification, ' ') = ' ')
	 * @param type1 First artransactiontype ID
	 * @param type2 Second artransactiontype ID
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCreditTransactionsForPosImport(java.sql.Date transDate, long debtorID, String ref, long type1, long type2) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList all = new ArrayList();
	    
		try{
			 String sqlStatement =	" select a.artransaction_id, bu.plant_id, p.code, bu.code \n " +
					 "from artransaction a, artransactiontype t, businessunit bu, plant p \n "+
					 "where a.artransactiontype_id = t.artransactiontype_id and a.artransactiontype_id in (?, ?) and \n "+
					 "      a.businessunit_id = bu.businessunit_id and bu.plant_id = p.plant_id and \n "+
					 "      a.debitcredit = 'C' and \n "+
					 "      a.invoicenumber = 0 and \n "+
					 "      a.artransactiondate = ? and \n " +
					 (ref == null ? "      nvl(a.remitidentification, ' ') = ' ' and \n " : "      a.remitidentification = ? and \n ") +
					 "      a.billtocustomer_link_id = ? \n " +
					 "order by t.typenumber desc, a.closingtransaction_id desc ";

			 stmt = con.prepareStatement(sqlStatement);
			 int idx = 1;
			 
			 stmt.setLong(idx++, type1);
			 stmt.setLong(idx++, type2);
			 stmt.setDate(idx++, transDate);
			 if(ref != null) stmt.setString(idx++, ref);
			 stmt.setLong(idx++, debtorID);
			  
			 for (rs = stmt.executeQuery(); rs.next(); )
			 {
					ARTransaction artrans = new ARTransaction(rs.getLong(1));
					loadInfo(artrans);
					// loadInfo is expected to set a business unit, since the plant and codes from
					// this query are attached to it.
					artrans.getBusinessUnit().setPlant(new Plant(rs.getLong(2)));
					artrans.getBusinessUnit().getPlant().setCode(rs.getString(3));
					artrans.getBusinessUnit().setCode(rs.getString(4));
					all.add(artrans);
			 }
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return all;
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
		
		return all;
	}

	/**
	 * Retrieves all debit artransactions with the given invoicenumber for a given debtor ID.
	 * 
	 * @param debtorID
	 * @param invoiceNr
	 * @param type1 First artransactiontype ID
	 * @param type2 Second artransactiontype ID
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getDebitTransactionsForPosImport(long debtorID, long invoiceNr, long type1, long type2) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList all = new ArrayList();
	    
		try{
			 String sqlStatement =	" select a.artransaction_id, bu.plant_id, p.code, bu.code \n " +
					 "from artransaction a, artransactiontype t, businessunit bu, plant p \n "+
					 "where a.artransactiontype_id = t.artransactiontype_id and \n "+
					 "      a.businessunit_id = bu.businessunit_id and bu.plant_id = p.plant_id and \n "+
					 "      a.artransactiontype_id in (?, ?) and \n "+
					 "      a.debitcredit = 'D' and \n "+
					 "      a.invoicenumber = ? and \n " +
					 "      a.billtocustomer_link_id = ? \n " +
					 "order by t.typenumber asc, a.closingtransaction_id desc ";

			 stmt = con.prepareStatement(sqlStatement);
			 int idx = 1;
			 
			 stmt.setLong(idx++, type1);
			 stmt.setLong(idx++, type2);
			 stmt.setLong(idx++, invoiceNr);
			 stmt.setLong(idx++, debtorID);
			  
			 for (rs = stmt.executeQuery(); rs.next(); )
			 {
					ARTransaction artrans = new ARTransaction(rs.getLong(1));
					loadInfo(artrans);
					artrans.getBusinessUnit().setPlant(new Plant(rs.getLong(2)));
					artrans.getBusinessUnit().getPlant().setCode(rs.getString(3));
					artrans.getBusinessUnit().setCode(rs.getString(4));
					all.add(artrans);
			 }
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return all;
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
		
		return all;
	}

	@Override
	public Customer updateForTransferBillTo(ArrayList arTransactionIDs, long newDebtorID, ArrayList invoiceheader_ids) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
	    java.sql.PreparedStatement stmt = null;
	    ResultSet rs = null;
	    Customer cust = null, c = null;
	    String sqlStatement = "";
	    long paybyCustOfNewDebtor_id = -1;
	    try{
	    	sqlStatement =	" select c.customernumber, c.name, cbi.paybycustomer_link_id \n " +
	    					" from customer c, customerbillinginfo cbi \n " +
				 			"where c.customer_id = ? \n " +
				 			"  and c.customer_id = cbi.customer_id ";
		    stmt = con.prepareStatement(sqlStatement);
		    int idx = 1;
		    stmt.setLong(idx++, newDebtorID);
		    
		    rs = stmt.executeQuery();
		    if(rs.next()){
		    	cust = new Customer(newDebtorID);
		    	idx = 1;
		    	cust.setNumber(rs.getLong(idx++));
		    	cust.setName(rs.getString(idx++));
		    	paybyCustOfNewDebtor_id = rs.getLong(idx++);
		    }
		    // When the new debtor has no billing info row, nothing is updated and null is
		    // returned.
		    if(cust == null) return null;
		    
		    String artransactionIDList = "(";
		    if(arTransactionIDs != null && arTransactionIDs.size() > 0){
		    	//get the list of artransactionIDs for the sql statement
		  	  	DbUtils.close( rs, stmt);
		  	  	Iterator it = arTransactionIDs.iterator();
		  	  	StringBuilder artransactionIDListSB = new StringBuilder(); 
		  	  	while(it.hasNext()) 
		  	  		artransactionIDListSB.append(((Long)it.next()).toString()+ ","); 
		  	  	
		  	  	artransactionIDList += artransactionIDListSB.toString(); 
		  	  	// The ID list is built as text, e.g. [5, 8] gives "(5,8)". The list must hold Long
		  	  	// values only, or the cast throws and the method returns null.
		  	  	artransactionIDList = artransactionIDList.substring(0, artransactionIDList.length()-1)+ ")"; 
		  	  
		    	sqlStatement =	"update artransaction set billtocustomer_link_id = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
								"where artransaction_id in "+ artransactionIDList;
			    stmt = con.prepareStatement(sqlStatement);
			    idx = 1;
			    stmt.setLong(idx++, newDebtorID);
			    stmt.setLong(idx++, getSysUserID());
			    stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			    stmt.executeUpdate();
		    }
		    
		    //next set the bill to of the invoiceheaders
		    StringBuilder ihIDList = new StringBuilder("(");
		    if(invoiceheader_ids != null && invoiceheader_ids.size() > 0){
		    	DbUtils.close( rs, stmt);
		    	Iterator it = invoiceheader_ids.iterator();
		    	while(it.hasNext()) ABSUtil.concatenateStringsToStringBuilder(ihIDList, new String[]{((Long)it.next()).toString(), ","});
		    	
		    	String ihIDListString = ihIDList.toString().substring(0, ihIDList.toString().length()-1) + ")";
		    	sqlStatement =	"   update invoiceheaderextrainfo ihe \n" +
		    					"      set ihe.paybycustomer_link_id = ? " +
		    					"    where ihe.invoiceheader_id in " + ihIDListString;
		    	stmt = con.prepareStatement(sqlStatement);
		    	// A pay-by customer ID of zero or less is stored as NULL on the invoice headers.
		    	if(paybyCustOfNewDebtor_id <= 0) stmt.setNull(1, Types.NUMERIC);
		    	else stmt.setLong(1, paybyCustOfNewDebtor_id);
		    	stmt.executeUpdate();
		    }
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
			// Any failure returns null, since c is never assigned; no rollback is done here.
			return c;
		}
		finally{
	        DbUtils.close( rs, stmt);
		}
		return cust;
	}


    /**
     * Voor gegeven AR transactie gaan we naar alle klanten waar deze transactie op afgerekend werd en laden de klant
     */
    @Override
    public ArrayList getARTransactionViaReferenceNumber(long referenceNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList all = new ArrayList();
        try {
            long bu_ID = getSession().getCurrentBusinessUnit().getID();

            // Returns each bill-to customer only once, even when several AR transactions of the
            // current business unit carry the same remit identification.
            String sqlStatement = " select distinct(a.billtocustomer_link_id)   " +
                    "from artransaction a where a.businessunit_id = " +
                    bu_ID + " and a.remitidentification = ?   order by a.billtocustomer_link_id ";

            stmt = con.prepareStatement(sqlStatement);
            // The remit identification column is compared as text, so the number is bound as its
            // decimal string, e.g. 4711 becomes "4711".
            stmt.setString(1, "" + referenceNumber);
            rs = stmt.executeQuery();

            while (rs.next()) {
                long billtocustomer_link_id = rs.getLong(1);
                Customer cust = new Customer(billtocustomer_link_id);
                // Each customer is loaded first, then its billing info, then its currency. The
                // currency object comes from the loaded customer, so it can only be loaded after
                // genericLoadInfo(cust).
                genericLoadInfo(cust);

                // load CustomerBillingInfo
                CustomerBillingInfo cbi = new CustomerBillingInfo(cust.getID());
                genericLoadInfo(cbi);
                cust.setCustomerBillingInfo(cbi);
                genericLoadInfo(cust.getCurrency());
                all.add(cust);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // The list is empty when nothing matches. If the error handler returns instead of
        // throwing, it can also hold only the customers read before the error.
        return all;
    }

    /**
     * Gaat na of voor de klant met de gegeven id ooit al een open AR transactie bestond dat nog niet is afgerekend
     */
    @Override
    public boolean existsARTransactionsForCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        // Only export status 0 and 1 count as open here. Status 2 and above, and negative values,
        // are ignored.
        String sqlStatement = "  select count(1)     from artransaction art    where art.deltocustomer_link_id = ?      and art.exportstatus >= 0 and art.exportstatus < 2 ";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                result = rs.getLong(1) > 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns true when no statement line refers to the AR transaction at all. Otherwise it is
     * true only while the days since the earliest invoice date on the statement line are at most
     * the invoice's discount days.
     */
    private boolean invoiceInEarlyPaymentTerm(long artransactionID, long invoiceheaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        String sqlStatement = "select s.statementline_id  from statementline  s, artransaction a "
                + " where a.artransaction_id = ? and s.artransaction_id = a.artransaction_id ";
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, artransactionID);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                result = true;
            } else {
                // The first cursor is closed before both variables are reused, so the finally
                // block only has to close the second query.
                rs.close();
                stmt.close();
                sqlStatement = "select s.statementline_id "
                        + " from statementline  s, artransaction a, invoiceheaderextrainfo ihei "
                        + " where a.artransaction_id = ? and a.invoiceheader_id = ? and s.artransaction_id = a.artransaction_id "
                        + "and ihei.invoiceheader_id = a.invoiceheader_id and getdatediff(?, (select min(i.invoicedate) "
                        + "from invoiceheader i   where i.invoiceheader_id = s.invoiceheader_id) ) <= ihei.discountdays";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, artransactionID);
                stmt.setLong(2, invoiceheaderID);
                // The day count is measured up to today's date, e.g. an invoice dated 10 days ago
                // with discountdays 14 is still in term.
                stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
                rs = stmt.executeQuery();
                if (rs.next()) {
                    // This reads a statementline_id, so any matching line with a positive id
                    // yields true.
                    result = rs.getLong(1) > 0;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Haalt een unieke uit een AR transaction adhv: businessunit, customer, datum, debit/credit, ar transactie type,
     * remitidentificatie en factuurnummer.
     */
    @Override
    public long getUnique(ARTransaction po) throws ServerArchipelException {
        // Returns -1 for a null transaction, for no match, and for a NULL id. When several rows
        // match, only the first one returned is used.
        ARTransaction ar = po;
        if (ar == null) {
            return -1;
        }

        long id = -1L;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "SELECT A.ARTRANSACTION_ID \n" +
                    "FROM ARTRANSACTION A \n" +
                    "WHERE A.BUSINESSUNIT_ID = ? \n" +
                    "      AND A.BILLTOCUSTOMER_LINK_ID = ? \n" +
                    "      AND A.ARTRANSACTIONDATE = ? \n" +
                    "      AND A.DEBITCREDIT = ? \n" +
                    "      AND A.ARTRANSACTIONTYPE_ID = ? \n" +
                    "      AND A.REMITIDENTIFICATION = ? \n" +
                    "      AND A.INVOICENUMBER = ? \n";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, ar.getBusinessUnit().getID());
            stmt.setLong(idx++, ar.getBillToCustomerLinK().getID());
            stmt.setDate(idx++, ar.getArtransactionDate());
            stmt.setString(idx++, ar.getDebitCredit());
            stmt.setLong(idx++, ar.getARTransactionType().getID());
            stmt.setString(idx++, ar.getRemitIdentification());
            stmt.setLong(idx++, ar.getInvoiceNumber());
            rs = stmt.executeQuery();
            if (rs.next()) {
                id = rs.getLong(1);
                if (rs.wasNull()) {
                    id = -1;
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return id;
    }

    @Override
    public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(long invoiceNr, int documentType,
                                                                               long buID, boolean loadArtrans, int filterForBU)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        InvoiceHeader ih = null;
        ARTransaction ar = null;
        boolean isPayByCust = true;

        // AR transactions of this type are excluded from the open-debit join below.
        long arTransactionTypeID = pdARTransactionType.getARTransactionTypeID( "D", 2);

        try {
            String sqlStatement = " SELECT IH.INVOICEHEADER_ID, \n" +
                    "       IH.INVOICEBUSINESSUNIT_ID,\n" +
                    "       COALESCE((AR.AMOUNT - AR.TOTALAPPLIEDAMOUNT), IH.PAYTHISAMOUNT),\n" +
                    "       IHE.PAYBYCUSTOMER_LINK_ID,\n" +
                    "       CU.CUSTOMER_ID,\n" +
                    "       CU.defaultbusinessunit_id,\n" +
                    "       ih.deltocustomer_link_id delto,\n" +
                    "       DELTO.defaultbusinessunit_id,\n" +
                    "       AR.ARTRANSACTION_ID,\n" +
                    "       IH.PREBILLAMOUNT ,\n" +
                    "       IHE.DISCOUNTDAYS,\n" +
                    "       IHE.PAYMENTDISCOUNT," +
                    "       AR.ISOPEN_YN ,      \n" +
                    "   (CASE\n" +
                    "             WHEN (SELECT COUNT(SL.ARTRANSACTION_ID)\n" +
                    "                     FROM STATEMENTLINE SL,\n" +
                    "                          ARTRANSACTION AR_STATEMENTLINE\n" +
                    "                    WHERE SL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n" +
                    "                      AND AR_STATEMENTLINE.ARTRANSACTION_ID = SL.ARTRANSACTION_ID\n" +
                    "                      AND AR_STATEMENTLINE.ISOPEN_YN = 'Y'\n" +
                    "                      AND AR_STATEMENTLINE.DEBITCREDIT = 'D'\n" +
                    "                      AND AR.ARTRANSACTION_ID IS NULL) > 0 THEN\n" +
                    "              'Y'\n" +
                    "             ELSE\n" +
                    "              'N'\n" +
                    "       END) isOpenArOnStatementLine \n" +
                    "   FROM INVOICEHEADER IH\n" +
                    "         LEFT OUTER JOIN ARTRANSACTION AR on (AR.INVOICEHEADER_ID = IH.INVOICEHEADER_ID AND AR.ISOPEN_YN = 'Y' AND AR.DEBITCREDIT = 'D' AND AR.ARTRANSACTIONTYPE_ID <> " +  arTransactionTypeID +  " ) \n"  +
                    "         LEFT OUTER JOIN customer DELTO on ih.deltocustomer_link_id = DELTO.customer_id\n" +
                    "        , CUSTOMER CU, CUSTOMERBILLINGINFO CBI\n" +
                    "        , INVOICEHEADEREXTRAINFO IHE  \n";

            // beperk tot de business units van de gebruikersgroep van de huidige gebruiker
           	if(filterForBU == 0){
                // This derived table sits in the FROM clause, before the WHERE placeholders. Its
                // user-id parameter must therefore be bound first, as done below.
                sqlStatement +=" ,  (SELECT BUPUG.BUSINESSUNIT_ID\n" +
                                "                               FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n" +
                                "                                    USERGROUP                 UG,\n" +
                                "                                    SYSTEMUSER                SU\n" +
                                "                              WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n" +
                                "                                AND SU.USERGROUP_ID = UG.USERGROUP_ID\n" +
                                "                                AND SU.SYSTEMUSER_ID = ?) BUFORCURRENTUSER ";
            }

 			sqlStatement += " WHERE IH.BILLTOCUSTOMER_LINK_ID = CU.CUSTOMER_ID\n" +
		                    "     AND IHE.INVOICEHEADER_ID = IH.INVOICEHEADER_ID \n" +
		                    "     AND CU.CUSTOMER_ID = CBI.CUSTOMER_ID\n" +
		                    "     AND IH.INVOICENUMBER = ? \n" +
		                    "     AND IH.DOCUMENTTYPE = ?  \n" ;

            if(filterForBU == 0){
               sqlStatement += "  AND (IH.INVOICEBUSINESSUNIT_ID = BUFORCURRENTUSER.BUSINESSUNIT_ID OR CU.DEFAULTBUSINESSUNIT_ID = BUFORCURRENTUSER.BUSINESSUNIT_ID OR\n" +
							   "       (SELECT CC.DEFAULTBUSINESSUNIT_ID\n" +
							   "           FROM CUSTOMER CC\n" +
							   "          WHERE CC.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID) = BUFORCURRENTUSER.BUSINESSUNIT_ID)" ;
            }
            // The newest invoice header comes first, and only that first row is read.
            sqlStatement += "   order by IH.Invoiceheader_Id desc ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            if(filterForBU == 0){
                stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            }

            stmt.setLong(idx++, invoiceNr);
            stmt.setInt( idx++, documentType );
            rs = stmt.executeQuery();

            if (rs.next()) {
                long id = rs.getLong(1);
                // If the first row has a NULL header id, the method returns null instead of a
                // transaction.
                if (!rs.wasNull()){
                	// From here on, the column reads must follow the select list exactly. Adding
                	// or moving a column shifts every later index.
                	idx = 2;
                    ih = new InvoiceHeader(id);
                    long invBU = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        ih.setInvoiceBusinessUnit(new BusinessUnit(invBU));
                    }
                    ih.setPayThisAmount(rs.getDouble(idx++));

                    long payBy_id = rs.getLong(idx++);
                    long debtor_id = -1;

                    // Column 4 only decides whether a pay-by customer exists. In both cases the
                    // debtor id is read from column 5.
                    if (rs.wasNull()){
                    	debtor_id = rs.getLong(idx++);
                        isPayByCust = false;
                    }else{
                    	debtor_id = rs.getLong(idx++);
                    }

                    ih.setDebtor(new Debtor(debtor_id));
                    ih.getDebtor().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
                    long delto_id = rs.getLong(idx++);

                    if (!rs.wasNull()) {
                    	ih.setCustomer(new Customer(delto_id));
                    	ih.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
                    }else{
                    	// Skips the delivery customer's default BU column, so the later indexes
                    	// stay aligned when there is no delivery customer.
                    	idx ++;
                    }

                    // getLong returns 0 for SQL NULL, so 0 means no open AR transaction was
                    // joined. The wasNull check just below relies on this call.
                    long arTransactionID = rs.getLong(idx++);

                    // For document type 1, a missing open debit AR means the invoice counts as
                    // already paid. Type 2 decides this from its statement lines instead.
                    if(documentType == 1) {
	                    if (rs.wasNull()){
	                     ih.setAlreadyPaid(true);
	                    }else{
	                        ih.setAlreadyPaid(false);
	                    }
                    }else if(documentType == 2) {
                        checkStatementForApply(ih);
                    }
                    ih.setPreBilledAmount(rs.getDouble(idx++));
                    ih.setPaymentDiscountDays(rs.getInt(idx++));
                    ih.setPaymentDiscount(rs.getInt(idx++));
                    ih.setDocumentType(documentType);

                    if (arTransactionID != 0) {
                       boolean isInvoiceInEarlyPaymentTerm = invoiceInEarlyPaymentTerm(arTransactionID, ih.getID());
                       ih.setNotLastFinalInvoice(isInvoiceInEarlyPaymentTerm);
                    }

                    // An ARTransaction is returned even without a joined transaction. In that case
                    // its id is 0 and it is never loaded.
                    ar = new ARTransaction(arTransactionID);
                    if (arTransactionID != 0 && loadArtrans) {
                        load(ar);
                    }
                    ar.setInvoiceHeader(ih);
                    ar.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));
                    ar.setIsOpenArOnStatementLine("Y".equalsIgnoreCase(rs.getString(idx++)));
                    
                    // All columns must be read before this close. Both statement variables are
                    // reused for the customer lookups below.
                    DbUtils.close(rs, stmt);
                    
					String sqlStatementForDebtor = "SELECT CU.CUSTOMER_ID, CU.CUSTOMERNUMBER, CU.NAME, CUR.CURRENCY_ID, CUR.INVOICEAMOUNTDECIMALS, CU.PAYMENTTYPE, CU.defaultbusinessunit_id "
                			+ "  FROM CUSTOMER CU "
            				+ ", CURRENCY CUR"
                			+ " WHERE CU.CUSTOMER_ID = ?"
                            + "    AND CU.CURRENCY_ID = CUR.CURRENCY_ID";
                	stmt = con.prepareStatement(sqlStatementForDebtor);

                    // The same prepared statement serves both lookups. Executing it again for the
                    // debtor replaces the pay-by result set.
                    if (isPayByCust) {
	                	stmt.setLong(1, payBy_id);
	                	idx = 1;
	                	rs = stmt.executeQuery();
	                	
	                    if (rs.next()) {
	                        ih.setPayByCustomer(new Customer(rs.getLong(idx++)));
	                        ih.getPayByCustomer().setNumber(rs.getLong(idx++));
	                        ih.getPayByCustomer().setName(rs.getString(idx++));
	                        ih.getPayByCustomer().setCurrency(new Currency(rs.getLong(idx++)));
	                        ih.getPayByCustomer().getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
	                        ih.getPayByCustomer().setPaymentType( rs.getInt( idx++ ));
	                        ih.getPayByCustomer().setDefaultBU( new BusinessUnit( rs.getLong( idx++ )));
	                    }
                    }
                    
                	stmt.setLong(1, debtor_id);
                	idx = 1;
                	rs = stmt.executeQuery();
                		                    
                    if (rs.next()) {
                        // A found row replaces the Debtor built from the header query, including
                        // the default BU set earlier.
                        ih.setDebtor(new Debtor(rs.getLong(idx++)));
                        ih.getDebtor().setNumber(rs.getLong(idx++));
                        ih.getDebtor().setName(rs.getString(idx++));
                        ih.getDebtor().setCurrency(new Currency(rs.getLong(idx++)));
                        ih.getDebtor().getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
                        ih.getDebtor().setPaymentType( rs.getInt(idx++) );
                        ih.getDebtor().setDefaultBU( new BusinessUnit( rs.getLong(idx++)) );
                    }

                    // The debtor counts as its own debtor only when billing info exists for its
                    // id.
                    if(pdCustomerBillingInfo.existsCBIForCustomer(ih.getDebtor().getID())){
                        ih.getDebtor().setOwnDebtor(true);
                    }else{
                        ih.getDebtor().setOwnDebtor(false);
                    }
                    
                    DbUtils.close(rs, stmt);
                    if(documentType == 2 && loadArtrans	){
                        // Statement payments are only fetched for document type 2 and only when AR
                        // loading was requested.
                        ar.setPayments(findPaymentsForStatement(invoiceNr));
                    }
                }else{
                	return null;
                }

            }
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return ar;
    }

	/**
	 * The statement is marked generated when it has at least one credit line. Only when it has
	 * none is it checked for a closed AR, which then marks it already paid.
	 */
	@Override
    public void checkStatementForApply(InvoiceHeader ih) throws ServerArchipelException {
        PreparedStatement stmtLine = null;
        ResultSet rsStmt = null;
        try{
            Connection con = Transaction.getConnection();
            String sqlStatementLine = " select count(stl.debitcredit)\n" +
                "  from statementline stl \n" +
                " where stl.invoiceheader_id = ? \n" +
                "and stl.debitcredit = 'C' ";
            stmtLine = con.prepareStatement(sqlStatementLine);
            stmtLine.setLong(1, ih.getID());
            rsStmt = stmtLine.executeQuery();

            if (rsStmt.next()) {
               if (rsStmt.getInt(1) >= 1){
                   ih.setStatementGenerated(true);
               }else{
                ih.setStatementGenerated(false);
               }
            }

	        // These closes let the variables be reused for the second query. The finally block
	        // closes the last pair again.
	        if( rsStmt!= null){
	        	 rsStmt.close();
	        }
	        if (stmtLine != null) {
	        	stmtLine.close();
	        }

            if(!ih.isStatementGenerated()) {
                sqlStatementLine = "select count(a.artransaction_id) \n" +
                        "  from statementline stl, artransaction a\n" +
                        " where stl.invoiceheader_id = ? \n" +
                        "   and a.artransaction_id = stl.artransaction_id   \n" +
                        "   and a.Isopen_Yn = 'N' ";
                stmtLine = con.prepareStatement(sqlStatementLine);
                stmtLine.setLong(1, ih.getID());
                rsStmt = stmtLine.executeQuery();
                if (rsStmt.next()) {
                   if (rsStmt.getInt(1) >= 1){
                       ih.setAlreadyPaid(true);
                   }else{
                       ih.setAlreadyPaid(false);
                   }
                }

		        if( rsStmt!= null){
		        	 rsStmt.close();
		        }
		        if (stmtLine != null) {
		        	stmtLine.close();
		        }
            }

        }catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        } finally {
            try {
		        if( rsStmt!= null){
		        	 rsStmt.close();
		        }
		        if (stmtLine != null) {
		        	stmtLine.close();
		        }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public ArrayList findPaymentsForStatement(long invoiceNr) throws ServerArchipelException {
        // Returns null, not an empty list, when the statement has no open debit AR lines.
        ArrayList payments = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
           String sqlDebits = "select sl.artransaction_id, sl.amount \n" +
                "from invoiceheader ih , statementline sl, artransaction ar\n" +
                "where sl.invoiceheader_id = ih.invoiceheader_id\n" +
                "and ar.debitcredit = 'D'\n" +
                "and sl.artransaction_id  = ar.artransaction_id\n" +
                "and ar.Isopen_Yn = 'Y' \n" +
                "and ih.invoicenumber = ?";

            stmt = con.prepareStatement(sqlDebits);
            stmt.setLong(1, invoiceNr);
            int idx = 1;
            rs = stmt.executeQuery();
            while (rs.next()) {
               ARTransaction arDebit = new ARTransaction(rs.getLong(1));
               load(arDebit);
               // The applied amount is the amount on the statement line, not the AR transaction's
               // own amount.
               arDebit.setAppliedAmount(rs.getDouble(2));
               if (payments == null) {
                 payments = new ArrayList();
               }
               payments.add(arDebit);
            }

        } catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return payments;
    }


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


	@Override
	public ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria sc, ITableRowHelper tableRowHelper, boolean allBu) throws ServerArchipelException
	{
		// The connection comes from the current transaction and is not closed here; only the
		// result set and statement are.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		long billToOrPayByCust_ID = -1;
        // -1 means the session has no current business unit, and then no business unit filter is
        // added.
        long businessUnitId = (getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1);

		try
		{
			
			if(sc != null)
			{
				// This condition is taken out of the criteria so getSQLWhere does not render it.
				// Its value drives the X subquery and the second bound parameter instead.
				SelectionCriteria.ConditionObject co = sc.getConditionForField("debtorOrPayByCust");
				if(co != null)
				{
					billToOrPayByCust_ID = ((Long)co.value);
					sc.removeCondition(co);
				}
			}
			
			boolean isOpenSet = false;
			boolean isOpen = true;
			// Only the first field of the criteria is checked for open or closed. The flag is
			// removed so the generic WHERE builder does not see it.
			if(sc != null && sc.getField(0).equals("open"))
			{
				isOpen = true;
				isOpenSet = true;
				sc.removeCondition("open", 1, "null", 9);
			}
			if(sc != null && sc.getField(0).equals("closed"))
			{
				isOpen = false;
				isOpenSet = true;
				sc.removeCondition("closed", 1, "null", 9);
			}

			// Every column added, removed or reordered here must be matched in the index-based
			// reads in the loop below.
			String sqlStatement =
				"SELECT A.ARTRANSACTION_ID,"
				+"\n       A.BUSINESSUNIT_ID,"
				+"\n       A.PROCESSBUSINESSUNIT_ID,"
				+"\n       A.ARTRANSACTIONDATE,"
				+"\n       A.REMITIDENTIFICATION,"
				+"\n       A.BILLTOCUSTOMER_LINK_ID,"
				+"\n       A.AMOUNT,"
				+"\n       A.TOTALAPPLIEDAMOUNT, "
				+"\n       A.PAYMENTTYPE,"
				+"\n       A.INVOICENUMBER,"
				+"\n       A.Debitcredit,"
				+"\n       A.ARTRANSACTIONTYPE_ID,"
				+"\n       C.TYPENUMBER,"
				+"\n       A.Arbalance_Id,"
				+"        A.REMARK, "
				+"  \n       A.SYSTEMUSER_ID,"
				+"\n       A.TIMESTAMP, "
				+"\n" + getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR,"
				+"        CURRENCY.CODE,"
				+"\n       CURRENCY.INVOICEAMOUNTDECIMALS,"
				+"        A.ROUTE_ID, "
				+"\n       ROUTE.ROUTENUMBER,"
				+"\n       A.BILLTOCUSTOMER_LINK_ID, "
				+"\n       CL1.CUSTOMERNUMBER,"
				+"\n       CL1.NAME,"
				+"\n       A.DELTOCUSTOMER_LINK_ID,"
				+"\n       CL2.CUSTOMERNUMBER,"
				+"\n       CL2.NAME,"
				+"\n       PROCBU.CODE,"
				+"\n       PROCBU.DESCRIPTION,"
				+"\n       PLANT.Code,"
				+"\n       PLANT.Name, "
				+"     (SELECT IHE.PAYMENTTERMSDUEDATE "
				+" FROM INVOICEHEADEREXTRAINFO IHE WHERE A.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID ),"
				+"        originalArTrans.artransaction_id, originalArTrans.ARTRANSACTIONDATE,"+getCFsDescriptionSubSelect("originalArTrans.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR  , remitbatch.batchnumber "
				+"\n  FROM ARTRANSACTION A    "
				+"\n  left outer join CUSTOMER_LINK CL2 on A.DELTOCUSTOMER_LINK_ID = CL2.CUSTOMER_LINK_ID "
				+"\n  left outer join ROUTE on A.ROUTE_ID = ROUTE.ROUTE_ID "
				+"\n   left outer join remitbatch on a.remitbatch_id = remitbatch.remitbatch_id"
				+"\n" +	
				(billToOrPayByCust_ID > -1
					?	  "    ,(select a.artransaction_id, a.billtocustomer_link_id as selected_customer_id"
						+ "\n      from artransaction a"
						+ "\n     where (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
						+ (isOpenSet ? "       and A.ISOPEN_YN = " + (isOpen ? "'Y'" : "'N'") : " ")
						+ "\n    union"
						+ "\n    select a.artransaction_id, c.paybycustomer_link_id as selected_customer_id"
						+ "\n      from artransaction a, customerbillinginfo c"
						+ "\n     where a.billtocustomer_link_id = c.customer_id"
						+ "\n       and c.customer_id <> c.paybycustomer_link_id"
						+ "\n       and a.invoiceheader_id is null"
						+ "\n       and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
						+ (isOpenSet ? "       and A.ISOPEN_YN = " + (isOpen ? "'Y'" : "'N'") : " ")
						+ "\n    union"
						+ "\n    select a.artransaction_id, ihe.paybycustomer_link_id as selected_customer_id"
						+ "\n      from artransaction a, invoiceheaderextrainfo ihe"
						+ "\n     where a.invoiceheader_id = ihe.invoiceheader_id "
						+ "\n       and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"
						+ (isOpenSet ? "       and A.ISOPEN_YN = " + (isOpen ? "'Y'" : "'N'") : " ")
						+ "\n    ) X"
					: " ")
				+", CUSTOMER_LINK CL1, ARTRANSACTIONTYPE C, CURRENCY, BUSINESSUNIT PROCBU, ARTRANSACTION originalArTrans, PLANT "
				+ "\n "
				+ ( billToOrPayByCust_ID > -1 ? " ,CUSTOMERBILLINGINFO CustBI " : " ") +" WHERE A.BILLTOCUSTOMER_LINK_ID = CL1.CUSTOMER_LINK_ID"
				+"\n   AND A.ARTRANSACTIONTYPE_ID = C.ARTRANSACTIONTYPE_ID"
				+"\n   AND A.CURRENCY_ID = CURRENCY.CURRENCY_ID   AND A.PROCESSBUSINESSUNIT_ID = PROCBU.BUSINESSUNIT_ID    AND A.ORIGINALTRANSACTION_ID = originalArTrans.Artransaction_Id "
				+ "\n   AND PROCBU.Plant_Id = PLANT.Plant_Id "
				+ "\n   AND C.TYPENUMBER <> 2 \n" +
				( (!allBu && businessUnitId != -1) ? " AND A.BUSINESSUNIT_ID =  ? " : " ") + ( billToOrPayByCust_ID > -1 ? "  AND CL1.CUSTOMER_LINK_ID = CustBI.Customer_Id\n  AND A.ARTRANSACTION_ID = X.ARTRANSACTION_ID\n  AND x.selected_customer_id = ?  " : " ");

			// Limits results to credit rows whose type is not predefined, or is predefined with
			// type number 5.
			if(sc != null && sc.getField(0).equals("applied_payments"))
			{
				sqlStatement += " AND A.DEBITCREDIT = 'C' AND (C.PREDEFINED <> 'Y' OR (C.PREDEFINED = 'Y' and C.TYPENUMBER = 5 ) ) \n";
				sc.removeCondition("applied_payments", 1, "null", 9);
			}
			
			if(sc != null && sc.getConditionForField("not_child_consolid") != null)
			{
				sqlStatement += " and (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID) ";
				sc.removeCondition("not_child_consolid", 1, "null", 9);
			}

			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);				
        
			sqlStatement = sqlStatement.concat(" order by A.ARTRANSACTIONDATE ");
			stmt = con.prepareStatement(sqlStatement);

            // Bind order follows placeholder order: business unit first, then customer, then the
            // criteria values starting at whatever index is left.
            int idx = 1;
            if(!allBu && businessUnitId != -1)
	        	stmt.setLong(idx++, businessUnitId);
    		if(billToOrPayByCust_ID > -1)
    			stmt.setLong(idx++, billToOrPayByCust_ID);

			if( sqlWhere != null)
				doBindVariables(idx, stmt, sc);
			rs = stmt.executeQuery();

			al = new ArrayList();
			ARTransaction artransaction = null;

			while(rs.next())
			{
				// Column positions reset for each row. Every branch below must consume the same
				// number of columns, so a null key skips its dependent columns with idx++.
				idx = 1;
			
				long artrans_id = rs.getLong(idx++);
				artransaction = new ARTransaction(artrans_id);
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
				long arBalance_id = rs.getLong(idx++);
				if ( rs.wasNull() )
					artransaction.setARBalance(null);
				else
					artransaction.setARBalance(new ARBalance(arBalance_id));
				artransaction.setRemark(rs.getString(idx++));
				artransaction.setSystemUserID(rs.getLong(idx++));
				artransaction.setTimestamp(rs.getTimestamp(idx++));
				
				// Only the description in the current session language is loaded.
				ArrayList allDescriptions = new ArrayList();
				allDescriptions.add(new DescriptionObject('U',getSession().getCurrentLanguage(), rs.getString(idx++)));
				artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
				artransaction.setCurrency(new Currency());

				artransaction.getCurrency()
						.setCode(rs.getString(idx++));
				artransaction.getCurrency()
						.setInvoiceAmountDecimals(rs.getInt(idx++));

				// A null route skips the route number column.
				long id = rs.getLong(idx++);
				if (rs.wasNull())
				{
					artransaction.setRoute(null);
					idx++;
				}
				else
				{
					artransaction.setRoute(new Route(id));
					artransaction.getRoute()
						.setRouteNumber(rs.getInt(idx++));
				}
				artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
				artransaction.getBillToCustomerLinK()
						.setCustomerNumber(rs.getLong(idx++));
				artransaction.getBillToCustomerLinK()
						.setName(rs.getString(idx++));

				// A null delivery customer skips both its number and its name columns.
				id = rs.getLong(idx++);
				if (rs.wasNull())
				{
					artransaction.setDelToCustomerLink(null);
					idx++; idx++;
				}
				else
				{
					artransaction.setDelToCustomerLink(new CustomerLink(id, -1));
					artransaction.getDelToCustomerLink() .setCustomerNumber(rs.getLong(idx++));
					artransaction.getDelToCustomerLink().setName(rs.getString(idx++));
				}
				artransaction.getProcessBusinessUnit()
						.setCode(rs.getString(idx++));
				artransaction.getProcessBusinessUnit()
						.setDescription(rs.getString(idx++));
				artransaction.getProcessBusinessUnit().setPlant(new Plant());
				artransaction.getProcessBusinessUnit().getPlant()
						.setCode(rs.getString(idx++));
				artransaction.getProcessBusinessUnit().getPlant()
						.setName(rs.getString(idx++));
				// A due date is only found when the transaction has an invoice with extra info.
				// Otherwise no invoice header is set.
				Date d = rs.getDate(idx++);
				if(!rs.wasNull())
				{
					artransaction.setInvoiceHeader(new InvoiceHeader());
					artransaction.getInvoiceHeader().setPaymentTermsDueDate(d);
				}
				else
				{
					artransaction.setInvoiceHeader(null);
				}
				
				long originalArTrans_id = rs.getLong(idx++);
				if(!rs.wasNull())
				{
					// When a transaction is its own original, the original date and description
					// are left null but their two columns are still skipped.
					if(originalArTrans_id != artrans_id)
					{
						artransaction.setOriginalArtransactionDate(rs.getDate(idx++));
						artransaction.setOriginalArtransTypeDesc(rs.getString(idx++));
					}
					else 
					{
						artransaction.setOriginalArtransactionDate(null);
						artransaction.setOriginalArtransTypeDesc(null);
						idx++; idx++;
					}
				}
				
				long remitBatchNo = rs.getLong(idx++);
				if(!rs.wasNull())
				{
					artransaction.setRemitBatch(new RemitBatch());
					artransaction.getRemitBatch().setBatchNumber(remitBatchNo);
				}
				
				// With a row helper, the list holds mapped rows instead of ARTransaction objects.
				if(tableRowHelper != null)
				{
					al.add(tableRowHelper.mapObjectToRow(artransaction));
					artransaction = null;
				}else
					al.add(artransaction);
			}
		}
		catch (SQLException e)
		{
			// A SQL error is passed to the handler. If it returns, the list may be null or hold
			// only the rows read so far.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Returns true when at least one AR transaction matches the criteria. The
	 * remitIdentificationORinvoiceNo flag adds a duplicate check based on ar's debit or credit
	 * side.
	 */
	@Override
	public boolean existsARTransactions(SelectionCriteria sc, ARTransaction ar) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		String sqlStatement = " SELECT count(*) FROM ARTRANSACTION A WHERE ";
		int index = 1;
		boolean remitIdentificationORinvoiceNo = false;

		try	
		{
			if(sc != null && sc.getConditionForField("remitIdentificationORinvoiceNo") != null)
			{
				// For credits, a null remit identification in the table and a null or empty one on
				// ar are both compared as a single space, so blank values match each other.
				if(ar.getDebitCredit().equals("C"))
					sqlStatement += " nvl2(A.REMITIDENTIFICATION , A.REMITIDENTIFICATION, ' ') = ? AND A.DEBITCREDIT = 'C' ";
				else if(ar.getDebitCredit().equals("D"))
					sqlStatement += " nvl2(A.INVOICEHEADER_ID, A.INVOICEHEADER_ID, -1) = ? AND A.INVOICENUMBER = ? AND A.DEBITCREDIT = 'D' ";
				remitIdentificationORinvoiceNo = true;
				sc.removeCondition("remitIdentificationORinvoiceNo", 1, "null", 9);
				// The AND joins the duplicate check to the generic criteria that follow.
				sqlStatement = sqlStatement.concat(" AND ");
			}

			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(sqlWhere);
			stmt = con.prepareStatement(sqlStatement);

			if(remitIdentificationORinvoiceNo)
			{
				if(ar.getDebitCredit().equals("C"))
				{
					// This fills placeholder 1, so the criteria binds start at 2.
					stmt.setString(1, (ar.getRemitIdentification() != null && !ar.getRemitIdentification().equals("")?ar.getRemitIdentification():" "));
					index++;
				}
				else if(ar.getDebitCredit().equals("D"))
				{
					stmt.setLong(1, (ar.getInvoiceHeader() == null ? -1 : ar.getInvoiceHeader().getID()));
					stmt.setLong(2, ar.getInvoiceNumber());
					// Placeholders 1 and 2 are used, so the criteria binds start at 3.
					index = 3;
				}
			}

			if( sqlWhere != null )
				doBindVariables(index, stmt, sc);
			rs = stmt.executeQuery();

			if(rs.next())
			{
				result = (rs.getLong(1) > 0);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Loads the minimal fields of one transaction with its type. Returns null when the ID does not
	 * exist.
	 */
	@Override
	public ARTransaction getMinInfo(long artransactionID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try	
		{
			String sqlStatement =
			"  select b.artransaction_id,\n" +
       		"       b.amount,\n" + 
       		"       b.DEBITCREDIT,\n" + 
       		"       b.businessunit_id,\n" + 
       		"       b.billtocustomer_link_id,\n" + 
       		"       b.artransactiondate,"+
       		"       b.currency_id,"+
       		"\n       b.invoiceheader_id, b.invoicenumber,"+
       		"       ARTYPE.ARTRANSACTIONTYPE_ID,\n  \n" + 
       		"       ARTYPE.Typenumber,\n" + 
       		"       ARTYPE.Predefined, \n" +
       		"       b.originaltransaction_id, \n" +
       		"       b.totalappliedamount "+
       		"  from ARTRANSACTION B, ARTRANSACTIONTYPE ARTYPE\n" + 
       		" where B.ARTRANSACTION_ID = ? \n" + 
       		"   and B.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID\n" + 
       		" order by b.artransaction_id desc\n" + 
       		" ";

			int idx = 1;
			stmt = con.prepareStatement(sqlStatement);
			// The ID is the only placeholder, so the loop's idx counter is independent of binding.
			stmt.setLong(1, artransactionID);
			long id = -1;

			rs = stmt.executeQuery();

			if(rs.next())
			{
				ARTransaction at = new ARTransaction(rs.getLong(idx++));
				at.setAmount(rs.getDouble(idx++));
				at.setDebitCredit(rs.getString(idx++));
				id = rs.getLong(idx++);
				if(!rs.wasNull())
					at.setBusinessUnit(new BusinessUnit(id));
				else
					at.setBusinessUnit(null);
				id = rs.getLong(idx++);
				if(!rs.wasNull())
					at.setBillToCustomerLinK(new CustomerLink(id));
				else
					at.setBillToCustomerLinK(null);
				at.setArtransactionDate(rs.getDate(idx++));
				at.setCurrency(new Currency(rs.getLong(idx++)));
				// The invoice number is only read when an invoice header exists. Otherwise its
				// column is skipped to keep later positions aligned.
				id = rs.getLong(idx++);
				if(!rs.wasNull())
				{
					at.setInvoiceHeader(new InvoiceHeader(id));
					id = rs.getLong(idx++);
					at.getInvoiceHeader().setInvoiceNumber(id);
					at.setInvoiceNumber(id);
				}
				else
				{
					at.setInvoiceHeader(null);
					idx++;
				}
				at.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
				at.getARTransactionType().setTypeNumber(rs.getInt(idx++));
				// Type flag values other than 'Y' count as not predefined.
				at.getARTransactionType().setPredefined(rs.getString(idx++).equals("Y") ? true : false);
				at.setOriginalArtransaction(rs.getLong(idx++));
				at.setTotalAppliedAmount(rs.getDouble(idx++));
				return at;
			}

		}
		catch (Exception e)
		{
			// If the handler returns, the method falls through and returns null, as it does for a
			// missing row.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}    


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


	/* 
	 * (non-Javadoc)
	 * @see obvatia.dal.billing.IPDARTransaction#getRevenueInvoices(long)
	 */
	@Override
	public ArrayList getRevenueInvoices(long invoiceID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();

		InvoiceHeader ih = null;
		ARTransaction ar = null;
		boolean isClient = false;
		int settingInternalBU = 0;

		try {
			// The INTERNALBUSINESSUNIT setting must be read before the SQL is built, because it
			// adds the sales area columns, the salesarea and delto tables and two join conditions.
			settingInternalBU = AppServer.getIntSettingValue("INTERNALBUSINESSUNIT");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting INTERNALBUSINESSUNIT");
			// If the setting cannot be read, the query falls back to the form without sales area,
			// and the method still runs.
			settingInternalBU = 0;
		}

		try {
			String sqlStatement = "select ar.artransaction_id," + "\n       ar.artransactiondate,"
					+ "\n       ar.client_link_id,"
					+ "\n(select bu.code from businessunit bu where bu.businessunit_id = ar.processbusinessunit_id),"
					+ // process businessunit code
					"        ih.billtocustomer_link_id," + "\n       ih.billtocustomernumber,"
					+ "\n       ih.deltocustomer_link_id," + "\n       ih.deltocustomernumber," + "\n       "
					+ // businessunit code
					"(select bu.code" + "\n          from businessunit bu" + "\n         where bu.businessunit_id = ar.businessunit_id),"
					+ "\n       clientbi.debtornumber," + // 10
					"\n       debtor.legacycustomernumber," + "\n       debtor.taxable," + "\n       debtor.country_id,"
					+ // invoice header 
					"\n       ih.invoicedate," + "\n       ih.paythisamount,"
					+ "\n       cc.code,"
					+ "\n       cc.invoiceamountdecimals,"
					+ "\n       payterm.paymentterms_id," + // payment terms
					"\n       payterm.code," + "\n       (case" + "\n         when ar.client_link_id is not null and cat.creditsqueezeperc > 0 then" + "\n          cat.creditsqueezeperc" + "\n         else"
					+ // payment terms discount percentage / expensepercentage
					"\n          (case" + "\n         when cbi.creditsqueezeperc > 0 then" + "\n          cbi.creditsqueezeperc"
					+ "\n         else" + "\n          payterm.paymentdiscount" + "\n       end) end)," + // 20
					"\n       p.discountdays," + // client invoice category
					"\n       p.discountdays2," + "\n       p.netpaymentdays," + "\n       payterm.discountdays," + // normal
					// payment
					// terms
					"\n       payterm.discountdays2," + "\n       payterm.netpaymentdays," + // payment type
					"\n       (case" + "\n         when cat.invoiceto <> 0 and ar.client_link_id is not null then" + "\n          clientbi.paymenttype"
					+ "\n         else" + "\n          debtor.paymenttype" + "\n       end)," + // ih
					"\n       ih.splitupcode," + "\n       ih.splitupdescription," + "\n       ih.startdate," + "\n       ih.enddate,"  
					+ "\n       ih.invoicetype," +
					"\n       (select b.code" + "\n          from businessunit b" + "\n         where b.businessunit_id =" + "\n               (select cust.defaultbusinessunit_id"
					+ "\n                  from customer cust" + "\n                 where cust.customer_id = ih.deltocustomer_link_id)" + ")" + "\n"
					// salesarea
					+ ((settingInternalBU == 1) ? ", sa.salesarea_id, sa.code " : "") +
							"  from invoiceheader       ih,\n" + ((settingInternalBU == 1) ? " salesarea sa, customer            delto, " : "") +
									"       currency            cc,\n" +
									"       customer            debtor,\n" +         
									"       customerbillinginfo cbi,\n" + 
									"       paymentterms        payterm,\n" + 
									"       artransaction       ar\n" +           
									"  left outer join clientbillinginfo clientbi on clientbi.client_id =\n" + 
									"                                                ar.client_link_id\n" + 
									"  left outer join clientinvoicecategory cat on cat.clientinvoicecategory_id =\n" + 
									"                                               clientbi.clientinvoicecategory_id\n" + 
									"  left outer join paymentterms p on p.paymentterms_id = cat.paymentterms_id\n" + 
									" where ar.invoiceheader_id = ih.invoiceheader_id\n" + 
									"   and ih.billtocustomer_link_id = debtor.customer_id\n" +  
									"   and cbi.customer_id = debtor.customer_id\n" + 
									"   and cc.currency_id = ih.currency_id\n" + 
									"   and payterm.paymentterms_id = cbi.paymentterms_id\n" + 
									((settingInternalBU == 1) ? "  and ih.deltocustomer_link_id = delto.customer_id\n" + 
									"  and delto.salesarea_id = sa.salesarea_id " : "") +
									"   and ih.invoiceheader_id = ? \n" + 
									"";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, invoiceID);
			rs = stmt.executeQuery();
			// Only the first row is read, so the returned list holds at most one ARTransaction; an
			// unknown invoice ID gives an empty list, not null.
			if (rs.next()) {
				idx = 1;
				ih = new InvoiceHeader(invoiceID);
				ar = new ARTransaction(rs.getLong(idx++));
				ar.setArtransactionDate(rs.getDate(idx++));
				// The client column decides isClient, and isClient later decides whether the
				// client-only columns are read or skipped, so this read must stay ahead of them.
				long clientID = rs.getLong(idx++);
				// wasNull is checked right after getLong because getLong returns 0 for SQL NULL,
				// and a 0 must not be taken as a client ID.
				if (!rs.wasNull()) {
					ar.setClientLink(new ClientLink(clientID));
					isClient = true;
					ih.setInvoiceHeaderClient(new InvoiceHeaderClient());
					ih.getInvoiceHeaderClient().setClient((new Client(clientID)));
				}
				ar.setProcessBusinessUnitID(new BusinessUnit());
				ar.getProcessBusinessUnit().setCode(rs.getString(idx++));
				Customer debtor = new Customer(rs.getLong(idx++));
				debtor.setNumber(rs.getLong(idx++));
				ih.setBillToCustomer(debtor);
				Customer customer = new Customer(rs.getLong(idx++));
				customer.setNumber(rs.getLong(idx++));
				ih.setCustomer(customer);
				ar.setBusinessUnit(new BusinessUnit());
				ar.getBusinessUnit().setCode(rs.getString(idx++));
				// Column 10 (clientbi.debtornumber) is always in the select list, so for
				// non-client rows the index still has to move past it to keep later reads aligned.
				if (isClient) {
					ClientBillingInfo clientBI = new ClientBillingInfo();
					clientBI.setDebtorNr(rs.getLong(idx++));
					ih.getInvoiceHeaderClient().getClient().setBillingInfo(clientBI);
				} else {
					// Skipping keeps idx in step with the select list; leaving this out would
					// shift every later read by one column.
					idx++;
				}
				debtor.setLegacyCustomerNumber(rs.getString(idx++));
				debtor.setTaxable("Y".equals(rs.getString(idx++)));
				debtor.setCountry(new Country(rs.getLong(idx++)));
				ih.setInvoiceDate(rs.getDate(idx++));
				ih.setPayThisAmount(rs.getDouble(idx++));
				Currency currency = new Currency();
				ih.setCurrency(currency);
				ih.getCurrency().setCode(rs.getString(idx++));
				ih.getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
				debtor.setCustomerBillingInfo(new CustomerBillingInfo());
				debtor.getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(rs.getLong(idx++)));
				debtor.getCustomerBillingInfo().getPaymentTerms().setCode(rs.getString(idx++));
				// payment terms discount percentage / expensepercentage
				debtor.getCustomerBillingInfo().setCreditSqueezePerc(rs.getDouble(idx++));
				// The three category payment-term day columns come from outer joins and are read
				// only for client rows; for other rows they are skipped so the debtor payment-term
				// days line up.
				if (isClient) {
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().setInvoiceCategory((new ClientInvoiceCategory()));
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().setPaymentTerms(new PaymentTerms());
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms().setDiscountDays(rs.getInt(idx++));
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms().setDiscountDays2(rs.getInt(idx++));
					ih.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms().setNetPaymentDays(rs.getInt(idx++));
				} else {
					idx++;
					idx++;
					idx++;
				}
				debtor.getCustomerBillingInfo().getPaymentTerms().setDiscountDays(rs.getInt(idx++));
				debtor.getCustomerBillingInfo().getPaymentTerms().setDiscountDays2(rs.getInt(idx++));
				debtor.getCustomerBillingInfo().getPaymentTerms().setNetPaymentDays(rs.getInt(idx++));
				// payment type
				debtor.setPaymentType(rs.getInt(idx++));
				ih.setSplitUpCode(rs.getString(idx++));
				ih.setSplitUpDesc(rs.getString(idx++));
				ih.setStartDate(rs.getDate(idx++));
				ih.setEndDate(rs.getDate(idx++));
				ih.setInvoiceType(rs.getInt(idx++));
				ih.getCustomer().setDefaultBU(new BusinessUnit());
				ih.getCustomer().getDefaultBU().setCode(rs.getString(idx++));
				// salesarea
				if (settingInternalBU == 1) {
					SalesArea sa = new SalesArea(rs.getLong(idx++));
					sa.setCode(rs.getString(idx++));
					customer.setSalesArea(sa);
				}
				ar.setInvoiceHeader(ih);
				al.add(ar);
			}
		} catch (Exception e) {
			// Errors go to ExceptionHandlerServer, and whatever is in al at that point is still
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Any failure while checking for the module counts as the module being absent.
	 */
	private boolean hasCreditCardInterface() {
		boolean hasCreditCardInterface = false;
		try {
			hasCreditCardInterface = AppServer.getInstance().hasModule("CREDITCARDINTERFACE");
		} catch (Exception e) {
			hasCreditCardInterface = false;
		}
		return hasCreditCardInterface;
	}

	/* 
	 * (non-Javadoc)
	 * @see obvatia.dal.billing.IPDARTransaction#updateARTransWithClosingInfo(long,java.lang.String)
	 */
	@Override
	public void updateARTransWithClosingInfo(long arTrans_ID, String remark) throws ServerArchipelException {
		Connection con = Transaction.getConnection();		
		PreparedStatement stmt = null;
		try {
			// The REMARK assignment is added only for a non-null remark, so a null remark keeps
			// the stored value instead of clearing it. The bind order below must match: remark (if
			// present), timestamp, user, ID.
			String sqlStatement = "update ARTRANSACTION \n" + "set "
					+ (remark != null ? "    ARTRANSACTION.REMARK = ?,  \n" : " ")
					+ "    ARTRANSACTION.TIMESTAMP = ?, ARTRANSACTION.SYSTEMUSER_ID = ? where ARTRANSACTION.ARTRANSACTION_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			if (remark != null) {
				stmt.setString(idx++, remark);
			}
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, getSysUserID());
			stmt.setLong(idx++, arTrans_ID);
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

	/* 
	 * (non-Javadoc)
	 * @see obvatia.dal.billing.IPDARTransaction#updateRemitBatchForARTrans(long,long)
	 */
	@Override
	public void updateRemitBatchForARTrans(long arTrans_ID, long remitbatch_ID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sqlStatement = " update ARTRANSACTION \n" + "    set REMITBATCH_ID = ?, "
					+ "        TIMESTAMP = ?, SYSTEMUSER_ID = ?" + "    where ARTRANSACTION_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// -1 means no remit batch, so REMITBATCH_ID is set to NULL and the transaction is
			// unlinked from any batch.
			if (remitbatch_ID == -1) {
				stmt.setNull(idx++, java.sql.Types.NUMERIC);
			} else {
				stmt.setLong(idx++, remitbatch_ID);
			}
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, getSysUserID());
			stmt.setLong(idx++, arTrans_ID);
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
	 * Gets the open debit transactions with a positive amount of an invoice header.
	 * @param invoiceHeader_ID
	 * @return the open debit transactions
	 * @throws ServerArchipelException
	 */
	@Override
	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeader_ID) throws ServerArchipelException {
		// Calls the full version with isStatement false: open debit rows of this invoice header
		// with a positive amount.
		return getOpenDebitArtransForCCTAcceptPayment(invoiceHeader_ID, false);
	}

	/* 
	 * (non-Javadoc)
	 * @see obvatia.dal.billing.IPDARTransaction#getOpenDebitArtransForCCTAcceptPayment(long,boolean)
	 */
	@Override
	public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeader_ID, boolean isStatement) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays an immutable empty list if the query fails before the mutable list is created on
		// line 323.
		List<ARTransaction> al = Collections.emptyList();
		try {
			String sqlStatement = " SELECT A.ARTRANSACTION_ID," + "\n       A.ARTRANSACTIONDATE," + "\n       A.DEBITCREDIT," + "\n       A.CURRENCY_ID,"
					+ "\n       CURRENCY.INVOICEAMOUNTDECIMALS," + "\n       A.AMOUNT," + "\n       A.INVOICENUMBER," + "\n       A.ARTRANSACTIONTYPE_ID," + "\n       art.typenumber," + "\n"
					+ getCFsDescriptionSubSelect("A.ARTRANSACTIONTYPE_ID", "ARTRANSACTIONTYPE", String.valueOf(getSession().getCurrentLanguage().getID())) + " DESCR," + "        A.ROUTE_ID," + "\n       A.INVOICEHEADER_ID,"
					+ "\n       IHEXTR.PAYMENTDISCOUNT," + "\n       IHEXTR.DISCOUNTDAYS," + "\n       A.PROCESSBUSINESSUNIT_ID," + "\n       A.BUSINESSUNIT_ID," + "\n       A.originaltransaction_id," + "\n       A.paymenttype,"
					+ "        (CASE\n" + "         WHEN (SELECT MIN(s.statementline_id)\n" + "                 FROM statementline s\n" + "                WHERE s.artransaction_id = a.artransaction_id) > 0 THEN\n"
					+ "          (SELECT MIN(s.statementline_id)\n" + "             FROM statementline s, invoiceheaderextrainfo ihei\n" + "            WHERE s.artransaction_id = a.artransaction_id\n" + "              AND ihei.invoiceheader_id = a.invoiceheader_id\n"
					+ "              AND getdatediff(SYSDATE,\n" + "                              (SELECT MIN(i.invoicedate)\n" + "                                 FROM invoiceheader i\n" + "                                WHERE i.invoiceheader_id = s.invoiceheader_id)) >\n"
					+ "                  ihei.discountdays)\n" + "         ELSE -1\n" + "       END) invoiceInEarlPpaymentterm, \n" + "      A.TOTALAPPLIEDAMOUNT, A.BILLTOCUSTOMER_LINK_ID, A.DELTOCUSTOMER_LINK_ID \n" + "  FROM ARTRANSACTION          A," + "\n       CURRENCY,"
					+ "\n       INVOICEHEADEREXTRAINFO IHEXTR," + "\n       ARTRANSACTIONTYPE      ART" + "\n" + (isStatement ? " ,STATEMENTLINE SL " : " ") + " WHERE A.CURRENCY_ID = CURRENCY.CURRENCY_ID" + "\n   AND A.ISOPEN_YN='Y' " + "\n   AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID"
					+ "\n   AND ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID" + "\n ";
			// In invoice mode the rows are filtered on the AR transaction's own invoice header,
			// amount > 0 and debit 'D'. In statement mode they are found through STATEMENTLINE
			// debit lines of the given header, with no amount filter, smallest amount first.
			if (!isStatement) {
				sqlStatement = sqlStatement + " AND A.INVOICEHEADER_ID =  ? and A.AMOUNT > 0 \n" + " AND A.DEBITCREDIT = 'D' \n ";

			} else {
				sqlStatement = sqlStatement + " AND SL.INVOICEHEADER_ID = ? \n" + " AND SL.ARTRANSACTION_ID = A.ARTRANSACTION_ID " + " AND SL.DEBITCREDIT = 'D' ";

				sqlStatement = sqlStatement + " order by A.AMOUNT ASC ";
			}
			stmt = con.prepareStatement(sqlStatement);
			// Both branches end with exactly one ? placeholder, so one bind covers both modes.
			stmt.setLong(1, invoiceHeader_ID);

			rs = stmt.executeQuery();
			al = new ArrayList();
			ARTransaction artransaction = null;
			int idx = 1;
			while (rs.next()) {
				idx = 1;

				long artrans_id = rs.getLong(idx++);
				artransaction = new ARTransaction(artrans_id);
				artransaction.setArtransactionDate(rs.getDate(idx++));
				artransaction.setDebitCredit(rs.getString(idx++));
				artransaction.setCurrency(new Currency(rs.getLong(idx++)));
				artransaction.getCurrency().setInvoiceAmountDecimals(rs.getInt(idx++));
				artransaction.setAmount(rs.getDouble(idx++));
				artransaction.setInvoiceNumber(rs.getLong(idx++));
				artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
				artransaction.getARTransactionType().setTypeNumber(rs.getInt(idx++));
				ArrayList allDescriptions = new ArrayList();
				allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
				artransaction.getARTransactionType().setAllDescriptions(allDescriptions);
				long id = rs.getLong(idx++);
				if (rs.wasNull()) {
					artransaction.setRoute(null);
				} else {
					artransaction.setRoute(new Route(id, false));
				}
				id = rs.getLong(idx++);
				if (rs.wasNull()) {
					artransaction.setInvoiceHeader(null);
				} else {
					artransaction.setInvoiceHeader(new InvoiceHeader(id));
				}
				// Payment discount columns are read only when an invoice header ID is present;
				// otherwise both are skipped so the later indexes stay aligned.
				if (artransaction.getInvoiceHeader() != null) {
					artransaction.getInvoiceHeader().setPaymentDiscount(rs.getDouble(idx++));
					artransaction.getInvoiceHeader().setPaymentDiscountDays(rs.getInt(idx++));
				} else {
					idx++;
					idx++;
				}
				artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
				artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				artransaction.setOriginalArtransaction(rs.getLong(idx++));
				artransaction.setPaymenttype(rs.getInt(idx++));

				long statementlineID = rs.getLong(idx++);
				// The SQL returns -1 when the transaction has no statement line. Early payment
				// term is true for -1 or NULL (no matching line past the discount days) and false
				// when a statement line ID comes back.
				artransaction.setInvoiceInEarlyPaymentTerm((rs.wasNull() || statementlineID == -1 ? true : false));

				double totalAppliedAmount = rs.getDouble(idx++);
				// The remaining open amount goes into appliedAmount, while the sum already applied
				// goes into totalAppliedAmount. Example: amount 100, total applied 30 gives
				// appliedAmount 70.
				artransaction.setAppliedAmount(artransaction.getAmount() - totalAppliedAmount);
				artransaction.setTotalAppliedAmount(totalAppliedAmount);
				
				// wasNull keeps a NULL customer link as null rather than a link with ID 0.
				long billToCustID = rs.getLong(idx++);
				if(!rs.wasNull()) {
					artransaction.setBillToCustomerLinK(new CustomerLink(billToCustID));
				} else {
					artransaction.setBillToCustomerLinK(null);
				}
				long delToCustID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					artransaction.setDelToCustomerLink(new CustomerLink(delToCustID));
				} else {
					artransaction.setDelToCustomerLink(null);
				}
								
				al.add(artransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	@Override
	public ArrayList getARTransactionForComboBox(long cct_artransID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {

			String sqlStatement =
				" SELECT CA.DEBITARTRANSACTION_ID,\n" +
				"             AR.INVOICENUMBER,\n" +
				"             AR.ARTRANSACTIONTYPE_ID,\n" +
				"             AR.INVOICEHEADER_ID,\n" +
				"             CA.AMOUNT \n" +
				"              FROM CASHAPPLICATION CA,\n" +
				"             ARTRANSACTION AR, CREDITCARDTRANSACTION CCT \n" +
				"             WHERE CA.DEBITARTRANSACTION_ID = AR.ARTRANSACTION_ID\n" +
				"                  AND CA.CREDITARTRANSACTION_ID = CCT.ARTRANSACTION_ID\n" +
				"                  AND CCT.CREDITCARDTRANSACTION_ID = ?\n" +
				"                  AND CA.UNAPPLIED_YN = 'N'";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, cct_artransID);
			rs = stmt.executeQuery();

			al = new ArrayList();
			ARTransaction artransaction = null;
			int i = 0;
			while (rs.next()) {
				// Columns in the order of the SELECT list: debit ID, invoice number, type ID,
				// header ID, then amount.
				i = 1;
				artransaction = new ARTransaction(rs.getLong(i++));
				artransaction.setInvoiceNumber(rs.getLong(i++));
				long artransType_id = rs.getLong(i++);
				long invID = rs.getLong(i++);
				// wasNull must be checked right after the getLong it refers to. A null invoice
				// header reads as 0, so without this check a header with ID 0 would be set.
				if (!rs.wasNull())
					artransaction.setInvoiceHeader(new InvoiceHeader(invID));


				artransaction.setARTransactionType(new ARTransactionType(artransType_id));
				// This runs one description lookup per row.
				artransaction.getARTransactionType().setAllDescriptions(pdDescriptionObject.loadDescriptions(artransType_id));
				artransaction.setAppliedAmount(rs.getDouble(i++));
				al.add(artransaction);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	@Override
	public long getMaxInvNumberForDebitsInApplyCash(ArrayList arDebitIDs) throws ServerArchipelException {

		// Null or empty input returns -1 without querying, which is the same value as when no row
		// is found or an error is handled.
		if (arDebitIDs == null || arDebitIDs.size() == 0)
			return -1L;

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			String debitArtransactionIDs = "";
			StringBuilder builder = new StringBuilder("(");

			// The IN list is built inline from the given values, so each element's String.valueOf
			// decides what goes into the SQL text.
			for (int i = 0; i < arDebitIDs.size(); i++) {

				ABSUtil.concatenateStringsToStringBuilder(builder,
						new String[]{" ", String.valueOf(arDebitIDs.get(i)), (i == arDebitIDs.size() - 1) ? "" : ", "});
				debitArtransactionIDs = builder.toString();
				debitArtransactionIDs = debitArtransactionIDs.substring(0, debitArtransactionIDs.length() - 1) + ")";
			}
			

			String sqlStatement = " SELECT MAX(AR.INVOICENUMBER)\n" +
					" FROM ARTRANSACTION AR\n" +
					" WHERE AR.ARTRANSACTION_ID IN " + debitArtransactionIDs;

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			// An aggregate returns one row even when nothing matches. In that case the MAX is SQL
			// null and getLong returns 0, not -1.
			if(rs.next()) {
				return rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return -1L;
	}

	/** @see IPDARTransaction#getDriverForInvoiceHeaderRoute(long)
	 */
	@Override
	public long getDriverForInvoiceHeaderRoute(long routeID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long driverID = -1L;
		try {

			String sqlStatement = " select r.driver_id\n" +
					"  from route r, invoiceheader ih\n" +
					" where r.route_id = ih.route_id\n" +
					"   and r.commissionpayabledriver = 'Y'\n" +
					"   and ih.route_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, routeID);

			rs = stmt.executeQuery();

			// Only the first driver is taken if more than one commission-payable route matches. -1
			// means none.
			if(rs.next()) {
				driverID = rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return driverID;
	}

	/** @see IPDARTransaction#getDriverForRoute(long, Date)
	 */
	@Override
	public long getDriverForRoute(long delToCustomerID, Date arTransactionDate) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		long driverID = -1L;
		try {

			String sqlStatement = " select r.driver_id\n" +
					"  from route r, routestop rs\n" +
					" where r.route_id = rs.route_id\n" +
					"   and r.commissionpayabledriver = 'Y'\n" +
					"   and rs.customer_id = ?\n" +
					"   and rs.dateactive <= ?\n" +
					"   and rs.dateinactive > ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, delToCustomerID);
			stmt.setDate(2, arTransactionDate);
			stmt.setDate(3, arTransactionDate);

			rs = stmt.executeQuery();

			if(rs.next()) {
				driverID = rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return driverID;
	}

	@Override
	public ARAgingControlDTO getAgingAmountsForAUS(long debtorID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ARAgingControlDTO arAgingDTO = null;
		try {

			String sqlStatement = " select earb.current_balance,\n" +
						"       earb.\"30DAYS\",\n" +
						"       earb.\"60DAYS\",\n" +
						"       earb.\"90DAYS\",\n" +
						"        earb.\"120DAYS\" + earb.\"120DAYSPLUS\",\n" +
						"       earb.open_balance \n" +
						"  from external_ar_balances earb\n" +
						" where earb.customer_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1,debtorID);
			rs = stmt.executeQuery();

			// Returns null when the customer has no external balance row or an error is handled.
			if(rs.next()) {
				arAgingDTO = new ARAgingControlDTO();
				arAgingDTO.setAmountCurrent(rs.getDouble(1));
				arAgingDTO.setAmount30(rs.getDouble(2));
				arAgingDTO.setAmount60(rs.getDouble(3));
				arAgingDTO.setAmount90(rs.getDouble(4));
				arAgingDTO.setAmount120(rs.getDouble(5));

				// The open balance column is stored as the unapplied amount.
				arAgingDTO.setAmountUnapplied(rs.getDouble(6));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return arAgingDTO;
	}

	/**
	 * Updates timestamp, isOpen, totalAppliedAmount for the debit
	 * after a CashApplication INSERT
	 * 
	 * @param arTrans
	 * @param cashApplication
	 * @throws ServerArchipelException
	 * 
	 */
	@Override
	public void updateAfterCreateCashApplication(ARTransaction arTrans, CashApplication cashApplication) throws ServerArchipelException {

		// Currency and current totals must be loaded first, because the rounding and the open test
		// below read them.
		loadInfo(arTrans);

		int noOfDecimals = arTrans.getCurrency().getInvoiceAmountDecimals();

		// The sum is rounded before it is compared and stored, so repeated applications do not
		// drift. For example, 10.005 + 0 with 2 decimals gives a stored value that ABSUtil.round
		// makes exact to 2 places.
		double totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount()+cashApplication.getAmount(), noOfDecimals);
		// The transaction stays open until the rounded amount equals the rounded applied total;
		// any mismatch, over or under, keeps it open.
		arTrans.setIsOpen_YN(ABSUtil.round(arTrans.getAmount(), noOfDecimals)!=totalAppliedAmount);
		arTrans.setTotalAppliedAmount(totalAppliedAmount);

		arTrans.setTimestamp(cashApplication.getApplyTimestamp());
		arTrans.setSystemUserID(cashApplication.getApplySystemUserID());

		store(arTrans);
	}

	/**
	 * Updates timestamp, isOpen, totalAppliedAmount for the debit
	 * after a CashApplication DELETE
	 * 
	 * @param arTrans
	 * @param cashApplication
	 * @throws ServerArchipelException
	 * 
	 */
	@Override
	public void updateAfterDeleteCashApplication(ARTransaction arTrans, CashApplication cashApplication) throws ServerArchipelException {

		// Currency and current totals must be loaded first, because the rounding and the open test
		// below read them.
		loadInfo(arTrans);

		int noOfDecimals = arTrans.getCurrency().getInvoiceAmountDecimals();

		double totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount()+cashApplication.getAmount(), noOfDecimals);
		arTrans.setIsOpen_YN(ABSUtil.round(arTrans.getAmount(), noOfDecimals)!=totalAppliedAmount);
		arTrans.setTotalAppliedAmount(totalAppliedAmount);

		// This path stamps the server's current time and leaves the system user unchanged.
		arTrans.setTimestamp(new Timestamp(System.currentTimeMillis()));

		store(arTrans);
	}

	/**
	 * Updates timestamp, isOpen, totalAppliedAmount for the debit
	 * after a CashApplication UPDATE
	 * 
	 * @param arTrans
	 * @param newCashApplication
	 * @param oldCashApplication
	 * @throws ServerArchipelException
	 * 
	 */
	@Override
	public void updateAfterStoreCashApplication(ARTransaction arTrans, CashApplication newCashApplication, CashApplication oldCashApplication) throws ServerArchipelException {

		loadInfo(arTrans);

		int noOfDecimals = arTrans.getCurrency().getInvoiceAmountDecimals();

		double totalAppliedAmount = 0;
		// Three cases: applied before and after (the old amount is replaced by the new), applied
		// before but unapplied now (the old amount is removed), and every other combination (the
		// new amount is added to the total).
		if(!oldCashApplication.isUnapplied_YN() && !newCashApplication.isUnapplied_YN()) {
			// Both sides are rounded to the currency's invoice decimals before the != test, so
			// float noise does not leave a transaction open. For example, with 2 decimals, 100.00
			// - 40.00 + 60.004 gives 100.00 and closes an amount of 100.00.
			totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount() - oldCashApplication.getAmount() + newCashApplication.getAmount(), noOfDecimals);
			arTrans.setIsOpen_YN(ABSUtil.round(arTrans.getAmount(), noOfDecimals)!=totalAppliedAmount);
			arTrans.setTotalAppliedAmount(totalAppliedAmount);

			arTrans.setTimestamp(newCashApplication.getApplyTimestamp());
			arTrans.setSystemUserID(newCashApplication.getApplySystemUserID());
		} else if(!oldCashApplication.isUnapplied_YN() && newCashApplication.isUnapplied_YN()) {
			totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount() - oldCashApplication.getAmount(), noOfDecimals);

			// a zero-amount transaction is never closed here
			boolean arTransClose = false;
			// When the unapplied entry leaves a zero-amount transaction, the transaction is marked
			// open, so closing needs a non-zero rounded amount equal to the rounded applied total.
			if(ABSUtil.round(arTrans.getAmount(), noOfDecimals) != 0)
				arTransClose = (ABSUtil.round(arTrans.getAmount(), noOfDecimals)==totalAppliedAmount);

			arTrans.setIsOpen_YN(!arTransClose);
			arTrans.setTotalAppliedAmount(totalAppliedAmount);
			// The unapply timestamp and user are recorded here; the other branches use the apply
			// pair.
			arTrans.setTimestamp(newCashApplication.getUnapplyTimestamp());
			arTrans.setSystemUserID(newCashApplication.getUnapplySystemUserID());
		} else {
			totalAppliedAmount = ABSUtil.round(arTrans.getTotalAppliedAmount() + newCashApplication.getAmount(), noOfDecimals);
			arTrans.setIsOpen_YN(ABSUtil.round(arTrans.getAmount(), noOfDecimals)!=totalAppliedAmount);
			arTrans.setTotalAppliedAmount(totalAppliedAmount);

			arTrans.setTimestamp(newCashApplication.getApplyTimestamp());
			arTrans.setSystemUserID(newCashApplication.getApplySystemUserID());
		}

		store(arTrans);
	}

	@Override
	public ARTransaction getArTransactionForCreditCardPortal(long buID, long billToCustID, Date arTransDate, String debitCredit, long arTransTypeID,
			String remitIdent, boolean isSetAlreadyPaid) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = "select ar.artransaction_id " +
					"  from artransaction ar, remitbatch rb " +
					" where ar.businessunit_id = ? " +
					"   and ar.billtocustomer_link_id = ? " +
					"   and ar.artransactiondate = ? " +
					"   and ar.debitcredit = ? " +
					"   and ar.artransactiontype_id = ? " +
					"   and rb.remitbatch_id = ar.remitbatch_id " +
					"   and rb.status_id = ? ";
			// The remit identification condition comes after the status parameter, so it is bound
			// last. A null value matches rows with a null column, since "= null" would match
			// nothing.
			if(remitIdent != null) 
				sqlStatement = sqlStatement + "   and ar.remitidentification = ? ";
			else 
				sqlStatement = sqlStatement + "   and ar.remitidentification is null ";

			// This adds no placeholder, so the binding order below stays the same.
			if(isSetAlreadyPaid)
				sqlStatement = sqlStatement + "   and ar.isopen_yn = 'Y' ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, buID);
			stmt.setLong(index++, billToCustID);
			stmt.setDate(index++, arTransDate);
			stmt.setString(index++, debitCredit);
			stmt.setLong(index++, arTransTypeID);

			// The status bound depends on isSetAlreadyPaid: the "2" status when it is set,
			// otherwise the "1" status. It always fills the sixth placeholder.
			if(isSetAlreadyPaid) {
				long statusCompletedID = AppServer.getInstance().getStatusID("RB","2",getSession().getLocale());
				stmt.setLong(index++, statusCompletedID);
			}else {
				long statusInProgressID = AppServer.getInstance().getStatusID("RB","1",getSession().getLocale());
				stmt.setLong(index++, statusInProgressID);
			}

			if(remitIdent != null) 
				stmt.setString(index++, remitIdent);

			rs = stmt.executeQuery();

			// Only the first matching row is used. If several rows match, the one picked depends
			// on the database's row order.
			if(!rs.next())
				return null;

			ARTransaction arTrans = new ARTransaction(rs.getLong(1));
			// The transaction is fully loaded only after a match; no match returns null.
			load(arTrans);
			return arTrans;
		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return null;
	}	

	@Override
	public long getARTransBillToCustID(long invoicenr) throws ServerArchipelException {


		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = "SELECT ar.billtocustomer_link_id FROM artransaction ar WHERE ar.invoicenumber = ?";


			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, invoicenr);

			rs = stmt.executeQuery();

			// Only the first matching row is used if the invoice number is not unique. -1 means
			// none.
			if(!rs.next())
				return -1L;

			return rs.getLong(1);


		}catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return -1L;	
		
	}

	@Override
	public List<ARTransaction> getAllArTransactionForCustomerForRa(long customerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<ARTransaction> arTransactionList = new ArrayList<ARTransaction>();
		try {

			String sqlStatement = "select AT.ARTRANSACTION_ID,\r\n" + 
					"\t\t\t\t\tAT.ARTRANSACTIONDATE,\r\n" + 
					"\t\t\t\t\tAT.REMITIDENTIFICATION,\r\n" + 
					"   \t\t\tAT.AMOUNT\r\n" + 
					" from ARTRANSACTION AT, ARTRANSACTIONTYPE ATT\r\n" + 
					" where AT.ARTRANSACTIONTYPE_ID = ATT.ARTRANSACTIONTYPE_ID\r\n" + 
					" and AT.BILLTOCUSTOMER_LINK_ID = ?\r\n" + 
					" and ATT.TYPENUMBER = 5\r\n" + 
					" and AT.DEBITCREDIT = 'C'";
	
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();


			while (rs.next()) {

				int index = 1;

				ARTransaction arTransaction = new ARTransaction(rs.getLong(index++));
				arTransaction.setArtransactionDate(rs.getDate(index++));
				arTransaction.setRemitIdentification(rs.getString(index++));
				arTransaction.setAmount(rs.getDouble(index++));
				arTransactionList.add(arTransaction);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return arTransactionList;
	}

	@Override
	public List<OpenInvoiceDTO> getOpenedInvoices(List<Long> customerIDList) throws ServerArchipelException {

		// Null or empty input returns null rather than an empty list, so callers must check for
		// null.
		if (customerIDList == null || customerIDList.isEmpty()) {
			return null;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<OpenInvoiceDTO> openInvoiceDTOList = new ArrayList<OpenInvoiceDTO>();
		try {

			String sqlStatement = "select A.ARTRANSACTION_ID,\r\n" + 
					"       A.BILLTOCUSTOMER_LINK_ID,\r\n" + 
					"       NVL(TO_CHAR(INVOICENUMBER), ART.CODE) as DESCRIPTION,\r\n" + 
					"       A.ARTRANSACTIONDATE,\r\n" + 
					"       A.DEBITCREDIT,\r\n" + 
					"       case\r\n" + 
					"         when A.DEBITCREDIT = ? then\r\n" + 
					"          (A.AMOUNT - A.TOTALAPPLIEDAMOUNT) * -1\r\n" + 
					"         else\r\n" + 
					"          A.AMOUNT - A.TOTALAPPLIEDAMOUNT\r\n" + 
					"       end as OPENAMOUNT,\r\n" + 
					"       case\r\n" + 
					"         when ART.TYPENUMBER = ? then\r\n" + 
					"          'Y'\r\n" + 
					"         else\r\n" + 
					"          'N'\r\n" + 
					"       end as INVOICEYN"
					+ "  from ARTRANSACTION A, ARTRANSACTIONTYPE ART\r\n" + 
					" where ART.ARTRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID\r\n" + 
					"   and A.ISOPEN_YN = ?\r\n" + "   and "+
					ABSUtil.prepareConditionsForSqlInSplitted("A.BILLTOCUSTOMER_LINK_ID",customerIDList,customerIDList.size());
			stmt = con.prepareStatement(sqlStatement);

			// The three bindings follow placeholder order: the debit/credit flag, the type number
			// that counts as an invoice, and the open flag. The customer condition adds no
			// placeholders.
			stmt.setString(1, "C");
			stmt.setInt(2, 1);
			stmt.setString(3, "Y");
			rs = stmt.executeQuery();


			while (rs.next()) {

				int index = 1;

				OpenInvoiceDTO openInvoiceDTO = new OpenInvoiceDTO();
				openInvoiceDTO.setId(rs.getLong(index++));
				openInvoiceDTO.setCustomerID(rs.getLong(index++));
				openInvoiceDTO.setDescription(rs.getString(index++));
				openInvoiceDTO.setTransactionDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
				openInvoiceDTO.setDebitCredit(rs.getString(index++));
				openInvoiceDTO.setOpenAmount(rs.getDouble(index++));
				openInvoiceDTO.setInvoiceYN("Y".equalsIgnoreCase(rs.getString(index++)));
				openInvoiceDTOList.add(openInvoiceDTO);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}

		return openInvoiceDTOList;
	}

	@Override
	public ARTransaction getARTransactionByID(long aRTransactionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ARTransaction arTransaction = null;
		try {

			String sqlStatement = "select A.ARTRANSACTION_ID from ARTRANSACTION A where A.ARTRANSACTION_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, aRTransactionID);

			rs = stmt.executeQuery();

			// Only existence is checked. The returned object carries just the ID and no other
			// fields; null means not found.
			if(rs.next()) {
				arTransaction = new ARTransaction();
				arTransaction.setID(aRTransactionID);
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}
		return arTransaction;
	}


	@Override
	public void updateARTransactionTotalAmount(long arTransactionID, double openAmount) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "update ARTRANSACTION ART\n" + 
					"   set ART.TOTALAPPLIEDAMOUNT = ART.TOTALAPPLIEDAMOUNT + ?,\n" + 
					"       ART.ISOPEN_YN = case\n" + 
					"                         when ART.TOTALAPPLIEDAMOUNT + ? = ART.AMOUNT then?\n" + 
					"                         else ?\n" + 
					"                       end,\n" + 
					"       ART.TIMESTAMP = ?,\n" + 
					"       ART.SYSTEMUSER_ID = ?\n" + 
					" where ART.ARTRANSACTION_ID = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDouble(index++, openAmount);
			stmt.setDouble(index++, openAmount);
			stmt.setString(index++, "N");
			stmt.setString(index++, "Y");
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			// The timestamp and user are stamped on every call, even when openAmount is 0.
			stmt.setLong(index++, getSysUserID());
			stmt.setLong(index++, arTransactionID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ARTransaction getARTransactionIDByInvoiceHeaderId(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Returned even when no row matches, and then its ID is left unset. If several rows share
		// the invoice, only the first returned is used.
		ARTransaction arTransaction = new ARTransaction();
		try {
			String sqlStatement = "select ART.ARTRANSACTION_ID\n" + "  from ARTRANSACTION ART\n"
					+ " where ART.INVOICEHEADER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				arTransaction.setID(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return arTransaction;
	}

	@Override
	public double getOpenCreditAmount(long billToCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double openCredit = 0;
		try {
			// Only original transactions (ARTRANSACTION_ID = ORIGINALTRANSACTION_ID) that are open
			// credits of type number 5 or non-predefined types are summed, as AMOUNT minus
			// TOTALAPPLIEDAMOUNT.
			String sqlStatement = "select sum(AR.AMOUNT - AR.TOTALAPPLIEDAMOUNT)\n" + 
					"  from ARTRANSACTION AR, ARTRANSACTIONTYPE ART\n" + 
					" where AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID\n" + 
					" and AR.ARTRANSACTION_ID = AR.ORIGINALTRANSACTION_ID\n" + 
					" and AR.BILLTOCUSTOMER_LINK_ID = ?\n" + 
					" and AR.DEBITCREDIT = ?\n" + 
					" and AR.ISOPEN_YN = ?\n" + 
					"	and (ART.TYPENUMBER = ? or ART.PREDEFINED = ?)";
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setLong(i++, billToCustomerID);
			stmt.setString(i++, "C");
			stmt.setString(i++, "Y");
			stmt.setInt(i++, 5);
			stmt.setString(i++, "N");
			rs = stmt.executeQuery();
			// An aggregate with no matching rows still returns one row holding SQL NULL, and
			// getDouble reads that NULL as 0, so a customer with no open credit gets 0.
			rs.next();
			openCredit = rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return openCredit;
	}

	@Override
	public double getDiscountAmount(List<Long> arTransactionIDList) throws ServerArchipelException {
		double discountAmount = 0;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The setting is read as a float and then widened, so the cap carries float precision
			// into the comparison.
			double maxDiscountCahsAppl = AppServer.getFloatSettingValue("MAXDISCOUNTCASHAPPL").floatValue();
			// Caps each transaction's discount at MAXDISCOUNTCASHAPPL. With AMOUNT 1000,
			// PAYMENTDISCOUNT 2 and a cap of 15, the raw 20 becomes 15. Only rows still before
			// their due date and with nothing applied yet count. If no row qualifies, SUM is NULL
			// and the result is 0.
			String sqlStatement = "select sum(case when ART.AMOUNT * IHE.PAYMENTDISCOUNT / 100 > ? then ?\n" + 
					"           else ART.AMOUNT * IHE.PAYMENTDISCOUNT / 100\n" + 
					"           end)\n" + 
					"  from ARTRANSACTION ART, INVOICEHEADEREXTRAINFO IHE\n" + 
					" where ART.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID\n" + 
					"   and IHE.PAYMENTTERMSDUEDATE > ?\n" + 
					"   and NVL(ART.TOTALAPPLIEDAMOUNT, 0) = ? "
					+ "  and ART.ARTRANSACTION_ID in ";
			// build the "(id1,id2,...)" list, the trailing comma is replaced by the closing parenthesis
			StringBuilder arTransactionIDStr = new StringBuilder("(");
			for (long artID : arTransactionIDList)
					ABSUtil.concatenateStringsToStringBuilder(arTransactionIDStr, artID + ",");
			// Turns the trailing comma into the closing parenthesis: ids 7 and 9 give "(7,9)". If
			// the list is empty, the builder stays "(" and lastIndexOf returns -1, so replace
			// throws before any query runs.
			arTransactionIDStr = arTransactionIDStr.replace(arTransactionIDStr.lastIndexOf(","), arTransactionIDStr.lastIndexOf(",") + 1, ")");
			sqlStatement = sqlStatement + arTransactionIDStr.toString();
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setDouble(i++, maxDiscountCahsAppl);
			stmt.setDouble(i++, maxDiscountCahsAppl);
			stmt.setDate(i++, Date.valueOf(LocalDate.now()));
			stmt.setDouble(i++, 0.00);
			rs = stmt.executeQuery();
			if (rs.next()) {
				discountAmount = rs.getDouble(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return discountAmount;
	}

	@Override
	public List<ARTransaction> getOpenCreditARTransactionList(long billToCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ARTransaction> openCreditTransactionList = new ArrayList<ARTransaction>();
		try {
			// Uses the same filter as getOpenCreditAmount, so the sum of this list matches that
			// total. Rows come oldest first by ARTRANSACTIONDATE.
			String sqlStatement = "select AR.ARTRANSACTION_ID, AR.AMOUNT, AR.TOTALAPPLIEDAMOUNT\n" + 
					"  from ARTRANSACTION AR, ARTRANSACTIONTYPE ART\n" + 
					" where AR.ARTRANSACTIONTYPE_ID = ART.ARTRANSACTIONTYPE_ID\n" + 
					" and AR.ARTRANSACTION_ID = AR.ORIGINALTRANSACTION_ID\n" + 
					" and AR.BILLTOCUSTOMER_LINK_ID = ?\n" + 
					" and AR.DEBITCREDIT = ?\n" + 
					" and AR.ISOPEN_YN = ?\n" + 
					"	and (ART.TYPENUMBER = ? or ART.PREDEFINED = ?)\n" + 
					" order by AR.ARTRANSACTIONDATE";
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setLong(i++, billToCustomerID);
			stmt.setString(i++, "C");
			stmt.setString(i++, "Y");
			stmt.setInt(i++, 5);
			stmt.setString(i++, "N");
			rs = stmt.executeQuery();
			while (rs.next()) {
				i = 1;
				ARTransaction art = new ARTransaction(rs.getLong(i++));
				art.setAmount(rs.getDouble(i++));
				art.setTotalAppliedAmount(rs.getDouble(i));
				// The query only returns rows with ISOPEN_YN 'Y', so the flag is set directly
				// instead of being read.
				art.setIsOpen_YN(true);
				openCreditTransactionList.add(art);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return openCreditTransactionList;
	}

	@Override
	public double getDiscountAmountART(long arTransactionID) throws ServerArchipelException {
		double discountAmount = 0;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			double maxDiscountCahsAppl = AppServer.getFloatSettingValue("MAXDISCOUNTCASHAPPL").floatValue();
			// Same cap rule as getDiscountAmount, for a single transaction, but without the
			// condition that nothing has been applied. Returns 0 when the due date has passed or
			// no row matches.
			String sqlStatement = "select case when ART.AMOUNT * IHE.PAYMENTDISCOUNT / 100 > ? then ?\n" + 
					"           else ART.AMOUNT * IHE.PAYMENTDISCOUNT / 100\n" + 
					"           end\n" + 
					"  from ARTRANSACTION ART, INVOICEHEADEREXTRAINFO IHE\n" + 
					" where ART.INVOICEHEADER_ID = IHE.INVOICEHEADER_ID\n" + 
					"   and IHE.PAYMENTTERMSDUEDATE > ?\n" + 
					"   and ART.ARTRANSACTION_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setDouble(i++, maxDiscountCahsAppl);
			stmt.setDouble(i++, maxDiscountCahsAppl);
			stmt.setDate(i++, Date.valueOf(LocalDate.now()));
			stmt.setLong(i, arTransactionID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				discountAmount = rs.getDouble(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return discountAmount;
	}


	@Override
	public int updateARBalance(long businessUnitID, long arBalanceID, Date endDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update ARTRANSACTION set ARBALANCE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where BUSINESSUNIT_ID = ? and ARBALANCE_ID is null and ARTRANSACTIONDATE <= ?");
			stmt.setLong(1, arBalanceID);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, businessUnitID);
			stmt.setDate(5, endDate);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void removeARBalance(long arBalanceID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update ARTRANSACTION set ARBALANCE_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where ARBALANCE_ID = ?");
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, arBalanceID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
