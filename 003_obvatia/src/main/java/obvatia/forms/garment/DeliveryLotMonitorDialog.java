/*
 * Opens a window holding a garments-per-wearer form for one customer, wearer employment and wearer
 * inventory. The constructor stores its arguments, builds the form in jbInit, takes its access
 * level from the parent form, then packs and shows itself. Closing is vetoed if the form refuses
 * to destroy itself, and a close through actionClose has the parent wearer form reload its
 * inventory grid.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.forms.ABSSimpleFrame;
import obvatia.forms.MainFrame;
import obvatia.forms.scan.GarmentsPerWearerForm;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

public class DeliveryLotMonitorDialog extends ABSSimpleFrame
{

	GarmentsPerWearerForm garmentsForm;
	Customer customer;
	WearerEmployment wearer;
	WearerInventory wi;
    JABSPresentationObject parentDataEntryForm;
	int selectedEmployment;
	Frame frame;

	public DeliveryLotMonitorDialog()
    {
        // Centers on the main frame with no customer, wearer, inventory or parent, and -1 as the
        // employment.
        this(MainFrame.getInstance(), null, null, null, null, -1);
    }
	public DeliveryLotMonitorDialog(Frame frame, Customer customer, WearerEmployment wearer, WearerInventory wi, JABSPresentationObject parentDataEntryForm, int selectedEmployment)
    {
		super();
		this.frame = frame;
		this.customer = customer;
		this.wearer = wearer;
		this.wi = wi;
	    this.selectedEmployment = selectedEmployment;
		this.parentDataEntryForm = parentDataEntryForm;

		try
		{
	        // All fields are set before this call because jbInit passes frame, customer, wearer,
	        // wi and selectedEmployment on to the form.
	        jbInit();
	        if (parentDataEntryForm != null) {
		        // mode 3: parent form is view-only, so open the garments read-only
		        if (parentDataEntryForm.getMode() == 3 ) {
					garmentsForm.setAccessLevel(1);
					garmentsForm.actionGarmentsSelectionChanged();
				}
				else {
					// Otherwise the form gets the parent's own access level; with no parent it
					// keeps whatever level it was built with.
					garmentsForm.setAccessLevel(parentDataEntryForm.getAccessLevel());
				}
			}
		}
		catch(Exception e)
		{
			// A failure here is shown to the user, and the window is still shown.
			ExceptionHandler.handle(e);
		}
        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }

	@Override
    public void jbInit() throws Exception
    {
        super.jbInit();

        garmentsForm = new GarmentsPerWearerForm(frame);
        garmentsForm.setCustomerWearer(customer, wearer, wi, selectedEmployment);
        setTitleDialog(garmentsForm.getTitle());
        getContentPane().add(garmentsForm, BorderLayout.CENTER);
    }

    @Override
	public boolean actionsBeforeClosing()
    {
        // A false from the form's actionDestroy vetoes the close.
        if (garmentsForm != null && garmentsForm.actionDestroy() == false) {
            return false;
        }
        return true;
    }

    //Override processWindowEvent
    @Override
	protected void processWindowEvent(WindowEvent e)
    {
        super.processWindowEvent(e);
    }

    @Override
	public boolean actionClose()
    {
        // The parent must be a JWearer, as the cast requires; its grid reloads before the
        // superclass closes the window.
        if (parentDataEntryForm != null) {
            ((JWearer)parentDataEntryForm).repopulateWearerInventoryGrid();
        }
    	return super.actionClose();
    }

    public WearerEmployment getWearerEmployment() {
    	return wearer;
    }
}
