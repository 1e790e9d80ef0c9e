/*
 * Drawing screen for making a custom icon: the user picks a category from a grid, can trace over
 * one of its two template images, and paints on three stacked DrawingView layers through one
 * shared DrawTouchView. drawViewList is the state most methods share. Its order decides which
 * layer lands on top of an export, which layer each row of the reusable layer dialog shows, and
 * which views receive broadcast colour, brush and reset calls. Saving runs saveMediaEntry,
 * saveImageToSdCard, shareDiyIcon and shareDiyIconDialog in that order. Accepting the share hands
 * the saved file to PostImage, which reports back through callbackReturn or callbackReturnError,
 * and the upload reads the category key that openCategoryList stored in preferences.
 */
package jp.privilin.diy_icon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.jpardogo.android.googleprogressbar.library.FoldingCirclesDrawable;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.privilin.Delegate.MyCallbackClass;
import jp.privilin.adapter.CategoryGridViewAdapter;
import jp.privilin.utils.Analytics;
import jp.privilin.utils.BaseActivity;
import jp.privilin.utils.CategoryData;
import jp.privilin.utils.DeviceInfo;
import jp.privilin.utils.DrawTouchView;
import jp.privilin.utils.DrawingView;
import jp.privilin.utils.PostImage;

/**
 * Implements the click listener for the toolbar buttons, and MyCallbackClass so that the upload
 * started from the share dialog can report back to this activity.
 */
public class DrawingActivity extends BaseActivity implements OnClickListener, MyCallbackClass {

	// CONTEXTE

	private CategoryData nowCategoryData;
	/**
	 * Default shared preferences. They carry the chosen category key from openCategoryList to the
	 * share upload, which also reads the user id from them.
	 */
	SharedPreferences preferences;
	/**
	 * Latest composite of all layers. Each export path recycles the previous bitmap before
	 * capturing a new one, and shareDiyIcon recycles it once the share preview has been scaled
	 * from it.
	 */
	Bitmap preview_bm;
	
	// DRAWING


	private DrawingView drawView1;
	private DrawingView drawView2;
	private DrawingView drawView3;
	/**
	 * Layers in drawing order. getBitmapFromView paints index 0 first and index 2 last, so index 2
	 * ends up on top of the exported image. The list starts as layer 3, 2, 1, and the layer
	 * dialog's move buttons reorder it by swapping neighbours. Row 1 of that dialog shows index 2
	 * and row 3 shows index 0.
	 */
	private List<DrawingView> drawViewList;
	private DrawTouchView drawTouchView;
	private TextView nowLayerNumText;

	/**
	 * Swatch currently highlighted, or null after a colour was applied from the colour picker.
	 */
	private ImageButton currPaint;

	/**
	 * Six stroke widths read from integer resources in onCreate. The brush dialog and the eraser
	 * dialog offer the same six values.
	 */
	private float smallBrush, mediumBrush, largeBrush, smallBrush1, mediumBrush1, largeBrush1;

	// VIEW DRAWING
	private ImageButton drawBtn, eraseBtn, newBtn, saveBtn, moreColor, undoBtn, tempBtn,layerBtn;
	/**
	 * Copy of the composite scaled to 480 by 480 and shown in the share dialog. It stays alive
	 * while the dialog may be visible and is recycled on the next share or when a new drawing
	 * starts.
	 */
	Bitmap resizedBitmap;

	/**
	 * Built once in onCreate and reused on each press of the layer button, so the checkbox states
	 * of its three rows persist between openings.
	 */
	private Dialog layerDialog;
	/**
	 * Row checkboxes of the layer dialog, with row 1 at the top. A checked box means the layer
	 * shown in that row is visible.
	 */
	private CheckBox toggle1,toggle2,toggle3;
	private FrameLayout previewbg1,previewbg2,previewbg3;
	private ImageView tile1,tile2,tile3;
	/**
	 * Whether the move-up and move-down buttons are shown in the layer dialog. The dialog's
	 * operate button flips it, and the value is kept across openings.
	 */
	private boolean layerOperatable;
	
	// COLOR PICKER
	private ColorPicker picker;
	private SVBar svBar;
	private OpacityBar opacityBar;

