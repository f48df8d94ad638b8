package obvatia.swing;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

/**
 * Told when the user sorts a {@link JABSTable} by another column.
 */
public interface SortingChangeListener extends EventListener {

	void sortingChanged(ChangeEvent ce);
}
