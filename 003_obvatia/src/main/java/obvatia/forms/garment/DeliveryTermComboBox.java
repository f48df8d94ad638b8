/*
 * Provides combo boxes of delivery terms, built only through the static factories because the
 * constructor is private. createComboBox fills the model from the delivery manager with all terms
 * or only active ones, while createEmptyComboBox starts with no data and can highlight inactive
 * terms. refreshCurency later swaps the model's data for the active terms of one currency.
 */
package obvatia.forms.garment;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.models.garment.DeliveryTermComboBoxModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class DeliveryTermComboBox extends JABSComboBox
{
    /**
     * Kept so refreshCurency can replace the rows in the same model the box shows.
     */
    private DeliveryTermComboBoxModel model;
    
    private DeliveryTermComboBox(DeliveryTermComboBoxModel model)
    {
        super(model);
        this.model = model;
    }
    
    public static DeliveryTermComboBox createComboBox(boolean onlyActive)
    {
        ArrayList data = null;
        SelectionCriteria sc = new SelectionCriteria();
        if(onlyActive) {
        	sc.addCondition("active", 1, true, 9);
        }
        try
        {
           // If the call fails, the error is handled and the model is built from null data, so the
           // box is still created.
           data = ProxyAppServer.getInstance().getDeliveryMgr()
                .getAllDeliveryTerms(sc);
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        DeliveryTermComboBoxModel model 
                = new DeliveryTermComboBoxModel(data);
        return new DeliveryTermComboBox(model);
    }
    
    public void refreshCurency(long currencyID) {

    	try
         {
    		SelectionCriteria sc = new SelectionCriteria();
    		sc.addCondition("active", 1, true, 9);
    		sc.addCondition("CURRENCY", 1, currencyID, 9);
    		ArrayList dataArray = ProxyAppServer.getInstance().getDeliveryMgr()
                    .getAllDeliveryTerms(sc);
    		// On failure this line is skipped, so the box keeps its previous terms.
    		model.setDataArray(dataArray);
         }
         catch(Exception ex)
         {
             ExceptionHandler.handle(ex);
         }
    }
    
    public static DeliveryTermComboBox createEmptyComboBox(boolean displayInactiveHighlighted)
    {
        DeliveryTermComboBoxModel model 
                = new DeliveryTermComboBoxModel(null);
        if(displayInactiveHighlighted) {
	        return new DeliveryTermComboBox(model) {
	            @Override
				protected boolean shouldAppearHightlighted(Object obj)
	            {
	                // Only DeliveryTerm items that are not active are highlighted; anything else,
	                // null included, is drawn normally.
	                if(obj != null && obj instanceof DeliveryTerm)
	                {
	                    return !((DeliveryTerm)obj).isActive();
	                }
	                else return false;
	            }
	        };
        }
        else {
	        return new DeliveryTermComboBox(model);
        }
    }
}
