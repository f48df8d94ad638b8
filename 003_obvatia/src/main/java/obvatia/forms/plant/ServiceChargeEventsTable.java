/*
 * Grid of service charge events loaded through the plant manager, with three columns and an edit
 * dialog whose save also refreshes this grid. The constructor fills the grid at once, and rows are
 * not removed from here.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.ServiceChargeEvent;
import obvatia.models.plant.ServiceChargeEventTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ServiceChargeEventsTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

	public ServiceChargeEventsTable(Frame parent) {
		super(true,98);
		setTitle(res.getString("titleServiceChargeEvent"));
		populate();
		
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Overriding actionSave in an anonymous subclass makes the grid reload after every save,
		// whether it succeeded or not, and the result of the save is passed back unchanged.
		return new ServiceChargeEventDialog(getAccessLevel(), tableModel){

			@Override
			public boolean actionSave() {
				boolean ret = super.actionSave();
				ServiceChargeEventsTable.this.actionRefreshGrid();
				return ret;
			}
			
		};
	}
		
	@Override
	protected IABSTableModel initTableModel() {
		return new ServiceChargeEventTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Model indexes 0, 1 and 2 are shown at widths 50, 200 and 200, 450 pixels in all.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 50));//id
		tcm.addColumn(new TableColumn(1, 200));//name
		tcm.addColumn(new TableColumn(2, 200));//chargecode
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, ServiceChargeEvent.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// deleting is not supported from this table
	}
	
	

	
}
