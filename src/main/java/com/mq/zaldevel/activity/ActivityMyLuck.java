/*
 * Hosts GamePlayFragment with a looping R.raw.sound_myluck track that plays only while the
 * activity is in the foreground. onResume starts a new player, onPause stops it, and onDestroy
 * releases the last one.
 */
package com.mq.zaldevel.activity;

import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.fragment.game.GamePlayFragment;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class ActivityMyLuck extends BaseActivity {
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.configureWindow(this.getWindow(), true);

        // Created here so the non-null check in onResume passes; if MediaPlayer.create returns
        // null, no sound plays for the life of the activity.
        player = MediaPlayer.create(this, R.raw.sound_myluck);
        player.setLooping(true);
    }

    @Override
    protected Fragment createRootFragment() {
        return new GamePlayFragment();
    }

    @Override
    public void onBackPressed() {
        // Back on the game screen closes the whole activity; on any other fragment the base class
        // handles it.
        if (getCurrentFragment() instanceof GamePlayFragment) {
            this.finish();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onResume() {
        // A fresh player is built on each resume because onPause stops the current one, and a
        // stopped MediaPlayer cannot start again without being prepared. The old one is released.
        super.onResume();
        if (player != null) {
            player.release();
            player = MediaPlayer.create(this, R.raw.sound_myluck);
            player.setLooping(true);
            player.start();

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }
}
