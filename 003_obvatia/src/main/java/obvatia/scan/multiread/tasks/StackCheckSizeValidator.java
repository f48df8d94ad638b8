/*
 * Mode 1 always passes; any other mode passes only when no row has a nonzero missing quantity.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.scan.multiread.MultiReadFixedParametersManager;

import java.util.List;

public class StackCheckSizeValidator {

	private List<MultiReadStackCheckStackContents> contentList;

	public boolean isValid() {

		// The mode comes from the shared parameter map; a missing "stackmode" entry fails on the
		// int unboxing.
		int currentStackCheckMode = (int) MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");

		return isValid(currentStackCheckMode);
	}

	public boolean isValid(int currentStackCheckMode) {
		if (currentStackCheckMode == 1)
			return true;

		// The list must be set first through setContentList.
		return contentList.stream().filter(item -> item.getMissingQuantity() != 0).count() == 0;

	}

	public void setContentList(List<MultiReadStackCheckStackContents> contentList) {
		this.contentList = contentList;
	}

}
