/*
 * Binds a list of notices into RecyclerView rows, each showing subject, body, a formatted creation
 * date and a horizontal strip of attachment thumbnails built with ItemListAdapter.
 * onCreateViewHolder inflates the row and NoticeViewHolder finds its views once; onBindViewHolder
 * fills them for a position and wires the clicks. Tapping a row or its more view stores the notice
 * in the static ScreenshotFeedbackActivity.noticeBoard field before starting
 * NoticeBoardDetailsActivity. Tapping an image attachment writes into the host
 * NoticeBoardActivity's fullScreenImage, downloadUrl and fullScreenLayout, and a PDF opens in a
 * Custom Tab.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.NoticeBoardActivity;
import com.app.nobrokerhood.activities.NoticeBoardDetailsActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.models.Attachment;
import com.app.nobrokerhood.models.NoticeBoard;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemListAdapter;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NoticeBoardAdapter recycler view adapter
 * Creates and binds the notice board list items with their attachments.
 */

public class NoticeBoardAdapter extends RecyclerView.Adapter<NoticeBoardAdapter.NoticeViewHolder> {

    /**
     * Raw list held by reference to the caller's list; setNotices replaces it and addNotices
     * appends to it, and neither notifies the RecyclerView, so callers must trigger a refresh
     * themselves.
     */
    private List notices = new ArrayList<>();
    /**
     * Host activity, used as the Glide and layout manager context and for its public full-screen
     * viewer fields.
     */
    private NoticeBoardActivity activity;


    public NoticeBoardAdapter(NoticeBoardActivity activity, List notices) {
        super();
        this.notices = notices;
        this.activity = activity;
    }

