/*
 * Lists LocaleInfo countries as rows that show a dialing number and a name, through
 * HeaderRecyclerViewAdapter with no header or footer. The adapter owns its list, which starts
 * empty and grows only through addCountries. Each bound row keeps its position under tag key -1
 * and sends clicks through clickListener to the listener that setItemClickListener last stored.
 */
package com.norremex.android.list.adapter3;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.R;
import com.norremex.android.list.listener.HeaderRecyclerViewAdapter;
import com.norremex.android.parser.LocaleInfo;

import java.util.ArrayList;

public class SelectCountryAdapter  extends HeaderRecyclerViewAdapter {
    private final String TAG = "SelectContryRecyclerViewAdapter";
    
    private Context context = null;
    /**
     * Created empty here, so getContentCount reports 0 until addCountries runs.
     */
    private ArrayList<LocaleInfo> countries = new ArrayList<LocaleInfo>();
    Intent intent= null;
    
    private View.OnClickListener itemClickListener = null;          // item click listener

	public SelectCountryAdapter(Context context) {
		this.context = context;
	}
	
	public void setItemClickListener(View.OnClickListener lineItemClickListener) {
		this.itemClickListener = lineItemClickListener;
	}
	
    public class CountryViewHolder extends RecyclerView.ViewHolder
    {
        TextView codeNumber;
        TextView countryName;
        RelativeLayout countryArea;
        public CountryViewHolder(View v){
            super(v);
            this.countryName = (TextView) v.findViewById(R.id.country_name_text);
            this.codeNumber = (TextView) v.findViewById(R.id.code_number_text);
            this.countryArea = (RelativeLayout) v.findViewById(R.id.country_text_area);
        }
    }
    
    
    //inner class
    private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The target is looked up on each click, so a listener set or replaced after binding
			// is the one called; while it is null the click is dropped.
			if (itemClickListener != null) itemClickListener.onClick(view);	
		}        
    };
    
	/**
	 * Appends to the current rows rather than replacing them. A null or empty argument is ignored
	 * and triggers no refresh. The entries are added to the adapter's own list, so later changes
	 * to the argument list itself are not seen.
	 */
	public void addCountries(final ArrayList<LocaleInfo> countries) {
        if (countries != null && countries.size() != 0) {
           this.countries.addAll(countries);
           notifyDataSetChanged();
        }
    }

	@Override
	public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Only one row layout is needed, because getContentItemType always reports 0.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_country_listview_layout, parent, false);
        return  new CountryViewHolder(v);
	}

	@Override
	public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
		//put data in item
		CountryViewHolder countryViewHolder = (CountryViewHolder)holder;
        if (countryViewHolder != null){
            // With no header, position is already the index into countries.
            countryViewHolder.codeNumber.setText(countries.get(position).internationalNum);
            countryViewHolder.countryName.setText(countries.get(position).name);
            // The position under key -1 lets the click listener find the tapped country in the
            // list's order.
            countryViewHolder.itemView.setTag(-1, position);
            countryViewHolder.itemView.setOnClickListener(clickListener);
        }
	}

	@Override
	public int getContentCount() {
		return (this.countries != null) ? this.countries.size() : 0;
	}

	@Override
	public int getContentItemType(int position) {
		// This is the only content type. The base class turns it into view type 2, then back into
		// 0 before createContentViewHolder.
		return 0;
	}

	@Override
	public boolean hasHeader() {
		return false;
	}

	@Override
	public boolean hasFooter() {
		return false;
	}

	@Override
	public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		
	}

	@Override
	public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
		
	}

}
