/*
 * Two-column combo model for locker sort groups: column 0 shows the sort group number and column 1
 * its description, with a null cell if reading the description hits a null.
 */
package obvatia.models.garment;

import obvatia.bl.garment.LockerSortGroup;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

class LockerSortGroupComboModel extends ABSCodeDescriptionTableModel {


	public LockerSortGroupComboModel(ArrayList data) {
		super(data);
	}

	@Override
	public Object getValueAt(int row, int col) {

		switch(col) {
			case 0:  return ((LockerSortGroup)this.getObjectAt(row)).getLockerSortGroupNumber();
			case 1:{
				try{
					return ((LockerSortGroup)this.getObjectAt(row)).getDescription();
				}catch(NullPointerException npe){
					return null;
				}
			}
		}
		return null;
	}
}
