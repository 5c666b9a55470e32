/*
 * Takes the permissions screen layout, once it has been inflated, and exposes its views as typed,
 * non-null fields, so callers do not look up ids again. The inflate method builds the view tree
 * and passes it to bind, or a caller can call bind on a tree it already holds. bind resolves every
 * id in a fixed order and only then calls the private constructor, which just stores the
 * references. An instance is never partly filled: the first id that cannot be found stops bind
 * with a NullPointerException naming that id. After construction the instance holds no other state
 * and does no further lookups.
 */
package app.binding;

/**
 * View binding for {@code res/layout/fragment_permissions.xml}.
 */
public final class PermissionsBinding {
    /**
     * Root of the wrapped tree, private and reached through getRoot. bind passes this same object
     * to every lookup, so each other field is a descendant of it, except contentLayout, which is
     * this very view.
     */
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    /**
     * The first of 51 public view fields. Each is final, so callers can use the views but cannot
     * reassign the fields. Removing a view from the layout means removing its field, its
     * constructor parameter, its lookup and its argument in bind together, or bind will throw on
     * every call. The seven activityTracking fields hold a CardView, two LinearLayouts, two
     * TextViews and an ImageView pair whose names end in Off and On.
     */
    @androidx.annotation.NonNull
    public final android.widget.ImageView activityTrackingOffIcon;

    @androidx.annotation.NonNull
    public final android.widget.ImageView activityTrackingOnIcon;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout activityTrackingPermissionDescriptionLayout;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout activityTrackingPermissionHeaderLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView activityTrackingPermissionHeaderText;

    /**
     * One of six CardView fields, with backgroundLocationPermissionLayout,
     * batteryPermissionLayout, locationPermissionLayout, notificationsPermissionLayout and
     * welcomeLayout. bind casts the view found under each such id to CardView.
     */
    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView activityTrackingPermissionLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView activityTrackingPermissionText;

    /**
     * The background, battery, location and notification groups each have a chevron ImageView, and
     * trackingChevron is a fifth. These five share a type, so only their position keeps them apart
     * in the constructor call, not the compiler.
     */
    @androidx.annotation.NonNull
    public final android.widget.ImageView backgroundChevron;

    /**
     * The backgroundLocation fields follow the same pattern as the other cards. Their text field
     * is named backgroundLocationTrackingPermissionText and the Off/On pair is backgroundOffIcon
     * and backgroundOnIcon. Each name must match its id in R.id exactly, because bind looks them
     * up by those names.
     */
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout backgroundLocationPermissionDescriptionLayout;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout backgroundLocationPermissionHeaderLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView backgroundLocationPermissionHeaderText;

    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView backgroundLocationPermissionLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView backgroundLocationTrackingPermissionText;

    @androidx.annotation.NonNull
    public final android.widget.ImageView backgroundOffIcon;

    @androidx.annotation.NonNull
    public final android.widget.ImageView backgroundOnIcon;

    /**
     * batteryPermissionDescriptionText makes the battery group the only one with a description
     * TextView. It is also the only card group here without a header TextView. Its Off/On pair is
     * named batteryOptimizationsOffIcon and batteryOptimizationsOnIcon.
     */
    @androidx.annotation.NonNull
    public final android.widget.ImageView batteryChevron;

    @androidx.annotation.NonNull
    public final android.widget.ImageView batteryOptimizationsOffIcon;

    @androidx.annotation.NonNull
    public final android.widget.ImageView batteryOptimizationsOnIcon;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout batteryPermissionDescriptionLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView batteryPermissionDescriptionText;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout batteryPermissionHeaderLayout;

    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView batteryPermissionLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView batteryPermissionText;

    /**
     * continueButton is the only Button field. buttonBarLayout is one of the plain LinearLayout
     * fields.
     */
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout buttonBarLayout;

    @androidx.annotation.NonNull
    public final android.widget.Button continueButton;

    /**
     * Typed ImageView, and bind casts the view found under the imageLayout id to that type.
     */
    @androidx.annotation.NonNull
    public final android.widget.ImageView imageLayout;

