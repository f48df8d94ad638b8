/*
 * Provides a search text field for the side bar that also owns the panel of side icon buttons
 * shown as search results. On construction it loads, through the application server proxy, the
 * menu items of the current user's menu tree into allMenuItems, sorted by description. Clicks,
 * typed keys and Enter hand control to the side bar, which shows the results, so sideBar must be
 * set through its package-private setter before any such event reaches the listeners. iconButtons
 * is kept in the same order as the panel, so highlightIndex addresses the button the user sees at
 * that position, and sortIcons rebuilds both together.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.callback.CallbackObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JLabel;

public class JABSSearchSideField extends JABSTextField implements MouseListener, ActionListener, KeyListener {
	/**
	 * Buttons in panel order once sortIcons has run; highlightIndex indexes this list, and
	 * removeAllButtons empties only the panel, not this list.
	 */
	private ArrayList<JABSSideIconButton> iconButtons = new ArrayList<JABSSideIconButton>();
	private JABSSideBar sideBar;
	private int index;
	/**
	 * Set by the side bar; it starts at 0, which equals DOWN, so isUp is false until setState(UP)
	 * is called.
	 */
	private int state;
	private JABSSideBar.MySideBarPanel panel = new JABSSideBar.MySideBarPanel();
	private MenuGroup menuGroup;
	private ArrayList<MenuItem> allMenuItems = new ArrayList<MenuItem>();
	/**
	 * -1 means no button is highlighted; any other value is an index into iconButtons.
	 */
	private int highlightIndex = -1;
	/**
	 * Text length seen at the last isSearchTextChanged call.
	 */
	private int noOfCharacters = 0;
	static final int UP = 1;
	static final int DOWN = 0;
	private VerticalFlowLayout verticalFlowLayout = new VerticalFlowLayout();
	/**
	 * When true, paintComponent reverses the direction of the gradient.
	 */
	private boolean gradientRepaint = false;
	ABSResourceBundle res = ABSResourceBundle.getBundle("JABSMenuBar_Res");
	/**
	 * Decides in populate whether items are keyed by their dialog description or by their menu
	 * description.
	 */
	private boolean showFactoryDescription;

	public JABSSearchSideField(boolean showFactoryDescription) {
		super(40);
		this.showFactoryDescription = showFactoryDescription;
		this.setEnabled(true);
		this.setEditable(true);
		this.setFocusable(true);

		// The prompt text is selected so the first key typed replaces it.
		this.setText(res.getString("txtSearchOnSearchSideField"));
		this.selectAll();

		this.setLayout(new BorderLayout());

		JLabel labelIcon = new JLabel(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/iconFind.png"));
		super.add(labelIcon, BorderLayout.EAST);

		this.setForeground(Color.DARK_GRAY);
		// addSideIconButton later raises the preferred width to the widest button while keeping
		// this height of 30.
		this.setPreferredSize(new java.awt.Dimension(this.getWidth(), 30));
		Font defaultFont = this.getFont();
		this.setFont(new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize() + 2));

		panel.setLayout(verticalFlowLayout);
		verticalFlowLayout.setVgap(10);

		this.setMargin(new Insets(0, 3, 0, 3));

		// At this point allMenuItems is still empty, so if either server call in populate fails
		// the field starts with no items.
		this.populate(showFactoryDescription);

		this.addMouseListener(this);
		this.addKeyListener(this);
	}

	/**
	 * Adds the button to both the panel and iconButtons, and widens this field's preferred size to
	 * the button's preferred width when that is larger, keeping the current height.
	 */
	public void addSideIconButton(JABSSideIconButton sideIconButton) {
		panel.add(sideIconButton, null);
		if (sideIconButton.getPreferredSize().getWidth() > this.getPreferredSize().getWidth()) {
			double height = this.getPreferredSize().getHeight();
			this.setPreferredSize(new java.awt.Dimension((int) sideIconButton.getPreferredSize().getWidth(), (int) height));
		}
		iconButtons.add(sideIconButton);
	}

	public int getIndex() {
		return index;
	}

	public JABSSideBar.MySideBarPanel getPanel() {
		return panel;
	}

	public boolean isUp() {
		if (state == UP)
			return true;
		return false;

	}

	public void setBigIcons(double width) {
		for (int i = 0; i < iconButtons.size(); i++) {
			iconButtons.get(i).setBigIcon(width);
		}
	}

	public void setSmallIcons(double width) {
		for (int i = 0; i < iconButtons.size(); i++) {
			iconButtons.get(i).setSmallIcon(width);
		}
	}

	void setState(int state) {
		this.state = state;
	}

	void setIndex(int index) {
		this.index = index;
	}

	void setSideBar(JABSSideBar sideBar) {
		this.sideBar = sideBar;
	}

	public void setMenuGroup(MenuGroup mg) {
		this.menuGroup = mg;
	}

	public MenuGroup getMenuGroup() {
		return this.menuGroup;
	}

	public void removeAllButtons() {
		panel.removeAll();
	}

	/**
	 * Returns the largest button text width, or 0 when there are no buttons.
	 */
	public int getMaxWitdhFromIconsButtons() {
		int max = 0, width;
		for (int i = 0; i < iconButtons.size(); i++) {
			width = iconButtons.get(i).getTextWidth();
			if (width > max) {
				max = width;
			}
		}
		return max;
	}

	@Override
	public void actionDestroy() {
		// Empties the item list, the button list and the panel before the superclass teardown
		// runs.
		if (allMenuItems != null) {
			allMenuItems.clear();
		}
		if (iconButtons != null) {
			iconButtons.clear();
		}

		if (panel != null) {
			panel.removeAll();
		}

		super.actionDestroy();
	}

	@Override
	public void paintComponent(Graphics gr) {
		Graphics2D g2d = (Graphics2D) gr;
		if (!gradientRepaint) {
			int w = getWidth();
			int h = getHeight();

			GradientPaint gp = new GradientPaint(0, 0, ABSStyleProperties.getGradientStartColor(), 0, h, ABSStyleProperties.getGradientEndColor());
			g2d.setPaint(gp);
			g2d.fillRect(0, 0, w, h);
			super.paintComponent(gr);
		} else {
			int w = getWidth();
			int h = getHeight();

			GradientPaint gp = new GradientPaint(0, 0, ABSStyleProperties.getGradientEndColor(), 0, h, ABSStyleProperties.getGradientStartColor());
			g2d.setPaint(gp);
			g2d.fillRect(0, 0, w, h);
			super.paintComponent(gr);
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		sideBar.displayInitialPosition(0, true);// We clear the sidebars content
		sideBar.displayFinalPosition();// display results
		sideBar.resetSideBarOtherBtnStates();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		// Restores the same margin the constructor sets.
		this.setMargin(new Insets(0, 3, 0, 3));
	}

	public void setPersistentObject(PersistentObject po) {
	}

	public void initTableModel() {
	}

	public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) {
	}

	public void installDefaultforDialog() {
	}

	public PersistentObject getPersistentObjectForCode(String code) {
		return null;
	}

	public JABSSearchDialog createDialog() {
		return null;
	}

	/**
	 * Makes two server calls: it loads the current user's profile, then the menu tree for the
	 * user's group and the current plant, sending -999L instead of the group ID for the group
	 * named ABSADM. Either failure goes to ExceptionHandler and the method returns, keeping the
	 * previous allMenuItems.
	 */
	public void populate(boolean showFactoryDescription) {
		this.showFactoryDescription = showFactoryDescription;
		SysUserProfile user;
		ArrayList<Menu> workspots;
		try {
			user = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}

		try {
			workspots = ProxyAppServer.getInstance().getApplicationAccessMgr().getMenuTreePerUserGroup(user.getUserGroup().getGroupName().equals("ABSADM") ? -999L : user.getUserGroup().getID(),
					ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}
		// A null tree leaves the existing items untouched.
		if (workspots == null) {
			return;
		}

		Iterator<Menu> it = workspots.iterator();
		// The TreeMap orders items by their description key and keeps one item per key: when two
		// items share a description, the one met later replaces the earlier one.
		TreeMap<String, MenuItem> sortedDialogs = new TreeMap<String, MenuItem>();
		while (it.hasNext()) {
			Menu workspot = it.next();
			for (int g = 0; g < workspot.getMenuGroups().size(); g++) {
				MenuGroup menuGroup = workspot.getMenuGroup(g);
				for (int item = 0; item < menuGroup.getMenuItems().size(); item++) {
					MenuItem mi = menuGroup.getMenuItem(item);
					// With showFactoryDescription the dialog description is the key; otherwise the
					// menu description in the menu language is used, then the first description,
					// and the dialog description as the last fallback.
					if (showFactoryDescription)
						sortedDialogs.put(mi.getDialogs().getDescription(), mi);
					else if (mi.getDescription(ABSSettings.getCurrentLanguageForMenu()) != null)
						sortedDialogs.put(mi.getDescription(ABSSettings.getCurrentLanguageForMenu()).getDescription(), mi);
					else if (mi.getFirstDescription() != null)
						sortedDialogs.put(mi.getFirstDescription().getDescription(), mi);
					else
						sortedDialogs.put(mi.getDialogs().getDescription(), mi);
				}
			}
		}

		// The list is replaced only after the whole tree has been read.
		allMenuItems.clear();
		allMenuItems.addAll(sortedDialogs.values());
	}

	public void keyTyped(KeyEvent e) {
		// keyTyped fires for each character, so the results view and the other side bar buttons
		// are refreshed on every keystroke.
		sideBar.displayFinalPosition();
		sideBar.resetSideBarOtherBtnStates(true);
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		sideBar.displayFinalPosition();
	}

	public ArrayList<JABSSideIconButton> getIconButtons() {
		return iconButtons;
	}

	public void selectAllText() {
		selectAll();
	}

	/**
	 * Moves the highlight to the next visible button after highlightIndex, skipping hidden ones;
	 * if none is left, the current highlight stays. Example: with buttons 0 to 3, the highlight at
	 * 0 and button 1 hidden, the highlight moves to 2.
	 */
	public void increaseHighlightPosition() {

		int relativeCurrentIndex = highlightIndex + 1;
		while (relativeCurrentIndex < getIconButtons().size() && !getIconButtons().get(relativeCurrentIndex).isVisible()) {
			relativeCurrentIndex++;
		}

		if (relativeCurrentIndex == getIconButtons().size())
			return;

		// An existing highlight is removed first; at -1 there is nothing to clear.
		if (highlightIndex > -1)
			getIconButtons().get(highlightIndex).unHighlightButton(getIconButtons().get(highlightIndex).getBtnText());

		highlightIndex = relativeCurrentIndex;
		getIconButtons().get(highlightIndex).highlightButton(getIconButtons().get(highlightIndex).getBtnText());
	}

	/**
	 * Moves the highlight back towards the previous visible button, searching down to index 0.
	 * Moving up from button 0 gives -1, so that button is unhighlighted and the field returns to
	 * the state with no highlight.
	 */
	public void decreaseHighlightPosition() {
		int relativeCurrentIndex = highlightIndex - 1;
		while (relativeCurrentIndex > 0 && !getIconButtons().get(relativeCurrentIndex).isVisible()) {
			relativeCurrentIndex--;
		}
		// nothing to move when no button is highlighted yet
		if (relativeCurrentIndex == getIconButtons().size() || highlightIndex <= -1)
			return;
		getIconButtons().get(highlightIndex).unHighlightButton(getIconButtons().get(highlightIndex).getBtnText());

		highlightIndex = relativeCurrentIndex;
		if (highlightIndex > -1)
			getIconButtons().get(highlightIndex).highlightButton(getIconButtons().get(highlightIndex).getBtnText());

	}

	public int getHighlightIndex() {
		return highlightIndex;
	}

	/**
	 * Removes any highlight and returns to -1; sortIcons reorders iconButtons, so an old index can
	 * point at a different button.
	 */
	public void resetHighlightIndex() {
		if (highlightIndex > -1)
			getIconButtons().get(highlightIndex).unHighlightButton(getIconButtons().get(highlightIndex).getBtnText());
		highlightIndex = -1;
	}

	/**
	 * Compares only lengths and stores the new one, so each change is reported once. Going from
	 * "ab" to "abc" returns true and a second call returns false; swapping one character for
	 * another keeps the length and returns false.
	 */
	public boolean isSearchTextChanged() {
		if (noOfCharacters != getText().length()) {
			noOfCharacters = getText().length();
			return true;
		} else {
			return false;
		}
	}

	public ArrayList<MenuItem> getMenuItems() {
		return allMenuItems;
	}

	/**
	 * Needs a highlight: with highlightIndex at -1 the list lookup throws
	 * IndexOutOfBoundsException. The button text is compared, in this order, with the item's
	 * description, its description in the current language, the dialog description, the dialog
	 * description in the current language and the first description. The first item matching any
	 * of them is returned, or null if none does.
	 */
	public MenuItem findHighlightedMenuItem() {
		MenuItem highlightedButton = null;
		String dialogCode = getIconButtons().get(getHighlightIndex()).getBtnText();
		for (MenuItem menuItem : allMenuItems) {
			if (dialogCode.equals(menuItem.getDescription())) {
				highlightedButton = menuItem;
				break;
			} else if (menuItem.getDescription(ABSSettings.getCurrentLanguage()) != null && dialogCode.equals(menuItem.getDescription(ABSSettings.getCurrentLanguage()).getDescription())) {
				highlightedButton = menuItem;
				break;
			} else if (dialogCode.equals(menuItem.getDialogs().getDescription())) {
				highlightedButton = menuItem;
				break;
			} else if (menuItem.getDialogs().getDescription(ABSSettings.getCurrentLanguage()) != null && dialogCode.equals(menuItem.getDialogs().getDescription(ABSSettings.getCurrentLanguage()).getDescription())) {
				highlightedButton = menuItem;
				break;
			} else if (menuItem.getFirstDescription() != null && dialogCode.equals(menuItem.getFirstDescription().getDescription())) {
				highlightedButton = menuItem;
				break;
			}
		}
		return highlightedButton;
	}

	/**
	 * Rebuilds the panel with the visible buttons first, in sorted order, and the hidden ones
	 * after them in their previous order.
	 */
	public void sortIcons(final String searchText) {
		ArrayList<JABSSideIconButton> alVisible = new ArrayList<JABSSideIconButton>();
		ArrayList<JABSSideIconButton> alNotVisible = new ArrayList<JABSSideIconButton>();
		for (Component button : panel.getComponents()) {
			if (button.isVisible()) {
				alVisible.add((JABSSideIconButton) button);
			} else {
				alNotVisible.add((JABSSideIconButton) button);
			}
		}
		panel.removeAll();
		// Buttons whose text starts with the search text, ignoring case, come before the others;
		// within each group the text is ordered by case-sensitive compareTo. Example for "or":
		// "Orders" comes before "Color", although "Color" sorts first alphabetically.
		Collections.sort(alVisible, new Comparator<JABSSideIconButton>() {
			public int compare(JABSSideIconButton b1, JABSSideIconButton b2) {
				if (b1.getBtnText().toLowerCase().indexOf(searchText.toLowerCase()) == 0 && b2.getBtnText().toLowerCase().indexOf(searchText.toLowerCase()) != 0)
					return -1;
				if (b1.getBtnText().toLowerCase().indexOf(searchText.toLowerCase()) != 0 && b2.getBtnText().toLowerCase().indexOf(searchText.toLowerCase()) == 0)
					return 1;
				return b1.getBtnText().compareTo(b2.getBtnText());
			}
		});

		// iconButtons is rebuilt in the same order as the panel so that highlight indices match
		// what is shown.
		iconButtons.clear();
		iconButtons.addAll(alVisible);
		iconButtons.addAll(alNotVisible);
		for (JABSSideIconButton jsib : alVisible) {
			// Visible buttons that are not selected get their text set again with the lowercased
			// search text; selected ones keep their current text.
			if (!jsib.isSelected()) {
				jsib.setText(jsib.getBtnText(), jsib.isSelected(), false, false, searchText.toLowerCase());
			}
		}
		for (JABSSideIconButton button : alVisible) {
			panel.add(button);
		}
		for (JABSSideIconButton button : alNotVisible) {
			panel.add(button);
		}
	}

	public boolean isShowFactoryDescription() {
		return showFactoryDescription;
	}
}
