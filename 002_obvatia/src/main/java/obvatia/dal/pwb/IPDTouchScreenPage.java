/*
 * Declares the touch-screen page queries: page lists for a customer in several modes, the highest
 * page number and whether pages exist for an application, and the pages for the bag-tag soil
 * count. It extends IPersistenceDelegate for TouchScreenPage, so the generic persistence
 * operations come with it.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.TouchScreenPage;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of TouchScreenPage objects, implemented by PDTouchScreenPage.
 */
public interface IPDTouchScreenPage extends IPersistenceDelegate<TouchScreenPage> {

	/**
	 * Raw ArrayList, as are getAllForTouchScreen and getAllForTouchScreenServiceRegistration, so
	 * callers must cast each element themselves.
	 */
	public ArrayList getPagesAndTSB(SelectionCriteria sc, long customerID, boolean excludeSales, boolean allProductsSetting, int mode)
			throws ServerArchipelException;

	public int getMaxPageNumber(int applicationId) throws ServerArchipelException;

	public boolean existsTouchScreenPageForApplication(int application_id) throws ServerArchipelException;

	public ArrayList<TouchScreenPage> getAllForBagTagSoilCount(long customerID, long distributionPointID)
			throws ServerArchipelException;

	public ArrayList getAllForTouchScreen(long customerID, boolean excludeSales, boolean allProductsSetting, int mode, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList getAllForTouchScreenServiceRegistration(long customerID, SelectionCriteria sc)
			throws ServerArchipelException;
}
