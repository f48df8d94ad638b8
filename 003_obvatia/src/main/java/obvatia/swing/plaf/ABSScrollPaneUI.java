/*
 * Scroll-pane delegate whose horizontal and vertical scrollbar listeners move the viewport only
 * once a scrollbar model stops adjusting, so dragging a thumb does not scroll the view until the
 * drag ends. BasicScrollPaneUI calls the two factory methods when it installs listeners, and each
 * listener reaches the viewport through the inherited scrollpane field.
 */
package obvatia.swing.plaf;

import java.awt.Point;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class ABSScrollPaneUI extends BasicScrollPaneUI {

    /** Creates a UI for the JScrollPane.
     * @param x The JScrollPane that needs a UI.
     * @return The UI object.
     */
    public static ComponentUI createUI(final JComponent x) {
        return new ABSScrollPaneUI();
    }
    
                
    public class HSBChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JViewport viewport = scrollpane.getViewport();
            if (viewport != null) {
                BoundedRangeModel model = (BoundedRangeModel) e.getSource();
                // Returning while the value is adjusting skips intermediate values; the final
                // value still arrives, because clearing the adjusting flag also fires
                // stateChanged.
                if (model.getValueIsAdjusting()) return;
                Point p = viewport.getViewPosition();
                // Only x is replaced, so the vertical position is kept; the vertical listener
                // below does the same for y.
                p.x = model.getValue();
                viewport.setViewPosition(p);
            }
        }
    }

    protected ChangeListener createHSBChangeListener() {
        return new HSBChangeListener();
    }

    public class VSBChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JViewport viewport = scrollpane.getViewport();
            if (viewport != null) {
                BoundedRangeModel model = (BoundedRangeModel) e.getSource();
                if (model.getValueIsAdjusting()) return;
                Point p = viewport.getViewPosition();
                p.y = model.getValue();
                viewport.setViewPosition(p);
            }
        }            
    }

    protected ChangeListener createVSBChangeListener() {
        return new VSBChangeListener();
    }
            
}
