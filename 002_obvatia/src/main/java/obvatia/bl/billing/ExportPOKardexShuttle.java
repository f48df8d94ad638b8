package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Class to export Purchase Orders to the Shuttle interface.
 *
 */
@Service
@Scope("prototype")
public class ExportPOKardexShuttle implements MethodObject {
    
    /** Instance of the ResourceBundle Class to read the Resource file */
    protected static ABSResourceBundle res;
    
    private static final String CRLF = "\r\n";
    private static final String SEMICOLON = ";";
    private static final String SPACE = " ";
    
    /**
     * Charset for file-content
     */
    private Charset asciiCharset;
    
    private String charsetName = "";
        
    /**
     * Current session
     */
    private Session session = AppServer.getCurrentSession();
    
    /**
     * Plant the current user belongs to
     */
    private Plant plant = session.getCurrentBusinessUnit().getPlant();

    /**
     * Receive in stock history Datasource
     */
    private IPDReceiveInStockHistory pdReceiveInStockHistory;
    
    /**
     * Constructor
     */
    public ExportPOKardexShuttle() throws ServerArchipelException {
        int chset = 0;
        
        // Create the ResourceBundle Object and read the data from the properties files for the current locale.
        res = ABSResourceBundle.getBundle("ExportPOKardexShuttle_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
        try{
            // If the setting cannot be read, the charset setting falls back to 0 and the
            // constructor carries on rather than failing.
            chset = AppServer.getInstance().getIntSettingValue(plant,"EXPORTCHARSET");
        }catch(Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "EXPORTCHARSET");
            chset = 0;
        }
        
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
                
        // Throws at construction if the resolved name is not a charset this JVM supports.
        asciiCharset = Charset.forName(charsetName);
       
    }
    
    /**
     * This method will export the data about the constructed articles(the shuttles) 
     *      that must be bought from the suppliers to the export file in the stock handling export directory.
     * 
     * @param purchaseOrderNo  Purchase Order Number used to make this 'movement' 
     * 
     * @return -2 if the export directory is not set or invalid, 0 if no records are found to process
     *          1  otherwise
     * @throws ServerArchipelException
     * @throws IOException
     */
     public  long exportPurchaseOrders(long purchaseOrderNo) throws ServerArchipelException, IOException {
        FileOutputStream fos  = null;
        OutputStreamWriter osw = null;

        String dirPath = "";
        String fileName = ""; 
        fileName = "SHUTTLE_PO.EXP"; 
        
        File directory = null;
        File file = null;
        
        try {
            dirPath = AppServer.getInstance().getStringSettingValue(plant,"EXPDIRSTOCKHANDLING");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "EXPDIRSTOCKHANDLING");
            dirPath = null;
            return -2;
        }
        // A blank or missing export directory counts as not set, and the method returns before
        // touching the file system.
        if(dirPath == null || dirPath.trim().equals(""))
            return -2;
        
        // Make directory if it does not exits
        HelperTools.makeFolder(dirPath);
        
        directory = new File(dirPath);
        file = new File(directory, fileName);
        try {
            // Only an IOException is turned into -2; if the file already exists the call just
            // returns false and the export appends to it.
            file.createNewFile();
        } catch (IOException ioe) {
            ExceptionHandlerServer.handleWithLogOnly(ioe, res.getString("msgDirectoryInvalid"));
            return -2;
        }
       
