/*
 * Shows the lines of a compliancy template, one row per CompliancyTemplateLine, in six columns.
 * The group and compliancy rule numbers are turned into localized labels. Columns 0, 1 and 3 come
 * from the line's ContractAttribute, and columns 2, 4 and 5 come from the line itself. A static
 * helper repeats the group mapping for callers that have no table.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.ContractAttribute;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class ContractAttributeTableModel extends ABSPOChildTableModel
{

    /**
     * Static, so it is loaded once at class initialisation and shared by every instance and by
     * getGroupName.
     */
    private static ABSResourceBundle res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");

    public ContractAttributeTableModel()
    {
    }

    public int getColumnCount()
    {
        return 6;
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0: return res.getString("lblGroup");
            case 1: return res.getString("lblAttributeName");
            case 2: return res.getString("lblCompliancyRule");
            case 3: return res.getString("lblSequenceNumber");
            case 4: return res.getString("lblSystemUser");
            case 5: return res.getString("lblTimestamp");
            default: return null;
        }
    }

    /**
     * Only the sequence number (Double) and the timestamp are not String; an index outside 0 to 5
     * gives null rather than a default class.
     */
    public Class getColumnClass(int column)
    {
        switch (column)
        {
            case 0: return String.class; // group
            case 1: return String.class; // name
            case 2: return String.class; // rule
            case 3: return Double.class; // sequence
            case 4: return String.class; // systemUserID
            case 5: return Timestamp.class; // timestamp
            default: return null;
        }
    }

    protected Object getValueAtColumn(IPOChild poChild, int columnIndex)
    {
        // Rows are template lines, not attributes; the attribute is reached through the line for
        // columns 0, 1 and 3.
        CompliancyTemplateLine ctl = (CompliancyTemplateLine)poChild;
        ContractAttribute ca = ctl.getContractAttribute();
        switch (columnIndex)
        {
            case 0:
            {
                // Groups 1 to 9 map to labels, for example 7 to lblInvoicing; any other number,
                // such as 0 or 10, shows an empty string. This mapping is the same as the one in
                // getGroupName, so a change to one should be made in both.
                switch (ca.getGroupNumber())
                {
                    case 1: return res.getString("lblMiscellaneous");
                    case 2: return res.getString("lblGarmentsSettings");
                    case 3: return res.getString("lblGarmentsLockerManagement");
                    case 4: return res.getString("lblGarmentsCharges");
                    case 5: return res.getString("lblGarmentsWearerFunctions");
                    case 6: return res.getString("lblGarmentsEmblemTemplates");
                    case 7: return res.getString("lblInvoicing");
                    case 8: return res.getString("lblPayment");
                    case 9: return res.getString("lblResidential");
                    default: return "";
                }
            }
            case 1: return ca.getFactoryName();
            case 2:
            {
                // Rule 0 is the suggested label and rules 1 and 2 are the two enforced labels; any
                // other value shows an empty string.
                switch (ctl.getCompliancyRule())
                {
                    case 0: return res.getString("lblContractSugested");
                    case 1:  return res.getString("lblContractEnforced1");
                    case 2:  return res.getString("lblContractEnforced2");
                    default: return "";
                }
            }
            case 3: return ca.getSequenceNumber();
            // The system user ID is resolved to a name through the app server on each cell read.
            case 4: return ProxyAppServer.getInstance().getSysUserName(ctl.getSystemUserID());
            case 5: return ctl.getTimestamp();
            default: return null;
        }

    }
    
    /**
     * Gives the same labels as column 0 for a bare group number, and an empty string outside 1 to
     * 9.
     */
    public static String getGroupName(int groupNumber) {

    	 switch (groupNumber)
         {
             case 1: return res.getString("lblMiscellaneous");
             case 2: return res.getString("lblGarmentsSettings");
             case 3: return res.getString("lblGarmentsLockerManagement");
             case 4: return res.getString("lblGarmentsCharges");
             case 5: return res.getString("lblGarmentsWearerFunctions");
             case 6: return res.getString("lblGarmentsEmblemTemplates");
             case 7: return res.getString("lblInvoicing");
             case 8: return res.getString("lblPayment");
             case 9: return res.getString("lblResidential");
             default: return "";
         }
    }

}
