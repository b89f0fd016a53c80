/*
 * Shows the outcome of a game play: a congratulation message, the prizes won and the lucky codes,
 * with play again, back and share buttons. The constructor applies the given theme, stores the
 * ModelGamePlay and builds the views. The dialog handles all three button clicks itself and
 * forwards play again and share to the GameResultListener set with setListener. Both grids use the
 * same column count, taken from the number of prizes.
 */
package com.mq.zaldevel.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.game.adapter.PlayResultAdapter;
import com.mq.zaldevel.game.adapter.TicketAdapter;
import com.mq.zaldevel.model.game.ModelGamePlay;
import com.mq.zaldevel.model.game.Results;
import com.vtg.app.mymytel.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 *  GameResultListener used to handle user click action when display game result.
 *  Play AGAIN -> onPlayAgain, then the dialog is dismissed
 *  Share -> onShare
 */

public class GameResultDialog extends Dialog implements View.OnClickListener {
    private ModelGamePlay gameResult;
    private TextView congratText;
    private Button playAgainButton, backButton, shareButton;
    private RecyclerView prizeList, ticketList;
    private PlayResultAdapter prizeAdapter;
    private TicketAdapter ticketAdapter;
    private GameResultListener listener;

    public GameResultDialog(Context context, int themeResId, ModelGamePlay gamePlayResult) {
        super(context, themeResId);
        this.gameResult = gamePlayResult;
        setContentView(R.layout.cell_game_result);
        setupViews();
    }

    private void setupViews() {
        playAgainButton = findViewById(R.id.btn_play);
        playAgainButton.setText(R.string.label_game_play_again);
        playAgainButton.setOnClickListener(this);

        backButton = findViewById(R.id.btn_cancel);
        backButton.setText(R.string.label_game_play_back);
        backButton.setOnClickListener(this);

        shareButton = findViewById(R.id.btn_share);
        shareButton.setText(R.string.label_game_share);
        shareButton.setOnClickListener(this);

        // Called before the lists are built; it reads win_prizes and lucky_codes directly from the
        // result.
        setCongratMessage();

        prizeList = findViewById(R.id.list_prizes);
        ticketList = findViewById(R.id.list_ticket);
        int nPrize = gameResult.win_prizes.size();
        // One to three prizes get that many columns, e.g. 3 prizes sit in one row of 3; zero
        // prizes, or four and more, fall back to 2 columns.
        switch (nPrize) {
            case 1: {
                prizeList.setLayoutManager(new GridLayoutManager(getContext(), 1));
                ticketList.setLayoutManager(new GridLayoutManager(getContext(), 1));
            }
            break;
            case 2: {
                prizeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
                ticketList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }
            break;
            case 3: {
                prizeList.setLayoutManager(new GridLayoutManager(getContext(), 3));
                ticketList.setLayoutManager(new GridLayoutManager(getContext(), 3));
            }
            break;
            default:// none or more than 3
            {
                prizeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
                ticketList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }
            break;
        }

        prizeAdapter = new PlayResultAdapter();
        ticketAdapter = new TicketAdapter();

        // Prizes and codes are loaded into their adapters before the adapters are attached to the
        // lists.
        prizeAdapter.addResults(gameResult.win_prizes);
        ticketAdapter.addTickets(gameResult.lucky_codes);

        prizeList.setAdapter(prizeAdapter);
        ticketList.setAdapter(ticketAdapter);
    }

    private void setCongratMessage() {
        congratText = findViewById(R.id.txt_congrat);

        // A message from the result takes priority. Otherwise the text lists each prize with its
        // code. That needs at least one prize and at least as many lucky_codes as win_prizes,
        // since the trailing ", " is cut off at length minus two.
        if (gameResult.message != null) {
            congratText.setText(gameResult.message);
        } else {
            int size = gameResult.win_prizes.size();
            String prizes = "";
            String codes = "";
            Results rs;
            for (int i = 0; i < size; i++) {
                rs = gameResult.win_prizes.get(i);
                // PRIZE_VALUE must parse as an int and is grouped in US style, e.g. MONEY with
                // "5000" and unit "Ks" gives "5,000 Ks"; any other type also appends EXPIRED_TEXT
                // in brackets.
                if (rs.PRIZE_TYPE.equalsIgnoreCase("MONEY")) {
                    prizes += NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(rs.PRIZE_VALUE)) + " " + rs.PRIZE_UNIT + ", ";
                } else {
                    prizes += NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(rs.PRIZE_VALUE)) + " " + rs.PRIZE_UNIT + " (" + rs.EXPIRED_TEXT + "), ";
                }
                // Codes are paired with prizes by the same index i.
                codes += gameResult.lucky_codes.get(i) + ", ";
            }
            congratText.setText(getContext().
                    getString(R.string.label_game_congrat,
                            prizes.substring(0, prizes.length() - 2),
                            codes.substring(0, codes.length() - 2)));
        }
    }


    public void setListener(GameResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Play again needs a listener set beforehand, and the dialog closes after the callback.
        // Share calls the listener and leaves the dialog open, and back only closes it.
        switch (v.getId()) {
            case R.id.btn_play: {
                listener.onPlayAgain();
                dismiss();
            }
            break;
            case R.id.btn_cancel: {
                dismiss();
            }
            break;
            case R.id.btn_share: {
                listener.onShare();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // dismiss follows the default handling, so the dialog closes on back even when it is not
        // cancelable.
        super.onBackPressed();
        dismiss();
    }

    public interface GameResultListener {
        public void onPlayAgain();

        public void onShare();
    }

}
