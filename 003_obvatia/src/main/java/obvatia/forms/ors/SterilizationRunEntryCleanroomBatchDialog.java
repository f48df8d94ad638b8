/*
 * Lets the user enter the sterilizer, program and charge number for a cleanroom batch product. The
 * constructor builds the form, looks up the run already linked to the batch or item, falls back to
 * a new unsaved run, and copies that run into the fields. Saving first checks the three required
 * fields and then calls save. If another run in the current business unit already has the charge
 * number, the batch is linked to that run; otherwise the shown run is created or updated. The
 * codes then go to the outscan panel, when one is set, and the dialog closes. The cancelled flag
 * tells the caller whether the last save went through. Subclasses replace save.
 */
package obvatia.forms.ors;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.product.TreatmentType;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.product.TreatmentTypeComboBox;
import obvatia.forms.scan.CleanRoomBatchOutscanPoolPanel;
import obvatia.forms.scan.OutScanForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSButton;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * Entry of the sterilization run (sterilizer, program and charge number) of a product of a
 * cleanroom batch. The run already known for the batch or item is shown; saving links the batch
 * product to the run of the charge number, or creates or updates the run, and shows the charge on
 * the outscan panel.
 */
public class SterilizationRunEntryCleanroomBatchDialog extends ABSSimpleDialog {
	/**
	 * Holds the title, the labels, the error messages and the missing-field texts.
	 */
	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchOutscanPoolPanel_Res");

	protected long cleanroomBatchId;
	protected DTOCleanroomBatchDetails cleanroomBatchDetailsDto;
	protected SterilizationRun sterilizationRun;
	private JGenericScanPanel outscanPanel;
	/**
	 * Starts as true, so closing the dialog without saving counts as cancelled.
	 */
	private boolean cancelled = true;

	protected SterilizerComboBox cmbSterilizer;
	protected TreatmentTypeComboBox cmbProgram;
	protected JABSTextField txtChargeNo;
	protected JABSButton btnSave;

