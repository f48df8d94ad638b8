package obvatia.forms.delivery;

import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.Collections;

/**
 * Read-only list of the products of one full-load route: per product and size how much is needed
 * and how much is filled.
 */
public class FullLoadRouteProductsTable extends JABSTablePanel {

	private BulkPutUpRouteView route;

	public FullLoadRouteProductsTable() {
		super(false, 96, false, true, false, false);
	}

	/** Shows the products of the route; null empties the table. */
	public void setCurrentObject(BulkPutUpRouteView route) {
		this.route = route;
		populate();
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new FullLoadProductsTableModel(true);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		if (route == null)
			return Collections.emptySet();
		try {
			return ProxyAppServer.getInstance().getScanMgr()
					.loadAllRouteProductsForFullLoadStatusControl(route.getRouteControlID(), conditions);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return Collections.emptySet();
		}
	}
}
