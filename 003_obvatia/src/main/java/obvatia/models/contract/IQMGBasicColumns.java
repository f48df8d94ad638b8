/*
 * Column indexes for the basic quantity-management tables; the bill and circulation-inventory sets
 * continue at 9.
 */
package obvatia.models.contract;

public interface IQMGBasicColumns {

    int CUSTOMER_NUMBER = 0;
    int CUSTOMER_NAME = 1;
    int MAXIMUM = 2;
    int DEP_NO = 3;
    int CP_NO = 4;
    int TOTAL = 5;
    int DEP_DESC = 6;
    int CP_DESC = 7;
    int BU_CODE = 8;
    
}
