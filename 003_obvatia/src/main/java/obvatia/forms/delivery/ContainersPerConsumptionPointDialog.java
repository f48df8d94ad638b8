/*
 * Wraps a JContainersPerConsumptionPoint presentation object in a data entry dialog and gives it
 * the dialog's own title label. A window-closing event goes through actionClose, which disposes
 * the dialog and repopulates the owning table panel. It then reselects the row that was selected
 * before the reload and updates the iterator. setDistributionPoint forwards a distribution point
 * to the presentation object.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.event.WindowEvent;

public class ContainersPerConsumptionPointDialog extends JDataEntryDialog {

	private ABSResourceBundle res;
	
	public ContainersPerConsumptionPointDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel, true, true);
		res = ABSResourceBundle.getBundle("ExchangeCart_Res");
		setTitleForm(res.getString("titleContainersPerConsumptionPoint"));
	}

	/**
	 * Disposes the dialog and repopulates the table, keeping the selected row.
	 */
	public boolean actionClose() {
		dispose();
		if(table != null){
			// The selected row index is read before populate and reapplied after it, and the
			// iterator is then rebuilt from the table's model index order.
			int row = table.getSelectedRow();
			tablePanel.populate();
			table.setRowSelectionInterval(row, row);
			updateIterator(table.getModelIndexIterator());
		}
		return true;
	}
	
	protected void processWindowEvent( WindowEvent e) {
		// Default close handling runs only when actionClose returns true, which this
		// implementation always does.
		if ((e.getID() == WindowEvent.WINDOW_CLOSING) && (!actionClose()) )
			return;
		
		super.processWindowEvent(e);
	}

	protected JABSPresentationObjectGeneric createPresentationObject() {
		// The anonymous subclass returns this dialog's titleLabel as the parent title label.
		return new JContainersPerConsumptionPoint() {
			public JABSFaddingLabel getParentDialogTitleLabel() {
				return ContainersPerConsumptionPointDialog.this.titleLabel;
			}
		};
	}

	public void setDistributionPoint(DistributionPoint dip) {
		((JContainersPerConsumptionPoint)absPresentationObject).setDistributionPointData(dip);
	}
}
