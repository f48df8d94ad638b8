/*
 * Combo box of locker sort groups for one customer, fetched through the garment manager's
 * genericGetAll with selection criteria. The factories build the box either empty or already
 * filled with the customer's active groups, and the refresh methods reload the same model in
 * place. A selected group that is not in the loaded list is drawn highlighted.
 */
package obvatia.models.garment;

import obvatia.bl.garment.LockerSortGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

public class LockerSortGroupComboBox extends JABSComboBox {

	private LockerSortGroupComboModel model;

	private LockerSortGroupComboBox(LockerSortGroupComboModel lockerSortGroupTM) {
		super(lockerSortGroupTM);
		model = lockerSortGroupTM;
	}

	public static LockerSortGroupComboBox createComboBox() {
		// No customer is known yet, so the box starts with an empty list until a refresh call
		// fills it.
		LockerSortGroupComboModel lockerSortGroupTM = new LockerSortGroupComboModel(new ArrayList());
		return new LockerSortGroupComboBox(lockerSortGroupTM);
	}

	public static LockerSortGroupComboBox createComboBox(long customerID) {
		ArrayList data = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Filters on the customer and on lockers whose active value is "Y".
			sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(customerID), 9);
			sc.addCondition("LOCKER_ACTIVE", 1, "Y", 9);

			data = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, LockerSortGroup.class);

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		LockerSortGroupComboModel lockerSortGroupTM = new LockerSortGroupComboModel(data);
		return new LockerSortGroupComboBox(lockerSortGroupTM);
	}

	@Override
	public boolean shouldAppearHightlighted(Object obj){
		if((obj != null) && (obj instanceof LockerSortGroup)){
			// True when the selected group is missing from the list, for example an inactive group
			// that is still assigned after refreshForLocker removed it.
			return !((ABSCodeDescriptionTableModel) this.getModel()).getDataArray().contains(obj);//selected object is not included in the list
		}else
			return false;
	}

	public void refresh(long customerID) {
		refresh(customerID, false);
	}

	/**
	 * Without onlyActive, groups are loaded whatever their active flag.
	 */
	public void refresh(long customerID, boolean onlyActive) {
		ArrayList data = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(customerID), 9);
			if(onlyActive) {
				sc.addCondition("LOCKER_ACTIVE", 1, "Y", 9);
			}
			data = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, LockerSortGroup.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	public void refreshForLocker(long customerID){
		ArrayList data = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER_ID", 1, Long.valueOf(customerID), 9);

			data = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, LockerSortGroup.class);

			// When groups exist, the box is set not-null and inactive groups are removed through
			// the iterator; when there are none, not-null is switched off.
			if (data != null && data.size() > 0){
				setNotNull(true);
				Iterator it = data.iterator();
				while(it.hasNext()) {
					LockerSortGroup group = (LockerSortGroup) it.next();
					if (!group.isActive()){
						it.remove();
					}
				}
			}else{
				setNotNull(false);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}
}
