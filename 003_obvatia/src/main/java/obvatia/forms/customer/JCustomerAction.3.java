package obvatia.forms.customer;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;
import javax.swing.JOptionPane;

public abstract class JCustomerAction extends JCustomerBasic
{
	private byte alreadyEnabledPwbTab=0;
	private int modeWhenEnablePwbTab=-1;
	
	private void actionSelectPwbDeliveryDays()
	{
		enableDisablePwbTab(getPwbDeliveryDays());
	}
	
	/**
	 * A null or empty delivery-day list disables the PWB tab and any other list enables it. The
	 * alreadyEnabledPwbTab flag (1 enabled, -1 disabled, 0 never set) and the mode recorded with
	 * it keep repeated calls from resetting the fields.
	 */
	protected void enableDisablePwbTab(ArrayList pwbDeliveryDays)
	{
		if((pwbDeliveryDays==null || pwbDeliveryDays.size()==0))
		{
			// Skips the disable only when the tab was already disabled in the current mode, so a
			// change of mode always reapplies the disabled state even if the list stays empty.
			if(!(alreadyEnabledPwbTab==-1 && modeWhenEnablePwbTab==getMode()))
				disablePwbTab();
		}else
		{
			// Skips the enable only when the tab was already enabled in the current mode. Without
			// this check, every selection would rerun enablePwbTab and overwrite the user's
			// choices with defaults.
			if(!(alreadyEnabledPwbTab==1 && modeWhenEnablePwbTab==getMode()))
				enablePwbTab();
		}
	}
	
	private void disablePwbTab()
	{
		// The state and mode are recorded before the fields are cleared, so a second call with an
		// empty list in the same mode does nothing.
		alreadyEnabledPwbTab=-1;
		modeWhenEnablePwbTab=getMode();
		
		if(useFakt){
			cmbInvoiceLayoutPWB.setSelectedItem(null);
			cmbInvoiceLayoutPWB.setEnabled(false);
			cmbInvoiceLayoutPWB.setNotNull(false);
		}
		
		rbClients.setEnabled(false);
		rbClients.setSelectedValue(0);
		// rbClients is reset to 0 before actionCustomerClients runs, so the dependent client
		// fields follow the cleared value.
		actionCustomerClients();
		
		// Repair falls back to the setting's value here. It is disabled only at the end of the
		// method, after the other dependent actions have run.
		rbAllowRepair.setSelectedValue(settingAllowRepair);	
		
		cbAllowUnknownClient.setEnabled(false);
		cbAllowUnknownClient.setSelected(false);
		
		cbAllowPoolClient.setEnabled(false);
		cbAllowPoolClient.setSelected(false);
		cmbAllowPoolClient.setEnabled(false);			
		cmbAllowPoolClient.setNotNull(false);
		cmbAllowPoolClient.clearField();
		
		cbInscan.setSelected(false);
		cbInscan.setEnabled(false);
		actionInscan();
		
		cbAcceptItems.setSelected(false);
		cbAcceptItems.setEnabled(false);
		actionAcceptItems();
		
		cbAcceptItemsInactive.setSelected(false);
		cbAcceptItemsInactive.setEnabled(false);
		actionAcceptItemsInactive();
				
		rbAcceptProducts.setEnabled(false);
														   
		cbPrintSticker.setEnabled(false);	
		cbPrintSticker.setSelected(false);
		cbPrintWashList.setEnabled(false);
		cbPrintWashList.setSelected(false);
		cbPresortCustomer.setEnabled(false);
		cbPresortCustomer.setSelected(false);
		cbOutscanBulk.setEnabled(false);
		cbOutscanBulk.setSelected(false);
			
		cmbReturnItems.setEnabled(false);
		cmbSortPer.setEnabled(false);
		cmbOutScanSortForResidential.setEnabled(false);
						
		txtCustomerNameOnLabelPwb.setEnabled(false);
		txtCustomerNameOnLabelPwb.setText("");
											
		cmbLabelLayout.setNotNull(false);
		cmbLabelLayout.setSelectedItem(null);
		cmbLabelLayout.setEnabled(false);
		
		// An open price dialog is cancelled in every mode except 3, before the field is cleared.
		if(txtLabelPrice.dialog!=null && getMode()!=3)
			txtLabelPrice.dialog.actionCancel();
		txtLabelPrice.setEnabled(false);
		txtLabelPrice.clearField();
		
		if(txtPatchPrice.dialog!=null && getMode()!=3)
			txtPatchPrice.dialog.actionCancel();
		txtPatchPrice.setEnabled(false);
		txtPatchPrice.clearField();
		
		txtFirstTimeFreeOfCharge.setIntValue(0);
		txtFirstTimeFreeOfCharge.setEnabled(false);
		cbShowQtyReceived.setEnabled(false);
		cbShowQtyReceived.setSelected(false);
		cbShowIDCodes.setEnabled(false);
		cbShowIDCodes.setSelected(false);
		cbPrintLatePieces.setEnabled(false);
		cbPrintLatePieces.setSelected(false);
		cmbPricePWB.setSelectedOption(0);
		cmbPricePWB.setEnabled(false);
		cmbLayoutClient.setSelectedItem(null);
		cmbLayoutClient.setEnabled(false);
		cmbLayoutClient.setNotNull(false);
		
		if(usePwbRent)
		{
			cbAllowRentPWB.setEnabled(false);
			cbAllowRentPWB.setSelected(false);
		}
		
		if(cbOneTimeCharge!=null)
		{
			cbOneTimeCharge.setEnabled(false);
			cbOneTimeCharge.setSelected(false);
			srfOneTimeChargeProduct.setEnabled(false);
			srfOneTimeChargeProduct.setNotNull(false);
		}
		
		if(useResidentDelNote)
		{
			cmbResDeliveryNoteLayout.setSelectedItem(null);
			cmbResDeliveryNoteLayout.setEnabled(false);
			cmbResDeliveryNoteLayout.setNotNull(false);
		}
		
		if(cbAllowClientInvoiceEmailing!=null)
		{
			cbAllowClientInvoiceEmailing.setEnabled(false);
			cbAllowClientInvoiceEmailing.setSelected(false);
		}
		
		if(cbInvoiceSpecialScans!=null)
		{
			cbInvoiceSpecialScans.setEnabled(false);
			cbInvoiceSpecialScans.setSelected(false);
		}
		// Passing false zeroes the service-days field only when settingInactiveClientDates is
		// non-zero. Otherwise the field is hidden and is left alone.
		enableInactiveClientsServiceDays(false);
		rbClientFilter.setEnabled(false);
		rbAllowRepair.setEnabled(false);
	}
	
