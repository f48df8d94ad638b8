package obvatia.forms.scan;

import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * Lets the user pick the repairs of a garment, one toggle button per repair type. Opened from the
 * repair table, the picked repairs are added to that table; opened from an outscan screen, they
 * are saved at once with a repair scan and the outscan of the item is undone.
 */
public class JRepairPane extends JDialog {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RepairPane_Res");
	private RepairTablePanel repairTablePanel;
	private OutScanForm outscanForm;
	private UniqueItemScanInfo uniqueItemScanInfo;
	private JABSFaddingLabel titleLabel = new JABSFaddingLabel();
	private Map<JToggleButton, RepairType> buttons = new LinkedHashMap<JToggleButton, RepairType>();

	/**
	 * @param repairTablePanel the table that receives the picked repairs, null to save them at
	 *            once
	 * @param repairTypes the repair types offered (RepairType)
	 */
	public JRepairPane(Frame parentFrame, RepairTablePanel repairTablePanel, ArrayList repairTypes) {
		super(parentFrame, true);
		this.repairTablePanel = repairTablePanel;
		JPanel typesPanel = new JPanel(new GridLayout(0, 4, 4, 4));
		if (repairTypes != null) {
			for (Object o : repairTypes) {
				RepairType rt = (RepairType) o;
				JToggleButton button = new JToggleButton("<html>" + rt.getCode() + "<br>"
						+ (rt.getDescription() == null ? "" : rt.getDescription()) + "</html>");
				buttons.put(button, rt);
				typesPanel.add(button);
			}
		}
		JABSOKButton btnOk = new JABSOKButton();
		btnOk.addActionListener(e -> actionOk());
		JABSCancelButton btnCancel = new JABSCancelButton();
		btnCancel.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(typesPanel), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	public void setTitleLabel(String title) {
		titleLabel.setText(title);
	}

	/** The outscan screen whose outscan is undone after the repairs are saved. */
	public void setOutscanForm(OutScanForm outscanForm) {
		this.outscanForm = outscanForm;
	}

	/** Preselects the button of the repair type; null clears the selection. */
	public void setSelectedRepair(RepairType repairType) {
		for (Map.Entry<JToggleButton, RepairType> entry : buttons.entrySet()) {
			entry.getKey().setSelected(repairType != null && repairType.getID() == entry.getValue().getID());
		}
	}

	/** Shows the pane for the item and waits until the user closes it. */
	public void showSelectRepairs(UniqueItemScanInfo uniqueItemScanInfo) {
		this.uniqueItemScanInfo = uniqueItemScanInfo;
		setVisible(true);
	}

	private List<RepairType> getSelectedRepairTypes() {
		List<RepairType> selected = new ArrayList<RepairType>();
		for (Map.Entry<JToggleButton, RepairType> entry : buttons.entrySet()) {
			if (entry.getKey().isSelected()) {
				selected.add(entry.getValue());
			}
		}
		return selected;
	}

	private void actionOk() {
		List<RepairType> selected = getSelectedRepairTypes();
		if (selected.isEmpty()) {
			JOptionPane.showMessageDialog(this, res.getString("msgNoRepairSelected"), res.getString("msgWarning"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (repairTablePanel != null) {
			repairTablePanel.addRepairs(selected);
			dispose();
			return;
		}
		if (uniqueItemScanInfo == null) {
			dispose();
			return;
		}
		try {
			ArrayList<RepairHistory> repairs = new ArrayList<RepairHistory>();
			Date date = new Date(System.currentTimeMillis());
			for (RepairType rt : selected) {
				RepairHistory rh = new RepairHistory(-1);
				rh.setRepairType(rt);
				rh.setDbFlag('I');
				rh.setMinutes(rt.getDefaultTime());
				rh.setRepairDate(new Timestamp(System.currentTimeMillis()));
				rh.setWeek(ABSUtil.getWeekNumber(date));
				rh.setYear(ABSUtil.getYearNumberOfWeek(date));
				rh.setDay(ABSUtil.getABSDayOfWeek(date));
				rh.setQuantity(1);
				repairs.add(rh);
			}
			// Saved as an accepted repair scan (type 3, as the repair scan screen does).
			int ret = ProxyAppServer.getInstance().getScanMgr().processRepairScan(uniqueItemScanInfo.getId(), new ArrayList(), repairs, true, 3);
			if (ret == 2) {
				JOptionPane.showMessageDialog(this, res.getString("msgOutscanItemOnPackingNote"), res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
			}
			if (outscanForm != null) {
				outscanForm.undoOutscanForRepair(uniqueItemScanInfo.getId());
			}
			dispose();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
		}
	}
}
