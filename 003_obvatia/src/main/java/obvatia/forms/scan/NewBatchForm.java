/*
 * Modal dialog that asks for a batch number; OK stores the entered text through
 * ABSSettings.setCleanroomBatchNumber. When shouldSelectABatch is true, Cancel is disabled and
 * closing the window runs the same check as OK, so the dialog cannot be dismissed without a
 * non-blank batch. The constructor builds and packs the content first, then centres the dialog
 * over the owner frame, sets the close behaviour and sets the title. Because the dialog is modal,
 * showing it blocks the caller until one of these paths disposes it.
 */
package obvatia.forms.scan;

import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NewBatchForm extends JDialog implements ActionListener {

	ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanForm_Res");

	private JABSFaddingLabel lblEnterBatch;
	private JLabel lblBatch;
	private JABSStringTextField txtBatch;

	/**
	 * Fixed by the constructor; read by the window listener when the window is closed.
	 */
	private boolean shouldSelectABatch = false;

	private JABSOKButton btnOk = new JABSOKButton(false);
	private JABSCancelButton btnCancel = new JABSCancelButton(false);

	public NewBatchForm(Frame f, boolean shouldSelectABatch) {

		super(f);

		this.shouldSelectABatch = shouldSelectABatch;

		initialize();
		// Must follow initialize, because the centring uses getWidth and getHeight, which only
		// have real values after pack.
		setLocationAbove(f);

		if (shouldSelectABatch)
			btnCancel.setEnabled(false);

		// Closing is handled by MyWindowListener instead, which, when a batch is required, only
		// disposes once a batch is accepted.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setTitle(res.getString("lblEnterBatch_Text"));

	}

	private void setLocationAbove(Frame f) {
		
		Point p = f.getLocation();
		    
		// Centres the dialog on the frame. For example, a frame at (100, 50) sized 800x600 and a
		// dialog sized 300x150 give (100 + 250, 50 + 225) = (350, 275).
		setLocation(((int)p.getX()) + (f.getWidth()-getWidth())/2, ((int)p.getY()) + (f.getHeight()-getHeight())/2);
		
	}

	public void setVisible(boolean visible) {
		
		super.setVisible(visible);

	}

	private void updateDisplay() {

		repaint();

	}

	public boolean actionOK() {
		
		// Text that is empty or only whitespace is rejected and focus returns to the field.
		// Accepted text is stored as typed, without trimming, so " B12 " keeps its spaces.
		if (txtBatch.getText() == null || txtBatch.getText().trim().equals("")) {
			
			JOptionPane.showMessageDialog(this, res.getString("msgBatchFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			
			txtBatch.requestFocus();
			
			return false;
			
		} else ABSSettings.setCleanroomBatchNumber(txtBatch.getText());
			
		return true;

	}

	public void actionPerformed(ActionEvent e) {
		
		// OK disposes only when the check passes; otherwise the error message has been shown and
		// the dialog stays open.
		if (e.getSource() == btnOk)
			if (actionOK())
				dispose();

		if (e.getSource() == btnCancel)
			dispose();

	}

	private void initialize() {

		// Modality means that a caller of setVisible(true) resumes only after dispose.
		setModal(true);

		lblEnterBatch = new JABSFaddingLabel();
		lblEnterBatch.setFont(ABSScanSettings.IDCODE_FONT);
		lblEnterBatch.setText(res.getString("lblEnterBatch_Text"));

		lblBatch = new JLabel();
		lblBatch.setFont(ABSScanSettings.IDCODE_FONT);
		lblBatch.setText(res.getString("lblBatch_Text"));

		txtBatch = new JABSStringTextField(8);
		txtBatch.setFont(ABSScanSettings.IDCODE_FONT);
		txtBatch.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblBatch.setLabelFor(txtBatch);

		btnOk.setText(res.getString("btnOk_Text"));
		btnOk.addActionListener(this);
		btnOk.setFont(ABSScanSettings.BUTTON_FONT);

		btnCancel.setText(res.getString("btnCancel_Text"));
		btnCancel.addActionListener(this);
		btnCancel.setFont(ABSScanSettings.BUTTON_FONT);

		ABSGridBagPanel mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblEnterBatch, 1, 1, 3, 1, 2);
		
		mainPanel.addComponent(lblBatch, 2, 1);
		mainPanel.addComponent(txtBatch, 2, 2, 2, 1);

		JPanel toolBar = new JPanel();
		toolBar.add(btnOk);
		toolBar.add(btnCancel);

		getContentPane().add(mainPanel, BorderLayout.NORTH);
		getContentPane().add(toolBar, BorderLayout.SOUTH);

		addWindowListener(new MyWindowListener());

		pack();

	}

	/**
	 * Without a required batch, closing the window disposes it as Cancel does; otherwise it
	 * goes through the same check as OK.
	 */
	private class MyWindowListener extends WindowAdapter {
		
		public void windowClosing(WindowEvent e) {
			
			if (shouldSelectABatch) {
				if (actionOK())
					dispose();
			} else
				dispose();

		}

	}

}
