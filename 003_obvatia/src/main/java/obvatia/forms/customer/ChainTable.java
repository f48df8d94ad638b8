/*
 * Shows the customer chains from the customer manager and routes add, change and delete through
 * the generic table panel. getCollection hands the selection criteria straight to genericGetAll
 * for Chain. deleteRecord removes one chain by ID. createDataEntryDialog opens the inner
 * ChainDialog on the panel's own table model, with a JChain as its form. The columns follow
 * ChainTableModel's indexes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Chain;
import obvatia.models.customer.ChainTableModel;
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
 * Table of the customer chains; a chain is added and changed in JChain.
 */
public class ChainTable extends JABSTablePanel {
	/**
	 * The same bundle gives the panel title and, through the inner dialog, the dialog title.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Chain_Res");

	public ChainTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("titleChains"));
		// The rows are loaded as soon as the panel is built.
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog shares the panel's access level and table model, so edits apply to the rows
		// shown here.
		return new ChainDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ChainTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// model indexes of ChainTableModel; the percentages (4, 5) show only with the INTERNALCALC module
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The view columns are created in model order, so the view column order matches the model
		// column order.
		tcm.addColumn(new TableColumn(0, 75));    //Code
		tcm.addColumn(new TableColumn(1, 300));   //Name
		tcm.addColumn(new TableColumn(2, 90));    //System user
		tcm.addColumn(new TableColumn(3, 120));   //Timestamp
		tcm.addColumn(new TableColumn(4, 80));    //Internal calc LOG
		tcm.addColumn(new TableColumn(5, 80));    //Internal calc COG
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Chain.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// Deletion is by ID only, through the generic delete for Chain.
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, Chain.class);
	}

	/**
	 * Data entry dialog of one chain.
	 */
	public class ChainDialog extends JDataEntryDialog {
		/**
		 * ChainDialog is an inner class so it can use the enclosing table's res.
		 */
		public ChainDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleChain"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JChain();
		}
	}
}
