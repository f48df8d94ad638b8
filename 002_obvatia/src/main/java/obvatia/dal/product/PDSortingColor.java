package obvatia.dal.product;

import obvatia.bl.product.SortingColor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SortingColor.
 */
@Repository
public class PDSortingColor implements IPDSortingColor {


	@Override
	public ArrayList<SortingColor> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
