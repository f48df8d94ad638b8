package obvatia.bl.plant;

public interface ICostPriceListDetailsColumns {

	/** the grid columns of the cost price list details, by the index the server reads them */
	int PRODUCT_CODE = 0;
	int PRODUCT_DESCRIPTION = 1;
	int SIZEDEFINITION_DESCRIPTION = 2;
	int FINISHINGMETHOD_DESCRIPTION = 3;
	int PRICE = 4;
	int STARTDATE = 5;
	int SYSTEMUSER = 6;
	int TIMESTAMP = 7;

}
