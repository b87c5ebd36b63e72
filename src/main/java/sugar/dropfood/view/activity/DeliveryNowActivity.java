/*
 * Finds the user's position, turns it into a street address, fetches delivery machines around it
 * and shows one machine's products in a grid, while keeping a basket of product quantities.
 * Loading runs as a chain: loadDataIfNeeds, requestUserLocation, mLocationCallback,
 * didSelectLocation, AsyncTaskGetAddress, loadNearestMachine, and then onReceiveMachineEvent when
 * the machine list arrives on AppBus. Three fields hold the shared state: mMachine is the shown
 * machine, mLastMachineDelivery is the machine that owns the basket when it differs from mMachine,
 * and mHashMapDelivery is the basket, which is mirrored into AppPref. Choices made on other
 * screens come back through onActivityResult.
 */
package sugar.dropfood.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.MachineDeliveryEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.data.MachineDeliveryData;
import sugar.dropfood.data.ProductDeliveryData;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.PermissionUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.util.pref.AppPref;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.adapter.ProductGridAdapter;
import sugar.dropfood.view.component.DeliveryHeaderView;
import sugar.dropfood.view.component.DeliveryMachineView;
import sugar.dropfood.view.component.EmptyListView;
import sugar.dropfood.view.component.SearchBoxView;
import sugar.dropfood.view.dialog.DeliveryAddProductDialog;
import sugar.dropfood.view.dialog.DeliveryNewMachineDialog;
import sugar.dropfood.view.dialog.DeliveryProductsDialog;
import sugar.dropfood.view.dialog.SimpleMessageDialog;

public class DeliveryNowActivity extends BaseActivity {
    private static final String TAG = DeliveryNowActivity.class.getSimpleName();

    private View mProgressBar;
    private EmptyListView mEmptyView;
    private View mInfoContainerView;
    private RecyclerView mProductList;
    private DeliveryMachineView mMachineView;
    private DeliveryHeaderView mHeaderView;
    private ProductGridAdapter mProductAdapter;

    /**
     * First reverse-geocoded address for mLocation. It is reset to null on every new location and
     * stays null if geocoding finds nothing, so loadDataIfNeeds then starts again from a location
     * request.
     */
    private Address mGeoAddress;
    private Location mLocation;
    /**
     * Machine whose products are shown. It comes from the first item of a machine response or from
     * the user's pick, and it is null while a new location is being resolved.
     */
    private MachineDeliveryData mMachine;
    /**
     * Machine that owns the basket when that is not mMachine. It is null when the basket belongs
     * to mMachine or has been dropped.
     */
    private MachineDeliveryData mLastMachineDelivery;
    /**
     * List from the last successful machine response. findMachine searches it and the machine
     * picker receives it.
     */
    private ArrayList<MachineDeliveryData> mMachines;

    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Set when an address search result has already started didSelectLocation, so the next
     * onResume skips loadDataIfNeeds once and clears the flag.
     */
    private boolean isLoading = false;
    /**
     * Whether the empty view must be shown after the current load or machine change.
     */
    private boolean isHasMessage = false;

    /**
     * Basket of product to quantity. didAddToCard only stores quantities above zero and removes a
     * product otherwise. The map may also be replaced by the cart screen, the cache or
     * updateForBasket.
     */
    private HashMap<ProductDeliveryData, Integer> mHashMapDelivery = new HashMap<>();

    public DeliveryNowActivity() {
        super();
        mActivityType = ActivityType.DeliveryNowActivity;
    }

