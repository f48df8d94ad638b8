package obvatia.forms.scan;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ID code panel of the issue forms: the extended panel with a parent form, a choice of reader
 * (TCP/IP or COM ports), configurations per package type and an assign hook for subclasses.
 */
public class AssignIDCodesPanel extends AssignIDCodesPanelExtended {

	private static final long serialVersionUID = 1L;

	protected DataEntryFormIC parentForm;
	protected boolean useTCPIP;
	/** the mode (1 scan, 2 generate, 3 non-unique) chosen at start when the user's last choice is kept; 0 for none */
	public int DEFAULTSCANORGENERATE;
	private boolean checkChipCodeUnicity;
	private ActionListener[] assignListeners = new ActionListener[0];

	public AssignIDCodesPanel() {
		this(true);
	}

	public AssignIDCodesPanel(boolean allowGenerate) {
		this(allowGenerate, null);
	}

	public AssignIDCodesPanel(boolean allowGenerate, DataEntryFormIC parentForm) {
		super();
		this.allowGenerate = allowGenerate;
		this.parentForm = parentForm;
		if (rbScanOrGenerate == null || btnAssign == null) {
			return;
		}
		rbScanOrGenerate.getRBButton(2).setText(getGenerateTextOnRBButton());
		rbScanOrGenerate.getRBButton(2).setEnabled(allowGenerate);
		// The assign button runs through actionPerformedAssign, so subclasses can act around it.
		assignListeners = btnAssign.getActionListeners();
		for (ActionListener l : assignListeners) {
			btnAssign.removeActionListener(l);
		}
		btnAssign.addActionListener(e -> actionPerformedAssign());
	}

	@Override
	protected void initializeComponents() {
		super.initializeComponents();
		buildIDField(useTCPIP);
	}

	/**
	 * Builds the ID code field; with TCP/IP the field does not read from the COM ports itself.
	 */
	protected void buildIDField(boolean useTCPIP) {
		txtIDCode = new JIDCodeFieldNew(!useTCPIP && !ABSSettings.getWorkstationSettings().isMultiReadScannerAttached());
		txtIDCode.setScanConsumer(this::doScan);
		txtIDCode.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		txtIDCode.setUniqueIdConfigurations(configurations);
		txtIDCode.setEditable(true);
	}

	/** Switches the reader between TCP/IP and the COM ports and lays the panel out again. */
	public void setTCPIP(boolean useTCPIP) {
		if (this.useTCPIP == useTCPIP || txtIDCode == null) {
			this.useTCPIP = useTCPIP;
			return;
		}
		this.useTCPIP = useTCPIP;
		closeCOMPorts();
		txtIDCode.shutdown();
		buildIDField(useTCPIP);
		removeAll();
		paintComponents();
		revalidate();
	}

	/** Hands a scan of the ID code field to the panel's scan handling. */
	protected void doScan(ScanEvent event) {
		scanPerformedTxtIDCode(event);
	}

	protected String getGenerateTextOnRBButton() {
		return res.getString("rbGenerate_ID_Code_s_");
	}

	/** Runs the assign button's own action. */
	protected void actionPerformedAssign() {
		ActionEvent event = new ActionEvent(btnAssign, ActionEvent.ACTION_PERFORMED, btnAssign.getActionCommand());
		for (ActionListener l : assignListeners) {
			l.actionPerformed(event);
		}
	}

	/** Limits the ID code field to the business unit's configurations of one package type. */
	public void setUniqueIdConfigurations(int packageType) {
		try {
			txtIDCode.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper()
					.getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), packageType));
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}

	/** @return whether the entered ID code is a chip code (a configuration of package type 1) */
	public boolean isChipCode() {
		String code = getIDCode();
		if (code == null || configurations == null) {
			return false;
		}
		for (Object o : configurations) {
			UniqueIdConfiguration config = (UniqueIdConfiguration) o;
			if (config.getPackageType() == 1 && config.doesMatchConfiguration(config.getFormat(), code)) {
				return true;
			}
		}
		return false;
	}

	/** With true the mode DEFAULTSCANORGENERATE, when set, is selected. */
	public void setDefaultLastUserScanOrGenSelection(boolean keep) {
		if (keep && DEFAULTSCANORGENERATE > 0 && rbScanOrGenerate != null) {
			rbScanOrGenerate.setSelectedValue(DEFAULTSCANORGENERATE);
		}
	}

	/** @return whether a secondary (chip) configuration generates codes */
	public boolean isGenConfigForSecondary() {
		if (configurations == null) {
			return false;
		}
		for (Object o : configurations) {
			UniqueIdConfiguration config = (UniqueIdConfiguration) o;
			if (!config.isPrimaryID() && config.isGenerateIDCodes()) {
				return true;
			}
		}
		return false;
	}

	/** Whether a chip code entered must not be in use yet. */
	public void setCheckChipCodeUnicity(boolean checkChipCodeUnicity) {
		this.checkChipCodeUnicity = checkChipCodeUnicity;
	}

	public boolean isCheckChipCodeUnicity() {
		return checkChipCodeUnicity;
	}

	/** Closes the ports and stops the reader of the ID code field for good. */
	public void shutdown() {
		closeCOMPorts();
		txtIDCode.shutdown();
	}

	/** Shows or hides the components inside the panel. */
	public void setVisibleInnerComponents(boolean visible) {
		for (java.awt.Component c : getComponents()) {
			c.setVisible(visible);
		}
	}
}
