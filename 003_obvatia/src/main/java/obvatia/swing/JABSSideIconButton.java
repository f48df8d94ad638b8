package obvatia.swing;

import obvatia.bl.applicationaccess.MenuItem;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;

import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Item button inside the panel of a JABSSideButton. Its text is rendered
 * as HTML and wrapped into multiple lines to fit the available width.
 */
public class JABSSideIconButton extends JButton implements MouseListener {
	
	/** Resource bundle for the tooltip texts.*/
	ABSResourceBundle res = ABSResourceBundle.getBundle("MainFrame_Res");

	private ImageIcon iconBig;
    private ImageIcon pressedIconBig;
    private ImageIcon rolloverIconBig;
    private ImageIcon iconSmall = null;
    private ImageIcon pressedIconSmall = null;
    private ImageIcon rolloverIconSmall = null;
	private MenuItem menuItem;
	String btnText;
	String btnTextOldMouseListener;
	String btnTextOldKeyListener;
	String name;
	double width;
	boolean useIcon = true; 

	private static final ImageIcon BLACK_BULLET = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/black_dot.png");
	private static final ImageIcon BLUE_BULLET = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/bullet-blue-icon.png");

    /** 
     * Side icon buttons without small icons
     */
    public JABSSideIconButton(String text, String tipText, ImageIcon imgBig, ImageIcon imgP, ImageIcon imgR) {
    	this(text,tipText,imgBig,imgP,imgR,null,null,null);
    }
    
    public boolean isFocusTraversable() {
		return false;
	} 
	
    /**
     * Side icon buttons
     * @param text  button text
     * @param tipText  not used
     * @param imgBig  big icon
     * @param imgP  pressed big icon
     * @param imgR  rollover big icon
     * @param imgBtnSml  small icon
     * @param imgBtnSmlP  pressed small icon
     * @param imgBtnSmlOn  rollover small icon
     */
    public JABSSideIconButton(String text, String tipText, 
    		ImageIcon imgBig, ImageIcon imgP, ImageIcon imgR, 
    		ImageIcon imgBtnSml, ImageIcon imgBtnSmlP, ImageIcon imgBtnSmlOn)  {
    	if (ABSSettings.isChineseLanguageSelected())
    		this.setFont(ABSSettings.getABSFont());
    	this.setText(text);
    	this.setRequestFocusEnabled(false);
    	this.iconBig = imgBig;
    	this.pressedIconBig = imgP;
    	this.rolloverIconBig = imgR;
    	this.iconSmall = imgBtnSml;
        this.pressedIconSmall = imgBtnSmlP;
        this.rolloverIconSmall = imgBtnSmlOn;
		this.name = text;
    	this.setBorder(null);
        this.setOpaque(false);
        this.setContentAreaFilled(false);
        this.setRolloverEnabled(true);
    	this.setFocusPainted(false);
    	this.setVerticalAlignment(SwingConstants.TOP);
		// setBigIcon(0) sets width to 0, so the first wrap uses the 110 default. btnText is still
		// null here, so the text from the setText call above is reset.
		setBigIcon(0);
		// The bullet replaces iconBig as the shown icon when icons are used.
		if (isUseIcon())
			this.setIcon(BLACK_BULLET);
		this.addMouseListener(this);
    }

    /** refresh to Big Icon for JABSSideIconButton's panel*/
    public void setBigIcon(double w) {
    	this.width = w;
        this.setIcon(iconBig);
        this.setPressedIcon(pressedIconBig);
        this.setRolloverIcon(rolloverIconBig);
		this.setHorizontalTextPosition(SwingConstants.RIGHT);
		this.setHorizontalAlignment(SwingConstants.LEFT);
		this.setVerticalTextPosition(SwingConstants.CENTER);
		this.setText(btnText);	
    }

    /** refresh to Small Icon for JABSSideIconButton's panel*/
    public void setSmallIcon(double w) {
    	this.width = w;
        this.setIcon(iconSmall);
        this.setPressedIcon(pressedIconSmall);
        this.setRolloverIcon(rolloverIconSmall);
		this.setHorizontalTextPosition(SwingConstants.RIGHT);
		// With no small icon the text is centred, since nothing sits beside it.
		if (iconSmall == null)
			this.setHorizontalAlignment(SwingConstants.CENTER);
		else
			this.setHorizontalAlignment(SwingConstants.LEFT);
		this.setVerticalTextPosition(SwingConstants.CENTER);
	 	this.setText(btnText);
    }


