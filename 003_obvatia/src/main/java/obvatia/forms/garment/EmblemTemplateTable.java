/*
 * Shows one customer's emblem templates in a grid and keeps its edit buttons in line with the
 * customer's contract terms. Rows come from the garment manager, filtered by customer id and,
 * while the checkbox is ticked, by the active flag. The constructor checks whether the current
 * business unit's plant has contract management. Only when it does, populate reads a per-customer
 * flag and selection changes read element 14 of the selected row; together these narrow the
 * toolbar buttons. Amount columns are formatted with the decimals of the customer's currency,
 * loaded in populate, and the edit dialog reloads its row from the server after a successful
 * close.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.models.garment.EmblemTemplateTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class EmblemTemplateTable extends CustomerMasterDetailTable implements ListSelectionListener {

	ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
	/**
	 * Read by every AmountCellRenderer when a cell is painted; it stays 0 until a customer with a
	 * currency is populated, so amounts then show no fraction digits.
	 */
	int decimals; //number of decimals for the current currency
	boolean hasContractManagement; // does the business unit have contract management
	/**
	 * Refreshed per customer in populate only when contract management is on; otherwise it keeps
	 * its last value, initially false.
	 */
	private boolean allowOnlyFromContract; // the customer's contract does not allow non-contract emblem templates
	/**
	 * Recomputed from the selected row on each selection change; true blocks both Modify and
	 * Delete.
	 */
	private boolean isContractCompliancyRuleEnforced;

	public EmblemTemplateTable(Frame parent) {
		super(parent);
		setTitle(res.getString("titleEmblem_Templates"));
		srfCustomer.setFilterForBusinessUnit(true);
		srfCustomer.setFilterForActive(false);
		srfCustomer.setFilterForFutureActive(true);
		hasContractManagement = false;
		try {
			// A failed lookup is reported and leaves contract management off, so none of the
			// contract restrictions below apply.
			hasContractManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Listening to selection lets valueChanged apply the row-level contract rule again each
		// time a different row is picked.
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Buttons are only narrowed here, never turned on: each keeps its current state ANDed with
		// the contract conditions, and the null checks cover a toolbar without that button.
		checkContractCompliancyRuleEnforced();
		if (btnModify!=null) btnModify.setEnabled(btnModify.isEnabled() && !isContractCompliancyRuleEnforced);
		if (btnDelete!=null) btnDelete.setEnabled(btnDelete.isEnabled() && !allowOnlyFromContract && !isContractCompliancyRuleEnforced);
	}
	
	private void checkContractCompliancyRuleEnforced() {
		isContractCompliancyRuleEnforced = false;
		
		// Only with contract management and a selected row; the view index is converted to the
		// model index so that a sorted grid reads the right record. For example, a row whose
		// element 14 is 2 sets the flag and disables Modify and Delete, while any other value
		// leaves it false.
		if (hasContractManagement && table!=null && table.getSelectedRow()>=0) {
			List selectedRow = (List)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
	
	  	if (selectedRow!=null) {
	  		final int compliancyRule = ((Integer)selectedRow.get(14)).intValue();
	  		final boolean isCompliancyRuleEnforced =  compliancyRule == 2;
	  		if (isCompliancyRuleEnforced) 
	  			isContractCompliancyRuleEnforced = true;
	  	}	
			
		}
	}

	public void setCustomer(Customer customer) {
		srfCustomer.setPersistentObject(customer);
		// The selector is locked so the grid stays tied to the customer passed in.
		srfCustomer.setEnabled(false);
		populate(customer, true);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().deleteEmblemTemplate(id);
	}

	public Collection getCollection(SelectionCriteria conditions) {
		try {
			// On failure the error is reported and null is returned.
			return ProxyAppServer.getInstance().getGarmentMgr().getAllEmblemTemplates(conditions);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return null;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new EmblemTemplateDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
	  return new EmblemTemplateTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Model columns 0 to 6 are shown in order with these pixel widths; columns 3 to 6 get the
		// amount renderer in configureTable.
		tcm.addColumn(new TableColumn(0, 70));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 70));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 100));
		return tcm;
	}

	protected void configureTable() {
		table.setCellRenderer(3, new AmountCellRenderer());
		table.setCellRenderer (4, new AmountCellRenderer());
		table.setCellRenderer (5, new AmountCellRenderer());
		table.setCellRenderer (6, new AmountCellRenderer());
	}

	public void populate() {
		// Reloads for the customer currently in the selector, or clears the grid when none is
		// selected.
		populate((Customer)srfCustomer.getPersistentObject(), true);
	}

	protected void populate(Customer customer, boolean onlyShowActive) {
		if (customer != null) {
			if (customer.getCurrency() != null) {
				try {
					//load Currency
					Currency currency = (Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getCurrency().getID(), Currency.class);
					customer.setCurrency(currency);
					 //set customer's currency decimals
					decimals = customer.getCurrency().getDecimals();
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
			if (hasContractManagement) {// get allowOnlyFromContract flag
				// Cleared first, so a server call that fails leaves non-contract templates
				// allowed.
				allowOnlyFromContract = false;
				try {
					allowOnlyFromContract = ProxyAppServer.getInstance().getContractMgr().isContractNotAllowNonContractEmbTemp(customer.getID());
				} catch (ServerArchipelException e) {
					ExceptionHandler.handle(e);
				}
				disableButtonsForContract();
			}
			setParentObject(customer);
			SelectionCriteria sc = new SelectionCriteria();
			// Rows are always limited to this customer's id; the active condition is added only
			// while the checkbox is ticked.
			sc.addCondition("customer_id", 1, Long.valueOf(customer.getID()), 9);
			if (cbOnlyShowActive.isSelected()) {
				sc.addCondition("active", 1, Boolean.TRUE, 9);
			}
			populate(sc);
		} else {
			tableModel.removeAllRows();
		}
	}

	/**
	 * Add and Duplicate go off when only contract templates are allowed. Delete goes off for that
	 * or for an enforced rule, and Modify only for an enforced rule. No button is ever turned on
	 * here.
	 */
	private void disableButtonsForContract() {
		btnAdd.setEnabled(btnAdd.isEnabled() && !allowOnlyFromContract);
		btnDuplicate.setEnabled(btnDuplicate.isEnabled() && !allowOnlyFromContract);
		btnDelete.setEnabled(btnDelete.isEnabled() && !allowOnlyFromContract && !isContractCompliancyRuleEnforced);
		btnModify.setEnabled(btnModify.isEnabled() && !isContractCompliancyRuleEnforced);
	}

	protected boolean doEnableAddButton(){
		boolean result = super.doEnableAddButton();
		if (hasContractManagement)
			result = result && !allowOnlyFromContract;
		return result;
	}

	/**
	 * After the base class recalculates the toolbar, the contract restrictions are applied again,
	 * so a refresh cannot re-enable a blocked button.
	 */
	protected void enableDisableToolbarButtons() {
		super.enableDisableToolbarButtons();
		if (hasContractManagement) disableButtonsForContract();
	}

	public boolean isColumnSuposeToShow(int columnIndex) {
		// Model columns 11 and 12 appear only with contract management; every other column follows
		// the base rule.
		if (columnIndex == 11 || columnIndex == 12)
			return hasContractManagement;
		else 
			return super.isColumnSuposeToShow(columnIndex);
	}

	public class EmblemTemplateDialog extends JDataEntryDialog
	{
		long prevContractID = -1;

		public EmblemTemplateDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleEmblem_Template"));
			setSuppressUniqueConstrainedExceptionWarning(true);
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JEmblemTemplate();
		}

		public boolean actionClose() {
			// The selected view row is captured before the base close. After a successful close,
			// that row's record is reloaded by id and written back into the model, so the grid
			// shows what the server stored. Nothing is reloaded when no row is selected or the
			// close returns false.
			int row = table.getSelectedRow();
			boolean ret = super.actionClose();
			if (ret && row >= 0) {
				try {
					long id = tableModel.getRowID(table.convertViewRowToModelRow(row));
					EmblemTemplate et = (EmblemTemplate)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, EmblemTemplate.class);
					tableModel.updateObject(table.convertViewRowToModelRow(row), et);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
			return ret;
		}
  }

	class AmountCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int col) {
			// A null value shows as an empty cell with no tooltip. Otherwise the value must be a
			// Double and is shown with exactly decimals fraction digits in the default locale; for
			// example, 12.5 with decimals 2 shows as 12.50 in an English locale.
			setHorizontalAlignment(SwingConstants.RIGHT);

			if(value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus,row,col);
				setToolTipText(null);
				return comp;
			} else {
				Double amount = (Double)value;
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(decimals);
				numberFormat.setMinimumFractionDigits(decimals);
				Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus,row,col);
				return comp;
			}
		}
	}

	public JFrame getParentFrame() {
		JFrame frame = super.getParentFrame();
		// With no parent frame, a new frame that is never shown is returned, so callers never
		// receive null.
		if (frame == null)
			return new JFrame();
		return frame;
	}

	public void actionRefreshGrid() {
		// The refresh stops when actionsBeforeRefresh returns false; otherwise the grid is
		// reloaded for the selected customer and the after-refresh step runs.
		if (!actionsBeforeRefresh())
			return;
		populate();
		actionsAfterRefresh();}
}
