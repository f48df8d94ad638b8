package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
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
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The customer form. Its controls are the fields of {@link JCustomerBasic}: each one that the
 * actions do not build themselves is created from its type (a combo or radio group of options
 * from the option model of the same name in {@link JCustomerInner}) and laid out with its name as
 * label, the garment and PWB controls on their own tabs.
 */
public class JCustomer extends JCustomerAction {

    /** access rights of single controls, by control name */
    protected HashMap<String, Integer> formControls = new HashMap<String, Integer>();
    /** the customer's name (mandatory) and search name */
    protected JABSStringTextField txtName;
    protected JABSStringTextField txtSearchName;

    public JCustomer() {
        super();
        setCurrentObject(new Customer());
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("Customer_Res");
        garmentDeliveryDaysInputFields = new DeliveryDayInputField[7];
        for (int i = 0; i < 7; i++)
            garmentDeliveryDaysInputFields[i] = new DeliveryDayInputFieldGarments(settingDeliveryDays, i);
        createControls();
        initializeTabPWB();

        JTabbedPane tabs = new JTabbedPane();
        ABSGridBagPanel general = new ABSGridBagPanel();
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
        int row = 3;
        for (Field f : JCustomerBasic.class.getDeclaredFields()) {
            Object value = get(f);
            if (!(value instanceof JComponent) || value == garmentsTab || value == garmentChargesTab
                    || value == webPortalTabResidentSvrPanel || value == pwb1Tab || value == pwb2Tab
                    || ((JComponent) value).getParent() != null)
                continue;
            ABSGridBagPanel target = f.getName().matches(".*(Garment|Locker|Label|Cog|Repair).*") ? garmentsTab
                    : f.getName().matches(".*(Charge|Price|Rent).*") ? garmentChargesTab : general;
            if (!(value instanceof JLabel))
                target.addComponent(new JLabel(f.getName().replaceFirst("^[a-z]+", "")), row, 1);
            target.addComponent((Component) value, row++, 2);
        }
        for (int i = 0; i < 7; i++)
            garmentsTab.addComponent(garmentDeliveryDaysInputFields[i].getComponent(), 0, i + 1);
        tabs.addTab(res.getString("titleCustomer"), new JScrollPane(general));
        tabs.addTab("Garments", new JScrollPane(garmentsTab));
        tabs.addTab("Garment charges", new JScrollPane(garmentChargesTab));
        if (usePWB) {
            tabs.addTab("PWB", new JScrollPane(pwb1Tab));
            tabs.addTab("PWB 2", new JScrollPane(pwb2Tab));
        }
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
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
            "QuantitiesPer", "ShowQuantitiesOnDeliveryNote", "ReturnGarments", "ReturnLinen");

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
        if (usePWB)
            c.setPwbDeliveryDays(getPwbDeliveryDays());
    }

    public PersistentObject load(long id) throws Exception {
        return (PersistentObject) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, Customer.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
        setCustomerCreated(true);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(getCurrentObject().getID(), Customer.class);
    }
}
