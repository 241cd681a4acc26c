/*
 * Builds the main window that collects image source paths and an output choice, and recolors image
 * data toward a base color. The constructor reads a locale option, creates the widgets and sizes
 * the shell. Paths typed, picked in dialogs or dropped onto any widget all go to
 * TableManager.addRows, and the output choice is read back through getSavePath and isIndividual.
 * TableManager and CanvasManager are created here and wired to each other before their composites
 * are built. The colors and the memory buffer are static and shared across the process, and all
 * visible text comes from a bundle chosen by the locale.
 */
package rabbit.cudyeing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import rabbit.util.SWTMessageBox;
import rabbit.util.SWTMoveWindow;
import rabbit.util.SWTRabbitConstants;

/**
 * Keeps references to the source field, destination field, checkbox and both managers so that
 * listeners and the getters at the end can reach them after construction.
 */
public class CUDMain {
	/**
	 * Prefix of the command-line option that argck looks for; the rest of the argument is read as
	 * a language tag.
	 */
	final static String _OPT_LOCALE = "-locale=";
	/**
	 * Static so that getResourceBundle can read it without an instance; while it is null, the JVM
	 * default locale is used.
	 */
	static Locale _locale;

	//for locale property
	final static String _TEXT_PROPERTIES_PREFIX = "text";
	/**
	 * Directory name that is appended, in quotes, to the individual-output checkbox label.
	 */
	final static String _DEST_DIR_NAME = "cud_dest";

	/**
	 * Base margins in pixels that the layouts below scale; for example, the shell margin is 8*4 =
	 * 32 wide and 4*4 = 16 high.
	 */
	final static int _MARGIN_W = 8;
	final static int _MARGIN_H = 4;
	/**
	 * Index of the entry in a dialog's result array that is copied into the source field.
	 */
	final static int _I_DEFAULT = 0;

	Text _tSource, _tDest;
	Shell _shell;
	TableManager _tableManager;
	CanvasManager _canvasManager;

	/**
	 * Both colors are created in createWidgets and returned by the static getters, which return
	 * null before that runs.
	 */
	static Color _sashColor, _statusBackground;

	/* image file filters=====================================================*/
	static String[] _extent = { 
			"*.bmp;*.gif;*.jpeg;*.jpg;*.png;*.tif;*.tiff", 
			"*.*" };

	/**
	 * Starting state of the individual checkbox; because it is true, the destination field and its
	 * button are created disabled.
	 */
	static final boolean DEFAULT_INDIVIDUAL = true;
	Button _cbIndividual;

	//for locale property
public static ResourceBundle getResourceBundle() {
	// Uses the same lookup as createWidgets, so text fetched here matches the window's locale.
	return ResourceBundle.getBundle(
			_TEXT_PROPERTIES_PREFIX,
			_locale == null? Locale.getDefault() : _locale);
}

