package obvatia.forms.scan;

import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.models.scan.RepairHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The repairs done on one garment (the ID code scanned in the repair history dialog), read only.
 * The dialog pages through it with its own buttons.
 */
public class RepairHistoryTablePanel extends JABSTablePanel {
	private UniqueItemScanInfo uniqueItemScanInfo;

	public RepairHistoryTablePanel() {
		super(false, 0);
	}

	public void setUniqueItemScanInfo(UniqueItemScanInfo uniqueItemScanInfo) {
		this.uniqueItemScanInfo = uniqueItemScanInfo;
	}

	/** The repair history of the scanned item; none without an item. */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (uniqueItemScanInfo == null) {
			return null;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("uniqueItem", 1, Long.valueOf(uniqueItemScanInfo.getId()), 9);
		return ProxyAppServer.getInstance().getScanMgr().getDetailsRepairHistory(sc);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RepairHistoryTableModel();
	}

	/** Date, repair type and description, status, minutes, amount, user and timestamp. */
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 120));
		tcm.addColumn(new TableColumn(8, 80));
		tcm.addColumn(new TableColumn(9, 180));
		tcm.addColumn(new TableColumn(10, 80));
		tcm.addColumn(new TableColumn(16, 60));
		tcm.addColumn(new TableColumn(15, 70));
		tcm.addColumn(new TableColumn(11, 100));
		tcm.addColumn(new TableColumn(12, 120));
		return tcm;
	}

	/** @return whether rows lie below the visible part of the table */
	public boolean canNavigatePageDown() {
		Rectangle visible = table.getVisibleRect();
		return visible.y + visible.height < table.getHeight();
	}

	/** @return whether rows lie above the visible part of the table */
	public boolean canNavigatePageUp() {
		return table.getVisibleRect().y > 0;
	}
}
