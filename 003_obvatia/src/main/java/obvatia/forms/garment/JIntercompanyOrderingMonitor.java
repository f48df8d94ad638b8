package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Intercompany ordering monitor: the work order lines that one stockroom has to approve, filtered
 * on uniquely coded lines.
 */
public class JIntercompanyOrderingMonitor extends JABSPresentationObject {
	transient ABSResourceBundle res;
	StockRoomComboBox cmbStockroom;
	ABSRBBtnGroup rbCodeUniquely;
	IntercompanyOrderingMonitorTable table;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("IntercompanyOrderingMonitor_Res");
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
		cmbStockroom.addActionListener(e -> populateTable());
		rbCodeUniquely = new OptionRBGroupModel().createABSRBBtnGroup();
		rbCodeUniquely.setSelectedValue(2);
		rbCodeUniquely.addPropertyChangeListener(e -> populateTable());
		table = new IntercompanyOrderingMonitorTable(this);

		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("lblStockroom")), 1, 1);
		grid.addComponent(cmbStockroom, 1, 2);
		grid.addComponent(new JLabel(res.getString("lblUniquelyCoded")), 2, 1);
		grid.addComponent(rbCodeUniquely.getRBButton(0), 2, 2);
		grid.addComponent(rbCodeUniquely.getRBButton(1), 2, 3);
		grid.addComponent(rbCodeUniquely.getRBButton(2), 2, 4);
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
		add(table, BorderLayout.CENTER);
	}

	public JComboBox getCmbStockroom() {
		return cmbStockroom;
	}

	/** True while the filters stand at their defaults (all lines). */
	public boolean defaultFiltersSet() {
		return rbCodeUniquely.getSelectedValue() == 2;
	}

	/** Makes the filters usable again, at their defaults. */
	public void enableDefaultFilters() {
		rbCodeUniquely.setEnabled(true);
		if (rbCodeUniquely.getSelectedValue() < 0)
			rbCodeUniquely.setSelectedValue(2);
	}

	/** Nothing loaded: the grid is emptied. */
	public void fillDefaultValues() {
		table.populate((StockRoom) null);
	}

	/** The current object is the stockroom selected in the combo, whose lines are shown. */
	protected void mapObjectToScreen(PersistentObject po) {
		populateTable();
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	void populateTable() {
		if (table == null)
			return;
		table.setFilterCodeUniquely(rbCodeUniquely.getSelectedValue() < 0 ? 2 : rbCodeUniquely.getSelectedValue());
		table.populate((StockRoom) cmbStockroom.getSelectedItem());
	}
}
