/*
 * A read-only text field lists the chosen appendixes by report name, and a button opens an
 * AvailablePrintInvoiceAppendix window bound to this field to change them.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceAppendixDefinition;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the chosen invoice appendixes and opens the appendix selection; a property change
 * "appendixes" tells listeners that the choice changed.
 */
public class InvoiceAppendixField extends JPanel implements IPrintAppendixesControl {

	public final JTextField txtField = new JTextField();
	private final JButton btnSelect = new JButton("...");
	private ArrayList appendixes = new ArrayList();
	private AvailablePrintInvoiceAppendix frame;

	public InvoiceAppendixField() {
		super(new BorderLayout());
		txtField.setEditable(false);
		add(txtField, BorderLayout.CENTER);
		add(btnSelect, BorderLayout.EAST);
		// Destroys the window of an earlier click before opening a new one, so at most one
		// selection window per field stays open.
		btnSelect.addActionListener(e -> {
			if (frame != null) {
				frame.actionDestroy();
			}
			frame = new AvailablePrintInvoiceAppendix(this);
			frame.pack();
			frame.setLocationRelativeTo(this);
			frame.setVisible(true);
		});
	}

	public ArrayList getAppendixes() {
		return appendixes;
	}

	/**
	 * Only replaces the list; the text and the listeners learn of it only when
	 * refreshAfterSelectingAppendixes is called.
	 */
	public void setAppendixes(ArrayList appendixes) {
		this.appendixes = appendixes;
	}

	/**
	 * Joins the report names with ", ", so two appendixes named A and B show as "A, B"; the old
	 * value null makes the property change fire every time, even for an unchanged list.
	 */
	public void refreshAfterSelectingAppendixes() {
		StringBuilder text = new StringBuilder();
		for (Object o : appendixes) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(((InvoiceAppendixDefinition) o).getReportName());
		}
		txtField.setText(text.toString());
		firePropertyChange("appendixes", null, appendixes);
	}

	/**
	 * Also enables or disables the button, which super.setEnabled does not reach.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		btnSelect.setEnabled(enabled);
	}
}
