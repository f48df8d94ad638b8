package obvatia.forms.ors;

import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.util.ABSResourceBundle;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Asks how a cleanroom batch is closed: with its batch card printed, or without. The closing
 * itself is done by the print dialog opened from here, which disposes this dialog after closing.
 */
public class CloseCleanroomBatchDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public CloseCleanroomBatchDialog(Frame parentFrame, DTOCleanroomBatch batch, JCleanroomBatch parentPresentationObject) {
		super(parentFrame, false);
		ABSResourceBundle res = ABSResourceBundle.getBundle("CleanroomBatch_Res");
		setTitle(res.getString("titleCloseBatch"));
		JButton btnPrintAndClose = new JButton(res.getString("btnPrintAndClose"));
		btnPrintAndClose.addActionListener(
				e -> new PrintCleanroomBatchDialog(parentFrame, batch, true, this, parentPresentationObject, true));
		JButton btnClose = new JButton(res.getString("btnCloseWithoutPrinting"));
		btnClose.addActionListener(
				e -> new PrintCleanroomBatchDialog(parentFrame, batch, true, this, parentPresentationObject, false));
		JButton btnCancel = new JButton(res.getString("btnCancel"));
		btnCancel.addActionListener(e -> dispose());
		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(btnPrintAndClose);
		getContentPane().add(btnClose);
		getContentPane().add(btnCancel);
		pack();
		setLocationRelativeTo(parentFrame);
		setVisible(true);
	}
}
