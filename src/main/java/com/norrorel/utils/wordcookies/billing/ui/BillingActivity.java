/*
 * A three-column shop screen that lists SKUs and hands billing to a BillingFlow. onCreate builds
 * the grid and adapter, then creates the flow and connects billing. Each onResume asks the flow to
 * load products, and the flow calls back showSkus with the sorted list. Taps go from SkuAdapter
 * through ItemClickHandler to billingFlow.purchase. onActivityResult forwards results to
 * PurchaseManager so a purchase started from this screen can complete.
 */
package com.norrorel.utils.wordcookies.billing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.FrameLayout;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.billing.PurchaseManager;
import com.norrorel.utils.wordcookies.billing.SkuItem;
import com.norrorel.utils.wordcookies.reward.base.GameActivity;
import com.norrorel.utils.wordcookies.utils.AppUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BillingActivity extends GameActivity implements BillingView {
	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	private FrameLayout container;

	private SkuAdapter adapter;
	/**
	 * Package-private because ItemClickHandler reaches it directly to launch purchases; it is null
	 * until onCreate runs.
	 */
	BillingFlow billingFlow;
	private ItemClickHandler itemClickListener = new ItemClickHandler(this);

	/**
	 * getAndSet(false) yields true only on the first onResume, so only that first load is forced
	 * and later resumes pass false.
	 */
	private AtomicBoolean firstResume = new AtomicBoolean(true);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//This is a call to hide Activity creation animation
		overridePendingTransition( 0, 0 );

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);

		container = (FrameLayout) findViewById(R.id.container);
		AppUtils.animateDropIn(container);

		recyclerView = (RecyclerView) findViewById(R.id.billing_grid);
		recyclerView.setHasFixedSize(true);
		layoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter starts empty and is filled when the flow calls showSkus.
		adapter = new SkuAdapter(this, itemClickListener);

		recyclerView.setAdapter(adapter);

		billingFlow = new BillingFlow(this, this);
		billingFlow.prepare();
		billingFlow.connectBilling();
	}

	@Override
	public final void showSkus(List<SkuItem> data) {
		Log.e("jielong", "data.size() = " + data.size());
		adapter.updateItems(data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		billingFlow.loadProducts(firstResume.getAndSet(false));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, purchase results from the billing screen would not reach
		// PurchaseManager or the flow's purchase listener.
		PurchaseManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}

}
