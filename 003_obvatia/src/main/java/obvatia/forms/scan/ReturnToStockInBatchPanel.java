/*
 * Builds the form rows for a batch return to stock: a reason combo, a free-of-charge reason combo
 * and a group of three return-action radio buttons. init must run before the getters are used,
 * since it first creates the components and then adds them to the grid. Shared settings pick the
 * default action, whether the action can be changed, and whether the free-of-charge combo can
 * appear. The dialog reads getCurrentLine after init to place its own content below these rows.
 */
package obvatia.forms.scan;

import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class ReturnToStockInBatchPanel extends ABSGridBagPanel {

	private transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("ReturnToStock_Res");
	/**
	 * Static, so the settings instance is fetched once when the class loads and shared by every
	 * panel.
	 */
	private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings
			.getInstance();
	/**
	 * Next free grid row, advanced once per row in addComponents.
	 */
	private int currentLine = 1;

	private JLabel lblReason;
	private ReasonCodeComboBox cmbReason;
	private JLabel lblReasonFreeChrg;
	private ReasonCodeComboBox cmbReasonFreeChrg;

	private JLabel lblAction;
	private ABSRBBtnGroup btnAction;
	private boolean isCmbReasonFreeChargeVisible;

	public ReturnToStockInBatchPanel(int startLine) {
		currentLine = startLine;
	}

	public void init() {
		initializeComponents();
		addComponents();
	}

	/**
	 * Needs both settings: free inventory allowed, and the replace setting equal to exactly 1.
	 */
	public boolean isCmdReasonFreeChgVisible() {
		return returnToStockSettings.isSsALLOWFREEINVENTORY()
				&& (returnToStockSettings
						.getSsALLOWREPLACEFREEINVENTORY() == 1);
	}

	/**
	 * Looks up the REASONCODE_ID of the reason whose CODE matches the free-inventory setting. On
	 * any exception it shows an error and returns -1.
	 */
	private long getReasonCodeFreeInventoryId() {
		long reasonCodeFreeInventoryId = -1;
		try {
			reasonCodeFreeInventoryId = ProxyAppServer
					.getInstance()
					.getHelperMgr()
					.getIDByCode(
							"REASONCODE",
							"CODE",
							"REASONCODE_ID",
							returnToStockSettings
									.getSsREASONCODEFREEINVENTORY());
		} catch (Exception ex) {
			reasonCodeFreeInventoryId = -1;
			JOptionPane
					.showMessageDialog(
							null,
							"Cannot determine reasonCodeId for reasonCode found in System Setting REASONCODEFREEINVENTORY "
									+ returnToStockSettings
											.getSsREASONCODEFREEINVENTORY(),
							"Error", JOptionPane.ERROR_MESSAGE);
		}
		return reasonCodeFreeInventoryId;
	}

	/**
	 * Either combo may still be null if init was never called.
	 */
	public void clearComponents() {
		if (cmbReason != null) {
			cmbReason.actionDestroy();
		}
		if (cmbReasonFreeChrg != null) {
			cmbReasonFreeChrg.actionDestroy();
		}
	}

	public void initializeComponents() {
		lblReasonFreeChrg = new JLabel();

		lblReason = new JLabel();
		lblReason.setText(res.getString("lblReason_Text"));
		cmbReason = ReasonCodeComboBox.createComboBox(true,
				"ReturnToStockOrRagInBatch");
		cmbReason.setNotNull(true);
		cmbReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbReason.refreshGarmentAndLinenReason(
				"ReturnToStockOrRagInBatch", false);
		this.lblReason.setLabelFor(cmbReason);
		// With exactly one reason the combo selects it by itself and stays disabled. With more
		// than one, the user must choose.
		cmbReason.setAutoSelectFirstRow(cmbReason.getItemCount() == 1);
		cmbReason.setEnabled(cmbReason.getItemCount() > 1);

		lblReasonFreeChrg
				.setText(res.getString("lblReasonFreeChrg_Text"));
		cmbReasonFreeChrg = ReasonCodeComboBox.createComboBox(true,
				"ReturnToStockOrRagInBatch");
		cmbReasonFreeChrg.setNotNull(true);
		cmbReasonFreeChrg.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbReasonFreeChrg.refreshGarmentAndLinenReason(
				"ReturnToStockOrRagInBatch", true);
		// Preselects the configured free-inventory reason, but only when the free-of-charge combo
		// can be shown at all.
		if (isCmdReasonFreeChgVisible()) {
			cmbReasonFreeChrg.setSelectedItemByID(getReasonCodeFreeInventoryId());
		}
		this.lblReasonFreeChrg.setLabelFor(cmbReasonFreeChrg);

		// When the free-charge combo can be shown, a missing or unmatched free-inventory reason
		// shows a warning, but building the panel continues.
		if (isCmdReasonFreeChgVisible() && cmbReasonFreeChrg.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(
					null,
					res.getString("freeReasonCodeNotValid1")
							+ " <"
							+ returnToStockSettings
									.getSsREASONCODEFREEINVENTORY()
							+ "> "
							+ res.getString("freeReasonCodeNotValid2"),
					res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
		}

		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction_Text"));
		btnAction = new ReturnToStockHelper.ActionModel().createABSRBBtnGroup();
		btnAction.setOptionEnabled(1, true);
		btnAction.setOptionEnabled(2, true);
		btnAction.setOptionEnabled(3, true);
		lblAction.setLabelFor(btnAction);

		// set default action
		btnAction.setSelectedValue(returnToStockSettings
				.getSsOUTOFCIRCACTION() + 1);
		// When the action is fixed in the settings, the user sees the default but cannot change
		// it.
		btnAction.setEnabled(!returnToStockSettings.isFixedOUTOFCIRCACTION());
	}

	public void addComponents() {
		this.addComponent(lblReason, currentLine, 1);
		this.addFilledComponent(cmbReason, currentLine++, 2, 5, 1, 2);

		this.addComponent(lblReasonFreeChrg, currentLine, 1);
		this.addFilledComponent(cmbReasonFreeChrg, currentLine++, 2, 5, 1, 2);

		this.addComponent(lblAction, currentLine, 1);
		this.addComponent(btnAction.getRBButton(1), currentLine, 2);
		this.addComponent(btnAction.getRBButton(2), currentLine, 3);
		this.addComponent(btnAction.getRBButton(3), currentLine++, 4);
	}

	public int getCurrentLine() {
		return currentLine;
	}

	public JLabel getLblReasonFreeChrg() {
		return lblReasonFreeChrg;
	}

	public void setLblReasonFreeChrg(JLabel lblReasonFreeChrg) {
		this.lblReasonFreeChrg = lblReasonFreeChrg;
	}

	public ReasonCodeComboBox getCmbReason() {
		return cmbReason;
	}

	public ReasonCodeComboBox getCmbReasonFreeChrg() {
		return cmbReasonFreeChrg;
	}

	public ABSRBBtnGroup getBtnAction() {
		return btnAction;
	}

	/**
	 * The combo and its label appear only when the caller asks and the settings allow it. If
	 * either is false, both stay hidden.
	 */
	public void setCmbReasonFreeChargeVisible(boolean visible) {
		isCmbReasonFreeChargeVisible = visible && isCmdReasonFreeChgVisible();
		lblReasonFreeChrg.setVisible(isCmbReasonFreeChargeVisible);
		cmbReasonFreeChrg.setVisible(isCmbReasonFreeChargeVisible);
	}
}
