/*
 * Renders a mixed list of notify-gate options: String items become text rows, and HomeTileNames
 * items become tiles with a title, description, optional icon and new badge. getItemViewType picks
 * the row kind, and onCreateViewHolder inflates the matching layout and holder class.
 * onBindViewHolder casts the holder back by the same type code, so these three must stay in step.
 * Tapping a tile switches on its display name to start an activity with the extras that screen
 * reads, or to show AddHelpDialogFragment through the host activity's fragment manager.
 */
package com.app.nobrokerhood.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.activities.MyDailyHelpActivity;
import com.app.nobrokerhood.activities.NotifyGateOptionActivity;
import com.app.nobrokerhood.activities.NotifyGateSearchActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.fragments.AddHelpDialogFragment;
import com.app.nobrokerhood.models.HomeTileNames;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeTileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A raw list holding HomeTileNames and String entries, where any other object gets type 0; the
     * initial empty list is replaced by the constructor's argument.
     */
    private List items = new ArrayList<>();
    /**
     * Used for looking up drawables by name, for the package name, and for the fragment manager
     * that shows the add-help dialog.
     */
    private ScreenshotFeedbackActivity activity;

    public HomeTileAdapter(List items, ScreenshotFeedbackActivity activity) {
        this.items = items;
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        return items.size();

    }

    @Override
    public int getItemViewType(int position) {
       // Every HomeTileNames item gets type 2: the "My Guest" check returns 2, and the "My Helps"
       // test ends in an empty statement, so the return after it runs for every other tile.
       // Strings get type 1 and anything else gets 0.
       if(items.get(position) instanceof HomeTileNames){

           if(((HomeTileNames) items.get(position)).getDisplay_name().equals("My Guest"))return 2;
           else if(((HomeTileNames) items.get(position)).getDisplay_name().equals("My Helps"));
           return 2;
       }else if(items.get(position) instanceof String) return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type, which is the code getItemViewType gave when the
        // holder was created for that kind of row.
        switch (holder.getItemViewType()) {
            case 0:
              GridViewHolder gridHolder=(GridViewHolder)holder;
              if(items.get(position) instanceof HomeTileNames){
                  HomeTileNames tile=(HomeTileNames) items.get(position);
                  gridHolder.label.setText(tile.getDisplay_name());
                  gridHolder.root.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                          // Actions are keyed on the exact, case-sensitive display name. Each
                          // recognized name except "My Guest" logs a NotifyGate analytics event
                          // first, and unknown names do nothing.
                          switch (tile.getDisplay_name()){
                              case "Cab":
                                  AppUtils.getInstance().logAnalyticsEvent("NotifyGate",
                                          "PreApprove-cab", new HashMap<>());
                                  Intent gateOption=new Intent(view.getContext(), NotifyGateOptionActivity.class);
                                  gateOption.putExtra("bundleTitleKey","cab");
                                  view.getContext().startActivity(gateOption);
                                  break;
                              case "Delivery":
                                  AppUtils.getInstance().logAnalyticsEvent("NotifyGate",
                                          "PreApprove-delivery", new HashMap<>());
                                  Intent gate=new Intent(view.getContext(), NotifyGateOptionActivity.class);
                                  gate.putExtra("bundleTitleKey","delivery");
                                  view.getContext().startActivity(gate);
                                  break;
                              case "Guest":
                                  AppUtils.getInstance().logAnalyticsEvent("NotifyGate",
                                          "InviteGuest-notifyGate", new HashMap<>());
                                  Intent invite=new Intent(view.getContext(), InviteGuestActivity.class);
                                  view.getContext().startActivity(invite);
                                  break;
                      case "My Guest":
                          Intent myGuest=new Intent(view.getContext(),VisitorsActivity.class);
                          view.getContext().startActivity(myGuest);
                          break;
                              case "My Helps":
                                  AppUtils.getInstance().logAnalyticsEvent("NotifyGate",
                                          "SelectService", new HashMap<>());
                                  Intent mayHelp=new Intent(view.getContext(),MyDailyHelpActivity.class);
                                  // This path passes "CHANGE" under bundleTitleKey, whereas the
                                  // compound row passes it under bundle_key for the same screen.
                                  mayHelp.putExtra("bundleTitleKey","CHANGE");
                                  view.getContext().startActivity(mayHelp);
                                  break;
                              case "Others":
                                  AppUtils.getInstance().logAnalyticsEvent("NotifyGate",
                                          "PreApprove-others", new HashMap<>());
                                  Intent others=new Intent(view.getContext(), NotifyGateSearchActivity.class);
                                  others.putExtra("bundleTitleKey","OTHERS");
                                  view.getContext().startActivity(others);
                                  break;
                                  default:
                                      break;
                          }

                      }
                  });
              }

            break;
            case 1:
                TextViewHolder textHoder=(TextViewHolder)holder;
                // The instanceof guard leaves the text untouched if the item is not a String.
                if(items.get(position) instanceof String){
                    String stringItem=(String)items.get(position);
                    textHoder.text.setText(stringItem);
                }

                break;
            case 2: {
                CompoundViewHolder compoundHolder=(CompoundViewHolder)holder;
                if(items.get(position) instanceof HomeTileNames){
                    HomeTileNames tile=(HomeTileNames)items.get(position);
                    compoundHolder.title.setText(tile.getDisplay_name());
                    // The badge is set in both directions because holders are recycled; otherwise
                    // a badge from an earlier tile could remain.
                    if(tile.isShowNewBadge()){
                       compoundHolder.newBadge.setVisibility(View.VISIBLE);
                    }else{
                        compoundHolder.newBadge.setVisibility(View.GONE);
                    }
                    // An empty description clears the TextView, so a recycled row does not
                    // keep an earlier tile's text.
                    if(!TextUtils.isEmpty(tile.getDescription())){
                        compoundHolder.description.setText(tile.getDescription());
                    }else{
                        compoundHolder.description.setText("");
                    }
                    // getIdentifier resolves the icon by drawable name in this app's package, e.g.
                    // an icon name "ic_cab" maps to the drawable of that name, and an unknown name
                    // yields 0. A null name clears the image, so a recycled row shows no stale
                    // icon.
                    if (tile.getIconName() != null) {
                        int resId = activity.getResources().
                                getIdentifier(tile.getIconName(), "drawable", activity.getPackageName());
                        compoundHolder.icon.setImageResource(resId);
                    }else{
                        compoundHolder.icon.setImageDrawable(null);
                    }
                    compoundHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Compound rows recognize more names than grid rows, including
                            // "Collect at Gate", "Visitor" and "My Visitor", and they log no
                            // analytics; unmatched names do nothing.
                            switch (tile.getDisplay_name()){
                                case "Cab":
                                    Intent gateOption=new Intent(view.getContext(), NotifyGateOptionActivity.class);
                                    gateOption.putExtra("bundleTitleKey","cab");
                                    view.getContext().startActivity(gateOption);
                                    break;
                                case "Delivery":
                                    Intent gate=new Intent(view.getContext(), NotifyGateOptionActivity.class);
                                    gate.putExtra("bundleTitleKey","delivery");
                                    view.getContext().startActivity(gate);
                                    break;
                                case "Collect at Gate":
                                    Intent collect=new Intent(view.getContext(), NotifyGateOptionActivity.class);
                                    collect.putExtra("bundleTitleKey","collect");
                                    view.getContext().startActivity(collect);
                                    break;
                                case "Guest":
                                    Intent invite=new Intent(view.getContext(), InviteGuestActivity.class);
                                    view.getContext().startActivity(invite);
                                    break;
                                case "My Guest":
                                    Intent guest=new Intent(view.getContext(), VisitorsActivity.class);
                                    // "My Guest", "My Helps" and "My Visitor" each pass "CHANGE"
                                    // under bundle_key to their screens.
                                    guest.putExtra("bundle_key","CHANGE");
                                    view.getContext().startActivity(guest);
                                    break;
                                case "My Helps":
                                    Intent help=new Intent(view.getContext(), MyDailyHelpActivity.class);
                                    help.putExtra("bundle_key","CHANGE");
                                    view.getContext().startActivity(help);
                                    break;
                                case "Visitor":
                                    Intent visitor=new Intent(view.getContext(), InviteGuestActivity.class);
                                    // The visitor flow reuses InviteGuestActivity with a title
                                    // extra.
                                    visitor.putExtra("title","Invite Visitor - Add");
                                    view.getContext().startActivity(visitor);
                                    break;
                                case "My Visitor":
                                    Intent myVisitor=new Intent(view.getContext(), VisitorsActivity.class);
                                    myVisitor.putExtra("bundle_key","CHANGE");
                                    view.getContext().startActivity(myVisitor);
                                    break;
                                case "Others":
                                    // "Others" opens a dialog rather than an activity, with its
                                    // bundleItem flag set to true.
                                    AddHelpDialogFragment fragment=new AddHelpDialogFragment();
                                    Bundle bundle=new Bundle();
                                    bundle.putBoolean("bundleItem",true);
                                    fragment.setArguments(bundle);
                                    // show() can throw IllegalStateException once the activity has
                                    // saved its state; the exception is logged instead of ending
                                    // the tap with a crash.
                                    try {
                                        fragment.show(activity.getSupportFragmentManager(),"AddNewHelpDialogFragment");
                                    }catch (Exception e){
                                        Logger.logException(e);
                                    }

                                    break;
                                default:
                                    break;
                            }

                        }


                    });
                }

                break;
            }
            default: {
                // Reached only for type codes other than 0, 1 and 2, which onCreateViewHolder
                // pairs with the grid_item layout.
                GridViewHolder defaultHolder=(GridViewHolder)holder;
                if(items.get(position) instanceof HomeTileNames){
                    HomeTileNames tile=(HomeTileNames)items.get(position);
                    defaultHolder.label.setText(tile.getDisplay_name());
                    if (tile.getIconName() != null) {
                        int resId = activity.getResources().
                                getIdentifier(tile.getIconName(), "drawable", activity.getPackageName());
                        defaultHolder.icon.setImageResource(resId);
                    }
                }
                break;
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Each type code maps to one layout and holder class, and the casts in onBindViewHolder
        // depend on this mapping.
        switch (viewType) {
            case 0:
                // attachToRoot is false because the RecyclerView attaches rows itself; passing the
                // parent applies its layout parameters.
                View view=inflater.inflate(R.layout.notify_gate_grid_view_list_item_layout,parent,false);
                holder=new GridViewHolder(view);
                break;
            case 1:
                View textView=inflater.inflate(R.layout.notify_gate_text_view_list_item_layout,parent,false);
                holder=new TextViewHolder(textView);
                break;
            case 2:
                View compoundView=inflater.inflate(R.layout.notify_gate_compound_view_list_item_layout,parent,false);
                holder=new CompoundViewHolder(compoundView);
                break;
            default:
                View gridView=inflater.inflate(R.layout.grid_item,parent,false);
                holder=new GridViewHolder(gridView);
                break;


        }
        return holder;
    }

    /**
     * Holder for grid tiles; root is the whole row and serves as the click target.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public View root;

        public GridViewHolder(final View view) {
            super(view);
            root = view;
            label = (TextView) view.findViewById(R.id.info_text);
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder{
        TextView text;
        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            text=(TextView)itemView.findViewById(R.id.textView);
        }
    }

    /**
     * Holder for tile rows with a title, description, icon and new badge; root is the whole row
     * used for taps.
     */
    public class CompoundViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView description;
        ImageView icon;
        TextView newBadge;
        View root;
        public CompoundViewHolder(@NonNull View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.textView);
            description=(TextView)itemView.findViewById(R.id.textViewDescription);
            icon=(ImageView)itemView.findViewById(R.id.tile_icon);
            newBadge=(TextView)itemView.findViewById(R.id.textViewNew);
            root = itemView;
        }
    }
}
