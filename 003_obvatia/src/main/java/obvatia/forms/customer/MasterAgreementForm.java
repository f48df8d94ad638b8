package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MasterAgreement;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

/**
 * Data entry panel for one master agreement (JMasterAgreement), looked up through the agreement's code search field,
 * as the contract form holds a contract.
 */
public class MasterAgreementForm extends JDataEntryPanel {

	private static final long serialVersionUID = 1L;

	private JMasterAgreement presentation;

	public MasterAgreementForm(Frame f) {
		this(0, f);
	}

	public MasterAgreementForm(int accessType, Frame f) {
		super(accessType, f, "", CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
		setTitle(ABSResourceBundle.getBundle("MasterAgreement_Res").getString("masterAgreement"));
		absPresentationObject.setMode(3);
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JMasterAgreement(this);
		presentation.setCurrentObject(new MasterAgreement());
		presentation.srfMasterAgreement.addActionListener(e -> {
			if ("enterPressed".equals(e.getActionCommand()) || "focusLost".equals(e.getActionCommand())
					|| "returnToField".equals(e.getActionCommand()))
				actionEnterPressed();
		});
		return presentation;
	}

	/** Shows the agreement chosen in the code field; an agreement being edited stays. */
	@Override
	protected void actionEnterPressed() {
		if (presentation.getMode() != 3)
			return;
		MasterAgreement chosen = presentation.srfMasterAgreement.getSelectedMasterAgreement();
		try {
			presentation.setCurrentObject(chosen == null ? new MasterAgreement() : presentation.load(chosen.getID()));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** the agreement Modify opens: the one chosen in the code field */
	@Override
	protected PersistentObject getPersistentObject() {
		return presentation.srfMasterAgreement.getSelectedMasterAgreement();
	}

	/** After a save the code field chooses the next agreement. */
	@Override
	public boolean actionSave() {
		if (!saveCurrentRecord())
			return false;
		absPresentationObject.setMode(3);
		return true;
	}

	@Override
	public void enableKeyFields() {
		presentation.srfMasterAgreement.setEnabled(true);
	}

	@Override
	public void firstKeyFieldGetFocus() {
		presentation.srfMasterAgreement.requestFocus();
	}

	@Override
	public void firstModifiableFieldGetFocus() {
	}
}
