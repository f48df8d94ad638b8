/*
 * Data entry form for a customer inventory count, with a JCustomerInventoryCount presentation
 * whose customer search field is the key field. The constructor takes its title from the
 * CustomerInventoryCount_Res bundle and picks its mode from the access level.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.util.ArrayList;

/**
 * Creates a form for Inventory Count...
 */
public class CustomerInventoryCountForm extends JDataEntryPanel { 
    ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerInventoryCount_Res");
    JCustomerInventoryCount presentation;

    public Customer mainCustomer;
    
    private ArrayList drivingDates;
    /**
     * Calls the general constructor with access level 0
     *
     * @param f Frame The parent frame
     */
    public CustomerInventoryCountForm(Frame f) {
        // Delegates with access level 0, which makes the form open in mode 2.
        this(0, f); 
	actionModify();
    }

    /**
     * Creates the form with the given access level
     * @param accessType int
     * @param f Frame
     */
    public CustomerInventoryCountForm(int accessType, Frame f) {
        super(accessType, f, "", false);
	setTitle(res.getString("Title"));
        actionModify();
	// Access level 0 gives mode 2; any other level gives mode 3, so level 1 yields mode 3.
	setMode(getAccessLevel() == 0 ? 2 :         
         3);
    }

    protected JABSPresentationObject createPresentationObject(){
        // Keeps the presentation in a field so the focus and enable methods can reach its
        // srfCustomer field.
        presentation = new JCustomerInventoryCount();
        presentation.setParentPresentationObject(this);
        return presentation;
    }    

    protected void actionEnterPressed() {
    }
      
    public void firstKeyFieldGetFocus() {
    	presentation.srfCustomer.selectDefaultValue ();
    }
    
    public void enableKeyFields() {
    	// Does nothing until createPresentationObject has set presentation.
    	if (presentation != null) {
    		presentation.srfCustomer.setEnabled(true);
    	}
    }

    public void firstModifiableFieldGetFocus() {      
    }

    public boolean actionDestroy(){
        if(!super.actionDestroy()){
            return false;
        }
        return true;
    }

    public void setAccessLevel(int accessLevel) {
        super.setAccessLevel(accessLevel);
        // After the superclass stores the level, level 1 switches the form to mode 3.
        if (accessLevel == 1) {            
            setMode(3);
        }
    }

}
