/*
 * Callback that LazyLoadableData invokes whenever its loaded flag is set.
 */
package obvatia.forms.lazyloadable;

public interface LazyLoadableDataObserver {
	
	public void onNotify();
}
