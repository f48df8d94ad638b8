/*
 * A modal dialog showing a customer, a wearer employment with its number, and three editable
 * lettering lines. The constructor builds the controls, lays them out, packs the dialog and
 * centres it on the parent. Callers fill and read the fields through the getters, because the
 * dialog itself loads and saves no value. The exit button only disposes the dialog.
 */
package obvatia.forms.garment;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class EmbroideryLetteringDialog extends JDialog {
	
	/**
	 * Every label text comes from the wearer resource bundle.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	
	private JABSFaddingLabel lblEmbroideryLettering;
	private JABSExitButton btnExit;
	private JABSFaddingLabel lblEmbroideryLetteringSmaller;
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblWearerEmployment;
	private JABSRedisplayField txtWearerEmployment;
	private JABSRedisplayField txtEmploymentNumber;
	private JLabel lblLetteringLine1;
	private JABSTextField txtLetteringLine1;
	private JLabel lblLetteringLine2;
	private JABSTextField txtLetteringLine2;
	private JLabel lblLetteringLine3;
	private JABSTextField txtLetteringLine3;

	public EmbroideryLetteringDialog(Frame parent) {
		super(parent);
		// Being modal, setVisible(true) blocks the caller until the exit button disposes the
		// dialog. The caller therefore fills the fields before showing it and reads them
		// afterwards.
		setModal(true);
		// The controls must exist before paintControls places them, and pack needs that content
		// pane to size the dialog before it is centred.
		initializeControls();
		paintControls();
		pack();
		validate();
		setLocationRelativeTo(parent);
	}

	private void initializeControls() {
		lblEmbroideryLettering = new JABSFaddingLabel();
		lblEmbroideryLettering.setText(res.getString("embroideryLettering"));
		btnExit = new JABSExitButton(false);
		btnExit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			closeDialog();
		}
		});
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("Customer"));
		txtCustomer = new JABSRedisplayField();
		// Customer, wearer employment and the three lettering lines use the long field size; only
		// the employment number uses the short one.
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblWearerEmployment = new JLabel();
		lblWearerEmployment.setText(res.getString("lblWearerEmployment"));
		txtWearerEmployment = new JABSRedisplayField();
		txtWearerEmployment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtEmploymentNumber = new JABSRedisplayField();
		txtEmploymentNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// A second label with the same title text heads the lettering section.
		lblEmbroideryLetteringSmaller = new JABSFaddingLabel();
		lblEmbroideryLetteringSmaller.setText(res.getString("embroideryLettering"));
		lblLetteringLine1 = new JLabel();
		lblLetteringLine1.setText(res.getString("lblLetteringLine1"));
		// The lettering lines are built as JABSStringTextField but are exposed as JABSTextField
		// through their getters.
		txtLetteringLine1 = new JABSStringTextField();
		txtLetteringLine1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblLetteringLine2 = new JLabel();
		lblLetteringLine2.setText(res.getString("lblLetteringLine2"));
		txtLetteringLine2 = new JABSStringTextField();
		txtLetteringLine2.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblLetteringLine3 = new JLabel();
		lblLetteringLine3.setText(res.getString("lblLetteringLine3"));
		txtLetteringLine3 = new JABSStringTextField();
		txtLetteringLine3.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	}

	private void paintControls() {
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Rows run top to bottom as the counter steps. They hold the title, the exit button, the
		// customer, the employment with its number in column 3, the second title, then the three
		// lettering lines. Labels sit in column 1 and fields in column 2.
		int line = 1;
		panel.addFilledComponent(lblEmbroideryLettering, line, 1, 3, 1, 2);
		line++;
		panel.addComponent(btnExit, line, 1);
		line++;
		panel.addComponent(lblCustomer, line, 1);
		panel.addComponent(txtCustomer, line, 2);
		line++;
		panel.addComponent(lblWearerEmployment, line, 1);
		panel.addComponent(txtWearerEmployment, line, 2);
		panel.addComponent(txtEmploymentNumber, line, 3);
		line++;
		panel.addFilledComponent(lblEmbroideryLetteringSmaller, line, 1, 3, 1, 2);
		line++;
		panel.addComponent(lblLetteringLine1, line, 1);
		panel.addComponent(txtLetteringLine1, line, 2);
		line++;
		panel.addComponent(lblLetteringLine2, line, 1);
		panel.addComponent(txtLetteringLine2, line, 2);
		line++;
		panel.addComponent(lblLetteringLine3, line, 1);
		panel.addComponent(txtLetteringLine3, line, 2);
		line++;
		setContentPane(panel);
	}

	private void closeDialog() {
		// Disposing releases the window and, since the dialog is modal, returns control to the
		// code that showed it.
		dispose();
	}

	/**
	 * The getters return the live components, so text set or read through them acts directly on
	 * the dialog.
	 */
	public JABSTextField getTxtLetteringLine1() {
		return txtLetteringLine1;
	}

	public JABSTextField getTxtLetteringLine2() {
		return txtLetteringLine2;
	}

	public JABSTextField getTxtLetteringLine3() {
		return txtLetteringLine3;
	}

	public JABSRedisplayField getTxtCustomer() {
		return txtCustomer;
	}

	public JABSRedisplayField getTxtWearerEmployment() {
		return txtWearerEmployment;
	}

	public JABSRedisplayField getTxtEmploymentNumber() {
		return txtEmploymentNumber;
	}

}
