/*
 * Shows scans and counts per distribution point, read through the scan manager's
 * getScansAndCountsPerDistributionPoint. The four setters and setStop only store filters.
 * getCollection turns them into selection conditions when the table is populated, so a caller sets
 * the filters first and then refreshes. The processing business unit is required, while the
 * processing and internal plant departments, the internal business unit and the stop narrow the
 * result only when they are set.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.models.scan.ScansAndCountsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * Scans and counts per distribution point of a stop, for the processing (and internal) business
 * unit and plant department chosen; delivery notes are generated from them.
 */
public class ScansAndCountsTable extends JABSTablePanel implements IScansAndCountsTable {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScansAndCounts_Res");
	private BusinessUnit businessUnitProcessing;
	private PlantDepartment plantDepartmentProcessing;
	private BusinessUnit businessUnitInternal;
	private PlantDepartment plantDepartmentInternal;
	/**
	 * -1 stands for no stop filter; getCollection adds the stop condition only for values of zero
	 * or more, so stop 3 filters on stop 3 and -1 shows every stop.
	 */
	private int stop = -1;

	public ScansAndCountsTable() {
		super(false, 0);
		setTitle(res.getString("titleScansAndCounts"));
	}

	/** @return whether container stickers are printed at this workstation, so the button is offered */
	public static boolean canAddContainerStickerButton() {
		return ABSSettings.getWorkstationSettings().isPrintContainerSticker();
	}

	/** Forgets the conditions of the last read, so the next refresh reads again. */
	public void clearPrevSelectionCriteria() {
		// Clears the criteria held by the base panel, so the next read starts from scratch.
		currentSelectionCriteria = null;
	}

	/** Limits the rows to one stop; -1 for all stops. */
	public void setStop(int stop) {
		this.stop = stop;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (businessUnitProcessing == null) {
			// Without a processing business unit no read is made at all; the result is null rather
			// than an empty list.
			return null;
		}
		// The incoming criteria are reused, so the filters below are added to whatever conditions
		// the caller already set.
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		// Each filter replaces an earlier condition of the same name, so repeated refreshes do not
		// pile up duplicate conditions.
		sc.addConditionWithDeletePrevious("processingBusinessUnit", 1, Long.valueOf(businessUnitProcessing.getID()), 9);
		if (plantDepartmentProcessing != null) {
			sc.addConditionWithDeletePrevious("processingPlantDepartment", 1, Long.valueOf(plantDepartmentProcessing.getID()), 9);
		}
		if (businessUnitInternal != null) {
			sc.addConditionWithDeletePrevious("internalBusinessUnit", 1, Long.valueOf(businessUnitInternal.getID()), 9);
		}
		if (plantDepartmentInternal != null) {
			sc.addConditionWithDeletePrevious("internalPlantDepartment", 1, Long.valueOf(plantDepartmentInternal.getID()), 9);
		}
		if (stop >= 0) {
			sc.addConditionWithDeletePrevious("stop", 1, Integer.valueOf(stop), 9);
		}
		// The server gets the finished criteria and returns the rows grouped per distribution
		// point; the table model is ScansAndCountsTableModel.
		return ProxyAppServer.getInstance().getScanMgr().getScansAndCountsPerDistributionPoint(sc);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ScansAndCountsTableModel();
	}

	/**
	 * The setters do not refresh the table; the new value is used on the next populate.
	 */
	public void setBusinessUnitProcessing(BusinessUnit businessUnitProcessing) {
		this.businessUnitProcessing = businessUnitProcessing;
	}

	public void setPlantDepartmentProcessing(PlantDepartment plantDepartmentProcessing) {
		this.plantDepartmentProcessing = plantDepartmentProcessing;
	}

	public void setBusinessUnitInternal(BusinessUnit businessUnitInternal) {
		this.businessUnitInternal = businessUnitInternal;
	}

	public void setPlantDepartmentInternal(PlantDepartment plantDepartmentInternal) {
		this.plantDepartmentInternal = plantDepartmentInternal;
	}
}
