/*
 * Writes the XML files a handheld device needs before a route departs into a work directory, and
 * later collects or clears that directory. The constructor loads the plant, its country's default
 * currency, the export charset and the BKL flag. Each export method asks the billing manager on
 * the app server for XML text, passes it through getTextToExport and writes it with that charset
 * into the "Before Departure" subdirectory. That subdirectory is never created here, so it must
 * already exist. getFilesToSynchronize reads files back as ABSFileContent objects, while
 * emptyWorkDirectory and deleteWorkDirectory move the contents into the log folder. For marker
 * replacement to apply, setUsedZip must be called before exporting.
 */
package obvatia.forms.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.IRouteAssistantBasicWebServices;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSFileContent;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class RouteAssistant  {
    /**
     * Root work directory. Exports go to its "Before Departure" subdirectory, while synchronizing,
     * emptying and deleting act on the root itself.
     */
    String DIRECTORY ;  
    private static final String FILE_ADJREASON = "AdjReason.xml";
    private static final String FILE_CONFIG = "Config.xml";
    private static final String NEWLINE = "\r\n";
    private static final String SPACE = " ";
    
    private Language plantLanguage;
    Plant plant;
    private boolean BKLModuleActive = false;
    /**
     * Charset for every OutputStreamWriter in the class, set once in the constructor from the
     * EXPORTCHARSET setting.
     */
    protected String charsetName = "";
    
    /**
     * When true, getTextToExport turns the ST and ED markers into angle brackets; the default is
     * false.
     */
    private boolean useZip;

    /**
     * Loads the plant with its default currency and reads the export charset and BKL settings.
     * 
     * @param directory the work directory
     */
    public RouteAssistant(Employee employee, String directory, Plant currentPlant) throws Exception, IOException {
        this.DIRECTORY = directory;        
        
        // Reloads the plant by ID through the plant manager instead of using the passed object,
        // then replaces the country's default currency with one loaded by its ID.
        plant = (Plant)ProxyAppServer.getInstance().getPlantMgr().genericLoad(currentPlant.getID(), Plant.class);
        plant.getCountry().setDefaultCurrency((Currency)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(plant.getCountry().getDefaultCurrency().getID(), Currency.class));
        plantLanguage = plant.getLanguage();
        int chset = 0;
        try {
            // If the setting cannot be read, charset code 0 is used and the failure is only
            // logged.
            chset = ((Integer)ProxyAppServer.getInstance().getSettingValue(plant, "EXPORTCHARSET")).intValue();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error getting system setting " + "EXPORTCHARSET");
            chset = 0;
        }
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        
        try {
            // The module is checked for the plant of the current business unit, not for the passed
            // plant, and any failure counts as inactive.
            BKLModuleActive = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLBASIS");
        } catch (Exception ex) {
            BKLModuleActive = false;
        }
        //check PDAGARMENTORDER
        if (BKLModuleActive) {
	        // The flag ends up true only when the module is active and PDAGARMENTORDER is true. If
	        // reading the setting throws, the module value true is kept.
	        try {
	            BKLModuleActive = ProxyAppServer.getInstance().getBooleanSettingValue("PDAGARMENTORDER");
	        } catch (Exception e) {
	        	ExceptionHandler.handleWithLogOnly(e, e.getMessage());
	        }
        }       
    }
    
    public void setUsedZip(boolean useZipCompression){
    	this.useZip=useZipCompression;
    }
    
    public boolean isUsedZip(){
    	return this.useZip;
    }
    
    /**
     * getFilesToSynchronize
     * 
     * @return the list of files to send to the PDA
     */
    public ArrayList getFilesToSynchronize() throws Exception {        
        // Returns null when the directory is missing and an empty list when it holds no regular
        // files.
        File dir = new File(DIRECTORY);
        if(!dir.exists()) return null; 
        
        File[] files = dir.listFiles();
        ArrayList result = new ArrayList(files.length);
        ABSFileContent fileContent;
        
        for(int i=0; i<files.length; i++) {
            // Subdirectories, including "Before Departure", are skipped, so only files directly in
            // the work directory are returned.
            if (files[i].isDirectory()) {
                continue;
            }
            fileContent = new ABSFileContent(files[i].getName(),files[i].lastModified());
            fileContent.setSize((int)files[i].length());
            FileInputStream fis = null; 
            // The buffer is sized from the file length cast to int and is read with a single read
            // call.
            byte[] buff = new byte[(int)files[i].length()];
            try {
            	fis = new FileInputStream(files[i]);
                fis.read(buff);
            } finally {
            	if (fis != null) {
            		fis.close();
            	}
            }
            fileContent.setData(buff);
            result.add(fileContent);
        } //end for
        
        return(result);
    }


    /**
     * deleteWorkDirectory
     */
    public void deleteWorkDirectory() throws Exception {
        // A missing directory is a no-op. Otherwise the directory is emptied first, because
        // File.delete only removes empty directories.
        File dir = new File(DIRECTORY);
        if(!dir.exists()) return;
        
        emptyWorkDirectory();        
        if (!dir.delete()) {
            throw new Exception("Cannot delete " + dir.getAbsolutePath());
        } 
    }
    
    /**
     * emptyWorkDirectory
     */
    public void emptyWorkDirectory() throws Exception {     
        File dir = new File(DIRECTORY);
        if(!dir.exists()) return;
        File[] files = dir.listFiles();      
        // Entries are moved into a handheld folder under the log folder, which is created if
        // needed, rather than deleted.
        File dirDest = new File( ABSFolders.getInstance().getLogFolder() + File.separator + "handheld");
        if (!dirDest.exists()) {
            dirDest.mkdirs();
        }
        for(int i=0; i<files.length; i++) {
            File dest = new File(dirDest,files[i].getName());
            // An entry with the same name already in the destination is deleted first, so the
            // rename does not collide with it.
            if(dest.exists()){
                dest.delete();
            }
            // The first entry that cannot be moved ends the loop with an exception, and later
            // entries stay in place.
            if (!files[i].renameTo(dest)) {
                throw new Exception("Cannot move file " + files[i].getName() + " to" + SPACE + dirDest);
            }  
        }
    }

    
    /**
     * return true if BKLBASIS module is activated
     */
    public boolean isBKLBASIS(){
    	return BKLModuleActive;
    }
    
    /**
     * Writes the adjustment reasons XML for the given plant, in the plant language, to
     * AdjReason.xml and replaces any existing file.
     */
    public void exportAdjReasons(JGenerationProgress proxyPL, Plant plant) throws Exception {
   	   	FileOutputStream fos = null;
        OutputStreamWriter osw = null;        
        try {
            File file = new File(DIRECTORY+File.separator+"Before Departure", FILE_ADJREASON);
            
            // Append false truncates the file. If the "Before Departure" subdirectory is missing,
            // this throws an IOException that is handled below, and nothing is written.
            fos = new FileOutputStream(file.getAbsolutePath(), false);
            osw = new OutputStreamWriter(fos, charsetName);
            String line = "";
	  	    try {
	  	    	// A failure here is reported and leaves line empty, so an empty file is written.
	  	    	line = ProxyAppServer.getInstance().getBillingMgr().exportAdjReasonsXML(proxyPL.getCallbackObject(), plantLanguage, plant);
	  	    }
	  	    catch (Exception e) {
	  	    	ExceptionHandler.handle(e);
	  	    }
	  	    line = getTextToExport(line);
	  	    osw.write(line);            
        } catch (IOException ex) {
            ExceptionHandler.handle(ex, ex.getMessage());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
        	// The writer is closed before the stream so its buffered text is flushed into the
        	// file; closing the stream again afterwards has no further effect.
        	try {
	        	if (osw != null) {
	        		osw.close();	
	        	}
	        	if (fos != null) {
	        		fos.close();
	        	}
        	} catch (Exception ex) {
        		ExceptionHandler.handle(ex);
        	}
        }  
    }

    
    /**
     * getTextToExport
     * @param originalText
     * @return the text, with the ST/ED markers replaced by '<' and '>' when zip compression is used.
     */
    private String getTextToExport(String originalText){
    	// Null or empty input gives "", and with zip off the text comes back unchanged. replaceAll
    	// treats ST and ED as regular expressions.
    	if(originalText!=null && !originalText.equals("")){    		
    			if(this.useZip){
    				originalText=originalText.replaceAll(IRouteAssistantBasicWebServices.ST, "<");
    				originalText=originalText.replaceAll(IRouteAssistantBasicWebServices.ED, ">");
    			}    		
    		return(originalText);
    	}
    	
    	return("");
    }


    /**
     * Uses the same write pattern as exportAdjReasons, for Config.xml built from the plant,
     * employee and route control.
     */
    public void exportConfig(JGenerationProgress proxyPL, Employee employee, RouteControl routeControl) throws Exception {
   	   	FileOutputStream fos = null;
        OutputStreamWriter osw = null;        
        try {
            File file = new File(DIRECTORY+File.separator+"Before Departure", FILE_CONFIG);
            
            fos = new FileOutputStream(file.getAbsolutePath(), false);
            osw = new OutputStreamWriter(fos, charsetName);
            String line = "";
	  	    try {
	  	    	line = ProxyAppServer.getInstance().getBillingMgr().exportConfigXML(proxyPL.getCallbackObject(), plant, employee, routeControl);
	  	    }
	  	    catch (Exception e) {
	  	    	ExceptionHandler.handle(e);
	  	    }
	  	    line = getTextToExport(line);
	  	    osw.write(line);            
        } catch (IOException ex) {
            ExceptionHandler.handle(ex, ex.getMessage());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
        	try {
	        	if (osw != null) {
	        		osw.close();	
	        	}
	        	if (fos != null) {
	        		fos.close();
	        	}
        	} catch (Exception ex) {
        		ExceptionHandler.handle(ex);
        	}
        }  
    }

    
    /**
     * Unlike the other exports, failures here are only logged. Only ServerArchipelException from
     * the server call is caught; other exceptions from that call propagate to the caller.
     */
    public void exportRouteControl(JGenerationProgress proxyPL,RouteControl routeControl) throws Exception {
   	   	try {
   	   		ArrayList xmlFileReturned = null;
    		xmlFileReturned = ProxyAppServer.getInstance().getBillingMgr().
    										exportRouteControlXML(proxyPL.getCallbackObject(), routeControl, true, plant,plantLanguage);
    		if(xmlFileReturned != null && xmlFileReturned.size() > 0) {
    			Iterator itFile = xmlFileReturned.iterator();
    			// entries come in pairs: file name, then file content
    			while (itFile.hasNext()) {
    				// Each non-null name opens its file before the matching content is read, so a
    				// null content leaves an empty file.
    				String line = (String) itFile.next();
    				if(line != null){
    					 FileOutputStream fos = null;
    				        OutputStreamWriter osw = null;        
    				        try {
    				            File file = new File(DIRECTORY+File.separator+"Before Departure", line.toString());
    				                      
    				            fos = new FileOutputStream(file.getAbsolutePath(), false);
    				            osw = new OutputStreamWriter(fos, charsetName);
    				        
    				         // If the list has an odd size, this next() throws
    				         // NoSuchElementException after the file was created; the exception is
    				         // logged below and leaves that file empty.
    				         line = (String) itFile.next();
    				        
    				        if (line != null){
    				        	line = getTextToExport(line.toString());
    				        	osw.write(line);
    				        }
    				                  
    				        } catch (IOException ex) {
    				            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());            
    				        } catch (Exception e) {
    	            	  		ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    				        } finally {
    				        	try {
    					        	if (osw != null) {
    					        		osw.close();	
    					        	}
    					        	if (fos != null) {
    					        		fos.close();
    					        	}
    				        	} catch (Exception ex) {
    				        		ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    				        	}
    				        }
    					}
    				}
    			}       
    		
    	} catch (ServerArchipelException ex) {
    		ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());            
    	} 
       
   }
    
    /**
     * Returns the description in the plant language, or "" when none exists for that language.
     */
    private String getDescriptionToExport(PersistentObjectDesc poDesc) {
        DescriptionObject dObj = poDesc.getDescription(plantLanguage);
        if (dObj == null) {
            return "";
        }
        return dObj.getDescription();
    }    
    
    /**
     * Reads an integer setting for the loaded plant. Any failure, including a value that is not an
     * Integer, is reported and returns 0 instead of being thrown.
     */
    private int getIntSystemSetting(String settingName) throws Exception {
        try {
            return ((Integer)ProxyAppServer.getInstance().getSettingValue(plant, settingName)).intValue();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex, "Route AssistantError getting " + settingName + SPACE + "systemsetting"); 
            return 0;
        }       
    }
    
    
    /**
     * True if the named file already exists in the "Before Departure" subdirectory.
     */
    public boolean isFileCreated(String fileName){
    	File dir = new File(DIRECTORY+File.separator+"Before Departure", fileName);
    	//check if file already created
        if(!dir.exists()) return false;	
        else return true;
    }

    
    /**
     * Writes an empty DepartureCheck element, with CRLF between the tags, only when the file does
     * not yet exist, so an existing file is kept as it is. Its text bypasses getTextToExport, so
     * the zip setting has no effect on it.
     */
    public void exportZZDepartureFile() throws Exception{
    	String filename = "ZZDepartureCheck.xml";
    
    	FileOutputStream fos = null;
    	OutputStreamWriter osw = null;        
    	//check if file already exists
    	if(isFileCreated(filename)){
    		return;
    	}
    	else {
    		try {
    			File file = new File(DIRECTORY+File.separator+"Before Departure", filename);
    			fos = new FileOutputStream(file.getAbsolutePath(), false);
    			osw = new OutputStreamWriter(fos, charsetName);
    			osw.write("<DepartureCheck>"+NEWLINE);
    			osw.write("</DepartureCheck>");
    		
    		} catch (IOException ex) {
    			ExceptionHandler.handle(ex, ex.getMessage());
    		} 
    		catch (Exception ex) {
    			ExceptionHandler.handle(ex);
    		} finally {
    			try {
    				if (osw != null) {
    					osw.close();	
    				}
    				if (fos != null) {
    					fos.close();
    				}
    			} catch (Exception ex) {
    				ExceptionHandler.handle(ex);
    			}
    		}  
    	}
    }


    
}
