/*
 * Shows purchase order headers with code "40" for the selected stockroom, or for any stockroom
 * when advanced purchasing is on. The delete button is hidden and the modify button is relabelled.
 * Its dialog open and close hooks report dialog kind 3 to the owning status form, which keeps the
 * stockroom combo locked until every dialog has closed.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

public class PurchaseOrdersCompletedStatusControlTable extends PurchaseOrdersStatusControlTable {

    ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
    JABSPresentationObject parentPresentationObject;
	
	public PurchaseOrdersCompletedStatusControlTable() {
        
    	btnModify.setText(res.getString("btnModify_Text"));
        if (ABSSettings.isShowToolbarText())
        	btnModify.setABSText();
        btnDelete.setVisible(false);
    }
    

    
    public Collection getCollection(SelectionCriteria sc) throws Exception {
    	// Without a stockroom this returns null and queries nothing; a null criteria object is
    	// replaced with an empty one.
    	if (stockroom==null) return null;
    	if (sc==null) sc = new SelectionCriteria();
    	if (!hasADVANCEDPURCHASING)
    	   sc.addConditionWithDeletePrevious("stockRoom",1, stockroom.getID(), 9);
    	sc.addConditionWithDeletePrevious("code",1,"40", 9);
    	
    	return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderHeader.class);
    }
    
    public void populate(StockRoom stockroom) {
		// The stockroom is assigned first because getCollection reads it during any reload.
		this.stockroom = stockroom;
		setParentObject(stockroom);
		super.populateLastSelectionCriteria();
	}



	@Override
	public void setParent(JABSPresentationObject parentPresentationObject) {
		this.parentPresentationObject = parentPresentationObject;
	}

	
	
	@Override
	public void dialogOpened() {
		super.dialogOpened();
		if (parentPresentationObject!=null) 
			 ((PurchaseOrderStatusControlForm)parentPresentationObject.getParentDataEntryForm()).setStockroomSelectionEnabled(false,3);
	}
	
	@Override
	public void dialogClosed() {
		super.dialogClosed();
		// Closing clears only kind 3's flag, so the form re-enables the combo only if no other
		// status dialog is still open.
		if (parentPresentationObject!=null) 
			 ((PurchaseOrderStatusControlForm)parentPresentationObject.getParentDataEntryForm()).setStockroomSelectionEnabled(true,3);
	}


}
