package obvatia.dal.scan;

import obvatia.bl.scan.LossGraceScheme;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDCodeMLDescription;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the loss grace schemes (LOSSGRACESCHEME) whose steps LOSSGRACESCHEMEDETAIL holds, with their descriptions
 * per language in LOSSGRACESCHEME_DESC; the loss grace scheme combo lists them by code.
 */
@Repository
public class PDLossGraceScheme extends PDCodeMLDescription<LossGraceScheme> implements IPDLossGraceScheme {

	@Autowired
	public PDLossGraceScheme(DescriptionObjectPDHelper pdDescriptionObject) {
		super("LOSSGRACESCHEME", pdDescriptionObject);
	}

	@Override
	protected LossGraceScheme newObject() {
		return new LossGraceScheme();
	}
}
