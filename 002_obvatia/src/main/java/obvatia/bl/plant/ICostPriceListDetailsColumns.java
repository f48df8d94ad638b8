package obvatia.bl.plant;

/**
 * ICost Price List Details Columns of the plant domain, as its callers use it.
 */
public interface ICostPriceListDetailsColumns {

}
