package obvatia.models.erp;

/**
 * Table model of the ERP delivery point transfer rows (Erp_I_DeliveryPoint).
 */
public class Erp_I_DeliveryPointTableModel extends Erp_I_CustomerEntityTableModel {
}
