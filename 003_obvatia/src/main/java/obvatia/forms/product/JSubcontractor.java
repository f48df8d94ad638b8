/*
 * Provides a Swing form that edits one subcontractor, holding its ID, name, active and inactive
 * dates, address, country, phone, fax, email, website and a table of treatments. jbInit loads the
 * resource bundle, has initialize build the components, then lays them out on one grid with the
 * treatment table in a tab. mapObjectToScreen fills the fields from a Subcontractor and fetches
 * its treatments from the product manager. mapScreenToObject copies the fields back onto the
 * object. create, load, store and remove pass the current object to the product manager.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.product.Subcontractor;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.customer.CountryComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Form for maintaining a subcontractor and its treatments.
 */
public class JSubcontractor extends JABSPresentationObject {

    private ABSResourceBundle res;
    // general components
    private JLabel lblNumber;
    private JABSNumberTextField txtNumber;
    private JLabel lblName;
    private JABSStringTextField txtName;
    private GenericAddressPanel addressPanel;
    private JLabel lblPhone;
    private JABSStringTextField txtPhone;
    private JLabel lblFax;
    private JABSStringTextField txtFax;
    private JLabel lblEmail;
    private JLabel lblWebSite;
    private JABSStringTextField txtWebSite;
    private JLabel lblCountry;
    private CountryComboBox cmbCountry;
    private JTabbedPane tabPanel;
    private JABSDateField dateActive;
    private JLabel lblDateActive;
    private JABSDateField dateInactive;
    private JLabel lblDateInactive;
    private boolean showDateMessage = false;
    private TreatmentTable treatmentTable;
    private int phoneFaxLength;
    private transient GenericEmailAddressPanel emailAddressPanel;

    /**
     * Constructor - starts with a new subcontractor
     */
    public JSubcontractor() {
        super();
        setCurrentObject(new Subcontractor());
    }

