package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerRouteInfo;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.FormLayout;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The customer form. Its controls are the fields of {@link JCustomerBasic}: each one that the
 * actions do not build themselves is created from its type (a combo or radio group of options
 * from the option model of the same name in {@link JCustomerInner}) and laid out with its name as
 * label, the garment, billing and PWB controls on their own tabs. The billing tab holds the
 * customer's billing info (payment terms, pay-by customer, statement layout, invoice address) and
 * opens the dialogs of its EDI settings and comments; the route description opens from the first
 * tab and the special charges have their own. A new customer's dialogs hand their values to the
 * form, which stores them with the customer; a stored customer's dialogs store them at once.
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
    /** the customer's invoice address, kept with its billing info */
    protected GenericAddressPanel invoiceAddressPanel;
    protected CustomerSpecialChargesTable specialChargesTable;
    protected JTabbedPane tabs;
    /** whether the customer had special charges when it was shown: their table is stored even when emptied */
    private boolean hadSpecialCharges;

    public JCustomer() {
        super();
        setCurrentObject(new Customer());
        // the table of the special charges reads the customer of the form when it is made
        specialChargesTable = new CustomerSpecialChargesTable(this);
        tabs.addTab(specialChargesTable.getTitle(), specialChargesTable);
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("Customer_Res");
        garmentDeliveryDaysInputFields = new DeliveryDayInputField[7];
        for (int i = 0; i < 7; i++)
            garmentDeliveryDaysInputFields[i] = new DeliveryDayInputFieldGarments(settingDeliveryDays, i);
        createControls();
        initializeTabPWB();

        tabs = new JTabbedPane();
        ABSGridBagPanel general = new ABSGridBagPanel();
        ABSGridBagPanel billing = new ABSGridBagPanel();
        try {
            settingDefaultCustomerNr = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTCUSTOMERNR");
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
        // a customer with payment terms has billing info, which needs its statement layout and invoice address
        cmbPaymentTerms.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED || cmbPaymentTerms.getSelectedItem() == null)
                billingInfoRequired();
        });
        cmbPaymentType.addItemListener(e -> checkPaymentTermsForPayByCustomer());
        srfPayByCustomer.addActionListener(e -> checkPaymentTermsForPayByCustomer());
        cmbSendInvoiceBy.addItemListener(e -> actionSendInvoiceByEDI());
        int row = 3;
        for (Field f : JCustomerBasic.class.getDeclaredFields()) {
            Object value = get(f);
            if (!(value instanceof JComponent) || value == garmentsTab || value == garmentChargesTab
                    || value == webPortalTabResidentSvrPanel || value == pwb1Tab || value == pwb2Tab
                    || ((JComponent) value).getParent() != null)
                continue;
            ABSGridBagPanel target = f.getName().matches(".*(Garment|Locker|Label|Cog|Repair).*") ? garmentsTab
                    : f.getName().matches(".*(Charge|Price|Rent).*") ? garmentChargesTab
                    : f.getName().matches(".*(Payment|PayBy|Statement|SendInvoice).*") ? billing : general;
            if (!(value instanceof JLabel)) {
                JLabel label = new JLabel(f.getName().replaceFirst("^[a-z]+", ""));
                label.setLabelFor((Component) value);
                target.addComponent(label, row, 1);
            }
            target.addComponent((Component) value, row++, 2);
        }
        for (int i = 0; i < 7; i++)
            garmentsTab.addComponent(garmentDeliveryDaysInputFields[i].getComponent(), 0, i + 1);
        tabs.addTab(res.getString("titleCustomer"), new JScrollPane(general));
        tabs.addTab("Billing", new JScrollPane(billing));
        tabs.addTab("Garments", new JScrollPane(garmentsTab));
        tabs.addTab("Garment charges", new JScrollPane(garmentChargesTab));
        if (usePWB) {
            tabs.addTab("PWB", new JScrollPane(pwb1Tab));
            tabs.addTab("PWB 2", new JScrollPane(pwb2Tab));
        }
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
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
            if (!JComponent.class.isAssignableFrom(type) || Modifier.isStatic(f.getModifiers()) || get(f) != null)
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
                } else if (!Modifier.isAbstract(type.getModifiers())) {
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
        // the customer's delivery schemes, in their table
        if (c.getID() > 0) {
            obvatia.forms.lazyloadable.CustomerDeliverySchemes schemes = new obvatia.forms.lazyloadable.CustomerDeliverySchemes();
            schemes.setTabParent(this);
            try {
                schemes.doLoad();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    protected void mapScreenToObject(PersistentObject po) {
        Customer c = (Customer) po;
        c.setName(txtName.getText());
        c.setSearchName(txtSearchName.getText());
        c.setDefaultBU((obvatia.bl.plant.BusinessUnit) cmbDefaultBU.getSelectedItem());
        if (getMode() == 1)
            calculateCustomerNumber(c);
        c.setVatNumber(txtVatNumber.getText());
        c.setCocNumber(txtCocNumber.getText());
        c.setDateInactive(dfDateInactive.getSQLDate());
        c.setGarmentDeliveryDays(getGarmentDeliveryDays());
        c.setPaymentType(cmbPaymentType.getSelectedOption());
        c.setEdiMethod(getEdiMethod());
        c.setUseMasterAccount(txtMasterAccount.getValue());
        c.setMasterAccount(txtMasterAccount.getMasterAccount());
        c.setAssociationType(txtMasterAccount.getAssociationType());
        if (cmbPaymentTerms.getSelectedItem() != null) {
            CustomerBillingInfo billingInfo = c.getCustomerBillingInfo() != null ? c.getCustomerBillingInfo() : new CustomerBillingInfo(c.getID());
            billingInfo.setPaymentTerms((PaymentTerms) cmbPaymentTerms.getSelectedItem());
            billingInfo.setStatementLayout((FormLayout) cmbStatementLayout.getSelectedItem());
            billingInfo.setSendInvoiceBy(cmbSendInvoiceBy.getSelectedOption());
            billingInfo.setPayByCustomer(srfPayByCustomer.getSelectedCustomer());
            billingInfo.setPayByCustomerType(cbPayByCustomer.isSelected() ? rbPayByCustomerType.getSelectedValue() : 0);
            if (billingInfo.getInvoiceAddress() == null)
                billingInfo.setInvoiceAddress(new Address());
            invoiceAddressPanel.mapPanelToObject(billingInfo.getInvoiceAddress());
            c.setCustomerBillingInfo(billingInfo);
        }
        if (usePWB)
            c.setPwbDeliveryDays(getPwbDeliveryDays());
    }

    /** the customer with what its form shows of it: billing info, route description, comments, special charges */
    public PersistentObject load(long id) throws Exception {
        Customer c = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Customer.class);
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
            comment = (CustomerBillingComment) ProxyAppServer.getInstance().getBillingMgr().genericChildLoad(comment, CustomerBillingComment.class);
        } catch (NoDataFoundException e) {
            return null;
        }
        comment.setDbFlag('U');
        return comment;
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
        storeSpecialCharges();
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
        setCustomerCreated(true);
        storeDialogValues((Customer) po);
        storeSpecialCharges();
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
        for (CustomerBillingComment comment : new CustomerBillingComment[] { c.getInvoiceComment(), c.getStatementComment() })
            if (comment != null && comment.getDbFlag() == 'I' && comment.getDescription() != null && comment.getDescription().trim().length() > 0) {
                comment.setID(c.getID());
                ProxyAppServer.getInstance().getBillingMgr().genericCreate(comment);
                comment.setDbFlag('U');
            }
    }

    /** the special charges chosen in their tab; a customer that had none and got none has nothing to store */
    private void storeSpecialCharges() {
        ArrayList rows = specialChargesTable.getTableModel().getDataArray();
        if (hadSpecialCharges || (rows != null && !rows.isEmpty()))
            specialChargesTable.saveAllLines();
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), Customer.class);
    }
}
