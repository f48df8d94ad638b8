package obvatia.forms.plant;

import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantCompany;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.customer.CountryComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * <p>Encapsulates an IPOCodeDescription object and presents it to the user</p>
 * 
 * <p>Data input interface for a Company</p>
 * 
 * */
public class JPlantCompany extends JABSPresentationObject {
    /**
     * jbInit loads this bundle again before building any label, so the labels do not depend on
     * this initializer.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    JLabel lblPlant;
    JABSRedisplayField txtPlant;
    JLabel lblCode;
    JABSStringTextField txtCode;
    JLabel lblDescription;
    JABSStringTextField txtDescription;
    private transient GenericAddressPanel deliveryAddress;
    JLabel lblPhone;
    JABSStringTextField txtPhone;
    JLabel lblFax;
    JABSStringTextField txtFax;
    JLabel lblEmail;
    JLabel lblVAT;
    JABSStringTextField txtVAT;
    JABSCheckBox cbActive;

    JLabel lblCountry;
    CountryComboBox cmbCountry;
    /**
     * A setting value of 1 gives phone and fax fields of 30 characters; any other value, including
     * the 0 used when the setting cannot be read, gives 15.
     */
    int phoneFaxLength;
    private transient GenericEmailAddressPanel emailAddressPanel;

