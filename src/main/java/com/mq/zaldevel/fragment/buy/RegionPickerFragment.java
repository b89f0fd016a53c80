/*
 * Shows a filterable list of provinces or districts and hands the chosen item back to the screen
 * that opened it. The caller configures it through the chained setters before opening it;
 * onCreateView reads those values once, so they must be set first. A pick sends the item to
 * parentId under the region type's key and closes the screen, and text typed in the search box
 * filters the list.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.ProvinceAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.model.ModelSimpleIdName;
import com.mq.zaldevel.util.Enums;
import com.vtg.app.mymytel.R;

import java.util.List;

public class RegionPickerFragment extends BaseFragment
{
    // VIEWS VARIABLES DECLARE //
    private EditText searchInput;
    private View clearButton;
    private ProvinceAdapter regionAdapter;
    // DATA VARIABLES DECLARE //
    private List<ModelSimpleIdName> regionItems;
    private Enums.LocationType regionType = Enums.LocationType.Province;
    /**
     * Defaults to "-1" and is passed to the adapter as the id to mark as selected.
     */
    private String selectedId = "-1";
    /**
     * Receiver of the pick message; FindStoreFragment passes its own class name.
     */
    private String parentId;
    // EVENT METHODS //
    private TextWatcher searchWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Each change refilters the adapter with the full current text.
            regionAdapter.getFilter().filter(s.toString());
        }
        @Override
        public void afterTextChanged(Editable s)
        {
            // The clear button shows only while there is text; tapping it empties the box, which
            // refilters with "" and hides the button again.
            clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
    };

    public RegionPickerFragment setRegionType(Enums.LocationType regionType)
    {
        this.regionType = regionType;
        return this;
    }

    public RegionPickerFragment setItems(List<ModelSimpleIdName> regionItems)
    {
        this.regionItems = regionItems;
        return this;
    }

    @Override
    protected boolean hasBackButton()
    {
        return true;
    }

    public RegionPickerFragment setSelectedId(String selectedId)
    {
        this.selectedId = selectedId;
        return this;
    }
    public RegionPickerFragment setParentId(String parentId)
    {
        this.parentId = parentId;
        return this;
    }
    @Override
    public View onCreateView(LayoutInflater object, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = object.inflate(R.layout.frgmt_find_store_province, viewGroup, false);
        initHeader(view);

        RecyclerView rvRegions = view.findViewById(R.id.recycleview);
        rvRegions.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        regionAdapter = new ProvinceAdapter(new ProvinceAdapter.ProvinceSelectListener()
        {
            @Override
            public void onProvinceSelected(ModelSimpleIdName selectedItem)
            {
                // The message key comes from regionType, so the receiver can tell a province pick
                // from a district pick.
                sendMessage(parentId, regionType.getKey(), selectedItem);
                goBack();
            }
        });
        regionAdapter.setProvinces(regionItems, selectedId);
        rvRegions.setAdapter(regionAdapter);

        searchInput = view.findViewById(R.id.input_search);
        searchInput.addTextChangedListener(searchWatcher);

        clearButton = view.findViewById(R.id.btn_clear_search);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchInput.setText("");
            }
        });
        return view;
    }

    @Override
    protected String getTitle()
    {
        // The title follows the region type set by the caller.
        return getString(regionType == Enums.LocationType.Province ? R.string.label_province_choose : R.string.label_distric_choose);
    }

    @Override
    protected int getBackButtonBackground()
    {
        return R.drawable.bg_btn_state_close;
    }
}
