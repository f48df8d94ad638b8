package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.UIManager;

/**
 * ABS object for colors.
 * 
 */
public class JABSColorChooserButton extends JABSButton {

    /** The lang. */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");

    /** The default color. */
    private static final Color defaultColor = ABSStyleProperties.NEW_RED_COLOR;

    /** The selected color. */
    private Color color = defaultColor;

    /** The change listeners. */
    private transient Vector changeListeners;

    /** The parent frame. */
    private Component parentFrame = null;

    /** Preview. */
    private String previewText = null;

    /** OK. */
    private String okText = null;

    /** Cancel. */
    private String cancelText = null;

    /** Reset. */
    private String resetText = null;

    /** The sample. */
    private String sampleText = null;

    /** The swatch name. */
    private String swatchesNameText = null;

    /** The swatch recent. */
    private String swatchesRecentText = null;

    /** The hsb name. */
    private String hsbNameText = null;

    /** The rgb name . */
    private String rgbNameText = null;

    /** The rgb red. */
    private String rgbRedText = null;

    /** The rgb green. */
    private String rgbGreenText = null;

    /** The rgb blue. */
    private String rgbBlueText = null;

    /**
     * Default constructor.
     * 
     * @param withinToolBar
     *            the within tool bar
     * @param parentFrame
     *            the parent frame
     */
    public JABSColorChooserButton(boolean withinToolBar, Component parentFrame) {
        // Uses the same red as the field default.
        this(withinToolBar, ABSStyleProperties.NEW_RED_COLOR, parentFrame);
    }

    /**
     * Constructor using a default color.
     * 
     * @param withinToolBar
     *            True if the button is in the icon bar of an object
     * @param color
     *            the color
     * @param parentFrame
     *            the parent frame
     */
    public JABSColorChooserButton(boolean withinToolBar, Color color, Component parentFrame) {
        super(withinToolBar);
        this.color = color;
        this.parentFrame = parentFrame;
        // The chooser labels are written into the global UIManager, so every JColorChooser created
        // afterwards uses these texts, not only this button's chooser.
        init();
    }

    /**
     * Initializes this button.
     */
    public void init() {
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionFileChooser();
            }
        });
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/colorpicker.gif"));
        previewText = res.getString("txtPreview");
        okText = res.getString("txtOk");
        cancelText = res.getString("txtCancel");
        resetText = res.getString("txtReset");
        sampleText = res.getString("txtSample_Text_Sample");
        swatchesNameText = res.getString("txtSwatches");
        swatchesRecentText = res.getString("txtRecent_");
        hsbNameText = res.getString("txtHSB");
        rgbNameText = res.getString("txtRGB");
        rgbRedText = res.getString("txtRed");
        rgbGreenText = res.getString("txtGreen");
        rgbBlueText = res.getString("txtBlue");

        // These keys change application-wide defaults, and each new button writes them again.
        UIManager.put("ColorChooser.previewText", previewText);
        UIManager.put("ColorChooser.okText", okText);
        UIManager.put("ColorChooser.cancelText", cancelText);
        UIManager.put("ColorChooser.resetText", resetText);
        UIManager.put("ColorChooser.sampleText", sampleText);
        UIManager.put("ColorChooser.swatchesNameText", swatchesNameText);
        UIManager.put("ColorChooser.swatchesRecentText", swatchesRecentText);
        UIManager.put("ColorChooser.hsbNameText", hsbNameText);
        UIManager.put("ColorChooser.rgbNameText", rgbNameText);
        UIManager.put("ColorChooser.rgbRedText", rgbRedText);
        UIManager.put("ColorChooser.rgbGreenText", rgbGreenText);
        UIManager.put("ColorChooser.rgbBlueText", rgbBlueText);

        // This always goes through the toolbar-aware setText, so in toolbar mode it only clears
        // the stored text.
        setText("");
        setToolTipText(res.getString("msgChoose_color"));
    }

    /**
     * Open Color Chooser Dialog.
     */
    public void actionFileChooser() {
        Color newColor = JColorChooser.showDialog(this.parentFrame, res.getString("msgChoose_color"), color);
        // Null means the dialog was cancelled, so the colour is kept and no event is fired.
        if (newColor == null) {
            return;
        }
        // Listeners are notified only when the new colour differs from the old one. Picking the
        // same colour fires nothing.
        boolean changed = !color.equals(newColor);
        this.color = newColor;
        if (changed) {
            fireColorChanged();
        }
    }

    /**
     * Sets a new color to this object.
     * 
     * @param newColor
     *            the new new color
     */
    public void setColor(final Color newColor) {
        // Setting the colour in code never notifies the listeners.
        this.color = newColor;
    }

    /**
     * Returns the selected color in the chooser.
     * 
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Sets the color from an hexadecimal value.
     * 
     * @param newHexaColor
     *            the new hexadecimal color
     */
    public void setHexadecimalColor(final String newHexaColor) {
        this.color = getColorFromHexaValue(newHexaColor);
    }

    /**
     * Gets the hexadecimal color code.
     * 
     * @return the hexadecimal color
     */
    public String getHexadecimalColor() {
        String rgbVal = "";
        // Each channel is padded to two hex digits. For example RGB(10, 0, 255) gives "0a00ff",
        // lowercase and with no "#".
        rgbVal = ABSUtil.LeftPad(Integer.toHexString(color.getRed()), 2, '0')
                + ABSUtil.LeftPad(Integer.toHexString(color.getGreen()), 2, '0')
                + ABSUtil.LeftPad(Integer.toHexString(color.getBlue()), 2, '0');
        return rgbVal;
    }

    /**
     * Converts a hexadecimal code to a Color.
     * 
     * @param hexaColor
     *            the hexa color
     * @return a color from the given hexadecimal value, the default color when there is none (a new object)
     */
    public Color getColorFromHexaValue(final String hexaColor) {
        Color c = ABSUtil.getColorFromHexaValue(hexaColor);
        return c != null ? c : defaultColor;
    }

    /**
     * Removes a <code>ChangeColorListener</code> from this button.
     * 
     * @param l
     *            The <code>ChangeColorListener</code> to remove
     * @see #addChangeColorListener
     */
    public synchronized void removeChangeColorListener(final ChangeColorListener l) {
        if (changeListeners != null && changeListeners.contains(l)) {
            // The list is copied on write, so fireColorChanged can iterate a snapshot without
            // locking while listeners are added or removed.
            Vector v = (Vector) changeListeners.clone();
            v.removeElement(l);
            changeListeners = v;
        }
    }

    /**
     * Adds a ChangeColorListener to the button.
     * 
     * @param l
     *            the ChangeColorListener to add
     * @see #fireColorChanged
     * @see #removeChangeColorListener
     */
    public synchronized void addChangeColorListener(final ChangeColorListener l) {
        // Duplicate listeners are ignored. The field is replaced only when the listener is new.
        Vector v = changeListeners == null ? new Vector<ChangeColorListener>(1) : (Vector) changeListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            changeListeners = v;
        }
    }

    /**
     * Notifies all listeners that have registered interest for notification on this event type.
     * 
     * @see #addChangeColorListener
     */
    protected void fireColorChanged() {
        if (changeListeners != null) {
            // The reference is read once, so any concurrent change replaces the vector but does
            // not affect this loop.
            Vector listeners = changeListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ChangeColorListener) listeners.elementAt(i)).colorChanged();
            }
        }
    }
}
