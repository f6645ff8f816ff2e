/*
 * Lets the user pick a point on a Google map and returns its coordinates and an address to the
 * calling activity. onCreate initializes Places, asks for the device location and wires up a
 * Places autocomplete box. The map fragment is only asked for its map once a non-null location has
 * arrived, after which onMapReady centers the map on that location. Autocomplete picks, camera
 * stops and marker drags all write the shared latitude and longitude fields. The share layout then
 * reverse-geocodes that point with fetchAddress(true) and finishes with RESULT_OK.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.utilities.LocationHelper2;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;
import java.util.Locale;

public class MapActivity extends FragmentActivity implements
        OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, View.OnClickListener {
    private static final String TAG = MapActivity.class.getName();
    /**
     * Set only in the location callback, before getMapAsync is called, so onMapReady can read it
     * without a null check.
     */
    Location lastLocation;
    private GoogleMap map;
    /**
     * latitude and longitude hold the current selection. They are written by place selection,
     * camera idle and marker drag end, and read by fetchAddress and onClick; both stay 0 until one
     * of those runs.
     */
    private double longitude;
    private double latitude;

    private TextView accuracyText;
    private RelativeLayout shareLocationLayout;

    private AutocompleteSupportFragment searchText;
    /**
     * Address returned to the caller: the full address of an autocomplete pick, later replaced by
     * the locality from reverse geocoding.
     */
    private String address;
    /**
     * Holds the geocoding subscriptions so that onDestroy can clear them.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_map);

        accuracyText = findViewById(R.id.text_share_location_accuracy);

        // Places must be initialized before the autocomplete fragment below is used; the guard
        // skips initialization when the process has already done it.
        if(!Places.isInitialized()){
            Places.initialize(getApplicationContext(),getString(R.string.map_key), Locale.getDefault());
        }
        shareLocationLayout = findViewById(R.id.ll_share_location);
        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);

        // Map loading starts from here: the map is requested only after a location is delivered.
        requestCurrentLocation();
        shareLocationLayout.setOnClickListener(this);

        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        searchText = autocompleteFragment;

        // Only these fields are requested; onPlaceSelected reads the coordinates and the address.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onError(@NonNull Status status) {
                Log.i("TAG", "An error occurred: " + status);
            }

            @Override
            public void onPlaceSelected(@NonNull Place place) {
                Log.i("TAG", "Place: " + place.getName() + ", " + place.getId());
                LatLng latLng = place.getLatLng();
                address = place.getAddress();

                // A place without coordinates only updates the address. If the map is not ready
                // yet, the coordinates are stored but no marker is drawn.
                if (latLng != null) {

                    latitude = latLng.latitude;
                    longitude = latLng.longitude;

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title("I am here!");
                    if (map != null) {
                        map.addMarker(markerOptions);
                        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        // The camera animation ends in a camera-idle event, which re-geocodes the
                        // point and replaces the address with the locality.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
                    }

                }
            }
        });
    }

    /**
     * Continues only when fine or coarse location is granted. Otherwise it requests fine location
     * with code 101 and returns, and onRequestPermissionsResult calls it again. A null location
     * leaves the map unloaded.
     */
    private void requestCurrentLocation() {

        if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(MapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            return;
        }

        LocationHelper2.getInstance().requestLocation(MapActivity.this, currentLocation -> {
            if (currentLocation != null) {
                lastLocation = currentLocation;
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.myMap);
                if (mapFragment != null) {
                    mapFragment.getMapAsync(MapActivity.this);
                }
            }
        });

    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (map != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.draggable(true);
            map.addMarker(markerOptions);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Not null here, because getMapAsync is only called from the non-null branch of the
        // location callback.
        latitude = lastLocation.getLatitude();
        longitude = lastLocation.getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("I am here!");

        googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
        googleMap.setOnMarkerDragListener(this);
        googleMap.setOnMapClickListener(this);

        // The cast truncates, so an accuracy of 12.7 shows "Accurate to 12 meters".
        accuracyText.setText("Accurate to "+(int)lastLocation.getAccuracy()+" meters");
        // Every camera stop, including the initial animation and the user's pans, resets the
        // selection to the camera center and geocodes it without finishing. A later camera stop
        // therefore overrides an earlier marker drag.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                final CameraPosition pos = map.getCameraPosition();
                latitude = pos.target.latitude;
                longitude = pos.target.longitude;
                fetchAddress(false);

            }
        });

        // The my-location layer needs both permissions, while requestCurrentLocation needs only
        // one. The map can therefore load without the blue dot.
        if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ){
            googleMap.setMyLocationEnabled(true);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since only fine location is requested. A denial leaves
        // the map unloaded.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestCurrentLocation();
        }
    }

    @Override
    public void onMarkerDrag(@NonNull Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(@NonNull Marker marker) {
        // The dragged position becomes the selection until the next camera-idle event overwrites
        // it.
        latitude = marker.getPosition().latitude;
        longitude = marker.getPosition().longitude;
    }

    @Override
    public void onMarkerDragStart(@NonNull Marker marker) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1234 the location is requested again, whatever the result code.
        if(requestCode == 1234){
            Log.i(TAG,"onActivityResult: "+requestCode+" "+resultCode+" "+data);
            requestCurrentLocation();
        }
    }

    /**
     * Reverse-geocodes the current latitude and longitude off the main thread and handles the
     * result on the Android main thread. When done is true, the activity finishes with the result
     * even if no address was found or the geocoder failed. In that case the previous address value,
     * which may be null, is sent.
     */
    private void fetchAddress(boolean done) {

        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

        // At most one result is requested, and only the first address is used.
        disposables.add(io.reactivex.Observable.fromCallable(() -> geocoder.getFromLocation(latitude,longitude,1)
                )
                // A geocoder failure (for example without network) counts as no address found.
                .onErrorReturn(e -> { Logger.logException(e); return new java.util.ArrayList<>(); })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    try {
                        // An empty result, which is also what a geocoder failure produces, leaves
                        // the search text and the address unchanged.
                        if(data.size()>0){
                            Log.i("MapActivity","Address "+data.get(0));
                            if (searchText != null) {
                                searchText.setText(data.get(0).getAddressLine(0));
                            }
                            // The returned address becomes the locality, not the full address line
                            // shown in the search box, and may be null.
                            address = data.get(0).getLocality();
                        }

                        // Only onClick passes true, so camera-idle geocoding never finishes the
                        // activity.
                        if(done){
                            Intent i = new Intent();
                            i.putExtra("lat", latitude);
                            i.putExtra("long",longitude);
                            i.putExtra("address",address);
                            setResult(RESULT_OK,i);
                            finish();
                        }

                    }catch (Exception e){
                        Logger.logException(e);
                    }
                }, Logger::logException));

    }

    @Override
    public void onClick(View view) {
        // Both coordinates must be non-zero, so before any location or selection a tap does
        // nothing.
        if(latitude !=0 && longitude !=0){
            fetchAddress(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending geocoding stops its callback from calling setResult or finish
        // after the activity is destroyed.
        disposables.clear();
    }
}
