/*
 * Presents LabelPrinter rows as a read-only eleven-column table with headers from
 * LabelPrinters_Res. The value, name and class switches share the same column indexes, and
 * getColumnProperty links most columns to property path strings, including a nested path for the
 * print engine description. The generate-print-file column is typed as GenerateFileRBBtnGroup.
 * That group's options depend on whether the current plant has the PWBINTERNET module, which the
 * application server proxy checks when the group is built.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class LabelPrinterTableModel extends ABSPOTableModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("LabelPrinters_Res");

    /**
     * Columns 0 and 1 read through the printer's plant, and column 8 turns the system user ID into
     * a name through the proxy on each read.
     */
    public Object getValueAt(int row, int col) {
        LabelPrinter labelprinter = (LabelPrinter) getObjectAt(row);
        switch (col) {
        case 0:
            return labelprinter.getPlant().getCode();
        case 1:
            return labelprinter.getPlant().getName();
        case 2:
            return labelprinter.getCode();
        case 3:
            return labelprinter.getDescription();
        case 4:
            // A printer without a print engine yields null here instead of reaching the
            // description call.
            return labelprinter.getLabelPrintEngine() == null ? null : labelprinter.getLabelPrintEngine().getDescription();
        case 5:
            return labelprinter.getGeneratePrintFile();
        case 6:
            return labelprinter.getPrintDirectory();
        case 7:
            // Columns 7 and 10 return booleans, which matches the Boolean.class that
            // getColumnClass reports for them.
            return labelprinter.isDefaultLabelPrinter();
        case 8:
            return ProxyAppServer.getInstance().getSysUserName(labelprinter.getSystemUserID());
        case 9:
            return labelprinter.getTimestamp();
        case 10:
            return labelprinter.isActiveLabelPrinter();
        }
        return null;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public int getColumnCount() {
        return 11;
    }

    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colPlantCode");
        case 1:
            return res.getString("colPlantName");
        case 2:
            return res.getString("colCode");
        case 3:
            return res.getString("colDescription");
        case 4:
            return res.getString("colEngine");
        case 5:
            return res.getString("lblGeneratePrintFileBy");
        case 6:
            return res.getString("colDirectory");
        case 7:
            return res.getString("colDefault");
        case 8:
            return res.getString("colSystem_User");
        case 9:
            return res.getString("colTimestamp");
        case 10:
            return res.getString("colActiveLabelPrinter");
        }
        return "";
    }

    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return String.class;
        case 3:
            return String.class;
        case 4:
            return String.class;
        case 5:
            return GenerateFileRBBtnGroup.class;
        case 6:
            return String.class;
        case 7:
            return Boolean.class;
        case 8:
            return String.class;
        case 9:
            return Timestamp.class;
        case 10:
            return Boolean.class;
        }
        return String.class;
    }

    /**
     * Returns a property path for each column, or null where none applies: both plant columns, the
     * system user and the timestamp. Column 4 uses the dotted path labelPrintEngine.description to
     * reach into the engine, and column 5 uses an upper-case name, unlike the others.
     */
    public String getColumnProperty(int col) {
        switch (col) {
        case 0:
            return null;
        case 1:
            return null;
        case 2:
            return "code";
        case 3:
            return "description";
        case 4:
            return "labelPrintEngine.description";
        case 5:
            return "GENERATEPRINTFILE";
        case 6:
            return "printDirectory";
        case 7:
            return "defaultLabelPrinter";
        case 8:
            return null;
        case 9:
            return null;
        case 10:
            return "active";
        }
        return null;
    }

    public static class GenerateFileRBBtnGroup extends ABSRBBtnGroupModel {

        public GenerateFileRBBtnGroup() {

            ABSResourceBundle res = ABSResourceBundle.getBundle("LabelPrinters_Res");
            boolean hasPwbWeb = false;
            try {
                // The module lookup uses the plant code of the current business unit. Any
                // exception is only logged and leaves hasPwbWeb false, so the group falls back to
                // the two base options.
                hasPwbWeb = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBINTERNET");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, "");
            }
            // The array size is chosen up front, 3 with the module and 2 without, so the optional
            // third entry below fits exactly.
            if (hasPwbWeb) {
                optionValues = new int[3];
                optionText = new String[3];
            } else {
                optionValues = new int[2];
                optionText = new String[2];
            }
            // Values 0 and 1 are set on both paths, for generation by server and by client. With
            // the module, value 2 for the web portal goes at index 2, so the values are {0,1,2}
            // instead of {0,1}.
            optionValues[0] = 0;
            optionText[0] = res.getString("rbGeneratePrintFileByServer");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbGeneratePrintFileByClient");
            int idx = 2;
            if (hasPwbWeb) {
                optionValues[idx] = 2;
                optionText[idx] = res.getString("rbGeneratePrintFileByWebPortal");
                idx++;
            }
        }

    }
}
