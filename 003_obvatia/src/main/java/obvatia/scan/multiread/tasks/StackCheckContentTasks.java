/*
 * Works out how many tags a stack-check table should hold and refreshes item timestamps. The
 * expected count is the first row's stack size, used only when stack mode is 2.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.scan.multiread.MultiReadFixedParametersManager;

import java.util.List;

public class StackCheckContentTasks {

	public int getExpectedNumberOfTags(List<MultiReadStackCheckStackContents> tableList) {
		int expectedNumberOfTags = 0;

		// An empty parameter map gives 0, while getExpectedNoTags gives -1 for any other mode or a
		// null or empty list, so callers can see two different "no count" values.
		if (MultiReadFixedParametersManager.getInstance().getParams().isEmpty())
			return expectedNumberOfTags;

		int currentStackCheckMode = (int) MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");
		expectedNumberOfTags = getExpectedNoTags(tableList, currentStackCheckMode);

		return expectedNumberOfTags;
	}

	public int getExpectedNoTags(List<MultiReadStackCheckStackContents> tableList, int currentStackCheckMode) {
		int expectedNumberOfTags = -1;

		if ((currentStackCheckMode == 2) && (tableList != null) && (tableList.size() > 0))
			expectedNumberOfTags = tableList.get(0).getStackSize();

		return expectedNumberOfTags;
	}

	public void updateTimestampOfValidatedList(List<MultiReadStackCheckStackContents> validatedList) {
		if ((validatedList != null) && (validatedList.size() > 0)) {
			// Each item makes its own clock call, so stamps within one list can differ by a few
			// milliseconds.
			validatedList.forEach(item -> item.setTimestamp(System.currentTimeMillis()));
		}

	}

	public void updateTimestampOfValidatedItem(String idCode, List<MultiReadStackCheckStackContents> validatedList) {
		// Only the first case-insensitive match is stamped; a null idCode matches nothing.
		validatedList.stream()
					 .filter(item -> item.getIDCode().equalsIgnoreCase(idCode))
					 .findFirst().ifPresent(i -> i.setTimestamp(System.currentTimeMillis()));
	}
}
