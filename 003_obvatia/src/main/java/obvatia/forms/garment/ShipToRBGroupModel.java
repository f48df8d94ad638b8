/*
 * Radio-button model offering four ship-to choices, each with a label from the purchase order
 * bundle.
 */
package obvatia.forms.garment;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class ShipToRBGroupModel extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
    
    public ShipToRBGroupModel(){
        // Each option's value equals its array index, 0 to 3, so a value also locates its label in
        // optionText.
        optionValues = new int[4];
        optionText = new String[4];
        
        optionValues[0] = 0;
        optionText[0] = res.getString("rbShipToOrderingStockroom");
        
        optionValues[1] = 1;
        optionText[1] = res.getString("rbShipToOtherStockroom");
        
        optionValues[2] = 2;
        optionText[2] = res.getString("rbShipToCustomer");
        
        optionValues[3] = 3;
        optionText[3] = res.getString("rbShipToSpecificDeliveryAddress");
    }
}
