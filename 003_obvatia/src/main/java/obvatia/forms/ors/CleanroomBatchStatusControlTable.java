/*
 * Lists the cleanroom batches for the status control in a grid panel configured for modify,
 * refresh, print and column choice. Rows come from the server for the selection criteria passed
 * in. Modifying a row opens a batch content dialog that works on this panel's table model. A
 * nested renderer shows date cells as a time of day.
 */
package obvatia.forms.ors;

import obvatia.models.ors.CleanroomBatchStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The cleanroom batches of the status control, for the conditions the form gives; a batch opens
 * on what it holds (CleanRoomBatchContentDialog).
 */
public class CleanroomBatchStatusControlTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public CleanroomBatchStatusControlTable(JABSPresentationObject parent) {
		// The configuration flags are combined by bitwise OR into one value for the base panel.
		super(true, CONFIG_MODIFY | CONFIG_REFRESH | CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
		setParentPresentationObject(parent);
		setTitle(ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res").getString("titleCleanroomBatches"));
	}

	protected IABSTableModel initTableModel() {
		return new CleanroomBatchStatusControlTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog receives this panel's access level and its table model, so it works on the
		// rows loaded here.
		return new CleanRoomBatchContentDialog(getAccessLevel(), getTableModel(), false);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// A null criteria is replaced by an empty SelectionCriteria, so the server call never
		// receives null.
		return ProxyAppServer.getInstance().getOrsMgr().getCollectionForCleanroomBatchControl(
				conditions == null ? new SelectionCriteria() : conditions);
	}

	/** Shows a date and time value by its time of day (hours and minutes). */
	public static class TimeCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		protected void setValue(Object value) {
			// Anything that is not a Date, null included, shows as empty text; for example, a Date
			// at 14:05:30 shows as 14:05. A new formatter is made on each call, so none is kept
			// between cells.
			setText(value instanceof Date ? new SimpleDateFormat("HH:mm").format((Date) value) : "");
		}
	}
}
