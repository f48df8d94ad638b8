/*
 * Combo box of machine types backed by a MachineTypeComboBoxModel, built either empty or preloaded
 * with a given list by the static factories. refresh reloads every machine type from the product
 * manager with no criteria. On failure it reports the error and empties the list.
 */
package obvatia.forms.product;

import obvatia.bl.product.MachineType;
import obvatia.models.product.MachineTypeComboBoxModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class MachineTypeComboBox extends JABSComboBox 
{
	/**
	 * Kept as the concrete type so refresh can call setDataArray and removeAllRows.
	 */
	private MachineTypeComboBoxModel model;

	public MachineTypeComboBox(MachineTypeComboBoxModel model)
	{
		super(model);
		this.model = model;
	}
	
	public static MachineTypeComboBox createComboBox()
	{
		MachineTypeComboBoxModel mymodel = new MachineTypeComboBoxModel();
		return new MachineTypeComboBox(mymodel);
	}
	
	public static MachineTypeComboBox createComboBox(ArrayList<MachineType> dataList)
	{
		MachineTypeComboBoxModel mymodel = new MachineTypeComboBoxModel();
		mymodel.setDataArray(dataList);
		return new MachineTypeComboBox(mymodel);
	}
	
	public void refresh()
	{
		try
		{
			ArrayList<MachineType> types = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, MachineType.class); 
			model.setDataArray(types);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}
}
