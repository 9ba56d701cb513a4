/*
 * Robolectric tests of the billing code: the shop screen, catalogue loading from ConfigServer,
 * purchase handling, the periodic refresh, tier locking and price formatting. setUp binds a
 * PaidStore as the billing service, clears the billing singletons through reflection and resets
 * two saved preferences, so each test starts with an unpaid store and fresh singletons. Results
 * arrive through the main looper and other threads, so tests poll with pass and await, which idle
 * the looper between short sleeps. Library internals such as Purchase.fromJson and
 * Inventory.Products are reached through reflection to feed purchases straight to callbacks.
 */
package com.norrorel.utils.wordcookies.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.norrorel.utils.wordcookies.api.ConfigServer;
import com.norrorel.utils.wordcookies.billing.ui.BillingActivity;
import com.norrorel.utils.wordcookies.billing.ui.BillingFlow;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.network.RequestQueueHolder;
import com.norrorel.utils.wordcookies.utils.GamePreferences;
import com.sleepykitty.wordchoco.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GamePreferences prefs = GamePreferences.getInstance();
    /**
     * Recreated for each test; its signature field decides whether buys go through.
     */
    private PaidStore store;

    /** Registers the store as the phone has it; the singletons start afresh for this App. */
    @Before
    public void setUp() throws Exception {
        store = new PaidStore(app);
        // Routes the bind intent for the store's billing service to this PaidStore, so the
        // checkout library talks to it in the same process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
        // Runs the tasks already queued on the main looper before the singletons are cleared.
        shadowOf(getMainLooper()).idle();
        restart();
        // Resets bsi and bpras; refreshStoresTheStateAndMergesStorePrices expects bpras to step
        // from 0 to 1 and then to 2.
        prefs.commitString("bsi", null);
        prefs.commitInt("bpras", 0);
    }

    /** The billing singletons start afresh, as in a new App; the saved catalogue stays. */
    private static void restart() throws Exception {
        for (Class<?> c : new Class<?>[]{BillingManager.class, PurchaseManager.class, SkuRepository.class,
                SkuCache.class, AdsPurchaseState.class}) {
            // Each listed class must declare a static field named instance, or getDeclaredField
            // throws and every test fails in setUp.
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Each round sleeps 10 ms so that other threads can progress, then runs whatever they posted
     * to the main looper; pass(30) waits about 300 ms.
     */
    private static void pass(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Polls for up to 1500 rounds, roughly 15 s plus the time spent idling the looper, and stops
     * as soon as done is true. The closing assert calls done once more and fails the test on a
     * timeout.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            pass(1);
        }
        assertTrue(done.call());
    }

    /** A purchase as the library gives it once its signature has passed. */
    private static Purchase purchase(String data) throws Exception {
        Method fromJson = Purchase.class.getDeclaredMethod("fromJson", String.class, String.class);
        fromJson.setAccessible(true);
        return (Purchase) fromJson.invoke(null, data, "");
    }

    /**
     * Builds an Inventory.Products through its non-public constructor and gives its inapp product
     * exactly one purchase, as if the store had reported it as owned.
     */
    private static Inventory.Products owning(Purchase purchase) throws Exception {
        Constructor<Inventory.Products> constructor = Inventory.Products.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Inventory.Products products = constructor.newInstance();
        Method set = Inventory.Product.class.getDeclaredMethod("setPurchases", List.class);
        set.setAccessible(true);
        set.invoke(products.get("inapp"), Arrays.asList(purchase));
        return products;
    }

    /**
     * Minimal purchase JSON for a sku, whose token is "t." plus the sku: gold3 gives t.gold3.
     */
    private static String data(String sku) throws Exception {
        return new JSONObject().put("productId", sku).put("purchaseTime", 1).put("purchaseToken", "t." + sku).toString();
    }

    /**
     * Returns null when the repository has no such item. The await conditions call getPrice on the
     * result, so they need the catalogue loaded first.
     */
    private static SkuItem item(String productId) {
        for (SkuItem item : SkuRepository.getInstance().getSkuItems("inapp")) {
            if (item.getProductId().equals(productId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Measures and lays out the grid at 1080 x 1920 before the lookup so that holders exist for
     * the visible positions; returns null for a position that has not been laid out.
     */
    private static View row(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Returns null for a missing row, so polling conditions can run before the row exists.
     */
    private static String text(View row, int id) {
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the grid has six rows and the gold1 buy button shows a store price, which means
     * both the catalogue and the store prices have arrived.
     */
    private BillingActivity openShop() throws Exception {
        BillingActivity shop = Robolectric.buildActivity(BillingActivity.class,
                new Intent(app, BillingActivity.class)).setup().get();
        final RecyclerView grid = shop.findViewById(R.id.billing_grid);
        // no_ads (priority 0) first, then gold1..gold5; "free" is inactive.
        await(() -> grid.getAdapter().getItemCount() == 6 && "$0.99".equals(text(row(grid, 1), R.id.btn_buy)));
        return shop;
    }

    @Test
    public void shopListsTheCatalogueWithTheStorePrices() throws Exception {
        RecyclerView grid = openShop().findViewById(R.id.billing_grid);
        assertEquals("$2.99", text(row(grid, 0), R.id.btn_buy));
        // No ConfigServer runs in this test, so gold1's 500 coins come from the shipped default
        // catalogue.
        assertEquals("500", text(row(grid, 1), R.id.tv_billing_coin));
        assertEquals("", text(row(grid, 1), R.id.tv_billing_desc));
        assertEquals("$4.99", text(row(grid, 3), R.id.btn_buy));
        // gold3 carries a discount of 0.2, shown as 20.0% Off, while gold1's discount of 1 shows
        // no text.
        assertEquals("20.0% Off", text(row(grid, 3), R.id.tv_billing_desc));
    }

    @Test
    public void theShopTakesTheServersCatalogueAndKeepsItWhileTheServerIsDown() throws Exception {
        // The server's CATALOGUE gives gold1 600 coins, so reading 600 proves that the server's
        // catalogue replaced the default 500.
        ConfigServer server = new ConfigServer(ConfigServer.listOf());
        // Clears the request queue's cache so that an earlier stored response is not served in
        // place of the server's answer.
        RequestQueueHolder.getRequestQueue().getCache().clear();
        try {
            assertEquals("600", text(row(openShop().findViewById(R.id.billing_grid), 1), R.id.tv_billing_coin));
        } finally {
            server.stop();
        }
        // With the server stopped and the singletons reset, the 600 must come from the catalogue
        // saved during the first opening.
        restart();
        assertEquals("600", text(row(openShop().findViewById(R.id.billing_grid), 1), R.id.tv_billing_coin));
    }

    @Test
    public void purchaseAnsweredUnpaidCreditsNothingAndAPaidOneIsChecked() throws Exception {
        BillingActivity shop = openShop();
        RecyclerView grid = shop.findViewById(R.id.billing_grid);
        int coins = GameStats.getCoinWallet().getCoins();
        // The store's signature is still null, so PaidStore defers to the base service and no buy
        // screen is launched.
        row(grid, 1).findViewById(R.id.btn_buy).performClick();
        pass(30);
        assertNull(shadowOf(shop).getLastIntentSenderRequest());
        assertEquals(coins, GameStats.getCoinWallet().getCoins());

        // Paid: the store's answer reaches the checkout, which rejects it against the game's key.
        store.signature = "c2lnbmF0dXJl";
        row(grid, 1).findViewById(R.id.btn_buy).performClick();
        await(() -> shadowOf(shop).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(shop).getLastIntentSenderRequest();
        // The saved intent is the one PaidStore built: RESPONSE_CODE, the purchase data and the
        // signature.
        Intent result = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // onActivityResult is protected, so it is called reflectively to deliver the store's
        // result.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        // Clearing the price first lets the next await detect that the inventory has been read
        // again.
        item("gold1").setPrice(null);
        onResult.invoke(shop, request.requestCode, Activity.RESULT_OK, result);
        // The flow ends in an error, after which the shop reads the inventory again.
        await(() -> "$0.99".equals(item("gold1").getPrice()));
        // Gives any late crediting time to run before the balance is compared.
        pass(10);
        assertEquals(coins, GameStats.getCoinWallet().getCoins());
        assertNull(item("gold1").getPurchase());

        // Behind the check: the owned pack is consumed and its coins credited once.
        item("gold1").setPurchase(purchase(result.getStringExtra("INAPP_PURCHASE_DATA")));
        SkuRepository.getInstance().handlePurchases();
        // gold1 credits 500 here, the default catalogue's amount.
        await(() -> GameStats.getCoinWallet().getCoins() == coins + 500);
        // A second pass must not credit again, because consuming removed the token from
        // PaidStore's owned map.
        SkuRepository.getInstance().handlePurchases();
        pass(30);
        assertEquals(coins + 500, GameStats.getCoinWallet().getCoins());
    }

    @Test
    public void refreshStoresTheStateAndMergesStorePrices() throws Exception {
        // A last-check time of 0 makes a refresh due.
        prefs.commitLong("bplct", 0L);
        BillingManager.getInstance().refreshIfNeeded(false);
        await(() -> prefs.getLongDefault("bplct") > 0 && "$0.99".equals(item("gold1").getPrice()));
        // With nothing owned, bpras is stored as 1; an owned no_ads below turns it into 2.
        assertEquals(1, prefs.getIntDefault("bpras"));
        assertFalse(AdsPurchaseState.getInstance().isAdsRemoved());

        // Behind the check: an owned no_ads is stored as ads removed.
        new PurchaseStateCallback(BillingManager.getInstance()).onLoaded(owning(purchase(data("no_ads"))));
        assertEquals(2, prefs.getIntDefault("bpras"));
        assertTrue(AdsPurchaseState.getInstance().isAdsRemoved());
    }

    @Test
    public void refreshRunsAfterADayOrAnAccountChange() throws Exception {
        long hourAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        prefs.commitLong("bplct", hourAgo);
        prefs.commitString("bpla", null);
        BillingManager.getInstance().refreshIfNeeded(false);
        // An hour-old check with no account recorded and none on the device is not due, so bplct
        // must keep its value.
        pass(30);
        assertEquals(hourAgo, prefs.getLongDefault("bplct"));

        // 25 hours ago is past one day, so this refresh runs and moves bplct forward.
        prefs.commitLong("bplct", hourAgo - TimeUnit.HOURS.toMillis(24));
        BillingManager.getInstance().refreshIfNeeded(false);
        await(() -> prefs.getLongDefault("bplct") > hourAgo);

        // Back to an hour ago, but an account now on the device differs from the saved bpla; the
        // refresh runs and stores its name.
        prefs.commitLong("bplct", hourAgo);
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        BillingManager.getInstance().refreshIfNeeded(false);
        await(() -> "player@example.com".equals(prefs.getStringDefault("bpla")));
    }

    @Test
    public void anOwnedPackLocksItsTierAndTheOnesBelow() throws Exception {
        final Map<String, Boolean> selectable = new HashMap<>();
        // The listener records, for each item, whether the flow left it selectable.
        BillingFlow flow = new BillingFlow(Robolectric.buildActivity(Activity.class).get(), items -> {
            for (SkuItem item : items) {
                selectable.put(item.getProductId(), item.isCanSelect());
            }
        });
        // The flow's inventory callback is private, so it is fetched by reflection and given an
        // owned gold3.
        Field listener = BillingFlow.class.getDeclaredField("inventoryListener");
        listener.setAccessible(true);
        // Loads the catalogue first so the flow has items to mark.
        SkuRepository.getInstance().load(false, new ArrayList<String>(), null);
        ((Inventory.Callback) listener.get(flow)).onLoaded(owning(purchase(data("gold3"))));
        // Owning gold3 locks no_ads, gold1 and gold3 itself and leaves gold4 and gold5 selectable.
        assertEquals(false, selectable.get("no_ads"));
        assertEquals(false, selectable.get("gold1"));
        assertEquals(false, selectable.get("gold3"));
        assertEquals(true, selectable.get("gold4"));
        assertEquals(true, selectable.get("gold5"));
    }

    @Test
    public void pricesAreFormattedAndTheUndiscountedPriceWorkedOut() {
        // With micros set, the price is rebuilt from micros and currency, so 1,990,000 micros
        // shows $1.99 although the text says $9.99; with 0 micros the text is used as it stands.
        assertEquals("$1.99", PurchaseManager.formatPurchasePrice(sku(1990000L, "$9.99")));
        assertEquals("$9.99", PurchaseManager.formatPurchasePrice(sku(0L, "$9.99")));
        SkuItem item = new SkuItem();
        item.setPrice("$4.99");
        item.setPriceMicros(4990000L);
        item.setCurrency("USD");
        item.setDiscount(0.2f);
        // 4.99 / (1 − 0.2) = 6.2375, shown as $6.24; a discount of 1 counts as none, so the price
        // stays $4.99.
        assertEquals("$6.24", PurchaseManager.getPriceBeforeDiscount(item));
        item.setDiscount(1f);
        assertEquals("$4.99", PurchaseManager.getPriceBeforeDiscount(item));
    }

    /**
     * A library Sku of type inapp for gold2 with the given price text and micros in USD; the other
     * fields are empty.
     */
    private static Sku sku(long micros, String price) {
        return new Sku("inapp", "gold2", price, new Sku.Price(micros, "USD"), "", "", "",
                Sku.Price.EMPTY, "", "", "", 0);
    }

    /** The store set to paid, for this test alone: purchases go through and stay owned until consumed. */
    private static final class PaidStore extends InAppBillingService {
        private final Context context;
        /**
         * Keyed by purchase token in insertion order; an entry is removed when it is consumed.
         */
        private final Map<String, JSONObject> owned = new LinkedHashMap<>();
        /**
         * Null means unpaid, and buys fall back to the base service. Once set, it is attached to
         * every purchase that is bought or listed.
         */
        private String signature;

        PaidStore(Context context) {
            this.context = context;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (signature == null) {
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }
            // Token and orderId include the number of owned purchases, so they differ while
            // purchases stay owned; the first gold1 buy gets token.gold1.0.
            String token = "token." + sku + "." + owned.size();
            JSONObject data;
            try {
                data = new JSONObject().put("orderId", "order." + owned.size()).put("packageName", packageName)
                        .put("productId", sku).put("type", type).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0).put("developerPayload", developerPayload)
                        .put("purchaseToken", token);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.put(token, data);
            // The store's screen would hand this back as the activity result.
            Intent result = new Intent().putExtra("RESPONSE_CODE", OK)
                    .putExtra("INAPP_PURCHASE_DATA", data.toString())
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
            Bundle bundle = response(OK);
            // Using owned.size() as the request code gives each pending intent its own identity,
            // so a later buy does not reuse an earlier one's saved intent.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, owned.size(), result,
                    PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (JSONObject purchase : owned.values()) {
                if (type.equals(purchase.optString("type"))) {
                    skus.add(purchase.optString("productId"));
                    data.add(purchase.toString());
                    signatures.add(signature);
                }
            }
            Bundle bundle = response(OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Consuming a known token removes it and answers OK; unknown tokens go to the base
            // service.
            return owned.remove(purchaseToken) != null ? OK : super.consumePurchase(apiVersion, packageName, purchaseToken);
        }
    }
}
