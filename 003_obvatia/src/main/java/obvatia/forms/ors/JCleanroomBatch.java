/*
 * Swing form that edits one cleanroom batch inside a parent data entry panel. Choosing a batch in
 * the search field records its DTO, mapObjectToScreen fills the cart, washing process, machine
 * compartment, remark and repair flag, and mapScreenToObject writes them back. create numbers,
 * stamps and adds a new batch through the ORS manager, and store saves an existing one. The print,
 * close and reject dialogs work on the chosen DTO, and the treatment dialogs work on the loaded
 * object. enableButtons decides from the access level and the batch status which of these actions
 * are usable, and after a treatment dialog the form resets itself to an empty search.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.Cart;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.WashingProcess;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.forms.product.MachineCompartmentComboBox;
import obvatia.forms.product.WashingProcessComboBox;
import obvatia.forms.scan.CompleteTreatmentBatchDialog;
import obvatia.forms.scan.ExecuteTreatmentBatchJobDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Screen of a cleanroom batch: the batch is chosen in the search field; a new batch gets a cart.
 * The buttons print the batch card, close the batch or reject it; the first group is for a batch
 * still being filled, the second for any open batch. A closed batch (status 1) has its treatment
 * executed and, with its treatment type, is completed.
 */
public class JCleanroomBatch extends JABSPresentationObjectGeneric<CleanroomBatch> {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	JABSCleanroomBatchSearchField srfBatch;
	JABSButton btnNewBatch;
	private JABSRedisplayField txtStatus;
	private CartComboBox cmbCart;
	/** the washing process of the batch; the machine compartments offered are those of the process */
	private WashingProcessComboBox cmbWashingProcess;
	private MachineCompartmentComboBox cmbMachineCompartment;
	private JABSStringTextField txtRemark;
	private JABSCheckBox cbRepairBatch;
	private JABSButton btnPrint;
	private JABSButton btnClose;
	private JABSButton btnReject;
	private JABSButton btnExecuteTreatment;
	private JABSButton btnCompleteBatch;
	/**
	 * Set by afterSelectingBatch of the search field and cleared by
	 * clearFieldsAfterClosingChildDialog; the print, close and reject buttons do nothing while it
	 * is null.
	 */
	private DTOCleanroomBatch selectedBatch;

	public JCleanroomBatch() {
		super();
		// The form starts with an empty, unsaved CleanroomBatch as its current object, which
		// create and mapScreenToObject then fill.
		setCurrentObject(new CleanroomBatch());
	}

	/**
	 * Lets the owner of the form react each time a batch is chosen in the search field.
	 */
	public void addActionListenerForBatchSearchField(ActionListener listener) {
		srfBatch.addActionListener(listener);
	}

	/** @return the batch chosen in the search field, null for none */
	public CleanroomBatch getCleanroomBatch() {
		return (CleanroomBatch) srfBatch.getPersistentObject();
	}

	/**
	 * @param fillingActions whether printing the card and closing are allowed
	 * @param batchActions whether rejecting is allowed
	 */
	public void enableButtons(boolean fillingActions, boolean batchActions) {
		// Only access level 0 counts as write access; at any other level all five buttons are
		// disabled, whatever the arguments are.
		boolean write = getAccessLevel() == 0;
		btnPrint.setEnabled(write && fillingActions);
		btnClose.setEnabled(write && fillingActions);
		btnReject.setEnabled(write && batchActions);
		// Closed needs a stored batch (ID above 0) in status 1. A status 1 batch with ID 12
		// enables execute, and complete as well if it has a treatment type; the same batch unsaved
		// (ID 0) enables neither.
		boolean closed = getObject() != null && getObject().getID() > 0 && getObject().getBatchStatus() == 1;
		btnExecuteTreatment.setEnabled(write && closed);
		// completing registers the treatment scan of the batch's treatment
		btnCompleteBatch.setEnabled(write && closed && getObject().getTreatmentType() != null);
	}

	/** @return whether the shown batch may be changed: only a new (0) or filled (1) batch */
	public boolean openBatchAction() {
		// For example, ID 5 with status 0 or 1 gives true, ID 5 with status 2 gives false, and any
		// batch with ID 0 gives false.
		return getObject() != null && getObject().getID() > 0 && getObject().getBatchStatus() <= 1;
	}

