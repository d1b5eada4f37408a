/*
 * Drives a four-button menu. selectItem records which item is chosen and plays scale animations on
 * the buttons, and onDestroy reports the last chosen item to a MenuListener as a screen. onCreate
 * must run first to build the listener that tracks the zoom-in animation, and onCreateView must
 * run before selectItem so that the button fields are set. The selected index, the previous index
 * and the animating flag are the state these calls share.
 */
package com.renrovel.cast.Controllers.doubletapmenu;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.android.R;

import java.util.HashMap;

public class DoubleTapMenuController extends BaseController {
    /** Показать DoubleTapMenu */
    public static final String    ACTION_SHOW                  = "HCDoubleTapMenuControllerAction_Show";
    /** Закрыть DoubleTapMenu */
    public static final String    ACTION_CLOSE                 = "HCDoubleTapMenuControllerAction_Close";

    //region (Public Static Values) Indexes

    public static final int       ITEM_MUSIC        = 1;

    /**
     * Item identifiers are passed to selectItem and mapped to screens in onDestroy; they start at
     * 1, so -1 in the index fields never matches an item.
     */
    public static final int       ITEM_NAVIGATION   = 2;

    public static final int       ITEM_DASHBOARD    = 3;

    public static final int       ITEM_CALLS        = 4;

    //endregion

    //region (Properties)

    private View rootView;

    private RelativeLayout baseLayout;

    private ImageView callButton;

    private ImageView musicButton;

    private ImageView navigationButton;

    private ImageView dashboardButton;

    /** Listener выбора пункта меню */
    private MenuListener menuListener;

    /**
     * Identifier of the chosen item, or -1 until selectItem accepts one; onDestroy reports nothing
     * while it is still -1.
     */
    private int selectedIndex                  = -1;

    /**
     * The item chosen before the current one, whose button is zoomed back out. On the first
     * selection it is -1, which matches no case, so no zoom-out runs.
     */
    private int previousIndex                  = -1;

    /**
     * True from the start to the end of a zoom-in animation, and selectItem ignores new choices
     * meanwhile. The zoom-out animation has no listener and never changes it.
     */
    private boolean animating                         = false;

    private Animation.AnimationListener animationListener;

    //endregion

    //region (Lifecycle)

    @Override
    public void onCreate(@Nullable android.os.Bundle savedState) {
        super.onCreate(savedState);

        // Built once here and attached to every zoom-in animation, so the flag follows whichever
        // zoom-in last started or ended.
        this.animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                DoubleTapMenuController.this.animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DoubleTapMenuController.this.animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    @Nullable
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable android.os.Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.controller_hcdoubletap_menu_controller, container, false);

        this.baseLayout = (RelativeLayout) rootView.findViewById(R.id.baseLayout);

        this.dashboardButton = (ImageView) rootView.findViewById(R.id.btnDashboard);
        this.musicButton = (ImageView) rootView.findViewById(R.id.btnMusic);
        this.navigationButton = (ImageView) rootView.findViewById(R.id.btnNavigation);
        this.callButton = (ImageView) rootView.findViewById(R.id.btnCall);

        return this.rootView;
    }

    @Override
    public void attach(ControllerListener listener, HashMap<String, Object> values) {
        super.attach(listener, values);
    }

    //endregion

    //region (Public Methods)

    /** Выбор элемента в корневом меню */
    public void selectItem(int menuIdentifier) {
        boolean changed = false;

        // A choice is taken only if it differs from the current one and no zoom-in is running;
        // otherwise the call changes nothing and plays no animation. Example: selectItem(2), then
        // after its animation ends selectItem(4), sets previous to 2 and selected to 4.
        if(this.selectedIndex != menuIdentifier && !this.animating) {
            this.previousIndex = this.selectedIndex;
            this.selectedIndex = menuIdentifier;
            changed = true;
        }

        try {
            if(changed) {
                // The new item zooms in first, then the previous one zooms out; for 2 then 4 the
                // call button grows and the navigation button shrinks. An identifier outside 1 to
                // 4 is still stored but zooms nothing in.
                switch (menuIdentifier) {
                    case DoubleTapMenuController.ITEM_DASHBOARD:
                        this.dashboardButton.startAnimation(this.createZoomInAnimation());
                        break;

                    case DoubleTapMenuController.ITEM_CALLS:
                        this.callButton.startAnimation(this.createZoomInAnimation());
                        break;

                    case DoubleTapMenuController.ITEM_MUSIC:
                        this.musicButton.startAnimation(this.createZoomInAnimation());
                        break;

                    case DoubleTapMenuController.ITEM_NAVIGATION:
                        this.navigationButton.startAnimation(this.createZoomInAnimation());
                        break;

                }

                switch (this.previousIndex) {
                    case DoubleTapMenuController.ITEM_DASHBOARD:
                        this.dashboardButton.startAnimation(this.createZoomOutAnimation());
                        break;

                    case DoubleTapMenuController.ITEM_CALLS:
                        this.callButton.startAnimation(this.createZoomOutAnimation());
                        break;

                    case DoubleTapMenuController.ITEM_MUSIC:
                        this.musicButton.startAnimation(this.createZoomOutAnimation());
                        break;

                    case DoubleTapMenuController.ITEM_NAVIGATION:
                        this.navigationButton.startAnimation(this.createZoomOutAnimation());
                        break;

                }
            }

        }
        catch (Exception ex) {
            // Exceptions such as null buttons before onCreateView are printed and swallowed, and
            // the index fields stay updated.
            System.out.println(ex);
        }
    }

    /** Устанавливает обработчик выбора пункта меню */
    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    //endregion

    //region (Helpers)

    private Animation createZoomInAnimation() {
        // A new Animation is loaded on each call, because an Animation instance keeps its own
        // running state and two buttons can animate at the same moment.
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.animation_scale_1_to_1_32);

        animation.setAnimationListener(this.animationListener);

        return animation;
    }

    private Animation createZoomOutAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.animation_scale_1_32_to_1);
        return animation;
    }

    //endregion

    //region (Lifecycle)

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The choice is reported only when the controller is destroyed, so only the last accepted
        // selection reaches the listener, not each intermediate one.
        if(this.menuListener != null && selectedIndex != -1) {
            HCCoreAppActivity.Screen scr = null;

            switch (this.selectedIndex) {
                case DoubleTapMenuController.ITEM_DASHBOARD:
                    scr = HCCoreAppActivity.Screen.DASHBOARD;
                    break;

                case DoubleTapMenuController.ITEM_CALLS:
                    scr = HCCoreAppActivity.Screen.CALLS;
                    break;

                case DoubleTapMenuController.ITEM_MUSIC:
                    scr = HCCoreAppActivity.Screen.MUSIC;
                    break;

                case DoubleTapMenuController.ITEM_NAVIGATION:
                    scr = HCCoreAppActivity.Screen.NAVIGATION;
                    break;
                // Reached only for identifiers outside 1 to 4, which fall back to the dashboard.
                default:
                    scr = HCCoreAppActivity.Screen.DASHBOARD;
                    break;

            }

            this.menuListener.onItemSelected(scr);
        }
    }

    //endregion

    //region (MenuListener)

    public interface MenuListener {
        void onItemSelected(HCCoreAppActivity.Screen scr);
    }

    //endregion
}
