/*
 * Shows one customer's billing and credit details in a header plus seven tabs: invoices and
 * charges, payments, all transactions, credit info, unsettled invoices, statements and customers.
 * mapObjectToScreen takes a CustomerBillingInfo and fills the contact and credit fields. It then
 * loads each visible table whose model is still empty, shows the selected tab's counter, and
 * records the currency's decimal count that fillCreditHistoryFields uses later. jbInit loads the
 * resource bundle before initialize, which reads the aging-method setting before building the
 * credit info tab, because that setting decides the financial-charge widgets and their labels. A
 * customer is picked in the search field or found by invoice or reference number; both find
 * actions ask the parent CustomerFinancialDetailsForm to react before and after the lookup. The
 * business-unit radio group reloads every visible table whenever it changes.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerCreditHistory;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DeltoCustomersForDebtorAndMasterAccountTable;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This panel can view the Financial information for a specific <b>Customer</b>.
 * <br><br>
 * The <b>Customer</b> is paramount in this form, since it can decide during the session to
 * have several <b>Customers</b> and just compare them. Therefore, this panel
 * does not implement <i>mapScreenToObject</i>, nor <i>load</i> and <i>isSomethingChanged</i>.
 */
public class JCustomerFinancialDetails extends JABSPresentationObject {
    /**
     * Reference to the ABSresource Bundle.
     */
    ABSResourceBundle res;
    /**
     * (JLabel)
     */
    protected JLabel lblCustomer;
    /**
     * The main component of this panel which offers search-on-number functionality.
     *
     */
    public JABSCustomerSearchField srfCustomer;
    /**
     * (JLabel)
     */
    private JLabel lblCustomerSearch;
    /**
     * (JABSStringTextField)
     */
    public JABSStringTextField txtCustomerSearch;

    /**
     * (JABSNumberTextField) Reference Number search field
     */
    public JABSNumberTextField txtReferenceNumber;
    /**
     * (JABSButton)
     */
    public JABSButton btnFindByInvoice;

    /**
     * (JABSButton) Find by Reference Number search button
     */
    public JABSButton btnFindByReferenceNo;
    /**
     * (JLabel)
     */
    protected JLabel lblContactPerson;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtContactPerson;
    /**
     * (JLabel)
     */
    protected JLabel lblPhone;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtPhone;
    /**
     * (JLabel)
     */
    protected JLabel lblShow;
    /**
     * Show all Business Units or only the current one
     */
    protected ABSRBBtnGroup rbBu;

    /**
     * (JABSFaddingLabel)
     */
    protected JABSFaddingLabel titleCreditInfo;
    /**
     * (JABSFaddingLabel)
     */
    protected JABSFaddingLabel titleContactPerson;
    /**
     * (JABSFaddingLabel)
     */
    protected JABSFaddingLabel titleCreditHistory;
    /**
     * (JLabel)
     */
    protected JLabel lblPaymentTerms;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtPaymentTerms;
    /**
     * (JLabel)
     */
    protected JLabel lblFunction;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtFunction;
    /**
     * (JLabel)
     */
    protected JLabel lblCreditLimit;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtCreditLimit;
    /**
     * (JLabel)
     */
    protected JLabel lblEmail;
    /**
     * (JLabel)
     */
    protected JLabel lblDelinquentAfter;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtDelinquentAfter;
    /**
     * (JLabel)
     */
    protected JLabel lblMobilePhone;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtMobilePhone;

    /**
     * (JLabel)
     */
    protected JLabel lblFinancialChargeAfter;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtFinancialChargeAfter;
    /**
     * (JLabel)
     */
    protected JLabel lblFax;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtFax;
    /**
     * (JLabel)
     */
    protected JLabel lblPutFinChargeOn;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtPutFinChargeOn;
    /**
     * (JLabel)
     */
    protected JLabel lblCollectionResp;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtCollectionResp;
    /**
     * (JLabel)
     */
    protected JLabel lblDays1;
    /**
     * (JLabel)
     */
    protected JLabel lblDays2;
    /**
     * (JLabel)
     */
    protected JLabel lblLastCollected;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtLastCollected;
    /**
     * (JLabel)
     */
    protected JLabel lblIn;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtLastCollectedDays;
    /**
     * (JLabel)
     */
    protected JLabel lblDays3;
    /**
     * (JLabel)
     */
    protected JLabel lblHighestBalance;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtHighestBalance;
    /**
     * (JLabel)
     */
    protected JLabel lblOn1;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtHighestBalanceDate;
    /**
     * (JLabel)
     */
    protected JLabel lblOldestOpenInvoice;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtOldestOpenInvoice;
    /**
     * (JLabel)
     */
    protected JLabel lblOn2;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtOldestOpenInvoiceDate;
    /**
     * (JLabel)
     */
    protected JLabel lblFor;
    /**
     * (JABSRedisplayField)
     */
    protected JABSRedisplayField txtOldestOpenInvoiceAmount;
    /**
     * (JABSCheckBox)
     */
    protected JABSCheckBox cbFinancialCharge;

    /**
     * This Table displays a list of open invoices (and open credits), which are unpaid
     * (or not sufficiently paid) and their associated open balances for the
     * selected customer.
     */
    protected UnsettledInvoicesTable unsettledInvoicesTable;

    /**
     * This Table displays a list of all transactions (invoices, payments, credits, settlements)
     * for the selected customer.
     */
    protected AllTransactionsTable allTransactionsTable;

    /**
     * This Table displays a list of invoices and charges for a particular customer.
     * Charges are defined for each invoice.
     */
    protected InvoicesChargeTable invoicesChargesTable;

    /**
     * This table displays a Payments and Credits list for the selected customer.
     */
    protected PaymentsTable paymentsTable;

    /**
     * Shown as tab index 5; mapObjectToSelectedTab loads it only when that tab is selected and its
     * model holds no rows yet.
     */
    protected StatementsCustomerFinDetailsTable statementsTable;

