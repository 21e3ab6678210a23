/*
 * Drives HotstarActivity under Robolectric against the local HTTPS server from VoteServer, and
 * checks what the server's answer, the connection state and taps lead to on screen and in the
 * "Bigg Boss" preferences. A test picks a data folder, either the sample or a copy with members
 * changed by served. launch then restarts the server on that folder, opens the activity from its
 * launcher intent and waits for the progress dialog to close. The dialog helpers act on the latest
 * shown dialog, so press and title refer to whatever opened last.
 */
package com.welveno.s3vote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import votes.VoteServer;

@RunWith(RobolectricTestRunner.class)
public class HotstarActivityTest {

    /** The sample data of the vote server stand-in. */
    private static final Path SAMPLE = Paths.get("stubs/server/data");
    /**
     * Today's date as year-month-day, computed once when the class loads and used as a preferences
     * key for the day's votes: 0 leaves none, 1 leaves one, and removing it starts a new day with
     * 50.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private HotstarActivity activity;
    /**
     * The preferences the tests seed before a launch (email, loyal, today's key) and read back
     * afterwards (url, email, per-contestant counts).
     */
    private SharedPreferences prefs;

    @Before
    public void openPrefs() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Bigg Boss", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void launchShowsTheDaysContestants() throws Exception {
        launch(SAMPLE);
        assertEquals(View.VISIBLE, view(R.id.vote_now).getVisibility());
        assertNotNull(view(R.id.indicator).getAnimation());
        assertEquals("Asha", text(R.id.name_v1));
        assertEquals("Esha", text(R.id.name_v5));
        assertEquals("", text(R.id.name_v6));
        assertFalse(view(R.id.item_v6).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.item_v6).getVisibility());
        assertEquals(View.GONE, view(R.id.item_v7).getVisibility());
        assertEquals(View.GONE, view(R.id.item_v4).getVisibility());
        assertEquals(View.GONE, view(R.id.item_v8).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.item_v3).getVisibility());
        // The app is expected to save this URL under "url" once the answer arrives.
        assertEquals("https://votes.example/bb/s3/shows", prefs.getString("url", null));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // waitFor gives up silently after 200 rounds of 50 ms, about 10 s, so the assertEquals
        // below is what fails if the photo never arrives.
        waitFor(() -> photoColour(R.id.img_v1) == 0xFFE53935); // 1.png, fetched by Glide
        assertEquals(0xFFE53935, photoColour(R.id.img_v1));
    }

    @Test
    public void rowOneHidesTheSecondRowAndColumnTwoTheLastColumns() throws Exception {
        // With one row of two columns only cells one and two should remain, so cells three to
        // eight must all be gone.
        launch(served("{row: '1', column: '2'}"));
        for (int id : new int[] {R.id.item_v3, R.id.item_v4, R.id.item_v5, R.id.item_v6, R.id.item_v7, R.id.item_v8}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        assertEquals(View.VISIBLE, view(R.id.item_v2).getVisibility());
    }

    @Test
    public void offlineLaunchAsksToConnectAndOkFinishes() throws Exception {
        offline();
        launch(SAMPLE);
        assertEquals("No Internet Connection", title());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorOrNoAnswerSaysOopsAndOkFinishes() throws Exception {
        // An empty folder holds no files, so VoteServer answers 404 to every request.
        launch(folder.newFolder().toPath());
        assertEquals("Oops..", title());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        server.stop(0); // no answer at all: the connection fails
        // open, not launch, keeps the stopped server, so this request fails outright instead of
        // getting a 404.
        open();
        // A ProgressDialog as the latest dialog would mean no error dialog followed it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("Oops..", title());
    }

    @Test
    public void stoppedVotingShowsTheStopBarWithTheDaysText() throws Exception {
        Path stopped = served("{vote: 'STOP'}");
        launch(stopped);
        assertEquals(View.VISIBLE, view(R.id.vote_now).getVisibility());
        assertEquals(View.GONE, view(R.id.vote_btn).getVisibility());
        assertEquals(R.drawable.stop, shadowOf(((ImageView) view(R.id.indicator)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.Lgrey), ((ColorDrawable) view(R.id.vote_now).getBackground()).getColor());
        assertEquals("Voting is closed on weekends", text(R.id.txt1));
        assertEquals("Voting will open after Monday's episode", text(R.id.txt2));

        // 4 days plus 12 hours is 108 hours, or 388,800,000 ms after the epoch; with this clock
        // the same STOP answer must give the opening texts instead of the weekend ones.
        SystemClock.setCurrentTimeMillis(Duration.ofDays(4).plusHours(12).toMillis()); // Monday 5 January 1970, noon
        launch(stopped);
        assertEquals("Vote for your favourite contestant", text(R.id.txt1));
        assertEquals("Voting starts at 10:30 PM", text(R.id.txt2));
    }

    @Test
    public void closedVotingShowsTheServersMessage() throws Exception {
        // A CLOSED answer is expected to show its msg member as the dialog's message.
        launch(served("{vote: 'CLOSED', msg: 'Back next season'}"));
        assertEquals("Hotstar Voting Closed", title());
        assertEquals("Back next season", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void requiredUpdateShowsTheOutdateScreenAndOpensTheUpdate() throws Exception {
        launch(served("{version: '3.1', outdate: 'YES'}"));
        assertEquals("Update Required", title());
        assertFalse(shadowOf(dialog()).isCancelable());
        // OK is expected both to show the outdate screen, which holds exit_btn, and to open the
        // app's update address.
        press(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(activity.findViewById(R.id.exit_btn));
        assertOpened("https://votes.example/bb/s3/app");
    }

    @Test
    public void availableUpdateOpensOnYesAndWaitsOnLater() throws Exception {
        // With outdate NO, Yes must open the address given in the answer's update_url member.
        Path available = served("{version: '3.1', outdate: 'NO', update_url: 'https://votes.example/new'}");
        launch(available);
        assertEquals("Update Available", title());
        press(AlertDialog.BUTTON_POSITIVE);
        assertOpened("https://votes.example/new");

        launch(available);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        // Later must start nothing; assertOpened above already took the intent that Yes started,
        // so any intent here is new.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void outdateScreenUpdatesAndExits() throws Exception {
        launch(served("{version: '3.1', outdate: 'YES'}"));
        press(AlertDialog.BUTTON_POSITIVE);
        // Takes the intent OK started, so assertOpened below reads the one from the update button.
        shadowOf(activity).getNextStartedActivity();
        view(R.id.update_btn).performClick();
        assertOpened("https://votes.example/bb/s3/app");
        view(R.id.exit_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voteButtonAsksOnceForAValidEmailThenOpensTheSheet() throws Exception {
        launch(SAMPLE);
        view(R.id.vote_btn).performClick();
        Dialog login = dialog();
        EditText email = login.findViewById(R.id.email);
        // An invalid address gives a toast and must leave the login dialog open.
        email.setText("not an email");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid email address !!!", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        email.setText("fan@example.com");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(login.isShowing());
        // A valid address is saved under "email", and the login dialog gives way to the vote
        // sheet.
        assertEquals("fan@example.com", prefs.getString("email", null));
        assertSheet(View.VISIBLE);

        view(R.id.close).performClick();
        // With an email saved, the button goes straight to the sheet; the latest dialog is still
        // the first login dialog, so no new one opened.
        view(R.id.vote_btn).performClick();
        assertSheet(View.VISIBLE);
        assertEquals(login, dialog());

        view(R.id.close).performClick();
        offline();
        view(R.id.vote_btn).performClick();
        shadowOf(getMainLooper()).idle();
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No internet connection. Please try again", snackbar.getText().toString());
    }

    @Test
    public void closeAndBackHideTheSheetAndBackThenFinishes() throws Exception {
        openSheet();
        // Close hides the sheet: assertSheet expects the sheet invisible, the dim gone and the ad
        // back.
        view(R.id.close).performClick();
        assertSheet(View.INVISIBLE);

        view(R.id.vote_btn).performClick();
        // The first back only closes the open sheet; the second, with no sheet open, finishes the
        // activity.
        pressBack();
        assertSheet(View.INVISIBLE);
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void votesCountDownToTheDailyLimit() throws Exception {
        openSheet();
        tap(R.id.item_v1);
        assertEquals("1 VOTE", text(R.id.count_v1));
        // The daily limit is 50: one vote leaves 49, and count texts are singular for 1 and plural
        // above that.
        assertEquals("You have 49 votes left today", text(R.id.status1));
        tap(R.id.item_v1);
        assertEquals("2 VOTES", text(R.id.count_v1));
        assertEquals(2, prefs.getInt("v1", 0));
        // 2 votes for cell one plus 47 for cell two make 49, leaving one; the next tap makes 50
        // and brings cell two's count to 48.
        for (int i = 0; i < 47; i++) {
            tap(R.id.item_v2);
        }
        assertEquals("You have 1 vote left today", text(R.id.status1));
        tap(R.id.item_v2);
        assertEquals("48 VOTES", text(R.id.count_v2));
        assertEquals("You have no votes left!", text(R.id.status1));
        assertEquals("You can vote again tomorrow", text(R.id.status2));
        // Spending the day's last vote is expected to mark the user "yes" under "loyal".
        assertEquals("yes", prefs.getString("loyal", null));
        for (int id : new int[] {R.id.item_v1, R.id.item_v2, R.id.item_v3, R.id.item_v4, R.id.item_v5, R.id.item_v6, R.id.item_v7, R.id.item_v8}) {
            assertFalse(view(id).isEnabled());
            assertEquals(0.6f, view(id).getAlpha(), 0f);
        }
        // A tap on a disabled cell must not add a vote.
        tap(R.id.item_v1);
        assertEquals("2 VOTES", text(R.id.count_v1));
    }

    @Test
    public void secondDayOfSpentVotesTagsTheUserLoyal() throws Exception {
        // Seeds a user already marked "yes" with one vote left today, so a single tap spends the
        // last vote of a second day.
        prefs.edit().putString("loyal", "yes").putInt(TODAY, 1).commit();
        openSheet();
        tap(R.id.item_v3);
        assertEquals("true", prefs.getString("loyal", null));
        boolean tagged = false;
        // OneSignal is not initialized in tests, so its logged complaint is the evidence that a
        // tag change was tried.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            tagged |= String.valueOf(item.msg).contains("You must initialize OneSignal before modifying tags!");
        }
        assertTrue(tagged);
    }

    @Test
    public void theDaysVotesSurviveARelaunchAndANewDayStartsAfresh() throws Exception {
        openSheet();
        tap(R.id.item_v2);
        tap(R.id.item_v2);
        launch(SAMPLE);
        assertEquals("2 VOTES", text(R.id.count_v2));
        assertEquals("You have 48 votes left today", text(R.id.status1));

        // Setting today's key to 0 empties the day's votes, while cell two's count stays at 2.
        prefs.edit().putInt(TODAY, 0).commit();
        launch(SAMPLE);
        assertEquals("You have no votes left!", text(R.id.status1));
        assertFalse(view(R.id.item_v1).isEnabled());
        assertEquals("2 VOTES", text(R.id.count_v2));

        // Removing today's key starts a fresh day: 50 votes, the count hidden and "v2" reset to 0;
        // the default of -1 shows that the key was written, not missing.
        prefs.edit().remove(TODAY).commit();
        launch(SAMPLE);
        assertEquals("You have 50 votes left today", text(R.id.status1));
        assertEquals(View.GONE, view(R.id.count_v2).getVisibility());
        assertEquals(0, prefs.getInt("v2", -1));
    }

    @Test
    public void adBannerFollowsItsListener() throws Exception {
        launch(SAMPLE);
        AdView ad = (AdView) view(R.id.adView);
        // loadAd calls no listener here (see AdView), so the test fires the activity's listener
        // itself: a failure must hide the banner and a load must show it.
        ad.getAdListener().onAdFailedToLoad(3);
        assertEquals(View.GONE, ad.getVisibility());
        ad.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    /** Serves the sample data with the given members changed. */
    private Path served(String changes) throws Exception {
        // Reads the sample's hotstar.json and overwrites each top-level member named in changes;
        // org.json accepts the single-quoted, unquoted-key text the tests pass.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(SAMPLE.resolve("bb/s3/hotstar.json")), "UTF-8"));
        JSONObject changed = new JSONObject(changes);
        for (Iterator<String> keys = changed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, changed.get(key));
        }
        // Only hotstar.json is written to the fresh folder, so any other sample file gets a 404
        // from the copy.
        Path root = folder.newFolder().toPath();
        Files.createDirectories(root.resolve("bb/s3"));
        Files.write(root.resolve("bb/s3/hotstar.json"), json.toString().getBytes("UTF-8"));
        return root;
    }

    /** Starts the app from its launcher entry against the vote server stand-in, and waits for its answer. */
    private void launch(Path data) throws Exception {
        // Only one server runs at a time, and VoteServer's tunnel leads to the one started last.
        if (server != null) {
            server.stop(0);
        }
        server = VoteServer.start(data);
        open();
    }

    private void open() throws Exception {
        // The launch intent makes the activity start as it would from the launcher.
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welveno.s3vote");
        // setup() takes the activity through create, start, postCreate, resume and visible.
        activity = Robolectric.buildActivity(HotstarActivity.class, start).setup().get();
        // Taken right after setup; if the latest dialog isn't a ProgressDialog, the wait ends at
        // once.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !(progress instanceof ProgressDialog && progress.isShowing()));
    }

    /** Lets the app's background work (the vote server's answer, Glide) reach the main thread. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms so background threads can progress, then idles the main looper
        // so what they posted runs; it returns after 200 rounds even if done never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private int photoColour(int id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    private void openSheet() throws Exception {
        // A saved email makes the vote button skip the login dialog.
        prefs.edit().putString("email", "fan@example.com").commit();
        launch(SAMPLE);
        view(R.id.vote_btn).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what checkInternetConnection reads as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** A finger's tap on the cell, then the ripple's delay before the click. */
    private void tap(int id) {
        View cell = view(id);
        long now = SystemClock.uptimeMillis();
        // Down and up at (10, 10) in the cell's own coordinates, 50 ms apart, make a short press
        // rather than a long one.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void pressBack() {
        // Both halves are sent because Activity acts on back only when the key is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    private void assertSheet(int visibility) {
        assertEquals(visibility, view(R.id.vote).getVisibility());
        assertEquals(visibility == View.VISIBLE ? View.VISIBLE : View.GONE, view(R.id.dim).getVisibility());
        assertEquals(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, view(R.id.adView).getVisibility());
    }

    private void assertOpened(String url) {
        // Pops the next started intent; if none is pending, this fails with a
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private AlertDialog dialog() {
        // Casts the latest dialog, which throws ClassCastException while a ProgressDialog is the
        // latest.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String title() {
        // The dialogs are AppCompat ones, whose title sits in appcompat's alertTitle view.
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
