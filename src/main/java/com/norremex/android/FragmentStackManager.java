/*
 * Keeps a single app-wide record of opened screens and shows them in the activity's content_frame
 * container. Callers must set the activity before showing, replacing or removing fragments, since
 * those methods use it without a null check; the handler is optional. showFragment removes any
 * live fragment tagged with the same class name, optionally records the class and arguments on a
 * list used as a back stack, and replaces the container. goBack drops the top record and
 * redisplays the one beneath it, falling back to MainHomeFragment. Each displayed fragment is
 * tagged with its class name so later lookups and stack matches can find it.
 */
package com.norremex.android;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.norremex.android.util.CommonUtils;

import java.util.ArrayList;

public enum FragmentStackManager {
    INSTANCE;

    /**
     * Stack entry holding the class and arguments needed to recreate a screen; arguments may be
     * null.
     */
    public final class FragmentInfo {

        public Class<?> fragmentClass;
        public Bundle arguments;

        FragmentInfo(Class<?> clazz, Bundle args) {
            fragmentClass = clazz;
            arguments = args;
        }
    }

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private FragmentActivity activity;

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Back stack ordered oldest first; the last element is the most recent push.
     */
    private ArrayList<FragmentInfo> fragmentStack;

    private FragmentStackManager() {
        fragmentStack = new ArrayList<FragmentInfo>();
    }

    /**
     * Returns null when no activity is set or no fragment occupies content_frame.
     */
    public Fragment getContentFragment() {
        if (this.activity != null) {
            return this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
        return null;
    }

    public void showFragment(Class<?> clazz, Bundle args, Boolean isPush) {

        Fragment destinationFragment = this.activity.getSupportFragmentManager().findFragmentByTag(clazz.getName());

        // Removing the existing instance also drops its nearest stack entry, so re-showing a class
        // with a push moves it to the top instead of recording it twice.
        if (destinationFragment != null) {
            removeFragment(destinationFragment);
        }

        if (isPush) {
            pushFragment(clazz, args);
        }

        // The push happens before this check, so showing MainHomeFragment with isPush true still
        // leaves the stack empty.
        if (MainHomeFragment.class == clazz) {
            clearStack();
        }

        replaceFragment(clazz, args);
    }

    public void replaceFragment(Class<?> clazz, Bundle args) {
        Fragment fragment = Fragment.instantiate(this.activity, clazz.getName(), args);
        FragmentTransaction fragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(
                R.id.content_frame, fragment, clazz.getName());
        fragmentTransaction.commit();

        if (handler != null) {
            // notifies the handler that the content fragment was replaced
            handler.sendEmptyMessage(-100);
        }
    }

    /**
     * A null class is ignored instead of being recorded.
     */
    public void pushFragment(Class<?> clazz, Bundle args) {

        if (clazz != null) {
            FragmentInfo fragmentInfo = new FragmentInfo(clazz, args);
            fragmentStack.add(fragmentInfo);
        }
    }

    public void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();

        removeFromStack(fragment);
    }

    /**
     * Compares the fragment tag with stored class names, ignoring case, and drops only the match
     * nearest the top. A null tag throws, which is caught and only printed.
     */
    public void removeFromStack(Fragment fragment) {

        if (fragment != null) {
            try {

                CommonUtils.logDebug("FragmentStackManager", "(fragment ToString =" + fragment.toString() + ")");

                int nStackIndex = 0;
                for (nStackIndex = fragmentStack.size() - 1; nStackIndex >= 0; nStackIndex--) {
                    FragmentInfo nStoredFragmentInfo = fragmentStack.get(nStackIndex);

                    CommonUtils.logDebug("FragmentStackManager", "(fragmentInfo ToString =" + nStoredFragmentInfo.fragmentClass + ")");

                    if (fragment.getTag().equalsIgnoreCase(nStoredFragmentInfo.fragmentClass.getName())) {
                        CommonUtils.logDebug("mFragmentStack", "**** 같은 플래그먼트 찾음 : " + fragment.toString());
                        fragmentStack.remove(nStackIndex);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Drops the top entry without checking that it matches fragment; the argument only has to be
     * non-null.
     */
    public void popFragment(Fragment fragment) {
        try {
            if (fragment != null && fragmentStack.size() > 0) {

                fragmentStack.remove(fragmentStack.size() - 1);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clearStack() {
        try {

            // Walking from the end keeps each remaining index valid while removing.
            for (int nStackIndex = fragmentStack.size() - 1; nStackIndex >= 0; nStackIndex--) {
                FragmentInfo nStoredFragmentInfo = fragmentStack.get(nStackIndex);

                CommonUtils.logDebug("FragmentStackManager", "(fragmentInfo ToString =" + nStoredFragmentInfo.fragmentClass + ")");
                fragmentStack.remove(nStackIndex);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when index is past the end; a negative index throws inside get, which is
     * caught, so null is returned then too.
     */
    public FragmentInfo getFragmentInfo(int index) {
        FragmentInfo result = null;

        try {
            if (fragmentStack.size() > index) {
                result = fragmentStack.get(index);

                CommonUtils.logDebug("FragmentStackManager", "(fragmentInfo ToString =" + result.fragmentClass + ")");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void goBack() {

        Fragment fragment = getContentFragment();

        // With nothing displayed, home is shown through showFragment, which also clears the stack.
        if (fragment == null) {
            showFragment(MainHomeFragment.class, null, false);
        } else {
            popFragment(fragment);


            // Example: with stack [A, B] and B shown, the pop leaves [A] and A is recreated
            // without a new push; a second goBack empties the stack and shows MainHomeFragment.
            if (fragmentStack.size() > 0) {
                FragmentInfo previousInfo = getFragmentInfo(fragmentStack.size() - 1);
                replaceFragment(previousInfo.fragmentClass, previousInfo.arguments);

            } else {
                replaceFragment(MainHomeFragment.class, null);
            }
        }
    }

}
