package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerEfficiencyCheck;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.bl.customer.CustomerLockerPrice;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.CustomerRestockingFeePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.customer.CustomerRouteInfo;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.pwb.CustomerClientDelNoteRemark;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.garment.JABSPriceField;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.LabelPrinterComboBox;
import obvatia.forms.billing.CityCountyComboBox;
import obvatia.forms.delivery.ContainerRecordingDialog;
import obvatia.forms.garment.DeliveryTermComboBox;
import obvatia.forms.garment.LabelLayoutComboBox;
import obvatia.forms.garment.RepairSpecifOnInvoiceComboModel;
import obvatia.forms.garment.SortingDefinitionPerCustomerTable;
import obvatia.forms.product.MISTurnoverSegmentComboBox;
import obvatia.forms.lazyloadable.CustomerDeliverySchemes;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSGridBagPanelLazyLoadable;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSCripto;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ObjIntConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

/**
 * The customer form. Its controls are the fields of {@link JCustomerBasic}: each one that the
 * actions do not build themselves is created from its type (a combo or radio group of options
 * from the option model of the same name in {@link JCustomerInner}) and laid out with its name as
 * label, the garment, billing and PWB controls on their own tabs. The billing tab holds the
 * customer's billing info (payment terms, pay-by customer, statement layout, invoice address) and
 * opens the dialogs of its EDI settings and comments; the route description opens from the first
 * tab and the special charges have their own. A new customer's dialogs hand their values to the
 * form, which stores them with the customer; a stored customer's dialogs store them at once. Each
 * control that stands for a property of the customer or of a part stored with it (billing info, web
 * portal options, locker management, its prices by start date) shows and reads it through its
 * binding; the fields that edit a part of the customer in their own dialog (garment insurance,
 * visiting months, direct invoices, transport articles, ...) are given the customer. The controls of
 * the residential (PWB) service exist only with its licence; the delivery schemes load when their tab
 * is shown. The sort fields have a tab of their own; the MIS turnover segment, the container recording
 * and the county and city tax authorities exist only where the plant has the MIS interface, container
 * recording (KNT) or the US billing tab (BILLINGTAB 2).
 */
public class JCustomer extends JCustomerAction {

    /** access rights of single controls, by control name */
    protected HashMap<String, Integer> formControls = new HashMap<String, Integer>();
    /** the customer's name (mandatory) and search name */
    protected JABSStringTextField txtName;
    protected JABSStringTextField txtSearchName;
    protected JButton btnRouteDescription;
    protected JButton btnCommentOnInvoice;
    protected JButton btnCommentOnStatement;
    protected JButton btnSurveyTypes;
    /** the customer's invoice address, kept with its billing info */
    protected GenericAddressPanel invoiceAddressPanel;
    /** the customer's visit address, stored with the customer as its address row */
    protected GenericAddressPanel visitAddressPanel;
    protected CustomerSpecialChargesTable specialChargesTable;
    /** the customer's sort fields (SortingDefinition), stored with the customer */
    protected SortingDefinitionPerCustomerTable sortingDefinitionTable;
    protected ContainerRecordingDialog containerRecordingDialog;
    protected JTabbedPane tabs;
    /** the customer's delivery schemes, which their tab loads when it is shown (made in jbInit) */
    private CustomerDeliverySchemes deliverySchemes;
    /** whether the customer had special charges when it was shown: their table is stored even when emptied */
    private boolean hadSpecialCharges;
    /** the controls bound to a property of the customer and of its billing info, made with the controls */
    private ArrayList<Binding<Customer>> customerBindings;
    private ArrayList<Binding<CustomerBillingInfo>> billingBindings;

