/*
 * Shows a shop of sticker materials: topic chips, a search box, a paged material grid with native
 * ads placed at set offsets, and one promotional card fetched from the shop's ads endpoint.
 * onCreate stores the host activity, and onCreateView builds the views. When the network is up,
 * onCreateView also creates the grid adapter through createMaterialAdapter, then starts loadAd and
 * highlightTopic. The promotional card is filled by whichever of setAdData (network answer) or
 * bindAdView (adapter hands over the view) runs second, and adShown keeps it from being filled
 * twice. The native-ad counters are reset per adapter and then changed by the ad callbacks, while
 * the static isLoadEnabled flag decides whether loaded ads are counted at all.
 */
package app.shop;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.pager.NestedScrollViewClickFixed;
import art.luxury.widgets.textview.TextViewProximaRegular;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.adapter.MaterialTopicAdapter;
import ads.helper.AdLoadListener;
import ads.AdManager;
import app.ads.AdRequestBuilder;
import app.api.ShopApi;
import app.helper.DialogHelper;
import app.helper.ShopConfig;
import app.material.MaterialClickListener;
import app.material.StickerItem;
import app.model.AdSticker;
import app.model.ShopResponse;
import app.model.StickerPack;
import app.editor.PreviewFragment;
import app.util.BitmapRecycler;
import app.util.DisplayUtil;
import app.core.util.EffectHelper;
import app.util.LogHelper;
import app.util.MediaCatalog;
import app.util.NetworkUtil;
import app.core.util.ToastHelper;
import app.view.decoration.SpaceItemDecoration;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import luxury.art.heart.camera.selfie.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerShopFragment extends Fragment {


	/**
	 * Static, so it is shared by every instance. onCreate sets it to true and highlightTopic sets
	 * it to false; while it is false, onAdLoaded neither counts nor keeps its result.
	 */
	public static boolean isLoadEnabled = true;
	public FragmentActivity activity;
	/**
	 * An empty value means no category. It must be set, for example through setCategoryByType,
	 * before onCreateView runs, because onCreateView reads it to hide the download button and to
	 * pick the topic to highlight.
	 */
	public String category = "";
	public LinearLayout noConnectedView, emptyView;
	public ProgressBar progressBar;
	public NestedScrollViewClickFixed scrollView;
	public RecyclerView topicList, materialList, downloadedList;
	public StickerGridAdapter materialAdapter;
	public MaterialClickListener materialListener;
	public MaterialTopicAdapter topicAdapter;
	public ArrayList<String> topicNames;
	public View adView;
	public View downloadButton;
	public EditText searchEdit;
	/**
	 * Becomes true once bindAdView has filled the card. Choosing "all topics" clears it so the
	 * card can be filled again when the adapter next hands over its view.
	 */
	public boolean adShown = false;
	public StickerPack adData;
	public BackListener backListener;

	/**
	 * Counts native-ad requests that have answered: every failure, plus each load that arrives
	 * while isLoadEnabled is true. Insertion happens when it reaches pageCount, the number of
	 * requests issued.
	 */
	public int loadedPages = 0;
	public int pageCount = 0;

	/**
	 * A visible preview takes priority: its premium dialog is shown and false is returned, leaving
	 * this fragment in place. Otherwise the fragment removes itself with commitAllowingStateLoss,
	 * so removal still goes through after the activity has saved its state.
	 */
	public boolean handleBack() {
		BitmapRecycler.hideKeyboard(activity);
		PreviewFragment previewFragment = DialogHelper.findPreviewFragment(getActivity());
		if (previewFragment != null && previewFragment.isVisible()) {
			previewFragment.showPremiumDialog();
			return false;
		}
		FragmentTransaction txn = activity.getSupportFragmentManager().beginTransaction();
		txn.remove(this);
		txn.commitAllowingStateLoss();
		return true;
	}

	/**
	 * Does nothing without a config or with an empty ads endpoint. Failures, a null body and a
	 * null ads list are all ignored. Only lists of exactly one or two ads produce a card; any
	 * larger list is dropped.
	 */
	public void loadAd() {
		if (MediaCatalog.shopConfig != null && !TextUtils.isEmpty(MediaCatalog.shopConfig.getAdsEndpoint())) {
			ShopApi.fetchAds(new Callback<ShopResponse>() {
				@Override
				public void onResponse(Call<ShopResponse> call, Response<ShopResponse> response) {
					ShopResponse shopResponse = response.body();
					if (shopResponse == null) {
						return;
					}
					ArrayList<StickerPack> adArray = shopResponse.getAds();
					if (adArray == null) {
						return;
					}

					// Uses the activity captured in onCreate, which must still be set when the
					// response arrives.
					String packageName = activity.getApplicationContext().getPackageName();

					// with two ads, skip the one that advertises this app
					if (adArray.size() == 1) {
						setAdData(adArray.get(0));
					} else if (adArray.size() == 2) {
						// Example: if the list holds this app's own package first and another app
						// second, the second one is shown; in every other case the first one is
						// shown.
						if (packageName.equalsIgnoreCase(adArray.get(0).getPackageName())) {
							setAdData(adArray.get(1));
						} else {
							setAdData(adArray.get(0));
						}
					}
				}

				@Override
				public void onFailure(Call<ShopResponse> call, Throwable t) {

				}
			}, MediaCatalog.shopConfig.getAdsEndpoint());
		}
	}

	/**
	 * Keeps only cached items whose status is 2. onCreateView uses the result only to hide the
	 * downloaded list when there are none.
	 */
	public final List<StickerItem> getPurchasedMaterials() {
		List<StickerItem> personalMaterials = new ArrayList<StickerItem>();
		if (MediaCatalog.materialCache != null && MediaCatalog.materialCache.getItems() != null) {
			for (StickerItem item : MediaCatalog.materialCache.getItems()) {
				if (item.getStatus() == 2) {
					personalMaterials.add(item);
				}
			}
		}
		return personalMaterials;
	}

	/**
	 * Returns a fresh list, so the adapter can reorder or filter it without touching the cache.
	 * The list is empty when the cache or its items are null.
	 */
	public final List<StickerItem> getAllMaterials() {
		List<StickerItem> allMaterials = new ArrayList<StickerItem>();
		if (MediaCatalog.materialCache != null && MediaCatalog.materialCache.getItems() != null) {
			for (StickerItem item : MediaCatalog.materialCache.getItems()) {
				allMaterials.add(item);
			}
		}
		return allMaterials;
	}

	public void openMaterialShop() {
		// The callback removes any MyMaterialFragment found on the activity; DialogHelper decides
		// when that callback runs.
		DialogHelper.showInContainer(activity, R.id.fml_main_sticker_shop_fragment, () -> {
			MyMaterialFragment myMaterialFragment = DialogHelper.findMyMaterialFragment(activity);
			if (myMaterialFragment != null) {
				FragmentTransaction txn = activity.getSupportFragmentManager().beginTransaction();
				txn.remove(myMaterialFragment);
				txn.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * loadedCount is the number of ads actually built. pageNumber starts at 1 and goes up by one
	 * per built ad. pageOffsets holds the grid offsets in the order the requests were issued.
	 */
	public int loadedCount;
	public int pageNumber;
	public List<Integer> pageOffsets;

	/**
	 * Needs materialAdapter to exist, since every text change filters it; onCreateView calls this
	 * only after creating the adapter. The search action just hides the keyboard and consumes the
	 * event, and other actions pass through.
	 */
	public final void setupSearch() {
		searchEdit.clearFocus();
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				materialAdapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					BitmapRecycler.hideKeyboard(activity);
					return true;
				}

				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop, container, false);
		noConnectedView = (LinearLayout) view.findViewById(R.id.viewNoConnected);
		scrollView = (NestedScrollViewClickFixed) view.findViewById(R.id.nestedScrollView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressLoading);

		emptyView = (LinearLayout) view.findViewById(R.id.viewNoneData);
		// The empty and offline views fill the screen width and the screen height minus 156dp.
		// Example: a height of 1920px at density 3 loses 468px, leaving 1452px.
		int viewAppearHeight = DisplayUtil.screenHeight - BitmapRecycler.dpToPx(activity, 156);
		int width = DisplayUtil.screenWidth;
		emptyView.getLayoutParams().width = width;
		emptyView.getLayoutParams().height = viewAppearHeight;
		emptyView.requestLayout();

		noConnectedView.getLayoutParams().width = width;
		noConnectedView.getLayoutParams().height = viewAppearHeight;
		noConnectedView.requestLayout();

		searchEdit = (EditText)view.findViewById(R.id.edt_sticker_shop_search);
		topicList = (RecyclerView) view.findViewById(R.id.rcvTopicMaterial);
		downloadedList = (RecyclerView) view.findViewById(R.id.rcv_shop_downloaded_list);
		materialList = (RecyclerView) view.findViewById(R.id.rcvShopMaterial);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText("Materials Shop");

		androidx.core.view.ViewCompat.setNestedScrollingEnabled(topicList, false);

		androidx.core.view.ViewCompat.setNestedScrollingEnabled(materialList, false);

		RecyclerView premiumList = (RecyclerView) view.findViewById(R.id.rcv_shop_premium_list);
		androidx.core.view.ViewCompat.setNestedScrollingEnabled(premiumList, false);

		androidx.core.view.ViewCompat.setNestedScrollingEnabled(downloadedList, false);

		downloadButton = view.findViewById(R.id.buttonDownload);
		// A preset category hides the button that opens the personal materials.
		if (!category.equals("")) {
			downloadButton.setVisibility(View.INVISIBLE);
		}
		downloadButton.setOnClickListener(v -> {
			if (activity != null) {
				openMaterialShop();
			} else {
				activity = getActivity();
				if (activity != null) {
					Toast.makeText(activity, getString(R.string.cannot_open_my_materials), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Falls back to an empty set when the cache has no topics. The LinkedHashSet keeps the
		// cached insertion order for the chips.
		LinkedHashSet<String> topics = new LinkedHashSet<>();
		if (MediaCatalog.materialCache != null && MediaCatalog.materialCache.getTopics() != null) {
			topics = MediaCatalog.materialCache.getTopics();
		}

		topicNames = new ArrayList<>(topics);
		topicAdapter = new MaterialTopicAdapter(activity, topicNames, new MaterialTopicAdapter.TopicListener() {
			@Override
			public void onAllTopicsSelected() {
				if (materialAdapter != null) {
					// Clearing the flag lets the promotional card be rebound when the adapter
					// binds its ad view again.
					adShown = false;
					materialAdapter.showAllItems();
				}
			}

			@Override
			public void onTopicSelected(ArrayList<String> listMaterialByTopic, int position) {
				if (materialAdapter != null) {
					materialAdapter.filterByTopic(listMaterialByTopic);

				}
			}
		});
		topicList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		topicList.addItemDecoration(new SpaceItemDecoration(ToastHelper.dpToPixel(activity, 8.0F), 1));

		// When offline, no adapters are attached and materialAdapter stays null, which is why the
		// listeners check it for null before use.
		if (NetworkUtil.isNetworkAvailable()) {
			topicList.setAdapter(topicAdapter);
			materialAdapter = createMaterialAdapter(materialList, activity,
					getAllMaterials());
			materialList.setAdapter(materialAdapter);
			loadAd();
			highlightTopic(category);
			// Without a shop config the offline view is still shown, even though the grid adapter
			// has already been attached above.
			if (MediaCatalog.shopConfig != null) {
				noConnectedView.setVisibility(View.GONE);
				setupSearch();
			} else {
				noConnectedView.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.INVISIBLE);
			}

		} else {
			noConnectedView.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.INVISIBLE);
		}
		view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backListener != null) {
					ToastHelper.hideSoftInput(activity);
					backListener.onBack();
				}
			}
		});

		// Hides the downloaded row when no cached item has status 2.
		if (getPurchasedMaterials().size()<=0) {
			downloadedList.setVisibility(View.GONE);
		}

		return view;
	}

	public final StickerGridAdapter createMaterialAdapter(RecyclerView recyclerView, Context context,
													  List<StickerItem> materialItems) {
		// Turning off vertical scrolling leaves scrolling to the outer NestedScrollView, whose
		// scroll listener below drives paging.
		LinearLayoutManager layoutManager = new LinearLayoutManager(context,
				RecyclerView.VERTICAL,  false) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		recyclerView.setLayoutManager(layoutManager);
		List<StickerItem> adapterItems = new ArrayList<StickerItem>();
		adapterItems.addAll(materialItems);

		// These counters are shared fields, so they are reset here before each adapter's requests.
		loadedPages = 0;
		pageCount = 0;
		loadedCount = 0;
		pageOffsets = new ArrayList<>();
		pageNumber = 1;

		final List<Integer> itemOffsets = new ArrayList<Integer>();
		final List<StickerItem> adItems = new ArrayList<StickerItem>();

		// at most three ads, one per ad interval
		int itemIndex = materialItems.size();
		// Example: with a first offset of 3, an interval of 10 and 50 items, the limit becomes 30,
		// giving requests at offsets 3, 13 and 23. With 15 items, only 3 and 13 are requested. If
		// the first offset is at or above the limit, no request is made and pageCount stays 0.
		if (itemIndex > ShopConfig.getAdInterval() * 3) {
			itemIndex = ShopConfig.getAdInterval() * 3;
		}
		for (int offset = ShopConfig.getFirstAdOffset(); offset < itemIndex; offset += ShopConfig.getAdInterval()) {
			pageOffsets.add(offset);
			pageCount++;
			// All requests share the counter fields and the two local lists below, so their
			// callbacks may answer in any order.
			AdManager.loadNativeAd(activity, AdRequestBuilder.getInstance().build(getContext()), new AdLoadListener() {
				@Override
				public void onAdFailed() {
					// A failure still counts as an answer, so the last answer triggers insertion
					// of whatever ads did load.
					loadedPages++;
					if (loadedPages >= pageCount) {
						if (materialAdapter != null) {
							materialAdapter.finishAdLoading();
							// ads that loaded before this last answer still go in
							if (!adItems.isEmpty()) {
								materialAdapter.setAdCount(loadedCount);
								materialAdapter.insertAds(adItems, itemOffsets);
							}
						}
					}
				}

				@Override
				public void onAdLoaded(Object adData) {
					// A load while the flag is false is not counted. loadedPages can then stay
					// below pageCount, and this branch never inserts the ads.
					if (isLoadEnabled) {
						loadedPages++;
						if (adData != null) {
							StickerItem adItem = new AdSticker(adData);
							// pageNumber is 1 for the first built ad, so it gets type 4; the
							// second gets 32; later ones get 4 again.
							adItem.setViewType(pageNumber == 2 ? 32 : 4);
							adItems.add(adItem);

							// The offset is chosen by how many answers have arrived, not by which
							// request answered. Example: with offsets 3, 13 and 23, if the first
							// answer fails and the second loads, loadedPages is 2 and the ad goes
							// at 13.
							int offset = pageOffsets.get(loadedPages - 1);
							itemOffsets.add(offset);
							pageNumber++;
							loadedCount++;
						}
						// all requests answered: hand the ads to the adapter
						if (loadedPages >= pageCount) {
							if (materialAdapter != null) {
								materialAdapter.setAdCount(loadedCount);
								materialAdapter.insertAds(adItems, itemOffsets);
							}
						}
					} else {
						LogHelper.log("taylorhhhh", "onLoaded Fail: ");
					}

				}
			});
		}

		StickerGridAdapter.ItemClickListener itemClickListener = new StickerGridAdapter.ItemClickListener() {
			@Override
			public void onItemClick(StickerItem item, List<StickerItem> list, int position) {

				if (activity != null) {
					BitmapRecycler.hideKeyboard(activity);
				}

				// Status 1 opens a preview of the list passed by the adapter at the clicked
				// position. Any other status goes to the activity's listener, and the click is
				// ignored when the activity is not a MaterialClickListener.
				if (item.getStatus() == 1) {
					openPreview(list, position, false);
				} else if (materialListener != null) {
					materialListener.onMaterialClick(item, position);
				}
			}
		};
		// Receives both the copy made above and the caller's original list.
		materialAdapter = new StickerGridAdapter(progressBar, layoutManager, null, getActivity(), adapterItems,
				materialItems, getContext(), itemClickListener);
		materialAdapter.setScrollStateListener(new StickerGridAdapter.ScrollStateListener() {
			@Override
			public void onItemsShown() {
				// When items appear, the empty view is hidden and outer scrolling is turned back
				// on; onEmpty does the opposite, so an empty result cannot be scrolled.
				if (emptyView != null)
					emptyView.setVisibility(View.GONE);
				if (scrollView != null) {
					scrollView.setScrollingEnabled(true);
				}
			}

			@Override
			public void onEmpty() {
				if (emptyView != null) {
					emptyView.setVisibility(View.VISIBLE);
				}

				if (scrollView != null) {
					scrollView.setScrollingEnabled(false);
				}
			}
		});

		scrollView.setOnScrollChangeListener(new NestedScrollViewClickFixed.ScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollViewClickFixed v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// reached the bottom: show the next page after a short delay
				if(scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
					if (materialAdapter != null && materialAdapter.canLoadMore()) {
						Log.d("taylor", "onScrollChange: ");
						materialAdapter.showLoadingMore();

						// After one second the visible range grows by one page. The example
						// continues: with 20 shown and a page size of 10, items up to 30 are
						// shown.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int lastItem = materialAdapter.getShownItemCount() ;
								materialAdapter.showItemsUpTo(lastItem + materialAdapter.getPageSize());
							}
						},1000);
					}
				}
			}
		});

		// The adapter supplies the ad view when it binds it, which is one of the two routes that
		// fill the promotional card.
		materialAdapter.setAdBindListener(new StickerGridAdapter.AdBindListener() {
			@Override
			public void onAdViewReady(View view) {
				bindAdView(view);
			}
		});

		return materialAdapter;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// If the activity does not implement the listener, materialListener stays null and
			// clicks on items with any status other than 1 do nothing.
			materialListener = (MaterialClickListener) context;
		} catch (ClassCastException e) {
		}
	}

	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}

	public interface BackListener {
		void onBack();
	}

	/**
	 * This may run on the network callback after the view is gone. It only binds when a view has
	 * already been handed over and the fragment is still added.
	 */
	public final void setAdData(StickerPack adData) {
		// The value is kept even when binding is skipped, so a later bindAdView call can use it.
		this.adData = adData;
		if (!adShown && adView != null && isAdded()) {
			bindAdView(adView);
		}
	}

	public final void openPreview(List<StickerItem> items, int position,
							 boolean isPreviewPack) {
		DialogHelper.showPreview(activity, R.id.fml_preview_thumb_fragment, items,
				position, isPreviewPack);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The activity captured here is used by nearly every method. isLoadEnabled is reset
		// because the static flag may have been left false by an earlier instance that had a
		// category.
		activity = getActivity();
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		isLoadEnabled = true;
		new EffectHelper(activity);
	}

	/**
	 * An empty topic returns early and leaves isLoadEnabled as it was. Otherwise ad loading is
	 * turned off, and the chips are styled on the next layout pass of the topic list, once view
	 * holders exist.
	 */
	public final void highlightTopic(String topic) {
		if (TextUtils.isEmpty(topic)) {
			return;
		}
		isLoadEnabled = false;
		if (topicAdapter != null) {
			final int position = topicAdapter.getTopicPosition(topic);
			ViewTreeObserver vto = topicList.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// remove layout listener
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// Removing the listener first makes the styling run once rather than on
						// every later layout pass.
						topicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						topicList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					// the selected topic is locked, the others are dimmed
					if (topicNames != null) {
						// The chosen chip stops taking clicks and the other chips show their dim
						// overlay. Chips with no laid-out holder (null) are skipped.
						for (int i = 0; i < topicNames.size(); i++) {
							final MaterialTopicAdapter.TopicHolder topicHolder;
							if (i == position) {
								topicHolder = (MaterialTopicAdapter.TopicHolder)topicList.findViewHolderForAdapterPosition(position);
								if(topicHolder != null){
									topicHolder.itemView.setClickable(false);
								}
							} else {
								topicHolder = (MaterialTopicAdapter.TopicHolder)topicList.findViewHolderForAdapterPosition(i);
								if(topicHolder != null){
									topicHolder.dimView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			});
		}
	}

	public void refreshItem(int position) {
		if (materialAdapter != null) {
			materialAdapter.notifyItemChanged(position);
		}
	}

	/**
	 * Unknown values leave category unchanged. Example: 2312 gives "frame" and 0 gives an empty
	 * category.
	 */
	public void setCategoryByType(int materialType) {
		switch (materialType) {
			case 0:
				category = "";
				break;
			case 2311:
				category = "sticker";
				break;
			case 2312:
				category = "frame";
				break;
			case 2313:
				category = "background";
				break;
		}
	}

	/**
	 * The view is always stored, even when binding is skipped, so a later setAdData can still bind
	 * it. Binding runs at most once per adShown cycle, and only once adData exists.
	 */
	public final void bindAdView(View adView) {
		this.adView = adView;
		if (adData == null || adShown) {
			return;
		}
		adShown = true;
		UnifiedNativeAdView adContainer = (UnifiedNativeAdView) adView.findViewById(R.id.tnaRoot);
		RoundedImageView iconView = (RoundedImageView) adContainer.findViewById(R.id.ad_app_icon);
		CardView backgroundTransparent= (CardView) adContainer.findViewById(R.id.backgroundTransparent);

		TextView titleView = (TextView) adContainer.findViewById(R.id.ad_headline);

		TextView descView = (TextView) adContainer.findViewById(R.id.ad_body);
		ImageView imageView = (ImageView) adContainer.findViewById(R.id.imvCover);

		Button actionBtn = (Button) adContainer.findViewById(R.id.ad_call_to_action);
		TextViewProximaRegular tv = (TextViewProximaRegular) adContainer.findViewById(R.id.advertiserView);
		tv.setText(adData.getBody());
		iconView.postInvalidate();
		Picasso.get().load(adData.getIconUrl()).into(iconView);
		Picasso.get().load(adData.getCoverUrl()).into(imageView);
		titleView.setText(adData.getHeadline());
		descView.setText(adData.getBody());
		actionBtn.setText(adData.getCallToAction());



		// cover keeps a 16:9 ratio
		int coverWidth = getResources().getDisplayMetrics().widthPixels - (int)getResources().getDimension(R.dimen.dimen_5x);
		int coverHeight = (int)(coverWidth * 9.0F / 16.0F);
		imageView.getLayoutParams().height = coverHeight;
		imageView.requestLayout();
		// The cover, its overlay and the action button all open the store page, and each does so
		// only when the ad's package name is not blank.
		imageView.setOnClickListener(view -> {
			if (!BitmapRecycler.isBlank(adData.getPackageName())) {
				BitmapRecycler.openStorePage(adData.getPackageName(), activity);
			}
		});

		backgroundTransparent.getLayoutParams().height = coverHeight;
		backgroundTransparent.requestLayout();
		backgroundTransparent.setOnClickListener(view -> {
			if (!BitmapRecycler.isBlank(adData.getPackageName())) {
				BitmapRecycler.openStorePage(adData.getPackageName(), activity);
			}
		});


		actionBtn.setOnClickListener(view -> {
			if (!BitmapRecycler.isBlank(adData.getPackageName())) {
				BitmapRecycler.openStorePage(adData.getPackageName(), activity);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
}
