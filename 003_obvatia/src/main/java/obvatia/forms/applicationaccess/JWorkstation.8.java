package obvatia.forms.applicationaccess;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.forms.delivery.DistrictComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.scan.TransactionTypeComboBox;
import obvatia.forms.uhf.UHFConcentratorComboBox;
import obvatia.forms.uhf.UHFReaderConfigurationComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import java.beans.PropertyChangeEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class JWorkstation extends JABSPresentationObject
{
	transient ABSResourceBundle res;
	
	protected JABSStringTextField txtCode;
	protected BusinessUnitComboBox cmbBusinessUnit; 
	protected JComboBox cmbAddOutscans; 
	protected String[] addOutscansOptions;
	protected String[] addOutscansOptions1;
	protected JABSOptionsComboBox cmbDelNotePrintAndProcess;
	protected JABSOptionsComboBox cmbPrintOrderForm;
	protected PlantDepartmentComboBox cmbPlantDepartment;
	protected JABSCheckBox cbDNRecordContainerNo; 

	private ABSRBBtnGroup rbOperationMode;
	private JABSSpinField spMinTimeStableTagCount;
	private JABSSpinField spClearScreenAfter;
	protected JABSCheckBox cbConfirmMultiReadScans;
	
	boolean hasContainer;
	
	protected JABSCheckBox cbSpecificReportServerCluster; 
	protected ReportServerClusterComboBox cmbReportServerCluster;
	protected JABSCheckBox cbServicedByLocalPrintServer; 
	protected LocalPrintServerComboBox cmbLocalPrintServer;
	
	private boolean hasInternalCalc;
	private boolean hasPackingAssistant;
	
	
	protected JABSStringTextField txtIPAddress; 
	
	protected JABSNumberTextField txtPort;
	protected JABSCheckBox cbTCP_IPChipReader; 
	protected JABSOptionsComboBox cmbSocketProtocol;
	
	protected UHFReaderConfigurationComboBox cmbMultiUHFReaderConfiguration;
	protected UHFReaderConfigurationComboBox cmbSingleUHFReaderConfiguration;
	protected JABSCheckBox cbUHFTagReader; 
	
	protected boolean hasUHFReader; 
	protected boolean hasTagSysUDoor;
	protected boolean hasMMMSterilizer;
	
	private boolean hasCGPWorkspots;
	protected JABSCheckBox cbCGPWorkspotNumber; 
	protected JABSNumberTextField txtCGPWorkspotNumber; 
	protected JABSCheckBox cbDistrict; 
	protected DistrictComboBox cmbDistrict; 
	protected JABSCheckBox cbHiCare;
	protected JABSCheckBox cbSoilReceiving;
	protected JABSCheckBox cbCleanSortScan;
	protected JABSCheckBox cbRouteCollection;
	protected JABSCheckBox cbSealScan;
	protected JABSCheckBox cbSealOutscan;
	protected JABSNumberTextField txtNumberOfBoxes;
	protected JABSSpinField txtBoxVolume;
	protected JABSSpinField txtBoxVolumeOutscan;
	protected JABSRealTextField txtMinWeightLevel;
	protected JABSRealTextField txtMaxWeightLevel;
	protected UHFConcentratorComboBox cmbUHFConcentrator;
	protected TransactionTypeComboBox cmbTransactionType;
	protected TransactionTypeComboBox cmbTransactionTypeKnt;
	protected JABSCheckBox cbUnattendedUHFScanStation;
	
	protected int moduleUHFReaderValue;
	
	protected UHFConcentrator oldUHFConcentrator;

	/**
	 * Option 2 of the delivery-note setting forces the order form to option 0 and locks it. Other
	 * options only unlock it, and only when the user has rights.
	 */
	private void setPrintOrderFormSelectionEnabled()
	{
		// option 2 = always process automatically, option 0 = never print the order form
		if (cmbDelNotePrintAndProcess.getSelectedOption() == 2)
		{
			cmbPrintOrderForm.setSelectedOption(0);
		}
		cmbPrintOrderForm.setEnabled((cmbDelNotePrintAndProcess.getSelectedOption() != 2) && this.hasRights());
	}

	private void actionReportServerSelected()
	{
		if (!cbSpecificReportServerCluster.isSelected())
		{
			// Unchecking the box clears the cluster so a stale choice is not saved.
			cmbReportServerCluster.setSelectedItem(null);
			cmbReportServerCluster.setEnabled(false);
		}
		else
		{
			cmbReportServerCluster.setEnabled(this.hasRights());
		}
	}

	private void actionLocalPrintServerSelected()
	{
		if (!cbServicedByLocalPrintServer.isSelected())
		{
			// Unchecking the box clears the print server so a stale choice is not saved.
			cmbLocalPrintServer.setSelectedItem(null);
			cmbLocalPrintServer.setEnabled(false);
		}
		else
		{
			cmbLocalPrintServer.setEnabled(this.hasRights());
		}
	}


	/****************************************************************************
	 setEnabled
	****************************************************************************/
	@Override
	public void setEnabled(boolean enabled)
	{
		// The base enabling applies only at access level 1. The container checkbox below is
		// handled at every level.
		if (getAccessLevel() == 1)
			super.setEnabled(enabled);
		
		if (hasContainer)
		{
			cbDNRecordContainerNo.setEnabled(hasRights());
		}
		else
		{
			// Without containers, the checkbox is also unchecked so the saved value cannot stay
			// true while the box is disabled.
			cbDNRecordContainerNo.setEnabled(false);
			cbDNRecordContainerNo.setSelected(false);		
		}	
	}
	

	/****************************************************************************
	 class DeliveryNotesRBBtnGroup
	****************************************************************************/
	private class DeliveryNotesRBBtnGroup extends ABSRBBtnGroupModel
	{
		DeliveryNotesRBBtnGroup () 
		{
			// Option values start at 1, and each value sits at the same index as its text.
			optionValues = new int[3];
			optionText  = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("lbl1Not_in_past_today_s");
			optionValues[1] = 2;
			optionText[1] = res.getString("lbl2One_week_back");
			optionValues[2] = 3;
			optionText[2] = res.getString("lbl3All_weeks");
		}
	}
	
	/****************************************************************************
	 class SoilCleanRBBtnGroup
	****************************************************************************/
	private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel
	{
		SoilCleanRBBtnGroup () 
		{
			optionValues = new int[2];
			optionText  = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblSoil");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblClean");
		}
	}
	
	/****************************************************************************
	 addOutScansListOptions
	****************************************************************************/
	private void addOutScansListOptions()
	{
		// The current selection is captured before the model is replaced and then restored. If it
		// is not in the new list, the combo box keeps its own default selection.
		Object sSelected = cmbAddOutscans.getSelectedItem();
		// With no plant department, the addOutscansOptions1 list is used instead of
		// addOutscansOptions.
		if (cmbPlantDepartment.getSelectedItem() == null)
			cmbAddOutscans.setModel(new DefaultComboBoxModel(addOutscansOptions1));
		else 
			cmbAddOutscans.setModel(new DefaultComboBoxModel(addOutscansOptions));
		
	    cmbAddOutscans.setSelectedItem(sSelected);
	}


	/****************************************************************************
	 PrintFormOptionsRBGroup
	****************************************************************************/
	public class PrintFormOptionsRBGroup extends ABSRBBtnGroupModel
	{
		public PrintFormOptionsRBGroup() 
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0;
			optionText[0] = res.getString("never");
			optionValues[1] = 1;
			optionText[1] = res.getString("uponConfirmation");
			optionValues[2] = 2;
			optionText[2] = res.getString("alwaysAutomatically");
		}
	}	

	/****************************************************************************
	 HF socket protocol options class
	****************************************************************************/
	public class HFSocketProtocolOptionsRBGroup extends ABSRBBtnGroupModel
	{
		public HFSocketProtocolOptionsRBGroup() 
		{
			// The SMG company check is repeated below. Both checks must stay identical so the size
			// computed here matches the number of entries written.
			int size = 4;
			
			if (hasUHFReader)
				size++;
	
			if (hasUHFReader && hasTagSysUDoor)
				size++;
	
			if (hasMMMSterilizer)
				size++;
			
			// The comparison ignores case, so the company short name matches the SMG code in
			// either case.
			if (CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName())) 
				size++;
									 
			// The array size must match the entries filled below: four fixed entries (0, 2, 3, 5)
			// plus one per enabled condition. For example, with a UHF reader and TagSys UDoor but
			// no sterilizer and no SMG company, the size is 4 + 1 + 1 = 6. Adding an option means
			// updating both the count and the fill section, or the array overflows or ends with
			// empty slots.
			optionValues = new int[size];
			optionText = new String[size];
			int idx = 0;
			optionValues[idx] = 0;
			optionText[idx] = res.getString("socketProtocolNA");
			idx++;
			
			if (hasUHFReader)
			{
				optionValues[idx] = 1;
				optionText[idx] = res.getString("socketProtocolEPC");
				idx++;
			}
			optionValues[idx] = 2;
			optionText[idx] = res.getString("socketProtocolDM");
			idx++;
			optionValues[idx] = 3;
			optionText[idx] = res.getString("socketProtocolTS");
			idx++;
			optionValues[idx] = 5;
			optionText[idx] = res.getString("socketProtocolTSSTXNG");
			idx++;
			
			if (hasMMMSterilizer)
			{
				optionValues[idx] = 6;
				optionText[idx] = res.getString("socketProtocolSick");
				idx++;
			}
			// Option 4 is added after option 6, so the display order is not numeric. Each stored
			// protocol value is tied to its code, not to its position in the list.
			if (hasUHFReader && hasTagSysUDoor)
			{
				optionValues[idx] = 4;
				optionText[idx] = res.getString("socketProtocolUD");
				idx++;
			}
														
			if (CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName())) 
			{
				optionValues[idx] = 7;
				optionText[idx] = res.getString("socketProtocolTagPilot");
				idx++;
			}
		}
	}
	
	/*****************************************
	 * DNPrintProcessingOptionsRBGroup
	*****************************************/
	public class DNPrintProcessingOptionsRBGroup extends ABSRBBtnGroupModel
	{
		public DNPrintProcessingOptionsRBGroup() 
		{		 									 
			// With internal calculation or the packing assistant, the list holds four options (1
			// to 4). Otherwise it holds only 1 and 2.
			if (hasInternalCalc || hasPackingAssistant)
			{
				optionValues = new int[4];
				optionText = new String[4];	
			}
			else
			{
				optionValues = new int[2];
				optionText = new String[2];					
			}

			optionValues[0] = 1;
			optionText[0] = res.getString("lblPrintProcess");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblOnlyProcess");
			if (hasInternalCalc || hasPackingAssistant)
			{
				optionValues[2] = 3;
				optionText[2] = res.getString("lblOnlyPrint");
				optionValues[3] = 4;
				optionText[3] = res.getString("lblOnlyGenerate");	
			}			
		}				
	}

	
	/****************************************************************************
	 validateObject
	****************************************************************************/
	@Override
	protected boolean validateObject()
	{
		if (!super.validateObject())
			return false;
		
		// The bundle is loaded here as well, because validation can run while res is still null
		// and every message below reads from it.
		if (res == null)
			res = ABSResourceBundle.getBundle("Workstation_Res");
		
		if (cbTCP_IPChipReader.isSelected())
		{
			if (cmbSocketProtocol.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("socketProtocol_Null"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				cmbSocketProtocol.requestFocus();
				return false;
			}
			
			// An empty string is rejected here. Whitespace-only input passes this check.
			if (txtIPAddress.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, res.getString("IP_Address_Null"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				txtIPAddress.requestFocus();
				return false;
			}
			if (txtPort.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, res.getString("Port_Null"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				txtPort.requestFocus();
				return false;
			}
		}
		
		if (hasUHFReader)
		{
			boolean validateOKReaders = false;
			// A reader configuration passes if either the multi or the single list has items and a
			// selection. With the tag reader unchecked, no configuration is needed.
			if (cbUHFTagReader.isSelected() && cmbMultiUHFReaderConfiguration.getModel().getSize() > 0 && cmbMultiUHFReaderConfiguration.getSelectedItem() != null)
				validateOKReaders = true;
			
			if (cbUHFTagReader.isSelected() && cmbSingleUHFReaderConfiguration.getModel().getSize() > 0 && cmbSingleUHFReaderConfiguration.getSelectedItem() != null)
				validateOKReaders = true;
			
			if (!cbUHFTagReader.isSelected())
				validateOKReaders = true;
			
			if (!validateOKReaders)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMustSelectAMultiReaderConfiguration"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				// Focus goes to the multi configuration list even when only the single list
				// applies.
				cmbMultiUHFReaderConfiguration.requestFocus();
				return false;
			}
	
			if (cbUnattendedUHFScanStation.isSelected())
			{
				BusinessUnit bu = (BusinessUnit)cmbBusinessUnit.getSelectedItem();
				if (bu == null)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgSelectBusinessUnitForWorkstation"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}

				// Saving is blocked once the plant already has moduleUHFReaderValue or more
				// unattended stations by this count. For example, with a limit of 3 and a count of
				// 3, saving is refused. The workstation's own code is passed along with the plant.
				if (moduleUHFReaderValue <= numberOfUnattendedUHFScanStationsForPlant(bu.getPlant(), txtCode.getText()))
				{
					JOptionPane.showMessageDialog(this, res.getString("msgScanStations") + " " + moduleUHFReaderValue + " " + 
														res.getString("msgForPlant") + " " + bu.getPlant().getName() + " " +
														res.getString("msgSaveNotAllowed"),
														res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					cbUnattendedUHFScanStation.requestFocus();
					return false;
				}
				
				// With containers, either transaction type is enough. Without containers, only
				// cmbTransactionType counts.
				if ((!hasContainer && cmbTransactionType.getSelectedItem() == null) || 
					(hasContainer && cmbTransactionTypeKnt.getSelectedItem() == null && cmbTransactionType.getSelectedItem() == null))
				{
					JOptionPane.showMessageDialog(this, res.getString("selectAType"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			
			// The concentrator checks only show warnings and never block the save. A warning
			// appears when a concentrator is added, removed or swapped by ID, naming every
			// concentrator affected.
			UHFConcentrator newUHFConcentrator = (UHFConcentrator)cmbUHFConcentrator.getSelectedItem();
			
			if (newUHFConcentrator != null && oldUHFConcentrator == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgRestartConcentrator") + " " + newUHFConcentrator.getCode() + " " + res.getString("msgNewSettings"),res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
			}
			else if (newUHFConcentrator == null && oldUHFConcentrator != null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgRestartConcentrator") + " " + oldUHFConcentrator.getCode() + " " + res.getString("msgNewSettings"),res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
			}
			else if (newUHFConcentrator != null && oldUHFConcentrator != null && 
					 Long.compare(newUHFConcentrator.getID(), oldUHFConcentrator.getID()) != 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgRestartConcentrator") + " " + oldUHFConcentrator.getCode() + " " + res.getString("msgAND") + " "+ newUHFConcentrator.getCode() + " " + res.getString("msgNewSettings"),
						res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
			}
		}

		if (hasCGPWorkspots)
		{
			// Equal minimum and maximum weights are accepted. The check runs only when CGP
			// workspots exist, whether or not soil receiving is selected.
			if (txtMaxWeightLevel.getValue() < txtMinWeightLevel.getValue())
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWeightMustBeGreater"));
				return false;
			}
		}
		
		return true;		
	}

	
	/*************************************************************************
	 propertyChange 
	*************************************************************************/
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{			
		super.propertyChange(evt);
		
		if (evt.getSource() == rbOperationMode)
		{
			spMinTimeStableTagCount.setEnabled(rbOperationMode.getSelectedValue() == 0 && this.hasRights());
			spClearScreenAfter.setEnabled(rbOperationMode.getSelectedValue() == 0 && this.hasRights());
			
			// The multi-read confirmation is available in every mode except 1. When it is
			// disabled, it is also unchecked so no hidden selection gets saved.
			cbConfirmMultiReadScans.setEnabled(rbOperationMode.getSelectedValue() != 1 && this.hasRights());
			if (!cbConfirmMultiReadScans.isEnabled())
				cbConfirmMultiReadScans.setSelected(false);
		}
		
		// This block runs on every property change, not only on changes from rbOperationMode.
		// Whenever operation mode 1 is selected, the stable tag time is forced back to 1500.
		if (rbOperationMode.getSelectedValue() == 1)
		{
			spMinTimeStableTagCount.setValue(1500);					
			// The clear-screen value is reset to 0 only when getMode() is 1.
			if (getMode() == 1)
				spClearScreenAfter.setValue(0);
		}
	}


	/*************************************************************************
	 action CGP WorkspotNumber 
	*************************************************************************/
	protected void actionCGPWorkspotNumber()
	{	
		// Both enabled and selected are required, so a disabled but checked box is treated as off.
		if (cbCGPWorkspotNumber.isEnabled() && cbCGPWorkspotNumber.isSelected())
		{
			txtCGPWorkspotNumber.setEnabled(this.hasRights());
			txtCGPWorkspotNumber.clearField();
			
			// Turning workspots on requires a number of at least 1. Turning them off resets the
			// minimum to 0 and the value to 0, so the field stays valid while empty.
			txtCGPWorkspotNumber.setMinValue(1L);
			txtCGPWorkspotNumber.setNotNull(true);
			cbDistrict.setEnabled(this.hasRights());
			// Dependent fields open only if their parent box is already checked and the user has
			// rights.
			cmbDistrict.setEnabled(this.hasRights() && cbDistrict.isSelected());
			cbHiCare.setEnabled(this.hasRights());
			cbSoilReceiving.setEnabled(this.hasRights());
			txtMinWeightLevel.setEnabled(cbSoilReceiving.isSelected() && this.hasRights());
			txtMaxWeightLevel.setEnabled(cbSoilReceiving.isSelected() && this.hasRights());
			cbCleanSortScan.setEnabled(this.hasRights());
			txtBoxVolume.setEnabled(cbCleanSortScan.isSelected() && this.hasRights());
			cbRouteCollection.setEnabled(this.hasRights());
			cbSealScan.setEnabled(this.hasRights());
			cbSealOutscan.setEnabled(this.hasRights());
			txtNumberOfBoxes.setEnabled(this.hasRights() && cbSealOutscan.isSelected());
			txtBoxVolumeOutscan.setEnabled(this.hasRights() && cbSealOutscan.isSelected());
		}
		else
		{
			// Every CGP option is unchecked and every dependent field is reset to zero, so no
			// stale values are saved while the options are off.
			txtCGPWorkspotNumber.setNotNull(false);
			txtCGPWorkspotNumber.setMinValue(0L);
			txtCGPWorkspotNumber.setEnabled(false);
			txtCGPWorkspotNumber.setValue(0L);
			cbDistrict.setEnabled(false);
			cbDistrict.setSelected(false);
			cmbDistrict.clearField();
			cmbDistrict.setEnabled(false);
			cmbDistrict.setNotNull(false);
			cbHiCare.setEnabled(false);  
			cbHiCare.setSelected(false);
			cbSoilReceiving.setEnabled(false);      
			cbSoilReceiving.setSelected(false);
			cbCleanSortScan.setEnabled(false);    
			cbCleanSortScan.setSelected(false);
			cbRouteCollection.setEnabled(false);     
			cbRouteCollection.setSelected(false);
			cbSealScan.setEnabled(false);
			cbSealScan.setSelected(false);
			cbSealOutscan.setEnabled(false);  
			cbSealOutscan.setSelected(false);
			txtNumberOfBoxes.setEnabled(false); 		
			txtNumberOfBoxes.clearField();
			txtNumberOfBoxes.setValue(0L);
			txtBoxVolume.setEnabled(false);   		
			txtBoxVolume.clearField();
			txtBoxVolume.setValue(0);	
			txtBoxVolumeOutscan.setEnabled(false);   		
			txtBoxVolumeOutscan.clearField();
			txtBoxVolumeOutscan.setValue(0);		
			txtMinWeightLevel.setEnabled(false);    	
			txtMinWeightLevel.clearField();
			txtMinWeightLevel.setValue(0.0);			
			txtMaxWeightLevel.setEnabled(false);    	
			txtMaxWeightLevel.clearField();
			txtMaxWeightLevel.setValue(0.0);							
		}	
	}

	
	/*************************************************************************
	 action CGP District 
	*************************************************************************/
	protected void actionCGPDistrict()
	{
		if (cbDistrict.isEnabled() && cbDistrict.isSelected())
		{
			cmbDistrict.setEnabled(this.hasRights());
			cmbDistrict.setNotNull(true);
		}
		else
		{
			cmbDistrict.setEnabled(false);
			cmbDistrict.setNotNull(false);
			// The district selection is cleared so it cannot satisfy or violate the not-null rule
			// while disabled.
			cmbDistrict.setSelectedNullItem();
		}	
	}

	
	/*************************************************************************
	 action SealOutscan 
	*************************************************************************/
	protected void actionSealOutscan()
	{
		if (cbSealOutscan.isEnabled() && cbSealOutscan.isSelected())
		{
			txtNumberOfBoxes.setEnabled(this.hasRights());
			txtNumberOfBoxes.setValue(0L);
			txtBoxVolumeOutscan.setEnabled(this.hasRights());
			txtBoxVolumeOutscan.setValue(0);
			// Seal outscan and clean sort scan exclude each other. Checking one unchecks the other
			// and zeroes its volume.
			cbCleanSortScan.setSelected(false);
			txtBoxVolume.setEnabled(false); 
			txtBoxVolume.setValue(0);
		}
		else
		{
			txtNumberOfBoxes.setEnabled(false);
			txtNumberOfBoxes.clearField();
			txtNumberOfBoxes.setValue(0L);
			txtBoxVolumeOutscan.setEnabled(false);
			txtBoxVolumeOutscan.setValue(0);	
		}	
	}

	
	/*************************************************************************
	 action CleanSortScan 
	*************************************************************************/
	protected void actionCleanSortScan()
	{
		if (cbCleanSortScan.isEnabled() && cbCleanSortScan.isSelected())
		{
			txtBoxVolume.setEnabled(this.hasRights());
			// Mirrors the exclusion in actionSealOutscan.
			cbSealOutscan.setSelected(false);
			txtNumberOfBoxes.setEnabled(false);
			txtBoxVolumeOutscan.setEnabled(false);
			txtBoxVolumeOutscan.setValue(0);
		}
		else
		{
			txtBoxVolume.setEnabled(false); 
			txtBoxVolume.setValue(0);	
		}		
	}

	
	/*************************************************************************
	 action SoilReceiving 
	*************************************************************************/
	protected void actionSoilReceiving()
	{
		if (cbSoilReceiving.isEnabled() && cbSoilReceiving.isSelected())
		{
			txtMinWeightLevel.setEnabled(this.hasRights());
			// Enabling soil receiving resets both weights to 0.0, which passes the
			// max-at-least-min check in validateObject.
			txtMinWeightLevel.setValue(0.0);
			txtMaxWeightLevel.setEnabled(this.hasRights());
			txtMaxWeightLevel.setValue(0.0);
		}
		else
		{
			txtMinWeightLevel.setEnabled(false);    	
			txtMinWeightLevel.clearField();
			txtMinWeightLevel.setValue(0.0);			
			txtMaxWeightLevel.setEnabled(false);    	
			txtMaxWeightLevel.clearField();
			txtMaxWeightLevel.setValue(0.0);
		}	
	}
}
