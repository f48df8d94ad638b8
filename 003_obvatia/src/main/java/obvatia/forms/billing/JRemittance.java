/*
 * Swing data-entry form for one credit receivable transaction inside a remittance batch.
 * mapObjectToScreen and mapScreenToObject copy an ARTransaction to and from the fields, and create
 * and store hand it to the billing manager after the parent batch reloads and isValidCombination
 * finds no matching entry. The customer comes from the search field or from a statement or invoice
 * number lookup. Each of those paths sets customer, decimals and the payment type, then calls
 * actionPaymentType to refresh the credit card radio buttons. A found document enables the apply
 * section, whose amount, discount and open difference are kept in step by listeners. initialize
 * builds every field and reads the settings the rest depend on, so it must run first.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JRemittance extends JABSPresentationObject {
    /**
     * Bundle "CashApplication_Res", loaded at the start of initialize. All label and message text
     * comes from it, and the two nested option models read it in their constructors, so they can
     * only be built after it is set.
     */
    ABSResourceBundle res;
    JLabel lblCustomer;
    JLabel lblReference;
    JLabel lblPaymentType;
    JLabel lblAmount;
    JLabel lblRemark;
    JLabel lblAmount1;
    JABSCustomerSearchField srfCustomer;
    JLabel lblCustomerSearch;
    JABSNumberTextField txtCustomerSearch;
    JABSButton btnFindStatement;
    JABSButton btnFindInvoice;
    JABSStringTextField txtReference;
    JABSStringTextField txtRemark;
    JABSRealTextField txtAmount;
    JABSOptionsComboBox cmbPaymentType;
    /**
     * Customer the remittance is booked for. It is set by the search field listener, by both find
     * actions and by mapObjectToScreen, and it stays null until one of them runs.
     * mapScreenToObject copies it into the bill-to link and the currency.
     */
    Customer customer;
    /**
     * Cached ID of the credit AR transaction type. It is looked up on the first mapScreenToObject
     * call and kept for the life of the form; 0 means it has not been found yet.
     */
    long paymentType_id = 0;
    /**
     * Invoice amount decimals of the customer's currency. It sets txtAmount's fraction digits and
     * is the rounding precision in every apply calculation and in create.
     */
    int decimals;

    // credit card section
    JABSFaddingLabel titleCreditCard;
    JLabel lblUseCreditCard;
    ABSRBBtnGroup rbUseCreditCard;
    /**
     * Result of the CREDITCARDINTERFACE module check in initialize. When false, the credit card
     * label, radio group and status fields are never created, so every use of them is guarded by
     * this flag.
     */
    boolean hasCreditCardInterface;
    /**
     * Transaction most recently passed to mapObjectToScreen or mapScreenToObject.
     */
    ARTransaction trans;
    /**
     * Credit card transaction belonging to trans. It is loaded in mode 2 and built in
     * mapScreenToObject when generation is chosen. While it is non-null, actionPaymentType locks
     * the radio group on generation once credit card and a positive amount are selected.
     */
    CreditCardTransaction cct;
    /**
     * Static, so shared by every instance of this form. validateObject stores the last chosen
     * payment type here, and mode 1 uses it as the first selection; -1 means nothing has been
     * saved yet. While it is -1, the customer search listener picks the type from the batch or the
     * customer.
     */
    static int defaultPaymentType = -1;

    JABSCheckBox cbApply;
    JLabel lblApply;
    JABSRealTextField txtApplyAmount;
    JLabel lblApplyDiscount;
    JABSRealTextField txtApplyDiscount;
    JLabel lblInvoiceAmount;
    JABSRealRedisplayField txtInvoiceAmount;
    JLabel lblOpenDifference;
    JABSRealRedisplayField txtOpenDifference;
    /**
     * AR transaction returned by the last successful statement or invoice lookup. Its invoice
     * header drives the apply section and its checks, and it stays null until a find succeeds.
     */
    ARTransaction payment = null;

    JLabel lblCCTStatus;
    JLabel lblCCTProfileNumber;
    JLabel lblCCTRespDateTime;
    JLabel lblCCTAuthorizationCode;
    JABSRedisplayField txtCCTStatus;
    JABSRedisplayField txtCCTProfileNumber;
    JABSRedisplayField txtCCTRespDateTime;
    JABSRedisplayField txtCCTAuthorizationCode;
    /**
     * Shows the credit card response date as day-month-year in txtCCTRespDateTime.
     */
    protected SimpleDateFormat dateFormatTxt = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Integer setting REMITBATCHPAYMENTTYPE, falling back to 0 when it cannot be read. When it is
     * nonzero and the parent batch's payment type is not 999, the batch's type is forced into the
     * combo and the combo is disabled.
     */
    private int remitBatchPaymentTypeSystemSetting;
    /**
     * Option values of the payment type combo, also the value written to the transaction with
     * setPaymenttype. The two portal types are hidden in the combo unless the loaded transaction
     * already has one.
     */
    public static final int REMIT_BATCH_PAYMENT_TYPE_CASH = 0;
    public static final int REMIT_BATCH_PAYMENT_TYPE_CHECK = 1;
    public static final int REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD = 2;
    public static final int REMIT_BATCH_PAYMENT_TYPE_EFT = 3;
    public static final int REMIT_BATCH_PAYMENT_TYPE_EDI = 4;
    public static final int REMIT_BATCH_PAYMENT_TYPE_ACCEPT_GIRO = 5;
    public static final int REMIT_BATCH_PAYMENT_TYPE_AUTOMATIC_COLLECTION = 6;
    public static final int REMIT_BATCH_PAYMENT_TYPE_PAY_BY_CUSTOMER = 7;
    public static final int REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PORTAL = 8;
    public static final int REMIT_BATCH_PAYMENT_TYPE_NOT_APPLICABLE = 9;
    public static final int REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PAYMENT_VIA_WEB_PORTAL = 10;
    /**
     * Values of the two radio buttons that choose between generating a credit card transaction and
     * manual processing.
     */
    public static final int USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION = 1;
    public static final int USE_CREDIT_CARD_MANUAL = 2;
    /**
     * Forwards property changes from the radio group to actionUseCreditCard, which shows or clears
     * the profile number. Changes from any other source are ignored.
     */
    private class UseCreditCardChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbUseCreditCard)
                actionUseCreditCard();
        }
    }

    /**
     * Two-option model for the credit card radio group. It reads res in its constructor, so
     * initialize creates it only after the bundle is loaded.
     */
    public class UseCreditCardRBBtnGroup extends ABSRBBtnGroupModel {
        UseCreditCardRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION;
            optionText[0] = res.getString("txtGenerateCreditCardTransaction");
            optionValues[1] = USE_CREDIT_CARD_MANUAL;
            optionText[1] = res.getString("txtManual");
        }
    }

    /**
     * Eleven-option model for the payment type combo. Entry i holds value i together with its
     * bundle text, so the option values match the constants one to one.
     */
    private class PaymentTypeComboModel extends ABSRBBtnGroupModel {
        PaymentTypeComboModel() {
            optionValues = new int[11];
            optionText = new String[11];

            optionValues[0] = REMIT_BATCH_PAYMENT_TYPE_CASH;
            optionText[0] = res.getString("Cash");
            optionValues[1] = REMIT_BATCH_PAYMENT_TYPE_CHECK;
            optionText[1] = res.getString("Check");
            optionValues[2] = REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD;
            optionText[2] = res.getString("Credit_Card");
            optionValues[3] = REMIT_BATCH_PAYMENT_TYPE_EFT;
            optionText[3] = res.getString("EFT");
            optionValues[4] = REMIT_BATCH_PAYMENT_TYPE_EDI;
            optionText[4] = res.getString("EDI");
            optionValues[5] = REMIT_BATCH_PAYMENT_TYPE_ACCEPT_GIRO;
            optionText[5] = res.getString("Accept_Giro");
            optionValues[6] = REMIT_BATCH_PAYMENT_TYPE_AUTOMATIC_COLLECTION;
            optionText[6] = res.getString("Automatic_Collection");
            optionValues[7] = REMIT_BATCH_PAYMENT_TYPE_PAY_BY_CUSTOMER;
            optionText[7] = res.getString("Pay_By_Customer");
            optionValues[8] = REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PORTAL;
            optionText[8] = res.getString("Credit_Card_Portal");
            optionValues[9] = REMIT_BATCH_PAYMENT_TYPE_NOT_APPLICABLE;
            optionText[9] = res.getString("Not_Applicable");
            optionValues[10] = REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PAYMENT_VIA_WEB_PORTAL;
            optionText[10] = res.getString("Credit_Card_Payment_Via_Web_Portal");
        }
    }

    /**
     * Setting CASHAPPLEARLYPAYDISCOUNT. Only the value 1 makes the apply amount focus listener
     * compute an early payment discount; it becomes 0 when it cannot be read.
     */
    int cashApplEarlyPayDiscount;
    /**
     * Setting MAXDISCOUNTCASHAPPL. It caps the computed early payment discount and, for a negative
     * invoice amount, is the upper bound of an entered discount.
     */
    double settingMaxDiscountCashAppl;
    /**
     * Setting OVERPAYDISCOUNTLEVEL. create offers to book the open difference as discount only
     * when its size does not exceed this level.
     */
    double settingOverpayDiscountLevel;
    
    /**
     * Starts with an empty ARTransaction as the current object so the form has something to map
     * before a record is loaded.
     */
    public JRemittance() {
        setCurrentObject(new ARTransaction());
    }

    /**
     * The first steps re-enable the reference, payment type and amount fields and hide both portal
     * options. Without them, locks set while showing the previous record would carry over to this
     * one.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        trans = (ARTransaction) po;
        txtReference.setEnabled(true);
        cmbPaymentType.setEnabled(true);
        txtAmount.setEnabled(true);
        cmbPaymentType.setOptionVisible(REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PORTAL, false);
        cmbPaymentType.setOptionVisible(REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PAYMENT_VIA_WEB_PORTAL, false);
        // Mode 1 clears the screen. When the setting is nonzero and the batch type is not 999, the
        // batch type is selected and locked; otherwise the saved defaultPaymentType is used, or
        // Check when none is saved. Example: setting 1, batch type 2, default 1 selects 2 and
        // disables the combo. With setting 0 and default -1, Check is selected.
        if (getMode() == 1) {
            customer = null;
            srfCustomer.setPersistentObject(null);
            txtReference.setText("");
            RemitBatch rb = (RemitBatch) getParentObject();
            if (defaultPaymentType > -1) {
                cmbPaymentType.setSelectedOption(remitBatchPaymentTypeSystemSetting != 0 && rb.getPaymentType() != 999 ?
                        rb.getPaymentType() : defaultPaymentType);
                if (remitBatchPaymentTypeSystemSetting != 0 &&  rb.getPaymentType() != 999) {                
                    cmbPaymentType.setEnabled(false);
                }
            } else {
                if (remitBatchPaymentTypeSystemSetting != 0 &&  rb.getPaymentType() != 999) {
                    cmbPaymentType.setSelectedOption(rb.getPaymentType());
                    cmbPaymentType.setEnabled(false);
                } else
                    cmbPaymentType.setSelectedOption(REMIT_BATCH_PAYMENT_TYPE_CHECK);
            }
            txtAmount.setValue(0.0);
            txtRemark.setText("");
            // For a fresh entry, the radio group is enabled only for credit card and then
            // preselects generation. cct is cleared so no transaction from an earlier record is
            // reused.
            if (hasCreditCardInterface) {
                txtCCTStatus.setText("");
                txtCCTProfileNumber.setText("");
                txtCCTRespDateTime.setText("");
                txtCCTAuthorizationCode.setText("");
                rbUseCreditCard.setEnabled(cmbPaymentType.getSelectedOption() == REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD);
                rbUseCreditCard.setSelectedValue((cmbPaymentType.getSelectedOption() == REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD) ?
                        USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION : USE_CREDIT_CARD_MANUAL);
                cct = null;
            }
            // Disables and unticks the apply section and empties the number search, since no
            // statement or invoice has been found for this entry yet.
            setApplySection(false);                    
            txtCustomerSearch.clearField();
            txtCustomerSearch.setText("");            
        } else {
            // Other modes reload the customer together with its billing info so the profile number
            // checks below can see it. A failure goes to ExceptionHandler, and the rest of the
            // mapping continues.
            if (trans.getBillToCustomerLinK() != null) {
                try {
                    customer = ProxyAppServer.getInstance().getCustomerMgr().getCustomerWithCBI(
                            trans.getBillToCustomerLinK().getID(), true);
                    srfCustomer.setPersistentObject(customer);
                    decimals = customer.getCurrency().getInvoiceAmountDecimals();
                    txtAmount.setFractionDigits(decimals);
                    RemitBatch rb = (RemitBatch) getParentObject();
                    // Same batch rule as in mode 1, otherwise the customer's payment type. The
                    // transaction's own payment type is selected further down and replaces this
                    // choice, leaving the disabled combo as the lasting effect.
                    if (remitBatchPaymentTypeSystemSetting != 0 && rb.getPaymentType() != 999) {
                        cmbPaymentType.setSelectedOption(rb.getPaymentType());
                        cmbPaymentType.setEnabled(false);
                    } else {
                        cmbPaymentType.setSelectedOption(customer.getPaymentType());
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
            }
            txtReference.setText(trans.getRemitIdentification());

            // A portal option becomes visible only when the stored transaction already uses it, so
            // the combo can display that value.
            if (trans.getPaymenttype() == REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PORTAL)
                cmbPaymentType.setOptionVisible(REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PORTAL, true);
            else if (trans.getPaymenttype() == REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PAYMENT_VIA_WEB_PORTAL)
                cmbPaymentType.setOptionVisible(REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PAYMENT_VIA_WEB_PORTAL, true);
            cmbPaymentType.setSelectedOption(trans.getPaymenttype());
            txtAmount.setValue(trans.getAmount());
            txtRemark.setText(trans.getRemark());
            txtCustomerSearch.setText("");
            // The search field was just emptied, so this disables both find buttons.
            enableDisableFindButtons();
            // cct is reset before the mode check, so only mode 2 shows a credit card transaction,
            // loaded by the transaction's ID. Load errors are handled and leave cct null.
            cct = null;
            if (hasCreditCardInterface) {
                if (getMode() == 2) {
                    try {
                        cct = (CreditCardTransaction) ProxyAppServer.getInstance().getBillingMgr().
                                findCreditCardTransaction(trans.getID());
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }

                    // status 4 = canceled
                    if (cct != null && cct.getStatus() != 4) {
                        cmbPaymentType.setSelectedOption(REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD);
                        cmbPaymentType.setEnabled(false);
                        txtAmount.setEnabled(false);
                    }
                    if (cct != null) {
                        txtCCTStatus.setText(getCCTStatusDescription(cct.getStatus()));
                        txtCCTProfileNumber.setText(cct.getProfileNumber());
                        // A missing response date shows as null text rather than a formatted date.
                        txtCCTRespDateTime.setText((cct.getRespDateTime() != null) ?
                                dateFormatTxt.format(cct.getRespDateTime()) : null);
                        txtCCTAuthorizationCode.setText(cct.getAuthorizationCode());
                    }
                }
                // Same decision order as actionPaymentType. Not credit card, or an amount of 0 or
                // less, gives manual and disabled. Billing info without a profile number also
                // gives manual and disabled. An existing cct gives generation and disabled.
                // Otherwise the group is enabled with manual preselected. Example: credit card,
                // amount 50, profile present, no cct gives enabled and manual.
                if (trans.getPaymenttype() != REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD || trans.getAmount() <= 0) {
                    rbUseCreditCard.setEnabled(false);
                    rbUseCreditCard.setSelectedValue(USE_CREDIT_CARD_MANUAL);
                } else if (customer != null && customer.getCustomerBillingInfo() != null &&
                        customer.getCustomerBillingInfo().getProfileNumber() == null) {
                    rbUseCreditCard.setEnabled(false);
                    rbUseCreditCard.setSelectedValue(USE_CREDIT_CARD_MANUAL);
                } else if (cct != null) {
                    rbUseCreditCard.setEnabled(false);
                    rbUseCreditCard.setSelectedValue(USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION);
                } else {
                    rbUseCreditCard.setEnabled(true);
                    rbUseCreditCard.setSelectedValue(USE_CREDIT_CARD_MANUAL);
                }
                if (cct == null && rbUseCreditCard.getSelectedValue() == USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION)
                    cct = new CreditCardTransaction();
            }
            // Transactions from either portal type cannot have their reference, payment type or
            // amount changed here.
            if (cmbPaymentType.getSelectedOption() == REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PORTAL ||
                cmbPaymentType.getSelectedOption() == REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD_PAYMENT_VIA_WEB_PORTAL) {
                txtReference.setEnabled(false);
                cmbPaymentType.setEnabled(false);
                txtAmount.setEnabled(false);
            }
            // Editing an existing transaction starts with the apply section off; it is enabled
            // again only through a find in mode 1, as validateApplySection requires.
            setApplySection(false);
            txtCustomerSearch.clearField();
        }
    }

    /**
     * The credit type ID is looked up by code with fixed arguments. On failure a dialog is shown
     * and nothing is mapped, and paymentType_id stays 0 so the next call retries.
     */
    protected void mapScreenToObject(PersistentObject po) {
        if (paymentType_id == 0) {
            try {
                paymentType_id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("ARTRANSACTIONTYPE",
                        "ARTRANSACTIONTYPE_ID", "DEBITCREDIT", "C", "TYPENUMBER", 5);
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, res.getString("Credit_ARTransaction"));
                return;
            }
        }
        // Business unit and date come from the parent batch, the direction is always credit "C",
        // and the type is the cached credit type. The bill-to link is rebuilt from the customer's
        // ID, number and name only when a customer is chosen; otherwise the transaction keeps its
        // existing link.
        trans = (ARTransaction) po;
        RemitBatch rb = (RemitBatch) getParentObject();
        if (customer != null) {
            CustomerLink cl = new CustomerLink(customer.getID());
            cl.setCustomerNumber(customer.getNumber());
            cl.setName(customer.getName());
            trans.setBillToCustomerLinK(cl);
        }
        trans.setBusinessUnit(rb.getBusinessUnit());
        trans.setArtransactionDate(rb.getBatchDate());
        trans.setDebitCredit("C");
        trans.setARTransactionType(new ARTransactionType(paymentType_id));
        if(customer != null)
        {
            trans.setCurrency(customer.getCurrency());
        }
        trans.setAmount(txtAmount.getValue());
        trans.setRemitIdentification(txtReference.getText());
        trans.setPaymenttype(cmbPaymentType.getSelectedOption());
        trans.setRemitBatch(rb);
        trans.setRemark(txtRemark.getText());
        // With credit card and generation selected, a cct already stored (ID above 0) is reused as
        // is. Otherwise a new one is built with today's date, the transaction's business unit,
        // origin 1, the customer's profile number and the unit's merchant ID. Its export timestamp
        // and retry trace are reset, and it is attached to the transaction.
        if (hasCreditCardInterface) {
            if (cmbPaymentType.getSelectedOption() == REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD &&
                    rbUseCreditCard.getSelectedValue() == USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION) {
                if (cct == null || cct.getID() <= 0) { // determined in mapObjectToScreen()
                    cct = new CreditCardTransaction();
                    cct.setCreationDate(new java.sql.Date(System.currentTimeMillis()));
                    cct.setBusinessUnit(trans.getBusinessUnit());
                    cct.setOrigin(1);
                    cct.setArtransaction(trans);
                    cct.setProfileNumber(customer != null && customer.getCustomerBillingInfo() != null ?
                            customer.getCustomerBillingInfo().getProfileNumber() : null);
                    cct.setMerchantID(trans.getBusinessUnit().getMerchantId());
                    cct.setLastExportTimestamp(null);// reset
                    cct.setRetryTrace(0L);// reset
                }
                trans.setCreditCardTransaction(cct);
            }
            // When the type has moved away from credit card but a stored cct exists, it gets DB
            // flag 'D' and stays attached, so the billing manager receives it with the
            // transaction.
            if (cmbPaymentType.getSelectedOption() != REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD &&
                cct != null && cct.getID() > 0) {
                cct.setDBFlag('D');
                trans.setCreditCardTransaction(cct);
            }
        }
    }

    /**
     * Loads the ARTransaction with the given ID through the billing manager's generic loader.
     */
    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, ARTransaction.class);
        return po;
    }

    /**
     * Walks dialog to table panel to JRemitBatch and asks it to reload the batch; false stops the
     * save with Save_is_not_allowed. A duplicate found by isValidCombination raises
     * UniqueConstrainedException. These casts assume the form sits in a JDataEntryDialog whose
     * table is a RemittancesTable; otherwise ClassCastException is thrown.
     */
    public void store() throws Exception {
        if (!((JRemitBatch) ((RemittancesTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).
                getParentPresentationObject()).reloadRemitBatch(false))
            throw new Exception(res.getString("Save_is_not_allowed"));
        if (!isValidCombination()) {
            throw new UniqueConstrainedException("", res.getString("There_is_another"));
        }
        ProxyAppServer.getInstance().getBillingMgr().updateARTransaction(getCurrentObject()); 
    }

    /**
     * Runs the same batch and duplicate checks as store. A new transaction is then marked open
     * with origin 5, and its processing business unit set to its own business unit.
     */
    public void create() throws Exception {
        if (!((JRemitBatch) ((RemittancesTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).
                getParentPresentationObject()).reloadRemitBatch(false))
            throw new Exception(res.getString("Save_is_not_allowed"));
        if (!isValidCombination()) {
            throw new UniqueConstrainedException("", res.getString("There_is_another"));
        }

        ARTransaction po = (ARTransaction)getCurrentObject();
        ARTransaction ar = po;
        ar.setIsOpen_YN(true);
        ar.setOrigin(5);
        ar.setProcessBusinessUnitID(ar.getBusinessUnit());

        // With apply unticked, or an apply amount of 0, the transaction is added on its own and
        // the returned ID becomes its ID.
        if (!cbApply.isSelected() || txtApplyAmount.getValue() == 0)
        {
            po.setID(ProxyAppServer.getInstance().getBillingMgr().addARTransaction(po));
        }
        else {
            // Otherwise the open difference is rounded and stored. Booking it as discount is
            // offered when it has the same sign as the amount and is within the level. Example:
            // amount 100, level 5, difference 3.5 asks; on yes the stored open difference becomes
            // 0 while 3.5 is still passed on with discount true. Amount -100 with difference -2
            // also asks, since 2 is at most 5.
            boolean discount = false;
            double difference = ABSUtil.round(txtOpenDifference.getValue(), decimals);
            po.setAmountOpenDifference(difference);
            if (ar.getAmount() >= 0 && difference <= settingOverpayDiscountLevel && difference > 0 ||
                    ar.getAmount() < 0 && -difference <= settingOverpayDiscountLevel && difference < 0) {
                int option = JOptionPane.showConfirmDialog(this,
                    res.getString("Do_you_want_to_book") + " " + difference + " " + res.getString("as_discount_"),
                    res.getString("Question1"), JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION) {
                    discount = true;
                    po.setAmountOpenDifference(0.0);
                }
            }
            // When the found payment has no payment list, a one-element list holding it is built,
            // with the applied amount and discount taken from the fields. Otherwise its own list
            // is passed unchanged to addARTransaction with the difference and the discount choice.
            List<ARTransaction> payments = payment.getPayments();
            if (payment != null && payments == null) {
                payments = new ArrayList<ARTransaction>(1);
                payment.setAppliedAmount(txtApplyAmount.getValue());
                payment.setDiscount(txtApplyDiscount.getValue());
                payments.add(payment);
            }
            po.setID(ProxyAppServer.getInstance().getBillingMgr().addARTransaction(po,(ArrayList) payments, difference, discount));
        }
    }

    /**
     * Builds criteria for the same batch, bill-to customer and date, plus the reference, or the
     * remit_null condition when the reference is empty. Mode 2 adds an id condition with operator
     * 2 against the transaction's own ID, so the record being edited is not compared with itself.
     * Errors are handled and return false, so create and store then refuse the save.
     */
    public boolean isValidCombination() {
        ARTransaction at = (ARTransaction) getCurrentObject();
        SelectionCriteria sc = new SelectionCriteria();
        if (at.getRemitIdentification().isEmpty())
            sc.addCondition("remit_null", 1, "null", 9);
        sc.addCondition("RemitBatch", 1, ((RemitBatch) getParentObject()).getID(), 9);
        sc.addCondition("BillToCustomerLinK", 1, at.getBillToCustomerLinK().getID(), 9);
        if (!at.getRemitIdentification().isEmpty())
            sc.addCondition("RemitIdentification", 1, at.getRemitIdentification(), 9);
        sc.addCondition("ArtransactionDate", 1, at.getArtransactionDate(), 9);
        if (getMode() == 2)
            sc.addCondition("id", 2, at.getID(), 9);
        try {
            return ProxyAppServer.getInstance().getBillingMgr().isValidCombination(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return false;
    }

    /**
     * Deliberately empty, so removal from this form changes nothing.
     */
    public void remove() {
    }

    /**
     * Only warns, never blocks: it shows msgCustInactive when the customer is inactive or its
     * inactive date compares before today. It needs customer to be set.
     */
    public void checkCustomerActive() {
        if (!customer.isActive() ||
            ABSUtil.compareSQLDates(customer.getDateInactive(),
                new java.sql.Date(System.currentTimeMillis())) < 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgCustInactive"),
                    res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * The setting and the module check fall back to 0 and false when the server call fails. Later
     * code reads those values without further checks.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("CashApplication_Res");
        remitBatchPaymentTypeSystemSetting = 0;
        try {
            remitBatchPaymentTypeSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("REMITBATCHPAYMENTTYPE");
        } catch (Exception ex) {
            remitBatchPaymentTypeSystemSetting = 0;
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text1"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForActive(false);
        srfCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
        srfCustomer.setNotNull(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Fires when a customer is picked in the search popup. An empty selection, or the customer
        // already held, is ignored, so re-picking does not reset the payment type.
        srfCustomer.addActionListener(new ActionListener() { // search popup is selected

            public void actionPerformed(ActionEvent e) {
                if ((srfCustomer.getSelectedCustomer() == null)) {
                    return;
                }
                if (customer == null || customer.getID() != srfCustomer.getSelectedCustomer().getID()) {
                    try {
                        customer = srfCustomer.getSelectedCustomer();
                        // Reloads the pick with billing info, which the profile number checks
                        // need.
                        customer = ProxyAppServer.getInstance().getCustomerMgr().getCustomerWithCBI(customer.getID(), true);
                        checkCustomerActive();
                        decimals = customer.getCurrency().getInvoiceAmountDecimals();
                        txtAmount.setFractionDigits(decimals);
                        // The batch or customer payment type is applied only while no default has
                        // been saved. Once validateObject has stored one, picking a customer keeps
                        // the current selection.
                        if (defaultPaymentType == -1) {
                            RemitBatch rb = (RemitBatch) getParentObject();
                            if (remitBatchPaymentTypeSystemSetting != 0 &&  rb.getPaymentType() != 999) {                                
                                cmbPaymentType.setSelectedOption(rb.getPaymentType());
                                cmbPaymentType.setEnabled(false);
                            } else
                                cmbPaymentType.setSelectedOption(customer.getPaymentType());
                        }
                        actionPaymentType();
                    } catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                    }
                }
            }
        });
        srfCustomer.getAccessibleContext().setAccessibleName(lblCustomer.getText());
        lblCustomer.setLabelFor(srfCustomer);

        lblReference = new JLabel();
        lblReference.setText(res.getString("lblReference_Text"));
        txtReference = new JABSStringTextField();
        // Reference is limited to 16 characters.
        txtReference.setNoOfChars(16);
        txtReference.setPreferredSize(new Dimension(180, 19));
        lblReference.setLabelFor(txtReference);

        lblPaymentType = new JLabel();
        lblPaymentType.setText(res.getString("lblPaymentType_Text"));
        cmbPaymentType = new PaymentTypeComboModel().createComboBox();
        cmbPaymentType.setNotNull(true);
        lblPaymentType.setLabelFor(cmbPaymentType);
        // Each payment type change recomputes the credit card radio state.
        cmbPaymentType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionPaymentType();
            }
        });

        lblAmount = new JLabel();
        lblAmount.setText(res.getString("lblAmount_Text"));
        txtAmount = new JABSRealTextField();
        txtAmount.setNoOfChars(15);
        txtAmount.setFractionDigits(2);
        txtAmount.setNotNull(true);
        txtAmount.setPreferredSize(new Dimension(180, 19));
        lblAmount.setLabelFor(txtAmount);
        // Leaving the amount field recomputes the radio state, because an amount of 0 or less
        // rules out generating a credit card transaction.
        txtAmount.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                actionPaymentType();
            }
        });

        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark_Text"));
        txtRemark = new JABSStringTextField();
        txtRemark.setNoOfChars(30);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblRemark.setLabelFor(txtRemark);

        lblCustomerSearch = new JLabel();
        lblCustomerSearch.setText(res.getString("lblCustomerSearch_Text"));

        // Positive number used as the statement or invoice number. Its document listener
        // re-evaluates the find buttons on every insert, removal or change.
        txtCustomerSearch = new JABSNumberTextField();
        txtCustomerSearch.setNoOfChars(19);
        txtCustomerSearch.setPositive(true);
        txtCustomerSearch.setPreferredSize(new Dimension(160, 19));
        txtCustomerSearch.getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
                enableDisableFindButtons();
            }

            public void insertUpdate(DocumentEvent e) {
                enableDisableFindButtons();
            }

            public void removeUpdate(DocumentEvent e) {
                enableDisableFindButtons();
            }
        });

        btnFindStatement = new JABSButton();
        btnFindStatement.setText(res.getString("btnFindStatement_Text"));
        btnFindStatement.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionFindStatement();
            }
        });

        btnFindInvoice = new JABSButton();
        btnFindInvoice.setText(res.getString("btnFindInvoice_Text"));
        btnFindInvoice.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionFindInvoice();
            }
        });
        // The module is checked for the plant of the current business unit. On error the flag
        // stays false and no credit card section is built or shown.
        try {
            hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDINTERFACE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        if (hasCreditCardInterface) {
            titleCreditCard = new JABSFaddingLabel();
            titleCreditCard.setText(res.getString("Credit_Card"));
            lblUseCreditCard = new JLabel();
            lblUseCreditCard.setText(res.getString("lblProcessing"));
            rbUseCreditCard = new UseCreditCardRBBtnGroup().createABSRBBtnGroup();
            rbUseCreditCard.addPropertyChangeListener(new UseCreditCardChangeListener());
            lblCCTStatus = new JLabel();
            lblCCTStatus.setText(res.getString("lblCCTStatus_Text"));
            lblCCTProfileNumber = new JLabel();
            lblCCTProfileNumber.setText(res.getString("lblCCTProfileNumber_Text"));
            lblCCTRespDateTime = new JLabel();
            lblCCTRespDateTime.setText(res.getString("lblCCTRespDateTime_Text"));
            lblCCTAuthorizationCode = new JLabel();
            lblCCTAuthorizationCode.setText(res.getString("lblCCTAuthorizationCode_Text"));

            txtCCTStatus = new JABSRedisplayField();
            txtCCTStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
            txtCCTProfileNumber = new JABSRedisplayField();
            txtCCTProfileNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

            txtCCTRespDateTime = new JABSRedisplayField();
            txtCCTRespDateTime.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

            txtCCTAuthorizationCode = new JABSRedisplayField();
            txtCCTAuthorizationCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        }
        // get CASHAPPLEARLYPAYDISCOUNT which determines if the early payment discount is applied
        try {
            cashApplEarlyPayDiscount = ProxyAppServer.getInstance().getIntegerSettingValue("CASHAPPLEARLYPAYDISCOUNT");
        } catch (Exception e) {
            cashApplEarlyPayDiscount = 0;
            ExceptionHandler.handle(e);
        }

        // get OVERPAYDISCOUNTLEVEL setting, maximum open difference that may be booked as discount
        try {
            // Both float settings are read in one try, so a failure on either sets the maximum
            // discount to 0.
            settingOverpayDiscountLevel = ProxyAppServer.getInstance().getFloatSettingValue("OVERPAYDISCOUNTLEVEL").doubleValue();
            // get MAXDISCOUNTCASHAPPL setting, maximum early payment discount
            settingMaxDiscountCashAppl = ProxyAppServer.getInstance().getFloatSettingValue("MAXDISCOUNTCASHAPPL").doubleValue();
        } catch (Exception e) {
            settingMaxDiscountCashAppl = 0d;
            ExceptionHandler.handle(e);
        }
        // application fields
        cbApply = new JABSCheckBox();
        lblAmount1 = new JLabel();
        lblAmount1.setText(res.getString("lblAmount_Text"));
        txtApplyAmount = new JABSRealTextField(15, 2);
        txtApplyAmount.getAccessibleContext().setAccessibleName(res.getString("Apply_Amount"));
        txtApplyDiscount = new JABSRealTextField(15, 2);
        txtInvoiceAmount = new JABSRealRedisplayField(15, 2);
        txtOpenDifference = new JABSRealRedisplayField(15, 2);

        lblApply = new JLabel();
        lblApply.setText(res.getString("msgApply"));
        lblApplyDiscount = new JLabel();
        lblApplyDiscount.setText(res.getString("msgDiscount"));
        lblInvoiceAmount = new JLabel();
        lblInvoiceAmount.setText(res.getString("msgInvoiceAmount"));
        lblOpenDifference = new JLabel();
        lblOpenDifference.setText(res.getString("msgOpenDifference"));

        // document type 1 = invoice, 2 = customer statement
        cbApply.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (payment != null && payment.getInvoiceHeader() != null && payment.getInvoiceHeader().getDocumentType() == 2) {
                        if (payment.getInvoiceHeader().isStatementGenerated()) {
                            JOptionPane.showMessageDialog(null, res.getString("msgStatementWithCreditTrans"));
                            setApplySection(false);
                        } else if (payment.getInvoiceHeader().isSpecial()) {
                            JOptionPane.showMessageDialog(null, res.getString("msgStatementArTransaction"));
                            setApplySection(false);
                        } else if (payment.getInvoiceHeader().isAlreadyPaid()) {
                            JOptionPane.showMessageDialog(null, res.getString("msgStatementPartlyApplied"));
                            setApplySection(false);
                        }
                    }
                    if (hasCreditCardInterface && rbUseCreditCard.getSelectedValue() == USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION) {
                        rbUseCreditCard.setSelectedValue(USE_CREDIT_CARD_MANUAL);
                        rbUseCreditCard.setEnabled(false);
                    }
                }
                // Runs after the checks above, so it sees the final ticked state. Ticked makes the
                // apply amount editable and required; a statement fills it with the pre-billed
                // amount and disables the discount. Unticked clears both fields and makes them
                // read-only.
                if (cbApply.isSelected()) {
                    txtApplyAmount.setEditable(true);
                    txtApplyAmount.setNotNull(true);
                    txtApplyDiscount.setEditable(true);
                    if (payment != null && payment.getInvoiceHeader() != null && payment.getInvoiceHeader().getDocumentType() == 2) {
                        txtApplyAmount.setValue(payment.getInvoiceHeader().getPreBilledAmount());
                        txtApplyDiscount.setEnabled(false);
                    } else {
                        txtApplyDiscount.setEnabled(true);
                    }
                } else {
                    txtApplyAmount.setEditable(false);
                    txtApplyDiscount.setEditable(false);
                    txtApplyAmount.setNotNull(false);
                    txtApplyAmount.setText("");
                    txtApplyDiscount.setText("");
                }
            }
        });

        txtApplyAmount.addFocusListener(new java.awt.event.FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            // The document amount is the pay-this amount for an invoice and the pre-billed amount
            // otherwise. Applying more than an invoice's amount clears both fields with a warning.
            // The open difference is recomputed at the end in every case.
            public void focusLost(FocusEvent e) {
                if (payment != null && payment.getInvoiceHeader() != null && cbApply.isSelected()) {
                    double amount = (payment.getInvoiceHeader().getDocumentType() == 1) ?
                            payment.getInvoiceHeader().getPayThisAmount() : payment.getInvoiceHeader().getPreBilledAmount();
                    double applyAmount = txtApplyAmount.getValue();
                    if (payment.getInvoiceHeader().getDocumentType() == 1 && applyAmount > amount) {
                        JOptionPane.showMessageDialog(null, res.getString("msg_Invalid_Apply_Discount_Amount"),
                            res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                        txtApplyDiscount.setText("");
                        txtApplyAmount.setText("");
                    } else {
                        InvoiceHeader ih = payment.getInvoiceHeader();
                        // Early discount is round(amount * percent / 100), capped at the maximum.
                        // Example: amount 200 at 2% gives 4 (cap 10). An apply amount of 198 gives
                        // 202, not below 200, so the discount is set to 4 and the apply amount cut
                        // by the excess of 2, to 196, leaving an open difference of 0. An apply
                        // amount of 150 gives 154, below 200, so the discount is 0 and the open
                        // difference 50.
                        if (cashApplEarlyPayDiscount == 1 && ih != null && ih.getPaymentDiscountDays() > 0 && ih.getPaymentDiscount() > 0 && ih.isNotLastFinalInvoice()) {
                            double discountAmount = ABSUtil.round(amount * ih.getPaymentDiscount() / 100, decimals);
                            if (discountAmount > settingMaxDiscountCashAppl) {
                                discountAmount = settingMaxDiscountCashAppl;
                            }
                            if (applyAmount + discountAmount < ABSUtil.round(amount, decimals)) {
                                txtApplyDiscount.setValue(0.0);
                            } else {
                                txtApplyDiscount.setValue(discountAmount);
                                txtApplyAmount.setValue(ABSUtil.round(applyAmount - (applyAmount + discountAmount - amount), decimals));
                            }
                        } else {
                            txtApplyDiscount.setValue(0.0);
                        }
                    }
                    txtOpenDifference.setValue(amount - ABSUtil.round(txtApplyDiscount.getValue() + txtApplyAmount.getValue(), decimals));
                }
            }
        });

        // Rejects the discount when the invoice amount is positive and the discount exceeds it. It
        // also rejects it when the invoice amount is negative and the discount is below it or
        // above the maximum. Example: invoice 100 with discount 120 is reset to 0, a value the
        // next check accepts.
        txtApplyDiscount.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                double applyAmount = txtApplyAmount.getValue();
                double discount = txtApplyDiscount.getValue();
                double invoiceAmount = txtInvoiceAmount.getValue();
                if (cbApply.isSelected() && ((invoiceAmount > 0 && discount > invoiceAmount) ||
                        invoiceAmount < 0 && (discount < invoiceAmount || discount > settingMaxDiscountCashAppl))) {
                    JOptionPane.showMessageDialog(null, res.getString("msg_Invalid_Discount_Amount"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                    txtApplyDiscount.setValue(0.0);
                } else {
                    // With a valid discount and an apply amount entered, the open difference is
                    // the document amount minus the rounded discount plus apply amount; otherwise
                    // it is 0.
                    if (!txtApplyAmount.getText().isEmpty() && payment != null && payment.getInvoiceHeader() != null && cbApply.isSelected()) {
                        double amountInvoice = (payment.getInvoiceHeader().getDocumentType() == 1) ?
                                payment.getInvoiceHeader().getPayThisAmount() : payment.getInvoiceHeader().getPreBilledAmount();
                        txtOpenDifference.setValue(amountInvoice -
                            ABSUtil.round((discount + applyAmount), decimals));
                    } else {
                        txtOpenDifference.setValue(0.0);
                    }
                }
            }
        });

        // On a remittance amount change the open difference is recomputed. The formula uses only
        // the document amount and the apply and discount fields.
        txtAmount.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                double applyAmount = txtApplyAmount.getValue();
                double discount = txtApplyDiscount.getValue();
                if (cbApply.isSelected() && payment != null && payment.getInvoiceHeader() != null) {
                    double amountInvoice = (payment.getInvoiceHeader().getDocumentType() == 1) ?
                            payment.getInvoiceHeader().getPayThisAmount() : payment.getInvoiceHeader().getPreBilledAmount();
                    txtOpenDifference.setValue(amountInvoice -
                        ABSUtil.round((discount + applyAmount), decimals));
                } else {
                    txtOpenDifference.setValue(0.0);
                }
            }
        });
    }

    /**
     * Calls initialize first, since every component laid out here is created there. Rows 1 to 6
     * hold customer, number search, reference, payment type, amount with the apply panel beside
     * it, and remark. Rows 7 to 13 hold the credit card section only when the module is present.
     * Placing the grid panel WEST keeps it at its preferred width.
     */
    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCustomer, 1, 1);
        gridBagPanel.addFilledComponent(srfCustomer, 1, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblCustomerSearch, 2, 1);
        gridBagPanel.addFilledComponent(txtCustomerSearch, 2, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(btnFindStatement, 2, 3, 2, 1);
        gridBagPanel.addComponent(btnFindInvoice, 2, 5);
        gridBagPanel.addComponent(lblReference, 3, 1);
        gridBagPanel.addComponent(txtReference, 3, 2);
        gridBagPanel.addComponent(lblPaymentType, 4, 1);
        gridBagPanel.addFilledComponent(cmbPaymentType, 4, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblAmount, 5, 1);
        gridBagPanel.addFilledComponent(txtAmount, 5, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        ABSGridBagPanel panelApply = new ABSGridBagPanel();
        panelApply.addComponent(cbApply, 1, 1);
        panelApply.addComponent(lblApply, 1, 2);
        panelApply.addComponent(lblAmount1, 1, 3);
        panelApply.addFilledComponent(txtApplyAmount, 1, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        panelApply.addComponent(lblApplyDiscount, 2, 3);
        panelApply.addFilledComponent(txtApplyDiscount, 2, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        panelApply.addComponent(lblInvoiceAmount, 3, 3);
        panelApply.addFilledComponent(txtInvoiceAmount, 3, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        panelApply.addComponent(lblOpenDifference, 4, 3);
        panelApply.addFilledComponent(txtOpenDifference, 4, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(panelApply, 5, 3);
        gridBagPanel.addComponent(lblRemark, 6, 1);
        gridBagPanel.addFilledComponent(txtRemark, 6, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        if (hasCreditCardInterface) {
            gridBagPanel.addFilledComponent(titleCreditCard, 7, 1, 5, 1, GridBagConstraints.HORIZONTAL);
            gridBagPanel.addComponent(lblUseCreditCard, 8, 1);
            gridBagPanel.addComponent(rbUseCreditCard.getRBButton(USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION), 8, 2, 4, 1);
            gridBagPanel.addComponent(rbUseCreditCard.getRBButton(USE_CREDIT_CARD_MANUAL), 9, 2, 4, 1);
            gridBagPanel.addComponent(lblCCTStatus, 10, 1, 1, 1);
            gridBagPanel.addComponent(txtCCTStatus, 10, 2, 4, 1);
            gridBagPanel.addComponent(lblCCTProfileNumber, 11, 1, 1, 1);
            gridBagPanel.addComponent(txtCCTProfileNumber, 11, 2, 4, 1);
            gridBagPanel.addComponent(lblCCTRespDateTime, 12, 1, 1, 1);
            gridBagPanel.addComponent(txtCCTRespDateTime, 12, 2, 4, 1);
            gridBagPanel.addComponent(lblCCTAuthorizationCode, 13, 1, 1, 1);
            gridBagPanel.addComponent(txtCCTAuthorizationCode, 13, 2, 4, 1);
        }

        setLayout(new BorderLayout());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(gridBagPanel, BorderLayout.CENTER);
        add(panel, BorderLayout.WEST);
    }

    /**
     * The first two checks only adjust fields and warn. An invoice apply amount above the
     * remittance amount is cleared, and a partial statement apply amount is reset to the
     * pre-billed amount.
     */
    protected boolean validateObject() {
        if (payment != null && payment.getInvoiceHeader() != null && payment.getInvoiceHeader().getDocumentType() == 1 && txtApplyAmount.getValue() > txtAmount.getValue() &&
                cbApply.isSelected()) {
            txtApplyDiscount.setText("");
            txtApplyAmount.setText("");
            JOptionPane.showMessageDialog(null, res.getString("msgApplyAmountLessThenAmount"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
        }
        if (payment != null && payment.getInvoiceHeader() != null && payment.getInvoiceHeader().getDocumentType() == 2 &&
                cbApply.isSelected() && payment.getInvoiceHeader().getPreBilledAmount() != txtApplyAmount.getValue()) {
            JOptionPane.showMessageDialog(null, res.getString("msgCannotApplyPartOfStatementAmountViaDirectApply"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            txtApplyAmount.setValue(payment.getInvoiceHeader().getPreBilledAmount());

        }
        // These return false and block the save: a transaction with a balance or a GL export
        // cannot be changed, and Check requires a reference.
        if (((ARTransaction) getCurrentObject()).getARBalance() != null) {
            JOptionPane.showMessageDialog(this, res.getString("Transaction_cannot_be2"));
            return false;
        }
        if (((ARTransaction) getCurrentObject()).getGlexport() != null) {
            JOptionPane.showMessageDialog(this, res.getString("Transaction_already_exported"));
            return false;
        }
        if (cmbPaymentType.getSelectedOption() == REMIT_BATCH_PAYMENT_TYPE_CHECK && !txtReference.isFilled()) {
            JOptionPane.showMessageDialog(this, res.getString("For_payment_type"));
            return false;
        }
        // A customer payment type that differs from a forcing batch only produces a warning.
        RemitBatch rb = (RemitBatch) getParentObject();
        if (remitBatchPaymentTypeSystemSetting != 0 && rb.getPaymentType() != 999 &&
                rb.getPaymentType() != customer.getPaymentType()) 
            JOptionPane.showMessageDialog(null, res.getString("msgPaymentTypeDoesNotMatch"),
                        res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
        // Reached only when every blocking check passed, so the next new entry starts with the
        // payment type chosen here.
        defaultPaymentType = cmbPaymentType.getSelectedOption();
        return super.validateObject();
    }

    /**
     * Both find buttons are enabled only while the search number is above 0.
     */
    protected void enableDisableFindButtons() {
        if (txtCustomerSearch.getValue() > 0) {
            btnFindStatement.setEnabled(true);
            btnFindInvoice.setEnabled(true);
        } else {
            btnFindStatement.setEnabled(false);
            btnFindInvoice.setEnabled(false);
        }
    }

    /**
     * Looks up the statement by number with document type 2. Access requires that the pay-by
     * customer's or debtor's default business unit is defined for the user's group, or that the
     * header's customer defaults to the current business unit. On refusal it returns with payment
     * already replaced but the customer unchanged.
     */
    protected void actionFindStatement() {
        long invoiceNr = txtCustomerSearch.getValue();
        try {
            payment = ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeaderFromARTransactionForRemittance(invoiceNr, false, true, 2);
            InvoiceHeader ih = payment.getInvoiceHeader();
            boolean isPayByBuDefinedInBuPerUserGroup = false;
            boolean isDebtorBuDefinedInBuPerUserGroup = false;
            if (ih.getPayByCustomer() != null && ih.getPayByCustomer().getDefaultBU() != null)
                isPayByBuDefinedInBuPerUserGroup = ProxyAppServer.getInstance().getBillingMgr().isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(ih.getPayByCustomer().getDefaultBU().getID(), ih.getPayByCustomer().getID());
            
            if( ih.getDebtor() != null && ih.getDebtor().getDefaultBU() != null)
                isDebtorBuDefinedInBuPerUserGroup = ProxyAppServer.getInstance().getBillingMgr().isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(ih.getDebtor().getDefaultBU().getID(), ih.getDebtor().getID());
            if ((ih.getPayByCustomer() == null || !isPayByBuDefinedInBuPerUserGroup) && !isDebtorBuDefinedInBuPerUserGroup &&  (ih.getCustomer() == null || !ih.getCustomer().getDefaultBU().equals(ABSSettings.getCurrentBusinessUnit()))) {
                JOptionPane.showMessageDialog(this, res.getString("msgPayByOrDebtorNotInBUPerUserGroup"));
                return;
            }
            // The pay-by customer is taken when its business unit passed the check; otherwise the
            // debtor is taken.
            if (ih.getPayByCustomer() != null && isPayByBuDefinedInBuPerUserGroup)
                customer = ih.getPayByCustomer();
            else
                customer = ih.getDebtor();
            // The currency is loaded in full and set on the customer, so its invoice amount
            // decimals are available.
            Currency currency = (Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getCurrency().getID(), Currency.class);
            customer.setCurrency(currency);
            srfCustomer.setPersistentObject(customer);
            decimals = customer.getCurrency().getInvoiceAmountDecimals();
            txtAmount.setFractionDigits(decimals);
            txtAmount.setValue(ih.getPreBilledAmount());
            RemitBatch rb = (RemitBatch) getParentObject();
            // The amount is set to the pre-billed amount, and the customer's payment type is used
            // unless the batch forces its own.
            if (remitBatchPaymentTypeSystemSetting == 0 || rb.getPaymentType() == 999)
                cmbPaymentType.setSelectedOption(customer.getPaymentType());
            actionPaymentType();
            
            validateApplySection(ih);            
        } catch (ExhaustedResultSetException e) {
            JOptionPane.showMessageDialog(this, res.getString("Statement_not_found"));
            txtCustomerSearch.clearField();
        } catch (Exception e) {
            txtCustomerSearch.clearField();
            e.printStackTrace();
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Same access check and customer choice as actionFindStatement, but with document type 1 and
     * the pay-this amount. A debtor that is not its own debtor only triggers a message.
     */
    protected void actionFindInvoice() {
        long invoiceNr = txtCustomerSearch.getValue();
        try {
            payment = ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeaderFromARTransactionForRemittance(invoiceNr, true, true, 1);
            InvoiceHeader ih = payment.getInvoiceHeader();
            boolean isPayByBuDefinedInBuPerUserGroup = false;
            boolean isDebtorBuDefinedInBuPerUserGroup = false;
            if (ih.getPayByCustomer() != null && ih.getPayByCustomer().getDefaultBU() != null)
                isPayByBuDefinedInBuPerUserGroup = ProxyAppServer.getInstance().getBillingMgr().isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(ih.getPayByCustomer().getDefaultBU().getID(), ih.getPayByCustomer().getID());
            
            if( ih.getDebtor() != null && ih.getDebtor().getDefaultBU() != null)
                isDebtorBuDefinedInBuPerUserGroup = ProxyAppServer.getInstance().getBillingMgr().isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(ih.getDebtor().getDefaultBU().getID(), ih.getDebtor().getID());
            if ((ih.getPayByCustomer() == null || !isPayByBuDefinedInBuPerUserGroup) && !isDebtorBuDefinedInBuPerUserGroup &&  (ih.getCustomer() == null || !ih.getCustomer().getDefaultBU().equals(ABSSettings.getCurrentBusinessUnit()))) {
                JOptionPane.showMessageDialog(this, res.getString("msgPayByOrDebtorNotInBUPerUserGroup"));
                return;
            }
            if (ih.getPayByCustomer() != null && isPayByBuDefinedInBuPerUserGroup) {
                customer = ih.getPayByCustomer();
            }
            else {
                customer = ih.getDebtor();
            }
            if (!ih.getDebtor().isOwnDebtor()) {
                JOptionPane.showMessageDialog(this, res.getString("msgDebtorIsChanged"));
            }
            Currency currency = (Currency) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getCurrency().getID(), Currency.class);
            customer.setCurrency(currency);
            srfCustomer.setPersistentObject(customer);
            decimals = customer.getCurrency().getInvoiceAmountDecimals();
            txtAmount.setFractionDigits(decimals);
            txtAmount.setValue(ih.getPayThisAmount());
            RemitBatch rb = (RemitBatch) getParentObject();
            if (remitBatchPaymentTypeSystemSetting == 0 || rb.getPaymentType() == 999)
                cmbPaymentType.setSelectedOption(customer.getPaymentType());
            actionPaymentType();
            // A payment with ID -1 gets the apply section disabled; otherwise it is validated
            // against the header.
            if (payment.getID() == -1)
                validateApplySection(null);
            else
                validateApplySection(ih);
        } catch (ExhaustedResultSetException e) {
            JOptionPane.showMessageDialog(this, res.getString("Invoice_not_found_in"));
            txtCustomerSearch.clearField();
        } catch (Exception e) {
            txtCustomerSearch.clearField();
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Decides the radio state whenever the payment type, amount or customer changes; without the
     * module it does nothing. The order of the checks matters: an existing cct only locks
     * generation once credit card and a positive amount are chosen.
     */
    protected void actionPaymentType() {
        if (!hasCreditCardInterface)
            return;
        if (cmbPaymentType.getSelectedOption() != REMIT_BATCH_PAYMENT_TYPE_CREDIT_CARD ||
                txtAmount.getValue() <= 0) {
            rbUseCreditCard.setEnabled(false);
            rbUseCreditCard.setSelectedValue(USE_CREDIT_CARD_MANUAL);
        } else if (customer != null && customer.getCustomerBillingInfo() != null &&
                customer.getCustomerBillingInfo().getProfileNumber() == null) {
            rbUseCreditCard.setEnabled(false);
            rbUseCreditCard.setSelectedValue(USE_CREDIT_CARD_MANUAL);
        } else if (cct != null) {
            rbUseCreditCard.setEnabled(false);
            rbUseCreditCard.setSelectedValue(USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION);
        } else {
            rbUseCreditCard.setEnabled(true);
            rbUseCreditCard.setSelectedValue(USE_CREDIT_CARD_MANUAL);
        }
    }

    /**
     * For an invoice, apply is enabled only in mode 1 when the payment has a non-zero ID and is
     * open. A statement also qualifies when its AR is open on a statement line. The invoice amount
     * field shows the pay-this or pre-billed amount.
     */
    private void validateApplySection(InvoiceHeader ih) {
        if (ih == null) {
            setApplySection(false);
            return;
        }
        setApplySection((ih.getDocumentType() == 1) ?
                getMode() == 1 && payment.getID() != 0 && payment.isIsOpen_YN() :
                getMode() == 1 && ((payment.getID() != 0 && payment.isIsOpen_YN()) || payment.isIsOpenArOnStatementLine()));        
        txtInvoiceAmount.setValue((ih.getDocumentType() == 1) ?
                ih.getPayThisAmount() : ih.getPreBilledAmount());
        if (cbApply.isSelected())
            txtApplyAmount.setText("");
    }

    /**
     * Sets the checkbox's enabled state to b but always unticks it and clears the apply amount and
     * discount. When b is false it also zeroes the invoice amount and open difference. Editability
     * follows the now unticked box, so the apply fields stay read-only until the user ticks it.
     */
    private void setApplySection(boolean b) {
        cbApply.setEnabled(b);
        cbApply.setSelected(false);
        if (!cbApply.isSelected()) {
            txtApplyAmount.setText("");
            txtApplyDiscount.setText("");
        }
        if (!b) {
            txtInvoiceAmount.setText("0.0");
            txtOpenDifference.setText("0.0");
        }
        txtApplyAmount.setEditable(cbApply.isSelected());
        txtApplyAmount.setNotNull(cbApply.isSelected());
        txtApplyDiscount.setEditable(cbApply.isSelected());
    }

    /**
     * Maps credit card status codes 0 to 6 to their bundle descriptions; any other code yields an
     * empty string.
     */
    private String getCCTStatusDescription(int status) {
        switch (status) {
            case 0:
                return res.getString("descStatus_NEW");
            case 1:
                return res.getString("descStatus_EXPORTED_FOR_AUTHORIZATION");
            case 2:
                return res.getString("descStatus_AUTHORIZED");
            case 3:
                return res.getString("descStatus_AUTHORIZATION_REJECTED");
            case 4:
                return res.getString("descStatus_CANCELED");
            case 5:
                return res.getString("descStatus_REFUNDED");
            case 6:
                return res.getString("descStatus_PARTLY_REFUNDED");
        }
        return "";
    }

    /**
     * Shows the customer's profile number only while generation is selected and the customer has
     * one; otherwise the field is blanked.
     */
    private void actionUseCreditCard() {
        if (rbUseCreditCard.getSelectedValue() == USE_CREDIT_CARD_GENERATE_CREDIT_CARD_TRANSACTION &&
                customer != null && customer.getCustomerBillingInfo() != null &&
                customer.getCustomerBillingInfo().getProfileNumber() != null)
            txtCCTProfileNumber.setText(customer.getCustomerBillingInfo().getProfileNumber());
        else
            txtCCTProfileNumber.setText("");
    }
}
