/*
 * Shows the stops of the parent form's route, read from the delivery manager with a condition on
 * the route ID. A parent that is missing or not yet saved, with an ID of zero or below, gives no
 * rows. The column model adds one column of width 90 for each column the table model reports.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.RouteStop;
import obvatia.models.delivery.RouteStopTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The stops of the route shown in the parent form.
 */
public class RouteStopsTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");

	public RouteStopsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleRouteStops"));
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (getParentObject() == null || getParentObject().getID() <= 0) {
			return null;
		}
		SelectionCriteria criteria = new SelectionCriteria();
		// Filters the stops on the parent's route ID.
		criteria.addCondition("route", 1, Long.valueOf(getParentObject().getID()), 9);
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(criteria, RouteStop.class);
	}

	/** Reads the stops again, after one was moved, without marking the parent as changed. */
	public void actionRefreshWithoutFireSomethingChanged() {
		populate();
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new RouteStopTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The column count comes from tableModel, so the model must already exist when this runs.
		for (int col = 0; col < tableModel.getColumnCount(); col++) {
			tcm.addColumn(new TableColumn(col, 90));
		}
		return tcm;
	}
}
