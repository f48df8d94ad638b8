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

}
