package obvatia.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Hands out the icons of the program by their classpath path ("/obvatia/icons/Ok.gif"), each
 * loaded once. Where the art file is missing, a blank (transparent) 16x16 placeholder is used.
 */
public final class ABSIconProvider {

	private static final ABSIconProvider INSTANCE = new ABSIconProvider();

	private final Map<String, ImageIcon> icons = new HashMap<>();

	private ABSIconProvider() {
	}

	public static ABSIconProvider getInstance() {
		return INSTANCE;
	}

	public synchronized ImageIcon getImageIcon(String path) {
		return icons.computeIfAbsent(path, p -> {
			URL url = ABSIconProvider.class.getResource(p);
			return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		});
	}

	public Image getImage(String path) {
		return getImageIcon(path).getImage();
	}
}
