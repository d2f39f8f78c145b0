/*
 * Hosts three fragments in one container and switches which one is visible. onCreate registers the
 * activity with AppManager, inflates the layout and calls initHappay. initHappay either reuses the
 * fragments the FragmentManager already holds under their tags, or adds fresh ones with only the
 * YYXL fragment shown. The public *_happy methods then either finish the activity or show one
 * fragment while hiding the other two.
 */
package com.dorvito.function.happy;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.view.BlActivity;

public class HappyActivity extends BlActivity {

    private Happy_YYXL_Fragment yyxlFragment;
    private Happy_Plate_Fragment plateFragment;
    private Happy_Score_Fragment scoreFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_happy);
        initHappay();
    }

    private void initHappay() {
        // Looking up by tag finds fragments the FragmentManager restored after the activity was
        // recreated. Without this check, a second set would be added alongside the restored ones.
        yyxlFragment = (Happy_YYXL_Fragment) getSupportFragmentManager().findFragmentByTag("Happy_YYXL_Fragment");
        plateFragment = (Happy_Plate_Fragment) getSupportFragmentManager().findFragmentByTag("Happy_Plate_Fragment");
        scoreFragment = (Happy_Score_Fragment) getSupportFragmentManager().findFragmentByTag("Happy_Score_Fragment");
        // The restored set is reused only when all three are found. If any one is missing, all
        // three are created anew.
        if (yyxlFragment != null && plateFragment != null && scoreFragment != null) {
            return;
        }
        yyxlFragment = new Happy_YYXL_Fragment();
        plateFragment = new Happy_Plate_Fragment();
        scoreFragment = new Happy_Score_Fragment();
        // All three share fragment_happy_container. The hides and the show in this same
        // transaction leave only the YYXL fragment visible at start.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_happy_container, scoreFragment, "Happy_Score_Fragment")
                .add(R.id.fragment_happy_container, plateFragment, "Happy_Plate_Fragment")
                .add(R.id.fragment_happy_container, yyxlFragment, "Happy_YYXL_Fragment")
                .hide(plateFragment)
                .hide(scoreFragment)
                .show(yyxlFragment)
                .commit();
    }

    /**
     * Finishes the activity instead of switching fragments.
     */
    public void first_happy() {
        finish();
    }

    /**
     * Shows the YYXL fragment and hides the other two. Like third_happy and fourth_happy, it uses
     * the fields directly, so it needs initHappay to have run.
     */
    public void second_happy() {
        getSupportFragmentManager().beginTransaction()
                .hide(plateFragment)
                .hide(scoreFragment)
                .show(yyxlFragment)
                .commit();
    }

    public void third_happy() {
        getSupportFragmentManager().beginTransaction()
                .hide(yyxlFragment)
                .hide(scoreFragment)
                .show(plateFragment)
                .commit();
    }

    public void fourth_happy() {
        getSupportFragmentManager().beginTransaction()
                .hide(yyxlFragment)
                .hide(plateFragment)
                .show(scoreFragment)
                .commit();
    }
}
