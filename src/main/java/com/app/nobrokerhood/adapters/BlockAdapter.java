/*
 * Lists blocks as rows of names for ResidentDirectoryActivity, and tapping a row starts
 * ResidentByBlockActivity with that block's id and name as extras. The list can be replaced
 * through setBlocks, and a null list shows no rows.
 */
package com.app.nobrokerhood.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ResidentByBlockActivity;
import com.app.nobrokerhood.activities.ResidentDirectoryActivity;
import com.app.nobrokerhood.models.BlockModel;

import java.util.List;

public class BlockAdapter extends RecyclerView.Adapter<BlockAdapter.BlockViewHolder> {

    private List<BlockModel> blocks;

    /**
     * Replaces the backing list without any notify call, so the RecyclerView shows the new items
     * only after the caller notifies it. The raw List parameter is stored unchecked as a list of
     * BlockModel.
     */
    public void setBlocks(List blocks){

        this.blocks = blocks;
    }
    public ResidentDirectoryActivity activity;

    public BlockAdapter(List<BlockModel> data, ResidentDirectoryActivity activity) {

        this.blocks = data;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        if(blocks!=null)
        return blocks.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(BlockViewHolder holder, int position) {
        final BlockModel block= blocks.get(position);


        if ( block != null ) {
            // Concatenating with an empty string turns the name into a String for setText,
            // whatever type getName returns.
            holder.blockName.setText(""+block.getName());
        }
        holder.blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ResidentByBlockActivity.class);
                // The extras keys Block_id and Block_name are the names the started activity has
                // to read these values by.
                intent.putExtra("Block_id",block.getId());
                intent.putExtra("Block_name",block.getName());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_block, parent, false);
        return new BlockViewHolder(itemView);
    }

    public class BlockViewHolder extends RecyclerView.ViewHolder {

        private TextView blockName;
        private RelativeLayout blockLayout;
        public BlockViewHolder(View itemView) {
            super(itemView);
            blockName = (TextView) itemView.findViewById(R.id.textBlock);
            blockLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
        }
    }

}
