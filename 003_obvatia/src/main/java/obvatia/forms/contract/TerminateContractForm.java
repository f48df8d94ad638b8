/*
 * Lets the user terminate one contract: it shows the contract, offers lost-reason and competitor
 * choices loaded from the contract manager, proposes a termination date and offers a flag for
 * terminating customer components. actionOk validates the inputs, copies them into the Contract
 * and starts TerminateContractThread. That thread opens a progress dialog and calls
 * terminateContract on the server with a callback object. When the process finishes, it reloads
 * and redisplays the contract in the parent screen if that screen is a JContract.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.GainLostReason;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.CompetitorComboBox;
import obvatia.forms.customer.GainLostReasonComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Dimension;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TerminateContractForm extends ABSSelectionDialog {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;

	private JLabel lblContract;
	private JABSRedisplayField txtContract;
	private JLabel lblLostReason;
	private GainLostReasonComboBox cmbLostReason;
	private JLabel lblLostCompetitor;
	private CompetitorComboBox cmbLostCompetitor;
	private JLabel lblTerminationDate;
	private JABSDateField dfTerminationDate;
	private JABSCheckBox cbTerminateCustomerComponents;
	private JLabel lblPriceListsPerCustomer;

	private Contract contract;
	private JABSPresentationObject parentPresentation;
	
	/**
	 * Server-supplied lists for the contract screen: position 5 feeds the lost-reason combo and
	 * position 4 feeds the competitor combo. It stays null if the server call fails.
	 */
	private ArrayList<?> fixInfoComBo;
	/**
	 * Read from the MANDATORYCONTRACTFIELD setting. Only the value 1 makes both the lost-reason
	 * and competitor combos required, and it stays 0 if loading fails.
	 */
	private int mandatoryContractField = 0;

	/**
	 * Passes a null contract and parent, so mapObjectToScreen leaves the fields as built and
	 * processFinished refreshes nothing.
	 */
	public TerminateContractForm(Frame frame) {
		this(frame, null, null);
	}

	public TerminateContractForm(JABSPresentationObject parentPresentation, Contract contract) {
		this(MainFrame.getInstance(), parentPresentation, contract);
	}

	public TerminateContractForm(Frame frame, JABSPresentationObject parentPresentation, Contract contract) {
		super(frame);
		this.contract = contract;
		this.parentPresentation = parentPresentation;
		mapObjectToScreen(this.contract);
	}

	protected void jbInitComponents() {
		res = ABSResourceBundle.getBundle("TerminateContract_Res");
		setTitle(res.getString("titleTerminateContract"));
		
		try{
			// If this call fails, fixInfoComBo stays null and both combos below are built empty.
			fixInfoComBo =   ProxyAppServer.getInstance().getContractMgr().getFixedInfoForCombosInContractScreen();
			mandatoryContractField = ProxyAppServer.getInstance().getIntegerSettingValue("MANDATORYCONTRACTFIELD");
		}catch(Exception e){
			ExceptionHandler.handle(e);
		}
		
		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContract.setLabelFor(txtContract);
		lblLostReason = new JLabel();
		lblLostReason.setText(res.getString("lblLostReason"));
		cmbLostReason = GainLostReasonComboBox.createComboBox(fixInfoComBo != null ? (ArrayList<?>) fixInfoComBo.get(5) : new ArrayList<Object>());
		cmbLostReason.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		cmbLostReason.setNotNull(mandatoryContractField == 1);
		lblLostReason.setLabelFor(cmbLostReason);
		lblLostCompetitor = new JLabel();
		lblLostCompetitor.setText(res.getString("lblLostCompetitor"));
		cmbLostCompetitor = CompetitorComboBox.createComboBox(fixInfoComBo != null ? (ArrayList<?>) fixInfoComBo.get(4) : new ArrayList<Object>());
		cmbLostCompetitor.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		cmbLostCompetitor.setNotNull(mandatoryContractField == 1);
		lblLostCompetitor.setLabelFor(cmbLostCompetitor);
		lblTerminationDate = new JLabel();
		lblTerminationDate.setText(res.getString("lblTerminationDate"));
		dfTerminationDate = new JABSDateField();
		dfTerminationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblTerminationDate.setLabelFor(dfTerminationDate);
		cbTerminateCustomerComponents = new JABSCheckBox();
		cbTerminateCustomerComponents.setText(res.getString("cbTerminateCustomerComponents"));
		lblPriceListsPerCustomer = new JLabel();
		lblPriceListsPerCustomer.setText(res.getString("lblPriceListsPerCustomer"));

		btnOk.setText(res.getString("txtTerminateContract"));
		btnOk.setPreferredSize(new Dimension(175, 35));
		btnCancel.setPreferredSize(new Dimension(175, 35));
	}

	/**
	 * Both combos start unselected, the contract end date is proposed as the termination date, and
	 * component termination is preselected. A null contract leaves the widgets untouched.
	 */
	protected void mapObjectToScreen(Contract contract) {

		if (contract == null) return;

		txtContract.setText(contract.getCode(), contract.getDescription());
		cmbLostReason.setSelectedItem(null);
		cmbLostCompetitor.setSelectedItem(null);
		dfTerminationDate.setDate(contract.getEndDate());
		cbTerminateCustomerComponents.setSelected(true);
	}

	/**
	 * The termination date is always copied. Reason and competitor are set only when chosen, so
	 * otherwise any value the contract already holds is kept.
	 */
	protected void mapScreenToObject(Contract contract) {
		contract.setTerminationDate(dfTerminationDate.getSQLDate());

		if (cmbLostReason.getSelectedItem() != null) contract.setLostReason((GainLostReason) cmbLostReason.getSelectedItem());
		if (cmbLostCompetitor.getSelectedItem() != null) contract.setLostCompetitor((Competitor) cmbLostCompetitor.getSelectedItem());
	}

	/**
	 * The checks run in order, and the first failure shows a message and returns false before
	 * anything is written to the contract. Required combos must be filled, then the termination
	 * date may not fall before the start date; the same day passes, because only a negative
	 * comparison is rejected. For category 3 contracts with linked secondary contracts a warning
	 * is shown, but termination goes on. Returns true once the thread is started, and also when
	 * starting it throws, since that exception is only handled.
	 */
	public boolean actionOk() {
		if (cmbLostReason.isNotNull()) {
			if (!cmbLostReason.isFilled()) {
				JOptionPane.showMessageDialog(this, cmbLostReason.getAccessibleContext().getAccessibleName() + " " + res.getString("msgshould_be_filled_"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		if (cmbLostCompetitor.isNotNull()) {
			if (!cmbLostCompetitor.isFilled()) {
				JOptionPane.showMessageDialog(this, cmbLostCompetitor.getAccessibleContext().getAccessibleName() + " " + res.getString("msgshould_be_filled_"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		if (ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), contract.getStartDate()) < 0) {
			JOptionPane.showMessageDialog(null, res.getString("msgTerminationDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (contract.getCategory() == 3){
			boolean secondaryLinked = !contract.getSecondaryContractsList().isEmpty();
			if (secondaryLinked) {
				JOptionPane.showMessageDialog(null, res.getString("msgSecondaryContractTermination"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			}

		}
		mapScreenToObject(contract);

		// An unselected combo is sent as ID -1. The date and checkbox are read again from the
		// widgets.
		try {
			new TerminateContractThread(contract,
					(cmbLostReason.getSelectedItem() != null) ? ((GainLostReason) cmbLostReason.getSelectedItem()).getID() : -1,
					(cmbLostCompetitor.getSelectedItem() != null) ? ((Competitor) cmbLostCompetitor.getSelectedItem()).getID() : -1,
					dfTerminationDate.getSQLDate(), cbTerminateCustomerComponents.isSelected()).start();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return true;
	}

	/**
	 * Builds the widgets first, then lays them out. The line counter advances only on each row's
	 * field, so each label shares a grid row with its field, while the checkbox and the price-list
	 * note each take a row of their own.
	 */
	public void initializeMainPanel() throws Exception {
		jbInitComponents();
		int line = 1;

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblContract, line, 1);
		mainPanel.addFilledComponent(txtContract, line++, 2, 5, 1, 2);
		mainPanel.addComponent(lblLostReason, line, 1);
		mainPanel.addFilledComponent(cmbLostReason, line++, 2, 5, 1, 2);
		mainPanel.addComponent(lblLostCompetitor, line, 1);
		mainPanel.addFilledComponent(cmbLostCompetitor, line++, 2, 5, 1, 2);
		mainPanel.addComponent(lblTerminationDate, line, 1);
		mainPanel.addComponent(dfTerminationDate, line++, 2);
		mainPanel.addComponent(cbTerminateCustomerComponents, line++, 2);
		mainPanel.addComponent(lblPriceListsPerCustomer, line++, 2);
	}

	/**
	 * Runs the server termination on its own daemon thread while JGenerationProgress shows
	 * progress. The constructor runs on the caller's thread: it shows the progress dialog,
	 * registers this thread as its listener and starts a CallbackThread bound to a CallbackObject
	 * named after this thread's hash code, so progress can be received before run starts.
	 */
	private class TerminateContractThread extends Thread implements ABSProcessListener {
		Contract contract = null;
		long lostReasonID = 0;
		long lostCompetitorID = 0;
		Date terminationDate = null;
		boolean shouldTerminateComponents = false;
		JGenerationProgress progressDlg;

		TerminateContractThread(Contract contract, long lostReasonID, long lostCompetitorID, Date terminationDate, boolean shouldTerminateComponents) throws RemoteException {
			setDaemon(true);
			this.contract = contract;
			this.lostReasonID = lostReasonID;
			this.lostCompetitorID = lostCompetitorID;
			this.terminationDate = terminationDate;
			this.shouldTerminateComponents = shouldTerminateComponents;

			progressDlg = new JGenerationProgress(res.getString("titleTerminateContract"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);

			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run() {
			try {
				// The callback object stored on the progress dialog is passed along, so the server
				// reports to the same CallbackThread. The date is sent as a long.
				ProxyAppServer.getInstance().getContractMgr().terminateContract(progressDlg.getCallbackObject(), contract, lostReasonID, lostCompetitorID, ABSUtil.fromDateToLong(terminationDate), shouldTerminateComponents);
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_terminate"));
			}
		}

		public void processStarted() {
		}

		/**
		 * Only a JContract parent is refreshed: the contract is reloaded by its ID, redisplayed,
		 * and the screen mode is set. Any other parent gets no update.
		 */
		public void processFinished() {
			try {
				if (parentPresentation instanceof JContract) {
					contract = (Contract) ((JContract) parentPresentation).load(contract.getID(), true);
					((JContract) parentPresentation).mapObjectToScreen(contract);
					((JContract) parentPresentation).setMode(3);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
