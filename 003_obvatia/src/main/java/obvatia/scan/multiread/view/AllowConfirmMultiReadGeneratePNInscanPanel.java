package obvatia.scan.multiread.view;

import obvatia.forms.scan.GeneratePNInscanDialog;
import obvatia.scan.JScanButton;
import obvatia.util.ABSIconProvider;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

/**
 * Confirm panel of the inscan screen (2) when packing notes are generated at inscan
 * (GENERATEPNINSCAN = 1): it adds a button that opens the dialog that generates them.
 */
public class AllowConfirmMultiReadGeneratePNInscanPanel extends AllowConfirmMultiReadPanel {

	private static final long serialVersionUID = 1L;

	private JScanButton btnGeneratePN;

	public AllowConfirmMultiReadGeneratePNInscanPanel(final int screenType) {
		super(screenType);
	}

	@Override
	protected void createButtons() {
		super.createButtons();
		btnGeneratePN = new JScanButton(KeyEvent.VK_F9, res.getString("btnGeneratePN"), new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				new GeneratePNInscanDialog(AllowConfirmMultiReadGeneratePNInscanPanel.this).setVisible(true);
			}
		});
		btnGeneratePN.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generatepackingnote.gif"));
		enlargeButton(btnGeneratePN);
	}

	@Override
	protected void addButtons() {
		super.addButtons();
		southPanel.add(btnGeneratePN);
	}
}
