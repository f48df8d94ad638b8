/*
 * Approval dialog for work orders delivered from stock, built on ApproveWorkOrderDialog and its
 * selectedRows, reason code, discount and print fields. setFieldsForSelectedLines shows the reason
 * code of the selected rows and enables discount and print only when the rows share one reason
 * code whose inventory trigger is 9. actionOk validates the input, then passes the chosen options
 * and selectedRows to WorkOrderApprovalTable.approveWorkOrders. When deliverFrom is 8, the
 * discount and print fields are not updated and the approval carries no extra options.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSUtil;

import java.awt.Frame;
import java.sql.Date;

public class ApproveDeliverFromStockDialog extends ApproveWorkOrderDialog {

	public ApproveDeliverFromStockDialog () {
	}
	
	public ApproveDeliverFromStockDialog (Frame parent, JABSTablePanel table, long deliverFrom, long stockRoomID) {
		super (parent, table, deliverFrom, stockRoomID);
	}
	
	@Override
	protected void setFieldsForSelectedLines (JABSTablePanel table, long deliverFrom) {
		// With one row, the reason code is shown only when the work order has one; otherwise the
		// field keeps its previous text.
		if (selectedRows.length == 1) {
			WorkOrder wo = (WorkOrder) table.getTableModel().getObjectAt(table.getTable().convertViewRowToModelRow(selectedRows[0]));
			if (wo.getReasonCode() != null) {
				txtReasonCode.setText(wo.getReasonCode().getCode(), wo.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()) != null ? wo.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()).getDescription():"");
			}
			// Discount and print are enabled only when the reason code's inventory trigger is 9.
			// The discount amount field additionally follows the discount checkbox.
			if (deliverFrom != 8L && hasWorkOrderDiscount) {
				cbDiscountAndPrintEnabled = wo.getReasonCode() != null && wo.getReasonCode().getInventoryTrigger() == 9;
				cbDiscount.setEnabled(cbDiscountAndPrintEnabled);
				cbPrint.setEnabled(cbDiscountAndPrintEnabled);
				txtDiscount.setEnabled(cbDiscount.isSelected());
			}
		} else {
			setReasonCodeForMultipleRows (table);
			// For several rows, a missing reason code counts as -1. For example, rows with no code
			// and code ID 5 differ, so discount and print stay disabled.
			if (hasWorkOrderDiscount && table != null) { // Discount and print stay disabled when the rows have different reason codes
				boolean multipleReasonCodes = false;
				WorkOrder wo = (WorkOrder) table.getTableModel().getObjectAt(table.getTable().convertViewRowToModelRow(selectedRows[0]));
				long firstReasonCode = wo.getReasonCode() != null ? wo.getReasonCode().getID() : -1;
				for (int i = 1; i < selectedRows.length; i++) {
					wo = (WorkOrder) table.getTableModel().getObjectAt(table.getTable().convertViewRowToModelRow(selectedRows[i]));
					if ((wo.getReasonCode() != null ? wo.getReasonCode().getID() : -1) != firstReasonCode) {
						multipleReasonCodes = true;
					}
				}
				if (deliverFrom != 8L) {
					// wo is now the last selected row; it only decides the result when all IDs
					// match, so it has the same reason code as the first row.
					cbDiscountAndPrintEnabled = !multipleReasonCodes && wo.getReasonCode() != null && wo.getReasonCode().getInventoryTrigger() == 9;
					cbDiscount.setEnabled(cbDiscountAndPrintEnabled);
					cbPrint.setEnabled(cbDiscountAndPrintEnabled);
					txtDiscount.setEnabled(cbDiscount.isSelected());
				}
			}
		}
	}

	/**
	 * Shows the first non-null reason code among the selected rows and switches to "<Multiple>" at
	 * the first different ID. Rows without a code are skipped, so IDs 4, none, 4 show code 4,
	 * while 4 and 7 show "<Multiple>".
	 */
	protected void setReasonCodeForMultipleRows (JABSTablePanel table) {
		long previousReasonCodeID = -1;
		for (int row : selectedRows) {
			WorkOrder wo = (WorkOrder) table.getTableModel().getObjectAt(table.getTable().convertViewRowToModelRow(row));
			if (wo.getReasonCode() != null) {
				if (previousReasonCodeID < 0) {
					previousReasonCodeID = wo.getReasonCode().getID();
					txtReasonCode.setText(wo.getReasonCode().getCode(), wo.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()) != null ? wo.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()).getDescription():"");
				}
				if (previousReasonCodeID != wo.getReasonCode().getID()) {
					txtReasonCode.setText("<Multiple>");
					break;
				}
			}
		}
	}

	public boolean actionOk() {
		if (!validateSelections()) {
			return false;
		}
		
		if (deliverFrom != 8L) {
			// The start-rent option and date are read from the form only when determineStartRent
			// is positive; otherwise option 0 and today's date are used.
			int startRent = determineStartRent > 0 ? cmbStartRent.getSelectedOption() : 0;
			java.sql.Date dtStartRent = determineStartRent > 0 ? txtStartDateRent.getSQLDate() : new java.sql.Date(System.currentTimeMillis());
			java.sql.Date confirmedDeliveryDate = null;
			// With deliverFrom 1, the confirmed delivery date is the maximum date from ABSUtil.
			// Otherwise it comes from the date field when present, and stays null when there is no
			// field.
			if (deliverFrom == 1L) {
				confirmedDeliveryDate = ABSUtil.getABSMaxDate();
			} else {
				if (dfConfirmedDeliveryDate != null) {
					confirmedDeliveryDate = dfConfirmedDeliveryDate.getSQLDate();
				}
			}
			((WorkOrderApprovalTable)table).approveWorkOrders (deliverFrom, startRent, dtStartRent, (ReasonCode)cmbReasonCode.getSelectedItem(), 
				hasWorkOrderDiscount  && (cbDiscount.isSelected() || cbPrint.isSelected()), hasWorkOrderDiscount ? txtDiscount.getValue() : 0, hasWorkOrderDiscount && cbPrint.isSelected(), 
				confirmedDeliveryDate, selectedRows);
		} else {
			((WorkOrderApprovalTable)table).approveWorkOrders (deliverFrom, 0, null, null, false, 0, false, null, selectedRows);
		}
		// Returns true after approving, without checking the outcome of approveWorkOrders.
		return true;
	}

}
