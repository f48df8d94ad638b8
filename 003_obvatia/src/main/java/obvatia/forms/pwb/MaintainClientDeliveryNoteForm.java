/*
 * Data-entry form for client delivery notes, whose work is done by a JMaintainClientDeliveryNote
 * presentation object. createPresentationObject creates that object and stores it, and the form's
 * setters pass customer, client, note IDs, dashboard flag and route control on to it. Most setters
 * check first whether the presentation exists and return false or do nothing if it does not. Enter
 * and the focus hooks do nothing, because the form has no key fields.
 */
package obvatia.forms.pwb;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Client;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.util.ArrayList;

/**
 * <p>Title: MaintainClientDeliveryNoteForm</p>
 *
 * <p>Description: Presentation for the Maintain Client Delivery Notes form. Essentially, nothing much
 * happens other than setting up the presentation object. </p>
 *
 */
public class MaintainClientDeliveryNoteForm extends JDataEntryPanel {
	private static final long serialVersionUID = 1L;
	
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

    protected JMaintainClientDeliveryNote presentation;

    public MaintainClientDeliveryNoteForm( Frame parentFrame ) {

        // An access level of 0 is used when the caller gives none.
        this(0, parentFrame);
    }

    public MaintainClientDeliveryNoteForm( int intAccessLevel, Frame parentFrame) {

        super( intAccessLevel, parentFrame, "", false );

        // the form has no key object to modify: its grid keeps the form's access level, which the inquiry start took
        presentation.setAccessLevel( getAccessLevel() );

        setTitle( res.getString( "Title" ) );
    }

    @Override
    public void disableAllFields() {

        super.disableAllFields();

        // After the base class disables the fields, null is passed to the presentation's
        // mapObjectToScreen.
        if ( presentation != null )
            presentation.mapObjectToScreen( null );
    }

    @Override
    protected void actionEnterPressed() {

    }

    @Override
    protected JABSPresentationObject createPresentationObject() {

        presentation = new JMaintainClientDeliveryNote();
        // Setting the parent and access level here ties the new presentation to this form before
        // it is returned to the framework.
        presentation.setParentPresentationObject( this );
        presentation.setAccessLevel(getAccessLevel());

        return presentation;
    }

    @Override
    public void firstKeyFieldGetFocus() {

    }

    @Override
    public void enableKeyFields() {

        if ( presentation != null )
            presentation.setDefaultControlsEnabled();
    }

    @Override
    public void firstModifiableFieldGetFocus() {

    }

    public boolean setResidentialPackingNoteId(ArrayList<Long> residentialDeliveryNoteId) {

        // Returns false while no presentation exists, so the caller can tell that the IDs were not
        // applied.
        if ( presentation == null ) {
            return false;
        }
        
        presentation.setResidentialDeliveryNoteIds(residentialDeliveryNoteId);
        
        // The header controls are disabled once the note IDs have been set.
        presentation.disableHeaderControls();

        return true;
    }

    public boolean setCustomer(Customer cust) {

        if ( presentation == null ) {
            return false;
        }
        
        presentation.setCustomer(cust);
        
        return true;
    }

    public boolean setClient(Client client) {

        if ( presentation == null ) {
            return false;
        }
        
        presentation.setClient(client);
        
        return true;
    }
    
    public void setCalledFromDashboard(boolean calledFromDashboard) {
        if (presentation == null) {
            return;
        }
        
        presentation.setCalledFromDashboard(calledFromDashboard);
    }
    
    public boolean isCalledFromDashboard() {

        if ( presentation == null ) {
            return false;
        }
        
        // Gives false when there is no presentation, the same as a form that was not opened from
        // the dashboard.
        return presentation.isCalledFromDashboard();
    }
    
    public void setRouteControl(RouteControl rc) {
        presentation.setRouteControl(rc);
    }

}
