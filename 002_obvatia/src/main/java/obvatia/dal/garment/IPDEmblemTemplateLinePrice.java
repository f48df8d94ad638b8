package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of EmblemTemplateLinePrice objects.
 */
public interface IPDEmblemTemplateLinePrice extends IPersistenceDelegate<EmblemTemplateLinePrice> {
}
