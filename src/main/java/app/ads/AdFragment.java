/*
 * Shows one ad slot inside a card. The ad is either an SDK ad delivered through AdManager, as a
 * banner or a native ad, or an in-house app promotion fetched from ShopApi. onCreateView binds the
 * layout's views to fields, applies the corner radius, then starts one of the two loaders
 * depending on useServerAds. A failed SDK load falls back to the promotion. The SDK native ad and
 * the promotion share one native layout and switch which of its children are visible, while a
 * banner goes into its own container.
 */
package app.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import ads.helper.AdConfig;
import ads.helper.AdLoadListener;
import ads.AdManager;

import app.model.HomeProduct;
import app.model.StickerPack;
import app.api.ShopApi;
import app.util.BitmapRecycler;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import luxury.art.heart.camera.selfie.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdFragment extends AdFragmentBase {

    /**
     * Tap target for the promotion; it gets a click listener only when bindPromoApp runs.
     */
    public View clickItem;

    public MediaView mediaView;
    public ImageView coverImage;
    public Button ctaButton;
    /**
     * Radius in dp, converted to pixels in onCreateView, so a value set later has no effect on the
     * current view; 0 gives square corners.
     */
    public int cornerRadius = 0;

    /**
     * Read once in onCreateView(), so enableServerAds() only takes effect if called before the view is
     * created.
     */
    public boolean useServerAds = false;
    /**
     * Holds the native layout shared by the SDK native ad and the promotion; a banner load, an
     * empty promo fetch and a failed promo fetch all hide it.
     */
    public View nativeAdsContainer;
    public UnifiedNativeAdView nativeAdView;
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView, so it is available
     * to the loaders started there.
     */
    public FragmentActivity hostActivity;
    public FrameLayout bannerContainer;
    public CardView rootCard;


    @Override
    public void enableServerAds() {
        useServerAds = true;
    }

    /**
     * Fetches the home product and shows one of its sticker packs as a promotion. A failed request
     * hides the native container, while a null body or a null pack list returns without changing
     * any view.
     */
    public final void loadServerAds() {
        ShopApi.getHomeProduct(new Callback<HomeProduct>() {
            @Override
            public void onFailure(Call<HomeProduct> call, Throwable t) {
                nativeAdsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<HomeProduct> call, Response<HomeProduct> response) {
                HomeProduct homeProduct = response.body();
                if (homeProduct != null) {
                    ArrayList<StickerPack> stickerPacks = homeProduct.getStickerPacks();
                    if (stickerPacks == null) {
                        return;
                    }
                    // The running app's own package name, compared against the packs so the app
                    // does not promote itself.
                    String appId = hostActivity.getApplicationContext().getPackageName();
                    StickerPack promoApp;
                    // Only lists of one or two packs are bound; with zero or three or more packs
                    // nothing is shown. For example, [this app, other] binds "other", while
                    // [other, this app] or [a, b] binds the first pack; the package comparison
                    // ignores case.
                    if (stickerPacks.size() == 1) {
                        promoApp = stickerPacks.get(0);
                        bindPromoApp(promoApp);
                    } else if (stickerPacks.size() == 2) {
                        if (appId.equalsIgnoreCase(stickerPacks.get(0).getPackageName())) {
                            promoApp = stickerPacks.get(1);
                        } else {
                            promoApp = stickerPacks.get(0);
                        }
                        bindPromoApp(promoApp);
                    }
                }

            }
        });
    }

    /**
     * Requests an ad for the unit id from AdConfig; the runtime type of the returned object
     * decides which container is used.
     */
    public final void loadAdMobAds() {
        AdManager.loadAd(
                getContext(),
                AdConfig.getInstance().getAdUnitId(getContext()),
                new AdLoadListener() {
                    @Override
                    public void onAdFailed() {
                        // No SDK ad was available, so the in-house promotion is tried instead.
                        loadServerAds();
                    }

                    @Override
                    public void onAdLoaded(Object ad) {
                        // A null ad changes nothing, so both containers keep the visibility set in
                        // the layout.
                        if (ad != null) {
                            if (ad instanceof AdView) {
                                AdView mAdView = (AdView) ad;

                                // A view can have only one parent, so a banner still attached
                                // elsewhere is detached first; addView would throw otherwise.
                                if (mAdView.getParent() != null) {
                                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                                }

                                bannerContainer.addView(mAdView);
                                // The banner is attached first and then loaded with a default
                                // request.
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mAdView.loadAd(adRequest);
                                // After a successful load exactly one of the two containers is
                                // visible.
                                bannerContainer.setVisibility(View.VISIBLE);
                                nativeAdsContainer.setVisibility(View.GONE);
                            } else if (ad instanceof UnifiedNativeAd) {
                                UnifiedNativeAd nativeAd = (UnifiedNativeAd) ad;
                                populateNativeAd(nativeAd, nativeAdView);

                                bannerContainer.setVisibility(View.GONE);
                                nativeAdsContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        );

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.ads_fragment, container, false);

        nativeAdsContainer = rootView.findViewById(R.id.fmlNativeAds);
        bannerContainer = (FrameLayout) rootView.findViewById(R.id.bannerAds);
        rootCard  = (CardView) rootView.findViewById(R.id.rootView);
        nativeAdView = (UnifiedNativeAdView) rootView.findViewById(R.id.tnaRoot);
        mediaView = (MediaView) rootView.findViewById(R.id.ad_media);
        coverImage = (ImageView) rootView.findViewById(R.id.imvCover);
        ctaButton = (Button) rootView.findViewById(R.id.ad_call_to_action);
        clickItem = rootView.findViewById(R.id.onClickItem);
        // The dp value in cornerRadius is passed through BitmapRecycler.dpToPx with the view's
        // context before it is applied to the card.
        rootCard.setRadius(BitmapRecycler.dpToPx(cornerRadius, rootView.getContext()));

        // This is the only place the flag is read.
        if (useServerAds) {
            loadServerAds();
        } else {
            loadAdMobAds();
        }

        return rootView;
    }

    /**
     * Fills the native layout from an SDK ad and registers each asset view with the ad view.
     * setNativeAd comes last, after every asset view has been registered.
     */
    public final void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // The shared MediaView serves as the ad's media asset; the cover image is used only by the
        // promotion.
        adView.setMediaView(mediaView);
        // For image ads the media view adds an ImageView child, and center crop fills the box
        // while keeping the image's aspect ratio.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView imageChild = (ImageView) child;
                    imageChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageChild.requestLayout();
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        coverImage.setVisibility(View.GONE);

        // Views are looked up inside the ad view and registered before their getters are used
        // below; the getters return only what was registered here.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        // The call-to-action button is a field shared with the promotion and is registered as this
        // ad's call-to-action view.
        ctaButton.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(ctaButton);

        // A missing icon is removed from the layout with GONE, while the other optional assets use
        // INVISIBLE, which keeps their space so the layout does not shift.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }


        // Binding happens only after all asset views are set.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Reuses the native layout for a promotion: the media view is hidden, the cover image is
     * shown, and Picasso loads both images asynchronously.
     */
    public void bindPromoApp(StickerPack promoApp) {

        nativeAdsContainer.setVisibility(View.VISIBLE);

        RoundedImageView iconView = (RoundedImageView) nativeAdView.findViewById(R.id.ad_app_icon);
        TextView headline = (TextView) nativeAdView.findViewById(R.id.ad_headline);
        TextView description = (TextView) nativeAdView.findViewById(R.id.ad_body);
        // The button gets no listener in this path; taps are handled by clickItem.
        ctaButton.setClickable(false);

        //hide advertiser
        TextView sponsoredIndicator = (TextView) nativeAdView.findViewById(R.id.ad_sponsor);
        LinearLayout advertiserLayout = (LinearLayout) nativeAdView.findViewById(R.id.advertiserView);

        // The media view is driven only by SDK ads, so it is hidden here.
        mediaView.setVisibility(View.GONE);

        Picasso.get()
                .load(promoApp.getIconUrl())
                .into(iconView);

        Picasso.get()
                .load(promoApp.getCoverUrl())
                .into(coverImage);

        headline.setText(promoApp.getName());
        description.setText(promoApp.getDescription());
        ctaButton.setText(promoApp.getActionText());
        coverImage.setVisibility(View.VISIBLE);
        sponsoredIndicator.setVisibility(View.VISIBLE);
        advertiserLayout.setVisibility(View.GONE);

        // A null or empty package name means the pack links to a web address; otherwise its store
        // listing is opened.
        clickItem.setOnClickListener(view -> {
            if (promoApp.getPackageName() == null || promoApp.getPackageName().isEmpty()) {
                openUrl(promoApp.getUrl());
            } else {
                openPlayStore(promoApp.getPackageName());
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because onCreate runs before onCreateView and before any load callback
        // that reads it.
        hostActivity = getActivity();

    }

    /**
     * Tries a market: URI first; if no activity handles it, opens the same listing as an http
     * address in whatever app handles web links.
     */
    public final void openPlayStore(String packageName) {

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToStore = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToStore);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Hands the URL to whichever activity handles ACTION_VIEW for it.
     */
    public final void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }


    /**
     * Only stores the value; it is applied in the next onCreateView.
     */
    @Override
    public void setCornerRadius(int r) {
        this.cornerRadius = r;
    }
}
