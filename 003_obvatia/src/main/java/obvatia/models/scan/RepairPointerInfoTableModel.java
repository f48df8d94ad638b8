/*
 * Supplies a read-only, three-column Swing table of RepairPointerInfo rows: a combined
 * repair-pointer label, the repair type description and a localized front/back marker. getValueAt
 * and getColumnName both load the RepairPointerInfo_Res bundle on first use into the shared res
 * field, so whichever runs first fills it. Descriptions are read in the current language from
 * ABSSettings. For the pointer label, the default language is tried when the current one is blank.
 */
package obvatia.models.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.scan.RepairPointerInfo;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class RepairPointerInfoTableModel extends ABSPOTableModel{
	/**
	 * Left null until the first getValueAt or getColumnName call loads it.
	 */
	ABSResourceBundle res = null;
	
	/**
	 * Method getValueAt.
	 */
	public Object getValueAt(int row, int col) {
		if(res==null)res = ABSResourceBundle.getBundle("RepairPointerInfo_Res");
		RepairPointerInfo repairpointerinfo = (RepairPointerInfo)getObjectAt(row);
		switch (col) {
			case 0:
				// Without a repair type there is nothing to describe, so the cell stays empty
				// (null) rather than failing on the calls below.
				if(repairpointerinfo.getRepairType()==null)return null;
				DescriptionObject row1Desc=null;
				DescriptionObject row2Desc=null;
				// fall back to the default language when the current language has no description
				row1Desc = repairpointerinfo.getRepairType().getRow1Description(ABSSettings.getCurrentLanguage());
				if(row1Desc==null || row1Desc.getDescription()==null || row1Desc.getDescription().equals(""))row1Desc = repairpointerinfo.getRepairType().getRow1Description(ABSSettings.getDefaultLanguage());
				row2Desc = repairpointerinfo.getRepairType().getRow2Description(ABSSettings.getCurrentLanguage());
				if(row2Desc==null || row2Desc.getDescription()==null || row2Desc.getDescription().equals(""))row2Desc = repairpointerinfo.getRepairType().getRow2Description(ABSSettings.getDefaultLanguage());

				// A description counts as present only when the object and its text are non-null
				// and the text is not exactly "", so a text of spaces still counts. Example: row 1
				// "Left" and row 2 "Sleeve" give "Left Sleeve", while row 1 "Left" with row 2
				// blank gives "Left".
				if((row1Desc!=null && row1Desc.getDescription()!=null&& !row1Desc.getDescription().equals("")) && (row2Desc!=null && row2Desc.getDescription()!=null && !row2Desc.getDescription().equals(""))){
					return row1Desc.getDescription() + " " + row2Desc.getDescription();
				}
				else if(row1Desc!=null && row1Desc.getDescription()!=null && !row1Desc.getDescription().equals("") && (row2Desc==null || row2Desc.getDescription()==null || row2Desc.getDescription().equals(""))){
					return row1Desc.getDescription();
				}
				else if(row2Desc!=null && row2Desc.getDescription()!=null && !row2Desc.getDescription().equals("") && (row1Desc==null || row1Desc.getDescription()==null || row1Desc.getDescription().equals(""))){
					return row2Desc.getDescription();
				}
				else{
					// Both rows are blank in both languages, so the repair type code is shown
					// instead.
					return repairpointerinfo.getRepairType().getCode();
				}
			case 1:
				// Unlike column 0, a missing repair type gives an empty string here rather than
				// null.
				return repairpointerinfo.getRepairType()==null? "":repairpointerinfo.getRepairType().getDescription(ABSSettings.getCurrentLanguage());
			case 2:
				// Relies on res having been loaded at the top of this method.
				return repairpointerinfo.isFront()?res.getString("front"):res.getString("back");
		}
		return null;
	}
	
	/**
	 * Method setValueAt.
	 */
	public void setValueAt(Object objValue, int row, int col) {
	}
	
	/**
	 * Method isCellEditable.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	/**
	 * Method getColumnCount.
	 */
	public int getColumnCount() {
		// Must match the cases handled in getValueAt and getColumnName.
		return 3;
	}
	
	/**
	 * Method getColumnName.
	 */
	public String getColumnName(int col) {
		if(res==null)res = ABSResourceBundle.getBundle("RepairPointerInfo_Res");
		switch (col) {
			case 0:
				return res.getString("colRepairPointer");
			case 1:
				return res.getString("colDescription");
			case 2:
				return res.getString("colFrontBack");
			default:
				return "";
		}
	}
	
	/**
	 * Method getColumnClass.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			default:
				return String.class;
		}
	}
	
	/**
	 * Method getColumnProperty.
	 */
	public String getColumnProperty(int col) {
		
		return null;
	}
}