	/**
	 * Last colour applied to the layers. It seeds the colour picker so the picker opens on the
	 * colour in use.
	 */
	private int currentColor;
	private ImageView templateView;
	private ProgressBar	 mProgressBar;
	/**
	 * Absolute path of the last PNG that was saved successfully. The share dialog uploads this
	 * file.
	 */
	private String  pathImage;
	 /**
	  * Category key chosen last. The same value is written to preferences, and the upload reads it
	  * from there rather than from this field.
	  */
	 private String stampCategory;
	/**
	 * Lays out the screen, shows the category grid first, then wires the three layers, the toolbar
	 * buttons and the layer dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drawing);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Builds the category grid and the save spinner. Picking a category opens the template
		// chooser before any drawing starts.
		selectDrawingCategory();

		// INIT DRAWING
		drawView1 = (DrawingView)findViewById(R.id.drawingLayer1);
		drawView2 = (DrawingView)findViewById(R.id.drawingLayer2);
		drawView3 = (DrawingView)findViewById(R.id.drawingLayer3);
		drawView1.setLayerNum(1);
		drawView2.setLayerNum(2);
		drawView3.setLayerNum(3);
		// Filled in reverse, drawView3 first and drawView1 last, so drawView1 is painted last and
		// sits on top of an export until the user reorders the layers.
		drawViewList = new ArrayList<DrawingView>(){
			{
				add(drawView3);
				add(drawView2);
				add(drawView1);
			}
		};
		drawTouchView = (DrawTouchView)findViewById(R.id.drawTouchView);

		// Gives the touch view all three layers. Later calls choose which one is current by layer
		// number through setNowLayerNum.
		drawTouchView.setLayer(drawView1, drawView2,drawView3);


		LinearLayout paintLayout = (LinearLayout)findViewById(R.id.paint_colors);
		// The first swatch in the paint bar starts highlighted. currentColor is set to red
		// separately at the end of onCreate to seed the picker.
		currPaint = (ImageButton)paintLayout.getChildAt(0);
		currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));

		// init size
		smallBrush = getResources().getInteger(R.integer.small_size);
		mediumBrush = getResources().getInteger(R.integer.medium_size);
		largeBrush = getResources().getInteger(R.integer.large_size);
		smallBrush1 = getResources().getInteger(R.integer.small_size1);
		mediumBrush1 = getResources().getInteger(R.integer.medium_size1);
		largeBrush1 = getResources().getInteger(R.integer.large_size1);
		
		drawBtn = (ImageButton)findViewById(R.id.draw_btn);
		drawBtn.setOnClickListener(this);

		// Every layer starts at the medium width. BrushSizeClickListener later records the chosen
		// width as the last brush size, which paintClicked restores.
		drawView1.setBrushSize(mediumBrush);
		drawView2.setBrushSize(mediumBrush);
		drawView3.setBrushSize(mediumBrush);

		eraseBtn = (ImageButton)findViewById(R.id.erase_btn);
		eraseBtn.setOnClickListener(this);

		newBtn = (ImageButton)findViewById(R.id.new_btn);
		newBtn.setOnClickListener(this);

		saveBtn = (ImageButton)findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);

		moreColor = (ImageButton)findViewById(R.id.moreColor);
		moreColor.setOnClickListener(this);		

		undoBtn = (ImageButton)findViewById(R.id.undo_btn);
		undoBtn.setOnClickListener(this);				

		tempBtn = (ImageButton)findViewById(R.id.temp_btn);
		tempBtn.setOnClickListener(this);

		layerBtn = (ImageButton)findViewById(R.id.layer_btn);
		layerBtn.setOnClickListener(this);

		nowLayerNumText = (TextView) findViewById(R.id.drawmenu_layer_num_text);
		// Shows the number of list index 2, which is layer 1 at this point.
		nowLayerNumText.setText(String.valueOf(drawViewList.get(2).getLayerNum()));

		// Only the dialog shell and its checkbox and frame references are set up here. Thumbnails,
		// listeners and labels are filled in each time the layer button is pressed.
		layerDialog = new Dialog(this);
		layerDialog.setTitle(getString(R.string.layer));
		layerDialog.setContentView(R.layout.dialog_layer_chooser);
		toggle1 = (CheckBox)layerDialog.findViewById(R.id.toggleButtonLayer1);
		toggle2 = (CheckBox)layerDialog.findViewById(R.id.toggleButtonLayer2);
		toggle3 = (CheckBox)layerDialog.findViewById(R.id.toggleButtonLayer3);
		// All layers start visible. No change listeners are attached yet, so these calls only set
		// the boxes.
		toggle1.setChecked(true);
		toggle2.setChecked(true);
		toggle3.setChecked(true);

		previewbg1 = (FrameLayout)layerDialog.findViewById(R.id.bgFrameLayoutLayer1);
		previewbg2 = (FrameLayout)layerDialog.findViewById(R.id.bgFrameLayoutLayer2);
		previewbg3 = (FrameLayout)layerDialog.findViewById(R.id.bgFrameLayoutLayer3);
		tile1 = (ImageView)layerDialog.findViewById(R.id.previewTile1);
		tile2 = (ImageView)layerDialog.findViewById(R.id.previewTile2);
		tile3 = (ImageView)layerDialog.findViewById(R.id.previewTile3);


		// other
		templateView = (ImageView)findViewById(R.id.templateView);
		// The move buttons stay hidden until the operate button in the layer dialog is toggled.
		layerOperatable = false;
		currentColor = Color.RED;
	}


	/**
	 * Builds the category table, binds it to the grid, and on a tap hides the grid panel, opens
	 * the template chooser for the tapped entry and records its key. It also prepares the spinner
	 * used while saving.
	 */
	private void selectDrawingCategory()
	{
		// Twenty-four entries. The string literals here are the same set of keys that
		// openCategoryList tests, one branch each, and the same key later becomes part of the
		// upload address.
		final CategoryData[] categoryDataList = new CategoryData[]{
				new CategoryData(R.drawable.category_calculator,R.string.category_calculator,R.drawable.category_calculator,R.drawable.template_icon_calculator,R.drawable.template_image_calculator, "calculator"),
				new CategoryData(R.drawable.category_calendar,R.string.category_calendar,R.drawable.category_calendar,R.drawable.template_icon_calender,R.drawable.template_image_calender, "calendar"),
				new CategoryData(R.drawable.category_camera,R.string.category_camera,R.drawable.category_camera,R.drawable.template_icon_camera,R.drawable.template_image_camera,"camera"),
				new CategoryData(R.drawable.category_compass,R.string.category_compass,R.drawable.category_compass,R.drawable.template_icon_compass,R.drawable.template_image_compass, "compass"),
				new CategoryData(R.drawable.category_cook,R.string.category_cook,R.drawable.category_cook,R.drawable.template_icon_cook,R.drawable.template_image_cook, "cook"),
				new CategoryData(R.drawable.category_face,R.string.category_face,R.drawable.category_face,R.drawable.template_icon_face,R.drawable.template_image_face, "face"),
				new CategoryData(R.drawable.category_facebook,R.string.category_facebook,R.drawable.category_facebook,R.drawable.template_icon_facebook,R.drawable.template_image_facebook, "facebook"),
				new CategoryData(R.drawable.category_google,R.string.category_google,R.drawable.category_google,R.drawable.template_icon_google,R.drawable.template_image_google, "google"),
				new CategoryData(R.drawable.category_insta,R.string.category_insta,R.drawable.category_insta,R.drawable.template_icon_insta,R.drawable.template_image_insta, "instagram"),
				new CategoryData(R.drawable.category_line,R.string.category_line,R.drawable.category_line,R.drawable.template_icon_line,R.drawable.template_image_line, "line"),
				new CategoryData(R.drawable.category_mail,R.string.category_mail,R.drawable.category_mail,R.drawable.template_icon_mail,R.drawable.template_image_mail, "mail"),
				new CategoryData(R.drawable.category_map,R.string.category_map,R.drawable.category_map,R.drawable.template_icon_map,R.drawable.template_image_map, "map"),
				new CategoryData(R.drawable.category_memo,R.string.category_memo,R.drawable.category_memo,R.drawable.template_icon_memo,R.drawable.template_image_memo, "memo"),
				new CategoryData(R.drawable.category_message,R.string.category_message,R.drawable.category_message,R.drawable.template_icon_message,R.drawable.template_image_message, "message"),
				new CategoryData(R.drawable.category_music,R.string.category_music,R.drawable.category_music,R.drawable.template_icon_music,R.drawable.template_image_music, "music"),
				new CategoryData(R.drawable.category_phone,R.string.category_phone,R.drawable.category_phone,R.drawable.template_icon_phone,R.drawable.template_image_phone, "phone"),
				new CategoryData(R.drawable.category_pinterest,R.string.category_pinterest,R.drawable.category_pinterest,R.drawable.template_icon_pinterest,R.drawable.template_image_pinterest, "pinterest"),
				new CategoryData(R.drawable.category_safari,R.string.category_safari,R.drawable.category_safari,R.drawable.template_icon_browser,R.drawable.template_image_browser, "browser"),
				new CategoryData(R.drawable.category_search,R.string.category_search,R.drawable.category_search,R.drawable.template_icon_search,R.drawable.template_image_search, "search"),
				new CategoryData(R.drawable.category_skype,R.string.category_skype,R.drawable.category_skype,R.drawable.template_icon_skype,R.drawable.template_image_skype, "skype"),
				new CategoryData(R.drawable.category_trafic,R.string.category_traffic,R.drawable.category_trafic,R.drawable.template_icon_trafic,R.drawable.template_image_trafic, "trafic"),
				new CategoryData(R.drawable.category_tw,R.string.category_tw,R.drawable.category_tw,R.drawable.template_icon_twitter,R.drawable.template_image_tw, "tw"),
				new CategoryData(R.drawable.category_weather,R.string.category_weather,R.drawable.category_weather,R.drawable.template_icon_weather,R.drawable.template_image_weather, "weather"),
				new CategoryData(R.drawable.category_youtube,R.string.category_youtube,R.drawable.category_youtube,R.drawable.template_icon_youtube,R.drawable.template_image_youtube, "youtube"),	
		};

		final LinearLayout layout = (LinearLayout)findViewById(R.id.categoryLayout);
		final CategoryGridViewAdapter adapter = new CategoryGridViewAdapter(this,R.layout.griditem_category, categoryDataList);
		GridView gridView = (GridView)findViewById(R.id.gridView);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter is read back from the parent, so the entry comes from this same
				// array by position.
				CategoryGridViewAdapter adapter = (CategoryGridViewAdapter)parent.getAdapter();
				// Kept for the template button, which reopens the chooser for this same entry.
				nowCategoryData = adapter.getItem(position);
				
				// Hides the grid panel. startNewDraw makes it visible again.
				layout.setVisibility(View.GONE);				
				showTemplateDialog(nowCategoryData);	
				openCategoryList(nowCategoryData.stampCategory);
				
			}
		});
		// Stays hidden until saveMediaEntry shows it. The folding-circles drawable takes its
		// colours from a resource array.
		mProgressBar = (ProgressBar)findViewById(R.id.mProgressBar);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.INVISIBLE);
		
		mProgressBar.setIndeterminateDrawable(new FoldingCirclesDrawable.Builder(this)
        .colors(getResources().getIntArray(R.array.rainbow))
        .build());
		
	}

	/**
	 * Shows a long toast naming the selected category, then persists the key. Each if tests one
	 * literal, so a known key matches exactly one branch. A key that matches none shows no toast
	 * but is still stored. A null key would throw at the first equals.
	 */
	private void openCategoryList(String category) {
		stampCategory = category;
		if (category.equals("calculator")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_calculator),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("calendar")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_calendar),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("camera")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_camera),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("compass")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_compass),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("cook")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_cook),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("face")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_face),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("facebook")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_facebook),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("google")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_google),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("instagram")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_insta),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("line")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_line),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("mail")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_mail),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("map")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_map),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("memo")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_memo),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("message")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_message),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("music")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_music),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("phone")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_phone),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("pinterest")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_pinterest),
					Toast.LENGTH_LONG).show();
		}
		// The label resource does not have to share the key's spelling. Here the key "browser"
		// shows category_safari, and "trafic" shows category_traffic.
		if (category.equals("browser")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_safari),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("search")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_search),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("skype")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_skype),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("trafic")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_traffic),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("tw")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_tw),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("weather")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_weather),
					Toast.LENGTH_LONG).show();
		}
		if (category.equals("youtube")) {
			Toast.makeText(
					DrawingActivity.this,
					getString(R.string.selected_category) + ":"
							+ getString(R.string.category_youtube),
					Toast.LENGTH_LONG).show();
		}
		// 選択したカテゴリを保存
		SharedPreferences.Editor editor = preferences.edit();
		// The share dialog reads this key back as the upload category. commit writes synchronously
		// before returning.
		editor.putString("stampCategory", stampCategory);
		editor.commit();

	}


	/**
	 * Handler for a colour swatch whose tag holds a colour string that setColor(String) parses;
	 * for example "#FF0000" gives Color.RED. Every layer first leaves eraser mode and gets back
	 * its last drawing width, so tapping any swatch, even the highlighted one, ends erasing.
	 */
	public void paintClicked(View view){
		drawView1.setErase(false);
		drawView1.setBrushSize(drawView1.getLastBrushSize());

		drawView2.setErase(false);
		drawView2.setBrushSize(drawView2.getLastBrushSize());

		drawView3.setErase(false);
		drawView3.setBrushSize(drawView3.getLastBrushSize());

		// Colour and highlight change only when a different swatch is tapped; after the colour
		// picker no swatch is current, so any swatch sets them.
		if(view!=currPaint){
			ImageButton imgView = (ImageButton)view;
			String color = view.getTag().toString();

			setColor(color);

			imgView.setImageDrawable(getResources().getDrawable(R.drawable.paint_pressed));
			if(currPaint!=null){
				currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint));
			}
			currPaint=(ImageButton)view;
		}
	}


	/**
	 * Dispatches toolbar presses by view id. Each branch except new and save logs a named button
	 * event.
	 */
	@Override
	public void onClick(View view) {
		// The brush and eraser dialogs share one layout with six size buttons. Only the erase flag
		// passed to each listener differs, and a new dialog is built on every press.
		if(view.getId()==R.id.draw_btn){
			Analytics.sendButtonEvent(this, "Brush");
			final Dialog brushDialog = new Dialog(this);
			brushDialog.setTitle(getString(R.string.brush_size));
			brushDialog.setContentView(R.layout.dialog_brush_chooser);
			
			ImageButton smallBtn = (ImageButton)brushDialog.findViewById(R.id.small_brush);
			smallBtn.setOnClickListener(new BrushSizeClickListener(smallBrush,false,brushDialog)); 

			ImageButton mediumBtn = (ImageButton)brushDialog.findViewById(R.id.medium_brush);
			mediumBtn.setOnClickListener(new BrushSizeClickListener(mediumBrush,false,brushDialog));

			ImageButton largeBtn = (ImageButton)brushDialog.findViewById(R.id.large_brush);
			largeBtn.setOnClickListener(new BrushSizeClickListener(largeBrush,false,brushDialog));
			
			ImageButton smallBtn1 = (ImageButton)brushDialog.findViewById(R.id.small_brush1);
			smallBtn1.setOnClickListener(new BrushSizeClickListener(smallBrush1,false,brushDialog));

			ImageButton mediumBtn1 = (ImageButton)brushDialog.findViewById(R.id.medium_brush1);
			mediumBtn1.setOnClickListener(new BrushSizeClickListener(mediumBrush1,false,brushDialog));

			ImageButton largeBtn1 = (ImageButton)brushDialog.findViewById(R.id.large_brush1);
			largeBtn1.setOnClickListener(new BrushSizeClickListener(largeBrush1,false,brushDialog));

			brushDialog.show();
		}
		else if(view.getId()==R.id.erase_btn){
			// The same six sizes with erase set. Picking one switches every layer into eraser mode
			// and leaves the recorded drawing width untouched.
			Analytics.sendButtonEvent(this, "Erase");
			final Dialog brushDialog = new Dialog(this);
			brushDialog.setTitle(getString(R.string.eraser_size));
			brushDialog.setContentView(R.layout.dialog_brush_chooser);

			ImageButton smallBtn = (ImageButton)brushDialog.findViewById(R.id.small_brush);
			smallBtn.setOnClickListener(new BrushSizeClickListener(smallBrush,true,brushDialog)); 

			ImageButton mediumBtn = (ImageButton)brushDialog.findViewById(R.id.medium_brush);
			mediumBtn.setOnClickListener(new BrushSizeClickListener(mediumBrush,true,brushDialog));

			ImageButton largeBtn = (ImageButton)brushDialog.findViewById(R.id.large_brush);
			largeBtn.setOnClickListener(new BrushSizeClickListener(largeBrush,true,brushDialog));
			
			ImageButton smallBtn1 = (ImageButton)brushDialog.findViewById(R.id.small_brush1);
			smallBtn1.setOnClickListener(new BrushSizeClickListener(smallBrush1,true,brushDialog));

			ImageButton mediumBtn1 = (ImageButton)brushDialog.findViewById(R.id.medium_brush1);
			mediumBtn1.setOnClickListener(new BrushSizeClickListener(mediumBrush1,true,brushDialog));

			ImageButton largeBtn1 = (ImageButton)brushDialog.findViewById(R.id.large_brush1);
			largeBtn1.setOnClickListener(new BrushSizeClickListener(largeBrush1,true,brushDialog));

			brushDialog.show();
		}
		else if(view.getId()==R.id.new_btn){
			startNewDraw();
		}
		else if(view.getId()==R.id.save_btn){
			showMenu();
		}	
		else if(view.getId()==R.id.moreColor){
			showColorPickerDialog();
		}
		else if(view.getId()==R.id.undo_btn){
			// Undo goes through the touch view, not through a layer.
			drawTouchView.undo();
			Analytics.sendButtonEvent(this, "Undo");
		}
		else if(view.getId()==R.id.temp_btn){
			// Reopens the chooser for the category last picked in the grid.
			showTemplateDialog(nowCategoryData);
			Analytics.sendButtonEvent(this, "Template");
		}
		else if(view.getId()==R.id.layer_btn){
			Analytics.sendButtonEvent(this, "Layer");
			// A tile is a seventh of the layer size plus 8 dp for its frame. For example, a 700 px
			// wide layer at density 2 gives 100 + 16 = 116 px. getLayerPreviewFromView scales the
			// thumbnail to the same seventh.
			int viewW = drawView1.getWidth()/7+DpToPx(this, 8);
			int viewH = drawView1.getHeight()/7+DpToPx(this, 8);
			// One params object is shared by the three row layouts and gives each row 5 dp above
			// and below.
			LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			flParams.bottomMargin = DpToPx(this,5);
			flParams.topMargin = DpToPx(this,5);
			LinearLayout layerBaseLayout1 = (LinearLayout)layerDialog.findViewById(R.id.layerBaseLayout1);
			layerBaseLayout1.setLayoutParams(flParams);
			LinearLayout layerBaseLayout2 = (LinearLayout)layerDialog.findViewById(R.id.layerBaseLayout2);
			layerBaseLayout2.setLayoutParams(flParams);
			LinearLayout layerBaseLayout3 = (LinearLayout)layerDialog.findViewById(R.id.layerBaseLayout3);
			layerBaseLayout3.setLayoutParams(flParams);

			FrameLayout.LayoutParams tileParams = new FrameLayout.LayoutParams(viewW, viewH);
			tileParams.gravity = Gravity.CENTER;
			tile1.setLayoutParams(tileParams);
			tile2.setLayoutParams(tileParams);
			tile3.setLayoutParams(tileParams);

			final TextView layerNumText1 = (TextView) layerDialog.findViewById(R.id.layerNumText1);
			final TextView layerNumText2 = (TextView) layerDialog.findViewById(R.id.layerNumText2);
			final TextView layerNumText3 = (TextView) layerDialog.findViewById(R.id.layerNumText3);

			final ImageButton layerBtn1 = (ImageButton)layerDialog.findViewById(R.id.buttonLayer1);
			// Thumbnails are rendered from the live layers on every opening, with row 1 taking
			// list index 2.
			layerBtn1.setImageBitmap(getLayerPreviewFromView(drawViewList.get(2)));
			layerBtn1.setLayoutParams(tileParams);
			// Tapping a row makes its layer current, forces that layer visible and checks its box,
			// so the chosen layer is not left hidden. The listener reads drawViewList when tapped,
			// so it follows any moves made since the dialog opened.
			layerBtn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawTouchView.setNowLayerNum(drawViewList.get(2).getLayerNum());				
					drawViewList.get(2).setVisibility(View.VISIBLE);
					toggle1.setChecked(true);
					nowLayerNumText.setText(String.valueOf(drawTouchView.getNowLayerNum()));
					layerDialog.dismiss();
				}
			});

			final ImageButton layerBtn2 = (ImageButton)layerDialog.findViewById(R.id.buttonLayer2);
			layerBtn2.setImageBitmap(getLayerPreviewFromView(drawViewList.get(1)));
			layerBtn2.setLayoutParams(tileParams);
			layerBtn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawTouchView.setNowLayerNum(drawViewList.get(1).getLayerNum());
					drawViewList.get(1).setVisibility(View.VISIBLE);
					toggle2.setChecked(true);
					nowLayerNumText.setText(String.valueOf(drawTouchView.getNowLayerNum()));
					layerDialog.dismiss();
				}
			});

			final ImageButton layerBtn3 = (ImageButton)layerDialog.findViewById(R.id.buttonLayer3);
			layerBtn3.setImageBitmap(getLayerPreviewFromView(drawViewList.get(0)));
			layerBtn3.setLayoutParams(tileParams);
			layerBtn3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawTouchView.setNowLayerNum(drawViewList.get(0).getLayerNum());
					drawViewList.get(0).setVisibility(View.VISIBLE);
					toggle3.setChecked(true);
					nowLayerNumText.setText(String.valueOf(drawTouchView.getNowLayerNum()));
					layerDialog.dismiss();
				}
			});

			// Moves the current layer one step toward the top of the list, index 2.
			final ImageButton layerUpBtn = (ImageButton)layerDialog.findViewById(R.id.replaceButton1);
			layerUpBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The loop leaves i as the 1-based list position of the current layer, from 1
					// for index 0 up to 3 for index 2.
					int i = 1;
					int nowLayerNum = drawTouchView.getNowLayerNum();
					DrawingView dv = null;
					for(DrawingView view: drawViewList){
						if(view.getLayerNum() == nowLayerNum){
							dv = view;
							break;
						}
						i++;
					}

					// Position 3 is already the top, so nothing moves.
					if(!(i == 3)){

						// The current layer is at index 1, so rows 1 and 2 trade contents.
						// Previews and listeners are assigned before the list swap and read the
						// old list with the new indexes. Row 1 takes get(1), the current layer,
						// which the swap then moves to index 2.
						if(i == 2){
							// 状態を保存
							boolean upperBool = toggle1.isChecked();
							boolean nowLayerBool = toggle2.isChecked();

							layerBtn1.setImageBitmap(getLayerPreviewFromView(drawViewList.get(i-1)));
							layerBtn2.setImageBitmap(getLayerPreviewFromView(drawViewList.get(i)));
							// listenerを付け替え
							toggle1.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(i-1),previewbg1));
							toggle2.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(i),previewbg2));
							// 状態を元に戻す
							toggle1.setChecked(nowLayerBool);
							// Each box gets the saved state of the layer now in its row. Where a
							// box actually changes state, the newly attached listener also updates
							// that layer's visibility. The background calls below cover rows whose
							// state did not change.
							toggle2.setChecked(upperBool);
							// 背景を整える
							setPreviewButtonBackground(previewbg1, nowLayerBool, drawViewList.get(i-1).getLayerNum());
							setPreviewButtonBackground(previewbg2, upperBool, drawViewList.get(i).getLayerNum());
							// テキストを整える
							layerNumText1.setText(String.valueOf(drawViewList.get(i-1).getLayerNum()));
							layerNumText2.setText(String.valueOf(drawViewList.get(i).getLayerNum()));

						}else{

							// 状態を保存
							boolean upperBool = toggle2.isChecked();
							boolean nowLayerBool = toggle3.isChecked();

							// The current layer is at index 0, so rows 2 and 3 trade contents the
							// same way. Row 2 takes the current layer, which the swap then moves
							// to index 1.
							layerBtn2.setImageBitmap(getLayerPreviewFromView(drawViewList.get(i-1)));
							layerBtn3.setImageBitmap(getLayerPreviewFromView(drawViewList.get(i)));

							toggle2.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(i-1),previewbg2));
							toggle3.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(i),previewbg3));
							// 状態を元に戻す
							toggle2.setChecked(nowLayerBool);
							toggle3.setChecked(upperBool);
							// 背景を整える
							setPreviewButtonBackground(previewbg2, nowLayerBool, drawViewList.get(i-1).getLayerNum());
							setPreviewButtonBackground(previewbg3, upperBool, drawViewList.get(i).getLayerNum());
							// テキストを整える
							layerNumText2.setText(String.valueOf(drawViewList.get(i-1).getLayerNum()));
							layerNumText3.setText(String.valueOf(drawViewList.get(i).getLayerNum()));
						}
						// 実体を入れ替え　
						FrameLayout drawFrameLayout = (FrameLayout) findViewById(R.id.drawFrameLayout);
						// FrameLayout draws later children over earlier ones, so reinserting dv at
						// child index i+1 sets its on-screen stacking to match the list swap that
						// follows. The swap comes last so that all the row updates above still see
						// the old order.
						drawFrameLayout.removeView(dv);
						drawFrameLayout.addView(dv,i+1);

						// 要素を入れ替える
						Collections.swap(drawViewList, i-1, i);

					}
				}
			});

			// Mirror of the up button: moves the current layer one step toward index 0.
			final ImageButton layerDownBtn = (ImageButton)layerDialog.findViewById(R.id.replaceButton2);
			layerDownBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int i = 1;
					int nowLayerNum = drawTouchView.getNowLayerNum();
					DrawingView dv = null;
					for(DrawingView view: drawViewList){
						if(view.getLayerNum() == nowLayerNum){
							dv = view;
							break;
						}
						i++;
					}


					// Position 1 is already the bottom, so nothing moves.
					if(!(i == 1)){

						// The current layer is at index 2, so rows 1 and 2 trade contents. Row 2
						// takes get(2), the current layer, which the swap then moves to index 1.
						if(i == 3){
							// 状態を保存
							boolean downerBool = toggle2.isChecked();
							boolean nowLayerBool = toggle1.isChecked();

							layerBtn1.setImageBitmap(getLayerPreviewFromView(drawViewList.get(i-2)));
							layerBtn2.setImageBitmap(getLayerPreviewFromView(drawViewList.get(i-1)));

							toggle1.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(i-2),previewbg1));
							toggle2.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(i-1),previewbg2));

							// 状態を元に戻す
							toggle1.setChecked(downerBool);
							toggle2.setChecked(nowLayerBool);
							// 背景を整える
							setPreviewButtonBackground(previewbg1, downerBool, drawViewList.get(i-2).getLayerNum());
							setPreviewButtonBackground(previewbg2, nowLayerBool, drawViewList.get(i-1).getLayerNum());
							// テキストを整える
							layerNumText1.setText(String.valueOf(drawViewList.get(i-2).getLayerNum()));
							layerNumText2.setText(String.valueOf(drawViewList.get(i-1).getLayerNum()));


						}else{
							// 状態を保存
							boolean downerBool = toggle3.isChecked();
							// The current layer is at index 1, so rows 2 and 3 trade contents. Row
							// 3 takes the current layer, which the swap then moves to index 0.
							boolean nowLayerBool = toggle2.isChecked();

							layerBtn2.setImageBitmap(getLayerPreviewFromView(drawViewList.get(i-2)));
							layerBtn3.setImageBitmap(getLayerPreviewFromView(drawViewList.get(i-1)));

							toggle2.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(i-2),previewbg2));
							toggle3.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(i-1),previewbg3));

							// 状態を元に戻す
							toggle2.setChecked(downerBool);
							toggle3.setChecked(nowLayerBool);
							// 背景を整える
							setPreviewButtonBackground(previewbg2, downerBool, drawViewList.get(i-2).getLayerNum());
							setPreviewButtonBackground(previewbg3, nowLayerBool, drawViewList.get(i-1).getLayerNum());
							// テキストを整える
							layerNumText2.setText(String.valueOf(drawViewList.get(i-2).getLayerNum()));
							layerNumText3.setText(String.valueOf(drawViewList.get(i-1).getLayerNum()));
						}


						// 実体を入れ替え
						FrameLayout drawFrameLayout = (FrameLayout) findViewById(R.id.drawFrameLayout);
						// Reinserted at child index i-1 so the frame's stacking order follows the
						// swap of list indexes i-2 and i-1.
						drawFrameLayout.removeView(dv);
						drawFrameLayout.addView(dv,i-1);

						// 要素を入れ替える
						Collections.swap(drawViewList, i-2, i-1);
					}
				}
			});

			// Toggles edit mode. It shows or hides both move buttons and dims the operate button
			// to 0.4 alpha while edit mode is off.
			final ImageView layerOperateButton = (ImageView)layerDialog.findViewById(R.id.layerOperateButton);
			layerOperateButton.setClickable(true);
			layerOperateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					layerOperatable=!layerOperatable;
					layerUpBtn.setVisibility(layerOperatable?View.VISIBLE:View.GONE);
					layerDownBtn.setVisibility(layerOperatable?View.VISIBLE:View.GONE);
					layerOperateButton.setAlpha(layerOperatable?1f:0.4f);
					Analytics.sendButtonEvent(DrawingActivity.this, "Layer_Operatable");
				}
			});

			// Each listener holds one fixed layer, so all three are replaced on every opening to
			// match the current list order. The background and label calls that follow set the
			// current-layer highlight and dim hidden rows.
			toggle1.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(2),previewbg1));
			toggle2.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(1),previewbg2));
			toggle3.setOnCheckedChangeListener(new MyCheckChangeListener(drawViewList.get(0),previewbg3));

			// プレビューフレームの背景を設定
			setPreviewButtonBackground(previewbg1, toggle1.isChecked(), drawViewList.get(2).getLayerNum());
			setPreviewButtonBackground(previewbg2, toggle2.isChecked(), drawViewList.get(1).getLayerNum());
			setPreviewButtonBackground(previewbg3, toggle3.isChecked(), drawViewList.get(0).getLayerNum());

			layerNumText1.setText(String.valueOf(drawViewList.get(2).getLayerNum()));
			layerNumText2.setText(String.valueOf(drawViewList.get(1).getLayerNum()));
			layerNumText3.setText(String.valueOf(drawViewList.get(0).getLayerNum()));
			layerOperateButton.setBackgroundColor(Color.rgb(200, 200, 200));
			layerOperateButton.setAlpha(layerOperatable?1f:0.4f);

			layerDialog.show();
		}
	}

	// レイヤープレビュー部分の背景を設定
	public void setPreviewButtonBackground(FrameLayout button, boolean isChecked, int layerNum){
		// A row gets the "used" background when layerNum is the touch view's current layer, and
		// the plain one otherwise. Its alpha is 1 while the layer is visible and 0.4 while hidden.
		button.setBackgroundResource((drawTouchView.getNowLayerNum()==layerNum)
				? R.drawable.layer_bg_used : R.drawable.layer_bg);
		button.setAlpha(isChecked?1f:0.4f);		
	}	

	/**
	 * Menu shown by the save button. Button 1 sends the composite to AddIconToScreenActivity,
	 * button 2 writes it to storage and continues to sharing, and button 3 closes the activity
	 * without the exit prompt.
	 */
	private void showMenu() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog_menu);
		dialog.setTitle(getString(R.string.menu));
		dialog.setCancelable(true);

		Button button1 =(Button)dialog.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View layout) {
				addIconToScreen();
				dialog.dismiss();
			}
		});

		Button button2 =(Button)dialog.findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View layout) {
				saveMediaEntry();
				dialog.dismiss();
			}
		});


		Button button3 =(Button)dialog.findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View layout) {

				DrawingActivity.this.finish();
			}
		});


		dialog.show();

	}	


	//new button
	private void startNewDraw(){
		// Asks before wiping. On yes the category grid reappears, every layer is cleared, all
		// boxes are checked, list index 2 becomes current, and both cached bitmaps are freed.
		AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
		newDialog.setTitle(getString(R.string.new_drawing));
		newDialog.setMessage(getString(R.string.start_new_drawing));
		newDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LinearLayout layout = (LinearLayout)findViewById(R.id.categoryLayout);
				layout.setVisibility(View.VISIBLE);

				startNew();
				// 新レイヤーで描き始めるために状態を整える
				toggle1.setChecked(true);
				// Checking a box makes its layer visible only if the box changes state and a
				// listener is attached. The listeners are attached once the layer dialog has been
				// opened.
				toggle2.setChecked(true);
				toggle3.setChecked(true);
				drawTouchView.setNowLayerNum(drawViewList.get(2).getLayerNum());
				nowLayerNumText.setText(String.valueOf(drawTouchView.getNowLayerNum()));
				System.out.println("startNewDraw nowLayer: " + drawTouchView.getNowLayerNum());
				// Each bitmap is recycled and then nulled, so later null checks do not touch a
				// recycled bitmap.
				if(resizedBitmap!=null){
					resizedBitmap.recycle();
					resizedBitmap = null;
				}
				if(preview_bm!=null){
					preview_bm.recycle();
					preview_bm = null;
				}
				dialog.dismiss();
			}
		});
		newDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		newDialog.show();
	}

	// show Color dialog
	private void showColorPickerDialog(){
		// Inflates a fresh picker each time. The SV and opacity bars are linked to the wheel, so
		// getColor includes their saturation, value and alpha. The wheel opens on currentColor and
		// shows it as the old centre colour for comparison.
		LayoutInflater inflater = LayoutInflater.from(this);
		AlertDialog.Builder colorDialogBuilder = new AlertDialog.Builder(this);

		View dialogview = inflater.inflate(R.layout.dialog_color_layout,null);
		picker = (ColorPicker)dialogview.findViewById(R.id.picker);
		svBar = (SVBar)dialogview.findViewById(R.id.svbar);
		opacityBar = (OpacityBar)dialogview.findViewById(R.id.opacitybar);
		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);

		picker.setOldCenterColor(currentColor);
		picker.setColor(currentColor);

		// The listener does nothing. The colour is read only when yes is pressed, so cancelling
		// leaves the layers unchanged.
		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
			}
		});


		colorDialogBuilder.setTitle(getString(R.string.chose_color));
		colorDialogBuilder.setView(dialogview);
		colorDialogBuilder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Applies the colour to all layers and unmarks the highlighted swatch, which is then
				// no longer the current one.
				setColor(picker.getColor());
				if(currPaint!=null){
					currPaint.setImageDrawable(getResources().getDrawable(R.drawable.paint));
				}
				currPaint = null;
			}
		});
		colorDialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		final AlertDialog colorPickerDialog = colorDialogBuilder.create();
		colorPickerDialog.show();

	}

	/**
	 * Captures a fresh composite and encodes it as PNG; the quality value of 100 has no effect on
	 * that lossless format. The bytes travel in the "BMP" extra, and onActivityResult does not act
	 * on the result.
	 */
	private void addIconToScreen() {
		if(preview_bm!=null){
			preview_bm.recycle();
			preview_bm = null;
		}
		preview_bm =  getBitmapFromView();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		preview_bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] bytes = stream.toByteArray();
		// アクティビティ間で画像データを置いてく
		Intent intent = new Intent(this,AddIconToScreenActivity.class);
		intent.putExtra("BMP", bytes);
		this.startActivityForResult(intent,101);
	}

	// save diy icon 
	private void saveMediaEntry(){
		// The spinner is shown while saving and hidden on success by shareDiyIcon or on the
		// failure branch.
		mProgressBar.setVisibility(View.VISIBLE);
		Calendar cal = Calendar.getInstance ();
	    
		// The file name is the current time down to the second with underscores, plus ".png". Two
		// saves within the same second get the same name, and the second write replaces the first
		// file.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy_MM_dd_HH_mm_ss" );
		String fileName = sdf.format(cal.getTime())+".png";
		// Builds a path in a fixed folder under external storage.
		File fileSave = makeFileImageWithName("DIY IconStyle", fileName);

		try{
			if(preview_bm!=null){
				preview_bm.recycle();
				preview_bm = null;
			}
			preview_bm = getBitmapFromView();
			String savedPath = saveImageToSdCard(fileSave, preview_bm);

			// saveImageToSdCard returns null when the write fails, so this test decides between
			// sharing and the alert.
			if(savedPath!=null && !savedPath.equals("")){
				MediaScannerConnection scanner = new MediaScannerConnection(this,null);
				scanner.connect();
				// Registers the new file with the media scanner so media apps can list it.
				MediaScannerConnection.scanFile(this, new String[]{fileSave.getAbsoluteFile().toString()}, null, null);
				scanner.disconnect();
				// Stored before shareDiyIcon so the share dialog's yes button uploads this exact
				// file.
				pathImage = fileSave.getAbsoluteFile().toString();
				shareDiyIcon();

			}else{
				final AppMsg appMsg = AppMsg.makeText(this, R.string.save_error, AppMsg.STYLE_ALERT);
				appMsg.setLayoutGravity(Gravity.TOP);
				appMsg.show();
				mProgressBar.setVisibility(View.INVISIBLE);

				destroyDrawingCache();
				if(preview_bm!=null){
					preview_bm.recycle();
					preview_bm = null;
				}
			}


		}catch(Exception e){
			e.printStackTrace();
			destroyDrawingCache();
			if(preview_bm!=null){
				preview_bm.recycle();
				preview_bm = null;
			}
		}

	}

	/**
	 * Renders one layer at full size into an ARGB bitmap, then scales it without filtering to a
	 * seventh per side; for example, 700 by 700 becomes 100 by 100.
	 */
	private Bitmap getLayerPreviewFromView(View view){
		/////// get bitmap from DrawingView ////////
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		view.draw(canvas);
		return Bitmap.createScaledBitmap(returnedBitmap,view.getWidth()/7,view.getHeight()/7,false);

	}

	/**
	 * Composites every layer into one new ARGB bitmap sized from drawView1, painting in list order
	 * so that index 2 lands on top. Each call allocates, so callers recycle the previous bitmap
	 * held in preview_bm.
	 */
	private Bitmap getBitmapFromView(){
		/////// get bitmap from DrawingView ////////
		int w = drawView1.getWidth();
		int h = drawView1.getHeight();

		Bitmap returnedBitmap = Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		for(DrawingView v: drawViewList){
			v.draw(canvas);
		}
		return returnedBitmap;
	}

	/**
	 * Returns <external storage>/<fixed folder>/<nameDir>/<fileName> as a File. Folders are
	 * created with mkdirs, whose result is not checked, and nothing is written here.
	 */
	private File makeFileImageWithName(String nameDir, String fileName) {
		// CREATE A DIRECTORY AND THE FILE ////
		File directory = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/GirlsCamera/" + nameDir);
		if (!directory.exists()) {
			directory.mkdirs();
		}

		return new File(directory, fileName);
	}

	/**
	 * Encodes the bitmap in memory first, then writes the bytes in one call, and the finally
	 * closes the stream even when the write fails. Returns the absolute path on success. Returns
	 * null on FileNotFoundException, for example when the folder is missing, or on any other
	 * IOException.
	 */
	private String saveImageToSdCard(File file, Bitmap bm){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		try {
			OutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(bytes.toByteArray());
				outStream.flush();
			} finally {
				outStream.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return file.getAbsolutePath();
	}


	/**
	 * Order matters here. shareDiyIconDialog reads preview_bm's size and scales it, so the recycle
	 * at the end has to come after that call.
	 */
	private void shareDiyIcon(){
		mProgressBar.setVisibility(View.INVISIBLE);
		Toast.makeText(this, R.string.save_completed, Toast.LENGTH_LONG).show();

		// Bitmap will be recycle/////
		destroyDrawingCache();	
		// The dialog is shown without blocking, but resizedBitmap is built before this call
		// returns, so recycling preview_bm afterwards leaves the preview intact.
		shareDiyIconDialog();
		
		
		if(preview_bm!=null){
			preview_bm.recycle();
			preview_bm = null;
		}

	}


	/**
	 * Builds the share dialog around a 480 by 480 preview. Yes uploads the saved file, and cancel
	 * resets the drawing.
	 */
	private void shareDiyIconDialog() {

		
		int width = preview_bm.getWidth();
		int height = preview_bm.getHeight();
		// The axes scale separately, so the preview is always 480 by 480 and the aspect ratio is
		// not kept. For example, 720 by 540 gives factors 0.667 and 0.889.
		float scaleWidth = (float)480 / width;
		float scaleHeight = (float)480 / height;
				Matrix matrix = new Matrix();	
		matrix.postScale(scaleWidth, scaleHeight);
		if(resizedBitmap!=null){
			resizedBitmap.recycle();
			resizedBitmap = null;
		}
	    resizedBitmap = Bitmap.createBitmap(preview_bm, 0, 0, width, height, matrix, false);
		LayoutInflater inflater = LayoutInflater.from(this);
		AlertDialog.Builder shareDialogBuilder = new AlertDialog.Builder(this);
		View dialogview = inflater.inflate(R.layout.share_dialog,null);

		ImageView previewImage = (ImageView)dialogview.findViewById(R.id.imageView);
		previewImage.setImageBitmap(resizedBitmap);

		shareDialogBuilder.setTitle(R.string.share_everyone);
		shareDialogBuilder.setView(dialogview);

		shareDialogBuilder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// uidを取得
				String currentUID = preferences.getString("uid", "");
				// Missing preference values come back as empty strings.
				String postStampCategory = preferences.getString("stampCategory","");
				String locale = DeviceInfo.getLocale();
				// pathImage is set only after a successful save. Otherwise the error goes through
				// the same callback a failed upload would use.
				if (pathImage != null && postStampCategory != null) {
				
						//APIのURL
						String url = "https://www.icon-share.example/api/icon_categories/"+postStampCategory+"/diy_icons/create";
						// The category key forms part of the upload address and is passed to
						// PostImage as well. The result comes back through callbackReturn or
						// callbackReturnError.
						PostImage postImage = new PostImage(DrawingActivity.this, pathImage, url, "DIY_IconStyle", postStampCategory, currentUID, postStampCategory,locale);
						postImage.upload();
						postImage.registerCallback(DrawingActivity.this);
					
				}else{
					DrawingActivity.this.callbackReturnError();
				}
			}
		});



		// Declining resets the drawing and the layers in the same way as a successful upload does.
		shareDialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				startNew();
				// 新レイヤーで描き始めるために状態を整える
				toggle1.setChecked(true);
				toggle2.setChecked(true);
				toggle3.setChecked(true);
				drawTouchView.setNowLayerNum(drawViewList.get(2).getLayerNum());
				nowLayerNumText.setText(String.valueOf(drawTouchView.getNowLayerNum()));
			}
		});

		final AlertDialog shareDialog = shareDialogBuilder.create();
		shareDialog.show();
		
		
		
	}
	
	/**
	 * The result from AddIconToScreenActivity is not examined beyond the superclass call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
		/**
		 * Called by PostImage on success. It shows an info banner at the top, then resets to a
		 * blank drawing with all boxes checked and list index 2 current.
		 */
		@Override
		public void callbackReturn(){
			final AppMsg appMsg = AppMsg.makeText(this, R.string.share_completed, AppMsg.STYLE_INFO);
			appMsg.setLayoutGravity(Gravity.TOP);
			appMsg.show();

			// 新規描画にする
			startNew();
			// 新レイヤーで描き始めるために状態を整える
			toggle1.setChecked(true);
			toggle2.setChecked(true);
			toggle3.setChecked(true);
			drawTouchView.setNowLayerNum(drawViewList.get(2).getLayerNum());
			nowLayerNumText.setText(String.valueOf(drawTouchView.getNowLayerNum()));
		}
		/**
		 * Shows only an error banner and keeps the drawing, so the user can save or share again.
		 */
		@Override
		public void callbackReturnError(){
			final AppMsg appMsg = AppMsg.makeText(this, R.string.error, AppMsg.STYLE_ALERT);
			appMsg.setLayoutGravity(Gravity.TOP);
			appMsg.show();
		}

		/**
		 * Back does not close the screen directly. It vibrates for 100 ms and asks for
		 * confirmation.
		 */
		@Override
		public void onBackPressed() {
        	Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        	vibrator.vibrate(100);
        	showCloseAlert();
        }
	
	
	/**
	 * Confirmation before leaving the drawing.
	 */
	private void showCloseAlert(){            
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);
        // Not cancelable, so back presses and outside taps cannot dismiss it. Yes requests a
        // garbage collection, then finishes through superFinish.
        builder.setMessage(R.string.exit_draw)
               .setCancelable(false)
               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       System.gc();
                       superFinish();
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * Inside the dialog's anonymous listener, super refers to the listener's own superclass. This
	 * wrapper lets that listener reach the activity's inherited finish.
	 */
	public void superFinish() {
		super.finish();
	}
	/**
	 * Requests a garbage collection before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	// テンプレート選択dialog
	public void showTemplateDialog(CategoryData item){
		// Shows the two template thumbnails of item. Picking one overlays its full image on
		// templateView, and the negative button hides the overlay. The button lookups come after
		// show() because that is when the dialog installs its content view.
		final AlertDialog.Builder templateDialog = new AlertDialog.Builder(this);

		// 値設定
		templateDialog.setTitle(getString(R.string.template))
		.setView(this.getLayoutInflater().inflate(R.layout.dialog_template_chooser,null))
		.setMessage(getString(R.string.select_one_item))
		.setNegativeButton(getString(R.string.not_show_template), new Dialog.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				templateView.setVisibility(View.GONE);
				Analytics.sendButtonEvent(DrawingActivity.this, "Template_close");
			}
		}); 

		// show ダイアログ
		AlertDialog dialog = templateDialog.create();
		dialog.show();
		// Each button is a square a quarter of the display width, for example 270 px on a 1080 px
		// display, with 10 dp margins and padding.
		int buttonW = getWindowManager().getDefaultDisplay().getWidth()/4;
		int spacing = DpToPx(getApplicationContext(), 10);


		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonW,buttonW);
		params.gravity = Gravity.TOP;
		params.bottomMargin=spacing;
		params.leftMargin=spacing;
		params.rightMargin=spacing;

		ImageButton templateButton1 = (ImageButton)dialog.findViewById(R.id.templateIcon1);
		ImageButton templateButton2 = (ImageButton)dialog.findViewById(R.id.templateIcon2);

		templateButton1.setImageResource(item.templateIcon1Id);
		templateButton1.setLayoutParams(params);
		templateButton1.setPadding(spacing, spacing, spacing, spacing);
		templateButton1.setScaleType(ScaleType.CENTER_CROP);
		templateButton1.setOnClickListener(new TemplateClickListener(item.templateImage1Id,dialog));

		templateButton2.setImageResource(item.templateIcon2Id);
		templateButton2.setLayoutParams(params);
		templateButton2.setPadding(spacing, spacing, spacing, spacing);
		templateButton2.setScaleType(ScaleType.CENTER_CROP);
		templateButton2.setOnClickListener(new TemplateClickListener(item.templateImage2Id,dialog));


	}

	// テンプレートの選択リスナー
	class TemplateClickListener implements OnClickListener{

		/**
		 * id is the full-size template drawable. A click shows it in the overlay and then closes
		 * the chooser.
		 */
		int id;
		Dialog dialog;
		public TemplateClickListener(int id, AlertDialog d){
			this.id = id;
			dialog = d;
		}

		@Override
		public void onClick(View v) {
			Analytics.sendButtonEvent(DrawingActivity.this, "Template_icon");
			templateView.setImageResource(id);

			templateView.setVisibility(View.VISIBLE);
			dialog.dismiss();
		}
	}

	/**
	 * Applies one width and the erase flag to every layer.
	 */
	class BrushSizeClickListener implements OnClickListener {

		float brushSize;
		boolean erase;
		Dialog dialog;

		public BrushSizeClickListener(float brushSizeValue, boolean isErase, Dialog brushDialog){
			brushSize = brushSizeValue;
			erase = isErase;
			dialog = brushDialog;
		}

		@Override
		public void onClick(View v) {
			for(DrawingView view: drawViewList){
				view.setErase(erase);
				view.setBrushSize(brushSize);
				// The width is recorded as the last brush size only when drawing. After erasing,
				// paintClicked therefore restores the earlier drawing width, not the eraser width.
				if(!erase){
					view.setLastBrushSize(brushSize);
				}
				dialog.dismiss();
			}
		}		
	}

	/**
	 * Ties one dialog row's checkbox to one layer, chosen at construction. That is why the move
	 * buttons and each opening of the dialog install fresh listeners. Unchecking hides the layer
	 * with GONE, and the row background follows.
	 */
	class MyCheckChangeListener implements OnCheckedChangeListener{

		private DrawingView view;
		private FrameLayout bg;

		public MyCheckChangeListener(DrawingView layerView,FrameLayout background){
			view = layerView;
			bg = background;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			view.setVisibility((isChecked)? View.VISIBLE : View.GONE);

			setPreviewButtonBackground(bg, isChecked, view.getLayerNum());
		}

	}

	/**
	 * Multiplies by the screen density and truncates toward zero; for example, 10 dp at density
	 * 2.75 gives 27 px.
	 */
	public static int DpToPx(Context ac, int nDp)
	{
		float scale = ac.getResources().getDisplayMetrics().density;
		return (int) (nDp * scale);
	}

	/**
	 * Divides by the density and truncates; for example, 45 px at density 2 gives 22 dp.
	 */
	public static int PxToDp(Context ac, int nPixel)
	{
		float scale = ac.getResources().getDisplayMetrics().density;
		return (int) (nPixel / scale);
	}


	////////// METHODS from DrawingView //////////////////
	public void startNew(){
		// Clears every layer. drawTouchView.startNew sits inside the loop, so it runs once per
		// layer, three times per call.
		for(DrawingView view : drawViewList){
			view.startNew();
			drawTouchView.startNew();
		}
	}

	/**
	 * Also remembered as currentColor so the picker opens on this colour next time.
	 */
	public void setColor(int color){
		for(DrawingView view : drawViewList){
			view.setColor(color);
		}
		currentColor = color;
	}
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, after the
	 * layers have already received the colour.
	 */
	public void setColor(String color){
		for(DrawingView view : drawViewList){
			view.setColor(color);
		}
		currentColor = Color.parseColor(color);
	}

	/**
	 * Called on each layer after a composite has been captured, both on the success path and on
	 * the failure paths of saveMediaEntry.
	 */
	public void destroyDrawingCache(){
		for(DrawingView view : drawViewList){
			view.destroyDrawingCache();
		}
	}

}
