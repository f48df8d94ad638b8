/*
 * Edit dialog for linking a size billing group to a product group, built around a
 * JSizeBillingGroupPerProductGroup form. It holds the list of groups still free to choose, which
 * the owning table sets before the dialog opens. The list is stored as given and exposed through a
 * getter.
 */
package obvatia.forms.product;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class SizeBillingGroupPerProductGroupDialog extends JDataEntryDialog{

	/**
	 * Titles come from the product group bundle, unlike the other size billing group forms.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("ProductGroup_Res");
	private ArrayList<SizeBillingGroup> availableSizeBillingGroupList;
	
	public SizeBillingGroupPerProductGroupDialog(int accessLevel, IABSTableModel myModel)
			throws Exception {
		super(accessLevel, myModel, false, true);
		setTitleForm(res.getString("titleSizeBillingGroups"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JSizeBillingGroupPerProductGroup(); 
	}

	public ArrayList<SizeBillingGroup> getAvailableSizeBillingGroupList() {
		return availableSizeBillingGroupList;
	}

	public void setAvailableSizeBillingGroupList(
			ArrayList<SizeBillingGroup> availableSizeBillingGroupList) {
		this.availableSizeBillingGroupList = availableSizeBillingGroupList;
	}
	
	
}