    @androidx.annotation.NonNull
    public final android.widget.ImageView locationChevron;

    @androidx.annotation.NonNull
    public final android.widget.ImageView locationOffIcon;

    @androidx.annotation.NonNull
    public final android.widget.ImageView locationOnIcon;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout locationPermissionDescriptionLayout;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout locationPermissionHeaderLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView locationPermissionHeaderText;

    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView locationPermissionLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView locationPermissionText;

    /**
     * Six fields in this group use the notification prefix and two use notifications (the header
     * layout and the CardView). Each matches its own id spelling in R.id, so the two spellings
     * cannot be unified without changing the layout ids as well.
     */
    @androidx.annotation.NonNull
    public final android.widget.ImageView notificationChevron;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout notificationDescriptionLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView notificationHeaderText;

    @androidx.annotation.NonNull
    public final android.widget.ImageView notificationOffIcon;

    @androidx.annotation.NonNull
    public final android.widget.ImageView notificationOnIcon;

    @androidx.annotation.NonNull
    public final android.widget.TextView notificationPermissionText;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout notificationsPermissionHeaderLayout;

    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView notificationsPermissionLayout;

    @androidx.annotation.NonNull
    public final android.widget.LinearLayout permissionHeader;

    /**
     * Public alias of the root. bind casts the root view itself into this field instead of looking
     * up a child, so contentLayout and getRoot() return the same object.
     */
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

    /**
     * permissionsScrollView is the only ScrollView field.
     */
    @androidx.annotation.NonNull
    public final android.widget.ScrollView permissionsScrollView;

    @androidx.annotation.NonNull
    public final android.widget.ImageView trackingChevron;

    /**
     * The five welcome fields are a CardView, a header LinearLayout with its TextView, an icon
     * ImageView and a body TextView.
     */
    @androidx.annotation.NonNull
    public final android.widget.LinearLayout welcomeHeaderLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView welcomeHeaderText;

    @androidx.annotation.NonNull
    public final android.widget.ImageView welcomeIcon;

    @androidx.annotation.NonNull
    public final androidx.cardview.widget.CardView welcomeLayout;

    @androidx.annotation.NonNull
    public final android.widget.TextView welcomeText;

