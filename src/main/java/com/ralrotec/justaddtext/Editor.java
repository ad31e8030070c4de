/*
 * Runs the editing screen. The user picks an image, crops and rotates it, lays styled text scraps
 * over it, and hands the result to a background save service. The picture itself lives in
 * PictureEditorView. This activity keeps the source description (sourceUri, srcCrop, rotation),
 * the selected scrap, and which options panel is open (currentTool). A picked image is only
 * recorded in onActivityResult. It is decoded on the next window-focus gain, which otherwise
 * restores the session that onPause wrote to preferences as JSON. The proUpgrade flag decides the
 * watermark, the ads and which fonts and styles the loaders fetch.
 */
package com.ralrotec.justaddtext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.inapp.billing.iab.util.BillingHelper;
import com.tapfortap.Interstitial;
import com.tapfortap.TapForTap;
import com.ralrotec.justaddtext.scrap.AspectScrap;
import com.ralrotec.justaddtext.scrap.BitmapLayer;
import com.ralrotec.justaddtext.scrap.FontInfo;
import com.ralrotec.justaddtext.scrap.Scrap;
import com.ralrotec.justaddtext.scrap.TextScrap;
import com.ralrotec.justaddtext.scrap.TextStyle;
import com.ralrotec.justaddtext.util.BitmapUtils;
import com.ralrotec.justaddtext.util.ColourController;
import com.ralrotec.justaddtext.util.FontsLoader;
import com.ralrotec.justaddtext.util.PngSaverService;
import com.ralrotec.justaddtext.util.Preferences;
import com.ralrotec.justaddtext.util.StylesLoader;
import com.ralrotec.justaddtext.view.AlphaPicker;
import com.ralrotec.justaddtext.view.ColourView;
import com.ralrotec.justaddtext.view.HuePicker;
import com.ralrotec.justaddtext.view.PictureEditorView;
import com.ralrotec.justaddtext.view.SatValPicker;
import com.ralrotec.justaddtext.view.ShadowSetter;
import com.ralrotec.justaddtext.view.StylePreviewView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Editor extends Activity {
	/**
	 * Holds the bitmap, the scraps, the selection and the crop rectangle. Most handlers below
	 * change the selected scrap and then call requestRedraw on this view.
	 */
	PictureEditorView pictureView;
	
	/**
	 * Panels and prompts whose visibility is switched by the tool handlers and, through refreshUi,
	 * by EditorUiUpdater.
	 */
	View toolsOverlay, genericScrapTools, croppingTools, editTextTools, choosePictureText;
	private View textEntryOptions, styleOptions, fontSelectionOptions, outlineOptions, shadowOptions;
	private View backgroundOptions, borderOptions, cropShapeOptions, colourOptions, customColourOptions;
	private EditText scrapTextField;
	
	Spinner fontSpinner, cropShapeSpinner;
	SeekBar cropAspectXSeek, cropAspectYSeek;
	private SeekBar outlineWidthSeek, shadowRadiusSeek, lineSpacingSeek, borderWidthSeek, tailSeek, bubbleShapeSeek;
	private int[] basicColours;
	private ColourView colourPreview;

	private ColourController colourController;
	
	AssetManager assetManager;
	Menu optionsMenu;
	
	/**
	 * Null means no picture is loaded. onPause saves only when it is set, onWindowFocusChanged
	 * restores state only when it is null, and the save and crop menu items follow it.
	 */
	Uri sourceUri = null;
	/**
	 * Current crop in source-image pixel coordinates. Null means the whole source image is shown.
	 */
	private Rect srcCrop = null;
	/**
	 * Picture rotation in quarter turns, always kept in 0..3 by btnRotate_onClick.
	 */
	private int rotation = 0;
	/**
	 * Set only between onActivityResult and loadPickedImage. While it is non-null, the next focus
	 * gain decodes the freshly picked image.
	 */
	private String mimeType = null;
	
	/**
	 * Both flags are set to false just before this class changes a spinner's selection in code.
	 */
	boolean fontSpinnerReady = false, cropShapeSpinnerReady = true;
	private AlertDialog textDialog;
	/**
	 * The one options panel currently open. hideAllTools resets it to NONE, and each tool button
	 * checks it so that a second press closes its own panel.
	 */
	private EditorTool currentTool = EditorTool.NONE;
	boolean overlayExpanded = false;
	ArrayList<FontInfo> fontInfos;
	
	private Scrap selectedScrap = null;
	
	/**
	 * Shadow blur radii indexed by the shadow seek bar's progress. btnRemoveShadow_onClick moves
	 * the bar to its maximum, whose entry here is 0.0. Lookups compare floats exactly, so a radius
	 * not in this table leaves the bar where it was.
	 */
	final float[] shadowRadii = new float[] { 0.1f, 1.0f, 2.0f, 4.0f, 8.0f, 14.0f, 25.0f, 32.0f, 0.0f };
	/**
	 * Line-spacing multipliers indexed by the line-spacing seek bar, matched by exact float
	 * equality in btnFont_onClick.
	 */
	final float[] lineSpacings = new float[] { 0.5f, 0.85f, 1.0f, 1.15f, 1.5f, 1.75f, 2.0f, 2.5f, 3.0f };
	
	ShadowSetter shadowSetter;
	
	/**
	 * Background loaders started by loadFonts and loadStyles. onPause detaches, cancels and nulls
	 * them.
	 */
	StylesLoader stylesLoader = null;
	FontsLoader fontsLoader = null;
	ArrayList<TextStyle> builtInStyles = null;
	
	private BillingHelper billingHelper;
	/**
	 * Whether the upgrade is owned. It is persisted as iap_proUpgrade and changed only through
	 * updateProStatus.
	 */
	private boolean proUpgrade = false;
	/**
	 * Counter cycling 0..3 across saves, persisted as ad_spin. maybeShowAd chooses what to show
	 * from it.
	 */
	private int adSpin = 0;
	private Interstitial adController = null;
	private Preferences prefs;
    
	//##########----- ACTIVITY CALLBACKS -----##########

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the ColourController is built, because it assigns
        // colourPreview, which is passed in on the next lines.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	getActionBar().setDisplayShowTitleEnabled(false);
        
        // Passing false writes the XML defaults only for preferences that have never been set, so
        // user choices survive.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        TapForTap.initialize(this, "YOUR_TAPFORTAP_API_KEY");
        prefs = new Preferences(this);
        
        initViews();
        colourController = new ColourController((HuePicker)findViewById(R.id.huePicker), (SatValPicker)findViewById(R.id.satValPicker), (AlphaPicker)findViewById(R.id.alphaPicker), colourPreview);
        
        assetManager = getAssets();
        loadBasicColours();
        
        EasyTracker.getInstance().setContext(getApplicationContext());
        // forceUpdate is true so the font and style loaders start even when the stored flag
        // already equals the field's initial false.
        updateProStatus(prefs.getBoolean("iap_proUpgrade", false), true);
        initBilling();
        
        // IsRunning is written by onSaveInstanceState, so the getting-started screen opens only on
        // a genuine first launch and not on recreation after a rotation, and only while the
        // preference allows it.
        if((savedInstanceState == null || !savedInstanceState.getBoolean("IsRunning", false)) && prefs.getBoolean("showGettingStarted", true))
        	startActivity(new Intent(this, GettingStarted.class));
    }
	
	@Override
	protected void onDestroy() {
		// Drops the view's picture and scraps. The billing helper is disposed and nulled so that
		// queryPurchases becomes a no-op afterwards.
		pictureView.clear();
		if(billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	//Store an extra piece of information so we can tell the difference between an activity
    	//that's restarting and the first launch.
    	outState.putBoolean("IsRunning", true);
    	// The marker is written before the superclass saves, so it reaches onCreate's
    	// savedInstanceState on recreation.
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onPause() {
    	// Stops the view's drawing thread, which onResume restarts.
    	pictureView.stopThread();

    	// The listener is cleared before cancel(false) so a load that finishes late cannot call
    	// back into the paused activity. onResume starts fresh loaders through updateProStatus.
    	if(stylesLoader != null) {
    		stylesLoader.setListener(null);
    		stylesLoader.cancel(false);
    		stylesLoader = null;
    	}
    	
    	if(fontsLoader != null) {
    		fontsLoader.setListener(null);
    		fontsLoader.cancel(false);
    		fontsLoader = null;
    	}

    	// Persists the session only when a picture is loaded. Otherwise the previously stored
    	// state, or its absence after newPicture, is left as is.
    	if(sourceUri != null)
    		saveState();
    	
    	// The compatibility text dialog is dismissed so it does not outlive the paused window. Its
    	// typed text is lost.
    	if(textDialog != null && textDialog.isShowing()) {
    		textDialog.dismiss();
    		textDialog = null;
    	}
    	
    	detachListeners();
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	pictureView.startThread();
    	// Forced so that the fonts and styles cancelled in onPause are loaded again, and the
    	// watermark matches the stored flag.
    	updateProStatus(prefs.getBoolean("iap_proUpgrade", false), true);
    	pictureView.setSnapRotation(prefs.getBoolean("pref_snapToSquareAngles", true));
    	// The interstitial is created and the ad counter reloaded only for free users. maybeShowAd
    	// also creates the interstitial lazily if it is missing.
    	if(!proUpgrade) {
    		adController = Interstitial.create(this);
    		adSpin = prefs.getInt("ad_spin", 0);
    	}

        attachListeners();
        attachLongClickTooltips();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Loading waits for focus because the decode is sized by pictureView's width and height,
    	// which are set only once the view is laid out. With no picture, each focus gain tries to
    	// restore the saved session. A freshly picked image, marked by a non-null mimeType, is
    	// decoded instead.
    	super.onWindowFocusChanged(hasFocus);
    	if(hasFocus) {
	    	if(sourceUri == null) {
	    		restoreState();
	    		refreshUi();
	    	}
	    	else if(mimeType != null)
	    		loadPickedImage();
    	}
    }
    
    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.activity_editor, menu);
	        optionsMenu = menu;
	        // The options menu can be rebuilt, so the upgrade item is set here as well as in
	        // updateProStatus.
	        optionsMenu.findItem(R.id.menu_upgrade).setVisible(!proUpgrade);
	        boolean imageLoaded = (sourceUri != null);
	        // Before Honeycomb there is no action bar, so the save and crop items are disabled
	        // rather than hidden when no picture is loaded.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	optionsMenu.findItem(R.id.menu_save).setVisible(imageLoaded);
	        	optionsMenu.findItem(R.id.menu_crop).setVisible(imageLoaded);
	        }
	        else {
	        	optionsMenu.findItem(R.id.menu_save).setEnabled(imageLoaded);
	        	optionsMenu.findItem(R.id.menu_crop).setEnabled(imageLoaded);
	        }
	        return true;
	    }
    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean handled = true;
	        switch(item.getItemId()) {
	        	case R.id.menu_upgrade:
	        		EasyTracker.getTracker().sendEvent("ui_interaction", "button_clicked", "menu_upgrade", 10L);
					startActivity(new Intent(this, ProUpgradeAd.class));
					break;
					
				case R.id.menu_new:
	        		newPicture();
	        		break;
	        	
	        	case R.id.menu_save:
	                // The save runs in a service, so the ad or review prompt can open right away.
	                startSaveService();
	                maybeShowAd();
	        		break;
	            
	        	case R.id.menu_crop:
	        		// Crop mode only switches the view and the title. refreshUi brings the tool
	        		// overlays into line with it.
	        		setCropMode(true);
	        		refreshUi();
	        		break;
	        	
	        	case R.id.menu_credits:
	        		startActivity(new Intent(getApplicationContext(), Credits.class));
	        		break;
	        	
				case R.id.menu_settings:
					startActivity(new Intent(getApplicationContext(), Settings.class));
					break;
				
	            default:
	            	handled = super.onOptionsItemSelected(item);
	        }
	        return handled;
	    }
    
    //##########----- MISCELLANEOUS METHODS -----##########
    
	private void initViews() {
   		pictureView = (PictureEditorView)findViewById(R.id.editScreen);
    	
    	toolsOverlay = findViewById(R.id.toolsOverlay);
    	genericScrapTools = findViewById(R.id.genericScrapTools);
    	croppingTools = findViewById(R.id.croppingTools);
    	editTextTools = findViewById(R.id.editTextTools);
    	textEntryOptions = findViewById(R.id.textEntryOptions);
    	scrapTextField = (EditText)findViewById(R.id.txtScrapText);
    	fontSelectionOptions = findViewById(R.id.fontSelectionOptions);
    	colourOptions = findViewById(R.id.colourOptions);
    	outlineOptions = findViewById(R.id.outlineOptions);
    	outlineWidthSeek = (SeekBar)findViewById(R.id.seekOutlineWidth);
    	colourPreview = (ColourView)findViewById(R.id.vColourPreview);
    	shadowOptions = findViewById(R.id.shadowOptions);
    	shadowRadiusSeek = (SeekBar)findViewById(R.id.seekShadowRadius);
    	shadowSetter = (ShadowSetter)findViewById(R.id.shadowSetter);
    	lineSpacingSeek = (SeekBar)findViewById(R.id.seekLineSpacing);
    	borderOptions = findViewById(R.id.borderOptions);
    	borderWidthSeek = (SeekBar)findViewById(R.id.seekBorderWidth);
    	choosePictureText = findViewById(R.id.txtChoosePicture);
    	backgroundOptions = findViewById(R.id.backgroundOptions);
    	tailSeek = (SeekBar)findViewById(R.id.seekTailPosition);
    	bubbleShapeSeek = (SeekBar)findViewById(R.id.seekBubbleShape);
    	styleOptions = findViewById(R.id.styleOptions);
    	fontSpinner = (Spinner)findViewById(R.id.spnFont);
    	cropShapeOptions = findViewById(R.id.cropShapeOptions);
    	cropAspectXSeek = (SeekBar)findViewById(R.id.seekCropAspectX);
    	cropAspectYSeek = (SeekBar)findViewById(R.id.seekCropAspectY);
    	cropAspectXText = (TextView)findViewById(R.id.txtCropAspectX);
    	cropAspectYText = (TextView)findViewById(R.id.txtCropAspectY);
    	cropShapeSpinner = (Spinner)findViewById(R.id.spnCropShape);
    	
    	customColourOptions = findViewById(R.id.customColourOptions);
    	
    	// The underline and strike toggles are shown only from Jelly Bean on. Below that they keep
    	// whatever visibility the layout gives them.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		findViewById(R.id.btnUnderline).setVisibility(View.VISIBLE);
    		findViewById(R.id.btnStrike).setVisibility(View.VISIBLE);
    	}
	}

    /**
     * Each listener gets this activity so it can call back into it. attachListeners runs in
     * onResume and detachListeners in onPause, so widget events never reach a paused activity.
     */
    private void attachListeners() {
        pictureView.setOnSelectedScrapChangeListener(new ElementSelectListener(this));
        fontSpinner.setOnItemSelectedListener(new FontSelectedListener(this));
        outlineWidthSeek.setOnSeekBarChangeListener(new OpacitySeekListener2(this));
        shadowRadiusSeek.setOnSeekBarChangeListener(new ShadowRadiusSeekListener(this));
        shadowSetter.setOnShadowChangeListener(new EditorTransformListener(this));
        lineSpacingSeek.setOnSeekBarChangeListener(new ColorSeekListener(this));
        borderWidthSeek.setOnSeekBarChangeListener(new OpacitySeekListener(this));
        tailSeek.setOnSeekBarChangeListener(new RotationSeekListener(this));
        bubbleShapeSeek.setOnSeekBarChangeListener(new StrokeWidthSeekListener(this));
        cropAspectXSeek.setOnSeekBarChangeListener(new WidthSeekListener(this));
        cropAspectYSeek.setOnSeekBarChangeListener(new HeightSeekListener(this));
        cropShapeSpinner.setOnItemSelectedListener(new AspectRatioSelectListener(this));
    }

    private void detachListeners() {
        pictureView.setOnSelectedScrapChangeListener(null);
        outlineWidthSeek.setOnSeekBarChangeListener(null);
        shadowRadiusSeek.setOnSeekBarChangeListener(null);
        shadowSetter.setOnShadowChangeListener(null);
        lineSpacingSeek.setOnSeekBarChangeListener(null);
        borderWidthSeek.setOnSeekBarChangeListener(null);
        fontSpinner.setOnItemSelectedListener(null);
        tailSeek.setOnSeekBarChangeListener(null);
        bubbleShapeSeek.setOnSeekBarChangeListener(null);
        cropAspectXSeek.setOnSeekBarChangeListener(null);
        cropAspectYSeek.setOnSeekBarChangeListener(null);
        cropShapeSpinner.setOnItemSelectedListener(null);
    }

    /**
     * Long presses on the toolbar buttons show tooltip listeners instead of running the action.
     * Unlike the listeners above, these are never detached.
     */
    private void attachLongClickTooltips() {
        findViewById(R.id.btnOverlayNavigation).setOnLongClickListener(new ShowHideTooltipListener(this));
        findViewById(R.id.btnBringForward).setOnLongClickListener(new BringForwardTooltipListener(this));
        findViewById(R.id.btnCopyScrap).setOnLongClickListener(new CopyTooltipListener(this));
        findViewById(R.id.btnDeleteScrap).setOnLongClickListener(new RemoveTooltipListener(this));
        findViewById(R.id.btnAddText).setOnLongClickListener(new AddTextTooltipListener(this));
        findViewById(R.id.btnCancelCrop).setOnLongClickListener(new CancelCropTooltipListener(this));
        findViewById(R.id.btnChooseCropShape).setOnLongClickListener(new CropShapeTooltipListener(this));
        findViewById(R.id.btnRotate).setOnLongClickListener(new RotateTooltipListener(this));
        findViewById(R.id.btnAcceptCrop).setOnLongClickListener(new AcceptCropTooltipListener(this));
        findViewById(R.id.btnEditText).setOnLongClickListener(new EditTextTooltipListener(this));
        findViewById(R.id.btnStyle).setOnLongClickListener(new StyleTooltipListener(this));
        findViewById(R.id.btnFont).setOnLongClickListener(new FontTooltipListener(this));
        findViewById(R.id.btnOutline).setOnLongClickListener(new OutlineTooltipListener(this));
        findViewById(R.id.btnShadow).setOnLongClickListener(new ShadowTooltipListener(this));
        findViewById(R.id.btnBackground).setOnLongClickListener(new BubbleTooltipListener(this));
        findViewById(R.id.btnBorders).setOnLongClickListener(new BorderTooltipListener(this));
    }

    //##########----- ASYNC SUPPORT -----##########
    
    private void loadFonts() {
    	// The pro flag is passed to the loader because the font set depends on it. The loaded list
    	// comes back through FontsLoadedCallback.
    	fontsLoader = new FontsLoader(this);
		fontsLoader.setListener(new FontsLoadedCallback(this));
		fontsLoader.execute(proUpgrade);
	}
    
	private void loadStyles() {
		// Like loadFonts, the style set depends on proUpgrade, and the result arrives through
		// StylesLoadedCallback.
		stylesLoader = new StylesLoader(this);
		stylesLoader.setListener(new StylesLoadedCallback(this));
		stylesLoader.execute(proUpgrade);
	}

	//##########----- IN APP BILLING -----##########

	private void initBilling() {
		// Setup is asynchronous. PurchaseCheckListener receives its result, and onActivityResult
		// routes purchase-flow results to this helper first.
		billingHelper = new BillingHelper(this, BillingHelper.getPublicKey());
		billingHelper.startSetup(new PurchaseCheckListener(this));
    }
	
	final void queryPurchases() {
		// Guarded because onDestroy nulls the helper, and a late callback could still call this
		// method.
		if(billingHelper != null)
			billingHelper.queryInventory(new EditorPurchaseCheck(this));
	}

	/**
	 * Does nothing when the status is unchanged, unless forced. Otherwise it persists the flag,
	 * records it as an analytics dimension, reloads fonts and styles for the new tier, updates the
	 * upgrade menu item, and swaps the watermark on a loaded picture.
	 */
	private void updateProStatus(boolean hasUpgrade, boolean forceUpdate) {
		if(proUpgrade == hasUpgrade && !forceUpdate)
			return;
		
		proUpgrade = hasUpgrade;
		prefs.putBoolean("iap_proUpgrade", proUpgrade);
		prefs.apply();
		
		String purchaseStatus = proUpgrade ? "Paid" : "Free";
		EasyTracker.getTracker().setCustomDimension(1, purchaseStatus);
		
		loadFonts();
		loadStyles();
		if(optionsMenu != null)
			optionsMenu.findItem(R.id.menu_upgrade).setVisible(!proUpgrade);
		
		if(sourceUri != null) {
			// A pro user gets the watermark removed, and a free user gets the scaled logo layer.
			if(hasUpgrade)
				pictureView.setWatermark(null);
			else
				applyWatermark();
			pictureView.requestRedraw();
		}
	}

	/**
	 * Unforced, so repeated purchase results with the same outcome do no reloading.
	 */
	private void setProStatus(boolean hasUpgrade) {
		updateProStatus(hasUpgrade, false);
	}

	final void handleIabPurchase(com.a.a.a.a.m purchase) {
		// A non-null purchase turns pro status on and null turns it off. Both go through the
		// unforced path.
		setProStatus(purchase != null);
	}
    
    
    
    
    /**
     * The selection is read and written under the activity's monitor, since the view's selection
     * callback may set it from outside the UI flow. The typed getters below return null both when
     * nothing is selected and when the selection is of another scrap type.
     */
    synchronized void setSelectedScrap(Scrap scrap) {
    	selectedScrap = scrap;
    }
    
    final synchronized Scrap getSelectedScrap() {
    	return selectedScrap;
    }
    
    final synchronized AspectScrap getSelectedAspect() {
    	return selectedScrap instanceof AspectScrap ? (AspectScrap)selectedScrap : null;
    }
    
    final synchronized TextScrap getSelectedText() {
    	return selectedScrap instanceof TextScrap ? (TextScrap)selectedScrap : null;
    }
    
    @SuppressLint("NewApi")
	private void newPicture() {
    	// The stored session is cleared first so a later focus gain cannot restore the picture
    	// being discarded. On KitKat and later, the persisted read grant is released before the
    	// URI is forgotten, since afterwards nothing refers to it.
    	clearSavedState();
		setSelectedScrap(null);
		pictureView.clear();
		if(sourceUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getContentResolver().releasePersistableUriPermission(sourceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sourceUri = null;
		srcCrop = null;
		rotation = 0;
		refreshUi();
    }

	//##########----- PICTURE METHODS -----##########
    
    @SuppressLint("InlinedApi")
	public void txtChoosePicture_onClick(View v) {
    	// Request code 1 is the one onActivityResult treats as a picture pick.
    	// ACTION_OPEN_DOCUMENT is used on KitKat and later so that a persistable read permission
    	// can be taken.
    	Intent intent = new Intent();
        intent.setType("image/*");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        	intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        else
        	intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.pictureActivityChooser_prompt)), 1);
    }

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
    	// The billing helper consumes its own results first. Only a successful pick with request
    	// code 1 is handled here. It records the URI and mime type but does not decode. Decoding
    	// happens in loadPickedImage on the next focus gain.
    	if(!billingHelper.handleActivityResult(requestCode, resultCode, resultIntent)) {
	        if(requestCode == 1) {
	            if(resultCode == Activity.RESULT_OK) {
	                sourceUri = resultIntent.getData();
	                mimeType = getContentResolver().getType(sourceUri);
	                // A type the resolver cannot report becomes "unknown". mimeType must be
	                // non-null to trigger loadPickedImage and is also sent as the analytics label.
	                if(mimeType == null)
	                	mimeType = "unknown";
	                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	                	// Only the read-grant bit from the returned flags is persisted.
	                	// restoreState later checks for this grant before reopening the URI.
	                	final int takeFlags = resultIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
	                	getContentResolver().takePersistableUriPermission(sourceUri, takeFlags);
	                }
	            }
	        }
	        else {
	            super.onActivityResult(requestCode, resultCode, resultIntent);
	        }
    	}
    }
    
    private void loadPickedImage() {
    	// Passing null as the region decodes the whole image, bounded by the view's size.
    	Bitmap bitmap = BitmapUtils.decodeUriRegion(getContentResolver(), sourceUri, null, pictureView.getWidth(), pictureView.getHeight());
    	// On a failed decode the picked URI is forgotten and any old session is cleared, so the
    	// next focus gain finds nothing to restore.
    	if(bitmap == null) {
    		Toast.makeText(getApplicationContext(), R.string.new_unsupportedFormat, Toast.LENGTH_LONG).show();
    		sourceUri = null;
    		clearSavedState();
    	}
    	else {
    		pictureView.setBitmap(bitmap, true);
    		// A newly loaded picture opens straight into crop mode. Clearing mimeType afterwards
    		// stops later focus gains from decoding it again.
    		setCropMode(true);
    		refreshUi();
    		if(!proUpgrade) applyWatermark();
    		
    		EasyTracker.getTracker().sendEvent("pic_operation", "pic_load", mimeType, 2L);
    		mimeType = null;
    	}
    }

    private void applyWatermark() {
		// The logo is scaled to at most a quarter of the view in each dimension. setWatermark
		// replaces any previous watermark layer.
		Bitmap bitmap = BitmapUtils.decodeScaledResource(getResources(), R.drawable.logo, pictureView.getWidth()/4, pictureView.getHeight()/4);
		BitmapLayer watermark = new BitmapLayer(50, bitmap);
		watermark.setAlpha(100);
		pictureView.setWatermark(watermark);
    }

	@SuppressLint("NewApi")
	private void setCropMode(boolean enable) {
    	pictureView.setCropping(enable);
    	if(enable) {
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    			getActionBar().setDisplayShowTitleEnabled(true);
    		setTitle(R.string.menu_crop_rotate);
    	}
    	else {
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    			getActionBar().setDisplayShowTitleEnabled(false);
    		setTitle(R.string.app_name);
    	}
    }
    
    public void btnCancelCrop_onClick(View v) {
    	setCropMode(false);
    	refreshUi();
    }
    
    /**
     * Turns the on-screen crop scrap into a rectangle in source-image pixels, intersects it with
     * the valid area, and decodes just that region. scaleMult is source pixels per displayed
     * pixel, and offsetX/offsetY place the result inside any earlier crop, so repeated crops nest.
     * It always leaves crop mode at the end, even on failure.
     */
    public void btnAcceptCrop_onClick(View v) {
    	AspectScrap scrap = getSelectedAspect();
    	if(scrap == null) return;

    	Rect bitmapInViewport = pictureView.getDisplayBounds();
        Rect prevSrcCrop;
        final Rect newSrcCrop = new Rect(0, 0, 0, 0);
        final float scaleMult;
        final int offsetX;
        final int offsetY;
        if(srcCrop == null) {
    		prevSrcCrop = null;
            offsetX = 0;
            offsetY = 0;

            InputStream inputStream = null;
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Only the source dimensions are read here. No pixels are decoded.
                opt.inJustDecodeBounds = true;
                inputStream = getContentResolver().openInputStream(sourceUri);
                BitmapFactory.decodeStream(inputStream, null, opt);
                // Example: a 4000-pixel-wide source shown 800 pixels wide gives scaleMult 5. The
                // valid area for a first crop is the full image.
                scaleMult = ((float)opt.outWidth)/((float)bitmapInViewport.width());
                newSrcCrop.right = opt.outWidth;
                newSrcCrop.bottom = opt.outHeight;
            } catch (FileNotFoundException e) {
                // If the stream cannot be opened, the crop is abandoned and crop mode is left with
                // srcCrop still null.
                Toast.makeText(getApplicationContext(), R.string.crop_fileNotFound, Toast.LENGTH_LONG).show();
                setCropMode(false);
                refreshUi();
                return;
            } finally {
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) { }
                }
            }
    	}
    	else {
            // A copy of the current crop is kept so it can be restored if the new selection falls
            // outside the image.
            prevSrcCrop = new Rect(srcCrop);
            // On a repeat crop the displayed bitmap is the previous crop, so the scale comes from
            // its width. The valid area is the previous crop itself.
            scaleMult = ((float)srcCrop.width())/bitmapInViewport.width();
            offsetX = srcCrop.left;
            offsetY = srcCrop.top;
            newSrcCrop.set(srcCrop);
    	}
        
        //This is the coordinates of crop rect's centre
        final int cropCentreX = pictureView.getCenterX();
        final int cropCentreY = pictureView.getCenterY();
        //This rotates the crop bounds into the image space
		Rect normBounds = scrap.getRoundedBounds();
		int cropLeft, cropTop, cropHeight, cropWidth;
		// Undoes the picture rotation around the view centre so the bounds are in unrotated
		// display space. Quarter-turn cases 1 and 3 swap width and height. Example for case 1 with
		// centre (400,300) and bounds top 250, right 500, 200×100: cropLeft = 400+(250−300) = 350,
		// cropTop = 300−(500−400) = 200, and the size becomes 100×200. Case 2 mirrors both axes
		// around the centre.
		switch(rotation) {
			case 1:
	    		cropLeft = cropCentreX + (normBounds.top-cropCentreY);
	    		cropTop = cropCentreY - (normBounds.right-cropCentreX);
	    		cropWidth = normBounds.height();
	    		cropHeight = normBounds.width();
				break;
				
			case 2:
	    		cropLeft = cropCentreX - (normBounds.right-cropCentreX);
	    		cropTop = cropCentreY - (normBounds.bottom-cropCentreY);
	    		cropWidth = normBounds.width();
	    		cropHeight = normBounds.height();
				break;
				
			case 3:
	    		cropLeft = cropCentreX - (normBounds.bottom-cropCentreY);
	    		cropTop = cropCentreY + (normBounds.left-cropCentreX);
	    		cropWidth = normBounds.height();
	    		cropHeight = normBounds.width();
				break;
			
			default:
	    		cropLeft = normBounds.left;
	    		cropTop = normBounds.top;
	    		cropWidth = normBounds.width();
	    		cropHeight = normBounds.height();
		}
		//The bounds is now in the displayed image space, but we need to crop from the source, so we multiply by scaleMult
        int cropLeftSrc = (int)(offsetX + (cropLeft-bitmapInViewport.left)*scaleMult + 0.5f);
        int cropTopSrc = (int)(offsetY + (cropTop-bitmapInViewport.top)*scaleMult + 0.5f);
        // The right and bottom edges are the rounded left and top plus the scaled size, so the
        // source width is about cropWidth × scaleMult.
        int cropRightSrc = (int)(cropWidth*scaleMult + cropLeftSrc + 0.5f);
        int cropBottomSrc = (int)(cropHeight*scaleMult + cropTopSrc + 0.5f);
        //Now the rectangle has to be transformed back into the same coordinate system as srcCrop:
        srcCrop = new Rect(cropLeftSrc, cropTopSrc, cropRightSrc, cropBottomSrc);
        
        // intersect clips srcCrop to the valid area in place when they overlap. With no overlap,
        // the previous crop is restored (null on a first crop) and the picture is left unchanged.
        if(!srcCrop.intersect(newSrcCrop)) {
    		EasyTracker.getTracker().sendEvent("error", "pic_crop", "non_intersecting_bounds", null);
        	srcCrop = prevSrcCrop;
			Toast.makeText(getApplicationContext(), R.string.crop_invalidSelection, Toast.LENGTH_SHORT).show();
        }
        else {
			int maxWidth = pictureView.getWidth();
			int maxHeight = pictureView.getHeight();
	        // The region is decoded bounded by the view size. The false flag differs from the true
	        // used when a new picture is loaded.
	        Bitmap bitmap = BitmapUtils.decodeUriRegion(getContentResolver(), sourceUri, srcCrop, maxWidth, maxHeight);
	    	if(bitmap == null) {
	        	Toast.makeText(getApplicationContext(), R.string.crop_fileNotFound, Toast.LENGTH_LONG).show();
	    		EasyTracker.getTracker().sendEvent("error", "pic_crop", "decode_region_failed", null);
	    	}
	        else {
	            pictureView.setBitmap(bitmap, false);
	    		EasyTracker.getTracker().sendEvent("pic_operation", "pic_crop", scrap.getAspectName(), 1L);
	        }
        }
        
    	setCropMode(false);
        refreshUi();
    }
    
    public void btnChooseCropShape_onClick(View view) {
    	// Toggle pattern: pressing again closes the panel. Otherwise the panel is filled from the
    	// selected crop scrap. Only an AspectScrap selection opens it.
    	if(currentTool == EditorTool.CROP)
    		hideAllTools();
    	else {
    		hideAllTools();
    		AspectScrap scrap = getSelectedAspect();
    		if(scrap != null) {
    			cropShapeOptions.setVisibility(View.VISIBLE);
    			currentTool = EditorTool.CROP;
    			// Set before the programmatic setSelection calls below.
    			cropShapeSpinnerReady = false;
    			int h, v;
    			h = scrap.getAspectX();
    			// An aspect X of −1 marks a free aspect. The spinner goes to position 0 and both
    			// ratio labels read as unknown.
    			if(h == -1) {
    				cropShapeSpinner.setSelection(0);
    				cropAspectXSeek.setProgress(0);
    				cropAspectYSeek.setProgress(0);
    				String unknownValue = getString(R.string.unknown_aspect);
    				cropAspectXText.setText(unknownValue);
    				cropAspectYText.setText(unknownValue);
    			}
    			else {
    				// For a fixed ratio, the spinner goes to position 5 and each seek bar's
    				// progress is the ratio term minus one, so progress 0..19 stands for 1..20.
    				cropShapeSpinner.setSelection(5);
    				v = scrap.getAspectY();
    				// Terms above 20 are outside the bar's range, so the bars keep their previous
    				// positions.
    				if(h > 20 || v > 20) {
    					//This can't be represented by the seek bar - don't even try
    				}
    				else {
    					cropAspectXSeek.setProgress(h-1);
	    				cropAspectYSeek.setProgress(v-1);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Labels next to the crop-ratio seek bars, assigned in initViews.
     */
    TextView cropAspectXText, cropAspectYText;
    
    /**
     * Swaps the crop shape's orientation. A free aspect swaps the scrap's width and height. A
     * fixed ratio swaps its terms and keeps its name, and the bars are updated with X showing the
     * old Y. Ratios beyond 20 zero the bars and write the terms into the labels directly. The
     * scrap is then refitted into the picture's display bounds.
     */
    public void btnRotateCrop_onClick(View view) {
    	AspectScrap scrap = getSelectedAspect();
		if(scrap != null) {
	    	int h, v;
	    	v = scrap.getAspectY();
	    	if(v == -1) {
	    		scrap.setSize(scrap.getHeight(), scrap.getWidth());
				String unknownValue = getString(R.string.unknown_aspect);
				cropAspectXText.setText(unknownValue);
				cropAspectYText.setText(unknownValue);
	    	}
	    	else {
	    		h = scrap.getAspectX();
	    		scrap.setAspectKeepName(v, h, true);
				//Keep in mind they are rotated
	    		if(v > 20 || h > 20) {
    				cropAspectXSeek.setProgress(0);
    				cropAspectYSeek.setProgress(0);
	    			cropAspectXText.setText(Integer.toString(v));
					cropAspectYText.setText(Integer.toString(h));
	    		}
	    		else {
					cropAspectXSeek.setProgress(v-1);
					cropAspectYSeek.setProgress(h-1);
	    		}
	    	}
	    	
			scrap.fitToRect(pictureView.getDisplayBounds());
			pictureView.requestRedraw();
		}
    }
    
    public void btnRotate_onClick(View v) {
    	AspectScrap scrap = getSelectedAspect();
		if(scrap != null) {
			// Rotation advances a quarter turn and wraps 3 → 0. The crop scrap is refitted because
			// the display bounds change shape with the turn. Nothing happens unless an AspectScrap
			// is selected.
			rotation++;
			if(rotation > 3) rotation = 0;
			pictureView.setPictureRotation(rotation);
			scrap.fitToRect(pictureView.getDisplayBounds());
			pictureView.requestRedraw();
		}
    }
    
    final void refreshUi() {
    	// Posted to the UI thread so callers on other threads can request it. EditorUiUpdater does
    	// the actual view work.
    	runOnUiThread(new EditorUiUpdater(this));
    }
    
    /**
     * Closes every options panel and the soft keyboard, and resets currentTool. Each panel opener
     * calls this before showing its own panel and setting currentTool, so at most one panel is
     * open at a time.
     */
    final void hideAllTools() {
		textEntryOptions.setVisibility(View.GONE);
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(scrapTextField.getWindowToken(), 0);
		fontSelectionOptions.setVisibility(View.GONE);
		colourOptions.setVisibility(View.GONE);
		customColourOptions.setVisibility(View.GONE);
		outlineOptions.setVisibility(View.GONE);
		shadowOptions.setVisibility(View.GONE);
		backgroundOptions.setVisibility(View.GONE);
		borderOptions.setVisibility(View.GONE);
		styleOptions.setVisibility(View.GONE);
		cropShapeOptions.setVisibility(View.GONE);
		currentTool = EditorTool.NONE;
    }

    //##########------------------- EVENT HANDLERS -------------------##########
    
//##########----- ANYTIME OPTIONS -----##########
    
    public void btnOverlayNavigation_onClick(View v) {
    	// Only flips the flag. refreshUi applies it to the overlay.
    	overlayExpanded = !overlayExpanded;
    	refreshUi();
    }
    
    public void btnDeleteScrap_onClick(View v) {
    	// Deletion is left to the view, which only marks the selected scrap.
    	pictureView.markForDelete();
    }
    
    public void btnCopyScrap_onClick(View v) {
    	Scrap scrap = getSelectedScrap();
    	if(scrap != null) {
    		// The copy is added as a separate scrap, so later edits to either one do not affect
    		// the other.
    		Scrap copy = scrap.clone();
    		pictureView.addScrap(copy);
    	}
    }
    
    public void btnBringForward_onClick(View v) {
    	pictureView.requestMoveToTop();
    }
    
    public void btnAddText_onClick(View v) {
    	// Pressing again closes the entry panel. Before Honeycomb a dialog is used instead of the
    	// inline field. TEXT_ENTRY tells btnTextEntryDone_onClick to create a new scrap rather
    	// than edit one.
    	if(currentTool == EditorTool.TEXT_ENTRY)
    		hideAllTools();
    	else {
	    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
	    		showTextDialog(null);
	    	else {
	        	hideAllTools();
	        	scrapTextField.setText("");
				textEntryOptions.setVisibility(View.VISIBLE);
		    	// The keyboard is requested only when the field actually takes focus.
		    	if(scrapTextField.requestFocus()) {
			    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    	imm.showSoftInput(scrapTextField, InputMethodManager.SHOW_IMPLICIT);
		    	}
		    	currentTool = EditorTool.TEXT_ENTRY;
	    	}
    	}
    }
    
    public void btnEditText_onClick(View v) {
    	// Like btnAddText_onClick, but it prefills the selected scrap's text with the cursor at
    	// its end and sets TEXT_EDIT. Without a selected text scrap it only closes panels.
    	if(currentTool == EditorTool.TEXT_EDIT)
    		hideAllTools();
    	else {
        	hideAllTools();
        	TextScrap scrap = getSelectedText();
        	if(scrap != null) {
            	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            		showTextDialog(scrap);
        		else {
		        	String scrapText = scrap.getText();
					scrapTextField.setText(scrapText);
		        	scrapTextField.setSelection(scrapText.length());
					textEntryOptions.setVisibility(View.VISIBLE);
			    	if(scrapTextField.requestFocus()) {
				    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    	imm.showSoftInput(scrapTextField, InputMethodManager.SHOW_IMPLICIT);
			    	}
			    	currentTool = EditorTool.TEXT_EDIT;
        		}
        	}
    	}
    }

    /**
     * A null scrap means a new text. Otherwise the dialog edits that scrap. The dialog is kept in
     * textDialog so onPause can dismiss it, and Cancel simply closes it.
     */
    private void showTextDialog(TextScrap scrap) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	final EditText textBox = new EditText(this);
    	builder.setView(textBox);

    	if(scrap == null) {
    		builder.setTitle(getString(R.string.newText_compatDialog_title));
    		builder.setPositiveButton(getString(R.string.done_button), new TextAddClickListener(this, textBox));
    	}
    	else {
    		textBox.setText(scrap.getText());
    		builder.setTitle(getString(R.string.editText_compatDialog_title));
    		builder.setPositiveButton(getString(R.string.done_button), new TextEditClickListener(this, textBox, scrap));
    	}
    	builder.setNegativeButton(getString(R.string.cancel_button), null);
    	textDialog = builder.create();
    	textDialog.show();
	}

    public void btnTextEntryDone_onClick(View v) {
    	String text = scrapTextField.getText().toString();
    	// Empty input adds and changes nothing but still closes the panel. In TEXT_ENTRY mode a
    	// new scrap is created 50 dp tall, so 100 px at density 2.0. Any other mode edits the
    	// selected text scrap, if there is one.
    	if(text.length() > 0) {
    		if(currentTool == EditorTool.TEXT_ENTRY) {
    			//Default text height of 50dp
		    	float density = getResources().getDisplayMetrics().density;
		    	float textHeight = 50 * density;
    			TextScrap scrap = new TextScrap(text, textHeight);
    			pictureView.addScrap(scrap);
    		}
    		else {
    			TextScrap textScrap = getSelectedText();
    			if(textScrap != null) {
		        	textScrap.setText(text);
		        	pictureView.requestRedraw();
    			}
    		}
    	}
    	hideAllTools();
    	// Focus is cleared as well as the keyboard hidden, so the field does not pull the keyboard
    	// back up.
    	scrapTextField.clearFocus();
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(scrapTextField.getWindowToken(), 0);
    }

//##########----- TEXT OPTIONS -----##########
    
    public void btnFont_onClick(View v) {
    	// Opens the font panel and syncs every control to the selected scrap: font spinner, colour
    	// preview, style toggles, alignment and line spacing.
    	if(currentTool == EditorTool.FONT)
    		hideAllTools();
    	else {
	    	hideAllTools();
	    	TextScrap scrap = getSelectedText();
	    	if(scrap != null) {
	    		//Font spinner
	    		String fontName = scrap.getFontFamily();
	    		// Until the font loader has delivered fontInfos, the spinner is left alone. A
	    		// scrap with no family selects position 0. Otherwise the list is searched only
	    		// when the current selection differs, with fontSpinnerReady cleared before each
	    		// programmatic selection.
	    		if(fontInfos != null) {
		    		if(fontName == null)
		    			fontSpinner.setSelection(0);
		    		else if(!fontName.equals(fontInfos.get(fontSpinner.getSelectedItemPosition()).fontName)) {
		        		for(int i = 0; i < fontInfos.size(); i++)
		        			if(fontInfos.get(i).fontName.equals(fontName)) {
		        				fontSpinnerReady = false;
		        				fontSpinner.setSelection(i);
		        			}
		    		}
	    		}
	    		
	    		//Multi-line options toggled according to the use of multiple lines
	    		View moreOptions = findViewById(R.id.multiLine_options);
            	String str = scrap.getText();
            	// The multi-line options apply only to text containing a line break, so they are
            	// hidden for single-line text.
            	if(str.contains("\n"))
            		moreOptions.setVisibility(View.VISIBLE);
            	else
            		moreOptions.setVisibility(View.GONE);
            	fontSelectionOptions.setVisibility(View.VISIBLE);
            	currentTool = EditorTool.FONT;
            	
	    		//Toggle buttons
	    		ColourView colourPreview = (ColourView)findViewById(R.id.colourSelectFont);
	    		colourPreview.setColour(scrap.getTextColor());
	    		ToggleButton boldButton = (ToggleButton)findViewById(R.id.btnBold);
	    		boldButton.setChecked(scrap.isFakeBold());
	    		ToggleButton italicButton = (ToggleButton)findViewById(R.id.btnItalic);
	    		italicButton.setChecked(scrap.isItalic());
	    		ToggleButton underlineButton = (ToggleButton)findViewById(R.id.btnUnderline);
	    		underlineButton.setChecked(scrap.isUnderline());
	    		ToggleButton strikeButton = (ToggleButton)findViewById(R.id.btnStrike);
	    		strikeButton.setChecked(scrap.isStrikeThru());
	    		
				//Alignment options
	    		RadioButton newButton;
				Paint.Align align = scrap.getTextAlign();
				switch(align) {
					case LEFT:
						newButton = (RadioButton)findViewById(R.id.radLeftAlign);
						newButton.setChecked(true);
						break;
					case CENTER:
						newButton = (RadioButton)findViewById(R.id.radCenterAlign);
						newButton.setChecked(true);
						break;
					case RIGHT:
						newButton = (RadioButton)findViewById(R.id.radRightAlign);
						newButton.setChecked(true);
						break;
				}
				
				//Line spacing options
				float height = scrap.getLineSpacing();
				for(int i = 0; i < lineSpacings.length; i++)
					if(lineSpacings[i] == height) {
						lineSpacingSeek.setProgress(i);
						break;
					}
	    	}
    	}
    }
    
    public void btnBold_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap != null) {
    		// The toggle has already changed its checked state by the time onClick runs, so its
    		// new state is copied straight to the scrap. The same applies to the three handlers
    		// below.
    		scrap.setFakeBold(((ToggleButton)v).isChecked());
    		pictureView.requestRedraw();
    	}
    }
    
    public void btnItalic_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap != null) {
    		scrap.setItalic(((ToggleButton)v).isChecked());
    		pictureView.requestRedraw();
    	}
    }
    
    public void btnUnderline_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap != null) {
    		scrap.setUnderline(((ToggleButton)v).isChecked());
    		pictureView.requestRedraw();
    	}
    }
    
    public void btnStrike_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap != null) {
    		scrap.setStrikeThru(((ToggleButton)v).isChecked());
    		pictureView.requestRedraw();
    	}
    }
    
    public void btnOutline_onClick(View v) {
    	if(currentTool == EditorTool.OUTLINE)
    		hideAllTools();
    	else {
	    	hideAllTools();
	    	TextScrap scrap = getSelectedText();
	    	if(scrap != null) {
				outlineOptions.setVisibility(View.VISIBLE);
				currentTool = EditorTool.OUTLINE;
				
				ColourView colourPreview = (ColourView)findViewById(R.id.colourSelectOutline);
				colourPreview.setColour(scrap.getStrokeColor());
				float outlineWidth = scrap.getStrokeFactor();
				// The stroke factor is mapped to progress by ×20 and truncated, for example 0.25 →
				// 5.
				outlineWidthSeek.setProgress((int)(outlineWidth*20));
	    	}
    	}
    }
    
    public void btnRemoveOutline_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap != null) {
    		// Only the scrap is zeroed here. Setting progress to 0 also notifies the seek listener
    		// if it is attached.
    		scrap.setStrokeFactor(0.0f);
    		outlineWidthSeek.setProgress(0);
    	}
    }

    public void btnShadow_onClick(View v) {
    	if(currentTool == EditorTool.SHADOW)
    		hideAllTools();
    	else {
	    	hideAllTools();
	    	TextScrap scrap = getSelectedText();
	    	if(scrap != null) {
				shadowOptions.setVisibility(View.VISIBLE);
				currentTool = EditorTool.SHADOW;
				
				ColourView colourPreview = (ColourView)findViewById(R.id.colourSelectShadow);
				colourPreview.setColour(scrap.getShadowColor());
				
				float shadowRadius = scrap.getShadowBlur();
				// The shadow setter is seeded with the scrap's blur, offset and colour. The radius
				// bar is then matched to shadowRadii.
				shadowSetter.setShadow(shadowRadius, scrap.getShadowDx(), scrap.getShadowDy(), scrap.getShadowColor());
				for(int i = 0; i < shadowRadii.length; i++)
					if(shadowRadii[i] == shadowRadius) {
						shadowRadiusSeek.setProgress(i);
						break;
					}
	    	}
    	}
    }
    
    public void btnDefaultShadow_onClick(View v) {
    	// Progress 1 selects radius 1.0 from shadowRadii, with a small offset. The glow preset
    	// below uses index 5 (radius 14.0) and no offset. These presets change the controls, not
    	// the scrap directly.
    	shadowRadiusSeek.setProgress(1);
    	shadowSetter.setShadowPosition(0.1f, 0.1f);
    }
    
    public void btnGlowShadow_onClick(View v) {
    	shadowRadiusSeek.setProgress(5);
    	shadowSetter.setShadowPosition(0, 0);
    }
    
    public void btnRemoveShadow_onClick(View v) {
    	// The maximum progress selects the last radius entry. The scrap is not touched here.
    	shadowRadiusSeek.setProgress(shadowRadiusSeek.getMax());
    }
    
    public void radAlign_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap != null) {
	    	// Maps the clicked radio button's id to an alignment. Any other id just redraws.
	    	switch(v.getId()) {
		    	case R.id.radCenterAlign:
					scrap.setTextAlign(Paint.Align.CENTER);
					break;
					
				case R.id.radLeftAlign:
					scrap.setTextAlign(Paint.Align.LEFT);
					break;
					
				case R.id.radRightAlign:
					scrap.setTextAlign(Paint.Align.RIGHT);
					break;
	    	}
			pictureView.requestRedraw();
    	}
    }

