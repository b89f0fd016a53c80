/*
 * Shows a camera scanner inside this fragment and hands the first decoded text to a
 * caller-supplied QrScanListener, which also supplies the header title and the hint message.
 * setCallback must be called before the view is created, because onCreateView and getTitle use the
 * listener without a null check. On a decode the fragment beeps, passes on the text, stops the
 * scanner and goes back.
 */
package com.mq.zaldevel.fragment.buy;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import barcode.scanner.ScanCallback;
import barcode.scanner.ScannerFragment;
import com.google.zxing.Result;
import com.mq.zaldevel.base.BaseFragment;
import com.vtg.app.mymytel.R;

public class QrScanFragment extends BaseFragment {

    public interface QrScanListener {
        void onCodeScanned(String code);

        String getTitle();

        String getHint();
    }

    private QrScanListener cb;
    private ScannerFragment scanner;

    public QrScanFragment setCallback(QrScanListener cb) {
        this.cb = cb;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgmt_qr_scan, container, false);
        initHeader(view);
        backgroundView.setBackgroundResource(com.brirodor.R.drawable.transparent);
        TextView txt = view.findViewById(R.id.txt_message);
        String hint = this.cb.getHint();
        // The layout's default message stays when the listener gives a null or empty hint.
        if (hint != null && hint.length() > 0) {
            txt.setText(hint);
        }
        initScanner();
        return view;
    }

    @Override
    protected String getTitle() {
        return this.cb.getTitle();
    }

    /**
     * Adds a new ScannerFragment as a child in scan_container; it does the decoding and reports
     * each result through onDecoded.
     */
    private void initScanner() {
        scanner = new ScannerFragment();
        scanner.setScanCallback(new ScanCallback() {
            @Override
            public void onDecoded(Result result, Bitmap barcode, float scaleFactor) {
                playBeep();
                String code = result.getText();
                if (cb != null) {
                    cb.onCodeScanned(code);
                }
                scanner.stopScanning();
                goBack();
            }
        });
        getChildFragmentManager().beginTransaction().add(R.id.scan_container, scanner).commit();
    }

    /**
     * Each beep gets its own MediaPlayer, which is released when playback completes.
     */
    private void playBeep() {
        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.beep);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getBackButtonBackground() {
        return R.drawable.bg_btn_state_close;
    }
}