	private void actionExcessInvoices()
	{
		cmbExcessInvoiceLayoutPWB.setEnabled(cbCappedClientInvoicesPWB.isSelected());
		
		if(!cbCappedClientInvoicesPWB.isSelected())
			cmbExcessInvoiceLayoutPWB.setSelectedItem(null);
	}

	private void enablePwbTab()
	{
		// With access level 1 or in mode 3 the tab stays as it is and the state flags are not
		// touched, so a later call tries again.
		if(getAccessLevel()==1 || getMode()==3)
			return;
		
		alreadyEnabledPwbTab=1;
		modeWhenEnablePwbTab=getMode();
		
		boolean clientsConnected=false;
		// Only an existing customer (mode 2) whose clients are already connected gets a locked
		// rbClients.
		if(getMode()==2 && initialCustomer.getCustomerResidentialSettings()!=null)
			clientsConnected=initialCustomer.getCustomerResidentialSettings().areClientsConnected();
				
		rbClients.setEnabled(!clientsConnected);
		actionCustomerClients();
		actionAllowClients();		
		
		if(useFakt)
		{
			cmbInvoiceLayoutPWB.setEnabled(true);
			cmbInvoiceLayoutPWB.setNotNull(true);
		}
		
		// cbInscan is locked when the setting is fixed. It is also locked when
		// clientInvoicedBasedOn is 1 and bulk inscan is not allowed; in that case it is forced on
		// by the next line.
		cbInscan.setEnabled(!fixedSettingInscanBulkAllowed && (clientInvoicedBasedOn!=1 || settingInscanBulkAllowed>0));
		cbInscan.setSelected(settingInscanBulkAllowed>0 || clientInvoicedBasedOn==1);
		if(settingInscanBulkAllowed>0)		
			rbInscan.setSelectedValue(settingInscanBulkAllowed);
		actionInscan();
		
		cbAcceptItems.setEnabled(!fixedSettingAcceptOtherClient);
		actionAcceptItems();
		cbAcceptItemsInactive.setEnabled(true);
		rbReturnInactive.getRBButton(2).setVisible(settingSpecialClients>=3);
		actionAcceptItemsInactive();
						
		rbAcceptProducts.setEnabled(!fixedSettingAcceptResProducts);
								
		cbPrintSticker.setEnabled(true);
		cbPrintWashList.setEnabled(true);
		cbPresortCustomer.setEnabled(!fixedSettingPresortAllowed);
		cbPresortCustomer.setDefaultValue(settingPresortAllowed);
		cbOutscanBulk.setEnabled(true);
		
		cmbReturnItems.setEnabled(true);
		cmbSortPer.setEnabled(true);
		cmbOutScanSortForResidential.setEnabled(true);
			
		// The PWB label name is editable only when the general label-name field is not. When the
		// general field is editable, its text is copied in.
		txtCustomerNameOnLabelPwb.setEnabled(!txtCustNameOnLabel.isEnabled());
		if(txtCustNameOnLabel.isEnabled())
			txtCustomerNameOnLabelPwb.setText(txtCustNameOnLabel.getText());
		
		cmbLabelLayout.setEnabled(true);
		cmbLabelLayout.setNotNull(true);
		
		txtLabelPrice.setEnabled(true);
		txtPatchPrice.setEnabled(true);
		txtFirstTimeFreeOfCharge.setEnabled(true);
		cbPrintLatePieces.setEnabled(true);
		cbShowQtyReceived.setEnabled(true);
		cbShowIDCodes.setEnabled(true);
		cmbPricePWB.setEnabled(true);
		cmbLayoutClient.setEnabled(true);
		cmbLayoutClient.setNotNull(true);
		if(useResidentDelNote)
			cmbResDeliveryNoteLayout.setEnabled(true);
		rbClientFilter.setEnabled(!fixedSettingClientFilterAssignProducts);
		rbAllowRepair.setEnabled(!fixedSettingAllowRepair);
		
		// New-customer defaults (mode 1) are applied only on the first enable. firstTimePwb is
		// cleared afterwards, so toggling the delivery days later does not overwrite the user's
		// edits.
		if(getMode()==1 && firstTimePwb)
		{
			if(useFakt)
				cmbInvoiceLayoutPWB.setDefaultFormLayout();
			cbInscan.setSelected(settingInscanBulkAllowed>0 || clientInvoicedBasedOn==1);
			actionInscan();
			
			if(settingInscanBulkAllowed>0)
				rbInscan.setSelectedValue(settingInscanBulkAllowed);
			
			cbAcceptItems.setSelected(settingAcceptOtherClient>0);
			actionAcceptItems();
			if(settingAcceptOtherClient>0)
				rbReturn.setSelectedValue(settingAcceptOtherClient);
			
			rbAcceptProducts.setSelectedValue(settingAcceptResProducts?1:2);
			cbPresortCustomer.setSelected(settingPresortAllowed);			
				
			cmbReturnItems.setSelectedOption(1);						
			txtFirstTimeFreeOfCharge.setIntValue(0);
																	
			cmbLayoutClient.setDefaultFormLayout();
			
			if(useResidentDelNote)
				cmbResDeliveryNoteLayout.setDefaultFormLayout();
		
			rbClientFilter.setSelectedValue(settingClientFilterAssignProducts);
			rbAllowRepair.setSelectedValue(settingAllowRepair);
			
			firstTimePwb=false;
		}
		
		//Defaults for an existing customer that has no residential settings yet.
		if(getMode()==2 && initialCustomer.getCustomerResidentialSettings()==null && firstTimePwb)
		{
			cbInscan.setSelected(settingInscanBulkAllowed>0 || clientInvoicedBasedOn==1);
			actionInscan();
			
			cmbReturnItems.setSelectedOption(1);
			rbAcceptProducts.setSelectedValue(settingAcceptResProducts?1:2);	
			if(useFakt)
				cmbInvoiceLayoutPWB.setDefaultFormLayout();
			cmbLayoutClient.setDefaultFormLayout();
			
			if(useResidentDelNote)
				cmbResDeliveryNoteLayout.setDefaultFormLayout();
			
			rbClientFilter.setSelectedValue(settingClientFilterAssignProducts);	
			rbAllowRepair.setSelectedValue(settingAllowRepair);	
			
			firstTimePwb=false;
		}
		
		if(usePwbRent)
		{
			cbAllowRentPWB.setEnabled(true);
			cbAllowRentPWB.setSelected(true);			
		}
		
		if(cbOneTimeCharge!=null)
		{
			cbOneTimeCharge.setEnabled(isSettingOneTimeChargeAsDefault && getAccessLevel()!=1 && getMode()!=3);
			// The box is checked when the global setting is 1 or the stored customer setting is 1.
			// Because of the OR, a stored 0 cannot override a global 1.
			cbOneTimeCharge.setSelected(settingOneTimeCharge==1 || (initialCustomer.getCustomerResidentialSettings() !=null && initialCustomer.getCustomerResidentialSettings().getOneTimeCharge()==1));
			srfOneTimeChargeProduct.setEnabled(cbOneTimeCharge.isSelected());
		}
		
		if(cbAllowClientInvoiceEmailing!=null)
		{
			cbAllowClientInvoiceEmailing.setEnabled(getAccessLevel()!=1 && getMode()!=3);
			try
			{
				// Emailing stays enabled only if an email setting exists for document type 24 at
				// the current plant. If the lookup throws, the exception is handled and the box
				// keeps the enabled state set above.
				boolean existsEmailSettingClientInvoices=ProxyAppServer.getInstance().getApplicationAccessMgr().existEmailSettingForDocType(ABSSettings.getCurrentBusinessUnit().getPlant().getID(),24);				
				if(!existsEmailSettingClientInvoices)
					cbAllowClientInvoiceEmailing.setEnabled(false);
			}
			catch(Exception e)
			{
				ExceptionHandler.handle(e);				
			}
			cbAllowClientInvoiceEmailing.setSelected(initialCustomer.getCustomerResidentialSettings() !=null && initialCustomer.getCustomerResidentialSettings().isAllowClientInvoiceEmailing());
		}
		
		if(cbInvoiceSpecialScans!=null)
		{
			cbInvoiceSpecialScans.setEnabled(defaultSsInvoiceSpecialScans && getAccessLevel()!=1 && getMode()!=3);
			// A new customer takes the system default, and otherwise the stored value is used. No
			// stored settings means unchecked.
			if(getMode()==1)
				cbInvoiceSpecialScans.setSelected(ssInvoiceSpecialScans==1);
			else
				cbInvoiceSpecialScans.setSelected(initialCustomer.getCustomerResidentialSettings() !=null && initialCustomer.getCustomerResidentialSettings().getInvoiceSpecialScans()==1);
		}
		
		enableInactiveClientsServiceDays(true);
	}