    /**
	 * setMenuItem(): Append the demo or read-only state of the menu item 
	 * to the tooltip
	 * 
	 * @param mi
	 */
	public void setMenuItem(MenuItem mi) {
		this.menuItem = mi;
		if (mi == null)
			return;
		
		// The note is appended to the current tooltip. Callers that reset the tooltip first get
		// one note, not an accumulating list.
		String prev = "";
		if (this.getToolTipText() != null)
			prev = this.getToolTipText() + " ";
		
		
		if (mi.getDialogs().isDemo()) {
			this.setToolTipText(prev+res.getString("txtDemo")+" ("+ 
					DateFormat.getDateInstance().format(mi.getDialogs().getDemoEndDate())+")");
		}
	
		// This uses the same prev as the demo text, so a read-only note replaces a demo note set
		// just before it.
		if (mi.isReadOnly())
			this.setToolTipText(prev+res.getString("txtRead_Only"));
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}
	
	@Override
	public void setText(String text) {
		if (this.isSelected())
			this.setText(text,true,true);
		else
			this.setText(text,false,false);
	}
	
	/**
	 * Set text without highlight
	 * @param text
	 * @param yellow
	 * @param isTreeTab
	 */
	public void setText(String text, boolean yellow, boolean isTreeTab) {
		this.setText(text, yellow, isTreeTab, false);
	}

	/**
	 * Set text without searched highlight text
	 * @param text
	 * @param highLightText
	 * @param isTreeTab
	 * @param singleRowTransparent
	 */
	private void setText(String text, boolean highLightText, boolean isTreeTab, boolean singleRowTransparent) {
		this.setText(text, highLightText, isTreeTab, singleRowTransparent, null);
	}

	/**
	 * Display text string
	 *
	 * @param text
	 * @param highLightText
	 * @param isTreeTab
	 * @param singleRowTransparent
	 * @param searchedHighlight
	 */

	public void setText(String text, boolean highLightText, boolean isTreeTab, boolean singleRowTransparent, String searchedHighlight) {
		// A selected button ignores plain text updates. Only tree-tab calls get through, so the
		// selected look is kept.
		if (this.isSelected() && !isTreeTab) {
			// a selected button only accepts selected text
			return;
		}

		// btnText keeps the raw text, not the HTML. setBigIcon, setSmallIcon, mouseEntered and
		// getTextWidth re-render or measure from it.
		this.btnText = text;
		String resultText = getResultText(text.trim(), isTreeTab, searchedHighlight);
		String colorCode = getColorForText(highLightText, isTreeTab, singleRowTransparent);
		// The tooltip is reset inside getResultText, so each text change rebuilds the tooltip from
		// the menu item.
		super.setText("<html><font face='"+ ABSSettings.getABSFontName()+"' size = 2.2 color="+ colorCode + ">"+ resultText+"</font></html>");
	}

	protected String getColorForText(boolean highLightText, boolean isTreeTab, boolean transparentColorRequired) {
		String colorCode = "white";
		// With icons the colour is freshBlue or black, and the bullet follows the tree-tab or
		// transparent flag. Without icons the colour is yellow or white.
		colorCode = highLightText ? ABSUtil.getHexaCodeColor(ABSStyleProperties.freshBlue) : "black";
		if(isUseIcon()){
			if(isTreeTab||transparentColorRequired){
				this.setIcon(BLUE_BULLET);
			}else{
				this.setIcon(BLACK_BULLET);
			}
		}else{
			// High-light the current button
			colorCode = highLightText ? "yellow" : "white";
		}
		return colorCode;
	}

	protected String getResultText(String text, boolean isTreeTab, String searchedHighlight) {
		String resultText;
		boolean multiLineRequired = true;
		if (multiLineRequired) {
			resultText = getMultipleText(text);
			// Clearing the tooltip first stops setMenuItem from appending the demo or read-only
			// note again on every text change.
			this.setToolTipText("");
			// re-append the menu item state to the tooltip
			this.setMenuItem(menuItem);
		}
		else {
			resultText = text;
			this.setToolTipText(text);
			// re-append the menu item state to the tooltip
			this.setMenuItem(menuItem);
		}
		if (isTreeTab) {
			resultText = "<b>"+resultText+"</b>";
		}
		else if (searchedHighlight != null) {
			int highlightTxtIndex = resultText.toLowerCase().indexOf(searchedHighlight.toLowerCase());
			// The fallback searches resultText with each "<br>" read as a space and maps the index
			// back to resultText. It is only used when the wrapped text has no match.
			if (highlightTxtIndex == -1)
				highlightTxtIndex = getWrappedIndex(resultText, resultText.replace("<br>", " ").toLowerCase().indexOf(searchedHighlight.toLowerCase()));
			if (highlightTxtIndex > -1) {
				int multipleLineTextSeperator = 0;
				// Each "<br>" inside the match stands for one space, so the bold range is widened
				// by the tag's three extra characters for every such "<br>".
				int brIndex = resultText.indexOf("<br>", highlightTxtIndex);
				while (brIndex > -1 && brIndex < highlightTxtIndex+searchedHighlight.length()+multipleLineTextSeperator) {
					multipleLineTextSeperator += 3;
					brIndex = resultText.indexOf("<br>", brIndex+4);
				}
				resultText = resultText.substring(0, highlightTxtIndex)+"<b>"+ 
				resultText.substring(highlightTxtIndex, highlightTxtIndex+searchedHighlight.length()+multipleLineTextSeperator) +
				"</b>"+resultText.substring(highlightTxtIndex+searchedHighlight.length()+multipleLineTextSeperator, resultText.length());
				
			}
		}
		return resultText;
	}

