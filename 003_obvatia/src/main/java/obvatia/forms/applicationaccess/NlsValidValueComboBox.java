/*
 * Combo box of NLS valid values for a given description. Its only way in is the static factory,
 * which fetches the values from the application access manager and loads them into an
 * NlsValidValueComboModel. If the fetch throws, the error is handled and the model gets a null
 * data array.
 */
package obvatia.forms.applicationaccess;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class NlsValidValueComboBox extends JABSComboBox
{
	private NlsValidValueComboModel cmbModel;

	private NlsValidValueComboBox(NlsValidValueComboModel cmbModel)
	{
		super(cmbModel);
		this.cmbModel = cmbModel;
	}
	
	public static NlsValidValueComboBox createComboBox(String description)
	{
		ArrayList values = null;

		try
		{
			values = ProxyAppServer.getInstance().getApplicationAccessMgr().getNlsValue(description);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		NlsValidValueComboModel model = new NlsValidValueComboModel(description);
		model.setDataArray(values);

		return new NlsValidValueComboBox(model);
	}

}