    @NonNull
    @Override
    public NoticeViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies the layout params of the XML root.
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_board_list_item_layout, parent, false);
        final NoticeViewHolder viewHolder = new NoticeViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final NoticeViewHolder holder, final int position) {

        // Only NoticeBoard entries get their title, text and date filled in here.
        if (notices.get(position) instanceof NoticeBoard) {
            NoticeBoard noticeBoard = (NoticeBoard) notices.get(position);
            // Null or empty subject hides the title; the else branch matters because holders are
            // recycled and the view may still be visible from an earlier row.
            if (noticeBoard.getSubject() != null && noticeBoard.getSubject().length() > 0) {
                holder.titleView.setText(noticeBoard.getSubject());
                holder.titleView.setVisibility(View.VISIBLE);
            } else
                holder.titleView.setVisibility(View.GONE);

            if (noticeBoard.getText() != null && noticeBoard.getText().length() > 0) {
                holder.textLong.setText(((NoticeBoard) notices.get(position)).getText());
                holder.textLong.setVisibility(View.VISIBLE);
            } else holder.textLong.setVisibility(View.GONE);

            holder.dateView.setText(formatDate(activity, ((NoticeBoard) notices.get(position)).getCreatedOn()));
        }
        // Line count is only known after layout, so the check is posted to run once the text has
        // been measured; more than two lines shows the more view, otherwise it is hidden for this
        // recycled holder.
        holder.textLong.post(new Runnable() {
            @Override
            public void run() {
                // Past the maximum number of lines we want to display.
                if (holder.textLong.getLineCount() > 2) {
                    holder.moreButton.setVisibility(View.VISIBLE);
                } else {
                    holder.moreButton.setVisibility(View.GONE);
                }

            }
        });

        Logger.error("TAG", holder.textLong.getLineCount() + "");
        // The more view and the whole row both open the same details screen, using the position
        // captured at bind time.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotice(view, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openNotice(v, position);

            }
        });

        // A new layout manager and nested adapter are built on every bind, so the attachment strip
        // is rebuilt whenever a row is recycled.
        holder.attachmentsView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        final List thumbnailViews = new ArrayList<>();
        final List attachments = ((NoticeBoard) notices.get(position)).getAttachments();

        if (attachments == null) {
            Logger.error("Rowan", "onBindViewHolder: list EMPTY");
        } else {
            Logger.error("Rowan", "onBindViewHolder: NOT NULL");
        }

        // The builder takes the attachment list, item layout, the view ids to look up, a binder
        // and a click listener; into then attaches the result to the nested RecyclerView.
        ItemListAdapter.Builder builder = new ItemListAdapter.Builder(activity, attachments, R.layout.attachment_list_item_layout);
        builder.withViewIds(R.id.thumbnail);
        builder.withBinder(new ItemListAdapter.ViewBinder() {
            @Override
            public void bindViews(int position, Map<Integer, View> viewMap) {
                Attachment attachment = (Attachment) attachments.get(position);
                thumbnailViews.add((ImageView) viewMap.get(R.id.thumbnail));

                // File type is compared case-insensitively: jpg, png, jpeg and bmp load the remote
                // thumbnail URL with centre crop and a loading placeholder, pdf shows the local
                // PDF icon, and anything else, including a null attachment or null type, shows the
                // unknown-file drawable.
                if (attachment != null && attachment.getFileType() != null && (attachment.getFileType().equalsIgnoreCase("jpg")
                        || attachment.getFileType().equalsIgnoreCase("png")
                        || attachment.getFileType().equalsIgnoreCase("jpeg")
                        || attachment.getFileType().equalsIgnoreCase("bmp"))) {

                    Glide.with(activity).load(attachment.getThumbnailUrl())
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.loading_gif))
                            .into((ImageView) viewMap.get(R.id.thumbnail));
                } else {
                    if (attachment != null && attachment.getFileType() != null && attachment.getFileType().equalsIgnoreCase("pdf")) {
                        Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.ic_pdf))
                                .into((ImageView) viewMap.get(R.id.thumbnail));
                    } else {
                        Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.unknown_file))
                                .into((ImageView) viewMap.get(R.id.thumbnail));
                    }
                }
            }
        });
        builder.withClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View convertView, int position, ItemListAdapter adapter) {

                // Clicks are dispatched by view id; only the thumbnail id registered through
                // withViewIds is handled.
                switch (convertView.getId()) {

                    case R.id.thumbnail:
                        Attachment attachment = (Attachment) attachments.get(position);
                        // Attachments without a file type do nothing when tapped.
                        if (attachment.getFileType() == null) {
                            break;
                        }
                        if (attachment.getFileType().equalsIgnoreCase("jpg") || attachment.getFileType().equalsIgnoreCase("png")
                                || attachment.getFileType().equalsIgnoreCase("jpeg") || attachment.getFileType().equalsIgnoreCase("bmp")) {

                            // Images open in the host's full-screen overlay using the full file
                            // URL rather than the thumbnail, and that same URL is stored in the
                            // host's downloadUrl; types other than images and pdf do nothing.
                            Glide.with(activity).load(attachment.getFileUrl()).into(activity.fullScreenImage);
                            activity.downloadUrl = attachment.getFileUrl();
                            activity.fullScreenLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (attachment.getFileType().equalsIgnoreCase("pdf")) {
                                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                                customTabsIntent.launchUrl(activity, Uri.parse(attachment.getFileUrl()));
                            }
                        }
                        break;
                }
            }
        });
        builder.into(holder.attachmentsView);

    }

    /**
     * Logs a ReadNotice analytics event, hands the notice over through the static field, then
     * starts the details activity from the clicked view's context; any exception, such as a failed
     * cast, is logged rather than thrown.
     */
    private void openNotice(View convertView, int position) {
        try {
            AppUtils.getInstance().logAnalyticsEvent("NoticeBoard", "ReadNotice", new HashMap<String, Object>());
            ScreenshotFeedbackActivity.noticeBoard = ((NoticeBoard) (notices.get(position)));
            Intent intent = new Intent(convertView.getContext(), NoticeBoardDetailsActivity.class);
            convertView.getContext().startActivity(intent);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public int getItemCount() {
        // A null list, possible through the constructor or setNotices, reports zero rows.
        if (notices == null) {
            return 0;
        }

        return notices.size();
    }

    public void setNotices(List notices) {
        this.notices = notices;
    }

    public void addNotices(List notices) {
        // Appends to whatever list object is currently held, so the list the caller passed in
        // earlier is modified as well.
        this.notices.addAll(notices);
    }

    /**
     * Compares the timestamp with now in the default time zone: same day gives "Today" plus h:mm
     * aa, one day-of-year earlier in the same year gives "Yesterday" plus the time, other dates
     * this year use weekday, month, day and time, and earlier years use month, two-digit day, year
     * and time.
     */
    public String formatDate(Context context, long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        Calendar currentCal = Calendar.getInstance();
        boolean sameYear = currentCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
        if (sameYear && currentCal.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("h:mm aa", calendar);
        }
        // Relies on sameYear, so the last day of the previous year seen on the first day of a new
        // year falls through to the full-year format.
        if (sameYear && currentCal.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 1) {
            return "Yesterday " + DateFormat.format("h:mm aa", calendar);
        }
        if (currentCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            return DateFormat.format("EEEE, MMMM d, h:mm aa", calendar).toString();
        }
        return DateFormat.format("MMMM dd yyyy, h:mm aa", calendar).toString();
    }

    /**
     * Caches the row's child views, found once in the constructor, so binding avoids repeated
     * findViewById calls.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        TextView titleView;
        @NonNull
        TextView textLong;
        @NonNull
        TextView moreButton;
        @NonNull
        TextView dateView;
        @NonNull
        RecyclerView attachmentsView;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            Context mContext = itemView.getContext();

            this.textLong = (TextView) itemView.findViewById(R.id.textViewLong);
            this.moreButton = (TextView) itemView.findViewById(R.id.textViewMore);
            this.dateView = (TextView) itemView.findViewById(R.id.date_view);
            this.titleView = (TextView) itemView.findViewById(R.id.textViewTitle);
            LinearLayout linSettingsArea = (LinearLayout) itemView.findViewById(R.id.lin_settings_area);
            this.dateView = (TextView) itemView.findViewById(R.id.date_view);
            this.attachmentsView = (RecyclerView) itemView.findViewById(R.id.list_attachment_view);

        }

    }

}
