/*
 * Approves selected work-order lines: it shows the reason code the lines share and, on OK, passes
 * the delivery source and chosen reason code to the monitor table.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.ReasonCode;
import obvatia.swing.JABSTablePanel;

import java.awt.Frame;

public class ApproveWorkOrderLineDialog extends ApproveWorkOrderDialog {

	public ApproveWorkOrderLineDialog() {}
	
	public ApproveWorkOrderLineDialog(Frame frame, JABSTablePanel table, long deliverFrom, long stockRoomID) {
		super(frame, table, deliverFrom, stockRoomID);
	}
	
	@Override
	protected void setFieldsForSelectedLines(JABSTablePanel table, long deliverFrom) {
	   // With no selection, for example from the no-argument constructor, the reason field is left
	   // blank.
	   if (selectedRows.length == 0)
		   return;
	   int index = 0;
	   DTOWorkOrderLineApproval wol = (DTOWorkOrderLineApproval)table.getTableModel().getObjectAt(table.getTable().convertViewRowToModelRow(selectedRows[index++]));
	   String[] reasonValues = {wol.getReasonCode(), wol.getReasonCodeDescription()};
	   while (index < selectedRows.length) {
		   wol = (DTOWorkOrderLineApproval)table.getTableModel().getObjectAt(table.getTable().convertViewRowToModelRow(selectedRows[index++]));
		   // Codes compare case-insensitively and null matches only null. The first mismatch shows
		   // "<Multiple>" and stops.
		   if (reasonValues[0] == null ? wol.getReasonCode() != null : !reasonValues[0].equalsIgnoreCase(wol.getReasonCode())) {
			   txtReasonCode.setText("<Multiple>");
			   return;
		   }
	   }
	   txtReasonCode.setText(reasonValues[0], reasonValues[1]);
	}
	
	@Override
	protected boolean validateSelections() {
	    // Turns off every base-dialog check, including the password and stockroom checks.
	    return true;
	}

	@Override
	public boolean actionOk() {
	     if (!validateSelections())
	    	 return false;
	     ((IntercompanyOrderingMonitorTable)table).approveWorkOrders(deliverFrom, (ReasonCode)cmbReasonCode.getSelectedItem());
	     return true;
	}
}
