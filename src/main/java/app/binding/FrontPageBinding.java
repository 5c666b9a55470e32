/*
 * Holds typed references to the views of the activity_front_page layout, so callers can reach them
 * without their own lookups. Instances come only from bind. Either inflate overload reaches bind
 * after inflating the layout, or a caller can use bind directly on a view it already has. bind
 * fetches each child by id in a fixed order, nests a CarbonProgressBarBinding for the
 * carbonProgressBarLayout child, and passes everything to the private constructor. If any child is
 * absent it throws instead of returning a partly filled object. Once built, every field is final,
 * so the references stay tied to that one view tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

/**
 * Keeps the views of one inflated tree. A new tree needs a new binding from bind or inflate,
 * because no field can be reassigned.
 */
public final class FrontPageBinding {
  /**
   * The top-level view of the layout. bind casts the view it was given to ConstraintLayout, so a
   * root of another type fails there with a ClassCastException rather than with the missing-view
   * message.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adsBanner;

  @NonNull
  public final ImageView brandLogo;

  /**
   * The four brandLogoGuideline fields are Guideline views, which position other children of a
   * ConstraintLayout but draw nothing themselves. bind still requires all four to be present.
   */
  @NonNull
  public final Guideline brandLogoGuidelineBottom;

  @NonNull
  public final Guideline brandLogoGuidelineEnd;

  @NonNull
  public final Guideline brandLogoGuidelineStart;

  @NonNull
  public final Guideline brandLogoGuidelineTop;

  @NonNull
  public final LinearLayout carbonProgressBar;

  /**
   * Unlike the other fields, this holds a nested binding rather than a view. bind finds the child
   * with id carbonProgressBarLayout and hands it to CarbonProgressBarBinding.bind, so that child's
   * own views are reached through this object.
   */
  @NonNull
  public final CarbonProgressBarBinding carbonProgressBarLayout;

  @NonNull
  public final ImageView companyLogo;

  @NonNull
  public final ImageView frontPageHeaderHelpIcon;

  @NonNull
  public final ConstraintLayout frontPageHeaderLayout;

  @NonNull
  public final ImageView headerBackgroundImage;

  @NonNull
  public final ConstraintLayout serviceSelectionHeader;

  @NonNull
  public final LinearLayout servicesListDirectionToggle;

  @NonNull
  public final ImageView servicesListDirectionToggleIcon;

  @NonNull
  public final LinearLayout servicesListDirectionToggleLayout;

  @NonNull
  public final LinearLayout servicesListEditSelector;

  @NonNull
  public final ImageView servicesListEditSelectorIconContent;

  @NonNull
  public final RelativeLayout servicesListEditSelectorIconLayout;

  @NonNull
  public final ImageView servicesListEditSelectorIconOutline;

  @NonNull
  public final TextView servicesListEditSelectorText;

  @NonNull
  public final LinearLayout servicesListFavoritesSelector;

  @NonNull
  public final ImageView servicesListFavoritesSelectorIconContent;

  @NonNull
  public final RelativeLayout servicesListFavoritesSelectorIconLayout;

  @NonNull
  public final ImageView servicesListFavoritesSelectorIconOutline;

  @NonNull
  public final TextView servicesListFavoritesSelectorText;

  @NonNull
  public final LinearLayout servicesListGridToggle;

  @NonNull
  public final ImageView servicesListGridToggleIcon;

  /**
   * The list of services. bind only locates and casts it, so setting an adapter and layout manager
   * is left to whoever uses the binding.
   */
  @NonNull
  public final RecyclerView servicesSelectionList;

