/*
 * Shows one contract chosen in a contract search field and sets which toolbar buttons apply to it.
 * createPresentationObject builds the JContract panel and records, in the static
 * hasContractManagement flag, whether the plant of the current business unit has the
 * CONTRACTMANAGEMENT module. It also hooks the search field so that enter, focus loss or returning
 * to the field loads the chosen contract through actionEnterPressed. The flag picks one of two
 * button sets: extend and terminate buttons that open separate dialogs, or the delete button
 * relabelled as terminate. setMode and the load path both recompute button state, and
 * actionDestroy disposes any open dialog before the parent cleans up.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.forms.customer.JABSContractSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSAddButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ContractForm extends JDataEntryPanel {

	/**
	 * Texts for the title and buttons are read from the Contract_Res bundle.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
	
	JABSPresentationObject jContract;
	
	private JABSAddButton btnExtendContract;
	private ExtendContractForm extendContractForm;
	private JABSAddButton btnTerminateContract;
	private TerminateContractForm terminateContractForm;
	/**
	 * Static, so the value found by the last createPresentationObject call is shared by every
	 * instance of this form.
	 */
	static boolean hasContractManagement; 

	public ContractForm() {
		super();
	}

	public ContractForm(Frame f) throws Exception {
		this(0, f);
	}

	/**
	 * The module query is repeated here, and its result picks 3 or 7 as the third argument of the
	 * parent constructor; the code after it expects jContract and hasContractManagement to be set
	 * already.
	 */
	public ContractForm(int accessType, Frame f) throws Exception {
		super(accessType, f, "", ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT")?  
				3 : 7);
		setTitle(res.getString("txtTitle"));
		
		// Without the module, termination goes through the delete button, so only its label is
		// replaced.
		if (!hasContractManagement) {
			btnDelete.setText(res.getString("btnTerminate"));
			btnDelete.setABSText();
		} 
		// The presentation object starts in mode 3, the only mode in which actionEnterPressed
		// loads contracts and setMode shows the extend and terminate buttons.
		absPresentationObject.setMode(3);
		
		// Initial button state: add needs contract rights, and modify also needs a contract chosen
		// in the search field.
		if (hasContractManagement) {
			btnAdd.setEnabled(((JContract)jContract).isAuthRightsContract());
			btnModify.setEnabled(((JContract)jContract).isAuthRightsContract() && this.getSrfContract().getSelectedContract() != null);
			
			// The extra buttons are created only with the module, so they stay null otherwise;
			// setMode checks for null, and actionEnterPressed uses them only under the same flag.
			btnExtendContract = new JABSAddButton(true);
			btnExtendContract.setText(res.getString("btnExtendContract"));
			btnExtendContract.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/NewLook/Okplus.gif"));
			btnExtendContract.addActionListener(ev -> actionOpenExtendContractForm());
		
			btnTerminateContract = new JABSAddButton(true);
			btnTerminateContract.setText(res.getString("btnTerminateContract"));
			btnTerminateContract.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/NewLook/No.gif"));
			btnTerminateContract.addActionListener(ev -> actionOpenTerminateContractForm());
			
			toolBar.addButton(btnExtendContract);
			toolBar.addButton(btnTerminateContract);
			
			// Both extra buttons are hidden when the category combo has option 4, and enabled only
			// for a chosen contract whose status code is "20" or "30".
			btnExtendContract.setVisible(!(((JContract)jContract).cmbCategory.getSelectedOption() == 4));
			btnExtendContract.setEnabled(getSrfContract().getSelectedContract() != null && getSrfContract().getSelectedContract().getStatus() != null && isContractStatusApprovedOrExtended());
			
			btnTerminateContract.setEnabled(getSrfContract().getSelectedContract() != null && getSrfContract().getSelectedContract().getStatus() != null && isContractStatusApprovedOrExtended());
			btnTerminateContract.setVisible(!(((JContract)jContract).cmbCategory.getSelectedOption() == 4));
		} else {
			btnAdd.setEnabled(((JContract)jContract).isAuthRightsContract());
			btnModify.setEnabled(((JContract)jContract).isAuthRightsContract() && this.getSrfContract().getSelectedContract() != null);
		}
		
	}

	/**
	 * Besides building the panel, this sets the module flag; the flag falls back to false and the
	 * error is only logged when the server query fails, so a failure leaves the form in its
	 * no-module layout.
	 */
	protected JABSPresentationObject createPresentationObject() {
		hasContractManagement = false;
		try {
			hasContractManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT"); 
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		jContract = new JContract(this);
		jContract.setParentPresentationObject(this);
		// Events from other sources are ignored, and only the three listed action commands trigger
		// a load.
		getSrfContract().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() != ContractForm.this.getSrfContract()) {
					return;
				}
				if (e.getActionCommand() == "enterPressed"
						|| e.getActionCommand() == "focusLost"
						|| e.getActionCommand() == "returnToField") {
					ContractForm.this.actionEnterPressed();
				}
			}
		});

		return jContract;
	}
	
	/**
	 * Every access to the search field goes through the JContract panel, so callers check
	 * jContract first, as the focus methods do.
	 */
	private JABSContractSearchField getSrfContract()
	{
		return ((JContract) jContract).srfContract;
	}

	protected PersistentObject getPersistentObject()
	{
		return null;
		
	}

	/**
	 * Each of the focus methods returns quietly while the panel or its search field is missing.
	 */
	public void enableKeyFields() {

		if (jContract == null)
			return;
		if (getSrfContract() == null)
			return;
		
		getSrfContract().setEnabled(true);
		
	}

	public void firstKeyFieldGetFocus() {
		if (jContract == null)
			return;
		if (getSrfContract() == null)
			return;
		
		getSrfContract().setEnabled(true);
		getSrfContract().setFocusable(true);
		getSrfContract().requestFocus();
	}

	public void firstModifiableFieldGetFocus() {
		if (jContract == null)
			return;
		if (getSrfContract() == null)
			return;
		
		getSrfContract().grabFocus();
		getSrfContract().setEnabled(true);
	}

	/**
	 * Loads the contract chosen in the search field. Without a choice, or when the built Contract
	 * has ID -1, the panel is reset to a fresh Contract with default values and the modifying
	 * buttons disabled. Otherwise the full contract with both price lists is fetched from the
	 * server and the buttons are recomputed.
	 */
	protected void actionEnterPressed() {
		if (jContract == null)
			return;
		
		// Outside mode 3 the field's events change nothing, so a record shown in another mode is
		// not replaced.
		if (jContract.getMode() != 3)
			return;

		try {
			PersistentObject po = null;
			if (getSrfContract().getSelectedContract() != null) {
				// This Contract is built from the chosen ID only to test it; the full record is
				// fetched below.
				po = new Contract(getSrfContract().getSelectedContract().getID());
			}
			if (po == null || po.getID() == -1) {
				
				((JContract) jContract).clear();
				jContract.setCurrentObject(new Contract());
				jContract.fillDefaultValues();
				this.disableModifyingButtons();
				return;
			}
			
			((JContract) jContract).clearRelatedContractInfo();
			
			po = ProxyAppServer.getInstance().getContractMgr().getContractAndBothPricelists(-1L, po.getID());
			
			jContract.setCurrentObject(po);
			actionAfterLoad();
			
			// Access level 1 disables every action below; the others also need contract rights,
			// and modify, extend and terminate need the user group check as well.
			boolean enable = getAccessLevel() != 1;
			if (hasContractManagement) {
				btnAdd.setEnabled(enable && ((JContract) jContract).isAuthRightsContract());
				btnModify.setEnabled(enable && ((JContract) jContract).isAuthRightsContract() && ((JContract) jContract).isUserGroupAllowed() && this.getSrfContract().getSelectedContract() != null);
				
				btnExtendContract.setEnabled(enable && getSrfContract().getSelectedContract() != null && ((JContract) jContract).isAuthRightsContract() && ((JContract) jContract).isUserGroupAllowed() && getSrfContract().getSelectedContract().getStatus() != null && isContractStatusApprovedOrExtended());
				btnExtendContract.setVisible(!(((JContract)jContract).cmbCategory.getSelectedOption() == 4));
			
				btnTerminateContract.setEnabled(enable && getSrfContract().getSelectedContract() != null && ((JContract) jContract).isAuthRightsContract() && ((JContract) jContract).isUserGroupAllowed() && getSrfContract().getSelectedContract().getStatus() != null && isContractStatusApprovedOrExtended());
				btnTerminateContract.setVisible(!(((JContract)jContract).cmbCategory.getSelectedOption() == 4));
			} else {
				// Without the module, delete (labelled terminate) also needs the validity tab to
				// allow termination.
				btnDelete.setEnabled(enable && ((JContract) jContract).isAuthRightsContract() && ((JContract) jContract).isUserGroupAllowed() && ((JContract) jContract).tabValidity.isTerminateable());
				btnAdd.setEnabled(enable && ((JContract) jContract).isAuthRightsContract());
				btnModify.setEnabled(enable && ((JContract) jContract).isAuthRightsContract() && ((JContract) jContract).isUserGroupAllowed() && this.getSrfContract().getSelectedContract() != null);
			}
			this.getSrfContract().setEnabled(true);
			
			
		} catch (Exception e) {
			
			((JContract) jContract).clear();
			
			// Any failure while loading, including in the server call, clears the panel, reports
			// the error, shows a "not found" dialog and leaves a fresh Contract with the field
			// focused and enabled.
			ExceptionHandler.handle(e);
			JOptionPane.showMessageDialog(this, "not found", "Error", JOptionPane.ERROR_MESSAGE);
			jContract.setCurrentObject(new Contract());
			jContract.fillDefaultValues();
			this.disableModifyingButtons();
			
			this.getSrfContract().requestFocus();
			this.getSrfContract().setEnabled(true);
		}
	}

	public PersistentObject getParentObject() {
		return null;
	}

	/**
	 * Returns to mode 3 only after a successful save; a failed save leaves the mode unchanged.
	 */
	public boolean actionSave() {
		if (saveCurrentRecord()) {
			absPresentationObject.setMode(3);
			return true;
		} else
			return false;
	}

	public boolean saveCurrentRecord() {
		return super.saveCurrentRecord();
	}

	/**
	 * Mode is set to 3 before the parent cancel runs.
	 */
	public void actionCancel() {
		absPresentationObject.setMode(3);
		super.actionCancel();
	}

	/**
	 * Removes nothing here: it puts the panel into mode 2, enables termination on the validity
	 * tab, turns on cancel mode and reports success.
	 */
	public boolean actionDelete() {
		jContract.setMode(2);
		((JContract)jContract).tabValidity.enableTermination(true);
		((JContract) jContract).setCancelMode(true);
		return true;

	}

	/**
	 * After the parent modify, the chosen contract is fetched again with both price lists, so
	 * editing starts from the server copy. A failed fetch is reported and cancels the modify, and
	 * with no chosen contract the panel stays as the parent left it.
	 */
	public void actionModify() {
		super.actionModify();
		((JContract) jContract).setCancelMode(false);
		
		PersistentObject po  = getSrfContract().getSelectedContract();
		if (po == null || po.getID() == -1) {
			return;
		}
	
		try {		
			
			po = ProxyAppServer.getInstance().getContractMgr().getContractAndBothPricelists(-1L,po.getID());
			jContract.setCurrentObject(po);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			actionCancel();
		}
		
	}

	public void clearAllFields() {
		super.clearAllFields();
		((JContract) jContract).clearRelatedContractInfo();
	}

	public void enableAllFields() {
		super.enableAllFields();
		jContract.setEnabled(true);
	}

	public boolean actionOpen(int row, JABSTable table, PersistentObject object) {
		return false;
	}
	
	/**
	 * Extend and terminate are shown only in mode 3 outside category option 4, and enabled only
	 * when the search field is filled and the status check passes; the null checks cover buttons
	 * that were never created.
	 */
	public void setMode(int mode) {
		super.setMode(mode);
		if (hasContractManagement) {
			if (btnExtendContract != null) {
				btnExtendContract.setVisible(mode == 3 && !(((JContract)jContract).cmbCategory.getSelectedOption() == 4));
				btnExtendContract.setEnabled(mode == 3 && getSrfContract().isFilled() && isContractStatusApprovedOrExtended());
			}
			if (btnTerminateContract != null) {
				btnTerminateContract.setVisible(mode == 3 && !(((JContract)jContract).cmbCategory.getSelectedOption() == 4));
				btnTerminateContract.setEnabled(mode == 3 && getSrfContract().isFilled() && isContractStatusApprovedOrExtended());
			}
		}
	}
	
	/**
	 * True only when a contract is chosen, it has a status, and that status code is exactly "20"
	 * or "30".
	 */
	private boolean isContractStatusApprovedOrExtended() { 
		return (getSrfContract().getSelectedContract() != null 
			&& getSrfContract().getSelectedContract().getStatus() != null 
			&& (getSrfContract().getSelectedContract().getStatus().getCode().equals("20") 
			|| getSrfContract().getSelectedContract().getStatus().getCode().equals("30")));
		
	}
	/**
	 * Any earlier extend dialog is disposed first, so at most one is open; the new dialog gets the
	 * panel and its current object cast to Contract.
	 */
	public void actionOpenExtendContractForm() {
		actionDestroyExtendContractForm();
		extendContractForm = new ExtendContractForm(jContract, (Contract) jContract.getCurrentObject());
		extendContractForm.setVisible(true);
	}
	
	public void actionOpenTerminateContractForm() {
		actionDestroyTerminateContractForm();
		terminateContractForm = new TerminateContractForm(jContract, (Contract) jContract.getCurrentObject());
		terminateContractForm.setVisible(true);
	}
	
	/**
	 * Both dialogs are disposed before the parent destroy; the helpers do nothing for a dialog
	 * that was never opened.
	 */
	public boolean actionDestroy() {
		actionDestroyTerminateContractForm();
		actionDestroyExtendContractForm();
		return super.actionDestroy();
	}

	/**
	 * The field keeps the disposed dialog reference until the next open replaces it.
	 */
	private void actionDestroyExtendContractForm() {
		if (extendContractForm != null){
			extendContractForm.setVisible(false);
			extendContractForm.dispose();
		}
	}
	
	private void actionDestroyTerminateContractForm() {
		if (terminateContractForm != null){
			terminateContractForm.setVisible(false);
			terminateContractForm.dispose();
		}
	}

}
