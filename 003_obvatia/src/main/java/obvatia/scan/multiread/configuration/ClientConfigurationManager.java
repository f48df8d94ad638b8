/*
 * Answers each ConfigurationManager query by delegating to the static ABSSettings accessors.
 * Workstation settings, UHF reader configurations, language and business unit therefore come from
 * that shared settings holder, while stack check properties are not taken from it.
 */
package obvatia.scan.multiread.configuration;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.swing.ABSSettings;

import java.util.List;

public class ClientConfigurationManager implements ConfigurationManager
{
   
    public Workstation getWorkstationSettings()
    {
        return ABSSettings.getWorkstationSettings();
    }
    
    public List<WorkstationUHFReader> getUhfReaderConfigurations()
    {
        return ABSSettings.getUhfReaderConfigurations();
    }
    
    public Language getCurrentLanguage()
    {
        return ABSSettings.getCurrentLanguage();
    }

	@Override
	public BusinessUnit getCurrentBusinessUnit() 
	{
		return ABSSettings.getCurrentBusinessUnit();
	}

	@Override
	public StackCheckProperties getStackCheckProperties() 
	{
		return null;
	}

}
