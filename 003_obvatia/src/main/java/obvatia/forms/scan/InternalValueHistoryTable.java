/*
 * Shows, read-only, the internal value history of one unique item in a four-column table.
 * setUniqueItem shows the item's primary ID in the header and loads the history rows through
 * populate, which fetches them with getCollection from the scan manager. Rows cannot be deleted or
 * edited here.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.InternalValueHistory;
import obvatia.bl.scan.UniqueItem;
import obvatia.models.scan.InternalValueHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class InternalValueHistoryTable extends JABSTablePanel {

	ABSResourceBundle res;
	private JLabel lblIDCode;
	private JABSRedisplayField txtIDCode;
	private UniqueItem uniqueItem;

	public InternalValueHistoryTable(Frame f) {
		super(false, 96);
		// res is assigned only in createHeaderPanel, so this lookup relies on that method having
		// run first.
		setTitle(res.getString("titleInternalValueHistory"));
	}

	protected void createHeaderPanel() {
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The bundle is loaded here together with the label text it provides.
		res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		lblIDCode = new JLabel();
		lblIDCode.setText(res.getString("lblIDCode"));
		txtIDCode = new JABSRedisplayField();
		lblIDCode.setLabelFor(txtIDCode);
		txtIDCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		headerPanel.add(lblIDCode);
		headerPanel.add(txtIDCode);
	}

	/**
	 * A null item clears the ID field and returns before any query runs.
	 */
	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
		txtIDCode.setText((uniqueItem != null) ? uniqueItem.getPrimaryID() : "");
		if (uniqueItem == null)
			return;
		SelectionCriteria sc = new SelectionCriteria();
		// Filters the history on the item's ID, passed as a Long.
		sc.addCondition("uniqueItem", 1, Long.valueOf(uniqueItem.getID()), 9);
		populate(sc);
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().genericGetAll(conditions, InternalValueHistory.class);
	}

	/**
	 * Empty body, so a delete request removes nothing.
	 */
	public void deleteRecord(long id) throws Exception { 
	}

	/**
	 * No data entry dialog is supplied, so rows cannot be opened for editing.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new InternalValueHistoryTableModel();
	}
	
	/**
	 * Four columns at width 75, bound to model columns 0 to 3.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		return tcm;
	}

}
