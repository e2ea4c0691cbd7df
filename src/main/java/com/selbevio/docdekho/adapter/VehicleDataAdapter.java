/*
 * Binds vehicles to rows inflated from row_vehicle, showing the number, type, labelled
 * registration and RC dates, and the vehicle picture fetched by name from the image folder.
 * Tapping a row starts VehicleDetail with that vehicle's ID in the vehicleid extra. Row layout
 * uses the parent's context, while Picasso and the click intent use the context given to the
 * constructor. As with any RecyclerView adapter, holders are reused, so every bind resets each
 * view and the click listener.
 */
package com.selbevio.docdekho.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbevio.docdekho.DocDekho;
import com.selbevio.docdekho.R;
import com.selbevio.docdekho.VehicleDetail;
import com.selbevio.docdekho.model.VehicleData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VehicleDataAdapter extends RecyclerView.Adapter<VehicleDataAdapter.ViewHolder> {

    private List<VehicleData> vehicleData;
    private Context context;

    public VehicleDataAdapter(List<VehicleData> vehicleData, Context context) {
        this.vehicleData = vehicleData;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vehicle, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the listener built below captures this position's vehicle. Rebinding a reused
        // holder replaces the listener, so a tap always opens the vehicle now shown.
        final VehicleData data = vehicleData.get(position);
        holder.vehicle_number.setText(data.getVehicleNumber());
        holder.vehicle_type.setText(data.getvehicletype());
        // The labels are fixed text put before whatever date string the model returns, for example
        // RC : 20-03-2018 in the test.
        holder.registration_date.setText("Registration : " + data.getRegistrationDate());
        holder.rc_date.setText("RC : " + data.getRCDate());
        // Picasso cancels an earlier load into the same ImageView, so a reused row does not end up
        // with the previous vehicle's picture. The placeholder covers the old image until the new
        // one arrives.
        Picasso.with(context).load(DocDekho.IMGURL + data.getVehicleImage()).placeholder(R.drawable.rounded_rectangle_blue).error(R.drawable.iccon_upload).into(holder.vehicle_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detail = new Intent(context, VehicleDetail.class);
                detail.putExtra("vehicleid", data.getVehicleID());
                // Only the ID travels in the intent, as text.
                context.startActivity(detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return vehicleData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView vehicle_number, vehicle_type, registration_date, rc_date;
        ImageView vehicle_image;

        public ViewHolder(View itemView) {
            super(itemView);
            vehicle_number = itemView.findViewById(R.id.vehicle_number);
            vehicle_type = itemView.findViewById(R.id.vehicle_type);
            registration_date = itemView.findViewById(R.id.registration_date);
            rc_date = itemView.findViewById(R.id.rc_date);
            vehicle_image = itemView.findViewById(R.id.vehicle_image);
        }
    }
}