    /**
     * Private, so instances come only from bind, which has already made sure every argument is
     * non-null and was found under the given root. The constructor itself checks nothing and only
     * stores references. Its 52 parameters are the root followed by the 51 fields in declaration
     * order.
     */
    private PermissionsBinding(@androidx.annotation.NonNull final androidx.constraintlayout.widget.ConstraintLayout rootView,
        @androidx.annotation.NonNull final android.widget.ImageView activityTrackingOffIcon,
        @androidx.annotation.NonNull final android.widget.ImageView activityTrackingOnIcon,
        @androidx.annotation.NonNull final android.widget.LinearLayout activityTrackingPermissionDescriptionLayout,
        @androidx.annotation.NonNull final android.widget.LinearLayout activityTrackingPermissionHeaderLayout,
        @androidx.annotation.NonNull final android.widget.TextView activityTrackingPermissionHeaderText,
        @androidx.annotation.NonNull final androidx.cardview.widget.CardView activityTrackingPermissionLayout,
        @androidx.annotation.NonNull final android.widget.TextView activityTrackingPermissionText,
        @androidx.annotation.NonNull final android.widget.ImageView backgroundChevron,
        @androidx.annotation.NonNull final android.widget.LinearLayout backgroundLocationPermissionDescriptionLayout,
        @androidx.annotation.NonNull final android.widget.LinearLayout backgroundLocationPermissionHeaderLayout,
        @androidx.annotation.NonNull final android.widget.TextView backgroundLocationPermissionHeaderText,
        @androidx.annotation.NonNull final androidx.cardview.widget.CardView backgroundLocationPermissionLayout,
        @androidx.annotation.NonNull final android.widget.TextView backgroundLocationTrackingPermissionText,
        @androidx.annotation.NonNull final android.widget.ImageView backgroundOffIcon,
        @androidx.annotation.NonNull final android.widget.ImageView backgroundOnIcon,
        @androidx.annotation.NonNull final android.widget.ImageView batteryChevron,
        @androidx.annotation.NonNull final android.widget.ImageView batteryOptimizationsOffIcon,
        @androidx.annotation.NonNull final android.widget.ImageView batteryOptimizationsOnIcon,
        @androidx.annotation.NonNull final android.widget.LinearLayout batteryPermissionDescriptionLayout,
        @androidx.annotation.NonNull final android.widget.TextView batteryPermissionDescriptionText,
        @androidx.annotation.NonNull final android.widget.LinearLayout batteryPermissionHeaderLayout,
        @androidx.annotation.NonNull final androidx.cardview.widget.CardView batteryPermissionLayout,
        @androidx.annotation.NonNull final android.widget.TextView batteryPermissionText,
        @androidx.annotation.NonNull final android.widget.LinearLayout buttonBarLayout,
        @androidx.annotation.NonNull final android.widget.Button continueButton,
        @androidx.annotation.NonNull final android.widget.ImageView imageLayout,
        @androidx.annotation.NonNull final android.widget.ImageView locationChevron,
        @androidx.annotation.NonNull final android.widget.ImageView locationOffIcon,
        @androidx.annotation.NonNull final android.widget.ImageView locationOnIcon,
        @androidx.annotation.NonNull final android.widget.LinearLayout locationPermissionDescriptionLayout,
        @androidx.annotation.NonNull final android.widget.LinearLayout locationPermissionHeaderLayout,
        @androidx.annotation.NonNull final android.widget.TextView locationPermissionHeaderText,
        @androidx.annotation.NonNull final androidx.cardview.widget.CardView locationPermissionLayout,
        @androidx.annotation.NonNull final android.widget.TextView locationPermissionText,
        @androidx.annotation.NonNull final android.widget.ImageView notificationChevron,
        @androidx.annotation.NonNull final android.widget.LinearLayout notificationDescriptionLayout,
        @androidx.annotation.NonNull final android.widget.TextView notificationHeaderText,
        @androidx.annotation.NonNull final android.widget.ImageView notificationOffIcon,
        @androidx.annotation.NonNull final android.widget.ImageView notificationOnIcon,
        @androidx.annotation.NonNull final android.widget.TextView notificationPermissionText,
        @androidx.annotation.NonNull final android.widget.LinearLayout notificationsPermissionHeaderLayout,
        @androidx.annotation.NonNull final androidx.cardview.widget.CardView notificationsPermissionLayout,
        @androidx.annotation.NonNull final android.widget.LinearLayout permissionHeader,
        @androidx.annotation.NonNull final androidx.constraintlayout.widget.ConstraintLayout contentLayout,
        @androidx.annotation.NonNull final android.widget.ScrollView permissionsScrollView,
        @androidx.annotation.NonNull final android.widget.ImageView trackingChevron,
        @androidx.annotation.NonNull final android.widget.LinearLayout welcomeHeaderLayout,
        @androidx.annotation.NonNull final android.widget.TextView welcomeHeaderText,
        @androidx.annotation.NonNull final android.widget.ImageView welcomeIcon,
        @androidx.annotation.NonNull final androidx.cardview.widget.CardView welcomeLayout,
        @androidx.annotation.NonNull final android.widget.TextView welcomeText) {
        // Each field is final and is assigned only here. The assignments follow the parameter
        // list, so adding a field needs a matching parameter, assignment and argument in bind.
        this.rootView = rootView;
        this.activityTrackingOffIcon = activityTrackingOffIcon;
        this.activityTrackingOnIcon = activityTrackingOnIcon;
        this.activityTrackingPermissionDescriptionLayout = activityTrackingPermissionDescriptionLayout;
        this.activityTrackingPermissionHeaderLayout = activityTrackingPermissionHeaderLayout;
        this.activityTrackingPermissionHeaderText = activityTrackingPermissionHeaderText;
        this.activityTrackingPermissionLayout = activityTrackingPermissionLayout;
        this.activityTrackingPermissionText = activityTrackingPermissionText;
        this.backgroundChevron = backgroundChevron;
        this.backgroundLocationPermissionDescriptionLayout = backgroundLocationPermissionDescriptionLayout;
        this.backgroundLocationPermissionHeaderLayout = backgroundLocationPermissionHeaderLayout;
        this.backgroundLocationPermissionHeaderText = backgroundLocationPermissionHeaderText;
        this.backgroundLocationPermissionLayout = backgroundLocationPermissionLayout;
        this.backgroundLocationTrackingPermissionText = backgroundLocationTrackingPermissionText;
        this.backgroundOffIcon = backgroundOffIcon;
        this.backgroundOnIcon = backgroundOnIcon;
        this.batteryChevron = batteryChevron;
        this.batteryOptimizationsOffIcon = batteryOptimizationsOffIcon;
        this.batteryOptimizationsOnIcon = batteryOptimizationsOnIcon;
        this.batteryPermissionDescriptionLayout = batteryPermissionDescriptionLayout;
        this.batteryPermissionDescriptionText = batteryPermissionDescriptionText;
        this.batteryPermissionHeaderLayout = batteryPermissionHeaderLayout;
        this.batteryPermissionLayout = batteryPermissionLayout;
        this.batteryPermissionText = batteryPermissionText;
        this.buttonBarLayout = buttonBarLayout;
        this.continueButton = continueButton;
        this.imageLayout = imageLayout;
        this.locationChevron = locationChevron;
        this.locationOffIcon = locationOffIcon;
        this.locationOnIcon = locationOnIcon;
        this.locationPermissionDescriptionLayout = locationPermissionDescriptionLayout;
        this.locationPermissionHeaderLayout = locationPermissionHeaderLayout;
        this.locationPermissionHeaderText = locationPermissionHeaderText;
        this.locationPermissionLayout = locationPermissionLayout;
        this.locationPermissionText = locationPermissionText;
        this.notificationChevron = notificationChevron;
        this.notificationDescriptionLayout = notificationDescriptionLayout;
        this.notificationHeaderText = notificationHeaderText;
        this.notificationOffIcon = notificationOffIcon;
        this.notificationOnIcon = notificationOnIcon;
        this.notificationPermissionText = notificationPermissionText;
        this.notificationsPermissionHeaderLayout = notificationsPermissionHeaderLayout;
        this.notificationsPermissionLayout = notificationsPermissionLayout;
        this.permissionHeader = permissionHeader;
        this.contentLayout = contentLayout;
        this.permissionsScrollView = permissionsScrollView;
        this.trackingChevron = trackingChevron;
        this.welcomeHeaderLayout = welcomeHeaderLayout;
        this.welcomeHeaderText = welcomeHeaderText;
        this.welcomeIcon = welcomeIcon;
        this.welcomeLayout = welcomeLayout;
        this.welcomeText = welcomeText;
    }

