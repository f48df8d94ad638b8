/*
 * Edits a customer's container recording settings in a dialog built around a JContainerRecording
 * presentation object. It opens with the save button disabled and the record navigation buttons
 * hidden. On save it stores the presentation object, hides itself and restores an iconified parent
 * frame. It then copies four container fields from the edited customer into the parent JCustomer
 * form's initialCustomer and marks that form changed. Cancel and close both go through
 * actionClose, which keeps the dialog open when canChangeRecord returns false.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JCustomer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

public class ContainerRecordingDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	protected Frame parentFrame;
	private Customer cust;
	protected JABSPresentationObject parentDataEntryForm;
	
	public ContainerRecordingDialog(int accessLevel, JABSPresentationObject parentDataEntryForm, Frame parentFrame, Customer customer, int mode) throws Exception {
		// The null argument means the dialog is built without a table model.
		super(accessLevel, null, false);
		
		setTitleForm(res.getString("btnContainerRecording"));
		titleLabel.setText(res.getString("btnContainerRecording"));
		setLocationRelativeTo(parentFrame);
		absPresentationObject.setCurrentObject(customer);
		updateNavigationButtons();
		
		btnSave.setEnabled(false);
		
		this.parentFrame = parentFrame;
		cust = customer;	
		this.parentDataEntryForm = parentDataEntryForm; 
		
		// The access level drops to 1 only when a parent frame is given and the mode is 3; with no
		// frame the mode is ignored.
		if (parentFrame!=null) {
            if (mode == 3) {
                setAccessLevel(1);
            }
        }
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JContainerRecording(cust);
	}

	protected void updateNavigationButtons() {
		btnFirst.setVisible(false);
		btnNext.setVisible(false);
		btnPrevious.setVisible(false);
		btnLast.setVisible(false);		
	}
	
	public synchronized boolean actionClose()
	{
		try {
			// An already hidden dialog returns true at once, so repeated close calls skip the
			// change check.
			if (!isVisible()) {
				return true;
			}
			if (!canChangeRecord()) {
				return false;
			}
			setVisible(false);
			// The iconified frame's location and size are captured before switching to NORMAL and
			// reapplied afterwards, so it reappears with its previous bounds.
			if (parentFrame!=null && parentFrame.getState() == Frame.ICONIFIED) {
				Point p = parentFrame.getLocation();
				Dimension size = parentFrame.getSize();
				parentFrame.setState(Frame.NORMAL);
				parentFrame.setLocation(p);
				parentFrame.setSize(size);
				parentFrame.setVisible(true);
			}
			if (parentFrame!=null) parentFrame.requestFocus();
			return true;
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	public boolean saveCurrentRecord() {
		// The finally block restores the default cursor on every exit path, including a failed
		// validation and an exception.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// A failed validation returns false without storing and without the error dialog
			// below.
			if (!validatePresentationObject()) {
				return false;
			}
			absPresentationObject.store();
			return true;
		} catch (Exception ex) {
			// A failed store shows a dialog and returns false, so actionSave leaves the dialog
			// open and does not touch the parent form.
			ExceptionHandler.handleWithDialog(ex,res.getString("msgCannot_save_records_"),this);
			return false;
		} finally {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	public boolean actionSave() {
		if (saveCurrentRecord()) {
			// The record has just been stored, so the changed flag is cleared before the dialog
			// hides.
			absPresentationObject.setSomethingChanged(false);
			setVisible(false);
			if (parentFrame!=null && parentFrame.getState() == Frame.ICONIFIED) {
				Point p = parentFrame.getLocation();
				Dimension size = parentFrame.getSize();
				parentFrame.setState(Frame.NORMAL);
				parentFrame.setLocation(p);
				parentFrame.setSize(size);
				parentFrame.setVisible(true);
			}
			if (parentFrame!=null) parentFrame.requestFocus();

            // The parent form must be a JCustomer and the presentation object a
            // JContainerRecording, or these casts fail. The owned container, completeness check
            // flag, report-to-email flag and contact person are copied, and the parent is flagged
            // changed so these values count as unsaved edits there.
            Customer c = (Customer)((JContainerRecording)getPresentationObject()).getCurrentObject();
            ((JCustomer)(parentDataEntryForm)).initialCustomer.setOwnedContainer(c.getOwnedContainer());
            ((JCustomer)(parentDataEntryForm)).initialCustomer.setCompletnessCheckContainer(c.isCompletnessCheckContainer());
            ((JCustomer)(parentDataEntryForm)).initialCustomer.setcNTUsageReportToEmail(c.iscNTUsageReportToEmail());
            ((JCustomer)(parentDataEntryForm)).initialCustomer.setcNTUsageReportContactPerson(c.getcNTUsageReportContactPerson());
            ((JCustomer)(parentDataEntryForm)).setSomethingChanged(true);
			return true;
		}
		return false;
	}

	public void actionCancel() {
		// The changed flag is set from the save button's state just before actionClose runs its
		// check.
		absPresentationObject.setSomethingChanged(btnSave.isEnabled());
		// ask to save if something changed: but that is done in actionClose
		actionClose();
	}
	
}
