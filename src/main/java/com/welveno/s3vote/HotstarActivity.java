/*
 * Runs a screen where the user casts up to 50 votes a day among as many as eight contestant tiles,
 * with the tallies kept in the app's shared preferences. onCreate binds the views and, when
 * online, starts GetData, which downloads a JSON config off the main thread. Its onPostExecute
 * then fills the tiles through set_Data, hides tiles according to the row and column keys, and
 * calls check_date to restore today's tallies. Each tile click goes through a voteN method that
 * raises and saves that tile's count, then update_status spends one vote from the date-keyed
 * allowance. The vote sheet opens through Open, which asks for an email once, and closes through
 * Close or a back press.
 */
package com.welveno.s3vote;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialog;
import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialogListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.onesignal.OneSignal;

import eu.quavevik.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the per-tile views and counters as parallel sets numbered 1 to 8. Tile N's image, name,
 * count label, clickable container, tally field and prefs key "vN" all share that number, so a
 * change to one tile must touch each set.
 */
public class HotstarActivity extends AppCompatActivity {

    /**
     * Per-tile image, name and count views for slots 1 to 8, all looked up in onCreate.
     */
    private ImageView img1, img2, img3, img4, img5, img6, img7, img8;
    private TextView name1, name2, name3, name4, name5, name6, name7, name8;
    private TextView count1, count2, count3, count4, count5, count6, count7, count8;
    /**
     * Clickable tile containers. set_Data disables or hides them, the layout keys in onPostExecute
     * hide groups of them, and Vote_FULL disables and dims all eight.
     */
    private MaterialRippleLayout v1, v2, v3, v4, v5, v6, v7, v8;
    /**
     * url holds the update link from the config and is read by check_update's dialogs and by
     * update(). date is today's day string and is the prefs key for the remaining allowance.
     */
    private String url, date;
    /**
     * Votes left today. It starts at the 50 allowance, is replaced from prefs in check_date and is
     * lowered by update_status; the click handlers only vote while it is above zero.
     */
    private int total_votes = 50;
    /**
     * status1 carries the remaining-vote message; status2 is changed only by Vote_FULL.
     */
    private TextView status1, status2;
    private LinearLayout vote_now;
    /**
     * In-memory tallies for each tile, mirrored in prefs under "v1" to "v8" by the voteN methods
     * and reloaded by retrive_data.
     */
    private int vote1 = 0, vote2 = 0, vote3 = 0, vote4 = 0, vote5 = 0, vote6 = 0, vote7 = 0, vote8 = 0;
    SharedPreferences prefs;
    /**
     * Spinner shown while the config downloads. It is created only on the online path of onCreate
     * and is dismissed by onPostExecute or Server_Busy.
     */
    private ProgressDialog progress;
    private AdView mAdView;
    /**
     * Slide-up panel toggled by Open, Close and onBackPressed; dim is the overlay shown behind it
     * while it is up.
     */
    private RelativeLayout vote_sheet;
    private View dim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotstar);
        // NOSENSOR makes the system ignore the rotation sensor, so turning the device does not
        // rotate this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        vote_sheet = findViewById(R.id.vote);
        // The vote sheet and the status strip both start hidden; vote_now is revealed later by
        // Show, or by the STOP branch once the config arrives.
        vote_sheet.setVisibility(View.GONE);

        vote_now = findViewById(R.id.vote_now);
        vote_now.setVisibility(View.GONE);

        dim = findViewById(R.id.dim);

        v1 = findViewById(R.id.item_v1);
        v2 = findViewById(R.id.item_v2);
        v3 = findViewById(R.id.item_v3);
        v4 = findViewById(R.id.item_v4);
        v5 = findViewById(R.id.item_v5);
        v6 = findViewById(R.id.item_v6);
        v7 = findViewById(R.id.item_v7);
        v8 = findViewById(R.id.item_v8);

        img1 = findViewById(R.id.img_v1);
        img2 = findViewById(R.id.img_v2);
        img3 = findViewById(R.id.img_v3);
        img4 = findViewById(R.id.img_v4);
        img5 = findViewById(R.id.img_v5);
        img6 = findViewById(R.id.img_v6);
        img7 = findViewById(R.id.img_v7);
        img8 = findViewById(R.id.img_v8);

        name1 = findViewById(R.id.name_v1);
        name2 = findViewById(R.id.name_v2);
        name3 = findViewById(R.id.name_v3);
        name4 = findViewById(R.id.name_v4);
        name5 = findViewById(R.id.name_v5);
        name6 = findViewById(R.id.name_v6);
        name7 = findViewById(R.id.name_v7);
        name8 = findViewById(R.id.name_v8);

        count1 = findViewById(R.id.count_v1);
        count2 = findViewById(R.id.count_v2);
        count3 = findViewById(R.id.count_v3);
        count4 = findViewById(R.id.count_v4);
        count5 = findViewById(R.id.count_v5);
        count6 = findViewById(R.id.count_v6);
        count7 = findViewById(R.id.count_v7);
        count8 = findViewById(R.id.count_v8);

        status1 = findViewById(R.id.status1);
        status2 = findViewById(R.id.status2);

        // A tile click spends a vote only while total_votes is above zero; at zero the matching
        // voteN is skipped, so tallies cannot grow past the daily allowance. Example: after 50
        // clicks spread over any tiles, total_votes is 0 and further clicks do nothing.
        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total_votes>0) {
                    vote1();
                }
            }
        });
        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total_votes>0) {
                    vote2();
                }
            }
        });
        v3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total_votes>0) {
                    vote3();
                }
            }
        });
        v4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total_votes>0) {
                    vote4();
                }
            }
        });
        v5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total_votes>0) {
                    vote5();
                }
            }
        });
        v6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total_votes>0) {
                    vote6();
                }
            }
        });
        v7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total_votes>0) {
                    vote7();
                }
            }
        });
        v8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total_votes>0) {
                    vote8();
                }
            }
        });

        // The tallies, the daily allowance, the email, the shows link and the loyalty flag all
        // live in this one private preferences file.
        prefs = getSharedPreferences("Bigg Boss", MODE_PRIVATE);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Formats today as yyyy-MM-dd in the device locale. This string keys the remaining-vote
        // count, so on a new day the key is missing and check_date reads back the full 50.
        date = df.format(new Date());

        //Admob
        if (ExtraActivity.DetectConnection.checkInternetConnection(this)) {
            // Get a reference to the AdView defined in the layout.
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Ad visibility follows the load result: the ad is shown on success and removed on
            // failure, and the same AdRequest is sent again when an ad is closed.
            mAdView.loadAd(adRequest);
            // Set an AdListener.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    mAdView.setVisibility(View.GONE);
                }

                //load new add
                @Override
                public void onAdClosed() {
                    mAdView.loadAd(adRequest);
                }
            });

            progress = new ProgressDialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            progress.setMessage("Connecting to Hotstar Server");
            progress.setCancelable(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // The spinner cannot be cancelled, so the user waits for the config; it stays up until
            // onPostExecute or Server_Busy dismisses it.
            progress.show();
            StrictMode.ThreadPolicy gfgPolicy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // Replaces the thread policy with one that permits every operation, so StrictMode
            // reports nothing for disk or network access on this thread.
            StrictMode.setThreadPolicy(gfgPolicy);

            try {
                String server = "https://votes.example/bb/s3/hotstar.json";
                // Starts the download off the main thread; the result is applied in onPostExecute
                // back on the main thread.
                new GetData().execute(server);
            } catch (Exception err) {
            }
        } else {
            // Offline at launch there is no ad and no download, and the only way out of this
            // non-cancellable alert is OK, which closes the activity.
            AlertDialog.Builder confirm = new AlertDialog.Builder(HotstarActivity.this);
            confirm.setTitle("No Internet Connection");
            confirm.setCancelable(false);
            confirm.setMessage("Connect to the Internet and try again.");
            confirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int a) {
                    finish();
                }
            });
            confirm.create().show();
        }

    }

    /**
     * Downloads the config JSON in doInBackground and applies it in onPostExecute. The body
     * travels through the server_response field rather than through the return value.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        /**
         * Body of the last successful response. It stays null when the status is not 200 or the
         * request throws, and onPostExecute then skips all parsing.
         */
        String server_response;

        @Override
        protected String doInBackground(String... strings) {

            URL url;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL(strings[0]);

                urlConnection = (HttpURLConnection) url
                        .openConnection();

                // getResponseCode sends the request and waits for the status; only HTTP 200 goes
                // on to read the body.
                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    server_response = readStream(urlConnection.getInputStream());
                } else {
                    // This call runs on the background thread, which is why Server_Busy hands its
                    // UI work to the main looper.
                    Server_Busy();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Server_Busy();
            } finally {
                if (urlConnection != null) {
                    // The connection is disconnected whether the read succeeded or threw.
                    urlConnection.disconnect();
                }
            }
            // The return value is always null; onPostExecute reads server_response instead of its
            // parameter.
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            try {
                // A null or empty body means the request failed, and Server_Busy has already shown
                // its alert, so nothing is drawn.
                if (server_response != null && !server_response.equals("")) {

                    JSON json = new JSON(server_response);

                    // Slot 0 sets only the wall image: set_Data ignores the name and status
                    // arguments for it.
                    set_Data(0, "IMG", json.key("wall_img").stringValue(), json.key("status").stringValue());

                    // The vote key picks one of three states. START fills the tiles and the voting
                    // controls, STOP shows the closed banner, and any other value shows a dialog
                    // with the server's msg.
                    if (json.key("vote").stringValue().equals("START")) {

                        // Slots 1 to 8 are filled in order; set_Data disables, blanks and may hide
                        // any slot whose name is nill.
                        set_Data(1, json.key("name1").stringValue(), json.key("img1").stringValue(), json.key("status1").stringValue());
                        set_Data(2, json.key("name2").stringValue(), json.key("img2").stringValue(), json.key("status2").stringValue());
                        set_Data(3, json.key("name3").stringValue(), json.key("img3").stringValue(), json.key("status3").stringValue());
                        set_Data(4, json.key("name4").stringValue(), json.key("img4").stringValue(), json.key("status4").stringValue());
                        set_Data(5, json.key("name5").stringValue(), json.key("img5").stringValue(), json.key("status5").stringValue());
                        set_Data(6, json.key("name6").stringValue(), json.key("img6").stringValue(), json.key("status6").stringValue());
                        set_Data(7, json.key("name7").stringValue(), json.key("img7").stringValue(), json.key("status7").stringValue());
                        set_Data(8, json.key("name8").stringValue(), json.key("img8").stringValue(), json.key("status8").stringValue());

                        // Layout keys trim the grid after set_Data. A row of 1 hides tiles 5 to 8,
                        // a column of 2 hides tiles 3, 4, 7 and 8, and a column of 3 hides tiles 4
                        // and 8. Example: row 1 with column 3 leaves only tiles 1, 2 and 3
                        // visible.
                        if (json.key("row").stringValue().equals("1")) {
                            v5.setVisibility(View.GONE);
                            v6.setVisibility(View.GONE);
                            v7.setVisibility(View.GONE);
                            v8.setVisibility(View.GONE);
                        }

                        if (json.key("column").stringValue().equals("2")) {
                            v3.setVisibility(View.GONE);
                            v4.setVisibility(View.GONE);
                            v7.setVisibility(View.GONE);
                            v8.setVisibility(View.GONE);
                        } else if (json.key("column").stringValue().equals("3")) {
                            v4.setVisibility(View.GONE);
                            v8.setVisibility(View.GONE);
                        }


                        // check_date runs after the tiles are filled because Vote_FULL and
                        // retrive_data write into those same views.
                        check_date();

                        if (progress.isShowing()) {
                            progress.dismiss();
                        }


                    } else if (json.key("vote").stringValue().equals("STOP")) {

                        if (progress.isShowing()) {
                            progress.dismiss();
                        }

                        ((ImageView) findViewById(R.id.indicator)).setImageResource(R.drawable.stop);
                        // STOP greys the status strip, hides the vote button and swaps the
                        // indicator image. vote_now is made visible here because Show is not
                        // called on this path.
                        vote_now.setBackgroundResource(R.color.Lgrey);
                        findViewById(R.id.vote_btn).setVisibility(View.GONE);
                        TextView txt1 = findViewById(R.id.txt1);
                        TextView txt2 = findViewById(R.id.txt2);

                        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH); // the day of the week spelled out completely
                        String day = simpleDateformat.format(System.currentTimeMillis());

                        // The day name is formatted in English, so this comparison works whatever
                        // the device locale. Monday gets the start-time message; every other day
                        // gets the weekend-closed message.
                        if (day.equals("Monday")) {
                            txt1.setText("Vote for your favourite contestant");
                            txt2.setText("Voting starts at 10:30 PM");
                        } else {
                            txt1.setText("Voting is closed on weekends");
                            txt2.setText("Voting will open after Monday's episode");
                        }

                        vote_now.setVisibility(View.VISIBLE);

                    } else {

                        if (progress.isShowing()) {
                            progress.dismiss();
                        }

                        // Any vote value other than START or STOP lands here. The dialog's OK
                        // handler is empty, so the user stays on this screen with the tiles left
                        // as the layout drew them.
                        new TTFancyGifDialog.Builder(HotstarActivity.this)
                                .setTitle("Hotstar Voting Closed")
                                .setMessage(json.key("msg").stringValue())
                                .setPositiveBtnText("OK")
                                .setPositiveBtnBackground("#00796B")
                                .setGifResource(R.drawable.wall)      //pass your gif, png or jpg
                                .isCancellable(true)
                                .OnPositiveClicked(new TTFancyGifDialogListener() {
                                    @Override
                                    public void OnClick() {

                                    }
                                })
                                .build();
                    }

                    // These steps run for every vote state. url is set before check_update, so
                    // that its dialog buttons open the link from this config.
                    prefs.edit().putString("url",json.key("shows_url").stringValue()).apply();

                    url = json.key("update_url").stringValue();
                    check_update(json.key("version").stringValue(), json.key("outdate").stringValue());

                }

            } catch (Exception e) {
            }

        }
    }

    /**
     * Dismisses the spinner and shows a non-cancellable error alert whose OK button finishes the
     * activity.
     */
    private void Server_Busy() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        // Posting to the main looper lets doInBackground call this from its worker thread, because
        // dialogs must be shown on the UI thread.
        mainThread.post(new Runnable() {
            public void run() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }

                AlertDialog.Builder confirm = new AlertDialog.Builder(HotstarActivity.this);
                confirm.setTitle("Oops..");
                confirm.setMessage("Something went wrong. Please try again later.");
                confirm.setCancelable(false);
                confirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int a) {
                        finish();
                    }
                });
                confirm.create().show();
            }
        });

    }

    /**
     * Reads the stream line by line into one string, dropping the line breaks. If a read throws,
     * whatever was read so far is returned.
     */
    private String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    /**
     * Compares the server version with the built-in 3.0 as exact text, so any difference, such as
     * 3.1 or 3.00, counts as an update. A check of YES forces the update, NO offers it, and any
     * other value shows nothing.
     */
    public void check_update(String update, String check) {

        try {

            String version = "3.0";

            if (!version.equals(update)) {
                if (check.equals("YES")) {

                    // Forced update: the dialog cannot be cancelled, and its button swaps the
                    // screen to the outdate layout before opening url in a viewer.
                    new TTFancyGifDialog.Builder(this)
                            .setTitle("Update Required")
                            .setMessage("This version of application is no longer supported. Please update to the latest version.")
                            .setPositiveBtnText("Update")
                            .setPositiveBtnBackground("#fe104d")
                            .setGifResource(R.drawable.eye)      //pass your gif, png or jpg
                            .isCancellable(false)
                            .OnPositiveClicked(new TTFancyGifDialogListener() {
                                @Override
                                public void OnClick() {
                                    setContentView(R.layout.outdate);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);

                                }
                            })
                            .build();

                } else if (check.equals("NO")) {


                    // Optional update: Yes opens url, while Later or cancelling leaves the screen
                    // as it is.
                    new TTFancyGifDialog.Builder(this)
                            .setTitle("Update Available")
                            .setMessage("There is a new version of this application is available. Would you like to Update now?")
                            .setPositiveBtnText("Yes")
                            .setNegativeBtnText("Later")
                            .setPositiveBtnBackground("#00796B")
                            .setNegativeBtnBackground("#fe104d")
                            .setGifResource(R.drawable.eye)      //pass your gif, png or jpg
                            .isCancellable(true)
                            .OnPositiveClicked(new TTFancyGifDialogListener() {
                                @Override
                                public void OnClick() {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                }
                            })
                            .OnNegativeClicked(new TTFancyGifDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();

                }
            }
        } catch (Exception error) {

        }

    }

    /**
     * Opens the stored update link in whatever app handles ACTION_VIEW. Being public and taking a
     * View, it suits an onClick set in a layout; url is set only after a config loads.
     */
    public void update(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Applies one config slot. Code 0 sets the wall image and codes 1 to 8 fill the matching tile.
     * A name of nill empties the tile, and a status of OFF also removes it from the layout;
     * otherwise the tile shows the name and Glide loads img, with the profiler picture as
     * placeholder and error fallback.
     */
    private void set_Data(int code, String name, String img, String status) {

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.profiler)
                .error(R.drawable.profiler)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .dontTransform();

        //Wall Image
        if (code == 0) {
            // An img of nill keeps the wall picture that the layout already shows.
            if (!img.equals("nill")) {
                RequestOptions options2 = new RequestOptions()
                        .placeholder(R.drawable.bbshow)
                        .error(R.drawable.bbshow)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .dontTransform();

                ImageView wall = findViewById(R.id.wall);
                Glide.with(HotstarActivity.this).load(img).apply(options2).into(wall);
            }
        }

        if (code == 1) {
            if (name.equals("nill")) {
                // Empty slot: the tile is disabled so it takes no clicks, and it stays on screen
                // as a blank unless its status is OFF.
                v1.setEnabled(false);
                name1.setText("");
                img1.setImageResource(R.drawable.empty);
                if(status.equals("OFF")){
                    v1.setVisibility(View.GONE);
                }
            } else {
                // A filled slot sets the name and starts the image load with the shared options
                // built above.
                name1.setText(name);
                Glide.with(HotstarActivity.this).load(img).apply(options).into(img1);
            }
        }

        if (code == 2) {
            if (name.equals("nill")) {
                v2.setEnabled(false);
                name2.setText("");
                img2.setImageResource(R.drawable.empty);
                if(status.equals("OFF")){
                    v2.setVisibility(View.GONE);
                }
            } else {
                name2.setText(name);
                Glide.with(HotstarActivity.this).load(img).apply(options).into(img2);
            }
        }

        if (code == 3) {
            if (name.equals("nill")) {
                v3.setEnabled(false);
                name3.setText("");
                img3.setImageResource(R.drawable.empty);
                if(status.equals("OFF")){
                    v3.setVisibility(View.GONE);
                }
            } else {
                name3.setText(name);
                Glide.with(HotstarActivity.this).load(img).apply(options).into(img3);
            }
        }

        if (code == 4) {
            if (name.equals("nill")) {
                v4.setEnabled(false);
                name4.setText("");
                img4.setImageResource(R.drawable.empty);
                if(status.equals("OFF")){
                    v4.setVisibility(View.GONE);
                }
            } else {
                name4.setText(name);
                Glide.with(HotstarActivity.this).load(img).apply(options).into(img4);
            }
        }

        if (code == 5) {
            if (name.equals("nill")) {
                v5.setEnabled(false);
                name5.setText("");
                img5.setImageResource(R.drawable.empty);
                if(status.equals("OFF")){
                    v5.setVisibility(View.GONE);
                }
            } else {
                name5.setText(name);
                Glide.with(HotstarActivity.this).load(img).apply(options).into(img5);
            }
        }

        if (code == 6) {
            if (name.equals("nill")) {
                v6.setEnabled(false);
                name6.setText("");
                img6.setImageResource(R.drawable.empty);
                if(status.equals("OFF")){
                    v6.setVisibility(View.GONE);
                }
            } else {
                name6.setText(name);
                Glide.with(HotstarActivity.this).load(img).apply(options).into(img6);
            }
        }

        if (code == 7) {
            if (name.equals("nill")) {
                v7.setEnabled(false);
                name7.setText("");
                img7.setImageResource(R.drawable.empty);
                if(status.equals("OFF")){
                    v7.setVisibility(View.GONE);
                }
            } else {
                name7.setText(name);
                Glide.with(HotstarActivity.this).load(img).apply(options).into(img7);
            }
        }

        if (code == 8) {
            if (name.equals("nill")) {
                v8.setEnabled(false);
                name8.setText("");
                img8.setImageResource(R.drawable.empty);
                if(status.equals("OFF")){
                    v8.setVisibility(View.GONE);
                }
            } else {
                name8.setText(name);
                Glide.with(HotstarActivity.this).load(img).apply(options).into(img8);
            }
        }

    }

    /**
     * Restores today's state from prefs. A count of 0 means the allowance is spent, exactly 50
     * means no vote has been cast under today's key, and anything in between resumes mid-day. Show
     * runs in every case to reveal the pulsing status strip.
     */
    private void check_date() {

        total_votes = prefs.getInt(date, 50);

        if (total_votes == 0) {
            Vote_FULL();
            // The spent case still reloads the tallies, so the user sees where the votes went.
            retrive_data();
        } else if (total_votes == 50) {
            // A full 50 clears all eight per-tile tallies, since their keys carry no date.
            // Example: 20 votes were cast yesterday, today's key is absent, getInt returns 50, and
            // the old counts are wiped before any vote today.
            vote1 = 0;
            vote2 = 0;
            vote3 = 0;
            vote4 = 0;
            vote5 = 0;
            vote6 = 0;
            vote7 = 0;
            vote8 = 0;

            prefs.edit().putInt("v1", 0).apply();
            prefs.edit().putInt("v2", 0).apply();
            prefs.edit().putInt("v3", 0).apply();
            prefs.edit().putInt("v4", 0).apply();
            prefs.edit().putInt("v5", 0).apply();
            prefs.edit().putInt("v6", 0).apply();
            prefs.edit().putInt("v7", 0).apply();
            prefs.edit().putInt("v8", 0).apply();
        } else {
            // Mid-day, for example with 12 left, the per-tile counts are reloaded and status1
            // shows the remaining 12.
            retrive_data();
            status1.setText("You have " + total_votes + " votes left today");
        }

        Show();

    }

    /**
     * Loads each tile's saved tally into its field and shows the label only when the tally is
     * above zero, with VOTE for 1 and VOTES otherwise. Labels for tallies of zero keep whatever
     * visibility they already have.
     */
    private void retrive_data() {

        vote1 = prefs.getInt("v1", 0);

        if (vote1 > 0) {
            String votes = " VOTES";

            if (vote1 == 1) {
                votes = " VOTE";
            }

            count1.setText(vote1 + votes);
            count1.setVisibility(View.VISIBLE);
        }

        vote2 = prefs.getInt("v2", 0);

        if (vote2 > 0) {
            String votes = " VOTES";

            if (vote2 == 1) {
                votes = " VOTE";
            }
            count2.setText(vote2 + votes);
            count2.setVisibility(View.VISIBLE);
        }

        vote3 = prefs.getInt("v3", 0);

        if (vote3 > 0) {
            String votes = " VOTES";

            if (vote3 == 1) {
                votes = " VOTE";
            }
            count3.setText(vote3 + votes);
            count3.setVisibility(View.VISIBLE);
        }

        vote4 = prefs.getInt("v4", 0);

        if (vote4 > 0) {
            String votes = " VOTES";

            if (vote4 == 1) {
                votes = " VOTE";
            }

            count4.setText(vote4 + votes);
            count4.setVisibility(View.VISIBLE);
        }

        vote5 = prefs.getInt("v5", 0);

        if (vote5 > 0) {
            String votes = " VOTES";

            if (vote5 == 1) {
                votes = " VOTE";
            }

            count5.setText(vote5 + votes);
            count5.setVisibility(View.VISIBLE);
        }

        vote6 = prefs.getInt("v6", 0);

        if (vote6 > 0) {
            String votes = " VOTES";

            if (vote6 == 1) {
                votes = " VOTE";
            }

            count6.setText(vote6 + votes);
            count6.setVisibility(View.VISIBLE);
        }

        vote7 = prefs.getInt("v7", 0);

        if (vote7 > 0) {
            String votes = " VOTES";

            if (vote7 == 1) {
                votes = " VOTE";
            }

            count7.setText(vote7 + votes);
            count7.setVisibility(View.VISIBLE);
        }

        vote8 = prefs.getInt("v8", 0);

        if (vote8 > 0) {
            String votes = " VOTES";

            if (vote8 == 1) {
                votes = " VOTE";
            }

            count8.setText(vote8 + votes);
            count8.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Spends one vote after a tile's tally was saved, and writes the new total under today's key.
     * At zero it locks the tiles; otherwise the status line says vote for exactly 1 and votes for
     * any higher count.
     */
    private void update_status() {
        total_votes--;
        if (total_votes == 0) {
            prefs.edit().putInt(date, total_votes).apply();
            Vote_FULL();

            // Check if you need to send the tags
            try {
                // Counts the days on which the allowance ran out. The first time stores yes, the
                // second stores true and sends the loyal tag through OneSignal, and later times
                // change nothing; a missing value is read as the string null.
                if (prefs.getString("loyal", "null").equals("null")) {
                    prefs.edit().putString("loyal", "yes").apply();
                } else if (prefs.getString("loyal", "null").equals("yes")) {
                    prefs.edit().putString("loyal", "true").apply();
                    OneSignal.sendTag("loyal", "true");
                }
            } catch (Exception ignore) {
            }

        } else {
            prefs.edit().putInt(date, total_votes).apply();
            if (total_votes == 1) {
                status1.setText("You have " + total_votes + " vote left today");

            } else {
                status1.setText("You have " + total_votes + " votes left today");
            }
        }
    }

    //----------------------Vote----------------------------------------------------------
    private void vote1() {
        // Raises this tile's tally, shows it with the singular VOTE at 1, saves it under its own
        // key and then calls update_status. The other voteN methods follow the same steps for
        // their own tile and key.
        vote1++;

        String votes = " VOTES";

        if (vote1 == 1) {
            votes = " VOTE";
        }

        count1.setText(vote1 + votes);
        count1.setVisibility(View.VISIBLE);
        prefs.edit().putInt("v1", vote1).apply();

        update_status();

    }

    private void vote2() {
        vote2++;

        String votes = " VOTES";

        if (vote2 == 1) {
            votes = " VOTE";
        }

        count2.setText(vote2 + votes);
        count2.setVisibility(View.VISIBLE);
        prefs.edit().putInt("v2", vote2).apply();

        update_status();
    }

    private void vote3() {
        vote3++;

        String votes = " VOTES";

        if (vote3 == 1) {
            votes = " VOTE";
        }

        count3.setText(vote3 + votes);
        count3.setVisibility(View.VISIBLE);
        prefs.edit().putInt("v3", vote3).apply();

        update_status();
    }

    private void vote4() {
        vote4++;

        String votes = " VOTES";

        if (vote4 == 1) {
            votes = " VOTE";
        }

        count4.setText(vote4 + votes);
        count4.setVisibility(View.VISIBLE);
        prefs.edit().putInt("v4", vote4).apply();

        update_status();
    }

    private void vote5() {
        vote5++;

        String votes = " VOTES";

        if (vote5 == 1) {
            votes = " VOTE";
        }

        count5.setText(vote5 + votes);
        count5.setVisibility(View.VISIBLE);
        prefs.edit().putInt("v5", vote5).apply();

        update_status();
    }

    private void vote6() {
        vote6++;

        String votes = " VOTES";

        if (vote6 == 1) {
            votes = " VOTE";
        }

        count6.setText(vote6 + votes);
        count6.setVisibility(View.VISIBLE);
        prefs.edit().putInt("v6", vote6).apply();

        update_status();
    }

    private void vote7() {
        vote7++;

        String votes = " VOTES";

        if (vote7 == 1) {
            votes = " VOTE";
        }

        count7.setText(vote7 + votes);
        count7.setVisibility(View.VISIBLE);
        prefs.edit().putInt("v7", vote7).apply();

        update_status();
    }

    private void vote8() {
        vote8++;

        String votes = " VOTES";

        if (vote8 == 1) {
            votes = " VOTE";
        }

        count8.setText(vote8 + votes);
        count8.setVisibility(View.VISIBLE);
        prefs.edit().putInt("v8", vote8).apply();

        update_status();
    }

    /**
     * Locks voting for the day. It updates both status lines, disables all eight tiles and fades
     * them to 60 percent opacity, alongside the total_votes guard in the click handlers.
     */
    private void Vote_FULL() {

        status1.setText("You have no votes left!");
        status2.setText("You can vote again tomorrow");

        v1.setEnabled(false);
        v2.setEnabled(false);
        v3.setEnabled(false);
        v4.setEnabled(false);
        v5.setEnabled(false);
        v6.setEnabled(false);
        v7.setEnabled(false);
        v8.setEnabled(false);

        v1.setAlpha(0.6f);
        v2.setAlpha(0.6f);
        v3.setAlpha(0.6f);
        v4.setAlpha(0.6f);
        v5.setAlpha(0.6f);
        v6.setAlpha(0.6f);
        v7.setAlpha(0.6f);
        v8.setAlpha(0.6f);
    }

    /**
     * When the vote sheet is showing, this slides it down, brings the ad back and removes the dim
     * overlay. The sheet becomes INVISIBLE, which Open treats the same as its starting GONE.
     */
    public void Close(View view) {

        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        if (vote_sheet.getVisibility() == View.VISIBLE) {
            mAdView.setVisibility(View.VISIBLE);
            dim.setVisibility(View.GONE);
            vote_sheet.startAnimation(slideDown);
            vote_sheet.setVisibility(View.INVISIBLE);

        }

    }

    public void exit(View view) {
        finish();
    }

    /**
     * Uses the platform's EMAIL_ADDRESS pattern, and the whole text must match, not just part of
     * it.
     */
    public boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Back closes the vote sheet first when it is visible; only a press while the sheet is hidden
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {

        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        if (vote_sheet.getVisibility() == View.VISIBLE) {
            mAdView.setVisibility(View.VISIBLE);
            vote_sheet.startAnimation(slideDown);
            vote_sheet.setVisibility(View.INVISIBLE);
            dim.setVisibility(View.GONE);
        } else {
            finish();
        }

    }

    /**
     * Opens the vote sheet, but only when online and only once an email is stored. With no email
     * yet, it asks for one in a bottom dialog and calls itself again after saving it, which then
     * takes the sheet branch.
     */
    public void Open(View view) {


        if (ExtraActivity.DetectConnection.checkInternetConnection(this)) {

            // The default string null marks that no email has been saved yet.
            if (prefs.getString("email", "null").equals("null")) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                assert inflater != null;
                final View customView = inflater.inflate(R.layout.login, null);

                final EditText email = customView.findViewById(R.id.email);

                // autoDismiss is off, so an invalid entry leaves the dialog open with a toast, and
                // only a valid address closes it.
                new BottomDialog.Builder(this)
                        .setTitle("Enter your email address")
                        .setCustomView(customView)
                        .setPositiveText("   SUBMIT   ")
                        .setPositiveBackgroundColorResource(R.color.green)
                        .setPositiveTextColorResource(android.R.color.white)
                        .autoDismiss(false)
                        .onPositive(new BottomDialog.ButtonCallback() {
                            @Override
                            public void onClick(BottomDialog dialog) {

                                if (isEmailValid(email.getText())) {

                                    prefs.edit().putString("email", email.getText().toString()).apply();
                                    dialog.dismiss();

                                    // Calling Open again now finds the saved email and slides the
                                    // sheet up; the view argument is not read.
                                    Open(customView);
                                } else {
                                    Toast.makeText(HotstarActivity.this, "Invalid email address !!!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .show();
            } else {
                Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                // The visibility check keeps a second tap from restarting the slide while the
                // sheet is up. The ad is made invisible rather than gone, so it keeps its space in
                // the layout.
                if (vote_sheet.getVisibility() != View.VISIBLE) {
                    mAdView.setVisibility(View.INVISIBLE);
                    vote_sheet.setVisibility(View.VISIBLE);
                    vote_sheet.startAnimation(slideUp);
                    dim.setVisibility(View.VISIBLE);
                }
            }

        }else{
            // Offline taps only show a snackbar and leave the sheet as it is.
            Snackbar snackbar = Snackbar.make(vote_sheet, "No internet connection. Please try again", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * Makes the status strip visible if needed and starts an endless fade on the indicator from 20
     * to 100 percent opacity over 1100 ms, reversing each time. Example: one full pulse, out and
     * back, takes about 2.2 seconds.
     */
    private void Show() {
        if (vote_now.getVisibility() != View.VISIBLE)
            vote_now.setVisibility(View.VISIBLE);

        Animation anim = new AlphaAnimation(0.2f, 1.0f);
        anim.setDuration(1100);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        findViewById(R.id.indicator).startAnimation(anim);

    }
}
