/*
 * Runs the coin-flip game screen: it loads game settings and playable packages, lets the user pick
 * a package, and sends a play request while a coin animation and looping sound run. The server
 * reply and the animation finish independently. The reply callback sets resultReady through
 * markResultReady, and each completed animation loop checks that flag, so the result or error
 * appears only once both have happened. The fields playing, gamePlay, errorMessage and
 * selectedPackage are shared between click handlers, request callbacks and dialogs, and settings
 * decide whether a confirm dialog comes first and whether play goes through an OTP round.
 */
package com.mq.zaldevel.fragment.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mq.zaldevel.game.adapter.PackageAdapter;
import com.mq.zaldevel.api.ClientException;
import com.mq.zaldevel.dialog.OtpDialog;
import com.mq.zaldevel.game.dialog.ConfirmGameDialog;
import com.mq.zaldevel.game.dialog.GameResultDialog;
import com.mq.zaldevel.model.game.ModelGamePlay;
import com.mq.zaldevel.model.game.ModelGameSetting;
import com.mq.zaldevel.model.game.Package;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GamePlayFragment extends GameHomeFragment implements View.OnClickListener {
    private GifImageView gifImage;
    private GifImageView gifImageBg;
    private Button backButton;
    private RecyclerView packageList;
    private PackageAdapter packageAdapter;
    /**
     * Reply of the latest play request; it is reset to null before each request and set only on
     * success, so showResult treats null as failure.
     */
    ModelGamePlay gamePlay;
    private Package selectedPackage;
    private MediaPlayer mediaPlayer;
    /**
     * Error text from the latest failed play request, taking the server message first and then the
     * exception message; null makes showResult fall back to a generic string.
     */
    String errorMessage = null;
    /**
     * When true (from settings), play first sends an empty OTP and asks the user for the code
     * before the real play request.
     */
    private boolean doubleConfirm;
    /**
     * When true (from settings), a confirm dialog comes before play, both on a package tap and on
     * play again.
     */
    private boolean appConfirm;
    private ConfirmGameDialog confirmDialog;
    private GameResultDialog resultDialog;
    /**
     * Written by the reply callback and read at each animation loop end; both accesses go through
     * synchronized methods on this fragment.
     */
    private boolean resultReady = false;
    /**
     * True from startPlaying until stopPlaying; it blocks package taps and the back key, and makes
     * onResume restart the looping sound.
     */
    private boolean playing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null rootView is returned as is, so setupDailyPrize does not run again:
        // listeners are not re-attached and settings and prizes are not re-requested.
        if (rootView != null) {
            return rootView;
        }
        View view = inflater.inflate(R.layout.frgmt_game_play, container, false);

        setupDailyPrize(view);

        return view;
    }

    private void setupDailyPrize(View v){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        ImageView playGround = (ImageView) v.findViewById(R.id.img_play_ground);
        ViewGroup.LayoutParams param = playGround.getLayoutParams();
        param.width = screenWidth * 2/3;

        // With side margins of one sixth each, the image spans the middle two thirds of the width;
        // on a 1080 px screen the margins are 180 px each, leaving 720 px, and the top margin is
        // 1080/3 = 360 px.
        int margin = screenWidth/6;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, screenWidth/3, margin, -1);
        playGround.setLayoutParams(layoutParams);

        backButton = (Button) v.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        gifImage = (GifImageView) v.findViewById(R.id.gif_image);
        gifImageBg = (GifImageView) v.findViewById(R.id.gif_image_bg);

        // Builds the package list and starts the settings request, which keeps the loading
        // indicator up until the packages arrive.
        setupWeeklyPrize(v);

        // setup tab
        initViews(v);

        LinearLayout tab1 = (LinearLayout) v.findViewById(R.id.tab1);
        tab1.setSelected(true);
        loadDailyPrize(v);
        loadWeeklyPrize(v);
    }

    private void setupWeeklyPrize(View v){
        // No package is chosen until the user taps one; play again later reuses whatever is stored
        // here.
        selectedPackage = null;
        packageList = (RecyclerView) v.findViewById(R.id.recycler_package);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false);
        packageList.setLayoutManager(layoutManager);
        packageAdapter = new PackageAdapter();
        packageAdapter.setListener(new PackageAdapter.OnPackageClickListener() {
            @Override
            public void onPackageClick(final View view, final Package pkg) {
                // Taps during a running round are ignored, so a second request cannot start over
                // the first.
                if (playing) {
                    return;
                }
                // Any earlier player is released first, so only one MediaPlayer is held at a time.
                releaseSound();
                mediaPlayer = MediaPlayer.create(getActivity(), R.raw.sound_choose);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();

                selectedPackage = pkg;
                YoYo.with(Techniques.Shake)
                        .duration(400)
                        .repeat(0)
                        .playOn(view);

                // show confirm
                new Handler().postDelayed( // wait shaking
                        new Runnable() {
                            public void run() {
                                // Runs 300 ms after the tap, before the 400 ms shake ends, and
                                // reads whatever flag loadSettings last stored.
                                if(appConfirm) {
                                    showConfirmDialog(pkg);
                                }else {
                                    playPackage(pkg);
                                }
                            }
                        }, 300);
            }
        });

        packageList.setAdapter(packageAdapter);
        loadSettings();
    }

    private void showConfirmDialog(final Package pkg) {
        // A second tap while the dialog is open does not stack another dialog.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        // The dialog hands the package back in onPlay, which then starts play the same way as
        // without confirmation.
        confirmDialog = new ConfirmGameDialog(getActivity(), pkg);
        confirmDialog.setListener(new ConfirmGameDialog.OnPlayConfirmListener() {
            @Override
            public void onPlay(Package pkg) {
                playPackage(pkg);
            }
        });
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    private void playPackage(final Package pkg) {
        // With double confirm, the first call carries an empty OTP, which requestPlayWithOtp
        // treats as the step that asks the user for a code.
        if(doubleConfirm){
            requestPlayWithOtp(pkg.PACK_CMD, "");
        }else{
            requestPlay(pkg.PACK_CMD);
        }
    }

    private void requestPlay(final String cmd){
        // Clears the flags of any earlier round before the animation starts; playGifAnimation then
        // sets playing back to true through startPlaying.
        playing = false;
        resultReady = false;
        playGifAnimation("flip_coin.gif");

        // Both results are cleared, so only the reply to this request decides what showResult
        // displays.
        gamePlay = null;
        errorMessage = null;
        HashMap<String, Object> params = new HashMap<>();
        params.put("language", sessionApi.language);
        params.put("channel", "ANDROID");
        params.put("msisdn", sessionApi.getIsdn());
        params.put("cmd", cmd);
        // A failure is shown by showResult once the coin stops, not by the session at once.
        sessionApi.silentRequest = true;
        request("wsPlayGame", params, ModelGamePlay.class, new ApiCallback() {
            @Override
            protected void onError(Throwable e) {
                // Only a ClientException yields a message; other errors leave errorMessage null,
                // and the generic text is shown.
                UiUtils.hideLoading();
                if (e instanceof ClientException) {
                    ClientException clientException = (ClientException) e;
                    errorMessage = clientException.getServerMessage();
                    if(errorMessage == null){
                        errorMessage = clientException.getMessage();
                    }
                }
            }

            @Override
            public void onRequestFinish(boolean success, Object data) {
                UiUtils.hideLoading();

                // gamePlay stays null on failure, but markResultReady still runs, so the animation
                // stops at its next loop end and the error is shown.
                if (success && data != null) {
                    gamePlay = (ModelGamePlay) data;
                }
                markResultReady();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            goBack();
        }
    }

    private void loadSettings() {
        // The loading indicator stays up until the settings reply; on failure both flags stay
        // false and the package list stays empty.
        UiUtils.showLoading(getActivity());
        HashMap<String, Object> params = new HashMap<>();
        params.put("language", sessionApi.language);

        request("wsGetSetting", params, ModelGameSetting.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object data) {
                UiUtils.hideLoading();
                if (success && data != null) {
                    ModelGameSetting modelSetting = (ModelGameSetting) data;
                    doubleConfirm = modelSetting.enable_double_confirm;
                    appConfirm = modelSetting.enable_app_confirm;
                    packageAdapter.setPackages(modelSetting.packages);
                }
            }
        });
    }

    private void requestPlayWithOtp(final String cmd, final String otp) {
        // Under double confirm this runs twice per round: first with an empty otp, which shows
        // only a spinner, then with the code from OtpDialog, which runs the coin animation.
        playing = false;
        resultReady = false;

        if (!otp.equals("")) {
            playGifAnimation("flip_coin.gif");
            // Errors of the OTP round are left to showResult; silentRequest is set only in this
            // branch.
            sessionApi.silentRequest = true;
        } else {
            UiUtils.showLoading(getActivity());
        }

        gamePlay = null;
        errorMessage = null;
        HashMap<String, Object> params = new HashMap<>();
        params.put("language", sessionApi.language);
        params.put("channel", "ANDROID");
        params.put("msisdn", sessionApi.getIsdn());
        params.put("cmd", cmd);
        params.put("otp", otp);
        request("wsPlayGame", params, ModelGamePlay.class, new ApiCallback() {
            @Override
            protected void onError(Throwable e) {
                UiUtils.hideLoading();
                if (e instanceof ClientException) {
                    ClientException clientException = (ClientException) e;
                    errorMessage = clientException.getServerMessage();
                    if(errorMessage == null){
                        errorMessage = clientException.getMessage();
                    }
                }
            }

            @Override
            public void onRequestFinish(boolean success, Object data) {
                // The reply to the empty-OTP request is not a game result; on success it only
                // opens the OTP dialog, whose confirm button calls this method again with the
                // entered code.
                if (otp.equals("")) {
                    UiUtils.hideLoading();
                    if (success && data != null) {
                        final OtpDialog dialog = new OtpDialog(getActivity(), new OtpDialog.OtpDialogListener() {
                            @Override
                            public void onPositiveClick(OtpDialog dialog, String edtOTP) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                requestPlayWithOtp(cmd, edtOTP);
                            }
                        });
                        dialog.show();
                    } else {
                        markResultReady();
                    }
                } else { // otp case
                    // As in requestPlay, a null gamePlay after the reply makes showResult show the
                    // error.
                    if (success && data != null) {
                        gamePlay = (ModelGamePlay) data;
                    }
                    markResultReady();
                }
            }
        });
    }

    private void playGifAnimation(String fileName) {
        startPlaying();

        try {
            GifDrawable gifDrawable = new GifDrawable(getActivity().getAssets(), fileName);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    // Each finished loop checks for the reply, and if the reply has not arrived
                    // the check repeats at a later loop end. The visibility test ignores loop ends
                    // that occur after stopPlaying has hidden the view.
                    if (gifImage.getVisibility() == View.VISIBLE) {
                        showResultIfReady();
                    }
                }
            });
            gifImage.setImageDrawable(gifDrawable);
        } catch (Exception ex) {
            Logger.warn("exception playGif: " + ex.getMessage());
        }
    }

    private void showResult() {
        // The vibration and stopPlaying run on both success and failure, so the controls come back
        // either way.
        vibrate(800);
        stopPlaying();

        if(gamePlay != null){
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.sound_result);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            // The result sound still starts when a result dialog is already open; only the second
            // dialog is skipped.
            if (resultDialog != null && resultDialog.isShowing()) {
                return;
            }

            // A full-screen dialog that cannot be dismissed by touching outside; its listener
            // offers play again and share.
            resultDialog = new GameResultDialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen, gamePlay);
            resultDialog.setCanceledOnTouchOutside(false);
            resultDialog.setListener(new GameResultDialog.GameResultListener() {
                @Override
                public void onPlayAgain() {
                    if(appConfirm) {
                        // Play again reuses selectedPackage and follows the same appConfirm path
                        // as a package tap.
                        showConfirmDialog(selectedPackage);
                    }else {
                        playPackage(selectedPackage);
                    }
                }

                @Override
                public void onShare() {
                    onShareClick();
                }
            });
            resultDialog.show();
        }else{
            // The fragment may be detached by the time the animation ends, so the message is shown
            // only while an activity is attached.
            if(getActivity() != null){
                if(errorMessage != null){
                    UiUtils.showMessage(getActivity(), errorMessage);
                } else {
                    UiUtils.showMessage(getActivity(), getString(R.string.msg_error_primary));
                }
            }
        }
    }

    /**
     * Called from the GIF animation listener and synchronized with markResultReady, which the
     * reply callback calls, so resultDialog's ready flag is read and written under the fragment's
     * lock.
     */
    private synchronized void showResultIfReady() {
        if (resultReady) {
            showResult();
        }
    }

    final synchronized void markResultReady() {
        resultReady = true;
    }

    private void vibrate(int duration) {
        // Any failure to get or use the vibrator, such as having no activity, is ignored.
        try {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(duration);
            }
        } catch (Exception ignored) {
        }
    }

    private void startPlaying(){
        playing = true;
        gifImage.setVisibility(View.VISIBLE);
        gifImageBg.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        // The package click listener also returns early while playing is true.
        packageList.setClickable(false);

        releaseSound();
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.sound_choose);
        // The choice sound loops for the whole round until stopPlaying releases it.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    private void stopPlaying(){
        playing = false;
        gifImage.setVisibility(View.GONE);
        gifImageBg.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        packageList.setClickable(true);
        releaseSound();
    }

    private void onShareClick() {
        // Saving the screenshot needs write access to external storage, so sharing runs as the
        // callback passed to runWithPermissions.
        if (isNetworkAvailable()) {
            runWithPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new Runnable() {
                        @Override
                        public void run() {
                            shareToFacebook();
                        }
                    }, null);
        } else {
            UiUtils.showMessage(getActivity(), getString(R.string.msg_no_internet_connection));
        }
    }

    private void shareToFacebook() {
        // Sharing targets only the Facebook app package; if it is absent, the not-installed
        // message is shown.
        if (isPackageInstalled("com.facebook.katana", getActivity().getPackageManager())) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            ArrayList<Uri> photoUris = new ArrayList<>();
            File screenshot = saveScreenshot();
            if (screenshot == null) {
                UiUtils.showMessage(getActivity(), getString(R.string.msg_error_primary));
                return;
            }
            photoUris.add(Uri.fromFile(screenshot));
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);
                intent.setType("*/*");
                intent.setPackage("com.facebook.katana");
                startActivity(intent);
            } catch (Exception ex) {
                // A failing startActivity is reported with the same not-installed message.
                UiUtils.showMessage(getActivity(), getString(R.string.msg_facebook_not_install));
            }
        } else {
            UiUtils.showMessage(getActivity(), getString(R.string.msg_facebook_not_install));
        }
    }

    private File saveScreenshot() {
        Date date = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);

        try {
            // The file name is the current time in milliseconds, so each share writes a new file
            // in the root of external storage.
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + date.getTime() + ".jpg";

            // Captures the result dialog's window rather than the fragment; any Throwable here
            // returns null, and the caller then shows an error.
            View v1 = resultDialog.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File returnFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(returnFile);
            // Saved as JPEG at full quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return returnFile;
        } catch (Throwable e) {
            Logger.warn("Throwable: " + e.getMessage());
            return null;
        }
    }

    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // Flags of 0 request only basic info; a NameNotFoundException means the package is absent.
        boolean found = true;

        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }

    @Override
    protected boolean handleBackPressed() {
        if(playing) { // don't allow back when playing
            // Returning true consumes the key, so the screen cannot be left in the middle of a
            // round.
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause released the sound, so a round still running when the screen returns gets its
        // looping sound restarted.
        if (playing) {
            releaseSound();
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.sound_choose);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The playing flag is kept through pause, so onResume can tell whether to restart the
        // sound.
        releaseSound();
    }

    private void releaseSound() {
        // The null check makes repeated calls harmless, and clearing the field lets the next
        // create replace it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
