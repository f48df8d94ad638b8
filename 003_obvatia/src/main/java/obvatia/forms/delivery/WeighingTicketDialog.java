/*
 * Data-entry dialog for weighing tickets that is fixed to mode 3 and access level 1. The
 * constructor ignores its accessLevel argument, and the overrides below discard whatever callers
 * pass in.
 */
package obvatia.forms.delivery;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class WeighingTicketDialog extends JDataEntryDialog {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");

	public WeighingTicketDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		// Passes 1 instead of accessLevel, which matches the fixed value returned by
		// getAccessLevel.
		super(1, myModel, true);
		setTitleForm(res.getString("titleWeighingTicketsDialog")); 
	}

	@Override
	protected JABSPresentationObjectGeneric createPresentationObject() {
		return new JWeighingTicket(this);
	}
	
	@Override
	public  void setMode(int dialogMode) {
		super.setMode(3);
	}

	@Override
	public  int getMode() {
		return 3;
	}

	@Override
	public  void setAccessLevel(int accessLevel) {
		super.setAccessLevel(1);
	}

	@Override
	public  int getAccessLevel() {
		return 1;
	}	

}
