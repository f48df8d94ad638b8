/*
 * Dialog that edits one specific ledger account link with a JSpecificLedgerAccountLink form. After
 * a successful save, it marks the table panel's parent presentation object as changed, including
 * externally changed data.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SpecificLedgerAccountLinkDialog extends JDataEntryDialog {
	ABSResourceBundle res = ABSResourceBundle.getBundle("SpecificLedgerAccountLink_Res");
	
	public SpecificLedgerAccountLinkDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel,myModel, false);
		setTitleForm(res.getString("titleLedger_Accounts_per"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JSpecificLedgerAccountLink(this);
	}
	
	/**
	 * The flags are set only when the inherited save succeeds. This requires the table panel to
	 * have a parent presentation object.
	 */
	public boolean saveCurrentRecord() {
		boolean bRet = super.saveCurrentRecord();
		if(bRet){
			tablePanel.getParentPresentationObject().setSomethingChanged(true);
			tablePanel.getParentPresentationObject().setExternalDataChanged(true);
		}
		return bRet;
	}

}
