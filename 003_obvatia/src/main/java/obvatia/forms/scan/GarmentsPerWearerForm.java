/*
 * Hosts the JGarmentsPerWearer presentation, which shows garments for a chosen customer and
 * wearer. Focus requests, enabling and garment-selection changes are passed through to that
 * presentation and its customer and wearer fields. setCustomerWearer presets a customer, a wearer
 * and an inventory, runs the presentation's selection handlers in order and then locks both
 * fields. The form has no persistent or parent object of its own, and actionOpen always declines.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class GarmentsPerWearerForm  extends JDataEntryPanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle( "GarmentsPerWearer_Res" );
    JGarmentsPerWearer presentation;
    /**
     * 
     * @param f parent frame
     */
    public GarmentsPerWearerForm(Frame f)
    {
        this( 0, f );
    }
    /**
     * @param accessType access type
     * @param f parent frame
     */
    public GarmentsPerWearerForm(int accessType, Frame f)
    {
        super(accessType, f, "", false);
        this.setTitle( res.getString("titleGarments_Per_Wearer") ); 
    }

    /**
     * Do nothing for JGarmentsPerWearer
     */
    protected void actionEnterPressed()
    {
        
    }
    
    /**
     * Create the JGarmentsPerWearer presentation
     * @return the presentation object
     */
    protected JABSPresentationObject createPresentationObject()
    {
        presentation = new JGarmentsPerWearer();
        presentation.setParentPresentationObject(this);
        return presentation;
    }
    
    public void actionGarmentsSelectionChanged()
    {
        if (presentation != null)
            presentation.actionGarmentsSelectionChanged();       
    }
    
    protected PersistentObject getPersistentObject()
    {
        return null;
    }
    
    public void firstModifiableFieldGetFocus()
    {
        // presentation is used without a null check here, so it must already have been created.
        presentation.srfWearer.grabFocus();
    }
    
    public PersistentObject getParentObject()
    {
        return null;
    }

    public void actionModify()
    {
    }

    public void firstKeyFieldGetFocus()
    {
        // Rather than moving focus, this selects the customer field's default value.
        presentation.srfCustomer.selectDefaultValue();
    }

    public boolean actionOpen(int mode, JABSTable table, PersistentObject object){
        return false;
    }
    
    public void enableAllFields()
    {
        super.enableAllFields();
        this.presentation.setEnabled(true);       
    }
    
    public void enableKeyFields()
    {
        // Only the customer field is counted as a key field, so the wearer field keeps its current
        // state.
        this.presentation.srfCustomer.setEnabled(true);       
    }
    
    public void setCustomerWearer(Customer customer, WearerEmployment wearer, WearerInventory wi, int selectedEmployment)
    {
        // The customer is set with the active filter turned off, and customerSelected runs before
        // the wearer is set. The wearer's inventory and selected employment are then applied
        // before wearerSelected runs. Both fields end up disabled so the preset pair cannot be
        // changed.
        presentation.srfCustomer.setPersistentObject(customer);
        presentation.srfCustomer.setFilterForActive(false);
        presentation.customerSelected();
        presentation.srfWearer.setPersistentObject(wearer);
        presentation.setWearerInventory(wi,selectedEmployment);
        presentation.wearerSelected();
        presentation.srfCustomer.setEnabled(false);
        presentation.srfWearer.setEnabled(false);
    }
}
