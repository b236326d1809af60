// Stand-in for biz.laenger.android.vpbs: lets the sheet's nested scrolling follow the pager's current
// page. Only the shown page keeps nested scrolling, and the sheet is laid out again so that its
// behaviour picks that page's scrolling child.
package biz.laenger.android.vpbs;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ScrollingView;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

public final class BottomSheetUtils {
    private BottomSheetUtils() {
    }

    public static void setupViewPager(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewPager.post(() -> {
                    for (int i = 0; i < viewPager.getChildCount(); i++) {
                        View page = viewPager.getChildAt(i);
                        setNestedScrolling(page, page.getLeft() - viewPager.getScrollX() == 0);
                    }
                    // Takes the view directly under a CoordinatorLayout as the sheet, whatever its
                    // behaviour, and lays it out again; the library instead finds the parent with
                    // ViewPagerBottomSheetBehavior and asks it to recheck its scrolling child.
                    View sheet = viewPager;
                    ViewParent parent = sheet.getParent();
                    while (parent instanceof View && !(parent instanceof CoordinatorLayout)) {
                        sheet = (View) parent;
                        parent = sheet.getParent();
                    }
                    sheet.requestLayout();
                });
            }
        });
    }

    private static void setNestedScrolling(View view, boolean enabled) {
        if (view instanceof ScrollingView) {
            ViewCompat.setNestedScrollingEnabled(view, enabled);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setNestedScrolling(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }
}
