/*
 * Shows a list of tracking entries as a vertical timeline in a RecyclerView, one inflated
 * item_trace row per entry. The adapter holds the list it was given and reads it on every bind, so
 * the list's size and order decide the rows. Row style depends only on position: the first entry
 * gets the red highlight, and the last entry hides its connecting lines.
 */
package com.telralor.stamp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.ui.bean.LogisticsTraceData;

import java.util.List;

public class LogisticsTraceAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and read on each count and bind; the caller must call the adapter's notify
     * methods after changing it.
     */
    private List<LogisticsTraceData.ResultBean.ListBean> traces;

    private static final int TYPE_FIRST = 0;
    private static final int TYPE_NORMAL = 1;

    public LogisticsTraceAdapter(Context context, List<LogisticsTraceData.ResultBean.ListBean> traces) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.traces = traces;
    }

    @Override
    public int getItemCount() {
        return traces.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from createTraceHolder.
        bindTraceHolder((TraceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTraceHolder(parent, viewType);
    }

    public TraceViewHolder createTraceHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row use the parent's layout params
        // while RecyclerView does the attaching itself.
        View view = inflater.inflate(R.layout.item_trace, parent, false);
        return new TraceViewHolder(view);
    }

    public void bindTraceHolder(TraceViewHolder holder, int position) {
        LogisticsTraceData.ResultBean.ListBean trace = traces.get(position);

        // Position 0 gets the red text and red dot; every other row gets grey text and a black
        // dot. Both branches set both values, so a recycled holder never keeps the wrong style.
        // With three entries, row 0 is red, and rows 1 and 2 are black.
        if (position == 0) {
            holder.stationText.setTextColor(context.getResources().getColor(R.color.red));
            holder.dotImage.setImageResource(R.drawable.dot_red);
        } else {
            holder.stationText.setTextColor(context.getResources().getColor(R.color.homeMyGree5));
            holder.dotImage.setImageResource(R.drawable.dot_black);
        }

        holder.timeText.setText(trace.getTime());
        holder.stationText.setText(trace.getStatus());

        // Only the last position hides these lines; the others show them again, so a recycled
        // holder never keeps its lines hidden at other positions.
        if (position == traces.size() - 1) {
            holder.timeLine.setVisibility(View.INVISIBLE);
            holder.dividerLine.setVisibility(View.INVISIBLE);
        } else {
            holder.timeLine.setVisibility(View.VISIBLE);
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the five child views once per inflated row, so that binds only set values on them.
     */
    public class TraceViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView stationText;
        private ImageView dotImage;
        private View dividerLine;
        private View timeLine;

        public TraceViewHolder(View itemView) {
            super(itemView);

            timeText = (TextView) itemView.findViewById(R.id.accept_time_tv);
            stationText = (TextView) itemView.findViewById(R.id.accept_station_tv);
            dotImage = (ImageView) itemView.findViewById(R.id.dot_iv);
            dividerLine = (View) itemView.findViewById(R.id.divider_line_view);
            timeLine = (View) itemView.findViewById(R.id.time_line_view);
        }
    }
}
