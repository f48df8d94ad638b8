/*
 * Shows the emblem templates of one contract as a table panel, with a checkbox in the add-tool
 * panel that limits rows to active templates. createAddToolPanel loads the resource bundle and
 * builds the checkbox, and both the constructor and getCollection need those fields to be set
 * first. setContract stores the contract and re-applies the amount renderers, and getCollection
 * then filters the server query by that contract and by the checkbox. Edits go through an inner
 * dialog that hands the current contract to its editor on open and notifies the parent
 * presentation object on close.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.models.garment.EmblemTemplateTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractEmbTempTable extends JABSTablePanel {
	ABSResourceBundle res;

	private Contract contract;
	private JABSCheckBox cbOnlyShowActive;

	public ContractEmbTempTable(JContractComponentsEmblemTemplates jContractComponentsEmblemTemplates) {
		super(true, 111, false, true, true, false);
		// res is assigned only in createAddToolPanel, so that method must have run before this
		// lookup.
		setTitle(res.getString("titleEmblemTemplates"));
		setAccessLevel(jContractComponentsEmblemTemplates.getAccessLevel());
		setParentPresentationObject(jContractComponentsEmblemTemplates);
		setDisplayCounterInStatusBar(false);

	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractEmbTemp.class);
	}

	@Override
	public Collection<ContractEmbTemp> getCollection(SelectionCriteria conditions) {
		if (conditions == null) { // no criteria
			conditions = new SelectionCriteria();
		}
		if (contract != null) {
			// Replaces any earlier CONTRACT condition so only rows of the current contract are
			// fetched; with no contract set, the query is not narrowed by contract at all.
			conditions.addConditionWithDeletePrevious("CONTRACT", 1, contract.getID(), 9);
		}
		if (cbOnlyShowActive.isSelected()) {
			conditions.addConditionWithDeletePrevious("active", 1, true, 9);
		} else {
			// When the box is cleared, the active condition is taken out, so a reused criteria
			// object stops hiding inactive templates.
			conditions.removeCondition("active", 1, Boolean.valueOf(true), 9);
		}
		try {
			return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, ContractEmbTemp.class);
		} catch (Exception ex) {
			// Failures are reported through ExceptionHandler, and the method then returns null
			// rather than an empty collection.
			ExceptionHandler.handle(ex);
		}
		return null;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ContractEmbTempDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new EmblemTemplateTableModel();
	}

	/**
	 * Seven columns over model indices 0 to 6, with widths in pixels; indices 11 and 12 are hidden
	 * separately by isColumnSuposeToShow.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 70));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 70));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 100));

		return tcm;
	}

	protected void actionCloseDialog() {
		((JContractComponentsEmblemTemplates) getParentPresentationObjectGeneric()).actionCloseDialog();
	}

	protected void configureTable() {
		// Amount columns use the decimal places of the contract's currency and fall back to 2 when
		// there is no contract or no currency. For a currency reporting 3 decimals, columns 3 to 6
		// each get an AmountCellRenderer(3).
		int decimals = contract != null && contract.getCurrency() != null ? contract.getCurrency().getDecimals() : 2;
		table.setCellRenderer(3, new AmountCellRenderer(decimals));
		table.setCellRenderer(4, new AmountCellRenderer(decimals));
		table.setCellRenderer(5, new AmountCellRenderer(decimals));
		table.setCellRenderer(6, new AmountCellRenderer(decimals));
	}

	public void setContract(Contract contract) {
		this.contract = contract;
		// Re-applied here because the renderers depend on the new contract's currency.
		configureTable();
	}

	protected void createAddToolPanel() {
		res = ABSResourceBundle.getBundle("ContractComponents_Res");
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JABSCheckBox();
		cbOnlyShowActive.setText(res.getString("cbOnlyShowActive"));
		cbOnlyShowActive.setName("cbOnlyShowActive");
		// Toggling the box re-queries the rows, and getCollection reads the box's state to add or
		// drop the active condition.
		cbOnlyShowActive.addActionListener(ev -> populate());
		addToolPanel.add(cbOnlyShowActive);
	}

	public boolean isColumnSuposeToShow(int columnIndex) {
		// Columns 11 and 12 are always hidden here; any other index follows the superclass rule.
		if (columnIndex == 11 || columnIndex == 12) {
			return false;
		}

		return super.isColumnSuposeToShow(columnIndex);
	}

	private class ContractEmbTempDialog extends JDataEntryDialog {

		public ContractEmbTempDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(ContractEmbTempTable.this.res.getString("titleContractEmblemTemplate"));
			setSuppressUniqueConstrainedExceptionWarning(true);
		}

		protected JABSPresentationObjectGeneric createPresentationObject() {
			return new JContractEmbTemp();
		}

		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
				JABSPresentationObjectGeneric parentPresentationObject) {
			// The contract is pushed into the editor before the superclass opens it, so the form
			// is bound to this table's contract.
			if (absPresentationObject instanceof JContractEmbTemp) {
				((JContractEmbTemp) absPresentationObject).setContract(ContractEmbTempTable.this.contract);
			}
			return super.actionOpen(mode, tablePanel, parentPresentationObject);
		}

		public synchronized boolean actionClose() {
			// The parent presentation object is told first, and only then does the dialog close
			// itself.
			ContractEmbTempTable.this.actionCloseDialog();
			return super.actionClose();
		}
	}
}
