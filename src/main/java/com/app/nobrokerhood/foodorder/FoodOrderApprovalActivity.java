/*
 * Full-screen prompt that lets a chef accept, reject or dismiss incoming food orders, even over
 * the lock screen. Orders come from the launching intent and from later intents, are collected in
 * pendingOrders, and currentOrder is the one on screen. Each action stops the ringtone, cancels
 * that order's notification, tells the server through FoodOrderApiClient where needed, and then
 * shows another pending order or finishes. FoodOrderEvent messages from
 * FoodOrderNotificationReceiver, delivered over EventBus, drop orders already handled from the
 * notification. The notification id is the hash code of the order body's id, the same value the
 * receiver uses.
 */
package com.app.nobrokerhood.foodorder;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.app.GlideRequest;
import com.app.nobrokerhood.app.GlideUtils;
import com.app.nobrokerhood.app.RingtonePlayer;
import com.app.nobrokerhood.models.FoodOrder;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FoodOrderApprovalActivity extends ScreenshotFeedbackActivity {
    private static final String TAG = FoodOrderApprovalActivity.class.getName();
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause.
     */
    ScreenReceiver screenReceiver;
    IntentFilter screenFilter;
    private ImageView dishImage;
    private TextView dishTitle;
    private TextView deliveryType;
    private TextView dishDescription;
    private TextView amountView;
    private TextView quantityView;
    private TextView timeSlotView;
    private TextView customerNameView;
    private TextView apartmentView;
    private LinearLayout acceptLayout;
    private LinearLayout rejectLayout;
    private FoodOrder currentOrder;
    private FoodOrderApiClient apiClient = new FoodOrderApiClient();
    /**
     * Orders still waiting for a decision, including currentOrder; when a removal leaves this
     * empty, the activity finishes.
     */
    private HashSet<FoodOrder> pendingOrders = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order_approval);
        Logger.error("alex", "oncreate NotificationActivityForApproval");
        // These flags turn the screen on and show the prompt above the keyguard when an order
        // arrives on a locked phone.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // If the extra is missing, currentOrder is null: showOrder draws nothing and every button
        // just finishes the activity.
        currentOrder = (FoodOrder) getIntent().getSerializableExtra("food.order.extra");
        pendingOrders.add(currentOrder);
        bindViews();
        showCurrentOrder();
        // Registered only after the views are bound, so an event can always update the screen; it
        // is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Removes the shown order and moves to the next one. Example: with pending {A, B} and A shown,
     * A is removed and B is shown; with only A pending, the activity finishes. The replacement is
     * the last element of a list copied from the HashSet, so it follows hash order, not arrival
     * order.
     */
    private void removeCurrentOrder() {
        if (currentOrder != null) {
            pendingOrders.remove(currentOrder);
            if (!pendingOrders.isEmpty()) {
                ArrayList<FoodOrder> list = new ArrayList<>(pendingOrders);
                currentOrder = list.get(pendingOrders.size() - 1);
                showCurrentOrder();
            } else {
                finish();
            }
        }
    }

    /**
     * Order matters here: cancelNotification and acceptOrderRemote read currentOrder, so they must
     * run before removeCurrentOrder replaces it with the next pending order.
     */
    private void acceptOrder() {
        releaseSession();
        cancelNotification();
        if (currentOrder != null) {
            acceptOrderRemote(currentOrder.getBody().getId(), currentOrder.getHeader().getOrigin());
            removeCurrentOrder();
        } else {
            finish();
        }
    }

    /**
     * Dismissing only removes the order from this screen; nothing is sent to the server.
     */
    private void dismissOrder() {
        releaseSession();
        cancelNotification();
        if (currentOrder != null) {
            removeCurrentOrder();
        } else {
            finish();
        }
    }

    /**
     * Same steps as acceptOrder, except the server receives the Declined state.
     */
    private void rejectOrder() {
        releaseSession();
        cancelNotification();
        if (currentOrder != null) {
            rejectOrderRemote(currentOrder.getBody().getId(), currentOrder.getHeader().getOrigin());
            removeCurrentOrder();
        } else {
            finish();
        }
    }

    private void bindViews() {
        dishImage = findViewById(R.id.dishImageView);
        dishTitle = findViewById(R.id.dishTitle);
        deliveryType = findViewById(R.id.deliveryType);
        dishDescription = findViewById(R.id.dishDescription);
        amountView = findViewById(R.id.tv_amount);
        quantityView = findViewById(R.id.tv_quantity);
        timeSlotView = findViewById(R.id.tv_time_slot);
        ImageView userImageView = findViewById(R.id.userImageView);
        customerNameView = findViewById(R.id.customer_name_text);
        apartmentView = findViewById(R.id.tv_apartment);
        acceptLayout = findViewById(R.id.acceptLinearLayout);
        rejectLayout = findViewById(R.id.rejectLinearLayout);
        // Reads the phone number at click time, so it always belongs to the order now on screen.
        findViewById(R.id.callImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentOrder != null) {
                    String phone = currentOrder.getCustomerInfo().getPhone();
                    dialPhone(phone);
                }
            }
        });
        findViewById(R.id.removeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOrder();
            }
        });

        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptOrder();
            }
        });

        rejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectOrder();
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; if it
     * cannot start, the error is only printed.
     */
    private void dialPhone(String phone) {
        String uri = "tel:" + phone;
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void acceptOrderRemote(String id, String origin) {
        // With a null listener the server's answer is never seen, and the order leaves the screen
        // whether or not the request succeeds.
        apiClient.acceptOrder(id, origin, null);
    }

    private void rejectOrderRemote(String id, String origin) {
        apiClient.rejectOrder(id, origin, null);
    }

    private void cancelNotification() {
        if (currentOrder != null) {
            // This id must match the one FoodOrderNotificationReceiver uses to cancel the
            // notification and report events, which is the hash of the body id.
            int notificationId = currentOrder.getBody().getId().hashCode();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * If the order or its dish, order or customer section is null, it returns without touching any
     * view, so the previous order's text stays visible.
     */
    private void showOrder(FoodOrder order) {
        if (order == null) {
            return;
        }
        if (order.getDishInfo() == null) {
            return;
        }
        if (order.getOrderInfo() == null) {
            return;
        }
        if (order.getCustomerInfo() == null) {
            return;
        }
        String name = order.getDishInfo().getName();
        String orderType = order.getDishInfo().getOrderType();
        String description = order.getDishInfo().getDescription();
        String price = order.getDishInfo().getPrice();
        String quantity = String.valueOf(order.getOrderInfo().getQuantity());
        String pickUpTime = order.getOrderInfo().getPickUpTime();
        String customerName = order.getCustomerInfo().getName();
        String apartment = order.getCustomerInfo().getApartment();
        String[] picture = order.getDishInfo().getPicture();
        dishTitle.setText(name);
        deliveryType.setText(orderType);
        dishDescription.setText(description);
        amountView.setText("₹" + price);
        quantityView.setText(quantity);
        timeSlotView.setText(pickUpTime);
        customerNameView.setText(customerName);
        apartmentView.setText(apartment);

        // Example: no picture, or two URLs, shows the placeholder. Exactly one non-empty URL is
        // loaded by Glide, centre-cropped, with corners rounded to the margin_5 radius. A single
        // null or empty URL leaves whatever image the view already had.
        if (picture == null || picture.length != 1) {
            dishImage.setImageResource(R.drawable.ic_empty_dish);
        } else {
            String pictureUrl = picture[0];
            if (pictureUrl != null && !pictureUrl.isEmpty()) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.margin_5);
                GlideRequest<Drawable> glideRequest = GlideUtils.with(this).load(pictureUrl);
                glideRequest = glideRequest.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(padding)));
                glideRequest.into(dishImage);
            }
        }
    }

    private void showCurrentOrder() {
        showOrder(currentOrder);
    }

    /**
     * If the dismissed notification belongs to the order on screen, that order is removed and the
     * next one is shown. Otherwise the order is only dropped from pendingOrders and the screen
     * stays the same. Nothing happens while currentOrder is null.
     */
    @Subscribe
    public void foodNotificationDismissed(FoodOrderEvent event) {
        FoodOrder order = event.getOrder();
        if (currentOrder != null) {
            int notificationId = currentOrder.getBody().getId().hashCode();
            if (notificationId == event.getNotificationId()) {
                removeCurrentOrder();
            } else {
                pendingOrders.remove(order);
            }
        }
    }

    /**
     * Stops the shared ringtone; failures are logged so that a player error cannot block the
     * accept, reject or dismiss step that follows.
     */
    private void releaseSession() {
        try {
            RingtonePlayer.getInstance().stopRingtone();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The empty body stops the back key from closing the prompt; the screen can only be left
     * through accept, reject or dismiss.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            releaseSession();
        } catch (Exception e) {
            Logger.logException(e);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns true for every key, so no key reaches default handling; the volume keys only silence
     * the ringtone.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            releaseSession();
        }
        return true;
    }

    /**
     * setIntent makes getIntent return the new order. The order shown before stays in
     * pendingOrders and can come back once this one is handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        currentOrder = (FoodOrder) getIntent().getSerializableExtra("food.order.extra");
        pendingOrders.add(currentOrder);
        showOrder(currentOrder);
    }

    /**
     * The try covers the case where registration failed in onResume, so the receiver was never
     * registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error("alex", "onResume NotificationActivityForApproval");
        Logger.error("sam", "NotificationActivityForApproval onResume");
        try {
            screenReceiver = new ScreenReceiver();
            screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenReceiver, screenFilter);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only logs when the screen turns off; unlocking (ACTION_USER_PRESENT) is matched but nothing
     * is done.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Logger.debug(TAG, "Phone locked");
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