	/**
	 * Keys into the text bundle; ResourceBundle.getString throws MissingResourceException for any
	 * key that the bundle lacks.
	 */
	static final String 
		_TEXT_TITLE = "TEXT_TITLE",
		_TEXT_QUESTION_TITLE = "TEXT_QUESTION_TITLE",
		_TEXT_INFORMATION_TITLE = "TEXT_INFORMATION_TITLE",
		_TEXT_WARNING_TITLE = "TEXT_WARNING_TITLE",
		_TEXT_ERROR_TITLE = "TEXT_ERROR_TITLE",
		_TEXT_OK = "TEXT_OK", 
		_TEXT_CANCEL = "TEXT_CANCEL",
		_TEXT_SELECT_COLOR = "TEXT_SELECT_COLOR",
		_TEXT_FILL_TYPE = "TEXT_FILL_TYPE",
		_TEXT_FILL_MONOCHROME = "TEXT_FILL_MONOCHROME",
		_TEXT_FILL_CELLOPHANE = "TEXT_FILL_CELLOPHANE",
		_TEXT_EDIT = "TEXT_EDIT",
		_TEXT_ALPHA_VALUE = "TEXT_ALPHA_VALUE",
		_TEXT_ERROR_TOLERANCE = "TEXT_ERROR_TOLERANCE",
		_TEXT_LINE_WIDTH = "TEXT_LINE_WIDTH",
		_TEXT_PEN = "TEXT_PEN",
		_TEXT_FILL = "TEXT_FILL",
		_TEXT_POSITIONING = "TEXT_POSITIONING",
		_TEXT_UNDO = "TEXT_UNDO",
		_TEXT_REDO = "TEXT_REDO",
		_TEXT_TYPE = "TEXT_TYPE",
		_TEXT_TYPE_SAME = "TEXT_TYPE_SAME",
		_TEXT_SRC = "TEXT_SRC",
		_TEXT_SFILE_DIALOG = "TEXT_SFILE_DIALOG",
		_TEXT_SDIR_DIALOG = "TEXT_SDIR_DIALOG",
		_TEXT_DDIR_DIALOG = "TEXT_DDIR_DIALOG",
		_TEXT_FILE = "TEXT_FILE",
		_TEXT_DIR = "TEXT_DIR",
		_TEXT_DEST = "TEXT_DEST",
		_TEXT_INDIVIDUAL = "TEXT_INDIVIDUAL",
		_TEXT_REFER = "TEXT_REFER",
		_TEXT_ZOOM_VALUE = "TEXT_ZOOM_VALUE",
		_TEXT_FIND_IMAGE = "TEXT_FIND_IMAGE",
		_TEXT_ADD_IMAGE = "TEXT_ADD_IMAGE",
		_TEXT_LARGE_LIST = "TEXT_LARGE_LIST",
		_TEXT_DEST_FILE_EXISTS_WARNING = "TEXT_DEST_FILE_EXISTS_WARNING",
		_TEXT_ALL_APPLICATION = "TEXT_ALL_APPLICATION",
		_TEXT_DEST_DIR_CREATE_ERROR = "TEXT_DEST_DIR_CREATE_ERROR",
		_TEXT_NON_DATA = "TEXT_NON_DATA",
		_TEXT_NOT_SELECT_DATA = "TEXT_NOT_SELECT_DATA",
		_TEXT_SELECT_DATA = "TEXT_SELECT_DATA",
		_TEXT_WROTE_IMAGE = "TEXT_WROTE_IMAGE",
		_TEXT_SELECT_ALL = "TEXT_SELECT_ALL",
		_TEXT_FILL_COLOR = "TEXT_FILL_COLOR",
		_TEXT_WRITE = "TEXT_WRITE",
		_TEXT_REMOVE_FROM_LIST = "TEXT_REMOVE_FROM_LIST",
		_TEXT_COLUMN_NAMES = "TEXT_COLUMN_NAMES",
		_TEXT_READ_IMAGE = "TEXT_READ_IMAGE",	
		_TEXT_WRITE_IMAGE = "TEXT_WRITE_IMAGE",	
		_TEXT_WRITING_IMAGE = "TEXT_WRITING_IMAGE",	
		_TEXT_STOP = "TEXT_STOP",	
		_TEXT_CUD_COLOR1 = "TEXT_CUD_COLOR1",
		_TEXT_CUD_COLOR2 = "TEXT_CUD_COLOR2",
		_TEXT_CUD_COLOR3 = "TEXT_CUD_COLOR3",
		_TEXT_HELP = "TEXT_HELP",	
		_TEXT_HELP_TITLE = "TEXT_HELP_TITLE";	
		
	/*===========================================================main interface*/
	public CUDMain(Shell shell, String[] args) {
		// Order matters: argck must set the locale before createWidgets loads the bundle, and the
		// bounds are set only after the widgets exist.
		_shell = shell;
		argck(args);
		createWidgets(shell);
		setShellBounds(shell);
	}
	
	void argck(String[] args) {
		// Every argument is checked, so if several -locale= options are given, the last one wins;
		// for example, -locale=ja yields Locale.forLanguageTag("ja").
		for(int i = 0, len = args.length; i < len; i++) {
			if(args[i].startsWith(_OPT_LOCALE))
				_locale = Locale.forLanguageTag(
						args[i].substring(_OPT_LOCALE.length()));
		}
	}
	