	public SterilizationRunEntryCleanroomBatchDialog(long cleanroomBatchId, DTOCleanroomBatchDetails cleanroomBatchDetailsDto,
			boolean redisplaySterilizationForCurrentProduct) {
		super();
		this.cleanroomBatchId = cleanroomBatchId;
		this.cleanroomBatchDetailsDto = cleanroomBatchDetailsDto;
		// A failure in building the form or in the lookup is reported, and construction goes on
		// with a new run.
		try {
			jbInit();
			setTitleDialog(res.getString("btnChargeInfo"));
			// Without batch details no lookup is made, so the autocomplete subclass, which passes
			// null, always starts from a new run.
			if (cleanroomBatchDetailsDto != null) {
				sterilizationRun = ProxyAppServer.getInstance().getOrsMgr().findSterilizationRunForCleanroomBatchOrItem(cleanroomBatchId,
						cleanroomBatchDetailsDto, redisplaySterilizationForCurrentProduct);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// ID -1 marks a run not stored yet; save() uses a negative ID to choose create over
		// update.
		if (sterilizationRun == null) {
			sterilizationRun = new SterilizationRun(-1);
		}
		mapObjectToScreen();
		pack();
		setLocationRelativeTo(getOwner());
	}

	@Override
	public void jbInit() throws Exception {
		// Built before super.jbInit because buildToolBar puts this button in the tool bar; if that
		// ran before this line, it would add null.
		btnSave = new JABSButton(true);
		btnSave.setText(res.getString("btnChargeInfo"));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSaveAndExit();
			}
		});
		super.jbInit();
		JLabel lblSterilizer = new JLabel(res.getString("lblSterilizer"));
		cmbSterilizer = SterilizerComboBox.createComboBox();
		cmbSterilizer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSterilizer.setNotNull(true);
		// A null criteria loads every sterilizer.
		cmbSterilizer.refresh(null);
		lblSterilizer.setLabelFor(cmbSterilizer);
		JLabel lblProgram = new JLabel(res.getString("lblProgram"));
		// The program list stays empty until a sterilizer is chosen, either by the listener below
		// or by mapObjectToScreen.
		cmbProgram = TreatmentTypeComboBox.createComboBox();
		cmbProgram.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbProgram.setNotNull(true);
		lblProgram.setLabelFor(cmbProgram);
		// The programs offered are those of the chosen sterilizer.
		cmbSterilizer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object selected = cmbSterilizer.getSelectedItem();
				// A selection that is not a Sterilizer, such as null, leaves the program list as
				// it was.
				if (selected instanceof Sterilizer) {
					cmbProgram.refreshForSterilizer((Sterilizer) selected);
				}
			}
		});
		JLabel lblChargeNo = new JLabel(res.getString("lblChargeNo"));
		txtChargeNo = new JABSTextField();
		txtChargeNo.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtChargeNo.setNotNull(true);
		lblChargeNo.setLabelFor(txtChargeNo);

		ABSGridBagPanel mainPanel = new ABSGridBagPanel(new Insets(4, 2, 2, 2));
		// Each row has the label in column 1 and the field in column 2. The row number goes up
		// after each field, except the last one.
		int row = 1;
		mainPanel.addComponent(lblSterilizer, row, 1);
		mainPanel.addComponent(cmbSterilizer, row++, 2);
		mainPanel.addComponent(lblProgram, row, 1);
		mainPanel.addComponent(cmbProgram, row++, 2);
		mainPanel.addComponent(lblChargeNo, row, 1);
		mainPanel.addComponent(txtChargeNo, row, 2);
		JPanel center = new JPanel();
		center.add(mainPanel);
		getContentPane().add(center);
	}

	@Override
	protected JABSScrollableToolBar buildToolBar() {
		ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
		listToolBar.add(btnSave);
		listToolBar.add(btnExit);
		return new JABSScrollableToolBar(listToolBar);
	}

	protected void mapObjectToScreen() {
		if (sterilizationRun.getSterilizer() != null) {
			cmbSterilizer.setSelectedItem(sterilizationRun.getSterilizer());
			cmbProgram.refreshForSterilizer(sterilizationRun.getSterilizer());
		}
		cmbProgram.setSelectedItem(sterilizationRun.getTreatmentType());
		// A run without a charge number shows an empty field.
		txtChargeNo.setText(sterilizationRun.getChargeNumber() == null ? "" : sterilizationRun.getChargeNumber());
	}

	/**
	 * Saves the run and closes the dialog; on a missing field or a refusal the dialog stays open
	 * and isCancelled() answers true.
	 */
	public void actionSaveAndExit() {
		// Each attempt starts as cancelled, so only a save that finishes sets it to false.
		cancelled = true;
		// The checks stop at the first empty field, so only one message is shown per attempt, in
		// the order sterilizer, program, charge number.
		if (!isFilled(cmbSterilizer.isFilled(), "lblSterilizer") || !isFilled(cmbProgram.isFilled(), "lblProgram")
				|| !isFilled(txtChargeNo.isFilled(), "lblChargeNo")) {
			return;
		}
		try {
			Sterilizer sterilizer = (Sterilizer) cmbSterilizer.getSelectedItem();
			TreatmentType program = (TreatmentType) cmbProgram.getSelectedItem();
			// Surrounding spaces are removed before the charge number is looked up or stored.
			String chargeNo = txtChargeNo.getText().trim();
			save(sterilizer, program, chargeNo);
			// The values are read back from the run, because save may have switched to an existing
			// run whose sterilizer and program differ from the ones entered. The panel still gets
			// the charge number as entered.
			sterilizer = sterilizationRun.getSterilizer();
			program = sterilizationRun.getTreatmentType();
			// With no panel set, or a panel of another type, the saved charge is not shown
			// anywhere.
			if (outscanPanel instanceof OutScanForm) {
				((OutScanForm) outscanPanel).setChargeInfo(sterilizer.getCode(), program.getCode(), chargeNo);
			} else if (outscanPanel instanceof CleanRoomBatchOutscanPoolPanel) {
				((CleanRoomBatchOutscanPoolPanel) outscanPanel).setChargeInfo(sterilizer.getCode(), program.getCode(), chargeNo);
			}
			cancelled = false;
			dispose();
		} catch (Exception e) {
			// After an error the dialog stays open and isCancelled still answers true.
			ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
		}
	}

	/**
	 * An existing run with the charge number in this business unit gets the batch product; else
	 * the shown run is created or updated with the entered values.
	 */
	protected void save(Sterilizer sterilizer, TreatmentType program, String chargeNo) throws Exception {
		// The charge number is looked up only within the current business unit.
		long businessUnitId = ABSSettings.getCurrentBusinessUnit().getID();
		SterilizationRun existing = ProxyAppServer.getInstance().getOrsMgr().findSterilizationRunForChargeNumberAndBU(businessUnitId, chargeNo);
		// A found run with the same ID is the run on screen, so it is updated rather than linked.
		// For example, with the shown run at ID 12, finding 12 updates it, while finding 20 links
		// the batch to run 20 and drops the sterilizer and program that were entered.
		if (existing != null && existing.getID() != sterilizationRun.getID()) {
			ProxyAppServer.getInstance().getOrsMgr().addSterilizationRunForCleanRoomBatch(existing.getID(), cleanroomBatchDetailsDto, cleanroomBatchId);
			sterilizationRun = existing;
			return;
		}
		fillRun(sterilizer, program, chargeNo);
		// The new run from the constructor has ID -1 and is created; a run loaded from the server
		// is updated.
		if (sterilizationRun.getID() < 0) {
			ProxyAppServer.getInstance().getOrsMgr().createSterilizationRunAndUpdateCleanRoomBatch(sterilizationRun, cleanroomBatchDetailsDto, cleanroomBatchId);
		} else {
			ProxyAppServer.getInstance().getOrsMgr().updateSterilizationRunAndUpdateCleanRoomBatch(sterilizationRun, cleanroomBatchDetailsDto, cleanroomBatchId);
		}
	}

	protected void fillRun(Sterilizer sterilizer, TreatmentType program, String chargeNo) {
		sterilizationRun.setSterilizer(sterilizer);
		sterilizationRun.setTreatmentType(program);
		sterilizationRun.setChargeNumber(chargeNo);
		// A run that already has a business unit keeps it; only a run without one gets the current
		// unit.
		if (sterilizationRun.getBusinessUnit() == null) {
			sterilizationRun.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());
		}
	}

	private boolean isFilled(boolean filled, String labelKey) {
		if (!filled) {
			// The message text is the label of the missing field.
			JOptionPane.showMessageDialog(this, res.getString(labelKey), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		}
		return filled;
	}

	/** @return true when the last save did not go through */
	public boolean isCancelled() {
		return cancelled;
	}

	/** The outscan panel that shows the charge of the saved run. */
	public void setOutscanPanel(JGenericScanPanel outscanPanel) {
		this.outscanPanel = outscanPanel;
	}
}
