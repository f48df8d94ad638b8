package obvatia.forms.contract;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * A combo box with compliancy template entries
 */
public class CompliancyTemplateComboBox extends JABSComboBox
{
	/**
	 * The underlying combo model
	 */
	private CompliancyTemplateComboModel model;
	
	/**
	 * Constructor used to create customized combos with custom models
	 * @param p_model the underlying model
	 */
	private CompliancyTemplateComboBox(CompliancyTemplateComboModel p_model) 
	{
		// The model is kept in its own typed field so refresh and setModelData can reach it
		// without casting.
		super(p_model);
		
		model = p_model;
	}
	
	/**
	 * Create default combo, populate with data if any
	 * @return the combo
	 */
	public static CompliancyTemplateComboBox createComboBox()
	{
		return createComboBox(true);
	}
	
	/**
	 * Create the combo, populate with data if requested
	 * @param populate boolean, request data population
	 * @return the combo
	 */
	public static CompliancyTemplateComboBox createComboBox(boolean populate)
	{
		//create the model
		CompliancyTemplateComboModel tableModel = new CompliancyTemplateComboModel();
		
		//create the combo using the model
		CompliancyTemplateComboBox cmb = new CompliancyTemplateComboBox(tableModel);
		
		//if requested, load the data
		if(populate) cmb.refresh();
		
		//return the combo
		return cmb;
	}
	
	/** 
	 * Refresh the table model
	 */
	public void refresh()
	{
		try 
		{
			// Loads every template, with null criteria. On failure the error is reported and the
			// list is emptied, so the combo never keeps stale entries.
			model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, CompliancyTemplate.class));
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex); 
			model.removeAllRows();
		}
	}
	
	/**
	 * Set underlying model's data
	 * @param data ArrayList
	 */
	public void setModelData(ArrayList data)
	{
		model.setDataArray(data);
	}
	
	/**
	 * The inner table model
	 */
	public static final class CompliancyTemplateComboModel  extends ABSCodeDescriptionTableModel
	{
		/**
		 * Get value at row, col
		 * @param row int
		 * @param col int
		 * @return Object value
		 */
		public Object getValueAt(int row, int col)
		{
			
			// Column 0 is the code and column 1 the description; any other column yields null.
			switch(col)
			{
			
			case 0:
			return ((CompliancyTemplate)getObjectAt(row)).getCode();
	
			case 1:
				return ((CompliancyTemplate)getObjectAt(row)).getDescription();
			default:
				return null;
			}
		}
	}
}
