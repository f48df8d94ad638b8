package obvatia.forms.applicationaccess;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * <p>
 * Title: CustomerUserInstructionForm
 * </p>
 * 
 * <p>
 * Description: Allows maintenance of customer user instructions
 * </p>
 * 
 */
@SuppressWarnings("serial")
public class CustomerUserInstructionForm extends JDataEntryPanel {

	/**
	 * Customer user instruction presentation
	 */
	JCustomerUserInstruction presentation;

	/**
	 * Creates presentation object
	 */
	public CustomerUserInstructionForm(Frame f) {
		// Access type 0 is passed through unchanged to the base panel.
		this(0, f);
	}

	/**
	 * Creates presentation object which is in specific {@code accessType}.
	 */
	public CustomerUserInstructionForm(int accessType, Frame f) {
		super(accessType, f, "", false);
	}

	/**
	 * Action performed after return is pressed.
	 */
	@Override
	protected void actionEnterPressed() {

		try {
			Customer po = presentation.srfCustomer.getSelectedCustomer();
			// When no customer is found, the form shows an empty Customer with defaults and
			// disables the modifying buttons.
			if (po==null){
				presentation.setCurrentObject(new Customer());
				presentation.fillDefaultValues();
				disableModifyingButtons();
				return;
			}

			presentation.setCurrentObject(po);
		} catch (Exception e) {
			// On a lookup failure the error is shown, an empty Customer with defaults is shown and
			// the modifying buttons are disabled.
			JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			try {
				presentation.setCurrentObject(new Customer());
			} catch (Exception resetError) {
				// The failure has already been reported above.
			}
			presentation.fillDefaultValues();
			disableModifyingButtons();
		}
	}

	/**
	 * It creates the presentation field.
	 */
	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JCustomerUserInstruction();
		presentation.setParentPresentationObject(this);
		// Set action listener on enter key pressed
		presentation.srfCustomer.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				actionEnterPressed();
			}
		});
		return presentation;
	}

	/**
	 * First key field is: Customer Code
	 */
	@Override
	public void firstKeyFieldGetFocus() {
		if (presentation != null) {
			presentation.srfCustomer.selectDefaultValue();
		}
	}

	@Override
	public void enableKeyFields() {
		presentation.srfCustomer.setEnabled(true);
	}

	/**
	 * There are no modifiable fields on presentation
	 */
	@Override
	public void firstModifiableFieldGetFocus() {

	}

	/**
	 * Make it available to export tables which are covered by tab pannel
	 */
	@Override
	public JABSTablePanel getTableToExport() {
		// Exports the table on the visible tab: tab 0 gives the specific table and any other tab
		// gives the general table.
		if (presentation.mainPanel.getSelectedIndex() == 0) {
			return presentation.specificTable;
		} else {
			return presentation.generalTable;
		}
	}

}
