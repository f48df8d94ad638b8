/*
 * Shows a read-only grid of the commercial value history rows of one unique item. setUniqueItem
 * puts the item's primary ID in the header field, builds selection criteria on the item's ID and
 * calls populate, which reaches the scan manager on the application server through getCollection.
 * HistoryModel turns each loaded row into four columns. The resource bundle field res is shared by
 * the title, the header label and the column names.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.CommercialValueHistory;
import obvatia.bl.scan.UniqueItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * History of the commercial value of a unique item, week by week; the sibling of
 * InternalValueHistoryTable.
 */
public class CommercialValueHistoryTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Not set here but in initTableModel. The constructor, createHeaderPanel and HistoryModel all
	 * read it, so it has to be assigned before any of them runs.
	 */
	ABSResourceBundle res;
	private JABSRedisplayField txtIDCode;

	public CommercialValueHistoryTable(Frame parentFrame) {
		super(false, 96);
		setTitle(res.getString("titleCommercialValueHistory"));
	}

	@Override
	protected void createHeaderPanel() {
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lblIDCode = new JLabel(res.getString("lblIDCode"));
		txtIDCode = new JABSRedisplayField();
		lblIDCode.setLabelFor(txtIDCode);
		txtIDCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		headerPanel.add(lblIDCode);
		headerPanel.add(txtIDCode);
	}

	/** Shows the history of the item; a null item only clears the ID code. */
	public void setUniqueItem(UniqueItem uniqueItem) {
		// The ID field is cleared or filled before the null check. Passing null therefore blanks
		// the header but leaves the rows already in the grid as they were.
		txtIDCode.setText(uniqueItem != null ? uniqueItem.getPrimaryID() : "");
		if (uniqueItem == null) {
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		// A new criteria object is built on each call, so every item is loaded with only its own
		// filter and no condition left from an earlier item.
		sc.addCondition("uniqueItem", 1, Long.valueOf(uniqueItem.getID()), 9);
		populate(sc);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().genericGetAll(conditions, CommercialValueHistory.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		// the grid is built first, before the header, and its columns are named from the bundle
		res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		return new HistoryModel();
	}

	/** Year, week, commercial value and percentage. */
	private class HistoryModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 4;
		}

		public Object getValueAt(int row, int col) {
			CommercialValueHistory h = (CommercialValueHistory) getObjectAt(row);
			switch (col) {
			case 0: return h.getYear();
			case 1: return h.getWeek();
			case 2: return h.getCommercialValue();
			default: return h.getPercentage();
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colYear");
			case 1: return res.getString("colWeek");
			case 2: return res.getString("colCommercialValue");
			default: return res.getString("colPercentage");
			}
		}

		public Class getColumnClass(int col) {
			// Columns 0 and 1, year and week, sort and render as Integer, and columns 2 and 3 as
			// Double. The default branches in getValueAt and getColumnName are what serve column
			// 3.
			return col < 2 ? Integer.class : Double.class;
		}
	}
}
