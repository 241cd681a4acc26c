package rabbit.util;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Another implementation of MessageBox class.
 * You can specify size with setSize(int, int), 
 * and  you can use values more freely.
 * 
 *
 */
public class SWTMessageBox extends Dialog {
	public final static int I_YES = 0;
	public final static int I_NO = 1;
	public final static int I_CANCEL = 2;

	Button[] _buttons;

	final static int ALPHA_VALUE = 0xffffff;

	final static int IICON = 0, QICON = 1, WICON = 2, EICON = 3;

	final static int TYPE_OK_CANCEL = 1,
		TYPE_RETRY_CANCEL = 2,
		TYPE_YES_NO_CANCEL = 3,
		TYPE_ABORT_RETRY_IGNORE = 4;

	//※ these values can chage freely
	static String _informationTitle = "情報", _questionTitle = "質問",
		_warningTitle = "警告", _errorTitle = "エラー";
	static Image[] _images; //information, question, warning, error

	static String _ok = "OK";

	static String[] _okCancel = { "&OK", "キャンセル(&C)" };
	static String[] _yesNoCancel = { "はい(&Y)", "いいえ(&N)", "キャンセル(&C)" };
	static String[] _retryCancel = { "再試行(&R)", "キャンセル(&C)" };
	static String[] _retryIgnoreAbort = { "中止(&A)", "再試行(&R)", "無視(&I)" };