    public JCustomer() {
        super();
        setCurrentObject(new Customer());
        // the table of the special charges reads the customer of the form when it is made
        specialChargesTable = new CustomerSpecialChargesTable(this);
        tabs.addTab(specialChargesTable.getTitle(), specialChargesTable);
        sortingDefinitionTable = new SortingDefinitionPerCustomerTable(this);
        tabs.addTab(sortingDefinitionTable.getTitle(), sortingDefinitionTable);
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("Customer_Res");
        garmentDeliveryDaysInputFields = new DeliveryDayInputField[7];
        for (int i = 0; i < 7; i++)
            garmentDeliveryDaysInputFields[i] = new DeliveryDayInputFieldGarments(settingDeliveryDays, i);
        readFixedSettings();
        readComboFixedInfo();
        createJoinedControls();
        createControls();
        initializeTabPWB();

        tabs = new JTabbedPane();
        ABSGridBagPanel general = new ABSGridBagPanel();
        ABSGridBagPanel billing = new ABSGridBagPanel();
        try {
            settingDefaultCustomerNr = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTCUSTOMERNR");
            // the quality grade of priority 1: the first issue grade that the garment tab proposes, once one is entered
            qualityGradePriority1 = new obvatia.bl.garment.QualityGrade(
                    ProxyAppServer.getInstance().getHelperMgr().getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", 1));
        } catch (obvatia.exceptions.ExhaustedResultSetException e) {
            ExceptionHandler.handleWithLogOnly(e, "no quality grade of priority 1");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        txtName = new JABSStringTextField();
        txtName.setNotNull(true);
        txtName.getAccessibleContext().setAccessibleName(res.getString("lblName"));
        txtSearchName = new JABSStringTextField();
        general.addComponent(new JLabel(res.getString("lblName")), 1, 1);
        general.addComponent(txtName, 1, 2);
        general.addComponent(new JLabel(res.getString("lblSearch_name")), 2, 1);
        general.addComponent(txtSearchName, 2, 2);
        btnRouteDescription = button(res.getString("titleCustomerRouteInfo"), this::actionRouteDescription);
        general.addComponent(btnRouteDescription, 2, 3);
        btnSurveyTypes = button(res.getString("titleCustomerSatisfactionSurvey"), this::actionSurveyTypes);
        general.addComponent(btnSurveyTypes, 1, 3);
        btnEDISettings = button(res.getString("titleCustomerEDISettings"), this::actionEDISettings);
        btnEDISettings.setEnabled(false);
        btnCommentOnInvoice = button(res.getString("titleCustomerSpecificCommentsInvoice"), () -> actionBillingComment(1));
        btnCommentOnStatement = button(res.getString("titleCustomerSpecificCommentsStatement"), () -> actionBillingComment(2));
        billing.addComponent(btnEDISettings, 1, 1);
        billing.addComponent(btnCommentOnInvoice, 1, 2);
        billing.addComponent(btnCommentOnStatement, 1, 3);
        invoiceAddressPanel = new GenericAddressPanel(null);
        invoiceAddressPanel.setComponentsOnPanel(billing, 2, 1, 3);
        cmbStatementLayout.refresh("ST");
        // the catalogues the form's combos offer: the user's business units, invoice layouts, banks, invoice frequencies
        cmbDefaultBU.populateWithBusinessUnitsPerSystemUser();
        cmbInvoiceLayout.refresh("IN");
        // the layouts of the delivery notes (DN) and the consignment notes (CN), as the form layouts name their types
        cmbDeliveryNoteLayout.refresh("DN");
        cmbConsignmentNoteLayout.refresh("CN");
        cmbBankInstitution.refresh();
        cmbLaundryBankInstitution.refresh(true);
        if (ABSSettings.getCurrentBusinessUnit() != null)
            cmbInvoiceFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1, false);
        // active until its inactive date, the highest date while it has none, as the customer searches read it
        dfDateInactive.setEndDateField();
        // the ILN number is a number: twelve digits and the check digit
        txtILNNumber.setAllowOnlyDigits(true);
        txtILNNumber.setNoOfChars(12);
        txt13Digit.setAllowOnlyDigits(true);
        txt13Digit.setNoOfChars(1);
        // a customer with payment terms has billing info, which needs its statement layout and invoice address
        cmbPaymentTerms.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED || cmbPaymentTerms.getSelectedItem() == null)
                billingInfoRequired();
        });
        cmbPaymentType.addItemListener(e -> checkPaymentTermsForPayByCustomer());
        // the invoice frequency lists its clusters and switches the rent specifications that need one
        cmbInvoiceFrequency.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED || cmbInvoiceFrequency.getSelectedItem() == null)
                actionInvoiceFrequency();
        });
        srfPayByCustomer.addActionListener(e -> checkPaymentTermsForPayByCustomer());
        cmbSendInvoiceBy.addItemListener(e -> actionSendInvoiceByEDI());
        cmbStates.addItemListener(e -> refreshTaxAuthorities());
        // the states offered are those of the country chosen
        cmbCountry.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED)
                cmbStates.refresh((obvatia.bl.customer.Country) cmbCountry.getSelectedItem(), false, false);
        });
        addDependentActions();
        // the visit address under the name, its zip code looked up as the plant's postal codes give it
        visitAddressPanel = new GenericAddressPanel(null);
        int row = visitAddressPanel.setComponentsOnPanel(general, 3, 1, 3);
        visitAddressPanel.txtZipCode.addFocusListener(new FocusAdapter() {
            private String lastZipCode;
            @Override
            public void focusGained(FocusEvent e) {
                lastZipCode = visitAddressPanel.txtZipCode.getText();
            }
            @Override
            public void focusLost(FocusEvent e) {
                fillDefaultPostalInfo(visitAddressPanel, lastZipCode);
            }
        });
        for (Field f : JCustomerBasic.class.getDeclaredFields()) {
            Object value = get(f);
            if (!(value instanceof JComponent) || value == garmentsTab || value == garmentChargesTab
                    || value == webPortalTabResidentSvrPanel || value == pwb1Tab || value == pwb2Tab
                    || value == deliverySchemesTable || value == deliverySchemesPerStopTable
                    || ((JComponent) value).getParent() != null)
                continue;
            ABSGridBagPanel target = f.getName().matches(".*(Garment|Locker|Label|Cog|Repair).*") ? garmentsTab
                    : f.getName().matches(".*(Charge|Price|Rent).*") ? garmentChargesTab
                    : f.getName().matches(".*(Payment|PayBy|Statement|SendInvoice).*|.*US") ? billing : general;
            if (!(value instanceof JLabel)) {
                JLabel label = new JLabel(f.getName().replaceFirst("^[a-z]+", ""));
                label.setLabelFor((Component) value);
                target.addComponent(label, row, 1);
            }
            target.addComponent((Component) value, row++, 2);
        }
        // the address that the web portal's wearers reply to
        emailAddressForWebTabPanel.setComponentsOnPanel(general, row++, 1);
        for (int i = 0; i < 7; i++)
            garmentsTab.addComponent(garmentDeliveryDaysInputFields[i].getComponent(), 0, i + 1);
        tabs.addTab(res.getString("titleCustomer"), new JScrollPane(general));
        tabs.addTab("Billing", new JScrollPane(billing));
        tabs.addTab("Garments", new JScrollPane(garmentsTab));
        tabs.addTab("Garment charges", new JScrollPane(garmentChargesTab));
        // the delivery schemes and their stops, in a tab that loads them when it is shown
        deliverySchemes = new CustomerDeliverySchemes();
        ABSGridBagPanelLazyLoadable schemesTab = new ABSGridBagPanelLazyLoadable();
        schemesTab.setup(this, deliverySchemes);
        int schemesRow = 1;
        for (JComponent table : new JComponent[] { deliverySchemesTable, deliverySchemesPerStopTable })
            if (table != null)
                schemesTab.addFilledComponent(table, schemesRow++, 1, 1, 1, java.awt.GridBagConstraints.BOTH);
        tabs.addTab(res.getString("lblDeliveryScheme_Text"), schemesTab);
        tabs.addChangeListener(schemesTab);
        if (usePWB) {
            tabs.addTab("PWB", new JScrollPane(pwb1Tab));
            tabs.addTab("PWB 2", new JScrollPane(pwb2Tab));
        }
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    /**
     * a new customer starts from an empty customer, not from the one entered before in this form, with the plant's defaults
     * and the special charges and survey types that every new customer gets
     */
    public void fillDefaultValues() {
        if (getMode() == 1) {
            setCurrentObject(new Customer());
            clientDelNoteRemarks = null;
            putDefaultValues();
            ((Customer) getObject()).setAllSpecialCharges(customerSpecialCharges);
            specialChargesTable.populate();
        } else
            super.fillDefaultValues();
    }

    private static JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        return button;
    }

    /** the frame of the form's dialogs: the customer's dialog when opened from the table */
    private Frame dialogFrame() {
        return isOpenedFromGrid() ? (Frame) getParentDataEntryForm() : MainFrame.getInstance();
    }

    /** opens the customer's survey types: those of a new customer are handed to the form, which stores them with it */
    protected void actionSurveyTypes() {
        new CustomerSurveyTypeDialog(dialogFrame(), (Customer) getObject(), this, surveyTypes);
    }

    /** opens the customer's comment on its invoices (type 1) or statements (type 2) */
    protected void actionBillingComment(int type) {
        new CustomerBillingCommentDialog(dialogFrame(), this, type);
    }

    /** the statement layout and the invoice address must be entered when the customer has payment terms */
    protected void billingInfoRequired() {
        boolean required = cmbPaymentTerms.getSelectedItem() != null;
        cmbStatementLayout.setNotNull(required);
        invoiceAddressPanel.setNotNull(required);
    }

    private Object get(Field f) {
        try {
            f.setAccessible(true);
            return f.get(this);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /** creates every still empty control field of JCustomerBasic that can be made from its type */
    private void createControls() {
        for (Field f : JCustomerBasic.class.getDeclaredFields()) {
            Class<?> type = f.getType();
            if (!JComponent.class.isAssignableFrom(type) || Modifier.isStatic(f.getModifiers()) || get(f) != null
                    || (!usePWB && PWB_CONTROLS.contains(f.getName())) || PLANT_PART_CONTROLS.contains(f.getName()))
                continue;
            try {
                Object control = null;
                String base = f.getName().replaceFirst("^(cmb|rb)", "");
                if (type == JABSOptionsComboBox.class || type == ABSRBBtnGroup.class) {
                    ABSRBBtnGroupModel model = optionModel(base);
                    if (model != null)
                        control = type == ABSRBBtnGroup.class ? model.createABSRBBtnGroup() : model.createComboBox();
                } else if (type == JABSComboBox.class) {
                    control = new JABSComboBox(new ABSCodeDescriptionTableModel());
                } else if (!Modifier.isAbstract(type.getModifiers()) && type != obvatia.swing.JABSPresentationObject.class) {
                    Method factory = factory(type);
                    control = factory != null ? factory.invoke(null) : newInstance(type);
                }
                if (control != null)
                    f.set(this, control);
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, f.getName());
            }
        }
    }

    private Object newInstance(Class<?> type) throws Exception {
        for (java.lang.reflect.Constructor<?> c : type.getConstructors()) {
            if (c.getParameterCount() == 0)
                return c.newInstance();
            if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(this))
                return c.newInstance(this);
        }
        return null;
    }

    private static Method factory(Class<?> type) {
        try {
            Method m = type.getMethod("createComboBox");
            return Modifier.isStatic(m.getModifiers()) && type.isAssignableFrom(m.getReturnType()) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * The controls of the residential (PWB) service: those that initializeTabPWB makes and lays out when the plant has
     * PWB, and those of the residents' web portal (the PWB delivery days save and restore its panel), which edit the
     * customer's residential settings. Without PWB they do not exist.
     */
    private static final java.util.Set<String> PWB_CONTROLS = java.util.Set.of(("rbClients rbAllowRepair cbAllowUnknownClient "
            + "cbAllowPoolClient cmbAllowPoolClient sfInactiveClientsServiceDays cbAllowRentPWB srfOneTimeChargeProduct cbOneTimeCharge "
            + "cbAllowClientInvoiceEmailing cbInvoiceSpecialScans cbInscan rbInscan cbNotRegisteredOut cbAcceptItems rbReturn "
            + "cbAcceptItemsInactive rbReturnInactive rbAcceptProducts cmbReturnItems cmbSortPer cbRejectOnDeviceFull cmbLtxSortingMethod "
            + "txtSortGroup cmbOutScanSortForResidential txtCustomerNameOnLabelPwb cbPrintSticker cbPrintWashList cbPrintLatePieces "
            + "cmbLabelLayout txtLabelPrice txtPatchPrice txtFirstTimeFreeOfCharge cbPresortCustomer cbOutscanBulk cbShowQtyReceived "
            + "cbShowIDCodes btnRemarksOnClientDeliveryNote cmbPrintClientDeliveryNote cmbInvoiceLayoutPWB cmbEndUserPriceList "
            + "cbCappedClientInvoicesPWB cmbExcessInvoiceLayoutPWB cmbPricePWB cmbLayoutClient cmbResDeliveryNoteLayout rbClientFilter "
            + "lblDeliveryOn lblCustomerClients lblAllowRepair lblAllowClients lblContinueServiceClients lblDaysAfterDateInactive "
            + "lblOneTimeCharge lblInscan lblInscanPerWash lblProducts lblReturnItems lblSortPer lblLtxSortingMethod lblSortGroup "
            + "lblOutScanSortForResidential lblCustomerNameOnLabelPwb lblLabelLayout lblLabelPrice lblPatchPrice lblFirstTimeFreeOfCharge "
            + "lblPrintCDN lblInvoiceLayoutPWB lblEndUserPriceList lblExcessInvoiceLayoutPWB lblPricePWB lblLayoutClient "
            + "lblResDeliveryNoteLayout lblClientFilter titleServicesPwb titleSoilReceiving titleOutscanSorting "
            + "titleClientDeliveryNoteLayout titlePrintedLabels titleInvoicingPWB pwbPanel pwbLayoutsPanel webPortalTabResidentSvrPanel "
            + "cbResidentialWebPortal cbShowWebPortalBilling cbShowWebPortalDelayedPieces rbLabels cmbLabelPrinter "
            + "cbItemsReceivedFromLaundry cbItemsToSendToLaundry").split(" "));

    /** the controls that createJoinedControls makes only where the plant has their part (MIS interface, KNT, US billing tab) */
    private static final java.util.Set<String> PLANT_PART_CONTROLS = java.util.Set.of("cmbMISTurnoverSegment", "btnContainerRecording",
            "cbCountyUS", "cmbCountyUS", "cbCityUS", "cmbCityUS");

    /** controls whose option model goes by another name */
    private static final java.util.Map<String, String> MODEL_NAMES = java.util.Map.of("SplitInvoice", "SplitInvoices",
            "QuantitiesPer", "ShowQuantitiesOnDeliveryNote", "ReturnGarments", "ReturnLinen", "PaymentType", "PaymentTypeEU");

    /** the option model of JCustomerInner named after the control, e.g. cmbRentPeriod: RentPeriodComboModel */
    private static ABSRBBtnGroupModel optionModel(String base) {
        base = MODEL_NAMES.getOrDefault(base, base);
        for (String suffix : new String[] { "ComboModel", "RBBtnGroup", "BtnGroup" }) {
            try {
                Class<?> c = Class.forName(JCustomerInner.class.getName() + "$" + base + suffix);
                java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
                return (ABSRBBtnGroupModel) ctor.newInstance();
            } catch (Exception e) {
                // no model under this name
            }
        }
        return null;
    }

    public HashMap<String, Integer> getFormControls() {
        return formControls;
    }

    public void restoreFocusOnCustomerName() {
        if (srfCustomer != null)
            srfCustomer.requestFocus();
    }

    public ArrayList getContactPersons() {
        return contactPersons;
    }

    public void setContactPersons(ArrayList contactPersons) {
        this.contactPersons = contactPersons;
    }

    public ArrayList getActiveContactPersons() {
        ArrayList<ContactPerson> result = new ArrayList<ContactPerson>();
        if (contactPersons != null)
            for (Object o : contactPersons)
                if (o instanceof ContactPerson && ((ContactPerson) o).isActive())
                    result.add((ContactPerson) o);
        return result;
    }

    public void setContracts(ArrayList contracts) {
        this.contracts = contracts;
    }

    /** the customer as it was loaded, before the user's changes */
    public Customer getOriginalCustomer() {
        return initialCustomer;
    }

    /** shows the customer's delivery schemes in their table, and the stops of the schemes in theirs */
    public void putDeliverySchemes(Customer customer) {
        if (deliverySchemesTable != null)
            deliverySchemesTable.populate(customer);
        if (deliverySchemesPerStopTable != null)
            deliverySchemesPerStopTable.populate(customer);
    }

    /** the delivery type entered for a weekday (0 = first day), "" when the day is not chosen */
    public String getDeliveryTypeForDay(int day) {
        DeliveryDayInputField field = garmentDeliveryDaysInputFields[day];
        return field.isSelected() ? String.valueOf(field.getDeliveryDay().getDeliveryType()) : "";
    }

    protected void mapObjectToScreen(PersistentObject po) {
        Customer c = (Customer) po;
        initialCustomer = c;
        prevCustomer = c;
        srfCustomer.setPersistentObject(c.getID() > 0 ? c : null);
        txtName.setText(c.getName());
        txtSearchName.setText(c.getSearchName());
        cmbDefaultBU.setSelectedItem(c.getDefaultBU());
        txtVatNumber.setText(c.getVatNumber());
        txtCocNumber.setText(c.getCocNumber());
        dfDateInactive.setDate(c.getDateInactive());
        cmbPaymentType.setSelectedOption(c.getPaymentType());
        txtMasterAccount.setAssociationType(c.getAssociationType());
        txtMasterAccount.setValue(c.getUseMasterAccount() == 0 ? 1 : c.getUseMasterAccount());
        txtMasterAccount.setMasterAccount(c.getUseMasterAccount() == 3 ? c.getMasterAccount() : null);
        CustomerBillingInfo billingInfo = c.getCustomerBillingInfo();
        cmbPaymentTerms.setSelectedItem(billingInfo == null ? null : billingInfo.getPaymentTerms());
        cmbStatementLayout.setSelectedItem(billingInfo == null ? null : billingInfo.getStatementLayout());
        cmbSendInvoiceBy.setSelectedOption(billingInfo == null ? 0 : billingInfo.getSendInvoiceBy());
        srfPayByCustomer.setPersistentObject(billingInfo == null ? null : billingInfo.getPayByCustomer());
        cbPayByCustomer.setSelected(billingInfo != null && billingInfo.getPayByCustomerType() > 0);
        rbPayByCustomerType.setSelectedValue(billingInfo == null || billingInfo.getPayByCustomerType() == 0 ? 1 : billingInfo.getPayByCustomerType());
        invoiceAddressPanel.mapObjectToPanel(billingInfo == null ? null : billingInfo.getInvoiceAddress());
        visitAddressPanel.mapObjectToPanel(c.getVisitAddress());
        refreshServiceTeamCombo(c.getDefaultBU());
        if (c.getID() > 0)
            cmbStatementContactPerson.refresh(c.getID());
        else
            cmbStatementContactPerson.refresh(0);
        for (Binding<Customer> b : customerBindings())
            b.show.accept(c);
        CustomerBillingInfo shownBilling = billingInfo != null ? billingInfo : new CustomerBillingInfo(c.getID());
        for (Binding<CustomerBillingInfo> b : billingBindings)
            b.show.accept(shownBilling);
        showDependentStates(c);
        billingInfoRequired();
        actionSendInvoiceByEDI();
        retrieveEdiMethod(c, c, false);
        setCustomerEDIInfo(null);
        hadSpecialCharges = c.getAllSpecialCharges() != null && !c.getAllSpecialCharges().isEmpty();
        if (specialChargesTable != null)
            specialChargesTable.populate();
        ArrayList days = c.getGarmentDeliveryDays();
        for (int i = 0; i < 7; i++)
            garmentDeliveryDaysInputFields[i].setDeliveryDay(findDeliveryDay(days, i));
        // the customer's delivery schemes, loaded when their tab is shown
        if (deliverySchemes != null)
            deliverySchemes.reset();
        if (sortingDefinitionTable != null)
            sortingDefinitionTable.populate(c);
    }

    protected void mapScreenToObject(PersistentObject po) {
        Customer c = (Customer) po;
        customerBindings();
        c.setName(txtName.getText());
        c.setSearchName(txtSearchName.getText());
        c.setDefaultBU((obvatia.bl.plant.BusinessUnit) cmbDefaultBU.getSelectedItem());
        c.setVatNumber(txtVatNumber.getText());
        c.setCocNumber(txtCocNumber.getText());
        c.setDateInactive(dfDateInactive.getSQLDate());
        c.setGarmentDeliveryDays(getGarmentDeliveryDays());
        c.setPaymentType(cmbPaymentType.getSelectedOption());
        c.setEdiMethod(getEdiMethod());
        c.setUseMasterAccount(txtMasterAccount.getValue());
        c.setMasterAccount(txtMasterAccount.getMasterAccount());
        c.setAssociationType(txtMasterAccount.getAssociationType());
        if (c.getVisitAddress() == null)
            c.setVisitAddress(new Address());
        visitAddressPanel.mapPanelToObject(c.getVisitAddress());
        if (cmbPaymentTerms.getSelectedItem() != null) {
            CustomerBillingInfo billingInfo = c.getCustomerBillingInfo() != null ? c.getCustomerBillingInfo() : new CustomerBillingInfo(c.getID());
            billingInfo.setPaymentTerms((PaymentTerms) cmbPaymentTerms.getSelectedItem());
            billingInfo.setStatementLayout((FormLayout) cmbStatementLayout.getSelectedItem());
            billingInfo.setSendInvoiceBy(cmbSendInvoiceBy.getSelectedOption());
            billingInfo.setPayByCustomer(srfPayByCustomer.getSelectedCustomer());
            billingInfo.setPayByCustomerType(cbPayByCustomer.isSelected() ? rbPayByCustomerType.getSelectedValue() : 0);
            for (Binding<CustomerBillingInfo> b : billingBindings)
                b.read.accept(billingInfo);
            if (billingInfo.getInvoiceAddress() == null)
                billingInfo.setInvoiceAddress(new Address());
            invoiceAddressPanel.mapPanelToObject(billingInfo.getInvoiceAddress());
            c.setCustomerBillingInfo(billingInfo);
        }
        if (usePWB)
            c.setPwbDeliveryDays(getPwbDeliveryDays());
        for (Binding<Customer> b : customerBindings)
            b.read.accept(c);
        // active from the day it is entered until its inactive date
        java.sql.Date today = ABSUtil.fromLongToDate(System.currentTimeMillis());
        if (c.getDateActive() == null)
            c.setDateActive(today);
        c.setActive(c.getDateInactive() == null || today.before(c.getDateInactive()));
    }

    /** the customer with what its form shows of it: billing info, route description, comments, special charges */
    public PersistentObject load(long id) throws Exception {
        Customer c = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Customer.class);
        c.setCustomerBillingInfo((CustomerBillingInfo) loadPart(id, CustomerBillingInfo.class));
        c.setCustomerRouteInfo((CustomerRouteInfo) loadPart(id, CustomerRouteInfo.class));
        c.setInvoiceComment(loadComment(id, 1));
        c.setStatementComment(loadComment(id, 2));
        c.setAllSpecialCharges(ProxyAppServer.getInstance().getBillingMgr().getAllCustomerSpecialCharges(id));
        return c;
    }

    /** @return the customer's part that shares its ID, null when it has none */
    private static PersistentObject loadPart(long id, Class<? extends PersistentObject> type) throws Exception {
        try {
            return (PersistentObject) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, type, false);
        } catch (NoDataFoundException e) {
            return null;
        }
    }

    private static CustomerBillingComment loadComment(long id, int type) throws Exception {
        CustomerBillingComment comment = new CustomerBillingComment(id);
        comment.setType(type);
        try {
            comment = ProxyAppServer.getInstance().getBillingMgr().genericChildLoad(comment, CustomerBillingComment.class);
        } catch (NoDataFoundException e) {
            return null;
        }
        comment.setDbFlag('U');
        return comment;
    }

    public void store() throws Exception {
        putDefaultValuesAddOrModify();
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
        childrenStored((Customer) getObject());
        storeSpecialCharges();
        storeSortingDefinitions((Customer) getObject());
        askActivityForNotRelatedCharges((Customer) getObject());
    }

    public void create() throws Exception {
        putDefaultValuesAddOrModify();
        PersistentObject po = getCurrentObject();
        // numbered once, as it is created: the form shows it under the number it is stored with
        calculateCustomerNumber((Customer) po);
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
        childrenStored((Customer) po);
        setCustomerCreated(true);
        storeDialogValues((Customer) po);
        storeSurveyTypes((Customer) po);
        storeClientDelNoteRemarks((Customer) po);
        storeSpecialCharges();
        storeSortingDefinitions((Customer) po);
        askActivityForNotRelatedCharges((Customer) po);
    }

    /**
     * A customer invoiced per activity (module INVOICEPERACTIVITY) is invoiced only when one of its activities takes the
     * charges that belong to no activity: when none does, the form asks for that activity.
     */
    private void askActivityForNotRelatedCharges(Customer c) throws Exception {
        if (!hasInvoicePerActivity || !c.isSplitInvoicesPerActivity())
            return;
        ArrayList activities = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(c.getID());
        if (activities != null)
            for (Object a : activities)
                if (((obvatia.bl.customer.CustomerActivities) a).isIncludeNotActivityRelCharges())
                    return;
        new SelectActivityNotRelated(dialogFrame(), c);
    }

    /** stores what the dialogs handed to the new customer: route description, EDI settings, comments */
    private void storeDialogValues(Customer c) throws Exception {
        CustomerRouteInfo routeInfo = c.getCustomerRouteInfo();
        if (routeInfo != null && routeInfo.getRouteDescription() != null && routeInfo.getRouteDescription().trim().length() > 0) {
            routeInfo.setID(c.getID());
            ProxyAppServer.getInstance().getCustomerMgr().genericCreate(routeInfo);
        }
        if (getCustomerEDIInfo() != null) {
            getCustomerEDIInfo().setCustomerID(c.getID());
            getCustomerEDIInfo().setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(getCustomerEDIInfo()));
        }
        if (getCustomerCoverPageInfo() != null) {
            getCustomerCoverPageInfo().setID(c.getID());
            ProxyAppServer.getInstance().getCustomerMgr().genericCreate(getCustomerCoverPageInfo());
            setCustomerCoverPageInfo(null);
        }
        for (CustomerBillingComment comment : new CustomerBillingComment[] { c.getInvoiceComment(), c.getStatementComment() })
            if (comment != null && comment.getDbFlag() == 'I' && comment.getDescription() != null && comment.getDescription().trim().length() > 0) {
                comment.setID(c.getID());
                ProxyAppServer.getInstance().getBillingMgr().genericCreate(comment);
                comment.setDbFlag('U');
            }
    }

    /** the new survey types that the new customer got or that their dialog handed to the form */
    private void storeSurveyTypes(Customer c) throws Exception {
        if (surveyTypes != null)
            for (Object o : surveyTypes) {
                CustomerSurveyType type = (CustomerSurveyType) o;
                if (type.getDbFlag() == 'I') {
                    type.setCustomer(c);
                    type.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(type));
                    type.setDbFlag('U');
                }
            }
    }

    /** the remarks on client delivery notes that their dialog handed to the form for the new customer */
    private void storeClientDelNoteRemarks(Customer c) throws Exception {
        if (clientDelNoteRemarks != null)
            for (Object o : clientDelNoteRemarks) {
                CustomerClientDelNoteRemark remark = (CustomerClientDelNoteRemark) o;
                if (remark.getDbFlag() == 'I') {
                    remark.setCustomerID(c.getID());
                    remark.setID(ProxyAppServer.getInstance().getPWBMgr().addCustomerClientDelNoteRemark(remark));
                    remark.setDbFlag(' ');
                }
            }
    }

    /** the special charges chosen in their tab; a customer that had none and got none has nothing to store */
    private void storeSpecialCharges() {
        ArrayList rows = specialChargesTable.getTableModel().getDataArray();
        if (hadSpecialCharges || (rows != null && !rows.isEmpty()))
            specialChargesTable.saveAllLines();
    }

    /** the customer's sort fields as its tab holds them, shown again as stored */
    private void storeSortingDefinitions(Customer c) {
        sortingDefinitionTable.saveAllLines();
        sortingDefinitionTable.populate(c, true);
    }

    // ---- the fields, combos and dialogs that the form creates itself

    /** the controls that are made from their own arguments or factories, before createControls makes the others */
    private void createJoinedControls() {
        cmbGarmentInsurance = new CustomerInsuranceField(this);
        txtVisitingMonths = new VisitingMonthsField(this);
        txtDirectInvoice = new CustomerDirectInvoiceSettingsField(this);
        txtTransportArticles = new CustomerTransportArticleExternalField(this);
        txtAllowedContainerTypes = new AllowedContainerTypesExternalField(this);
        txtLockerMainCustomer = new LockerMainCustomerField(this);
        customerBudgetProtectionField = new CustomerBudgetProtectionField(this, hasMERCHANDISEBUYOUTCHARGE);
        srfPayByCustomer = new JABSPayByCustomerSearchField();
        cmbMunicipality = MunicipalityComboBox.createComboBox();
        cmbWasteSite = WasteSiteComboBox.createComboBox();
        cmbEDIInfo = EDIInfoComboBox.createComboBox();
        cmbDeliveryTerm = DeliveryTermComboBox.createComboBox(true);
        cmbAcquisitionCode = AcquisitionCodeComboBox.createComboBox();
        cmbCodeLabelLayout = LabelLayoutComboBox.createComboBox(1);
        cmbNameLabelLayout = LabelLayoutComboBox.createComboBox(2);
        if (usePWB) {
            cmbLabelPrinter = LabelPrinterComboBox.createComboBox();
            if (ABSSettings.getCurrentBusinessUnit() != null && ABSSettings.getCurrentBusinessUnit().getPlant() != null)
                cmbLabelPrinter.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        }
        emailAddressForWebTabPanel = new GenericEmailAddressPanel();
        cmbRepairSpecifOnInvoice = new RepairSpecifOnInvoiceComboModel().createComboBox();
        // the customer's prices by start date, each kept in the history its field opens and stored with the customer
        txtCodeLabelLayoutPrice = customerPrice("CUSTOMERCODELABELLAYOUTPRICE", () -> labelPrice(1));
        txtNameLabelLayoutPrice = customerPrice("CUSTOMERNAMELABELLAYOUTPRICE", () -> labelPrice(2));
        txtRentPrice = customerPrice("CUSTOMERLOCKERRENTPRICE", () -> lockerPrice(1));
        txtServicePrice = customerPrice("CUSTOMERLOCKERSERVICEPRICE", () -> lockerPrice(2));
        txtPrepChargePrice = customerPrice("CUSTOMERPREPCHARGE", CustomerPrepCharge::new);
        txtRestockingPrice = customerPrice("CUSTOMERRESTOCKINGFEEPRICE", CustomerRestockingFeePrice::new);
        txtStockChargePrice = customerPrice("CUSTOMERSTOCKCHARGEPRICE", null);
        btnCoverPageAddress = button(res.getString("titleCustomerCoverPageInfo"), this::actionCoverPageAddress);
        btnNonBusinessDays = button(res.getString("btnNonBusinessDays"), this::actionNonBusinessDays);
        btnDeliveryEfficiencyCheck = button(res.getString("btnDeliveryEfficiencyCheck_Text"), this::actionDeliveryEfficiencyCheck);
        // the customer's container recording, a part of the plant's container recording (module KNT)
        if (useModuleKnt)
            btnContainerRecording = button(res.getString("btnContainerRecording"), this::actionContainerRecording);
        // the segment of its turnover that the MIS interface reports
        if (useMisInterface)
            cmbMISTurnoverSegment = MISTurnoverSegmentComboBox.createComboBox();
        // the county and city tax authorities of the US billing tab
        if (settingBillingTab == 2) {
            cbCountyUS = new JABSCheckBox();
            cmbCountyUS = CityCountyComboBox.createComboBox();
            cbCityUS = new JABSCheckBox();
            cmbCityUS = CityCountyComboBox.createComboBox();
        }
    }

    /**
     * Which of the plant's settings for its customers only propose their value, which the user may change, and which fix it:
     * a setting used as default leaves its control editable, as the settings' form (JSystemSetting) sets it.
     */
    private void readFixedSettings() {
        try {
            ProxyAppServer server = ProxyAppServer.getInstance();
            isRestockDefault = server.isSettingUsedAsDefault("RESTOCKFEEDEFAULT");
            isGeneralPrepChargeDefault = server.isSettingUsedAsDefault("GENERALPREPCHARGEDEFAULT");
            defaultPREWASHFORGARMENTS = server.isSettingUsedAsDefault("PREWASHFORGARMENTS");
            fixedChargeWashFirstIssue = !server.isSettingUsedAsDefault("CHARGEWASHFIRSTISSUE");
            fixedCodeGarmentsUniquely = !server.isSettingUsedAsDefault("CODEGARMENTSUNIQUELY");
            fixedOutscanConfirmWearerChange = !server.isSettingUsedAsDefault("OUTSCANCONFIRMWEARERCHNG");
            fixedRepairCog = !server.isSettingUsedAsDefault("REPAIRCOG");
            fixedRepairRented = !server.isSettingUsedAsDefault("REPAIRRENTED");
            fixedSettingAllowAutomaticSales = !server.isSettingUsedAsDefault("ALLOWAUTOMATICSALES");
            fixedSettingChargeLossCharge = !server.isSettingUsedAsDefault("CHARGELOSSCHARGE");
            fixedSettingChargeResidualValue = !server.isSettingUsedAsDefault("CHARGERESIDUALVALUE");
            fixedSettingConsignment = !server.isSettingUsedAsDefault("CONSIGNMENTNOTELEVEL");
            fixedSettingDaysNoPrepCharge = !server.isSettingUsedAsDefault("DAYSNOPREPCHARGE");
            fixedSettingDefaultPaymentType = !server.isSettingUsedAsDefault("DEFAULTPAYMENTTYPE");
            fixedSettingInvoiceMethod = !server.isSettingUsedAsDefault("INVOICEMETHOD");
            fixedSettingSoilCount = !server.isSettingUsedAsDefault("SOILCOUNT");
            fixedSwingSuitDelivery = !server.isSettingUsedAsDefault("SWINGSUITDELIVERY");
            isStandardQtyFixed = !server.isSettingUsedAsDefault("STANDARDQTYDEFINITION");
            sysSettingSuppressPrintingDelNotesFixed = !server.isSettingUsedAsDefault("SUPPRESSPRINTDELNOTE");
            sysSettingSuppressPrintingDelNotesBatchFixed = !server.isSettingUsedAsDefault("SUPPRESSPRINTDELNOTEBATCH");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * The fixed lists that the residential tab's combos offer (initializeTabPWB reads entries 8 and 11 of comboFixedInfo, no
     * other): 8 the form layouts by their type, as FormLayoutComboBox.refresh loads them, 11 the label layouts by their label
     * type, the residential ones (3) as LabelLayoutComboBox loads a type's.
     */
    private void readComboFixedInfo() {
        if (!usePWB)
            return;
        HashMap<String, ArrayList<FormLayout>> formLayouts = new HashMap<String, ArrayList<FormLayout>>();
        HashMap<Integer, ArrayList<LabelLayout>> labelLayouts = new HashMap<Integer, ArrayList<LabelLayout>>();
        comboFixedInfo = new ArrayList<Object>(Collections.nCopies(12, null));
        comboFixedInfo.set(8, formLayouts);
        comboFixedInfo.set(11, labelLayouts);
        try {
            SelectionCriteria sc = new SelectionCriteria();
            for (String type : new String[] { "IC", "EX", "DC", "DN" }) {
                sc.resetConditions();
                sc.addCondition("type", 1, type, 9);
                formLayouts.put(type, ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, FormLayout.class));
            }
            sc.resetConditions();
            sc.addCondition("labelType", 1, Integer.valueOf(3), 9);
            labelLayouts.put(Integer.valueOf(3), ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, LabelLayout.class));
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /** the county and city tax authorities offered are those of the customer's state */
    private void refreshTaxAuthorities() {
        PersistentObject state = selected(cmbStates);
        if (cmbCountyUS != null && state != null) {
            cmbCountyUS.refreshCounty(state.getID());
            cmbCityUS.refreshCity(state.getID());
        }
    }

    /** opens the customer's container recording, whose values the dialog hands to the customer when it is saved */
    protected void actionContainerRecording() {
        try {
            if (containerRecordingDialog != null)
                containerRecordingDialog.dispose();
            containerRecordingDialog = new ContainerRecordingDialog(getAccessLevel(), this, MainFrame.getInstance(), initialCustomer, getMode());
            containerRecordingDialog.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /** a field of the customer's prices of the type, new ones made by the supplier (none: the field's own) */
    private JABSPriceField customerPrice(String priceType, Supplier<IPOPrice> newPrice) {
        JABSPriceField field = new JABSPriceField(this) {
            public IPOPrice createPriceObject() {
                return newPrice == null ? super.createPriceObject() : newPrice.get();
            }
        };
        field.setPriceType(priceType);
        field.setOptimizePriceField(false);
        return field;
    }

    private static IPOPrice labelPrice(int labelType) {
        CustomerLabelLayoutPrice price = new CustomerLabelLayoutPrice();
        price.setLabelType(labelType);
        return price;
    }

    private static IPOPrice lockerPrice(int priceType) {
        CustomerLockerPrice price = new CustomerLockerPrice();
        price.setPricetype(priceType);
        return price;
    }

    /** the customer's prices in the fields, as stored: they load them again (IDs and flags as stored) */
    private JABSPriceField[] customerPriceFields() {
        return new JABSPriceField[] { txtCodeLabelLayoutPrice, txtNameLabelLayoutPrice, txtRentPrice, txtServicePrice, txtPrepChargePrice,
                txtRestockingPrice, txtStockChargePrice };
    }

    /** the boxes whose dependent controls JCustomerAction switches */
    private void addDependentActions() {
        cbAllow.addActionListener(e -> actionAllowSelected());
        cbLockerManagement.addActionListener(e -> {
            actionLockerManagement();
            checkGarmentDispenser();
        });
        cbChargeRent.addActionListener(e -> actionChargeRent());
        cbChargeService.addActionListener(e -> actionChargeService());
        cbAllowCOG.addActionListener(e -> actionAllowSelected());
        cbConsignmentNote.addActionListener(e -> actionConsignmentNote());
        cbPrintPackingNoteForBulk.addActionListener(e -> actionDelNoteForBulkPutUpItems());
        cbCreditSqueeze.addActionListener(e -> actionSpecificCreditSqueeze());
        cbContractCoefficient.addActionListener(e -> actionSelectContractCoefficient());
        cbUseCoverPage.addActionListener(e -> actionUseCoverPageSelect(getMode() == 2));
        cbConsolidatedInvoices.addActionListener(e -> actionSendInvoiceBy());
        cbPrintInvoice.addActionListener(e -> checkPrintInvoiceType());
    }

    /** the enabled states that follow the boxes of the customer shown */
    private void showDependentStates(Customer c) {
        actionAllowSelected();
        actionConsignmentNote();
        sfCopies.setEnabled(cbPrintPackingNoteForBulk.isSelected() && getAccessLevel() == 0 && getMode() != 3);
        txtCreditSqueeze.setEnabled(cbCreditSqueeze.isEnabled() && cbCreditSqueeze.isSelected());
        actionSelectContractCoefficient();
        btnCoverPageAddress.setEnabled(cbUseCoverPage.isSelected());
        cmbPrintInvoiceType.setEnabled(cbPrintInvoice.isSelected() && getMode() != 3 && getAccessLevel() != 1);
        // the dialogs of a stored customer's own records
        btnNonBusinessDays.setEnabled(c.getID() > 0);
        btnDeliveryEfficiencyCheck.setEnabled(c.getID() > 0);
    }

    /** opens the customer's cover page address, which a new customer hands to the form */
    protected void actionCoverPageAddress() {
        if (coverPageAddressDialog != null)
            coverPageAddressDialog.dispose();
        coverPageAddressDialog = new CustomerCoverPageDialog(dialogFrame(), this);
    }

    /** opens the non-business days of the stored customer */
    protected void actionNonBusinessDays() {
        if (custNonBusinessDaysForm != null)
            custNonBusinessDaysForm.dispose();
        custNonBusinessDaysForm = new CustomerNonBusinessDaysForm(getAccessLevel(), (Customer) getObject(), this);
        custNonBusinessDaysForm.setVisible(true);
    }

    /** opens the delivery efficiency check of the stored customer, a new one when it has none */
    protected void actionDeliveryEfficiencyCheck() {
        Customer c = (Customer) getObject();
        try {
            CustomerEfficiencyCheck check;
            try {
                check = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(c.getID(), CustomerEfficiencyCheck.class, false);
                check.setCustomer(c);
            } catch (NoDataFoundException e) {
                check = new CustomerEfficiencyCheck(c);
            }
            if (deliveryEfficiencyCheckDialog != null)
                deliveryEfficiencyCheckDialog.dispose();
            deliveryEfficiencyCheckDialog = new CustomerDeliveryEfficiencyCheckDialog(getAccessLevel(), this, dialogFrame(), check, getMode());
            deliveryEfficiencyCheckDialog.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * The children stored with the customer are stored: their flags no longer ask for a change, its locker management is
     * stored and its prices are shown as stored (the prices that a save handed on are not handed on again).
     */
    private void childrenStored(Customer c) {
        if (c.getTransportArticles() != null) {
            c.getTransportArticles().removeIf(a -> ((obvatia.bl.IPOChild) a).getDbFlag() == 'D');
            for (Object a : c.getTransportArticles())
                ((obvatia.bl.IPOChild) a).setDbFlag(' ');
        }
        if (c.getCustomerBudgetProtection() != null)
            c.getCustomerBudgetProtection().setDbFlag(' ');
        if (c.getCustomerLockerManagement() != null)
            c.getCustomerLockerManagement().setDBFlag(' ');
        // the customer and its parts as stored: their timestamps, which the next save checks
        try {
            Customer stored = (Customer) load(c.getID());
            c.setTimestamp(stored.getTimestamp());
            CustomerBillingInfo info = c.getCustomerBillingInfo(), storedInfo = stored.getCustomerBillingInfo();
            if (info != null && storedInfo != null) {
                info.setTimestamp(storedInfo.getTimestamp());
                if (info.getInvoiceAddress() != null && storedInfo.getInvoiceAddress() != null)
                    info.getInvoiceAddress().setTimestamp(storedInfo.getInvoiceAddress().getTimestamp());
            }
            if (c.getCustomerInternetOptions() != null && stored.getCustomerInternetOptions() != null)
                c.getCustomerInternetOptions().setTimestamp(stored.getCustomerInternetOptions().getTimestamp());
            if (c.getCustomerLockerManagement() != null && stored.getCustomerLockerManagement() != null)
                c.getCustomerLockerManagement().setTimestamp(stored.getCustomerLockerManagement().getTimestamp());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        if (c.getAllCustomersPerCluster() != null) {
            c.getAllCustomersPerCluster().removeIf(a -> ((obvatia.bl.IPOChild) a).getDbFlag() == 'D');
            for (Object a : c.getAllCustomersPerCluster())
                ((obvatia.bl.IPOChild) a).setDbFlag(' ');
        }
        for (JABSPriceField field : customerPriceFields())
            field.refresh();
        c.setAllInsurancePrices(null);
        cmbGarmentInsurance.setCustomer(c, true);
    }

    // ---- the controls bound to the customer's properties

    /** a control and the property of T (the customer or its billing info) that it shows and reads */
    private static final class Binding<T> {
        private final Consumer<T> show;
        private final Consumer<T> read;

        private Binding(Consumer<T> show, Consumer<T> read) {
            this.show = show;
            this.read = read;
        }
    }

    private static <T> void bind(List<Binding<T>> list, Object control, Consumer<T> show, Consumer<T> read) {
        if (control != null)
            list.add(new Binding<T>(show, read));
    }

    private static <T> void check(List<Binding<T>> list, AbstractButton box, Predicate<T> get, BiConsumer<T, Boolean> set) {
        bind(list, box, o -> box.setSelected(get.test(o)), o -> set.accept(o, box.isSelected()));
    }

    /** a box for an int property that is 1 when ticked */
    private static <T> void checkInt(List<Binding<T>> list, AbstractButton box, ToIntFunction<T> get, ObjIntConsumer<T> set) {
        bind(list, box, o -> box.setSelected(get.applyAsInt(o) != 0), o -> set.accept(o, box.isSelected() ? 1 : 0));
    }

    private static <T> void option(List<Binding<T>> list, JABSOptionsComboBox combo, ToIntFunction<T> get, ObjIntConsumer<T> set) {
        bind(list, combo, o -> combo.setSelectedOption(get.applyAsInt(o)), o -> set.accept(o, Math.max(0, combo.getSelectedOption())));
    }

    @SuppressWarnings("unchecked")
    private static <T, P extends PersistentObject> void item(List<Binding<T>> list, JComboBox<?> combo, Function<T, P> get, BiConsumer<T, P> set) {
        bind(list, combo, o -> select(combo, get.apply(o)), o -> set.accept(o, (P) selected(combo)));
    }

    private static <T> void text(List<Binding<T>> list, JTextComponent field, Function<T, String> get, BiConsumer<T, String> set) {
        bind(list, field, o -> field.setText(java.util.Objects.toString(get.apply(o), "")), o -> set.accept(o, field.getText()));
    }

    private static <T> void real(List<Binding<T>> list, JABSRealTextField field, ToDoubleFunction<T> get, ObjDoubleConsumer<T> set) {
        bind(list, field, o -> field.setValue(get.applyAsDouble(o)), o -> set.accept(o, field.getValue()));
    }

    private static <T> void spin(List<Binding<T>> list, JABSSpinField field, ToIntFunction<T> get, ObjIntConsumer<T> set) {
        bind(list, field, o -> field.setIntValue(get.applyAsInt(o)), o -> set.accept(o, field.getIntValue()));
    }

    private static <T> void group(List<Binding<T>> list, ABSRBBtnGroup group, ToIntFunction<T> get, ObjIntConsumer<T> set) {
        bind(list, group, o -> group.setSelectedValue(get.applyAsInt(o)), o -> set.accept(o, group.getSelectedValue()));
    }

    /** shows the catalogue object by its ID, nothing when it is null or not in the list */
    private static void select(JComboBox<?> combo, PersistentObject po) {
        if (combo instanceof JABSComboBox) {
            if (po == null)
                ((JABSComboBox<?>) combo).setSelectedNullItem();
            else
                ((JABSComboBox<?>) combo).setSelectedItemByID(po.getID());
        } else
            combo.setSelectedItem(po);
    }

    private static PersistentObject selected(JComboBox<?> combo) {
        Object item = combo.getSelectedItem();
        return item instanceof PersistentObject ? (PersistentObject) item : null;
    }

    /** a catalogue object chosen in its combo while its box is ticked, none when it is not */
    @SuppressWarnings("unchecked")
    private static <P extends PersistentObject> void boxed(List<Binding<Customer>> list, AbstractButton box, JComboBox<?> combo,
            Function<Customer, P> get, BiConsumer<Customer, P> set) {
        bind(list, box, c -> {
            box.setSelected(get.apply(c) != null);
            select(combo, get.apply(c));
        }, c -> set.accept(c, box.isSelected() ? (P) selected(combo) : null));
    }

    /** a box that stands for two levels of an int property: 0 off, 1 the first box, 2 both boxes */
    private static void levels(List<Binding<Customer>> list, AbstractButton first, AbstractButton second, ToIntFunction<Customer> get,
            ObjIntConsumer<Customer> set) {
        bind(list, first, c -> {
            first.setSelected(get.applyAsInt(c) != 0);
            second.setSelected(get.applyAsInt(c) == 2);
        }, c -> set.accept(c, !first.isSelected() ? 0 : second.isSelected() ? 2 : 1));
    }

    /** the bindings of the customer's controls, made once the controls exist */
    private ArrayList<Binding<Customer>> customerBindings() {
        if (customerBindings != null)
            return customerBindings;
        ArrayList<Binding<Customer>> l = customerBindings = new ArrayList<Binding<Customer>>();
        billingBindings = new ArrayList<Binding<CustomerBillingInfo>>();
        check(l, cbAllowAutomaticSales, Customer::isAllowAutomaticSales, Customer::setAllowAutomaticSales);
        check(l, cbBoxDeliveryDocument, Customer::isBoxDeliveryDocument, Customer::setBoxDeliveryDocument);
        check(l, cbBulkDelivery, Customer::isBulkDelivery, Customer::setBulkDelivery);
        check(l, cbChargeLossCharge, Customer::isChargeLossCharge, Customer::setChargeLossCharge);
        check(l, cbChargeResidualValue, Customer::isChargeResidualValue, Customer::setChargeResidualValue);
        check(l, cbChargeVat, Customer::isTaxable, Customer::setTaxable);
        check(l, cbChargeWashFirstIssue, Customer::isChargeWashFirstIssue, Customer::setChargeWashFirstIssue);
        check(l, cbCodeUniquely, Customer::isCodeGarmentsUniquely, Customer::setCodeGarmentsUniquely);
        check(l, cbCogAllowedOnlyPlpc, Customer::isCOGAllowedOnlyPLPC, Customer::setCOGAllowedOnlyPLPC);
        check(l, cbContractCoefficient, Customer::isUseContractCoefficient, Customer::setUseContractCoefficient);
        check(l, cbDepositStockAllowed, Customer::isDepositStockAllowed, Customer::setDepositStockAllowed);
        check(l, cbFlatRatedTypeCharge, Customer::isFlatRatedTypeCharge, Customer::setFlatRatedTypeCharge);
        check(l, cbGeneralPrepCharge, Customer::isChargePreCharge, Customer::setChargePreCharge);
        check(l, cbInOutscanConfirmDept, Customer::isInOutscanConfirmDept, Customer::setInOutscanConfirmDept);
        check(l, cbInscanBasedForecast, Customer::isInscanBasedForecast, Customer::setInscanBasedForecast);
        check(l, cbInternetOrdering, Customer::isInternetOrdering, Customer::setInternetOrdering);
        check(l, cbLockerManagement, Customer::isLockerManagement, Customer::setLockerManagement);
        check(l, cbMinInvoicePerCostCenter, Customer::isMinInvoicePerSplitGroup, Customer::setMinInvoicePerSplitGroup);
        check(l, cbOutscanConfirmWearerChange, Customer::isOutscanconfirmwearerchng, Customer::setOutscanconfirmwearerchng);
        check(l, cbOverDeliveries, Customer::isCorrectOverDeliveries, Customer::setCorrectOverDeliveries);
        check(l, cbRestockingPrice, Customer::isChargeRestockingFee, Customer::setChargeRestockingFee);
        check(l, cbSeasonAutoflagAllowed, Customer::isSeasonAutoflagAllowed, Customer::setSeasonAutoflagAllowed);
        check(l, cbShortages, Customer::isCorrectShortages, Customer::setCorrectShortages);
        check(l, cbShowReasonCodeOutscan, Customer::isShowReasonCodeOutscan, Customer::setShowReasonCodeOutscan);
        check(l, cbSoilCount, Customer::isSoilCount, Customer::setSoilCount);
        check(l, cbSplitInvoicesPerActivity, Customer::isSplitInvoicesPerActivity, Customer::setSplitInvoicesPerActivity);
        check(l, cbStockChargePrice, Customer::isChargeStockCharge, Customer::setChargeStockCharge);
        check(l, cbSuppressPrintingDelNotes, Customer::isSuppressPrintDelNote, Customer::setSuppressPrintDelNote);
        check(l, cbSuppressPrintingDelNotesBatch, Customer::isSuppressPrintDelNoteBatch, Customer::setSuppressPrintDelNoteBatch);
        check(l, cbSwingSuitDelivery, Customer::isSwingSuitDelivery, Customer::setSwingSuitDelivery);
        check(l, cbUseCoverPage, Customer::isUseCoverPage, Customer::setUseCoverPage);
        check(l, cbUseGarmentDispenser, Customer::isUsesGarmentDispenser, Customer::setUsesGarmentDispenser);
        check(l, cbUseProdSizeSurchargePricing, Customer::isUseProdSizeSurchargePricing, Customer::setUseProdSizeSurchargePricing);
        check(l, cbUseWearerGarmentsBudget, Customer::isWearerGarmentsBudget, Customer::setWearerGarmentsBudget);
        check(l, cbUsesBundles, Customer::isUsesBundles, Customer::setUsesBundles);
        check(l, cbWeeklyMinInvAmount, Customer::isWeeklyMinInvAmount, Customer::setWeeklyMinInvAmount);
        checkInt(l, cbPreWashForGarments, Customer::getPreWashForGarments, Customer::setPreWashForGarments);
        checkInt(l, cbMinRent, Customer::getAllowChargeMinRent, Customer::setAllowChargeMinRent);
        spin(l, sfMinRentWeeks, Customer::getMinRentWeeks, Customer::setMinRentWeeks);
        // repairs of rented and of customer-owned garments and variable services: 0 not allowed, 1 allowed, 2 charged
        levels(l, cbAllow, cbChargeRepairs, Customer::getChargeRepairs, Customer::setChargeRepairs);
        levels(l, cbAllowCOG, cbChargeRepairsCOG, Customer::getChargeRepairCog, Customer::setChargeRepairCog);
        levels(l, cbAllowVariable, cbChargeVariableServices, Customer::getVariableServices, Customer::setVariableServices);
        // the rent charged for returned garments: the weeks, none when the box is not ticked
        bind(l, cbReturnRent, c -> {
            cbReturnRent.setSelected(c.getReturnRentWeeks() > 0);
            sfReturnRentWeeks.setIntValue(c.getReturnRentWeeks());
        }, c -> c.setReturnRentWeeks(cbReturnRent.isSelected() ? sfReturnRentWeeks.getIntValue() : 0));
        // the copies of the delivery note of bulk put-up items, none when the box is not ticked
        bind(l, cbPrintPackingNoteForBulk, c -> {
            cbPrintPackingNoteForBulk.setSelected(c.getDelnoteForBulkputupItems() > 0);
            sfCopies.setIntValue(c.getDelnoteForBulkputupItems());
        }, c -> c.setDelnoteForBulkputupItems(cbPrintPackingNoteForBulk.isSelected() ? Math.max(1, sfCopies.getIntValue()) : 0));
        // the consignment note's level, 0 without a consignment note
        bind(l, cbConsignmentNote, c -> {
            cbConsignmentNote.setSelected(c.getConsignmentNoteLevel() > 0);
            cmbConsignmentNoteLevel.setSelectedOption(c.getConsignmentNoteLevel());
        }, c -> c.setConsignmentNoteLevel(cbConsignmentNote.isSelected() ? Math.max(0, cmbConsignmentNoteLevel.getSelectedOption()) : 0));
        // an internal customer has a type (1 stock room, 2 business unit), 0 when it is not internal
        bind(l, cbInternalCustomer, c -> {
            cbInternalCustomer.setSelected(c.getCustomerType() != 0);
            cmbCustomerType.setSelectedOption(c.getCustomerType());
            // a plant without the types offers a single unnamed one
            if (c.getCustomerType() != 0 && cmbCustomerType.getSelectedIndex() < 0 && cmbCustomerType.getItemCount() == 1)
                cmbCustomerType.setSelectedIndex(0);
        }, c -> c.setCustomerType(cbInternalCustomer.isSelected() ? Math.max(1, cmbCustomerType.getSelectedOption()) : 0));
        // the name label layout, none when the name tape box is not ticked
        bind(l, cbNameTapeLayout, c -> {
            cbNameTapeLayout.setSelected(c.getNameLabelLayout() != null);
            select(cmbNameLabelLayout, c.getNameLabelLayout());
        }, c -> c.setNameLabelLayout(cbNameTapeLayout.isSelected() ? (obvatia.bl.garment.LabelLayout) selected(cmbNameLabelLayout) : null));
        // the scans on the delivery note: per product or per product and size, and which items
        bind(l, rbQuantitiesPer, c -> {
            rbQuantitiesPer.setSelectedValue(c.isScansOnDeliveryNoteProductLevel() ? 0 : 1);
            cbOutscannedItems.setSelected(c.isAllOutscannedItems());
            cbItemsDeliveredFromStock.setSelected(c.isOutscanFromStockItems());
            cbItemsReturnedToStock.setSelected(c.isReturnedToStockItems());
        }, c -> c.setScansOnDeliveryNote((cbOutscannedItems.isSelected() ? 1 : 0) | (cbItemsDeliveredFromStock.isSelected() ? 2 : 0)
                | (cbItemsReturnedToStock.isSelected() ? 4 : 0) | (rbQuantitiesPer.getSelectedValue() == 0 ? 8 : 0)));
        option(l, cmbCustomerRelated, Customer::getCustomerRelated, Customer::setCustomerRelated);
        option(l, cmbEmblemSpecification, Customer::getEmblemSpecification, Customer::setEmblemSpecification);
        option(l, cmbGarmentBatchSorting, Customer::getGarmentBatchSorting, Customer::setGarmentBatchSorting);
        option(l, cmbOutScanSort, Customer::getOutScanSort, Customer::setOutScanSort);
        option(l, cmbRentSpecification, Customer::getGarmentRentSpecification, Customer::setGarmentRentSpecification);
        option(l, cmbReturnGarments, Customer::getReturnGarments, Customer::setReturnGarments);
        option(l, cmbReturnLinen, Customer::getReturnLinen, Customer::setReturnLinen);
        option(l, cmbSplitInvoice, Customer::getSplitInvoices, Customer::setSplitInvoices);
        option(l, cmbStandardsBasedOn, Customer::getStandardsBasedOn, Customer::setStandardsBasedOn);
        option(l, (JABSOptionsComboBox) cmbRepairSpecifOnInvoice, Customer::getRepairSpecifOnInvoice, Customer::setRepairSpecifOnInvoice);
        // the EDI fakt method is the customer's EDI method when one of its methods is chosen
        bind(l, cmbEdiFaktMethod, c -> cmbEdiFaktMethod.setSelectedOption(c.getEdiMethod()), c -> {
            if (cmbEdiFaktMethod.getSelectedOption() > 0)
                c.setEdiMethod(cmbEdiFaktMethod.getSelectedOption());
        });
        group(l, rbRentPeriod, Customer::getRentPeriod, Customer::setRentPeriod);
        group(l, rbStandardQuantities, Customer::getStandardQtyDefinition, Customer::setStandardQtyDefinition);
        item(l, cmbAcquisitionCode, Customer::getAcquisitionCode, Customer::setAcquisitionCode);
        item(l, cmbCodeLabelLayout, Customer::getCodeLabelLayout, Customer::setCodeLabelLayout);
        item(l, cmbCommunicationMethod, Customer::getCommunicationMethod, Customer::setCommunicationMethod);
        item(l, cmbConsignmentNoteLayout, Customer::getConsignmentNoteLayout, Customer::setConsignmentNoteLayout);
        item(l, cmbCountry, Customer::getCountry, Customer::setCountry);
        item(l, cmbCurrency, Customer::getCurrency, Customer::setCurrency);
        item(l, cmbDeliveryNoteLayout, Customer::getDeliveryNoteLayout, Customer::setDeliveryNoteLayout);
        item(l, cmbDeliveryTerm, Customer::getDeliveryTerm, Customer::setDeliveryTerm);
        item(l, cmbEDIInfo, Customer::getEdiInfo, Customer::setEdiInfo);
        item(l, cmbFirstDayGrade, Customer::getFirstDaysGrade, Customer::setFirstDaysGrade);
        item(l, cmbFirstIssueGrade, Customer::getFirstIssueGrade, Customer::setFirstIssueGrade);
        item(l, cmbInvoiceFrequency, Customer::getInvoiceFrequency, Customer::setInvoiceFrequency);
        // the customer's cluster of its invoice frequency: a changed one replaces the stored link ('D'), as a new link ('I')
        bind(l, cmbCluster, c -> select(cmbCluster, getSingleCluster(c)), c -> {
            obvatia.bl.customer.Cluster chosen = (obvatia.bl.customer.Cluster) selected(cmbCluster);
            ArrayList kept = getAllNotDeletedClusters(c);
            obvatia.bl.customer.CustomersPerCluster link = kept.isEmpty() ? null : (obvatia.bl.customer.CustomersPerCluster) kept.get(0);
            if (link != null && chosen != null && link.getCluster().getID() == chosen.getID() || link == null && chosen == null)
                return;
            if (link != null && link.getDbFlag() == 'I')
                c.getAllCustomersPerCluster().remove(link);
            else if (link != null)
                link.setDbFlag('D');
            if (chosen != null) {
                if (c.getAllCustomersPerCluster() == null)
                    c.setAllCustomersPerCluster(new ArrayList());
                obvatia.bl.customer.CustomersPerCluster added = new obvatia.bl.customer.CustomersPerCluster();
                added.setCustomer(c);
                added.setCluster(chosen);
                added.setDbFlag('I');
                c.getAllCustomersPerCluster().add(added);
            }
        });
        item(l, cmbInvoiceLayout, Customer::getInvoiceLayout, Customer::setInvoiceLayout);
        item(l, cmbLanguage, Customer::getLanguage, Customer::setLanguage);
        item(l, cmbOrderingStockRoom, Customer::getOrderingStockRoom, Customer::setOrderingStockRoom);
        item(l, cmbPlantDepartment, Customer::getPlantDepartment, Customer::setPlantDepartment);
        item(l, cmbQualityGrade, Customer::getQualityGrade, Customer::setQualityGrade);
        item(l, cmbServiceTeam, Customer::getServiceTeam, Customer::setServiceTeam);
        item(l, cmbStates, Customer::getStates, Customer::setStates);
        // the county and city tax authorities of its state (US billing tab), none when their box is not ticked
        bind(l, cbCountyUS, c -> refreshTaxAuthorities(), c -> { });
        boxed(l, cbCountyUS, cmbCountyUS, Customer::getCountyTaxAuthority, Customer::setCountyTaxAuthority);
        boxed(l, cbCityUS, cmbCityUS, Customer::getCityTaxAuthority, Customer::setCityTaxAuthority);
        item(l, cmbMISTurnoverSegment, Customer::getMisTurnoverSegment, Customer::setMisTurnoverSegment);
        text(l, txtCustNameOnLabel, Customer::getMarkingGarment, Customer::setMarkingGarment);
        text(l, txtLegacyCode, Customer::getLegacyCustomerNumber, Customer::setLegacyCustomerNumber);
        text(l, txtLoadingProgram, Customer::getLoadingProgram, Customer::setLoadingProgram);
        real(l, txtContractCoefficientValue, Customer::getContractCoefficient, Customer::setContractCoefficient);
        real(l, txtMinInvoiceAmount, Customer::getMinimumInvoiceAmount, Customer::setMinimumInvoiceAmount);
        spin(l, sfFirst, Customer::getDaysSpecialGrade, (c, v) -> c.setDaysSpecialGrade((short) v));
        spin(l, sfNoPrepChargesFor, Customer::getDaysNoPrepCharge, (c, v) -> c.setDaysNoPrepCharge((short) v));
        // the ILN number: its twelve digits and the check digit
        bind(l, txtILNNumber, c -> {
            String iln = c.getIlnNumber() > 0 ? String.valueOf(c.getIlnNumber()) : "";
            txtILNNumber.setText(iln.isEmpty() ? "" : ABSUtil.LeftPad(iln.substring(0, iln.length() - 1), 12, '0'));
            txt13Digit.setText(iln.isEmpty() ? "" : iln.substring(iln.length() - 1));
        }, c -> {
            String digits = txtILNNumber.getText() + txt13Digit.getText();
            c.setIlnNumber(digits.matches("\\d{1,18}") ? Long.parseLong(digits) : 0);
        });
        bind(l, srfAccountReceivable, c -> srfAccountReceivable.setPersistentObject(c.getDebtor()), c -> {
            Customer debtor = srfAccountReceivable.getSelectedCustomer();
            c.setDebtor(debtor == null ? null : new Debtor(debtor.getID()));
        });
        bind(l, srfCommonCustomer, c -> srfCommonCustomer.setPersistentObject(c.getCommonCustomer()),
                c -> c.setCommonCustomer(srfCommonCustomer.getSelectedCustomer()));
        bind(l, txtLockerMainCustomer, c -> txtLockerMainCustomer.setValue(c.getMainCustomerType(), c.getSortCustomer()), c -> {
            c.setMainCustomerType(txtLockerMainCustomer.getValue());
            c.setSortCustomer(txtLockerMainCustomer.getMainLockerCustomer());
        });
        // the customer's web portal options (CustomerInternetOptions): its password as ABSCripto stores it
        ArrayList<Binding<CustomerInternetOptions>> w = new ArrayList<Binding<CustomerInternetOptions>>();
        check(w, cbStockCountWebPortal, CustomerInternetOptions::isStockCountWebPortal, CustomerInternetOptions::setStockCountWebPortal);
        check(w, cbMaintainStandardDelivery, CustomerInternetOptions::isMaintainStdDeliv, CustomerInternetOptions::setMaintainStdDeliv);
        check(w, cbMaintainStockLevels, CustomerInternetOptions::isMaintainStockLevels, CustomerInternetOptions::setMaintainStockLevels);
        check(w, cbOrderLinen, CustomerInternetOptions::isOrderLinen, CustomerInternetOptions::setOrderLinen);
        check(w, cbOrderGarments, CustomerInternetOptions::isOrderGarments, CustomerInternetOptions::setOrderGarments);
        check(w, cbOrderSalesItems, CustomerInternetOptions::isOrderSalesItems, CustomerInternetOptions::setOrderSalesItems);
        check(w, cbGarmentsWebPortal, CustomerInternetOptions::isGarmentsWebPortal, CustomerInternetOptions::setGarmentsWebPortal);
        check(w, cbWearerWebPortal, CustomerInternetOptions::isWearerWebPortal, CustomerInternetOptions::setWearerWebPortal);
        check(w, cbGarmentsUseFunctions, CustomerInternetOptions::isGarmentsUseFunctions, CustomerInternetOptions::setGarmentsUseFunctions);
        checkInt(w, cbAutoApproveWebWorkOrder, CustomerInternetOptions::getAutoApproveWebWorkOrder, CustomerInternetOptions::setAutoApproveWebWorkOrder);
        check(w, cbApproveSupervisorRequired, CustomerInternetOptions::isWorkOrderSupApprovalReq, CustomerInternetOptions::setWorkOrderSupApprovalReq);
        bind(w, emailAddressForWebTabPanel, o -> emailAddressForWebTabPanel.setEmailAddress(o.getWebWearersEmailAddress()),
                o -> o.setWebWearersEmailAddress(emailAddressForWebTabPanel.getEmailAddress()));
        bind(w, txtPassword, o -> txtPassword.setText(o.getWebWearersPassword() == null ? "" : ABSCripto.decryptPassword(o.getWebWearersPassword())),
                o -> o.setWebWearersPassword(txtPassword.getText().isEmpty() ? null : ABSCripto.encryptPassword(txtPassword.getText())));
        bind(l, w, c -> {
            CustomerInternetOptions o = c.getCustomerInternetOptions() != null ? c.getCustomerInternetOptions() : new CustomerInternetOptions();
            w.forEach(b -> b.show.accept(o));
        }, c -> {
            if (c.getCustomerInternetOptions() == null)
                c.setCustomerInternetOptions(new CustomerInternetOptions());
            w.forEach(b -> b.read.accept(c.getCustomerInternetOptions()));
        });
        // the locker management of a customer with lockers (CustomerLockerManagement): the rent and service charged (0 none)
        // and their prices, the number of bank lockers; a new one is flagged 'I' until stored
        ArrayList<Binding<CustomerLockerManagement>> k = new ArrayList<Binding<CustomerLockerManagement>>();
        bind(k, cbChargeRent, m -> {
            cbChargeRent.setSelected(m.getChargeRent() != 0);
            rbChargeRent.setSelectedValue(m.getChargeRent() == 0 ? 1 : m.getChargeRent());
        }, m -> m.setChargeRent(cbChargeRent.isSelected() ? rbChargeRent.getSelectedValue() : 0));
        bind(k, cbChargeService, m -> {
            cbChargeService.setSelected(m.getChargeService() != 0);
            rbChargeService.setSelectedValue(m.getChargeService() == 0 ? 1 : m.getChargeService());
        }, m -> m.setChargeService(cbChargeService.isSelected() ? rbChargeService.getSelectedValue() : 0));
        spin(k, sfNrBankLockers, CustomerLockerManagement::getFixedNumberBank, CustomerLockerManagement::setFixedNumberBank);
        check(k, cbShowLockerOnRouteList, CustomerLockerManagement::isUseLockerObligated, CustomerLockerManagement::setUseLockerObligated);
        bind(k, txtRentPrice, m -> { }, m -> m.setAllRentPrices(txtRentPrice.getAllPrices()));
        bind(k, txtServicePrice, m -> { }, m -> m.setAllServicePrices(txtServicePrice.getAllPrices()));
        bind(l, k, c -> {
            CustomerLockerManagement m = c.getCustomerLockerManagement() != null ? c.getCustomerLockerManagement() : new CustomerLockerManagement();
            k.forEach(b -> b.show.accept(m));
        }, c -> {
            if (c.getCustomerLockerManagement() == null && !cbLockerManagement.isSelected())
                return;
            if (c.getCustomerLockerManagement() == null) {
                c.setCustomerLockerManagement(new CustomerLockerManagement());
                c.getCustomerLockerManagement().setDBFlag('I');
            }
            k.forEach(b -> b.read.accept(c.getCustomerLockerManagement()));
        });
        // the customer's prices: shown as stored, those of the histories handed on to be stored with it
        bind(l, txtCodeLabelLayoutPrice, c -> {
            for (JABSPriceField field : customerPriceFields()) {
                field.setParentPO(c);
                field.refresh();
            }
        }, c -> {
            ArrayList<Object> labelPrices = new ArrayList<Object>();
            for (JABSPriceField field : new JABSPriceField[] { txtCodeLabelLayoutPrice, txtNameLabelLayoutPrice })
                if (field.getAllPrices() != null)
                    labelPrices.addAll(field.getAllPrices());
            c.setAllCodeLabelLayoutPrices(labelPrices);
            c.setAllPrepChargePrices(txtPrepChargePrice.getAllPrices());
            c.setAllRestockingFeePrices(txtRestockingPrice.getAllPrices());
            c.setAllStockChargePrices(txtStockChargePrice.getAllPrices());
        });
        // the fields that edit the customer in their own dialog
        bind(l, cmbGarmentInsurance, c -> cmbGarmentInsurance.setCustomer(c, true), c -> { });
        bind(l, txtVisitingMonths, c -> txtVisitingMonths.setVisitingMonths(c, c.getVisitingMonths()),
                c -> c.setVisitingMonths(txtVisitingMonths.getVisitingMonths()));
        bind(l, txtDirectInvoice, c -> txtDirectInvoice.setCustomer(c, false), c -> { });
        bind(l, txtTransportArticles, c -> txtTransportArticles.setCustomer(c), c -> { });
        bind(l, txtAllowedContainerTypes, c -> txtAllowedContainerTypes.setCustomer(c), c -> { });
        bind(l, customerBudgetProtectionField, c -> {
            customerBudgetProtectionField.setCustomer(c);
            customerBudgetProtectionField.setValue();
        }, c -> { });

        List<Binding<CustomerBillingInfo>> b = billingBindings;
        check(b, cbAttachInvoice, CustomerBillingInfo::isAttachInvoiceCopies, CustomerBillingInfo::setAttachInvoiceCopies);
        check(b, cbConsolidatedInvoices, CustomerBillingInfo::isConsolidatedInvoice, CustomerBillingInfo::setConsolidatedInvoice);
        checkInt(b, cbEmailConsolidatedInvoices, CustomerBillingInfo::getEmailConsolidatedInvoice, CustomerBillingInfo::setEmailConsolidatedInvoice);
        check(b, cbMergePDF, CustomerBillingInfo::isMergePDF, CustomerBillingInfo::setMergePDF);
        check(b, cbSendByEmailStat, CustomerBillingInfo::isSendStatementByEMail, CustomerBillingInfo::setSendStatementByEMail);
        // a specific credit squeeze percentage, none when the box is not ticked
        bind(b, cbCreditSqueeze, i -> {
            cbCreditSqueeze.setSelected(i.getCreditSqueezePerc() != 0);
            txtCreditSqueeze.setValue(i.getCreditSqueezePerc());
        }, i -> i.setCreditSqueezePerc(cbCreditSqueeze.isSelected() ? txtCreditSqueeze.getValue() : 0));
        // the invoices printed (1 locally, 2 by an external company), 0 when they are not
        bind(b, cbPrintInvoice, i -> {
            cbPrintInvoice.setSelected(i.getPrintInvoice() != 0);
            cmbPrintInvoiceType.setSelectedOption(i.getPrintInvoice());
        }, i -> i.setPrintInvoice(cbPrintInvoice.isSelected() ? Math.max(1, cmbPrintInvoiceType.getSelectedOption()) : 0));
        // deposits go to the laundry's own bank when a specific one is chosen
        bind(b, cbSpecificBankForDeposit, i -> {
            cbSpecificBankForDeposit.setSelected(i.getLaundryBankInstitution() != null);
            select(cmbLaundryBankInstitution, i.getLaundryBankInstitution());
        }, i -> i.setLaundryBankInstitution(cbSpecificBankForDeposit.isSelected()
                ? (obvatia.bl.billing.BankInstitution) selected(cmbLaundryBankInstitution) : null));
        item(b, cmbBankInstitution, CustomerBillingInfo::getBankInstitution, CustomerBillingInfo::setBankInstitution);
        item(b, cmbStatementContactPerson, CustomerBillingInfo::getContactPerson, CustomerBillingInfo::setContactPerson);
        option(b, cmbStatementFlagCode, CustomerBillingInfo::getStatementFlagCode, CustomerBillingInfo::setStatementFlagCode);
        group(b, rbSendStatement, CustomerBillingInfo::getSendStatement, CustomerBillingInfo::setSendStatement);
        spin(b, sfDistrict, CustomerBillingInfo::getDistrict, CustomerBillingInfo::setDistrict);
        text(b, txtBankAccount, CustomerBillingInfo::getBankAccount, CustomerBillingInfo::setBankAccount);
        text(b, txtIbanno, CustomerBillingInfo::getIbanno, CustomerBillingInfo::setIbanno);
        text(b, txtCreditCardProfileNumber, CustomerBillingInfo::getProfileNumber, CustomerBillingInfo::setProfileNumber);
        text(b, txtSEPAAuthorizationNumber, CustomerBillingInfo::getSEPAAuthorizationNumber, CustomerBillingInfo::setSEPAAuthorizationNumber);
        bind(b, dfSEPAEndDate, i -> dfSEPAEndDate.setDate(i.getSEPAEndDate()), i -> i.setSEPAEndDate(dfSEPAEndDate.getSQLDate()));
        return l;
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), Customer.class);
    }
}
