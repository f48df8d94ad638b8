package obvatia.forms.product;

import obvatia.bl.product.MRPCode;
import obvatia.models.product.MRPCodesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class MRPCodeComboBox extends JABSComboBox
{
	/** Handle to the MRPCodesTableModel */
	private MRPCodesTableModel model;

	/************************************************************************************************************
	 * Creation & Initialization
	 ***********************************************************************************************************/
	
	private MRPCodeComboBox(MRPCodesTableModel model) 
	{
		super(model);
		this.model = model;
	}
	
	/**
	 * Creates a MRPCodeComboBox
	 * that contains all the MRPCodes 
	 */
	public static MRPCodeComboBox createComboBox()
	{
		return new MRPCodeComboBox(new MRPCodesTableModel());
	}

	/**
	 * Refreshes the Combo with the list of available MRPCodes 
	 */
	public void refresh()
	{
		refresh(false);
	}

	/**
	 * Refreshes the Combo with the list of available MRPCodes
	 * @param onlyActiveMRPCodes
	 * 		True, if only Active MRPCodes are to be returned 
	 */
	public void refresh(boolean onlyActiveMRPCodes)
	{
		ArrayList lines = null;
		SelectionCriteria sc = null;
		try
		{
			if(onlyActiveMRPCodes)
			{
				sc = new SelectionCriteria();
				sc.addEqualCondition("ACTIVE", true);
			}			
			// Stays null if the load throws.
			lines = ProxyAppServer.getInstance().getProductMgr().getAllMRPCodes(sc);
			return;
		}catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}finally
		{
			// Runs on success and on failure, so after an error the model gets the null list.
			model.setDataArray(lines);
		}
		
	}

    public void refresh(SelectionCriteria sc)
    {
        Collection codes = null;
        try
        {
            // If this throws, codes stays null and the model is given null.
            codes = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,MRPCode.class);
        }catch(Exception ex)
        {
            ExceptionHandler.handle(ex) ;
        }

        // The cast assumes the manager returns an ArrayList.
        model.setDataArray((ArrayList)codes);
    }
}
