/*
 * Dialog for viewing and saving one CustomerEfficiencyCheck, built on JDataEntryDialog with a
 * JDeliveryEfficiencyCheck panel. The constructor sets the title, puts the check into the panel,
 * hides the record navigation buttons and disables save. In mode 3 it also drops the access level
 * to 1. Saving validates the panel and sends its object to the customer manager's
 * createOrStoreCustomerEfficiencyCheck. After a save or a close, the dialog hides and brings the
 * parent frame back, restoring it from the iconified state when needed. A successful save marks
 * the parent JCustomer as changed.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerEfficiencyCheck;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

public class CustomerDeliveryEfficiencyCheckDialog extends JDataEntryDialog{


	protected JABSPresentationObject parentDataEntryForm;
	private CustomerEfficiencyCheck customerEfficiencyCheck;
	private Customer cust;

	protected Frame parentFrame;
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	 public CustomerDeliveryEfficiencyCheckDialog(int accessLevel,JABSPresentationObject parentDataEntryForm,Frame parentFrame,CustomerEfficiencyCheck customerEfficiencyCheck,int mode) throws Exception{

	 	// This class's fields are still unset while the superclass constructor runs. The check
	 	// reaches the panel through setCurrentObject below.
	 	super(accessLevel,null,false);
	 	setTitleForm(res.getString("btnDeliveryEfficiencyCheck_Text"));
	 	titleLabel.setText(res.getString("btnDeliveryEfficiencyCheck_Text"));

		setLocationRelativeTo(parentFrame);

		absPresentationObject.setCurrentObject(customerEfficiencyCheck);

		updateNavigationButtons();
		// Save starts disabled. actionCancel later reads its enabled state to set the panel's
		// changed flag.
		btnSave.setEnabled(false);

		this.parentFrame = parentFrame;
		this.customerEfficiencyCheck = customerEfficiencyCheck;
	    // The check must not be null, since its customer is read here.
	    this.cust = customerEfficiencyCheck.getCustomer();
		this.parentDataEntryForm = parentDataEntryForm;

		// view mode: read-only
		if (mode == 3) {
	    	setAccessLevel(1);
	    }


	 }


	 protected JABSPresentationObject createPresentationObject() {
    	return new JDeliveryEfficiencyCheck(customerEfficiencyCheck);
	 }


	 protected void updateNavigationButtons(){

	 	btnFirst.setVisible(false);
	 	btnNext.setVisible(false);
	 	btnPrevious.setVisible(false);
	 	btnLast.setVisible(false);

	 }

	 /**
	  * An already hidden dialog returns true at once. Otherwise canChangeRecord can stop the
	  * close, and a successful close only hides the dialog, without disposing it.
	  */
	 public synchronized boolean actionClose() {
	    try {
	      if (!isVisible()) return true;
	      if (!canChangeRecord()) {
	              return false;
	      }

	      setVisible(false);

	      // An iconified parent is set back to normal, with its location and size saved before the
	      // state change and reapplied after it.
	      if (parentFrame != null && parentFrame.getState() == Frame.ICONIFIED) {
	          Point p = parentFrame.getLocation();
	          Dimension size = parentFrame.getSize();
	          parentFrame.setState(Frame.NORMAL);
	          parentFrame.setLocation(p);
	          parentFrame.setSize(size);
	          parentFrame.setVisible(true);
	      }
	      if (parentFrame != null) {
	          parentFrame.requestFocus();
	      }

	      return true;

	     } catch (Exception e) {
	       ExceptionHandler.handle(e);
	       return false;
	    }
	  }


	 public boolean saveCurrentRecord() {
	        // The wait cursor shows for the whole save, and the finally block restores the default
	        // cursor on every path.
	        setCursor(new Cursor(Cursor.WAIT_CURSOR));
	        try {

	            // A failed validation returns false without a message from here. A server failure
	            // shows a dialog and also returns false.
	            if (!validatePresentationObject()) {
	                return false;
	            }

	            // The check saved is read from the panel, not from the field set in the
	            // constructor.
	            CustomerEfficiencyCheck customerEfficiencyCheck = (CustomerEfficiencyCheck)absPresentationObject.getCurrentObject();

	            ProxyAppServer.getInstance().getCustomerMgr().createOrStoreCustomerEfficiencyCheck(customerEfficiencyCheck);
	        } catch (Exception ex) {
	            ExceptionHandler.handleWithDialog(ex,
	                    res.getString("msgCannot_save_records_"), this);
	            return false;
	        } finally {
	            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	        }
	        return true;
	    }


	 /**
	  * Repeats the hiding and parent restore of actionClose without calling canChangeRecord. The
	  * changed flag is cleared first.
	  */
	 public boolean actionSave() {

		 if(saveCurrentRecord()) {

		     absPresentationObject.setSomethingChanged(false);
		     setVisible(false);
		     if (parentFrame != null && parentFrame.getState() == Frame.ICONIFIED) {
		         Point p = parentFrame.getLocation();
		         Dimension size = parentFrame.getSize();
		         parentFrame.setState(Frame.NORMAL);
		         parentFrame.setLocation(p);
		         parentFrame.setSize(size);
		         parentFrame.setVisible(true);
		      }

		      if (parentFrame != null) {
		          parentFrame.requestFocus();
		      }

		      CustomerEfficiencyCheck cec = (CustomerEfficiencyCheck)
		      ((JDeliveryEfficiencyCheck)getPresentationObject()).getCurrentObject();
		      ((JCustomer)parentDataEntryForm).setSomethingChanged(true);
		      return true;
		 	}
    	return false;
     }

	 public void actionCancel() {
	    // The changed flag follows the save button, enabled meaning changed, before actionClose
	    // runs its checks.
	    absPresentationObject.setSomethingChanged(btnSave.isEnabled());
	    actionClose();
	 }


}
