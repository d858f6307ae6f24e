/*
 * Calls ProductHelper as the game engine does and checks the onBuyProduct(code, product id) calls
 * it sends back, read from logs that take() empties. Each test clears the helper's statics and
 * launches col anew. prepare() logs the device guest in and waits for billing and the product
 * list. answer() returns the purchase screen's result to col, and purchaseEnd() gathers engine
 * calls until the final onBuyProduct. The servers start once per class, and the store's static
 * payNext flag is cleared after every test.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.payment.IabHelper;
import com.syvitia.android.kingdomsmobile.col;

import org.cocos2dx.lib.GameLibrary;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Servers;

/** The engine asks ProductHelper for products and purchases; the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ProductHelperTest {

	private col game;

	@BeforeClass
	public static void servers() throws Exception {
		Servers.start();
	}

	/** A fresh game process: the helper has prepared nothing and holds no product. */
	@Before
	public void launch() {
		// These statics outlive each test in the JVM; without this, a helper prepared by an
		// earlier test would still hold its products.
		ProductHelper.s_Instance = null;
		ProductHelper.s_nProductID = 0;
		game = Robolectric.buildActivity(col.class).setup().get();
		// Both calls only empty the logs, so calls made during the launch or by an earlier test
		// never reach this test's assertions.
		GameLibrary.take();
		AdWordsConversionReporter.take();
	}

	/** The store answers unpaid again after each test, also after one that failed before its purchase. */
	@After
	public void storeAnswersUnpaidAgain() throws Exception {
		Field payNext = IabHelper.class.getDeclaredField("payNext");
		// The field is private and static, hence reflection and the null receiver.
		payNext.setAccessible(true);
		payNext.set(null, false);
	}

	/** Logs in as the device guest, then the engine asks for the products. */
	private void prepare() throws Exception {
		AccountHelper.loginByDeviceInfo();
		// Robolectric records started activities without running them, so the login screen is
		// built here from the intent col started.
		Robolectric.buildActivity(SwitchsToDeviceLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		// Each poll empties the log, so calls logged before onSwitchLoginError(0) are dropped
		// along with it.
		MainLooper.runUntil(() -> GameLibrary.take().contains("onSwitchLoginError(0)"));
		ProductHelper.requestProducts();
		MainLooper.runUntil(() -> ProductHelper.s_Instance.paymentManager.isAvailable() && ProductHelper.s_Instance.products != null);
	}

	/** The person leaves the store's purchase screen with resultCode. */
	private void answer(int resultCode) {
		// Robolectric records startActivityForResult instead of showing a screen; receiveResult
		// then hands resultCode to col as if that screen had closed.
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(IabHelper.ACTION_PURCHASE, screen.intent.getAction());
		shadowOf(game).receiveResult(screen.intent, resultCode, new Intent());
	}

	/** What the engine receives until the purchase ends. */
	private static List<String> purchaseEnd() throws Exception {
		List<String> calls = new ArrayList<String>();
		// addAll is true only when new calls arrived, so get(size - 1) is never read on an empty
		// list; earlier calls stay in the result, which lets the tests check the whole sequence.
		MainLooper.runUntil(() -> calls.addAll(GameLibrary.take()) && calls.get(calls.size() - 1).startsWith("onBuyProduct("));
		return calls;
	}

	@Test
	public void buyBeforeProductsIsNotReady() {
		// Without prepare() there is no product list, so code 4 is logged at once, with no looper
		// run.
		ProductHelper.requestBuyProduct(1001, "s1");
		assertEquals(Arrays.asList("onBuyProduct(4, 1001)"), GameLibrary.take());
	}

	@Test
	public void productListIsLoaded() throws Exception {
		prepare();
		ProductHelper.ItemProduct item = ProductHelper.s_Instance.products.get(0);
		assertEquals(4, ProductHelper.s_Instance.products.size());
		assertEquals("1001", item.id);
		assertEquals("0.99", item.strPrice);
	}

	@Test
	public void paidPurchaseIsDeliveredAndReported() throws Exception {
		prepare();
		IabHelper.payNextPurchase();
		ProductHelper.requestBuyProduct(1002, "s1");
		answer(Activity.RESULT_OK);
		assertEquals(Arrays.asList("onBuyProduct(0, 1002)"), purchaseEnd());
		// 4.99 is product 1002's price; a gateway refusal is expected to report nothing.
		assertEquals(Arrays.asList("YOUR_CONVERSION_ID, YOUR_CONVERSION_LABEL, 4.99, true"), AdWordsConversionReporter.take());
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		prepare();
		ProductHelper.requestBuyProduct(1001, "s1");
		answer(Activity.RESULT_OK);
		// RESULT_OK alone is not enough: without payNextPurchase the store answers unpaid, ending
		// in 5.
		assertEquals(Arrays.asList("onBuyProduct(5, 1001)"), purchaseEnd());
	}

	@Test
	public void cancelledPurchase() throws Exception {
		prepare();
		ProductHelper.requestBuyProduct(1001, "s1");
		answer(Activity.RESULT_CANCELED);
		assertEquals(Arrays.asList("onBuyProduct(6, 1001)"), purchaseEnd());
	}

	/** The new request replaces the pending one (3) and cannot start while its order is open (1). */
	@Test
	public void secondRequestReplacesTheFirst() throws Exception {
		prepare();
		ProductHelper.requestBuyProduct(1001, "s1");
		ProductHelper.requestBuyProduct(1002, "s1");
		// Both answers are in the log right after the two calls, before any looper run or screen
		// result.
		assertEquals(Arrays.asList("onBuyProduct(3, 1001)", "onBuyProduct(1, 1002)"), GameLibrary.take());
	}

	/** The gateway takes only products of the game's list: a paid unknown product ends in 2. */
	@Test
	public void gatewayRefusalReportsGatewayFailure() throws Exception {
		prepare();
		IabHelper.payNextPurchase();
		ProductHelper.requestBuyProduct(2001, "s1");
		answer(Activity.RESULT_OK);
		assertEquals(Arrays.asList("onBuyProduct(2, 2001)"), purchaseEnd());
		assertEquals(0, AdWordsConversionReporter.take().size());
	}
}
