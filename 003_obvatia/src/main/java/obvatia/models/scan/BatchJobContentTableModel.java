/*
 * Lists BatchJobContent entries, one per department in a batch, as a read-only eight-column table.
 * It shows customer, department, bulk flag, planned delivery date, any other batch linked to the
 * department, and status. The status column is typed with the nested StatusRBBtnGroup class. That
 * class pairs the status codes 1 to 4 with localized labels.
 */
package obvatia.models.scan;

import obvatia.bl.scan.BatchJobContent;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class BatchJobContentTableModel extends ABSPOTableModel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        BatchJobContent bjc = (BatchJobContent)getObjectAt(rowIndex);
        switch(columnIndex)
        {
            // Columns 0 to 3 follow department and customer links without null checks, so a row
            // lacking either throws a NullPointerException.
            case 0: return bjc.getDepartment().getCustomer().getNumber();
            case 1: return bjc.getDepartment().getCustomer().getName();
            case 2: return bjc.getDepartment().getNumber();
            case 3: return bjc.getDepartment().getDescription();
            case 4: return bjc.isBulk();
            case 5: return bjc.getPlannedDeliveryDate();
            case 6: return bjc.getOtherBatchLinkedToDepartment();
            case 7: return bjc.getStatus();
        }
        return null;
    }

   public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    public int getColumnCount()
    {
        return 8;
    }

    public String getColumnName(int columnIndex)
    {
        // Reloads the bundle if the field has been cleared, so header lookups always have a
        // bundle.
        if(res == null)
            res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
        switch (columnIndex)
        {
            case 0: return res.getString("Customer_");
            case 1: return res.getString("Name");
            case 2: return res.getString("Dept_");
            case 3: return res.getString("Description");
            case 4: return res.getString("Bulk");
            case 5: return res.getString("Del_Date");
            case 6: return res.getString("Other_Batch_");
            case 7: return res.getString("Status");
        }
        return "";
    }

    public Class getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0: return Long.class;
            case 1: return String.class;
            case 2: return Long.class;
            case 3: return String.class;
            case 4: return Boolean.class;
            case 5: return Date.class;
            // The status column declares the nested option-group class instead of a value type;
            // column 6 and unlisted indices fall back to String.
            case 7: return StatusRBBtnGroup.class;
        }
        return String.class;
    }
    
    /**
     * Fills the inherited parallel arrays so that each index pairs a status code with its label,
     * for example code 3 with the text for "Released". Both arrays must keep the same length.
     */
    public static class StatusRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
        
        public StatusRBBtnGroup()
        {
            optionValues = new int[4];
            optionText = new String[4];

            optionValues[0] = 1;
            optionText[0] = res.getString("New");
            optionValues[1] = 2;
            optionText[1] = res.getString("In_Progress");
            optionValues[2] = 3;
            optionText[2] = res.getString("Released");
            optionValues[3] = 4;
            optionText[3] = res.getString("Processed");
        }
    }
}
