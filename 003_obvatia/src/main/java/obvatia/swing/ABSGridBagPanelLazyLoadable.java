/*
 * Links tab selection to lazy data loading: setup stores the LazyLoadableData, gives it the tab
 * parent and registers this panel as its observer. Call it before load, getTabParent or onNotify,
 * since all three use that data. A tab change marks the panel active and loads; onNotify reloads
 * only while active and unloaded.
 */
package obvatia.swing;

import obvatia.forms.lazyloadable.LazyLoadableData;
import obvatia.forms.lazyloadable.LazyLoadableDataObserver;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Grid bag panel that loads its data lazily when its tab is selected.
 */
public class ABSGridBagPanelLazyLoadable extends ABSGridBagPanel implements ChangeListener, LazyLoadableDataObserver{
	boolean isActive = false;

	public boolean isActive(){
		return isActive;
	}

	public synchronized void load(){
		lazyLoadableData.load();
	}

	private LazyLoadableData lazyLoadableData = null;

	public JABSPresentationObject getTabParent() {
		return lazyLoadableData.getTabParent();
	}

	public void setup(JABSPresentationObject tabParent, LazyLoadableData aLazyLoadableData){
		lazyLoadableData = aLazyLoadableData;
		lazyLoadableData.setTabParent(tabParent);
		lazyLoadableData.addObserver(this);
	}

	public ABSGridBagPanelLazyLoadable(){
		super();
	}

	public void stateChanged(ChangeEvent e){
		JTabbedPane pane = (JTabbedPane)e.getSource();
		Component selectedComponent = pane.getSelectedComponent();
		// The selected tab counts as this panel only if it is a lazy panel with an equal hashCode;
		// any other selection clears isActive.
		if(selectedComponent instanceof ABSGridBagPanelLazyLoadable &&
		   selectedComponent.hashCode() == this.hashCode()){
			isActive = true;
			this.load();
		}else
			isActive = false;
	}

	public void onNotify() {
		if(lazyLoadableData.isNotYetLoaded() && isActive())
			lazyLoadableData.load();
	}
}