  /**
   * Private, so bind is the only way to create an instance. It receives only views that bind has
   * already checked to be non-null, which keeps the NonNull marks on the fields true.
   */
  private FrontPageBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout adsBanner,
      @NonNull ImageView brandLogo, @NonNull Guideline brandLogoGuidelineBottom,
      @NonNull Guideline brandLogoGuidelineEnd, @NonNull Guideline brandLogoGuidelineStart,
      @NonNull Guideline brandLogoGuidelineTop, @NonNull LinearLayout carbonProgressBar,
      @NonNull CarbonProgressBarBinding carbonProgressBarLayout, @NonNull ImageView companyLogo,
      @NonNull ImageView frontPageHeaderHelpIcon,
      @NonNull ConstraintLayout frontPageHeaderLayout, @NonNull ImageView headerBackgroundImage,
      @NonNull ConstraintLayout serviceSelectionHeader,
      @NonNull LinearLayout servicesListDirectionToggle,
      @NonNull ImageView servicesListDirectionToggleIcon,
      @NonNull LinearLayout servicesListDirectionToggleLayout,
      @NonNull LinearLayout servicesListEditSelector,
      @NonNull ImageView servicesListEditSelectorIconContent,
      @NonNull RelativeLayout servicesListEditSelectorIconLayout,
      @NonNull ImageView servicesListEditSelectorIconOutline,
      @NonNull TextView servicesListEditSelectorText,
      @NonNull LinearLayout servicesListFavoritesSelector,
      @NonNull ImageView servicesListFavoritesSelectorIconContent,
      @NonNull RelativeLayout servicesListFavoritesSelectorIconLayout,
      @NonNull ImageView servicesListFavoritesSelectorIconOutline,
      @NonNull TextView servicesListFavoritesSelectorText,
      @NonNull LinearLayout servicesListGridToggle,
      @NonNull ImageView servicesListGridToggleIcon,
      @NonNull RecyclerView servicesSelectionList) {
    this.rootView = rootView;
    this.adsBanner = adsBanner;
    this.brandLogo = brandLogo;
    this.brandLogoGuidelineBottom = brandLogoGuidelineBottom;
    this.brandLogoGuidelineEnd = brandLogoGuidelineEnd;
    this.brandLogoGuidelineStart = brandLogoGuidelineStart;
    this.brandLogoGuidelineTop = brandLogoGuidelineTop;
    this.carbonProgressBar = carbonProgressBar;
    this.carbonProgressBarLayout = carbonProgressBarLayout;
    this.companyLogo = companyLogo;
    this.frontPageHeaderHelpIcon = frontPageHeaderHelpIcon;
    this.frontPageHeaderLayout = frontPageHeaderLayout;
    this.headerBackgroundImage = headerBackgroundImage;
    this.serviceSelectionHeader = serviceSelectionHeader;
    this.servicesListDirectionToggle = servicesListDirectionToggle;
    this.servicesListDirectionToggleIcon = servicesListDirectionToggleIcon;
    this.servicesListDirectionToggleLayout = servicesListDirectionToggleLayout;
    this.servicesListEditSelector = servicesListEditSelector;
    this.servicesListEditSelectorIconContent = servicesListEditSelectorIconContent;
    this.servicesListEditSelectorIconLayout = servicesListEditSelectorIconLayout;
    this.servicesListEditSelectorIconOutline = servicesListEditSelectorIconOutline;
    this.servicesListEditSelectorText = servicesListEditSelectorText;
    this.servicesListFavoritesSelector = servicesListFavoritesSelector;
    this.servicesListFavoritesSelectorIconContent = servicesListFavoritesSelectorIconContent;
    this.servicesListFavoritesSelectorIconLayout = servicesListFavoritesSelectorIconLayout;
    this.servicesListFavoritesSelectorIconOutline = servicesListFavoritesSelectorIconOutline;
    this.servicesListFavoritesSelectorText = servicesListFavoritesSelectorText;
    this.servicesListGridToggle = servicesListGridToggle;
    this.servicesListGridToggleIcon = servicesListGridToggleIcon;
    this.servicesSelectionList = servicesSelectionList;
  }

  /**
   * Returns the view that was passed to bind, cast to ConstraintLayout. Repeated calls give the
   * same object.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attaching. The resulting root then has no layout
   * params derived from a parent.
   */
  @NonNull
  public static FrontPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_front_page and binds it. When attachToParent is true, parent must be
   * non-null, because parent.addView is then called on it; a null parent in that case throws a
   * NullPointerException.
   */
  @NonNull
  public static FrontPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, even when parent is given, so parent only
    // supplies the layout params for root. With attaching set to true, inflate would return parent
    // instead of the new root, and bind would then search the wrong view. Attaching, when asked
    // for, happens in the next step through addView.
    View root = inflater.inflate(R.layout.activity_front_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding over an already inflated view whose children carry the ids below. It looks
   * them up in the listed order and casts each one to its expected type, so a child of the wrong
   * type fails with a ClassCastException, not with the missing-view message. For example, if
   * adsBanner is present but brandLogo is not, the checks stop at brandLogo and the message names
   * that id.
   */
  @NonNull
  public static FrontPageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported.
    int id;
    // id is declared outside the labeled block so that after a break it still holds the id whose
    // lookup failed. The block returns on success, so the code after it runs only after a break.
    missingId: {
      id = R.id.adsBanner;
      LinearLayout adsBanner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (adsBanner == null) {
        break missingId;
      }

      id = R.id.brandLogo;
      ImageView brandLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      id = R.id.brandLogoGuidelineBottom;
      Guideline brandLogoGuidelineBottom = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (brandLogoGuidelineBottom == null) {
        break missingId;
      }

      id = R.id.brandLogoGuidelineEnd;
      Guideline brandLogoGuidelineEnd = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (brandLogoGuidelineEnd == null) {
        break missingId;
      }

      id = R.id.brandLogoGuidelineStart;
      Guideline brandLogoGuidelineStart = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (brandLogoGuidelineStart == null) {
        break missingId;
      }

      id = R.id.brandLogoGuidelineTop;
      Guideline brandLogoGuidelineTop = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (brandLogoGuidelineTop == null) {
        break missingId;
      }

      id = R.id.carbonProgressBar;
      LinearLayout carbonProgressBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (carbonProgressBar == null) {
        break missingId;
      }

      id = R.id.carbonProgressBarLayout;
      // This child is fetched as a plain View because it is not kept itself. Only the nested
      // binding built from it in the next step is stored.
      View carbonProgressBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (carbonProgressBarLayout == null) {
        break missingId;
      }
      // This method checks only that the carbonProgressBarLayout child exists. Any requirements on
      // that nested layout's own children are left to CarbonProgressBarBinding.bind.
      CarbonProgressBarBinding binding_carbonProgressBarLayout = CarbonProgressBarBinding.bind(carbonProgressBarLayout);

      id = R.id.companyLogo;
      ImageView companyLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (companyLogo == null) {
        break missingId;
      }

      id = R.id.frontPageHeaderHelpIcon;
      ImageView frontPageHeaderHelpIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (frontPageHeaderHelpIcon == null) {
        break missingId;
      }

      id = R.id.frontPageHeaderLayout;
      ConstraintLayout frontPageHeaderLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (frontPageHeaderLayout == null) {
        break missingId;
      }

      id = R.id.headerBackgroundImage;
      ImageView headerBackgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (headerBackgroundImage == null) {
        break missingId;
      }

      id = R.id.serviceSelectionHeader;
      ConstraintLayout serviceSelectionHeader = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (serviceSelectionHeader == null) {
        break missingId;
      }

      id = R.id.servicesListDirectionToggle;
      LinearLayout servicesListDirectionToggle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesListDirectionToggle == null) {
        break missingId;
      }

      id = R.id.servicesListDirectionToggleIcon;
      ImageView servicesListDirectionToggleIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (servicesListDirectionToggleIcon == null) {
        break missingId;
      }

      id = R.id.servicesListDirectionToggleLayout;
      LinearLayout servicesListDirectionToggleLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesListDirectionToggleLayout == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelector;
      LinearLayout servicesListEditSelector = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelector == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelectorIconContent;
      ImageView servicesListEditSelectorIconContent = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelectorIconContent == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelectorIconLayout;
      RelativeLayout servicesListEditSelectorIconLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelectorIconLayout == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelectorIconOutline;
      ImageView servicesListEditSelectorIconOutline = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelectorIconOutline == null) {
        break missingId;
      }

      id = R.id.servicesListEditSelectorText;
      TextView servicesListEditSelectorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (servicesListEditSelectorText == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelector;
      LinearLayout servicesListFavoritesSelector = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelector == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelectorIconContent;
      ImageView servicesListFavoritesSelectorIconContent = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelectorIconContent == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelectorIconLayout;
      RelativeLayout servicesListFavoritesSelectorIconLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelectorIconLayout == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelectorIconOutline;
      ImageView servicesListFavoritesSelectorIconOutline = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelectorIconOutline == null) {
        break missingId;
      }

      id = R.id.servicesListFavoritesSelectorText;
      TextView servicesListFavoritesSelectorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (servicesListFavoritesSelectorText == null) {
        break missingId;
      }

      id = R.id.servicesListGridToggle;
      LinearLayout servicesListGridToggle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesListGridToggle == null) {
        break missingId;
      }

      id = R.id.servicesListGridToggleIcon;
      ImageView servicesListGridToggleIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (servicesListGridToggleIcon == null) {
        break missingId;
      }

      id = R.id.servicesSelectionList;
      RecyclerView servicesSelectionList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (servicesSelectionList == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. The root cast to ConstraintLayout
      // happens here, after all children have been checked.
      return new FrontPageBinding((ConstraintLayout) rootView, adsBanner, brandLogo,
          brandLogoGuidelineBottom, brandLogoGuidelineEnd, brandLogoGuidelineStart,
          brandLogoGuidelineTop, carbonProgressBar, binding_carbonProgressBarLayout, companyLogo,
          frontPageHeaderHelpIcon, frontPageHeaderLayout, headerBackgroundImage,
          serviceSelectionHeader, servicesListDirectionToggle, servicesListDirectionToggleIcon,
          servicesListDirectionToggleLayout, servicesListEditSelector,
          servicesListEditSelectorIconContent, servicesListEditSelectorIconLayout,
          servicesListEditSelectorIconOutline, servicesListEditSelectorText,
          servicesListFavoritesSelector, servicesListFavoritesSelectorIconContent,
          servicesListFavoritesSelectorIconLayout, servicesListFavoritesSelectorIconOutline,
          servicesListFavoritesSelectorText, servicesListGridToggle, servicesListGridToggleIcon,
          servicesSelectionList);
    }
    // getResourceName turns the numeric id held in id into its full name, of the form
    // package:id/entry; for example, the name ends in id/brandLogo when brandLogo was missing. It
    // throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked exception carrying the missing id's name. Callers of bind and
    // inflate get no binding at all in that case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
