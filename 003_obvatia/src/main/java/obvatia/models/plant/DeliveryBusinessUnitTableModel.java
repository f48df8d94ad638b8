package obvatia.models.plant;

import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of the deliver-to business units (ORDeliverBusinessUnit rows) of an OR business
 * unit; service days, packing department and deposit locations are edited in the grid.
 */
public class DeliveryBusinessUnitTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

	private JABSPresentationObject parentPresentationObject;
	/** the row last asked for editing, whose plant the packing department editor lists */
	private ORDeliverBusinessUnit currentRec;

	public void setParentPresentationObject(JABSPresentationObject parentPresentationObject) {
		this.parentPresentationObject = parentPresentationObject;
	}

	/**
	 * @return the row that is being edited (the last one the grid asked to edit), null before any
	 */
	public ORDeliverBusinessUnit getCurrentRec() {
		return currentRec;
	}

	/**
	 * Marks the rows as saved: nothing is edited any more.
	 */
	public void resetAnythingEdited() {
		isAnythingEdited = false;
	}

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("lblPlant");
		case 3:
			return res.getString("colORBusinessUnitCode");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("colTimestamp");
		case 6:
			return res.getString("colServiceDays");
		case 7:
			return res.getString("colPackingDepartment");
		case 8:
			return res.getString("colDepositLocationSterile");
		case 9:
			return res.getString("colDepositLocationNonSterile");
		case 10:
			return res.getString("colBUDepositLocationSterile");
		case 11:
			return res.getString("colBUDepositLocationNonSterile");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 5:
			return Timestamp.class;
		case 6:
			return Integer.class;
		case 7:
			return PlantDepartment.class;
		default:
			return String.class;
		}
	}

	/**
	 * Service days, packing department and the deposit locations can be edited; asking for a cell
	 * makes its row the current record.
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		if (col < 6) {
			return false;
		}
		currentRec = (ORDeliverBusinessUnit) getObjectAt(row);
		return currentRec != null;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ORDeliverBusinessUnit)) {
			return null;
		}
		ORDeliverBusinessUnit orDBu = (ORDeliverBusinessUnit) getObjectAt(row);
		BusinessUnit bu = orDBu.getDeliverToBU();
		switch (col) {
		case 0:
			return bu == null ? null : bu.getCode();
		case 1:
			return bu == null ? null : bu.getDescription();
		case 2:
			return bu == null || bu.getPlant() == null ? null : bu.getPlant().getCode();
		case 3:
			return orDBu.getOrBU() == null ? null : orDBu.getOrBU().getCode();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(orDBu.getSystemUserID());
		case 5:
			return orDBu.getTimestamp();
		case 6:
			return Integer.valueOf(orDBu.getServiceDays());
		case 7:
			return orDBu.getPackingDepartment();
		case 8:
			return orDBu.getDepositLocationSterile();
		case 9:
			return orDBu.getDepositLocationNonSterile();
		case 10:
			return bu == null ? null : bu.getDepositLocationSterile();
		case 11:
			return bu == null ? null : bu.getDepositLocationNonSterile();
		default:
			return null;
		}
	}

	/**
	 * Writes the edited cell into the row; the row is flagged changed and so is the parent form.
	 * A packing department with an ID of -1 (the empty choice) clears it.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		ORDeliverBusinessUnit orDBu = (ORDeliverBusinessUnit) getObjectAt(row);
		if (orDBu == null) {
			return;
		}
		BusinessUnit bu = orDBu.getDeliverToBU();
		switch (col) {
		case 6:
			orDBu.setServiceDays(value == null ? 0 : ((Number) value).intValue());
			break;
		case 7:
			PlantDepartment department = (PlantDepartment) value;
			orDBu.setPackingDepartment(department == null || department.getID() == -1 ? null : department);
			break;
		case 8:
			orDBu.setDepositLocationSterile((String) value);
			break;
		case 9:
			orDBu.setDepositLocationNonSterile((String) value);
			break;
		case 10:
			bu.setDepositLocationSterile((String) value);
			break;
		case 11:
			bu.setDepositLocationNonSterile((String) value);
			break;
		default:
			return;
		}
		updateObjectWithoutFire(row, orDBu);
		fireTableRowsUpdated(row, row);
		if (parentPresentationObject != null) {
			parentPresentationObject.setSomethingChanged(true);
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 6:
			return "serviceDays";
		case 7:
			return "packingDepartment";
		case 8:
			return "depositLocationSterile";
		case 9:
			return "depositLocationNonSterile";
		default:
			return null;
		}
	}
}
