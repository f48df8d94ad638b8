/*
 * Lists the detail rows of one employee-function authorization definition, with an amount column.
 * populate builds criteria on the parent definition's ID, and getCollection fetches the matching
 * rows from the plant manager. The rows are shown in an editable panel that uses no data-entry
 * dialog and turns database deletion off.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EmployeeFunctionAuthDefDetTable extends JABSEditableTablePanel
{
  private ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
	AmountCellRenderer renderer;

	public EmployeeFunctionAuthDefDetTable(JABSPresentationObject parentPresentationObject)
	{
  	super("",false,32);
		setTitle(res.getString("titleBudgetPerCurrency"));
    setAccessLevel(parentPresentationObject.getAccessLevel());
    setParentPresentationObject( parentPresentationObject );

    // With database deletion off, removing a row here is not meant to delete it at once through
    // deleteRecord.
    setDelFromDatabase(false);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
	}

	protected IABSTableModel initTableModel()
	{
		return new EmployeeFunctionAuthDefDetTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		final TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,100));
		tcm.addColumn(new TableColumn(1,110));
		tcm.addColumn(new TableColumn(2,130));
		return tcm;
	}


	public Collection<EmployeeFunctionAuthDefDet> getCollection( SelectionCriteria sc) throws Exception
	{
		return ProxyAppServer.getInstance().getPlantMgr().getAllEmployeeFunctionsAuthDefDet(sc);
	}

	public void populate(EmployeeFunctionAuthDef efad)
	{
		SelectionCriteria sc = new SelectionCriteria();
		// Only a saved definition, one with a positive ID, filters on its own ID.
		if (efad != null && efad.getID() > 0)
		{
			sc.addCondition("employeefunctionauthdef", 1, new Long(efad.getID()), 9);
		}
		else
		{
			// A null or unsaved definition still gets a definition condition, with -1 as its
			// value, so the query is never left without a filter on the parent.
			sc.addCondition("employeefunctionauthdef", 1, new Integer(-1), 9);
		}

        populate( sc );
	}

  public void deleteRecord(long ID) throws Exception
  {
  }


	public void setParentObject(PersistentObject aParentObject)
	{
		super.setParentObject(aParentObject);
	}

	public PersistentObject mapRowToObject(int rowIndex, PersistentObject po)
	{
    // The row's values are not copied onto the object; it is returned as it was passed in.
    EmployeeFunctionAuthDefDet efadd =(EmployeeFunctionAuthDefDet)po;
		return efadd;
	}

  protected void configureTable()
  {
  	renderer = new AmountCellRenderer();
  	// Column 2, the 130-pixel column, is drawn with the amount renderer.
  	table.setCellRenderer(2, renderer);
  }

}