    /**
     * Constructor
     * 
     * 
     * <p>Creates the internal PlantCompany object through <code>setCurrentObject</code>
     * and controls the regular Data Input cycle.</p>
	 * @see PlantCompany
     */
    public JPlantCompany() {
        // Every new form starts on an empty PlantCompany; load and the data input cycle replace it
        // later.
        setCurrentObject(new PlantCompany());
    }
    /**
	 * Transfers the data from a <code>PlantCompany</code> object to the graphical
	 * components of the <code>JPlantCompany</code> panel
	 * 
	 * @param po
	 * 			<code>PlantCompany<code> object with the data to be transfered
	 */
    protected void mapObjectToScreen(PersistentObject po) {
        // This is the country used when there is no parent plant, so the fallback below never
        // receives a null from this path.
        Country countryplant = new Country();

        // The parent may be null. The plant field then keeps its old text, and the country
        // fallback is the empty Country above.
        Plant plant = (Plant) getParentObject();
        if (plant != null) {
            txtPlant.setText(plant.getCode(), plant.getName());
            countryplant = plant.getCountry();
        }
        IPOCodeDescription poCodeDescription = (IPOCodeDescription) po;
        txtCode.setText(poCodeDescription.getCode());
        txtDescription.setText(poCodeDescription.getDescription());
        PlantCompany plantcompany = (PlantCompany) po;
        // A missing address is replaced by an empty Address, so the panel is cleared instead of
        // showing the previous record.
        Address address = plantcompany.getAddress() != null ? plantcompany.getAddress() : new Address();
        deliveryAddress.mapObjectToPanel(address);
        txtPhone.setText(plantcompany.getPhoneNo());
        txtFax.setText(plantcompany.getFaxNo());
        emailAddressPanel.setEmailAddress(plantcompany.getEMail());
        txtVAT.setText(plantcompany.getVatNumber());
        cbActive.setSelected(plantcompany.isActive());

        // fall back to the plant's country when the company has none
        Country country = plantcompany.getCountry() != null ? plantcompany.getCountry() : countryplant;
        // The company's own country comes first, then the parent plant's, then the empty Country.
        cmbCountry.setSelectedItem(country);
    }
    /**
     * Transfers the data from the visual components to a <code>PlantCompany</code> object.
     *  
     * @param po
     * 			<code>PlantCompany</code> object to receive the data
	 */
    protected void mapScreenToObject(PersistentObject po) {
        IPOCodeDescription poCodeDescription = (IPOCodeDescription) po;
        poCodeDescription.setCode(txtCode.getText());
        poCodeDescription.setDescription(txtDescription.getText());
        PlantCompany plantcompany = (PlantCompany) po;
        // The stored Address instance is filled in place when one exists. A new one is created and
        // attached only when the company has none.
        Address address = plantcompany.getAddress() != null ? plantcompany.getAddress() : new Address();
        deliveryAddress.mapPanelToObject(address);
        plantcompany.setAddress(address);
        plantcompany.setPhoneNo(txtPhone.getText());
        plantcompany.setFaxNo(txtFax.getText());
        plantcompany.setVatNumber(txtVAT.getText());
        plantcompany.setEMail(emailAddressPanel.getEmailAddress());
        // The open-email-client button is enabled once the address has been taken from the panel.
        emailAddressPanel.enableBtnOpenEmailClient();
        // The plant link is written from the current parent on every save, so a null parent gives
        // a null plant.
        plantcompany.setPlant((Plant) getParentObject());
        plantcompany.setActive(cbActive.isSelected());
        plantcompany.setCountry((Country) cmbCountry.getSelectedItem());
    }
    /**
     * Enables or disables the graphical components of the <code>JPlantCompany</code> panel.
     * The plant field always stays disabled.
     * @param enabled true to enable the components, false to disable them
	 */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This must come after super.setEnabled, otherwise that call would enable the read-only
        // plant field again.
        txtPlant.setEnabled(false);
    }
    
    /**
     * Returns the component of the <code>JPlantCompany</code> panel that should get the focus.
     * @param mode the current mode of the <code>JPlantCompany</code> panel
	 */
    public JComponent getFocusedComponent(int mode) {
        JComponent comp;
        switch (mode) {
            // Mode 2 puts the focus on the description; every other mode starts at the code.
            case 2:
                comp = txtDescription;
                break;
            default:
                comp = txtCode;
        } //switch
        return comp;
    }
    /**
     * Loads from the database a <code>PlantCompany</code> object with the specified identification.
     * 
     * @param  oID identification of the object that must be loaded from the database
     * @return loaded <code>PlantCompany</code> object          
     * @throws Exception indicates that an error has occurred while loading the object
	 * 
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
    public PersistentObject load(long oID) throws Exception {
        // The plant manager loads by ID and class, so the class given here decides the type that
        // is returned.
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(oID, PlantCompany.class);
    }
    /**
     * Saves a <code>PlantCompany</code> object to the database.
     * 
     * @see obvatia.swing.JABSPresentationObject#store()
     */
    public void store() throws Exception {
        // This writes whatever mapScreenToObject last put into the current object.
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }
    /**
     *  Inserts in the database the <code>PlantCompany</code> object that was registered
     *  through <code>setCurrentObject</code>.
     * @see obvatia.swing.JABSPresentationObject#create()
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The ID returned by the server is written back, so the form holds the persisted identity
        // after the insert.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }
    /**
     * Deletes given <code>PlantCompany</code> object from the database.
     * This implementation does nothing.
     * @see obvatia.swing.JABSPresentationObject#remove()
     */
    public void remove() throws Exception {
    }
    /**
     * Creates the visual components of the <code>JPlantCompany</code> panel. 
     * <p>Adds them to the main panel.</p>
     * <p>Sets the correct max characters for all the data fields.</p> 
	 */
    protected void jbInit() {
        res = ABSResourceBundle.getBundle("Plant_Res");
        try {
            // If the setting cannot be read, the failure is only logged and the form is still
            // built with 15-character phone and fax fields.
            phoneFaxLength = ProxyAppServer.getInstance().getIntegerSettingValue("PHONEFAXLENGTH");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            phoneFaxLength = 0;
        }

        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblPlant.setLabelFor(txtPlant);
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text1"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        // The code allows at most 12 characters and is forced to upper case.
        txtCode.setNoOfChars(12);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(60);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDescription.setLabelFor(txtDescription);
        // The address panel is set up with the country of the current business unit's plant, not
        // the parent plant of this company.
        deliveryAddress = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());

        lblCountry = new JLabel();
        lblCountry.setText(res.getString("lblCountry_Text"));
        cmbCountry = CountryComboBox.createComboBox();
        cmbCountry.setNotNull(true);
        cmbCountry.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCountry.setLabelFor(cmbCountry);

        lblPhone = new JLabel();
        lblPhone.setText(res.getString("lblPhone_Text"));
        txtPhone = new JABSStringTextField();
        // setting value 1 allows longer phone and fax numbers
        txtPhone.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        // The field width follows the same setting as the character limit, so a 30-character field
        // also gets the wider size.
        txtPhone.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblPhone.setLabelFor(txtPhone);
        lblFax = new JLabel();
        lblFax.setText(res.getString("lblFax_Text"));
        txtFax = new JABSStringTextField();
        txtFax.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        txtFax.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblFax.setLabelFor(txtFax);
        lblEmail = new JLabel();
        lblEmail.setText(res.getString("lblEmail_Text"));
        emailAddressPanel = new GenericEmailAddressPanel();
        emailAddressPanel.getTxtEmailAddress().setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());
        lblVAT = new JLabel();
        lblVAT.setText(res.getString("lblVAT_Text"));
        txtVAT = new JABSStringTextField();
        txtVAT.setNoOfChars(15);
        txtVAT.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblVAT.setLabelFor(txtVAT);
        cbActive = new JABSCheckBox();
        cbActive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cbActive.setNotNull(true);
        cbActive.setText(res.getString("Active"));

        gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblPlant, 1, 1);
        gridBagPanel.addFilledComponent(txtPlant, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblCode, 2, 1);
        gridBagPanel.addComponent(txtCode, 2, 2);
        gridBagPanel.addComponent(lblDescription, 3, 1);
        gridBagPanel.addFilledComponent(txtDescription, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        int idx = 4; // next index
        // The address rows start at row 4, and the returned value is used as the country row. It
        // must therefore be the first free row after the address; every later row counts up from
        // it.
        idx = deliveryAddress.setComponentsOnPanel(gridBagPanel, 4, 1, 4);
        gridBagPanel.addComponent(lblCountry, idx, 1);
        gridBagPanel.addFilledComponent(cmbCountry, idx, 2, 3, 1, GridBagConstraints.HORIZONTAL);
        idx++;
        gridBagPanel.addComponent(lblPhone, idx, 1);
        gridBagPanel.addComponent(txtPhone, idx, 2);
        idx++;
        gridBagPanel.addComponent(lblFax, idx, 1);
        gridBagPanel.addComponent(txtFax, idx, 2);
        idx++;
        gridBagPanel.addComponent(lblEmail, idx, 1);
        // The email panel places its own components from column 2 in this row.
        emailAddressPanel.setComponentsOnPanel(gridBagPanel, idx, 2);
        idx++;
        gridBagPanel.addComponent(lblVAT, idx, 1);
        gridBagPanel.addComponent(txtVAT, idx, 2);
        idx++;
        gridBagPanel.addComponent(cbActive, idx, 2);
        idx++;
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }
    /**
     * Checks the data fields of the <code>JPlantCompany</code> object for invalid values. 
     * It also invokes the <code>checkNotNullFields()</code> method on the <code>GenericAddressPanel</code>
     * 
     * @see obvatia.forms.GenericAddressPanel#checkNotNullFields()
     */
    protected boolean validateObject() {
        // The address is checked only when the base checks pass, so the user sees one failing
        // group at a time.
        boolean ret = super.validateObject();
        if (ret) {
            ret = deliveryAddress.checkNotNullFields();
        }
        return ret;
    }

}
