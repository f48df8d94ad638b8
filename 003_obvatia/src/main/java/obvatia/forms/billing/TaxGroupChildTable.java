/*
 * Shows a list of default tax groups that its owner supplies, rather than a list it queries
 * itself. populate(ArrayList) puts the given list straight into the table model. getCollection
 * returns null and actionRefreshGrid does nothing, so the grid changes only through populate or
 * the chooser dialog. New entries are picked in a JABSTaxGroupChooser that receives this table's
 * model, parent frame, parent form and access level.
 */
package obvatia.forms.billing;

import obvatia.models.billing.TaxGroupChildTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TaxGroupChildTable extends JABSTablePanel
{

	ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");

	public TaxGroupChildTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 34);
		setTitle(res.getString("Default_Tax_Groups"));
		setDisplayCounterInStatusBar(false);
		populate();
		setParentPresentationObject(parentDataEntryForm);
		setPreferredSize(new Dimension(300, 200));
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The chooser gets the same table model, so it works on the rows shown here.
		return new JABSTaxGroupChooser(getParentFrame(), tableModel ,getParentPresentationObject() , super.getAccessLevel());
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
	 */
	@Override
	public void deleteRecord(long id) throws Exception
	{
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#initTableModel()
	 */
	@Override
	protected IABSTableModel initTableModel()
	{
		return new TaxGroupChildTableModel();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
	 */
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Shows model columns 0, 1 and 2 at widths 60, 100 and 120.
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 120));
		return tcm;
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
	public void actionRefreshGrid()
	{
	}

	public void populate(ArrayList data)
	{
		// The given list is handed to the model as it is, with no copy made here.
		tableModel.setDataArray(data);
	}
	

}
