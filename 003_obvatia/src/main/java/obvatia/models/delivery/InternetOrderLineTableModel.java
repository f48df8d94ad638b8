/*
 * Shows internet order lines as a 14-column table, reading product, size and finishing-method
 * codes and descriptions, stock figures, quantity, user and timestamp from each row's
 * InternetOrderLine. A line's type (1 or 2, labelled by TypeRBGroup) decides which cells hold
 * values, which are editable and how column 11 is drawn. getValueAt, isCellEditable, setValueAt
 * and getCellClass all branch on that type, so the cells the grid shows as editable are the ones
 * setValueAt writes. A quantity of -999 is shown as an empty cell and is also accepted as input
 * that clears the line's status.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.InternetOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSDynTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

	public class InternetOrderLineTableModel extends ABSPOTableModel implements IABSDynTableModel {
		/**
		 * Loaded per model instance; column headers are looked up in it on each getColumnName
		 * call.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("InternetOrder_Res");
		
		public Object getValueAt(int row, int col) {
			InternetOrderLine line = (InternetOrderLine) getObjectAt(row);
			switch (col) {
				// Product, size and finishing method may be absent; their code and description
				// cells are then null, not an error.
				case 0  : return line.getProduct()==null ? null : line.getProduct().getCode();
				case 1  : return line.getProduct()==null ? null : line.getProduct().getStrDescription();
				case 2  : return line.getSizeDefinition()==null ? null : line.getSizeDefinition().getCode();
				case 3  : return line.getSizeDefinition()==null ? null : line.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage());
				case 4  : return line.getFinishingMethod()==null ? null : line.getFinishingMethod().getCode();
				case 5  : return line.getFinishingMethod()==null ? null : line.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage());
				case 6  : return line.getType();
				// Minimum stock only applies to type 1 lines; for type 2 the cell is empty.
				case 7  : return line.getType()==1 ? Integer.valueOf(line.getMinStock()) : null;
				case 8  : return line.getStandardDeliveryAmount();
				// Quantity appears in column 9 for type 1 and column 10 for type 2, so only one of
				// the two is filled per row; -999 shows as empty.
				case 9  : return line.getType()==1 && line.getQuantity()!=-999 ? Integer.valueOf(line.getQuantity()) : null;
				case 10 : return line.getType()==2 && line.getQuantity()!=-999 ? Integer.valueOf(line.getQuantity()) : null;
				// Only type 2 lines have a fixed-amount flag; getCellClass switches this column to
				// Boolean for them.
				case 11 : return line.getType()==2 ? Boolean.valueOf(line.isFixedAmount()) : null;
				case 12 : return ProxyAppServer.getInstance().getSysUserName(line.getSystemUserID());
				case 13 : return line.getTimestamp();
				default : return null;
			}
		}
		
		public void setValueAt(Object value, int row, int col) {
			InternetOrderLine line = (InternetOrderLine) getObjectAt(row);
			switch (col) {
				case  9: 
				// A null or -999 entry sets status -1 and leaves the stored quantity as it was.
				// Any other number sets status 0 and stores it, e.g. typing 5 in column 10 gives
				// status 0 and quantity 5. A value that is not an Integer throws
				// ClassCastException.
				case 10: if (value==null || ((Integer)value).intValue()==-999) {
								  line.setStatus(-1);
							 } else {
								  line.setStatus(0);
								  line.setQuantity((Integer)value);
							 }
							 break;
				case 11: line.setFixedAmount((Boolean)value);
							break;
			}
		}
		
		public boolean isCellEditable(int row, int col) {
			InternetOrderLine line = (InternetOrderLine) getObjectAt(row);
			// Type 1 lines allow only column 9; every other type allows columns 10 and 11,
			// matching the cells getValueAt fills.
			if (line.getType()==1) return col==9;
			else return col==10 || col==11;
		}
		
		public int getColumnCount() {
			return 14;
		}
		
		public String getColumnName(int col) {
			switch (col) {
				case 0  : return res.getString("Product_Code");
				case 1  : return res.getString("Product_Description");
				case 2  : return res.getString("Size_Code");
				case 3  : return res.getString("Size_Description");
				case 4  : return res.getString("Fin_Method_Code");
				case 5  : return res.getString("Fin_Method");
				case 6  : return res.getString("Count_Order");
				case 7  : return res.getString("Norm_Stock");
				case 8  : return res.getString("StandardDelAmount");
				case 9  : return res.getString("Qty_Stock");
				case 10 : return res.getString("Qty_Order");
				case 11	: return res.getString("Fixed");
				case 12 : return res.getString("System_User1");
				case 13 : return res.getString("Timestamp1");
				default : return "";
			}
		}
		
		public Class getColumnClass(int col) {
			switch (col) {
				case 0  : return String.class;
				case 1  : return String.class;
				case 2  : return String.class;
				case 3  : return String.class;
				case 4  : return String.class;
				case 5  : return String.class;
				// Column 6 holds the type number, which TypeRBGroup turns into its label.
				case 6  : return TypeRBGroup.class;
				case 7  : return Integer.class;
				case 8  : return Integer.class;
				case 9  : return Integer.class;
				case 10 : return Integer.class;
				case 11 : return Integer.class;
				case 12 : return String.class;
				case 13 : return Timestamp.class;
				default : return String.class;
			}	
		}
		
		public String getColumnProperty(int col) {
			return null;
		}
    
    /**
     * Per-cell class: column 11 is Boolean on type 2 rows, so the flag gets a check-box class
     * there, while other rows keep the column-wide Integer class.
     */
    public Class getCellClass(int row, int col) {
    	InternetOrderLine ioLine = (InternetOrderLine) getObjectAt(row);
      if (col==11 && ioLine.getType()==2) return Boolean.class;
      else return getColumnClass(col);
    }
    
		/**
		 * Radio-button model for the line type: value 1 is labelled "Count" and value 2 "Order".
		 */
		public static class TypeRBGroup extends ABSRBBtnGroupModel {
			/**
			 * Static, so one bundle is shared by all TypeRBGroup instances.
			 */
			static ABSResourceBundle res = ABSResourceBundle.getBundle("InternetOrder_Res");
			
			public TypeRBGroup() {
				optionValues = new int[2];
				optionText   = new String[2];
				optionValues[0] = 1;
				optionText[0]   = res.getString("Count");
				optionValues[1] = 2;
				optionText[1]   = res.getString("Order");
			}
		}
	}
