/*
 * Manages the single content container of the main activity through the support FragmentManager.
 * Each fragment is added with the same string as its tag and its back-stack name, so the top
 * entry's name can find its fragment again. Both show methods run pending transactions right away
 * and then refresh the title bar, so the caller's activity must be a MainActivity.
 */
package eco.changwon.ulibrary.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.api.MainActivity;

public class FragmentNavigator {

    public static BaseContentFragment getTopContentFragment(FragmentActivity inActivity) {
        FragmentManager fm = inActivity.getSupportFragmentManager();
        int backCount = fm.getBackStackEntryCount();
        if (backCount == 0) {
            return null;
        }

        // Looks up the fragment by the name of the newest entry. This works only because the show
        // methods reuse the tag as the entry name.
        Fragment tmp = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());

        // Returns null when no fragment has that tag or when the top fragment is not a content
        // fragment.
        if ((tmp == null) || (!(tmp instanceof BaseContentFragment))) {
            return null;
        }

        return (BaseContentFragment) tmp;
    }


    public static void showFragment(FragmentActivity inActivity, Fragment inFragment, String inTag) {

        FragmentManager fm = inActivity.getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        // add keeps the earlier fragments in the container underneath the new one.
        ft.add(R.id.details, inFragment, inTag);
        ft.addToBackStack(inTag);
        ft.commit();

        // Running the commit now means updateTitleBar already sees the new top fragment.
        fm.executePendingTransactions();
        ((MainActivity) inActivity).updateTitleBar();
    }

    public static int getBackStackCount(FragmentActivity inActivity) {
        return inActivity.getSupportFragmentManager().getBackStackEntryCount();
    }

    public static void resetAndShowFragment(FragmentActivity inActivity, Fragment inFragment, String inTag) {
        FragmentManager fm = inActivity.getSupportFragmentManager();

        int backCount = fm.getBackStackEntryCount();
        // Each popBackStack call only queues one pop. With three entries, three pops are queued,
        // then the add is queued, and executePendingTransactions runs them in that order, leaving
        // one entry.
        for (int i = backCount; i > 0; i--) {
            fm.popBackStack();
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.details, inFragment, inTag);
        ft.addToBackStack(inTag);
        ft.commit();
        fm.executePendingTransactions();

        ((MainActivity) inActivity).updateTitleBar();
    }

    public static void clearBackStack(FragmentActivity inActivity) {
        FragmentManager fm = inActivity.getSupportFragmentManager();

        int backCount = fm.getBackStackEntryCount();
        // The pops are only queued here. They take effect when the manager next runs its pending
        // actions.
        for (int i = backCount; i > 0; i--) {
            fm.popBackStack();
        }
    }

    public static void popBackStack(FragmentActivity inActivity) {
        FragmentManager manager = inActivity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        }

    }

    /**
     * Behaves the same as popBackStack: it pops one entry only when the stack is not empty.
     */
    public static void goBack(FragmentActivity inActivity) {
        FragmentManager manager = inActivity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        }
    }

}
