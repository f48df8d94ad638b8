package obvatia.forms.scan;

import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.models.scan.RepairHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The repairs of the item scanned in the repair scan: the repairs of today loaded from the server
 * plus the ones added on the screen, which are saved with the scan. Repairs are added through the
 * repair pane and removed here; the history of the item is one button away.
 */
public class RepairTablePanel extends JABSTablePanel {
	private transient ABSResourceBundle res;
	private Frame parentFrame;
	private RepairScanForm repairScanForm;
	private UniqueItemScanInfo uniqueItemScanInfo;
	private boolean somethingChanged;
	/** repairs added on the screen and not saved yet */
	private ArrayList<RepairHistory> notSavedRepairHistoryList = new ArrayList<RepairHistory>();

	private JScanButton btnAddRepair;
	private JScanButton btnDeleteRepair;
	private JScanButton btnHistory;
	private JScanButton btnVariableServices;
	private JABSButton btnWorkOrder;

	public RepairTablePanel(Frame parentFrame, RepairScanForm repairScanForm) {
		// createFooterPanel runs inside the super constructor and loads res.
		super(false, 0);
		this.parentFrame = parentFrame;
		this.repairScanForm = repairScanForm;
		setTitle(res.getString("title"));
	}

	/** Hook: a button for the variable services, none by default. */
	public JScanButton getVariableServicesButton() {
		return null;
	}

	/** Hook: the work order button of the form, none by default. */
	public JABSButton getWorkOrderBtn() {
		return null;
	}

	@Override
	protected void createFooterPanel() {
		res = ABSResourceBundle.getBundle("RepairTablePanel_Res");
		btnAddRepair = new JScanButton(KeyEvent.VK_F2, res.getString("btnAddRepair"), new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				actionAddRepair();
			}
		});
		btnDeleteRepair = new JScanButton(KeyEvent.VK_F3, res.getString("btnDeleteRepair"), new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				actionDeleteRepair();
			}
		});
		btnHistory = new JScanButton(KeyEvent.VK_F4, res.getString("btnHistory"), new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (repairScanForm != null) {
					repairScanForm.repairHistory();
				}
			}
		});
		btnVariableServices = getVariableServicesButton();
		btnWorkOrder = getWorkOrderBtn();
		footerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		footerPanel.add(btnAddRepair);
		footerPanel.add(btnDeleteRepair);
		footerPanel.add(btnHistory);
		if (btnVariableServices != null) {
			footerPanel.add(btnVariableServices);
		}
		if (btnWorkOrder != null) {
			footerPanel.add(btnWorkOrder);
		}
		disableButtons();
	}

	public void setUniqueItemScanInfo(UniqueItemScanInfo uniqueItemScanInfo) {
		this.uniqueItemScanInfo = uniqueItemScanInfo;
	}

	/** The repairs of the scanned item from today on; none without an item. */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (uniqueItemScanInfo == null) {
			return null;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("uniqueItem", 1, Long.valueOf(uniqueItemScanInfo.getId()), 9);
		sc.addCondition("repairDate", 4, new Date(System.currentTimeMillis()), 9);
		return ProxyAppServer.getInstance().getScanMgr().getDetailsRepairHistory(sc);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RepairHistoryTableModel();
	}

	/** Repair type and description, quantity, minutes, amount, status, user and timestamp. */
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(8, 80));
		tcm.addColumn(new TableColumn(9, 200));
		tcm.addColumn(new TableColumn(24, 60));
		tcm.addColumn(new TableColumn(16, 60));
		tcm.addColumn(new TableColumn(15, 70));
		tcm.addColumn(new TableColumn(10, 80));
		tcm.addColumn(new TableColumn(11, 100));
		tcm.addColumn(new TableColumn(12, 120));
		return tcm;
	}

	/**
	 * Adds a new, unsaved repair for each repair type, with the type's default time, today as
	 * repair date and quantity 1.
	 */
	public void addRepairs(List<RepairType> repairTypes) {
		if (repairTypes == null || repairTypes.isEmpty()) {
			return;
		}
		ArrayList<RepairHistory> repairs = new ArrayList<RepairHistory>(tableModel.getDataArray() == null
				? new ArrayList<RepairHistory>() : tableModel.getDataArray());
		Date date = new Date(System.currentTimeMillis());
		for (RepairType rt : repairTypes) {
			// ID -1 with flag 'I' marks a row that is not saved yet.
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
			notSavedRepairHistoryList.add(rh);
		}
		tableModel.setDataArray(repairs);
		table.sort();
		setSomethingChanged(true);
	}

	private void actionAddRepair() {
		if (uniqueItemScanInfo == null) {
			return;
		}
		try {
			ArrayList data = ProxyAppServer.getInstance().getScanMgr().loadRepairTypes(uniqueItemScanInfo.isCustomerOwned(),
					uniqueItemScanInfo.getCustomerID());
			JRepairPane repairPane = new JRepairPane(parentFrame, this, data);
			repairPane.setLocationRelativeTo(parentFrame);
			repairPane.setSelectedRepair(null);
			repairPane.showSelectRepairs(uniqueItemScanInfo);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 * An unsaved repair leaves the table; a saved one stays flagged 'D' until the scan is saved.
	 */
	private void actionDeleteRepair() {
		int viewRow = table.getSelectedRow();
		if (viewRow < 0) {
			return;
		}
		int modelRow = table.convertViewRowToModelRow(viewRow);
		RepairHistory rh = (RepairHistory) tableModel.getObjectAt(modelRow);
		if (rh == null) {
			return;
		}
		ArrayList<RepairHistory> repairs = new ArrayList<RepairHistory>(tableModel.getDataArray());
		repairs.remove(rh);
		if (rh.getDbFlag() == 'I') {
			notSavedRepairHistoryList.remove(rh);
		} else {
			rh.setDbFlag('D');
		}
		tableModel.setDataArray(repairs);
		setSomethingChanged(true);
	}

	public void disableButtons() {
		btnAddRepair.setEnabled(false);
		btnDeleteRepair.setEnabled(false);
		btnHistory.setEnabled(false);
	}

	public void enableButtons() {
		btnAddRepair.setEnabled(true);
		btnDeleteRepair.setEnabled(true);
		btnHistory.setEnabled(true);
	}

	public boolean isSomethingChanged() {
		return somethingChanged;
	}

	public void setSomethingChanged(boolean somethingChanged) {
		this.somethingChanged = somethingChanged;
	}

	public ArrayList<RepairHistory> getNotSavedRepairHistoryList() {
		return notSavedRepairHistoryList;
	}
}
