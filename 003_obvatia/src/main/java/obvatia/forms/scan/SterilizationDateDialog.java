/*
 * Builds a modal dialog that redisplays the customer, department and wearer of an inscan and asks
 * for a sterilization date, which it hands to the inscan form on OK. The constructor lays out rows
 * 1 to 3 through addRedisplay and the date on row 4, then calls showDialog last, so every field
 * must be in place before that call. actionOk refuses an empty date and returns false, keeping the
 * dialog open.
 */
package obvatia.forms.scan;

import obvatia.dto.DTOCode;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Asks the sterilization date of the items of a wearer (or consumption point) at the inscan of a
 * cleanroom batch; the date is handed to the inscan form. The dialog is modal and shown at once.
 */
public class SterilizationDateDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private final InScanForm inScanForm;
	private final JABSDateField dfSterilizationDate = new JABSDateField();

	public SterilizationDateDialog(Frame parentFrame, InScanForm inScanForm, DTOCode customer, DTOCode department, DTOCode wearer) {
		// The bundle is fetched again here because the res field is not yet initialised while the
		// super constructor call runs.
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleSterilizationDate"));
		this.inScanForm = inScanForm;
		addRedisplay(1, "lblCustomer", customer);
		addRedisplay(2, "lblDepartment", department);
		addRedisplay(3, "lblWearer", wearer);
		fieldsPanel.addComponent(new JLabel(res.getString("lblSterilizationDate")), 4, 1);
		fieldsPanel.addComponent(dfSterilizationDate, 4, 2);
		showDialog();
	}

	private void addRedisplay(int line, String label, DTOCode value) {
		JABSRedisplayField field = new JABSRedisplayField();
		if (value != null) {
			// A null code falls back to the ID, so a value with ID 42 and no code shows "42"
			// beside its description; a null value leaves the field empty.
			field.setText(value.getCode() != null ? value.getCode() : String.valueOf(value.getID()), value.getDescription());
		}
		fieldsPanel.addComponent(new JLabel(res.getString(label)), line, 1);
		fieldsPanel.addComponent(field, line, 2);
	}

	@Override
	public boolean actionOk() {
		if (dfSterilizationDate.getSQLDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgSterilizationDateMissing"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		inScanForm.setSterilizationDate(dfSterilizationDate.getSQLDate());
		return true;
	}
}