    /**
     * Create the current subcontractor in the database
     *
     * @throws Exception
     */
    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // genericCreate returns the new database ID, and it is written back onto the object so
        // that later store or remove calls can find the row.
        po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
    }

    /**
     * Load a subcontractor
     *
     * @param a_ID
     * @return the loaded subcontractor
     * @throws Exception
     */
    @Override
    public PersistentObject load(long a_ID) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericLoad(a_ID, Subcontractor.class);
    }

    /**
     * Remove the current subcontractor
     *
     * @throws Exception
     */
    @Override
    public void remove() throws Exception {
        // Only the ID and class go to the server, so the deletion depends on getCurrentObject()
        // already holding a persisted ID.
        ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), Subcontractor.class);

    }

    /**
     * Store the current subcontractor
     *
     * @throws Exception
     */
    @Override
    public void store() throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());

    }

    /**
     * Attach the data from the screen to the persistent object
     *
     * @param a_object the subcontractor
     */
    @Override
    protected void mapScreenToObject(PersistentObject a_object) {
        Subcontractor subcontractor = (Subcontractor) a_object;
        // The field is limited to 8 positive characters, so its largest value, 99,999,999, fits in
        // an int.
        subcontractor.setNumber((int) txtNumber.getValue());
        subcontractor.setName(txtName.getText());
        // Address
        // use the subcontractor's address if it has one,
        // otherwise create a new address
        Address address;
        // Reusing an existing Address keeps the same instance on the subcontractor, so the panel
        // overwrites its fields instead of replacing it. A new Address is made only when none
        // exists.
        if (subcontractor.getAddress() != null) {
            address = subcontractor.getAddress();
        } else {
            address = new Address();
        }
        addressPanel.mapPanelToObject(address);
        subcontractor.setAddress(address);
        subcontractor.setFax(txtFax.getText());
        subcontractor.setPhone(txtPhone.getText());
        subcontractor.setEMail(emailAddressPanel.getEmailAddress());
        subcontractor.setWebSite(txtWebSite.getText());
        subcontractor.setCountry((Country) cmbCountry.getSelectedItem());

        // The dates are read before the object is updated so they can be compared with the stored
        // values first.
        Date dateAct = dateActive.getSQLDate();
        Date dateInact = dateInactive.getSQLDate();
        if (!showDateMessage) {
            if (getMode() == 1
                    || ABSUtil.compareSQLDates(dateAct, subcontractor.getDateActive()) != 0
                    || ABSUtil.compareSQLDates(dateInact, subcontractor.getDateInactive()) != 0) {
                showDateMessage = true;
            }
        }
        subcontractor.setDateActive(dateAct);
        subcontractor.setDateInactive(dateInact);
        subcontractor.setAllTreatmentsType(subcontractor.getAllTreatmentsType());
    }

    /**
     * Attach the data from the persistent object to the screen
     *
     * @param a_object the subcontractor
     */
    @Override
    protected void mapObjectToScreen(PersistentObject a_object) {
        // Resets the date flag each time a subcontractor is shown, so it only reflects edits made
        // since this load.
        showDateMessage = false;
        Subcontractor subcontractor = (Subcontractor) a_object;
        txtNumber.setValue(subcontractor.getNumber());
        // When getMode() is 1 the number is blanked after being set, so the user must type one in.
        if (getMode() == 1) {
            txtNumber.setText("");
        }
        txtName.setText(subcontractor.getName());

        if (getMode() == 1) {
            // In that same mode the dates are not taken from the object: active defaults to today
            // and inactive to ABSUtil's maximum date.
            dateActive.setDate(new Date(System.currentTimeMillis()));
            dateInactive.setDate(ABSUtil.getABSMaxDate());
        } else {
            dateActive.setDate(subcontractor.getDateActive());
            dateInactive.setDate(subcontractor.getDateInactive());
        }
        // Address
        // if the subcontractor has an existing address map it to the address panel
        // otherwise a blank address will be shown
        Address address;
        // A subcontractor without an address gets an empty Address, so the panel shows blank
        // fields instead of receiving null.
        if (subcontractor.getAddress() != null) {
            address = subcontractor.getAddress();
        } else {
            address = new Address();
        }
        addressPanel.mapObjectToPanel(address);
        txtFax.setText(subcontractor.getFax());
        txtPhone.setText(subcontractor.getPhone());
        emailAddressPanel.setEmailAddress(subcontractor.getEMail());
        emailAddressPanel.enableBtnOpenEmailClient();
        txtWebSite.setText(subcontractor.getWebSite());
        cmbCountry.setSelectedItem(subcontractor.getCountry());

        // Treatments are fetched from the server by the subcontractor's ID each time the screen is
        // filled. If the call fails, the handler runs and the table is still populated from
        // whatever list the object already holds.
        try {
            // TREATMENT
            List<TreatmentsPerSubcontractor> allTreatmentsType = ProxyAppServer.getInstance().getProductMgr().getAllTreatmentsTypePerSubcontractor(subcontractor.getID());
            subcontractor.setAllTreatmentsType(allTreatmentsType);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        treatmentTable.populate(subcontractor.getAllTreatmentsType());
    }

    /**
     * Initialise the components.
     */
    protected void initialize() {
        try {
            // The PHONEFAXLENGTH setting controls the phone and fax fields. If it cannot be read,
            // the error is only logged and 0 is used, which gives the 15-character sizing.
            phoneFaxLength = ProxyAppServer.getInstance().getIntegerSettingValue("PHONEFAXLENGTH");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            phoneFaxLength = 0;
        }
        // Every component is created here but placed on the panel in jbInit. The res field must
        // already be set before this runs, or each getString call fails.
        lblNumber = new JLabel();
        lblNumber.setText(res.getString("lblNumber"));
        txtNumber = new JABSNumberTextField();
        txtNumber.setNotNull(true);
        txtNumber.setNoOfChars(8);
        txtNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        txtNumber.setPositive(true);
        lblNumber.setLabelFor(txtNumber);
        lblName = new JLabel();
        lblName.setText(res.getString("lblName"));
        txtName = new JABSStringTextField();
        txtName.setNotNull(true);
        txtName.setNoOfChars(40);
        txtName.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblName.setLabelFor(txtName);
        dateActive = new JABSDateField();
        lblDateActive = new JLabel();
        lblDateActive.setText(res.getString("dateActive"));
        dateInactive = new JABSDateField();
        dateInactive.setEndDateField();
        lblDateInactive = new JLabel();
        lblDateInactive.setText(res.getString("dateInactive"));
        // The address panel starts with the country of the current business unit's plant.
        addressPanel = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
        lblFax = new JLabel();
        lblFax.setText(res.getString("lblFax"));
        txtFax = new JABSStringTextField();
        // A setting of 1 gives 30 characters and the MEDIUM_2_FIELD width. Any other value,
        // including the fallback 0, gives 15 characters and MEDIUM_FIELD.
        txtFax.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        txtFax.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblFax.setLabelFor(txtFax);
        lblPhone = new JLabel();
        lblPhone.setText(res.getString("lblPhone"));
        txtPhone = new JABSStringTextField();
        txtPhone.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        txtPhone.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblPhone.setLabelFor(txtPhone);
        lblEmail = new JLabel();
        lblEmail.setText(res.getString("lblEmail"));
        emailAddressPanel = new GenericEmailAddressPanel();
        lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());
        lblWebSite = new JLabel();
        lblWebSite.setText(res.getString("lblWebSite"));
        txtWebSite = new JABSStringTextField();
        txtWebSite.setNoOfChars(40);
        txtWebSite.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblWebSite.setLabelFor(txtWebSite);
        lblCountry = new JLabel();
        lblCountry.setText(res.getString("lblCountry"));
        cmbCountry = CountryComboBox.createComboBox();
        cmbCountry.setNotNull(true);
        cmbCountry.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCountry.setLabelFor(cmbCountry);
        tabPanel = new JTabbedPane();
    }

    /**
     * Initialise the GUI
     */
    @Override
    protected void jbInit() {
        // Retrieve the resource bundle
        res = ABSResourceBundle.getBundle("Subcontractor_Res");

        // This must follow loading the bundle, because initialize reads its labels from res.
        initialize();

        // set the gridbagpanel for this form
        int line = 1;
        ABSGridBagPanel panelGeneral = new ABSGridBagPanel();

        panelGeneral.addComponent(lblNumber, line, 1);
        panelGeneral.addComponent(txtNumber, line, 2, 1, 1);
        panelGeneral.addComponent(lblName, line, 3);
        panelGeneral.addFilledComponent(txtName, line++, 4, 4, 1, 2);
        panelGeneral.addComponent(lblDateActive, line, 1);
        panelGeneral.addComponent(dateActive, line, 2);
        panelGeneral.addComponent(lblDateInactive, line, 3);
        panelGeneral.addComponent(dateInactive, line++, 4);
        // The address panel adds its own rows and returns the next free row, so the country row
        // follows directly after them.
        line = addressPanel.setComponentsOnPanel(panelGeneral, line, 1, 4);
        panelGeneral.addComponent(lblCountry, line, 1);
        panelGeneral.addFilledComponent(cmbCountry, line++, 2, 3, 1, 2);
        panelGeneral.addComponent(lblPhone, line, 1);
        panelGeneral.addFilledComponent(txtPhone, line++, 2, 1, 1, 2);
        panelGeneral.addComponent(lblFax, line, 1);
        panelGeneral.addComponent(txtFax, line++, 2, 1, 1);
        panelGeneral.addComponent(lblEmail, line, 1);
        emailAddressPanel.setComponentsOnPanel(panelGeneral, line++, 2);
        panelGeneral.addComponent(lblWebSite, line, 1);
        panelGeneral.addFilledComponent(txtWebSite, line++, 2, 3, 1, 2);
        // TAB PANEL
        treatmentTable = new TreatmentTable(this, res.getString("titleTreatment"));
        treatmentTable.setPreferredSize(new Dimension(500, 450));
        tabPanel.add(treatmentTable, res.getString("titleTreatment"));


        // The tab panel takes the row after the website, below all other rows.
        panelGeneral.addFilledComponent(tabPanel, line, 1, 6, 10, 1);
        this.setLayout(new BorderLayout());
        this.add(panelGeneral, BorderLayout.CENTER);
    }

    /**
     * Validation for the form
     *
     * @return whether the fields were successfully validated
     */
    @Override
    protected boolean validateObject() {
        // use the super class to see if all required fields are filled in
        if (!super.validateObject()) {
            return false;
        }
        // validate the dates
        Date dateAct = dateActive.getSQLDate();
        Date dateInact = dateInactive.getSQLDate();
        // Passing the active date first, a result of 1 shows the msgDate error and stops
        // validation before the email check.
        if (ABSUtil.compareSQLDates(dateAct, dateInact) == 1) {
            JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The email panel shows its own feedback through this form, so only its result is passed
        // on here.
        if (!emailAddressPanel.validateEmailAddress(this)) {
            return false;
        }
        return true;
    }
}
