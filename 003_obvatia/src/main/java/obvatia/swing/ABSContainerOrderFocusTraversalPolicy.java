package obvatia.swing;

import com.sun.java.swing.plaf.windows.WindowsSplitPaneDivider;

import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;

/**
 * ABSContainerOrderFocusTraversalPolicy
 *
 * Class that extends ContainerOrderFocusTraversalPolicy and skips components which should not receive focus
 *
 */
public class ABSContainerOrderFocusTraversalPolicy extends ContainerOrderFocusTraversalPolicy {

    public ABSContainerOrderFocusTraversalPolicy() {
        super();
        // With implicit down-cycle traversal off, focus does not step into a focus-cycle-root
        // child on its own.
        setImplicitDownCycleTraversal(false);
    }

    /**
     * Used to tell system if specific component will be skipped from traversing or not.
     */
    @Override
    protected boolean accept(Component aComponent) {
        // The superclass checks run first; the type exclusions below can only narrow what it
        // accepts, never widen it.
        boolean bAccept = super.accept(aComponent);
        if (!bAccept) {
            return bAccept; // -> no need to test anymore
        } else {
            return componentIsAbleToReceiveFocus(aComponent);
        }
    }

    /**
     * Used to tell system if specific component will be skipped from traversing or not.
     */
    public static boolean componentIsAbleToReceiveFocus(Component aComponent) {
        // Being public and static, this check can also be used by code that only needs to test a
        // component, without a policy instance.
        boolean bAccept = true;

        // Containers, labels, scroll parts and menus are skipped. JABSComboBox is skipped because
        // it handles traversal itself. A text field inside a JABSExternalField is skipped; the
        // parent test is what distinguishes it.
        if ((aComponent instanceof JLabel) || // -> never part of traversing
                (aComponent instanceof JABSFaddingLabel) || // -> never part of traversing
                (aComponent instanceof JPanel) || // -> never part of traversing
                (aComponent instanceof JRootPane) || // -> never part of traversing
                (aComponent instanceof JLayeredPane) || // -> never part of traversing
                (aComponent instanceof JDialog) || // -> never part of traversing
                (aComponent instanceof JABSSearchField) || // -> never part of traversing
                (aComponent instanceof JABSComboBox) || // -> has it's own focus traversing policy
                (aComponent instanceof JScrollPane) || // -> never part of traversing
                (aComponent instanceof JViewport) || // -> never part of traversing
                (aComponent instanceof JToolBar) || // -> never part of traversing
                (aComponent instanceof JABSScrollTablePane) || // -> never part of traversing
                (aComponent instanceof JFrame) || // -> never part of traversing
                (aComponent instanceof JABSMenuBar) || // -> never part of traversing
                (aComponent instanceof JScrollPane) || // -> never part of traversing
                (aComponent instanceof JScrollBar) || // -> never part of traversing
                (aComponent instanceof JMenu) || // -> never part of traversing
                (aComponent instanceof JSplitPane) || // -> never part of traversing
                (aComponent instanceof WindowsSplitPaneDivider) || // -> never part of traversing
                ((aComponent instanceof JTextField) && (aComponent.getParent() != null) && (aComponent.getParent() instanceof JABSExternalField)) || // -> never part of traversing
                (aComponent instanceof Box.Filler)) { // -> never part of traversing
            // These get no traversing...
            bAccept = false;
        }
        return bAccept;
    }
}
