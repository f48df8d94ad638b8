/*
 * Edit form for a district-plant record that belongs to a parent plant: it shows the parent's code
 * and name read-only, a district picked from a combo box, and a required employee.
 * mapObjectToScreen and mapScreenToObject copy values between the widgets and the current
 * DistrictPlant. load, create and store pass that object to the plant manager on the application
 * server. Both load and mapScreenToObject read the parent object, so it must be a Plant and must
 * be set before these run. The district's ID doubles as the record's ID on screen.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.District;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Plant;
import obvatia.forms.delivery.DistrictComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class JDistrictPlant extends JABSPresentationObject {

    ///////////////////////////////////////////////////////////////////////////
    //                          MEMBER FIELDS
    ///////////////////////////////////////////////////////////////////////////
    private JLabel lblPlant;  //  @jve:decl-index=0:
    /**
     * Shows the parent plant's code and name and is filled from the parent, never from the
     * DistrictPlant itself.
     */
    JABSRedisplayField txtPlant;
    private JLabel lblEmployee;
    private JABSEmployeeSearchField srfEmployee;
    private JLabel lblDistrict;
    private DistrictComboBox cmbDistrict;

    ///////////////////////////////////////////////////////////////////////////
    //                        CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////////////
    public JDistrictPlant() {
        super.setCurrentObject(new DistrictPlant());
    }

    ///////////////////////////////////////////////////////////////////////////
    //                      ABS PANEL OVERRIDES
    ///////////////////////////////////////////////////////////////////////////
    protected void mapObjectToScreen(obvatia.bl.PersistentObject po) {
        DistrictPlant districtplant = (DistrictPlant) po;
        // A null parent leaves the plant field with whatever text it already had.
        Plant plant=(Plant)this.getParentObject();
        if(plant!=null)
           txtPlant.setText(plant.getCode(),plant.getName());
        if(districtplant!=null){
           // The combo box is positioned by the DistrictPlant's own ID, matching
           // mapScreenToObject, which stores the chosen district's ID as that ID.
           cmbDistrict.setSelectedItemByID(districtplant.getID());
           srfEmployee.setPersistentObject(districtplant.getEmployee());
        }
        // the district can only be chosen in modes 1 and 4
        cmbDistrict.setEnabled(getMode()==1 ||getMode()==4);
    }

    protected void mapScreenToObject(obvatia.bl.PersistentObject po) {
        DistrictPlant districtplant = (DistrictPlant) po;
        if (districtplant == null) {
            return;
        }
        // With nothing selected the record keeps its previous ID rather than being cleared.
        if(cmbDistrict.getSelectedItem()!=null)
           districtplant.setID(((obvatia.bl.delivery.District)cmbDistrict.getSelectedItem()).getID());
        districtplant.setEmployee(srfEmployee.getSelectedEmployee());
        // The plant link is always taken from the parent, so it cannot be changed on this form.
        districtplant.setPlant((Plant)this.getParentObject());
    }

    public PersistentObject load(long oID) throws Exception {
        // The lookup is keyed by both the record ID and the parent plant's ID, so a parent must be
        // set.
        return  ProxyAppServer.getInstance().getPlantMgr().getDistrictPlant(oID,this.getParentObject().getID());
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().updateDistrictPlant((DistrictPlant)getCurrentObject());
    }

    public void create() throws Exception {
        DistrictPlant po = (DistrictPlant) getCurrentObject();
        // The server returns the ID of the new record, which replaces the one set from the combo
        // box; code and description are then copied from the selected district, so a district must
        // be selected before create runs.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().addDistrictPlant(po));
        po.setCode(((District) cmbDistrict.getSelectedItem()).getCode());
        po.setDescription(((District) cmbDistrict.getSelectedItem()).getDescription());
    }

    public void remove() {
    }

    public javax.swing.JComponent getFocusedComponent(int mode) {
        // Initial focus follows the same mode split as enabling the combo box, so it never lands
        // on a disabled district field.
        switch (mode) {
            case 1:
            case 4:
                return cmbDistrict;
            default:
                return srfEmployee;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                       GRAPHIC UI
    ///////////////////////////////////////////////////////////////////////////

    protected void initialize(){
        ABSResourceBundle res = ABSResourceBundle.getBundle("District_Res");

        //PLANT
        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblPlant.setLabelFor(txtPlant);
        // Disabled because the plant comes from the parent object.
        txtPlant.setEnabled(false);

        //DISTRICT
        lblDistrict = new JLabel();
        lblDistrict.setText(res.getString("District"));
        cmbDistrict = DistrictComboBox.createComboBox();
        cmbDistrict.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblDistrict.setLabelFor(cmbDistrict);

        //EMPLOYEE
        lblEmployee = new JLabel();
        lblEmployee.setText(res.getString("lblDistrictManager"));
        srfEmployee = new JABSEmployeeSearchField("Route");
        // Marks the employee as required.
        srfEmployee.setNotNull(true);
        srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfEmployee.setFilterForActivePlantAndDialog(true);
        lblEmployee.setLabelFor(srfEmployee);        
    }
    
    protected void jbInit() {
    	
    	// The widgets must exist before they are placed in the grid below.
    	initialize();
        
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // Row 1 holds the plant, row 2 the district and row 3 the employee, with labels in column
        // 1 and inputs in column 2.
        gridBagPanel.addComponent(lblPlant,1,1);
        gridBagPanel.addComponent(txtPlant,1,2);
        gridBagPanel.addComponent(lblDistrict,2,1);
        gridBagPanel.addComponent(cmbDistrict,2,2);
        gridBagPanel.addComponent(lblEmployee,3,1);
        gridBagPanel.addComponent(srfEmployee,3,2);
        
        this.setLayout(new BorderLayout());
        this.add(gridBagPanel,BorderLayout.WEST);

    }
}
