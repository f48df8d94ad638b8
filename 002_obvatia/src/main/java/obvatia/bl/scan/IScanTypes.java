package obvatia.bl.scan;

import java.util.Set;

/**
 * Groups of scan types that share a rule in the scan procedures.
 */
public interface IScanTypes {

	/**
	 * Scan types whose scan info always carries the internal and invoice business units of the item:
	 * the inscan (1), the only scan form that checks the item's internal business unit.
	 */
	Set<Integer> CHECK_INTERNAL_BUSINESSUNIT = Set.of(1);
}
