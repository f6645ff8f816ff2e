/*
 * Shows each MyTenantModel as a row inflated from tenant_item, binding only the tenant name; the
 * list given to the constructor is used as is and has no setter, so its contents alone drive the
 * row count.
 */
package com.app.nobrokerhood.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.MyTenantModel;

import java.util.List;

public class TenantListAdapter extends RecyclerView.Adapter<TenantListAdapter.TenantViewHolder> {

    private List<MyTenantModel> items;

    public TenantListAdapter(List<MyTenantModel> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TenantViewHolder holder, int position) {
        // Binds by position with no null checks, so a null tenant name goes straight to setText.
        MyTenantModel item = items.get(position);
        holder.nameText.setText(item.getTenantName());
    }

    @Override
    public TenantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tenant_item, parent, false);
        return new TenantViewHolder(view);
    }

    public class TenantViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public TenantViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.nameTextView);
        }
    }
}
