/*
 * Checks how the trial and pack state held by ProFeatureUtils reaches three places: ads in
 * MainAppContactAdapter, the buy buttons in the pro products dialog, and the number of grid
 * groups. setUp resets the store and records a trial that started now with zero uses. Tests then
 * move the start time back or count uses to end the trial. They buy packs by calling the handler's
 * onProductPurchased directly. Each assertion reads the state again after the change that should
 * affect it.
 */
package com.galtanex.drawerapp.utility;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.MainAppContactAdapter;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;
import com.galtanex.drawerapp.entity.GridLabelList;
import com.galtanex.drawerapp.fragment.CardDialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pro packs and the trial, through the classes that ask ProFeatureUtils. The billing library
 * owns nothing here; purchases are made by the tests alone, through the IBillingHandler callback
 * that the app hands to BillingProcessor.
 */
@RunWith(RobolectricTestRunner.class)
public class ProFeatureUtilsTest {

    /**
     * The application of the current test, used for strings, the store and the ProFeatureUtils
     * instance.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives each test a fresh store on this test's application before the trial values are
        // written.
        DataStoreUtil.reInit(app);
        // A trial started now, as TutorialActivity stores it on the first launch.
        DataStoreUtil.putValue(app.getString(R.string.expiry_time_start), System.currentTimeMillis());
        // Starts at zero uses so the use-count limit cannot end the trial before a test asks it
        // to.
        DataStoreUtil.putValue(app.getString(R.string.usage_count), 0);
    }

    /**
     * Acts as if the product whose id is the string resource sku had been bought, with no purchase
     * details.
     */
    private void buy(int sku) {
        BillingProcessor.IBillingHandler handler = ProFeatureUtils.getInstance(app);
        handler.onProductPurchased(app.getString(sku), null);
    }

    @Test
    public void adFreeDuringTrialThenAdsWithOneExpiryMessageThenAdFreeAfterPurchase() {
        // A real activity backs the adapter's dialog interface. Only displayProFeatureAlert
        // records anything: the title of each alert.
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> alerts = new ArrayList<>();
        MainAppContactAdapter adapter = new MainAppContactAdapter(1, new CardDialogInterface() {
            public FragmentActivity getActivity() { return activity; }
            public void displayProFeatureAlert(String title, String message) { alerts.add(title); }
            public void onListItemClicked(View view, int position) { }
            public void onFilterComplete() { }
            public void onDialogClickListener(int option, BaseEntity entity) { }
            public void onDialogContactOptionClickListener(int option, BaseEntity entity, String value) { }
            public void onDialogEmailClickListener(int option, String email) { }
        });
        List<BaseEntity> apps = new ArrayList<>();
        for (int i = 0; i < 8; i++) apps.add(new AppEntity("App " + i, "pkg.app" + i));

        adapter.setObjectList(apps);
        // No ad positions are inserted while the trial runs.
        assertTrue(adapter.getAdIndices().isEmpty());

        // 15 days later the trial is over: ads come, the expiry message shows once.
        DataStoreUtil.putValue(app.getString(R.string.expiry_time_start),
                System.currentTimeMillis() - (ConstantUtils.DAYS_FOR_EXPIRY + 1) * 24L * 3600 * 1000);
        // The offset is DAYS_FOR_EXPIRY plus one days, in milliseconds, one day past the limit.
        // The next setObjectList sees the trial as over.
        adapter.setObjectList(apps);
        assertFalse(adapter.getAdIndices().isEmpty());
        // A second set while still expired must not raise another alert, and the trial_expired
        // flag is expected to be stored as true.
        adapter.setObjectList(apps);
        assertEquals(1, alerts.size());
        assertEquals(app.getString(R.string.label_trial_expired), alerts.get(0));
        assertTrue(DataStoreUtil.getValue(app.getString(R.string.trial_expired), false));

        // After package_1 is bought the ads are expected to go, with no new alert.
        buy(R.string.package_1);
        adapter.setObjectList(apps);
        assertTrue(adapter.getAdIndices().isEmpty());
        assertEquals(1, alerts.size());
    }

    /**
     * Scrolls so the card at position gets bound and idles the looper so the binding runs.
     * findViewHolderForAdapterPosition returns null for a card that has not been bound.
     */
    private String buyButtonText(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Button) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.buy_button)).getText().toString();
    }

    @Test
    public void upgradeRaisesTheOwnedPack() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The processor is only handed to showProProducts. Purchases in this test go through buy.
        BillingProcessor bp = new BillingProcessor(activity, Utils.getLicenseKey(), Utils.getMerchantId(), ProFeatureUtils.getInstance(activity));
        buy(R.string.package_1);

        // Cards: package_1, package_2, package_3, package_0.
        Utils.showProProducts(activity, bp);
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Owning pack 1, card 0 reads as already purchased and card 1 offers an upgrade.
        assertEquals(app.getString(R.string.label_already_purchased), buyButtonText(list, 0));
        assertEquals(app.getString(R.string.label_upgrade), buyButtonText(list, 1));
        assertEquals(app.getString(R.string.label_package_1), ProFeatureUtils.getInstance(app).getCurrentPack());

        // upgrade_1_to_2 is expected to count as owning pack 2, so the "already purchased" and
        // "upgrade" labels each move one card along.
        buy(R.string.upgrade_1_to_2);
        Utils.showProProducts(activity, bp);
        list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        assertEquals(app.getString(R.string.label_already_purchased), buyButtonText(list, 1));
        assertEquals(app.getString(R.string.label_upgrade), buyButtonText(list, 2));
        assertEquals(app.getString(R.string.label_package_2), ProFeatureUtils.getInstance(app).getCurrentPack());
        // A lower pack bought later does not lower it.
        buy(R.string.package_1);
        assertEquals(app.getString(R.string.label_package_2), ProFeatureUtils.getInstance(app).getCurrentPack());
    }

    @Test
    public void groupCountFollowsTrialUsesAndPack() {
        // The device has a camera with a flash (the torch toggle of the grids asks camera "0").
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(camera)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        // Opens the database on this application, since setUp does not call TestData.start.
        DBUtil.openDB(app);
        // The trial is running, so 12 groups are expected. The count drops to 9 once the trial
        // ends and returns to 12 with package_3.
        assertEquals(12, GridLabelList.prepareGrids(app).getLabels().size());

        // The trial also ends after USE_COUNT_FOR_EXPIRY counted uses, whatever the date.
        for (int i = 0; i < ConstantUtils.USE_COUNT_FOR_EXPIRY; i++) Utils.updateUsageCounts(app);
        // The start time is still now, so only the use count can have ended the trial here.
        assertEquals(9, GridLabelList.prepareGrids(app).getLabels().size());

        buy(R.string.package_3);
        assertEquals(12, GridLabelList.prepareGrids(app).getLabels().size());
    }
}
