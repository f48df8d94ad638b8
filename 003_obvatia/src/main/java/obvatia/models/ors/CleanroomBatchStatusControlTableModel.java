/*
 * Shows cleanroom batch DTOs as a 36-column table. getValueAt maps each column index to a DTO
 * getter or a derived value, getColumnName gives the header text from the resource bundle, and
 * getColumnClass gives the type the table uses for each column. The column index is the one
 * contract shared by these methods, so adding or moving a column means changing every switch and
 * NO_OF_COLUMNS together. Server settings are read through ProxyAppServer on each header and
 * visibility query: the weight unit goes into the weight header, and a completion setting of 1
 * hides the washing, drying and folding columns. A nested button-group model pairs batch status
 * codes with status labels.
 */
package obvatia.models.ors;

import obvatia.bl.ors.CleanroomBatchTableRowHelper;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

public class CleanroomBatchStatusControlTableModel extends ABSPOTableModel
{
    /**
     * Header, footer and status texts are looked up by key in this bundle.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
    /**
     * Columns run from 0 to 35, so this must be one more than the highest case in getValueAt,
     * getColumnName and getColumnClass.
     */
    private static final int NO_OF_COLUMNS = 36;
    
    @Override
    public int getColumnCount() 
    {
        return NO_OF_COLUMNS;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        // Get the object from specified row				
        DTOCleanroomBatch cleanroomBatchDTO = (DTOCleanroomBatch)getObjectAt(rowIndex);		
        // return the attribute's value specified by column
        switch(columnIndex)
        {
            case 0:
                return cleanroomBatchDTO.getBatchNumber();
            case 1:
                return cleanroomBatchDTO.getCreationDate();
            case 2:
                return cleanroomBatchDTO.getCreationUserName();
            case 3:
              {
                // Delivery dates, containers and routes are lists on the DTO. They go through
                // CleanroomBatchTableRowHelper.getSingleElementOrMultipleLabel, so the cell gets
                // one value rather than the whole list.
                return CleanroomBatchTableRowHelper.getSingleElementOrMultipleLabel(cleanroomBatchDTO.getDeliveryDateList());
              }
            
            case 4:
                return cleanroomBatchDTO.getPlantDepartmentCode();
            case 5:
                return cleanroomBatchDTO.getBatchStatus();
            case 6:
                return cleanroomBatchDTO.getBatchWeight();
            case 7:
                return cleanroomBatchDTO.getBatchQuantity();
            case 8:
              {
                return CleanroomBatchTableRowHelper.getSingleElementOrMultipleLabel(cleanroomBatchDTO.getCustomerContainerNumberList());
              }
            
            case 9:
              {
                return CleanroomBatchTableRowHelper.getSingleElementOrMultipleLabel(cleanroomBatchDTO.getRouteNumberList());
              }
            
            case 10: return cleanroomBatchDTO.getMachineCode();
            case 11: return cleanroomBatchDTO.getMachineCompartmentCode();
            case 12: return cleanroomBatchDTO.getClosedUser();
            case 13: return cleanroomBatchDTO.getClosedDate();
            case 14: return cleanroomBatchDTO.getWashingUser();
            case 15: return cleanroomBatchDTO.getWashingDate();
            case 16: return cleanroomBatchDTO.getDryingUser();
            case 17: return cleanroomBatchDTO.getDryingDate();
            case 18: return cleanroomBatchDTO.getFoldingUser();
            case 19: return cleanroomBatchDTO.getFoldingDate();
            case 20: return cleanroomBatchDTO.getOutOfCleanroomUser();
            case 21: return cleanroomBatchDTO.getOutOfCleanroomDate();
            case 22: return cleanroomBatchDTO.getCompletionUser();
            case 23: return cleanroomBatchDTO.getCompletionDate();
            case 24: return cleanroomBatchDTO.getRejectedEmployee();
            case 25: return cleanroomBatchDTO.getRejectedDate();
            case 26: return cleanroomBatchDTO.getRejectedReasonDescription();
            case 27: 
                // A cloned batch number of 0 or less is returned as null, so the cell is empty
                // instead of showing 0. For example, 0 gives null and 1234 gives 1234, autoboxed
                // to the Long that getColumnClass declares for column 27.
                long clonedBatchNumber = cleanroomBatchDTO.getClonedBatchNumber();
                if (clonedBatchNumber > 0)
                    return clonedBatchNumber;
                else
                    return null;
                
            // The stored washing duration is turned into a value that matches the Time class
            // declared for column 28.
            case 28: return CleanroomBatchTableRowHelper.getWashingProcessDurationAsTime(cleanroomBatchDTO.getWashingProcessDuration());
            case 29: return cleanroomBatchDTO.isRepairBatch();
            case 30: 
                // The system user ID is resolved to a name through the server proxy on every
                // getValueAt call for this column, once per cell request.
                return ProxyAppServer.getInstance().getSysUserName(cleanroomBatchDTO.getSystemUserID());
            case 31: return cleanroomBatchDTO.getTimestamp();
            case 32: return cleanroomBatchDTO.getBatchCart();
            case 33: return cleanroomBatchDTO.getCancelledEmployee();
            case 34: return cleanroomBatchDTO.getCancelledDate();
            case 35: return cleanroomBatchDTO.getMinSterilizationDate();
        }		
        // Any column index outside 0 to 35 gives null.
        return null;
    }

