/*
 * Wraps another RecyclerView adapter and shows header rows before chosen positions of its list.
 * Sections are sorted by wrapped position and stored in a SparseArray keyed by shown position, and
 * every lookup between shown and wrapped positions walks that array in order. View types are
 * shifted up by one so that type 0 is kept for headers. An observer on the wrapped adapter caches
 * whether it has items and forwards its change events at translated positions. Until setSections
 * is called there are no headers and positions pass through unchanged.
 */
package com.wellania.tubeapp.oyster;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

public class HeaderSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Cached from the wrapped count at construction and on each observer event; getItemCount reads
     * this flag rather than asking the wrapped adapter.
     */
    private boolean hasItems;
    private int headerLayout;
    private int headerTextId;
    /**
     * SparseArray keeps its keys sorted, so the valueAt order matches the order of positions,
     * which the loops in getWrappedPosition and toDisplayPosition depend on.
     */
    private SparseArray<Section> sections = new SparseArray<>();
    private RecyclerView.Adapter wrappedAdapter;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View view, int textViewId) {
            super(view);
            this.titleView = (TextView) view.findViewById(textViewId);
        }
    }

    public static class Section {
        /**
         * Set only by setSections; position is the wrapped index the header sits before.
         */
        int displayPosition;
        int position;
        CharSequence title;

        public Section(int position, CharSequence title) {
            this.position = position;
            this.title = title;
        }
    }

    public HeaderSectionAdapter(Context context, int headerLayout, int headerTextId, RecyclerView.Adapter adapter) {
        this.headerLayout = headerLayout;
        this.headerTextId = headerTextId;
        this.wrappedAdapter = adapter;
        this.hasItems = adapter.getItemCount() > 0;
        this.context = context;
        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                boolean notEmpty;
                if (wrappedAdapter.getItemCount() > 0) {
                    notEmpty = true;
                } else {
                    notEmpty = false;
                }
                hasItems = notEmpty;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                boolean notEmpty;
                if (wrappedAdapter.getItemCount() > 0) {
                    notEmpty = true;
                } else {
                    notEmpty = false;
                }
                hasItems = notEmpty;
                // The shown range also covers any header between its first and last item.
                int start = toDisplayPosition(positionStart);
                HeaderSectionAdapter.this.notifyItemRangeChanged(start, toDisplayPosition(positionStart + itemCount - 1) - start + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                boolean notEmpty;
                if (wrappedAdapter.getItemCount() > 0) {
                    notEmpty = true;
                } else {
                    notEmpty = false;
                }
                hasItems = notEmpty;
                HeaderSectionAdapter.this.notifyItemRangeInserted(toDisplayPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                boolean notEmpty;
                if (wrappedAdapter.getItemCount() > 0) {
                    notEmpty = true;
                } else {
                    notEmpty = false;
                }
                hasItems = notEmpty;
                HeaderSectionAdapter.this.notifyItemRangeRemoved(toDisplayPosition(positionStart), itemCount);
            }
        });
    }

    @Override
    public long getItemId(int i) {
        if (isHeaderPosition(i)) {
            // Header ids count down from Integer.MAX_VALUE by section index, so the first header
            // gets MAX_VALUE and the second MAX_VALUE - 1, keeping them distinct from one another.
            return Integer.MAX_VALUE - this.sections.indexOfKey(i);
        }
        return this.wrappedAdapter.getItemId(getWrappedPosition(i));
    }

    public void setSections(Section[] newSections) {
        this.sections.clear();
        // Sorting by wrapped position lets each header's offset equal the number of headers placed
        // before it.
        Arrays.sort(newSections, new Comparator<Section>() {
            public int compare(Section section, Section section2) {
                if (section.position == section2.position) {
                    return 0;
                }
                if (section.position < section2.position) {
                    return -1;
                }
                return 1;
            }
        });
        int i = 0;
        int length = newSections.length;
        int offset = 0;
        while (i < length) {
            Section section = newSections[i];
            // Each earlier header pushes this one down by one row, so sections at wrapped 0 and 3
            // land at shown 0 and 4.
            section.displayPosition = section.position + offset;
            // Keys rise strictly even when two sections share a position, because offset grows
            // every step, so append keeps the array ordered.
            this.sections.append(section.displayPosition, section);
            offset++;
            i++;
        }
        // Every shown position after the first header can move, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With an empty wrapped list, headers are hidden too.
        if (!this.hasItems) {
            return 0;
        }
        // For example, 10 wrapped items and 2 sections give 12 rows.
        return this.wrappedAdapter.getItemCount() + this.sections.size();
    }

    @Override
    public int getItemViewType(int i) {
        if (isHeaderPosition(i)) {
            // A wrapped view type of -1 would become 0 after the shift below and collide with the
            // header type.
            return 0;
        }
        return this.wrappedAdapter.getItemViewType(getWrappedPosition(i)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            return new HeaderViewHolder(LayoutInflater.from(this.context).inflate(this.headerLayout, viewGroup, false), this.headerTextId);
        }
        // Undoes the shift applied in getItemViewType.
        return this.wrappedAdapter.onCreateViewHolder(viewGroup, i - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (isHeaderPosition(i)) {
            ((HeaderViewHolder) viewHolder).titleView.setText(this.sections.get(i).title);
        } else {
            this.wrappedAdapter.onBindViewHolder(viewHolder, getWrappedPosition(i));
        }
    }

    public boolean isHeaderPosition(int i) {
        return this.sections.get(i) != null;
    }

    public int getWrappedPosition(int i) {
        if (isHeaderPosition(i)) {
            // Headers have no wrapped position.
            return -1;
        }
        int offset = 0;
        int index = 0;
        // Subtracts one for each header at or before i; with headers at shown 0 and 4, shown 5
        // gives 5 - 2 = 3 and shown 3 gives 3 - 1 = 2.
        while (index < this.sections.size() && this.sections.valueAt(index).displayPosition <= i) {
            offset--;
            index++;
        }
        return i + offset;
    }

    /**
     * Adds the headers at or before a wrapped position, the inverse of getWrappedPosition. With
     * sections at wrapped positions 0 and 3, wrapped 3 maps to 5.
     */
    public int toDisplayPosition(int wrappedPosition) {
        int offset = 0;
        // Stops at the first section past wrappedPosition, which is correct only because the
        // sections are ordered by position.
        while (offset < this.sections.size() && this.sections.valueAt(offset).position <= wrappedPosition) {
            offset++;
        }
        return wrappedPosition + offset;
    }
}
