/*
 * Lists the picked-up containers of one route control in three columns: stop, distribution point
 * and container type. displayTableHeaderInfo has to be called first. It stores the route control
 * that getCollection passes to the delivery manager, and puts its route number and driving date
 * into the title. Until then getCollection returns null.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.PickedUpContainers;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The containers picked up on the stops of one route control: stop, distribution point and
 * container type.
 */
public class RouteControlContainersPickedUpTable extends JABSTablePanel {

	private static transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
	private RouteControl routeControl;

	public RouteControlContainersPickedUpTable() {
		super(false, 96);
		setTitle(res.getString("titleRouteControlContainersPickedUp"));
	}

	/** The route control shown, its route and driving date in the title. */
	public void displayTableHeaderInfo(RouteControl routeControl) {
		this.routeControl = routeControl;
		// Without a route the title keeps its previous text, though the route control is still
		// stored.
		if (routeControl != null && routeControl.getRoute() != null) {
			setTitle(res.getString("titleRouteControlContainersPickedUp") + " " + routeControl.getRoute().getRouteNumber() + " "
					+ routeControl.getDrivingDate());
		}
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The server's result is copied into a new list.
		return routeControl == null ? null
				: new ArrayList(ProxyAppServer.getInstance().getDeliveryMgr().findPickedUpContainersForRouteControl(routeControl));
	}

	public void deleteRecord(long id) throws Exception {
	}

	/** A row opens, read only, in the detail dialog. */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new RouteControlContainersPickedUpDetailDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new PickedUpModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Widths in model order: stop 80, distribution point 200, container type 150.
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 150));
		return tcm;
	}

	private class PickedUpModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("colStop");
			case 1:
				return res.getString("colDistributionPoint");
			// Every column index past 1 gets the container type name.
			default:
				return res.getString("colContainerType");
			}
		}

		public Object getValueAt(int row, int col) {
			// A row of any other type shows empty cells.
			if (!(getObjectAt(row) instanceof PickedUpContainers)) {
				return null;
			}
			PickedUpContainers picked = (PickedUpContainers) getObjectAt(row);
			switch (col) {
			case 0:
				// Each column is empty when its linked object is missing.
				return picked.getStop() == null ? null : Integer.valueOf(picked.getStop().getStopNumber());
			case 1:
				// Number and description joined by a space; for example point 12 described Hall A
				// shows as 12 Hall A.
				return picked.getDistributionPoint() == null ? null : picked.getDistributionPoint().getDistributionPointNumber() + " " + picked.getDistributionPoint().getDescription();
			default:
				return picked.getContainerType() == null ? null : picked.getContainerType().getCode();
			}
		}
	}
}
