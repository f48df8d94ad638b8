/*
 * Shows a table of reference weighing details whose rows the caller supplies through populate
 * instead of a query. getCollection returns that cached list, deleteRecord removes a row on the
 * server by its id, and rows are entered or edited in ReferenceWeighingDetailsDialog, which builds
 * a JReferenceWeighingDetails form over the same table model. Access level and parent are taken
 * from the owning presentation object.
 */
package obvatia.forms.customer;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * ReferenceWeighingDetailsTable
 */
public class ReferenceWeighingDetailsTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("ReferenceWeighingPerCustomer_Res");
	/**
	 * Null until populate is called, so getCollection returns null before then; the list passed to
	 * populate is stored as is.
	 */
	private ArrayList data;

	public ReferenceWeighingDetailsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 103);
		setTitle(res.getString("ReferenceWeighingDetails"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
	}

	/**
	 * @see JABSTablePanel#getCollection
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Ignores the selection criteria and returns whatever populate last stored.
		return data;
	}

	/**
	 * @see JABSTablePanel#deleteRecord
	 */
	public void deleteRecord(long id) throws Exception {
		// Deletes at once on the server by id; the cached list is not changed here.
		ProxyAppServer.getInstance().getContractMgr().deleteReferenceWeighingDetails(id);
	}

	/**
	 * @see JABSTablePanel#initTableModel
	 */
	protected IABSTableModel initTableModel() {
		return new ReferenceWeighingDetailsTableModel();
	}

	/**
	 * @see JABSTablePanel#createDataEntryDialog
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Built with this panel's access level and table model, so the dialog works on the same
		// rows shown here.
		ReferenceWeighingDetailsDialog cpod = new ReferenceWeighingDetailsDialog(
		    getAccessLevel(), tableModel);
		return cpod;
	}
	/**
	 * Inner extended class
	 *
	 */
	public class ReferenceWeighingDetailsDialog extends JDataEntryDialog {
		// resource bundle
		private ABSResourceBundle res = ABSResourceBundle
				.getBundle("ReferenceWeighingPerCustomer_Res");

		/**
		 * constructor
		 *
		 * @param accessLevel
		 * @param myModel
		 * @throws Exception
		 */
		public ReferenceWeighingDetailsDialog(int accessLevel, IABSTableModel myModel)
		throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("ReferenceWeighingDetails"));
		}

		/**
		 * createPO
		 */
		protected JABSPresentationObject createPresentationObject() {
			JReferenceWeighingDetails rwd = new JReferenceWeighingDetails();
			return rwd;
		}
	}

	public void populate(ArrayList data) {
		// The cast requires initTableModel's model to be an ABSPOChildTableModel; the list is both
		// cached for getCollection and loaded into the model.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		this.data = data;
		poChildTM.populate(data);
	}

	/**
	 * initTableColumnModel
	 */
	protected TableColumnModel initTableColumnModel() {
		// main columns
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Six visible columns with preferred widths; model index 9 comes right after index 4, so
		// model columns 5 to 8 are not shown.
		tcm.addColumn(new TableColumn(0, 120));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 320));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 120));
		tcm.addColumn(new TableColumn(9, 75));
		return tcm;
	}
}
