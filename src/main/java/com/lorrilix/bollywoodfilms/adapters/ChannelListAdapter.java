/*
 * Builds a vertical list of channel sections where each row shows a header and a nested two-column
 * grid of that section's channels, backed by ChannelListInnerGridAdapter. The row count comes from
 * the header list, but a row's channels are picked by position from the map's values in the map's
 * iteration order. Each nested grid gets a fixed row height worked out from its item count and the
 * rowHeight dimension, so the outer row is sized to fit its whole grid. The adapter also serves as
 * a SectionIndexer whose sections are the header strings.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.models.ChannelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> implements SectionIndexer {
    private List<String> SECTION_HEADER;
    private Map<String, ArrayList<ChannelModel>> map;
    private Activity activity;

    public ChannelListAdapter(Activity activity, List<String> HEADER, Map<String, ArrayList<ChannelModel>> map) {
        SECTION_HEADER = HEADER;
        this.activity = activity;
        this.map = map;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.extra_nested_recycler_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelListAdapter.ViewHolder holder, int position) {
        // The map's values are copied into a new array on every bind, and position indexes that
        // array.
        ArrayList<ChannelModel> lists = (ArrayList<ChannelModel>) map.values().toArray()[position];
        holder.header.setText(SECTION_HEADER.get(position));
        // Each bind gives the nested list a new two-column layout manager and a new inner adapter.
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        RecyclerView.Adapter adapter = new ChannelListInnerGridAdapter(lists, activity);
        holder.recyclerView.setAdapter(adapter);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.linearLayout.getLayoutParams();
        // The row's height is set from the inner adapter's item count before the layout pass is
        // requested.
        params.height = getRowHeight(adapter);
        holder.linearLayout.requestLayout();
    }

    @Override
    public int getItemCount() {
        return SECTION_HEADER.size();
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[SECTION_HEADER.size()];
        for (int i = 0; i < SECTION_HEADER.size(); i++) {
            sections[i] = SECTION_HEADER.get(i);
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Clamps to the last section, so with 5 headers a position of 7 gives 4.
        return position >= SECTION_HEADER.size() ? SECTION_HEADER.size() - 1 : position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private TextView header;
        private LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.exclusive_cardview);
            recyclerView = itemView.findViewById(R.id.extra_inner_recycler_view);
            header = itemView.findViewById(R.id.tv_header);
        }

    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so at 320 dpi 25 dp becomes 50 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private int getRowHeight(RecyclerView.Adapter adapter) {
        // Rounds up the division by two columns, so 5 items need 2 + 1 = 3 rows.
        int numberOfRow = (adapter.getItemCount() / 2) + (adapter.getItemCount() % 2);
        // Turns the rowHeight dimension from pixels back into dp, and the int cast drops any
        // fraction.
        int rowDp = (int) (activity.getResources().getDimension(R.dimen.rowHeight) / activity.getResources().getDisplayMetrics().density);
        // With rowHeight at 100 dp, 5 items and a density of 2 (320 dpi): 3 rows × 100 dp gives
        // 600 px, plus 25 dp gives 50 px, for 650 px in all.
        return (int) convertDpToPixel(numberOfRow * rowDp, activity) + (int) convertDpToPixel(25, activity);
    }
}
