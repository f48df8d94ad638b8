package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.models.billing.RouteControlAssistantTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The route controls of the route assistant: those with transactions still pending (population
 * type 1), or every route control driven from a date on (type 2).
 */
public class RouteControlAssistantTable extends JABSTablePanel {

	static final int PENDING = 1;
	static final int ALL_FROM = 2;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
	private int populationType = PENDING;
	private Date fromDate;

	public RouteControlAssistantTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleRouteControls"));
	}

	public void setPopulationType(int populationType, Date fromDate) {
		this.populationType = populationType;
		this.fromDate = fromDate;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		SelectionCriteria criteria = new SelectionCriteria();
		if (populationType == ALL_FROM) {
			if (fromDate == null) {
				return null;
			}
			criteria.addCondition("drivingDate", 4, fromDate, 9);
		}
		ArrayList all = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(criteria, RouteControl.class);
		if (all == null) {
			return null;
		}
		// the grid shows the route's driving day and district, which the route control's list does not load
		for (Object o : all) {
			RouteControl rc = (RouteControl) o;
			rc.setRoute(ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(rc.getRoute().getID(), Route.class));
		}
		if (populationType == ALL_FROM) {
			return all;
		}
		ArrayList pending = new ArrayList();
		for (Object o : all) {
			if (((RouteControl) o).getTotalPending() > 0) {
				pending.add(o);
			}
		}
		return pending;
	}

	public void deleteRecord(long id) throws Exception {
	}

	/** A route control of the list opens with its route assistant transactions. */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new RouteControlDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new RouteControlAssistantTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		for (int col = 0; col < tableModel.getColumnCount(); col++) {
			tcm.addColumn(new TableColumn(col, 80));
		}
		return tcm;
	}

	private class RouteControlDialog extends JDataEntryDialog {

		RouteControlDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, false);
			setTitleForm(res.getString("titleRouteAssistantTransaction"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new RouteControlTransactions();
		}
	}

	/**
	 * The route assistant transactions of a route control. Each is approved or cancelled with the buttons of their list,
	 * which store it; the route control itself is not changed here.
	 */
	static class RouteControlTransactions extends JABSPresentationObject {

		RouteAssistantTransactionListTable transactions;

		protected void jbInit() {
			transactions = new RouteAssistantTransactionListTable(this);
			setLayout(new BorderLayout());
			add(transactions, BorderLayout.CENTER);
		}

		protected void mapObjectToScreen(PersistentObject po) {
			transactions.populate();
		}

		protected void mapScreenToObject(PersistentObject po) {
		}

		public PersistentObject load(long id) throws Exception {
			return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id, RouteControl.class);
		}

		public void store() throws Exception {
		}

		public void create() throws Exception {
		}

		public void remove() throws Exception {
		}
	}
}
