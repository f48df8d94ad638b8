/*
 * Combo box of survey types. Its model is kept so its rows can be replaced later. The no-argument
 * factory fetches active survey types from the customer manager, the other factory wraps a given
 * list, and refresh swaps in the survey types linked to one customer.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerSurveyType;
import obvatia.bl.customer.SurveyType;
import obvatia.models.customer.SurveyTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Combo box listing survey types.
 *
 */
public class SurveyTypeComboBox
		extends JABSComboBox
{
	private SurveyTypeComboModel model;

	private SurveyTypeComboBox(SurveyTypeComboModel model)
	{
		super(model);
		this.model = model;
	}

	public static SurveyTypeComboBox createComboBox()
	{
		ArrayList data = null;
		try
		{
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("active", 1, "Y", 9);
			data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, SurveyType.class);
		}
		catch (Exception ex)
		{
			// On failure the exception is reported and the model is built with null data, so a
			// combo box is still returned.
			ExceptionHandler.handle(ex);
		}
		SurveyTypeComboModel model = new SurveyTypeComboModel(data);
		return new SurveyTypeComboBox(model);
	}

	public static SurveyTypeComboBox createComboBox(ArrayList data)
	{
		SurveyTypeComboModel model = new SurveyTypeComboModel(data);
		return new SurveyTypeComboBox(model);
	}

	public void refresh(long customerID)
	{
		ArrayList data = null;
		try
		{
			// Load all SurveyTypes that a Customer has
			ArrayList temp = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerSurveyTypes(customerID);
			// TODO: Check if one or more of SurveyType are active
			data = new ArrayList();
			Iterator i = temp.iterator();
			while (i.hasNext())
			{
				data.add(((CustomerSurveyType) i.next()).getSurveyType());
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		finally
		{
			// Runs even when loading fails: if the fetch throws, null is set; if a later element
			// fails, the list gathered so far is set.
			model.setDataArray(data);
		}

	}
}
