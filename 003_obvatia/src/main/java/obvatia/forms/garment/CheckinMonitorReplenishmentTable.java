package obvatia.forms.garment;

import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.models.garment.CheckinMonitorReplenishmentTableModel;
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
 * The lines the checked-in items of the check-in monitor line can be put away to.
 */
public class CheckinMonitorReplenishmentTable extends JABSTablePanel {
	private long stockroomLocationID;
	private DTOCheckinMonitor dtoCheckinMonitor;

	public CheckinMonitorReplenishmentTable(Frame f) {
		super(true, 96);
		setTitle(ABSResourceBundle.getBundle("CheckinMonitor_Res").getString("titlePutAway"));
	}

	/** The check-in location and check-in monitor line the next refresh loads for. */
	public void setPurchaseOrderInformation(long stockroomLocationID, DTOCheckinMonitor dto) {
		this.stockroomLocationID = stockroomLocationID;
		this.dtoCheckinMonitor = dto;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (dtoCheckinMonitor == null)
			return null;
		return ProxyAppServer.getInstance().getStockRoomMgr().getCheckinPutAwayLines(stockroomLocationID,
				dtoCheckinMonitor.getStockReservationPerGradeID());
	}

	protected IABSTableModel initTableModel() {
		return new CheckinMonitorReplenishmentTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		for (int i = 0; i < tableModel.getColumnCount(); i++)
			tcm.addColumn(new TableColumn(i, 100));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
	}

	/** Some line has a quantity to put away that is not confirmed yet. */
	public boolean isTableValueChanged() {
		return !((CheckinMonitorReplenishmentTableModel) tableModel).getLinesForProcessing().isEmpty();
	}
}
