package obvatia.dal.contract;

import obvatia.bl.contract.ContractEmbroideryColor;
import obvatia.dal.garment.PDLineEmbroideryColor;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the embroidery colours of the emblems of a contract emblem template (CONTRACTEMBROIDERYCOLOR), the children
 * of the emblem (CONTRACTEMBTEMPLINE), which stores and loads them.
 */
@Repository
public class PDContractEmbroideryColor extends PDLineEmbroideryColor<ContractEmbroideryColor> implements IPDContractEmbroideryColor {

	public PDContractEmbroideryColor() {
		super("CONTRACTEMBROIDERYCOLOR", "CONTRACTEMBTEMPLINE_ID");
	}

	@Override
	protected ContractEmbroideryColor newObject() {
		return new ContractEmbroideryColor();
	}
}
