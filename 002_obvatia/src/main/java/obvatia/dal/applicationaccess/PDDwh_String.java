package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of Dwh_String.
 */
@Repository
public class PDDwh_String implements IPDDwh_String {


	@Override
	public void storeAllStringDesc(ArrayList changedDataTranslations) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
