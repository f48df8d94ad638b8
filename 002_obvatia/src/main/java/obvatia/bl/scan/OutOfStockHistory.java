package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Out Of Stock History of the scan domain, as its callers use it.
 */
public class OutOfStockHistory implements Serializable {

	private static final long serialVersionUID = 1L;


	public OutOfStockHistory(BusinessUnit businessUnit, StockRoom stockRoom, ReasonCode reasonCode, Customer customer, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, boolean flag, int number) {
	}

	public OutOfStockHistory(BusinessUnit businessUnit, StockRoom stockRoom, ReasonCode reasonCode, Customer customer, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, boolean flag, int number, long id) {
	}
}
