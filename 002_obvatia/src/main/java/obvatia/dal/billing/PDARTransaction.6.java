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
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.billing.DTOInvoiceHeaderForCustomerFinancialDetails;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.delivery.DTORoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

/**
 * Repository that builds ARTransaction and CashApplication objects straight from JDBC rows, on the
 * connection held by Transaction.getConnection().
 */
@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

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

}
