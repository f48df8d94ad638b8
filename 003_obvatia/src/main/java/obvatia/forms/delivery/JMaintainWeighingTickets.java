package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.models.delivery.WeighingTicketsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Maintain weighing tickets: a tab with all tickets and a tab with the tickets of one customer,
 * each with its own selection and list. The processing and internal business unit of the
 * selection are kept here, shared by both tabs.
 */
public class JMaintainWeighingTickets extends JABSPresentationObject {

	private ABSResourceBundle res;
	private MaintainWeighingTicketSelectionPanel allSelection;
	private MaintainWeighingTicketSelectionPanel customerSelection;
	private TicketsTable allTable;
	private TicketsTable customerTable;
	/** set by the selections' defaults while the form is built (jbInit runs before field initializers) */
	private long processBuValue;
	private long internalBuValue = -1;
	private boolean internalCalc;

	public JMaintainWeighingTickets() {
		setCurrentObject(new WeighingTicket());
	}

	public void setProcessBuValue(long processBuValue) {
		this.processBuValue = processBuValue;
	}

	public long getProcessBuValue() {
		return processBuValue;
	}

	public long getInternalBuValue() {
		return internalBuValue;
	}

	/** Whether the plant calculates internally between processing business units (module INTERNALCALC). */
	public boolean hasInternalCalc() {
		return internalCalc;
	}

	/** The business unit of the selection must be one the user works for. */
	public boolean validateBU() {
		return (allSelection == null || allSelection.validateBU());
	}

	/** Tells that the field must be filled, puts the focus on it and refuses the selection. */
	public boolean showShouldFilledMessage(Component field) {
		JOptionPane.showMessageDialog(this, res.getString("msgShouldBeFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		field.requestFocus();
		return false;
	}

	public void populateAllTab() {
		allTable.populate(allSelection.getSelectionCriteria());
	}

	public void populateCustomerTab() {
		customerTable.populate(customerSelection.getSelectionCriteria());
	}

	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(id, WeighingTicket.class);
	}

	public void store() throws Exception {
	}

	public void create() throws Exception {
	}

	public void remove() throws Exception {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");
		try {
			internalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "INTERNALCALC");
		}
		allSelection = new MaintainWeighingTicketSelectionPanel(this, MaintainWeighingTicketSelectionPanel.ALL_TAB);
		customerSelection = new MaintainWeighingTicketSelectionPanel(this, MaintainWeighingTicketSelectionPanel.CUSTOMER_TAB);
		allTable = new TicketsTable();
		customerTable = new TicketsTable();
		allSelection.fillDefaults();
		customerSelection.fillDefaults();
	}

	protected void jbInit() {
		initialize();
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("btnAll"), tab(allSelection, allTable));
		tabs.addTab(res.getString("lblCustomer"), tab(customerSelection, customerTable));
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	private static JPanel tab(JPanel selection, JABSTablePanel table) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(selection, BorderLayout.NORTH);
		panel.add(table, BorderLayout.CENTER);
		return panel;
	}

	/** The weighing tickets of one tab's selection; a ticket opens read-only. */
	private class TicketsTable extends JABSTablePanel {

		TicketsTable() {
			super(false, 98);
			setParentPresentationObject(JMaintainWeighingTickets.this);
		}

		public Collection getCollection(SelectionCriteria sc) throws Exception {
			return sc == null ? null : ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, WeighingTicket.class);
		}

		public void deleteRecord(long id) throws Exception {
		}

		protected DataEntryFormIC createDataEntryDialog() throws Exception {
			return new WeighingTicketDialog(getAccessLevel(), tableModel);
		}

		protected IABSTableModel initTableModel() {
			return new WeighingTicketsTableModel();
		}

		protected TableColumnModel initTableColumnModel() {
			TableColumnModel tcm = new DefaultTableColumnModel();
			for (int col = 0; col < tableModel.getColumnCount(); col++) {
				tcm.addColumn(new TableColumn(col, 90));
			}
			return tcm;
		}
	}
}