    @Override
     public String getColumnName(int col)
    {
        // If the setting lookup fails, the error is only logged and this default stays, so the
        // weight header becomes the label followed by a single space.
        String weightUnitSystemSettingValue = "";
        // The weight unit setting is fetched on every getColumnName call for every column, not
        // only for column 6.
        try {
             weightUnitSystemSettingValue = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
         } catch(Exception ex) {
             ExceptionHandler.handleWithLogOnly(ex, "Error");
         }
	switch(col)
        {
            case 0:
                return res.getString("colBatchNumber");
            case 1:
                return res.getString("colCreationDate");
            case 2:
                return res.getString("colCreationUser");
            case 3:
                return res.getString("colDeliveryDate");
            case 4:
                return res.getString("lblPlantDepartment");
            case 5:
                return res.getString("lblStatus");
            case 6:
                // The unit is appended after a space. For example, a setting value of kg gives the
                // batch label followed by " kg".
                return res.getString("colBatch") + " " + weightUnitSystemSettingValue;
            case 7:
                return res.getString("colBatchQuantity");
            case 8:
                return res.getString("colContainer");
            case 9:
                return res.getString("colRoute");
            case 10:
                return res.getString("lblMachine");
            case 11:
                return res.getString("colCompartment");
            case 12:
                return res.getString("colClosedUser");
            case 13:
                return res.getString("colClosedDate");
            case 14:
                return res.getString("colWashingUser");
            case 15: 
                return res.getString("colWashingDate");
            case 16: 
                return res.getString("colDryingUser");
            case 17: 
                return res.getString("colDryingDate"); 
            case 18: 
                return res.getString("colFoldingUser");
            case 19: 
                return res.getString("colFoldingDate");
            case 20:
                return res.getString("colOutOfCleanroomUser");  
            case 21:
                return res.getString("colOutOfCleanroomDate"); 
            case 22:
                return res.getString("colCompletionUser");  
            case 23:
                return res.getString("colCompletionDate"); 
            case 24:
                return res.getString("colRejectedUser"); 
            case 25:
                return res.getString("colRejectedDate");
            case 26:
                return res.getString("colRejectedReason");
            case 27:
                return res.getString("colClonedFromBatch");
            case 28:
                return res.getString("colDurationOfWashingProcess");
            case 29:
                return res.getString("colRepairBatch");
            case 30:
                return res.getString("colSystemUser");
            case 31:
                return res.getString("colTimestamp");
            case 32: 
                return res.getString("colBatchCart");
            case 33:
                return res.getString("colCancelledEmployee");
            case 34:
                return res.getString("colCancelledDate");
             case 35:
                return res.getString("colSterilizationDate");
        }
        // Unknown column indexes have no header and return null.
        return null;
    }
	
    @Override 
    public Class<?> getColumnClass(int col) 
    {
        switch (col) 
        {
            case 0: return Long.class;
            case 1: return Timestamp.class;
            // Column 5 is typed as the nested status button-group model, which pairs the value
            // from getBatchStatus with the code-to-label table defined below.
            case 5: return CleanroomBatchStatusRBBtnGroupModel.class;
            case 6: return Double.class;
            case 7: return Long.class;
            case 13: return Timestamp.class;
            case 15: return Timestamp.class;
            case 17: return Timestamp.class;
            case 19: return Timestamp.class;
            case 21: return Timestamp.class;
            case 23: return Timestamp.class;
            case 25: return Timestamp.class;
            case 27: return Long.class;
            case 28: return Time.class;
            case 29: return Boolean.class;
            case 31: return Timestamp.class;
            case 34: return Timestamp.class;
            // Column 35 uses java.sql.Date, while the other date columns use Timestamp.
            case 35: return Date.class;

            // Every column not listed falls here, including the user-name columns and the
            // list-based columns 3, 8 and 9.
            default: return String.class;
	}
    }	
    