    /**
     * Only the first non-null fix is used: updates are removed at once. The location then goes to
     * didSelectLocation with clearBasket false, so an automatically detected position keeps the
     * basket.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            super.onLocationResult(result);
            if (result != null) {
                Location location = result.getLastLocation();
                if (location != null) {
                    removeLocationUpdating();
                    didSelectLocation(location, null, false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Autocomplete result parsed in onActivityResult needs the Places SDK set up. The
        // guard prevents a second initialization when the activity is created again.
        if (!Places.isInitialized()) {
            Places.initialize(this, getString(R.string.places_api_key));
        }
        trackViewName("delivery");
        trackEventOpen("delivery");
        // Runs while mMachine and mMachines are still null, so findMachine finds nothing. A cached
        // basket is therefore attached to the cached machine object as mLastMachineDelivery, and
        // onReceiveMachineEvent later swaps in the listed copy or drops the basket.
        loadCacheBasketAtFirstTimes();

        isHasMessage = false;
        mHeaderView = findViewById(R.id.delivery_header);
        mHeaderView.setBackAction(view -> finish());
        mHeaderView.setBagAction(view -> {
            LogUtils.i(TAG, "delivery:tapped[basket]");
            openCartDetails();
        });
        mHeaderView.setAddressAction(view -> {
            LogUtils.i(TAG, "delivery:tapped[address]");
            // mLocation may still be null here if no fix has arrived yet.
            AppRoute.openSearchAddressActivity(this, mLocation);
        });
        mHeaderView.setInfoAction(view -> {
            new SimpleMessageDialog.Builder(this)
                    .setTitle(R.string.dialog_guide_delivery_title)
                    .setMessage(R.string.dialog_guide_delivery_message)
                    .setIsLeftMessage(true)
                    .show();
        });
        mProgressBar = findViewById(R.id.delivery_progress);
        // Spinner, empty view and info block start hidden and are shown only by loading and result
        // handling.
        mProgressBar.setVisibility(View.GONE);

        mEmptyView = findViewById(R.id.delivery_empty);
        mEmptyView.setVisibility(View.GONE);
        // Retry re-runs the load chain from whichever step is still missing: location, address or
        // machine.
        mEmptyView.setAction(view -> {
            loadDataIfNeeds();
        });

        mInfoContainerView = findViewById(R.id.delivery_info);
        mInfoContainerView.setVisibility(View.GONE);
        mMachineView = findViewById(R.id.delivery_shop);
        mMachineView.setOnRippleCompleteListener(view -> {
            openMachinesDialog();
        });

        // product
        SearchBoxView searchBoxView = findViewById(R.id.delivery_search_product);
        searchBoxView.setTouchAction(view -> {
            openProductsDialog();
        });
        // Grid taps go straight to the add-to-cart dialog. The adapter hands back untyped data,
        // hence the cast.
        mProductAdapter = new ProductGridAdapter(this, (data, position) -> {
            ProductDeliveryData product = (ProductDeliveryData) data;
            LogUtils.d(TAG, "delivery:selected[product:" + product.getCode() + "] " + product.getName());
            openAddToCartDialog(product);
        });

        mProductList = findViewById(R.id.delivery_list_product);
        mProductList.setLayoutManager(ViewUtils.gridLayoutManager(this, 4));
        mProductList.setAdapter(mProductAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "delivery:resume");
        // Registered on every resume and unregistered in onStop, so machine responses are only
        // handled while the screen is visible.
        AppBus.register(this);

        // After an address search, onActivityResult has already begun loading a new location, so
        // this resume must not start a second load.
        if (!isLoading) {
            loadDataIfNeeds();
        } else {
            isLoading = false;
        }
    }

    @Override
    protected void onStop() {
        // Paired with the register in onResume. Machine events that arrive while stopped are not
        // received. A fix still awaited is asked for again by loadDataIfNeeds on resume.
        AppBus.unregister(this);
        removeLocationUpdating();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results from the cart, address and machine screens leave the state untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 165) {
                // The basket is replaced wholesale by the map the cart screen returns. Only the
                // bag count is redrawn, and the basket owner stays as it was.
                mHashMapDelivery = (HashMap<ProductDeliveryData, Integer>) data.getExtras().getSerializable("BOOKING_PRODUCTS");
                displayBookingSummary();
            } else if (requestCode == 169) {
                LogUtils.i(TAG, "delivery:result[address]");
                Place place = Autocomplete.getPlaceFromIntent(data);
                if (place != null) {
                    trackEvent("delivery_locationsearch", place.getName());
                    isLoading = true;
                    // A searched place clears the basket, unlike a GPS fix, because clearBasket is
                    // true here.
                    didSelectLocation(convertLatLngToLocation(place.getLatLng()), place.getAddress(), true);
                }
            } else if (requestCode == 164) {
                LogUtils.i(TAG, "delivery:result[machine]");
                MachineDeliveryData machine = data.getParcelableExtra("BOOKING_MACHINE");
                // didSelectMachine ignores a null machine and the machine already shown.
                didSelectMachine(machine);
            }
        }
    }

    @Subscribe
    public void onReceiveMachineEvent(MachineDeliveryEvent event) {
        LogUtils.d(TAG, "delivery:response[machines] " + event.getStatus());
        if (event.isSuccess()) {
            mMachines = event.getData();
            MachineDeliveryData machine = event.getFirstItem();

            if (machine != null) {
                // Reconciliation only happens when the basket has items. An empty basket needs no
                // owner.
                if (isHasBooking()) {
                    if (mLastMachineDelivery != null) {
                        LogUtils.d(TAG, "delivery:existed[last-basket] " + mLastMachineDelivery.getMachineCode());
                        if (machine.equals(mLastMachineDelivery)) {
                            LogUtils.d(TAG, "delivery:machine[same:last-basket] " + machine.getMachineCode());
                            mLastMachineDelivery = null;
                            // The basket is replaced by what updateForBasket returns for the
                            // listed copy of the owning machine.
                            mHashMapDelivery = machine.updateForBasket(mHashMapDelivery);
                        } else {
                            MachineDeliveryData found = findMachine(mLastMachineDelivery);
                            if (found != null) {
                                LogUtils.d(TAG, "delivery:validate[last-basket]");
                                mLastMachineDelivery = found;
                                mHashMapDelivery = found.updateForBasket(mHashMapDelivery);
                            } else {
                                LogUtils.d(TAG, "delivery:clear[last-basket]");
                                mLastMachineDelivery = null;
                                mHashMapDelivery = new HashMap<>();
                            }
                        }
                    } else if (mMachine != null) {
                        LogUtils.d(TAG, "delivery:existed[current-basket] " + mMachine.getMachineCode());
                        if (machine.equals(mMachine)) {
                            LogUtils.d(TAG, "delivery:machine[same:current-basket] "  + machine.getMachineCode());
                            mHashMapDelivery = machine.updateForBasket(mHashMapDelivery);
                        } else {
                            MachineDeliveryData found = findMachine(mMachine);
                            if (found != null) {
                                LogUtils.d(TAG, "delivery:validate[current-basket]");
                                // The old current machine, as listed now, keeps the basket and
                                // becomes the "last" machine, because the nearest machine takes
                                // over mMachine below.
                                mLastMachineDelivery = found;
                                mHashMapDelivery = found.updateForBasket(mHashMapDelivery);
                            } else {
                                LogUtils.d(TAG, "delivery:clear[current-basket]");
                                mLastMachineDelivery = null;
                                mHashMapDelivery = new HashMap<>();
                            }
                        }
                    }
                }

                LogUtils.d(TAG, "delivery:selected[machine] " + machine.getMachineCode());
                mMachine = machine;
                isHasMessage = false;
                // A machine without products is still selected. Only the empty message changes.
                if (!machine.isHasProducts()) {
                    isHasMessage = true;
                    mEmptyView.setMessage(R.string.product_list_empty);
                } else {
                    isHasMessage = false;
                }
                trackMachine(machine);

            } else {
                isHasMessage = true;
                mEmptyView.setMessage(R.string.machine_list_empty);
            }
        } else {
            String message = event.getMessage();
            // A failure without its own message falls back to the default error text.
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.dialog_default_error_message);
            }
            isHasMessage = true;
            mEmptyView.setMessage(message);
        }
        // Everything is redrawn after any outcome, then the empty view follows isHasMessage and
        // the spinner is hidden.
        displayMachine();
        displayProducts();
        displayBookingSummary();

        if (isHasMessage) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /*
     * ***************** UTILS *****************
     * */

