/*
 * Swing panel listing every customer ranking, with a dialog to add or edit one and server calls to
 * delete. The list loads as soon as the panel is built. The selection criteria given by the base
 * panel go to the server unchanged, and a delete removes the record on the server by its ID.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerRanking;
import obvatia.models.customer.CustomerRankingTableModel;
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

public class CustomerRankingTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerRanking_Res");

	public CustomerRankingTable(Frame parent) {
		super(true, 111);
		setTitle(res.getString("titleCustomerRankings"));
		populate();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CustomerRankingDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, CustomerRanking.class);
	}

	protected IABSTableModel initTableModel() {
		return new CustomerRankingTableModel();
	}

	/**
	 * Two columns: model index 0 starts 75 pixels wide and index 1 starts 300 wide.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, CustomerRanking.class);
	}

	/**
	 * Edit dialog whose form is a JCustomerRanking, titled from the panel's bundle.
	 */
	public class CustomerRankingDialog extends JDataEntryDialog {
		public CustomerRankingDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleCustomerRanking"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JCustomerRanking();
		}
	}
}
