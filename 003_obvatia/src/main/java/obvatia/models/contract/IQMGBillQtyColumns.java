/*
 * Bill-quantity column indexes, placed directly after the basic set's 0 to 8.
 */
package obvatia.models.contract;

public interface IQMGBillQtyColumns {

    int DELSCHEME = 9;
    int BILLQTY = 10;
    
}
