/*
 * Combo box of external stock transaction types, created through createComboBox and reloaded from
 * the garment manager by refreshLocations.
 */
package obvatia.forms.garment;

import obvatia.models.garment.ExtStockTransTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class ExtStockTransTypeComboBox extends JABSComboBox
{
	ExtStockTransTypeComboModel model;

	ExtStockTransTypeComboBox(ExtStockTransTypeComboModel model)
	{
		super(model);
		this.model = model;
	}

	public static ExtStockTransTypeComboBox createComboBox()
	{
		ExtStockTransTypeComboModel cbModel = new ExtStockTransTypeComboModel();
		ExtStockTransTypeComboBox cb = new ExtStockTransTypeComboBox(cbModel);
		return cb;
	}

	protected void refreshLocations()
	{
		// Rows are cleared before loading, so a failed server call leaves the list empty rather
		// than stale.
		model.removeAllRows();
		try 
		{
			ArrayList allStTypes = ProxyAppServer.getInstance().getGarmentMgr().getAllExtStockTransType(null);
			model.setDataArray(allStTypes);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
	}

}
