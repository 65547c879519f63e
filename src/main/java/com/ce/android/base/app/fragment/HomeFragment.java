/*
 * Home screen that cross-fades two stacked ImageViews through four background drawables and
 * alternates two banner caption views, driven by Handler runnables. When home animation is
 * enabled, onViewCreated shows the first image and posts timer. Every 4000 ms, timer loads the
 * next image into the slide not last shown, flips lastSlide, and posts transparencyTimer 1500 ms
 * later to clear the previous slide. The view can also show a help dialog on first launch for
 * English and an optional location link. onDestroyView removes both pending runnables.
 */
package com.ce.android.base.app.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.Vector;

/**
 * Fragment used to control the home screen page.
 */
public class HomeFragment extends BaseFragment {
    ImageView slideOne;
    ImageView slideTwo;
    /**
     * Points at whichever slide holds the current image. timer writes the next image into the
     * other slide, then moves this reference to it.
     */
    ImageView lastSlide;
    ImageView bannerTextOne;
    ImageView bannertextTwo;


    /**
     * Filled in onCreate, each with four drawable ids.
     */
    Vector<Integer> imageIds;
    Vector<Integer> bannerIds;

    /**
     * Both counters advance together on every tick and are never reset. The next index is (count +
     * 1) % size: count 0 gives index 1, and count 3 gives index 0.
     */
    int count = 0;
    int bannerCount = 0;

    /**
     * Both handlers run their runnables on the thread that created the fragment, which is where
     * the views are changed.
     */
    private Handler transparencyHandler = new Handler();
    private Handler timerHandler = new Handler();
    private Runnable transparencyTimer = new Runnable() {

        @Override
        public void run() {
            // This runs 1500 ms after timer has flipped lastSlide, so it clears the slide that is
            // not lastSlide, the one showing the previous image.
            if (lastSlide == slideOne) {
                slideTwo.setBackgroundColor(getResources().getColor(R.color.transparent));
                slideTwo.setImageResource(0);
            } else {
                slideOne.setBackgroundColor(getResources().getColor(R.color.transparent));
                slideOne.setImageResource(0);
            }
        }

    };

