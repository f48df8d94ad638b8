/*
 * Supplies a combo box of localized invoice email-status labels drawn from the
 * "MaintainInvoices_Res" bundle. The factory builds it over a model preloaded with the
 * Not_applicable and Ready labels. refreshCmbEmailStatusForMaintainInvoiceHeader later swaps that
 * model's list by numeric status code and selects the description EmailStatus gives for the code.
 * The static list method returns the same per-code lists without touching any combo box.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EmailStatusComboBox extends JABSComboBox {
	
	/**
	 * Kept so the refresh method can replace the model's data after construction.
	 */
	private EmailStatusTableComboBoxModel cmbModel;
	
	private EmailStatusComboBox(EmailStatusTableComboBoxModel cmbModel) {
		super(cmbModel);
		this.cmbModel = cmbModel;
	}
	
	public static EmailStatusComboBox createEmailStatusComboBox() {
		EmailStatusTableComboBoxModel cmbModel = new EmailStatusTableComboBoxModel();
		cmbModel.setDataArray(getDataForEmailStatusComboBox());
		return new EmailStatusComboBox(cmbModel);
	}
	
	/**
	 * Builds the two-label list used before any status is known; the capacity of 3 is only an
	 * initial size.
	 */
	private static ArrayList getDataForEmailStatusComboBox(){
		ArrayList list = new ArrayList(3);
		ABSResourceBundle resMI = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		list.add(resMI.getString("Not_applicable"));
		list.add(resMI.getString("Ready"));
		return list;
	}

	/**
	 * Replaces only this field, which the refresh method writes to; the model handed to the
	 * superclass at construction is not changed here.
	 */
	public void setCmbModel(EmailStatusTableComboBoxModel cmbModel) {
		this.cmbModel = cmbModel;
	}

	public EmailStatusTableComboBoxModel getCmbModel() {
		return cmbModel;
	}
	
	public static EmailStatusTableRenderer createEmailStatusTableRenderer() {
		return new EmailStatusTableRenderer();
	}
	
	/**
	 * Adds nothing to DefaultTableCellRenderer, so each cell shows the default rendering of its
	 * value.
	 */
	private static final class EmailStatusTableRenderer extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {
			
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row,	col);
			
		}
	}
	
	/**
	 * Codes 0 and 3 give Not_applicable plus the needs-PDF message, 1 gives Not_applicable plus
	 * Ready, and 2 gives Sent alone. For example, status 2 leaves a one-item list and selects the
	 * description for code 2. Any other code changes neither the list nor the selection.
	 */
	public void  refreshCmbEmailStatusForMaintainInvoiceHeader(int status) {
		ABSResourceBundle resMI = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		if (status == 0 || status == 3) {
			ArrayList dataArray = new ArrayList(1);
			dataArray.add(resMI.getString("Not_applicable"));
			dataArray.add(resMI.getString("msgNeeds_to_create_PDF"));
			cmbModel.setDataArray(dataArray);
			setSelectedItem(EmailStatus.getEmailStatusDescriptionFromCode(status));
		} else if (status == 1) {
			ArrayList dataArray = new ArrayList(2);
			dataArray.add(resMI.getString("Not_applicable"));
			dataArray.add(resMI.getString("Ready"));
			cmbModel.setDataArray(dataArray);
			setSelectedItem(EmailStatus.getEmailStatusDescriptionFromCode(status));
		} else if (status == 2) {
			ArrayList dataArray = new ArrayList(1);
			dataArray.add(resMI.getString("Sent"));
			cmbModel.setDataArray(dataArray);
			setSelectedItem(EmailStatus.getEmailStatusDescriptionFromCode(status));
		}
		
	}
	
	/**
	 * Uses the same code-to-list mapping as the refresh method but returns the list, and returns
	 * null for any other code, so callers must check for null.
	 */
	public static ArrayList  getEmailStatusListForMaintainInvoiceHeader(int emailStatus) {
		ABSResourceBundle resMI = ABSResourceBundle.getBundle("MaintainInvoices_Res");
		if (emailStatus == 0 || emailStatus == 3) {
			ArrayList dataArray = new ArrayList(1);
			dataArray.add(resMI.getString("Not_applicable"));
			dataArray.add(resMI.getString("msgNeeds_to_create_PDF"));
			return dataArray;
		} else if (emailStatus == 1) {
			ArrayList dataArray = new ArrayList(2);
			dataArray.add(resMI.getString("Not_applicable"));
			dataArray.add(resMI.getString("Ready"));
			return dataArray;
		} else if (emailStatus == 2) {
			ArrayList dataArray = new ArrayList(1);
			dataArray.add(resMI.getString("Sent"));
			return dataArray;
		} else {
			return null;
		}
		
	}
	
	
}
