/*
 * Shows one dictionary entry at a time as a card fragment. The user can step forward through
 * randomly chosen entry ids, step back through ones already seen, mark favorites, share an entry,
 * or browse only favorites. getCurrentId reads favoriteList at favoriteIndex in favorite mode, or
 * else the last element of randomList; next, previous and like change that state and then replace
 * the fragment in frameLayout. Every next call also counts toward an interstitial ad, and the
 * banner and interstitial are built only after a remote-config fetch. Both lists, the mode flag
 * and the index survive activity recreation through the saved state bundle.
 */
package com.bravolor.mainmodel;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.training.Card;
import com.bravolor.mainmodel.helper.training.ImageCard;
import com.bravolor.mainmodel.utilities.FirebaseRemoteConfigHelper;
import com.bravolor.model.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ja.lingo.readers.dsl.DslConverter;

public class SinglePageActivity extends AppCompatActivity implements View.OnClickListener, ImageCard.Listener {
	/**
	 * Random-mode history: the last element is the current card, previous removes it, and
	 * generateRandomId appends a new one.
	 */
	private List<Integer> randomList;
	/**
	 * Favorite ids in the reverse of the order the database helper returns them; stays null until
	 * favorite mode is first enabled or restored.
	 */
	private List<Integer> favoriteList;

	private FrameLayout frameLayout;
	private LinearLayout adLayout;
	private TextView favoriteCountText;
	private ImageView favoriteCountImage;
    private ImageView favoriteButton;
    /**
     * Position of the current card in favoriteList; -1 means before the first entry, so the next
     * call to next lands on index 0.
     */
    private int favoriteIndex;
	private InterstitialAd interstitialAd;
	private AdView adView;
	DatabaseHelper databaseHelper;
	private boolean isActivityLive;
	boolean favoriteMode = false;
	/**
	 * Set by the database error listener; showDatabaseErrorMessage shows its dialog only while
	 * this is true.
	 */
	private boolean showDatabaseErrorMessage = false;
	/**
	 * Null until getItemsCount first reads the count from the database.
	 */
	private Integer itemsCount = null;

	/**
	 * The interstitial may show only when the stored request count is greater than this.
	 */
	private static final int showCountInterval = 5;
	/**
	 * Three minutes in milliseconds, the minimum gap since the interstitial was last shown.
	 */
	private static final long showTimeInterval = 3 * 60 * 1000;

	private enum ANIMATION_TYPE {
		FLIP_ANIMATION, SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT, SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT, SLIDE_ANIMATION_FROM_RIGHT_TO_UP, SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN, NO_ANIMATION
	}

	/**
	 * Tints the favorites counter orange in favorite mode and grey otherwise; does nothing until
	 * onCreate has looked up both views.
	 */
	private void checkMode() {
		if (favoriteCountText == null || favoriteCountImage == null) {
			return;
		}

		if (isFavoriteModeEnabled()) {
			favoriteCountImage.setColorFilter(Color.parseColor("#ff592b"));
			favoriteCountText.setTextColor(Color.parseColor("#ff592b"));
		} else {
			favoriteCountImage.clearColorFilter();
			favoriteCountText.setTextColor(Color.parseColor("#767676"));
		}
	}

	private void databaseErrorOccured() {
		showDatabaseErrorMessage = true;
	}

