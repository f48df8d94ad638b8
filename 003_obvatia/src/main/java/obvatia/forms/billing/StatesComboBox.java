/*
 * Combo box of states, created either empty, with all states, or with all states loaded without
 * turnover and tax rate info. refresh reloads the states of one country with the chosen load
 * options. After setOptimizedCombo(true), refresh remembers the last country ID and options and
 * skips the reload when a call repeats them. setModelData replaces the rows with a list the caller
 * already holds.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.States;
import obvatia.bl.customer.Country;
import obvatia.models.billing.StatesComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class StatesComboBox extends JABSComboBox 
{
	private StatesComboModel statesTableModel;	
	
	private StatesComboBox(StatesComboModel statesTableModel) 
	{
		super(statesTableModel);
		this.statesTableModel = statesTableModel;
	}

	public static StatesComboBox createEmptyComboBox()
	{
		StatesComboModel statesTM = new StatesComboModel(null);
		return new StatesComboBox(statesTM);
	}
	
	
	public static StatesComboBox createComboBox()
	{
		ArrayList states = null;
		
		try
		{
			// On failure the error is reported and states stays null, so the combo is still
			// created, with a null data list.
			states = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, States.class);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		
		StatesComboModel statesTM = new StatesComboModel(states);
		return new StatesComboBox(statesTM);
	}
	
	public static StatesComboBox createThinnerComboBox()
	{
		ArrayList states = null;
		
		try
		{
			SelectionCriteria sc = new SelectionCriteria();
			
			// Asks the server to leave out turnover and tax rate info for every state.
			sc.addCondition("doNotLoadTurnoverInfo", 1, Boolean.TRUE, 9);
			sc.addCondition("doNotLoadTaxRatesInfo", 1, Boolean.TRUE, 9);

			states = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, States.class);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		
		StatesComboModel statesTM = new StatesComboModel(states);
		return new StatesComboBox(statesTM);
	}
		
	public void refresh(Country country)
	{
		refresh(country, true, true);
	}
	
	private boolean optimizedCombo = false; 
	/**
	 * The value -2 differs from the -1 used to track a null country. firstTime also forces the
	 * first call through regardless.
	 */
	private long prevCountryId = - 2;
	private boolean firstTime = true;

	private boolean prevLoadTurnoverInfo;
	private boolean prevLoadTaxRatesInfo;

	/**
	 * Specifies whether optimized combo should be made.
	 * 
	 * @param optimized <code>true</code> if to make optimization, <code>false</code> if not.
	 */
	public void setOptimizedCombo (boolean optimized) {
		optimizedCombo = optimized;
	}
	
	public void refresh(Country country, boolean loadTurnoverInfo, boolean loadTaxRatesInfo)
	{
		if (optimizedCombo) {
			long countryId = country != null ? country.getID() : -1;
			
			// For example, refresh(country with ID 5, true, true) twice in a row loads only once.
			// A following refresh(null) gives ID -1, which differs, so the rows are cleared. A
			// skipped call leaves the existing rows untouched.
			if (! firstTime && prevCountryId == countryId && 
					prevLoadTurnoverInfo == loadTurnoverInfo && prevLoadTaxRatesInfo == loadTaxRatesInfo)
			{
				// the same country and load options
				return;
			}
			
			firstTime = false;
			prevCountryId = countryId;
			prevLoadTurnoverInfo = loadTurnoverInfo;
			prevLoadTaxRatesInfo = loadTaxRatesInfo;			
		}
		

		// Rows are cleared before the load, so a null country or a failed fetch leaves the combo
		// empty.
		statesTableModel.removeAllRows();
		
		if (country == null)
			return;
		
		ArrayList states = null;
		try
		{
			SelectionCriteria sc = new SelectionCriteria();
			
			
			sc.addCondition("country", 1, Long.valueOf(country.getID()), 9);
			
			// Each load option that is off adds a matching exclusion to the criteria alongside the
			// country filter.
			if (! loadTurnoverInfo)
			{
				sc.addCondition("doNotLoadTurnoverInfo", 1, Boolean.TRUE, 9);
			}
			
			if (! loadTaxRatesInfo)
			{
				sc.addCondition("doNotLoadTaxRatesInfo", 1, Boolean.TRUE, 9);
			}
			
			states = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, States.class);
			statesTableModel.setDataArray(states);
		}
		
		catch (Exception ex)
		{ 
			// Resetting firstTime makes the next call retry the load even when the country and
			// options are the same.
			firstTime = true;
			ExceptionHandler.handle(ex); 
		}
	}
	
	public void setModelData(ArrayList list)
	{
		statesTableModel.setDataArray(list);
	}
}
