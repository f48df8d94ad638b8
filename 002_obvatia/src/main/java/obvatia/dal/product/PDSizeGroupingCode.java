package obvatia.dal.product;

import obvatia.bl.product.SizeGroupingCode;
import obvatia.dal.PDCodeDescription;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the size grouping codes that size definitions are grouped under for alternative sizes
 * (table SIZEGROUPINGCODE): code and description. A list's criteria name the codes' own columns and, as the products in
 * stock form does, the products whose sizes are grouped under them: PRODUCTGROUP_CODE (the code of the product's group),
 * FROM_PRODUCT_CODE and TO_PRODUCT_CODE (the product's code).
 */
@Repository
public class PDSizeGroupingCode extends PDCodeDescription<SizeGroupingCode> implements IPDSizeGroupingCode {

	/** a code once a row with each product whose sizes (PRODUCTSIZE) are grouped under it */
	private static final String OF_PRODUCTS = "select distinct SIZEGROUPINGCODE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from (select SGC.*,"
			+ " P.CODE PRODUCT_CODE, PG.CODE PRODUCTGROUP_CODE from SIZEGROUPINGCODE SGC left join SIZEDEFINITION SD on SD.SIZEGROUPINGCODE_ID ="
			+ " SGC.SIZEGROUPINGCODE_ID left join PRODUCTSIZE PS on PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID left join PRODUCT P on"
			+ " P.PRODUCT_ID = PS.PRODUCT_ID left join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID) SIZEGROUPINGCODE";

	public PDSizeGroupingCode() {
		super("SIZEGROUPINGCODE");
	}

	@Override
	protected String selectWhere(String sqlWhere) {
		return sqlWhere == null ? super.selectWhere(null) : OF_PRODUCTS + " where " + sqlWhere;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("PRODUCTGROUP_CODE".equals(property))
			return "PRODUCTGROUP_CODE";
		if ("FROM_PRODUCT_CODE".equals(property) || "TO_PRODUCT_CODE".equals(property))
			return "PRODUCT_CODE";
		return super.getDBColumnByProperty(property);
	}

	@Override
	protected SizeGroupingCode newObject() {
		return new SizeGroupingCode(0);
	}
}
