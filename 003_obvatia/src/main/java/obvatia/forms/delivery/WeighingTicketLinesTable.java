/*
 * Table panel that shows weighing ticket lines supplied by its parent rather than loading them
 * itself. getCollection returns null and no data-entry dialog is created, so rows come only
 * through populate(List), which hands the list straight to the table model. The access level is
 * copied from the parent once, at construction. The column model shows 14 columns and places model
 * columns 12 and 13 before 10 and 11.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.WeighingTicket;
import obvatia.models.delivery.WeighingTicketLinesTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WeighingTicketLinesTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");

	public WeighingTicketLinesTable(JABSPresentationObjectGeneric<WeighingTicket> parent) {
		super(false, 96);
		setTitle(res.getString("titleWeighingTicketLines")); 
		// Copied once here, so later changes to the parent's access level are not followed.
		setAccessLevel(parent.getAccessLevel());

		setParentPresentationObject(parent);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new WeighingTicketLinesTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		// Columns show in the order they are added, with a preferred width as the second argument;
		// the model index is the first argument.
		tcm.addColumn(new TableColumn(0, 75));			
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 120));
		tcm.addColumn(new TableColumn(4, 50));
		tcm.addColumn(new TableColumn(5, 50));
		tcm.addColumn(new TableColumn(6, 50));
		tcm.addColumn(new TableColumn(7, 50));
		tcm.addColumn(new TableColumn(8, 100));
		tcm.addColumn(new TableColumn(9, 100));		
		// Model columns 12 and 13 are added before 10 and 11, so on screen they appear right after
		// column 9.
		tcm.addColumn(new TableColumn(12, 75));
		tcm.addColumn(new TableColumn(13, 100));
		tcm.addColumn(new TableColumn(10,100));
		tcm.addColumn(new TableColumn(11,100));

		return tcm;

	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	public void populate(List data) {
		// Data from the caller goes straight into the table model, so this path does not call
		// getCollection.
		tableModel.populate(data);
	}

	public void deleteRecord(long id) throws Exception {
	}


}