	/**
	 * Leaving favorite mode from inside it clears the list and slides to a fresh random card; if
	 * the mode was already off, only the tint is refreshed and the card stays.
	 */
	private void disableFavoriteMode() {
		if (favoriteMode) {
			favoriteList.clear();
			favoriteIndex = 0;
			favoriteMode = false;
			checkMode();

			next(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
		} else {
			favoriteMode = false;
			checkMode();
		}
	}

	private void enableFavoriteMode() {
		// With no favorites the mode stays off, so the user is never placed in an empty list.
		if (databaseHelper.getFavoritesCount() == 0) {
			favoriteMode = false;
			checkMode();
			return;
		}

		favoriteMode = true;
		checkMode();

		// Starting at -1 lets next increment to 0 and open the first favorite.
		favoriteIndex = -1;
		favoriteList = databaseHelper.getFavoriteItemsId(0, 0);
		Collections.reverse(favoriteList);

		next(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
	}

	/**
	 * Appends an id in 1..getItemsCount() that is not already in randomList. For example, with 3
	 * items and history [2, 3], draws repeat until 1 comes up. When the history already holds as
	 * many ids as there are items, or more than 500, it is cleared first so a free id exists.
	 */
	private void generateRandomId() {
		if (randomList == null) {
			randomList = new ArrayList<>();
		}

		if (randomList.size() == getItemsCount() || randomList.size() > 500) {
			randomList.clear();
		}

		int max = getItemsCount();
		int min = 1;

		int rand;
		int genCount = 0;
		do {
			// max - min + 1 equals the item count, so with 10 items nextInt(10) gives 0..9 and
			// adding 1 yields 1..10.
			rand = new Random().nextInt(max - min + 1) + min;

			genCount++;
			// After 500 rejected draws the history is emptied, so contains fails on the next check
			// and the loop ends.
			if (genCount == 500) {
				randomList.clear();
			}
		} while (randomList.contains(rand));

		randomList.add(rand);
	}

	/**
	 * Reads the count once per activity instance; later calls reuse the cached value.
	 */
	private int getItemsCount() {
		if (itemsCount == null) {
			itemsCount = databaseHelper.getItemsCount();
		}

		return itemsCount;
	}

	/**
	 * Sets up the rating prompt: each button choice is logged to analytics, RateThisApp.onCreate
	 * records this launch, and then the library shows the prompt if its own conditions hold. A
	 * failure while showing it is printed and sent to Crashlytics instead of ending the activity.
	 */
	private void initWhatsNewDialog() {
		RateThisApp.Config config = new RateThisApp.Config(1, 5);
		config.setCancelable(false);
		RateThisApp.init(config);
		RateThisApp.setCallback(new RateThisApp.Callback() {
			@Override
			public void onYesClicked() {
				AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP, AnalyticHelper.ACTION.YES, SinglePageActivity.this);
			}

			@Override
			public void onNoClicked() {
				AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP, AnalyticHelper.ACTION.NO, SinglePageActivity.this);
			}

			@Override
			public void onCancelClicked() {
				AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.RATE_THIS_APP, AnalyticHelper.ACTION.CANCEL, SinglePageActivity.this);
			}
		});
		RateThisApp.onCreate(this);

