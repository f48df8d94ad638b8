package obvatia.forms.applicationaccess;

import obvatia.bl.scan.TransactionType;
import obvatia.forms.scan.ProductionProcessBufferComboBox;
import obvatia.forms.scan.TransactionTypeComboBox;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import javax.swing.JPasswordField;

/**
 * Workstation settings form that enables, clears and requires dependent fields from the state of
 * their controlling checkboxes and the user's rights.
 */
public class JWorkstation extends JABSPresentationObject {
	
	protected JABSCheckBox cbWAllowChangingDefaultDate;
	protected JABSCheckBox cbWAllowCreationInPastWeek;
	protected JABSCheckBox cbConfirmMultiReadScans;
	protected JABSStringTextField txtIPAddress;
	protected JABSNumberTextField txtPort;
	protected JABSCheckBox cbTCP_IPChipReader;
	protected JABSOptionsComboBox cmbSocketProtocol;
	protected JABSStringTextField txtUsernameHFConfiguration;
	protected JPasswordField txtPasswordHFConfiguration;
	protected JABSStringTextField txtReaderIDHFConfiguration;
	protected TransactionTypeComboBox cmbTransactionType;
	
	protected JABSCheckBox cbResidentialSortingSystem;
	protected JABSStringTextField txtResidentialIPAddress;
	protected JABSNumberTextField txtResidentialPort;
	protected JABSNumberTextField txtResidentialRackNo;
	protected JABSNumberTextField txtResidentialErrorBoxNo;
	protected ProductionProcessBufferComboBox cmbProductionProcessBuffer;
	
	
	protected void disableAndSelectNullcmbProductionProcessBuffer()
	{
		cmbProductionProcessBuffer.setEnabled(false);
		cmbProductionProcessBuffer.setSelectedNullItem();
	}	
	
	//checks if the transaction type is SOILED_IN_GARMENTDISPENSER (ID 73)
	private boolean isTransactionTypeSOILED_IN_GARMENTDISPENSER()
		{
			// Returns false, not an exception, when the combo box or its selection is null.
			return  cmbTransactionType != null && 
					cmbTransactionType.getSelectedItem() != null && 
					73L == ((TransactionType) cmbTransactionType.getSelectedItem()).getID();
		}
	
	public void checkBoxTCPIPChipReaderChanged(){
		cmbSocketProtocol.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		// This only reads the enabled state, which nothing in this method changes, so a disabled
		// checkbox is unticked and cannot keep a stale value.
		if (!cbConfirmMultiReadScans.isEnabled())
			cbConfirmMultiReadScans.setSelected(false);
		
		txtIPAddress.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		txtIPAddress.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		
		txtUsernameHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		txtPasswordHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		txtReaderIDHFConfiguration.setEnabled(cbTCP_IPChipReader.isSelected()&&hasRights());
		
		//tcp/ip local socket
		if (!cbTCP_IPChipReader.isSelected()) {
			// Option 0 is the local-socket protocol: it is shown and forced only while no TCP/IP
			// chip reader is selected.
			cmbSocketProtocol.setOptionVisible(0, true);
			cmbSocketProtocol.setSelectedOption(0);
			
			txtIPAddress.clearField();
			txtPort.clearField();
			
			txtIPAddress.setEnabled(false);
			txtPort.setEnabled(false);
			
		}else{
			txtPort.setEnabled(hasRights());
			cmbSocketProtocol.setOptionVisible(0, false);
			// Index 0 was just hidden, so the selection is moved to index 1 and a hidden option
			// does not stay selected.
			cmbSocketProtocol.setSelectedIndex(1);
		}
	}
	
	protected void actionResidentialSortingSystem()
	{
		// Fields are editable and required only when the checkbox is ticked and the user has
		// rights; without rights they stay disabled even when ticked.
		boolean enabled = cbResidentialSortingSystem.isSelected() ? hasRights() : false;
		txtResidentialIPAddress.setEnabled(enabled);
		txtResidentialIPAddress.setNotNull(enabled);
		// Each toggle clears the residential values, so switching the checkbox on or off always
		// starts from empty fields.
		txtResidentialIPAddress.clearField();
		
		txtResidentialPort.setEnabled(enabled);;
		txtResidentialPort.setNotNull(enabled);
		txtResidentialPort.clearField();
		
		txtResidentialRackNo.setEnabled(enabled);
		txtResidentialRackNo.setNotNull(enabled);
		txtResidentialRackNo.clearField();
		
		// The error box number is enabled with the others but never made required, so it may stay
		// empty.
		txtResidentialErrorBoxNo.setEnabled(enabled);
		txtResidentialErrorBoxNo.clearField();
	}
	
	protected void actionAllowChangingDate()
	{
		if(cbWAllowChangingDefaultDate.isSelected())
			cbWAllowCreationInPastWeek.setEnabled(hasRights());
		
		else
		{
			cbWAllowCreationInPastWeek.setEnabled(false);
			// Past-week creation depends on changing the default date, so it is unticked whenever
			// that option is off.
			cbWAllowCreationInPastWeek.setSelected(false);
		}	
	
	}
}
