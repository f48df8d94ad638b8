package obvatia.dal.billing;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for AR transactions. Every method takes its connection from
 * Transaction.getConnection() and passes SQL errors to ExceptionHandlerServer instead of throwing
 * them directly.
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {
    private IPDARTransactionType pdARTransactionType;
    private IPDCustomerBillingInfo pdCustomerBillingInfo;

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

}