		try {
			RateThisApp.showRateDialogIfNeeded(this);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private boolean isFavoriteModeEnabled() {
		return favoriteMode;
	}

	/**
	 * Shows a heart image card in place of the text card for the current entry: a broken heart if
	 * it is a favorite, a grey heart otherwise. The toolbar heart switches to the opposite icon.
	 * Moving on afterwards happens in onLikeAnimationEnd, the ImageCard.Listener callback.
	 */
	private void like() {
		int id = getCurrentId();

		DictItem item = databaseHelper.getRandomItem(id);
		// Used as is when no item matches the id; in that case the database is not updated and the
		// button icon is left unchanged.
		ImageCard card = ImageCard.newInstance(R.drawable.ic_heart_grey_276);
		if(item != null) {
			if (item.favorite == 1) {
				card = ImageCard.newInstance(R.drawable.ic_heart_broken_276);
				favoriteButton.setImageResource(R.drawable.ic_heart_outline_24dp);
			} else {
				card = ImageCard.newInstance(R.drawable.ic_heart_grey_276);
				favoriteButton.setImageResource(R.drawable.ic_heart_24dp);
			}

			// The icon set just above shows the opposite of item.favorite as it was read before
			// this call.
			databaseHelper.updateFavorite(item.id, false);
		}

		try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(
					R.animator.card_flip_right_in, R.animator.card_flip_right_out,
					R.animator.card_flip_left_in, R.animator.card_flip_left_out);
			fragmentTransaction.replace(frameLayout.getId(), card, "flashcard_fragment").commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Re-reads the favorite count from the database so the counter reflects this change.
		updateFavoriteCount();
	}

	/**
	 * Builds a Card for the current id and replaces the fragment in frameLayout. Flips use
	 * animator resources and slides use anim resources; NO_ANIMATION matches no branch, so the
	 * replacement has no custom animation. Exceptions from building or committing are only
	 * printed.
	 */
	private void openCard(ANIMATION_TYPE animationType) {
		try {
			int id = getCurrentId();

			Card card = Card.newInstance(id);

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (animationType == ANIMATION_TYPE.FLIP_ANIMATION) {
				fragmentTransaction.setCustomAnimations(
						R.animator.card_flip_right_in, R.animator.card_flip_right_out,
						R.animator.card_flip_left_in, R.animator.card_flip_left_out);
			} else if (animationType == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT) {
				fragmentTransaction.setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_left);
			} else if (animationType == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN) {
				fragmentTransaction.setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_down);
			} else if (animationType == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_UP) {
				fragmentTransaction.setCustomAnimations(R.anim.flashcard_fragment_enter_from_right, R.anim.flashcard_fragment_exit_to_up);
			} else if (animationType == ANIMATION_TYPE.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT) {
				fragmentTransaction.setCustomAnimations(R.anim.flashcard_fragment_enter_from_left, R.anim.flashcard_fragment_exit_to_right);
			}
			fragmentTransaction.replace(frameLayout.getId(), card, "flashcard_fragment").commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Outside the try, so the heart icon is refreshed from getCurrentId even if the
		// transaction threw.
		updateFavoriteButtonState();
	}

	/**
	 * In favorite mode, steps back one index. In random mode, removes the current id so the one
	 * before it becomes last; with fewer than two ids there is nowhere to go back to.
	 */
	private void previous() {
		if (isFavoriteModeEnabled()) {
			favoriteIndex--;

			if (favoriteList != null && favoriteList.size() > 0 && favoriteIndex > -1 && favoriteIndex < favoriteList.size()) {
				openCard(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT);
				return;
			}

			// For example, at index 0 the decrement gives -1, the range check fails, the index
			// returns to 0 and the shown card stays.
			favoriteIndex = 0;
			return;
		}

		if (randomList == null || randomList.size() < 2) {
			return;
		}

		randomList.remove(randomList.size() - 1);

		openCard(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_LEFT_TO_RIGHT);
	}

	/**
	 * Does nothing before initAds has created the ad, or while one is loading or ready, so at most
	 * one load is in flight.
	 */
	private void requestNewInterstitial() {
		if (interstitialAd == null || interstitialAd.isLoading() || interstitialAd.isLoaded()) {
			return;
		}

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("074460DAF7B37E5BC6D4B5697438DC6D")
				.addTestDevice("06523556C5DE07821307B8D313852736")
				.addTestDevice("9D2601F3717CD44C5B436965084AE80F")
				.addTestDevice("9ADBE302FCDFF3803D23E8D0D254D76E")
				.addTestDevice("0F241F178D139A970FB38862A417613D")
				.build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Runs when an interstitial opens or closes: resets the request counter and records the time,
	 * restarting both thresholds that showInterstitialAd checks.
	 */
	private void resetInterstitialAdCache() {
		Configuration.resetInterstitialRequestCount(this);
		Configuration.updateInterstitialRequestLastTime(this);
	}

	/**
	 * Decompresses the body when the compressor_support resource is true and converts non-blank
	 * DSL markup to HTML. It then shares the title followed by the body as plain text. If
	 * decompression fails, the error is logged and only the title and a blank line are shared.
	 */
	private void share() {
		int id = getCurrentId();

		DictItem item = databaseHelper.getRandomItem(id);
		if(item != null) {
			String bodyString;
			if (getResources().getBoolean(R.bool.compressor_support)) {
				try {
					bodyString = Helper.decompress(item.body);
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
					bodyString = "";
				}
			} else {
				bodyString = new String(item.body);
			}
			if (!bodyString.trim().isEmpty()) {
				bodyString = new DslConverter(this).convertBody(item.title, bodyString);
			}

			// The title, then the body's HTML as plain text.
			Helper.share(item.title + "\n\n" + Html.fromHtml(bodyString).toString().trim(), this);
			AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.MAIN, AnalyticHelper.ACTION.OPEN_VK, this);
		}
	}

