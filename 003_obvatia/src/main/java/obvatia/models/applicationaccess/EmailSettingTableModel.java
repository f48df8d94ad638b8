/*
 * Shows e-mail settings in a table and builds the list of document types a setting can be made
 * for. init declares nine columns, and mapObjectToRow turns each EmailSetting into a row in that
 * same order. In that row the numeric document type becomes a label through getDocumentTypes, and
 * the system user ID becomes a name through the application server. The nested radio button group
 * also uses getDocumentTypes: when it is built, it asks the server which modules the current
 * business unit's plant has. It then counts the options those modules allow and fills two parallel
 * arrays with codes and labels.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.CustomerCode;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

public class EmailSettingTableModel extends ABSDefaultTableModel {

    /**
     * Column headers and document type labels come from the EmailSetting_Res bundle.
     * getDocumentTypes takes the bundle as an argument, so this model and the nested group each
     * pass their own copy.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("EmailSetting_Res");

    public EmailSettingTableModel() {
        init();
    }

    public void init() {
        // mapObjectToRow adds values in the order these columns are declared, so a column added or
        // moved here must be matched there. The ID column is the only one passed false in the
        // fourth argument. Like the system user and timestamp columns, it has no property name in
        // the last argument.
        addColumn("Column_0", "ID", Long.class, false, null);
        addColumn("Column_1", res.getString("Document_Type"), String.class, true, "documentType");
        addColumn("Column_2", res.getString("From_Account"), String.class, true, "fromAccount");
        addColumn("Column_3", res.getString("Subject"), String.class, true, "subject");
        addColumn("Column_4", res.getString("CC"), String.class, true, "toCC");
        addColumn("Column_5", res.getString("BCC"), String.class, true, "toBCC");
        addColumn("Column_6", res.getString("Delay"), String.class, true, "Delay");
        addColumn("Column_7", res.getString("System_User"), String.class, true, null);
        addColumn("Column_8", res.getString("Timestamp"), Timestamp.class, true, null);
    }

    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        ArrayList row = new ArrayList();
        EmailSetting emailSetting = (EmailSetting) obj;
        row.add(emailSetting.getID());
        // The stored code is shown as its label. For example 3 gives the PurchaseOrder text, and
        // an unlisted code such as 7 gives the unknown-type text.
        row.add(getDocumentTypes(res, emailSetting.getDocumentType()));
        row.add(emailSetting.getFromAccount());
        row.add(emailSetting.getSubject());
        row.add(emailSetting.getToCC());
        row.add(emailSetting.getToBCC());
        row.add(emailSetting.getDelay());
        // getSysUserName is called once per row, so filling the table costs one server call per
        // setting.
        row.add(ProxyAppServer.getInstance().getSysUserName(emailSetting.getSystemUserID()));
        row.add(emailSetting.getTimestamp());
        return row;
    }

    /**
     * Maps a document type code to its label from the given bundle. Codes 7, 11 and 27 to 32,
     * anything above 34 and anything below 1 have no case and fall to the default label. A new
     * type therefore needs a case here as well as an entry in DocumentTypeRBBtnGroup.
     */
    public static String getDocumentTypes(ABSResourceBundle res, int index) {
        switch (index) {
            case 1:
                return res.getString("Invoice");
            case 2:
                return res.getString("Statement");
            case 3:
                return res.getString("PurchaseOrder");
            case 4:
                return res.getString("ForgotPassword");
            case 5:
                return res.getString("webWorkOrder");
            case 6:
                return res.getString("invoiceJobChecklist");
            case 8:
                return res.getString("logMessage");
            case 9:
                return res.getString("deliveryNoteConsignmentNote");
            case 10:
                return res.getString("stockCountOrder");
            case 12:
                return res.getString("proofOfDelivery");
            case 13:
                return res.getString("onSiteSoilScan");
            case 14:
                return res.getString("ShipmentList");
            case 15:
                return res.getString("CommissionReport");
            case 16:
                return res.getString("WearerWebLoginCredentials");
            case 17:
                return res.getString("RecalculationNormStockLevels");
            case 18:
                return res.getString("RecalculationStandardDeliveries");
            case 19:
                return res.getString("IncidentalInventory");
            case 20:
                return res.getString("ContainerUsageReport");
            case 21:
                return res.getString("ProcessedORPacks");
            case 22:
                return res.getString("UnattendedUHFReaderStatusChanged");
            case 23:
                return res.getString("futurePlannedDeliveries");
            case 24:
                return res.getString("clientInvoices");
            case 25:
                return res.getString("overuseNotification");
            case 26:
                return res.getString("stockReservationQtyCheck");
            case 33:
                return res.getString("importPaymentNotification");
            case 34:
                return res.getString("customerPOException");
            default:
                return res.getString("Unknown_Document_Type");
        }

    }

    /**
     * Radio button options for the document type, limited to the types whose modules the current
     * plant has. Each value is a code that getDocumentTypes understands and each label comes from
     * it, so both arrays describe the same option at the same position.
     */
    public static class DocumentTypeRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("EmailSetting_Res");

        public DocumentTypeRBBtnGroup() {
            boolean hasInvoiceJob;
            try {
                // Each module lookup is wrapped on its own, and each uses the plant code of the
                // current business unit. A failure goes to ExceptionHandler and leaves that flag
                // false, so one failed check hides only its own option rather than breaking the
                // whole group.
                hasInvoiceJob = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEJOBS");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                hasInvoiceJob = false;
            }

            boolean hasInterTrade;
            try {
                hasInterTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERTRADE");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                hasInterTrade = false;
            }

            boolean hasLVMInternet;
            try {
                hasLVMInternet = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LVMINTERNET");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                hasLVMInternet = false;
            }
            boolean hasOMDINTERFACE;
            try {
                hasOMDINTERFACE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "OMDINTERFACE");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                hasOMDINTERFACE = false;
            }
            boolean hasRouteAssistantSoilScan;
            try {
                hasRouteAssistantSoilScan = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTSOILSCAN");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                hasRouteAssistantSoilScan = false;
            }
            boolean hasShipmentList;
            try {
                hasShipmentList = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SHIPMENTLIST");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                hasShipmentList = false;
            }
            // From here the flags start as false, so the catch blocks need not reset them; a
            // failure has the same effect as above.
            boolean hasCommission = false;
            try {
                hasCommission = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            // The commission type needs both the COMMISSION module and this setting equal to
            // exactly 1. Any other value, or a failed read that leaves 0, keeps type 15 out.
            int commissionExtension = 0;
            try {
                commissionExtension = ProxyAppServer.getInstance().getIntegerSettingValue("COMMISSIONEXTENSION");
            } catch (Exception ex) {
                // Unlike the module checks, a failure reading this setting is only logged.
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }

            boolean hasBKLInternet = false;
            try {
                hasBKLInternet = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            boolean hasWearerWeb = false;
            try {
                hasWearerWeb = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERWEB");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            boolean hasAverageBasedNormStock = false;
            try {
                hasAverageBasedNormStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AVERAGEBASEDNORMSTOCK");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            boolean hasAverageBasedStandards = false;
            try {
                hasAverageBasedStandards = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AVERAGEBASEDSTANDARDS");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            boolean hasKNT = false;
            try {
                hasKNT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            boolean hasORS = false;
            try {
                hasORS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORS");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            boolean hasIncidentalInventory = false;
            try {
                hasIncidentalInventory = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INCIDENTALINVENTORY");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            boolean hasUHFReaderWithPositiveValue = false;
            try {
                // The UHF reader type counts only when the module exists and its module value is a
                // positive whole number.
                hasUHFReaderWithPositiveValue = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFREADER");
                if (hasUHFReaderWithPositiveValue) {
                    String moduleUHFReaderParameter = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFREADER");
                    int moduleUHFReaderValue;
                    // A value that is not a number throws NumberFormatException. The catch below
                    // then reports it and turns the flag off.
                    if (moduleUHFReaderParameter.length() > 0 && Integer.parseInt(moduleUHFReaderParameter) > 0) {
                        // Example: a module value of "3" gives 3 and keeps the flag, while "0",
                        // "-2" or an empty string give 0, which clears the flag below.
                        moduleUHFReaderValue = Integer.parseInt(moduleUHFReaderParameter);
                    } else {
                        moduleUHFReaderValue = 0;
                    }
                    if (moduleUHFReaderValue == 0) {
                        hasUHFReaderWithPositiveValue = false;
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                // This also catches a NullPointerException from length() if the module value comes
                // back null; in every case the flag ends up false.
                hasUHFReaderWithPositiveValue = false;
            }
            boolean hasPWBBASIS;
            try {
                hasPWBBASIS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                hasPWBBASIS = false;
            }
            boolean hasWISBASIS = false;
            try {
                hasWISBASIS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WISBASIS");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            boolean hasBKLBASIS = false;
            try {
                hasBKLBASIS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLBASIS");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            // dbCode stays null if the lookup fails. equalsIgnoreCase(null) then returns false, so
            // the ANF-only stock reservation type is left out.
            String dbCode = null;
            try {
                dbCode = ProxyAppServer.getInstance().getDatabaseCode();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            boolean hasERPINTEGRATION = false;
            try {
                hasERPINTEGRATION = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ERPINTEGRATION");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            // First pass: count the options so the arrays can be sized exactly. Seven options are
            // always offered (codes 1 to 5, 8 and 9), and each condition below adds one. Every
            // condition here must appear again in the filling pass below. Otherwise idx runs past
            // the array with ArrayIndexOutOfBoundsException, or trailing slots stay 0 and null.
            int nrmax = 7;
            if (hasInvoiceJob) {
                nrmax++;
            }
            if (hasLVMInternet) {
                nrmax++;
            }
            if (hasOMDINTERFACE) {
                nrmax++;
            }
            if (hasRouteAssistantSoilScan) {
                nrmax++;
            }
            if (hasShipmentList) {
                nrmax++;
            }
            // This compound test is repeated in the filling pass, and both copies must change
            // together.
            if (hasCommission && commissionExtension == 1) {
                nrmax++;
            }
            // Wearer web credentials need both BKLINTERNET and WEARERWEB, and ORS further down
            // counts only together with LVMINTERNET.
            if (hasBKLInternet && hasWearerWeb) {
                nrmax++;
            }
            if (hasAverageBasedNormStock) {
                nrmax++;
            }
            if (hasAverageBasedStandards) {
                nrmax++;
            }
            if (hasKNT) {
                nrmax++;
            }
            if (hasLVMInternet && hasORS) {
                nrmax++;
            }
            if (hasIncidentalInventory) {
                nrmax++;
            }
            if (hasUHFReaderWithPositiveValue) {
                nrmax++;
            }
            if (hasPWBBASIS) {
                nrmax++;
            }
            // Either basis module adds a single option, not two.
            if (hasBKLBASIS || hasWISBASIS) {
                nrmax++;
            }
            if (CustomerCode.ANF.getCode().equalsIgnoreCase(dbCode)) {
                nrmax++;
            }
            if (hasInterTrade) {
                nrmax++;
            }
            if (hasERPINTEGRATION) {
                nrmax++;
            }
            // optionValues and optionText are not declared in this class, so they come from
            // ABSRBBtnGroupModel. They are filled in parallel, position by position.
            optionValues = new int[nrmax];
            optionText = new String[nrmax];

            // The five types that are always present take the fixed positions 0 to 4.
            optionValues[0] = 1;
            optionText[0] = EmailSettingTableModel.getDocumentTypes(res, 1);
            optionValues[1] = 2;
            optionText[1] = EmailSettingTableModel.getDocumentTypes(res, 2);
            optionValues[2] = 3;
            optionText[2] = EmailSettingTableModel.getDocumentTypes(res, 3);
            optionValues[3] = 4;
            optionText[3] = EmailSettingTableModel.getDocumentTypes(res, 4);
            optionValues[4] = 5;
            optionText[4] = EmailSettingTableModel.getDocumentTypes(res, 5);

            // idx is the next free position, and the post-increment after each label moves it on.
            // Example: with only INVOICEJOBS and LVMINTERNET, nrmax is 9 and the values come out
            // as 1, 2, 3, 4, 5, 6, 8, 9, 10, leaving idx at 9.
            int idx = 5;

            if (hasInvoiceJob) {
                optionValues[idx] = 6;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 6);
            }

            // Codes 8 and 9 are always offered, but they come after the optional 6, so their
            // positions shift by one when invoice jobs are present.
            optionValues[idx] = 8;
            optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 8);
            optionValues[idx] = 9;
            optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 9);

            if (hasLVMInternet) {
                optionValues[idx] = 10;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 10);
            }
            if (hasOMDINTERFACE) {
                optionValues[idx] = 12;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 12);
            }
            if (hasRouteAssistantSoilScan) {
                optionValues[idx] = 13;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 13);
            }
            if (hasShipmentList) {
                optionValues[idx] = 14;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 14);
            }

            if (hasCommission && commissionExtension == 1) {
                optionValues[idx] = 15;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 15);
            }
            if (hasBKLInternet && hasWearerWeb) {
                optionValues[idx] = 16;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 16);
            }
            if (hasAverageBasedNormStock) {
                optionValues[idx] = 17;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 17);
            }
            if (hasAverageBasedStandards) {
                optionValues[idx] = 18;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 18);
            }
            if (hasKNT) {
                optionValues[idx] = 20;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 20);
            }
            if (hasLVMInternet && hasORS) {
                optionValues[idx] = 21;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 21);
            }

            // Options appear in the order written here, not by code: 19 follows 20 and 21, and 33
            // follows 26. The counting pass checks inter-trade before ERP integration, but its
            // order does not matter, only that each condition is counted once.
            if (hasIncidentalInventory) {
                optionValues[idx] = 19;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 19);
            }
            if (hasUHFReaderWithPositiveValue) {
                optionValues[idx] = 22;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 22);
            }
            if (hasPWBBASIS) {
                optionValues[idx] = 24;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 24);
            }
            if (hasBKLBASIS || hasWISBASIS) {
                optionValues[idx] = 25;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 25);
            }
            if (CustomerCode.ANF.getCode().equalsIgnoreCase(dbCode)) {
                optionValues[idx] = 26;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 26);
            }
            if (hasERPINTEGRATION) {
                optionValues[idx] = 33;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 33);
            }
            // This is the last option; once both passes agree, idx equals nrmax after it.
            if (hasInterTrade) {
                optionValues[idx] = 34;
                optionText[idx++] = EmailSettingTableModel.getDocumentTypes(res, 34);
            }
        }
    }
}
