// Stand-in for SectionedRecyclerViewAdapter: the sections' rows one after another, each section a header then its items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Lays the sections' rows end to end, each a header followed by its items, and encodes each row's
 * section index in its view type so onCreateViewHolder can find that section again. Unlike the
 * library, every section here always gets a header row, none can be hidden, and no footer, loading
 * or failed rows are ever produced, so the VIEW_TYPE_FOOTER, VIEW_TYPE_LOADING and
 * VIEW_TYPE_FAILED constants are never returned.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    public static final int VIEW_TYPE_LOADING = 3;
    public static final int VIEW_TYPE_FAILED = 4;
    /** A row's view type is sectionIndex * VIEW_TYPE_QTY + one of the types above. */
    private static final int VIEW_TYPE_QTY = 5;

    private final Map<String, Section> sections = new LinkedHashMap<>();

    public void addSection(Section section) {
        addSection(UUID.randomUUID().toString(), section);
    }

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int index = 0;
        for (Section section : sections.values()) {
            int rows = 1 + section.getContentItemsTotal();
            if (position < rows) {
                return index * VIEW_TYPE_QTY + (position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED);
            }
            position -= rows;
            index++;
        }
        throw new IndexOutOfBoundsException("No section row at this position");
    }

    /** The row's kind: VIEW_TYPE_HEADER or VIEW_TYPE_ITEM_LOADED. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = new ArrayList<>(sections.values()).get(viewType / VIEW_TYPE_QTY);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % VIEW_TYPE_QTY == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(section.headerResourceId, parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.itemResourceId, parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections.values()) {
            int rows = 1 + section.getContentItemsTotal();
            if (position < rows) {
                if (position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - 1);
                }
                return;
            }
            position -= rows;
        }
    }
}
