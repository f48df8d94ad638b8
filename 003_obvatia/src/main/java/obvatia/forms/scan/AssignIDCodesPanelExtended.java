/*
 * Builds a Swing grid-bag panel where the user scans an ID code, generates a number of ID codes,
 * or enters a non-unique quantity with a lot number. A three-option radio group with values 1, 2
 * and 3 picks the mode. The constructor loads the unique-ID configurations and, when they exist,
 * creates and lays out the components and sets up a timer; when the list is null it returns first,
 * leaving every component, the timer and the saved colour null. Scans arrive in
 * scanPerformedTxtIDCode, which validates, sets the scan-checked flag and clicks the assign
 * button, whose listener routes by mode to the protected validate and processAssign hooks. The
 * shared timer later clears the scan colour and re-enables the ID field, and the radio-group
 * listener switches field states and opens or closes the reader ports.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SoundPlayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class AssignIDCodesPanelExtended extends ABSGridBagPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	ABSResourceBundle res = ABSResourceBundle.getBundle("IssuePoolItem_Res");

	/**
	 * Selected value 1 is scan, 2 is generate and 3 is non-unique quantity; most methods branch on
	 * this value.
	 */
	public ABSRBBtnGroup rbScanOrGenerate;

	protected JIDCodeLabel lblScanIDCode;
	public JIDCodeFieldNew txtIDCode;
	protected JIDCodeLabel lblQuantity;
	protected JABSNumberTextField txtQuantity;

	protected JIDCodeLabel lblQuantityNonUnique;
	protected JABSNumberTextField txtQuantityNonUnique;

	public JABSButton btnAssign;
	protected JABSButton btnMultiread;
	protected MultiReadScanDialog multiReadScanDialog;

	protected JIDCodeLabel lblLotNumber;
	protected JABSStringTextField txtLotNumber;

	protected JGenerationProgress progressDlg;

	protected ABSProcessListener processListener;

	protected boolean allowGenerate;
	protected boolean error;
	/**
	 * Replaced in the constructor by the generation configuration picked from the list; null there
	 * means no generate row is laid out and generate mode is not preselected.
	 */
	protected UniqueIdConfiguration genConfig = new UniqueIdConfiguration();
	protected ArrayList configurations;
	protected String errorMessage;
	/**
	 * When false, getIDCode returns null and the radio group stays disabled in setEnabled.
	 */
	private boolean scanModeOn = true;
	/**
	 * Used by the radio-group listener to fill the quantity field on a switch to mode 2 or 3;
	 * stays 0 until setDefaultQuantity is called.
	 */
	protected int defaultQuantity = 0;
	/**
	 * Set after a scan passes validation so the assign listener does not validate the same code a
	 * second time.
	 */
	private boolean scanChecked = false;

	/**
	 * Its first tick is stopped in actionPerformed, so each start acts once after the delay.
	 */
	protected Timer timer;
	private Color savColor;
	/**
	 * While false, the timer tick also clears the ID text.
	 */
	private boolean processing = false;

	public AssignIDCodesPanelExtended() {
		configurations = ABSScanSettings.getUniqueIdConfigurations();
		if (configurations == null) {
			return;
		}
		// Must run before init, since initializeComponents and paintComponents branch on whether
		// genConfig is null.
		genConfig = ABSScanSettings.getGenerationConfiguration(configurations);
		init();
		// The delay comes from a server setting; if reading it throws, the error is logged and 800
		// ms is used instead.
		int scanMessageTime = 0;
		try {
			scanMessageTime = ProxyAppServer.getInstance()
					.getIntegerSettingValue("SCANMESSAGETIME");
		} catch(Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError1"));
			scanMessageTime = 800; // default 800ms
		}
		timer = new Timer(scanMessageTime, this);
		// Captured after init so later resets return to the panel's background from that point.
		savColor = getBackground();
	}

	@Override
    public synchronized void actionPerformed(ActionEvent e) {
		// The panel also serves as the timer's listener, so events are filtered by source.
		if (e.getSource() == timer){
			// Colour and text are reset only if the timer was still running; making the field
			// editable and clearing queued barcodes happen on every timer event.
			if (timer.isRunning()) {
				timer.stop();
				// A null background makes the Swing component take its parent's background.
				setBackground(null);
				if (!processing){
					txtIDCode.setText("");
				}
			}
            txtIDCode.setEditable(true);
            // clear barcodes queue
            if (isUHFSingleRead()) {
            	txtIDCode.resetBarcodesScanned();
            }
		}
	}

	public boolean isGenConfigFound() {
		boolean b = genConfig!=null;
		return b;
	}

	public void clearIDCode() {
		txtIDCode.setText("");
	}

	/**
	 * Queued barcodes are discarded before reading stops, so nothing read earlier is handed on
	 * after the ports are closed.
	 */
	public void closeCOMPorts() {
		txtIDCode.resetBarcodesScanned();
		txtIDCode.stopReading();
	}

	public void openCOMPorts() {
		txtIDCode.startReading();
	}

	public JPanel getCOMDevicesPanel() {
		return txtIDCode.getCOMDevicesPanel();
	}

	/**
	 * Returns true here, so every timer event clears the barcode queue; subclasses can override
	 * it.
	 */
	protected boolean isUHFSingleRead() {
		return true;
	}

	/**
	 * Each input is enabled only when the panel is enabled and its own mode is selected, and the
	 * radio group also needs scanModeOn. For example, enabled with mode 2 leaves only the quantity
	 * field and the two buttons active.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		rbScanOrGenerate.setEnabled(enabled && scanModeOn);
		txtIDCode.setEnabled(enabled && rbScanOrGenerate.getSelectedValue() == 1);
		txtIDCode.setEditable(enabled && rbScanOrGenerate.getSelectedValue() == 1);
		txtQuantity.setEnabled(enabled && rbScanOrGenerate.getSelectedValue() == 2);
		txtQuantityNonUnique.setEnabled(enabled && rbScanOrGenerate.getSelectedValue() == 3);
		btnAssign.setEnabled(enabled);
		btnMultiread.setEnabled(enabled);
		setBackground(savColor);
	}

	/**
	 * false forces generate mode and true forces scan mode; the ternary below is the same as
	 * super.isEnabled() && scanModeOn.
	 */
	public synchronized void setScanModeOn(boolean scanModeOn) {
		this.scanModeOn = scanModeOn;
		if (!scanModeOn) {
			rbScanOrGenerate.setSelectedValue(2);
	    } else {
			rbScanOrGenerate.setSelectedValue(1);
	    }
		rbScanOrGenerate.setEnabled(!super.isEnabled() || !scanModeOn ? false : true);
	}

	/**
	 * true locks the group on scan mode; false selects generate and applies the same enabling rule
	 * as setScanModeOn.
	 */
	public synchronized void setScanModeOnly(boolean scanModeOnly) {
		if (scanModeOnly) {
			rbScanOrGenerate.setSelectedValue(1);
			rbScanOrGenerate.setEnabled(false);
		} else {
			rbScanOrGenerate.setSelectedValue(2);
			rbScanOrGenerate.setEnabled(!super.isEnabled() || !scanModeOn ? false : true);
		}
	}

	/**
	 * Both return the panel's enabled state; the radio-group listener uses them when it enables a
	 * quantity field, so a subclass can add its own conditions.
	 */
	public boolean isEnabledQuantity() {
		boolean enabled = super.isEnabled();
		return enabled;
	}

	public boolean isEnabledQuantityNonUnique() {
		boolean enabled = super.isEnabled();
		return enabled;
	}

	/**
	 * In non-scan mode this returns null whatever text the field holds.
	 */
	public String getIDCode() {
		if(scanModeOn) {
			return txtIDCode.getText();
		}
		return null;
	}

	public int getQuantity() {
		return (int)txtQuantity.getValue();
	}

	public int getQuantityNonUnique() {
		return (int)txtQuantityNonUnique.getValue();
	}

	/**
	 * Values of zero or less are raised to 1, so 0 or -5 both give 1. Only the field of the
	 * current mode is filled; in scan mode the value is just stored until the radio listener uses
	 * it.
	 */
	public void setDefaultQuantity(int defaultQ) {
		defaultQuantity = defaultQ;
		if(defaultQuantity<=0) {
			defaultQuantity=1;
		}
		if(rbScanOrGenerate.getSelectedValue() == 2) {
			txtQuantity.setValue(defaultQuantity);
		}
		if(rbScanOrGenerate.getSelectedValue() == 3) {
			txtQuantityNonUnique.setValue(defaultQuantity);
		}
	}

	/**
	 * Error colour and sound apply only in scan mode; other modes fall back to the normal look.
	 */
	public void showErrorPanel() {
		if (rbScanOrGenerate.getSelectedValue() == 1) {
			setBackground(ABSScanSettings.COLOR_ERROR);
			SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
		} else {
			showNormalPanel();
		}
    }

	public void showNormalPanel() {
		setBackground(savColor);
		ABSSettings.sendEventSignalLightScanALLOff();
	}

	/**
	 * Called by the ID field for each scan. Outside scan mode it turns off restart-after-scan and
	 * returns without starting the timer. In every other case the timer starts at the end to reset
	 * the panel later.
	 */
	public void scanPerformedTxtIDCode(ScanEvent event) {
		if (rbScanOrGenerate.getSelectedValue() != 1) {
			txtIDCode.setRestartReadingAfterScanCompleted(false);
			return;
		}

		// The read result is checked first, so validateIDCode only sees successful reads.
		if(event.isScanOk() && validateIDCode(event)) { // validation
			setScanChecked(true);
        	// The flag is set before doClick because doClick runs the assign listener right away,
        	// and that listener reads the flag to skip a second validation.
        	btnAssign.doClick();
        	setBackground(ABSScanSettings.COLOR_OK);
    		SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
        } else { // show error
	    	// Only a failed read shows a dialog; a good read that fails validation just clears the
	    	// field and shows the error colour.
	    	if (!event.isScanOk()) {
	    		showErrorPanel();
		    	// The message dialog is modal, so the error colour stays visible until the user
		    	// dismisses it.
		    	JOptionPane.showMessageDialog(txtIDCode.getRootPane(), event.getErrorMessage(), res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
		    	showNormalPanel();
	    	}
			txtIDCode.setText("");
			txtIDCode.setEditable(true);
			// showNormalPanel restored the saved colour, so the error colour is applied again here
			// until the timer clears it.
			if (rbScanOrGenerate.getSelectedValue() == 1) {
				setBackground(ABSScanSettings.COLOR_ERROR);
			}
		}
    	timer.start();
	}

	protected void initializeComponents() {

		// Every option button gets the ID-code font and is made transparent; the property listener
		// drives the per-mode field states.
		rbScanOrGenerate = new ScanOrGenerateRBBtnGroup().createABSRBBtnGroup();
		rbScanOrGenerate.getRBButton(1).setFont(ABSScanSettings.IDCODE_FONT);
		rbScanOrGenerate.getRBButton(2).setFont(ABSScanSettings.IDCODE_FONT);
		rbScanOrGenerate.getRBButton(3).setFont(ABSScanSettings.IDCODE_FONT);
		rbScanOrGenerate.getRBButton(1).setOpaque(false);
		rbScanOrGenerate.getRBButton(2).setOpaque(false);
		rbScanOrGenerate.getRBButton(3).setOpaque(false);
		rbScanOrGenerate.addPropertyChangeListener(new ScanOrGenerateChangeListener());

		lblScanIDCode = new JIDCodeLabel();
		lblScanIDCode.setText(res.getString("txtScan_ID_Code"));
		txtIDCode = new JIDCodeFieldNew(!ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		// Each scan from the field is passed to scanPerformedTxtIDCode.
		txtIDCode.setScanConsumer(this::scanPerformedTxtIDCode);
		txtIDCode.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		txtIDCode.setUniqueIdConfigurations(configurations);
		txtIDCode.setEditable(true);

		lblQuantity = new JIDCodeLabel();
		lblQuantity.setText(res.getString("lblQuantity_Text"));
		txtQuantity = new JABSNumberTextField();
		txtQuantity.setFont(ABSScanSettings.IDCODE_FONT);
		txtQuantity.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		// The generate quantity allows 3 characters, while the non-unique quantity below allows 5.
		txtQuantity.setNoOfChars(3);
		txtQuantity.setNotNull(false);
		txtQuantity.setPositive(true);
		// Pressing Enter in the quantity field validates and assigns directly, without the assign
		// button.
		txtQuantity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (validateQuantity((long)txtQuantity.getValue())) {
					processAssign();
				}
			}
		});
		txtQuantity.setHorizontalAlignment(JABSNumberTextField.RIGHT);
		lblQuantity.setLabelFor(txtQuantity);

		lblQuantityNonUnique = new JIDCodeLabel();
		lblQuantityNonUnique.setText("   ");
		txtQuantityNonUnique = new JABSNumberTextField();
		txtQuantityNonUnique.setFont(ABSScanSettings.IDCODE_FONT);
		txtQuantityNonUnique.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtQuantityNonUnique.setNoOfChars(5);
		txtQuantityNonUnique.setNotNull(false);
		txtQuantityNonUnique.setPositive(true);
		txtQuantityNonUnique.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Non-unique assignment also needs the lot number to pass validation.
				if (validateQuantity((long)txtQuantityNonUnique.getValue()) &&
						validateLotNumber(txtLotNumber.getText())) {
					processAssign();
				}
			}
		});
		txtQuantityNonUnique.setHorizontalAlignment(JABSNumberTextField.RIGHT);
		lblQuantityNonUnique.setLabelFor(txtQuantityNonUnique);

		btnMultiread = new JABSButton(res.getString("btnMultiread"));
		btnMultiread.setFont(ABSScanSettings.IDCODE_FONT);
		btnMultiread.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnMultiread.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionMultiread();
			}
		});

		btnAssign = new JABSButton(res.getString("btnAssign"));
		btnAssign.setFont(ABSScanSettings.IDCODE_FONT);
		btnAssign.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		// Routes by mode. In mode 1 with a typed code, the flag is false, so the text is validated
		// through a ScanEvent built as a good read with no error message. On failure the field is
		// cleared and shows the error colour. Otherwise the flag is reset, the OK colour is shown,
		// and a successful processAssign restores the editable field and the saved colour.
		btnAssign.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(rbScanOrGenerate.getSelectedValue() == 2) {
					if(validateQuantity((long)txtQuantity.getValue())) {
						processAssign();
					}
				} else if(rbScanOrGenerate.getSelectedValue() == 3) {
					if(validateQuantity((long)txtQuantityNonUnique.getValue())&&
							validateLotNumber(txtLotNumber.getText())) {
						processAssign();
					}
				} else if (!isScanChecked() && !validateIDCode(new ScanEvent(txtIDCode.getText(), true, null))) { // validation
					setBackground(ABSScanSettings.COLOR_ERROR);
					txtIDCode.setText("");
				} else { // scan validated before
					setScanChecked(false);
					setBackground(ABSScanSettings.COLOR_OK);
					if (processAssign()) {
						txtIDCode.setEditable(true);
						setBackground(savColor);
					}
				}
			}
		});

		// With a generation configuration the panel starts in generate mode; without one the group
		// keeps the selection its model starts with.
		if(genConfig != null) {
			rbScanOrGenerate.setSelectedValue(2);
		}

		lblLotNumber = new JIDCodeLabel();
		lblLotNumber.setText(res.getString("lblLotNumber"));
		txtLotNumber = new JABSStringTextField();
		txtLotNumber.setFont(ABSScanSettings.IDCODE_FONT);
		txtLotNumber.setMargin(new Insets(0, 3, 0, 0));
		// The lot number field is read-only here.
		txtLotNumber.setEditable(false);
		txtLotNumber.setNoOfChars(20);
		txtLotNumber.setPreferredSize(new Dimension(210, 19));
		lblLotNumber.setLabelFor(txtLotNumber);

	}

	/**
	 * Two layouts. With neither a generation nor a scan configuration, no radio buttons are shown:
	 * there is an ID row, then a non-unique row with the lot field and assign button, then the
	 * optional multiread button. Otherwise radio rows are used, and the generate row is added only
	 * when genConfig exists.
	 */
	protected void paintComponents() {
		int lineNo=1;
        if(genConfig == null && !ABSScanSettings.existsScanConfiguration(configurations)) {
        	addComponent(lblScanIDCode, lineNo, 1);
        	addFilledComponent(txtIDCode, lineNo, 2, 5, 1, 2);
        	lineNo++;
    		lblQuantityNonUnique.setText(res.getString("rbQuantityNonUnique"));
    		addComponent(lblQuantityNonUnique, lineNo, 1);
    		addFilledComponent(txtQuantityNonUnique, lineNo, 2, 3);
    		addComponent(lblLotNumber, lineNo, 3);
    		addFilledComponent(txtLotNumber, lineNo, 4, 1);
			addAnchoredComponent(btnAssign, lineNo, 5, GridBagConstraints.EAST);
			lineNo++;
        	if(ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {
        		addAnchoredComponent(btnMultiread, lineNo, 5, GridBagConstraints.EAST);
        	}
        } else {
        	addComponent(rbScanOrGenerate.getRBButton(1), lineNo, 1);
        	addFilledComponent(txtIDCode, lineNo, 3, 4, 1, 1);
    		lineNo++;
            if(genConfig != null) {
        		addComponent(rbScanOrGenerate.getRBButton(2), lineNo, 1);
        		addComponent(lblQuantity, lineNo, 2);
        		addFilledComponent(txtQuantity, lineNo, 3, 1);
            }
        	addAnchoredComponent(btnAssign, lineNo, 6, GridBagConstraints.EAST);
        	lineNo++;
        	// When a multiread scanner is attached, its button shares the non-unique row, in
        	// column 6.
        	if(ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {
        		addAnchoredComponent(btnMultiread, lineNo, 6, GridBagConstraints.EAST);
        	}
        	
    		addComponent(rbScanOrGenerate.getRBButton(3), lineNo, 1);
    		addComponent(lblQuantityNonUnique, lineNo, 2);
    		addFilledComponent(txtQuantityNonUnique, lineNo, 3, 1);
    		addComponent(lblLotNumber, lineNo, 4);
    		addFilledComponent(txtLotNumber, lineNo, 5, 1);
        }

	}

	/**
	 * Empty hook for the multiread button.
	 */
	protected void actionMultiread() {
	}

	protected int getIssueType() {
		return 14;
	}

	/**
	 * Components must exist before paintComponents places them.
	 */
	private void init() {
		initializeComponents();
		paintComponents();
	}

	/**
	 * These validate hooks and processAssign return true here, so with the defaults every assign
	 * request goes ahead.
	 */
	protected boolean validateQuantity(long quantity) {
		return true;
	}

	protected boolean validateIDCode(ScanEvent e) {
		return true;
	}

	protected boolean validateLotNumber(String lotNumber) {
		return true;
	}

	protected boolean processAssign() {
		return true;
	}

    public void clearFields() {
    	txtIDCode.setText("");
    	txtQuantity.setText("");
    	txtQuantityNonUnique.setText("");
    }

	/**
	 * Without a generation configuration the ID field always gets the focus.
	 */
	public void requestFocusIDCodeOrQtyField() {
		// In generate mode this focuses the quantity field, otherwise the ID code field.
		if (genConfig == null || rbScanOrGenerate.getSelectedValue() != 2) {
			txtIDCode.requestFocus();
		} else {
			txtQuantity.requestFocus();
		}
	}

	public boolean isGenerateSelected() {
		return rbScanOrGenerate.getSelectedValue() == 2;
	}

	public boolean isNonUniqueSelected() {
		return rbScanOrGenerate.getSelectedValue() == 3;
	}

	/**
	 * Radio model with the three option values and their localized texts, read from its own
	 * bundle.
	 */
	private class ScanOrGenerateRBBtnGroup extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("IssuePoolItem_Res");

	    public ScanOrGenerateRBBtnGroup(){
	    	optionValues = new int[3];
	    	optionText = new String[3];
	    	optionValues[0] = 1;
	    	optionText[0] = res.getString("rbScan_ID_Code");
	    	optionValues[1] = 2;
	    	optionText[1] = res.getString("rbGenerate_ID_Code_s_");
	    	optionValues[2] = 3;
	    	optionText[2] = res.getString("rbQuantityNonUnique");
		}
	}

	/**
	 * For each change of the group, enables the selected mode's field and clears and disables the
	 * others. Scan mode opens the reader ports and restarts reading after each scan; the other
	 * modes close them and mark scanning finished.
	 */
	private class ScanOrGenerateChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == rbScanOrGenerate) {
            	switch(rbScanOrGenerate.getSelectedValue()){
            	case 1: // scan
            		txtIDCode.grabFocus();
            		txtIDCode.setEnabled(isEnabled());
            		txtIDCode.setEditable(isEnabled());
            		txtQuantity.setEnabled(false);
            		txtQuantity.setText("");
            		txtQuantityNonUnique.setEnabled(false);
            		txtQuantityNonUnique.setText("");
            		openCOMPorts();
            		txtIDCode.setRestartReadingAfterScanCompleted(true);
            		txtIDCode.setScanFinished(false);
                	break;
            	case 2: // generate
            		txtIDCode.setText("");
            		txtIDCode.setEnabled(false);
            		txtIDCode.setEditable(false);
            		txtQuantity.setEnabled(isEnabledQuantity());
            		// This is 0 when setDefaultQuantity was never called.
            		txtQuantity.setValue(defaultQuantity);
            		txtQuantityNonUnique.setEnabled(false);
            		txtQuantityNonUnique.setText("");
                	setBackground(savColor);
            		closeCOMPorts();
            		txtIDCode.setRestartReadingAfterScanCompleted(false);
            		txtIDCode.setScanFinished(true);
                	break;
            	case 3: // quantity non-unique
            		txtIDCode.setText("");
            		txtIDCode.setEnabled(false);
            		txtIDCode.setEditable(false);
            		txtQuantityNonUnique.setEnabled(isEnabledQuantityNonUnique());
            		txtQuantityNonUnique.setValue(defaultQuantity);
            		txtQuantity.setEnabled(false);
            		txtQuantity.setText("");
                	setBackground(savColor);
            		closeCOMPorts();
            		txtIDCode.setRestartReadingAfterScanCompleted(false);
            		txtIDCode.setScanFinished(true);
                	break;
            	}
            }
            // Called for every event this listener receives, even when the source check fails.
            actionAfterChangeRBButton();
        }

	}

	// to be overriden in subclass
	public void actionAfterChangeRBButton() {
	}

	/**
	 * Re-enables all three options and selects scan. The quantity value is written to the generate
	 * field whatever mode is selected, and the non-unique field is disabled.
	 */
	public void setDefaultUnique(int quantity) {
		rbScanOrGenerate.getRBButton(1).setEnabled(true);
		rbScanOrGenerate.getRBButton(2).setEnabled(true);
		rbScanOrGenerate.getRBButton(3).setEnabled(true);
		rbScanOrGenerate.setSelectedValue(1);
		if(rbScanOrGenerate.getSelectedValue() == 2) {
			txtQuantity.setEnabled(true);
		}
		txtQuantity.setValue(quantity);
		txtQuantityNonUnique.setEnabled(false);
	}

	/**
	 * Selects non-unique mode and also sets its field and the ID field directly, without relying
	 * on the radio listener.
	 */
	public void setDefaultNonUnique(int quantity) {
		rbScanOrGenerate.getRBButton(1).setEnabled(true);
		rbScanOrGenerate.getRBButton(2).setEnabled(true);
		rbScanOrGenerate.getRBButton(3).setEnabled(true);
		rbScanOrGenerate.setSelectedValue(3);
		txtQuantityNonUnique.setValue(quantity);
		txtQuantityNonUnique.setEnabled(true);
		txtIDCode.setText("");
		txtIDCode.setEnabled(false);
		txtIDCode.setEditable(false);
	}

	/**
	 * Set by the scan consumer before it clicks assign and cleared by the assign listener.
	 */
	protected void setScanChecked(boolean scanChecked) {
		this.scanChecked = scanChecked;
	}

	protected boolean isScanChecked() {
		return scanChecked;
	}
}
