/*
 * Binds a constraint layout holding a logo image placed by two guidelines. Instances come only
 * from bind, since the constructor is private and the class has no inflate method or root getter.
 * bind checks guidelineEnd, then guidelineStart, then the logo, and returns a binding only when
 * all three are found below the given view.
 */
package app.binding;

/**
 * View binding for a layout showing a logo image between start and end guidelines.
 */
public final class LogoBinding2 {
    /**
     * Held privately with no getter, so callers reach the root only through the view they passed
     * to bind.
     */
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineEnd;

    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.Guideline guidelineStart;

    @androidx.annotation.NonNull
    public final android.widget.ImageView logo;

    private LogoBinding2(@androidx.annotation.NonNull final androidx.constraintlayout.widget.ConstraintLayout rootView,
        @androidx.annotation.NonNull final androidx.constraintlayout.widget.Guideline guidelineEnd,
        @androidx.annotation.NonNull final androidx.constraintlayout.widget.Guideline guidelineStart,
        @androidx.annotation.NonNull final android.widget.ImageView logo) {
        this.rootView = rootView;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.logo = logo;
    }

    /**
     * Throws NullPointerException naming the first absent view; no binding is returned in that
     * case.
     */
    @androidx.annotation.NonNull
    public static LogoBinding2 bind(@androidx.annotation.NonNull final android.view.View view) {
        // Marked IdRes so lint checks that only resource ids are stored here; the same value also
        // supplies the name for the exception.
        @androidx.annotation.IdRes int id;
        missingId: {
            id = net.payiq.kilpilahti.R.id.guidelineEnd;
            // The explicit cast applies to the found view, so a view of another class under
            // guidelineEnd throws ClassCastException instead of the missing-view error.
            final androidx.constraintlayout.widget.Guideline guidelineEnd = (androidx.constraintlayout.widget.Guideline) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (guidelineEnd == null) {
                break missingId;
            }

            id = net.payiq.kilpilahti.R.id.guidelineStart;
            // guidelineStart is searched only after guidelineEnd succeeds, so a layout missing
            // both reports guidelineEnd.
            final androidx.constraintlayout.widget.Guideline guidelineStart = (androidx.constraintlayout.widget.Guideline) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (guidelineStart == null) {
                break missingId;
            }

            // The field is named logo but the lookup uses a differently named id, so renaming
            // either one does not rename the other.
            id = net.payiq.kilpilahti.R.id.payiqLogo;
            final android.widget.ImageView logo = (android.widget.ImageView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
            if (logo == null) {
                break missingId;
            }

            // Both guidelines and the logo must be present, and the root must be a
            // ConstraintLayout or this cast throws ClassCastException.
            return new LogoBinding2((androidx.constraintlayout.widget.ConstraintLayout) view, guidelineEnd, guidelineStart, logo);
        }
        // id still holds the lookup that failed, because each step assigns it before searching.
        // Reordering the lookups changes which name the message reports.
        final java.lang.String missingId = view.getResources().getResourceName(id);
        // A missing view is raised as NullPointerException rather than returned as null, which
        // keeps the NonNull return contract.
        throw new java.lang.NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
