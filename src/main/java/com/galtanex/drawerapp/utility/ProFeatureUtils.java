package com.galtanex.drawerapp.utility;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.SettingActivity;
import com.galtanex.drawerapp.services.SwipeWindowService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's licence logic: which pro pack is owned, whether the trial has run out, and which
 * features each pack opens. Ownership is only ever raised by buyPackage, which is called from the
 * billing library's purchase callback (onProductPurchased below) and from the purchase restore in
 * TutorialActivity. Each getInstance call gives a handle that carries the caller's own listener;
 * the owned pack, the trial and the gesture allowance live in DataStoreUtil, so every handle sees
 * the same state.
 */
public class ProFeatureUtils implements BillingProcessor.IBillingHandler {

    /**
     * Shown once, when a check first finds the trial over. The only listener type with a single
     * no-argument method, so a lambda resolves to this overload (FirebaseUtil).
     */
    public interface InfoAlert {
        void showExpiryMessage();
    }

    /**
     * Told the outcome of the folder/hotspot gesture check: passed, whether the owned pack or the
     * trial opens the feature, and the gestures counted today without it.
     */
    public interface OnFeatureCheck {
        void onPerImissionCheckComplete(boolean passed, boolean hasPermission, int count);
    }

    public interface onProFeatureUnlockedListener {
        void OnProFeatureUnlockedListener(String sku);

        void OnLinkPressed(String privacyPolicy);
    }

    public interface AccountVerificationListener {
        void proAccountVerified(boolean unlockPro);
    }

    public interface PurchaseListner {
        void onProductPurchased(String productId, TransactionDetails details);
    }

    // Minimum pack that opens each feature, as the pro_features_p1..p3 cards list them; while the
    // trial runs every feature is open.
    static final int PACK_NO_ADS = 1;
    static final int PACK_EXCLUDE_FROM_ANYWHERE = 1;
    static final int PACK_FOLDER_GESTURE = 2;
    static final int PACK_HOTSPOT_BUTTON_CONFIG = 2;
    static final int PACK_NO_DIRECT_ACTION_LIMIT = 2;
    static final int PACK_NO_GROUP_LIMIT = 3;
    static final int PACK_EXTRA_GROUPS = 3;

    static final String OWNED_PACK = "OWNED_PRO_PACK";
    static final String GESTURE_USAGE_DAY = "GESTURE_USAGE_DAY";
    static final String GESTURE_USAGE_COUNT = "GESTURE_USAGE_COUNT";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    // Products registered by TutorialActivity for the restore, and the listeners told of a
    // purchase. The purchase may arrive on any handle, so these are shared.
    private static List<String> products = new ArrayList<>();
    private static PurchaseListner purchaseListner;
    private static onProFeatureUnlockedListener unlockedListener;
    private static AccountVerificationListener verificationListener;

    private final Context mContext;
    private InfoAlert infoAlert;
    private OnFeatureCheck featureCheck;

