package obvatia.dal.scan;

import obvatia.bl.scan.LossGraceScheme;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of LossGraceScheme objects, implemented by PDLossGraceScheme.
 */
public interface IPDLossGraceScheme extends IPersistenceDelegate<LossGraceScheme> {
}
