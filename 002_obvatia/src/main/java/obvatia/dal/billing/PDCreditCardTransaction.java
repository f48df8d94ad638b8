/*
 * Persists credit card transaction records and reads them back, mapping rows of
 * CREDITCARDTRANSACTION and the AR transaction, customer, currency, remit batch and web user rows
 * joined to them onto CreditCardTransaction objects. The constructor stores the default insert,
 * update, delete, single-record select and lock statements for the inherited persistence base,
 * which hands them to create, store and loadInfo. getCollection builds a filtered list query from
 * SelectionCriteria flags and reads its columns by running position. The remaining methods run
 * fixed SQL against the same table for status updates, remit batch lookups and partial refund
 * links, all on the connection held by Transaction.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for CreditCardTransaction. Each reader here walks result columns with a
 * running index, so the select lists and the reading code must keep the same column order and
 * count.
 */
@Repository
public final class PDCreditCardTransaction extends PersistenceDelegate<CreditCardTransaction> implements IPDCreditCardTransaction {

  /** Creates new PDCreditCardTransaction */
  public PDCreditCardTransaction() {
    //  creates the SQL statements used by default by the methods.
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();


    // LOAD is the single-record select that loadInfo expects, and LOCK_AND_GET_UPD_INFO reads the
    // audit pair under a row lock.
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  /**
   * Builds the query from the special conditions of the selection criteria and binds the remaining ones
   * through getSQLWhere() and doBindVariables().
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

    // The connection belongs to Transaction and is not closed here; only the result set and
    // statement are closed in finally.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    // orderBy -1 means no status flag was given, so no extra columns are appended and no order by
    // clause is added.
    int orderBy = -1;

    try {
      String sqlStatement = "";
      // Columns 1 to 43 are fixed: 1-25 from CREDITCARDTRANSACTION, 26-35 from AR, customer and
      // currency, 36-38 remit batch, 39-41 profile status, message and amount, 42-43 web user id
      // and login name. Flag-specific columns follow from position 44.
      String sqlColumns = "select A.CREDITCARDTRANSACTION_ID, A.BUSINESSUNIT_ID, A.CREATIONDATE, \n"
        + "      A.ORIGIN, A.INVOICEHEADER_ID, A.ARTRANSACTION_ID, \n"
        + "      A.STATUS, A.LASTEXPORTTIMESTAMP, A.PROFILENUMBER, \n"
        + "      A.MERCHANTID, A.REFUNDAMOUNT, A.ORIGINALTRANSACTION_ID, A.RETRYTRACE, \n"
        + "      A.CARDBRAND, A.TXREFNUM, A.TXREFIDX, A.PROCSTATUS, A.RESPDATETIME, A.APPROVALSTATUS, A.RESPCODE, \n"
        + "      A.AUTHORIZATIONCODE, A.PROCSTATUSMESSAGE, A.RESPCODEMESSAGE, \n"
        + "       A.SYSTEMUSER_ID, A.TIMESTAMP, \n"
        + "      AR.REMITIDENTIFICATION, AR.AMOUNT, AR.ARTRANSACTIONDATE, \n"
        + "      AR.BILLTOCUSTOMER_LINK_ID, C.CUSTOMERNUMBER, C.NAME,\n"
        + "      CR.CURRENCY_ID, CR.CODE, CR.INVOICEAMOUNTDECIMALS, AR.TOTALAPPLIEDAMOUNT, \n"
        + "      RB.REMITBATCH_ID, RB.BATCHNUMBER, RB.STATUS_ID, A.PROFILEPROCSTATUS, A.PROFILEPROCSTATUSMSG, A.AMOUNT  \n \t\t , A.WEBUSER_ID, (select W.LOGINNAME from WEBUSER W where W.WEBUSER_ID = A.WEBUSER_ID)\n";

      // The outer join keeps transactions whose AR row has no remit batch; their RB columns come
      // back null and the reading loop skips them.
      String sqlTables1 = "  from CREDITCARDTRANSACTION A, ARTRANSACTION AR left outer join REMITBATCH RB  on RB.REMITBATCH_ID = AR.REMITBATCH_ID \n";


      String sqlTables2 = "     , CUSTOMER C, CURRENCY CR \n";

      long buID = -1;
      //Query by business unit
      if (sc != null && sc.getConditionForField("buID") != null) {
        // The buID condition value must be a Long; any other type fails the cast and goes to the
        // exception handler.
        buID = ((Long) sc.getConditionForField("buID").value).longValue();
        //Removes this condition, so that it does not affect the call to method getSQLWhere(sc) from doBindVariables(stmt, sc)
        sc.removeCondition(sc.getConditionForField("buID"));

      }

      // The joins in the where clause are inner joins, so a transaction is listed only with an AR
      // row, customer and currency. A positive buID is written into the SQL as a literal, matching
      // customers by default unit or by an invoice unit in CUSTOMERACTIVITIES; zero or less adds
      // nothing.
      String sqlWhere = " where A.ARTRANSACTION_ID = AR.ARTRANSACTION_ID \n   AND AR.BILLTOCUSTOMER_LINK_ID = C.CUSTOMER_ID \n    AND AR.CURRENCY_ID = CR.CURRENCY_ID \n"
        + (buID > 0 ?
           "   AND (C.DEFAULTBUSINESSUNIT_ID = " + buID + " or \n       C.CUSTOMER_ID IN \n       (SELECT CUSTOMER_ID\n           FROM CUSTOMERACTIVITIES CA \n          WHERE CA.INVOICEBUSINESSUNIT_ID = " + buID + " )) \n " :
           "");

      String sqlOrderBy = "";

      //Query NOT settled
      if (sc != null && sc.getConditionForField("unSettled") != null) {
        // Each flag condition is removed from sc once handled, so the caller's criteria object
        // comes back without these conditions.
        sqlWhere += " and A.STATUS in (0,3) ";

        // When several flags are given, each adds its status filter and the later block overwrites
        // orderBy; the check order is unSettled, settled, cancelled, inProgress, so inProgress
        // wins if present.
        orderBy = 0;

        sc.removeCondition(sc.getConditionForField("unSettled"));
      }


      if (sc != null && sc.getConditionForField("origin") != null) {
        // The origin value must be an Integer; it is written into the SQL as a single literal.
        sqlWhere += " and A.ORIGIN in ( " + ((Integer) sc.getConditionForField("origin").value).intValue() + " ) ";
        sc.removeCondition(sc.getConditionForField("origin")); 
      }
      // if we do not want refunds then select all records where origin is not recinded
      if (sc != null && sc.getConditionForField("originNotRefund") != null) {
        // Excludes rows with origin 2, which the comment above links to refunds.
        sqlWhere += " and A.ORIGIN  <> " + 2;
        sc.removeCondition(sc.getConditionForField("originNotRefund"));
      }

      //Query settled
      if (sc != null && sc.getConditionForField("settled") != null) {
        sqlWhere += " and A.STATUS in (2, 6) ";
        sc.removeCondition(sc.getConditionForField("settled"));
        orderBy = 2;
      }

      //Query cancelled
      if (sc != null && sc.getConditionForField("cancelled") != null) {
        sqlWhere += " and A.STATUS in (4, 5) ";
        sc.removeCondition(sc.getConditionForField("cancelled"));
        orderBy = 3;
      }

      //Query in Progress
      if (sc != null && sc.getConditionForField("inProgress") != null) {
        sqlWhere += " and A.STATUS = 1 ";
        sc.removeCondition(sc.getConditionForField("inProgress"));
        orderBy = 1;
      }

      // Flag 0 appends one Y/N column at position 44 that is Y when an applied CASHAPPLICATION row
      // uses this AR transaction as credit; flag 1 appends three remit batch columns at 44-46.
      // Flags 2 and 3 add no columns.
      if (orderBy == 0) {
        sqlColumns += " , CASE\n" +
          "             WHEN ((SELECT COUNT(CA.CASHAPPLICATION_ID)\n" +
          "                      FROM CASHAPPLICATION CA\n" +
          "                     WHERE CA.CREDITARTRANSACTION_ID = A.ARTRANSACTION_ID\n" +
          "                       AND CA.UNAPPLIED_YN = 'N') > 0) THEN\n" +
          "              'Y'\n" +
          "             ELSE\n" +
          "              'N'\n" +
          "       END APPLIEDARTRANSACTION \n ";
        // Sorts by status descending first, so status 3 rows precede status 0 rows, then by date,
        // customer number and batch number.
        sqlOrderBy = " order by A.STATUS desc,  A.CREATIONDATE asc, C.CUSTOMERNUMBER asc, RB.BATCHNUMBER asc ";
      }
      else if (orderBy == 1) {
        sqlColumns += ", RB.Businessunit_Id, RB.BATCHDATE, RB.TOTALAMOUNT ";
        sqlOrderBy = " order by RB.BATCHNUMBER ";
      }
      else if (orderBy == 2) {
        sqlOrderBy = " order by AR.ARTRANSACTIONDATE ";
      }

      else if (orderBy == 3) {
        sqlOrderBy = " order by AR.ARTRANSACTIONDATE ";
      }
      
      // Built after every special condition is removed, so the generic clause and doBindVariables
      // cover the same remaining conditions; null means none remain.
      String  sqlWhereSC = getSQLWhere(sc);
      if (sqlWhereSC != null) {
        sqlWhere = sqlWhere.concat(" AND " + sqlWhereSC);
      }
      
      sqlStatement = sqlColumns + sqlTables1 + sqlTables2 + sqlWhere + sqlOrderBy;

      stmt = con.prepareStatement(sqlStatement);

      // The special clauses above use no placeholders, so the generic bindings start at the first
      // parameter.
      if (sqlWhereSC != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();
      // The fetch size is only used as the list's initial capacity.
      al = new ArrayList(rs.getFetchSize());

      while (rs.next()) {
        long id = rs.getLong(1);
        int index = 1;

        CreditCardTransaction creditcardtransaction = new CreditCardTransaction(id);

        // Column 1 was already read into id, so the index moves to 2 before the business unit
        // column.
        index++;
        long businessUnitID = rs.getLong(index++);
        if (rs.wasNull()) {
          creditcardtransaction.setBusinessUnit(null);
        }
        else {
          creditcardtransaction.setBusinessUnit(new BusinessUnit(businessUnitID));
        }
        creditcardtransaction.setCreationDate(rs.getDate(index++));
        creditcardtransaction.setOrigin(rs.getInt(index++));
        long invoiceHeaderID = rs.getLong(index++);
        if (rs.wasNull()) {
          creditcardtransaction.setInvoiceHeader(null);
        }
        else {
          creditcardtransaction.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
          // Loads the invoice header with a further query for each row that has one.
          genericLoadInfo(creditcardtransaction.getInvoiceHeader());
        }
        long artransactionID = rs.getLong(index++);
        if (rs.wasNull()) {
          creditcardtransaction.setArtransaction(null);
        }
        else {
          creditcardtransaction.setArtransaction(new ARTransaction(artransactionID));
        }
        creditcardtransaction.setStatus(rs.getInt(index++));
        creditcardtransaction.setLastExportTimestamp(rs.getTimestamp(index++));
        // PROFILENUMBER is stored encrypted by createOrStore and decrypted here on read.
        creditcardtransaction.setProfileNumber(ABSCripto.decryptPassword(rs.getString(index++)));
        creditcardtransaction.setMerchantID(rs.getLong(index++));
        creditcardtransaction.setRefundAmount(rs.getDouble(index++));

        long originalTransactionID = rs.getLong(index++);
        if (rs.wasNull()) {
          creditcardtransaction.setOriginalTransaction(null);
        } else {
          creditcardtransaction.setOriginalTransaction(new CreditCardTransaction(originalTransactionID));
        }

        creditcardtransaction.setRetryTrace(rs.getLong(index++));
        creditcardtransaction.setCardBrand(rs.getString(index++));
        creditcardtransaction.setTxRefNum(rs.getString(index++));
        creditcardtransaction.setTxRefldx(rs.getInt(index++));
        creditcardtransaction.setProcStatus(rs.getString(index++));
        creditcardtransaction.setRespDateTime(rs.getTimestamp(index++));
        creditcardtransaction.setApprovalStatus(rs.getInt(index++));
        creditcardtransaction.setRespCode(rs.getString(index++));
        creditcardtransaction.setAuthorizationCode(rs.getString(index++));
        creditcardtransaction.setProcStatusMessage(getStrFromReader(rs.getCharacterStream(index++)));
        creditcardtransaction.setRespCodeMessage(getStrFromReader(rs.getCharacterStream(index++)));

        creditcardtransaction.setSystemUserID(rs.getLong(index++));
        creditcardtransaction.setTimestamp(rs.getTimestamp(index++));
        // The inner join on ARTRANSACTION_ID means column 6 is never null here, so
        // getArtransaction is set before these AR columns are copied.
        creditcardtransaction.getArtransaction().setRemitIdentification(rs.getString(index++));
        creditcardtransaction.getArtransaction().setAmount(rs.getDouble(index++));
        creditcardtransaction.getArtransaction().setArtransactionDate(rs.getDate(index++));

        creditcardtransaction.getArtransaction().setBillToCustomerLinK(new CustomerLink(rs.getLong(index++)));
        creditcardtransaction.getArtransaction().getBillToCustomerLinK().setCustomerNumber(rs.getLong(index++));
        creditcardtransaction.getArtransaction().getBillToCustomerLinK().setName(rs.getString(index++));

        creditcardtransaction.getArtransaction().setCurrency(new Currency(rs.getLong(index++)));
        creditcardtransaction.getArtransaction().getCurrency().setCode(rs.getString(index++));
        creditcardtransaction.getArtransaction().getCurrency().setInvoiceAmountDecimals(rs.getInt(index++));
        creditcardtransaction.getArtransaction().setTotalAppliedAmount(rs.getDouble(index++));
        // Column 36 is the remit batch id; when it is null the batch number and status columns are
        // skipped, taking the index from 37 to 39 without reading.
        long remitBatch_id = rs.getLong(index++);
        if (!rs.wasNull()) {
          creditcardtransaction.getArtransaction().setRemitBatch(new RemitBatch(remitBatch_id));

          creditcardtransaction.getArtransaction().getRemitBatch().setBatchNumber(rs.getLong(index++));
          creditcardtransaction.getArtransaction().getRemitBatch().setStatus(new Status(rs.getLong(index++)));
        } else {
          index = index + 2;
        }

        creditcardtransaction.setProfileProcStatus(rs.getString(index++));
        creditcardtransaction.setProfileProcStatusMsg(getStrFromReader(rs.getCharacterStream(index++)));
        creditcardtransaction.setAmount(rs.getDouble(index++));

        // WEBUSER_ID and its login name are read before any flag-specific columns because the
        // select list puts them before the appended columns, so the two orders must be kept in
        // step when columns change.
        long webUserID = rs.getLong(index++);
        // Without a web user the login name column is skipped so the flag columns that follow stay
        // aligned.
        if (!rs.wasNull()) {
          creditcardtransaction.setWebUser(new WEBUser(webUserID));
          creditcardtransaction.getWebUser().setLoginName(rs.getString(index++));
        } else {
          index++;
        }

        // Reads the flag-specific columns appended after position 43, using the same orderBy the
        // query was built with.
        if (orderBy == 0) {
          creditcardtransaction.getArtransaction().setAppliedArtransaction("Y".equalsIgnoreCase(rs.getString(index++)));
        }
        else if (orderBy == 1) {
          if (creditcardtransaction.getArtransaction().getRemitBatch() != null) {
            creditcardtransaction.getArtransaction().getRemitBatch().setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            creditcardtransaction.getArtransaction().getRemitBatch().setBatchDate(rs.getDate(index++));
            creditcardtransaction.getArtransaction().getRemitBatch().setTotalAmount(rs.getDouble(index++));
          } else {
            // With no remit batch the three extra in-progress columns are skipped without reading,
            // keeping the column cursor aligned with the select list.
            index = index + 3;
          }
        }

        // Rows are added in the order produced by the flag's order by clause, or in database order
        // when no flag was given.
        al.add(creditcardtransaction);
      } //while
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  @Override
  public void loadInfo(PreparedStatement stmt, CreditCardTransaction po) throws Exception {
    ResultSet rs = null;
    try {
      int index = 1;
      CreditCardTransaction creditcardtransaction = (CreditCardTransaction) po;

      stmt.setLong(1, creditcardtransaction.getID());
      rs = stmt.executeQuery();
      if (rs.next()) {

        // Starts at 2 because column 1 is the id already held by the object.
        index = 2;
        long businessUnitID = rs.getLong(index++);
        if (rs.wasNull()) {
          creditcardtransaction.setBusinessUnit(null);
        }
        else {
          creditcardtransaction.setBusinessUnit(new BusinessUnit(businessUnitID));
        }
        creditcardtransaction.setCreationDate(rs.getDate(index++));
        creditcardtransaction.setOrigin(rs.getInt(index++));
        long invoiceHeaderID = rs.getLong(index++);
        if (rs.wasNull()) {
          creditcardtransaction.setInvoiceHeader(null);
        }
        else {
          // Only the invoice header id is set here; loadDetails loads the header and its currency.
          creditcardtransaction.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
        }
        long artransactionID = rs.getLong(index++);
        if (rs.wasNull()) {
          creditcardtransaction.setArtransaction(null);
        }
        else {
          creditcardtransaction.setArtransaction(new ARTransaction(artransactionID));
        }
        creditcardtransaction.setStatus(rs.getInt(index++));
        creditcardtransaction.setLastExportTimestamp(rs.getTimestamp(index++));
        // The stored profile number is decrypted, the reverse of the encryption in createOrStore.
        creditcardtransaction.setProfileNumber(ABSCripto.decryptPassword(rs.getString(index++)));
        creditcardtransaction.setMerchantID(rs.getLong(index++));
        creditcardtransaction.setRefundAmount(rs.getDouble(index++));
        long linkedID = rs.getLong(index++);
        if (rs.wasNull()) {
          creditcardtransaction.setOriginalTransaction(null);
        }
        else {
          creditcardtransaction.setOriginalTransaction(new CreditCardTransaction(linkedID));
        }
        creditcardtransaction.setRetryTrace(rs.getLong(index++));
        creditcardtransaction.setCardBrand(rs.getString(index++));
        creditcardtransaction.setTxRefNum(rs.getString(index++));
        creditcardtransaction.setTxRefldx(rs.getInt(index++));
        creditcardtransaction.setProcStatus(rs.getString(index++));
        creditcardtransaction.setRespDateTime(rs.getTimestamp(index++));
        creditcardtransaction.setApprovalStatus(rs.getInt(index++));
        creditcardtransaction.setRespCode(rs.getString(index++));
        creditcardtransaction.setAuthorizationCode(rs.getString(index++));
        creditcardtransaction.setProcStatusMessage(getStrFromReader(rs.getCharacterStream(index++)));
        creditcardtransaction.setRespCodeMessage(getStrFromReader(rs.getCharacterStream(index++)));
        creditcardtransaction.setProfileProcStatus(rs.getString(index++));
        creditcardtransaction.setProfileProcStatusMsg(getStrFromReader(rs.getCharacterStream(index++)));
        creditcardtransaction.setSystemUserID(rs.getLong(index++));
        creditcardtransaction.setTimestamp(rs.getTimestamp(index++));

        //Entity [artransaction]
        if (creditcardtransaction.getArtransaction() != null) {
          creditcardtransaction.getArtransaction().setRemitIdentification(rs.getString(index++));
          creditcardtransaction.getArtransaction().setAmount(rs.getDouble(index++));
          linkedID = rs.getLong(index++);
          // The AR type and business unit objects are created from their ids only, without
          // loading.
          creditcardtransaction.getArtransaction().setARTransactionType(new ARTransactionType(linkedID));
          creditcardtransaction.getArtransaction().setDebitCredit(rs.getString(index++));
          creditcardtransaction.getArtransaction().setInvoiceNumber(rs.getLong(index++));
          linkedID = rs.getLong(index++);
          creditcardtransaction.getArtransaction().setBusinessUnit(new BusinessUnit(linkedID));
          creditcardtransaction.getArtransaction().setArtransactionDate(rs.getDate(index++));
          creditcardtransaction.getArtransaction().setBillToCustomerLinK(new CustomerLink(rs.getLong(index++)));
          // [artransaction].[customer] Entity
          creditcardtransaction.getArtransaction().getBillToCustomerLinK().setCustomerNumber(rs.getLong(index++));
          creditcardtransaction.getArtransaction().getBillToCustomerLinK().setName(rs.getString(index++));
          //end of [artransaction].[customer] Entity

          creditcardtransaction.getArtransaction().setCurrency(new Currency(rs.getLong(index++)));
          creditcardtransaction.getArtransaction().getCurrency().setCode(rs.getString(index++));
          creditcardtransaction.getArtransaction().getCurrency().setInvoiceAmountDecimals(rs.getInt(index++));

          linkedID = rs.getLong(index++);
          if (rs.wasNull()) {
            creditcardtransaction.getArtransaction().setRemitBatch(null);
          } else {
            creditcardtransaction.getArtransaction().setRemitBatch(new RemitBatch(linkedID));
          }

          // A missing AR balance leaves the reference null rather than an object with id 0.
          long arBalanceID = rs.getLong(index++);
          if (rs.wasNull()) {
            creditcardtransaction.getArtransaction().setARBalance(null);
          } else {
            creditcardtransaction.getArtransaction().setARBalance(new ARBalance(arBalanceID));
          }

          // APPLIEDAMOUNT is computed in SQL as AR amount minus total applied amount; for example
          // 100 and 30 give 70.
          creditcardtransaction.getArtransaction().setAppliedAmount(rs.getDouble(index++));
          //end of [artransaction] Entity
        } else {
          // Without an AR transaction the 16 joined AR, customer and currency columns are skipped.
          index += 16;
        }

        // The transaction's own amount and web user come after the AR block, so they are read
        // correctly only if the AR block consumed or skipped exactly 16 columns.
        creditcardtransaction.setAmount(rs.getDouble(index++));

        long webUserID = rs.getLong(index++);
        if (!rs.wasNull()) {
          creditcardtransaction.setWebUser(new WEBUser(webUserID));
          creditcardtransaction.getWebUser().setLoginName(rs.getString(index++));
        } else {
          index++;
        }

      }
      else {
        // No row for the id raises an SQLException whose vendor code is NO_DATA_FOUND.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }
    finally {
      // close the ResultSet
      DbUtils.close(rs);
    }

  }

  /**
   * Loads the details of a given entity
   */
  @Override
  public void loadDetails(CreditCardTransaction po) throws ServerArchipelException {
    // Fills references that loadInfo left holding only ids: the invoice header, the original
    // transaction and the remit batch.
    CreditCardTransaction creditcardtransaction = (CreditCardTransaction) po;
    if (creditcardtransaction.getInvoiceHeader() != null) {
      genericLoadInfo(creditcardtransaction.getInvoiceHeader());
      // The header must be loaded first, because its currency reference comes from the loaded
      // header.
      genericLoadInfo(creditcardtransaction.getInvoiceHeader().getCurrency());
    }
    if (creditcardtransaction.getOriginalTransaction() != null) {
      // Loads the original transaction's own columns but not its details, so the chain stops after
      // one step.
      loadInfo(creditcardtransaction.getOriginalTransaction());
    }
    if (creditcardtransaction.getArtransaction() != null && creditcardtransaction.getArtransaction().getRemitBatch() != null) {
      genericLoad(creditcardtransaction.getArtransaction().getRemitBatch());
    }
     
  }


  /**
   * Binds one parameter list for both the insert and update statements. On create the new id is
   * bound at position 1 and the columns run 2-29; on store the columns run 1-28 and the id goes
   * last at 29 for the where clause. Returns the new id on create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    long id = 0;

    int index = 1;
    CreditCardTransaction creditcardtransaction = (CreditCardTransaction) po;
    if (createOperation) {
      // get next ID and
      // set object's ID
      try {
        // The id is drawn from the inherited table sequence before the insert and also assigned to
        // the object.
        id = getTableNextID(Transaction.getConnection(), "CREDITCARDTRANSACTION");
      } catch (Exception ex) {
        // Any failure to get the id is rethrown as an SQLException with a message from the
        // resource bundle, without the original cause.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }

      creditcardtransaction.setID(id);

      stmt.setLong(1, creditcardtransaction.getID());
      index++;
    }

    // Null references are written as NULL NUMERIC, and the index is advanced once after either
    // branch.
    if (creditcardtransaction.getBusinessUnit() == null) {
      stmt.setNull(index, Types.NUMERIC);
    }
    else {
      stmt.setLong(index, creditcardtransaction.getBusinessUnit().getID());
    }
    index++;
    stmt.setDate(index++, creditcardtransaction.getCreationDate());
    stmt.setInt(index++, creditcardtransaction.getOrigin());
    if (creditcardtransaction.getInvoiceHeader() == null) {
      stmt.setNull(index, Types.NUMERIC);
    }
    else {
      stmt.setLong(index, creditcardtransaction.getInvoiceHeader().getID());
    }
    index++;
    if (creditcardtransaction.getArtransaction() == null) {
      stmt.setNull(index, Types.NUMERIC);
    }
    else {
      stmt.setLong(index, creditcardtransaction.getArtransaction().getID());
    }
    index++;
    stmt.setInt(index++, creditcardtransaction.getStatus());
    stmt.setTimestamp(index++, creditcardtransaction.getLastExportTimestamp());
    // The profile number is encrypted before it is written.
    stmt.setString(index++, ABSCripto.encryptPassword(creditcardtransaction.getProfileNumber()));
    stmt.setLong(index++, creditcardtransaction.getMerchantID());
    stmt.setDouble(index++, creditcardtransaction.getRefundAmount());

    if (creditcardtransaction.getOriginalTransaction() == null) {
      stmt.setNull(index, Types.NUMERIC);
    }
    else {
      stmt.setLong(index, creditcardtransaction.getOriginalTransaction().getID());
    }
    index++;
    //Always save the current creditcardtransaction id as retry trace
    stmt.setLong(index++, creditcardtransaction.getID());

    stmt.setString(index++, creditcardtransaction.getCardBrand());
    stmt.setString(index++, creditcardtransaction.getTxRefNum());
    stmt.setInt(index++, creditcardtransaction.getTxRefldx());
    stmt.setString(index++, creditcardtransaction.getProcStatus());
    stmt.setTimestamp(index++, creditcardtransaction.getRespDateTime());
    stmt.setInt(index++, creditcardtransaction.getApprovalStatus());
    stmt.setString(index++, creditcardtransaction.getRespCode());
    stmt.setString(index++, creditcardtransaction.getAuthorizationCode());
    if (creditcardtransaction.getProcStatusMessage() != null) {
      // The three message columns are written as character streams of the string's length, or as
      // NULL CLOB when absent.
      stmt.setCharacterStream(index++, new StringReader(creditcardtransaction.getProcStatusMessage()), creditcardtransaction.getProcStatusMessage().length());
    } else {
      stmt.setNull(index++, Types.CLOB);
    }
    if (creditcardtransaction.getRespCodeMessage() != null) {
      stmt.setCharacterStream(index++, new StringReader(creditcardtransaction.getRespCodeMessage()), creditcardtransaction.getRespCodeMessage().length());
    } else {
      stmt.setNull(index++, Types.CLOB);
    }

    stmt.setString(index++, creditcardtransaction.getProfileProcStatus());
    if (creditcardtransaction.getProfileProcStatusMsg() != null) {
      stmt.setCharacterStream(index++, new StringReader(creditcardtransaction.getProfileProcStatusMsg()), creditcardtransaction.getProfileProcStatusMsg().length());
    } else {
      stmt.setNull(index++, Types.CLOB);
    }

    stmt.setDouble(index++, creditcardtransaction.getAmount());

    if (creditcardtransaction.getWebUser() != null) {
      stmt.setLong(index++, creditcardtransaction.getWebUser().getID());
    } else {
      stmt.setNull(index++, Types.NUMERIC);
    }

    // The audit pair is the given system user and the current time, set on every create and store.
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) {
      // Only the update statement has the trailing where placeholder for the id.
      stmt.setLong(index++, po.getID());
    }
    int rows = stmt.executeUpdate();

    // An update that matches no row raises NO_DATA_FOUND; an insert is not checked this way.
    if (!createOperation && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    return id;
  }

  /** [POST-CONDITION] The database will be updated and the set will have the ID filled with a valid value. */
  @Override
  public long create(PreparedStatement stmt, CreditCardTransaction po, long sysUserID) throws Exception {
    // The id set on po here is the same one returned.
    return createOrStore(stmt, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, CreditCardTransaction po, long sysUserID) throws Exception {
    // Store discards the returned 0.
    createOrStore(stmt, po, sysUserID, false);
  }

  /**
   * The where 0 = 0 clause lets callers append conditions that each begin with and.
   */
  private static String getSQLSelectAll() {
    return
      "select A.CREDITCARDTRANSACTION_ID, A.BUSINESSUNIT_ID, A.CREATIONDATE, "
      + "     A.ORIGIN, A.INVOICEHEADER_ID, A.ARTRANSACTION_ID, "
      + "      A.STATUS, A.LASTEXPORTTIMESTAMP, A.PROFILENUMBER, "
      + "      A.MERCHANTID, A.REFUNDAMOUNT, A.ORIGINALTRANSACTION_ID, A.RETRYTRACE, "
      + "     A.CARDBRAND, A.TXREFNUM, A.TXREFIDX, A.PROCSTATUS, A.RESPDATETIME, A.APPROVALSTATUS, A.RESPCODE, "
      + "      A.AUTHORIZATIONCODE, A.PROCSTATUSMESSAGE, A.RESPCODEMESSAGE, A.PROFILEPROCSTATUS, A.PROFILEPROCSTATUSMSG, "
      + "       A.SYSTEMUSER_ID, A.TIMESTAMP "
      + "  from CREDITCARDTRANSACTION A "
      + " where 0 = 0 ";
  }

  /**
   * The AR, customer and currency group is outer-joined so a transaction without an AR row still
   * returns one row, with those columns null. The web user login name is read by a scalar
   * subquery.
   */
  private static String getSQLSelectOneRecord() {
    return
      "select A.CREDITCARDTRANSACTION_ID, A.BUSINESSUNIT_ID, A.CREATIONDATE, "
      + "     A.ORIGIN, A.INVOICEHEADER_ID, A.ARTRANSACTION_ID, "
      + "      A.STATUS, A.LASTEXPORTTIMESTAMP, A.PROFILENUMBER, "
      + "      A.MERCHANTID, A.REFUNDAMOUNT, A.ORIGINALTRANSACTION_ID, A.RETRYTRACE, "
      + "     A.CARDBRAND, A.TXREFNUM, A.TXREFIDX, A.PROCSTATUS, A.RESPDATETIME, A.APPROVALSTATUS, A.RESPCODE, "
      + "      A.AUTHORIZATIONCODE, A.PROCSTATUSMESSAGE, A.RESPCODEMESSAGE, A.PROFILEPROCSTATUS, A.PROFILEPROCSTATUSMSG, "
      + "      A.SYSTEMUSER_ID, A.TIMESTAMP, "
      + "     AR.REMITIDENTIFICATION, AR.AMOUNT, AR.ARTRANSACTIONTYPE_ID, AR.DEBITCREDIT, AR.INVOICENUMBER, AR.BUSINESSUNIT_ID, AR.ARTRANSACTIONDATE, "
      + "      AR.BILLTOCUSTOMER_LINK_ID, C.CUSTOMERNUMBER, C.NAME, "
      + "     CR.CURRENCY_ID, CR.CODE, CR.INVOICEAMOUNTDECIMALS, AR.REMITBATCH_ID, AR.ARBALANCE_ID, "
      + "        (AR.AMOUNT-AR.TOTALAPPLIEDAMOUNT) APPLIEDAMOUNT, " +
      "\t\t\t A.AMOUNT " +
      " \t\t , A.WEBUSER_ID, (select W.LOGINNAME from WEBUSER W where W.WEBUSER_ID = A.WEBUSER_ID) "+
      "  from CREDITCARDTRANSACTION A left outer join "
      + "(ARTRANSACTION AR join CUSTOMER C on AR.BILLTOCUSTOMER_LINK_ID = C.CUSTOMER_ID  join CURRENCY CR on AR.CURRENCY_ID = CR.CURRENCY_ID ) "
      + " on A.ARTRANSACTION_ID = AR.ARTRANSACTION_ID "
      + " where CREDITCARDTRANSACTION_ID = ? ";
  }

  /**
   * 29 columns and 29 placeholders, in the order createOrStore binds them.
   */
  private static String getSQLInsert() {
    return "insert into CREDITCARDTRANSACTION ( CREDITCARDTRANSACTION_ID, BUSINESSUNIT_ID,"
      + " CREATIONDATE, ORIGIN, INVOICEHEADER_ID,"
      + " ARTRANSACTION_ID, "
      + " STATUS, LASTEXPORTTIMESTAMP, PROFILENUMBER, "
      + " MERCHANTID, REFUNDAMOUNT, ORIGINALTRANSACTION_ID, RETRYTRACE,"
      + " CARDBRAND, TXREFNUM, TXREFIDX, PROCSTATUS, RESPDATETIME, APPROVALSTATUS, RESPCODE, "
      + " AUTHORIZATIONCODE, PROCSTATUSMESSAGE, RESPCODEMESSAGE, PROFILEPROCSTATUS, PROFILEPROCSTATUSMSG,"
      + " AMOUNT, WEBUSER_ID,"
      + " SYSTEMUSER_ID, TIMESTAMP ) values ( "
      + getParams(29) + " )";
  }

  /**
   * 28 assignments plus the id in the where clause, matching the store binding order.
   */
  private static String getSQLUpdate() {
    return "update CREDITCARDTRANSACTION set "
      + " BUSINESSUNIT_ID = ?, CREATIONDATE = ?, "
      + " ORIGIN = ?, INVOICEHEADER_ID = ?, ARTRANSACTION_ID = ?, "
      + "  STATUS = ?, LASTEXPORTTIMESTAMP = ?, PROFILENUMBER = ?, "
      + "  MERCHANTID = ?, REFUNDAMOUNT = ?, ORIGINALTRANSACTION_ID = ?, RETRYTRACE = ?, "
      + " CARDBRAND = ?, TXREFNUM = ?, TXREFIDX = ?, PROCSTATUS = ?, RESPDATETIME = ?, APPROVALSTATUS = ?, RESPCODE = ?, "
      + " AUTHORIZATIONCODE = ?, PROCSTATUSMESSAGE = ?, RESPCODEMESSAGE = ?, PROFILEPROCSTATUS = ?, PROFILEPROCSTATUSMSG = ?, "
      + " AMOUNT = ?, WEBUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
      + " where CREDITCARDTRANSACTION_ID = ? ";
  }

  private static String getSQLDelete() {
    return "delete from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = ? ";
  }

  /**
   * The for update clause holds a row lock until the surrounding transaction ends.
   */
  private static String getLockAndGetUpdateInfo() {
    return "select SYSTEMUSER_ID, TIMESTAMP from CREDITCARDTRANSACTION "
      + "where CREDITCARDTRANSACTION_ID = ? "
      + "for update ";
  }

  /**
   * Maps a property name of the selection criteria to its database column.
   */
  @Override
  public String getDBColumnByProperty(String property) {
    // A null property fails on equals with a NullPointerException, and an unknown one raises
    // IllegalArgumentException.
    if (property.equals("businessUnit")) {

      return "A.BUSINESSUNIT_ID";
    }
    if (property.equals("creationDate")) {

      return "A.CREATIONDATE";
    }
    if (property.equals("origin")) {

      return "A.ORIGIN";
    }
    if (property.equals("transactiondate")) {

      return "AR.ARTRANSACTIONDATE";
    }
    if (property.equals("customer")) {

      return "AR.BILLTOCUSTOMER_LINK_ID";
    }
    if (property.equals("customerNumber")) {

      return "C.CUSTOMERNUMBER";
    }
    if (property.equals("batchNumber")) {

      // The RB alias exists only in getCollection's query, so this property works there alone.
      return "RB.BATCHNUMBER";
    }
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  @Override
  public void updateCreditCardTransactionStatus( long creditcardtrans_id, int status )
  throws ServerArchipelException
  {
    // A refund amount of 0 leaves REFUNDAMOUNT unchanged, and null strings leave their columns
    // unchanged.
    updateCreditCardTransactionStatus(creditcardtrans_id, status, null, null, 0);
  }

  @Override
  public void updateCreditCardTransactionStatus( long creditcardtrans_id, int status, double refundAmount )
  throws ServerArchipelException
  {
    // Passing a refund amount of 0 here also leaves REFUNDAMOUNT unchanged.
    updateCreditCardTransactionStatus(creditcardtrans_id, status, null, null, refundAmount);
  }

  @Override
  public void updateCreditCardTransactionStatus( long creditcardtrans_id, int status, String procStatus,
                                                 String procStatusMessage )
  throws ServerArchipelException
  {
    // Either string may be null, which leaves that column unchanged.
    updateCreditCardTransactionStatus(creditcardtrans_id, status, procStatus, procStatusMessage, 0);
  }

  /** Update the CreditCardTransaction */
  @Override
  public void updateCreditCardTransactionStatus( long creditcardtrans_id, int status, String procStatus,
                                                 String procStatusMessage, double refundAmount )
  throws ServerArchipelException
  {
    // The SQL contains only the optional columns given, and they are bound in the same order. For
    // example procStatus given, message null and refund 0 give five parameters: status,
    // procStatus, system user, timestamp, id.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try
    {
      String sqlStatement = "update creditcardtransaction\n" +
                            "   set status = ?," +
                            (procStatus != null ? " procStatus = ?, " : " " ) +
                            (procStatusMessage != null ? " procStatusMessage = ?, " : " ") +
                            (refundAmount != 0 ? " refundamount = ?, " : " " ) +
                            " systemuser_id = ?, timestamp = ? " +
                            "where creditcardtransaction_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setInt(idx++, status);
      if (procStatus != null)
        stmt.setString(idx++, procStatus);
      if (procStatusMessage != null)
        stmt.setCharacterStream(idx++, new StringReader(procStatusMessage), procStatusMessage.length());
      // Because 0 is the skip value, this method cannot set the refund amount to zero.
      if (refundAmount != 0)
        stmt.setDouble(idx++, refundAmount);

      // The audit user comes from the inherited getSysUserID, the time from the clock.
      stmt.setLong(idx++, getSysUserID());
      stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(idx++, creditcardtrans_id);
      // The row count is not checked, so an unknown id updates nothing and raises no error.
      stmt.executeUpdate();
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


  /** Verify if the credit card transaction exists
   * @param  orderID - the creditcard transaction id
   * @return if yes, returns the loaded CreditCardTransaction, otherwise null
   * @throws ServerArchipelException
   */
  @Override
  public CreditCardTransaction existCreditCardTransaction( long orderID )
  throws ServerArchipelException
  {
    // Returns null when no row has the id. Otherwise the id is probed first and the object is then
    // filled by the inherited load.
    CreditCardTransaction creditcardTrans = null;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      String sqlStatement = " select creditcardtransaction_id from creditcardtransaction cct where cct.creditcardtransaction_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, orderID);
      rs = stmt.executeQuery();

      if (rs.next())
      {
        long id = rs.getLong(1);
        if (!rs.wasNull())
        {
          creditcardTrans = new CreditCardTransaction(id);
          load(creditcardTrans);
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
    return creditcardTrans;
  }

  @Override
  public void updateCreditCardTransactionInfo( long creditcardtrans_id, int status, String cardBrand, String txRefNum, int txRefIdx, String procStatus,
                                               Timestamp respDateTime, int approvalStatus, String respCode, String authorizationCode, String procStatusMessage,
                                               String respCodeMessage, String profileProcStatus, String profileProcStatusMsg)
  throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try
    {
      // Every column in the list is always written, so null arguments clear the matching columns.
      String sqlStatement = "update creditcardtransaction cct\n" +
                            "   set cct.status            = ?,\n" +
                            "       cct.cardbrand         = ?,\n" +
                            "       cct.txrefnum          = ?,\n" +
                            "       cct.txrefidx          = ?,\n" +
                            "       cct.procstatus        = ?,\n" +
                            "       cct.respdatetime      = ?,\n" +
                            "       cct.approvalstatus    = ?,\n" +
                            "       cct.respcode          = ?,\n" +
                            "       cct.authorizationcode = ?,\n" +
                            "       cct.procstatusmessage  = ?,\n" +
                            "       cct.respcodemessage   = ?\n," +
                            "        cct.profileprocstatus   = ?, \n" +
                            "       cct.profileprocstatusmsg   = ?, \n" +
                            "       systemuser_id = ?, timestamp = ? " +
                            " where creditcardtransaction_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setInt(1, status);
      stmt.setString(2, cardBrand);
      stmt.setString(3, txRefNum);
      stmt.setInt(4, txRefIdx);
      stmt.setString(5, procStatus);
      stmt.setTimestamp(6, respDateTime);
      stmt.setInt(7, approvalStatus);
      stmt.setString(8, respCode);
      stmt.setString(9, authorizationCode);

      // The message columns are written as character streams or as NULL CLOB when absent.
      if (procStatusMessage != null) {
        stmt.setCharacterStream(10, new StringReader(procStatusMessage), procStatusMessage.length());
      } else {
        stmt.setNull(10, Types.CLOB);
      }

      if (respCodeMessage != null) {
        stmt.setCharacterStream(11, new StringReader(respCodeMessage), respCodeMessage.length());
      } else {
        stmt.setNull(11, Types.CLOB);
      }

      stmt.setString(12, profileProcStatus);
      if (profileProcStatusMsg != null) {
        stmt.setCharacterStream(13, new StringReader(profileProcStatusMsg), profileProcStatusMsg.length());
      } else {
        stmt.setNull(13, Types.CLOB);
      }

      // Placeholders 14-16 are the audit user, the current time and the transaction id.
      stmt.setLong(14, getSysUserID());
      stmt.setTimestamp(15, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(16, creditcardtrans_id);
      stmt.executeUpdate();
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      // A failure while closing the statement is also passed to the exception handler.
      try {
        DbUtils.close(stmt);
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /** Select the in-progress records related with the given remit batch
   * @param remitbatch_id - the remitbatch id
   */
  @Override
  public ArrayList getCollectionForRemitBatch( long remitbatch_id )
  throws ServerArchipelException
  {

    // Returns only status 1 transactions whose AR row belongs to the batch. Each item holds the
    // transaction id and an ARTransaction with only its id set.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try
    {
      String sqlStatement = "select cct.creditcardtransaction_id, art.artransaction_id\n" +
                            "  from creditcardtransaction cct, artransaction art\n" +
                            " where cct.artransaction_id = art.artransaction_id\n" +
                            "   and art.remitbatch_id = ?\n" +
                            "   and cct.status = 1";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, remitbatch_id);
      rs = stmt.executeQuery();
      al = new ArrayList();
      CreditCardTransaction cct = null;
      while (rs.next())
      {
        long id = rs.getLong(1);
        cct = new CreditCardTransaction(id);
        cct.setArtransaction(new ARTransaction(rs.getLong(2)));
        al.add(cct);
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
    return al;
  }

  @Override
  public ArrayList getCollectionOfNewCCTForBU(long bu_id) throws ServerArchipelException{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    CreditCardTransaction cct = null;

    try
    {
      // The outer join to REMITBATCH keeps status 0 or 3 transactions whose AR row has no batch.
      String sqlStatement = "select cct.creditcardtransaction_id, art.remitbatch_id, rb.batchnumber, rb.batchdate\n" +
                            "  from creditcardtransaction cct, \n" +
                            "       artransaction art left outer join remitbatch rb on rb.remitbatch_id = art.remitbatch_id\n" +
                            " where cct.status in (?, ?)\n" +
                            "   and cct.businessunit_id = ?\n" +
                            "   and cct.artransaction_id = art.artransaction_id \n";

      stmt = con.prepareStatement(sqlStatement);

      int i = 1;
      // Statuses 0 and 3 are bound as parameters, not written into the SQL.
      stmt.setInt(i++, 0);
      stmt.setInt(i++, 3);

      stmt.setLong(i++, bu_id);
      rs = stmt.executeQuery();
      al = new ArrayList();

      while (rs.next())
      {
        cct = new CreditCardTransaction(rs.getLong(1));
        long id = rs.getLong(2);
        if (!rs.wasNull()) {
          // The ARTransaction is created without an id; it only carries the remit batch number and
          // date, or a null batch.
          cct.setArtransaction(new ARTransaction());
          cct.getArtransaction().setRemitBatch(new RemitBatch(id));
          //the remit batch related with this artransaction
          cct.getArtransaction().getRemitBatch().setBatchNumber(rs.getLong(3));
          cct.getArtransaction().getRemitBatch().setBatchDate(rs.getDate(4));
        } else {
          cct.setArtransaction(new ARTransaction());
          cct.getArtransaction().setRemitBatch(null);
        }
        al.add(cct);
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
    return al;
  }

  /** Count the new CreditCardTransactions related with a transaction on the given remit batch id
   * @param remitbatch_id - the remitbatch id
   */
  @Override
  public long getNumberOfNewCCTInARemitBatch( long remitbatch_id )
  throws ServerArchipelException
  {

    // Counts status 0 transactions whose AR row is in the batch.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long noOfCCT = -1;

    try
    {
      String sqlStatement = "select count(cct.creditcardtransaction_id) \n" +
                            "  from creditcardtransaction cct, artransaction art \n" +
                            " where cct.status = 0 \n" +
                            "   and cct.artransaction_id = art.artransaction_id \n" +
                            "   and art.remitbatch_id = ? \n";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, remitbatch_id);
      rs = stmt.executeQuery();
      // A count query returns one row even when nothing matches, giving 0; -1 remains only if no
      // row is read.
      while (rs.next())
      {
        noOfCCT = rs.getLong(1);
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
    return noOfCCT;
  }

  /** Links a partial refund AR transaction to its parent credit card transaction */
  @Override
  public void insertPartialRefundARTransaction(long arTransactionID, long parentID)
            throws ServerArchipelException{
    // Adds one CREDITCARDTRANSACTIONREFUND row linking the parent credit card transaction to the
    // refund's AR transaction, stamped with the current user and time.
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      conn = Transaction.getConnection();
      long sysUserID = getSysUserID();

      stmt = conn.prepareStatement("insert into CREDITCARDTRANSACTIONREFUND " +
                                   "(CREDITCARDTRANSACTION_ID, ARTRANSACTION_ID, SYSTEMUSER_ID, TIMESTAMP) " +
                                   "values (" + getParams(4) + ")");
      // Parameter order follows the column list: parent id, AR id, user, time.
      stmt.setLong(1, parentID);
      stmt.setLong(2, arTransactionID);
      stmt.setLong(3, sysUserID);
      stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

      stmt.execute();
      stmt.close();

    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  @Override
  public ArrayList getAllPartialRefundARTransaction(long parentID)
          throws ServerArchipelException{
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList transactions = new ArrayList();

    try {
      conn = Transaction.getConnection();

      // Returns each linked refund AR transaction with its id and amount only; an empty list when
      // the parent has none.
      stmt = conn.prepareStatement("select CCTR.ARTRANSACTION_ID, ART.AMOUNT " +
                                   " from CREDITCARDTRANSACTIONREFUND CCTR, ARTRANSACTION ART " +
                                   " where CCTR.ARTRANSACTION_ID = ART.ARTRANSACTION_ID" +
                                   "        and CCTR.CREDITCARDTRANSACTION_ID = ?");
      stmt.setLong(1, parentID);
      rs = stmt.executeQuery();

      while (rs.next()) {
        ARTransaction art = new ARTransaction(rs.getLong(1));
        art.setAmount(rs.getDouble(2));

        transactions.add(art);
      }

      stmt.close();
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }

    return transactions;
  }

  /** Verify that no transaction (with a status other than 0 (NEW) and 3 (Inserted Transaction)) was already exported for the given remit batch id
 * @param remitbatch_id - the remitbatch id
 */
@Override
public boolean existsCollectionForRemitBatch( long remitbatch_id )
throws ServerArchipelException {

	// Returns true when no transaction in the batch has a status other than 0 or 3, and false once
	// one such row is found. For example a batch whose rows have statuses 0 and 3 gives true; one
	// row with status 2 gives false.
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean exists = true;

	try
	{
		String sqlStatement = "SELECT 1 " +
		"  FROM CREDITCARDTRANSACTION CCT, ARTRANSACTION ART " +
		" WHERE CCT.ARTRANSACTION_ID = ART.ARTRANSACTION_ID " +
		"   AND ART.REMITBATCH_ID = ? " +
		"   AND CCT.STATUS <> ? " +
		"   AND CCT.STATUS <> ? ";

		// The two excluded statuses are bound as parameters 2 and 3.
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, remitbatch_id);
		stmt.setInt(2, 0);
		stmt.setInt(3, 3);

		rs = stmt.executeQuery();

		// Only whether a row exists matters; the selected constant is not read.
		if (rs.next())
			exists = false;

	}
	catch (Exception e)
	{
		ExceptionHandlerServer.handle(e);
	}
	finally
	{
		DbUtils.close(rs, stmt);
	}

	// exists starts true, so a batch with no transactions at all also returns true.
	return exists;
}




}
