package obvatia.forms.ts.components;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Scroll bar look for touch screens: a wide thumb and large arrow buttons, so it can be used by
 * finger.
 */
public class TSAbsScrollBarUI extends BasicScrollBarUI {

    /** the size of an arrow button, as wide as a touch screen row is high */
    private static final Dimension BUTTON_SIZE = new Dimension(60, 60);

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return sized(super.createDecreaseButton(orientation));
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return sized(super.createIncreaseButton(orientation));
    }

    @Override
    protected Dimension getMinimumThumbSize() {
        return BUTTON_SIZE;
    }

    private static JButton sized(JButton button) {
        button.setPreferredSize(BUTTON_SIZE);
        return button;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return new Dimension(BUTTON_SIZE.width, super.getPreferredSize(c).height);
    }
}