	/**
	 * A constructor with the default style.
	 * 
	 * @param parent
	 */
	public SWTMessageBox(Shell parent) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
	}

	/**
	 * A constructor with style designation.
	 * 
	 * @param parent the parent of the dialog
	 * @param style the style of the dialog
	 * @see org.eclipse.swt.SWT
	 */
	public SWTMessageBox(Shell parent, int style) {
		// The Dialog gets only the modal style. The caller's style goes to this class's own shell,
		// which holds all the widgets.
		super(parent, SWT.APPLICATION_MODAL);
		// The shell is created here and disposed when a button is pressed, so each instance shows
		// one message only.
		_shell = new Shell(parent, style);
		GridLayout gl = new GridLayout(1, true);
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginRight = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		_shell.setLayout(gl);

		Composite cBase = new Composite(_shell, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		cBase.setLayoutData(data);
		gl = new GridLayout(1, true);
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginRight = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		cBase.setLayout(gl);

		Composite cBody = new Composite(cBase, SWT.NONE);
		data = new GridData(GridData.FILL_BOTH);
		cBody.setLayoutData(data);
		// Two columns: the icon label on the left and the caller's message composite on the right.
		gl = new GridLayout(2, false);
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginHeight = 16;
		gl.marginWidth = 16;
		gl.marginRight = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		cBody.setLayout(gl);

		_lIcon = new CLabel(cBody, SWT.LEFT);
		data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_BEGINNING);
		_lIcon.setLayoutData(data);

		_cMessage = new Composite(cBody, SWT.NONE);
		data = new GridData(GridData.FILL_BOTH);
		_cMessage.setLayoutData(data);
		gl = new GridLayout(1, true);
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginRight = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		_cMessage.setLayout(gl);

		_cTail = new Composite(cBase, SWT.NONE);
		// Holds the buttons. Its column count is raised to the button count in
		// createButton(String[], int, int).
		_cTail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END));
		gl = new GridLayout(1, false);
		gl.verticalSpacing = 8;
		gl.horizontalSpacing = 8;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 12;
		gl.marginBottom = 8;
		gl.marginRight = 16;
		gl.marginLeft = 16;
		_cTail.setLayout(gl);

		_selectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				buttonSelected(evt);
			}
		};
	}

	/**
	 * 
	 * @return the choices in the "is it OK ?" dialog, default value={"&OK", "キャンセル(&C)"} .
	 */
	public static String[] getOkCancelOption() {
		// This returns the live array, so writing into it changes the labels of every later
		// dialog.
		return _okCancel;
	}

	/**
	 * set the choices in the dialog.
	 * 
	 * @param as the choices in the dialog
	 */
	public static void setOkCancelOption(String[] as) {
		// Arrays with fewer than 2 entries are ignored, and null throws NullPointerException. The
		// array is stored by reference, so later changes to it change the labels.
		if (as.length >= 2)
			SWTMessageBox._okCancel = as;
	}

	/**
	 * 
	 * @return the choices in the "It answers" dialog, default value={"はい(&Y)", "いいえ(&N)", "キャンセル(&C)"}.
	 */
	public static String[] getYesNoCancelOption() {
		return _yesNoCancel;
	}

	/**
	 * set the choices in the dialog.
	 * 
	 * @param as the choices in the dialog
	 */
	public static void setYesNoCancelOption(String[] as) {
		// Arrays with fewer than 3 entries are ignored. Entry order must be yes, no, cancel to
		// match the result mapping in createButton.
		if (as.length >= 3)
			SWTMessageBox._yesNoCancel = as;
	}

	/**
	 * 
	 * @return the choices in the "Does retry it ?" dialog
	 * default value = {"再試行(&R)", "キャンセル(&C)"}.
	 */
	public static String[] getRetryCancelOption() {
		return _retryCancel;
	}

	/**
	 * set the choices in the dialog.
	 * 
	 * @param as the choices in the dialog
	 */
	public static void setRetryCancelOption(String[] as) {
		if (as.length >= 2)
			SWTMessageBox._retryCancel = as;
	}

	/**
	 * 
	 * @return the choices in the "What Do You Do ?" dialog
	 * default value = {"中止(&A)", "再試行(&R)", "無視(&I)"}.
	 */
	public static String[] getRetryIgnoreAbortOption() {
		return _retryIgnoreAbort;
	}

	/**
	 * set the choices in the dialog.
	 * 
	 * @param as the choices in the dialog
	 */
	public static void setRetryIgnoreAbortOption(String[] as) {
		// Entry order must be abort, retry, ignore, because createButton maps the indexes in that
		// order.
		if (as.length >= 3)
			SWTMessageBox._retryIgnoreAbort = as;
	}

	/**
	 * set Title in the information dialog.
	 * @param title 
	 */
	public static void setInformationTitle(String title) {
		_informationTitle = title;
	}

	/**
	 * set Title in the question dialog.
	 * @param title 
	 */
	public static void setQuestionTitle(String title) {
		_questionTitle = title;
	}

	/**
	 * set Title in the warning dialog.
	 * @param title
	 */
	public static void setWarningTitle(String title) {
		_warningTitle = title;
	}

	/**
	 * set Title in the error dialog.
	 * @param title
	 */
	public static void setErrorTitle(String title) {
		_errorTitle = title;
	}

	/**
	 * display a information message box. 
	 * @param shell
	 * @param message
	 */
	public static void informationMessage(Shell shell, Throwable message) {
		// Shows Throwable.toString(), the class name plus the message. A null Throwable throws
		// NullPointerException.
		informationMessage(shell, message.toString(), SWT.NONE);
	}

	/**
	 * display a information message box. 
	 * @param shell
	 * @param message
	 * @param style
	 */
	public static void informationMessage(
		Shell shell,
		Throwable message,
		int style) {
		informationMessage(shell, message.toString(), style);
	}

	/**
	 * display a information message box. 
	 * @param shell
	 * @param message
	 */
	public static void informationMessage(Shell shell, String message) {
		informationMessage(shell, message, SWT.NONE);
	}

	/**
	 * display a information message box. 
	 * @param shell
	 * @param message
	 * @param style
	 */
	public static void informationMessage(
		Shell shell,
		String message,
		int style) {
		MessageBox dlg = new MessageBox(shell, style | SWT.OK | SWT.ICON_INFORMATION);
		dlg.setText(_informationTitle);
		dlg.setMessage(message);
		dlg.open();
	}

	/**
	 * display a question message box. 
	 * @param shell
	 * @param message
	 */
	public static int questionMessage(Shell shell, Throwable message) {
		return questionMessage(shell, message.toString(), SWT.NONE);
	}

	/**
	 * display a question message box. 
	 * @param shell
	 * @param message
	 * @param style
	 */
	public static int questionMessage(
		Shell shell,
		Throwable message,
		int style) {
		return questionMessage(shell, message.toString(), style);
	}

	/**
	 * display a question message box. 
	 * @param shell
	 * @param message
	 */
	public static int questionMessage(Shell shell, String message) {
		return questionMessage(shell, message, SWT.NONE);
	}

	/**
	 * display a question message box. 
	 * @param shell
	 * @param message
	 * @param style
	 */
	public static int questionMessage(Shell shell, String message, int style) {
		MessageBox dlg =
			new MessageBox(
				shell,
				style | SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
		dlg.setText(_questionTitle);
		dlg.setMessage(message);
		return dlg.open();
	}

	/**
	 * display a warning message box. 
	 * @param shell
	 * @param message
	 */
	public static void warningMessage(Shell shell, Throwable message) {
		warningMessage(shell, message.toString(), SWT.NONE);
	}

	/**
	 * display a warning message box. 
	 * @param shell
	 * @param message
	 * @param style
	 */
	public static void warningMessage(
		Shell shell,
		Throwable message,
		int style) {
		warningMessage(shell, message.toString(), style);
	}

	/**
	 * display a warning message box. 
	 * @param shell
	 * @param message
	 */
	public static void warningMessage(Shell shell, String message) {
		warningMessage(shell, message, SWT.NONE);
	}

	/**
	 * display a warning message box. 
	 * @param shell
	 * @param message
	 * @param style
	 */
	public static void warningMessage(Shell shell, String message, int style) {
		MessageBox dlg = new MessageBox(shell, style | SWT.OK | SWT.ICON_WARNING);
		dlg.setText(_warningTitle);
		dlg.setMessage(message);
		dlg.open();
	}

	/**
	 * display a error message box. 
	 * @param shell
	 * @param message
	 */
	public static void errorMessage(Shell shell, Throwable message) {
		errorMessage(shell, message.toString(), SWT.NONE);
	}

	/**
	 * display a error message box. 
	 * @param shell
	 * @param message
	 * @param style
	 */
	public static void errorMessage(Shell shell, Throwable message, int style) {
		errorMessage(shell, message.toString(), style);
	}

	/**
	 * display a error message box. 
	 * @param shell
	 * @param message
	 */
	public static void errorMessage(Shell shell, String message) {
		errorMessage(shell, message, SWT.NONE);
	}

	/**
	 * display a error message box. 
	 * @param shell
	 * @param message
	 * @param style
	 */
	public static void errorMessage(Shell shell, String message, int style) {
		MessageBox dlg = new MessageBox(shell, style | SWT.OK | SWT.ICON_ERROR);
		dlg.setText(_errorTitle);
		dlg.setMessage(message);
		dlg.open();
	}

	/**
	 * display 2 choices message box. 
	 * @param shell
	 * @param message
	 * @param style 
	 * @return SWT.OK or SWT.CANCEL
	 */
	public static int select2Message(Shell shell, String message, int style) {
		MessageBox dlg = new MessageBox(shell, style | SWT.OK | SWT.CANCEL);
		// Only the error, information and warning bits are tested. If none or more than one is
		// set, the question title is used. For example, ICON_ERROR|ICON_WARNING gives
		// _questionTitle.
		int iconType = style & (SWT.ICON_ERROR | SWT.ICON_INFORMATION | SWT.ICON_WARNING);
		dlg.setText(
			iconType == SWT.ICON_ERROR
				? _errorTitle
				: (iconType == SWT.ICON_WARNING
					? _warningTitle
					: (iconType == SWT.ICON_INFORMATION
						? _informationTitle
						: _questionTitle)));
		dlg.setMessage(message);
		return dlg.open();
	}

	/**
	 * display 2 choices message box. 
	 * @param shell
	 * @param message
	 * @return SWT.RETRY or SWT.CANCEL
	 */
	public static int select2RetryMessage(Shell shell, String message) {
		MessageBox dlg = new MessageBox(shell, SWT.RETRY | SWT.CANCEL | SWT.ICON_ERROR);
		dlg.setText(_questionTitle);
		dlg.setMessage(message);
		return dlg.open();
	}

	/**
	 * display 3 choices message box. 
	 * @param shell
	 * @param message
	 * @param style 
	 * @return SWT.NO, or SWT.YES, SWT.CANCEL
	 */
	public static int select3Message(Shell shell, String message, int style) {
		MessageBox dlg =
			new MessageBox(
				shell,
				style | SWT.YES | SWT.NO | SWT.CANCEL);
		int iconType = style & (SWT.ICON_ERROR | SWT.ICON_INFORMATION | SWT.ICON_WARNING);
		dlg.setText(
			iconType == SWT.ICON_ERROR
				? _errorTitle
				: (iconType == SWT.ICON_WARNING
					? _warningTitle
					: (iconType == SWT.ICON_INFORMATION
						? _informationTitle
						: _questionTitle)));
		dlg.setMessage(message);
		return dlg.open();
	}

	/**
	 * display 3 choices message box. 
	 * @param shell
	 * @param message
	 * @return SWT.ABORT, or SWT.RETRY, SWT.IGNORE.
	 */
	public static int select3AbortMessage(Shell shell, String message) {
		return select3AbortMessage(shell, message, SWT.NONE);
	}

	/**
	 * display 3 choices message box. 
	 * @param shell
	 * @param message
	 * @param style 
	 * @return SWT.ABORT, or SWT.RETRY, SWT.IGNORE.
	 */
	public static int select3AbortMessage(
		Shell shell,
		String message,
		int style) {
		MessageBox dlg =
			new MessageBox(
				shell,
				style
					| SWT.ABORT
					| SWT.RETRY
					| SWT.IGNORE
					| SWT.ICON_ERROR);
		dlg.setText(_errorTitle);
		dlg.setMessage(message);
		return dlg.open();
	}

	Shell _shell;
	CLabel _lIcon;
	Composite _cMessage;
	Composite _cTail;
	Hashtable<Button, Integer> _hButtons = new Hashtable<Button, Integer>();
	/**
	 * Stays CANCEL when the window is closed from its title bar, because buttonSelected never runs
	 * then.
	 */
	int _result = SWT.CANCEL;
	SelectionListener _selectionListener;

	static {
		// The images come from the display's system images and are shared by every instance. They
		// are never disposed here.
		Display display = Display.getDefault();
		_images =
			new Image[] {
				display.getSystemImage(SWT.ICON_INFORMATION),
				display.getSystemImage(SWT.ICON_QUESTION),
				display.getSystemImage(SWT.ICON_WARNING),
				display.getSystemImage(SWT.ICON_ERROR)};
	}

	/**
	 * -1 means no size was set, and open() then uses the packed preferred size.
	 */
	int _width = -1, _height = -1;

	/**
	 * set a dialog size. 
	 * @param width a pixel count of the horizontal direction.
	 * @param height a pixel count of the vertical direction.
	 */
	public void setSize(int width, int height) {
		_width = width;
		_height = height;
	}

	private int open() {
		_shell.setText(getText());
		_shell.setImage(getParent().getImage());
		// Packing first makes computeSize reflect the icon, the owner's widgets and the buttons.
		_shell.pack();

		Point sp =
			SWTRabbitConstants._getScreenSize(
				null);
		Point cp = _shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The size is capped at 80% of sp.x and 90% of sp.y. For example, sp=1920x1080 with
		// setSize(2000, 300) gives 1536x300.
		int w = Math.min(Math.round(sp.x * 0.8f), _width == -1 ? cp.x : _width);
		int h = Math.min(Math.round(sp.y * 0.9f), _height == -1 ? cp.y : _height);
		_shell.setSize(w, h);
		SWTMoveWindow.toCenter(_shell);

		_shell.open();
		Display display = getParent().getDisplay();
		// Blocks until buttonSelected disposes the shell or the user closes it.
		while (!_shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return _result;
	}

	/**
	 * get _shell
	 * @return Returns the _shell.
	 */
	public Shell getShell() {
		return _shell;
	}

	void buttonSelected(SelectionEvent evt) {
		// Every button that has this listener must be in _hButtons. Otherwise the null Integer
		// fails to unbox.
		_result = _hButtons.get(evt.getSource());
		// Hiding first, then close and dispose, ends the loop in open() so _result can be
		// returned.
		_shell.setVisible(false);
		_shell.close();
		_shell.dispose();
	}

	/**
	 * 
	 * @param index
	 * @return a certain button
	 */
	public Button getButton(int index) {
		return _buttons[index];
	}

	/**
	 * 
	 * @return buttons
	 */
	public Button[] getButtons() {
		return _buttons;
	}

	void createButton(String ok) {
		if (ok == null) // default
			ok = _ok;
		_buttons = new Button[3];
		Button bOk = _buttons[0] = new Button(_cTail, SWT.PUSH);
		bOk.setText(ok);
		bOk.addSelectionListener(_selectionListener);
		GC gcb = new GC(bOk);
		// The width comes from the cancel label, _okCancel[1], not from ok. A single button is
		// then as wide as a cancel button. For example, 60 px of advance widths gives a widthHint
		// of 76.
		int len = SWTMessageBox._okCancel[1].length();
		int cw = 0;
		for (int i = 0; i < len; ++i)
			cw += gcb.getAdvanceWidth(_okCancel[1].charAt(i));
		gcb.dispose();
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END
			| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		gd.widthHint = cw + 16;
		bOk.setLayoutData(gd);
		_hButtons.put(bOk, SWT.OK);
	}

	void createButton(String[] values, int defaultIndex, int type) {
		String text = values[0];
		int tlen = text.length();
		int len = values.length;
		Button[] buttons = _buttons = new Button[len];
		int i;
		for (i = 0; i < len; ++i) {
			buttons[i] = new Button(_cTail, SWT.PUSH);
			buttons[i].setText(values[i]);
			buttons[i].addSelectionListener(_selectionListener);
			int clen = values[i].length();
			// The widest label is picked by character count, not pixel width.
			if (tlen < clen) {
				text = values[i];
				tlen = clen;
			}
		}
		GridLayout gl = (GridLayout) _cTail.getLayout();
		gl.numColumns = len;

		GC gcb = new GC(buttons[0]);
		len = text.length();
		int cw = 0;
		for (i = 0; i < len; ++i)
			cw += gcb.getAdvanceWidth(text.charAt(i));
		gcb.dispose();
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_END
			| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		// All buttons share one widthHint, so they come out equal in width.
		gd.widthHint = cw + 16;
		buttons[0].setLayoutData(gd);
		// With two buttons, the first aligns right and the second left, so the pair meets in the
		// middle. Buttons past the third get no layout data.
		if (values.length == 2) {
			gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_END
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
			gd.widthHint = cw + 16;
			buttons[1].setLayoutData(gd);
		} else if (values.length >= 3) {
			gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END
				| GridData.GRAB_VERTICAL);
			gd.widthHint = cw + 16;
			buttons[1].setLayoutData(gd);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_END
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
			gd.widthHint = cw + 16;
			buttons[2].setLayoutData(gd);
		}

		// Results are assigned by index, so the order of the values array must match the type.
		switch (type) {
			case TYPE_OK_CANCEL :
				_hButtons.put(buttons[0], SWT.OK);
				_hButtons.put(buttons[1], SWT.CANCEL);
				break;
			case TYPE_RETRY_CANCEL :
				_hButtons.put(buttons[0], SWT.RETRY);
				_hButtons.put(buttons[1], SWT.CANCEL);
				break;
			case TYPE_YES_NO_CANCEL :
				_hButtons.put(buttons[0], SWT.YES);
				_hButtons.put(buttons[1], SWT.NO);
				_hButtons.put(buttons[2], SWT.CANCEL);
				break;
			case TYPE_ABORT_RETRY_IGNORE :
				_hButtons.put(buttons[0], SWT.ABORT);
				_hButtons.put(buttons[1], SWT.RETRY);
				_hButtons.put(buttons[2], SWT.IGNORE);
				break;
			default :
				_hButtons.put(buttons[0], SWT.OK);
		}
		// A negative defaultIndex means no default button. Any other value must be below
		// values.length.
		if (defaultIndex >= 0) {
			_shell.setDefaultButton(buttons[defaultIndex]);
			buttons[defaultIndex].setFocus();
		}
	}

	/**
	 * display a information message box. 
	 * @param ok 
	 * @param owner
	 */
	public void informationMessage(String ok, SWTMessageOwner owner) {
		setText(_informationTitle);
		_lIcon.setImage(_images[IICON]);
		createButton(ok);
		// The owner fills _cMessage after the buttons exist and before open() packs the shell.
		owner.setWidgets(_cMessage);
		open();
	}

	/**
	 * display 2 choices message box. 
	 * @param okCancel 
	 * @param defaultIndex
	 * @param owner
	 * @return SWT.OK or SWT.CANCEL.
	 */
	public int questionMessage(
		String[] okCancel,
		int defaultIndex,
		SWTMessageOwner owner) {
		setText(_questionTitle);
		_lIcon.setImage(_images[QICON]);
		createButton(
			okCancel == null ? _okCancel : okCancel,
			defaultIndex,
			TYPE_OK_CANCEL);
		owner.setWidgets(_cMessage);
		return open();
	}

	/**
	 * display a warning message box. 
	 * @param ok
	 * @param owner
	 */
	public void warningMessage(String ok, SWTMessageOwner owner) {
		setText(_warningTitle);
		_lIcon.setImage(_images[WICON]);
		createButton(ok);
		owner.setWidgets(_cMessage);
		open();
	}

	/**
	 * display a error message box. 
	 * @param ok
	 * @param owner
	 */
	public void errorMessage(String ok, SWTMessageOwner owner) {
		setText(_errorTitle);
		_lIcon.setImage(_images[EICON]);
		createButton(ok);
		owner.setWidgets(_cMessage);
		open();
	}

	void setIconType(int style) {
		String title;
		int index;
		// Only an exact single style value is matched. Combined bits fall to the information title
		// and icon.
		switch (style) {
			case SWT.ICON_ERROR :
				title = _errorTitle;
				index = EICON;
				break;
			case SWT.ICON_QUESTION :
				title = _questionTitle;
				index = QICON;
				break;
			case SWT.ICON_WARNING :
				title = _warningTitle;
				index = WICON;
				break;
			default :
				title = _informationTitle;
				index = IICON;
				break;
		}
		setText(title);
		_lIcon.setImage(_images[index]);
	}

	/**
	 * display 2 choices message box. 
	 * @param iconType  SWT.ICON_INOFMATION or SWT.ICON_ERROR, SWT.ICON_QUESTION, SWT.ICON_WARNING.
	 * @param okCancel
	 * @param defaultIndex
	 * @param owner
	 * @return SWT.OK or SWT.CANCEL.
	 */
	public int select2Message(
		int iconType,
		String[] okCancel,
		int defaultIndex,
		SWTMessageOwner owner) {
		setIconType(iconType);
		createButton(
			okCancel == null ? _okCancel : okCancel,
			defaultIndex,
			TYPE_OK_CANCEL);
		owner.setWidgets(_cMessage);
		return open();
	}

	/**
	 * display 2 choices message box. 
	 * @param retryCancel
	 * @param defaultIndex
	 * @param owner
	 * @return SWT.RETRY or SWT.CANCEL
	 */
	public int select2RetryMessage(
		String[] retryCancel,
		int defaultIndex,
		SWTMessageOwner owner) {
		setText(_errorTitle);
		_lIcon.setImage(_images[EICON]);
		// A null array falls back to the shared defaults at call time, so a later
		// setRetryCancelOption affects later dialogs.
		createButton(
			retryCancel == null ? _retryCancel : retryCancel,
			defaultIndex,
			TYPE_RETRY_CANCEL);
		owner.setWidgets(_cMessage);
		return open();
	}

	/**
	 * display 3 choices message box. 
	 * @param iconType SWT.ICON_INOFMATION or SWT.ICON_ERROR, SWT.ICON_QUESTION, SWT.ICON_WARNING.
	 * @param yesNoCancel
	 * @param defaultIndex
	 * @param owner
	 * @return SWT.YES, SWT.NO, or SWT.CANCEL
	 */
	public int select3Message(
		int iconType,
		String[] yesNoCancel,
		int defaultIndex,
		SWTMessageOwner owner) {
		setIconType(iconType);
		createButton(
			yesNoCancel == null ? _yesNoCancel : yesNoCancel,
			defaultIndex,
			TYPE_YES_NO_CANCEL);
		owner.setWidgets(_cMessage);
		return open();
	}

	/**
	 * display 3 choices message box. 
	 * @param retryIgnoreAbort
	 * @param defaultIndex
	 * @param owner
	 * @return SWT.ABORT, SWT.RETRY, SWT.IGNORE
	 */
	public int select3AbortMessage(
		String[] retryIgnoreAbort,
		int defaultIndex,
		SWTMessageOwner owner) {
		setText(_errorTitle);
		_lIcon.setImage(_images[EICON]);
		createButton(
			retryIgnoreAbort == null ? _retryIgnoreAbort : retryIgnoreAbort,
			defaultIndex,
			TYPE_ABORT_RETRY_IGNORE);
		owner.setWidgets(_cMessage);
		return open();
	}
}
