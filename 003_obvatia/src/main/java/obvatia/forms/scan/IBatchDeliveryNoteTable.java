/*
 * Declares setters for a batch delivery-note table: processing and internal business units, and a
 * plant department with a flag.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;

public interface IBatchDeliveryNoteTable {

    public void setBusinessUnitProcessing(BusinessUnit value);
    
    public void setBusinessUnitInternal(BusinessUnit value);

    public void setPlantDepartment(PlantDepartment plantDepartment, boolean createDN);
    
}