//##########----- STYLE OPTIONS -----##########
    
    public void btnStyle_onClick(View v) {
    	// The custom-style list is rebuilt on every opening, so it reflects the scraps as they are
    	// now. Unlike the other text tools, this panel opens even with no text selected.
    	if(currentTool == EditorTool.STYLE)
    		hideAllTools();
    	else {
    		hideAllTools();
    		styleOptions.setVisibility(View.VISIBLE);
    		currentTool = EditorTool.STYLE;
    		refreshCustomStyles();
    	}
    }
    
    public void btnSetStyle_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap != null) {
	    	// The clicked view is the style preview itself, which carries the style to apply.
	    	StylePreviewView stylePreview = (StylePreviewView)v;
	    	TextStyle style = stylePreview.getStyle();
	    	scrap.applyStyle(style, getApplicationContext());
	    	pictureView.requestRedraw();
    	}
    }
    
//##########----- BORDER OPTIONS -----##########
    
    public void btnBorders_onClick(View v) {
    	if(currentTool == EditorTool.BORDER)
    		hideAllTools();
    	else {
	    	hideAllTools();
	    	TextScrap scrap = getSelectedText();
	    	if(scrap != null) {
				borderOptions.setVisibility(View.VISIBLE);
				currentTool = EditorTool.BORDER;
				float borderWidth = scrap.getBorderWidth();
    			// The border width is mapped to progress by ×20, as for the outline.
    			borderWidthSeek.setProgress((int)(borderWidth*20));
	    		ColourView colourPreview = (ColourView)findViewById(R.id.colourSelectBorders);
	    		colourPreview.setColour(scrap.getBorderColor());
	    	}
    	}
    }
    
    public void btnRemoveBorders_onClick(View v) {
    	// Only the seek bar changes here. The width reaches the scrap through the bar's listener,
    	// if one is attached.
    	borderWidthSeek.setProgress(0);
    }

