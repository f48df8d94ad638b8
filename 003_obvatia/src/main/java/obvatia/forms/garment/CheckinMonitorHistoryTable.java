/*
 * Lists the check-in history of one purchase order line at one stockroom location, loaded through
 * the stock room manager, and the user enters corrections there. A caller first passes the line,
 * the location and the check-in monitor DTO to setPurchaseOrderInformation. The next refresh of
 * the grid uses them, adding the DTO's stock reservation per grade and its type of merchandise.
 * Pending corrections are held in the CheckinMonitorHistoryTableModel, which isTableValueChanged
 * inspects. There is no detail dialog, and deleting does nothing.
 */
package obvatia.forms.garment;

import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.models.garment.CheckinMonitorHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The check-ins of the chosen purchase order line; the user enters corrections of the checked-in quantities.
 */
public class CheckinMonitorHistoryTable extends JABSTablePanel {
	private long purchaseOrderLineID;
	private long stockroomLocationID;
	/**
	 * Null until setPurchaseOrderInformation is called; while it is null, getCollection loads
	 * nothing.
	 */
	private DTOCheckinMonitor dtoCheckinMonitor;

	public CheckinMonitorHistoryTable(Frame f) {
		super(true, 96);
		setTitle(ABSResourceBundle.getBundle("CheckinMonitor_Res").getString("titleCheckinMonitorCorrections"));
	}

	/** The purchase order line, check-in location and check-in monitor line the next refresh loads for. */
	public void setPurchaseOrderInformation(long purchaseOrderLineID, long stockroomLocationID, DTOCheckinMonitor dto) {
		this.purchaseOrderLineID = purchaseOrderLineID;
		this.stockroomLocationID = stockroomLocationID;
		this.dtoCheckinMonitor = dto;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (dtoCheckinMonitor == null)
			return null;
		return ProxyAppServer.getInstance().getStockRoomMgr().getCheckinHistoryLines(stockroomLocationID, purchaseOrderLineID,
				dtoCheckinMonitor.getStockReservationPerGradeID(), false, true, dtoCheckinMonitor.getTypeOfMerchandise());
	}

	protected IABSTableModel initTableModel() {
		return new CheckinMonitorHistoryTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// One column per model column, each with a preferred width of 100 pixels, so tableModel
		// must already exist when this runs.
		for (int i = 0; i < tableModel.getColumnCount(); i++)
			tcm.addColumn(new TableColumn(i, 100));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
	}

	/** Some check-in has a correction that is not confirmed yet. */
	public boolean isTableValueChanged() {
		return !((CheckinMonitorHistoryTableModel) tableModel).getLinesForProcessing().isEmpty();
	}
}
