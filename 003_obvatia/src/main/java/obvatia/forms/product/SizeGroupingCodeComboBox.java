/*
 * Combo box of size grouping codes whose contents come from the product manager through refresh;
 * getDataArray exposes the loaded model data. A private constructor behind createComboBox ties the
 * combo and its model field to one instance.
 */
package obvatia.forms.product;

import obvatia.bl.product.SizeGroupingCode;
import obvatia.models.product.SizeGroupingCodeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class SizeGroupingCodeComboBox extends JABSComboBox {

	
	private SizeGroupingCodeTableModel model;
	
	private SizeGroupingCodeComboBox(SizeGroupingCodeTableModel model){
		super(model);
		this.model = model;
	}
	
	public static SizeGroupingCodeComboBox createComboBox(){
		return new SizeGroupingCodeComboBox(new SizeGroupingCodeTableModel());
	}

	/**
	 * refresh the list of size grouping codes
	 *
	 */
	public void refresh(SelectionCriteria sc) {
		Collection codes = null;
		try {
			if (sc == null)
				sc = new SelectionCriteria();
			codes = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SizeGroupingCode.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// After a failed fetch the error is handled, codes stays null, and that null is still set
		// on the model.
		model.setDataArray((ArrayList)codes);
	}

	/**
	 * @return the loaded size grouping codes
	 */
	public ArrayList getDataArray() {
		return model.getDataArray();
	}	
}
