/*
 * Swing data-entry form for one client of a customer, whose first tab switches between a resident
 * editor (TabResident) and a private-person editor (TabPrivatePerson) depending on the customer.
 * initialize reads settings and per-plant module flags before building components, and those flags
 * decide which components exist; later code tests the same flags before using them. setCustomer
 * fixes the first tab, the rent and finishing-method tabs and the customer-dependent combos, and
 * supplies the customer that mapScreenToObject and validateObject dereference. The mapping methods
 * copy between Client and fields through the current tab, validateObject chains blocking checks
 * and confirmations, and MyChangeListener fills table tabs only when they are selected.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.NoBudgetClient;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.billing.BankInstitutionComboBox;
import obvatia.forms.customer.CustomerComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.garment.FlagComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryContainer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSLegacyCodeTextField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JFlexComponent;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class JClient extends JABSPresentationObject {
    /**
     * Bundle Client_Res, loaded first in initialize because loadSystemSettingsAndModules already
     * uses it for an error text, and the option-group models and AllowRepairPanel read their
     * captions from it.
     */
    private transient ABSResourceBundle res;

    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblClientNumber;
    private JABSNumberTextField txtClientNumber;
    private JLabel lblName;
    private JABSStringTextField txtName;
    private JLabel lblLegacyCode;
    private JABSLegacyCodeTextField txtLegacyCode;
    private JLabel lblDateActive;
    private JABSDateField dfDateActive;
    private JLabel lblClientType;
    private JABSOptionsComboBox cmbClientType;

    private TabResident tabResident;
    private TabPrivatePerson tabPrivatePerson;

    private JABSFaddingLabel titleBilling;
    private JABSFaddingLabel titlePayment;
    private JABSFaddingLabel titleARInvoice;
    private JLabel lblSendCappedInvoiceTo;
    private ABSRBBtnGroup btnGroupSendCappedInvoice;
    private JABSStringTextField txtInsurancePolicyNumber;
    private JLabel lblInsurancePolicyNumber;
    private CustomerComboBox cmbInsuranceCompany;
    private JLabel lblInvoiceCategory;
    private ClientInvoiceCategoryComboBox cmbClientInvoiceCategory;
    private JLabel lblSendInvoiceTo;
    private ABSRBBtnGroup btnGroupSendInvoice;
    private JABSCheckBox cbSendClientInvoiceByEmail;
    private JLabel lblBankAccount;
    private JABSStringTextField txtBankAccount;
    /**
     * BANKACCOUNTOBLIGATED setting, read by enableBankAccount as a value from 1 to 9. It falls
     * back to 9 when it cannot be read. Value 1 also keeps the bank-account row out of the billing
     * grid in jbInit.
     */
    protected int bankAccountObligated;
    private JLabel lblIbanNumber;
    private JABSStringTextField txtIbanNumber;
    private JLabel lblNoFreeOfChargeLabels;
    private JABSSpinField spNoFreeOfChargeLabels;
    private JLabel lblAllowOneTimeCharge;
    private JABSCheckBox cbAllowOneTimeCharge;
    private JLabel lblSelfPayment;
    private ABSRBBtnGroup btnGroupSelfPayment;

    private JABSFaddingLabel titleContactInfo;
    private JLabel lblPhoneNumber;
    private JABSStringTextField txtPhoneNumber;
    private JLabel lblMobilePhoneNumber;
    private JABSStringTextField txtMobilePhoneNumber;
    private JLabel lblEmail;
    private ClientContactPersonTable tblContactPersons;
    private ClientFinishingMethodTable clientFinishingMethodTable;
    private ProductInfoPerClientTable tblProductsInfo;
    private ClientWashHistoryTable tblWashHistory;
    private ClientDelayedProductsTable tblDelayedProducts;
    private NoBudgetClientTable tblNoBudgetClientTable;
    private ClientLabelsTable tblLabels;
    private ClientSpecialScansTable clientSpecialScansTable;
    private ClientProductFinishingMethodTable clientProductFMTable;

    private JTabbedPane tabPane;

    /**
     * True while the first tab holds TabResident. It starts true to match the ClientResident set
     * in the constructor and the Resident tab that jbInit adds first; setCustomer flips it only
     * when the customer's kind changes.
     */
    private boolean resident = true;
    /**
     * Set only by setCustomer and null until then; mapScreenToObject and validateObject use it
     * without a null test, so setCustomer has to run before either.
     */
    private Customer customer = null;
    /**
     * Department preselected when a client has no room or distribution point yet; set through
     * setDefaultDepartment and may stay null, in which case the room and distribution-point combos
     * are refreshed with -1.
     */
    private Department defaultDepartment = null;

    /**
     * PRESORTSIZE setting. Presort handling only applies while it is above zero and the customer
     * is a presort customer, and validateObject uses it as the highest allowed number of clients
     * per presort number.
     */
    private int presortSize = 0;
    /**
     * PUBLICSERVICENOVALIDATION setting; only the value 1 runs isCorrectDanishCpr in
     * validateObject, and 0 or a failed read leaves the check off.
     */
    private int publicServiceNoValidation = 0;
    private int systemSettingBookKeepingSystem;
    /**
     * Presort number as loaded, or as defaulted by the server for modes 1 and 4, so validateObject
     * can notice a change and offer to restore it.
     */
    private int savPresortNumber = 0;
    /**
     * Kept as a field so mapObjectToScreen can call stateChanged directly and refresh the selected
     * tab's table after a client is loaded.
     */
    private transient MyChangeListener myChangeListener;    //refresh table

    private JABSOptionsComboBox cmbPayment;
    private JLabel lblPayment;
    private JLabel lblBankInstitution;
    private BankInstitutionComboBox cmbBankInstitution;
    private BankInstitutionComboBox cmbLaundryBankInstitution;
    /**
     * BANKINSTITUTION setting; when true both bank combos are refreshed in setCustomer, filled in
     * mapObjectToScreen and laid out in jbInit, otherwise they are built but not shown.
     */
    private boolean bankInstitution;
    private JABSCheckBox cbLaundryBank;
    private JLabel lblDebtorNumber;
    private JABSNumberTextField txtDebtorNumber;

    /**
     * The mapped client when it is a ClientResident, else null; reset on every mapObjectToScreen
     * and read by setClientType and TabResident.validateObj, which passes validation when it is
     * null.
     */
    private ClientResident clientResident;

    private boolean hasLaundryTechnix;
    private ClientInvoicesTable tblClientInvoices;

    /**
     * Module flags for the current plant, read in loadSystemSettingsAndModules; a lookup that
     * throws leaves its flag unassigned there, and the components tied to an unset flag are
     * neither built nor shown.
     */
    boolean hasFakt = false;
    boolean hasCappedClientInvoices;
    boolean hasResidentialFlatRate;
    boolean cappedClient;
    boolean hasOneTimeCharge;
    boolean hasSELFPAYINGCLIENTS;
    boolean hasEasyCare;
    boolean hasSpecialResidentialScansWithInv;
    /**
     * Panel built empty in jbInit; setCustomer puts clientRentTable into it and adds it to tabPane
     * only for customers with rent for clients.
     */
    JPanel tabRent;
    private ClientRentTable clientRentTable;
    boolean hasPWBRENT;

    boolean hasTEXTILECONTROLLING;
    boolean hasBUDGETMGMTINVOICING;

    /**
     * True when PUBLICSERVICENOVALIDATION is set explicitly rather than used as default; then a
     * failing public service number blocks saving, otherwise the user may confirm past a warning.
     */
    boolean fixedPublicServiceNoValidation;
    /**
     * INACTIVECLIENTDATES setting: 1 keeps the deceased-date field disabled, 2 disables it only
     * while an inactive date other than ABSUtil.getABSMaxDate() is set, and other values leave it
     * enabled.
     */
    private int settingInactiveClientDates;
    /**
     * SPECIALCLIENTS setting; a value above zero is the first condition for setClientType to show
     * the client-type combo.
     */
    private int settingSpecialClients;
    /**
     * PHONEFAXLENGTH setting; 1 gives 30-character phone fields with the wider preferred size, any
     * other value 15 characters.
     */
    private int phoneFaxLength;


    private boolean hasFlexFields;
    protected JFlexComponent jFlexComp;
    private transient GenericEmailAddressPanel emailAddressPanel;

    /**
     * Panels built once in initialize but inserted into tabPane only by
     * initializeTabsClientFilters, according to the customer's getClientFilterAssignProduct value.
     */
    JPanel tabFinishingMethod;
    JPanel tabProductFinishingMethod;

    /**
     * Tab identities whose titles come from the bundle through initializeTabTitles;
     * MyChangeListener maps the selected tab title back to a constant. Titles are enum state, so
     * they are shared by every JClient in the process and rewritten by each initialize.
     */
    enum Tab { 
        RESIDENT, 
        PRIVATEPERSON, 
        BILLING, 
        CONTACTINFO, 
        FINISHINGMETHODS, 
        PRODUCTFINISHINGMETHODS, 
        PRODUCTS, 
        WASHHISTORY, 
        DELAYEDPRODUCTS, 
        CLIENTINVOICES, 
        LABELS, 
        BUDGETS, 
        FLEXFIELDS,
        SPECIALSCANS,
        RENT;

        private String title;

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Linear search comparing with equals on the argument, so title must not be null; returns
         * null for a title that matches no constant, which is also the result for every title
         * before initializeTabTitles has run.
         */
        public static Tab valueOfTitle(String title) {
            for (Tab iteratedTab : Tab.values()) {
                if (title.equals(iteratedTab.getTitle())) {
                    return iteratedTab;
                }
            }

            return null;
        }

    }

    /**
     * Starts with an empty ClientResident, matching resident = true and the Resident tab placed
     * first by jbInit. Only the contact-person table and, with a budget module, the no-budget
     * table are registered as child objects here; the finishing-method tables were registered in
     * initialize and the rent table is registered later by setCustomer.
     */
    public JClient() {
        setCurrentObject(new ClientResident());
        addChildObject(tblContactPersons);

        if (hasTEXTILECONTROLLING || hasBUDGETMGMTINVOICING) {
            addChildObject(tblNoBudgetClientTable);
        }

        // Both flag combos are refreshed alike because either person tab can become the first tab
        // after setCustomer.
        tabResident.cmbFlag.refresh(4);
        tabPrivatePerson.cmbFlag.refresh(4);

        // Read without a try block, so a failure reading PRESORTSIZE leaves the constructor,
        // unlike the settings read in loadSystemSettingsAndModules.
        presortSize = ProxyAppServer.getInstance().getIntegerSettingValue("PRESORTSIZE");

        // Reset before the try so that a failure reading either value leaves the confirm-only
        // behaviour; the second call turns it on only when the setting is not used as default.
        fixedPublicServiceNoValidation = false;
        try {
            publicServiceNoValidation =
                    ProxyAppServer.getInstance().getIntegerSettingValue("PUBLICSERVICENOVALIDATION");
            fixedPublicServiceNoValidation =
                    !ProxyAppServer.getInstance().isSettingUsedAsDefault("PUBLICSERVICENOVALIDATION");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e,
                    "Error retrieving system setting: PUBLICSERVICENOVALIDATION");
        }

        // One MyItemListener per combo; it dispatches on the event source, so invoice-category
        // selections drive the send-invoice and payment controls and payment selections re-run
        // enableBankAccount.
        cmbClientInvoiceCategory.addItemListener(new MyItemListener());
        cmbPayment.addItemListener(new MyItemListener());
    }

    /**
     * Recursive cleanup of controls
     */
    private void removeFormControls(JPanel panel) {
        // Walks nested JPanels depth first and unregisters each non-panel component through
        // removeControl; the panels themselves are never passed to it. setCustomer calls it on the
        // outgoing person tab and on tabRent before initComponents registers the incoming panel,
        // so only the visible tab's fields stay registered.
        Component[] c = panel.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof JPanel) {
                removeFormControls((JPanel) c[i]);
            } else {
                super.removeControl(c[i]);
            }
        }
    }

    /**
     * Stores the preselection department and reruns setClientType; when the client-type combo
     * applies, setClientType dereferences clientResident, which mapObjectToScreen sets.
     */
    public void setDefaultDepartment(Department dep) {
        this.defaultDepartment = dep;
        setClientType();
    }

    /**
     * Adapts the form to a customer: swaps the first tab between resident and private person,
     * refreshes department, category, bank and invoice-category combos for this customer, sets
     * visibility of presort and capped-invoice fields, adds or removes the rent tab and finally
     * arranges the finishing-method tabs.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
        this.txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());

        // A customer counts as resident only when it has residential settings whose
        // getCustomerClients() is 0; without settings the form switches to the private-person tab.
        boolean newResident = ((customer.getCustomerResidentialSettings() != null) &&
                (customer.getCustomerResidentialSettings().getCustomerClients() == 0));

        // Capped client means residential settings with getCappedClientInvoice() equal to 1; it
        // drives the capped-invoice field visibility here and the client-category requirement in
        // mapObjectToScreen.
        cappedClient = ((customer.getCustomerResidentialSettings() != null) &&
                (customer.getCustomerResidentialSettings().getCappedClientInvoice() == 1));

        // The swap happens only when the kind changes, so calls for customers of the same kind
        // keep the current object. Tab 0 is always the person tab, so remove(0) drops the old one;
        // the new one is registered, inserted at index 0 and paired with a fresh empty client of
        // the matching class.
        if (resident != newResident) {
            if (resident) {
                removeFormControls(tabResident);
                // The contact-person table is hidden for private persons and shown again for
                // residents, keeping its visibility tied to resident.
                tblContactPersons.setVisible(false);
            } else {
                removeFormControls(tabPrivatePerson);
            }
            // tabRent's controls are unregistered on every swap; the rent block below registers
            // them again when the customer still has rent.
            if (tabRent != null) {
                removeFormControls(tabRent);
            }

            this.tabPane.remove(0);
            resident = newResident;

            if (resident) {
                initComponents(tabResident);
                tblContactPersons.setVisible(true);
                this.tabPane.insertTab(Tab.RESIDENT.getTitle(), null, tabResident, null, 0);
                setCurrentObject(new ClientResident());
            } else {
                initComponents(tabPrivatePerson);
                this.tabPane.insertTab(Tab.PRIVATEPERSON.getTitle(), null, tabPrivatePerson, null, 0);
                setCurrentObject(new ClientPrivatePerson());
            }

            this.tabPane.setSelectedIndex(0);
        }

        // Combos are refreshed with this customer's ID so departments and categories belong to the
        // customer; the extra true argument is passed only on the resident path.
        if (resident) {
            tabResident.cmbDepartment.refresh(customer.getID(), true);
            tabResident.cmbClientCategory.refresh(customer.getID());
        } else {
            tabPrivatePerson.cmbDepartment.refresh(customer.getID());
        }

        if (bankInstitution) {
            cmbBankInstitution.refresh();
            cmbLaundryBankInstitution.refresh(true);
        }

        // Same presort rule used throughout: residential settings present, a presort customer and
        // presortSize above zero. Both tabs get the result because the inactive tab may be swapped
        // in later.
        boolean presort =
                ((customer.getCustomerResidentialSettings() != null) &&
                        customer.getCustomerResidentialSettings().isPresortCustomer() && presortSize > 0);

        tabResident.lblPresort.setVisible(presort);
        tabResident.txtPresort.setVisible(presort);
        tabPrivatePerson.lblPresort.setVisible(presort);
        tabPrivatePerson.txtPresort.setVisible(presort);

        cmbClientInvoiceCategory.refresh(customer.getID());

        // These components exist only when one of the two capped modules is on, so the guard is
        // needed; within it they are shown only for capped clients.
        if (hasCappedClientInvoices || hasResidentialFlatRate) {
            lblSendCappedInvoiceTo.setVisible(cappedClient);
            btnGroupSendCappedInvoice.getRBButton(0).setVisible(cappedClient);
            btnGroupSendCappedInvoice.getRBButton(1).setVisible(cappedClient);
            cmbInsuranceCompany.setVisible(cappedClient);
            lblInsurancePolicyNumber.setVisible(cappedClient);
            txtInsurancePolicyNumber.setVisible(cappedClient);
        }

        // Settings with getRentForClients() other than 1 drop the rent tab, the child registration
        // and the table, leaving clientRentTable null, which later code treats as "no rent". A
        // value of 1 clears or creates the table, registers it and appends the tab; JTabbedPane
        // moves an already present component rather than duplicating it. Without residential
        // settings neither test holds and the rent state is unchanged.
        if (hasPWBRENT) {
            if ((customer.getCustomerResidentialSettings() != null &&
                    customer.getCustomerResidentialSettings().getRentForClients() != 1)) {

                tabPane.remove(tabRent);
                if (clientRentTable != null) {
                    removeChildObject(clientRentTable);
                    clientRentTable.setVisible(false);
                    clientRentTable = null;
                }

            } else {
                if (customer.getCustomerResidentialSettings() != null &&
                        customer.getCustomerResidentialSettings().getRentForClients() == 1) {
                    if (clientRentTable != null) {
                        clientRentTable.getTableModel().removeAllRows();
                    }
                    if (clientRentTable == null) {
                        clientRentTable = new ClientRentTable(this);
                    }
                    initComponents(tabRent);
                    addChildObject(clientRentTable);
                    tabRent.add(clientRentTable, BorderLayout.CENTER);
                    tabPane.addTab(Tab.RENT.getTitle(), tabRent);
                }
            }
        }

        // Runs last so it works on the final tab order after the person-tab swap and the rent tab
        // change.
        initializeTabsClientFilters(customer);
    }

    /**
     * Shows at most one finishing-method tab, right after Contact Info: value 1 selects the
     * per-client table, 2 the per-product table, and other values or missing settings remove both.
     * indexOfTab returns -1 for an absent tab, hence the > 0 tests. Example: with Resident,
     * Billing and Contact Info at 0 to 2, value 1 inserts the finishing-method tab at index 3.
     */
    private void initializeTabsClientFilters(Customer customer) {
        int clientFilterAssignProduct = customer.getCustomerResidentialSettings() != null ?
                customer.getCustomerResidentialSettings().getClientFilterAssignProduct() : -1;
        int indexContact =
                tabPane.indexOfTab(res.getString("titleContactInfo_Text"));
        int indexClientFM =
                tabPane.indexOfTab(res.getString("Finishing_Methods"));
        int indexProductFM =
                tabPane.indexOfTab(res.getString("tabProductFinishingMethods"));

        switch (clientFilterAssignProduct) {
            case 1: {
                // Removing the other tab first leaves indexContact valid because both
                // finishing-method tabs sit after Contact Info; inserting a tab that is already
                // present only moves it, so repeated calls keep a single copy.
                if (indexProductFM > 0) {
                    tabPane.remove(indexProductFM);
                }
                tabPane.insertTab(Tab.FINISHINGMETHODS.getTitle(), null, tabFinishingMethod, null, indexContact + 1);
                break;
            }
            case 2: {
                if (indexClientFM > 0) {
                    tabPane.remove(indexClientFM);
                }
                tabPane.insertTab(Tab.PRODUCTFINISHINGMETHODS.getTitle(), null, tabProductFinishingMethod, null, indexContact + 1);
                break;
            }
            default: {
                if (indexProductFM > 0) {
                    tabPane.remove(indexProductFM);
                }
                if (indexClientFM > 0) {
                    tabPane.remove(indexClientFM);
                }
                break;
            }
        }
    }

    /**
     * Builds the per-client finishing-method table and its panel once and registers the table as a
     * child object at once, whether or not initializeTabsClientFilters ever shows the tab.
     */
    private void initializeTabFinishingMethods() {
        clientFinishingMethodTable = new ClientFinishingMethodTable(this);
        addChildObject(clientFinishingMethodTable);

        tabFinishingMethod = new JPanel();
        tabFinishingMethod.setLayout(new BorderLayout());
        tabFinishingMethod.add(clientFinishingMethodTable, BorderLayout.CENTER);
    }

    /**
     * Same pattern for the per-product table; mapObjectToScreen additionally gives it the customer
     * ID, and mapScreenToObject reads it only when the filter value is 2.
     */
    private void initializeTabProductFinishingMethods() {
        clientProductFMTable = new ClientProductFinishingMethodTable(this);
        addChildObject(clientProductFMTable);

        tabProductFinishingMethod = new JPanel();
        tabProductFinishingMethod.setLayout(new BorderLayout());
        tabProductFinishingMethod.add(clientProductFMTable, BorderLayout.CENTER);
    }

    /**
     * Shows the client-type combo only when SPECIALCLIENTS is above zero and the customer allows
     * unknown or pool clients. It then asks the server, per special type, for clients matching
     * this customer, type and a condition on the current client's ID; an option stays visible only
     * while its query returns nothing, and the combo is locked to option 0 when no special type
     * remains available.
     */
    private void setClientType() {

        if (settingSpecialClients > 0 && customer != null && customer.getCustomerResidentialSettings() != null &&
                (customer.getCustomerResidentialSettings().getAllowUnknownClients() > 0 ||
                 customer.getCustomerResidentialSettings().getAllowPoolClients() > 0)) {
            lblClientType.setVisible(true);
            cmbClientType.setVisible(true);

            // Starts as an empty list, so a failed lookup counts as "none found" for the
            // visibility tests below.
            ArrayList allUnknownClients = new ArrayList();
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
                sc.addCondition("clientType", 1, Integer.valueOf(1), 9);
                sc.addCondition("client_ID", 2, Long.valueOf(clientResident.getID()), 9);
                allUnknownClients = ProxyAppServer.getInstance().getPWBMgr().getClientCollectionForCombo(sc);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            // Option 1 needs an empty result and getAllowUnknownClients() exactly 1; option values
            // here are those of ClientTypeOptionsRBGroup.
            cmbClientType.setOptionVisible(1, (allUnknownClients.size() == 0
                    && customer.getCustomerResidentialSettings().getAllowUnknownClients() == 1));

            ArrayList allCustomerPoolClients = new ArrayList();
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
                sc.addCondition("clientType", 1, Integer.valueOf(3), 9);
                sc.addCondition("client_ID", 2, Long.valueOf(clientResident.getID()), 9);
                allCustomerPoolClients = ProxyAppServer.getInstance().getPWBMgr().getClientCollectionForCombo(sc);
                // Option 3 needs both the type-1 and the type-3 queries empty and
                // getAllowPoolClients() above zero; a failure hides it.
                cmbClientType.setOptionVisible(3, (allUnknownClients.size() == 0
                        && allCustomerPoolClients.size() == 0 &&
                        customer.getCustomerResidentialSettings().getAllowPoolClients() > 0));
            } catch (Exception e) {
                cmbClientType.setOptionVisible(3, false);
                ExceptionHandler.handle(e);
            }

            // The type-2 query also filters on the client's department room, using -1 when the
            // client has no room, and option 2 requires getAllowPoolClients() exactly 2.
            ArrayList allDepartmentPoolClients = new ArrayList();
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
                sc.addCondition("clientType", 1, Integer.valueOf(2), 9);
                sc.addCondition("client_ID", 2, Long.valueOf(clientResident.getID()), 9);
                sc.addCondition("departmentroom_id", 1,
                        Long.valueOf(clientResident.getDepartmentRoom() != null ?
                                clientResident.getDepartmentRoom().getID() : -1L),
                        9);

                allDepartmentPoolClients =
                        ProxyAppServer.getInstance().getPWBMgr().getAllClientResidents(sc, false);
                cmbClientType.setOptionVisible(2, (allDepartmentPoolClients.size() == 0
                        && customer.getCustomerResidentialSettings().getAllowPoolClients() == 2));
            } catch (Exception e) {
                cmbClientType.setOptionVisible(2, false);
                ExceptionHandler.handle(e);
            }

            // The combo stays editable when at least one term holds, otherwise it is pinned to
            // option 0 and disabled. Example: getAllowUnknownClients() 1 with an empty type-1
            // result satisfies the first term, so the user may still pick type 1.
            if ((allUnknownClients.size() == 0 &&
                    customer.getCustomerResidentialSettings().getAllowUnknownClients() == 1) ||
                    (allUnknownClients.size() == 0 &&
                            customer.getCustomerResidentialSettings().getAllowPoolClients() > 0) ||
                    (allDepartmentPoolClients.size() == 0 &&
                            customer.getCustomerResidentialSettings().getAllowPoolClients() == 2)) {
                cmbClientType.setEnabled(true);
            } else {
                cmbClientType.setOptionVisible(0, true);
                cmbClientType.setSelectedOption(0);
                cmbClientType.setEnabled(false);
            }

        } else {
            // When hidden, mapScreenToObject skips the client type and the object keeps the value
            // it already had.
            lblClientType.setVisible(false);
            cmbClientType.setVisible(false);
        }
    }


    /**
     * Derives from BANKACCOUNTOBLIGATED and the payment value whether the bank-account field is
     * editable and mandatory. Settings 4 to 6 tie both to payment values 5 and 6 of
     * PaymentOptionsRBGroup; 7 to 9 keep it editable and tie only the requirement to them.
     * Example: setting 6 with payment 3 gives both false, so the field is cleared and locked; with
     * payment 5 it becomes editable and required. Does nothing before setCustomer.
     */
    private void enableBankAccount() {
        if (customer != null) {
            // Editing also needs an access level other than 1 and a mode other than 3; this
            // narrows only the enabled state, the mandatory flag is applied either way.
            final boolean fullAccess = getAccessLevel() != 1 && getMode() != 3;

            boolean enabled;
            boolean mandatory;
            switch (bankAccountObligated) {
                case 1: {//never
                    enabled = false;
                    mandatory = false;
                    break;
                }
                case 2: {//always
                    enabled = true;
                    mandatory = false;
                    break;
                }
                case 3: {// always NOT NULL
                    enabled = true;
                    mandatory = true;
                    break;
                }
                //depending on payment type
                case 4: {//accept giro
                    enabled = cmbPayment.getSelectedOption() == 5;
                    mandatory = enabled;
                    break;
                }
                case 5: {//automatic collection
                    enabled = cmbPayment.getSelectedOption() == 6;
                    mandatory = enabled;
                    break;
                }
                case 6: {//accept giro + automatic collection
                    enabled = cmbPayment.getSelectedOption() == 5 || cmbPayment.getSelectedOption() == 6;
                    mandatory = enabled;
                    break;
                }
                case 7: {//always - accept giro NOT NULL
                    enabled = true;
                    mandatory = cmbPayment.getSelectedOption() == 5;
                    break;
                }
                case 8: {//always - automatic collection NOT NULL
                    enabled = true;
                    mandatory = cmbPayment.getSelectedOption() == 6;
                    break;
                }
                case 9: {//always - accept giro + automatic collection NOT NULL
                    enabled = true;
                    mandatory = cmbPayment.getSelectedOption() == 5 || cmbPayment.getSelectedOption() == 6;
                    break;
                }
                default: { //unknown setting value
                    enabled = false;
                    mandatory = false;
                    break;
                }
            }

            // A field that may not be edited is cleared, so mapScreenToObject reads an empty
            // account instead of a stale one; a second clearField runs whenever isFilled() reports
            // false.
            if (!enabled) {
                txtBankAccount.clearField();
            }
            txtBankAccount.setEnabled(fullAccess && enabled);
            txtBankAccount.setNotNull(mandatory);
            if (!txtBankAccount.isFilled()) {
                txtBankAccount.clearField();
            }
        }
    }


    /**
     * Copies a Client onto the form and then recomputes every dependent enable and visibility
     * state. Missing billing info becomes a new ClientBillingInfo(-1L) and the form's customer is
     * written into the client, so later steps can rely on both. Modes 1 and 4 fetch the next
     * client number, a default presort number and the free label count; mode 1 also seeds the
     * dates and invoice recipient. enableBankAccount, setClientType and the tab refresh run last
     * because they read fields set here.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        if (getMode() == 1) {
            tabPane.setSelectedIndex(0);
        }

        Date today = new Date(System.currentTimeMillis());
        Client client = (Client) po;

        if (client.getBillingInfo() == null) {
            client.setBillingInfo(new ClientBillingInfo(-1L));
        }
        client.setCustomer(customer);

        // Remembered before any server default, then overwritten if a default presort number is
        // fetched below.
        savPresortNumber = client.getPresortNumber();

        // A server failure in this block is shown in a dialog and mapping continues with the
        // values already on the client.
        if (((getMode() == 1) || (getMode() == 4)) &&
                (customer != null)) {
            try {
                client.setClientNumber(
                        ProxyAppServer.getInstance().getPWBMgr().getNextClientNumber(customer.getID()));

                if (getMode() == 1) {
                    // The active date is today unless the customer becomes active later, in which
                    // case the customer's date is used; validateObject rejects client dates before
                    // the customer's anyway.
                    client.setDateActive(today);
                    if (ABSUtil.compareSQLDates(customer.getDateActive(), today) > 0) {
                        client.setDateActive(customer.getDateActive());
                    }
                    // Private persons get recipient value 2 with the group locked; residents get
                    // value 0, editable only at access level 0.
                    if (!resident) {
                        client.getBillingInfo().setSendInvoiceTo((byte) 2);
                        btnGroupSendInvoice.setEnabled(false);
                    } else {
                        client.getBillingInfo().setSendInvoiceTo((byte) 0);
                        btnGroupSendInvoice.setEnabled(getAccessLevel() == 0);
                    }
                }

                if ((customer.getCustomerResidentialSettings().isPresortCustomer() && presortSize > 0)) {
                    client.setPresortNumber(
                            ProxyAppServer.getInstance().getPWBMgr().getDefaultPresortNumber(
                                    customer.getID(), presortSize));
                    savPresortNumber = client.getPresortNumber();
                }

                client.getBillingInfo().setLabelsFreeOfCharge(
                        customer.getCustomerResidentialSettings().getFirstTimeFreeOfChargeLabels());

            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
            }
        }

        // Insurance fields are enabled and required only when the stored client has
        // getInvoiceAppendExcessAmounts() equal to 1, the same rule the btnGroupSendCappedInvoice
        // listener applies on user changes.
        if (hasCappedClientInvoices) {
            if (client.getBillingInfo().getInvoiceAppendExcessAmounts() == 1) {
                txtInsurancePolicyNumber.setEnabled(true);
                txtInsurancePolicyNumber.setNotNull(true);
                cmbInsuranceCompany.setEnabled(true);
                cmbInsuranceCompany.setNotNull(true);
            } else {
                txtInsurancePolicyNumber.setEnabled(false);
                txtInsurancePolicyNumber.setNotNull(false);
                cmbInsuranceCompany.setEnabled(false);
                cmbInsuranceCompany.setNotNull(false);
            }
        }

        txtClientNumber.setValue(client.getClientNumber());
        txtName.setText(client.getName());
        txtLegacyCode.setText(client.getLegacyCode());
        dfDateActive.setDate(client.getDateActive());
        // dfDateInactive lives on TabResident but serves both client kinds, and it must be set
        // before tabResident.mapObjectToScreen, which reads it to decide whether the deceased date
        // is editable.
        tabResident.dfDateInactive.setDate(client.getDateInactive());

        // Cleared first so a private person never leaves the previous resident behind for
        // setClientType and validateObj.
        clientResident = null;
        if (client instanceof ClientResident) {
            tabResident.mapObjectToScreen((ClientResident) client);
            tblContactPersons.setClientResident((ClientResident) client);

            if (getMode() == 1) {
                tabResident.cbLaundryServicesParticipant.setSelected(true);
            }

            // Client category becomes mandatory only with a capped module and a capped client;
            // without either module it is never required.
            if (!hasCappedClientInvoices && !hasResidentialFlatRate) {
                tabResident.cmbClientCategory.setNotNull(false);
            } else {
                tabResident.cmbClientCategory.setNotNull(cappedClient);
            }

            clientResident = (ClientResident) client;
        } else {
            tabPrivatePerson.mapObjectToScreen((ClientPrivatePerson) client);
            tblContactPersons.setClientResident(null);
        }

        // The category is set before the payment type because selecting a category can run
        // actionOnSelectClientInvoiceCategory through MyItemListener, which may reset payment to
        // option 0; the stored payment is applied afterwards.
        cmbClientInvoiceCategory.setSelectedItem(client.getBillingInfo().getInvoiceCategory());
        if (getMode() == 1) {
            cmbClientInvoiceCategory.setDefaultSelected();
        }

        cmbPayment.setSelectedOption(client.getBillingInfo().getPaymentType());
        if (bankInstitution) {
            cmbBankInstitution.setSelectedItem(client.getBillingInfo().getBankInstitution());
            cmbLaundryBankInstitution.setSelectedItem(client.getBillingInfo().getLaundryBankInstitution());
            cbLaundryBank.setSelected(client.getBillingInfo().getLaundryBankInstitution() != null);
            cmbLaundryBankInstitution.setEnabled(cbLaundryBank.isSelected());
        }
        // Mode 1 keeps the recipient chosen in the new-client block above instead of the stored
        // value.
        if (getMode() != 1) {
            btnGroupSendInvoice.setSelectedValue(client.getBillingInfo().getSendInvoiceTo());
        }

        // Outside mode 1 the email checkbox is editable only when the customer allows client
        // invoice emailing, and it is ticked when getSendInvoiceBy() is 1.
        if (getMode() != 1) {
            cbSendClientInvoiceByEmail.setEnabled(
                    (customer != null) && (customer.getCustomerResidentialSettings() != null) &&
                            (customer.getCustomerResidentialSettings().isAllowClientInvoiceEmailing()));
            cbSendClientInvoiceByEmail
                    .setSelected(client.getBillingInfo().getSendInvoiceBy() == 1);
        }
        txtBankAccount.setText(client.getBillingInfo().getBankAccount());
        txtIbanNumber.setText(client.getBillingInfo().getIbanNumber());
        txtDebtorNumber.setValue(client.getBillingInfo().getDebtorNr());
        spNoFreeOfChargeLabels.setIntValue(client.getBillingInfo().getLabelsFreeOfCharge());

        // Customer value 0 hides and unticks the one-time-charge box; value 1 shows it, editable
        // at access level 0 only while the client's getOneTimeCharge() is 0, and ticks it in modes
        // 1 and 6 or from the stored flag. Other values leave the box as it was.
        if (hasOneTimeCharge && (customer != null) &&
                (customer.getCustomerResidentialSettings() != null)) {
            if ((customer.getCustomerResidentialSettings().getOneTimeCharge() == 0)) {
                cbAllowOneTimeCharge.setVisible(false);
                lblAllowOneTimeCharge.setVisible(false);
                cbAllowOneTimeCharge.setSelected(false);
            }
            if ((customer.getCustomerResidentialSettings().getOneTimeCharge() == 1)) {
                cbAllowOneTimeCharge.setVisible(true);
                lblAllowOneTimeCharge.setVisible(true);
                cbAllowOneTimeCharge.setEnabled((getAccessLevel() == 0) &&
                        (client.getOneTimeCharge() == 0));
                cbAllowOneTimeCharge
                        .setSelected((getMode() == 1) || (getMode() == 6) ? true :
                                client.getAllowOneTimeCharge() == 1);
            }
        }

        // Residents show their stored self-payment value, editable at access level 0 outside mode
        // 3; private persons are fixed to value 2 and locked.
        if (hasSELFPAYINGCLIENTS) {
            if (client instanceof ClientResident) {
                btnGroupSelfPayment.setSelectedValue(client.getBillingInfo().getSelfPayment());
                btnGroupSelfPayment.setEnabled(getAccessLevel() == 0 && getMode() != 3);
            } else {  //ClientPrivatePerson
                btnGroupSelfPayment.setSelectedValue(2);
                btnGroupSelfPayment.setEnabled(false);
            }
        }

        ClientInvoiceCategory cic = (ClientInvoiceCategory) cmbClientInvoiceCategory.getSelectedItem();
        // Mode 1 starts with capped option 0; otherwise only a stored value of exactly 1 selects
        // option 1.
        if (hasCappedClientInvoices || hasResidentialFlatRate) {
            if (getMode() != 1) {
                btnGroupSendCappedInvoice.setSelectedValue(client.getBillingInfo().getInvoiceAppendExcessAmounts() ==
                        1 ? 1 : 0);
            } else {
                btnGroupSendCappedInvoice.setSelectedValue(0);
            }
            cmbInsuranceCompany.setSelectedItem(client.getBillingInfo().getInsuranceCompany());
            txtInsurancePolicyNumber.setText(client.getBillingInfo().getInsurancePolicyNumber());
        }

        txtPhoneNumber.setText(client.getPhoneNumber());
        txtMobilePhoneNumber.setText(client.getMobilePhoneNumber());
        emailAddressPanel.setEmailAddress(client.getEmail());
        emailAddressPanel.enableBtnOpenEmailClient();

        // The finishing-method and product tables receive the client; the history, delayed, labels
        // and special-scan tables only its ID and fill themselves when their tab is selected.
        if (clientFinishingMethodTable != null) {
            clientFinishingMethodTable.setClient(client);
        }
        if (clientProductFMTable != null) {
            clientProductFMTable.setClient(client);
            clientProductFMTable.setCustomerID(client.getCustomer() != null ? client.getCustomer().getID() : -1L);
        }
        tblProductsInfo.setClient(client);
        tblWashHistory.setClientID(client.getID());
        tblDelayedProducts.setClientID(client.getID());
        tblLabels.setClientID(client.getID());

        clientSpecialScansTable.setClientID(client.getID());

        // A non-null clientRentTable means setCustomer found rent for this customer, so rent
        // defaults are only loaded then.
        if (clientRentTable != null) {
            fillDefaultClientRent(client);
        }

        // The budget table gets the stored radio choice, customer and client IDs, and the
        // department of the client's room, or -1 for private persons and clients without a room.
        if (hasTEXTILECONTROLLING || hasBUDGETMGMTINVOICING) {
            tblNoBudgetClientTable.getClientRbButton().setSelectedValue(client.getBudgetClient());
            tblNoBudgetClientTable.setCustomerID(client.getCustomer() != null ? client.getCustomer().getID() : -1L);
            tblNoBudgetClientTable.setClientID(client.getID());
            if (client != null && client instanceof ClientResident &&
                    ((ClientResident) client).getDepartmentRoom() != null &&
                    ((ClientResident) client).getDepartmentRoom().getDepartment() != null) {
                tblNoBudgetClientTable
                        .setDepartmentID(((ClientResident) client).getDepartmentRoom().getDepartment().getID());
            } else {
                tblNoBudgetClientTable.setDepartmentID(-1L);
            }
            tblNoBudgetClientTable.populate();
            // After every table change the in-budget rows are counted: one or more enables and
            // selects budget option 2; none disables option 2 and falls back to option 0 unless
            // option 1 is already chosen.
            tblNoBudgetClientTable.getTable().getModel().addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent event) {
                    ArrayList<NoBudgetClient> allNoBudgets = new ArrayList<NoBudgetClient>();
                    allNoBudgets = tblNoBudgetClientTable.getTableModel().getDataArray();
                    int line = 0;
                    for (NoBudgetClient nbc : allNoBudgets) {
                        if (nbc.isInBudget()) {
                            line++;
                        }
                    }

                    if (line > 0) {
                        tblNoBudgetClientTable.getClientRbButton().getRBButton(2).setEnabled(true);
                        tblNoBudgetClientTable.getClientRbButton().getRBButton(2).setSelected(true);
                    } else {
                        if (!tblNoBudgetClientTable.getClientRbButton().getRBButton(1).isSelected()) {
                            tblNoBudgetClientTable.getClientRbButton().getRBButton(0).setSelected(true);
                        }
                        tblNoBudgetClientTable.getClientRbButton().getRBButton(2).setEnabled(false);
                    }
                }
            });
        }

        // Switching clients alone fires no ChangeEvent, so the table on the currently selected tab
        // is refreshed explicitly.
        myChangeListener.stateChanged(null);
        this.enableBankAccount();
        this.setClientType();

        // A stored type that setClientType hid or locked is shown again and, when not 0, made
        // editable, so loading never replaces the client's type with option 0.
        if (cmbClientType.isVisible()) {
            if (!cmbClientType.isOptionVisible(client.getClientType())) {
                cmbClientType.setOptionVisible(client.getClientType(), true);
            }
            if (client.getClientType() != 0) {
                cmbClientType.setEnabled(true);
            }
            cmbClientType.setSelectedOption(client.getClientType());
        }

        if (this.hasFlexFields) {
            this.jFlexComp.mapObjectToScreen(client);
        }
    }

    /**
     * In modes 1 and 4 the server supplies the customer's rent defaults as of the client's active
     * date and they replace the client's adjustments; a failure is reported and the table still
     * receives the client.
     */
    private void fillDefaultClientRent(Client client) {
        if (getMode() == 1 || getMode() == 4) {
            try {
                ArrayList rentDefaults = ProxyAppServer.getInstance().getPWBMgr()
                        .loadResidentialRentForNewClient(client.getCustomer().getID(),
                                ABSUtil.fromDateToLong(client.getDateActive()));
                client.setAllClientRentAdjustments(rentDefaults);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        if (clientRentTable != null) {
            clientRentTable.setClient(client);
        }
    }

    /**
     * Writes the fields back into the Client. Sections whose module or mode does not apply write
     * null or 0 instead of reading hidden components, so stale values are not carried over. It
     * reads customer's residential settings without a null test on customer, so setCustomer must
     * have run.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
        Client client = (Client) po;
        client.setCustomer(customer);

        int clientFilterAssignProduct = customer.getCustomerResidentialSettings() != null ?
                customer.getCustomerResidentialSettings().getClientFilterAssignProduct() : -1;

        if (client.getBillingInfo() == null) {
            client.setBillingInfo(new ClientBillingInfo(-1L));
        }
        client.setClientNumber(txtClientNumber.getValue());
        client.setName(txtName.getText());
        client.setLegacyCode(txtLegacyCode.getText());
        client.setDateActive(dfDateActive.getSQLDate());
        // The inactive date comes from TabResident for both client kinds, as in mapObjectToScreen.
        client.setDateInactive(tabResident.dfDateInactive.getSQLDate());

        // Only a visible combo writes the type; when hidden the object keeps its existing client
        // type.
        if (cmbClientType.isVisible()) {
            client.setClientType(cmbClientType.getSelectedOption());
        }

        if (client instanceof ClientResident) {
            tabResident.mapScreenToObject((ClientResident) client);
        } else {
            tabPrivatePerson.mapScreenToObject((ClientPrivatePerson) client);
        }

        client.getBillingInfo().setInvoiceCategory(
                (ClientInvoiceCategory) cmbClientInvoiceCategory.getSelectedItem());
        client.getBillingInfo().setPaymentType(cmbPayment.getSelectedOption());
        // Both bank combos are read whatever BANKINSTITUTION says, because initialize always
        // builds them.
        client.getBillingInfo().setBankInstitution((BankInstitution) cmbBankInstitution.getSelectedItem());
        client.getBillingInfo()
                .setLaundryBankInstitution((BankInstitution) cmbLaundryBankInstitution.getSelectedItem());
        client.getBillingInfo().setSendInvoiceTo((byte) btnGroupSendInvoice.getSelectedValue());
        client.getBillingInfo().setBankAccount(txtBankAccount.getText());
        client.getBillingInfo().setIbanNumber(txtIbanNumber.getText());
        client.getBillingInfo().setLabelsFreeOfCharge(spNoFreeOfChargeLabels.getIntValue());
        client.getBillingInfo().setDebtorNr(txtDebtorNumber.getValue());

        // Guarded because cbAllowOneTimeCharge exists only with the one-time-charge module.
        if (hasOneTimeCharge) {
            client.setAllowOneTimeCharge(cbAllowOneTimeCharge.isSelected() ? 1 : 0);
        }

        if (hasSELFPAYINGCLIENTS) {
            client.getBillingInfo().setSelfPayment(btnGroupSelfPayment.getSelectedValue());
        }

        // Without either capped module the insurance data and the excess flag are cleared; with
        // one, option 1 of the capped group stores 1 and anything else 0.
        if (!hasCappedClientInvoices && !hasResidentialFlatRate) {
            client.getBillingInfo().setInsuranceCompany(null);
            client.getBillingInfo().setInsurancePolicyNumber(null);
            client.getBillingInfo().setInvoiceAppendExcessAmounts((byte) 0);
        } else {
            client.getBillingInfo().setInsuranceCompany((Customer) cmbInsuranceCompany.getSelectedItem());
            client.getBillingInfo().setInsurancePolicyNumber(txtInsurancePolicyNumber.getText());
            client.getBillingInfo().setInvoiceAppendExcessAmounts(
                    btnGroupSendCappedInvoice.getSelectedValue() == 1 ? (byte) 1 :
                            (byte) 0);
        }

        // Stores 1 for email and 0 otherwise, the values SendInvoiceByRBBtnGroup documents.
        if (cbSendClientInvoiceByEmail.isSelected()) {
            client.getBillingInfo().setSendInvoiceBy(1);
        } else {
            client.getBillingInfo().setSendInvoiceBy(0);
        }

        client.setPhoneNumber(txtPhoneNumber.getText());
        client.setMobilePhoneNumber(txtMobilePhoneNumber.getText());
        client.setEmail(emailAddressPanel.getEmailAddress());

        // Finishing methods are sent only in modes 1 and 4 with filter value 1; every other case
        // writes null.
        if (clientFinishingMethodTable != null &&
                (getMode() == 1 || getMode() == 4) &&
                clientFilterAssignProduct == 1) {
            client.setAllFinishingMethods(clientFinishingMethodTable.getAllFinishingMethods());
        } else {
            client.setAllFinishingMethods(null);
        }

        // Rows are flagged by comparing the in-budget choice with whether the row's client already
        // has an ID above 0: not in budget with an ID of 0 or less gets 'I', in budget with an ID
        // above 0 gets 'D', and the other two combinations keep their flag.
        if (hasTEXTILECONTROLLING || hasBUDGETMGMTINVOICING) {
            client.setAllNoBudgetClients(tblNoBudgetClientTable.getTableModel().getDataArray());
            client.setBudgetClient(tblNoBudgetClientTable.getClientRbButton().getSelectedValue());
            for (NoBudgetClient nbc : client.getAllNoBudgetClients()) {
                if (!nbc.isInBudget()) {
                    if (nbc.getClient() != null && nbc.getClient().getID() <= 0) {
                        nbc.setDbFlag('I');
                    }
                } else {
                    if (nbc.getClient() != null && nbc.getClient().getID() > 0) {
                        nbc.setDbFlag('D');
                    }
                }
            }
        }

        if (this.hasFlexFields) {
            this.jFlexComp.mapScreenToObject(client);
        }

        // Product finishing methods are sent for filter value 2 only, in any mode, and null
        // otherwise.
        if (clientProductFMTable != null &&
                clientFilterAssignProduct == 2) {
            client.setAllClientProdFinishingMethods(clientProductFMTable.getTableModel().getDataArray());
        } else {
            client.setAllClientProdFinishingMethods(null);
        }
    }

    /**
     * Runs the checks in a fixed order and returns false at the first failure; errors use message
     * dialogs, several rules ask Yes or No and any answer but Yes also returns false. The warning
     * about sending to an inactive or deceased client never blocks. Only when everything passes
     * does it defer to super.validateObject.
     */
    @Override
    protected boolean validateObject() {
        // A client number of 0 or less is rejected before any date or server check.
        if (txtClientNumber.getValue() <= 0) {
            JOptionPane.showMessageDialog(this, res.getString("Client_number_should"),
                    res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A positive compareSQLDates(active, inactive) rejects the entry; the inactive date is
        // taken from TabResident for both client kinds.
        if (ABSUtil.compareSQLDates(dfDateActive.getSQLDate(), tabResident.dfDateInactive.getSQLDate()) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("Date_Inactive_should"),
                    res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A negative compareSQLDates(client active, customer active) rejects the entry, and the
        // message shows the customer's active date in the default format.
        if (ABSUtil.compareSQLDates(dfDateActive.getSQLDate(), customer.getDateActive()) < 0) {
            JOptionPane.showMessageDialog(this,
                    res.getString("Date_active_bigger") + " " +
                            ABSUtil.getDefaultDateFormat().format(
                                    customer.getDateActive()), res.getString("Error1"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        Date today = new Date(System.currentTimeMillis());
        // Presort is read from the tab that is currently in use.
        int presort =
                (resident ? (int) tabResident.txtPresort.getValue() : (int) tabPrivatePerson.txtPresort.getValue());

        // Only in mode 2, changing a saved non-zero presort number to another non-zero value asks
        // for confirmation; declining restores savPresortNumber on both tabs and in the local
        // value checked below. Clearing it to 0 never prompts.
        if ((savPresortNumber != 0) && (presort != 0) &&
                (presort != savPresortNumber) &&
                getMode() == 2 &&
                customer.getCustomerResidentialSettings().isPresortCustomer() && presortSize > 0) {
            if (JOptionPane.YES_OPTION !=
                    JOptionPane.showConfirmDialog(this, res.getString("msgChangePresort"),
                            res.getString("msgWarning"),
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
                presort = savPresortNumber;
                tabResident.txtPresort.setValue(savPresortNumber);
                tabPrivatePerson.txtPresort.setValue(savPresortNumber);
            }
        }

        // Applies to presort customers whose client is active today. The server count for this
        // presort number, called with the current object's ID, plus this client must not exceed
        // presortSize: with presortSize 20 and a count of 20, 21 > 20 is an error in modes 1 and 4
        // and a continue question otherwise. A server failure shows a dialog and validation goes
        // on.
        if (customer.getCustomerResidentialSettings().isPresortCustomer() && presortSize > 0 &&
                (ABSUtil.compareSQLDates(dfDateActive.getSQLDate(), today) <= 0) &&
                (ABSUtil.compareSQLDates(today, tabResident.dfDateInactive.getSQLDate()) <= 0)) {
            try {
                int limit =
                        ProxyAppServer.getInstance().getPWBMgr().getPresortSize(
                                presort, customer.getID(), currentObject.getID());

                if (limit + 1 > presortSize) {
                    boolean error = (getMode() == 1 ||
                            getMode() == 4);
                    String message = res.getString("msgPresortSize");
                    if (!error) {
                        message += " " + res.getString("msgContinue");
                    }

                    if (error) {
                        JOptionPane.showMessageDialog(this, message, res.getString("msgError"),
                                JOptionPane.ERROR_MESSAGE);

                        return false;
                    } else {
                        if (JOptionPane.YES_OPTION !=
                                JOptionPane.showConfirmDialog(this, message, res.getString("msgWarning"),
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE)) {
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("Error1"), getParentFrame());
            }
        }

        // Sending to value 1 requires at least one contact person flagged as invoice contact; the
        // loop stops at the first match, and a null list counts as none.
        if (resident && btnGroupSendInvoice.getSelectedValue() == 1) {
            ArrayList allCP = tblContactPersons.getAllContactPersons();
            boolean found = false;
            if (allCP != null) {
                for (Iterator it = allCP.iterator(); it.hasNext() && !found; ) {
                    ClientContactPerson ccp = (ClientContactPerson) it.next();
                    found = ccp.isInvoiceContactPerson();
                }
            }

            if (!found) {
                JOptionPane.showMessageDialog(this, res.getString("There_is_no_Invoice"),
                        res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        Date currentDate = new Date(System.currentTimeMillis());
        // Value 2 with an inactive date today or earlier, or a resident's deceased date today or
        // earlier, shows a warning and falls through without returning.
        if (btnGroupSendInvoice.getSelectedValue() == 2 &&
                (ABSUtil.compareSQLDates(tabResident.dfDateInactive.getSQLDate(), currentDate) <= 0 ||
                        (resident && tabResident.dfDeceseadDate.getSQLDate() != null &&
                                ABSUtil.compareSQLDates(tabResident.dfDeceseadDate.getSQLDate(),
                                        currentDate) <= 0))) {
            JOptionPane.showMessageDialog(this, res.getString("msgWarningClient"),
                    res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
        }

        // The eleven-proof test runs only when a bank is chosen, the account text is not blank and
        // that bank requires it.
        if (cmbBankInstitution.getSelectedItem() != null && !txtBankAccount.getText().trim().equals("")) {
            if (((BankInstitution)cmbBankInstitution.getSelectedItem()).isElevenProof()
                    && txtBankAccount.getText() != null && !BankInstitution.isElevenProof(txtBankAccount.getText())) {
                JOptionPane.showMessageDialog(this, res.getString("msgElevenProof"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // The address check depends only on the private-person radio button, which the form tests
        // whether or not the resident tab is the one in use.
        if (tabPrivatePerson.rbRegularClient.isSelected() == true) {
            boolean ret = tabPrivatePerson.addressPanel.checkNotNullFields();
            if (ret == false) {
                return false;
            }
        }

        // Residents in modes 1 and 4 get a confirmation when the server finds a client with the
        // same name for this customer, naming that client's room; a lookup failure is reported and
        // treated as no match.
        if (resident && (getMode() == 1 || getMode() == 4)) {
            //check same name for client
            ClientResident cResident = null;
            try {
                cResident = ProxyAppServer.getInstance().getPWBMgr().getClientByName(customer.getID(), txtName.getText());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            if (cResident != null) {
                String msg = res.getString("msgClientNameExists1") + " " +
                        cResident.getName() + " " + res.getString("msgClientNameExists2") + " " +
                        cResident.getDepartmentRoom().getRoomNumber() + " " + res.getString("msgClientNameExists3") + "\n" +
            		    res.getString("msgClientNameExists4");

                int answer = JOptionPane.showConfirmDialog(this, msg,
                                    res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (JOptionPane.YES_OPTION != answer)
                    return false;
            }
        }

        // Only setting 1 runs the checksum; an explicit setting blocks on failure, a default one
        // asks for confirmation.
        if (publicServiceNoValidation > 0) {
            if (publicServiceNoValidation == 1) { //Danish CPR No(check)
                if (isCorrectDanishCpr(resident ? tabResident.txtPublicServiceNr.getText() : tabPrivatePerson.txtPublicServiceNr.getText())==0) {
                    //fixed publicServiceNoValidation - error, dialog - warning
                    if(fixedPublicServiceNoValidation) {
                        JOptionPane.showMessageDialog(this, res.getString("msgPublicServiceNumber1"),
                                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    else {
                        if (JOptionPane.YES_OPTION !=
                            JOptionPane.showConfirmDialog(this, res.getString("msgPublicServiceNumber2"),
                               res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
                            return false;
                        }
                    }
                }
            }
        }

        // TabResident.validateObj checks the short count code for uniqueness only with
        // LaundryTechnix.
        if (this.hasLaundryTechnix) {
            boolean isResidentValid = this.tabResident.validateObj();
            if (!isResidentValid) {
                return false;
            }
        }

        if (this.hasFlexFields) {
            boolean isValidateObject = this.jFlexComp.validateObject();
            if (!isValidateObject) {
                return false;
            }
        }

        // The email panel shows its own message and stops validation when the address is rejected.
        if(!emailAddressPanel.validateEmailAddress(this)) {
            return false;
        }
        return super.validateObject();
    }

    /**
     * Returns 1 for a 9- or 10-character all-digit string whose weighted digit sum is divisible by
     * 11, else 0. Weights are 4,3,2,7,6,5,4,3,2 and 1 for a tenth digit. Example: 1000000007 gives
     * 4*1 + 1*7 = 11, so 1; 100000000 gives 4, so 0. Other lengths return 0, and any non-digit
     * makes parseInt throw and returns 0.
     */
    private int isCorrectDanishCpr(String publicServiceNumber) {
        int sumOfDigits = 0;
        if(publicServiceNumber.length()>=9 && publicServiceNumber.length()<=10) {
            try {
                sumOfDigits = 4 * Integer.parseInt(publicServiceNumber.substring(0, 1));
                sumOfDigits += 3 * Integer.parseInt(publicServiceNumber.substring(1, 2));
                sumOfDigits += 2 * Integer.parseInt(publicServiceNumber.substring(2, 3));
                sumOfDigits += 7 * Integer.parseInt(publicServiceNumber.substring(3, 4));
                sumOfDigits += 6 * Integer.parseInt(publicServiceNumber.substring(4, 5));
                sumOfDigits += 5 * Integer.parseInt(publicServiceNumber.substring(5, 6));
                sumOfDigits += 4 * Integer.parseInt(publicServiceNumber.substring(6, 7));
                sumOfDigits += 3 * Integer.parseInt(publicServiceNumber.substring(7, 8));
                sumOfDigits += 2 * Integer.parseInt(publicServiceNumber.substring(8, 9));
                if(publicServiceNumber.length()==10) {
                    sumOfDigits += 1 * Integer.parseInt(publicServiceNumber.substring(9, 10));
                }
            } catch (NumberFormatException e) {
                // non-digit characters make the number invalid
                return 0;
            }
            if((sumOfDigits%11)==0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Loads the client by ID through the PWB manager; the result is what mapObjectToScreen later
     * receives.
     */
    @Override
    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getPWBMgr().getClient(oID);
    }

    /**
     * Sends the current object, already filled by mapScreenToObject, to the server for update.
     */
    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().updateClient((Client) getCurrentObject());
    }

    /**
     * genericCreate returns the new ID, which is set on the object before the rent table is given
     * the client, so the table holds the saved ID.
     */
    @Override
    public void create() throws Exception {
        Client c = (Client) getCurrentObject();
        long idclient = ProxyAppServer.getInstance().getPWBMgr().genericCreate(c);
        c.setID(idclient);

        if (clientRentTable != null) {
            clientRentTable.setClient(c);
        }
    }

    @Override
    public void remove() {
    }

    /**
     * Loads the bundle, settings, module flags and tab titles before creating any component,
     * because the flags decide which components are built: capped-invoice, one-time-charge,
     * self-payment, no-budget, invoice and flex components exist only with their flags, and later
     * code guards them with the same tests.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("Client_Res");
        loadSystemSettingsAndModules();

        initializeTabTitles();

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("Customer1"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        lblClientNumber = new JLabel();
        lblClientNumber.setText(res.getString("lblClientNumber_Text"));
        txtClientNumber = new JABSNumberTextField();
        // Client number allows 6 characters and is required; validateObject also rejects values of
        // 0 or less.
        txtClientNumber.setNoOfChars(6);
        txtClientNumber.setNotNull(true);
        txtClientNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblClientNumber.setLabelFor(txtClientNumber);

        lblName = new JLabel();
        lblName.setText(res.getString("lblName_Text"));
        txtName = new JABSStringTextField();
        txtName.setNotNull(true);
        txtName.setNoOfChars(40);
        txtName.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        // In mode 1 leaving the name field fills search name and label name from it through
        // MyFocusListener.
        txtName.addFocusListener(new MyFocusListener());
        lblName.setLabelFor(txtName);

        lblLegacyCode = new JLabel();
        lblLegacyCode.setText(res.getString("lblLegacyCode_Text"));
        txtLegacyCode = new JABSLegacyCodeTextField(lblLegacyCode);
        txtLegacyCode.setNoOfChars(12);
        lblLegacyCode.setLabelFor(txtLegacyCode);

        lblDateActive = new JLabel();
        lblDateActive.setText(res.getString("lblDateActive_Text"));
        dfDateActive = new JABSDateField();
        dfDateActive.setNotNull(true);
        dfDateActive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblDateActive.setLabelFor(dfDateActive);

        lblClientType = new JLabel();
        lblClientType.setText(res.getString("lblClientType_Text"));
        cmbClientType = new ClientTypeOptionsRBGroup().createComboBox();
        cmbClientType.setNotNull(true);
        cmbClientType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblClientType.setLabelFor(cmbClientType);

        // Built after loadSystemSettingsAndModules because its initialize reads
        // settingInactiveClientDates and needs the LaundryTechnix flag.
        tabResident = new TabResident(hasLaundryTechnix);
        tabPrivatePerson = new TabPrivatePerson();

        titleBilling = new JABSFaddingLabel();
        titleBilling.setText(res.getString("titleBilling_Text"));

        titlePayment = new JABSFaddingLabel();
        titlePayment.setText(res.getString("titlePayment_Text"));

        titleARInvoice = new JABSFaddingLabel();
        titleARInvoice.setText(res.getString("titleARInvoice"));

        lblInvoiceCategory = new JLabel();
        lblInvoiceCategory.setText(res.getString("lblClientInvoiceCategory"));
        cmbClientInvoiceCategory = ClientInvoiceCategoryComboBox.createComboBox();
        cmbClientInvoiceCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Invoice category is mandatory only with the FAKT module.
        cmbClientInvoiceCategory.setNotNull(hasFakt);
        lblInvoiceCategory.setLabelFor(cmbClientInvoiceCategory);

        lblPayment = new JLabel();
        lblPayment.setText(res.getString("lblPayment"));
        cmbPayment = new PaymentOptionsRBGroup().createComboBox();
        cmbPayment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPayment.setLabelFor(cmbPayment);

        lblBankInstitution = new JLabel();
        lblBankInstitution.setText(res.getString("lblBankInstitution"));
        cmbBankInstitution = BankInstitutionComboBox.createComboBox();
        cmbBankInstitution.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBankInstitution.setLabelFor(cmbBankInstitution);

        cmbLaundryBankInstitution = BankInstitutionComboBox.createComboBox();
        cmbLaundryBankInstitution.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbLaundryBankInstitution.getAccessibleContext().setAccessibleName(res.getString("cbLaundryBank_Text"));

        cbLaundryBank = new JABSCheckBox();
        cbLaundryBank.setText(res.getString("cbLaundryBank_Text"));
        // Ticking enables the second bank combo and makes it required only while the checkbox
        // itself is enabled; unticking disables it, drops the requirement and clears the
        // selection, so mapScreenToObject stores null.
        cbLaundryBank.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (cbLaundryBank.isSelected()) {
                    cmbLaundryBankInstitution.setEnabled(cbLaundryBank.isEnabled());
                    cmbLaundryBankInstitution.setNotNull(cbLaundryBank.isEnabled());
                } else {
                    cmbLaundryBankInstitution.setEnabled(false);
                    cmbLaundryBankInstitution.setNotNull(false);
                    cmbLaundryBankInstitution.setSelectedItem(null);
                }
            }
        });

        lblSendInvoiceTo = new JLabel();
        lblSendInvoiceTo.setText(res.getString("lblAddressInvoiceTo_Text"));
        btnGroupSendInvoice = new SendInvoiceRBGroup().createABSRBBtnGroup();

        cbSendClientInvoiceByEmail = new JABSCheckBox();
        cbSendClientInvoiceByEmail.setText(res.getString("lblSendByEmail"));

        // These components are created only with a capped module; jbInit, setCustomer and the
        // mapping methods test the same flags before touching them.
        if (hasCappedClientInvoices || hasResidentialFlatRate) {
            lblSendCappedInvoiceTo = new JLabel();
            lblSendCappedInvoiceTo.setText(res.getString("lblSendCappedResetInvoiceTo_Text"));
            btnGroupSendCappedInvoice = new SendCappedInvoiceRBGroup().createABSRBBtnGroup();
            // Choosing option 1 makes the policy number and insurance company editable and
            // required; option 0 locks them and clears their values, so mapScreenToObject writes
            // empty data.
            btnGroupSendCappedInvoice.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (btnGroupSendCappedInvoice.getSelectedValue() == 1) {
                        txtInsurancePolicyNumber.setEnabled(true);
                        txtInsurancePolicyNumber.setNotNull(true);
                        cmbInsuranceCompany.setEnabled(true);
                        cmbInsuranceCompany.setNotNull(true);
                    } else {
                        txtInsurancePolicyNumber.setEnabled(false);
                        txtInsurancePolicyNumber.setNotNull(false);
                        txtInsurancePolicyNumber.clearField();
                        cmbInsuranceCompany.setEnabled(false);
                        cmbInsuranceCompany.setNotNull(false);
                        cmbInsuranceCompany.setSelectedItem(null);
                    }
                }
            });

            lblInsurancePolicyNumber = new JLabel();
            // EasyCare replaces the insurance captions with EasyCare ones;
            // SendCappedInvoiceRBGroup makes the same choice for option 1's text.
            if (!hasEasyCare) {
                lblInsurancePolicyNumber.setText(res.getString("lblInsurancePolicyNumber_Text"));
            } else {
                lblInsurancePolicyNumber.setText(res.getString("lblEasyCarePolicyNumber_Text"));
            }
            txtInsurancePolicyNumber = new JABSStringTextField();
            txtInsurancePolicyNumber.setNoOfChars(25);
            txtInsurancePolicyNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblInsurancePolicyNumber.setLabelFor(txtInsurancePolicyNumber);

            JLabel lblInsuranceCompany = new JLabel();
            if (!hasEasyCare) {
                lblInsuranceCompany.setText(res.getString("lblInsuranceCompany_Text"));
            } else {
                lblInsuranceCompany.setText(res.getString("EasyCareCompany_Text"));
            }
            // The insurance combo is filled once from customers matching a CustomerRole condition,
            // not per selected customer.
            cmbInsuranceCompany = new CustomerComboBox();
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("CustomerRole", 1, null, 9);
            cmbInsuranceCompany.refresh(sc);
            cmbInsuranceCompany.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblInsuranceCompany.setLabelFor(cmbInsuranceCompany);
        }

        lblBankAccount = new JLabel();
        lblBankAccount.setText(res.getString("lblBankAccount_Text"));
        txtBankAccount = new JABSStringTextField();
        txtBankAccount.setNoOfChars(30);
        txtBankAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBankAccount.setLabelFor(txtBankAccount);

        lblIbanNumber = new JLabel();
        lblIbanNumber.setText(res.getString("lblIbanNumber_Text"));
        txtIbanNumber = new JABSStringTextField();
        txtIbanNumber.setNoOfChars(30);
        txtIbanNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblIbanNumber.setLabelFor(txtIbanNumber);

        lblDebtorNumber = new JLabel();
        lblDebtorNumber.setText(res.getString("lblDebtorNumber"));
        txtDebtorNumber = new JABSNumberTextField();
        // Debtor numbers allow 6 characters when BOOKKEEPINGSYSTEM is 1 and 12 otherwise.
        if (systemSettingBookKeepingSystem == 1) {
            txtDebtorNumber.setNoOfChars(6);
        } else {
            txtDebtorNumber.setNoOfChars(12);
        }
        txtDebtorNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDebtorNumber.setLabelFor(txtDebtorNumber);

        lblNoFreeOfChargeLabels = new JLabel();
        lblNoFreeOfChargeLabels.setText(res.getString("lblNoFreeOfChargeLabels"));
        spNoFreeOfChargeLabels = new JABSSpinField();
        // Free-of-charge labels are limited to 0 through 9999.
        spNoFreeOfChargeLabels.setMinMaxValues(0, 9999);
        lblNoFreeOfChargeLabels.setLabelFor(spNoFreeOfChargeLabels);

        if (hasOneTimeCharge) {
            lblAllowOneTimeCharge = new JLabel();
            lblAllowOneTimeCharge.setText(res.getString("lblAllowOneTimeCharge"));
            cbAllowOneTimeCharge = new JABSCheckBox();
            cbAllowOneTimeCharge.setText(res.getString("cbAllowOneTimeCharge_Text"));
        }

        if (hasSELFPAYINGCLIENTS) {
            lblSelfPayment = new JLabel();
            lblSelfPayment.setText(res.getString("lblSelfPayment"));
            btnGroupSelfPayment = new SelfPaymentRBGroup().createABSRBBtnGroup();
        }

        titleContactInfo = new JABSFaddingLabel();
        titleContactInfo.setText(res.getString("titleContactInfo_Text"));

        lblPhoneNumber = new JLabel();
        lblPhoneNumber.setText(res.getString("lblPhoneNumber_Text"));
        txtPhoneNumber = new JABSStringTextField();
        // Width follows PHONEFAXLENGTH: 30 characters and the wider preferred size for 1,
        // otherwise 15 characters.
        txtPhoneNumber.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        txtPhoneNumber.setPreferredSize(phoneFaxLength == 1 ?
                ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblPhoneNumber.setLabelFor(txtPhoneNumber);

        lblMobilePhoneNumber = new JLabel();
        lblMobilePhoneNumber.setText(res.getString("lblMobilePhoneNumber_Text"));
        txtMobilePhoneNumber = new JABSStringTextField();
        txtMobilePhoneNumber.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        txtMobilePhoneNumber.setPreferredSize(phoneFaxLength == 1 ?
                ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblMobilePhoneNumber.setLabelFor(txtMobilePhoneNumber);

        lblEmail = new JLabel();
        lblEmail.setText(res.getString("lblEmail_Text"));

        emailAddressPanel = new GenericEmailAddressPanel();
        lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());


        tblContactPersons = new ClientContactPersonTable(this);
        tblProductsInfo = new ProductInfoPerClientTable(this);
        tblWashHistory = new ClientWashHistoryTable(this);
        tblDelayedProducts = new ClientDelayedProductsTable(this);
        if (hasTEXTILECONTROLLING || hasBUDGETMGMTINVOICING) {
            tblNoBudgetClientTable = new NoBudgetClientTable(this);
        }
        // The labels table receives the access level rather than this form.
        tblLabels = new ClientLabelsTable(getAccessLevel());
        clientSpecialScansTable = new ClientSpecialScansTable(this);

        if (hasFakt) {
            tblClientInvoices = new ClientInvoicesTable(this);
            // The invoice table exists only with FAKT and always gets access level 1, independent
            // of the user's level.
            tblClientInvoices.setAccessLevel(1);
        }

        if (hasFlexFields) {
            jFlexComp = new JFlexComponent("Client", this);
        }
        // Both finishing-method tabs are always prepared; initializeTabsClientFilters decides
        // later which one appears.
        initializeTabFinishingMethods();
        initializeTabProductFinishingMethods();

    }

    /**
     * Reads each setting or module flag in its own try block so one failure does not stop the
     * rest; module flags are looked up for the plant of ABSSettings.getCurrentBusinessUnit().
     * Errors go to a dialog, ExceptionHandler.handle or the log only. Where a catch assigns a
     * value it is the fallback: bankAccountObligated 9, phoneFaxLength 0, hasFlexFields false.
     */
    private void loadSystemSettingsAndModules() {
        try {
            settingInactiveClientDates = ProxyAppServer.getInstance().getIntegerSettingValue("INACTIVECLIENTDATES");
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "Error");
        }

        try {
            settingSpecialClients = ProxyAppServer.getInstance().getIntegerSettingValue("SPECIALCLIENTS");
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "Error");
        }

        try {
            hasFakt = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FAKT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            hasCappedClientInvoices = ProxyAppServer.getInstance()
                    .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                            "CAPPEDCLIENTINVOICES");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            hasResidentialFlatRate = ProxyAppServer.getInstance()
                    .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                            "CLIENTCEILINGAMOUNT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            hasEasyCare =
                    ProxyAppServer.getInstance().hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        // Reset to false before the lookup so a failure leaves LaundryTechnix off, which
        // TabResident also receives.
        hasLaundryTechnix = false;
        try {
            hasLaundryTechnix =
                    ProxyAppServer.getInstance().hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LAUNDRYTECHNIX");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        // Reset to false first so a failure hides the bank-institution combos; the error text
        // comes from res, which must already be loaded.
        bankInstitution = false;
        try {
            bankInstitution =
                    ProxyAppServer.getInstance().getBooleanSettingValue("BANKINSTITUTION");
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgErrorSystemSettings"));
        }

        try {
            // A failure selects 9, making the account editable with a requirement for payment
            // values 5 and 6.
            bankAccountObligated =
                    ProxyAppServer.getInstance().getIntegerSettingValue("BANKACCOUNTOBLIGATED");
        } catch (Exception ex) {
            //no exception handler, falls back to the default
            bankAccountObligated = 9;
        }

        try {
            hasPWBRENT =
                    ProxyAppServer.getInstance().hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBRENT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            hasTEXTILECONTROLLING =
                    ProxyAppServer.getInstance().hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TEXTILECONTROLLING");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }


        try {
            hasBUDGETMGMTINVOICING =
                    ProxyAppServer.getInstance().hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETMGMTINVOICING");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            hasOneTimeCharge = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ONETIMECHARGE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            hasSELFPAYINGCLIENTS = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SELFPAYINGCLIENTS");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            hasFlexFields =
                    ProxyAppServer.getInstance().hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FLEXFIELDS");
        } catch (Exception e) {
            hasFlexFields = false;
        }

        try {
            systemSettingBookKeepingSystem =
                    ProxyAppServer.getInstance().getIntegerSettingValue("BOOKKEEPINGSYSTEM");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error retrieving system setting: BOOKKEEPINGSYSTEM");
        }

        try {
            phoneFaxLength = ProxyAppServer.getInstance().getIntegerSettingValue("PHONEFAXLENGTH");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            phoneFaxLength = 0;
        }

        try {
            // The flag is true only for the module value INV; equals on the literal also handles a
            // null module value.
            hasSpecialResidentialScansWithInv = "INV".equals(
                    ProxyAppServer.getInstance().getModuleValue(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPECIALRESIDENTIALSCANS"));
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Must run before jbInit adds tabs and before any valueOfTitle lookup; the keys for Contact
     * Info and both finishing-method tabs are the same ones initializeTabsClientFilters passes to
     * indexOfTab.
     */
    private void initializeTabTitles() {
        Tab.RESIDENT.setTitle(res.getString("Resident"));
        Tab.PRIVATEPERSON.setTitle(res.getString("Private_Person"));
        Tab.BILLING.setTitle(res.getString("titleBilling_Text"));
        Tab.CONTACTINFO.setTitle(res.getString("titleContactInfo_Text"));
        Tab.FINISHINGMETHODS.setTitle(res.getString("Finishing_Methods"));
        Tab.PRODUCTFINISHINGMETHODS.setTitle(res.getString("tabProductFinishingMethods"));
        Tab.PRODUCTS.setTitle(res.getString("Products"));
        Tab.WASHHISTORY.setTitle(res.getString("tabWashHistory"));
        Tab.DELAYEDPRODUCTS.setTitle(res.getString("tabDelayedProducts"));
        Tab.CLIENTINVOICES.setTitle(res.getString("tabClientInvoices"));
        Tab.LABELS.setTitle(res.getString("tabLabels"));
        Tab.BUDGETS.setTitle(res.getString("tabNoBudgetClient"));
        Tab.FLEXFIELDS.setTitle(res.getString("titleFlexFields"));
        Tab.SPECIALSCANS.setTitle(res.getString("tabSpecialScans"));
        Tab.RENT.setTitle(res.getString("tabRentTitle"));

    }

    /**
     * Builds the layout after initialize: a header grid, the billing and contact panels and the
     * tabbed pane. Tab 0 is always the resident tab here; setCustomer replaces it and adds the
     * rent and finishing-method tabs, while module flags decide which optional tabs are added now.
     */
    @Override
    protected void jbInit() {
        initialize();

        ABSGridBagPanel gbHPanel = new ABSGridBagPanel();
        // Header grid rows 1 to 3 pair a label in column 1 with a field in column 2 and in column
        // 4 with column 5; the 40-pixel strut in column 3 separates them.
        gbHPanel.addComponent(lblCustomer, 1, 1);
        gbHPanel.addComponent(txtCustomer, 1, 2);
        gbHPanel.addFilledComponent(Box.createHorizontalStrut(40), 1, 3);
        gbHPanel.addComponent(lblClientNumber, 2, 1);
        gbHPanel.addComponent(txtClientNumber, 2, 2);
        gbHPanel.addComponent(lblName, 3, 1);
        gbHPanel.addComponent(txtName, 3, 2);

        gbHPanel.addComponent(lblLegacyCode, 1, 4);
        gbHPanel.addComponent(txtLegacyCode, 1, 5);
        gbHPanel.addComponent(lblDateActive, 2, 4);
        gbHPanel.addComponent(dfDateActive, 2, 5);
        gbHPanel.addComponent(lblClientType, 3, 4);
        gbHPanel.addComponent(cmbClientType, 3, 5);

        /** Billing */
        JPanel tabBilling = new JPanel();
        ABSGridBagPanel gbBillingPanel = new ABSGridBagPanel();

        // idxCol1 and idxCol2 hold the next grid row for the left pair (columns 1 and 2) and the
        // right pair (columns 3 and 4), so optional rows in one pair do not shift the other.
        int idxCol1 = 1;
        int idxCol2 = 1;

        gbBillingPanel.addFilledComponent(titleBilling, idxCol1, 1, 2, 1, 2);
        idxCol1++;
        gbBillingPanel.addFilledComponent(titlePayment, idxCol2, 3, 2, 1, 2);
        idxCol2++;
        gbBillingPanel.addComponent(lblInvoiceCategory, idxCol1, 1);
        gbBillingPanel.addComponent(cmbClientInvoiceCategory, idxCol1, 2);
        idxCol1++;
        gbBillingPanel.addComponent(lblSendInvoiceTo, idxCol1, 1);
        gbBillingPanel.addComponent(btnGroupSendInvoice.getRBButton(0), idxCol1, 2);
        idxCol1++;
        gbBillingPanel.addComponent(btnGroupSendInvoice.getRBButton(1), idxCol1, 2);
        idxCol1++;
        gbBillingPanel.addComponent(btnGroupSendInvoice.getRBButton(2), idxCol1, 2);
        idxCol1++;

        if (hasCappedClientInvoices || hasResidentialFlatRate) {
            gbBillingPanel.addComponent(lblSendCappedInvoiceTo, idxCol1, 1);
            // The label shares its row with the first capped button; the post-increments put the
            // second button, the insurance company and the policy number on the following rows.
            gbBillingPanel.addComponent(btnGroupSendCappedInvoice.getRBButton(0), idxCol1++, 2);
            gbBillingPanel.addComponent(btnGroupSendCappedInvoice.getRBButton(1), idxCol1++, 2);
            gbBillingPanel.addComponent(cmbInsuranceCompany, idxCol1++, 2, 1, 1);
            gbBillingPanel.addComponent(lblInsurancePolicyNumber, idxCol1, 1);
            gbBillingPanel.addComponent(txtInsurancePolicyNumber, idxCol1++, 2, 1, 1);
        }
        gbBillingPanel.addComponent(lblNoFreeOfChargeLabels, idxCol1, 1);
        gbBillingPanel.addComponent(spNoFreeOfChargeLabels, idxCol1++, 2);
        if (hasOneTimeCharge) {
            gbBillingPanel.addComponent(lblAllowOneTimeCharge, idxCol1, 1);
            gbBillingPanel.addComponent(cbAllowOneTimeCharge, idxCol1++, 2);
        }

        gbBillingPanel.addComponent(lblPayment, idxCol2, 3);
        gbBillingPanel.addComponent(cmbPayment, idxCol2, 4, 1, 1);
        idxCol2++;
        if (bankInstitution) {
            gbBillingPanel.addComponent(lblBankInstitution, idxCol2, 3);
            gbBillingPanel.addComponent(cmbBankInstitution, idxCol2, 4, 1, 1);
            idxCol2++;
        }

        // Setting 1 keeps the bank-account field off the screen, matching enableBankAccount, which
        // leaves it disabled and optional for 1.
        if (bankAccountObligated != 1) {
            gbBillingPanel.addComponent(lblBankAccount, idxCol2, 3);
            gbBillingPanel.addComponent(txtBankAccount, idxCol2++, 4);
        }
        gbBillingPanel.addComponent(lblIbanNumber, idxCol2, 3);
        gbBillingPanel.addComponent(txtIbanNumber, idxCol2++, 4);
        if (bankInstitution) {
            gbBillingPanel.addComponent(cbLaundryBank, idxCol2, 3, 1, 1);
            gbBillingPanel.addComponent(cmbLaundryBankInstitution, idxCol2++, 4, 1, 1);
        }

        if (hasSELFPAYINGCLIENTS) {
            gbBillingPanel.addComponent(lblSelfPayment, idxCol2, 3, 1, 1);
            gbBillingPanel.addComponent(btnGroupSelfPayment.getRBButton(0), idxCol2, 4, 1, 1);
            idxCol2++;
            gbBillingPanel.addComponent(btnGroupSelfPayment.getRBButton(1), idxCol2, 4, 1, 1);
            idxCol2++;
            gbBillingPanel.addComponent(btnGroupSelfPayment.getRBButton(2), idxCol2, 4, 1, 1);
            idxCol2++;
        }


        // The AR invoice title starts below the longer pair. Example without optional sections:
        // the left pair ends with free labels on row 6, idxCol1 = 7; the right ends with IBAN on
        // row 4, idxCol2 = 5; the title goes on row 7 and the debtor number on row 8.
        idxCol1 = Math.max(idxCol1, idxCol2);
        gbBillingPanel
                .addFilledComponent(titleARInvoice, idxCol1++, 1, 4, 1, 2);

        gbBillingPanel.addComponent(lblDebtorNumber, idxCol1, 1);
        gbBillingPanel.addComponent(txtDebtorNumber, idxCol1++, 2);

        tabBilling.setLayout(new BorderLayout());
        tabBilling.add(gbBillingPanel, BorderLayout.NORTH);


        /** Contact Info */
        JPanel tabContact = new JPanel();
        ABSGridBagPanel gbContactPanel = new ABSGridBagPanel();
        gbContactPanel.addFilledComponent(titleContactInfo, 1, 1, 5, 1, 2);
        gbContactPanel.addComponent(lblPhoneNumber, 2, 1);
        gbContactPanel.addComponent(txtPhoneNumber, 2, 2);
        gbContactPanel.addFilledComponent(Box.createHorizontalStrut(40), 2, 3);
        gbContactPanel.addComponent(lblEmail, 2, 4);
        // The email panel places its own components starting at row 2, column 5, and the
        // email-invoice checkbox sits below them.
        emailAddressPanel.setComponentsOnPanel(gbContactPanel, 2, 5);

        gbContactPanel.addComponent(cbSendClientInvoiceByEmail, 3, 5);
        gbContactPanel.addComponent(lblMobilePhoneNumber, 3, 1);
        gbContactPanel.addComponent(txtMobilePhoneNumber, 3, 2);

        tabContact.setLayout(new BorderLayout());
        tabContact.add(gbContactPanel, BorderLayout.NORTH);
        // Contact persons fill the rest of the Contact Info tab under the fields.
        tabContact.add(tblContactPersons, BorderLayout.CENTER);

        JPanel tabLabels = new JPanel();
        tabLabels.setLayout(new BorderLayout());
        tabLabels.add(tblLabels, BorderLayout.CENTER);

        JPanel tabSpecialScans = new JPanel();
        tabSpecialScans.setLayout(new BorderLayout());
        tabSpecialScans.add(clientSpecialScansTable, BorderLayout.CENTER);

        // tabRent starts empty; setCustomer adds the rent table and the tab when needed.
        tabRent = new JPanel();
        tabRent.setLayout(new BorderLayout());

        /**  TabbedPanel */
        tabPane = new JTabbedPane();
        // Resident, Billing and Contact Info are always tabs 0 to 2, which
        // initializeTabsClientFilters relies on when inserting after Contact Info.
        tabPane.addTab(Tab.RESIDENT.getTitle(), tabResident);
        tabPane.addTab(Tab.BILLING.getTitle(), tabBilling);
        tabPane.addTab(Tab.CONTACTINFO.getTitle(), tabContact);
        //tabRent is added in setCustomer when required
        tabPane.addTab(Tab.PRODUCTS.getTitle(), tblProductsInfo);
        tabPane.addTab(Tab.WASHHISTORY.getTitle(), tblWashHistory);
        tabPane.addTab(Tab.DELAYEDPRODUCTS.getTitle(), tblDelayedProducts);
        if (hasFakt) {
            tabPane.addTab(Tab.CLIENTINVOICES.getTitle(), tblClientInvoices);
        }
        tabPane.addTab(Tab.LABELS.getTitle(), tabLabels);
        if (hasTEXTILECONTROLLING || hasBUDGETMGMTINVOICING) {
            tabPane.addTab(Tab.BUDGETS.getTitle(), tblNoBudgetClientTable);
        }

        if (hasFlexFields) {
            JPanel p;
            // The flex-field tab is added only when the flex component returns a panel.
            p = jFlexComp.initialize();
            if (p != null) {
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(p, BorderLayout.NORTH);
                tabPane.addTab(Tab.FLEXFIELDS.getTitle(), panel);
            }
        }
        if (hasSpecialResidentialScansWithInv) {
            tabPane.addTab(Tab.SPECIALSCANS.getTitle(), clientSpecialScansTable);
        }

        // Attached only after all tabs exist, so the selection change caused by adding the first
        // tab does not trigger a populate before a client is mapped.
        myChangeListener = new MyChangeListener();
        tabPane.addChangeListener(myChangeListener);


        // header panel
        JPanel nPanel = new JPanel();
        nPanel.setLayout(new BorderLayout());
        nPanel.add(gbHPanel, BorderLayout.WEST);

        this.setLayout(new BorderLayout());
        this.add(nPanel, BorderLayout.NORTH);
        this.add(tabPane, BorderLayout.CENTER);

    }

    /**
     * Resident-specific fields on the first tab. It also owns dfDateInactive and dfDeceseadDate,
     * which the outer form uses for private persons too, and its date listeners derive the
     * deceased date from the customer's service days and clear the presort number. The outer
     * mapping methods call its mapping methods, and validateObject calls validateObj only with
     * LaundryTechnix.
     */
    private class TabResident extends JPanel implements ABSDataEntryContainer {
        private ABSResourceBundle res;
        private JABSFaddingLabel titleGeneral;
        private JLabel lblSearchName;
        private JABSStringTextField txtSearchName;
        private JLabel lblFirstName;
        private JABSStringTextField txtFirstName;
        private JLabel lblPublicServiceNr;
        private JABSStringTextField txtPublicServiceNr;
        private JLabel lblLabelName;
        private JABSStringTextField txtLabelName;
        private JLabel lblDepartment;
        private DepartmentComboBox cmbDepartment;
        private JLabel lblDepartmentRoom;
        private DepartmentRoomComboBox cmbDepartmentRoom;
        private JLabel lblClientCategory;
        private ClientCategoryComboBox cmbClientCategory;
        private JLabel lblAdminNumber;
        private JABSStringTextField txtAdminNumber;
        private JLabel lblBirthDate;
        private JABSDateField dfBirthDate;
        private JLabel lblDeceseadDate;
        private JABSDateField dfDeceseadDate;
        private JLabel lblDateInactive;
        private JABSDateField dfDateInactive;

        private JABSFaddingLabel titleLogistics;
        private JLabel lblFlag;
        private FlagComboBox cmbFlag;
        private JLabel lblFlagStartDate;
        private JABSDateField dfFlagStartDate;
        private JLabel lblRemark;
        private JABSStringTextField txtRemark;
        private JLabel lblPresort;
        private JABSNumberTextField txtPresort;
        private JABSCheckBox cbLaundryServicesParticipant;
        private JLabel lblNumberOfLocations;
        private JABSSpinField spNumberOfLocations;
        private JLabel lblShortCountCode;
        private JABSStringTextField txtShortCountCode;


        /**
         * Copy of the module flag given to the constructor; the location and short-count
         * components exist only when it is true, and every use tests it.
         */
        private boolean hasLaundryTechnix;

        private JLabel lblGender;
        private ABSRBBtnGroup btnGroupGender;

        private AllowRepairPanel allowRepairPanel;

        TabResident(boolean hasLaundryTechnix) {
            this.hasLaundryTechnix = hasLaundryTechnix;
            initialize();
            jbInit();
        }

        /**
         * Fills the resident fields and picks department and room: the client's own room when
         * present, otherwise a sole department or the default department. A client without a room
         * receives whatever room the combo ends up selecting.
         */
        public void mapObjectToScreen(ClientResident cr) {
            txtSearchName.setText(cr.getSearchName());
            txtAdminNumber.setText(cr.getAdminNumber());
            txtFirstName.setText(cr.getFirstName());
            dfBirthDate.setDate(cr.getBirthDate());
            txtLabelName.setText(cr.getLabelName());
            dfDeceseadDate.setDate(cr.getDeceseadDate());

            // Reads the inactive date the outer mapObjectToScreen set just before this call;
            // editable unless setting 1, or setting 2 with a real inactive date.
            Date date = dfDateInactive.getSQLDate();
            dfDeceseadDate.setEnabled(
                    !(settingInactiveClientDates == 1 || (settingInactiveClientDates ==
                            2 &&
                            ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), date) != 0)));

            if (cr.getDepartmentRoom() == null) {
                // With exactly one department in the combo its rooms are loaded directly;
                // otherwise the default department is selected and its rooms, or -1, are loaded.
                if (cmbDepartment.getModel().getSize() == 1) {
                    Department selDep = (Department) cmbDepartment.getModel().getElementAt(0);
                    cmbDepartmentRoom.refresh(selDep == null ? -1L : selDep.getID());
                } else {
                    cmbDepartment.setSelectedItem(defaultDepartment);
                    cmbDepartmentRoom
                            .refresh(defaultDepartment == null ? -1L : defaultDepartment.getID());
                }
            } else {
                cmbDepartment.setSelectedItem(cr.getDepartmentRoom().getDepartment());
                cmbDepartmentRoom.refresh(cr.getDepartmentRoom().getDepartment().getID(), true);
            }

            btnGroupGender.setSelectedValue(cr.getGender());

            cmbDepartmentRoom.setSelectedItem(cr.getDepartmentRoom());
            // The room the combo selected is written back into the object, so a new resident
            // starts with a room.
            if (cr.getDepartmentRoom() == null) {
                cr.setDepartmentRoom((DepartmentRoom) cmbDepartmentRoom.getSelectedItem());
            }
            cmbClientCategory.setSelectedItem(cr.getClientCategory());

            // The flag start date is editable and required only while a flag is set.
            cmbFlag.setSelectedItem(cr.getFlag());
            dfFlagStartDate.setDate(cr.getFlagStartDate());
            dfFlagStartDate.setEnabled(cr.getFlag() != null);
            dfFlagStartDate.setNotNull(cr.getFlag() != null);
            txtRemark.setText(cr.getRemark());
            txtPresort.setValue(cr.getPresortNumber());
            txtPublicServiceNr.setText(cr.getPublicServiceNumber());
            cbLaundryServicesParticipant.setSelected(cr.isLaundryServicesParticipant());
            //LaundryTechnix
            if (hasLaundryTechnix) {

                spNumberOfLocations.setIntValue(cr.getNumberOfLocations());
                txtShortCountCode.setText(cr.getShortCountCode());

                // Mode 1 starts with one location, the lowest value the spin field allows for a
                // participant.
                if (getMode() == 1) {
                    spNumberOfLocations.setIntValue(1);
                }
            }
            tblContactPersons.setClientResident(cr);
            allowRepairPanel.mapObjectToPanel(cr.getAllowRepair());
        }

        /**
         * Copies the resident fields into the object. The selected room receives the selected
         * department, and a real deceased date forces presort number 0.
         */
        public void mapScreenToObject(ClientResident cr) {
            if (cr.getDepartmentRoom() == null) {
                cr.setDepartmentRoom(new DepartmentRoom());
            }
            cr.setSearchName(txtSearchName.getText());
            cr.setAdminNumber(txtAdminNumber.getText());
            cr.setFirstName(txtFirstName.getText());
            cr.setBirthDate(dfBirthDate.getSQLDate());
            cr.setLabelName(txtLabelName.getText());
            cr.setDeceseadDate(dfDeceseadDate.getSQLDate());
            cr.setGender((byte) btnGroupGender.getSelectedValue());

            cr.setDepartmentRoom((DepartmentRoom) cmbDepartmentRoom.getSelectedItem());
            if (cr.getDepartmentRoom() != null) {
                // The department from the combo is written into the selected room object itself,
                // so the room carries the department shown on screen.
                cr.getDepartmentRoom().setDepartment((Department) cmbDepartment.getSelectedItem());
            }
            cr.setClientCategory((ClientCategory) cmbClientCategory.getSelectedItem());
            cr.setFlag((Flag) cmbFlag.getSelectedItem());
            cr.setFlagStartDate(dfFlagStartDate.getSQLDate());
            cr.setRemark(txtRemark.getText());
            // A deceased date other than ABSUtil.getABSMaxDate() stores presort 0, matching the
            // deceased-date listener that clears the field.
            if ((dfDeceseadDate.getSQLDate() != null) && (0 !=
                    ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), dfDeceseadDate.getDate()))) {
                cr.setPresortNumber(0);
            } else {
                cr.setPresortNumber((int) txtPresort.getValue());
            }
            cr.setLaundryServicesParticipant(cbLaundryServicesParticipant.isSelected());
            // Contact persons are taken from the table on the Contact Info tab, not from this
            // panel.
            cr.setAllContactPersons(tblContactPersons.getAllContactPersons());
            cr.setPublicServiceNumber(txtPublicServiceNr.getText());
            //LaundryTechnix
            if (hasLaundryTechnix) {
                cr.setNumberOfLocations(spNumberOfLocations.getIntValue());
                cr.setShortCountCode(txtShortCountCode.getText());
            }

            allowRepairPanel.mapPanelToObject(cr);
        }

        private void initialize() {

            // Loads its own instance of the same bundle as the outer form.
            res = ABSResourceBundle.getBundle("Client_Res");

            titleGeneral = new JABSFaddingLabel();
            titleGeneral.setText(res.getString("titleGeneral_Text"));

            lblSearchName = new JLabel();
            lblSearchName.setText(res.getString("lblSearchName_Text"));
            txtSearchName = new JABSStringTextField();
            // Search name is required, at most 20 characters and upper-cased; MyFocusListener
            // fills it from the last word of the name in mode 1.
            txtSearchName.setNotNull(true);
            txtSearchName.setNoOfChars(20);
            txtSearchName.setUppercase(true);
            txtSearchName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblSearchName.setLabelFor(txtSearchName);

            lblFirstName = new JLabel();
            lblFirstName.setText(res.getString("lblFirstName_Text"));
            txtFirstName = new JABSStringTextField();
            txtFirstName.setNoOfChars(24);
            txtFirstName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblFirstName.setLabelFor(txtFirstName);

            lblPublicServiceNr = new JLabel();
            lblPublicServiceNr.setText(res.getString("lblPublicServiceNr"));
            txtPublicServiceNr = new JABSStringTextField();
            txtPublicServiceNr.setNoOfChars(20);
            txtPublicServiceNr.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblPublicServiceNr.setLabelFor(txtPublicServiceNr);

            lblLabelName = new JLabel();
            lblLabelName.setText(res.getString("lblLabelName_Text"));
            txtLabelName = new JABSStringTextField();
            txtLabelName.setNoOfChars(40);
            txtLabelName.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            lblLabelName.setLabelFor(txtLabelName);

            lblDepartment = new JLabel();
            lblDepartment.setText(res.getString("lblDepartment_Text"));
            cmbDepartment = DepartmentComboBox.createComboBox();
            cmbDepartment.setNotNull(true);
            cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            lblDepartment.setLabelFor(cmbDepartment);

            // A department change reloads its rooms and, with a budget module, refilters and
            // repopulates the no-budget table for that department, or -1 when none is selected.
            cmbDepartment.addActionListener(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent event) {
                            Department dep = (Department) cmbDepartment.getSelectedItem();
                            cmbDepartmentRoom.refresh(dep == null ? -1L : dep.getID(), true);

                            if (hasTEXTILECONTROLLING || hasBUDGETMGMTINVOICING) {
                                tblNoBudgetClientTable.setDepartmentID(dep == null ? -1L : dep.getID());
                                tblNoBudgetClientTable.populate();
                            }
                        }
                    }
            );

            lblDepartmentRoom = new JLabel();
            lblDepartmentRoom.setText(res.getString("lblDepartmentRoom_Text"));
            cmbDepartmentRoom = DepartmentRoomComboBox.createComboBox();
            cmbDepartmentRoom.setNotNull(true);
            cmbDepartmentRoom.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            lblDepartmentRoom.setLabelFor(cmbDepartmentRoom);

            lblClientCategory = new JLabel();
            lblClientCategory.setText(res.getString("lblClientCategory_Text"));
            cmbClientCategory = ClientCategoryComboBox.createComboBox();
            cmbClientCategory.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            lblClientCategory.setLabelFor(cmbClientCategory);

            lblAdminNumber = new JLabel();
            lblAdminNumber.setText(res.getString("lblAdminNumber_Text"));
            txtAdminNumber = new JABSStringTextField();
            txtAdminNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblAdminNumber.setLabelFor(txtAdminNumber);

            lblBirthDate = new JLabel();
            lblBirthDate.setText(res.getString("lblBirthDate_Text"));
            dfBirthDate = new JABSDateField();
            dfBirthDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblBirthDate.setLabelFor(dfBirthDate);

            lblDateInactive = new JLabel();
            lblDateInactive.setText(res.getString("lblDateInactive_Text"));
            dfDateInactive = new JABSDateField();
            // Inactive date is required and marked as an end-date field; validateObject compares
            // it with the active date.
            dfDateInactive.setNotNull(true);
            dfDateInactive.setEndDateField();
            dfDateInactive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

            // Acts only for settings 1 and 2: recomputes whether the deceased date is editable
            // and, for a real inactive date, sets the deceased date to inactive date plus the
            // customer's service days, e.g. 14 service days after the 1st gives the 15th. customer
            // must be set, since its residential settings are read without checks.
            dfDateInactive.addDateChangeListener(new DateChangeListener() {
                @Override
                public void dateChanged(DateChangeEvent e) {
                    if ((settingInactiveClientDates == 1) ||
                            (settingInactiveClientDates == 2)) {
                        Date date = dfDateInactive.getSQLDate();
                        dfDeceseadDate.setEnabled(
                                !(settingInactiveClientDates == 1 ||
                                        (settingInactiveClientDates == 2 &&
                                                ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), date) != 0)));

                        if ((date != null) && (0 != ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), date))) {
                            tabResident.getDfDeceseadDate().setDate(
                                    ABSUtil.getDatePlusDays(date, customer.getCustomerResidentialSettings()
                                            .getInactiveClientsServiceDays()));
                            tabResident.getDfDeceseadDate().setEnabled(
                                    !(settingInactiveClientDates == 1 ||
                                            (settingInactiveClientDates == 2 &&
                                                    ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), date) != 0)));
                        }
                    }
                }
            });
            lblDateInactive.setLabelFor(dfDateInactive);

            lblDeceseadDate = new JLabel();
            lblDeceseadDate.setText(res.getString("lblDeceseadDate_Text"));
            dfDeceseadDate = new JABSDateField();
            dfDeceseadDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

            // Initial state uses the same rule with the deceased field's own empty value;
            // mapObjectToScreen recomputes it from the inactive date.
            dfDeceseadDate.setEnabled(
                    !(settingInactiveClientDates == 1 ||
                            (settingInactiveClientDates == 2 &&
                                    ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), dfDeceseadDate.getSQLDate())
                                            != 0)));

            // A real deceased date clears presort to 0 for presort customers, so the client no
            // longer counts toward presortSize.
            dfDeceseadDate.addDateChangeListener(new DateChangeListener() {
                @Override
                public void dateChanged(DateChangeEvent e) {
                    Date date = dfDeceseadDate.getSQLDate();
                    if ((date != null) &&
                            (0 != ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), date))) {
                        boolean presort =
                                ((customer != null) && (customer.getCustomerResidentialSettings() != null) &&
                                        customer.getCustomerResidentialSettings().isPresortCustomer() &&
                                        presortSize > 0);

                        if (presort) {
                            if (txtPresort != null) {
                                txtPresort.setValue(0L);
                            }
                        }
                    }
                }
            });
            lblDeceseadDate.setLabelFor(dfDeceseadDate);

            lblGender = new JLabel();
            lblGender.setText(res.getString("lblGender_Text"));
            btnGroupGender = new GenderRBGroup().createABSRBBtnGroup();

            titleLogistics = new JABSFaddingLabel();
            titleLogistics.setText(res.getString("titleLogistics_Text"));

            lblFlag = new JLabel();
            lblFlag.setText(res.getString("lblFlag_Text"));
            cmbFlag = FlagComboBox.createComboBox();
            cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            // Choosing a flag sets the start date to today and makes it required; clearing the
            // flag empties the date and drops the requirement.
            cmbFlag.addActionListener(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent event) {
                            Flag flag = (Flag) cmbFlag.getSelectedItem();
                            dfFlagStartDate.setEnabled(flag != null);
                            if (flag == null) {
                                dfFlagStartDate.setDate(null);
                            } else {
                                dfFlagStartDate.setDate(new Date(System.currentTimeMillis()));
                            }
                            dfFlagStartDate.setNotNull(flag != null);
                        }
                    }
            );
            lblFlag.setLabelFor(cmbFlag);

            lblFlagStartDate = new JLabel();
            lblFlagStartDate.setText(res.getString("lblFlagStartDate_Text"));
            dfFlagStartDate = new JABSDateField();
            dfFlagStartDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblFlagStartDate.setLabelFor(dfFlagStartDate);

            lblRemark = new JLabel();
            lblRemark.setText(res.getString("lblRemark_Text"));
            txtRemark = new JABSStringTextField();
            txtRemark.setNoOfChars(80);
            txtRemark.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblRemark.setLabelFor(txtRemark);

            cbLaundryServicesParticipant = new JABSCheckBox();
            cbLaundryServicesParticipant.setText(res.getString("cbLaundryServicesParticipant_Text"));
            // Added only with LaundryTechnix because spNumberOfLocations exists only then.
            if (hasLaundryTechnix) {
                cbLaundryServicesParticipant.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actionEnableNoOfLocations();
                    }
                });
            }

            lblPresort = new JLabel();
            lblPresort.setText(res.getString("Presort"));
            txtPresort = new JABSNumberTextField();
            // Presort numbers allow two digits, which is consistent with the presortSize limit
            // checked in validateObject.
            txtPresort.setNoOfChars(2);
            txtPresort.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

            //LaundryTechnix
            if (hasLaundryTechnix) {
                lblNumberOfLocations = new JLabel();
                lblNumberOfLocations.setText(res.getString("lblNumberOfLocations"));
                spNumberOfLocations = new JABSSpinField();
                spNumberOfLocations.setEnabled(true);
                // A participant has 1 to 9 locations; actionEnableNoOfLocations widens the lower
                // bound to 0 when participation is switched off.
                spNumberOfLocations.setMinMaxValues(1, 9);

                lblShortCountCode = new JLabel();
                lblShortCountCode.setText(res.getString("lblShortCountCode"));
                txtShortCountCode = new JABSStringTextField();
                txtShortCountCode.setNoOfChars(6);
                txtShortCountCode.setUppercase(true);
                txtShortCountCode.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
            }

            allowRepairPanel = new AllowRepairPanel();
            allowRepairPanel.initialize();
        }

        /**
         * Lays out two label-field pairs: columns 1 to 3 on the left, columns 5 and 6 on the
         * right, with a disabled strut in column 4. The right side restarts at row 2 so it lines
         * up with the search name.
         */
        private void jbInit() {
            ABSGridBagPanel gbPanel = new ABSGridBagPanel();
            int row = 1;

            gbPanel.addFilledComponent(titleGeneral, row, 1, 6, 1, 2);
            row++;
            gbPanel.addComponent(lblSearchName, row, 1);
            gbPanel.addComponent(txtSearchName, row, 2);
            Component c = Box.createHorizontalStrut(40);
            c.setEnabled(false);
            gbPanel.addFilledComponent(c, row, 4);
            row++;
            gbPanel.addComponent(lblFirstName, row, 1);
            gbPanel.addComponent(txtFirstName, row, 2);
            row++;
            gbPanel.addComponent(lblLabelName, row, 1);
            gbPanel.addComponent(txtLabelName, row, 2, 2, 1);
            row++;
            gbPanel.addComponent(lblDepartment, row, 1);
            gbPanel.addComponent(cmbDepartment, row, 2, 2, 1);
            row++;
            gbPanel.addComponent(lblDepartmentRoom, row, 1);
            gbPanel.addComponent(cmbDepartmentRoom, row, 2, 2, 1);
            row++;
            gbPanel.addComponent(lblGender, row, 1);
            JPanel panelGender = new JPanel(new FlowLayout());
            panelGender.add(btnGroupGender.getRBButton(0));
            panelGender.add(btnGroupGender.getRBButton(1));
            panelGender.add(btnGroupGender.getRBButton(2));
            gbPanel.addComponent(panelGender, row, 2, 2, 1);

            row = 2;
            gbPanel.addComponent(lblAdminNumber, row, 5);
            gbPanel.addComponent(txtAdminNumber, row, 6);
            row++;
            gbPanel.addComponent(lblPublicServiceNr, row, 5);
            gbPanel.addComponent(txtPublicServiceNr, row, 6);
            row++;
            gbPanel.addComponent(lblBirthDate, row, 5);
            gbPanel.addComponent(dfBirthDate, row, 6);
            row++;
            gbPanel.addComponent(lblDateInactive, row, 5);
            gbPanel.addComponent(dfDateInactive, row, 6);
            row++;
            gbPanel.addComponent(lblDeceseadDate, row, 5);
            gbPanel.addComponent(dfDeceseadDate, row, 6);
            row++;

            // The second increment leaves an empty row between the general block and the logistics
            // title.
            row++;
            gbPanel.addFilledComponent(titleLogistics, row, 1, 6, 1, 2);
            row++;
            gbPanel.addComponent(lblFlag, row, 1);
            gbPanel.addComponent(cmbFlag, row, 2, 2, 1);
            gbPanel.addComponent(lblFlagStartDate, row, 5);
            gbPanel.addComponent(dfFlagStartDate, row, 6);
            row++;
            gbPanel.addComponent(lblRemark, row, 1);
            gbPanel.addFilledComponent(txtRemark, row, 2, 5, 1, 2);
            row++;
            gbPanel.addComponent(lblClientCategory, row, 1);
            gbPanel.addComponent(cmbClientCategory, row, 2, 2, 1);
            row++;
            gbPanel.addComponent(lblPresort, row, 1);
            gbPanel.addComponent(txtPresort, row, 2);
            row++;
            gbPanel.addComponent(cbLaundryServicesParticipant, row, 2);
            row++;
            //LaundryTechnix
            if (hasLaundryTechnix) {
                gbPanel.addComponent(lblNumberOfLocations, row, 1);
                gbPanel.addComponent(spNumberOfLocations, row, 2);
                row++;

                gbPanel.addComponent(lblShortCountCode, row, 1);
                gbPanel.addComponent(txtShortCountCode, row, 2);
                row++;
            }
            // The allow-repair checkbox goes on the row after the last logistics field.
            allowRepairPanel.addComponents(gbPanel, row, 5);

            this.setLayout(new BorderLayout());
            this.add(gbPanel, BorderLayout.NORTH);
        }

        /**
         * Returns true when no resident is mapped. With LaundryTechnix the server returns the
         * client number of another client with the same short count code for this customer; a
         * positive number blocks saving and is shown in the message. A server failure is reported
         * and validation passes.
         */
        public boolean validateObj() {
            try {
                if (clientResident == null) {
                    return true;
                }


                if (hasLaundryTechnix) {
                    long clientNumber = ProxyAppServer.getInstance().getPWBMgr().getClientSameShortCountCode(
                            customer.getID(),
                            clientResident.getID(),
                            txtShortCountCode.getText()
                    );

                    if (clientNumber > 0) {
                        JOptionPane.showMessageDialog(this, res.getString("msgShortCountCodeAlreadyExists") + " " + clientNumber,
                                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            return true;
        }

        /**
         * Participation gives locations 1 to 9 and editing; no participation lowers the range to 0
         * to 9, clears the value and locks it, so mapScreenToObject then stores the cleared value.
         */
        private void actionEnableNoOfLocations() {
            if (cbLaundryServicesParticipant.isSelected()) {
                spNumberOfLocations.setEnabled(true);
                spNumberOfLocations.setMinMaxValues(1, 9);
            } else {
                spNumberOfLocations.setMinMaxValues(0, 9);
                spNumberOfLocations.clearField();
                spNumberOfLocations.setEnabled(false);
            }
        }

        /**
         * Used by the inactive-date listener through the outer tabResident reference to set and
         * enable the deceased date.
         */
        public JABSDateField getDfDeceseadDate() {
            return dfDeceseadDate;
        }
    }

    /**
     * Private-person fields on the first tab, including a regular-client or passer-by choice that
     * controls the delivery address. It listens to its own radio buttons, and its department combo
     * drives the distribution points. The outer mapping methods call its mapping methods.
     */
    private class TabPrivatePerson extends JPanel
            implements ABSDataEntryContainer, ItemListener {
        private ABSResourceBundle res;
        private JABSFaddingLabel titleGeneral;
        private JLabel lblSearchName;
        private JABSStringTextField txtSearchName;
        private JLabel lblFirstName;
        private JABSStringTextField txtFirstName;
        private JLabel lblClientType;
        private JABSRadioButton rbRegularClient;
        private JABSRadioButton rbPasserBy;
        private GenericAddressPanel addressPanel;
        private JLabel lblGender;
        private ABSRBBtnGroup btnGroupGender;
        private JLabel lblPublicServiceNr;
        private JABSStringTextField txtPublicServiceNr;
        private JLabel lblAdminNumber;
        private JABSStringTextField txtAdminNumber;
        private JABSFaddingLabel titleLogistics;
        private JLabel lblDepartment;
        private DepartmentComboBox cmbDepartment;
        private JLabel lblDistributionPoint;
        private DistributionPointComboBox cmbDistributionPoint;
        private JLabel lblFlag;
        private FlagComboBox cmbFlag;
        private JLabel lblFlagStartDate;
        private JABSDateField dfFlagStartDate;
        private JLabel lblRemark;
        private JABSStringTextField txtRemark;
        private JLabel lblPresort;
        private JABSNumberTextField txtPresort;

        private AllowRepairPanel allowRepairPanel;

        TabPrivatePerson() {
            initialize();
            jbInit();
        }

        public void mapObjectToScreen(ClientPrivatePerson cpp) {
            // A client without a distribution point gets a new one in the default department, so
            // the later branch always works from the client's own distribution point.
            if (cpp.getDistributionPoint() == null) {
                cpp.setDistributionPoint(new DistributionPoint());
                cpp.getDistributionPoint().setDepartment(defaultDepartment);
            }

            txtSearchName.setText(cpp.getSearchName());
            txtFirstName.setText(cpp.getFirstName());
            btnGroupGender.setSelectedValue(cpp.getGender());
            if (cpp.getDistributionPoint() == null) {
                cmbDepartment.setSelectedItem(defaultDepartment);
                cmbDistributionPoint.refresh(defaultDepartment == null ? -1L : defaultDepartment.getID());
            } else {
                cmbDepartment.setSelectedItem(cpp.getDistributionPoint().getDepartment());
                if (cpp.getDistributionPoint().getDepartment() != null) {
                    cmbDistributionPoint.refresh(cpp.getDistributionPoint().getDepartment().getID());
                }
            }
            cmbDistributionPoint.setSelectedItem(cpp.getDistributionPoint());
            txtPublicServiceNr.setText(cpp.getPublicServiceNumber());
            txtAdminNumber.setText(cpp.getAdminNumber());
            // A client without a delivery point is shown as passer-by except in mode 1, where new
            // clients start as regular with a blank required address.
            if ((cpp.getDeliveryPoint() == null) && (getMode() != 1)) {
                rbPasserBy.setSelected(true);
                addressPanel.setNotNull(false);
                addressPanel.mapObjectToPanel(new Address());
            } else {
                // Selecting the radio button can fire itemStateChanged, which maps a blank
                // Address; the stored address is therefore mapped only after the selection.
                rbRegularClient.setSelected(true);
                addressPanel.mapObjectToPanel((cpp.getDeliveryPoint() == null ?
                        new Address() : cpp.getDeliveryPoint().getDeliveryAddress()));
                addressPanel.setNotNull(true);
            }

            cmbFlag.setSelectedItem(cpp.getFlag());
            dfFlagStartDate.setDate(cpp.getFlagStartDate());
            dfFlagStartDate.setEnabled(cpp.getFlag() != null);
            dfFlagStartDate.setNotNull(cpp.getFlag() != null);
            txtRemark.setText(cpp.getRemark());
            txtPresort.setValue(cpp.getPresortNumber());
            allowRepairPanel.mapObjectToPanel(cpp.getAllowRepair());
        }

        /**
         * Copies fields into the object. A regular client gets a delivery point, created if
         * needed, whose code is the client number and whose description is the name cut to 30
         * characters, e.g. a 35-character name keeps its first 30; a passer-by stores no delivery
         * point.
         */
        public void mapScreenToObject(ClientPrivatePerson cpp) {
            cpp.setSearchName(txtSearchName.getText());
            cpp.setFirstName(txtFirstName.getText());

            if (rbRegularClient.isSelected()) {
                if (cpp.getDeliveryPoint() == null) {
                    cpp.setDeliveryPoint(new DeliveryPoint());
                    cpp.getDeliveryPoint().setDeliveryAddress(new Address());
                }

                cpp.getDeliveryPoint().setCode(String.valueOf(txtClientNumber.getValue()));
                String descr = txtName.getText();
                if (descr != null && descr.length() > 30) {
                    descr = descr.substring(0, 30);
                }

                cpp.getDeliveryPoint().setDescription(descr);
                addressPanel.mapPanelToObject(cpp.getDeliveryPoint().getDeliveryAddress());
            } else {
                cpp.setDeliveryPoint(null);
            }

            cpp.setGender((byte) btnGroupGender.getSelectedValue());
            cpp.setDistributionPoint((DistributionPoint) cmbDistributionPoint.getSelectedItem());
            if (cpp.getDistributionPoint() != null) {
                cpp.getDistributionPoint().setDepartment((Department) cmbDepartment.getSelectedItem());
            }
            cpp.setFlag((Flag) cmbFlag.getSelectedItem());
            cpp.setFlagStartDate(dfFlagStartDate.getSQLDate());
            cpp.setRemark(txtRemark.getText());
            cpp.setPresortNumber((int) txtPresort.getValue());
            cpp.setPublicServiceNumber(txtPublicServiceNr.getText());
            cpp.setAdminNumber(txtAdminNumber.getText());
            allowRepairPanel.mapPanelToObject(cpp);
        }

        /**
         * Reacts only to SELECTED events: regular client enables the address and makes it
         * required, passer-by disables and relaxes it, and both reset it to a blank Address.
         */
        @Override
        public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                if (ie.getSource() == rbRegularClient) {
                    addressPanel.setEnabled(true);
                    addressPanel.setNotNull(true);
                    addressPanel.mapObjectToPanel(new Address());
                } else {
                    if (ie.getSource() == rbPasserBy) {
                        addressPanel.setEnabled(false);
                        addressPanel.setNotNull(false);
                        addressPanel.mapObjectToPanel(new Address());
                    }
                }
            }
        }

        private void initialize() {
            res = ABSResourceBundle.getBundle("Client_Res");

            titleGeneral = new JABSFaddingLabel();
            titleGeneral.setText(res.getString("titleGeneral_Text"));

            lblSearchName = new JLabel();
            lblSearchName.setText(res.getString("lblSearchName_Text"));
            txtSearchName = new JABSStringTextField();
            txtSearchName.setNotNull(true);
            txtSearchName.setNoOfChars(20);
            txtSearchName.setUppercase(true);
            txtSearchName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblSearchName.setLabelFor(txtSearchName);

            lblFirstName = new JLabel();
            lblFirstName.setText(res.getString("lblFirstName_Text"));
            txtFirstName = new JABSStringTextField();
            txtFirstName.setNoOfChars(24);
            txtFirstName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            lblFirstName.setLabelFor(txtFirstName);

            lblGender = new JLabel();
            lblGender.setText(res.getString("lblGender_Text"));
            btnGroupGender = new GenderRBGroup().createABSRBBtnGroup();

            lblClientType = new JLabel();
            lblClientType.setText(res.getString("lblClientType"));
            rbRegularClient = new JABSRadioButton();
            rbRegularClient.setText(res.getString("lblRegularClient"));
            // This panel listens to both radio buttons; the ButtonGroup below keeps exactly one
            // selected once either is chosen.
            rbRegularClient.addItemListener(this);
            rbPasserBy = new JABSRadioButton();
            rbPasserBy.setText(res.getString("lblPasserBy"));
            rbPasserBy.addItemListener(this);
            ButtonGroup bg = new ButtonGroup();
            bg.add(rbRegularClient);
            bg.add(rbPasserBy);

            allowRepairPanel = new AllowRepairPanel();
            allowRepairPanel.initialize();

            lblPublicServiceNr = new JLabel();
            lblPublicServiceNr.setText(res.getString("lblPublicServiceNr"));
            txtPublicServiceNr = new JABSStringTextField();
            txtPublicServiceNr.setNoOfChars(20);
            txtPublicServiceNr.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblPublicServiceNr.setLabelFor(txtPublicServiceNr);

            lblAdminNumber = new JLabel();
            lblAdminNumber.setText(res.getString("lblAdminNumber_Text"));
            txtAdminNumber = new JABSStringTextField();
            txtAdminNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblAdminNumber.setLabelFor(txtAdminNumber);

            // The address panel is built for the country of the current plant.
            addressPanel = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());

            titleLogistics = new JABSFaddingLabel();
            titleLogistics.setText(res.getString("titleLogistics_Text"));

            lblDepartment = new JLabel();
            lblDepartment.setText(res.getString("lblDepartment_Text"));
            cmbDepartment = DepartmentComboBox.createComboBox();
            cmbDepartment.setNotNull(true);
            cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            lblDepartment.setLabelFor(cmbDepartment);

            // A department change reloads its distribution points, or -1 when no department is
            // selected.
            cmbDepartment.addActionListener(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent event) {
                            Department dep = (Department) cmbDepartment.getSelectedItem();
                            cmbDistributionPoint.refresh(dep == null ? -1L : dep.getID());
                        }
                    }
            );

            lblDistributionPoint = new JLabel();
            lblDistributionPoint.setText(res.getString("lblDistributionPoint_Text"));
            cmbDistributionPoint = DistributionPointComboBox.createComboBox();
            cmbDistributionPoint.setNotNull(true);
            cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
            lblDistributionPoint.setLabelFor(cmbDistributionPoint);

            lblFlag = new JLabel();
            lblFlag.setText(res.getString("lblFlag_Text"));
            cmbFlag = FlagComboBox.createComboBox();
            cmbFlag.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

            // Same flag rule as on TabResident: start date today and required with a flag, empty
            // and optional without.
            cmbFlag.addActionListener(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent event) {
                            Flag flag = (Flag) cmbFlag.getSelectedItem();
                            dfFlagStartDate.setEnabled(flag != null);
                            if (flag == null) {
                                dfFlagStartDate.setDate(null);
                            } else {
                                dfFlagStartDate.setDate(new Date(System.currentTimeMillis()));
                            }
                            dfFlagStartDate.setNotNull(flag != null);
                        }
                    }
            );
            lblFlag.setLabelFor(cmbFlag);

            lblFlagStartDate = new JLabel();
            lblFlagStartDate.setText(res.getString("lblFlagStartDate_Text"));
            dfFlagStartDate = new JABSDateField();
            dfFlagStartDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblFlagStartDate.setLabelFor(dfFlagStartDate);

            lblRemark = new JLabel();
            lblRemark.setText(res.getString("lblRemark_Text"));
            txtRemark = new JABSStringTextField();
            txtRemark.setNoOfChars(80);
            txtRemark.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            lblRemark.setLabelFor(txtRemark);

            lblPresort = new JLabel();
            lblPresort.setText(res.getString("Presort"));
            txtPresort = new JABSNumberTextField();
            txtPresort.setNoOfChars(2);
            txtPresort.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        }

        /**
         * Rows 4 to 6 hold the three gender buttons in column 7. The decrement after the third
         * button starts the address panel on row 5, next to the second gender button;
         * setComponentsOnPanel returns the row for the passer-by button.
         */
        private void jbInit() {
            ABSGridBagPanel gbPanel = new ABSGridBagPanel();
            int row = 1;

            gbPanel.addFilledComponent(titleGeneral, row, 1, 7, 1, 2);
            row++;
            gbPanel.addComponent(lblSearchName, row, 1);
            gbPanel.addComponent(txtSearchName, row, 2, 2, 1);
            gbPanel.addComponent(lblAdminNumber, row, 6);
            gbPanel.addComponent(txtAdminNumber, row, 7);
            Component c = Box.createHorizontalStrut(40);
            c.setEnabled(false);
            gbPanel.addFilledComponent(c, row, 4);

            row++;
            gbPanel.addComponent(lblFirstName, row, 1);
            gbPanel.addComponent(txtFirstName, row, 2, 2, 1);
            gbPanel.addComponent(lblPublicServiceNr, row, 6);
            gbPanel.addComponent(txtPublicServiceNr, row, 7);
            row++;
            gbPanel.addComponent(lblClientType, row, 1);
            gbPanel.addComponent(rbRegularClient, row, 2);
            gbPanel.addComponent(lblGender, row, 6);
            gbPanel.addComponent(btnGroupGender.getRBButton(0), row, 7);
            row++;
            gbPanel.addComponent(btnGroupGender.getRBButton(1), row, 7);
            row++;
            gbPanel.addComponent(btnGroupGender.getRBButton(2), row, 7);
            row--;
            row =
                    addressPanel.setComponentsOnPanel(gbPanel, row, 2, 5);
            gbPanel.addComponent(rbPasserBy, row, 2);
            row++;

            gbPanel.addFilledComponent(titleLogistics, row, 1, 7, 1, 2);
            row++;
            gbPanel.addComponent(lblDepartment, row, 1);
            gbPanel.addComponent(cmbDepartment, row, 2, 2, 1);
            row++;
            gbPanel.addComponent(lblDistributionPoint, row, 1);
            gbPanel.addComponent(cmbDistributionPoint, row, 2, 2, 1);
            row++;
            gbPanel.addComponent(lblFlag, row, 1);
            gbPanel.addComponent(cmbFlag, row, 2, 2, 1);
            gbPanel.addComponent(lblFlagStartDate, row, 6);
            gbPanel.addComponent(dfFlagStartDate, row, 7);
            row++;
            gbPanel.addComponent(lblRemark, row, 1);
            gbPanel.addFilledComponent(txtRemark, row, 2, 5, 1, 2);
            row++;
            gbPanel.addComponent(lblPresort, row, 1);
            gbPanel.addComponent(txtPresort, row, 2);

            row++;
            allowRepairPanel.addComponents(gbPanel, row, 6);

            this.setLayout(new BorderLayout());
            this.add(gbPanel, BorderLayout.NORTH);
        }
    }

    /**
     * Populates a table only when its tab is selected and again on each selection. Titles are
     * mapped back through Tab.valueOfTitle, so only tabs inserted with Tab titles are recognised.
     */
    private class MyChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            int selectedTabIndex = tabPane.getSelectedIndex();

            switch (Tab.valueOfTitle(tabPane.getTitleAt(selectedTabIndex))) {
                case PRODUCTS: {
                    tblProductsInfo.populate();
                    break;
                }
                case WASHHISTORY: {
                    tblWashHistory.populate();
                    break;
                }
                case DELAYEDPRODUCTS: {
                    tblDelayedProducts.populate();
                    break;
                }
                case CLIENTINVOICES: {
                    tblClientInvoices.populate();
                    break;
                }
                case LABELS: {
                    // With no invoice table the rent table, when present, is also populated on the
                    // labels tab; with an invoice table the budgets tab does the same.
                    if (tblClientInvoices == null && clientRentTable != null) {
                        clientRentTable.populate();
                    }
                    tblLabels.populate();
                    break;
                }
                case BUDGETS: {
                    if (tblClientInvoices != null && clientRentTable != null) {
                        clientRentTable.populate();
                    }
                    tblNoBudgetClientTable.populate();
                    break;
                }
                case SPECIALSCANS: {
                    clientSpecialScansTable.populate();
                    break;
                }
                // The rent tab is added only while clientRentTable exists, so this case always has
                // a table.
                case RENT: {
                    clientRentTable.populate();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * In mode 1, leaving the name field copies the last space-separated word of the trimmed name
     * to both search-name fields and the full trimmed name to the label name; e.g. "AB CD EF"
     * gives search name "EF" and label name "AB CD EF".
     */
    private class MyFocusListener extends FocusAdapter {
        @Override
        public void focusLost(FocusEvent e) {
            if (getMode() == 1) {
                String fullName = txtName.getText();
                if (fullName != null) {
                    fullName = fullName.trim();
                    int i = fullName.lastIndexOf(" ");
                    String searchName = fullName;
                    if (i != -1) {
                        searchName = fullName.substring(i + 1);
                    }
                    tabResident.txtSearchName.setText(searchName);
                    tabPrivatePerson.txtSearchName.setText(searchName);
                }
                tabResident.txtLabelName.setText(fullName);
            }
        }
    }

    /**
     * Used when invoices go to the customer: payment is locked to option 0 and the debtor number
     * is cleared and locked.
     */
    private void setDisableOnAllCustomer() {
        cmbPayment.setEnabled(false);
        cmbPayment.setSelectedOption(0);
        txtDebtorNumber.setEnabled(false);
        txtDebtorNumber.clearField();
    }

    /**
     * Allow-repair checkbox shared by both person tabs. It is shown only when the customer's
     * getAllowRepair() is 2; otherwise it is hidden and unticked, so mapPanelToObject then stores
     * 0.
     */
    private class AllowRepairPanel {
        private JABSCheckBox cbAllowRepair;


        /**
         * With customer value 2 any stored allowRepair above 0 ticks the box.
         */
        public void mapObjectToPanel(int allowRepair) {
            boolean visible;
            if (customer != null && customer.getCustomerResidentialSettings() != null &&
                    customer.getCustomerResidentialSettings().getAllowRepair() == 2) {
                visible = true;
                cbAllowRepair.setSelected(allowRepair > 0);
            } else {
                visible = false;
                cbAllowRepair.setSelected(false);
            }
            cbAllowRepair.setVisible(visible);
        }


        /**
         * Places the checkbox in column 2 of the given row.
         */
        public void addComponents(ABSGridBagPanel gbPanel, int row, int col) {
            gbPanel.addComponent(cbAllowRepair, row++, 2);
        }


        /**
         * Caption comes from the outer form's res, which must be loaded before either person tab
         * is built.
         */
        public void initialize() {
            cbAllowRepair = new JABSCheckBox();
            cbAllowRepair.setText(res.getString("lblAllowRepair"));
        }


        /**
         * Stores 1 when ticked, 0 otherwise.
         */
        public void mapPanelToObject(Client c) {
            c.setAllowRepair(cbAllowRepair.isSelected() ? 1 : 0);
        }
    }

    /**
     * Payment and debtor number are editable only at access level 0 outside mode 3.
     */
    private void setEnableWhenNotAllCustomer() {
        cmbPayment.setEnabled(getAccessLevel() == 0 && getMode() != 3);
        txtDebtorNumber.setEnabled(getAccessLevel() == 0 && getMode() != 3);
    }

    /**
     * Only SELECTED events act, so the deselection of the previous item does not run the handlers
     * twice.
     */
    private class MyItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (e.getSource() == cmbClientInvoiceCategory) {
                    actionOnSelectClientInvoiceCategory();

                }
                if (e.getSource() == cmbPayment) {
                    enableBankAccount();
                }
            }
        }
    }

    /**
     * Applies the category's invoice recipient: 0 sends to option 0 with recipient and payment
     * locked; 1 sends to option 2 with editing per access and mode; other values reset recipient
     * and payment to option 0 but keep them editable. No category enables recipient and payment by
     * access level alone.
     */
    private void actionOnSelectClientInvoiceCategory() {
        ClientInvoiceCategory cic = (ClientInvoiceCategory) cmbClientInvoiceCategory.getSelectedItem();
        if (cic != null) {
            if (cic.getInvoiceTo() == 0) {
                btnGroupSendInvoice.setSelectedValue(0);
                btnGroupSendInvoice.setEnabled(false);
                setDisableOnAllCustomer();
            } else {
                if (cic.getInvoiceTo() == 1) {
                    btnGroupSendInvoice.setSelectedValue(2);
                    btnGroupSendInvoice.setEnabled(getAccessLevel() == 0 && getMode() != 3);
                    setEnableWhenNotAllCustomer();
                } else {
                    btnGroupSendInvoice.setEnabled(getAccessLevel() == 0 && cic.getInvoiceTo() != 0);
                    btnGroupSendInvoice.setSelectedValue(0);
                    cmbPayment.setSelectedOption(0);
                    setEnableWhenNotAllCustomer();
                }
            }
        } else {
            btnGroupSendInvoice.setEnabled(getAccessLevel() == 0);
            cmbPayment.setEnabled(getAccessLevel() == 0);
        }
    }


    /**
     * Inner rather than static because it reads the outer res; values 0 to 3 are the indexes
     * setClientType passes to setOptionVisible.
     */
    public class ClientTypeOptionsRBGroup extends ABSRBBtnGroupModel {

        public ClientTypeOptionsRBGroup() {
            optionValues = new int[4];
            optionText = new String[4];

            optionValues[0] = 0;
            optionText[0] = res.getString("lblNormalClient");

            optionValues[1] = 1;
            optionText[1] = res.getString("lblUnknownClient");

            optionValues[2] = 2;
            optionText[2] = res.getString("lblPoolClientDepartment");

            optionValues[3] = 3;
            optionText[3] = res.getString("lblPoolClientCustomer");
        }
    }

    /**
     * Gender values 0 to 2, stored as a byte by both person tabs.
     */
    public static class GenderRBGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

        public GenderRBGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 0;
            optionText[0] = res.getString("Unknown");

            optionValues[1] = 1;
            optionText[1] = res.getString("Male");

            optionValues[2] = 2;
            optionText[2] = res.getString("Female");
        }
    }

    /**
     * Recipient values: 1 requires an invoice contact person in validateObject, and 2 is fixed for
     * private persons.
     */
    public static class SendInvoiceRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

        public SendInvoiceRBGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 0;
            optionText[0] = res.getString("Customer1");

            optionValues[1] = 1;
            optionText[1] = res.getString("Contact_Person");

            optionValues[2] = 2;
            optionText[2] = res.getString("Client1");
        }
    }

    /**
     * Reads the EasyCare flag itself so the caption of option 1 matches the insurance labels;
     * option 1 enables the insurance fields.
     */
    public static class SendCappedInvoiceRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
        private boolean hasEasyCare;

        public SendCappedInvoiceRBGroup() {
            try {
                hasEasyCare =
                        ProxyAppServer.getInstance().hasModule(
                                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }

            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 0;
            optionText[0] = res.getString("Debtor");

            optionValues[1] = 1;
            optionText[1] = (hasEasyCare ? res.getString("EasyCareCompany_Text") :
                    res.getString("InsuranceCompany"));
        }
    }

    /**
     * Payment values are 0, 1, 2, 3, 5 and 6, so from the fifth entry on position and value
     * differ; enableBankAccount compares against values 5 and 6.
     */
    public class PaymentOptionsRBGroup extends ABSRBBtnGroupModel {

        public PaymentOptionsRBGroup() {
            optionValues = new int[6];
            optionText = new String[6];

            optionValues[0] = 0;
            optionText[0] = res.getString("lblCash");

            optionValues[1] = 1;
            optionText[1] = res.getString("lblCheck");

            optionValues[2] = 2;
            optionText[2] = res.getString("lblCreditcard");

            optionValues[3] = 3;
            optionText[3] = res.getString("lblEFS");

            optionValues[4] = 5;
            optionText[4] = res.getString("lblAcceptGiro");

            optionValues[5] = 6;
            optionText[5] = res.getString("lblAutomaticCollection");
        }
    }

    /**
     * Self-payment values 0 to 2; mapObjectToScreen fixes private persons to 2.
     */
    public static class SelfPaymentRBGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

        public SelfPaymentRBGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 0;
            optionText[0] = res.getString("rbSelfPayment0");

            optionValues[1] = 1;
            optionText[1] = res.getString("rbSelfPayment1");

            optionValues[2] = 2;
            optionText[2] = res.getString("rbSelfPayment2");
        }
    }

    /**
     * Regular mail (value = 0) or e-mail (value = 1)
     */
    public static class SendInvoiceByRBBtnGroup extends ABSRBBtnGroupModel {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

        /**
         * Two options whose values match those mapScreenToObject writes through setSendInvoiceBy
         * for the email checkbox.
         */
        public SendInvoiceByRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 0;
            optionText[0] = res.getString("lblRegularMail");

            optionValues[1] = 1;
            optionText[1] = res.getString("lblEmail");
        }
    }
}