	/** After a print, close or reject dialog: the form starts again from the search field. */
	public void clearFieldsAfterClosingChildDialog() {
		// The search field, the DTO and the current object are all emptied, so no button or dialog
		// can still act on the old batch. Then the mode is set, every button is disabled and the
		// parent panel's key fields are enabled again.
		clearAllFields();
		srfBatch.setPersistentObject(null);
		selectedBatch = null;
		setCurrentObject(null);
		setMode(3);
		enableButtons(false, false);
		if (getParentDataEntryForm() instanceof JDataEntryPanel) {
			((JDataEntryPanel<?>) getParentDataEntryForm()).enableKeyFields();
		}
	}

	@Override
	protected void mapObjectToScreen(CleanroomBatch batch) {
		if (batch == null) {
			// A null batch leaves the screen as it is.
			return;
		}
		txtStatus.setText(String.valueOf(batch.getBatchStatus()));
		// A stored batch rebuilds the cart list with refreshModify for its own ID; an unsaved one
		// (ID 0 or less) gets the plain refresh.
		if (batch.getID() > 0) {
			cmbCart.refreshModify(batch.getID());
		} else {
			cmbCart.refresh();
		}
		// The cart is selected only after the list is rebuilt. The washing process is set before
		// refreshMachineCompartments so that the compartment list belongs to that process, and
		// only then is the compartment selected.
		cmbCart.setSelectedItem(batch.getInternalCart());
		cmbWashingProcess.setSelectedItem(batch.getWashingProcess());
		refreshMachineCompartments();
		cmbMachineCompartment.setSelectedItem(batch.getMachineCompartment());
		txtRemark.setText(batch.getRemark());
		cbRepairBatch.setSelected(batch.isRepairBatch());
	}

