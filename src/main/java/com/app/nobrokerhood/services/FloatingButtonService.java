/*
 * Shows a draggable floating button in a system overlay window and, when the button is tapped
 * briefly, opens NotificationActivityForApproval with the extras of the intent that started the
 * service. onCreate inflates the view and adds it to the WindowManager. onStartCommand keeps the
 * starting intent in launchIntent and, on Android O and later, puts the service in the foreground.
 * onDestroy removes the view. The touch listener shares layoutParams with the window: moves
 * rewrite its x and y, while a short tap or the close button calls stopSelf, which leads to
 * onDestroy.
 */
package com.app.nobrokerhood.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.NotificationActivityForApproval;
import com.app.nobrokerhood.utilities.Logger;

public class FloatingButtonService extends Service {

    private WindowManager windowManager;
    private Intent launchIntent;
    private View floatingView;
    /**
     * Upper bound, in milliseconds, on the time between ACTION_DOWN and ACTION_UP for a touch to
     * count as a tap.
     */
    private int clickThreshold = 200;
    /**
     * Shared by onCreate, which adds the view with it, and the touch listener, which moves the
     * window by changing x and y and passing the params back to updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams;

    @Override
    public IBinder onBind(Intent intent) {return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
            // Inflate the floating view layout we created
            floatingView = LayoutInflater.from(this).inflate(R.layout.floating_head_layout, null);

            int LAYOUT_FLAG;
            // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY, and older
            // versions use TYPE_PHONE; a failure when adding the window is logged by the catch
            // blocks below.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // FLAG_NOT_FOCUSABLE keeps key input going to the window beneath, and TRANSLUCENT lets
            // the transparent parts of the layout show through.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            //position the floating head at top left corner
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The starting point is 0,100 in pixels, measured from the top-left corner because of
            // the TOP|LEFT gravity above.
            layoutParams.x = 0;
            layoutParams.y = 100;

            ImageView closeButtonCollapsed = (ImageView) floatingView.findViewById(R.id.close_btn);

            //On clicking the close button close the service
            closeButtonCollapsed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //close the service and remove the chat heads
                    stopSelf();
                }
            });

            // The listener keeps the window position and the raw screen position from ACTION_DOWN,
            // so each move adds the finger's total offset to the starting position instead of
            // summing small steps.
            floatingView.setOnTouchListener(new View.OnTouchListener() {
                private int startLayoutX;
                private int startLayoutY;
                private float startRawX;
                private float startRawY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startLayoutX = layoutParams.x;
                            startLayoutY = layoutParams.y;
                            startRawX = event.getRawX();
                            startRawY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            event.getX();
                            event.getY();
                            /**
                             * Detect a short click
                             */
                            long deltaMillis = event.getEventTime() - event.getDownTime();
                            // Only the time between down and up is checked, not the distance
                            // moved, so a drag shorter than 200 ms is also treated as a tap; a 150
                            // ms press opens the activity, while a 400 ms one only logs.
                            if (deltaMillis < clickThreshold) {
                                try {
                                    Intent intentAdmin = new Intent(FloatingButtonService.this, NotificationActivityForApproval.class);
                                    intentAdmin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Copies the extras of the intent that started the service;
                                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                    // started from a service context.
                                    intentAdmin.putExtras(launchIntent.getExtras());

                                    PendingIntent intent = PendingIntent.getActivity(FloatingButtonService.this, 0, intentAdmin, 0);
                                    intent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The service stops after a tap whether or not the activity launch
                                // succeeded, and onDestroy then removes the floating view.
                                stopSelf();
                                Logger.error("App", "You clicked!");
                            } else {
                                Logger.error("App", "Not clicked!");
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // Example: if the press began with the window at 0,100 and the finger
                            // at raw 50,300, a move to raw 80,340 places the window at 30,140.
                            layoutParams.x = startLayoutX + (int) (event.getRawX() - startRawX);
                            layoutParams.y = startLayoutY + (int) (event.getRawY() - startRawY);
                            //Update the layout with new X & Y coordinate
                            windowManager.updateViewLayout(floatingView, layoutParams);
                            return true;
                    }
                    // Reached only for other actions, such as ACTION_CANCEL, and the touch is then
                    // reported as unhandled.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            //Add the view to the window.

            windowManager.addView(floatingView, layoutParams);
        } catch (SecurityException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // floatingView stays null only if inflation failed in onCreate; the
            // IllegalArgumentException case covers a view that was inflated but never added.
            if (floatingView != null)
                windowManager.removeView(floatingView);
        } catch (IllegalArgumentException e) {
            // view not attached

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept for the tap handler, which copies its extras into the activity intent.
        launchIntent = intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("nobroker_channel", "NoBroker Channels", importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "nobroker_channel")
                    .setContentTitle("")
                    .setContentText("");
            // Foreground notification id 1 with an empty title and text; the service goes
            // foreground only on Android O and later.
            startForeground(1, notification.build());
        }
        // Returns the base Service restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

}
