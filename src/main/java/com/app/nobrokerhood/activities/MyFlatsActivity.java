/*
 * Shows the user's flats from the cached encrypted user data and lets them add or delete a flat.
 * onCreate copies the cached apartments into the list before setupRecyclerView binds the adapter,
 * so the empty-state choice sees the loaded list. Adding goes through AddNewFlatActivity and
 * returns via onActivityResult, which rebuilds the adapter from the cache. Deleting starts at
 * showDeleteFlatDialog and runs updateFlatStatus; that method and deactivateFlat both post status
 * false for the apartment, ask AppUtils to refresh user data, and then reload the list from the
 * refreshed cache on the UI thread.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.FlatListAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFlatsActivity extends ScreenshotFeedbackActivity {

    private RecyclerView flatsRecyclerView;
    private FlatListAdapter flatsAdapter;
    /**
     * Starts empty, never null; onCreate fills it, and later refreshes replace this reference with
     * the cached list itself, so the adapter must then be given the new list.
     */
    private List<ResidentApartment> apartments = new ArrayList<>();
    private TextView addTextView;
    private RelativeLayout addNewHelpLayout;
    /**
     * Set by updateFlatStatus just before it picks an endpoint: false when the flat is cached in
     * state NO_ACTION, true otherwise.
     */
    boolean hasPendingAction = false;

    /**
     * Needs addNewHelpLayout already looked up, since it toggles that view; shows the help layout
     * instead of the list when there are no apartments.
     */
    private void setupRecyclerView() {
        flatsRecyclerView = findViewById(R.id.flatsRecyclerView);
        flatsAdapter = new FlatListAdapter(MyFlatsActivity.this, apartments);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        flatsRecyclerView.setLayoutManager(mLayoutManager);
        flatsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        flatsRecyclerView.setAdapter(flatsAdapter);

        if (apartments == null || apartments.size() == 0) {
            addNewHelpLayout.setVisibility(View.VISIBLE);
            flatsRecyclerView.setVisibility(View.GONE);
        } else {
            addNewHelpLayout.setVisibility(View.GONE);
            flatsRecyclerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Posts status false for flatId to one of four endpoints chosen from the cached state and
     * userType. Example: an owner whose flat is cached as NO_ACTION goes to
     * user/secured/update/owner, while a tenant whose flat is in any other state goes to
     * secured/resident/update. userType must be non-null because equalsIgnoreCase is called on it.
     */
    private void updateFlatStatus(String flatId, final String userType, final boolean finish) {

        // With show false this only reads the cache, showing no dialog; a false result means the
        // flat is in NO_ACTION.
        if (!checkNoPendingAction(flatId, false)) {
            hasPendingAction = false;
        } else {
            hasPendingAction = true;
        }

        final ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                // A sts of 1 marks success; any other value shows the server's message as a toast
                // and changes nothing.
                if (response.getSts() == 1) {
                    // When the dialog has not finished the activity, it stays open and reloads its
                    // list once the user data refresh completes.
                    if (!finish) {
                        ContactUpdateListener listener = new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                // Reads the cache again because the refresh is what supplies the
                                // updated apartment list read here.
                                final UserDataWrapper wrapper = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom").getCached();
                                if (wrapper != null && wrapper.getData() != null && wrapper.getData().getApartments() != null) {
                                    // Posting to the UI thread keeps the list and adapter changes
                                    // on the main thread whatever thread invokes onUpdated.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.debug("Alex", "run: ");
                                            // Empties the old list object before the field is
                                            // repointed at the cached list.
                                            apartments.clear();

                                            apartments = wrapper.getData().getApartments();
                                            flatsAdapter.updateApartments(apartments);
                                            // With exactly one flat left, the user is sent to
                                            // onboarding's locality screen in a new task, which
                                            // clears this activity.
                                            if (apartments.size() == 1) {
                                                Intent in = new Intent(getApplicationContext(), OnBoardingActivity.class);
                                                in.putExtra("gotoLocalityScreen", "gotoLocalityScreen");
                                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(in);
                                            }
                                        }
                                    });


                                }
                            }
                        };
                        AppUtils.getInstance().refreshUserData(MyFlatsActivity.this, listener);
                    } else {
                        // The activity was already finished by the dialog, so success shows the
                        // message and restarts onboarding at the login screen with the task
                        // cleared.
                        AppUtils.getInstance().showGreenToast(response.getMsg(), MyFlatsActivity.this);
                        Intent in = new Intent(getApplicationContext(), OnBoardingActivity.class);
                        in.putExtra("gotoLoginScreen", "gotoLoginScreen");
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                    }

                } else {
                    AppUtils.getInstance().showToast(response.getMsg(), MyFlatsActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        // The body holds the apartment id and the string "false" for status, the same for every
        // endpoint below.
        Map<String, String> params = new HashMap<>();
        params.put("apartmentId", flatId);
        params.put("status", String.valueOf(false));
        ApiRequest<Response> updateFlatRequest;
        if (!hasPendingAction) {
            if (userType.equalsIgnoreCase("owner")) {
                updateFlatRequest = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/user/secured/update/owner", params, Request.Method.POST, responseCallback, Response.class);
            } else {
                updateFlatRequest = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/user/secured/update/resident", params, Request.Method.POST, responseCallback, Response.class);
            }
        } else {
            if (userType.equalsIgnoreCase("tenant")) {
                updateFlatRequest = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/secured/resident/update", params, Request.Method.POST, responseCallback, Response.class);
            } else {
                updateFlatRequest = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/secured/owner/update", params, Request.Method.POST, responseCallback, Response.class);
            }
        }
        // Runs the request behind a "Please wait..." progress dialog; onError is empty, so a
        // failed request leaves the list and screen as they were.
        updateFlatRequest.executeWithProgress("Please wait...", getSupportFragmentManager());

    }

    /**
     * Returns false when a cached apartment has this id, compared ignoring case, and state
     * NO_ACTION, showing the unverified-flat dialog if show is true; returns true when the cache
     * has no apartments or no such match. Example: an id "a1" matches a cached "A1" in NO_ACTION
     * and returns false. Expects the cached wrapper and its data to be present.
     */
    public boolean checkNoPendingAction(String apartmentId, boolean show) {
        final UserDataWrapper wrapper = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom").getCached();
        if (wrapper.getData().getApartments() != null && wrapper.getData().getApartments().size() > 0) {
            for (ResidentApartment model : wrapper.getData().getApartments()) {
                // Null entries, apartments and ids are skipped; the state is read only after the
                // id matches, so a matching apartment needs a non-null state.
                if (model != null
                        && model.getApartment() != null
                        && model.getApartment().getId() != null
                        && model.getApartment().getId().equalsIgnoreCase(apartmentId)
                        && model.getState().equalsIgnoreCase("NO_ACTION")) {
                    if (show) {
                        AppUtils.getInstance().showUnverifiedFlatDialog(this);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses request code 100; the reply is handled in onActivityResult.
     */
    public void openAddFlat() {
        Intent in = new Intent(MyFlatsActivity.this, AddNewFlatActivity.class);
        startActivityForResult(in, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading happens only when the result code is 100; other results leave the list as it
        // was.
        if (resultCode == 100) {//update user data and apartments
            UserDataWrapper wrapper = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom").getCached();
            if (wrapper != null && wrapper.getData() != null) {
                if (wrapper.getData().getApartments() != null) {
                    if (wrapper.getData().getApartments() != null) {
                        apartments = wrapper.getData().getApartments();

                        Logger.debug("saveUserData", "111 : " + wrapper.getData().getApartments().size());
                        // Binds a new adapter to the replaced list, then switches between the help
                        // layout and the list by its size, as setupRecyclerView does.
                        flatsAdapter = new FlatListAdapter(MyFlatsActivity.this, apartments);
                        flatsRecyclerView.setAdapter(flatsAdapter);
                        flatsRecyclerView.invalidate();
                        addNewHelpLayout.setVisibility(apartments.size() == 0 ? View.VISIBLE : View.GONE);
                        flatsRecyclerView.setVisibility(apartments.size() == 0 ? View.GONE : View.VISIBLE);
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("morgan", "MyFlatsActivity  onCreate");
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_my_flats);
        addTextView = findViewById(R.id.add_text_view_bottom);
        addTextView.setText("Add My Flats");


        // Copies the cached apartments into the existing list; a missing cache or list leaves it
        // empty, so the help layout is shown.
        final UserDataWrapper wrapper = new EncryptedFileStore<>(this, "user_data", UserDataWrapper.class, "/db/custom").getCached();
        if (wrapper != null && wrapper.getData() != null && wrapper.getData().getApartments() != null)
            for (ResidentApartment appartment : wrapper.getData().getApartments()) {
                apartments.add(appartment);

            }
        // Must be looked up before setupRecyclerView, which sets its visibility.
        addNewHelpLayout = findViewById(R.id.addNewHelpRelativeLayout);

        setupRecyclerView();


        TextView titleName = findViewById(R.id.actionBarRoot).findViewById(R.id.titleName);
        titleName.setText("My Flats");
        // Shows the header add icon; tapping it logs an analytics event and opens the add-flat
        // screen.
        findViewById(R.id.actionBarRoot).findViewById(R.id.add_image_view).setVisibility(View.VISIBLE);
        findViewById(R.id.actionBarRoot).findViewById(R.id.add_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().logAnalyticsEvent("MyFlats", "AddFlat-headerBtn", new HashMap<>());
                openAddFlat();
            }
        });


        findViewById(R.id.actionBarRoot).findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Refuses a flat cached in NO_ACTION, showing the unverified-flat dialog, and otherwise posts
     * status false for it. On success it refreshes user data and reloads the list; if exactly one
     * flat remains it restarts onboarding at the login screen in a cleared task.
     */
    public void deactivateFlat(String flatId, final String userType) {
        if (!checkNoPendingAction(flatId, true)) {
            return;
        }
        final ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response.getSts() == 1) {
                    ContactUpdateListener listener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            final UserDataWrapper wrapper = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom").getCached();
                            if (wrapper != null && wrapper.getData() != null && wrapper.getData().getApartments() != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug("Alex", "run: ");

                                        // Empties the old list object before the field is
                                        // repointed at the refreshed cached list passed to the
                                        // adapter.
                                        apartments.clear();

                                        apartments = wrapper.getData().getApartments();
                                        flatsAdapter.updateApartments(apartments);
                                        if (apartments.size() == 1) {
                                            Intent in = new Intent(getApplicationContext(), OnBoardingActivity.class);
                                            in.putExtra("gotoLoginScreen", "gotoLoginScreen");
                                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(in);
                                        }
                                    }
                                });


                            }
                        }
                    };
                    AppUtils.getInstance().refreshUserData(MyFlatsActivity.this, listener);

                } else {
                    AppUtils.getInstance().showToast(response.getMsg(), MyFlatsActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("apartmentId", flatId);
        params.put("status", String.valueOf(false));
        ApiRequest<Response> cancelMyFlatRequest;
        // Both user types post to the secured owner update endpoint with the same body.
        if (userType.equalsIgnoreCase("tenant")) {
            cancelMyFlatRequest = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/secured/owner/update", params, Request.Method.POST, responseCallback, Response.class);
        } else {
            cancelMyFlatRequest = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/secured/owner/update", params, Request.Method.POST, responseCallback, Response.class);
        }
        cancelMyFlatRequest.executeWithProgress("Please wait...", getSupportFragmentManager());

    }

    /**
     * Asks for confirmation, naming the apartment and society in bold; residentApartment and its
     * apartment and society must be non-null. Cancel and the close icon only dismiss, while DELETE
     * FLAT dismisses, finishes the activity first when finish is true, and then calls
     * updateFlatStatus with the same flag.
     */
    public void showDeleteFlatDialog(final ResidentApartment residentApartment, final String userType, boolean finish) {
        String line = "Delete Flat will remove your profile. You will no longer be able to invite people to <b>" + residentApartment.getApartment().getName() + ", " + residentApartment.getSociety().getName() + ".</b>";


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        // Inflated with a null parent because the dialog, not a view group, hosts this layout.
        View v = inflater.inflate(R.layout.owner_not_residing_layout, null);

        builder.setView(v);
        final AlertDialog alertDialog = builder.create();

        ImageView imageViewCancel = v.findViewById(R.id.imageViewCancel);
        TextView textViewDescription = v.findViewById(R.id.textViewDescription);
        Button textViewDelete = v.findViewById(R.id.buttonDelete);
        Button buttonCancel = v.findViewById(R.id.buttonCancel);

        textViewDelete.setText("DELETE FLAT");
        // Html.fromHtml turns the b tags in line into bold text.
        textViewDescription.setText(Html.fromHtml(line));

        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Finishing before the request means that on success the user is sent to
                // onboarding's login screen rather than seeing this list reloaded.
                if (finish) {
                    finish();
                }
                updateFlatStatus(residentApartment.getApartment().getId(), userType, finish);
            }
        });
        alertDialog.show();
    }


}
