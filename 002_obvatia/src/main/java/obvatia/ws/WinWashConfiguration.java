/*
 * Resolves the WinWash WSDL address for a plant. The first call to getWsdlLocation looks the
 * address up through the PDPlant bean, trims it and keeps it in a static field. Later calls parse
 * that cached string into a URL without reading the database again.
 */
package obvatia.ws;

import obvatia.bl.Main;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.net.MalformedURLException;
import java.net.URL;

public class WinWashConfiguration {
    private static IPDPlant pdPlant;
    
    private static String wsdlLocation;
    
    private WinWashConfiguration() {
        
    }
    
    private static class WinWashConfigurationHolder {
        
        private static WinWashConfiguration winWashConfiguration = new WinWashConfiguration();
    }     
    
    public static WinWashConfiguration getInstance() {
        return WinWashConfigurationHolder.winWashConfiguration;
    }    
    
    /**
     * Synchronized on the class, so concurrent first lookups run one at a time; a database failure
     * is only logged and leaves wsdlLocation as it was.
     */
    private static synchronized void loadProperties(long plantID) 
    throws ServerArchipelException {
        try {
            pdPlant = Main.getBean(PDPlant.class);
            wsdlLocation = pdPlant.getWinWashWSDLLocation(plantID);
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Can not read database!");
        }
        if(wsdlLocation != null) {
            wsdlLocation = wsdlLocation.trim();
        }       
    }      
    
    public URL getWsdlLocation(long plantID) 
    throws ServerArchipelException {
        URL url = null;
        // The cache check ignores plantID, so once a value is loaded it is reused for every plant
        // passed in later.
        if(wsdlLocation == null) {
            loadProperties(plantID);
        }
        try {
            url = new URL(wsdlLocation);
        }
        catch (MalformedURLException ex) {
            String message = "URL is not valid " + wsdlLocation;
            ExceptionHandlerServer.handleWithLogOnly(ex, message);
            throw new ServerArchipelException(message);
        }
        return url;
    }
}
