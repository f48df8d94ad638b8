/*
 * Declares persistence for EmblemTemplate objects, adding a query that takes a List of customer
 * IDs and returns templates as an ArrayList.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of EmblemTemplate objects.
 */
public interface IPDEmblemTemplate extends IPersistenceDelegate<EmblemTemplate> {

	ArrayList<EmblemTemplate> getAllEmblemTemplatesForRA(List<Long> customerIDs) throws ServerArchipelException;
}