//##########----- BUBBLE OPTIONS -----##########

    public void btnBackground_onClick(View v) {
    	if(currentTool == EditorTool.BACKGROUND)
    		hideAllTools();
    	else {
	    	hideAllTools();
	    	TextScrap scrap = getSelectedText();
	    	if(scrap != null) {
				backgroundOptions.setVisibility(View.VISIBLE);
				currentTool = EditorTool.BACKGROUND;
				
				ColourView colourPreview = (ColourView)findViewById(R.id.colourSelectBubble);
				colourPreview.setColour(scrap.getBackgroundColor());
				
				// Background types 0, 1 and 2 map to the none, speech and thought radio buttons.
				// Any other value leaves the radios unchanged.
				switch(scrap.getBackgroundType()) {
					case 0:
						((RadioButton)findViewById(R.id.radTailNone)).setChecked(true);
						break;
						
					case 1:
						((RadioButton)findViewById(R.id.radTailSpeech)).setChecked(true);
						break;
						
					case 2:
						((RadioButton)findViewById(R.id.radTailThought)).setChecked(true);
						break;
				}
				
				// The tail angle is stored in degrees and shown in 15° steps with integer
				// division, for example 100° → 6. Roundness is shown in tenths, for example 0.5 →
				// 5.
				tailSeek.setProgress(scrap.getTailAngle() / 15);
				bubbleShapeSeek.setProgress((int)(scrap.getRoundness() * 10f));
    		}
    	}
    }

    public void radTailType_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap != null) {
	    	switch(v.getId()) {
		    	case R.id.radTailNone:
		    		// These radio ids map to the same 0/1/2 background types that
		    		// btnBackground_onClick reads.
		    		scrap.setBackgroundType(0);
		    		break;
		    		
		    	case R.id.radTailSpeech:
		    		scrap.setBackgroundType(1);
		    		break;
		    		
		    	case R.id.radTailThought:
		    		scrap.setBackgroundType(2);
		    		break;
	    	}
	    	pictureView.requestRedraw();
    	}
    }

    public void btnRemoveBubble_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap != null) {
        	// A colour of 0 is fully transparent, which removes the bubble fill without changing
        	// its type.
        	scrap.setBackgroundColor(0);
    		ColourView colourPreview = (ColourView)findViewById(R.id.colourSelectBubble);
    		colourPreview.setColour(0);
        	pictureView.requestRedraw();
    	}
    }
    
