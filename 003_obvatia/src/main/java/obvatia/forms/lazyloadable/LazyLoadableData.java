/*
 * Base for data that is loaded once, on demand, either on the caller's thread through load or on a
 * new thread through startLoading. load runs the subclass's doLoad only while notYetLoaded is set,
 * and clears the flag when doLoad succeeds. reset sets the flag again. Each call to
 * setNotYetLoaded notifies every registered observer, on whatever thread made the call.
 */
package obvatia.forms.lazyloadable;

import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class LazyLoadableData {

	private JABSPresentationObject tabParent = null;
	boolean notYetLoaded = true;
	
	ArrayList<LazyLoadableDataObserver> observers = new ArrayList<LazyLoadableDataObserver>();
	
	/**
	 * Observers are called in the order they were added.
	 */
	protected void notifyObservers(){
		Iterator<LazyLoadableDataObserver> it = observers.iterator();
		while(it.hasNext()){
			LazyLoadableDataObserver observer = (LazyLoadableDataObserver) it.next();
			observer.onNotify();
		}
		
	}
	
	/**
	 * Adding the same observer twice makes it get notified twice.
	 */
	public void addObserver(LazyLoadableDataObserver observer){
		observers.add(observer);
	}

	
	public JABSPresentationObject getTabParent() {
		return tabParent;
	}

	public void setTabParent(JABSPresentationObject tabParent) {
		this.tabParent = tabParent;
	}

	public boolean isNotYetLoaded() {
		return notYetLoaded;
	}

	public void setNotYetLoaded(boolean notYetLoaded) {
		this.notYetLoaded = notYetLoaded;
		notifyObservers();
	}
	
	abstract public boolean doLoad() throws Exception;
	/**
	 * Synchronized, so concurrent callers run doLoad one at a time and a later caller sees the
	 * flag already cleared. A false result or an exception keeps the flag set, and exceptions are
	 * only logged.
	 */
	public synchronized void  load(){
		if(isNotYetLoaded()){
			try {
				boolean succesfull = doLoad();
				if(succesfull){
					setNotYetLoaded(false);
				}
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
		}
	}
	
	/**
	 * Returns at once; the new thread then calls load, which takes this object's lock.
	 */
	public synchronized void startLoading() {
		LoadData loadData = new LoadData();
		loadData.start();
	}
	
	// Loads the data on a separate thread
	public class LoadData extends Thread {
		@Override
		public void run() {
			load();
		}
	}
	
	public synchronized void reset(){
		setNotYetLoaded(true);
	}
	
}
