package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.FieldsPerDialog;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of FieldsPerDialog objects, implemented by PDFieldsPerDialog.
 */
public interface IPDFieldsPerDialog extends IPersistenceDelegate<FieldsPerDialog> {
}