	/** Maps an index in html with each "<br>" read as one character to the index in html. */
	private static int getWrappedIndex(String html, int plainIndex) {
		if (plainIndex < 0)
			return -1;
		int i = 0;
		for (int p = 0; p < plainIndex; p++)
			i += html.startsWith("<br>", i) ? 4 : 1;
		return i;
	}
	
	/**
	 * Breaks s into lines no wider than width, joined by <br>. Words are split on single spaces,
	 * so double spaces give empty words. A word wider than width alone still gets its own line.
	 * With width 0 or less, 110 is used and kept in the field.
	 */
	public String getMultipleText(String s) {
		
		if (this.width <= 0) // for popup menu calls
			this.width = 110;
				
		
		String html = "";
		FontMetrics ftm = this.getFontMetrics(this.getFont());		
		int l     = ftm.stringWidth(s);
		
		// Text narrower than width is returned unchanged, with no <br> and no trailing space.
		if (l < width)
			return s;		// no multiple line required
		ArrayList a = new ArrayList();
		// split into words
		String w = "";
		for (int i = 0; i < s.length(); i ++) {
			if (s.substring(i,i+1).equals(" ")) {
				a.add(w);
				w = "";
			}
			else
				w += s.substring(i,i+1);
		}
		if (!w.equals(""))
    		a.add(w);

		Iterator it = a.iterator();
    	String line = "";
    	while (it.hasNext()) {
    		String s1 = (String)it.next();
    		
    		// The check measures line plus the next word without its trailing space. The first
    		// word always goes into line even when it is too wide, because html is still empty at
    		// that point.
    		if (ftm.stringWidth(line+s1) < width)
    			line += s1+" ";
    		else {
    			// Trimming before each <br> drops the trailing space of the previous line.
    			if (!html.equals(""))
    				html = html.trim() + "<br>";
    			html += line;
    			line  = s1+" ";
    		}
    	}
    	if (!line.equals("")) { 
    		if (!html.equals(""))
				html = html.trim() + "<br>";
    		html += line;
    	}
 
    	return html;
	}
	
	public void reloadResourceFile () {
		res = ABSResourceBundle.getBundle("MainFrame_Res");
	}

	public void mouseEntered(MouseEvent e) {
		if (!this.isSelected()) {
			// The current HTML is saved so that mouseExited can restore it exactly after the
			// highlighted hover text.
			this.btnTextOldMouseListener = this.getText();
			setText(btnText,true,false);
		}
	}


	public void mouseExited(MouseEvent e) {
		if (!this.isSelected())
			super.setText(this.btnTextOldMouseListener);
	}
	
	public void mouseClicked(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}
	
	/**
	 * This measures the unwrapped text. Before any setText call, btnText can be null.
	 */
	public int getTextWidth() {
		FontMetrics ftm = this.getFontMetrics(this.getFont());		
		return ftm.stringWidth(btnText);		
	}

	
	public void setName (String n) {
		this.name = n;
	}
	public String getName() {
		return this.name;
	}

	// remembers the current text so that unHighlightButton can restore it
	public void highlightButton(String t) {
		// This must run before setText replaces the HTML, because unHighlightButton restores from
		// it.
		btnTextOldKeyListener = this.getText();
		setText(t,true,false,true);
	}

	public void unHighlightButton(String t) {
		if (!this.isSelected()) {
			if(isUseIcon())
				this.setIcon(BLACK_BULLET);
			// The saved HTML is restored directly, bypassing wrapping and the selected check.
			super.setText(this.btnTextOldKeyListener);
		}else{
		    this.setText(t,false,false,false);
		}

	}
	public String getBtnText() {
		return btnText;
	}
	public boolean isUseIcon() {
		return useIcon;
	}
	public void setUseIcon(boolean useIcon) {
		this.useIcon = useIcon;
	}
}