	/**
	 * Shows a non-cancelable dialog only after databaseErrorOccured has set the flag; its single
	 * button closes the activity. Exceptions from building or showing the dialog are ignored.
	 */
	private void showDatabaseErrorMessage() {
		if (!showDatabaseErrorMessage) {
			return;
		}

		try {
			new AlertDialog.Builder(this).setMessage(R.string.database_file_not_found).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDatabaseErrorMessage = true;
					finish();
				}
			}).setCancelable(false).show();
		} catch (Exception e) {
		}
	}

	/**
	 * The stored count and last-shown time are read before updateInterstitialRequestCount runs, so
	 * the decision uses the values from before this call. For example, with a stored count of 6
	 * and a last show 4 minutes ago, 6 > 5 and 240000 > 180000, so a loaded ad shows. With a count
	 * of 5, it does not.
	 */
	private void showInterstitialAd() {
		boolean show;
		int requestCount = Configuration.getInterstitialRequestCount(this);
		long lastTimeShowed = Configuration.getInterstitialLastShowedTime(this);

		Configuration.updateInterstitialRequestCount(this);

		show = requestCount > showCountInterval && System.currentTimeMillis() - lastTimeShowed > showTimeInterval;

		if (interstitialAd != null && interstitialAd.isLoaded() && show) {
			try {
				interstitialAd.show();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		} else {
			// When nothing is shown, a load is requested so an ad can be ready next time;
			// requestNewInterstitial ignores this if one is already loading or loaded.
			requestNewInterstitial();
		}
	}

	/**
	 * Shows a filled heart for favorites and an outline otherwise. Returns early before the button
	 * is found or when no item matches the id.
	 */
	private void updateFavoriteButtonState() {
		if (favoriteButton == null) return;

		int id = getCurrentId();
		DictItem dictItem = databaseHelper.getRandomItem(id);
		if (dictItem == null) return;

		favoriteButton.setImageResource(dictItem.favorite == 1 ? R.drawable.ic_heart_24dp : R.drawable.ic_heart_outline_24dp);
	}

	private void updateFavoriteCount() {
		int favoriteCount = databaseHelper.getFavoritesCount();

		if (favoriteCountText != null) {
			// Concatenating with an empty string passes text; passing the int itself to setText
			// would be treated as a string resource id.
			favoriteCountText.setText("" + favoriteCount);
		}
	}

	/**
	 * Returns favoriteList at favoriteIndex only when favorite mode is on and the index is in
	 * range. Otherwise it returns the last random id, generating one first if the history is
	 * empty.
	 */
	public int getCurrentId() {
		if (isFavoriteModeEnabled() && favoriteList != null && favoriteList.size() > 0 && favoriteIndex < favoriteList.size() && favoriteIndex > -1) {
			return favoriteList.get(favoriteIndex);
		}

		if (randomList == null || randomList.size() == 0) {
			generateRandomId();
		}

		if (randomList.size() == 0) {
			return 1;
		}

		return randomList.get(randomList.size() - 1);
	}

	/**
	 * All ad objects are created inside the fetch callback, whether or not the fetch succeeded,
	 * because both ad unit ids are read from remote config. Until then adView and interstitialAd
	 * are null, which requestNewInterstitial and onResume check.
	 */
	public void initAds() {
		FirebaseRemoteConfigHelper.init(this);
		FirebaseRemoteConfigHelper.fetch(this, new FirebaseRemoteConfigHelper.OnFetchComplete() {
			@Override
			public void onComplete(boolean success) {
				adView = new AdView(SinglePageActivity.this);

				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(FirebaseRemoteConfigHelper.get(SinglePageActivity.this).getString(FirebaseRemoteConfigHelper.BANNER_AD_UNIT_ID));
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);

						// Any failure hides the banner area; onAdLoaded makes it visible again.
						adLayout.setVisibility(View.GONE);

						// Only network errors trigger a retry, 10 seconds later, and only while
						// isActivityLive is true. The retry is skipped if the banner is already on
						// screen; if it fails the same way, this listener schedules another one.
						if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
							if (!isActivityLive) {
								return;
							}

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (adView == null || adView.isShown()) {
										return;
									}

									AdRequest adRequest = new AdRequest.Builder()
											.addTestDevice("074460DAF7B37E5BC6D4B5697438DC6D")
											.addTestDevice("06523556C5DE07821307B8D313852736")
											.addTestDevice("9D2601F3717CD44C5B436965084AE80F")
											.addTestDevice("9ADBE302FCDFF3803D23E8D0D254D76E")
											.addTestDevice("0F241F178D139A970FB38862A417613D")
											.build();
									adView.loadAd(adRequest);
								}
							}, 10000);
						}
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();

						adLayout.setVisibility(View.VISIBLE);
					}
				});
				// The banner is placed in the layout before its first load request.
				adLayout.addView(adView);

				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("074460DAF7B37E5BC6D4B5697438DC6D")
						.addTestDevice("06523556C5DE07821307B8D313852736")
						.addTestDevice("9D2601F3717CD44C5B436965084AE80F")
						.addTestDevice("9ADBE302FCDFF3803D23E8D0D254D76E")
						.addTestDevice("0F241F178D139A970FB38862A417613D")
						.build();
				adView.loadAd(adRequest);

				interstitialAd = new InterstitialAd(SinglePageActivity.this);
				interstitialAd.setAdUnitId(FirebaseRemoteConfigHelper.get(SinglePageActivity.this).getString(FirebaseRemoteConfigHelper.INTERSTITIAL_AD_UNIT_ID));
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdOpened() {
						resetInterstitialAdCache();
					}

					@Override
					public void onAdClosed() {
						resetInterstitialAdCache();
						// Starts loading the next interstitial as soon as the current one closes.
						requestNewInterstitial();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
				});

				requestNewInterstitial();
			}
		});
	}

	/**
	 * In favorite mode, advances favoriteIndex, clamped below at -1 so it reaches at least 0.
	 * Running past the end leaves favorite mode, and disableFavoriteMode opens its own random
	 * card, so the return avoids opening a second one. In random mode, a new id is generated. Each
	 * call that reaches openCard also goes through showInterstitialAd.
	 */
	public void next(ANIMATION_TYPE animationType) {
		if (isFavoriteModeEnabled()) {
			favoriteIndex = Math.max(favoriteIndex, -1);

			favoriteIndex++;

			if (favoriteList == null || favoriteIndex >= favoriteList.size()) {
				disableFavoriteMode();
				return;
			}
		}

		if (!isFavoriteModeEnabled()) {
			generateRandomId();
		}

		openCard(animationType);

		showInterstitialAd();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share) {
			share();
			AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME, AnalyticHelper.ACTION.SHARE, this);
		} else if (v.getId() == R.id.next) {
			next(ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_LEFT);
			AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME, AnalyticHelper.ACTION.NEXT, this);
		} else if (v.getId() == R.id.like) {
			like();
			AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME, AnalyticHelper.ACTION.LIKE, this);
		} else if (v.getId() == R.id.previous) {
			previous();
			AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME, AnalyticHelper.ACTION.PREVIOUS, this);
		} else if (v.getId() == R.id.favorites) {
			// The favorites button toggles between favorite and random mode.
			if (isFavoriteModeEnabled()) {
				disableFavoriteMode();
			} else {
				enableFavoriteMode();
			}

			AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.HOME, AnalyticHelper.ACTION.FAVORITE, this);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it.
		Configuration.setTheme(Configuration.isNightModeEnabled(getApplicationContext()), this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.single_activity_main);

		adLayout = findViewById(R.id.ad_layout);
		frameLayout = findViewById(R.id.frame_layout);
		favoriteCountText = findViewById(R.id.favorite_count);
		favoriteCountImage = findViewById(R.id.favorite_image);
        favoriteButton = findViewById(R.id.like);

		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
		findViewById(R.id.previous).setOnClickListener(this);
		findViewById(R.id.favorites).setOnClickListener(this);

		// Resets the counter on each creation, so an interstitial can show only after more than
		// five counted requests in this instance.
		Configuration.resetInterstitialRequestCount(this);

		databaseHelper = DatabaseHelper.newInstance(this, null);
		databaseHelper.databaseErrorListener = new MainActivity.DatabaseErrorListener() {
			@Override
			public void onErrorOccured() {
				databaseErrorOccured();
			}

			@Override
			public void onShowErrorMessage() {
				showDatabaseErrorMessage();
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Configuration.getPrimaryDarkColor(this));
		}

		// Restored state replaces the lists, mode and index and refreshes the heart icon; no new
		// card is opened here.
		if (savedInstanceState != null) {
			randomList = savedInstanceState.getIntegerArrayList("random_list");
			favoriteMode = savedInstanceState.getBoolean("favorite_mode_enabled");
			favoriteIndex = savedInstanceState.getInt("favorite_index");
			favoriteList = savedInstanceState.getIntegerArrayList("favorite_list");
			updateFavoriteButtonState();
		} else {
			randomList = new ArrayList<>();

			// The first launch opens a random card without a custom animation; this call also goes
			// through showInterstitialAd.
			next(ANIMATION_TYPE.NO_ANIMATION);
		}

		updateFavoriteCount();

		checkMode();

		initWhatsNewDialog();

		initAds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		DatabaseHelper.newInstance(this, null).closeDatabase();
	}

	@Override
	public void onLikeAnimationEnd(boolean like) {
		if (isFavoriteModeEnabled()) {
			if (!like && favoriteList != null) {
				int currentId = getCurrentId();
				int index = favoriteList.indexOf(currentId);
				if (index > -1) {
					favoriteList.remove(index);
				}
			}

			if (favoriteIndex >= 0) {
				favoriteIndex--;
			}

			next(like ? ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_UP : ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN);
		} else {
			next(like ? ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_UP : ANIMATION_TYPE.SLIDE_ANIMATION_FROM_RIGHT_TO_DOWN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the banner when it exists but is not on screen, for example after a failed load
		// hid adLayout.
		if (adView != null && !adView.isShown()) {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("8E9D418CC3638DAFD8CE426BC716242B")
					.addTestDevice("06523556C5DE07821307B8D313852736")
					.addTestDevice("9ADBE302FCDFF3803D23E8D0D254D76E")
					.addTestDevice("0F241F178D139A970FB38862A417613D")
					.build();
			adView.loadAd(adRequest);
		}

		// Read by the delayed network retry in initAds, which is skipped while this is false.
		isActivityLive = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// randomList is either a new ArrayList from onCreate or the list restored from the bundle,
		// which makes the cast hold. favoriteList is copied into a new ArrayList because its list
		// type comes from the database helper.
		outState.putIntegerArrayList("random_list", (ArrayList<Integer>) randomList);
		outState.putBoolean("favorite_mode_enabled", favoriteMode);
		outState.putInt("favorite_index", favoriteIndex);
		outState.putIntegerArrayList("favorite_list", favoriteList == null ? null : new ArrayList<>(favoriteList));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops further banner retries after network errors until the next onResume.
		isActivityLive = false;
	}
}
