/*
 * Lets the user pick a rag reason and a reason code for the rag pool multi-read scan, and stores
 * both IDs in MultiReadFixedParametersManager. On construction it builds the grid, loads both
 * choice lists from the app server and restores the last codes saved in LastUserProperties by
 * looking them up by code. It then shows those codes and makes the text fields read-only. Each
 * Select button opens a DialogMultiReadSelect; a chosen value is stored as a fixed parameter,
 * shown and saved as the last code, and listeners are sent the ENABLE_START_BUTTON event.
 */
package obvatia.scan.multiread.view.contentdetailspanels;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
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
import obvatia.util.LastUserProperties;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Content detail panel for RAG Pool, contains fields Rag reason and reason code.
 */
public class RagPoolContentDetailsPanel extends ABSGridBagPanel implements ContentDetailsPanel{
	
	
	/**
	 * Bundle for all labels, dialog titles and messages.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
	
	/**
	 * Fixed-parameter keys under which the selected IDs are stored as decimal strings.
	 */
	private static final String REASONCODE_ID = "REASON_ID";
	private static final String RAGREASON_ID = "RAGREASON_ID";
	
	/**
	 * Text of the event sent after each selection dialog, whether or not a value was chosen.
	 */
	public static final String ENABLE_START_BUTTON = "enable scanning";

	private JLabel lblRagReason;
	private JLabel lblReasonCode;
	
	private JABSRedisplayField txtRagReason;
	private JABSRedisplayField txtReasonCode;
	
	private JABSButton btnRagReason;
	private JABSButton btnReasonCode;

	
	/**
	 * Latest selection dialogs; a new button press disposes the previous one before creating
	 * another.
	 */
	private DialogMultiReadSelect dialogRagReason;
	private DialogMultiReadSelect dialogReasonCode;
	
	/**
	 * Current choices, null until restored or picked; isSelectedRagReason and isSelectedReasonCode
	 * report whether they are set.
	 */
	private RagReason selectedRagReason;
	private ReasonCode selectedReasonCode;
	
	/**
	 * Choices shown in the dialogs; null only before the constructor loads them, and empty after a
	 * failed load.
	 */
	private List<ReasonCode> reasonCodes = null;
	private List<RagReason> ragReasons = null;
	
	/**
	 * Listeners in registration order; the same listener added twice is notified twice.
	 */
	private List<ContentDetailsPanelListener> contentDetailsPanelListeners = new ArrayList<ContentDetailsPanelListener>();
	
	
	public RagPoolContentDetailsPanel() {
		super();
		initialize();
		addComponents();
		// The restore steps must come before displayRagReasonAndReasonCode, which only shows what
		// is already selected; disableFields runs last, on the finished fields.
		findReasonCodes();
		findRagReasons();
		restoreLastRagReason();
		restoreLastReasonCode();
		displayRagReasonAndReasonCode();
		disableFields();
	}
	
	private void initialize() {
		lblRagReason = new JLabel(res.getString("lblRagReason"));
		lblRagReason.setFont(ABSScanSettings.IDCODE_FONT);
		lblReasonCode = new JLabel(res.getString("lblReasonCode"));
		lblReasonCode.setFont(ABSScanSettings.IDCODE_FONT);
		
		txtRagReason = new JABSRedisplayField();
		txtRagReason.setFont(ABSScanSettings.IDCODE_FONT);
		txtRagReason.setPreferredSize(MEDIUM_FIELD);
		txtReasonCode = new JABSRedisplayField();
		txtReasonCode.setPreferredSize(MEDIUM_FIELD);
		txtReasonCode.setFont(ABSScanSettings.IDCODE_FONT);
		
		btnReasonCode = new JABSButton(res.getString("lblSelect")); 
		btnReasonCode.setMargin(new Insets(10,18,10,18));
		btnReasonCode.setFont(ABSScanSettings.IDCODE_FONT);
		
		btnRagReason = new JABSButton(res.getString("lblSelect"));
		btnRagReason.setMargin(new Insets(10,18,10,18));
		btnRagReason.setFont(ABSScanSettings.IDCODE_FONT);
		
		btnRagReason.addActionListener(e -> ragReasonAction());
		btnReasonCode.addActionListener(e -> reasonCodeAction());
		
	}
	
