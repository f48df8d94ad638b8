/*
 * Combo box of size billing groups backed by a table model. It is created only through
 * createComboBox, so the combo and the model field share one instance. Callers fill it with one of
 * the refresh methods: by selection criteria, by product group and size code, with the standard
 * group alone, or with a prepared list. setDefaultStandardSizeBillingGroup then selects the first
 * standard group among whatever was loaded.
 */
package obvatia.forms.product;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.models.product.SizeBillingGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class SizeBillingGroupComboBox extends JABSComboBox {

	
	private SizeBillingGroupTableModel model;
	
	private SizeBillingGroupComboBox(SizeBillingGroupTableModel model){
		super(model);
		this.model = model;
	}
	
	public static SizeBillingGroupComboBox createComboBox(){
		return new SizeBillingGroupComboBox(new SizeBillingGroupTableModel());
	}

	/**
	 * refresh the list of values
	 *
	 */
	public void refresh(SelectionCriteria sc) {
		// If the fetch fails, the error is handled and the model is still set, with codes left
		// null.
		Collection codes = null;
		try {
			if (sc == null)
				sc = new SelectionCriteria();
			codes = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SizeBillingGroup.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray((ArrayList)codes);
	}

	/**
	 * refresh the list of values for ProductGroup and sizecode
	 *
	 */
	public void refresh(long productGroupID, String sizeCode) {
		Collection codes = null;
		Collection sbgSizeGroup = null;
		// An empty size code leaves the current list untouched.
		if(!sizeCode.equals("")){
			try {
				sbgSizeGroup = ProxyAppServer.getInstance().getProductMgr().getSizeBillingGroupForSize(productGroupID,sizeCode);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			// Falls back to all groups of the product group when the size has no specific groups
			// or the size lookup failed.
			if(sbgSizeGroup == null || sbgSizeGroup.isEmpty()){
				try {
					codes = ProxyAppServer.getInstance().getProductMgr().getSizeBillingGroupForProductGroup(productGroupID);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				model.setDataArray((ArrayList)codes);
			}else{				
				model.setDataArray((ArrayList)sbgSizeGroup);
			}
		}
	}
	
	public void refreshForSizeStar() {
		// Starts with an empty list, so a failed lookup leaves the combo empty rather than null.
		Collection codes = new ArrayList();
		try {
			SizeBillingGroup sg = ProxyAppServer.getInstance().getProductMgr().getStandardSizeBillingGroup();
			codes.add(sg);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray((ArrayList)codes);
	}
		
	
	public ArrayList getDataArray() {
		return model.getDataArray();
	}
	
	public void refreshSizeBillingGroupsPerProductGroup(ArrayList<SizeBillingGroup> availableSizeBillingGroup) {
		model.setDataArray(availableSizeBillingGroup);
	}

	public void setDefaultStandardSizeBillingGroup() {
		ArrayList<SizeBillingGroup> data = model.getDataArray();
		if(data != null && !data.isEmpty()){
			SizeBillingGroup defaultSizeBillingGroup = 
					data.stream().filter(x -> x.isStandard()).findFirst().orElse(null);
			setSelectedItem(defaultSizeBillingGroup);
		}		
	}
	
}
