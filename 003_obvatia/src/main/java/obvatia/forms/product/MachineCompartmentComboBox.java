/*
 * Combo box of machine compartments from the current business unit's plant, limited to active ones
 * and, through the second refresh, to one washing process. Each refresh builds its
 * SelectionCriteria, fetches MachineCompartment objects with the product manager's genericGetAll
 * and replaces the model's rows. On any exception the error is reported and the rows are cleared,
 * so no stale entries stay in the list.
 */
package obvatia.forms.product;

import obvatia.bl.product.MachineCompartment;
import obvatia.models.product.MachineCompartmentComboBoxModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class MachineCompartmentComboBox extends JABSComboBox 
{
	
	/** Handle to the MachineCompartmentComboBoxModel */
	private MachineCompartmentComboBoxModel model;
	
	/************************************************************************************************************
	 * Creation & Initialization
	 ***********************************************************************************************************/
	
	public MachineCompartmentComboBox(MachineCompartmentComboBoxModel model) 
	{
		super(model);
		// table and popup come from the superclass and exist once super(model) returns; the first
		// column gets half the total width, for example 300 pixels gives 150, and 301 also gives
		// 150 by integer division.
		int totalWidth = table.getColumnModel().getTotalColumnWidth();
		popup.setFirstColumnWidth(totalWidth/2);
		this.model = model;
	}
	
	/**
	 * Creates a MachineCompartmentComboBox with a new model
	 */
	public static MachineCompartmentComboBox createComboBox()
	{
		MachineCompartmentComboBoxModel mymodel = new MachineCompartmentComboBoxModel();
		return new MachineCompartmentComboBox(mymodel);
	}
	
    /************************************************************************************************************
     * Data manipulation methods
     ***********************************************************************************************************/
    
    public void refresh()
    {
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            // The plant ID is read at each refresh, so a change of current business unit is picked
            // up on the next call.
            sc.addCondition("plant", 
                    1,
                    ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 
                    9);
            sc.addCondition("active", 
    		        1, 
    		        true, 
    		        9);
            ArrayList<MachineCompartment> m = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,MachineCompartment.class);
            model.setDataArray(m);
        }catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
            // Any exception counts here, including one raised while reading the current business
            // unit or its plant.
            model.removeAllRows();
        }        
    }

	/**
	 * Refreshes the combo with the active compartments of the current plant
	 * for the given washing process
	 */
	public void refresh(long washingProcessID) 
	{
	    try
	    {
	        SelectionCriteria sc = new SelectionCriteria();
	        sc.addCondition("plant", 
	                1,
	                ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 
	                9);
	        sc.addCondition("active", 
		        1, 
		        true, 
		        9);
	        // Extends the plant and active criteria of the no-argument refresh with the washing
	        // process ID.
	        sc.addCondition("washingProcess", 
		        1, 
		        washingProcessID, 
		        9);
	        ArrayList<MachineCompartment> m = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,MachineCompartment.class);
	        model.setDataArray(m);
	    }catch(Exception ex)
	    {
	        ExceptionHandler.handle(ex);
	        model.removeAllRows();
	    }        
	}
}
