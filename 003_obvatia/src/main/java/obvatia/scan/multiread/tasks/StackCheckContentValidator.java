package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadStackCheckStackContents;

import java.util.List;

/**
 * Checks the content of a stack: every item that is not a pack has the customer, product and size
 * of the first item, and no item has other products, mixed customers or an exception.
 */
public class StackCheckContentValidator {

	private List<MultiReadStackCheckStackContents> contentList;

	/**
	 * The content list must be set first and must not be empty.
	 */
	public boolean isValid() {
		MultiReadStackCheckStackContents first = contentList.get(0);
		for (MultiReadStackCheckStackContents mrsc : contentList) {
			if (!mrsc.isPack() && (mrsc.getCustomerID() != first.getCustomerID()
					|| mrsc.getProductID() != first.getProductID()
					|| mrsc.getSizeDefinitionID() != first.getSizeDefinitionID()))
				return false;
			if (mrsc.getOtherProductsQuantity() > 0 || mrsc.getMixedCustomers() > 0 || mrsc.getMultiReadExceptionID() > 0)
				return false;
		}
		return true;
	}

	public void setContentList(List<MultiReadStackCheckStackContents> contentList) {
		this.contentList = contentList;
	}
}
