/*
 * Exposes special charges as code and description columns for a picker: column 0 gives the code,
 * column 1 the description in the current language, and any other column gives null.
 */
package obvatia.models.billing;

import obvatia.bl.billing.SpecialCharge;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

public final class SpecialChargeComboModel extends ABSCodeDescriptionTableModel
{
   public SpecialChargeComboModel(ArrayList data)
   {
       super(data);
   }

   public Object getValueAt(int row, int col)
   {
       switch (col)
       {
           case 0:
               return ((SpecialCharge)getObjectAt(row)).getCode();
           case 1:
               try
               {
                   // A null anywhere in the description chain is caught and shown as an empty cell
                   // instead of failing the render.
                   return ((SpecialCharge)getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage()).getDescription();
               }
               catch (NullPointerException e)
               {
                   return "";
               }
           default:
               return null;
       }
   }



}
