package obvatia.forms.contract;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Shows, for the customer selected in the compliancy rule customers table, the compliancy status
 * of the products for one group attribute (JProductCompliancyStatus). Nothing is stored from
 * here.
 */
public class ProductCompliancyStatusDialog extends JDataEntryDialog {

	public ProductCompliancyStatusDialog(int accessLevel, IABSTableModel tableModel) throws Exception {
		super(accessLevel, tableModel, false);
		setTitleForm(ABSResourceBundle.getBundle("ContractComponents_Res").getString("titleProductCompliancyStatus"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JProductCompliancyStatus();
	}
}
