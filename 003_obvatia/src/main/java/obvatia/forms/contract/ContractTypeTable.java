/*
 * Table panel for maintaining ContractType records. Loading and deleting pass straight to the
 * contract manager's generic calls. Rows come from ContractTypeTableModel in four columns, and new
 * or edited rows go through a ContractTypeDialog that shows a JContractType form. The constructor
 * sets the title and then loads the data, so rows are present as soon as the panel is built.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractType;
import obvatia.models.customer.ContractTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: ContractTypeTable</p>
 * <p>Description: Типове на договорите</p>
 *
 */
public class ContractTypeTable extends JABSTablePanel {

	ABSResourceBundle res;

	public ContractTypeTable(Frame f) {
		super(true, 111);
		res = ABSResourceBundle.getBundle("ContractType_Res");

		setTitle(res.getString("titleContractTypes"));
		// Loads rows straight away; the title is set first, so the loaded panel already shows it.
		populate();
	}

	/**
	 * @param conditions
	 *            SelectionCriteria
	 * @throws Exception
	 * @return Collection
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Criteria are passed on unchanged, null included.
		return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, ContractType.class);
	}

	/**
	 * @param id
	 *            long
	 * @throws Exception
	 */
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractType.class);
	}

	/**
	 * @throws Exception
	 * @return DataEntryFormIC
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ContractTypeDialog(getAccessLevel(), tableModel);
	}

	/**
	 * @return IABSTableModel
	 */
	protected IABSTableModel initTableModel() {
		return new ContractTypeTableModel();
	}

	/**
	 * @return TableColumnModel
	 */
	protected TableColumnModel initTableColumnModel() {
		// Four columns with model indices 0 to 3 and widths of 75, 75, 75 and 436; the indices
		// must match ContractTypeTableModel.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 436));

		return tcm;
	}

	private class ContractTypeDialog extends JDataEntryDialog {

		public ContractTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			// Uses the outer table's bundle, which the table's constructor loads.
			setTitleForm(res.getString("titleContractType"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JContractType();
		}
	}

}
