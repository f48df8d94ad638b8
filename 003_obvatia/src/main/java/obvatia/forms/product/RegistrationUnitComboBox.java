/*
 * Combo box of registration units. The factory builds an empty model and keeps it, and refresh
 * fills it with every registration unit loaded through the product manager's generic lookup.
 */
package obvatia.forms.product;

import obvatia.bl.product.RegistrationUnit;
import obvatia.models.product.RegistrationUnitComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class RegistrationUnitComboBox
	extends JABSComboBox
{
	private RegistrationUnitComboModel model;

	private RegistrationUnitComboBox(RegistrationUnitComboModel model)
	{
		super(model);
		this.model = model;
	}
	
	public static RegistrationUnitComboBox createComboBox()
	{
		RegistrationUnitComboModel model = new RegistrationUnitComboModel();
		return new RegistrationUnitComboBox(model);
	}
	
	@SuppressWarnings("unchecked")
	public void refresh()
	{
		ArrayList<RegistrationUnit> lines = null;

		try
		{
			lines = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, RegistrationUnit.class);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			// The finally block also runs after the return in the catch, so on a failed load the
			// model is handed null, since lines is never assigned.
			this.model.setDataArray(lines);
		}	
	}
}
