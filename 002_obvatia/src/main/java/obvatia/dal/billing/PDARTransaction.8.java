package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ReversePaymentException;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    private IPDARTransactionType pdARTransactionType;
    private IPDCreditCardTransaction pdCreditCardTrans;
    private IPDCashApplication pdCashApplication;
    private BillingService billingService;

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
}
