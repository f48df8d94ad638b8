package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

    private transient IPDInvoiceHeader pdInvoiceHeader;
    private transient IPDARTransaction pdARTransaction;
    private transient IPDARTransactionType pdARTransactionType;
    private transient IPDCurrency pdCurrency;
    private transient IPDCreditCardTransaction pdCreditCardTransaction;

    @AbsTransactional(doCommit = true)
    public InvoiceLineProduct addManualInvoiceLineProduct(InvoiceLineProduct invoiceLineProduct, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges, boolean updateTaxLines) throws ServerArchipelException {
        InvoiceLineProduct ilp = null;
        ArrayList<Currency> currencies = null;
        try {
            // check timestamp of invoice header
            pdInvoiceHeader.checkTimestamp(invoiceLineProduct.getInvoiceHeader());

            // An invoice with a client header is a PWB Client invoice. For such an invoice,
            // special charges are never recalculated.
            boolean isPWBClientInvoice = invoiceLineProduct.getInvoiceHeader().getInvoiceHeaderClient() != null;
            InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
            invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceLineProduct.getInvoiceHeader().getCustomer().getID());

            // Fill the currency info, if the INVOICECURRENCY module is installed.
            if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
                invoiceManualMaintenance.setRoundTotalAmntInvoice(invoiceLineProduct.getInvoiceHeader().getCustomer());
                // The plant and customer invoice currencies are looked up only once per
                // maintenance instance. On later calls the cached values are reused.
                if (invoiceManualMaintenance.getPlantCountryCurrency() == null) {
                    Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceLineProduct.getInvoiceHeader().getInvoiceBusinessUnit().getID());
                    invoiceManualMaintenance.setCustomerInvoiceCurrency(invoiceLineProduct.getInvoiceHeader().getCustomer().getInvoiceCurrency());
                    invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
                }
                // The order of the currency list is fixed: invoice currency, then customer invoice
                // currency, then plant currency. The loop below reads exactly three entries.
                currencies = new ArrayList<Currency>();
                currencies.add(invoiceLineProduct.getInvoiceHeader().getCurrency());
                currencies.add(invoiceManualMaintenance.getCustomerInvoiceCurrency());
                currencies.add(invoiceManualMaintenance.getPlantCountryCurrency());
                for (int i = 0; i <= 2; i++) {
                    Currency currency = currencies.get(i);
                }
            }
            if (invoiceLineProduct.getInvoiceHeader().getCustomer().getStates() != null) {
                invoiceManualMaintenance.loadStatesTaxGroup(invoiceLineProduct.getInvoiceHeader().getCustomer().getStates());
            }

            // create ilp
            ilp = invoiceManualMaintenance.addManualInvoiceLineProduct(invoiceLineProduct, updateForMinimumInvoiceAmount, updateTaxLines, AppServer.getInstance().hasModule("INVOICECURRENCY"));
            // update minimum invoice amount
            if (updateForMinimumInvoiceAmount) {
                // Minimum-invoice lines are recalculated before the special charges. This way the
                // charges see the adjusted invoice lines.
                invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceLineProduct.getInvoiceHeader(), true, updateTaxLines, false, false, currencies);
            }

            // if this invoice is not a PWB Client invoice, update special charges (and SpCharge's applied to another SpCharge)
            if (!isPWBClientInvoice && updateSpecialCharges) {
                ArrayList specialChargePriceLists = Main.getBean(PricesPDHelper.class).getAllActivePriceLists(invoiceLineProduct.getInvoiceHeader().getCustomer(), 10, invoiceLineProduct.getInvoiceHeader().getEndDate(), true);
                invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(ilp, true, updateTaxLines, specialChargePriceLists);
                invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceLineProduct.getInvoiceHeader(), true, updateTaxLines, specialChargePriceLists);
                invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceLineProduct.getInvoiceHeader(), true, updateTaxLines, specialChargePriceLists);
            }
            // load invoice header
            pdInvoiceHeader.load(invoiceLineProduct.getInvoiceHeader());

            // updates invoice header amounts
            pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLineProduct.getInvoiceHeader(), true, true, true, updateTaxLines);
            // Runs after the header amounts are updated, so the currency rows are rebuilt from the
            // final totals. The header is reloaded before the amounts are updated so that the
            // latest stored values are used.
            if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
                invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceLineProduct.getInvoiceHeader(), false);
            }

        } catch (RecordChangedException ex) {
            // The update info is kept so the caller can still identify the changed record. Only
            // the message is replaced.
            throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("msgInvoiceChanged"));
        } catch (SeqNextValFailure snvfe) {
            throw snvfe;

        }
        return ilp;
    }

    @AbsTransactional(doCommit = true)
    public InvoiceLineVarious addManualInvoiceLineVarious(InvoiceLineVarious invoiceLineVarious, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges, boolean updateTaxLines) throws ServerArchipelException {
        InvoiceLineVarious ilv = null;
        try {
            // special charges are only updated when this invoice is not a PWB Client invoice
            boolean isPWBClientInvoice = invoiceLineVarious.getInvoiceHeader().getInvoiceHeaderClient() != null;

            // check timestamp of invoice header
            pdInvoiceHeader.checkTimestamp(invoiceLineVarious.getInvoiceHeader());
            InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
            invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceLineVarious.getInvoiceHeader().getCustomer().getID());

            ArrayList<Currency> currencies = null;
            if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
                invoiceManualMaintenance.setRoundTotalAmntInvoice(invoiceLineVarious.getInvoiceHeader().getCustomer());
                if (invoiceManualMaintenance.getPlantCountryCurrency() == null) {
                    Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceLineVarious.getInvoiceHeader().getInvoiceBusinessUnit().getID());
                    invoiceManualMaintenance.setCustomerInvoiceCurrency(invoiceLineVarious.getInvoiceHeader().getCustomer().getInvoiceCurrency());
                    invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
                    // The currency list is built only when the plant currency was not cached yet.
                    // Otherwise it stays null for the percentage and minimum-amount updates.
                    currencies = new ArrayList<Currency>();
                    currencies.add(invoiceLineVarious.getInvoiceHeader().getCurrency());
                    currencies.add(invoiceLineVarious.getInvoiceHeader().getCustomer().getInvoiceCurrency());
                    currencies.add(plantCountryCurrency);
                }
            }
            if (invoiceLineVarious.getInvoiceHeader().getCustomer().getStates() != null) {
                invoiceManualMaintenance.loadStatesTaxGroup(invoiceLineVarious.getInvoiceHeader().getCustomer().getStates());
            }
            // create ilv
            ilv = invoiceManualMaintenance.addManualInvoiceLineVarious(invoiceLineVarious, updateForMinimumInvoiceAmount, updateTaxLines, AppServer.getInstance().hasModule("INVOICECURRENCY"));
            if (!isPWBClientInvoice && updateSpecialCharges) {
                ArrayList specialChargePriceLists = Main.getBean(PricesPDHelper.class).getAllActivePriceLists(invoiceLineVarious.getInvoiceHeader().getCustomer(), 10, invoiceLineVarious.getInvoiceHeader().getEndDate(), true);
                // update special charges (percentage) for invoice line
                invoiceManualMaintenance.updatePercentageSpecialChargeLines(ilv.getInvoiceHeader(), ilv.getAllSpecialCharges(), ilv.getAmount(), true, updateTaxLines, specialChargePriceLists, currencies);

                invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceLineVarious.getInvoiceHeader(), true, updateTaxLines, specialChargePriceLists);
                invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceLineVarious.getInvoiceHeader(), true, updateTaxLines, specialChargePriceLists);
            }

            if (updateForMinimumInvoiceAmount) {
                invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoiceLineVarious.getInvoiceHeader(), true, updateTaxLines, false, false, currencies);

            }
            // updates invoice header amounts
            pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLineVarious.getInvoiceHeader(), true, true, true, updateTaxLines);
            // The header is reloaded after its amounts are updated, so the currency rows are built
            // from the stored totals.
            if (AppServer.getInstance().hasModule("INVOICECURRENCY")) {
                InvoiceHeader invoiceHeader = invoiceLineVarious.getInvoiceHeader();
                pdInvoiceHeader.load(invoiceHeader);
                invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, false);
            }
        } catch (RecordChangedException ex) {
            throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("msgInvoiceChanged"));
        } catch (SeqNextValFailure snvfe) {
            throw snvfe;
        }
        return ilv;
    }

    @AbsTransactional(doCommit = true)
    public void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException {
        // The route control totals are recalculated after cancellation, so they exclude the
        // cancelled invoice. When there is no route control, an empty list is passed.
        billingService.cancelInvoiceHeader(invoiceHeaderToCancel);
        ArrayList routeControls = new ArrayList();

        // update route control amounts when cancelling an invoice
        if (invoiceHeaderToCancel.getRouteControl() != null) {
            routeControls.add(invoiceHeaderToCancel.getRouteControl());
        }
        pdInvoiceHeader.updateRouteControlTotalAmountsFromInvoiceHeader(routeControls);
    }

    public ArrayList getInvoiceLineCodeAndDescription(int type, long itemID, long plpcID, long customerID) throws ServerArchipelException {
        ArrayList ret = null;

        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        // Refreshes the cached database info before each lookup, so stale settings are not used.
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        ret = invoiceManualMaintenance.getInvoiceLineCodeAndDescription(type, itemID, plpcID, customerID);
        return ret;
    }

    public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine) throws ServerArchipelException {
        // Defaults to refreshing the collection.
        return getSpecialChargeCollection(invoiceLine, true);
    }

    public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine, boolean refresh) throws ServerArchipelException {
        return billingService.getSpecialChargeCollection(invoiceLine, refresh);
    }

    public InvoiceLine fillVirtualInvoiceLineManual(InvoiceLine invLine) throws ServerArchipelException {
        InvoiceLine ret = null;

        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        ret = invoiceManualMaintenance.fillVirtualInvoiceLineManual(invLine);
        return ret;
    }

    public ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria sc, Language language, boolean allBu) throws ServerArchipelException {
        ITableRowHelper tableRowHelper = new AllARTransactionTableRowHelper(AppServer.getInstance(), language);
        return (pdARTransaction.getARTransactionsForCustomerFinancialDetails(sc, tableRowHelper, allBu));
    }

    /**
     * Adds a parent AR transaction (Credit) and immediately applies cash against
     * a collection of open debit transactions.
     *
     * @param obj Credit transaction object.
     * @param payments a collection of CashApplication.
     * @param difference the difference amount passed to the cash application
     * @param discount the discount flag passed to the cash application
     *
     * @return the ID of parent payment on success.
     * @throws ServerArchipelException
     *
     */
    @AbsTransactional(doCommit = true)
    public long addARTransaction(ARTransaction obj, ArrayList payments, double difference, boolean discount) throws ServerArchipelException {
        // create parent payment
        long parentID = addARTransaction(obj);

        // apply payments
        billingService.applyCash(payments, obj.getID(), difference, discount);

        return parentID;
    }

    @AbsTransactional(doCommit = true)
    public long addARTransaction(ARTransaction obj) throws ServerArchipelException {

        long id = pdARTransaction.create(obj);
        // The generated ID is written back to obj so that callers, and the cash application, can
        // refer to the new row.
        obj.setID(id);

        // The credit card transaction is created only after the AR transaction, and only when one
        // is attached.
        if (obj.getCreditCardTransaction() != null) {
            pdCreditCardTransaction.create(obj.getCreditCardTransaction());
        }

        return id;

    }

    @AbsTransactional(doCommit = true)
    public long addCreditCardOnDemandTransaction(BusinessUnit businessUnit, String profileNumber, double amount) throws ServerArchipelException {

        CreditCardTransaction cct = new CreditCardTransaction();
        cct.setBusinessUnit(businessUnit);
        // The creation date is the server's current time, truncated to a SQL date.
        cct.setCreationDate(new Date(System.currentTimeMillis()));
        cct.setOrigin(6); //CreditCard OnDemand
        cct.setStatus(0); // Pending
        cct.setProfileNumber(profileNumber);
        cct.setMerchantID(businessUnit.getMerchantId());
        cct.setAmount(amount);
        long id = pdCreditCardTransaction.create(cct);

        return id;

    }

    @AbsTransactional(doCommit = true)
    public void updateARTransaction(PersistentObject obj) throws ServerArchipelException {
        ARTransaction at = (ARTransaction) obj;

        pdARTransaction.store(at);

        if (at.getCreditCardTransaction() != null) {
            // A credit card transaction flagged 'D' is deleted. One with an ID of zero or less has
            // never been stored, so it is inserted. Anything else is updated.
            if (at.getCreditCardTransaction().getDBFlag() == 'D') {
                pdCreditCardTransaction.remove(at.getCreditCardTransaction().getID());
            } else {
                if (at.getCreditCardTransaction().getID() <= 0) {
                    pdCreditCardTransaction.create(at.getCreditCardTransaction());
                } else {
                    pdCreditCardTransaction.store(at.getCreditCardTransaction());
                }
            }
        }
    }

    /**
     * Any failure is only logged and results in null, so callers cannot tell an error apart from
     * having no data. The same applies to the other lookups that follow this pattern.
     */
    public ArrayList getFromDateDebitARTransactions(long customerLinkID, long ldate, boolean allBu, boolean improvePerf) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        try {
            return pdARTransaction.getFromDateDebitARTransactions(customerLinkID, date, allBu, improvePerf);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getFromDateCreditARTransactions(long customerLinkID, long ldate, boolean allBu, boolean memoryImpr) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        try {
            return pdARTransaction.getFromDateCreditARTransactions(customerLinkID, date, allBu, memoryImpr);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getFromDateCreditARTransactionsForWeb(long customerLinkID, long ldate) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        ArrayList transactions = null;

        // The -1L business unit argument is passed as-is for the web lookup.
        transactions = pdARTransaction.getFromDateCreditARTransactions(customerLinkID, date, -1L);
        if (transactions != null && transactions.size() > 0) {
            Iterator it = transactions.iterator();

            while (it.hasNext()) {
                ARTransaction at = (ARTransaction) it.next();

                String savRemitt = at.getRemitIdentification();

                // The credit's remit identification and date are passed through so that only
                // debits tied to this credit are returned.
                ArrayList data = pdARTransaction.getDebitsForCredit(at.getID(), at.getBillToCustomerLinK().getID(), savRemitt, at.getArtransactionDate(), -1L);
                if (data != null && data.size() > 0) {
                    Iterator itt = data.iterator();

                    while (itt.hasNext()) {
                        CashApplication detCA = (CashApplication) itt.next();
                        ARTransaction det = detCA.getDebitARTransaction();
                        // skip child invoices and unapplied cash
                        if (det.getInvoiceHeader() != null
                                && det.getInvoiceHeader().getParentInvoiceHeaderID() > 0
                                && det.getInvoiceHeader().getID() != det.getInvoiceHeader().getParentInvoiceHeaderID()) {
                            itt.remove();
                        } else if (detCA.isUnapplied_YN()) {
                            itt.remove();
                        } else {
                            if (det.getARTransactionType() != null) {
                                pdARTransactionType.loadInfo(det.getARTransactionType());
                            }
                        }
                    }

                    // The filtered list is attached even when every entry was removed, so a credit
                    // can end up with an empty list rather than null.
                    at.setPayments(data);

                } else {
                    at.setPayments(null);

                }
            }
            return transactions;
        }

        // Returns null, not an empty list, when there are no credits. Callers must check for null.
        return null;
    }

    public ArrayList getOpenDebitARTransactions(long customerLinkID, boolean allBu, boolean memoryImpr) throws ServerArchipelException {
        try {
            return pdARTransaction.getOpenDebitARTransactions(customerLinkID, allBu, memoryImpr);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getOpenCreditARTransactions(long customerLinkID, boolean allBu, boolean memoryImpr) throws ServerArchipelException {
        try {

            return pdARTransaction.getOpenCreditARTransactions(customerLinkID, allBu, memoryImpr);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getDebitsForCredit(long paymentID, long custID, String remitID, long ldate, long businessUnitID) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        try {
            return pdARTransaction.getDebitsForCredit(paymentID, custID, remitID, date, businessUnitID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }

    public ArrayList getDebitARTransactionsForWEB(long custID, long ldate, int type, long languageID, boolean selectOnlyInvoiceTransactionsForWeb) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        ArrayList transactions = null;

        // A type of -1 selects all debits from the given date without any aging filter. Every
        // other type starts from the open debits, which are then trimmed by age bucket and by a
        // non-zero open amount.
        if (type == -1) {
            transactions = pdARTransaction.getFromDateDebitARTransactions(custID, date, -1L, false, selectOnlyInvoiceTransactionsForWeb, false);
        } else {
            transactions = pdARTransaction.getOpenDebitARTransactions(custID, -1L, false, selectOnlyInvoiceTransactionsForWeb, false);
        }

        if (transactions != null && transactions.size() > 0) {
            int arAgingMethod = billingService.getARAggingMethod();
            int age = 0;
            Date startDate = null;
            Date startDate30 = null;
            Date startDate60 = null;
            Date currentDate = new Date(System.currentTimeMillis());
            int currentMonth = ABSUtil.getMonthNumber(currentDate);
            int currentYear = ABSUtil.getYearNumber(currentDate);
            // The start dates are fetched only for aging method 2. Any other method value goes
            // through the date-comparison branch below with null start dates.
            if (arAgingMethod == 2) {
                startDate = billingService.getStartDate(1, currentMonth, currentYear);
                startDate30 = billingService.getStartDate(2, currentMonth, currentYear);
                startDate60 = billingService.getStartDate(3, currentMonth, currentYear);
            }

            Iterator it = transactions.iterator();

            while (it.hasNext()) {
                ARTransaction at = (ARTransaction) it.next();
                boolean Ok = true;
                // Filtering happens only when a date was derived from ldate. With no date, every
                // transaction is kept and still gets its payments attached.
                if (date != null) {
                    // Aging method 1 trusts the age stored on the transaction. The type filters
                    // overlap rather than form exclusive bands: type 30 keeps everything older
                    // than 30 days, so it also contains what type 60 and type 90 return.
                    if (arAgingMethod == 1) {
                        if (type == 0) {
                            Ok = at.getAge() <= 30 && at.getAmountOpen() != 0;
                        }
                        if (type == 30) {
                            Ok = at.getAge() > 30 && at.getAmountOpen() != 0;
                        }
                        if (type == 60) {
                            Ok = at.getAge() > 60 && at.getAmountOpen() != 0;
                        }
                        if (type == 90) {
                            Ok = at.getAge() > 90 && at.getAmountOpen() != 0;
                        }
                    } else {
                        //in this case compare specific dates
                        if (ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate) > 0) {
                            age = 1;
                        } else if (ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate30) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate) <= 0) {
                            age = 31;

                        } else if (ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate60) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate30) <= 0) {
                            age = 61;

                        } else if (ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate60) <= 0) {
                            age = 91;
                        }
                        if (type == 0) {
                            Ok = age <= 30 && at.getAmountOpen() != 0;
                        }
                        if (type == 30) {
                            Ok = age > 30 && at.getAmountOpen() != 0;
                        }
                        if (type == 60) {
                            Ok = age > 60 && at.getAmountOpen() != 0;
                        }
                        if (type == 90) {
                            Ok = age > 90 && at.getAmountOpen() != 0;
                        }

                    }

                }

                if (!Ok) {
                    it.remove();
                } else {
                    ArrayList data = pdARTransaction.getCreditsForDebit(at.getID(), languageID);
                    if (data != null && data.size() > 0) {
                        // Remove unapplied cash
                        Iterator itt = data.iterator();
                        while (itt.hasNext()) {
                            CashApplication detCA = (CashApplication) itt.next();
                            // Unapplied cash entries are removed, so only real applications are
                            // shown against the debit.
                            if (detCA.isUnapplied_YN()) {
                                itt.remove();
                            }
                        }
                        at.setPayments(data);
                    } else {
                        at.setPayments(null);
                    }

                }
            }
        }
        return transactions;
    }

    public ArrayList getCreditsForDebit(long arTransactionID) throws ServerArchipelException {
        try {
            return pdARTransaction.getCreditsForDebit(arTransactionID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }
    }
}
