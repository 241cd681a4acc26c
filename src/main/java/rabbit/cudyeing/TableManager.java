/*
 * Builds and drives an SWT panel that manages a list of images. The panel has action buttons, a
 * colour palette with two fill-mode toggles, an output-type chooser and a virtual table whose rows
 * show a colour swatch, a thumbnail and the file's canonical path. addRows scans the given paths
 * on one worker thread and builds each row on the UI thread through asyncExec, with a semaphore
 * handing turns back and forth. doFill recolours the selected rows, deleteRows frees them, and
 * doSave writes the selected images out on another worker thread. The path text of each row is its
 * key into _hItemData, and _lRows is kept in table order, so all three must change together.
 */
package rabbit.cudyeing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import rabbit.util.SWTDialog;
import rabbit.util.SWTMessageBox;
import rabbit.util.SWTMoveWindow;

/**
 * Call order matters: createActionComposite must run before createOutputTypeComposite, which adds
 * the listener to _bSave, and createPalletComposite assigns _bSelectColor, which setSelectionColor
 * needs. setManager must also be called before any table selection or button event, because those
 * call into _canvasManager. _stepCount is read and written from both the UI thread and worker
 * threads, and some of those accesses are guarded by its own monitor.
 */
public class TableManager{
	/** フラグの時間間隔保持のためのsleep用定数*/
	static final long _TIME_LIMIT=500L;
	/**
	 * Key on the palette composite that holds the palette toggle button currently pressed, so the
	 * next choice can release it.
	 */
	static final String _DKEY_SELECTED_COLOR="SELECTED_COLOR";
	/**
	 * Key for the image a fill-mode toggle shows while it is released.
	 */
	static final String _DKEY_RELEASED="RELEASED";
	/**
	 * Key for the image a fill-mode toggle shows while it is pressed.
	 */
	static final String _DKEY_PRESSED="PRESSED";
	//TableItemの列インデックス１：色列
	static final int _COL_COLOR=0;
	//TableItemの列インデックス２:アイコン列
	static final int _COL_ICON=1;
	//TableItemの列インデックス３:パスラベル列
	static final int _COL_PATH=2;
	//選択色アイコンサイズ（横）
	static final int _SICON_W=32;
	//選択色アイコンサイズ（縦）
	static final int _SICON_H=32;
	//パレットアイコンサイズ（横）
	static final int _ICON_W=20;
	//パレットアイコンサイズ（縦）
	static final int _ICON_H=20;
	static final int _I_DEFAULT=0;
	//アイコン幅
	static final int _ICON_WIDTH=20;
	//上書き確認ダイアログのサムネイル幅
	static final int _WICON_WIDTH=140;
	//シェル
	Shell _shell;
	//メインコントロール
	CUDMain _cudFiller;
	//キャンバスマネージャ
	CanvasManager _canvasManager;
	//色選択用ボタン
	Button _bSelectColor;
	//セロファン塗りモードフラグ
	boolean _isCellophane;
	//すべて選択用ボタン
	Button _bSelectAll;
	//色一括適用ボタン
	Button _bFill;
	//一括書出しボタン
	Button _bSave;
	//リスト削除ボタン
	Button _bDelete;
	/** 画像一覧テーブル */
	Table _table;
	// キャンセル用中止フラグ
	int[] _stepCount=new int[1];
	//行(アイオブジェクト)一覧リスト
	ArrayList<CUDRow> _lRows=new ArrayList<CUDRow>();
	/** テーブルステータス */
	CLabel _lTableStatus;
	//進行パス
	CLabel _lPath;
	/** 種類 */
	static String[] _types={"BMP","GIF","JPG","PNG"};
	/** デフォルトの種類 */
	static final String _DEFAULT_TYPE="PNG";
	// テーブル関連のデータ
	Hashtable<String,ItemData> _hItemData=new Hashtable<String,ItemData>();
	/** パレットの背景色 */
	Color _paletteColor=new Color(null,0xFF,0xFF,0xFF);
	/** 書出しが完了したとに、テーブルアイテムの背景カラー */
	Color _saveColor=new Color(null,0xE0,0xE0,0xFF);
	/** サフィックスからタイプ変換表 */
	static Hashtable<String,Integer> _hSuffix;
	static {
		// Keys are lower-cased. The table is looked up both with ImageIO format names, such as
		// "jpeg" in _toFileList and doSave, and with the lower-cased output-type combo item, such
		// as "jpg". For that reason both JPEG spellings map to the same SWT type.
		Object[][] types={
			{"bmp",SWT.IMAGE_BMP},
			{"gif",SWT.IMAGE_GIF},
			{"jpeg",SWT.IMAGE_JPEG},
			{"jpg",SWT.IMAGE_JPEG},
			{"png",SWT.IMAGE_PNG}
			};
		Hashtable<String,Integer> hSuffix=new Hashtable<String,Integer>();
		for(int i=0,len=types.length;i<len;++i){
			hSuffix.put((String)types[i][0],(Integer)types[i][1]);
		}
		_hSuffix=hSuffix;
	}