	static int getSeasonIndex() {
		// Calendar months run from 0 to 11, and (m+10)/3 % 4 maps Mar–May to 0, Jun–Aug to 1,
		// Sep–Nov to 2 and Dec–Feb to 3; for December, (11+10)/3 = 7 and 7 % 4 = 3.
		return ((Calendar.getInstance().get(
				Calendar.MONTH) + 10)/3) % 4;
	}
	
	void createWidgets(Shell shell) {
		// Kept as a local because the browse listeners below capture it to title their dialogs.
		ResourceBundle rb = ResourceBundle.getBundle(
				_TEXT_PROPERTIES_PREFIX,
				_locale == null? Locale.getDefault() : _locale);
		
		//shell icon
		final Image icon = loadResourceImage("images/icon.png");
		shell.setImage(icon);
		// The icon image is owned here and is released when the shell is disposed.
		shell.addDisposeListener(new DisposeListener() {
			@Override public void widgetDisposed(DisposeEvent e) { icon.dispose(); }
		});

		/* create colors*/
		_sashColor = new Color(null, 232, 240, 255);
		_statusBackground = new Color(null, 248, 248, 255);

		shell.addShellListener(new ShellListener() {
			@Override public void shellIconified(ShellEvent e) {}
			@Override public void shellDeiconified(ShellEvent e) {}
			@Override public void shellDeactivated(ShellEvent e) {}
			@Override public void shellClosed(ShellEvent e) {}
			@Override public void shellActivated(ShellEvent e) {
				//position the shell once, on its first activation
				SWTMoveWindow.moveTo(shell, 4);
				// Removing the listener keeps later activations from moving the window again; the
				// canvas is redrawn once, right after the move.
				shell.removeShellListener(this);
				_canvasManager.redrawCanvas();
			}
		});

		/* edit default label string */
		SWTMessageBox.setQuestionTitle(
				rb.getString(_TEXT_QUESTION_TITLE));
		SWTMessageBox.setInformationTitle(
				rb.getString(_TEXT_INFORMATION_TITLE));
		SWTMessageBox.setWarningTitle(
				rb.getString(_TEXT_WARNING_TITLE));
		SWTMessageBox.setErrorTitle(
				rb.getString(_TEXT_ERROR_TITLE));

		// Background tint chosen by month group; getSeasonIndex only returns 0 to 3, so exactly
		// one case sets all three values.
		int[] colors = new int[3];
		switch(getSeasonIndex()) {
		case 0: colors[0] = 248; colors[1] = 255; colors[2] = 224; break;
		case 1: colors[0] = 238; colors[1] = 240; colors[2] = 255; break;
		case 2: colors[0] = 255; colors[1] = 244; colors[2] = 216; break;
		case 3: colors[0] = 236; colors[1] = 236; colors[2] = 240; break;
		}
		shell.setText(rb.getString(_TEXT_TITLE));
		shell.setBackground(new Color(null, colors[0], colors[1], colors[2]));
		// INHERIT_FORCE makes children paint with the shell tint; cSource, cDest and the sash
		// switch back to INHERIT_DEFAULT.
		shell.setBackgroundMode(SWT.INHERIT_FORCE);

		// Single column, so the head composite sits above the body composite.
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = _MARGIN_W*4;
		gl.marginHeight = _MARGIN_H*4;
		gl.horizontalSpacing = _MARGIN_W;
		gl.verticalSpacing = 0;
		shell.setLayout(gl);

		/* top composite */
		Composite cHead = new Composite(shell, SWT.BORDER);
		cHead.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		gl = new GridLayout(10, false);
		gl.marginWidth = _MARGIN_W;
		gl.marginHeight = _MARGIN_H;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 2;
		cHead.setLayout(gl);
			//actions
			TableManager tableManager = _tableManager = new TableManager(shell, this);
			tableManager.createActionComposite(cHead, rb);
			//pallet
			tableManager.createPalletComposite(cHead, rb);
		Composite cpadding = new Composite(cHead, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		// Fixed gap of 8*3/2 = 12 pixels before the edit column.
		gd.widthHint = _MARGIN_W*3/2;
		cpadding.setLayoutData(gd);
			//Composite for edit and output type
			Composite cEditOther = new Composite(cHead, SWT.NONE);
			cEditOther.setLayoutData(
					new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
			gl = new GridLayout(1, false);
			gl.marginWidth = 0;
			gl.marginHeight = _MARGIN_H*2;
			gl.horizontalSpacing = 2;
			gl.verticalSpacing = 2;
			cEditOther.setLayout(gl);
			//canvas
			CanvasManager canvasManager = _canvasManager = new CanvasManager();
			// Each manager gets a reference to the other before either one builds its composites.
			tableManager.setManager(canvasManager);
			canvasManager.setManager(tableManager);
			//edit
			canvasManager.createEditComposite(cEditOther, rb);
			//padding
			Composite cpad = new Composite(cEditOther, SWT.NONE);
			// This empty composite grabs the spare height, so the output type controls added next
			// end up at the bottom of the column.
			cpad.setLayoutData(
					new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL));
			//output type
			tableManager.createOutputTypeComposite(cEditOther, rb);
		Composite cSrcChoose = new Composite(cHead, SWT.NONE);
		cSrcChoose.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
		gl = new GridLayout(1, false);
		gl.marginWidth = _MARGIN_W;
		gl.marginHeight = _MARGIN_H*2;
		gl.horizontalSpacing = 2;
		gl.verticalSpacing = 2;
		cSrcChoose.setLayout(gl);
			Group gSource = new Group(cSrcChoose, SWT.SHADOW_ETCHED_IN);
				gSource.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
				gl = new GridLayout(1, false);
				gl.marginWidth = 0;
				gl.marginHeight = 0;
				gl.horizontalSpacing = 2;
				gl.verticalSpacing = 2;
				gSource.setLayout(gl);
				gSource.setText(rb.getString(_TEXT_SRC));
			Composite gFileDir = new Composite(gSource, SWT.NONE);
			gFileDir.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
			gl = new GridLayout(3, false);
			gl.marginWidth = _MARGIN_W/2;
			gl.marginHeight = 0;
			gl.horizontalSpacing = _MARGIN_W/2;
			gl.verticalSpacing = 0;
			gFileDir.setLayout(gl);
			final Button rbFile = new Button(gFileDir, SWT.RADIO);
			rbFile.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				rbFile.setText(rb.getString(_TEXT_FILE));
				// File mode is the default; the browse listener reads this radio to choose between
				// a file dialog and a directory dialog.
				rbFile.setSelection(true);
			final Button rbDir = new Button(gFileDir, SWT.RADIO);
			rbDir.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				rbDir.setText(rb.getString(_TEXT_DIR));
			Composite cSource = new Composite(gSource, SWT.NONE);
			cSource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			gl = new GridLayout(2, false);
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			gl.horizontalSpacing = 2;
			gl.verticalSpacing = 2;
			cSource.setLayout(gl);
			cSource.setBackgroundMode(SWT.INHERIT_DEFAULT);
				final Text tSource = _tSource = new Text(cSource, SWT.BORDER);
				tSource.setLayoutData(
						new GridData(SWT.FILL, SWT.CENTER, true, false));
				// Both path fields start at the user's home directory.
				final String defaultPath= System.getProperty("user.home");
				tSource.setText(defaultPath);
				final Button bSource = new Button(cSource, SWT.PUSH);
				bSource.setLayoutData(
						new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
				bSource.setText(rb.getString(_TEXT_REFER));
				tSource.addKeyListener(new KeyListener() {
					@Override public void keyReleased(KeyEvent e) {}
					@Override public void keyPressed(KeyEvent ke) {
						// Enter adds the trimmed text as a single row; it does not check here
						// whether the path is a file or a directory.
						if(ke.keyCode == SWT.CR) {
							final String path = tSource.getText().trim();
							_tableManager.addRows(new String[]{path});
						}
					}
				});
			Group gDest = new Group(cSrcChoose, SWT.SHADOW_ETCHED_IN);
				gDest.setLayoutData(
						new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
				gl = new GridLayout(1, false);
				gl.marginWidth = 0;
				gl.marginHeight = 0;
				gl.horizontalSpacing = 2;
				gl.verticalSpacing = 2;
				gDest.setLayout(gl);
				gDest.setText(rb.getString(_TEXT_DEST));
			Composite cDestChoose = new Composite(gDest, SWT.NONE);
			cDestChoose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			gl = new GridLayout(1, false);
			gl.marginWidth = _MARGIN_W/2;
			gl.marginHeight = 0;
			gl.horizontalSpacing = 2;
			gl.verticalSpacing = 2;
			cDestChoose.setLayout(gl);
				final Button cbIndividual = _cbIndividual = new Button(cDestChoose, SWT.CHECK);
				// The label is the bundle text followed by "cud_dest" in double quotes.
				cbIndividual.setText(rb.getString(_TEXT_INDIVIDUAL) + '"' + _DEST_DIR_NAME + '"');
				cbIndividual.setSelection(DEFAULT_INDIVIDUAL);
			Composite cDest = new Composite(gDest, SWT.NONE);
			cDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			gl = new GridLayout(2, false);
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			gl.horizontalSpacing = 2;
			gl.verticalSpacing = 2;
			cDest.setLayout(gl);
			cDest.setBackgroundMode(SWT.INHERIT_DEFAULT);
				final Text tDest = _tDest = new Text(cDest, SWT.BORDER);
				tDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				tDest.setText(defaultPath);
				// Disabled to match DEFAULT_INDIVIDUAL; the checkbox listener always sets these
				// two controls to the opposite of the checkbox state.
				tDest.setEnabled(false);
				final Button bDest = new Button(cDest, SWT.PUSH);
				bDest.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
				bDest.setText(rb.getString(_TEXT_REFER));
				bDest.setEnabled(false);

		//add listeners after created widgets
		bSource.addSelectionListener(new SelectionListener() {
			@Override public void widgetDefaultSelected(SelectionEvent se) {}
			@Override
			public void widgetSelected(SelectionEvent se) {
				// The current field text becomes the folder where the dialog opens.
				final String spath = tSource.getText().trim();
				String[] res;
				if(rbFile.getSelection()) {
					FileDialog sdialog = new FileDialog(_shell, SWT.OPEN | SWT.MULTI);
					sdialog.setText(rb.getString(_TEXT_SFILE_DIALOG));
					sdialog.setFilterPath(spath);
					final File file = new File(spath);
					// When the field names an existing file, that file is preselected in the
					// dialog.
					if(file.isFile()) {
						sdialog.setFileName(file.getName());
					}
					sdialog.setFilterExtensions(_extent);
					sdialog.open();
					final String fp = sdialog.getFilterPath();
					// getFileNames returns bare names relative to the filter path, and an empty
					// array when the dialog is cancelled, which the length check below then skips.
					res = sdialog.getFileNames();

					//concatenate path and file
					int len = res.length;
					String[] nres = new String[len];

					try {
						for(int i = 0; i < len; i++) {
							// Joins the folder and the name, then resolves the result; for
							// example, folder /home/u/pics and name a.png give /home/u/pics/a.png.
							nres[i] = new File(fp, res[i]).getCanonicalPath();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
						SWTMessageBox.errorMessage(_shell, ex);
						return;
					}
					
					res = nres;
				} else {
					DirectoryDialog sdialog = new DirectoryDialog(_shell, SWT.NONE);
					sdialog.setText(rb.getString(_TEXT_SDIR_DIALOG));
					sdialog.setFilterPath(spath);
					// A cancelled directory dialog returns null, which is wrapped in a one-element
					// array and caught by the null check below.
					res = new String[]{sdialog.open()};
				}
				// Only the first path goes into the field, while every path becomes a row.
				if(res.length > 0 && res[_I_DEFAULT] != null) {
					tSource.setText(res[_I_DEFAULT]);
					_tableManager.addRows(res);
				}
			}
		});
		cbIndividual.addSelectionListener(new SelectionListener() {
			@Override public void widgetDefaultSelected(SelectionEvent se) {}
			@Override
			public void widgetSelected(SelectionEvent se) {
				final boolean isIndividual = cbIndividual.getSelection();
				tDest.setEnabled(!isIndividual);
				bDest.setEnabled(!isIndividual);
			}
		});
		bDest.addSelectionListener(new SelectionListener() {
			@Override public void widgetDefaultSelected(SelectionEvent se) {}
			@Override
			public void widgetSelected(SelectionEvent se) {
				DirectoryDialog ddialog = new DirectoryDialog(_shell, SWT.NONE);
				ddialog.setText(rb.getString(_TEXT_DDIR_DIALOG));
				ddialog.setFilterPath(tDest.getText().trim());
				final String res = ddialog.open();
				if(res != null) tDest.setText(res);
			}
		});
		
		//body composite: table and canvas in a sash
		Composite cBody = new Composite(shell, SWT.NONE);
		// Darkens the seasonal tint to 90%; for example, (248, 255, 224) becomes (223, 230, 202)
		// after rounding.
		cBody.setBackground(new Color(null, 
				Math.round(0.9f*colors[0]), 
				Math.round(0.9f*colors[1]), 
				Math.round(0.9f*colors[2])));
		cBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gl = new GridLayout(1, false);
		gl.marginWidth = _MARGIN_W;
		gl.marginHeight = _MARGIN_H;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		cBody.setLayout(gl);

		// The table and canvas become the sash's two children in that order and share its width 60
		// to 40. Drag and drop is attached last, so that setDnD's recursion reaches every widget
		// built above.
		final SashForm sf = new SashForm(cBody, SWT.HORIZONTAL);
		sf.setBackground(new Color(null, 176, 176, 224));
		sf.setBackgroundMode(SWT.INHERIT_DEFAULT);
		sf.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The sash is as wide as the base horizontal margin, 8 pixels.
		sf.setSashWidth(_MARGIN_W);
		//table of lists
		tableManager.createTableComposite(sf, rb);
		//canvas
		canvasManager.createCanvasComposite(sf, rb);
		//set sash weight
		sf.setWeights(new int[]{60, 40});

		//set drag n drop
		setDnD(shell);
	}

	//4:3 window sized to 85% of the shorter screen side, centered
	static void setShellBounds(Shell shell) {
		// For a 1920x1080 screen, h2 = 918 and w2 = 1224, which gives x = 348 and y = 81.
		Point sp = SWTRabbitConstants._getScreenSize(null);
		int w2, h2;
		if(sp.x > sp.y) {
			h2 = (int)(sp.y*0.85f);
			w2 = h2*4/3;
		} else {
			w2 = (int)(sp.x*0.85f);
			h2 = w2*3/4;
		}
		int x = (sp.x - w2)/2;
		int y = (sp.y - h2)/2;
		shell.setBounds(x, y, w2, h2);
	}

	/* image====================================================================*/
	static void fillColor(ImageData idata, RGB brgb, boolean isHSV) {
		boolean isUnder = false, isOver = false;
		int w = idata.width;
		int h = idata.height;
		int bR = brgb.red;
		int bG = brgb.green;
		int bB = brgb.blue;
		// These hold the base color's channel extremes for now; both are reused as per-pixel
		// scratch values in the loops.
		float max = Math.max(Math.max(bR, bG), bB);
		float min = Math.min(Math.min(bR, bG), bB);
		// HSV path: each pixel keeps its brightest channel as its value and takes brgb's hue and
		// saturation.
		if(isHSV) {
			float bH = max - min;
			// Hue is found from the dominant channel and then divided by 6 into [0, 1); pure red
			// (255, 0, 0) gives 0, and a gray brgb leaves bH at 0.
			if(bH > 0f){
				if(max == bR){
					bH = (bG - bB)/bH;
					if(bH < 0f) bH += 6f;
				}
				else if (max == bG)	{
					bH = 2f + (bB - bR)/bH;
				}
				else {
					bH = 4f + (bR - bG)/bH;
				}
				bH /= 6f;
			}
			float bS = max - min;
			// Saturation is (max - min)/max, which is 1 for pure red; black skips the division and
			// stays at 0.
			if(max != 0f) bS /= max;
			for(int y = 0; y < h; y++) {
				for(int x = 0; x < w; x++) {
					// The palette turns the raw pixel value into RGB, so this code reads both
					// direct and indexed data through one path.
					final RGB rgb = idata.palette.getRGB(idata.getPixel(x, y));
					final int R = rgb.red;
					final int G = rgb.green;
					final int B = rgb.blue;
					max = Math.max(Math.max(R, G), B);
					min = Math.min(Math.min(R, G), B);
					float H, S;
					H = bH;
					S = bS;

					float r, g, b;
					// With a gray brgb, every pixel becomes gray at its own brightest channel.
					if(S == 0f) {
						//achromatic color
						r = g = b = max;
					}
					else {
						// Splits the hue into sector iH and fraction f; for brgb pure red and
						// pixel (100, 50, 50), iH is 0 and f is 0, which gives (100, 0, 0).
						H *= 6f;
						int iH = (int)H;
						float f = H - iH;
						switch(iH){
						case 0://red
							r = max;
			    	        g = max * (1 - S * (1 - f));
			    	        b = max * (1 - S);
							break;	        
						case 1://green
			    	        r = max * (1 - S * f);
			    	        g = max;
			    	        b = max * (1 - S);
							break;	        
						case 2://green
			    	        r = max * (1 - S);
			    	        g = max;
			    	        b = max * (1 - S * (1 - f));
							break;	        
						case 3://blue
			    	        r = max * (1 - S);
			    	        g = max * (1 - S * f);
			    	        b = max;
							break;	        
						case 4://blue
			    	        r = max * (1 - S * (1 - f));
			    	        g = max * (1 - S);
			    	        b = max;
							break;	        
						case 5:
			    	        r = max;
			    	        g = max * (1 - S);
			    	        b = max * (1 - S * f);
							break;
						default://red
			    	        r = max;
			    	        g = max * (1 - S * (1 - f));
			    	        b = max * (1 - S);
							break;	        
						}
					}
					// Each channel is rounded and clamped to 0..255, then mapped back to a pixel
					// value through the same palette.
					idata.setPixel(x, y, idata.palette.getPixel(new RGB(
							Math.max(0, Math.min(255, Math.round(r))),
							Math.max(0, Math.min(255, Math.round(g))),
							Math.max(0, Math.min(255, Math.round(b))))));
				}
			}

			if(isUnder || isOver) {
				if(isUnder && isOver)
					System.err.println("under-fllow and over-fllow!");
			}
			
			return;
		}

		// Second path: hue in degrees, with the formula chosen by which channel of brgb is
		// smallest, checking blue first, then red. For (0, 0, 255), blue is not the minimum, red
		// is, and the result is 60*255/255 + 180 = 240.
		float bH;
		if(min == bB) 
			bH = 60*(bG - bR)/(max - min) + 60;
		else if(min == bR)
			bH = 60*(bB - bG)/(max - min) + 180;
		else
			bH = 60*(bR - bB)/(max - min) + 300;
		// Only whether bS is zero is read below; max and min are reassigned for each pixel before
		// they are used.
		float bL = (max - min)/2f;
		float bS = max - min;
		max = bL + bS/2f;
		min = bL - bS/2f;
		// Each pixel keeps its lightest and darkest channels, which are laid out along the base
		// hue. For brgb (255, 0, 0), bH is 0, so pixel (50, 100, 50) becomes (100, 50, 50).
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				final RGB rgb = idata.palette.getRGB(idata.getPixel(x, y));
				final int R = rgb.red;
				final int G = rgb.green;
				final int B = rgb.blue;
				max = Math.max(Math.max(R, G), B);
				min = Math.min(Math.min(R, G), B);
				float H, S;
				H = bH;
				S = bS;
				
				float r, g, b;
				// A gray brgb makes bS zero, so bH is never read and every pixel becomes gray at
				// its max channel.
				if(S == 0f) {
					//achromatic color
					r = max;
					g = max;
					b = max;
				}
				else {
					if(H < 60) {
						r = max;
						g = min + (max - min)*H/60;
						b = min;
					}
					else if(60 <= H && H < 120) {
						r = min + (max - min)*(120 - H)/60;
						g = max;
						b = min;
					}
					else if(120 <= H && H < 180) {
						r = min;
						g = max;
						b = min + (max - min)*(H - 120)/60;
					}
					else if(180 <= H && H < 240) {
						r = min;
						g = min + (max - min)*(240 - H)/60;
						b = max;
					}
					else if(240 <= H && H < 300) {
						r = min + (max - min)*(H - 240)/60;
						g = min;
						b = max;
					}
					else {
						r = max;
						g = min;
						b = min + (max - min)*(360 - H)/60;
					}
				}
				idata.setPixel(x, y, idata.palette.getPixel(new RGB(
						Math.max(0, Math.min(255, Math.round(r))),
						Math.max(0, Math.min(255, Math.round(g))),
						Math.max(0, Math.min(255, Math.round(b))))));
			}
		}
	}

	/*Drag and drop=========================================================*/
	void setDnD(Control ctrl) {
		// Both text and file data are offered to the drop target, but only String[] data is taken
		// on drop.
		Transfer[] tr = new Transfer[] { 
				TextTransfer.getInstance(),
				FileTransfer.getInstance() };
		// Only move operations are accepted.
		DropTarget dt = new DropTarget(ctrl, DND.DROP_MOVE);
		dt.setTransfer(tr);
		dt.addDropListener(new DropTargetListener() {
			@Override public void dropAccept(DropTargetEvent de) {}
			@Override
			public void drop(DropTargetEvent de) {
				// FileTransfer delivers a String[] of paths; other data, such as the plain String
				// from TextTransfer, is refused by setting detail to DROP_NONE.
				if(de.data instanceof String[]) {
					final String[] data = (String[])de.data;
					// The first dropped path fills the source field, and every path becomes a row.
					_tSource.setText(data[0]);
					_tableManager.addRows(data);
				} else {
					de.detail = DND.DROP_NONE;
				}
			}
			@Override public void dragEnter(DropTargetEvent de) {}
			@Override public void dragLeave(DropTargetEvent de) {}
			@Override public void dragOperationChanged(DropTargetEvent de) {}
			@Override public void dragOver(DropTargetEvent de) {}
		});
		// Recurses into the children present at call time, so a drop on any of them is handled;
		// widgets created later get no drop target.
		if(ctrl instanceof Composite) {
			final Composite comp = (Composite)ctrl;
			Control[] ctrls = comp.getChildren();
			int len = ctrls.length;
			for(int i = 0; i < len; i++) {
				setDnD(ctrls[i]);
			}
		}
	}

	/*Memory=====================================================*/
	final static private int BUFFER_SIZE = 2097152;//2MB
	/**
	 * Allocated when the class loads; keepBuffer replaces it.
	 */
	private static byte[] _buffer = new byte[BUFFER_SIZE];
	public static void keepBuffer() {
		// The old array is released and collection is requested before the new 2 MB array is
		// allocated.
		freeBuffer();
		_buffer = new byte[BUFFER_SIZE];
	}
	
	public static void freeBuffer() {
		// Clears the field, then asks the runtime to finalize and collect; the JVM may treat both
		// calls only as hints.
		_buffer = null;
		//free memory
		System.runFinalization();
		System.gc();
	}
	
	//loads an image of this package's resources and closes its stream
	static Image loadResourceImage(String name) {
		// The name has no leading slash, so it resolves against the rabbit/cudyeing package.
		InputStream is = CUDMain.class.getResourceAsStream(name);
		try {
			return new Image(null, is);
		} finally {
			// Closing in finally releases the stream even when the Image constructor throws.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	static int getStringWidth(GC gc, String str) {
		// Adds up the per-character advance widths in the GC's current font; if "a" is 7 and "b"
		// is 8, "ab" gives 15.
		int cw = 0, len = str.length();
		for(int i = 0; i < len; i++)
			cw += gc.getAdvanceWidth(str.charAt(i));
		return cw;
	}
	
	public static Color getSashColor() { return _sashColor; }
	public static Color getStatusBackground() { return _statusBackground; }

	public static Shell findShell(final Control child) { 
		// Climbs parent links until it finds a Shell; the control passed in is never returned
		// itself, so it must have a Shell above it.
		Composite parent = child.getParent();
		if(parent instanceof Shell)return (Shell)parent;
		return findShell(parent);
	}
	public String getSavePath(){
		// Returns the raw text of the destination field, untrimmed, even while the field is
		// disabled.
		return _tDest.getText();
	}
	public boolean isIndividual() {
		// Reads the checkbox at call time, so callers always see the current choice.
		return _cbIndividual.getSelection();
	}
}
