/*
 * Lists the stock deliveries of one route, one row per delivery, for the bulk put-up outscan.
 * setCurrentObject stores the route and calls populate, and the read then comes back through
 * getCollection, which asks the scan manager for the ActiveStockDelivery records of the route's
 * control ID. RowModel turns each record into six columns: stop, customer name, product code, size
 * code, quantity requested and quantity delivered.
 */
package obvatia.forms.scan;

import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.scan.ActiveStockDelivery;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * What a route of the bulk put-up outscan is to receive: per stop, customer, product and size the quantities requested and delivered.
 */
public class RouteDetailsForBulkPutUpOutscanTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanMats_Res");
	/**
	 * The route whose deliveries are shown. It is read only by getCollection, so changing it has
	 * no effect until populate runs again, which setCurrentObject does.
	 */
	private BulkPutUpRouteView route;

	public RouteDetailsForBulkPutUpOutscanTable() {
		super(false, 0);
		setTitle(res.getString("titleRouteDetails"));
	}

	/** Shows the details of the route; none for null. */
	public void setCurrentObject(BulkPutUpRouteView route) {
		this.route = route;
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (route == null) {
			// With no route there is nothing to ask the server for, so an empty list clears the
			// table rather than leaving the previous route's rows.
			return new ArrayList();
		}
		// Criteria passed in are reused and added to, so conditions set elsewhere are kept
		// alongside the route filter.
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		// Replaces any earlier route-control condition, so calling setCurrentObject again with
		// another route filters on the new ID alone.
		sc.addConditionWithDeletePrevious("routeControl", 1, Long.valueOf(route.getRouteControlID()), 9);
		return ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, ActiveStockDelivery.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	private class RowModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 6;
		}

		public Object getValueAt(int row, int col) {
			ActiveStockDelivery r = (ActiveStockDelivery) getObjectAt(row);
			if (r == null) {
				return null;
			}
			switch (col) {
			case 0: return r.getStopNumber();
			// Customer, product and size may each be absent on a delivery; the cell is left empty
			// rather than failing on a null reference.
			case 1: return r.getCustomer() == null ? null : r.getCustomer().getName();
			case 2: return r.getProduct() == null ? null : r.getProduct().getCode();
			case 3: return r.getSizeDefinition() == null ? null : r.getSizeDefinition().getCode();
			case 4: return r.getQuantityRequested();
			case 5: return r.getQuantityDelivered();
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colStop");
			case 1: return res.getString("colCustomer");
			case 2: return res.getString("colProduct");
			case 3: return res.getString("colSize");
			case 4: return res.getString("colRequested");
			case 5: return res.getString("colDelivered");
			default: return "";
			}
		}

		/**
		 * Stop and the two quantities are declared Integer, so Swing's default renderers
		 * right-align them as numbers; every other column is text.
		 */
		public Class getColumnClass(int col) {
			switch (col) {
			case 0: return Integer.class;
			case 4: return Integer.class;
			case 5: return Integer.class;
			default: return String.class;
			}
		}
	}
}
