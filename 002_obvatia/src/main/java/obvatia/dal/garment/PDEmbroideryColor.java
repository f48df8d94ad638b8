package obvatia.dal.garment;

import obvatia.bl.garment.EmbroideryColor;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the embroidery colours of the emblems of an emblem template (EMBROIDERYCOLOR), the children of the emblem
 * (EMBLEMTEMPLATELINE), which stores and loads them.
 */
@Repository
public class PDEmbroideryColor extends PDLineEmbroideryColor<EmbroideryColor> implements IPDEmbroideryColor {

	public PDEmbroideryColor() {
		super("EMBROIDERYCOLOR", "EMBLEMTEMPLATELINE_ID");
	}

	@Override
	protected EmbroideryColor newObject() {
		return new EmbroideryColor();
	}
}
