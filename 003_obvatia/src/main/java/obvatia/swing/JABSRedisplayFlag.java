package obvatia.swing;

import obvatia.bl.garment.Flag;
import obvatia.util.ABSUtil;

import java.awt.Color;

/**
 * Presentation : Field for display of flag
 * Functionality: Set the flag
 */

public class JABSRedisplayFlag  extends JABSRedisplayField {    
    // Background as set up by the field itself, used when no flag colour applies.
    private final Color defaultBackground = getBackground();

    /**
     * Text, tooltip and colour are supplied later through setFlag.
     */
    public JABSRedisplayFlag () {
        
    }

    /**
     * Set flag in the redisplay field and set its color same as flag color
     * @param flag Flag object
     */
    public void setFlag(Flag flag) {
        setFlag(flag,true);
    }
    
    public void setFlag(Flag flag, boolean isActive) {
        // Inactive flags keep the default background rather than the flag colour.
        if (flag != null) {
            // Set the background color of the redisplay field to the same color as set in the flag 
            if (isActive)
                setBackground(ABSUtil.getColorFromHexaValue(flag.getColor()));
            else 
                setBackground(defaultBackground);
            
            // Set the flag code in the redisplay field and flag description in its tooltip text 
            if (flag.getDescription(ABSSettings.getCurrentLanguage()) != null)
                setText(flag.getCode(), flag.getDescription(
                        ABSSettings.getCurrentLanguage()).getDescription());
            else
                setText(flag.getCode());
            
        }
        else {
            setBackground(defaultBackground);
            setText("");
        }
        // The text colour follows the background brightness so the code stays readable on dark
        // flag colours.
        Color fgColor = ABSUtil.getForegroundColorBasedOnLuma(getBackground());
        setForeground(fgColor);
        setDisabledTextColor(fgColor);
        
    }
    
    /**
     * Clear the redisplay field and disable it 
     */
    public void clearField() {
        // Sets a single space rather than an empty string.
        setText(" ");
        setEnabled(false);
    }
}
