/*
 * A popup menu that caps its height and scrolls its items with a vertical scroll bar or the mouse
 * wheel. Before each show, updateScrollBar sums the items' preferred heights and adds, resizes or
 * removes the bar. The inner layout stacks the items, moves them up by the bar's value and puts
 * the bar at the right edge. The menu and its layout share the scrollBar field, and both leave the
 * bar out when measuring items.
 */
package obvatia.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;

/**
 * Popup menu no higher than a maximum height; when its items need more room, a vertical scroll
 * bar (and the mouse wheel) scrolls them.
 */
public class ABSScrollPopupMenu extends JPopupMenu {

	private int maxHeight;
	private JScrollBar scrollBar;

	public ABSScrollPopupMenu(int maxHeight) {
		this.maxHeight = maxHeight;
		setLayout(new ScrollLayout());
		addMouseWheelListener(e -> {
			if (scrollBar != null) {
				// Wheel units times the unit increment of 16: three units down add 48 pixels, and
				// setValue keeps the value inside the bar's range.
				scrollBar.setValue(scrollBar.getValue() + e.getUnitsToScroll() * scrollBar.getUnitIncrement());
			}
		});
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/**
	 * @return the scroll bar, null while the items fit (or before the menu was first shown)
	 */
	public JScrollBar getScrollBar() {
		return scrollBar;
	}

	public void show(Component invoker, int x, int y) {
		// Runs first so the bar exists before the menu is sized and laid out for showing.
		updateScrollBar();
		super.show(invoker, x, y);
	}

	public void removeAll() {
		super.removeAll();
		// The bar was removed with everything else, so the field must not keep pointing at it.
		scrollBar = null;
	}

	private int getItemsHeight() {
		int height = 0;
		for (Component c : getComponents()) {
			if (c != scrollBar) {
				height += c.getPreferredSize().height;
			}
		}
		return height;
	}

	private void updateScrollBar() {
		int itemsHeight = getItemsHeight();
		// A maxHeight of 0 or less turns scrolling off.
		if (itemsHeight > maxHeight && maxHeight > 0) {
			if (scrollBar == null) {
				scrollBar = new JScrollBar(JScrollBar.VERTICAL);
				scrollBar.setUnitIncrement(16);
				scrollBar.addAdjustmentListener(e -> {
					// A new value only moves the items once they are laid out again.
					doLayout();
					repaint();
				});
				super.add(scrollBar);
			}
			// With items 500 high and maxHeight 300, the range is 0 to 500 with extent 300, so the
			// value is at most 200.
			scrollBar.setValues(Math.min(scrollBar.getValue(), itemsHeight - maxHeight), maxHeight, 0, itemsHeight);
		} else if (scrollBar != null) {
			remove(scrollBar);
			scrollBar = null;
		}
	}

	/** lays the items out one below the other, moved up by the scroll bar's value */
	private class ScrollLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			int width = 0;
			for (Component c : parent.getComponents()) {
				if (c != scrollBar) {
					width = Math.max(width, c.getPreferredSize().width);
				}
			}
			int height = getItemsHeight();
			if (scrollBar != null) {
				width += scrollBar.getPreferredSize().width;
				height = Math.min(height, maxHeight);
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();
			int width = parent.getWidth() - insets.left - insets.right;
			if (scrollBar != null) {
				int sbWidth = scrollBar.getPreferredSize().width;
				width -= sbWidth;
				scrollBar.setBounds(insets.left + width, insets.top, sbWidth,
						parent.getHeight() - insets.top - insets.bottom);
			}
			// A value of 200 puts the first item 200 pixels above the top inset.
			int y = insets.top - (scrollBar == null ? 0 : scrollBar.getValue());
			for (Component c : parent.getComponents()) {
				if (c != scrollBar) {
					int h = c.getPreferredSize().height;
					c.setBounds(insets.left, y, width, h);
					y += h;
				}
			}
		}
	}
}
