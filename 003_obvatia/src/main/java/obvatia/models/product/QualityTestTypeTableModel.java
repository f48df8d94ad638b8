package obvatia.models.product;

import obvatia.models.POCodeMLDescriptionTableModel;

/**
 * Table model of QualityTestType rows, a code with descriptions in several languages: code, description, system user,
 * timestamp, as its super class POCodeMLDescriptionTableModel holds them.
 */
public class QualityTestTypeTableModel extends POCodeMLDescriptionTableModel {
}
