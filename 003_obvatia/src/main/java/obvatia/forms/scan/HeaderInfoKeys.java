/*
 * Names the fields a scan's header can carry, covering purchase and work orders, products, grades,
 * stock, transfers and cleanroom batches. As enum constants, each has an ordinal fixed by its
 * position, so inserting or reordering entries changes ordinal().
 */
package obvatia.forms.scan;

/*
 * Keys for additional header information passed along with a scan.
 */
public enum HeaderInfoKeys {

    PO_NUMBER,
    PO_ID,
    POL_ID,
    WO_NUMBER,
    WO_ID,
    TO_DO_QTY,
    CUSTOMER,
    WOL_ID,
    PRODUCT_SIZE_DESC,
    PRODUCT_ID,
    SIZE_ID,
    FIN_MET_ID,
    REASON_ID,
    GRADE,
    GRADE_ID,
    ISSUED_GRADE_ID,
    SHORT_QTY,
    CODE_LABEL_ID,
    END_DATE_RENT,
    ITEM_WILL_BE_SOLD,
    STOCKROOM_ID,
    CUSTOMER_OWNED,
    /**
     * name() and valueOf use this mixed-case spelling exactly as written.
     */
    STOCKROOM_LOCATION_IDs,
    IS_TEMPORARY_ID,
    SUPPLIER_ID,
    IS_PASSIVE_STOCK_OWNED,
    UPDATING_TRANSFER_STOCK,
    IS_UNIQUE_STOCK,
    WORK_ORDER_ORIGIN,
    PURCHASE_ORDER_LINE,
    AGE_IN_WEEKS,
    NO_OF_WASHES,
    MODIFICATION1,
    MODIFICATION2,
    MODIFICATION3,
    STOCK_TRANSFER_HEADER,
    STOCK_TRANSFER_LINE,
    LOT_NUMBER,
    UNDO_PICK_AND_RETURN_TO_STOCK,
    IS_OVER_ALL_UNIQUE_ID,
    CLEANROOMBATCH_ID,
    CLEANROOMBATCH_NUMBER

}