	private void addComponents() {
		//Rag reason row
		addAnchoredComponent(lblRagReason, 1, 1, 1, 1, GridBagConstraints.WEST);
		// Each row has the label anchored west in column 1, the text filling two cells from column
		// 2, and the Select button in column 4.
		addFilledComponent(txtRagReason, 1, 2, 2, 1, GridBagConstraints.BOTH);
		addComponent(btnRagReason, 1, 4);
		
		//Reason code row
		addAnchoredComponent(lblReasonCode, 2, 1, 1, 1, GridBagConstraints.WEST);
		addFilledComponent(txtReasonCode, 2, 2, 2, 1, GridBagConstraints.BOTH);
		addComponent(btnReasonCode, 2, 4);
	}
	
	/**
	 * Find reason codes which are used on rag-pool.
	 */
	private void findReasonCodes() {
		
		try {
			// Restricts the reason codes to those filtered for RagPoolMultiRead, with the
			// garmentReason and linenReason conditions set to Y.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("filterForDialog", 1, "RagPoolMultiRead", 9);
			sc.addCondition("garmentReason", 1, "Y", 10);
			sc.addCondition("linenReason", 1, "Y", 9);

			reasonCodes = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, ReasonCode.class);
		} catch (ServerArchipelException e) {
			// A server failure leaves an empty list, which reasonCodeAction reports with an
			// information message instead of opening a dialog.
			reasonCodes = Collections.emptyList();
			ExceptionHandlerFactory.getFactory().handle(e);

		}

	}
	
	/**
	 * Find Rag Reasons which are used on rag pool.
	 */
	private void findRagReasons() {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Only active rag reasons filtered for RagPoolMultiRead are fetched.
			sc.addCondition("active", 1, "Y", 9);
			sc.addCondition("filterForDialog", 1, "RagPoolMultiRead", 9);
			
			// The result is sorted in ascending code order; a null code would throw inside the
			// comparator and fall into the catch below.
			ragReasons = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, RagReason.class);	
			//sort based on code
			Collections.sort(ragReasons, (r1,r2) -> r1.getCode().compareTo(r2.getCode()));
		} catch (Exception e) {
			// Any failure, including one during sorting, leaves an empty list for the dialog.
			ragReasons = Collections.emptyList();
			ExceptionHandlerFactory.getFactory().handle(e);
		}

	}
	
	/**
	 * Opens the rag reason dialog with the current choice preselected and takes its result. A
	 * non-null result is written in three places: its ID into the RAGREASON_ID fixed parameter,
	 * "code description" into the text field, and its code into LastUserProperties so the next
	 * panel restores it. The ENABLE_START_BUTTON event goes out after every dialog, even when
	 * nothing is chosen.
	 */
	private void ragReasonAction() {
		// The previous dialog is disposed so that only one stays alive.
		if(dialogRagReason != null){
			dialogRagReason.dispose();
			dialogRagReason = null;
		}
		try{
			dialogRagReason = new DialogMultiReadSelect(ragReasons, selectedRagReason, res.getString("titleSelectRagReason"));
			dialogRagReason.setLocationRelativeTo(null);
			// Cancelling returns the preselected reason, so selectedRagReason is kept; it is null
			// only when none was selected before.
			selectedRagReason = (RagReason)dialogRagReason.getSelectedObject();
			
			if(selectedRagReason != null){
				MultiReadFixedParametersManager.getInstance().setParamter(RAGREASON_ID, String.valueOf(selectedRagReason.getID()));
			}
			
			if(selectedRagReason != null){
				txtRagReason.setText(selectedRagReason.getCode() + " " + selectedRagReason.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()));
			}	
			if(selectedRagReason != null){
				LastUserProperties.setLastMultiReadRagReason(selectedRagReason.getCode());
			}
			notifyContentDetailPanelListeners(new ContentDetailsPanelEvent(ENABLE_START_BUTTON));
		}catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e,e.getMessage());
		}
	}
	
	/**
	 * Same flow as ragReasonAction, but for reason codes, stored under REASONCODE_ID and saved as
	 * the last multi-read reason code.
	 */
	private void reasonCodeAction() {
		
		// With no reason codes there is nothing to choose, so an information message is shown and
		// neither a dialog nor an event follows.
		if(reasonCodes == null || reasonCodes.size() == 0){
			JOptionPane.showMessageDialog(null, res.getString("msgNoReasonCodes"), res.getString("titleInfo"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if(dialogReasonCode != null){
			dialogReasonCode.dispose();
			dialogReasonCode = null;
		}
		try{
			dialogReasonCode = new DialogMultiReadSelect(reasonCodes, selectedReasonCode, res.getString("titleSelectReasonCode"));
			dialogReasonCode.setLocationRelativeTo(null);
			selectedReasonCode = (ReasonCode)dialogReasonCode.getSelectedObject();
			
			if(selectedReasonCode != null){
				MultiReadFixedParametersManager.getInstance().setParamter(REASONCODE_ID, String.valueOf(selectedReasonCode.getID()));
			}
			
			if(selectedReasonCode != null){
				txtReasonCode.setText(selectedReasonCode.getCode() + " " + selectedReasonCode.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()));
			}	
			if(selectedReasonCode != null){
				LastUserProperties.setLastMultiReadReasonCode(selectedReasonCode.getCode());
			}
			notifyContentDetailPanelListeners(new ContentDetailsPanelEvent(ENABLE_START_BUTTON));
		}catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e,e.getMessage());
		}
	}
	
	/**
	 * Shows "code description" for each restored selection in the current language, using an empty
	 * description when there is none; a code "R1" with no description shows "R1 ".
	 */
	private void displayRagReasonAndReasonCode() {
		if(selectedRagReason != null && txtRagReason != null){
			txtRagReason.setText(selectedRagReason.getCode()+ " " 
									+  (selectedRagReason.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage())!= null ? selectedRagReason.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()) : ""));
		}
		
		if(selectedReasonCode != null && txtReasonCode != null){
			txtReasonCode.setText(selectedReasonCode.getCode()+ " "  
					+ (selectedReasonCode.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()) != null ? selectedReasonCode.getDescription(ConfigurationFactory.getConfigurationManager().getCurrentLanguage()) : ""));
		}
	}

	/**
	 * Restore last selected rag reason
	 */
	private void restoreLastRagReason() {
		// Finds the RagReason whose code equals the saved one through the helper manager; a null
		// or empty saved code leaves the selection null.
		try {
			String lastMultiReadRagReason = LastUserProperties.getLastMultiReadRagReason();
			if(lastMultiReadRagReason != null && !lastMultiReadRagReason.equals("")){
				selectedRagReason = (RagReason) ProxyAppServer.getInstance().getHelperMgr().getPersistentObjectByCode(RagReason.class, "RAGREASON", "code", "RAGREASON_ID", lastMultiReadRagReason);
				if(selectedRagReason != null) {
					// Restoring also publishes the ID, so the fixed parameters match the shown
					// field before any dialog is opened.
					MultiReadFixedParametersManager.getInstance().setParamter(RAGREASON_ID, String.valueOf(selectedRagReason.getID()));
				}
			}
		} catch (Exception e) {
			// An error in the lookup is reported and leaves selectedRagReason null.
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}
	
	/**
	 * Restore last selected reason code
	 */
	private void restoreLastReasonCode() {
		// Same as restoreLastRagReason, but for reason codes, keyed on the last multi-read reason
		// code.
		try {
			String lastMultiReadReasonCode = LastUserProperties.getLastMultiReadReasonCode();
			if(lastMultiReadReasonCode != null && !lastMultiReadReasonCode.equals("")){
				selectedReasonCode = (ReasonCode) ProxyAppServer.getInstance().getHelperMgr().getPersistentObjectByCode(ReasonCode.class, "REASONCODE", "code", "REASONCODE_ID", lastMultiReadReasonCode);
				if(selectedReasonCode != null) {
					MultiReadFixedParametersManager.getInstance().setParamter(REASONCODE_ID, String.valueOf(selectedReasonCode.getID()));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}
	
	
	
	private void disableFields() {
		// The fields are display-only; their values change only through the Select dialogs.
		txtRagReason.setEditable(false);
		txtReasonCode.setEditable(false);
	}

	/**
	 * Return if Rag Reason has been selected (null or not).
	 */
	public boolean isSelectedRagReason() {
		return selectedRagReason != null;

	}
	
	/**
	 * Return if Reason Code has been selected (null or not).
	 */
	public boolean isSelectedReasonCode() {
		return selectedReasonCode != null;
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
		// Calls each listener synchronously, in registration order, on the caller's thread.
		contentDetailsPanelListeners.forEach((listener) -> listener.contentDetailsPanelEventOccurred(event));
		
	}
	
	
}
