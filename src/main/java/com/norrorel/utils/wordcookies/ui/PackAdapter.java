/*
 * Lists the levels of one challenge as tiles and launches the game screen for the level that is
 * tapped. onBindViewHolder sets each tile's background by whether its target is a BonusLevel, dims
 * and disables tiles past currentIndex, and can anchor a GuideOverlay on the first tile.
 * PackViewHolder.onClick reads the PackItem tag and builds an Intent for MainActivity3 with stage
 * type, chapter, challenge and level index extras. It then starts that activity, finishes the
 * CheckPointActivity host and calls AdManager.showAd.
 */
package com.norrorel.utils.wordcookies.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.ad.AdManager;
import com.norrorel.utils.wordcookies.data.BonusLevel;
import com.norrorel.utils.wordcookies.data.ChapterData;
import com.norrorel.utils.wordcookies.data.GameDataProvider;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.sound.SoundManager;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public final class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackViewHolder> {
    private final List<PackItem> items = new ArrayList<>();
    /**
     * The tile at this position is tilted, and tiles after it are locked. A negative value leaves
     * every tile clickable and untilted.
     */
    private final int currentIndex;
    GuideOverlay guide;
    /**
     * Key passed to GameDataProvider.getChapter on each tap to fetch the chapter and challenge
     * names sent as extras.
     */
    private final String chapterName;
    private final boolean showGuide;

    public PackAdapter(List<PackItem> list, String chapterName, int currentIndex, boolean showGuide,GuideOverlay guide) {
        this.items.addAll(list);

        this.chapterName = chapterName;
        this.currentIndex = currentIndex;
        this.showGuide = showGuide;
        this.guide = guide;
    }

    @Override
    public final PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pack, parent, false);
        return new PackViewHolder(view,chapterName);
    }

    @Override
    public final void onBindViewHolder(final PackViewHolder holder, int pos) {
        holder.itemView.setAlpha(1);
        holder.itemView.setRotation(0);
        holder.itemView.setOnClickListener(null);

        final PackItem packItem = items.get(pos);
        holder.itemView.setTag(packItem);
        // Every tile is clickable by default; only the locked branch below removes the listener.
        holder.itemView.setOnClickListener(holder);

        holder.titleView.setText(packItem.title);

        int bgId = packItem.target instanceof BonusLevel ? R.drawable.pack_special : R.drawable.pack_normal;
        holder.itemView.setBackgroundResource(bgId);

        // With currentIndex 3, tiles 0 to 2 are plain, tile 3 is rotated 8 degrees, and tiles 4
        // and later are at half alpha and ignore taps.
        if (currentIndex >= 0) {
            if (pos == currentIndex) {
                holder.itemView.setRotation(8);
            } else if (pos > currentIndex) {
                holder.itemView.setAlpha(0.5f);
                holder.itemView.setOnClickListener(null);
            }
        }

        if (showGuide) {
            if (pos == 0) {
                // Posted so the tile has been laid out before GuideOverlay.show reads its size and
                // position. If tile 0 is bound again while the overlay is up, show returns early.
                holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            guide.show(holder.itemView);
                        }
                    });

            }
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    static final class PackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        private String chapterName;

        public PackViewHolder(View itemView,String chapterName) {
            super(itemView);

            this.chapterName = chapterName;

            titleView = (TextView) itemView.findViewById(R.id.tv_text);
            CommonUtils.applyGameFont(itemView.getContext(), new TextView[]{titleView});
        }

        @Override
        public final void onClick(View view) {
            SoundManager.getInstance().playSound(view.getContext(), R.raw.menu_button_click);

            final PackItem packItem = (PackItem) view.getTag();

            Intent intent = new Intent(view.getContext(), MainActivity3.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (packItem.target instanceof BonusLevel) {
                intent.putExtra("STAGE_TYPE", "SPECIFIC_SPECIAL_LEVEL");
            } else {
                intent.putExtra("STAGE_TYPE", "SPECIFIC_LEVEL");
            }
            ChapterData chapterData = GameDataProvider.getInstance().getChapter(chapterName);
            intent.putExtra("CHAPTER_NAME", chapterData.chapterName);
            intent.putExtra("CHALLENGE_NAME", chapterData.challengeName);
            intent.putExtra("LEVEL_INDEX", packItem.levelIndex);

            // The host context is cast to CheckPointActivity, so this adapter works only inside
            // that activity.
            CheckPointActivity activity = (CheckPointActivity) view.getContext();
            activity.startActivity(intent);
            activity.finishImmediately();

            AdManager.showAd((Activity) view.getContext(), 1);
        }
    }

    static final class PackItem {
        /**
         * Checked only with instanceof BonusLevel, which chooses both the background and the
         * STAGE_TYPE extra.
         */
        Object target;
        String title;
        int levelIndex;
    }
}
