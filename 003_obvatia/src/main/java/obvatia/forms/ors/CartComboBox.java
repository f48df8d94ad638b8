/*
 * Combo box of carts whose model is filled from the ORS manager using criteria built from the
 * current business unit's plant. refresh lists that plant's carts with cart type category 2 and
 * status "10", plus a condition on cleanroomBatch. refreshModify drops the status and
 * cleanroomBatch conditions and passes a batch ID to a separate query. In both, a failure is
 * reported through ExceptionHandler and the model is emptied.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.Cart;
import obvatia.models.ors.CartComboBoxModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CartComboBox extends JABSComboBox {
	/**
	 * The same model given to super, kept with its concrete type so the refresh methods can fill
	 * and clear it.
	 */
	private CartComboBoxModel model;
    
    public CartComboBox(CartComboBoxModel model) {
        super(model);
        this.model = model;
    }
    public static CartComboBox createComboBox() {
    	
    	CartComboBoxModel mymodel = new CartComboBoxModel();
    	
        return new CartComboBox(mymodel);
        
    }
    
    
    
    public void refresh() {
    	
    	
        
        try {
        	
        	SelectionCriteria sc= new SelectionCriteria();
        	// If there is no current business unit or plant, this throws, and the catch below
        	// empties the model.
        	sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
        	sc.addCondition("carttypeCategory", 1, Integer.valueOf(2), 9);
        	sc.addCondition("status", 1, "10", 9);
        	sc.addCondition("cleanroomBatch", 13, null, 9);
        	
        	
            List<Cart> c = ProxyAppServer.getInstance().getOrsMgr().getCollectionForCartComboBox(sc);
            // The result must be an ArrayList, or the cast throws and the catch empties the model.
            // refreshModify copies the result into a new ArrayList instead of casting.
            model.setDataArray((ArrayList)c);
        } catch (Exception ex) {
            ExceptionHandler.handle(
                    ex);
            model.removeAllRows();
        }
    }
    public void refreshModify(long batchId) {
    

        try {
        	
        	SelectionCriteria sc= new SelectionCriteria();
        	sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
        	sc.addCondition("carttypeCategory", 1, Integer.valueOf(2), 9);
        	List<Cart> c =  ProxyAppServer.getInstance().getOrsMgr().getCollectionForCartComboBoxModifyBatch(sc, batchId);
            ArrayList<Cart> carts = c.stream()
                    .collect(Collectors.toCollection(ArrayList::new));
        	model.setDataArray(carts);
        } catch (Exception ex) {
            ExceptionHandler.handle(
                    ex);
            model.removeAllRows();
        }
    }

}
