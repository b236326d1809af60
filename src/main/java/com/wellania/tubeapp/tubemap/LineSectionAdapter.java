/*
 * Wraps another RecyclerView adapter and inserts header rows, each a title plus a line-colour
 * strip, before chosen wrapped items. setSections sorts the headers and works out where they land
 * in the combined list. toWrappedPosition and toSectionedPosition convert between combined and
 * wrapped positions for every lookup and binding. An observer on the wrapped adapter forwards its
 * change events after translating positions. When the wrapped adapter is empty, nothing is shown,
 * headers included.
 */
package com.wellania.tubeapp.tubemap;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

public class LineSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * position is the wrapped item the header goes before. adjustedPosition is where the header
     * lands in the combined list, and only setSections fills it in.
     */
    public static class Section {
        int position;
        int adjustedPosition;
        CharSequence title;
        String lineName;
        public Section(int position, CharSequence title, String name){
            this.position = position;
            this.title = title;
            lineName = name;
        }
    }

    /**
     * Holds the title text and colour strip of one header row. The view ids come from the
     * adapter's constructor, so any header layout with those ids works.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View colorView;
        public SectionViewHolder(View view, int textViewId, int colorId){
            super(view);
            titleText = view.findViewById(textViewId);
            colorView = view.findViewById(colorId);
        }
    }

    private final Context context;
    /**
     * Headers use type 0 and every wrapped type is shifted up by one, so the two never collide and
     * onCreateViewHolder can undo the shift.
     */
    private final static int SECTION_TYPE = 0;

    /**
     * When false, getItemCount reports 0 and hides the headers too. Each observer callback
     * refreshes it from the wrapped count.
     */
    private boolean hasItems;
    private int layoutRes;

    private int titleViewId;
    private int colorViewId;

    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Keyed by combined-list position, so isSection is one lookup. Keys must be appended in
     * increasing order, which setSections ensures by sorting first.
     */
    private SparseArray<Section> sections = new SparseArray<>();

    public LineSectionAdapter(Context context, int sectionResourceId, int titleTextViewId, int colorId, RecyclerView.Adapter baseAdapter){

        layoutRes = sectionResourceId;
        titleViewId = titleTextViewId;
        colorViewId = colorId;

        wrappedAdapter = baseAdapter;
        hasItems = baseAdapter.getItemCount()>0;
        this.context = context;

        // Wrapped changes are re-sent in combined positions. Without this, the header offsets
        // would aim updates at the wrong rows.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = wrappedAdapter.getItemCount()>0;
                LineSectionAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount()>0;
                // The shown range also covers any header between its first and last item.
                int start = toSectionedPosition(positionStart);
                LineSectionAdapter.this.notifyItemRangeChanged(start, toSectionedPosition(positionStart+itemCount-1)-start+1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount()>0;
                // Only the start is shifted past earlier headers; the count passes through
                // unchanged.
                LineSectionAdapter.this.notifyItemRangeInserted(toSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int fromPosition, int toPosition) {
                hasItems = wrappedAdapter.getItemCount()>0;
                // The framework passes the removed count as the second argument, whatever its name
                // here, and it is forwarded as the count.
                LineSectionAdapter.this.notifyItemRangeRemoved(toSectionedPosition(fromPosition), toPosition);
            }
        });

    }


    /**
     * Maps a lowercase line name to an ARGB colour for the header strip. Unknown names get grey
     * (193,193,193), and piccadilly and tfl-rail share one blue. "walking" and "national-rail"
     * return the plain ints -1 and -3, which setBackgroundColor takes like any other colour value.
     */
    private int lineColor(String lineName) {
        int highlightColor = -2;
        switch(lineName){
            case "walking":
                highlightColor = -1;
                break;
            case "bakerloo":
                highlightColor = Color.argb(255, 164, 90, 42);
                break;
            case "central":
                highlightColor = Color.argb(255, 218, 41, 28);
                break;
            case "circle":
                highlightColor = Color.argb(255, 255, 205, 0);
                break;
            case "district":
                highlightColor = Color.argb(255, 0, 122, 51);
                break;
            case "dlr":
                highlightColor = Color.argb(255, 0, 178, 169);
                break;
            case "hammersmith & city":
                highlightColor = Color.argb(255, 232, 156, 174);
                break;
            case "jubilee":
                highlightColor = Color.argb(255, 124, 135, 142);
                break;
            case "london-overground":
                highlightColor = Color.argb(255, 232, 119, 34);
                break;
            case "metropolitan":
                highlightColor = Color.argb(255, 132, 11, 85);
                break;
            case "national-rail":
                highlightColor = -3;
                break;
            case "northern":
                highlightColor = Color.argb(255, 0, 0, 0);
                break;
            case "piccadilly":
                //blue
                highlightColor = Color.argb(255, 16, 6, 159);
                break;
            case "tfl-rail":
                highlightColor = Color.argb(255, 16, 6, 159);
                break;
            case "tram":
                highlightColor = Color.argb(255, 120, 190, 32);
                break;
            case "victoria":
                highlightColor = Color.argb(255, 0, 163, 224);
                break;
            case "waterloo & city":
                highlightColor = Color.argb(255, 110, 206, 178);
                break;
            default:
                highlightColor = Color.argb(255,193,193,193);
        }
        return highlightColor;
    }



    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index, so the first header gets
        // MAX_VALUE and the second MAX_VALUE-1.
        return isSection(position)? Integer.MAX_VALUE - sections.indexOfKey(position) : wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    public void setSections(Section[] sectionList) {
        sections.clear();

        // Sorting by wrapped position makes each header's offset below grow in step with its
        // position.
        Arrays.sort(sectionList, new Comparator<Section>() {
            @Override
            public int compare(Section o1, Section o2) {
                return (o1.position == o2.position) ? 0 : (o1.position < o2.position) ? -1 : 1;
            }
        });

        // Each earlier header pushes later ones down one row, so sections at wrapped 0 and 3 get
        // combined positions 0 and 4. Two sections at the same wrapped position land on
        // consecutive rows.
        int offset = 0;
        for (Section section : sectionList) {
            section.adjustedPosition = section.position + offset;
            sections.append(section.adjustedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The combined count is wrapped items plus headers, so 10 items and 2 headers give 12
        // rows.
        return hasItems ? wrappedAdapter.getItemCount()+sections.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position)?SECTION_TYPE : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==SECTION_TYPE){
            View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            return new SectionViewHolder(view, titleViewId, colorViewId);
        }
        else{
            // Undoes the +1 from getItemViewType before asking the wrapped adapter.
            return wrappedAdapter.onCreateViewHolder(parent, viewType-1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(isSection(position)){
            ((SectionViewHolder)holder).titleText.setText(sections.get(position).title);
            ((SectionViewHolder)holder).colorView.setBackgroundColor(lineColor(sections.get(position).lineName.toLowerCase()));
        }
        else{
            // The holder was made by the wrapped adapter for a non-header type, so it goes
            // straight back with the wrapped position.
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    public boolean isSection(int position){
        return sections.get(position)!=null;
    }

    /**
     * Subtracts the headers at or before the row, and returns -1 for a header row itself. With
     * headers at 0 and 4, row 3 maps to wrapped 2 and row 5 maps to wrapped 3.
     */
    public int toWrappedPosition(int position){
        if(isSection(position)) return -1;
        int offset = 0;
        for(int i=0;i<sections.size();++i){
            // Stops at the first later header, relying on SparseArray keeping its keys in
            // ascending order.
            if(sections.valueAt(i).adjustedPosition <=position)
                --offset;
            else break;
        }
        return position+offset;
    }

    /**
     * Adds the headers at or before a wrapped position, the inverse of toWrappedPosition. With
     * headers at 0 and 4, wrapped 2 maps to 3 and wrapped 3 maps to 5.
     */
    public int toSectionedPosition(int wrappedPosition){
        int offset = 0;
        for(int i=0;i<sections.size();++i){
            // Compares against each header's wrapped position, so a header placed before this very
            // item is counted and the result lands just after it.
            if(sections.valueAt(i).position <=wrappedPosition)
                ++offset;
            else break;
        }
        return wrappedPosition+offset;
    }
}
