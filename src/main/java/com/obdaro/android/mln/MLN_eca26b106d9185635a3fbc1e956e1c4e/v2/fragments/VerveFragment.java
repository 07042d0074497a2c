/*
 * Routes every standard fragment lifecycle callback through a final override that calls super
 * first and then forwards to a matching overridable onV* hook, but only while the application's
 * CAPI does not report that the hierarchy is required. Subclasses override the onV* hooks, because
 * the standard callbacks are final. The flag is re-read on every callback, so a fragment can
 * receive some hooks and miss others if the flag changes during its lifecycle. Activity results
 * are the one case routed to a different hook, rather than dropped, when the flag is set.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;

public class VerveFragment extends Fragment {
    public void onVAttach(Activity activity) {}
    public void onVCreate(Bundle savedInstanceState) {}
    /**
     * The default view is the blank layout, inflated with no parent; subclasses override this to
     * supply real content.
     */
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        return inflater.inflate(R.layout.blank_fragment, null);
    }
    public void onVActivityCreated(Bundle savedInstanceState) {}
    public void onVStart() {}
    /**
     * The final onActivityResult never calls super itself, so this default hook is where the base
     * Fragment handling happens; an override that skips super loses it.
     */
    public void onVActivityResult(int requestCode, int resultCode, Intent data) {super.onActivityResult(requestCode, resultCode, data);} 
    /**
     * Called in place of onVActivityResult while the hierarchy flag is set, so results still
     * arrive when every other hook is suppressed; it also calls super by default.
     */
    public void onVActivityResultBeforeRestart(int requestCode, int resultCode, Intent data) {super.onActivityResult(requestCode, resultCode, data);} 
    public void onVResume() {}
    public void onVSaveInstanceState(Bundle outState) {}
    public void onVPause() {}
    public void onVStop() {}
    public void onVDestroyView() {}
    public void onVDestroy() {}
    public void onVDetach() {}
    public void onNetworkStatusChanged(boolean isAvailable) {}
    public Object onGetSystemService(String name) {return null;}

    private boolean isRestartRequired() {
        // Not cached: each lifecycle callback asks the application singleton again, so it sees the
        // flag's current value.
        return VerveApplication.getInstance().getCAPI().isHierarchyRequired();   
    }
    
    @Override
    public final void onAttach (Activity activity) {
        super.onAttach(activity);

        // super runs unconditionally before the check, so the framework's lifecycle bookkeeping
        // happens even when the subclass hook is skipped.
        if (!isRestartRequired()) {
            onVAttach(activity);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        if (!isRestartRequired()) {
            onVCreate(savedInstanceState);
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
    
        // While the flag is set the fragment still gets a view, the blank layout, without running
        // any subclass view code; the value returned by super is discarded.
        return !isRestartRequired() ? onVCreateView(inflater, container, savedInstanceState) : inflater.inflate(R.layout.blank_fragment, null);    
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (!isRestartRequired()) {
            onVActivityCreated(savedInstanceState);
        }
    }
    
    @Override
    public final void onStart() {
        super.onStart();
        
        if (!isRestartRequired()) {
            onVStart();
        }
    }   
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        
        // Unlike the other callbacks, this one does not call super here; it leaves that to
        // whichever of the two hooks runs.
        if (!isRestartRequired()) {
            onVActivityResult(requestCode, resultCode, data);
        } else {
            onVActivityResultBeforeRestart(requestCode, resultCode, data);
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
         
        if (!isRestartRequired()) {
            onVResume();
        }
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!isRestartRequired()) {
            onVSaveInstanceState(outState);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (!isRestartRequired()) {
            onVPause();
        }
    }
    
    @Override
    public final void onStop() {
        super.onStop();
        
        if (!isRestartRequired()) {
            onVStop();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        
        if (!isRestartRequired()) {
            onVDestroyView();
        }
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        // Logged before the flag check, so a destroy is logged even when onVDestroy is skipped.
        Logger.logDebug("onDestroy - " + getClass().getSimpleName());
        
        if (!isRestartRequired()) {
            onVDestroy();
        }
    }
    
    @Override
    public final void onDetach() {
        super.onDetach();

        if (!isRestartRequired()) {
            onVDetach();
        }
    }
    
}
