package rabbit.util;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * a base class of Dialog.
 *
 */
public abstract class SWTDialog extends Dialog {
	/**
	 * child
	 */
	Shell _child;

	/**
	 * A constructor with the default style.
	 * 
	 * @param parent
	 */
	public SWTDialog(Shell parent) {
		// Defaults to an application-modal, resizable dialog with a title bar and close box.
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
	}

	/**
	 * A constructor with style designation.
	 * 
	 * @param parent the parent of the dialog
	 * @param style the style of the dialog
	 * @see org.eclipse.swt.SWT
	 */
	public SWTDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * 
	 * @return the event processing result.
	 */
	public Object open() {
		Shell parent = getParent();
		// A new shell is built on every call to open(), so setWidgets runs again each time.
		_child = new Shell(parent, getStyle());
		_child.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent evt) {
				cancelClosed();
			}
		});

		_child.setText(getText());
		_child.setImage(parent.getImage());
		// Widgets must exist before resetTabList and computeSize, which work on the children that
		// setWidgets creates.
		setWidgets(_child); //must call to display;
		resetTabList(_child);

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension sysd = toolkit.getScreenSize();
		GraphicsEnvironment ge =
			GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice dgd = ge.getDefaultScreenDevice();
		GraphicsConfiguration dgc = dgd.getDefaultConfiguration();
		Insets ins = toolkit.getScreenInsets(dgc);
		// This is the usable work area, the screen minus its insets. For example, a 1920x1080
		// screen with a 40 px bottom inset gives w=1920 and h=1040.
		int w = sysd.width - ins.left - ins.right;
		int h = sysd.height - ins.top - ins.bottom;

		int w2, h2;
		// Landscape caps the width at 80% and the height at 90%. With the example above, w2=1536
		// and h2=936.
		if (w > h) { // landscape
			h2 = (int) (h * 0.9f);
			w2 = (int) (w * 0.8f);
		} else { // portrait
			h2 = (int) (h * 0.9f);
			w2 = (int) (w * 0.9f);
		}
		Point p = _child.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The result is never larger than the preferred size, so a small dialog keeps its natural
		// size.
		w2 = Math.min(w2, p.x);
		h2 = Math.min(h2, p.y);

		// Centring uses the full screen size, not the work area computed above.
		int x = (sysd.width - w2) / 2;
		int y = (sysd.height - h2) / 2;
		_child.setBounds(x, y, w2, h2);
		_child.open();
		Display display = parent.getDisplay();
		// Blocks until the shell is disposed. getResult() is read only after that.
		while (!_child.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return getResult();
	}

	/**
	 * Removes read-only text fields from the tab order, recursing into
	 * composites other than CCombo.
	 */
	void resetTabList(Composite comp) {
		Control[] ctab = comp.getTabList();
		int len = ctab.length;
		ArrayList<Control> list = new ArrayList<Control>();
		for (int i = 0; i < len; ++i) {
			if (ctab[i] instanceof Composite) {
				if (!(ctab[i] instanceof CCombo))
					resetTabList((Composite) ctab[i]);
			} else if (ctab[i] instanceof Text) {
				if (!((Text) ctab[i]).getEditable())
					continue;
			}
			list.add(ctab[i]);
		}

		int size = list.size();
		// setTabList is called only when a read-only Text was dropped. Nested composites are kept
		// in the list either way.
		if (size < len) {
			Control[] ac = new Control[size];
			comp.setTabList(list.toArray(ac));
		}
	}

	/**
	 * @return Returns the child.
	 */
	public Shell getChild() {
		return _child;
	}

	/**
	 * set default button. invoke after setWidgets();
	 * @param button
	 */
	public void setDefaultButton(Button button) {
		// _child is set only inside open(), so calling this before setWidgets has run throws
		// NullPointerException.
		_child.setDefaultButton(button);
	}

	/**
	 * build the widget
	 * invoke from the open() method.
	 *
	 * @param child child
	 */
	public abstract void setWidgets(Shell child);

	/**
	 * a user choose the close button.
	 */
	public abstract void cancelClosed();

	/**
	 * get a process result.
	 * 
	 * @return Return the result of the event processing.
	 */
	public abstract Object getResult();
}
