/*
 * A table model for a product list, built on ABSDefaultTableModel. The constructor first asks the
 * app server which modules the current business unit's plant has, reads two integer system
 * settings and checks the database code, and caches all of these in fields. It then passes the
 * module flags to a ProductTableRowHelper, which turns each product object into a row, and
 * registers 82 columns (indexes 0 to 81) with localized headers. isColumnSuposeToShow uses the
 * cached flags to hide columns by index, so the order of the addColumn calls and the index checks
 * must stay in step. Nested radio-button group models supply the option values and labels used by
 * the exchange method, soil count and put-up type columns.
 */
package obvatia.models.product;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.product.ProductTableRowHelper;
import obvatia.forms.product.MerchandiseTypeRBBtnGroupModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.ITableRowHelper;
import obvatia.util.StringAsNumber;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ProductTableModel extends ABSDefaultTableModel {

    /**
     * Transient, so Java serialization skips it; the constructor loads the same bundle again
     * before it builds the column headers.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
    /**
     * Created once in the constructor from the cached module flags, and used by both getRowHelper
     * and mapObjectToRow.
     */
    transient ProductTableRowHelper productTableRowHelper;
    /**
     * The module flags are read once, during construction. A module enabled or disabled later is
     * not seen until a new model is created.
     */
    private boolean hasCentralStock;
    private boolean hasEdiFakt;
    private boolean hasApparelInterface;
    private boolean hasMicross;
    private boolean hasLoadOptimizer;
    private boolean hasBatchJob;
    private boolean hasBDE;
    private boolean isLST;
    private boolean hasBklInternet;
    private boolean hasBudgetProtection;
    private boolean hasMatStorageModule;
    private boolean hasMisInterface;
    private boolean hasCustomGarmentCharge;
    private boolean hasCleanroomBatches;
    /**
     * Read from the PACKWEIGHTCALCULATION setting. Only the value 1 shows column 69; a failed
     * lookup stores 0, which hides it.
     */
    private int packWeightCalculation;
    /**
     * Read from the VOLUMEUNITPACK setting. Only the value 1 shows column 70, and a failed lookup
     * stores 0.
     */
    private int volumeUnitPack;
    private boolean hasUHFReader;

    public ProductTableModel() {
        // This call must come first. The helper below receives the flags by value, so building it
        // earlier would give it the default false for every module.
        loadModulesSystemSettingsAndDBCodes();
        // The booleans are positional and are not in the order the fields are declared. Swapping
        // two arguments would compile and silently change which module drives which row value. The
        // two integer settings are not passed here; they only affect column visibility.
        productTableRowHelper = new ProductTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage(),
                hasEdiFakt, hasApparelInterface, hasMatStorageModule, hasMisInterface,
                hasMicross, hasLoadOptimizer, hasBatchJob, hasBDE, isLST, hasCentralStock,
                hasBklInternet, hasBudgetProtection, hasCustomGarmentCharge, hasCleanroomBatches, hasUHFReader);
        res = ABSResourceBundle.getBundle("Product_Res");
        // Each column's index is its position in this sequence, matching the COLUMN_n key. The
        // fifth argument is a property name or dotted path such as productGroup.code, or null for
        // derived values such as the group description at index 4. Only this ID column passes
        // false as the fourth argument.
        addColumn("COLUMN_0", "ID", Long.class, false, null);
        addColumn("COLUMN_1", res.getString("Code"), StringAsNumber.class, true, "code");
        addColumn("COLUMN_2", res.getString("Description"), String.class, true, "description");
        addColumn("COLUMN_3", res.getString("Product_Group_Code"), String.class, true, "productGroup.code");
        addColumn("COLUMN_4", res.getString("Product_Group"), String.class, true, null);
        addColumn("COLUMN_5", res.getString("Pack_Seq_"), Integer.class, true, "packingSequence");
        addColumn("COLUMN_6", res.getString("Pack"), Boolean.class, true, "pack");
        addColumn("COLUMN_7", res.getString("Active"), Boolean.class, true, "active");
        addColumn("COLUMN_8", res.getString("lblPackAmount_Text"), Integer.class, true, "packingAmount");
        addColumn("COLUMN_9", res.getString("GarmentSet"), Boolean.class, true, "garmentSet");
        addColumn("COLUMN_10", res.getString("Model"), Boolean.class, true, null);
        addColumn("COLUMN_11", res.getString("Occupancy_Related"), Boolean.class, true, "occupancyRelated");
        addColumn("COLUMN_12", res.getString("Special_Size"), Boolean.class, true, "specialSize");
        addColumn("COLUMN_13", res.getString("Volume_Units"), Long.class, true, "volumeUnits");
        addColumn("COLUMN_14", res.getString("Theoretical_Weight"), Double.class, true, "theoreticalWeight");
        addColumn("COLUMN_15", res.getString("Legacy_Product_Code"), String.class, true, "legacyProductCode");
        addColumn("COLUMN_16", res.getString("System_User_ID"), String.class, true, null);
        addColumn("COLUMN_17", res.getString("Timestamp"), Timestamp.class, true, null);
        addColumn("COLUMN_18", res.getString("Fabric_Code"), String.class, true, "fabric.code");
        addColumn("COLUMN_19", res.getString("Fabric_Description"), String.class, true, null);
        addColumn("COLUMN_20", res.getString("Color_Code"), String.class, true, "color.code");
        addColumn("COLUMN_21", res.getString("Color_Description"), String.class, true, null);
        addColumn("COLUMN_22", res.getString("Supplier_Supplier"), Integer.class, true, "supplier.supplierNumber");
        addColumn("COLUMN_23", res.getString("Supplier_Name"), String.class, true, "supplier.name");
        addColumn("COLUMN_24", res.getString("Size_Type_Code"), String.class, true, "sizeType.code");
        addColumn("COLUMN_25", res.getString("Size_Type_Description"), String.class, true, null);
        addColumn("COLUMN_26", res.getString("Washing_Process_Code"), String.class, true, "washingProcess.code");
        addColumn("COLUMN_27", res.getString("Washing_Process"), String.class, true, null);
        addColumn("COLUMN_28", res.getString("Weighing_Category"), String.class, true, "weighingCategory.code");
        addColumn("COLUMN_29", res.getString("Weighing_Category1"), String.class, true, null);
        addColumn("COLUMN_30", res.getString("Parent_Product_Code"), String.class, true, "parentProduct.code");
        addColumn("COLUMN_31", res.getString("Parent_Product"), String.class, true, null);
        addColumn("COLUMN_32", res.getString("Registration_Unit"), String.class, true, null);
        addColumn("COLUMN_33", res.getString("Registration_Unit1"), Integer.class, true, null);
        addColumn("COLUMN_34", res.getString("LongDescription"), String.class, true, "longDescription");
        addColumn("COLUMN_35", res.getString("ShortDescription"), String.class, true, "shortDescription");
        // This column uses MerchandiseTypeRBBtnGroupModel from the forms package as its class,
        // while the put-up, soil count and exchange method columns use the nested groups defined
        // below.
        addColumn("COLUMN_36", res.getString("lblTypeOfMerchandise"), MerchandiseTypeRBBtnGroupModel.class, true, "typeOfMerchandise");
        addColumn("COLUMN_37", res.getString("cbMaxWashes"), Integer.class, true, "maxWashes");
        addColumn("COLUMN_38", res.getString("lblPutUpType"), PutUpTypeRBGroup.class, true, "putUpType");
        addColumn("COLUMN_39", res.getString("cmbSoilCountMethod"), ProductSoilCountedRBGroup.class, true, "soilCountMethod");
        addColumn("COLUMN_40", res.getString("cbRecordPassiveStock"), Boolean.class, true, "recordPassiveStock");
        addColumn("COLUMN_41", res.getString("cmbExchangeMethod"), ExchangeMethodRBGroup.class, true, "exchangeMethod");
        addColumn("COLUMN_42", res.getString("cbUniquePoolAllowed"), Boolean.class, true, "uniquePoolItem");
        addColumn("COLUMN_43", res.getString("lblFinishingCode"), String.class, true, "finishingcode");
        addColumn("COLUMN_44", res.getString("TaxGroupCode"), String.class, true, "taxgroup.code");
        addColumn("COLUMN_45", res.getString("TaxGroupDescr"), String.class, true, null);
        // Index 46 is shown only when the database code matches the LST customer code.
        addColumn("COLUMN_46", res.getString("lblRanking"), String.class, true, "RANKING");
        addColumn("COLUMN_47", res.getString("lblSquareMeters_Text"), Double.class, true, "squareMeters");
        // Index 48 is the reverse of the other module columns: it is hidden when the EDIFAKT
        // module is present.
        addColumn("COLUMN_48", res.getString("lblFulfillmentGroup"), String.class, true, "fulfillmentgroup");
        addColumn("COLUMN_49", res.getString("lblEAN"), String.class, true, null);
        addColumn("COLUMN_50", res.getString("cbStoreInActiveStockLocation"), Boolean.class, true, "storeActiveStockLocation");
        addColumn("COLUMN_51", res.getString("lblMisProduct"), String.class, true, "misproduct");
        // Indexes 52 through 59, up to the dry program column, are shown only together, under the
        // MICROSS module.
        addColumn("COLUMN_52", res.getString("spStorageLine"), Integer.class, true, "storageLine");
        addColumn("COLUMN_53", res.getString("spOverFlowLine"), Integer.class, true, "overFlowLine");
        addColumn("COLUMN_54", res.getString("spOverFlowLine2"), Integer.class, true, "overFlowLine2");
        addColumn("COLUMN_55", res.getString("spCleanLine"), Integer.class, true, "cleanLine");
        addColumn("COLUMN_56", res.getString("lblAmberWeight"), Double.class, true, "amberWeight");
        addColumn("COLUMN_57", res.getString("lblRedWeight"), Double.class, true, "redWeight");
        addColumn("COLUMN_58", res.getString("lblOverWeight"), Double.class, true, "overWeight");
        addColumn("COLUMN_59", res.getString("lblDryProgram"), Integer.class, true, "dryProgram");
        addColumn("COLUMN_60", res.getString("spMaxCartQty"), Integer.class, true, "maxcartqty");
        addColumn("COLUMN_61", res.getString("spOptimaFactor"), Integer.class, true, "optimafactor");
        addColumn("COLUMN_62", res.getString("cmbDefaultProvisionGroup_Text"), Integer.class, true, "defaultprovisiongroup_id");
        // Indexes 63 to 65 depend on CENTRALSTOCK, and 66 and 67 on LOADOPTIMIZER.
        addColumn("COLUMN_63", res.getString("stockRoomCode_Text"), String.class, true, null);
        addColumn("COLUMN_64", res.getString("stockRoomDesc_Text"), String.class, true, null);
        addColumn("COLUMN_65", res.getString("fixedStockroom_Text"), Boolean.class, true, null);
        addColumn("COLUMN_66", res.getString("lblPackingGroup"), Integer.class, true, null);
        addColumn("COLUMN_67", res.getString("lblPackingType"), String.class, true, null);
        addColumn("COLUMN_68", res.getString("lblMinApprovalQty"), Integer.class, true, "minApprovalQty");
        addColumn("COLUMN_69", res.getString("lblTotalPackWeight"), Double.class, true, "totalPackWeight");
        addColumn("COLUMN_70", res.getString("lblPackVolumeUnits"), Double.class, true, "packVolumeUnits");
        addColumn("COLUMN_71", res.getString("lblMaterialMaintenanceProtection"), Boolean.class, true, "materialBudgetProtection");
        addColumn("COLUMN_72", res.getString("lblCustomGarmentCharge"), Boolean.class, true, "customGarmentCharge");
        addColumn("COLUMN_73", res.getString("lblCleanRoomBatchPairScan"), Boolean.class, true, "cleanRoomBatchPairScan");
        // From here to index 80 the fifth argument is a label with spaces and abbreviations rather
        // than a camel-case property, and is passed exactly as written. Isolated columns with no
        // visibility rule are always shown: indexes 0–45, 49, and these attachment columns at
        // 74–80.
        addColumn("COLUMN_74", res.getString("lblAttachmAdditionalInfo_Text"), Boolean.class, true, "Att. Additional Info");
        addColumn("COLUMN_75", res.getString("lblAttachmCertificates_Text"), Boolean.class, true, "Att. Certificates");
        addColumn("COLUMN_76", res.getString("lblAttachmProductDataSheetIntern_Text"), Boolean.class, true, "Att. Product Data Sheet Intern");
        addColumn("COLUMN_77", res.getString("lblAttachmProductDataSheetExtern_Text"), Boolean.class, true, "Att. Product Data Sheet Extern");
        addColumn("COLUMN_78", res.getString("lblAttachmInternalMeasurementTable_Text"), Boolean.class, true, "Att. Prod Data Int Measurement");
        addColumn("COLUMN_79", res.getString("lblAttachmMiscellaneous_Text"), Boolean.class, true, "Att. Miscellaneous");
        addColumn("COLUMN_80", res.getString("lblAttachmTechnicalSketches_Text"), Boolean.class, true, "Att. Tecnical Sketches");
        // The last column, index 81. It is shown only when the UHFREADER module is present.
        addColumn("COLUMN_81", res.getString("lblUHFTagged_Text"), Boolean.class, true, "uhfTagged");

    }

    /**
     * Makes 17 separate lookups through ProxyAppServer and caches the results. Each lookup catches
     * its own exceptions, so one failing module check does not stop the rest.
     */
    private void loadModulesSystemSettingsAndDBCodes() {
        hasCentralStock = hasCentralStock();
        hasEdiFakt = hasEdiFakt();
        hasApparelInterface = hasApparelInterface();
        hasMicross = hasMicross();
        // This flag governs column 60 and also columns 66 and 67.
        hasLoadOptimizer = hasLOADOPTIMIZER();//59 load opti
        hasBatchJob = hasBATCHJOB();//60
        hasBDE = hasBDE();//61
        hasBklInternet = hasBKLINTERNET();
        hasBudgetProtection = hasBudgetProtection();
        hasMatStorageModule = hasMatStorageModule();
        hasMisInterface = hasMisInterface();
        hasCustomGarmentCharge = hasCustomGarmentCharge();
        hasCleanroomBatches = hasCleanroomBatches();
        packWeightCalculation = getSSPACKWEIGHTCALCULATION();
        volumeUnitPack = getSSVOLUMEUNITPACK();
        isLST = isLST();
        hasUHFReader = hasUHFReader();
    }

    /**
     * The branches are tested in order and the first match decides. The earlier branches return
     * false only when their module is missing and otherwise fall through to the final true. The
     * later branches return the flag or setting test directly. For example, index 48 with EDIFAKT
     * present returns false; index 69 with PACKWEIGHTCALCULATION equal to 2 returns false.
     * Inserting a column in the constructor shifts every later index and breaks these checks.
     */
    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {

        if (columnIndex == 46 && !isLST) {
            return false;
        } else if (columnIndex == 47 && !hasApparelInterface) {
            return false;
        } else if (columnIndex == 48 && hasEdiFakt) {
            return false;
        } else if (columnIndex == 50 && !hasMatStorageModule) {
            return false;
        } else if (columnIndex == 51 && !hasMisInterface) {
            return false;
        } else if ((columnIndex == 52 || columnIndex == 53 || columnIndex == 54 || columnIndex == 55
                || columnIndex == 56 || columnIndex == 57 || columnIndex == 58 || columnIndex == 59) && !hasMicross) {
            return false;
        } else if (columnIndex == 60 && !hasLoadOptimizer) {
            return false;
        } else if (columnIndex == 61 && !hasBatchJob) {
            return false;
        } else if (columnIndex == 62 && !hasBDE) {
            return false;
        } else if ((columnIndex == 63 || columnIndex == 64 || columnIndex == 65) && !hasCentralStock) {
            return false;
        } else if (columnIndex == 66 || columnIndex == 67) {
            return hasLoadOptimizer;
        } else if (columnIndex == 68) {
            return hasBklInternet;
        } else if (columnIndex == 69) {
            return packWeightCalculation == 1;
        } else if (columnIndex == 70) {
            return volumeUnitPack == 1;
        } else if (columnIndex == 71) {
            return hasBudgetProtection;
        } else if (columnIndex == 72) {
            return hasCustomGarmentCharge;
        } else if (columnIndex == 73) {
        	return hasCleanroomBatches;
        } else if (columnIndex == 81) {
        	return hasUHFReader;
        }
        return true;
    }

    /**
     * Checks whether the current business unit's plant has a named module. Any exception is caught
     * and gives false, including a null anywhere in the business unit to plant to code chain. A
     * failure therefore hides the related columns instead of breaking construction. The module
     * checks that follow use the same pattern with a different key.
     */
    public boolean hasCentralStock() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasBATCHJOB() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean hasBDE() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BDE");
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean hasEdiFakt() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKT");
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean hasApparelInterface() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE");
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * From here the module checks are static, so other code can call them without building a table
     * model; the five checks above are instance methods.
     */
    public static boolean hasMatStorageModule() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSTORAGE");
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean hasMisInterface() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MISINTERFACE");
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean hasMicross() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MICROSS");
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean hasLOADOPTIMIZER() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOADOPTIMIZER");
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean hasBKLINTERNET() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean hasBudgetProtection() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean hasCustomGarmentCharge() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMGARMENTCHARGE");
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean hasUHFReader() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFREADER");
        } catch (Exception ex) {
            return false;
        }
    }
    
    public static boolean hasCleanroomBatches() {
        try {
            return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES");
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads an integer system setting and returns 0 on any exception. isColumnSuposeToShow treats
     * 0 like any value other than 1, which hides the column.
     */
    public static int getSSPACKWEIGHTCALCULATION() {
        try {
            return ProxyAppServer.getInstance().getIntegerSettingValue("PACKWEIGHTCALCULATION");
        } catch (Exception ex) {
            return 0;
        }
    }
    
    public static int getSSVOLUMEUNITPACK() {
        try {
            return ProxyAppServer.getInstance().getIntegerSettingValue("VOLUMEUNITPACK");
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Compares the server's database code with the LST customer code, ignoring case. A null
     * database code gives false through equalsIgnoreCase, and any exception also gives false,
     * which hides column 46.
     */
    public boolean isLST() {
        try {
            return CustomerCode.LST.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public ITableRowHelper getRowHelper() {
        return productTableRowHelper;
    }

    /**
     * Delegates to the row helper; the returned raw list holds the cell values that the helper
     * produces for the object.
     */
    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        return productTableRowHelper.mapObjectToRow(obj);
    }

    /**
     * Each factory call builds a new group, and each group loads its own resource bundle when it
     * is created.
     */
    public static ABSRBBtnGroupModel createExchangeMethodRBGroupModel() {
        return new ProductTableModel.ExchangeMethodRBGroup();
    }

    public static ABSRBBtnGroupModel createProductSoilCountedRBGroupModel() {
        return new ProductTableModel.ProductSoilCountedRBGroup();
    }

    public static ABSRBBtnGroupModel createPutUpTypeRBGroupModel() {
        return new ProductTableModel.PutUpTypeRBGroup();
    }

    /**
     * Returns the same soil count option set as createProductSoilCountedRBGroupModel, with values
     * 0 to 3.
     */
    public static ABSRBBtnGroupModel createProductDefaultGradedRBGroupModel() {
        return new ProductTableModel.ProductSoilCountedRBGroup();
    }

    /**
     * Fills the optionValues and optionText arrays inherited from ABSRBBtnGroupModel. The two
     * arrays are parallel and must have the same length. The stored values start at 1, so a stored
     * 3 selects position 2.
     */
    public static class ExchangeMethodRBGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = obvatia.util.ABSResourceBundle.getBundle("Product_Res");

        public ExchangeMethodRBGroup() {
            // 0 - Delayed -- 1 | 1 - Straight -- 2 | 2 - Standard -- 3
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbDelayed");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbStraight");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbStandard");
        }
    }

    /**
     * The only group here where each option's value equals its position (0 to 3). It takes its
     * labels from the ProductListPerCustomer_Res bundle, not Product_Res.
     */
    public static class ProductSoilCountedRBGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = obvatia.util.ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

        public ProductSoilCountedRBGroup() {
            optionValues = new int[4];
            optionText = new String[4];

            optionValues[0] = 0;
            optionText[0] = res.getString("rb1NoSoilCount");

            optionValues[1] = 1;
            // This key and the next two end in a space and are passed exactly as written; removing
            // the space would change the key that is looked up.
            optionText[1] = res.getString("rb1Manual ");

            optionValues[2] = 2;
            optionText[2] = res.getString("rb2Auto_Return ");

            optionValues[3] = 3;
            optionText[3] = res.getString("rb3Weight_Based ");
        }
    }

    /**
     * Offers four or five put-up options, depending on whether the plant has the PACKERS module.
     * The module is checked once, when the group is created.
     */
    public static class PutUpTypeRBGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
        private boolean hasPackers;

        public PutUpTypeRBGroup() {
            try {
                // On failure the exception is only logged, and the group falls back to the
                // four-option layout.
                hasPackers = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PACKERS");
            } catch (Exception e) {
                {
                    ExceptionHandler.handleWithLogOnly(e, "");
                    hasPackers = false;
                }
            }

            // With PACKERS the values are 1 to 5 and position 2 is labeled as a packer. Without it
            // the values are 1 to 4 and position 2 is labeled as a default tag. The stored value 3
            // therefore means different things on different plants.
            optionValues = new int[hasPackers ? 5 : 4];
            optionText = new String[hasPackers ? 5 : 4];

            optionValues[0] = 1;
            optionText[0] = res.getString("rb1PackingNote");

            optionValues[1] = 2;
            optionText[1] = res.getString("rb2BulkPutUp");

            optionValues[2] = 3;
            optionText[2] = hasPackers ? res.getString("rb3Packer") : res.getString("rb3DefaultTag");

            optionValues[3] = 4;
            optionText[3] = res.getString("rb4BulkPutUpScanPerRoute");
            // The same flag sized the arrays, so index 4 exists whenever this branch runs.
            if (hasPackers) {
                optionValues[4] = 5;
                optionText[4] = res.getString("rb5PackerLooseLinen");
            }
        }
    }
}
