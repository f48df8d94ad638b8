/*
 * Lets the operator choose a rewash reason code before multi-read scanning starts. The constructor
 * builds a label, a read-only field and a select button, then asks the server for reason codes
 * matching two criteria. The panel adapts to the result: it hides its components when no codes
 * come back, and it preselects the code and disables the button when exactly one comes back.
 * Choosing a code stores its ID as the REWASH_REASONCODE_ID fixed parameter, shows it in the field
 * and sends ENABLE_START_BUTTON to the listeners. canStartReading allows reading once a code is
 * chosen, or when the panel has no codes to offer.
 */
package obvatia.scan.multiread.view.contentdetailspanels;

import obvatia.bl.garment.ReasonCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.DialogMultiReadSelect;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

public class RewashMultiReadContentDetailsPanel extends ABSGridBagPanel implements ContentDetailsPanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

	/**
	 * Command of the event that displayReasonCode sends after a code has been shown.
	 */
	public static final String ENABLE_START_BUTTON = "enable scanning";

	private JLabel lblReasonCode;
	private JABSRedisplayField txtReasonCode;
	private JABSButton btnReasonCode;
	private DialogMultiReadSelect dialogReasonCode;

	private ReasonCode selectedReasonCode;
	/**
	 * Null until findReasonCodes runs, and set to an empty list when the server call fails, so
	 * later size and isEmpty checks always see a list.
	 */
	private List<ReasonCode> reasonCodes = null;

	private List<ContentDetailsPanelListener> contentDetailsPanelListeners;

	public RewashMultiReadContentDetailsPanel() {
		this.contentDetailsPanelListeners = new ArrayList<>();
		this.initialize();
		this.addComponents();
		// Must run after addComponents, because it hides or disables the components created above
		// and may preselect the only code.
		findReasonCodes();
		// Fills the field when a single code was preselected; no listener is registered yet, so
		// the event sent from here reaches nobody.
		displayReasonCode();
		disableFields();
	}

	private void initialize() {
		this.lblReasonCode = new JLabel(res.getString("lblReasonCode"));
		this.lblReasonCode.setFont(ABSScanSettings.IDCODE_FONT);

		this.txtReasonCode = new JABSRedisplayField();
		this.txtReasonCode.setPreferredSize(MEDIUM_FIELD);
		this.txtReasonCode.setFont(ABSScanSettings.IDCODE_FONT);

		this.btnReasonCode = new JABSButton(res.getString("lblSelect"));
		this.btnReasonCode.setMargin(new Insets(10, 18, 10, 18));
		this.btnReasonCode.setFont(ABSScanSettings.IDCODE_FONT);
		btnReasonCode.addActionListener(ev -> reasonCodeAction());
	}

	private void addComponents() {
		this.addAnchoredComponent(lblReasonCode, 1, 1, 1, 1, 17);
		this.addFilledComponent(txtReasonCode, 1, 2, 2, 1, 1);
		this.addComponent(btnReasonCode, 1, 4);
	}

	private void findReasonCodes() {
		try {
			SelectionCriteria sc = new SelectionCriteria();

			sc.addCondition("filterForDialog", 1, "RewashMultiRead", 9);
			sc.addCondition("multireadrewash", 1, Boolean.valueOf(true), 9);

			reasonCodes = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, ReasonCode.class);
			// Three cases: no codes hides the panel's components, one code is chosen automatically
			// with the button locked, and two or more wait for the user to press the button.
			if (reasonCodes.isEmpty()) {
				btnReasonCode.setVisible(false);
				txtReasonCode.setVisible(false);
				lblReasonCode.setVisible(false);
			} else if (reasonCodes.size() == 1) {
				btnReasonCode.setEnabled(false);
				setSelectedReasonCode(reasonCodes.get(0));
			}
		} catch (ServerArchipelException e) {
			// The components stay visible in this case, since they are only hidden in the success
			// branch above.
			reasonCodes = Collections.emptyList();
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	private void reasonCodeAction() {

		// Disposes the dialog from an earlier press so only one exists at a time.
		if (dialogReasonCode != null) {
			dialogReasonCode.dispose();
			dialogReasonCode = null;
		}
		try {

			dialogReasonCode = new DialogMultiReadSelect(reasonCodes, selectedReasonCode,
					res.getString("titleSelectReasonCode"));
			dialogReasonCode.setLocationRelativeTo(null);
			// Reads the selection straight after construction. A null selection clears
			// selectedReasonCode, but the field keeps its old text and the stored parameter keeps
			// its old ID.
			setSelectedReasonCode((ReasonCode) dialogReasonCode.getSelectedObject());
			displayReasonCode();
		} catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e, e.getMessage());
		}
	}

	public void setSelectedReasonCode(ReasonCode reasonCode) {
		selectedReasonCode = reasonCode;

		// Null leaves the previously stored parameter untouched.
		if (selectedReasonCode != null)
			MultiReadFixedParametersManager.getInstance().setParamter("REWASH_REASONCODE_ID",
					String.valueOf(selectedReasonCode.getID()));
	}

	private boolean isDetailsPanelVisible() {
		return reasonCodes != null && !reasonCodes.isEmpty();
	}

	public void displayReasonCode() {
		if (selectedReasonCode != null && txtReasonCode != null) {
			// Shows the code, a space, and the description in the current language, or nothing
			// after the space when that description is null; code "R1" without a description gives
			// "R1 ".
			txtReasonCode.setText(selectedReasonCode.getCode() + " "
					+ (selectedReasonCode.getDescription(
							ConfigurationFactory.getConfigurationManager().getCurrentLanguage()) != null
									? selectedReasonCode.getDescription(
											ConfigurationFactory.getConfigurationManager().getCurrentLanguage())
									: ""));
			this.notifyContentDetailPanelListeners(new ContentDetailsPanelEvent(ENABLE_START_BUTTON));
		}
	}

	private void disableFields() {
		txtReasonCode.setEditable(false);
	}

	public boolean canStartReading() {
		// Equivalent to "a code is chosen, or there are no codes": three codes with none chosen
		// gives false, and a failed server call (empty list) gives true.
		return (selectedReasonCode != null && isDetailsPanelVisible()) || !isDetailsPanelVisible();
	}

	@Override
	public void addContentDetailPanelListener(ContentDetailsPanelListener listener) {
		contentDetailsPanelListeners.add(listener);
	}

	@Override
	public void removeContentDetailPanelListener(ContentDetailsPanelListener listener) {
		contentDetailsPanelListeners.remove(listener);
	}

	@Override
	public void notifyContentDetailPanelListeners(ContentDetailsPanelEvent event) {
		contentDetailsPanelListeners.forEach(listener -> listener.contentDetailsPanelEventOccurred(event));
	}
}
