/*
 * Shows each chapter as a card holding a three-column grid of its challenges, marking progress
 * from the saved position. The constructor copies the map, then finds the saved chapter's index
 * among the keys and the saved challenge's index within that chapter. Each bind turns these into
 * the done flag and current index given to a new ChallengeAdapter for the card's grid. Cards
 * follow the key order of the map passed in, which the LinkedHashMap keeps.
 */
package com.norrorel.utils.wordcookies.ui;

import android.support.v7.widget.GridLayoutManager;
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
import com.norrorel.utils.wordcookies.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    private final Map<String, List<ChapterData>> packs = new LinkedHashMap<>();
    /**
     * Index of the saved chapter in key order, or -1 when it is not a key. At -1, every card is
     * unmarked and every grid tile is dimmed.
     */
    private final int currentPackIndex;
    private final int currentLevelIndex;

    public ThemeAdapter(Map<String, List<ChapterData>> packs) {
        this.packs.putAll(packs);

        CurrentProgress progress = new CurrentProgress();
        LevelPosition position = progress.getPosition();
        final String chapterName = position.getChapterName();
        currentPackIndex = new ArrayList<>(this.packs.keySet()).indexOf(chapterName);

        // This must run after the copy above, because it reads this.packs.
        currentLevelIndex = findCurrentLevelIndex();

    }

    /**
     * Index of the saved challenge within the saved chapter's list, or 0 if the chapter is not a
     * key or no challenge name matches.
     */
    private int findCurrentLevelIndex() {
        CurrentProgress progress = new CurrentProgress();
        final String chapterName = progress.getPosition().getChapterName();
        final String challengeName = progress.getPosition().getChallengeName();
        final List<ChapterData> chapterAndLevels = this.packs.get(chapterName);

        for (int i = 0, ii = chapterAndLevels != null ? chapterAndLevels.size() : 0; i < ii; i++) {
            final ChapterData chapterAndLevel = chapterAndLevels.get(i);
            if (chapterAndLevel.challengeName.equals(challengeName)) {
                return i;
            }
        }
        // When the chapter matches but no challenge does, returning 0 makes the first tile of that
        // chapter the current one.
        return 0;
    }

    @Override
    public final ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme, parent, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(ThemeViewHolder holder, int pos) {
        int iconId;
        // Only the first four cards get a tag icon; later cards pass resource id 0.
        switch (pos) {
            case 0:
                iconId = R.drawable.ic_pack_one;
                break;
            case 1:
                iconId = R.drawable.ic_pack_two;
                break;
            case 2:
                iconId = R.drawable.ic_pack_three;
                break;
            case 3:
                iconId = R.drawable.ic_pack_four;
                break;
            default:
                iconId = 0;
                break;
        }
        holder.tagView.setImageResource(iconId);

        // With chapters A, B and C and the saved position at B, challenge 2: card A is marked done
        // and fully unlocked, card B gets current index 2, and card C gets -1, so all its tiles
        // are dimmed.
        boolean done = pos < currentPackIndex;
        holder.markView.setVisibility(done ? View.VISIBLE : View.GONE);

        // The key set is copied to a list on each bind so it can be indexed by position.
        String chapterName = new ArrayList<>(packs.keySet()).get(pos);
        holder.titleView.setText(chapterName);

        List<ChapterData> chapterAndLevels = packs.get(chapterName);
        int currentLevel = pos == currentPackIndex ? currentLevelIndex : -1;

        // A new layout manager and ChallengeAdapter are set on every bind, so a recycled card
        // never keeps the previous chapter's grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.gridView.getContext(), 3);
        holder.gridView.setLayoutManager(gridLayoutManager);
        ChallengeAdapter challengeAdapter = new ChallengeAdapter(chapterAndLevels,
                done, currentLevel);
        holder.gridView.setAdapter(challengeAdapter);
    }

    @Override
    public final int getItemCount() {
        return packs.size();
    }

    public static final class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView tagView;
        TextView titleView;
        ImageView markView;
        RecyclerView gridView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            tagView = (ImageView) itemView.findViewById(R.id.iv_tag);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            markView = (ImageView) itemView.findViewById(R.id.iv_mark);
            gridView = (RecyclerView) itemView.findViewById(R.id.rv_grid);

            CommonUtils.applyGameFont(itemView.getContext(), new TextView[]{titleView});
        }
    }
}
