/*
 * Lays out a TopOn native ad in the qfq_topon_native_ad_item layout. It does this either as an
 * express template view filling the image area or as a self-rendered ad built from title,
 * description, icon, main image, call-to-action, source and ad-choice logo. createView inflates
 * the layout and renderAdView fills it. renderAdView first clears text and child views so a reused
 * view keeps no old content, then collects the views that should take clicks into clickViews and
 * hands them to setClickViews.
 */
package ad.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeImageView;
import com.ofm.nativead.api.OfmFeedInfo;
import com.ofm.nativead.api.OfmNativeAdRender;
import com.tortaren.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class TopOnNativeAdRender extends OfmNativeAdRender {

    /**
     * Views added here are passed to setClickViews at the end of each self-rendered renderAdView.
     */
    public List<View> clickViews = new ArrayList<>();
    public Context mContext;

    public TopOnNativeAdRender(Context context) {
        super();
        this.mContext= context;
    }

    @Override
    public View createView(Context context) {
        // Inflates with the constructor's context rather than the argument, and with no parent;
        // the layout resource id is then given to setParentViewId.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.qfq_topon_native_ad_item, null);
        setParentViewId(R.layout.qfq_topon_native_ad_item);
        return convertView;
    }

    @Override
    public void renderAdView(View convertView, OfmFeedInfo nativeAd) {
        TextView titleView = convertView.findViewById(R.id.native_ad_title);
        TextView contentView = convertView.findViewById(R.id.native_ad_desc);
        TextView callToActionBtn = convertView.findViewById(R.id.native_ad_install_btn);
        TextView sourceView = convertView.findViewById(R.id.native_ad_from);
        FrameLayout mainImageContainer = convertView.findViewById(R.id.native_ad_content_image_area);
        FrameLayout iconImageContainer = convertView.findViewById(R.id.native_ad_image);
        ATNativeImageView logoView = convertView.findViewById(R.id.native_ad_logo);

        //Set Title view id
        setTitleViewId(R.id.native_ad_title);
        //Set content view id
        setDescriptionViewId(R.id.native_ad_desc);
        //Set ctaView view id
        setCalltoActionViewId(R.id.native_ad_install_btn);
        //Set source view id
        setSourceViewId(R.id.native_ad_from);
        //Set main image container id
        setMainImageViewId(R.id.native_ad_content_image_area);
        // clear  data
        titleView.setText("");
        contentView.setText("");
        callToActionBtn.setText("");
        sourceView.setText("");
        titleView.setText("");
        // Old icon, media and image children are removed before new ones are added, so a render
        // leaves at most one child in each container.
        mainImageContainer.removeAllViews();
        iconImageContainer.removeAllViews();
        logoView.setImageDrawable(null);
        // Fetched before branching so that both paths can use it; the width passed is the
        // container's current width, which View.getWidth reports as 0 before the container has
        // been laid out.
        View mediaView = nativeAd.getAdMediaView(mainImageContainer, mainImageContainer.getWidth());
        // An express ad brings its own template, so the title, description, button, logo and icon
        // are hidden, and the media view spans the width at its own height.
        if (nativeAd.isNativeExpress()) {
            titleView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            callToActionBtn.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            iconImageContainer.setVisibility(View.GONE);
            // A View can have only one parent, so it is detached from any earlier container first;
            // addView would otherwise throw IllegalStateException.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            mainImageContainer.addView(mediaView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The express template is the whole ad: the self-rendered views below stay hidden.
            return;
        }
        // Visibility is restored here because an earlier express render on the same view may have
        // set these to GONE.
        titleView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        callToActionBtn.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        iconImageContainer.setVisibility(View.VISIBLE);

        View adIconView = nativeAd.getAdIconView();
        ATNativeImageView imageView = new ATNativeImageView(mContext);
        //ad icon
        if (adIconView == null) {
            // With no SDK-supplied icon view, the icon is loaded from its URL into an
            // ATNativeImageView, which is also made clickable.
            iconImageContainer.addView(imageView);
            imageView.setImage(nativeAd.getIconImageUrl());
            clickViews.add(imageView);
        } else {
            iconImageContainer.addView(adIconView);
        }

        //ad choice logo
        if (!TextUtils.isEmpty(nativeAd.getAdChoiceIconUrl())) {
            // The ad-choice logo is set only when its URL is non-empty; otherwise it keeps the
            // null drawable from the clearing above.
            logoView.setImage(nativeAd.getAdChoiceIconUrl());
        }

        //main image container
        if (mediaView != null) {
            // A media view fills the whole image area; without one, the main image URL is loaded
            // into a new ATNativeImageView that is also made clickable.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            mainImageContainer.addView(mediaView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            //main image
            ATNativeImageView mainImageView = new ATNativeImageView(mContext);
            mainImageView.setImage(nativeAd.getMainImageUrl());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainImageView.setLayoutParams(params);
            mainImageContainer.addView(mainImageView, params);
            clickViews.add(mainImageView);
        }

        //title
        titleView.setText(nativeAd.getTitle());

        //conent
        contentView.setText(nativeAd.getDescriptionText());

        //cta button
        if (!TextUtils.isEmpty(nativeAd.getCallToActionText())) {
            // The button is shown and made clickable only when call-to-action text exists.
            callToActionBtn.setVisibility(View.VISIBLE);
            callToActionBtn.setText(nativeAd.getCallToActionText());
            clickViews.add(callToActionBtn);
        } else {
            callToActionBtn.setVisibility(View.GONE);
        }

        //ad source
        if (!TextUtils.isEmpty(nativeAd.getAdFrom())) {
            // An empty or null source text hides the label instead of showing a blank line.
            sourceView.setText(nativeAd.getAdFrom() == null ? "" : nativeAd.getAdFrom());
            sourceView.setVisibility(View.VISIBLE);
        } else {
            sourceView.setVisibility(View.GONE);
        }
        //Register the views that respond to ad clicks.
        clickViews.add(titleView);
        clickViews.add(contentView);
        // Title and description are always clickable; the list may also hold the icon image, the
        // main image and the button.
        setClickViews(clickViews);
    }
}
