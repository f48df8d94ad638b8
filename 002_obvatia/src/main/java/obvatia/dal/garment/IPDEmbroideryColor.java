package obvatia.dal.garment;

import obvatia.bl.garment.EmbroideryColor;
import obvatia.dal.IPDPOChild;

/**
 * Data access of EmbroideryColor objects, implemented by PDEmbroideryColor.
 */
public interface IPDEmbroideryColor extends IPDPOChild<EmbroideryColor> {
}
