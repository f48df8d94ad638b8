package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * 
 * Panel for returning items to stock or recording them as rag in batches.
 * 
 * Each action has its own tab. When users switch tabs while the other tab holds rows, they are asked to confirm
 * clearing that table.
 */
public class JReturnToStockOrRagInBatch extends JABSPresentationObject {

	private transient ABSResourceBundle res;

	private static final int TAB_RETURN_TO_STOCK = 0;
	private static final int TAB_RAG = 1;

	JTabbedPane mainPanel;

	private JLabel lblStockroom;
	private StockRoomComboBox cmbStockroom;

	private ReturnToStockInBatchTable returnToStockTable;
	private RecordAsRagInBatchTable recordAsRagTable;

	/**
	 * Guards against the confirm dialog running again when the tab is set back programmatically,
	 * which fires the change listener a second time.
	 */
	private boolean changeTab = true;

	public JReturnToStockOrRagInBatch() {
		super();
	}

	/**
	 * Creates a new instance
	 */
	public JReturnToStockOrRagInBatch(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
	}

	protected void jbInit() {
		initialize();

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom"));

		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setNotNull(true);
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroom.setName("cmbStockroom");
		SelectionCriteria sc = new SelectionCriteria();
		// Limits the stockroom list to those managed by the current business unit.
		sc.addCondition("managedByBU", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
		cmbStockroom.refresh(sc);

		lblStockroom.setLabelFor(cmbStockroom);

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		northPanel.add(lblStockroom);
		northPanel.add(cmbStockroom);

		mainPanel = new JTabbedPane();
		mainPanel.addTab(res.getString("tabReturnToStock"), returnToStockTable);
		mainPanel.addTab(res.getString("tabRecordAsRag"), recordAsRagTable);
		mainPanel.addChangeListener(e -> actionSwitchTabs());

		panel.add(northPanel, BorderLayout.NORTH);
		panel.add(mainPanel, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("ReturnToStock_Res");

		// Both tables must exist before jbInit adds them as tabs; jbInit calls this method first.
		returnToStockTable = new ReturnToStockInBatchTable(this);
		recordAsRagTable = new RecordAsRagInBatchTable(this);
	}

	/**
	 * warns when the access level is not 0, then opens the COM ports of the return to stock table
	 * 
	 */
	public void setAccessRestrictionsForScanning() {
		// Only warns; the COM ports of the return to stock table are opened whatever the access
		// level.
		if (getAccessLevel() != 0) {
			String msg = res.getString("msgNoAccessRights");
			JOptionPane.showMessageDialog(null, msg, res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
		}
		returnToStockTable.openCOMPorts();
	}

	/**
	 * restore the last selection
	 */
	public void fillDefaults() {
		restoreSelection();
	}

	/**
	 * The table is used for this so nothing happens here.
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		// nothing
	}

	/**
	 * The table is used for this so nothing happens here.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// nothing
	}

	/**
	 * Let the table get the focus immediately
	 */
	public void firstKeyFieldGetFocus() {
		returnToStockTable.requestFocus();
	}

	/**
	 * when switching tabs we ask to clear the contents of the tab left behind when it shows something. We then make
	 * sure the active tab shows a functioning set of ports
	 */
	public void actionSwitchTabs() {
		int selectedTab = mainPanel.getSelectedIndex();
		// Asks only when the tab being left holds rows; an empty table is left without a question.
		if (((selectedTab == TAB_RETURN_TO_STOCK && recordAsRagTable.getTableModel().getRowCount() > 0)
				|| (selectedTab == TAB_RAG && returnToStockTable.getTableModel().getRowCount() > 0)) && changeTab) {
			changeTab = 0 == JOptionPane.showConfirmDialog(mainPanel, res.getString("msgTabChanged"),
					res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (!changeTab) {
				// cancel the tab switch, set it back to the original one
				mainPanel.setSelectedIndex(selectedTab == TAB_RETURN_TO_STOCK ? TAB_RAG : TAB_RETURN_TO_STOCK);
			} else {
				if (selectedTab == TAB_RETURN_TO_STOCK) {
					recordAsRagTable.clearTable();
				} else {
					returnToStockTable.clearTable();
				}
			}
			// reset the changeTab flag
			changeTab = true;
		}
		// Runs on every tab change, including a cancelled one, so the visible tab always has its
		// ports open and the other tab's ports closed.
		closeAndOpenCOMPortsWhenSwitchingBetweenTabs();
	}

	/**
	 * when switching between tabs, close and open COM ports accordingly
	 */
	public void closeAndOpenCOMPortsWhenSwitchingBetweenTabs() {
		if (mainPanel.getSelectedIndex() == TAB_RETURN_TO_STOCK) {
			recordAsRagTable.closeComports();
			returnToStockTable.openCOMPorts();
		} else {
			returnToStockTable.closeComports();
			recordAsRagTable.openCOMPorts();
		}
	}

	/**
	 * Assumes a stockroom is selected; the combo box is marked not null.
	 */
	public long getStockroomId() {
		StockRoom sr = (StockRoom) cmbStockroom.getSelectedItem();
		return sr.getID();
	}

	public ReturnToStockInBatchTable getReturnToStockTable() {
		return returnToStockTable;
	}

	/**
	 * returns the save file name.
	 * 
	 */
	public String getSaveSelFileName() {
		return MainFrame.getFolders().getUserConfigFolder() + "ReturnToStockOrRagInBatch_" + "Selections.properties";
	}

	public void actionDestroy() {
		// Saves the selection before the parent tears the form down, while the combo box still
		// holds it.
		saveSelection();
		super.actionDestroy();
	}

	/**
	 * saves the stockroom selection
	 */
	public void saveSelection() {
		try (FileOutputStream f = new FileOutputStream(getSaveSelFileName())) {

			Properties props = new Properties();
			// Stores the selected index, not the stockroom ID, so a changed stockroom list may
			// restore a different entry.
			props.setProperty("cmbStockroom", String.valueOf(cmbStockroom.getSelectedIndex()));

			props.store(f, "" + new Timestamp(System.currentTimeMillis()));
		} catch (IOException e) {
			ExceptionHandler.addToLog("Problem storing ReturnToStockOrRagInBatch_Selections ");
		}
	}

	/**
	 * clears all fields and restores the saved selection
	 */
	public void clearAllFields() {
		super.clearAllFields();
		restoreSelection();

	}

	/**
	 * restore the latest selection
	 */
	public void restoreSelection() {
		try (FileInputStream f = new FileInputStream(getSaveSelFileName())) {
			Properties props = new Properties();
			props.load(f);

			// A missing key gives -1, which clears the selection; a missing file is only logged.
			cmbStockroom.setSelectedIndex(ABSUtil.readIntProperty(props, "cmbStockroom", -1));
		} catch (IOException e) {
			ExceptionHandler.addToLog("Problem restoring ReturnToStockOrRagInBatch_Selections ");
		}
	}
}
