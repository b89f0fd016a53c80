/*
 * Shows a paged list of charge detail records for one charge category and date range, ten rows per
 * request. The summary screen configures it through chained setters before it is shown.
 * createContentView then builds the list, seeds the adapter and asks for page 1. Endless scrolling
 * asks for the next page, while the sort dialog and swipe refresh reset pageNum and hasMore so
 * paging starts over. Each accepted reply advances pageNum and ends paging once a page comes back
 * short.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.PostageDetailAdapter;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.dialog.FilterDialog;
import com.mq.zaldevel.listener.EndlessScrollListener;
import com.mq.zaldevel.model.ModelPostageDetailInfo;
import com.vtg.app.mymytel.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChargeDetailFragment extends SwipeRefreshFragment {

	private String title;

	private double fee;
	private int recordCount;
	private String sortOrder = "desc";

	private FilterDialog sortDialog;

	private Date startDate;
	private Date endDate;

	private int pageNum = 1;
	private boolean hasMore = true;
	private boolean hasMoreSnapshot = hasMore;
	/**
	 * True while a page request is out, so scrolling does not ask for the same page again.
	 */
	private boolean pageLoading = false;
	/**
	 * Incremented for every page request; only the reply to the latest request is handled.
	 */
	private int requestSeq = 0;
	private String summary;

	private int postType;

	private PostageDetailAdapter adapter;

	/**
	 * Each setter returns this so calls chain. All of them must run before the view is created,
	 * because createContentView copies fee, record count and summary into the adapter and
	 * refreshData sends nothing while either date is null.
	 */
	public ChargeDetailFragment setTitle(String title) {
		this.title = title;
		return this;
	}

	public ChargeDetailFragment setPostType(int postType) {
		this.postType = postType;
		return this;
	}

	public ChargeDetailFragment setDateRange(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		return this;
	}

	public ChargeDetailFragment setFee(double fee) {
		this.fee = fee;
		return this;
	}

	public ChargeDetailFragment setRecordCount(int recordCount) {
		this.recordCount = recordCount;
		return this;
	}

	public ChargeDetailFragment setSummary(String summary) {
		this.summary = summary;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the existing root skips inflating and reloading, so pages already shown are
		// kept.
		if (rootView != null) {
			return rootView;
		}
		return createContentView(R.layout.frgmt_tra_cuoc_01, inflater, container);
	}

	private View createContentView(int layoutId, LayoutInflater inflater, ViewGroup container) {
		View contentView = inflater.inflate(layoutId, container, false);
		showLoading();

		RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
		// The adapter gets the category's total fee and record count up front, before any rows
		// arrive.
		adapter = new PostageDetailAdapter(fee, recordCount);
		adapter.setLoading(true);
		adapter.setType(summary);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore() {
				if (!pageLoading) refreshData();
			}
		});
		setupSwipeRefresh(contentView);
		initHeader(contentView);
		refreshData();
		return contentView;
	}

	@Override
	protected String getTitle() {
		return title;
	}

	@Override
	protected void onHeaderButtonClick() {
		if (sortDialog == null) {
			sortDialog = new FilterDialog(getActivity(), new FilterDialog.FilterListener() {
				@Override
				public void onFilterSelected(int id) {
					// Choice id 1 gives desc; any other id gives asc.
					if (id == 1) {
						sortOrder = "desc";
					} else {
						sortOrder = "asc";
					}

					// Setting refreshing makes handleResult clear the adapter before adding page
					// 1, so the re-sorted rows replace the old list rather than follow it.
					refreshing = true;
					swipeRefresh.setRefreshing(true);

					pageNum = 1;
					hasMore = true;
					hasMoreSnapshot = hasMore;
					refreshData();
				}
			});
		}
		sortDialog.show();
	}

	@Override
	protected void refreshData() {
		// Once a short page has ended paging, scroll and refresh calls only stop the spinners.
		if (!hasMore) {
			hideLoading();
			swipeRefresh.setRefreshing(false);
			return;
		}
		super.refreshData();
		// The base refresh runs even without a date range, but then no request is sent and
		// pageLoading stays false.
		if (startDate == null || endDate == null) {
			return;
		}

		HashMap<String, Object> request = new HashMap<>();
		request.put("subType", sessionApi.getSubType());
		request.put("startDate", startDate.getTime());
		request.put("endDate", endDate.getTime());
		request.put("postType", postType);
		request.put("pageNum", pageNum);
		// The page size must match the 10-row threshold in handleResult.
		request.put("pageSize", 10);
		request.put("sort", sortOrder);

		// The full-screen loader is only kept while the list is empty; later pages load under the
		// rows already shown.
		if (adapter != null && adapter.getItems().size() > 0) {
			hideLoading();
		}

		pageLoading = true;
		final int seq = ++requestSeq;
		requestList("wsGetPostageDetailInfo", request, ModelPostageDetailInfo.class, new RequestCallback() {
			@Override
			public void onRequestFinish(boolean success, Object result) {
				if (seq != requestSeq) {
					return;
				}
				pageLoading = false;
				handleResult(success, result, null);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean handleResult(boolean success, Object result, String errorMessage) {
		// When the base class returns true, pageNum and hasMore stay as they were, so the next
		// call asks for the same page again.
		if (super.handleResult(success, result, errorMessage)) {
			return true;
		}
		// Example: replies of 10, 10 and 4 rows move pageNum from 1 to 4, and the third sets
		// hasMore false. A null list also ends paging.
		pageNum++;
		List detailList = (List) result;
		if (detailList == null || detailList.size() < 10) {
			hasMore = false;
		}
		hasMoreSnapshot = hasMore;

		if (refreshing) {
			refreshing = false;
			if (adapter != null) {
				adapter.resetItems();
			}
		}

		adapter.addItems(detailList, hasMore);

		if (adapter != null && adapter.getItems().size() > 0) {
			hideLoading();
		}

		return false;
	}

	@Override
	protected void onRefreshStart() {
		super.onRefreshStart();
		// Paging restarts at page 1 only when isReady allows it.
		if (isReady()) {
			pageNum = 1;
			hasMore = true;
			hasMoreSnapshot = hasMore;
		}
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected int getIconRes() {
		return R.drawable.bg_btn_state_filter;
	}
}
