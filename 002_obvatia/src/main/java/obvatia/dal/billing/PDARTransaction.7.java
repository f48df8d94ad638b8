package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction
  extends PersistenceDelegate<ARTransaction>
  implements IPDARTransaction
{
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
	}
