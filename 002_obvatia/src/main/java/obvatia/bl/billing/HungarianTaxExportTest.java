package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.plant.IPDPlantTaxExportSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.ws.taxhu.clientrestws.RestClientTaxHU;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Business logic class for testing credentials for the Hungarian tax export service.
 *
 */
@Service
@Scope("prototype")
public class HungarianTaxExportTest implements MethodObject {
    
    /**
     * Current session
     */
    private Session session = AppServer.getCurrentSession();
      
    /**
     * Plant tax export settings Datasource
     */
    private IPDPlantTaxExportSettings  pdPlantTaxExportSettings;  
    
    /**
     * This method gets a token from the tax service in order to validate the credentials 
     * @param plantTaxExportSettings - object that contains the tax export credentials of the plant 
     * @return the result message of the test
     * @throws obvatia.exceptions.ServerArchipelException
     */    
    @AbsTransactional(doCommit = true)
    public String testToken(PlantTaxExportSettings plantTaxExportSettings) throws ServerArchipelException {
        ABSResourceBundle res = ABSResourceBundle.getBundle("HungarianTaxExport_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
        Plant plant = session.getCurrentBusinessUnit().getPlant();
        // Writes the current plant's code into the caller's settings object, which the REST client
        // is built from.
        plantTaxExportSettings.setPlantCode(plant.getCode());
        RestClientTaxHU wsClient = new RestClientTaxHU(plantTaxExportSettings,plant);
        String message = "";
        
        try {
            HuTaxToken token = wsClient.getToken();
            // A null decoded token counts as failure, and the service's error code and message are
            // added to the text.
            if(token.getDecodedToken() != null) {
                message = res.getString("msgCredentialsSuccessfullTested");
                // The first argument is 1 for success; the failure branches below pass 3.
                ExceptionHandlerServer.writeMessageToDatabase(1, session.getSysUserProfile().getName(), message, null,null,null);
            } else{
                message = res.getString("msgCredentialsTestFailed") + " " + token.getErrorCode() + " " + token.getMessage();
                ExceptionHandlerServer.writeMessageToDatabase(3, session.getSysUserProfile().getName(), message, null,null,null);                
            }
        } catch(Exception e) {
            // Any exception, not just a service error, is turned into a message, so the method
            // returns text instead of throwing.
            message = res.getString("msgUnableTOGetToken") + " " + e.getMessage();
            ExceptionHandlerServer.writeMessageToDatabase(3, session.getSysUserProfile().getName(), message, null,null,null);              
        } finally{
            //Persist the request sequence number in a separate transaction
            self(this).updatereqSeqNoINDB(plantTaxExportSettings);
        }   
        return message;
    }
    
    
    /**
     * Runs in its own transaction so the request sequence number is saved even when the outer work
     * fails; it is called through self(this) so that its transaction setting takes effect.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void updatereqSeqNoINDB(PlantTaxExportSettings plantTaxExportSettings) throws ServerArchipelException{
        pdPlantTaxExportSettings.updateReqSeqNo(plantTaxExportSettings.getRequestSequenceNR(),plantTaxExportSettings.getID());        
    }


}
