/*
 * Drop-down list of provision groups, created only through createComboBox so that the combo and
 * the model it keeps are the same object. refresh loads every provision group from the product
 * manager and empties the list on failure. refreshForActive loads only the groups that match the
 * "active" condition.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProvisionGroup;
import obvatia.models.product.ProvisionGroupComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class ProvisionGroupComboBox extends JABSComboBox 
{
	private ProvisionGroupComboModel model;

	private ProvisionGroupComboBox(ProvisionGroupComboModel model) 
	{
		super(model);
		this.model = model;
	}
    
    public static ProvisionGroupComboBox createComboBox() 
    {
    	ProvisionGroupComboModel mymodel = new ProvisionGroupComboModel();
		return new ProvisionGroupComboBox(mymodel);
    }

	/**
     * Refreshes the data in the combo.
     */
    public void refresh() 
    {
        try 
        {
            // A null SelectionCriteria asks for all provision groups, and the result is cast to
            // ArrayList for the model.
            Collection c = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, ProvisionGroup.class);
            model.setDataArray(( ArrayList ) c);
        } 
        catch (Exception ex) 
        {
        	ExceptionHandler.handle(ex);
            // After an error the list is emptied so it does not show stale entries.
            model.removeAllRows();            
        }
    }
    
    /**
     * Refreshes the data in the combo but only with the active provision groups to select from
     */
    public void refreshForActive()
    {
        ArrayList lines = null;
        
        try 
		{
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition( "active", 1, "Y", 9 );
            lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, ProvisionGroup.class);
		} catch (Exception ex) 
		{
			ExceptionHandler.handle( ex );
			return;
		}
        finally
        {
        	// The finally block also runs after the catch returns, so on failure the model
        	// receives lines as it stood, which is still null.
        	model.setDataArray( lines );
        }
    }
}
