// Stand-in for SectionedRecyclerViewAdapter's StatelessSection: a Section with a header layout and an item layout.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }
}