    /**
     * Returns the exact view bind received, the same object as contentLayout. When the tree came
     * from inflate with attachToParent false, the caller must add this view to a parent itself.
     */
    @androidx.annotation.NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static PermissionsBinding bind(@androidx.annotation.NonNull final android.view.View view) {
        // Declared outside the labeled block so that, after a break, it still holds the id of the
        // lookup that failed. It only ever takes values from R.id.
        @androidx.annotation.IdRes int id;
        // The labeled block lets any failed lookup skip the constructor call with a single break.
        // Normal completion leaves through the return at its end, so the code after the block runs
        // only when some view is missing.
        missingId: {
            // Every lookup sets id before searching, and the error path depends on this. A lookup
            // added without this assignment would report the previous view's name when it fails.
            // All 50 lookups use an R.id entry spelled exactly like the field it fills.
            id = net.payiq.kilpilahti.R.id.activityTrackingOffIcon;
            // findChildViewById searches the views under the given root and returns null when none
            // has the id. If the found view is of another class, the cast throws
            // ClassCastException instead of the NullPointerException below, so each field type
            // must track the layout element's type.
            final android.widget.ImageView activityTrackingOffIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            // A null result ends the block at once, so later ids are never searched. The reported
            // id is therefore always the first missing one in this lookup order, even when several
            // are absent.
            if (activityTrackingOffIcon == null) {
                break missingId;
            }

            // The On icon is looked up right after the Off icon. The two are separate views, and
            // both must exist for bind to succeed.
            id = net.payiq.kilpilahti.R.id.activityTrackingOnIcon;
            final android.widget.ImageView activityTrackingOnIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (activityTrackingOnIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.activityTrackingPermissionDescriptionLayout;
            final android.widget.LinearLayout activityTrackingPermissionDescriptionLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (activityTrackingPermissionDescriptionLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.activityTrackingPermissionHeaderLayout;
            final android.widget.LinearLayout activityTrackingPermissionHeaderLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (activityTrackingPermissionHeaderLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.activityTrackingPermissionHeaderText;
            final android.widget.TextView activityTrackingPermissionHeaderText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (activityTrackingPermissionHeaderText == null) {
                break missingId;
            }

            // Casts to the androidx CardView class. If the layout element under this id is changed
            // to another container, bind fails here with ClassCastException, not with the
            // missing-view message.
            id = net.payiq.kilpilahti.R.id.activityTrackingPermissionLayout;
            final androidx.cardview.widget.CardView activityTrackingPermissionLayout = (androidx.cardview.widget.CardView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (activityTrackingPermissionLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.activityTrackingPermissionText;
            final android.widget.TextView activityTrackingPermissionText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (activityTrackingPermissionText == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.backgroundChevron;
            final android.widget.ImageView backgroundChevron = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (backgroundChevron == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.backgroundLocationPermissionDescriptionLayout;
            final android.widget.LinearLayout backgroundLocationPermissionDescriptionLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (backgroundLocationPermissionDescriptionLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.backgroundLocationPermissionHeaderLayout;
            final android.widget.LinearLayout backgroundLocationPermissionHeaderLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (backgroundLocationPermissionHeaderLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.backgroundLocationPermissionHeaderText;
            final android.widget.TextView backgroundLocationPermissionHeaderText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (backgroundLocationPermissionHeaderText == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.backgroundLocationPermissionLayout;
            final androidx.cardview.widget.CardView backgroundLocationPermissionLayout = (androidx.cardview.widget.CardView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (backgroundLocationPermissionLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.backgroundLocationTrackingPermissionText;
            final android.widget.TextView backgroundLocationTrackingPermissionText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (backgroundLocationTrackingPermissionText == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.backgroundOffIcon;
            final android.widget.ImageView backgroundOffIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (backgroundOffIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.backgroundOnIcon;
            final android.widget.ImageView backgroundOnIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (backgroundOnIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.batteryChevron;
            final android.widget.ImageView batteryChevron = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (batteryChevron == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.batteryOptimizationsOffIcon;
            final android.widget.ImageView batteryOptimizationsOffIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (batteryOptimizationsOffIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.batteryOptimizationsOnIcon;
            final android.widget.ImageView batteryOptimizationsOnIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (batteryOptimizationsOnIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.batteryPermissionDescriptionLayout;
            final android.widget.LinearLayout batteryPermissionDescriptionLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (batteryPermissionDescriptionLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.batteryPermissionDescriptionText;
            final android.widget.TextView batteryPermissionDescriptionText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (batteryPermissionDescriptionText == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.batteryPermissionHeaderLayout;
            final android.widget.LinearLayout batteryPermissionHeaderLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (batteryPermissionHeaderLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.batteryPermissionLayout;
            final androidx.cardview.widget.CardView batteryPermissionLayout = (androidx.cardview.widget.CardView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (batteryPermissionLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.batteryPermissionText;
            final android.widget.TextView batteryPermissionText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (batteryPermissionText == null) {
                break missingId;
            }

            // buttonBarLayout and continueButton are resolved independently. bind does not check
            // that the button sits inside the bar; it only searches under the root for each id.
            id = net.payiq.kilpilahti.R.id.buttonBarLayout;
            final android.widget.LinearLayout buttonBarLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (buttonBarLayout == null) {
                break missingId;
            }

            // The cast to Button also accepts any Button subclass in the layout. Any other view
            // type under this id fails the cast.
            id = net.payiq.kilpilahti.R.id.continueButton;
            final android.widget.Button continueButton = (android.widget.Button) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (continueButton == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.imageLayout;
            final android.widget.ImageView imageLayout = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (imageLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.locationChevron;
            final android.widget.ImageView locationChevron = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (locationChevron == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.locationOffIcon;
            final android.widget.ImageView locationOffIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (locationOffIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.locationOnIcon;
            final android.widget.ImageView locationOnIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (locationOnIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.locationPermissionDescriptionLayout;
            final android.widget.LinearLayout locationPermissionDescriptionLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (locationPermissionDescriptionLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.locationPermissionHeaderLayout;
            final android.widget.LinearLayout locationPermissionHeaderLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (locationPermissionHeaderLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.locationPermissionHeaderText;
            final android.widget.TextView locationPermissionHeaderText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (locationPermissionHeaderText == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.locationPermissionLayout;
            final androidx.cardview.widget.CardView locationPermissionLayout = (androidx.cardview.widget.CardView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (locationPermissionLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.locationPermissionText;
            final android.widget.TextView locationPermissionText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (locationPermissionText == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.notificationChevron;
            final android.widget.ImageView notificationChevron = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (notificationChevron == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.notificationDescriptionLayout;
            final android.widget.LinearLayout notificationDescriptionLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (notificationDescriptionLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.notificationHeaderText;
            final android.widget.TextView notificationHeaderText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (notificationHeaderText == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.notificationOffIcon;
            final android.widget.ImageView notificationOffIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (notificationOffIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.notificationOnIcon;
            final android.widget.ImageView notificationOnIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (notificationOnIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.notificationPermissionText;
            final android.widget.TextView notificationPermissionText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (notificationPermissionText == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.notificationsPermissionHeaderLayout;
            final android.widget.LinearLayout notificationsPermissionHeaderLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (notificationsPermissionHeaderLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.notificationsPermissionLayout;
            final androidx.cardview.widget.CardView notificationsPermissionLayout = (androidx.cardview.widget.CardView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (notificationsPermissionLayout == null) {
                break missingId;
            }

            // permissionHeader is the last lookup before the root cast below. Up to here a missing
            // id is reported before the root's own type is ever checked.
            id = net.payiq.kilpilahti.R.id.permissionHeader;
            final android.widget.LinearLayout permissionHeader = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (permissionHeader == null) {
                break missingId;
            }

            // The root is not looked up, since it is the view passed in. If it is not a
            // ConstraintLayout, this cast throws ClassCastException, but only when all 44 earlier
            // lookups succeeded. Otherwise the missing-view exception comes first.
            final androidx.constraintlayout.widget.ConstraintLayout contentLayout = (androidx.constraintlayout.widget.ConstraintLayout) view;

            // Lookups resume after the root cast, and a missing id from here on is reported the
            // same way as before it.
            id = net.payiq.kilpilahti.R.id.permissionsScrollView;
            final android.widget.ScrollView permissionsScrollView = (android.widget.ScrollView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (permissionsScrollView == null) {
                break missingId;
            }

            // trackingChevron is searched here, in field order, not next to the activityTracking
            // lookups. Lookup order only decides which missing id is reported first, not the
            // result when all are present.
            id = net.payiq.kilpilahti.R.id.trackingChevron;
            final android.widget.ImageView trackingChevron = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (trackingChevron == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.welcomeHeaderLayout;
            final android.widget.LinearLayout welcomeHeaderLayout = (android.widget.LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (welcomeHeaderLayout == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.welcomeHeaderText;
            final android.widget.TextView welcomeHeaderText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (welcomeHeaderText == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.welcomeIcon;
            final android.widget.ImageView welcomeIcon = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (welcomeIcon == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.welcomeLayout;
            final androidx.cardview.widget.CardView welcomeLayout = (androidx.cardview.widget.CardView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (welcomeLayout == null) {
                break missingId;
            }

            // welcomeText is the last of the 50 child lookups. Reaching the return below means
            // every one of them found a view of the expected type.
            id = net.payiq.kilpilahti.R.id.welcomeText;
            final android.widget.TextView welcomeText = (android.widget.TextView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (welcomeText == null) {
                break missingId;
            }

            // The arguments are positional, and many share a type (ImageView, LinearLayout,
            // TextView), so a swapped pair still compiles and puts the wrong view in a field. Keep
            // this list in the constructor's parameter order. The root is cast again for rootView,
            // giving the same object already stored as contentLayout.
            return new PermissionsBinding((androidx.constraintlayout.widget.ConstraintLayout) view, activityTrackingOffIcon, activityTrackingOnIcon, activityTrackingPermissionDescriptionLayout, activityTrackingPermissionHeaderLayout, activityTrackingPermissionHeaderText, activityTrackingPermissionLayout, activityTrackingPermissionText, backgroundChevron, backgroundLocationPermissionDescriptionLayout, backgroundLocationPermissionHeaderLayout, backgroundLocationPermissionHeaderText, backgroundLocationPermissionLayout, backgroundLocationTrackingPermissionText, backgroundOffIcon, backgroundOnIcon, batteryChevron, batteryOptimizationsOffIcon, batteryOptimizationsOnIcon, batteryPermissionDescriptionLayout, batteryPermissionDescriptionText, batteryPermissionHeaderLayout, batteryPermissionLayout, batteryPermissionText, buttonBarLayout, continueButton, imageLayout, locationChevron, locationOffIcon, locationOnIcon, locationPermissionDescriptionLayout, locationPermissionHeaderLayout, locationPermissionHeaderText, locationPermissionLayout, locationPermissionText, notificationChevron, notificationDescriptionLayout, notificationHeaderText, notificationOffIcon, notificationOnIcon, notificationPermissionText, notificationsPermissionHeaderLayout, notificationsPermissionLayout, permissionHeader, contentLayout, permissionsScrollView, trackingChevron, welcomeHeaderLayout, welcomeHeaderText, welcomeIcon, welcomeLayout, welcomeText);
        }
        // Runs only after a break. getResourceName turns the numeric id held in id into its full
        // resource name (package, type and entry), which makes the message readable.
        final java.lang.String missingId = view.getResources().getResourceName(id);
        // The exception is the only signal that the layout and this class disagree. Nothing is
        // returned on this path, so callers never receive a partly bound instance.
        throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Builds the tree from R.layout.fragment_permissions and binds it. parent may be null only
     * when attachToParent is false, because attaching calls parent.addView directly. This class
     * offers no one-argument inflate overload.
     */
    @androidx.annotation.NonNull
    public static PermissionsBinding inflate(@androidx.annotation.NonNull final android.view.LayoutInflater inflater,
        @androidx.annotation.Nullable final android.view.ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is always false here, so inflate returns the layout's own root rather than
        // the parent. Passing a non-null parent still lets the inflater create layout params for
        // that root from the parent's type.
        final android.view.View view = inflater.inflate(net.payiq.kilpilahti.R.layout.fragment_permissions, parent, false);
        // When attaching, addView appends the root after the parent's existing children and keeps
        // the layout params the inflater made. A null parent here throws NullPointerException.
        if (attachToParent) {
            parent.addView(view);
        }
        // bind runs after the view has been attached, so a missing id throws while the new tree is
        // already inside parent.
        return PermissionsBinding.bind(view);
    }
}
