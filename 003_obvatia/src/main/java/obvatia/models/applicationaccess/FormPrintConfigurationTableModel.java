/*
 * Shows one row per form print configuration in seven columns: screen, report, preview flag,
 * printer, number of copies, system user and timestamp. getColumnName, getValueAtColumn and
 * getColumnClass all switch on the same column index, 0 to 6. Screen and report names are chosen
 * by the first two letters of the current language code.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class FormPrintConfigurationTableModel extends ABSPOChildTableModel {

    /**
     * Headers come from Workstation_Res, and getColumnName fetches the bundle again if this field
     * is null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public String getColumnName(int col) {
        if (res == null) {
            res = ABSResourceBundle.getBundle("Workstation_Res");
        }
        switch (col) {
            case 0:
                return res.getString("lblScreen");
            case 1:
                return res.getString("lblReport");
            case 2:
                return res.getString("lblPreview2");
            case 3:
                return res.getString("lblPrinter");
            case 4:
                return "#" + res.getString("lblCopies");
            case 5:
                return res.getString("lblSystem_user");
            case 6:
                return res.getString("lblTimestamp");
            default:
                return null;
        }
    }

    /**
     * A NullPointerException anywhere in the chain is caught and shown as an empty cell. That
     * chain runs from the configuration to its report settings, dialogs, printer or language. An
     * index outside 0 to 6 also gives null.
     */
    @Override
    protected Object getValueAtColumn(IPOChild poChild, int col) {
        FormPrintConfiguration dpc = (FormPrintConfiguration) poChild;
        try {
            Language currentLanguage = ABSSettings.getCurrentLanguage();
            switch (col) {
                case 0:
                    // A description stored for the current language wins. Otherwise a numbered
                    // description field is chosen by language prefix: for example a code starting
                    // with "de" returns getDescription3, and an unlisted prefix returns
                    // getDescription.
                    DescriptionObject descObj = dpc.getPredefinedReportSettings().getDialogs().getDescription(currentLanguage);
                    if (descObj != null)
                        return descObj.getDescription();
                    if( currentLanguage.getCode().substring(0, 2).equalsIgnoreCase("NL") ){
                         return dpc.getPredefinedReportSettings().getDialogs().getDescription2();
                    } else if( currentLanguage.getCode().substring(0, 2).equalsIgnoreCase("DE") ){
                        return dpc.getPredefinedReportSettings().getDialogs().getDescription3();
                    } else if( currentLanguage.getCode().substring(0, 2).equalsIgnoreCase("FR") ){
                        return dpc.getPredefinedReportSettings().getDialogs().getDescription4();
                    } else if(currentLanguage.getCode().substring(0, 2).equalsIgnoreCase("DA") ){
                        return dpc.getPredefinedReportSettings().getDialogs().getDescription5();
                    } else  if( currentLanguage.getCode().substring(0, 2).equalsIgnoreCase("ES") ){
                        return dpc.getPredefinedReportSettings().getDialogs().getDescription6();
                    } else {
                        return dpc.getPredefinedReportSettings().getDialogs().getDescription();
                    }
                case 1:
                    // Report names have only Dutch, German and English fields, so every other
                    // language gets the English one.
                    if (currentLanguage.getCode().substring(0, 2).equalsIgnoreCase("NL")) {
                        return dpc.getPredefinedReportSettings().getNlDescription();
                    } else if (currentLanguage.getCode().substring(0, 2).equalsIgnoreCase("DE")) {
                        return dpc.getPredefinedReportSettings().getGeDescription();
                    } else {
                        return dpc.getPredefinedReportSettings().getEnDescription();
                    }
                case 2:
                    return dpc.isPreview();
                case 3:
                    // A shared printer takes precedence over a local one, and with neither set the
                    // cell is empty.
                    if (dpc.getLocalPrinter() == null && dpc.getPrinter() == null) {
                        return null;
                    } else if (dpc.getPrinter() == null) {
                        return dpc.getLocalPrinter().getPrinterName();
                    } else {
                        return dpc.getPrinter().getDescription();
                    }
                case 4:
                    return dpc.getNumberOfCopies();
                case 5:
                    // Every read of this cell makes one getSysUserName call.
                    return ProxyAppServer.getInstance().getSysUserName(dpc.getSystemUserID());
                case 6:
                    return dpc.getTimestamp();
            }
        } catch (NullPointerException e) {
            return null;
        }
        return null;
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return Boolean.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                return Timestamp.class;
            default:
                return null;
        }
    }
}
