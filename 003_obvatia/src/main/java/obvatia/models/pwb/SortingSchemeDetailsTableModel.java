/*
 * Shows the fields of a sorting scheme as child rows ordered by priority, with headers from
 * "SortingScheme_Res". Each row is an LTXSortingSchemeDetail. Its field number is typed by the
 * nested radio-button model, which labels values 1 to 5. swapRows and removeRow adjust priorities
 * to match the new row order before handing the change to the base class. When the view is sorted,
 * updateIndexesForSwap must be given the current view-to-model mapping first, so that swaps reach
 * the intended objects.
 */
package obvatia.models.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.pwb.LTXSortingSchemeDetail;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

public class SortingSchemeDetailsTableModel extends POSequenceTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("SortingScheme_Res");
    /**
     * Maps a displayed row to a model row for swapRows. While it is null, row numbers are used as
     * given.
     */
    private ArrayList sortedIndexes;

    public SortingSchemeDetailsTableModel()
    {
        super();
    }

    public int getColumnCount()
    {
        return 4;
    }

    public String getColumnName(int col)
    {
        switch(col)
        {
            case 0: return res.getString("colPriority");
            case 1: return res.getString("colField");
            case 2: return res.getString("colSystem_user");
            case 3: return res.getString("lblTimestamp");
            default: return "";
        }
    }

    public Class getColumnClass(int col)
    {
        switch(col)
        {
            case 0: return Short.class;
            case 1: return FieldNumberRBBtnGroup.class;
            case 2: return String.class;
            case 3: return Timestamp.class;
            default: return String.class;
        }
    }

    public Object getValueAtColumn(IPOChild poChild,int col)
    {
        LTXSortingSchemeDetail sortingSchemeDetail=(LTXSortingSchemeDetail)poChild;
        switch(col)
        {
            // Priority is shown as a Short, matching column 0's class.
            case 0: return sortingSchemeDetail.getPriority();
            case 1: return sortingSchemeDetail.getFieldNumber();
            case 2: return ProxyAppServer.getInstance().getSysUserName(sortingSchemeDetail.getSystemUserID());
            case 3: return sortingSchemeDetail.getTimestamp();
        }
        // Columns outside 0 to 3 return an empty string.
        return "";
    }

    public void swapRows(int row1, int row2)
    {
        // Displayed rows are translated to model rows before the objects are fetched, so a sorted
        // view swaps the right details.
        if (sortedIndexes != null)
        {
            row1 = ((Integer)sortedIndexes.get(row1)).intValue();
            row2 = ((Integer)sortedIndexes.get(row2)).intValue();
        }
        LTXSortingSchemeDetail poSchemeDetail1 = (LTXSortingSchemeDetail)getObjectAt(row1);
        LTXSortingSchemeDetail poSchemeDetail2 = (LTXSortingSchemeDetail)getObjectAt(row2);
        // Exchanges the two priorities before the base swap. For example, details with priorities
        // 2 and 3 end up with 3 and 2, so priority follows the new order.
        int priority = poSchemeDetail2.getPriority();
        poSchemeDetail2.setPriority(poSchemeDetail1.getPriority());
        poSchemeDetail1.setPriority(priority);
        super.swapRows(row1,row2);
    }

    public void removeRow(int row)
    {
        // visibleIndexes maps the visible row to its position in objectList. The removed detail is
        // flagged 'I' before the base removal.
        int index = ((Integer)visibleIndexes.get(row)).intValue();
        IPOChild poChild=(IPOChild) objectList.get(index);
        poChild.setDbFlag('I');
        LTXSortingSchemeDetail poSchemeDetail;
        int size = visibleIndexes.size();
        int index1;
        // Rows below the removed one move up a priority
        for (int i = row + 1; i < size; i++)
        {
            index1 = ((Integer)visibleIndexes.get(i)).intValue();
            poChild=(IPOChild) objectList.get(index1);

            // Details flagged 'D' are skipped. The others are flagged 'U' and lowered by one
            // priority. For example, removing priority 2 from 1, 2, 3, 4 turns 3 and 4 into 2 and
            // 3.
            if (poChild.getDbFlag()!='D')
            {
                poChild.setDbFlag('U');
                poSchemeDetail = (LTXSortingSchemeDetail)getObjectAt(i);
                poSchemeDetail.setPriority(poSchemeDetail.getPriority()-1);
            }
        }
        // The base removal runs after renumbering, using the same visible row number.
        super.removeRow(row);
    }

    public void updateIndexesForSwap(ArrayList indexes)
    {
        // Keeps the given list itself. swapRows reads it until it is replaced, or until null is
        // passed to switch the mapping off.
        sortedIndexes = indexes;
    }

    public static class FieldNumberRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res= ABSResourceBundle.getBundle("SortingScheme_Res");

        public FieldNumberRBBtnGroup()
        {
            // There are five fields. Option i holds value i+1, so values run from 1 (department
            // number) to 5 (delivery point code), not from 0.
            optionValues= new int[5];
            optionText= new String[5];
            optionValues[0]= 1; optionText[0]= res.getString("Field_DepartmentNumber");
            optionValues[1]= 2; optionText[1]= res.getString("Field_RoomNumber");
            optionValues[2]= 3; optionText[2]= res.getString("Field_ClientNumber");
            optionValues[3]= 4; optionText[3]= res.getString("Field_ClientSearchName");
            optionValues[4]= 5; optionText[4]= res.getString("Field_DeliveryPointCode");
        }
    }
}
