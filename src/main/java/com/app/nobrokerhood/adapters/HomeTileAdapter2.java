package com.app.nobrokerhood.adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ActivityDynamicDirectory;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.activities.MyDailyHelpActivity;
import com.app.nobrokerhood.activities.NewComplaintsActivity;
import com.app.nobrokerhood.activities.NoticeBoardActivity;
import com.app.nobrokerhood.activities.NotifyGateActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.activities.SosStep1Activity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.admin.ui.AdminActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.facilities.ui.FacilitiesActivity;
import com.app.nobrokerhood.fragments.GridMenuFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceActivity;
import com.app.nobrokerhood.models.Helper;
import com.app.nobrokerhood.models.HomeTileNames;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home grid tiles. Only HomeTileNames entries in the raw list are bound; any other entry leaves
 * its cell as inflated. A click passes three gates in order before a tile opens: the club
 * membership dialog, account verification, then the flat's state.
 */
public class HomeTileAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ScreenshotFeedbackActivity host;
    private List tiles = new ArrayList<>();
    private Helper helper;
    /**
     * The notice tile's count view, captured when that tile binds so the count can be updated from
     * outside.
     */
    private TextView itemCountView;
    private boolean maintenanceBadgeVisible;

    public HomeTileAdapter2(List tiles, Helper helper, ScreenshotFeedbackActivity act) {
        this.tiles = tiles;
        this.helper = helper;
        host = act;
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    /**
     * Returns null until the NOTICE tile has been bound at least once.
     */
    public TextView getItemCountView() {
        return itemCountView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // This cast relies on onCreateViewHolder only ever creating TileViewHolder.
            TileViewHolder tileViewHolder = (TileViewHolder) holder;

            if (tiles.get(position) instanceof HomeTileNames) {
                HomeTileNames tile = (HomeTileNames) tiles.get(position);
                tileViewHolder.infoText.setText(tile.getDisplay_name());
                tileViewHolder.subtitleText.setText(tile.getDescription());

                if(tile.isShowNewBadge()){
                    tileViewHolder.newBadgeText.setVisibility(View.VISIBLE);
                }else{
                    tileViewHolder.newBadgeText.setVisibility(View.GONE);
                }

                // A null tile id throws here, and the catch below skips the rest of this tile's
                // bind, including its click listener.
                switch (tile.getTileid()) {
                    case "NOTICE":
                        itemCountView = tileViewHolder.itemCountText;
                        break;
                    case "MAINTENANCE_FEATURE":
                        if(maintenanceBadgeVisible){
                            tileViewHolder.dueLabelText.setVisibility(View.VISIBLE);
                        }else{
                            tileViewHolder.dueLabelText.setVisibility(View.GONE);
                        }
                        break;
                }

                // This runs on every tile's bind, not only NOTICE. Once the notice view is
                // captured, each bind refreshes it, and a count of zero or less hides it.
                if (itemCountView != null && DoorAppController.getInstance().noticeCount > 0) {
                    itemCountView.setVisibility(View.VISIBLE);
                    itemCountView.setText(String.valueOf(DoorAppController.getInstance().noticeCount));
                    Logger.error("Rohan", "onBindViewHolder: VISIBLE");
                } else if (itemCountView!=null){
                    itemCountView.setVisibility(View.GONE);
                    Logger.error("Rohan", "onBindViewHolder: GONE");
                }

                if (tile.getIconName() != null && tileViewHolder.iconImage != null) {
                    // Values containing a URL scheme load remotely; anything else is treated as a
                    // drawable resource name.
                    if (tile.getIconName().contains("https://") || tile.getIconName().contains("http://")) {

                        // Some known remote icons are shown from bundled drawables instead
                        if (tile.getIconName().contains("firebasestorage.googleapis.com/v0/b/YOUR_CONSUMER_PROJECT_ID.appspot.com/o/icons%2FGroup-19-Copy.png?alt=media&token=YOUR_HEALTH_ICON_TOKEN")) {
                            tileViewHolder.iconImage.setImageResource(R.drawable.health_icon);
                        } else if (tile.getIconName().contains("firebasestorage.googleapis.com/v0/b/YOUR_STAGE_PROJECT_ID.appspot.com/o/files%2FGroup%208.png?alt=media&token=YOUR_PAY_BILL_ICON_TOKEN")) {
                            tileViewHolder.iconImage.setImageResource(R.drawable.pay_bill_icon);
                        } else if (tile.getIconName().contains("firebasestorage.googleapis.com/v0/b/YOUR_CONSUMER_PROJECT_ID.appspot.com/o/icons%2Ffood_buddy.png?alt=media&token=YOUR_FOOD_ICON_TOKEN")) {
                            tileViewHolder.iconImage.setImageResource(R.drawable.food_icon);
                        } else
                            Glide.with(host).load(tile.getIconName()).into(tileViewHolder.iconImage);
                    } else {
                        // getIdentifier returns 0 when no drawable has this name, and
                        // setImageResource(0) leaves the icon empty. This also needs the helper
                        // fragment to be attached, so that getActivity() is non-null.
                        int resourceid = helper.getFragmentInstance().getResources().getIdentifier(tile.getIconName(), "drawable",
                                helper.getFragmentInstance().getActivity().getPackageName());
                        tileViewHolder.iconImage.setImageResource(resourceid);
                    }
                    Logger.verbose("icon_name_gride", "name:" + tile.getIconName());

                }

                tileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first GridMenuFragment that shows the club membership dialog
                        // swallows the click.
                        List<Fragment> allFragments = host.getSupportFragmentManager().getFragments();
                        if (allFragments != null) {
                            for (Fragment fragment : allFragments) {
                                if (fragment instanceof GridMenuFragment) {
                                    if (((GridMenuFragment) fragment).showClubMembershipDialog(AppUtils.getInstance().resolveSelectedApartment())) {
                                        return;
                                    }
                                }
                            }
                        }

                        // An unverified user only gets the verification alert; no tile opens.
                        if (!PreferenceStore.getInstance().getBoolean(view.getContext(), "userVerifiedPref", false)) {
                            AppUtils.getInstance().showAccountVerificationAlert(view.getContext());
                        } else {
                            // checkApartmentState shows its own dialog whenever it returns false.
                            if (!checkApartmentState()) {
                                return;
                            }

                            // Each case passes the tile's screen title as the "title" extra, and
                            // only when it is non-null.
                            switch (tile.getTileid()) {
                                case "INVITE":
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "InviteGuest-home", new HashMap<>());
                                    Intent intent = new Intent(view.getContext(), InviteGuestActivity.class);
                                    String screenTitle = tile.getScreenTitle();

                                    if (screenTitle != null)
                                        intent.putExtra("title", screenTitle);

                                    view.getContext().startActivity(intent);
                                    break;
                                case "NOTIFY": {
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "NotifyGate-home", new HashMap<>());
                                    Intent intentGate = new Intent(view.getContext(), NotifyGateActivity.class);
                                    String screenTitleText = tile.getScreenTitle();
                                    if (screenTitleText != null)
                                        intentGate.putExtra("title", screenTitleText);

                                    view.getContext().startActivity(intentGate);
                                    break;
                                }
                                case "VISITORS": {
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Visitors-home", new HashMap<>());
                                    Intent intentVisitor = new Intent(view.getContext(), VisitorsActivity.class);
                                    String screenTitleText = tile.getScreenTitle();
                                    if (screenTitleText != null)
                                        intentVisitor.putExtra("title", screenTitleText);

                                    view.getContext().startActivity(intentVisitor);
                                    break;
                                }
                                case "MY_SERVICES": {
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "DomesticStaff-home", new HashMap<>());
                                    Intent intentService = new Intent(view.getContext(), MyDailyHelpActivity.class);
                                    String screenTitleText = tile.getScreenTitle();
                                    if (screenTitleText != null)
                                        intentService.putExtra("title", screenTitleText);

                                    view.getContext().startActivity(intentService);
                                    break;
                                }
                                case "NOTICE": {
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "NoticeBoard-home", new HashMap<>());
                                    Intent intentNotice = new Intent(view.getContext(), NoticeBoardActivity.class);
                                    String screenTitleText = tile.getScreenTitle();
                                    if (screenTitleText != null)
                                        intentNotice.putExtra("title", screenTitleText);

                                    view.getContext().startActivity(intentNotice);
                                    break;
                                }
                                // intent and screenTitle are declared in the INVITE case. Their
                                // scope is the whole switch block, but each case that uses them
                                // assigns them afresh. This case logs no analytics event.
                                case "SUPPORT_TICKET":
                                    Logger.verbose("not_refresh_data", "Click");
                                    intent = new Intent(view.getContext(), NewComplaintsActivity.class);
                                    screenTitle = tile.getScreenTitle();
                                    if (screenTitle != null)
                                        intent.putExtra("title", screenTitle);
                                    view.getContext().startActivity(intent);
                                    break;
                                case "SEARCH":
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "LocalServices-home", new HashMap<>());
                                    ((GridMenuFragment) helper.getFragmentInstance()).showHelpDialog();
                                    break;
                                case "DIRECTORY": {
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Directory-home", new HashMap<>());
                                    intent = new Intent(view.getContext(), ActivityDynamicDirectory.class);
                                    screenTitle = tile.getScreenTitle();
                                    if (screenTitle != null)
                                        intent.putExtra("title", screenTitle);

                                    view.getContext().startActivity(intent);
                                    break;
                                }

                                // A tile with a web URL opens that URL with the encoded token
                                // attached. A tile without one opens the native admin screen,
                                // whose title is also saved to preferences, even when null.
                                case "ADMIN_APP":

                                    AppUtils.getInstance().logEventForCategory("PageOpen-Admin");
                                    if (!TextUtils.isEmpty(tile.getWebUrl())) {
                                        // Pass the encoded user token through the @hash placeholder or a hash query parameter
                                        String hash = AppUtils.encodeTokenBase64(host);
                                        String url = tile.getWebUrl();
                                        if (url.contains("@hash")) {
                                            url = url.replace("@hash", hash);
                                        } else if (url.contains("?")) {
                                            url += "&hash=" + hash;
                                        } else {
                                            url += "?hash=" + hash;
                                        }
                                        // A URL carrying openInHybrid=true opens in the in-app
                                        // hybrid screen and records the time. Any other URL goes
                                        // to a Chrome Custom Tab.
                                        if (url.contains("openInHybrid=true")) {
                                            DoorAppController.lastTimestamp = System.currentTimeMillis();
                                            HybridGenericActivity.openFromActivity(host, url);
                                            // Leaves the switch so the Custom Tab below is not
                                            // also opened.
                                            break;
                                        }

                                        AppUtils.getInstance().openInChromeTab(host, 1436, url);
                                    } else {
                                        screenTitle = tile.getScreenTitle();
                                        PreferenceStore.getInstance().putString(host, "key_admin_title", screenTitle);
                                        intent = new Intent(host, AdminActivity.class);
                                        if (screenTitle != null)
                                            intent.putExtra("title", screenTitle);

                                        host.startActivity(intent);
                                    }
                                    break;
                                case "FACILITY_FEATURE":
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Amenities-home", new HashMap<>());
                                    // Requires a selected apartment, because getId() is called
                                    // before the society id is checked.
                                    String society_id = AppUtils.getInstance().getSelectedSocietyId(host);
                                    String apartment_id = AppUtils.getInstance().getSelectedApartment().getId();
                                    screenTitle = tile.getScreenTitle();
                                    // With no society id, the click is only logged and nothing
                                    // opens.
                                    if (society_id == null || society_id.isEmpty()) {
                                        Logger.error("HomeGridViewAdapter", "society id is null or empty");
                                    } else {
                                        intent = FacilitiesActivity.createIntent(host, society_id, apartment_id, false, null);
                                        if (screenTitle != null)
                                            intent.putExtra("title", screenTitle);

                                        host.startActivity(intent);
                                    }
                                    break;

                                // Unlike facilities, this opens even when the society id is null
                                // or empty.
                                case "MAINTENANCE_FEATURE":
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Maintenance-home", new HashMap<>());
                                    String society_id2 = AppUtils.getInstance().getSelectedSocietyId(host);
                                    String apartment_id2 = AppUtils.getInstance().getSelectedApartment().getId();
                                    screenTitle = tile.getScreenTitle();
                                    PreferenceStore.getInstance().putString(host, "key_maintenance_title", screenTitle);
                                    intent = new Intent(host, MaintenanceActivity.class);
                                    if (screenTitle != null)
                                        intent.putExtra("title", screenTitle);
                                    intent.putExtra("societyId", society_id2);
                                    intent.putExtra("apartmentId", apartment_id2);
                                    host.startActivity(intent);
                                    break;

                                case "SOS":
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", "SOS-home", new HashMap<>());
                                    intent = new Intent(host, SosStep1Activity.class);
                                    screenTitle = tile.getScreenTitle();
                                    if (screenTitle != null)
                                        intent.putExtra("title", screenTitle);

                                    host.startActivity(intent);
                                    break;

                                // Chat switches the home screen's bottom tab; under any other host
                                // the click only logs.
                                case "CHAT_FEATURE":
                                    try {
                                        AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Chat-home", new HashMap<>());
                                        if (host instanceof HomeActivity)
                                            ((HomeActivity) host).bottomNavigation.setSelectedItemId(R.id.action_item2);
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                    break;
                                // Unknown tile ids log "<id>-home" and follow the same URL rules
                                // as ADMIN_APP. A tile without a web URL opens nothing.
                                default:
                                    AppUtils.getInstance().logAnalyticsEvent("PageOpen", tile.getTileid() + "-home", new HashMap<>());
                                    if (!TextUtils.isEmpty(tile.getWebUrl())) {
                                        String hash = AppUtils.encodeTokenBase64(host);
                                        String url = tile.getWebUrl();
                                        if (url.contains("@hash")) {
                                            url = url.replace("@hash", hash);
                                        } else if (url.contains("?")) {
                                            url += "&hash=" + hash;
                                        } else {
                                            url += "?hash=" + hash;
                                        }
                                        if (url.contains("openInHybrid=true")) {
                                            DoorAppController.lastTimestamp = System.currentTimeMillis();
                                            HybridGenericActivity.openFromActivity(host, url);
                                            break;
                                        }
                                        AppUtils.getInstance().openInChromeTab(host, 1436, url);
                                    }

                            }
                        }
                    }

                });
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        RecyclerView.ViewHolder vh = new TileViewHolder(itemView);
        // Holders are never reused. itemCountView keeps a reference to one specific cell, and
        // recycling would point it at another tile's view. Per-tile listeners and badge states are
        // likewise never carried over.
        vh.setIsRecyclable(false);
        return vh;
    }

    /**
     * Returns false, after showing the unverified-flat dialog, only when the cached user data
     * lists the current apartment with state NO_ACTION (any case). Any exception, such as no cache
     * or no current apartment, is logged and returns true, so the click proceeds.
     */
    public boolean checkApartmentState() {

        try {
            EncryptedFileStore encryptedFileStore = new EncryptedFileStore<>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
            UserDataWrapper cachedData = (UserDataWrapper) encryptedFileStore.getCached();
            String currentApartmentId = DoorAppController.getInstance().getApartment().getId();

            if (cachedData.getData().getApartments() != null && cachedData.getData().getApartments().size() > 0){
                for (ResidentApartment residentApartment : cachedData.getData().getApartments()) {
                    if (residentApartment.getApartment().getId().equalsIgnoreCase(currentApartmentId)
                            && residentApartment.getState().equalsIgnoreCase("NO_ACTION")) {
                        AppUtils.getInstance().showUnverifiedFlatDialog(host);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return true;
    }

    /**
     * The maintenance due label follows maintenanceAccountFlow. The change shows on the
     * maintenance tile's next bind.
     */
    public void setMaintenanceBadgeVisible(boolean status, boolean maintenanceAccountFlow, String flatNumber){
        maintenanceBadgeVisible = maintenanceAccountFlow;
    }


    public class TileViewHolder extends RecyclerView.ViewHolder {
        public TextView infoText;
        public TextView subtitleText;
        public ImageView iconImage;
        public TextView itemCountText;
        public TextView newBadgeText;
        public TextView dueLabelText;
        /**
         * Holds the same view as the inherited itemView.
         */
        public View itemView;

        public TileViewHolder(View view) {
            super(view);
            itemView = view;
            infoText = (TextView) view.findViewById(R.id.info_text);
            subtitleText = (TextView) view.findViewById(R.id.textViewSubTitle);
            iconImage = (ImageView) view.findViewById(R.id.icon);
            itemCountText = (TextView) view.findViewById(R.id.itemCountTextView);
            newBadgeText = (TextView) view.findViewById(R.id.newTextView);
            dueLabelText = (TextView) view.findViewById(R.id.tv_due_label);
        }
    }


}