    @Override
    public boolean isColumnSuposeToShow(int columnIndex)
    {
        // The default of 0 keeps the columns visible if the setting cannot be read.
        int systemSettingCleanroomBatchCompletion = 0;
        try {
            systemSettingCleanroomBatchCompletion = ProxyAppServer.getInstance().getIntegerSettingValue("CLEANROOMBATCHCOMPLETION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error");
        }
        // Columns 14 to 19 are the washing, drying and folding user and date pairs. When the
        // setting equals 1 they are hidden whatever the base class decides. Any other value, or a
        // failed lookup, leaves the choice to super.
        if((columnIndex == 14 || columnIndex == 15 || columnIndex == 16 || columnIndex == 17 || 
                columnIndex == 18 || columnIndex == 19) && (systemSettingCleanroomBatchCompletion == 1)){
            return false;
        } else {
            return super.isColumnSuposeToShow(columnIndex); 
        }
    }
    
    @Override
    public Object getColumnFooterValue(int columnIndex) 
    {
       // Column 0 shows the totals label, and the weight and quantity columns show their sums.
       if (columnIndex == 0)
          return res.getString("Totals"); 
      else if (columnIndex == 6 || columnIndex == 7)
            return getSumColumnQuantity(columnIndex);
		
        // Other footer cells get a blank string rather than null.
        return " "; // default value
    }
	
    // Returns the sum of the batches' weights or quantities
    private long getSumColumnQuantity(int columnToSum)
    {
        // The sum covers every row in the model's data array, and each element is cast to
        // DTOCleanroomBatch.
        ArrayList<DTOCleanroomBatch> list = (ArrayList<DTOCleanroomBatch>) getDataArray();
        double sum = 0;
    	
        for (DTOCleanroomBatch cleanroomBatchDto : list)
        {
            // Only getColumnFooterValue calls this, always with 6 or 7. Any other index matches no
            // case and the result is 0.
            switch (columnToSum)
            {
                // The running total keeps fractions; it is cut to a whole number only when
                // returned. For example, 2.6 + 2.6 gives 5.2, returned as 5.
                case 6: sum += cleanroomBatchDto.getBatchWeight(); break; 
                case 7: sum += cleanroomBatchDto.getBatchQuantity(); break;
            }
        }			
        return (long) sum;
    }
	
    /**
     * Status option model: optionValues and optionText are parallel arrays, and index i pairs a
     * status code with its label.
     */
    public static class CleanroomBatchStatusRBBtnGroupModel extends ABSRBBtnGroupModel
    {
        /**
         * Marked transient so the bundle is not serialized with the model. Only the constructor
         * uses it.
         */
        transient ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res"); 
		
        public CleanroomBatchStatusRBBtnGroupModel()
        {				
            // Both arrays are sized for exactly ten options and must stay the same length.
            optionValues = new int[10];
            optionText = new String[10];
			
            optionValues[0] = 0;
            optionText[0] = res.getString("statusOpen");
            optionValues[1] = 1;
            optionText[1] = res.getString("statusClosed");
            optionValues[2] = 2;
            optionText[2] = res.getString("statusComplete");
            optionValues[3] = 3;
            optionText[3] = res.getString("statusRejected");
            optionValues[4] = 4;
            optionText[4] = res.getString("statusWashed");
            optionValues[5] = 5;
            optionText[5] = res.getString("statusDried");
            optionValues[6] = 6;
            optionText[6] = res.getString("statusFolded");
            optionValues[7] = 7;
            optionText[7] = res.getString("statusOutOfCleanRoom");
            optionValues[8] = 8;
            optionText[8] = res.getString("statusPackingInProgress");
            // The last slot carries code 10, not 9, so the codes are not contiguous and must be
            // matched by value rather than by array position. Code 9 has no entry.
            optionValues[9] = 10;
            optionText[9] = res.getString("statusCancelled");
        }
    }
}
