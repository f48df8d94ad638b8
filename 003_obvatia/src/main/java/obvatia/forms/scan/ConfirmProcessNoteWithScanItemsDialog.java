/*
 * Asks the user to confirm processing or printing the delivery notes, and reports the answer as
 * RESULT_OK or RESULT_CANCEL. initialize picks the message and the button text from the
 * workstation's delivery-note setting. showDialog makes the dialog modal, blocks until one of the
 * actions disposes it, and then returns the stored result. F3 confirms and Escape cancels, both
 * through the scan buttons, and F3 also works through a key listener on the dialog itself.
 */
package obvatia.forms.scan;

import obvatia.scan.JScanButton;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfirmProcessNoteWithScanItemsDialog extends  JDialog {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadShipment_Res");
	private static final Insets BTN_MARGIN = new Insets(2, 30, 2, 30);
	public static final Font TEXT_FONT = new Font(ABSSettings.getABSFontName(), Font.PLAIN, 18);
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;
	
	private JPanel textPanel;
	private JPanel buttonsPanel;	
	private JLabel lblMessage;
	private JScanButton btnProcess;
	private JScanButton btnCancel;
	/**
	 * Starts as cancel so that closing the window from the title bar, which runs neither action,
	 * reports a cancel.
	 */
	private int result = RESULT_CANCEL;
	
	
	public ConfirmProcessNoteWithScanItemsDialog(){
		super();
		
		setLayout(new BorderLayout());
		initialize();
		
		pack();
		setResizable(false);
		setLocationRelativeTo(null);
	}
	
	private void initialize(){
		textPanel = new JPanel();
		buttonsPanel = new JPanel();		
				
		lblMessage = new JLabel();
		
		btnProcess = new JScanButton(KeyEvent.VK_F3, res.getString("btnPrintNotes"), new ProcessAction());
		btnProcess.setMargin(BTN_MARGIN);
		btnProcess.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));
		
		btnCancel = new JScanButton(KeyEvent.VK_ESCAPE, res.getString("btnClose"), new CancelAction());
		btnCancel.setMargin(BTN_MARGIN);
		btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
		
		add(textPanel);
		add(buttonsPanel, BorderLayout.SOUTH);
		
		textPanel.add(lblMessage);
		
		buttonsPanel.add(btnProcess);
		buttonsPanel.add(btnCancel);
		
		String message = "";
		// 2: delivery notes are processed without printing
		if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 2) {
			message = res.getString("msgAreYouSureYouWantToProcess");
			// Replaces the text given at construction, and the F3 prefix shows the shortcut on the
			// button.
			btnProcess.setText("F3 " + res.getString("btnProcessNotes"));
		} else {
			message = res.getString("msgAreYouSureYouWantToPrint");
			btnProcess.setText("F3 " + res.getString("btnPrintNotes"));
		}
		
		lblMessage.setText(message);
		lblMessage.setFont(TEXT_FONT);
		
		// Neither button takes focus, so key events go to the dialog, where the F3 key listener
		// added below reacts to them.
		btnProcess.setFocusable(false);
		btnCancel.setFocusable(false);
		
		addKeyListener(new ProcessActionKeyAdapter());
	}
	
	/**
	 * Modality is set here rather than in the constructor, so setVisible blocks and result is read
	 * only after an action has disposed the dialog.
	 */
	public int showDialog(){
		setModal(true);
		setVisible(true);
		
		return result;
	}
	
	private class ProcessAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			result = RESULT_OK;
			dispose();
		}
	
	}
	
	private class CancelAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			result = RESULT_CANCEL;
			dispose();
			
		}
	}
	
	private class ProcessActionKeyAdapter extends KeyAdapter {

		@Override
		public void keyReleased(KeyEvent e) {
			// Mirrors ProcessAction for an F3 release delivered to the dialog; other keys are
			// ignored here.
			if(e.getKeyCode() == KeyEvent.VK_F3) {
				result = RESULT_OK;
				dispose();
			}
		}
	}
}
