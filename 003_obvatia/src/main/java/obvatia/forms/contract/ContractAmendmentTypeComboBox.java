package obvatia.forms.contract;

import obvatia.bl.contract.ContractAmendmentType;
import obvatia.models.customer.ContractAmendmentComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collection;

public class ContractAmendmentTypeComboBox extends JABSComboBox
{
	/**
	 * A model for this combo box
	 */
	private ContractAmendmentComboModel model;

	/**
	 * Contructor
	 * @param model the data model
	 */
	public ContractAmendmentTypeComboBox(ContractAmendmentComboModel model)
	{
		super(model);
		
		this.model = model;
	}
	
	/**
	 * A utility method to create a ContractAmendmentTypeComboBox
	 * @return ContractAmendmentTypeComboBox
	 */
	public static ContractAmendmentTypeComboBox createComboBox()
	{
		// Unlike the template combo, no data is loaded at creation; refresh must be called.
		ContractAmendmentComboModel mymodel = new ContractAmendmentComboModel();
		
		return new ContractAmendmentTypeComboBox(mymodel);
	}
	
	/**
	 * Populate the model with most updated data
	 */
	public void refresh()
	{
		try 
		{
			Collection c = ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, ContractAmendmentType.class);
			
			// The cast assumes the manager returns an ArrayList; any other Collection type throws
			// ClassCastException, which is caught below and empties the combo.
			model.setDataArray((ArrayList)c);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex); 
			model.removeAllRows();
		}
	}
	
}