//##########----- COLOUR OPTIONS -----##########

    private void loadBasicColours() {
    	// Any entry that cannot be read as a colour defaults to opaque white. The TypedArray must
    	// be recycled once read.
    	TypedArray colours = getResources().obtainTypedArray(R.array.colours_basic);
    	basicColours = new int[colours.length()];
    	for(int i = 0; i < colours.length(); i++)
    		basicColours[i] = colours.getColor(i, 0xFFFFFFFF);
    	colours.recycle();
    	
    	ViewGroup basicColourContainer;
    	basicColourContainer = (ViewGroup)findViewById(R.id.basicColourContainer);

    	// The palette is rebuilt from scratch with one inflated ColourView per basic colour, in
    	// array order.
    	basicColourContainer.removeAllViews();
    	LayoutInflater inflater = getLayoutInflater();
    	for(int i = 0; i < basicColours.length; i++) {
    		View colourOptionContainer = inflater.inflate(R.layout.colour_view, basicColourContainer, false);
    		ColourView colourOption = (ColourView)colourOptionContainer.findViewById(R.id.colourView);
    		colourOption.setColour(basicColours[i]);
    		basicColourContainer.addView(colourOptionContainer);
    	}
    }
    
    /**
     * Applies a palette colour to whichever property the open tool targets. The shadow colour goes
     * through shadowSetter rather than the scrap. With no matching tool it returns without
     * redrawing. Otherwise it refreshes the custom swatches and goes back to the tool's panel.
     */
    public void btnColour_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap == null) return;
    	
    	int colour = ((ColourView)v).getColour();
    	switch(currentTool) {
    		case FONT:
    			scrap.setTextColor(colour);
				ColourView colourPreview = (ColourView)findViewById(R.id.colourSelectFont);
				colourPreview.setColour(colour);
				break;
				
			case OUTLINE:
    			scrap.setStrokeColor(colour);
				colourPreview = (ColourView)findViewById(R.id.colourSelectOutline);
				colourPreview.setColour(colour);
				break;
				
			case SHADOW:
    			shadowSetter.setShadowColour(colour);
				colourPreview = (ColourView)findViewById(R.id.colourSelectShadow);
				colourPreview.setColour(colour);
				break;
			
			case BACKGROUND:
    			scrap.setBackgroundColor(colour);
				colourPreview = (ColourView)findViewById(R.id.colourSelectBubble);
				colourPreview.setColour(colour);
				break;
				
			case BORDER:
    			scrap.setBorderColor(colour);
				colourPreview = (ColourView)findViewById(R.id.colourSelectBorders);
				colourPreview.setColour(colour);
				break;
				
			default:
				return;
    	}
    	
		pictureView.requestRedraw();
		refreshCustomColours();
    	returnToToolPanel();
    }
    
    /**
     * Swaps the open tool panel for the colour palette. currentTool is left unchanged so
     * btnColour_onClick and returnToToolPanel know which property and panel belong to it.
     */
    public void btnChooseColour_onClick(View v) {
    	TextView colourHeading = (TextView)findViewById(R.id.txtColourHeading);
    	switch(currentTool) {
    		case FONT:
    			colourHeading.setText(R.string.fontColour_heading);
    			fontSelectionOptions.setVisibility(View.GONE);
    			break;
    			
    		case OUTLINE:
    			colourHeading.setText(R.string.outlineColour_heading);
    			outlineOptions.setVisibility(View.GONE);
    			break;
    			
    		case SHADOW:
    			colourHeading.setText(R.string.shadowColour_heading);
    			shadowOptions.setVisibility(View.GONE);
    			break;
    			
    		case BACKGROUND:
    			colourHeading.setText(R.string.bubbleColour_heading);
    			backgroundOptions.setVisibility(View.GONE);
    			break;
    			
    		case BORDER:
    			colourHeading.setText(R.string.borderColour_heading);
    			borderOptions.setVisibility(View.GONE);
    			break;
    			
    		default:
    			return;
    	}
    	colourOptions.setVisibility(View.VISIBLE);
    }
    
    /**
     * Seeds the custom colour picker with the scrap's current colour for the open tool, then shows
     * the picker in place of the palette.
     */
    public void btnNewCustomColour_onClick(View v) {
    	TextScrap scrap = getSelectedText();
    	if(scrap == null) return;
    	
    	switch(currentTool) {
    		case FONT:
    			colourController.setColour(scrap.getTextColor());
    			break;
    			
    		case OUTLINE:
    			colourController.setColour(scrap.getStrokeColor());
    			break;
    			
    		case SHADOW:
    			colourController.setColour(scrap.getShadowColor());
    			break;
    			
    		case BACKGROUND:
    			colourController.setColour(scrap.getBackgroundColor());
    			break;
    			
    		case BORDER:
    			colourController.setColour(scrap.getBorderColor());
    			break;
    			
    		default:
    			return;
    	}
    	
    	colourOptions.setVisibility(View.GONE);
    	customColourOptions.setVisibility(View.VISIBLE);
    }
    
    /**
     * hideAllTools resets currentTool to NONE, so each case sets it back after reopening its
     * panel.
     */
    private void returnToToolPanel() {
		colourOptions.setVisibility(View.GONE);
		customColourOptions.setVisibility(View.GONE);
		
    	switch(currentTool) {
			case FONT:
				hideAllTools();
				fontSelectionOptions.setVisibility(View.VISIBLE);
				currentTool = EditorTool.FONT;
				break;
				
			case OUTLINE:
				hideAllTools();
				outlineOptions.setVisibility(View.VISIBLE);
				currentTool = EditorTool.OUTLINE;
				break;
				
			case SHADOW:
				hideAllTools();
				shadowOptions.setVisibility(View.VISIBLE);
				currentTool = EditorTool.SHADOW;
				break;
				
			case BACKGROUND:
				hideAllTools();
				backgroundOptions.setVisibility(View.VISIBLE);
				currentTool = EditorTool.BACKGROUND;
				break;
				
			case BORDER:
				hideAllTools();
				borderOptions.setVisibility(View.VISIBLE);
				currentTool = EditorTool.BORDER;
				break;
				
			default:
				hideAllTools();
    	}
    }
    
    /**
     * Gathers every distinct colour used by any text scrap. The HashSet merges duplicates, and
     * removing the basic palette colours avoids duplicate swatches. Swatches follow the set's
     * iteration order, which is not insertion order.
     */
    private void refreshCustomColours() {
    	ArrayList<Scrap> scraps = pictureView.getScraps();
		HashSet<Integer> colourList = new HashSet<Integer>();
		for(int i = 0; i < scraps.size(); i++) {
			Scrap scrap = scraps.get(i);
			if(scrap instanceof TextScrap) {
				colourList.add(((TextScrap)scrap).getTextColor());
				colourList.add(((TextScrap)scrap).getStrokeColor());
				colourList.add(((TextScrap)scrap).getShadowColor());
				colourList.add(((TextScrap)scrap).getBackgroundColor());
				colourList.add(((TextScrap)scrap).getBorderColor());
			}
	    	for(int j = 0; j < basicColours.length; j++)
	    		colourList.remove(basicColours[j]);
		}
    	ViewGroup customColourContainer;
    	customColourContainer = (ViewGroup)findViewById(R.id.customColourContainer);
    	
    	customColourContainer.removeAllViews();
    	LayoutInflater inflater = getLayoutInflater();
    	for(Integer colour : colourList) {
    		View colourOptionContainer = inflater.inflate(R.layout.colour_view, customColourContainer, false);
    		ColourView colourOption = (ColourView)colourOptionContainer.findViewById(R.id.colourView);
    		colourOption.setColour(colour);
    		customColourContainer.addView(colourOptionContainer);
    	}
    }
    

    
    /**
     * Gathers the distinct styles used by text scraps, comparing with isSameAs. Styles equal to a
     * built-in one are skipped once builtInStyles has loaded. Each comparison is linear, so the
     * cost grows with scraps × styles. The heading is hidden when nothing remains.
     */
    private void refreshCustomStyles() {
    	ArrayList<Scrap> scraps = pictureView.getScraps();
		ArrayList<TextStyle> customStyles = new ArrayList<TextStyle>();
		for(int i = 0; i < scraps.size(); i++) {
			Scrap scrap = scraps.get(i);
			if(scrap instanceof TextScrap) {
				TextStyle scrapStyle = ((TextScrap)scrap).getStyle();
				boolean styleRedundant = false;
				if(builtInStyles != null) {
					for(TextStyle builtInStyle : builtInStyles) {
						if(scrapStyle.isSameAs(builtInStyle)) {
							styleRedundant = true;
							break;
						}
					}
				}
				if(!styleRedundant) {
					for(TextStyle customStyle : customStyles) {
						if(scrapStyle.isSameAs(customStyle)) {
							styleRedundant = true;
							break;
						}
					}
					if(!styleRedundant)
						customStyles.add(scrapStyle);
				}
			}
		}
    	ViewGroup customStyleContainer;
    	customStyleContainer = (ViewGroup)findViewById(R.id.customStylesContainer);
    	
    	customStyleContainer.removeAllViews();
		View heading = findViewById(R.id.customStylesHeading);
		if(customStyles.isEmpty())
			heading.setVisibility(View.GONE);
		else {
			heading.setVisibility(View.VISIBLE);
        	LayoutInflater inflater = getLayoutInflater();
        	for(TextStyle style : customStyles) {
        		View styleOptionContainer = inflater.inflate(R.layout.style_view, customStyleContainer, false);
        		StylePreviewView styleOption = (StylePreviewView)styleOptionContainer.findViewById(R.id.styleView);
        		styleOption.setStyle(style);
        		customStyleContainer.addView(styleOptionContainer);
        	}
		}
    }

	@Override
	public void onBackPressed() {
		// Back closes the innermost open layer first: custom picker, then palette, then tool
		// panel, then crop mode. Only after that does it leave the activity.
		if(customColourOptions.getVisibility() == View.VISIBLE) {
	    	customColourOptions.setVisibility(View.GONE);
	    	colourOptions.setVisibility(View.VISIBLE);
		}
		else if(colourOptions.getVisibility() == View.VISIBLE)
			returnToToolPanel();
		else if(currentTool != EditorTool.NONE)
			hideAllTools();
		else if(pictureView.isCropping())
			btnCancelCrop_onClick(null);
		else
			super.onBackPressed();
	}

	//##########----- SAVING -----##########
	
    private void startSaveService() {
    	// Everything the service needs travels in the intent: source URI, optional crop and
    	// rotation, each scrap as a JSON string, and the display bounds. It relies on sourceUri
    	// being set, which the save menu item guarantees by being shown or enabled only with a
    	// picture loaded.
    	Intent saveIntent = new Intent(this, PngSaverService.class);
    	
    	saveIntent.putExtra("SrcFileUri", sourceUri.toString());
		if(srcCrop != null)
	    	saveIntent.putExtra("SrcCrop", srcCrop.flattenToString());
    	saveIntent.putExtra("SrcRotation", rotation);

    	ArrayList<Scrap> scraps = pictureView.getScraps();
    	String scrapsJson[] = new String[scraps.size()];
    	for(int i = 0; i < scraps.size(); i++)
    		scrapsJson[i] = scraps.get(i).toJson().toString();
    	saveIntent.putExtra("Scraps", scrapsJson);
    	saveIntent.putExtra("DisplayBounds", pictureView.getDisplayBounds().flattenToString());

    	Preferences prefs = new Preferences(this);
		// The size mode is stored as a string preference and parsed to an int. The default is 3.
		int sizeMode = Integer.parseInt(prefs.getString("pref_saveSizeMode", Integer.toString(3)));
    	saveIntent.putExtra("SizeMode", sizeMode);
    	boolean stretchToSize = prefs.getBoolean("pref_stretchToSize", false);
    	saveIntent.putExtra("StretchToSize", stretchToSize);
    	
    	int saveNotificationId = prefs.getInt("save_notificationId", 0);
    	// The notification id is used and then advanced, wrapping after 100. A stored 99 uses 99
    	// and stores 100. A stored 100 uses 100 and stores 0.
    	int nextNotificationId = saveNotificationId > 99 ? 0 : saveNotificationId + 1;
    	prefs.putInt("save_notificationId", nextNotificationId);
    	prefs.apply();
    	
    	saveIntent.putExtra("NotifyId", saveNotificationId);
    	saveIntent.putExtra("HasProUpgrade", proUpgrade);
    	
    	startService(saveIntent);
		Toast.makeText(getApplicationContext(), R.string.saving_toast, Toast.LENGTH_SHORT).show();
		EasyTracker.getTracker().sendEvent("pic_operation", "pic_save", PngSaverService.getSizeModeTag(sizeMode), 3L);
		if(scraps.size() > 0)
			EasyTracker.getTracker().sendEvent("pic_operation", "scraps_used", "textscrap", Long.valueOf(scraps.size()));
    }
    
    private void maybeShowAd() {
		// With adSpin at 2, the review prompt is shown even to pro users unless disabled.
		// Otherwise free users see the upgrade screen at 0 or whenever the interstitial is not
		// ready, and the interstitial at other counts. The counter then advances 0→1→2→3→0 and is
		// persisted.
		if(adSpin == 2 && !prefs.getBoolean("disableReviewPrompt", false))
			startActivity(new Intent(this, ReviewDialog.class));
		else if(!proUpgrade) {
    		if(adController == null)
    			adController = Interstitial.create(this);
    		if(adSpin == 0 || !adController.isReadyToShow())
    			startActivity(new Intent(this, ProUpgradeAd.class));
    		else
    			adController.show();
		}
		adSpin++;
		if(adSpin > 3) adSpin = 0;
		prefs.putInt("ad_spin", adSpin);
		prefs.apply();
    }
    
    //##########----- STATE LOAD/SAVE -----##########
    
    private void saveState() {
    	// The session is stored as one JSON string under editor_state. The crop keys are written
    	// only when a crop exists, and pictureView.writeState adds its own fields. A JSONException
    	// is rethrown unchecked.
    	JSONObject root = new JSONObject();
    	try {
    		root.put("sourceUri", sourceUri.toString());
    		if(srcCrop != null) {
    			root.put("sourceCropLeft", srcCrop.left);
    			root.put("sourceCropTop", srcCrop.top);
    			root.put("sourceCropRight", srcCrop.right);
    			root.put("sourceCropBottom", srcCrop.bottom);
    		}
    		root.put("sourceRotation", rotation);
			pictureView.writeState(root);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
    	prefs.putString("editor_state", root.toString());
    	prefs.apply();
    }
    
    @SuppressLint("NewApi")
	private void restoreState() {
    	Bitmap bitmap;
    	int loadIndex = 0;
    	String loadType = "";
		String saveSerial = prefs.getString("editor_state", null);
    	if(saveSerial != null) {
			// The choose-picture prompt is hidden as soon as a stored session exists, before it is
			// known whether it can be loaded.
			choosePictureText.setVisibility(View.GONE);
    		JSONObject root;
    		try {
    			loadType = "json_init";
				root = new JSONObject(saveSerial);
				loadType = "get_sourceUri";
				sourceUri = Uri.parse(root.getString("sourceUri"));
				// On KitKat and later, reopening the URI needs the read grant persisted in
				// onActivityResult. If the grant is gone, the session is discarded.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					List<UriPermission> uriPerms = getContentResolver().getPersistedUriPermissions();
					boolean uriFound = false;
					for(UriPermission perm : uriPerms) {
						Uri uri = perm.getUri();
						if(uri.equals(sourceUri)) {
							uriFound = true;
							break;
						}
					}
					if(!uriFound) {
						Toast.makeText(getApplicationContext(), R.string.load_sourceFileMissing, Toast.LENGTH_LONG).show();
						sourceUri = null;
						newPicture();
						return;
					}
				}
				loadType = "get_sourceRotation";
				rotation = root.getInt("sourceRotation");
				// With a stored crop, only that region of the source is decoded. Otherwise the
				// whole image is decoded, bounded by the view size.
				if(root.has("sourceCropLeft")) {
					loadType = "get_sourceCrop";
					srcCrop = new Rect(root.getInt("sourceCropLeft"), root.getInt("sourceCropTop"),
							root.getInt("sourceCropRight"), root.getInt("sourceCropBottom"));
					bitmap = BitmapUtils.decodeUriRegion(getContentResolver(), sourceUri, srcCrop, pictureView.getWidth(), pictureView.getHeight());
				}
				else
					bitmap = BitmapUtils.decodeUriRegion(getContentResolver(), sourceUri, null, pictureView.getWidth(), pictureView.getHeight());
				if(bitmap == null) {
					Toast.makeText(getApplicationContext(), R.string.load_bitmapNull, Toast.LENGTH_LONG).show();
					newPicture();
					return;
				}
				TextScrap scrap;
				loadType = "get_scraps";
				// The scraps array and the display* keys are not written by saveState itself, so
				// they come from pictureView.writeState. Entries of any type other than TextScrap
				// are skipped and reported.
				JSONArray scrapArray = root.getJSONArray("scraps");
				ArrayList<Scrap> scraps = new ArrayList<Scrap>();
				for(; loadIndex < scrapArray.length(); loadIndex++) {
					JSONObject scrapData = scrapArray.getJSONObject(loadIndex);
					String scrapType = scrapData.getString("scrapType");
					if(scrapType.equals(TextScrap.class.getSimpleName())) {
						scrap = new TextScrap(scrapData, getApplicationContext());
						scraps.add(scrap);
					}
		    		else
		    			EasyTracker.getTracker().sendEvent("error", "state_load", "invalid_scrap", null);
				}
	    		loadType = "get_displayBounds";
				Rect displayBounds = new Rect(root.getInt("displayLeft"), root.getInt("displayTop"),
						root.getInt("displayRight"), root.getInt("displayBottom"));
				// The picture, bounds, rotation and scraps are handed to the view together. Free
				// users get the watermark again.
				pictureView.setPicture(bitmap, displayBounds, rotation, scraps);
				if(!proUpgrade) applyWatermark();
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), R.string.load_unknownError, Toast.LENGTH_LONG).show();
				EasyTracker.getTracker().sendEvent("error", "state_load", loadType, null);
				newPicture();
			}
			// This runs even after a failed restore, so the custom swatches always match the
			// scraps now in the view.
			refreshCustomColours();
		}
    }
    
    private void clearSavedState() {
    	// Removes the stored session so the next focus gain has nothing to restore.
    	prefs.remove("editor_state");
		prefs.apply();
    }





}
