package obvatia.models;

import obvatia.bl.PersistentObject;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractListModel;

/**
 * Default implementation for a abstract list model class , needs a <code>ArrayList</code> of children to work.
 */
public abstract class DefaultChooseListModel extends AbstractListModel {
	/**
	 * The list is used as given, not copied, so changes made to it elsewhere show up in the model.
	 */
	protected ArrayList myData;
	public DefaultChooseListModel() {
		this(new ArrayList());
	}
	public DefaultChooseListModel(ArrayList myData) {
		this.myData = myData;
	}
	public Object getElementAt(int index) {
		return myData.get(index);
	}
	public int getSize() {
		return myData.size();
	}
	/**
	 * populate the model with the children data for a given PersistentObject.
	 * @param po PersistentObject
	 */
	public abstract void populate(PersistentObject po);
	/**
	 * Gets the index at which a given object will be represented in the list.
	 * @param po PersistentObject
	 * @return int
	 */
	public int getIndexToSelect(PersistentObject po) {
		int indiceToSelect = 0;
		Iterator it = myData.iterator();
		while (it.hasNext()) {
			PersistentObject poCrt = (PersistentObject)it.next();
			// Elements are matched on ID alone, not on identity, and a null argument throws here
			// as soon as the list has an element.
			if (poCrt.getID() == po.getID()) {
				return indiceToSelect;
			}
			indiceToSelect++;
		}
		// When no element matches, this equals the list size, which is one past the last valid
		// index; an empty list gives 0.
		return indiceToSelect;
	}
}
