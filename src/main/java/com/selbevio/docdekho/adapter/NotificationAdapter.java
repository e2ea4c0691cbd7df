/*
 * Binds a list of Notification_Data to rows inflated from row_notification, setting the title,
 * description and RTS text. The list is held by reference, not copied, so after changing it the
 * caller must use the adapter's notify methods. ViewHolder looks up the three TextViews once per
 * inflated row, and RecyclerView reuses those holders for other positions.
 */
package com.selbevio.docdekho.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbevio.docdekho.R;
import com.selbevio.docdekho.model.Notification_Data;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private List<Notification_Data> notification_data;
    private Context context;

    public NotificationAdapter(List<Notification_Data> notification_data, Context context) {
        this.notification_data = notification_data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are taken from it.
        View v = LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind overwrites all three texts, so a reused holder shows nothing left over from
        // its previous position.
        Notification_Data data = notification_data.get(position);
        holder.noti_title.setText(data.getTitle());
        holder.noti_descri.setText(data.getDescri());
        holder.noti_rts.setText(data.getRTS());
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows; a null list would throw here.
        return notification_data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView noti_title, noti_descri, noti_rts;

        public ViewHolder(View itemView) {
            super(itemView);
            noti_title = itemView.findViewById(R.id.noti_title);
            noti_descri = itemView.findViewById(R.id.noti_descri);
            noti_rts = itemView.findViewById(R.id.noti_rts);
        }
    }
}