    private ProFeatureUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DataStoreUtil.getInstance(mContext);
    }

    public static ProFeatureUtils getInstance(Context context) {
        return new ProFeatureUtils(context);
    }

    public static ProFeatureUtils getInstance(Context context, InfoAlert alert) {
        ProFeatureUtils utils = new ProFeatureUtils(context);
        utils.infoAlert = alert;
        return utils;
    }

    public static ProFeatureUtils getInstance(Context context, OnFeatureCheck check) {
        ProFeatureUtils utils = new ProFeatureUtils(context);
        utils.featureCheck = check;
        return utils;
    }

    public static ProFeatureUtils getInstance(Context context, onProFeatureUnlockedListener listener) {
        unlockedListener = listener;
        return new ProFeatureUtils(context);
    }

    public static ProFeatureUtils getInstance(Context context, AccountVerificationListener listener) {
        verificationListener = listener;
        return new ProFeatureUtils(context);
    }

    public static ProFeatureUtils getInstance(Context context, PurchaseListner listener) {
        purchaseListner = listener;
        return new ProFeatureUtils(context);
    }

    private String string(int id) {
        return mContext.getString(id);
    }

    /**
     * The pack bought by a SKU: package_k gives k, upgrade_x_to_y gives y, anything else -1.
     */
    public int getIdentifierIndex(String sku) {
        if (sku == null) return -1;
        for (int k = 0; k <= 3; k++) {
            if (sku.equals(string(packageId(k)))) return k;
        }
        if (sku.equals(string(R.string.upgrade_1_to_2))) return 2;
        if (sku.equals(string(R.string.upgrade_1_to_3)) || sku.equals(string(R.string.upgrade_2_to_3))) return 3;
        return -1;
    }

    private static int packageId(int k) {
        switch (k) {
            case 1:
                return R.string.package_1;
            case 2:
                return R.string.package_2;
            case 3:
                return R.string.package_3;
            default:
                return R.string.package_0;
        }
    }

    private int ownedPack() {
        return DataStoreUtil.getValue(OWNED_PACK, 0);
    }

    /**
     * Records a bought SKU. The owned pack only rises: an upgrade lifts it to its target, and a
     * lower package bought later leaves it where it is.
     */
    public void buyPackage(String sku) {
        int pack = getIdentifierIndex(sku);
        Log.d("ProFeatureUtils", "[BILLING] buyPackage " + sku + " -> pack " + pack);
        if (pack > ownedPack()) {
            DataStoreUtil.putValue(OWNED_PACK, pack);
        }
    }

    public boolean isAlreadyOwned(String sku) {
        int pack = getIdentifierIndex(sku);
        return pack >= 0 && ownedPack() >= pack;
    }

    public String getCurrentPack() {
        switch (ownedPack()) {
            case 1:
                return string(R.string.label_package_1);
            case 2:
                return string(R.string.label_package_2);
            case 3:
                return string(R.string.label_package_3);
            default:
                return string(R.string.label_package_0);
        }
    }

    public boolean isProUser() {
        return ownedPack() >= 1;
    }

    /**
     * The trial starts at expiry_time_start (written on first launch by TutorialActivity) and is
     * over as soon as DAYS_FOR_EXPIRY days have passed since then OR usage_count (raised by
     * Utils.updateUsageCounts on each counted use) has reached USE_COUNT_FOR_EXPIRY, whichever
     * comes first. Once trial_expired is stored it stays over. The first check that finds it over
     * stores trial_expired and shows the caller's expiry message; later checks show nothing.
     */
    private boolean isTrialRunning() {
        if (DataStoreUtil.getValue(string(R.string.trial_expired), false)) {
            return false;
        }
        long start = DataStoreUtil.getValue(string(R.string.expiry_time_start), System.currentTimeMillis());
        int uses = DataStoreUtil.getValue(string(R.string.usage_count), 0);
        boolean over = System.currentTimeMillis() - start >= ConstantUtils.DAYS_FOR_EXPIRY * DAY_MILLIS
                || uses >= ConstantUtils.USE_COUNT_FOR_EXPIRY;
        if (!over) {
            return true;
        }
        Log.d("ProFeatureUtils", "[TRIAL] trial over after " + uses + " uses");
        DataStoreUtil.putValue(string(R.string.trial_expired), true);
        if (infoAlert != null) {
            infoAlert.showExpiryMessage();
        }
        return false;
    }

    private boolean hasFeature(int requiredPack) {
        return ownedPack() >= requiredPack || isTrialRunning();
    }

    public boolean isNoAds() {
        return hasFeature(PACK_NO_ADS);
    }

    public boolean isNoGroupLimit() {
        return hasFeature(PACK_NO_GROUP_LIMIT);
    }

    public boolean isHotspotButtonConfig() {
        return hasFeature(PACK_HOTSPOT_BUTTON_CONFIG);
    }

    public boolean isExcludeFromAnyWhere() {
        return hasFeature(PACK_EXCLUDE_FROM_ANYWHERE);
    }

    public boolean isNoDirectActionLimit() {
        return hasFeature(PACK_NO_DIRECT_ACTION_LIMIT);
    }

    public int getTotalGroup() {
        return hasFeature(PACK_EXTRA_GROUPS) ? 12 : 9;
    }

    /**
     * Folder and hotspot swipes. Without the feature a user still gets MAX_DAILY_GESTURE_USAGE
     * gestures a day; the count starts again on a new day.
     */
    public boolean isFolderGesture() {
        boolean hasPermission = hasFeature(PACK_FOLDER_GESTURE);
        long today = System.currentTimeMillis() / DAY_MILLIS;
        int count = DataStoreUtil.getValue(GESTURE_USAGE_DAY, -1L) == today ? DataStoreUtil.getValue(GESTURE_USAGE_COUNT, 0) : 0;
        boolean passed = hasPermission;
        if (!hasPermission && count < ConstantUtils.MAX_DAILY_GESTURE_USAGE) {
            count++;
            DataStoreUtil.putValue(GESTURE_USAGE_DAY, today);
            DataStoreUtil.putValue(GESTURE_USAGE_COUNT, count);
            passed = true;
        }
        if (featureCheck != null) {
            featureCheck.onPerImissionCheckComplete(passed, hasPermission, count);
        }
        return passed;
    }

    /**
     * There is no ads library: the ad slots are shown, or hidden when the no-ads feature is open.
     * The slot is the view with id adView1 or adView2 (findViewById also matches the view itself).
     */
    public void loadAds(View view) {
        loadAds(view, R.id.adView1);
        loadAds(view, R.id.adView2);
    }

    public void loadAds(View view, int adViewId) {
        View adView = view == null ? null : view.findViewById(adViewId);
        if (adView != null) {
            adView.setVisibility(isNoAds() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens the pro products screen (also the OK of Utils.showFeatureLimitAlert). keepOverlay
     * false also removes the overlay's empty view.
     */
    public void onCheckBoxClicked(boolean keepOverlay) {
        Intent popup = new Intent(mContext, SettingActivity.class);
        popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        popup.putExtra("WITH_PROFEATURE_ALERT", true);
        mContext.startActivity(popup);
        if (!keepOverlay && SwipeWindowService.getInstance() != null) {
            SwipeWindowService.getInstance().removeEmptyView();
        }
    }

    public void setProducts(List<String> productIds) {
        products = new ArrayList<>(productIds);
    }

    public List<String> getProducts() {
        return products;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d("ProFeatureUtils", "[BILLING] onProductPurchased " + productId);
        buyPackage(productId);
        if (purchaseListner != null) {
            purchaseListner.onProductPurchased(productId, details);
        }
        if (unlockedListener != null) {
            unlockedListener.OnProFeatureUnlockedListener(productId);
        }
        if (verificationListener != null) {
            verificationListener.proAccountVerified(true);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("ProFeatureUtils", "[BILLING] onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d("ProFeatureUtils", "[BILLING] onBillingError " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        Log.d("ProFeatureUtils", "[BILLING] onBillingInitialized");
    }
}
