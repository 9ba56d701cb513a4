/*
 * A RecyclerView adapter that renders each SkuItem as a grid cell with coin count, discount text,
 * picture and price button. BillingActivity feeds it through updateItems, which replaces the whole
 * list and redraws every cell. Each bind attaches a fresh click listener that passes that cell's
 * item to the shared ItemClickHandler.
 */
package com.norrorel.utils.wordcookies.billing.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.billing.SkuItem;
import com.norrorel.utils.wordcookies.mainscene.widget.PathViewEx;

import java.util.ArrayList;
import java.util.List;

public final class SkuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Owned by the adapter; updateItems copies the given list into it, so later changes to the
	 * caller's list do not show here.
	 */
	private List<SkuItem> items;
	ItemClickHandler clickListener;
	private LayoutInflater inflater;

	final class SkuViewHolder extends RecyclerView.ViewHolder {

		private ImageView coinImage;
		private TextView coinsText;
		private TextView descText;
		private PathViewEx buyButton;

		public SkuViewHolder(View v) {
			super(v);
			// The typeface is loaded from assets each time a holder is created and applied to the
			// coin text, description and buy button.
			Typeface font = Typeface.createFromAsset(App.getInstance().getAssets(), "ArialBlack.ttf");
			coinsText = (TextView) v.findViewById(R.id.tv_billing_coin);
			coinsText.setTypeface(font);
			descText = (TextView) v.findViewById(R.id.tv_billing_desc);
			descText.setTypeface(font);
			coinImage = (ImageView) v.findViewById(R.id.img_billing_coin);
			buyButton = (PathViewEx) v.findViewById(R.id.btn_buy);
			buyButton.setTypeface(font);
		}
	}

	public SkuAdapter(Context context, ItemClickHandler listener) {
		this.items = new ArrayList<>();
		this.clickListener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	public final void updateItems(List<SkuItem> data) {
		// A null list is ignored and the previous items stay on screen.
		if (data != null) {

			Log.e("jielong", "reload ---data = " + data.size());

			items.clear();
			items.addAll(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_billing, parent, false);
		return new SkuViewHolder(v);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SkuViewHolder vh = (SkuViewHolder) holder;
		final SkuItem item = items.get(position);
		if (item != null) {
			vh.coinsText.setText(String.valueOf(item.getCoins()));
			float discount = item.getDiscount();
			// A discount of exactly 1.0 shows no text; otherwise the value is multiplied by 100
			// with one decimal, so 0.8 shows "80.0% Off".
			if (discount == 1.0) {
				vh.descText.setText("");
			} else {
				String discountText = String.format("%.1f",(discount * 100));
				discountText += "% Off";
				vh.descText.setText(discountText);
			}

			Log.e("jielong", "info.getPictureId() = " + item.getPictureId());

			int res = 0;
			// Picture ids 1 to 7 map to shop drawables, and any other id keeps res at 0, which
			// leaves the image empty.
			switch (item.getPictureId()) {
				case 1:
					res = R.drawable.shop_coin;
					break;
				case 2:
					res = R.drawable.shop_coin_box;
					break;
				case 3:
					res = R.drawable.shop_coin_large;
					break;
				case 4:
					res = R.drawable.shop_coin_bucket;
					break;
				case 5:
					res = R.drawable.shop_coin_pack;
					break;
				case 6:
					res = R.drawable.shop_noads;
					break;
				case 7:
					res = R.drawable.shop_video;
					break;
				default:
					break;
			}
			vh.coinImage.setImageResource(res);
			vh.buyButton.setText(item.getPrice());
			// A new listener is bound each time, capturing this position's item, so a recycled
			// cell always buys the item it currently shows.
			vh.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onItemClick(item);
					}
					Log.e("jielong", "onClick......");
				}
			});
		}
	}
}
