/*
 * Shows one notice board entry: its subject, creation time, body and a horizontal strip of
 * attachment thumbnails. The notice comes from the static noticeBoard field of
 * ScreenshotFeedbackActivity, read once in onCreate, which then fills the views and calls
 * setupAttachments. Tapping an image thumbnail loads it into a full-screen overlay and stores its
 * URL in fileUrl. The download button hands that URL to DownloadManager once storage permission is
 * held, and replays itself after the permission is granted. Back closes the overlay before it
 * leaves the screen, and PDF attachments open in a Custom Tab.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.Attachment;
import com.app.nobrokerhood.models.NoticeBoard;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemListAdapter;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class NoticeBoardDetailsActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private TextView titleView, bodyView,dateView,downloadView;
    private RecyclerView attachmentsView;
    private NoticeBoard noticeBoard;
    private RelativeLayout fullScreenLayout;
    private ImageView closeButton, fullScreenImage;
    private WebView richTextView;
    /**
     * URL of the image last opened full screen. The download button acts only on this value and
     * does nothing while it is still null, so only a tapped jpg, png, jpeg or bmp attachment can
     * be downloaded.
     */
    private String fileUrl;


    /**
     * Builds the attachment strip through ItemListAdapter: the binder picks a thumbnail for each
     * row and the click listener decides what a tap does. It reads the attachment list from
     * noticeBoard, so onCreate calls it only after that field is set.
     */
    private void setupAttachments() {
        // Nested scrolling is turned off so the horizontal strip does not take part in nested
        // scrolling with the layout around it.
        attachmentsView.setNestedScrollingEnabled(false);
        List<Attachment> attachments = noticeBoard.getAttachments();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        attachmentsView.setLayoutManager(layoutManager);
        attachmentsView.setItemAnimator(new DefaultItemAnimator());

        final List<ImageView> thumbnails = new ArrayList<>();

        ItemListAdapter.Builder builder = new ItemListAdapter.Builder(this, attachments, R.layout.attachment_list_item_layout);

        builder.withViewIds(R.id.thumbnail);
        builder.withBinder(new ItemListAdapter.ViewBinder() {
                    @Override
                    public void bindViews(int position, Map<Integer, View> views) {
                        thumbnails.add((ImageView) views.get(R.id.thumbnail));
                        Attachment attachment = attachments.get(position);
                        // Image types load the file itself, center-cropped, with loading_gif shown
                        // while it loads. The match ignores case, so "JPG" and "jpg" both count. A
                        // null attachment or a null type falls through to the unknown-file icon.
                        if (attachment != null && attachment.getFileType() != null &&
                                (attachment.getFileType().equalsIgnoreCase("jpg") || attachment.getFileType().equalsIgnoreCase("png") || attachment.getFileType().equalsIgnoreCase("jpeg")
                                        || attachment.getFileType().equalsIgnoreCase("bmp"))) {
                            RequestOptions myOptions = new RequestOptions().centerCrop();
                            Glide.with(NoticeBoardDetailsActivity.this).load(attachment.getFileUrl()).apply(new RequestOptions().centerCrop().placeholder(R.drawable.loading_gif)).thumbnail(Glide.with(NoticeBoardDetailsActivity.this).load(R.drawable.loading_gif))
                                    .into((ImageView) views.get(R.id.thumbnail));
                        } else if (attachment != null && attachment.getFileType() != null && attachment.getFileType().equalsIgnoreCase("pdf")) {
                            // PDFs get a fixed icon rather than a preview of the file.
                            Glide.with(NoticeBoardDetailsActivity.this).load(NoticeBoardDetailsActivity.this.getResources().getDrawable(R.drawable.ic_pdf))
                                    .into((ImageView) views.get(R.id.thumbnail));
                        } else {
                            Glide.with(NoticeBoardDetailsActivity.this).load(NoticeBoardDetailsActivity.this.getResources().getDrawable(R.drawable.unknown_file))
                                    .into((ImageView) views.get(R.id.thumbnail));
                        }
                    }
                });
        builder.withClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ItemListAdapter adapter) {
                if (view.getId() == R.id.thumbnail) {
                    Attachment attachment = attachments.get(position);
                    // An attachment with a null type does nothing on tap. Other types, such as
                    // pdf and unknown ones, do not open the full-screen view.
                    if (attachment.getFileType() == null) {
                        return;
                    }
                    // jpg, png, jpeg and bmp all end the same way: the image is loaded into the
                    // overlay, its URL is kept for downloading and the overlay is shown.
                    if (attachment.getFileType().equalsIgnoreCase("jpg")
                            || attachment.getFileType().equalsIgnoreCase("png") || attachment.getFileType().equalsIgnoreCase("jpeg")) {
                        Glide.with(NoticeBoardDetailsActivity.this).load(attachment.getFileUrl())
                                .into(fullScreenImage);
                        fileUrl = attachment.getFileUrl();
                        fullScreenLayout.setVisibility(View.VISIBLE);
                    } else if (attachment.getFileType().equalsIgnoreCase("bmp")) {
                        Glide.with(NoticeBoardDetailsActivity.this).load(attachment.getFileUrl())
                                .into(fullScreenImage);
                        fileUrl = attachment.getFileUrl();
                        fullScreenLayout.setVisibility(View.VISIBLE);
                    } else if (attachment.getFileType().equalsIgnoreCase("pdf")) {
                        // PDFs open their URL in a Custom Tab, and fileUrl keeps whatever value it
                        // had before.
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        customTabsIntent.launchUrl(NoticeBoardDetailsActivity.this, Uri.parse(attachment.getFileUrl()));
                    }
                }
            }
        });
        builder.into(attachmentsView);
    }

    @Override
    public void onBackPressed() {
        // While the overlay is showing, Back hides it and the activity stays open; only the next
        // press leaves.
        if(fullScreenLayout.getVisibility()==View.VISIBLE)
            fullScreenLayout.setVisibility(View.GONE);
        else
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button finishes the whole activity rather than only hiding the overlay.
            case R.id.closeButton:
                finish();
                break;
            case R.id.downloadTextView:
                if(fileUrl!=null) {
                    if (AppUtils.hasPermission(DoorAppController.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // The saved name is everything after the last slash, e.g.
                        // .../files/photo.jpg gives photo.jpg. A URL with no slash gives
                        // lastIndexOf -1, so the whole string is used.
                        String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
                        Uri uri = Uri.parse(fileUrl);
                        DownloadManager.Request request = new DownloadManager.Request(uri);

                        // The download is scanned by the media scanner, shows a notification while
                        // it runs and after it completes, and is written to the public Downloads
                        // folder. DownloadManager runs it in the background after enqueue.
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
                        downloadManager.enqueue(request);
                        AppUtils.getInstance().showGreenToast("Downloading Started... ", DoorAppController.getInstance());
                    } else {

                        // Request code 7834 has to match the check in onRequestPermissionsResult,
                        // which replays this click once the permission is granted.
                        AppUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 7834);
                    }

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_notice_board_details);
        // Any exception during setup is logged and swallowed, and the screen stays as far as setup
        // got.
        try {
            titleView = findViewById(R.id.textViewTitle);
            bodyView = findViewById(R.id.textViewLong);
            dateView=findViewById(R.id.date);
            attachmentsView = findViewById(R.id.attachmentsView);
            richTextView = findViewById(R.id.wv_notice_board);
            richTextView.getSettings().setBuiltInZoomControls(true);
            richTextView.getSettings().setDisplayZoomControls(false);
            downloadView = findViewById(R.id.downloadTextView);
            downloadView.setOnClickListener(this);
            fullScreenLayout = findViewById(R.id.fullScreenRelativeLayout);
            closeButton = findViewById(R.id.closeButton);
            fullScreenImage = findViewById(R.id.fullScreenImageView);
            closeButton.setColorFilter(ContextCompat.getColor(this, R.color.gradient_end_color));
            closeButton.setOnClickListener(this);
            titleView = findViewById(R.id.textViewTitle);
            bodyView = findViewById(R.id.textViewLong);
            dateView=findViewById(R.id.date);
            closeButton = findViewById(R.id.closeButton);
            closeButton.setColorFilter(ContextCompat.getColor(this, R.color.gradient_end_color));
            closeButton.setOnClickListener(this);
            // This local titleView is the action bar title and hides the field of the same name;
            // the field, reached as this.titleView, is the title in the body.
            View view = findViewById(R.id.actionBar);
            TextView titleView = view.findViewById(R.id.actionBarTitle);
            // This text stays only when no notice is set; otherwise the notice subject replaces it
            // below.
            titleView.setText("No Water After 2 PM");

            // The notice comes from a static field rather than from the intent, so it has to be
            // set before this screen starts. When it is null, only the bare layout shows.
            if (ScreenshotFeedbackActivity.noticeBoard != null) {
                noticeBoard = ScreenshotFeedbackActivity.noticeBoard;
                titleView.setText(noticeBoard.getSubject());
                this.titleView.setText(noticeBoard.getSubject());
                this.dateView.setText(formatDate(this,noticeBoard.getCreatedOn()));
                // HTML rich text takes priority over plain text. Only the body view of the chosen
                // branch is made visible, and when both are null the body keeps its layout state.
                if (noticeBoard.getRichText() != null) {
                    richTextView.setVisibility(View.VISIBLE);
                    // A null base URL loads the HTML with no base for relative links.
                    richTextView.loadDataWithBaseURL(null, noticeBoard.getRichText(), "text/html", "UTF-8", null);
                } else if (noticeBoard.getText() != null) {
                    bodyView.setVisibility(View.VISIBLE);
                    // ScrollingMovementMethod lets the TextView scroll its own text.
                    bodyView.setMovementMethod(new ScrollingMovementMethod());
                    bodyView.setText(noticeBoard.getText());
                }
                setupAttachments();
            }
        }
        catch (Exception exception)
        {
            Logger.logException(exception);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the download request code is handled. On grant, the download click is replayed with
        // the fileUrl still held; on denial, a toast explains why the download needs the
        // permission.
        if(requestCode==7834) {
            if (AppUtils.hasPermission(DoorAppController.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                downloadView.performClick();
            }
            else
            {
                AppUtils.getInstance().showToast("Storage Permission is Required to Download the Attachment", DoorAppController.getInstance());
            }
        }

    }

    /**
     * Passes the tapped view and the fullScreenImageView id to AppUtils.zoomImageFromView; it does
     * nothing when AppUtils.getInstance() returns null.
     */
    public void showFullScreenImage(View view) {
        AppUtils utils = AppUtils.getInstance();
        if (utils != null) {
            utils.zoomImageFromView(this, view, R.id.fullScreenImageView);
        }
    }

    /**
     * Turns an epoch-millisecond timestamp into a label relative to the current local time. Today
     * and yesterday give text like "Today 9:05 AM". Other days in this year give weekday, month,
     * day and time, and other years give month, two-digit day, year and time.
     */
    public String formatDate(Context context, long timestamp) {
        Calendar calSender = Calendar.getInstance();
        calSender.setTimeInMillis(timestamp);

        Calendar calChecker = Calendar.getInstance();

        // yesterday relative to now, for the "Yesterday" label
        Calendar calYesterday = (Calendar) calChecker.clone();
        // The yesterday check compares this clone's own year, so on the first day of a year a
        // timestamp from the last day of the previous year still reads as Yesterday.
        calYesterday.add(Calendar.DAY_OF_YEAR, -1);

        if (calChecker.get(Calendar.YEAR) == calSender.get(Calendar.YEAR)
                && calChecker.get(Calendar.DAY_OF_YEAR) == calSender.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("h:mm aa", calSender);
        } else if (calYesterday.get(Calendar.YEAR) == calSender.get(Calendar.YEAR)
                && calYesterday.get(Calendar.DAY_OF_YEAR) == calSender.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday " + DateFormat.format("h:mm aa", calSender);
        } else if (calChecker.get(Calendar.YEAR) == calSender.get(Calendar.YEAR)) {
            // Any other timestamp in the current year, a later day included, takes the weekday
            // format; "aa" prints the AM/PM marker.
            return DateFormat.format("EEEE, MMMM d, h:mm aa", calSender).toString();
        } else {
            return DateFormat.format("MMMM dd yyyy, h:mm aa", calSender).toString();
        }
    }
}
