package rabbit.util;

import org.eclipse.swt.widgets.Composite;

/**
 * An interface which builds information that inculdes in the SWTMessageBox.
 *
 */
public interface SWTMessageOwner {
	/**
	 * build the information that includes in the message box.
	 * 
	 * @param comp
	 */
	void setWidgets(Composite comp);
}
