package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PrinterPerWorkstation objects, implemented by PDPrinterPerWorkstation.
 */
public interface IPDPrinterPerWorkstation extends IPDPOChild<PrinterPerWorkstation> {
}
