package obvatia.scan.multiread.view;

import obvatia.scan.JScanButton;
import obvatia.scan.multiread.SimpleMultiReadTagContainer;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

/**
 * Multi-read panel whose scans are only validated while reading: the user starts a batch, looks
 * at the result and then confirms it (assign: the validated items are processed) or cancels it
 * (the validated items are dropped). After an assign the dialog around the panel is told that a
 * batch was processed (operation 1).
 */
public class AllowConfirmMultiReadPanel extends GeneralMultiReadPanelClient {

	private static final long serialVersionUID = 1L;

	protected ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

	protected JScanButton btnStartScan;
	protected JScanButton btnAssign;
	protected JScanButton btnCancel;

	public AllowConfirmMultiReadPanel(final int screenType) {
		super(screenType);
		createButtons();
		addButtons();
	}

	protected void createButtons() {
		btnStartScan = new JScanButton(KeyEvent.VK_F5, res.getString("btnStartScan"), new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				actionPerformedStartScan();
			}
		});
		btnStartScan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif"));
		enlargeButton(btnStartScan);

		btnCancel = new JScanButton(KeyEvent.VK_F6, res.getString("btnCancel"), new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				actionPerformedCancel();
			}
		});
		btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
		btnCancel.setEnabled(false);
		enlargeButton(btnCancel);

		btnAssign = new JScanButton(KeyEvent.VK_F7, res.getString("btnAssign"), new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				actionPerformedAssign();
			}
		});
		btnAssign.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnAssign.setEnabled(false);
		enlargeButton(btnAssign);
	}

	protected void addButtons() {
		southPanel.add(btnStartScan);
		southPanel.add(btnCancel);
		southPanel.add(btnAssign);
	}

	/**
	 * Lets the screen hold the start back until the details the scan needs are given.
	 */
	public void enableStartScanButton(final boolean enable) {
		btnStartScan.setEnabled(enable);
	}

	/**
	 * Starts a new batch: the tables and counters of the previous one are cleared.
	 */
	protected void actionPerformedStartScan() {
		clearTables();
		getMultiReadInfoPanel().clearPanel();
		getProcessScanInfoPanel().clearPanel();
		antennaStatusChanged(new AntennaStateEvent(AntennaStatus.IDLE));
		getController().startReading();
		btnStartScan.setEnabled(false);
		btnCancel.setEnabled(true);
	}

	/**
	 * Stops reading and confirms the batch.
	 */
	protected void actionPerformedAssign() {
		getController().stopReading();
		btnAssign.setEnabled(false);
		btnCancel.setEnabled(false);
		assignAction();
		btnStartScan.setEnabled(true);
	}

	/**
	 * Processes the validated items of the batch and tells the dialog around the panel.
	 */
	protected void assignAction() {
		getController().getContainer().processValidatedItems();
		doCompleteBundleAndUpPhaseProcessing();
		notifyPanelActionListeners(new GeneralMultiReadPanelActionEvent(1));
	}

	/**
	 * Stops reading and drops the validated items of the batch.
	 */
	protected void actionPerformedCancel() {
		getController().stopReading();
		if (getController().getContainer() instanceof SimpleMultiReadTagContainer) {
			((SimpleMultiReadTagContainer) getController().getContainer()).rejectValidatedItems();
		}
		getController().deleteCurrentMultiReadScanBatch();
		clearTables();
		btnAssign.setEnabled(false);
		btnCancel.setEnabled(false);
		btnStartScan.setEnabled(true);
	}

	/**
	 * A batch can be confirmed once the validation answered.
	 */
	@Override
	protected void doAtEachValidation() {
		super.doAtEachValidation();
		if (!btnStartScan.isEnabled()) {
			btnAssign.setEnabled(true);
		}
	}

	@Override
	protected boolean isSensorControlled() {
		return false;
	}
}
