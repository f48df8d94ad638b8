package obvatia.dal.scan;

import obvatia.bl.scan.CGPSortBoxUniqueItem;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CGPSortBoxUniqueItem.
 */
@Repository
public class PDCGPSortBoxUniqueItem implements IPDCGPSortBoxUniqueItem {


	@Override
	public ArrayList getCGPSortBoxUniqueItemForSortBox(long cgpSortBoxID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeCGPSortBoxUniqueItem(long cgpSortBoxID, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getCGPSortBoxUniqueItemForUIAndSortBox(long sortBoxID, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void create(CGPSortBoxUniqueItem arg0) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeRecords(String arg0, String arg1, Long arg2, String arg3, Long arg4) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
