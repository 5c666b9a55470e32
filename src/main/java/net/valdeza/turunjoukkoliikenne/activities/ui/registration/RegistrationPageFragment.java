package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import androidx.fragment.app.Fragment;

/**
 *  Add zero-based index to all fragments displayed in the
 *  registration view's ViewPager.
 *
 */
abstract class RegistrationPageFragment
    extends Fragment
{
    /**
     * -1 means no position has been assigned yet. showFragment ignores such pages.
     */
    private int pageIndex = -1;


    RegistrationPageFragment()
    {
    }


    int getPageIndex()
    {
        return pageIndex;
    }

    void setPageIndex(int index)
    {
        pageIndex = index;
    }

}
