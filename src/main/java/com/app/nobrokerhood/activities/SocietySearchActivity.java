/*
 * Lets the user pick a flat in three steps: search a society by name, choose one of its blocks,
 * then choose an apartment in that block. One SearchAdapter backs the list, and its mode string
 * ("society", "block" or "apartment") decides how filter searches, what a tapped row does and
 * where onBackPressed goes. Societies are searched on the server each time a query is submitted,
 * while blocks and apartments are loaded once per selection and then filtered locally. Every
 * response is also kept in static lists on DoorAppController, which onCreate and onBackPressed use
 * to refill the list without a new request. Tapping an apartment returns the society, block and
 * apartment in a result intent and finishes.
 */
package com.app.nobrokerhood.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.ApartmentList;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.Society;
import com.app.nobrokerhood.models.SocietyBlock;
import com.app.nobrokerhood.models.SocietyBlockList;
import com.app.nobrokerhood.models.SocietyList;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SocietySearchActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * The adapter is built on this very list, so until something assigns displayedItems a new
     * list, whatever the adapter shows is also what onCreate's emptiness check sees.
     */
    private List items = new ArrayList();
    private SearchView searchView;
    private SearchAdapter adapter;
    private RelativeLayout headerLayout;
    private RelativeLayout errorLayout;
    private TextView societyText;
    private TextView apartmentText;
    private ImageView backButton;
    private ImageView backButton1;
    /**
     * The current pick at each level, filled from intent extras or row taps; all three are put
     * into the result intent when an apartment is chosen.
     */
    private Society society;
    private SocietyBlock block;
    private Apartment apartment;
    private TextView errorText;
    /**
     * When true, an apartment already present in the cached user data shows a toast instead of
     * being returned.
     */
    private boolean showBundleTitle;
    /**
     * Chooses the analytics category, "Login" or "MyFlats", for every selection event logged in
     * getView.
     */
    private   boolean fromLogin=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_society_search);

        // Absent or missing, the flag stays false and events are logged under "MyFlats".
        if(getIntent()!=null && getIntent().hasExtra("fromLogin")){
            fromLogin=getIntent().getBooleanExtra("fromLogin",false);
        }

        searchView = findViewById(R.id.searchView);

        apartmentText = findViewById(R.id.textViewApartment);
        societyText = findViewById(R.id.textViewSociety);
        errorText = findViewById(R.id.textViewError);
        headerLayout = findViewById(R.id.relativeLayoutHeader);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        errorLayout = findViewById(R.id.relativeLayoutError);
        listView = findViewById(R.id.listView);
        backButton = findViewById(R.id.imageViewBack);
        backButton1 = findViewById(R.id.imageViewBack1);
        backButton.setOnClickListener(this);
        backButton1.setOnClickListener(this);
        // Starts in society mode, showing the still-empty items list.
        adapter = new SearchAdapter(items, this, "society");
        listView.setAdapter(adapter);
        // Runs before the intent is read, so the society hint it sets is replaced below when the
        // screen opens at block or apartment level.
        setupSearchView();
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("bundleTitleKey")) {
                boolean bundleTitle = intent.getBooleanExtra("bundleTitleKey", false);
                if (bundleTitle) {
                    showBundleTitle = true;
                }

            }
            // Each of SOCIETY, BLOCK and APARTMENT is a marker extra honoured only when its string
            // value equals its own key; the blocks run in this order, so a later one overrides the
            // mode and texts set by an earlier one.
            if (intent.hasExtra("SOCIETY")) {
                String key = intent.getStringExtra("SOCIETY");
                if (key.equals("SOCIETY")) {
                    society = intent.getParcelableExtra("society");
                    if (society != null) {
                        Logger.error("DevTag", "onCreate: " + society.getName());
                        // Of the three entry paths this is the only one that makes a request; mode
                        // switches to block at once, before the blocks arrive, so a query
                        // submitted meanwhile filters an empty allItems.
                        loadBlocks(society.getId());
                        adapter.mode = "block";
                        searchView.setQueryHint("Select Apartment Block");
                        EditText searchEditText1 = searchView.findViewById(R.id.search_src_text);
                        searchEditText1.getText().clear();
                        headerLayout.setVisibility(View.VISIBLE);
                        societyText.setVisibility(View.VISIBLE);
                        societyText.setText(society.getName());
                        backButton.setVisibility(View.GONE);
                        showBundleTitle = intent.getBooleanExtra("bundleTitleKey", false);
                    }

                }
            }
            // Reopens at block level from DoorAppController.societyBlocks, the blocks from the
            // last successful loadBlocks, with no request; the society extra must be present
            // because its name fills the header.
            if (intent.hasExtra("BLOCK")) {
                String key = intent.getStringExtra("BLOCK");
                if (key.equals("BLOCK")) {
                    society = intent.getParcelableExtra("society");
                    block = intent.getParcelableExtra("block");
                    apartment = intent.getParcelableExtra("apartment");

                    // displayedItems is still the items list here, so filling it also makes items
                    // non-empty and keeps the error layout hidden below.
                    adapter.displayedItems.clear();
                    adapter.allItems.clear();
                    adapter.displayedItems.addAll(DoorAppController.societyBlocks);
                    adapter.allItems.addAll(DoorAppController.societyBlocks);
                    adapter.mode = "block";
                    adapter.notifyDataSetChanged();
                    searchView.setQueryHint("Select Apartment Block");
                    EditText searchEditText1 = searchView.findViewById(R.id.search_src_text);
                    searchEditText1.getText().clear();
                    headerLayout.setVisibility(View.VISIBLE);
                    societyText.setVisibility(View.VISIBLE);
                    societyText.setText(society.getName());
                    backButton.setVisibility(View.GONE);
                    showBundleTitle = intent.getBooleanExtra("bundleTitleKey", false);

                }
            }
            // Reopens at apartment level from DoorAppController.apartments; both the society and
            // the block extras are needed for the two header texts.
            if (intent.hasExtra("APARTMENT")) {
                String key = intent.getStringExtra("APARTMENT");
                if (key.equals("APARTMENT")) {
                    society = intent.getParcelableExtra("society");
                    block = intent.getParcelableExtra("block");
                    apartment = intent.getParcelableExtra("apartment");

                    adapter.displayedItems.clear();
                    adapter.allItems.clear();
                    adapter.displayedItems.addAll(DoorAppController.apartments);
                    adapter.allItems.addAll(DoorAppController.apartments);
                    adapter.mode = "apartment";
                    adapter.notifyDataSetChanged();
                    searchView.setQueryHint("Select Apartment");
                    EditText searchEditText = searchView.findViewById(R.id.search_src_text);
                    searchEditText.getText().clear();
                    headerLayout.setVisibility(View.VISIBLE);
                    societyText.setVisibility(View.VISIBLE);
                    apartmentText.setVisibility(View.VISIBLE);
                    societyText.setText(society.getName());
                    apartmentText.setText(block.getName());
                    backButton.setVisibility(View.GONE);
                    showBundleTitle = intent.getBooleanExtra("bundleTitleKey", false);
                }
            }
        }

        // This runs before any block or apartment request answers. After loadBlocks fills the
        // list, its callback hides the error layout again.
        if (items.isEmpty()) {
            // Reached in the plain society start, and when a BLOCK or APARTMENT launch finds its
            // cached list empty.
            errorLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }


    private void setupSearchView() {
        // Only submitting runs a search or filter; typing alone leaves the list as it is.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                 // Trimming turns a query of only spaces into an empty string, which in society
                 // mode falls below the three-character minimum.
                 adapter.filter(query.toString().trim());
                listView.invalidate();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Returning false leaves text changes to the SearchView's default handling.
                return false;
            }
        });

        searchView.setQueryHint("Enter your society name");
        // The inner text field, close button and magnifier are looked up by id inside the
        // SearchView so they can be restyled.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.com_facebook_device_auth_text));
        searchEditText.setTextColor(getResources().getColor(R.color.text_color));
        searchEditText.setTextAppearance(this, R.style.roboto_medium_default);

        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        // MULTIPLY mode blends the colour with the icon's own pixels rather than replacing them.
        searchClose.setColorFilter(ContextCompat.getColor(this, R.color.gradient_end_color), PorterDuff.Mode.MULTIPLY);

        ImageView searchButton = searchView.findViewById(R.id.search_mag_icon);
        searchButton.setColorFilter(ContextCompat.getColor(this, R.color.gradient_end_color));
        // Re-adding the icon moves it to the end of the search bar
        ViewGroup parent = (ViewGroup) searchButton.getParent();
        parent.removeView(searchButton);
        parent.addView(searchButton);

    }

    /**
     * Holds Society, SocietyBlock or Apartment objects as raw Objects: displayedItems is what the
     * list draws and allItems the full set that block and apartment filtering narrow. In society
     * mode allItems is not used; each search replaces displayedItems from the server response.
     */
    public class SearchAdapter extends BaseAdapter {

        public List displayedItems = new ArrayList();
        private List allItems = new ArrayList();

        public String mode;

        /**
         * The context argument is not kept, and data is taken by reference as displayedItems.
         */
        private SearchAdapter(List data, Context context, String mode) {
            displayedItems = data;
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return displayedItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the element; getView and the click handler read
            // displayedItems directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Lower-cases the query with the default locale, then acts by mode: society mode goes to
         * the server, block and apartment mode keep the allItems entries whose lower-cased name
         * contains the query. Example: "A" becomes "a", so "Tower A" ("tower a") stays while
         * "Block B" is dropped.
         */
        public void filter(String charText) {
            Logger.error("DevTag", "filter: ");
            charText = charText.toLowerCase(Locale.getDefault());

            if (mode.equals("society")) {
                // Queries shorter than three characters clear the results instead of searching
                if (charText.length()<3 && SocietySearchActivity.this.adapter != null) {
                    // Assigning a new list ends the sharing with the activity's items field; the
                    // list view is hidden right after, so the old rows are not seen.
                    SocietySearchActivity.this.adapter.displayedItems = new ArrayList();

                    if (SocietySearchActivity.this.adapter.displayedItems.isEmpty()){
                        errorLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    // Passes this adapter so the response fills its displayedItems.
                    searchSocieties(charText, this);
                }
                return;
            }

            if (mode.equals("block")) {
                // In block mode no message is shown when nothing matches; the list just becomes
                // empty.
                displayedItems.clear();
                for (Object block : allItems) {
                    if (((SocietyBlock) block).getName().toLowerCase().contains(charText))
                        displayedItems.add(block);
                }
                if (allItems.isEmpty()) {
                    displayedItems.addAll(allItems);
                }
                adapter.notifyDataSetChanged();
                return;
            }

            if (mode.equals("apartment")) {
                displayedItems.clear();
                for (Object apartment : allItems) {
                    if (((Apartment) apartment).getName().toLowerCase().contains(charText)) {
                        displayedItems.add(apartment);
                    }
                }
                if (allItems.isEmpty()) {
                    displayedItems.addAll(allItems);
                }
                // The error text echoes the lower-cased query, so "A" shows as 'a'.
                if (displayedItems.isEmpty()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    errorText.setText("Sorry, No Apartment Blocks with name '" + charText + "'");
                }else {
                    errorLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ItemHolder holder;

            if (convertView == null) {
                // Inflated without a parent, so the row's layout params come from the list when it
                // is attached.
                convertView = getLayoutInflater().inflate(R.layout.autocomplete_list_item_layout, null);
                holder = new ItemHolder();
                holder.titleText = convertView.findViewById(R.id.autoText);
                holder.addressText = convertView.findViewById(R.id.textViewAddress);
                holder.container = convertView.findViewById(R.id.relativeLayout);
                RelativeLayout logoContainer = convertView.findViewById(R.id.relativeLayoutLogo);
                holder.logo = convertView.findViewById(R.id.imageViewLogo);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            if (displayedItems.get(position) instanceof Society) {
                holder.titleText.setText(((Society) displayedItems.get(position)).getName());
                holder.addressText.setVisibility(View.VISIBLE);
                holder.addressText.setText(((Society) displayedItems.get(position)).getAddress());
            } else if (displayedItems.get(position) instanceof SocietyBlock) {
                holder.titleText.setText(((SocietyBlock) displayedItems.get(position)).getName());
                holder.addressText.setVisibility(View.GONE);
            } else if (displayedItems.get(position) instanceof Apartment) {
                holder.titleText.setText(((Apartment) displayedItems.get(position)).getName());
                holder.addressText.setVisibility(View.GONE);
                holder.logo.setImageResource(R.drawable.ic_home_black_24dp);
            }
            // A new listener is set on every bind and captures this position; it reads
            // displayedItems at click time, with position taken against the list as it is then.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (displayedItems.get(position) instanceof Society) {
                        if(fromLogin){
                            AppUtils.getInstance().logAnalyticsEvent("Login","SelectSociety",new HashMap<>());
                        }else {
                            AppUtils.getInstance().logAnalyticsEvent("MyFlats","SelectSociety",new HashMap<>());
                        }
                        // Blocks are requested before the society is stored and the mode changed;
                        // the list keeps showing societies until the response replaces them.
                        SocietySearchActivity.this.loadBlocks(((Society) displayedItems.get(position)).getId());
                        SocietySearchActivity.this.society=((Society) displayedItems.get(position));
                        adapter.mode = "block";
                        headerLayout.setVisibility(View.VISIBLE);
                        societyText.setVisibility(View.VISIBLE);
                        societyText.setText(((Society) displayedItems.get(position)).getName());
                        backButton.setVisibility(View.GONE);
                    } else if (displayedItems.get(position) instanceof SocietyBlock) {
                        if(fromLogin){
                            AppUtils.getInstance().logAnalyticsEvent("Login","SelectBlock",new HashMap<>());
                        }else {
                            AppUtils.getInstance().logAnalyticsEvent("MyFlats","SelectBlock",new HashMap<>());
                        }
                        // Mode stays block here; loadApartments switches to apartment mode only on
                        // success, so a failed request leaves the block list showing.
                        SocietySearchActivity.this.loadApartments(((SocietyBlock) displayedItems.get(position)).getId());
                        SocietySearchActivity.this.block=((SocietyBlock) displayedItems.get(position));
                        headerLayout.setVisibility(View.VISIBLE);
                        apartmentText.setVisibility(View.VISIBLE);
                        apartmentText.setText(((SocietyBlock) displayedItems.get(position)).getName());
                        backButton.setVisibility(View.GONE);
                    } else if (displayedItems.get(position) instanceof Apartment) {
                        if(fromLogin){
                            AppUtils.getInstance().logAnalyticsEvent("Login","SelectFlat",new HashMap<>());
                        }else {
                            AppUtils.getInstance().logAnalyticsEvent("MyFlats","SelectFlat",new HashMap<>());
                        }
                        // The chosen apartment's id is compared with the id of every apartment in
                        // the cached user data; any match shows a toast and keeps the screen open.
                        if (showBundleTitle) {
                            boolean bundleTitle = false;
                            // Reads the "user_data" store under "/db/custom"; if getCached returns
                            // null, or it holds no apartments, nothing matches and the pick is
                            // returned.
                            EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<>(getApplicationContext(), "user_data", UserDataWrapper.class,"/db/custom");
                            UserDataWrapper userData = encryptedFileStore.getCached();
                            if (userData != null && userData.getData() != null) {
                                if (userData.getData().getApartments() != null && !userData.getData().getApartments().isEmpty()) {
                                    for (ResidentApartment residentApartment : userData.getData().getApartments()) {
                                        if (residentApartment != null && residentApartment.getApartment() != null && residentApartment.getApartment().getId().equals(((Apartment) displayedItems.get(position)).getId())) {
                                            bundleTitle = true;
                                        }
                                    }
                                }

                            }
                            if (bundleTitle) {
                                AppUtils.getInstance().showToast(getString(R.string.it_is_already_added_as_a_flat), SocietySearchActivity.this);
                            } else {
                                SocietySearchActivity.this.apartment=((Apartment) displayedItems.get(position));
                                Intent intent = new Intent();
                                intent.putExtra("society",society);
                                intent.putExtra("block",block);
                                intent.putExtra("apartment",apartment);
                                // The pick is returned under RESULT_CANCELED, so the caller reads
                                // the society, block and apartment extras with that result code.
                                setResult(RESULT_CANCELED,intent);
                                finish();
                            }
                        } else {
                            SocietySearchActivity.this.apartment=((Apartment) displayedItems.get(position));
                            Intent intent = new Intent();
                            intent.putExtra("society",society);
                            intent.putExtra("block",block);
                            intent.putExtra("apartment",apartment);
                           setResult(RESULT_CANCELED,intent);
                            finish();
                        }
                    }
                }
            });
            return convertView;
        }

        public class ItemHolder {
            TextView titleText;
            TextView addressText;
            RelativeLayout container;
            ImageView logo;
        }
    }

    /**
     * GETs the society's blocks behind a loading dialog; success replaces
     * DoorAppController.societyBlocks and both adapter lists, while failure puts the screen back
     * in society mode.
     */
    private void loadBlocks(String societyId) {
        ResponseCallback responseCallback = new ResponseCallback<SocietyBlockList>() {
            @Override
            public void onSuccess(SocietyBlockList blockList) {
                searchView.setQueryHint("Select Apartment block");
                EditText searchEditText = searchView.findViewById(R.id.search_src_text);
                searchEditText.getText().clear();
                // clear empties the old list object itself, so any other holder of that same list
                // sees it empty too.
                if (DoorAppController.societyBlocks != null) {
                    DoorAppController.societyBlocks.clear();
                }

                // Only the first facility entry is dropped from the block list
                Iterator<SocietyBlock> iterator = blockList.getData().iterator();
                while (iterator.hasNext()) {
                    SocietyBlock block = iterator.next();
                    if (block.isFacility()) {
                        iterator.remove();
                        break;
                    }
                }
                // The response list, minus that entry, becomes the global; the cast needs getData
                // to return an ArrayList at runtime.
                DoorAppController.societyBlocks = (ArrayList<SocietyBlock>) blockList.getData();
                adapter.displayedItems.clear();
                adapter.displayedItems.addAll(blockList.getData());
                adapter.allItems.clear();
                adapter.allItems.addAll(blockList.getData());
                adapter.notifyDataSetChanged();
                // The list is shown only if at least one block remains; an empty result leaves
                // whatever error state was already visible.
                if (!adapter.displayedItems.isEmpty()) {
                    errorLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(VolleyError errorResponse) {
                Logger.logException(errorResponse);
                adapter.mode = "society";
                searchView.setQueryHint("Enter your society name");
                societyText.setText("");
                societyText.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
            }
        };
        String url = ApiUrls.BASE_URL + "api/v1/secured/listing/block" + "?societyId=" + societyId;
        ApiRequest rq = new ApiRequest(url, null, Request.Method.GET, responseCallback, SocietyBlockList.class);
        // Unlike searchSocieties, this request shows a loader through the fragment manager.
        rq.executeWithLoader("Please wait...", getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        if (adapter.mode.equalsIgnoreCase("block")) {
            // Each adapter list gets its own copy of DoorAppController.societies, the last search
            // response, so clearing them leaves the global list untouched.
            adapter.displayedItems = new ArrayList(DoorAppController.societies);
            adapter.allItems = new ArrayList(DoorAppController.societies);
            adapter.mode = "society";
            adapter.notifyDataSetChanged();
            // The society list comes back from the last search response while the text field is
            // cleared below.
            searchView.setQueryHint("Enter your society name");
            societyText.setText("");
            societyText.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            searchView.setQuery("",true);
        } else if (adapter.mode.equalsIgnoreCase("apartment")) {
            // Blocks come back from DoorAppController.societyBlocks, the last loaded set, so no
            // request is made and the list is shown even if that set is empty.
            searchView.setQueryHint("Select Apartment block");
            adapter.displayedItems.clear();
            adapter.allItems.clear();
            adapter.displayedItems.addAll(DoorAppController.societyBlocks);
            adapter.allItems.addAll(DoorAppController.societyBlocks);
            adapter.mode = "block";
            adapter.notifyDataSetChanged();
            errorLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            apartmentText.setText("");
            apartmentText.setVisibility(View.GONE);
            searchView.setQueryHint("Select Apartment Block");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called from the row click. Success swaps in the block's apartments and switches to apartment
     * mode; the error callback does nothing, so after a failure the block list stays, with the
     * tapped block's name already in the header.
     */
    public void loadApartments(String blockId) {
        ResponseCallback responseCallback = new ResponseCallback<ApartmentList>() {
            @Override
            public void onSuccess(ApartmentList blockList) {
                if (DoorAppController.apartments != null) {
                    DoorAppController.apartments.clear();
                }
                // The cast needs getData to return an ArrayList; the response list itself becomes
                // the global, while the adapter gets copies of its elements.
                DoorAppController.apartments = (ArrayList<Apartment>) blockList.getData();
                searchView.setQueryHint("Select Apartment");
                EditText searchEditText = searchView.findViewById(R.id.search_src_text);
                searchEditText.getText().clear();
                adapter.displayedItems.clear();
                adapter.displayedItems.addAll(blockList.getData());
                adapter.allItems.clear();
                adapter.allItems.addAll(blockList.getData());
                adapter.mode = "apartment";
                // The error layout is not touched here, so an empty result shows an empty list
                // rather than a message.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(VolleyError errorResponse) {
            }
        };
        String url = ApiUrls.BASE_URL + "api/v1/secured/listing/apartment" + "?blockId=" + blockId;
        ApiRequest rq = new ApiRequest(url, null, Request.Method.GET, responseCallback, ApartmentList.class);
        rq.executeWithLoader("Please wait...", getSupportFragmentManager());
    }

    /**
     * Searches societies by name with no loader; the response replaces both
     * DoorAppController.societies, which onBackPressed later copies, and the adapter's
     * displayedItems.
     */
    private void searchSocieties(String s, SearchAdapter adapter) {
        ResponseCallback responseCallback = new ResponseCallback<SocietyList>() {
            @Override
            public void onSuccess(SocietyList societyList) {
                if (DoorAppController.societies != null) {
                    DoorAppController.societies.clear();
                }
                DoorAppController.societies = (ArrayList<Society>) societyList.getData();
                // allItems is not filled here, so filtering societies always goes back to the
                // server.
                adapter.displayedItems.clear();
                adapter.displayedItems.addAll(societyList.getData());
                adapter.notifyDataSetChanged();

                if (!adapter.displayedItems.isEmpty()) {
                    errorLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError errorResponse) {
                // Failures are only logged; the list keeps its previous rows.
                Logger.logException(errorResponse);
            }
        };

        try {
            if (!TextUtils.isEmpty(s)) {
                // Encoded as UTF-8 form data, so a query like "green park" is sent as
                // "green+park".
                s = URLEncoder.encode(s, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = ApiUrls.BASE_URL + "api/v1/secured/listing/society" + "?name=" + s;
        url = url.replaceAll(" ", "%20");
        ApiRequest rq = new ApiRequest(url, null, Request.Method.GET, responseCallback, SocietyList.class);
        rq.execute();
    }


    @Override
    public void onClick(View v) {
        // Both back icons go through onBackPressed, so they step back one level like the system
        // back key.
        switch (v.getId()) {
            case R.id.imageViewBack:
                onBackPressed();
                break;

            case R.id.imageViewBack1:
                onBackPressed();
                break;
        }
    }
}
