/*
 * Runnable that reports the state of a stack-check content list to registered panel listeners.
 * setContentList must be called before run, since it hands the same list to both validators. run
 * then sends one update_screen event carrying whether the content and the size are invalid, and it
 * does nothing for a null or empty list.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.scan.multiread.view.events.StackCheckPanelEvent;
import obvatia.scan.multiread.view.listeners.StackCheckPanelListener;

import java.util.ArrayList;
import java.util.List;

public class PEDPurgeStackCheckMultiReadTask implements Runnable,
		StackCheckPurgeInterface {

	private StackCheckSizeValidator sizeValidator;
	private StackCheckContentValidator contentValidator;
	private List<MultiReadStackCheckStackContents> contentList;

	/**
	 * Listeners are called in registration order, and a listener added twice is notified twice.
	 */
	private List<StackCheckPanelListener> stackCheckPanelListeners = new ArrayList<>();
	
	public PEDPurgeStackCheckMultiReadTask()  {
		sizeValidator = new StackCheckSizeValidator();
		contentValidator = new StackCheckContentValidator();
	}

	
	@Override
	public void run() {
		if (contentList == null || contentList.size() == 0) { // nothing to do
			return;
		}
		
		// Both flags are negated validity, so true means that check failed; listeners run on the
		// thread that executes this task.
		notifyStackCheckPanelListeners(new StackCheckPanelEvent("update_screen", !contentValidator.isValid(), !sizeValidator.isValid()));

	}

	public void setContentList(
			List<MultiReadStackCheckStackContents> contentList) {
		this.contentList = contentList;
		contentValidator.setContentList(contentList);
		sizeValidator.setContentList(contentList);
	}


	@Override
	public void addStackCheckPanelListener(StackCheckPanelListener listener) {
		stackCheckPanelListeners.add(listener);

	}

	@Override
	public void removeStackCheckPanelListener(StackCheckPanelListener listener) {
		stackCheckPanelListeners.remove(listener);
	}

	@Override
	public void notifyStackCheckPanelListeners(StackCheckPanelEvent event) {
		stackCheckPanelListeners.forEach(listener -> listener
				.stackCheckPanelEventOccurred(event));
	}

}
