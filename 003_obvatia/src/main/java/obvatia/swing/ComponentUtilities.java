package obvatia.swing;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.EventListenerList;

/**
 * This class is mainly dedicated to attaching listeners, notably a
 * FocusOwnerListener to allow abstraction over the KeyboardFocusManager.
 * 
 */
public class ComponentUtilities {

    // statics
    private static EventListenerList listenerList = new EventListenerList();

    /**
     * Keeps one entry per listener with an add count. Remove decrements the count and drops the
     * entry at zero. Weak keys let a listener with no other references disappear.
     */
    private static class WeakEventListenerList {

        // inner Classes

        // delegating container for count
        private static class Pair {

            public Class c;

            int i = 0;

            public Pair(Class c, int i) {
                this.c = c;
                this.i = i;
            }

            public String toString() {
                return getClass().getName() + "[c=" + c + ",i=" + i + "]";
            }
        }

        // Map of EventListener/count Pair
        private Map map = new WeakHashMap();

        // methods

        /**
         * Adds an EventListener of a given type. In addition to a reference to
         * the EventListener, the Class type specific to the listener shall also
         * be provided, in order for Swing to correlate.
         * 
         * <p>
         * FocusOwnerListener is, or shall extend, EventListener.
         * </p>
         */
        public synchronized void add(Class listenerClass, EventListener listener) {
            if (null == listener) {
                return;
            }
            // put on first occurrence, otherwise increment
            if (!map.containsKey(listener)) {

                // ie put
                map.put(listener, new Pair(listenerClass, 1));
            } else {

                // ie increment
                Pair p = (Pair) map.get(listener);
                p.i++;
            }
        }

        /**
         * A solitary removal doesn't entertain the possibility of absent from
         * the listener list, as may be the case with Swing/AWT.
         */
        public synchronized void remove(Class listenerClass, EventListener listener) {
            if (null == listener) {
                return;
            }
            // only take action if it's been added before
            if (map.containsKey(listener)) {
                Pair p = (Pair) map.get(listener);
                if (p.i > 1) {
                    p.i--;
                } else {
                    map.remove(listener);
                }
            }
        }

        public Map getListenerList() {
            return map;
        }
    }

    // methods

    public static void addFocusOwnerListener(FocusOwnerListener listener) {
        listenerList.add(FocusOwnerListener.class, listener);

        // attach appropriate global listening
        KeyboardFocusManagerPropertyChangeListener.INSTANCE.lazy();
    }

    public static void removeFocusOwnerListener(FocusOwnerListener listener) {
        listenerList.remove(FocusOwnerListener.class, listener);
    }

    private static void fireFocusOwnerChanged(Component oldFocusOwner, Component newFocusOwner) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (FocusOwnerListener.class == listeners[i]) {
                ((FocusOwnerListener) listeners[i + 1]).focusOwnerChanged(oldFocusOwner, newFocusOwner);
            }
        }
    }

    // inner Classes

    /**
     * Focus track only needs to take place if a listener is attached. Thus we
     * lazily attach a PropertyChangeListener to the KeyboardFocusManager.
     */
    private static class KeyboardFocusManagerPropertyChangeListener implements PropertyChangeListener {

        // statics
        private static final KeyboardFocusManagerPropertyChangeListener INSTANCE = new KeyboardFocusManagerPropertyChangeListener();

        private static KeyboardFocusManager keyboardFocusManager;

        private static final String MANAGING_FOCUS_PROPERTY = "managingFocus";

        private static final String FOCUS_OWNER_PROPERTY = "focusOwner";

        // members
        // previous focus owner
        private Component oldFocusOwner;

        public final void lazy() {
        }

        private KeyboardFocusManagerPropertyChangeListener() {
            keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

            // attach global focus listeners
            keyboardFocusManager.addPropertyChangeListener(MANAGING_FOCUS_PROPERTY, this);
            keyboardFocusManager.addPropertyChangeListener(FOCUS_OWNER_PROPERTY, this);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.
         * PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent event) {
            String propertyName = event.getPropertyName();

            // When the manager stops managing focus, both listeners are detached and attached to
            // the new current manager, if any. When it starts again, they are attached to
            // whichever manager is current.
            if (MANAGING_FOCUS_PROPERTY.equals(propertyName)) {
                boolean newValue = ((Boolean) event.getNewValue()).booleanValue();

                // don't get into unneccessary resource consumption, then detach
                // from
                // KFM
                if (!newValue) {
                    keyboardFocusManager.removePropertyChangeListener(MANAGING_FOCUS_PROPERTY, this);
                    keyboardFocusManager.removePropertyChangeListener(FOCUS_OWNER_PROPERTY, this);
                    keyboardFocusManager = null;
                    KeyboardFocusManager current = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    if (current != event.getSource()) {
                        keyboardFocusManager = current;
                        keyboardFocusManager.addPropertyChangeListener(MANAGING_FOCUS_PROPERTY, this);
                        keyboardFocusManager.addPropertyChangeListener(FOCUS_OWNER_PROPERTY, this);
                    }
                } else if (keyboardFocusManager != event.getSource()) {
                    keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    keyboardFocusManager.addPropertyChangeListener(MANAGING_FOCUS_PROPERTY, this);
                    keyboardFocusManager.addPropertyChangeListener(FOCUS_OWNER_PROPERTY, this);
                }
            } else if (FOCUS_OWNER_PROPERTY.equals(propertyName)) {
                // Keeps the last non-null owner, so listeners get the previous known owner even
                // when the event carries null.
                Component oldFocusOwner = (Component) event.getOldValue();
                // may be null from an application custom request, but not from
                // the Initial
                // or Lightweight change, which has its own which is null
                if (null != oldFocusOwner) {
                    this.oldFocusOwner = oldFocusOwner;
                }
                Component newFocusOwner = (Component) event.getNewValue();
                // The stored old owner is already updated when this returns, so the next
                // notification reports it.
                if (null == newFocusOwner) {
                    // using keyboard to move outside of app to
                    // non-notifiable area of context, drop focus
                    return;
                }

                fireFocusOwnerChanged(this.oldFocusOwner, newFocusOwner);
            }
        }
    }
}
