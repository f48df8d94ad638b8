package obvatia.forms.erp;

import obvatia.bl.PersistentObject;

/**
 * A data entry dialog opened from an ERP transfer grid: the grid row is an ERP transfer record,
 * the dialog edits the ABS object that the record maps to.
 */
public interface IErpDataEntryDialog {

    /**
     * @param gridObject the transfer record of the selected row
     * @return the ABS object that the dialog shows for it
     */
    PersistentObject fromGridObjectToPresentationObject(PersistentObject gridObject);
}
