package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;

/**
 * A table of the garment delivery note form: it lists delivery scans for the processing or
 * internal business unit and plant department chosen on the form.
 */
public interface IGarmentDeliveryNoteTable {

	void actionRefreshGrid();

	void setBusinessUnitProcessing(BusinessUnit businessUnitProcessing);

	void setBusinessUnitInternal(BusinessUnit businessUnitInternal);

	void setPlantDepartment(PlantDepartment plantDepartment, boolean isProcessingPlantDepartment);

	void setIncludeFuture(boolean includeFuture);

	void setIncludeNoDate(boolean includeNoDate);
}
