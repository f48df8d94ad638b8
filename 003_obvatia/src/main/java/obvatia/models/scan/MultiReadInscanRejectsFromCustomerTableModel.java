package obvatia.models.scan;

/**
 * The customer's rejects of the current inscan batch (MultiReadInscanBatchContents rows): product description, size
 * description and quantity, with the total quantity in the footer, as the inscan batch's contents are shown.
 */
public class MultiReadInscanRejectsFromCustomerTableModel extends MultiReadBatchContentsTableModel {
}
