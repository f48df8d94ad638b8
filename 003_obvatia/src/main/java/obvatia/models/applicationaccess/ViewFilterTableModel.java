/*
 * Shows the filter rows of a selection as three read-only columns: the grid column's display name,
 * the comparison operator and the compared value. The operator is returned as an Integer, and the
 * column class names OperatorRBBtnGroup, whose codes include 13 and 14, the two that
 * getValueAtColumn treats as taking no value. No column has a property name.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

public class ViewFilterTableModel extends  ABSPOChildTableModel {

	transient ABSResourceBundle res = ABSResourceBundle.getBundle("SelectionCriteria_Res");
	
	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		
		ViewFilter viewfilter = (ViewFilter)poChild;
		
		switch(col){
		
		case 0:
			
			// A filter without a grid column shows null in the field column.
			String colName = null;
			if(viewfilter.getGridColumn()!=null){
				colName = viewfilter.getGridColumn().getUserFriendlyColumnName();
			}
			return colName;
			
		case 1: return Integer.valueOf(viewfilter.getOperator());
		// "is empty" (13) and "is not empty" (14) take no value
		case 2: return (viewfilter.getOperator() != 13 && viewfilter.getOperator()!= 14)?viewfilter.getValue():null;
		}
		
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Every cell is read-only, whatever the row or column.
		return false;
	}
	@Override
	public int getColumnCount() {
		
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		
		switch(col){
		case 0 : return res.getString("lblFields_Text");
		case 1 : return res.getString("lbl_Operator");
		case 2 : return res.getString("lblValue_Text");
		}
		return null;
	}

	@Override
	public Class getColumnClass(int col) {
		
		switch(col){
		case 0 : return String.class;
		case 1: return OperatorRBBtnGroup.class;
		case 2 : return String.class;
		}
		// Indexes outside 0 to 2 get String here, while getColumnName returns null for them.
		return String.class;
	}

	@Override
	public String getColumnProperty(int col) {
		return null;
	}
	
	public static class OperatorRBBtnGroup extends ABSRBBtnGroupModel{
		/**
		 * Field initializers run before the constructor body, so res is ready when the labels are
		 * read.
		 */
		private ABSResourceBundle res = ABSResourceBundle.getBundle("SelectionCriteria_Res");
		
		public OperatorRBBtnGroup() 
		{
			optionValues = new int[14];
			optionText = new String[14];
			// Fourteen entries hold codes 1 to 8 and 11 to 16. Codes 9 and 10 are absent, so index
			// and code drift apart from index 8 onward; for example, index 10 holds 13.
			optionValues[0]= 1;
			optionText[0] = res.getString("item_equal_to");
			optionValues[1] = 2;
			optionText[1] = res.getString("item_not_equal_to");
			optionValues[2] = 3;
			optionText[2] = res.getString("item_greater_than");
			optionValues[3] = 4;
			optionText[3] = res.getString("item_greater_or_equal_to");
			optionValues[4] = 5;
			optionText[4] = res.getString("item_lower_or_equal_to");
			optionValues[5] = 6;
			optionText[5] = res.getString("item_lower_than");
			optionValues[6] = 7;
			optionText[6] = res.getString("item_like");
			optionValues[7] = 8;
			optionText[7] = res.getString("item_begin_with");
			optionValues[8] = 11;
			optionText[8] = res.getString("item_begin_with_case");
			optionValues[9] = 12;
			optionText[9] = res.getString("like_case_insensitive");
			optionValues[10] = 13;
			optionText[10] = res.getString("is_empty");
			optionValues[11] = 14;
			optionText[11] = res.getString("is_not_empty");
			optionValues[12] = 15;
			optionText[12] = res.getString("ends_with");
			optionValues[13] = 16;
			optionText[13] = res.getString("equals_case_insensitive");
			
	    }
		
	}

}
