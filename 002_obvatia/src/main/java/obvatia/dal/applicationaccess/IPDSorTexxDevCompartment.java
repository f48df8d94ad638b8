package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.dal.IPDPOChild;

/**
 * Data access of SorTexxDevCompartment objects, implemented by PDSorTexxDevCompartment.
 */
public interface IPDSorTexxDevCompartment extends IPDPOChild<SorTexxDevCompartment> {
}
