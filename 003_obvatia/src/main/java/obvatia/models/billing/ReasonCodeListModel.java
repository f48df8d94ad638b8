/*
 * Provides reason codes for a choose-list. It fills its data by fetching every ReasonCode that
 * matches a selection criteria from the garment manager, and populating from a persistent object
 * does nothing.
 */
package obvatia.models.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.models.DefaultChooseListModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class ReasonCodeListModel extends DefaultChooseListModel
{
	public ReasonCodeListModel(){	}

	public ReasonCodeListModel(ArrayList myData)
	{
		super(myData);
	}

	public void populateForSelectionCriteria(SelectionCriteria sc)
	{
		try
		{
			// If the fetch fails, the exception goes to the handler and myData keeps its previous
			// contents.
			myData = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, ReasonCode.class);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}

	public void populate(PersistentObject po) {}

}
