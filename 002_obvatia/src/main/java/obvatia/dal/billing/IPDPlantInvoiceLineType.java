package obvatia.dal.billing;

import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PlantInvoiceLineType objects, implemented by PDPlantInvoiceLineType.
 */
public interface IPDPlantInvoiceLineType extends IPDPOChild<PlantInvoiceLineType> {

	public boolean isInvoiceLineTypeDefinedPerPlant(int type) throws ServerArchipelException;
}
