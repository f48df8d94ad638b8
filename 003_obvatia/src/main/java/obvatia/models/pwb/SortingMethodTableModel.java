/*
 * Shows sorting methods in a table, with headers from "SortingMethod_Res". Each row is an
 * LTXSortingMethod. Columns 3 and 4 are read through the method's linked sorting scheme. The
 * sort-type column is typed as the nested radio-button group model, which labels the values 0 and
 * 1.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class SortingMethodTableModel extends ABSPOTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("SortingMethod_Res");

    public int getColumnCount()
    {
        // There are seven columns, 0 to 6, and getColumnName, getColumnClass and getValueAt each
        // handle all of them.
        return 7;
    }

    public String getColumnName(int col)
    {
        switch(col)
        {
            case 0: return res.getString("lblCode");
            case 1: return res.getString("lblDescription");
            case 2: return res.getString("lblSortType");
            case 3: return res.getString("lblSortingSchemeCode");
            case 4: return res.getString("lblSortingSchemeDescr");
            case 5: return res.getString("colSystem_user");
            case 6: return res.getString("lblTimestamp");
            default: return "";
        }
    }

    public Class getColumnClass(int col)
    {
        switch(col)
        {
            case 0: return String.class;    //Code
            case 1: return String.class;    //Description
            // Typed as the button-group model, so the integer sort type returned by getValueAt is
            // paired with its option labels.
            case 2: return SortTypeRBBtnGroup.class;//Button Group
            case 3: return String.class;    //Sorting Scheme Code
            case 4: return String.class;    //Sorting Scheme Description
            case 5: return String.class;    //System User
            case 6: return Timestamp.class;// Timestamp
            default: return String.class;
        }
    }

    public Object getValueAt(int row, int col)
    {
        LTXSortingMethod sortingMethod = (LTXSortingMethod)getObjectAt(row);
        switch(col)
        {
            case 0: return sortingMethod.getCode();
            case 1: return sortingMethod.getDescription();
            case 2: return sortingMethod.getSortType();
            // getValueAt has no null guard, so a method with no linked scheme makes columns 3 and
            // 4 throw.
            case 3: return sortingMethod.getLtxSortingScheme().getCode();
            case 4: return sortingMethod.getLtxSortingScheme().getDescription();
            // Shows the system user's name from the application server proxy.
            case 5: return ProxyAppServer.getInstance().getSysUserName(sortingMethod.getSystemUserID());
            case 6: return sortingMethod.getTimestamp();
            // Unknown columns return an empty string, not null.
            default: return "";
        }
    }

    public static class SortTypeRBBtnGroup extends ABSRBBtnGroupModel
    {
        public SortTypeRBBtnGroup()
        {
            // The bundle is loaded here because a static nested class cannot reach the outer
            // instance's res field.
            ABSResourceBundle res = ABSResourceBundle.getBundle("SortingMethod_Res");
            optionValues= new int[2];
            optionText= new String[2];
            // There are two options: value 0 labelled by rbSortType_0 and value 1 labelled by
            // rbSortType_1.
            optionValues[0]= 0; optionText[0]= res.getString("rbSortType_0");
            optionValues[1]= 1; optionText[1]= res.getString("rbSortType_1");
        }
    }



}
