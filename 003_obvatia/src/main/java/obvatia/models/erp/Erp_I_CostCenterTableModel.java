package obvatia.models.erp;

/**
 * Table model of the ERP cost center transfer rows (Erp_I_CostCenter).
 */
public class Erp_I_CostCenterTableModel extends Erp_I_CustomerEntityTableModel {
}
