/*
 * Lists the purchase order information for the product, size and grade of the check-in monitor
 * line held by the parent form. Unlike the other check-in monitor tables it has no setter.
 * getCollection reads the DTO and the stockroom location straight from the fields of the parent
 * JCheckinMonitorAbstract on each refresh, so the parent must update those fields before
 * refreshing this grid.
 */
package obvatia.forms.garment;

import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.models.garment.CheckinMonitorProductDetailsTableModel;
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
 * The purchase order lines checked in for the product, size and grade of the check-in monitor line shown in the form.
 */
public class CheckinMonitorProductDetailsTable extends JABSTablePanel {

	public CheckinMonitorProductDetailsTable(Frame f) {
		super(true, 96);
		setTitle(ABSResourceBundle.getBundle("CheckinMonitor_Res").getString("titleProductInformations"));
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The cast fails if the parent is some other presentation object; with no parent or no
		// DTO, nothing is loaded.
		JCheckinMonitorAbstract parent = (JCheckinMonitorAbstract) getParentPresentationObjectGeneric();
		DTOCheckinMonitor dto = parent == null ? null : parent.dtoCheckinMonitor;
		if (dto == null)
			return null;
		// The product, size and grade of the DTO must all be set, because their IDs are read
		// without null checks.
		return ProxyAppServer.getInstance().getStockRoomMgr().getPurchaseOrderInformations(parent.currentStockroomLocationID,
				dto.getProduct().getID(), dto.getSize().getID(), dto.getGrade().getID());
	}

	protected IABSTableModel initTableModel() {
		return new CheckinMonitorProductDetailsTableModel();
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
}
