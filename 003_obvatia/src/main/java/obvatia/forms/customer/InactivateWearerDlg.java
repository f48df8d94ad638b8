/*
 * Shows a modal dialog that asks how to inactivate a wearer and records which of three buttons was
 * pressed. The constructor picks the message from the two flags, builds the buttons in jbInit,
 * enables the cancel-work-order choice only for a work order that is neither in progress nor
 * picked, and then shows the dialog. Because the dialog is modal and shown from the constructor,
 * the constructor returns only after a button handler has stored the answer and disposed the
 * window. getAnswer is therefore read after construction.
 */
package obvatia.forms.customer;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InactivateWearerDlg extends JDialog {
	
	private JABSOKButton btnInactivateWearer;
	private JABSOKButton btnCancelWO;
	private JABSCancelButton btnReject;
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	/**
	 * Holds one of the ANSWER_ constants once a button is pressed. It stays at the int default of
	 * 0 if the window is closed without a button.
	 */
	private int answer;
	
	public static final int ANSWER_INACTIVATEWEARER = 1;
	public static final int ANSWER_CANCELWORKORDER = 2;
	public static final int ANSWER_REJECT = 3;
	private JLabel messageString;

	public InactivateWearerDlg(Frame parentFrame,boolean inProgressWO, boolean pickedWO) {
		super(parentFrame);
		setTitle(res.getString("titleInactivateWearer"));
		messageString = new JLabel();
		// In-progress takes priority over picked. When both flags are false, the new-work-order
		// message is used.
		if (inProgressWO) {
			messageString.setText(res.getString("msgInProgressWO"));
		} else if (pickedWO) {
			messageString.setText(res.getString("msgPickedWO"));
		} else {
			messageString.setText(res.getString("msgNewWO"));
		}
		// Must run before the enable calls below, because jbInit is what creates the three
		// buttons.
		jbInit();
		// The cancel-work-order option is offered only when both flags are false, the same case
		// that shows the new-work-order message.
		if (!inProgressWO && !pickedWO) {
			btnCancelWO.setEnabled(true);
		} else {
			btnCancelWO.setEnabled(false);
		}
		btnInactivateWearer.setEnabled(true);
		btnReject.setEnabled(true);
		setSize(300, 220);
		pack();
		setLocationRelativeTo(parentFrame);
		// Modality is set before setVisible(true), so that call blocks here until getAnswerFromBtn
		// disposes the dialog.
		setModal(true);
		setVisible( true );
	}
	
	/**
	 * Each button listener passes its own ANSWER_ constant to getAnswerFromBtn. The buttons are
	 * laid out as one row of three equal cells below the message.
	 */
	protected void jbInit(){		
		btnInactivateWearer = new JABSOKButton();
		btnInactivateWearer.setText(res.getString("lblInactivateWearer"));
		btnInactivateWearer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				getAnswerFromBtn(ANSWER_INACTIVATEWEARER);
			}
		});
		
		btnCancelWO = new JABSOKButton();
		btnCancelWO.setText(res.getString("lblInactivateWearer&CancelWO"));
		btnCancelWO.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				getAnswerFromBtn(ANSWER_CANCELWORKORDER);
			}
		});
		
		btnReject = new JABSCancelButton();
		btnReject.setText(res.getString("lblCancel"));
		btnReject.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				getAnswerFromBtn(ANSWER_REJECT);
			}
		});			
		
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(messageString, 1, 1);

		JPanel btnPanel = new JPanel(new GridLayout(1, 3));
		btnPanel.add(btnInactivateWearer);
		btnPanel.add(btnCancelWO);
		btnPanel.add(btnReject);
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(panel, java.awt.BorderLayout.WEST);
		JABSFaddingLabel lblTitle = new JABSFaddingLabel();
		lblTitle.setText(res.getString("lblInactivateWearer"));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lblTitle, BorderLayout.NORTH);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(btnPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Stores the choice and then disposes the dialog, which releases the blocked setVisible call
	 * in the constructor.
	 */
	protected void getAnswerFromBtn(int answer) {
		this.answer = answer;
		dispose();
	}
	
	public int getAnswer() {
		return answer;
	} 

}