    /**
     * Shown as tab index 6 and populated with the Customer of the displayed billing info, or with
     * null when there is none.
     */
    protected DeltoCustomersForDebtorAndMasterAccountTable deltoCustomersTable;

    /**
     * (ChangeListener)
     */
    private transient ChangeListener tabChangeListener;
    /**
     * (GenericEmailAddressPanel)
     */
    private transient GenericEmailAddressPanel emailAddressPanel;

    /**
     * (JTabbedPane)
     */
    protected JTabbedPane mainPanel;
    /**
     * Number of decimals of the invoice amounts in the customer's currency
     */
    int decimals;

    /**
     * Shared formatter for credit limit and highest balance, fixed at two fraction digits by
     * initializeCreditInfoTab whatever the customer's currency; credit history amounts instead use
     * a formatter built from decimals.
     */
    NumberFormat numberformat;

    /**
     * Read from the ARAGINGMETHOD setting in initialize. Value 3 replaces the financial charge
     * days with the cbFinancialCharge check box, value 2 labels the days field as months, and any
     * other value labels it as days. It stays 0 if the setting cannot be read.
     */
    private int settingAragingMethod;
//-----------------------------------------------------------------------------

    public JCustomerFinancialDetails() {
        // Runs with no object so every visible, empty table is loaded and the counters are set
        // before any customer is chosen. With a null object no field is touched and the currency
        // lookup fails quietly. The components must already exist at this point, since both this
        // call and the next lines dereference them.
        mapObjectToScreen(null);
        // A second listener on the same tabbed pane, next to the one from initialize that only
        // updates counters; this one loads the lazily filled tabs for the object currently shown.
        tabChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
                PersistentObject po = getObject();

                // getObject may return null before a customer is mapped, and
                // mapObjectToSelectedTab checks for that only where it needs the customer.
                mapObjectToSelectedTab(index, po);

            }
        };
        mainPanel.addChangeListener(tabChangeListener);
    }

