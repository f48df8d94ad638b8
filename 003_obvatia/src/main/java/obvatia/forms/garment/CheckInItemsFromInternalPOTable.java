/*
 * Narrows the check-in table to lines of internal purchase orders, using the purchase order
 * currently selected on the parent JCheckInItemsFromPO form.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

public class CheckInItemsFromInternalPOTable extends CheckInItemsFromPOTable {
    /** Creates a new instance of CheckInItemsFromInternalPOTable */
    public CheckInItemsFromInternalPOTable(JABSPresentationObject parent) {
        super(parent);
    }
    
    
    /**
     * Must be overriden because only internal purchase orders lines are supposed to be displayed in this table.
     *
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // Stays -1 unless the parent is a JCheckInItemsFromPO with a selected order.
        long purchaseOrderHeaderID = -1;
        
        if (getParentPresentationObject() != null &&
                getParentPresentationObject() instanceof JCheckInItemsFromPO){
            PurchaseOrderHeader purchaseOrderHeader = ((JCheckInItemsFromPO)getParentPresentationObject()).getSelectedPurchaseOrderHeader();
            if (purchaseOrderHeader != null){
                purchaseOrderHeaderID = purchaseOrderHeader.getID();
            }
        }
        
        // Any ID of zero or less returns null without querying, so nothing loads before an order
        // is chosen; otherwise the inherited incomplete-lines check box decides the filter.
        if (purchaseOrderHeaderID > 0)
            return ProxyAppServer.getInstance().getStockRoomMgr().getCollectionForCheckInItemsFromInternalPO(purchaseOrderHeaderID, cbOnlyShowIncompleteLines.isSelected());
        else
            return null;
    }
    
}
