/*
 * Lists the delivery routes of the current business unit's plant in a table panel, deletes them by
 * ID through the delivery manager, and opens a route entry dialog for adding or editing.
 * getCollection fetches Route records filtered on that plant, while initTableModel and
 * initTableColumnModel supply the model and six column widths. createDataEntryDialog builds a
 * RouteDialog bound to the same table model and the panel's access level. The resource bundle
 * loaded in the constructor gives both the panel title and the dialog title.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.Route;
import obvatia.models.delivery.RouteTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RouteTable extends JABSTablePanel
{
	ABSResourceBundle res;
	
	public RouteTable(Frame f)
	{
		super(true, 127, false, false);
		res = ABSResourceBundle.getBundle("Route_Res");
		setTitle(res.getString("titleRoutes"));
		
	}
	
	/**
	 * A null criteria is replaced with a fresh one so the plant condition can still be added. The
	 * plant ID is read from the current business unit at call time, so the list follows whichever
	 * unit is active.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		if (conditions == null)
			conditions = new SelectionCriteria();
		
		conditions.getNoConditions();
		conditions.addCondition("PLANT", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 9);
		
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(conditions, Route.class);
	}

	public void deleteRecord(long id) throws Exception 
	{
		ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(id, Route.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception 
	{
		return new RouteDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() 
	{
		return new RouteTableModel();
	}

	protected TableColumnModel initTableColumnModel() 
	{
		// Each TableColumn pairs a model column index with a preferred width in pixels; for
		// example, index 2 is shown 200 wide.
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 50));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 200));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(5, 100));

		return tcm;
	}

	public boolean isColumnSuposeToShow(int column) {
		return tableModel.isColumnSuposeToShow(column);
	}
	
	/**
	 * It is an inner class so it can read the enclosing panel's res for its title, and the form it
	 * shows is a JRoute.
	 */
	private class RouteDialog extends JDataEntryDialog {
		public RouteDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleRoute"));
			setSuppressUniqueConstrainedExceptionWarning(true);
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JRoute();
		}
	}
}
