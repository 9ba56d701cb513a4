/*
 * Shows one chapter's challenges as tiles and, on a tap, asks the hosting CheckPointActivity to
 * show that challenge's levels. onBindViewHolder works out each tile's state from allUnlocked and
 * currentIndex, then tags the tile with its ChapterData. ChallengeViewHolder.onClick reads that
 * tag back and compares it with the saved progress position to choose the level it passes on.
 * Tiles that get no click listener do not respond to taps.
 */
package com.norrorel.utils.wordcookies.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.data.ChapterData;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelManager.LevelPosition;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.sound.SoundManager;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public final class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder> {
    private final List<ChapterData> items = new ArrayList<>();
    /**
     * When true, every tile shows its icon and is clickable, and currentIndex is ignored.
     */
    private final boolean allUnlocked;
    /**
     * Position of the in-progress challenge. A negative value dims every tile unless allUnlocked
     * is set.
     */
    private final int currentIndex;

    public ChallengeAdapter(List<ChapterData> list, boolean allUnlocked, int currentIndex) {
        this.items.addAll(list);
        this.allUnlocked = allUnlocked;
        this.currentIndex = currentIndex;
    }

    @Override
    public final ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pack, parent, false);
        return new ChallengeViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(ChallengeViewHolder holder, int pos) {
        // Holders are recycled, so the rotation, alpha and listener left by an earlier tile are
        // reset before the new state is applied.
        holder.itemView.setRotation(0);
        holder.itemView.setAlpha(1);
        holder.itemView.setOnClickListener(null);

        holder.iconView.setVisibility(View.GONE);

        final ChapterData item = items.get(pos);
        // The tag carries the item to onClick, which all tiles share and which has no position of
        // its own.
        holder.itemView.setTag(item);

        if (allUnlocked) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(holder);
        } else if (currentIndex >= 0) {
            // With currentIndex 2, tiles 0 and 1 show the icon and are clickable. Tile 2 is tilted
            // 8 degrees and is clickable. Tiles from 3 on are half transparent and have no
            // listener.
            if (pos < currentIndex) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(holder);
            } else if (pos == currentIndex) {
                holder.iconView.setVisibility(View.GONE);
                holder.itemView.setRotation(8);
                holder.itemView.setOnClickListener(holder);
            } else if (pos > currentIndex) {
                holder.itemView.setAlpha(0.5f);
            }
        } else {
            holder.itemView.setAlpha(0.5f);
        }

        holder.titleView.setText(item.challengeName);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    static final class ChallengeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;

        public ChallengeViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_text);
            CommonUtils.applyGameFont(itemView.getContext(), new TextView[]{titleView});
        }

        @Override
        public final void onClick(View view) {
            SoundManager.getInstance().playSound(view.getContext(), R.raw.menu_button_click);

            final ChapterData item = (ChapterData) view.getTag();

            Context context = view.getContext();

            // Taps in any other host context only play the sound.
            if (context instanceof CheckPointActivity) {
                CurrentProgress progress = new CurrentProgress();
                LevelPosition position = progress.getPosition();
                // This stays -1 unless both the chapter name and the challenge name match the
                // saved position, so only the saved challenge reopens at its stored level.
                int savedLevel = -1;
                if (item.chapterName.equals(position.getChapterName())) {
                    if (item.challengeName.equals(position.getChallengeName())) {
                        savedLevel = position.getLevel();
                    }
                }
                ((CheckPointActivity)context).showLevels(item.challengeName, savedLevel, false);
            }
        }
    }
}
