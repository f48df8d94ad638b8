package obvatia.dal.ors;

import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UniqueORPackRagContents.
 */
@Repository
public class PDUniqueORPackRagContents implements IPDUniqueORPackRagContents {

	@Override
	public void deleteORPackRagContentsForRaggedItem(long uniqueORPackContentsID, long raggedItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<UniqueORPackRagContents> getAllUniqueORPackRagContentsForRaggedItem(long raggedItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
