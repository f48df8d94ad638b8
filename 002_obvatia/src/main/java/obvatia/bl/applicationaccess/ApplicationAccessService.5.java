package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPredefinedReport;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.delivery.IPDDeliveryAverage;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidWebServiceWorkstationException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.SelectionCriteria;

import java.awt.Dialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService
{
    private IPDPlantProcess pdPlantProcess;
    private IPDProduct pdProduct;
    private IPDPlant pdPlant;
    private IPDProductFinishingMethod pdProductFinishingMethod;
    private IPDResidentialItemScan pdResidentialItemScan;
    private IPDDeliveryAverage pdDeliveryAverage;
    private IPDPredefinedReport pdPredefinedReport;
    private IPDApplicationServer pdApplicationServer;
    private IPDWorkstation pdWorkstation;

    private void processSendContainerUsageReportByEmail( PlantProcess plantprocess ) throws Exception
    {
        SendReportsByEmail sendReportsByEmail = Main.getBean(SendContainerUsageReportsByEmail.class);
        sendReportsByEmail.sendReportsByEmail(plantprocess, plantprocess.getAbsLogProcessJob());
    }

    private void processImportPERLStockCounts(long plantId) throws Exception
    {
        pdPlantProcess.processImportPERLStockCounts(plantId);
    }

    private void processDeliveryEfficiencyCheck(long plantId) throws Exception
    {
        pdPlantProcess.processDeliveryEfficiencyCheck(plantId);
    }

    private void processChargeToProductWeekly(PlantProcess plantprocess) throws Exception
    {
        pdPlantProcess.processChargeToProductWeekly(plantprocess);
    }

    private void processChargeToProductDaily(PlantProcess plantprocess) throws Exception
    {
        pdPlantProcess.processChargeToProductDaily(plantprocess);
    }

    /**
     * Returns false for a null or empty code, and also when the plant lists no dialog with this
     * code.
     */
    public boolean isWorkflowDialogLicensedForPlant(String dialogCode, long plantID)
    {
        boolean licensed = false;
        if (dialogCode == null || dialogCode.isEmpty())
        {
            return licensed;
        }

        // Only the first dialog with a matching code decides the result.
        List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(plantID);
        for (Dialogs licensedDialog : licensedDialogs)
        {
            if (licensedDialog.getCode().equals(dialogCode))
            {
                if (licensedDialog.isDemo())
                {
                    // a demo licence stays valid through the day after its end date
                    java.util.Date demoEndDate = licensedDialog.getDemoEndDate();
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.setTime(demoEndDate);
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    Calendar currentDate = Calendar.getInstance();

                    // Once the end date plus one day lies before now, the method returns false at
                    // once, even if the code is listed again later.
                    if (cal.before(currentDate))
                    {
                        return licensed;
                    }
                }
                licensed = true;
                break;
            }
        }

        return licensed;
    }

    private List<DTOCode> getPlantsNotLicensedForWorkflowDialog(String dialogCode, List<Long> plantIDs) throws ServerArchipelException
    {
        List<DTOCode> plantsNotLicensed = new ArrayList<DTOCode>();
        if (plantIDs == null || plantIDs.isEmpty())
        {
            return plantsNotLicensed;
        }

        for (Long plantID : plantIDs)
        {
            if (!isWorkflowDialogLicensedForPlant(dialogCode, plantID))
            {
                plantsNotLicensed.add(pdPlant.getPlantCodeAndNameByID(plantID));
            }
        }
        return plantsNotLicensed;
    }

    /**
     * Only dialog codes with at least one unlicensed plant appear as keys. An empty map means
     * every plant is licensed for every code, or that one of the inputs was empty.
     */
    public Map<String, List<DTOCode>> getNotLicensedWorkflowDialogs(List<String> dialogCodes, List<Long> plantIDs) throws ServerArchipelException
    {
        Map<String, List<DTOCode>> notLicensedDialogs = new HashMap<String, List<DTOCode>>();
        if (dialogCodes == null || dialogCodes.isEmpty())
        {
            return notLicensedDialogs;
        }

        if (plantIDs == null || plantIDs.isEmpty())
        {
            return notLicensedDialogs;
        }

        for (String dialogCode : dialogCodes)
        {
            List<DTOCode> notLicensedPlantIDs = getPlantsNotLicensedForWorkflowDialog(dialogCode, plantIDs);
            if (notLicensedPlantIDs != null && !notLicensedPlantIDs.isEmpty())
            {
                notLicensedDialogs.put(dialogCode, notLicensedPlantIDs);
            }
        }
        return notLicensedDialogs;
    }

    public void exportSystemSettingsPerPlant(Plant plant, String fileName) throws ServerArchipelException
    {
        AppServer appServer = AppServer.getInstance();
        Path path = Paths.get(fileName);
        try
        {
            // The settings are written in ISO-8859-1.
            BufferedWriter fileOutput = Files.newBufferedWriter(path, Charset.forName("ISO-8859-1"));
            Hashtable<String, SystemSettingMin> systemSettingPerPlant = appServer.getSystemSettingsList(plant);
            SystemSettingDebugProcessing systemSettingDebugProcessing = Main.getBean(SystemSettingDebugProcessing.class);
            systemSettingDebugProcessing.exportSystemSettingsPerPlant(fileOutput, systemSettingPerPlant);
        } catch (IOException e)
        {
            ExceptionHandlerServer.handle(e);
        }
    }

    public ArrayList dynamicGetAllBundleProducts(SelectionCriteria sc, long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException
    {
        ArrayList bundleProductsList = new ArrayList();
        if( customerID < 1 )
        {
            List<ProductFinishingMethod> productFinishingMethodList = new ArrayList<ProductFinishingMethod>();

            ArrayList productsAndSizeList = pdProduct.dynamicGetBundleProductsCollection(sc, productID, shortDesc, distinct);
            // When the begin row is 0 the raw product and size rows are returned as they are,
            // without being expanded per finishing method.
            if( sc.getBeginRow() == 0 ){
                return productsAndSizeList;
            }

            // Finishing methods are fetched again only when the product ID changes. This saves
            // lookups when rows of the same product come next to each other, and relies on the
            // collection being ordered by product.
            long previousProductID = -1;
            for(Object obj:productsAndSizeList)
            {
                BundleProduct product = (BundleProduct) obj;

                if(previousProductID != product.getID()){
                    productFinishingMethodList = pdProductFinishingMethod.getAllProductFinishingMethods(product.getID());
                }

                previousProductID = product.getID();
                for(ProductFinishingMethod productFinishingMethod:productFinishingMethodList)
                {
                    BundleProduct bundleProduct = createNewBundleProduct(product, productFinishingMethod);
                    bundleProductsList.add(bundleProduct);
                }
            }
        }
        else
        {
            bundleProductsList = pdProduct.dynamicGetBundleProductsCollectionForCustomer(sc, customerID, shortDesc, distinct);
        }

        return bundleProductsList;
    }

    public List<BundleProduct> getAllBundleProducts(long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException
    {
        List<BundleProduct> bundleProductsList = new ArrayList<BundleProduct>();
        if( customerID < 1 )
        {
            List<ProductFinishingMethod> productFinishingMethodList = new ArrayList<ProductFinishingMethod>();

            List<BundleProduct> productsAndSizeList = pdProduct.getBundleProductsCollection(productID, shortDesc, distinct);

            // Finishing methods are only reloaded when the product ID changes. Rows of one product
            // are expected to be adjacent, otherwise the same product is queried again.
            long previousProductID = -1;
            for( BundleProduct product:productsAndSizeList)
            {
                if(previousProductID != product.getID()){
                    productFinishingMethodList = pdProductFinishingMethod.getAllProductFinishingMethods(product.getID());
                }
                previousProductID = product.getID();
                for(ProductFinishingMethod productFinishingMethod:productFinishingMethodList)
                {
                    BundleProduct bundleProduct = createNewBundleProduct(product, productFinishingMethod);
                    bundleProductsList.add(bundleProduct);
                }
            }
        }
        else
        {
            bundleProductsList = pdProduct.getBundleProductsCollectionForCustomer(customerID, shortDesc, distinct);
        }

        return bundleProductsList;
    }

    /**
     * Builds one bundle entry per product and finishing method pair, using the description in the
     * session's current language.
     */
    private BundleProduct createNewBundleProduct(BundleProduct product, ProductFinishingMethod productFinishingMethod) {
        BundleProduct bundleProduct = new BundleProduct(product.getID());
        bundleProduct.setPack(product.isPack());
        bundleProduct.setCode(product.getCode());
        bundleProduct.addDescription(product.getDescription(getSession().getCurrentLanguage()));
        bundleProduct.setShortDescription(product.getShortDescription());
        // Only the first size of the source product is copied. A product with no sizes makes
        // get(0) throw.
        bundleProduct.addProductSize((ProductSize) product.getAllProductSizes().get(0));
        bundleProduct.addProductFinishingMethod(productFinishingMethod);
        return bundleProduct;
    }

    private void processCreateResidentialInscan(PlantProcess plantprocess) throws SQLException, ServerArchipelException
    {
        pdResidentialItemScan.processCreateResidentialInscan( plantprocess );
    }

    private void processFillDeliveryAverage(PlantProcess plantprocess) throws SQLException, ServerArchipelException
    {
        pdDeliveryAverage.processFillDeliveryAverage (plantprocess);
    }

    public void storeFixedInfo(String[] fixedInfo, long systemUserID, Timestamp currentTime)
            throws ServerArchipelException
    {
        long dialogID = -1L;
        long predefinedReportID = -1L;
        ArrayList<PredefinedReport> list = null;
        // One PredefinedReport object is reused for every group. Its ID is reset on each pass, so
        // a previous match cannot turn a later create into an update.
        PredefinedReport predefs = new PredefinedReport();
        predefs.setDialogs(new Dialogs(-1L));
        predefs.setSystemUserID(systemUserID);
        predefs.setTimestamp(currentTime);
        SelectionCriteria sc = new SelectionCriteria();

        // Entries come in groups of five: dialog code, report file name, then the NL, EN and GE
        // descriptions. A trailing group of fewer than five is ignored, because the integer
        // division drops it.
        for (int i = 0; i < fixedInfo.length/5; i++)
        {
            predefs.setRptFileName(fixedInfo[i * 5 + 1]);
            predefs.setNlDescription(fixedInfo[i * 5 + 2]);
            predefs.setEnDescription(fixedInfo[i * 5 + 3]);
            predefs.setGeDescription(fixedInfo[i * 5 + 4]);
            try
            {
                dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", fixedInfo[i * 5 + 0]);

            } catch (Exception ex)
            {
                // If the dialog code cannot be resolved, that report is only logged at level 2 and
                // skipped. The rest of the array is still processed.
                String msg = "Predefined report " + fixedInfo[i * 5 + 1] + " not inserted because dialog " + fixedInfo[i * 5 + 0] + " not found.";
                ExceptionHandlerServer.addToLogOnly(msg, 2);
                continue;
            }

            predefs.getDialogs().setID(dialogID);
            predefs.setID(-1L);
            try
            {
                sc.resetConditions();
                sc.addCondition("dialogs", 1, Long.valueOf(dialogID), 9);
                sc.addCondition("rptFileName", 1, fixedInfo[i * 5 + 1], 9);
                list = pdPredefinedReport.getCollection(sc);
                // The report is updated only when exactly one row matches the dialog and file
                // name. With zero or several matches the ID stays -1 and a new row is created.
                if (list.size() == 1)
                {
                    predefinedReportID = list.get(0).getID();
                    predefs.setID(predefinedReportID);
                }
            } catch (NoDataFoundException ex)
            {
            }

            if (predefs.getID() > 0)
            {
                pdPredefinedReport.storeInfo(predefs);
            } else
            {
                pdPredefinedReport.createInfo(predefs);
            }
        }
    }

    /**
     * Collects every dialog from every module of every licensed plant.
     */
    public void setInactiveDialogs(LicInfo licInfo) throws Exception
    {
        ArrayList<Dialogs> dlgs = new ArrayList<Dialogs>();
        for (int i = 0; i < licInfo.getPlants().size(); i++)
        {
            PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);
            for (int j = 0; j < plantInfo.getModuleList().size(); j++)
            {
                Module module = plantInfo.getModule(j);
                dlgs.addAll(module.getDialogList());
            }
        }
        // With no licensed dialogs at all, nothing is marked inactive and the flag options are
        // left untouched.
        if (dlgs.size() <= 0)
        {
            return;
        }
        boolean isDeliveryNote = false;
        StringBuilder strCodes = new StringBuilder();
        // Builds a quoted, comma-separated list of distinct dialog codes, for example 'A','B'. The
        // first code is added unconditionally, and later codes are added only if they did not
        // appear at an earlier index.
        ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{"'" + dlgs.get(0).getCode() + "'"});
        for (int i = 1; i < dlgs.size(); i++)
        {
            String dlgCode = dlgs.get(i).getCode();
            boolean found = false;
            for (int j = 0; j < i; j++)
            {
                if (dlgCode.equals(dlgs.get(j).getCode()))
                {
                    found = true;
                    break;
                }
            }
            if (found == false)
            {
                ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[]{",'" + dlgCode + "'"});
                if (isDeliveryNote == false)
                {
                    // isDeliveryNote is never set from the first code in the list, because only
                    // codes from index 1 onward reach this check.
                    isDeliveryNote = dlgCode.equals("DeliveryNote");
                }
            }
        }
        // Dialogs missing from the licensed code list are made inactive before the flag options
        // are deleted.
        pdApplicationServer.updateWithInactiveDialogsThatDoNotHaveLicense(isDeliveryNote, strCodes);
        pdApplicationServer.deleteFromFlagOptions();
    }

    public Workstation getWorkstationForLoginWebMobileUser(String stationNo)
    {
        Workstation ws = null;
        try
        {
            // Any failure, including a workstation without a business unit or plant, is logged and
            // turned into InvalidWebServiceWorkstationException.
            ws = (Workstation) pdWorkstation.getWorkstation(stationNo, false, true);
            pdPlant.loadInfo(ws.getBusinessUnit().getPlant());

        } catch ( Exception e)
        {
            ExceptionHandlerServer.addToLog("Unable to retrieve workstation code: " + stationNo);
            throw new InvalidWebServiceWorkstationException();
        }
        return ws;
    }

    public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck()
    {
        try
        {
            return pdApplicationServer.getDBConsistencyCheck();
        } catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.handleWithLogOnly( e, "" );
            // Null means the check could not be read. It does not mean the check found nothing.
            return null;
        }
    }

    public ArrayList<PlantProcess> getAllServerProcesses(boolean newSchedMechanism, long appServerClusterId, String hostName, int portNumber)  throws ServerArchipelException {
        ArrayList<PlantProcess> al = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // The new scheduling mechanism selects processes by application server cluster. The
            // old one selects them by host name and port.
            if (newSchedMechanism) {
                sc.addCondition("APPSERVERCLUSTER_ID", 1, Long.valueOf(appServerClusterId), 9);
            } else {
                sc.addCondition("appServerName", 1, hostName, 9);
                sc.addCondition("appServerPort", 1, Integer.valueOf(portNumber), 9);
            }
            sc.addCondition("active", 1, Boolean.valueOf(true), 9);
            al = pdPlantProcess.getCollection(sc);
            // The iterator's remove is used so that entries can be dropped during the loop without
            // a concurrent modification error.
            for (Iterator<PlantProcess> it = al.iterator(); it.hasNext();) {
                PlantProcess pp = it.next();
                // processes 26, 27 and 28 are dropped when the plant has no fax module licence
                if ((pp.getPlant()!=null)&&((pp.getProcess().getID()==28L)||(pp.getProcess().getID()==26L)||
                        (pp.getProcess().getID()==27L)))
                {
                    // A failure to read the licence counts the same as having no fax licence, so
                    // the process is removed.
                    boolean hasFaxLicense = false;
                    try {
                        hasFaxLicense= AppServer.getInstance().hasModule(pp.getPlant().getCode(), "FAXMODULE");
                    }catch (Exception ex) {
                        hasFaxLicense= false;
                    }
                    if (!hasFaxLicense) {
                        it.remove();
                    }
                }
            }
        } catch( Exception ex )
        {
            // On failure the error goes to the handler and the method returns whatever al held at
            // that moment, which can be null.
            ExceptionHandlerServer.handle( ex, ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgFail_to_load") );
        }
        return al;
    }

    public ApplicationServer refreshAppicationServerInfo(String hostName, int serverPort, String serverKey)
    {
        ApplicationServer myAppServer = null;
        try
        {
            // The registry is looked up with the upper-cased host name, and the same form is
            // stored back.
            myAppServer = pdApplicationServer.getRegisteredServer(hostName.toUpperCase().toUpperCase(), serverPort);
            myAppServer.setServerName(hostName.toUpperCase());
            myAppServer.setServerPort(serverPort);
            myAppServer.setServerKey(serverKey);

        } catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.handleWithLogOnly( e, "" );
        }
        // Returns null when the lookup throws, because the error is only logged.
        return myAppServer;
    }

    /**
     * Returns the first dialog with an equal code, or null when none matches.
     */
    public Dialogs findDialogByCode(ArrayList<Dialogs> allDlgs, String code)
    {
        for (int i = 0; i < allDlgs.size(); i++)
        {
            Dialogs dlg = allDlgs.get(i);
            if (dlg.getCode().equals(code))
            {
                return dlg;
            }
        }
        return null;
    }

    public File getDirectoryName(boolean forCreateDatabase) throws ServerArchipelException
    {
        File dir = new File("");
        try
        {
            String dirName = ABSFolders.getInstance().getSQLScriptsFolder();
            if (forCreateDatabase)
            {
                dirName = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
            }
            dir = new File(dirName);
            if (dir.isDirectory() == false)
            {
                throw new ServerArchipelException("Directory " + dirName + " not found.", "");
            }
        } catch (Exception ex)
        {
            // After the handler runs, the File is returned even if it is not a directory.
            ExceptionHandlerServer.handle(ex, " ");
        }
        return dir;
    }

    public String getFileName(File dir, String templateFileName) throws ServerArchipelException
    {
        String fileName = null;
        final String template = templateFileName;
        try
        {
            FilenameFilter ff =
                    new FilenameFilter()
                    {

                        @Override
                        public boolean accept(File dir, String name)
                        {
                            // The match is case-insensitive on both the template prefix and the
                            // .sql suffix.
                            return name.toLowerCase().startsWith(template.toLowerCase())
                                    && name.toLowerCase().endsWith(".sql");
                        }
                    };
            String[] files = dir.list(ff);
            if (files == null || files.length <= 0)
            {
                throw new ServerArchipelException("No file starting with " + templateFileName + " found.", "");
            }

            // The last name in the listing is taken. File.list gives no guaranteed order, so which
            // file wins when several match depends on the file system.
            fileName = dir + String.valueOf(File.separatorChar) + files[files.length - 1];
        } catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex, " ");
        }
        // Null is returned when no file matched and the handler did not rethrow.
        return fileName;
    }

    public void updateSystemSettingsForNewPlants(String dirCreateDatabase, String fileSystemSettings)
    {
        File f = null;
        OutputStreamWriter fileOutput = null;
        try
        {
            // The array is sized to exactly the eleven script lines written below. Adding a line
            // needs a larger array, and a spare slot would be written as null.
            String line[] = new String[11];
            int i = 0;
            String logName = dirCreateDatabase + File.separatorChar + "insertnewplantsfromlicense.log";
            // sqlplus stops with the SQL error code on the first failure, so a broken settings
            // script does not run on silently.
            line[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
            line[i++] = "set echo on\r\n";
            // Substitution variables are switched off so that ampersands inside the settings
            // script are passed through literally.
            line[i++] = "set define off\r\n";
            line[i++] = "spool \"" + logName + "\"\r\n";
            line[i++] = "clear sql;\r\n";
            line[i++] = "@\"" + fileSystemSettings + "\"\r\n";
            line[i++] = "clear sql;\r\n";
            line[i++] = "set define on\r\n";
            line[i++] = "set echo off\r\n";
            line[i++] = "spool off\r\n";
            line[i++] = "exit\r\n";
            String commandFileName = "command.file";
            f = new File(dirCreateDatabase + File.separator + commandFileName);
            // Any older command file is removed first so that no stale content survives.
            f.delete();
            f.createNewFile();
            fileOutput = new FileEncodingWriter(f);
            for (i = 0; i < line.length; i++)
            {
                fileOutput.write(line[i]);
            }
            // The file is flushed and closed before sqlplus runs so that the script is complete on
            // disk.
            fileOutput.flush();
            fileOutput.close();

            String dbUrl = ServerMgr.getInstance().getDBConnectionURL();
            String selectedUserName = ServerMgr.getInstance().getDBUser();
            String selectedUserPassword = ServerMgr.getInstance().getDBPassword();

            // The connection string is user/password@url, followed by the command file path in
            // quotes so that paths with spaces still work.
            String command = ServerMgr.getInstance().getDatabaseHomeDir() + File.separator + "bin" + File.separator + "sqlplus "
                    + selectedUserName + "/" + selectedUserPassword
                    + "@" + dbUrl
                    + " \"@" + dirCreateDatabase + File.separator + commandFileName + "\"";
            ABSUtil.executeCommand(ExceptionHandlerServer.getErrorLog(), command);
        } catch (Exception ex)
        {
            // Errors are shown through the dialog handler with a null parent window and are not
            // rethrown.
            ExceptionHandlerServer.handleWithDialog((Dialog) null, ex, "Failed to run System Settings script on new plants!");
        } finally
        {
            // The second close after a normal close is harmless. Close errors are ignored.
            try
            {
                if (fileOutput != null)
                {
                    fileOutput.close();
                    fileOutput = null;
                }
                f = null;
            } catch (IOException ex)
            {
            }
        }
    }
}
