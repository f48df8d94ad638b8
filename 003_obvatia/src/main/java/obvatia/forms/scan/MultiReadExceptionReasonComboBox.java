/*
 * Offers the multi-read exception reasons in a combo box backed by a
 * MultiReadExceptionReasonsComboModel, loaded from the scan manager through ProxyAppServer. The
 * constructor is private, so createComboBox is the only way to build one. refresh reloads all
 * reasons, and refresh with criteria loads only the matching ones. Fetch failures go to
 * ExceptionHandler instead of being thrown.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadExceptionReason;
import obvatia.models.scan.MultiReadExceptionReasonsComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class MultiReadExceptionReasonComboBox extends JABSComboBox
{
	private MultiReadExceptionReasonsComboModel model;

	@SuppressWarnings("unchecked")
	private MultiReadExceptionReasonComboBox(MultiReadExceptionReasonsComboModel model)
	{
		super(model);
		this.model = model;
	}

	public static MultiReadExceptionReasonComboBox createComboBox()
	{
		MultiReadExceptionReasonsComboModel multiReadExceptionReasonCmbModel = new MultiReadExceptionReasonsComboModel();
		try
		{			
			ArrayList dataArray = ProxyAppServer.getInstance().getScanMgr().getAllMultiReadExceptionReasons(null);
			multiReadExceptionReasonCmbModel.setDataArray(dataArray);
		}
		catch (Exception ex)
		{
			// The combo box is still returned after a failure, and its model's data array is then
			// never set.
			ExceptionHandler.handle(ex);
		}
		return new MultiReadExceptionReasonComboBox(multiReadExceptionReasonCmbModel);
	}

	public void refresh()
	{
		ArrayList lines = null;
		try
		{
			lines = ProxyAppServer.getInstance().getScanMgr().getAllMultiReadExceptionReasons(null);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			model.setDataArray(lines);
		}
	}

	public void refresh(SelectionCriteria sc)
	{
		Collection codes = null;
		try
		{
			// The result is cast to ArrayList below, so the manager must return one.
			codes = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, MultiReadExceptionReason.class);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		model.setDataArray((ArrayList) codes);
	}
}
