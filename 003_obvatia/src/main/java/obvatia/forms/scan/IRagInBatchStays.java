/*
 * Contract for views that hold a list of stays and refresh after stays are selected.
 */
package obvatia.forms.scan;

import java.util.ArrayList;

public interface IRagInBatchStays {

	public ArrayList getStays();

	public void setStays(ArrayList stays);

	public void refreshAfterSelectingStays();

	public void setEnabled(boolean value);
}
