/*
 * Shows a bottom-docked sheet where the user picks a delivery machine, either from a list or from
 * map markers, using the address, center coordinates and machine list passed in the launching
 * intent. onCreate reads the intent, wires the close controls, tabs and list adapter, then
 * requests the map asynchronously. onMapReady configures the map, centers it, and draws a receiver
 * marker plus one marker per machine, recording each machine marker in a lookup map. Picking a
 * machine from the list or a marker returns it as the OK result and closes; backing out returns a
 * canceled result.
 */
package sugar.dropfood.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sugar.dropfood.R;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.view.adapter.DeliveryMachineAdapter;
import sugar.dropfood.view.component.RoundedSelectionView;

public class DeliveryMachinesActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    private static final String TAG = DeliveryMachinesActivity.class.getSimpleName();

    private RoundedSelectionView mListTab;
    private RoundedSelectionView mMapTab;

    private View mListContainer;
    private View mMapContainer;

    private String mAddress;
    private double mCenterLatitude;
    private double mCenterLongitude;
    private GoogleMap mGoogleMap;
    private ArrayList<MachineDeliveryData> mMachines;
    private DeliveryMachineAdapter mAdapter;
    /**
     * Filled only in displayMachinesOnMap and read in onMarkerClick; the receiver marker is never
     * added, so tapping it finds no machine and selects nothing.
     */
    private Map<Marker, MachineDeliveryData> mMarkers = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_machines);
        Window window = getWindow();
        // Full width and content height with bottom gravity, so the activity appears as a sheet
        // docked to the bottom of the screen.
        window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // Must run before the adapter is built below, because the adapter is given mMachines as
        // read from the intent.
        prepareData();
        // Tapping the empty space above the sheet dismisses it exactly like the back button.
        findViewById(R.id.machine_top_space).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.btnClose).setOnClickListener(view -> onBackPressed());
        mListContainer = findViewById(R.id.machine_list_container);
        mMapContainer = findViewById(R.id.machine_map_container);

        mListTab = findViewById(R.id.machine_tab_list);
        mListTab.setOnRippleCompleteListener(view -> didSelectListTab());
        mMapTab = findViewById(R.id.machine_tab_map);
        mMapTab.setOnRippleCompleteListener(view -> didSelectMapTab());

        mAdapter = new DeliveryMachineAdapter(this, mMachines);
        mAdapter.setItemListener((item, position) -> didSelectMachine(item));

        RecyclerView mListView = findViewById(R.id.rc_machine_list_view);
        mListView.setLayoutManager(ViewUtils.verticalLayoutManager(this));
        mListView.setAdapter(mAdapter);
        // Recenters instantly on the delivery point; does nothing until the map callback has
        // stored mGoogleMap.
        findViewById(R.id.machine_map_location).setOnClickListener(v -> moveToCurrentLocation());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.machine_map_view)).getMapAsync(this);
        // The sheet opens on the list tab, with the map container hidden until the map tab is
        // chosen.
        didSelectListTab();
    }
    @Override
    public void onBackPressed() {
        // Marks the close as canceled so the caller receives no machine.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with the sheet slide-out for every close that ends
        // in finish, including a selection.
        overridePendingTransition(0, R.anim.action_sheet_out);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LogUtils.d(TAG, "machines:map[ready] " + mCenterLatitude + " x " + mCenterLongitude);
        // Only the first callback jumps the camera instantly; later callbacks rely on the animated
        // recentering in displayMachinesOnMap.
        boolean firstLaunch = (mGoogleMap == null);
        mGoogleMap = googleMap;
        setupMaps();
        if (firstLaunch) {
            moveToCurrentLocation();
        }
        displayMachinesOnMap();
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap, suppressing the map's default marker behavior; the
        // false returns let that default run when the marker is null or the lookup throws.
        if (marker != null) {
            try {
                MachineDeliveryData data = mMarkers.get(marker);
                if (data != null) {
                    didSelectMachine(data);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "machines:marker[click:exception] " + e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }
    private void prepareData() {
        LogUtils.d(TAG, "machines:prepare[data]");
        Intent intent = getIntent();
        mAddress = intent.getStringExtra("DELIVERY_ADDRESS");
        // These fallback coordinates are used only when the intent carries no latitude or
        // longitude extra.
        mCenterLatitude = intent.getDoubleExtra("DELIVERY_LATITUDE", 10.779693187370432);
        mCenterLongitude = intent.getDoubleExtra("DELIVERY_LONGITUDE", 106.70037839238297);
        // Can be null if the extra is absent; displayMachinesOnMap skips drawing in that case.
        mMachines = intent.getParcelableArrayListExtra("DELIVERY_MACHINES");
    }
    private void setupMaps() {
        if (mGoogleMap == null) {
            return;
        }
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.setOnMarkerClickListener(this);
    }
    private void didSelectListTab() {
        mListTab.setSelected(true);
        mMapTab.setSelected(false);
        mListContainer.setVisibility(View.VISIBLE);
        mMapContainer.setVisibility(View.GONE);
    }
    private void didSelectMapTab() {
        mListTab.setSelected(false);
        mMapTab.setSelected(true);
        mListContainer.setVisibility(View.GONE);
        mMapContainer.setVisibility(View.VISIBLE);
    }
    private void displayMachinesOnMap() {
        if (mGoogleMap == null || mMachines == null) {
            return;
        }
        // Anchor 0.5, 1 puts the bottom center of the icon, the pin tip, on the coordinate; the
        // machine markers use the same anchor.
        mGoogleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_receiver))
                .anchor(0.5f, 1f)
                .title(getString(R.string.delivery_map_receiver))
                .snippet(mAddress)
                .position(new LatLng(mCenterLatitude, mCenterLongitude)));
        Marker marker;
        for (MachineDeliveryData item : mMachines) {
            marker = mGoogleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker))
                    .anchor(0.5f, 1f)
                    .title(item.getMachineName())
                    .snippet(item.getMachineAddress())
                    .position(new LatLng(item.getMachineLatitude(), item.getMachineLongitude())));
            // Keyed by the returned Marker so onMarkerClick can map a tapped marker back to its
            // machine.
            mMarkers.put(marker, item);
        }
        // Animates to the delivery point after all markers are placed.
        displayCenterLocation();
    }
    private void displayCenterLocation() {
        if (mGoogleMap == null) {
            return;
        }
        LogUtils.d(TAG, "machines:map[animate:center]");
        LatLng centerLati = new LatLng(mCenterLatitude, mCenterLongitude);
        // Same zoom 13.5 as moveToCurrentLocation; the only difference is that this one animates
        // instead of jumping.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLati, 13.5f));
    }
    private void moveToCurrentLocation() {
        if (mGoogleMap == null) {
            return;
        }
        LogUtils.d(TAG, "machines:map[move:center]");
        LatLng centerLati = new LatLng(mCenterLatitude, mCenterLongitude);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLati, 13.5f));
    }
    /**
     * Shared by list taps and marker taps: the chosen machine goes back under BOOKING_MACHINE with
     * RESULT_OK, and finish closes the sheet.
     */
    private void didSelectMachine(MachineDeliveryData machineData) {
        Intent data = new Intent();
        data.putExtra("BOOKING_MACHINE", machineData);
        setResult(RESULT_OK, data);
        finish();
    }
}
