package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * A table of the scans and counts form: its rows are read for the processing and internal
 * business unit and plant department chosen on the form.
 */
public interface IScansAndCountsTable {

	Collection getCollection(SelectionCriteria conditions) throws Exception;

	void deleteRecord(long id) throws Exception;

	void actionRefreshGrid();

	void setBusinessUnitProcessing(BusinessUnit businessUnitProcessing);

	void setPlantDepartmentProcessing(PlantDepartment plantDepartmentProcessing);

	void setBusinessUnitInternal(BusinessUnit businessUnitInternal);

	void setPlantDepartmentInternal(PlantDepartment plantDepartmentInternal);
}
