/*
 * Lists the stock count schedules of one customer and opens them for editing. The customer search
 * field in the header is built while the superclass constructor runs, since the constructor reads
 * res right after super returns. Each action of that field calls populate, which makes the chosen
 * customer the parent object and asks for the rows whose customer_id is its ID. Adding is refused
 * until a customer is chosen. Reads and deletes go to the stock counting manager for the
 * StockCountSchedule class, and the dialog is an inner class that takes its title from the outer
 * table's bundle.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.StockCountSchedule;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.delivery.StockCountScheduleTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The stock count schedules of the customer chosen in the header; a schedule opens in its data
 * entry dialog, with the customer as its parent object.
 */
public class StockCountScheduleTable extends JABSTablePanel {

	/**
	 * Neither field has an initializer, and that matters: they are set in createHeaderPanel during
	 * super(), and an initializer would run after super() and overwrite them.
	 */
	ABSResourceBundle res;
	JABSCustomerSearchField srfCustomer;

	/** The header panel, built by the superclass constructor, has loaded res. */
	public StockCountScheduleTable(Frame parent) {
		super(true, 111);
		setTitle(res.getString("titleMaintain_Stock_Count"));
	}

	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("StockCountSchedule_Res");
		headerPanel = new JPanel(new BorderLayout());
		JLabel lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		// Every action of the search field reloads the grid for whatever customer it then holds.
		srfCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populate();
			}
		});
		lblCustomer.setLabelFor(srfCustomer);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCustomer, 1, 1);
		panel.addComponent(srfCustomer, 1, 2);
		headerPanel.add(panel, BorderLayout.WEST);
	}

	/** Without a customer the grid stays empty. */
	public void populate() {
		// The parent object is replaced each time, also by null when no customer is chosen.
		setParentObject(srfCustomer.getSelectedCustomer());
		if (getParentObject() == null) {
			// Clears the rows of the previous customer, so the grid never shows another customer's
			// schedules.
			tableModel.removeAllRows();
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		// Limits the rows to the parent customer's ID.
		sc.addCondition("customer_id", 1, getParentObject().getID(), 9);
		populate(sc);
	}

	/** A schedule is the customer's: without one chosen the search field gets the focus instead. */
	protected boolean actionsBeforeAdd() throws Exception {
		// Without a customer the focus goes to the search field and false is returned, so the add
		// does not go ahead.
		if (getParentObject() == null)
			srfCustomer.requestFocus();
		return getParentObject() != null;
	}

	protected IABSTableModel initTableModel() {
		return new StockCountScheduleTableModel();
	}

	/** Code, description, replenishment type, pack on count day, the seven days, user and time. */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 70));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 120));
		tcm.addColumn(new TableColumn(3, 80));
		// Model indexes 4 to 10 give seven columns of width 35; all thirteen columns add up to 935
		// pixels of preferred width.
		for (int i = 4; i < 11; i++)
			tcm.addColumn(new TableColumn(i, 35));
		tcm.addColumn(new TableColumn(11, 100));
		tcm.addColumn(new TableColumn(12, 120));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog gets this table's model, so the dialog and the grid share their rows.
		return new StockCountScheduleDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getStockCountingMgr().genericDelete(id, StockCountSchedule.class);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getStockCountingMgr().genericGetAll(sc, StockCountSchedule.class);
	}

	public class StockCountScheduleDialog extends JDataEntryDialog {

		public StockCountScheduleDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			// Reads the bundle of the enclosing table, which is loaded before any dialog can be
			// created.
			setTitleForm(StockCountScheduleTable.this.res.getString("titleMaintain_Stock_Count"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JStockCountSchedule();
		}
	}
}
