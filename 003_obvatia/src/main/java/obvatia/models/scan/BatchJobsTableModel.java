/*
 * Shows BatchJob objects in a read-only four-column table: batch number, maximum delivery date,
 * status and the workstation it is in use at. Its nested StatusRBBtnGroup is separate from the one
 * in BatchJobContentTableModel. It offers only the codes 1 and 2, with their own resource keys.
 */
package obvatia.models.scan;

import obvatia.bl.scan.BatchJob;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class BatchJobsTableModel extends ABSPOTableModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // The cast assumes every row is a BatchJob.
            BatchJob  bj = (BatchJob)getObjectAt(rowIndex); 
            switch(columnIndex)
            {
                case 0: return bj.getBatchnumber();
                case 1: return bj.getMaxDeliveryDate();
                case 2: return bj.getStatus();
                case 3: return bj.getUseAtWorkstation();
            }
            return null;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        public int getColumnCount()
        {
            return 4;
        }

        public String getColumnName(int columnIndex)
        {
            // Reloads the bundle if the field is null before resolving the four header keys.
            if(res == null)
                res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
            switch (columnIndex)
            {
                case 0: return res.getString("Batch_");
                case 1: return res.getString("Del_Date1");
                case 2: return res.getString("Status1");
                case 3: return res.getString("In_Progress_At");
            }
            return "";
        }

        public Class getColumnClass(int columnIndex)
        {
            switch (columnIndex)
            {
                case 0: return Long.class;
                case 1: return Date.class;
                // Column 3 and any unlisted index fall back to String.
                case 2: return StatusRBBtnGroup.class;
            }
            return String.class;
        }
        
        /**
         * Holds two options, code 1 paired with the "New1" text and code 2 with the "In_Progress1"
         * text, index for index in the inherited arrays.
         */
        public static class StatusRBBtnGroup extends ABSRBBtnGroupModel
        {
            ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
            
            public StatusRBBtnGroup()
            {
                optionValues = new int[2];
                optionText = new String[2];

                optionValues[0] = 1;
                optionText[0] = res.getString("New1");
                optionValues[1] = 2;
                optionText[1] = res.getString("In_Progress1");
            }
        }
    }
