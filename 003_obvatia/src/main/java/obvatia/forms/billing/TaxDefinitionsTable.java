/*
 * Shows and saves the tax groups of one state, taken from the parent form's States object rather
 * than loaded by a query. actionRefreshGrid reads the state's tax groups into the table model, and
 * getCollection returns null. saveAllLines copies the grid rows back into the state and sends them
 * to the billing manager together with the state ID. It then sets db flag 'U' on each row and
 * fills the grid again from the state. New entries are chosen in an AvailableTaxGroups dialog.
 */
package obvatia.forms.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.States;
import obvatia.models.billing.TaxDefinitionsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TaxDefinitionsTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("States_Res");

	public TaxDefinitionsTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 96);
		setTitle(res.getString("titleTax_Groups"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The state's tax groups are chosen from those of its country; a row's flags are edited in place.
		return new AvailableTaxGroups(getAccessLevel(), this);
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
	 */
	@Override
	public void deleteRecord(long id) throws Exception
	{
		long taxgroup_id = id;
		long stateID = getParentObject().getID();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#initTableModel()
	 */
	@Override
	protected IABSTableModel initTableModel()
	{
		return new TaxDefinitionsTableModel();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
	 */
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(3, 100));
		// Adds model columns 5 through 36, each 75 wide: i = 0 gives column 5 and i = 31 gives
		// column 36. Model columns 2 and 4 are not shown.
		for (int i = 0; i < 32; i++)
		{
			tcm.addColumn(new TableColumn(i + 5, 75));

		}
		return tcm;
	}
	
	@Override
	public void actionRefreshGrid()
	{
		// A false result from actionsBeforeRefresh cancels the refresh, and actionsAfterRefresh
		// does not run either.
		if (!actionsBeforeRefresh())
			return;
		States state = (States )getParentObject();
		// With no state on the parent form, the grid is left as it is.
		if (state == null)
			return;
		populate(state.getAllTaxGroups());
		actionsAfterRefresh();
     }


	public void populate(ArrayList data)
	{
		// The cast relies on initTableModel returning a TaxDefinitionsTableModel that is an
		// ABSPOTableModel.
		ABSPOTableModel model = (ABSPOTableModel) tableModel;
		model.populate(data);
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
	 */
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		return null;
	}

	@Override
	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();
		States state = (States )getParentObject();
		// Builds one header row with the state's code and name. It needs a parent object to be
		// set.
		header.add(new ABSPrintGridHeaderRow(res.getString("lblState_Text"), state.getCode(), state
			.getName()));

		return header;
	}

	@Override
	public void saveAllLines()
	{
		States state = (States )getParentObject();
		// The rows are copied into the state first, so the update sends what the grid holds right
		// now.
		state.setAllTaxGroups(tableModel.getDataArray());
		try
		{
			ProxyAppServer.getInstance().getBillingMgr().updateTaxDefinitions(state.getID(), state.getAllTaxGroups());
			ArrayList ar = state.getAllTaxGroups();
			Iterator i = ar.iterator();
			while (i.hasNext()) {
				PersistentObject po = (PersistentObject) i.next();
				// Every row gets db flag 'U' only once the update call has returned without an
				// exception. If the call throws, the flags and the grid stay unchanged and a
				// dialog reports the error.
				IPOChild poch = (IPOChild) po;
				poch.setDbFlag('U');
			}
			state.setAllTaxGroups(ar);
			// Filling the grid again makes it show the rows with their new flags.
			populate(state.getAllTaxGroups());
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");
		}
	}
}
