/*
 * Declares persistence for LabelLayout objects: default layouts per plant and label print engine
 * or per label type, the layout for receiving on stock, and a layout ID for reprinting a unique
 * item's labels.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LabelLayout objects.
 */
public interface IPDLabelLayout extends IPersistenceDelegate<LabelLayout> {

	LabelLayout getDefaultConfiguredLabelLayout(long plantID, long labelPrintEngineID) throws ServerArchipelException;

	LabelLayout getDefaultLabelLayout(int labelType) throws ServerArchipelException;

	LabelLayout getLabelLayoutForReceiveOnStock(int labelType) throws ServerArchipelException;

	long getLayoutForReprintLabels(long uniqueItemID) throws ServerArchipelException;
}
