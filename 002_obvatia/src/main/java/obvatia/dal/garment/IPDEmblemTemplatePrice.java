package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of EmblemTemplatePrice objects.
 */
public interface IPDEmblemTemplatePrice extends IPersistenceDelegate<EmblemTemplatePrice> {
}