	@Override
	protected void mapScreenToObject(CleanroomBatch batch) {
		if (batch == null) {
			return;
		}
		batch.setInternalCart((Cart) cmbCart.getSelectedItem());
		batch.setWashingProcess((WashingProcess) cmbWashingProcess.getSelectedItem());
		batch.setMachineCompartment((MachineCompartment) cmbMachineCompartment.getSelectedItem());
		batch.setRemark(txtRemark.getText());
		batch.setRepairBatch(cbRepairBatch.isSelected());
		// The business unit is filled in only when the batch has none, so an existing batch keeps
		// its own unit.
		if (batch.getBusinessUnit() == null) {
			batch.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());
		}
	}

	@Override
	public CleanroomBatch load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getOrsMgr().genericLoad(oID, CleanroomBatch.class);
	}

	@Override
	public void store() throws Exception {
		// Stores the current object as the form holds it; the screen values are expected to be
		// mapped into it before this runs.
		CleanroomBatch batch = getCurrentObject();
		ProxyAppServer.getInstance().getOrsMgr().storeCleanroomBatch(batch, true);
	}

	@Override
	public void create() throws Exception {
		CleanroomBatch batch = getCurrentObject();
		// as a treatment scan creates one: numbered, at the workstation's plant department, by the user, now
		Workstation workstation = ABSSettings.getWorkstationSettings();
		batch.setWorkstation(workstation);
		batch.setPlantDepartment(workstation.getPlantDepartment());
		batch.setCleanRoomBatchNumber(ProxyAppServer.getInstance().getScanMgr().getNextCleanroomBatchNumber());
		batch.setCreationDate(new Timestamp(System.currentTimeMillis()));
		batch.setCreationUser(ProxyAppServer.getInstance().getSysUserProfile().getID());
		// The ID returned by the server is written back, so the form then holds a stored batch (ID
		// above 0), which enableButtons and openBatchAction require.
		batch.setID(ProxyAppServer.getInstance().getOrsMgr().addCleanroomBatch(batch));
	}

	/**
	 * Batches are not removed through this form.
	 */
	@Override
	public void remove() throws Exception {
	}

	/** The machine compartments of the chosen washing process. */
	private void refreshMachineCompartments() {
		WashingProcess process = (WashingProcess) cmbWashingProcess.getSelectedItem();
		// With no process chosen, the compartment list is refreshed with -1 in place of a process
		// ID.
		cmbMachineCompartment.refresh(process == null ? -1 : process.getID());
	}

	private Frame frame() {
		// The owner window of the child dialogs, cast to Frame.
		return (Frame) SwingUtilities.getWindowAncestor(this);
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("CleanroomBatch_Res");
		// The anonymous subclass only records the chosen DTO; the buttons read it later.
		srfBatch = new JABSCleanroomBatchSearchField() {
			private static final long serialVersionUID = 1L;

			protected void afterSelectingBatch(DTOCleanroomBatch batch) {
				selectedBatch = batch;
			}
		};
		srfBatch.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbCart = CartComboBox.createComboBox();
		// A cart must be chosen.
		cmbCart.setNotNull(true);
		cmbCart.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbWashingProcess = WashingProcessComboBox.createComboBox();
		// Washing processes are loaded once when the form is built; compartments are reloaded on
		// each process change through the listener below.
		cmbWashingProcess.refresh();
		cmbWashingProcess.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbWashingProcess.addActionListener(e -> refreshMachineCompartments());
		cmbMachineCompartment = MachineCompartmentComboBox.createComboBox();
		cmbMachineCompartment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtRemark = new JABSStringTextField();
		// Limits the remark to 80 characters.
		txtRemark.setNoOfChars(80);
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbRepairBatch = new JABSCheckBox(res.getString("cbRepairBatch"));

		btnNewBatch = new JABSButton(true);
		btnNewBatch.setText(res.getString("btnNewBatch"));
		// The new batch button works only when the form sits in a JDataEntryPanel; elsewhere it
		// does nothing.
		btnNewBatch.addActionListener(e -> {
			if (getParentDataEntryForm() instanceof JDataEntryPanel) {
				((JDataEntryPanel<?>) getParentDataEntryForm()).actionAdd();
			}
		});
		btnPrint = new JABSButton(true);
		btnPrint.setText(res.getString("btnPrintBatchCard"));
		btnPrint.addActionListener(e -> {
			if (selectedBatch != null) {
				new PrintCleanroomBatchDialog(frame(), selectedBatch, true, null, this, true);
			}
		});
		btnClose = new JABSButton(true);
		btnClose.setText(res.getString("btnCloseBatch"));
		btnClose.addActionListener(e -> {
			if (selectedBatch != null) {
				new CloseCleanroomBatchDialog(frame(), selectedBatch, this);
			}
		});
		btnReject = new JABSButton(true);
		btnReject.setText(res.getString("btnRejectBatch"));
		btnReject.addActionListener(e -> {
			if (selectedBatch != null) {
				new CleanroomBatchRejectionDialog(frame(), selectedBatch, "CleanroomBatch", true, null, this, false);
			}
		});

		ABSResourceBundle resScan = ABSResourceBundle.getBundle("Inscan_Res");
		btnExecuteTreatment = new JABSButton(true);
		btnExecuteTreatment.setText(resScan.getString("titleExecuteTreatment"));
		// The reset runs as soon as the dialog's constructor returns, so the form is emptied for
		// the next batch after the treatment dialog.
		btnExecuteTreatment.addActionListener(e -> {
			new ExecuteTreatmentBatchJobDialog(getObject());
			clearFieldsAfterClosingChildDialog();
		});
		btnCompleteBatch = new JABSButton(true);
		btnCompleteBatch.setText(resScan.getString("btnCompleteBatch"));
		btnCompleteBatch.addActionListener(e -> {
			new CompleteTreatmentBatchDialog(this, getObject());
			clearFieldsAfterClosingChildDialog();
		});

		ABSGridBagPanel panel = new ABSGridBagPanel();
		// line is advanced only after the last component of a row, so each label shares a row with
		// its field. Row 1 holds the search field and the new batch button together.
		int line = 1;
		panel.addComponent(new JLabel(res.getString("colBatchNumber")), line, 1);
		panel.addComponent(srfBatch, line, 2);
		panel.addComponent(btnNewBatch, line++, 3);
		panel.addComponent(new JLabel(res.getString("colBatchStatus")), line, 1);
		panel.addComponent(txtStatus, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblCart")), line, 1);
		panel.addComponent(cmbCart, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblWashingProcess")), line, 1);
		panel.addComponent(cmbWashingProcess, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblMachineCompartment")), line, 1);
		panel.addComponent(cmbMachineCompartment, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblRemark")), line, 1);
		panel.addComponent(txtRemark, line++, 2);
		panel.addComponent(cbRepairBatch, line++, 2);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(btnPrint);
		buttons.add(btnClose);
		buttons.add(btnReject);
		buttons.add(btnExecuteTreatment);
		buttons.add(btnCompleteBatch);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(buttons, BorderLayout.CENTER);
		// No batch is shown yet, so every action starts disabled.
		enableButtons(false, false);
	}
}
