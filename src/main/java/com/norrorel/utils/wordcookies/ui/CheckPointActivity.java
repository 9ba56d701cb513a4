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

/**
 * Shows the pack list. When started through newIntent, it also pushes the level grid for the saved
 * pack on top.
 */
public final class CheckPointActivity extends GameActivity
  implements View.OnClickListener
{
  private TextView coinView;
  private TextView titleView;

  /**
   * The extra makes onCreate open the level page straight away. A plain intent leaves it absent,
   * which reads as false, so only the packs are shown.
   */
  public static Intent newIntent(Context paramContext)
  {
    Intent localIntent = new Intent(paramContext, CheckPointActivity.class);
    localIntent.putExtra("extra_in_level_page", true);
    return localIntent;
  }

  protected final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    SoundManager.getInstance().playMusic(App.getInstance(), R.raw.bgm_a);
    setContentView(R.layout.activity_checkpoint);
    ImageView localImageView = (ImageView)findViewById(R.id.btn_back);
    this.coinView = ((TextView)findViewById(R.id.tv_coin));
    this.titleView = ((TextView)findViewById(R.id.tv_title));
    CommonUtils.applyGameFont(this, new TextView[] { this.coinView, this.titleView });
    localImageView.setOnClickListener(this);
    FragmentTransaction localo = getSupportFragmentManager().beginTransaction();
    localo.add(R.id.container, PackFragment.newInstance());
    localo.commit();
    if (getIntent().getBooleanExtra("extra_in_level_page", false))
    {
      CurrentProgress localCurrentProgress = new CurrentProgress();
      LevelManager.LevelPosition localLevelPosition = localCurrentProgress.getPosition();
      ChapterData localChapterData = GameDataProvider.getInstance().getChapterByKey(localLevelPosition.getChallengeName());
      // Point at the saved level only when it belongs to the loaded pack
      int i = ((localChapterData.chapterName.equals(localLevelPosition.getChapterName())) && (localChapterData.challengeName.equals(localLevelPosition.getChallengeName()))) ? localLevelPosition.getLevel() : -1;
      // The level guide is shown once, and only at the starting position
      boolean bool = (!GamePreferences.getInstance().getBooleanDefault("level_guide_has_show")) && (localLevelPosition.getChapter() == 0) && (localLevelPosition.getChallenge() == 1) && (localLevelPosition.getLevel() == 0);
      showLevels(localChapterData.challengeName, i, bool);
      // The flag is set after every visit to the level page, even when the guide was not shown. So
      // the guide can appear at most on the first visit.
      GamePreferences.getInstance().commitBoolean("level_guide_has_show", true);
    }
    AdManager.showAd(this, 1);
  }

  /**
   * Coins are reread on every resume so that spending or buying elsewhere shows up here.
   */
  protected final void onResume()
  {
    super.onResume();
    String str = GameStats.getCoinWallet().formatCoins();
    this.coinView.setText(str);
  }

  protected final int getBgmId()
  {
    return R.raw.bgm_a;
  }

  public final void setTitle(CharSequence paramCharSequence)
  {
    this.titleView.setText(paramCharSequence);
  }

  /**
   * paramInt is the saved level, the one marked and scrolled to; -1 scrolls to the last item.
   * paramBoolean is passed through as the guide flag.
   */
  public final void showLevels(String paramString, int paramInt, boolean paramBoolean)
  {
    FragmentTransaction localo = getSupportFragmentManager().beginTransaction();
    localo.replace(R.id.container, LevelFragment.newInstance(paramString, paramInt, paramBoolean));
    localo.addToBackStack(LevelFragment.class.getSimpleName());
    localo.commit();
  }

  /**
   * Only the back button is registered, so any click here means go back.
   */
  public final void onClick(View paramView)
  {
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

    /**
     * The title is set on resume, so coming back from the level page restores "PACKS".
     */
    public final void onResume()
    {
      super.onResume();
      getActivity().setTitle("PACKS");
    }

    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
      RecyclerView localRecyclerView = (RecyclerView)paramLayoutInflater.inflate(R.layout.fragment_packs, paramViewGroup, false);
      localRecyclerView.setAdapter(new ThemeAdapter(groupByPack()));
      // The saved chapter number is used directly as the adapter position.
      localRecyclerView.scrollToPosition(new CurrentProgress().getPosition().getChapter());
      return localRecyclerView;
    }

    /**
     * Groups chapters by chapterName. LinkedHashMap keeps packs in first-seen order, and a
     * repeated name appends to that pack's list. An empty array gives an empty map.
     */
    private static Map<String, List<ChapterData>> groupByPack()
    {
      ChapterData[] arrayOfChapterData = GameDataProvider.getInstance().getAllChapters();
      HashMap localHashMap = new LinkedHashMap();
      int i = arrayOfChapterData.length;
      for (int j = 0; j < i; j++)
      {
        ChapterData localChapterData = arrayOfChapterData[j];
        if (!localHashMap.containsKey(localChapterData.chapterName))
        {
          ArrayList localArrayList = new ArrayList();
          localArrayList.add(localChapterData);
          localHashMap.put(localChapterData.chapterName, localArrayList);
        }
        else
        {
          ((List)localHashMap.get(localChapterData.chapterName)).add(localChapterData);
        }
      }
      return localHashMap;
    }
  }

  public static class LevelFragment extends Fragment
  {
    private boolean autoScroll;
    private GuideOverlay tracker;
    private String title;
    private int level;

    public static LevelFragment newInstance(String paramString, int paramInt, boolean paramBoolean)
    {
      LevelFragment localLevelFragment = new LevelFragment();
      localLevelFragment.title = paramString;
      localLevelFragment.level = paramInt;
      localLevelFragment.autoScroll = paramBoolean;
      return localLevelFragment;
    }

    public void onResume()
    {
      super.onResume();
      getActivity().setTitle("LEVELS");
    }

    public void onCreate(Bundle paramBundle)
    {
      super.onCreate(paramBundle);
      GuideHelper.getInstance();
      GuideHelper.showHavingFunIfNeeded(getContext());
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
      // A fresh overlay is made per view and dismissed in onDestroyView, so it never outlives the
      // grid.
      this.tracker = new GuideOverlay();
      View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.fragment_levels, paramViewGroup, false);
      RecyclerView localRecyclerView = (RecyclerView)localView.findViewById(R.id.rv_grid);
      localRecyclerView.setLayoutManager(new GridLayoutManager(localRecyclerView.getContext(), 3));
      WordInfo[] arrayOfWordInfo = GameDataProvider.getInstance().getWordInfos(this.title);
      ArrayList localArrayList = new ArrayList();
      int current = -1;
      for (int i = 0; i < arrayOfWordInfo.length; i++)
      {
        WordInfo localWordInfo = arrayOfWordInfo[i];
        // The adapter and the scroll take list positions, which bonus items shift
        if (i == this.level)
          current = localArrayList.size();
        PackAdapter.PackItem localPackItem1 = new PackAdapter.PackItem();
        localPackItem1.target = localWordInfo;
        // levelIndex is the position in the word array, not in the list. A bonus item below reuses
        // its base level's index.
        localPackItem1.levelIndex = i;
        Locale localLocale = Locale.ENGLISH;
        Object[] arrayOfObject = new Object[1];
        arrayOfObject[0] = Integer.valueOf(i + 1);
        // Titles are 1-based and zero-padded: i = 0 gives "Level 01", i = 11 gives "Level 12".
        // Locale.ENGLISH keeps the digits ASCII.
        localPackItem1.title = String.format(localLocale, "Level %02d", arrayOfObject);
        localArrayList.add(localPackItem1);
        // A bonus level, if any, follows the level it belongs to
        BonusLevel localBonusLevel = GameDataProvider.getInstance().getBonusLevelFor(localWordInfo);
        if (localBonusLevel != null)
        {
          PackAdapter.PackItem localPackItem2 = new PackAdapter.PackItem();
          localPackItem2.target = localBonusLevel;
          localPackItem2.levelIndex = i;
          localPackItem2.title = "Special Level";
          localArrayList.add(localPackItem2);
        }
      }
      localRecyclerView.setAdapter(new PackAdapter(localArrayList, this.title, current, this.autoScroll, this.tracker));
      // Counts bonus items as list rows. Example: 5 levels plus 1 bonus make 6 items, so with no
      // level given the grid scrolls to position 5.
      int j = (current != -1) ? current : -1 + localArrayList.size();
      localRecyclerView.scrollToPosition(j);
      return localView;
    }

    public void onDestroyView()
    {
      super.onDestroyView();
      this.tracker.dismiss();
    }
  }
}
