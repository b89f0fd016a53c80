/*
 * Shows one news article per pager page, with its image, title and HTML body, for a list handed
 * over by the caller. setNews must be called before the fragment is shown: it copies the list,
 * sets up the pages at the chosen index and takes the header title from that item. shouldLoadPage
 * fetches the article's detail by id and hands the reply to loadPage. bindInnerView then fills the
 * inflated cell from the returned ModelNewsDetail. Moving to another position replaces the header
 * title with that item's name.
 */
package com.mq.zaldevel.fragment.info;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.PagedFragment;
import com.mq.zaldevel.model.ModelBasePageData;
import com.mq.zaldevel.model.ModelNews;
import com.mq.zaldevel.model.ModelNewsDetail;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsDetailFragment extends PagedFragment {

    private List<ModelNews> newsList;
    private String searchText;
    private String title;

    public NewsDetailFragment() {
        newsList = new ArrayList<ModelNews>();
        searchText = "";
        title = "";
    }

    /**
     * index must lie inside inputList, since the item at index is read for the title; a null list
     * leaves the pages, list and title as they were.
     */
    public NewsDetailFragment setNews(List<ModelNews> inputList, int index) {
        if (inputList != null) {
            if (newsList == null) {
                newsList = new ArrayList<>();
            }
            newsList.clear();
            newsList.addAll(inputList);

            initPages(inputList.size(), index);
            title = inputList.get(index).name;
        }
        return this;
    }

    public NewsDetailFragment setSearchText(String newsSearchText) {
        searchText = newsSearchText;
        return this;
    }

    @Override
    protected String getTitle() {
        // A non-empty title replaces the whole header, so the search line survives only when the
        // item title is empty.
        String headerTitle = getString(R.string.label_header_new_detail);
        if (!searchText.equals("")) {
            headerTitle = headerTitle + "\n" + getString(R.string.label_header_detail_search, searchText);
        }
        if (!title.equals("")) {
            headerTitle = title;
        }
        return headerTitle;
    }

    @Override
    protected ViewGroup createInnerView(LayoutInflater inflater, ViewGroup container, int position) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.cell_pager_news_detail, container, false);
        // setClipToOutline exists only from API 21, so older devices skip clipping the cell to its
        // outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setClipToOutline(true);
        }
        return view;
    }

    @Override
    protected void bindInnerView(View inner, ModelBasePageData data) {
        ModelNewsDetail detail = (ModelNewsDetail) data;
        // A missing detail leaves the cell as it was inflated, with no image, title or body set.
        if (detail == null) return;
        ImageView avatar = inner.findViewById(R.id.img_news_detail);
        TextView title = inner.findViewById(R.id.tv_new_detail_title);
        WebView content = inner.findViewById(R.id.tv_new_detail_content);
        UiUtils.setupWebView(content);

        UiUtils.loadImage(getActivity(), avatar, detail.imgDesUrl, R.drawable.img_introduce);

        title.setText(detail.name);
        UiUtils.loadHtml(detail.content, content);
    }

    @Override
    protected boolean shouldLoadPage(final int position) {
        // The base check comes first; only when it allows a load is the news id at position sent
        // to wsGetNewsDetail, and the reply, success or not, goes to loadPage for that same
        // position.
        if (!super.shouldLoadPage(position)) return false;
        ModelNews news = newsList.get(position);
        HashMap<String, Object> params = new HashMap<>();
        params.put("newsId", news.id);

        request("wsGetNewsDetail",
                params,
                ModelNewsDetail.class,
                new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object result) {
                        loadPage(success, position, (ModelBasePageData) result);
                    }
                });
        return true;
    }

    @Override
    protected void preloadAdjacent(int position) {
        super.preloadAdjacent(position);
        // Keeps the header in step with the item the user has moved to, overwriting the title
        // chosen in setNews.
        ModelNews news = newsList.get(position);
        title = news.name;
        updateTitle();
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
}
