/*
 * Hosts a JMaintainSalesNotes presentation inside a data entry panel whose save, open and modify
 * hooks do no work of their own. A route control can be set before or after the presentation
 * exists. The setter forwards it to a live presentation, and createPresentationObject passes the
 * stored value to a new one. firstKeyFieldGetFocus turns on the customer, stock room, group and
 * status controls, and closeComports delegates to the presentation.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class MaintainSalesNotesForm extends JDataEntryPanel {

	transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainSalesNotes_Res"); //$NON-NLS-1$

	private JMaintainSalesNotes presentation;

	Frame parentFrame;

	int dialogType;

	//~ Constructors ---------------------------------------------------------------------------------

	public MaintainSalesNotesForm(Frame f) {
        // Uses access type 0 by default.
        this(0, f);
    }

	public MaintainSalesNotesForm(int accessType, Frame f) {
		super(accessType, f, "", false); //$NON-NLS-1$

		parentFrame = f;
		dialogType = 7;

		setTitle(res.getString("titleMaintainSalesNotes")); //$NON-NLS-1$
	}

	//~ Private Attributes ---------------------------------------------------------------------------

	private RouteControl paramRouteControl;

	public void setParamRouteControl(RouteControl paramRouteControl) {
		this.paramRouteControl = paramRouteControl;
		// Before the presentation exists the value is only stored, and createPresentationObject
		// passes it on later.
		if (presentation != null) {
            presentation.setParamRouteControl(this.paramRouteControl);
        }
	}

	public RouteControl getParamRouteControl() {
		return paramRouteControl;
	}

	public PersistentObject getParentObject() {
		// The panel has no parent object.
		return null;
	}

	public boolean actionOpen(int type, JABSTable table, PersistentObject object) {
		// Opening is not handled here and always reports false.
		return false;
	}

	public boolean actionSave() {
		// Always reports success without saving anything in this class.
		return true;
	}

	public void actionEnterPressed() {
	}

	/**
	 * @see obvatia.swing.JDataEntryPanel#enableKeyFields()
	 */
	public void enableKeyFields() {

	}

	public void enableAllFields() {
		super.enableAllFields();
	}

	public void firstModifiableFieldGetFocus() {
	}

	public void firstKeyFieldGetFocus() {
		//do the key field enable
		if (presentation == null) {
			return;
		}
		else {
			// Enables every selection control, including the _All set of stock room, group, status
			// and invoice controls.
			presentation.srfCustomer.setEnabled(true);

			presentation.cmbStockRoom.setEnabled(true);
			presentation.btnGroupSelect.setEnabled(true);
			presentation.cbNew.setEnabled(true);
			presentation.cbInProgress.setEnabled(true);
			presentation.cbCompleted.setEnabled(true);
			presentation.cbCancelled.setEnabled(true);

			presentation.btnGroupInvoice.setEnabled(true);

			presentation.rbBU.setEnabled(true);

			presentation.cmbStockRoom_All.setEnabled(true);
			presentation.btnGroupSelect_All.setEnabled(true);
			presentation.cbNew_All.setEnabled(true);
			presentation.cbInProgress_All.setEnabled(true);
			presentation.cbCompleted_All.setEnabled(true);
			presentation.cbCancelled_All.setEnabled(true);
			presentation.btnGroupInvoice_All.setEnabled(true);
		}
	}

	protected JABSPresentationObject createPresentationObject() {
		presentation = new JMaintainSalesNotes();
		// Passes the stored route control, which is null if none has been set yet.
		presentation.setParamRouteControl(paramRouteControl);
		// Links the presentation back to this panel.
		presentation.setParentPresentationObject(this);
		presentation.setEnabled(true);
		return presentation;
	}

	protected PersistentObject getPersistentObject() {
		// No persistent object is edited by this panel.
		return null;
	}

	public void actionModify() {
	}

	public boolean actionClose() {
		return super.actionClose();
	}

	public void closeComports() {
		// Guards against closing before the presentation is created.
		if (presentation != null) {
			presentation.closeComports();
		}
	}
}
