/*
 * Lists the delivery schedules of the exchange cart held by the parent
 * JContainersPerConsumptionPoint form and edits them in a ContainerExchangeSchemeDialog. The cart
 * is read from the parent form through exchangeCart() on every call, so loading, the dialog and
 * deletion all work on the cart that form shows at that moment. Rows come from a generic load of
 * ExchangeCartSchedule by the cart's ID, and SchemeModel turns each schedule into day, scheme code
 * and action columns.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The exchange schemes of the exchange cart shown in the containers per consumption point form.
 */
public class ExchangeCartSchemesTable extends JABSTablePanel {

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("ExchangeCart_Res");
	/**
	 * At most one dialog is kept; a new one replaces and disposes the previous.
	 */
	private ContainerExchangeSchemeDialog schemeDialog;

	public ExchangeCartSchemesTable() {
		super(true, 103);
		setTitle(res.getString("lblExchangeScheme"));
	}

	/**
	 * The parent must be a JContainersPerConsumptionPoint; any other parent fails the cast, and a
	 * form without an object gives null.
	 */
	private ExchangeCart exchangeCart() {
		return (ExchangeCart) ((JContainersPerConsumptionPoint) getParentPresentationObjectGeneric()).getObject();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Disposes the previous dialog first, so repeated adds or edits leave only one window.
		if (schemeDialog != null) {
			schemeDialog.dispose();
			schemeDialog = null;
		}
		ExchangeCart exchangeCart = exchangeCart();
		// The dialog shares this table's model and is given the cart's primary ID, its
		// distribution point and the cart as parent object.
		schemeDialog = new ContainerExchangeSchemeDialog(getAccessLevel(), tableModel);
		schemeDialog.setContainerPrimaryID(exchangeCart.getPrimaryID());
		schemeDialog.setDistributionPoint(exchangeCart.getDistributionPoint());
		schemeDialog.setParentObject(exchangeCart);
		return schemeDialog;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		ExchangeCart exchangeCart = exchangeCart();
		// Returns null rather than calling the server while the form holds no cart.
		return exchangeCart == null ? null : ProxyAppServer.getInstance().getDeliveryMgr().genericLoadAll(exchangeCart.getID(), ExchangeCartSchedule.class);
	}

	public void deleteRecord(long id) throws Exception {
		// In parent mode 1 nothing reaches the server.
		if (getParentPresentationObject().getMode() != 1) {
			ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(id, ExchangeCartSchedule.class);
		}
	}

	protected IABSTableModel initTableModel() {
		return new SchemeModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Three widths, one for each of the three columns SchemeModel reports.
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 60));
		return tcm;
	}

	private class SchemeModel extends ABSPOTableModel {

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int col) {
			// Index 0 gives the day header, 1 the scheme header, and every other index the action
			// header.
			return res.getString(col == 0 ? "colDay" : col == 1 ? "colDeliveryScheme" : "colAction");
		}

		public Object getValueAt(int row, int col) {
			// A row holding anything but a schedule shows empty cells.
			if (!(getObjectAt(row) instanceof ExchangeCartSchedule)) {
				return null;
			}
			ExchangeCartSchedule schedule = (ExchangeCartSchedule) getObjectAt(row);
			switch (col) {
			case 0:
				// The day's description in the current language, or null when the day or its code
				// in that language is missing.
				return schedule.getDay() == null || schedule.getDay().getCode(ABSSettings.getCurrentLanguage()) == null ? null
						: schedule.getDay().getCode(ABSSettings.getCurrentLanguage()).getDescription();
			case 1:
				return schedule.getDeliveryScheme() == null ? null : schedule.getDeliveryScheme().getCode();
			default:
				// Every column past 1 shows the action, boxed as a Long.
				return Long.valueOf(schedule.getAction());
			}
		}
	}
}
