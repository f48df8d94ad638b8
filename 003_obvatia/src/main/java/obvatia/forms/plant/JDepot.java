/*
 * Edits a depot that belongs to a plant: its code, description, postal address, phone and fax.
 * jbInit reads the phone/fax length setting, builds and sizes the fields, then places them on a
 * grid. mapObjectToScreen shows the parent plant's code and name plus the depot's data.
 * mapScreenToObject writes the fields back, creates an Address when the depot has none and links
 * the depot to the parent plant. load, store and create pass the Depot to the plant manager's
 * generic calls.
 */
package obvatia.forms.plant;

import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class JDepot extends JABSPresentationObject {

    /**
     * Loaded again in jbInit, which reads all label texts from it.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

    //Plant
    JLabel lblPlant;
    JABSRedisplayField txtPlant;

    //Code
    JLabel lblCode;
    JABSStringTextField txtCode;

    //Description
    JLabel lblDescription;
    JABSStringTextField txtDescription;

    //Address
    JLabel lblAddress;
    JABSStringTextField txtAddress;

    //ZipCode
    JLabel lblZipCode;
    JABSStringTextField txtZipCode;

    //City
    JLabel lblCity;
    JABSStringTextField txtCity;

    //County
    JLabel lblCounty;
    JABSStringTextField txtCounty;

    //State
    JLabel lblState;
    JABSStringTextField txtState;

    //Phone
    JLabel lblPhone;
    JABSStringTextField txtPhone;

    //Fax
    JLabel lblFax;
    JABSStringTextField txtFax;

    /**
     * Value of the PHONEFAXLENGTH setting. A value of 1 gives 30-character phone and fax fields;
     * any other value, including the 0 used when the lookup fails, gives 15.
     */
    int phoneFaxLength;

    public JDepot() {
        super();
        setCurrentObject(new Depot());
    }

    protected void mapObjectToScreen(PersistentObject po) {

        // Without a parent plant, the plant field keeps its previous text.
        Plant plant = (Plant)getParentObject();
        if (plant != null)
            txtPlant.setText(plant.getCode(), plant.getName());


        // Code and description go through IPOCodeDescription and the rest through the Depot cast,
        // both on the same object.
        IPOCodeDescription poCodeDescription = (IPOCodeDescription) po;
        txtCode.setText(poCodeDescription.getCode());
        txtDescription.setText(poCodeDescription.getDescription());

        Depot depot = (Depot)po;
        // A depot with no address is shown through a new Address, so the address getters are never
        // called on null.
        Address address = depot.getAddress() != null ? depot.getAddress() : new Address();
        txtAddress.setText(address.getStreet());
        txtZipCode.setText(address.getZipCode());
        txtCity.setText(address.getCity());
        txtCounty.setText(address.getCounty());
        txtState.setText(address.getState());

        txtPhone.setText(depot.getPhoneNo());
        txtFax.setText(depot.getFaxNo());
    }

    protected void mapScreenToObject(PersistentObject po) {
        IPOCodeDescription poCodeDescription = (IPOCodeDescription) po;
        poCodeDescription.setCode(txtCode.getText());
        poCodeDescription.setDescription(txtDescription.getText());


        Depot depot = (Depot)po;
        // When the depot already has an address, that object is updated in place. Otherwise a new
        // one is made and attached by setAddress below.
        Address address = depot.getAddress() != null ? depot.getAddress() : new Address();
        address.setStreet(txtAddress.getText());
        address.setZipCode(txtZipCode.getText());
        address.setCity(txtCity.getText());
        address.setCounty(txtCounty.getText());
        address.setState(txtState.getText());
        depot.setAddress(address);

        depot.setPhoneNo(txtPhone.getText());
        depot.setFaxNo(txtFax.getText());

        // The plant link is set from the parent object on every mapping, not taken from any field.
        depot.setPlant((Plant)getParentObject());
    }

    /**
     * Whatever enabled state the form gets, the plant field stays disabled because it only shows
     * the parent plant.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        txtPlant.setEnabled(false);
    }

    /**
     * Focus type 2 goes to the description; any other value goes to the code.
     */
    public JComponent getFocusedComponent(int focusType) {
        switch (focusType) {
            case 2:
                return txtDescription;
            default:
                return txtCode;
        }
    }

    public PersistentObject load(long oID) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(oID,
                Depot.class);

    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());

    }

    public void create() throws Exception {

        PersistentObject po = getCurrentObject();
        // The server-assigned ID is stored on the current object.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));

    }

    public void remove() throws Exception {


    }

    protected void jbInit() {
        this.res = ABSResourceBundle.getBundle("Plant_Res");
//////get length from Settings
        try {
            // A failure is only logged and falls back to 0, so the form still opens, with
            // 15-character phone and fax fields.
            phoneFaxLength = ProxyAppServer.getInstance().getIntegerSettingValue("PHONEFAXLENGTH");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            phoneFaxLength = 0;
        }
        //Plant
        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblPlant.setLabelFor(txtPlant);

        //Code
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text1"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        // Codes are limited to 12 characters and forced to upper case.
        txtCode.setNoOfChars(12);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);

        //Description
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDescription.setLabelFor(txtDescription);

        //Address
        lblAddress = new JLabel();
        lblAddress.setText(res.getString("lblAddress_Text"));
        txtAddress = new JABSStringTextField();
        // Street, zip code and city are required; county and state below are optional.
        txtAddress.setNotNull(true);
        txtAddress.setNoOfChars(30);
        txtAddress.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblAddress.setLabelFor(txtAddress);

        //ZipCode
        lblZipCode = new JLabel();
        lblZipCode.setText(res.getString("lblZipCode_Text"));
        txtZipCode = new JABSStringTextField();
        txtZipCode.setNotNull(true);
        txtZipCode.setNoOfChars(15);
        txtZipCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblZipCode.setLabelFor(txtZipCode);

        //City
        lblCity = new JLabel();
        lblCity.setText(res.getString("lblCity_Text"));
        txtCity = new JABSStringTextField();
        txtCity.setNotNull(true);
        txtCity.setNoOfChars(30);
        txtCity.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblCity.setLabelFor(txtCity);

        //County
        lblCounty = new JLabel();
        lblCounty.setText(res.getString("lblCounty_Text"));
        txtCounty = new JABSStringTextField();
        txtCounty.setNoOfChars(20);
        txtCounty.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblCounty.setLabelFor(txtCounty);

        //State
        lblState = new JLabel();
        lblState.setText(res.getString("lblState_Text"));
        txtState = new JABSStringTextField();
        txtState.setNoOfChars(20);
        txtState.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblState.setLabelFor(txtState);

        //Phone
        lblPhone = new JLabel();
        lblPhone.setText(res.getString("lblPhone_Text"));
        txtPhone = new JABSStringTextField();
        // For example, a setting of 1 gives 30 characters and MEDIUM_2_FIELD width, while 0 or 2
        // give 15 characters and MEDIUM_FIELD.
        txtPhone.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        txtPhone.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblPhone.setLabelFor(txtPhone);

        //Fax
        lblFax = new JLabel();
        lblFax.setText(res.getString("lblFax_Text"));
        txtFax = new JABSStringTextField();
        txtFax.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
        txtFax.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
        lblFax.setLabelFor(txtFax);


        // A fresh panel replaces the one created with the field, and all components are added to
        // this new one.
        gridBagPanel = new ABSGridBagPanel();

        //Plant
        gridBagPanel.addComponent(lblPlant, 1, 1);
        gridBagPanel.addFilledComponent(txtPlant, 1, 2, 3, 1, 2);

        //Code
        gridBagPanel.addComponent(lblCode, 2, 1);
        gridBagPanel.addComponent(txtCode, 2, 2);

        //Description
        gridBagPanel.addComponent(lblDescription, 3, 1);
        gridBagPanel.addFilledComponent(txtDescription, 3, 2, 3, 1, 2);

        //Address
        gridBagPanel.addComponent(lblAddress, 4, 1);
        gridBagPanel.addFilledComponent(txtAddress, 4, 2, 3, 1, 2);

        //ZipCode
        gridBagPanel.addComponent(lblZipCode, 5, 1);
        // Zip code and city share row 5, and county and state share row 6, as label and field
        // pairs in columns 1-2 and 3-4.
        gridBagPanel.addComponent(txtZipCode, 5, 2);

        //City
        gridBagPanel.addComponent(lblCity, 5, 3);
        gridBagPanel.addFilledComponent(txtCity, 5, 4);

        //County
        gridBagPanel.addComponent(lblCounty, 6, 1);
        gridBagPanel.addComponent(txtCounty, 6, 2);

        //State
        gridBagPanel.addComponent(lblState, 6, 3);
        gridBagPanel.addFilledComponent(txtState, 6, 4);

        //Phone
        gridBagPanel.addComponent(lblPhone, 7, 1);
        gridBagPanel.addComponent(txtPhone, 7, 2);
        
        //Fax
        gridBagPanel.addComponent(lblFax, 8, 1);
        gridBagPanel.addComponent(txtFax, 8, 2);


        setLayout(new BorderLayout());

        // Placed in the center, so the grid takes whatever space the form has left.
        add(gridBagPanel, BorderLayout.CENTER);

    }

}
