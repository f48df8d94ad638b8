package obvatia.dal.customer;

import obvatia.bl.customer.PatientDay;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PatientDay objects, implemented by PDPatientDay.
 */
public interface IPDPatientDay extends IPDPOChild<PatientDay> {
}
