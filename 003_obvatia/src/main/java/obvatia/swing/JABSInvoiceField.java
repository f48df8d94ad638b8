package obvatia.swing;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Read-only amount computed from an invoice's lines, shown beside the amount the user enters:
 * while the two differ, the computed amount is marked in the inactive colour.
 */
public class JABSInvoiceField extends JABSRealRedisplayField {

	private final JABSRealTextField compareField;
	private final Color defaultBackground;

	public JABSInvoiceField(int columns, int decimals, JABSRealTextField compareField) {
		super(columns, decimals);
		this.compareField = compareField;
		this.defaultBackground = getBackground();
		DocumentListener l = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				markDifference();
			}

			public void removeUpdate(DocumentEvent e) {
				markDifference();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		};
		getDocument().addDocumentListener(l);
		if (compareField != null) {
			compareField.getDocument().addDocumentListener(l);
		}
	}

	private void markDifference() {
		boolean differs = compareField != null && Math.abs(getValue() - compareField.getValue()) >= Math.pow(10, -getFractionDigits()) / 2;
		setBackground(differs ? ABSSettings.COLOR_INACTIVE : defaultBackground);
	}
}
