package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.forms.contract.ContractPurchaseOrderDialog;
import obvatia.models.customer.ContractCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The contracts of the customer chosen in the header. Contracts are linked in
 * AvailableContractsPerCustomer, which stores the new links and afterwards shows the prices the
 * customer lacks on the chosen active date; a link opens with its purchase orders
 * (ContractPurchaseOrderDialog). The price lists of the contract selected are shown in
 * JShowContractCustomerPriceLists, and the customer's contract is ended in JRemoveContractCustomer.
 */
public class ContractCustomerTable extends JABSTablePanel {

	private transient ABSResourceBundle res;
	private JABSCustomerSearchField srfCustomer;
	private MissingPricesDialog dlgMissingPrices;
	private JABSButton btnPriceLists;
	private JABSButton btnRemove;

	public ContractCustomerTable(Frame frame) {
		super(true, CONFIG_ADD | CONFIG_MODIFY | CONFIG_SHOW_COLUMNS | CONFIG_PRINT | CONFIG_REFRESH);
		setTitle(res.getString("titleContracts_Per_Customer"));
	}

	protected void createHeaderPanel() {
		// runs in the super constructor, before the fields are initialized
		if (res == null) {
			res = ABSResourceBundle.getBundle("Contract_Res");
		}
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setNotNull(true);
		srfCustomer.setFilterForActive(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		srfCustomer.addActionListener(e -> {
			try {
				// the contracts offered to the customer follow its master account and active date
				Customer chosen = srfCustomer.getSelectedCustomer();
				setParentObject(chosen == null ? null : ProxyAppServer.getInstance().getCustomerMgr().genericLoad(chosen.getID(), Customer.class));
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			populate();
		});
		headerPanel.add(new JLabel(res.getString("lblCustomer")));
		headerPanel.add(srfCustomer);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		Customer customer = (Customer) getParentObject();
		if (customer == null) {
			return null;
		}
		return ProxyAppServer.getInstance().getContractMgr().loadAllContractCustomers(customer.getID(), false);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		// contracts are linked to a chosen customer
		btnAdd.setEnabled(btnAdd.isEnabled() && getParentObject() != null);
		// the forms of the selected contract
		if (btnPriceLists != null) {
			btnPriceLists.setEnabled(btnModify.isEnabled());
			btnRemove.setEnabled(btnModify.isEnabled() && getAccessLevel() == 0);
		}
	}

	/** the add and the open dialog differ, so each opening makes its own */
	protected void openDialog(int mode) throws Exception {
		if (dataEntryDialog != null) {
			dataEntryDialog.actionDestroy();
			dataEntryDialog = null;
		}
		super.openDialog(mode);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		if (getMode() == 1) {
			return new AvailableContractsPerCustomer(getAccessLevel(), this, true) {
				protected boolean saveSelectedItems() {
					if (!super.saveSelectedItems()) {
						return false;
					}
					try {
						ProxyAppServer.getInstance().getContractMgr().storeAllContractCustomer(getParentObject().getID(),
								ContractCustomerTable.this.getTableModel().getDataArray());
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
						return false;
					}
					ContractCustomerTable.this.populate();
					return true;
				}
			};
		}
		ContractPurchaseOrderDialog dialog = new ContractPurchaseOrderDialog(getAccessLevel(), tableModel);
		dialog.setContractCustomer((ContractCustomer) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow())));
		dialog.setCustomer((Customer) getParentObject());
		return dialog;
	}

	protected ArrayList getButtonsToolBarSpecial() {
		// runs in the super constructor, before the fields are initialized
		ABSResourceBundle r = ABSResourceBundle.getBundle("Contract_Res");
		btnPriceLists = new JABSButton(true);
		btnPriceLists.setText(r.getString("titleContractPriceLists"));
		btnPriceLists.addActionListener(e -> openContractForm(false));
		btnRemove = new JABSButton(true);
		btnRemove.setText(r.getString("btnRemove_Text"));
		btnRemove.addActionListener(e -> openContractForm(true));
		ArrayList list = new ArrayList();
		list.add(btnPriceLists);
		list.add(btnRemove);
		return list;
	}

	/**
	 * Opens the form of the contract selected, which works on the customer and the contract row: its end
	 * (JRemoveContractCustomer), or only to look at them its price lists (JShowContractCustomerPriceLists).
	 */
	private void openContractForm(boolean remove) {
		try {
			JDataEntryDialog dialog = remove ? new ContractCustomerFormDialog(getAccessLevel(), "titleRemoveContractCustomer") {
				protected JABSPresentationObject createPresentationObject() {
					return new JRemoveContractCustomer() {
						public PersistentObject load(long id) {
							customer = (Customer) ContractCustomerTable.this.getParentObject();
							return (PersistentObject) ContractCustomerTable.this.getSelectedObject();
						}
					};
				}
			} : new ContractCustomerFormDialog(1, "titleContractPriceLists") {
				protected JABSPresentationObject createPresentationObject() {
					return new JShowContractCustomerPriceLists() {
						public PersistentObject load(long id) {
							customer = (Customer) ContractCustomerTable.this.getParentObject();
							return (PersistentObject) ContractCustomerTable.this.getSelectedObject();
						}
					};
				}
			};
			if (remove)
				dialog.setbtnSaveText(res.getString("btnRemove_Text"));
			dialog.setParentObject(getParentObject());
			dialog.actionOpen(remove ? 2 : 3, this, null);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** a dialog of a form of the contract selected; a saved change shows as it is stored now */
	private abstract class ContractCustomerFormDialog extends JDataEntryDialog {
		ContractCustomerFormDialog(int accessLevel, String title) throws Exception {
			super(accessLevel, ContractCustomerTable.this.getTableModel(), true, false);
			setTitleForm(res.getString(title));
		}

		public boolean saveCurrentRecord() {
			boolean saved = super.saveCurrentRecord();
			if (saved)
				ContractCustomerTable.this.populate();
			return saved;
		}
	}

	/** shows the prices of the customer's contracts that the customer lacks on the date */
	public void actionShowMissingPrices(Date referenceDate) {
		Customer customer = (Customer) getParentObject();
		if (customer == null) {
			return;
		}
		try {
			if (dlgMissingPrices == null) {
				dlgMissingPrices = new MissingPricesDialog(getParentFrame());
			}
			dlgMissingPrices.setParameters(customer, referenceDate, 1);
			dlgMissingPrices.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected IABSTableModel initTableModel() {
		return new ContractCustomerTableModel();
	}

	/** the model's columns that the modules and settings show */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		for (int col = 0; col < tableModel.getColumnCount(); col++) {
			if (tableModel.isColumnSuposeToShow(col)) {
				tcm.addColumn(new TableColumn(col, col == 2 ? 250 : 100));
			}
		}
		return tcm;
	}
}
