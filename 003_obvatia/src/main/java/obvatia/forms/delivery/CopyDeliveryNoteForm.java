/*
 * Asks for a number of delivery note copies and passes it to the parent JDeliveryNote's
 * actionPrintPressed. The flag passed along depends on the workstation's DelNotePrintAndProcessing
 * setting: 1 passes false and 2 passes true. Any other value prints nothing, yet the dialog still
 * closes. The spin field and label are built in initializeMainPanel.
 */
package obvatia.forms.delivery;

import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

import javax.swing.JLabel;

public class CopyDeliveryNoteForm extends ABSSelectionDialog {

    /**
     * These fields have no initializers, so values assigned while the superclass constructor runs
     * are kept.
     */
    ABSResourceBundle res;

    private JLabel lblNumberCopies;
	private JABSSpinField spNumberCopies;
    
    private JDeliveryNote parent;
    
	public CopyDeliveryNoteForm() {
		// Uses the main frame and no delivery note parent.
		this(MainFrame.getInstance(), null);
	}

	public CopyDeliveryNoteForm(Frame frame, JDeliveryNote parent) {
		super(frame, true, false, "");
		// res is assigned only in initializeMainPanel, so this line relies on the superclass
		// constructor having already called it.
		setTitle(res.getString("titleCopyDeliveryNote"));
		this.parent = parent;
	}

	public boolean actionOk() {
        if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 1) {
			// The spin field value is cast to Integer and used as the copy count.
			parent.actionPrintPressed(false, (Integer) spNumberCopies.getValue());
		} else if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 2) {
			parent.actionPrintPressed(true, (Integer) spNumberCopies.getValue());
		}
		return true;
	}

	public void initializeMainPanel() {
		res = ABSResourceBundle.getBundle("CopyDeliveryNote_Res");

		lblNumberCopies = new JLabel();
		lblNumberCopies.setText(res.getString("lblNumberCopies"));

		spNumberCopies = new JABSSpinField();
		spNumberCopies.setNotNull(true);
		// The count must be present and lie between 1 and 999999, and it starts at 1.
		spNumberCopies.setMinMaxValues(1, 999999);
		spNumberCopies.setValue(1);
		
		lblNumberCopies.setLabelFor(spNumberCopies);
		spNumberCopies.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		// MAIN
		mainPanel = new ABSGridBagPanel();

		// line is incremented only after the spin field is placed, so label and field share row 1.
		int line = 1;
		mainPanel.addComponent(lblNumberCopies, line, 1);
		mainPanel.addComponent(spNumberCopies, line++, 2, 3, 1);

	}
	
}
