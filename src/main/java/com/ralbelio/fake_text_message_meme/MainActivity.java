/*
 * Runs a single-screen meme editor. It has a movable message block whose name and text labels
 * mirror two edit fields, and the user adds text labels, one searched image, gallery images and a
 * web view onto the meme area. These can be dragged, pinched, rotated and resized, and the area is
 * then saved or shared as a JPEG. Every touch listener and toolbar button works through two shared
 * fields: selectedItem holds the id of the last touched or added view, and selectedKind holds its
 * type. Saving, sharing and picking from the gallery first request storage permission, and the
 * real work runs in onRequestPermissionsResult. Banner and interstitial ads load at start, and a
 * one-second handler tick shows an interstitial after every 60 ticks or right after a save or
 * share.
 */
package com.ralbelio.fake_text_message_meme;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * Panels are looked up with findViewById each time a handler needs them rather than cached in
 * fields. One set of gesture fields (mode, oldDist, oldDistX, oldDistY, startAngle, lastScaleX,
 * lastScaleY) lives on the activity and is shared by all four touch listener classes, so a gesture
 * on one view starts from values left by the last gesture on any view.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Offset from the finger's raw position to a text view's left and top margins. TXTListener
     * captures it on ACTION_DOWN and subtracts it on every drag move.
     */
    private int xDelta;
    private int yDelta;
    /**
     * Last id handed to an added text or gallery view. Each addition increments it first, so the
     * first added view gets one more than this starting value and no two added views share an id.
     */
    private int id = 0x46;
    /**
     * Id of the view most recently touched or added. findViewById(selectedItem) is how the seek
     * bar, the ET_text watcher, Del, Rotate and changeSize reach the current selection.
     */
    private int selectedItem = 0;
    /**
     * Counter used only for default labels, so the n-th text added reads Text n. Deleting a text
     * does not lower it, so numbers are never reused.
     */
    private int tv_N = 0;
    /**
     * Type of the current selection: 0 for the message block, 1 for the searched image, 2 for a
     * text, 3 for a gallery image and 4 for the web view. Handlers cast findViewById(selectedItem)
     * according to this value, so every place that sets one of the two fields also sets the other.
     */
    private int selectedKind = 0;

    private AdView mAdView;

    /**
     * Static, so one interstitial is shared across activity instances. showInterstitial,
     * onAdClosed and onPostResume each replace it with a new one that is already loading.
     */
    public static InterstitialAd mInterstitialAd;

    WebView googleview;
    LinearLayout msg;
    CoustomTextView textView;
    ImageView im_move_zoom_rotate;
    ImageView imageGallery;
    ImageView imageView;

    TextView TV_name;
    TextView TV_msg;

    EditText ET_text;
    EditText ET_FBI;
    EditText ET_MSG;
    private ViewGroup rootLayout;

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * PICK_IMAGE serves both as the storage-permission request code and as the gallery-pick
     * activity request code. SAVE_IMAGE and SHARE_IMAGE are used only for permission requests.
     * onRequestPermissionsResult tells the three flows apart by these values.
     */
    private final int PICK_IMAGE = 100;
    private final int SAVE_IMAGE = 90;
    private final int SHARE_IMAGE = 80;

    private Uri file_uri;

    /**
     * Gesture mode shared by all touch listeners. ACTION_DOWN sets DRAG. A second finger landing
     * more than 10 px from the first sets ZOOM. Lifting any extra finger sets NONE.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    /**
     * Finger gap, per-axis gaps and line angle recorded when a second finger lands. The zoom
     * branches divide the new gap by the stored one and then store the new gap, so each move
     * scales relative to the previous move rather than to the start of the pinch.
     */
    private float oldDist = 1f;
    private float oldDistX = 1f;
    private float oldDistY = 1f;
    private float startAngle = 0f;
    /**
     * Scale factors last applied by a zoom move. The two image listeners set both of them, while
     * the message block listener sets only lastScaleX.
     */
    float lastScaleX;
    float lastScaleY;

    private SeekBar seekbar_text_size;

    /**
     * Wiring order matters here. Views and listeners are bound first, then ads start loading, then
     * the message block is sized after layout, then sizing() binds the toolbar buttons. The seek
     * bar gets its starting progress before its listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rootLayout = (ViewGroup) findViewById(R.id.LL_meme);

        TV_name = (TextView) findViewById(R.id.TV_name);
        TV_msg = (TextView) findViewById(R.id.TV_msg);

        ET_FBI = (EditText) findViewById(R.id.ET_FBI);
        ET_MSG = (EditText) findViewById(R.id.ET_MSG);
        // Enter, or the IME Done action, in the message field closes the LL_FBI_ET edit panel and
        // hides the keyboard. Returning false lets the field still run its own handling of the
        // action.
        ET_MSG.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                    edit_LL.setVisibility(View.GONE);
                    hideKeyboard();
                }
                return false;
            }
        });

        // Each edit copies the whole field text into the name label, so the label always mirrors
        // the field instead of receiving only the typed change.
        ET_FBI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TV_name.setText(ET_FBI.getText().toString());
            }
        });

        // Same mirroring as above for the message body: TV_msg always shows the full text of
        // ET_MSG.
        ET_MSG.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                TV_msg.setText(ET_MSG.getText().toString());
            }
        });

        // The banner starts loading at once but is made visible only when onAdLoaded fires, so a
        // failed load leaves it in whatever visibility the layout gives it.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Creating and loading an interstitial here gives showInterstitial a loaded ad to show
        // later. loadInterstitial always loads into the static field, so the field must be
        // assigned before it is called.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        msg = (LinearLayout) findViewById(R.id.msg);
        // Posting defers this until after the first layout, when msg.getWidth() is the measured
        // width. The block then gets RelativeLayout params with that fixed width and wrap-content
        // height, or 600 px wide when the measured width is 10 or less. Only then does it receive
        // msg_LL_listener, whose ACTION_DOWN reads and mutates these params.
        msg.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(msg.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                if (msg.getWidth() > 10) {
                    msg.setLayoutParams(parms);
                } else {
                    parms.width = 600;
                    msg.setLayoutParams(parms);
                }
                msg.setOnTouchListener(new msg_LL_listener());
            }
        });

        googleview = (WebView) findViewById(R.id.WV_search);

        // Touching the web view selects it as kind 4, so Del and onBackPressed act on it, and
        // closes both edit panels. Returning false leaves scrolling and taps to the WebView
        // itself.
        googleview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectedItem = googleview.getId();
                selectedKind = 4;
                LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                edit_LL.setVisibility(View.GONE);
                hideKeyboard();

                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                LL_ET_text.setVisibility(View.GONE);

                return false;
            }
        });


        // Replaces the top bar with the panel that chooses between gallery and web sources,
        // closing the edit panels and the keyboard.
        ImageView addImage = (ImageView) findViewById(R.id.addImage);
        addImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
                LinearLayout LL_gal = (LinearLayout) findViewById(R.id.ll_gallery_net);
                LL_gal.setVisibility(View.VISIBLE);
                LL_Top.setVisibility(View.GONE);

                hideKeyboard();
                LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                edit_LL.setVisibility(View.GONE);

                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                LL_ET_text.setVisibility(View.GONE);
            }
        });

        // From the source chooser, opens the panel that picks between a web page and a searched
        // image. Both the chooser and the top bar are hidden.
        ImageView net_gal = (ImageView) findViewById(R.id.net_gal);
        net_gal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
                LinearLayout LL_gal_net = (LinearLayout) findViewById(R.id.ll_google_chose);
                LinearLayout LL_gal = (LinearLayout) findViewById(R.id.ll_gallery_net);
                LL_gal_net.setVisibility(View.VISIBLE);
                LL_Top.setVisibility(View.GONE);
                LL_gal.setVisibility(View.GONE);

                hideKeyboard();
                LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                edit_LL.setVisibility(View.GONE);

                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                LL_ET_text.setVisibility(View.GONE);
            }
        });

        // Shows the web view with a search page, selected as kind 4.
        ImageView net_google = (ImageView) findViewById(R.id.net_google);
        net_google.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addWeb();
            }
        });

        // Reveals the single searched-image view, selected as kind 1.
        ImageView pic_google = (ImageView) findViewById(R.id.pic_google);
        pic_google.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addImage();
            }
        });

        // The gallery button only asks for storage permission with PICK_IMAGE and restores the top
        // bar. The gallery itself opens from onRequestPermissionsResult once permission is
        // granted.
        ImageView gal = (ImageView) findViewById(R.id.gal);
        gal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
                LinearLayout LL_gal = (LinearLayout) findViewById(R.id.ll_gallery_net);
                LL_gal.setVisibility(View.GONE);
                LL_Top.setVisibility(View.VISIBLE);

                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                LL_ET_text.setVisibility(View.GONE);
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_IMAGE);

            }
        });

        // Opens the text-style panel (outlined or colored) in place of the top bar.
        ImageView addText = (ImageView) findViewById(R.id.addText);
        addText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
                LinearLayout LL_text = (LinearLayout) findViewById(R.id.ll_text);
                LL_text.setVisibility(View.VISIBLE);
                LL_Top.setVisibility(View.GONE);
                hideKeyboard();
                LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                edit_LL.setVisibility(View.GONE);

                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                LL_ET_text.setVisibility(View.GONE);
            }
        });

        // Outlined text is added at once with fixed colors, then the style panel closes and the
        // top bar returns.
        CoustomTextView txt_outlined = (CoustomTextView) findViewById(R.id.txt_outline);
        txt_outlined.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextOutlined();
                LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
                LinearLayout LL_text = (LinearLayout) findViewById(R.id.ll_text);
                LL_text.setVisibility(View.GONE);
                LL_Top.setVisibility(View.VISIBLE);
                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                LL_ET_text.setVisibility(View.GONE);
            }
        });

        // Colored text takes a second step. The color row opens here, and each swatch below calls
        // addText with a color resolved from resources, not a resource id.
        TextView txt_colored = (TextView) findViewById(R.id.txt_colored);
        txt_colored.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout LL_colors = (LinearLayout) findViewById(R.id.colors);
                LinearLayout LL_text = (LinearLayout) findViewById(R.id.ll_text);
                LL_text.setVisibility(View.GONE);
                LL_colors.setVisibility(View.VISIBLE);
                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                LL_ET_text.setVisibility(View.GONE);
            }
        });

        // Each swatch resolves its color through getResources().getColor, so addText receives an
        // ARGB value ready for setTextColor.
        ImageView black = (ImageView) findViewById(R.id.black);
        black.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(getResources().getColor(R.color.black));
            }
        });

        ImageView white = (ImageView) findViewById(R.id.white);
        white.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(getResources().getColor(R.color.white));
            }
        });

        ImageView red = (ImageView) findViewById(R.id.red);
        red.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(getResources().getColor(R.color.red_primary));
            }
        });

        ImageView blue = (ImageView) findViewById(R.id.bleu);
        blue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(getResources().getColor(R.color.blue_primary_dark));
            }
        });

        ImageView green = (ImageView) findViewById(R.id.green);
        green.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(getResources().getColor(R.color.app_green));
            }
        });

        ImageView yellow = (ImageView) findViewById(R.id.yellow);
        yellow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(getResources().getColor(R.color.yellow_primary));
            }
        });

        // Closes every panel and shows the meme area and top bar first, then asks for storage
        // permission. Capturing rootLayout and writing the file happen in
        // onRequestPermissionsResult under SAVE_IMAGE.
        ImageView Download = (ImageView) findViewById(R.id.Download);
        Download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
                LinearLayout LL_gal = (LinearLayout) findViewById(R.id.ll_gallery_net);
                LinearLayout LL_gal_net = (LinearLayout) findViewById(R.id.ll_google_chose);
                LinearLayout LL_text = (LinearLayout) findViewById(R.id.ll_text);
                LinearLayout LL_colors = (LinearLayout) findViewById(R.id.colors);
                LinearLayout LL_FBI_ET = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                RelativeLayout LL_rate = (RelativeLayout) findViewById(R.id.LL_rate);
                RelativeLayout LL_meme = (RelativeLayout) findViewById(R.id.LL_meme);
                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);

                LL_gal.setVisibility(View.GONE);
                LL_gal_net.setVisibility(View.GONE);
                LL_text.setVisibility(View.GONE);
                LL_colors.setVisibility(View.GONE);
                LL_rate.setVisibility(View.GONE);
                LL_FBI_ET.setVisibility(View.GONE);
                LL_ET_text.setVisibility(View.GONE);

                hideKeyboard();
                LL_meme.setVisibility(View.VISIBLE);
                LL_Top.setVisibility(View.VISIBLE);

                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, SAVE_IMAGE);

            }
        });

        // Same panel reset as Download. The capture and the share chooser then run in
        // onRequestPermissionsResult under SHARE_IMAGE.
        ImageView Share = (ImageView) findViewById(R.id.Share);
        Share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
                LinearLayout LL_gal = (LinearLayout) findViewById(R.id.ll_gallery_net);
                LinearLayout LL_gal_net = (LinearLayout) findViewById(R.id.ll_google_chose);
                LinearLayout LL_text = (LinearLayout) findViewById(R.id.ll_text);
                LinearLayout LL_colors = (LinearLayout) findViewById(R.id.colors);
                LinearLayout LL_FBI_ET = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                RelativeLayout LL_rate = (RelativeLayout) findViewById(R.id.LL_rate);
                RelativeLayout LL_meme = (RelativeLayout) findViewById(R.id.LL_meme);
                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);

                LL_gal.setVisibility(View.GONE);
                LL_gal_net.setVisibility(View.GONE);
                LL_text.setVisibility(View.GONE);
                LL_colors.setVisibility(View.GONE);
                LL_rate.setVisibility(View.GONE);
                LL_FBI_ET.setVisibility(View.GONE);
                LL_ET_text.setVisibility(View.GONE);

                hideKeyboard();
                LL_meme.setVisibility(View.VISIBLE);
                LL_Top.setVisibility(View.VISIBLE);
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, SHARE_IMAGE);
            }
        });

        // Stores the rated flag, swaps the rating panel for the meme area and opens the app's
        // store listing through an ACTION_VIEW intent on a market URI.
        ImageView iv_rate = (ImageView) findViewById(R.id.iv_rate);
        iv_rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saverated();
                RelativeLayout LL_rate = (RelativeLayout) findViewById(R.id.LL_rate);
                RelativeLayout LL_meme = (RelativeLayout) findViewById(R.id.LL_meme);
                LL_meme.setVisibility(View.VISIBLE);
                LL_rate.setVisibility(View.GONE);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.ralbelio.fbi_text_message_meme"));
                startActivity(intent);
            }
        });

        // Later only swaps the rating panel for the meme area. No flag is stored, unlike iv_rate.
        ImageView iv_later = (ImageView) findViewById(R.id.iv_later);
        iv_later.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout LL_rate = (RelativeLayout) findViewById(R.id.LL_rate);
                RelativeLayout LL_meme = (RelativeLayout) findViewById(R.id.LL_meme);
                LL_meme.setVisibility(View.VISIBLE);
                LL_rate.setVisibility(View.GONE);
            }
        });

        // Binds the width, height, delete and rotate buttons before the seek bar, which does not
        // depend on them.
        sizing();

        seekbar_text_size = (SeekBar) findViewById(R.id.seekBar);
        // A starting progress of 25 maps to 100 px through the progress times 4 rule below.
        // Because the listener is attached after this call, nothing is resized at start.
        seekbar_text_size.setProgress(25);
        seekbar_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in units of 4 px, so progress 30 sets 120 px on the view named by
                // selectedItem, which is cast to CoustomTextView. TXTListener also calls
                // setProgress when a text is selected, and that fires this method as well, since
                // fromUser is not checked.
                textView = (CoustomTextView) findViewById(selectedItem);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress * 4);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Typing in ET_text rewrites the selected view's text only while selectedKind is 2. For
        // other kinds the field's edits change no view.
        ET_text = (EditText) findViewById(R.id.ET_text);
        ET_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (selectedKind == 2) {
                    textView = (CoustomTextView) findViewById(selectedItem);
                    textView.setText(ET_text.getText().toString());
                }
            }
        });
    }

    /**
     * Straight-line distance between the first two pointers. For example, pointers at (0,0) and
     * (30,40) give 50. The event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0, computed with
     * atan2. For example, pointer 0 at (10,10) and pointer 1 at (0,0) give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Back works in three tiers. If the web view is selected and has history, it steps back in
     * that history. Otherwise, if any panel is open, it closes all panels and shows the meme area
     * and top bar. Otherwise it asks for confirmation before finishing.
     */
    @Override
    public void onBackPressed() {

        LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
        LinearLayout LL_gal = (LinearLayout) findViewById(R.id.ll_gallery_net);
        LinearLayout LL_gal_net = (LinearLayout) findViewById(R.id.ll_google_chose);
        LinearLayout LL_text = (LinearLayout) findViewById(R.id.ll_text);
        LinearLayout LL_colors = (LinearLayout) findViewById(R.id.colors);
        LinearLayout LL_FBI_ET = (LinearLayout) findViewById(R.id.LL_FBI_ET);
        RelativeLayout LL_rate = (RelativeLayout) findViewById(R.id.LL_rate);
        RelativeLayout LL_meme = (RelativeLayout) findViewById(R.id.LL_meme);
        LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);

        // Both conditions are needed: a selected web view with no history falls through to the
        // panel and exit checks.
        if (selectedItem == googleview.getId() && googleview.canGoBack()) {
            googleview.goBack();
        } else if (LL_ET_text.getVisibility() == View.VISIBLE || LL_gal_net.getVisibility() == View.VISIBLE || LL_FBI_ET.getVisibility() == View.VISIBLE || LL_rate.getVisibility() == View.VISIBLE || LL_colors.getVisibility() == View.VISIBLE || LL_gal.getVisibility() == View.VISIBLE || LL_text.getVisibility() == View.VISIBLE) {

            LL_gal.setVisibility(View.GONE);
            LL_gal_net.setVisibility(View.GONE);
            LL_text.setVisibility(View.GONE);
            LL_colors.setVisibility(View.GONE);
            LL_rate.setVisibility(View.GONE);
            LL_FBI_ET.setVisibility(View.GONE);
            LL_ET_text.setVisibility(View.GONE);

            hideKeyboard();
            LL_meme.setVisibility(View.VISIBLE);
            LL_Top.setVisibility(View.VISIBLE);

        } else {
            // finish() runs only after Yes. No passes a null listener, which just dismisses the
            // dialog.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Closing FBI message meme")
                    .setMessage("Are you sure you want to close the application?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }


    /**
     * Drags the message block with one finger and stretches it horizontally with two. It only ever
     * changes X scale and never rotates, though it records startAngle like the other listeners. On
     * ACTION_UP it selects the block as kind 0 and opens its LL_FBI_ET edit panel.
     */
    private final class msg_LL_listener implements View.OnTouchListener {

        /**
         * dx and dy hold the finger-to-margin offset taken on ACTION_DOWN. The drag moves subtract
         * it so the block keeps its position relative to the finger.
         */
        float dx = 0, dy = 0, x = 0, y = 0;
        int startwidth;
        int startheight;
        RelativeLayout.LayoutParams parms;

        public boolean onTouch(View view, MotionEvent event) {

            LinearLayout block = (LinearLayout) view;

            // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match whichever finger caused them.
            int action = event.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    // parms is the block's live params object. The move branches change its
                    // margins in place and set it back on the block.
                    parms = (RelativeLayout.LayoutParams) block.getLayoutParams();
                    startwidth = parms.width;
                    startheight = parms.height;
                    // For example, a touch at raw x 500 on a block with leftMargin 200 gives dx
                    // 300. Moving to raw x 560 then sets leftMargin 260.
                    dx = event.getRawX() - parms.leftMargin;
                    dy = event.getRawY() - parms.topMargin;
                    mode = DRAG;

                    break;
                case MotionEvent.ACTION_UP:
                    // ACTION_UP also ends every drag and pinch, so moving the block selects it and
                    // opens its edit panel as well.
                    selectedItem = block.getId();
                    selectedKind = 0;
                    LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                    edit_LL.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                    LL_ET_text.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    oldDistX = event.getX(1) - event.getX(0);
                    oldDistY = event.getY(1) - event.getY(0);

                    // If the fingers are 10 px apart or less, the mode stays unchanged, so a
                    // near-coincident second touch does not start a pinch.
                    if (oldDist > 10f) {
                        mode = ZOOM;
                    }
                    startAngle = rotation(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // After one finger lifts, the mode stays NONE until the next ACTION_DOWN, so
                    // the remaining finger neither drags nor pinches.
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mode == DRAG) {
                        x = event.getRawX();
                        y = event.getRawY();
                        // The margins follow the finger. The right margin is then set to
                        // leftMargin plus 5 times the width, so leftMargin 100 with width 600
                        // gives 3100. The bottom margin stays 0.
                        parms.leftMargin = (int) (x - dx);
                        parms.topMargin = (int) (y - dy);
                        parms.rightMargin = 0;
                        parms.bottomMargin = 0;
                        parms.rightMargin = parms.leftMargin + (5 * parms.width);
                        block.setLayoutParams(parms);
                    } else if (mode == ZOOM) {
                        // Position comes from the raw x of the primary pointer, and scale from the
                        // signed horizontal gap. A gap of 10 px or less, including a negative gap
                        // when the fingers cross, leaves the scale as it is.
                        if (event.getPointerCount() == 2) {

                            x = event.getRawX();

                            float newDistX = event.getX(1) - event.getX(0);

                            if (newDistX > 10f) {
                                // Ratio of the current horizontal finger gap to the gap last
                                // applied, times the current scale. E.g. gap 200 then 300 at scale
                                // 1 gives 1.5. Results of 0.6 or less are dropped.
                                float scale_X = (newDistX / oldDistX) * block.getScaleX();
                                if (scale_X > 0.6) {
                                    lastScaleX = scale_X;
                                    block.setScaleX(scale_X);
                                    oldDistX = newDistX;
                                }
                            }

                            x = event.getRawX();

                            // The left margin follows the finger offset plus lastScaleX, which
                            // adds only a pixel or two after the int cast. For example, raw 560,
                            // dx 300 and scale 1.5 give 261.
                            parms.leftMargin = (int) (x - dx + lastScaleX);
                            parms.rightMargin = 0;
                            parms.rightMargin = parms.leftMargin + (5 * parms.width);

                            block.setLayoutParams(parms);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Drags text views with one finger and rotates them with two. On ACTION_UP it selects the view
     * by its tag. For a text, it also loads the text size into the seek bar and the text into
     * ET_text, and opens the text panel.
     */
    private final class TXTListener implements View.OnTouchListener {

        float dx = 0, dy = 0, x = 0, y = 0;
        int startwidth;
        int startheight;
        RelativeLayout.LayoutParams parms;
        float angle = 0f;

        public boolean onTouch(View view, MotionEvent event) {
            // The drag branch uses these integer raw coordinates together with the activity's
            // xDelta and yDelta. The float dx and dy are recorded too but only used by other
            // listeners' patterns.
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            int action = event.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // lParams and parms are the same params object of the touched view, read
                    // twice.
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    xDelta = X - lParams.leftMargin;
                    yDelta = Y - lParams.topMargin;
                    parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    startwidth = parms.width;
                    startheight = parms.height;
                    dx = event.getRawX() - parms.leftMargin;
                    dy = event.getRawY() - parms.topMargin;
                    mode = DRAG;

                    break;
                case MotionEvent.ACTION_UP:
                    selectedItem = view.getId();
                    // The tag decides the selection kind: 1 means the searched image, 2 a text,
                    // and any other tag a gallery image. addText and addTextOutlined tag their
                    // views 2.
                    if (view.getTag().toString().equals("1")) {//Image View
                        selectedKind = 1;
                        hideKeyboard();
                        LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                        LL_ET_text.setVisibility(View.GONE);
                        LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                        edit_LL.setVisibility(View.GONE);
                    } else if (view.getTag().toString().equals("2")) {//Text view
                        selectedKind = 2;
                        textView = (CoustomTextView) findViewById(selectedItem);
                        // getTextSize returns pixels, and dividing by 4 reverses the seek bar's
                        // progress times 4 rule. For example, 200 px gives progress 50, and the
                        // resulting seek bar callback writes 200 px back.
                        int progress = (int) textView.getTextSize();
                        seekbar_text_size.setProgress(progress / 4);
                        LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                        LL_ET_text.setVisibility(View.VISIBLE);
                        // selectedKind is already 2 at this point, so the ET_text watcher fires for
                        // this setText and writes the same text back into this view; setting
                        // selectedKind after this line would skip that.
                        ET_text.setText(textView.getText());

                        hideKeyboard();
                        LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                        edit_LL.setVisibility(View.GONE);
                    } else {//gallery image
                        selectedKind = 3;
                        hideKeyboard();
                        LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                        LL_ET_text.setVisibility(View.GONE);
                        LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                        edit_LL.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    oldDistX = event.getX(1) - event.getX(0);
                    oldDistY = event.getY(1) - event.getY(0);

                    if (oldDist > 10f) {
                        mode = ZOOM;
                    }
                    startAngle = rotation(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The left and top margins follow the finger through xDelta and yDelta. The
                    // right and bottom margins are set to -250 on every move.
                    if (mode == DRAG) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = X - xDelta;
                        layoutParams.topMargin = Y - yDelta;
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;
                        view.setLayoutParams(layoutParams);
                    } else if (mode == ZOOM && event.getPointerCount() == 2) {
                        // Difference between the current finger-line angle and the one last
                        // applied; rotationBy adds it to the view's current rotation, and a zero
                        // duration makes the change immediate.
                        angle = rotation(event) - startAngle;
                        x = event.getRawX();
                        y = event.getRawY();
                        view.animate().rotationBy(angle).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                        // Advancing startAngle by the applied angle makes the next move rotate
                        // only by the fresh change. For example, start 10 and now 25 rotates by 15
                        // and stores 25.
                        startAngle += angle;
                        x = event.getRawX();
                        y = event.getRawY();

                        // Reapplies the params taken on ACTION_DOWN, so a rotate move leaves the
                        // margins where the last drag put them.
                        view.setLayoutParams(parms);
                    }
                    break;
            }
            // Invalidating rootLayout after every event, not only moves, redraws the meme area
            // with the updated position or rotation.
            rootLayout.invalidate();
            return true;
        }
    }

    /**
     * Handles the single searched image. One finger drags it, and two fingers stretch it with
     * separate X and Y scales. ACTION_UP selects it as kind 1 and closes both edit panels.
     */
    private final class Google_im_listener implements View.OnTouchListener {

        float dx = 0, dy = 0, x = 0, y = 0;
        int startwidth;
        int startheight;
        RelativeLayout.LayoutParams parms;

        public boolean onTouch(View view, MotionEvent event) {

            ImageView image = (ImageView) view;

            int action = event.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    parms = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    startwidth = parms.width;
                    startheight = parms.height;
                    dx = event.getRawX() - parms.leftMargin;
                    dy = event.getRawY() - parms.topMargin;
                    mode = DRAG;

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    oldDistX = event.getX(1) - event.getX(0);
                    oldDistY = event.getY(1) - event.getY(0);

                    if (oldDist > 10f) {
                        mode = ZOOM;
                    }
                    startAngle = rotation(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_UP:
                    selectedItem = image.getId();
                    selectedKind = 1;
                    LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                    edit_LL.setVisibility(View.GONE);
                    hideKeyboard();
                    LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                    LL_ET_text.setVisibility(View.GONE);

                    break;
                case MotionEvent.ACTION_MOVE:

                    // A drag sets the right margin to left plus 5 widths and the bottom margin to
                    // top plus 10 heights. For example, topMargin 50 with height 400 gives a
                    // bottom margin of 4050.
                    if (mode == DRAG) {
                        x = event.getRawX();
                        y = event.getRawY();
                        parms.leftMargin = (int) (x - dx);
                        parms.topMargin = (int) (y - dy);
                        parms.rightMargin = 0;
                        parms.bottomMargin = 0;
                        parms.rightMargin = parms.leftMargin + (5 * parms.width);
                        parms.bottomMargin = parms.topMargin + (10 * parms.height);
                        image.setLayoutParams(parms);
                    } else if (mode == ZOOM) {
                        if (event.getPointerCount() == 2) {

                            x = event.getRawX();
                            y = event.getRawY();

                            // Signed gaps from pointer 0 to pointer 1 on each axis. For example,
                            // with oldDistX 100 and newDistX 150 at scale 1, lastScaleX becomes
                            // 1.5 and 150 is stored, while a newDistY of -20 resets lastScaleY to
                            // 1.0.
                            float newDistX = event.getX(1) - event.getX(0);
                            float newDistY = event.getY(1) - event.getY(0);

                            if (newDistX > 10f) {
                                float scale_X = (newDistX / oldDistX) * image.getScaleX();
                                if (scale_X > 0.6) {
                                    lastScaleX = scale_X;
                                    oldDistX = newDistX;
                                }
                            } else {
                                // A gap of 10 px or less on an axis snaps that axis back to scale
                                // 1.0 instead of keeping the previous scale.
                                lastScaleX = 1.0f;
                            }

                            if (newDistY > 10f) {
                                float scale_Y = (newDistY / oldDistY) * image.getScaleY();
                                if (scale_Y > 0.6) {
                                    lastScaleY = scale_Y;
                                    oldDistY = newDistY;
                                }
                            } else {
                                lastScaleY = 1.0f;
                            }
                            // Both scales are applied only after both axes are worked out. An axis
                            // whose ratio came to 0.6 or less keeps whatever is in the shared
                            // lastScale field.
                            image.setScaleX(lastScaleX);
                            image.setScaleY(lastScaleY);

                            x = event.getRawX();
                            y = event.getRawY();

                            // Position follows the finger offset plus the scale factors, and the
                            // right and bottom margins are recomputed the same way as in the drag
                            // branch.
                            parms.leftMargin = (int) (x - dx + lastScaleX);
                            parms.topMargin = (int) (y - dy + lastScaleY);
                            parms.rightMargin = 0;
                            parms.bottomMargin = 0;
                            parms.rightMargin = parms.leftMargin + (5 * parms.width);
                            parms.bottomMargin = parms.topMargin + (10 * parms.height);
                            image.setLayoutParams(parms);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Handles added gallery images the same way as the searched image, with a drag and independent
     * X and Y stretching. ACTION_UP selects the image as kind 3 instead of 1.
     */
    private final class Gallery_im_listener implements View.OnTouchListener {

        float dx = 0, dy = 0, x = 0, y = 0;
        int startwidth;
        int startheight;
        RelativeLayout.LayoutParams parms;

        public boolean onTouch(View view, MotionEvent event) {

            ImageView image = (ImageView) view;
            // The drawable must be a BitmapDrawable, which setImageBitmap in onActivityResult
            // provides. Anti-aliasing is switched on at every event so scaled images draw
            // smoothed.
            BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
            drawable.setAntiAlias(true);
            int action = event.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    parms = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    startwidth = parms.width;
                    startheight = parms.height;
                    dx = event.getRawX() - parms.leftMargin;
                    dy = event.getRawY() - parms.topMargin;
                    mode = DRAG;

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    oldDistX = event.getX(1) - event.getX(0);
                    oldDistY = event.getY(1) - event.getY(0);

                    if (oldDist > 10f) {
                        mode = ZOOM;
                    }
                    startAngle = rotation(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_UP:
                    // Selecting kind 3 lets Del remove this view from rootLayout, and lets Rotate
                    // and changeSize act on it through selectedItem.
                    LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                    selectedItem = image.getId();
                    selectedKind = 3;
                    edit_LL.setVisibility(View.GONE);
                    hideKeyboard();
                    LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                    LL_ET_text.setVisibility(View.GONE);

                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mode == DRAG) {
                        x = event.getRawX();
                        y = event.getRawY();
                        parms.leftMargin = (int) (x - dx);
                        parms.topMargin = (int) (y - dy);
                        parms.rightMargin = 0;
                        parms.bottomMargin = 0;
                        parms.rightMargin = parms.leftMargin + (5 * parms.width);
                        parms.bottomMargin = parms.topMargin + (10 * parms.height);
                        image.setLayoutParams(parms);
                    } else if (mode == ZOOM) {
                        if (event.getPointerCount() == 2) {

                            x = event.getRawX();
                            y = event.getRawY();

                            // The zoom math matches Google_im_listener. For example, oldDistY 80
                            // and newDistY 120 at scale 1 give lastScaleY 1.5, and 120 is stored
                            // for the next move.
                            float newDistX = event.getX(1) - event.getX(0);
                            float newDistY = event.getY(1) - event.getY(0);

                            if (newDistX > 10f) {
                                float scale_X = (newDistX / oldDistX) * image.getScaleX();
                                if (scale_X > 0.6) {
                                    lastScaleX = scale_X;
                                    oldDistX = newDistX;
                                }
                            } else {
                                lastScaleX = 1.0f;
                            }

                            if (newDistY > 10f) {
                                float scale_Y = (newDistY / oldDistY) * image.getScaleY();
                                if (scale_Y > 0.6) {
                                    lastScaleY = scale_Y;
                                    oldDistY = newDistY;
                                }
                            } else {
                                lastScaleY = 1.0f;
                            }
                            image.setScaleX(lastScaleX);
                            image.setScaleY(lastScaleY);

                            x = event.getRawX();
                            y = event.getRawY();

                            parms.leftMargin = (int) (x - dx + lastScaleX);
                            parms.topMargin = (int) (y - dy + lastScaleY);
                            parms.rightMargin = 0;
                            parms.bottomMargin = 0;
                            parms.rightMargin = parms.leftMargin + (5 * parms.width);
                            parms.bottomMargin = parms.topMargin + (10 * parms.height);
                            image.setLayoutParams(parms);
                        }
                    }
                    break;
            }
            return true;
        }
    }


    /**
     * Draws v in its current state into a new ARGB_8888 bitmap of the given size. Callers pass
     * rootLayout's measured size, and Bitmap.createBitmap throws IllegalArgumentException when
     * either dimension is 0, as it is before layout.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        v.draw(c);

        return b;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named FBI_ followed by the current time in
     * milliseconds, in the FBImemes folder of external storage, so each save creates a new file.
     * On success it shows a toast, restarts the ad tick count and shows an interstitial, then has
     * the media scanner index the file so galleries list it. Write failures are only logged.
     */
    public void saveBitmap(Bitmap bitmap) {

        long time = System.currentTimeMillis();
        File createFile = new File(Environment.getExternalStorageDirectory(), "FBImemes");
        // If the folder cannot be created, opening the stream below throws FileNotFoundException,
        // which is caught and logged.
        if (!createFile.exists()) {
            createFile.mkdirs();
        }

        File imagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/FBImemes/FBI_" + time + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(getApplicationContext(), "Image saved", Toast.LENGTH_SHORT).show();
            // Zeroing adTicks restarts the 60-tick count, so a timed interstitial does not follow
            // soon after this one.
            adTicks = 0;
            showInterstitial();

            MediaScannerConnection.scanFile(getBaseContext(), new String[]{imagePath.getPath()}, new String[]{"image/jpeg"}, null);

            Log.e("ImageSave", "Saveimage");
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    /**
     * Writes the bitmap to one fixed file name in the FBImemes folder, overwriting the previous
     * share. It then indexes the file, shows an interstitial, and offers a chooser of apps that
     * accept an image through ACTION_SEND.
     */
    public void shareBitmap(Bitmap bitmap) {
        File createFile = new File(Environment.getExternalStorageDirectory(), "FBImemes");
        if (!createFile.exists()) {
            createFile.mkdirs();
        }
        File imagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/FBImemes/FBImemes_shared.jpg");
        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            MediaScannerConnection.scanFile(getBaseContext(), new String[]{imagePath.getPath()}, new String[]{"image/jpeg"}, null);
            adTicks = 0;
            showInterstitial();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpg");
            // The receiving app gets a FileProvider content URI instead of a file path.
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths
            // configured for that authority.
            Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.ralbelio.fake_text_message_meme.provider", imagePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share image using"));

            Log.e("ImageSave", "Saveimage");
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }


    /**
     * Shows the web view, loads a search page into it, and selects it as kind 4. The plain
     * WebViewClient keeps link navigation inside this WebView. The source panels then close and
     * the top bar returns.
     */
    private void addWeb() {
        googleview = (WebView) findViewById(R.id.WV_search);
        googleview.setWebViewClient(new WebViewClient());
        googleview.loadUrl("http://www.google.com");

        selectedItem = googleview.getId();
        selectedKind = 4;
        googleview.setVisibility(View.VISIBLE);

        LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
        edit_LL.setVisibility(View.GONE);

        LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
        LinearLayout LL_gal = (LinearLayout) findViewById(R.id.ll_gallery_net);
        LinearLayout LL_gal_net = (LinearLayout) findViewById(R.id.ll_google_chose);
        LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
        LL_ET_text.setVisibility(View.GONE);

        hideKeyboard();
        LL_gal.setVisibility(View.GONE);
        LL_gal_net.setVisibility(View.GONE);
        LL_Top.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the one searched-image view that already exists in the layout rather than creating a
     * new one. Calling this again reuses the same view, tags it 1 and selects it as kind 1.
     */
    private void addImage() {
        im_move_zoom_rotate = (ImageView) findViewById(R.id.IV_search);
        selectedItem = im_move_zoom_rotate.getId();
        selectedKind = 1;
        im_move_zoom_rotate.setTag("1");
        im_move_zoom_rotate.setVisibility(View.VISIBLE);

        // Runs after layout, so the measured size is known. The view keeps its measured size when
        // wider than 10 px, otherwise it gets 600 by 400. Only then does it receive its touch
        // listener.
        im_move_zoom_rotate.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(im_move_zoom_rotate.getWidth(), im_move_zoom_rotate.getHeight());
                if (im_move_zoom_rotate.getWidth() > 10) {
                    im_move_zoom_rotate.setLayoutParams(parms);
                } else {

                    parms.width = 600;
                    parms.height = 400;
                    im_move_zoom_rotate.setLayoutParams(parms);
                }
                im_move_zoom_rotate.setOnTouchListener(new Google_im_listener());
            }
        });
        im_move_zoom_rotate.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
        edit_LL.setVisibility(View.GONE);

        LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
        LinearLayout LL_gal = (LinearLayout) findViewById(R.id.ll_gallery_net);
        LinearLayout LL_gal_net = (LinearLayout) findViewById(R.id.ll_google_chose);
        LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
        LL_ET_text.setVisibility(View.GONE);

        hideKeyboard();
        LL_gal.setVisibility(View.GONE);
        LL_gal_net.setVisibility(View.GONE);
        LL_Top.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a new outlined text view at margins 200 and 400, with the next id, tag 2 and the label
     * Text n. It selects the view as kind 2 and installs TXTListener on it. msg is then brought
     * back to the front.
     */
    private void addTextOutlined() {
        textView = new CoustomTextView(getBaseContext());
        id++;
        tv_N++;

        selectedItem = id;
        selectedKind = 2;
        textView.setTag("2");

        textView.setId(id);
        textView.setText(MessageFormat.format("Text {0}", tv_N));
        // setTextSize without a unit is in sp, while the seek bar and size buttons work in px.
        textView.setTextSize(50);

        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setStroke(3, R.color.black, Paint.Join.MITER, 10);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(200, 400, 0, 0);

        textView.setLayoutParams(layoutParams);
        textView.setOnTouchListener(new TXTListener());
        LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
        edit_LL.setVisibility(View.GONE);
        rootLayout.addView(textView);
        // Bringing msg to the front keeps the message block drawn above every newly added view.
        msg.bringToFront();
    }

    /**
     * color is a resolved color value, not a resource id.
     */
    private void addText(int color) {
        // Works like addTextOutlined but uses the given color with no stroke. It also closes the
        // color row and returns to the top bar.
        textView = new CoustomTextView(getBaseContext());
        id++;
        tv_N++;

        selectedItem = id;
        selectedKind = 2;
        textView.setTag("2");
        textView.setId(id);

        textView.setText(MessageFormat.format("Text {0}", tv_N));
        textView.setTextSize(50);
        textView.setTextColor(color);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(200, 400, 0, 0);

        textView.setLayoutParams(layoutParams);
        textView.setOnTouchListener(new TXTListener());
        rootLayout.addView(textView);
        LinearLayout LL_colors = (LinearLayout) findViewById(R.id.colors);
        LL_colors.setVisibility(View.GONE);
        LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
        LL_Top.setVisibility(View.VISIBLE);
        LinearLayout LL_FBI_ET = (LinearLayout) findViewById(R.id.LL_FBI_ET);
        LL_FBI_ET.setVisibility(View.GONE);
        msg.bringToFront();
    }

    /**
     * Each request asks for one permission, so only grantResults[0] is checked. An empty result,
     * which the platform gives when the request is interrupted, shows the permission-needed toast
     * without running any flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            int PermissionGranted = grantResults[0];

            if (requestCode == PICK_IMAGE) {
                if (PermissionGranted == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == SAVE_IMAGE) {
                if (PermissionGranted == PackageManager.PERMISSION_GRANTED) {
                    // The capture happens here rather than in the button handler, so the panels
                    // that handler closed have already been hidden.
                    saveBitmap(loadBitmapFromView(rootLayout, rootLayout.getWidth(), rootLayout.getHeight()));
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == SHARE_IMAGE) {
                if (PermissionGranted == PackageManager.PERMISSION_GRANTED) {
                    shareBitmap(loadBitmapFromView(rootLayout, rootLayout.getWidth(), rootLayout.getHeight()));
                } else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
            Log.d(TAG, "onRequestPermissionsResult: " + grantResults.length + permissions.length);
        } else{
            Toast.makeText(getApplicationContext(), "STORAGE Permission Needed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system picker over the external image store. The chosen image comes back through
     * onActivityResult with PICK_IMAGE.
     */
    private void openGallery() {
        hideKeyboard();
        LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
        LL_ET_text.setVisibility(View.GONE);
        LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
        edit_LL.setVisibility(View.GONE);

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, file_uri);
        file_uri = FileProvider.getUriForFile(MainActivity.this, "com.ralbelio.fake_text_message_meme.provider", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "test.jpg"));
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Turns a picked image into a new movable view. It resolves the content URI to a file path
     * through the DATA column, decodes a reduced bitmap, and gives the view the next id with tag
     * 3, selected as kind 3. The view is added to rootLayout, and its size and touch listener are
     * fixed after layout.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
            if (data != null) {
                Uri fileUri = data.getData();
                imageGallery = new ImageView(getBaseContext());

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(fileUri, filePathColumn, null, null, null);
                // If the cursor is null or has no DATA column, the method returns without adding a
                // view, and the ImageView created above is dropped.
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex < 0) {
                    cursor.close();
                    return;
                }
                String imagePath = cursor.getString(columnIndex);

                // Decoding only shrinks by a power of two and never below the 400 by 400 request.
                // For example, a 4000 by 3000 photo decodes at 1000 by 750.
                Bitmap bitmap = decodeSampledBitmapFromFile(imagePath, 400, 400);
                imageGallery.setImageBitmap(bitmap);


                id++;
                selectedItem = id;
                selectedKind = 3;
                imageGallery.setTag("3");

                imageGallery.setId(id);
                imageGallery.post(new Runnable() {
                    @Override
                    public void run() {

                        // Runs after layout. The measured size is kept when wider than 10 px,
                        // otherwise 600 by 600 is used. The touch listener is attached only after
                        // these params are in place.
                        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(imageGallery.getWidth(), imageGallery.getHeight());
                        imageGallery.setLayoutParams(parms);
                        if (imageGallery.getWidth() > 10) {
                            imageGallery.setLayoutParams(parms);
                        } else {
                            parms.width = 600;
                            parms.height = 600;
                            imageGallery.setLayoutParams(parms);

                        }

                        imageGallery.setOnTouchListener(new Gallery_im_listener());
                    }
                });
                imageGallery.setScaleType(ImageView.ScaleType.FIT_XY);
                // The view is added before msg.bringToFront so that the message block still draws
                // on top of it.
                rootLayout.addView(imageGallery);
                msg.bringToFront();
                cursor.close();
            }
        }
    }

    /**
     * BitmapFactory.decodeFile returns null when the path cannot be decoded, and in that case this
     * method returns null as well.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath,
                                                     int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * For example, a 4000 by 3000 image with a 400 by 400 request has halves of 2000 and 1500. The
     * sample size goes 1, then 2, then 4, and stops because 1500 divided by 4 is 375, which is not
     * above 400, so it returns 4. An image already within the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Binds the toolbar that acts on the selection. The four size buttons hand their click action
     * to RepeatListener with 400 and 100, and each action calls changeSize with a 15 px step on
     * one axis and a 1 px text step. Del removes or hides the selection by kind. Rotate turns
     * texts and gallery images by quarter turns.
     */
    private void sizing() {

        ImageView Wp = (ImageView) findViewById(R.id.Wp);
        Wp.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(15, 0, 1);
            }
        }));

        ImageView Wm = (ImageView) findViewById(R.id.Wm);
        Wm.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(-15, 0, -1);
            }
        }));

        ImageView Hp = (ImageView) findViewById(R.id.Hp);
        Hp.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(0, 15, 1);
            }
        }));

        ImageView Hm = (ImageView) findViewById(R.id.Hm);
        Hm.setOnTouchListener(new RepeatListener(400, 100, new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(0, -15, -1);
            }
        }));

        ImageView Del = (ImageView) findViewById(R.id.Del);
        Del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kind 1 only hides the single searched-image view, so addImage can show it again.
                // Kinds 2 and 3 remove the view from rootLayout, and kind 4 hides the web view.
                // Each branch resets selectedKind to 0 but leaves selectedItem unchanged.
                if (selectedKind == 1) {
                    im_move_zoom_rotate.setVisibility(View.GONE);
                    LinearLayout edit_LL = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                    edit_LL.setVisibility(View.GONE);
                    selectedKind = 0;
                } else if (selectedKind == 2) {
                    textView = (CoustomTextView) findViewById(selectedItem);
                    rootLayout.removeView(textView);
                    ET_text = (EditText) findViewById(R.id.ET_text);
                    hideKeyboard();
                    LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                    LL_ET_text.setVisibility(View.GONE);
                    selectedKind = 0;
                } else if (selectedKind == 3) {
                    imageGallery = (ImageView) findViewById(selectedItem);
                    rootLayout.removeView(imageGallery);
                    selectedKind = 0;
                } else if (selectedKind == 4) {
                    googleview.setVisibility(View.GONE);
                    hideKeyboard();
                    selectedKind = 0;
                }
                LinearLayout LL_Top = (LinearLayout) findViewById(R.id.ll_top_bar);
                LinearLayout LL_gal = (LinearLayout) findViewById(R.id.ll_gallery_net);
                LinearLayout LL_gal_net = (LinearLayout) findViewById(R.id.ll_google_chose);
                LinearLayout LL_text = (LinearLayout) findViewById(R.id.ll_text);
                LinearLayout LL_colors = (LinearLayout) findViewById(R.id.colors);
                LinearLayout LL_FBI_ET = (LinearLayout) findViewById(R.id.LL_FBI_ET);
                RelativeLayout LL_rate = (RelativeLayout) findViewById(R.id.LL_rate);
                RelativeLayout LL_meme = (RelativeLayout) findViewById(R.id.LL_meme);

                LinearLayout LL_ET_text = (LinearLayout) findViewById(R.id.LL_ET_text);
                LL_ET_text.setVisibility(View.GONE);
                LL_gal.setVisibility(View.GONE);
                LL_gal_net.setVisibility(View.GONE);
                LL_text.setVisibility(View.GONE);
                LL_colors.setVisibility(View.GONE);
                LL_rate.setVisibility(View.GONE);
                LL_FBI_ET.setVisibility(View.GONE);

                hideKeyboard();
                LL_meme.setVisibility(View.VISIBLE);
                LL_Top.setVisibility(View.VISIBLE);
            }
        });

        ImageView Rotate = (ImageView) findViewById(R.id.Rotate);
        Rotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedKind == 2) {
                    textView = (CoustomTextView) findViewById(selectedItem);
                    int r = (int) textView.getRotation();
                    // Quarter turns cycle 0, 90, 180, 270, 0. A rotation left by a two-finger
                    // turn, such as 30, goes 120, 210, 300 and onward, because only a rotation
                    // whose integer part is 270 wraps back to 0.
                    if (r == 270) {
                        textView.setRotation(0);
                    } else {
                        textView.setRotation(textView.getRotation() + 90);
                    }
                } else if (selectedKind == 3) {
                    imageGallery = (ImageView) findViewById(selectedItem);
                    int r = (int) imageGallery.getRotation();
                    if (r == 270) {
                        imageGallery.setRotation(0);
                    } else {
                        imageGallery.setRotation(imageGallery.getRotation() + 90);
                    }
                }
            }
        });
    }

    /**
     * width and height are pixel steps for image kinds 1 and 3, and textSize is a pixel step for
     * kind 2. Kinds 0 and 4 change nothing.
     */
    private void changeSize(int width, int height, int textSize) {
        if (selectedKind == 1) {
            imageView = (ImageView) findViewById(selectedItem);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            float x = imageView.getX();
            float y = imageView.getY();
            // WRAP_CONTENT and MATCH_PARENT are negative constants, so they are replaced with the
            // measured size before the step is added.
            if (params.width < 0) {
                params.width = imageView.getWidth();
            }
            if (params.height < 0) {
                params.height = imageView.getHeight();
            }
            // A view turned 90 or 270 degrees shows its height across the screen, so the steps
            // swap axes. For example, a 300 by 200 view at 90 degrees given width 15 becomes 300
            // wide and 215 high, which looks 15 px wider on screen.
            if (imageView.getRotation() == 0f || imageView.getRotation() == 180f) {
                params.width = params.width + width;
                params.height = params.height + height;
            } else {
                params.height = params.height + width;
                params.width = params.width + height;
            }
            imageView.setLayoutParams(params);
            // Saving x and y before setLayoutParams and reapplying them afterwards keeps the view
            // where it was drawn while it changes size.
            imageView.setX(x);
            imageView.setY(y);
        } else if (selectedKind == 2) {
            textView = (CoustomTextView) findViewById(selectedItem);
            // The text size changes by 1 px per step from its current pixel size. No minimum or
            // maximum is applied here.
            int size = (int) textView.getTextSize();
            size = size + textSize;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } else if (selectedKind == 3) {
            imageGallery = (ImageView) findViewById(selectedItem);
            ViewGroup.LayoutParams param = imageGallery.getLayoutParams();
            float x = imageGallery.getX();
            float y = imageGallery.getY();
            if (param.width < 0) {
                param.width = imageGallery.getWidth();
            }
            if (param.height < 0) {
                param.height = imageGallery.getHeight();
            }
            if (imageGallery.getRotation() == 0f || imageGallery.getRotation() == 180f) {
                param.width = param.width + width;
                param.height = param.height + height;
            } else {
                param.height = param.height + width;
                param.width = param.width + height;
            }
            imageGallery.setLayoutParams(param);
            imageGallery.setX(x);
            imageGallery.setY(y);
        }
    }

    /**
     * Stores rated as 1 in the private rating preferences. apply() writes to disk asynchronously,
     * and the in-memory value is updated at once.
     */
    private void saverated() {
        SharedPreferences.Editor editor = getSharedPreferences("rating", MODE_PRIVATE).edit();
        editor.putInt("rated", 1);
        editor.apply();
    }

    /**
     * Seconds counted by mRunnable since the last interstitial. saveBitmap and shareBitmap also
     * reset it.
     */
    private int adTicks;
    private Handler mHandler = new Handler();
    // Ticks every second and shows an interstitial after 60 ticks.
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting before the count keeps the tick running until removeCallbacks in onPause
            // or onStop. Only onStart posts it, so a pause followed by a resume without a stop
            // leaves it stopped.
            mHandler.postDelayed(this, 1000);
            adTicks += 1;
            if (adTicks >= 60) {
                adTicks = 0;
                showInterstitial();
            }

        }
    };

    /**
     * If no loaded ad exists, nothing is shown now. Instead the field gets a new interstitial and
     * a fresh load, which drops any load already under way.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
        }
    }

    /**
     * Builds an interstitial for the fixed ad unit id. Its listener creates and loads the next one
     * whenever the shown ad is closed, so an ad is normally ready for the next showInterstitial
     * call. Load and failure callbacks do nothing.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();
            }
        });
        return interstitialAd;
    }

    /**
     * Always loads into the static field, so callers assign mInterstitialAd before calling this.
     */
    private void loadInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the once-a-second tick whenever the activity becomes visible.
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the tick here and in onStop keeps interstitials from being triggered while the
        // activity is not in front.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Each resume replaces an interstitial that is not yet loaded with a new one that starts
        // loading, including one whose load is still under way.
        if (!mInterstitialAd.isLoaded()) {
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
        }
    }

    /**
     * Clears focus from ET_text only. Hiding uses ET_text's window token, which is the window
     * every field here shares, so the keyboard closes whichever field opened it.
     */
    private void hideKeyboard() {
        ET_text = (EditText) findViewById(R.id.ET_text);
        ET_text.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(ET_text.getWindowToken(), 0);
        }
    }

}
