/*
 * Grid of the DiscountListPerCustomer rows of one customer, loaded through the contract manager by
 * customer ID and, when the tool-panel box is ticked, only the active ones. Toggling the box
 * reloads the grid for the parent object, which is cast to Customer here and in the print header.
 * Adding or changing a row opens the inner dialog on the same table model; deleting a row goes to
 * the server by its ID.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.models.customer.PriceListPrioritiesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The discount lists of one customer with their priorities; entries are edited in JDiscountListPriorities.
 */
public class DiscountListPrioritiesTable extends JABSTablePanel {
	/**
	 * This field must keep no initializer: an initializer would run after super(...) returns and
	 * overwrite the bundle that createAddToolPanel has already set.
	 */
	ABSResourceBundle res;

	/**
	 * Built in createAddToolPanel during super(...), so the same rule applies; getCollection reads
	 * its state on every load.
	 */
	protected JCheckBox cbOnlyShowActive;

	/** res is set in createAddToolPanel, which runs inside super(...). */
	public DiscountListPrioritiesTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setTitle(res.getString("titleDiscount_Lists"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new DiscountListPrioritiesDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, DiscountListPerCustomer.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new PriceListPrioritiesTableModel(false);
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// There are six columns, model indices 0 to 5, and the third is the wider one.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		return tcm;
	}

	@Override
	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only"));
		// The listener fires on both select and deselect, so every toggle reloads the rows with
		// the new filter.
		cbOnlyShowActive.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				populate((Customer) getParentObject());
			}
		});
		addToolPanel.add(cbOnlyShowActive);
	}

	/**
	 * @return the customer's DiscountListPerCustomer rows, only the active ones when the box is ticked
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			return ProxyAppServer.getInstance().getContractMgr().getAllDiscountListPerCustomers(conditions, cbOnlyShowActive.isSelected());
		} catch (Exception ex) {
			// The error is reported, and null is returned in place of rows.
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	/** Clears the grid; a null customer leaves it empty. */
	protected void populate(Customer customer) {
		tableModel.removeAllRows();
		if (customer != null) {
			SelectionCriteria sc = new SelectionCriteria();
			// The criteria filter only on the customer's ID; the active-only choice is passed
			// separately in getCollection.
			sc.addCondition("customer_id", 1, Long.valueOf(customer.getID()), 9);
			populate(sc);
		}
		// This call runs whether or not a customer was given.
		refreshToolbar();
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		Customer cust = (Customer) getParentObject();
		// The header is one row: the label, the customer number and the name.
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(cust.getNumber()), cust.getName()));
		return header;
	}

	/**
	 * The class is not static, so it reads the outer panel's res for its title.
	 */
	public class DiscountListPrioritiesDialog extends JDataEntryDialog {
		public DiscountListPrioritiesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleDiscount_List"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JDiscountListPriorities();
		}
	}
}
