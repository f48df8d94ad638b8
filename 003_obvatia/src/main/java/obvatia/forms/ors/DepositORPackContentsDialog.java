/*
 * Builds a non-modal dialog for one OR pack on deposit. A read-only header shows the pack's
 * primary ID code and stay code. Below it is a grid of the pack's contents, found by the pack's
 * ID. The dialog is sized and centred on the parent but left hidden for the caller to show.
 */
package obvatia.forms.ors;

import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Shows what an OR pack on deposit holds: its ID code and stay, and the items packed in it.
 */
public class DepositORPackContentsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public DepositORPackContentsDialog(Frame parentFrame, DTODepositORPackContents pack) {
		super(parentFrame, false);
		ABSResourceBundle res = ABSResourceBundle.getBundle("DepositORPacks_Res");
		setTitle(res.getString("titlePackContents"));
		JABSRedisplayField txtPrimaryID = new JABSRedisplayField();
		txtPrimaryID.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtPrimaryID.setText(pack.getPrimaryID());
		JABSRedisplayField txtStay = new JABSRedisplayField();
		txtStay.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtStay.setText(pack.getStayCode());
		ABSGridBagPanel header = new ABSGridBagPanel();
		header.addComponent(new JLabel(res.getString("colPrimaryID")), 1, 1);
		header.addComponent(txtPrimaryID, 1, 2);
		header.addComponent(new JLabel(res.getString("colStayCode")), 2, 1);
		header.addComponent(txtStay, 2, 2);
		// No parent presentation object is given; the grid is keyed only by the pack ID and
		// carries the same title as the dialog.
		ORPackStatusControlPackContentsTable contents = new ORPackStatusControlPackContentsTable(null,
				res.getString("titlePackContents"), pack.getID());
		// The rows are loaded once, here; nothing in this dialog reloads them later.
		contents.populate();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(header, BorderLayout.NORTH);
		getContentPane().add(contents, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(parentFrame);
	}
}
