package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.dal.IPDPOChild;

/**
 * Data access of EmblemTemplateLine objects.
 */
public interface IPDEmblemTemplateLine extends IPDPOChild<EmblemTemplateLine> {
}