	/**
	 * オブジェクト生成
	 *
	 * @param shell シェル
	 * @param cudFiller メインコントロール
	 */
	public TableManager(Shell shell,CUDMain cudFiller){
		_shell=shell;
		_cudFiller=cudFiller;
	}
	/**
	 * メイン操作用キャンパスのマネージャを保存
	 *
	 * @param canvasManager キャンパスマネージャ
	 */
	public void setManager(CanvasManager canvasManager){
		// Must be set before any table selection or button event, because those handlers call
		// drawCanvas, redrawCanvas or checkEnabled on this manager.
		_canvasManager=canvasManager;
	}
	/**
	 * アクションコンポーネント生成
	 *
	 * @param parent 親コンポジット
	 * @param rb リソースバンドル
	 */
	public void createActionComposite(Composite parent,ResourceBundle rb){
		// Lays out a single column: Select All at the top, a nested group holding Fill and Save,
		// and Delete aligned to the bottom. All four buttons start disabled until checkEnabled
		// finds rows or a selection.
		Composite cButton=new Composite(parent,SWT.NONE);
		cButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL|GridData.HORIZONTAL_ALIGN_BEGINNING));
		GridLayout gl=new GridLayout(1,false);
		gl.marginWidth=8;
		gl.marginHeight=8;
		gl.horizontalSpacing=0;
		gl.verticalSpacing=2;
		cButton.setLayout(gl);
		Button bSelectAll=_bSelectAll=new Button(cButton,SWT.PUSH);
		bSelectAll.setText(rb.getString("TEXT_SELECT_ALL"));
		bSelectAll.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_FILL));
		Composite cCreate=new Composite(cButton,SWT.NONE);
		cCreate.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_BEGINNING));
		gl=new GridLayout(1,false);
		gl.marginWidth=8;
		gl.marginHeight=8;
		gl.verticalSpacing=2;
		cCreate.setLayout(gl);
		Button bFill=_bFill=new Button(cCreate,SWT.PUSH);
		bFill.setText(rb.getString("TEXT_FILL_COLOR"));
		bFill.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_FILL));
		Button bSave=_bSave=new Button(cCreate,SWT.PUSH);
		bSave.setText(rb.getString("TEXT_WRITE"));
		bSave.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_FILL));
		Composite cDummy=new Composite(cButton,SWT.NONE);
		GridData gd=new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.heightHint=0;
		cDummy.setLayoutData(gd);
		Button bDelete=_bDelete=new Button(cButton,SWT.PUSH);
		bDelete.setText(rb.getString("TEXT_REMOVE_FROM_LIST"));
		bDelete.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_END|GridData.HORIZONTAL_ALIGN_FILL));
		// Disabled because the table is empty at creation. checkEnabled is the only place that
		// turns these buttons back on.
		bSelectAll.setEnabled(false);
		bFill.setEnabled(false);
		bSave.setEnabled(false);
		bDelete.setEnabled(false);
		/*
		 * すべて選択イベント
		 */
		bSelectAll.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent evt){
				selectAllRow();
			}
			public void widgetDefaultSelected(SelectionEvent evt){}
		});
		/*
		 * 一括色適用イベント
		 */
		bFill.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent evt){
				doFill();
			}
			public void widgetDefaultSelected(SelectionEvent evt){}
		});
		/*
		 * リストから削除イベント
		 */
		bDelete.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent evt){
				deleteRows();
			}
			public void widgetDefaultSelected(SelectionEvent evt){}
		});
	}
	/**
	 * パレットコンポジット生成
	 *
	 * @param parent 親コンポジット
	 * @param rb リソースバンドル
	 */
	public void createPalletComposite(Composite parent,ResourceBundle rb){
		// cols[k] is the number of buttons in palette row k, with a leading 0 so the very first
		// loop pass opens a row. 9 + 7 + 4 = 20 matches the 20 entries of argb.
		int[] cols=new int[4];cols[1]=9;cols[2]=7;cols[3]=4;
		RGB[] argb={
			new RGB(0xFF,0x28,0x00),
			new RGB(0xFA,0xF5,0x00),
			new RGB(0x35,0xA1,0x6B),
			new RGB(0x00,0x41,0xFF),
			new RGB(0x66,0xCC,0xFF),
			new RGB(0xFF,0x99,0xA0),
			new RGB(0xFF,0x99,0x00),
			new RGB(0x9A,0x00,0x79),
			new RGB(0x66,0x33,0x00),
			new RGB(0xFF,0xD1,0xD1),
			new RGB(0xFF,0xFF,0x99),
			new RGB(0xCB,0xF2,0x66),
			new RGB(0xB4,0xEB,0xFA),
			new RGB(0xED,0xC5,0x8F),
			new RGB(0x87,0xE7,0xB0),
			new RGB(0xC7,0xB2,0xDE),
			new RGB(0xFF,0xFF,0xFF),
			new RGB(0xC8,0xC8,0xCB),
			new RGB(0x7F,0x87,0x8F),
			new RGB(0x00,0x00,0x00)
			};
		// The three resource strings are joined with ':' and split again, so atext has one tooltip
		// name per palette colour, in the same order as argb. Together they must supply at least
		// 20 names.
		String[] atext=(
			rb.getString("TEXT_CUD_COLOR1")+":"+
			rb.getString("TEXT_CUD_COLOR2")+":"+
			rb.getString("TEXT_CUD_COLOR3")).split(":");
		Composite cColor=new Composite(parent,SWT.NONE);
		cColor.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_END));
		GridLayout gl=new GridLayout(1,false);
		gl.marginWidth=8;
		gl.marginHeight=8;
		gl.horizontalSpacing=0;
		gl.verticalSpacing=4;
		cColor.setLayout(gl);
		CLabel lColor=new CLabel(cColor,SWT.BORDER);
		GridData gd=new GridData(GridData.VERTICAL_ALIGN_FILL|GridData.HORIZONTAL_ALIGN_END|GridData.GRAB_VERTICAL);
		lColor.setLayoutData(gd);
		gl=new GridLayout(1,false);
		gl.marginWidth=0;
		gl.marginHeight=0;
		gl.horizontalSpacing=0;
		gl.verticalSpacing=0;
		lColor.setLayout(gl);
		Button bSelectColor=_bSelectColor=new Button(lColor,SWT.PUSH);
		bSelectColor.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER|GridData.HORIZONTAL_ALIGN_CENTER));
		// Runs before computeSize so the button already carries its 32x32 swatch. The measured
		// size then becomes the width and height hint of the bordered label around it.
		setSelectionColor(argb[0]);
		Point p=bSelectColor.computeSize(SWT.DEFAULT,SWT.DEFAULT);
		gd.widthHint=p.x;gd.heightHint=p.y;
		// The colour dialog starts from the RGB stored as the button's data. Cancelling returns
		// null and leaves the current colour unchanged.
		bSelectColor.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent evt){
				ColorDialog cdialog=new ColorDialog(_shell,SWT.NONE);
				cdialog.setRGB((RGB)_bSelectColor.getData());
				RGB rgb=cdialog.open();
				if(rgb!=null){
					setSelectionColor(rgb);
				}
			}
			public void widgetDefaultSelected(SelectionEvent evt){}
		});
		Group gFillMode=new Group(cColor,SWT.SHADOW_ETCHED_IN);
		gd=new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_CENTER);
		gFillMode.setLayoutData(gd);
		gl=new GridLayout(2,false);
		gl.marginWidth=0;
		gl.marginHeight=0;
		gl.horizontalSpacing=4;
		gl.verticalSpacing=0;
		gFillMode.setLayout(gl);
		gFillMode.setText(rb.getString("TEXT_FILL_TYPE"));
		Button bModeHLS=new Button(gFillMode,SWT.TOGGLE);
		bModeHLS.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER|GridData.HORIZONTAL_ALIGN_CENTER));
		bModeHLS.setData(_DKEY_RELEASED,CUDMain.loadResourceImage("images/fmodemo.png"));
		bModeHLS.setData(_DKEY_PRESSED,CUDMain.loadResourceImage("images/fmodemop.png"));
		bModeHLS.setToolTipText(rb.getString("TEXT_FILL_MONOCHROME"));
		Button bModeHSV=new Button(gFillMode,SWT.TOGGLE);
		bModeHSV.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER|GridData.HORIZONTAL_ALIGN_CENTER));
		bModeHSV.setData(_DKEY_RELEASED,CUDMain.loadResourceImage("images/fmodece.png"));
		bModeHSV.setData(_DKEY_PRESSED,CUDMain.loadResourceImage("images/fmodecep.png"));
		bModeHSV.setToolTipText(rb.getString("TEXT_FILL_CELLOPHANE"));
		// Keeps the two toggles mutually exclusive. Pressing bModeHLS sets _isCellophane to false,
		// and pressing bModeHSV sets it to true. Either press shows the pressed image and releases
		// the other toggle. Clicking a toggle that is already pressed would unpress it, so the
		// selection is put back and one mode is always active.
		SelectionListener modeListener=new SelectionListener(){
			public void widgetSelected(SelectionEvent evt){
				Button button=(Button)evt.widget;
				if(button.getSelection()){
					button.setImage((Image)button.getData(_DKEY_PRESSED));
					Button tbutton;
					if(evt.widget==bModeHLS){
						_isCellophane=false;
						tbutton=bModeHSV;
					}else{
						_isCellophane=true;
						tbutton=bModeHLS;
					}
					tbutton.setImage((Image)tbutton.getData(_DKEY_RELEASED));
					tbutton.setSelection(false);
				}else{
					button.setSelection(true);
				}
			}
			public void widgetDefaultSelected(SelectionEvent evt){}
		};
		// Starts in the bModeHLS mode, which matches the default false value of _isCellophane.
		bModeHLS.setSelection(true);
		bModeHLS.setImage((Image)bModeHLS.getData(_DKEY_PRESSED));
		bModeHSV.setImage((Image)bModeHSV.getData(_DKEY_RELEASED));
		bModeHLS.addSelectionListener(modeListener);
		bModeHSV.addSelectionListener(modeListener);
		Composite cpBase=new Composite(parent,1);
		cpBase.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_END));
		gl=new GridLayout(1,false);
		gl.marginWidth=0;
		gl.marginHeight=8;
		gl.horizontalSpacing=0;
		gl.verticalSpacing=0;
		cpBase.setLayout(gl);
		final Composite cPallet=new Composite(cpBase,SWT.BORDER);
		cPallet.setBackground(_paletteColor);
		cPallet.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_END));
		gl=new GridLayout(1,false);
		gl.marginWidth=8;
		gl.marginHeight=4;
		gl.horizontalSpacing=0;
		gl.verticalSpacing=0;
		cPallet.setLayout(gl);
		// INHERIT_FORCE makes the row composites and toggle buttons show the palette's white
		// background instead of their own.
		cPallet.setBackgroundMode(SWT.INHERIT_FORCE);
		// Makes the palette toggles act like a radio group. The newly pressed button releases the
		// one stored under _DKEY_SELECTED_COLOR, takes its place and becomes the selection colour.
		// A click that would unpress the current button is reverted.
		SelectionListener selectionListener=new SelectionListener(){
			public void widgetSelected(SelectionEvent evt){
				Button button=(Button)evt.widget;
				if(button.getSelection()){
					((Button)cPallet.getData(_DKEY_SELECTED_COLOR)).setSelection(false);
					cPallet.setData(_DKEY_SELECTED_COLOR,button);
					setSelectionColor((RGB)evt.widget.getData());
				} else {
					button.setSelection(true);
				}
			}
			public void widgetDefaultSelected(SelectionEvent evt){}
		};
		Composite comp=null;
		// i indexes colours, j counts buttons in the current row and k indexes cols. At i=0,
		// cols[0]=0 equals j, so a 9-column row is created and i is stepped back so colour 0 is
		// placed on the next pass. After 9 buttons j=9 equals cols[1], so a 7-column row opens,
		// and after 7 more a 4-column row opens. comp is therefore never null when a button is
		// added.
		for(int i=0,len=argb.length,j=0,k=0;i<len;++i){
			if(cols[k]==j){
				// 行の区切りで新しい行コンポジットを作り、同じ色を次の周回で配置する
				comp=new Composite(cPallet,SWT.NONE);
				comp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER|GridData.HORIZONTAL_ALIGN_BEGINNING));
				gl=new GridLayout(cols[++k],false);
				j=0;
				gl.marginWidth=8;
				gl.marginHeight=2;
				gl.horizontalSpacing=0;
				gl.verticalSpacing=0;
				comp.setLayout(gl);
				--i;
			}else{
				// The image's palette holds only argb[i], and every pixel is set to index 0, so
				// the icon is a solid 20x20 swatch of that colour.
				ImageData idata=new ImageData(_ICON_W,
					_ICON_H,
					2,
					new PaletteData(new RGB[]{argb[i]}));
				for(int y=0;y<_ICON_H;++y){
					for(int x=0;x<_ICON_W;++x){
						idata.setPixel(x,y,0);
					}
				}
				Image image=new Image(null,idata);
				Button button=new Button(comp,SWT.TOGGLE);
				button.setImage(image);
				button.setData(argb[i]);
				// The tooltip shows the colour name plus its decimal components. %2d only pads to
				// a width of 2 and does not truncate values such as 255.
				button.setToolTipText(String.format("%s(R %2d, G %2d, B %2d)",atext[i],
					argb[i].red,
					argb[i].green,
					argb[i].blue));
				button.addSelectionListener(selectionListener);
				// The first colour starts pressed and is recorded as the current one, which
				// matches the setSelectionColor(argb[0]) call made earlier.
				if(i==0){
					button.setSelection(true);
					cPallet.setData(_DKEY_SELECTED_COLOR,button);
				}
				++j;
			}
		}
	}
	/**
	 * 吐き出し形式コンポジット生成
	 *
	 * @param parent 親コンポジット
	 * @param rb リソースバンドル
	 */
	public void createOutputTypeComposite(Composite parent,ResourceBundle rb){
		// The "same type" checkbox starts checked, which keeps the combo disabled and grey.
		// Unchecking it enables the combo with a white background.
		Group gTypeChoose=new Group(parent,SWT.SHADOW_ETCHED_IN);
		gTypeChoose.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_END|GridData.HORIZONTAL_ALIGN_END));
		GridLayout gl=new GridLayout(1,false);
		gl.marginWidth=0;
		gl.marginHeight=2;
		gl.horizontalSpacing=2;
		gl.verticalSpacing=6;
		gTypeChoose.setLayout(gl);
		gTypeChoose.setText(rb.getString("TEXT_TYPE"));
		Composite cTypeSame=new Composite(gTypeChoose,SWT.NONE);
		cTypeSame.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|
			GridData.FILL_HORIZONTAL));
		gl=new GridLayout(1,false);
		gl.marginWidth=4;
		gl.marginHeight=0;
		gl.horizontalSpacing=2;
		gl.verticalSpacing=2;
		cTypeSame.setLayout(gl);
		final Button cbTypeSame=new Button(cTypeSame,SWT.CHECK);
		cbTypeSame.setText(rb.getString("TEXT_TYPE_SAME"));
		cbTypeSame.setSelection(true);
		final CCombo cbxType=new CCombo(gTypeChoose,SWT.READ_ONLY);
		cbxType.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_BEGINNING));
		cbxType.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		cbxType.setItems(_types);
		// Selects "PNG" from _types as the starting output type.
		cbxType.select(cbxType.indexOf(_DEFAULT_TYPE));
		cbxType.setEnabled(false);
		cbTypeSame.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent evt){
				Display display=Display.getDefault();
				if(cbTypeSame.getSelection()){
					cbxType.setEnabled(false);
					cbxType.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				}else{
					cbxType.setEnabled(true);
					cbxType.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
				}
			}
			public void widgetDefaultSelected(SelectionEvent evt){}
		});
		// Passes a null suffix when the source type is to be kept. Otherwise it passes the
		// lower-cased combo item, such as "jpg", which doSave uses both as the new extension and
		// as a key into _hSuffix. _bSave must already exist.
		_bSave.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent evt){
				doSave(_cudFiller.getSavePath(),
					cbTypeSame.getSelection()?null:
						cbxType.getItem(cbxType.getSelectionIndex()).toLowerCase());
			}
			public void widgetDefaultSelected(SelectionEvent evt){}
		});
	}
	/**
	 * テーブルコンポジット生成
	 *
	 * @param parent 親コンポジット
	 * @param rb リソースバンドル
	 */
	public void createTableComposite(Composite parent,ResourceBundle rb){
		// テーブルコンポジット生成
		Composite cTable=new Composite(parent,SWT.NONE);
		// The background mode set next lets child controls inherit this sash colour where they
		// allow it.
		cTable.setBackground(CUDMain.getSashColor());
		cTable.setBackgroundMode(SWT.INHERIT_DEFAULT);
		cTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		// テーブルコンポジットレイアウト
		GridLayout gl=new GridLayout(1,false);
		// それぞれの余白は8
		gl.marginWidth=8;
		gl.marginHeight=8;
		gl.verticalSpacing=0;
		// レイアウトの適用
		cTable.setLayout(gl);
		// テーブルの生成
		Table table=_table=new Table(cTable,
			SWT.VIRTUAL |
			SWT.FULL_SELECTION |
			SWT.MULTI |
			SWT.BORDER);
		// The table is VIRTUAL: addRows first grows the item count and then fills each item and
		// its editors one at a time.
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The Delete key does the same as the delete button.
		table.addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent evt){
									}
			public void keyPressed(KeyEvent evt){
				if(evt.keyCode==SWT.DEL){
					deleteRows();
				}
			}
		});
		// 列の追加
		String[] astr=rb.getString("TEXT_COLUMN_NAMES").split(":");
		int len=astr.length;
		GC gc=new GC(table);
		FontMetrics fm=gc.getFontMetrics();
		int cw=fm.getAverageCharWidth();
		table.computeSize(SWT.DEFAULT,SWT.DEFAULT);
		for(int i=0;i<len;++i){
			TableColumn col=new TableColumn(table,SWT.NULL);
			col.setText(astr[i]);
			switch(i){
				case _COL_COLOR: // 色ピッカー列
					col.setResizable(false);
					col.setWidth(CUDMain.getStringWidth(gc,astr[i])+12);
				break;
				case _COL_ICON: // アイコン列
					col.setResizable(false);
					col.setWidth(CUDMain.getStringWidth(gc,astr[i])+12);
				break;
				case _COL_PATH: // パス列
					col.setWidth(cw*100);
				break;
			}
		}
		// The GC was needed only to measure titles and is released once all widths are set.
		gc.dispose();
		CLabel lTableStatus=_lTableStatus=new CLabel(cTable,SWT.BORDER);
		lTableStatus.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.FILL_HORIZONTAL));
		lTableStatus.setBackground(CUDMain._statusBackground);
		// Run once here so the status label shows the empty-table text before any rows exist.
		setStatus();
		// Each user selection change re-enables buttons, rewrites the range summary and redraws
		// the canvas for the new selection.
		table.addSelectionListener(new SelectionListener(){
			/**
			 * 選択状態変更イベント
			 *
			 * @param evt 選択イベント
			 */
			public void widgetSelected(SelectionEvent evt){
				checkEnabled();
				setStatus();
				_canvasManager.drawCanvas();
			}
			public void widgetDefaultSelected(SelectionEvent evt){
			}
		});
	}
	/**
	 * 選択カラーセット
	 *
	 * @param rgb 色
	 */
	void setSelectionColor(RGB rgb){
		ResourceBundle rb=CUDMain.getResourceBundle();
		// Packs the colour as 0xRRGGBB to match the direct palette masks on the next line. For
		// example, RGB(255,255,255) becomes 0xFFFFFF.
		int value=(rgb.red<<16|rgb.green<<8|rgb.blue);
		PaletteData palette=new PaletteData(0xFF0000,0x00FF00,0x0000FF);
		ImageData idata=new ImageData(_SICON_W,
			_SICON_H,
			24,
			palette);
		for(int y=0;y<_SICON_H;++y){
			for(int x=0;x<_SICON_W;++x){
				idata.setPixel(x,y,value);
			}
		}
		Button bSelectColor=_bSelectColor;
		// Each call creates a new image, so the previous swatch is disposed first. On the first
		// call the button has no image.
		Image image=bSelectColor.getImage();
		if(image!=null){
			image.dispose();
		}
		bSelectColor.setImage(new Image(null,idata));
		// The RGB stored as button data is the colour later read by doFill and by the colour
		// dialog.
		bSelectColor.setData(rgb);
		bSelectColor.setToolTipText(String.format("%s(R %2d, G %2d, B %2d)",
			rb.getString("TEXT_SELECT_COLOR"),
			rgb.red,
			rgb.green,
			rgb.blue));
	}
	/**
	 * アイテム総数取得
	 *
	 * @return アイテム総数
	 */
	public int getTableItemCount(){
		return _table.getItemCount();
	}
	/**
	 * 選択数取得
	 *
	 * @return 選択数
	 */
	public int getTableSelectionCount(){
		return _table.getSelectionCount();
	}
	/**
	 * 選択数インデックス取得
	 *
	 * @return 選択インテックス
	 */
	public int getTableSelectionIndex(){
		return _table.getSelectionIndex();
	}
	/**
	 * 選択データ取得
	 *
	 * @return 選択データ
	 */
	public ItemData getSelectionData(){
		// Uses the first selected row. At least one row must be selected, because getItem(-1)
		// throws. The result is null when that row's path text is not a key in _hItemData.
		TableItem item=_table.getItem(_table.getSelectionIndex());
		return _hItemData.get(item.getText(_COL_PATH));
	}
	/**
	 * すべて選択
	 */
	public void selectAllRow(){
		// Does nothing on an empty table. Selecting rows programmatically does not fire an SWT
		// selection event, so the same refresh as the selection listener is done here by hand.
		if(_table.getItemCount()>0){
			_table.selectAll();
			checkEnabled();
			setStatus();
			_canvasManager.drawCanvas();
			_table.setFocus();
		}
	}
	/**
	 * テーブルステータス表示
	 */
	void setStatus(){
		ResourceBundle rb=CUDMain.getResourceBundle();
		int icnt=_table.getItemCount();
		int[] sidx=_table.getSelectionIndices();
		// Chooses between three messages: no rows, rows but no selection, or a selection with its
		// ranges.
		if(icnt==0){
			_lTableStatus.setText(rb.getString("TEXT_NON_DATA"));
		}else{
			if(sidx.length!=0){
				StringBuffer sb=new StringBuffer();
				// Groups neighbouring selection indices into 1-based runs, in the order they are
				// returned. For example, {0,1,2,5,7,8} yields "1-3, 6, 8-9". The inner while
				// advances i past each run, j remembers where the run began, and a run of one
				// prints a single number.
				for(int cnt=0,len=sidx.length,i=0;i<len;++cnt){
					int brow=sidx[i],j=i;
					while(++i<len && (sidx[i-1]+1 >= sidx[i])){}
					if(cnt>0)sb.append(", ");
					if(j+1==i){
						sb.append(brow+1);
					}else{
						sb.append((brow+1)+"-"+(sidx[i-1]+1));
					}
				}
				// Format arguments are the selected count, the total row count and the range text.
				_lTableStatus.setText(String.format(
					rb.getString("TEXT_SELECT_DATA"),
					sidx.length,
					icnt,
					sb.toString()));
			}else{
				_lTableStatus.setText(String.format(
					rb.getString("TEXT_NOT_SELECT_DATA"),
					icnt));
			}
		}
	}
	/**
	 * 色の一括変換
	 */
	void doFill(){
		// テーブルの取得
		Table table=_table;
		// The fill colour is whatever RGB was last stored on the selection-colour button.
		RGB brgb=(RGB)_bSelectColor.getData();
		// テーブルデータの取得
		Hashtable<String,ItemData> hItemData=_hItemData;
		// テーブル行数
		for(int len=table.getItemCount(),i=0;i<len;++i){
			// 選択状態か判定
			if(table.isSelected(i)){
				// テーブルアイテムの取得
				TableItem item=table.getItem(i);
				// テーブルデータアイテムの取得
				ItemData idata=hItemData.get(item.getText(_COL_PATH));
				// 枠イメージの変換
				// 枠のラベル（ラベル）
				CLabel lColor=(CLabel)idata.editors[_COL_COLOR].getEditor();
				// 枠のイメージ
				Image image=lColor.getImage();
				// 色反映
				ImageData data=image.getImageData();
				// 枠イメージ自身のパレットで画素値に変換
				int rgb=data.palette.getPixel(brgb);
				// Every pixel of the swatch is set to the new value, so the swatch becomes a solid
				// block of the chosen colour.
				int w=data.width;
				int h=data.height;
				for(int y=0;y<h;++y){
					for(int x=0;x<w;++x){
						data.setPixel(x,y,rgb);
					}
				}
				// イメージ差替え
				lColor.setImage(new Image(null,data));
				// 枠イメージは差替えるので廃棄
				image.dispose();
				// アイコンイメージの変換
				// アイコンのラベル（ラベル）
				CLabel lIcon=(CLabel)idata.editors[_COL_ICON].getEditor();
				// アイコンのイメージ
				Image bimage=(Image)lIcon.getData();
				// The icon is recomputed from the label's data image, which is the untouched
				// thumbnail built by addRows, not from the image currently shown. Repeated fills
				// therefore never stack on top of each other.
				data=bimage.getImageData();
				CUDMain.fillColor(data,brgb,_isCellophane);
				// 古いイメージを廃棄するために取得
				image=lIcon.getImage();
				// The shown image is disposed only when it differs from that stored thumbnail,
				// which must stay alive for later fills and for deleteRows.
				if(image!=bimage){
					image.dispose();
				}
				// 新しいイメージに差替え
				lIcon.setImage(new Image(null,data));
				// テーブルデータアイテム設定（キャンバスで使用される）
				idata.fillColor(brgb,_isCellophane);
				idata.setRGB(brgb);
			}
		}
		// One redraw after all selected rows are updated, rather than one per row.
		_canvasManager.redrawCanvas();
	}
	/**
	 * リストから削除イベント
	 */
	void deleteRows(){
		// テーブルの取得
		Table table=_table;
		// 行リストの取得
		ArrayList<CUDRow> list=_lRows;
		// 選択されている行インデックスの取得
		int[] indexes=table.getSelectionIndices();
		// With nothing selected it returns early, so no redraw or refresh happens.
		if(indexes.length==0){
			return;
		}
		// データアイテム
		Hashtable<String,ItemData> hItemData=_hItemData;
		// 最後から前にかけて逆順に削除
		for(int len=indexes.length,i=len-1;i>=0;--i){
			// i番目のテーブルアイテム取得
			TableItem item=table.getItem(indexes[i]);
			// i番目のデータアイテム取得
			ItemData idata=hItemData.get(item.getText(_COL_PATH));
			// 破棄
			// 枠ラベルの廃棄
			idata.editors[_COL_COLOR].getEditor().dispose();
			// アイコン
			CLabel label=(CLabel)idata.editors[_COL_ICON].getEditor();
			// イメージを保存
			Image image=label.getImage();
			// The label data is the original thumbnail. The shown image is disposed separately
			// only when a fill has replaced it, so the same image is not disposed twice.
			Image bimage=(Image)label.getData();
			if(image!=bimage){
				image.dispose();
			}
			// 収録されているイメージを廃棄
			bimage.dispose();
			// アイコンラベルの廃棄
			label.dispose();
			// 枠エディターの廃棄
			idata.editors[_COL_COLOR].dispose();
			// アイコンエディターの廃棄
			idata.editors[_COL_ICON].dispose();
			// グラフィックの廃棄
			idata.disposeGC();
			// ハッシュから削除
			hItemData.remove(idata.path);
			// リストから削除
			list.remove(indexes[i]);
		}
		// Redraws once the data for all removed rows has been freed and dropped from the map and
		// the list.
		_canvasManager.redrawCanvas();
		// テーブルを削除
		table.remove(indexes);
		// Rows after the first removed index have moved up. Each editor gets its row's labels from
		// _lRows set again so the controls are placed at the item's new position. This requires
		// _lRows to be in the same order as the table. For example, after removing index 1 of 4
		// rows, the rows now at 1 and 2 are reset from list entries 1 and 2.
		for(int i=indexes[0],len=table.getItemCount();i<len;++i){
			TableItem item=table.getItem(i);
			ItemData idata=hItemData.get(item.getText(_COL_PATH));
			// 行アイテム取得
			CUDRow row=list.get(i);
			// インテックスずれ修正のため再度設定
			idata.editors[_COL_COLOR].setEditor(row._lColor);
			idata.editors[_COL_ICON].setEditor(row._lIcon);
		}
		checkEnabled();
		setStatus();
		_canvasManager.drawCanvas();
		table.setFocus();
	}
	/**
	 * リストの追加
	 *
	 * @param data 追加ソース配列(パス名)
	 */
	void addRows(final String[] data){
		// Runs in three phases: a scanner thread builds the file list, a worker thread then adds
		// one row per file through UI-thread asyncExec calls, and the semaphore passes control
		// between them. _stepCount tracks progress and cancellation. It stays 0 while scanning,
		// becomes 1 once scanning is done, and any value of 2 or more stops the adding.
		final ResourceBundle rb=CUDMain.getResourceBundle();
		// _lPath is cleared so that scan-progress updates posted by _toFileList are skipped until
		// the progress dialog has created its own path label.
		_stepCount[0]=0;
		_lPath=null;
		final Table table=_table;
		final ArrayList<CUDRow> rows=_lRows;
		// Starts with no permits, so every acquire waits for the matching release from the other
		// side.
		final Semaphore sem=new Semaphore(0);
		final File[][] afiles=new File[1][];
		// If toFileList throws, afiles[0] is left null. The semaphore is released either way so
		// the worker thread is not blocked forever.
		new Thread(){
			public void run(){
				try {
					afiles[0]=toFileList(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
				sem.release();
			}
		}.start();
		/*
		 * 別スレッド動作中を示すダイアログ
		 */
		SWTDialog dialog=new SWTDialog(_shell,
			SWT.DIALOG_TRIM|
			SWT.RESIZE){
			// The progress dialog's contents are built here, and the worker thread that adds rows
			// is started from inside this method.
			public void setWidgets(final Shell child){
				child.addShellListener(new ShellListener(){
					public void shellIconified(ShellEvent evt){
											}
					public void shellDeiconified(ShellEvent evt){
											}
					public void shellDeactivated(ShellEvent evt){
											}
					public void shellClosed(ShellEvent evt){
											}
					// The listener removes itself, so sizing and centring happen only on the first
					// activation. The dialog width is 100 times the advance width of 'Z' in the
					// table's font.
					public void shellActivated(ShellEvent evt){
						child.removeShellListener(this);
						// 大体幅計算
						GC gc=new GC(table);
						int cw=gc.getAdvanceWidth('Z')*100;
						gc.dispose();
						// 内容割り当て
						Point p=child.computeSize(SWT.DEFAULT,SWT.DEFAULT);
						child.setSize(cw,p.y);
						SWTMoveWindow.toCenter(child);
					}
				});
				child.setText(rb.getString("TEXT_READ_IMAGE"));
				GridLayout gl=new GridLayout(1,true);
				gl.marginWidth=8;
				gl.marginHeight=4;
				gl.verticalSpacing=8;
				child.setLayout(gl);
				Composite cGuidance=new Composite(child,SWT.NONE);
				cGuidance.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.FILL_HORIZONTAL));
				gl=new GridLayout(1,false);
				gl.marginWidth=8;
				gl.marginHeight=4;
				cGuidance.setLayout(gl);
				final CLabel lGuidance=new CLabel(cGuidance,SWT.LEFT);
				lGuidance.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.FILL_HORIZONTAL));
				String str=rb.getString("TEXT_FIND_IMAGE");
				// The same guidance text is shown in the table status label.
				_lTableStatus.setText(str);
				lGuidance.setText(str);
				final CLabel lPath=_lPath=new CLabel(child,SWT.LEFT);
				lPath.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.FILL_HORIZONTAL));
				Point p=lPath.computeSize(SWT.DEFAULT,SWT.DEFAULT);
				lPath.setSize(500,p.y);
				Composite scomp=new Composite(child,SWT.NONE);
				scomp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_CENTER|GridData.GRAB_HORIZONTAL));
				scomp.setLayout(new GridLayout(1,false));
				Button button=new Button(scomp,SWT.PUSH);
				GridData gd=new GridData(GridData.VERTICAL_ALIGN_CENTER|GridData.HORIZONTAL_ALIGN_CENTER);
				gd.widthHint=80;
				button.setLayoutData(gd);
				button.setText(rb.getString("TEXT_STOP"));
				// Each press raises _stepCount. During scanning, any positive value makes
				// _toFileList stop early. Once scanning has finished the counter is already 1, so
				// one press makes it 2 and ends the add loop.
				button.addSelectionListener(new SelectionListener(){
					public void widgetSelected(SelectionEvent evt){
						++_stepCount[0];
					}
					public void widgetDefaultSelected(SelectionEvent evt){
									}
				});
				// New rows are appended after the existing ones, starting at this index.
				final int offset=table.getItemCount();
				new Thread(){
					public void run(){
						try{
							// ファイルリスト取得終了待ち
							try {
								// Waits here until the scanner thread has filled afiles[0].
								sem.acquire();
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
							final File[] files=afiles[0];
							// First UI step. If there are no files, the dialog closes. Otherwise
							// the guidance text switches to adding mode and _stepCount is raised
							// from 0 to 1, unless a stop press has already done so. In that case
							// the scan was cut short, but the files found so far are still added.
							Display.getDefault().asyncExec(new Thread(){
								public void run(){
									setStatus();
									if(files.length == 0){
										child.close();
									}else{
										synchronized(_stepCount){
											if(!lPath.isDisposed()){
												lGuidance.setText(rb.getString("TEXT_ADD_IMAGE"));
												lPath.setText(null);
											}
											if(_stepCount[0]==0){
												++_stepCount[0];
											}
											sem.release();
										}
									}
								}
							});
							// With no files the worker ends here. The UI step just posted has
							// already closed the dialog.
							if(files.length == 0){
								return;
							}
							/*
							 * テーブル追加待ち
							 */
							try {
								sem.acquire();
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// Total row count after adding. For example, 3 existing rows plus 5
							// files gives 8, and the virtual table is grown to 8 empty items
							// before any row is built.
							final int slen=files.length+offset;
							Display.getDefault().asyncExec(new Thread(){
								public void run(){
									table.setItemCount(slen);
									sem.release();
								}
							});
							try {
								sem.acquire();
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							Display.getDefault().asyncExec(new Thread(){
								public void run(){
									synchronized(_stepCount){
										if(!lPath.isDisposed()){
											String str=rb.getString("TEXT_ADD_IMAGE");
											_lTableStatus.setText(str);
											lGuidance.setText(str);
										}
									}
								}
							});
							// i walks files and ii walks table rows. The loop ends when every new
							// row has been visited or when _stepCount reaches 2.
							int i,ii;
							// 読み込み済みの行数
							final int[] aii={offset};
							for(i=0,ii=offset;ii<slen && _stepCount[0] < 2;++ii){
								// A null entry uses up a file slot without using up a table row.
								if(files[i]==null){
									--ii;
									++i;
									continue;
								}
								final File cfile=files[i];
								final String path=cfile.getCanonicalPath();
								// Single-element holders pass the current row index into the async
								// task, because ii keeps changing in this loop.
								final int[] ai={ii};
								/*
								 * 別スレッドリスト移行中の表示
								 */
								Display.getDefault().asyncExec(new Thread(){
									public void run(){
										synchronized(_stepCount){
											if(!lPath.isDisposed()){
												lPath.setText("("+(ai[0]-offset+1)+"/"+(slen-offset)+") "+path);
											}
										}
										// The stop flag is checked again here, because it may have
										// changed between posting this task and running it.
										if(_stepCount[0] < 2){
											try{
												Image simage=new Image(null,path);
												// When the 101st new file is reached (ai[0]-offset
												// == 100), the user is asked whether to go on.
												// Declining disposes the loaded image, raises
												// _stepCount so the loop stops, and releases the
												// worker.
												if(ai[0]-offset==100 &&
													SWT.OK!=SWTMessageBox.select2Message(child,
														String.format(rb.getString("TEXT_LARGE_LIST"),
														ai[0]-offset),SWT.ICON_QUESTION)){
													simage.dispose();
													++_stepCount[0];
													sem.release();
													return;
												}
												/*
												 * 別スレッドテーブルアイテム設定
												 */
												// 当該インテックスの行を取得
												TableItem item=table.getItem(ai[0]);
												// カラーエディター生成
												// 色表示用ラベル
												TableEditor eColor=new TableEditor(table);
												CLabel lColor=new CLabel(table,SWT.BORDER);
												PaletteData palette=new PaletteData(0xFF0000,0x00FF00,0x0000FF);
												// Builds a 20x20 swatch in which every pixel is
												// 0xFFFFFF under the direct RGB palette. doFill
												// later recolours this image.
												ImageData idata=new ImageData(20,
														20,
														24,
														palette);
												for(int y=0;y<20;++y){
													for(int x=0;x<20;++x){
														idata.setPixel(x,y,0xFFFFFF);
													}
												}
												// イメージ生成
												Image image=new Image(null,idata);
												lColor.setImage(image);
												// ラベルの大きさに合わせる
												lColor.pack();
												// The editor is made at least as wide as the packed
												// label, so the swatch is not clipped.
												eColor.minimumWidth=(lColor.getSize()).x;
												eColor.horizontalAlignment=SWT.LEFT;
												eColor.setEditor(lColor,item,_COL_COLOR);
												// アイコンエディターの生成
												// アイコンイメージ表示用ラベル
												TableEditor eIcon=new TableEditor(table);
												CLabel lIcon=new CLabel(table,SWT.NONE);
												ImageData sidata=simage.getImageData();
												int x,y;
												// A thumbnail is scaled only when it is not already
												// exactly _ICON_WIDTH square.
												if(sidata.width==_ICON_WIDTH &&
													sidata.height==_ICON_WIDTH)
												{
													x=y=0;
												}else{
													// Scales so the shorter side becomes _ICON_WIDTH and
													// offsets the longer side to centre it. For example,
													// 40x80 gives per=0.5 and a 20x40 image drawn at
													// y=(20-40)/2=-10, so the middle 20 rows stay
													// visible.
													int min=Math.min(sidata.width,sidata.height);
													float per=((float)_ICON_WIDTH)/(float)min;
													int w=Math.round(per*sidata.width);
													int h=Math.round(per*sidata.height);
													if(sidata.width<sidata.height){
														x=0;
														y=(_ICON_WIDTH-h)/2;
													}else{
														x=(_ICON_WIDTH-w)/2;
														y=0;
													}
													sidata=sidata.scaledTo(w,h);
													simage.dispose();
													simage=new Image(null,sidata);
												}
												// The scaled thumbnail is drawn at (x,y) onto a new
												// square image, which is then the icon for the row.
												idata=new ImageData(_ICON_WIDTH,
													_ICON_WIDTH,
													24,
													palette);
												image=new Image(null,idata);
												GC gc=new GC(image);
												gc.drawImage(simage,x,y);
												simage.dispose();
												gc.dispose();
												lIcon.setImage(image);
												// The same image is stored as the label data. doFill
												// and deleteRows compare it with the shown image to
												// tell the original apart from a filled copy.
												lIcon.setData(image);
												lIcon.pack();
												eIcon.minimumWidth=(lIcon.getSize()).x;
												eIcon.setEditor(lIcon,item,_COL_ICON);
												// パスラベル設定
												item.setText(_COL_PATH,path);
												// テーブルアイテムデータ設定
												ItemData data=new ItemData(path,new TableEditor[]{eColor,eIcon});
												_hItemData.put(path,data);
												table.showItem(item);
												// Rows are appended in table order, which deleteRows
												// relies on.
												rows.add(new CUDRow(lColor,lIcon,path));
												// aii[0] ends one past the last row that was built
												// successfully, and the final step uses it as the
												// new item count.
												aii[0]=ai[0]+1;
											}catch(SWTException e){
												e.printStackTrace();
											}
										}
										// Released on every outcome, including a stop and a caught
										// SWTException, so the worker can move on.
										sem.release();
									}
								});
								try {
									sem.acquire();
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								++i;
							}
							// テーブルアイテム数修正
							Display.getDefault().asyncExec(new Thread(){
								public void run(){
									table.setItemCount(aii[0]);
									table.setSelection(offset,aii[0]);
									if(aii[0]>offset){
										table.showItem(table.getItem(aii[0]-1));
									}
								}
							});
						}catch(IOException e){
							// An IOException from getCanonicalPath ends the loop, and the error is
							// shown on the UI thread.
							e.printStackTrace();
							Display.getDefault().asyncExec(new Thread(){
								public void run(){
									SWTMessageBox.errorMessage(_shell,e);
								}
							});
						}
						// Closes the dialog if it is still open and returns focus to the table.
						// The status line is rewritten afterwards.
						Display.getDefault().asyncExec(new Thread(){
							public void run(){
								if(!child.isDisposed()){
									child.close();
									_table.setFocus();
								}
							}
						});
						Display.getDefault().asyncExec(new Thread(){
							public void run(){
								setStatus();
							}
						});
					}
				}.start();
			}
			public Object getResult(){
				return null;
			}
			public void cancelClosed(){
			}
		};
		// Sleeps for _TIME_LIMIT milliseconds while holding the _stepCount monitor. It then
		// returns without opening the dialog if _stepCount is already 2 or more.
		synchronized(_stepCount){
			try {
				Thread.sleep(_TIME_LIMIT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(_stepCount[0] >= 2){
			return;
		}
		dialog.open();
		// Once open returns, the canvas and the buttons are refreshed for the new row count.
		_canvasManager.drawCanvas();
		checkEnabled();
	}
	/**
	 * ファイのリストを書き出す
	 *
	 * @param data 書出し元ディレクトリ，ファイル配列
	 * @return	書出しファイルリスト
	 */
	File[] toFileList(String[] data)throws IOException{
		//パスリスト
		ArrayList<File> list=new ArrayList<File>();
		//データの構造をたどりファイルを取捨選択しファイルリストを作成
		for(int len=data.length,i=0;i<len;++i){
			// A top-level file goes through _toFileList as a one-element array, so it gets the
			// same checks as files found inside directories.
			File file=new File(data[i]);
			if(file.isFile()){
				_toFileList(list,new File[]{file});
			}else if(file.isDirectory()){
				// Directories named _DEST_DIR_NAME are skipped. doSave writes its output into
				// directories with this name.
				if(!file.getName().equals(CUDMain._DEST_DIR_NAME)){
					_toFileList(list,file.listFiles());
				}
			}else{
				try {
					System.err.println("not file and directory! "+file.getCanonicalPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		/*
		 * ファイル配列に変換してソート
		 */
		File[] files=list.toArray(new File[list.size()]);
		// Sorted with File.compareTo, which compares abstract pathnames lexicographically. Whether
		// that comparison is case-sensitive depends on the platform.
		Arrays.sort(files,new Comparator<File>(){
			public int compare(File prev,File next){
				return prev.compareTo(next);
			}
		});
		return files;
	}
	/**
	 * 
	 * ディレクトリリストをファイルリストに書き出し
	 *
	 * @param list ファイルリスト
	 * @param files ファイル，ディレクトリリスト
	 */
	void _toFileList(ArrayList<File> list,File[] files)throws IOException{
		// listFiles returns null for a directory it cannot read, and such input is ignored.
		if(files==null)return;
		try{
			/*
			 * サフィックスから形式変換表
			 */
			Hashtable<String,Integer> hSuffix=_hSuffix;
			/*
			 * テーブルデータアイテム
			 */
			Hashtable<String,ItemData> hItemData=_hItemData;
			// The counter starts from the current list size, so progress numbers keep counting up
			// across recursive calls.
			int cnt=list.size();
			final int[] acnt=new int[1];
			for(int len=files.length,i=0;i<len;++i){
				/*
				 * キャンセル判定
				 */
				if(_stepCount[0] > 0){
					return;
				}
				try{
					/*
					 * File型とパス格納
					 */
					acnt[0]=cnt;
					final File file=files[i];
					if(file.isFile()){
						String path=file.getPath();
						/*
						 * ハッシュ上でのファイルチェック
						 */
						if(hItemData.get(file.getCanonicalPath())!=null){
							continue;
						}
						/*
						 * GIFのイメージチェック
						 */
						FileInputStream fis=new FileInputStream(file);
						int c  = fis.read();
						int c2 = fis.read();
						int c3 = fis.read();
						int c4 = fis.read();
						int c5 = fis.read();
						int c6 = fis.read();
						fis.close();
						if(c=='G'&&c2=='I'&&c3=='F'&&
							c4=='8'&&c5=='9'&&c6=='a'){
							// The reader is chosen by the file's extension. If the name has none
							// of the known extensions, getSuffix returns null, ImageIO rejects it
							// with an exception, and the outer catch skips the file.
							String suffix=getSuffix(path);
							Iterator<ImageReader> readers=
								ImageIO.getImageReadersBySuffix(suffix);
							if(!readers.hasNext()){
								continue;
							}
							ImageReader reader=readers.next();
							ImageInputStream stream=null;
							try{
								//ストリーム提供
								stream=ImageIO.createImageInputStream(file);
								reader.setInput(stream);
								// Frame 1 can be read only when the GIF has a second frame.
								// Reading it successfully sends the file to the continue that
								// follows. An IOException also skips the file, and the finally
								// block releases the reader and the stream on every path.
								for(int j=0;j<2;++j){
									BufferedImage bi=reader.read(j);
									bi.flush();
								}
								// 2フレーム以上あるGIFは対象外
								continue;
							}catch(IndexOutOfBoundsException e3){
								// 単一フレームのGIFは通常の形式判定へ進む
							}catch(IOException e3){
								continue;
							}finally{
								reader.dispose();
								if(stream!=null){
									stream.close();
								}
							}
						}
						// The format is detected from the file content, not its name. The
						// lower-cased format name must be a key in _hSuffix, for example "JPEG"
						// becomes "jpeg", otherwise the file is skipped.
						FileImageInputStream fiis=new FileImageInputStream(file);
						Iterator<ImageReader> iir=ImageIO.getImageReaders(fiis);
						String format=iir.hasNext()?iir.next().getFormatName():null;
						fiis.close();
						if(format!=null){
							if(hSuffix.get(format.toLowerCase())!=null){
								// Posts a progress line to the UI thread. It is dropped after a
								// stop, or while the dialog's path label does not exist yet.
								Display.getDefault().asyncExec(new Thread(){
									public void run(){
										try {
											if(_stepCount[0] > 0){
												return;
											}
											if(_lPath!=null){
												_lPath.setText(acnt[0]+": "+file.getCanonicalPath());
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								});
								// Loading with SWT confirms that SWT itself can decode the file.
								// If that throws, the catch below skips the file, so it is never
								// added to the list.
								Image image=new Image(null,path);
								image.dispose();
							}else{
								continue;
							}
						}else{
							continue;
						}
						/*
						 * ファイルリスト格納
						 */
						list.add(file);
						++cnt;
					}else if(file.isDirectory()){
						if(!file.getName().equals(CUDMain._DEST_DIR_NAME)){
							_toFileList(list,file.listFiles());
						}
					}else{
						System.err.println("not file and directory! "+file.getCanonicalPath());
					}
				}catch(Exception e3){
					e3.printStackTrace();
				}
			}
		}catch(Error e3){
			CUDMain.freeBuffer();
			e3.printStackTrace();
			SWTMessageBox.errorMessage(_shell,e3);
			CUDMain.keepBuffer();
		}
	}
	/**
	 * 拡張子抽出
	 *
	 * @param name ファイル名
	 * @return 拡張子（.なし）
	 */
	static String getSuffix(String name){
		// Matching is case-insensitive and the result has no dot. For example, "a.JPEG" gives
		// "jpeg", and any other ending gives null.
		String[] asuffix={".png",".jpg",".jpeg",".gif",".bmp"};
		String lname=name.toLowerCase();
		for(int len=asuffix.length,i=0;i<len;++i){
			if(lname.endsWith(asuffix[i]))
				return asuffix[i].substring(1,asuffix[i].length());
		}
		return null;
	}
	/**
	 * 成果物を出力する
	 * 
	 * @param dpath 書出し先ディレクトリ
	 * @param suffix パスの拡張子
	 */
	void doSave(final String dpath,final String suffix){
		/*
		 * エラー時用
		 */
		try{
			final boolean[] isFinished=new boolean[1];
			final Semaphore sem=new Semaphore(0);
			final Table table=_table;
			//リソースバンドル取得
			final ResourceBundle rb=CUDMain.getResourceBundle();
			/*
			 * 一括書出しの場合にはフォルダチェック
			 */
			final File[] ddir=new File[1];
			// In batch mode every file goes into the single directory dpath, which is created up
			// front. If creating it fails, an error is shown and nothing is written. In individual
			// mode ddir[0] is set for each file instead.
			if(!_cudFiller.isIndividual()){
				ddir[0]=new File(dpath);
				if(!ddir[0].exists()){
					if(!ddir[0].mkdirs()){
						SWTMessageBox.errorMessage(_shell,rb.getString("TEXT_DEST_DIR_CREATE_ERROR")+dpath);
						return;
					}
				}
			}
			/*
			 * キャンセル用フラグ
			 */
			final boolean[] isCancel=new boolean[1];
			/*
			 * 別スレッド動作中を示すダイアログ
			 */
			SWTDialog dialog=new SWTDialog(_shell,
				SWT.DIALOG_TRIM|
				SWT.RESIZE){
				public void setWidgets(final Shell child){
					child.addShellListener(new ShellListener(){
						public void shellIconified(ShellEvent evt){
												}
						public void shellDeiconified(ShellEvent evt){
												}
						public void shellDeactivated(ShellEvent evt){
												}
						public void shellClosed(ShellEvent evt){
												}
						// Runs once, on the first activation. It sizes and centres the dialog,
						// reads the selected paths at that moment, and starts the writer thread.
						public void shellActivated(ShellEvent evt){
							child.removeShellListener(this);
							// 大体幅計算
							GC gc=new GC(table);
							int cw=gc.getAdvanceWidth('Z')*100;
							gc.dispose();
							// 内容割り当て
							Point p=child.computeSize(SWT.DEFAULT,SWT.DEFAULT);
							child.setSize(cw,p.y);
							SWTMoveWindow.toCenter(child);
							final boolean isIndividual=_cudFiller.isIndividual();
							TableItem[] items=table.getSelection();
							int len=items.length;
							final String[] pathes=new String[len];
							for(int i=0;i<len;++i){
								pathes[i]=items[i].getText(_COL_PATH);
							}
							final String[] apath=new String[1];
							final int[] ai=new int[1];
							final Exception[] ae=new Exception[1];
							final ItemData[] aidata=new ItemData[1];
							final TableItem[] aitem=new TableItem[1];
							new Thread(){
								public void run(){
									try{
										boolean isContinue=false;
										boolean isOverride=false;
										Hashtable<String,Integer> hSuffix=_hSuffix;
										int cnt=0;
										for(int len=pathes.length,i=0;i<len;++i){
											/*
											 * キャンセル判定
											 */
											if(isCancel[0]){
												break;
											}
											/*
											 * ソース名，ディレクトリ取得
											 */
											ai[0]=i;
											apath[0]=pathes[i];
											aitem[0]=items[i];
											// The path label is updated on the UI thread, and the
											// worker waits until that update is done.
											Display.getDefault().asyncExec(new Thread(){
												public void run(){
													_lPath.setText(
														"("+(ai[0]+1)+"/"+len+") "+apath[0]);
													sem.release();
												}
											});
											try {
												sem.acquire();
											} catch (InterruptedException e1) {
												e1.printStackTrace();
											}
											File sfile=new File(apath[0]);
											/*
											 * 個別ディレクトリ作成
											 */
											if(isIndividual){
												// Individual mode writes into a _DEST_DIR_NAME
												// directory placed beside each source file.
												ddir[0]=new File(sfile.getParentFile(),CUDMain._DEST_DIR_NAME);
												ddir[0].mkdir();
											}
											/*
											 * 拡張子指定がある場合にスイッチ
											 */
											String fname=sfile.getName();
											// Replaces or adds the extension. For example, with
											// suffix "jpg", "photo.png" becomes "photo.jpg" and
											// "scan" becomes "scan.jpg".
											if(suffix!=null){
												int idx=fname.lastIndexOf('.');
												if(idx<0){
													fname=fname+'.'+suffix;
												}else{
													fname=fname.substring(0, idx+1)+suffix;
												}
											}
											// 書出し先ファイルオブジェクト
											File dfile=new File(ddir[0],fname);
											/*
											 * 同名チェック
											 */
											if(dfile.exists()){
												//基本的にOKボタン押下時のみ書出し
												//すべてに適用が押された場合,以降は同じ選択を適用
												if(isContinue){
													// After "apply to all" has been checked, later name
													// clashes reuse the last choice without asking
													// again: skip the file when it was cancel, overwrite
													// when it was OK.
													if(!isOverride){
														continue;
													}
												}else{
													final Boolean[] all=new Boolean[]{false};
													final String[] okCancel=new String[1];
													Display.getDefault().asyncExec(new Thread(){
														public void run(){
															// The progress dialog is hidden while the overwrite
															// question is shown, and shown again after the
															// answer.
															child.setVisible(false);
															SWTDialog dlg=new SWTDialog(child){
																String _result;
																public void setWidgets(final Shell cchild){
																	cchild.setText(rb.getString("TEXT_WARNING_TITLE"));
																	GridLayout gl=new GridLayout(1,true);
																	gl.marginWidth=16;
																	gl.marginHeight=4;
																	gl.verticalSpacing=8;
																	cchild.setLayout(gl);
																	//警告メッセージエリア
																	CLabel lMessage=new CLabel(cchild,SWT.LEFT);
																	lMessage.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.FILL_HORIZONTAL));
																	lMessage.setText(rb.getString("TEXT_DEST_FILE_EXISTS_WARNING"));
																	//アイコン＆ファイルパス提示エリア
																	Composite cPath=new Composite(cchild,SWT.NONE);
																	cPath.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_BEGINNING|GridData.GRAB_HORIZONTAL));
																	gl=new GridLayout(1,false);
																	gl.marginWidth=8;
																	gl.marginHeight=0;
																	cPath.setLayout(gl);
																	CLabel lPath=new CLabel(cPath,SWT.LEFT);
																	lPath.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.FILL_HORIZONTAL));
																	String dpath=dfile.getPath();
																	lPath.setText(dpath);
																	try{
																		Image dimage=new Image(null,dpath);
																		ImageData didata=dimage.getImageData();
																		int w=didata.width;
																		int h=didata.height;
																		// Scales the existing file so its longer side
																		// becomes _WICON_WIDTH. For example, 700x350 gives
																		// per=0.2 and a 140x70 preview.
																		float per=((float)_WICON_WIDTH) /
																			(float)Math.max(w,h);
																		ImageData widata=didata.scaledTo(
																			Math.round(per*w),Math.round(per*h));
																		Image wimage=new Image(null,widata);
																		lPath.setImage(wimage);
																		dimage.dispose();
																	}catch(SWTException e){
																		e.printStackTrace();
																	}
																	//チェックボタンエリア
																	Composite cOption=new Composite(cchild,SWT.NONE);
																	cOption.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_BEGINNING|GridData.GRAB_HORIZONTAL));
																	gl=new GridLayout(1,false);
																	gl.marginWidth=16;
																	gl.marginHeight=20;
																	cOption.setLayout(gl);
																	final Button bAll=new Button(cOption,SWT.CHECK);
																	lPath.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_BEGINNING));
																	bAll.setText(rb.getString("TEXT_ALL_APPLICATION"));
																	bAll.addSelectionListener(new SelectionListener(){
																		public void widgetSelected(SelectionEvent evt){
																			all[0]=bAll.getSelection();
																		}
																		public void widgetDefaultSelected(SelectionEvent evt){
																		}
																	});
																	Composite cTail=new Composite(cchild,SWT.NONE);
																	cTail.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_END|GridData.HORIZONTAL_ALIGN_CENTER|GridData.GRAB_HORIZONTAL));
																	gl=new GridLayout(2,false);
																	gl.marginWidth=8;
																	gl.marginHeight=16;
																	gl.horizontalSpacing=16;
																	cTail.setLayout(gl);
																	SelectionListener listener=new SelectionListener(){
																		public void widgetSelected(SelectionEvent evt){
																			// The result is the text of the pressed button.
																			// Closing the window any other way leaves _result
																			// null, which counts as cancel at the comparison
																			// below.
																			_result=((Button)evt.widget).getText();
																			// The preview image is disposed when either button
																			// is pressed.
																			Image image=lPath.getImage();
																			if(image!=null){
																				image.dispose();
																			}
																			cchild.close();
																		}
																		public void widgetDefaultSelected(SelectionEvent evt){
																		}
																	};
																	Button bOk=new Button(cTail,SWT.PUSH);
																	GridData gd=new GridData(GridData.VERTICAL_ALIGN_CENTER|GridData.HORIZONTAL_ALIGN_END);
																	gd.widthHint=80;
																	bOk.setLayoutData(gd);
																	bOk.setText(rb.getString("TEXT_OK"));
																	Button bCancel=new Button(cTail,SWT.PUSH);
																	gd=new GridData(GridData.VERTICAL_ALIGN_CENTER|GridData.HORIZONTAL_ALIGN_BEGINNING);
																	gd.widthHint=80;
																	bCancel.setLayoutData(gd);
																	bCancel.setText(rb.getString("TEXT_CANCEL"));
																	bOk.addSelectionListener(listener);
																	bCancel.addSelectionListener(listener);
																}
																public Object getResult(){
																	return _result;
																}
																public void cancelClosed(){
																}
															};
															// Waits for the answer, shows the progress dialog
															// again, and then releases the worker.
															okCancel[0]=(String)dlg.open();
															child.setVisible(true);
															sem.release();
														}
													});
													try {
														sem.acquire();
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
													// isContinue takes the checkbox state. Any answer
													// other than the OK text skips this file.
													isContinue=all[0];
													if(!rb.getString("TEXT_OK").equals(okCancel[0])){
														isOverride=false;
														continue;
													}
													isOverride=true;
												}
											}
											// 例外初期化
											ae[0]=null;
											FileImageInputStream fis;
											Iterator<ImageReader> iir;
											int stype;
											int dtype;
											Image simage;
											/*
											 * 読み込みエリア
											 */
											try{
												/*
												 * ファイルのタイプを取得するため
												 */
												fis=new FileImageInputStream(sfile);
												iir=ImageIO.getImageReaders(fis);
												String tname=iir.next().getFormatName();
												fis.close();
												stype=hSuffix.get(tname.toLowerCase()).intValue();
												/*
												 * 書出し種類算出
												 */
												dtype = (suffix==null)?
													stype:
													_hSuffix.get(suffix).intValue();
												/*
												 * ソース画像が読み込めるかの確認
												 */
												simage=new Image(null,sfile.getCanonicalPath());
												simage.dispose();
												/*
												 * 別スレッドテーブルアイテム設定
												 */
												aidata[0]=null;
												// The ItemData is looked up and loadImage is called
												// on the UI thread, and the worker waits for that to
												// finish before writing.
												Display.getDefault().asyncExec(new Thread(){
													public void run(){
														/*
														 * テーブルデータアイテム設定
														 */
														aidata[0]=_hItemData.get(apath[0]);
														aidata[0].loadImage();
														sem.release();
													}
												});
												try {
													sem.acquire();
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												ItemData didata=aidata[0];
												/*
												 * 書き込みエリア
												 */
												if(dtype == SWT.IMAGE_GIF){
													int w=didata.getWidth();
													int h=didata.getHeight();
													/**
													 * GIFで書き出しアルゴリズム
													 */
													BufferedImage bi=new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
													PaletteData palette=didata.getPalette();
													for(int x,y=0;y<h;++y){
														for(x=0;x<w;++x){
															RGB value=palette.getRGB(didata.getPixel(x,y));
															bi.setRGB(x,y,
																(value.red<<16)|
																(value.green<<8)|
																value.blue);
														}
													}
													ImageIO.write(bi,"GIF",dfile);
													bi.flush();
													++cnt;
												}else{
													/*
													 * GIF以外はItemData側で保存
													 */
													didata.save(dfile,dtype);
													++cnt;
												}
											}catch(Exception e){
												// The exception is kept so the UI step below can
												// show it. The loop then continues with the next
												// file.
												ae[0]=e;
											}
											// On success the row gets the _saveColor background,
											// and its swatch is replaced by the marked copy from
											// getWroteImage. On failure an error box opens over
											// the progress dialog.
											Display.getDefault().asyncExec(new Thread(){
												public void run(){
													if(ae[0]==null){
														/*
														 * 背景色変更
														 */
														aitem[0].setBackground(_saveColor);
														ItemData idata=_hItemData.get(aitem[0].getText(_COL_PATH));
														/*
														 * 枠ラベル
														 */
														CLabel label=(CLabel)idata.editors[_COL_COLOR].getEditor();
														/*
														 * 枠イメージ取得
														 */
														Image image=label.getImage();
														/*
														 * 完了マーク付加
														 */
														label.setImage(getWroteImage(image));
														/*
														 * 古いイメージを破棄
														 */
														image.dispose();
													}else{
														SWTMessageBox.errorMessage(child,ae[0]);
													}
													sem.release();
												}
											});
											try {
												sem.acquire();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										isFinished[0]=true;
										Display.getDefault().asyncExec(new Thread(){
											public void run(){
												if(!child.isDisposed()){
													child.close();
													_table.setFocus();
												}
											}
										});
										// Only files actually written are counted. Skipped and
										// failed files are not.
										final int[] acnt={cnt};
										Display.getDefault().asyncExec(new Thread(){
											public void run(){
												_lTableStatus.setText(String.format(
													rb.getString("TEXT_WROTE_IMAGE"),acnt[0]));
											}
										});
									}catch(SWTException e){
										e.printStackTrace();
									}
								}
							}.start();
						}
					});
					child.setText(rb.getString("TEXT_WRITE_IMAGE"));
					GridLayout gl=new GridLayout(1,true);
					gl.marginWidth=8;
					gl.marginHeight=4;
					gl.verticalSpacing=8;
					child.setLayout(gl);
					Composite cGuidance=new Composite(child,SWT.NONE);
					cGuidance.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.FILL_HORIZONTAL));
					gl=new GridLayout(1,false);
					gl.marginWidth=8;
					gl.marginHeight=4;
					cGuidance.setLayout(gl);
					final CLabel lGuidance=new CLabel(cGuidance,SWT.LEFT);
					lGuidance.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.FILL_HORIZONTAL));
					String str=rb.getString("TEXT_WRITING_IMAGE");
					_lTableStatus.setText(str);
					lGuidance.setText(str);
					final CLabel lPath=_lPath=new CLabel(child,SWT.LEFT);
					lPath.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.FILL_HORIZONTAL));
					Point p=lPath.computeSize(SWT.DEFAULT,SWT.DEFAULT);
					lPath.setSize(500,p.y);
					Composite scomp=new Composite(child,SWT.NONE);
					scomp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING|GridData.HORIZONTAL_ALIGN_CENTER|GridData.GRAB_HORIZONTAL));
					scomp.setLayout(new GridLayout(1,false));
					Button button=new Button(scomp,SWT.PUSH);
					GridData gd=new GridData(GridData.VERTICAL_ALIGN_CENTER|GridData.HORIZONTAL_ALIGN_CENTER);
					gd.widthHint=80;
					button.setLayoutData(gd);
					button.setText(rb.getString("TEXT_STOP"));
					button.addSelectionListener(new SelectionListener(){
						public void widgetSelected(SelectionEvent evt){
							// Only sets the flag. The writer checks it before starting the next
							// file.
							isCancel[0]=true;
						}
						public void widgetDefaultSelected(SelectionEvent evt){
										}
					});
				}
				public Object getResult(){
					return null;
				}
				public void cancelClosed(){
				}
			};
			dialog.open();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 書き込み完了背景イメージを得る
	 * 
	 * @param image 背景イメージ
	 * @return 背景イメージ
	 */
	static Image getWroteImage(Image image){
		ImageData idata=image.getImageData();
		// Inverts each channel of the colour at pixel (0,0). For example, a white 0xFF,0xFF,0xFF
		// swatch gives 0x00,0x00,0x00.
		RGB rgb=idata.palette.getRGB(idata.getPixel(0,0));
		int R=(~rgb.red)&0xFF;
		int G=(~rgb.green)&0xFF;
		int B=(~rgb.blue)&0xFF;
		Image dimage=new Image(null,idata);
		int w=idata.width;
		int h=idata.height;
		GC gc=new GC(dimage);
		Color color=new Color(null,R,G,B);
		gc.setBackground(color);
		// Paints a centred square of half the width and half the height. On a 20x20 swatch this is
		// a 10x10 square at (5,5). The caller must dispose the old image.
		gc.fillRectangle(w/4,h/4,w/2,h/2);
		gc.dispose();
		color.dispose();
		return dimage;
	}
	/**
	 * ボタンの無効／有効変更
	 */
	public void checkEnabled(){
		boolean bool;
		// Select All needs at least one row. Fill, Save and Delete need at least one selected row.
		bool=_table.getItemCount()>0;
		_bSelectAll.setEnabled(bool);
		//テーブル関連のウィジット
		bool=_table.getSelectionCount()>0;
		_bFill.setEnabled(bool);
		_bSave.setEnabled(bool);
		_bDelete.setEnabled(bool);
		// The canvas manager then updates the enabled state of its own controls.
		_canvasManager.checkEnabled();
	}
}
