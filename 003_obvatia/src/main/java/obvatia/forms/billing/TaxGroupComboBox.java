/*
 * Lists tax groups in a combo box, chosen by country and by a server setting. refresh(Country)
 * picks the source. When the TAXDEFINITION setting equals EU, it loads the active tax groups of
 * the first country that defines tax. Otherwise it loads those of the given country, and only if
 * that country defines tax. refreshForCustomer loads the active groups of a customer's country,
 * refresh(ArrayList) sets a list directly, and refresh(TaxGroup) adds one group if it is missing.
 * Each load replaces the model's data, and the model gets null when nothing was loaded.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class TaxGroupComboBox extends JABSComboBox
{
	private TaxGroupComboBoxModel taxGroupTableModel;
	
	public TaxGroupComboBox(TaxGroupComboBoxModel taxGroupTableModel)
	{
		super(taxGroupTableModel);
		this.taxGroupTableModel = taxGroupTableModel;
	}
	
	public static TaxGroupComboBox createComboBox()
	{
		// Loads the groups of the current business unit's plant country straight away;
		// createEmptyComboBox leaves the model with null data.
		TaxGroupComboBoxModel taxGroupTM = new TaxGroupComboBox.TaxGroupComboBoxModel(null);
		TaxGroupComboBox tgComboBox = new TaxGroupComboBox(taxGroupTM);
		
		tgComboBox.refresh();
		return tgComboBox;
	}

	public static TaxGroupComboBox createEmptyComboBox()
	{
		return new TaxGroupComboBox(new TaxGroupComboBox.TaxGroupComboBoxModel(null));
	}

	/** Makes sure the taxGroup is in the list, so it can be selected even where the last load left it out. */
	public void refresh(TaxGroup taxGroup) {
		// A null group, or one whose ID is already in the model, changes nothing.
		if (taxGroup != null && taxGroupTableModel.getIndexOf(taxGroup.getID()) < 0) {
			try {
				taxGroupTableModel.addObject(taxGroup);
			} catch (Exception ex) {
				obvatia.util.ExceptionHandler.handle(ex);
			}
		}
	}

	public void refresh()
	{
		// Uses the country of the current business unit's plant.
		Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
		refresh(country);
	}
	
	public void refresh(Country countryOfCustomer)
	{
		ArrayList data = null;
		// Read before the try; hasTaxDefinitionEU turns any failure into false.
		boolean taxDefinitionEU = hasTaxDefinitionEU();
        SelectionCriteria scCountry;
		try
        {
			scCountry = new SelectionCriteria();
			SelectionCriteria sc = null;
			// Criteria for countries that define tax; only the EU branch uses them.
			scCountry.addCondition("definetax", 1, "Y" , 9);
			if (taxDefinitionEU)
			{
				ArrayList countries = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(scCountry , Country.class);

				if (countries != null && !countries.isEmpty())
				{
					sc = new SelectionCriteria();
					sc.addCondition("active", 1,
							"Y" , 9);

					// Only the first country returned is used, whatever country was passed in.
					// Example: if two countries come back, the tax groups come from the first one.
					Country country = (Country) countries.get(0);
					sc.addCondition("country_id", 1,
							country.getID() , 9);

					data = ProxyAppServer
						.getInstance().getBillingMgr().genericGetAll(sc , TaxGroup.class);
				}
			}
			else//normal process
			{
				// A null country, or one that does not define tax, leaves data null, so the model
				// gets null.
				if (countryOfCustomer != null) {
					if (countryOfCustomer.isDefineTax()) {
						sc = new SelectionCriteria();
						sc.addCondition("active", 1, "Y", 9);

						sc.addCondition("country_id", 1, countryOfCustomer.getID(), 9);
						data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, TaxGroup.class);
					}
				}
			}

        } catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		// Also runs after an exception, so a failed load passes null to the model.
		taxGroupTableModel.setDataArray(data);
	}

	
	public static class TaxGroupComboBoxModel extends ABSCodeDescriptionTableModel
	{
		public TaxGroupComboBoxModel(ArrayList data)
		{
			super(data);
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int row, int col)
		{
			// Column 0 is the code and column 1 the description; any other column yields null.
			switch (col)
			{
				case 0 :
				return ((TaxGroup ) getObjectAt(row)).getCode();
				case 1 :
				return ((TaxGroup ) getObjectAt(row)).getDescription();
				default :
				return null;
			}
		}
	}
	
	public void refreshForCustomer(long customerID)
	{
		ArrayList data = null;
		
		try
		{
			// The country ID comes from the helper manager. Unlike refresh(Country), no define-tax
			// check is made before loading.
			long countryID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("CUSTOMER","CUSTOMER_ID", "COUNTRY_ID", customerID);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("active", 1, "Y" , 9);

				sc.addCondition("country_id", 1, countryID , 9);

			data = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc , TaxGroup.class);

        } catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		taxGroupTableModel.setDataArray(data);
	}
	
	/**
	 * Setting the model's content to the data ArrayList
	 * @param data list of TaxGroup
	 */
	public void refresh(ArrayList data)
	{
		taxGroupTableModel.setDataArray(data);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    
	    //the tax group is mandatory only while the combo box is enabled
	    setNotNull(enabled);
	}
	
	public boolean hasTaxDefinitionEU() {
        boolean taxDefinitionEU = false;
		
		try
		{
			// Any exception, including a null setting value failing in equals, counts as not EU.
			taxDefinitionEU = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU");
		} catch (Exception e)
		{
			taxDefinitionEU = false;
		}
        return taxDefinitionEU;
	}
	
	public TaxGroup getDefaultMiscTaxGroup(long invLineTypeID)
    {
    	try{
			// Errors are reported and null is returned, so callers must handle a null group.
			TaxGroup defMiscTaxGroup = ProxyAppServer.getInstance().getBillingMgr().getDefaultMiscTaxGroup(invLineTypeID);
			
			return defMiscTaxGroup;
		}catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
			return null;
		}
    }
}
