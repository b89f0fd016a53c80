/*
 * Shows the user's game history in one RecyclerView with three tabs (transactions, prizes and
 * lucky codes), each backed by its own adapter and filtered by a from/to date range. On first
 * build the fragment opens on the transactions tab, sets the range to the last seven days and
 * fetches page 1 at once. Tab buttons, swipe-to-refresh and choosing an end date all go through
 * reloadList, which resets paging, clears the tab's adapter, requests page 1 and attaches that
 * adapter. Scrolling to the bottom asks for the next page. The three load methods share the page
 * counter, the loading flag and requestId, so only the newest reply changes that state. The date
 * text views hold the dd/MM/yyyy strings that are sent as the from and to request values.
 */
package com.mq.zaldevel.fragment.game;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.game.adapter.LuckyCodeAdapter;
import com.mq.zaldevel.game.adapter.PrizesAdapter;
import com.mq.zaldevel.game.adapter.TransactionAdapter;
import com.mq.zaldevel.listener.EndlessScrollListener;
import com.mq.zaldevel.model.game.ModelLuckyCode;
import com.mq.zaldevel.model.game.ModelPrizes;
import com.mq.zaldevel.model.game.ModelTransactions;
import com.mq.zaldevel.util.DateUtils;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * sessionApi, rootView, requestList and openFragment are not declared here and come from the
 * superclass chain; this class adds the tab, paging and date-range handling on top.
 */
public class GameHistoryFragment extends GameHomeFragment implements View.OnClickListener {

    private LuckyCodeAdapter luckyCodeAdapter;
    private PrizesAdapter prizeAdapter;
    /**
     * Last date chosen in each picker, with the month 0-based as DatePicker reports it; a year of
     * 0 means nothing has been chosen yet, so the picker opens on today instead.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Date objects behind the range; startDate also sets the lowest date the end picker allows.
     */
    private Date startDate;
    private Date endDate;
    private Button btnPrizes;

    /**
     * Page of the active tab last requested; reset to 1 on reload and set to -1 once a reply shows
     * there is nothing more to fetch.
     */
    private int page = 1;
    /** Id of the latest list request. Replies to older requests are ignored. */
    private int requestId = 0;
    private RecyclerView recyclerHistory;

    private Button btnLuckyCode;

    private Button btnTransactions;
    private LinearLayout headerPrize;
    private LinearLayout headerLucky;
    private LinearLayout headerTrans;

    private ImageView calendarStart;
    private ImageView calendarEnd;
    private TextView startDateText;
    private TextView endDateText;

    private enum TabType {
        prize,
        code,
        trans
    }

    /**
     * Starts on trans to match the transactions button, the tab3 selection and the adapter
     * attached in setupDailyPrize.
     */
    private TabType currentTab = TabType.trans;
    private TransactionAdapter transactionAdapter;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * True while a list request is in flight; it keeps onLoadMore from firing a second page
     * request before the first one answers.
     */
    private boolean loading = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns the view already built, so buttons, adapters and the first request are not set
        // up again when the fragment is shown again.
        if (rootView != null)
            return rootView;

        View v = inflater.inflate(R.layout.frgmt_game_history, container, false);

        // Subclass hook that runs on the fresh view before labels are set and the list is wired.
        onViewCreatedHook(v);

        ((TextView) v.findViewById(R.id.btn_prizes)).setText(R.string.label_btn_prizes);
        ((TextView) v.findViewById(R.id.btn_lucky_code)).setText(R.string.label_btn_lucky_code);
        ((TextView) v.findViewById(R.id.btn_transactions)).setText(R.string.label_btn_transactions);

        ((TextView) v.findViewById(R.id.txtHeader1)).setText(R.string.label_winner_time);
        ((TextView) v.findViewById(R.id.txtHeader2)).setText(R.string.label_winner_channel);
        ((TextView) v.findViewById(R.id.txtHeader3)).setText(R.string.label_winner_prize);

