package nz.co.zenteto.app_component.map.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter that shows sections one after another: each section's header row, then a row
 * per item, or a single empty row when the section has no items. Stands in for the sectioned list
 * library the offline map screen was written against, which can't be had here.
 */
public class SectionedListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;

    /**
     * Draws the header row of a section
     */
    public interface HeaderRenderer {
        View getView(Section<?> section, View convertView, ViewGroup parent);
    }

    /**
     * Draws the rows of a section, or its row when the section is empty
     */
    public interface ItemRenderer<T> {
        View getView(Section<T> section, int position, View convertView, ViewGroup parent);

        View getEmptyView(Section<T> section, View convertView, ViewGroup parent);
    }

    /**
     * A titled list of items with the renderers that draw its header and rows
     */
    public static class Section<T> {
        private final String title;
        private final HeaderRenderer headerRenderer;
        private final List<T> items;
        private final ItemRenderer<T> itemRenderer;

        public Section(String title, HeaderRenderer headerRenderer, List<T> items, ItemRenderer<T> itemRenderer) {
            this.title = title;
            this.headerRenderer = headerRenderer;
            this.items = items;
            this.itemRenderer = itemRenderer;
        }

        public List<T> getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        /** Header row plus the item rows, or the one empty row */
        int getRowCount() {
            return 1 + Math.max(items.size(), 1);
        }
    }

    private final List<Section<?>> sections;

    public SectionedListAdapter(Context context, List<Section<?>> sections) {
        this.sections = sections;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section<?> section : sections) {
            count += section.getRowCount();
        }
        return count;
    }

    /**
     * The section holding the row at position; offset[0] receives the row's index in it (0 for
     * the header)
     */
    private Section<?> findSection(int position, int[] offset) {
        for (Section<?> section : sections) {
            if (position < section.getRowCount()) {
                offset[0] = position;
                return section;
            }
            position -= section.getRowCount();
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public Object getItem(int position) {
        int[] offset = new int[1];
        Section<?> section = findSection(position, offset);
        if (offset[0] == 0 || section.getItems().isEmpty()) {
            return section;
        }
        return section.getItems().get(offset[0] - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int[] offset = new int[1];
        Section<?> section = findSection(position, offset);
        if (offset[0] == 0) {
            return TYPE_HEADER;
        }
        return section.getItems().isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] offset = new int[1];
        Section<?> section = findSection(position, offset);
        return getRowView(section, offset[0], convertView, parent);
    }

    private <T> View getRowView(Section<T> section, int row, View convertView, ViewGroup parent) {
        if (row == 0) {
            return section.headerRenderer.getView(section, convertView, parent);
        }
        if (section.getItems().isEmpty()) {
            return section.itemRenderer.getEmptyView(section, convertView, parent);
        }
        return section.itemRenderer.getView(section, row - 1, convertView, parent);
    }
}
