/*
 * A combo box of active sales journal groups, loaded only once when createComboBox builds it.
 * getElementsFromSelected returns the tail of that loaded list.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.models.billing.SalesJournalGroupComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class SalesJournalGroupComboBox extends JABSComboBox
{
	private SalesJournalGroupComboModel salesJournalGroupTableModel;
	
	private SalesJournalGroupComboBox(SalesJournalGroupComboModel salesJournalGroupTableModel)
	{
		super(salesJournalGroupTableModel);
		this.salesJournalGroupTableModel = salesJournalGroupTableModel;
	}
	
	public static SalesJournalGroupComboBox createComboBox()
	{
		// If the server call fails, the error is reported, data stays null and the model is built
		// from that null.
		ArrayList data = null;
		
		try
		{
		    SelectionCriteria sc = new SelectionCriteria();
		    // only active groups
			sc.addCondition("active", 1, "Y", 9);
			data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc,SalesJournalGroup.class);
		}
		catch(Exception ex) {ExceptionHandler.handle(ex);}
		
		SalesJournalGroupComboModel salesJournalGroupTM = new SalesJournalGroupComboModel(data);
		return new SalesJournalGroupComboBox(salesJournalGroupTM);
	}

	/** The groups of the list from the selected one to the last, in list order; none without a selection. */
	public ArrayList getElementsFromSelected()
	{
		ArrayList elements = new ArrayList();
		int selected = getSelectedIndex();
		if (selected >= 0)
		{
			// The loop reads the model's data array on each pass; with five groups and index 3
			// selected it copies indexes 3 and 4.
			for (int i = selected; i < salesJournalGroupTableModel.getDataArray().size(); i++)
			{
				elements.add(salesJournalGroupTableModel.getDataArray().get(i));
			}
		}
		return elements;
	}
}