//-----------------------------------------------------------------------------

    /**
     * Execute the populate only when switching to the selected tab of the Customer Financial Details.
     *
     * @param index index of the selected tab
     * @param po    the displayed customer billing info
     */
    protected void mapObjectToSelectedTab(int index, PersistentObject po) {
        // The indexes follow the addTab order in initialize: 5 is the statements tab and 6 the
        // customers tab. Inserting or moving a tab there shifts these numbers and those in
        // displayCounters.
        if (index == 5) {
            // Loads only when the model is null or empty, so switching back to the tab keeps the
            // rows already fetched instead of querying again.
            if (statementsTable.getTableModel().getDataArray() == null || statementsTable.getTableModel().getDataArray().size() == 0) {
                statementsTable.populate();
            }
        } else if (index == 6) {
            // Without a displayed customer the customers tab stays empty until a later selection
            // supplies one.
            if (po == null)
                return;

            // The object shown by this panel is always expected to be a CustomerBillingInfo; any
            // other PersistentObject would fail with a ClassCastException here.
            CustomerBillingInfo cbi = (CustomerBillingInfo) po;
            if (deltoCustomersTable.getTableModel().getDataArray() == null || deltoCustomersTable.getTableModel().getDataArray().size() == 0) {
                deltoCustomersTable.populate(cbi.getCustomer());
            }
        }
    }

    /**
     * Fills the header and credit info fields from a CustomerBillingInfo, then loads the visible
     * tables. A null object skips all field updates but still triggers table loading, with -1 or
     * null as the customer.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        CustomerBillingInfo cbi = null;
        if (po != null) {
            // Refreshes the find buttons, so they match whatever text is in the customer search
            // field after a new customer is shown.
            enableDisableFindButton();
            cbi = (CustomerBillingInfo) po;
            if (cbi.getContactPerson() != null) {
                ContactPerson cp = cbi.getContactPerson();

                txtContactPerson.setText(cp.getName());
                // Prefers the contact person's own phone and falls back to the customer's main
                // phone number when the contact has none.
                if (cp.getPhone() != null)
                    txtPhone.setText(cp.getPhone());
                else
                    txtPhone.setText(cbi.getCustomer().getPhoneNo());


                // A missing function description for the current language throws
                // NullPointerException inside this call, and the catch then shows only the code.
                // If the contact person has no function at all, the field is blanked.
                try {
                    txtFunction.setText(cp.getContactPersonFunction().getCode(), cp.getContactPersonFunction().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
                }
                catch (NullPointerException e) {
                    txtFunction.setText(cp.getContactPersonFunction() != null ? cp.getContactPersonFunction().getCode() : "");
                }

                // The address is shown even when null, and the button that opens the mail client
                // is enabled in both cases.
                emailAddressPanel.setEmailAddress(cp.getEMail());
                emailAddressPanel.enableBtnOpenEmailClient();
                if (cp.getEMail() != null) {
                    // Each comma or semicolon in the address list becomes a line break, so a value
                    // such as "a@x;b@y" shows one address per line in the tooltip.
                    emailAddressPanel.getTxtEmailAddress().

                            setToolTipText(ABSUtil.prepareToolTipText(cp.getEMail().replaceAll(",", "<br>").

                                    replaceAll(";", "<br>")));
                } else emailAddressPanel.getTxtEmailAddress().setToolTipText(null);

                txtMobilePhone.setText(cp.getMobilePhone());
                txtFax.setText(cp.getFax());
            } else { // no contact person
                // Every contact field is blanked, but the phone still shows the customer's own
                // number, so the header never keeps the previous customer's contact.
                txtContactPerson.setText("");
                emailAddressPanel.getTxtEmailAddress().setToolTipText(null);
                txtPhone.setText(cbi.getCustomer().getPhoneNo());
                txtFunction.setText("");
                emailAddressPanel.getTxtEmailAddress().setText("");
                txtMobilePhone.setText("");
                txtFax.setText("");
            }

            // Same fallback as the function field: the code alone when there is no description in
            // the current language. If there are no payment terms, the field is blanked.
            try {
                txtPaymentTerms.setText(cbi.getPaymentTerms().getCode(), cbi.getPaymentTerms().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            }
            catch (NullPointerException e) {
                txtPaymentTerms.setText(cbi.getPaymentTerms() != null ? cbi.getPaymentTerms().getCode() : "");
            }

            // Example with a locale that groups by commas: a credit limit of 5000 appears as
            // "5,000.00", because numberformat always prints exactly two fraction digits.
            txtCreditLimit.setText(String.valueOf(numberformat.format(cbi.getCreditLimit())));
            // Shown as the raw number; the unit label next to it always says days.
            txtDelinquentAfter.setText(String.valueOf(cbi.getDelinquentMarkAfter()));

            // A positive number of finance charge days means a financial charge applies; zero or a
            // negative value is treated as no charge and hides the related fields.
            if (cbi.getFinanceChargeDays() > 0) {
                // With aging method 3 only the check box is on the panel, so it is ticked and kept
                // read-only while the days field and its unit label are hidden.
                if (settingAragingMethod == 3) {
                    cbFinancialCharge.setSelected(true);
                    cbFinancialCharge.setEnabled(false);
                    txtFinancialChargeAfter.setVisible(false);
                    lblDays2.setVisible(false);
                } else {
                    // For other aging methods the days are shown, e.g. 30 with method 2 reads "30"
                    // followed by the months label, and with method 1 "30" followed by the days
                    // label. lblDays2 is shared, so its text must be set every time.
                    lblFinancialChargeAfter.setText(res.getString("lblFinancialChargeAfter_Text"));
                    txtFinancialChargeAfter.setText(String.valueOf(cbi.getFinanceChargeDays()));
                    txtFinancialChargeAfter.setVisible(true);
                    lblDays2.setVisible(true);
                    if (settingAragingMethod == 2) {
                        lblDays2.setText(res.getString("lblMonths_Text"));

                    } else lblDays2.setText(res.getString("lblDays1_Text"));
                }

                lblPutFinChargeOn.setVisible(true);
                txtPutFinChargeOn.setVisible(true);

                // A put-on value of 1 selects the first text; every other value selects the
                // second.
                if (cbi.getFinanceChargePutOn() == 1) txtPutFinChargeOn.setText(res.getString("txtPutFinChargeOn_Text"));
                else txtPutFinChargeOn.setText(res.getString("txtPutFinChargeOn_Text1"));
            } else {
                // The check box exists only for aging method 3, so it is touched only under the
                // same test; it is unticked here to show that no charge applies.
                if (settingAragingMethod == 3) {
                    cbFinancialCharge.setSelected(false);
                    cbFinancialCharge.setEnabled(false);
                }
                // The label switches to its alternative text while the days, unit and put-on
                // fields are hidden, so no stale values from a previous customer remain visible.
                lblFinancialChargeAfter.setText(res.getString("lblFinancialChargeAfter_Text1"));
                txtFinancialChargeAfter.setVisible(false);
                lblDays2.setVisible(false);
                lblPutFinChargeOn.setVisible(false);
                txtPutFinChargeOn.setVisible(false);
            }

            // Shows the name of the person responsible for collection, or blanks the field when
            // none is set.
            if (cbi.getCollectionResponsible() != null) txtCollectionResp.setText(cbi.getCollectionResponsible().getName());
            else txtCollectionResp.setText("");

            txtHighestBalance.setText(String.valueOf(numberformat.format(cbi.getHighestBalance())));

            if (cbi.getHighestBalanceDate() != null) {
                // Formatted in the default date style of the default locale; a missing date blanks
                // the field rather than keeping the old one.
                txtHighestBalanceDate.setText(java.text.DateFormat.getDateInstance().format(cbi.getHighestBalanceDate()));
            } else txtHighestBalanceDate.setText("");
        }// if (po!=null)

        // Each table is loaded only if it is the visible tab and its model is null or empty; a
        // table that already holds rows keeps them, so showing fresh data requires its model to be
        // emptied first.
        if (unsettledInvoicesTable.isVisible() && (unsettledInvoicesTable.getTableModel().getDataArray() == null || unsettledInvoicesTable.getTableModel().getDataArray().size() == 0)) {
            // Focus is moved to the table before it loads, and the same order is used for the
            // other focused tables below.
            unsettledInvoicesTable.requestFocus();
            // The unsettled invoices table gets the customer ID directly, with -1 when there is no
            // billing info or no customer.
            unsettledInvoicesTable.populate(cbi != null && cbi.getCustomer() != null ? cbi.getCustomer().getID() : -1);
        }

        if (allTransactionsTable.isVisible() && (allTransactionsTable.getTableModel().getDataArray() == null || allTransactionsTable.getTableModel().getDataArray().size() == 0)) {
            allTransactionsTable.requestFocus();
            allTransactionsTable.populate();
        }

        if (invoicesChargesTable.isVisible() && (invoicesChargesTable.getTableModel().getDataArray() == null || invoicesChargesTable.getTableModel().getDataArray().size() == 0)) {
            invoicesChargesTable.requestFocus();
            invoicesChargesTable.populate();
        }

        if (paymentsTable.isVisible() && (paymentsTable.getTableModel().getDataArray() == null || paymentsTable.getTableModel().getDataArray().size() == 0)) {
            paymentsTable.requestFocus();
            paymentsTable.populate();
        }

        if (statementsTable.isVisible() && (statementsTable.getTableModel().getDataArray() == null || statementsTable.getTableModel().getDataArray().size() == 0)) {
            statementsTable.populate();
        }

        if (deltoCustomersTable.isVisible() && (deltoCustomersTable.getTableModel().getDataArray() == null || deltoCustomersTable.getTableModel().getDataArray().size() == 0)) {
            // Passes null when no billing info is shown, unlike the unsettled table, which gets
            // -1.
            deltoCustomersTable.populate(cbi != null ? cbi.getCustomer() : null);
        }

        // Display Statistics
        displayCounters(mainPanel.getSelectedIndex());

        //Now try to get Decimals from the currency of the customer. If it fails the previous value is kept (that is why this is in a try statement)
        try {

            // With a null cbi, customer or currency the NullPointerException leaves decimals at
            // its previous value, which starts at 0; fillCreditHistoryFields then formats with
            // that count.
            decimals = cbi.getCustomer().getCurrency().getInvoiceAmountDecimals();
        } catch (NullPointerException e) { // ignore

        }
    }

    /**
     * Shows the row counter of the table on the given tab. Index 3, the credit info tab, and any
     * index without a table fall through to resetting the status bar counter lines.
     */
    private void displayCounters(int index) {
        switch (index) {
            case 0:
                invoicesChargesTable.displayCounter();
                break;
            case 1:
                paymentsTable.displayCounter();
                break;
            case 2:
                allTransactionsTable.displayCounter();
                break;
            case 4:
                unsettledInvoicesTable.displayCounter();
                break;
            case 5:
                statementsTable.displayCounter();
                break;
            case 6:
                deltoCustomersTable.displayCounter();
                break;
            default:
                MainFrame.getInstance().statusBarPanel.resetCounterLines();
        }
    }

    /**
     * Fills the credit history fields from a CustomerCreditHistory. It should run after
     * mapObjectToScreen for the same customer, because it formats amounts with the decimals value
     * recorded there. A null object leaves the fields unchanged.
     */
    public void fillCreditHistoryFields(PersistentObject po) {
        if (po == null)
            return;
        // Amounts use the number of fraction digits of the customer's currency
        NumberFormat numberFormat = NumberFormat.getInstance();
        // Minimum and maximum are both set, so amounts always show exactly decimals fraction
        // digits: with 3 decimals, 12.5 becomes "12.500", and with 0 it becomes a whole number.
        numberFormat.setMaximumFractionDigits(decimals);
        numberFormat.setMinimumFractionDigits(decimals);

        CustomerCreditHistory custCreditHistory = (CustomerCreditHistory) po;
        txtLastCollected.setText(numberFormat.format(custCreditHistory.getLastCollectedAmount()));
        txtLastCollectedDays.setText(String.valueOf(custCreditHistory.getLastCollectedDays()));
        // The oldest open invoice is shown as its plain number, without grouping or decimals.
        txtOldestOpenInvoice.setText(String.valueOf(custCreditHistory.getOldestOpenInvoice()));
        // Checking if oldestOpenInvoiceDate is null
        if (custCreditHistory.getOldestOpenInvoiceDate() != null) {
            // Same default date style as the highest balance date; a null date blanks the field.
            DateFormat df = DateFormat.getDateInstance();
            txtOldestOpenInvoiceDate.setText(df.format(custCreditHistory.getOldestOpenInvoiceDate()));
        } else
            txtOldestOpenInvoiceDate.setText("");
        // Uses the same currency-based formatter as the last collected amount, not the two-digit
        // numberformat.
        txtOldestOpenInvoiceAmount.setText(numberFormat.format(custCreditHistory.getOldestOpenInvoiceAmount()));
    }

