/*
 * Drives MainActivity under Robolectric as a user would, through clicks, synthetic touches,
 * permission answers and activity results, then checks the views, files, intents, toasts, dialogs
 * and ads that follow. Each test gets a new activity from startFromLauncher, shared with the
 * helpers through the activity field. Every helper that acts runs the main looper afterwards so
 * assertions see posted work. Gestures go through touch, which builds multi-pointer events, and
 * pictures arrive through pick and addGalleryPicture, answered with a file the nested Gallery
 * provider serves.
 */
package com.ralbelio.fake_text_message_meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * NATIVE graphics makes canvases draw real pixels, which drawnColours, the saved JPEG size checks
 * and the decoded bitmaps depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private Intent launch;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startFromLauncher() throws ReflectiveOperationException {
        // As on a device, the public folders lie inside external storage. Each test starts the
        // app anew, so FileProvider's cached roots, which name the last test's folders, go.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // getDeclaredField throws NoSuchFieldException if the support library's FileProvider lacks
        // sCache, which would fail every test in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        // Taken from the package manager, so the test starts whatever the manifest's launcher
        // entry names; startShowsTheEditor checks that it is MainActivity.
        launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives the activity through create, start and resume to a visible window.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // Runs work posted during startup, so each test begins from a settled screen.
        idle();
    }

    @Test
    public void startShowsTheEditor() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        for (int id : new int[]{R.id.LL_meme, R.id.msg, R.id.TV_name, R.id.TV_msg, R.id.ll_top_bar, R.id.LL_rate, R.id.adView}) {
            assertTrue(view(id).isShown());
        }
        assertSame(view(R.id.msg).getParent(), view(R.id.LL_meme));
    }

    @Test
    public void messageEditorChangesNameAndMessage() {
        tap(view(R.id.msg));
        assertTrue(view(R.id.LL_FBI_ET).isShown());

        this.<EditText>view(R.id.ET_FBI).setText("Mulder");
        EditText message = view(R.id.ET_MSG);
        message.setText("The truth is out there");
        // Name and message follow each text change at once, with no confirm step.
        assertEquals("Mulder", this.<TextView>view(R.id.TV_name).getText().toString());
        assertEquals("The truth is out there", this.<TextView>view(R.id.TV_msg).getText().toString());

        // Plays the keyboard's Done key on the message field, which is expected to close the
        // editor panel.
        message.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, view(R.id.LL_FBI_ET).getVisibility());
    }

    @Test
    public void addsOutlinedAndColouredTexts() {
        click(R.id.addText);
        assertTrue(view(R.id.ll_text).isShown());
        // The outline option adds the text directly; the coloured option below needs a swatch
        // click first.
        click(R.id.txt_outline);
        CoustomTextView outlined = texts().get(0);
        assertEquals("Text 1", outlined.getText().toString());
        assertEquals(Color.WHITE, outlined.getCurrentTextColor());
        // The cast holds because the canvas is a RelativeLayout, so a text's place is held in
        // margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) outlined.getLayoutParams();
        assertEquals(200, params.leftMargin);
        assertEquals(400, params.topMargin);
        // White and black pixels in one render show a white fill with a black outline.
        List<Integer> outlinedColours = drawnColours(outlined);
        assertTrue(outlinedColours.contains(Color.WHITE));
        assertTrue(outlinedColours.contains(Color.BLACK));

        int[] swatches = {R.id.black, R.id.white, R.id.red, R.id.bleu, R.id.green, R.id.yellow};
        for (int i = 0; i < swatches.length; i++) {
            click(R.id.addText);
            click(R.id.txt_colored);
            assertTrue(view(R.id.colors).isShown());
            click(swatches[i]);
            // The i-th coloured text is text i + 1, after the outlined one, which relies on
            // texts() keeping child order.
            CoustomTextView text = texts().get(i + 1);
            assertEquals("Text " + (i + 2), text.getText().toString());
            // Each swatch's background must be a ColorDrawable; the text takes its colour.
            assertEquals(((ColorDrawable) view(swatches[i]).getBackground()).getColor(), text.getCurrentTextColor());
        }
        // A coloured text has no outline: the yellow one draws no black.
        assertFalse(drawnColours(texts().get(6)).contains(Color.BLACK));
    }

    @Test
    public void tappedTextIsEditedAndSized() {
        click(R.id.addText);
        click(R.id.txt_outline);
        CoustomTextView text = texts().get(0);
        tap(text);
        assertTrue(view(R.id.LL_ET_text).isShown());
        EditText words = view(R.id.ET_text);
        assertEquals("Text 1", words.getText().toString());

        words.setText("Trust no one");
        assertEquals("Trust no one", text.getText().toString());
        this.<SeekBar>view(R.id.seekBar).setProgress(30);
        assertEquals(120f, text.getTextSize(), 0f);
    }

    @Test
    public void galleryPictureIsSampledAndAdded() throws IOException {
        click(R.id.addImage);
        assertTrue(view(R.id.ll_gallery_net).isShown());
        ImageView picture = addGalleryPicture();
        // 1600 x 1200 asked at 400 x 400 is read at half size.
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // At 4 the short side would be 300, under 400, so 2 is the largest allowed, giving 800 x
        // 600.
        assertEquals(800, bitmap.getWidth());
        assertEquals(600, bitmap.getHeight());
        click(R.id.Rotate);
        assertEquals(90f, picture.getRotation(), 0f);

        // An item that no provider serves gives no cursor: nothing is added.
        ViewGroup canvas = view(R.id.LL_meme);
        int children = canvas.getChildCount();
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gone/1")));
        assertEquals(children, canvas.getChildCount());
    }

    @Test
    public void webSearchLoadsAndBackWalksItsHistory() {
        click(R.id.addImage);
        click(R.id.net_gal);
        assertTrue(view(R.id.ll_google_chose).isShown());
        click(R.id.net_google);
        WebView web = view(R.id.WV_search);
        assertTrue(web.isShown());
        assertEquals("http://www.google.com", shadowOf(web).getLastLoadedUrl());

        openSecondPage(web);
        tap(web);
        activity.onBackPressed();
        // With history behind it, back steps the web view back once instead of asking to quit.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchPictureIsShownSelected() {
        addFromNet(R.id.pic_google);
        ImageView picture = view(R.id.IV_search);
        assertTrue(picture.isShown());
        int width = picture.getLayoutParams().width;
        tap(view(R.id.Wp));
        assertEquals(width + 15, picture.getLayoutParams().width);
    }

    @Test
    public void touchDragsStretchesScalesAndTurns() throws IOException {
        View block = view(R.id.msg);
        touch(block, MotionEvent.ACTION_DOWN, 10, 10);
        touch(block, MotionEvent.ACTION_MOVE, 60, 110);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) block.getLayoutParams();
        // The margins take the finger's movement, 60 - 10 and 110 - 10, from where it went down.
        assertEquals(50, params.leftMargin);
        assertEquals(100, params.topMargin);
        // A second finger 100 px from the first starts a pinch; touch marks it as pointer 1 going
        // down.
        touch(block, MotionEvent.ACTION_POINTER_DOWN, 0, 0, 100, 0);
        // Fingers held apart over several moves keep the scale that their gap gives.
        touch(block, MotionEvent.ACTION_MOVE, 0, 0, 200, 0);
        touch(block, MotionEvent.ACTION_MOVE, 0, 0, 200, 0);
        // Scale is the gap now over the gap when the second finger went down: 200 / 100 = 2.
        assertEquals(2f, block.getScaleX(), 0.001f);

        click(R.id.addText);
        click(R.id.txt_outline);
        CoustomTextView text = texts().get(0);
        touch(text, MotionEvent.ACTION_DOWN, 100, 0);
        touch(text, MotionEvent.ACTION_POINTER_DOWN, 100, 0, 0, 0);
        // Seen from the second finger at 0, 0, the first moves from 100, 0 to 0, 100, a quarter
        // turn, so 90 degrees.
        touch(text, MotionEvent.ACTION_MOVE, 0, 100, 0, 0);
        touch(text, MotionEvent.ACTION_MOVE, 0, 100, 0, 0);
        // Runs main-looper work falling due in the next 100 ms before the angle is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(90f, text.getRotation(), 0.001f);

        addFromNet(R.id.pic_google);
        for (View picture : new View[]{view(R.id.IV_search), addGalleryPicture()}) {
            touch(picture, MotionEvent.ACTION_DOWN, 0, 0);
            touch(picture, MotionEvent.ACTION_POINTER_DOWN, 0, 0, 100, 100);
            touch(picture, MotionEvent.ACTION_MOVE, 0, 0, 150, 200);
            touch(picture, MotionEvent.ACTION_MOVE, 0, 0, 150, 200);
            // Pictures scale each axis on its own: the x gap 100 to 150 gives 1.5, the y gap 100
            // to 200 gives 2.
            assertEquals(1.5f, picture.getScaleX(), 0.001f);
            assertEquals(2f, picture.getScaleY(), 0.001f);
        }
    }

    @Test
    public void sizeButtonsStepAndRepeatWhileHeld() throws IOException {
        click(R.id.addText);
        click(R.id.txt_colored);
        click(R.id.black);
        CoustomTextView text = texts().get(0);
        // Read after the swatch click, so only Wp changes the size from here.
        float size = text.getTextSize();
        View grow = view(R.id.Wp);
        tap(grow);
        // A tap is a down and an up at once and gives one step, so the release adds no click of
        // its own.
        assertEquals(size + 1, text.getTextSize(), 0f);

        touch(grow, MotionEvent.ACTION_DOWN, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
        touch(grow, MotionEvent.ACTION_UP, 0, 0);
        // 950 ms held gives 8 steps: the one at the down plus 7 repeats.
        assertEquals(size + 8, text.getTextSize(), 0f);
        // A further second after release adds nothing, so lifting the finger stopped the repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(size + 8, text.getTextSize(), 0f);

        ImageView picture = addGalleryPicture();
        int height = picture.getLayoutParams().height;
        int width = picture.getLayoutParams().width;
        // Hm acts on the picture added last, trimming its height by 15 px and leaving the width.
        tap(view(R.id.Hm));
        assertEquals(height - 15, picture.getLayoutParams().height);
        assertEquals(width, picture.getLayoutParams().width);
    }

    @Test
    public void rotateTurnsTheSelectedTextAQuarter() {
        click(R.id.addText);
        click(R.id.txt_outline);
        CoustomTextView text = texts().get(0);
        // The fourth turn wraps 270 to 0, not 360.
        for (float expected : new float[]{90, 180, 270, 0}) {
            click(R.id.Rotate);
            assertEquals(expected, text.getRotation(), 0f);
        }
    }

    @Test
    public void deleteRemovesTheSelectedTextAndClosesPanels() {
        click(R.id.addText);
        click(R.id.txt_outline);
        tap(texts().get(0));
        assertTrue(view(R.id.LL_ET_text).isShown());
        click(R.id.Del);
        assertTrue(texts().isEmpty());
        // Deleting also resets the panels: editor and rating prompt hide, the top bar shows.
        assertEquals(View.GONE, view(R.id.LL_ET_text).getVisibility());
        assertEquals(View.GONE, view(R.id.LL_rate).getVisibility());
        assertTrue(view(R.id.ll_top_bar).isShown());
    }

    @Test
    public void saveWritesTheCanvasAsJpeg() {
        InterstitialAd ad = MainActivity.mInterstitialAd;
        assertTrue(ad.isLoaded());
        click(R.id.Download);
        // Download asks for storage with request code 90; grant answers yes and runs the save.
        grant(90);

        File[] saved = memesFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("FBI_\\d+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(view(R.id.LL_meme).getWidth(), jpeg.getWidth());
        assertEquals(view(R.id.LL_meme).getHeight(), jpeg.getHeight());
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // The new file is passed to the media scanner, which indexes it for galleries.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        // Saving puts a new object in the static interstitial field.
        assertNotSame(ad, MainActivity.mInterstitialAd);
    }

    @Test
    public void shareSavesAndOffersTheJpeg() throws IOException {
        click(R.id.Share);
        // Share asks with request code 80 and writes a fixed file name, unlike the numbered save
        // names.
        grant(80);

        assertTrue(new File(memesFolder(), "FBImemes_shared.jpg").isFile());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider authority.
        assertEquals("com.ralbelio.fake_text_message_meme.provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Reading it back through the resolver proves FileProvider maps the URI to the saved
            // canvas.
            assertEquals(view(R.id.LL_meme).getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void refusedOrInterruptedPermissionToasts() {
        click(R.id.Download);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The last request's code and permissions are answered with one denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(memesFolder().exists());

        click(R.id.gal);
        request = shadowOf(activity).getLastRequestedPermission();
        // An empty results array, as when a request is interrupted, gets its own message.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals("STORAGE Permission Needed", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rateStoresRatedAndOpensTheStore() {
        click(R.id.iv_rate);
        assertEquals(1, activity.getSharedPreferences("rating", Context.MODE_PRIVATE).getInt("rated", 0));
        assertEquals(View.GONE, view(R.id.LL_rate).getVisibility());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("market://details?id="));
    }

    @Test
    public void laterOnlyClosesThePrompt() {
        click(R.id.iv_later);
        assertEquals(View.GONE, view(R.id.LL_rate).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Later writes nothing, so the key is absent rather than 0, which getInt alone could not
        // tell apart.
        assertFalse(activity.getSharedPreferences("rating", Context.MODE_PRIVATE).contains("rated"));
    }

    @Test
    public void backClosesPanelsThenAsksBeforeClosing() {
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.LL_rate).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no panel open, back asks first; the activity stays alive until the positive button.
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialIsShownEverySixtySeconds() {
        InterstitialAd ad = MainActivity.mInterstitialAd;
        assertTrue(ad.isLoaded());
        // idleFor moves the looper clock on and runs what falls due: at 59 s nothing has, at 60 s
        // the tick replaces the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertSame(ad, MainActivity.mInterstitialAd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(ad, MainActivity.mInterstitialAd);
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
    }

    // Rules the jobs rest on

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAboveTheRequest() {
        // 400 x 300 already has a side under 400, so the size stays 1.
        assertEquals(1, MainActivity.calculateInSampleSize(bounds(400, 300), 400, 400));
        // At 4, 4000 x 3000 reads as 1000 x 750, both at least 400; 8 would give 375 on the short
        // side.
        assertEquals(4, MainActivity.calculateInSampleSize(bounds(4000, 3000), 400, 400));
        // A side of 300, under 400, keeps it at 1 though the other side is ten times the request.
        assertEquals(1, MainActivity.calculateInSampleSize(bounds(4000, 300), 400, 400));
    }

    @Test
    public void sizeStepsSwapAxesAtQuarterTurns() throws IOException {
        ImageView picture = addGalleryPicture();
        click(R.id.Rotate);
        // After a quarter turn the picture's layout height lies across the screen, so Wp is
        // expected to grow height, not width.
        int width = picture.getLayoutParams().width;
        int height = picture.getLayoutParams().height;
        tap(view(R.id.Wp));
        assertEquals(width, picture.getLayoutParams().width);
        assertEquals(height + 15, picture.getLayoutParams().height);

        // A second turn, 180 degrees, puts the axes back, so Wp grows the width again.
        click(R.id.Rotate);
        tap(view(R.id.Wp));
        assertEquals(width + 15, picture.getLayoutParams().width);
    }

    @Test
    public void deleteAndRotateActByTheSelectedKind() throws IOException {
        ImageView gallery = addGalleryPicture();
        addFromNet(R.id.pic_google);
        View search = view(R.id.IV_search);
        click(R.id.Rotate);
        // The search picture is selected last, and Rotate turns neither it nor the gallery
        // picture.
        assertEquals(0f, search.getRotation(), 0f);
        assertEquals(0f, gallery.getRotation(), 0f);
        click(R.id.Del);
        assertEquals(View.GONE, search.getVisibility());
        // Delete only hides the search picture; it stays a child of the canvas.
        assertSame(view(R.id.LL_meme), search.getParent());

        tap(gallery);
        click(R.id.Del);
        // A gallery picture, once tapped to select it, is removed from the canvas.
        assertNull(gallery.getParent());

        addFromNet(R.id.net_google);
        click(R.id.Del);
        assertEquals(View.GONE, view(R.id.WV_search).getVisibility());
    }

    @Test
    public void backWalksWebHistoryBeforeClosingPanels() {
        addFromNet(R.id.net_google);
        WebView web = view(R.id.WV_search);
        openSecondPage(web);
        click(R.id.addText);

        // Back walks web history even with the text panel open; only the next back closes that
        // panel.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(view(R.id.ll_text).isShown());
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.ll_text).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adTickStopsOnPause() {
        InterstitialAd ad = MainActivity.mInterstitialAd;
        // After pause no swap happens in two minutes, so the 60 s tick does not run while paused.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertSame(ad, MainActivity.mInterstitialAd);
    }

    // Helpers

    private static void idle() {
        // Robolectric's main looper runs posted work only when told; idle runs all that is due now
        // without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The generic return lets callers assign without a cast; a wrong target type fails with
     * ClassCastException, and an unknown id gives null.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after the click lets posted work land before the caller asserts.
        idle();
    }

    /**
     * Opens the add-image panel, switches to its net options, then picks net_google for the web
     * search or pic_google for the search picture.
     */
    private void addFromNet(int choice) {
        click(R.id.addImage);
        click(R.id.net_gal);
        click(choice);
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    /** Sends one touch event with a pointer at each x, y pair, raw and view coordinates alike. */
    private static void touch(View view, int action, float... xy) {
        // An odd count of values drops the last one.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1 in argument order, matching their indexes.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Marks pointer index 1 as the one going down, 5 | 1 << 8, so callers give the new
            // finger as the second pair.
            action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; meta state, buttons, device, edges, source and flags
        // are 0 and precisions 1. The event goes straight to the view, so no window offset
        // applies.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    /**
     * Keeps only CoustomTextView children of the canvas, in child order.
     */
    private List<CoustomTextView> texts() {
        List<CoustomTextView> texts = new ArrayList<>();
        ViewGroup canvas = view(R.id.LL_meme);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof CoustomTextView) {
                texts.add((CoustomTextView) canvas.getChildAt(i));
            }
        }
        return texts;
    }

    private static List<Integer> drawnColours(View view) {
        // Renders the view at its laid-out size through the app's own capture method.
        Bitmap bitmap = MainActivity.loadBitmapFromView(view, view.getWidth(), view.getHeight());
        List<Integer> colours = new ArrayList<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Every pixel goes in, repeats included; callers only test membership.
                colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours;
    }

    private void grant(int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Checks that the last request used the expected code (100 gallery, 90 save, 80 share)
        // before granting it.
        assertEquals(requestCode, request.requestCode);
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** Plays the web: the search page and a page opened from it stand in the view's history. */
    private static void openSecondPage(WebView web) {
        // Two entries give the web view a page to go back to.
        shadowOf(web).pushEntryToHistory("http://www.google.com");
        web.loadUrl("http://www.google.com/search?q=meme");
        shadowOf(web).pushEntryToHistory("http://www.google.com/search?q=meme");
    }

    private static File memesFolder() {
        return new File(Environment.getExternalStorageDirectory(), "FBImemes");
    }

    private static BitmapFactory.Options bounds(int width, int height) {
        // Only the sizes are set, as a decode with inJustDecodeBounds would fill them.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    /** Picks a 1600 x 1200 picture in the gallery app that Gallery plays, from addImage's panel. */
    private ImageView addGalleryPicture() throws IOException {
        Intent pick = pick();

        // The picture lives in the app's cache folder, where Gallery's query looks for it by name.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 1600 x 1200 bitmap; only its size matters to the sampling checks.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers Gallery under the authority gallery, which the result URI below names.
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/" + file.getName())));
        idle();
        ViewGroup canvas = view(R.id.LL_meme);
        // The message block stays in front, so the new picture is just behind it.
        return (ImageView) canvas.getChildAt(canvas.getChildCount() - 2);
    }

    /** Opens the picker from addImage's panel; it lists the photos on shared storage. */
    private Intent pick() {
        click(R.id.addImage);
        click(R.id.gal);
        // The gallery asks for storage with request code 100; the picker starts only once it is
        // granted.
        grant(100);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        return pick;
    }

    /** Plays the gallery app: a picked item's DATA column names the file in the cache folder. */
    public static class Gallery extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores projection, selection and order, always giving one row with only the DATA
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The path is rebuilt from the URI's last segment inside this context's cache folder.
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are unsupported: insert gives null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
