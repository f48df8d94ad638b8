package obvatia.forms.scan;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

import obvatia.bl.scan.BatchJob;
import obvatia.util.ABSResourceBundle;

/**
 * The window with the customer process list of the outscan sort batch screens. It is opened from
 * the old screen (JOutScanSortBatch, its current batch) or from the new one (JOutscanSortBatch2);
 * the other argument is null.
 */
public class CPLFrame extends JFrame {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
	private CustomerProcessListTable cplTable;

	public CPLFrame(JOutScanSortBatch parent, JOutscanSortBatch2 parent2) {
		super();
		setTitle(res.getString("Details"));
		BatchJob batchJob = null;
		if (parent != null) {
			batchJob = parent.getCurrentBatchJob();
			if (parent.getParentFrame() != null)
				setIconImage(parent.getParentFrame().getIconImage());
		} else if (parent2 != null) {
			batchJob = parent2.batchJob;
		}
		cplTable = new CustomerProcessListTable(this, parent, batchJob);
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		contentPane.setLayout(new BorderLayout());
		contentPane.add(cplTable, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		cplTable.populate();
		pack();
	}

	/** Releases the table; the caller disposes the frame. */
	public boolean actionDestroy() {
		return cplTable.actionDestroy();
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			actionDestroy();
		}
		super.processWindowEvent(e);
	}

	public CustomerProcessListTable getCplTable() {
		return cplTable;
	}
}