//-----------------------------------------------------------------------------

    protected void mapScreenToObject(PersistentObject po) {
    }

//-----------------------------------------------------------------------------

    public PersistentObject load(long oID) {
        // Returns no object for any ID, so nothing is loaded through this path.
        return null;
    }

//-----------------------------------------------------------------------------

    public void store() {
    }

//-----------------------------------------------------------------------------

    public void create() {
    }

//-----------------------------------------------------------------------------

    public void remove() {
    }

//-----------------------------------------------------------------------------

    public boolean isSomethingChanged() {
        // Always reports no change, since nothing on this panel is edited.
        return false;
    }

//-----------------------------------------------------------------------------

    public void setEnabled(boolean enabled) {
        // The superclass call sets the general state first; the lines after it override it for
        // specific components.
        super.setEnabled(enabled);
        // The customer search field and the invoice or reference text stay enabled in every case,
        // so another customer can always be looked up.
        srfCustomer.setEnabled(true);
        txtCustomerSearch.setEnabled(true);
        // With aging method 3 the check box only reports the financial charge, so enabling the
        // panel must not make it editable.
        if (settingAragingMethod == 3)
            cbFinancialCharge.setEnabled(false);
    }

    //-----------------------------------------------------------------------------

    /**
     * Creates the different components for the "Credit info" Tab.
     *
     * @param creditInfoPanel (ABSGridBagPanel) This panel will be used to add all components to it.
     */

    protected void initializeCreditInfoTab(ABSGridBagPanel creditInfoPanel) {
        // Example with a locale that groups by commas: 1234.5 is shown as "1,234.50", because
        // minimum and maximum fraction digits are both 2.
        numberformat = NumberFormat.getInstance();
        numberformat.setMaximumIntegerDigits(10);
        numberformat.setMaximumFractionDigits(2);
        numberformat.setMinimumFractionDigits(2);

        titleCreditInfo = new JABSFaddingLabel();
        titleCreditInfo.setText(res.getString("titleCreditInfo_Text"));

        titleContactPerson = new JABSFaddingLabel();
        titleContactPerson.setText(res.getString("titleContactPerson_Text"));

        titleCreditHistory = new JABSFaddingLabel();
        titleCreditHistory.setText(res.getString("titleCreditHistory_Text"));

        lblPaymentTerms = new JLabel();
        lblPaymentTerms.setText(res.getString("lblPaymentTerms_Text"));
        txtPaymentTerms = new JABSRedisplayField();
        txtPaymentTerms.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPaymentTerms.setLabelFor(txtPaymentTerms);

        lblCreditLimit = new JLabel();
        lblCreditLimit.setText(res.getString("lblCreditLimit_Text"));
        txtCreditLimit = new JABSRedisplayField();
        txtCreditLimit.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCreditLimit.setLabelFor(txtCreditLimit);

        lblDelinquentAfter = new JLabel();
        lblDelinquentAfter.setText(res.getString("lblDelinquentAfter_Text"));
        txtDelinquentAfter = new JABSRedisplayField();
        txtDelinquentAfter.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDelinquentAfter.setLabelFor(txtDelinquentAfter);
        // The delinquent period is always labelled in days; only the financial charge unit changes
        // with the aging method.
        lblDays1 = new JLabel();
        lblDays1.setText(res.getString("lblDays1_Text"));

        lblFinancialChargeAfter = new JLabel();
        lblFinancialChargeAfter.setText(res.getString("lblFinancialChargeAfter_Text"));
        txtFinancialChargeAfter = new JABSRedisplayField();
        txtFinancialChargeAfter.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblFinancialChargeAfter.setLabelFor(txtFinancialChargeAfter);

        lblPutFinChargeOn = new JLabel();
        lblPutFinChargeOn.setText(res.getString("lblPutFinChargeOn_Text"));
        txtPutFinChargeOn = new JABSRedisplayField();
        txtPutFinChargeOn.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPutFinChargeOn.setLabelFor(txtPutFinChargeOn);
        // Starts with the days text; mapObjectToScreen switches it to months for aging method 2.
        lblDays2 = new JLabel();
        lblDays2.setText(res.getString("lblDays1_Text"));


        lblFunction = new JLabel();
        lblFunction.setText(res.getString("lblFunction_Text"));
        txtFunction = new JABSRedisplayField();
        txtFunction.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblFunction.setLabelFor(txtFunction);

        lblEmail = new JLabel();
        lblEmail.setText(res.getString("lblEmail_Text"));
        emailAddressPanel = new GenericEmailAddressPanel();
        emailAddressPanel.getTxtEmailAddress().setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());

        lblMobilePhone = new JLabel();
        lblMobilePhone.setText(res.getString("lblMobilePhone_Text"));
        txtMobilePhone = new JABSRedisplayField();
        txtMobilePhone.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblMobilePhone.setLabelFor(txtMobilePhone);

        lblFax = new JLabel();
        lblFax.setText(res.getString("lblFax_Text"));
        txtFax = new JABSRedisplayField();
        txtFax.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblFax.setLabelFor(txtFax);

        lblCollectionResp = new JLabel();
        lblCollectionResp.setText(res.getString("lblCollectionResp_Text"));

        txtCollectionResp = new JABSRedisplayField();
        txtCollectionResp.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCollectionResp.setLabelFor(txtCollectionResp);

        lblLastCollected = new JLabel();
        lblLastCollected.setText(res.getString("lblLastCollected_Text"));
        txtLastCollected = new JABSRedisplayField();
        txtLastCollected.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblLastCollected.setLabelFor(txtLastCollected);
        lblIn = new JLabel();
        lblIn.setText(res.getString("lblIn_Text"));
        txtLastCollectedDays = new JABSRedisplayField();
        txtLastCollectedDays.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // lblDays1, lblDays2 and lblDays3 start from the same resource text, but only lblDays2 is
        // changed later.
        lblDays3 = new JLabel();
        lblDays3.setText(res.getString("lblDays1_Text"));

        lblHighestBalance = new JLabel();
        lblHighestBalance.setText(res.getString("lblHighestBalance_Text"));
        txtHighestBalance = new JABSRedisplayField();
        txtHighestBalance.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblHighestBalance.setLabelFor(txtHighestBalance);
        lblOn1 = new JLabel();
        lblOn1.setText(res.getString("lblOn1_Text"));
        txtHighestBalanceDate = new JABSRedisplayField();
        txtHighestBalanceDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblOldestOpenInvoice = new JLabel();
        lblOldestOpenInvoice.setText(res.getString("lblOldestOpenInvoice_Text"));
        txtOldestOpenInvoice = new JABSRedisplayField();
        txtOldestOpenInvoice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblOldestOpenInvoice.setLabelFor(txtOldestOpenInvoice);
        lblOn2 = new JLabel();
        lblOn2.setText(res.getString("lblOn1_Text"));
        txtOldestOpenInvoiceDate = new JABSRedisplayField();
        txtOldestOpenInvoiceDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblFor = new JLabel();
        lblFor.setText(res.getString("lblFor_Text"));
        txtOldestOpenInvoiceAmount = new JABSRedisplayField();
        txtOldestOpenInvoiceAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // with aging method 3 a check box replaces the financial charge days
        if (settingAragingMethod == 3) {
            // Built only for aging method 3; every other use of cbFinancialCharge in this class is
            // behind the same test, since the field stays null otherwise.
            cbFinancialCharge = new JABSCheckBox();
            cbFinancialCharge.setText(res.getString("cbFinancialCharge_Text"));
            cbFinancialCharge.setEnabled(false);
        }

        // Titles are added with horizontal fill so the fading label stretches over the columns it
        // spans.
        creditInfoPanel.addFilledComponent(titleCreditInfo, 1, 1, 5, 1, GridBagConstraints.HORIZONTAL);
        creditInfoPanel.addFilledComponent(titleContactPerson, 1, 6, 4, 1, GridBagConstraints.HORIZONTAL);

        creditInfoPanel.addComponent(lblPaymentTerms, 2, 1);
        creditInfoPanel.addComponent(txtPaymentTerms, 2, 2, 2, 1);

        creditInfoPanel.addComponent(lblFunction, 2, 6, 2, 1);
        creditInfoPanel.addComponent(txtFunction, 2, 8, 2, 1);

        creditInfoPanel.addComponent(lblCreditLimit, 3, 1);
        creditInfoPanel.addComponent(txtCreditLimit, 3, 2, 2, 1);

        creditInfoPanel.addComponent(lblEmail, 3, 6, 2, 1);
        // The email panel places its own components, the address text and its mail button, on this
        // grid starting at the given position.
        emailAddressPanel.setComponentsOnPanel(creditInfoPanel, 3, 8);

        creditInfoPanel.addComponent(lblDelinquentAfter, 4, 1);
        creditInfoPanel.addComponent(txtDelinquentAfter, 4, 2, 1, 1);
        creditInfoPanel.addComponent(lblDays1, 4, 3, 1, 1);

        creditInfoPanel.addComponent(lblMobilePhone, 4, 6, 2, 1);
        creditInfoPanel.addComponent(txtMobilePhone, 4, 8, 2, 1);

        // The financial charge slot holds either the check box or the label, days field and unit
        // label, never both; mapObjectToScreen still sets visibility and text on the widgets that
        // were not placed.
        if (settingAragingMethod == 3)
            creditInfoPanel.addComponent(cbFinancialCharge, 5, 1, 2, 1);
        else {
            creditInfoPanel.addComponent(lblFinancialChargeAfter, 5, 1);
            creditInfoPanel.addComponent(txtFinancialChargeAfter, 5, 2, 1, 1);
            creditInfoPanel.addComponent(lblDays2, 5, 3, 1, 1);
        }
        creditInfoPanel.addComponent(lblFax, 5, 6, 2, 1);
        creditInfoPanel.addComponent(txtFax, 5, 8, 2, 1);

        creditInfoPanel.addComponent(lblPutFinChargeOn, 6, 1);
        creditInfoPanel.addComponent(txtPutFinChargeOn, 6, 2, 2, 1);

        creditInfoPanel.addComponent(lblCollectionResp, 6, 6, 2, 1);
        creditInfoPanel.addComponent(txtCollectionResp, 6, 8, 2, 1);

        // The credit history title spans nine columns, wide enough to cover both the credit info
        // and contact person blocks above it.
        creditInfoPanel.addFilledComponent(titleCreditHistory, 7, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        creditInfoPanel.addComponent(lblLastCollected, 8, 1);
        creditInfoPanel.addComponent(txtLastCollected, 8, 2, 1, 1);
        creditInfoPanel.addComponent(lblIn, 8, 3, 1, 1);
        creditInfoPanel.addComponent(txtLastCollectedDays, 8, 4, 1, 1);
        creditInfoPanel.addComponent(lblDays3, 8, 5, 1, 1);

        creditInfoPanel.addComponent(lblHighestBalance, 9, 1);
        creditInfoPanel.addComponent(txtHighestBalance, 9, 2, 1, 1);
        creditInfoPanel.addComponent(lblOn1, 9, 3, 1, 1);
        creditInfoPanel.addComponent(txtHighestBalanceDate, 9, 4, 2, 1);

        creditInfoPanel.addComponent(lblOldestOpenInvoice, 10, 1);
        creditInfoPanel.addComponent(txtOldestOpenInvoice, 10, 2, 1, 1);
        creditInfoPanel.addComponent(lblOn2, 10, 3, 1, 1);
        creditInfoPanel.addComponent(txtOldestOpenInvoiceDate, 10, 4, 2, 1);
        creditInfoPanel.addComponent(lblFor, 10, 6, 1, 1);
        creditInfoPanel.addComponent(txtOldestOpenInvoiceAmount, 10, 7, 1, 1);
    }


    //-----------------------------------------------------------------------------
    protected void initialize() {
        ABSGridBagPanel panel;
        JTextField txtDummy;
        // The aging method decides how the financial charge is shown
        try {
            // Must be read before initializeCreditInfoTab runs, because it decides which financial
            // charge widgets are created and placed. If reading fails the error is reported and
            // the value stays 0, which takes the days layout.
            settingAragingMethod = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
        srfCustomer.setFilterForActive(false);
        srfCustomer.setNotNull(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.setShowInstructions(true, getParentFrame(), true, "CustomerFinancialDetails");

        lblCustomerSearch = new JLabel();
        lblCustomerSearch.setText(res.getString("lblCustomerSearch_Text"));
        txtCustomerSearch = new JABSStringTextField();
        // Limits the search text to 19 characters.
        txtCustomerSearch.setNoOfChars(19);
        txtCustomerSearch.setPreferredSize(new Dimension(160, 19));
        // Every insert, removal or attribute change of the search text re-runs
        // enableDisableFindButton, so both find buttons are enabled only while the text is not
        // blank.
        txtCustomerSearch.getDocument().

                addDocumentListener(new DocumentListener() {
                    public void changedUpdate(DocumentEvent e) {
                        enableDisableFindButton();
                    }

                    public void insertUpdate(DocumentEvent e) {
                        enableDisableFindButton();
                    }

                    public void removeUpdate(DocumentEvent e) {
                        enableDisableFindButton();
                    }
                });

        btnFindByInvoice = new JABSButton();
        btnFindByInvoice.setText(res.getString("btnFindCustomerByInvoice_Text"));
        btnFindByInvoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Invoice search parses the text as a number; reference search uses the text as
                // typed.
                actionFindInvoice();
            }
        });

        btnFindByReferenceNo = new JABSButton();
        btnFindByReferenceNo.setText(res.getString("btnFindCustomerByReferenceNo_Text"));
        btnFindByReferenceNo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionFindReferenceNumber();
            }
        });

        lblContactPerson = new JLabel();
        lblContactPerson.setText(res.getString("titleContactPerson_Text"));
        txtContactPerson = new JABSRedisplayField();
        txtContactPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblContactPerson.setLabelFor(txtContactPerson);
        lblPhone = new JLabel();
        lblPhone.setText(res.getString("lblPhone_Text"));
        txtPhone = new JABSRedisplayField();
        txtPhone.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblPhone.setLabelFor(txtPhone);
        lblShow = new JLabel();

        // The group model supplies values 1 for all business units and 2 for only the current one;
        // it reads its texts from res, which is why res must be loaded first.
        rbBu = (new BuRBBtnGroup()).createABSRBBtnGroup();
        lblShow.setText(res.getString("lblShow"));
        lblShow.

                setLabelFor(rbBu);
        // Starts with all business units selected, so isAllBuSelected is true until the user
        // changes it.
        rbBu.setSelectedValue(1);
        // Tabs are added in a fixed order that gives the indexes used in mapObjectToSelectedTab
        // and displayCounters: 0 invoices and charges, 1 payments, 2 all transactions, 3 credit
        // info, 4 unsettled invoices, 5 statements, 6 customers.
        mainPanel = new JTabbedPane();
        invoicesChargesTable = new InvoicesChargeTable(this);
        mainPanel.addTab(res.getString("tabInvoices_Charges"), invoicesChargesTable);
        paymentsTable = new PaymentsTable(this);
        mainPanel.addTab(res.getString("tabPayments"), paymentsTable);
        allTransactionsTable = new AllTransactionsTable(this);
        mainPanel.addTab(res.getString("tabAll_Transactions"), allTransactionsTable);
        ABSGridBagPanel creditInfoPanel = new ABSGridBagPanel();
        // Built here because settingAragingMethod has just been read; the grid panel is placed at
        // the top of a BorderLayout panel so it keeps its height instead of stretching over the
        // tab.
        initializeCreditInfoTab(creditInfoPanel);
        JPanel panelTab4 = new JPanel(new BorderLayout());
        panelTab4.add(creditInfoPanel, BorderLayout.NORTH);
        mainPanel.addTab(res.getString("titleCreditInfo_Text"), panelTab4);
        unsettledInvoicesTable = new UnsettledInvoicesTable(this);
        mainPanel.addTab(res.getString("tabUnsettled_Invoices"), unsettledInvoicesTable);

        // add statements table to the panel as number 6
        statementsTable = new StatementsCustomerFinDetailsTable(this);
        mainPanel.addTab(res.getString("tabStatements"), statementsTable);

        deltoCustomersTable = new DeltoCustomersForDebtorAndMasterAccountTable(this);
        mainPanel.addTab(res.getString("tabCustomers"), deltoCustomersTable);

        // Only updates the status bar counter; loading of the lazily filled tabs is handled by the
        // listener added in the constructor.
        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
                int index = tabbedPane.getSelectedIndex();
                displayCounters(index);
            }
        };
        mainPanel.addChangeListener(changeListener);

        panel = new ABSGridBagPanel();

        panel.addComponent(lblCustomer, 1, 1);
        panel.addComponent(srfCustomer, 1, 2, 3, 1);

        panel.addAnchoredComponent(lblShow, 1, 5, 1, 1, GridBagConstraints.EAST);
        // The two radio buttons of rbBu sit one above the other in column 6 of the first two
        // header rows, to the right of the label that lblShow points to.
        panel.addComponent(rbBu.getRBButton(1), 1, 6, 2, 1);

        panel.addComponent(lblCustomerSearch, 2, 1, 1, 1);
        panel.addComponent(txtCustomerSearch, 2, 2, 1, 1);
        panel.addComponent(btnFindByInvoice, 2, 3, 1, 1);
        panel.addComponent(btnFindByReferenceNo, 2, 4, 2, 1);
        panel.addComponent(rbBu.getRBButton(2), 2, 6, 2, 1);
        panel.addComponent(lblContactPerson, 3, 1);
        panel.addComponent(txtContactPerson, 3, 2, 3, 1);
        panel.addComponent(lblPhone, 3, 4);
        panel.addComponent(txtPhone, 3, 5, 2, 1);
        txtDummy = new JTextField();
        txtDummy.setPreferredSize(new Dimension(0, 0));
        panel.addComponent(txtDummy, 4, 1);
        this.setLayout(new BorderLayout());
        JPanel headerPanel = new JPanel(new BorderLayout());
        // Placing the grid panel on the west side keeps it at its preferred width instead of
        // spreading it across the whole header.
        headerPanel.add(panel, BorderLayout.WEST);
        this.add(headerPanel, BorderLayout.NORTH);
        this.add(mainPanel, BorderLayout.CENTER);

        // Unlike mapObjectToScreen, this reloads every visible table even when it already holds
        // rows, so changing the business-unit scope replaces what is shown.
        rbBu.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent e) {

                //After changing rbBu value , refresh active table
                if (unsettledInvoicesTable.isVisible()) {
                    unsettledInvoicesTable.requestFocus();
                    // Uses the customer currently in the search field, or -1 when none is
                    // selected.
                    unsettledInvoicesTable.populate((Customer) srfCustomer.getPersistentObject() != null ? srfCustomer.getPersistentObject().getID() : -1);
                }

                if (allTransactionsTable.isVisible()) {
                    allTransactionsTable.requestFocus();
                    allTransactionsTable.populate();
                }

                if (invoicesChargesTable.isVisible()) {
                    invoicesChargesTable.requestFocus();
                    invoicesChargesTable.populate();
                }

                if (paymentsTable.isVisible()) {
                    paymentsTable.requestFocus();
                    paymentsTable.populate();
                }

                if (statementsTable.isVisible()) {
                    statementsTable.populate();
                }

                if (deltoCustomersTable.isVisible()) {
                    // Passes the selected customer, or null when the search field is empty.
                    deltoCustomersTable.populate((Customer) srfCustomer.getPersistentObject());
                }

            }
        });

    }

