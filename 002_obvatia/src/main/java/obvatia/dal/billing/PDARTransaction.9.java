package obvatia.dal.billing;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction
/*
   *  Maps  PropertyName to DBColumnName
   */
         {
  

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

/**
 * Method resetExportedFlagOther
 *
 * Sets the process status of the given transactions
 *
 * @param ArrayList of ARTransaction
 *
 * @throws ServerArchipelException
 *
 */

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
}