        // Appends when the file already exists, and createNewFile above ensures it does, so each
        // run adds its lines to the end of SHUTTLE_PO.EXP instead of replacing earlier exports.
        fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
        osw = new OutputStreamWriter(fos, asciiCharset);
        try {
            //Get the records from the input-parameter
            ArrayList<ReceiveInStockHistory> rshList = pdReceiveInStockHistory.getCollectionForExportKardexShuttle(purchaseOrderNo);
            // Returns before anything is written, so the records are not marked exported and
            // nothing is committed.
            if(rshList==null || rshList.size()==0)
                return 0;
            
            ReceiveInStockHistory rsh = null;
            PurchaseOrderHeader poh = null;
            String line = "";
            
            for (Iterator itRSH = rshList.iterator(); itRSH.hasNext();) {
                rsh = (ReceiveInStockHistory)itRSH.next();
                poh = rsh.getPurchaseOrderHeader();   
                
                // Each line is a fixed-width record: 6+3+6+6+1+6+30+3+1+6+12+12+80 characters of
                // fields, then the trailer.
                line = formatString(String.valueOf(poh.getSupplier().getSupplierNumber()),6, true, '0');
                line = line + formatString(SPACE, 3);   //Supplier suffix
                line = line + formatString(SPACE, 6);   //Spaces
                line = line + formatString(String.valueOf(rsh.getPurchaseOrderNumber()), 6, true, '0');
                line = line + formatString("J", 1);     //PO-Type
                line = line + formatString(rsh.getProduct().getCode(), 6);
                line = line + formatString(rsh.getProduct().getDescription(session.getCurrentLanguage()).getDescription(), 30);
                line = line + formatString(rsh.getSizeDefinition().getCode(), 3);
                line = line + formatString(rsh.getQualityGrade().getCode(),1);
                // A negative batch number becomes six zeros, and a number longer than six digits
                // keeps its first six digits because truncLeft is false.
                line = line + formatNumber(poh.getExportBatchnumber(),6,true,false);
                line = line + formatString(SPACE, 12);  //quantity
                line = line + formatString(SPACE, 12);  //EK price
                line = line + formatString(poh.getRemark(), 80);
                // Every record ends with the same two-character trailer and a CRLF, whatever
                // charset the file uses.
                line = line + " 3" + CRLF;  
                osw.write(line);
            }  
            
            //Set the status of the records in the source database as 'Exported'.
            pdReceiveInStockHistory.updateForExportKardexShuttle(purchaseOrderNo);
            
            //Commit only if there were no exceptions
            Transaction.commit();
            
        } catch(IOException ex){
            ExceptionHandlerServer.handle(ex);
        } finally{
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
                //Remove the file if nothing was written to it
                if (file != null && file.length() < 1) {
                    //Delete the file
                    file.delete();
                }
            }catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }    
        }//finally
        // Reached after an IOException too, because the catch hands it to the handler without
        // returning, so 1 does not by itself mean the status update and commit ran.
        return 1;
    }
    
    /**
     * Format the given string
     * @param str - the string to format
     * @param strLen - the length to which it should be exported
     * @param rightAlign - if True it is right aligned if not left aligned
     * @param filler
     * @return the formatted string
     */
    private static  String formatString(String str, int strLen, boolean rightAlign, char filler){
        // Null becomes empty text, so the field is written as filler only.
        String hlp = str;
        if(hlp == null)
            hlp = "";
        
        // Cuts to the first strLen characters before trimming, so after trimming a field can be
        // shorter and gets padded back to strLen.
        if(hlp.length()>strLen)
            hlp = hlp.substring(0,strLen);  //fetch only the first chars
        
        if(rightAlign){
            // Example: "42" at width 6 with filler '0' gives "000042".
            hlp = ABSUtil.LeftPad(hlp.trim(), strLen, filler); //fill out the rest with the filler on the left
        }else{
            hlp = ABSUtil.rightPad(hlp.trim(), strLen, filler); //fill out the rest with the filler on the right    
        }    
        return hlp;
    }
    
    private static  String formatString(String str, int strLen){
        return formatString(str, strLen, false, ' ');
    }
    
    private static  String formatString(String str, int strLen, char filler){
        return formatString(str, strLen, false, filler);
    }
    
    /**
     * Format the given the given number
     * @param nr - the number to format
     * @param strLen - the length to which it should be exported
     * @param leadZero - if True it is filled out with leading zeros if not with spaces
     * @param truncLeft - if True it is truncate on the left side.
     * @return the formatted string
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft){
        // A negative number gives an empty field, padded entirely with the filler.
        String hlp = String.valueOf(nr);
        if(nr < 0)
            hlp = "";

        hlp = hlp.trim();
        // Example with width 3: 12345 gives "345" when truncLeft is true and "123" when it is
        // false.
        if(hlp.length()>strLen){
            if(truncLeft)           //truncate on the left side
                hlp = hlp.substring(hlp.length()-strLen, hlp.length());
            else                    //truncate on the right side
                hlp = hlp.substring(0,strLen);  //fetch only the first chars            
        }

        if(leadZero)
            hlp = ABSUtil.LeftPad(hlp, strLen, '0'); //fill out the rest with zeros on the left
        else
            hlp = ABSUtil.LeftPad(hlp, strLen, ' '); //fill out the rest with spaces on the left
        
        return hlp;
    }

}
