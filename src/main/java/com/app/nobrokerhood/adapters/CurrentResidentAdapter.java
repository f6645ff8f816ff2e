/*
 * Shows a list of current residents, each row with a name and an Owner or Tenant badge whose
 * background is tinted with a role color from AppUtils. The constructor keeps the caller's list by
 * reference, and getItemCount and binding read it directly. The adapter also registers itself as
 * the click listener for every row's delete icon.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.CurrentResident;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.List;

public class CurrentResidentAdapter extends RecyclerView.Adapter<CurrentResidentAdapter.ResidentViewHolder> implements View.OnClickListener {
    private Context context;
    private List<CurrentResident> residents;

    public class ResidentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView typeText;
        private ImageView deleteImage;

        public ResidentViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.text_current_resident_name);
            typeText = view.findViewById(R.id.text_current_resident_type);
            deleteImage = view.findViewById(R.id.image_delete);

        }
    }

    public CurrentResidentAdapter(Context context, List<CurrentResident> residents) {
        this.context = context;
        this.residents = residents;
    }

    @Override
    public CurrentResidentAdapter.ResidentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_current_resident, parent, false);
        CurrentResidentAdapter.ResidentViewHolder residentViewHolder = new CurrentResidentAdapter.ResidentViewHolder(view);
        return residentViewHolder;
    }

    @Override
    public void onBindViewHolder(ResidentViewHolder holder, int position) {
        final CurrentResident resident = residents.get(position);
        try {
            // The badge background must be a GradientDrawable for setColor to work; any other
            // drawable throws ClassCastException, which is caught below, and the row is left with
            // neither name nor badge set.
            GradientDrawable typeDrawable = (GradientDrawable) holder.typeText.getBackground();

            if (resident != null) {

                holder.nameText.setText(resident.getName());

                // Any type other than OWNER, including a null type, falls through to the Tenant
                // label and color.
                if (resident.getType() == CurrentResident.Type.OWNER) {
                    holder.typeText.setText("Owner");
                    typeDrawable.setColor(AppUtils.getRoleColor(CurrentResident.Type.OWNER.name(),context));
                }
                else {
                    holder.typeText.setText("Tenant");
                    typeDrawable.setColor(AppUtils.getRoleColor(CurrentResident.Type.TENANT.name(),context));
                }

            }

            // All rows share the adapter as their listener, so onClick receives only the clicked
            // view and has no row position.
            holder.deleteImage.setOnClickListener(this);
        } catch (Exception e) {
            // Errors during binding are logged instead of thrown, so one bad row does not abort
            // the RecyclerView's layout pass.
            Logger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return residents.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_delete:
                break;
        }
    }
}
