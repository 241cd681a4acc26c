/*
 * Shared SWT helpers: screen metrics taken from AWT, the selection state of an event's widget,
 * class-path images with one pixel value made transparent, the "rtext" resource bundle, and
 * select-all behaviour for a CCombo's text field. The combo helper keeps its state in the Text
 * widget's data slot under the FOCUS_GAINED key. The focus listener sets it to TRUE and the next
 * mouse-down resets it to FALSE.
 */
package rabbit.util;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

public class SWTRabbitConstants {

	/**
	 * Key and values stored with setData on the combo's Text widget; they are compared with
	 * equals, so the stored value must be one of these strings.
	 */
	static final String _DKEY_FOCUS_GAINED = "FOCUS_GAINED";
	
	static final String _TRUE = "TRUE";
	
	static final String _FALSE = "FALSE";
	
	public static final int SHELL_V_OFFSET;
	
	// vertical offset of the root pane inside a packed frame, i.e. the window decoration height
	static {
		// Runs when the class loads, so any use of this class creates an AWT frame; in a headless
		// JVM the JFrame constructor throws HeadlessException.
		JFrame frame = new JFrame();
		frame.pack();
		SHELL_V_OFFSET = frame.getRootPane().getLocation().y;
		frame.dispose();
	}
	
	/**
	 * Returns the usable screen size without the screen insets, reusing pSize if given.
	 */
	public static Point _getScreenSize(Point pSize) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension sysd = toolkit.getScreenSize();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice dgd = ge.getDefaultScreenDevice();
		GraphicsConfiguration dgc = dgd.getDefaultConfiguration();
		Insets ins = toolkit.getScreenInsets(dgc);
		// On a 1920x1080 screen with a 40-pixel bottom inset this yields 1920x1040. A non-null
		// pSize is overwritten and returned as the same instance.
		int w = sysd.width - ins.left - ins.right;
		int h = sysd.height - ins.top - ins.bottom;
		if (pSize == null) {
			pSize = new Point(w, h);
		} else {
			pSize.x = w;
			pSize.y = h;
		}
		return pSize;
	}
	
	/**
	 * Only ToolItem, MenuItem and Button are read; events from any other widget report false.
	 */
	public static boolean isSelected(SelectionEvent evt) {
		Widget widget = evt.widget;
		if (widget instanceof ToolItem) {
			return  ((ToolItem)widget).getSelection();
		} else if (widget instanceof MenuItem) {
			return ((MenuItem)widget).getSelection();
		} else if (widget instanceof Button) {
			return ((Button)widget).getSelection();
		} else {
			return false;
		}
	}
	
	/**
	 * Loads an image and makes every pixel with the colour of the bottom-right pixel transparent.
	 */
	public static Image createTransparentImage(String path, Class clazz) {
		// ImageData reads the whole stream in its constructor, so the stream can be closed right
		// after.
		InputStream is = clazz.getResourceAsStream(path);
		ImageData data = new ImageData(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int w = data.width;
		int h = data.height;
		// The bottom-right pixel is the key colour. getPixel returns the raw pixel value, which
		// for palette images is an index, so matching is on that raw value.
		int pix = data.getPixel(w - 1, h - 1);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (data.getPixel(x, y) == pix) {
					data.setAlpha(x, y, 0);
				}
			}
		}
		// The Image belongs to the default display, and the caller must dispose it.
		return new Image(Display.getDefault(), data);
	}
	
	/**
	 * Loads an image and makes every pixel with the given value transparent; null if the resource is missing.
	 */
	public static Image _createImage(String path, int rgb, Class owner) {
		// rgb is matched against raw getPixel values, so it must be given in the image's own pixel
		// format, or as a palette index for indexed images.
		Image image = null;
		InputStream is = owner.getResourceAsStream(path);
		if (is != null) {
			ImageData data = new ImageData(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			int w = data.width;
			int h = data.height;
			for (int y = 0; y < h; y ++) {
				for (int x = 0; x < w; x ++) {
					if (data.getPixel(x, y) == rgb) {
						data.setAlpha(x, y, 0);
					}
				}
			}
			image = new Image(Display.getDefault(), data);
			return image;
		}
		return image;
	}
	
	static final String _PROPERTIES_PREFIX = "rtext";
	
	public static ResourceBundle getBundle(Locale locale) {
		// A null locale falls back to the JVM default. The base name is resolved on the class
		// path, and a missing bundle raises MissingResourceException.
		return ResourceBundle.getBundle(_PROPERTIES_PREFIX, locale == null ? Locale.getDefault() : locale);
	}
	
	/**
	 * Makes the combo's text field select all its text on the first click after gaining focus.
	 */
	public static void setComboFocusListener(CCombo combo) {
		// Only the first Text in the combo's tab list gets listeners; the break below stops the
		// search.
		Control[] childs = combo.getTabList();
		int len = childs.length;
		for (int i = 0; i < len; i ++) {
			if (childs[i] instanceof Text) {
				((Text)childs[i]).addMouseListener(new MouseListener() {

					public void mouseUp(MouseEvent evt) {
						
					}

					public void mouseDown(MouseEvent evt) {
						// A second click of a double-click always selects all. A single click
						// selects all only while the flag is TRUE and then clears it, so later
						// clicks place the caret normally.
						if (evt.count == 2) {
							((Text)evt.widget).selectAll();
						} else if (_TRUE.equals(evt.widget.getData(_DKEY_FOCUS_GAINED))) {
							((Text)evt.widget).selectAll();
							evt.widget.setData(_DKEY_FOCUS_GAINED, _FALSE);
						}
					}

					public void mouseDoubleClick(MouseEvent evt) {
						
					}
				});
				((Text)childs[i]).addFocusListener(new FocusListener() {

					public void focusLost(FocusEvent evt) {
						
					}

					public void focusGained(FocusEvent evt) {
						// The flag stays TRUE until the next mouse-down, so focus reached by
						// keyboard still makes the first later click select all.
						evt.widget.setData(_DKEY_FOCUS_GAINED, _TRUE);
					}
				});
				break;
			}
		}
	}
}
