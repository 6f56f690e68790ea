/*
 * Hosts the home screen's three tabs (plans, updates and files), chosen through a TopBar, plus an
 * edit toggle and an add-project action for the plans tab. The TopBar reports selections through
 * onSelected, which proceeds only while DashboardSubFragment.downloaded() is true. On a switch it
 * creates the tab's sub fragment on first use and keeps it. It then replaces the container, sets
 * which header controls are visible, and clears the GlobalConfig flags of the other two tabs. The
 * starting tab comes from those same flags.
 */
package com.evnolin.plancentralpub.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.AddPlan;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import utils.TopBar;

public class HomeMainFragment extends Fragment implements TopBar.TopBarCallback {
    public FilesSubFragment filesSubFragment;
    private UpdatesSubFragment updatesSubFragment;
    private HomeScreen homeScreen;
    private TextView tvEdit;
    private TextView tvAddProject;
    /**
     * True while the plans list is in edit mode; tvEdit reads "Done" in that state and "Edit"
     * otherwise.
     */
    private boolean editMode;
    private Typeface typeface;
    public PlansSubFragment plansSubFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_main_fragment, null);
        homeScreen = (HomeScreen) getActivity();
        Button btnPlans = (Button) v.findViewById(R.id.btn_home_main_fragment_plans);
        Button btnUpdates = (Button) v.findViewById(R.id.btn_home_main_fragment_updates);
        Button btnFiles = (Button) v.findViewById(R.id.btn_home_main_fragment_files);
        // The bar reports tab selections back to this fragment through onSelected.
        TopBar topBar = new TopBar(getActivity(), btnPlans, btnUpdates, btnFiles).callback(this);
        tvEdit = (TextView) v.findViewById(R.id.tvEdit);
        tvAddProject = (TextView) v.findViewById(R.id.tvAddProject);
        editMode = false;
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-Light.otf");
        if (typeface != null) {
            btnPlans.setTypeface(typeface);
            btnUpdates.setTypeface(typeface);
            btnFiles.setTypeface(typeface);
        }

        // Toggles edit mode: switching on calls setEditMode(true), switching off calls
        // setEditDone(), and the label flips between Done and Edit.
        tvEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // plansSubFragment is only created once tab 0 has been selected. Until then the
                // tap does nothing.
                if (plansSubFragment == null) {
                    return;
                }
                if (editMode) {
                    editMode = false;
                    tvEdit.setText("Edit");
                    plansSubFragment.setEditDone();
                } else {
                    editMode = true;
                    tvEdit.setText("Done");
                    plansSubFragment.setEditMode(true);
                }
            }
        });

        // Leaves edit mode using setEditMode(false) rather than setEditDone(), then starts the
        // AddPlan activity.
        tvAddProject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = false;
                tvEdit.setText("Edit");
                if (plansSubFragment != null) {
                    plansSubFragment.setEditMode(false);
                }
                Intent intent = new Intent(getActivity(), AddPlan.class);
                startActivity(intent);
            }
        });

        // Priority is plans (tab 0), chats (tab 1), then files (tab 2); with no flag set, tab 0 is
        // selected.
        if (GlobalConfig.setPlans) {
            topBar.select(0);
        } else if (GlobalConfig.setChats) {
            topBar.select(1);
        } else if (GlobalConfig.setFiles) {

            topBar.select(2);

        } else {
            topBar.select(0);
        }
        return v;
    }

    /**
     * Leaves edit mode in the flag, the label and, when it exists, the plans list.
     */
    public void disableEdit() {
        editMode = false;
        tvEdit.setText("Edit");
        if (plansSubFragment != null) {
            plansSubFragment.setEditMode(false);
        }
    }

    /**
     * Resets only the flag and the label; plansSubFragment keeps whatever mode it is in.
     */
    public void disableEditButton() {
        editMode = false;
        tvEdit.setText("Edit");
    }

    public void showEditButton() {
        tvEdit.setVisibility(Button.VISIBLE);
    }

    public void hideEditButton() {
        tvEdit.setVisibility(Button.INVISIBLE);
    }

    /**
     * Returns false without switching while downloaded() is false, and also when any step throws,
     * after logging the error. Each case keeps its own tab's flag and clears the other two, reuses
     * or creates the cached sub fragment, and shows or hides Edit and Add. Tabs 1 and 2 also call
     * disableEdit, so tab 0 comes back out of edit mode.
     */
    @Override
    public boolean onSelected(TopBar bar, int selectedIndex) {
        try {
            if (DashboardSubFragment.downloaded()) {
                Log.d("PC-new", "HomeMainFragment.onSelected " + selectedIndex);
                switch (selectedIndex) {
                    case 0:
                        GlobalConfig.setChats = false;
                        GlobalConfig.setFiles = false;
                        if (plansSubFragment == null) {
                            plansSubFragment = new PlansSubFragment();
                        }
                        setFragment(plansSubFragment);
                        setRightIcon(false, "");
                        tvEdit.setVisibility(Button.VISIBLE);
                        tvAddProject.setVisibility(Button.VISIBLE);
                        break;
                    case 1:
                        GlobalConfig.setPlans = false;
                        GlobalConfig.setFiles = false;
                        if (updatesSubFragment == null) {
                            updatesSubFragment = new UpdatesSubFragment();
                        }
                        setFragment(updatesSubFragment);
                        setRightIcon(false, "Updates");
                        tvEdit.setVisibility(Button.GONE);
                        tvAddProject.setVisibility(Button.GONE);
                        disableEdit();
                        break;

                    case 2:
                        GlobalConfig.setPlans = false;
                        GlobalConfig.setChats = false;
                        if (filesSubFragment == null) {
                            filesSubFragment = new FilesSubFragment();

                        }
                        setFragment(filesSubFragment);
                        setRightIcon(false, "");
                        tvEdit.setVisibility(Button.GONE);
                        tvAddProject.setVisibility(Button.GONE);
                        disableEdit();
                        break;
                    // Any other index asks the bar to select tab 0 and shows the plans controls;
                    // the method still returns true.
                    default:
                        bar.select(0);
                        tvEdit.setVisibility(Button.VISIBLE);
                        tvAddProject.setVisibility(Button.VISIBLE);
                        break;
                }
                return (true);
            } else {
                return (false);
            }
        } catch (Exception e) {
            Log.e("PC-new", "HomeMainFragment.onSelected " + selectedIndex, e);
            return (false);
        }


    }

    /**
     * Returns early when there is no HomeScreen. With the calls in this class, isVisible is always
     * false and type is never "Plans", so the add views stay invisible. The text is set to Add in
     * the medium font size, and type is stored as the add image's tag.
     */
    private void setRightIcon(boolean isVisible, String type) throws Exception {
        if (homeScreen == null)
            return;
        homeScreen.imgActionbarRightAdd
                .setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);
        homeScreen.txtAdd
                .setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);
        homeScreen.imgAdd.setVisibility(View.INVISIBLE);
        if (type.equals("Plans")) {
            homeScreen.txtAdd.setVisibility(View.INVISIBLE);
            homeScreen.imgAdd.setVisibility(View.VISIBLE);
        } else {
            homeScreen.txtAdd.setText("Add");
            homeScreen.txtAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.font_medium));
            homeScreen.imgAdd.setVisibility(View.INVISIBLE);
        }
        homeScreen.imgActionbarRightAdd.setTag(type);
    }

    /**
     * Replaces the container in the FragmentManager that holds this fragment; a cached sub
     * fragment is put back as the same instance.
     */
    private void setFragment(Fragment fragment) throws Exception {
        getFragmentManager().beginTransaction()
                .replace(R.id.home_main_fragment_framelayout_container, fragment)
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();

    }
}
