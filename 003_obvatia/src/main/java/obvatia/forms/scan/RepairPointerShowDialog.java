package obvatia.forms.scan;

import obvatia.bl.scan.RepairPointerInfo;
import obvatia.models.scan.RepairPointerInfoTableModel;
import obvatia.swing.JABSTable;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Shows the picture of the scanned garment with its repair requests (the repair pointers set on
 * the item) and the free text remark of the repair flag.
 */
public class RepairPointerShowDialog extends JDialog {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RepairPointerShowDialog_Res");
	private RepairTablePanel repairTablePanel;
	/** whether the dialog was opened for a newly scanned item */
	public boolean isNewItemScanned;
	public JButton btnClose;

	private JLabel lblPicture = new JLabel();
	private JTextArea txtRemark = new JTextArea(3, 40);
	private RepairPointerInfoTableModel requestsModel = new RepairPointerInfoTableModel();
	private ArrayList<RepairPointerInfo> repairPointers = new ArrayList<RepairPointerInfo>();

	public RepairPointerShowDialog(Frame parentFrame, RepairTablePanel repairTablePanel, boolean isNewItemScanned) {
		super(parentFrame, res().getString("title"), false);
		this.repairTablePanel = repairTablePanel;
		this.isNewItemScanned = isNewItemScanned;

		lblPicture.setHorizontalAlignment(JLabel.CENTER);
		JScrollPane pictureScroll = new JScrollPane(lblPicture);
		pictureScroll.setPreferredSize(new Dimension(500, 400));

		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 200));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 80));
		JABSTable requestsTable = new JABSTable(requestsModel, tcm);
		JScrollPane requestsScroll = new JScrollPane(requestsTable);
		requestsScroll.setPreferredSize(new Dimension(500, 120));
		requestsScroll.setBorder(BorderFactory.createTitledBorder(res.getString("lblRepairRequests")));

		txtRemark.setEditable(false);
		txtRemark.setLineWrap(true);
		txtRemark.setWrapStyleWord(true);
		JScrollPane remarkScroll = new JScrollPane(txtRemark);
		remarkScroll.setBorder(BorderFactory.createTitledBorder(res.getString("lblRemark")));

		btnClose = new JButton(res.getString("btnClose"));
		btnClose.addActionListener(e -> actionClose());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnClose);

		JPanel south = new JPanel(new BorderLayout());
		south.add(requestsScroll, BorderLayout.NORTH);
		south.add(remarkScroll, BorderLayout.CENTER);
		south.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pictureScroll, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	private static ABSResourceBundle res() {
		return ABSResourceBundle.getBundle("RepairPointerShowDialog_Res");
	}

	/** Shows the picture and keeps the repair pointers of the item for the request table. */
	public void showRepairs(ImageIcon picture, ArrayList<RepairPointerInfo> repairPointers) {
		lblPicture.setIcon(picture);
		this.repairPointers = repairPointers == null ? new ArrayList<RepairPointerInfo>() : repairPointers;
	}

	public void setRemark(String remark) {
		txtRemark.setText(remark == null ? "" : remark);
	}

	/** Lists the repair requests of the item shown: its repair pointers. */
	public void populateRepairRequestTable(long uniqueItemID) {
		requestsModel.setDataArray(new ArrayList<RepairPointerInfo>(repairPointers));
	}

	/** Hides the dialog; for a newly scanned item the focus goes back to its repairs. */
	private void actionClose() {
		setVisible(false);
		if (isNewItemScanned && repairTablePanel != null) {
			repairTablePanel.requestFocus();
		}
	}
}
