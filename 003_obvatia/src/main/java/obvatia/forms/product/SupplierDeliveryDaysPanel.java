/*
 * Builds a label and a delivery-days combo that a caller places into its own grid-bag panel, and
 * moves a supplier's default delivery day between that combo and the supplier object. Whether the
 * stock room module is installed for the current plant is checked once during construction. It
 * decides whether the combo can be edited and whether its choice is read back. mapObjectToPanel
 * loads and selects the supplier's rows, and mapPanelToObject writes the chosen row back onto the
 * supplier.
 */
package obvatia.forms.product;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierCommon;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;

import javax.swing.JLabel;

public class SupplierDeliveryDaysPanel
{
	private SupplierDeliveryDaysComboBox cmbDeliveryDays;
	private JLabel lblDeliveryDays;
	private ABSResourceBundle res;
	private boolean hasStockRoomModuleDef;

	public SupplierDeliveryDaysPanel(JABSPresentationObject jabsPresentationObject)
	{
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}
	
	private void retrieveSSAndModules()
	{
		// Stays false when the module check throws.
		hasStockRoomModuleDef = false;

		try
		{
			hasStockRoomModuleDef = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"MAG");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithDialog(e, "Cannot determine if stockroom module is installed");
		}
	}
	
	<T extends SupplierCommon> void mapPanelToObject(T supplier)
	{
		if(supplier == null)
		{
			return;
		}
		SupplierDelDays sddDefault = supplier.getDeliveryDay();
		SupplierDelDays s = null;
		if(hasStockRoomModuleDef)
		{
			s = ((SupplierDelDays)cmbDeliveryDays.getSelectedItem());
		}
		// A selected row that differs from the current delivery day is flagged 'U' unless its flag
		// is already 'I'; with no selection, or without the module, the existing delivery day is
		// kept.
		if (s != null && !s.equals(sddDefault))
		{
			if (s.getDbFlag() != 'I')
			{
				s.setDbFlag('U');
			}
		}
		else
		{
			s = sddDefault;
		}
		supplier.setDeliveryDay(s);
	}

	private void jbInit() throws Exception
	{
		if(res == null)
		{
			res = ABSResourceBundle.getBundle("Supplier_Res");
		}

		retrieveSSAndModules();
		
		createControls();
	}

	public void addPanel(ABSGridBagPanel panelSupplierTerms, int idx)
	{
		// Puts the label in column 1 and the combo in column 2 of row idx.
		panelSupplierTerms.addComponent(lblDeliveryDays, idx, 1);
		panelSupplierTerms.addComponent(cmbDeliveryDays, idx++, 2);
	}
	
	<T extends SupplierCommon> void mapObjectToPanel(T supplier,int accessLevel,SupplierDelDays selectedObj)
	{
		if(supplier == null)
		{
			return;
		}
		// Fallback row with days 1 for this supplier, added only when the loaded list is empty; a
		// null list, as after a failed load, takes the other branch.
		SupplierDelDays sddDefault = new SupplierDelDays();
		sddDefault.setSupplier(new Supplier(supplier.getID()));
		sddDefault.setDays(1);
		
		cmbDeliveryDays.refresh(supplier.getID());		
		if(cmbDeliveryDays.getDataArray() != null && cmbDeliveryDays.getDataArray().isEmpty())
		{
			cmbDeliveryDays.refreshExtraObjectAndSelect(sddDefault);
		}
		else
		{
			cmbDeliveryDays.setSelectedItemByColumn(0,1);
		}
		// Disabled unless the module is present and accessLevel is not 1; in that case an explicit
		// selectedObj with a positive ID overrides the default selection.
		cmbDeliveryDays.setEnabled(false);
		if(hasStockRoomModuleDef)
		{
			cmbDeliveryDays.setEnabled(accessLevel != 1);
			if(selectedObj != null && selectedObj.getID() > 0)
			{
				cmbDeliveryDays.setSelectedItem(selectedObj);
			}
		}
	}

	private void createControls()
	{
		lblDeliveryDays = new JLabel();
		lblDeliveryDays.setText(res.getString("lblDefaultDeliveryDays_Text"));
		cmbDeliveryDays = new SupplierDeliveryDaysComboBox();
		lblDeliveryDays.setLabelFor(cmbDeliveryDays);
	}

	public void setPrefferedSizeForCombo(Dimension s)
	{
		cmbDeliveryDays.setPreferredSize(s);
	}
}
