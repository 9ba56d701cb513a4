/*
 * Hosts the level picker: a pack list fragment is added at start, and a level grid fragment is
 * placed over it through the back stack. Both fragments set the header through the overridden
 * setTitle in their onResume, and the coin label is refreshed on every resume. When the intent
 * carries the in-level-page flag, the activity jumps straight to the grid of the saved challenge.
 * It then marks the saved level and decides whether the first-time guide flag is passed. The back
 * button pops that stack and shows an ad.
 */
package com.norrorel.utils.wordcookies.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.ad.AdManager;
import com.norrorel.utils.wordcookies.data.BonusLevel;
import com.norrorel.utils.wordcookies.data.ChapterData;
import com.norrorel.utils.wordcookies.data.GameDataProvider;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.data.WordInfo;
import com.norrorel.utils.wordcookies.mainscene.level2.GuideHelper;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelManager;
import com.norrorel.utils.wordcookies.mainscene.progress.CurrentProgress;
import com.norrorel.utils.wordcookies.reward.base.GameActivity;
import com.norrorel.utils.wordcookies.sound.SoundManager;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CheckPointActivity extends GameActivity
  implements View.OnClickListener
{
  private TextView coinView;
  private TextView titleView;

  /**
   * The flag set here makes onCreate open the saved challenge's level grid at once, instead of
   * leaving only the pack list.
   */
  public static Intent newIntent(Context context)
  {
    Intent intent = new Intent(context, CheckPointActivity.class);
    intent.putExtra("extra_in_level_page", true);
    return intent;
  }

  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    SoundManager.getInstance().playMusic(App.getInstance(), R.raw.bgm_a);
    setContentView(R.layout.activity_checkpoint);
    ImageView backButton = (ImageView)findViewById(R.id.btn_back);
    this.coinView = ((TextView)findViewById(R.id.tv_coin));
    this.titleView = ((TextView)findViewById(R.id.tv_title));
    CommonUtils.applyGameFont(this, new TextView[] { this.coinView, this.titleView });
    backButton.setOnClickListener(this);
    // The pack list is added without a back stack entry, so it stays as the base that popping the
    // level grid returns to.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.container, PackFragment.newInstance());
    transaction.commit();
    if (getIntent().getBooleanExtra("extra_in_level_page", false))
    {
      CurrentProgress progress = new CurrentProgress();
      LevelManager.LevelPosition position = progress.getPosition();
      // The chapter is looked up by the saved challenge name alone, so the names are compared
      // again below before the saved level is used.
      ChapterData chapterData = GameDataProvider.getInstance().getChapterByKey(position.getChallengeName());
      // Point at the saved level only when it belongs to the loaded pack
      int savedLevel = ((chapterData.chapterName.equals(position.getChapterName())) && (chapterData.challengeName.equals(position.getChallengeName()))) ? position.getLevel() : -1;
      // The level guide is shown once, and only at the starting position
      boolean showGuide = (!GamePreferences.getInstance().getBooleanDefault("level_guide_has_show")) && (position.getChapter() == 0) && (position.getChallenge() == 1) && (position.getLevel() == 0);
      showLevels(chapterData.challengeName, savedLevel, showGuide);
      // The preference is written only after the grid is requested, so this first visit still gets
      // the guide flag and later visits do not.
      GamePreferences.getInstance().commitBoolean("level_guide_has_show", true);
    }
    AdManager.showAd(this, 1);
  }

  protected final void onResume()
  {
    super.onResume();
    // Read again on every resume rather than once, so the label shows the wallet after returning
    // from other screens.
    String coins = GameStats.getCoinWallet().formatCoins();
    this.coinView.setText(coins);
  }

  protected final int getBgmId()
  {
    return R.raw.bgm_a;
  }

  /**
   * Overrides the activity title, so fragments calling getActivity().setTitle write into the
   * header TextView.
   */
  public final void setTitle(CharSequence title)
  {
    this.titleView.setText(title);
  }

  /**
   * level is the saved level, the one marked and scrolled to; -1 scrolls to the last item.
   * showGuide is passed through as the guide flag.
   */
  public final void showLevels(String challengeName, int level, boolean showGuide)
  {
    // Replace swaps the pack list out, and addToBackStack lets Back restore it; each call adds one
    // more entry.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.container, LevelFragment.newInstance(challengeName, level, showGuide));
    transaction.addToBackStack(LevelFragment.class.getSimpleName());
    transaction.commit();
  }

  public final void onClick(View view)
  {
    // Pops the level grid if one is on the back stack, otherwise takes the default back handling
    // that finishes the activity, then shows an ad in both cases.
    super.onBackPressed();
    AdManager.showAd(this, 1);
  }

  protected final void onDestroy()
  {
    super.onDestroy();
  }

  public static final class PackFragment extends Fragment
  {
    public static PackFragment newInstance()
    {
      return new PackFragment();
    }

    public final void onResume()
    {
      super.onResume();
      getActivity().setTitle("PACKS");
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      RecyclerView recyclerView = (RecyclerView)inflater.inflate(R.layout.fragment_packs, container, false);
      recyclerView.setAdapter(new ThemeAdapter(groupByPack()));
      // The saved chapter number is used directly as the adapter position of its pack.
      recyclerView.scrollToPosition(new CurrentProgress().getPosition().getChapter());
      return recyclerView;
    }

    /**
     * Groups chapters by pack name, and the LinkedHashMap keeps packs in first-seen order. For
     * chapters c0, c1, c2 with pack names A, A, B the result is {A: [c0, c1], B: [c2]}.
     */
    private static Map<String, List<ChapterData>> groupByPack()
    {
      ChapterData[] chapters = GameDataProvider.getInstance().getAllChapters();
      HashMap packs = new LinkedHashMap();
      int i = chapters.length;
      for (int j = 0; j < i; j++)
      {
        ChapterData chapterData = chapters[j];
        if (!packs.containsKey(chapterData.chapterName))
        {
          ArrayList items = new ArrayList();
          items.add(chapterData);
          packs.put(chapterData.chapterName, items);
        }
        else
        {
          ((List)packs.get(chapterData.chapterName)).add(chapterData);
        }
      }
      return packs;
    }
  }

  public static class LevelFragment extends Fragment
  {
    /**
     * Holds the guide flag that showLevels passes in; it is forwarded to the adapter together with
     * the overlay.
     */
    private boolean autoScroll;
    private GuideOverlay guideOverlay;
    private String title;
    private int level;

    /**
     * Fields are assigned directly. Title is the challenge name used to load the words, and level
     * is the saved level or -1.
     */
    public static LevelFragment newInstance(String title, int level, boolean autoScroll)
    {
      LevelFragment fragment = new LevelFragment();
      fragment.title = title;
      fragment.level = level;
      fragment.autoScroll = autoScroll;
      return fragment;
    }

    public void onResume()
    {
      super.onResume();
      getActivity().setTitle("LEVELS");
    }

    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      GuideHelper.getInstance();
      GuideHelper.showHavingFunIfNeeded(getContext());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      // A new overlay is made for each view creation, and onDestroyView dismisses it so it does
      // not outlive the grid.
      this.guideOverlay = new GuideOverlay();
      View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_levels, container, false);
      RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.rv_grid);
      // Three levels per row.
      recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
      WordInfo[] wordInfos = GameDataProvider.getInstance().getWordInfos(this.title);
      ArrayList items = new ArrayList();
      int current = -1;
      // Items are added in order, each level followed by its bonus. With a bonus after level 0 and
      // a saved level of 2, the items are Level 01, Special Level, Level 02, Level 03, so current
      // becomes 3.
      for (int i = 0; i < wordInfos.length; i++)
      {
        WordInfo wordInfo = wordInfos[i];
        // The adapter and the scroll take list positions, which bonus items shift
        if (i == this.level)
          current = items.size();
        PackAdapter.PackItem levelItem = new PackAdapter.PackItem();
        levelItem.target = wordInfo;
        levelItem.levelIndex = i;
        // Locale.ENGLISH keeps ASCII digits; index 4 gives "Level 05".
        levelItem.title = String.format(Locale.ENGLISH, "Level %02d", i + 1);
        items.add(levelItem);
        // A bonus level, if any, follows the level it belongs to
        BonusLevel bonusLevel = GameDataProvider.getInstance().getBonusLevelFor(wordInfo);
        if (bonusLevel != null)
        {
          PackAdapter.PackItem bonusItem = new PackAdapter.PackItem();
          bonusItem.target = bonusLevel;
          // The bonus item keeps the index of the level it follows.
          bonusItem.levelIndex = i;
          bonusItem.title = "Special Level";
          items.add(bonusItem);
        }
      }
      recyclerView.setAdapter(new PackAdapter(items, this.title, current, this.autoScroll, this.guideOverlay));
      // When the saved level is not in this pack, the grid scrolls to its last item.
      int scrollPosition = (current != -1) ? current : -1 + items.size();
      recyclerView.scrollToPosition(scrollPosition);
      return view;
    }

    public void onDestroyView()
    {
      super.onDestroyView();
      this.guideOverlay.dismiss();
    }
  }
}