//-----------------------------------------------------------------------------

    protected void jbInit() {
        // Loaded before initialize because every label text and the radio group texts come from
        // this bundle.
        res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
        initialize();
    }


    //-----------------------------------------------------------------------------

    /**
     * This is used to find Customer searching by invoice number
     */
    protected void actionFindInvoice() {
        // Nothing happens while the search text is not filled; the button is disabled in that case
        // anyway.
        if (!txtCustomerSearch.isFilled())
            return;
        long currentInvoiceNr = -1;
        try {
            // Surrounding blanks are ignored, but any other non-digit text, or a number too large
            // for a long, shows the invoice number message and stops before the current customer
            // is cleared.
            currentInvoiceNr = Long.parseLong(txtCustomerSearch.getText().trim());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, res.getString("MsgInvoiceNoException"));
            return;
        }

        try {
            // The current customer is cleared and the parent form is notified before the lookup,
            // so the old customer's data is not left on screen while the invoice is searched.
            srfCustomer.setPersistentObject(null);
            if (this.getParentDataEntryForm() != null && this.getParentDataEntryForm() instanceof CustomerFinancialDetailsForm) {
                CustomerFinancialDetailsForm frm = (CustomerFinancialDetailsForm) this.getParentDataEntryForm();
                frm.actionEnterPressed();
            }

            // Looks up the customer of the invoice; an unknown invoice may come back as null or as
            // an ExhaustedResultSetException, and both end in the same not-found message.
            Customer customer = ProxyAppServer.getInstance().getBillingMgr().getCustomerFromInvoiceNumber(currentInvoiceNr);

            boolean isDebtorBuDefinedInBuPerUserGroup = false;
            boolean isCustomerBuDefinedInBuPerUserGroup = false;

            // The debtor's check stays false when there is no debtor or the debtor has no default
            // business unit; the customer's check stays false when the customer has no default
            // business unit.
            if (customer != null && customer.getDebtor() != null && customer.getDebtor().getDefaultBU() != null) {
                isDebtorBuDefinedInBuPerUserGroup = ProxyAppServer.getInstance().getBillingMgr().isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(customer.getDebtor().getDefaultBU().getID(), customer.getDebtor().getID());
            }
            if (customer != null && customer.getDefaultBU() != null) {
                isCustomerBuDefinedInBuPerUserGroup = ProxyAppServer.getInstance().getBillingMgr().isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(customer.getDefaultBU().getID(), customer.getID());
            }

            // A found customer is accepted if its debtor's business unit is allowed for the
            // current user group, or else if its own business unit is allowed. Otherwise the
            // message is shown and the method returns with the search field left empty.
            if (customer != null) {
                if (customer.getDebtor() != null && isDebtorBuDefinedInBuPerUserGroup) {
                }
                else if (isCustomerBuDefinedInBuPerUserGroup) {
                }
                else {
                    JOptionPane.showMessageDialog(this, res.getString("PayByOrDebtorNotInBUPerUserGroup"));
                    return; // After displaying message return from this method
                }
            }

            // Example: invoice 1001 belongs to customer C whose debtor D has an allowed business
            // unit, so D is shown. If D's unit is not allowed but C's is, C itself is shown.
            if (customer != null) {
                if (customer.getDebtor() != null && isDebtorBuDefinedInBuPerUserGroup) {
                    customer = customer.getDebtor();
                }
            }

            // Setting null here leaves the field empty, and the not-found message follows.
            srfCustomer.setPersistentObject(customer);

            if (customer == null) {
                JOptionPane.showMessageDialog(this, res.getString("Invoice_not_found_in"));
            }

            // The parent form is notified again so it reacts to the customer just set, or to the
            // empty field.
            if (this.getParentDataEntryForm() != null && this.getParentDataEntryForm() instanceof CustomerFinancialDetailsForm) {
                CustomerFinancialDetailsForm frm = (CustomerFinancialDetailsForm) this.getParentDataEntryForm();
                frm.actionEnterPressed();
            }

        } catch (ExhaustedResultSetException e) {
            JOptionPane.showMessageDialog(this, res.getString("Invoice_not_found_in"));

        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    //-----------------------------------------------------------------------------


    /**
     * This method searches for customers who has:
     * 1. ReferenceNo related line in PayBy
     * 2. ReferenceNo(CustomerRemitID) for Billing
     */
    protected void actionFindReferenceNumber() {
        // Requires a filled search text; the text is passed as typed, without trimming.
        if (!txtCustomerSearch.isFilled()) return;

        String currentReferenceNr = txtCustomerSearch.getText();

        try {
            if (this.getParentDataEntryForm() != null && this.getParentDataEntryForm() instanceof CustomerFinancialDetailsForm) {
                CustomerFinancialDetailsForm frm = (CustomerFinancialDetailsForm) this.getParentDataEntryForm();
                // As with the invoice search, the parent form is notified before and after the
                // lookup.
                frm.actionEnterPressed();
            }

            // first we search for remitId in customers PayBy lines
            srfCustomer.setFilterForReferenceNoPayByOrBillToCust(currentReferenceNr);

            // Looks up the customer for the reference through the filter just set. When nothing is
            // found the search field is cleared instead of keeping the previous customer.
            boolean foundCustomer = srfCustomer.getPersistentObjectForRemitIdent(currentReferenceNr);
            if (!foundCustomer)
                srfCustomer.clearField();

            // Clearing the search text also disables both find buttons through the document
            // listener.
            txtCustomerSearch.clearField();
            // Reset the Filter, once the customer is returned.
            srfCustomer.setFilterForReferenceNoPayByOrBillToCust(null);

            if (this.getParentDataEntryForm() != null && this.getParentDataEntryForm() instanceof CustomerFinancialDetailsForm) {
                CustomerFinancialDetailsForm frm = (CustomerFinancialDetailsForm) this.getParentDataEntryForm();

                frm.actionEnterPressed();
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

//-----------------------------------------------------------------------------

    protected void enableDisableFindButton() {
        // Both buttons follow the same rule: enabled only when the search text is not null and not
        // blank after trimming, so "   " keeps them disabled.
        if (txtCustomerSearch.getText() != null && !txtCustomerSearch.getText().trim().

                equals(""))

        {
            btnFindByInvoice.setEnabled(true);
            btnFindByReferenceNo.setEnabled(true);
        } else {
            btnFindByInvoice.setEnabled(false);
            btnFindByReferenceNo.setEnabled(false);
        }
    }
//-----------------------------------------------------------------------------

    private class BuRBBtnGroup extends ABSRBBtnGroupModel {
        /**
         * Two options in a fixed order: value 1 for all business units and value 2 for only the
         * current one; the texts come from res, so it must be built after jbInit loads the bundle.
         */
        BuRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbAllBu");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbOnlyCurrentBu");
        }
    }

//-----------------------------------------------------------------------------

    public boolean isAllBuSelected() {
        // True only while option value 1, all business units, is selected; value 2 makes it false.
        return (rbBu.getSelectedValue() == 1);
    }

}
