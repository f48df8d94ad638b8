/*
 * Displays a right-aligned quantity for a product list per customer and opens a
 * JRealQuantityInCirculation dialog for it on demand. The dialog is created lazily on first open.
 * Until then setParentPO cannot read the quantity, so it sets shouldRefresh and openDialog loads
 * the quantity on first show.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.swing.JABSExternalField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.SwingConstants;

public class JABSRealQtyInCircField extends JABSExternalField {
	
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
	
	private ProductListPerCustomer plpc;
	/**
	 * True while the shown quantity has not been loaded for the current plpc; openDialog refreshes
	 * and clears it.
	 */
	private boolean    shouldRefresh  = false;
	private String title;
	private Frame  parentFrame;
	
  	
	public JABSRealQtyInCircField(Frame parent) {
	
		super();
		parentFrame=parent;
		
		setHorizontalAlignment(SwingConstants.RIGHT);
		
		setTitle(res.getString("titleQtyInCircHistory"));
		}

	/**
	 * Synchronized, so concurrent calls cannot both create the dialog.
	 */
	public synchronized void openDialog() {
		if (dialog == null) {
			dialog = new JRealQuantityInCirculation(parentFrame);
			dialog.setSize(500, 400);
			setDialog(dialog);
		}
		if (shouldRefresh) {
			refresh();
			shouldRefresh = false;
		}
		dialog.setVisible(true);
		
	}
	
	public void actionDestroy() {
		actionDestroy(false);
	}

	public void actionDestroy(boolean jpoPool) {
		super.actionDestroy(jpoPool);
	}
	
	public void closeDialog() {
		if (dialog != null) {
			dialog.setVisible(false);
			}		
	}
	
		
	public void setTitle(String title) {
		this.title = title;
	}
	
	public ProductListPerCustomer getParentPO() {
		return plpc;
	}
	
	/**
	 * Hides the dialog first. The quantity is loaded only for a saved plpc (ID above 0) with
	 * enableUndeuse4 true; otherwise the field shows 0 and the next open refreshes. A failed load
	 * goes to ExceptionHandler.
	 */
	public void setParentPO(ProductListPerCustomer plpc, boolean enableUndeuse4) {
		closeDialog();
		this.plpc = plpc;
		
		if (plpc != null && plpc.getID() > 0 && enableUndeuse4) {
							
			// Before the first open, no quantity is loaded and a refresh is marked for the first open.
			if (dialog != null) {
				try {
					((JRealQuantityInCirculation)dialog).setPlpc(plpc);
					setText(((JRealQuantityInCirculation)dialog).getQuantity());
					shouldRefresh = false;
				} catch( Exception ex) {
					ExceptionHandler.handle(ex);
				}
			} else {
				shouldRefresh = true;
			}
		} else {
			setText("0");
			shouldRefresh = true;
		}
	}
	
	/**
	 * Requires the dialog to exist; openDialog calls this only after creating it.
	 */
	public void refresh() {
		((JRealQuantityInCirculation)dialog).setPlpc(plpc);	
		setText(((JRealQuantityInCirculation)dialog).getQuantity());
	}
	

}