    private Runnable timer = new Runnable() {
        @Override
        public void run() {

            // When the fragment has no activity, neither branch runs, but the counters still
            // advance and both runnables are posted again.
            if (lastSlide == slideOne && getActivity() != null) {
                // Setting resource 0 clears the old image before the next one is loaded.
                slideTwo.setImageResource(0);
                slideTwo.setImageResource(imageIds.get((int) (count + 1)
                        % imageIds.size()));
                slideTwo.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_fade_out));

                lastSlide = slideTwo;

                // The banner index wraps at imageIds.size(); both vectors hold four entries, so
                // each caption stays paired with its image.
                bannerTextOne.setImageResource(bannerIds.get((int) (bannerCount + 1)
                        % imageIds.size()));
                bannertextTwo.setVisibility(View.INVISIBLE);
                bannerTextOne.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_slide_left));
                bannerTextOne.setVisibility(View.VISIBLE);
            } else if (getActivity() != null) {
                slideOne.setImageResource(0);
                slideOne.setImageResource(imageIds.get((int) (count + 1)
                        % imageIds.size()));
                slideOne.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.home_fade_in));

                lastSlide = slideOne;

                bannertextTwo.setImageResource(bannerIds.get((int) (bannerCount + 1)
                        % imageIds.size()));
                bannerTextOne.setVisibility(View.INVISIBLE);
                bannertextTwo.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_slide_right));
                bannertextTwo.setVisibility(View.VISIBLE);
            }

            count++;
            bannerCount++;
            // The runnable reposts itself, making an endless 4000 ms loop until onDestroyView
            // removes it.
            transparencyHandler.postDelayed(transparencyTimer, 1500);
            timerHandler.postDelayed(timer, 4000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageIds = new Vector<Integer>();


        bannerIds = new Vector<Integer>();
        bannerIds.add(R.drawable.ic_cap_1);
        bannerIds.add(R.drawable.ic_cap_2);
        bannerIds.add(R.drawable.ic_cap_3);
        bannerIds.add(R.drawable.ic_cap_4);

        // Adding images to the imageIds vector
        imageIds.add(R.drawable.sign_in_bg);
        imageIds.add(R.drawable.ic_photo2);
        imageIds.add(R.drawable.ic_photo3);
        imageIds.add(R.drawable.ic_photo4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);

        slideOne = (ImageView) view.findViewById(R.id.slide_one);
        slideTwo = (ImageView) view.findViewById(R.id.slide_two);
        bannerTextOne = (ImageView) view.findViewById(R.id.banner_one);
        bannertextTwo = (ImageView) view.findViewById(R.id.banner_two);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHelpEnable()) {
            final ImageView question = (ImageView) view.findViewById(R.id.img_help_question);
            question.setContentDescription(getString(R.string.accessibility_help));
            // The help question is shown only for the English language code; for any other
            // language it is hidden.
            if (IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().equalsIgnoreCase("EN")) {
                if (question != null) {
                    // On first launch the question icon is hidden and the help dialog opens. The
                    // close listener shows the icon again once the dialog is destroyed.
                    if (CommonUtils.isFirstLaunch(getActivity())) {
                        question.setVisibility(View.GONE);
                        CommonUtils.setFirstLaunch(getActivity());
                        final FragmentManager fragmentManager = getFragmentManager();
                        final HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
                        helpDialogFragment.show(fragmentManager, "fragment_edit_name");
                        helpDialogFragment.setHelpViewCloseListener(new HelpDialogFragment.HelpViewCloseListener() {
                            @Override
                            public void onHelpViewCloseListener() {
                                question.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        question.setVisibility(View.VISIBLE);
                    }
                    question.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final FragmentManager fragmentManager = getFragmentManager();
                            final HelpDialogFragment helpDialogFragment = new HelpDialogFragment();
                            helpDialogFragment.show(fragmentManager, "fragment_edit_name");
                            // INVISIBLE keeps the icon's layout space while the dialog is open;
                            // the close listener restores it.
                            question.setVisibility(View.INVISIBLE);
                            helpDialogFragment.setHelpViewCloseListener(new HelpDialogFragment.HelpViewCloseListener() {
                                @Override
                                public void onHelpViewCloseListener() {
                                    question.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    });
                }
            } else {
                question.setVisibility(View.GONE);
            }

        }

        // If {@link HomeScreenViewLocationLinkEnabled} value is true for current client, show the location screen link.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHomeScreenViewLocationLinkEnabled()) {

            // Show the location link
            final RelativeLayout locationScreenLinkRelativeLayout =
                    (RelativeLayout) view.findViewById(R.id.home_fragment_location_link_relative_layout);
            locationScreenLinkRelativeLayout.setVisibility(View.VISIBLE);

            final TextView linkToLocationScreenTextView = (TextView) view.findViewById(R.id.home_fragment_link_to_location);
            linkToLocationScreenTextView.setText(getResources().getString(R.string.fragment_home_view_location_link_text));
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToLocationScreenTextView,
                    TextViewUtils.TextViewTypes.LINKS);

            linkToLocationScreenTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tapped link is highlighted and made unclickable so repeated taps don't
                    // request the location screen again.
                    Spannable spannable =
                            Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.fragment_home_view_location_link_text)));
					spannable.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spannable.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToLocationScreenTextView.setText(spannable);
                    linkToLocationScreenTextView.setClickable(false);

                    if (baseFragmentStatusListener != null) {
                        baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_LOCATION);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When animation is off, timer is never posted, a static background is used, and both
        // banners are removed from the layout.
        if (IncentivioAplication.getIncentivioAplicationInstance().isEnableHomeScreenAnimation()) {

            slideOne.setImageResource(imageIds.get(0));
            slideOne.setScaleType(ImageView.ScaleType.CENTER_CROP);

            bannerTextOne.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.banner_slide_left));

            lastSlide = slideOne;

            // The first change happens 4000 ms after the view is created.
            timerHandler.postDelayed(timer, 4000);
            bannertextTwo.setVisibility(View.INVISIBLE);
        }else{
            slideOne.setImageResource(R.drawable.app_bg);
            bannerTextOne.setVisibility(View.GONE);
            bannertextTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The slide timers end with the view; onViewCreated starts them again.
        timerHandler.removeCallbacks(timer);
        // Both runnables are removed so none can touch this view's ImageViews after it is
        // destroyed.
        transparencyHandler.removeCallbacks(transparencyTimer);
        super.onDestroyView();
    }
}
