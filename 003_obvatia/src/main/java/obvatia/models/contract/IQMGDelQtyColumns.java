/*
 * Delivery-quantity column indexes 13 to 19, kept above the indexes 0 to 12 that QMGDelQtyTable
 * also uses.
 */
package obvatia.models.contract;

public interface IQMGDelQtyColumns {

    int CUSTOMER_NUMBER = 13;
    int CUSTOMER_NAME = 14;
    int TOTAL = 15;
    int MAXIMUM = 16;
    int DEP_DESC = 17;
    int CP_DESC = 18;
    int BU_CODE = 19;
    
}