        ((TextView) v.findViewById(R.id.txtHeader4)).setText(R.string.label_winner_time);
        ((TextView) v.findViewById(R.id.txtHeader5)).setText(R.string.label_winner_type);
        ((TextView) v.findViewById(R.id.txtHeader6)).setText(R.string.label_winner_prize);

        ((TextView) v.findViewById(R.id.txtHeader7)).setText(R.string.label_winner_time);
        ((TextView) v.findViewById(R.id.txtHeader8)).setText(R.string.label_btn_lucky_code);

        setupDailyPrize(v);

        loadDailyPrize(v);
        loadWeeklyPrize(v);

        return v;
    }

    /**
     * Binds the tab buttons, headers, adapters and list, then calls setDefaultDates, which starts
     * the first transactions load; startDateText, endDateText and swipeRefresh are bound before
     * that call, because the load reads the text views and its reply uses swipeRefresh.
     */
    @SuppressLint("WrongConstant")
    private void setupDailyPrize(View v) {
        btnPrizes = ((Button) v.findViewById(R.id.btn_prizes));
        btnPrizes.setOnClickListener(this);

        btnLuckyCode = ((Button) v.findViewById(R.id.btn_lucky_code));
        btnLuckyCode.setOnClickListener(this);

        btnTransactions = ((Button) v.findViewById(R.id.btn_transactions));
        btnTransactions.setOnClickListener(this);

        btnTransactions.setSelected(true);
        headerPrize = (LinearLayout) v.findViewById(R.id.header_prize);
        headerLucky = (LinearLayout) v.findViewById(R.id.header_lucky);
        headerTrans = (LinearLayout) v.findViewById(R.id.header_trans);

        transactionAdapter = new TransactionAdapter();
        luckyCodeAdapter = new LuckyCodeAdapter();
        prizeAdapter = new PrizesAdapter();

        recyclerHistory = (RecyclerView) v.findViewById(R.id.recycler_history);

        recyclerHistory.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, false));

        recyclerHistory.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // Ignores scroll callbacks while a request is running, so one scroll burst does
                // not request the same page twice.
                if (loading)
                    return;

                // page -1 marks the end of the list, 10 is the last page that is loaded
                if (page != -1 && page != 10) {
                    // The page is advanced before the request is made, and the reply undoes it on
                    // failure. For example, page 2 becomes 3, the request fails, and page drops
                    // back to 2, so the next scroll asks for page 3 again.
                    page++;
                    switch (currentTab) {
                        case code:
                            loadLuckyCodes(buildRequestParams(startDateText.getText().toString(), endDateText.getText().toString(), page));
                            break;

                        case prize:
                            loadPrizes(buildRequestParams(startDateText.getText().toString(), endDateText.getText().toString(), page));
                            break;

                        case trans:
                            loadTransactions(buildRequestParams(startDateText.getText().toString(), endDateText.getText().toString(), page));
                            break;
                    }
                }
            }
        });

        // Transactions is the adapter shown first; reloadList swaps in another adapter when the
        // tab changes.
        recyclerHistory.setAdapter(transactionAdapter);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(com.brirodor.R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reloadList resets the page to 1 and clears the current adapter; the load's reply
                // turns the refresh indicator off.
                swipeRefresh.setRefreshing(true);
                reloadList();
            }
        });

        calendarStart = (ImageView) v.findViewById(R.id.calendar_start);
        calendarStart.setOnClickListener(this);

        calendarEnd = (ImageView) v.findViewById(R.id.calendar_end);
        calendarEnd.setOnClickListener(this);

        startDateText = (TextView) v.findViewById(R.id.txt_date_start);
        startDateText.setOnClickListener(this);
        endDateText = (TextView) v.findViewById(R.id.txt_date_end);
        endDateText.setOnClickListener(this);

        setDefaultDates();


        LinearLayout tab3 = (LinearLayout) v.findViewById(R.id.tab3);
        tab3.setSelected(true);

        initViews(v);

    }

    private void setDefaultDates() {
        // Sets the process-wide default locale to English; the SimpleDateFormat instances below
        // are built without a locale, so they use this default.
        Locale.setDefault(Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        // The end of the range is now. Calendar.add then moves the same instance back 7 days and
        // rolls over month and year as needed; for example, day 3 minus 7 lands in the previous
        // month.
        endDate = calendar.getTime();
        String to = new SimpleDateFormat("dd/MM/yyyy").format(endDate);
        endDateText.setText(to);

        calendar.add(Calendar.DAY_OF_MONTH, -7);
        startDate = calendar.getTime();
        String from = new SimpleDateFormat("dd/MM/yyyy").format(startDate);
        startDateText.setText(from);

        // First request of the fragment, sent with page 1 and the two date strings just written.
        loadTransactions(buildRequestParams(startDateText.getText().toString(), endDateText.getText().toString(), page));
    }


    protected void onViewCreatedHook(View view) {
    }

    @Override
    public void onClick(View v) {
        // currentTab is set before reloadList because reloadList picks the adapter and endpoint
        // from it. The transactions tab hides both the prize and lucky headers; headerTrans is not
        // toggled here.
        switch (v.getId()) {
            case R.id.btn_prizes:
                currentTab = TabType.prize;
                reloadList();
                btnPrizes.setSelected(true);
                btnTransactions.setSelected(false);
                btnLuckyCode.setSelected(false);
                headerLucky.setVisibility(View.GONE);
                headerPrize.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_lucky_code:
                currentTab = TabType.code;
                reloadList();
                btnPrizes.setSelected(false);
                btnTransactions.setSelected(false);
                btnLuckyCode.setSelected(true);
                headerLucky.setVisibility(View.VISIBLE);
                headerPrize.setVisibility(View.GONE);
                break;
            case R.id.btn_transactions:
                currentTab = TabType.trans;
                reloadList();
                btnPrizes.setSelected(false);
                btnTransactions.setSelected(true);
                btnLuckyCode.setSelected(false);
                headerLucky.setVisibility(View.GONE);
                headerPrize.setVisibility(View.GONE);
                break;

            // All four date views open the picker; showDatePicker uses the view id to decide
            // whether the start or the end date is being edited.
            case R.id.txt_date_start:
            case R.id.calendar_start:
            case R.id.calendar_end:
            case R.id.txt_date_end:
                showDatePicker(v.getId());
                break;
        }
    }

    /**
     * Builds the body shared by all three list endpoints: the session's number under msisdn, the
     * from and to strings as shown in the date fields, the page as a boxed int, and the session
     * language.
     */
    private HashMap<String, Object> buildRequestParams(String from, String to, int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msisdn", sessionApi.getIsdn());
        params.put("from", from);
        params.put("to", to);
        params.put("page", page);
        params.put("language", sessionApi.language);
        return params;
    }


    /**
     * Loads a page of transactions. It marks the load as in flight, takes a new request id and
     * shows either a footer or the full-screen loader, and the reply decides whether paging
     * continues.
     */
    private void loadTransactions(HashMap<String, Object> params) {
        loading = true;
        // Captures this call's id. Any later load increments requestId, so when this reply arrives
        // late it sees a mismatch and only hides its footer.
        final int request = ++requestId;
        // Later pages show a loading footer inside the list, and page 1 shows the full-screen
        // loader instead.
        if (page > 1) {
            transactionAdapter.showLoadMore();
        } else {
            UiUtils.showLoading(getActivity());
        }

        requestList(
                "wsGetTransactionHistory",
                params,
                ModelTransactions.class,
                new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean succeeded, Object responseObject) {
                        // A stale reply leaves loading, the page and the loader alone, because the
                        // newer request owns them.
                        if (request != requestId) {
                            transactionAdapter.hideLoadMore();
                            return;
                        }
                        loading = false;
                        UiUtils.hideLoading();
                        swipeRefresh.setRefreshing(false);
                        transactionAdapter.hideLoadMore();

                        if (succeeded && responseObject != null) {
                            List<ModelTransactions> trans = (List<ModelTransactions>) responseObject;
                            transactionAdapter.addItems(trans);

                            // A short page, or reaching page 10, marks the list as finished. For
                            // example, page 4 returning 12 rows sets page to -1 and onLoadMore
                            // stops.
                            if (trans.size() < 15 || page == 10) {
                                page = -1;
                            }
                        } else if (page > 1) {
                            page--;
                        }
                    }
                }
        );
    }

    /**
     * Same flow as loadTransactions, against the prizes endpoint and adapter, with the same 15-row
     * and page-10 limits.
     */
    private void loadPrizes(HashMap<String, Object> params) {
        loading = true;
        final int request = ++requestId;
        if (page > 1) {
            prizeAdapter.showLoadMore();
        } else {
            UiUtils.showLoading(getActivity());
        }

        requestList(
                "wsGetYourPrizes",
                params,
                ModelPrizes.class,
                new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean succeeded, Object responseObject) {
                        if (request != requestId) {
                            prizeAdapter.hideLoadMore();
                            return;
                        }
                        loading = false;
                        UiUtils.hideLoading();
                        swipeRefresh.setRefreshing(false);
                        prizeAdapter.hideLoadMore();

                        if (succeeded && responseObject != null) {
                            List<ModelPrizes> prizes = (List<ModelPrizes>) responseObject;
                            prizeAdapter.addItems(prizes);

                            if (prizes.size() < 15 || page == 10) {
                                page = -1;
                            }
                        } else if (page > 1) {
                            page--;
                        }
                    }
                }
        );
    }

    /**
     * Same flow as loadTransactions, against the lucky-code endpoint and adapter, with the same
     * 15-row and page-10 limits.
     */
    private void loadLuckyCodes(HashMap<String, Object> params) {
        loading = true;
        final int request = ++requestId;
        if (page > 1) {
            luckyCodeAdapter.showLoadMore();
        } else {
            UiUtils.showLoading(getActivity());
        }

        requestList(
                "wsGetYourLuckyCode",
                params,
                ModelLuckyCode.class,
                new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean succeeded, Object responseObject) {
                        if (request != requestId) {
                            luckyCodeAdapter.hideLoadMore();
                            return;
                        }
                        loading = false;
                        UiUtils.hideLoading();
                        swipeRefresh.setRefreshing(false);
                        luckyCodeAdapter.hideLoadMore();

                        if (succeeded && responseObject != null) {
                            List<ModelLuckyCode> luckyCodes = (List<ModelLuckyCode>) responseObject;
                            luckyCodeAdapter.addItems(luckyCodes);

                            if (luckyCodes.size() < 15 || page == 10) {
                                page = -1;
                            }
                        } else if (page > 1) {
                            page--;
                        }
                    }
                }
        );
    }

    /**
     * Opens a date dialog for the start or end field, seeded with that field's last pick or today.
     * It caps selection at today and, for the end field, at no earlier than startDate.
     */
    private void showDatePicker(final int viewId) {

        Locale.setDefault(Locale.ENGLISH);

        DatePickerDialog.OnDateSetListener callback;
        int year;
        int month;
        int day;
        String title;

        if (isStartDateView(viewId)) {
            year = startYear;
            month = startMonth;
            day = startDay;
            title = getContext().getString(R.string.label_from_date);
        } else {
            year = endYear;
            month = endMonth;
            day = endDay;
            title = getContext().getString(R.string.label_to_date);
        }

        // A year of 0 is the default field value, so neither picker has been used yet for this
        // side.
        if (year == 0) { // in case no date selected for this view
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        }

        callback = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months run 0 to 11, so 1 is added for display; a March pick arrives
                // as 2 and is formatted as month 3.
                String date = DateUtils.formatDayMonthYear(year, monthOfYear + 1, dayOfMonth);
                // Built from the current moment, so the stored Date keeps today's time of day with
                // the chosen year, month and day.
                Calendar now = Calendar.getInstance();
                now.set(Calendar.YEAR, year);
                now.set(Calendar.MONTH, monthOfYear);
                now.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Picking a start date only updates the range, and the list is reloaded when an
                // end date is picked.
                if (isStartDateView(viewId)) {
                    startDateText.setText(date);

                    startYear = year;
                    startMonth = monthOfYear;
                    startDay = dayOfMonth;

                    setStartDate(now.getTime());
                } else {
                    endDateText.setText(date);

                    endYear = year;
                    endMonth = monthOfYear;
                    endDay = dayOfMonth;

                    setEndDate(now.getTime());
                    // Reloads the active tab from page 1 with the new range now in the text views.
                    reloadList();
                }
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.DialogTheme, callback,
                year, month, day);
        dialog.setTitle(title);

        // set max date, don't allow user to select future date
        dialog.getDatePicker().setMaxDate(new Date().getTime());

        // set min date, don't allow user to select a date before the start date
        if (!isStartDateView(viewId)) {
            // startDate is null only before any date was set, in which case no lower bound is
            // applied.
            if (startDate != null) {
                dialog.getDatePicker().setMinDate(startDate.getTime());
            }
        }
        dialog.show();
    }


    /**
     * Resets paging to 1, clears the active tab's adapter, requests its first page and attaches
     * that adapter to the list. The adapter is cleared before the request so the reply's items are
     * not appended after old rows.
     */
    private void reloadList() {
        page = 1;
        switch (currentTab) {
            case code:
                luckyCodeAdapter.clear();
                loadLuckyCodes(buildRequestParams(startDateText.getText().toString(), endDateText.getText().toString(), page));
                recyclerHistory.setAdapter(luckyCodeAdapter);
                break;

            case prize:
                prizeAdapter.clear();
                loadPrizes(buildRequestParams(startDateText.getText().toString(), endDateText.getText().toString(), page));
                recyclerHistory.setAdapter(prizeAdapter);
                break;

            case trans:
                transactionAdapter.clear();
                loadTransactions(buildRequestParams(startDateText.getText().toString(), endDateText.getText().toString(), page));
                recyclerHistory.setAdapter(transactionAdapter);
                break;
        }
    }

    // ------------- helper methods

    private void setStartDate(Date date) {
        // The text is written with the same dd/MM/yyyy pattern the defaults use, so the request
        // strings keep one format.
        startDate = date;
        if (date != null) {
            String newDate = com.mq.zaldevel.util.DateUtils.formatDate(date, "dd/MM/yyyy");
            startDateText.setText(newDate);
        }

        // reset endDate if less than startDate
        if (endDate == null) {
            // Gives endDate a value so the comparison below can run; if date is also null, the
            // next line throws.
            endDate = date;
        }
        // For example, a start date two days after the current end date moves the end date and its
        // text to that start date.
        if (endDate.getTime() < startDate.getTime()) {
            setEndDate(startDate);
        }
    }

    private void setEndDate(Date date) {
        // Unlike setStartDate, this does not check the order against startDate; the end picker's
        // minimum date keeps picks at or after it.
        endDate = date;
        if (date != null) {
            String newDate = com.mq.zaldevel.util.DateUtils.formatDate(date, "dd/MM/yyyy");
            endDateText.setText(newDate);
        }
    }

    /**
     * Back always returns to the play screen and returns true, so the press is consumed.
     */
    @Override
    protected boolean handleBackPressed() {
        openFragment(GamePlayFragment.class.getCanonicalName());
        return true;
    }

    /**
     * Returns true only for the two start views; the end ids and any other id give false.
     */
    private boolean isStartDateView(int viewId) {
        switch (viewId) {
            case R.id.calendar_start:
            case R.id.txt_date_start:
                return true;
            case R.id.calendar_end:
            case R.id.txt_date_end:
                break;

            default:
                return false;
        }
        return false;
    }
}