	private void enableInactiveClientsServiceDays(boolean enable)
	{
		if(enable)
		{
			// A settingInactiveClientDates of 0 hides the whole service-days group. Only new
			// customers (mode 1) get the default value.
			if (settingInactiveClientDates!=0)
			{
				sfInactiveClientsServiceDays.setVisible(true);
				lblContinueServiceClients.setVisible(true);
				lblDaysAfterDateInactive.setVisible(true);
				sfInactiveClientsServiceDays.setEnabled(!fixedSettingInactiveClientServiceDays);				
				if(getMode()==1)
					sfInactiveClientsServiceDays.setValue(settingInactiveClientServiceDays);
			}
			else
			{
				sfInactiveClientsServiceDays.setVisible(false);	
				lblContinueServiceClients.setVisible(false);
				lblDaysAfterDateInactive.setVisible(false);
			}
		}
		else
		{
			if (settingInactiveClientDates!=0)
			{
				sfInactiveClientsServiceDays.setEnabled(false);
				sfInactiveClientsServiceDays.setValue(0);
			}			
		}	
	}
	
	/**
	 * Returns true when the switch from in-advance to in-arrear may proceed. newCutOffDate may be
	 * set on the way. Any exception is handled and the switch is allowed.
	 */
	protected boolean canChangeInAdvanceToInArrear(Customer cust)
	{
		try
		{
			// A customer never processed or invoiced by this business unit can always switch.
			if(!ProxyAppServer.getInstance().getCustomerMgr().isCustomerProcessedOrInvoicedByBU(cust.getID(),ABSSettings.getCurrentBusinessUnit().getID(),false,false))
				return true;
			
			// The second call differs only in its last flag. If it finds nothing while the first
			// one did, the customer was processed but not invoiced by this unit, and the switch is
			// refused.
			if(!ProxyAppServer.getInstance().getCustomerMgr().isCustomerProcessedOrInvoicedByBU(cust.getID(),ABSSettings.getCurrentBusinessUnit().getID(),false,true))
			{
				JOptionPane.showMessageDialog(this,res.getString("msgCannotChangeInAdv")+"\n"+res.getString("msgNotInvoiceBU"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			Date today = new Date(System.currentTimeMillis());
			Date oldCutOffDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getLastCutOffDate(cust.getID(),false));
			InvoiceHeader previousGeneratedInvoice = ProxyAppServer.getInstance().getBillingMgr().getPreviousGeneratedInvoice(cust.getID());				 
		
			//If there are no previous invoices then can change...(a date hasn't been suggested yet)
			if(previousGeneratedInvoice==null || previousGeneratedInvoice.getNextPeriodStartDate()==null)
				return true;
			
			if(previousGeneratedInvoice.getStatus().getID()==statusIDTestInvoice)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgCannotChangeInAdv")+"\n"+res.getString("msgExistsTestInvoices"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
								
			Date defaultNewCutOffDate = today;
			
			// A missing cut-off date shows an error but still allows the switch, and newCutOffDate
			// is left unchanged.
			if(oldCutOffDate==null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgNoCutOffDate")+"\n "+ res.getString("msgCustSave"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return true;
			}
			
			// Example: with today on or before an old cut-off of the 10th, the suggested date
			// becomes the 11th. With today after it, today is suggested.
			if(ABSUtil.compareSQLDates(today,oldCutOffDate)<=0)
				defaultNewCutOffDate = ABSUtil.getDatePlusDays(oldCutOffDate, 1);
			
			if(useInvoiceJob)
			{			
				// The selected cluster is applied to the customer first, so the cluster list used
				// for the most recent cut-off reflects the form's current choice.
				setSingleCluster(cust,(Cluster)cmbCluster.getSelectedItem());
				ArrayList clusters = cust.getAllCustomersPerCluster();

				if(clusters!=null && clusters.size()>0)
				{								
					Date temp = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getMostRecentCutOffDateFromClusters(clusters));	
					
					if(temp!=null)
						defaultNewCutOffDate = temp;
				}				
			}
			
			// Invoicing per activity keeps the old cut-off date and shows no date prompt.
			if(hasInvoicePerActivity)
			{
				newCutOffDate=oldCutOffDate;
				return true;
			}
			
			JCustomerInner.DateInputDialog dialog = new JCustomerInner.DateInputDialog(this.getParentFrame(),defaultNewCutOffDate,oldCutOffDate);
			// A null date, taken here as a cancelled dialog, refuses the switch.
			newCutOffDate=dialog.getDate();
			
			if(newCutOffDate!=null)
				return true;
			else
				return false;
			
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
			return true;
		}
	}
		
	@Override
	public void setEnabled(boolean enabled)
	{
		// The base enable is applied only for access level 1. The checks below run for every level
		// and force fixed settings off, whatever the value of enabled.
		if(getAccessLevel()==1)
			super.setEnabled(enabled);
		
		if(settingLegacyCode==2)
			txtLegacyCode.setEnabled(false);
		
		if(fixedSettingSoilCount)
			cbSoilCount.setEnabled(false);
		
		if(fixedRepairRented)
			cbAllow.setEnabled(false);
		 
		if(fixedRepairCog)
			cbAllowCOG.setEnabled(false);
		
		actionAllowSelected();
		
		if(fixedChargeWashFirstIssue)
			cbChargeWashFirstIssue.setEnabled(false);
		
		if(fixedSettingConsignment)
			cbConsignmentNote.setEnabled(false);
		
		cbSuppressPrintingDelNotesBatch.setEnabled(!sysSettingSuppressPrintingDelNotesBatchFixed);
		
		if(sysSettingSuppressPrintingDelNotesFixed)
			cbSuppressPrintingDelNotes.setEnabled(false);
		
		// Suppressing the linen delivery note is locked for setting values 0, 2 and 4.
		if(settingSuppressColDelNoteLinen==0 || 
				settingSuppressColDelNoteLinen==2 ||
				settingSuppressColDelNoteLinen==4)
			cbSuppressColDelNoteLinen.setEnabled(false);				
		
		if(fixedSettingChargeResidualValue)
			cbChargeResidualValue.setEnabled(false);
		
		if(usePWB && fixedSettingAcceptResProducts)
			rbAcceptProducts.setEnabled(false);
		
		if(usePWB && fixedSettingClientFilterAssignProducts)
			rbClientFilter.setEnabled(false);
		
		if(rbSendStatement!=null)
			rbSendStatement.setEnabled(enabled);	
		
		if(usePWB && fixedSettingAllowRepair)
			rbAllowRepair.setEnabled(false);
	}

}
