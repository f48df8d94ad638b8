package obvatia.dal.uhf;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dal.IPDPOChild;

/**
 * Data access of WorkstationUHFReader objects, implemented by PDWorkstationUHFReader.
 */
public interface IPDWorkstationUHFReader extends IPDPOChild<WorkstationUHFReader> {
}
