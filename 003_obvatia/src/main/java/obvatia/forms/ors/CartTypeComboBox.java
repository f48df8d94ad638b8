/*
 * Combo box of cart types filled from the server; the private constructor forces creation through
 * createComboBox, which loads every type immediately.
 */
package obvatia.forms.ors;

import obvatia.models.ors.CartTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

public class CartTypeComboBox extends JABSComboBox{
	private CartTypeComboModel model;
	
	private CartTypeComboBox(CartTypeComboModel model) {
		super(model);
		this.model = model;
	}

	public static CartTypeComboBox createComboBox() {
		CartTypeComboModel ccTableModel = new CartTypeComboModel();
		CartTypeComboBox cmb = new CartTypeComboBox(ccTableModel);
		cmb.refresh();
		return cmb;				
	}
	
	public void refresh() {
		try {
			// A null criteria loads all cart types. On any failure the error is reported and the
			// model is emptied, so no stale types stay selectable.
			model.setDataArray(ProxyAppServer.getInstance().getOrsMgr().getAllCartTypesForComboBox(null));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}									
	}
	
	public void refresh(SelectionCriteria sc) {
		try {
			model.setDataArray(ProxyAppServer.getInstance().getOrsMgr().getAllCartTypesForComboBox(sc));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}									
	}
}
