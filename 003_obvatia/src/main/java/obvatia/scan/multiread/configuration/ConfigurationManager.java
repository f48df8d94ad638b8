/*
 * Declares the read-only configuration queries a multi-read scanning component needs: workstation
 * settings, UHF reader configurations, current language, current business unit and stack check
 * properties. Each implementation decides where these values come from.
 */
package obvatia.scan.multiread.configuration;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;

import java.util.List;

public interface ConfigurationManager 
{
    public Workstation getWorkstationSettings();
    public List<WorkstationUHFReader> getUhfReaderConfigurations(); 
    public Language getCurrentLanguage();
    public BusinessUnit getCurrentBusinessUnit();
    public StackCheckProperties getStackCheckProperties();
}