    private void loadCacheBasketAtFirstTimes() {
        // Only applies while there is no basket and no owner yet, which is the state right after
        // construction.
        if (mLastMachineDelivery == null && !isHasBooking()) {
            HashMap<ProductDeliveryData, Integer> products = AppPref.getLastBasketProducts();
            MachineDeliveryData machine = AppPref.getLastBasketMachine();
            // A cache with no machine or with no products is ignored.
            if (machine != null && !products.isEmpty()) {
                if (machine.equals(mMachine)) {
                    // Nếu lưu machine là cái mà mình đang đứng luôn
                    LogUtils.d(TAG, "delivery:cache[same:true] " + machine.getMachineCode());
                    mHashMapDelivery = mMachine.updateForBasket(products);
                } else {
                    // Lưu machine là cái khác
                    LogUtils.d(TAG, "delivery:cache[same:false] " + machine.getMachineCode());
                    mHashMapDelivery = products;
                    MachineDeliveryData found = findMachine(machine);
                    if (found != null) {
                        mLastMachineDelivery = found;
                    } else {
                        mLastMachineDelivery = machine;
                    }
                }
            }
        }
    }

    /**
     * Returns the instance held in mMachines that equals the argument, not the argument itself.
     * Returns null when the list is absent, the argument is null or there is no match.
     */
    private MachineDeliveryData findMachine(MachineDeliveryData machine) {
        if (mMachines != null && machine != null) {
            for (MachineDeliveryData item : mMachines) {
                if (item.equals(machine)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void loadDataIfNeeds() {
        // Both an address and a location are needed to skip the location step.
        if (mGeoAddress != null && mLocation != null) {
            displayAddress();
            // A machine already chosen is only redrawn. Otherwise the machine list is fetched
            // again.
            if (mMachine != null) {
                displayMachine();
                displayProducts();
            } else {
                loadNearestMachine();
            }
        } else {
            requestUserLocation();
        }
    }

    private boolean isHasBooking() {
        return !mHashMapDelivery.isEmpty();
    }

    /**
     * True when the basket belongs to another machine than the one shown: an owner is set, it
     * differs from mMachine, and the basket has items.
     */
    private boolean isHasLastBooking() {
        return (mLastMachineDelivery != null)
                && (!mLastMachineDelivery.equals(mMachine))
                && (!mHashMapDelivery.isEmpty());
    }

    /*
     * ***************** DISPLAY *****************
     * */

    private void displayProducts() {
        if (mMachine != null) {
            mProductAdapter.setDisplayProducts(mMachine.getProducts());
        } else {
            // An empty list clears the grid while no machine is chosen.
            mProductAdapter.setDisplayProducts(new ArrayList<>());
        }
    }

    private void displayMachine() {
        if (mMachine != null) {
            mMachineView.setTitle(mMachine.getMachineAddress());
            mMachineView.setSubtitle(mMachine.getTrafficFullString());
            mInfoContainerView.setVisibility(View.VISIBLE);
        } else {
            mInfoContainerView.setVisibility(View.GONE);
        }
    }

    private void displayAddress() {
        if (mGeoAddress != null) {
            // Only the first address line is shown in the header.
            String fullAddress = mGeoAddress.getAddressLine(0);
            LogUtils.d(TAG, "delivery:detected[address] " + fullAddress);
            mHeaderView.setTitle(fullAddress);
        } else {
            mHeaderView.setTitle(null);
        }
    }

    private void displayBookingSummary() {
        // Shows the total item count rather than the number of products. For example, a basket of
        // {rice: 2, tea: 1} shows 3.
        if (mHashMapDelivery != null) {
            int quantity = 0;
            Set set = mHashMapDelivery.entrySet();
            for (Object entry : set) {
                Map.Entry mapEntry = (Map.Entry) entry;
                quantity += (int) mapEntry.getValue();
            }
            mHeaderView.setBag(quantity);
        }
    }

    /*
     * ***************** LOGIC *****************
     * */

    private void didSelectLocation(Location data, String address, boolean clearBasket) {
        // Khi chọn location khác thì nên clear luôn
        if (clearBasket) {
            // clearBasket is only true for a searched place. The basket is cleared in place,
            // together with its cache and owner.
            if (mHashMapDelivery != null) {
                mHashMapDelivery.clear();
            }
            AppPref.clearBasketCache();
            mLastMachineDelivery = null;
        }

        // A GPS fix passes a null address, so the header stays blank until geocoding ends.
        mHeaderView.setTitle(address);
        // A kept basket of the current machine stays its own while mMachine is cleared.
        if (mLastMachineDelivery == null && isHasBooking()) {
            mLastMachineDelivery = mMachine;
        }
        // Machine and address are reset so that displayMachine and displayProducts hide the old
        // machine while the new one loads.
        mMachine = null;
        mGeoAddress = null;
        mLocation = data;
        double latitude = mLocation.getLatitude();
        double longitude = mLocation.getLongitude();
        LogUtils.d(TAG, "location" + "[lat:" + latitude + "][lng:" + longitude + "]");

        displayMachine();
        displayProducts();
        displayBookingSummary();
        mEmptyView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        isHasMessage = false;

        // A new task is built for each location because an AsyncTask can run only once. Latitude
        // and longitude arrive in doInBackground as doubles[0] and doubles[1].
        AsyncTaskGetAddress task = new AsyncTaskGetAddress();
        task.setStringAddress(address);
        task.execute(latitude, longitude);
    }

    private void didSelectMachine(MachineDeliveryData data) {
        if (data == null) return;

        if (!data.equals(mMachine)) {
            LogUtils.d(TAG, "delivery:selected[machine] " + data.getMachineCode());
            // Ownership example: the basket belongs to A (mMachine A, owner null) and the user
            // picks B, so the owner becomes A. Picking A again matches the owner, which is then
            // cleared, and the basket is A's again. With an empty basket the owner is always
            // cleared.
            if (isHasBooking()) {
                if (data.equals(mLastMachineDelivery)) { // Chọn machine mà đã dùng cart trước rồi
                    mLastMachineDelivery = null;
                } else {
                    mLastMachineDelivery = mMachine;
                }
            } else {
                mLastMachineDelivery = null;
            }

            mMachine = data;
            isHasMessage = false;
            if (!data.isHasProducts()) {
                isHasMessage = true;
                mEmptyView.setMessage(R.string.product_list_empty);
            } else {
                isHasMessage = false;
            }

            displayMachine();
            displayProducts();
            if (isHasMessage) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
            mProgressBar.setVisibility(View.GONE);
            trackMachine(data);
        }
    }

    private void openProductsDialog() {
        // mMachine.products is read directly. Nothing opens before a machine is chosen.
        if (mMachine == null) return;
        new DeliveryProductsDialog
                .Builder(this)
                .setData(mMachine.products)
                .setListener(data -> {
                    LogUtils.d(TAG, "delivery:selected[product:" + data.getCode() + "] " + data.getName());
                    openAddToCartDialog(data);
                }).show();
    }

    private void openMachinesDialog() {
        // The machine screen needs both the list and the address, so it stays closed until both
        // have loaded.
        if (mMachines == null
                || mMachines.isEmpty()
                || mGeoAddress == null) {
            return;
        }
        AppRoute.openDeliveryMachinesActivity(this, mGeoAddress, mMachines);
    }

    private void openAddToCartDialog(ProductDeliveryData data) {
        MachineDeliveryData attachMachine = null;
        int quantity = 0;
        // When another machine owns the basket, the dialog starts at 0 and is told the shown
        // machine. Otherwise it starts at the quantity already in the basket.
        if (isHasLastBooking()) {
            attachMachine = mMachine;
        } else {
            if (mHashMapDelivery.get(data) != null) {
                quantity = mHashMapDelivery.get(data);
            }
        }

        // Copied into a final local so the listener lambda can report the change.
        final int oldQuantity = quantity;
        new DeliveryAddProductDialog.Builder(this)
                .setData(data, quantity)
                .setMachine(attachMachine)
                .setListener((dialog, newQuantity) -> {
                    LogUtils.d(TAG, "delivery:add[product:" + data.getCode() + "] " + oldQuantity + " >>> " + newQuantity);
                    didAddToCard(data, oldQuantity, newQuantity);
                }).show();
    }

    private void didAddToCard(ProductDeliveryData data, int oldQuantity, int newQuantity) {
        // An unchanged quantity only refreshes the bag count.
        if (newQuantity != oldQuantity) {
            if (newQuantity > 0) {
                // Adding at a machine that does not own the basket needs confirmation. Confirming
                // calls didConfirmChangingMachine, and dismissing leaves the basket unchanged.
                if (isHasLastBooking()) {
                    // Hỏi user có muốn switch machine hay ko ??
                    new DeliveryNewMachineDialog.Builder(this)
                            .setData(mMachine)
                            .setListener(() -> {
                                didConfirmChangingMachine(data, newQuantity);
                            }).show();
                } else {
                    // The basket is the current machine's, even one emptied while another owned it.
                    mLastMachineDelivery = null;
                    mHashMapDelivery.put(data, newQuantity);
                    ViewUtils.toast(this, data, newQuantity);
                    // The cache is always saved against mMachine, which now owns the basket.
                    AppPref.saveBasketCache(mMachine, mHashMapDelivery);
                    trackAddToCart(data, newQuantity);
                }
            } else {
                // Zero removes the product, and the cache is saved again.
                mHashMapDelivery.remove(data);
                AppPref.saveBasketCache(mMachine, mHashMapDelivery);
                trackAddToCart(data, newQuantity);
            }
        }
        displayBookingSummary();
    }

    private void didConfirmChangingMachine(ProductDeliveryData data, int newQuantity) {
        // Switching replaces the whole basket. For example, a basket owned by X, then adding 2 of
        // P at Y, gives {P: 2} owned by Y, and X's cache is cleared.
        AppPref.clearBasketCacheForMachine(mLastMachineDelivery);
        mLastMachineDelivery = null;

        mHashMapDelivery.clear();
        mHashMapDelivery.put(data, newQuantity);
        displayBookingSummary();
        ViewUtils.toast(this, data, newQuantity);
        AppPref.saveBasketCache(mMachine, mHashMapDelivery);
        trackAddToCart(data, newQuantity);
    }

    private void openCartDetails() {
        if (isHasBooking()) {
            // The cart screen receives the owning machine: the owner if one is set, otherwise the
            // shown machine.
            MachineDeliveryData machine = mLastMachineDelivery;
            if (machine == null) {
                machine = mMachine;
            }
            AppRoute.openCartBookingActivity(this, machine, mHashMapDelivery, mGeoAddress);
        } else {
            // Nếu giỏ hàng đang trống
            new SimpleMessageDialog.Builder(this)
                    .setTitle(R.string.dialog_cart_empty_title)
                    .setMessage(R.string.dialog_cart_empty_message)
                    .show();
        }
    }

    private void loadNearestMachine() {
        if (mLocation == null) return;
        isHasMessage = false;
        mEmptyView.setVisibility(View.GONE);
        mInfoContainerView.setVisibility(View.GONE);

        mProgressBar.setVisibility(View.VISIBLE);
        // Coordinates are sent as strings. The reply comes back through AppBus to
        // onReceiveMachineEvent.
        NetworkRequest.startGetDeliveryMachineListService(this, Double.toString(mLocation.getLatitude())
                , Double.toString(mLocation.getLongitude()));
    }

    @Override
    protected void onGrantedPermission(int requestCode) {
        super.onGrantedPermission(requestCode);
        // Once location permission for this request code is granted, the location request is
        // retried.
        if (requestCode == 151) {
            requestUserLocation();
        }
    }

    private void requestUserLocation() {
        if (PermissionUtils.checkLocation(this)) {
            // High-accuracy updates every 10 s, or 5 s at the fastest. Only the first fix is kept,
            // because the callback removes the updates.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            if (mFusedLocationClient == null) {
                // Created lazily and kept, so removeLocationUpdating can stop the same client
                // later.
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            }
            mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);
        } else {
            // The permission result comes back through onGrantedPermission.
            PermissionUtils.requestLocation(this);
        }
    }

    private Location convertLatLngToLocation(LatLng latLng) {
        // The provider name only labels the Location, which just carries the place's coordinates.
        Location location = new Location("gps");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    private class AsyncTaskGetAddress extends AsyncTask<Double, String, List<Address>> {
        private double mLatitude;
        private double mLongitude;

        private String mStringAddress;

        public AsyncTaskGetAddress setStringAddress(String stringAddress) {
            mStringAddress = stringAddress;
            return this;
        }

        @Override
        protected List<Address> doInBackground(Double... doubles) {
            // Fewer than two arguments yields null, and the address stays unset.
            if (doubles.length > 1) {
                mLatitude = doubles[0];
                mLongitude = doubles[1];
                Geocoder mGeocoder = new Geocoder(DeliveryNowActivity.this, Locale.getDefault());
                try {
                    // Asks for at most one address. An IOException is logged and yields null.
                    return mGeocoder.getFromLocation(mLatitude, mLongitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            super.onPostExecute(addresses);

            // On an empty or null result, mGeoAddress stays null from didSelectLocation and the
            // header shows nothing.
            if (addresses != null && addresses.size() > 0) {
                mGeoAddress = addresses.get(0);
            }
            displayAddress();
            // Machines are fetched even when geocoding failed, since only mLocation is required.
            loadNearestMachine();
        }
    }

    private void removeLocationUpdating() {
        // The client is null when location was never requested, and then there is nothing to
        // remove.
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    private void trackMachine(MachineDeliveryData machine) {
        Bundle param = new Bundle();
        param.putString("machine_id", machine.getMachineCode());
        param.putString("machine_location_id", machine.getMachineAddress());
        trackEvent("delivery_view_machine", param);
    }

    private void trackAddToCart(ProductDeliveryData product,
                                int quantity) {
        Bundle param = new Bundle();
        param.putString("itemId", product.getCode());
        // Reads mMachine, which both callers set before reaching this point.
        param.putString("itemLocationId", mMachine.getMachineAddress());
        param.putString("itemName", product.getName());
        param.putString("price", "" + product.getPrice());
        param.putString("quantity", "" + quantity);
        trackEvent("add_to_cart", param);
    }
}
