package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import com.valmerix.callback.ItemClickListener;
import com.valmerix.class7.R;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.LoginHelper;
import com.valmerix.util.NonScrollExpandableListView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {

  private NestedScrollView scrollView;

  private LinearLayout contentContainer;
  private LinearLayout annualCard, biYearlyCard;
  private LinearLayout coursesSection, categoryCoursesLayout;
  private WebView webView;
  private CustomViewPager sliderViewPager;
  private NonScrollExpandableListView faqListView;

  private String courseId;
  private String catName;
  private String categoryId;
  private String inviteCode;
  private String loaderType;
  private boolean isRedirecting;
  private boolean isLoading;
  private boolean coursesViewed;
  private boolean applyEmoney;
  private boolean coursesExpanded;
  FirebaseAnalytics analytics;

  private ArrayList<Course> courses;
  private ArrayList<Slider> sliders;

  // Each entry pairs with the hint at the same index in reasonHints, so both arrays must keep the
  // same length and order.
  final String[] reasonOptions = {
      "I want something else",
      "I am not able to afford this",
      "I will buy later",
      "Show me the payment options",
      "Other Reasons"};
  final String[] reasonHints = {
      "What else do you need?",
      "What amount are you able to afford?",
      "Prices might rise soon! Any idea by when will you buy?",
      "",
      "Please specify your reason so that we can help you serve better\u2026"};

  double amountA = 0, amountC = 0, amountD = 0;
  private Handler handler;
  String referralCode, referralCodeText = "", themeMode;

  private TextView tvCountDown;
  private CountDownTimer countDownTimer;
  private TextView footerText;
  private TextView monthlyStrikePriceText;
  private TextView monthlyPriceText;
  private TextView annualPriceView;
  private TextView planSubtitleView;
  private TextView infinityMessageView;
  private TextView planText;
  private TextView headerText;
  String yearlyEndDate, biYearlyEndDate;
  int pendingPlanType;
  private String contactUs, sourceUrl;
  private Dialog couponDialog;
  private SubscriptionPaymentData paymentData;
  AlertDialog alertDialog, alertDialog2;

  // The timer and dialogs are stopped here so nothing ticks or stays attached to the window after
  // the activity is gone.
  @Override
  public void onDestroy() {
    if (countDownTimer != null)
      countDownTimer.cancel();
    if (couponDialog != null)
      couponDialog.dismiss();
    if (alertDialog != null)
      alertDialog.dismiss();
    if (alertDialog2 != null)
      alertDialog2.dismiss();

    LoginHelper.release();
    // The fullscreen flag is cleared before the superclass teardown.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    if (scrollView != null)
      scrollView.N(0, 0);
    // Without extras, the fields keep their earlier values and the data is still fetched below.
    if (intent.getExtras() != null) {
      // The id-like extras default to "0", while the campaign extras default to "".
      categoryId = intent.getExtras().getString("catId", "0");
      catName = intent.getExtras().getString("catName", "0");
      courseId = intent.getExtras().getString("courseId", "0");
      isRedirecting = intent.getExtras().getBoolean("scrollTo", false);
      inviteCode = intent.getExtras().getString("inviteCode", "");

      String url = intent.getExtras().getString("url", "");
      String source = intent.getExtras().getString("source", "");
      String medium = intent.getExtras().getString("medium", "");
      String campaign = intent.getExtras().getString("campaign", "");
      String referrer = intent.getExtras().getString("referrer", "");
      String adText = intent.getExtras().getString("ad_text", "");
      String id = intent.getExtras().getString("id", "");

      loaderType = intent.getExtras().getString("loader", "");
      applyEmoney = intent.getExtras().getBoolean("apply_emoney");
      this.contactUs = intent.getExtras().getString("contactUs", "0");
      StringBuilder stringBuilder = new StringBuilder();

      // Joins the non-empty campaign parameters, each followed by ';'
      if (!TextUtils.isEmpty(url))
        stringBuilder.append(url).append(";");
      if (!TextUtils.isEmpty(source))
        stringBuilder.append(source).append(";");
      if (!TextUtils.isEmpty(medium))
        stringBuilder.append(medium).append(";");
      if (!TextUtils.isEmpty(campaign))
        stringBuilder.append(campaign).append(";");
      if (!TextUtils.isEmpty(referrer))
        stringBuilder.append(referrer).append(";");
      if (!TextUtils.isEmpty(adText))
        stringBuilder.append(adText).append(";");
      if (!TextUtils.isEmpty(id))
        stringBuilder.append(id).append(";");
      // For url "a", an empty source and medium "m", this gives "a;m;". When every part is empty
      // it gives "".
      sourceUrl = stringBuilder.toString();
    }
    fetchSubscriptionData();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (webView != null) {
      pauseWebView();
      // pauseTimers pauses timers for every WebView in the process, not just this one, so onResume
      // must resume them.
      webView.pauseTimers();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (webView != null) {
      // Timers are resumed before the view itself resumes, the reverse of the order in onPause.
      webView.resumeTimers();
      webView.onResume();
    }
  }


  private class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
    private ArrayList<Course> courses;
    private ItemClickListener itemClickListener;
    /**
     * The row count is kept apart from the list size so setItemCount can show fewer rows. A null
     * list counts as 0.
     */
    private int itemCount;

    CourseAdapter(ArrayList<Course> courses, ItemClickListener itemClickListener) {
      this.courses = courses;
      this.itemClickListener = itemClickListener;
      itemCount = courses == null ? 0 : courses.size();
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {
      TextView titleView;
      TextView countView;
      ImageView imageView;

      CourseViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tvTitle);
        countView = itemView.findViewById(R.id.tvCourseCount);
        CardView cardView = itemView.findViewById(R.id.mCardView);
        imageView = itemView.findViewById(R.id.ivCourseImage);
      }
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_course_vertical, parent, false);
      final CourseViewHolder holder = new CourseViewHolder(view);
      // The listener is attached once per created view, not on each bind, so recycled rows do not
      // stack listeners.
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          itemClickListener.onItemClick(v, holder.j());
        }
      });
      return holder;
    }

    @Override
    public void onBindViewHolder(final CourseViewHolder holder, int position) {

      Course course = courses.get(position);

      // The image request is tied to this activity, so it is skipped once the activity is
      // finishing.
      if (!isFinishing())
        com.bumptech.glide.b_2.v(SubscriptionPaymentActivity.this).u(course.getImage()).h().Z(R.mipmap.no_image_icon).D0(holder.imageView);

      holder.titleView.setText(course.getTitle());
      // The shared "Includes" text is reused with its prefix removed, leaving only the counts.
      holder.countView.setText(AppUtils.getIncludesText(String.valueOf(course.getDocCount()), String.valueOf(course.getQuizCount()), String.valueOf(course.getVidCount())).replace("Includes: ", ""));
    }

    /**
     * This must stay at most courses.size(), because onBindViewHolder indexes the list by
     * position.
     */
    public void setItemCount(int itemCount) {
      this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
      return itemCount;
    }

  }

  private class FaqAdapter extends BaseExpandableListAdapter {
    private ArrayList<String> questions, answers;
    private boolean isDynamic;
    int groupCount;

    FaqAdapter(ArrayList<String> questions, ArrayList<String> answers, boolean isDynamic) {
      this.questions = questions;
      this.answers = answers;
      this.isDynamic = isDynamic;
    }

    /**
     * Dynamic lists show every question. Otherwise the count set through setGroupCount is used,
     * and it must not exceed questions.size().
     */
    @Override
    public int getGroupCount() {
      if (isDynamic)
        return questions == null ? 0 : questions.size();
      return groupCount;
    }

    /**
     * Each question has exactly one answer row, except group 5, which has none while it is shown
     * as locked.
     */
    @Override
    public int getChildrenCount(int i) {
      // themeMode is read only when the earlier terms are true, so it must be non-null in that
      // case.
      return coursesExpanded && i == 5 && !isDynamic &&
          (themeMode.equalsIgnoreCase("dark_mode_no") || pendingPlanType == 16) ? 0 : 1;
    }

    @Override
    public String getGroup(int i) {
      return questions.get(i);
    }

    /**
     * The child index is ignored because each group has a single answer.
     */
    @Override
    public String getChild(int i, int i1) {
      return answers.get(i);
    }

    public void setGroupCount(int groupCount) {
      this.groupCount = groupCount;
    }

    @Override
    public long getGroupId(int i) {
      return i;
    }

    @Override
    public long getChildId(int i, int i1) {
      return i1;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public View getGroupView(final int i, final boolean b, View view, ViewGroup viewGroup) {
      if (view == null)
        view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_faq_group, viewGroup, false);

      FrameLayout parentLayout = view.findViewById(R.id.rlParent);
      FrameLayout cardView = (CardView) view.findViewById(R.id.mCardView);
      if (isDynamic)
        cardView.setBackgroundColor(getResources().getColor(R.color.dialog_white));
      else
        cardView.setBackgroundColor(getResources().getColor(R.color.white));

      // This test must stay identical to the one in getChildrenCount, so a greyed-out row never
      // has an answer to expand.
      if (coursesExpanded && i == 5 && !isDynamic &&
          (themeMode.equalsIgnoreCase("dark_mode_no") || pendingPlanType == 16)) {
        // Recycled views may carry the locked state, so both branches reset enabled and
        // foreground.
        parentLayout.setEnabled(false);
        parentLayout.setForeground(d.h.e.a_2.f(SubscriptionPaymentActivity.this, R.drawable.ic_white_gradient));
      } else {
        parentLayout.setEnabled(true);
        parentLayout.setForeground(null);
      }

      TextView txtView = view.findViewById(R.id.tvFaqQuestion);
      String question = getGroup(i);
      txtView.setText(question);

      ImageView iconView = view.findViewById(R.id.ivArrow);

      if (b) {
        iconView.setImageResource(R.drawable.ic_keyboard_arrow_up_20dp_orange);

        String variant = "";

        // The indexes follow the fixed order of the static FAQ list. Any index above 11 logs an
        // empty variant.
        switch (i) {
          case 0:
            variant = "Sub_faq_what_is_valmerix_infinity";
            break;
          case 1:
            variant = "Sub_faq_is_there_a_limit";
            break;
          case 2:
            variant = "Sub_faq_what_is_level_of";
            break;
          case 3:
            variant = "Sub_faq_does_valmerix_offer";
            break;
          case 4:
            variant = "Sub_faq_will_all_of_the_courses";
            break;
          case 5:
            variant = "Sub_faq_do_i_need_to_buy";
            break;
          case 6:
            variant = "Sub_faq_should_i_join";
            break;
          case 7:
            variant = "Sub_faq_which_all_payment";
            break;
          case 8:
            variant = "Sub_faq_i_wasnt_able_to";
            break;
          case 9:
            variant = "Sub_faq_can_valmerix_be_used";
            break;
          case 10:
            variant = "Sub_faq_why_are_we_charging";
            break;
          case 11:
            variant = "Sub_faq_what_all_is_included";
            break;
        }


        Bundle b1 = new Bundle();
        b1.putString("Question", variant);
        analytics.logEvent("Sub_faq", b1);
        savePageEvent(question, variant);
      } else
        iconView.setImageResource(R.drawable.ic_arrow_down_orange);

      return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
      if (view == null)
        view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_faq_answer, viewGroup, false);

      TextView txtView = view.findViewById(R.id.tvFaqAnswer);
      String htmlText = getChild(i, i1);
      // HTML ignores plain newlines, so they become <br> to keep line breaks.
      htmlText = htmlText.replaceAll("\n", "<br>");

      try {
        Spanned spanned = AppUtils.fromHtml(htmlText);
        txtView.setText(AppUtils.trimSpanned(spanned, 0, spanned.length()));
      } catch (Exception ignored) {
        txtView.setText(htmlText);
      }
      // This makes links in the answer clickable.
      txtView.setMovementMethod(LinkMovementMethod.getInstance());
      return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
      return false;
    }
  }


  private class BannerPagerAdapter extends PagerAdapter {
    private ArrayList<Slider> slides;

    BannerPagerAdapter(ArrayList<Slider> slides) {
      this.slides = slides;
    }

    /**
     * slides must be non-null, because its size is read directly.
     */
    @Override
    public int getCount() {
      return slides.size();
    }

    /**
     * The page key is the inflated view itself, as returned by instantiateItem.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      final View view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_about_slider, container, false);

      TextView txtView = view.findViewById(R.id.tvAbout);
      ImageView iconView = view.findViewById(R.id.ivAbout);
      Slider slide = slides.get(position);

      txtView.setText(slide.getMainText());

      if (!isFinishing())
        com.bumptech.glide.b_2.v(SubscriptionPaymentActivity.this).t(slide.getImageResource()).D0(iconView);
      container.addView(view);

      return view;
    }

    /**
     * The view added in instantiateItem is removed here, so pages do not pile up in the container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }
  }
}
